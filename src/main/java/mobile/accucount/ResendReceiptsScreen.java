/*
 * Builds an Android screen that shows one receiving session as a list row. The user can expand
 * that row into one row per received item, select it, and, after a confirmation dialog, pass its
 * session to the host's export request. initialize must run first: it reads sizes, fonts, colours
 * and orientation from a parameter table, computes the panel rectangle, and attaches a hidden
 * frame to the host. show then rebuilds the heading, the grid and three buttons inside that frame
 * each time it is called. The grid rows are ReceivingPanel objects kept in vendorReceiptList;
 * toggleExpandReceipts rebuilds that list and ItemsAdapter draws it, and both rely on each row's
 * position, basePanel and selected fields.
 */
package mobile.accucount;

import QuasaRen.InventoryItem;
import QuasaRen.ReceivingSession;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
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
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the host program and every view of the screen in fields, so the listeners created in show
 * can reach the buttons, the grid and the row list after show returns.
 */
public class ResendReceiptsScreen {

	/**
	 * Host program that supplies the context, screen size, literals, colours, button images and
	 * the export and navigation calls.
	 */
	AccuCount program;

   ///////////////////////////////////////////////////////////////////////////////////////
	// Constructor 
   ///////////////////////////////////////////////////////////////////////////////////////		
	
	public ResendReceiptsScreen(AccuCount userInterface)
	{		
		//Declare and initialize variables.		
		program = userInterface;		
	}
	
   ///////////////////////////////////////////////////////////////////////////////////////
	// Declare variables. 
   ///////////////////////////////////////////////////////////////////////////////////////				
	
	FrameLayout main = null;
	/**
	 * Holds the three buttons below the grid; show creates it anew on each call.
	 */
	RelativeLayout buttonPanel = null;
	LinearLayout mainPanel = null;	
	LinearLayout headingView = null;
	/**
	 * Single-column list of receipt and item rows, fed by gridViewAdapter and recreated by each
	 * show call.
	 */
	GridView gridView = null;
	Button expandAllButton = null;
	Button backButton = null;
	Button sendToAccountingButton = null;
	/**
	 * Adapter whose items field is replaced by toggleExpandReceipts each time the row list is
	 * rebuilt.
	 */
	ItemsAdapter gridViewAdapter;
	/**
	 * Rows currently shown, in display order: heading rows for receipts, each followed by its item
	 * rows while it is expanded.
	 */
	Vector<ReceivingPanel> vendorReceiptList = null;

   // Position and size of the main panel, as percentages of the device screen.	
	int top = 0;
	int left = 0;
	int width = 0;
	int height = 0;
	
   // Rectangle on the device screen where the main panel is placed.
	int viewWide = 0;
	int viewHigh = 0;
	int viewTop = 0;
	int viewLeft = 0;
   // Size of standard buttons within the panel.
	int column = 0;
	int row = 0;
	int headingHigh = 0;
	int iconSize = 0;
	
	/**
	 * typeface is applied to every row's text; it stays null when a custom font asset cannot be
	 * loaded.
	 */
	Typeface typeface = null;
	Typeface typefaceBold = null;
	Typeface typefaceItalic = null;
	
	/**
	 * Set to false only by an Orientation parameter equal to Landscape, ignoring case; show uses
	 * it to choose the host orientation.
	 */
	boolean portrait = true;
	/**
	 * When true, item quantities are formatted with two to four decimal places instead of as whole
	 * numbers.
	 */
	boolean allowPartialQuantity = false;
	
	// Font sizes for the screen, read from the screen parameters.
	int fontSize = 20;
	
	/**
	 * Stays 0 unless a FontSmallSize parameter is given; 14 is used only when that value is not a
	 * number.
	 */
	int fontSmallSize;
	
	/**
	 * Stays 0 unless a FontLargeSize parameter is given; 30 is used only when that value is not a
	 * number.
	 */
	int fontLargeSize;
	
	int background = 0;
	int headingBackground = 0;
	int headingTextColor = 0;
	int selectedColor = Color.BLUE;
	int stripeColor = 0;
	int textColor = 0;
	int selectedTextColor = 0;
	/**
	 * First visible grid row to scroll back to after show rebuilds the grid; -1 means no scroll is
	 * restored.
	 */
	int lastScrollPosition = -1;
	
	/**
	 * State of the Expand/Collapse All button: true means the next press expands every receipt,
	 * false means it collapses them.
	 */
	boolean expandingReceipts = true;
	
   ///////////////////////////////////////////////////////////////////////////////////////
	// Hide.
   ///////////////////////////////////////////////////////////////////////////////////////	   
	
	public void hide()
	{
		// main is null until initialize has run, so calling this before initialize throws a
		// NullPointerException.
		main.setVisibility(View.INVISIBLE);		
	}

   ///////////////////////////////////////////////////////////////////////////////////////
	// Bring To Front.
   ///////////////////////////////////////////////////////////////////////////////////////	  	
	
	public void bringToFront()
	{		
		// Shows the frame without rebuilding it; show must have filled it for the list and buttons
		// to appear.
		main.setVisibility(View.VISIBLE);	
	}
	
   ///////////////////////////////////////////////////////////////////////////////////////
	// Initialize.
   ///////////////////////////////////////////////////////////////////////////////////////
	
	public void initialize(Hashtable parameters)
	{		
		
      // Create the main panel of the screen.
		mainPanel = new LinearLayout(program.getContext());		
		
		// The metrics are read here, but the layout below is sized from getDeviceScreenSize
		// instead.
		DisplayMetrics metrics = new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int densityDpi = metrics.densityDpi;
		
		// With a null table every field keeps its default: top, left, width and height stay 0, so
		// the panel computed below has zero size, and the colours and typefaces are not read at
		// all.
		if (parameters != null)
		{			
			 String value = (String)parameters.get("Top");
			 if (value != null && value.length() > 0)
			 {
			   // The position and size values are parsed without a catch, so a non-numeric value
			   // throws NumberFormatException out of initialize.
			   top = Integer.parseInt(value);
			 }
			 
			 value = (String)parameters.get("Left");
			 if (value != null && value.length() > 0)
			 {
			   left = Integer.parseInt(value);
			 }
			 
			 value = (String)parameters.get("Width");			 
			 if (value != null && value.length() > 0)
			 {
			    width = Integer.parseInt(value);
			 }
			 
			 value = (String)parameters.get("Height");
			 if (value != null && value.length() > 0)
			 {
			    height = Integer.parseInt(value);
			 }
			 
			 value = (String)parameters.get("Orientation");
  		    if (value != null && value.compareToIgnoreCase("Landscape") == 0)
		    {
  		    	portrait = false;
		    }			
	
			value = (String)parameters.get("FontName");
			String fontName = "";
			if (value != null && value.length() > 0)
			{				
				// Underscores in the parameter stand for spaces in the font name.
				fontName = value.replaceAll("_", " ");
			}
			else
			{
				// With no FontName, the android: prefix makes the code below build a system
				// typeface rather than read an asset.
				fontName = "android:arial";
			}
			
			String fontStyle = (String)parameters.get("FontStyle");			
		
			value = (String)parameters.get("FontSize");
			if (value != null && value.length() > 0)
			{
				try
				{
				   // A malformed number falls back to 20, as a missing or empty FontSize does.
				   fontSize = Integer.parseInt(value);
				}
				catch (NumberFormatException ex)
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
				catch (NumberFormatException ex)
				{
					fontSmallSize = 14;
				}
			}
			
			value = (String)parameters.get("FontLargeSize");
			if (value != null && value.length() > 0)
			{
				try
				{
				   fontLargeSize = Integer.parseInt(value);
				}
				catch (NumberFormatException ex)
				{
					fontLargeSize = 30;
				}
			}
			
			value = (String)parameters.get("AllowPartialQuantity");
			if (value != null && !value.isEmpty())
			{
				try
				{
					// Boolean.parseBoolean does not throw; it yields true only for the text true,
					// ignoring case, and false for anything else.
					allowPartialQuantity = Boolean.parseBoolean(value);
				}
				catch (Exception ex)
				{
					allowPartialQuantity = false;
				}
			}			
			
			// Colours are looked up by named keys through the host, and only when a parameter
			// table was given.
			background = program.getBackgroundColor("SESSION_BACKGROUND");
			headingBackground = program.getBackgroundColor("SESSION_HEADING");
			headingTextColor = program.getTextColor("SESSION_HEADING");
			textColor = program.getTextColor("SESSION_ROW");
			stripeColor = program.getBackgroundColor("SESSION_STRIPE");
			selectedColor = program.getBackgroundColor("SESSION_SELECTED");
			selectedTextColor = program.getTextColor("SESSION_SELECTED");
			
		    // Set font style.
			if (fontStyle == null)
			{
				fontStyle = "Plain"; 
			}
			
			int typefaceStyle = Typeface.NORMAL;
			
			// The style names are compared ignoring case; any other value, including the default
			// Plain, keeps Typeface.NORMAL.
			if (fontStyle.compareToIgnoreCase("BOLD") == 0)
			{
				typefaceStyle = Typeface.BOLD;
			}
			if (fontStyle.compareToIgnoreCase("ITALIC") == 0)
			{
				typefaceStyle = Typeface.ITALIC;
			}
			if (fontStyle.compareToIgnoreCase("BOLDITALIC") == 0)
			{
				typefaceStyle = Typeface.BOLD_ITALIC;
			}
			
			// If the typeface is specified as an Android typeface, look up its name.
			if (fontName.toLowerCase().contains("android:") == true)
			{
				// Eight characters is the length of the android: prefix, so a name such as
				// android:arial becomes arial.
				fontName = fontName.substring(8);									
				
				typeface = Typeface.create(fontName, typefaceStyle);
								
				// The bold and italic variants are built only for system fonts; on the asset path
				// below they stay null.
				typefaceBold = Typeface.create(fontName, Typeface.BOLD);
				typefaceItalic = Typeface.create(fontName, Typeface.ITALIC);		
			}			
			
			else
				// Else read asset that contains a custom typeface.
			{
				// Asset fonts are read as the lowercased name plus .ttf, so FontName My_Font loads
				// the asset my font.ttf.
				fontName = fontName + ".ttf";
			
				try
				{
				   typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase());
				}
				catch(Exception ex)
				{
					// A failed load only shows a toast; initialize goes on with typeface still
					// null.
					Toast.makeText(program.getContext(), "Font " + fontName + " doesn't exist for this app", Toast.LENGTH_LONG).show();
				}		
			}
		}
		
	   // Get the size of the device screen. 
	   Point size = program.getDeviceScreenSize(portrait, true);
		
		int deviceWide = size.x;
		int deviceHigh = size.y;	
		
		// Compute regions of panel.
		viewWide = Math.round(deviceWide * width / 100);
		// Each product is divided by 100 in integer arithmetic before Math.round, so fractions are
		// dropped: a 1079-pixel-wide screen with Width 33 gives 35607 / 100 = 356.
		viewHigh = Math.round(deviceHigh * height / 100);	
		viewLeft = Math.round(deviceWide * left / 100);
		viewTop = Math.round(deviceHigh * top / 100);	
      
      mainPanel.setOrientation(LinearLayout.VERTICAL);
      mainPanel.setBackgroundColor(background);
      
      // Compute size of border and standard control widths.
      border = viewWide / 100;      
      // Three button columns plus three borders fill the panel width. Example: viewWide 972 gives
      // border 9 and column (972 - 27) / 3 = 315.
      column = (viewWide - border * 3) / 3;
		// A row is a tenth of the panel height and the heading a twentieth. Example: viewHigh 1600
		// gives row 160, headingHigh 80 and iconSize (80 / 4) * 3 = 60.
		row = viewHigh / 10;
		headingHigh = viewHigh / 20;
		// Icons are three quarters of the heading height.
		iconSize = (headingHigh / 4) * 3;
      
		   main = new FrameLayout(program.getContext());
		
		// Returning false leaves every key event unhandled, so it continues to other listeners and
		// the default handling.
		main.setOnKeyListener(new View.OnKeyListener()
	      {
	         @Override
	              public boolean onKey( View v, int keyCode, KeyEvent event)
	         {
	           return false;
	         }
	      });
		
		mainPanel.setOnKeyListener(new View.OnKeyListener()
	      {
	         @Override
	              public boolean onKey( View v, int keyCode, KeyEvent event)
	         {
	           return false;
	         }
	      });
		
		// Setting a click listener makes the panel clickable, so taps on its empty areas are
		// consumed by the panel instead of reaching views behind the frame.
		mainPanel.setOnClickListener(new View.OnClickListener()
	      {
	         @Override
	         public void onClick(View v) 
	         {   
	        	 return;   
	         }
	      });
				
		{
		  // The frame fills the host, and the panel is placed inside it at the computed offset and
		  // size.
		  FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWide, viewHigh);		
		   params.setMargins(viewLeft, viewTop, 0, 0);
		   params.gravity = Gravity.TOP;		
		   mainPanel.setBackgroundColor(Color.WHITE);
		   main.addView(mainPanel, params);
		   // The screen starts hidden; show or bringToFront makes it visible.
		   main.setVisibility(View.INVISIBLE);
		   mainPanel.requestLayout();
		   // The frame is added to the host only here, so initialize should run once; show reuses
		   // the same frame.
		   program.addView(main, new FrameLayout.LayoutParams(
					 FrameLayout.LayoutParams.MATCH_PARENT, 
					 FrameLayout.LayoutParams.MATCH_PARENT));
		}
	   
	   
	}
	
   ///////////////////////////////////////////////////////////////////////////////////////
	// Show.
   ///////////////////////////////////////////////////////////////////////////////////////	   	

	// Approximate size of border to be drawn around components in the view.
	int border = 0;	
	
	/**
	 * Does nothing for a null session. Otherwise it replaces the row list, applies the
	 * orientation, and rebuilds every child view of the frame, so any earlier expansion or
	 * selection is lost.
	 */
	public void show(ReceivingSession thisReceiving)	
	{
		if (thisReceiving == null)
		{
			return;
		}
		  
		// The row list must be built before the grid below so that the adapter can be given it.
		setReceivingPanels(thisReceiving);		
    	
   	if (portrait == true)
		{
    		program.setPortrait();
		}
		else
		{
			program.setLandscape();
		} 
		
		// The panel built by initialize or by an earlier show is removed, and a new one is built
		// in its place.
		main.removeAllViews();	
		mainPanel = new LinearLayout(program.getContext());		
		
		headingView = new LinearLayout(program.getContext());
		buttonPanel = new RelativeLayout(program.getContext());
		gridView = new GridView(program.getContext());
		
		
		   mainPanel.setBackgroundColor(background);
		   gridView.setBackgroundColor(background);
		   headingView.setBackgroundColor(headingBackground);
		   buttonPanel.setBackgroundColor(background);

		   mainPanel.setOrientation(LinearLayout.VERTICAL);		
		   headingView.setOrientation(LinearLayout.VERTICAL);		
		   headingView.setGravity(Gravity.CENTER);		
		   headingView.setFocusable(false);
		   gridView.setPadding(border, border, border, border);
		
		if (vendorReceiptList != null)
		{
			// The grid was just created, so this records its first visible position, which is then
			// restored after the adapter is set.
			lastScrollPosition = gridView.getFirstVisiblePosition();
		}
		else
		{
			lastScrollPosition = -1;
		}	
			
		// Create list heading.
		TextView textView = new TextView(program.getContext());
		textView.setBackgroundColor(headingBackground);
		textView.setGravity(Gravity.LEFT);
		textView.setTextColor(headingTextColor);
		textView.setText(program.getLiteral("Review Receipt to Re-Send"));		
		textView.setTextSize(fontSize);	
		
		// Heading, grid and button panel heights add up to about the panel height. Example: with
		// viewHigh 1600, 80 + (80 + 1120 - 18) + (160 + 9) * 2 = 1600.
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headingHigh);
		viewParams.gravity = Gravity.TOP;
		viewParams.setMargins(0, 0, 0, 0);

		// Layout parameters for heading elements.		      
		LinearLayout.LayoutParams sessionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headingHigh / 2);
			sessionParams.gravity = Gravity.TOP;
			sessionParams.setMargins(0, 0, 0, 0);
			
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleParams.gravity = Gravity.LEFT;
			titleParams.setMargins(0, 0, 0, 0);
			
			// These layout parameters, up to imgParams2, are not attached to any view in this
			// method.
			LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(viewWide / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			menuParams.gravity = Gravity.LEFT;
			menuParams.setMargins(8, 0, 0, 0);
			menuParams.weight = 2;
			
			LinearLayout.LayoutParams menu2Params = new LinearLayout.LayoutParams(viewWide / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
			menu2Params.gravity = Gravity.RIGHT;
			menu2Params.setMargins(0, 0, 8, 0);
			menu2Params.weight = 1;
			
			LinearLayout.LayoutParams helpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			helpParams.gravity = Gravity.RIGHT;
			helpParams.setMargins(0, 0, 8, 0);
			
			LinearLayout.LayoutParams serverParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			serverParams.gravity = Gravity.LEFT;
			serverParams.setMargins(8, 0, 0, 0);
			serverParams.weight = 2;
			
			LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(viewWide / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			userParams.gravity = Gravity.RIGHT;
			userParams.setMargins(0, 0, 8, 0);
			userParams.weight = 1;
			
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			imgParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			imgParams.setMargins(0, 2, 0, 0);
			
			LinearLayout.LayoutParams imgParams2 = new LinearLayout.LayoutParams(iconSize, iconSize);
			imgParams2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			imgParams2.setMargins(0, 2, 0, 0);
			
			// Add title to heading.	
			headingView.addView(textView, titleParams);
			mainPanel.addView(headingView, viewParams);
								
		   // Create Expand/Collapse All button.								
		   expandAllButton = new Button(program.getContext());		   						   				   	
			
	   	// The button label is drawn into the background image through the host; the click handler
	   	// below adds text over it with setText.
	   	Drawable img = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Expand All"));				   				   
		   Drawable imgDown = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", img, true);		   
			 
		   StateListDrawable states = new StateListDrawable();
		    
		   // A StateListDrawable uses the first entry whose states match, so pressed shows the
		   // down image and every other state shows the normal one.
		   states.addState(new int[] {android.R.attr.state_pressed}, 
		             imgDown);
		   states.addState(new int[] {android.R.attr.state_focused}, 
		             img);                    
		   states.addState(new int[] {},
		             img);		
		   		    
		   expandAllButton.setBackgroundDrawable(states);
		   
		   // Fixed ids let the RelativeLayout rules below place other buttons relative to this
		   // one.
		   expandAllButton.setId(953);
		   expandAllButton.setPadding(0, 0, 0, 0);
		 	
		   RelativeLayout.LayoutParams allButtonParams = new RelativeLayout.LayoutParams(column, row);  		   						   		
			allButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			allButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			allButtonParams.setMargins(border / 2, border, border / 2, border);
			expandAllButton.setLayoutParams(allButtonParams);		
			
			buttonPanel.addView(expandAllButton);
		   
		   expandAllButton.setOnClickListener(new View.OnClickListener()
			   {
			      @Override
			      public void onClick(View v) 
			      {  								      	
			      	// Reset first removes all item rows and sets the expand flag of every heading
			      	// row, then the rebuild with -1 adds the item rows back for each expanded
			      	// heading without toggling any one row.
			      	resetReceiptExpansion(expandingReceipts);
			      	
						toggleExpandReceipts(-1);
			      	
			      	// Flipping after the rebuild makes the label name the next action: the first
			      	// press expands all and the label becomes Collapse All.
			      	expandingReceipts = !expandingReceipts;
			      	
			      	if (expandingReceipts == true)
			      	{
			      		expandAllButton.setText(program.getLiteral("Expand") + "\n" + program.getLiteral("All"));
			      	}
			      	else
			      	{
			      		expandAllButton.setText(program.getLiteral("Collapse") + "\n" + program.getLiteral("All"));
			      	}					   
			      }
				});

		  // Create Back button.								
		   backButton = new Button(program.getContext());		   						   				   	
			
		   
	   	   img = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Back"));				   				   
		   imgDown = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", img, true);		   
			 
		   states = new StateListDrawable();
		    
		   states.addState(new int[] {android.R.attr.state_pressed}, 
		             imgDown);
		   states.addState(new int[] {android.R.attr.state_focused}, 
		             img);                    
		   states.addState(new int[] {},
		             img);		
		   		    
		   backButton.setBackgroundDrawable(states);
		   
		   backButton.setId(955);
		   backButton.setPadding(0, 0, 0, 0);
		 	
		   RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(column, row);  		   						   		
			backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			backButtonParams.addRule(RelativeLayout.RIGHT_OF, expandAllButton.getId());
			// The back button sits right of the expand button with an extra left margin of one
			// column and a border. Example: column 315 and border 9 put it at 4 + 315 + 324 = 643,
			// so it fills the right-hand third.
			backButtonParams.setMargins(column + border, border, 0, border);
			backButton.setLayoutParams(backButtonParams);		
			
			buttonPanel.addView(backButton);
		   
		   backButton.setOnClickListener(new View.OnClickListener()
			   {
			      @Override
			      public void onClick(View v) 
			      {  								      	
			      	// Navigation is left to the host; this screen is not hidden here.
			      	program.showPreviousScreen();       				   
			      }
				});
		   		  
		   // Create Send To Accounting button.
		   sendToAccountingButton = new Button(program.getContext());
			
		   String warehouseAccountingLiteral = "";
			
			   // The label, and the wording of the dialogs in confirmSend, depend on whether the
			   // host reports an accounting link.
			   if (program.hasAccounting() == true)
			   {
				   warehouseAccountingLiteral = program.getLiteral("Send Items Received To Accounting");
			   }	
			   else
			   {    		      			
				   warehouseAccountingLiteral = program.getLiteral("Send Items Received To Inventory");
			   }
			
	   	   // The wide button spans three columns and three borders, the full panel width: 315 * 3
	   	   // + 9 * 3 = 972.
	   	   img = program.getGraphicImage("SELECTED_BUTTON_WIDE", column * 3 + border * 3, row, program.getLiteral(warehouseAccountingLiteral));				   				   
		       
		   imgDown = program.getGraphicImage("UNSELECTED_BUTTON_WIDE", column * 3 + border * 3, row, program.getLiteral(warehouseAccountingLiteral));
		   
		   Drawable sendPressedImg = program.getPressedStateImage("SELECTED_BUTTON_DOWN_WIDE", imgDown, true);		   
			 
		   states = new StateListDrawable();
		    
		   states.addState(new int[] {android.R.attr.state_pressed}, 
		             sendPressedImg);
		   states.addState(new int[] {android.R.attr.state_focused}, 
		             img);		   
		   // Entries are matched in order: pressed, then focused, then enabled, then the negated
		   // checkable entry. A plain Button is not checkable, so while disabled it matches the
		   // negated entry and shows the pressed-style image.
		   states.addState(new int[] {android.R.attr.state_enabled}, 
		             img);                   		   
		   states.addState(new int[] {-android.R.attr.state_checkable}, 
              sendPressedImg);
		   states.addState(new int[] {},
		             img);		
		   		    		   		  
		   sendToAccountingButton.setBackgroundDrawable(states);
		   
		   sendToAccountingButton.setId(956);
		   sendToAccountingButton.setPadding(0, 0, 0, 0);
		 	
		   RelativeLayout.LayoutParams sendToAccountingParams = new RelativeLayout.LayoutParams(column * 3 + border * 3, row);  		   						   		
			sendToAccountingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// With BELOW and ALIGN_PARENT_BOTTOM both set, the button spans from under the top
			// buttons to the bottom margin of the button panel.
			sendToAccountingParams.addRule(RelativeLayout.BELOW, expandAllButton.getId());
			sendToAccountingParams.setMargins(border / 2, 0, 0, border);
			sendToAccountingButton.setLayoutParams(sendToAccountingParams);		
			
			buttonPanel.addView(sendToAccountingButton);			
			// Sending stays disabled until setVendorSelected marks a row as selected.
			sendToAccountingButton.setEnabled(false);
						   
		   sendToAccountingButton.setOnClickListener(new View.OnClickListener()
			   {
			      @Override
			      public void onClick(View v) 
			      {  								   
			      	// The actual send happens only after confirmSend's checks pass and the user
			      	// confirms.
			      	confirmSend();			         			      
			      }
				});		   		  	
		   		
		   // The grid takes one heading height plus seven rows, less the top and bottom padding
		   // set earlier.
		   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWide, headingHigh + row * 7 - border * 2);
		   params.gravity = Gravity.CENTER;	
		   
		   mainPanel.addView(gridView, params);
		   
		   gridView.setStretchMode(GridView.NO_STRETCH);      
		   gridView.setSmoothScrollbarEnabled(true); 	
		   // One column with no stretch makes the grid act as a plain vertical list of full-width
		   // rows.
		   gridView.setNumColumns(1);
		   gridView.setHorizontalSpacing(5);
		   gridView.setVerticalSpacing(2);   
		   gridView.setFocusable(false);				      	
								   	   				  
		   // The adapter is created only when there are rows; otherwise the grid stays empty and
		   // toggleExpandReceipts is not called from here.
		   if (vendorReceiptList != null && vendorReceiptList.size() > 0)
		   {
			   try
			   {  											
				   gridViewAdapter = new ItemsAdapter(program.getContext(), vendorReceiptList);			
				   gridView.setAdapter(gridViewAdapter);																												
				   
				   // The first rebuild numbers the rows and adds item rows for a heading whose
				   // expand flag is already set; a new heading starts collapsed.
				   toggleExpandReceipts(-1);																					
			   }
			   catch (Exception ex)
			   {
				   String m = ex.getMessage();
			   }						   					   							
			   
			   if (lastScrollPosition > -1)
			   {				
				   gridView.setSelection(lastScrollPosition);
			   }
		   }
						
		   expandAllButton.setFocusable(false);
		   backButton.setFocusable(false);		   

		   // Two rows plus two borders hold the top buttons and the wide send button below them.
		   LinearLayout.LayoutParams sendToAccountingButtonParams = new LinearLayout.LayoutParams(viewWide, (row + border) * 2);
		   sendToAccountingButtonParams.gravity = Gravity.BOTTOM;	
		   sendToAccountingButtonParams.setMargins(0, 0, 0, 0);
		   mainPanel.addView(buttonPanel, sendToAccountingButtonParams);	   
		
		   FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(viewWide, viewHigh);		
		   mainParams.setMargins(viewLeft, viewTop, 0, 0);
		   mainParams.gravity = Gravity.TOP;			   

		   main.addView(mainPanel, mainParams);
			    			   

		   mainPanel.requestLayout();								   			      
		   // Visibility, z-order and a redraw are set last, after every child view is in place.
		   main.setVisibility(View.VISIBLE);					  											
		   main.bringToFront();			
		   main.invalidate();
		}		
	
   /**
    * Checks every item of every listed session before asking for confirmation; a null item in any
    * of them shows an error instead of the dialog.
    */
   public void confirmSend()
   {
   	// With no rows there is nothing to send, so no dialog is shown.
   	if (vendorReceiptList == null || vendorReceiptList.size() == 0)
   	{
   		return;
   	}

   	int size = vendorReceiptList.size();
   	boolean itemsExist = true;
   	
   	for (int i = 0; i < size; i++)
		{
   		ReceivingPanel posPanel = vendorReceiptList.get(i);
   		
   		for (int j = 0; j < posPanel.thisReceiving.itemList.size(); j++)
   		{
   			if (((InventoryItem)posPanel.thisReceiving.itemList.get(j)).item == null)
   			{
   				itemsExist = false;
   				// The break leaves only the inner loop; the flag stays false for the rest of the
   				// scan.
   				break;
   			}
   		}
		}
		   
   	if (itemsExist == false)
   	{
   		String errorMessage = "";
   		
   		if (program.hasAccounting() == true)
   		{
   			errorMessage = new StringBuilder().append("There are items in this session that no longer exist.").append(" Unable to resend Items Received to Accounting.").toString();
   		}
   		else
   		{
   			errorMessage = new StringBuilder().append("There are items in this session that no longer exist.").append(" Unable to resend Items Received to Inventory.").toString();
   		}
   		
   		// The whole message is passed through the host's literal lookup as one string.
   		program.showExceptionDialog(program.getLiteral(errorMessage));
   		return;
   	}
   	
   	AlertDialog.Builder adb = new AlertDialog.Builder(program.getContext());
   	
   	if (program.hasAccounting() == true)
   	{   		
   		adb.setTitle(program.getLiteral("Are you sure you want to resend Items Received to Accounting?"));
   	}
   	else
   	{
   		adb.setTitle(program.getLiteral("Are you sure you want to resend Items Received to Inventory?"));
   	}
   	
   	// Yes sends the session of the selected row; the send button is only enabled after a row has
   	// been selected, so one normally is.
   	adb.setPositiveButton(program.getLiteral("Yes"), new DialogInterface.OnClickListener() 
      {
      	public void onClick(DialogInterface dialog, int which) 
		   {            		            			        	         				   		
			   program.requestExportItemReceipts(getSelectedReceiving());
		   }
      });
	   
	   adb.setNegativeButton(program.getLiteral("No"), new DialogInterface.OnClickListener() 
	   	{
	      	public void onClick(DialogInterface dialog, int which) 
			   {            		            			        	         				   		
				   dialog.cancel();
			   }
	   	});
	    
		final AlertDialog alert = adb.create();
		// Not cancelable, so the dialog closes only through Yes or No, not by the back key or an
		// outside tap.
		alert.setCancelable(false);
	   alert.show();  
   }
  	
	public boolean isShowing()
	{
	    // False before initialize and whenever the frame is hidden or invisible.
	    if (main != null && main.getVisibility() == View.VISIBLE)
		{
			return true;
		}	
	
	   return false;
	}
	
	/**
	 * Marks one row as selected and clears every other row, then redraws the grid while keeping
	 * its scroll position.
	 */
	void setVendorSelected(ReceivingPanel selection)
	{		
		// The first visible position is saved before the redraw and restored after it, so the list
		// does not jump.
		int index = gridView.getFirstVisiblePosition();
		int size = vendorReceiptList.size();
		
		for(int i = 0; i < size; i++)
		{
			ReceivingPanel gridViewItem = vendorReceiptList.get(i);
			if (gridViewItem == selection)
			{
				gridViewItem.selected = true;
				// The send button is enabled only when the given panel is found in the list;
				// otherwise every row ends up unselected and the button is left as it was.
				sendToAccountingButton.setEnabled(true);
			}
			else
			{
				gridViewItem.selected = false;
			}
		}		

	   gridViewAdapter.notifyDataSetChanged();
	   gridView.invalidateViews();
	   gridView.setSelection(index);
	}
	
	/**
	 * Returns the session of the last selected row in list order, or null when no row is selected.
	 */
	private ReceivingSession getSelectedReceiving()
	{
		int size = vendorReceiptList.size();
		
		ReceivingSession session = null;
		
		for(int i = 0; i < size; i++)
		{
			ReceivingPanel gridViewItem = vendorReceiptList.get(i);
			if (gridViewItem.selected == true)
			{
			   	session = gridViewItem.thisReceiving;												
			}
		}
		
		return session;
	}
	
	/**
	 * Builds a fresh list holding one heading row for the session, or sets the list to null for a
	 * null session. Only this heading row gets the touch handler; item rows added later do not
	 * respond to touches.
	 */
	public void setReceivingPanels(ReceivingSession session)
	{
		if (session == null)
		{
			vendorReceiptList = null;
		}
		else
		{
			vendorReceiptList = new Vector<ReceivingPanel>();
			ReceivingPanel panel = new ReceivingPanel(program.getContext(), session, 0);	
			// setBase copies position 0 into original and basePanel, marking the panel as a
			// heading row.
			panel.setBase();
			
			panel.setOnTouchListener(new View.OnTouchListener() 
			   {
					public boolean onTouch(View v, MotionEvent event) 
					{
						// Only the press that starts a touch can toggle expansion; it returns at
						// once so the row is not also selected.
						if(event.getAction()==MotionEvent.ACTION_DOWN)
							{							
								ReceivingPanel panel = (ReceivingPanel)v;
								panel.playSoundEffect(SoundEffectConstants.CLICK);					
								
								// A touch on the left part of the row toggles expansion.
								if (event.getX() <= viewWide * .15)
								{
									// The hot zone is the leftmost 15 percent of the panel width.
									// Example: viewWide 972 gives about 146 pixels, around the
									// expand icon.
									toggleExpandReceipts(panel.position);
									return true;
								}										
							}

						// Every other event, including presses right of the hot zone and later
						// move or up events, selects this row.
						setVendorSelected((ReceivingPanel)v);
						return true;
					}
			   });
			panel.setOrientation(LinearLayout.HORIZONTAL);
			
			panel.setLayoutParams(new AbsListView.LayoutParams(viewWide - (border * 2),
				AbsListView.LayoutParams.WRAP_CONTENT));
			
			panel.setPadding(0, 5, 0, 5);
			
			vendorReceiptList.add(panel);
		}
		
		// A new list has no saved scroll position.
		lastScrollPosition = -1;
	}
	
	/**
	 * Keeps only heading rows, those whose position equals basePanel, and sets their expand flag,
	 * so a later toggleExpandReceipts(-1) rebuilds all of them in one state.
	 */
	public void resetReceiptExpansion(boolean expand)
	{
		int size = vendorReceiptList.size();
		
		Vector<ReceivingPanel> baseList = new Vector<ReceivingPanel>();	
		
		for (int i = 0; i < size; i++)
		{
			ReceivingPanel ordered = vendorReceiptList.get(i);
						
			if (ordered.position == ordered.basePanel)
			{
				ordered.expand = expand;
				baseList.add(ordered);				
			}
		}
		
		vendorReceiptList = baseList;
	}
	
	/**
	 * Rebuilds vendorReceiptList in display order, optionally toggling one heading first,
	 * renumbers every row, clears every selection and refreshes the grid. Pass -1 to rebuild
	 * without toggling. gridView, gridViewAdapter and sendToAccountingButton must already exist,
	 * as they do after show has run with rows.
	 */
	public void toggleExpandReceipts(int baseIndex)
	{			
		if (vendorReceiptList == null)
	   {
	   	return;
	   }		
		
		int originalIndex = gridView.getFirstVisiblePosition();					
		
		int size = vendorReceiptList.size();
		
		int position = 0;
		
		int lastBasePanel = -1;
		
		// baseIndex is used as the list index of the heading to toggle; only heading rows call
		// this, with their own position.
		if (size >= baseIndex && baseIndex > -1)
		{
			ReceivingPanel selected = vendorReceiptList.get(baseIndex);
			selected.expand = !selected.expand;
			vendorReceiptList.set(baseIndex, selected);
		}
		
		Vector<ReceivingPanel> orderedList = new Vector<ReceivingPanel>();
		
		// Example: a collapsed heading with three items, toggled, becomes rows 0 to 3, with the
		// heading at 0 and item rows 1 to 3 having basePanel 0 and itemPosition 0 to 2. Toggled
		// back, the heading is kept as row 0 and the three old item rows are skipped.
		for(int i = 0; i < size; i++)
		{
			ReceivingPanel ordered = vendorReceiptList.get(i);
						
			if (ordered.expand == false)
			{
				// Old item rows are dropped here: their basePanel equals the index of the heading
				// just handled. The continue also skips the update of lastBasePanel, so every
				// following item row of that heading matches too.
				if (ordered.basePanel == lastBasePanel)
				{
					continue;
				}
				
				// Rows are renumbered from 0 in their new order, and every kept row becomes a
				// heading of its own.
				ordered.position = position;
				ordered.basePanel = ordered.position;				
				ordered.selected = false;						
				
				orderedList.add(ordered);
				position++;				
			}
			else
			{
			
				ordered.position = position;
				ordered.basePanel = ordered.position;								
				ordered.selected = false;	
				
				orderedList.add(ordered);		
				position++;
				
				// A session with a null item list gets no item rows when expanded.
				int itemCount = ordered.thisReceiving.itemList != null ? ordered.thisReceiving.itemList.size() : 0;				
				
				// Add a row for each item of the expanded receipt.
				for(int j = 0; j < itemCount; j++)
				{
					// Item rows are created anew on each rebuild and have no touch handler;
					// basePanel ties each one to its heading and itemPosition picks its entry in
					// the session's item list.
					ReceivingPanel item = new ReceivingPanel(program.getContext(), ordered.thisReceiving, position);						
				
					item.basePanel = ordered.basePanel;	
					item.itemPosition = j;	
					item.setOrientation(LinearLayout.HORIZONTAL);
					
					item.setLayoutParams(new AbsListView.LayoutParams(viewWide - (border * 2),
						AbsListView.LayoutParams.WRAP_CONTENT));	
					
					item.setPadding(0, 5, 0, 5);
					
					orderedList.add(item);	
					position++;				
				}			
			}			
			
			lastBasePanel = i;
		}		
		
		vendorReceiptList = orderedList;
		
		// The adapter reads the same Vector as this class, so it must be given the new list before
		// it is notified.
		gridViewAdapter.items = vendorReceiptList;
		// The selection was cleared above, so sending waits for a row to be selected again.
		sendToAccountingButton.setEnabled(false);
		gridViewAdapter.notifyDataSetChanged();
		
		// Before KitKat the adapter is also set again on the grid, in addition to the change
		// notification.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{		
		   gridView.setAdapter(gridViewAdapter);
		}
		
		gridView.invalidateViews();
		// Restores the scroll position saved at the start, so the rebuild does not move the view.
		gridView.setSelection(originalIndex);
		
		mainPanel.requestLayout();			
	}
	
	/**
	 * A list row that is also the row's view: either a receipt heading, where position equals
	 * basePanel, or one item of that receipt, where basePanel points at the heading and
	 * itemPosition indexes the session's item list.
	 */
	class ReceivingPanel extends LinearLayout
	{	
		ReceivingSession thisReceiving = null;
	   /**
	    * Only heading rows are drawn with the selected colours; see ItemsAdapter.
	    */
	   boolean selected = false;
	   /**
	    * For heading rows, whether the next rebuild adds the item rows after them.
	    */
	   boolean expand = false;
	   int basePanel = 0;
	   int itemPosition = 0;
	   
	    /**
	     * Index of the row in vendorReceiptList, reassigned on every rebuild.
	     */
	    int position = 0;
	    /**
	     * Set only by setBase; item rows keep 0. ItemsAdapter uses it to choose between the plain
	     * and the stripe background.
	     */
	    int original = 0;
	   // Icon that shows whether the receipt row is expanded or collapsed.
       ImageView minMaxIcon = null;
       
       TextView nameView = null;
       TextView poNumberView = null;				       
       
       TextView itemView = null;
		
		public ReceivingPanel(Context context, ReceivingSession session, int index)
		{
			super(context);
			
			thisReceiving = session;
			position = index;
		}
		
		/**
		 * Call only on heading rows; it makes position, original and basePanel equal.
		 */
		public void setBase()
		{
			original = position;
			basePanel = position;
		}
	}
	
	/**
	 * Serves the ReceivingPanel objects in the list as the grid's row views, rebuilding their
	 * children and colours in getView from the fields kept on each panel.
	 */
	public class ItemsAdapter extends BaseAdapter
	{

	    private Context context;
	    /**
	     * The same Vector object as vendorReceiptList; toggleExpandReceipts replaces it after each
	     * rebuild.
	     */
	    private Vector items = null;

	    public ItemsAdapter(Context ctx, Vector itemList) 
	    {
	        this.context = ctx;
	        items = itemList;
	    }

	    public int getCount()
	    {
	    	if (items == null)
	    	{
	    		return 0;
	    	}
	    	
	        return items.size();
	    }
	    
	    public void setBackgroundColor(ReceivingPanel panel, int position)
	    {
	    	// Whatever position is passed, the parity that counts is panel.original's: even gives
	    	// the plain background and odd the stripe colour.
	    	int original = position;
	    	
	    	if (original != panel.original)
	    	{
	    		original = panel.original;
	    	}
	    	
	    	if (original % 2 == 0)
			{									
				panel.setBackgroundColor(background);
			}
			else
			{				
				panel.setBackgroundColor(stripeColor);											
			}
	    	
	    	// Selection colour wins over the stripe, but only on heading rows.
	    	if (panel.selected == true && panel.position == panel.basePanel)
			{
				panel.setBackgroundColor(selectedColor);
			}	
	    	
	    	panel.setFocusable(false);    	
	    }
	    
	    /**
	     * Heading rows use the normal text colour. Item rows are red when the item no longer
	     * exists and gray otherwise, and a selected heading row uses the selected text colour.
	     */
	    public void setTextColor(TextView textView, int position)
	    {	    	
	    	if (textView == null)
	    	{
	    		return;
	    	}
	    	
	    	// position is an index into items, so it must be a current list index; getView passes
	    	// panel.position, which the rebuild keeps equal to the index.
	    	ReceivingPanel panel = (ReceivingPanel)items.get(position);    	
	    	
	    	if (panel.position == panel.basePanel)
	    	{
	    		textView.setTextColor(textColor);
	    	}
	    	else
	    	{
	    		// Item rows look up their entry in the session's item list; a null item field
	    		// means the item no longer exists.
	    		InventoryItem invItem = (InventoryItem)panel.thisReceiving.itemList.get(panel.itemPosition);
	    		
	    		if (invItem.item == null)
	    		{	    			    			
	    			textView.setTextColor(Color.RED);    			
	    		}
	    		else
	    		{	    			   
	    		   textView.setTextColor(Color.GRAY);   
	    		}
	    	}
	    	
	    	if (panel.selected == true && panel.position == panel.basePanel)
			{
				textView.setTextColor(selectedTextColor);
			}	    	    	
	    }
	    
	    /**
	     * Same colour rule as setBackgroundColor, applied to any view, such as the expand icon, so
	     * it matches its row.
	     */
	    public void setRowColor(View view, int position)
	    {
	    	if (view == null)
	    	{
	    		return;
	    	}
	    	
	    	// A null view returns before this lookup, so item rows, which have no icon, are left
	    	// alone.
	    	ReceivingPanel panel = (ReceivingPanel)items.get(position);
	    	
	    	int original = position;
	    	
	    	if (original != panel.original)
	    	{
	    		original = panel.original;
	    	}
	    	
	    	if (original % 2 == 0)
			{									
				view.setBackgroundColor(background);
			}
			else
			{				
				view.setBackgroundColor(stripeColor);											
			}
	    	
	    	if (panel.selected == true && panel.position == panel.basePanel)
			{
	    		view.setBackgroundColor(selectedColor);
			}	    	    	
	    	
	    	view.setFocusable(false);
	    }
	    
	    // Build the row panel for a receipt heading or one of its items.
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	ReceivingPanel panel = null;
	    	
	    	if (convertView != null)
	    	{	    		
	    		panel = (ReceivingPanel)convertView;
	    		
	    		// A recycled panel already built for this position is returned after only its
	    		// colours are refreshed, without rebuilding its children.
	    		if (panel.position == position)
	    		{
	    			setBackgroundColor(panel, position);
	    			
	    			setRowColor(panel.minMaxIcon, position);  
	    			
	    			return panel;
	    		}
	    		
	    	    // The list object itself is the row view, so a recycled view for another position
	    	    // is dropped and the panel for this position is used.
	    	    panel = (ReceivingPanel)items.get(position);
	    	}
	    	else
	    	{	    	
	    	   panel = (ReceivingPanel)items.get(position);
	    	}
	    	
	    	// Children are rebuilt from scratch each time, so earlier views are removed first.
	    	panel.removeAllViews();   	
	    	
	    	setBackgroundColor(panel, position);
		    
	    	// Heading rows show an expand/collapse icon, the vendor name and the PO number; item
	    	// rows show only an indented item line.
	    	if (panel.position == panel.basePanel)
	    	{
	    		
	    		panel.minMaxIcon = new ImageView(program.getContext());
	    		
	    		Drawable img = null;
	    		
	    		// A collapsed heading shows the maximize icon and an expanded one the minimize
	    		// icon, so the icon shows what a tap on it will do.
	    		if (panel.expand == false)
	    		{
	    			img = program.getActivity().getResources().getDrawable(R.drawable.maximize);         		
	    		}
	    		else
	    		{
	    			img = program.getActivity().getResources().getDrawable(R.drawable.minimize);         		
	    		}
	    		
	    		panel.minMaxIcon.setImageDrawable(img);	    		
	    		panel.minMaxIcon.setScaleType(ImageView.ScaleType.FIT_XY);	    		
	    		
	    		setRowColor(panel.minMaxIcon, panel.position);
	    		
		    	panel.nameView = new TextView(context);		
		    	
		    	// The name takes five eighths of the panel width and the PO number one eighth;
		    	// both have weight 1 and share any leftover space.
		    	LinearLayout.LayoutParams vendorNameParams = new LinearLayout.LayoutParams(viewWide / 8 * 5, LinearLayout.LayoutParams.WRAP_CONTENT);
		    	vendorNameParams.weight = 1;
		    	vendorNameParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		    	vendorNameParams.setMargins(border * 2, 0, 0, 0);
		    	
		    	panel.nameView.setTextSize(fontSize);
				setTextColor(panel.nameView, panel.position);
				panel.nameView.setTypeface(typeface);
				panel.nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				panel.nameView.setText(panel.thisReceiving.vendor.name.trim());
		    	
		    	panel.poNumberView = new TextView(context);	    	
		    	
		    	LinearLayout.LayoutParams poNumberParams = new LinearLayout.LayoutParams(viewWide / 8, LinearLayout.LayoutParams.WRAP_CONTENT);
		    	poNumberParams.weight = 1;
		    	poNumberParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		    	poNumberParams.setMargins(0, 0, border * 2, 0);
		    	
		    	panel.poNumberView.setTextSize(fontSize);
		    	setTextColor(panel.poNumberView, panel.position);
		    	panel.poNumberView.setTypeface(typeface);
		    	panel.poNumberView.setGravity((Gravity.CENTER_VERTICAL | Gravity.RIGHT));
		    	panel.poNumberView.setText(panel.thisReceiving.poNumber);	
		    	   
		    	LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		    	imgParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		    	imgParams.setMargins(0, 2, 0, 0);

			    panel.addView(panel.minMaxIcon, imgParams);
		    	panel.addView(panel.nameView, vendorNameParams);
		    	panel.addView(panel.poNumberView, poNumberParams);
	    	}
	    	else
	    	{	    		
		    	panel.itemView = new TextView(context);		    					
		    	
		    	LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(viewWide / 8 * 5, LinearLayout.LayoutParams.WRAP_CONTENT);
		    	itemParams.weight = 1;
		    	itemParams.gravity = Gravity.LEFT;
		    	// The extra 30 pixels indent item rows under their heading.
		    	itemParams.setMargins(border * 2 + 30, 0, 0, 0);
		    	
		    	panel.itemView.setTextSize(fontSize);
		    	setTextColor(panel.itemView, panel.position);
		    	panel.itemView.setTypeface(typeface);
		    	panel.itemView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		    	
               InventoryItem thisItem = (InventoryItem)panel.thisReceiving.itemList.get(panel.itemPosition);
		    	
               if (thisItem.item != null)
               {
	    	       // Whole numbers by default; DecimalFormat rounds half to even, so a count of
	    	       // 12.5 shows as 12.
	    	       DecimalFormat decimalFormat = new DecimalFormat("####0;-####0");
	    	       
	    	       if (allowPartialQuantity == true)
	    	       {
	    	    	   // Two to four decimal places: 12.5 shows as 12.50 and 3.14159 as 3.1416.
	    	    	   decimalFormat = new DecimalFormat("####0.00##;-####0.00##");
	    	       }
	    	       
	    	       // The line reads as the trimmed description followed by the quantity in
	    	       // parentheses, such as Box (12).
	    	       panel.itemView.setText(thisItem.item.description.trim() + " (" + decimalFormat.format(thisItem.count) + ")");	    	    	  	    	    	 
               }
               else
               {
            	   // A missing item shows this literal, and setTextColor above has already turned
            	   // the text red.
            	   panel.itemView.setText(program.getLiteral("Item Not Found"));            	   
               }
               
		    	panel.addView(panel.itemView, itemParams);
	    	}		

	        return panel;
	    }		

	    /**
	     * The grid here reads rows only through getView and getCount, which use the items list
	     * directly.
	     */
	    public Object getItem(int position) 
	    {
	        return null;
	    }

	    public long getItemId(int position) 
	    {
	        return 0;
	    }
	}
}
