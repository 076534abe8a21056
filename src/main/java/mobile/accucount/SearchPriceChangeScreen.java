/*
 * Shows a panel where the user enters an item code, by scanner or by keyboard search, and sends it
 * to the host program for a price change. initialize() must run first: it reads layout and font
 * settings from a Hashtable, turns percentage positions and sizes into pixels against the screen
 * size, and adds an invisible FrameLayout to the host. show() rebuilds every child view on each
 * call, wires the three buttons and the edit field, and makes the frame visible. The Scan and
 * Search buttons act as a two-way toggle through their selected state. When Enter is released in
 * the field, the trimmed text goes to program.getItemForPriceChange if Scan is selected, or to
 * program.searchPriceChangeItems otherwise, and the field is then cleared.
 */
package mobile.accucount;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class SearchPriceChangeScreen
{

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
	   * Top, Left, Width and Height are percentages of the screen size, not pixels; initialize()
	   * scales them into the view* fields below.
	   */
	  int top = 0;
	  int left = 0;
	  int width = 100;
	  int height = 100;
	  /**
	   * Pixel size and offset of the panel, derived in initialize() and reused by show() for every
	   * layout.
	   */
	  int viewWide = 100;
	  int viewHigh = 100;
	  int viewTop = 0;
	  int viewLeft = 0;
	  /**
	   * Heading bar height in pixels; it is derived from the full screen height, not from the
	   * panel height.
	   */
	  int headingHigh = 0;
	  int iconSize = 0;
	  /**
	   * row is the height of one layout row (panel height / numRows), and column is one third of
	   * the panel width, one per button.
	   */
	  int row = 0;
	  int column = 0;
	  int border = 0;
	  int titleHeight = 20;
	  /**
	   * This is set false only when the Orientation parameter equals "Landscape", ignoring case.
	   * show() switches the host's orientation to match it.
	   */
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
	  int textColor = Color.BLACK;
	  /**
	   * Number of rows the panel height is split into. It must be positive, because a Rows value
	   * of 0 makes viewHigh / numRows throw ArithmeticException.
	   */
	  int numRows = 9;
	  
	  Hashtable parameters;
	  
	  public SearchPriceChangeScreen(AccuCount program)
	  {
	    this.program = program;
	  }

	  /**
	   * Must be called before show(), hide() or setScanText(), because it creates main and
	   * computes every size that show() uses. With a null parameters table, every default is kept,
	   * and typeface, bold and italic stay null.
	   */
	  public void initialize(Hashtable parameters)
	  {
		main = new FrameLayout(program.getContext());
		main.setFocusable(false);
		mainView = new LinearLayout(program.getContext());
	    this.parameters = parameters;
	    
	    // Display metrics come from the host activity's default display; the density switch below
	    // uses them.
	    DisplayMetrics dm = new DisplayMetrics();
		Activity activity = program.getActivity();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int densityDpi = dm.densityDpi;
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
		
	    if (parameters != null)
	    {	    	
		    // These four values are parsed without a try block, so a non-numeric Top, Left, Width
		    // or Height throws NumberFormatException out of initialize(). The font sizes and Rows
		    // below instead fall back to their defaults.
		    String value = (String)parameters.get("Top");
		    if (value != null && value.length() > 0)
		      top = Integer.parseInt(value);
		    
		    value = (String)parameters.get("Left");
		    if (value != null && value.length() > 0)
		      left = Integer.parseInt(value);  
		    
		    value = (String)parameters.get("Width");
		    if (value != null && value.length() > 0)
		    	width = Integer.parseInt(value);
		    
		    value = (String)parameters.get("Height");
		    if (value != null && value.length() > 0)
		    	height = Integer.parseInt(value);
		    
		    value = (String)parameters.get("Orientation");
		    // A missing Orientation keeps portrait.
		    if (value != null && value.compareToIgnoreCase("Landscape") == 0) 
		   	  portrait = false;
		    
		    // Underscores in FontName become spaces. With no FontName, a platform family is used
		    // through the "android:" prefix, handled below.
		    String fontName = (String)parameters.get("FontName");
		    if (fontName != null && fontName.length() > 0)
		      fontName = fontName.replaceAll("_", " ");
		    else
		      fontName = "android:arial";
		    String fontStyle = (String)parameters.get("FontStyle");
		    
		    value = (String)parameters.get("FontSize");
		    // An unparsable FontSize resets to 20 instead of keeping an earlier value;
		    // FontSmallSize, FontLargeSize and Rows follow the same pattern below.
		    if (value != null && value.length() > 0) 
		    {	      
		      try
		      {
		    	fontSize = Integer.parseInt(value);
		      }
		      catch (NumberFormatException err)
		      {
		    	fontSize = 20;
		      }
		    }
		    
		    value = (String)parameters.get("FontSmallSize");
		    if (value != null && value.length() > 0) 
		    {	      
		      try
		      {
		    	fontSmallSize = Integer.parseInt(value);
		      }
		      catch (NumberFormatException err)
		      {
		    	fontSmallSize = 15;
		      }
		    }
		    
		    value = (String)parameters.get("FontLargeSize");
		    if (value != null && value.length() > 0) 
		    {	      
		      try
		      {
		    	fontLargeSize = Integer.parseInt(value);
		      }
		      catch (NumberFormatException err)
		      {
		    	fontLargeSize = 30;
		      }
		    }
		    
		    value = (String)parameters.get("Rows");
		    if (value != null && value.length() > 0) 
		    {	      
		      try
		      {
		    	numRows = Integer.parseInt(value);
		      }
		      catch (NumberFormatException err)
		      {
		    	numRows = 9;
		      }
		    }
		    
		    if (fontStyle == null) 
		      fontStyle = "Plain";
		    
		    // The style names are compared exactly, ignoring case, so at most one of these tests
		    // matches. Any other value, including "Plain" or an unknown word, leaves
		    // Typeface.NORMAL.
		    int style = Typeface.NORMAL;
		    if (fontStyle.compareToIgnoreCase("BOLD") == 0) 
		      style = Typeface.BOLD;
		    if (fontStyle.compareToIgnoreCase("ITALIC") == 0) 
		      style = Typeface.ITALIC;
		    if (fontStyle.compareToIgnoreCase("BOLDITALIC") == 0) 
		      style = Typeface.BOLD_ITALIC;

		    // The match ignores case, and then the first eight characters, the length of
		    // "android:", are dropped. For example, "android:arial" becomes the family "arial",
		    // created in the chosen style plus bold and italic variants.
		    if (fontName.toLowerCase().contains("android:")) 
		    {
		      fontName = fontName.substring(8);
		      typeface = Typeface.create(fontName, style);
		      bold = Typeface.create(fontName, Typeface.BOLD);
		      italic = Typeface.create(fontName, Typeface.ITALIC);
		    }
		    else 
		    {
		      // Other names load from the app assets as the lowercased name plus ".ttf", so "My
		      // Font" is read as "my font.ttf". If loading fails, a toast is shown and typeface
		      // stays null. bold and italic are never set on this branch.
		      fontName = fontName + ".ttf";
		      try 
		      {
		        typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase());
		      }
		      catch (Exception err)
		      {
		    	Toast.makeText(program.getContext(), "Font " + fontName + " doesn't exist for this app", Toast.LENGTH_LONG).show();
		      }
		    }
	    }
	    
	    // Colours are looked up by key from the host; show() applies them to the body and the
	    // heading.
	    background = program.getBackgroundColor("LoginScreen");
	    headingBackground = program.getBackgroundColor("SESSION_HEADING");
	    headingTextColor = program.getTextColor("SESSION_HEADING");

	    Point screenSize = program.getDeviceScreenSize(portrait, true);
	    
	    int screenWidth = screenSize.x;
	    int screenHeight = screenSize.y;
	    
	    // Each product is divided in integer arithmetic, so it is already truncated before
	    // Math.round sees it. For example, 50% of a 1081 px width gives 54050 / 100 = 540.
	    viewWide = Math.round(width * screenWidth / 100); 
	    viewHigh = Math.round(height * screenHeight / 100);
	    viewTop = Math.round(top * screenHeight / 100);
	    viewLeft = Math.round(left * screenWidth / 100);
	    
	    // border is 1/40 of the panel width, so 800 px gives 20. show() takes it off the edit
	    // field's width and height and splits it into two side margins of 10.
	    border = viewWide / 40;
	    
	    headingHigh = screenHeight / 20;
	    // Integer division runs first: with a 1280 px screen, headingHigh is 64, and iconSize is
	    // 64 / 4 * 3 = 48.
	    iconSize = headingHigh / 4 * 3;
	    row = viewHigh / numRows;
	    column = viewWide / 3;

	    // The frame here only holds a white placeholder; show() removes it and rebuilds the real
	    // content with the same margins.
	    LayoutParams mainParams = new LayoutParams(viewWide, viewHigh);
	    mainParams.setMargins(viewLeft, viewTop, 0, 0);
	    mainParams.gravity = Gravity.TOP;

	    
	    mainView.setBackgroundColor(Color.WHITE);
	    main.addView(mainView, mainParams);

	    LayoutParams viewPadParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    program.addView(main, viewPadParams);
	    
		mainView.requestLayout();
		// The frame stays hidden until show() is called.
		main.setVisibility(View.INVISIBLE);		
	  }
	  
	  /**
	   * The null check lets this run before initialize(). It only hides the frame and keeps every
	   * view in place for the next show().
	   */
	  public void hide()
	  {
		if (main != null)
			main.setVisibility(View.INVISIBLE);
	  }
	  
	  /**
	   * This returns false before initialize() and while the frame is hidden.
	   */
	  public boolean isShowing()
	  {
		  if (main != null && main.getVisibility() == View.VISIBLE)
			  return true;
		  else
			  return false;
	  }
	  
	  /**
	   * With process false, the data only fills the field and waits for a real Enter. With process
	   * true, it is routed and the field is cleared at once.
	   */
	  public void setScanText(String data, boolean process)
	  {
		  itemEditText.setText(data);
		  if (process)
		  {
				// A synthetic Enter key-up is dispatched so scanned text goes through the same
				// onKey path as typed input; show() must have run first, or itemEditText is null.
				KeyEvent event = new KeyEvent (0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0, 0, 0, 0);
				itemEditText.dispatchKeyEvent(event);
		  }
	  }
	  
	  
	  /**
	   * Every call makes new views and listeners and replaces scanButton, searchButton and
	   * itemEditText. Any selection or typed text from an earlier show() is lost, and Scan starts
	   * selected again.
	   */
	  public void show()
	  {
		if (portrait)
			program.setPortrait();
		else
			program.setLandscape();
		// This drops the previous content, including the placeholder from initialize(), so
		// repeated calls do not stack panels.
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

	    
	    LayoutParams mainParams = new LayoutParams(viewWide, viewHigh);
	    mainParams.setMargins(viewLeft, viewTop, 0, 0);
	    mainParams.gravity = Gravity.TOP;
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
	    Drawable image = program.getGraphicImage("SELECTED_BUTTON", column, row, program.getLiteral("Scan Items"));
	    Drawable pressedImage = program.getPressedStateImage("SELECTED_BUTTON_DOWN", image, true);
	    Drawable unselectedImage = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Scan Items"));
	    // A StateListDrawable uses the first entry whose states match, so the selected image is
	    // listed first and the empty spec comes last as the fallback.
	    StateListDrawable states = new StateListDrawable();
	    states.addState(new int[] {android.R.attr.state_selected}, image);
	    states.addState(new int[] {-android.R.attr.state_active}, unselectedImage);
	    states.addState(new int[] {android.R.attr.state_pressed}, pressedImage);
	    states.addState(new int[] { }, unselectedImage);
	    scanButton.setBackgroundDrawable(states);
	    scanButton.setSelected(true);
	    scanButton.setOnClickListener(new OnClickListener() 
	    {
	      @Override
		  public void onClick(View v)
	      {
	    	// Scan mode clears the field, focuses it and hides the soft keyboard, so the next
	    	// Enter, from a scanner or from setScanText, goes to getItemForPriceChange.
	    	itemEditText.setText("");
	    	itemEditText.requestFocus();
  	    	InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);    

	    	searchButton.setSelected(false);
	    	scanButton.setSelected(true);
	      }
	    });

	    searchButton = new Button(program.getContext());
	    image = program.getGraphicImage("SELECTED_BUTTON", column, row, program.getLiteral("Search Item"));
	    pressedImage = program.getPressedStateImage("SELECTED_BUTTON_DOWN", image, true);
	    unselectedImage = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Search Item"));
	    states = new StateListDrawable();
	    states.addState(new int[] {android.R.attr.state_selected}, image);
	    states.addState(new int[] {-android.R.attr.state_active}, unselectedImage);
	    states.addState(new int[] {android.R.attr.state_pressed}, pressedImage);
	    states.addState(new int[] { }, unselectedImage);
	    searchButton.setBackgroundDrawable(states);
	    searchButton.setSelected(false);
	    searchButton.setOnClickListener(new OnClickListener() 
	    {
	      @Override
		  public void onClick(View v)
	      {
	          // Search mode focuses the field and asks for the soft keyboard, so the typed text
	          // goes to searchPriceChangeItems when Enter is released.
	          InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	          itemEditText.requestFocusFromTouch();
	          imm.showSoftInput(itemEditText, InputMethodManager.SHOW_IMPLICIT);

	    	scanButton.setSelected(false);
	    	searchButton.setSelected(true);
	      }
	    });

	    
	    // Review has no selected state, only pressed and default images, because it opens a screen
	    // instead of changing the Enter mode.
	    Button reviewButton = new Button(program.getContext());
	    image = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Review Price Changes"));
	    pressedImage = program.getPressedStateImage("SELECTED_BUTTON_DOWN", image, true);
	    unselectedImage = image;
	    states = new StateListDrawable();
	    states.addState(new int[] {android.R.attr.state_pressed}, pressedImage);
	    states.addState(new int[] { }, unselectedImage);
	    reviewButton.setBackgroundDrawable(states);

	    
	    
	    reviewButton.setTextSize(fontSmallSize);
	    reviewButton.setOnClickListener(new OnClickListener()
	    {
			@Override
			public void onClick(View arg0)
			{
				// The field is focused and the keyboard hidden before the review screen opens, so
				// no keyboard is left over it.
				itemEditText.requestFocus();
    			InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);    
				program.showReviewPriceChangesScreen();
			}
	    	
	    });
	    
	    Resources resources = program.getActivity().getResources();
	    Drawable icon = resources.getDrawable(R.drawable.edit2);
	    ImageView imageView = new ImageView(program.getContext());
	    imageView.setImageDrawable(icon);
	    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	    imageView.setBackgroundColor(headingBackground);
	    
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
	    sessionText.setText("");
	    sessionText.setTextSize(fontSize);
	    sessionText.setSingleLine();
	    
	    TextView sessionInfoText = new TextView(program.getContext());
	    sessionInfoText.setBackgroundColor(headingBackground);
	    sessionInfoText.setGravity(Gravity.RIGHT);
	    sessionInfoText.setTextColor(headingTextColor);
	    sessionInfoText.setText("");
	    sessionInfoText.setTextSize(fontSize);

	    itemEditText = new EditText(program.getContext());
		itemEditText.setBackgroundColor(Color.WHITE);
		itemEditText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		itemEditText.setTextColor(Color.BLACK);
		itemEditText.setTextSize(fontLargeSize);
		itemEditText.setPadding(0, 0, 0, 2);
		// With TYPE_NULL, the input method works by sending raw key events, and that is what lets
		// the OnKeyListener below see the Enter key.
		itemEditText.setInputType(InputType.TYPE_NULL);
	    try
	    {
	        // This writes a private TextView field through reflection. Any failure, such as the
	        // field not existing on the running platform or access being refused, is swallowed,
	        // and the default cursor is kept.
	        Field f1 = TextView.class.getDeclaredField("mCursorDrawableRes");
	        f1.setAccessible(true);
	        f1.set(itemEditText, R.drawable.blackcursor); // black cursor so it stays visible on the white background
	    } 
	    catch (Exception ignored)
	    {
	    	
	    }
	    
		// When a touch is released, whatever has focus is cleared and the keyboard is requested.
		// 500 ms later, the field is made focusable, refocused and asked for the keyboard again.
		// Returning true consumes only the release; other touch actions return false and reach the
		// EditText.
		itemEditText.setOnTouchListener(new View.OnTouchListener() 
		{
		    @Override
			public boolean onTouch(View v, MotionEvent event) 
		    {  
		        if (event.getAction()==MotionEvent.ACTION_UP)
		        {
		        	final InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        	View view = program.getActivity().getCurrentFocus();
		        	if (view != null)
		        		view.clearFocus();
		            imm.showSoftInput(itemEditText, InputMethodManager.SHOW_IMPLICIT);
		        	itemEditText.postDelayed(new Runnable() 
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
		        else
		        	return false;
		    }
	    });  
		itemEditText.setOnKeyListener(new View.OnKeyListener() 
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
		    {
		    	event.toString();
		        if(event.getAction() == KeyEvent.ACTION_UP &&
		                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		        {
		    	  // The Enter mode is read from the Scan button's selected state at the moment of
		    	  // the key event, and the two button listeners set that state.
		    	  if (scanButton.isSelected())
		    	  {
				        itemEditText.requestFocus();
		  			    InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		  			    imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);    
		  			    program.hideNavigation();
		        		program.getItemForPriceChange(itemEditText.getText().toString().trim());		    	    
		    	  }
		    	  else
		    	  {
				        itemEditText.requestFocus();
		  			    InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		  			    imm.hideSoftInputFromWindow(itemEditText.getWindowToken(), 0);    
		  			    program.hideNavigation();
		        		program.searchPriceChangeItems(itemEditText.getText().toString().trim());
		    	  }
		    	  // The field is cleared only after the routed call has taken its text, so the
		    	  // next scan starts from an empty field.
		    	  itemEditText.setText("");
		        } 
		        // Enter acts on its release, and its press and release are both taken here, so
		        // neither this field nor the screen it opens moves the focus.
		        return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		    }
		});

	    TextView lineText = new TextView(program.getContext());
	    lineText.setBackgroundColor(background);
	    lineText.setGravity(Gravity.CENTER_HORIZONTAL);
	    lineText.setTextColor(textColor);
	    lineText.setText(program.getLiteral("Ready to Scan or Search Item"));
	    lineText.setTypeface(italic);
	    lineText.setTextSize(fontSize);

	    LinearLayout.LayoutParams line1StartParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    line1StartParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
	    // The bottom margin puts about one row of space between the edit field and the status
	    // line; with row 133, it is 125 px.
	    line1StartParams.setMargins(0, 0, 0, row - 8);

	    LinearLayout.LayoutParams line2StartParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    line2StartParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
	    line2StartParams.setMargins(0, 0, 0, 0);

	    // The field is viewWide - border wide, plus two border / 2 margins. With viewWide 800 and
	    // border 20, that is 780 + 10 + 10 = 800.
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWide - border, row - border);
	    layoutParams.gravity = Gravity.CENTER;
	    layoutParams.setMargins(border / 2, 0, border / 2, 0);

	    // The body takes the panel height left after the heading and one button row; for example,
	    // 1200 - 64 - 133 = 1003.
	    LinearLayout.LayoutParams layoutViewParams = new LinearLayout.LayoutParams(viewWide, viewHigh - headingHigh - row);
	    layoutViewParams.gravity = Gravity.TOP;
	    layoutViewParams.setMargins(0, 0, 0, 0);

	    LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headingHigh);
	    headingParams.gravity = Gravity.TOP;
	    headingParams.setMargins(0, 0, 0, 0);

	    LinearLayout.LayoutParams headingLine1Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    headingLine1Params.gravity = Gravity.LEFT;
	    headingLine1Params.setMargins(0, 0, 0, 0);

	    // The title starts at one third of the width and the session area at two thirds. The
	    // weights then share any leftover width 2:1 in favour of the title.
	    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(viewWide / 3, LayoutParams.WRAP_CONTENT);
	    titleParams.gravity = Gravity.LEFT;
	    titleParams.setMargins(8, 0, 0, 0);
	    titleParams.weight = 2;

	    LinearLayout.LayoutParams sessionParams = new LinearLayout.LayoutParams((viewWide / 3) * 2, LayoutParams.WRAP_CONTENT);
	    sessionParams.gravity = Gravity.RIGHT;
	    sessionParams.setMargins(0, 0, 8, 0);
	    sessionParams.weight = 1;

	    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    labelParams.gravity = Gravity.RIGHT;
	    labelParams.setMargins(0, 0, 8, 0);

	    LinearLayout.LayoutParams sessionIconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
	    sessionIconParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	    sessionIconParams.setMargins(0, 2, 0, 0);

	    LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, row);
	    buttonRowParams.gravity = Gravity.CENTER_HORIZONTAL;
	    buttonRowParams.setMargins(0, 4, 0, 4);
	    
	    // Each button is 4 px smaller than its cell, with 2 px margins on every side, so the three
	    // buttons fill 3 × column. The same params object is shared by all three.
	    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(column - 4, row - 4);
	    buttonParams.gravity = Gravity.CENTER_VERTICAL;
	    buttonParams.setMargins(2, 2, 2, 2);

	    headingLine1View.addView(titleText, titleParams);
	    
	    buttonRow.addView(scanButton, buttonParams);
	    buttonRow.addView(searchButton, buttonParams);
	    buttonRow.addView(reviewButton, buttonParams);

	    sessionView.addView(sessionText, labelParams);
	    sessionView.addView(sessionInfoText, labelParams);

	    headingLine1View.addView(sessionView, sessionParams);
	    headingView.addView(headingLine1View, headingLine1Params);

	    line1View.addView(itemEditText, layoutParams);
	    line2View.addView(lineText, line2StartParams);
	    layoutView.addView(line1View, line1StartParams);
	    layoutView.addView(line2View, line2StartParams);
	    layoutView.setBackgroundColor(background);

	    // These are added top to bottom: the heading, then the button row, then the body with the
	    // field and status line.
	    mainView.addView(headingView, headingParams);
	    mainView.addView(buttonRow, buttonRowParams);
	    mainView.addView(layoutView, layoutViewParams);

	    // The margins place the panel at the percentage offset that initialize() computed, inside
	    // the full-screen frame.
	    main.addView(mainView, mainParams);

		mainView.requestLayout();
		main.setVisibility(View.VISIBLE);		
		// bringToFront puts the frame in front of the host's other children, and focusing the
		// field lets scanner key events reach its OnKeyListener.
		main.bringToFront();
		main.invalidate();
		itemEditText.requestFocus();		    
	  }
	}
