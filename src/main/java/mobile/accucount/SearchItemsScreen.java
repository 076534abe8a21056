/*
 * Builds and runs an overlay screen for adding items to a receipt: a heading with vendor and P.O.
 * fields, a row of scan, search and review buttons, and one text field. initialize must run first;
 * it reads placement, row and font settings from the parameter table, turns percentages into
 * pixels against the device screen size, and attaches a hidden frame to the program. show then
 * rebuilds the whole view tree from those sizes and from the program's current receiving record,
 * makes it visible and focuses the field. Which of the scan and search buttons is selected is the
 * shared mode state: an Enter release in the field either looks up the text as an item or searches
 * with it. setScanText feeds scanner text into the same field and can fake that Enter release;
 * hide and isShowing only set or read the frame's visibility.
 */
package mobile.accucount;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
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

//Show Search Items Screen
public class SearchItemsScreen
{
	/**
	 * Owning program: supplies context, screen size, colors, images, literals, the current
	 * receiving record and the screens this one opens.
	 */
	AccuCount program = null;
	LinearLayout mainView = null;
	LinearLayout headingView = null;
	LinearLayout headingLine1View = null;
	LinearLayout headingLine2View = null;
	LinearLayout buttonRow = null;
	LinearLayout vendorNameView = null;
	LinearLayout poNumberView = null;
	LinearLayout layoutView = null;
	LinearLayout line1View = null;
	LinearLayout line2View = null;
	FrameLayout main = null;
	EditText itemEditText = null;
	Button scanButton = null;
	Button searchButton = null;
	
	/**
	 * Placement and size as percentages of the device screen, read from the Top, Left, Width and
	 * Height parameters and turned into pixels in initialize.
	 */
	int top = 0;
	int left = 0;
	int width = 100;
	int height = 100;
	/**
	 * Pixel geometry derived in initialize and reused by every show; a Width of 100 on a
	 * 1080-pixel-wide display gives viewWide 1080.
	 */
	int viewWide = 100;
	int viewHigh = 100;
	int viewTop = 0;
	int viewLeft = 0;
	int headingHigh = 0;
	int iconSize = 0;
	/**
	 * Height of one grid row (viewHigh / numRows) and width of one of the three button columns
	 * (viewWide / 3); together they size the buttons and the text field.
	 */
	int row = 0;
	int column = 0;
	int border = 0;
	int titleHeight = 20;
	
	public boolean portrait = true;//display orientation
	
  	int fontSize = 20;
  	int fontSmallSize = 15;
  	int fontLargeSize = 30;
  	/**
  	 * Regular, bold and italic faces built in initialize; bold and italic are set only for
  	 * "android:" font names, so with an asset font or no parameters they stay null.
  	 */
  	Typeface typeface = null;
  	Typeface bold = null;
  	Typeface italic = null;

  	int background = 0;
  	int headingBackground = 0;
  	int headingTextColor = 0;
  	int textColor = Color.BLACK;
  	/**
  	 * Number of rows the view height is divided into; a non-numeric Rows value falls back to 9,
  	 * and it must not be 0 because row divides by it.
  	 */
  	int numRows = 9;
  	
  	Hashtable parameters;
  	
  	public SearchItemsScreen(AccuCount currentProgram)
	{
		program = currentProgram;
	}

	//Initialize screen values
	public void initialize(Hashtable params)
	{
		// Creates the hidden container and computes every size that show relies on, so it must run
		// before show.
		main = new FrameLayout(program.getContext());
		main.setFocusable(false);
		mainView = new LinearLayout(program.getContext());
		parameters = params;
		
		DisplayMetrics metrics = new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int densityDpi = metrics.densityDpi;
		// Only low, medium and high densities change titleHeight; any other density keeps the
		// default of 20.
		switch (densityDpi)
		{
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
		
		if (params != null)
		{
            // Top, Left, Width and Height are parsed with no fallback, so a non-numeric value
            // throws NumberFormatException out of initialize; a missing or empty one keeps the
            // field default.
            String sValue = (String) params.get("Top");
            if (sValue != null && sValue.length() > 0)
            	top = Integer.parseInt(sValue);
            
            sValue = (String) params.get("Left");
            if (sValue != null && sValue.length() > 0)
            	left = Integer.parseInt(sValue);

            sValue = (String) params.get("Width");
            if (sValue != null && sValue.length() > 0)
            	width = Integer.parseInt(sValue);

            sValue = (String) params.get("Height");
            if (sValue != null && sValue.length() > 0)
            	height = Integer.parseInt(sValue);

            sValue = (String) params.get("Orientation");
            // Any value other than Landscape, compared without case, leaves portrait true.
            if (sValue != null && sValue.compareToIgnoreCase("Landscape") == 0) //$NON-NLS-1$
            	portrait = false;
            
            sValue = (String)params.get("Rows"); //$NON-NLS-1$
			if (sValue != null && sValue.length() > 0)
			{
				try
				{
					numRows = Integer.parseInt(sValue);
				}
				catch(NumberFormatException nfe)
				{
					numRows = 9;
				}
			}
			
            // Underscores in FontName become spaces; with no name the face defaults to
            // android:arial.
            String fontName = (String)params.get("FontName"); //$NON-NLS-1$
            if (fontName != null && fontName.length() > 0)
            	fontName = fontName.replaceAll("_", " "); //$NON-NLS-1$ //$NON-NLS-2$
            else
            	fontName = "android:arial"; //$NON-NLS-1$
            
            String fontStyle = (String)params.get("FontStyle"); //$NON-NLS-1$
            sValue = (String)params.get("FontSize"); //$NON-NLS-1$
			if (sValue != null && sValue.length() > 0)
			{
				try
				{
					fontSize = Integer.parseInt(sValue);
				}
				catch (NumberFormatException nfe)
				{
					fontSize = 20;
				}
			}
			sValue = (String)params.get("FontSmallSize"); //$NON-NLS-1$
			if (sValue != null && sValue.length() > 0)
			{
				try
				{
					fontSmallSize = Integer.parseInt(sValue);
				}
				catch (NumberFormatException nfe)
				{
					fontSmallSize = 15;
				}
			}
			sValue = (String)params.get("FontLargeSize"); //$NON-NLS-1$
			if (sValue != null && sValue.length() > 0)
			{
				try
				{
					fontLargeSize = Integer.parseInt(sValue);
				}
				catch (NumberFormatException nfe)
				{
					fontLargeSize = 30;
				}
			}
			// A missing FontStyle counts as Plain, and any unrecognized style also leaves the
			// style NORMAL.
			if (fontStyle == null)
				fontStyle = "Plain"; //$NON-NLS-1$
			int style = Typeface.NORMAL;
			if (fontStyle.compareToIgnoreCase("BOLD") == 0) //$NON-NLS-1$
				style = Typeface.BOLD;
			if (fontStyle.compareToIgnoreCase("ITALIC") == 0) //$NON-NLS-1$
				style = Typeface.ITALIC;
			if (fontStyle.compareToIgnoreCase("BOLDITALIC") == 0) //$NON-NLS-1$
				style = Typeface.BOLD_ITALIC;
			
			// For "android:" names, substring(8) drops those eight characters and the rest names a
			// system family, so "android:arial" gives "arial".
			if (fontName.toLowerCase().contains("android:")) //$NON-NLS-1$
			{
				String fontFace = fontName.substring(8);
				typeface = Typeface.create(fontFace, style);
				bold = Typeface.create(fontFace, Typeface.BOLD);
				italic = Typeface.create(fontFace, Typeface.ITALIC);
			}
			else
			{
				// Other names load from the app's assets as the lower-cased name plus .ttf, so
				// "My_Font" becomes "my font.ttf"; if loading throws, a toast reports it and
				// typeface is left as it was.
				String fontFile = fontName + ".ttf"; //$NON-NLS-1$
				try
				{
					typeface = Typeface.createFromAsset(program.getAssets(),  fontFile.toLowerCase());
				}
				catch (Exception e)
				{
					Toast.makeText(program.getContext(), "Font " + fontFile + " doesn't exist for this app", Toast.LENGTH_LONG).show(); //$NON-NLS-1$
				}
			}

		}

		// Colors come from the program's named color entries; the body reuses the login screen
		// background.
		background = program.getBackgroundColor("LoginScreen");
		headingBackground = program.getBackgroundColor("SESSION_HEADING");
		headingTextColor = program.getTextColor("SESSION_HEADING");
		
		Point point = program.getDeviceScreenSize(portrait, true);
		int displayWide = point.x;
		int displayHigh = point.y;
		
		// The products are integer-divided before Math.round sees them, so results truncate: width
		// 33 on a 1080-pixel display gives 35640 / 100 = 356.
		viewWide = Math.round(width * displayWide / 100);
		viewHigh = Math.round(height * displayHigh / 100);
		viewTop = Math.round(top * displayHigh / 100);
		viewLeft = Math.round(left * displayWide / 100);
		// Worked example for a 1080 x 1920 screen at 100 percent: border 27, headingHigh 192,
		// iconSize 192/8*3 = 72, row 1920/9 = 213, column 360.
		border = viewWide/40;
		headingHigh = displayHigh/10;
		iconSize = headingHigh/8*3;
		row = viewHigh/numRows;
		column = viewWide/3;
		
		// Places the view at its pixel offset inside a full-screen frame; this first mainView is a
		// white placeholder that show replaces.
		FrameLayout.LayoutParams mainParam = new FrameLayout.LayoutParams(viewWide, viewHigh);
		mainParam.setMargins(viewLeft, viewTop, 0, 0);
		mainParam.gravity = android.view.Gravity.TOP;
		mainView.setBackgroundColor(Color.WHITE);		
		main.addView(mainView, mainParam);
		FrameLayout.LayoutParams viewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		program.addView(main, viewParam);
		
		mainView.requestLayout();
		// The frame is attached now but stays hidden until show.
		main.setVisibility(View.INVISIBLE);
	}

	//Hide Search Items Screen
	public void hide()
	{
		// The null check lets hide run before initialize without failing.
		if (main != null)
			main.setVisibility(View.INVISIBLE);
	}

	//Test if Search Items Screen is visible
	public boolean isShowing()
	{
		// Reports false before initialize has created the frame.
		return main != null ? main.getVisibility() == View.VISIBLE : false;
	}

	//Set scanned item code text and optionally simulate key press
	public void setScanText(String value, boolean enter)
	{
		// Needs show to have run, since itemEditText is created there. The synthetic key carries
		// ACTION_UP and KEYCODE_ENTER, which is what the key listener acts on, so a scan with
		// enter set is submitted by the same path as a typed Enter.
		itemEditText.setText(value);//put text in edittext for search
		if (enter)
			itemEditText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0, 0, 0, 0));
	}

	//Show Search Items Screen
	public void show()
	{
		// Each call sets the orientation, then discards and rebuilds every view, so the heading
		// reflects the program's current receiving record at the time of the call.
		if (portrait)
			program.setPortrait();
		else
			program.setLandscape();
		
		// Removing the old tree first keeps repeated calls from stacking one mainView on another.
		main.removeAllViews();
		mainView = new LinearLayout(program.getContext());
		headingView = new LinearLayout(program.getContext());
		buttonRow = new LinearLayout(program.getContext());
		headingLine1View = new LinearLayout(program.getContext());
		headingLine2View = new LinearLayout(program.getContext());
		vendorNameView = new LinearLayout(program.getContext());
		poNumberView = new LinearLayout(program.getContext());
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
		
		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(viewWide, viewHigh);
		mainParams.setMargins(viewLeft, viewTop, 0, 0);
		mainParams.gravity = android.view.Gravity.TOP;
		
		mainView.setOrientation(LinearLayout.VERTICAL);		
		mainView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		layoutView.setOrientation(LinearLayout.VERTICAL);		
		layoutView.setGravity(Gravity.CENTER_HORIZONTAL);
		line1View.setOrientation(LinearLayout.HORIZONTAL);		
		line1View.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);		
		line2View.setOrientation(LinearLayout.HORIZONTAL);		
		line2View.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);		
		headingView.setOrientation(LinearLayout.VERTICAL);		
		headingView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);		
		buttonRow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		headingLine1View.setOrientation(LinearLayout.HORIZONTAL);
		headingLine1View.setGravity(Gravity.CENTER_VERTICAL);
		headingLine2View.setOrientation(LinearLayout.HORIZONTAL);
		headingLine2View.setGravity(Gravity.CENTER_VERTICAL);
		vendorNameView.setOrientation(LinearLayout.HORIZONTAL);
		vendorNameView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		poNumberView.setOrientation(LinearLayout.HORIZONTAL);
		poNumberView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		scanButton = new Button(program.getContext());
		Drawable drawable = program.getGraphicImage("SELECTED_BUTTON", column, row, program.getLiteral("Scan Items")); //$NON-NLS-1$
		Drawable drawableDown = program.getPressedStateImage("SELECTED_BUTTON_DOWN", drawable, true); //$NON-NLS-1$
		Drawable drawable2 = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Scan Items")); //$NON-NLS-1$
		// A StateListDrawable uses the first entry whose states match, so the selected image takes
		// precedence over the pressed one and the empty state set must stay last as the fallback.
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[]{android.R.attr.state_selected}, drawable);
		stateDrawable.addState(new int[]{-android.R.attr.state_active}, drawable2);
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, drawableDown);
		stateDrawable.addState(new int[]{}, drawable2);
		scanButton.setBackgroundDrawable(stateDrawable);
		// Scan mode is the starting mode; the selected flags of scanButton and searchButton are
		// the mode state the Enter handler reads.
		scanButton.setSelected(true);
		scanButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Scan mode clears the field and hides the soft keyboard, leaving the focused
				// field ready for scanner input.
				itemEditText.setText("");
				itemEditText.requestFocus();
				InputMethodManager imManager = (InputMethodManager)program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imManager.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);
				searchButton.setSelected(false);
				scanButton.setSelected(true);
			}
		});		

		searchButton = new Button(program.getContext());
		drawable = program.getGraphicImage("SELECTED_BUTTON", column, row, program.getLiteral("Search Item")); //$NON-NLS-1$
		drawableDown = program.getPressedStateImage("SELECTED_BUTTON_DOWN", drawable, true); //$NON-NLS-1$
		drawable2 = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Search Item")); //$NON-NLS-1$
		stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[]{android.R.attr.state_selected}, drawable);
		stateDrawable.addState(new int[]{-android.R.attr.state_active}, drawable2);
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, drawableDown);
		stateDrawable.addState(new int[]{}, drawable2);
		searchButton.setBackgroundDrawable(stateDrawable);
		searchButton.setSelected(false);
		searchButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Search mode focuses the field and raises the soft keyboard for a typed search.
				InputMethodManager imManager = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				itemEditText.requestFocusFromTouch();
				imManager.showSoftInput(itemEditText, InputMethodManager.SHOW_IMPLICIT);
				scanButton.setSelected(false);
				searchButton.setSelected(true);
			}
		});		

		// The review button has no selected image; it only switches images while pressed.
		Button reviewButton = new Button(program.getContext());
		drawable = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Review Receipts")); //$NON-NLS-1$
		drawableDown = program.getPressedStateImage("SELECTED_BUTTON_DOWN", drawable, true); //$NON-NLS-1$
		stateDrawable = new StateListDrawable();
		
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, drawableDown);
		stateDrawable.addState(new int[]{}, drawable);
		reviewButton.setBackgroundDrawable(stateDrawable);
		reviewButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Focus returns to the field so the keyboard can be hidden against its window
				// token before the review screen opens.
				itemEditText.requestFocus();
				InputMethodManager imManager = (InputMethodManager)program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imManager.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);
				program.showReviewReceiptsScreen();
			}
		});		
		
		ImageView vendorIcon = new ImageView(program.getContext());
		// One drawable instance serves both the vendor and the P.O. icon.
		Drawable dIcon = program.getActivity().getResources().getDrawable(R.drawable.edit2);
		vendorIcon.setImageDrawable(dIcon);
		vendorIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		vendorIcon.setBackgroundColor(headingBackground);
		
		ImageView poIcon = new ImageView(program.getContext());
		poIcon.setImageDrawable(dIcon);
		poIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		poIcon.setBackgroundColor(headingBackground);		
		
		TextView headingTitle = new TextView(program.getContext());
		headingTitle.setBackgroundColor(headingBackground);
		headingTitle.setGravity(Gravity.LEFT);
        headingTitle.setTextColor(headingTextColor);
        if (program.hasAccounting())
        	headingTitle.setText(program.getLiteral("Add Items to Receipt for Vendor"));
        else
        	headingTitle.setText(program.getLiteral("Add Items to Receipt"));
        headingTitle.setTextSize(fontSize);

        TextView vendorText = new TextView(program.getContext());
		vendorText.setBackgroundColor(headingBackground);
		vendorText.setGravity(Gravity.LEFT);
		vendorText.setTextColor(headingTextColor);
		// With accounting the line shows the vendor name, or nothing when no vendor is set;
		// without accounting it reads Current Receipt in both cases.
		if (program.currentReceiving != null && program.currentReceiving.vendor != null)
		{
			if (program.hasAccounting())
				vendorText.setText(program.getLiteral(program.currentReceiving.vendor.name));
			else
			{
				vendorText.setText(program.getLiteral("Current Receipt"));
			}
		}
		else if (program.hasAccounting())
			vendorText.setText("");
		else
			vendorText.setText(program.getLiteral("Current Receipt"));
    	vendorText.setTextSize(fontSize);
        vendorText.setSingleLine();
        vendorText.setEllipsize(TextUtils.TruncateAt.END);
        
        TextView spacerText = new TextView(program.getContext());
        spacerText.setBackgroundColor(headingBackground);
        spacerText.setGravity(Gravity.RIGHT);
        spacerText.setTextColor(headingTextColor);
        spacerText.setText(program.getLiteral(""));
        spacerText.setTextSize(fontSmallSize);
        
		TextView poNumberText = new TextView(program.getContext());
		poNumberText.setBackgroundColor(headingBackground);
		poNumberText.setGravity(Gravity.RIGHT);
		poNumberText.setTextColor(headingTextColor);
		// Calls isEmpty on poNumber whenever currentReceiving is set, so poNumber must be non-null
		// then; an empty number shows the Set P.O. prompt.
		if (program.currentReceiving != null && !program.currentReceiving.poNumber.isEmpty())
			poNumberText.setText(program.currentReceiving.poNumber);
		else
	    	poNumberText.setText(program.getLiteral("Set P.O."));
		poNumberText.setTextSize(fontSize);

		itemEditText = new EditText(program.getContext()); 
		itemEditText.setBackgroundColor(Color.WHITE);
		itemEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		itemEditText.setTextColor(Color.BLACK);
		itemEditText.setTextSize(fontLargeSize);
		itemEditText.setPadding(0, 0, 0, 2);
		// With TYPE_NULL the input method runs in a plain key-event mode, so typed keys, Enter
		// included, arrive as key events the listener below can see.
		itemEditText.setInputType(InputType.TYPE_NULL);
		try 
		{
		    // Reflection sets TextView's private cursor resource so the cursor uses blackcursor;
		    // if the field is absent or inaccessible the exception is ignored and the default
		    // cursor stays.
		    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
		    f.setAccessible(true);
		    f.set(itemEditText, R.drawable.blackcursor);
		} 
		catch (Exception ignored) 
		{
		}
		
		itemEditText.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// On a touch release, focus is dropped, the keyboard is requested, and 500 ms
				// later the field is made focusable, refocused and the keyboard requested again;
				// returning true keeps the EditText from handling this release itself, while other
				// touch actions go on to it.
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					final InputMethodManager imm = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

					View view = program.getActivity().getCurrentFocus();
					if (view != null)
						view.clearFocus();
		               imm.showSoftInput(itemEditText, InputMethodManager.SHOW_IMPLICIT);
	
		              itemEditText.postDelayed(new Runnable ()
		              {
	                      public void run()
	                      {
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
		itemEditText.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				String e = event.toString();
				// Only the Enter key-up acts, so the text is not submitted twice, and the screen
				// it opens gets no release. The text is trimmed before use.
				if (event.getAction() == KeyEvent.ACTION_UP)
				{
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					{
						// The selected button picks the action: scan mode looks the text up as an
						// item for the receipt, search mode runs a search with it. An empty field
						// still goes through, as an empty string.
						if (scanButton.isSelected())
						{
							itemEditText.requestFocus();
							InputMethodManager imm = (InputMethodManager)program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);
							program.hideNavigation();
							program.getItemForReceipt(itemEditText.getText().toString().trim(), true, false);
						}
						else
						{
							itemEditText.requestFocus();
							InputMethodManager imm = (InputMethodManager)program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);
							program.hideNavigation();
							program.searchReceiptItems(itemEditText.getText().toString().trim());
						}
						// Clearing after either branch leaves the field empty for the next scan or
						// search.
						itemEditText.setText("");
					}
				}
				// Enter's press and release are taken here, so the field moves no focus; other
				// keys go on to the EditText.
				return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
		
		// Tapping anywhere in the vendor group or the P.O. group opens its editing screen, tagged
		// as opened from this screen.
		vendorNameView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				itemEditText.requestFocus();
				InputMethodManager imManager = (InputMethodManager)program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imManager.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);
				program.showSelectVendorScreen(AccuCount.SET_VENDOR_SCREEN_FROM_SEARCH);
			}
		});		
		
		poNumberView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				itemEditText.requestFocus();
				InputMethodManager imManager = (InputMethodManager)program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imManager.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);
				program.showSetPOScreen(AccuCount.SET_PO_SCREEN_FROM_SEARCH);
			}
		});		
		
		// The italic face is null unless an android: font name was given.
		TextView readyText = new TextView(program.getContext());
		readyText.setBackgroundColor(background);
		readyText.setGravity(Gravity.CENTER_HORIZONTAL);
		readyText.setTextColor(textColor);
		readyText.setText(program.getLiteral("Ready to Scan or Search Item"));
		readyText.setTypeface(italic);
		readyText.setTextSize(fontSize);
		
		LinearLayout.LayoutParams line1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		line1Params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		// A bottom margin of row minus 8 separates the field from the ready text below it.
		line1Params.setMargins(0, 0, 0, row-8);
		LinearLayout.LayoutParams line2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		line2Params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;;
		line2Params.setMargins(0, 0, 0, 0);
		
		// The body takes what is left after the heading and button row: 1920 - 192 - 213 = 1515
		// pixels in the example above.
		LinearLayout.LayoutParams layoutViewParams = new LinearLayout.LayoutParams(viewWide, viewHigh - headingHigh - row);
		layoutViewParams.gravity = Gravity.TOP;;
		layoutViewParams.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams headingViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headingHigh);
		headingViewParams.gravity = Gravity.TOP;
		headingViewParams.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams headingTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headingTextParams.gravity = Gravity.LEFT;
		headingTextParams.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams vendorTextParams = new LinearLayout.LayoutParams(viewWide/3*2, LinearLayout.LayoutParams.WRAP_CONTENT);
		vendorTextParams.gravity = Gravity.LEFT;
		vendorTextParams.setMargins(8, 0, 0, 0);
		vendorTextParams.weight = 2;
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(viewWide/3, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.RIGHT;
		textParams.setMargins(0, 0, 8, 0);
		textParams.weight = 1;
		LinearLayout.LayoutParams poNumberTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		poNumberTextParams.gravity = Gravity.RIGHT;
		poNumberTextParams.setMargins(0, 0, 8, 0);
		LinearLayout.LayoutParams vNameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		vNameLayoutParams.gravity = Gravity.LEFT;
		vNameLayoutParams.setMargins(8, 0, 0, 0);
		vNameLayoutParams.weight = 2;
		LinearLayout.LayoutParams poNumberLayoutParams = new LinearLayout.LayoutParams(viewWide/2, LinearLayout.LayoutParams.WRAP_CONTENT);
		poNumberLayoutParams.gravity = Gravity.RIGHT;
		poNumberLayoutParams.setMargins(0, 0, 8, 0);
		poNumberLayoutParams.weight = 1;
		// Both icons are square, iconSize on each side.
		LinearLayout.LayoutParams vIconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		vIconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		vIconParams.setMargins(0, 2, 0, 0);
		LinearLayout.LayoutParams poIconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		poIconParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		poIconParams.setMargins(0, 2, 0, 0);
		LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, row);
		buttonRowParams.gravity = Gravity.CENTER_HORIZONTAL;
		buttonRowParams.setMargins(0, 4, 0, 4);
		// Each button is 4 pixels smaller than its column with 2-pixel margins on both sides, so
		// the three buttons fill the three columns: 356 + 2 + 2 = 360 when column is 360.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(column-4, row-4);
		buttonParams.gravity = Gravity.CENTER_VERTICAL;
		buttonParams.setMargins(2, 2, 2, 2);
		// The field spans the view width less one border, with half a border on each side so it
		// sits centered; 1080 - 27 = 1053 wide in the example.
		LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(viewWide-border, row-border);
		editTextParams.gravity = Gravity.CENTER;
		editTextParams.setMargins(border/2, 0, border/2, 0);
		
		headingLine1View.addView(headingTitle, headingTextParams);
		buttonRow.addView(scanButton, buttonParams);
		buttonRow.addView(searchButton, buttonParams);
		buttonRow.addView(reviewButton, buttonParams);
		
		vendorNameView.addView(vendorIcon, vIconParams);
		vendorNameView.addView(vendorText, vendorTextParams);
		poNumberView.addView(poIcon, poIconParams);
		poNumberView.addView(poNumberText, poNumberTextParams);

		
		
		headingLine2View.addView(vendorNameView, vNameLayoutParams);
		headingLine2View.addView(poNumberView, poNumberLayoutParams);
		
		headingView.addView(headingLine1View, headingTextParams);
		headingView.addView(headingLine2View, headingTextParams);

		line1View.addView(itemEditText, editTextParams);
		line2View.addView(readyText, line2Params);
		layoutView.addView(line1View, line1Params);
		layoutView.addView(line2View, line2Params);
		layoutView.setBackgroundColor(background);
		
		// Top to bottom: heading, button row, body.
		mainView.addView(headingView, headingViewParams);
		mainView.addView(buttonRow, buttonRowParams);
		mainView.addView(layoutView, layoutViewParams);
		main.addView(mainView, mainParams);
		mainView.requestLayout();
		main.setVisibility(View.VISIBLE);
		// bringToFront draws the frame above the program's other views.
		main.bringToFront();
		main.invalidate();
		
		// Focusing the field last sends scanner input straight into it once the screen appears.
		itemEditText.requestFocus();
	}
}
