/*
 * Builds and runs a full-screen picker that lists previously sent adjustment sessions and lets the
 * user pick one to resend. initialize() must run first, because it reads the screen properties,
 * turns percentage sizes into pixels and creates the outer frame. Each show() then rebuilds every
 * child view and reloads the session rows through setSessions(). The rows are SessionPanel views
 * held in sessionsList, and SessionsAdapter hands those same objects to the GridView. Tapping a
 * row marks it selected and enables the Select button, which passes the chosen session to
 * program.showResendAdjustmentsScreen.
 */
package mobile.accucount;

import QuasaRen.AdjustmentSession;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Only one selection is kept at a time. It lives in the selected flags of the panels in
 * sessionsList, and show() replaces those panels, so it does not carry over between showings.
 */
public class SelectSentAdjustmentsScreen  {

    //required right away
    AccuCount program = null;

    //Panels
    FrameLayout main = null;
    /**
     * These layouts, the grid and both buttons are created fresh on every show(); earlier
     * instances are dropped when main.removeAllViews() runs.
     */
    RelativeLayout buttonPanel = null;
    LinearLayout mainPanel = null;
    LinearLayout headingView = null;
    LinearLayout gridHeader = null;

    /**
     * A single-column grid whose rows are the SessionPanel objects themselves rather than inflated
     * item views.
     */
    GridView gridView = null;

    //Buttons
    Button thisBackButton = null;
    Button thisSelectButton= null;

    //data cache
    Vector sessionsList = null;

    //parameters
    int	top						= 0;
    /**
     * top, left, width and height are percentages of the device screen, taken from the Top, Left,
     * Width and Height properties.
     */
    int	left					= 0;
    int	width					= 0;
    int	height					= 0;

    /**
     * Pixel size and offset of the screen panel, derived in initialize() from the percentage
     * fields and the device size.
     */
    int	viewWide				= 0;
    int	viewHigh				= 0;
    int viewTop					= 0;
    int	viewLeft				= 0;


    int border   = 0;  //border around each panel - 1% of view width
    int column   = 0;  //width of a row button
    /**
     * Row height is one tenth of the view height, so the heading pair, an 8-row grid and the
     * button strip add up to the whole view.
     */
    int	row      = 0;  //height of a row button
    int headingHigh  = 0;  //height of heading above list

    //Properties from screen spec

    int fontSize = 20;
    /**
     * The small and large sizes stay 0 unless their property is present; neither is read again by
     * the code here.
     */
    int fontLargeSize;
    int fontSmallSize;

    /**
     * The plain typeface is applied to row text in the adapter; it stays null if the asset font
     * fails to load or no properties were given.
     */
    Typeface typeface         = null;
    Typeface typefaceBold  	  = null;
    Typeface typefaceItalic   = null;

    boolean	portrait		= true;
    int	background				= 0;
    int headingBackground       = 0;
    int headingTextColor        = 0;
    int selectedColor           = Color.BLUE;
    int stripeColor          = 0;
    int textColor          = 0;
    int selectedTextColor     = 0;

    //Adapter
    SessionsAdapter gridViewAdapter;

    /**
     * -1 means there is no scroll position to restore; setSessions() resets it to this value.
     */
    int lastScrollPosition = -1;

    public SelectSentAdjustmentsScreen(AccuCount program) {
        this.program = program;
    }

    /************************************************** SessionPanel **************************************************************/
    class SessionPanel extends LinearLayout {
        /**
         * The session this row shows, set once when the panel is built.
         */
        AdjustmentSession session = null;
        /**
         * Set and cleared only by setSessionSelected() and clearSelected(); the adapter reads it
         * to choose row and text colours.
         */
        boolean selected = false;
        /**
         * Index of this panel in sessionsList; getView compares it with the requested position to
         * decide if a recycled view is already filled in.
         */
        int position = 0;
        /**
         * Created by SessionsAdapter.getView each time the row is rebuilt, so both text views are
         * null until the row is first displayed.
         */
        TextView nameView = null;
        TextView dateView  = null;

        public SessionPanel(Context context,AdjustmentSession session, int position) {
            super(context);
            this.session = session;
            this.position = position;
        }
    }

    /**
     * Needs initialize() to have created main; it only changes visibility and keeps the built
     * views.
     */
    public void hide() {
        main.setVisibility(View.INVISIBLE);
    }

    public void bringToFront() {
        main.setVisibility(View.VISIBLE);
    }

    /**
     * Reads position, orientation, font and colour settings from screenProperties, then creates
     * the outer FrameLayout, adds it hidden to the program view and places a placeholder panel in
     * it. With null properties the percentages stay 0, so the panel gets zero size and the colours
     * stay 0.
     */
    public void initialize(Hashtable screenProperties) {
        mainPanel = new LinearLayout(program.getContext());

        DisplayMetrics dm = new DisplayMetrics();
        program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;

        String v;

        // Fonts and colours are read only inside this block; without properties the default font
        // size of 20 is kept and no typeface is made.
        if (screenProperties != null) {

            v = (String)screenProperties.get("Top");
            if (v != null && v.length() > 0)
                top  = Integer.parseInt(v);

            v = (String)screenProperties.get("Left");
            if (v != null && v.length() > 0)
                left = Integer.parseInt(v);

            v = (String)screenProperties.get("Width");
            if (v != null && v.length() > 0)
                width = Integer.parseInt(v);

            v = (String)screenProperties.get("Height");
            if (v != null && v.length() > 0)
                height = Integer.parseInt(v);

            v = (String)screenProperties.get("Orientation");
            // A missing Orientation leaves the screen in portrait.
            if (v != null && v.compareToIgnoreCase("Landscape") == 0)
                portrait = false;

            // Underscores in the property become spaces, so a name like Sans_Serif becomes "Sans
            // Serif"; with no name the built-in arial family is used.
            String fontName = (String)screenProperties.get("FontName");
            if (fontName != null && fontName.length() > 0)
                fontName = fontName.replaceAll("_", " ");
            else
                fontName = "android:arial";

            String fontStyle = (String) screenProperties.get("FontStyle");

            v = (String) screenProperties.get("FontSize");
            // An empty or missing FontSize leaves 20, as an unparsable value does; an unparsable
            // small or large size falls back to 15 or 30 below.
            if (v != null && v.length() > 0)
                try {
                    fontSize = Integer.parseInt(v);
                } catch (NumberFormatException e) {
                    fontSize = 20;
                }
            v = (String) screenProperties.get("FontSmallSize");
            if (v != null && v.length() > 0)
                try {
                    fontSmallSize = Integer.parseInt(v);
                } catch (NumberFormatException e) {
                    fontSmallSize = 15;
                }
            v = (String) screenProperties.get("FontLargeSize");
            if (v != null && v.length() > 0)
                try {
                    fontLargeSize = Integer.parseInt(v);
                } catch (NumberFormatException e) {
                    fontLargeSize = 30;
                }

            // Colours come from the program's colour table by key rather than from the screen
            // properties.
            background = program.getBackgroundColor("SESSION_BACKGROUND");
            headingBackground = program.getBackgroundColor("SESSION_HEADING");
            headingTextColor  = program.getTextColor("SESSION_HEADING");
            textColor  = program.getTextColor("SESSION_ROW");
            stripeColor = program.getBackgroundColor("SESSION_STRIPE");
            selectedColor = program.getBackgroundColor("SESSION_SELECTED");
            selectedTextColor = program.getTextColor("SESSION_SELECTED");

            // Each style test is a separate case-insensitive whole-word match; any other value,
            // such as Plain, keeps Typeface.NORMAL.
            if (fontStyle == null)
                fontStyle = "Plain";
            int style = Typeface.NORMAL;
            if (fontStyle.compareToIgnoreCase("BOLD") == 0)
                style = Typeface.BOLD;
            if (fontStyle.compareToIgnoreCase("ITALIC") == 0)
                style = Typeface.ITALIC;
            if (fontStyle.compareToIgnoreCase("BOLDITALIC") == 0)
                style = Typeface.BOLD_ITALIC;
            // The "android:" prefix is 8 characters, so substring(8) leaves the family name; for
            // example "android:arial" gives "arial", which Typeface.create resolves with the
            // chosen style.
            if (fontName.toLowerCase().contains("android:")) {
                fontName = fontName.substring(8);
                typeface = Typeface.create(fontName, style);
                typefaceBold = Typeface.create(fontName, Typeface.BOLD);
                typefaceItalic = Typeface.create(fontName, Typeface.ITALIC);
            }
            else {
                // Other names load from the app's assets as a lowercased .ttf file; if loading
                // throws, a toast names the font and typeface keeps its earlier value.
                fontName = fontName + ".ttf";
                try {
                    typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase());
                }
                catch (Exception e) {
                    Toast.makeText(program.getContext(), "Font " + fontName + " doesn't exist for this app",Toast.LENGTH_LONG).show();
                }
            }
        }

        //get device dimensions for view position
        Point p = program.getDeviceScreenSize(portrait,true);
        // getDeviceScreenSize is passed the orientation so width and height match the way the
        // screen will be shown.
        int deviceWide = p.x;
        int deviceHigh = p.y;

        // The division is integer, so Math.round has nothing to round. Example: Width 80 on a
        // 1080-pixel-wide device gives 86400/100 = 864 pixels, and Left 10 gives a 108-pixel
        // offset.
        this.viewWide  = Math.round((width * deviceWide) / 100);
        this.viewHigh  = Math.round((height * deviceHigh) / 100);

        this.viewLeft = Math.round((deviceWide * left) / 100);
        this.viewTop = Math.round((deviceHigh * top) / 100);

        mainPanel.setOrientation(LinearLayout.VERTICAL);
        mainPanel.setBackgroundColor(this.background);

        //layout parameters
        border = this.viewWide / 100;  //border around panels - 1 % of view width
        // Three columns with three borders; with viewWide 864 the border is 8 and each column is
        // (864 - 24)/3 = 280 pixels, so Back is 280 wide and Select is 560.
        column = (this.viewWide - (border * 3))/3;  //width of a button column
        row = this.viewHigh/10;  //height of a row
        headingHigh = this.viewHigh/20;

        // The frame fills the whole parent, and the panel inside is placed by margins, so the
        // percentages decide the panel's position on screen.
        main = new FrameLayout(program.getContext());
        // Both key listeners return false, so no key is consumed here and key handling goes on as
        // if no listener were set.
        main.setOnKeyListener(new View.OnKeyListener(){

            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {

                return false;
            }

        });

        mainPanel.setOnKeyListener(new View.OnKeyListener(){

            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {

                return false;
            }

        });

        // Setting a click listener makes the panel clickable, so a tap on it ends here and does
        // nothing; show() replaces this panel with one that has no such listener.
        mainPanel.setOnClickListener(new View.OnClickListener()	{
            public void onClick(View v)	{
            }
        });

        // The left and top margins move the panel to viewLeft, viewTop inside the full-screen
        // frame; the right and bottom margins are zero.
        FrameLayout.LayoutParams lpMain = new FrameLayout.LayoutParams(this.viewWide,this.viewHigh);

        int l = this.viewLeft;
        int r = 0;
        int t = this.viewTop;
        int b = 0;

        lpMain.setMargins(l, t, r, b);
        lpMain.gravity = Gravity.TOP;

        mainPanel.setBackgroundColor(Color.WHITE);

        main.addView(mainPanel,lpMain);
        // The frame starts hidden and only becomes visible through show() or bringToFront().
        main.setVisibility(View.INVISIBLE);
        mainPanel.requestLayout();

        program.addView(main,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Rebuilds the whole panel each time: sets the orientation, clears main, lays out two heading
     * rows, the session grid and the button strip, reloads the sessions and then makes the frame
     * visible on top. Needs initialize() to have run, since it uses main and the computed sizes.
     */
    public void show() {

        //set in proper orientation
        if (portrait)
            program.setPortrait();
        else
            program.setLandscape();

        //remove any old views in the main view
        main.removeAllViews();

        //initialize panel
        mainPanel = new LinearLayout(program.getContext());
        // headingView is assigned here and again a few lines down; only the second instance is
        // used.
        headingView  = new LinearLayout(program.getContext());
        gridHeader  = new LinearLayout(program.getContext());

        buttonPanel = new RelativeLayout(program.getContext());
        headingView = new LinearLayout(program.getContext());
        gridView = new GridView(program.getContext());

        mainPanel.setBackgroundColor(this.background);
        headingView.setBackgroundColor(this.headingBackground);
        gridHeader.setBackgroundColor(this.headingBackground);
        gridView.setBackgroundColor(this.background);
        buttonPanel.setBackgroundColor(this.background);
        gridView.setBackgroundColor(this.background);

        mainPanel.setOrientation(LinearLayout.VERTICAL);
        headingView.setOrientation(LinearLayout.VERTICAL);
        gridHeader.setOrientation(LinearLayout.HORIZONTAL);
        headingView.setGravity(Gravity.CENTER);

        headingView.setFocusable(false);
        gridHeader.setFocusable(false);

        // The grid padding of one border on each side matches the row width of viewWide - 2 *
        // border set in setSessions().
        gridView.setPadding(border, border, border, border);

        // gridView was just created, so this reads the position of the new, empty grid.
        if (sessionsList != null) {
            lastScrollPosition = gridView.getFirstVisiblePosition();
        }
        else
            lastScrollPosition = -1;


        LinearLayout.LayoutParams lpHeading,lpGrid,lpGridHeading,lpButton;


        //Heading
        TextView heading = new TextView(program.getContext());
        heading.setBackgroundColor(headingBackground);
        heading.setGravity(Gravity.LEFT);
        heading.setTextColor(this.headingTextColor);
        heading.setText(program.getLiteral("Select Previous Adjustments:"));

        heading.setTextSize(fontSize);

        // Both the title row and the column header row use this height. With viewHigh 1600,
        // headingHigh is 80, so the two take 160 pixels, one row height.
        lpHeading = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,this.headingHigh);
        lpHeading.gravity = Gravity.TOP;

        int l = 0;
        int r = 0;
        int t = 0;
        int b = 0;
        lpHeading.setMargins(l, t, r, b);
        // The title text spans the full view width and is centered inside headingView.
        lpButton = new LinearLayout.LayoutParams(this.viewWide,LinearLayout.LayoutParams.WRAP_CONTENT);
        lpButton.gravity = Gravity.CENTER;
        b = t = r = l = 0;
        lpButton.setMargins(l, t, r, b);

        // The name column takes two thirds of the width and the date column one third, matching
        // the widths used for the grid rows in getView.
        LinearLayout.LayoutParams lpNameHeading = new LinearLayout.LayoutParams((viewWide/3) * 2,this.headingHigh);
        lpNameHeading.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        l = r = t = b = 0;
        lpNameHeading.setMargins(l, t, r, b);

        LinearLayout.LayoutParams lpDateHeading = new LinearLayout.LayoutParams((viewWide/3),this.headingHigh);
        lpDateHeading.gravity = Gravity.TOP;
        l = t = r = b = 0;
        r = border;
        lpDateHeading.setMargins(l, t, r, b);

        TextView headingName = new TextView(program.getContext());
        headingName.setBackgroundColor(headingBackground);
        headingName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        headingName.setTextColor(this.headingTextColor);
        headingName.setText(program.getLiteral("Session:"));
        headingName.setTextSize(fontSize);

        TextView headingDate = new TextView(program.getContext());
        headingDate.setBackgroundColor(headingBackground);
        headingDate.setGravity(Gravity.CENTER);
        headingDate.setTextColor(this.headingTextColor);
        headingDate.setPadding(0, 0, 0, 0);

        // Both branches set the same literal, so hasAccounting() does not change the header text.
        if (program.hasAccounting())
            headingDate.setText(program.getLiteral("Date Sent"));
        else
            headingDate.setText(program.getLiteral("Date Sent"));
        headingDate.setTextSize(fontSize);

        headingView.addView(heading, lpButton);
        mainPanel.addView(headingView,lpHeading);

        gridHeader.addView(headingName, lpNameHeading);
        gridHeader.addView(headingDate, lpDateHeading);
        mainPanel.addView(gridHeader,lpHeading);

        //Back button
        thisBackButton = new Button(program.getContext());

        // The button image is drawn by the program at the button's pixel size with the label on
        // it, so the Button itself has no text.
        Drawable image = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Back"));
        Drawable down = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN",image,true);

        // A StateListDrawable uses the first entry whose states match, so pressed must come before
        // focused, and the empty-state default must come last.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed},down);
        states.addState(new int[] {android.R.attr.state_focused},image);
        states.addState(new int[0], image);

        thisBackButton.setBackgroundDrawable(states);

        // The id lets the Select button's RIGHT_OF rule find the Back button inside the
        // RelativeLayout.
        thisBackButton.setId(953);
        thisBackButton.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams lpButton2;

        int margin = border;

        // The Back button fills one column and one row height; its half-border right margin and
        // the Select button's half-border left margin make one border between them.
        lpButton2 = new RelativeLayout.LayoutParams(column,row);
        lpButton2.addRule(RelativeLayout.ALIGN_BOTTOM);
        lpButton2.addRule (RelativeLayout.ALIGN_PARENT_LEFT);

        l = margin;
        t = margin;
        r = margin/2;
        b = margin;

        lpButton2.setMargins(l, t, r, b);
        thisBackButton.setLayoutParams(lpButton2);
        buttonPanel.addView(thisBackButton);

        thisBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Back leaves without changing any selection flags.
                program.showPreviousScreen();

            }});

        //Select button

        thisSelectButton = new Button(program.getContext());

        //button images
        Drawable selectedImage =program.getGraphicImage("SELECTED_BUTTON",column * 2, row, program.getLiteral("Select Adjustment"));
        // Select is two columns wide, so the Back button plus Select span the three columns
        // computed in initialize().
        Drawable unselectedImage = program.getGraphicImage("UNSELECTED_BUTTON",column * 2, row, program.getLiteral("Select Adjustment"));
        Drawable pressedImage = program.getPressedStateImage("SELECTED_BUTTON_DOWN",unselectedImage, true);

        // The entries are checked in order: pressed, then focused, then enabled, then not
        // checkable. The disabled look therefore comes from the not-checkable entry, which shows
        // the pressed image.
        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[] {android.R.attr.state_pressed},pressedImage);
        stateList.addState(new int[] {android.R.attr.state_focused},selectedImage);
        stateList.addState(new int[] {android.R.attr.state_enabled},selectedImage);
        stateList.addState(new int[] {-android.R.attr.state_checkable},pressedImage);

        stateList.addState(new int[0], selectedImage);

        thisSelectButton.setBackgroundDrawable(stateList);

        // The id is set to match the Back button's pattern; nothing in this code refers to it.
        thisSelectButton.setId(954);
        thisSelectButton.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams lpButton4;

        // Placed right of the Back button, so it keeps its place even when Back is hidden in
        // landscape.
        lpButton4 = new RelativeLayout.LayoutParams(column * 2,this.row);
        lpButton4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpButton4.addRule (RelativeLayout.RIGHT_OF, thisBackButton.getId());

        l = margin/2;
        t = margin/1;
        r = margin;
        b = margin;

        lpButton4.setMargins(l, t, r, b);
        thisSelectButton.setLayoutParams(lpButton4);

        buttonPanel.addView(thisSelectButton);

        // Stays disabled until setSessionSelected() finds the tapped panel in sessionsList.
        thisSelectButton.setEnabled(false);

        // Does nothing if no panel is marked selected.
        thisSelectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the selection from the panels' flags, not from the GridView's own
                // selection.
                AdjustmentSession session = getSelectedSession();

                if (session != null)
                   program.showResendAdjustmentsScreen(session);

            }});

        //grid
        lpGrid = new LinearLayout.LayoutParams(viewWide,row * 8 - (border *2));

        // Grid height is row * 8 - 2 * border. With viewHigh 1600 and border 8 that is 1264; the
        // button strip's row + 2 * border is 176 and the headings take 160, for 1600 in total.
        lpGrid.gravity = Gravity.CENTER;

        mainPanel.addView(gridView, lpGrid);

        // Single column, no stretching; each row's width comes from the layout params given in
        // setSessions().
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setSmoothScrollbarEnabled(true);

        gridView.setNumColumns(1);
        gridView.setHorizontalSpacing(5);
        gridView.setVerticalSpacing(2);

        gridView.setFocusable(false);

        // Reloads the panels on every show, which also clears any earlier selection.
        setSessions();

        // With no sessions, no adapter is set and the grid stays empty, so no row can be tapped
        // and Select stays disabled.
        if (sessionsList != null && sessionsList.size() > 0) {
            try {
                // If building the adapter or setting it throws, the message is read and dropped,
                // and the grid is left without an adapter.
                gridViewAdapter  =  new SessionsAdapter(program.getContext(),sessionsList);
                gridView.setAdapter(gridViewAdapter);

            } catch (Exception e) {
                String s = e.getMessage();
            }

            // setSessions() has just set lastScrollPosition to -1, so this branch is skipped after
            // the call above.
            if (lastScrollPosition > -1)
                gridView.setSelection(lastScrollPosition);
        }

        thisBackButton.setFocusable(false);
        thisSelectButton.setFocusable(false);


        //if landscape mode no add button
        if (portrait == false) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the Select
            // button stays in the same place.
            thisBackButton.setEnabled(false);
            thisBackButton.setVisibility(View.INVISIBLE);
        }

        // The strip is one row high plus a border above and below, room for the buttons' top and
        // bottom margins.
        lpButton = new LinearLayout.LayoutParams(viewWide,this.row + (border *2));
        lpButton.gravity = Gravity.BOTTOM;
        b = t = r = l = 0;
        lpButton.setMargins(l, t, r, b);
        mainPanel.addView(buttonPanel,lpButton);

        // Same placement as in initialize(): a viewWide by viewHigh panel offset by the view
        // margins inside the full-screen frame.
        FrameLayout.LayoutParams lpMain = new FrameLayout.LayoutParams(this.viewWide,this.viewHigh);

        l = this.viewLeft;
        r = 0;
        t = this.viewTop;
        b = 0;

        lpMain.setMargins(l, t, r, b);
        lpMain.gravity = Gravity.TOP;
        main.addView(mainPanel,lpMain);

        mainPanel.requestLayout();

        //finally show and bring to top
        main.setVisibility(View.VISIBLE);
        // The frame is raised above the parent's other children so the screen covers them.
        main.bringToFront();
        main.invalidate();
    }

    /**
     * Returns false before initialize() has created main, and false while the frame is hidden.
     */
    public boolean isShowing() {
        if (main == null)
            return false;

        if (main.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }

    /**
     * Marks only the panel that is the same object as the tapped one and clears every other, so at
     * most one row is selected. It enables Select when a match is found, then refreshes the grid
     * and scrolls back to the first visible row so the list does not jump.
     */
    void setSessionSelected(SessionPanel sessionSelected) {
        int firstPosition = gridView.getFirstVisiblePosition();

        SessionPanel session;

        // Entries of sessionsList are SessionPanel views, so the cast holds for every item
        // setSessions() adds.
        int cnt = sessionsList.size();
        for (int i=0;i<cnt;i++) {
            session = (SessionPanel)sessionsList.get(i);

            // Uses object identity; the tapped view is one of the panels in the list because the
            // adapter returns those panels as its row views.
            if (session == sessionSelected) {
                session.selected = true;
                thisSelectButton.setEnabled(true);
            }
            else
                session.selected = false;

        }

        // notifyDataSetChanged makes getView run again, which repaints the row colours from the
        // new selected flags.
        gridViewAdapter.notifyDataSetChanged();
        gridView.invalidateViews();
        gridView.setSelection(firstPosition);

    }

    /**
     * Clears every selected flag and repaints the rows while keeping the scroll position; it does
     * not change the Select button's enabled state.
     */
    void clearSelected() {
        int firstPosition = gridView.getFirstVisiblePosition();

        SessionPanel session;

        int cnt = sessionsList.size();
        for (int i=0;i<cnt;i++) {
            session = (SessionPanel)sessionsList.get(i);

                session.selected = false;

        }

        gridViewAdapter.notifyDataSetChanged();
        gridView.invalidateViews();
        gridView.setSelection(firstPosition);

    }

    /**
     * Walks the whole list and returns the session of the last panel marked selected, or null if
     * none is. Needs sessionsList to be non-null, which holds once a row has been tapped.
     */
    private AdjustmentSession getSelectedSession() {
        AdjustmentSession session = null;
        int cnt = sessionsList.size();
        for (int i=0;i<cnt;i++) {
            SessionPanel sessionPanel = (SessionPanel)sessionsList.get(i);
            if (sessionPanel.selected) {
                session = sessionPanel.session;
            }
        }
        return session;
    }

    /**
     * Wraps each sent session from the program in a SessionPanel, in the program's order, with its
     * index as its position. A null result from the program leaves sessionsList null, while an
     * empty vector gives an empty list.
     */
    public void setSessions() {
        AdjustmentSession session;
        SessionPanel sessionPanel;
        Vector sessions = program.getSentAdjustmentSessions();
        if (sessions != null) {
            sessionsList = new Vector();
            int cnt = sessions.size();
            for (int i=0;i<cnt;i++) {
                session = (AdjustmentSession)sessions.get(i);
                // The panel starts with no children; its name and date text views are added later
                // by the adapter's getView.
                sessionPanel = new SessionPanel(program.getContext(),session,i);
                sessionPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSessionSelected((SessionPanel)v);
                    }
                });
                sessionPanel.setOrientation(LinearLayout.HORIZONTAL);
                // AbsListView params are needed because the panel is a direct child of the
                // GridView; its width leaves room for the grid's border padding on both sides.
                sessionPanel.setLayoutParams(new AbsListView.LayoutParams((viewWide - (border * 2)),AbsListView.LayoutParams.WRAP_CONTENT));
                sessionPanel.setPadding(5, 5, 5, 5);
                sessionsList.add(sessionPanel);
            }
        }
        else
            sessionsList = null;

        // Any saved scroll position is dropped, because the panels and their positions have just
        // been replaced.
        lastScrollPosition = -1;
    }

    /////////////////////////////////////GRID ADAPTER//////////////////////////////////////////
    public class SessionsAdapter extends BaseAdapter {
        /**
         * Used to create the row text views in getView.
         */
        private Context context;

        /**
         * The same Vector as sessionsList at construction; it holds SessionPanel objects, not
         * AdjustmentSession objects.
         */
        private Vector sessions = null;

        public SessionsAdapter(Context context,Vector sessions){

            this.context = context;
            this.sessions = sessions;
        }


        @Override
        public int getCount() {
            if (sessions == null)
                return 0;
            else
                return sessions.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are not looked up by item; the SessionPanel views are returned directly from
            // getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }  //no stable id


        //row color: alternating stripes, or the selected color
        public void setBackgroundColor(SessionPanel sessionPanel, int position) {
            // Even positions get the base background and odd ones the stripe colour, then a
            // selected row is repainted in the selected colour. For example, an unselected row at
            // position 3 is striped, and at position 3 when selected it shows selectedColor.
            if (position % 2 == 0)
                sessionPanel.setBackgroundColor(background);
            else
                sessionPanel.setBackgroundColor(stripeColor);
            if (sessionPanel.selected)
                sessionPanel.setBackgroundColor(selectedColor);

            // Rows are not focusable, so the tap goes to the panel's click listener and not to the
            // grid's focus.
            sessionPanel.setFocusable(false);

        }

        /**
         * Chooses the selected or normal text colour; both colours come from the program's colour
         * table in initialize().
         */
        public void setTextColor(TextView textWidget, boolean selected) {
            if (selected) {
                textWidget.setTextColor(selectedTextColor);
            }
            else {
                textWidget.setTextColor(textColor);
            }
        }
        /**
         * Returns the SessionPanel stored at the position. If the recycled view is already that
         * panel, only its colours are refreshed; otherwise the stored panel's children are
         * rebuilt, which also repaints a panel the grid handed back in another slot.
         */
        public View getView(int position, View convertView, ViewGroup parent){

            SessionPanel sessionRow = null;


            // A recycled view is always a SessionPanel, since this adapter returns nothing else.
            if (convertView != null) {

                sessionRow = (SessionPanel)convertView;
                // The same panel at the same position already has its text views, so only the
                // colours that depend on the selected flag need updating.
                if (sessionRow.position == position) {

                    //set the correct status color
                    setBackgroundColor(sessionRow,position);

                    setTextColor(sessionRow.nameView,sessionRow.selected);
                    setTextColor(sessionRow.dateView,sessionRow.selected);

                    //return the converted view
                    return sessionRow;
                }
                else
                    sessionRow = (SessionPanel)sessions.get(position);

            }
            else {
                // The row is taken from the list rather than created, so the same panel object the
                // click listener reports is what gets shown.
                sessionRow = (SessionPanel)sessions.get(position);
            }

            //remove any views currently loaded
            sessionRow.removeAllViews();

            //set the correct status color
            setBackgroundColor(sessionRow,position);

            // The name takes two thirds of the view width and the date one third; both have weight
            // 1, so any difference between those widths and the row's real width is shared equally
            // between them.
            sessionRow.nameView = new TextView(context);
            LinearLayout.LayoutParams lpName = new LinearLayout.LayoutParams((viewWide/3) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Name text is left-aligned and vertically centered within the row.
            lpName.weight = 1;

            lpName.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            sessionRow.nameView.setTextSize(fontSize);
            setTextColor(sessionRow.nameView,sessionRow.selected);


            sessionRow.nameView.setTypeface(typeface);
            sessionRow.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            sessionRow.nameView.setText(sessionRow.session.name.trim());

            sessionRow.dateView = new TextView(context);
            // The date column is right-aligned so dates line up at the row's right edge.
            LinearLayout.LayoutParams lpDate = new LinearLayout.LayoutParams((viewWide/3),LinearLayout.LayoutParams.WRAP_CONTENT);
            lpDate.weight = 1;

            lpDate.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            sessionRow.dateView.setTextSize(fontSize);
            setTextColor(sessionRow.dateView,sessionRow.selected);


            sessionRow.dateView.setTypeface(typeface);
            sessionRow.dateView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            String s = "";
            // A session with no sentToAccounting date shows an empty date cell.
            if (sessionRow.session != null && sessionRow.session.sentToAccounting != null) {
                // The date pattern is looked up as a literal, so it can differ by language; with
                // "MM-dd-yyyy", a date shows as month, day and four-digit year joined by dashes.
                SimpleDateFormat df = new SimpleDateFormat(program.getLiteral("MM-dd-yyyy"));
                s = df.format(sessionRow.session.sentToAccounting);
            }

            sessionRow.dateView.setText(s);

            // The name goes first, then the date, matching the Session and Date Sent header
            // columns.
            sessionRow.addView(sessionRow.nameView, lpName);
            sessionRow.addView(sessionRow.dateView, lpDate);

            // The panel keeps its click listener from setSessions(), so a tap on the returned row
            // reaches setSessionSelected().
            return sessionRow;
        }

    }   // grid adapter


}
