/*
 * Sends count and receiving sessions through the app's own export calls, then opens the Re-Send
 * screens from the home screen, picks a session, looks at its lines and sends it again. Helpers
 * build sessions from items read back from the server, so each line carries the server's item, and
 * sentAt reads the time the server recorded for a sent session by its index in the server's list.
 * Stock and sent times on the server are compared before and after each resend. The second test
 * checks that a resend uses the sent copy even when an open session has the same name, and that a
 * failed send is reported.
 */
package mobile.accucount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import QuasaRen.AdjustmentSession;
import QuasaRen.InventoryItem;
import QuasaRen.Item;
import QuasaRen.ReceivingSession;
import QuasaRen.Vendor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Re-Send Adjustments and Re-Send Receipts: sent sessions listed, looked at and sent to the server again. */
@RunWith(RobolectricTestRunner.class)
public class ResendTest {

    static Item serverItem(AccuCount app, String code) throws Exception {
        // Like the receive test's lookup, but takes the first Item element of the list.
        return new Item((String) Utility.getElementList("Item", app.serverConnector.getItem(code, false)).get(0));
    }

    static InventoryItem line(AccuCount app, String code, double count) throws Exception {
        // A line holds both the code and the parsed server item; count is the quantity counted or
        // received.
        InventoryItem line = new InventoryItem();
        line.item = serverItem(app, code);
        line.code = code;
        line.count = count;
        return line;
    }

    /** A count session sent as Review's send button sends it: made current, then exported. */
    static void sendCount(AccuCount app, String name, InventoryItem... lines) {
        AdjustmentSession session = new AdjustmentSession();
        session.name = name;
        // The varargs array is copied into a Vector, keeping the order given.
        session.itemList = new Vector(Arrays.asList(lines));
        // requestExportItemAdjustments takes no session argument, so the session is made current
        // first and the export works on it.
        app.setSession(session, false);
        app.requestExportItemAdjustments();
    }

    static void sendReceipt(AccuCount app, String vendor, String po, InventoryItem... lines) {
        ReceivingSession session = new ReceivingSession();
        // Code and name get the same text, so the Re-Send row can be picked by it.
        session.vendor = new Vendor();
        session.vendor.code = vendor;
        session.vendor.name = vendor;
        // An empty PO is allowed; the second receipt in the first test has none.
        session.poNumber = po;
        session.itemList = new Vector(Arrays.asList(lines));
        // Unlike a count, the receipt is passed to the export call directly.
        app.requestExportItemReceipts(session);
    }

    /** When the server last took the sent count session, or the sent receipt, at index. */
    static Timestamp sentAt(AccuCount app, boolean receipt, int index) throws Exception {
        // true reads sent receiving sessions, false sent adjustment sessions; index picks from the
        // list in the order the server returns it, and the element is parsed for its
        // sentToAccounting time.
        String xml = (String) (receipt ? Utility.getElementList("ReceivingSession", app.serverConnector.getReceivingSessions(true, false))
                : Utility.getElementList("AdjustmentSession", app.serverConnector.getAdjustmentSessions(true, false))).get(index);
        return receipt ? new ReceivingSession(xml).sentToAccounting : new AdjustmentSession(xml).sentToAccounting;
    }

    static SelectSentAdjustmentsScreen sentCounts(AccuCount app) {
        app.showHomeScreen();
        // Starts from the home screen each time, so the Re-Send button is there whatever was shown
        // before.
        app.homeScreen.resendAdjustmentsButton.performClick();
        AppRun.settle();
        return app.selectSentAdjustmentsScreen;
    }

    static SelectSentReceiptsScreen sentReceipts(AccuCount app) {
        app.showHomeScreen();
        app.homeScreen.resendReceiptsButton.performClick();
        // The wait passes only once app.progress exists and is no longer showing, up to 30000 ms,
        // so the list is read after loading.
        assertTrue(AppRun.waitFor(() -> app.progress != null && !app.progress.isShowing(), 30000));
        AppRun.settle();
        return app.selectSentReceiptsScreen;
    }

    /** Taps the row showing text (its panel takes the click). */
    static void pick(View screen, String text) {
        ((View) AppRun.find(screen, text).getParent()).performClick();
    }

    static void touch(View view, float x) {
        // Only an ACTION_DOWN is sent, at y 5 and the given x; the test looks for a receipt's line
        // text after touching x 1, and touches x 500 before sending.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        AppRun.settle();
    }

    @Test
    public void aSentCountAndASentReceiptArePickedLookedAtAndTakenByTheServerAgain() throws Exception {
        try (AppRun run = new AppRun()) {
            AccuCount app = run.login("1234").app;
            // With nothing sent yet both lists are empty and their select buttons disabled.
            assertTrue(sentCounts(app).isShowing());
            assertEquals(0, app.selectSentAdjustmentsScreen.sessionsList.size());
            assertFalse(app.selectSentAdjustmentsScreen.thisSelectButton.isEnabled());
            assertEquals(0, sentReceipts(app).sessionsList.size());
            assertFalse(app.selectSentReceiptsScreen.thisSelectButton.isEnabled());

            sendCount(app, "Aisle 1", line(app, "1001", 5));
            sendCount(app, "Aisle 2", line(app, "1002", 7), line(app, "96385074", 3));
            sendReceipt(app, "Acme Wholesale", "501", line(app, "1001", 4));
            sendReceipt(app, "Hardware Direct", "", line(app, "1002", 6));
            // Screws counted at 7, then 6 received: the server holds 13.
            assertEquals(13, serverItem(app, "1002").onHand, 0);
            // Taken before the resends, to check that each resend records a later time at the same
            // index.
            Timestamp countSent = sentAt(app, false, 1), receiptSent = sentAt(app, true, 0);

            SelectSentAdjustmentsScreen counts = sentCounts(app);
            assertEquals(2, counts.sessionsList.size());
            // pick clicks the row's panel, the parent of the view showing the text.
            pick(counts.main, "Aisle 2");
            counts.thisSelectButton.performClick();
            AppRun.settle();
            ResendAdjustmentsScreen resendCounts = app.resendAdjustmentsScreen;
            assertTrue(resendCounts.isShowing());
            assertTrue(AppRun.find(resendCounts.main, "Wood Screws 4x40 100 pack") != null);
            assertTrue(AppRun.find(resendCounts.main, "Chewing Gum Mint 10 pieces") != null);
            resendCounts.sendToAccountingButton.performClick();
            AppRun.yes();
            assertTrue(app.homeScreen.isShowing());
            // The resent count sets the screws back to the counted 7, dropping the 6 received
            // since.
            assertEquals(7, serverItem(app, "1002").onHand, 0);
            assertTrue(sentAt(app, false, 1).after(countSent));

            SelectSentReceiptsScreen receipts = sentReceipts(app);
            assertEquals(2, receipts.sessionsList.size());
            pick(receipts.main, "Acme Wholesale");
            // Besides the vendor, the list shows the PO number 501.
            assertTrue("the PO number column", AppRun.find(receipts.main, "501") != null);
            receipts.thisSelectButton.performClick();
            AppRun.settle();
            ResendReceiptsScreen resendReceipt = app.resendReceiptsScreen;
            assertTrue(resendReceipt.isShowing());
            touch(resendReceipt.vendorReceiptList.get(0), 1);
            assertTrue(AppRun.find(resendReceipt.main, "Claw Hammer 16oz (4)") != null);
            touch(resendReceipt.vendorReceiptList.get(0), 500);
            resendReceipt.sendToAccountingButton.performClick();
            AppRun.yes();
            assertTrue(app.homeScreen.isShowing());
            // Hammer counted at 5, then 4 received (9); the receipt taken again adds 4 more,
            // giving 13.
            assertEquals(13, serverItem(app, "1001").onHand, 0);
            assertTrue(sentAt(app, true, 0).after(receiptSent));
        }
    }

    @Test
    public void theSentSessionIsResentNotAnOpenOneOfTheSameNameAndARefusalIsReported() throws Exception {
        try (AppRun run = new AppRun()) {
            AccuCount app = run.login("1234").app;
            sendCount(app, "Aisle 1", line(app, "1001", 5));
            sendReceipt(app, "Acme Wholesale", "", line(app, "1002", 2));
            AdjustmentSession open = new AdjustmentSession();
            open.name = "Aisle 1";
            // An open count with the same name, with 40 for the hammer, is saved on the server.
            open.itemList = new Vector(Arrays.asList(line(app, "1001", 40)));
            app.serverConnector.updateAdjustmentSession(open);
            // Adjust is pressed and its progress dialog waited out before the Re-Send screen is
            // opened.
            app.homeScreen.adjustButton.performClick();
            assertTrue(AppRun.waitFor(() -> app.progress != null && !app.progress.isShowing(), 30000));

            SelectSentAdjustmentsScreen counts = sentCounts(app);
            pick(counts.main, "Aisle 1");
            counts.thisSelectButton.performClick();
            AppRun.settle();
            app.resendAdjustmentsScreen.sendToAccountingButton.performClick();
            AppRun.yes();
            // The resend used the sent count's 5, not the open session's 40, and the open session
            // is still the one open on the server.
            assertEquals(5, serverItem(app, "1001").onHand, 0);
            assertEquals(1, Utility.getElementList("AdjustmentSession", app.serverConnector.getAdjustmentSessions(false, true)).size());

            SelectSentReceiptsScreen receipts = sentReceipts(app);
            pick(receipts.main, "Acme Wholesale");
            receipts.thisSelectButton.performClick();
            AppRun.settle();
            touch(app.resendReceiptsScreen.vendorReceiptList.get(0), 500);
            // The server process is stopped and waited for, so the send that follows cannot
            // connect.
            run.server.close();
            run.server.process.waitFor();
            app.resendReceiptsScreen.sendToAccountingButton.performClick();
            AppRun.yes();
            // The failure is reported in the message dialog naming the vendor, and the app still
            // returns to the home screen.
            assertEquals("Error Exporting Receipts for Acme Wholesale", app.messageDialog.messageTextView.getText().toString());
            assertTrue(app.homeScreen.isShowing());
        }
    }
}
