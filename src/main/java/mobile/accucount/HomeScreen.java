/*
 * Builds and shows the app's home menu: a heading line above a column of full-width tile buttons.
 * Each tile leads to another screen of the program, and whether it appears depends on what the
 * program reports it has. initialize must run first. It reads position, size, orientation and font
 * settings from a parameter table, turns them into pixel sizes from the device screen, and adds an
 * empty, invisible frame to the program. The first call to show then runs buildScreen, which
 * stacks the tiles and places a hidden lock image over each lockable one. checkUserPermissions
 * then disables and covers the tiles the user may not use.
 */
package mobile.accucount;

import QuasaRen.Vendor;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;

/**
 * Keeps the layout sizes and the tile views in fields, so that geometry worked out in initialize
 * can be used later by buildScreen and checkUserPermissions.
 */
public class HomeScreen {
	Hashtable parameters;
	AccuCount program=null;
	LinearLayout mainView=null;
	LinearLayout headingView=null;
	LinearLayout homeView=null;
	RelativeLayout buttonView=null;
	FrameLayout main=null;
	Drawable logo=null;
	Drawable settingIcon=null;
	Button adjustButton=null;
	Button receiveButton=null;
	Button pricesButton=null;
	Button resendReceiptsButton=null;
	Button resendAdjustmentsButton=null;
	Button printBarcodesButton=null;
	ImageView adjustLockImage=null;
	ImageView receiveLockImage=null;
	ImageView pricesLockImage=null;
	ImageView resendReceiptsLockImage=null;
	ImageView resendAdjustmentsLockImage=null;
	/**
	 * The position and size of the menu, as percentages of the screen. The defaults of 0, 0, 100
	 * and 100 give the full screen; initialize can override them from the Top, Left, Width and
	 * Height parameters.
	 */
	int top=0;
	int left=0;
	int width=100;
	int height=100;
	/**
	 * Pixel values worked out from the percentages above and the device screen size in initialize,
	 * then used for every layout in buildScreen.
	 */
	int viewWide=100;
	int viewHigh=100;
	int viewTop=0;
	int viewLeft=0;
	int headingHigh=0;
	int homeHeight=0;
	int iconSize=0;
	int row=0;
	int column=0;
	int border=0;
	int titleHeight=20;
	/**
	 * Set to false only when the Orientation parameter is "Landscape". It picks both the screen
	 * size used for the geometry and the orientation buildScreen asks the program to use.
	 */
	public boolean portrait=true;
	/**
	 * The text size of the heading. It stays 20 when FontSize is missing or is not a number.
	 */
	int fontSize=20;
	/**
	 * For an "android:" font all three typefaces are created. For an asset font only typeface is
	 * set, so bold and italic stay null.
	 */
	Typeface typeface=null;
	Typeface bold=null;
	Typeface italic=null;
	int background=0;
	/**
	 * The height of one tile slot, worked out in initialize from the view height.
	 */
	int buttonHeight=0;
	/**
	 * Only stores the program. No views exist until initialize runs.
	 */
	public HomeScreen(AccuCount program){
		this.program=program;
	}
	
	/**
	 * Must be called before show, because show and buildScreen use main and the pixel sizes set
	 * here. Top, Left, Width and Height go through Integer.parseInt with no catch, so a value that
	 * is not a number throws. A null table leaves every default in place.
	 */
	public void initialize(Hashtable parms){
		 String param;
		 // main is created before the parameters are read, so hide and isShowing have a frame to
		 // act on even when parms is null.
		 main=new FrameLayout(program.getContext());
		 main.setFocusable(false);
		parameters=parms;
		DisplayMetrics dm=new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int density=dm.densityDpi;
		// Sets titleHeight for low, medium and high density only. Any other density keeps the
		// default of 20.
		switch(density){
			case DisplayMetrics.DENSITY_LOW:
				titleHeight=38;
			break;
			case DisplayMetrics.DENSITY_MEDIUM:
				titleHeight=50;
			break;
			case DisplayMetrics.DENSITY_HIGH:
				titleHeight=76;
			break;
		}
if(parms!=null){
		 param=(String)parms.get("Top");
		 if(param!=null && param.length()>0){
			 top=Integer.parseInt(param);
		 }
		 param=(String)parms.get("Left");
		 if(param!=null && param.length()>0){
			 left=Integer.parseInt(param);
		  }
		 param=(String)parms.get("Width");
		 if(param!=null && param.length()>0){
			 width=Integer.parseInt(param);
		 }
		 param=(String)parms.get("Height");
		 if(param!=null && param.length()>0){
			 height=Integer.parseInt(param);
		 }
		 param=(String)parms.get("Orientation");
		 // The comparison ignores case, so "landscape" or "LANDSCAPE" also switch to landscape.
		 // Any other value, or none, keeps portrait.
		 if(param!=null && param.compareToIgnoreCase("Landscape")==0){
			 portrait=false;
		 }
		 
		  // Underscores in the name become spaces. With no name given, the built-in arial family
		  // is used.
		  String fontName=(String)parms.get("FontName");
		  if(fontName!=null && fontName.length()>0) fontName=fontName.replaceAll("_", " ");
		  else fontName="android:arial";
		  String fontStyle=(String)parms.get("FontStyle");
		   param=(String)parms.get("FontSize");
		   if(param!=null && param.length()>0){
		   try{
		   fontSize=Integer.parseInt(param);
		   }catch(NumberFormatException nfe){
		  	 fontSize=20;
		   }
		  }
		   // Each check tests the whole style string, so at most one of them matches. An unknown
		   // style such as "Underline" stays Typeface.NORMAL.
		   if(fontStyle==null) fontStyle="Plain";
		  	int type=Typeface.NORMAL;
		  	 
		  	if(fontStyle.compareToIgnoreCase("BOLD")==0) type=Typeface.BOLD;
		  	
		  	if(fontStyle.compareToIgnoreCase("ITALIC")==0) type=Typeface.ITALIC;
		  	
		  	
		  	if(fontStyle.compareToIgnoreCase("BOLDITALIC")==0) type=Typeface.BOLD_ITALIC;
		  	
		  	// substring(8) drops the eight characters of "android:", so the prefix is expected at
		  	// the very start. For example, "android:arial" becomes the family name "arial".
		  	if(fontName.toLowerCase().contains("android:")){
				  fontName=fontName.substring(8);
				  typeface=Typeface.create(fontName, type);
				  bold=Typeface.create(fontName, Typeface.BOLD);
				  italic=Typeface.create(fontName, Typeface.ITALIC);
			  }
			   else{
				  // The asset name is lowercased and ".ttf" is added. For example, FontName
				  // "My_Font" becomes "my font.ttf". If loading fails, a toast is shown and
				  // typeface stays null.
				  fontName+=".ttf";
				  try {
					typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase());
				} catch (Exception e) {
					Toast.makeText(program.getContext(), "Font "+fontName+" doesn't exist for this app", Toast.LENGTH_LONG).show();
				} 
			  }
}

	 // These locals hide the fields of the same name. From here on, this.width and this.height are
	 // the percentages and width and height are screen pixels.
	 int width;
  	 int height;
	background=program.getBackgroundColor("HOME_SCREEN");
	
			// The screen size in pixels for the chosen orientation. All of the geometry below is
			// scaled from it.
			Point point=program.getDeviceScreenSize(portrait, true);
			width=point.x;
			height=point.y;
  // The product is divided as integers before Math.round, so the result is cut down, not rounded.
  // For example, a 1080 px wide screen at Width 90 gives 97200/100 = 972.
  viewWide=Math.round((width*this.width)/100);
	viewHigh=Math.round((height*this.height)/100);
	viewTop=Math.round((height*this.top)/100);
	viewLeft=Math.round((width*this.left)/100);
	// border is one fortieth of the view width, for example 972/40 = 24. Tiles are narrowed by two
	// borders.
	border=viewWide/40;
	// Worked from the full screen height, not viewHigh. For example, 1920/15 = 128 for both the
	// heading and home heights.
	headingHigh=height/15;
	homeHeight=headingHigh;
	iconSize=(headingHigh/10)*7;
	row=viewHigh/10;
	column=viewWide/2;
	// Leaves room for the heading and home heights and two borders, then splits the rest into six
	// slots, one for each possible tile. For example, with viewHigh 1728: (1728-256-48)/6 = 237.
	buttonHeight=(viewHigh-(headingHigh+homeHeight)-(border*2))/6;
	FrameLayout.LayoutParams lp = null;
	
	main.setBackgroundColor(Color.TRANSPARENT);
	lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
	// The frame fills the program's area but stays invisible until show is called.
	program.addView(main, lp);
	main.setVisibility(View.INVISIBLE);
	}
	
	public void hide(){
		if(main!=null) main.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Returns false before initialize has run, because main is still null.
	 */
	public boolean isShowing(){
		if(main!=null && main.getVisibility()==View.VISIBLE) return true;
		return false;
	}
	
	/**
	 * Must run after buildScreen: adjustButton and adjustLockImage are used without a null check,
	 * which relies on buildScreen having created them under the same open-session test. When there
	 * is no open-session screen, the method returns early, so no tile is locked. It only disables
	 * tiles and never enables them again.
	 */
	public void checkUserPermissions(){
		if(program.hasOpenSessionScreen() == false) return;
		// adjust counts permission
		if(program.hasAccess(AccuCount.IDS_ADJUST_INVENTORY)== false){
			adjustButton.setEnabled(false);
			adjustLockImage.setEnabled(false);
			adjustLockImage.setVisibility(View.VISIBLE);
			if(resendAdjustmentsButton != null){
				resendAdjustmentsButton.setEnabled(false);
				resendAdjustmentsLockImage.setEnabled(false);
				resendAdjustmentsLockImage.setVisibility(View.VISIBLE);
			}
		}
		// receive items permission
		if(program.hasAccess(AccuCount.IDS_RECEIVE_INVENTORY)== false){
			if(receiveButton != null){
				receiveButton.setEnabled(false);
				receiveLockImage.setEnabled(false);
				receiveLockImage.setVisibility(View.VISIBLE);
			}
			if(resendReceiptsButton != null){
				resendReceiptsButton.setEnabled(false);
				resendReceiptsLockImage.setEnabled(false);
				resendReceiptsLockImage.setVisibility(View.VISIBLE);
			}
		}
		// manage prices permission
		if(pricesButton != null && program.hasAccess(AccuCount.IDS_CHANGE_PRICE)== false){
			pricesButton.setEnabled(false);
			pricesLockImage.setEnabled(false);
			pricesLockImage.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Runs once, from the first show. It builds the view tree: mainView holds homeView (the
	 * heading) above buttonView (the tiles). In buttonView each tile is tied by a RelativeLayout
	 * rule to the one before it.
	 */
	public void buildScreen(){
		
		if(portrait) program.setPortrait();
		else program.setLandscape();
		mainView=new LinearLayout(program.getContext());
		homeView=new LinearLayout(program.getContext());
	
		buttonView=new RelativeLayout(program.getContext());
		mainView.setFocusable(false);
		homeView.setBackgroundColor(background);
		buttonView.setBackgroundColor(background);
	
		mainView.setBackgroundColor(Color.WHITE);

		// Places mainView inside main at the pixel offsets and size worked out in initialize.
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(viewWide,viewHigh);
		lp.setMargins(viewLeft,viewTop,0,0);
		
		lp.gravity=Gravity.TOP;
		mainView.setOrientation(LinearLayout.VERTICAL);
		homeView.setOrientation(LinearLayout.VERTICAL);
		homeView.setGravity(Gravity.CENTER);
		buttonView.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		
		TextView tv = new TextView(program.getContext());
		tv.setBackgroundColor(background);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextColor(Color.BLACK);
		tv.setText(program.getLiteral("Select a Function"));
		tv.setTypeface(italic);
		tv.setTextSize(fontSize);
		int buttonId=0;
		StateListDrawable sd=new StateListDrawable();
		int pressedWidth=(row/2)/4;
		int x=(buttonHeight-(buttonHeight/3))/2;
		int iconWidth=this.viewWide-(border*2);
		Drawable icon=program.getGraphicImage("ACTION_TILE_LOCK", iconWidth, buttonHeight, "");
		Drawable pressedIcon=program.getPressedStateImage("ACTION_TILE_LOCK_DOWN",icon,true);
		// One lock drawable is shared by every lock image. StateListDrawable uses the first entry
		// whose states match, and a negative attribute matches a view that lacks that state.
		StateListDrawable lock = new StateListDrawable();
		
		lock.addState(new int[]{android.R.attr.state_pressed}, pressedIcon);
		lock.addState(new int[] {-android.R.attr.state_checkable},pressedIcon);
		lock.addState(new int[] {android.R.attr.state_enabled},icon);
		lock.addState(new int[] {android.R.attr.state_focused},icon);
		lock.addState(new int[] {}, pressedIcon);
		
		
		// The adjust tile is always first when present, so it is pinned to the top without a BELOW
		// rule.
		if(program.hasOpenSessionScreen()){
				adjustButton=new Button(program.getContext());
				 icon=program.getGraphicImage("ACTION_TILE_ADJUST_COUNTS", iconWidth, buttonHeight, "");
				pressedIcon=program.getPressedStateImage("ACTION_TILE_ADJUST_COUNTS_DOWN",icon,true);
				// Pressed shows the pressed image and enabled shows the normal one. The empty-set
				// fallback shows the pressed image, so a disabled tile that is not focused looks
				// pressed.
				sd.addState(new int[]{android.R.attr.state_pressed}, pressedIcon);
				sd.addState(new int[] {android.R.attr.state_enabled},icon);
				sd.addState(new int[] {android.R.attr.state_focused},icon);
		        sd.addState(new int[] {}, pressedIcon);
		        adjustButton.setBackgroundDrawable(sd);
				// The ids 701 to 706 give each tile a distinct id for the BELOW rules of the tiles
				// after it.
				adjustButton.setId(701);
				adjustButton.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(viewWide-(border*2),buttonHeight);
				lp2.setMargins(0, border/6,0,0);
				
				lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
				adjustButton.setLayoutParams(lp2);
				buttonView.addView(adjustButton);
				adjustButton.setTypeface(typeface);
				adjustButton.setFocusable(false);
				adjustButton.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						program.setBlockAutoLogOff(true);
						program.showOpenSessionScreen();	
					}
				});
				// buttonId holds the id of the last tile placed. A value of 0 means no tile yet,
				// so the next tile is pinned to the top.
				buttonId=adjustButton.getId();
				
				// The lock image has the same size and position rule as its tile. Because it is
				// added after the tile, it draws over it. It stays invisible until
				// checkUserPermissions shows it.
				adjustLockImage = new ImageView(program.getContext());
				RelativeLayout.LayoutParams layout2=new RelativeLayout.LayoutParams(viewWide-(border*2),buttonHeight);
				layout2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layout2.setMargins(0, 0, 0,0);
				adjustLockImage.setLayoutParams(layout2);
			    adjustLockImage.setBackgroundDrawable(lock);
			    adjustLockImage.setVisibility(View.INVISIBLE);
			    buttonView.addView(adjustLockImage);
				
		}
			if(program.hasSelectVendorScreen()){	
				receiveButton=new Button(program.getContext());
				sd=new StateListDrawable();
				icon=program.getGraphicImage("ACTION_TILE_RECEIVE_ITEMS", iconWidth, buttonHeight, "");
				pressedIcon=program.getPressedStateImage("ACTION_TILE_RECEIVE_ITEMS_DOWN",icon,true);
				sd.addState(new int[]{android.R.attr.state_pressed}, pressedIcon);
				sd.addState(new int[] {android.R.attr.state_enabled},icon);
				sd.addState(new int[] {android.R.attr.state_focused},icon);
		        sd.addState(new int[] {}, pressedIcon);
				
				receiveButton.setBackgroundDrawable(sd);
				receiveButton.setId(702);
				receiveButton.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(viewWide-(border*2),buttonHeight);
				lp2.setMargins(0, border/6,0,0);
				if(buttonId != 0){
					lp2.addRule(RelativeLayout.BELOW,buttonId);
				}
				else lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				receiveButton.setLayoutParams(lp2);
				buttonView.addView(receiveButton);
				receiveButton.setTypeface(typeface);
				receiveButton.setFocusable(false);
				receiveButton.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						program.setBlockAutoLogOff(true);
						// With accounting the user picks a vendor. Without it, a placeholder
						// vendor named "Current Receipt" is set and the item search opens
						// directly.
						if(program.hasAccounting()) 
							// vendor selection for receiving
							program.selectNewVendor(AccuCount.SET_VENDOR_SCREEN_FROM_HOME);
						else{
							Vendor ven=new Vendor();
							ven.name="Current Receipt";
							ven.code="Current Receipt";
							program.setVendor(ven);
							
							program.showSearchItemsScreen();
						}
					}
				});
				receiveLockImage = new ImageView(program.getContext());
				RelativeLayout.LayoutParams layout2=new RelativeLayout.LayoutParams(viewWide-(border*2),buttonHeight);
				// Uses the same buttonId as the receive tile, so the lock lands on that tile.
				// buttonId is moved forward only after the lock is placed.
				if(buttonId != 0){
					layout2.addRule(RelativeLayout.BELOW,buttonId);
				}
				else layout2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layout2.setMargins(0, 0, 0,0);
				receiveLockImage.setLayoutParams(layout2);
				receiveLockImage.setBackgroundDrawable(lock);
				receiveLockImage.setVisibility(View.INVISIBLE);
			    buttonView.addView(receiveLockImage);
				buttonId=receiveButton.getId();
			}
		
			if(program.hasSearchPriceChangeScreen()){
				pricesButton=new Button(program.getContext());
				sd=new StateListDrawable();
				icon=program.getGraphicImage("ACTION_TILE_MANAGE_PRICES", iconWidth, buttonHeight, "");
				pressedIcon=program.getPressedStateImage("ACTION_TILE_MANAGE_PRICES_DOWN",icon,true);
				sd.addState(new int[]{android.R.attr.state_pressed}, pressedIcon);
				sd.addState(new int[] {android.R.attr.state_enabled},icon);
				sd.addState(new int[] {android.R.attr.state_focused},icon);
		        sd.addState(new int[] {}, pressedIcon);
				pricesButton.setBackgroundDrawable(sd);
				pricesButton.setId(703);
				pricesButton.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(viewWide-(border*2),buttonHeight);
				lp2.setMargins(0, border/6,0,0);
				if(buttonId != 0){
					lp2.addRule(RelativeLayout.BELOW,buttonId);
				}
				else lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				pricesButton.setLayoutParams(lp2);
				buttonView.addView(pricesButton);
				pricesButton.setTypeface(typeface);
				pricesButton.setFocusable(false);
				pricesButton.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						program.setBlockAutoLogOff(true);
						program.showSearchPriceChangeScreen();
					}
				});
				pricesLockImage = new ImageView(program.getContext());
				RelativeLayout.LayoutParams layout2=new RelativeLayout.LayoutParams(viewWide-(border*2),buttonHeight);
				if(buttonId != 0){
					layout2.addRule(RelativeLayout.BELOW,buttonId);
				}
				else layout2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layout2.setMargins(0, 0, 0,0);
				pricesLockImage.setLayoutParams(layout2);
				pricesLockImage.setBackgroundDrawable(lock);
				pricesLockImage.setVisibility(View.INVISIBLE);
			    buttonView.addView(pricesLockImage);
				buttonId=pricesButton.getId();
			}
			// Shown only when the program also has accounting. The same holds for the
			// resend-adjustments tile below.
			if(program.hasSelectSentReceiptsScreen() && program.hasAccounting()){
				resendReceiptsButton=new Button(program.getContext());
				sd=new StateListDrawable();
				icon=program.getGraphicImage("ACTION_TILE_RESEND_RECEIPTS", iconWidth, buttonHeight, "");
				pressedIcon=program.getPressedStateImage("ACTION_TILE_RESEND_RECEIPTS_DOWN",icon,true);
				sd.addState(new int[]{android.R.attr.state_pressed}, pressedIcon);
				sd.addState(new int[] {android.R.attr.state_enabled},icon);
				sd.addState(new int[] {android.R.attr.state_focused},icon);
		        sd.addState(new int[] {}, pressedIcon);
				resendReceiptsButton.setBackgroundDrawable(sd);
				resendReceiptsButton.setId(704);
				resendReceiptsButton.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(viewWide-(border*2),buttonHeight);
				lp2.setMargins(0, border/6,0,0);
				
				if(buttonId != 0){
					lp2.addRule(RelativeLayout.BELOW,buttonId);
				}
				else lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				resendReceiptsButton.setLayoutParams(lp2);
				buttonView.addView(resendReceiptsButton);
				resendReceiptsButton.setTypeface(typeface);
				resendReceiptsButton.setFocusable(false);
				resendReceiptsButton.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						program.setBlockAutoLogOff(true);
						program.showSelectSentReceiptsScreen();
					}
				});
				resendReceiptsLockImage = new ImageView(program.getContext());
				RelativeLayout.LayoutParams layout2=new RelativeLayout.LayoutParams(viewWide-(border*2),buttonHeight);
				layout2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				if(buttonId != 0){
					layout2.addRule(RelativeLayout.BELOW,buttonId);
				}
				else layout2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layout2.setMargins(0, 0, 0,0);
				resendReceiptsLockImage.setLayoutParams(layout2);
				resendReceiptsLockImage.setBackgroundDrawable(lock);
				resendReceiptsLockImage.setVisibility(View.INVISIBLE);
			    buttonView.addView(resendReceiptsLockImage);
				buttonId=resendReceiptsButton.getId();
			}
			if(program.hasSelectSentAdjustmentsScreen() && program.hasAccounting()){
				resendAdjustmentsButton=new Button(program.getContext());
				sd=new StateListDrawable();
				icon=program.getGraphicImage("ACTION_TILE_RESEND_ADJUSTMENTS", iconWidth, buttonHeight, "");
				pressedIcon=program.getPressedStateImage("ACTION_TILE_RESEND_ADJUSTMENTS_DOWN",icon,true);
				sd.addState(new int[]{android.R.attr.state_pressed}, pressedIcon);
				sd.addState(new int[] {android.R.attr.state_enabled},icon);
				sd.addState(new int[] {android.R.attr.state_focused},icon);
		        sd.addState(new int[] {}, pressedIcon);
				resendAdjustmentsButton.setBackgroundDrawable(sd);
				resendAdjustmentsButton.setId(705);
				resendAdjustmentsButton.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(viewWide-(border*2),buttonHeight);
				lp2.setMargins(0, border/6,0,0);
				if(buttonId != 0){
					lp2.addRule(RelativeLayout.BELOW,buttonId);
				}
				else lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				resendAdjustmentsButton.setLayoutParams(lp2);
				buttonView.addView(resendAdjustmentsButton);
				resendAdjustmentsButton.setTypeface(typeface);
				resendAdjustmentsButton.setFocusable(false);
				resendAdjustmentsButton.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						program.setBlockAutoLogOff(true);
						program.showSelectSentAdjustmentsScreen();
					}
				});
				resendAdjustmentsLockImage = new ImageView(program.getContext());
				RelativeLayout.LayoutParams layout2=new RelativeLayout.LayoutParams(viewWide-(border*2),buttonHeight);
				layout2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				if(buttonId != 0){
					layout2.addRule(RelativeLayout.BELOW,buttonId);
				}
				else layout2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layout2.setMargins(0, 0, 0,0);
				resendAdjustmentsLockImage.setLayoutParams(layout2);
				resendAdjustmentsLockImage.setBackgroundDrawable(lock);
				resendAdjustmentsLockImage.setVisibility(View.INVISIBLE);
			    buttonView.addView(resendAdjustmentsLockImage);
				buttonId=resendAdjustmentsButton.getId();
			}
			// Shown when a Zebra printer exists, or when the print-items screen exists and the
			// open-session screen does not. This tile gets no lock image, and checkUserPermissions
			// does not change it.
			if(program.hasZebraPrinter() || (program.hasSearchPrintItemsScreen() &&! program.hasOpenSessionScreen())){
				printBarcodesButton=new Button(program.getContext());
				sd=new StateListDrawable();
				icon=program.getGraphicImage("ACTION_TILE_PRINT_BARCODES", iconWidth, buttonHeight, "");
				pressedIcon=program.getPressedStateImage("ACTION_TILE_PRINT_BARCODES_DOWN",icon,true);
				sd.addState(new int[]{android.R.attr.state_pressed}, pressedIcon);
				sd.addState(new int[] {android.R.attr.state_enabled},icon);
				sd.addState(new int[] {android.R.attr.state_focused},icon);
		        sd.addState(new int[] {}, pressedIcon);
				printBarcodesButton.setBackgroundDrawable(sd);
				printBarcodesButton.setId(706);
				printBarcodesButton.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams((viewWide-(border*2)),buttonHeight);
				lp2.setMargins(0, border/6, 0,0);
				if(buttonId != 0){
					lp2.addRule(RelativeLayout.BELOW,buttonId);
				}
				else lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				printBarcodesButton.setLayoutParams(lp2);
				buttonView.addView(printBarcodesButton);
				printBarcodesButton.setTypeface(typeface);
				printBarcodesButton.setFocusable(false);
				printBarcodesButton.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						program.setBlockAutoLogOff(true);
						// read the formats stored on the printer for the template list
						program.getMessageHandler().sendEmptyMessage(AccuCount.MSG_GET_STORED_TEMPLATES);
						program.showSearchPrintItemsScreen();
					}
				});
				// When the tile was added only by the second condition, this dialog appears while
				// the screen is being built, not when the tile is tapped.
				if(program.hasZebraPrinter() == false){
					program.showMessageDialog(program.getLiteral("Barcode Printing Unavailable"),program.getLiteral("Zebra Printer is not defined. Barcode Printing unavailable"),program.getLiteral("OK"));
				}
			}
			
	
		
		
		// The heading text takes 80 percent of the view width and is centred in the home strip.
		LinearLayout.LayoutParams llLayout=new LinearLayout.LayoutParams((viewWide/10)*8,LinearLayout.LayoutParams.WRAP_CONTENT);
		llLayout.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		llLayout.setMargins(0, 0,0,0);
		
		LinearLayout.LayoutParams homeLayout=new LinearLayout.LayoutParams(viewWide,homeHeight);
		homeLayout.gravity=Gravity.TOP;
		homeLayout.setMargins(0,0,0,0);
		
		// The tile area gets whatever height remains after the home strip. For example, 1728-128 =
		// 1600.
		LinearLayout.LayoutParams buttonLayout=new LinearLayout.LayoutParams(viewWide,viewHigh-homeHeight);
		buttonLayout.gravity=Gravity.TOP;
		buttonLayout.setMargins(0, 0,0,0);
	
		homeView.addView(tv, llLayout);
		mainView.addView(homeView, homeLayout);
		mainView.addView(buttonView, buttonLayout);
		
		main.addView(mainView, lp);
		// Permissions are applied only here. Later calls to show do not rebuild, so they do not
		// check again.
		checkUserPermissions();
		
		
	}
	
	/**
	 * Builds the screen on the first call and reuses it afterwards. main must already exist from
	 * initialize. Each tile's click turns the auto-log-off block on, and showing the home screen
	 * turns it back off.
	 */
	public void show(){
		if(mainView==null){
			buildScreen();
		}
		// A layout pass is requested and the frame is raised above its siblings, so it is measured
		// and drawn on top of any screen shown before it.
		mainView.requestLayout();
		main.setVisibility(View.VISIBLE);
		main.bringToFront();
		main.invalidate();
		program.setBlockAutoLogOff(false);
	}
	
	

}
