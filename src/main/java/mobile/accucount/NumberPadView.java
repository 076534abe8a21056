/*
 * Builds a numeric keypad that lays over the host screen supplied by the AccuCount driver, and
 * shows or hides it. initialize reads the pad's position and size as percentages of the screen and
 * turns them into pixels. It then lays out a five-row grid of image keys inside a full-screen
 * frame and hands that frame, hidden, to the driver. Digit, period and Del keys post their key
 * code to the driver's message handler, Back calls showPreviousScreen and Done calls keyPadFinish.
 * initialize must run before showPad, hide or isShowing, because those use the frame it creates
 * and it is null until then.
 */
package mobile.accucount;

import QuasaRen.Font;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Hashtable;

public class NumberPadView 
{
	/**
	 * Driver that supplies the context, colors, fonts, images and message handler, and receives
	 * the Back and Done callbacks.
	 */
	AccuCount program = null;

	/**
	 * Full-screen frame that the driver holds as a child view; hide, showPad and isShowing all act
	 * on its visibility.
	 */
	FrameLayout main = null;
	/**
	 * Holds every key; each key is placed by RelativeLayout rules that name a neighbouring key's
	 * id.
	 */
	RelativeLayout layout = null;
	LinearLayout mainPanel = null;
	/**
	 * Done key. It is created first and given id 200 so the bottom row can place it by rule.
	 */
	Button loginButton = null;
	private Drawable numPadDrawable;
	private Drawable numPadDownDrawable;
	
	/**
	 * Pad position and size as percentages of the screen, read from the parameter table; each
	 * stays 0 when its parameter is absent or empty.
	 */
	int top = 0;
	int left = 0;
	int width = 0;
	int height =  0;
	/**
	 * The same box in pixels, worked out in initialize from the percentages and the screen size
	 * for the chosen orientation.
	 */
	int viewWide = 0;
	int viewHigh = 0;
	int viewTop = 0;
	int viewLeft = 0;

	int passwordTextSize;
	int numPadTextSize;
	
	/**
	 * Starts true and is only ever set to false, by an Orientation parameter equal to Landscape in
	 * any letter case.
	 */
	boolean portrait = true;
	
	private final String bulletCharacter = Character.toString('\u2022');
	
	int backgroundColor = 0;
	int keypadBackground = 0;
	int textColor = 0;
	/**
	 * Only stores the driver; no views exist until initialize runs.
	 */
	public NumberPadView(AccuCount driver)
	{
		program = driver;
	}
	/**
	 * INVISIBLE keeps the frame in its parent's layout but stops drawing it; showPad reverses
	 * this.
	 */
	public void hide()
	{
		main.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Asks the driver to switch to the orientation the pad was laid out for, so the pixel sizes
	 * computed in initialize match the screen.
	 */
	public void showPad()
	{
		if (portrait)
			program.setPortrait();
		else
			program.setLandscape();
		
		main.setVisibility(View.VISIBLE);
		// bringToFront moves the frame to the end of its parent's child order, so it draws over
		// sibling views added after it.
		main.bringToFront();
		main.invalidate();
		// Closes any open soft keyboard for this window, since the pad takes its place for input.
		InputMethodManager im = (InputMethodManager)program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(main.getWindowToken(), 0);
	}
		
	/**
	 * Each parameter value is a string. Top, Left, Width and Height go through Integer.parseInt,
	 * which throws NumberFormatException on a non-numeric value. A null or empty value keeps the
	 * current field, and a null table keeps every field, so the default zeros give a zero-sized
	 * pad.
	 */
	public void initialize(Hashtable parms)
	{
		if (parms != null)
		{ 
			String strParm = (String)parms.get("Top");
			if ((strParm != null) && (strParm.length() > 0))
				top = Integer.parseInt(strParm);

			strParm = (String)parms.get("Left");
			if ((strParm != null) && (strParm.length() > 0))
				left = Integer.parseInt(strParm);

			strParm = (String)parms.get("Width");
			if ((strParm != null) && (strParm.length() > 0))
				width = Integer.parseInt(strParm);

			strParm = (String)parms.get("Height");
			if ((strParm != null) && (strParm.length() > 0))
				height = Integer.parseInt(strParm);
						
			strParm = (String)parms.get("Orientation");
			if ((strParm != null) && (strParm.compareToIgnoreCase("Landscape") == 0))
				portrait = false;
		}
		layout = new RelativeLayout(program.getContext());
		// The container itself takes no focus, so focus can only go to the keys.
		layout.setFocusable(false);
		
		mainPanel = new LinearLayout(program.getContext());		
		// The panel and the keypad area both use the LoginScreen background color.
		backgroundColor = program.getBackgroundColor("LoginScreen");
		keypadBackground = program.getBackgroundColor("LoginScreen");
		   	
		program.getTextColor("LOGIN_SCREEN_PASSWORD");
		textColor = program.getTextColor("LOGIN_SCREEN");
		int buttonColor = program.getTextColor("LOGIN_SCREEN_NUMPAD");

		int textPadTop = 0;
		int textPadLeft = 0;
		
		Point screenSize = program.getDeviceScreenSize(portrait, true);
		int screenWide = screenSize.x;
		int screenHigh = screenSize.y;
		// The integer arithmetic runs before Math.round, so the result is truncated. For example,
		// Width 80 on a 1080-pixel-wide screen gives 80*1080/100 = 864. Left and Top become pixel
		// margins the same way.
		viewWide = java.lang.Math.round(width * screenWide/100);
		viewHigh = java.lang.Math.round(height * screenHigh/100);
		viewLeft = java.lang.Math.round(screenWide * left/100);
		viewTop = java.lang.Math.round(screenHigh * top/100);
		
		
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setBackgroundColor(backgroundColor);
		
		// Five percent of the view width: 864 gives 43. buttonWide is then (864 - 43)/3 = 273.
		int horizontalPadding = (int)(viewWide*.05);
		int buttonWide = (viewWide - (horizontalPadding * 1))/3;
		
		// Landscape narrows each key to 70 percent: 273 becomes 191.
		if (!portrait)
			buttonWide = (int)(buttonWide * .7);
						
		// The height is split into six key heights, and portrait raises that by 20 percent. A
		// Height of 60 on a 1920-pixel-high screen gives viewHigh 1152, then 192, then 230.
		int buttonHigh = viewHigh/6;				
		
		if (portrait)
			buttonHigh = (int)(buttonHigh * 1.2);
		
		// Every key shares the NUM_PAD_FONT typeface and size, with the size truncated to an int.
		Font numPadFont = program.getFont("NORMAL", "NUM_PAD_FONT");
		Font passwordFont = program.getFont("NORMAL", "LOGIN_PASSWORD");
		numPadTextSize = (int)numPadFont.size;
		Typeface textFont = numPadFont.typeface;
		passwordTextSize = (int)passwordFont.size;

		main = new FrameLayout(program.getContext());		
			
		// Returning false leaves each key event unconsumed, so it goes on to default handling.
		main.setOnKeyListener(new View.OnKeyListener() 
		{
		       @Override
		       public boolean onKey(View v, int keyCode, KeyEvent event) 
		       {
		    	   return false;
		       }
		});
		mainPanel.setOnKeyListener(new View.OnKeyListener() 
		{
		       @Override
		       public boolean onKey(View v, int keyCode, KeyEvent event) 
		       {
		    	   return false;
		       }
		});
		// A click listener makes the panel clickable, so taps on the panel between keys are taken
		// there and do not reach the views beneath the overlay.
		mainPanel.setOnClickListener(new View.OnClickListener() 
		{
		       @Override
		       public void onClick(View v)
		       {
		       }
		});
		
		// The panel sits inside the full-screen frame at the computed top and left margins and has
		// the computed pixel size.
		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(viewWide, viewHigh);
		mainParams.setMargins(viewLeft, viewTop, 0, 0);
		mainParams.gravity = Gravity.TOP;		
		main.addView(mainPanel, mainParams);		
		
		new StateListDrawable();
		
		if (portrait)
			horizontalPadding = horizontalPadding/2;
		
		LinearLayout numPadPanel = new LinearLayout(program.getContext());
		numPadPanel.setOrientation(LinearLayout.VERTICAL);											
		
		// The key area is exactly three keys wide and five keys high. Its top margin centres it
		// vertically: with the numbers above, (1152 - 5*230)/2 = 1 pixel. The margin goes negative
		// when the grid is taller than the view.
		LinearLayout.LayoutParams numPadPanelParams = new LinearLayout.LayoutParams(buttonWide * 3, buttonHigh * 5);		
		numPadPanelParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		numPadPanelParams.setMargins(0, (viewHigh - numPadPanelParams.height)/2,0,0);			
		
		numPadPanel.setBackgroundColor(keypadBackground);
		numPadPanel.addView(layout, numPadPanelParams);
				
		layout.setBackgroundColor(keypadBackground);
		
		LinearLayout.LayoutParams mainPanelParams = new LinearLayout.LayoutParams(viewWide, viewHigh);
		mainPanelParams.gravity = Gravity.RIGHT;				
		mainPanel.addView(numPadPanel, mainPanelParams);		
		
		loginButton = new Button(program.getContext());
	    loginButton.setId(200);
	    loginButton.setFocusable(true);
	    // Done calls the driver directly instead of posting through the message handler as the
	    // other keys do.
	    Button.OnClickListener loginButtonClick = new Button.OnClickListener() 
	    {
	       public void onClick(View v)
	       {
	    	   program.keyPadFinish();
	       }
	    };
	    
	    Button backButton = null;
	    loginButton.setOnClickListener(loginButtonClick);
	    		   	    
	    // With a font size over 30, the labels get a top padding of -6, which moves the text up
	    // inside each key. textPadLeft stays 0 throughout.
	    if (numPadTextSize > 30)
	    	textPadTop = -6;
	    
	       
	    // One normal and one pressed image, sized to a single key and with an empty label. All
	    // digit keys and the period key share them, each through its own StateListDrawable.
	    numPadDrawable = program.getGraphicImage("LOGIN_NUM_PAD_BUTTON", buttonWide, buttonHigh, "");
	    numPadDownDrawable = program.getPressedStateImage("LOGIN_NUM_PAD_BUTTON_DOWN", numPadDrawable, true);
				    
	    Button btn7 = new Button(program.getContext());   
		StateListDrawable s7 = new StateListDrawable();
		// A StateListDrawable uses the first entry whose states match, and the empty state set
		// matches anything, so it has to be added last. Here focused comes before pressed, so a
		// focused key would show the normal image while pressed. The digit keys are made
		// unfocusable further down.
		s7.addState(new int[] {android.R.attr.state_focused}, numPadDrawable);
		s7.addState(new int[] {android.R.attr.state_pressed}, numPadDownDrawable);
		s7.addState(new int[] {}, numPadDrawable);
		
	    btn7.setBackgroundDrawable(s7);
		// Rules refer to these ids, so each key's id must be set before a later key names it, and
		// it must differ from every other id in the layout.
		btn7.setId(700);
		btn7.setTextSize(numPadTextSize);
		// With no neighbour named, btn7 sits at the top-left corner of the layout, and every other
		// key chains from it.
		RelativeLayout.LayoutParams rp7 = new RelativeLayout.LayoutParams(buttonWide, buttonHigh);
		rp7.addRule(RelativeLayout.ALIGN_TOP);
		rp7.addRule(RelativeLayout.ALIGN_LEFT);
		rp7.setMargins(0, 0, 0, 0);	
		
		btn7.setLayoutParams(rp7);
		layout.setPadding(0,0,0,0);
		layout.addView(btn7);
	
		btn7.setText("7");
		btn7.setPadding(0, textPadTop, 0,0);
		btn7.setTextColor(buttonColor);
		btn7.setTypeface(textFont);
		// Each key click builds a {keycode, 0} pair for the driver's handler. sendMessage only
		// queues it, so the keystroke is handled when the handler's looper reaches it, after
		// onClick returns.
		Button.OnClickListener numPad7Listener = new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// the key code goes in the first slot, posted as message 4
				int[] keyvalue = {KeyEvent.KEYCODE_7, 0};
				Handler handler = program.getMessageHandler();
				
				handler.sendMessage(handler.obtainMessage(AccuCount.MSG_KEYSTROKE, keyvalue));
			}
		};
		
		btn7.setOnClickListener(numPad7Listener);
		
		Button btn8 = new Button(program.getContext());
		StateListDrawable s7a = new StateListDrawable();
		s7a.addState(new int[] {android.R.attr.state_focused}, numPadDrawable);
		s7a.addState(new int[] {android.R.attr.state_pressed}, numPadDownDrawable);
		s7a.addState(new int[] {}, numPadDrawable);
		btn8.setBackgroundDrawable(s7a);
		btn8.setId(800);
		btn8.setTextSize(numPadTextSize);
		RelativeLayout.LayoutParams rp8 = new RelativeLayout.LayoutParams(buttonWide, buttonHigh);
		rp8.addRule(RelativeLayout.ALIGN_TOP);	
		// 8 is placed right of 7, and 9 right of 8, to finish the top row.
		rp8.addRule(RelativeLayout.RIGHT_OF, btn7.getId());
		rp8.setMargins(0, 0, 0, 0);    
		
		btn8.setLayoutParams(rp8);
		layout.addView(btn8);
	
		btn8.setText("8");
		btn8.setPadding(0, textPadTop, textPadLeft,0);
		btn8.setTextColor(buttonColor);
		btn8.setTypeface(textFont);
		Button.OnClickListener numPad8Listener = new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				int[] keyvalue = {KeyEvent.KEYCODE_8, 0};
				Handler handler = program.getMessageHandler();
				
				handler.sendMessage(handler.obtainMessage(AccuCount.MSG_KEYSTROKE, keyvalue));
			}
		};
		btn8.setOnClickListener(numPad8Listener);
		
		Button btn9 = new Button(program.getContext());   
		StateListDrawable s6 = new StateListDrawable();
		s6.addState(new int[] {android.R.attr.state_focused}, numPadDrawable);
		s6.addState(new int[] {android.R.attr.state_pressed}, numPadDownDrawable);
		s6.addState(new int[] {}, numPadDrawable);
		btn9.setBackgroundDrawable(s6);
		btn9.setId(900);
		btn9.setTextSize(numPadTextSize);
		btn9.setTextColor(buttonColor);
		RelativeLayout.LayoutParams rp9 = new RelativeLayout.LayoutParams(buttonWide, buttonHigh);
		rp9.addRule(RelativeLayout.ALIGN_TOP);	
		rp9.addRule(RelativeLayout.RIGHT_OF, btn8.getId());
		rp9.setMargins(0, 0, 0, 0);    
					
		btn9.setLayoutParams(rp9);
		layout.addView(btn9);
	
		btn9.setText("9");
		btn9.setPadding(0, textPadTop, 0,0);
		btn9.setTypeface(textFont);
		Button.OnClickListener numPad9Listener = new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				int[] keyvalue = {KeyEvent.KEYCODE_9, 0};
				Handler handler = program.getMessageHandler();
				
				handler.sendMessage(handler.obtainMessage(AccuCount.MSG_KEYSTROKE, keyvalue));
			}
		};
		btn9.setOnClickListener(numPad9Listener);
		
		StateListDrawable s4 = new StateListDrawable();
		s4.addState(new int[] {android.R.attr.state_focused}, numPadDrawable);
		s4.addState(new int[] {android.R.attr.state_pressed}, numPadDownDrawable);
		s4.addState(new int[] {}, numPadDrawable);
			
		Button btn4 = new Button(program.getContext());
		btn4.setBackgroundDrawable(s4);
		btn4.setId(400);
		btn4.setTextSize(numPadTextSize);
		RelativeLayout.LayoutParams rp4 = new RelativeLayout.LayoutParams(buttonWide, buttonHigh);
		// The second row starts under 7 at the left edge. 5 and 6 each sit under the key above
		// them and right of their left neighbour.
		rp4.addRule(RelativeLayout.BELOW, btn7.getId());
		rp4.addRule(RelativeLayout.ALIGN_LEFT);
		rp4.setMargins(0, 0, 0, 0);    
					
		btn4.setLayoutParams(rp4);
		layout.addView(btn4);
	
		btn4.setText("4");
		btn4.setPadding(0, textPadTop, 0,0);
		btn4.setTextColor(buttonColor);
		btn4.setTypeface(textFont);
		
		Button.OnClickListener numPad4Listener = new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				int[] keyvalue = {KeyEvent.KEYCODE_4, 0};
				Handler handler = program.getMessageHandler();
				
				handler.sendMessage(handler.obtainMessage(AccuCount.MSG_KEYSTROKE, keyvalue));
			}
		};
		btn4.setOnClickListener(numPad4Listener);
		
		StateListDrawable s5 = new StateListDrawable();
		s5.addState(new int[] {android.R.attr.state_focused}, numPadDrawable);
		s5.addState(new int[] {android.R.attr.state_pressed}, numPadDownDrawable);
		s5.addState(new int[] {}, numPadDrawable);

		StateListDrawable s5a = new StateListDrawable();
		s5a.addState(new int[] {android.R.attr.state_focused}, numPadDrawable);
		s5a.addState(new int[] {android.R.attr.state_pressed}, numPadDownDrawable);
		s5a.addState(new int[] {}, numPadDrawable);
			
		Button btn5 = new Button(program.getContext());
		btn5.setBackgroundDrawable(s5a);
		btn5.setId(500);
		btn5.setTextSize(numPadTextSize);
		RelativeLayout.LayoutParams rp5 = new RelativeLayout.LayoutParams(buttonWide, buttonHigh);
		rp5.addRule(RelativeLayout.BELOW, btn8.getId());
		rp5.addRule(RelativeLayout.RIGHT_OF, btn4.getId());
		rp5.setMargins(0, 0, 0, 0);    
					
		btn5.setLayoutParams(rp5);
		layout.addView(btn5);
	
		btn5.setText("5");
		btn5.setPadding(0, textPadTop, textPadLeft,0);
		btn5.setTextColor(buttonColor);
		btn5.setTypeface(textFont);
		
		Button.OnClickListener numPad5Listener = new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				int[] keyvalue = {KeyEvent.KEYCODE_5, 0};
				Handler handler = program.getMessageHandler();
				
				handler.sendMessage(handler.obtainMessage(AccuCount.MSG_KEYSTROKE, keyvalue));
			}
		};
		btn5.setOnClickListener(numPad5Listener);
			
		StateListDrawable s6a = new StateListDrawable();
		s6a.addState(new int[] {android.R.attr.state_focused}, numPadDrawable);
		s6a.addState(new int[] {android.R.attr.state_pressed}, numPadDownDrawable);
		s6a.addState(new int[] {}, numPadDrawable);
		Button btn6 = new Button(program.getContext());
		btn6.setBackgroundDrawable(s6a);
		btn6.setId(600);
		btn6.setTextSize(numPadTextSize);
		btn6.setTextColor(buttonColor);
		RelativeLayout.LayoutParams rp6 = new RelativeLayout.LayoutParams(buttonWide, buttonHigh);
		rp6.addRule(RelativeLayout.BELOW, btn9.getId());
		rp6.addRule(RelativeLayout.RIGHT_OF, btn5.getId());
		rp6.setMargins(0, 0, 0, 0);    
					
		btn6.setLayoutParams(rp6);
		layout.addView(btn6);
	
		btn6.setText("6");
		btn6.setPadding(0, textPadTop, 0,0);
		btn6.setTypeface(textFont);
		Button.OnClickListener numPad6Listener = new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				int[] keyvalue = {KeyEvent.KEYCODE_6, 0};
				Handler handler = program.getMessageHandler();
				
				handler.sendMessage(handler.obtainMessage(AccuCount.MSG_KEYSTROKE, keyvalue));
			}
		};
		btn6.setOnClickListener(numPad6Listener);
		
		StateListDrawable s1 = new StateListDrawable();
		s1.addState(new int[] {android.R.attr.state_focused}, numPadDrawable);
		s1.addState(new int[] {android.R.attr.state_pressed}, numPadDownDrawable);
		s1.addState(new int[] {}, numPadDrawable);
		
		Button btn1 = new Button(program.getContext());
		btn1.setBackgroundDrawable(s1);
		btn1.setId(410);
		btn1.setTextSize(numPadTextSize);
		RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(buttonWide, buttonHigh);
		// The third row repeats this pattern for 1, 2 and 3.
		rp1.addRule(RelativeLayout.BELOW, btn4.getId());
		rp1.addRule(RelativeLayout.ALIGN_LEFT);
		rp1.setMargins(0, 0, 0, 0);    
					
		btn1.setLayoutParams(rp1);
		layout.addView(btn1);
	
		btn1.setText("1");
		btn1.setPadding(0, textPadTop, 0,0);
		btn1.setTextColor(buttonColor);
		btn1.setTypeface(textFont);
		Button.OnClickListener numPad1Listener = new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				int[] keyvalue = {KeyEvent.KEYCODE_1, 0};
				Handler handler = program.getMessageHandler();
				
				handler.sendMessage(handler.obtainMessage(AccuCount.MSG_KEYSTROKE, keyvalue));
		
			}
		};
		
		btn1.setOnClickListener(numPad1Listener);
		
		StateListDrawable s2a = new StateListDrawable();
		s2a.addState(new int[] {android.R.attr.state_focused}, numPadDrawable);
		s2a.addState(new int[] {android.R.attr.state_pressed}, numPadDownDrawable);
		s2a.addState(new int[] {}, numPadDrawable);
		
		Button btn2 = new Button(program.getContext());
		btn2.setBackgroundDrawable(s2a);
		btn2.setId(420);
		btn2.setTextSize(numPadTextSize);
		RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(buttonWide, buttonHigh);
		rp2.addRule(RelativeLayout.BELOW, btn5.getId());
		rp2.addRule(RelativeLayout.RIGHT_OF, btn1.getId());
		rp2.setMargins(0, 0, 0, 0);    
					
		btn2.setLayoutParams(rp2);
		layout.addView(btn2);
	
		btn2.setText("2");
		btn2.setPadding(0, textPadTop, 0,0);
		btn2.setTextColor(buttonColor);
		btn2.setTypeface(textFont);
		Button.OnClickListener numPad2Listener = new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				int[] keyvalue = {KeyEvent.KEYCODE_2, 0};
				Handler handler = program.getMessageHandler();
				
				handler.sendMessage(handler.obtainMessage(AccuCount.MSG_KEYSTROKE, keyvalue));
			}
		};
		btn2.setOnClickListener(numPad2Listener);
		
		StateListDrawable s2b = new StateListDrawable();
		s2b.addState(new int[] {android.R.attr.state_focused}, numPadDrawable);
		s2b.addState(new int[] {android.R.attr.state_pressed}, numPadDownDrawable);
		s2b.addState(new int[] {}, numPadDrawable);
		
		Button btn3 = new Button(program.getContext());
		btn3.setBackgroundDrawable(s2b);
		btn3.setId(300);
		btn3.setTextSize(numPadTextSize);
		RelativeLayout.LayoutParams rp3 = new RelativeLayout.LayoutParams(buttonWide, buttonHigh);
		rp3.addRule(RelativeLayout.BELOW, btn4.getId());
		rp3.addRule(RelativeLayout.RIGHT_OF, btn2.getId());
		rp3.setMargins(0, 0, 0, 0);    
					
		btn3.setLayoutParams(rp3);
		layout.addView(btn3);
	
		btn3.setText("3");
		btn3.setPadding(0, textPadTop, 0, 0);
		btn3.setTextColor(buttonColor);
		btn3.setTypeface(textFont);
		Button.OnClickListener numPad3Listener = new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				int[] keyvalue = {KeyEvent.KEYCODE_3, 0};
				Handler handler = program.getMessageHandler();
				
				handler.sendMessage(handler.obtainMessage(AccuCount.MSG_KEYSTROKE, keyvalue));
			}
		};
		btn3.setOnClickListener(numPad3Listener);
		
		StateListDrawable s8 = new StateListDrawable();
		s8.addState(new int[] {android.R.attr.state_focused}, numPadDrawable);
		s8.addState(new int[] {android.R.attr.state_pressed}, numPadDownDrawable);
		s8.addState(new int[] {}, numPadDrawable);
		
		Button btnDot = new Button(program.getContext());
		btnDot.setBackgroundDrawable(s8);
		btnDot.setId(950);
		btnDot.setTextSize(numPadTextSize);
		RelativeLayout.LayoutParams rp950 = new RelativeLayout.LayoutParams(buttonWide, buttonHigh);
		// The fourth row holds period, 0 and Del, all placed below 1.
		rp950.addRule(RelativeLayout.BELOW, btn1.getId());
		rp950.addRule(RelativeLayout.ALIGN_LEFT);
		rp950.setMargins(0, 0, 0, 0);    
				
		btnDot.setLayoutParams(rp950);
		layout.addView(btnDot);
	
		btnDot.setPadding(0, textPadTop, textPadLeft, 0);
		btnDot.setTextColor(buttonColor);
		btnDot.setTypeface(textFont);
		Button.OnClickListener numPadDotListener = new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				int[] keyvalue = {KeyEvent.KEYCODE_PERIOD, 0};
				Handler handler = program.getMessageHandler();
				
			
				handler.sendMessage(handler.obtainMessage(AccuCount.MSG_KEYSTROKE, keyvalue));
				
			}
		};
		btnDot.setOnClickListener(numPadDotListener);
		// A disabled button delivers no clicks, so the period listener runs only if something
		// enables the button. No label text is set on this key.
		btnDot.setEnabled(false);
		
		StateListDrawable s9 = new StateListDrawable();
		s9.addState(new int[] {android.R.attr.state_focused}, numPadDrawable);
		s9.addState(new int[] {android.R.attr.state_pressed}, numPadDownDrawable);
		s9.addState(new int[] {}, numPadDrawable);
		Button btn0 = new Button(program.getContext());   
		
		btn0.setBackgroundDrawable(s9);
		btn0.setId(951);
		btn0.setTextSize(numPadTextSize);
		RelativeLayout.LayoutParams rp951 = new RelativeLayout.LayoutParams(buttonWide, buttonHigh);
		rp951.addRule(RelativeLayout.BELOW, btn1.getId());
		rp951.addRule(RelativeLayout.RIGHT_OF, btnDot.getId());
		rp951.setMargins(0, 0, 0, 0);    
					
		btn0.setLayoutParams(rp951);
		layout.addView(btn0);

		btn0.setText("0");
		btn0.setPadding(0, textPadTop, textPadLeft,0);
		btn0.setTypeface(textFont);
		btn0.setTextColor(buttonColor);
		
		Button.OnClickListener numPad0Listener = new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				
				int[] keyvalue = {KeyEvent.KEYCODE_0, 0};
				Handler handler = program.getMessageHandler();
				
				handler.sendMessage(handler.obtainMessage(AccuCount.MSG_KEYSTROKE, keyvalue));
			}
		};
		
		btn0.setOnClickListener(numPad0Listener);		
		
		StateListDrawable s10 = new StateListDrawable();
		// Del and Back use a text-key image with the label drawn in, taken from
		// program.getLiteral, instead of the shared digit image.
		Drawable sdrawable = program.getGraphicImage("NUM_PAD_TEXT_BUTTON", buttonWide, buttonHigh, program.getLiteral("Del"));
		Drawable dsdrawable = program.getPressedStateImage("NUM_PAD_TEXT_BUTTON_DOWN", sdrawable, true);
		s10.addState(new int[] {android.R.attr.state_focused}, sdrawable);
		s10.addState(new int[] {android.R.attr.state_pressed}, dsdrawable);
		s10.addState(new int[] {}, sdrawable);
		
		// This key is Del. It posts KEYCODE_DEL through the same message 4 path.
		Button btnDel = new Button(program.getContext());   
		btnDel.setBackgroundDrawable(s10);
		btnDel.setId(952);
		btnDel.setTextSize(numPadTextSize);
		RelativeLayout.LayoutParams rp952 = new RelativeLayout.LayoutParams(buttonWide, buttonHigh);
		rp952.addRule(RelativeLayout.BELOW, btn1.getId());
		rp952.addRule(RelativeLayout.RIGHT_OF, btn0.getId());
		rp952.setMargins(0, 0, 0, 0);    
					
		btnDel.setLayoutParams(rp952);
		layout.addView(btnDel);
	
		btnDel.setPadding(0, textPadTop, textPadLeft,0);
		btnDel.setTypeface(textFont);
		btnDel.setTextColor(buttonColor);
		
		Button.OnClickListener backspaceListener = new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				int[] keyvalue = {KeyEvent.KEYCODE_DEL, 0};
				Handler handler = program.getMessageHandler();
				
				handler.sendMessage(handler.obtainMessage(AccuCount.MSG_KEYSTROKE, keyvalue));
				
			}
		};
		
		btnDel.setOnClickListener(backspaceListener);
		
		StateListDrawable s11 = new StateListDrawable();
		// The locals are reassigned for Back. s10 keeps its own references, so Del's images do not
		// change.
		sdrawable = program.getGraphicImage("NUM_PAD_TEXT_BUTTON", buttonWide, buttonHigh, program.getLiteral("Back"));
		dsdrawable = program.getPressedStateImage("NUM_PAD_TEXT_BUTTON_DOWN", sdrawable, true);
		s11.addState(new int[] {android.R.attr.state_focused}, sdrawable);
		s11.addState(new int[] {android.R.attr.state_pressed}, dsdrawable);
		s11.addState(new int[] {}, sdrawable);
		
		backButton = new Button(program.getContext());   
		backButton.setBackgroundDrawable(s11);
		backButton.setId(953);
		RelativeLayout.LayoutParams rp953 = new RelativeLayout.LayoutParams(buttonWide, buttonHigh);
		// Back starts the fifth row at the left edge, below Del's row.
		rp953.addRule(RelativeLayout.BELOW, btnDel.getId());
		rp953.addRule(RelativeLayout.ALIGN_LEFT);
		rp953.setMargins(0, 0, 0, 0);    
					
		backButton.setLayoutParams(rp953);
		layout.addView(backButton);
	
		backButton.setPadding(0, textPadTop, textPadLeft,0);
		backButton.setTypeface(textFont);
		backButton.setTextColor(buttonColor);
		
		Button.OnClickListener backButtonListener = new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// Back leaves through the driver's previous-screen call and sends no keystroke.
				program.showPreviousScreen();				
			}
		};

		backButton.setOnClickListener(backButtonListener);
		
		
		// Done is two keys wide and placed right of Back, so it fills the rest of the bottom row:
		// 2*273 = 546 pixels in the example.
		RelativeLayout.LayoutParams rpDone = new RelativeLayout.LayoutParams(buttonWide * 2, buttonHigh);
		rpDone.addRule(RelativeLayout.BELOW, btnDot.getId());
		rpDone.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
		loginButton.setLayoutParams(rpDone);
		layout.addView(loginButton);
			
		StateListDrawable buttonImages = new StateListDrawable();
		// The Done image gets the fixed label "Done" rather than one from getLiteral.
		Drawable buttonDrawable = program.getGraphicImage("CLOCK_IN_BUTTON", 
				                                          buttonWide * 2,
			                                              buttonHigh, 
			                                              "Done");
		Drawable downButtonDrawable = program.getPressedStateImage("CLOCK_IN_BUTTON", buttonDrawable, true);
				
		// Here pressed comes first, so the pressed image shows even while the key has focus.
		buttonImages.addState(new int[] {android.R.attr.state_pressed}, downButtonDrawable);
	    buttonImages.addState(new int[] {android.R.attr.state_focused}, buttonDrawable);
	    buttonImages.addState(new int[] {}, buttonDrawable);
	    loginButton.setBackgroundDrawable(buttonImages);
	      	      
	    // With focus off, the focused entry added before pressed never applies to these keys, so a
	    // touch shows the pressed image.
	    loginButton.setFocusable(false);
	    btn7.setFocusable(false);
	    btn8.setFocusable(false);
		btn9.setFocusable(false);
		btn4.setFocusable(false);
		btn5.setFocusable(false);
		btn6.setFocusable(false);
		btn1.setFocusable(false);
		btn2.setFocusable(false);
		btn3.setFocusable(false);
		btn0.setFocusable(false);
		layout.requestLayout();
		
		// The frame starts hidden; showPad makes it visible.
		main.setVisibility(View.INVISIBLE);
	    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
	    		                                                               FrameLayout.LayoutParams.FILL_PARENT);
				
		// The driver receives the frame sized to fill its parent; the panel's margins inside it
		// set where the pad actually appears.
		program.addView(main, frameParams);
	}
	
	/**
	 * isShown is true only when the frame and every ancestor are VISIBLE and attached to a window,
	 * so it is false before showPad and after hide.
	 */
	public boolean isShowing()
	{
		return main.isShown();
	}
}
