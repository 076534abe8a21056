/*
 * Shows a one-button message dialog with the host's themed images, fonts and colours, sized and
 * placed as percentages of the device screen. showScreen works out the window geometry on each
 * call, unless initialize has set a nonzero Width or Height. It then builds or reuses a frame, a
 * layout, two text views and a button. The message goes into a fixed-height slot or, when long,
 * into a scroll view, and the dialog is shown. onCreate, which the platform runs on the first
 * show, applies the stored geometry again with a padding border. The back key and exitScreen
 * dismiss the dialog, and the button does too unless a caller supplies its own click listener.
 */
package mobile.accucount;

import QuasaRen.Font;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Hashtable;

public class MessageDialogGP extends Dialog {
    AccuCount program = null;
    FrameLayout main = null;
    LinearLayout mainLayout = null;
    TextView titleTextView = null;
    TextView messageTextView = null;
    ScrollView scrollView = null;
    Button positiveButton = null;

    /**
     * Percentages set by initialize; a nonzero width or height makes showScreen keep the stored
     * pixel geometry instead of recomputing it.
     */
    int top = 0;
    int left = 0;
    int width = 0;
    int height = 0;
    /**
     * Pixel geometry from showScreen or initialize; onCreate also reads it.
     */
    int viewWide = 0;
    int viewHigh = 0;
    int viewTop = 0;
    int viewLeft = 0;
    /**
     * Padding in pixels added around the content when sizing the window; showScreen raises it to
     * 32 in portrait.
     */
    int pad = 16;
    int screenWidth = 0;
    int screenHeight = 0;
    int textSize;
    boolean portrait = false;
    /**
     * Button state images, built on the first showScreen call and reused afterwards, so their
     * sizes come from that first call.
     */
    StateListDrawable states = null;
    Drawable positiveDrawable = null;
    Drawable positiveDrawablePressed = null;
    Drawable backGroundDrawable = null;

    /**
     * setCancelable(false) stops touches outside the dialog from closing it, and the transparent
     * decor lets the background image define its visible shape.
     */
    public MessageDialogGP(AccuCount acuProgram){
        super(acuProgram.getContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        program = acuProgram;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the window attributes
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // Set the size (where x,y, size is a screen coord when gravity is set appropriately)
        params.x = viewLeft;
        // Moves the window up by pad and grows it by pad on each side; this runs only on the first
        // show, so later showScreen calls keep their own sizes of the view plus one pad, e.g. 700
        // wide gives 732 here and 732 or 716 later.
        params.y = viewTop - pad;
        params.width = viewWide + pad * 2;
        params.height = viewHigh + pad * 2;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.horizontalMargin = 0;
        params.verticalMargin = 0;
        params.horizontalWeight = 1;
        params.verticalWeight = 1;

        // Update the window with the values applied
        getWindow().setAttributes(params);
    }

    public void showScreen(String title, String message, String positive){
        // Defaults to no custom listener, so the button dismisses the dialog.
        showScreen(title, message, positive, null);
    }

    public void showScreen(String title, String message, String positive, View.OnClickListener ocl){
        showScreen(title, message, positive, ocl, false);
    }

    /**
     * message must not be null because it is split at once; its line count and length choose both
     * the window size and the scroll layout.
     */
    public void showScreen(String title, String message, String positive, View.OnClickListener ocl, boolean blockKeys){
        String[] lines = message.split("\n");
        left = 15;
        top = 20;
        int height = 60;
        // These are the fields set by initialize; the local height above always ends up as 60% of
        // the screen height and only sizes the button.
        if(width == 0 && this.height == 0){
            portrait = program.isScreenPortrait();
            Point screenSize = program.getDeviceScreenSize(portrait, false);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;

            int width;
            float hight;
            // Portrait uses a window 86% wide and 70% high at 3% from the left and 18% from the
            // top; landscape uses 70% by 60%.
            if(portrait){
                width = 86;
                hight = 70;
                left = 3;
                top = 18;
                pad = 32;
            }
            else{
                width = 70;
                hight = 60;
            }

            int minLines = 0; if(portrait)minLines = 2;
            int length = message.length();
            // In landscape, a message under 200 characters with one or two lines gets a shorter
            // window, 40% high and 30% from the top.
            if(lines != null && message.length() < 200 && lines.length > minLines && lines.length < 3){
                if(portrait){
                    hight = 70;
                    left = 5;
                    top = 15;
                    width = 86;
                }
                else{
                    hight = 40;
                    left = 15;
                    top = 30;
                    width = 70;
                }
            }

            // hight is a float, so viewHigh rounds properly, e.g. 1080*40f/100 = 432, while the
            // integer values truncate, e.g. 1920*70/100 = 1344.
            viewWide = Math.round(screenWidth * width / 100);
            height =  Math.round(screenHeight * 60 / 100);
            viewHigh = Math.round(screenHeight * hight / 100);
            viewLeft = Math.round(screenWidth * left / 100);
            viewTop = Math.round(screenHeight * top / 100);

            // Get the window attributes
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Set the size (where x,y, size is a screen coord when gravity is set appropriately)
            params.x = viewLeft;
            params.y = viewTop;
            // The window size here adds pad only once, not twice as in onCreate.
            params.width = viewWide + pad;
            params.height = viewHigh + pad;
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.horizontalMargin = 0;
            params.verticalMargin = 0;
            params.horizontalWeight = 1;
            params.verticalWeight = 1;
            // Update the window with the values applied
            getWindow().setAttributes(params);
        }
        else height =  Math.round(screenHeight * 60 / 100);
        
        // row is a twelfth of the dialog height and sets the title, gap and message slots; row2 is
        // an eleventh of 60% of the screen height, e.g. 648/11 = 58, so the button is 116 high and
        // a quarter of the dialog wide.
        int row = viewHigh / 12;
        int row2 = height / 11;
        // This local pad is half a row and shadows the field used for window padding.
        int pad = row / 2;
        int buttonHigh = row2 * 2;
        int buttonWide = viewWide / 4;

        // Views are created and attached with setContentView on the first call only; later calls
        // empty them and refill them below.
        if(main == null) {
            main = new FrameLayout(program.getContext());
            main.setFocusable(false);
            mainLayout = new LinearLayout(program.getContext());
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setFocusable(false);
            scrollView = new ScrollView(program.getContext());
            scrollView.setFocusable(false);
            setContentView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        else{
            main.removeAllViews();
            mainLayout.removeAllViews();
            scrollView.removeAllViews();
        }
        
        LinearLayout.LayoutParams mainLayoutParams;
        LinearLayout.LayoutParams wrapParams;
        LinearLayout.LayoutParams titleParams;
        LinearLayout.LayoutParams messageParams;
        LinearLayout.LayoutParams scrollParams;
        LinearLayout.LayoutParams buttonParams;

        mainLayoutParams = new LinearLayout.LayoutParams(viewWide, viewHigh);
        mainLayoutParams.setMargins(0, 0, 0, 0);
        mainLayoutParams.gravity = Gravity.CENTER;

        scrollParams = new LinearLayout.LayoutParams(viewWide / 10 * 8, row * 5);
        scrollParams.setMargins(0, 0, 0, pad);
        scrollParams.gravity = Gravity.CENTER;

        wrapParams = new LinearLayout.LayoutParams(viewWide / 10 * 8, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapParams.setMargins(0, 0, 0, 0);
        wrapParams.gravity = Gravity.CENTER;

        messageParams = new LinearLayout.LayoutParams(viewWide / 10 * 8, row * 4);
        messageParams.setMargins(0, 0, 0, 0);
        messageParams.gravity = Gravity.CENTER;

        buttonParams = new LinearLayout.LayoutParams(buttonWide, buttonHigh);
        // Right-aligned, with a right margin of a third of the button width and half a row above
        // it.
        buttonParams.setMargins(0, pad, buttonWide / 3, 0);
        buttonParams.gravity = Gravity.RIGHT;

        if(portrait)program.setPortrait();
        else program.setLandscape();

        if(positiveButton == null)positiveButton = new Button(program.getContext());
        // Images are fetched at the first call's button size and cached.
        if(positiveDrawable == null)positiveDrawable = program.getGraphicImage("CONFIRMATION_CONFIRM_BUTTON", buttonWide, buttonHigh, "");
        if(positiveDrawablePressed == null){
            positiveDrawablePressed = program.getPressedStateImage("CONFIRMATION_CONFIRM_BUTTON_DOWN", positiveDrawable, false);
        }
        // StateListDrawable uses the first matching state, so pressed comes before focused and the
        // empty default state is last.
        if(states == null){
            states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, positiveDrawablePressed);
            states.addState(new int[]{android.R.attr.state_focused}, positiveDrawable);
            states.addState(new int[] { }, positiveDrawable);
            positiveButton.setBackgroundDrawable(states);
        }
        // A caller's listener replaces the closing action; blockKeys only applies without one, and
        // then every key on the button is consumed.
        if(ocl != null)positiveButton.setOnClickListener(ocl);
        else{
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    exitScreen();
                }
            });
            if(blockKeys == true){
                positiveButton.setOnKeyListener(new View.OnKeyListener(){
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
            }
        }

        Font buttonFont = null;
        // Portrait uses the handheld button font and landscape the standard one.
        if(portrait)buttonFont = program.getFont("NORMAL", "MESSAGE_DIALOG_BUTTON_HANDHELD");
        else buttonFont = program.getFont("NORMAL", "MESSAGE_DIALOG_BUTTON");
        positiveButton.setTextSize(buttonFont.size);
        positiveButton.setTypeface(buttonFont.typeface);
        positiveButton.setTextColor(program.getTextColor("CONFIRMATION_SCREEN_CONFIRM_BUTTON"));
        positiveButton.setText(positive);
        
        // Title and message views are styled once and reused; later calls only change their text.
        if(titleTextView == null){
            titleTextView = new TextView(program.getContext());
            titleTextView.setBackgroundColor(Color.TRANSPARENT);
            titleTextView.setTextColor(program.getTextColor("CancelScreenText"));
            titleTextView.setSingleLine(false);
            Font header = program.getFont("NORMAL", "CONFIRMATION_HEADING");
            titleTextView.setTextSize(header.size);
            titleTextView.setTypeface(header.typeface);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setId(1001);
        }
        titleTextView.setText(title);
        
        if(messageTextView == null){
            messageTextView = new TextView(program.getContext());
            messageTextView.setBackgroundColor(Color.TRANSPARENT);
            messageTextView.setTextColor(program.getTextColor("CancelScreenText"));
            messageTextView.setSingleLine(false);
            Font normal = program.getFont("NORMAL", "MEDIUM");
            if(portrait)normal = program.getFont("NORMAL", "MESSAGE_BOX_TEXT_SMALL");
            messageTextView.setTextSize(normal.size);
            messageTextView.setTypeface(normal.typeface);
            messageTextView.setGravity(Gravity.CENTER);
            messageTextView.setId(1001);
        }
        messageTextView.setText(message);
        messageTextView.setMaxWidth(viewWide / 10 * 8);
        // The title slot is five half-rows high, with half a row above it.
        titleParams = new LinearLayout.LayoutParams(viewWide / 10 * 8, pad * 5);
        titleParams.setMargins(0, pad, 0, 0);
        titleParams.gravity = Gravity.CENTER;

        mainLayout.addView(titleTextView, titleParams);

        // Messages over 200 characters or with more than six lines scroll in a box five rows high;
        // others get a fixed slot of 9 half-rows, or 13 in portrait.
        if(lines != null && (message.length() > 200 || lines.length > 6)){
            scrollView.addView(messageTextView, wrapParams);
            mainLayout.addView(scrollView, scrollParams);
        }
        else{
            int lineNum = 9; if(portrait)lineNum = 13;
            messageParams = new LinearLayout.LayoutParams(viewWide / 10 * 8, pad * lineNum);
            messageParams.setMargins(0, 0, 0, 0);
            messageParams.gravity = Gravity.CENTER;
            mainLayout.addView(messageTextView, messageParams);
        }
        mainLayout.addView(positiveButton, buttonParams);
        // The background image is cached at the size of the first call.
        if(backGroundDrawable == null)backGroundDrawable = program.getGraphicImage("MESSAGE_DIALOG_BG", viewWide, viewHigh, "");
        mainLayout.setBackgroundDrawable(backGroundDrawable);
        main.addView(mainLayout, mainLayoutParams);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // On the first call this also triggers onCreate, which resizes the window again.
        show();
    }

    /**
     * Dismisses directly, so the back key closes the dialog even though it is not cancelable.
     */
    @Override
    public void onBackPressed(){
        dismiss();
    }
    public void exitScreen(){
        dismiss();
    }

    /**
     * Only acts on a non-null table. Orientation accepts "Landscape" or "Portrait" in any case and
     * otherwise keeps the current value, and the pixel geometry is computed here from the given
     * percentages.
     */
    public void initialize(Hashtable parameters){
        if(parameters != null){
            String s = (String) parameters.get("Top");
            if(s != null && s.length() > 0)top = Integer.parseInt(s);
            s = (String) parameters.get("Left");
            if(s != null && s.length() > 0)left = Integer.parseInt(s);
            s = (String) parameters.get("Width");
            if(s != null && s.length() > 0)width = Integer.parseInt(s);
            s = (String) parameters.get("Height");
            if(s != null && s.length() > 0)height = Integer.parseInt(s);
            s = (String)parameters.get("Orientation");
            if(s != null){
                if(s.compareToIgnoreCase("Landscape") == 0)portrait = false;
                else if(s.compareToIgnoreCase("Portrait") == 0)portrait = true;
            }

            Point screenSize = program.getDeviceScreenSize(portrait, true);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
            viewWide = Math.round(screenWidth * width / 100);
            viewHigh = Math.round(screenHeight * height / 100);
            viewLeft = Math.round(screenWidth * left / 100);
            viewTop = Math.round(screenHeight * top / 100);
        }
    }
}
