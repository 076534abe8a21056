/*
 * Shows receipt item search results as a one-column grid, lets the user pick one row, and passes
 * the chosen Item back to the AccuCount program. initialize reads percentage geometry, colours and
 * font once and attaches a hidden FrameLayout to the program. setItems wraps each Item in an
 * ItemPanel row, and show rebuilds the heading, the sortable column headers, the grid and the
 * button bar on every call. A row tap goes through setItemSelected, which marks that one panel and
 * enables the Select Item button; that button's click sends getSelectedItem to
 * program.setCurrentReceiptItem. ItemsAdapter draws rows from the shared itemList, and the two
 * Comparators reorder that list by name or by code.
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

public class SelectReceiptItemScreen
{
	/**
	 * Supplies the context, colours, fonts, literal text and button images, and receives the
	 * chosen item or the back navigation.
	 */
	AccuCount program = null;
	
	/**
	 * main is the full-screen FrameLayout added to the program once in initialize; show empties it
	 * and adds a freshly built mainPanel each time.
	 */
	FrameLayout			main = null;
	RelativeLayout 		buttonPanel = null;

	LinearLayout		mainPanel = null;
    LinearLayout       headingView = null;
    LinearLayout       headingLine1View = null;
	LinearLayout		gridHeader = null;
	LinearLayout        gridHeaderLeft = null;
	LinearLayout        gridHeaderRight = null;
	
	GridView            gridView = null;
	
	Button              thisBackButton = null;
    Button              selectItemButton = null;

	/**
	 * Holds ItemPanel rows, not raw Items. The adapter, both comparators and the selection methods
	 * all read this one Vector. It stays null until setItems gets a non-null Vector.
	 */
	Vector              itemList = null;

	/**
	 * Percentages of the device screen read from settings, for example a Width of "90" on a 1080
	 * px wide screen gives viewWide 972.
	 */
	int                 top = 0;
	int					left = 0;
	int					width = 0;
	int					height = 0;

	int					viewWide = 0;
	int					viewHigh = 0;
	int					viewTop = 0;
	int					viewLeft = 0;
		
	/**
	 * Derived in initialize: with viewWide 972 and viewHigh 1536, border is 9, column is (972 -
	 * 27) / 3 = 315 and row is 153.
	 */
	int	    			border = 0;
	int		    		column = 0;
	int		    		row = 0;
	int                 headingHigh = 0;
    int                 iconSize = 0;
	int					fontSize;
	
	Typeface			typeface = null;

	boolean				portrait = true;
	
	int			background = 0;
	int 		headingBackground = 0;
	int			headingTextColor = 0;
	int			selectedColor = Color.BLUE;
	int			stripeColor = 0;
	int         textColor = 0;
	int         selectedTextColor = 0;
	
	/**
	 * A value of -1 means there is no scroll position to restore when the grid is rebuilt.
	 */
	int				lastScrollPosition = -1;
	
	ItemsAdapter gridViewAdapter;

	/**
	 * Both are reset to false by show and flipped just before each sort, so they pick the
	 * direction of the next sort.
	 */
	boolean itemNameSortAscending = false;
	boolean itemCodeSortAscending = false;

	public SelectReceiptItemScreen(AccuCount program)
	{
		this.program = program;
	}

    /**
     * Only toggles visibility, so initialize must already have created main.
     */
    public void hide()
    {
        main.setVisibility(View.INVISIBLE);    
    }
    
    public void bringToFront()
    {
    	main.setVisibility(View.VISIBLE);    
    }

    /**
     * Reads geometry and colours from settings, converts the percentages to pixels and attaches an
     * invisible container to the program. show later fills that container.
     */
    public void initialize(Hashtable settings)
    {
		this.mainPanel = new LinearLayout(this.program.getContext());

		DisplayMetrics displayMetrics = new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int deviceScreenDensity = displayMetrics.densityDpi;
    
		Font font = null;

		// With null settings every percentage stays 0, the typeface stays null and the font size
		// stays 0.
		if (settings != null)
		{
			String string = (String)settings.get("Top");

			// A missing or empty entry keeps the default of 0. Text that is not a number makes
			// Integer.parseInt throw NumberFormatException.
			if (string != null && string.length() > 0)
				this.top = Integer.parseInt(string);

			string = (String)settings.get("Left");

			if (string != null && string.length() > 0)
				this.left = Integer.parseInt(string);

			string = (String)settings.get("Width");

			if (string != null && string.length() > 0)
				this.width = Integer.parseInt(string);

			string = (String)settings.get("Height");

			if (string != null && string.length() > 0)
				this.height = Integer.parseInt(string);

			string = (String)settings.get("Orientation");

			if (string != null && string.compareToIgnoreCase("Landscape") == 0)
				this.portrait = false;

			this.background           = this.program.getBackgroundColor("SESSION_BACKGROUND");
			this.headingBackground    = this.program.getBackgroundColor("SESSION_HEADING");
			this.headingTextColor     = this.program.getTextColor("SESSION_HEADING");
			this.textColor            = this.program.getTextColor("SESSION_ROW");
			this.stripeColor          = this.program.getBackgroundColor("SESSION_STRIPE");
			this.selectedColor        = this.program.getBackgroundColor("SESSION_SELECTED");
			this.selectedTextColor    = this.program.getTextColor("SESSION_SELECTED");
			
			// The font choice follows the program's isPortrait flag, not this screen's own
			// portrait setting.
			if (this.program.isPortrait)
				font = this.program.getFont("NORMAL", "COUNT_TEXT_PORTRAIT");
			else
				font = this.program.getFont("NORMAL", "COUNT_TEXT");
		
			this.typeface = font.typeface;
			this.fontSize = (int)font.size;
		}
    
		// The screen size is requested for this screen's own orientation, so the percentages apply
		// to that orientation.
		Point screenSize = program.getDeviceScreenSize(this.portrait, true);   
		int deviceWide = screenSize.x;
		int deviceHigh = screenSize.y; 

		// The integer division runs before Math.round, so any fraction is already dropped: 1080 *
		// 90 / 100 = 972 and 1920 * 80 / 100 = 1536.
		this.viewWide = Math.round((deviceWide * this.width)  / 100);
		this.viewHigh = Math.round((deviceHigh * this.height) / 100);
    
		this.viewLeft       = Math.round((deviceWide * this.left)   / 100);
		this.viewTop        = Math.round((deviceHigh * this.top)    / 100);

		this.mainPanel.setOrientation(LinearLayout.VERTICAL);
		this.mainPanel.setBackgroundColor(this.background);

		this.border = this.viewWide / 100;
		this.column = (this.viewWide - (this.border * 3)) / 3;
		this.row    = this.viewHigh / 10;

		// With viewHigh 1536, headingHigh is 76 and iconSize is (76 / 4) * 3 = 57.
		this.headingHigh = this.viewHigh / 20;
		this.iconSize = (this.headingHigh / 4) * 3;

		// --------------------------------------------------------------
		// A FrameLayout for the screen background
		// --------------------------------------------------------------

		this.main = new FrameLayout(this.program.getContext());

        // Returning false leaves key events unconsumed, so they reach other handlers.
        this.main.setOnKeyListener
        (
            new OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    return false;
                }
            }
        );

		this.mainPanel.setOnKeyListener
		(
			new OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					return false;
				}
			}
		);

	    // Setting any click listener makes the panel clickable, so taps on its empty areas stop
	    // here instead of reaching views beneath it.
	    this.mainPanel.setOnClickListener
		(
			new OnClickListener()
            {
				public void onClick(View v)
				{

				}
			}
		);
    
		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(this.viewWide, this.viewHigh);

		// The panel is placed at the pixel offset derived from Left and Top.
		mainParams.setMargins(this.viewLeft, this.viewTop, 0, 0);
		mainParams.gravity = Gravity.TOP;

		// Set the background color on the screen to opaque - otherwise the
		// previous screen will show through which would look untidy

		this.mainPanel.setBackgroundColor
		(
			Color.WHITE 					    // The first part is always opaque (ie 255)
		);

		this.main.addView(this.mainPanel, mainParams); 
		// Stays hidden until show fills it and makes it visible.
		this.main.setVisibility(View.INVISIBLE);
		this.mainPanel.requestLayout(); 
    
		FrameLayout.LayoutParams topLevelParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		// Added to the program only here; show reuses this container rather than adding another.
		this.program.addView(this.main, topLevelParams);  
    }


	/**
	 * Rebuilds the whole view tree on every call, replacing each view field, and sorts the current
	 * items by name. Call setItems first, because the grid gets an adapter only when itemList
	 * holds at least one panel.
	 */
	public void show(String searchOn)
	{
		this.itemNameSortAscending = false;
		this.itemCodeSortAscending = false;

		if (this.portrait)
			this.program.setPortrait(); 
		else
			this.program.setLandscape();

		// Removes the previous mainPanel so the old views do not stay stacked under the new ones.
		this.main.removeAllViews();
	
		this.mainPanel = new LinearLayout(this.program.getContext());
        this.headingView = new LinearLayout(this.program.getContext());
        this.headingLine1View = new LinearLayout(this.program.getContext());
        this.gridHeader = new LinearLayout(this.program.getContext());
        this.gridHeaderLeft = new LinearLayout(this.program.getContext());
        this.gridHeaderRight = new LinearLayout(this.program.getContext());
        this.buttonPanel = new RelativeLayout(this.program.getContext());
        this.gridView = new GridView(this.program.getContext());

        this.mainPanel.setBackgroundColor(this.background);
        this.headingView.setBackgroundColor(this.headingBackground);
        this.gridHeader.setBackgroundColor(this.headingBackground);
        this.gridHeaderLeft.setBackgroundColor(this.headingBackground);
        this.gridHeaderRight.setBackgroundColor(this.headingBackground);
        this.buttonPanel.setBackgroundColor(this.background);
        this.gridView.setBackgroundColor(this.background);

        this.mainPanel.setOrientation(LinearLayout.VERTICAL);
        this.headingView.setOrientation(LinearLayout.VERTICAL);
        this.headingView.setGravity(Gravity.CENTER);
        this.headingLine1View.setOrientation(LinearLayout.HORIZONTAL);
        this.headingLine1View.setGravity(Gravity.CENTER_VERTICAL);
        this.gridHeader.setOrientation(LinearLayout.HORIZONTAL);
        this.gridHeaderLeft.setOrientation(LinearLayout.HORIZONTAL);
        this.gridHeaderRight.setOrientation(LinearLayout.HORIZONTAL);

        this.gridHeader.setFocusable(false);
        this.gridHeaderLeft.setFocusable(false);
        this.gridHeaderRight.setFocusable(false);
        this.headingView.setFocusable(false);

		this.gridView.setPadding(this.border, this.border, this.border, this.border);

        // Records a scroll position only when a list exists; -1 later skips the setSelection call.
        if (this.itemList != null)
		
			this.lastScrollPosition = this.gridView.getFirstVisiblePosition();
		
		else
			
			this.lastScrollPosition = -1;
		
        TextView headingViewLabel = new TextView(this.program.getContext());

        headingViewLabel.setBackgroundColor(this.headingBackground);
        headingViewLabel.setGravity(Gravity.LEFT);		
        headingViewLabel.setTextColor(this.headingTextColor);
        headingViewLabel.setText(this.program.getLiteral("Item Search Results for:"));
        headingViewLabel.setTextSize(this.fontSize);

        TextView headingViewValue = new TextView(this.program.getContext());

        headingViewValue.setBackgroundColor(this.headingBackground);
        headingViewValue.setGravity(Gravity.RIGHT);
        headingViewValue.setTextColor(this.headingTextColor);
        // The search text goes through the literal lookup and is shown inside quotes.
        headingViewValue.setText("\"" + this.program.getLiteral(searchOn) + "\"");
        headingViewValue.setTextSize(this.fontSize);

        // These params are reused for gridHeader as well, so the heading row and the column-header
        // row are each headingHigh tall.
        LinearLayout.LayoutParams headingViewParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, this.headingHigh); 

        headingViewParams.gravity = Gravity.TOP;	
        headingViewParams.setMargins(0, 0, 0, 0);

        LinearLayout.LayoutParams headingViewLine1Params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT); 

        headingViewLine1Params.gravity = Gravity.LEFT;	
        headingViewLine1Params.setMargins(0, 0, 0, 0);

        LinearLayout.LayoutParams headingViewTextParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT); 

        headingViewTextParams.gravity = Gravity.LEFT;	
        headingViewTextParams.setMargins(8 /* left */, 0 /* top */, 0 /* right */, 0 /* bottom */);
        // The weight lets the label take the spare width, which pushes the quoted value to the
        // right.
        headingViewTextParams.weight = 2;

        LinearLayout.LayoutParams headingViewValueParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT); 

        headingViewValueParams.gravity = Gravity.RIGHT;	
        headingViewValueParams.setMargins(0, 0, 8, 0);

        LinearLayout.LayoutParams headingIconParams = new LinearLayout.LayoutParams(this.iconSize, this.iconSize); 

        headingIconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        headingIconParams.setMargins(0, 0, 0, 0);

        LinearLayout.LayoutParams headingLabelParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, this.headingHigh);		
        headingLabelParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        headingLabelParams.setMargins(this.border * 2 /* left */, 0 /* top */, 0 /* right */, 0 /* bottom */);

        // Splits the header two-thirds and one-third, the same split getView gives a row's
        // description and code.
        LinearLayout.LayoutParams gridHeaderLeftParams = new LinearLayout.LayoutParams((this.viewWide / 3) * 2, this.headingHigh); 

        gridHeaderLeftParams.gravity = Gravity.TOP;
        gridHeaderLeftParams.setMargins(0, 0, 0, 0);

        LinearLayout.LayoutParams gridHeaderRightParams = new LinearLayout.LayoutParams(this.viewWide / 3, this.headingHigh);

        gridHeaderRightParams.gravity = Gravity.TOP;
        gridHeaderRightParams.setMargins(0, 0, 0, 0);

        // -----------------------------------------------------------
        // Make the header for the grid view
        // -----------------------------------------------------------

        android.graphics.drawable.Drawable drawable = this.program.getActivity().getResources().getDrawable(R.drawable.sortatoz);
        ImageView gridHeaderIcon = new ImageView(this.program.getContext());

        gridHeaderIcon.setImageDrawable(drawable);
        gridHeaderIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        gridHeaderIcon.setBackgroundColor(this.headingBackground);

        TextView gridHeaderLeftLabel = new TextView(this.program.getContext());

        gridHeaderLeftLabel.setBackgroundColor(this.headingBackground);
        gridHeaderLeftLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        gridHeaderLeftLabel.setTextColor(this.headingTextColor);
        gridHeaderLeftLabel.setText(this.program.getLiteral("Description"));
        gridHeaderLeftLabel.setTextSize(this.fontSize);

        drawable = this.program.getActivity().getResources().getDrawable(R.drawable.sortnumericascending);
        ImageView gridHeaderRightIcon = new ImageView(this.program.getContext());

        gridHeaderRightIcon.setImageDrawable(drawable);
        gridHeaderRightIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        gridHeaderRightIcon.setBackgroundColor(this.headingBackground);

        TextView gridHeaderRightLabel = new TextView(this.program.getContext());

        gridHeaderRightLabel.setBackgroundColor(this.headingBackground);
        gridHeaderRightLabel.setGravity(Gravity.CENTER);
        gridHeaderRightLabel.setTextColor(this.headingTextColor);
        gridHeaderRightLabel.setPadding(0, 0, 0, 0);
        gridHeaderRightLabel.setText(this.program.getLiteral("Item"));
        gridHeaderRightLabel.setTextSize(this.fontSize);

		// A tap flips the name direction, sorts itemList in place, then rebuilds the adapter. The
		// new adapter renumbers the panels to their sorted order. After show has set the flag to
		// true, the first tap sets it to false and sorts by left name against right name.
		gridHeaderLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				itemNameSortAscending = !itemNameSortAscending;
				if (itemList != null)
					Collections.sort(itemList, new ItemNameSort());

				refreshItemGrid();
			}
		});

		// Works like the name header but on item codes. The code flag starts false after show, so
		// the first tap sets it to true and compares the right code against the left one.
		gridHeaderRight.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					itemCodeSortAscending = !itemCodeSortAscending;
					if (itemList != null)
						Collections.sort(itemList, new ItemCodeSort());

					refreshItemGrid();
				}
			});

        // Put the heading objects together and add then to the heading panel

        this.headingLine1View.addView(headingViewLabel, headingViewTextParams);
        this.headingLine1View.addView(headingViewValue, headingViewValueParams);
        this.headingView.addView(this.headingLine1View, headingViewLine1Params);

        this.mainPanel.addView(this.headingView, headingViewParams);

        this.gridHeaderLeft.addView(gridHeaderLeftLabel, headingLabelParams);
        this.gridHeaderLeft.addView(gridHeaderIcon, headingIconParams);

        this.gridHeaderRight.addView(gridHeaderRightLabel, headingLabelParams);
        this.gridHeaderRight.addView(gridHeaderRightIcon, headingIconParams);

        this.gridHeader.addView(this.gridHeaderLeft, gridHeaderLeftParams);
        this.gridHeader.addView(this.gridHeaderRight, gridHeaderRightParams);

        this.mainPanel.addView(this.gridHeader, headingViewParams);

		this.thisBackButton = new Button(this.program.getContext());

		// The button image is drawn at column by row size with its label baked in, and the pressed
		// image is derived from it.
		drawable = this.program.getGraphicImage("UNSELECTED_BUTTON", this.column, this.row, this.program.getLiteral("Back")); 
		Drawable pressedDrawable = this.program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", drawable, true);
	    StateListDrawable stateListDrawable = new StateListDrawable();
    
	    // A StateListDrawable uses the first state set that matches, so the pressed state must
	    // come before the empty catch-all set.
	    stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
	    stateListDrawable.addState(new int[] {android.R.attr.state_focused}, drawable);
	    stateListDrawable.addState(new int[] {}, drawable);
  	
	    this.thisBackButton.setBackgroundDrawable(stateListDrawable);
	    // A fixed id is needed because the Select Item button's RIGHT_OF rule refers to this
	    // button.
	    this.thisBackButton.setId(953);
	    this.thisBackButton.setPadding(0, 0, 0, 0); 
   
		RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(this.column, this.row);
    
		backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonParams.setMargins(0, 0, this.border / 2, 0);

		this.thisBackButton.setLayoutParams(backButtonParams);

		this.buttonPanel.addView(this.thisBackButton);
	
		this.thisBackButton.setOnClickListener
		(
			new OnClickListener() 
			{
				public void onClick(View arg0)
				{
					program.showPreviousScreen();             
			    }
			}
		);
	
		this.selectItemButton = new Button(this.program.getContext());
		
		// The pressed image is derived from the unselected drawable, while the focused, enabled
		// and default states show the selected image.
		Drawable selectedDrawable   = this.program.getGraphicImage("SELECTED_BUTTON", this.column, this.row, this.program.getLiteral("Select Item")); 
		drawable                    = this.program.getGraphicImage("UNSELECTED_BUTTON", this.column, this.row, this.program.getLiteral("Select Item")); 
		Drawable selectedPressed  = this.program.getPressedStateImage("SELECTED_BUTTON_DOWN", drawable, true);
		
		stateListDrawable = new StateListDrawable();
		
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, selectedPressed);
	    stateListDrawable.addState(new int[] {android.R.attr.state_focused}, selectedDrawable);
	    stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, selectedDrawable);
	    stateListDrawable.addState(new int[] {-android.R.attr.state_checkable}, selectedPressed);
	    stateListDrawable.addState(new int[] {}, selectedDrawable);
	   	    
	    this.selectItemButton.setBackgroundDrawable(stateListDrawable);
	    
		this.selectItemButton.setId(954);
		this.selectItemButton.setPadding(0, 0, 0, 0);
   
		backButtonParams = new RelativeLayout.LayoutParams(this.column, this.row);
    
		backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButtonParams.addRule(RelativeLayout.RIGHT_OF, this.thisBackButton.getId());
		// With column 315 and border 9, the back button covers 0 to 315 and this button starts at
		// 315 + 315 + 18 = 648 and ends at 963, inside 972. The middle column stays empty.
		backButtonParams.setMargins(this.column + (this.border * 2), 0, 0, 0);

		this.selectItemButton.setLayoutParams(backButtonParams);

		this.buttonPanel.addView(this.selectItemButton);
		// Stays disabled until setItemSelected finds the tapped panel in the list.
		this.selectItemButton.setEnabled(false);
		
		this.selectItemButton.setOnClickListener
		(
			new OnClickListener() 
			{
				public void onClick(View arg0)
				{
					// Reads the marked panel from itemList at click time, so it reflects the
					// latest row tap.
					Item item = getSelectedItem();  
				
					program.setCurrentReceiptItem(item, false);
			    }
			}
		);    

		// Eight rows less one border, for example 153 * 8 - 9 = 1215. Adding the two header rows
		// (152) and the button bar (162) gives 1529, which fits inside viewHigh 1536.
		LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams(this.viewWide, (this.row * 8) - this.border);
		  
		gridViewParams.gravity = Gravity.CENTER;	
    
		this.mainPanel.addView(this.gridView, gridViewParams);
		this.gridView.setStretchMode(GridView.NO_STRETCH);
		this.gridView.setSmoothScrollbarEnabled(true);

		// A single column makes the GridView behave as a vertical list of full-width rows.
		this.gridView.setNumColumns(1);
		this.gridView.setHorizontalSpacing(5);
		this.gridView.setVerticalSpacing(2);
		
		this.gridView.setFocusable(false);

		if (this.itemList != null && this.itemList.size() > 0)
		{
			// The flag was just reset to false, so this makes it true. ItemNameSort then compares
			// the right name against the left one.
			this.itemNameSortAscending = !this.itemNameSortAscending;
			Collections.sort(this.itemList, new ItemNameSort());

			try
			{
				this.gridViewAdapter = new ItemsAdapter(this.program.getContext(), this.itemList);

				this.gridView.setAdapter(this.gridViewAdapter);
			}
			catch(Exception exception)
			{
				exception.getMessage();
			}

			// Restores the recorded first visible row only when one was recorded.
			if (this.lastScrollPosition > -1)
		
				this.gridView.setSelection(this.lastScrollPosition);
		}
	
		thisBackButton.setFocusable(false);
		selectItemButton.setFocusable(false);

		// The bar is one button row tall plus one border.
		int barHigh = this.row + this.border;
    
		LinearLayout.LayoutParams buttonPanelParams = new LinearLayout.LayoutParams(this.viewWide, barHigh);

		buttonPanelParams.gravity = Gravity.BOTTOM;	
		buttonPanelParams.setMargins(0, 0, 0, 0);

		this.mainPanel.addView(this.buttonPanel, buttonPanelParams);
	
		FrameLayout.LayoutParams mainPanelParams = new FrameLayout.LayoutParams(this.viewWide, this.viewHigh);

		mainPanelParams.setMargins(this.viewLeft, this.viewTop, 0, 0);
		mainPanelParams.gravity = Gravity.TOP;

		this.main.addView(this.mainPanel, mainPanelParams); 
		this.mainPanel.requestLayout(); 
		// Made visible and moved to the top of the program's views so it covers the earlier
		// screen.
		this.main.setVisibility(View.VISIBLE);
		this.main.bringToFront();
		this.main.invalidate();
	}

    /**
     * Also returns false before initialize has run, because main is still null.
     */
    public boolean isShowing()
    {
        if (this.main == null || this.main.getVisibility() != View.VISIBLE)
        	return false;
	
        return true;
    }
	
	/**
	 * Scans every panel and keeps the last one marked, returning null if none is marked.
	 * setItemSelected marks at most one panel, so the result is that panel. itemList must be
	 * non-null.
	 */
	private Item getSelectedItem()
	{
		Item item = null;
        ItemPanel itemPanel = null;
		
		int itemCount = this.itemList.size();

		for (int index = 0; index < itemCount; index++) 
		{
			itemPanel = (ItemPanel)this.itemList.get(index);

			if (itemPanel.selected)
				item = itemPanel.item;
		}
		
		return item;
	}

	/**
	 * Matches the tapped panel by reference, marks only it and clears every other flag, then
	 * redraws the rows in their new colours.
	 */
	void setItemSelected(ItemPanel selectedItem)
	{
		int index = 0;
		// The first visible row is captured before the redraw and restored afterwards, so the list
		// stays where it was.
		int scrollPosition = this.gridView.getFirstVisiblePosition();
		int itemCount = this.itemList.size();
		ItemPanel itemPanel = null;
		
		for (index = 0; index < itemCount; index++)
		{
			itemPanel = (ItemPanel)this.itemList.get(index);
			
			if (itemPanel == selectedItem)
			{
				itemPanel.selected = true;
		
				// Once a row matches, the Select Item button is enabled. Nothing in this method
				// disables it again.
				this.selectItemButton.setEnabled(true);
			}
			else
				itemPanel.selected = false;
		}

		// notifyDataSetChanged makes the grid call getView again, which repaints each row's
		// background and text colours from its selected flag.
		this.gridViewAdapter.notifyDataSetChanged();
		this.gridView.invalidateViews();

		this.gridView.setSelection(scrollPosition);
	}


	/**
	 * Replaces the list with new ItemPanel rows, each given its source index as its starting
	 * position. It does not touch the grid, so the new rows appear when show or refreshItemGrid
	 * next builds an adapter.
	 */
	public void setItems(Vector items)
    {
		int index    = 0;
		int itemCount = 0;
				
		if (items != null)
		{
			this.itemList = new Vector();
			itemCount = items.size();
	
			for (index = 0; index < itemCount; index++)
			{
				ItemPanel itemPanel = new ItemPanel(this.program.getContext(), (Item)items.get(index), index);
			
				itemPanel.setOnClickListener
				(
					new OnClickListener()
					{
						public void onClick(View view)
						{
							// The clicked view is the ItemPanel itself, so it can be passed
							// straight to setItemSelected.
							setItemSelected((ItemPanel)view);
					    }
					}
				);

				itemPanel.setOrientation(LinearLayout.HORIZONTAL);
				// The row width leaves room for the grid's border padding on each side, for
				// example 972 - 18 = 954.
				itemPanel.setLayoutParams(new AbsListView.LayoutParams(this.viewWide - (this.border * 2), ViewGroup.LayoutParams.WRAP_CONTENT));
				itemPanel.setPadding(0, 5, 0, 5);

				this.itemList.add(itemPanel);
			}
		}
		else
			this.itemList = null;
			
		// New rows invalidate any earlier scroll position.
		this.lastScrollPosition = -1;
    }
	
	/**
	 * Removes the row at the given index when that index is within range; an out-of-range index
	 * removes nothing. It then renumbers the rows and rebuilds the grid.
	 */
	public void deleteItem(int position)
	{
		int scrollPosition = this.gridView.getFirstVisiblePosition();

		if (this.itemList != null)
		{
			if (this.itemList.size() > position)
				this.itemList.remove(position);    
		}
	
		ItemPanel itemPanel = null;
		int itemCount = this.itemList.size();
		
		for (int index = 0; index < itemCount; index++) 
		{
			itemPanel = (ItemPanel)this.itemList.get(index);
			// The position fields must match the list indexes, because getView checks them when it
			// reuses a recycled view.
			itemPanel.position = index;
	
			this.itemList.set(index, itemPanel);
		}

		refreshItemGrid();
	}
	
	/**
	 * Builds a new adapter over the current itemList. Its constructor renumbers every panel to
	 * match the list order, which getView relies on after a sort or delete.
	 */
	public void refreshItemGrid()
	{
		this.gridViewAdapter = new ItemsAdapter(this.program.getContext(), this.itemList);

		this.gridView.setAdapter(this.gridViewAdapter);
		this.gridViewAdapter.notifyDataSetChanged();
		this.gridView.invalidateViews();
	        
	    this.mainPanel.requestLayout();
	}

	/**
	 * A row view that carries its Item, a selected flag and its current index in itemList.
	 */
	class ItemPanel extends LinearLayout 
	{    
		Item item = null;
		boolean selected = false;
		int position = 0;
		/**
		 * Created by getView on the first draw and replaced each time the panel is rebuilt.
		 */
		TextView descriptionView = null;
		TextView itemNumberView = null;

		public ItemPanel(Context context, Item item, int index)
		{
			super(context);
  	        
			this.item	  = item;
			this.position = index;
		}    
	}

	/**
	 * Serves the ItemPanel rows themselves as the grid's views and colours them by stripe and
	 * selection, using the outer screen's colours and sizes.
	 */
	public class ItemsAdapter extends BaseAdapter
	{
		private Context context;
		/**
		 * Holds the same Vector that was passed in, so sorting or deleting in itemList changes
		 * what this adapter serves.
		 */
		private Vector items = null;
		    
		public ItemsAdapter(Context c, Vector items)
		{    
			context = c;
			this.items = items;
			// Renumbers every panel to its index, for example after a sort that moved a panel from
			// index 4 to index 0.
			for (int i = 0; items != null && i < items.size(); i++)
				((ItemPanel)items.get(i)).position = i;
		}
		    
		public int getCount()
		{
			// A null list shows as an empty grid.
			if (this.items == null)
				return 0;
	        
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
		 * Even rows use the background colour and odd rows the stripe colour, so position 3 is
		 * striped. A selected panel gets the selected colour regardless of its position.
		 */
		public void setBackgroundColor(ItemPanel panel, int position)
		{
			if (position % 2 == 0)

				panel.setBackgroundColor(background);
  	        
			else 

				panel.setBackgroundColor(stripeColor);
  		  
			if (panel.selected)
			{
				panel.setBackgroundColor(selectedColor);
			}
  	        
			panel.setFocusable(false);		  
		}

		public void setTextColor(TextView view, boolean selected)
		{
			if (selected)
				view.setTextColor(selectedTextColor);
			else
				view.setTextColor(textColor);
		}

		public void setRowColor(View view, int position)
		{
			if (position % 2 == 0)
				view.setBackgroundColor(background);
			else
				view.setBackgroundColor(stripeColor);

			ItemPanel panel = (ItemPanel)items.get(position);


			if (panel.selected)
				view.setBackgroundColor(selectedColor);

			view.setFocusable(false);
		}

		/**
		 * A recycled view is reused as it is only when its stored position matches the requested
		 * one, and then it is only recoloured. Otherwise the panel stored at that index is used
		 * and its children are rebuilt. For example, a recycled panel at position 5 asked for
		 * position 2 gives way to the panel at index 2.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemPanel panel;
	        
			if (convertView != null)
			{
				panel = (ItemPanel)convertView;
	            
				// This check relies on each panel's position field matching its index in itemList.
				// The adapter renumbers the panels, after a sort or delete, to keep that true.
				if (panel.position != position)
					panel = (ItemPanel)this.items.get(position);
				else
				{
					this.setBackgroundColor(panel, position);
					this.setTextColor(panel.descriptionView, panel.selected);
					this.setTextColor(panel.itemNumberView, panel.selected);

					return panel;
				}
			}
			else
				panel = (ItemPanel)this.items.get(position);

			// Old children are removed first, so building the same panel again does not add a
			// second pair of text views.
			panel.removeAllViews();

			this.setBackgroundColor(panel, position);

			panel.descriptionView = new TextView(context);

			// The description takes two-thirds of the view width and the code one-third, matching
			// the column headers above.
			LinearLayout.LayoutParams descriptionViewParams = new LinearLayout.LayoutParams(((viewWide / 3) * 2), ViewGroup.LayoutParams.WRAP_CONTENT);

			descriptionViewParams.weight = 1;
			descriptionViewParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			descriptionViewParams.setMargins(border * 2, 0, 0, 0);

			panel.descriptionView.setTextSize(fontSize);
			this.setTextColor(panel.descriptionView, panel.selected);
			panel.descriptionView.setTypeface(typeface);
			panel.descriptionView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// Long descriptions are kept to one line and cut with an ellipsis, so every row stays
			// the same height.
			panel.descriptionView.setSingleLine();
			panel.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
			panel.descriptionView.setText(panel.item.description.trim());

			panel.itemNumberView = new TextView(context);

			LinearLayout.LayoutParams itemNumberViewParams = new LinearLayout.LayoutParams(viewWide / 3, ViewGroup.LayoutParams.WRAP_CONTENT);

			itemNumberViewParams.weight = 1;
			itemNumberViewParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			itemNumberViewParams.setMargins(0, 0, border * 2, 0);

			panel.itemNumberView.setTextSize(fontSize);

			this.setTextColor(panel.itemNumberView, panel.selected);
			panel.itemNumberView.setTypeface(typeface);
			panel.itemNumberView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			panel.itemNumberView.setSingleLine();
			panel.itemNumberView.setText(panel.item.code);

			panel.addView(panel.descriptionView, descriptionViewParams);
			panel.addView(panel.itemNumberView, itemNumberViewParams);

			return panel;
		}
	}

    /**
     * Orders panels by item name, with the direction set by itemNameSortAscending. With names
     * "Apple" and "Bread", a false flag puts Apple first and a true flag puts Bread first. Objects
     * that are not ItemPanels compare as equal.
     */
    class ItemNameSort implements Comparator
    {
        public int compare(Object left, Object right)
        {
            if (left.getClass() == ItemPanel.class && right.getClass() == ItemPanel.class)
            {
				if (itemNameSortAscending)
                    return ((ItemPanel)right).item.name.compareTo(((ItemPanel)left).item.name);
                else
                    return ((ItemPanel)left).item.name.compareTo(((ItemPanel)right).item.name);
            }

            return 0;
        }
    }

	/**
	 * Orders panels by item code in the same way, with the direction set by itemCodeSortAscending.
	 * When the flag is true, the right panel's code is compared against the left one's, which
	 * reverses the order.
	 */
	class ItemCodeSort implements Comparator
	{
		public int compare(Object left, Object right)
		{
			if (left.getClass() == ItemPanel.class && right.getClass() == ItemPanel.class)
			{
				if (itemCodeSortAscending)

					return ((ItemPanel)right).item.code.compareTo(((ItemPanel)left).item.code);

				else

					return ((ItemPanel)left).item.code.compareTo(((ItemPanel)right).item.code);
			}

			return 0;
		}
	}
}
