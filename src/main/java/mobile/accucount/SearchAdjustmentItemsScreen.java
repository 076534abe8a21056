/*
 * Builds a full-screen item-input overlay with a heading, three buttons, an input field and a
 * prompt label, then sends whatever is entered in the field to the program. initialize reads
 * position, size, font and row settings from a Hashtable. It turns those settings into pixel sizes
 * based on the device screen and adds a hidden FrameLayout to the program. show discards the
 * previous view tree, rebuilds every view and listener from those sizes, and makes the overlay
 * visible. The Scan and Search buttons form a two-way mode switch held in their selected state.
 * Pressing Enter in the field passes the trimmed text to getItemForCount in scan mode, or to
 * searchCountItems in search mode, and then clears the field. initialize must run before show, and
 * show before setScanText.
 */
package mobile.accucount;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class SearchAdjustmentItemsScreen{

	/**
	 * Layout and font settings keyed by names such as Top, Width, FontName and Rows, each held as
	 * a String value; null means every default below is kept.
	 */
	Hashtable parameters;
	AccuCount program = null;
	LinearLayout mainView = null;
    LinearLayout headingView = null;
    LinearLayout headingLine1View = null;
    LinearLayout buttonRow = null;
    LinearLayout sessionView = null;
    LinearLayout layoutView = null;
    LinearLayout line1View = null;
    LinearLayout line2View = null;
    FrameLayout main = null;
    EditText itemEditText = null;
    Button scanButton = null;
    Button searchButton = null;
	
	/**
	 * Top, left, width and height are percentages of the device screen; initialize converts them
	 * into the pixel fields viewTop, viewLeft, viewWide and viewHigh that follow.
	 */
	int top = 0;
	int left = 0;
	int width = 100;
	int height = 100;
	int viewWide = 100;
	int viewHigh = 100;
	int viewTop = 0;
	int viewLeft = 0;
    /**
     * Derived in initialize: headingHigh is a twentieth of the screen height, iconSize is three
     * quarters of it, row is viewHigh split into numRows bands, column is a third of viewWide and
     * border is a fortieth of viewWide.
     */
    int headingHigh = 0;
    int iconSize = 0;
    int row = 0;
    int column = 0;
    int border = 0;
    int titleHeight = 20;
	public boolean portrait = true;
	int fontSize = 20;
	int fontSmallSize = 15;
	int fontLargeSize = 30;
	Typeface typeface = null;
	Typeface bold = null;
	Typeface italic = null;

	int background = 0;
	int headingBackground = 0;
	int headingTextColor = 0;
	int textColor = android.graphics.Color.BLACK;

	/**
	 * Number of equal bands viewHigh is split into to get row; it must be nonzero, since
	 * initialize divides by it.
	 */
	int numRows = 9;

	public SearchAdjustmentItemsScreen(AccuCount theProgram){
		program = theProgram;
	}

	public void initialize(Hashtable theParameters){
		main = new FrameLayout(program.getContext());
		main.setFocusable(false);
		mainView = new LinearLayout(program.getContext());

		parameters = theParameters;

        Display display = program.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int density = displayMetrics.densityDpi;
        // Densities other than low, medium and high keep the default titleHeight of 20.
        switch (density) {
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

		// With no parameters, all defaults are kept, and typeface, bold and italic stay null.
		if (parameters != null) {
            String value = (String)parameters.get("Top");
            if (value != null && value.length() > 0 ) {
                // Top, Left, Width and Height are parsed with no fallback, so a non-numeric value
                // throws NumberFormatException out of initialize, unlike the font sizes and row
                // count further down.
                top = Integer.parseInt(value);
            }

            value = (String)parameters.get("Left");
            if (value != null && value.length() > 0 ) {
                left = Integer.parseInt(value);
            }

            value = (String)parameters.get("Width");
            if (value != null && value.length() > 0 ) {
                width = Integer.parseInt(value);
            }

            value = (String)parameters.get("Height");
            if (value != null && value.length() > 0 ) {
                height = Integer.parseInt(value);
            }

			// Any value other than Landscape, or none, keeps portrait.
			value = (String)parameters.get("Orientation");
			if (value != null && value.compareToIgnoreCase("Landscape") == 0)
				portrait = false;

            String fontName = (String)parameters.get("FontName");
            if(fontName != null && fontName.length() > 0){
            	// Underscores stand for spaces in the configured name; a missing or empty name
            	// falls back to the system family selected by the android: prefix.
            	fontName = fontName.replaceAll("_", " ");
            }
            else
            	fontName = "android:arial";

            String fontStyle = (String)parameters.get("FontStyle");
            
            value = (String)parameters.get("FontSize");
            if (value != null && value.length() > 0 ) {
                try{
                    // A non-numeric size restores the same default the field starts with, so bad
                    // input behaves like no input.
                    fontSize = Integer.parseInt(value);
                }
                catch(NumberFormatException nfe){
                    fontSize = 20;
                }
            }
            
            value = (String)parameters.get("FontSmallSize");
            if (value != null && value.length() > 0 ) {
                try{
                    fontSmallSize = Integer.parseInt(value);
                }
                catch(NumberFormatException nfe){
                    fontSmallSize = 15;
                }
            }
            
            value = (String)parameters.get("FontLargeSize");
            if (value != null && value.length() > 0 ) {
                try{
                    fontLargeSize = Integer.parseInt(value);
                }
                catch(NumberFormatException nfe){
                    fontLargeSize = 30;
                }
            }

            value = (String)parameters.get("Rows");
            if (value != null && value.length() > 0 ) {
                try{
                    numRows = Integer.parseInt(value);
                }
                catch(NumberFormatException nfe){
                    numRows = 9;
                }
            }
            
            // Style matching ignores case; a value other than Bold, Italic or BoldItalic leaves
            // Typeface.NORMAL.
            if(fontStyle == null)
            	fontStyle = "Plain";

            int theStyle = Typeface.NORMAL;
            if(fontStyle.compareToIgnoreCase("BOLD") == 0)
            	theStyle = Typeface.BOLD;
            if(fontStyle.compareToIgnoreCase("ITALIC") == 0)
            	theStyle = Typeface.ITALIC;
            if(fontStyle.compareToIgnoreCase("BOLDITALIC") == 0)
            	theStyle = Typeface.BOLD_ITALIC;

            // A name with the android: prefix becomes a system family created in the chosen style,
            // together with fixed bold and italic variants. Any other name is loaded from assets,
            // in which case bold and italic stay null.
            if(fontName.toLowerCase().contains("android:")){
            	fontName = fontName.substring("android:".length());
                typeface = Typeface.create(fontName, theStyle);
                bold = Typeface.create(fontName, Typeface.BOLD);
                italic = Typeface.create(fontName, Typeface.ITALIC);
            }
            else{
            	// For example, the name My_Font becomes "My Font.ttf" and is then looked up as the
            	// asset "my font.ttf", because the path is lowercased.
            	fontName += ".ttf";
            	
                try{
                    typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase());
                }
                catch(Exception ex){
                    // A failed asset load leaves typeface null and only shows a toast, so
                    // initialize still finishes.
                    Toast.makeText(program.getContext(), "Font " + fontName + " doesn't exist for this app", Toast.LENGTH_LONG).show();
                }
            }
        }
        
		background = program.getBackgroundColor("LoginScreen");
		headingBackground = program.getBackgroundColor("SESSION_HEADING");
		headingTextColor = program.getTextColor("SESSION_HEADING");

		// Screen size depends on the orientation parsed above, so Orientation changes every pixel
		// value derived below.
		Point screenSize = program.getDeviceScreenSize(portrait, true);
        int wide = screenSize.x;
        int high = screenSize.y;

        // The multiply and divide happen in int arithmetic before Math.round, so results are
        // truncated. For example, width 50 on a 1081-pixel-wide screen gives 54050/100 = 540.
        viewWide = Math.round(width * wide / 100);
        viewHigh = Math.round(height * high / 100);
        viewTop = Math.round(top * high / 100);
        viewLeft = Math.round(wide * left / 100);

        // Worked example: viewWide 720, viewHigh 1200, screen height 1280, 9 rows gives border 18,
        // headingHigh 64, iconSize 64/4*3 = 48, row 133 and column 240.
        border = viewWide/40;
        headingHigh = high/20;
        iconSize = headingHigh/4 * 3;
        row = viewHigh/numRows;
        column = viewWide/3;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWide, viewHigh);
        layoutParams.setMargins(viewLeft, viewTop, 0, 0);
        layoutParams.gravity = Gravity.TOP;

  		mainView.setBackgroundColor(Color.WHITE);
  		main.addView(mainView,layoutParams);
		
		FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		program.addView(main, viewParams);
		mainView.requestLayout();

		// The overlay stays hidden until show runs.
		main.setVisibility(View.INVISIBLE);
	}


	/**
	 * Only toggles visibility; the views stay attached until the next show replaces them.
	 */
	public void hide(){
		if(main != null)
			main.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Returns false before initialize, because main is still null then.
	 */
	public boolean isShowing(){
		return (main != null && main.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * Requires show() to have run, since itemEditText is created there. With post set, a synthetic
	 * Enter key-up is dispatched so the key listener handles the text as if typed, which also
	 * clears the field afterwards.
	 */
	public void setScanText(String value, boolean post){
		itemEditText.setText(value);
		if(post)
			itemEditText.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0,0,0,0));
	}
	
	/**
	 * The orientation is applied first, so the rebuilt views are laid out for the configured
	 * orientation.
	 */
	public void show() {
        if(portrait)
            program.setPortrait();
        else
            program.setLandscape();

		// Every container, button and the edit field are recreated on each show, so references
		// held by earlier listeners point at discarded views and only the newest itemEditText is
		// live.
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

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWide, viewHigh);
        layoutParams.setMargins(viewLeft, viewTop, 0, 0);
        layoutParams.gravity = Gravity.TOP;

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

        scanButton = new Button(program.getContext());
        // Both images are sized column by row with the translated label drawn in; the pressed
        // image is derived from the selected one.
        Drawable selectDrawable = program.getGraphicImage("SELECTED_BUTTON", column, row, program.getLiteral("Scan Items"));
		Drawable downDrawable = program.getPressedStateImage("SELECTED_BUTTON_DOWN", selectDrawable, true);
		Drawable unselectDrawable = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Scan Items"));

    	// A StateListDrawable uses the first entry whose states match, so selected wins over the
    	// other entries and the empty set is the fallback.
    	StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, selectDrawable);
        states.addState(new int[] {-android.R.attr.state_active}, unselectDrawable);
        states.addState(new int[] {android.R.attr.state_pressed}, downDrawable);
        states.addState(new int[] { }, unselectDrawable);
        scanButton.setBackgroundDrawable(states);
        // Scan mode is on at the start of each show, so the first Enter after showing goes to
        // getItemForCount.
        scanButton.setSelected(true);

        // Switches to scan mode: the field is cleared and focused, and the soft keyboard is
        // hidden.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemEditText.setText("");
                itemEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);

                searchButton.setSelected(false);
                scanButton.setSelected(true);
            }
        });
        
        searchButton = new Button(program.getContext());
        selectDrawable = program.getGraphicImage("SELECTED_BUTTON", column, row, program.getLiteral("Search Item"));
		downDrawable = program.getPressedStateImage("SELECTED_BUTTON_DOWN", selectDrawable, true);
		unselectDrawable = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Search Item"));

    	states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, selectDrawable);
        states.addState(new int[] {-android.R.attr.state_active}, unselectDrawable);
        states.addState(new int[] {android.R.attr.state_pressed}, downDrawable);
        states.addState(new int[] { }, unselectDrawable);
        searchButton.setBackgroundDrawable(states);
        searchButton.setSelected(false);

        // Switches to search mode and asks for the soft keyboard, since a search is typed by hand.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                itemEditText.requestFocusFromTouch();
                imm.showSoftInput(itemEditText, InputMethodManager.SHOW_IMPLICIT);

                scanButton.setSelected(false);
                searchButton.setSelected(true);
            }
        });
        
        // This button has no selected state, only pressed and default images, so it never takes
        // part in the scan/search mode switch.
        Button countReviewButton = new Button(program.getContext());
        Drawable countDrawable = program.getGraphicImage("UNSELECTED_BUTTON", column, row,
        		program.getLiteral("Review Count"));
        Drawable countDownDrawable = program.getPressedStateImage("SELECTED_BUTTON_DOWN", countDrawable, true);

    	StateListDrawable countStates = new StateListDrawable();
        countStates.addState(new int[] {android.R.attr.state_pressed}, countDownDrawable);
        countStates.addState(new int[] { }, countDrawable);
        countReviewButton.setBackgroundDrawable(countStates);
        
        // Hides the keyboard before handing over to the review screen, so it does not stay open
        // over the next screen.
        countReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	itemEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);
                program.showReviewAdjustmentsScreen();
            }
        });

        Resources res = program.getActivity().getResources();
        Drawable sessionIcon = res.getDrawable(R.drawable.edit2);

        ImageView sessionIconView = new ImageView(program.getContext());
        sessionIconView.setImageDrawable(sessionIcon);
        sessionIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        sessionIconView.setBackgroundColor(headingBackground);

        TextView titleText = new TextView(program.getContext());
		titleText.setBackgroundColor(headingBackground);
		titleText.setGravity(Gravity.LEFT);
		titleText.setTextColor(headingTextColor);
		titleText.setText(program.getLiteral("Input Item"));
        titleText.setTextSize(fontSize);

        TextView sessionText = new TextView(program.getContext());
		sessionText.setBackgroundColor(headingBackground);
		sessionText.setGravity(Gravity.LEFT);
		sessionText.setTextColor(headingTextColor);
        sessionText.setTextSize(fontSize);
        sessionText.setSingleLine();

        TextView sessionNameText = new TextView(program.getContext());
		sessionNameText.setBackgroundColor(headingBackground);
		sessionNameText.setGravity(Gravity.RIGHT);
		sessionNameText.setTextColor(headingTextColor);
		// Reads program.currentSession.name, so a current session must exist before show runs.
		sessionNameText.setText(program.getLiteral(program.currentSession.name));
        sessionNameText.setTextSize(fontSize);

    	itemEditText = new EditText(program.getContext());
        itemEditText.setBackgroundColor(Color.WHITE);
        itemEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        itemEditText.setTextColor(Color.BLACK);
        itemEditText.setTextSize(fontLargeSize);
        itemEditText.setPadding(0, 0, 0, 2);
        // With TYPE_NULL, input reaches the field as raw key events handled by the key listener
        // below, and the soft keyboard is only shown through explicit showSoftInput calls.
        itemEditText.setInputType(InputType.TYPE_NULL);
        
        // Use a black cursor; the field is private, so failures are ignored
        try
        {
            // Sets TextView's private cursor resource by reflection; any failure, such as the
            // field not existing, leaves the default cursor.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(itemEditText, R.drawable.blackcursor);
        }
        catch (Exception e)
        {
        }

        // Handles only the finger lift: it clears the current focus and requests the keyboard,
        // then 500 ms later makes the field focusable and refocuses it before asking again.
        // Returning true consumes the lift; other touch actions return false and get default
        // handling.
        itemEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    final InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View current = program.getActivity().getCurrentFocus();
                    if (current != null) current.clearFocus();
                    imm.showSoftInput(itemEditText, InputMethodManager.SHOW_IMPLICIT);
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

                    return true;
                }

                return false;
            }
        });

    	itemEditText.setOnKeyListener(new View.OnKeyListener() {
    	    public boolean onKey(View v, int keyCode, KeyEvent event) {
                event.toString();
                // Enter acts on its release, when no other view can take it and move the focus
        	    if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
        	    	
                	// The Scan button's selected state is the only record of the mode; both
                	// branches hide the keyboard and navigation first, then pass the trimmed text,
                	// so "  0123 " is sent as "0123".
                	if(scanButton.isSelected()){
                        itemEditText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);
                        program.hideNavigation();
                		program.getItemForCount(itemEditText.getText().toString().trim(), true);
                	}
                	else{
                        itemEditText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);
                        program.hideNavigation();
                		program.searchCountItems(itemEditText.getText().toString().trim());
                	}
                	// The field is emptied after every Enter so the next scan starts blank.
                	itemEditText.setText("");
        	    }
        	    // Enter's press and release are both taken here, so the field moves no focus.
        	    return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    	    }
    	});

        // Tapping the session area hides the keyboard and opens the new-session screen with the
        // from-search constant.
        sessionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	itemEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);
                program.showNewSessionScreen(AccuCount.SET_NEW_SESSION_SCREEN_FROM_SEARCH);
            }
        });

    	TextView readyLabel = new TextView(program.getContext());
		readyLabel.setBackgroundColor(background);
		readyLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		readyLabel.setTextColor(textColor);
		readyLabel.setText(program.getLiteral("Ready to Scan or Search Item"));
        readyLabel.setTypeface(italic);
        readyLabel.setTextSize(fontSize);

        // The bottom margin of row - 8 separates the input line from the label; with row 133 that
        // is 125 pixels.
        LinearLayout.LayoutParams line1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        line1Params.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        line1Params.setMargins(0,0,0,row - 8);

        LinearLayout.LayoutParams readyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        readyParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        readyParams.setMargins(0,0,0,0);

        // The field spans viewWide - border, plus border/2 on each side, which fills the full
        // width when border is even: with border 18 that is 702 + 9 + 9 = 720. Its height is row -
        // border, or 115.
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(viewWide - border, row - border);
        editTextParams.gravity = Gravity.CENTER;
        editTextParams.setMargins(border/2,0,border/2,0);

        // The input area takes the height left after the heading and one button row; in the
        // example above that is 1200 - 64 - 133 = 1003.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(viewWide, viewHigh - headingHigh - row);
        layoutParams1.gravity = Gravity.TOP;
        layoutParams1.setMargins(0,0,0,0);
      
        LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headingHigh);
        headingParams.gravity = Gravity.TOP;
        headingParams.setMargins(0,0,0,0);
         
        LinearLayout.LayoutParams headingLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headingLabelParams.gravity = Gravity.LEFT;
        headingLabelParams.setMargins(0,0,0,0);

        // The title gets a third of the width and the session area two thirds; the weights then
        // share any space left over in headingLine1View between them.
        LinearLayout.LayoutParams headingLeftParams = new LinearLayout.LayoutParams(viewWide/3, LinearLayout.LayoutParams.WRAP_CONTENT);
        headingLeftParams.gravity = Gravity.LEFT;
        headingLeftParams.setMargins(8,0,0,0);
        headingLeftParams.weight = 2;

        LinearLayout.LayoutParams headingRightParams = new LinearLayout.LayoutParams(viewWide/3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        headingRightParams.gravity = Gravity.RIGHT;
        headingRightParams.setMargins(0,0,8,0);
        headingRightParams.weight = 1;
        
        LinearLayout.LayoutParams headingTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headingTitleParams.gravity = Gravity.RIGHT;
        headingTitleParams.setMargins(0,0,8,0);
         
        LinearLayout.LayoutParams sessionIconParams = new LinearLayout.LayoutParams(iconSize,iconSize);
        sessionIconParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        sessionIconParams.setMargins(0,2,0,0);

        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, row);
        buttonRowParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonRowParams.setMargins(0,4,0,4);
         
        // Each button is inset by 2 pixels on every side, so it occupies exactly column by row;
        // with column 240 that is 236 + 2 + 2, and three buttons span 720.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(column - 4, row - 4);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        buttonParams.setMargins(2,2,2,2);

        // The order of the addView calls sets the on-screen order: title before session area, then
        // Scan, Search and Review Count left to right.
        headingLine1View.addView(titleText, headingLeftParams);
        buttonRow.addView(scanButton,buttonParams);
        buttonRow.addView(searchButton,buttonParams);
        buttonRow.addView(countReviewButton,buttonParams);
         
        sessionView.addView(sessionIconView, sessionIconParams);
        sessionView.addView(sessionText, headingTitleParams);
        sessionView.addView(sessionNameText, headingTitleParams);
        headingLine1View.addView(sessionView, headingRightParams);
        
        headingView.addView(headingLine1View, headingLabelParams);

        line1View.addView(itemEditText, editTextParams);
        line2View.addView(readyLabel, readyParams);
        layoutView.addView(line1View, line1Params);
        layoutView.addView(line2View, readyParams);
        layoutView.setBackgroundColor(background);

        // Stacked top to bottom: heading, button row, then the input area.
        mainView.addView(headingView, headingParams);
        mainView.addView(buttonRow, buttonRowParams);
        mainView.addView(layoutView, layoutParams1);

		// Uses the same size and margins as the placeholder in initialize, so the overlay keeps
		// the configured position.
		main.addView(mainView,layoutParams);
		
		mainView.requestLayout();
		main.setVisibility(View.VISIBLE);
		// Brings main above its sibling views in the program's container; focusing the field last
		// lets the next key events reach its key listener.
		main.bringToFront();
		main.invalidate();
		itemEditText.requestFocus();
	}
}
