/*
 * Builds and drives a full-screen overlay holding a keypad for entering a price change, with
 * digit, point, Del, Back, Update Later and Update Now keys. initialize reads percentage placement
 * from a Hashtable, turns it into pixels from the program's screen size, builds the view tree and
 * adds it to the program hidden. showPad later sets the program's orientation, reveals the overlay
 * and closes the soft keyboard, and hide makes it invisible again. Digit, point and Del keys post
 * MSG_KEYSTROKE messages to the program's handler, while Back, Update Later and Update Now call
 * program methods directly, Update Now only after a Yes in a confirmation dialog. The view fields
 * and the portrait flag are set in initialize and read by every other method, so initialize must
 * run first.
 */
package mobile.accucount;

import QuasaRen.Font;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Hashtable;

/**
 * One instance owns one keypad overlay. The view tree is main (full-screen FrameLayout), then
 * mainPanel (vertical LinearLayout at the computed offset), then stuff (vertical LinearLayout),
 * then layout (RelativeLayout holding a grid of keys three wide and five high).
 */
public class NumberPadPriceChangeView
{
	/**
	 * Supplies context, colours, fonts, images, literals, the message handler and the actions the
	 * keys trigger; it is used throughout and must not be null.
	 */
	AccuCount program = null;
	/**
	 * The outer overlay that is added to the program and whose visibility hide, showPad and
	 * isShowing control; it stays null until initialize runs.
	 */
	FrameLayout main = null;
	/**
	 * RelativeLayout that positions every key by id-based BELOW and RIGHT_OF rules.
	 */
	RelativeLayout layout = null;
	LinearLayout mainPanel = null;
	Button loginButton = null;
	/**
	 * Placement read from the Hashtable in initialize as whole-number percentages of the screen;
	 * they start at 0 and keep their earlier value when a key is absent.
	 */
	int top = 0; int left = 0; int width = 0; int height = 0;
	/**
	 * Pixel size and offset of mainPanel, derived from the percentages above and the device screen
	 * size.
	 */
	int viewWide = 0; int viewHigh = 0; int viewTop = 0; int viewLeft = 0;
	/**
	 * Chosen in initialize and reused by showPad, so the orientation the pad was laid out for is
	 * the one forced when it is shown.
	 */
	boolean portrait = true;
	int backgroundColor = 0;
	int keypadBackground = 0;
	int textColor = 0;
	/**
	 * Font size truncated to an int; it also decides the label nudge applied to every key.
	 */
	int numPadTextSize;
	int passwordTextSize;
    /**
     * Normal and pressed key images, built once at keyWide by keyHigh and reused by all eleven
     * digit and point keys.
     */
    private Drawable numPadDrawable;
    private Drawable  numPadDownDrawable;
	
	private final String bulletCharacter = Character.toString ((char) 0x2022); 
	
		/**
		 * Only stores the program. No views exist until initialize runs, so calling hide, showPad
		 * or isShowing before then throws a NullPointerException on main.
		 */
		public NumberPadPriceChangeView(AccuCount program)
		{
			this.program = program;
		}
		
		// Hide the number pad..
		public void hide()
		{
			// INVISIBLE keeps main in the hierarchy and keeps its layout, so showPad can reveal it
			// again without rebuilding.
			main.setVisibility(View.INVISIBLE);
		}
		
		// Show the pad...
		public void showPad()
		{
			// set the orientation..
			if (portrait )
			{
				// Runs on every show, so any orientation change made elsewhere is undone to match
				// the layout built in initialize.
				program.setPortrait();
			}
			else
			{
				program.setLandscape();
			}			
			
			// show the pad.. 
	    	main.setVisibility(View.VISIBLE);
	    	// Moves main above sibling views in its parent so it draws on top and gets touches
	    	// first.
	    	main.bringToFront();
	    	main.invalidate();
	    	
	    	// hide the keyboard..
           InputMethodManager mKeyboardService = (InputMethodManager) program.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
           // Uses the token of the window main is attached to, so any soft keyboard left open by
           // another view is closed and does not cover the keys.
           mKeyboardService.hideSoftInputFromWindow(main.getWindowToken(), 0);
		}

		// Ask if they realy want to send?
	    public void confirmSend()
	    {
	    	// A new dialog is built on each call; nothing is kept between calls.
	    	AlertDialog.Builder dialog = new AlertDialog.Builder(program.getContext());
	    	dialog.setTitle(program.getLiteral("Are you sure you want to send price change?"));
	    	
	    	dialog.setPositiveButton(program.getLiteral("Yes"), 
				    				 new DialogInterface.OnClickListener() 
							         {
							            public void onClick(DialogInterface dialog, int id) 
							             {
							    	    	 // Yes is the only path from the Update Now key to the
							    	    	 // immediate price change.
							    	    	 program.setItemPriceChangeImmediate();
						    	 			 return;
							             }
				                     }
				                   );
	    	
	    	dialog.setNegativeButton(program.getLiteral("No"), 
				    				 new DialogInterface.OnClickListener()
							         {
							            public void onClick(DialogInterface dialog, int id) 
							            {
							                 // No only dismisses the dialog; the pad stays visible
							                 // and no program method is called.
							                 dialog.cancel();
							            }
                    				 }
                   				   );
	    	
	    	final AlertDialog alert = dialog.create();
	    	
	    	// Not cancelable, so the back key or a touch outside cannot dismiss it; the user must
	    	// choose Yes or No.
	    	alert.setCancelable(false);
	    	alert.show();
	     }
		
		
	    // Initialize the number pad panel
	    public void initialize(Hashtable h)
        {
    		// With a null table every placement field keeps its current value (0 on a first call),
    		// which yields a zero-sized panel and zero-sized keys.
    		if (h != null)
    		{
	        	String work;
	        	work = (String)h.get("Top");
	        	// Integer.parseInt throws NumberFormatException on text such as "50%" or " 50",
	        	// and it propagates out of initialize before any view is built. An empty string is
	        	// skipped like a missing key.
	        	if ((work != null) && (work.length() > 0))  { top = Integer.parseInt(work);  }
	        	work = (String)h.get("Left");
	        	if ((work != null) && (work.length() > 0))  { left = Integer.parseInt(work);  }
	        	work = (String)h.get("Width");
	        	if ((work != null) && (work.length() > 0))  { width = Integer.parseInt(work);  }
	        	work = (String)h.get("Height");
	        	if ((work != null) && (work.length() > 0))  { height = Integer.parseInt(work);  }
	        	work = (String)h.get("Orientation");
	        	// Any value other than "Landscape" (case ignored) leaves the pad in portrait.
	        	// A missing key keeps the previous setting, as with the keys above.
	        	if ((work != null) && (work.compareToIgnoreCase("Landscape") == 0)) { portrait = false; }
	        }
    		
    		layout = new RelativeLayout(program.getContext());
	        layout.setFocusable (false);
	        mainPanel = new LinearLayout(program.getContext());
	        
	        // Both the panel and the keypad background read the same "LoginScreen" colour.
	        backgroundColor = program.getBackgroundColor("LoginScreen");
	        keypadBackground = program.getBackgroundColor("LoginScreen");

	        int passwordTextColor = program.getTextColor("LOGIN_SCREEN_PASSWORD");
	        textColor = program.getTextColor("LOGIN_SCREEN");
	        int numPadTextColor = program.getTextColor("LOGIN_SCREEN_NUMPAD");
	        
	        // x and y are the screen width and height for the chosen orientation; they are the
	        // base for all four percentages below.
	        Point Dim = program.getDeviceScreenSize(portrait,true);
	        int dispWide = Dim.x;
	        int dispHigh = Dim.y;
	        
	        // Integer arithmetic truncates before Math.round sees the value. Example: dispWide
	        // 1080 and width 90 give 1080 * 90 / 100 = 972 pixels.
	        viewWide = Math.round ((dispWide * width / 100));
	        viewHigh = Math.round ((dispHigh * height / 100));
	        viewLeft = Math.round (dispWide * left / 100);
	        viewTop = Math.round (dispHigh * top / 100);
	        
	        mainPanel.setOrientation(LinearLayout.VERTICAL);
	        mainPanel.setBackgroundColor(backgroundColor);
	        
	        // determine the key sizes and margins.
	        int leftMargin = 0; int rightMargin = 0; int middleMargin = (int) (viewWide * 0.05); // 5% of screen margin in between
	        
	        // Continuing the example: middleMargin = (int)(972 * 0.05) = 48, so keyWide = (972 -
	        // 48) / 3 = 308, and in landscape it shrinks to (int)(308 * 0.7) = 215.
	        int keyWide = (viewWide - leftMargin - rightMargin - middleMargin) / 3;
	        if (!portrait) { keyWide = (int) (keyWide * 0.7); }
	        
	        int topMargin = 0; int bottomMargin = 0;
	        
	        // Dividing by 6 while the grid has five rows leaves room in landscape: with viewHigh
	        // 1536, keyHigh is 256 and the rows fill 1280 pixels. In portrait the 1.2 factor gives
	        // (int)(256 * 1.2) = 307, so five rows fill 1535, nearly the whole panel.
	        int keyHigh = (viewHigh - topMargin - bottomMargin) / 6;
	        
	        // make the buttons taller if portrait...
	        if (portrait) { keyHigh = (int) (keyHigh * 1.2); }
	        
	        // get the font info for the number pad and the text boxes...
	        Font font = program.getFont("NORMAL","NUM_PAD_FONT");
	        Font tbFont = program.getFont("NORMAL","LOGIN_PASSWORD");
	        
	        // fill in the text sizes for both the number pad and the text boxes...
	        numPadTextSize = (int) font.size;
	        Typeface numPadTypeface = font.typeface;
	        passwordTextSize = (int) tbFont.size;
	        
			main = new FrameLayout(program.getContext());
			// Returning false consumes no key events, so they pass on to the rest of the window.
			main.setOnKeyListener(new View.OnKeyListener()
				                             {
					                                @Override
					                                public boolean onKey(View v, int keyCode, KeyEvent event) { return false; }
				                             }
			                     );
			
			mainPanel.setOnKeyListener(new View.OnKeyListener()
											   {
													@Override
													public boolean onKey(View v, int keyCode, KeyEvent event) {	return false; }
						 					   }
				                      );
			
			// Setting a click listener makes mainPanel clickable, so taps on its background stop
			// there and do not reach views beneath the overlay, even though the handler does
			// nothing.
			mainPanel.setOnClickListener(new View.OnClickListener()
												{
													@Override
													public void onClick (View view) { }
								 				}
										    );        
	        
	        // mainPanel is sized viewWide by viewHigh and offset by the left and top margins
	        // inside the full-screen main.
	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWide,viewHigh);
	        lp.setMargins(viewLeft, viewTop, 0, 0);
	        lp.gravity = Gravity.TOP;
	        main.addView(mainPanel,lp);

	        Drawable button,buttonDown;
	        
		    StateListDrawable buttonStateDrawable = new StateListDrawable();
	        
	        int rowMargin = 0;
	        if (portrait) { rowMargin =  middleMargin / 2; }
			
	        LinearLayout stuff = new LinearLayout(program.getContext());
	        
	        stuff.setOrientation(LinearLayout.VERTICAL);
	        // The keypad is exactly three keys wide and five rows high, matching the grid built
	        // below, so RelativeLayout never has to squeeze a key.
	        LinearLayout.LayoutParams	params = new LinearLayout.LayoutParams(3*keyWide, 5 * keyHigh);
			params.gravity = Gravity.CENTER;
			// Centres the grid vertically in the panel: with viewHigh 1536 and keyHigh 256 the top
			// margin is (1536 - 1280) / 2 = 128, and with keyHigh 307 it is (1536 - 1535) / 2 = 0.
			params.setMargins(0, (viewHigh - (5 * keyHigh)) / 2, 0, 0);
			
			stuff.setBackgroundColor(keypadBackground);
			
			stuff.addView(layout,params);
			
			layout.setBackgroundColor(keypadBackground);
			
			params = new LinearLayout.LayoutParams(viewWide,viewHigh);
	        params.gravity = Gravity.RIGHT;
	        
	        mainPanel.addView(stuff,params);
	        
	        loginButton = new Button(program.getContext());	        
			
	        loginButton.setId(200);	        
			loginButton.setFocusable(true);
	        // Set up the OnClickListener
	        loginButton.setOnClickListener(new View.OnClickListener()
	        {
		        @Override
		        public void onClick(View view) { program.keyPadFinish(); }
	        }
	                                                     );						
	        
	        int hack;
	        // Fonts above 30 get a negative top padding of 6 pixels on every key, nudging the
	        // label upward; a size of exactly 30 gets 0.
	        if (numPadTextSize > 30) { hack = -6; } else { hack = 0; }
	        
	        // setup the drawables for all "number pad buttons" across the board...
			button = numPadDrawable = program.getGraphicImage("LOGIN_NUM_PAD_BUTTON",keyWide,keyHigh,"");
			buttonDown = numPadDownDrawable =  program.getPressedStateImage("LOGIN_NUM_PAD_BUTTON_DOWN",button,true);
	        
			// Number seven..
			Button button7 = new Button(program.getContext());
			
	        StateListDrawable sb7 = new StateListDrawable();
	        // StateListDrawable uses the first entry that matches, so the focused entry wins over
	        // pressed when both apply, and the empty state set must stay last as the fallback.
	        sb7.addState(new int[] { android.R.attr.state_focused }, numPadDrawable);
	        sb7.addState(new int[] { android.R.attr.state_pressed },  numPadDownDrawable);
	        sb7.addState(new int[] { }, numPadDrawable);
	        button7.setBackgroundDrawable(sb7);
			
	        
			// Ids must be set before any rule refers to them through getId() and must be unique
			// within layout; otherwise the BELOW and RIGHT_OF rules resolve to the wrong key.
			button7.setId(700);
	        
			button7.setTextSize(numPadTextSize);
			
	        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(keyWide,keyHigh);
	        // With no RIGHT_OF rule the key sits at the layout's left edge, and with no BELOW rule
	        // it sits in the top row.
	        params7.addRule(RelativeLayout.ALIGN_TOP);
	        params7.addRule(RelativeLayout.ALIGN_LEFT);
	        params7.setMargins(0,0,0,0);	// left,top,right,bottom	        
	        button7.setLayoutParams(params7);
	        

	        layout.setPadding(0,0,0,0);
	        layout.addView(button7);
	        button7.setText("7");
	        button7.setPadding(0,hack,0,0);
	        button7.setTextColor(numPadTextColor);
	        button7.setTypeface(numPadTypeface);
	        button7.setOnClickListener(new View.OnClickListener()
												  {
										 		    @Override
												    public void onClick(View view)
												  			 {
													  			int[] i = new int[2];
													  			// Each digit key posts a two-slot int array whose
													  			// first slot holds a fixed code and whose second
													  			// stays 0; here 30 - 16 gives 14. The message is
													  			// queued on the program's handler and handled later,
													  			// not during this click.
													  			i[0] = 30 - 16; program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, i));
												  			 }
												  }
												);			
			
			
			// Number eight..
			Button button8 = new Button(program.getContext());
			
	        StateListDrawable sb8 = new StateListDrawable();
	        sb8.addState(new int[] { android.R.attr.state_focused }, numPadDrawable);
	        sb8.addState(new int[] { android.R.attr.state_pressed },  numPadDownDrawable);
	        sb8.addState(new int[] { }, numPadDrawable);
	        button8.setBackgroundDrawable(sb8);
			
			button8.setId(800);
	        
			button8.setTextSize(numPadTextSize);
			
	        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(keyWide,keyHigh);
	        params8.addRule(RelativeLayout.ALIGN_TOP);
	        // Placed by referring to button7's id, so button7 must be added with its id already
	        // set; every later key chains to earlier ones the same way.
	        params8.addRule(RelativeLayout.RIGHT_OF,button7.getId());
	        params8.setMargins(0,0,0,0);	// left,top,right,bottom	        
	        button8.setLayoutParams(params8);
	        

	        layout.addView(button8);
	        button8.setText("8");
	        button8.setPadding(0,hack,0,0);
	        button8.setTextColor(numPadTextColor);
	        button8.setTypeface(numPadTypeface);
	        button8.setOnClickListener(new View.OnClickListener()
												  {
										 		    @Override
												    public void onClick(View view)
												  			 {
													  			int[] i = new int[2];
													  			// 30 - 15 gives 15, one more than the key to its
													  			// left.
													  			i[0] = 30 - 15; program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, i));
												  			 }
												  }
												);			

			
			// Number nine..
			Button button9 = new Button(program.getContext());
			
	        StateListDrawable sb9 = new StateListDrawable();
	        sb9.addState(new int[] { android.R.attr.state_focused }, numPadDrawable);
	        sb9.addState(new int[] { android.R.attr.state_pressed },  numPadDownDrawable);
	        sb9.addState(new int[] { }, numPadDrawable);
	        button9.setBackgroundDrawable(sb9);
			
			button9.setId(900);
	        
			button9.setTextSize(numPadTextSize);
			button9.setTextColor(numPadTextColor);
			
	        RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(keyWide,keyHigh);
	        params9.addRule(RelativeLayout.ALIGN_TOP);
	        params9.addRule(RelativeLayout.RIGHT_OF,button8.getId());
	        params9.setMargins(0,0,0,0);	// left,top,right,bottom	        
	        button9.setLayoutParams(params9);

	        layout.addView(button9);
	        button9.setText("9");
	        button9.setPadding(0,hack,0,0);
	        button9.setTypeface(numPadTypeface);
	        button9.setOnClickListener(new View.OnClickListener()
												  {
										 		    @Override
												    public void onClick(View view)
												  			 {
													  			int[] i = new int[2];
													  			// 30 - 14 gives 16, the highest digit code.
													  			i[0] = 30 - 14; program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, i));
												  			 }
												  }
												);			

			StateListDrawable sb4 = new StateListDrawable();
	        sb4.addState(new int[] { android.R.attr.state_focused }, numPadDrawable);
	        sb4.addState(new int[] { android.R.attr.state_pressed },  numPadDownDrawable);
	        sb4.addState(new int[] { }, numPadDrawable);			
			
			// Number four..
			Button button4 = new Button(program.getContext());
			
	        button4.setBackgroundDrawable(sb4);
			
			button4.setId(400);
	        
			button4.setTextSize(numPadTextSize);
			
	        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(keyWide,keyHigh);
	        // BELOW button7 starts the second row; the missing RIGHT_OF rule keeps it in the left
	        // column.
	        params4.addRule(RelativeLayout.BELOW,button7.getId());
	        params4.addRule(RelativeLayout.ALIGN_LEFT);
	        params4.setMargins(0,0,0,0);	// left,top,right,bottom	        
	        button4.setLayoutParams(params4);
	        

	        layout.addView(button4);
	        button4.setText("4");
	        button4.setPadding(0,hack,0,0);
	        button4.setTextColor(numPadTextColor);
	        button4.setTypeface(numPadTypeface);
	        button4.setOnClickListener(new View.OnClickListener()
												  {
										 		    @Override
												    public void onClick(View view)
												  			 {
													  			int[] i = new int[2];
													  			// 30 - 19 gives 11.
													  			i[0] = 30 - 19; program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, i));
												  			 }
												  }
												);			
	        
	        StateListDrawable sb5 = new StateListDrawable();
	        sb5.addState(new int[] { android.R.attr.state_focused }, numPadDrawable);
	        sb5.addState(new int[] { android.R.attr.state_pressed },  numPadDownDrawable);
	        sb5.addState(new int[] { }, numPadDrawable);			
			
			// Number five..
			Button button5 = new Button(program.getContext());
			
	        button5.setBackgroundDrawable(sb5);
			
			button5.setId(500);
	        
			button5.setTextSize(numPadTextSize);
			
	        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(keyWide,keyHigh);
	        params5.addRule(RelativeLayout.BELOW,button8.getId());
	        // Both rules together fix the key: the row comes from the key above it and the column
	        // from the key to its left.
	        params5.addRule(RelativeLayout.RIGHT_OF,button4.getId());
	        params5.setMargins(0,0,0,0);	// left,top,right,bottom	        
	        button5.setLayoutParams(params5);
	        

	        layout.addView(button5);
	        button5.setText("5");
	        button5.setPadding(0,hack,0,0);
	        button5.setTextColor(numPadTextColor);
	        button5.setTypeface(numPadTypeface);
	        button5.setOnClickListener(new View.OnClickListener()
												  {
										 		    @Override
												    public void onClick(View view)
												  			 {
													  			int[] i = new int[2];
													  			// 30 - 18 gives 12.
													  			i[0] = 30 - 18; program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, i));
												  			 }
												  }
												);			

	        StateListDrawable sb6 = new StateListDrawable();
	        sb6.addState(new int[] { android.R.attr.state_focused }, numPadDrawable);
	        sb6.addState(new int[] { android.R.attr.state_pressed },  numPadDownDrawable);
	        sb6.addState(new int[] { }, numPadDrawable);			
			
			// Number six..
			Button button6 = new Button(program.getContext());
			
	        button6.setBackgroundDrawable(sb6);
			
			button6.setId(600);
	        
			button6.setTextSize(numPadTextSize);
			
	        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(keyWide,keyHigh);
	        params6.addRule(RelativeLayout.BELOW,button9.getId());
	        params6.addRule(RelativeLayout.RIGHT_OF,button5.getId());
	        params6.setMargins(0,0,0,0);	// left,top,right,bottom	        
	        button6.setLayoutParams(params6);
	        

	        layout.addView(button6);
	        button6.setText("6");
	        button6.setPadding(0,hack,0,0);
	        button6.setTextColor(numPadTextColor);
	        button6.setTypeface(numPadTypeface);
	        button6.setOnClickListener(new View.OnClickListener()
												  {
										 		    @Override
												    public void onClick(View view)
												  			 {
													  			int[] i = new int[2];
													  			// 30 - 17 gives 13.
													  			i[0] = 30 - 17; program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, i));
												  			 }
												  }
												);			

	        StateListDrawable sb1 = new StateListDrawable();
	        sb1.addState(new int[] { android.R.attr.state_focused }, numPadDrawable);
	        sb1.addState(new int[] { android.R.attr.state_pressed },  numPadDownDrawable);
	        sb1.addState(new int[] { }, numPadDrawable);			
			
			// Number one..
			Button button1 = new Button(program.getContext());
			
	        button1.setBackgroundDrawable(sb1);
			
			// Ids 410 and 420 for the 1 and 2 keys are fine as long as they stay unique in layout,
			// which the other ids in the hundreds keep true.
			button1.setId(410);
	        
			button1.setTextSize(numPadTextSize);
			
	        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(keyWide,keyHigh);
	        // Third row, left column, under the 4 key.
	        params1.addRule(RelativeLayout.BELOW,button4.getId());
	        params1.addRule(RelativeLayout.ALIGN_LEFT);
	        params1.setMargins(0,0,0,0);	// left,top,right,bottom	        
	        button1.setLayoutParams(params1);
	        

	        layout.addView(button1);
	        button1.setText("1");
	        button1.setPadding(0,hack,0,0);
	        button1.setTextColor(numPadTextColor);
	        button1.setTypeface(numPadTypeface);
	        button1.setOnClickListener(new View.OnClickListener()
												  {
										 		    @Override
												    public void onClick(View view)
												  			 {
													  			int[] i = new int[2];
													  			// 30 - 22 gives 8. The digit codes run consecutively
													  			// from 7 for zero up to 16 for nine.
													  			i[0] = 30 - 22; program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, i));
												  			 }
												  }
												);			

	        StateListDrawable sb2 = new StateListDrawable();
	        sb2.addState(new int[] { android.R.attr.state_focused }, numPadDrawable);
	        sb2.addState(new int[] { android.R.attr.state_pressed },  numPadDownDrawable);
	        sb2.addState(new int[] { }, numPadDrawable);			
			
			// Number two..
			Button button2 = new Button(program.getContext());
			
	        button2.setBackgroundDrawable(sb2);
			
			button2.setId(420);
	        
			button2.setTextSize(numPadTextSize);
			
	        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(keyWide,keyHigh);
	        params2.addRule(RelativeLayout.BELOW,button5.getId());
	        params2.addRule(RelativeLayout.RIGHT_OF,button1.getId());
	        params2.setMargins(0,0,0,0);	// left,top,right,bottom	        
	        button2.setLayoutParams(params2);
	        

	        layout.addView(button2);
	        button2.setText("2");
	        button2.setPadding(0,hack,0,0);
	        button2.setTextColor(numPadTextColor);
	        button2.setTypeface(numPadTypeface);
	        button2.setOnClickListener(new View.OnClickListener()
												  {
										 		    @Override
												    public void onClick(View view)
												  			 {
													  			int[] i = new int[2];
													  			// 30 - 21 gives 9.
													  			i[0] = 30 - 21; program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, i));
												  			 }
												  }
												);			

	        StateListDrawable sb3 = new StateListDrawable();
	        sb3.addState(new int[] { android.R.attr.state_focused }, numPadDrawable);
	        sb3.addState(new int[] { android.R.attr.state_pressed },  numPadDownDrawable);
	        sb3.addState(new int[] { }, numPadDrawable);			
			
			// Number three..
			Button button3 = new Button(program.getContext());
			
	        button3.setBackgroundDrawable(sb3);
			
			button3.setId(300);
	        
			button3.setTextSize(numPadTextSize);
			
	        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(keyWide,keyHigh);
	        // BELOW button4 places the 3 key in the third row, because button4 is in the second
	        // row and all keys in a row share one height.
	        params3.addRule(RelativeLayout.BELOW,button4.getId());
	        params3.addRule(RelativeLayout.RIGHT_OF,button2.getId());
	        params3.setMargins(0,0,0,0);	// left,top,right,bottom	        
	        button3.setLayoutParams(params3);
	        

	        layout.addView(button3);
	        button3.setText("3");
	        button3.setPadding(0,hack,0,0);
	        button3.setTextColor(numPadTextColor);
	        button3.setTypeface(numPadTypeface);
	        button3.setOnClickListener(new View.OnClickListener()
												  {
										 		    @Override
												    public void onClick(View view)
												  			 {
													  			int[] i = new int[2];
													  			// 30 - 20 gives 10.
													  			i[0] = 30 - 20; program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, i));
												  			 }
												  }
												);			

			// Point (.)
			Button buttonPoint = new Button(program.getContext());
			
	        StateListDrawable sbPoint = new StateListDrawable();
	        sbPoint.addState(new int[] { android.R.attr.state_focused }, numPadDrawable);
	        sbPoint.addState(new int[] { android.R.attr.state_pressed },  numPadDownDrawable);
	        sbPoint.addState(new int[] { }, numPadDrawable);
	        buttonPoint.setBackgroundDrawable(sbPoint);
			
			buttonPoint.setId(950);
	        
			buttonPoint.setTextSize(numPadTextSize);
			
	        RelativeLayout.LayoutParams paramsPoint = new RelativeLayout.LayoutParams(keyWide,keyHigh);
	        // Fourth row starts under the 1 key; the point, zero and Del keys all use BELOW
	        // button1.
	        paramsPoint.addRule(RelativeLayout.BELOW,button1.getId());
	        paramsPoint.addRule(RelativeLayout.ALIGN_LEFT);
	        paramsPoint.setMargins(0,0,0,0);	// left,top,right,bottom	        
	        buttonPoint.setLayoutParams(paramsPoint);
	        

	        layout.addView(buttonPoint);
	        buttonPoint.setText(".");
	        buttonPoint.setPadding(0,hack,0,0);
	        buttonPoint.setTextColor(numPadTextColor);
	        buttonPoint.setTypeface(numPadTypeface);
	        buttonPoint.setOnClickListener(new View.OnClickListener()
												  {
										 		    @Override
												    public void onClick(View view)
												  			 {
													  			int[] i = new int[2];
													  			// 82 - 26 gives 56, outside the 7 to 16 digit range.
													  			i[0] = 82 - 26; program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, i));
												  			 }
												  }
												);			

			
			// Number zero..
			Button button0 = new Button(program.getContext());
			
	        StateListDrawable sb0 = new StateListDrawable();
	        sb0.addState(new int[] { android.R.attr.state_focused }, numPadDrawable);
	        sb0.addState(new int[] { android.R.attr.state_pressed },  numPadDownDrawable);
	        sb0.addState(new int[] { }, numPadDrawable);
	        button0.setBackgroundDrawable(sb0);
			
			button0.setId(951);
	        
			button0.setTextSize(numPadTextSize);
			
	        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(keyWide,keyHigh);
	        params0.addRule(RelativeLayout.BELOW,button1.getId());
	        params0.addRule(RelativeLayout.RIGHT_OF,buttonPoint.getId());
	        params0.setMargins(0,0,0,0);	// left,top,right,bottom	        
	        button0.setLayoutParams(params0);
	        

	        layout.addView(button0);
	        button0.setText("0");
	        button0.setPadding(0,hack,0,0);
	        button0.setTextColor(numPadTextColor);
	        button0.setTypeface(numPadTypeface);
	        button0.setOnClickListener(new View.OnClickListener()
												  {
										 		    @Override
												    public void onClick(View view)
												  			 {
													  			int[] i = new int[2];
													  			// 30 - 23 gives 7, the lowest digit code.
													  			i[0] = 30 - 23; program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, i));
												  			 }
												  }
												);			

			Button buttonDEL = new Button(program.getContext());
			
			StateListDrawable sbDEL = new StateListDrawable();
			// The "Del" label is passed to getGraphicImage rather than set with setText, so this
			// key's visible text comes only from its image.
			Drawable d = program.getGraphicImage("NUM_PAD_TEXT_BUTTON", keyWide, keyHigh,program.getLiteral("Del"));
			Drawable dDown = program.getPressedStateImage("NUM_PAD_TEXT_BUTTON_DOWN",d, true);
	        sbDEL.addState(new int[] { android.R.attr.state_focused }, d);
	        sbDEL.addState(new int[] { android.R.attr.state_pressed },  dDown);
	        sbDEL.addState(new int[] { }, d);
	        buttonDEL.setBackgroundDrawable(sbDEL);			
	        
	        buttonDEL.setId(952);
			buttonDEL.setTextSize(numPadTextSize);
			RelativeLayout.LayoutParams paramsDEL = new RelativeLayout.LayoutParams(keyWide,keyHigh);
	        paramsDEL.addRule(RelativeLayout.BELOW,button1.getId());
	        paramsDEL.addRule(RelativeLayout.RIGHT_OF,button0.getId());
	        paramsDEL.setMargins(0,0,0,0);	// left,top,right,bottom	        
	        buttonDEL.setLayoutParams(paramsDEL);
	        layout.addView(buttonDEL);
	        buttonDEL.setPadding(0,hack,0,0);
	        buttonDEL.setTextColor(numPadTextColor);
	        buttonDEL.setTypeface(numPadTypeface);
	        buttonDEL.setOnClickListener(new View.OnClickListener()
									  {
											 		    @Override
													    public void onClick(View view)
													  			 {
														  			int[] i = new int[2];
														  			// 105 - 38 gives 67, sent through the same
														  			// MSG_KEYSTROKE path as the digits.
														  			i[0] = 105 - 38; program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, i));
														  			
													  			 }
					  			});			

			
			// Back button.
			Button buttonBack = new Button(program.getContext());
			StateListDrawable sbBack = new StateListDrawable();
			Drawable BackDrawable =  program.getGraphicImage("NUM_PAD_TEXT_BUTTON", keyWide, keyHigh,program.getLiteral("Back"));
			Drawable BackDownDrawable = program.getPressedStateImage("NUM_PAD_TEXT_BUTTON_DOWN",BackDrawable,true);
			sbBack.addState(new int[] { android.R.attr.state_focused }, BackDrawable);
			sbBack.addState(new int[] { android.R.attr.state_pressed },  BackDownDrawable);
			sbBack.addState(new int[] { }, BackDrawable);
			buttonBack.setBackgroundDrawable(sbBack);			
	        buttonBack.setId(953);
	        
	        RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(keyWide, keyHigh);
			// Fifth row, left column, under the point key.
			paramsBack.addRule(RelativeLayout.BELOW,buttonPoint.getId());
			paramsBack.addRule(RelativeLayout.ALIGN_LEFT);
		    paramsBack.setMargins(0,0,0,0);	// left,top,right,bottom	        
	        buttonBack.setLayoutParams(paramsBack);
		    layout.addView(buttonBack);
		    buttonBack.setPadding(0,hack,0,0);
		    buttonBack.setTextColor(numPadTextColor);
		    buttonBack.setTypeface(numPadTypeface);	    
			
		    buttonBack.setOnClickListener(new View.OnClickListener()
			  												 {
			  													// Back leaves the pad through the program's
			  													// previous-screen handling and sends no keystroke.
			  													public void onClick(View view) { program.showPreviousScreen(); }
			  												 }
								  		 );
		    
		    

	        // Update Later button...
			Button buttonULater = new Button(program.getContext());
			StateListDrawable sbULater = new StateListDrawable();
			// Like Del, the Update Later and Update Now labels live only in their images, and
			// these buttons get no text colour or typeface.
			Drawable ULD =  program.getGraphicImage("UPDATE_LATER_BUTTON", keyWide, keyHigh,program.getLiteral("Update Price Later"));
			Drawable ULDDown = program.getPressedStateImage("UPDATE_LATER_BUTTON_DOWN",ULD,true);
			sbULater.addState(new int[] { android.R.attr.state_focused }, ULD);
			sbULater.addState(new int[] { android.R.attr.state_pressed },  ULDDown);
			sbULater.addState(new int[] { }, ULD);
			buttonULater.setBackgroundDrawable(sbULater);			
	        buttonULater.setId(954);
	        
	        RelativeLayout.LayoutParams paramsULater = new RelativeLayout.LayoutParams(keyWide,keyHigh);
	        // Placed under the zero key and right of Back, the middle slot of the last row.
	        paramsULater.addRule(RelativeLayout.BELOW,button0.getId());
	        paramsULater.addRule(RelativeLayout.RIGHT_OF,buttonBack.getId());
		    paramsULater.setMargins(0,0,0,0);	// left,top,right,bottom		    
	        buttonULater.setLayoutParams(paramsULater);
		    layout.addView(buttonULater);
		    buttonULater.setPadding(0,hack,0,0);
		    
		    buttonULater.setOnClickListener(new View.OnClickListener()
												 {
												   @Override
												   public void onClick(View view) { program.setItemPriceChangeLater(); }  
												 }
								           );
	            
		    // Update Now button...
			Button buttonUNow = new Button(program.getContext());
			StateListDrawable sbUNow = new StateListDrawable();
			Drawable UID =  program.getGraphicImage("UPDATE_NOW_BUTTON", keyWide, keyHigh,program.getLiteral("Update Price Now"));
			Drawable UIDDown = program.getPressedStateImage("UPDATE_NOW_BUTTON_DOWN",UID,true);
			sbUNow.addState(new int[] { android.R.attr.state_focused }, UID);
			sbUNow.addState(new int[] { android.R.attr.state_pressed },  UIDDown);
			sbUNow.addState(new int[] { }, UID);
			buttonUNow.setBackgroundDrawable(sbUNow);			
	        buttonUNow.setId(955);
	        
	        RelativeLayout.LayoutParams paramsUNow = new RelativeLayout.LayoutParams(keyWide,keyHigh);
	        // Under Del and right of Update Later, which completes the five-row grid.
	        paramsUNow.addRule(RelativeLayout.BELOW,buttonDEL.getId());
	        paramsUNow.addRule(RelativeLayout.RIGHT_OF,buttonULater.getId());
		    paramsUNow.setMargins(0,0,0,0);	// left,top,right,bottom		    
	        buttonUNow.setLayoutParams(paramsUNow);
		    layout.addView(buttonUNow);
		    buttonUNow.setPadding(0,hack,0,0);
		    
		    buttonUNow.setOnClickListener(new View.OnClickListener()
												 {
												   @Override
												   public void onClick(View view) { confirmSend();  }  
												 }
											 );
		    
		    
		   // Only the ten digit keys are made non-focusable, so the focused entry never matches
		   // for them and their pressed image can show; the point, Del and command keys keep the
		   // Button default.
		   button7.setFocusable(false);
		   button8.setFocusable(false);
		   button9.setFocusable(false);
		   button4.setFocusable(false);
		   button5.setFocusable(false);
		   button6.setFocusable(false);
		   button1.setFocusable(false);
		   button2.setFocusable(false);
		   button3.setFocusable(false);
		   button0.setFocusable(false);
		   
		   // Asks for a new layout pass once all rules and sizes are in place.
		   layout.requestLayout();   
	        
		   
		   // Set before the overlay is added, so it does not appear until showPad.
		   main.setVisibility(View.INVISIBLE);
		   
	       FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		   // main fills its parent while mainPanel sits at its computed offset inside it. Each
		   // call adds another overlay, so initialize should run once per instance.
		   program.addView(main,mlp); // full layout
		   
		   
		   
        }
	    
	    /**
	     * isShown is true only when main and every ancestor are visible and main is attached to a
	     * window, so it can be false after showPad if the program's own view is hidden.
	     */
	    public boolean isShowing() { return main.isShown(); } 
}
