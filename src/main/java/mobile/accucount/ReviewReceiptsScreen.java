/*
 * Shows a list of receiving sessions as full-width rows in a one-column grid, lets the user pick
 * one to edit or to send onward, and lets each receipt row expand to list its line items. Call
 * initialize first: it reads percentage geometry, fonts, colors and flags from the settings table,
 * builds a hidden frame and adds it to the host. setReceivingPanels then wraps each session in a
 * ReceivingPanel row view and calls show, which rebuilds the heading, grid and buttons from
 * scratch every time. vendorReceiptList is shared by the screen and its ItemsAdapter: it holds the
 * row views themselves, both receipt rows and any line-item rows. toggleExpandReceipts rebuilds
 * that vector and renumbers every row.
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

@SuppressWarnings("rawtypes")
public class ReviewReceiptsScreen 
{
	/**
	 * Host object used for context, colors, button graphics, text lookups and moving to other
	 * screens.
	 */
	AccuCount  program                     = null;
	FrameLayout  main                      = null;
	RelativeLayout   buttonPanel           = null;
	LinearLayout   mainPanel               = null;
	LinearLayout   headingView             = null;
	GridView       gridView                = null;
	ItemsAdapter   gridViewAdapter         = null;
	Button         expandAllButton         = null;
	Button    editReceiptButton            = null;
	Button         newItemButton           = null;	
	Button    sendToAccountingButton       = null;	
	
	/**
	 * Row views in display order. Receipt rows come first in each group, and the line-item rows of
	 * an expanded receipt follow it directly. A null vector means no sessions were supplied.
	 */
	Vector vendorReceiptList               = null;
	/**
	 * Placement and size of the panel as percentages of the screen, read in initialize and turned
	 * into the pixel values below.
	 */
	int top                                = 0;
	int left                               = 0;
	int width                              = 0;
	int height                             = 0;
	int viewWide                           = 0;
	int viewHigh                           = 0;
	int viewTop                            = 0;
	int viewLeft                           = 0;
	/**
	 * Pixel grid derived in initialize: border is 1% of the panel width, column is one third of
	 * what is left after three borders, and row is one tenth of the panel height.
	 */
	int border                             = 0;
	int column                             = 0;
	int row                                = 0;
	/**
	 * One twentieth of the panel height, used for the heading strip and to size the expand icons.
	 */
	int headingHigh                        = 0;
	int iconSize                           = 0;
	Typeface  typeface                     = null;     	
	Typeface  typefaceBold                 = null; 	
	Typeface  typefaceItalic               = null; 	
	boolean portrait                       = true;
	/**
	 * When true, counts are shown with two to four decimals instead of being rounded to whole
	 * numbers.
	 */
	boolean allowPartialQuantity           = false;
	int    background                      = 0;
	int    headingBackground               = 0;
	int    headingTextColor                = 0;
	int    selectedColor                   = Color.BLUE;	
	int    stripeColor                     = 0;
	int    textColor                       = 0;
	int    selectedTextColor               = 0;
	int    fontSize                        = 20;
	int    fontSmallSize                   = 0;
	int    fontLargeSize                   = 0;	
	/**
	 * Grid index to scroll back to after the grid is rebuilt; -1 means stay at the top.
	 */
	int    lastScrollPosition              = -1;
	/**
	 * Action the Expand All button performs on its next press; it flips after each press that
	 * finds rows.
	 */
	boolean expandingReceipts              = true;
	/**
	 * Backgrounds for the two faces of the expand button, swapped by its click handler.
	 */
	StateListDrawable expandAllStates      = null;
	StateListDrawable collapseAllStates    = null;

	
	/**
	 * Only stores the host. The frame is created later, so initialize must run before show, hide
	 * or bringToFront.
	 */
	public ReviewReceiptsScreen(AccuCount program)
	{
		this.program = program;
	}		

	//------------------------------------------------------------
	public void hide()
	{
		// main is created in initialize, so this needs initialize to have run first.
		main.setVisibility(View.INVISIBLE);
	}//end hide

	//------------------------------------------------------------
	public void bringToFront()
	{
		main.setVisibility(View.VISIBLE);
	}//end bringToFront
	
	//------------------------------------------------------------
	public void initialize(Hashtable formSettings)
	{
		// Placeholder panel. show replaces it with a fresh one each time it runs.
		mainPanel = new LinearLayout(program.getContext());
		String  t=null, s=null;

		DisplayMetrics metrics = new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int dpi        = metrics.densityDpi;
		
		// With no settings table every field below keeps its default, so width and height stay
		// zero and no typeface is created.
		if (formSettings != null)
		{
			//Get top position
			t = (String) formSettings.get("Top");                      
			if (t != null) {
				if (t.length() > 0) {
					// Only an empty or missing value is skipped. A non-numeric value throws
					// NumberFormatException out of initialize, unlike the font sizes below.
					top  = Integer.parseInt(t);              	
				}        	
			}
			//Get left position
			s = (String) formSettings.get("Left");                      
			if (s != null) {
				if (s.length() > 0) {
					left = Integer.parseInt(s);
				}        	
			}
			//Get width            
			t = (String) formSettings.get("Width");                      
			if (t != null) {
				if (t.length() > 0) {
					width = Integer.parseInt(t);
				}               	
			}
			//Get height            
			s = (String) formSettings.get("Height");                      
			if (s != null) {
				if (s.length() > 0) {
					height = Integer.parseInt(s);
				}               	
			}
			//Get orientation            
			t = (String) formSettings.get("Orientation");                      
			if (t != null) {
				// Only "Landscape", ignoring case, switches orientation; any other value keeps
				// portrait.
				if (t.compareToIgnoreCase("Landscape") == 0) {
					portrait = false;
				}
			}
			//Font name
			String fontName = (String) formSettings.get("FontName");                      
			if (fontName != null) {
				if (fontName.length() > 0){                		
					// Underscores stand for spaces, so "My_Font" becomes "My Font". A missing or
					// empty name falls back to the system arial family.
					fontName = fontName.replaceAll("_"," ");
				}else fontName = "android:arial";
			}else fontName = "android:arial";   
			//Font Style
			String fontStyle = (String) formSettings.get("FontStyle");                      
			//Font Size
			String fSize = (String) formSettings.get("FontSize");                      
			if (fSize != null)  {
				if (fSize.length() > 0) {
					try {
						// A size that is not a number falls back to 20, as a missing or empty one
						// does.
						fontSize = Integer.parseInt(fSize);
					}catch(NumberFormatException nfe) {
						fontSize = 20;
					}
				}               	
			}
			//Small Font Size
			fSize = (String) formSettings.get("FontSmallSize");                      
			if (fSize != null)  {
				if (fSize.length() > 0) {
					try {
						// A missing or empty small size leaves 0; only text that does not parse
						// gets 14.
						fontSmallSize = Integer.parseInt(fSize);
					}catch(NumberFormatException nfe) {
						fontSmallSize = 14;
					}
				}               	
			}
			//Large Font Size
			fSize = (String) formSettings.get("FontLargeSize");
			if (fSize != null)  {
				if (fSize.length() > 0){                	
					try {
						// As with the small size, only text that does not parse gets 30; a missing
						// value leaves 0.
						fontLargeSize = Integer.parseInt(fSize);
					}catch(NumberFormatException nfe) {
						fontLargeSize = 30;
					}
				}               	
			}   
			
			//Allow Partial Quantity
			String strAllowPartial = (String) formSettings.get("AllowPartialQuantity");                      
			if (strAllowPartial != null && !strAllowPartial.isEmpty())  {
				try {
					// parseBoolean does not throw. It returns true only for "true" in any letter
					// case, and any other text gives false.
					allowPartialQuantity = Boolean.parseBoolean(strAllowPartial);
				}catch(Exception ex) {
					allowPartialQuantity = false;
				}               	
			}   
			

			// Colors are looked up by key from the host and are only read when a settings table is
			// present.
			background        = program.getBackgroundColor("SESSION_BACKGROUND");
			headingBackground = program.getBackgroundColor("SESSION_HEADING");
			headingTextColor  = program.getTextColor("SESSION_HEADING");
			textColor         = program.getTextColor("SESSION_ROW");
			stripeColor       = program.getBackgroundColor("SESSION_STRIPE");
			selectedColor     = program.getBackgroundColor("SESSION_SELECTED"); 
			selectedTextColor = program.getTextColor("SESSION_SELECTED");

			// A missing style means plain, and an unknown style name also leaves style NORMAL.
			if (fontStyle == null) fontStyle = "Plain";
			int style = Typeface.NORMAL;
			// The style names are compared ignoring case, so "bolditalic" gives BOLD_ITALIC.
			if (fontStyle.compareToIgnoreCase("BOLD") == 0)       style = Typeface.BOLD;
			if (fontStyle.compareToIgnoreCase("ITALIC") == 0)     style = Typeface.ITALIC;
			if (fontStyle.compareToIgnoreCase("BOLDITALIC") == 0) style = Typeface.BOLD_ITALIC;
			
			String check = fontName.toLowerCase();
			// The check matches "android:" anywhere in the name, but substring(8) strips the first
			// eight characters, so "android:arial" becomes "arial". Bold and italic variants are
			// only created on this branch.
			if (check.contains("android:")){
	             fontName = fontName.substring(8);
	             typeface  = Typeface.create(fontName,style);
	             typefaceBold   = Typeface.create(fontName,Typeface.BOLD);
	             typefaceItalic = Typeface.create(fontName,Typeface.ITALIC);
			}else{
				// Other names are loaded as lowercased asset files, so "My Font" is read from "my
				// font.ttf".
				fontName = fontName + ".ttf";
				try{
				    typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase());
				}catch(Exception e){
					// On failure the toast is the only report and typeface stays null, so text
					// views keep their default font.
					Toast.makeText(program.getContext(),"Font " + fontName + " doesn't exist for this app",Toast.LENGTH_LONG).show();
				}
			}            

		}//end if
        
		//_______________________________
		//Prepare the panel
		//_______________________________
		Point pt = program.getDeviceScreenSize(portrait,true);
		int screenWidth  = pt.x; //Screen width
		int screenHeight = pt.y; //Screen Height
		// The int product is divided before Math.round sees it, so fractions are truncated. For
		// example, width 33 on a 1080-pixel screen gives 35640/100 = 356.
		viewWide            = Math.round(width * screenWidth/100);               
		viewHigh            = Math.round(height * screenHeight/100);
		viewLeft            = Math.round(screenWidth * left/100);
		viewTop             = Math.round(screenHeight * top/100);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setBackgroundColor(background);
		// Worked example for a 972 by 1800 panel: border 9, column (972-27)/3 = 315, row 180.
		border = viewWide / 100;
		column = (viewWide - (border*3)) / 3;
		row    = viewHigh / 10;   
		
		headingHigh = viewHigh / 20;
		// The division by 4 truncates first, so a heading of 90 gives 22*3 = 66 rather than 67.
		iconSize = (headingHigh / 4) * 3;
		
		main = new FrameLayout(program.getContext());
	    main.setOnKeyListener(new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	return false;  //Need to return false or no other keys can process
	        }
	    });	
	    	    
	    mainPanel.setOnKeyListener(new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	return false;  //Need to return false or no other keys can process
	        }
	    });	
	    
	    // Setting a listener marks this first panel as clickable, so it absorbs taps. show swaps
	    // in a new panel that has no listener.
	    mainPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View b) {
	    	}
 	    });		
		
		// The panel sits at its pixel offset inside a frame that fills the host, and stays
		// invisible until show.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(viewWide,viewHigh);						
		param.setMargins(viewLeft,viewTop,0,0);
		param.gravity = Gravity.TOP;	       
		// This white overrides the background set a few lines above; show later builds a panel
		// with the configured background.
		mainPanel.setBackgroundColor(Color.WHITE);
		main.addView(mainPanel,param);	      
		main.setVisibility(View.INVISIBLE);
		mainPanel.requestLayout();
		//_______________________________
		//Add formView
		//_______________________________
		program.addView(main,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

	}//end initialize	

	//------------------------------------------------------------
	public  void show()
	{
	            //Rebuilds the whole screen each time it is shown
				if (portrait){
					// Switches the host's orientation before anything is built, so the layout
					// matches the orientation set in the settings.
					program.setPortrait();
				}
				else {
					program.setLandscape();
				}    
				// Every view below is new. References kept from an earlier show, such as button
				// enable states, are lost, and both buttons start disabled again.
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
	            gridView.setPadding(border,border,border,border);
	            	            
	            if (vendorReceiptList != null){
					lastScrollPosition = gridView.getFirstVisiblePosition();
				}else{
					lastScrollPosition = -1;
				}
          
	            //Instantiate header
				TextView headingLabel = new TextView(program.getContext());
				headingLabel.setBackgroundColor(headingBackground);
				headingLabel.setGravity(Gravity.LEFT);
				headingLabel.setTextColor(headingTextColor);
				headingLabel.setText(program.getLiteral("Select a Receipt to Send"));
				headingLabel.setTextSize(fontSize);
				// The heading takes headingHigh pixels across the full width at the top of the
				// vertical panel.
				LinearLayout.LayoutParams hL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, headingHigh);
				hL.gravity     = Gravity.TOP;                        
				hL.setMargins(0, 0, 0, 0);
				LinearLayout.LayoutParams hP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, headingHigh/2);
				hP.gravity     = Gravity.TOP;                        
				hP.setMargins(0,0, 0, 0);	
				LinearLayout.LayoutParams hX = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				hX.gravity     = Gravity.LEFT;                        
				hX.setMargins(0,0,0,0);	
				LinearLayout.LayoutParams em = new LinearLayout.LayoutParams((viewWide/3)*2, LinearLayout.LayoutParams.WRAP_CONTENT);
				em.gravity     = Gravity.LEFT;                        
				em.setMargins(8,0,0,0); 
				em.weight      = (float) 2.0;
				LinearLayout.LayoutParams ac = new LinearLayout.LayoutParams(viewWide/3, LinearLayout.LayoutParams.WRAP_CONTENT);
				ac.gravity     = Gravity.RIGHT;                        
				ac.setMargins(0, 0, 8, 0); 
				ac.weight      = (float) 1.0;
				LinearLayout.LayoutParams ac2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ac2.gravity    = Gravity.RIGHT;                        
				ac2.setMargins(0, 0, 8, 0); 
				LinearLayout.LayoutParams th = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				th.gravity    = Gravity.LEFT;                        
				th.setMargins(8, 0, 0, 0); 
				th.weight     = (float) 2.0;
				LinearLayout.LayoutParams ad = new LinearLayout.LayoutParams(viewWide/2, LinearLayout.LayoutParams.WRAP_CONTENT);
				ad.gravity     = Gravity.RIGHT;                        
				ad.setMargins(0, 0, 8, 0); 
				ad.weight      = (float) 1.0;
				LinearLayout.LayoutParams iconParm = new LinearLayout.LayoutParams(iconSize,iconSize);                        
				iconParm.gravity     = Gravity.LEFT|Gravity.CENTER;                        
				iconParm.setMargins(0,2,0,0); 
				LinearLayout.LayoutParams iconParmRight = new LinearLayout.LayoutParams(iconSize,iconSize);     
				iconParmRight.gravity     = Gravity.RIGHT|Gravity.CENTER;                        
				iconParmRight.setMargins(0,2,0,0); 
				// The heading label is added with wrap-content size inside its strip.
				headingView.addView(headingLabel, hX);
				mainPanel.addView(headingView, hL);			
				
				//Draw expand/collapse
				expandAllButton = new Button(program.getContext());	
				// Each button image is drawn at column by row pixels with its looked-up label. A
				// pressed variant is then derived from that image.
				Drawable  img = program.getGraphicImage("UNSELECTED_BUTTON",column,row,program.getLiteral(program.getLiteral("Expand All")));		                                              						                
				Drawable img2 = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN",img,true);
				
				Drawable img3 = program.getGraphicImage("UNSELECTED_BUTTON",column,row,program.getLiteral(program.getLiteral("Collapse All")));		                                              						                
				Drawable img4 = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN",img3,true);
				
				// StateListDrawable uses the first entry whose states match, in the order added. A
				// button is never checkable, so a disabled, unfocused button falls to the
				// -state_checkable entry and shows the pressed image. The empty entry is the
				// fallback.
				expandAllStates = new StateListDrawable();
				expandAllStates.addState(new int[] {android.R.attr.state_pressed}, img2);
				expandAllStates.addState(new int[] {android.R.attr.state_focused}, img);
				expandAllStates.addState(new int[] {android.R.attr.state_enabled}, img);
				expandAllStates.addState(new int[] {-android.R.attr.state_checkable}, img2);
				expandAllStates.addState(new int[] { }, img);	

				collapseAllStates = new StateListDrawable();
				collapseAllStates.addState(new int[] {android.R.attr.state_pressed}, img4);
				collapseAllStates.addState(new int[] {android.R.attr.state_focused}, img3);
				collapseAllStates.addState(new int[] {android.R.attr.state_enabled}, img3);
				collapseAllStates.addState(new int[] {-android.R.attr.state_checkable}, img4);
				collapseAllStates.addState(new int[] { }, img3);	
				
				expandAllButton.setBackgroundDrawable(expandAllStates);
				// The ids let RelativeLayout rules place the other buttons relative to this one.
				expandAllButton.setId(953);
				expandAllButton.setPadding(0, 0, 0, 0);   //Remove default viewer margin	
				RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(column, row);			
				layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				
				// Half-border side margins: with the 315-pixel columns, three buttons plus their
				// margins fill about one row of the panel.
				layoutParameters.setMargins(border/2,border,border/2,border);
				expandAllButton.setLayoutParams(layoutParameters);
				buttonPanel.addView(expandAllButton);
				expandAllButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View b) {
						// A press with no rows does nothing. resetReceiptExpansion strips
						// line-item rows and sets every receipt to the current action, then
						// toggleExpandReceipts(-1) rebuilds without flipping any single row. The
						// first press therefore expands all rows and changes the button to
						// Collapse All.
						if (vendorReceiptList != null && vendorReceiptList.size() != 0){
							resetReceiptExpansion(expandingReceipts);
							toggleExpandReceipts(-1);
							expandingReceipts = !expandingReceipts;
							if (expandingReceipts){								
								expandAllButton.setBackgroundDrawable(expandAllStates);				
							}else{
								expandAllButton.setBackgroundDrawable(collapseAllStates);				
							}
						}
					}
				});
				expandAllButton.setFocusable(false);		

				//Draw Edit button																						
				editReceiptButton = new Button(program.getContext());	
				img = program.getGraphicImage("UNSELECTED_BUTTON",column,row,program.getLiteral(program.getLiteral("Edit Receipt")));		                                              						                
				img2 = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN",img,true);
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] {android.R.attr.state_pressed}, img2);
				states.addState(new int[] {android.R.attr.state_focused}, img);
				states.addState(new int[] {android.R.attr.state_enabled}, img);
				states.addState(new int[] {-android.R.attr.state_checkable}, img2);
				states.addState(new int[] { }, img);	
				editReceiptButton.setBackgroundDrawable(states);
				editReceiptButton.setId(954);
				editReceiptButton.setPadding(0, 0, 0, 0);   //Remove default viewer margin	
				layoutParameters = new RelativeLayout.LayoutParams(column, row);			
				layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParameters.addRule(RelativeLayout.RIGHT_OF,expandAllButton.getId());
				
				layoutParameters.setMargins(border/2,border,border/2,border);
				editReceiptButton.setLayoutParams(layoutParameters);
				buttonPanel.addView(editReceiptButton);
				// Stays disabled until setVendorSelected marks a row.
				editReceiptButton.setEnabled(false);
				editReceiptButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View b) {
						// Reads the selection at click time; a rebuild clears selections, so null
						// is possible and is ignored.
						ReceivingSession selected = getSelectedReceiving();
						if (selected != null){  //Show Edit Screen;
							program.setVendorReceiving(selected);
							program.showEditVendorReceiptsScreen();
						}
					}
				});
				editReceiptButton.setFocusable(false);	
				
				//Draw Add button																						
				newItemButton = new Button(program.getContext());	
				img = program.getGraphicImage("SELECTED_BUTTON",column,row,program.getLiteral(program.getLiteral("New Item Receipt")));		                                              						                
				img2 = program.getPressedStateImage("SELECTED_BUTTON_DOWN",img,true);
				states = new StateListDrawable();
				states.addState(new int[] {android.R.attr.state_pressed}, img2);
				states.addState(new int[] {android.R.attr.state_focused}, img);
				states.addState(new int[] {android.R.attr.state_enabled}, img);
				states.addState(new int[] {-android.R.attr.state_checkable}, img2);
				states.addState(new int[] { }, img);	
				newItemButton.setBackgroundDrawable(states);
				newItemButton.setId(955);
				newItemButton.setPadding(0, 0, 0, 0);   //Remove default viewer margin	
				layoutParameters = new RelativeLayout.LayoutParams(column, row);			
				layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParameters.addRule(RelativeLayout.RIGHT_OF,editReceiptButton.getId());
				
				layoutParameters.setMargins(border/2,border,0,border);
				newItemButton.setLayoutParams(layoutParameters);
				buttonPanel.addView(newItemButton);
				newItemButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View b) {
						// Leaves this screen to start a new receipt by choosing a vendor, passing
						// the constant that identifies the calling screen.
						program.selectNewVendor(AccuCount.SET_VENDOR_SCREEN_FROM_HOME);	
					}
				});
				newItemButton.setFocusable(false);									
				
				
				//Draw Send button	
				boolean accountingExists = program.hasAccounting();
				String btnLabel = "Send Items Received To Inventory";
				if (accountingExists){
					btnLabel = "Send Items Received To Accounting";
				}																			
				sendToAccountingButton = new Button(program.getContext());	
				// The wide button spans three columns plus three borders, for example 315*3 + 27 =
				// 972, the full panel width. Its pressed image is derived from the unselected wide
				// graphic.
				img = program.getGraphicImage("SELECTED_BUTTON_WIDE",column*3 + (border*3),row,program.getLiteral(program.getLiteral(btnLabel)));		                                              						                
				Drawable  wideimgOff = program.getGraphicImage("UNSELECTED_BUTTON_WIDE",column*3 + (border*3),row,program.getLiteral(program.getLiteral(btnLabel)));
				img2 = program.getPressedStateImage("SELECTED_BUTTON_DOWN_WIDE",wideimgOff,true);
				states = new StateListDrawable();
				states.addState(new int[] {android.R.attr.state_pressed}, img2);
				states.addState(new int[] {android.R.attr.state_focused}, img);
				states.addState(new int[] {android.R.attr.state_enabled}, img);
				states.addState(new int[] {-android.R.attr.state_checkable}, img2);
				states.addState(new int[] { }, img);	
				sendToAccountingButton.setBackgroundDrawable(states);
				sendToAccountingButton.setId(956);
				sendToAccountingButton.setPadding(0, 0, 0, 0);   //Remove default viewer margin	
				layoutParameters = new RelativeLayout.LayoutParams(column*3 + (border*3), row);			
				// Sits under the row of three buttons at the bottom of the button panel.
				layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParameters.addRule(RelativeLayout.BELOW,expandAllButton.getId());
				layoutParameters.setMargins(border/2, 0,0,border);
				sendToAccountingButton.setLayoutParams(layoutParameters);
				buttonPanel.addView(sendToAccountingButton);
				sendToAccountingButton.setEnabled(false);
				sendToAccountingButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View b) {
						confirmSend();
					}
				});
				sendToAccountingButton.setFocusable(false);		
			                      
				//instantiate gridview	
				LinearLayout.LayoutParams gL = new LinearLayout.LayoutParams(viewWide, (row*7) + headingHigh - (border*2));
				gL.gravity     = Gravity.CENTER;                        
	            mainPanel.addView(gridView, gL);	            
				gridView.setStretchMode(GridView.NO_STRETCH);
				gridView.setSmoothScrollbarEnabled(true);
				// One column, so each row view spans the grid width.
				gridView.setNumColumns(1);
				gridView.setHorizontalSpacing(5);
				gridView.setVerticalSpacing(2); 
				gridView.setFocusable(false);	        	
	            //attach the adapter
	            if (vendorReceiptList != null && vendorReceiptList.size() > 0){	            	
		            try{
		            	// The adapter keeps a reference to this same vector, so a rebuild must
		            	// point it at the new vector.
		            	gridViewAdapter = new ItemsAdapter(program.getContext(),vendorReceiptList);
		            	gridView.setAdapter(gridViewAdapter);
		            }catch(Exception ex){
		            	String msg = ex.getMessage();
		            }
		            //Scroll to last position
		    		if (lastScrollPosition > -1){
		    			// Returns to the saved row so a redraw does not jump back to the top.
		    			gridView.setSelection(lastScrollPosition);
		    		}

				}    
		    	            	
	            //Draw Frame
				expandAllButton.setFocusable(false);
				editReceiptButton.setFocusable(false);
				newItemButton.setFocusable(false);
				// Room for two button rows with a border above and below each.
				LinearLayout.LayoutParams fP = new LinearLayout.LayoutParams(viewWide, (row+border)*2);
				fP.gravity     = Gravity.BOTTOM;                        
				fP.setMargins(0, 0, 0, 0);
				mainPanel.addView(buttonPanel,fP);

	            //Show view
	            FrameLayout.LayoutParams formParam = new FrameLayout.LayoutParams(viewWide,viewHigh);
				formParam.setMargins(viewLeft,viewTop,0,0);
				formParam.gravity = Gravity.TOP;
	            // Same size and offset as the placeholder built in initialize.
	            main.addView(mainPanel,formParam);		            
	            mainPanel.requestLayout();
	            main.setVisibility(View.VISIBLE);
	            // Raises the frame above its siblings in the host so it is drawn on top.
	            main.bringToFront();		        
				main.invalidate();
	}//end show
	
	//------------------------------------------------------------
	public void confirmSend()
	{
		// Does nothing when there are no rows, no selected row, or a selected session with no line
		// items.
		if (this.vendorReceiptList != null && this.vendorReceiptList.size() != 0){
			ReceivingSession session = this.getSelectedReceiving();
			if (session != null && session.itemList != null && session.itemList.size() != 0){
				boolean foundAll = true;
				// One line item whose item reference is null is enough to block the send. The
				// error is shown and the confirmation dialog is never built.
				for (int x = 0;x < session.itemList.size();x++){
					InventoryItem itm = (InventoryItem) session.itemList.get(x);
					if (itm.item == null){
						foundAll = false;
						break;
					}						
				}//next x
				if (foundAll == false){
					String msg = "";
					if (program.hasAccounting()){
						msg += "There are items in this session that no longer exist.";
						msg += " Unable to send Items Received to Accounting.";							
					}else{
						msg += "There are items in this session that no longer exist.";
						msg += " Unable to send Items Received to Inventory.";	
					}						
					program.showExceptionDialog(program.getLiteral(msg)); 
					return;						
				}//end if



				AlertDialog.Builder alert = new AlertDialog.Builder(program.getContext());				
				if (program.hasAccounting()){					
					alert.setTitle(program.getLiteral("Are you sure you want to send Items Received to Accounting?"));
				}else{
					alert.setTitle(program.getLiteral("Are you sure you want to send Items Received to Inventory?"));
				}//end if        		            		

				//Yes  button
				alert.setPositiveButton(program.getLiteral("Yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {					    	
					    	program.requestExportItemReceipts(getSelectedReceiving());				    	
					 }
				});
				//No  Button
				alert.setNegativeButton(program.getLiteral("No"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});	
				AlertDialog alertDialog = alert.create();
				// Not cancellable, so back presses and outside taps are ignored and the user must
				// answer Yes or No.
				alertDialog.setCancelable(false);
				alertDialog.show();	
			}//end if
		}//end if
	}//end confirmSend
	
	//----------------------------------
	public boolean isShowing()
	{
		// main is null before initialize, which counts as not showing.
		if ( main == null) return false;
		if ( main.getVisibility() == View.VISIBLE) return true;
		return false;
	}//end isShowing
	
	//------------------------------------------------------------
	void setVendorSelected(ReceivingPanel selectedPanel)
	{
		//deselect all others
		int original = gridView.getFirstVisiblePosition();
		int total = this.vendorReceiptList.size();
		for (int x=0;x<total;x++){
			ReceivingPanel rcvPanel = (ReceivingPanel) this.vendorReceiptList.get(x);
			// Rows are compared by identity, so exactly the tapped row ends up selected. The
			// buttons are enabled here and not disabled again until show rebuilds them.
			if (rcvPanel == selectedPanel){
				rcvPanel.selected = true;
				editReceiptButton.setEnabled(true);
				sendToAccountingButton.setEnabled(true);
			}else{				
				rcvPanel.selected = false;				
			}//end if
		}//next x
		// Needs an attached adapter. Only rows from setReceivingPanels call this, and show
		// attaches the adapter whenever such rows exist.
		this.gridViewAdapter.notifyDataSetChanged();
		this.gridView.invalidateViews();
		this.gridView.setSelection(original);	
	}//end setVendorSelected

	//------------------------------------------------------------
	private ReceivingSession getSelectedReceiving()
	{
		ReceivingSession session = null;
		// Assumes the vector is not null. If several rows were selected, the last one would win;
		// null means none is selected.
		int total = this.vendorReceiptList.size();
		for (int x=0;x<total;x++){
			ReceivingPanel rcvPanel = (ReceivingPanel) this.vendorReceiptList.get(x);
			if (rcvPanel.selected){
				session = rcvPanel.thisReceiving;
			}
		}//next x
		return session;
	}//end getSelectedReceiving
	
	//------------------------------------------------------------
	public void setReceivingPanels(Vector receipts)
	{
		if (receipts != null){
			this.vendorReceiptList = new Vector();
		    int total = receipts.size();
		    for (int x=0;x<total;x++){	        
		        // Each row starts with its list index as position. setBase copies that index to
		        // basePanel and original, so original keeps the index for striping after expansion
		        // shifts positions.
		        ReceivingPanel rcv = new ReceivingPanel(program.getContext(),(ReceivingSession) receipts.get(x),x);
		        rcv.setBase();
		        rcv.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent me) {
		                // A press within the left 15% of the panel width toggles that row. With a
		                // 972-pixel panel that is x up to 145.8. The row's position must equal its
		                // current list index, which toggleExpandReceipts keeps true.
		                if(me.getAction()==MotionEvent.ACTION_DOWN) {
		                    ReceivingPanel panel = (ReceivingPanel)v;
		                    panel.playSoundEffect(SoundEffectConstants.CLICK);
			                if (me.getX() <= (viewWide * .15)){ //Expand or collapse
			                	toggleExpandReceipts(panel.position);
			                	return true;
			                }//end if
		                }//end if
		                // Any other touch event, including moves, lifts and presses outside the
		                // icon area, selects the row and consumes the event.
		                setVendorSelected((ReceivingPanel) v);
		                return true;
		            }
		        });
		        rcv.setOrientation(LinearLayout.HORIZONTAL);
		        // The width leaves room for the grid's border padding on both sides.
		        rcv.setLayoutParams(new AbsListView.LayoutParams(viewWide-(border*2), AbsListView.LayoutParams.WRAP_CONTENT));
		        rcv.setPadding(0,5,0,5);
		        this.vendorReceiptList.add(rcv);
		    }//next x
		}else{
			// A null list makes show draw an empty grid with no adapter.
			this.vendorReceiptList = null;
		}
		this.lastScrollPosition = -1;
		this.show();
	}//end setReceivingPanels

	//-----------------------------------------------------
	public void resetReceiptExpansion(boolean expand)
	{
		//Keep only the top level receipt panels; their line item panels
		//are rebuilt by toggleExpandReceipts
		if (this.vendorReceiptList != null && this.vendorReceiptList.size() != 0) {
			int itemTotal = this.vendorReceiptList.size(); 
			Vector newList = new Vector();
			for (int x = 0; x < itemTotal; x++) {
				ReceivingPanel itemPanel = (ReceivingPanel) this.vendorReceiptList.get(x);
				// A receipt row is one whose position equals its basePanel. Line-item rows point
				// at their receipt's position instead. Positions are left stale here, so
				// toggleExpandReceipts must run next to renumber them.
				if (itemPanel.position == itemPanel.basePanel){ //Base Panels only
					itemPanel.expand = expand;
					newList.add(itemPanel);
				}
			}//next x	
			this.vendorReceiptList = newList; 
		}//end if
	}//end resetReceiptExpansion

	//-----------------------------------------------------
	public void toggleExpandReceipts(int index)
	{
		if (this.vendorReceiptList != null && this.vendorReceiptList.size() != 0){
			// Saved so the grid can return to the same index once the list is rebuilt.
			int firstVisiblePosition = this.gridView.getFirstVisiblePosition();						
			int tot = this.vendorReceiptList.size();
			// An index of -1 skips the flip and only rebuilds from the current flags. Otherwise
			// the index is a list position, which is also the row's position field.
			if (tot >= index && index > -1){ //Expand one or all
				ReceivingPanel itmPanel = (ReceivingPanel) this.vendorReceiptList.get(index);
				itmPanel.expand = !itmPanel.expand;
				this.vendorReceiptList.set(index,itmPanel);
			}//end if

			// The pass below drops every old line-item row and adds fresh ones after each expanded
			// receipt, renumbering positions from zero. Example: [A expanded, a1, a2, B] after
			// collapsing A gives [A at 0, B at 1]. a1 and a2 carry basePanel 0, which equals
			// lastBase after A, so they are skipped.
			int itemTotal = 0;  //There may be line items of a receipt
            Vector newList = new Vector();
            int newPosition = 0;
            int lastBase = -1;
            for (int x=0;x<tot;x++){
               ReceivingPanel itemPanel =  (ReceivingPanel) this.vendorReceiptList.get(x);
               if (itemPanel.expand == false){
               		// Only line-item rows can match here. Their basePanel equals the list index of
               		// the receipt just kept, while a receipt's own basePanel is its own index.
               		// Receipt indexes are distinct, so no receipt row is skipped.
               		if (itemPanel.basePanel == lastBase){
               			continue; //Drop old line items of the previous receipt
               		}
               		//show receipt only
               		itemPanel.position = newPosition;
               		itemPanel.basePanel = itemPanel.position;
               		// Rebuilding clears every selection, so the edit and send actions find nothing
               		// until a row is tapped again.
               		itemPanel.selected = false;
               		newList.add(itemPanel);
               		newPosition++;
			   }else{//Show receipt and itemList
					itemPanel.position = newPosition;   //This is a base panel
			  		itemPanel.basePanel = itemPanel.position;
			  		itemPanel.selected = false;
			  		newList.add(itemPanel);
			  		newPosition++;
				  //Add a panel for each line item
                   if (itemPanel.thisReceiving.itemList != null){
                      // A receipt with a null item list expands to just its own row.
                      itemTotal = itemPanel.thisReceiving.itemList.size();
                   }else{
                      itemTotal = 0;
                   }
                   for (int y=0;y<itemTotal;y++){
                      // Line-item rows are rebuilt fresh each time. They get no touch listener,
                      // and their original stays 0, so they always use the even stripe color.
                      ReceivingPanel rcv = new ReceivingPanel(program.getContext(),itemPanel.thisReceiving,newPosition);	
                      rcv.basePanel = itemPanel.basePanel;
                      rcv.itemPosition = y;
                      rcv.setOrientation(LinearLayout.HORIZONTAL);
                      rcv.setLayoutParams(new AbsListView.LayoutParams(viewWide-(border*2), AbsListView.LayoutParams.WRAP_CONTENT));
                      rcv.setPadding(0,5,0,5);                          
                      newList.add(rcv);
                      newPosition++;
                   }//next y
               }//end if
               // Only set for rows that were kept, so a run of skipped line items keeps comparing
               // against the same receipt index.
               lastBase = x;
            }//next x
            vendorReceiptList =  newList;
            //Redraw                
            gridViewAdapter.items = vendorReceiptList;
            gridViewAdapter.notifyDataSetChanged();
            // On API levels below 19 the adapter is also reattached, which makes the grid drop and
            // re-create its rows.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            	gridView.setAdapter(gridViewAdapter);
            }
            gridView.invalidateViews();
            // The row count may have changed, so this index can now show a different receipt than
            // before.
            gridView.setSelection(firstVisiblePosition);
            mainPanel.requestLayout();
		}//end if
	}//end toggleExpandReceipts
		
    //*************************************************************
    //*
    //* Panel
    //*
    //*************************************************************
    class ReceivingPanel extends LinearLayout
    {
		/**
		 * Session this row belongs to. Line-item rows share their receipt's session and pick one
		 * entry by itemPosition.
		 */
		ReceivingSession thisReceiving = null;
    	/**
    	 * Only receipt rows are painted as selected. Line-item rows can carry the flag but are
    	 * never colored for it.
    	 */
    	boolean selected = false;
    	boolean expand = false;
    	/**
    	 * position is the current index in the row list, and basePanel is the position of the
    	 * owning receipt row; the two are equal on receipt rows. original is the creation index
    	 * and drives the stripe color.
    	 */
    	int basePanel = 0;
    	int itemPosition = 0;		
    	int position = 0;
    	int original = 0;
		/**
		 * Child views are created by ItemsAdapter.getView each time it rebuilds the row.
		 */
		ImageView minMaxIcon   = null;
		TextView nameView      = null;
		TextView poNumberView  = null;
		TextView itemView      = null;

    	//------------------------------------------------------------
        public ReceivingPanel(Context context,ReceivingSession session,int panelPosition) {
            super(context);
            thisReceiving = session; 
            position = panelPosition;
        }//end constructor

    	//-----------------------------------------------------
        public void setBase()
        {          
        	// Marks the row as a receipt row and fixes its stripe index. Line-item rows never call
        	// this.
        	basePanel = position;
        	original  = basePanel;
        }//end setBase
        
    }//end ReceivingPanel        
           
   //**************************************************************************************************
    //* ItemsAdapter
    //**************************************************************************************************
    public class ItemsAdapter extends BaseAdapter {

        private Context context;
        private Vector items;
        
        //------------------------------------------------------------
        public ItemsAdapter(Context context,Vector panels) {
            this.context = context;
            this.items = panels;
        }//end constructor

        //------------------------------------------------------------
        public double getTotalCost(ReceivingSession session)
        {
        	// Sums cost times count over the session's line items. For example 2.50 x 4 plus 1.00
        	// x 3 gives 13.00. A null session or list gives 0, which hides the cost from the
        	// label.
        	double result = 0; 
        	if (session != null){
        		if (session.itemList != null) {
        	    	int tot = session.itemList.size();
        	    	for(int x=0;x<tot;x++){
        	    		InventoryItem infoItem = (InventoryItem) session.itemList.get(x); 
        	    	    result += (infoItem.cost * infoItem.count);
        	    	}//next x
        	    }//end if
        	}//end if
        	return result;
        }//end getTotalCost
        
        //------------------------------------------------------------
        public double getTotalCount(ReceivingSession session)
        {
        	// Sums counts, which can be fractional when partial quantities are allowed. An empty
        	// session gives 0, and the count is then left out of the label.
        	double result = 0; 
        	if (session != null){
        		if (session.itemList != null) {
        	    	int tot = session.itemList.size();
        	    	for(int x=0;x<tot;x++){
        	    		InventoryItem infoItem = (InventoryItem) session.itemList.get(x); 
        	    	    result += infoItem.count;
        	    	}//next x
        	    }//end if
        	}//end if
        	return result;
        }//end getTotalCount

        //------------------------------------------------------------
        public int getCount() {
            // A null vector shows as an empty grid.
            if (items == null) return 0;
            return items.size();
        }//end getCount

        //------------------------------------------------------------
        public Object getItem(int position) {
            return null;
        }//end getItem

        //------------------------------------------------------------
        public long getItemId(int position) {
            return 0;
        }

        //------------------------------------------------------------
        public void setBackgroundColor(ReceivingPanel panel,int position)
        {
        	// The passed position is always replaced by the row's creation index, so stripes stay
        	// attached to receipts when expansion shifts rows. For example original 3 is odd and
        	// gets the stripe color.
        	if (position != panel.original) position = panel.original;
            if (position % 2 == 0){//alternate
            	panel.setBackgroundColor(background);
            }else{
            	panel.setBackgroundColor(stripeColor);
            }//end if
            if (panel.selected){
            	if (panel.position == panel.basePanel) //Color the base panel only
            		panel.setBackgroundColor(selectedColor);
            }
            panel.setFocusable(false);
        }//end setBackgroundColor
        
        //------------------------------------------------------------
        public void setTextColor(TextView label,int position)
        {
        	if (label == null) return;
        	// The position must index the current vector. getView passes holder.position, which
        	// equals the index after a rebuild.
        	ReceivingPanel panel = (ReceivingPanel) items.get(position);
        	if (panel.position == panel.basePanel){ //Base panel (receipts)
            	label.setTextColor(textColor);
        	}else{
        		//Set color of InventoryItem
        		InventoryItem infoItem = (InventoryItem) panel.thisReceiving.itemList.get(panel.itemPosition);
        		// A line item whose item is missing shows in red, the same case that blocks
        		// confirmSend. Found items show in gray.
        		if (infoItem.item == null){
        			label.setTextColor(Color.RED);
        		}else{
                	label.setTextColor(Color.GRAY);        			
        		}//end if	
        	}
            if (panel.selected){
            	if (panel.position == panel.basePanel)//Color the base panel only
            		label.setTextColor(selectedTextColor);            	
            }//end if
        }//end setTextColor
        
        //------------------------------------------------------------
        public void setRowColor(View l,int position) {
        	if (l == null) return;
        	// Applies the same stripe and selection colors as the row to another view, so the
        	// expand icon blends with its row.
        	ReceivingPanel panel = (ReceivingPanel) items.get(position);
        	if (position != panel.original) position = panel.original;
            if (position % 2 == 0){//alternate
               l.setBackgroundColor(background);
            }else{
                l.setBackgroundColor(stripeColor);
            }//end if
            if (panel.selected){
            	if (panel.position == panel.basePanel)//Color the base panel only
            		l.setBackgroundColor(selectedColor);
            } 
            l.setFocusable(false);
        }//end setRowColor
        
        //------------------------------------------------------------
		public View getView(final int position, View convertView, ViewGroup parent) 
		{           
			ReceivingPanel holder;                
			// A recycled view that is the very row for this position only needs recoloring and an
			// icon refresh. Its children are kept, so the texts are not rebuilt.
			if (convertView != null) {                                  
				holder = (ReceivingPanel) convertView; 
				if (holder == items.get(position)){
					setBackgroundColor(holder,position);
					setRowColor(holder.minMaxIcon,position);
					setTextColor(holder.nameView,position);
					setTextColor(holder.poNumberView,position);
					setTextColor(holder.itemView,position);
					if (holder.minMaxIcon != null){
						holder.minMaxIcon.setImageDrawable(program.getActivity().getResources().getDrawable(holder.expand ? R.drawable.minimize : R.drawable.maximize));
					}
					return holder;
				}//end if
				// Any other recycled view is dropped, because each position owns its own row view.
				holder = (ReceivingPanel) items.get(position);
			}else{
				holder = (ReceivingPanel) items.get(position);
			}                

			// Children are recreated from the row's current session data on this path.
			holder.removeAllViews();
			setBackgroundColor(holder,position);					
			// Receipt rows show the expand icon, a name with totals and the PO number. Line-item
			// rows show one indented description.
			if (holder.position == holder.basePanel){ //Show receipt only
				holder.minMaxIcon = new ImageView(program.getContext());
				Drawable img = null;
				if(holder.expand == false){
					img = program.getActivity().getResources().getDrawable(R.drawable.maximize);
				}else{
					img = program.getActivity().getResources().getDrawable(R.drawable.minimize);
				}//end if
				holder.minMaxIcon.setImageDrawable(img);
				holder.minMaxIcon.setScaleType(ImageView.ScaleType.FIT_XY);
				setRowColor(holder.minMaxIcon,holder.position);	  	            
				holder.nameView = new TextView(context);                
				LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams((viewWide/8)*5, LinearLayout.LayoutParams.WRAP_CONTENT);
				nameParams.weight = 1.0f;
				nameParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
				nameParams.setMargins(border*2,0,0,0);
				holder.nameView.setTextSize(fontSize);
				setTextColor(holder.nameView,holder.position);
				holder.nameView.setTypeface(typeface);
				holder.nameView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);	
				double totalCost = this.getTotalCost(holder.thisReceiving);
				double totalCount = this.getTotalCount(holder.thisReceiving);
				String vendor = "";
				// With accounting the vendor name is shown; otherwise a fixed looked-up label.
				if (program.hasAccounting()){
					vendor = holder.thisReceiving.vendor.name.trim();
				}else{
					vendor = program.getLiteral("Current Receipt");
				}  
				// The second pattern of each format gives negative values a minus sign. The
				// whole-number format rounds, so a count of 7.4 shows as 7; with partial
				// quantities it keeps two to four decimals, so 7.125 shows as 7.125.
				DecimalFormat decimalFormatTotal = new DecimalFormat("####0.00;-####0.00");
				DecimalFormat decimalFormatWhole = new DecimalFormat("####0;-####0");
				if (allowPartialQuantity){
					decimalFormatWhole = new DecimalFormat("####0.00##;-####0.00##");
				}					
				// Example result: "Vendor - Total Count: 7 | Total Cost: 13.50". A part whose
				// total is zero or less is left out.
				if (totalCount > 0){
					vendor += " - " + program.getLiteral("Total Count") + ": " + decimalFormatWhole.format(totalCount);
				}
				if (totalCost > 0){
					vendor += " | " + program.getLiteral("Total Cost") + ": " + decimalFormatTotal.format(totalCost);
				}
				holder.nameView.setText(vendor);        
				
				holder.poNumberView = new TextView(context);                
				LinearLayout.LayoutParams poParams = new LinearLayout.LayoutParams((viewWide/8), LinearLayout.LayoutParams.WRAP_CONTENT);
				poParams.weight = 1.0f;
				poParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
				poParams.setMargins(0,0,border*2,0);
				holder.poNumberView.setTextSize(fontSize);
				setTextColor(holder.poNumberView,holder.position);
				holder.poNumberView.setTypeface(typeface);
				holder.poNumberView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);	
				holder.poNumberView.setText(holder.thisReceiving.poNumber);					

				// The icon is a square of iconSize pixels; it is left of the name, which takes
				// five eighths of the width, and the PO number takes one eighth.
				LinearLayout.LayoutParams ac = new LinearLayout.LayoutParams(iconSize,iconSize);
				ac.gravity = Gravity.LEFT|Gravity.CENTER;                        
				ac.setMargins(0,2,0,0); 
				holder.addView(holder.minMaxIcon, ac);
				holder.addView(holder.nameView, nameParams);
				holder.addView(holder.poNumberView, poParams);													
			}else{//Show InventoryItem
				holder.itemView = new TextView(context);                
				LinearLayout.LayoutParams ac = new LinearLayout.LayoutParams((viewWide/8)*5, LinearLayout.LayoutParams.WRAP_CONTENT);
				ac.weight = 1.0f;
				ac.gravity = Gravity.LEFT;
				// Indented by two borders plus 30 pixels, beyond the receipt text, so items read
				// as children of the receipt above.
				ac.setMargins((border*2) + 30,0,0,0);
				holder.itemView.setTextSize(fontSize);
				setTextColor(holder.itemView,holder.position);
				holder.itemView.setTypeface(typeface);
				holder.itemView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);				                                
				// itemPosition indexes the shared session's item list, set when the row was built
				// in toggleExpandReceipts.
				InventoryItem infoItem = (InventoryItem) holder.thisReceiving.itemList.get(holder.itemPosition);
				if (infoItem.item != null){
					DecimalFormat decimalFormatWhole = new DecimalFormat("####0;-####0");
					if (allowPartialQuantity){
						decimalFormatWhole = new DecimalFormat("####0.00##;-####0.00##");
					}
					// Shows the description followed by the count in parentheses, for example
					// "Widget (3)".
					holder.itemView.setText(infoItem.item.description.trim() + " (" + decimalFormatWhole.format(infoItem.count) + ")");
				}else{
					holder.itemView.setText(program.getLiteral("Item Not Found"));
				}

				holder.addView(holder.itemView, ac);	                                	

			}//end if                                                     
			return holder;
		}//end getView  
    }//end ItemsAdapter    
}//end ReviewReceiptsScreen
