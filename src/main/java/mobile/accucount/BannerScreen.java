/*
 * Builds and shows a banner across the top of the screen with the app logo, a localized title and
 * a gear button that opens the options menu. initialize reads placement, orientation and font
 * settings from a parameter table and turns the percentages into pixel sizes using the device
 * screen size. It also adds a transparent, full-screen, hidden FrameLayout to the program.
 * buildScreen, which show calls the first time, fills that frame from the sizes and colors stored
 * in the fields. show and hide only toggle the frame's visibility, so initialize must run before
 * either buildScreen or show.
 */
package mobile.accucount;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;

/**
 * Banner shown at the top of the screen with the app logo, the title and a settings button
 * that opens the options menu.
 */
public class BannerScreen {
  AccuCount program = null;
  LinearLayout mainView = null;
  LinearLayout headingView = null;
  FrameLayout main = null;
  Drawable logo = null;
  Drawable settingIcon = null;
  /**
   * top, left, width and height are percentages of the device screen size; initialize turns them
   * into the pixel values viewTop, viewLeft, viewWide and viewHigh.
   */
  int top = 0;
  int left = 0;
  int width = 100;
  int height = 100;
  int viewWide = 100;
  int viewHigh = 100;
  int viewTop = 0;
  int viewLeft = 0;
  int headingHigh = 0;
  int iconSize = 0;
  int border = 0;
  int background = 0;
  int borderColor = 0;
  int textColor = 0;

  public boolean portrait = true;
  int fontSize = 20;
  Typeface typeface = null;
  Typeface bold = null;
  Typeface italic = null;
  Hashtable parameters;

  public BannerScreen(AccuCount app) {
    program = app;
  }

  /**
   * A missing or empty entry keeps the field default, but a non-numeric Top, Left, Width or Height
   * throws NumberFormatException out of this method, because only FontSize is guarded.
   */
  public void initialize(Hashtable params) {
    main = new FrameLayout(program.getContext());
    main.setFocusable(false);

    parameters = params;
    DisplayMetrics metrics = new DisplayMetrics();
    program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    if (params != null) {
      String value = (String)params.get("Top");
      if (value != null && value.length() > 0) {
        top = Integer.parseInt(value);
      }
      value = (String) params.get("Left");
      if (value != null && value.length() > 0) {
        left = Integer.parseInt(value);
      }
      value = (String) params.get("Width");
      if (value != null && value.length() > 0) {
        width = Integer.parseInt(value);
      }
      value = (String) params.get("Height");
      if (value != null && value.length() > 0) {
        height = Integer.parseInt(value);
      }
      String orientation = (String)params.get("Orientation");
      if (orientation != null && orientation.compareToIgnoreCase("Landscape") == 0) {
        portrait = false;
      }
      String fontName = (String) params.get("FontName");
      if (fontName != null && fontName.length() > 0) {
        // Underscores stand for spaces, so a FontName of Sans_Serif becomes "Sans Serif".
        fontName = fontName.replaceAll("_", " ");
      }
      else {
        fontName = "android:arial";
      }
      String fontStyle = (String) params.get("FontStyle");
      value = (String) params.get("FontSize");
      if (value != null && value.length() > 0) {
        try {
          fontSize = Integer.parseInt(value);
        }
        catch(NumberFormatException nfe) {
          // An unparseable FontSize falls back to 20, the same as the field default.
          fontSize = 20;
        }
      }
      // The style checks run one after another, and any value other than BOLD, ITALIC or
      // BOLDITALIC leaves the style NORMAL.
      int style = Typeface.NORMAL;
      if (fontStyle == null) {
        fontStyle = "Plain";
      }
      if (fontStyle.compareToIgnoreCase("BOLD") == 0) {
        style = Typeface.BOLD;
      }
      if (fontStyle.compareToIgnoreCase("ITALIC") == 0) {
        style = Typeface.ITALIC;
      }
      if (fontStyle.compareToIgnoreCase("BOLDITALIC") == 0) {
        style = Typeface.BOLD_ITALIC;
      }
      // The "android:" prefix is 8 characters, so substring(8) leaves the system family name; the
      // default "android:arial" becomes "arial". Only this branch sets bold and italic.
      if (fontName.toLowerCase().contains("android:")) {
        fontName = fontName.substring(8);
        typeface = Typeface.create(fontName, style);
        bold = Typeface.create(fontName, Typeface.BOLD);
        italic = Typeface.create(fontName, Typeface.ITALIC);
      }
      else {
        // Any other name is loaded from the app assets as a lower-cased .ttf file. If loading
        // fails, a toast is shown and typeface stays null.
        fontName += ".ttf";
        try {
          typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase());
        }
        catch(Exception e) {
          Toast.makeText(program.getContext(), "Font " + fontName + " doesn't exist for this app", Toast.LENGTH_LONG).show();
        }
      }
    }
    Point size = program.getDeviceScreenSize(portrait, true);
    int deviceWidth = size.x;
    int deviceHeight = size.y;

    // Example: width 100 and height 8 on a 1080 by 1920 screen give viewWide 1080 and viewHigh 8 *
    // 1920 / 100 = 153, so border is 1080 / 40 = 27.
    viewWide = Math.round(width * deviceWidth / 100);
    viewHigh = Math.round(height * deviceHeight / 100);
    viewTop = Math.round(deviceHeight * top / 100);
    viewLeft = Math.round(deviceWidth * left / 100);
    border = viewWide / 40;

    // With viewHigh 153, headingHigh is 150 and iconSize is 150 / 10 * 7 = 105, so the logo and
    // gear take about 70 percent of the heading height.
    headingHigh = viewHigh - 3;
    iconSize = headingHigh / 10 * 7;

    background = program.getBackgroundColor("BANNER_BACKGROUND");
    borderColor = program.getBackgroundColor("BANNER_BACKGROUND_BORDER");
    textColor = program.getTextColor("BANNER_TEXT");

    main.setBackgroundColor(Color.TRANSPARENT);
    FrameLayout.LayoutParams frameParms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                       FrameLayout.LayoutParams.MATCH_PARENT);
    program.addView(main, frameParms);
    // The frame is added while hidden so it takes no space on screen until show is called.
    main.setVisibility(View.INVISIBLE);
  }

  public void hide() {
    if (main != null) {
      main.setVisibility(View.INVISIBLE);
    }
  }

  public boolean isShowing() {
    return(main != null && main.getVisibility() == View.VISIBLE);
  }

  public void buildScreen() {

    if (portrait) {
      program.setPortrait();
    }
    else {
      program.setLandscape();
    }
    mainView = new LinearLayout(program.getContext());
    headingView = new LinearLayout(program.getContext());
    mainView.setFocusable(false);
    headingView.setFocusable(false);
    headingView.setBackgroundColor(background);
    mainView.setBackgroundColor(borderColor);

    FrameLayout.LayoutParams viewParms = new FrameLayout.LayoutParams(viewWide, viewHigh);
    viewParms.setMargins(viewLeft, viewTop, 0, 0);
    viewParms.gravity = Gravity.TOP;
    mainView.setOrientation(LinearLayout.VERTICAL);
    headingView.setOrientation(LinearLayout.HORIZONTAL);
    headingView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Every touch is consumed by returning true, but only a press plays the click and can open
        // the menu. A press at or beyond 85 percent of the width counts, which for viewWide 1080
        // means x of 918 or more.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          v.playSoundEffect(SoundEffectConstants.CLICK);
          // Touches on the right part of the heading open the options menu
          if (event.getX() >= (0.85 * viewWide)) {
            program.displayOptionsMenu();
          }
        }
        return (true);
      }
    });
    ImageView image = new ImageView(program.getContext());
    logo = program.getActivity().getResources().getDrawable(R.drawable.accucount);
    image.setImageDrawable(logo);
    image.setScaleType(ImageView.ScaleType.FIT_XY);
    image.setBackgroundColor(background);
    TextView heading = new TextView(program.getContext());
    heading.setBackgroundColor(background);
    heading.setGravity(Gravity.CENTER_HORIZONTAL);
    heading.setTextColor(textColor);
    heading.setText(program.getLiteral("AccuCOUNT"));
    heading.setTextSize(fontSize);
    heading.setTypeface(typeface);
    Button settings = new Button(program.getContext());
    settings.setBackgroundColor(Color.TRANSPARENT);
    settings.setGravity(Gravity.CENTER);
    settingIcon = program.getActivity().getResources().getDrawable(R.drawable.gear);
    settings.setBackgroundDrawable(settingIcon);
    settings.setFocusable(false);
    settings.setOnClickListener(new Button.OnClickListener() {
      public void onClick(View v) {
        program.displayOptionsMenu();
      }
    });
    LinearLayout.LayoutParams headingParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                            headingHigh);
    headingParms.gravity = Gravity.TOP;
    headingParms.setMargins(0, 0, 0, 0);
    LinearLayout.LayoutParams labelParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                         LinearLayout.LayoutParams.WRAP_CONTENT);
    labelParms.gravity = Gravity.CENTER;
    labelParms.setMargins(border / 2, 0, 0, 0);

    LinearLayout.LayoutParams imageParms = new LinearLayout.LayoutParams(iconSize, iconSize);
    imageParms.gravity = Gravity.CENTER;
    imageParms.setMargins(0, 0, 0, 0);

    // Lay out once to measure the title, then rebuild with the logo and title centered
    headingView.addView(image, imageParms);
    headingView.addView(heading, labelParms);
    // measure(0, 0) passes unspecified specs, so the title reports its natural width before the
    // real layout pass.
    heading.measure(0, 0);
    int w = heading.getMeasuredWidth();
    int box = iconSize + w;
    // Example: iconSize 105 and a title 300 pixels wide give box 405 and left (1080 - 405) / 2 =
    // 337, which centers logo plus title in the banner.
    int left = (viewWide - box) / 2;
    // The views are detached so they can be added again; each view can have only one parent.
    headingView.removeAllViews();

    LinearLayout.LayoutParams iconParms = new LinearLayout.LayoutParams(iconSize, iconSize);
    iconParms.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    // The gear's left margin is measured from the end of the title. With left 337, iconSize 105
    // and border 27 it is 205 pixels.
    iconParms.setMargins(left - iconSize - border, 0, 0, 0);
    imageParms.setMargins(left, 0, 0, 0);
    headingView.addView(image, imageParms);
    headingView.addView(heading, labelParms);
    headingView.addView(settings, iconParms);

    mainView.addView(headingView, headingParms);
    main.addView(mainView, viewParms);
  }

  /**
   * The first call builds the banner; later calls reuse it and only bring the existing frame to
   * the front.
   */
  public void show() {

    if (mainView == null) {
      buildScreen();
    }
    mainView.requestLayout();
    main.setVisibility(View.VISIBLE);
    main.bringToFront();
    main.invalidate();
  }
}
