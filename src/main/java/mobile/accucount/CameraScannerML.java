/*
 * Builds a hidden overlay with a camera preview and a button that starts and stops scanning, then
 * feeds preview frames to an ML Kit barcode scanner and hands each decoded code to the program.
 * initialize reads the parameters and lays out the overlay, and the button's click switches
 * between startCamera and releaseCamera by reading the shared previewing flag. initCamera opens
 * the camera and adds a CameraPreview view, which starts the preview once its surface is sized.
 * previewCb then decodes frames until one holds a barcode, while autoFocusCB refocuses once a
 * second for as long as previewing stays true.
 */
package mobile.accucount;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.Hashtable;
import java.util.List;

/**
 * The camera scanner used from Android 7 on: the same overlay, parameters and Scan Now / Stop Scan
 * button as CameraScanner, with ML Kit's barcode scanner decoding the preview frames. Call
 * initialize once before show, startCamera or releaseCamera.
 */
public class CameraScannerML implements CameraScannerBase {

    /**
     * The symbology parameters this scanner takes, each with the ML Kit format it turns on.
     */
    static final Object[][] SYMBOLOGIES = {
        {"EAN8", Barcode.FORMAT_EAN_8}, {"EAN13", Barcode.FORMAT_EAN_13}, {"UPCA", Barcode.FORMAT_UPC_A},
        {"UPCE", Barcode.FORMAT_UPC_E}, {"CODABAR", Barcode.FORMAT_CODABAR}, {"PDF417", Barcode.FORMAT_PDF417},
        {"QRCODE", Barcode.FORMAT_QR_CODE}, {"CODE39", Barcode.FORMAT_CODE_39}, {"CODE93", Barcode.FORMAT_CODE_93},
        {"CODE128", Barcode.FORMAT_CODE_128}};
    /**
     * The activity that hosts the overlay, supplies the literals and receives each scanned text.
     */
    AccuCount program = null;
    /**
     * Full-screen transparent container added to the program; its visibility is what show, hide
     * and isShowing work on.
     */
    FrameLayout main = null;
    LinearLayout scanLayout = null;
    /**
     * Holds the current CameraPreview; each initCamera call replaces its child.
     */
    LinearLayout scanPreview = null;
    Button scanNowButton = null;
    private Camera camera;
    private CameraPreview cameraPreview;
    private Handler autoFocusHandler;
    /**
     * True while frames should be decoded. releaseCamera and the first successful decode clear it,
     * and the button, previewCb and doAutoFocus read it.
     */
    private boolean previewing = false;
    /**
     * Set by the first initCamera. Together with a non-null camera, it lets startCamera resume the
     * open camera instead of opening a new one.
     */
    private boolean cameraInitialized = false;
    /**
     * Built only when some symbology is turned on; while it is null, previewCb ignores every
     * frame.
     */
    BarcodeScanner scanner = null;
    /**
     * The ML Kit formats that are turned on, or'ed together; 0 decodes nothing.
     */
    int formats = 0;
    boolean removeLeading = false;
    boolean removeTrailing = false;
    public boolean portrait = true;
    /**
     * Overlay position and size as percentages of the screen; the defaults cover the whole screen
     * from its top-left corner.
     */
    int top = 0;
    int left = 0;
    int width = 100;
    int height = 100;

    public CameraScannerML(AccuCount program) {
        this.program = program;
    }

    /**
     * Reads the layout, RemoveLeading, RemoveTrailing and symbology settings from the parameter
     * table, sizes the overlay as percentages of the screen, and leaves it hidden.
     */
    public void initialize(Hashtable parameters) {
        main = new FrameLayout(program.getContext());
        main.setFocusable(false);
        scanLayout = new LinearLayout(program.getContext());
        if (parameters != null) {
            top = getInt(parameters, "Top", top);
            left = getInt(parameters, "Left", left);
            width = getInt(parameters, "Width", width);
            height = getInt(parameters, "Height", height);
            String s = (String) parameters.get("Orientation");
            if (s != null && s.compareToIgnoreCase("Landscape") == 0) {
                portrait = false;
            }
            // Only the text true, in any case, turns these on; an absent value or any other text
            // leaves them off.
            removeLeading = "true".equalsIgnoreCase((String) parameters.get("RemoveLeading"));
            removeTrailing = "true".equalsIgnoreCase((String) parameters.get("RemoveTrailing"));
            // Example: EAN13 and QRCODE set to true give formats = FORMAT_EAN_13 | FORMAT_QR_CODE.
            // formats only ever gains bits, so a second initialize keeps the earlier ones.
            for (Object[] symbology : SYMBOLOGIES) {
                if ("true".equalsIgnoreCase((String) parameters.get(symbology[0]))) {
                    formats |= (Integer) symbology[1];
                }
            }
        }
        int phoneHeight = program.getContext().getResources().getDisplayMetrics().heightPixels;
        int phoneWidth = program.getContext().getResources().getDisplayMetrics().widthPixels;
        int rotation = program.getActivity().getWindowManager().getDefaultDisplay().getRotation();
        // A screen counts as tall only when it is higher than wide and unrotated; at any other
        // rotation it counts as wide.
        boolean tallScreen = phoneHeight > phoneWidth && rotation == Surface.ROTATION_0;
        int screenHeight = phoneHeight;
        int screenWidth = phoneWidth;
        // Portrait layout requested on a wide screen: swap the dimensions
        if (portrait && !tallScreen) {
            // Example: a portrait overlay on a display reported as 1920 by 1080 is laid out for
            // 1080 wide by 1920 high.
            screenWidth = phoneHeight;
            screenHeight = phoneWidth;
        }
        // Worked numbers for a 1080 by 1920 screen with the default 100 percent sizes: viewWide
        // 1080, viewHigh 1920, row 240, column 360, cameraWidth 135*4 = 540 and cameraHeight 240*4
        // = 960.
        int viewWide = width * screenWidth / 100;
        int viewHigh = height * screenHeight / 100;
        int row = viewHigh / 8;
        int column = viewWide / 3;
        // The preview is about half the screen in each direction, rounded down because the
        // division by 8 comes before the multiply.
        int cameraWidth = (screenWidth / 8) * 4;
        int cameraHeight = (screenHeight / 8) * 4;
        FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(viewWide, viewHigh);
        // Left and Top are also percentages of the same screen size, so Left 10 on a 1080-wide
        // screen gives a 108-pixel margin.
        frame.setMargins(left * screenWidth / 100, top * screenHeight / 100, 0, 0);
        frame.gravity = Gravity.TOP;
        main.addView(scanLayout, frame);
        program.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        scanPreview = new LinearLayout(program.getContext());
        scanLayout.setBackgroundColor(Color.TRANSPARENT);
        scanPreview.setBackgroundColor(Color.TRANSPARENT);
        scanLayout.setOrientation(LinearLayout.VERTICAL);
        scanLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scanPreview.setOrientation(LinearLayout.VERTICAL);
        scanPreview.setGravity(Gravity.CENTER_HORIZONTAL);
        // Centres the preview and the button horizontally. With the numbers above, offset is (1080
        // - 540) / 2 = 270; with Width 40 it becomes (432 - 540) / 2 = -54.
        int offset = (viewWide - cameraWidth) / 2;
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(column, row);
        buttonParams.gravity = Gravity.CENTER;
        // The button is a third of the overlay wide and an eighth high, with a third of a row
        // below it; the preview gets a third of a row above and below.
        buttonParams.setMargins(offset, 0, offset, row / 3);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(cameraWidth, cameraHeight);
        previewParams.gravity = Gravity.CENTER_VERTICAL;
        previewParams.setMargins(offset, row / 3, offset, row / 3);
        scanNowButton = new Button(program.getContext());
        scanNowButton.setBackgroundDrawable(program.getActivity().getResources().getDrawable(R.drawable.number));
        scanNowButton.setTextColor(Color.BLACK);
        scanNowButton.setPadding(0, 0, 0, 0);
        scanNowButton.setText(program.getLiteral("Scan Now"));
        // While frames are being decoded, a click releases the camera and clears the scan text.
        // Otherwise it starts the camera and shows Scanning....
        scanNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewing) {
                    scanNowButton.setText(program.getLiteral("Scan Now"));
                    program.setScanText(program.getLiteral(""), false);
                    releaseCamera();
                } else {
                    startCamera();
                    scanNowButton.setText(program.getLiteral("Stop Scan"));
                    program.setScanText(program.getLiteral("Scanning..."), false);
                }
            }
        });
        scanLayout.addView(scanPreview, previewParams);
        scanLayout.addView(scanNowButton, buttonParams);
        // Stays hidden until show is called.
        main.setVisibility(FrameLayout.INVISIBLE);
    }

    /**
     * An integer parameter, or the default when it is absent. Like CameraScanner, a value that is
     * not a number throws out of initialize.
     */
    int getInt(Hashtable parameters, String name, int defaultValue) {
        String s = (String) parameters.get(name);
        // An empty string counts as absent, so the default is kept.
        return (s != null && s.length() > 0) ? Integer.parseInt(s) : defaultValue;
    }

    public void show() {
        main.setVisibility(FrameLayout.VISIBLE);
    }

    /**
     * First-time setup: opens the camera, builds the ML Kit scanner and attaches a new preview
     * view. camera may be null here if opening failed.
     */
    public void initCamera() {
        // The handler is bound to the looper of the thread that calls initCamera, and doAutoFocus
        // runs there.
        autoFocusHandler = new Handler();
        camera = getCameraInstance();
        // The ML Kit client is built again on every initCamera call, using the formats that
        // initialize read.
        if (formats != 0) {
            scanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(formats).build());
        }
        // The new view only registers for surface events. It starts the preview and the first
        // auto-focus once its surface is sized, or releases the camera through this scanner if
        // that fails.
        cameraPreview = new CameraPreview(program.getContext(), camera, previewCb, autoFocusCB, CameraScannerML.this);
        scanPreview.removeAllViews();
        scanPreview.addView(cameraPreview);
        scanPreview.setVisibility(LinearLayout.VISIBLE);
        // Set even when the camera failed to open.
        previewing = true;
        cameraInitialized = true;
    }

    /**
     * The camera, or null when it is busy or not available.
     */
    public static Camera getCameraInstance() {
        try {
            return Camera.open();
        } catch (Exception e) {
            return null;
        }
    }

    public void startCamera() {
        // releaseCamera sets camera to null, so each restart from the button goes through
        // initCamera and a fresh preview view. The code below only resumes a camera that is still
        // open, such as after a decode stopped its preview.
        if (!cameraInitialized || camera == null) {
            initCamera();
            return;
        }
        // The callback is set again because a successful decode cleared it.
        camera.setPreviewCallback(previewCb);
        try {
            camera.startPreview();
        } catch (Exception ex) {
            // If the open camera cannot restart its preview, the whole setup is redone with a
            // newly opened camera.
            initCamera();
            return;
        }
        previewing = true;
        camera.autoFocus(autoFocusCB);
        scanPreview.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Stops the preview and releases the Camera object; startCamera opens it again.
     */
    public void releaseCamera() {
        if (camera != null) {
            // previewing is cleared first, so decode results still pending and the auto-focus loop
            // stop acting on this camera.
            previewing = false;
            camera.stopPreview();
            camera.cancelAutoFocus();
            camera.setPreviewCallback(null);
            // Release frees the camera, and camera becomes null, so the next startCamera opens it
            // again.
            camera.release();
            camera = null;
            scanPreview.setVisibility(LinearLayout.INVISIBLE);
        }
        // The label is reset even when no camera was open.
        if (scanNowButton != null) {
            scanNowButton.setText(program.getLiteral("Scan Now"));
        }
    }

    public void hide() {
        if (main != null) {
            main.setVisibility(FrameLayout.INVISIBLE);
        }
        // Hiding always releases the camera as well.
        releaseCamera();
    }

    public boolean isShowing() {
        // False before initialize, since main is still null then.
        return main != null && main.getVisibility() == FrameLayout.VISIBLE;
    }

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            // Refocuses only while frames are being decoded, so the loop ends once previewing is
            // cleared.
            if (previewing) {
                camera.autoFocus(autoFocusCB);
            }
        }
    };

    /**
     * Each NV21 preview frame goes to ML Kit. The first frame with a barcode stops the preview,
     * and each code found, trimmed as RemoveLeading and RemoveTrailing say, is passed on as a scan.
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, final Camera camera) {
            if (scanner == null || !previewing) {
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Frames are NV21 at the camera's current preview size; in portrait the rotation of 90
            // degrees tells ML Kit how the frame is turned.
            InputImage image = InputImage.fromByteArray(data, size.width, size.height, portrait ? 90 : 0, InputImage.IMAGE_FORMAT_NV21);
            // Decoding is asynchronous, so several frames can be in flight and their results can
            // arrive after later frames.
            scanner.process(image).addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                public void onSuccess(List<Barcode> barcodes) {
                    // previewing is checked again because an earlier result may already have
                    // stopped the preview; only the first result that holds barcodes is used.
                    if (barcodes.isEmpty() || !previewing) {
                        return;
                    }
                    // Clearing previewing and the callback before stopping makes later results and
                    // frames do nothing, and ends the refocusing.
                    previewing = false;
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    // Every barcode in the frame is passed on in order, so a frame with several
                    // codes gives the program several scans.
                    for (Barcode barcode : barcodes) {
                        String code = barcode.getRawValue();
                        // Example: with both options on, the raw value A12345B becomes 12345. A
                        // one-character value becomes empty, and a null value is passed on as
                        // null.
                        if (removeLeading && code != null && code.length() > 0) {
                            code = code.substring(1);
                        }
                        if (removeTrailing && code != null && code.length() > 0) {
                            code = code.substring(0, code.length() - 1);
                        }
                        program.setScanText(code, true);
                        // The button goes back to Scan Now while the camera stays open, so the
                        // next click resumes it through startCamera.
                        scanNowButton.setText(program.getLiteral("Scan Now"));
                        scanPreview.setVisibility(LinearLayout.INVISIBLE);
                    }
                }
            });
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each finished focus, successful or not, schedules another one a second later, until
            // previewing is cleared.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };
}
