/*
 * Shows a list of search-result items, lets the user pick one row and pass its Item to the
 * program, or go back to the previous screen. initialize must run first: it turns the percentage
 * layout in the element into pixel sizes, reads colours and fonts, and attaches a hidden
 * full-screen frame to the program. setItems wraps each Item in an ItemPanel row, and show
 * rebuilds the whole view tree, sorts the rows by name and binds an ItemsAdapter over itemList.
 * The ItemPanel objects in itemList are shared by the adapter, the sort comparators,
 * setItemSelected and getSelectedItem. Their selected flags hold the selection, and their position
 * fields must match their index in the list.
 */
package mobile.accucount;

import QuasaRen.Font;
import QuasaRen.Item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public class SelectAdjustmentItemScreen
{
	/**
	 * Host object that supplies the context, colours, fonts, literals, button images and
	 * navigation for this screen.
	 */
	AccuCount program = null;
	/**
	 * Full-screen frame added to the program once in initialize. hide, bringToFront and show
	 * toggle its visibility, and isShowing reads it.
	 */
	FrameLayout main = null; 
	RelativeLayout buttonPanel = null; 
	/**
	 * Replaced by a new panel on every call to show, so references to an older panel go stale.
	 */
	LinearLayout mainPanel = null;
	LinearLayout headingView = null; 
	LinearLayout headingLine1View = null;
	LinearLayout gridHeader = null;
	LinearLayout gridHeaderLeft = null; 
	LinearLayout gridHeaderRight = null; 
	GridView gridView = null; 
	Button thisBackButton = null; 
	Button selectItemButton = null; 
	/**
	 * Holds ItemPanel rows, not raw Items. The sorts reorder it in place, and null means no list
	 * has been set.
	 */
	Vector itemList = null; 
	/**
	 * Position and size as percentages of the screen, read from the element in initialize and
	 * converted to pixels below.
	 */
	int top = 0; 
	int left = 0; 
	int width = 0; 
	int height = 0; 
	/**
	 * Pixel size and offset of the visible panel, derived from the percentage fields in
	 * initialize.
	 */
	int viewWide = 0; 
	int viewHigh = 0; 
	int viewTop = 0; 
	int viewLeft = 0; 
	/**
	 * One percent of the panel width. It is used as grid padding, row margins and button spacing.
	 */
	int border = 0; 
	/**
	 * Width of each button: the panel width less three borders, split three ways. For example,
	 * viewWide 1000 gives border 10 and column (1000 - 30) / 3 = 323.
	 */
	int column = 0; 
	/**
	 * A tenth of the panel height. It sets the button height and the grid height, which is eight
	 * rows.
	 */
	int row = 0; 
	int headingHigh = 0; 
	/**
	 * Three quarters of the heading height, divided first, so headingHigh 50 gives 50 / 4 = 12,
	 * then 12 * 3 = 36.
	 */
	int iconSize = 0;
	Typeface typeface = null;
	int fontSize; 
	boolean portrait = true; 
	ItemsAdapter gridViewAdapter; 
	int background = 0; 
	int headingBackground = 0; 
	int headingTextColor = 0; 
	int selectedColor = Color.BLUE; 
	int stripeColor = 0; 
	int textColor = 0; 
	int selectedTextColor = 0; 
	/**
	 * First visible grid row to restore after show rebuilds the grid. -1 means nothing to restore.
	 */
	int lastScrollPosition = -1; 
	/**
	 * Direction flags read by the comparators. A true flag compares the right item to the left
	 * one, reversing natural String order. Each header tap flips its flag before sorting, so
	 * repeated taps alternate the direction.
	 */
	boolean itemNameSortAscending = false; 
	boolean itemCodeSortAscending = false; 
	
	public SelectAdjustmentItemScreen(AccuCount program)
	{
		this.program = program; 
	}

	public void hide()
	{
		main.setVisibility(View.INVISIBLE);
	}
	
	public void bringToFront()
	{
		main.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Must run before show, hide or bringToFront, which all use main. With a null element every
	 * size stays 0, the colours keep their defaults and typeface stays null.
	 */
	public void initialize(Hashtable element)
	{
		mainPanel = new LinearLayout(program.getContext());

		DisplayMetrics metrics = new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int device_dpi = metrics.densityDpi; 

		if(element != null)
		{
			// Integer.parseInt throws NumberFormatException on a non-numeric value. An empty or
			// missing value keeps the default 0.
			String topString = (String)element.get("Top"); 
			if(topString != null && topString.length() > 0)
				this.top = Integer.parseInt(topString); 

			String leftString = (String)element.get("Left"); 
			if(leftString != null && leftString.length() > 0)
				this.left = Integer.parseInt(leftString); 

			String widthString = (String)element.get("Width"); 
			if(widthString != null && widthString.length() > 0)
				this.width = Integer.parseInt(widthString); 

			String heightString = (String)element.get("Height"); 
			if(heightString != null && heightString.length() > 0)
				this.height = Integer.parseInt(heightString); 

			String orientation = (String)element.get("Orientation"); 
			// Only a case-insensitive match of Landscape switches this screen to landscape. Any
			// other value keeps portrait.
			if(orientation != null && orientation.compareToIgnoreCase("Landscape") == 0)
				this.portrait = false; 
				
			background = program.getBackgroundColor("SESSION_BACKGROUND");
			headingBackground = program.getBackgroundColor("SESSION_HEADING");
			headingTextColor = program.getTextColor("SESSION_HEADING");
			textColor = program.getTextColor("SESSION_ROW");
			stripeColor = program.getBackgroundColor("SESSION_STRIPE");
			selectedColor = program.getBackgroundColor("SESSION_SELECTED");
			selectedTextColor = program.getTextColor("SESSION_SELECTED");
			
			Font menuItemFont = null;
			 
			// The font follows the program's current orientation flag, not this screen's portrait
			// field.
			if(program.isPortrait)
				menuItemFont = program.getFont("NORMAL","COUNT_TEXT_PORTRAIT");
			else
				menuItemFont = program.getFont("NORMAL","COUNT_TEXT");
			
			this.typeface = menuItemFont.typeface;
			this.fontSize = (int)menuItemFont.size;
		}

		Point screenSize = program.getDeviceScreenSize(this.portrait, true); 
        int screenWide = screenSize.x;  
        int screenHigh = screenSize.y;  

		// The integer division happens before Math.round, so fractions are truncated. For example,
		// screenWide 1080 and width 33 give 35640 / 100 = 356.
		this.viewWide = Math.round((screenWide * this.width)/100);
		this.viewHigh = Math.round((screenHigh * this.height)/100);
		this.viewLeft = Math.round((screenWide * this.left)/100); 
		this.viewTop = Math.round((screenHigh * this.top)/100); 

		mainPanel.setOrientation(LinearLayout.VERTICAL); 
		mainPanel.setBackgroundColor(background);

		this.border = viewWide / 100;
		
		// Three button slots fit across the panel, with one border taken per slot.
		this.column = (viewWide - this.border * 3) / 3; 
		this.row = viewHigh / 10; 
		this.headingHigh = viewHigh / 20;
		this.iconSize = (this.headingHigh / 4) * 3;
		
		main = new FrameLayout(program.getContext()); 
		
		// Returning false leaves key events unconsumed, so they pass on to other handlers.
		main.setOnKeyListener(
    		new OnKeyListener()
		    {
		   		public boolean onKey(View view, int keyCode, KeyEvent event) 
		   		{
		   			return false;
		   		}
		    }
		);

		mainPanel.setOnKeyListener(
	    		new OnKeyListener()
			    {
			   		public boolean onKey(View view, int keyCode, KeyEvent event) 
			   		{
			   			return false;
			   		}
			    }
		);
		
		// Setting a listener makes the panel clickable, so touches on its empty areas stop at the
		// panel instead of reaching views behind it in the frame.
		mainPanel.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v)
				{
				}
			}
		);
		
		// The panel sits at viewLeft/viewTop inside the full-screen frame and is sized to the
		// computed pixel box.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWide, viewHigh); 
		params.setMargins(viewLeft, viewTop, 0, 0);
		params.gravity = Gravity.TOP;
		// This replaces the background set above, so the panel shows white until show builds a new
		// panel with the configured background.
		mainPanel.setBackgroundColor(Color.WHITE);
		main.addView(mainPanel, params); 
    	// The screen starts hidden. Only show or bringToFront make it visible.
    	main.setVisibility(View.INVISIBLE); 
        
    	mainPanel.requestLayout();
		// The frame is attached to the program only here. show replaces only its children.
		program.addView(main, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); 
	}
	
	/**
	 * The sort flags are reset, so every show starts from the same name order regardless of
	 * earlier header taps.
	 */
	public void show(String selectedText)
	{
		this.itemNameSortAscending = false; 
		this.itemCodeSortAscending = false; 
		
		if(portrait)
			program.setPortrait(); 
		else
			program.setLandscape(); 
		
		// Drops the previous panel. Every child view below is created fresh, so nothing from an
		// earlier show is reused except itemList and its ItemPanel rows.
		main.removeAllViews();
		
		mainPanel = new LinearLayout(program.getContext());
		headingView = new LinearLayout(program.getContext());
		headingLine1View = new LinearLayout(program.getContext());
		gridHeader = new LinearLayout(program.getContext());
		gridHeaderLeft = new LinearLayout(program.getContext());
		gridHeaderRight = new LinearLayout(program.getContext());
		buttonPanel = new RelativeLayout(program.getContext());
		gridView = new GridView(program.getContext());
		mainPanel.setBackgroundColor(background);
		headingView.setBackgroundColor(headingBackground);
		gridHeader.setBackgroundColor(headingBackground);
		gridHeaderLeft.setBackgroundColor(headingBackground);
		gridHeaderRight.setBackgroundColor(headingBackground);
		buttonPanel.setBackgroundColor(background);
		gridView.setBackgroundColor(background);
		
		mainPanel.setOrientation(LinearLayout.VERTICAL); 
		headingView.setOrientation(LinearLayout.VERTICAL);
		headingView.setGravity(Gravity.CENTER); 
		headingLine1View.setOrientation(LinearLayout.HORIZONTAL);
		headingLine1View.setGravity(Gravity.CENTER_VERTICAL); 
		gridHeader.setOrientation(LinearLayout.HORIZONTAL);
		gridHeaderLeft.setOrientation(LinearLayout.HORIZONTAL);
		gridHeaderRight.setOrientation(LinearLayout.HORIZONTAL);
		gridHeader.setFocusable(false);
		gridHeaderLeft.setFocusable(false);
		gridHeaderRight.setFocusable(false);
		headingView.setFocusable(false);
		
		this.gridView.setPadding(border, border, border, border);
		
		if(this.itemList != null)
			this.lastScrollPosition = this.gridView.getFirstVisiblePosition();
		else
			this.lastScrollPosition = -1;
		
		TextView itemSearchResultsForTextView = new TextView(program.getContext()); 
		itemSearchResultsForTextView.setBackgroundColor(headingBackground); 
		itemSearchResultsForTextView.setGravity(Gravity.LEFT);
		itemSearchResultsForTextView.setTextColor(headingTextColor);
		itemSearchResultsForTextView.setText(program.getLiteral("Item Search Results for"));
		itemSearchResultsForTextView.setTextSize(fontSize); 
		
		TextView selectedTextView = new TextView(program.getContext()); 
		selectedTextView.setBackgroundColor(headingBackground); 
		selectedTextView.setGravity(Gravity.RIGHT);
		selectedTextView.setTextColor(textColor);
		// The search text is passed through the program's literal lookup and wrapped in double
		// quotes.
		selectedTextView.setText("\"" + program.getLiteral(selectedText) + "\"");
		selectedTextView.setTextSize(fontSize); 
		
		// The same parameters are used for the heading and for the column header below it. Each is
		// headingHigh tall and spans the full width.
		LinearLayout.LayoutParams headingviewparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headingHigh);
		headingviewparams.gravity = Gravity.TOP; 
		headingviewparams.setMargins(0, 0, 0, 0);

		LinearLayout.LayoutParams headingLine1viewparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headingLine1viewparams.gravity = Gravity.LEFT; 
		headingLine1viewparams.setMargins(0, 0, 0, 0);

		LinearLayout.LayoutParams itemSearchResultsForTextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		itemSearchResultsForTextViewParams.gravity = Gravity.LEFT; 
		itemSearchResultsForTextViewParams.setMargins(8, 0, 0, 0);
		// The weight lets the label take the spare width of the line, which pushes the quoted
		// search text to the right.
		itemSearchResultsForTextViewParams.weight = 2; 
		
		LinearLayout.LayoutParams selectedTextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		selectedTextViewParams.gravity = Gravity.RIGHT; 
		selectedTextViewParams.setMargins(0, 0, 8, 0);

		LinearLayout.LayoutParams headingIconParams = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
		headingIconParams.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT; 
		headingIconParams.setMargins(0, 0, 0, 0);

		LinearLayout.LayoutParams headingIconTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, headingHigh);
		headingIconTextParams.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT; 
		headingIconTextParams.setMargins(border * 2, 0, 0, 0);
		
		// The description header gets two thirds of the width and the item header one third,
		// matching the column widths getView gives each row.
		LinearLayout.LayoutParams gridHeaderLines = new LinearLayout.LayoutParams((viewWide/3) * 2, headingHigh);
		gridHeaderLines.gravity = Gravity.TOP; 
		gridHeaderLines.setMargins(0, 0, 0, 0); 
				
		LinearLayout.LayoutParams gridHeaderRightParams = new LinearLayout.LayoutParams(viewWide/3, headingHigh);
		gridHeaderRightParams.gravity = Gravity.TOP; 
		gridHeaderRightParams.setMargins(0, 0, 0, 0);

		Drawable sortAtoZImage = program.getActivity().getResources().getDrawable(R.drawable.sortatoz);
		ImageView sortAtoZImageView = new ImageView(program.getContext()); 
		sortAtoZImageView.setImageDrawable(sortAtoZImage);
		sortAtoZImageView.setScaleType(ImageView.ScaleType.FIT_XY); 
		sortAtoZImageView.setBackgroundColor(headingBackground);
		
		TextView descriptionTextView = new TextView(program.getContext()); 
		descriptionTextView.setBackgroundColor(headingBackground); 
		descriptionTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		descriptionTextView.setTextColor(headingTextColor);
		descriptionTextView.setText(program.getLiteral("Description"));
		descriptionTextView.setTextSize(fontSize); 

		Drawable sortNumericAscendingImage = program.getActivity().getResources().getDrawable(R.drawable.sortnumericascending);
		ImageView sortNumericAscendingImageView = new ImageView(program.getContext()); 
		sortNumericAscendingImageView.setImageDrawable(sortNumericAscendingImage);
		sortNumericAscendingImageView.setScaleType(ImageView.ScaleType.FIT_XY); 
		sortNumericAscendingImageView.setBackgroundColor(headingBackground);
		
		TextView itemNumberTextView = new TextView(program.getContext()); 
		itemNumberTextView.setBackgroundColor(headingBackground); 
		itemNumberTextView.setGravity(Gravity.CENTER);
		itemNumberTextView.setTextColor(headingTextColor);
		itemNumberTextView.setPadding(0, 0, 0, 0);
		itemNumberTextView.setText(program.getLiteral("Item"));
		itemNumberTextView.setTextSize(fontSize); 
		
		// Tapping the description header flips the name direction, re-sorts itemList in place and
		// rebinds the grid. It does nothing when no list is set.
		gridHeaderLeft.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View view) 
				{
					if(itemList == null)
						return; 
					itemNameSortAscending = !itemNameSortAscending; 
					Collections.sort(itemList, new ItemNameSort()); 
					refreshItemGrid(); 
				}
			}
		);

		// Same as the description header, but it sorts by item code with its own direction flag.
		gridHeaderRight.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View view) 
				{
					if(itemList == null)
						return; 
					itemCodeSortAscending = !itemCodeSortAscending; 
					Collections.sort(itemList, new ItemCodeSort()); 
					refreshItemGrid(); 
				}
			}
		);
		
		headingLine1View.addView(itemSearchResultsForTextView, itemSearchResultsForTextViewParams);
		headingLine1View.addView(selectedTextView, selectedTextViewParams);
		headingView.addView(headingLine1View, headingLine1viewparams);
		
		mainPanel.addView(headingView, headingviewparams); 
		
		gridHeaderLeft.addView(descriptionTextView, headingIconTextParams); 
		gridHeaderLeft.addView(sortAtoZImageView, headingIconParams); 

		gridHeaderRight.addView(itemNumberTextView, headingIconTextParams); 
		gridHeaderRight.addView(sortNumericAscendingImageView, headingIconParams); 

		gridHeader.addView(gridHeaderLeft, gridHeaderLines);
		gridHeader.addView(gridHeaderRight, gridHeaderRightParams);

		mainPanel.addView(gridHeader, headingviewparams); 

		thisBackButton = new Button(program.getContext());
		// Button images are drawn at button size (column by row), with the localised caption drawn
		// into the image.
		Drawable thisBackImage = program.getGraphicImage("UNSELECTED_BUTTON", column, this.row, program.getLiteral("Back"));
		Drawable thisBackImageDown = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", thisBackImage, true);
		StateListDrawable thisBackStateListDrawable = new StateListDrawable();
		// A StateListDrawable uses the first entry whose states match, so the pressed image is
		// listed first and the empty state set acts as the fallback.
		thisBackStateListDrawable.addState(new int[] {android.R.attr.state_pressed}, thisBackImageDown);
        thisBackStateListDrawable.addState(new int[] {android.R.attr.state_focused}, thisBackImage);
        thisBackStateListDrawable.addState(new int[] { }, thisBackImage);
        thisBackButton.setBackgroundDrawable(thisBackStateListDrawable);
        // A fixed id is needed so the select button can be placed RIGHT_OF the back button.
        thisBackButton.setId(953); 
		thisBackButton.setPadding(0, 0, 0, 0);
       
        RelativeLayout.LayoutParams thisBackButtonParams = new RelativeLayout.LayoutParams(this.column, this.row);

        thisBackButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        thisBackButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The right margin of the anchor adds to the gap before the select button: with column 323
        // and border 10, the select button starts at 323 + 5 + 343 = 671, leaving the middle slot
        // empty.
        thisBackButtonParams.setMargins(0, 0, this.border/2, 0); 
        thisBackButton.setLayoutParams(thisBackButtonParams); 
		buttonPanel.addView(thisBackButton); 
        
		thisBackButton.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View view) 
				{
					program.showPreviousScreen(); 
				}
			}
		);
        
		selectItemButton = new Button(program.getContext());
		Drawable nextButtonImageDown1 = program.getGraphicImage("SELECTED_BUTTON", column, this.row, program.getLiteral("Select Item"));
		Drawable nextButtonImage = program.getGraphicImage("UNSELECTED_BUTTON", column, this.row, program.getLiteral("Select Item"));
		Drawable nextButtonImageDown = program.getPressedStateImage("SELECTED_BUTTON_DOWN", nextButtonImage, true);		
        StateListDrawable nextButtonStateListDrawable = new StateListDrawable();
        // Tried in order: pressed shows the pressed image, and focused or enabled shows the
        // SELECTED_BUTTON image.
        nextButtonStateListDrawable.addState(new int[] {android.R.attr.state_pressed}, nextButtonImageDown);
        nextButtonStateListDrawable.addState(new int[] {android.R.attr.state_focused}, nextButtonImageDown1);
        nextButtonStateListDrawable.addState(new int[] {android.R.attr.state_enabled}, nextButtonImageDown1);
        nextButtonStateListDrawable.addState(new int[] {-android.R.attr.state_checkable}, nextButtonImageDown);
        nextButtonStateListDrawable.addState(new int[] { }, nextButtonImageDown1);
        selectItemButton.setBackgroundDrawable(nextButtonStateListDrawable);
        selectItemButton.setId(954); 
		selectItemButton.setPadding(0, 0, 0, 0);
       
        RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(this.column, this.row);

        nextButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nextButtonParams.addRule(RelativeLayout.RIGHT_OF, thisBackButton.getId()); 
        nextButtonParams.setMargins(this.column + this.border * 2, 0, 0, 0); 
        selectItemButton.setLayoutParams(nextButtonParams); 
        buttonPanel.addView(selectItemButton); 
        
		// Stays disabled until setItemSelected marks a row, so a tap normally has a selection to
		// hand over.
		selectItemButton.setEnabled(false); 
		
		selectItemButton.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View view) 
				{
					// Hands the chosen Item to the program. getSelectedItem returns null if no row
					// is flagged.
					Item item = getSelectedItem(); 
					program.setCurrentCountItem(item); 
				}
			}
		);    
		
		// Eight rows minus one border. Together with two heading strips (about one row) and the
		// button panel (row + border), this fills the panel height: viewHigh 1000 gives 50 + 50 +
		// 790 + 110 = 1000.
		LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams(viewWide, (this.row * 8)-this.border); 
		gridViewParams.gravity = Gravity.CENTER; 
		mainPanel.addView(gridView, gridViewParams);	
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setSmoothScrollbarEnabled(true);
		// One column makes the grid behave as a vertical list of full-width rows.
		gridView.setNumColumns(1);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(2);
		gridView.setFocusable(false); 

		if(itemList != null && itemList.size() > 0)
		{
			// The flag was reset to false above, so this toggle makes the first sort use the same
			// direction as a first tap on the description header.
			this.itemNameSortAscending = !this.itemNameSortAscending; 
			Collections.sort(itemList, new ItemNameSort()); 
		    
			// Any exception from building or binding the adapter is caught, and the screen is
			// still shown without a bound list.
			try
			{
				gridViewAdapter = new ItemsAdapter(program.getContext(), itemList);
				gridView.setAdapter(gridViewAdapter);
			}
			catch(Exception e0)
			{
				String error = e0.getMessage(); 
			}

			// Scrolls back to the saved first row, if one was recorded.
			if(this.lastScrollPosition > -1)
				this.gridView.setSelection(this.lastScrollPosition); 
		}
		
		thisBackButton.setFocusable(false); 
		selectItemButton.setFocusable(false); 

		// One button row plus a border, so the centred buttons have a small gap above and below.
		LinearLayout.LayoutParams buttonPanelParams = new LinearLayout.LayoutParams(viewWide, this.row + this.border); 
		buttonPanelParams.gravity = Gravity.BOTTOM; 
		buttonPanelParams.setMargins(0, 0, 0, 0); 
		mainPanel.addView(buttonPanel, buttonPanelParams); 
        
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWide, viewHigh); 
		params.setMargins(viewLeft, viewTop, 0, 0);
		params.gravity = Gravity.TOP;
		main.addView(mainPanel, params); 
        
		mainPanel.requestLayout();
        
    	// Makes the frame visible and raises it above the program's other views so it draws and
    	// takes touches on top.
    	main.setVisibility(View.VISIBLE); 
    	main.bringToFront();
    	main.invalidate(); 
	}

	/**
	 * Returns false before initialize, because main is still null then.
	 */
	public boolean isShowing()
	{
		if(main != null && main.getVisibility() == View.VISIBLE)
			return true; 
		else
			return false; 
	}


	/**
	 * Scans every row and returns the Item of the last one flagged as selected, or null if none is
	 * flagged. itemList must already be set.
	 */
	private Item getSelectedItem()
	{
		Item item = null; 
		
		int itemslistsize = itemList.size();
		ItemPanel itemPanel;
		
		for(int i = 0; i < itemslistsize; i++)
		{
			itemPanel = (ItemPanel)itemList.get(i);
			if(itemPanel.selected)
				item = itemPanel.item; 
		}
		
		return item; 
	}
	
	/**
	 * Matches rows by object identity, flags only the tapped panel and clears all others. The grid
	 * is then refreshed and scrolled back to the row that was first visible before, so a tap does
	 * not jump the list.
	 */
	void setItemSelected(ItemPanel itemPanelSelected)
	{
		int firstPosition = gridView.getFirstVisiblePosition();
		ItemPanel itemPanel; 
		int itemslistsize = itemList.size();
		
		for(int i = 0; i < itemslistsize; i++)
		{
			itemPanel = (ItemPanel)itemList.get(i);
			if(itemPanel == itemPanelSelected)
			{
				itemPanel.selected = true;
				// Enabled once any row is selected. Nothing here disables it again.
				selectItemButton.setEnabled(true);  
			}
			else     
				itemPanel.selected = false; 
		}
		
		gridViewAdapter.notifyDataSetChanged(); 
		gridView.invalidateViews(); 
		gridView.setSelection(firstPosition); 
	}
	
	/**
	 * Builds a new ItemPanel for each Item, using its index as the starting position. It does not
	 * touch the grid, so show or refreshItemGrid must run before the rows appear. A null argument
	 * clears the list.
	 */
	public void setItems(Vector items)
	{
		if(items != null)
		{
			itemList = new Vector(); 
			int lengthOfList = items.size();
   			Item item; 
   			ItemPanel itemPanel; 
   			
   			for(int i = 0; i < lengthOfList; i++)
   			{
   				item = (Item)items.get(i);
   				itemPanel = new ItemPanel(program.getContext(), item, i); 
   				
   				// The listener is attached to the panel itself, so the clicked view can be cast
   				// back to the ItemPanel to select.
   				itemPanel.setOnClickListener(new View.OnClickListener()
   				{
					public void onClick(View view) 
					{
						setItemSelected((ItemPanel)view);
					}
   				});					
   
   				itemPanel.setOrientation(LinearLayout.HORIZONTAL); 
   				// Row width is the panel width less the grid's padding on both sides, set in show.
   				AbsListView.LayoutParams itemPanelParams = new AbsListView.LayoutParams(viewWide - this.border * 2, LayoutParams.WRAP_CONTENT);
   				itemPanel.setLayoutParams(itemPanelParams);
   				itemPanel.setPadding(0, 5, 0, 5);
   				itemList.add(itemPanel);
  			}
		}
		else
		{
	   		itemList = null;
		}
		lastScrollPosition = -1; 
	}

	/**
	 * Removes the row at an index in the current sorted order. An index at or past the end leaves
	 * the list unchanged, but the grid is still renumbered and rebuilt.
	 */
	public void deleteItem(int index)
	{
		gridView.getFirstVisiblePosition();
		
		if(itemList != null)
			if(itemList.size() > index)
				itemList.remove(index);
		
		int itemListSize = itemList.size();	
		ItemPanel itemPanel;
		
		// renumber the remaining panels so they match their new positions
		for(int i = 0; i < itemListSize; i++)
		{
			itemPanel = (ItemPanel)itemList.get(i);
			itemPanel.position = i; 
			itemList.set(i, itemPanel); 
		}
		
		// Rebuilds the adapter so the grid drops the removed row.
		refreshItemGrid(); 
	}

	/**
	 * A new adapter is created each time. Its constructor renumbers every row's position to match
	 * its current index after sorts and deletes.
	 */
	public void refreshItemGrid()
	{
		gridViewAdapter = new ItemsAdapter(program.getContext(), itemList);
		gridView.setAdapter(gridViewAdapter);
		gridViewAdapter.notifyDataSetChanged();
		gridView.invalidateViews();
		mainPanel.requestLayout();
	}
	
	/**
	 * Row view for one Item. It carries the selection flag, its index in itemList, and the two
	 * text views getView creates.
	 */
	class ItemPanel extends LinearLayout
	{
		Item item = null; 
		boolean selected = false; 
		int position = 0; 
		TextView descriptionView = null;
		TextView itemNumberView = null;
		
		public ItemPanel(Context context, Item item, int position)
		{
			super(context);
			
			this.item = item; 
			this.position = position; 
		}
	}

	/**
	 * Serves the ItemPanel objects stored in itemList as the grid's row views, so rows and their
	 * selection flags outlive scrolling and rebinding.
	 */
	public class ItemsAdapter extends BaseAdapter
	{
		private Context context; 
		private Vector items = null; 
		
		public ItemsAdapter(Context context, Vector items)
		{
			this.context = context; 
			this.items = items;
			// getView compares these positions to the requested one, so they must match the
			// current list order.
			for(int i = 0; items != null && i < items.size(); i++)
				((ItemPanel)items.get(i)).position = i; 
		}
		
		public int getCount()
		{
			if(this.items == null)
				return 0; 
			else
		        return this.items.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * Even positions use the background colour and odd positions the stripe colour, and a
		 * selected row overrides both. For example, position 3 is striped unless selected.
		 */
		public void setBackgroundColor(ItemPanel view, int position)
		{
			if(position % 2 == 0)
			{
				view.setBackgroundColor(background); 
			}
			else
			{
				view.setBackgroundColor(stripeColor);
			}
			
			if(view.selected == true)
			{
				view.setBackgroundColor(selectedColor);
			}
				
			view.setFocusable(false); 			
		}

		/**
		 * A selected row's texts use the selected text colour and all other rows use the normal
		 * row colour.
		 */
		public void setTextColor(TextView view, boolean selected)
		{
			if(selected)
				view.setTextColor(selectedTextColor);
			else
				view.setTextColor(textColor); 
		}
		
		public void setRowColor(View view, int position)
		{
			if(position % 2 == 0)
			{
				view.setBackgroundColor(background); 
			}
			else
			{
				view.setBackgroundColor(stripeColor);
			}
			
			ItemPanel itemPanel = (ItemPanel)items.get(position);
			if(itemPanel.selected == true)
			{
				view.setBackgroundColor(selectedColor);
			}
		
			view.setFocusable(false); 
		}

		// reuse the recycled panel if it already shows this position, otherwise rebuild the item's panel
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemPanel retval = null; 
			
			// A recycled view is reused only when its stored position still matches. Otherwise the
			// panel owned by the list at that position is rebuilt instead.
			if(convertView != null)
			{
				retval = (ItemPanel)convertView;
				
				if(retval.position == position)
				{
					setBackgroundColor(retval, position); 
					setTextColor(retval.descriptionView, retval.selected); 
					setTextColor(retval.itemNumberView, retval.selected); 
					return retval;
				}
				else
				{
					retval = (ItemPanel)items.get(position);
				}
			}
			else
			{
				retval = (ItemPanel)items.get(position);
			}
			
			// Clears the old children so a panel shown again does not stack a second pair of text
			// views.
			retval.removeAllViews();
			setBackgroundColor(retval, position); 

			retval.descriptionView = new TextView(context); 
			// Description gets two thirds and code one third of the panel width, matching the
			// header split, and equal weights share any leftover space.
			LinearLayout.LayoutParams descriptionViewParams = new LinearLayout.LayoutParams((viewWide/3)*2, LayoutParams.WRAP_CONTENT);
			descriptionViewParams.weight = 1; 
			descriptionViewParams.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT; 
			descriptionViewParams.setMargins(border * 2, 0, 0, 0);
			
			retval.descriptionView.setTextSize(fontSize); 
			setTextColor(retval.descriptionView, retval.selected); 
			retval.descriptionView.setTypeface(typeface);
			retval.descriptionView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			retval.descriptionView.setSingleLine(); 
			// Long descriptions stay on one line and end in an ellipsis.
			retval.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
			// The description is trimmed before display, while the code below is shown exactly as
			// stored.
			retval.descriptionView.setText(retval.item.description.trim());
			
			retval.itemNumberView = new TextView(context); 
			LinearLayout.LayoutParams itemNumberViewParams = new LinearLayout.LayoutParams((viewWide/3), LayoutParams.WRAP_CONTENT);
			itemNumberViewParams.weight = 1; 
			itemNumberViewParams.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT; 
			itemNumberViewParams.setMargins(0, 0, border * 2, 0);

			retval.itemNumberView.setTextSize(fontSize); 
			setTextColor(retval.itemNumberView, retval.selected); 
			retval.itemNumberView.setTypeface(typeface);
			retval.itemNumberView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			retval.itemNumberView.setSingleLine(); 
			retval.itemNumberView.setText(retval.item.code);

			retval.addView(retval.descriptionView, descriptionViewParams); 
			retval.addView(retval.itemNumberView, itemNumberViewParams); 
		    
			return retval;
		}
	}
	
	class ItemNameSort implements Comparator
	{ 
		/**
		 * Anything that is not exactly an ItemPanel compares as equal. Otherwise names use
		 * String.compareTo, which is case-sensitive, reversed when the flag is true.
		 */
		public int compare(Object lhs, Object rhs)
		{
			if(lhs.getClass() != ItemPanel.class)
				return 0; 
			if(rhs.getClass() != ItemPanel.class)
				return 0; 
			
			if(itemNameSortAscending)
				return ((ItemPanel)rhs).item.name.compareTo(((ItemPanel)lhs).item.name);
			else
				return ((ItemPanel)lhs).item.name.compareTo(((ItemPanel)rhs).item.name);
		}	
	}
	
	class ItemCodeSort implements Comparator
	{ 
		/**
		 * Works like the name comparator but on item codes, which are compared as Strings, so "10"
		 * sorts before "9" in natural order.
		 */
		public int compare(Object lhs, Object rhs)
		{
			if(lhs.getClass() != ItemPanel.class)
				return 0; 
			if(rhs.getClass() != ItemPanel.class)
				return 0; 

			if(itemCodeSortAscending)
				return ((ItemPanel)rhs).item.code.compareTo(((ItemPanel)lhs).item.code);
			else
				return ((ItemPanel)lhs).item.code.compareTo(((ItemPanel)rhs).item.code);
		}	
	}
}
