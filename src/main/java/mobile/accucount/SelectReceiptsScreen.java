/*
 * Shows a list of receiving sessions as rows in a single-column GridView, lets the user pick one,
 * and hands it to the program for editing. initialize converts the percentage layout from a
 * definition table into pixel sizes and reads colors and the font; setReceivingPanels wraps each
 * session in a ReceivingPanel and calls show, which rebuilds the heading, grid and two buttons
 * every time. A touch near a row's left edge expands or collapses it into one child row per
 * inventory item, and a touch elsewhere selects it. The sizes and colors set in initialize are
 * read by show, the adapter and the touch handlers, so initialize must run before
 * setReceivingPanels or show.
 */
package mobile.accucount;

import QuasaRen.Font;
import QuasaRen.InventoryItem;
import QuasaRen.ReceivingSession;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

public class SelectReceiptsScreen {

    AccuCount program = null;
    FrameLayout main = null;
    RelativeLayout buttonPanel = null;
    LinearLayout mainPanel = null;
    LinearLayout headingView = null;
    GridView gridView = null;
    Button selectButton = null;
    Button backButton = null;
    /**
     * Holds the ReceivingPanel rows the grid currently shows, in display order; toggleExpandPanel
     * replaces it with a rebuilt list, and it is null when setReceivingPanels was given no session
     * list.
     */
    Vector vendorReceiptList = null;

    /**
     * Percentages of the device screen, read from the definition table; the view* fields below are
     * the same values converted to pixels.
     */
    int top = 0;
    int left = 0;
    int width = 0;
    int height = 0;
    int viewWide = 0;
    int viewHigh = 0;
    int viewTop = 0;
    int viewLeft = 0;
    /**
     * Pixel sizes derived in initialize: border is one percent of the panel width, column a third
     * of the width less borders, row a tenth of the height.
     */
    int border = 0;
    int column = 0;
    int row = 0;
    int headingHigh = 0;
    int iconSize = 0;
    int fontSize;
    Typeface typeface = null;

    boolean portrait = true;
    boolean allowPartialQuantity = false;

    int background = 0;
    int headingBackground = 0;
    int headingTextColor = 0;
    int selectedColor = Color.BLUE;
    int stripeColor = 0;
    int textColor = 0;
    int selectedTextColor = 0;

    /**
     * A value of -1 means there is no scroll position to restore when the grid is rebuilt.
     */
    int lastScrollPosition = -1;
    ItemsAdapter gridViewAdapter;

    public SelectReceiptsScreen(AccuCount accuCount) {
        this.program = accuCount;
    }

    public void hide() {
        this.main.setVisibility(View.INVISIBLE);
    }

    public void bringToFront() {
        this.main.setVisibility(View.VISIBLE);
    }

    /**
     * Must run once before show; with a null table every percentage stays 0, so all pixel sizes
     * come out as 0 and no font is read.
     */
    public void initialize(Hashtable htDef) {
        this.mainPanel = new LinearLayout(this.program.getContext());
        // ---get the dimensions of the device---
        DisplayMetrics dm = new DisplayMetrics();
        this.program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        if (htDef != null) {
            // ---Position related attributes
            String sValue = (String) htDef.get("Top");
            if ((sValue != null) && (sValue.length() > 0)) {
                // Integer.parseInt throws NumberFormatException for non-numeric text, and nothing
                // here catches it.
                this.top = Integer.parseInt(sValue);
            }
            sValue = (String) htDef.get("Left");
            if ((sValue != null) && (sValue.length() > 0)) {
                this.left = Integer.parseInt(sValue);
            }
            sValue = (String) htDef.get("Width");
            if ((sValue != null) && (sValue.length() > 0)) {
                this.width = Integer.parseInt(sValue);
            }
            sValue = (String) htDef.get("Height");
            if ((sValue != null) && (sValue.length() > 0)) {
                this.height = Integer.parseInt(sValue);
            }
            sValue = (String) htDef.get("Orientation");
            // Any value other than Landscape, in any letter case, leaves the screen in portrait.
            if (sValue != null && sValue.compareToIgnoreCase("Landscape") == 0) {
                this.portrait = false;
            }
            sValue = (String) htDef.get("AllowPartialQuantity");
            if ((sValue != null) && (sValue.isEmpty() == false)) {
                try {
                    // Boolean.parseBoolean gives true only for the text true in any letter case;
                    // every other string gives false.
                    this.allowPartialQuantity = Boolean.parseBoolean(sValue);
                } catch (Exception ex) {
                    this.allowPartialQuantity = false;
                }
            }
            this.background = this.program.getBackgroundColor("SESSION_BACKGROUND");
            this.headingBackground = this.program.getBackgroundColor("SESSION_HEADING");
            this.headingTextColor = this.program.getTextColor("SESSION_HEADING");
            this.textColor = this.program.getTextColor("SESSION_ROW");
            this.stripeColor = this.program.getBackgroundColor("SESSION_STRIPE");
            this.selectedColor = this.program.getBackgroundColor("SESSION_SELECTED");
            this.selectedTextColor = this.program.getTextColor("SESSION_SELECTED");
            Font aFont = null;
            // The font follows the program's isPortrait flag at the moment initialize runs, not
            // this screen's own Orientation setting.
            if (this.program.isPortrait)
                aFont = this.program.getFont("NORMAL", "COUNT_TEXT_PORTRAIT");
            else
                aFont = this.program.getFont("NORMAL", "COUNT_TEXT");
            this.typeface = aFont.typeface;
            this.fontSize = (int) aFont.size;
        }
        // The screen size is asked for in this screen's orientation, so the percentages map onto
        // the dimensions the screen will be shown in.
        Point pt = this.program.getDeviceScreenSize(this.portrait, true);
        // The multiply and divide are integer operations, so the value is truncated before
        // Math.round sees it: 35 percent of 1081 pixels gives 37835 / 100 = 378.
        this.viewWide = Math.round((this.width * pt.x) / 100);
        this.viewHigh = Math.round((this.height * pt.y) / 100);
        this.viewLeft = Math.round((this.left * pt.x) / 100);
        this.viewTop = Math.round((this.top * pt.y) / 100);

        this.mainPanel.setOrientation(LinearLayout.VERTICAL);
        this.mainPanel.setBackgroundColor(this.background);
        // For a panel 972 pixels wide the border is 9 pixels.
        this.border = this.viewWide / 100;

        // Three columns share the width less three borders: (972 - 27) / 3 = 315; Back takes one
        // column and Select takes two plus a border, 639, so with half-border outer margins the
        // buttons fill 962 of 972 pixels.
        this.column = ((this.viewWide - (this.border * 3)) / 3);
        // For a panel 1600 pixels high, row is 160 and headingHigh 80; show gives the grid eight
        // rows plus two borders and the buttons one row plus two borders, which with the heading
        // totals 1556 pixels.
        this.row = (this.viewHigh / 10);
        this.headingHigh = this.viewHigh / 20;
        // Three quarters of the heading height, divided first: a heading of 82 gives 82 / 4 = 20,
        // then 60.
        this.iconSize = (this.headingHigh / 4);
        this.iconSize = (this.iconSize * 3);

        //---create main layout----
        this.main = new FrameLayout(this.program.getContext());
        // Returning false leaves every key event to the default handling of the view and its
        // parents.
        this.main.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        this.mainPanel.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        this.mainPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Swallow clicks on the panel background
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(this.viewWide,
                this.viewHigh);
        lp.setMargins(this.viewLeft, this.viewTop, 0, 0);
        lp.gravity = Gravity.TOP;
        // White replaces the background set above; show discards this panel and builds a new one
        // with the configured color.
        this.mainPanel.setBackgroundColor(Color.WHITE);
        this.main.addView(this.mainPanel, lp);
        // The screen stays hidden until show or bringToFront makes it visible.
        this.main.setVisibility(View.INVISIBLE);
        this.mainPanel.requestLayout();
        FrameLayout.LayoutParams vglp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The outer frame fills the program's container; the panel's own position comes from the
        // margins set above.
        this.program.addView(this.main, vglp);

    }

    /**
     * Rebuilds all child views from scratch on each call, so any row state that must survive lives
     * in the ReceivingPanel objects, not in the views built here.
     */
    public void show() {
        if (this.portrait == true)
            this.program.setPortrait();
        else
            this.program.setLandscape();

        // Dropping the old panel also drops the old grid and its adapter; both are recreated below
        // from vendorReceiptList.
        this.main.removeAllViews();
        this.mainPanel = new LinearLayout(this.program.getContext());
        this.headingView = new LinearLayout(this.program.getContext());
        this.buttonPanel = new RelativeLayout(this.program.getContext());
        this.gridView = new GridView(this.program.getContext());

        this.mainPanel.setBackgroundColor(this.background);
        this.headingView.setBackgroundColor(this.headingBackground);
        this.buttonPanel.setBackgroundColor(this.background);
        this.gridView.setBackgroundColor(this.background);


        this.mainPanel.setOrientation(LinearLayout.VERTICAL);
        this.headingView.setOrientation(LinearLayout.VERTICAL);
        this.headingView.setGravity(Gravity.CENTER);
        this.headingView.setFocusable(false);
        this.gridView.setPadding(this.border, this.border, this.border, this.border);

        if (this.vendorReceiptList != null)
            this.lastScrollPosition = this.gridView.getFirstVisiblePosition();
        else
            this.lastScrollPosition = -1;


        ImageView viewImage = new ImageView(this.program.getContext());
        Drawable iconDrawable = this.program.getActivity().getResources().getDrawable(R.drawable.edit2);
        viewImage.setImageDrawable(iconDrawable);
        viewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        viewImage.setBackgroundColor(this.headingBackground);

        ImageView viewImage2 = new ImageView(this.program.getContext());
        viewImage2.setImageDrawable(iconDrawable);
        viewImage2.setScaleType(ImageView.ScaleType.FIT_XY);
        viewImage2.setBackgroundColor(this.headingBackground);

        // ---Add holder for the heading ---
        TextView headerText = new TextView(this.program.getContext());
        headerText.setBackgroundColor(this.headingBackground);
        headerText.setGravity(Gravity.LEFT);
        headerText.setTextColor(this.headingTextColor);
        headerText.setText(this.program.getLiteral("Select Receipt to Edit"));
        // TextView.setTextSize with a single argument treats the value as scaled pixels.
        headerText.setTextSize(this.fontSize);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                this.headingHigh);
        lp.gravity = Gravity.TOP;
        lp.setMargins(0, 0, 0, 0);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                this.headingHigh / 2);
        lp2.gravity = Gravity.TOP;
        lp2.setMargins(0, 0, 0, 0);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp3.gravity = Gravity.LEFT;
        lp3.setMargins(0, 0, 0, 0);
        ////----Set attributes for the portions of the panel-----
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams((this.viewWide / 3) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp4.gravity = Gravity.LEFT;
        lp4.setMargins(8, 0, 0, 0);
        lp4.weight = 2;

        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams((this.viewWide / 3), LinearLayout.LayoutParams.WRAP_CONTENT);
        lp5.gravity = Gravity.RIGHT;
        lp5.setMargins(0, 0, 8, 0);
        lp5.weight = 1;

        ////----Set attributes for the portions of the panel-----
        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp6.gravity = Gravity.RIGHT;
        lp6.setMargins(0, 0, 8, 0);

        LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp7.gravity = Gravity.LEFT;
        lp7.setMargins(8, 0, 0, 0);
        lp7.weight = 2;


        LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams((this.viewWide / 2), LinearLayout.LayoutParams.WRAP_CONTENT);
        lp8.gravity = Gravity.RIGHT;
        lp8.setMargins(0, 0, 8, 0);
        lp8.weight = 1;

        LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
        lp9.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        lp9.setMargins(0, 2, 0, 0);

        LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
        lp10.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lp10.setMargins(0, 2, 0, 0);

        // Only the header text goes into the heading, sized by its own content inside a strip
        // headingHigh pixels tall.
        this.headingView.addView(headerText, lp3);
        this.mainPanel.addView(this.headingView, lp);

        //----Add the buttons----
        this.backButton = new Button(this.program.getContext());
        // The button face is requested at exactly the column by row size that its layout
        // parameters use below.
        Drawable backButtonDrawable = this.program.getGraphicImage("UNSELECTED_BUTTON", this.column, this.row, this.program.getLiteral("Back"));
        Drawable backButtonPressedDrawable = this.program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", backButtonDrawable, true);
        // A StateListDrawable uses the first entry whose states match, so the pressed entry must
        // come before the focused one and the empty catch-all must be last.
        StateListDrawable backSldb = new StateListDrawable();
        backSldb.addState(new int[]{android.R.attr.state_pressed}, backButtonPressedDrawable);
        backSldb.addState(new int[]{android.R.attr.state_focused}, backButtonDrawable);
        backSldb.addState(new int[]{}, backButtonDrawable);
        this.backButton.setBackgroundDrawable(backSldb);

        // The ids let the RelativeLayout rule for the Select button refer to this button; the id
        // has to be set before that rule is added.
        this.backButton.setId(954);
        this.backButton.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams rvglp = new RelativeLayout.LayoutParams(this.column,
                this.row);
        rvglp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rvglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Half a border on the outer side and a full border above and below, matching the button
        // panel height of one row plus two borders.
        rvglp.setMargins(this.border / 2, this.border, 0, this.border);
        this.backButton.setLayoutParams(rvglp);
        this.buttonPanel.addView(this.backButton);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                program.showPreviousScreen();
            }
        });

        this.selectButton = new Button(this.program.getContext());

        // The Select face uses the selected-button image, while its pressed image is derived from
        // the unselected one.
        Drawable selectButtonDrawable = this.program.getGraphicImage("SELECTED_BUTTON", this.column * 2 + this.border, this.row, this.program.getLiteral("Select Receipt"));
        Drawable selectButtonUnselectedDrawable = this.program.getGraphicImage("UNSELECTED_BUTTON", this.column * 2 + this.border, this.row, this.program.getLiteral("Select Receipt"));
        Drawable selectButtonPressedDrawable = this.program.getPressedStateImage("SELECTED_BUTTON_DOWN", selectButtonUnselectedDrawable, true);
        StateListDrawable selectSldb = new StateListDrawable();
        selectSldb.addState(new int[]{android.R.attr.state_pressed}, selectButtonPressedDrawable);
        selectSldb.addState(new int[]{android.R.attr.state_focused}, selectButtonDrawable);
        // Entries are checked in order, so an enabled button that is neither pressed nor focused
        // is drawn from this entry before the later ones are reached.
        selectSldb.addState(new int[]{android.R.attr.state_enabled}, selectButtonDrawable);
        selectSldb.addState(new int[]{-android.R.attr.state_checkable}, selectButtonPressedDrawable);
        selectSldb.addState(new int[]{}, selectButtonDrawable);
        this.selectButton.setBackgroundDrawable(selectSldb);

        this.selectButton.setId(953);
        this.selectButton.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams rvSelectlp = new RelativeLayout.LayoutParams(this.column * 2 + this.border,
                this.row);
        rvSelectlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rvSelectlp.addRule(RelativeLayout.RIGHT_OF, this.backButton.getId());
        rvSelectlp.setMargins(0, this.border, this.border / 2, this.border);
        this.selectButton.setLayoutParams(rvSelectlp);

        this.buttonPanel.addView(this.selectButton);

        // Does nothing when no row is selected; otherwise the chosen session is stored in the
        // program before switching to the search screen.
        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ReceivingSession currentReceiving = getSelectedReceiving();
                if (currentReceiving == null)
                    return;
                program.setVendorReceiving(currentReceiving);
                program.showSearchItemsScreen();

            }
        });

        //---Add the grid ---
        LinearLayout.LayoutParams gfPlp = new LinearLayout.LayoutParams(this.viewWide,
                this.row * 8 + this.border * 2);
        gfPlp.gravity = Gravity.CENTER;

        this.mainPanel.addView(this.gridView, gfPlp);
        this.gridView.setStretchMode(GridView.NO_STRETCH);
        this.gridView.setSmoothScrollbarEnabled(true);
        // One column makes each ReceivingPanel span a full row; panels are sized to the panel
        // width less the two side paddings.
        this.gridView.setNumColumns(1);
        this.gridView.setHorizontalSpacing(5);
        this.gridView.setVerticalSpacing(2);
        this.gridView.setFocusable(false);


        // The adapter is only built for a non-empty list; with no sessions the grid stays empty
        // and gridViewAdapter keeps its previous value.
        if ((this.vendorReceiptList != null) && (this.vendorReceiptList.size() > 0)) {
            try {
                gridViewAdapter = new ItemsAdapter(this.program.getContext(), this.vendorReceiptList);
                this.gridView.setAdapter(gridViewAdapter);
            } catch (Exception ex) {
                String errMsg = ex.getMessage();
            }
            if (this.lastScrollPosition > -1)
                this.gridView.setSelection(this.lastScrollPosition);
        }

        // Buttons that cannot take focus never reach the state_focused entries of their drawables.
        this.selectButton.setFocusable(false);
        this.backButton.setFocusable(false);

        LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(this.viewWide, this.row + this.border * 2);
        lp13.gravity = Gravity.BOTTOM;
        lp13.setMargins(0, 0, 0, 0);
        this.mainPanel.addView(this.buttonPanel, lp13);

        // Same size and margins as the panel built in initialize, so rebuilding does not move the
        // screen.
        FrameLayout.LayoutParams lp14 = new FrameLayout.LayoutParams(this.viewWide,
                this.viewHigh);
        lp14.setMargins(this.viewLeft, this.viewTop, 0, 0);
        lp14.gravity = Gravity.TOP;
        this.main.addView(this.mainPanel, lp14);
        this.mainPanel.requestLayout();

        this.main.setVisibility(View.VISIBLE);
        // bringToFront moves the frame above its siblings in the program's container so it is not
        // hidden behind another screen.
        this.main.bringToFront();
        this.main.invalidate();

    }

    /**
     * Returns false before initialize has created the frame.
     */
    public boolean isShowing() {

        if ((this.main != null) && (this.main.getVisibility() == View.VISIBLE))
            return true;
        else
            return false;

    }

    /**
     * Marks exactly the panel that is the same object as rPanel as selected and clears every other
     * one, so at most one row is selected.
     */
    void setVendorSelected(ReceivingPanel rPanel) {
        ReceivingPanel panel = null;
        // Read before the refresh and restored afterwards so the list does not jump back to the
        // top.
        int firstVisiblePosition = this.gridView.getFirstVisiblePosition();

        int size = this.vendorReceiptList.size();
        for (int index = 0; index < size; index++) {
            panel = (ReceivingPanel) this.vendorReceiptList.get(index);
            if (panel == rPanel)
                panel.selected = true;
            else
                panel.selected = false;
        }

        this.gridViewAdapter.notifyDataSetChanged();
        this.gridView.invalidateViews();
        this.gridView.setSelection(firstVisiblePosition);
    }

    /**
     * Returns null when there is no list or no row is selected; if several were selected the last
     * one in the list would win.
     */
    private ReceivingSession getSelectedReceiving() {
        ReceivingPanel panel = null;
        ReceivingSession aSession = null;
        if (this.vendorReceiptList == null)
            return null;
        int size = this.vendorReceiptList.size();
        for (int index = 0; index < size; index++) {
            panel = (ReceivingPanel) this.vendorReceiptList.get(index);
            if (panel.selected == true)
                aSession = panel.thisReceiving;
        }
        return aSession;
    }

    /**
     * Replaces any earlier rows, dropping their expansion and selection; elements of sessionList
     * must be ReceivingSession objects or the cast throws ClassCastException.
     */
    public void setReceivingPanels(Vector sessionList) {
        ReceivingPanel aPanel = null;
        if (sessionList != null) {
            this.vendorReceiptList = new Vector();
            int size = sessionList.size();
            for (int index = 0; index < size; index++) {
                aPanel = new ReceivingPanel(this.program.getContext(), (ReceivingSession) sessionList.get(index), index);
                // setBase marks the row as top-level (basePanel equals position) and fixes its
                // stripe index to its place in sessionList.
                aPanel.setBase();
                aPanel.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // The click sound plays on every press; only a press in the left 15
                        // percent of the panel width toggles the row, e.g. within 145.8 pixels of
                        // a 972-pixel panel, which covers the expand icon.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            ReceivingPanel chkPanel = (ReceivingPanel) view;
                            chkPanel.playSoundEffect(SoundEffectConstants.CLICK);
                            double minMaxWidth = SelectReceiptsScreen.this.viewWide * .15;
                            if (motionEvent.getX() <= minMaxWidth) {
                                toggleExpandPanel(chkPanel.position);
                                return true;
                            }
                        }
                        // Every other event on the row, including a press further right and later
                        // move and up events, selects the row; returning true means the panel's
                        // own onTouchEvent is not called.
                        ReceivingPanel rPanel = (ReceivingPanel) view;
                        setVendorSelected(rPanel);
                        return true;
                    }
                });
                aPanel.setOrientation(LinearLayout.HORIZONTAL);
                aPanel.setLayoutParams(new AbsListView.LayoutParams(this.viewWide -
                        (this.border * 2), GridView.LayoutParams.WRAP_CONTENT));
                aPanel.setPadding(0, 5, 0, 5);
                this.vendorReceiptList.add(aPanel);
            }
        } else
            this.vendorReceiptList = null;

        this.lastScrollPosition = -1;
        this.show();
    }

    /**
     * index is a position in the current vendorReceiptList; the touch handler passes the row's
     * position, which equals its index because every rebuild numbers rows in list order.
     */
    public void toggleExpandPanel(int index) {
        int firstVisiblePosition = this.gridView.getFirstVisiblePosition();
        int lastPosition = 0;
        int lastParent = -1;
        int size = this.vendorReceiptList.size();
        if (size >= index) {
            // The expand flag of the touched row is flipped here; the list below is then rebuilt
            // from these flags.
            ReceivingPanel aPanel = (ReceivingPanel) this.vendorReceiptList.get(index);
            aPanel.expand = (aPanel.expand == true ? false : true);
            this.vendorReceiptList.set(index, aPanel);
        }
        // Rebuilds the whole row list: top-level rows are kept and renumbered, old child rows are
        // dropped, and fresh child rows are made under each expanded row. With sessions A, B, C
        // and two items in B, expanding B gives A 0, B 1, its items 2 and 3, C 4; collapsing B
        // again skips the two item rows and gives A 0, B 1, C 2.
        Vector workList = new Vector();
        for (int vIndex = 0; vIndex < size; vIndex++) {
            ReceivingPanel aPanel = (ReceivingPanel) this.vendorReceiptList.get(vIndex);
            if (aPanel.expand == false) {
                // Child rows carry their parent's basePanel, which equals the parent's old index;
                // lastParent holds that index because a skipped row leaves lastParent unchanged,
                // so every child row that follows is skipped.
                if (aPanel.basePanel == lastParent)
                    continue;
                aPanel.position = lastPosition;
                aPanel.basePanel = aPanel.position;
                // Selection is cleared on every rebuild, so the Select button does nothing until a
                // row is touched again.
                aPanel.selected = false;
                workList.add(aPanel);
                lastPosition++;
            } else {
                aPanel.position = lastPosition;
                aPanel.basePanel = aPanel.position;
                aPanel.selected = false;
                workList.add(aPanel);
                lastPosition++;
                int subSize = 0;
                if (aPanel.thisReceiving.itemList != null)
                    subSize = aPanel.thisReceiving.itemList.size();
                for (int sIndex = 0; sIndex < subSize; sIndex++) {
                    // Child rows share the parent's session and show the item at itemPosition;
                    // they keep original at 0 and get no touch listener, so touches on them
                    // neither toggle nor select.
                    ReceivingPanel sPanel = new ReceivingPanel(this.program.getContext(), aPanel.thisReceiving, lastPosition);
                    sPanel.basePanel = aPanel.basePanel;
                    sPanel.itemPosition = sIndex;
                    sPanel.setOrientation(LinearLayout.HORIZONTAL);
                    sPanel.setLayoutParams(new AbsListView.LayoutParams(this.viewWide -
                            (this.border * 2), GridView.LayoutParams.WRAP_CONTENT));
                    sPanel.setPadding(0, 5, 0, 5);
                    workList.add(sPanel);
                    lastPosition++;
                }
            }
            lastParent = vIndex;
        }

        this.vendorReceiptList = workList;
        // The adapter is reset onto the new list and reattached, which resets the grid, so the
        // earlier first visible row is restored afterwards.
        this.gridViewAdapter.items = this.vendorReceiptList;
        this.gridViewAdapter.notifyDataSetChanged();
        this.gridView.setAdapter(this.gridViewAdapter);
        this.gridView.invalidateViews();
        this.gridView.setSelection(firstVisiblePosition);
        this.mainPanel.requestLayout();

    }

    /**
     * Serves ReceivingPanel objects from items directly as the row views; getView does not use
     * getItem or getItemId, so they carry no data.
     */
    public class ItemsAdapter extends BaseAdapter {
        private Vector items = null;
        private Context context;

        public ItemsAdapter(Context context, Vector itemList) {
            super();
            this.context = context;
            this.items = itemList;
        }

        @Override
        public int getCount() {
            if (this.items == null)
                return 0;
            return this.items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * The stripe always follows original, since a differing position is replaced by it: a
         * top-level row from session 3 stays striped after rows above it expand, while child rows,
         * with original 0, get the plain background.
         */
        public void setBackgroundColor(ReceivingPanel aPanel, int position) {
            int index = position;
            if (position != aPanel.original)
                index = aPanel.original;
            if (index % 2 == 0)
                aPanel.setBackgroundColor(SelectReceiptsScreen.this.background);
            else
                aPanel.setBackgroundColor(SelectReceiptsScreen.this.stripeColor);
            // Only a selected top-level row gets the selected color; child rows never do.
            if ((aPanel.selected == true) && (aPanel.position == aPanel.basePanel))
                aPanel.setBackgroundColor(SelectReceiptsScreen.this.selectedColor);
            aPanel.setFocusable(false);

        }

        /**
         * The null check lets getView call this for all three text views whether or not the row
         * has them.
         */
        public void setTextColor(TextView aTextView, int position) {
            if (aTextView == null)
                return;
            ReceivingPanel aPanel = (ReceivingPanel) this.items.get(position);
            if (aPanel.position == aPanel.basePanel)
                aTextView.setTextColor(SelectReceiptsScreen.this.textColor);
            else {
                // Child rows show red when the inventory entry has no matched item and gray
                // otherwise.
                InventoryItem iItem = (InventoryItem) aPanel.thisReceiving.itemList.get(aPanel.itemPosition);
                if (iItem.item == null)
                    aTextView.setTextColor(Color.RED);
                else
                    aTextView.setTextColor(Color.GRAY);
            }
            if ((aPanel.selected == true) && (aPanel.position == aPanel.basePanel))
                aTextView.setTextColor(SelectReceiptsScreen.this.selectedTextColor);

        }

        /**
         * Applies the same stripe and selection rule as setBackgroundColor to another view, so the
         * expand icon's background matches its row.
         */
        public void setRowColor(View aView, int position) {
            if (aView == null)
                return;
            ReceivingPanel aPanel = (ReceivingPanel) this.items.get(position);
            int index = position;
            if (position != aPanel.original)
                index = aPanel.original;
            if (index % 2 == 0)
                aView.setBackgroundColor(SelectReceiptsScreen.this.background);
            else
                aView.setBackgroundColor(SelectReceiptsScreen.this.stripeColor);
            if ((aPanel.selected == true) && (aPanel.position == aPanel.basePanel))
                aView.setBackgroundColor(SelectReceiptsScreen.this.selectedColor);
            aView.setFocusable(false);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReceivingPanel aPanel = null;
            // A recycled view is reused only when it is already the panel for this position, and
            // then it is just recolored; any other view passed in is ignored and the stored panel
            // is rebuilt.
            if (convertView != null) {
                aPanel = (ReceivingPanel) convertView;
                if (aPanel.position == position) {
                    this.setBackgroundColor(aPanel, position);
                    this.setRowColor(aPanel.minMaxIcon, position);
                    this.setTextColor(aPanel.itemView, position);
                    this.setTextColor(aPanel.nameView, position);
                    this.setTextColor(aPanel.poNumberView, position);
                    return aPanel;
                } else
                    aPanel = (ReceivingPanel) this.items.get(position);
            } else
                aPanel = (ReceivingPanel) this.items.get(position);
            // Clear the previous panels and setup
            aPanel.removeAllViews();
            this.setBackgroundColor(aPanel, position);

            // Top-level rows show an expand icon, vendor name and PO number; the icon is maximize
            // while collapsed and minimize while expanded.
            if (aPanel.position == aPanel.basePanel) {
                aPanel.minMaxIcon = new ImageView(SelectReceiptsScreen.this.program.getContext());
                Drawable iconDrawable = null;
                if (aPanel.expand == false)
                    iconDrawable = SelectReceiptsScreen.this.program.getActivity().getResources().getDrawable(R.drawable.maximize);
                else
                    iconDrawable = SelectReceiptsScreen.this.program.getActivity().getResources().getDrawable(R.drawable.minimize);
                aPanel.minMaxIcon.setImageDrawable(iconDrawable);
                aPanel.minMaxIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                this.setRowColor(aPanel.minMaxIcon, aPanel.position);
                aPanel.nameView = new TextView(this.context);
                // The name takes five eighths of the panel width and the PO number one eighth;
                // both weights are 1, so leftover width is split evenly between them.
                LinearLayout.LayoutParams tlp =
                        new LinearLayout.LayoutParams((SelectReceiptsScreen.this.viewWide / 8) * 5,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                tlp.weight = 1;
                tlp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                tlp.setMargins(SelectReceiptsScreen.this.border * 2, 0, 0, 0);
                aPanel.nameView.setTextSize(SelectReceiptsScreen.this.fontSize);
                this.setTextColor(aPanel.nameView, aPanel.position);
                aPanel.nameView.setTypeface(SelectReceiptsScreen.this.typeface);
                aPanel.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                aPanel.nameView.setText(aPanel.thisReceiving.vendor.name.trim());

                aPanel.poNumberView = new TextView(this.context);
                LinearLayout.LayoutParams tlp2 = new LinearLayout.LayoutParams(SelectReceiptsScreen.this.viewWide / 8,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tlp2.weight = 1;
                tlp2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                tlp2.setMargins(0, 0, SelectReceiptsScreen.this.border * 2, 0);
                aPanel.poNumberView.setTextSize(SelectReceiptsScreen.this.fontSize);
                this.setTextColor(aPanel.poNumberView, aPanel.position);
                aPanel.poNumberView.setTypeface(SelectReceiptsScreen.this.typeface);
                aPanel.poNumberView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                aPanel.poNumberView.setText(aPanel.thisReceiving.poNumber);

                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(SelectReceiptsScreen.this.iconSize, SelectReceiptsScreen.this.iconSize);
                lp2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                lp2.setMargins(0, 2, 0, 0);

                aPanel.addView(aPanel.minMaxIcon, lp2);
                aPanel.addView(aPanel.nameView, tlp);
                aPanel.addView(aPanel.poNumberView, tlp2);
            } else {
                aPanel.itemView = new TextView(this.context);
                LinearLayout.LayoutParams tlp =
                        new LinearLayout.LayoutParams((SelectReceiptsScreen.this.viewWide / 8) * 5,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                tlp.weight = 1;
                tlp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                // The extra 30 pixels indent item rows under their session row.
                tlp.setMargins((SelectReceiptsScreen.this.border * 2) + 30, 0, 0, 0);
                aPanel.itemView.setTextSize(SelectReceiptsScreen.this.fontSize);
                this.setTextColor(aPanel.itemView, aPanel.position);
                aPanel.itemView.setTypeface(SelectReceiptsScreen.this.typeface);
                aPanel.itemView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                InventoryItem iItem = (InventoryItem) aPanel.thisReceiving.itemList.get(aPanel.itemPosition);
                if (iItem.item != null) {
                    // Whole counts by default, so 12.6 shows as 13; with partial quantities
                    // allowed, two to four decimals, so 2.5 shows as 2.50 and 1.23456 as 1.2346.
                    DecimalFormat format = new DecimalFormat("####0;-####0");
                    if (SelectReceiptsScreen.this.allowPartialQuantity == true)
                        format = new DecimalFormat("####0.00##;-####0.00##");
                    aPanel.itemView.setText(iItem.item.description.trim() + " (" + format.format(iItem.count) + ")");
                } else
                    aPanel.itemView.setText(SelectReceiptsScreen.this.program.getLiteral("Item Not Found"));
                aPanel.addView(aPanel.itemView, tlp);
            }
            return aPanel;
        }
    }

    /**
     * A grid row that also stores its own state: the session it shows, whether it is selected or
     * expanded, and for a child row which item of the session it shows.
     */
    class ReceivingPanel extends LinearLayout {
        ReceivingSession thisReceiving = null;
        boolean selected = false;
        boolean expand = false;
        /**
         * Equals position for a top-level row; a child row holds its parent's position instead,
         * which is how the adapter and toggleExpandPanel tell the two kinds apart.
         */
        int basePanel = 0;
        int itemPosition = 0;
        int position = 0;
        /**
         * The row's index in the list given to setReceivingPanels, used for stripe coloring; child
         * rows leave it at 0.
         */
        int original = 0;
        /**
         * Child views kept so the adapter can recolor a reused panel without rebuilding it.
         */
        ImageView minMaxIcon = null;
        TextView nameView = null;
        TextView poNumberView = null;
        TextView itemView = null;

        public ReceivingPanel(Context context, ReceivingSession aSession, int whichPosition) {
            super(context);
            this.thisReceiving = aSession;
            this.position = whichPosition;


        }

        /**
         * Called only for top-level rows; without it basePanel and original stay 0 and the adapter
         * would treat any row after the first as a child row.
         */
        public void setBase() {
            this.basePanel = this.position;
            this.original = this.position;
        }
    }

}
