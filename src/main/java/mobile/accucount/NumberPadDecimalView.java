/*
 * Builds a full-screen overlay holding a decimal keypad and shows or hides it on request.
 * initialize must run first: it reads optional placement percentages and an orientation from a
 * properties table and sizes the panel against the device screen. It then lays out twelve keys in
 * a RelativeLayout, 7 8 9 / 4 5 6 / 1 2 3 / . 0 Del, with a Back key and a double-width Done key
 * in a fifth row. Digit, dot and Del keys post MSG_KEYSTROKE messages to the host's message
 * handler; Back and Done call the host directly. showPad, hide and isShowing then act on the frame
 * that initialize built and added to the host.
 */
package mobile.accucount;

import QuasaRen.Font;

import android.content.Context;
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

public class NumberPadDecimalView {

	/**
	 * Normal and pressed key images, built once in initialize and shared by the state lists of all
	 * eleven digit and dot keys.
	 */
	private Drawable numPadDrawable;
	private Drawable numPadDownDrawable;

	/**
	 * Host object that supplies the context, colours, fonts, images and message handler, and
	 * receives the root view and the Done and Back actions.
	 */
	AccuCount program = null;
	/**
	 * Root full-screen frame. It stays null until initialize runs, so hide, showPad and isShowing
	 * throw NullPointerException if called before it.
	 */
	FrameLayout main = null;
	/**
	 * Holds every key; each key is placed by rules that name sibling keys by view id.
	 */
	RelativeLayout layout = null;
	LinearLayout mainPanel = null;
	Button loginButton = null;
	int numPadTextSize;
	int passwordTextSize;
	/**
	 * Placement as whole-number percentages of the screen, read from properties. They default to
	 * 0, so without properties the panel has zero width and height.
	 */
	int top = 0;
	int left = 0;
	int width = 0;
	int height = 0;
	/**
	 * Pixel size and offset of the panel, derived in initialize from the percentages and the
	 * screen size.
	 */
	int viewWide = 0;
	int viewHigh = 0;
	int viewTop = 0;
	int viewLeft = 0;
	/**
	 * Chosen orientation for this pad. Only an Orientation property of Landscape clears it.
	 */
	boolean portrait = true;
	int backgroundColor = 0;
	int keypadBackground = 0;
	int textColor = 0;
	private final String bulletCharacter = Character.toString((char) 0x2022);

	public NumberPadDecimalView(AccuCount prog) {
		program = prog;
	}

	public void hide() {
		main.setVisibility(View.INVISIBLE);
	}

	/**
	 * Switches the host to this pad's orientation before showing, so the host and the pad agree on
	 * orientation while it is displayed.
	 */
	public void showPad(String messageText, String buttonText) {
		if (portrait)
			program.setPortrait();
		else
			program.setLandscape();
		
		main.setVisibility(View.VISIBLE);
		// Raises the frame above the host's other children so the keypad is drawn and touched on
		// top.
		main.bringToFront();
		main.invalidate();

		// get system input method manager
		InputMethodManager imm = (InputMethodManager)program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Closes any open soft keyboard so it does not cover the keypad while the pad is in use.
		imm.hideSoftInputFromWindow(main.getWindowToken(), 0);
	}

	/**
	 * Reads placement from properties, computes key sizes and builds every view. The frame is then
	 * added to the host, hidden, until showPad is called.
	 */
	public void initialize(Hashtable properties) {
		String value;
		
		// Override the defaults with what was offered in properties
		if (properties != null) {
			// Each value is parsed with Integer.parseInt, so a non-numeric entry throws
			// NumberFormatException out of initialize before any view is built. A missing or empty
			// entry keeps the current value.
			value = (String)properties.get("Top");
			if (value != null && value.length() > 0)
				top = Integer.parseInt(value);
			
			value = (String)properties.get("Left");
			if (value != null && value.length() > 0)
				left = Integer.parseInt(value);
			
			value = (String)properties.get("Width");
			if (value != null && value.length() > 0)
				width = Integer.parseInt(value);
			
			value = (String)properties.get("Height");
			if (value != null && value.length() > 0)
				height = Integer.parseInt(value);
			
			value = (String)properties.get("Orientation");
			// The comparison ignores case, so "landscape" also matches; any other value, or none,
			// leaves portrait as it was.
			if (value != null && value.compareToIgnoreCase("Landscape") == 0)
				portrait = false;
		}
		
		layout = new RelativeLayout(program.getContext());
		layout.setFocusable(false);
		mainPanel = new LinearLayout(program.getContext());
		backgroundColor = program.getBackgroundColor("LoginScreen");
		keypadBackground = program.getBackgroundColor("LoginScreen");
		
		textColor = program.getTextColor("LOGIN_SCREEN_PASSWORD");
		textColor = program.getTextColor("LOGIN_SCREEN");
		int keypadTextColor = program.getTextColor("LOGIN_SCREEN_NUMPAD");
		// Screen size is asked for in the pad's own orientation, so the percentages apply to the
		// width and height the pad will be shown at.
		Point screenSize = program.getDeviceScreenSize(portrait, true);

		int screenWidth = screenSize.x;
		int screenHeight = screenSize.y;
		
		// Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen at Width
		// 33 gives 1080*33/100 = 356, whereas 33/100 first would give 0.
		viewWide = (screenWidth * width / 100);
		viewHigh = (screenHeight * height / 100);
		viewLeft = (screenWidth * left / 100);
		viewTop = (screenHeight * top / 100);
		
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setBackgroundColor(backgroundColor);
		// Numeric keypad set up
		int frameLeftPadding = (int)(viewWide * .05);
		// Five percent of the panel width is held back from the three key columns. With viewWide
		// 1080 this is 54, so keyWidth = (1080-54)/3 = 342.
		int keypadContainerPadding = frameLeftPadding * 1;
		
		int keyWidth = (viewWide-keypadContainerPadding)/3;
		// Landscape keys are narrowed to 70 percent, so 342 becomes 239 after the int cast drops
		// the fraction.
		if (! portrait)
			keyWidth = (int)(keyWidth  * .7);
		// Six rows' worth of height is divided by six while only five rows are used. Portrait
		// scales this by 1.2, so five keys fill about the whole height: viewHigh 600 gives 100,
		// then 120, and 5*120 = 600.
		int keyHeight = viewHigh/6;
		if (portrait)
			keyHeight = (int)(keyHeight * 1.2);
		Typeface typeface;

		Font f = program.getFont("NORMAL", "NUM_PAD_FONT");
		Font f2 = program.getFont("NORMAL", "LOGIN_PASSWORD");
		numPadTextSize = (int)f.size;
		typeface = f.typeface;
		  
		passwordTextSize = (int)f2.size;
		
		main = new FrameLayout(program.getContext());

		// Both key listeners return false, so key events are never consumed here and pass on to
		// normal handling.
		main.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				return false;
			}
		});

		mainPanel.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				return false;
			}
		});

		// Setting a click listener makes the panel clickable, so taps on its empty areas are taken
		// by the panel instead of reaching views behind the frame.
		mainPanel.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
				}
		});

		FrameLayout.LayoutParams keyFrameLayoutParam = new FrameLayout.LayoutParams(viewWide, viewHigh);
		// Places the panel at its computed offset inside the full-screen frame.
		keyFrameLayoutParam.setMargins(viewLeft, viewTop,0,0);
		keyFrameLayoutParam.gravity = Gravity.TOP;
		main.addView(mainPanel, keyFrameLayoutParam);

		StateListDrawable states = new StateListDrawable();

		int notUsed;

		if (portrait)
			notUsed = frameLeftPadding /2;
		else
			notUsed = 0;
		
		LinearLayout keypadContainer = new LinearLayout(program.getContext());
		keypadContainer.setOrientation(LinearLayout.VERTICAL);

		// The key grid is exactly three keys wide and five keys tall.
		LinearLayout.LayoutParams keyLayoutParam = new LinearLayout.LayoutParams(keyWidth*3, keyHeight * 5);
		keyLayoutParam.gravity = Gravity.CENTER;
		// Centres the grid vertically in the panel. Landscape with viewHigh 600 gives keyHeight
		// 100 and a top margin of (600-500)/2 = 50; portrait's taller keys leave a margin near 0.
		keyLayoutParam.setMargins(0, (viewHigh-(keyHeight *5))/2,0,0);
		keypadContainer.setBackgroundColor(keypadBackground);
		keypadContainer.addView(layout, keyLayoutParam);
		layout.setBackgroundColor(keypadBackground);
		
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(viewWide, viewHigh);
		layoutParam.gravity = Gravity.RIGHT;
		mainPanel.addView(keypadContainer, layoutParam);

		loginButton = new Button (program.getContext());
		
		// The id lets the Done button be told apart from the numbered keys in the same layout.
		loginButton.setId(200);
		loginButton.setFocusable(true);
		
		loginButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Done only tells the host the entry is finished; it sends no keystroke.
				program.keyPadFinish();
			}
		});

		// Large fonts get pulled up inside the key
		int pad;
		// Key fonts larger than 30 get negative top padding so the label sits higher in the key.
		// This uses the host's isPortrait flag, not this pad's portrait field.
		if (numPadTextSize > 30) {
			if (program.isPortrait)
				pad = -15;
			else
				pad = -7;
		}
		else
			pad = 0;
		
		// The key image is requested at exactly one key's size, and the pressed image is derived
		// from it.
		Drawable keyButton = program.getGraphicImage("LOGIN_NUM_PAD_BUTTON", keyWidth, keyHeight, "");
		numPadDownDrawable = program.getPressedStateImage("LOGIN_NUM_PAD_BUTTON_DOWN", keyButton, true);
		numPadDrawable = keyButton;
		Button sevenButton = new Button(program.getContext());

		StateListDrawable buttonState = new StateListDrawable();
		// A StateListDrawable uses the first entry whose states all match. The empty state list
		// matches any state, so it must stay last as the default.
		buttonState.addState(new int [] {android.R.attr.state_focused}, numPadDrawable);
		buttonState.addState(new int [] {android.R.attr.state_pressed}, numPadDownDrawable);
		buttonState.addState(new int [] {}, numPadDrawable);
		sevenButton.setBackgroundDrawable(buttonState);
		// RelativeLayout resolves BELOW and RIGHT_OF rules by view id. Each key needs an id
		// distinct from its siblings, or a rule may anchor to the wrong key.
		sevenButton.setId(700);
		sevenButton.setTextSize(numPadTextSize);
		RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		aParams.addRule (RelativeLayout.ALIGN_TOP);
		// The 7 key is pinned to the layout's left edge; each other key is placed relative to keys
		// already given ids.
		aParams.addRule (RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
		aParams.setMargins(0, 0, 0, 0);

		sevenButton.setLayoutParams(aParams);
		layout.setPadding(0,0,0,0);
		layout.addView(sevenButton);
		sevenButton.setText("7");
		sevenButton.setPadding(0, pad, 0, 0);
		sevenButton.setTextColor(keypadTextColor);
		sevenButton.setTypeface(typeface);

		sevenButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// The message carries an int array whose first element is the key code. The
					// host's handler reads it as if a physical key had been pressed.
					int[] key = {KeyEvent.KEYCODE_7, 0};
					program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, key));
				}
			}
		);

		Button eightButton = new Button(program.getContext());

		buttonState = new StateListDrawable();
		buttonState.addState(new int [] {android.R.attr.state_focused}, numPadDrawable);
		buttonState.addState(new int [] {android.R.attr.state_pressed}, numPadDownDrawable);
		buttonState.addState(new int [] {}, numPadDrawable);
		
		eightButton.setBackgroundDrawable(buttonState);
		eightButton.setId(800);
		eightButton.setTextSize(numPadTextSize);

		aParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		aParams.addRule (RelativeLayout.ALIGN_TOP);
		// Each key in a row sits right of its neighbour, so the row is laid out as 7, 8, 9 from
		// left to right.
		aParams.addRule (RelativeLayout.RIGHT_OF, sevenButton.getId());
		aParams.setMargins(0, 0, 0, 0);
		
		eightButton.setLayoutParams(aParams);
		
		layout.addView(eightButton);
		eightButton.setText("8");
		eightButton.setPadding(0, pad, 0, 0);
		eightButton.setTextColor(keypadTextColor);
		eightButton.setTypeface(typeface);

		eightButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					int[] key = {KeyEvent.KEYCODE_8, 0};
					program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, key));
				}
			}
		);

		Button nineButton = new Button(program.getContext());

		buttonState = new StateListDrawable();
		buttonState.addState(new int [] {android.R.attr.state_focused}, numPadDrawable);
		buttonState.addState(new int [] {android.R.attr.state_pressed}, numPadDownDrawable);
		buttonState.addState(new int [] {}, numPadDrawable);
		
		nineButton.setBackgroundDrawable(buttonState);
		nineButton.setId(900);
		nineButton.setTextSize(numPadTextSize);
		nineButton.setTextColor(keypadTextColor);
		aParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		aParams.addRule (RelativeLayout.ALIGN_TOP);
		aParams.addRule (RelativeLayout.RIGHT_OF, eightButton.getId());
		aParams.setMargins(0, 0, 0, 0);
		
		nineButton.setLayoutParams(aParams);
		
		layout.addView(nineButton);
		nineButton.setText("9");
		nineButton.setPadding(0, pad, 0, 0);
		nineButton.setTypeface(typeface);

		nineButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					int[] key = {KeyEvent.KEYCODE_9, 0};
					program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, key));
				}
			}
		);

		buttonState = new StateListDrawable();
		buttonState.addState(new int [] {android.R.attr.state_focused}, numPadDrawable);
		buttonState.addState(new int [] {android.R.attr.state_pressed}, numPadDownDrawable);
		buttonState.addState(new int [] {}, numPadDrawable);
		Button fourButton = new Button(program.getContext());
		
		fourButton.setBackgroundDrawable(buttonState);
		fourButton.setId(400);
		fourButton.setTextSize(numPadTextSize);

		aParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		
		// Row two is placed below the 7 key; 5 and 6 follow by naming the keys above them and to
		// their left.
		aParams.addRule (RelativeLayout.BELOW, sevenButton.getId());
		aParams.addRule (RelativeLayout.ALIGN_LEFT);
		aParams.setMargins(0, 0, 0, 0);
		
		fourButton.setLayoutParams(aParams);
		
		layout.addView(fourButton);
		fourButton.setText("4");
		fourButton.setPadding(0, pad, 0, 0);
		fourButton.setTextColor(keypadTextColor);
		fourButton.setTypeface(typeface);

		fourButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					int[] key = {KeyEvent.KEYCODE_4, 0};
					program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, key));
				}
			}
		);

		StateListDrawable kd = new StateListDrawable();
		kd.addState (new int [] {android.R.attr.state_focused}, numPadDrawable);
		kd.addState (new int [] {android.R.attr.state_pressed}, numPadDownDrawable);
		kd.addState (new int [] {}, numPadDrawable);
		Button fiveButton = new Button(program.getContext());
		fiveButton.setBackgroundDrawable(kd);
		fiveButton.setId(500);
		fiveButton.setTextSize(numPadTextSize);
		aParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		aParams.addRule (RelativeLayout.BELOW, eightButton.getId());
		aParams.addRule (RelativeLayout.RIGHT_OF, fourButton.getId());
		aParams.setMargins(0, 0, 0, 0);
		
		fiveButton.setLayoutParams(aParams);
		fiveButton.setText("5");
		fiveButton.setPadding(0, pad, 0, 0);
		fiveButton.setTextColor(keypadTextColor);
		fiveButton.setTypeface(typeface);
		
		layout.addView(fiveButton);
		fiveButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					int[] key = {KeyEvent.KEYCODE_5, 0};
					program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, key));
				}
			}
		);

		Button sixButton = new Button(program.getContext());
		sixButton.setId(600);
		
		buttonState = new StateListDrawable();
		buttonState.addState(new int [] {android.R.attr.state_focused}, numPadDrawable);
		buttonState.addState(new int [] {android.R.attr.state_pressed}, numPadDownDrawable);
		buttonState.addState(new int [] {}, numPadDrawable);
		sixButton.setTextSize(numPadTextSize);
		sixButton.setBackgroundDrawable(buttonState);

		aParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		aParams.addRule (RelativeLayout.BELOW, nineButton.getId());
		aParams.addRule (RelativeLayout.RIGHT_OF, fiveButton.getId());
		aParams.setMargins(0, 0, 0, 0);
		
		sixButton.setLayoutParams(aParams);
		sixButton.setText("6");
		sixButton.setPadding(0, pad, 0, 0);
		sixButton.setTextColor(keypadTextColor);
		sixButton.setTypeface(typeface);

		layout.addView(sixButton);
		sixButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					int[] key = {KeyEvent.KEYCODE_6, 0};
					program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, key));
				}
			}
		);

		Button oneButton = new Button(program.getContext());
		oneButton.setId(410);
		buttonState = new StateListDrawable();
		buttonState.addState(new int [] {android.R.attr.state_focused}, numPadDrawable);
		buttonState.addState(new int [] {android.R.attr.state_pressed}, numPadDownDrawable);
		buttonState.addState(new int [] {}, numPadDrawable);
		
		oneButton.setBackgroundDrawable(buttonState);
		
		oneButton.setTextSize(numPadTextSize);
		
		aParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		// Row three is placed below the 4 key. The 3 key, also below 4 and right of 2, shares this
		// row.
		aParams.addRule (RelativeLayout.BELOW, fourButton.getId());
		aParams.addRule (RelativeLayout.ALIGN_LEFT);
		aParams.setMargins(0, 0, 0, 0);
		
		oneButton.setLayoutParams(aParams);
		layout.addView(oneButton);
		oneButton.setText("1");
		oneButton.setPadding(0, pad, 0, 0);
		oneButton.setTextColor(keypadTextColor);
		oneButton.setTypeface(typeface);

		oneButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					int[] key = {KeyEvent.KEYCODE_1, 0};
					program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, key));
				}
			}
		);

		Button twoButton = new Button(program.getContext());
		twoButton.setId(420);
		buttonState = new StateListDrawable();
		buttonState.addState(new int [] {android.R.attr.state_focused}, numPadDrawable);
		buttonState.addState(new int [] {android.R.attr.state_pressed}, numPadDownDrawable);
		buttonState.addState(new int [] {}, numPadDrawable);
		
		twoButton.setTextSize(numPadTextSize);

		twoButton.setBackgroundDrawable(buttonState);
		
		aParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		aParams.addRule (RelativeLayout.BELOW, fiveButton.getId());
		aParams.addRule (RelativeLayout.RIGHT_OF, oneButton.getId());
		aParams.setMargins(0, 0, 0, 0);
		
		twoButton.setLayoutParams(aParams);
		
		layout.addView(twoButton);
		twoButton.setText("2");
		twoButton.setPadding(0, pad, 0, 0);
		twoButton.setTextColor(keypadTextColor);
		twoButton.setTypeface(typeface);

		twoButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					int[] key = {KeyEvent.KEYCODE_2, 0};
					program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, key));
				}
			}
		);

		Button threeButton = new Button(program.getContext());
		threeButton.setId(300);
		buttonState = new StateListDrawable();
		buttonState.addState(new int [] {android.R.attr.state_focused}, numPadDrawable);
		buttonState.addState(new int [] {android.R.attr.state_pressed}, numPadDownDrawable);
		buttonState.addState(new int [] {}, numPadDrawable);
		threeButton.setTextSize(numPadTextSize);

		threeButton.setBackgroundDrawable(buttonState);
		
		aParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		aParams.addRule (RelativeLayout.BELOW, fourButton.getId());
		aParams.addRule (RelativeLayout.RIGHT_OF, twoButton.getId());
		aParams.setMargins(0, 0, 0, 0);
		
		threeButton.setLayoutParams(aParams);
		
		layout.addView(threeButton);
		threeButton.setText("3");
		threeButton.setPadding(0, pad, 0, 0);
		threeButton.setTextColor(keypadTextColor);
		threeButton.setTypeface(typeface);

		threeButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					int[] key = {KeyEvent.KEYCODE_3, 0};
					program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, key));
				}
			}
		);

		Button dotButton = new Button(program.getContext());
		dotButton.setId(950);
		buttonState = new StateListDrawable();
		buttonState.addState(new int [] {android.R.attr.state_focused}, numPadDrawable);
		buttonState.addState(new int [] {android.R.attr.state_pressed}, numPadDownDrawable);
		buttonState.addState(new int [] {}, numPadDrawable);
		dotButton.setTextSize(numPadTextSize);

		dotButton.setBackgroundDrawable(buttonState);
		
		aParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		// Row four of dot, 0 and Del all anchors below the 1 key.
		aParams.addRule (RelativeLayout.BELOW, oneButton.getId());
		aParams.addRule (RelativeLayout.ALIGN_LEFT);
		aParams.setMargins(0, 0, 0, 0);
		dotButton.setLayoutParams(aParams);
		
		layout.addView(dotButton);
		dotButton.setText(".");
		dotButton.setPadding(0, pad, 0, 0);
		dotButton.setTextColor(keypadTextColor);
		dotButton.setTypeface(typeface);

		dotButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// The dot key sends the period key code, which gives the pad its decimal
					// point.
					int[] key = {KeyEvent.KEYCODE_PERIOD, 0};

					program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, key));
				}
			}
		);

		Button zeroButton = new Button(program.getContext());
		zeroButton.setId(951);
		buttonState = new StateListDrawable();
		buttonState.addState(new int [] {android.R.attr.state_focused}, numPadDrawable);
		buttonState.addState(new int [] {android.R.attr.state_pressed}, numPadDownDrawable);
		buttonState.addState(new int [] {}, numPadDrawable);
		zeroButton.setTextSize(numPadTextSize);

		zeroButton.setBackgroundDrawable(buttonState);
		
		aParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		aParams.addRule (RelativeLayout.BELOW, oneButton.getId());
		aParams.addRule (RelativeLayout.RIGHT_OF, dotButton.getId());
		aParams.setMargins(0, 0, 0, 0);
		
		zeroButton.setLayoutParams(aParams);
		
		layout.addView(zeroButton);
		zeroButton.setText("0");
		zeroButton.setPadding(0, pad, 0, 0);
		zeroButton.setTextColor(keypadTextColor);
		zeroButton.setTypeface(typeface);

		zeroButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					int[] key = {KeyEvent.KEYCODE_0, 0};
					program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, key));
				}
			}
		);

		// delete key
		StateListDrawable deleteState = new StateListDrawable();
		// The Del key's label is drawn into its image from a looked-up literal instead of being
		// set as button text.
		Drawable delete = program.getGraphicImage("NUM_PAD_TEXT_BUTTON", keyWidth, keyHeight, program.getLiteral("Del"));
		Drawable deleteD = program.getPressedStateImage("NUM_PAD_TEXT_BUTTON_DOWN", delete, true);
		deleteState.addState (new int [] {android.R.attr.state_focused}, delete);
		deleteState.addState (new int [] {android.R.attr.state_pressed}, deleteD);
		deleteState.addState (new int [] {}, delete);

		Button deleteButton = new Button(program.getContext());
		deleteButton.setBackgroundDrawable(deleteState);
		deleteButton.setId(952);
		
		deleteButton.setTextSize(numPadTextSize);
		
		aParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		aParams.addRule (RelativeLayout.BELOW, oneButton.getId());
		aParams.addRule (RelativeLayout.RIGHT_OF, zeroButton.getId());
		aParams.setMargins(0, 0, 0, 0);
		
		deleteButton.setLayoutParams(aParams);
		
		layout.addView(deleteButton);
		
		deleteButton.setPadding(0, pad, 0, 0);
		deleteButton.setTextColor(keypadTextColor);
		deleteButton.setTypeface(typeface);

		deleteButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// Del sends a backspace-style key code through the same message path as the
					// digits.
					int[] key = {KeyEvent.KEYCODE_DEL, 0};
					program.getMessageHandler().sendMessage(program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE, key));
				}
			}
		);

		// back key
		StateListDrawable backState = new StateListDrawable();
		Drawable back = program.getGraphicImage("NUM_PAD_TEXT_BUTTON", keyWidth, keyHeight, program.getLiteral("Back"));
		Drawable backD = program.getPressedStateImage("NUM_PAD_TEXT_BUTTON_DOWN", back, true);
		backState.addState (new int [] {android.R.attr.state_focused}, back);
		backState.addState (new int [] {android.R.attr.state_pressed}, backD);
		backState.addState (new int [] {}, back);

		Button backButton = new Button(program.getContext());
		backButton.setBackgroundDrawable(backState);
		backButton.setId(953);
		
		aParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		// Back starts row five, below Del at the left edge.
		aParams.addRule (RelativeLayout.BELOW, deleteButton.getId());
		aParams.addRule (RelativeLayout.ALIGN_LEFT);
		aParams.setMargins(0, 0, 0, 0);
		
		backButton.setLayoutParams(aParams);
		layout.addView(backButton);
		
		backButton.setPadding(0, pad, 0, 0);
		backButton.setTextColor(keypadTextColor);
		backButton.setTypeface(typeface);

		backButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// Back sends no keystroke; the host moves to its previous screen instead.
					program.showPreviousScreen();
				}
			}
		);

		// the done key spans two key widths
		aParams = new RelativeLayout.LayoutParams(keyWidth * 2, keyHeight);
		aParams.addRule (RelativeLayout.BELOW, dotButton.getId());
		aParams.addRule (RelativeLayout.RIGHT_OF, backButton.getId());
		
		loginButton.setLayoutParams(aParams);
		layout.addView(loginButton);
		
		StateListDrawable state = new StateListDrawable();

		// The Done image is drawn at double width with its label inside, matching the button's
		// layout size.
		Drawable done = program.getGraphicImage("CLOCK_IN_BUTTON", keyWidth * 2 , keyHeight, "Done");
		Drawable doneD = program.getPressedStateImage("CLOCK_IN_BUTTON", done, true);
		
		// Unlike the other keys, pressed is listed before focused here, so a focused Done button
		// still shows its pressed image while touched.
		state.addState (new int [] {android.R.attr.state_pressed}, doneD);
		state.addState (new int [] {android.R.attr.state_focused}, done);
		state.addState (new int [] {}, done);
		loginButton.setBackgroundDrawable(state);

		// With focus off, no key can sit in the focused state, so the pressed image is the one
		// that shows on a tap.
		loginButton.setFocusable(false);
		
		sevenButton.setFocusable(false);
		eightButton.setFocusable(false);
		nineButton.setFocusable(false);
		fourButton.setFocusable(false);
		fiveButton.setFocusable(false);
		sixButton.setFocusable(false);
		oneButton.setFocusable(false);
		twoButton.setFocusable(false);
		threeButton.setFocusable(false);
		zeroButton.setFocusable(false);
		layout.requestLayout();

		// The pad starts hidden and appears only when showPad is called.
		main.setVisibility(View.INVISIBLE);
		
		// The frame fills the host so the panel's margins measure from the host's top-left corner.
		program.addView(main, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	public boolean isShowing() {
		// isShown is true only when the frame and every ancestor are visible, so hiding the host
		// also makes this return false.
		return main.isShown();
	}
}
