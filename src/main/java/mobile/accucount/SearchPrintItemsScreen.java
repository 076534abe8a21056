/*
 * Shows an entry screen where an item code is either scanned or typed as a search, built in code
 * from LinearLayouts inside a FrameLayout that the owning AccuCount program hosts. initialize
 * reads layout, font and row parameters from a Hashtable, turns percentages of the device screen
 * into pixel sizes and adds a hidden frame. show must come after it: it rebuilds the child views
 * from those sizes and only then creates itemEditText. Two toggled buttons record the mode, and an
 * ENTER key-up in the field passes the trimmed text to the program as a print-item lookup or a
 * search, then clears the field.
 */
package mobile.accucount;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class SearchPrintItemsScreen {
	/**
	 * View tree: main holds mainView, which stacks headingView, buttonRow and layoutView; show()
	 * replaces every one of these except main.
	 */
	LinearLayout				mainView = null;
	LinearLayout				headingView = null;
	LinearLayout				headingLine1View = null;
	LinearLayout				buttonRow = null;
	LinearLayout				sessionView = null;
	LinearLayout				layoutView = null;
	LinearLayout				line1View = null;
	LinearLayout				line2View = null;
	FrameLayout					main = null;
	EditText					itemEditText = null;
	Button						scanButton = null;
	Button						searchButton = null;
	
	/**
	 * Panel position and size in percent of the device screen, from the Top, Left, Width and
	 * Height parameters; width and height default to 100, so the panel fills the screen.
	 */
	int top = 0;
	int left = 0;
	int width = 100;
	int height = 100;
	/**
	 * Pixel values derived from the percentages in initialize and reused by show.
	 */
	int viewWide = 100;
	int viewHigh = 100;
	int viewTop = 0;
	int viewLeft = 0;
	/**
	 * headingHigh is a twentieth of the screen height and iconSize three quarters of it; row
	 * splits viewHigh into numRows bands and column is a third of viewWide, the button width.
	 */
	int headingHigh = 0;
	int iconSize = 0;
	int row = 0;
	int column = 0;
	int	border = 0;
	/**
	 * Set from screen density in initialize; it keeps 20 when the density is not low, medium or
	 * high.
	 */
	int	titleHeight = 20;

	AccuCount			program = null;
	
	/**
	 * False only when the Orientation parameter equals Landscape, ignoring case; show() applies it
	 * to the program.
	 */
	public boolean		portrait = true;
	/**
	 * Sizes passed to setTextSize; a non-integer parameter restores the default shown here.
	 */
	int					fontSize = 20;
	int					fontSmallSize = 15;
	int					fontLargeSize = 30;
	/**
	 * For android: families all three are created; for an asset font only typeface is set, and it
	 * stays null if the asset fails to load, as do bold and italic.
	 */
	Typeface			typeface = null;
	Typeface			bold = null;
	Typeface			italic = null;
	int					background = 0;
	int					headingBackground = 0;
	int					headingTextColor = 0;
	int					textColor = Color.BLACK;
	Hashtable			parameters;
	/**
	 * Must be positive, because initialize divides viewHigh by it to get row.
	 */
	int 	numRows = 9;

	/**
	 * Only stores the program; initialize must run before show, since show uses main and the
	 * derived sizes.
	 */
	public SearchPrintItemsScreen(AccuCount p) {
        program = p;
    }
	
	public void initialize(Hashtable pp) {
		main = new FrameLayout(program.getContext());
		main.setFocusable(false);
		mainView = new LinearLayout(program.getContext());
		parameters = pp;
		
		// Only low, medium and high densities change titleHeight.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = program.getActivity().getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		int density = dm.densityDpi;
	    switch(density) {
	        case DisplayMetrics.DENSITY_LOW:
	        	titleHeight = 38;
	        	break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	titleHeight = 50;
	        	break;
	        case DisplayMetrics.DENSITY_HIGH:
	        	titleHeight = 76;
	        	break;
	    }
		
		// With a null table every default stays, and typeface, bold and italic stay null.
		if (pp != null) {
			String value = (String) pp.get("Top");
			// These four parse with no catch, so a non-numeric Top, Left, Width or Height throws
			// NumberFormatException out of initialize, unlike the font sizes below.
			if (value != null && value.length() > 0)
				top = Integer.parseInt(value);
			value = (String) pp.get("Left");
			if (value != null && value.length() > 0)
				left = Integer.parseInt(value);
			value = (String) pp.get("Width");
			if (value != null && value.length() > 0)
				width = Integer.parseInt(value);
			value = (String) pp.get("Height");
			if (value != null && value.length() > 0)
				height = Integer.parseInt(value);
			
			String orientation = (String) pp.get("Orientation");
			if (orientation != null && orientation.compareToIgnoreCase("Landscape") == 0)
				portrait = false;
	
			// Underscores become spaces; with no name the family is arial through the android:
			// marker.
			String fontFamily = (String) pp.get("FontName");
			if (fontFamily != null && fontFamily.length() > 0)
				fontFamily = fontFamily.replaceAll("_", " ");
			else
				fontFamily = "android:arial";
			String fontStyle = (String) pp.get("FontStyle");
			String fontSizeS = (String) pp.get("FontSize");
			if (fontSizeS != null && fontSizeS.length() > 0) {
				try {
					fontSize = Integer.parseInt(fontSizeS);
				}
				catch (NumberFormatException nfe) {
					fontSize = 20;
				}
			}

			fontSizeS = (String) pp.get("FontSmallSize");
			if (fontSizeS != null && fontSizeS.length() > 0) {
				try {
					fontSmallSize = Integer.parseInt(fontSizeS);
				}
				catch (NumberFormatException nfe) {
					fontSmallSize = 15;
				}
			}

			fontSizeS = (String) pp.get("FontLargeSize");
			if (fontSizeS != null && fontSizeS.length() > 0) {
				try {
					fontLargeSize = Integer.parseInt(fontSizeS);
				}
				catch (NumberFormatException nfe) {
					fontLargeSize = 30;
				}
			}
			
			String rows = (String) pp.get("Rows");
			if (rows != null && rows.length() > 0) {
				try {
					numRows = Integer.parseInt(rows);
				}
				catch (NumberFormatException nfe) {
					numRows = 9;
				}
			}
			// Style names are compared ignoring case; an unknown name leaves NORMAL.
			int style = Typeface.NORMAL;
			if (fontStyle == null)
				fontStyle = "Plain";
			if ((fontStyle.compareToIgnoreCase("BOLD") == 0))
				style = Typeface.BOLD;
			if ((fontStyle.compareToIgnoreCase("ITALIC") == 0))
				style = Typeface.ITALIC;
			if ((fontStyle.compareToIgnoreCase("BOLDITALIC") == 0))
				style = Typeface.BOLD_ITALIC;
			// The test ignores case, but substring(8) drops the first eight characters, the length
			// of the marker, so the marker has to begin the name: "android:arial" gives "arial".
			if (fontFamily.toLowerCase().contains("android:")) {
				fontFamily = fontFamily.substring(8);
				typeface = Typeface.create(fontFamily, style);
				bold = Typeface.create(fontFamily, Typeface.BOLD);
				italic = Typeface.create(fontFamily, Typeface.ITALIC);
			}
			else { // non-Android font - get from assets
				// The asset name is lowercased, so "My Font" loads "my font.ttf"; on failure a
				// toast appears and typeface stays null.
				String ttfName = fontFamily + ".ttf";
				try {
					typeface = Typeface.createFromAsset(program.getAssets(), ttfName.toLowerCase());
				}
				catch (Exception e) {
					Toast.makeText(program.getContext(), "Font " + ttfName + " doesn't exist for this app", Toast.LENGTH_LONG).show();
				}
			}
		}
		
		// Background comes from the LoginScreen entry and heading colors from SESSION_HEADING in
		// the program's color settings.
		background = program.getBackgroundColor("LoginScreen");
		headingBackground = program.getBackgroundColor("SESSION_HEADING");
		headingTextColor = program.getTextColor("SESSION_HEADING");
		Point sz = program.getDeviceScreenSize(portrait, true);
		int screenWide = sz.x;
		int screenHigh = sz.y;
		// Integer arithmetic divides before Math.round sees the value, so it truncates: a
		// 1080-pixel screen at 33 percent gives 35640 / 100 = 356.
		viewWide = Math.round(screenWide * width / 100);
		viewHigh = Math.round(screenHigh * height / 100);
		viewTop = Math.round(screenHigh * top / 100);
		viewLeft = Math.round(screenWide * left / 100);

		// Worked example for a 1080 by 1920 screen at full size with 9 rows: border 27,
		// headingHigh 96, iconSize 3 * 24 = 72, row 213, column 360.
		border = viewWide/40;
		headingHigh =  screenHigh / 20;
		iconSize =  3 * (headingHigh / 4);
		row = viewHigh / numRows;
		column = viewWide / 3;
		// mainView is placed at the pixel offsets by top margins inside the frame.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(viewWide, viewHigh);
		flp.setMargins(viewLeft, viewTop, 0, 0);
		flp.gravity = Gravity.TOP;
		mainView.setBackgroundColor(Color.WHITE);
		main.addView(mainView, flp);
		// The frame fills the program's layout but stays invisible until show().
		program.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mainView.requestLayout();
		main.setVisibility(FrameLayout.INVISIBLE);
	}
	
	/**
	 * Does nothing if initialize has not created main.
	 */
	public void hide() {
		if (main != null)
			main.setVisibility(FrameLayout.INVISIBLE);
	}

	public boolean isShowing() {
		return main != null && main.getVisibility() == FrameLayout.VISIBLE;
	}
	
	/**
	 * Puts text into the entry field as if scanned. With doCR, a synthetic ENTER key-up goes
	 * through the key listener, which submits the text just as a hardware ENTER would.
	 * Precondition: show() has run, because itemEditText is null until then.
	 */
	public void setScanText(String text, boolean doCR) {
		itemEditText.setText(text);
		if (doCR)
			itemEditText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0, 0, 0, 0));
	}
	
	/**
	 * Sets orientation first, then clears main and builds fresh views, so each call starts with an
	 * empty field and Scan selected.
	 */
	public void show() {
		if (portrait)
			program.setPortrait();
		else
			program.setLandscape();
		main.removeAllViews();
		mainView = new LinearLayout(program.getContext());
		headingView = new LinearLayout(program.getContext());
		buttonRow = new LinearLayout(program.getContext());
		headingLine1View = new LinearLayout(program.getContext());
		sessionView = new LinearLayout(program.getContext());
		layoutView = new LinearLayout(program.getContext());
		line1View = new LinearLayout(program.getContext());
		line2View = new LinearLayout(program.getContext());
		
		mainView.setFocusable(false);
		headingView.setFocusable(false);
			
		headingView.setBackgroundColor(headingBackground);
		buttonRow.setBackgroundColor(background);
		layoutView.setBackgroundColor(background);
		line1View.setBackgroundColor(background);
		line2View.setBackgroundColor(background);
		mainView.setBackgroundColor(background);
  
		LayoutParams llp;
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(viewWide, viewHigh);
		flp.setMargins(viewLeft, viewTop, 0, 0);
		flp.gravity = Gravity.TOP;
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.setGravity(Gravity.CENTER);
		layoutView.setOrientation(LinearLayout.VERTICAL);
		layoutView.setGravity(Gravity.CENTER_HORIZONTAL);
		line1View.setOrientation(LinearLayout.HORIZONTAL);
		line1View.setGravity(Gravity.CENTER);
		line2View.setOrientation(LinearLayout.HORIZONTAL);
		line2View.setGravity(Gravity.CENTER);
		headingView.setOrientation(LinearLayout.VERTICAL);
		headingView.setGravity(Gravity.CENTER);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		buttonRow.setGravity(Gravity.CENTER);
		headingLine1View.setOrientation(LinearLayout.HORIZONTAL);
		headingLine1View.setGravity(Gravity.CENTER_VERTICAL);
		sessionView.setOrientation(LinearLayout.HORIZONTAL);
		sessionView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		// select buttons
		scanButton = new Button(program.getContext());
		// The program draws each button image at column by row pixels with the translated label;
		// the pressed image is derived from the selected one.
		Drawable selectedScanDrawable = program.getGraphicImage("SELECTED_BUTTON", column, row, program.getLiteral("Scan Items"));
		Drawable pressedScanDrawable = program.getPressedStateImage("SELECTED_BUTTON_DOWN", selectedScanDrawable, true);
		Drawable unselectedScanDrawable = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Scan Items"));
		// A StateListDrawable uses the first entry whose states match, in the order added, so
		// selected is checked first and the empty set is the fallback.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_selected}, selectedScanDrawable);
		states.addState(new int[] {-android.R.attr.state_active}, unselectedScanDrawable);
		states.addState(new int[] {android.R.attr.state_pressed}, pressedScanDrawable);
		states.addState(new int[] { }, unselectedScanDrawable);
		scanButton.setBackgroundDrawable(states);
		
		// Scan starts selected; the selection, not focus, decides what ENTER does.
		scanButton.setSelected(true);
		scanButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				// Switching to scan clears any typed text and hides the soft keyboard, since
				// scanned input arrives as key events.
				itemEditText.setText("");
				itemEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(
							    Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);
				searchButton.setSelected(false);
				scanButton.setSelected(true);
            }
        });
		
		searchButton = new Button(program.getContext());
		Drawable selectedSearchDrawable = program.getGraphicImage("SELECTED_BUTTON", column, row, program.getLiteral("Search Item"));
		Drawable pressedSearchDrawable = program.getPressedStateImage("SELECTED_BUTTON_DOWN", selectedSearchDrawable, true);
		Drawable unselectedSearchDrawable = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Search Item"));
		StateListDrawable searchStates = new StateListDrawable();
		searchStates.addState(new int[] {android.R.attr.state_selected}, selectedSearchDrawable);
		searchStates.addState(new int[] {-android.R.attr.state_active}, unselectedSearchDrawable);
		searchStates.addState(new int[] {android.R.attr.state_pressed}, pressedSearchDrawable);
		searchStates.addState(new int[] { }, unselectedSearchDrawable);
		searchButton.setBackgroundDrawable(searchStates);
		
		searchButton.setSelected(false);
		searchButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
    			// Switching to search focuses the field and asks for the soft keyboard so text can
    			// be typed.
    			InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(
    				    Context.INPUT_METHOD_SERVICE);
    			itemEditText.requestFocusFromTouch();
		        imm.showSoftInput(itemEditText, InputMethodManager.SHOW_IMPLICIT);
    			scanButton.setSelected(false);
				searchButton.setSelected(true);
           }
        });
		
		TextView heading = new TextView(program.getContext());
		heading.setBackgroundColor(headingBackground);
		heading.setGravity(Gravity.LEFT);
		heading.setTextColor(headingTextColor);
		heading.setText(program.getLiteral("Input Item"));
		heading.setTextSize(fontSize);

		itemEditText = new EditText(program.getContext());
		itemEditText.setBackgroundColor(Color.WHITE);
		itemEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		itemEditText.setTextColor(Color.BLACK);
		itemEditText.setTextSize(fontLargeSize);
		itemEditText.setPadding(0,  0,  0, 2);
		// TYPE_NULL makes input arrive as plain key events, so ENTER from a scanner or keyboard
		// reaches the key listener below.
		itemEditText.setInputType(InputType.TYPE_NULL);
		// use a black cursor through the hidden cursor drawable field
		try {
	        // Sets TextView's private cursor resource by reflection; any failure is ignored and
	        // the default cursor stays.
	        Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
	        f.setAccessible(true);
	        f.set(itemEditText, R.drawable.blackcursor);
	    } catch (Exception ignored) {
	    	}
		itemEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                 // On release the current focus is cleared and the keyboard requested, then the
                 // field is refocused and the keyboard requested again after 500 ms; returning
                 // true keeps the EditText's own handling of the release from running.
                 if ( event.getAction() == MotionEvent.ACTION_UP )
                 {
                    	final InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(
        				    Context.INPUT_METHOD_SERVICE);
                    	View view = program.getActivity().getCurrentFocus();
            		    if (view != null)
            		      view.clearFocus();
            		    imm.showSoftInput(itemEditText, InputMethodManager.SHOW_IMPLICIT);
                 		// refocus the field and show the keyboard again after a short delay
                 		itemEditText.postDelayed(new Runnable() {
                            public void run() {
                           	 itemEditText.setFocusable(true);
                           	 itemEditText.setFocusableInTouchMode(true);
                           	 itemEditText.clearFocus();
                           	 itemEditText.requestFocus();
                           	 itemEditText.requestFocusFromTouch();
                           	 imm.showSoftInput(itemEditText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }, 500);
                      return(true);
                 }
                 return(false);
			}
		});
		itemEditText.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String s = event.toString();
				
				// Only the ENTER key-up submits, so the screen it opens gets no release. The
				// Scan/Search selection decides the action: scan looks up one item for print, and
				// search runs a text search. In both cases the text is trimmed and the field is
				// cleared afterwards, so a repeated scan starts empty.
				if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// Both branches hide the keyboard and navigation before handing the trimmed
					// text to the program.
					if (scanButton.isSelected()) {
						itemEditText.requestFocus();
	        		    InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(
	        				    Context.INPUT_METHOD_SERVICE);
	        		    imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);
	        		    program.hideNavigation();
						program.getItemForPrint(itemEditText.getText().toString().trim(), true);
					}
					else {
						itemEditText.requestFocus();
	        		    InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(
	        				    Context.INPUT_METHOD_SERVICE);
	        		    imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);
	        		    program.hideNavigation();
						program.searchPrintItems(itemEditText.getText().toString().trim());
					}
					itemEditText.setText("");
				}
				// ENTER's press and release are taken here, so the field moves no focus; other keys
				// keep the EditText's default handling.
				return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}});
		
		// sessionView is empty and added with wrap width in the heading line. Tapping it hides the
		// keyboard and opens the new-session screen as from the search screen.
		sessionView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				itemEditText.requestFocus();
			    InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(
					    Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);
				program.showNewSessionScreen(AccuCount.SET_NEW_SESSION_SCREEN_FROM_SEARCH);
			}
		});
		
		
		TextView instructionsTV = new TextView(program.getContext());
		instructionsTV.setBackgroundColor(background);
		instructionsTV.setGravity(Gravity.CENTER_HORIZONTAL);
		instructionsTV.setTextColor(textColor);
		instructionsTV.setText(program.getLiteral("Ready to Scan or Search Item"));
		instructionsTV.setTypeface(italic);
		instructionsTV.setTextSize(fontSize);
		
		// layout item(s)
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Leaves a gap of row - 8 below the entry line, 205 pixels when row is 213.
		llp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		llp.setMargins(0, 0, 0, row - 8);
		
		LinearLayout.LayoutParams ilttlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ilttlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		ilttlp.setMargins(0, 0, 0, 0);

		// The entry field is one row tall less the border, centred by half-border side margins:
		// 1053 by 186 pixels in the worked example, with 13-pixel margins.
		LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(viewWide - border, row - border);
		ilp.gravity = Gravity.CENTER;
		ilp.setMargins(border/2, 0, border/2, 0);
		
		// The body takes what the heading and button row leave: 1920 - 96 - 213 = 1611 pixels in
		// the worked example.
		LinearLayout.LayoutParams layoutlp = new LinearLayout.LayoutParams(viewWide, viewHigh - headingHigh - row);
		layoutlp.gravity = Gravity.TOP;
		layoutlp.setMargins(0, 0, 0, 0);
		
		LinearLayout.LayoutParams headinglp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headingHigh);
		headinglp.gravity = Gravity.TOP;
		headinglp.setMargins(0, 0, 0, 0);
		
		LinearLayout.LayoutParams hl1lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hl1lp.gravity = Gravity.LEFT;
		hl1lp.setMargins(0, 0, 0, 0);
		
		// heading line 1
		LinearLayout.LayoutParams htvlp = new LinearLayout.LayoutParams(viewWide / 3, LayoutParams.WRAP_CONTENT);
		htvlp.gravity = Gravity.LEFT;
		htvlp.setMargins(8, 0, 0, 0);
		htvlp.weight = (float) 2.0;
		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(viewWide / 3 * 2, LayoutParams.WRAP_CONTENT);
		slp.gravity = Gravity.RIGHT;
		slp.setMargins(0, 0, 8, 0);
		slp.weight = (float) 1.0;
		LinearLayout.LayoutParams liconlp = new LinearLayout.LayoutParams(iconSize, iconSize);
		liconlp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		liconlp.setMargins(0, 2, 0, 0);
		
		// scan button row
		LinearLayout.LayoutParams brlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, row);
		brlp.gravity = Gravity.LEFT;
		brlp.setMargins(0, 4, 0, 4);
		LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(column - 4, row - 4);
		blp.gravity = Gravity.CENTER_VERTICAL;
		blp.setMargins(2, 2, 2, 2);
		
		// heading line 1
		headingLine1View.addView(heading, htvlp);
        // Both buttons share one LayoutParams object, so a change to blp affects both.
        buttonRow.addView(scanButton, blp);
        buttonRow.addView(searchButton, blp);
        headingLine1View.addView(sessionView, slp);
		
		
		headingView.addView(headingLine1View, hl1lp);
		line1View.addView(itemEditText, ilp);
		line2View.addView(instructionsTV, ilttlp);
		// layout line 1
		layoutView.addView(line1View, llp);
		
		// layout line 2
		layoutView.addView(line2View, ilttlp);
		layoutView.setBackgroundColor(background);
		mainView.addView(headingView, headinglp);
		mainView.addView(buttonRow, brlp);
		mainView.addView(layoutView, layoutlp);
		// The rebuilt tree goes in with the same placement as in initialize, then the frame is
		// shown, raised above the program's other views and given focus in the field so scanner
		// input lands there.
		main.addView(mainView, flp);
		mainView.requestLayout();
		main.setVisibility(FrameLayout.VISIBLE);
		main.bringToFront();
		main.invalidate();
		itemEditText.requestFocus();
	}
}
