/*
 * Builds and manages an overlay form for entering a configuration name, server IP address and
 * server port. initialize reads position, size, color and font settings from a string parameter
 * table, turns percentage geometry into pixel sizes measured against the device screen, and
 * attaches a hidden FrameLayout to the parent program. setServerAddress stores the values to show
 * and picks the action button's mode: finish with Done, or ask for a server scan. show then
 * rebuilds every child view from those stored fields and makes the overlay visible. The button
 * either hands the space-stripped entries back to the parent program and hides the form, or asks
 * the parent to scan; initialize must run before show, because show relies on main and the pixel
 * sizes.
 */
package mobile.accucount;

import android.app.Service;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * Parsed settings and pixel geometry live in fields so that show can rebuild the whole view tree
 * again and again from the same values; the view objects themselves are replaced on every show.
 */
public class ServerConnectionScreen {

    /**
     * Table given to initialize, with every value read as a String; when it is null, initialize
     * keeps the defaults below and takes its orientation from the parent program.
     */
    Hashtable parameters;
    /**
     * Parent program, which supplies the context, activity, window, assets, localized literals and
     * screen size, and which receives the entered address or the scan request.
     */
    AccuCount program = null;
    LinearLayout mainView = null;
    LinearLayout headingView = null;
    LinearLayout configNameView = null;
    LinearLayout serverIPView = null;
    LinearLayout serverPortView = null;
    /**
     * Only show assigns the view fields; doneButton is also read by the IP and port text watchers
     * to update its label.
     */
    TextView messageTextView = null;
    LinearLayout buttonView = null;
    FrameLayout main = null;
    TextView configNameTextView = null;
    TextView serverAddressTextView = null;
    TextView serverPortTextView = null;
    EditText configNameEditText = null;
    EditText serverAddressEditText = null;
    EditText serverPortEditText = null;
    LinearLayout messageView = null;
    Button doneButton = null;

    /**
     * Panel position and size as percentages of the device screen; the defaults of 0, 0, 100 and
     * 100 cover the full screen.
     */
    int top = 0;
    int left = 0;
    int width = 100;
    int height = 100;
    public boolean portrait = true;
    /**
     * Passed to setTextSize for the heading, labels, edit fields and button.
     */
    int fontSize = 18;
    /**
     * Smaller size for the red message line, derived from fontSize in initialize.
     */
    int fontSmallSize = 18;
    /**
     * Typeface style constant chosen from fontStyle; 0 is Typeface.NORMAL and is kept when no
     * style name matches.
     */
    int fontStyleNumber = 0;
    String fontStyle = "Plain";
    String fontName = "android:arial";
    Typeface typeface = null;
    Typeface bold = null;
    int background = Color.WHITE;
    int textColor = Color.BLACK;
    int borderColor = 0;
    /**
     * Pixel geometry computed once in initialize from the percentages and the device screen size,
     * and reused by every show.
     */
    int viewWide = 100;
    int viewHigh = 100;
    int viewTop = 0;
    int viewLeft = 0;
    /**
     * Height of the black heading strip, one tenth of viewHigh.
     */
    int headingHigh = 0;
    /**
     * Base row height that the row heights, margins, message height and button size in show are
     * scaled from.
     */
    int row = 0;
    int column = 0;
    /**
     * Side margin of the button, one fortieth of the panel's shorter side.
     */
    int border = 0;
    /**
     * Set from the screen density in initialize: 38, 50 or 76 for low, medium or high, and 20 for
     * any other density.
     */
    int titleHeight = 20;
    String configName = "";
    String serverIP = "";
    String serverPort = "";
    /**
     * Also acts as the button's mode: onClick compares it with the localized "Done" literal to
     * choose between finishing and scanning.
     */
    String buttonText = "";
    String messageText = "";


    /**
     * Only stores the parent; no views exist until initialize runs.
     */
    public ServerConnectionScreen(AccuCount parentProgram)
    {
        program = parentProgram;
    }


    /**
     * Must be called once before show: it creates main and the first mainView, parses params,
     * loads the typeface and computes every pixel size that show uses.
     */
    public void initialize(Hashtable params) {
        main = new FrameLayout(program.getContext());
        main.setFocusable(false);
        mainView = new LinearLayout(program.getContext());
        parameters = params;

        // Reads the display metrics only to choose titleHeight by density bucket; any other
        // densityDpi leaves the default of 20.
        DisplayMetrics metrics = new DisplayMetrics();
        program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                titleHeight = 38;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                titleHeight = 50;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                titleHeight = 76;
                break;
        }
        if (params != null) {
            String v;
            // Top, Left, Width and Height go through Integer.parseInt without a try, so a
            // non-numeric value throws NumberFormatException out of initialize; an empty or
            // missing value keeps the default.
            v = (String) params.get("Top");
            if (v != null && v.length() > 0)
                top = Integer.parseInt(v);
            v = (String) params.get("Left");
            if (v != null && v.length() > 0)
                left = Integer.parseInt(v);
            v = (String) params.get("Width");
            if (v != null && v.length() > 0)
                width = Integer.parseInt(v);
            v = (String) params.get("Height");
            if (v != null && v.length() > 0)
                height = Integer.parseInt(v);
            String orientation = (String) params.get("Orientation");
            // A missing Orientation, or any value other than "Landscape" (in any case), leaves
            // portrait true.
            if (orientation != null && orientation.compareToIgnoreCase("Landscape") == 0)
                portrait = false;
            v = (String) params.get("BackgroundColor");
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; a string it rejects
            // falls back to white here, to transparent for the border and to black for text.
            if (v != null && v.length() > 0) {
                try {
                    background = Color.parseColor(v);
                }
                catch (Exception ce) {
                    background = Color.WHITE;
                }
            }
            v = (String) params.get("BorderColor");
            if (v != null && v.length() > 0) {
                try {
                    borderColor = Color.parseColor(v);
                }
                catch (Exception ce) {
                    borderColor = Color.TRANSPARENT;
                }
            }
            v = (String) params.get("TextColor");
            if (v != null && v.length() > 0) {
                try {
                    textColor = Color.parseColor(v);
                }
                catch (Exception ce) {
                    textColor = Color.BLACK;
                }
            }
            // Underscores become spaces, so "Courier_New" is read as "Courier New"; a missing or
            // empty name falls back to the system arial family.
            fontName = (String) params.get("FontName");
            if (fontName != null && fontName.length() > 0)
                fontName = fontName.replaceAll("_", " ");
            else
                fontName = "android:arial";
            // May be null here; it is replaced by "Plain" after the font size has been parsed.
            fontStyle = (String) params.get("FontStyle");
            v = (String) params.get("FontSize");
            if (v != null && v.length() > 0) {
                try {
                    // Only FontSize is guarded: a non-numeric value resets it to 18.
                    fontSize = Integer.parseInt(v);
                }
                catch (NumberFormatException nfe) {
                    fontSize = 18;
                }
            }
            // Integer division runs before the multiply, so only whole tens count: 18 gives
            // (18/10)*7 = 1*7 = 7, 25 gives 14, and any size under 10 gives 0.
            fontSmallSize = (fontSize / 10) * 7;
            if (fontStyle == null)
                fontStyle = "Plain";
            // The three checks ignore case and are exclusive, so at most one of them applies; a
            // value such as "Plain" keeps style 0.
            if (fontStyle.compareToIgnoreCase("BOLD") == 0)
                fontStyleNumber = Typeface.BOLD;
            if (fontStyle.compareToIgnoreCase("ITALIC") == 0)
                fontStyleNumber = Typeface.ITALIC;
            if (fontStyle.compareToIgnoreCase("BOLDITALIC") == 0)
                fontStyleNumber = Typeface.BOLD_ITALIC;
        }
        // substring(8) drops the eight characters of "android:", so "android:arial" asks
        // Typeface.create for the "arial" family; a bold variant of the same family is also kept.
        if (fontName.toLowerCase().contains("android:")) {
            String familyName = fontName.substring(8);
            typeface = Typeface.create(familyName, fontStyleNumber);
            bold = Typeface.create(familyName, Typeface.BOLD);
        }
        else {
            // Any other name loads an asset file with the name lowercased, so "Courier New" loads
            // "courier new.ttf"; if loading throws, a toast reports the file and typeface stays
            // null, and the button then gets null passed to setTypeface.
            String fileName = fontName + ".ttf";
            try {
                    typeface = Typeface.createFromAsset(program.getAssets(), fileName.toLowerCase());
            }
            catch (Exception fe) {

                Toast.makeText(program.getContext(), "Font " + fileName + " doesn't exist for this app", Toast.LENGTH_LONG).show();
            }
        }
        // Without parameters, orientation follows the parent program's current isPortrait flag.
        if (parameters == null)
            portrait = program.isPortrait;
        // The screen size returned for the chosen orientation is the base for every percentage
        // below.
        Point screen = program.getDeviceScreenSize(portrait, false);
        int deviceWide = screen.x;
        int deviceHigh = screen.y;
        // Taller than wide in the natural rotation
        boolean tallScreen = false;
        int rotation = program.getActivity().getWindowManager().getDefaultDisplay().getRotation();
        // tallScreen is true only for a portrait-shaped screen in rotation 0. It decides whether
        // border scales from the width or the height, and whether the body is split into 11 rows
        // or 12.
        tallScreen = deviceHigh > deviceWide && rotation == Surface.ROTATION_0;
        // The arithmetic is integer, so the value is already truncated before Math.round: width 80
        // on a 1080-pixel screen gives 80*1080/100 = 864.
        viewWide = Math.round(width * deviceWide / 100);
        viewHigh = Math.round(height * deviceHigh / 100);
        viewTop = Math.round(deviceHigh * top / 100);
        viewLeft = Math.round(deviceWide * left / 100);

        // Border scales from the narrower side: on a tall 1080x1920 screen at full size, border =
        // 1080/40 = 27.
        if (tallScreen)
            border = viewWide / 40;
        else
            border = viewHigh / 40;
        // On a tall 1080x1920 panel, headingHigh = 192, row = (1920-192)/11 = 157 and column =
        // 540; on other screens the body is split into 12 rows instead.
        headingHigh = viewHigh/10;
        if (tallScreen)
            row = (viewHigh - headingHigh) / 11;
        else
            row = (viewHigh - headingHigh) / 12;
        column = viewWide / 2;
        // The first mainView gets the exact panel size, placed at viewLeft and viewTop inside
        // main.
        FrameLayout.LayoutParams areaParams = new FrameLayout.LayoutParams(viewWide , viewHigh);
        areaParams.setMargins(viewLeft, viewTop, 0, 0);
        areaParams.gravity=Gravity.TOP;
        mainView.setBackgroundColor(Color.WHITE);
        // main fills the whole parent area with dark gray, so the parts outside the panel show as
        // a gray backdrop.
        main.setBackgroundColor(Color.rgb(75, 75, 75));
        main.addView(mainView, areaParams);
        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        program.addView(main, rowParams);
        mainView.requestLayout();
        // The overlay stays hidden until show is called.
        main.setVisibility(View.INVISIBLE);
    }


    /**
     * Stores the values show will display; the views do not change until the next show, because
     * they are rebuilt from these fields there.
     */
    public void setServerAddress(String cfgName, String ip, String port) {

        // An empty or null name falls back to one of two defaults chosen by the parent's
        // isPortrait flag, not by this screen's portrait field.
        if(cfgName != null && !cfgName.isEmpty())
            configName = cfgName;
        else if(program.isPortrait)
            configName = "AccuCount";
        else
            configName = "AccuCount_Tablet";
        serverIP = ip;
        serverPort = port;

        // Only when both IP and port are non-empty does the button start in Done mode with no
        // message; otherwise it shows a prompt and starts in scan mode.
        if(serverIP != null && !serverIP.isEmpty() && serverPort != null && !serverPort.isEmpty()) {
            buttonText = program.getLiteral("Done");
            messageText = "";
        }
        else {
            messageText = program.getLiteral("Enter IP and Port or press Scan");
            buttonText = program.getLiteral("Scan for AccuServer");
        }

        InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with the forced-show flag.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }


    /**
     * False before initialize, when main is still null, and false while hidden.
     */
    public boolean isShowing() {

        if(main != null && main.getVisibility() == View.VISIBLE)
        return true;
        else
            return false;
    }


    /**
     * Only hides main; the stored fields and the current views stay, and show rebuilds the views
     * anyway.
     */
    public void hide() {

        if(main != null)
            main.setVisibility(View.INVISIBLE);


    }


    /**
     * Applies the stored orientation through the parent, then throws away every earlier view and
     * builds the form afresh from the stored fields and geometry.
     */
    public void show() {
        if(portrait)
            program.setPortrait();
        else
            program.setLandscape();
        // Removes the mainView added by initialize or by an earlier show, so main only ever holds
        // a single panel.
        main.removeAllViews();

        mainView = new LinearLayout(program.getContext());
        headingView = new LinearLayout(program.getContext());
        configNameView = new LinearLayout(program.getContext());
        serverIPView = new LinearLayout(program.getContext());
        serverPortView = new LinearLayout(program.getContext());
        messageView = new LinearLayout(program.getContext());
        buttonView = new LinearLayout(program.getContext());
        mainView.setFocusable(false);
        headingView.setFocusable(false);
        configNameView.setFocusable(false);
        serverIPView.setFocusable(false);
        serverPortView.setFocusable(false);
        messageView.setFocusable(false);
        buttonView.setFocusable(false);
        headingView.setBackgroundColor(Color.BLACK);
        configNameView.setBackgroundColor(background);
        serverIPView.setBackgroundColor(background);
        serverPortView.setBackgroundColor(background);
        messageView.setBackgroundColor(background);
        buttonView.setBackgroundColor(Color.rgb(75, 75, 75));
        mainView.setBackgroundColor(Color.WHITE);
        // Unlike initialize, this panel fills main, minus the left and top margins, instead of
        // taking the fixed viewWide by viewHigh size.
        FrameLayout.LayoutParams areaParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        areaParams.setMargins(viewLeft, viewTop, 0, 0);
        areaParams.gravity=Gravity.TOP;

        mainView.setOrientation(LinearLayout.VERTICAL);
        headingView.setOrientation(LinearLayout.VERTICAL);
        configNameView.setOrientation(LinearLayout.HORIZONTAL);
        serverIPView.setOrientation(LinearLayout.HORIZONTAL);
        serverPortView.setOrientation(LinearLayout.HORIZONTAL);
        messageView.setOrientation(LinearLayout.HORIZONTAL);
        headingView.setGravity(Gravity.CENTER);
        TextView headingTextView = new TextView(program.getContext());
        headingTextView.setBackgroundColor(Color.BLACK);
        headingTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        headingTextView.setTextColor(Color.LTGRAY);
        headingTextView.setText(program.getLiteral("Connection Settings for Device"));
        headingTextView.setTextSize(fontSize);

        configNameTextView = new TextView(program.getContext());
        configNameTextView.setBackgroundColor(background);
        configNameTextView.setGravity(Gravity.RIGHT);
        configNameTextView.setText(program.getLiteral("Config Name:"));
        configNameTextView.setTextColor(Color.GRAY);
        configNameTextView.setTextSize(fontSize);
        configNameTextView.setFocusable(false);
        configNameEditText = new EditText(program.getContext());
        configNameEditText.setBackgroundColor(background);
        configNameEditText.setGravity(Gravity.LEFT);
        configNameEditText.setTextColor(Color.BLACK);
        configNameEditText.setTextSize(fontSize);
        configNameEditText.setSingleLine();
        configNameEditText.setPadding(10, 0, 0, 2);
        // The config name is filled in only when an IP is known, so with no IP the field starts
        // blank even though configName holds a default.
        if(serverIP != null && !serverIP.isEmpty()) {
            configNameEditText.setText(configName);
            configNameEditText.setSelection(0);
        }
        // Sets only the cap-words flag, with no input class bits.
        configNameEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        try {

            // Uses reflection to point the private mCursorDrawableRes field at a black cursor
            // drawable; any exception is ignored, and the platform's default cursor is kept.
            final Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(configNameEditText, R.drawable.blackcursor);
        }
        catch (Exception expt) {
        }
        // On finger lift the field takes focus and asks for the keyboard; returning true consumes
        // that event, so the EditText's own handling of the lift is skipped, while every other
        // action is passed through.
        configNameEditText.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent ev) {

                                                if (ev.getAction() == MotionEvent.ACTION_UP) {
                                                    InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                                                    configNameEditText.requestFocusFromTouch();
                                                    imm.showSoftInput(configNameEditText, InputMethodManager.SHOW_IMPLICIT);
                                                    return true;
                                                }
                                                return false;
                                            }
                                        }
        );
        // Gaining focus switches the window's soft input mode so the keyboard is kept visible.
        configNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

                        @Override
                        public void onFocusChange(View arg0, boolean focused) {

                            if (focused == true) {
                                InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                                configNameEditText.requestFocus();
                                program.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        }
                    }

        );
        // Unlike the IP and port watchers, this one never touches buttonText or the button label.
        configNameEditText.addTextChangedListener(new TextWatcher() {

                                                      public void afterTextChanged(Editable s) {

                                                          String config = configNameEditText.getText().toString();
                                                          config = config.replace(" ", "");
                                                      }


                                                      public void beforeTextChanged(CharSequence s, int start,
                                                                                    int count, int after) {
                                                      }


                                                      public void onTextChanged(CharSequence s, int start,
                                                                                int before, int count) {
                                                      }
                                                  }
        );
        serverAddressTextView = new TextView(program.getContext());
        serverAddressTextView.setBackgroundColor(background);
        serverAddressTextView.setGravity(Gravity.RIGHT);
        serverAddressTextView.setText(program.getLiteral("Server IP:"));
        serverAddressTextView.setTextColor(Color.GRAY);
        serverAddressTextView.setTextSize(fontSize);
        serverAddressTextView.setFocusable(false);
        serverAddressEditText = new EditText(program.getContext());
        serverAddressEditText.setBackgroundColor(background);
        serverAddressEditText.setGravity(Gravity.LEFT);
        serverAddressEditText.setTextColor(Color.BLACK);
        serverAddressEditText.setTextSize(fontSize);
        serverAddressEditText.setSingleLine();
        serverAddressEditText.setPadding(10, 0, 0, 2);
        // The text is set before the watcher below is attached, so it does not fire during setup,
        // when doneButton is still null or left over from a previous show.
        if(serverIP != null && !serverIP.isEmpty()) {
            serverAddressEditText.setText(serverIP);
            serverAddressEditText.setSelection(0);
        }
        serverAddressEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        try {

            final Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(serverAddressEditText, R.drawable.blackcursor);
        }
        catch (Exception expt) {
        }
        serverAddressEditText.setOnTouchListener(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View v, MotionEvent ev) {

                                                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                                                        InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                                                        serverAddressEditText.requestFocusFromTouch();
                                                        imm.showSoftInput(serverAddressEditText, InputMethodManager.SHOW_IMPLICIT);
                                                        return true;
                                                    }
                                                    return false;
                                                }
                                            }
        );
        serverAddressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

                                                      @Override
                                                      public void onFocusChange(View arg0, boolean focused) {

                                                          if (focused == true) {
                                                              InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                                                              serverAddressEditText.requestFocus();
                                                              program.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                                          }
                                                      }
                                                  }

        );
        serverAddressEditText.addTextChangedListener(new TextWatcher() {

                                                  public void afterTextChanged(Editable s) {

                                                      // Spaces are removed before the test, so "  " counts
                                                      // as empty and switches the button to scan mode; any
                                                      // other text switches it to Done, whether or not the
                                                      // port is filled.
                                                      String ip = serverAddressEditText.getText().toString();
                                                      ip = ip.replace(" ", "");
                                                      if(!ip.isEmpty())
                                                          buttonText = program.getLiteral("Done");
                                                      else
                                                          buttonText = program.getLiteral("Scan for AccuServer");
                                                      doneButton.setText(buttonText);
                                                  }


                                                  public void beforeTextChanged(CharSequence s, int start,
                                                                                int count, int after) {
                                                  }


                                                  public void onTextChanged(CharSequence s, int start,
                                                                            int before, int count) {
                                                  }
                                              }
        );
        serverPortTextView = new TextView(program.getContext());
        serverPortTextView.setBackgroundColor(background);
        serverPortTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        serverPortTextView.setText(program.getLiteral("Server Port:"));
        serverPortTextView.setTextColor(Color.GRAY);
        serverPortTextView.setTextSize(fontSize);
        serverPortTextView.setFocusable(false);
        serverPortEditText = new EditText(program.getContext());
        serverPortEditText.setBackgroundColor(background);
        serverPortEditText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        serverPortEditText.setTextColor(Color.BLACK);
        serverPortEditText.setTextSize(fontSize);
        serverPortEditText.setSingleLine();
        serverPortEditText.setSelection(0);
        serverPortEditText.setPadding(10, 0, 0, 2);
        // Unlike the other two fields, the port is filled in without any check; it is still set
        // before its watcher is attached.
        serverPortEditText.setText(serverPort);
        // A numeric input type gives the keyboard digit entry for the port.
        serverPortEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        try {

            final Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(serverPortEditText, R.drawable.blackcursor);
        }
        catch (Exception expt) {
        }
        serverPortEditText.setOnTouchListener(new View.OnTouchListener() {
                                                 @Override
                                                 public boolean onTouch(View v, MotionEvent ev) {

                                                     if (ev.getAction() == MotionEvent.ACTION_UP) {
                                                         InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                                                         serverPortEditText.requestFocusFromTouch();
                                                         imm.showSoftInput(serverPortEditText, InputMethodManager.SHOW_IMPLICIT);
                                                         return true;
                                                     }
                                                     return false;
                                                 }
                                             }
        );
        serverPortEditText.addTextChangedListener(new TextWatcher() {

                                                      public void afterTextChanged(Editable s) {

                                                          String port = serverPortEditText.getText().toString();
                                                          port = port.replace(" ", "");
                                                          // Looks only at the port field, so the field edited
                                                          // last decides the label: clearing the port switches
                                                          // to scan mode even while an IP is present.
                                                          if(!port.isEmpty())
                                                              buttonText = program.getLiteral("Done");
                                                          else
                                                              buttonText = program.getLiteral("Scan for AccuServer");
                                                          doneButton.setText(buttonText);
                                                      }


                                                      public void beforeTextChanged(CharSequence s, int start,
                                                                                    int count, int after) {
                                                      }


                                                      public void onTextChanged(CharSequence s, int start,
                                                                                int before, int count) {
                                                      }
                                                  }
        );
        // The message from setServerAddress is shown in red at fontSmallSize, which is 7 for the
        // default size of 18.
        messageTextView = new TextView(program.getContext());
        messageTextView.setBackgroundColor(background);
        messageTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        messageTextView.setText(messageText);
        messageTextView.setTextColor(Color.RED);
        messageTextView.setTextSize(fontSmallSize);
        messageTextView.setFocusable(false);
        doneButton = new Button(program.getContext());
        doneButton.setText(buttonText);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setTextColor(Color.BLACK);
        doneButton.setTextSize(fontSize);
        doneButton.setTypeface(typeface);
        doneButton.setId(7009);
        StateListDrawable states = new StateListDrawable();
        // getIdentifier returns 0 for a missing resource, so each of the three button graphics
        // falls back to the "number" drawable when its own drawable is absent.
        int resId = program.getActivity().getResources().getIdentifier("greenup", "drawable", program.getActivity().getPackageName());
        if(resId <= 0)
            resId = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
        int graphic1 = resId;
        resId = program.getActivity().getResources().getIdentifier("greendown", "drawable", program.getActivity().getPackageName());
        if(resId <= 0)
            resId = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
        int graphic4 = resId;
        resId = program.getActivity().getResources().getIdentifier("numberdown", "drawable", program.getActivity().getPackageName());
        if(resId <= 0)
            resId = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
        int graphic3 = resId;
        // A StateListDrawable uses the first entry whose states all match, so pressed is checked
        // before focused and enabled, and the empty state set at the end matches any state.
        states.addState(new int[] {android.R.attr.state_pressed}, program.getActivity().getResources().getDrawable(graphic4));
        states.addState(new int[] {android.R.attr.state_focused}, program.getActivity().getResources().getDrawable(graphic1));
        states.addState(new int[] {android.R.attr.state_enabled}, program.getActivity().getResources().getDrawable(graphic1));
        states.addState(new int[] {-android.R.attr.state_checkable}, program.getActivity().getResources().getDrawable(graphic3));
        states.addState(new int[] { }, program.getActivity().getResources().getDrawable(graphic1));
        doneButton.setBackgroundDrawable(states);
        doneButton.setPadding(0, 0, 0, 0);
        doneButton.setEnabled(true);
        // Because the button cannot take focus, tapping it leaves focus on the edit field.
        doneButton.setFocusable(false);
        doneButton.setOnClickListener(new View.OnClickListener() {

                                          @Override
                                          public void onClick(View v) {

                                              // The mode comes from the label text: a match with
                                              // the localized "Done" literal means finish, and
                                              // anything else means scan.
                                              if(buttonText.compareTo(program.getLiteral("Done")) == 0) {
                                                  // All three entries have every space removed, so a
                                                  // port typed as "80 80" is passed on as "8080".
                                                  String config = configNameEditText.getText().toString();
                                                  config = config.replace(" ", "");
                                                  String ip = serverAddressEditText.getText().toString();
                                                  ip = ip.replace(" ", "");
                                                  String port = serverPortEditText.getText().toString();
                                                  port = port.replace(" ", "");
                                                  // With both IP and port present, the keyboard is
                                                  // closed and the form hidden before the parent
                                                  // receives the values; otherwise show rebuilds the
                                                  // form from the stored fields, so the typed entries
                                                  // are replaced with the values last given to
                                                  // setServerAddress.
                                                  if(!ip.isEmpty() && !port.isEmpty()) {
                                                      InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
                                                      imm.hideSoftInputFromWindow(main.getApplicationWindowToken(), 0);
                                                      hide();
                                                      program.setServerAddress(config, ip, port);
                                                  }
                                                  else
                                                      show();
                                              }
                                              else // scan
                                                  program.performServerScan();
                                          }

                                      }

        );
        buttonView.setGravity(Gravity.CENTER);
        // Labels and the config name and IP fields each take half the panel width, so a label and
        // its field fill one row; the port field takes only a quarter.
        LinearLayout.LayoutParams configNameLabelParams = new LinearLayout.LayoutParams(viewWide / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        configNameLabelParams.gravity = Gravity.RIGHT;
        configNameLabelParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams configNameEditParams = new LinearLayout.LayoutParams(viewWide / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        configNameEditParams.gravity = Gravity.LEFT;
        configNameEditParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams serverAddressLabelParams = new LinearLayout.LayoutParams(viewWide / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        serverAddressLabelParams.gravity = Gravity.RIGHT;
        serverAddressLabelParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams serverAddressEditParams = new LinearLayout.LayoutParams(viewWide / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        serverAddressEditParams.gravity = Gravity.LEFT;
        serverAddressEditParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams serverPortLabelParams = new LinearLayout.LayoutParams(viewWide / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        serverPortLabelParams.gravity = Gravity.RIGHT;
        serverPortLabelParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams serverPortEditParams = new LinearLayout.LayoutParams(viewWide / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        serverPortEditParams.gravity = Gravity.LEFT;
        serverPortEditParams.setMargins(0, 0, 0, 0);
        // The message box spans the panel and is half a row tall, 78 pixels when row is 157.
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(viewWide, row / 2);
        messageParams.gravity = Gravity.CENTER;
        messageParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, row);
        itemParams.gravity = Gravity.TOP;
        // row/5*3 divides first, so with row 157 the config row's top gap is 31*3 = 93 pixels.
        itemParams.setMargins(0, row/5*3, 0, 0);
        LinearLayout.LayoutParams serverAddressRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, row);
        serverAddressRowParams.gravity = Gravity.TOP;
        serverAddressRowParams.setMargins(0, 0, 0, row/5);
        LinearLayout.LayoutParams portRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, row);
        portRowParams.gravity = Gravity.TOP;
        portRowParams.setMargins(0, 0, 0, row/10);
        LinearLayout.LayoutParams messageRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageRowParams.gravity = Gravity.TOP;
        messageRowParams.setMargins(0, 0, 0, row/5);
        LinearLayout.LayoutParams headingRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headingHigh);
        headingRowParams.gravity = Gravity.TOP;
        headingRowParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(viewWide, ViewGroup.LayoutParams.WRAP_CONTENT);
        headingParams.gravity = Gravity.CENTER;
        headingParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams bottomRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, row * 2);
        bottomRowParams.gravity = Gravity.BOTTOM;
        bottomRowParams.setMargins(0, 0, 0, 0);
        // The button is two thirds of the panel wide and one row high, with border pixels at each
        // side and half a row above it, inside a bottom strip two rows tall.
        LinearLayout.LayoutParams signonButtonParams = new LinearLayout.LayoutParams(viewWide/3 * 2, row);
        signonButtonParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        signonButtonParams.setMargins(border, row/2, border, 0);
        headingView.addView(headingTextView, headingParams);
        configNameView.addView(configNameTextView, configNameLabelParams);
        configNameView.addView(configNameEditText, configNameEditParams);
        serverIPView.addView(serverAddressTextView, serverAddressLabelParams);
        serverIPView.addView(serverAddressEditText, serverAddressEditParams);
        serverPortView.addView(serverPortTextView, serverPortLabelParams);
        serverPortView.addView(serverPortEditText, serverPortEditParams);
        messageView.addView(messageTextView, messageParams);
        buttonView.addView(doneButton, signonButtonParams);
        // The order of these addView calls sets the vertical order: heading, config name, IP,
        // port, message, then the button.
        mainView.addView(headingView, headingRowParams);
        mainView.addView(configNameView, itemParams);
        mainView.addView(serverIPView, serverAddressRowParams);
        mainView.addView(serverPortView, portRowParams);
        mainView.addView(messageView, messageRowParams);
        mainView.addView(buttonView, bottomRowParams);


        // bringToFront puts the overlay above its siblings in the parent, and invalidate requests
        // a redraw.
        main.addView(mainView, areaParams);
        mainView.requestLayout();
        main.setVisibility(View.VISIBLE);
        main.bringToFront();
        main.invalidate();

        InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        // Focus goes to the IP field and the soft keyboard is toggled with the forced-show flag,
        // the same call setServerAddress makes.
        serverAddressEditText.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
