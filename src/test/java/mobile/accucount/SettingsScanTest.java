/*
 * Checks settings that survive a restart, barcode input from the camera and from a hardware
 * scanner, and how the app reports a worker-thread error, a lost network and an upgrade hint.
 * Camera scans are made by encoding a barcode with ZXing into an NV21 preview frame and handing it
 * straight to the scanner's preview callback; hardware scans are key events for the code and Enter
 * sent to the activity. Each test runs against its AppRun's server, and the error test stops that
 * server to cause the failure.
 */
package mobile.accucount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsScanTest {

    /** A camera preview frame (NV21) that shows the barcode. */
    static byte[] frame(Camera camera, BarcodeFormat format, String code) throws Exception {
        // Uses the camera's current preview size, so the buffer has the length the callback
        // expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The barcode is drawn to fill the whole frame, one matrix cell per pixel.
        BitMatrix bars = new MultiFormatWriter().encode(code, format, size.width, size.height);
        // NV21 is a full-size luminance plane followed by interleaved chroma at quarter size, 1.5
        // bytes a pixel: a 640x480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is zero chroma, so the picture is grey-scale; the loop below overwrites only the
        // luminance plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Bars become black (0) and gaps white (255).
                nv21[y * size.width + x] = (byte) (bars.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    /** Shows the camera that previews after Scan Now a barcode, as its preview callback gets it. */
    static void showCamera(AccuCount app, BarcodeFormat format, String code) throws Exception {
        CameraScannerML scanner = (CameraScannerML) app.cameraScanner;
        // The camera is a private field of the scanner, read by reflection.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // The callback runs on the test thread with the frame, as the camera would call it after
        // Scan Now.
        scanner.previewCb.onPreviewFrame(frame(camera, format, code), camera);
        AppRun.settle();
    }

    @Test
    public void savedSettingsRunAfterTheRestartAndTheCameraScansWithThem() throws Exception {
        try (AppRun run = new AppRun()) {
            run.login("1234");
            shadowOf(run.app).clickMenuItem(2); // Settings
            SettingsScreen settings = run.app.settingsScreen;
            // The camera scanner setting starts checked, so it needs no tap.
            assertTrue(settings.useCameraScannerCheckBox.isChecked());
            AppRun.tap(settings.main, "Show Inventory Import Reminder");
            // The interval of 7 is checked again after the restart.
            settings.importReminderIntervalEditView.setText("7");
            // Each tap toggles a box; with leading and trailing removal on, the later camera scan
            // of X96385074Y comes out as 96385074.
            AppRun.tap(settings.main, "Remove Leading Digit");
            AppRun.tap(settings.main, "Remove Trailing Digit");
            AppRun.tap(settings.main, "ISBN");
            AppRun.tap(settings.main, "Save");
            AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Configuration Changed", shadowOf(restart).getTitle());
            // Confirming makes the app finish itself and start a new AccuCount activity.
            restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.settle();
            assertTrue(run.app.isFinishing());

            Intent relaunch;
            // Other activities may have been started before the relaunch; the loop drops them
            // until it reaches the one for AccuCount.
            do {
                relaunch = shadowOf(run.app).getNextStartedActivity();
            } while (!relaunch.getComponent().getClassName().equals(AccuCount.class.getName()));
            // A new activity built from that intent stands for the restarted app; the settings it
            // shows come from what Save stored.
            AccuCount app = Robolectric.buildActivity(AccuCount.class, relaunch).setup().get();
            assertTrue(app.openSessionScreen.showImportReminder);
            assertEquals(7, app.openSessionScreen.importReminderInterval);
            AppRun.login(app, "1234");

            // Print Barcodes opens the camera scanner, since the camera setting is on.
            app.homeScreen.printBarcodesButton.performClick();
            assertTrue(app.cameraScanner.isShowing());
            AppRun.tap(app.getWindow().getDecorView(), "Scan Now");
            // The first frame leaves the app on the print search screen; the second, with a
            // character on each side of 96385074, opens the print screen for 96385074 with both
            // end characters removed.
            showCamera(app, BarcodeFormat.CODE_39, "1001");
            assertTrue(app.searchPrintItemsScreen.isShowing());
            showCamera(app, BarcodeFormat.CODE_128, "X96385074Y");
            assertTrue(app.printItemsScreen.isShowing());
            assertEquals("96385074", app.currentItem);
            shadowOf(app).clickMenuItem(2);
            // The ISBN box tapped before the restart is still checked.
            assertTrue(app.settingsScreen.doISBNCheckBox.isChecked());
        }
    }

    /** Types the code as a hardware scanner does: each key's press and release, then Enter's, to the screen's focused view. */
    static void scan(AccuCount app, String code) {
        AppRun.settle(); // the screen is laid out
        // getEvents gives a press and a release for each character, and the trailing newline
        // becomes Enter.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents((code + "\n").toCharArray())) {
            app.dispatchKeyEvent(key);
            shadowOf(Looper.getMainLooper()).idle(); // the press is handled, and the screen drawn, before the release
        }
        AppRun.settle();
    }

    @Test
    public void hardwareScannerFindsTheItemOnEachSearchScreen() throws Exception {
        try (AppRun run = new AppRun()) {
            AccuCount app = run.login("2222").app;
            app.homeScreen.receiveButton.performClick();
            // The same scan is handled by whichever search screen is shown: receive, prices, print
            // and count in turn.
            scan(app, "1002");
            assertTrue(app.receiveItemsScreen.isShowing());
            assertEquals("1002", app.currentItem);
            app.showHomeScreen();
            app.homeScreen.pricesButton.performClick();
            scan(app, "ABC-123");
            assertTrue(app.priceChangeScreen.isShowing());
            assertEquals("ABC-123", app.currentItem);
            // After a price-change scan, focus lands on the current price field.
            assertSame(app.priceChangeScreen.currentPriceEditText, app.getWindow().getDecorView().findFocus());
            app.showHomeScreen();
            app.homeScreen.printBarcodesButton.performClick();
            scan(app, "96385074");
            assertTrue(app.printItemsScreen.isShowing());
            assertEquals("96385074", app.currentItem);
            QuasaRen.AdjustmentSession session = new QuasaRen.AdjustmentSession();
            session.name = "Shelf A";
            session.location = "Sales Floor";
            // A count session is set as current, without sending it, before the count search
            // screen is opened.
            app.setSession(session, false);
            app.showSearchAdjustmentItemsScreen();
            scan(app, "99999");
            // 99999 leaves focus in the search field instead of opening the count screen, so the
            // next scan is read there.
            assertSame(app.searchAdjustmentItemsScreen.itemEditText, app.getWindow().getDecorView().findFocus());
            scan(app, "5012345678900");
            assertTrue(app.countItemsScreen.isShowing());
            assertEquals("5012345678900", app.currentItem);
        }
    }

    @Test
    public void anExceptionOnAWorkerThreadShowsTheDialogOrOpensTheMailChooserAndIsLogged() throws Exception {
        List<String> logged = new ArrayList<>();
        // Records each message logged to accuServerLog; java.util.logging loggers are global to
        // the JVM, so the handler is removed in finally.
        Handler log = new Handler() {
            public void publish(LogRecord entry) {
                logged.add(entry.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("accuServerLog").addHandler(log);
        try (AppRun run = new AppRun()) {
            AccuCount app = run.app;
            // The server is stopped and waited on before login, so the login's connection fails.
            run.server.close();
            run.server.process.waitFor();
            String lost = "Connection to Server could not be made";
            run.login("1234");
            // The dialog is polled for up to 10000 ms, since the failure comes on a worker thread.
            assertTrue(AppRun.waitFor(() -> app.messageDialog != null && app.messageDialog.isShowing()
                    && app.messageDialog.messageTextView.getText().toString().contains(lost), 10000));
            assertTrue(logged.stream().anyMatch(entry -> entry.contains(lost)));

            logged.clear();
            app.emailExceptions = true; // the default, with no EmailExceptions=False in the configuration
            // The second login fails in the same way.
            run.login("1234");
            boolean mailed = false;
            // Every started activity is drained; the chooser action is checked before mail is
            // read, so intents with no EXTRA_INTENT are passed over.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
                mailed |= Intent.ACTION_CHOOSER.equals(started.getAction()) && Intent.ACTION_SEND.equals(mail.getAction())
                        && mail.getStringExtra(Intent.EXTRA_TEXT).contains(lost);
            }
            assertTrue(mailed);
            // The message is logged whether the dialog or the mail chooser follows.
            assertTrue(logged.stream().anyMatch(entry -> entry.contains(lost)));
        } finally {
            Logger.getLogger("accuServerLog").removeHandler(log);
        }
    }

    @Test
    public void aDroppedNetworkIsReportedAsAServerProblemAndNothingMore() throws Exception {
        try (AppRun run = new AppRun()) {
            run.login("1234");
            ConnectivityManager connectivity = run.app.getSystemService(ConnectivityManager.class);
            NetworkInfo up = connectivity.getActiveNetworkInfo();
            // No active network, then the system broadcast that connectivity changed.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppRun.settle();
            AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(warning.isShowing());
            assertEquals("There was a problem connecting to the server.  Please check your connections and try again.",
                    shadowOf(warning).getTitle());
            // Restoring the network sends a second broadcast; assertSame shows it brought no new
            // alert, and the home screen stays.
            shadowOf(connectivity).setActiveNetworkInfo(up);
            run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppRun.settle();
            assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(run.app.homeScreen.isShowing());
        }
    }

    @Test
    public void aLoginReplyWithAHigherRecommendedVersionShowsTheUpgradeDialog() throws Exception {
        try (AppRun run = new AppRun()) {
            // This login's reply recommends a client version above this one, 2025.2 in the
            // message.
            run.login("9999");
            AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Client Version Upgrade is Recommended", shadowOf(upgrade).getTitle());
            assertTrue(shadowOf(upgrade).getMessage().toString().contains("Recommended Client Version: 2025.2"));
            // The negative button closes the dialog, and the app goes on to the home screen.
            upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.settle();
            assertFalse(upgrade.isShowing());
            assertTrue(run.app.homeScreen.isShowing());
        }
    }
}
