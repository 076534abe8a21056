/*
 * Builds and shows a full-screen form for entering a new inventory item: item code, description,
 * price and four drop downs for product line, sales account, category and type, plus a Save
 * button. initialize must run first. It reads percentage-based position and size values and
 * colours from the parameter table, turns them into the pixel sizes kept in the int fields, and
 * adds a hidden root frame to the program. show then rebuilds every child view inside that frame,
 * fills the drop downs from the program's lists and makes the frame visible. Save builds an Item
 * from the fields, hands it to the program, hides the frame and opens the search items screen.
 */
package mobile.accucount;

import QuasaRen.Font;
import QuasaRen.Item;
import QuasaRen.ProductLine;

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
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

/**
 * The views that show builds are kept in fields so that saveItem and the drop-down listeners can
 * read them. Each call to show replaces them with new instances, so references taken before a show
 * no longer point at the visible widgets.
 */
public class NewItemScreen {

    //Variables and constants
    Hashtable parameters;
    /**
     * Supplies context, activity, fonts, colours, images, literals and item lists, and receives
     * the finished item. The root frame is added to it.
     */
    AccuCount program = null;	//Main accucount object
    LinearLayout mainView = null;	//Complete (vertical) view containing heading, fields and button row
    LinearLayout headingView = null;	//Title being displayed
    LinearLayout headingLine1View = null;	//Title line1 of heading view
    LinearLayout buttonRow = null;
    LinearLayout sessionView = null;	//Session name - date - time
    LinearLayout layoutView = null; //Layout for data fields
    LinearLayout line1View = null;
    LinearLayout line2View = null;
    LinearLayout line3View = null;
    LinearLayout line4View = null;
    LinearLayout line5View = null;
    LinearLayout line6View = null;
    LinearLayout line7View = null;

    /**
     * Root frame sized to fill the program's container. initialize attaches it once, show empties
     * and refills it, and hide and isShowing work only through its visibility.
     */
    FrameLayout main = null;
    EditText itemCodeEditText = null;
    EditText descriptionEditText = null;
    EditText priceEditText = null;
    /**
     * The four drop downs are created in show with an empty first entry. saveItem reads their
     * displayed text, and setProductLineDetails moves three of them to a product line's values.
     */
    DropDownGP productLineDropDown = null;
    DropDownGP salesAccountDropDown = null;
    DropDownGP categoryDropDown = null;
    DropDownGP itemTypeDropDown = null;
    /**
     * top, left, width and height are percentages of the device screen, not pixels. initialize
     * converts them into viewTop, viewLeft, viewWide and viewHigh, which size and place mainView.
     */
    int top = 0;
    int left = 0;
    int width = 100;
    int height = 100;
    int viewWide = 100;
    int viewHigh = 100;
    int viewTop = 0;
    int viewLeft = 0;
    /**
     * headingHigh, row, column, border and buttonRowHigh are pixel sizes derived in initialize.
     * show sizes every label, field, line and the button from them, so they must be set before
     * show runs.
     */
    int headingHigh = 0;
    int iconSize = 0;
    int row = 0;
    int column = 0;
    int border = 0;
    int titleHeight = 20;
    int buttonRowHigh = 100;
    /**
     * Becomes false only when the Orientation parameter equals Landscape, ignoring case; any other
     * value or none keeps true. It picks the screen dimensions used for layout and the orientation
     * that show requests from the program.
     */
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
    /**
     * Filled from the program on each show. Drop-down position n, for n of 1 or more, corresponds
     * to element n - 1, and saveItem looks entries up here by description.
     */
    Vector productLines = null; //ProductLine


    /**
     * Only stores the program reference; no views exist until initialize and show run.
     */
    public NewItemScreen(AccuCount program) {
        this.program = program;
    }

    /**
     * Must run before show, which uses main and the pixel fields set here. Parameter values are
     * cast to String, and a null table leaves every field at its default. main is added to the
     * program hidden.
     */
    public void initialize(Hashtable parameters) {
        main = new FrameLayout(program.getContext());
        main.setFocusable(false);

        mainView = new LinearLayout(program.getContext());
        this.parameters = parameters;

        String temp;
        //Get size of screen
        DisplayMetrics dm = new DisplayMetrics();
        // Only titleHeight depends on the density bucket. The three named densities set it, and
        // any other density keeps the default of 20.
        Display display = program.getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        int density = dm.densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_HIGH:
                titleHeight = 50 + 26;
                break;
            case DisplayMetrics.DENSITY_LOW:
                titleHeight = 38;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                titleHeight = 50;
                break;
            default:
                break;
        }

        //Parse passed parameters
        if (parameters != null) {
            // The number parses are not inside a try, so a non-numeric Top, Left, Width or Height
            // throws NumberFormatException out of initialize. A missing or empty value keeps the
            // field default: 0 for position and 100 for size.
            temp = (String) parameters.get("Top");
            if (temp != null && temp.length() > 0) {
                top = Integer.parseInt(temp);
            }

            temp = (String) parameters.get("Left");
            if (temp != null && temp.length() > 0) {
                left = Integer.parseInt(temp);
            }

            temp = (String) parameters.get("Width");
            if (temp != null && temp.length() > 0) {
                width = Integer.parseInt(temp);
            }

            temp = (String) parameters.get("Height");
            if (temp != null && temp.length() > 0) {
                height = Integer.parseInt(temp);
            }

            temp = (String) parameters.get("Orientation");
            if (temp != null && temp.compareToIgnoreCase("Landscape") == 0) {
                portrait = false;
            }

            // Unlike the numbers, each colour falls back on a string that Color.parseColor
            // rejects: background to white, border and stripe colours to 0, and text colour to a
            // fixed fallback colour. A missing or empty key keeps the field default.
            temp = (String) parameters.get("BackgroundColor");
            if (temp != null && temp.length() > 0) {
                try {
                    background = Color.parseColor(temp);
                } catch (Exception ex) {
                    background = Color.WHITE;
                }
            }

            temp = (String) parameters.get("BorderColor");
            if (temp != null && temp.length() > 0) {
                try {
                    borderColor = Color.parseColor(temp);
                } catch (Exception ex) {
                    borderColor = 0;
                }
            }

            temp = (String) parameters.get("StripeColor");
            if (temp != null && temp.length() > 0) {
                try {
                    stripeColor = Color.parseColor(temp);
                } catch (Exception ex) {
                    stripeColor = 0;
                }
            }

            temp = (String) parameters.get("TextColor");
            if (temp != null && temp.length() > 0) {
                try {
                    textColor = Color.parseColor(temp);
                } catch (Exception ex) {
                    textColor = 0xff0000ff;
                }
            }
        }

        Font font = null;
        // The font comes from the program's own isPortrait flag, not from the portrait field set
        // above, so the text size follows the program's current orientation and not the parameter.
        if (program.isPortrait) {
            font = program.getFont("NORMAL", "COUNT_TEXT_PORTRAIT");
        } else {
            font = program.getFont("NORMAL", "COUNT_TEXT");
        }
        typeface = font.typeface;
        fontSize = (int) font.size;

        // The heading colours come from the program's SESSION_HEADING style rather than from the
        // parameter table, so BackgroundColor and TextColor do not affect the title bar.
        headingBackground = program.getBackgroundColor("SESSION_HEADING");
        headingTextColor = program.getTextColor("SESSION_HEADING");

        //Get the total size of the main view
        Point size = program.getDeviceScreenSize(portrait, true);
        // Screen size is requested for the orientation given in the parameters, so the percentages
        // resolve against portrait or landscape dimensions as configured.
        int screenWide = size.x;
        int screenHigh = size.y;
        // Integer arithmetic truncates before Math.round sees the value. Example: width 90 on a
        // 1080 pixel wide screen gives 90 * 1080 / 100 = 972. Height 100 on a 1920 pixel screen
        // gives 1920.
        viewWide = Math.round(width * screenWide / 100);
        viewHigh = Math.round(height * screenHigh / 100);

        //Get the top and left of the view
        viewTop = Math.round(top * screenHigh / 100);
        viewLeft = Math.round(screenWide * left / 100);
        // Worked example with viewWide 972, viewHigh 1920 and screen height 1920: border 972 / 40
        // = 24, headingHigh 1920 / 20 = 96, iconSize (96 / 4) * 3 = 72, row (1920 - 96) / 10 =
        // 182, column 972 / 3 = 324, buttonRowHigh 1920 / 9 = 213.
        border = viewWide / 40;
        headingHigh = screenHigh / 20;
        iconSize = (headingHigh / 4) * 3;
        row = (viewHigh - headingHigh) / 10;
        column = viewWide / 3;
        buttonRowHigh = viewHigh / 9;

        // mainView is placed inside main by margins: viewLeft from the left edge and viewTop from
        // the top, at viewWide by viewHigh.
        FrameLayout.LayoutParams p =
                new FrameLayout.LayoutParams(viewWide, viewHigh);
        p.setMargins(viewLeft, viewTop, 0, 0);
        p.gravity = Gravity.TOP;

        // This first mainView is only a blank white placeholder. show removes it and builds a new
        // one with the same size and margins.
        mainView.setBackgroundColor(Color.WHITE); //White
        main.addView(mainView, p);
        program.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mainView.requestLayout();

        // Starts hidden; only show makes it visible.
        main.setVisibility(View.INVISIBLE);

    }

    /**
     * Does nothing before initialize, when main is still null. The built views stay in place, and
     * the next show discards them.
     */
    public void hide() {
        if (main != null) {
            main.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * False before initialize and whenever main is INVISIBLE or GONE; true only for VISIBLE.
     */
    public boolean isShowing() {
        boolean showing = false;

        if (main != null && main.getVisibility() == View.VISIBLE) {
            showing = true;
        }

        return showing;
    }

    /**
     * Save new item details
     */
    private void saveItem() {
        // Reads the widgets that show created, so it can run only after show. It is called from
        // the Save button's click handler before the form is hidden.
        Item newItem = new Item();
        // The trimmed item code also becomes the accounting code, and the trimmed description also
        // becomes the alternate description.
        newItem.accountingCode = newItem.code = itemCodeEditText.getText().toString().trim();
        newItem.alternateDescription = newItem.description = descriptionEditText.getText().toString().trim();
        String price = priceEditText.getText().toString().trim();
        // Any text that Double.parseDouble rejects, including an empty field, becomes 0. For
        // example, 12.5 stays 12.5 and 12,50 becomes 0. The single value is written to the base
        // price and all five price levels.
        double dPrice = 0.0;
        try {
            dPrice = Double.parseDouble(price);
        } catch (Exception ex) {
            dPrice = 0;
        }
        newItem.price = dPrice;
        newItem.price1 = dPrice;
        newItem.price2 = dPrice;
        newItem.price3 = dPrice;
        newItem.price4 = dPrice;
        newItem.price5 = dPrice;

        // A blank product line means the user's own type, category and sales account choices are
        // used. Otherwise every listed attribute is copied from the product line and the other
        // three drop downs are not read.
        String productLine = productLineDropDown.getText();
        if (productLine == null || productLine.isEmpty()) {
            String type = itemTypeDropDown.getText();
            String category = categoryDropDown.getText();
            String salesAccount = salesAccountDropDown.getText();
            newItem.type = type;
            newItem.itemCategory = category;
            newItem.salesAccount = salesAccount;
        } else { //Fill in the item details based on the product line
            // Matched by description, ignoring case. This is the same text shown in the product
            // line drop down, since the list was built from each line's description.
            ProductLine pl = getProductLineByName(productLine);
            newItem.type = pl.itemType;
            newItem.vatCode = pl.vatCode;
            newItem.scale = pl.scale;
            newItem.noDiscount = pl.noDiscount;
            newItem.isStock = pl.isStock;
            newItem.serialized = pl.serialized;
            newItem.noPartialQuantity = pl.noPartialQuantity;
            newItem.choiceGroup = pl.choiceGroup;
            newItem.salesAccount = pl.salesAccount;
            newItem.itemCategory = pl.itemCategory;
            newItem.taxable = pl.taxable;
            newItem.productLineName = productLine;
        }
        // The item is flagged as changed before it is handed to the program to store.
        newItem.changed = true;
        program.saveItem(newItem);
    }

    /**
     * Find ProductLine if passed only description
     *
     * @param productLine description of the product line
     * @return the matching product line, or null if none matches
     */
    private ProductLine getProductLineByName(String productLine) {
        // A linear scan returns the first entry whose description equals the argument, ignoring
        // case. A null or empty list, or no match, returns null.
        ProductLine pl = null;
        if (productLines == null || productLines.size() == 0) return pl;
        int size = productLines.size();
        for (int ii = 0; ii < size; ii++) {
            pl = (ProductLine) productLines.get(ii);
            if (pl.description.compareToIgnoreCase(productLine) == 0) {
                return pl;
            }
        }
        return null;
    }

    /**
     * Use the selected product line to set the item type, item category and sales account
     *
     * @param selectionId position selected in the product line drop down
     */
    private void setProductLineDetails(int selectionId) {
        // Position 0 of the drop down is the blank entry, so position n maps to index n - 1 of the
        // product line list. Position 0 changes nothing.
        if (selectionId <= 0) {
            // Position 0 is the blank entry; choosing it leaves the other drop downs as they are.
            return;
        }
        --selectionId;
        // Example: drop-down position 3 reads productLines element 2. Each non-null drop down is
        // set to that line's value. These values are what the user sees, but saveItem copies from
        // the product line directly when one is chosen.
        if (productLines != null && productLines.size() > 0) {
            ProductLine productLine = (ProductLine) productLines.get(selectionId);
            if (productLine != null) {
                if (salesAccountDropDown != null) {
                    salesAccountDropDown.setItemSelected(productLine.salesAccount);
                }
                if (categoryDropDown != null) {
                    categoryDropDown.setItemSelected(productLine.itemCategory);
                }
                if (itemTypeDropDown != null) {
                    itemTypeDropDown.setItemSelected(productLine.itemType);
                }
            }
        }
    }

    /**
     * Rebuilds the whole form on each call. Every view field is replaced, main is emptied so the
     * previous build or the placeholder from initialize is dropped, and the drop-down contents are
     * fetched from the program again. initialize must have run first, or main is null.
     */
    public void show() {

        if (portrait) {
            // The orientation is requested before anything is built.
            program.setPortrait();
        } else {
            program.setLandscape();
        }

        main.removeAllViews();
        mainView = new LinearLayout(program.getContext());
        headingView = new LinearLayout(program.getContext());
        headingLine1View = new LinearLayout(program.getContext());
        buttonRow = new LinearLayout(program.getContext());
        sessionView = new LinearLayout(program.getContext());
        layoutView = new LinearLayout(program.getContext());
        line1View = new LinearLayout(program.getContext());
        line2View = new LinearLayout(program.getContext());
        line3View = new LinearLayout(program.getContext());
        line4View = new LinearLayout(program.getContext());
        line5View = new LinearLayout(program.getContext());
        line6View = new LinearLayout(program.getContext());
        line7View = new LinearLayout(program.getContext());

        mainView.setFocusable(false);
        headingView.setFocusable(false);
        // Only the heading uses the heading colour. The button row, field area and each line use
        // the background colour from the parameters, while mainView stays white behind them.
        headingView.setBackgroundColor(headingBackground);
        buttonRow.setBackgroundColor(background);
        layoutView.setBackgroundColor(background);
        line1View.setBackgroundColor(background);
        line2View.setBackgroundColor(background);
        line3View.setBackgroundColor(background);
        line4View.setBackgroundColor(background);
        line5View.setBackgroundColor(background);
        line6View.setBackgroundColor(background);
        line7View.setBackgroundColor(background);

        mainView.setBackgroundColor(Color.WHITE); //White
        DecimalFormat df = new DecimalFormat("####0.00;-####0.00");

        FrameLayout.LayoutParams p =
                new FrameLayout.LayoutParams(viewWide, viewHigh);
        p.setMargins(viewLeft, viewTop, 0, 0);
        p.gravity = Gravity.TOP;

        // mainView stacks heading, field area and button row vertically. Each of the seven lines
        // places a label and its field side by side, centred.
        mainView.setOrientation(LinearLayout.VERTICAL);
        layoutView.setOrientation(LinearLayout.VERTICAL);
        layoutView.setGravity(Gravity.TOP);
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
        line6View.setOrientation(LinearLayout.HORIZONTAL);
        line6View.setGravity(Gravity.CENTER);
        line7View.setOrientation(LinearLayout.HORIZONTAL);
        line7View.setGravity(Gravity.CENTER);
        headingView.setOrientation(LinearLayout.VERTICAL);
        headingView.setGravity(Gravity.CENTER);
        headingLine1View.setOrientation(LinearLayout.HORIZONTAL);
        headingLine1View.setGravity(Gravity.CENTER_VERTICAL);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        sessionView.setOrientation(LinearLayout.HORIZONTAL);
        sessionView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        final TextView title = new TextView(program.getContext());
        title.setBackgroundColor(headingBackground);
        title.setGravity(Gravity.LEFT);
        title.setTextColor(headingTextColor);
        title.setText(program.getLiteral("Enter New Item Info"));
        title.setTextSize(fontSize);

        //Note: Session Name and Count Date not being set.
        final TextView sessionName = new TextView(program.getContext());
        sessionName.setBackgroundColor(headingBackground);
        sessionName.setGravity(Gravity.LEFT);
        sessionName.setTextColor(headingTextColor);
        sessionName.setText("");
        sessionName.setTextSize(fontSize);
        sessionName.setSingleLine();

        final TextView sessionDate = new TextView(program.getContext());
        sessionDate.setBackgroundColor(headingBackground);
        sessionDate.setGravity(Gravity.RIGHT);
        sessionDate.setTextColor(headingTextColor);
        sessionDate.setText("");
        sessionDate.setTextSize(fontSize);

        final TextView itemNumberLabel = new TextView(program.getContext());
        itemNumberLabel.setBackgroundColor(background);
        itemNumberLabel.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        itemNumberLabel.setTextColor(textColor);
        itemNumberLabel.setText(program.getLiteral("Item Code"));
        itemNumberLabel.setTextSize(fontSize);

        // One underlined background image, 4/10 of the view width by one row, is shared by the
        // item code and description fields.
        Drawable back = program.getGraphicImage("UNDERLINED_FIELD", viewWide / 10 * 4, row, "");
        // The right-to-left flag is passed to each drop down as atStart.
        boolean atStart = program.isRtl();
        itemCodeEditText = new EditText(program.getContext());
        itemCodeEditText.setBackground(back);
        // Text sits on the right edge in right-to-left layouts and on the left edge otherwise.
        if (program.isRtl()) {
            itemCodeEditText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        } else {
            itemCodeEditText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        }
        //Fix -- should not be hardcoded
        itemCodeEditText.setTextColor(Color.BLACK);
        itemCodeEditText.setTypeface(typeface);
        itemCodeEditText.setTextSize(fontSize);
        //Prevent from going to next line
        itemCodeEditText.setSingleLine();
        itemCodeEditText.setPadding(0, 0, 0, 0); //Make the underline reach the edge of the screen
        itemCodeEditText.setFocusable(true);
        itemCodeEditText.setEnabled(true);
        itemCodeEditText.setInputType(InputType.TYPE_CLASS_TEXT);

        //Change to black cursor
        try {
            // Sets the framework's private cursor resource field by reflection so the app's black
            // cursor drawable is used. If the field is absent or cannot be set, the exception is
            // swallowed and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(itemCodeEditText, R.drawable.blackcursor);
        } catch (Exception e) {
        }
        //Show the keyboard when touched
        itemCodeEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift is handled. It focuses the field and opens the keyboard,
                // and returning true consumes the event so the field's own release handling does
                // not run. Other actions return false and pass through.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    InputMethodManager mgr = ((InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    itemCodeEditText.requestFocusFromTouch();
                    mgr.showSoftInput(itemCodeEditText, 0);
                    return true;
                }
                return false;
            }
        });

        final TextView descriptionLabel = new TextView(program.getContext());
        descriptionLabel.setBackgroundColor(background);
        descriptionLabel.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        descriptionLabel.setTextColor(textColor);
        descriptionLabel.setText(program.getLiteral("Description"));
        descriptionLabel.setTextSize(fontSize);
        descriptionEditText = new EditText(program.getContext());
        descriptionEditText.setBackground(back);
        if (program.isRtl()) {
            descriptionEditText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        } else {
            descriptionEditText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        }
        descriptionEditText.setTextColor(textColor);
        descriptionEditText.setText("");
        descriptionEditText.setTypeface(typeface);
        descriptionEditText.setTextSize(fontSize);
        //Prevent from going to next line
        descriptionEditText.setSingleLine();
        // Long descriptions show an ellipsis at the end instead of wrapping, since the field is
        // single line.
        descriptionEditText.setEllipsize(TextUtils.TruncateAt.END);
        descriptionEditText.setPadding(0, 0, 0, 0); //Make the underline reach the edge of the screen
        // Fixed IDs let the focus chain set near the end of show link the fields. The keyboard's
        // Next action moves along that chain instead of inserting a line break.
        descriptionEditText.setId(1002);
        descriptionEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT); //Next instead of return

        final TextView priceLabel = new TextView(program.getContext());
        priceLabel.setBackgroundColor(background);
        priceLabel.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        priceLabel.setTextColor(textColor);
        priceLabel.setText(program.getLiteral("Price"));
        priceLabel.setTextSize(fontSize);

        priceEditText = new EditText(program.getContext());
        // The price field uses a flat background colour instead of the underline image used by the
        // other two text fields.
        priceEditText.setBackgroundColor(background);
        if (program.isRtl()) {
            priceEditText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        } else {
            priceEditText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        }
        priceEditText.setTextColor(Color.BLACK);
        // Starts at 0.00. The touch and focus listeners select all of the text, so typing replaces
        // the default instead of appending to it.
        priceEditText.setText("0.00");
        priceEditText.setTypeface(typeface);
        priceEditText.setTextSize(fontSize);
        // Forced left-to-right so the digits and decimal point keep their order in right-to-left
        // layouts.
        priceEditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // setRawInputType asks for a numeric keyboard with a decimal key. It does not filter
        // pasted text, so saveItem still parses whatever ends up in the field.
        priceEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceEditText.setPadding(0, 0, 3, 0); //Make the underline reach the edge of the screen
        priceEditText.setId(1003);
        priceEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT); //Next instead of return
        //Change to black cursor
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(priceEditText, R.drawable.blackcursor);
        } catch (Exception e) {
        }
        priceEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager mgr = ((InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                // Like the item code field, it consumes the finger lift. It also selects all text
                // before requesting the keyboard with SHOW_IMPLICIT.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    priceEditText.requestFocusFromTouch();
                    priceEditText.selectAll();
                    mgr.showSoftInput(priceEditText, InputMethodManager.SHOW_IMPLICIT);
                    return true;
                }
                return false;
            }
        });
        priceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    priceEditText.selectAll();
                }
            }
        });
        priceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                DecimalFormat df = new DecimalFormat("####0.00;-####0.00");
                String price = priceEditText.getText().toString();
                if (price != null && !price.isEmpty()) {
                    try {
                        double dPrice = Double.parseDouble(price);
                    } catch (Exception ex) {
                        //Invalid price - no worries, check at time of Save
                    }
                }
            }
        });

        final TextView productLineLabel = new TextView(program.getContext());
        productLineLabel.setBackgroundColor(background);
        productLineLabel.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        productLineLabel.setTextColor(textColor);
        productLineLabel.setText(program.getLiteral("Product Line"));
        productLineLabel.setTextSize(fontSize);

        // One background image serves all four drop downs, sized like the text fields at 4/10 of
        // the view width by one row.
        Drawable dropdownBack = program.getGraphicImage("DROP_DOWN_FIELD", viewWide / 10 * 4, row, "");

        //Fill drop downs
        Vector allItemCategories = program.getAllItemCategories();
        // The lists are fetched again on each show, so entries added elsewhere appear the next
        // time the form opens.
        Vector allItemTypes = program.getAllItemTypes();
        productLines = program.getProductLines();
        Vector allSalesAccounts = program.getSalesAccounts();

        // Each drop-down list begins with an empty entry, which is position 0 and the initial
        // selection. The program's entries follow in their given order.
        ArrayList<CharSequence> productLineDescriptions = new ArrayList<CharSequence>();
        productLineDescriptions.add("");
        if (productLines != null && productLines.size() > 0) {
            int size = productLines.size();
            for (int ii = 0; ii < size; ii++) {
                ProductLine pl = (ProductLine) productLines.get(ii);
                productLines.add(pl);
                productLineDescriptions.add(pl.description);
            }
        }
        // Drop-down text is three points smaller than the field text and uses the same typeface
        // and text colour.
        productLineDropDown =
                new DropDownGP(program, program.getContext(), productLineDescriptions, viewWide / 10 * 4, row, fontSize - 3, typeface,
                        textColor, dropdownBack, atStart, null);
        productLineDropDown.setFocusable(true);
        productLineDropDown.parmDropDown.setSelection(0);
        productLineDropDown.parmDropDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press takes focus from touch, and release hides any keyboard left open by the
                // text fields. Returning false lets the drop down still handle the touch and open
                // its list.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    productLineDropDown.parmDropDown.requestFocusFromTouch();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    InputMethodManager mgr = ((InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    mgr.hideSoftInputFromWindow(productLineDropDown.getApplicationWindowToken(), 0);
                }
                return false;
            }
        });
        // Copied into a final local so the anonymous listeners below can read it.
        final int dropdownTextColor = textColor;
        productLineDropDown.parmDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedId, long arg3) {
                //Show dropdown items in correct color
                ((TextView) productLineDropDown.parmDropDown.getChildAt(0)).setTextColor(dropdownTextColor);
                ((TextView) productLineDropDown.parmDropDown.getChildAt(0)).setBackgroundColor(Color.TRANSPARENT); //Fix -- should not be hardcoded
                // Child 0, the view showing the current choice, is recoloured just above. Then the
                // chosen product line's sales account, category and type are pushed into the other
                // three drop downs.
                setProductLineDetails(selectedId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        final TextView salesAccountLabel = new TextView(program.getContext());
        salesAccountLabel.setBackgroundColor(background);
        salesAccountLabel.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        salesAccountLabel.setTextColor(textColor);
        salesAccountLabel.setText(program.getLiteral("Sales Account"));
        salesAccountLabel.setTextSize(fontSize);
        ArrayList<CharSequence> salesAccounts = new ArrayList<CharSequence>();
        salesAccounts.add("");
        salesAccounts.addAll(allSalesAccounts);
        salesAccountDropDown =
                new DropDownGP(program, program.getContext(), salesAccounts, viewWide / 10 * 4, row, fontSize - 3, typeface,
                        textColor, dropdownBack, atStart, null);
        salesAccountDropDown.setFocusable(true);
        salesAccountDropDown.parmDropDown.setSelection(0);
        salesAccountDropDown.parmDropDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same touch handling as the product line drop down: focus on press, hide the
                // keyboard on release, and let the drop down open.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    salesAccountDropDown.parmDropDown.requestFocusFromTouch();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    InputMethodManager mgr = ((InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    mgr.hideSoftInputFromWindow(salesAccountDropDown.getApplicationWindowToken(), 0);
                }
                return false;
            }
        });
        salesAccountDropDown.parmDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Only recolours the displayed choice; picking a sales account changes no other field.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedId, long arg3) {
                //Show dropdown items in correct color
                ((TextView) salesAccountDropDown.parmDropDown.getChildAt(0)).setTextColor(dropdownTextColor);
                ((TextView) salesAccountDropDown.parmDropDown.getChildAt(0)).setBackgroundColor(Color.TRANSPARENT); //Fix -- should not be hardcoded
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        final TextView categoryLabel = new TextView(program.getContext());
        categoryLabel.setBackgroundColor(background);
        categoryLabel.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        categoryLabel.setTextColor(textColor);
        categoryLabel.setText(program.getLiteral("Category"));
        categoryLabel.setTextSize(fontSize);
        ArrayList<CharSequence> categories = new ArrayList<CharSequence>();
        categories.add("");
        categories.addAll(allItemCategories);
        categoryDropDown =
                new DropDownGP(program, program.getContext(), categories, viewWide / 10 * 4, row, fontSize - 3, typeface,
                        textColor, dropdownBack, atStart, null);
        categoryDropDown.setFocusable(true);
        categoryDropDown.parmDropDown.setSelection(0);
        categoryDropDown.parmDropDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same focus and keyboard handling as the other drop downs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    categoryDropDown.parmDropDown.requestFocusFromTouch();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    InputMethodManager mgr = ((InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    mgr.hideSoftInputFromWindow(categoryDropDown.getApplicationWindowToken(), 0);
                }
                return false;
            }
        });
        categoryDropDown.parmDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Only recolours the displayed choice; the category is read from the drop down's text
            // when Save runs.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedId, long arg3) {
                //Show dropdown items in correct color
                ((TextView) categoryDropDown.parmDropDown.getChildAt(0)).setTextColor(dropdownTextColor);
                ((TextView) categoryDropDown.parmDropDown.getChildAt(0)).setBackgroundColor(Color.TRANSPARENT); //Fix -- should not be hardcoded
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        final TextView typeLabel = new TextView(program.getContext());
        typeLabel.setBackgroundColor(background);
        typeLabel.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        typeLabel.setTextColor(textColor);
        typeLabel.setText(program.getLiteral("Type"));
        typeLabel.setTextSize(fontSize);
        ArrayList<CharSequence> itemTypes = new ArrayList<CharSequence>();
        itemTypes.add("");
        itemTypes.addAll(allItemTypes);
        itemTypeDropDown =
                new DropDownGP(program, program.getContext(), itemTypes, viewWide / 10 * 4, row, fontSize - 3, typeface,
                        textColor, dropdownBack, atStart, null);
        itemTypeDropDown.setFocusable(true);
        itemTypeDropDown.parmDropDown.setSelection(0);
        itemTypeDropDown.parmDropDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same focus and keyboard handling as the other drop downs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    itemTypeDropDown.parmDropDown.requestFocusFromTouch();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    InputMethodManager mgr = ((InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    mgr.hideSoftInputFromWindow(itemTypeDropDown.getApplicationWindowToken(), 0);
                }
                return false;
            }
        });
        itemTypeDropDown.parmDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Only recolours the displayed choice; the type is read from the drop down's text when
            // Save runs.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedId, long arg3) {
                //Show dropdown items in correct color
                ((TextView) itemTypeDropDown.parmDropDown.getChildAt(0)).setTextColor(dropdownTextColor);
                ((TextView) itemTypeDropDown.parmDropDown.getChildAt(0)).setBackgroundColor(Color.TRANSPARENT); //Fix -- should not be hardcoded
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        Button buttonFinished = new Button(program.getContext());
        // The program draws the button image with the Save caption built in, one column wide by
        // one button row high. The pressed image is derived from that unpressed image.
        Drawable unselectedBack = program.getGraphicImage("UNSELECTED_BUTTON", column, buttonRowHigh, program.getLiteral("Save"));
        Drawable pushedDown = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", unselectedBack, true);
        // StateListDrawable uses the first entry whose states all match, so pressed must come
        // before enabled, since a pressed button is also enabled. The empty set at the end matches
        // every remaining case, such as disabled, and shows the pressed image.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pushedDown);
        states.addState(new int[]{android.R.attr.state_enabled}, unselectedBack);
        states.addState(new int[]{android.R.attr.state_focused}, unselectedBack);
        states.addState(new int[]{}, pushedDown);
        buttonFinished.setBackgroundDrawable(states);
        buttonFinished.setSelected(false);
        buttonFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveItem();
                hide();
                program.showSearchItemsScreen();
            }
        });

        //Add edit Views
        int left = 0;
        // The border margin goes on the start side: on the right in right-to-left layouts and on
        // the left otherwise.
        int right = 0;
        if (program.isRtl()) {
            right = border;
        } else {
            left = border;
        }

        final TextView space = new TextView(program.getContext());
        space.setBackgroundColor(background);
        final TextView spaceBetween = new TextView(program.getContext());
        spaceBetween.setBackgroundColor(background);
        final TextView spaceAbove = new TextView(program.getContext());
        spaceAbove.setBackgroundColor(background);
        final TextView spaceBelow = new TextView(program.getContext());
        spaceBelow.setBackgroundColor(background);
        final TextView spaceOnLeft = new TextView(program.getContext());
        spaceOnLeft.setBackgroundColor(background);
        final TextView spaceOnRight = new TextView(program.getContext());
        spaceOnRight.setBackgroundColor(background);
        spaceOnRight.setBackgroundColor(background);
        space.setBackgroundColor(background);

        // Labels are half the view width minus the border, and fields are four tenths. With
        // viewWide 972 and border 24, that gives 97 * 5 - 24 = 461 and 97 * 4 = 388 pixels. With
        // two 24 pixel margins this totals 897, which fits within the 972 pixel line.
        LinearLayout.LayoutParams itemNumberLabelLayout =
                new LinearLayout.LayoutParams(viewWide / 10 * 5 - border, row);
        itemNumberLabelLayout.gravity = Gravity.RIGHT;
        itemNumberLabelLayout.setMargins(left, 0, right, 0);

        LinearLayout.LayoutParams descriptionLabelLayout =
                new LinearLayout.LayoutParams(viewWide / 10 * 5 - border, row);
        descriptionLabelLayout.gravity = Gravity.RIGHT;
        descriptionLabelLayout.setMargins(left, 0, right, 0);

        LinearLayout.LayoutParams priceLabelLayout =
                new LinearLayout.LayoutParams(viewWide / 10 * 5 - border, row);
        priceLabelLayout.gravity = Gravity.RIGHT;
        priceLabelLayout.setMargins(left, 0, right, 0);

        LinearLayout.LayoutParams productLineLabelLayout =
                new LinearLayout.LayoutParams(viewWide / 10 * 5 - border, row);
        productLineLabelLayout.gravity = Gravity.RIGHT;
        productLineLabelLayout.setMargins(left, 0, right, 0);

        LinearLayout.LayoutParams salesAccountLabelLayout =
                new LinearLayout.LayoutParams(viewWide / 10 * 5 - border, row);
        salesAccountLabelLayout.gravity = Gravity.RIGHT;
        salesAccountLabelLayout.setMargins(left, 0, right, 0);

        LinearLayout.LayoutParams categoryLabelLayout =
                new LinearLayout.LayoutParams(viewWide / 10 * 5 - border, row);
        categoryLabelLayout.gravity = Gravity.RIGHT;
        categoryLabelLayout.setMargins(left, 0, right, 0);

        LinearLayout.LayoutParams typeLabelLayout =
                new LinearLayout.LayoutParams(viewWide / 10 * 5 - border, row);
        typeLabelLayout.gravity = Gravity.RIGHT;
        typeLabelLayout.setMargins(left, 0, right, 0);

        LinearLayout.LayoutParams itemCodeLayout =
                new LinearLayout.LayoutParams(viewWide / 10 * 4, row);
        itemCodeLayout.gravity = Gravity.RIGHT;
        itemCodeLayout.setMargins(left, 0, right, 0);

        LinearLayout.LayoutParams descriptionLayout =
                new LinearLayout.LayoutParams(viewWide / 10 * 4, row);
        descriptionLayout.gravity = Gravity.RIGHT;
        descriptionLayout.setMargins(left, 0, right, 0);

        LinearLayout.LayoutParams priceLayout =
                new LinearLayout.LayoutParams(viewWide / 10 * 4, row);
        priceLayout.gravity = Gravity.RIGHT;
        priceLayout.setMargins(left, 0, right, 0);

        LinearLayout.LayoutParams  productLineLayout =
                new LinearLayout.LayoutParams(viewWide / 10 * 4, row);
        productLineLayout.gravity = Gravity.RIGHT;
        productLineLayout.setMargins(left, 0, right, 0);

        LinearLayout.LayoutParams salesAccountLayout =
                new LinearLayout.LayoutParams(viewWide / 10 * 4, row);
        salesAccountLayout.gravity = Gravity.RIGHT;
        salesAccountLayout.setMargins(left, 0, right, 0);

        LinearLayout.LayoutParams categoryLayout =
                new LinearLayout.LayoutParams(viewWide / 10 * 4, row);
        categoryLayout.gravity = Gravity.RIGHT;
        categoryLayout.setMargins(left, 0, right, 0);

        LinearLayout.LayoutParams typeLayout =
                new LinearLayout.LayoutParams(viewWide / 10 * 4, row);
        typeLayout.gravity = Gravity.RIGHT;
        typeLayout.setMargins(left, 0, right, 0);

        // Each line is one row high and as wide as its content, and lines are centred horizontally
        // in the field area.
        LinearLayout.LayoutParams weightLayout =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, row);
        weightLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        weightLayout.setMargins(0, 0, 0, 0);

        // The field area takes the view height minus heading, button row and border. In the
        // example this is 1920 - 96 - 213 - 24 = 1587 pixels, which holds seven 182 pixel lines
        // (1274).
        LinearLayout.LayoutParams weightLayout2 =
                new LinearLayout.LayoutParams(viewWide, viewHigh - headingHigh - buttonRowHigh - border);
        weightLayout2.gravity = Gravity.TOP;
        weightLayout2.setMargins(0, 0, 0, 0);

        LinearLayout.LayoutParams weightLayout3 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headingHigh);
        weightLayout3.gravity = Gravity.TOP;
        weightLayout3.setMargins(0, 0, 0, 0);

        LinearLayout.LayoutParams layoutSession =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutSession.gravity = Gravity.LEFT;
        layoutSession.setMargins(0, 0, 0, 0);

        // The title and the session texts share the heading line by weights 2 and 1, each starting
        // from half the view width.
        LinearLayout.LayoutParams layoutHeadingLabelLeft =
                new LinearLayout.LayoutParams(viewWide / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutHeadingLabelLeft.gravity = Gravity.LEFT;
        layoutHeadingLabelLeft.setMargins(8, 0, 0, 0);
        layoutHeadingLabelLeft.weight = 2;

        LinearLayout.LayoutParams layoutHeadingLabelRight =
                new LinearLayout.LayoutParams(viewWide / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutHeadingLabelRight.gravity = Gravity.RIGHT;
        layoutHeadingLabelRight.setMargins(0, 0, 8, 0);
        layoutHeadingLabelRight.weight = 1;

        LinearLayout.LayoutParams layoutSessionName = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutSessionName.gravity = Gravity.RIGHT;
        layoutSessionName.setMargins(0, 0, 8, 0);

        LinearLayout.LayoutParams layoutExitImage = new LinearLayout.LayoutParams(
                iconSize, iconSize);
        layoutExitImage.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        layoutExitImage.setMargins(0, 2, 0, 0);

        LinearLayout.LayoutParams layoutButtons = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, buttonRowHigh);
        layoutButtons.gravity = Gravity.CENTER_HORIZONTAL;
        layoutButtons.setMargins(0, 4, 0, 4);

        // A left margin of two columns pushes the single Save button into the right-hand third of
        // the row, for example 648 pixels with column 324.
        LinearLayout.LayoutParams spinnerButtonLayout =
                new LinearLayout.LayoutParams(column, buttonRowHigh - 4);
        spinnerButtonLayout.gravity = Gravity.CENTER_VERTICAL;
        spinnerButtonLayout.setMargins(column * 2, 2, 2, 2);

        headingLine1View.addView(title, layoutHeadingLabelLeft);
        sessionView.addView(sessionName, layoutSessionName);
        sessionView.addView(sessionDate, layoutSessionName);
        headingLine1View.addView(sessionView, layoutHeadingLabelRight);
        headingView.addView(headingLine1View, layoutSession);

        // Focus chain: item code goes to description (1002), description goes to price (1003), and
        // price points at the item code's ID.
        itemCodeEditText.setNextFocusForwardId(descriptionEditText.getId());
        descriptionEditText.setNextFocusForwardId(priceEditText.getId());
        priceEditText.setNextFocusForwardId(itemCodeEditText.getId());

        // Right-to-left lines add the field before its label, so the label sits on the right,
        // where reading starts.
        if (program.isRtl()) {
            line1View.addView(itemCodeEditText, itemCodeLayout);
            line1View.addView(itemNumberLabel, itemNumberLabelLayout);

            line2View.addView(priceEditText, priceLayout);
            line2View.addView(priceLabel, priceLabelLayout);

            line3View.addView(descriptionEditText, descriptionLayout);
            line3View.addView(descriptionLabel, descriptionLabelLayout);

            line4View.addView(productLineDropDown, productLineLayout);
            line4View.addView(productLineLabel, productLineLabelLayout);

            line5View.addView(salesAccountDropDown, salesAccountLayout);
            line5View.addView(salesAccountLabel, salesAccountLabelLayout);

            line6View.addView(categoryDropDown, categoryLayout);
            line6View.addView(categoryLabel, categoryLabelLayout);

            line7View.addView(itemTypeDropDown, typeLayout);
            line7View.addView(typeLabel, typeLabelLayout);

            buttonRow.addView(buttonFinished, spinnerButtonLayout);
        } else {
            line1View.addView(itemNumberLabel, itemNumberLabelLayout);
            line1View.addView(itemCodeEditText, itemCodeLayout);

            line2View.addView(descriptionLabel, descriptionLabelLayout);
            line2View.addView(descriptionEditText, descriptionLayout);

            line3View.addView(priceLabel, priceLabelLayout);
            line3View.addView(priceEditText, priceLayout);


            line4View.addView(productLineLabel, productLineLabelLayout);
            line4View.addView(productLineDropDown, productLineLayout);

            line5View.addView(salesAccountLabel, productLineLabelLayout);
            line5View.addView(salesAccountDropDown, productLineLayout);

            line6View.addView(categoryLabel, categoryLabelLayout);
            line6View.addView(categoryDropDown, categoryLayout);

            line7View.addView(typeLabel, typeLabelLayout);
            line7View.addView(itemTypeDropDown, typeLayout);

            buttonRow.addView(buttonFinished, spinnerButtonLayout);
        }
        // The seven lines in fixed order make up the field area, which sits between the heading
        // and the button row.
        layoutView.addView(line1View, weightLayout);
        layoutView.addView(line2View, weightLayout);
        layoutView.addView(line3View, weightLayout);
        layoutView.addView(line4View, weightLayout);
        layoutView.addView(line5View, weightLayout);
        layoutView.addView(line6View, weightLayout);
        layoutView.addView(line7View, weightLayout);

        mainView.addView(headingView, weightLayout3);
        mainView.addView(layoutView, weightLayout2);
        mainView.addView(buttonRow, layoutButtons);

        //Show the screen
        main.addView(mainView, p);
        // bringToFront raises main above sibling views in the program's container, so the form is
        // drawn over them.
        mainView.requestLayout();
        main.setVisibility(View.VISIBLE);
        main.bringToFront();
        main.invalidate();

        //Focus in Item Number field so that you can start typing right away
        InputMethodManager imgr = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requesting focus before showSoftInput makes the keyboard attach to the item code field.
        // Flag 0 is the same request that the field's touch listener makes.
        itemCodeEditText.requestFocus();
        imgr.showSoftInput(itemCodeEditText, 0);
    }
}
