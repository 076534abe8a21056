/*
 * Builds an on-screen numeric keypad overlay for a login screen and turns each tap into a
 * keystroke message posted to the host program's message handler. initialize reads placement
 * percentages, orientation and font size from a Hashtable, scales them against the display size,
 * and builds a full-size FrameLayout. That frame holds a positioned panel whose RelativeLayout
 * grid carries digit buttons, a backspace button with an icon over it, and an enter button. The
 * frame is added to the host hidden; showPad sets the host orientation, relabels the enter button
 * and shows the frame, while hide and bringToFront only toggle its visibility. main and
 * thisEnterButton are created only when initialize receives non-null data, so that call must come
 * before showPad, hide, bringToFront or isShowing.
 */
package mobile.accucount;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Hashtable;

public class LoginNumberPadView {
    /**
     * Host program that supplies context, colors, images, literals and the message handler, and
     * receives the finished frame.
     */
    AccuCount program = null;
	/**
	 * Outer frame added to the host at full size; every visibility change in this class acts on
	 * it.
	 */
	FrameLayout main = null;
    /**
     * RelativeLayout grid that holds the keys; their positions come from id-based rules rather
     * than nesting.
     */
    RelativeLayout layout = null;
    /**
     * Horizontal panel sized to viewWide by viewHigh and offset by viewLeft and viewTop inside
     * main.
     */
    LinearLayout mainPanel = null;
    /**
     * Kept as a field so showPad can relabel the enter key after initialize has built it.
     */
    Button thisEnterButton = null;
    /**
     * top, left, width and height are percentages of the display read from the data table, not
     * pixels.
     */
    int top = 0;
    int left = 0;
    int width = 0;
    int height = 0;
    /**
     * Pixel placement of the panel, derived in initialize from the percentages and the display
     * size.
     */
    int viewWide = 0;
    int viewHigh = 0;
    int viewTop = 0;
    int viewLeft = 0;
    /**
     * Text size for digit keys; the enter key uses 60 percent of it.
     */
    int textSize;
    /**
     * Stays true unless the Orientation entry equals Landscape, ignoring case.
     */
    boolean portrait = true;
    int backgroundColor = 0;
    int keypadBackground = 0;
    int textColor = 0;
    int numPadButtonTextColor = 0;
    
    /**
     * Key passed to the host's getLiteral, so the enter label is the looked-up text, not this
     * string itself.
     */
    String buttonText="Login";

    /**
     * Normal and pressed images shared by every digit key and the backspace key through their
     * state lists.
     */
    private Drawable numPadDrawable;
    private Drawable numPadDownDrawable;

    /**
     * Only stores the host; no views exist until initialize runs.
     */
    public LoginNumberPadView(AccuCount parent) {
        program = parent;
    }

    /**
     * INVISIBLE keeps main in the host's layout, so it still occupies its full-size slot while
     * hidden.
     */
    public void hide() {
        main.setVisibility(View.INVISIBLE);
    }

    /**
     * Only makes main visible; unlike showPad it does not raise main's z-order or change the
     * label.
     */
    public void bringToFront() {
        main.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the pad with the given literal key on the enter button; requires initialize to have
     * run with data.
     */
    public void showPad(String buttonTextP)
    {
    	// The host is switched to the pad's configured orientation before the pad appears, so the
    	// layout computed for that orientation matches the screen.
    	if (portrait)
    	{
    	program.setPortrait();
    	}
    	else
    	{
    	program.setLandscape();
    	}
        buttonText=buttonTextP;
        thisEnterButton.setText(
                program.getLiteral(buttonText));
        main.setVisibility(View.VISIBLE);
		// Raising main above its siblings keeps the pad over any host views added after it.
		main.bringToFront();
        main.invalidate();
    }

    /**
     * Builds the whole view tree once from the data table; all view creation sits inside the
     * non-null data branch.
     */
    public void initialize(Hashtable data)
    {
        layout = new RelativeLayout(program.getContext());
        layout.setFocusable(false);
        mainPanel = new LinearLayout(program.getContext());

        // These metrics come from the default display and are used only to pick the density
        // adjustment below.
        DisplayMetrics dm = new DisplayMetrics();
        program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Densities other than high, medium and low match no case and keep adj at 0; adj is used
        // only in the pre-KitKat swap.
        int adj=0;
        switch(dm.densityDpi)
        {
        	case DisplayMetrics.DENSITY_HIGH:
        		adj=76;  // adjust size a little.
        		break;
        	case DisplayMetrics.DENSITY_MEDIUM:
        		adj=50; // adjust size a little.
        		break;
        	case DisplayMetrics.DENSITY_LOW:
        		adj=38; // adjust size a little.
        		break;
        }

        // Colors are reset first so a null table leaves both at 0.
        backgroundColor = 0;
        keypadBackground = 0;

        if (data!=null)
        {
            // Each placement key is optional; a missing or empty value keeps the field's previous
            // value (0 on the first call), while a non-numeric value throws NumberFormatException
            // because these parses are not guarded.
            String iWork = (String)data.get("Top");
            if (iWork!=null)
            {
                if (iWork.length()>0)
                {
                    top=Integer.parseInt(iWork);
                }
            }

            iWork = (String)data.get("Left");
            if (iWork!=null)
            {
                if (iWork.length()>0)
                {
                    left=Integer.parseInt(iWork);
                }
            }

            iWork = (String)data.get("Width");
            if (iWork!=null)
            {
                if (iWork.length()>0)
                {
                    width=Integer.parseInt(iWork);		
                }
            }


            iWork = (String)data.get("Height");
            if (iWork!=null)
            {
                if (iWork.length()>0)
                {
                    height=Integer.parseInt(iWork);
                }
            }

            // Any other value, or no entry, leaves portrait as it was.
            iWork = (String)data.get("Orientation");
            if (iWork!=null && iWork.compareToIgnoreCase("Landscape")==0)
                portrait = false;
            
            // keypadBackground is 0, which as an ARGB color is fully transparent, so only the
            // panel color shows behind the keys.
            backgroundColor=program.getBackgroundColor("LoginScreen");
            keypadBackground=0;   // default transparent
            textColor=program.getTextColor("LOGIN_SCREEN");
            numPadButtonTextColor=program.getTextColor("LOGIN_SCREEN_NUMPAD");
            
            // These pixel sizes follow the screen's current orientation, which is why the swap
            // below is needed.
            DisplayMetrics d =program.getContext().getResources().getDisplayMetrics();
            int dwidth = d.widthPixels;
            int dhigh = d.heightPixels;

            int rot=program.getActivity().getWindowManager().getDefaultDisplay().getRotation();
        	
        	// natural is true only at rotation 0 with a display taller than wide.
        	boolean natural = (rot == Surface.ROTATION_0 && dhigh > dwidth);
            
            // portrait pad on a screen not currently in portrait: swap the dimensions
            if (portrait && natural==false)
            {   
                // Both branches swap width and height; the pre-KitKat branch also moves adj pixels
                // from height to width, e.g. a landscape 800x480 high-density screen gives
                // 480x800, then 556x724.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                	// API LEVEL 19 or higher...
                	dwidth=program.getContext().getResources().getDisplayMetrics().heightPixels;
                    dhigh=program.getContext().getResources().getDisplayMetrics().widthPixels;
                }
                else
                {
                	// below API 19
                	dwidth=program.getContext().getResources().getDisplayMetrics().heightPixels;
                    dhigh=program.getContext().getResources().getDisplayMetrics().widthPixels;
                    dwidth += adj;
                    dhigh -= adj;
                }
            }

            
            // The division is integer division and truncates before Math.round sees it, e.g.
            // dwidth 1080 and width 33 give 35640/100 = 356, not 356.4.
            viewWide = Math.round((dwidth*width)/100);
            viewHigh = Math.round((dhigh*height)/100);
            viewLeft = Math.round((dwidth*left)/100);
            viewTop = Math.round((dhigh*top)/100);

                // Horizontal orientation with a single child makes the grid container fill the
                // panel's width.
                mainPanel.setOrientation(LinearLayout.HORIZONTAL);

            mainPanel.setBackgroundColor(backgroundColor);



            // Inset of one percent of the panel width used on every side of the grid, e.g. 972/100
            // = 9 pixels.
            int padding = viewWide/100;

            main = new FrameLayout(program.getContext());
            // Both key listeners return false, so hardware keys are not consumed here and pass on
            // to other handlers.
            main.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    return false;
                }
            });
            mainPanel.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    return false;
                }
            });
            // An empty click listener makes the panel clickable, so taps on its background are
            // consumed instead of reaching host views behind it.
            mainPanel.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                }

            });


            // Fixed pixel size and top-left margins place the panel inside the full-size frame;
            // TOP gravity keeps the margins measured from the top edge.
            FrameLayout.LayoutParams lpmainPanel = new FrameLayout.LayoutParams(viewWide,viewHigh);
            lpmainPanel.setMargins(viewLeft, viewTop, 0, 0);
            lpmainPanel.gravity=Gravity.TOP;

            main.addView(mainPanel,lpmainPanel);



            LinearLayout linearLayout = new LinearLayout(program.getContext());
            // The grid is inset by padding on all four sides, so its size is the panel size minus
            // twice padding.
            LinearLayout.LayoutParams lpEdit = new LinearLayout.LayoutParams(viewWide-2*padding, viewHigh-2*padding);
            lpEdit.gravity=Gravity.CENTER;
            lpEdit.setMargins(padding, padding, padding, padding);
            lpEdit.weight = (float) 0.01;
            linearLayout.setBackgroundColor(keypadBackground);
            linearLayout.addView(layout, lpEdit);

            layout.setBackgroundColor(keypadBackground);
            
            LinearLayout.LayoutParams lpRelativeLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lpRelativeLayout.gravity=Gravity.RIGHT;
            lpRelativeLayout.weight = (float) 0.01;
            mainPanel.addView(linearLayout,lpRelativeLayout);



            Typeface boldArial = Typeface.create("android:arial", Typeface.BOLD);
            Typeface plainArial = Typeface.create("android:arial", Typeface.NORMAL);

            // The grid is three columns by four rows, e.g. viewWide 972, viewHigh 1000 and padding
            // 9 give 954/3 = 318 by 982/4 = 245 pixels per cell.
            int nbuttonWidth=(viewWide-2*padding)/3;
            int nbuttonHeight=(viewHigh-2*padding)/4;


            // FontSize is optional; an empty entry keeps 30 and an unparsable one falls back to 30
            // in the catch.
            textSize = 30;
            String fontSizeText = (String)data.get("FontSize");
            if (fontSizeText!=null)
            {
                try {
                    if (fontSizeText.length()>0)
                        {
                            textSize = Integer.parseInt(fontSizeText);
                        }
                } catch (Exception nfe) {
                    textSize = 30;
                }
            }
            // Truncating cast, e.g. 30 becomes 18 and 25 becomes 15.
            int enterTextSize = (int)(textSize*.6);

            // The normal key image is requested at cell size, and the pressed image is obtained
            // from the host with that image as its input.
            numPadDrawable = program.getGraphicImage("LOGIN_NUM_PAD_BUTTON",
                    nbuttonWidth,
                    nbuttonHeight, "");

            numPadDownDrawable = program.getPressedStateImage("LOGIN_NUM_PAD_BUTTON_DOWN",
                    numPadDrawable,
                    true);

            // The first matching state wins in a StateListDrawable, so the empty state set must
            // stay last as the catch-all; focused is listed before pressed, so a key that is both
            // focused and pressed shows the normal image.
            Button nPadButton = new Button(program.getContext());
            StateListDrawable aBackground = new StateListDrawable();
            aBackground.addState(new int[]{android.R.attr.state_focused}, numPadDrawable);
            aBackground.addState(new int[]{android.R.attr.state_pressed}, numPadDownDrawable);
            aBackground.addState(new int[]{}, numPadDrawable);
            nPadButton.setBackgroundDrawable(aBackground);
            // Ids anchor the RelativeLayout rules of neighboring keys and the findViewById calls
            // at the end, so each must stay unique in the grid.
            nPadButton.setId(700);
            nPadButton.setTextSize(textSize);
            nPadButton.setTextColor(numPadButtonTextColor);
            // Each key is two pixels smaller than its cell and keeps two-pixel margins, which
            // leaves visible gaps between keys.
            RelativeLayout.LayoutParams lpTransButton = new RelativeLayout.LayoutParams(nbuttonWidth-2, nbuttonHeight-2);

            lpTransButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpTransButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpTransButton.setMargins(2,2,2,2);
            nPadButton.setLayoutParams(lpTransButton);
            layout.setPadding(0,0,0,0);
            layout.addView(nPadButton);
            nPadButton.setText("7");
            nPadButton.setTypeface(boldArial);
            // Each digit posts MSG_KEYSTROKE with a two-element array whose first slot holds the
            // key code; the second slot stays 0.
            nPadButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    int[] keys = new int[2];
                    keys[0]=KeyEvent.KEYCODE_7;
                    program.getMessageHandler().sendMessage(
                            program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE,keys));
                }
            });

            nPadButton = new Button(program.getContext());
            aBackground = new StateListDrawable();
            aBackground.addState(new int[]{android.R.attr.state_focused}, numPadDrawable);
            aBackground.addState(new int[]{android.R.attr.state_pressed}, numPadDownDrawable);
            aBackground.addState(new int[]{}, numPadDrawable);
            nPadButton.setBackgroundDrawable(aBackground);
            nPadButton.setId(800);
            nPadButton.setTextColor(numPadButtonTextColor);
            nPadButton.setTextSize(textSize);
            lpTransButton = new RelativeLayout.LayoutParams(nbuttonWidth-2, nbuttonHeight-2);

            lpTransButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Anchoring to the previous key's id builds the top row left to right as 7, 8, 9.
            lpTransButton.addRule(RelativeLayout.RIGHT_OF, 700);
            lpTransButton.setMargins(2,2,2,2);
            nPadButton.setLayoutParams(lpTransButton);

            layout.addView(nPadButton);
            nPadButton.setText("8");
            nPadButton.setTypeface(boldArial);


            nPadButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    int[] keys = new int[2];
                    keys[0]=KeyEvent.KEYCODE_8;
                    program.getMessageHandler().sendMessage(
                            program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE,keys));
                }
            });

            nPadButton = new Button(program.getContext());
            aBackground = new StateListDrawable();
            aBackground.addState(new int[]{android.R.attr.state_focused}, numPadDrawable);
            aBackground.addState(new int[]{android.R.attr.state_pressed}, numPadDownDrawable);
            aBackground.addState(new int[]{}, numPadDrawable);
            nPadButton.setBackgroundDrawable(aBackground);
            nPadButton.setId(900);
            nPadButton.setTextColor(numPadButtonTextColor);
            nPadButton.setTextSize(textSize);
            lpTransButton = new RelativeLayout.LayoutParams(nbuttonWidth-2, nbuttonHeight-2);

            lpTransButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpTransButton.addRule(RelativeLayout.RIGHT_OF, 800);
            lpTransButton.setMargins(2,2,2,2);
            nPadButton.setLayoutParams(lpTransButton);

            layout.addView(nPadButton);
            nPadButton.setText("9");
            nPadButton.setTypeface(boldArial);
            nPadButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    int[] keys = new int[2];
                    keys[0]=KeyEvent.KEYCODE_9;
                    program.getMessageHandler().sendMessage(
                            program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE,keys));
                }
            });

            nPadButton = new Button(program.getContext());
            aBackground = new StateListDrawable();
            aBackground.addState(new int[]{android.R.attr.state_focused}, numPadDrawable);
            aBackground.addState(new int[]{android.R.attr.state_pressed}, numPadDownDrawable);
            aBackground.addState(new int[]{}, numPadDrawable);
            nPadButton.setBackgroundDrawable(aBackground);
            nPadButton.setId(400);
            nPadButton.setTextSize(textSize);
            nPadButton.setTextColor(numPadButtonTextColor);
            lpTransButton = new RelativeLayout.LayoutParams(nbuttonWidth-2, nbuttonHeight-2);
            // With no RIGHT_OF rule the key starts at the grid's left edge, opening the row 4, 5,
            // 6 under 7.
            lpTransButton.addRule(RelativeLayout.BELOW, 700);
            lpTransButton.addRule(RelativeLayout.ALIGN_LEFT);
            lpTransButton.setMargins(2,2,2,2);
            nPadButton.setLayoutParams(lpTransButton);


            layout.addView(nPadButton);
            nPadButton.setText("4");
            nPadButton.setTypeface(boldArial);

            nPadButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    int[] keys = new int[2];
                    keys[0]=KeyEvent.KEYCODE_4;
                    program.getMessageHandler().sendMessage(
                            program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE,keys));
                }
            });


            nPadButton = new Button(program.getContext());
            aBackground = new StateListDrawable();
            aBackground.addState(new int[]{android.R.attr.state_focused}, numPadDrawable);
            aBackground.addState(new int[]{android.R.attr.state_pressed}, numPadDownDrawable);
            aBackground.addState(new int[]{}, numPadDrawable);
            nPadButton.setBackgroundDrawable(aBackground);
            nPadButton.setId(500);
            nPadButton.setTextSize(textSize);
            nPadButton.setTextColor(numPadButtonTextColor);
            lpTransButton = new RelativeLayout.LayoutParams(nbuttonWidth-2, nbuttonHeight-2);
            // Each second-row key sits below the key above it and right of its left neighbor,
            // keeping columns aligned.
            lpTransButton.addRule(RelativeLayout.BELOW, 800);
            lpTransButton.addRule(RelativeLayout.RIGHT_OF, 400);
            lpTransButton.setMargins(2,2,2,2);
            nPadButton.setLayoutParams(lpTransButton);

            layout.addView(nPadButton);
            nPadButton.setText("5");
            nPadButton.setTypeface(boldArial);
            nPadButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    int[] keys = new int[2];
                    keys[0]=KeyEvent.KEYCODE_5;
                    program.getMessageHandler().sendMessage(
                            program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE,keys));
                }
            });


            nPadButton = new Button(program.getContext());
            aBackground = new StateListDrawable();
            aBackground.addState(new int[]{android.R.attr.state_focused}, numPadDrawable);
            aBackground.addState(new int[]{android.R.attr.state_pressed}, numPadDownDrawable);
            aBackground.addState(new int[]{}, numPadDrawable);
            nPadButton.setBackgroundDrawable(aBackground);
            nPadButton.setId(600);
            nPadButton.setTextSize(textSize);
            nPadButton.setTextColor(numPadButtonTextColor);
            lpTransButton = new RelativeLayout.LayoutParams(nbuttonWidth-2, nbuttonHeight-2);
            lpTransButton.addRule(RelativeLayout.BELOW, 900);
            lpTransButton.addRule(RelativeLayout.RIGHT_OF, 500);
            lpTransButton.setMargins(2,2,2,2);
            nPadButton.setLayoutParams(lpTransButton);

            layout.addView(nPadButton);
            nPadButton.setText("6");
            nPadButton.setTypeface(boldArial);
            nPadButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    int[] keys = new int[2];
                    keys[0]=KeyEvent.KEYCODE_6;
                    program.getMessageHandler().sendMessage(
                            program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE,keys));
                }
            });

            nPadButton = new Button(program.getContext());
            aBackground = new StateListDrawable();
            aBackground.addState(new int[]{android.R.attr.state_focused}, numPadDrawable);
            aBackground.addState(new int[]{android.R.attr.state_pressed}, numPadDownDrawable);
            aBackground.addState(new int[]{}, numPadDrawable);
            nPadButton.setBackgroundDrawable(aBackground);
            nPadButton.setId(410);
            nPadButton.setTextSize(textSize);
            nPadButton.setTextColor(numPadButtonTextColor);
            lpTransButton = new RelativeLayout.LayoutParams(nbuttonWidth-2, nbuttonHeight-2);

            // Row 1, 2, 3 starts under 4 at the left edge, mirroring the second row.
            lpTransButton.addRule(RelativeLayout.BELOW, 400);
            lpTransButton.addRule(RelativeLayout.ALIGN_LEFT);                       

            lpTransButton.setMargins(2,2,2,2);
            nPadButton.setLayoutParams(lpTransButton);

            layout.addView(nPadButton);
            nPadButton.setText("1");
            nPadButton.setTypeface(boldArial);

            nPadButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    int[] keys = new int[2];
                    keys[0]=KeyEvent.KEYCODE_1;
                    program.getMessageHandler().sendMessage(
                            program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE,keys));
                }
            });


            nPadButton = new Button(program.getContext());
            aBackground = new StateListDrawable();
            aBackground.addState(new int[]{android.R.attr.state_focused}, numPadDrawable);
            aBackground.addState(new int[]{android.R.attr.state_pressed}, numPadDownDrawable);
            aBackground.addState(new int[]{}, numPadDrawable);
            nPadButton.setBackgroundDrawable(aBackground);
            nPadButton.setId(420);
            nPadButton.setTextSize(textSize);
            nPadButton.setTextColor(numPadButtonTextColor);
            lpTransButton = new RelativeLayout.LayoutParams(nbuttonWidth-2, nbuttonHeight-2);

            lpTransButton.addRule(RelativeLayout.BELOW, 500);
            lpTransButton.addRule(RelativeLayout.RIGHT_OF, 410);

            lpTransButton.setMargins(2,2,2,2);
            nPadButton.setLayoutParams(lpTransButton);


            layout.addView(nPadButton);
            nPadButton.setText("2");
            nPadButton.setTypeface(boldArial);
            nPadButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    int[] keys = new int[2];
                    keys[0]=KeyEvent.KEYCODE_2;
                    program.getMessageHandler().sendMessage(
                            program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE,keys));
                }
            });


            nPadButton = new Button(program.getContext());
            aBackground = new StateListDrawable();
            aBackground.addState(new int[]{android.R.attr.state_focused}, numPadDrawable);
            aBackground.addState(new int[]{android.R.attr.state_pressed}, numPadDownDrawable);
            aBackground.addState(new int[]{}, numPadDrawable);
            nPadButton.setBackgroundDrawable(aBackground);
            nPadButton.setId(300);
            nPadButton.setTextSize(textSize);
            nPadButton.setTextColor(numPadButtonTextColor);
            lpTransButton = new RelativeLayout.LayoutParams(nbuttonWidth-2, nbuttonHeight-2);
            lpTransButton.addRule(RelativeLayout.BELOW, 400);
            lpTransButton.addRule(RelativeLayout.RIGHT_OF, 420);
            lpTransButton.setMargins(2,2,2,2);
            nPadButton.setLayoutParams(lpTransButton);


            layout.addView(nPadButton);
            nPadButton.setText("3");
            nPadButton.setTypeface(boldArial);
            nPadButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    int[] keys = new int[2];
                    keys[0]=KeyEvent.KEYCODE_3;
                    program.getMessageHandler().sendMessage(
                            program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE,keys));
                }
            });

            nPadButton = new Button(program.getContext());
            aBackground = new StateListDrawable();
            aBackground.addState(new int[]{android.R.attr.state_focused}, numPadDrawable);
            aBackground.addState(new int[]{android.R.attr.state_pressed}, numPadDownDrawable);
            aBackground.addState(new int[]{}, numPadDrawable);
            nPadButton.setBackgroundDrawable(aBackground);
            // 0 takes the bottom-left cell under 1; the bottom row is 0, backspace, enter.
            nPadButton.setId(951);
            nPadButton.setTextSize(textSize);
            nPadButton.setTextColor(numPadButtonTextColor);
            lpTransButton = new RelativeLayout.LayoutParams(nbuttonWidth-2, nbuttonHeight-2);
            lpTransButton.addRule(RelativeLayout.BELOW, 410);
            lpTransButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpTransButton.setMargins(2,2,2,2);
            nPadButton.setLayoutParams(lpTransButton);

            layout.addView(nPadButton);
            nPadButton.setText("0");
            nPadButton.setTypeface(boldArial);

            nPadButton.setOnClickListener(new View.OnClickListener(){
       
       
                @Override
                public void onClick(View v) {
                    int[] keys = new int[2];
                    keys[0]=KeyEvent.KEYCODE_0;
                    program.getMessageHandler().sendMessage(
                            program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE,keys));
                }
            }); 
       

            // Backspace reuses the digit key images and posts KEYCODE_DEL through the same message
            // path as the digits.
            Button backSpace = new Button(program.getContext());
            StateListDrawable backBackground = new StateListDrawable();
            backBackground.addState(new int[]{android.R.attr.state_focused}, numPadDrawable);
            backBackground.addState(new int[]{android.R.attr.state_pressed}, numPadDownDrawable);
            backBackground.addState(new int[]{}, numPadDrawable);
            backSpace.setBackgroundDrawable(backBackground);
            backSpace.setId(950);
            backSpace.setTextSize(textSize);
            backSpace.setTextColor(numPadButtonTextColor);

            RelativeLayout.LayoutParams lpTransBackSpace = new RelativeLayout.LayoutParams(nbuttonWidth-2, nbuttonHeight-2);
            lpTransBackSpace.addRule(RelativeLayout.BELOW, 300);
            // Below 3 and right of 0 puts backspace in the middle column of the bottom row.
            lpTransBackSpace.addRule(RelativeLayout.RIGHT_OF, 951);


            // A zero bottom margin lets the bottom row use the grid's last pixels.
            lpTransBackSpace.setMargins(2,2,2,0);


            backSpace.setLayoutParams(lpTransBackSpace);
            layout.addView(backSpace);

            
            backSpace.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    int[] keys = new int[2];
                    keys[0]=KeyEvent.KEYCODE_DEL;
                    program.getMessageHandler().sendMessage(
                            program.getMessageHandler().obtainMessage(AccuCount.MSG_KEYSTROKE,keys));
                }
            });

            // The icon is a separate ImageView with the same anchors as backspace; being added
            // after it, it is drawn above the button, and since an ImageView is not clickable by
            // default, taps on the icon reach the button beneath.
            ImageView deleteImage = new ImageView(program.getContext());

            Drawable deleteDrawable = program.getActivity().getResources().getDrawable(R.drawable.delete);

            int imageWidth = deleteDrawable.getIntrinsicWidth();
            int imageHeight = deleteDrawable.getIntrinsicHeight();

            // Margins center the icon's intrinsic size in the cell, e.g. a 318-pixel cell and a
            // 64-pixel icon give a left margin of (318-64)/2 = 127.
            int dTop = (nbuttonHeight - imageHeight)/2;
            int dLeft = (nbuttonWidth - imageWidth)/2;

            RelativeLayout.LayoutParams lpTransBackDelete = new RelativeLayout.LayoutParams(imageWidth-2, imageHeight-2);
            lpTransBackDelete.addRule(RelativeLayout.BELOW, 300);
            lpTransBackDelete.addRule(RelativeLayout.RIGHT_OF, 951);


            lpTransBackDelete.setMargins(dLeft,dTop,dLeft,0);


            deleteImage.setLayoutParams(lpTransBackDelete);
            deleteImage.setImageDrawable(deleteDrawable);
            deleteImage.setScaleType(ImageView.ScaleType.FIT_XY);

            deleteImage.bringToFront();

            layout.addView(deleteImage);


            thisEnterButton = new Button(program.getContext());

            int resID= 0;
            int resIDPressed = 0;
            // Enter images are looked up by name; the normal image falls back to the number
            // drawable when greenup is absent, while greendown has no fallback and must exist
            // because getDrawable is called with its id.
            resID = program.getActivity().getResources().getIdentifier("greenup", "drawable", program.getActivity().getPackageName());
            if (resID<=0)
            {
               resID= program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
            }
            resIDPressed = program.getActivity().getResources().getIdentifier("greendown", "drawable", program.getActivity().getPackageName());


            StateListDrawable enterBackground = new StateListDrawable();
            // Here pressed is listed ahead of focused, so pressing shows the down image even when
            // focused.
            enterBackground.addState(new int[]{android.R.attr.state_pressed}, program.getActivity().getResources().getDrawable(resIDPressed));
            enterBackground.addState(new int[]{android.R.attr.state_focused}, program.getActivity().getResources().getDrawable(resID));
            enterBackground.addState(new int[]{}, program.getActivity().getResources().getDrawable(resID));


            thisEnterButton.setBackgroundDrawable(enterBackground);

            thisEnterButton.setId(953);
            thisEnterButton.setTextSize(enterTextSize);

            // Enter text is always black and ignores textColor and numPadButtonTextColor.
            thisEnterButton.setTextColor(Color.BLACK);

            RelativeLayout.LayoutParams lpTransButtonX = new RelativeLayout.LayoutParams(nbuttonWidth-2, nbuttonHeight-2);
            lpTransButtonX.addRule(RelativeLayout.BELOW, 420);
            // Below 2 and right of backspace puts enter in the bottom-right cell.
            lpTransButtonX.addRule(RelativeLayout.RIGHT_OF, 950);
            lpTransButtonX.setMargins(0,2,0,0);

            thisEnterButton.setLayoutParams(lpTransButtonX);

            layout.addView(thisEnterButton);
            // The label starts as the literal for buttonText, Login unless showPad has changed it
            // before this call.
            thisEnterButton.setText(program.getLiteral(buttonText));

            thisEnterButton.setTypeface(plainArial);
            thisEnterButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    // Enter posts no keystroke; it hands control back to the host, which decides
                    // what to do with the digits entered.
                    program.keyPadFinish();

                }
            });


            // These lookups make the listed keys non-focusable so tapping them does not take focus
            // away from whatever field receives the keystrokes.
            nPadButton = (Button)layout.findViewById(700);
            nPadButton.setFocusable(false);
            nPadButton = (Button) layout.findViewById(800);
            nPadButton.setFocusable(false);
            nPadButton = (Button) layout.findViewById(900);
            nPadButton.setFocusable(false);
            nPadButton = (Button) layout.findViewById(400);
            nPadButton.setFocusable(false);
            nPadButton = (Button) layout.findViewById(500);
            nPadButton.setFocusable(false);
            nPadButton = (Button) layout.findViewById(600);
            nPadButton.setFocusable(false);
            nPadButton = (Button) layout.findViewById(410);
            nPadButton.setFocusable(false);
            nPadButton = (Button) layout.findViewById(420);
            nPadButton.setFocusable(false);
            nPadButton = (Button) layout.findViewById(300);
            nPadButton.setFocusable(false);


            backSpace.setFocusable(false);
            deleteImage.setFocusable(false);

            thisEnterButton.setFocusable(false);
            
            // Asks for a new layout pass after all id-based rules and children are in place.
            layout.requestLayout();

            // main is added hidden and full-size; it becomes visible only through showPad or
            // bringToFront.
            main.setVisibility(View.INVISIBLE);
            program.addView(main,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * isShown is true only when main and every ancestor are visible and attached to a window, so a
     * visible main in a hidden host still reports false.
     */
    public boolean isShowing()
    {
        return main.isShown();
    }
}
