/*
 * Builds an Android screen that lists items as selectable rows in a one-column GridView, with a
 * heading, two sortable column headers and Back and Select Item buttons. initialize must run
 * first: it sizes the screen from percentage attributes and adds an empty, hidden root FrameLayout
 * to the program. setItems wraps each Item in an ItemPanel, and show then rebuilds the whole view
 * tree, sorts the panels and attaches an ItemsAdapter that returns those panels themselves as grid
 * rows. Tapping a panel marks it as the only selected one and enables Select Item, which hands
 * that panel's Item to the program. setItemSelected, deleteItem and refreshItemGrid use the grid
 * built by show, so show must have run before them.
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

public class SelectPriceChangeItemScreen
{
	AccuCount program = null;
	FrameLayout main = null;
	
	RelativeLayout buttonPanel = null;
	LinearLayout mainPanel = null;
	LinearLayout headingView = null;
	LinearLayout headingLine1View = null;
	LinearLayout gridHeader = null;
	LinearLayout gridHeaderLeft = null;
	LinearLayout gridHeaderRight = null;
	GridView gridView = null;
	ItemsAdapter gridViewAdapter;
	
	Button thisBackButton = null;
	Button selectItemButton = null;

	Vector itemList = null;
	
	/**
	 * Top, left, width and height are percentages of the device screen, read from the attributes
	 * passed to initialize.
	 */
	int top = 0;
	int left = 0;
	int width = 0;
	int height = 0;
	/**
	 * Pixel size and offset of the panel, derived from the percentage fields in initialize.
	 */
	int viewWide = 0;
	int viewHigh = 0;
	int viewTop = 0;
	int viewLeft = 0;
	/**
	 * Layout units derived in initialize: border is one percent of the panel width, column is a
	 * button width, row is a button height and one tenth of the panel, headingHigh is half a row.
	 */
	int border = 0;
	int column = 0;
	int row = 0;
	int headingHigh = 0;
	int iconSize = 0;
	
	Typeface typeface = null;
	int fontSize;

	boolean portrait = true;
	
	int background = 0;
	int headingBackground = 0;
	int headingTextColor = 0;
	int selectedColor = Color.BLUE;
	int stripeColor = 0;
	int textColor = 0;
	int selectedTextColor = 0;
	
	/**
	 * Grid position to scroll back to when the grid is rebuilt; -1 means there is nothing to
	 * restore.
	 */
	int lastScrollPosition = -1;
	
	/**
	 * Only stores the program; initialize must be called before any other method, because main
	 * stays null until then.
	 */
	public SelectPriceChangeItemScreen(AccuCount program)
	{
		this.program = program;
	}
	
	/**
	 * Hides the root frame without removing it, so a later bringToFront or show can make it
	 * visible again.
	 */
	public void hide()
	{
		main.setVisibility(View.INVISIBLE);
	}
	
	public void bringToFront() {
		main.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A null attributes table skips every parse and colour or font lookup, leaving the zero
	 * defaults, a null typeface and a font size of 0. Each present numeric attribute goes to
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException.
	 */
	public void initialize(Hashtable attributes) {
		mainPanel = new LinearLayout(program.getContext());
		DisplayMetrics metrics = new DisplayMetrics();
		   
		Display display = program.getActivity().getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		@SuppressWarnings("unused")
		int densityDpi = metrics.densityDpi;

		if (attributes != null) {
			String topStr = (String) attributes.get("Top");
			if (topStr != null && topStr.length() > 0)
				top = Integer.parseInt(topStr);

			String leftStr = (String) attributes.get("Left");
			if (leftStr != null && leftStr.length() > 0)
				left = Integer.parseInt(leftStr);

			String widthStr = (String) attributes.get("Width");
			if (widthStr != null && widthStr.length() > 0)
				width = Integer.parseInt(widthStr);

			String heightStr = (String) attributes.get("Height");
			if (heightStr != null && heightStr.length() > 0)
				height = Integer.parseInt(heightStr);
			
			String tempOrientation = (String) attributes.get("Orientation");
			// Only an exact case-insensitive "Landscape" gives 0 here and switches to landscape; a
			// missing or other value keeps portrait.
			int val = tempOrientation == null ? 1 : tempOrientation.compareToIgnoreCase("Landscape");
			if (val == 0) 
				portrait = false;
			
			background = program.getBackgroundColor("SESSION_BACKGROUND");
			headingBackground = program.getBackgroundColor("SESSION_HEADING");
			headingTextColor = program.getTextColor("SESSION_HEADING");
			textColor = program.getTextColor("SESSION_ROW");
			stripeColor = program.getBackgroundColor("SESSION_STRIPE");
			selectedColor = program.getBackgroundColor("SESSION_SELECTED");
			selectedTextColor = program.getTextColor("SESSION_SELECTED");

			Font font = null;
			// The font choice follows the program's current orientation, not the Orientation
			// attribute parsed above.
			if(program.isPortrait == true)
				font = program.getFont("NORMAL", "COUNT_TEXT_PORTRAIT");
			else
				font = program.getFont("NORMAL", "COUNT_TEXT");
			
			typeface = font.typeface;
			fontSize = (int) font.size;
		}

		Point screen = program.getDeviceScreenSize(portrait, true);
		int screenWide = screen.x;
		int screenHigh = screen.y;
		
		// The products are divided as ints before Math.round, so fractions are truncated: width 50
		// on a 1081 pixel wide screen gives 54050 / 100 = 540.
		viewWide = Math.round((width * screenWide) / 100);
		viewHigh = Math.round((height * screenHigh) / 100);
		viewLeft = Math.round((screenWide * left) / 100);
		viewTop = Math.round((screenHigh * top) / 100);

		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setBackgroundColor(background);
		
		// Example: viewWide 540 and viewHigh 800 give border 5, column (540 - 15) / 3 = 175, row
		// 80, headingHigh 40 and iconSize (40 / 4) * 3 = 30.
		border = viewWide / 100;
		column = (viewWide - (border * 3)) / 3;
		row = viewHigh / 10;
		headingHigh = viewHigh / 20;
		iconSize = (headingHigh / 4) * 3;
		
		main = new FrameLayout(program.getContext());
		
		// Both key listeners return false, so key events are never consumed here and go on to the
		// default handling.
		main.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		
		mainPanel.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
				
		// Setting even an empty click listener makes the panel clickable, so taps on it are
		// consumed instead of reaching views underneath.
		mainPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});
		
		// Left, top, right, bottom
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWide, viewHigh);
		params.setMargins(viewLeft, viewTop, 0, 0);
		params.gravity = Gravity.TOP;
		
		mainPanel.setBackgroundColor(Color.WHITE);
		main.addView(mainPanel, params);
		
		// The frame stays hidden until show is called; show replaces the panel added here.
		main.setVisibility(View.INVISIBLE);
		mainPanel.requestLayout();		
		
		program.addView(main, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}
		
	// When show is called, it will always refresh the data
	public void show(String captionStr)
	{
		// Both sort flags are reset so each show starts from the same order; the name flag is
		// toggled once more before the initial sort below.
		itemNameSortAscending = false;
		itemCodeSortAscending = false;
		
		if (portrait)
			this.program.setPortrait();
		else
			this.program.setLandscape();

		// Drops the previous panel, whether from initialize or an earlier show, because every
		// field below is replaced with a new view.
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
		gridHeader.setBackgroundColor(headingBackground);;
		gridHeaderLeft.setBackgroundColor(headingBackground);;
		gridHeaderRight.setBackgroundColor(headingBackground);;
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
		
		// The grid read here is the one created a few lines above; with no list loaded, -1 keeps
		// the selection restore below from running.
		if (this.itemList != null) 
			lastScrollPosition = gridView.getFirstVisiblePosition();
		else
			lastScrollPosition = -1;
		
		TextView headingText = new TextView(program.getContext());
		headingText.setBackgroundColor(headingBackground);
		headingText.setGravity(Gravity.LEFT);
		headingText.setTextColor(headingTextColor);
		headingText.setText(program.getLiteral("Item Search Results for"));
		headingText.setTextSize(fontSize);
		
		TextView message = new TextView(program.getContext());
		message.setBackgroundColor(headingBackground);
		message.setGravity(Gravity.RIGHT);
		message.setTextColor(headingTextColor);
		// The caption is looked up as a literal and shown inside double quotes, to the right of
		// the heading text.
		message.setText("\"" + program.getLiteral(captionStr) + "\"");
		message.setTextSize(fontSize);

		LinearLayout.LayoutParams headingPanelParams;
		LinearLayout.LayoutParams headingLine1Params;
		LinearLayout.LayoutParams headingTextViewParams;
		LinearLayout.LayoutParams headingPromptViewParams;
		LinearLayout.LayoutParams iconLayoutParams;
		LinearLayout.LayoutParams textViewParams;
		LinearLayout.LayoutParams gridViewParams;
		LinearLayout.LayoutParams gridHeaderLayoutParamsLeft;
		LinearLayout.LayoutParams gridHeaderLayoutParamsRight;
		
		RelativeLayout.LayoutParams buttonParams;
		RelativeLayout.LayoutParams buttonParams2;

		// Full width and one heading height; the same params object is reused for the column
		// header row.
		headingPanelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, headingHigh);
		headingPanelParams.gravity = Gravity.TOP;
		headingPanelParams.setMargins(0, 0, 0, 0);		

		headingLine1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headingLine1Params.gravity = Gravity.LEFT;
		headingLine1Params.setMargins(0, 0, 0, 0);		

		headingTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headingTextViewParams.gravity = Gravity.LEFT;
		headingTextViewParams.setMargins(8, 0, 0, 0);		
		// Weight 2 gives the heading text the spare width, which pushes the quoted caption towards
		// the right edge.
		headingTextViewParams.weight = 2;		

		headingPromptViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headingPromptViewParams.gravity = Gravity.RIGHT;
		headingPromptViewParams.setMargins(0, 0, 8, 0);
		
		iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		iconLayoutParams.setMargins(0, 0, 0, 0);		
		
		// Shared by both column header labels: heading height, with a left margin of two borders.
		textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, headingHigh);
		textViewParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		textViewParams.setMargins(border * 2, 0, 0, 0);
		
		// The headers split the panel two thirds to one third, the same widths getView gives the
		// description and code cells.
		gridHeaderLayoutParamsLeft = new LinearLayout.LayoutParams(
				(viewWide / 3) * 2, headingHigh);
		gridHeaderLayoutParamsLeft.gravity = Gravity.TOP;
		gridHeaderLayoutParamsLeft.setMargins(0, 0, 0, 0);		

		gridHeaderLayoutParamsRight = new LinearLayout.LayoutParams(
				viewWide / 3, headingHigh);
		gridHeaderLayoutParamsRight.gravity = Gravity.TOP;
		gridHeaderLayoutParamsRight.setMargins(0, 0, 0, 0);		

		// Base for view ids; the Back button's id (953) is what the RIGHT_OF rule for the Select
		// Item button refers to.
		int id = 900;
				
		Drawable graphic = this.program.getActivity().getResources().getDrawable(R.drawable.sortatoz);
		ImageView descriptionSortIcon = new ImageView(program.getContext());
		descriptionSortIcon.setImageDrawable(graphic);
		descriptionSortIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		descriptionSortIcon.setBackgroundColor(headingBackground);
		
		TextView descriptionHeader = new TextView(program.getContext());
		descriptionHeader.setBackgroundColor(headingBackground);
		descriptionHeader.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		descriptionHeader.setTextColor(headingTextColor);
		descriptionHeader.setText(program.getLiteral("Description"));
		descriptionHeader.setTextSize(fontSize);

		Drawable graphic2 = this.program.getActivity().getResources().getDrawable(R.drawable.sortnumericascending);
		ImageView itemCodeSortIcon = new ImageView(program.getContext());
		itemCodeSortIcon.setImageDrawable(graphic2);
		itemCodeSortIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		itemCodeSortIcon.setBackgroundColor(headingBackground);
		
		TextView itemCodeHeader = new TextView(program.getContext());
		itemCodeHeader.setBackgroundColor(headingBackground);
		itemCodeHeader.setGravity(Gravity.CENTER);
		itemCodeHeader.setTextColor(headingTextColor);
		itemCodeHeader.setPadding(0, 0, 0, 0);
		itemCodeHeader.setText(program.getLiteral("Item"));
		itemCodeHeader.setTextSize(fontSize);

		// Each tap flips the name flag and re-sorts in the other direction, then rebuilds the
		// adapter so the new order is drawn. The code header flag is separate, so each header
		// keeps its own direction.
		gridHeaderLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				itemNameSortAscending = !itemNameSortAscending;
				if (itemList != null) {
					Collections.sort(itemList, new ItemNameSort());
				}
				refreshItemGrid();
			}
		});
		
		gridHeaderRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				itemCodeSortAscending = !itemCodeSortAscending;
				if (itemList != null) {
					Collections.sort(itemList, new ItemCodeSort());
				}
				refreshItemGrid();
			}
		});
		
		headingLine1View.addView(headingText, headingTextViewParams);
		headingLine1View.addView(message, headingPromptViewParams);
		headingView.addView(headingLine1View, headingLine1Params);
		mainPanel.addView(headingView, headingPanelParams);

		
		gridHeaderLeft.addView(descriptionHeader, textViewParams);
		gridHeaderLeft.addView(descriptionSortIcon, iconLayoutParams);
		gridHeaderRight.addView(itemCodeHeader, textViewParams);
		gridHeaderRight.addView(itemCodeSortIcon, iconLayoutParams);
		gridHeader.addView(gridHeaderLeft, gridHeaderLayoutParamsLeft);
		gridHeader.addView(gridHeaderRight, gridHeaderLayoutParamsRight);
		mainPanel.addView(gridHeader, headingPanelParams);

		// Previous Button
		thisBackButton = new Button(program.getContext());
		// The button face is an image drawn by the program at column by row pixels with the
		// translated label on it.
		Drawable backButtonGraphic = program.getGraphicImage("UNSELECTED_BUTTON", column, row,
				program.getLiteral("Back"));
		Drawable backButtonPressedGraphic = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", backButtonGraphic, true);
		StateListDrawable backButtonDrawable = new StateListDrawable();
		// StateListDrawable uses the first entry whose states match, so pressed comes first and
		// the empty state set is the fallback.
		backButtonDrawable.addState(new int[] { android.R.attr.state_pressed }, backButtonPressedGraphic);
		backButtonDrawable.addState(new int[] { android.R.attr.state_focused }, backButtonGraphic);
		backButtonDrawable.addState(new int[] {  }, backButtonGraphic);
		
		thisBackButton.setBackgroundDrawable(backButtonDrawable);
		thisBackButton.setId(id + 53);
		thisBackButton.setPadding(0, 0, 0, 0);
		
		buttonParams = new RelativeLayout.LayoutParams(column, row);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		buttonParams.setMargins(0, 0, border / 2, 0);
		thisBackButton.setLayoutParams(buttonParams);

		buttonPanel.addView(thisBackButton);
		
		thisBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				program.showPreviousScreen();
			}
		});

		// Select button
		selectItemButton = new Button(program.getContext());
		// Two faces with the same label: the selected face for normal states and a pressed face
		// derived from the unselected one.
		Drawable selectedButtonGraphic = program.getGraphicImage("SELECTED_BUTTON", column, row,
				program.getLiteral("Select Item"));
		Drawable unselectedButtonGraphic = program.getGraphicImage("UNSELECTED_BUTTON", column, row,
				program.getLiteral("Select Item"));
		Drawable pushedButtonGraphic = program.getPressedStateImage("SELECTED_BUTTON_DOWN", unselectedButtonGraphic, true);
		StateListDrawable selectButtonDrawable = new StateListDrawable();
		// Entries are matched in order: pressed, focused, enabled, then not checkable. A disabled
		// button is not checkable, so it falls through to the fourth entry and shows the pressed
		// face.
		selectButtonDrawable.addState(new int[] { android.R.attr.state_pressed }, pushedButtonGraphic);
		selectButtonDrawable.addState(new int[] { android.R.attr.state_focused }, selectedButtonGraphic);
		selectButtonDrawable.addState(new int[] { android.R.attr.state_enabled }, selectedButtonGraphic);
		selectButtonDrawable.addState(new int[] { -android.R.attr.state_checkable }, pushedButtonGraphic);
		selectButtonDrawable.addState(new int[] {  }, selectedButtonGraphic);
		
		selectItemButton.setBackgroundDrawable(selectButtonDrawable);
		selectItemButton.setId(id + 54);
		selectItemButton.setPadding(0, 0, 0, 0);
		
		buttonParams2 = new RelativeLayout.LayoutParams(column, row);
		buttonParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonParams2.addRule(RelativeLayout.RIGHT_OF, thisBackButton.getId());
		// Besides sitting right of the Back button, the left margin of one column plus two borders
		// leaves a gap; with column 175 and border 5 that gap is 185 pixels.
		buttonParams2.setMargins(column + (border * 2), 0, 0, 0);
		selectItemButton.setLayoutParams(buttonParams2);

		buttonPanel.addView(selectItemButton);

		// Starts disabled and is enabled only by setItemSelected; each show creates a new button,
		// so it is disabled again after every show.
		selectItemButton.setEnabled(false);

		selectItemButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Passes the Item of the selected panel, or null if no panel in the list is marked
				// selected.
				Item item = getSelectedItem();
				program.setCurrentPriceChangeItem(item);
			}
		});
						
		//==========================================
		// Main panel
		//==========================================
		// height - header height - grid header height - button panel height
		int gridHeight = (row * 8) - border;
		// Eight rows less one border: with row 80 and border 5 the grid is 635, and with two 40
		// pixel headings and the 85 pixel button panel the column totals the 800 pixel panel.
		gridViewParams = new LinearLayout.LayoutParams(viewWide, gridHeight);
		gridViewParams.gravity = Gravity.CENTER;
		mainPanel.addView(gridView, gridViewParams);
		
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setSmoothScrollbarEnabled(true);
		// One column, so each ItemPanel occupies a full row at the width setItems gave it.
		gridView.setNumColumns(1);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(2);
		gridView.setFocusable(false);
		
		// With a null or empty list no adapter is attached, and gridViewAdapter keeps whatever an
		// earlier call left in it.
		if (itemList != null && itemList.size() > 0) {
			// The flag becomes true, and the name comparator then compares b against a, so names
			// start in reverse String order; the first header tap flips to natural order.
			itemNameSortAscending = !itemNameSortAscending;
			Collections.sort(itemList, new ItemNameSort());
		
			try {
				gridViewAdapter = new ItemsAdapter(program.getContext(), itemList);
				gridView.setAdapter(gridViewAdapter);
			} 
			catch (Exception e) {
				// Any exception from building or attaching the adapter is caught and its message
				// is not used.
				@SuppressWarnings("unused")
				String error = e.getMessage();
			}

			// Scrolls so the remembered position is in view again.
			if (lastScrollPosition > -1)
				gridView.setSelection(lastScrollPosition);
		}

		// Buttons are not focusable, so only touch triggers them and the focused drawable state
		// does not apply.
		thisBackButton.setFocusable(false);
		selectItemButton.setFocusable(false);
		
		int buttonPanelHeight = row + border;
		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(viewWide, buttonPanelHeight);
		panelParams.gravity = Gravity.BOTTOM;
		panelParams.setMargins(0, 0, 0, 0);		
		mainPanel.addView(buttonPanel, panelParams);

		// Left, top, right, bottom
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWide, viewHigh);
		params.setMargins(viewLeft, viewTop, 0, 0);
		params.gravity = Gravity.TOP;
		
		main.addView(mainPanel, params);
		
		// The panel is re-added with the same margins as in initialize, then laid out, shown and
		// raised above sibling views in the frame.
		mainPanel.requestLayout();		

		main.setVisibility(View.VISIBLE);
		main.bringToFront();
		main.invalidate();
	}
	
	/**
	 * False before initialize has run, since main is still null.
	 */
	public boolean isShowing() {
		if (main != null && main.getVisibility() == View.VISIBLE)
			return true;
		return false;
	}
		
	/**
	 * Scans the whole list and the last selected panel wins; setItemSelected keeps at most one
	 * selected. Needs itemList to be non-null.
	 */
	private Item getSelectedItem() {		
		int itemCount = itemList.size();
		Item selectedItem = null;
		for (int i = 0; i < itemCount; i++) {
			ItemPanel panel = (ItemPanel) itemList.get(i);
			if (panel.selected)
				selectedItem = panel.item;
		}
		
		return selectedItem;
	}
	
	/**
	 * Remembers the first visible row, marks only the panel that is this exact object as selected,
	 * then redraws and scrolls back so the list does not jump.
	 */
	void setItemSelected(ItemPanel itemPanel) {	
		int index = gridView.getFirstVisiblePosition();

		int itemCount = itemList.size();
		for (int i = 0; i < itemCount; i++) {
			ItemPanel panel = (ItemPanel) itemList.get(i);
			if (panel == itemPanel) {
				panel.selected = true;
				selectItemButton.setEnabled(true);
			}
			else
				panel.selected = false;
		}
		
		// Notifying makes the grid call getView again, which recolours each row from its selected
		// flag.
		gridViewAdapter.notifyDataSetChanged();
		gridView.invalidateViews();
		gridView.setSelection(index);
	}
	
	/**
	 * Wraps each Item in a new ItemPanel whose position is its index in the given list. Each
	 * panel's click passes the panel itself to setItemSelected. Rows are two borders narrower than
	 * the panel to fit inside the grid padding. A null list clears the items; nothing is drawn
	 * until show runs.
	 */
	public void setItems(Vector itemList) {		
		if (itemList != null) {
			this.itemList = new Vector();
			int itemCount = itemList.size();
			for (int i = 0; i < itemCount; i++) {
				ItemPanel panel = new ItemPanel(program.getContext(), (Item) itemList.get(i), i);
				panel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						setItemSelected((ItemPanel) view);
					}
				});
				panel.setOrientation(LinearLayout.HORIZONTAL);
				// AbsListView params are needed because the panels are returned directly as
				// GridView rows.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(viewWide - (border * 2), AbsListView.LayoutParams.WRAP_CONTENT);
				panel.setLayoutParams(layoutParams);
				panel.setPadding(0, 5, 0, 5);
				this.itemList.add(panel);
			}
		}
		else
			this.itemList = null;
		
		lastScrollPosition = -1;
	}
	
	/**
	 * An index at or beyond the list size leaves the list unchanged, but positions are still
	 * renumbered and the grid rebuilt.
	 */
	public void deleteItem(int deleteIndex) {
		@SuppressWarnings("unused")
		int index = gridView.getFirstVisiblePosition();
		if (itemList != null && itemList.size() > deleteIndex)
			itemList.remove(deleteIndex);
		
		int itemCount = itemList.size();
		// After a removal, later panels shift down by one, so positions are renumbered to match
		// the indexes getView compares against.
		for (int i = 0; i < itemCount; i++) {
			ItemPanel panel = (ItemPanel) itemList.get(i);
			panel.position = i;
			itemList.set(i, panel);
		}
		
		refreshItemGrid();
	}
	
	/**
	 * A new adapter renumbers every panel's position and replaces the old one, so each row is
	 * rebuilt from the current list order.
	 */
	public void refreshItemGrid() {
		gridViewAdapter = new ItemsAdapter(program.getContext(), itemList);
		gridView.setAdapter(gridViewAdapter);
		gridViewAdapter.notifyDataSetChanged();
		gridView.invalidateViews();
		mainPanel.requestLayout();

		return;
	}
	
	/**
	 * Read by ItemNameSort at each comparison; toggled by the description header and by show.
	 */
	boolean itemNameSortAscending = false;
	
	class ItemNameSort implements Comparator {
		/**
		 * Compares by item name with String.compareTo; when the flag is true the arguments are
		 * swapped, reversing the order. Any pair that is not two ItemPanel objects compares as
		 * equal.
		 */
		public int compare(Object a, Object b) {
			if (a.getClass() == (ItemPanel.class) && b.getClass() == (ItemPanel.class) ) {
				if (itemNameSortAscending)
					return ((ItemPanel) b).item.name.compareTo(((ItemPanel) a).item.name);
				else
					return ((ItemPanel) a).item.name.compareTo(((ItemPanel) b).item.name);
			}
			else
				return 0;
		}
	}
    
	/**
	 * Read by ItemCodeSort at each comparison; toggled only by the item code header.
	 */
	boolean itemCodeSortAscending = false;
    
	class ItemCodeSort implements Comparator {
		/**
		 * Same scheme as the name comparator, applied to the item code string.
		 */
		public int compare(Object a, Object b) {
			if (a.getClass() == (ItemPanel.class) && b.getClass() == (ItemPanel.class) ) {
				if (itemCodeSortAscending)
					return ((ItemPanel) b).item.code.compareTo(((ItemPanel) a).item.code);
				else
					return ((ItemPanel) a).item.code.compareTo(((ItemPanel) b).item.code);
			}
			else
				return 0;
		}
	}

    /**
     * A grid row that also carries its data: the Item, the selection flag and its index in the
     * list. getView fills the two text views when it builds the row.
     */
    class ItemPanel extends LinearLayout {
    	Item item = null;
    	boolean selected = false;
    	int position = 0;
    	
    	TextView descriptionView = null;
    	TextView itemNumberView = null;

    	public ItemPanel(Context context, Item item, int position) {
    		super(context);
    		this.item = item;
    		this.position = position;
    	}
    }
    	
	/**
	 * Holds the same Vector as the screen, not a copy, so sorting or deleting in the screen
	 * changes what this adapter shows.
	 */
	public class ItemsAdapter extends BaseAdapter {
		private Vector items = null;
		private Context context;
		
		public ItemsAdapter(Context context, Vector items) {
			this.context = context;
			this.items = items;
			// Renumbers every panel to its current index, so positions stay right after a sort.
			for (int i = 0; items != null && i < items.size(); i++)
				((ItemPanel) items.get(i)).position = i;
		}
				
		public int getCount() {
			if (items == null)
				return 0;
			return items.size();
		}
		
		/**
		 * Rows are not looked up through getItem or getItemId; getView reads the panels straight
		 * from the list.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Even positions get the background and odd ones the stripe colour, and selection
		 * overrides both: position 3 is striped unless selected.
		 */
		public void setBackgroundColor(ItemPanel row, int position) {
			if (position % 2 == 0)
				row.setBackgroundColor(background);
			else
				row.setBackgroundColor(stripeColor);
			
			if (row.selected) {
				row.setBackgroundColor(selectedColor);
			}
			
			row.setFocusable(false);
		}
		
		/**
		 * Selected rows use the selected text colour, all others the row text colour.
		 */
		public void setTextColor(TextView text, boolean selected) {
			if (selected) {
				text.setTextColor(selectedTextColor);					
			}
			else {
				text.setTextColor(textColor);					
			}
		}
		
		public void setRowColor(View row, int position) {
			if (position % 2 == 0)
				row.setBackgroundColor(background);
			else
				row.setBackgroundColor(stripeColor);
			
			ItemPanel panel = (ItemPanel) items.get(position);
			if (panel.selected) {
				row.setBackgroundColor(selectedColor);
			}
			
			row.setFocusable(false);
		}

		/**
		 * Because the rows are the panels themselves, a recycled convertView is a panel returned
		 * earlier. If its stored position matches, only its colours are refreshed. Otherwise the
		 * panel stored at the requested index is rebuilt instead: a recycled panel of position 7
		 * offered for position 12 is left as it is, and items.get(12) is returned.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemPanel row;
			   
			LinearLayout.LayoutParams descriptionParams;
			LinearLayout.LayoutParams itemCodeParams;
			
	        if (convertView != null) {
	        	row = (ItemPanel) convertView;
	        	if (row.position == position) {
	        		setBackgroundColor(row, position);
	        		setTextColor(row.descriptionView, row.selected);
	        		setTextColor(row.itemNumberView, row.selected);
	        		return row;
	        	}
	        	else
	        		row = (ItemPanel) items.get(position);
	        }
	        else
	        	row = (ItemPanel) items.get(position);
						
		   	// Old text views are removed before new ones are added, so a panel rebuilt several
		   	// times never collects duplicate cells.
		   	row.removeAllViews();
			setBackgroundColor(row, position);
			
			// Two thirds of the panel for the description, matching the header split; it is one
			// line and cut with an ellipsis at the end.
			descriptionParams = new LinearLayout.LayoutParams((viewWide / 3) * 2,  LinearLayout.LayoutParams.WRAP_CONTENT);
			descriptionParams.weight = 1;
			descriptionParams.gravity = Gravity.LEFT;
			descriptionParams.setMargins(border * 2, 0, 0, 0);		

			row.descriptionView = new TextView(context);
			row.descriptionView.setTextSize(fontSize);
			setTextColor(row.descriptionView, row.selected);
			
			row.descriptionView.setTypeface(typeface);
			row.descriptionView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			row.descriptionView.setSingleLine();
			row.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
			row.descriptionView.setText(row.item.description.trim());

			// The code cell takes the remaining third, right-aligned, with a right margin of two
			// borders.
			itemCodeParams = new LinearLayout.LayoutParams(viewWide / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemCodeParams.weight = 1;
			itemCodeParams.gravity = Gravity.RIGHT;
			itemCodeParams.setMargins(0, 0, border * 2, 0);		

			row.itemNumberView = new TextView(context);
			row.itemNumberView.setTextSize(fontSize);
			setTextColor(row.itemNumberView, row.selected);
			
			row.itemNumberView.setTypeface(typeface);
			row.itemNumberView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			row.itemNumberView.setSingleLine();
			row.itemNumberView.setText(row.item.code);
			
			row.addView(row.descriptionView, descriptionParams);
			row.addView(row.itemNumberView, itemCodeParams);
			
			return row;
		}
	}
}
