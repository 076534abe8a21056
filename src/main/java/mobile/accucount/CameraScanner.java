/*
 * Builds a barcode-scanning overlay over the host program's view and drives the device camera
 * through the ZBar decoder. initialize turns a string parameter table into layout, colour, font
 * and symbology fields, sizes the overlay from percentages of the screen, then calls setupScanner
 * to collect the enabled symbol types and add the preview area and a toggle button. The button
 * alternates between startCamera and releaseCamera; a start with no camera held goes through
 * initCamera, which opens the camera, configures the ImageScanner and attaches a CameraPreview.
 * Each preview frame is decoded in previewCb, and a hit stops the preview and passes the text to
 * the host through setScanText. The previewing and cameraInitialized flags are shared by all these
 * paths and decide whether the next start reconnects or reopens the camera.
 */
package mobile.accucount;

import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Each instance is bound to the AccuCount host given to the constructor, and initialize must run
 * before show, startCamera or the button are used, since they rely on the views it creates.
 */
public class CameraScanner implements CameraScannerBase {
	
    static {
        // Loads the native iconv library once, when the class is loaded, ahead of any ZBar use in
        // initCamera.
        System.loadLibrary("iconv");
    }
    AccuCount program = null;
    FrameLayout main = null;
    LinearLayout scanLayout = null;
    LinearLayout scanPreview = null;
    Button scanNowButton = null;
    private Camera camera;
    private CameraPreview cameraPreview;
    private Handler autoFocusHandler;
    /**
     * True while the preview runs and frames are being decoded; the button handler and doAutoFocus
     * read it, and previewCb clears it after a successful decode.
     */
    private boolean previewing = false;
    /**
     * True once initCamera has obtained a camera; releaseCamera clears it so that the next
     * startCamera reopens the camera instead of reconnecting.
     */
    private boolean cameraInitialized = false;
    ImageScanner scanner;
    int trys = 0;
    /**
     * Set in initialize when the display is taller than wide and unrotated; a portrait request on
     * any other display swaps width and height.
     */
    boolean tallScreen = false;
    /**
     * Symbology switches, each set only when the parameter of the same name equals true in any
     * case; setupScanner turns them into ZBar type codes.
     */
    boolean doEAN8 = false;
    boolean doUPCE = false;
    boolean doISBN10 = false;
    boolean doUPCA = false;
    boolean doEAN13 = false;
    boolean doISBN13 = false;
    boolean doI25 = false;
    boolean doDATABAR = false;
    boolean doDATABAREXP = false;
    boolean doCODABAR = false;
    boolean doCODE39 = false;
    boolean doPDF417 = false;
    boolean doQRCODE = false;
    boolean doCODE93 = false;
    boolean doCODE128 = false;
    /**
     * When true, previewCb drops the first character of each decoded string; removeTrailing
     * likewise drops the last one.
     */
    boolean removeLeading = false;
    boolean removeTrailing = false;
    Hashtable parameters;
    /**
     * ZBar symbol type codes stored as Integer by setupScanner; typesLen caches the count for the
     * enable loops in initCamera and startCamera.
     */
    ArrayList types = null;
    int typesLen = 0;
    /**
     * Overlay position and size as percentages of the screen, by default the whole screen;
     * initialize converts them to pixels in viewTop, viewLeft, viewWide and viewHigh.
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
    /**
     * Derived in initialize: row is one eighth of the overlay height and column one third of its
     * width, both sizing the button; border is one fortieth of the width.
     */
    int row = 0;
    int column = 0;
    int border = 0;
    /**
     * Default that initialize replaces with a density-specific value; it only adjusts the swapped
     * dimensions on devices before KitKat.
     */
    int titleHeight = 20;
    public boolean portrait = true;
    int fontSize = 20;
    int fontSmallSize = 15;
    int fontLargeSize = 30;
    Typeface typeface = null;
    Typeface bold = null;
    Typeface italic = null;
    int background = 0;
    int textColor = Color.WHITE;
    int borderColor = 0;
    int stripeColor = 0;
    /**
     * Pixel size of the preview area, set in initialize to half the screen in each direction.
     */
    int cameraHeight = 0;
    int cameraWidth = 0;

    public CameraScanner(AccuCount program) {
        this.program = program;
    }

    /**
     * Reads the parameter table, computes the overlay geometry, attaches the overlay to the host
     * hidden, and builds its contents through setupScanner; a null table keeps every default.
     */
    public void initialize(Hashtable parameters) {
        main = new FrameLayout(program.getContext());
        main.setFocusable(false);
        scanLayout = new LinearLayout(program.getContext());
        this.parameters = parameters;
        DisplayMetrics metrics = new DisplayMetrics();
        program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Picks a title height for low, medium and high density; any other density keeps the
        // default of 20.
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
        // Every parameter is an optional string; a missing or empty value leaves the field at its
        // default.
        if (parameters != null) {
            String s = (String) parameters.get("Top");
            if (s != null && s.length() > 0) {
                top = Integer.parseInt(s);
            }
            s = (String) parameters.get("Left");
            if (s != null && s.length() > 0) {
                left = Integer.parseInt(s);
            }
            s = (String) parameters.get("Width");
            if (s != null && s.length() > 0) {
                width = Integer.parseInt(s);
            }
            s = (String) parameters.get("Height");
            if (s != null && s.length() > 0) {
                height = Integer.parseInt(s);
            }
            s = (String) parameters.get("Orientation");
            // Only the word Landscape, in any case, turns portrait off; any other value keeps it
            // on.
            if (s != null && s.compareToIgnoreCase("Landscape") == 0) {
                portrait = false;
            }
            // A colour that Color.parseColor rejects falls back per field: white for background,
            // transparent for border and stripe, blue for text.
            s = (String) parameters.get("BackgroundColor");
            if (s != null && s.length() > 0) {
                try {
                    background = Color.parseColor(s);
                } catch (Exception ex) {
                    background = Color.WHITE;
                }
            }
            s = (String) parameters.get("BorderColor");
            if (s != null && s.length() > 0) {
                try {
                    borderColor = Color.parseColor(s);
                } catch (Exception ex) {
                    borderColor = Color.TRANSPARENT;
                }
            }
            s = (String) parameters.get("StripeColor");
            if (s != null && s.length() > 0) {
                try {
                    stripeColor = Color.parseColor(s);
                } catch (Exception ex) {
                    stripeColor = Color.TRANSPARENT;
                }
            }
            s = (String) parameters.get("TextColor");
            if (s != null && s.length() > 0) {
                try {
                    textColor = Color.parseColor(s);
                } catch (Exception ex) {
                    textColor = Color.BLUE;
                }
            }
            // Names containing android: select a system family by name, anything else is loaded
            // from the app assets; underscores stand for spaces, so Sans_Serif becomes Sans Serif.
            String fontName = "android:arial";
            s = (String) parameters.get("FontName");
            if (s != null && s.length() > 0) {
                fontName = s.replaceAll("_", " ");
            }
            String fontStyle = (String) parameters.get("FontStyle");
            s = (String) parameters.get("FontSize");
            if (s != null && s.length() > 0) {
                try {
                    fontSize = Integer.parseInt(s);
                } catch (NumberFormatException n) {
                    fontSize = 20;
                }
            }
            s = (String) parameters.get("FontSmallSize");
            if (s != null && s.length() > 0) {
                try {
                    fontSmallSize = Integer.parseInt(s);
                } catch (NumberFormatException n) {
                    fontSmallSize = 15;
                }
            }
            s = (String) parameters.get("FontLargeSize");
            if (s != null && s.length() > 0) {
                try {
                    fontLargeSize = Integer.parseInt(s);
                } catch (NumberFormatException n) {
                    fontLargeSize = 30;
                }
            }
            // Style words are matched ignoring case; an unknown word, like a missing one, gives
            // NORMAL.
            if (fontStyle == null) {
                fontStyle = "Plain";
            }
            int style = Typeface.NORMAL;
            if (fontStyle.compareToIgnoreCase("BOLD") == 0) {
                style = Typeface.BOLD;
            }
            if (fontStyle.compareToIgnoreCase("ITALIC") == 0) {
                style = Typeface.ITALIC;
            }
            if (fontStyle.compareToIgnoreCase("BOLDITALIC") == 0) {
                style = Typeface.BOLD_ITALIC;
            }
            if (fontName.toLowerCase().contains("android:")) {
                // substring(8) removes the eight characters of the prefix, so android:arial gives
                // arial; bold and italic variants are made only for system fonts.
                fontName = fontName.substring(8);
                typeface = Typeface.create(fontName, style);
                bold = Typeface.create(fontName, Typeface.BOLD);
                italic = Typeface.create(fontName, Typeface.ITALIC);
            } else {
                // For asset fonts, FontName My_Font gives the asset path my font.ttf; if loading
                // throws, a toast names the font and typeface stays null.
                fontName += ".ttf";
                try {
                    typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase());
                } catch (Exception ex) {
                    Toast.makeText(program.getContext(), "Font " + fontName + " doesn't exist for this app", Toast.LENGTH_LONG).show();
                }
            }
            s = (String) parameters.get("RemoveLeading");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                removeLeading = true;
            }
            s = (String) parameters.get("RemoveTrailing");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                removeTrailing = true;
            }

            s = (String) parameters.get("EAN8");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doEAN8 = true;
            }
            s = (String) parameters.get("UPCE");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doUPCE = true;
            }
            s = (String) parameters.get("ISBN10");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doISBN10 = true;
            }
            s = (String) parameters.get("UPCA");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doUPCA = true;
            }
            s = (String) parameters.get("EAN13");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doEAN13 = true;
            }
            s = (String) parameters.get("ISBN13");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doISBN13 = true;
            }
            s = (String) parameters.get("I25");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doI25 = true;
            }
            s = (String) parameters.get("DATABAR");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doDATABAR = true;
            }
            s = (String) parameters.get("DATABAREXP");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doDATABAREXP = true;
            }
            s = (String) parameters.get("CODABAR");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doCODABAR = true;
            }
            s = (String) parameters.get("CODE39");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doCODE39 = true;
            }
            s = (String) parameters.get("PDF417");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doPDF417 = true;
            }
            s = (String) parameters.get("QRCODE");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doQRCODE = true;
            }
            s = (String) parameters.get("CODE93");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doCODE93 = true;
            }
            s = (String) parameters.get("CODE128");
            if (s != null && s.length() > 0 && s.equalsIgnoreCase("true")) {
                doCODE128 = true;
            }
        }
        // Screen size is measured after the parameters are read because the portrait flag decides
        // whether width and height are swapped.
        boolean isKitKat = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        int phoneHeight = program.getContext().getResources().getDisplayMetrics().heightPixels;
        int phoneWidth = program.getContext().getResources().getDisplayMetrics().widthPixels;
        tallScreen = false;
        int rotation = program.getActivity().getWindowManager().getDefaultDisplay().getRotation();
        // Taller than wide with no rotation counts as a natural portrait screen, so its dimensions
        // are used unchanged.
        if (phoneHeight > phoneWidth && rotation == Surface.ROTATION_0) {
            tallScreen = true;
        }
        int screenHeight = phoneHeight;
        int screenWidth = phoneWidth;
        // Portrait layout requested on a wide screen: swap the dimensions
        if (portrait && !tallScreen) {
            if (isKitKat) {
                screenWidth = program.getContext().getResources().getDisplayMetrics().heightPixels;
                screenHeight = program.getContext().getResources().getDisplayMetrics().widthPixels;
            } else {
                screenWidth = program.getContext().getResources().getDisplayMetrics().heightPixels;
                screenHeight = program.getContext().getResources().getDisplayMetrics().widthPixels;
                // Before KitKat the swapped width is widened and the swapped height shortened by
                // titleHeight.
                screenWidth += titleHeight;
                screenHeight -= titleHeight;
            }
        }
        // Percent to pixel conversion uses integer arithmetic, so Math.round receives an already
        // truncated value: 90 percent of 1080 gives 97200/100 = 972, and 33 percent of 1001 gives
        // 33033/100 = 330.
        viewWide = Math.round(width * screenWidth / 100);
        viewHigh = Math.round(height * screenHeight / 100);
        viewTop = Math.round(top * screenHeight / 100);
        viewLeft = Math.round(left * screenWidth / 100);
        border = viewWide / 40;
        row = viewHigh / 8;
        column = viewWide / 3;
        // Dividing by 8 before multiplying by 4 gives half the screen rounded down to a multiple
        // of four: 1081 gives 135 * 4 = 540.
        cameraWidth = (screenWidth / 8) * 4;
        cameraHeight = (screenHeight / 8) * 4;
        FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(viewWide, viewHigh);
        // Only left and top margins are set, so the overlay sits at viewLeft, viewTop inside the
        // full-screen frame and keeps its own size.
        frame.setMargins(viewLeft, viewTop, 0, 0);
        frame.gravity = Gravity.TOP;
        main.addView(scanLayout, frame);
        program.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        scanLayout.requestLayout();
        // The overlay starts hidden; show makes it visible without starting the camera.
        main.setVisibility(FrameLayout.INVISIBLE);
        setupScanner();
    }

    /**
     * Collects the ZBar codes of the enabled symbologies in a fixed order and builds the preview
     * container and the Scan Now toggle inside scanLayout; it relies on viewWide, cameraWidth, row
     * and column computed by initialize.
     */
    public void setupScanner() {
        types = new ArrayList();
        if (doEAN8) {
            types.add(new Integer(Symbol.EAN8));
        }
        if (doUPCE) {
            types.add(new Integer(Symbol.UPCE));
        }
        if (doUPCA) {
            types.add(new Integer(Symbol.UPCA));
        }
        if (doEAN13) {
            types.add(new Integer(Symbol.EAN13));
        }

        if (doISBN10) {
            types.add(new Integer(Symbol.ISBN10)); // = 10
        }

        if (doISBN13) {
            types.add(new Integer(Symbol.ISBN13));  //	14
        }

        if (doI25) {
            types.add(new Integer(Symbol.I25));  //	  25
        }

        if (doDATABAR) {
            types.add(new Integer(Symbol.DATABAR));  //	34
        }
        if (doDATABAREXP) {
            types.add(new Integer(Symbol.DATABAR_EXP)); //	35
        }
        if (doCODABAR) {
            types.add(new Integer(Symbol.CODABAR));     //	38
        }
        if (doCODE39) {
            types.add(new Integer(Symbol.CODE39));      //	39
        }
        if (doPDF417) {
            types.add(new Integer(Symbol.PDF417));        //	57
        }
        if (doQRCODE) {
            types.add(new Integer(Symbol.QRCODE));        //	64
        }
        if (doCODE93) {
            types.add(new Integer(Symbol.CODE93));        //	93
        }
        if (doCODE128) {
            types.add(new Integer(Symbol.CODE128));        // 128
        }
        typesLen = types.size();
        scanPreview = new LinearLayout(program.getContext());
        scanLayout.setBackgroundColor(Color.TRANSPARENT);
        scanPreview.setBackgroundColor(Color.TRANSPARENT);
        scanLayout.setOrientation(LinearLayout.VERTICAL);
        scanLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scanPreview.setOrientation(LinearLayout.VERTICAL);
        scanPreview.setGravity(Gravity.CENTER_HORIZONTAL);
        // Side margin that centres the preview: viewWide 1080 and cameraWidth 540 give 270 on each
        // side; a preview wider than the overlay gives a negative margin.
        int offset = (viewWide - cameraWidth) / 2;

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(column, row);
        buttonParams.gravity = Gravity.CENTER;
        // The button is one column wide and one row high, with a third of a row of space beneath
        // it.
        buttonParams.setMargins(offset, 0, offset, row / 3);

        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(cameraWidth, cameraHeight);
        previewParams.gravity = Gravity.CENTER_VERTICAL;
        previewParams.setMargins(offset, row / 3, offset, row / 3);
        scanNowButton = new Button(program.getContext());
        scanNowButton.setBackgroundDrawable(program.getActivity().getResources().getDrawable(R.drawable.number));
        scanNowButton.setTextColor(Color.BLACK);
        scanNowButton.setPadding(0, 0, 0, 0);
        scanNowButton.setText(program.getLiteral("Scan Now"));
        final Button thisButton = scanNowButton;
        // While previewing, a click clears the scan text and releases the camera; otherwise it
        // starts the camera and relabels the button Stop Scan, with all labels passed through
        // program.getLiteral.
        thisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewing) {
                    thisButton.setText(program.getLiteral("Scan Now"));
                    program.setScanText(program.getLiteral(""), false);
                    releaseCamera();
                } else {
                    startCamera();
                    thisButton.setText(program.getLiteral("Stop Scan"));
                    program.setScanText(program.getLiteral("Scanning..."), false);
                }
            }
        });
        // The preview is added before the button, so it sits above it in the vertical layout.
        scanLayout.addView(scanPreview, previewParams);
        scanLayout.addView(scanNowButton, buttonParams);
    }

    public void show() {
        main.setVisibility(FrameLayout.VISIBLE);
    }
    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera getCameraInstance() {
        // Returns null when Camera.open throws, for example while another app holds the camera;
        // initCamera turns that null into false flags.
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    /**
     * Opens the camera, creates a fresh ImageScanner with only the configured types enabled, and
     * replaces whatever scanPreview held with a new CameraPreview that receives previewCb and
     * autoFocusCB; both flags end true only when a camera was obtained.
     */
    public void initCamera() {
        // The handler must exist before autoFocusCB fires, because that callback posts doAutoFocus
        // through it; it binds to the thread that calls initCamera.
        autoFocusHandler = new Handler();
        camera = getCameraInstance();
        scanner = new ImageScanner();
        // Symbology NONE with ENABLE 0 turns every type off, so the loop below leaves only the
        // configured ones on. If none are configured, nothing decodes.
        scanner.setConfig(Symbol.NONE, Config.ENABLE, 0);

        for (int i = 0; i < typesLen; i++) {
            Integer ii = (Integer) types.get(i);
            scanner.setConfig(ii.intValue(), Config.ENABLE, 1);
        }
        // Create our Preview view and set it as the content of our camera preview
        cameraPreview = new CameraPreview(program.getContext(), camera, previewCb, autoFocusCB, CameraScanner.this);
        scanPreview.removeAllViews();
        scanPreview.addView(cameraPreview);
        scanPreview.setVisibility(LinearLayout.VISIBLE);
        previewing = camera != null;
        cameraInitialized = camera != null;
    }

    /**
     * A start with no camera held, including the first one and any after releaseCamera, goes
     * through initCamera. Otherwise the held camera is reconnected, the types re-enabled,
     * previewCb re-registered and preview and autofocus restarted; if startPreview throws, the
     * camera is released and reopened through initCamera.
     */
    public void startCamera() {
        if (!cameraInitialized) {
            initCamera();
            return;
        }
        try {
            // Any exception from reconnect is swallowed and the restart continues.
            camera.reconnect();
        } catch (Exception e) {
        }
        scanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
        for (int i = 0; i < typesLen; i++) {
            Integer ii = (Integer) types.get(i);
            scanner.setConfig(ii.intValue(), Config.ENABLE, 1);
        }
        // previewCb detaches itself after a hit, so it has to be registered again on each restart.
        camera.setPreviewCallback(previewCb);
        try {
            camera.startPreview();
        } catch (Exception ex) {
            camera.release();
            camera = null;
            initCamera();
            return;
        }
        previewing = true;
        // Starts the focus cycle: each autoFocusCB result schedules doAutoFocus one second later.
        camera.autoFocus(autoFocusCB);
        scanPreview.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Stops the preview and releases the Camera object, so the next startCamera opens it again
     * through initCamera.
     */
    public void releaseCamera() {
        // With no camera held, only the button label is reset.
        if (camera != null) {
            // previewing goes false before release so that a pending doAutoFocus skips its
            // autoFocus call instead of reaching the camera being released.
            previewing = false;
            camera.stopPreview();
            camera.cancelAutoFocus();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            cameraInitialized = false;
            scanPreview.setVisibility(LinearLayout.INVISIBLE);
        }
        if (scanNowButton != null) {
            scanNowButton.setText(program.getLiteral("Scan Now"));
        }
    }

    /**
     * Hides the overlay and releases the camera, so after show the user has to press Scan Now
     * again.
     */
    public void hide() {
        if (main != null) {
            main.setVisibility(FrameLayout.INVISIBLE);
        }
        releaseCamera();
    }

    /**
     * True only after initialize has created the overlay and while it is VISIBLE.
     */
    public boolean isShowing() {
        if (main != null && main.getVisibility() == FrameLayout.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Runs on autoFocusHandler a second after each focus result and triggers autofocus again only
     * while previewing; with autoFocusCB it forms a loop that ends once previewing is false.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing) {
                camera.autoFocus(autoFocusCB);
            }
        }
    };
    /**
     * Wraps each frame's raw bytes as an 8-bit greyscale Y800 image of the current preview size
     * and scans it. A nonzero result stops the preview and detaches the callback, then each symbol
     * found is trimmed as configured and sent with setScanText(text, true), and the button and
     * preview are reset after each one.
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);
            int result = scanner.scanImage(barcode);
            if (result != 0) {
                previewing = false;
                camera.setPreviewCallback(null);
                camera.stopPreview();
                SymbolSet syms = scanner.getResults();
                for (Symbol sym : syms) {
                    String data1 = sym.getData();
                    // With both flags on, 012345 becomes 1234; a one-character result is emptied
                    // by removeLeading, and removeTrailing then skips it.
                    if (removeLeading && data1 != null && data1.length() > 0) {
                        data1 = data1.substring(1);
                    }
                    if (removeTrailing && data1 != null && data1.length() > 0) {
                        data1 = data1.substring(0, data1.length() - 1);
                    }
                    program.setScanText(data1, true);
                    scanNowButton.setText(program.getLiteral("Scan Now"));
                    scanPreview.setVisibility(LinearLayout.INVISIBLE);
                }
            }
        }
    };
    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Schedules doAutoFocus 1000 ms later whether or not focusing succeeded.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };
}
