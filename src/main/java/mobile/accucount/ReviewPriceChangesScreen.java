/*
 * Builds and runs an Android screen that lists pending inventory price changes, one row per item
 * with description, current price and new price, plus delete and edit icons and Back, New Price
 * Change and Send buttons. initialize turns percentage geometry and font settings from a setup
 * table into pixel sizes and typefaces, and adds a hidden root frame to the host program, so it
 * must run before show, hide or bringToFront. setItems wraps each InventoryItem in an ItemPanel
 * row, gives it a touch handler that routes by horizontal position, and calls show, which rebuilds
 * the whole view tree and binds ItemsAdapter to those stored rows. Deleting and sending go through
 * confirmation dialogs that hand the work to the host; deleteInProgress stops a second delete
 * dialog while one is pending.
 */
package mobile.accucount;

import QuasaRen.InventoryItem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Screen object owned by the host program; it keeps the layout sizes, colours and row list between
 * show calls, and every show rebuilds its views from these fields.
 */
public class ReviewPriceChangesScreen
{
	/**
	 * Host that supplies the context, colours, translated literals, images, navigation and the
	 * price change operations this screen calls.
	 */
	AccuCount program = null;
	FrameLayout 		main = null;
	LinearLayout 		mainPanel = null;
	LinearLayout 		headingView = null;
	LinearLayout 		headingLine1View = null;
	LinearLayout 		sessionView = null;
	LinearLayout 		gridHeader = null;
	RelativeLayout 		buttonPanel = null;
	GridView 					gridView = null;			
	Button 						thisBackButton = null;
	Button						newPriceChangeButton = null;
	Button						sendToAccountingButton = null;
	ItemsAdapter			gridViewAdapter;
	/**
	 * Holds ItemPanel rows built by setItems, not raw InventoryItems; null when setItems was given
	 * null.
	 */
	Vector						itemList = null;
	
	/**
	 * Top, left, width and height are percentages of the device screen read from the setup table;
	 * the view values below are the same measures in pixels.
	 */
	int 						top = 0;
	int 						left = 0; 
	int 						width = 0;
	int 						height = 0;
	int 						viewWide = 0;
	int 						viewHigh = 0;
	int 						viewTop = 0;
	int 						viewLeft = 0; 
	/**
	 * Derived in initialize from the pixel size: border is one percent of the width, column and
	 * row are the button width and height, and iconSize is the edit and delete icon edge.
	 */
	int 						border = 0;
	int							column = 0;
	int							row = 0;
	int							headingHigh = 0;
	int							iconSize = 0;

	/**
	 * The font sizes keep their previous value (0 at first) when the setup key is absent; the
	 * fallbacks in initialize apply only to values that fail to parse.
	 */
	int       			fontSize;
	int		    			fontSmallSize;
	int		    			fontLargeSize;
	

	Typeface 			typeface = null;
	Typeface	  	typefaceBold = null;
	Typeface	  	typefaceItalic = null;

	boolean			portrait = true;
	
	int          backgroundColor = 0;
  int          headingBackground = 0;
  int          headingTextColor = 0;
	int 				 selectedColor = Color.BLUE;
	int					 stripeColor = 0;
	int					 textColor = 0;
	int          selectedTextColor = 0;
	
  /**
   * First visible grid row to restore after a rebuild; -1 means no restore.
   */
  int          lastScrollPosition = -1;
  /**
   * Set by confirmDelete, cleared by its No button or by the next setItems call; while set, delete
   * taps on rows are ignored.
   */
  boolean      deleteInProgress = false;

	
	/**
	 * Stores only the host; initialize must run before any method that touches main.
	 */
	public ReviewPriceChangesScreen(AccuCount program)
	{
		this.program = program;
	}
	
	/**
	 * Requires initialize to have created main.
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
	 * Reads geometry, orientation and fonts from setupData, converts them to pixels against the
	 * device screen, and adds an invisible root frame to the host. An unparseable Top, Left, Width
	 * or Height string throws NumberFormatException out of this method, since those parses are not
	 * caught.
	 */
	public void initialize(Hashtable setupData )    
	{
		String fontName = null;
		String fontStyle = null;
		
		// This panel only fills the frame until show, which replaces it with a freshly built one.
		mainPanel = new LinearLayout(program.getContext());

		DisplayMetrics 	metrics = new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int dpi = metrics.densityDpi;
		
		if(setupData != null)
		{
			String topStr = (String)setupData.get("Top");
			if(topStr != null && topStr.length() > 0)
				this.top = Integer.parseInt(topStr);
			
			String leftStr = (String)setupData.get("Left");
			if(leftStr != null && leftStr.length() > 0)
				this.left = Integer.parseInt(leftStr);
			
			String widthStr = (String)setupData.get("Width");	
			if(widthStr != null && widthStr.length() > 0)
				this.width = Integer.parseInt(widthStr);
	
			String heightStr = (String)setupData.get("Height");	
			if(heightStr != null && heightStr.length() > 0)
				this.height = Integer.parseInt(heightStr);

			// Only the word Landscape, in any letter case, switches to landscape; any other value
			// or a missing key keeps portrait.
			String orientation = (String)setupData.get("Orientation");	
			if(orientation != null && orientation.compareToIgnoreCase("Landscape") == 0)
				this.portrait = false;
			
			// A missing or empty name falls back to the built-in arial family; otherwise
			// underscores become spaces, so Times_New becomes Times New.
			fontName = (String)setupData.get("FontName");
			if(fontName == null || fontName.length() < 1)
				fontName = "android:arial";
			else
				fontName = fontName.replaceAll("_", " ");
			
			fontStyle = (String)setupData.get("FontStyle");
				
			// An absent key leaves fontSize untouched; a present but non-numeric value such as
			// 20pt falls back to 20. The small and large sizes below follow the same rule with 14
			// and 30.
			String fontSizeStr = (String)setupData.get("FontSize");	
			if(fontSizeStr != null && fontSizeStr.length() > 0)
			{
				try
				{
					fontSize = Integer.parseInt(fontSizeStr);
				}
				catch(NumberFormatException nfe)
				{
					fontSize = 20;
				}
			}

			
			String fontSmallSizeStr = (String)setupData.get("FontSmallSize");	
			if(fontSmallSizeStr != null && fontSmallSizeStr.length() > 0)
			{
				try
				{
					fontSmallSize = Integer.parseInt(fontSmallSizeStr);
				}
				catch(NumberFormatException nfe)
				{
					fontSmallSize = 14;
				}
			}
			
			
			String fontLargeSizeStr = (String)setupData.get("FontLargeSize");	
			if(fontLargeSizeStr != null && fontLargeSizeStr.length() > 0)
			{
				try
				{
					fontLargeSize = Integer.parseInt(fontLargeSizeStr);
				}
				catch(NumberFormatException nfe)
				{
					fontLargeSize = 30;
				}
			}
			
			// Each test below compares the whole string, so an unrecognised style such as Heavy
			// stays at Typeface.NORMAL.
			if(fontStyle == null)
				fontStyle = "Plain";
	
			int fStyle = Typeface.NORMAL;
	
			if(fontStyle.compareToIgnoreCase("BOLD") == 0)
				fStyle = Typeface.BOLD;
			if(fontStyle.compareToIgnoreCase("ITALIC") == 0)
				fStyle = Typeface.ITALIC;
			if(fontStyle.compareToIgnoreCase("BOLDITALIC") == 0)

			fStyle = Typeface.BOLD_ITALIC;

			// Names carrying the android: prefix use a system family; substring(8) drops the eight
			// characters of that prefix, so android:arial yields arial.
			if(fontName.toLowerCase().contains("android:"))
			{	
				String font = fontName.substring(8);
				typeface = Typeface.create(font, fStyle);
				typefaceBold = Typeface.create(font, Typeface.BOLD);
				typefaceItalic = Typeface.create(font, Typeface.ITALIC);
			}
			else
			{
				// Other names load a bundled .ttf asset by lower-cased file name; if loading
				// throws, a toast reports it and typeface stays as it was, and the bold and italic
				// faces are not set on this path.
				fontName += ".ttf";
				
				try
				{
					typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase());
				}
				catch (Exception e)
				{				Toast.makeText(program.getContext(),"Font "+fontName+" doesn't exist for this app",Toast.LENGTH_LONG).show();
									
				}
			}

		}//if setupData != null

		// Colours are read even when setupData is null, so the screen still gets the host's
		// session palette.
		backgroundColor = program.getBackgroundColor("SESSION_BACKGROUND");
    headingBackground = program.getBackgroundColor("SESSION_HEADING");
    headingTextColor = program.getTextColor("SESSION_HEADING");
		textColor = program.getTextColor("SESSION_ROW");    
		stripeColor = program.getBackgroundColor("SESSION_STRIPE");
		selectedColor = program.getBackgroundColor("SESSION_SELECTED");
    selectedTextColor = program.getTextColor("SESSION_SELECTED");
		
		// Percentages become pixels with integer arithmetic, so the division truncates before
		// Math.round sees it: width 33 on a 1080 pixel screen gives 35640 / 100 = 356.
		Point actual = program.getDeviceScreenSize(portrait, true);
		int x = actual.x;
		int y = actual.y;
		
		viewWide = Math.round((width * x)/ 100);  
    viewHigh = Math.round((height * y)/ 100);
    
    viewLeft = Math.round((x * left) / 100);
    viewTop = Math.round((y * top) / 100);

		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setBackgroundColor(backgroundColor);
		
		// Example with viewWide 972 and viewHigh 1600: border 9, column (972 - 27) / 3 = 315, row
		// 160, headingHigh 80 and iconSize (80 / 4) * 3 = 60.
		border = viewWide / 100;
		column = (viewWide - (3 * border)) / 3;
		row = viewHigh / 10;
		headingHigh = viewHigh / 20;
		iconSize = (headingHigh / 4) * 3;
		
		main = new FrameLayout(program.getContext());
		
	  // Both key listeners return false so key events keep travelling to other handlers.
	  main.setOnKeyListener(new View.OnKeyListener() 
	  {
	    public boolean onKey(View v, int keyCode, KeyEvent event) 
	    {
	    	return false;
	    }
	  });
	  
	  mainPanel.setOnKeyListener(new View.OnKeyListener() 
	  {
	    public boolean onKey(View v, int keyCode, KeyEvent event) 
	    {
	    	return false;
	    }
	  });
	  
	  // Setting a click listener makes the panel clickable, so touches on its empty areas are
	  // consumed here instead of reaching views behind it in the host.
	  mainPanel.setOnClickListener(new View.OnClickListener() 
	  {
	    public void onClick(View v) 
	    {
	    }
	  });
	  
		// The panel is placed inside the full-screen frame by its left and top margins, sized to
		// the computed pixel width and height.
		FrameLayout.LayoutParams main_params = new FrameLayout.LayoutParams(viewWide, viewHigh);
		main_params.setMargins(viewLeft, viewTop, 0, 0);
		main_params.gravity = Gravity.TOP;		
		mainPanel.setBackgroundColor(backgroundColor);
		main.addView(mainPanel, main_params);

		// Stays hidden until show or bringToFront.
		main.setVisibility(View.INVISIBLE);
		mainPanel.requestLayout();
		
	  // The root frame fills the host so that the margins above position the panel relative to the
	  // whole screen.
	  program.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * Rebuilds the entire screen: orientation, heading, column headers, buttons, the grid and the
	 * button panel. It can be called again at any time; only the ItemPanel rows in itemList carry
	 * over between calls.
	 */
	public void show()    
	{
		// Orientation is requested from the host before the layout is built with sizes computed
		// for that orientation.
		if(portrait)
			program.setPortrait();
		else
			program.setLandscape();
		
		// Old views are dropped so each call starts from an empty frame with new layouts.
		main.removeAllViews();
		mainPanel = new LinearLayout(program.getContext());
		headingView = new LinearLayout(program.getContext());
		headingLine1View = new LinearLayout(program.getContext());
		sessionView = new LinearLayout(program.getContext());
		gridHeader = new LinearLayout(program.getContext());
		buttonPanel = new RelativeLayout(program.getContext());
		gridView = new GridView(program.getContext());

		mainPanel.setBackgroundColor(backgroundColor);
		headingView.setBackgroundColor(headingBackground);
		gridHeader.setBackgroundColor(headingBackground);
		buttonPanel.setBackgroundColor(backgroundColor);
		gridView.setBackgroundColor(backgroundColor);

		mainPanel.setOrientation(LinearLayout.VERTICAL);
		headingView.setOrientation(LinearLayout.VERTICAL);
		headingView.setGravity(Gravity.CENTER);
		headingLine1View.setOrientation(LinearLayout.HORIZONTAL);
		headingLine1View.setGravity(Gravity.CENTER_VERTICAL);
		sessionView.setOrientation(LinearLayout.HORIZONTAL);
		sessionView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		gridHeader.setOrientation(LinearLayout.HORIZONTAL);
		
		headingView.setFocusable(false);
		gridHeader.setFocusable(false);

		gridView.setPadding(border, border, border, border);
		
		// Save current scroll position so we can restore it after redisplaying
	    if (itemList != null) 
	    {
	        lastScrollPosition = gridView.getFirstVisiblePosition();
	    }
	    else
	        lastScrollPosition = -1;
	    
	    Drawable imgEdit = program.getActivity().getResources().getDrawable(R.drawable.edit2);
		ImageView imgEditView = new ImageView(program.getContext());
		imgEditView.setImageDrawable(imgEdit);
		imgEditView.setScaleType( ScaleType. FIT_XY);
		imgEditView.setBackgroundColor(headingBackground);

    TextView titleView = new TextView(program.getContext());
    titleView.setBackgroundColor(headingBackground);
    titleView.setGravity(Gravity.LEFT);
    titleView.setTextColor(headingTextColor);
    titleView.setText(program.getLiteral("Review Price Changes"));
    titleView.setTextSize(fontSize);
 
    TextView sessionTitleView = new TextView(program.getContext());
    sessionTitleView.setBackgroundColor(headingBackground);
    sessionTitleView.setGravity(Gravity.LEFT);
    sessionTitleView.setTextColor(headingTextColor);
    sessionTitleView.setText("");
    sessionTitleView.setTextSize(fontSize);
    sessionTitleView.setSingleLine();
    
    TextView sessionValueView = new TextView(program.getContext());
    sessionValueView.setBackgroundColor(headingBackground);
    sessionValueView.setGravity(Gravity.RIGHT);
    sessionValueView.setTextColor(headingTextColor);
    sessionValueView.setText("");
    sessionValueView.setTextSize(fontSize);

		// Shared by the heading and the column header row, each one headingHigh tall.
		LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headingHigh);
		titleLayout.gravity = Gravity.TOP;
		titleLayout.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams titleline1Layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleline1Layout.gravity = Gravity.LEFT;
		titleline1Layout.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams logoLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		logoLayout.gravity = Gravity.LEFT;
		logoLayout.setMargins(8, 0, 0, 0);
		logoLayout.weight = 2;
		// Column widths are fractions of the view width, half for description and a quarter for
		// each price, matching the fractions used in getView so headers line up with row values:
		// viewWide 972 gives 972 / 8 = 121, so 484 and 242.
		LinearLayout.LayoutParams titleDescriptionLayout = new LinearLayout.LayoutParams(viewWide/8 * 4, headingHigh);
		titleDescriptionLayout.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		titleDescriptionLayout.setMargins(2 * border, 0, 0, 0);
		LinearLayout.LayoutParams titleAmountLayout = new LinearLayout.LayoutParams(viewWide/8 * 2, headingHigh);
		titleAmountLayout.gravity = Gravity.TOP;
		titleAmountLayout.setMargins(0, 0, border, 0);
		LinearLayout.LayoutParams titlePriceLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, headingHigh);
		titlePriceLayout.gravity = Gravity.TOP;
		// The right margin of border plus iconSize leaves room above the edit icon at the end of
		// each row.
		titlePriceLayout.setMargins(3 * border, 0, border + iconSize , 0);


		TextView titleDescriptionView = new TextView(program.getContext());
		titleDescriptionView.setBackgroundColor(headingBackground);
		titleDescriptionView.setGravity(Gravity.LEFT);
		titleDescriptionView.setTextColor(headingTextColor);
		titleDescriptionView.setText(program.getLiteral("Description"));
		titleDescriptionView.setTextSize(fontSize);

		TextView currentPriceText = new TextView(program.getContext());
		currentPriceText.setBackgroundColor(headingBackground);
		currentPriceText.setGravity(Gravity.CENTER);
		currentPriceText.setTextColor(headingTextColor);
		currentPriceText.setPadding(0, 0, 0, 0);
		currentPriceText.setText(program.createTwoLineString(program.getLiteral("Current Price")));
		currentPriceText.setTextSize(fontSmallSize);
		
		TextView newPriceText = new TextView(program.getContext());
		newPriceText.setBackgroundColor(headingBackground);
		newPriceText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		newPriceText.setTextColor(headingTextColor);
		newPriceText.setPadding(0, 0, 0, 0);
		newPriceText.setText(program.createTwoLineString(program.getLiteral("New Price")));
		newPriceText.setTextSize(fontSmallSize);

		// The title sits in the first heading line; the column titles go in a separate header row
		// under it.
		headingLine1View.addView(titleView, logoLayout);
		headingView.addView(headingLine1View, titleline1Layout);


		mainPanel.addView(headingView, titleLayout);
		gridHeader.addView(titleDescriptionView, titleDescriptionLayout);
		gridHeader.addView(currentPriceText, titleAmountLayout);
		gridHeader.addView(newPriceText, titlePriceLayout);
		mainPanel.addView(gridHeader, titleLayout);


		// getGraphicImage draws the caption into an image column by row pixels. StateListDrawable
		// uses the first entry whose states match, so pressed comes first and the empty state set
		// is the fallback last.
		thisBackButton = new Button(program.getContext());
		Drawable buttonImage = program.getGraphicImage("UNSELECTED_BUTTON", column , row, program.getLiteral("Back"));
		Drawable buttonImagePressed = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", buttonImage, true);
	    
	    StateListDrawable buttonStates = new StateListDrawable();

	    buttonStates.addState(new int[] {android.R.attr.state_pressed}, buttonImagePressed);
	    buttonStates.addState(new int[] {android.R.attr.state_focused}, buttonImage);
	    buttonStates.addState(new int[] { }, buttonImage);
	    
		thisBackButton.setBackgroundDrawable(buttonStates);
		// Referenced by the RIGHT_OF and BELOW rules of the other buttons.
		thisBackButton.setId(953);
		thisBackButton.setPadding(0, 0, 0, 0);
	    
		RelativeLayout.LayoutParams buttonLeftLayout = new RelativeLayout.LayoutParams(column, row);       
		buttonLeftLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		buttonLeftLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		buttonLeftLayout.setMargins(0, border, border / 2, border);
		thisBackButton.setLayoutParams(buttonLeftLayout);
		buttonPanel.addView(thisBackButton);
	    
		// Back returns to whatever screen the host shows before this one.
		thisBackButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				program.showPreviousScreen();
			}
		});
		
		thisBackButton.setFocusable(false);

		newPriceChangeButton = new Button(program.getContext());
		buttonImage = program.getGraphicImage("SELECTED_BUTTON", column, row,
				program.getLiteral(program.getLiteral("New Price Change")));
		buttonImagePressed = program.getPressedStateImage("SELECTED_BUTTON_DOWN", buttonImage, true);

		buttonStates = new StateListDrawable();
		buttonStates.addState(new int[] { android.R.attr.state_pressed },
				buttonImagePressed);
		buttonStates.addState(new int[] { android.R.attr.state_focused },
				buttonImage);
		buttonStates.addState(new int[] {}, buttonImage);

		newPriceChangeButton.setBackgroundDrawable(buttonStates);
		newPriceChangeButton.setId(954);
		newPriceChangeButton.setPadding(0, 0, 0, 0);

		RelativeLayout.LayoutParams buttonRightLayout = new RelativeLayout.LayoutParams(column, row);
		buttonRightLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		buttonRightLayout.addRule(RelativeLayout.RIGHT_OF, thisBackButton.getId());
	    // Placed right of Back and pushed further by one column plus two borders: with column 315
	    // and border 9 the gap is 333 pixels.
	    buttonRightLayout.setMargins(column + (border * 2), border, 0, border);
		newPriceChangeButton.setLayoutParams(buttonRightLayout);
		buttonPanel.addView(newPriceChangeButton);

		newPriceChangeButton.setEnabled(true);

		newPriceChangeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens the host's search screen to choose an item for a new price change.
				program.showSearchPriceChangeScreen();
			}
		});
		

		newPriceChangeButton.setFocusable(false);

		// Display the button that will send the Price Changes.
		sendToAccountingButton = new Button(program.getContext());
		String caption = program.getLiteral("Send Price Changes To Inventory");
		// The wide button spans three columns plus three borders, which is the full view width up
		// to truncation: 3 * 315 + 27 = 972.
		Drawable imageSelected = program.getGraphicImage("SELECTED_BUTTON_WIDE", (column * 3) + (border * 3), row, program.getLiteral(caption));
		Drawable imageUnselected = program.getGraphicImage("UNSELECTED_BUTTON_WIDE", (column * 3) + (border * 3), row, program.getLiteral(caption));
		Drawable imagePressed = program.getPressedStateImage("SELECTED_BUTTON_DOWN_WIDE", imageUnselected, true);

		buttonStates = new StateListDrawable();
		// Because state_enabled is listed before the fallback, an enabled button shows the
		// selected image; a disabled one falls through to the entry that requires state_checkable
		// to be absent, which a plain Button satisfies, and so shows the pressed image.
		buttonStates.addState(new int[] { android.R.attr.state_pressed }, imagePressed);			
		buttonStates.addState(new int[] { android.R.attr.state_focused }, imageSelected);
		buttonStates.addState(new int[] { android.R.attr.state_enabled }, imageSelected);
		buttonStates.addState(new int[] { -android.R.attr.state_checkable }, imagePressed);
		buttonStates.addState(new int[] {}, imageSelected);

		sendToAccountingButton.setBackgroundDrawable(buttonStates);
		sendToAccountingButton.setId(954);
		sendToAccountingButton.setPadding(0, 0, 0, 0);

		RelativeLayout.LayoutParams buttonCenterLayout = new RelativeLayout.LayoutParams(((column * 3) + (border * 3)), row);
		buttonCenterLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Pinned to the bottom of the button panel and kept below the Back and New Price Change
		// row.
		buttonCenterLayout.addRule(RelativeLayout.BELOW, thisBackButton.getId());
		buttonCenterLayout.setMargins(0, 0, 0, border);
		sendToAccountingButton.setLayoutParams(buttonCenterLayout);
		buttonPanel.addView(sendToAccountingButton);
		sendToAccountingButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				
				// Sending goes through confirmSend, which may refuse or ask before acting.
				confirmSend();		
			}
		});
		
		sendToAccountingButton.setFocusable(false);

		// Grid height is seven rows less three borders; with the two heading rows (one row
		// together) and the button panel of two rows plus two borders the total is about the view
		// height: 1093 + 160 + 338 = 1591 of 1600.
		LinearLayout.LayoutParams tableLayout = new LinearLayout.LayoutParams(viewWide, (row * 7) - (border * 3));
		tableLayout.gravity = Gravity.CENTER;
		
		mainPanel.addView(gridView, tableLayout);
		
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setSmoothScrollbarEnabled(true);
		// One column so each ItemPanel occupies a full-width line.
		gridView.setNumColumns(1);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(2);
		gridView.setFocusable(false);

	
	    // The adapter is bound only when there are rows; an empty or null list leaves the grid
	    // with no adapter.
	    if(itemList != null && itemList.size() > 0)
	    {
	    	try
			{
	    		gridViewAdapter = new ItemsAdapter(program.getContext(), itemList);
		    	gridView.setAdapter(gridViewAdapter);
			}
	    	catch(Exception e)
	    	{
	    		String m = e.getMessage();
	    	}
	    	
	        // Jumps back to the saved first visible row when one was recorded.
	        if(lastScrollPosition > -1)
	             gridView.setSelection(lastScrollPosition);
	     }

		thisBackButton.setFocusable(false);
		newPriceChangeButton.setFocusable(false);
		

		// Two rows plus two borders tall, holding the Back and New Price Change pair and the wide
		// send button beneath them.
		LinearLayout.LayoutParams buttonPanelLayout = new LinearLayout.LayoutParams(viewWide, (row + border) * 2);  
		buttonPanelLayout.gravity = Gravity.BOTTOM;
		buttonPanelLayout.setMargins(0, 0, 0, 0);
		mainPanel.addView(buttonPanel, buttonPanelLayout);
		
		FrameLayout.LayoutParams main_params = new FrameLayout.LayoutParams(viewWide, viewHigh);
		main_params.setMargins(viewLeft, viewTop, 0, 0);
		main_params.gravity = Gravity.TOP;
		
		main.addView(mainPanel, main_params);
		mainPanel.requestLayout();
		
		// Made visible and raised above other host views, then redrawn.
		main.setVisibility(View.VISIBLE);
		main.bringToFront();
		main.invalidate();
	}

	/**
	 * False before initialize, because main is still null then.
	 */
	public boolean isShowing()
	{
		if(main != null && main.getVisibility() == View.VISIBLE)
			return true;
		else
			return false;
	}

	/**
	 * Row view that is also the data record: it carries its InventoryItem, its index in itemList,
	 * a selection flag and the two icon views built by getView.
	 */
	class ItemPanel extends LinearLayout
	{
		InventoryItem 	inventoryitem = null;
		boolean			selected = false;
		/**
		 * Index in the list passed to setItems; getView compares it with the requested index to
		 * decide whether a row can be reused as is.
		 */
		int				position = 0;
		ImageView		editicon = null;
		ImageView		deleteIcon = null;

		public ItemPanel(Context context, InventoryItem inventoryitem, int position)
		{
			super(context);

			this.inventoryitem = inventoryitem;
			this.position = position;
		}

	}

	/**
	 * Feeds the stored ItemPanel rows to the grid; each position always maps to the ItemPanel at
	 * that index in items, so rows are rebuilt in place rather than recycled across positions.
	 */
	public class ItemsAdapter extends BaseAdapter
	{
		private Context context;
		private Vector  items = null;

		public ItemsAdapter(Context c, Vector items)
		{
			context = c;
			this.items = items;	
		}

		/**
		 * Zero rows when the adapter holds no list.
		 */
		public int getCount() 
		{
			if(items == null)
				return 0;
			else 
				return items.size();	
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
		 * Even positions use the background colour and odd ones the stripe colour, so position 3
		 * is striped; a selected panel overrides both with the selection colour.
		 */
		public void setBackgroundColor(ItemPanel view, int position)
		{		
			if(position % 2 == 0)
				view.setBackgroundColor(backgroundColor);
			else
				view.setBackgroundColor(stripeColor);
			
			// if this item is currently selected then override
			if(view.selected)
				view.setBackgroundColor(selectedColor);
			
			view.setFocusable(false);
		}
		
		/**
		 * Text turns red when the price change has no matching Item record; otherwise selected
		 * rows use the selected text colour and others the normal one.
		 */
		public void setTextColor(TextView view_, int position)
		{
			ItemPanel itemPanel = (ItemPanel)items.get(position);
			
			if(itemPanel.inventoryitem.item == null)
			{
				view_.setTextColor(Color.RED);
			}
			else
			{			
				if(itemPanel.selected)
					view_.setTextColor(selectedTextColor);
				else
	   				 view_.setTextColor(textColor);
			}

		}
		
		/**
		 * Same striping and selection rule as setBackgroundColor, used for the icon views, but the
		 * selection flag is read from the panel stored at this position.
		 */
		public void setRowColor(View view, int position)
		{
			if(position % 2 == 0)
				view.setBackgroundColor(backgroundColor);
			else
				view.setBackgroundColor(stripeColor);
			
				// If the item on this row is selected then use the selection color.
			ItemPanel panel = (ItemPanel)items.get(position);
			
			if(panel.selected)
				view.setBackgroundColor(selectedColor);

			view.setFocusable(false);
		}

		// Build the row panel for each item referenced by the Adapter
		public View getView(final int index, View convertView, ViewGroup parent) 
		{
			// The row for an index is always the ItemPanel stored at that index.
			ItemPanel panel = null;

			final String currentItemCode;
			
			if(convertView != null)
			{
				panel = (ItemPanel)convertView;
				
				// A recycled view that already belongs to this index only needs its colours
				// refreshed, since selection may have changed, so its children are kept.
				if(panel.position == index)
				{
					setBackgroundColor(panel, index);
					setRowColor(panel.deleteIcon, index);
					setRowColor(panel.editicon, index);
					return panel;
				}
				else
				{
					// A recycled view for another index is ignored, and the stored panel for this
					// index is rebuilt instead.
					panel = (ItemPanel)items.get(index);
				}
			}
			else
			{
				panel = (ItemPanel)items.get(index);
			}

			// Children are cleared first so rebuilding the same panel does not stack duplicate
			// views.
			panel.removeAllViews();
			
			setBackgroundColor(panel, index);
			
		    // Two decimals with a leading minus for negatives, so 1234.5 shows as 1234.50 and
		    // -3.456 as -3.46.
		    DecimalFormat df = new DecimalFormat("####0.00;-####0.00");

			panel.deleteIcon = new ImageView(program.getContext());
			Drawable imgDelete = program.getActivity().getResources().getDrawable(R.drawable.rowdelete);
			panel.deleteIcon.setImageDrawable(imgDelete);
			panel.deleteIcon.setScaleType( ScaleType. FIT_XY);
			// panel.position equals index here because the panel was taken from items at that
			// index.
			setRowColor(panel.deleteIcon, panel.position);
			
			panel.deleteIcon.setOnClickListener(new ImageView.OnClickListener()
			{
				public void onClick(View v)
				{
					// Ignore clicks while a delete confirmation is pending.
					if(!deleteInProgress)
						confirmDelete(index);
				}				
			});


			TextView titleDescriptionView = new TextView(context);
			// Each text column has a fixed base width plus weight 1, so leftover row space is
			// shared equally among the three.
			LinearLayout.LayoutParams descriptionLayout = new LinearLayout.LayoutParams(viewWide/8 * 4, LayoutParams.WRAP_CONTENT);
			descriptionLayout.weight = 1;
			descriptionLayout.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			descriptionLayout.setMargins(2 * border, 0, 0, 0);
			titleDescriptionView.setTextSize(fontSize);
			setTextColor(titleDescriptionView, index);
			titleDescriptionView.setTypeface(typeface);
			titleDescriptionView.setSingleLine();
			titleDescriptionView.setEllipsize(TextUtils.TruncateAt.END);
			titleDescriptionView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			// Without an Item record the row shows the translated Item Not Found text and an empty
			// current price.
			if(panel.inventoryitem.item != null)
				titleDescriptionView.setText(panel.inventoryitem.item.description.trim());
			else
				titleDescriptionView.setText(program.getLiteral("Item Not Found"));
			

			TextView titleAmountView = new TextView(context);
			LinearLayout.LayoutParams amountLayout = new LinearLayout.LayoutParams(viewWide/8 * 2, LayoutParams.WRAP_CONTENT);
			amountLayout.weight = 1;
			amountLayout.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			amountLayout.setMargins(0, 0, border, 0);
			titleAmountView.setTextSize(fontSize);
			setTextColor(titleAmountView, index);
			titleAmountView.setTypeface(typeface);
			// Align price to right since it is number
			titleAmountView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			String priceString="";
			if(panel.inventoryitem.item != null)
				priceString = df.format(panel.inventoryitem.item.price);	
			else
			{
				priceString = "";
			}
			
			titleAmountView.setText(priceString);
			
			TextView newPriceAmountView = new TextView(context);
			LinearLayout.LayoutParams newPriceAmountLayout = new LinearLayout.LayoutParams(viewWide/8 * 2, LayoutParams.WRAP_CONTENT);
			newPriceAmountLayout.weight = 1;
			newPriceAmountLayout.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			newPriceAmountLayout.setMargins(0, 0, border, 0);
			newPriceAmountView.setTextSize(fontSize);
			setTextColor(newPriceAmountView, index);
			newPriceAmountView.setTypeface(typeface);
			// Align price to right since it is number
			newPriceAmountView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			// The new price comes from the price change record itself, so it shows even when the
			// Item record is missing.
			String newPriceString = df.format(panel.inventoryitem.price);		
			newPriceAmountView.setText(newPriceString);		

			LinearLayout.LayoutParams deleteIconLayout = new LinearLayout.LayoutParams(iconSize, iconSize);		
			deleteIconLayout.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			deleteIconLayout.setMargins(0, 2, 0, 0);
			LinearLayout.LayoutParams editIconLayout = new LinearLayout.LayoutParams(iconSize, iconSize);		
			editIconLayout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			editIconLayout.setMargins(0, 2, 0, 0);
			
			// Captured as final so the edit icon's listener can look up this row's item code
			// later.
			currentItemCode = panel.inventoryitem.code;

			panel.editicon = new ImageView(program.getContext());
			Drawable imgEdit = program.getActivity().getResources().getDrawable(R.drawable.edit2);
			panel.editicon.setImageDrawable(imgEdit);
			panel.editicon.setScaleType( ScaleType. FIT_XY);
			setRowColor(panel.editicon, panel.position);

			panel.editicon.setOnClickListener(new ImageView.OnClickListener()
			{
				public void onClick(View v)
				{
					program.getItemForPriceChange(currentItemCode);
				}				
			});			
			
			
			// Child order matches the header: delete icon, description, current price, new price,
			// edit icon.
			panel.addView(panel.deleteIcon, deleteIconLayout);
			panel.addView(titleDescriptionView, descriptionLayout);
			panel.addView(titleAmountView, amountLayout);
			panel.addView(newPriceAmountView, newPriceAmountLayout);
			panel.addView(panel.editicon, editIconLayout);

		    return panel;
		}
	}

	
	/**
	 * Marks exactly one row selected by object identity and clears all others, then redraws and
	 * restores the scroll spot. Needs show to have bound gridViewAdapter, which happens whenever
	 * rows exist to be touched.
	 */
	void setItemSelected(ItemPanel selPanel)
	{
		// Save the current position of the GridView.
		int pos = gridView.getFirstVisiblePosition();
		
		int iSize = itemList.size();
  
	    for(int i = 0; i < iSize; i++)
	    {
	    	ItemPanel panel = (ItemPanel)itemList.get(i);
	    	
	    	if(panel == selPanel)
	    		panel.selected = true;
	    	else
	    		panel.selected = false;
	    }
	    
		// Notifying and invalidating makes getView run again so the new selection colours are
		// applied.
		gridViewAdapter.notifyDataSetChanged();	 
	    gridView.invalidateViews();
	    // Set the position of the GridView to what it was before update.
	    gridView.setSelection(pos);
	}
	
	/**
	 * Replaces the row list with a new ItemPanel per InventoryItem, each numbered by its index,
	 * then rebuilds the screen. A null argument clears the list.
	 */
	public void setItems(Vector itemList_)
	{
		ItemPanel panel;
		
		if(itemList_ != null)
		{
			itemList = new Vector();
			
			int iSize = itemList_.size();
	  
		    for(int i = 0; i < iSize; i++)
		    {
		    	InventoryItem inventoryitem = (InventoryItem)itemList_.get(i);
		    	
		    	panel = new ItemPanel(program.getContext(), inventoryitem, i);
		    	
				// On a press, the touch x within the row chooses the action: with viewWide 972, x
				// up to 145.8 asks to delete, x from 826.2 opens the price editor, and anything
				// between only warns when the Item record is missing.
				panel.setOnTouchListener(new View.OnTouchListener()
				{
				    public boolean onTouch(View v, MotionEvent event) 
				    {
				        if(event.getAction() == MotionEvent.ACTION_DOWN)
				        {
				    		ItemPanel panel = (ItemPanel)v;
				    		panel.playSoundEffect(android.view.SoundEffectConstants.CLICK);
				    		
				    		float x = event.getX();
				    		double deleteLimit = .15;
							double priceLimit = .85;

				    		if(x <= viewWide * deleteLimit)
							{
								if(!deleteInProgress)
									confirmDelete(panel.position);
								
								return true;
							}
							
							else if(x >= viewWide * priceLimit) 
							{
								program.getItemForPriceChange(panel.inventoryitem.code);
								return true;
							}
					

							else
							{		
								// If the Item record for this inventory item doesn't exist, show a message.
 					
							if(panel.inventoryitem.item == null)
							{
								String msg = "Item: "+panel.inventoryitem.code;
								
								// The message names Accounting or Inventory depending on whether
								// the host has accounting, and is passed through the host's
								// translation.
								if (program.hasAccounting())
									msg += " does not exist. Please correct or remove Item Price Change before sending to Accounting.";
								else
									msg += " does not exist. Please correct or remove Item Price Change before sending to Inventory.";
								
								msg = program.getLiteral(msg);
								program.showExceptionDialog(msg);
							}
							}
				        }
				        // Every touch that did not return early, including moves, lifts and middle
				        // presses, selects this row; returning true consumes the event.
				        setItemSelected((ItemPanel)v);
				        return true;
				    }
				});
		    	
				panel.setOrientation(LinearLayout.HORIZONTAL);
				// Rows are two borders narrower than the view to sit inside the grid's padding.
				panel.setLayoutParams(new AbsListView.LayoutParams(viewWide - (2 * border), LayoutParams.WRAP_CONTENT));
				panel.setPadding(0, 5, 0, 5);
		    	itemList.add(panel);
		    		
		    }  
		}
		else
			itemList = null;
		
		// A new list starts with no pending delete and no saved scroll position before show
		// rebuilds the screen.
		deleteInProgress = false;
		lastScrollPosition = -1;		
		show();	
	}
 
	/**
	 * Passes the row's price change record to the host for removal; the host is expected to
	 * refresh the list afterwards through setItems.
	 */
	public void deleteItem(int position)
	{
		if(itemList != null && itemList.size() >= position)
		{
			ItemPanel panel = (ItemPanel)itemList.get(position);

			if(panel.inventoryitem != null)
			{
				program.removePriceChangeItem(panel.inventoryitem, true);
			}
		}
	}

	/**
	 * Sets deleteInProgress before the dialog opens so further delete taps are ignored. The dialog
	 * title uses the item description, or the code when no Item record exists, so rows for missing
	 * items can still be removed.
	 */
	public void confirmDelete(final int position)
	{		
		deleteInProgress = true;
		String titleText = "";
		if(itemList != null && itemList.size() >= position)
		{
			ItemPanel panel = (ItemPanel)itemList.get(position);

			// If the Item record is null the item doesn't exist; still allow removing it from the Price Change list.
			if(panel.inventoryitem.item != null)
				titleText += panel.inventoryitem.item.description;
			else
				titleText += panel.inventoryitem.code;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(program.getContext());
		
		builder.setTitle(program.getLiteral("Are you sure you want to delete") + " " + titleText + "?");
		  
		// Yes deletes but leaves deleteInProgress set; it is cleared when setItems next supplies a
		// list.
		builder.setPositiveButton(program.getLiteral("Yes"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int id)
			{
				deleteItem(position);                    
			}
		});
		  
		builder.setNegativeButton(program.getLiteral("No"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int id)
			{
				dialog.cancel();
				deleteInProgress = false;
			}
		});
	  
		// Not cancelable, so only Yes or No can close it and the flag state stays consistent with
		// those two handlers.
		AlertDialog d = builder.create();
		d.setCancelable(false);
		d.show();	
	}
	
	/**
	 * Does nothing for an empty or null list. If any row lacks its Item record the send is refused
	 * with a message; otherwise a confirmation dialog hands the work to the host's
	 * processPendingPriceChanges.
	 */
	public void confirmSend()
	{		

		if(itemList == null || itemList.size() == 0)
		{
			return;
		}

		// If any of the price change items refer to items that no longer exist then show message where they can't be synced.
		ItemPanel panel = null;
		int size = itemList.size();
		boolean notAllExist = false;
		// Stops at the first row without an Item record, since one is enough to block the send.
		for(int i = 0; i < size; i++)
    	{
			 panel = (ItemPanel)itemList.get(i);
	    	 if(panel.inventoryitem.item == null)
	    	 {
	    		 notAllExist = true;
	    		 break;
	    	 }
    	}
		
		if(notAllExist)
		{
			String errorStr ="";
			
			if(program.hasAccounting())
			{	
				errorStr += "There are items in this session that no longer exist.";
				errorStr += " Unable to send these Price Change(s) to Accounting.";
			}
			else
			{
				errorStr += "There are items in this session that no longer exist.";
				errorStr += " Unable to send these Price Change(s) to Inventory.";
			}
			program.showExceptionDialog(program.getLiteral(errorStr));
			
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(program.getContext());

		builder.setTitle(program.getLiteral("Are you sure you want to send price changes?"));
		  
		// The pending changes are processed by the host before the dialog closes.
		builder.setPositiveButton(program.getLiteral("Yes"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int id)
			{
				program.processPendingPriceChanges();      
				dialog.cancel();
			}
		});
		  
		builder.setNegativeButton(program.getLiteral("No"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int id)
			{
				dialog.cancel();
			}
		});
	  
		AlertDialog d = builder.create();
		d.setCancelable(false);
		d.show();	
	}

}
