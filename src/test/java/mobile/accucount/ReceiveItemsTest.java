/*
 * Drives Receive Items and New Item in Robolectric as a user would, through an AppRun whose app
 * and server the tests share. Static helpers open the screen after a login, enter a code in scan
 * or search mode, key digits on the on-screen number pads and confirm a line. Each test chains
 * them in the order the screens expect: a vendor or the default receipt, then codes, then
 * quantities, then done. Results are checked both on the app's screens and models and in the XML
 * the server connector reads back.
 */
package mobile.accucount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import QuasaRen.Item;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Receive Items and New Item, from the home screen to the server stand-in, on the device stand-in's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-normal-long-notround-port-xxhdpi")
public class ReceiveItemsTest {

    /** Spinners call their listener at layout time, as on a device, not at once with no row view. */
    @BeforeClass
    public static void realSpinners() {
        // The property is set before any test in the class runs; the New Item test's product line
        // selection relies on that listener filling the form's other drop-downs.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Clears the property after the class, so later test classes in the same JVM get Robolectric's
     * default spinner behaviour again.
     */
    @AfterClass
    public static void plainSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Logs in and opens Receive Items. */
    static AccuCount receive(AppRun run, String passcode) {
        // The passcode picks the user: with 2222 the receipt's vendor code is already Current
        // Receipt when the search screen opens, while the 1234 test picks a vendor and PO first.
        run.login(passcode);
        run.app.homeScreen.receiveButton.performClick();
        AppRun.settle();
        return run.app;
    }

    /** Scans or searches on the receiving search screen as its scan field's Enter does. */
    static void enter(AccuCount app, Button mode, String text) {
        // The mode button is clicked first, so the Enter that follows is handled as a scan or as a
        // search; in these tests a scan of a known code opens the receive screen directly, while a
        // search opens a list to pick from.
        mode.performClick();
        app.searchItemsScreen.itemEditText.setText(text);
        // Only the key's release is dispatched, with no press before it.
        app.searchItemsScreen.itemEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppRun.settle();
    }

    /** Keys the digits on a number pad; each key reaches the focused field as a message. */
    static void pad(View pad, String digits) {
        // One tap per character, so "2.4" is three taps and needs the pad to show a "." key as
        // well as the digits.
        for (char c : digits.toCharArray()) {
            AppRun.tap(pad, String.valueOf(c));
        }
        AppRun.settle();
    }

    /** Selects a field of the receive screen as a touch does and keys the digits. */
    static void keys(AccuCount app, EditText field, String digits) {
        // requestFocus decides which field the pad's messages reach, since one decimal pad serves
        // the quantity, cost and barcode quantity fields.
        field.requestFocus();
        field.selectAll();
        pad(app.numberPadDecimal.main, digits);
    }

    static void done(AccuCount app) {
        // The decimal pad's button held in loginButton acts as its done key here and confirms the
        // item line.
        app.numberPadDecimal.loginButton.performClick();
        AppRun.settle();
    }

    static Item serverItem(AccuCount app, String code) throws Exception {
        // Reads the item from the server, with false as the second argument, and parses its Item
        // element, so assertions see the stock the server holds rather than the app's copy.
        return new Item(Utility.getElement("Item", app.serverConnector.getItem(code, false)));
    }

    static Button lastButton(View view) {
        // Depth-first, a later match overwrites an earlier one, so the result is the Button last
        // in child order: for a row holding buttons A then B, B is returned. A view with no Button
        // inside gives null.
        Button found = view instanceof Button ? (Button) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button b = lastButton(((ViewGroup) view).getChildAt(i));
            found = b != null ? b : found;
        }
        return found;
    }

    @Test
    public void vendorReceiptIsEditedAndSentToTheServer() throws Exception {
        // try-with-resources closes the AppRun even when an assertion fails.
        try (AppRun run = new AppRun()) {
            AccuCount app = receive(run, "1234");
            ((View) app.selectVendorScreen.vendorsList.get(0)).performClick(); // Acme Wholesale, first by name
            app.selectVendorScreen.thisSelectButton.performClick();
            // The PO screen is opened directly with 700 as given, then 4501 is keyed and
            // confirmed; the sent XML is later checked for PONumber 4501.
            app.showSetPOScreen(700);
            pad(app.numberPad.main, "4501");
            app.numberPad.loginButton.performClick();
            AppRun.settle();
            assertTrue(app.searchItemsScreen.isShowing());

            enter(app, app.searchItemsScreen.searchButton, "hammer");
            // waitFor gives the pick list up to 20000 ms to show.
            assertTrue(AppRun.waitFor(() -> app.selectReceiptItemScreen.isShowing(), 20000));
            ((View) app.selectReceiptItemScreen.itemList.get(0)).performClick();
            app.selectReceiptItemScreen.selectItemButton.performClick();
            // The cost field is filled from the item before any key is pressed.
            assertEquals("9.75", app.receiveItemsScreen.itemCostEditText.getText().toString());
            keys(app, app.receiveItemsScreen.receivedQtyEditText, "5");
            done(app);
            // Screws by scan: 12 received, cost 2.4, barcode quantity 2; the server later shows on
            // hand up by 12 and cost 2.4, so the barcode quantity does not multiply the received
            // count.
            enter(app, app.searchItemsScreen.scanButton, "1002");
            keys(app, app.receiveItemsScreen.receivedQtyEditText, "12");
            keys(app, app.receiveItemsScreen.itemCostEditText, "2.4");
            keys(app, app.receiveItemsScreen.barcodeQtyEditText, "2");
            done(app);
            // The gum is scanned and confirmed with no quantity keyed; it is deleted in the edit
            // below, before the send.
            enter(app, app.searchItemsScreen.scanButton, "96385074");
            done(app);

            app.showReviewReceiptsScreen();
            assertTrue(AppRun.waitFor(() -> app.reviewReceiptsScreen.vendorReceiptList.size() == 1, 20000));
            app.reviewReceiptsScreen.setVendorSelected((ReviewReceiptsScreen.ReceivingPanel) app.reviewReceiptsScreen.vendorReceiptList.get(0));
            app.reviewReceiptsScreen.editReceiptButton.performClick();
            // Keying 2 in this edit is added to the 5 received first, which is why the hammer's
            // expected rise on the server is 7.
            app.getItemForReceipt("1001", false, true); // the line's edit icon
            keys(app, app.receiveItemsScreen.receivedQtyEditText, "2");
            done(app);
            // Index 2 is the third line, after the hammer and the screws in the order they were
            // received.
            app.editVendorReceiptsScreen.confirmDelete(2); // the gum's delete icon
            AppRun.yes();

            app.showReviewReceiptsScreen();
            assertTrue(AppRun.waitFor(() -> app.reviewReceiptsScreen.vendorReceiptList.size() == 1, 20000));
            app.reviewReceiptsScreen.setVendorSelected((ReviewReceiptsScreen.ReceivingPanel) app.reviewReceiptsScreen.vendorReceiptList.get(0));
            // Send to Accounting asks for confirmation; yes answers it, and the app returns to the
            // home screen.
            app.reviewReceiptsScreen.sendToAccountingButton.performClick();
            AppRun.yes();
            assertTrue(app.homeScreen.isShowing());

            Item hammer = serverItem(app, "1001"), screws = serverItem(app, "1002");
            // The expected values are written as 6 + 7 and 35 + 12 to show the received part: 5
            // then 2 for the hammer, 12 for the screws.
            assertEquals(6 + 7, hammer.onHand, 0);
            assertEquals(35 + 12, screws.onHand, 0);
            assertEquals(2.4, screws.cost, 0);
            assertEquals(120, serverItem(app, "96385074").onHand, 0);
            String sent = app.serverConnector.getReceivingSessions(true, false);
            assertTrue(sent, sent.contains("<Code>V100</Code>") && sent.contains("<PONumber>4501</PONumber>"));
            // The sent session carries the vendor code, PO number and line codes, and its User
            // element is not empty.
            assertTrue(sent, sent.contains("<ItemCode>1001</ItemCode>") && !sent.contains("<User></User>"));
            // The (false, true) query, which the next test reads as open sessions, has no
            // ReceivingSession left after the send.
            assertFalse(app.serverConnector.getReceivingSessions(false, true).contains("<ReceivingSession>"));
        }
    }

    @Test
    public void unknownCodeOffersANewItemThatIsSavedAndReceived() throws Exception {
        try (AppRun run = new AppRun()) {
            AccuCount app = receive(run, "2222");
            // With this user no vendor screen comes first: the current receipt's vendor code is
            // Current Receipt.
            assertEquals("Current Receipt", app.currentReceiving.vendor.code);
            // An unknown code shows a dialog offering a new item; No keeps the search screen and
            // adds no line, so the receipt's item list stays null rather than empty.
            enter(app, app.searchItemsScreen.scanButton, "SVC-100"); // a service, not stock
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertNotNull(AppRun.find(dialog, "Item Not Found"));
            assertNotNull(AppRun.find(dialog, "Do you want to add a new Item?"));
            AppRun.tap(dialog, "No");
            assertTrue(app.searchItemsScreen.isShowing());
            assertNull(app.currentReceiving.itemList);

            // This code is unknown too; Yes opens the New Item form.
            enter(app, app.searchItemsScreen.scanButton, "4006381333931");
            AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
            AppRun.settle();
            NewItemScreen form = app.newItemScreen;
            assertTrue(form.isShowing());
            // Read before any selection, to check that the product line list is loaded and has
            // Hand Tools at position 2.
            assertEquals("Hand Tools", form.productLineDropDown.parmDropDown.getItemAtPosition(2));
            form.itemCodeEditText.setText("4006381333931");
            form.descriptionEditText.setText("Pencil HB");
            form.priceEditText.setText("0.95");
            // With real spinner selection the listener runs on the next layout, hence the settle
            // before the filled fields are read.
            form.productLineDropDown.parmDropDown.setSelection(2);
            AppRun.settle();
            assertEquals("Hardware", form.itemTypeDropDown.getText());
            assertEquals("Tools", form.categoryDropDown.getText());
            assertEquals("4100-Hardware Sales", form.salesAccountDropDown.getText());
            // The button is found by position, as the form's last Button, not by its text.
            lastButton(form.main).performClick(); // Finished
            AppRun.settle();
            assertTrue(app.searchItemsScreen.isShowing());
            // This read passes true where serverItem passes false; the saved XML has Taxable true
            // though the form never set it.
            String saved = app.serverConnector.getItem("4006381333931", true);
            assertTrue(saved, saved.contains("<Name>Pencil HB</Name>") && saved.contains("<Taxable>true</Taxable>"));

            // Scanning the same code now finds the new item and goes straight to the receive
            // screen.
            enter(app, app.searchItemsScreen.scanButton, "4006381333931");
            keys(app, app.receiveItemsScreen.receivedQtyEditText, "3");
            done(app);
            String open = app.serverConnector.getReceivingSessions(false, true);
            // The open session is under vendor Current Receipt and holds the new code with its
            // Item element right after it, and the count of 3.0 keyed.
            assertTrue(open, open.contains("<Code>Current Receipt</Code>") && open.contains("<ItemCode>4006381333931</ItemCode><Item><Code>"));
            assertTrue(open, open.contains("<Count>3.0</Count>"));
        }
    }

    @Test
    public void quantityKeyedAfterAnIdlePauseIsAdded() throws Exception {
        try (AppRun run = new AppRun()) {
            AccuCount app = receive(run, "2222");
            // Five are received for 1001, then the same code is scanned again.
            enter(app, app.searchItemsScreen.scanButton, "1001");
            keys(app, app.receiveItemsScreen.receivedQtyEditText, "5");
            done(app);
            enter(app, app.searchItemsScreen.scanButton, "1001");
            ReceiveItemsScreen screen = app.receiveItemsScreen;
            // An up-touch on the total field stands for the user's last touch before the pause.
            screen.totalReceivedEditText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            screen.autoFocusResetTime = 0; // ten seconds untouched
            // The timer's body runs once on the test thread instead of on a schedule; with the
            // reset time at zero it puts focus back on the received quantity field.
            screen.new FocusTimer().run();
            AppRun.settle();
            assertTrue(screen.receivedQtyEditText.isFocused());
            pad(app.numberPadDecimal.main, "4");
            done(app);
            // The 4 keyed after the pause is added to the first 5, giving 9 both on the app's line
            // and in the open session on the server.
            assertEquals(9, app.getCurrentReceiptItem("1001").count, 0);
            assertTrue(app.serverConnector.getReceivingSessions(false, true).contains("<Count>9.0</Count>"));
        }
    }
}
