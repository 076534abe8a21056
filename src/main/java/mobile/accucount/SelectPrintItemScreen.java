/*
 * Shows a full-screen overlay from which the user picks one item, out of a list of search results,
 * to print. initialize must run first: it creates the outer frame, adds it hidden to the program's
 * view, and turns the percentage screen definition into pixel sizes that every later layout uses.
 * setItems wraps each Item in an ItemPanel row, and show rebuilds the whole view tree, sorts the
 * rows by name and binds them to an ItemsAdapter that returns those same panels as grid rows.
 * Tapping a row marks it as the only selected one and enables the Select Item button, which hands
 * that row's Item to program.setCurrentPrintItem. Tapping a column header flips that column's sort
 * flag, re-sorts itemList in place and rebuilds the adapter.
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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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

public class SelectPrintItemScreen {

	/**
	 * Owning program; it supplies the context, fonts, colors, literals and button images, and
	 * receives the chosen item.
	 */
	AccuCount program = null;
	/**
	 * Outer frame, created once in initialize and kept across show calls; only its child mainPanel
	 * is replaced, so hide, bringToFront and isShowing all work through this view.
	 */
	FrameLayout main = null;
	RelativeLayout buttonPanel = null;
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
	 * Vector of ItemPanel rows built by setItems, sorted in place by the header taps and shared by
	 * reference with the adapter, so a sort or delete shows once the grid is refreshed.
	 */
	Vector itemList = null;
	/**
	 * Top, left, width and height are read from the screen definition and used as percentages of
	 * the device screen when the view pixel values below are computed.
	 */
	int top = 0;
	int left = 0;
	int width = 0;
	int height = 0;
	/**
	 * Pixel size and offset of the panel, derived in initialize from the percentages above.
	 */
	int viewWide = 0;
	int viewHigh = 0;
	int viewTop = 0;
	int viewLeft = 0;
	/**
	 * Layout units derived from the panel size in initialize: border is a hundredth of the height,
	 * row a tenth, headingHigh a twentieth, and column a third of the width left after three
	 * borders.
	 */
	int border = 0;
	int column = 0;
	int row = 0;
	int headingHigh = 0;
	int iconSize = 0;
	Typeface typeface = null;
	/**
	 * Only set when initialize receives a screen definition; otherwise it and typeface keep their
	 * defaults of 0 and null.
	 */
	int fontSize;
	boolean portrait = true;
	int background = 0;
	int headingBackground = 0;
	int headingTextColor = 0;
	/**
	 * Replaced in initialize by the SESSION_SELECTED background color.
	 */
	int selectedColor = Color.BLUE;
	int stripeColor = 0;
	int textColor = 0;
	int selectedTextColor = 0;
	ItemsAdapter gridViewAdapter;  //Used for the item list
	/**
	 * A value of -1 means there is no scroll position to restore when show binds the grid.
	 */
	int lastScrollPosition = -1;
	/**
	 * Read by ItemNameSort and ItemCodeSort at compare time, so each flag must be flipped before
	 * the matching sort runs.
	 */
	boolean itemNameSortAscending = false;
	boolean itemCodeSortAscending = false;

	
	/**
	 * Only stores the program; no views exist until initialize runs.
	 */
	public SelectPrintItemScreen(AccuCount program) {
		super();
		this.program = program;
	}

	/**
	 * Needs initialize to have run, since main is created there.
	 */
	public void hide() {
		main.setVisibility(View.INVISIBLE);
	}
	
	public void bringToFront() {
		main.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds the outer frame and derives every size that show uses. The Top, Left, Width and
	 * Height keys hold integer text; a missing or empty key keeps 0, and non-numeric text makes
	 * Integer.parseInt throw.
	 */
	public void initialize(Hashtable screenDefinition){
		
		mainPanel = new LinearLayout(program.getContext());
		
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = program.getActivity().getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		int mScreenDensity = metrics.densityDpi;

		//Get screen dimensions
		if (screenDefinition != null) {
			String aTop = (String) screenDefinition.get("Top");
			if (aTop != null) {
				if (aTop.length() > 0) top = Integer.parseInt(aTop);
			}
			
			String aLeft = (String) screenDefinition.get("Left");
			if (aLeft != null) {
				if (aLeft.length() > 0) left = Integer.parseInt(aLeft);
			}
			
			String aWidth = (String) screenDefinition.get("Width");
			if (aWidth != null) {
				if (aWidth.length() > 0) width = Integer.parseInt(aWidth);
			}
			
			String aHeight = (String) screenDefinition.get("Height");
			if (aHeight != null) {
				if (aHeight.length() > 0) height = Integer.parseInt(aHeight);
			}
			
			String orientation = (String) screenDefinition.get("Orientation");
			// A missing Orientation keeps portrait.
			if (orientation != null && orientation.compareToIgnoreCase("Landscape") == 0) {
				portrait = false;  //Default is "Portrait", so not needed here
			}
			
			//Set the font
			Font aFont;
			// The font follows the program's current orientation flag, not the Orientation key
			// read above.
			if (program.isPortrait) {
				aFont = program.getFont("NORMAL", "COUNT_TEXT_PORTRAIT");
			} else {
				aFont = program.getFont("NORMAL", "COUNT_TEXT");
			}
			typeface = aFont.typeface;
			fontSize = (int)aFont.size;
	
		}
		
		//Set background colors
		background = program.getBackgroundColor("SESSION_BACKGROUND");
		// These colors are read on every call, whether or not a screen definition was given.
		headingBackground = program.getBackgroundColor("SESSION_HEADING");
		headingTextColor = program.getTextColor("SESSION_HEADING");
		textColor = program.getTextColor("SESSION_ROW");
		stripeColor = program.getBackgroundColor("SESSION_STRIPE");
		selectedColor = program.getBackgroundColor("SESSION_SELECTED");
		selectedTextColor = program.getTextColor("SESSION_SELECTED");
		
		Point screenPoint = program.getDeviceScreenSize(portrait, true);
		int screenWide = screenPoint.x;
		int screenHigh = screenPoint.y;
		// Integer arithmetic truncates before Math.round sees the value: a screen 1080 pixels wide
		// with Width 90 gives 97200 / 100 = 972.
		viewWide = Math.round((screenWide * width) / 100);
		viewHigh = Math.round((screenHigh * height) / 100);
		viewLeft = Math.round((screenWide * left) / 100);
		viewTop = Math.round((screenHigh * top) / 100);
		
		//Set up view
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setBackgroundColor(background);
		// With viewHigh 1600 and viewWide 972 this gives border 16, column (972 - 48) / 3 = 308,
		// row 160, headingHigh 80 and iconSize 60.
		border = viewHigh / 100;
		column = (viewWide - (border * 3)) / 3;
		row = viewHigh / 10;
		headingHigh = viewHigh / 20;
		iconSize = (headingHigh / 4) * 3;
		
		//Trap key events and clicks
		main = new FrameLayout(program.getContext());
		// Both key listeners return false, so key events are not consumed here and go on to other
		// handlers.
		main.setOnKeyListener(new View.OnKeyListener(){
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	return false;
	        }
		});
		mainPanel.setOnKeyListener(new View.OnKeyListener(){
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	return false;
	        }
		});
		  
		// An empty click listener makes the panel clickable, so taps on it stop here instead of
		// reaching views underneath the overlay.
		mainPanel.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
	        }
		});		
		
		//Set up main panel
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWide, viewHigh);  //Used to set the width of child views
		// This first mainPanel is a placeholder: show removes it and adds a freshly built panel
		// with the same size and offset.
		params.setMargins(viewLeft, viewTop, 0, 0);
		params.gravity = Gravity.TOP;
		mainPanel.setBackgroundColor(Color.WHITE);
		main.addView(mainPanel, params);
		main.setVisibility(View.INVISIBLE);
		mainPanel.requestLayout();
		// The frame covers the whole program view but stays invisible until show or bringToFront.
		program.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Rebuilds every view from scratch on each call, so it can run repeatedly; it needs initialize
	 * first and, for rows to appear, a prior setItems. layoutName is the search text shown in
	 * quotes in the heading.
	 */
	public void show(String layoutName) {
		
		// Both flags restart at false; the name flag is flipped to true just before the initial
		// sort below.
		itemNameSortAscending = false;
		itemCodeSortAscending = false;
		
		//Set the orientation
		if (portrait) {
			program.setPortrait();
		} else {
			program.setLandscape();
		}
		
		// Drops the previous panel, with its old grid and buttons, before fresh ones are created.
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
		gridView.setPadding(border, border, border, border);
		//Save scroll position
		if (itemList != null) {
			lastScrollPosition = gridView.getFirstVisiblePosition();
		} else {
			lastScrollPosition = -1;
		}
		
		//Put the heading in
		TextView headingTextView1 = new TextView(program.getContext());
		headingTextView1.setBackgroundColor(headingBackground);
		headingTextView1.setGravity(Gravity.LEFT);
		headingTextView1.setTextColor(headingTextColor);
		String headingText = program.getLiteral("Item Search Results for:");
		headingTextView1.setText(headingText);
		headingTextView1.setTextSize(fontSize);
		TextView headingTextView2 = new TextView(program.getContext());
		headingTextView2.setBackgroundColor(headingBackground);
		headingTextView2.setGravity(Gravity.RIGHT);
		headingTextView2.setTextColor(headingTextColor);
		headingText = program.getLiteral(layoutName);
		// The search text is passed through getLiteral and wrapped in double quotes, so a term of
		// Bolt shows as "Bolt".
		headingTextView2.setText("\"" + headingText + "\"");
		headingTextView2.setTextSize(fontSize);
		//Set the heading row height
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, headingHigh);
		// Shared by the heading and the grid header, giving each a height of headingHigh.
		params.gravity = Gravity.TOP;
		params.setMargins(0, 0, 0, 0);
		//Set line 1 width
		LinearLayout.LayoutParams paramsHeadingView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsHeadingView.gravity = Gravity.LEFT;
		paramsHeadingView.setMargins(0, 0, 0, 0);		
		//Define layout params for the heading texts
		LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsText.gravity = Gravity.LEFT;
		paramsText.setMargins(8, 0, 0, 0);		
		paramsText.weight = 2;
		LinearLayout.LayoutParams paramsHeadingText2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsHeadingText2.gravity = Gravity.RIGHT;
		paramsHeadingText2.setMargins(0, 0, 8, 0);		
		//Define layout for icons
		LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(headingHigh / 2, headingHigh / 2);
		paramsIcon.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		paramsIcon.setMargins(0, 0, 0, 0);
		//Set up params for the labels
		LinearLayout.LayoutParams paramsLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, headingHigh);
		paramsLabel.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		paramsLabel.setMargins(border * 2, 0, 0, 0);
		//Set up grid header panel
		LinearLayout.LayoutParams paramsGridHeaderLeft = new LinearLayout.LayoutParams((viewWide / 3) * 2, headingHigh);
		// The description header gets two thirds of the width and the code header one third, the
		// same split the adapter gives each row's two text views; with viewWide 972 that is 648
		// and 324.
		paramsGridHeaderLeft.gravity = Gravity.TOP;
		paramsGridHeaderLeft.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams paramsGridHeaderRight = new LinearLayout.LayoutParams(viewWide / 3, headingHigh);
		paramsGridHeaderRight.gravity = Gravity.TOP;
		paramsGridHeaderRight.setMargins(0, 0, 0, 0);
		//Define grid header label
		Drawable atozArrow = program.getActivity().getResources().getDrawable(R.drawable.sortatoz);
		ImageView asIcon = new ImageView(program.getContext());
		asIcon.setImageDrawable(atozArrow);
		asIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		asIcon.setBackgroundColor(headingBackground);
		TextView itemDescriptionLabel = new TextView(program.getContext());
		itemDescriptionLabel.setBackgroundColor(headingBackground);
		itemDescriptionLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		itemDescriptionLabel.setTextColor(headingTextColor);
		headingText = program.getLiteral("Description");
		itemDescriptionLabel.setText(headingText);
		itemDescriptionLabel.setTextSize(fontSize);
		Drawable asc = program.getActivity().getResources().getDrawable(R.drawable.sortnumericascending);
		ImageView codeSortIcon = new ImageView(program.getContext());
		codeSortIcon.setImageDrawable(asc);
		codeSortIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		codeSortIcon.setBackgroundColor(headingBackground);
		TextView itemCodeLabel = new TextView(program.getContext());
		itemCodeLabel.setBackgroundColor(headingBackground);
		itemCodeLabel.setGravity(Gravity.CENTER);
		itemCodeLabel.setTextColor(headingTextColor);
		itemCodeLabel.setPadding(0, 0, 0, 0);
		headingText = program.getLiteral("Item");
		itemCodeLabel.setText(headingText);
		itemCodeLabel.setTextSize(fontSize);
		// Each tap flips the direction and re-sorts the shared itemList in place, then rebuilds
		// the adapter. Sorting is skipped while itemList has not been set.
		gridHeaderLeft.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
		    	// Flipping before sorting reverses the order on each tap, because ItemNameSort
		    	// reads this flag while comparing.
		    	itemNameSortAscending = !itemNameSortAscending;
				if (itemList != null) {
					Collections.sort(itemList, new SelectPrintItemScreen.ItemNameSort());
				}
				// The new adapter renumbers every panel's position to its new index, which getView
				// needs in order to reuse rows correctly.
				refreshItemGrid();
		    }
		});
		gridHeaderRight.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
		    	itemCodeSortAscending = !itemCodeSortAscending;
				if (itemList != null) {
					Collections.sort(itemList, new SelectPrintItemScreen.ItemCodeSort());
				}
				refreshItemGrid();
		    }
		});
		//Assemble the heading
		headingLine1View.addView(headingTextView1, paramsText);
		headingLine1View.addView(headingTextView2, paramsHeadingText2);
		headingView.addView(headingLine1View, paramsHeadingView);
		mainPanel.addView(headingView, params);
		gridHeaderLeft.addView(itemDescriptionLabel, paramsLabel);
		gridHeaderLeft.addView(asIcon, paramsIcon);
		gridHeaderRight.addView(itemCodeLabel, paramsLabel);
		gridHeaderRight.addView(codeSortIcon, paramsIcon);
		gridHeader.addView(gridHeaderLeft, paramsGridHeaderLeft);
		gridHeader.addView(gridHeaderRight, paramsGridHeaderRight);
		mainPanel.addView(gridHeader, params);
		
		//Define the back button
		thisBackButton = new Button(program.getContext());  //Back Button			
		// Each button image is sized column by row, so both buttons match the layout units from
		// initialize.
		Drawable backButtonGraphic = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Back"));
		Drawable backButtonPressed = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", backButtonGraphic, true);
				
		//Add states to the Back Button
		StateListDrawable backButtonStates = new StateListDrawable();
		// StateListDrawable uses the first entry whose states match, so the empty default entry
		// has to come last or it would hide the pressed image.
		backButtonStates.addState(new int[] {android.R.attr.state_pressed}, backButtonPressed);
		backButtonStates.addState(new int[] {android.R.attr.state_focused}, backButtonGraphic);
		backButtonStates.addState(new int[] { }, backButtonGraphic);
		thisBackButton.setBackgroundDrawable(backButtonStates);
		
		//Set back button into buttonPanel
		thisBackButton.setId(953);  //Button Id, used to place the next button
		thisBackButton.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(column, row);
		paramsBack.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsBack.setMargins(0, border / 2, border / 2, border / 2);
		thisBackButton.setLayoutParams(paramsBack);
		buttonPanel.addView(thisBackButton);     
		thisBackButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
		    	program.showPreviousScreen();
		    }
		});
		
		 // Define the "Select Item" button
		selectItemButton = new Button(program.getContext());
		// The focused and enabled looks use the SELECTED graphic, while the pressed image is built
		// from the UNSELECTED graphic.
		Drawable selectButtonGraphic = program.getGraphicImage("SELECTED_BUTTON", column, row, program.getLiteral("Select Item"));
		Drawable selectButtonUnselectedGraphic = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Select Item"));
		Drawable selectButtonPressed = program.getPressedStateImage("SELECTED_BUTTON_DOWN", selectButtonUnselectedGraphic, true);
				
		// Add states to the Select Item button
		StateListDrawable selectButtonStates = new StateListDrawable();
		// When the button is disabled and idle, none of the first three entries match; a plain
		// Button does not report state_checkable, so the negated checkable entry matches and the
		// pressed image shows.
		selectButtonStates.addState(new int[] { android.R.attr.state_pressed }, selectButtonPressed);	
		selectButtonStates.addState(new int[] { android.R.attr.state_focused }, selectButtonGraphic);
		selectButtonStates.addState(new int[] { android.R.attr.state_enabled }, selectButtonGraphic);
		selectButtonStates.addState(new int[] { -android.R.attr.state_checkable }, selectButtonPressed);
		selectButtonStates.addState(new int[] {  }, selectButtonGraphic); // Default state
		selectItemButton.setBackgroundDrawable(selectButtonStates); 

		// Put button into buttonPanel
		selectItemButton.setId(954);
		selectItemButton.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams paramsSelect = new RelativeLayout.LayoutParams(column, row);
		paramsSelect.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsSelect.addRule(RelativeLayout.RIGHT_OF, thisBackButton.getId());
		// The left margin adds to the RIGHT_OF placement together with the Back button's right
		// margin of border / 2: with column 308 and border 16 the button starts 308 + 32 + 8 = 348
		// pixels after the Back button's right edge.
		paramsSelect.setMargins(column + (border * 2), border / 2, 0, border / 2);
		selectItemButton.setLayoutParams(paramsSelect);
		buttonPanel.addView(selectItemButton);     
		// Stays disabled until setItemSelected marks a row, so the click handler below runs once a
		// row has been chosen.
		selectItemButton.setEnabled(false);
		selectItemButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
		    	//The user has hit the "Select Item" button.
		    	//Find the selected item
		    	Item item = getSelectedItem();
		    	// getSelectedItem returns null when no row is marked.
		    	program.setCurrentPrintItem(item);
		    }
		});

		//Define grid params
		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(viewWide, (row * 8) - border);
		// The grid takes eight rows minus one border. The two heading strips of headingHigh make
		// one row together and the button panel is row plus border, so the parts add up to ten
		// rows: for viewHigh 1600, 160 + 1264 + 176 = 1600.
		gridParams.gravity = Gravity.CENTER;
		
		//Put items in the item grid
		mainPanel.addView(gridView, gridParams);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setSmoothScrollbarEnabled(true);
		// One column makes each ItemPanel a full-width list row.
		gridView.setNumColumns(1);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(2);
		gridView.setFocusable(false);
		//Put list of item panels into grid
		if (itemList != null) {
			if (itemList.size() > 0) {
				//Sort by item name
				itemNameSortAscending = !itemNameSortAscending;
				Collections.sort(itemList, new SelectPrintItemScreen.ItemNameSort());
				try {
					gridViewAdapter = new ItemsAdapter(program.getContext(), itemList);
					gridView.setAdapter(gridViewAdapter);
				} catch (Exception ex) {
					String message = ex.getMessage();
					message = "";
				}
				// A lastScrollPosition of -1, as setItems leaves it, skips restoring the scroll.
				if (lastScrollPosition > -1) {
					gridView.setSelection(lastScrollPosition);
				}
			}
		}
		
		//Assemble the panel
		thisBackButton.setFocusable(false);
		selectItemButton.setFocusable(false);

		//Define button panel params
		LinearLayout.LayoutParams paramsButtonPanel = new LinearLayout.LayoutParams(viewWide, row + border);
		paramsButtonPanel.gravity = Gravity.BOTTOM;
		paramsButtonPanel.setMargins(0, 0, 0, 0);
		mainPanel.addView(buttonPanel, paramsButtonPanel);
		
		//Add mainPanel to "main" screen
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(viewWide, viewHigh);  //Used to set the width of child views
		params2.setMargins(viewLeft, viewTop, 0, 0);
		params2.gravity = Gravity.TOP;
		//Show this View on top
		main.addView(mainPanel, params2);
		// The frame is brought to front so the overlay draws above the program's other children.
		mainPanel.requestLayout();
		main.setVisibility(View.VISIBLE);
		main.bringToFront();
		main.invalidate();
	}
	
	/**
	 * Returns false before initialize, when main does not exist yet.
	 */
	public boolean isShowing() {
		if (main != null) {
			if (main.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Scans every panel and keeps the last selected one; setItemSelected leaves at most one
	 * marked, so this is the chosen row, or null when none is marked.
	 */
	private Item getSelectedItem() {
		
		Item result = null;
		
		//Find the selected item
		int count = itemList.size();
		for (int i = 0; i < count; i++) {
			ItemPanel ip = (ItemPanel)itemList.get(i);
			if (ip.selected) {
				result = ip.item;
			}
		}
		
		return result;
    }

	/**
	 * Marks only the tapped panel, matched by identity, clears every other one and enables the
	 * Select Item button. Needs show to have run, since it uses gridView and gridViewAdapter.
	 */
	void setItemSelected(ItemPanel selectedItem) {
		//Find all selected rows and unselect them
		int firstposition = gridView.getFirstVisiblePosition();
		int count = itemList.size();
		for (int i = 0; i < count; i++) {
			ItemPanel ip = (ItemPanel)itemList.get(i);
			if (ip == selectedItem) {
				ip.selected = true;
				//Enable "Select Item" button
				selectItemButton.setEnabled(true);
			} else {
				ip.selected = false;
			}
		}
		// Notifying the adapter and invalidating the views makes getView recolor every visible
		// row; setSelection then returns the grid to the first row that was visible before, so a
		// tap does not scroll the list.
		gridViewAdapter.notifyDataSetChanged();
		gridView.invalidateViews();
		gridView.setSelection(firstposition);
	}

	/**
	 * Replaces the whole list with fresh panels, so any earlier selection is lost; a null argument
	 * keeps the current list. Uses viewWide and border, so initialize must come first.
	 */
	public void setItems(Vector items) {
		//Add items to item list
		if (items != null) {
			itemList = new Vector();
			int count = items.size();
			for (int i=0; i < count; i++) {
				//Add item panels
				ItemPanel ip = new ItemPanel(program.getContext(), (Item)items.get(i), i);  //position is the position in the Vector
				ip.setOnClickListener(new View.OnClickListener(){
						    public void onClick(View v) {
						    	setItemSelected((ItemPanel)v);
						    }
				});
				ip.setOrientation(LinearLayout.HORIZONTAL);
				// The grid is padded by border on each side, so each panel is two borders narrower
				// than the view: 972 - 2 * 16 = 940.
				int panelWide = viewWide - (border * 2);
				ip.setLayoutParams(new AbsListView.LayoutParams(panelWide, AbsListView.LayoutParams.WRAP_CONTENT));  //Have to set the padding width to match that of the grid
				ip.setPadding(0, 5, 0, 5);  //Spacing between grid rows
				itemList.add(ip);
			}
		}
		
		// A new list starts at the top when show next binds it.
		lastScrollPosition = -1;
	}
	
	/**
	 * A position out of range leaves the list unchanged, but the list is still renumbered and the
	 * grid rebuilt; needs show to have run, since it uses gridView.
	 */
	public void deleteItem(int position) {
		int firstposition = gridView.getFirstVisiblePosition();
		//Delete selected item
		if (itemList != null) {
			if (position >= 0 && itemList.size() > position) {
				itemList.remove(position);
			}
		}
		//Renumber all items
		int count = itemList.size();
		// Renumbering keeps each panel's position equal to its index, which getView's reuse check
		// depends on; with rows 0, 1 and 2 and position 1 deleted, the old row 2 becomes 1.
		for (int i = 0; i < count; i++) {
			ItemPanel ip = (ItemPanel)itemList.get(i);
			ip.position = i;
			itemList.set(i, ip);
		}
		refreshItemGrid();
	}

	/**
	 * Replaces the adapter rather than updating it, and the new ItemsAdapter renumbers the shared
	 * itemList. A null itemList gives an empty grid because getCount returns 0.
	 */
	public void refreshItemGrid() {
		gridViewAdapter = new ItemsAdapter(program.getContext(), itemList);
		gridView.setAdapter(gridViewAdapter);
		gridViewAdapter.notifyDataSetChanged();
		gridView.invalidateViews();
		mainPanel.requestLayout();
	}
	
	/**
	 * Serves both as the record for one row, holding the Item, its selected flag and its index in
	 * itemList, and as the row view the grid shows. Its two text views are created by
	 * ItemsAdapter.getView.
	 */
	class ItemPanel extends LinearLayout {
		
		Item item = null;
		boolean selected = false;
		int position = 0;
		TextView descriptionView = null;
		TextView itemNumberView = null;
		
		//Constructor
		public ItemPanel(Context c, Item entry, int pos) {
			super(c);
			item = entry;
			position = pos;
		}
	}

	
	/**
	 * Holds the same Vector the screen holds, not a copy, so sorts and deletes on itemList are
	 * what it shows. The constructor sets each panel's position to its index.
	 */
	public class ItemsAdapter extends BaseAdapter {
		private Vector items = null;
		private Context context;
		
		public ItemsAdapter(Context context, Vector aList) {
			super();
			this.context = context;
			this.items = aList;
			for (int i = 0; aList != null && i < aList.size(); i++)
				((ItemPanel)aList.get(i)).position = i;
		}
		
		public int getCount() {
			if (items == null) {
				return 0;
			} else {
				return items.size();
			}
		}

		/**
		 * Returns null and 0 for every row; getView reads the panels straight from items instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Even rows get the background color and odd rows the stripe color, and a selected row is
		 * repainted with selectedColor last so that color wins: row 3 unselected is striped, row 3
		 * selected shows selectedColor.
		 */
		public void setBackgroundColor(ItemPanel ip, int position) {
			if (position % 2 == 0) {
				ip.setBackgroundColor(background);
			} else {
				ip.setBackgroundColor(stripeColor);
			}
			if (ip.selected) {
				ip.setBackgroundColor(selectedColor);
			}
			ip.setFocusable(false);
		}
		
		public void setTextColor(TextView tv, boolean isSelected) {
			if (isSelected) {
				tv.setTextColor(selectedTextColor);
			} else {
				tv.setTextColor(textColor);
			}
		}
		
		/**
		 * Same striping rule as setBackgroundColor, applied to any view, with the selected state
		 * taken from the panel stored at that position.
		 */
		public void setRowColor(View v, int position) {
			if (position % 2 == 0) {
				v.setBackgroundColor(background);
			} else {
				v.setBackgroundColor(stripeColor);
			}
			ItemPanel ip = (ItemPanel)items.get(position);
			if (ip.selected) {
				v.setBackgroundColor(selectedColor);
			}
			v.setFocusable(false);
		}
		
		/**
		 * Returns the ItemPanel from items itself as the row view. When the recycled view is
		 * already the panel for this position, only its colors are refreshed; otherwise the stored
		 * panel's children are cleared and both text views are rebuilt.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemPanel result = null;
			
			if (convertView != null) {  //Attempt to reuse it
				result = (ItemPanel)convertView;
				// This shortcut relies on ItemPanel.position matching the panel's index in
				// itemList. The adapter renumbers the panels, after a sort or delete, to keep that true.
				if (result.position == position) {
					//CASE: Reuse entire row
					setBackgroundColor(result, position);
					setTextColor(result.descriptionView, result.selected);
					setTextColor(result.itemNumberView, result.selected);
					return result;
				} else {  //Reuse the ItemPanel Layout
					// The recycled view belongs to another row, so the panel stored for this
					// position is rebuilt instead.
					result = (ItemPanel)items.get(position);
				}
			} else {
				result = (ItemPanel)items.get(position);
			}
			
			// Clearing first keeps repeated rebuilds from stacking extra text views on the panel.
			result.removeAllViews();
			setBackgroundColor(result, position);
			
			//Add item description
			result.descriptionView = new TextView(context);
			// Two thirds of the width, like the description header; the text stays on one line and
			// is cut with an ellipsis at its end.
			LinearLayout.LayoutParams paramsDescription = new LinearLayout.LayoutParams((viewWide / 3) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsDescription.weight = 1;
			paramsDescription.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			paramsDescription.setMargins(border * 2, 0, 0, 0);
			result.descriptionView.setTextSize(fontSize);
			setTextColor(result.descriptionView, result.selected);
			result.descriptionView.setTypeface(typeface);
			result.descriptionView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			result.descriptionView.setSingleLine();
			result.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
			// Only the description is trimmed; the code is shown as stored.
			String description = result.item.description.trim();
			result.descriptionView.setText(description);
			
			//Add Item number
			result.itemNumberView = new TextView(context);
			// One third of the width, matching the Item header, right-aligned inside a margin of
			// two borders.
			LinearLayout.LayoutParams paramsItemNumber = new LinearLayout.LayoutParams((viewWide / 3), LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsItemNumber.weight = 1;
			paramsItemNumber.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			paramsItemNumber.setMargins(0, 0, border * 2, 0);
			result.itemNumberView.setTextSize(fontSize);
			setTextColor(result.itemNumberView, result.selected);
			result.itemNumberView.setTypeface(typeface);
			result.itemNumberView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			result.itemNumberView.setSingleLine();
			result.itemNumberView.setText(result.item.code);

			result.addView(result.descriptionView, paramsDescription);
			result.addView(result.itemNumberView, paramsItemNumber);
			
			return result;
		}
		
	}
	
       /**
        * Compares item names only when both arguments are exactly ItemPanel; any other pair counts
        * as equal. A true flag gives reverse String order, false gives natural order.
        */
       class ItemNameSort implements Comparator{
    	   public int compare(Object o1, Object o2){
   		
    		   if ((o1.getClass() != ItemPanel.class) || (o2.getClass() != ItemPanel.class)) {
    			   //Equal status
    			   return 0;
    		   } else {
	   			if (itemNameSortAscending) {
	   				return ((ItemPanel)o2).item.name.compareTo(((ItemPanel)o1).item.name);
	   			} else {
	   				return ((ItemPanel)o1).item.name.compareTo(((ItemPanel)o2).item.name);
	   			}
    		   }
    	   }
       }

       /**
        * Same rule as ItemNameSort applied to item codes through itemCodeSortAscending; show
        * resets that flag to false, so the first tap on the Item header sets it true and puts
        * codes in reverse String order, for example 20 before 10.
        */
       class ItemCodeSort implements Comparator{
    	   public int compare(Object o1, Object o2){
   		
    		   if ((o1.getClass() != ItemPanel.class) || (o2.getClass() != ItemPanel.class)) {
    			   //Equal status
    			   return 0;
    		   } else {
		   		if (itemCodeSortAscending) {
		   			return ((ItemPanel)o2).item.code.compareTo(((ItemPanel)o1).item.code);
		   		} else {
		   			return ((ItemPanel)o1).item.code.compareTo(((ItemPanel)o2).item.code);
		   		}
    		   }
    	   }
       }

}
