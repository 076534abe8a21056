/*
 * Builds and shows a password login panel over the AccuCount host view. initialize reads
 * placement, orientation, colour and font settings from a parameter table. It turns the percentage
 * placement into pixel sizes and adds an empty, invisible frame to the host. show must run after
 * initialize, because it reuses that frame and those stored sizes to rebuild the panel from
 * scratch: an optional heading with logo and version text, a prompt, a label and a password field.
 * getPassword reads the field that show created, while hide and isShowing work only through the
 * outer frame's visibility.
 */
package mobile.accucount;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class LoginScreen {
    /**
     * Host object that supplies the context, activity, assets, translated literals, screen size
     * and orientation changes.
     */
    AccuCount program = null;
    LinearLayout mainView = null;
    LinearLayout headingView = null;
    LinearLayout loginView = null;
    /**
     * Outer frame that fills the host; hide, show and isShowing all work through this frame's
     * visibility.
     */
    FrameLayout main = null;
    /**
     * Created by show and replaced on every show, so getPassword returns an empty string until the
     * first show.
     */
    EditText passwordEditText = null;
    Drawable logo = null;

    /**
     * Top, Left, Width and Height are percentages of the screen, read in initialize; the defaults
     * place a full-screen panel at the top left.
     */
    int top = 0;
    int left = 0;
    int width = 100;
    int height = 100;
    /**
     * Pixel sizes worked out in initialize and reused by show for the panel and its children.
     */
    int viewWide = 100;
    int viewHigh = 100;
    int viewTop = 0;
    int viewLeft = 0;
    int headingHigh = 0;
    int iconSize = 0;
    /**
     * One ninth of the panel height; show uses it as the gap under the prompt and takes it off the
     * login area's height.
     */
    int row = 0;
    int column = 0;
    int border = 0;
    /**
     * Overwritten by the display density in initialize and only used when swapping dimensions
     * before KitKat.
     */
    int titleHeight = 20;
    public boolean portrait = true;
    int fontSize = 20;
    /**
     * typeface follows FontStyle; bold and italic are only set for "android:" font names, so
     * italic stays null when the font comes from assets.
     */
    Typeface typeface = null;
    Typeface bold = null;
    Typeface italic = null;
    int background = Color.TRANSPARENT;
    int textColor = Color.WHITE;
    int borderColor = Color.TRANSPARENT;
    int stripeColor = Color.TRANSPARENT;
    public boolean displayHeading = true;

    /**
     * Parameter table kept from the last initialize call.
     */
    Hashtable parameters;

    public LoginScreen(AccuCount acuProgram){
        program = acuProgram;         
    }

    /**
     * Must run before show, which needs main and the computed sizes; a null table keeps every
     * default except the orientation and size work below.
     */
    public void initialize(Hashtable parameters){
        main = new FrameLayout(program.getContext());
        main.setFocusable(false);
        mainView = new LinearLayout(program.getContext());
        this.parameters = parameters;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int density = displaymetrics.densityDpi;
        // Densities other than the three listed keep titleHeight at its default of 20.
        switch (density) {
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

        boolean wide = false;
        if(parameters != null){
            String s = (String) parameters.get("Top");
            // Empty or absent entries keep the defaults; present values are whole-number
            // percentages.
            if(s != null && s.length() > 0)top = Integer.parseInt(s);
            s = (String) parameters.get("Left");
            if(s != null && s.length() > 0)left = Integer.parseInt(s);
            s = (String) parameters.get("Width");
            if(s != null && s.length() > 0)width = Integer.parseInt(s);
            s = (String) parameters.get("Height");
            if(s != null && s.length() > 0)height = Integer.parseInt(s);
            s = (String)parameters.get("Orientation");
            if(s != null){
                // Only "Landscape" in any case clears portrait; any other value keeps the default
                // portrait layout.
                if(s.compareToIgnoreCase("Landscape") == 0){
                    portrait = false;
                }
            }

            s = (String) parameters.get("DisplayHeading");
            if(s != null){
                try{
                    // parseBoolean gives true only for "true" in any case, so a value such as
                    // "yes" hides the heading.
                    displayHeading = Boolean.parseBoolean(s);
                }
                catch (Exception e){
                    displayHeading = true;
                }
            }
            
            String colorText = (String) parameters.get("BackgroundColor");
            if(colorText != null && colorText.length() > 0){
                try {
                    // Color.parseColor takes forms such as "#RRGGBB" or a colour name; text it
                    // rejects throws and falls back to the colour set in the catch.
                    background = Color.parseColor(colorText);
                }
                catch (Exception e){
                    background = Color.WHITE;
                }
            }
            colorText = (String) parameters.get("BorderColor");
            if(colorText != null && colorText.length() > 0){
                try {
                    borderColor = Color.parseColor(colorText);
                }
                catch (Exception e){
                    borderColor = Color.TRANSPARENT;
                }
            }
            colorText = (String) parameters.get("StripeColor");
            if(colorText != null && colorText.length() > 0){
                try {
                    stripeColor = Color.parseColor(colorText);
                }
                catch (Exception e){
                    stripeColor = Color.TRANSPARENT;
                }
            }
            String fontColor = (String) parameters.get("TextColor");
            if(fontColor != null && fontColor.length() > 0){
                try {
                    textColor = Color.parseColor(fontColor);
                }
                catch (Exception e){
                    textColor = Color.BLUE;
                }
            }
            String fontName = (String) parameters.get("FontName");
            // Underscores stand in for spaces, so "android:sans_serif" becomes "android:sans
            // serif"; with no name the built-in "arial" family is used.
            if(fontName != null && fontName.length() > 0)fontName = fontName.replaceAll("_", " ");
            else fontName = "android:arial";
            String fontStyle = (String) parameters.get("FontStyle");
            String fSize = (String) parameters.get("FontSize");
            if(fSize != null && fSize.length() > 0){
                try{
                    fontSize = Integer.parseInt(fSize);
                }
                catch (NumberFormatException e){
                    fontSize = 20;
                }
            }

            // Style names are matched whole and in any case, so "Bold Italic" with a space stays
            // NORMAL.
            if(fontStyle == null)fontStyle = "Plain";
            int style = Typeface.NORMAL;
            if(fontStyle.compareToIgnoreCase("BOLD") == 0)style = Typeface.BOLD;
            if(fontStyle.compareToIgnoreCase("ITALIC") == 0)style = Typeface.ITALIC;
            if(fontStyle.compareToIgnoreCase("BOLDITALIC") == 0)style = Typeface.BOLD_ITALIC;
            if(fontName.toLowerCase().contains("android:")){
                // substring(8) drops the eight characters of "android:", so "android:arial" asks
                // Typeface.create for the family "arial".
                fontName = fontName.substring(8);
                typeface = Typeface.create(fontName, style);
                bold = Typeface.create(fontName, Typeface.BOLD);
                italic = Typeface.create(fontName, Typeface.ITALIC);
            }
            else{
                // Other names load a lowercased ".ttf" from the app assets, e.g. "MyFont" reads
                // "myfont.ttf"; a load failure only shows a toast and leaves typeface null.
                fontName = fontName + ".ttf";
                try {
                    typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase());
                }
                catch (Exception e){
                    Toast.makeText(program.getContext(), "Font " + fontName + " doesn't exist for this app", Toast.LENGTH_LONG).show();
                }
            }
        }

        // Orientation is applied before measuring so that the screen size below matches the
        // requested orientation.
        if(portrait)program.setPortrait();
        else program.setLandscape();

        Point screenSize = program.getDeviceScreenSize(portrait, false);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;
        int rotation = program.getActivity().getWindowManager().getDefaultDisplay().getRotation();
        // The screen counts as wide unless it is taller than it is wide and at its natural
        // rotation, so any rotated display is treated as wide.
        if(screenHeight > screenWidth && rotation == Surface.ROTATION_0)wide = false;
        else wide = true;

        // Portrait requested while the screen is still wide: swap the dimensions
        if(portrait && wide == true){
            // From KitKat on, the metrics are simply swapped; before that, titleHeight is moved
            // between them, e.g. 1280x720 metrics at high density give 720+76=796 wide and
            // 1280-76=1204 high.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                screenWidth = program.getContext().getResources().getDisplayMetrics().heightPixels;
                screenHeight = program.getContext().getResources().getDisplayMetrics().widthPixels;
            }
            else{
                int heightPixels = program.getContext().getResources().getDisplayMetrics().heightPixels;
                int widthPixels = program.getContext().getResources().getDisplayMetrics().widthPixels;
                screenWidth = heightPixels + titleHeight;
                screenHeight = widthPixels - titleHeight;
            }
        }

        // Integer multiply and divide run before Math.round, so results are truncated: Width 85 on
        // a 1080-pixel screen gives 91800/100 = 918.
        viewWide = Math.round(screenWidth * width / 100);
        viewHigh = Math.round(screenHeight * height / 100);
        viewTop = Math.round(screenHeight * top / 100);
        viewLeft = Math.round(screenWidth * left / 100);
        // The border is a fortieth of the panel width when the screen is not wide, otherwise of
        // its height, e.g. 918/40 = 22.
        if(wide == false)border = viewWide / 40;
        else border = viewHigh / 40;

        headingHigh = screenHeight / 10;
        // Each step truncates: on a 1920-pixel height, 1920/15 = 128, /10 = 12, *7 = 84 pixels for
        // the logo square.
        iconSize = (screenHeight / 15) / 10 * 7;
        row = viewHigh / 9;
        column = viewWide / 2;
        // Placeholder panel at the computed offset; show discards it and builds the real content.
        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(viewWide, viewHigh);
        mainParams.setMargins(viewLeft, viewTop, 0, 0);
        mainParams.gravity = Gravity.TOP;
        mainView.setBackgroundColor(Color.WHITE);
        main.addView(mainView, mainParams);
        program.addView(main,  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mainView.requestLayout();
        // The frame stays invisible after being added, so nothing appears until show.
        main.setVisibility(View.INVISIBLE);

    }

    public void hide(){
        if(main != null){
            main.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isShowing(){
        if(main != null && main.getVisibility() == View.VISIBLE)return true; else return false;
    }

    public String getPassword(){
        String password = "";
        if(passwordEditText != null){
            password = passwordEditText.getText().toString();
        }

        return password;
    }

    /**
     * Each call removes the previous children and builds a fresh tree, so any text typed earlier
     * is lost and passwordEditText points to a new field.
     */
    public void show(){
        if(portrait)program.setPortrait();
        else program.setLandscape();

        main.removeAllViews();
        mainView = new LinearLayout(program.getContext());
        headingView = new LinearLayout(program.getContext());
        loginView = new LinearLayout(program.getContext());
        mainView.setFocusable(false);
        headingView.setFocusable(false);

        // The heading strip is always black, while the login area and its labels use the
        // configured background colour.
        headingView.setBackgroundColor(Color.BLACK);
        loginView.setBackgroundColor(background);
        mainView.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(viewWide, viewHigh);
        mainParams.setMargins(viewLeft, viewTop, 0, 0);
        mainParams.gravity = Gravity.TOP;
        mainView.setOrientation(LinearLayout.VERTICAL);
        loginView.setOrientation(LinearLayout.VERTICAL);
        loginView.setGravity(Gravity.CENTER);
        headingView.setOrientation(LinearLayout.HORIZONTAL);
        headingView.setGravity(Gravity.CENTER);

        ImageView image = new ImageView(program.getContext());
        Environment.getExternalStorageDirectory().toString();
        // The logo is stretched by FIT_XY to fill the iconSize square set in iParams below.
        logo = program.getActivity().getResources().getDrawable(R.drawable.accucount);
        image.setImageDrawable(logo);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setBackgroundColor(Color.BLACK);

        TextView acuVersion = new TextView(program.getContext());
        acuVersion.setBackgroundColor(Color.BLACK);
        acuVersion.setGravity(Gravity.CENTER_HORIZONTAL);
        acuVersion.setTextColor(Color.WHITE);
        // Fixed text goes through getLiteral, and the version is added after the literal.
        acuVersion.setText(program.getLiteral("AccuCOUNT v") + program.getVersion());
        acuVersion.setTextSize(fontSize);
        TextView promptTextView = new TextView(program.getContext());
        promptTextView.setBackgroundColor(background);
        promptTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        promptTextView.setTextColor(Color.GRAY);
        promptTextView.setText(program.getLiteral("Log In with your User Password"));
        promptTextView.setTypeface(italic);
        promptTextView.setTextSize(fontSize);
        TextView tv2 = new TextView(program.getContext());
        tv2.setBackgroundColor(background);
        tv2.setGravity(Gravity.LEFT);
        tv2.setTextColor(Color.GRAY);
        tv2.setText(program.getLiteral("User Password:"));
        tv2.setTextSize(fontSize);

        passwordEditText = new EditText(program.getContext());
        passwordEditText.setBackgroundColor(Color.LTGRAY);
        passwordEditText.setGravity(Gravity.CENTER_HORIZONTAL);
        passwordEditText.setTextColor(Color.BLACK);
        passwordEditText.setTextSize(fontSize);
        // The password variation masks the typed characters; getPassword still returns the plain
        // text.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Use a black cursor; ignored where the private field is not available
        try{
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(passwordEditText, R.drawable.blackcursor);
        }
        catch (Exception ignored){}

        // On finger release the field takes focus and the soft keyboard is hidden; returning true
        // consumes the release, so the field's own touch handling never sees it.
        passwordEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    passwordEditText.requestFocusFromTouch();
                    imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        
        // Prompt 80% and label and field 60% of the panel width, truncated stepwise: 918/10 = 91,
        // so 728 and 546 pixels.
        LinearLayout.LayoutParams tv1Params = new LinearLayout.LayoutParams(viewWide / 10 * 8, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv1Params.gravity = Gravity.CENTER;
        tv1Params.setMargins(0, 0, 0, row);
        LinearLayout.LayoutParams tv2Params = new LinearLayout.LayoutParams(viewWide / 10 * 6, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv2Params.gravity = Gravity.CENTER;
        tv2Params.setMargins(2, 0, 0, 0);
        LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(viewWide / 10 * 6, LinearLayout.LayoutParams.WRAP_CONTENT);
        etParams.gravity = Gravity.CENTER;
        etParams.setMargins(0, 0, 0, 0);
        // The login area is the panel height minus one row and sits under the heading strip of
        // headingHigh pixels.
        LinearLayout.LayoutParams lvParams = new LinearLayout.LayoutParams(viewWide, viewHigh - row);
        lvParams.gravity = Gravity.TOP;
        lvParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams hvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headingHigh);
        hvParams.gravity = Gravity.TOP;
        hvParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vParams.gravity = Gravity.CENTER;
        // Half the border separates the version text from the logo.
        vParams.setMargins(border / 2, 0, 0, 0);
        LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iParams.gravity = Gravity.CENTER;
        iParams.setMargins(0, 0, 0, 0);

        headingView.addView(image, iParams);
        headingView.addView(acuVersion, vParams);
        // GONE, unlike INVISIBLE, frees the heading's space in the layout.
        if(displayHeading == false)headingView.setVisibility(View.GONE);
        loginView.addView(promptTextView, tv1Params);
        loginView.addView(tv2, tv2Params);
        loginView.addView(passwordEditText, etParams);
        mainView.addView(headingView, hvParams);
        mainView.addView(loginView, lvParams);
        // The panel uses the same size and margins as in initialize.
        main.addView(mainView, mainParams);
        mainView.requestLayout();
        main.setVisibility(View.VISIBLE);
        // Brings the frame above the host's other children; requestFocus comes last, once the
        // field is attached and visible.
        main.bringToFront();
        main.invalidate();
        passwordEditText.requestFocus();
    }
}
