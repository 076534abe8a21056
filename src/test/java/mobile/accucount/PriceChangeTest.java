/*
 * Drives the Manage Prices screens of a Robolectric-built app whose server runs as a separate
 * process, then checks what the server stores through the app's server connector. Helpers feed
 * codes in as scans, key prices on the price pad and press its buttons by view id. Each test runs
 * inside try-with-resources, so the server process is stopped afterwards. The tests cover changes
 * saved now or into a pending session, reviewing and processing that session, a markup, refused
 * input, and a server that has stopped.
 */
package mobile.accucount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import QuasaRen.Item;
import QuasaRen.PriceChangeSession;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Manage Prices: find items, change their prices now or later, review and process the pending changes. */
@RunWith(RobolectricTestRunner.class)
public class PriceChangeTest {

    /** The item as the server holds it now. */
    static Item serverItem(AppRun run, String code) throws Exception {
        // Takes the first Item element of the server's reply; an unknown code leaves the list
        // empty, and get(0) then throws.
        return new Item((String) Utility.getElementList("Item", run.app.serverConnector.getItem(code, false)).get(0));
    }

    /** The open price change sessions the server holds. */
    static Vector openSessions(AppRun run) throws Exception {
        return Utility.getElementList("PriceChangeSession", run.app.serverConnector.getPriceChangeSessions(false));
    }

    static void managePrices(AppRun run) {
        run.app.homeScreen.pricesButton.performClick();
        AppRun.settle();
    }

    /** Scanned, or typed and entered: the search screen's text followed by Enter. */
    static void enter(AppRun run, String text) {
        run.app.searchPriceChangeScreen.setScanText(text, true);
        AppRun.settle();
    }

    /** Touches the price field (which selects its text) and keys the price on the price pad. */
    static void keyPrice(AppRun run, String price) {
        // Selecting everything first makes the keyed digits replace the shown price instead of
        // adding to it.
        run.app.priceChangeScreen.currentPriceEditText.selectAll();
        for (char c : price.toCharArray())
            AppRun.tap(run.app.numberPadPriceChange.main, String.valueOf(c));
        AppRun.settle();
    }

    static void pressPad(AppRun run, int button) {
        run.app.numberPadPriceChange.main.findViewById(button).performClick();
        AppRun.settle();
    }

    static void review(AppRun run) {
        ((ViewGroup) run.app.searchPriceChangeScreen.scanButton.getParent()).getChildAt(2).performClick();
        AppRun.settle();
    }

    /**
     * View ids of the price pad buttons that pressPad clicks. LATER adds the change to the open
     * session on the server; NOW, after a Yes, stores it on the item at once.
     */
    static final int LATER = 954, NOW = 955;

    @Test
    public void pricesChangedNowAndLaterReachTheServer() throws Exception {
        try (AppRun run = new AppRun()) {
            run.login("1234");
            managePrices(run);
            run.app.searchPriceChangeScreen.searchButton.performClick();
            enter(run, "Hammer");
            SelectPriceChangeItemScreen select = run.app.selectPriceChangeItemScreen;
            // A name search answers asynchronously, so the test waits up to 20 seconds for the
            // result list.
            assertTrue(AppRun.waitFor(select::isShowing, 20000));
            ((View) select.itemList.get(0)).performClick();
            select.selectItemButton.performClick();
            keyPrice(run, "21.50");
            pressPad(run, LATER);
            enter(run, "0012345678905");
            keyPrice(run, "6.25");
            // Keying the price also fills price level 1 with the same value.
            assertEquals("6.25", run.app.priceChangeScreen.priceLevel1EditText.getText().toString());
            pressPad(run, LATER);
            enter(run, "96385074");
            keyPrice(run, "1.50");
            pressPad(run, LATER);
            // The three later changes sit in one open session on the server.
            assertEquals(3, new PriceChangeSession((String) openSessions(run).get(0)).itemList.size());

            enter(run, "1001");
            // For an item already in the session, the screen shows the pending 21.50 rather than
            // the server's price.
            assertEquals("21.50", run.app.priceChangeScreen.currentPriceEditText.getText().toString());
            keyPrice(run, "22");
            pressPad(run, NOW);
            AppRun.yes();
            assertTrue(run.app.homeScreen.isShowing());
            Item hammer = serverItem(run, "1001");
            assertEquals(22.0, hammer.price, 0);
            assertEquals(22.0, hammer.price1, 0);
            // Saving now changes only the price and level 1; level 2 keeps 17.95.
            assertEquals(17.95, hammer.price2, 0);

            managePrices(run);
            review(run);
            ReviewPriceChangesScreen reviewScreen = run.app.reviewPriceChangesScreen;
            // After the immediate save, two of the three pending entries remain.
            assertEquals(2, reviewScreen.itemList.size());
            long now = SystemClock.uptimeMillis();
            ((View) reviewScreen.itemList.get(1)).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            AppRun.yes();
            assertEquals(1, reviewScreen.itemList.size());
            reviewScreen.sendToAccountingButton.performClick();
            AppRun.yes();
            assertTrue(run.app.homeScreen.isShowing());
            Item water = serverItem(run, "0012345678905");
            assertEquals(6.25, water.price, 0);
            assertEquals(6.25, water.price1, 0);
            // The removed entry's 1.50 never reaches the server, and processing leaves no open
            // session.
            assertEquals(1.25, serverItem(run, "96385074").price, 0);
            assertEquals(0, openSessions(run).size());

            managePrices(run);
            review(run);
            assertEquals(0, run.app.reviewPriceChangesScreen.itemList.size());
        }
    }

    @Test
    public void aMarkupSetsThePriceAndLevelOne() throws Exception {
        try (AppRun run = new AppRun()) {
            run.login("1234");
            managePrices(run);
            enter(run, "1001");
            // Focus moves to the markup field, so the pad keys into it instead of into the price
            // field.
            run.app.priceChangeScreen.markupEditText.requestFocus();
            run.app.priceChangeScreen.markupEditText.selectAll();
            for (char c : "100".toCharArray())
                AppRun.tap(run.app.numberPadPriceChange.main, String.valueOf(c));
            pressPad(run, NOW);
            AppRun.yes();
            Item hammer = serverItem(run, "1001");
            assertEquals(19.5, hammer.price, 0);
            assertEquals(19.5, hammer.price1, 0);
        }
    }

    @Test
    public void mistakesGetTheCodesMessagesAndChangeNothing() throws Exception {
        try (AppRun run = new AppRun()) {
            run.login("1234");
            managePrices(run);
            enter(run, "NO-SUCH-ITEM");
            // An unknown code only shows a toast and leaves the search screen up.
            assertEquals("Item Not Found: NO-SUCH-ITEM", ShadowToast.getTextOfLatestToast());
            assertTrue(run.app.searchPriceChangeScreen.isShowing());

            enter(run, "1001");
            // A price of 0 is refused with a message. The screen stays, the price stays 19.95 and
            // no session is opened.
            keyPrice(run, "0");
            pressPad(run, NOW);
            AppRun.yes();
            assertTrue("no message", run.app.messageDialog != null && run.app.messageDialog.isShowing());
            assertEquals("Price Levels must be descending or zero. Please correct and re-save",
                    run.app.messageDialog.messageTextView.getText().toString());
            assertTrue(run.app.priceChangeScreen.isShowing());
            assertEquals(19.95, serverItem(run, "1001").price, 0);
            assertEquals(0, openSessions(run).size());
        }
    }

    @Test
    public void changesStayPendingWhenTheServerCannotProcessThem() throws Exception {
        try (AppRun run = new AppRun()) {
            run.login("1234");
            managePrices(run);
            enter(run, "1002");
            keyPrice(run, "7");
            pressPad(run, LATER);
            review(run);
            // The server is stopped and its exit awaited, so sending is sure to fail.
            run.server.close();
            run.server.process.waitFor();
            run.app.reviewPriceChangesScreen.sendToAccountingButton.performClick();
            AppRun.yes();
            assertEquals("Error Processing Price Changes for Session  1", run.app.messageDialog.messageTextView.getText().toString());
            // The failed session keeps its single entry in the app.
            assertEquals(1, run.app.pendingPriceChangeSession.itemList.size());
        }
    }
}
