/*
 * Builds and shows a borderless, non-cancelable two-button confirmation dialog for the AccuCount
 * host, sized and placed as percentages of the device screen. initialize can preset those
 * percentages, the orientation and a typeface from a table. When Width and Height stay zero,
 * showScreen picks defaults from the orientation and the message's line count. showScreen then
 * builds the heading, message and button views and calls show(). Dialog runs onCreate from that
 * first show(), and onCreate reapplies the window position from the fields and creates the handler
 * through which dispatchKeyEvent turns a numeric-keypad Enter into a click on the confirm button.
 */
package mobile.accucount;

import QuasaRen.Font;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;

public class ConfirmationDialogGP extends Dialog {
   AccuCount					program = null;
   FrameLayout 					main = null;
   LinearLayout 				mainLayout = null;
   LinearLayout 				buttonLayout = null;
   TextView						titleTextView = null;
   TextView						messageTextView = null;
   
   /**
    * Placement percentages parsed by initialize; width and height both zero tells showScreen to
    * choose its own defaults.
    */
   int							top = 0;
   int							left = 0;
   int							width = 0;
   int							height = 0;
   
   /**
    * Pixel size and position of the content area, derived from the percentages and the screen
    * size; onCreate and the layout math in showScreen read them.
    */
   int							viewWide = 0;
   int 							viewHigh = 0;
   int							viewTop = 0;
   int							viewLeft = 0;
   /**
    * Extra window pixels around the content; showScreen raises it to 32 in portrait before the
    * window is sized.
    */
   int							pad = 16;
   
   int							screenWidth = 0;
   int							screenHeight = 0;
   boolean						portrait = false;

   /**
    * Text settings shared by every view; each successful font lookup overwrites them, and a failed
    * lookup leaves whatever the previous lookup or initialize stored.
    */
   float						fontsize = 18;
   float						headingFontsize = 35;
   Typeface						typeface;
   int							textSize;
   int							textColor = Color.WHITE;

   /**
    * Kept as a field so the key handler can press and click it after showScreen has built it.
    */
   public Button 				positiveButton = null;
   
   /**
    * Message code that dispatchKeyEvent posts and the handler in onCreate matches.
    */
   public static final int		   PERFORM_ENTER_CLICK = 1;
   Handler						messageHandler = null;

   

   
   public ConfirmationDialogGP (AccuCount exec) {
	   super(exec.getContext());
       requestWindowFeature(Window.FEATURE_NO_TITLE);	// no title bar
       // Stops outside touches and the default back handling from cancelling; onBackPressed below
       // dismisses explicitly instead.
       setCancelable(false);
       // Transparent decor, so only the content's own background image or colour is visible.
       getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
       program = exec;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
 
	    // Dialog calls onCreate from the first show() in showScreen, so these values override the
	    // window size set there, adding pad on both sides rather than once.
	    WindowManager.LayoutParams params = getWindow().getAttributes(); 

	    params.x = viewLeft; 
	    params.y = viewTop; 
	    params.width = viewWide + (2 * pad); 
	    params.height = viewHigh + (2 * pad); 
	    params.gravity = Gravity.TOP | Gravity.LEFT; 
	    params.horizontalMargin = 0.0f; 
	    params.verticalMargin = 0.0f; 
	    params.horizontalWeight = 1.0f; 
	    params.verticalWeight = 1.0f; 
	    this.getWindow().setAttributes(params); 
	    // Created here rather than in the constructor, so a KEYCODE_NUMPAD_ENTER (160) press that arrives before
	    // onCreate would hit a null handler in dispatchKeyEvent.
	    messageHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
			    int messageId = message.what;
			    
	        	// Shows the pressed image first and clicks 200 ms later, so the press is visible
	        	// before the listener runs; the default listener dismisses the dialog.
	        	if (messageId == PERFORM_ENTER_CLICK) {
	        		// enter key has been detected as pressed, perform enter click on key's control
        			positiveButton.setPressed(true);
        			positiveButton.postDelayed(new Runnable() {
	        			@Override
	        		    public void run() {
	        				positiveButton.performClick();
              	    		positiveButton.setPressed(false);
	        		    }
        			}, 200);
	        	}
			}
		};
   }

@Override public void onWindowFocusChanged(boolean hasFocus)
   {
       super.onWindowFocusChanged(hasFocus);
       // Reapplied each time focus returns, because the system bars can come back while the dialog
       // is up.
       if (hasFocus)
       {
           getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
           			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
           			View.SYSTEM_UI_FLAG_FULLSCREEN);
       }
    }
   
   /**
    * Left button gets leftClickListener and the right (positiveButton) gets rightClickListener; a
    * null listener makes that button just dismiss. The message, split on newlines, drives the
    * default height.
    */
   @SuppressWarnings("deprecation")
   public void showScreen(String heading, String message, String leftButtonText, String rightButtonText,
		   View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
	      int 					widthPercent = 0;
	      int					heightPercent = 0;
	      int					topPercent = 0;
	      int					leftPercent = 0;
	      String[]				lineArray;

	      lineArray = message.split("\n");
	      
          // Defaults apply only when initialize left both Width and Height at zero; otherwise the
          // view sizes initialize computed are kept.
          if (width == 0 && height == 0) {
    	     // default placement of the dialog depends on the screen orientation
    	     portrait = program.isScreenPortrait();
    	     
		    Point displaySize = program.getDeviceScreenSize(portrait, true);
		    screenWidth = displaySize.x;
		    screenHeight = displaySize.y;
		    
		    
    	     if (portrait) {
    	    	 // screens are tall in portrait, so use a wide dialog
   	        topPercent = 18;
   	        pad = 32;
   	        widthPercent = 86;	// default width for handheld
   	        leftPercent = 3;	// default left location for handheld
    	     }
    	     else {
   	        topPercent = 7;
   	        widthPercent = 70;	// default width for handheld
   	        leftPercent = 15;	// default left location for handheld
    	     }

    	     int minLines = 0;
    	     if (portrait) {
    	    	 minLines = 2;
    	     }
    	     heightPercent = 70;	// default height for handheld
    	     // Short messages of a few lines get tailored boxes. For example, a one-line landscape
    	     // message takes case 1: 40% high, 30% down. In portrait minLines is 2, so a one- or
    	     // two-line message fails this test and takes the else branch at 60% high.
    	     if ((lineArray != null) && (message.length() < 200) && (lineArray.length > minLines) && (lineArray.length < 6)) {
    	    	 switch (lineArray.length) {
    	    	 case 0:
    	    	 case 1:
    	    		 if (! portrait) {
    	    			 heightPercent = 40;		// enough room for the message line and buttons with simple layout
    	    			 widthPercent = 70;
    	    			 topPercent = 30;
    	    		 }
    	    		 else {
    	    			 // with smaller text for portrait, have to lower the top and shorten the width
  	 				     topPercent = 15;
  	 				     widthPercent = 86;
  		   		         leftPercent = 5;	
    	    		 }
    	    		 break;
    	    	default:
    	    		 if (! portrait) {
    	    			 heightPercent = 60;		// enough room to split the message lines and buttons with simple layout
    	    			 topPercent = 20;
    	    			 widthPercent = 70;
    	    		 }
    	    		 else {
    	    			 // with smaller text for portrait, have to lower the top and shorten the width
  	 				     topPercent = 10;
  	 				     widthPercent = 86;
  		   		         leftPercent = 5;	
    	    		 }
    	        	break;
    	    	 }
    	     }	// if the message is short enough
    	     else {
    	    	 heightPercent = 60;
    	     }
          }

          if (width == 0 && height == 0) {
	          // nothing initialized this dialog yet... just use the standard settings on our own
	          viewWide = (screenWidth * widthPercent) / 100;
	          viewHigh = Math.round(((float)(screenHeight * heightPercent) / (float)100));
	          viewLeft = (screenWidth * leftPercent) / 100;
	          viewTop = Math.round(((float)(screenHeight * topPercent) / (float)100));

	  		  // Change the layout attributes of the window
			  WindowManager.LayoutParams layout = getWindow().getAttributes(); 

			  layout.x = viewLeft; 
			  layout.y = viewTop; 
			  // Pad is added once here; onCreate replaces these with twice the pad when show()
			  // creates the window.
			  layout.width = viewWide + pad; 
			  layout.height = viewHigh + pad;
			  layout.gravity = Gravity.TOP | Gravity.LEFT; 
			  layout.horizontalMargin = 0.0f; 
			  layout.verticalMargin = 0.0f; 
			  layout.horizontalWeight = 1.0f; 
			  layout.verticalWeight = 1.0f; 
			  this.getWindow().setAttributes(layout);
          }

          main = new FrameLayout(program.getContext());
          main.setFocusable(false);
          mainLayout = new LinearLayout(program.getContext());
          mainLayout.setOrientation(LinearLayout.VERTICAL);
          mainLayout.setFocusable(false);
          buttonLayout = new LinearLayout(program.getContext());
          buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
          buttonLayout.setFocusable(false);
	      // Vertical sizes are eighths of the height. With viewHigh 432: unit 54, medUnit 27,
	      // bigUnit 108. Inputs are 108 high in landscape and 81 (1.5 units) in portrait.
	      int unit = viewHigh / 8;
	      int wideUnit = viewWide / 15;
	      int medUnit = unit / 2;
	      int bigUnit = unit * 2;
	      int inputHigh = bigUnit;
	      if (portrait) {
	    	  inputHigh = medUnit * 3;
	      }
	      // Each button is a quarter of the content width.
	      int buttonWide = viewWide / 4;
	      int buttonHigh = inputHigh;

          setContentView(main, new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
          LinearLayout.LayoutParams mainLayoutLayoutParm = new LinearLayout.LayoutParams(viewWide, viewHigh);
          mainLayoutLayoutParm.setMargins(0, 0, 0, 0);
          mainLayoutLayoutParm.gravity = Gravity.CENTER;
          
          // Heading and message each take 80% of the width, and are bigUnit high in landscape or
          // 2.5 units in portrait.
          LinearLayout.LayoutParams headingLayoutLayoutParm = new LinearLayout.LayoutParams((viewWide / 10) * 8, (portrait) ? medUnit * 5 : bigUnit);
          headingLayoutLayoutParm.setMargins(0, medUnit, 0, 0);
          headingLayoutLayoutParm.gravity = Gravity.CENTER;
          
	      LinearLayout.LayoutParams textLayoutParm = new LinearLayout.LayoutParams((viewWide / 10) * 8, (portrait) ? medUnit * 5 : bigUnit);
	      if (portrait) {
	    	  textLayoutParm.setMargins(0, unit / 6, 0, 0);
	      }
	      else {
	    	  textLayoutParm.setMargins(0, 0, 0, 0);
	      }
	      textLayoutParm.gravity = Gravity.CENTER;

	      LinearLayout.LayoutParams buttonLayoutLayoutParm = new LinearLayout.LayoutParams(viewWide, (bigUnit));
	      if (portrait) {
	    	  buttonLayoutLayoutParm.setMargins(0, medUnit, 0, 0);
	      }
	      else {
	    	  buttonLayoutLayoutParm.setMargins(0, unit, 0, 0);
	      }
	      buttonLayoutLayoutParm.gravity = Gravity.CENTER;
	      
	      LinearLayout.LayoutParams LeftButtonParm = new LinearLayout.LayoutParams(buttonWide, buttonHigh);
	      // Margins make the row add up exactly. With buttonWide 336: 112 + 336 + 448 (left
	      // button's right margin) + 336 + 112 = 1344 = viewWide, putting each button a third of
	      // its width from the edges.
	      LeftButtonParm.setMargins(buttonWide / 3, medUnit, buttonWide + ((buttonWide / 3)), 0);
	      LeftButtonParm.gravity = Gravity.LEFT;

	      LinearLayout.LayoutParams RightButtonParm = new LinearLayout.LayoutParams(buttonWide, buttonHigh);
	      RightButtonParm.setMargins(0, medUnit, (buttonWide / 3), 0);
	      RightButtonParm.gravity = Gravity.RIGHT;

	      
	     
	      
	      // The orientation chosen here is handed to the host before any views are built.
	      if (portrait) {
	    	  program.setPortrait();
	      }
	      else {
	    	  program.setLandscape();
	      }
	      
	        Button button = new Button(program.getContext());
            // Uses the host's skin image, sized to the button, when it has one; otherwise it falls
            // back to the app's whitebutton and whitedown drawable resources for the normal and
            // pressed looks.
            Drawable drawable = program.getGraphicImage("CONFIRMATION_CANCEL_BUTTON", buttonWide, buttonHigh, "");
            Drawable pressDrawable;
            if (drawable == null) {
	          int buttonRscId = program.getActivity().getResources().getIdentifier("whitebutton", "drawable", program.getActivity().getPackageName());
	          int buttonDownId = program.getActivity().getResources().getIdentifier("whitedown", "drawable", program.getActivity().getPackageName());
	    	  drawable = program.getActivity().getResources().getDrawable(buttonRscId);
	    	  pressDrawable = program.getActivity().getResources().getDrawable(buttonDownId);
            }
            else {
	    	  pressDrawable = program.getPressedStateImage("CONFIRMATION_CANCEL_BUTTON_DOWN", drawable, false);
            }
	
			// A StateListDrawable uses the first state set that matches, so pressed must precede
			// focused and the empty catch-all set must come last.
			StateListDrawable buttonImages = new StateListDrawable();
			buttonImages.addState(new int[] {android.R.attr.state_pressed}, pressDrawable);
			buttonImages.addState(new int[] {android.R.attr.state_focused}, drawable);
			buttonImages.addState(new int[] { }, drawable );
			button.setBackgroundDrawable(buttonImages);
            
            if (leftClickListener != null) {
                button.setOnClickListener(leftClickListener);
            }
            else {
            	button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	exitScreen();
                    }
                    
            	});
            }

	        // Handhelds in portrait use their own button font. A null lookup keeps the current
	        // fontsize, typeface and textColor.
	        Font displayFont = null;
	        if (portrait) {
	        	displayFont = program.getFont("NORMAL", "MESSAGE_DIALOG_BUTTON_HANDHELD");
	        }
	        else {
	        	displayFont = program.getFont("NORMAL", "MESSAGE_DIALOG_BUTTON");
	        }
	        if (displayFont != null) {
		    	fontsize = displayFont.size;
		    	typeface = displayFont.typeface;
		    	textColor = program.getTextColor("CONFIRMATION_SCREEN_CANCEL_BUTTON");
	        }
	        button.setTextSize(fontsize);
			button.setTypeface(typeface);
			button.setTextColor(textColor);
			button.setText(leftButtonText);
	        
			
			
			
			
			
	        // Right button for confirmation dialog
	        positiveButton = new Button(program.getContext());
            drawable = program.getGraphicImage("CONFIRMATION_CONFIRM_BUTTON", buttonWide, buttonHigh, "");
            if (drawable == null) {
	          int buttonRscId = program.getActivity().getResources().getIdentifier("whitebutton", "drawable", program.getActivity().getPackageName());
	          int buttonDownId = program.getActivity().getResources().getIdentifier("whitedown", "drawable", program.getActivity().getPackageName());
	    	  drawable = program.getActivity().getResources().getDrawable(buttonRscId);
	    	  pressDrawable = program.getActivity().getResources().getDrawable(buttonDownId);
            }
            else {
	    	  pressDrawable = program.getPressedStateImage("CONFIRMATION_CONFIRM_BUTTON_DOWN", drawable, false);
            }
	
			buttonImages = new StateListDrawable();
			buttonImages.addState(new int[] {android.R.attr.state_pressed}, pressDrawable);
			// Unlike the cancel button, the confirm button also shows its pressed image while
			// selected.
			buttonImages.addState(new int[] {android.R.attr.state_selected}, pressDrawable);
			buttonImages.addState(new int[] {android.R.attr.state_focused}, drawable);
			buttonImages.addState(new int[] { }, drawable );
			positiveButton.setBackgroundDrawable(buttonImages);
            
            if (rightClickListener != null) {
            	positiveButton.setOnClickListener(rightClickListener);
            }
            else {
            	positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	exitScreen();
                    }
                    
            	});
            }

	        displayFont = null;
	        if (portrait) {
	        	displayFont = program.getFont("NORMAL", "MESSAGE_DIALOG_BUTTON_HANDHELD");
	        }
	        else {
	        	displayFont = program.getFont("NORMAL", "MESSAGE_DIALOG_BUTTON");
	        }
	        if (displayFont != null) {
		    	fontsize = displayFont.size;
		    	typeface = displayFont.typeface;
		    	textColor = program.getTextColor("CONFIRMATION_SCREEN_CONFIRM_BUTTON");
	        }
	        positiveButton.setTextSize(fontsize);
	        positiveButton.setTypeface(typeface);
	        positiveButton.setTextColor(textColor);
	        positiveButton.setText(rightButtonText);    		
			
	        
	        
	        
	        
		    // heading
		    titleTextView = new TextView(program.getContext());
		    titleTextView.setBackgroundColor(Color.TRANSPARENT);
		    titleTextView.setSingleLine(false);
		       
		    // The heading has its own size field, but its typeface and colour still come from the
		    // shared fields when this lookup returns null.
		    displayFont = program.getFont("NORMAL", "CONFIRMATION_HEADING");
		    if (displayFont != null) {
		    	headingFontsize = displayFont.size;
		    	typeface = displayFont.typeface;
		    	textColor = program.getTextColor("CancelScreenText");
		    }
		    	    
		    titleTextView.setTextSize(headingFontsize);
		    titleTextView.setTypeface(typeface);
		    titleTextView.setTextColor(textColor);
		    titleTextView.setGravity(Gravity.CENTER);
		    
		    titleTextView.setId(1001);
		    titleTextView.setText(heading);
			
		    
		    // message and values
		    messageTextView = new TextView(program.getContext());
		    messageTextView.setBackgroundColor(Color.TRANSPARENT);
		    displayFont = program.getFont("NORMAL", "CONFIRMATION_DIALOG_TEXT");
		    // Portrait replaces the dialog-text font with the smaller message-box font.
		    if (portrait) {
		    	displayFont = program.getFont("NORMAL", "MESSAGE_BOX_TEXT_SMALL");
		    }
		    if (displayFont != null) {
		    	fontsize = displayFont.size;
		    	typeface = displayFont.typeface;
		    	textColor = program.getTextColor("CancelScreenText");
		    }
		    	
		    messageTextView.setSingleLine(false);
		    messageTextView.setTextSize(fontsize);
			messageTextView.setTypeface(typeface);
			
			
			messageTextView.setTextColor(textColor);
		    messageTextView.setGravity(Gravity.CENTER);
		    
		    messageTextView.setId(1002);
		    messageTextView.setText(message);
			

		    
		    
	      // input area
	      mainLayout.addView(titleTextView, headingLayoutLayoutParm);
	      mainLayout.addView(messageTextView, textLayoutParm);
	      buttonLayout.addView(button, LeftButtonParm);
	      buttonLayout.addView(positiveButton, RightButtonParm);
		  mainLayout.addView(buttonLayout, buttonLayoutLayoutParm);
	      // A background image sized to the content area is used when available; otherwise a solid
	      // dark grey fills it.
	      Drawable mainbackground = program.getGraphicImage("CONFIRM_SCREEN_BG", viewWide, viewHigh, "");
	      if (mainbackground == null) {
	    	  mainLayout.setBackgroundColor(Color.parseColor("#2b2b2b"));
	      }
	      else {
				mainLayout.setBackgroundDrawable(mainbackground);
	      }
	      
	      main.addView(mainLayout, mainLayoutLayoutParm);
	      
	      // keep the soft keyboard hidden
	      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	      // On the first call this runs onCreate, which resizes the window from the fields set
	      // above.
	      show();
   }
   
   

	///
	/// \fn dispatchKeyEvent
	/// \brief turns a press of KEYCODE_NUMPAD_ENTER (160) into a click on the confirm button
	///
   	@Override 
	public boolean dispatchKeyEvent(KeyEvent kvEvent)
    { 
    	int					iKeyValue;
    	int					iKeyAction;
    	
    	iKeyValue = kvEvent.getKeyCode(); 
    	iKeyAction = kvEvent.getAction();
    	
    	// Only key-down is inspected; the Enter key's up event falls through to super.
    	if (iKeyAction == KeyEvent.ACTION_DOWN) {
    		int deviceId = kvEvent.getDeviceId();
    		int inputSource = kvEvent.getSource();
    		
    		switch (iKeyValue) {
    			case KeyEvent.KEYCODE_NUMPAD_ENTER: // This is the select button inside the navigation pad on most scanners
    			{
    				// ignore the key from device 360 or from an unknown source
   					if ((deviceId != 360) && (inputSource != InputDevice.SOURCE_UNKNOWN)) {
   						// Posted through the handler instead of clicking here, so the press and
   						// click run after this key dispatch returns.
   						messageHandler.sendEmptyMessage(PERFORM_ENTER_CLICK);
   					}
   					return(true);	// do not let the key pass up the chain
    			}
    				
                default:
        			break;
    		}
    	}
    	return(super.dispatchKeyEvent(kvEvent)); 
    }	// end of dispatchKeyEvent

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// While any view inside the dialog holds focus, every key except Back goes to the host's
		// onKeyDown and is consumed here.
		if (main.findFocus() != null && keyCode != KeyEvent.KEYCODE_BACK) {
	    	program.onKeyDown(keyCode, msg);
	    	return(true);
		} 
		else {
		    return super.onKeyDown(keyCode, msg);
		}
	}

	@Override
	public void onBackPressed() {
		// The host is reoriented before the dialog closes; this runs despite setCancelable(false).
		program.reorient();
		dismiss();
	}

	/**
	 * Used by both buttons as the default action when no listener is passed.
	 */
	public void exitScreen() {
		dismiss();
	}

	/**
	 * Must run before showScreen to take effect. Each nonempty Top/Left/Width/Height entry is
	 * parsed as a whole percent, and Integer.parseInt throws NumberFormatException on non-numeric
	 * text.
	 */
	public void initialize(Hashtable initTable) {
		if (initTable != null) {

			String topString = (String)initTable.get("Top");
			if ((topString != null) && (topString.length() > 0)) {
				top = Integer.parseInt(topString);
			}
			String leftString = (String)initTable.get("Left");
			if ((leftString != null) && (leftString.length() > 0)) {
				left = Integer.parseInt(leftString);
			}
			String widthString = (String)initTable.get("Width");
			if ((widthString != null) && (widthString.length() > 0)) {
				width = Integer.parseInt(widthString);
			}
			String heightString = (String)initTable.get("Height");
			if ((heightString != null) && (heightString.length() > 0)) {
				height = Integer.parseInt(heightString);
			}

			String orientString = (String)initTable.get("Orientation");
			// A missing Orientation keeps portrait.
			if (orientString != null && orientString.compareToIgnoreCase("Landscape") == 0) {
			   portrait = false;
			}
			else if (orientString.compareToIgnoreCase("Portrait") == 0) {
			   portrait = true;
			}
			 
			// Underscores in the font name become spaces; an empty or missing name falls back to
			// the system arial family.
			String familyString = (String)initTable.get("FontName");
			if ((familyString == null) || (familyString.length() == 0)) {
				familyString = "android:arial";
			}
			else {
				familyString = familyString.replaceAll("_", " ");
			}
			
			String styleString = (String)initTable.get("FontStyle");
			if (styleString == null) {
				styleString = "Plain";
			}
			// The style checks are independent exact matches, so only "BOLDITALIC" gives
			// BOLD_ITALIC; any other text stays NORMAL.
			int style = Typeface.NORMAL;			// default to Typeface.NORMAL
			if (styleString.compareToIgnoreCase("BOLD") == 0) {
				style = Typeface.BOLD;
			}
			if (styleString.compareToIgnoreCase("ITALIC") == 0) {
				style = Typeface.ITALIC;
			}
			if (styleString.compareToIgnoreCase("BOLDITALIC") == 0) {
				style = Typeface.BOLD_ITALIC;
			}
			
		      if (familyString.toLowerCase().contains("android:")) {
			          // substring(8) drops the eight characters of "android:", so "android:arial"
			          // asks the system for "arial".
			          typeface = Typeface.create(familyString.substring(8), style);
		      }
		      else {
			          // Other names load a lowercased ".ttf" asset; if loading fails, a toast is
			          // shown and the previous typeface stays.
			          familyString += ".ttf";
			          try {
			              typeface = Typeface.createFromAsset(program.getAssets(), familyString.toLowerCase());
			          }
			          catch (Exception e) {
			        	  Toast.makeText(program.getContext(), "Font " + familyString + " doesn't exist for this app", Toast.LENGTH_LONG).show();
			          }
		      }

		      // Screen size is taken for the orientation just parsed, so percentages map to that
		      // orientation's width and height.
		      Point displaySize = program.getDeviceScreenSize(portrait, true);
		      screenWidth = displaySize.x;
		      screenHeight = displaySize.y;
		      
		      // Integer percent math truncates: a height of 45 on a 1080-pixel screen gives
		      // viewHigh 486.
		      viewWide = (screenWidth * width) / 100;
	          viewHigh = (screenHeight * height) / 100;
	          viewLeft = (screenWidth * left) / 100;
	          viewTop = (screenHeight * top) / 100;
		}
	}

	// shows every character of the text as '*'
	private class LockerPasswordTransformationMethod extends PasswordTransformationMethod {
		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return new PasswordCharSequence(source);
		}

		/**
		 * Stores the source reference; length and subSequence read it on every call, and only
		 * charAt substitutes '*'.
		 */
		private class PasswordCharSequence implements CharSequence {
			private CharSequence mSource;

			public PasswordCharSequence(CharSequence source) {
				mSource = source;
			}

			@Override
			public int length() {
				return mSource.length();
			}

			@Override
			public CharSequence subSequence(int start, int end) {
				return mSource.subSequence(start, end);
			}

			@Override
			public char charAt(int index) {
				return '*';
			}
		}
	}

}
