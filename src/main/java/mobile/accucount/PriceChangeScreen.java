package mobile.accucount;

import QuasaRen.Font;
import QuasaRen.InventoryItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Timer;

/**
 * Builds and shows the price change panel for one item: the price, cost and markup fields, the
 * barcode print controls, and a second page for five price levels. initialize() must run once
 * before show(), since show() relies on the sizes and colors that initialize() computes. show()
 * rebuilds every view on each call, so all view fields and listeners point at the newest set of
 * controls.
 */
public class PriceChangeScreen {

    AccuCount program = null;
    Hashtable parameters;
    LinearLayout mainView = null;
    LinearLayout headingView = null;
    LinearLayout headingLine1View = null;
    LinearLayout sessionView = null;
    LinearLayout layoutView = null;
    LinearLayout line1View = null;
    LinearLayout line2View = null;
    LinearLayout line3View = null;
    LinearLayout line4View = null;
    LinearLayout line5View = null;
    LinearLayout priceLevelsLayout = null;
    LinearLayout priceLevelsLine1View = null;
    LinearLayout priceLevelsLine2View = null;
    LinearLayout priceLevelsLine3View = null;
    LinearLayout priceLevelsLine4View = null;
    LinearLayout priceLevelsLine5View = null;
    LinearLayout priceLevelsLine6View = null;
    FrameLayout main = null;
    TextView itemTextView = null;
    TextView descriptionTextView = null;
    EditText currentPriceEditText = null;
    EditText costEditText = null;
    EditText markupEditText = null;
    EditText barcodeQtyEditText = null;
    ToggleButton printBarcodeCheckBox = null;
    Button printBarcodeButton = null;
    TextView markupPercentTextView = null;

    TextView itemTextView2 = null;
    TextView descriptionTextView2 = null;
    EditText priceLevel1EditText = null;
    EditText priceLevel2EditText = null;
    EditText priceLevel3EditText = null;
    EditText priceLevel4EditText = null;
    EditText priceLevel5EditText = null;


    Button managePriceLevelsButton = null;
    Button priceLevelsBackButton = null;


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

    int row = 0;
    int column = 0;
    int border = 0;
    int titleHeight = 20;

    public boolean portrait = true;
    int fontSize = 20;
    int buttonWidth = 0;
    Typeface typeface = null;
    Typeface bold = null;
    Typeface italic = null;
    int background = 0;
    int textColor = Color.WHITE;
    int borderColor = 0;
    int stripeColor = 0;
    int headingBackground = 0;
    int headingTextColor = 0;

    Timer autoFocusTimer = null;
    long autoFocusResetTime = 0;

    InventoryItem currentPriceChangeItem = null;
    /**
     * One-shot guard. Set it to true just before a programmatic setText on currentPriceEditText.
     * The price watcher then skips that single change and clears the flag. If the flag is set with
     * no matching text change, the next real user edit is skipped instead.
     */
    boolean ignorePriceTextChange = false;
    /**
     * One-shot guard for markupEditText, used the same way as ignorePriceTextChange. It stops the
     * markup and price watchers from re-triggering each other in an endless loop.
     */
    boolean ignoreMarkupTextChange = false;

    // Constructor
    //
    public PriceChangeScreen(AccuCount program) {

        this.program = program;

    }  // This is the end of the PriceChangeScreen constructor.


    // Initialize the price change screen.
    //
    public void initialize(Hashtable parameters) {

        // Define a layout that is as big as the entire parent layout.
        //
        main = new FrameLayout(program.getContext());
        // The full-screen frame must not take focus, so that focus can reach the edit fields
        // inside it.
        main.setFocusable(false);
        mainView = new LinearLayout(program.getContext());

        // Save the parameters.
        //
        this.parameters = parameters;

        // Get information about the characteristics of the display.
        //
        DisplayMetrics dm = new DisplayMetrics();
        this.program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Depending on the density of the display, the title height may be different.
        //
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                titleHeight = 76;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                titleHeight = 50;
                break;
            case DisplayMetrics.DENSITY_LOW:
                titleHeight = 38;
                break;
        }

        // Look at the startup parameters for the edit price screen.
        //
        if (parameters != null) {

            // Get the top parameter.
            //
            String value = (String) parameters.get("Top");
            // Top, Left, Width and Height are percentages of the screen and must be plain
            // integers. An empty value keeps the default, but a non-numeric value makes parseInt
            // throw out of initialize.
            if (value != null && value.length() > 0)
                top = Integer.parseInt(value);

            // Get the left parameter.
            //
            value = (String) parameters.get("Left");
            if (value != null && value.length() > 0)
                left = Integer.parseInt(value);

            // Get the width parameter.
            //
            value = (String) parameters.get("Width");
            if (value != null && value.length() > 0)
                width = Integer.parseInt(value);

            // Get the height parameter.
            //
            value = (String) parameters.get("Height");
            if (value != null && value.length() > 0)
                height = Integer.parseInt(value);

            // Get the orientation parameter.
            //
            value = (String) parameters.get("Orientation");
            // Any value other than "Landscape", in any letter case, leaves the panel in portrait.
            if (value != null && value.compareToIgnoreCase("Landscape") == 0)
                portrait = false;

            // Get the background color.
            //
            value = (String) parameters.get("BackgroundColor");
            // An empty value keeps the default of 0, which is a fully transparent color. A value
            // that Color.parseColor rejects falls back to white instead.
            if (value != null && value.length() > 0) {
                try {
                    background = Color.parseColor(value);
                } catch (Exception ex) {
                    background = Color.WHITE;
                }
            }

            // Get the border color.
            //
            value = (String) parameters.get("BorderColor");
            // A border color that cannot be parsed falls back to 0, which is transparent.
            if (value != null && value.length() > 0) {
                try {
                    borderColor = Color.parseColor(value);
                } catch (Exception ex) {
                    borderColor = 0;
                }
            }

            // Get the stripe color.
            //
            value = (String) parameters.get("StripeColor");
            if (value != null && value.length() > 0) {
                try {
                    stripeColor = Color.parseColor(value);
                } catch (Exception ex) {
                    stripeColor = 0;
                }
            }

            // Get the text color.
            //
            value = (String) parameters.get("TextColor");
            // A text color that cannot be parsed falls back to blue, not to the white field
            // default.
            if (value != null && value.length() > 0) {
                try {
                    textColor = Color.parseColor(value);
                } catch (Exception ex) {
                    textColor = Color.BLUE;
                }
            }

        } // This is the end of the section to get the startup parameters.

        // Get the font.
        //
        Font font = null;
        // The font follows the program's current orientation, not the Orientation parameter read
        // above. This line assumes getFont returns a font for both keys.
        if (program.isPortrait)
            font = program.getFont("NORMAL", "COUNT_TEXT_PORTRAIT");
        else
            font = program.getFont("NORMAL", "COUNT_TEXT");
        typeface = font.typeface;
        fontSize = (int) font.size;

        // Get the back color and text color of the session heading.
        //
        headingBackground = program.getBackgroundColor("SESSION_HEADING");
        headingTextColor = program.getTextColor("SESSION_HEADING");


        // Get the screen size.
        //
        Point size = program.getDeviceScreenSize(portrait, true);

        // Compute the region in which to show our controls
        // expressed as coordinates in pixels.
        //
        int screenWide = size.x;
        int screenHigh = size.y;
        // The math is integer math on percentages, so the result is truncated before Math.round
        // sees it. For example, 1080 * 33 / 100 gives 356.
        viewWide = Math.round((screenWide * width) / 100);
        viewHigh = Math.round((screenHigh * height) / 100);
        viewTop = Math.round((screenHigh * top) / 100);
        viewLeft = Math.round((screenWide * left) / 100);

        // Compute our standard widths of an item row.
        //
        border = viewWide / 40;
        headingHigh = screenHigh / 20;
        iconSize = (headingHigh / 4) * 3;
        // The body below the heading is split into six equal rows. This matches the six lines of
        // the price levels page; the main page uses five of them.
        row = (viewHigh - headingHigh) / 6;
        column = viewWide / 2;

        // Position the item layout within the main view.
        //
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWide, viewHigh);
        params.setMargins(viewLeft, viewTop, 0, 0);
        params.gravity = Gravity.TOP;

        mainView.setBackgroundColor(Color.WHITE);
        // This placeholder view is dropped by removeAllViews in show().
        main.addView(mainView, params);

        // Add the frame layout to the program layout.
        //
        FrameLayout.LayoutParams tableParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                            ViewGroup.LayoutParams.MATCH_PARENT);
        this.program.addView(main, tableParams);
        mainView.requestLayout();

        // Make the panel invisible.  Call show to make it visible.
        //
        main.setVisibility(View.INVISIBLE);

    }  // This is the end of the initialize method.


    // Hide the panel.
    //
    public void hide() {

        // This can be called before initialize(). It then does nothing.
        if (main != null)
            main.setVisibility(View.INVISIBLE);

    } // This is the end of the hide method.


    // Find out if the panel is showing.
    //
    public boolean isShowing() {

        // This is false before initialize(), and after initialize() until show() runs.
        return (main != null && main.getVisibility() == View.VISIBLE);

    } // This is the end of the isShowing method.


    /**
     * Checks the five price level fields. Level 1 must be above zero. Each of levels 2 to 5 must
     * be zero (blank or unreadable) or fall in the range 0 < level <= level 1. For example, with
     * level 1 at 10.00, a level 2 of 12.00 fails, a blank level 2 passes, and -1 fails. Checking
     * stops at the first failing level. The fields must already exist, so show() must have run
     * first.
     */
    public boolean validatePriceLevels() {

        boolean goodInput = true;

        // Get the current contents of the price fields.
        //
        String priceLevel1 = priceLevel1EditText.getText().toString();
        String priceLevel2 = priceLevel2EditText.getText().toString();
        String priceLevel3 = priceLevel3EditText.getText().toString();
        String priceLevel4 = priceLevel4EditText.getText().toString();
        String priceLevel5 = priceLevel5EditText.getText().toString();

        // Get the numeric prices.
        //
        double pl1 = 0.0;
        double pl2 = 0.0;
        double pl3 = 0.0;
        double pl4 = 0.0;
        double pl5 = 0.0;

        // Get the price level 1 selling price.
        //
        try { pl1 = Double.parseDouble(priceLevel1); } catch (Exception ex) { pl1 = 0.0; }

        // Get the price level 2 selling price.
        //
        try { pl2 = Double.parseDouble(priceLevel2); } catch (Exception ex) { pl2 = 0.0; }

        // Get the price level 3 selling price.
        //
        try { pl3 = Double.parseDouble(priceLevel3); } catch (Exception ex) { pl3 = 0.0; }

        // Get the price level 4 selling price.
        //
        try { pl4 = Double.parseDouble(priceLevel4); } catch (Exception ex) { pl4 = 0.0; }

        // Get the price level 5 selling price.
        //
        try { pl5 = Double.parseDouble(priceLevel5); } catch (Exception ex) { pl5 = 0.0; }


        // Validate the level 1 price.  It must be greater than zero.
        //
        if (!(pl1 > 0))
            goodInput = false;

        // The level 2 price is accepted if it's zero (i.e. blank), or if
        // it's greater than zero and not more than the level 1 price.
        //
        else if (!((pl2 > 0 && pl1 >= pl2) || pl2 == 0))
            goodInput = false;

        // The level 3 price is accepted if it's zero (i.e. blank), or if
        // it's greater than zero and not more than the level 1 price.
        //
        else if (!((pl3 > 0 && pl1 >= pl3) || pl3 == 0))
            goodInput = false;

        // The level 4 price is accepted if it's zero (i.e. blank), or if
        // it's greater than zero and not more than the level 1 price.
        //
        else if (!((pl4 > 0 && pl1 >= pl4) || pl4 == 0))
            goodInput = false;

        // The level 5 price is accepted if it's zero (i.e. blank), or if
        // it's greater than zero and not more than the level 1 price.
        //
        else if (!((pl5 > 0 && pl1 >= pl5) || pl5 == 0))
            goodInput = false;

        // Return an indication of whether or not the input is acceptable.
        //
        return (goodInput);

    } // This is the end of the validatePriceLevels method.


    // Get the new price the user is entering.
    //
    public double getNewPriceInput() {

        double newPrice = 0.0;

        // Returns 0 for an item whose code text carries the "*Item_Invalid*" marker, so callers
        // get no price for it. The same 0 is returned for blank or non-numeric input, so callers
        // cannot tell these cases apart.
        if (itemTextView.getText().toString().contains("*Item_Invalid*"))
            return (newPrice);

        String newPriceText = currentPriceEditText.getText().toString();
        try {
            newPrice = Double.parseDouble(newPriceText);
        } catch (Exception e) {
            newPrice = 0.0;
        }
        return (newPrice);

    } // This is the end of the getNewPriceInput method.


    // Get the new cost the user is entering.
    //
    public double getCurrentCostInput() {

        double currentCost = 0.0;

        // Follows the same rules as getNewPriceInput. It returns 0 for an invalid item or for
        // unreadable cost text.
        if (itemTextView.getText().toString().contains("*Item_Invalid*"))
            return (currentCost);

        String currentCostText = costEditText.getText().toString();
        try {
            currentCost = Double.parseDouble(currentCostText);
        } catch (Exception e) {
            currentCost = 0.0;
        }
        return (currentCost);

    } // This is the end of the getCurrentCostInput method.


    // Get the number of barcodes the user wants printed.
    //
    public int getBarcodeCount() {

        int barcodeCount = 0;

        // An unchecked box means no barcodes, whatever the quantity field holds. A non-integer
        // quantity also gives 0.
        if (!printBarcodeCheckBox.isChecked())
            return (barcodeCount);

        String barcodeCountText = barcodeQtyEditText.getText().toString();
        try {
            barcodeCount = Integer.parseInt(barcodeCountText);
        } catch (Exception e) {
            barcodeCount = 0;
        }
        return (barcodeCount);

    } // This is the end of the getBarcodeCount method.


    // Show the price change screen.
    //
    public void show() {

        // Depending on the screen orientation, set the orientation of
        // the AccuCount program.
        //
        if (portrait)
            program.setPortrait();
        else
            program.setLandscape();

        // Remove what ever may have been there before, and get ready
        // to put back items in.
        //
        main.removeAllViews();
        mainView = new LinearLayout(program.getContext());
        headingView = new LinearLayout(program.getContext());
        headingLine1View = new LinearLayout(program.getContext());
        sessionView = new LinearLayout(program.getContext());
        layoutView = new LinearLayout(program.getContext());
        line1View = new LinearLayout(program.getContext());
        line2View = new LinearLayout(program.getContext());
        line3View = new LinearLayout(program.getContext());
        line4View = new LinearLayout(program.getContext());
        line5View = new LinearLayout(program.getContext());

        priceLevelsLayout = new LinearLayout(program.getContext());
        priceLevelsLine1View = new LinearLayout(program.getContext());
        priceLevelsLine2View = new LinearLayout(program.getContext());
        priceLevelsLine3View = new LinearLayout(program.getContext());
        priceLevelsLine4View = new LinearLayout(program.getContext());
        priceLevelsLine5View = new LinearLayout(program.getContext());
        priceLevelsLine6View = new LinearLayout(program.getContext());

        // Put colors into all the layouts.
        //
        mainView.setFocusable(false);
        headingView.setFocusable(false);
        headingView.setBackgroundColor(headingBackground);
        layoutView.setBackgroundColor(background);
        line1View.setBackgroundColor(background);
        line2View.setBackgroundColor(background);
        line3View.setBackgroundColor(background);
        line4View.setBackgroundColor(background);
        line5View.setBackgroundColor(background);
        priceLevelsLayout.setBackgroundColor(background);
        priceLevelsLine1View.setBackgroundColor(background);
        priceLevelsLine2View.setBackgroundColor(background);
        priceLevelsLine3View.setBackgroundColor(background);
        priceLevelsLine4View.setBackgroundColor(background);
        priceLevelsLine5View.setBackgroundColor(background);
        priceLevelsLine6View.setBackgroundColor(background);
        mainView.setBackgroundColor(Color.WHITE);

        // Get a number formatter.
        //
        DecimalFormat numberFormatter = new DecimalFormat("####0.00;-####0.00");

        // Position the item layout within the main view.
        //
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWide, viewHigh);
        params.setMargins(viewLeft, viewTop, 0, 0);
        params.gravity = Gravity.TOP;

        // Set the orientation and gravity of the layouts.
        //
        mainView.setOrientation(LinearLayout.VERTICAL);
        layoutView.setOrientation(LinearLayout.VERTICAL);
        layoutView.setGravity(Gravity.CENTER);
        line1View.setOrientation(LinearLayout.HORIZONTAL);
        line1View.setGravity(Gravity.CENTER);
        line2View.setOrientation(LinearLayout.HORIZONTAL);
        line2View.setGravity(Gravity.CENTER);
        line3View.setOrientation(LinearLayout.HORIZONTAL);
        line3View.setGravity(Gravity.CENTER);
        line4View.setOrientation(LinearLayout.HORIZONTAL);
        line4View.setGravity(Gravity.CENTER);
        line5View.setOrientation(LinearLayout.HORIZONTAL);
        line5View.setGravity(Gravity.CENTER);

        priceLevelsLayout.setOrientation(LinearLayout.VERTICAL);
        priceLevelsLayout.setGravity(Gravity.CENTER);
        priceLevelsLine1View.setOrientation(LinearLayout.HORIZONTAL);
        priceLevelsLine1View.setGravity(Gravity.CENTER);
        priceLevelsLine2View.setOrientation(LinearLayout.HORIZONTAL);
        priceLevelsLine2View.setGravity(Gravity.CENTER);
        priceLevelsLine3View.setOrientation(LinearLayout.HORIZONTAL);
        priceLevelsLine3View.setGravity(Gravity.CENTER);
        priceLevelsLine4View.setOrientation(LinearLayout.HORIZONTAL);
        priceLevelsLine4View.setGravity(Gravity.CENTER);
        priceLevelsLine5View.setOrientation(LinearLayout.HORIZONTAL);
        priceLevelsLine5View.setGravity(Gravity.CENTER);
        priceLevelsLine6View.setOrientation(LinearLayout.HORIZONTAL);
        priceLevelsLine6View.setGravity(Gravity.CENTER);

        headingView.setOrientation(LinearLayout.VERTICAL);
        headingView.setGravity(Gravity.CENTER);
        headingLine1View.setOrientation(LinearLayout.HORIZONTAL);
        headingLine1View.setGravity(Gravity.CENTER_VERTICAL);
        sessionView.setOrientation(LinearLayout.HORIZONTAL);
        sessionView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // Create the heading title.
        //
        TextView headingTitleTextView = new TextView(program.getContext());
        headingTitleTextView.setBackgroundColor(headingBackground);
        headingTitleTextView.setGravity(Gravity.LEFT);
        headingTitleTextView.setTextColor(headingTextColor);
        headingTitleTextView.setText(program.getLiteral("Enter Price Change"));
        headingTitleTextView.setTextSize(fontSize);

        // Create the left session text.
        //
        TextView sessionLeftTextView = new TextView(program.getContext());
        sessionLeftTextView.setBackgroundColor(headingBackground);
        sessionLeftTextView.setGravity(Gravity.LEFT);
        sessionLeftTextView.setTextColor(headingTextColor);
        sessionLeftTextView.setText("");
        sessionLeftTextView.setTextSize(fontSize);
        sessionLeftTextView.setSingleLine();

        // Create the right session text.
        //
        TextView sessionRightTextView = new TextView(program.getContext());
        sessionRightTextView.setBackgroundColor(headingBackground);
        sessionRightTextView.setGravity(Gravity.RIGHT);
        sessionRightTextView.setTextColor(headingTextColor);
        sessionRightTextView.setText("");
        sessionRightTextView.setTextSize(fontSize);

        // Get the member variable holding the current price change item.
        //
        if (program.currentItem != null)
            currentPriceChangeItem = program.getCurrentPriceChangeItem();

        // Add a text view to hold the current item barcode.
        //
        itemTextView = new TextView(program.getContext());
        itemTextView.setBackgroundColor(background);
        if (program.isRtl())
            itemTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            itemTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        itemTextView.setTextColor(Color.BLACK);
        if (currentPriceChangeItem != null)
            itemTextView.setText(currentPriceChangeItem.code);
        itemTextView.setTypeface(typeface);
        itemTextView.setTextSize(fontSize);

        // Add a text view to hold the current item description.
        //
        descriptionTextView = new TextView(program.getContext());
        descriptionTextView.setBackgroundColor(background);
        if (program.isRtl())
            descriptionTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            descriptionTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        descriptionTextView.setTextColor(Color.GRAY);
        if (currentPriceChangeItem.item != null) {
            descriptionTextView.setText(currentPriceChangeItem.item.description);
        } else {
            descriptionTextView.setText(program.getLiteral("Item Not Found"));
            descriptionTextView.setTextColor(Color.RED);
        }
        descriptionTextView.setTypeface(typeface);
        descriptionTextView.setTextSize(fontSize);
        descriptionTextView.setSingleLine();
        descriptionTextView.setEllipsize(TextUtils.TruncateAt.END);

        // Add a spacer between the description and current selling price.
        //
        TextView currentPriceSpacer = new TextView(program.getContext());
        currentPriceSpacer.setBackgroundColor(background);

        // Add a text view to hold the current item selling price.
        //
        currentPriceEditText = new EditText(program.getContext());
        currentPriceEditText.setBackgroundColor(background);
        if (program.isRtl())
            currentPriceEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            currentPriceEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        currentPriceEditText.setTextColor(Color.BLACK);
        if (currentPriceChangeItem.item != null) {
            double currentPrice = 0.0;
            // A price already set on the change item wins. Otherwise the item's stored price is
            // used, and otherwise 0.00 is shown.
            if (currentPriceChangeItem.price > 0.0)
                currentPrice = currentPriceChangeItem.price;
            else if (currentPriceChangeItem.item.price > 0.0)
                currentPrice = currentPriceChangeItem.item.price;
            String currentPriceText = numberFormatter.format(currentPrice);
            currentPriceEditText.setText(currentPriceText);
        } else {
            currentPriceEditText.setText("");
        }
        currentPriceEditText.setTypeface(typeface);
        currentPriceEditText.setTextSize(fontSize);
        // Numeric fields always run left to right, so that digits, the decimal point and the minus
        // sign keep their order in right-to-left languages.
        currentPriceEditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        currentPriceEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        currentPriceEditText.setPadding(0, 0, 3, 0);

        // Set the color of the cursor to black.
        //
        try {
            // This reflects into the private TextView field mCursorDrawableRes to use a black
            // cursor. If the field is not found or cannot be set, the error is swallowed and the
            // default cursor is kept.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(currentPriceEditText, R.drawable.blackcursor);
        } catch (Exception ignore) { }

        // Add a listener to the current price edit text field.  This is set up
        // so that every time we touch the current price field, the
        // current price field gets all the attention, and the text stored
        // in it gets selected, so that a new price can be typed in.
        //
        currentPriceEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Give the current price field the focus and select its
                    // text, so that a new price replaces the old one.
                    //
                    currentPriceEditText.requestFocusFromTouch();
                    currentPriceEditText.selectAll();
                    // The soft keyboard is hidden on every touch event, so input comes from a
                    // hardware keyboard or a scanner.
                    imm.hideSoftInputFromWindow(currentPriceEditText.getWindowToken(), 0);
                    return true;

                } else {

                    // Ensure the keyboard is hidden.
                    //
                    imm.hideSoftInputFromWindow(currentPriceEditText.getWindowToken(), 0);
                    return true;
                }
            }
        });

        // Add a listener to the current price edit text field.  This is
        // set up to change other fields when the current price text field
        // changes.
        //
        currentPriceEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // If we are in the middle of updating the price edit
                // text field, don't go any further.
                //
                if (ignorePriceTextChange) {
                    ignorePriceTextChange = false;
                    return;
                }

                // Get the current cost as a double value.
                //
                double currentCost = currentPriceChangeItem.cost;

                // Get the current selling price as a double value.
                //
                double currentPrice = 0.0;
                if (currentPriceChangeItem.price > 0.0)
                    currentPrice = currentPriceChangeItem.price;
                else if (currentPriceChangeItem.item.price > 0.0)
                    currentPrice = currentPriceChangeItem.item.price;

                // Display a result in the UI in a field showing the
                // new markup percent based on the current cost and
                // the new selling price.
                //
                DecimalFormat numberFormat = new DecimalFormat("####0.00;-####0.00");
                String priceText = currentPriceEditText.getText().toString();
                // When the price text is blank or unreadable, the stored price from the change
                // item is kept instead of using 0.
                if (priceText != null && !priceText.isEmpty()) {
                    try { currentPrice = Double.parseDouble(priceText); } catch (Exception ex) { }
                }
                if (costEditText != null) {
                    String costText = costEditText.getText().toString();
                    if (costText != null && !costText.isEmpty()) {
                        try { currentCost = Double.parseDouble(costText); } catch (Exception ex) { }
                    }
                }
                // Markup needs a positive cost to divide by. Without one, the markup field is
                // cleared and disabled.
                if (currentCost > 0) {

                    double currentMarkupPercent = ((currentPrice - currentCost) / currentCost) * 100.0;
                    // The flag is set before setText, so the markup watcher does not turn this
                    // computed markup back into a price.
                    ignoreMarkupTextChange = true;
                    markupEditText.setText(numberFormat.format(currentMarkupPercent));
                    markupPercentTextView.setText("%");
                    markupEditText.setEnabled(true);

                } else {

                    ignoreMarkupTextChange = true;
                    markupEditText.setText("");
                    markupPercentTextView.setText("");
                    markupEditText.setEnabled(false);
                }

                // Save the new price back into the inventory item
                // just in case we need it before leaving this screen.
                //
                currentPriceChangeItem.price = currentPrice;
                priceLevel1EditText.setText(numberFormat.format(currentPrice));

            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        // Create a button to be used to manage price levels.
        //
        managePriceLevelsButton = new Button(program.getContext());
        StateListDrawable managePriceLevelsImages = new StateListDrawable();
        Drawable managePriceLevelsImageDefault = program.getGraphicImage("PRICE_LEVELS_BUTTON", (viewWide / 20) * 3, row, program.getLiteral("Price Levels"));
        Drawable managePriceLevelsImagePressed = program.getPressedStateImage("PRICE_LEVELS_BUTTON", managePriceLevelsImageDefault, true);
        // A StateListDrawable uses the first state that matches. Because focused is listed before
        // pressed, a focused button shows the default image even while pressed. The empty set at
        // the end is the fallback.
        managePriceLevelsImages.addState(new int[] { android.R.attr.state_focused }, managePriceLevelsImageDefault);
        managePriceLevelsImages.addState(new int[] { android.R.attr.state_pressed }, managePriceLevelsImagePressed);
        managePriceLevelsImages.addState(new int[] { }, managePriceLevelsImageDefault);
        managePriceLevelsButton.setBackgroundDrawable(managePriceLevelsImages);
        managePriceLevelsButton.setTextSize(fontSize - 3);
        managePriceLevelsButton.setGravity(Gravity.CENTER);
        // A non-focusable button leaves focus on the edit field the user was typing in.
        managePriceLevelsButton.setFocusable(false);
        managePriceLevelsButton.setPadding(0, 0, 0, 0);

        // Set up a listener to handle button recognition.
        //
        managePriceLevelsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // GONE, not INVISIBLE, removes the main page's space, so the price levels page
                // moves up into the body area.
                layoutView.setVisibility(View.GONE);
                priceLevelsLayout.setVisibility(View.VISIBLE);
            }
        });


        // Add a text view to hold the label for the item cost.
        //
        TextView costLabelTextView = new TextView(program.getContext());
        costLabelTextView.setBackgroundColor(background);
        if (program.isRtl())
            costLabelTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            costLabelTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        costLabelTextView.setTextColor(Color.GRAY);
        costLabelTextView.setText(program.getLiteral("Cost:"));
        costLabelTextView.setTextSize(fontSize);

        // Add a spacer after the cost.
        //
        TextView costSpacer = new TextView(program.getContext());
        costSpacer.setBackgroundColor(background);

        // Add a edit text view to hold the item cost.
        // Show the item cost.
        //
        costEditText = new EditText(program.getContext());
        costEditText.setBackgroundColor(background);
        if (program.isRtl())
            costEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            costEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        costEditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        costEditText.setTextColor(Color.BLACK);
        costEditText.setTextSize(fontSize);
        costEditText.setPadding(0, 0, 3, 0);
        // The cost comes from the change item, then from the stored item, and otherwise 0. A zero
        // cost leaves the field blank and later disables markup.
        double currentCost = 0.0;
        if (currentPriceChangeItem != null) {
            if (currentPriceChangeItem.cost > 0.0)
                currentCost = currentPriceChangeItem.cost;
            else if (currentPriceChangeItem.item != null && currentPriceChangeItem.item.cost > 0.0)
                currentCost = currentPriceChangeItem.item.cost;
            if (currentCost > 0.0) {
                String costText = numberFormatter.format(currentCost);
                costEditText.setText(costText);
            } else {
                costEditText.setText("");
            }
        }
        costEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Set the color of the cursor to black.
        //
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(costEditText, R.drawable.blackcursor);
        } catch (Exception ignore) { }

        // Add a touch listener to the cost edit text field.  Touching it
        // gives it the focus and selects its text, while the soft
        // keyboard stays hidden.
        //
        costEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Give the cost field the focus and select its text.
                    //
                    costEditText.requestFocusFromTouch();
                    costEditText.selectAll();
                    imm.hideSoftInputFromWindow(costEditText.getWindowToken(), 0);
                    return true;

                } else {

                    // Ensure the keyboard is hidden.
                    //
                    imm.hideSoftInputFromWindow(costEditText.getWindowToken(), 0);
                    return true;
                }
            }
        });

        // Add a listener to the item cost edit text field.  This
        // is set up to adjust markup when the current cost
        // is changed.
        //
        costEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // Get the current cost as a double value.
                //
                double currentCost = 0.0;
                if (currentPriceChangeItem.cost > 0.0)
                    currentCost = currentPriceChangeItem.cost;
                else if (currentPriceChangeItem.item.cost > 0.0)
                    currentCost = currentPriceChangeItem.item.cost;

                // Get the current selling price as a double value.
                //
                double currentPrice = 0.0;
                if (currentPriceChangeItem.price > 0.0)
                    currentPrice = currentPriceChangeItem.price;
                else if (currentPriceChangeItem.item.price > 0.0)
                    currentPrice = currentPriceChangeItem.item.price;

                // Read the entered selling price and cost.
                //
                DecimalFormat priceFormat = new DecimalFormat("####0.00;-####0.00");
                String priceText = currentPriceEditText.getText().toString();
                if (priceText != null && !priceText.isEmpty()) {
                    try {
                        currentPrice = Double.parseDouble(priceText);
                    } catch (Exception ex) { }
                }
                String costText = costEditText.getText().toString();
                if (costText != null && !costText.isEmpty()) {
                    try {
                        currentCost = Double.parseDouble(costText);
                    } catch (Exception ex) { }
                }

                // If the current cost is greater than zero, adjust markup
                // according to the new cost.
                //
                if (currentCost > 0.0) {

                    double currentMarkupPercent;
                    // An equal price and cost give 0 markup. This drops into the branch below,
                    // which clears and disables the markup field.
                    if (currentPrice == currentCost)
                        currentMarkupPercent = 0.0;
                    else
                        currentMarkupPercent = ((currentPrice - currentCost) / currentCost) * 100.0;

                    // Set the price edit field based on the cost and the markup.
                    //
                    if (currentMarkupPercent > 0.0) {

                        // The price is rebuilt from cost and markup, so it matches the entered
                        // price except for formatting. For example, 15 and 10 give 50 percent, and
                        // back 15.00. The flag stops the price watcher from recomputing markup
                        // from that reformatted text.
                        ignorePriceTextChange = true;
                        double newPrice = currentMarkupPercent / 100 * currentCost + currentCost;
                        currentPriceEditText.setText(priceFormat.format(newPrice));

                        // The flag stops the markup watcher from writing the price again from this
                        // computed value.
                        ignoreMarkupTextChange = true;
                        markupEditText.setText(priceFormat.format(currentMarkupPercent));
                        markupEditText.setEnabled(true);
                        markupPercentTextView.setText(program.getLiteral("%"));

                    } else {

                        ignoreMarkupTextChange = true;
                        markupEditText.setText("");
                        markupEditText.setEnabled(false);
                        markupPercentTextView.setText(program.getLiteral(""));
                    }

                } else {

                    ignoreMarkupTextChange = true;
                    markupEditText.setText("");
                    markupEditText.setEnabled(false);
                    markupPercentTextView.setText(program.getLiteral(""));
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        // Add a text view to hold the label for the item markup percent.
        //
        TextView markupLabelTextView = new TextView(program.getContext());
        markupLabelTextView.setBackgroundColor(background);
        if (program.isRtl())
            markupLabelTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            markupLabelTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        markupLabelTextView.setTextColor(Color.GRAY);
        markupLabelTextView.setText(program.getLiteral("Markup:"));
        markupLabelTextView.setTextSize(fontSize);

        // Add a text view to hold the percent sign in the markup line.
        //
        markupPercentTextView = new TextView(program.getContext());
        markupPercentTextView.setBackgroundColor(background);
        markupPercentTextView.setTextColor(Color.BLACK);
        // This compares against the cost worked out above. A zero cost shows a blank instead of
        // the percent sign, in step with the disabled markup field.
        if (currentCost == 0.0)
            markupPercentTextView.setText(" ");
        else
            markupPercentTextView.setText(program.getLiteral("%"));
        markupPercentTextView.setTextSize(fontSize);
        if (program.isRtl())
            markupPercentTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            markupPercentTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Add a text view to hold the item markup percent.
        //
        markupEditText = new EditText(program.getContext());
        markupEditText.setBackgroundColor(background);
        if (program.isRtl())
            markupEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            markupEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        markupEditText.setTextColor(Color.BLACK);
        String markupText;
        if (currentPriceChangeItem.item != null) {

            // Compute the markup percent.
            //
            double markupPercent = 0.0;
            // The flag is set even when setText below does not reach the watcher yet, since the
            // watcher is added after this. The flag then stays set, and the first user edit of
            // markup is skipped once.
            ignoreMarkupTextChange = true;
            if (currentCost == 0.0) {
                markupText = "";
                markupEditText.setEnabled(false);
            } else {
                double currentPrice = 0.0;
                if (currentPriceChangeItem.price > 0.0)
                    currentPrice = currentPriceChangeItem.price;
                else if (currentPriceChangeItem.item.price > 0.0)
                    currentPrice = currentPriceChangeItem.item.price;
                // Example: a price of 12 and a cost of 8 give ((12-8)/8)*100 = 50.00 percent. A
                // price of 0 gives -100.00.
                markupPercent = ((currentPrice - currentCost) / currentCost) * 100.0;
                markupText = numberFormatter.format(markupPercent);
                markupEditText.setEnabled(true);
            }
            markupEditText.setText(markupText);
        } else {
            ignoreMarkupTextChange = true;
            markupEditText.setText("");
            markupEditText.setEnabled(false);
        }
        markupEditText.setTypeface(typeface);
        markupEditText.setTextSize(fontSize);
        markupEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        markupEditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        markupEditText.setPadding(0, 0, 3, 0);

        // Set the color of the cursor to black.
        //
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(markupEditText, R.drawable.blackcursor);
        } catch (Exception ignore) { }

        // Add a touch listener to the markup edit text field.  Touching it
        // gives it the focus and selects its text, while the soft
        // keyboard stays hidden.
        //
        markupEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Give the markup field the focus and select its text.
                    //
                    markupEditText.requestFocusFromTouch();
                    markupEditText.selectAll();
                    imm.hideSoftInputFromWindow(markupEditText.getWindowToken(), 0);
                    return true;

                } else {

                    // Ensure the keyboard is hidden.
                    //
                    imm.hideSoftInputFromWindow(markupEditText.getWindowToken(), 0);
                    return true;
                }
            }
        });

        // Add a listener to the markup edit text field so that when
        // the markup percent is changed, there's something done
        // about it (i.e. the current price changes).
        //
        markupEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // If we are in the middle of handling a prior
                // change, don't go any farther.
                //
                if (ignoreMarkupTextChange) {
                    ignoreMarkupTextChange = false;
                    return;
                }

                // Get the item cost, a zero value means the cost is unknown.
                //
                double itemCost = 0.0;
                if (currentPriceChangeItem.cost > 0.0)
                    itemCost = currentPriceChangeItem.cost;
                else if (currentPriceChangeItem.item.cost > 0.0)
                    itemCost = currentPriceChangeItem.item.cost;

                // Get the item selling price, a zero value means the
                // price is unknown.
                //
                double itemPrice = 0.0;
                if (currentPriceChangeItem.price > 0.0)
                    itemPrice = currentPriceChangeItem.price;
                else if (currentPriceChangeItem.item.price > 0.0)
                    itemPrice = currentPriceChangeItem.item.price;

                // Get the entered markup percent.
                //
                DecimalFormat priceFormat = new DecimalFormat("####0.00;-####0.00");
                String markupText = markupEditText.getText().toString();
                double markupPercent = 0.0;
                // A blank or unreadable markup counts as 0, which puts back the stored price
                // below.
                if (markupText != null && !markupText.isEmpty()) {
                    try {
                        markupPercent = Double.parseDouble(markupText);
                    } catch (Exception ex) {
                        markupPercent = 0.0;
                    }
                }

                // Get the entered item cost.
                //
                if (costEditText != null) {
                    String costText = costEditText.getText().toString();
                    if (costText != null && !costText.isEmpty()) {
                        try {
                            itemCost = Double.parseDouble(costText);
                        } catch (Exception ex) { }
                    }
                }

                // Unless both the item cost and the entered markup percent
                // are greater than zero, put back the current selling price.
                // Otherwise compute a new selling price based on the item
                // cost and the entered markup percent.
                //
                if (!(itemCost > 0.0 && markupPercent > 0.0)) {

                    // The flag is set before setText, so the price watcher does not recompute the
                    // markup from the text written here.
                    ignorePriceTextChange = true;
                    currentPriceEditText.setText(priceFormat.format(itemPrice));

                } else {

                    ignorePriceTextChange = true;
                    double newPrice = markupPercent / 100 * itemCost + itemCost;
                    currentPriceEditText.setText(priceFormat.format(newPrice));
                    currentPriceChangeItem.price = newPrice;
                    priceLevel1EditText.setText(priceFormat.format(newPrice));
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        // Add a text view to hold the label for the number of barcodes to print.
        //
        TextView printBarcodeLabelTextView = new TextView(program.getContext());
        printBarcodeLabelTextView.setBackgroundColor(background);
        if (program.isRtl())
            printBarcodeLabelTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            printBarcodeLabelTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        printBarcodeLabelTextView.setTextColor(Color.GRAY);
        printBarcodeLabelTextView.setText(program.getLiteral("Print Barcode:"));
        printBarcodeLabelTextView.setTextSize(fontSize);

        // Add a spacer after the barcode quantity.
        //
        TextView barcodeSpacer = new TextView(program.getContext());
        barcodeSpacer.setBackgroundColor(background);

        // Create the check box for the print barcode feature.
        //
        printBarcodeCheckBox = new ToggleButton(program.getContext());
        printBarcodeCheckBox.setText("");
        printBarcodeCheckBox.setTextOff("");
        printBarcodeCheckBox.setTextOn("");
        // The check box is 3/4 of a row in portrait and 1/2 of a row in landscape. For example, a
        // row of 285 gives 213 or 142 pixels. buttonWidth also narrows the print label further
        // down.
        if (program.isPortrait)
            buttonWidth = (row / 4) * 3;
        else
            buttonWidth = row / 2;
        Drawable checkedImage = program.getGraphicImage("CHECK_MARK_ON", buttonWidth, buttonWidth, "");
        Drawable uncheckedImage = program.getGraphicImage("CHECK_MARK_OFF", buttonWidth, buttonWidth, "");
        StateListDrawable checkImages = new StateListDrawable();
        // The first matching state wins. Because focused is listed first, a focused box shows the
        // checked image even when it is unchecked.
        checkImages.addState(new int[] { android.R.attr.state_focused }, checkedImage);
        checkImages.addState(new int[] { android.R.attr.state_checked }, checkedImage);
        checkImages.addState(new int[] { -android.R.attr.state_selected }, uncheckedImage);
        checkImages.addState(new int[] { }, uncheckedImage);
        printBarcodeCheckBox.setBackgroundDrawable(checkImages);
        printBarcodeCheckBox.setPadding(0, 0, 0, 0);

        // Set up a listener for barcode printing to automatically
        // change the visibility of various controls, and keep the
        // UI consistent with the feature in or out of focus.
        //
        printBarcodeCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (printBarcodeCheckBox.isChecked()) {
                    // Checking the box starts the quantity at 1, with the cursor after it. That
                    // text change also runs the quantity watcher, which shows the print button.
                    barcodeQtyEditText.setText("1");
                    barcodeQtyEditText.setSelection(barcodeQtyEditText.getText().length());
                    printBarcodeCheckBox.setChecked(true);
                    // The print button exists only when a Zebra printer is present. It is still
                    // null here on a first show without one.
                    if (printBarcodeButton != null) {
                        printBarcodeButton.setVisibility(View.VISIBLE);
                        printBarcodeButton.requestLayout();
                    }
                } else {
                    barcodeQtyEditText.setText("");
                    printBarcodeCheckBox.setChecked(false);
                    if (printBarcodeButton != null) {
                        printBarcodeButton.setVisibility(View.INVISIBLE);
                        printBarcodeButton.requestLayout();
                    }
                }
            }
        });

        // Add a text view to hold the barcode quantity.
        //
        barcodeQtyEditText = new EditText(program.getContext());
        barcodeQtyEditText.setBackgroundColor(background);
        barcodeQtyEditText.setGravity(Gravity.CENTER);
        barcodeQtyEditText.setTextColor(Color.BLACK);
        barcodeQtyEditText.setTextSize(fontSize);
        barcodeQtyEditText.setPadding(0, 0, 0, 0);
        // A saved barcode count greater than zero restores the quantity and checks the box. The
        // watcher is not attached yet, so the print button stays hidden until the quantity is next
        // edited or the box is clicked.
        if (currentPriceChangeItem.item != null && currentPriceChangeItem.barcodeCount > 0) {
            String printCount = ""+currentPriceChangeItem.barcodeCount;
            barcodeQtyEditText.setText(printCount);
            printBarcodeCheckBox.setChecked(true);
        } else {
            barcodeQtyEditText.setText("");
            printBarcodeCheckBox.setChecked(false);
        }
        barcodeQtyEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Set the color of the cursor to black.
        //
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(barcodeQtyEditText, R.drawable.blackcursor);
        } catch (Exception ignore) { }

        // Add a touch listener to the barcode quantity edit text field.
        // Touching it gives it the focus and puts the cursor at the end
        // of its text, while the soft keyboard stays hidden.
        //
        barcodeQtyEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Give the quantity field the focus and put the cursor
                    // at the end of its text.
                    //
                    barcodeQtyEditText.requestFocusFromTouch();
                    // Unlike the price fields, the quantity is not selected as a whole. The cursor
                    // goes to the end, so digits are added rather than replacing the value.
                    barcodeQtyEditText.setSelection(barcodeQtyEditText.getText().length());
                    imm.hideSoftInputFromWindow(barcodeQtyEditText.getWindowToken(), 0);
                    return true;

                } else {

                    // Ensure the keyboard is hidden.
                    //
                    imm.hideSoftInputFromWindow(barcodeQtyEditText.getWindowToken(), 0);
                    return true;
                }
            }
        });

        // Add a listener to the barcode quantity edit text field,
        // so that the visibility of other controls is properly
        // adjusted when the quantity changes.
        //
        barcodeQtyEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (barcodeQtyEditText.getText().toString().length() > 0) {
                    printBarcodeCheckBox.setChecked(true);
                    if (printBarcodeButton != null) {
                        printBarcodeButton.setVisibility(View.VISIBLE);
                        printBarcodeButton.requestLayout();
                    }

                } else {

                    printBarcodeCheckBox.setChecked(false);
                    if (printBarcodeButton != null) {
                        printBarcodeButton.setVisibility(View.INVISIBLE);
                        printBarcodeButton.requestLayout();
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });


        // If this program has a Zebra printer, create a print barcode button.
        //
        int iconHigh = row;
        // The print button is created, and later added to line 5, only when a Zebra printer is
        // present. Otherwise printBarcodeButton keeps whatever value it had before.
        if (program.hasZebraPrinter()) {

            // Create a button to be used to print (barcode) exact quantity.
            //
            printBarcodeButton = new Button(program.getContext());
            StateListDrawable printBarcodeImages = new StateListDrawable();
            // The image is 2 units of the view width and one row high, matching
            // zebraAdapterParams.
            Drawable printBarcodeImageDefault = program.getGraphicImage("PRINT_BARCODE_BUTTON", (viewWide / 10) * 2, iconHigh, program.getLiteral("Print"));
            Drawable printBarcodeImagePressed = program.getPressedStateImage("PRINT_BARCODE_BUTTON", printBarcodeImageDefault, true);
            printBarcodeImages.addState(new int[] { android.R.attr.state_focused }, printBarcodeImageDefault);
            printBarcodeImages.addState(new int[] { android.R.attr.state_pressed }, printBarcodeImagePressed);
            printBarcodeImages.addState(new int[] { }, printBarcodeImageDefault);
            printBarcodeButton.setBackgroundDrawable(printBarcodeImages);
            printBarcodeButton.setTextSize(fontSize - 3);
            printBarcodeButton.setGravity(Gravity.CENTER);
            printBarcodeButton.setFocusable(false);
            printBarcodeButton.setPadding(0, 0, 0, 0);
            // The button starts hidden and is shown only once a quantity is entered or the box is
            // checked.
            printBarcodeButton.setVisibility(View.INVISIBLE);

            // Set up a listener to handle print barcode button recognition.
            //
            printBarcodeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Get the number of barcode labels to print.
                    //
                    int barcodeQty = 0;
                    try { barcodeQty = Integer.parseInt(barcodeQtyEditText.getText().toString()); } catch (Exception ex) { barcodeQty = 0; }
                    // A blank, non-numeric or zero quantity prints nothing. A negative quantity is
                    // passed on unchanged.
                    if (barcodeQty == 0) {

                        // Without a quantity, nothing is printed.
                        //
                        return;

                    }

                    // Show the barcode template screen.
                    //
                    program.showSelectTemplateScreen(barcodeQty, true);

                }

            });

        } // This is the end of the section to create the print barcode button.


        // Add a text view to hold the item barcode.
        //
        itemTextView2 = new TextView(program.getContext());
        itemTextView2.setBackgroundColor(background);
        if (program.isRtl())
            itemTextView2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            itemTextView2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        itemTextView2.setTextColor(Color.BLACK);
        if (currentPriceChangeItem != null)
            itemTextView2.setText(currentPriceChangeItem.code);
        itemTextView2.setTypeface(typeface);
        itemTextView2.setTextSize(fontSize);

        // Add a text view to hold the item description.
        //
        descriptionTextView2 = new TextView(program.getContext());
        descriptionTextView2.setBackgroundColor(background);
        if (program.isRtl())
            descriptionTextView2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            descriptionTextView2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        descriptionTextView2.setTextColor(Color.GRAY);
        if (currentPriceChangeItem.item != null) {
            descriptionTextView2.setText(currentPriceChangeItem.item.description);
        } else {
            descriptionTextView2.setText(program.getLiteral("Item Not Found"));
            descriptionTextView2.setTextColor(Color.RED);
        }
        descriptionTextView2.setTypeface(typeface);
        descriptionTextView2.setTextSize(fontSize);
        descriptionTextView2.setSingleLine();
        descriptionTextView2.setEllipsize(TextUtils.TruncateAt.END);

        // A spacer text view that is not added to any line.
        //
        TextView line1Space = new TextView(program.getContext());
        line1Space.setBackgroundColor(background);

        // Create a button that we can use as a back button.
        //
        priceLevelsBackButton = new Button(program.getContext());
        StateListDrawable backButtonImages = new StateListDrawable();
        // This is sized like the price levels button, but placed with backBtnParams, which is
        // narrowWidth wide. The image and its slot can therefore differ in width.
        Drawable backButtonImageDefault = program.getGraphicImage("PRICE_LEVELS_BACK_BUTTON", (viewWide / 20) * 3, row, program.getLiteral("Back to Price Change"));
        Drawable backButtonImagePressed = program.getPressedStateImage("PRICE_LEVELS_BACK_BUTTON", backButtonImageDefault, true);
        backButtonImages.addState(new int[] { android.R.attr.state_focused }, backButtonImageDefault);
        backButtonImages.addState(new int[] { android.R.attr.state_pressed }, backButtonImagePressed);
        backButtonImages.addState(new int[] { }, backButtonImageDefault);
        priceLevelsBackButton.setBackgroundDrawable(backButtonImages);
        priceLevelsBackButton.setTextSize(fontSize - 8);
        priceLevelsBackButton.setGravity(Gravity.CENTER);
        priceLevelsBackButton.setFocusable(false);
        priceLevelsBackButton.setPadding(0, 0, 0, 0);

        // Set up a listener to handle button recognition.
        //
        priceLevelsBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // This returns to the main page. The levels page becomes GONE, so it gives back
                // its space.
                layoutView.setVisibility(View.VISIBLE);
                priceLevelsLayout.setVisibility(View.GONE);
            }
        });


        // Add a text view to hold the price level 1 label.
        //
        TextView priceLevel1LabelTextView = new TextView(program.getContext());
        priceLevel1LabelTextView.setBackgroundColor(background);
        if (program.isRtl())
            priceLevel1LabelTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            priceLevel1LabelTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        priceLevel1LabelTextView.setTextColor(Color.GRAY);
        // The "(Default)" suffix is appended outside getLiteral, so it is not translated.
        priceLevel1LabelTextView.setText(program.getLiteral("Price Level 1") + " (Default):");
        priceLevel1LabelTextView.setTextSize(fontSize);

        // Add a spacer at the end of the line.
        //
        TextView line4Space2 = new TextView(program.getContext());
        line4Space2.setBackgroundColor(background);

        // Add a edit text view to hold the item price.
        // Show the item price
        //
        priceLevel1EditText = new EditText(program.getContext());
        priceLevel1EditText.setBackgroundColor(background);
        if (program.isRtl())
            priceLevel1EditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            priceLevel1EditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        priceLevel1EditText.setTextColor(Color.BLACK);
        // Level 1 mirrors the current price, and the price watcher keeps it in step with a new
        // price. It falls back to the item's price1, which is shown even when it is zero, as 0.00.
        if (currentPriceChangeItem.price > 0) {
            String priceText = numberFormatter.format(currentPriceChangeItem.price);
            priceLevel1EditText.setText(priceText);
        } else if (currentPriceChangeItem.item != null) {
            String priceText = numberFormatter.format(currentPriceChangeItem.item.price1);
            priceLevel1EditText.setText(priceText);
        } else {
            priceLevel1EditText.setText("");
        }
        priceLevel1EditText.setTypeface(typeface);
        priceLevel1EditText.setTextSize(fontSize);
        priceLevel1EditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        priceLevel1EditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceLevel1EditText.setPadding(0, 0, 3, 0);
        // Level 1 is grayed and disabled, so it can only show the price set on the main page. Its
        // watcher still copies any change into price1.
        priceLevel1EditText.setTextColor(Color.GRAY);
        priceLevel1EditText.setEnabled(false);

        // Set the color of the cursor to black.
        //
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(priceLevel1EditText, R.drawable.blackcursor);
        } catch (Exception ignore) { }

        // Add a touch listener to the price level edit text field.  Touching
        // it gives it the focus and selects its text, while the soft
        // keyboard stays hidden.
        //
        priceLevel1EditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Give the price field the focus and select its text.
                    //
                    priceLevel1EditText.requestFocusFromTouch();
                    priceLevel1EditText.selectAll();
                    // Any view's window token from the same window can hide the keyboard. So the
                    // current price field's token serves for every price level field.
                    imm.hideSoftInputFromWindow(currentPriceEditText.getWindowToken(), 0);
                    return true;

                } else {

                    // Ensure the keyboard is hidden.
                    //
                    imm.hideSoftInputFromWindow(currentPriceEditText.getWindowToken(), 0);
                    return true;
                }
            }
        });

        // Add a listener to the price edit text field.  This saves
        // the entered price into the item.
        //
        priceLevel1EditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                String priceText = priceLevel1EditText.getText().toString();
                double newPrice = 0.0;
                if (priceText != null && !priceText.isEmpty()) {
                    try { newPrice = Double.parseDouble(priceText); } catch (Exception ex) { newPrice = 0.0; }
                }
                // Blank or unreadable text stores 0, which validatePriceLevels treats as "not
                // set".
                currentPriceChangeItem.price1 = newPrice;
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });


        // Add a text view to hold the price level 2 label.
        //
        TextView priceLevel2LabelTextView = new TextView(program.getContext());
        priceLevel2LabelTextView.setBackgroundColor(background);
        if (program.isRtl())
            priceLevel2LabelTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            priceLevel2LabelTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        priceLevel2LabelTextView.setTextColor(Color.GRAY);
        priceLevel2LabelTextView.setText(program.getLiteral("Price Level 2"));
        priceLevel2LabelTextView.setTextSize(fontSize);

        // Add a spacer at the end of the line.
        //
        TextView line5Space2 = new TextView(program.getContext());
        line5Space2.setBackgroundColor(background);

        // Add a edit text view to hold the item price.
        // Show the item price
        //
        priceLevel2EditText = new EditText(program.getContext());
        priceLevel2EditText.setBackgroundColor(background);
        if (program.isRtl())
            priceLevel2EditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            priceLevel2EditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        priceLevel2EditText.setTextColor(Color.BLACK);
        // Each level shows the change item's own value first, then the stored item's value (shown
        // even when zero, as 0.00), and otherwise stays blank.
        if (currentPriceChangeItem.price2 > 0) {
            String priceText = numberFormatter.format(currentPriceChangeItem.price2);
            priceLevel2EditText.setText(priceText);
        } else if (currentPriceChangeItem.item != null) {
            String priceText = numberFormatter.format(currentPriceChangeItem.item.price2);
            priceLevel2EditText.setText(priceText);
        } else {
            priceLevel2EditText.setText("");
        }
        priceLevel2EditText.setTypeface(typeface);
        priceLevel2EditText.setTextSize(fontSize);
        priceLevel2EditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        priceLevel2EditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceLevel2EditText.setPadding(0, 0, 3, 0);

        // Set the color of the cursor to black.
        //
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(priceLevel2EditText, R.drawable.blackcursor);
        } catch (Exception ignore) { }

        // Add a touch listener to the price level edit text field.  Touching
        // it gives it the focus and selects its text, while the soft
        // keyboard stays hidden.
        //
        priceLevel2EditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Give the price field the focus and select its text.
                    //
                    priceLevel2EditText.requestFocusFromTouch();
                    priceLevel2EditText.selectAll();
                    imm.hideSoftInputFromWindow(currentPriceEditText.getWindowToken(), 0);
                    return true;

                } else {

                    // Ensure the keyboard is hidden.
                    //
                    imm.hideSoftInputFromWindow(currentPriceEditText.getWindowToken(), 0);
                    return true;
                }
            }
        });

        // Add a listener to the price edit text field.  This saves
        // the entered price into the item.
        //
        priceLevel2EditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                String priceText = priceLevel2EditText.getText().toString();
                double newPrice = 0.0;
                if (priceText != null && !priceText.isEmpty()) {
                    try { newPrice = Double.parseDouble(priceText); } catch (Exception ex) { newPrice = 0.0; }
                }
                currentPriceChangeItem.price2 = newPrice;
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });


        // Add a text view to hold the price level 3 label.
        //
        TextView priceLevel3LabelTextView = new TextView(program.getContext());
        priceLevel3LabelTextView.setBackgroundColor(background);
        if (program.isRtl())
            priceLevel3LabelTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            priceLevel3LabelTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        priceLevel3LabelTextView.setTextColor(Color.GRAY);
        priceLevel3LabelTextView.setText(program.getLiteral("Price Level 3"));
        priceLevel3LabelTextView.setTextSize(fontSize);

        // Add a spacer at the end of the line.
        //
        TextView line6Space2 = new TextView(program.getContext());
        line6Space2.setBackgroundColor(background);

        // Add a edit text view to hold the item price.
        // Show the item price
        //
        priceLevel3EditText = new EditText(program.getContext());
        priceLevel3EditText.setBackgroundColor(background);
        if (program.isRtl())
            priceLevel3EditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            priceLevel3EditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        priceLevel3EditText.setTextColor(Color.BLACK);
        if (currentPriceChangeItem.price3 > 0) {
            String priceText = numberFormatter.format(currentPriceChangeItem.price3);
            priceLevel3EditText.setText(priceText);
        } else if (currentPriceChangeItem.item != null) {
            String priceText = numberFormatter.format(currentPriceChangeItem.item.price3);
            priceLevel3EditText.setText(priceText);
        } else {
            priceLevel3EditText.setText("");
        }
        priceLevel3EditText.setTypeface(typeface);
        priceLevel3EditText.setTextSize(fontSize);
        priceLevel3EditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        priceLevel3EditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceLevel3EditText.setPadding(0, 0, 3, 0);

        // Set the color of the cursor to black.
        //
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(priceLevel3EditText, R.drawable.blackcursor);
        } catch (Exception ignore) { }

        // Add a touch listener to the price level edit text field.  Touching
        // it gives it the focus and selects its text, while the soft
        // keyboard stays hidden.
        //
        priceLevel3EditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Give the price field the focus and select its text.
                    //
                    priceLevel3EditText.requestFocusFromTouch();
                    priceLevel3EditText.selectAll();
                    imm.hideSoftInputFromWindow(currentPriceEditText.getWindowToken(), 0);
                    return true;

                } else {

                    // Ensure the keyboard is hidden.
                    //
                    imm.hideSoftInputFromWindow(currentPriceEditText.getWindowToken(), 0);
                    return true;
                }
            }
        });

        // Add a listener to the price edit text field.  This saves
        // the entered price into the item.
        //
        priceLevel3EditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                String priceText = priceLevel3EditText.getText().toString();
                double newPrice = 0.0;
                if (priceText != null && !priceText.isEmpty()) {
                    try { newPrice = Double.parseDouble(priceText); } catch (Exception ex) { newPrice = 0.0; }
                }
                currentPriceChangeItem.price3 = newPrice;
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });


        // Add a text view to hold the price level 4 label.
        //
        TextView priceLevel4LabelTextView = new TextView(program.getContext());
        priceLevel4LabelTextView.setBackgroundColor(background);
        if (program.isRtl())
            priceLevel4LabelTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            priceLevel4LabelTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        priceLevel4LabelTextView.setTextColor(Color.GRAY);
        priceLevel4LabelTextView.setText(program.getLiteral("Price Level 4"));
        priceLevel4LabelTextView.setTextSize(fontSize);

        // Add a spacer at the end of the line.
        //
        TextView line7Space2 = new TextView(program.getContext());
        line7Space2.setBackgroundColor(background);

        // Add a edit text view to hold the item price.
        // Show the item price
        //
        priceLevel4EditText = new EditText(program.getContext());
        priceLevel4EditText.setBackgroundColor(background);
        if (program.isRtl())
            priceLevel4EditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            priceLevel4EditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        priceLevel4EditText.setTextColor(Color.BLACK);
        if (currentPriceChangeItem.price4 > 0) {
            String priceText = numberFormatter.format(currentPriceChangeItem.price4);
            priceLevel4EditText.setText(priceText);
        } else if (currentPriceChangeItem.item != null) {
            String priceText = numberFormatter.format(currentPriceChangeItem.item.price4);
            priceLevel4EditText.setText(priceText);
        } else {
            priceLevel4EditText.setText("");
        }
        priceLevel4EditText.setTypeface(typeface);
        priceLevel4EditText.setTextSize(fontSize);
        priceLevel4EditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        priceLevel4EditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceLevel4EditText.setPadding(0, 0, 3, 0);

        // Set the color of the cursor to black.
        //
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(priceLevel4EditText, R.drawable.blackcursor);
        } catch (Exception ignore) { }

        // Add a touch listener to the price level edit text field.  Touching
        // it gives it the focus and selects its text, while the soft
        // keyboard stays hidden.
        //
        priceLevel4EditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Give the price field the focus and select its text.
                    //
                    priceLevel4EditText.requestFocusFromTouch();
                    priceLevel4EditText.selectAll();
                    imm.hideSoftInputFromWindow(currentPriceEditText.getWindowToken(), 0);
                    return true;

                } else {

                    // Ensure the keyboard is hidden.
                    //
                    imm.hideSoftInputFromWindow(currentPriceEditText.getWindowToken(), 0);
                    return true;
                }
            }
        });

        // Add a listener to the price edit text field.  This saves
        // the entered price into the item.
        //
        priceLevel4EditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                String priceText = priceLevel4EditText.getText().toString();
                double newPrice = 0.0;
                if (priceText != null && !priceText.isEmpty()) {
                    try { newPrice = Double.parseDouble(priceText); } catch (Exception ex) { newPrice = 0.0; }
                }
                currentPriceChangeItem.price4 = newPrice;
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });


        // Add a text view to hold the price level 5 label.
        //
        TextView priceLevel5LabelTextView = new TextView(program.getContext());
        priceLevel5LabelTextView.setBackgroundColor(background);
        if (program.isRtl())
            priceLevel5LabelTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            priceLevel5LabelTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        priceLevel5LabelTextView.setTextColor(Color.GRAY);
        priceLevel5LabelTextView.setText(program.getLiteral("Price Level 5"));
        priceLevel5LabelTextView.setTextSize(fontSize);

        // Add a spacer at the end of the line.
        //
        TextView line8Space2 = new TextView(program.getContext());
        line8Space2.setBackgroundColor(background);

        // Add a edit text view to hold the item price.
        // Show the item price
        //
        priceLevel5EditText = new EditText(program.getContext());
        priceLevel5EditText.setBackgroundColor(background);
        if (program.isRtl())
            priceLevel5EditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            priceLevel5EditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        priceLevel5EditText.setTextColor(Color.BLACK);
        if (currentPriceChangeItem.price5 > 0) {
            String priceText = numberFormatter.format(currentPriceChangeItem.price5);
            priceLevel5EditText.setText(priceText);
        } else if (currentPriceChangeItem.item != null) {
            String priceText = numberFormatter.format(currentPriceChangeItem.item.price5);
            priceLevel5EditText.setText(priceText);
        } else {
            priceLevel5EditText.setText("");
        }
        priceLevel5EditText.setTypeface(typeface);
        priceLevel5EditText.setTextSize(fontSize);
        priceLevel5EditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        priceLevel5EditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceLevel5EditText.setPadding(0, 0, 3, 0);

        // Set the color of the cursor to black.
        //
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(priceLevel5EditText, R.drawable.blackcursor);
        } catch (Exception ignore) { }

        // Add a touch listener to the price level edit text field.  Touching
        // it gives it the focus and selects its text, while the soft
        // keyboard stays hidden.
        //
        priceLevel5EditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Give the price field the focus and select its text.
                    //
                    priceLevel5EditText.requestFocusFromTouch();
                    priceLevel5EditText.selectAll();
                    imm.hideSoftInputFromWindow(currentPriceEditText.getWindowToken(), 0);
                    return true;

                } else {

                    // Ensure the keyboard is hidden.
                    //
                    imm.hideSoftInputFromWindow(currentPriceEditText.getWindowToken(), 0);
                    return true;
                }
            }
        });

        // Add a listener to the price edit text field.  This saves
        // the entered price into the item.
        //
        priceLevel5EditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                String priceText = priceLevel5EditText.getText().toString();
                double newPrice = 0.0;
                if (priceText != null && !priceText.isEmpty()) {
                    try { newPrice = Double.parseDouble(priceText); } catch (Exception ex) { newPrice = 0.0; }
                }
                currentPriceChangeItem.price5 = newPrice;
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });


        // The margin goes on the left of the controls, or on the right
        // when the language reads right to left.
        //
        int leftMargin;
        int rightMargin;
        // A right-to-left language moves the border margin to the right side. Every margin below
        // uses this pair.
        if (program.isRtl()) {
            rightMargin = border;
            leftMargin = 0;
        } else {
            leftMargin = border;
            rightMargin = 0;
        }

        // If on portrait mode, the spacers and the item field are
        // wider to take full advantage of the screen.
        //
        int spacerWidth = border;
        // Widths are counted in units of viewWide/10. With viewWide 1000 and border 25,
        // headerWidth is 700, or 725 in portrait, and spacerWidth is 25, or 50 in portrait.
        int headerWidth = (viewWide / 10) * 7;
        if (program.isPortrait) {
            spacerWidth *= 2;
            headerWidth += border;
        }

        // The item field takes up 7 units of screen space.
        //
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(headerWidth, row);
        textParams.gravity = Gravity.RIGHT;
        textParams.setMargins(leftMargin, 0, rightMargin, 0);

        // On the price levels screen, the item and the description each
        // take up a quarter of the item field width.
        //
        int narrowWidth = headerWidth / 4;
        LinearLayout.LayoutParams itemCodeParams = new LinearLayout.LayoutParams(narrowWidth, row);
        itemCodeParams.gravity = Gravity.RIGHT;
        itemCodeParams.setMargins(leftMargin, 0, rightMargin, 0);

        LinearLayout.LayoutParams narrowDescParams = new LinearLayout.LayoutParams(narrowWidth, row);
        narrowDescParams.gravity = Gravity.RIGHT;
        narrowDescParams.setMargins(0, 0, 0, 0);

        // The description and the price level labels take up 5 units of
        // screen space, set in by the width of the price levels button.
        //
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams((viewWide / 10) * 5 - border, row);
        labelParams.gravity = Gravity.RIGHT;
        if (program.isRtl())
            labelParams.setMargins(leftMargin, 0, (viewWide / 20) * 3, 0);
        else
            labelParams.setMargins((viewWide / 20) * 3, 0, 0, 0);

        // The cost label takes up 5 units of screen space.
        //
        LinearLayout.LayoutParams costLabelParams = new LinearLayout.LayoutParams((viewWide / 10) * 5 - border, row);
        costLabelParams.gravity = Gravity.RIGHT;
        costLabelParams.setMargins(leftMargin, 0, rightMargin, 0);

        // The markup label takes up 5 units of screen space.
        //
        LinearLayout.LayoutParams markupLabelParams = new LinearLayout.LayoutParams((viewWide / 10) * 5 - border, row);
        markupLabelParams.gravity = Gravity.RIGHT;
        markupLabelParams.setMargins(leftMargin, 0, rightMargin, 0);

        // The print barcode label takes up 3 units of screen space, less the check box.
        //
        LinearLayout.LayoutParams printBarcodeParams = new LinearLayout.LayoutParams((viewWide / 10) * 3 - border - buttonWidth, row);
        printBarcodeParams.gravity = Gravity.RIGHT;
        printBarcodeParams.setMargins(leftMargin, 0, rightMargin, 0);

        // The print barcode check box is square.
        //
        LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(buttonWidth, buttonWidth);
        checkBoxParams.gravity = Gravity.CENTER;
        // Half a unit on each side of the check box. For example, 50 pixels each when viewWide is
        // 1000.
        checkBoxParams.setMargins(((viewWide / 10) * 1) / 2, 0, ((viewWide / 10) * 1) / 2, 0);

        // The spacers at the ends of the lines.
        //
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(spacerWidth, row);
        spacerParams.gravity = Gravity.LEFT;
        spacerParams.setMargins(0, 0, 0, 0);

        // The percent sign after the markup.
        //
        LinearLayout.LayoutParams markupPercentParams = new LinearLayout.LayoutParams(spacerWidth, row);
        markupPercentParams.gravity = Gravity.LEFT;
        if (program.isRtl())
            markupPercentParams.setMargins(leftMargin, 0, rightMargin, 0);
        else
            markupPercentParams.setMargins(0, 0, 0, 0);

        // A full width field of 10 units of screen space, not added to any line.
        //
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams((viewWide / 10) * 10 - border, row);
        descParams.gravity = Gravity.RIGHT;
        descParams.setMargins(leftMargin, 0, rightMargin, 0);

        // The current price and price level fields occupy 2 units of screen space.
        //
        LinearLayout.LayoutParams currentPriceParams = new LinearLayout.LayoutParams((viewWide / 10) * 2 - border, row);
        currentPriceParams.gravity = Gravity.RIGHT;
        // In right-to-left order the price field comes first on the line, so it carries no margin
        // of its own.
        if (program.isRtl())
            currentPriceParams.setMargins(0, 0, 0, 0);
        else
            currentPriceParams.setMargins(leftMargin, 0, rightMargin, 0);

        // The cost field occupies 2 units of screen space.
        //
        LinearLayout.LayoutParams costParams = new LinearLayout.LayoutParams((viewWide / 10) * 2 - border, row);
        costParams.gravity = Gravity.RIGHT;
        costParams.setMargins(leftMargin, 0, rightMargin, 0);

        // The markup field occupies 2 units of screen space.
        //
        LinearLayout.LayoutParams markupParams = new LinearLayout.LayoutParams((viewWide / 10) * 2 - border, row);
        markupParams.gravity = Gravity.RIGHT;
        if (program.isRtl())
            markupParams.setMargins(0, 0, 0, 0);
        else
            markupParams.setMargins(leftMargin, 0, rightMargin, 0);

        // The print quantity field occupies 1 unit of screen space.
        //
        LinearLayout.LayoutParams printQtyParams = new LinearLayout.LayoutParams((viewWide / 10) * 1, row);
        printQtyParams.gravity = Gravity.RIGHT;
        printQtyParams.setMargins(0, 0, 0, 0);

        // The price levels button occupies 1.5 units of screen space.
        //
        LinearLayout.LayoutParams priceLevelsFunctionBtnParams = new LinearLayout.LayoutParams((viewWide / 20) * 3, iconHigh);
        priceLevelsFunctionBtnParams.gravity = Gravity.LEFT;
        priceLevelsFunctionBtnParams.setMargins(0, 0, 0, 0);

        // Add a parameter for back button.
        //
        LinearLayout.LayoutParams backBtnParams = new LinearLayout.LayoutParams(narrowWidth, row);
        backBtnParams.gravity = Gravity.LEFT;
        if (program.isRtl())
            backBtnParams.setMargins(leftMargin, 0, rightMargin, 0);
        else
            backBtnParams.setMargins(0, 0, 0, 0);

        // If we have a Zebra printer, allow room for the print button.
        //
        LinearLayout.LayoutParams zebraAdapterParams = new LinearLayout.LayoutParams((viewWide / 10) * 2, iconHigh);
        zebraAdapterParams.gravity = Gravity.LEFT;
        zebraAdapterParams.setMargins(0, 0, 0, 0);

        // Set up parameters for the rows of the layouts.
        //
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, row);
        lineParams.gravity = Gravity.CENTER_HORIZONTAL;
        lineParams.setMargins(0, 0, 0, 0);

        // The main layout of the screen occupies the entire space in the frame.
        //
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWide, viewHigh - headingHigh);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.setMargins(0, 0, 0, 0);

        // The heading layout of the screen occupies the entire width of the frame,
        // with a fixed height equal to the heading height.
        //
        LinearLayout.LayoutParams headingLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headingHigh);
        headingLayoutParams.gravity = Gravity.TOP;
        headingLayoutParams.setMargins(0, 0, 0, 0);

        // Set up parameters for the heading line within the heading layout.
        //
        LinearLayout.LayoutParams headingLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headingLineParams.gravity = Gravity.LEFT;
        headingLineParams.setMargins(0, 0, 0, 0);

        // Set up parameters for the heading title, which
        // should take up about 2/3 of the heading width.
        //
        LinearLayout.LayoutParams headingTitleParams = new LinearLayout.LayoutParams(viewWide / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        headingTitleParams.gravity = Gravity.LEFT;
        headingTitleParams.setMargins(8, 0, 0, 0);
        // Both parts start at half the width. The 2:1 weights then share any extra or missing
        // space between the title and the session area.
        headingTitleParams.weight = 2.0f;

        // Set up parameters for the viewing session, which
        // should take up about 1/3 of the heading width.
        //
        LinearLayout.LayoutParams sessionParams = new LinearLayout.LayoutParams(viewWide / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        sessionParams.gravity = Gravity.RIGHT;
        sessionParams.setMargins(0, 0, 8, 0);
        sessionParams.weight = 1.0f;

        // Set up parameters for text controls in the session line.
        //
        LinearLayout.LayoutParams sessionTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sessionTextParams.gravity = Gravity.RIGHT;
        sessionTextParams.setMargins(0, 0, 8, 0);

        // Set up parameters for an the icon.
        //
        LinearLayout.LayoutParams headingIconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        headingIconParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        headingIconParams.setMargins(0, 2, 0, 0);


        // Add the common controls to the heading line.
        //
        headingLine1View.addView(headingTitleTextView, headingTitleParams);
        sessionView.addView(sessionLeftTextView, sessionTextParams);
        sessionView.addView(sessionRightTextView, sessionTextParams);
        headingLine1View.addView(sessionView, sessionParams);

        // Add the common controls to the heading layout.
        //
        headingView.addView(headingLine1View, headingLineParams);


        // Add controls to each line depending on whether or
        // not we are handling a country that reads right to left.
        //
        if (program.isRtl()) {

            // Add the common controls to the main layout.
            //
            line1View.addView(itemTextView, textParams);
            line2View.addView(managePriceLevelsButton, priceLevelsFunctionBtnParams);
            line2View.addView(currentPriceEditText, currentPriceParams);
            line2View.addView(currentPriceSpacer, spacerParams);
            line2View.addView(descriptionTextView, labelParams);
            line3View.addView(costEditText, costParams);
            line3View.addView(costSpacer, spacerParams);
            line3View.addView(costLabelTextView, costLabelParams);
            line4View.addView(markupEditText, markupParams);
            line4View.addView(markupPercentTextView, markupPercentParams);
            line4View.addView(markupLabelTextView, markupLabelParams);
            // printBarcodeButton is non-null here only because the same hasZebraPrinter check
            // created it above.
            if (program.hasZebraPrinter())
                line5View.addView(printBarcodeButton, zebraAdapterParams);
            line5View.addView(barcodeQtyEditText, printQtyParams);
            line5View.addView(barcodeSpacer, spacerParams);
            line5View.addView(printBarcodeCheckBox, checkBoxParams);
            line5View.addView(printBarcodeLabelTextView, printBarcodeParams);

            priceLevelsLine1View.addView(priceLevelsBackButton, backBtnParams);
            priceLevelsLine1View.addView(descriptionTextView2, narrowDescParams);
            priceLevelsLine1View.addView(itemTextView2, itemCodeParams);
            priceLevelsLine2View.addView(priceLevel1EditText, currentPriceParams);
            priceLevelsLine2View.addView(priceLevel1LabelTextView, labelParams);
            priceLevelsLine2View.addView(line4Space2, spacerParams);
            priceLevelsLine3View.addView(priceLevel2EditText, currentPriceParams);
            priceLevelsLine3View.addView(priceLevel2LabelTextView, labelParams);
            priceLevelsLine3View.addView(line5Space2, spacerParams);
            priceLevelsLine4View.addView(priceLevel3EditText, currentPriceParams);
            priceLevelsLine4View.addView(priceLevel3LabelTextView, labelParams);
            priceLevelsLine4View.addView(line6Space2, spacerParams);
            priceLevelsLine5View.addView(priceLevel4EditText, currentPriceParams);
            priceLevelsLine5View.addView(priceLevel4LabelTextView, labelParams);
            priceLevelsLine5View.addView(line7Space2, spacerParams);
            priceLevelsLine6View.addView(priceLevel5EditText, currentPriceParams);
            priceLevelsLine6View.addView(priceLevel5LabelTextView, labelParams);
            priceLevelsLine6View.addView(line8Space2, spacerParams);

        } else {

            // Add the common controls to the main layout.
            //
            line1View.addView(itemTextView, textParams);
            line2View.addView(descriptionTextView, labelParams);
            line2View.addView(currentPriceEditText, currentPriceParams);
            line2View.addView(managePriceLevelsButton, priceLevelsFunctionBtnParams);
            line3View.addView(costLabelTextView, costLabelParams);
            line3View.addView(costEditText, costParams);
            line3View.addView(costSpacer, spacerParams);
            line4View.addView(markupLabelTextView, markupLabelParams);
            line4View.addView(markupEditText, markupParams);
            line4View.addView(markupPercentTextView, markupPercentParams);
            line5View.addView(printBarcodeLabelTextView, printBarcodeParams);
            line5View.addView(printBarcodeCheckBox, checkBoxParams);
            line5View.addView(barcodeQtyEditText, printQtyParams);
            line5View.addView(barcodeSpacer, spacerParams);
            if (program.hasZebraPrinter())
                line5View.addView(printBarcodeButton, zebraAdapterParams);

            priceLevelsLine1View.addView(itemTextView2, itemCodeParams);
            priceLevelsLine1View.addView(descriptionTextView2, narrowDescParams);
            priceLevelsLine1View.addView(priceLevelsBackButton, backBtnParams);
            priceLevelsLine2View.addView(priceLevel1LabelTextView, labelParams);
            priceLevelsLine2View.addView(priceLevel1EditText, currentPriceParams);
            priceLevelsLine2View.addView(line4Space2, spacerParams);
            priceLevelsLine3View.addView(priceLevel2LabelTextView, labelParams);
            priceLevelsLine3View.addView(priceLevel2EditText, currentPriceParams);
            priceLevelsLine3View.addView(line5Space2, spacerParams);
            priceLevelsLine4View.addView(priceLevel3LabelTextView, labelParams);
            priceLevelsLine4View.addView(priceLevel3EditText, currentPriceParams);
            priceLevelsLine4View.addView(line6Space2, spacerParams);
            priceLevelsLine5View.addView(priceLevel4LabelTextView, labelParams);
            priceLevelsLine5View.addView(priceLevel4EditText, currentPriceParams);
            priceLevelsLine5View.addView(line7Space2, spacerParams);
            priceLevelsLine6View.addView(priceLevel5LabelTextView, labelParams);
            priceLevelsLine6View.addView(priceLevel5EditText, currentPriceParams);
            priceLevelsLine6View.addView(line8Space2, spacerParams);
        }

        // Add caption rows to the main layout.
        //
        layoutView.addView(line1View, lineParams);
        layoutView.addView(line2View, lineParams);
        layoutView.addView(line3View, lineParams);
        layoutView.addView(line4View, lineParams);
        layoutView.addView(line5View, lineParams);

        priceLevelsLayout.addView(priceLevelsLine1View, lineParams);
        priceLevelsLayout.addView(priceLevelsLine2View, lineParams);
        priceLevelsLayout.addView(priceLevelsLine3View, lineParams);
        priceLevelsLayout.addView(priceLevelsLine4View, lineParams);
        priceLevelsLayout.addView(priceLevelsLine5View, lineParams);
        priceLevelsLayout.addView(priceLevelsLine6View, lineParams);
        // INVISIBLE still reserves the page's space below the main page until the levels button
        // switches the two views. This works because mainView is vertical and both pages use the
        // same height.
        priceLevelsLayout.setVisibility(View.INVISIBLE);

        // Add the heading layout and the first screen to the main view.
        //
        mainView.addView(headingView, headingLayoutParams);
        mainView.addView(layoutView, layoutParams);
        // Both pages sit in the same vertical layout. The levels page follows the main page and
        // only takes its place when the main page is GONE.
        mainView.addView(priceLevelsLayout, layoutParams);

        // Add the item layout to the main view.
        //
        main.addView(mainView, params);
        mainView.requestLayout();

        // Make the panel visible.
        //
        main.setVisibility(View.VISIBLE);
        // Bring the frame in front of the other program views that share the parent.
        main.bringToFront();
        main.invalidate();

        // Put a text cursor in the current price field.
        //
        currentPriceEditText.requestFocus();

    }  // This is the end of the show method.


}
