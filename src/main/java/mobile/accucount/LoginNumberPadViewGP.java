/*
 * Builds a full-screen login keypad overlay and keeps the typed digits in step with a masked
 * display. initialize creates a FrameLayout holding a vertical panel with an editable password
 * field, a read-only display field and a grid of ten digit buttons plus a login button, then hands
 * the overlay to the host through program.addView. Each digit press appends the digit to the
 * EditText and one bullet to the TextView; getPassword reads the EditText, and the login button
 * passes control to program.keyPadFinish. showPad clears both fields and brings the overlay
 * forward, and hide makes it invisible. initialize must run before showPad, hide or isShowing,
 * because main, password and passwordText are null until then.
 */
package mobile.accucount;

import QuasaRen.Font;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;

public class LoginNumberPadViewGP {

	/**
	 * Taken from the "NUM_PAD_FONT" font in initialize and applied to every digit button; a value
	 * above 30 also gives those buttons a top padding of -6.
	 */
	int numPadTextSize;
	int passwordTextSize;
	/**
	 * Host object that supplies context, colours, fonts, images and screen size, and receives
	 * keyPadFinish when login is pressed.
	 */
	AccuCount program = null;
	/**
	 * Root overlay that covers the host; it stays null until initialize runs.
	 */
	FrameLayout main = null;
	/**
	 * RelativeLayout that holds the keypad grid; buttons are placed in it by BELOW and RIGHT_OF
	 * rules that name other button ids.
	 */
	RelativeLayout layout = null;
	LinearLayout mainPanel = null;
	Button loginButton = null;
	/**
	 * top, left, width and height are percentages of the screen, chosen per orientation in
	 * initialize; the view fields below hold the matching pixel values.
	 */
	int top = 0;
	int left = 0;
	int width = 0;
	int height = 0;
	int viewWide = 0;
	int viewHigh = 0;
	int viewTop = 0;
	int viewLeft = 0;
	boolean portrait = true;

	/**
	 * Holds the real digits; it stays GONE until the display field is tapped.
	 */
	EditText password = null;
	/**
	 * Shows one bullet for each digit pressed, so the digits are not shown on screen.
	 */
	TextView passwordText = null;


	/**
	 * Colour 0 is fully transparent in ARGB, so the panel and keypad backgrounds show what lies
	 * behind them.
	 */
	int	backgroundColor = 0;
	int keypadBackground = 0;
	int textColor = 0;
	/**
	 * The normal and pressed images are built once and shared by the state lists of all ten digit
	 * buttons.
	 */
	private Drawable numPadDrawable;
	private Drawable numPadDownDrawable;

	/**
	 * The bullet mark appended to the display field once per digit press.
	 */
	private final String bulletCharacter = Character.toString((char) 8226);

	/**
	 * The body is empty, so this call has no effect and its argument is ignored.
	 */
	public void setUserLogin(boolean loggedIn){
	}

	/**
	 * Stores the host only; no views exist until initialize is called.
	 */
	public LoginNumberPadViewGP( AccuCount program ) {
		this.program = program;
	}

	/**
	 * Needs initialize to have run first, since main is null before that.
	 */
	public void hide(){
		this.main.setVisibility(View.INVISIBLE);

	}// end hide

	/**
	 * Returns the real digits from the EditText, not the bullets; returns an empty string before
	 * initialize.
	 */
	public String getPassword(){
		if ( this.password != null )
			return this.password.getText().toString();
		else
			return "";
	}

	/**
	 * Writes the same text to both fields, so the display field shows it as given rather than as
	 * bullets; passing an empty string clears both. Does nothing before initialize.
	 */
	public void setpassword( String text ) {
		if ( this.password != null && this.passwordText != null ) {
			this.password.setText(text);
			this.passwordText.setText(text);
		}
	}

	/**
	 * Applies the orientation chosen in initialize to the host before the pad becomes visible.
	 */
	public void showPad() {
		if (this.portrait)
			this.program.setPortrait();
		 else
			this.program.setLandscape();
		
		// Both fields are cleared so each showing starts with an empty entry, and getPassword
		// returns an empty string until a digit is pressed.
		this.password.setText("");
		this.passwordText.setText("");
		this.main.setVisibility(View.VISIBLE);		
		// Raises the overlay above its sibling views in the host so the keypad is drawn on top of
		// them.
		this.main.bringToFront();				
		this.main.invalidate();

		// Closes any soft keyboard opened through either field, since the pad takes its input from
		// its own buttons.
		InputMethodManager imm = (InputMethodManager) this.program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.passwordText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(this.password.getWindowToken(), 0);
	}

	/**
	 * Has the same effect as hide.
	 */
	public void dismissLogin() {
		this.hide();
	}

	/**
	 * On API 17 and up it reads the display's width and height. On API 14 to 16 it calls
	 * getRawWidth and getRawHeight by reflection, and if reflection fails the point stays at 0,0.
	 * Below API 14 it returns 0,0.
	 */
	public Point getRealScreenSize() {
		final WindowManager windowService = (WindowManager) this.program.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		final Display display = windowService.getDefaultDisplay();

		final Point screenSize = new Point();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			screenSize.x = display.getWidth();
			screenSize.y = display.getHeight();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Reflection errors are swallowed, so a failure gives a zero size instead of an
			// exception.
			try {
				screenSize.x = (Integer) Display.class.getMethod("getRawWidth")
						.invoke(display);
				screenSize.y = (Integer) Display.class.getMethod("getRawHeight")
						.invoke(display);
			} catch (final IllegalAccessException ignored) {
			} catch (final InvocationTargetException ignored) {
			} catch (final NoSuchMethodException ignored) {
			}
		}
		return screenSize;
	}

	/**
	 * Each call builds a new overlay from scratch and adds it to the host, replacing the
	 * references held in the fields.
	 */
	public void initialize(boolean isPortrait) {

		this.portrait = isPortrait;

		this.layout = new RelativeLayout(this.program.getContext());
		layout.setFocusable(false);

		mainPanel = new LinearLayout(this.program.getContext());

		backgroundColor = 0;
		keypadBackground = 0;

		int passwordTextColor = this.program.getTextColor("LOGIN_SCREEN_PASSWORD");
		this.textColor = this.program.getTextColor("LOGIN_SCREEN");
		int numPadTextColor = this.program.getTextColor("LOGIN_SCREEN_NUMPAD");

		// Portrait puts the panel 20% down and 2% in, at 96% by 80% of the screen; landscape puts
		// it 25% down and 20% in, at 60% by 75%.
		if (portrait) {
			this.top = 20;
			this.left = 2;
			this.width = 96;
			this.height = 80;
		} else {
			this.top = 25;
			this.left = 20;
			this.width = 60;
			this.height = 75;
		}

		Point screenSize = this.program.getDeviceScreenSize(isPortrait,false);
		int screenWide = screenSize.x;
		int screenHigh = screenSize.y;

		// The integer product is divided before Math.round runs, so fractions are truncated. On a
		// 1080 by 1920 portrait screen: viewWide 96*1080/100 = 1036, viewHigh 1536, viewLeft
		// 2160/100 = 21, viewTop 384.
		this.viewWide = Math.round(this.width * screenWide / 100);
		this.viewHigh = Math.round(this.height * screenHigh / 100);
		this.viewLeft = Math.round(screenWide * this.left / 100);
		this.viewTop = Math.round(screenHigh * this.top / 100);

		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setBackgroundColor(backgroundColor);

		// determine button width and heights for keypad
		int margin = (int) (this.viewWide * 0.05);
		// With viewWide 1036, margin is 51 and btnWide is (1036-51)/3 = 328; landscape scales this
		// by 0.6. btnHigh is 1536/6 = 256.
		int btnWide = ((this.viewWide - (margin * 1)) / 3);
		if (!this.portrait)
			btnWide = (int) (btnWide * 0.6);

		int btnHigh = this.viewHigh / 6;

		Font numPadFont = this.program.getFont("NORMAL", "NUM_PAD_FONT");
		Font passwordFont = this.program.getFont("NORMAL", "LOGIN_PASSWORD");
		this.numPadTextSize = (int) numPadFont.size;
		Typeface numPadTypeFace = numPadFont.typeface;

		this.passwordTextSize = (int) passwordFont.size;

		this.main = new FrameLayout(this.program.getContext());

		// Returning false leaves key events unhandled, so they pass on to other handlers.
		this.main.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		mainPanel.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		// Setting a click listener makes the panel clickable, so touches that land on it are taken
		// there instead of reaching views under the overlay.
		mainPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The panel gets its pixel size here and is placed inside the full-screen overlay by left
		// and top margins.
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
			this.viewWide,
			this.viewHigh );

		lp1.setMargins( this.viewLeft, this.viewTop, 0, 0 );
		lp1.gravity = Gravity.TOP;

		this.main.addView(mainPanel, lp1);

		StateListDrawable passwordDrawable = new StateListDrawable();
		Drawable image;

		// Portrait uses three half-margins and landscape uses one margin. In the portrait example,
		// (51/2)*3 = 75, so the field is 3*328+75 = 1059 wide and 256/1.5 = 170 high.
		int extra;
		if ( this.portrait  ) 
			extra = (margin / 2) * 3;
		else
			extra = margin;
		image = this.program.getGraphicImage("PASSWORD_FIELD", (btnWide * 3) + extra, (int) (btnHigh / 1.5), "");
		// The empty state set matches every state, so this image is shown at all times.
		passwordDrawable.addState(new int[] { }, image);

		password = new EditText(this.program.getContext());
		password.setId(100);

		LinearLayout.LayoutParams pwlp = new LinearLayout.LayoutParams(		
			(btnWide * 3) + extra,
			(int) (btnHigh / 1.5) );

		pwlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		password.setLayoutParams(pwlp);
		
		password.setTextSize(this.passwordTextSize);
		password.setGravity(Gravity.CENTER);
		password.setTextColor(passwordTextColor);



		// The password text variation makes the EditText mask what it shows.
		password.setInputType( InputType.TYPE_CLASS_TEXT |
			InputType.TYPE_TEXT_VARIATION_PASSWORD);
		InputMethodManager imm = (InputMethodManager) this.program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

		mainPanel.addView(password);

		password.setTypeface(numPadTypeFace);
		// The same StateListDrawable instance is set as the background of both fields.
		password.setBackgroundDrawable(passwordDrawable);

		passwordText = new TextView(this.program.getContext());
		passwordText.setBackgroundDrawable(passwordDrawable);
		// The digit buttons in the top row name this id in their BELOW rules.
		passwordText.setId(1001);
		passwordText.setInputType(InputType.TYPE_NULL);

		pwlp = new LinearLayout.LayoutParams(
			(btnWide * 3) + extra,
			(int) (btnHigh / 1.5) );

		pwlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

		passwordText.setLayoutParams(pwlp);
		passwordText.setTextSize(this.passwordTextSize);
		passwordText.setGravity(Gravity.CENTER);
		passwordText.setTextColor(passwordTextColor);
		// The tap position is put in parent coordinates (getX plus getLeft) and compared with
		// getRight, which is also in parent coordinates. With left 0 and right 400, offset is 48
		// and deletePos is 352, so a release at x 352 or more clears both fields. This listener
		// always returns true, so it consumes every touch it receives; a release anywhere else
		// performs the click that swaps in the editable field.
		passwordText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {	
					
					// a tap near the right edge clears the entry
					int wide = v.getRight();
					float x = event.getX() + v.getLeft();
					int offset = (int) ( 0.12 * wide );
					int deletePos = wide - offset;
					boolean del = (x >= deletePos);
					
					if (del) {
						password.setText("");
						passwordText.setText("");
					} 
					else v.performClick();
				} 
				return true;
			}
		});

		// Swaps the fields: the display field becomes INVISIBLE, so it keeps its space, and the
		// EditText becomes visible; the soft keyboard is then requested for the EditText.
		passwordText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				passwordText.setVisibility(View.INVISIBLE);
				password.setVisibility(View.VISIBLE);	

				InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput( password,  0);
			}
		});

		// The EditText was added to the panel first, so after the swap it appears above the space
		// the invisible display field still holds. Setting it to GONE here means only the display
		// field shows at first.
		mainPanel.addView( passwordText, pwlp);
		passwordText.setText("");
		passwordText.setTypeface(numPadTypeFace);
		password.setVisibility( View.GONE );

		// The wrapper sizes the grid to three button widths by viewHigh, centred, while the
		// wrapper itself takes the full viewWide by viewHigh.
		LinearLayout keypadWrapper = new LinearLayout( this.program.getContext() ); // wrapper for keypad

		keypadWrapper.setOrientation( LinearLayout.VERTICAL );
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams( 
			(btnWide * 3),
			this.viewHigh);

		lp2.gravity =  Gravity.CENTER;
		lp2.setMargins(0, 0, 0, 0);
		keypadWrapper.setBackgroundColor(keypadBackground);
		keypadWrapper.addView(this.layout, lp2);
		this.layout.setBackgroundColor(keypadBackground);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.viewWide, this.viewHigh);
		layoutParams.gravity = Gravity.RIGHT;
		mainPanel.addView(keypadWrapper, layoutParams);

		// The typed digits stay readable through getPassword when the host's keyPadFinish is
		// called.
		this.loginButton = new Button(this.program.getContext());
		this.loginButton.setId( 200 );

		this.loginButton.setFocusable(true);
		this.loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				program.keyPadFinish();
			}
		});

		int deltaNumPadButtonHeight;   
		// Text sizes above 30 get a top padding of -6 on every digit button, which moves the label
		// up; smaller sizes get no padding.
		if (numPadTextSize > 30 ) 
			deltaNumPadButtonHeight = -6;
		else
			deltaNumPadButtonHeight = 0;


		// The pressed image is derived from the normal image, which is sized to one grid cell of
		// btnWide by btnHigh.
		this.numPadDrawable     = this.program.getGraphicImage("LOGIN_NUM_PAD_BUTTON", btnWide, btnHigh, "");
		this.numPadDownDrawable = this.program.getPressedStateImage("LOGIN_NUM_PAD_BUTTON_DOWN", numPadDrawable, true);

		// 7
		// ----------------------------------------------------------------

		Button btn7 = new Button(this.program.getContext());

		// A StateListDrawable uses the first entry that matches, so focused comes before pressed,
		// and the empty set, listed last, is the default.
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_focused }, this.numPadDrawable);
		sld.addState(new int[] { android.R.attr.state_pressed }, this.numPadDownDrawable);
		sld.addState(new int[] { }, this.numPadDrawable);
		btn7.setBackgroundDrawable(sld);

		// These ids must be unique inside the grid because the RIGHT_OF and BELOW rules find
		// buttons by id; for example btn8 sits RIGHT_OF 700.
		btn7.setId( 700 );
		btn7.setTextSize(numPadTextSize);

		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(btnWide, btnHigh );
		relativeParams.addRule(RelativeLayout.BELOW, passwordText.getId());
		relativeParams.addRule(RelativeLayout.ALIGN_LEFT );
		relativeParams.setMargins(0, 0, 0, 0);
		btn7.setLayoutParams(relativeParams);
		layout.setPadding(0, 0, 0, 0);
		layout.addView(btn7);
		btn7.setText("7");
		btn7.setPadding(0, deltaNumPadButtonHeight, 0, 0);
		btn7.setTextColor(numPadTextColor);
		btn7.setTypeface(numPadTypeFace);
		btn7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// Appends to both fields at once, so their lengths match: pressing 7 then 8 gives
				// "78" in the EditText and two bullets in the display field.
				password.setText(password.getText().toString() + "7");
				passwordText.setText(passwordText.getText().toString()+ bulletCharacter ); 
			}
		});

		// 8
		// ---------------------------------------------------------------------

		Button btn8 = new Button(program.getContext());

		sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_focused }, this.numPadDrawable);
		sld.addState(new int[] { android.R.attr.state_pressed }, this.numPadDownDrawable);
		sld.addState(new int[] { }, this.numPadDrawable);
		btn8.setBackgroundDrawable(sld);

		btn8.setId( 800 );
		btn8.setTextSize(numPadTextSize);
		relativeParams = new RelativeLayout.LayoutParams(btnWide, btnHigh);
		relativeParams.addRule(RelativeLayout.BELOW, passwordText.getId());
		relativeParams.addRule(RelativeLayout.RIGHT_OF, btn7.getId() );
		relativeParams.setMargins(0, 0, 0, 0);
		btn8.setLayoutParams(relativeParams);
		layout.addView(btn8);
		btn8.setText("8");
		btn8.setPadding(0, deltaNumPadButtonHeight, 0, 0);
		btn8.setTextColor(numPadTextColor);
		btn8.setTypeface(numPadTypeFace);
		btn8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				password.setText(password.getText().toString() + "8");
				passwordText.setText(passwordText.getText().toString()	+ bulletCharacter );
			}
		});

		// 9
		// --------------------------------------------------------------------

		Button btn9 = new Button(program.getContext());

		sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_focused }, this.numPadDrawable);
		sld.addState(new int[] { android.R.attr.state_pressed }, this.numPadDownDrawable);
		sld.addState(new int[] { }, this.numPadDrawable);
		btn9.setBackgroundDrawable(sld);

		btn9.setId( 900 );
		btn9.setTextSize(numPadTextSize);
		btn9.setTextColor(numPadTextColor);
		relativeParams = new RelativeLayout.LayoutParams( btnWide, btnHigh );
		relativeParams.addRule(RelativeLayout.BELOW, passwordText.getId());
		relativeParams.addRule(RelativeLayout.RIGHT_OF, btn8.getId() );
		relativeParams.setMargins(0, 0, 0, 0);
		btn9.setLayoutParams(relativeParams);
		layout.addView(btn9);
		btn9.setText("9");
		btn9.setPadding(0, deltaNumPadButtonHeight, 0, 0);
		btn9.setTypeface(numPadTypeFace);
		btn9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				password.setText(password.getText().toString() + "9");
				passwordText.setText(passwordText.getText().toString()	+ bulletCharacter);
			}
		});

		// 4
		// --------------------------------------------------------------------

		sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_focused }, this.numPadDrawable);
		sld.addState(new int[] { android.R.attr.state_pressed }, this.numPadDownDrawable);
		sld.addState(new int[] { }, this.numPadDrawable);
		Button btn4 = new Button(program.getContext());
		btn4.setBackgroundDrawable(sld);
		btn4.setId( 400 );
		btn4.setTextSize(numPadTextSize);

		relativeParams = new RelativeLayout.LayoutParams( btnWide, btnHigh);
		// The second row hangs below the first: 4 below 7, 5 below 8, and 6 below 9, each placed
		// right of the button before it.
		relativeParams.addRule(RelativeLayout.BELOW, btn7.getId());
		relativeParams.addRule(RelativeLayout.ALIGN_LEFT );
		relativeParams.setMargins(0, 0, 0, 0);
		btn4.setLayoutParams(relativeParams);
		layout.addView(btn4);
		btn4.setText("4");
		btn4.setPadding(0, deltaNumPadButtonHeight, 0, 0);
		btn4.setTextColor(numPadTextColor);
		btn4.setTypeface(numPadTypeFace);
		btn4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				password.setText(password.getText().toString() + "4");
				passwordText.setText(passwordText.getText().toString()	+ bulletCharacter);
			}
		});

		// 5
		// --------------------------------------------------------------------

		sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_focused }, this.numPadDrawable);
		sld.addState(new int[] { android.R.attr.state_pressed }, this.numPadDownDrawable);
		sld.addState(new int[] { }, this.numPadDrawable);
		Button btn5 = new Button(this.program.getContext());
		btn5.setBackgroundDrawable(sld);
		btn5.setId( 500 );
		btn5.setTextSize(numPadTextSize);

		relativeParams = new RelativeLayout.LayoutParams( btnWide, btnHigh );
		relativeParams.addRule(RelativeLayout.BELOW, btn8.getId());
		relativeParams.addRule(RelativeLayout.RIGHT_OF, btn4.getId() );
		relativeParams.setMargins(0, 0, 0, 0);
		btn5.setLayoutParams(relativeParams);
		layout.addView(btn5);
		btn5.setText("5");
		btn5.setPadding(0, deltaNumPadButtonHeight, 0, 0);
		btn5.setTextColor(numPadTextColor);
		btn5.setTypeface(numPadTypeFace);
		btn5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				password.setText(password.getText().toString() + "5");
				passwordText.setText(passwordText.getText().toString()	+ bulletCharacter);
			}
		});

		// 6
		// --------------------------------------------------------------------

		sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_focused }, this.numPadDrawable);
		sld.addState(new int[] { android.R.attr.state_pressed }, this.numPadDownDrawable);
		sld.addState(new int[] { }, this.numPadDrawable);
		Button btn6 = new Button(program.getContext());
		btn6.setBackgroundDrawable(sld);

		btn6.setId( 600 );
		btn6.setTextSize(numPadTextSize);

		relativeParams = new RelativeLayout.LayoutParams( btnWide, btnHigh );
		relativeParams.addRule(RelativeLayout.BELOW, btn9.getId());
		relativeParams.addRule(RelativeLayout.RIGHT_OF, btn5.getId() );
		relativeParams.setMargins(0, 0, 0, 0);
		btn6.setLayoutParams(relativeParams);
		layout.addView(btn6);
		btn6.setText("6");
		btn6.setPadding(0, deltaNumPadButtonHeight, 0, 0);
		btn6.setTextColor(numPadTextColor);
		btn6.setTypeface(numPadTypeFace);
		btn6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				password.setText(password.getText().toString() + "6");
				passwordText.setText(passwordText.getText().toString()+ bulletCharacter);
			}
		});

		// 1
		// --------------------------------------------------------------------

		sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_focused }, this.numPadDrawable);
		sld.addState(new int[] { android.R.attr.state_pressed }, this.numPadDownDrawable);
		sld.addState(new int[] { }, this.numPadDrawable);
		Button btn1 = new Button(program.getContext());
		btn1.setBackgroundDrawable(sld);

		// Ids 410 and 420 are used for 1 and 2 because 400 and 500 are already taken by 4 and 5.
		btn1.setId( 410 );
		btn1.setTextSize(numPadTextSize);

		relativeParams = new RelativeLayout.LayoutParams( btnWide, btnHigh );
		relativeParams.addRule(RelativeLayout.BELOW, btn4.getId());
		relativeParams.addRule(RelativeLayout.ALIGN_LEFT );
		relativeParams.setMargins(0, 0, 0, 0);
		btn1.setLayoutParams(relativeParams);

		layout.addView(btn1);
		btn1.setText("1");
		btn1.setPadding(0, deltaNumPadButtonHeight, 0, 0);
		btn1.setTextColor(numPadTextColor);
		btn1.setTypeface(numPadTypeFace);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				password.setText(password.getText().toString() + "1");
				passwordText.setText(passwordText.getText().toString() + bulletCharacter);
			}
		});

		// 2
		// --------------------------------------------------------------------

		sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_focused }, this.numPadDrawable);
		sld.addState(new int[] { android.R.attr.state_pressed }, this.numPadDownDrawable);
		sld.addState(new int[] { }, this.numPadDrawable);
		Button btn2 = new Button(program.getContext());
		btn2.setBackgroundDrawable(sld);

		btn2.setId( 420 );
		btn2.setTextSize(numPadTextSize);

		relativeParams = new RelativeLayout.LayoutParams(btnWide, btnHigh );
		relativeParams.addRule(RelativeLayout.BELOW, btn5.getId());
		relativeParams.addRule(RelativeLayout.RIGHT_OF, btn1.getId() );
		relativeParams.setMargins(0, 0, 0, 0);
		btn2.setLayoutParams(relativeParams);
		layout.addView(btn2);
		btn2.setText("2");
		btn2.setPadding(0, deltaNumPadButtonHeight, 0, 0);
		btn2.setTextColor(numPadTextColor);
		btn2.setTypeface(numPadTypeFace);
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				password.setText(password.getText().toString() + "2");
				passwordText.setText(passwordText.getText().toString() + bulletCharacter );
			}
		});

		// 3
		// --------------------------------------------------------------------

		sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_focused }, this.numPadDrawable);
		sld.addState(new int[] { android.R.attr.state_pressed }, this.numPadDownDrawable);
		sld.addState(new int[] { }, this.numPadDrawable);
		Button btn3 = new Button(program.getContext());
		btn3.setBackgroundDrawable(sld);

		btn3.setId( 300 );
		btn3.setTextSize(numPadTextSize);

		relativeParams = new RelativeLayout.LayoutParams( btnWide, btnHigh );
		relativeParams.addRule(RelativeLayout.BELOW, btn4.getId());
		relativeParams.addRule(RelativeLayout.RIGHT_OF, btn2.getId() );
		relativeParams.setMargins(0, 0, 0, 0);
		btn3.setLayoutParams(relativeParams);
		layout.addView(btn3);
		btn3.setText("3");
		btn3.setPadding(0, deltaNumPadButtonHeight, 0, 0);
		btn3.setTextColor(numPadTextColor);
		btn3.setTypeface(numPadTypeFace);
		btn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				password.setText(password.getText().toString() + "3");
				passwordText.setText(passwordText.getText().toString() + bulletCharacter);
			}
		});

		// 0.
		// ---------------------------------------------------------------------

		sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_focused }, this.numPadDrawable);
		sld.addState(new int[] { android.R.attr.state_pressed }, this.numPadDownDrawable);
		sld.addState(new int[] { }, this.numPadDrawable);
		Button btn0 = new Button(program.getContext());
		btn0.setBackgroundDrawable(sld);

		btn0.setId( 950 );
		btn0.setTextSize(numPadTextSize);

		relativeParams = new RelativeLayout.LayoutParams(btnWide, btnHigh);
		// 0 starts the bottom row under 1, and the login button fills the two cells to its right.
		relativeParams.addRule(RelativeLayout.BELOW, btn1.getId());
		relativeParams.addRule(RelativeLayout.ALIGN_LEFT );
		relativeParams.setMargins(0, 0, 0, 0);
		btn0.setLayoutParams(relativeParams);
		layout.addView(btn0);
		btn0.setText("0");
		btn0.setPadding(0, deltaNumPadButtonHeight, 0, 0);
		btn0.setTextColor(numPadTextColor);
		btn0.setTypeface(numPadTypeFace);
		btn0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				password.setText(password.getText().toString() + "0");
				passwordText.setText(passwordText.getText().toString() + bulletCharacter);
			}
		});

		// Login button
		// ---------------------------------------------------------------------

		relativeParams = new RelativeLayout.LayoutParams( btnWide * 2, btnHigh );

		// The login button is two cells wide and sits below 2, to the right of 0.
		relativeParams.addRule(RelativeLayout.BELOW, btn2.getId());
		relativeParams.addRule(RelativeLayout.RIGHT_OF, btn0.getId() );
		relativeParams.addRule(RelativeLayout.ALIGN_RIGHT );

		loginButton.setLayoutParams(relativeParams);
		layout.addView(loginButton);

		StateListDrawable siSld = null;

		siSld = new StateListDrawable();
		// Here pressed comes before focused, unlike the digit buttons, so the pressed image wins
		// even when the button is focused.
		Drawable siDrawable = this.program.getGraphicImage("CLOCK_IN_BUTTON", btnWide * 2, btnHigh, "Login");
		Drawable siDownDrawable = this.program.getPressedStateImage("CLOCK_IN_BUTTON", siDrawable, true);
		siSld.addState( new int[] { android.R.attr.state_pressed }, siDownDrawable );
		siSld.addState( new int[] { android.R.attr.state_focused }, siDrawable  );
		siSld.addState( new int[] { }, siDrawable  );
		loginButton.setBackgroundDrawable( siSld );

		// This overrides the earlier setFocusable(true) on the login button, so neither field and
		// no button in the pad can take focus.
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
		passwordText.setFocusable(false);
		password.setFocusable(false);
		layout.requestLayout();

		// The overlay fills the host, and the panel's position inside it comes from the margins
		// set earlier.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( 
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT );
		this.program.addView( this.main, lp);

	}

	/**
	 * isShown is true only when main and all its ancestors are visible and attached; initialize
	 * must have run first.
	 */
	public boolean isShowing() {
		return this.main.isShown();
	}


	/**
	 * A reusable version of the digit handlers. It appends its text to the EditText but always
	 * adds a single bullet to the display field, so new CustomClickListener("12") adds two
	 * characters and one bullet.
	 */
	public class CustomClickListener implements OnClickListener {

		/**
		 * The text appended to the EditText on each click.
		 */
		private String text;

		public CustomClickListener( String text ) { 
			this.text = text;
		}

		@Override
		public void onClick(View v) {
			password.setText( password.getText().toString() + this.text );
			passwordText.setText( passwordText.getText().toString() + bulletCharacter );
		}
	}

}
