/*
 * Builds and manages an overlay panel that asks the user for a purchase order number for the
 * vendor currently being received. initialize reads position, size, color and font settings from a
 * parameter table. It turns the percentages into pixel sizes of the device screen and adds an
 * empty, invisible frame to the program's view. show rebuilds the whole view tree from those
 * stored values on each call, makes it visible and focuses the number field. getPOInput and hide
 * read that field, so show must run before either of them.
 */
package mobile.accucount;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class SetPOScreen {
		

AccuCount program = null;
Hashtable parameters;
LinearLayout mainView = null;

LinearLayout headingView = null;               
LinearLayout headingLine1View = null;               
LinearLayout headingLine2View = null;               
LinearLayout vendorNameView = null;               
LinearLayout layoutView = null;               
LinearLayout polineView = null;               

FrameLayout main = null;

EditText purchaseOrderEditText = null;

/**
 * Position and size as percentages of the screen, from the Top, Left, Width and Height parameters;
 * the defaults place the panel at the top left and fill the whole screen.
 */
int top = 0;
int left = 0;
int width = 100;
int height = 100;

/**
 * Pixel values derived from the percentages in initialize and reused by every show call.
 */
int viewWide = 100;
int viewHigh = 100;
int viewTop = 0;
int viewLeft = 0;
int headingHigh = 0;
int iconSize = 0;
int row = 0;
int column = 0;
int border = 0;
int titleHeight = 20;

public boolean portrait = true;
int fontSize = 20;
int fontSmallSize = 15;
Typeface typeface = null;
Typeface bold = null;
Typeface italic = null;
int background;
int textColor = Color.WHITE;
int headingBackground;
int headingTextColor;

public SetPOScreen(AccuCount program) {
	this.program = program;
}


public void initialize(Hashtable parameters) {
	main = new FrameLayout(this.program.getContext());
	main.setFocusable(false);
  	this.mainView = new LinearLayout(this.program.getContext());
	this.parameters = parameters;

	DisplayMetrics metrics = new DisplayMetrics();
	program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	int densityDpi = metrics.densityDpi;
	// Only high, medium and low densities change titleHeight; any other density keeps the default
	// of 20.
	switch (densityDpi) {
		case(DisplayMetrics.DENSITY_HIGH): 
			titleHeight = 76;
		break;
		case(DisplayMetrics.DENSITY_MEDIUM): 
			titleHeight = 50;
		break;
		case(DisplayMetrics.DENSITY_LOW): 
			titleHeight = 38;
		break;
	}

	
        String  sVal = null;
	if (parameters != null) {
		// These four values are parsed without a catch, so a non-numeric entry throws
		// NumberFormatException out of initialize, while an empty or missing one keeps the field
		// default.
		sVal = (String) parameters.get("Top");
		if (sVal != null && sVal.length() > 0)
			top = Integer.parseInt(sVal);
		sVal = (String) parameters.get("Left");
		if (sVal != null && sVal.length() > 0)
			left = Integer.parseInt(sVal);
		sVal = (String) parameters.get("Width");
		if (sVal != null && sVal.length() > 0)
			width = Integer.parseInt(sVal);
		sVal = (String) parameters.get("Height");
		if (sVal != null && sVal.length() > 0)
			height = Integer.parseInt(sVal);
		// A missing Orientation keeps the portrait default.
		sVal = (String) parameters.get("Orientation");
		if (sVal != null && sVal.compareToIgnoreCase("Landscape") == 0)
			portrait = false;
		// A string that Color.parseColor rejects falls back to white; a missing one leaves
		// background at 0, which is transparent.
		sVal = (String) parameters.get("BackgroundColor");
		if (sVal != null && sVal.length() > 0) {
			try {
				background = Color.parseColor(sVal);
			} catch (Exception e) {
				background = Color.WHITE;
			}
		}

		// An unparsable TextColor becomes blue, while a missing one keeps the white default.
		sVal = (String) parameters.get("TextColor");
		if (sVal != null && sVal.length() > 0) {
			try {
				textColor = Color.parseColor(sVal);
			} catch (Exception e) {
				textColor = Color.BLUE;
			}
		}

		String fontName = null;
		sVal = (String) parameters.get("FontName");
		if (sVal != null && sVal.length() > 0) {
			// Underscores stand for spaces in the parameter, so a value such as android:sans_serif
			// becomes android:sans serif.
			fontName = sVal.replaceAll("_", " ");
		} else {
			fontName = "android:arial";
		}
		// An unparsable FontSize or FontSmallSize resets to the 20 or 15 default, so only a valid
		// number changes them.
		String fontStyle = (String) parameters.get("FontSize");
		if (fontStyle != null && fontStyle.length() > 0) {
			try {
				fontSize = Integer.parseInt(fontStyle);
			} catch(NumberFormatException nfe) {
				fontSize = 20;
			}
		}
		fontStyle = (String) parameters.get("FontSmallSize");
		if (fontStyle != null && fontStyle.length() > 0) {
			try {
				fontSmallSize = Integer.parseInt(fontStyle);
			} catch(NumberFormatException nfe) {
				fontSmallSize = 15;
			}
		}
		String fontStyleName = "Plain";
		fontStyle = (String) parameters.get("FontStyle");
		if (fontStyle != null) {
			fontStyleName = fontStyle;
		}
		// Matching is exact and ignores case; any other FontStyle, including the default Plain,
		// gives a normal style.
		int style = Typeface.NORMAL;
		if (fontStyleName.compareToIgnoreCase("BOLD") == 0)
			style = Typeface.BOLD;
		if (fontStyleName.compareToIgnoreCase("ITALIC") == 0)
			style = Typeface.ITALIC;
		if (fontStyleName.compareToIgnoreCase("BOLDITALIC") == 0)
			style = Typeface.BOLD_ITALIC;

		// A name containing android: selects a built-in family, and substring(8) drops the first
		// eight characters, so android:arial yields arial. Bold and italic variants are made
		// alongside. Any other name is loaded as a lowercased .ttf asset, and a failed load shows
		// a toast and leaves typeface null. bold and italic are set only in the built-in branch.
		if (fontName.toLowerCase().contains("android:")) {
			String systemFontName = fontName.substring(8);
			typeface = Typeface.create(systemFontName, style);
			bold = Typeface.create(systemFontName, Typeface.BOLD);
			italic = Typeface.create(systemFontName, Typeface.ITALIC);
		} else {
			fontName += ".ttf";
			try {
				typeface =Typeface.createFromAsset(this.program.getAssets(), fontName.toLowerCase());
			} catch(Exception e) {
				Toast.makeText(program.getContext(),"Font " + fontName + " doesn't exist for this app", Toast.LENGTH_LONG).show();
			}
		}
	}
	// Heading colors come from the program's SESSION_HEADING settings, not from the parameter
	// table, and are read even when parameters is null.
	headingBackground = program.getBackgroundColor("SESSION_HEADING");
	headingTextColor = program.getTextColor("SESSION_HEADING");

	Point screen = program.getDeviceScreenSize(portrait, true);
	int screenWidth = screen.x;
	int screenHeight = screen.y;

	// Integer division runs before Math.round, so fractions are already dropped. On a 480 by 800
	// screen with Width 90 and Height 100, viewWide is 432 and viewHigh is 800.
	viewWide = Math.round((screenWidth * width) / 100);
	viewHigh = Math.round((screenHeight * height) / 100);
	viewTop = Math.round((screenHeight * top) / 100);
	viewLeft = Math.round((screenWidth * left) / 100);
	// Continuing that example, border is 432 / 40 = 10, headingHigh is 80, iconSize is (80 / 8) *
	// 3 = 30 and each row is (800 - 80) / 5 = 144 pixels.
	border = viewWide / 40;
	headingHigh = screenHeight / 10;
	iconSize = ((screenHeight / 10) / 8) * 3;
	row = (viewHigh - headingHigh) / 5; 
	column = viewWide / 2;

	// Places the panel at the computed offset inside a full-screen frame, and the frame stays
	// invisible until show.
	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWide, viewHigh);
	layoutParams.setMargins(viewLeft, viewTop, 0, 0);
	layoutParams.gravity = Gravity.TOP;
	mainView.setBackgroundColor(Color.WHITE);
	main.addView(mainView, layoutParams);

	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

	program.addView(main, params);

	mainView.requestLayout();
	main.setVisibility(View.INVISIBLE);

}

public void hide() {

  	// Hides the soft keyboard tied to the field's window before hiding the panel; the field exists
  	// only after show has run.
  	InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
  	imm.hideSoftInputFromWindow(purchaseOrderEditText.getWindowToken(), 0);

	if (main != null) {
		main.setVisibility(View.INVISIBLE);
  	}

}

/**
 * Returns whatever the field from the most recent show holds; each show creates a new, empty
 * field.
 */
public String getPOInput() {
	return purchaseOrderEditText.getText().toString();
}

/**
 * False before initialize, because main is still null then.
 */
public boolean isShowing() {
	boolean value = false;
	if (main != null && (main.getVisibility() == View.VISIBLE))
		value = true;
	return value;
}

public void show() {
	// Switches the program to the configured orientation before the view tree is rebuilt.
	if (portrait)
		program.setPortrait();
	else
		program.setLandscape();

	// Clears the previous tree and creates fresh layouts, so repeated show calls don't stack
	// views, and every layout field below now points at the new instances.
	main.removeAllViews();
	mainView = new LinearLayout(program.getContext());;
	headingView = new LinearLayout(program.getContext());;
	headingLine1View = new LinearLayout(program.getContext());;
	headingLine2View = new LinearLayout(program.getContext());;
	vendorNameView = new LinearLayout(program.getContext());;
	layoutView = new LinearLayout(program.getContext());
	polineView = new LinearLayout(program.getContext());
	mainView.setFocusable(false);
	headingView.setFocusable(false);
	headingView.setBackgroundColor(headingBackground);
	layoutView.setBackgroundColor(background);
	polineView.setBackgroundColor(background);

	LinearLayout.LayoutParams lp;
	mainView.setBackgroundColor(Color.WHITE);

	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWide, viewHigh);
	layoutParams.setMargins(viewLeft, viewTop, 0, 0);
	layoutParams.gravity = Gravity.TOP;
        mainView.setOrientation(LinearLayout.VERTICAL);
        layoutView.setOrientation(LinearLayout.VERTICAL);
        layoutView.setGravity(Gravity.CENTER);
        polineView.setOrientation(LinearLayout.HORIZONTAL);
        polineView.setGravity(Gravity.CENTER);
        headingView.setOrientation(LinearLayout.VERTICAL);
        headingView.setGravity(Gravity.CENTER);
        headingLine1View.setOrientation(LinearLayout.HORIZONTAL);
        headingLine1View.setGravity(Gravity.CENTER);
        headingLine2View.setOrientation(LinearLayout.HORIZONTAL);
        headingLine2View.setGravity(Gravity.CENTER);
        vendorNameView.setOrientation(LinearLayout.HORIZONTAL);

	ImageView icon0 = new ImageView(program.getContext());
	String folder = Environment.getExternalStorageDirectory().toString();
	Drawable drawable = program.getActivity().getResources().getDrawable(R.drawable.edit2);
	icon0.setImageDrawable(drawable);
	icon0.setScaleType(ScaleType.FIT_XY);
	icon0.setBackgroundColor(Color.BLACK);

	ImageView icon1 = new ImageView(program.getContext());
	icon1.setImageDrawable(drawable);
	icon1.setScaleType(ScaleType.FIT_XY);
	icon1.setBackgroundColor(headingBackground);

	TextView headingLabel0 = new TextView(program.getContext());
	headingLabel0.setBackgroundColor(headingBackground);
	headingLabel0.setGravity(Gravity.CENTER);
	headingLabel0.setTextColor(headingTextColor);
	headingLabel0.setText(program.getLiteral("Set PO Number for Vendor:"));
	headingLabel0.setTextSize(fontSmallSize);

	TextView headingLabel1 = new TextView(program.getContext());
	headingLabel1.setBackgroundColor(headingBackground);
	headingLabel1.setGravity(Gravity.CENTER);
	headingLabel1.setTextColor(headingTextColor);
	// Shows the trimmed name of the current receiving's vendor on one line, cut with an ellipsis
	// at the end when it is too long; currentReceiving and its vendor must be set before show.
	headingLabel1.setText(program.getLiteral(program.currentReceiving.vendor.name.trim()));
	headingLabel1.setTextSize(fontSize);
	headingLabel1.setSingleLine();
	headingLabel1.setEllipsize(TextUtils.TruncateAt.END);

	TextView scanItemNumberTextView = new TextView(program.getContext());
	scanItemNumberTextView.setBackgroundColor(background);
	scanItemNumberTextView.setGravity(Gravity.CENTER_HORIZONTAL);
	scanItemNumberTextView.setTextColor(Color.BLACK);
	scanItemNumberTextView.setText(this.program.getLiteral("Enter Purchase Order Number:"));
	scanItemNumberTextView.setTypeface(italic);
	scanItemNumberTextView.setTextSize(fontSize);


	TextView headingPrompt = new TextView(program.getContext());
	headingPrompt.setBackgroundColor(background);
	headingPrompt.setGravity(Gravity.RIGHT);
	headingPrompt.setTextColor(textColor);
	headingPrompt.setText(program.getLiteral("P.O.#"));
	headingPrompt.setTextSize(fontSize);
		
	purchaseOrderEditText = new EditText(program.getContext());
	purchaseOrderEditText.setBackgroundColor(background);
	purchaseOrderEditText.setGravity(Gravity.LEFT);
	purchaseOrderEditText.setTextColor(Color.BLACK);
	purchaseOrderEditText.setTextSize(fontSize);
	purchaseOrderEditText.setPadding(border, 0, 0, 2);
	purchaseOrderEditText.setInputType(InputType.TYPE_CLASS_TEXT);

// Sets the color of the blinking cursor
	try {
		Field f;
		// Writes the private cursor drawable field by reflection; any exception is swallowed,
		// which leaves the platform's default cursor when the field can't be set.
		f = TextView.class.getDeclaredField("mCursorDrawableRes");
		f.setAccessible(true);
		f.set(purchaseOrderEditText, R.drawable.blackcursor);
	}catch (Exception e) {
	}


	purchaseOrderEditText.setOnTouchListener(new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// On finger release the field takes focus and the soft keyboard is hidden. Returning
			// true consumes that release, so the field's own touch handling doesn't run for it.
			// Other actions return false and fall through to the default handling.
			if ( action == MotionEvent.ACTION_UP) {
				InputMethodManager inputMethodManager = (InputMethodManager) program.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
				purchaseOrderEditText.requestFocusFromTouch();
				inputMethodManager.hideSoftInputFromWindow(purchaseOrderEditText.getWindowToken(), 0);		
				return true;
			}
			return false;
		}
	});

// Tapping the vendor name group moves focus to the field, hides the keyboard and hands control to
// the program's vendor selection screen.
vendorNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseOrderEditText.requestFocus();


  Activity a = program.getActivity();
  InputMethodManager imm = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
  imm.hideSoftInputFromWindow(purchaseOrderEditText.getWindowToken(), 0);


      program.showSelectVendorScreen(16+590);

            }
        });

	// The prompt row is 80 percent of the panel width and one row high, with one row of space
	// below it; in the example that is (432 / 10) * 8 = 344 by 144 with a 144 margin.
	lp = new LinearLayout.LayoutParams(((viewWide / 10) * 8), row);
	lp.gravity = Gravity.CENTER;
	lp.setMargins(0, 0, 0, row);

	// The P.O. line is 60 percent of the width, (432 / 10) * 6 = 258 in the example, and centered
	// inside the body.
	LinearLayout.LayoutParams layoutAddItemParams = new LinearLayout.LayoutParams(((viewWide / 10) * 6), row);
	layoutAddItemParams.gravity = Gravity.CENTER;
	layoutAddItemParams.setMargins(0, 0, 0, 0);

	LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, row);
	descriptionParams.gravity = Gravity.LEFT;
	descriptionParams.setMargins(0, 0, 2, 0);

	// The input box takes a quarter of the width, 108 in the example, while the label to its left
	// takes only its content width.
	LinearLayout.LayoutParams quantityBoxParams = new LinearLayout.LayoutParams(viewWide / 4, row);
	quantityBoxParams.gravity = Gravity.RIGHT;
	quantityBoxParams.setMargins(0, 0, 0, 0);
	// The body fills the panel height left under the heading, 800 - 80 = 720 in the example.
	LinearLayout.LayoutParams containterParams = new LinearLayout.LayoutParams(viewWide, viewHigh - headingHigh);
	containterParams.gravity = Gravity.TOP;
	containterParams.setMargins(0, 0, 0, 0);

	LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headingHigh);
	headingParams.gravity = Gravity.TOP;
	headingParams.setMargins(0, 0, 0, 0);

	LinearLayout.LayoutParams headingLinesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	headingLinesParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	headingLinesParams.setMargins(0, 0, 0, 0);

	LinearLayout.LayoutParams headingPromptLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	headingPromptLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	headingPromptLayoutParams.setMargins(8, 0, 0, 0);

	LinearLayout.LayoutParams headingLabelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	headingLabelLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	headingLabelLayoutParams.setMargins(0, 0, 8, 0);

	LinearLayout.LayoutParams headingIconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
	headingIconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	headingIconParams.setMargins(0, 2, 0, 0);

	// The first heading line holds the label; the second holds the vendor icon and name, grouped
	// so that one click listener covers both.
	headingLine1View.addView(headingLabel0, headingPromptLayoutParams);

	vendorNameView.addView(icon1, headingIconParams);
	vendorNameView.addView(headingLabel1, headingPromptLayoutParams);
        headingLine2View.addView(vendorNameView, headingPromptLayoutParams);
        headingView.addView(headingLine1View, headingLinesParams);
        headingView.addView(headingLine2View, headingLinesParams);
	layoutView.addView(scanItemNumberTextView, lp);

	polineView.addView(headingPrompt, descriptionParams);
	polineView.addView(purchaseOrderEditText, quantityBoxParams);
	layoutView.addView(polineView, layoutAddItemParams);

	mainView.addView(headingView, headingParams);
	mainView.addView(layoutView, containterParams);
	
	// Reuses the offset and size computed in initialize for the new panel.
	main.addView(mainView, layoutParams);

	mainView.requestLayout();
	main.setVisibility(View.VISIBLE);
	// Raises the frame above its siblings in the program's layout, then gives the new field focus.
	main.bringToFront();
	main.invalidate();
	purchaseOrderEditText.requestFocus();

}

} // Class
