/*
 * Drives the Adjust Counts flow end to end in Robolectric. Each test logs in through AppRun and
 * taps through the screens with the static helpers. It then reads the server's own record of
 * sessions and items through the app's serverConnector to check what was stored. The helpers
 * assume the app's screen order: startSession ends on the item search screen, enter and
 * scanAndCount work from there, and count expects the number pad to be up. AppRun.settle runs
 * after each step so queued UI work is done before the next check.
 */
package mobile.accucount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import QuasaRen.AdjustmentSession;
import QuasaRen.InventoryItem;
import QuasaRen.Item;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adjust Counts, from the home screen to the server's on-hand quantities. */
@RunWith(RobolectricTestRunner.class)
public class AdjustCountsTest {

    /** Waits until the wait dialog the app shows during a server call is gone. */
    static void loaded(AccuCount app) {
        // Polls for up to 30 seconds. A null progress means no server call has shown the dialog
        // yet, so the wait does not pass early. A timeout fails the test instead of letting later
        // steps read stale screens.
        assertTrue(AppRun.waitFor(() -> app.progress != null && !app.progress.isShowing(), 30000));
        AppRun.settle();
    }

    /** Home, Adjust Counts, Start New Session: types the name and picks the location. */
    static void startSession(AccuCount app, String name, int location) {
        app.showHomeScreen();
        // Opening Adjust Counts loads from the server, so loaded must finish before the session
        // screen's buttons are used.
        app.homeScreen.adjustButton.performClick();
        loaded(app);
        app.openSessionScreen.thisStartButton.performClick();
        app.newSessionScreen.sessionEditText.setText(name);
        ((View) app.newSessionScreen.locationList.get(location)).performClick();
        app.newSessionScreen.thisStartButton.performClick();
        assertTrue(app.searchAdjustmentItemsScreen.isShowing());
    }

    /** Types text into the item field as the keyboard or the scanner does, ending with Enter. */
    static void enter(AccuCount app, String text) {
        app.searchAdjustmentItemsScreen.itemEditText.setText(text);
        // The text is set first, then a single Enter key-up is dispatched, the same ending a
        // scanner gives its input.
        app.searchAdjustmentItemsScreen.itemEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppRun.settle();
    }

    /** Keys the count on the number pad and presses Done. */
    static void count(AccuCount app, String keys) {
        for (char key : keys.toCharArray()) {
            // Each character is found as a button label on the pad, so keys may hold only labels
            // the pad shows, such as digits.
            AppRun.tap(app.numberPadDecimal.main, String.valueOf(key));
            AppRun.settle();
        }
        // The pad's loginButton acts as Done here and commits the keyed count.
        app.numberPadDecimal.loginButton.performClick();
        AppRun.settle();
    }

    /**
     * The count screen must open for a known code. Its scan total is cleared first so the keyed
     * digits form the whole count: keys "7" give 7.
     */
    static void scanAndCount(AccuCount app, String code, String keys) {
        enter(app, code);
        assertTrue(app.countItemsScreen.isShowing());
        app.countItemsScreen.currentScanTotalEditText.setText("");
        count(app, keys);
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog, so call this
     * only right after an action that asks for confirmation.
     */
    static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
    }

    /** The server's sessions: the open ones, or the sent ones. */
    static List<AdjustmentSession> serverSessions(AccuCount app, boolean sent) throws Exception {
        List<AdjustmentSession> sessions = new ArrayList<>();
        // The two flags are opposite, so one call returns either the open sessions or the sent
        // ones. Each AdjustmentSession element of the reply is parsed into its own object.
        for (Object xml : Utility.getElementList("AdjustmentSession", app.serverConnector.getAdjustmentSessions(sent, !sent)))
            sessions.add(new AdjustmentSession((String) xml));
        return sessions;
    }

    static double onHand(AccuCount app, String code) throws Exception {
        // Asks the server for the item by code and reads onHand from the first Item element of the
        // reply.
        return new Item((String) Utility.getElementList("Item", app.serverConnector.getItem(code, false)).get(0)).onHand;
    }

    static ReviewAdjustmentsScreen.ItemPanel reviewLine(AccuCount app, int index) {
        // Settles first so the review list reflects the last edit or deletion before a line is
        // taken by its position.
        AppRun.settle();
        return (ReviewAdjustmentsScreen.ItemPanel) app.reviewAdjustmentsScreen.itemList.get(index);
    }

    /**
     * Counts the ham item by search and two items by scan, edits the first review line from 12 to
     * 9, and deletes the third line before sending. Hence 1001 ends at 9 and 96385074 at 7.
     * ABC-123 is expected at 4, not its counted 3, since its line is the one deleted.
     */
    @Test
    public void countsTwoItemsReviewsThemAndSendsThemToTheServer() throws Exception {
        try (AppRun run = new AppRun()) {
            AccuCount app = run.login("1234").app;
            startSession(app, "Aisle 1", 0);

            app.searchAdjustmentItemsScreen.searchButton.performClick();
            enter(app, "ham");
            loaded(app);
            SelectAdjustmentItemScreen pick = app.selectAdjustmentItemScreen;
            // The ham search must match exactly one item, the one later checked under code 1001.
            assertEquals(1, pick.itemList.size());
            pick.setItemSelected((SelectAdjustmentItemScreen.ItemPanel) pick.itemList.get(0));
            pick.selectItemButton.performClick();
            count(app, "12");
            scanAndCount(app, "96385074", "7");
            scanAndCount(app, "ABC-123", "3");

            // An unknown code gives a toast that names the code.
            enter(app, "NOPE-1");
            assertEquals("Item Not Found: NOPE-1", ShadowToast.getTextOfLatestToast());

            // Counts reach the server before review: one open session with three lines, each
            // recorded under the logged-in user.
            List<AdjustmentSession> open = serverSessions(app, false);
            assertEquals(1, open.size());
            assertEquals("Sales Floor", open.get(0).location);
            assertEquals(3, open.get(0).itemList.size());
            for (Object line : open.get(0).itemList)
                assertEquals("MANAGER", ((InventoryItem) line).user);

            app.showReviewAdjustmentsScreen();
            reviewLine(app, 0).editicon.performClick();
            // The session count field is focused and its text selected so the keyed 9 replaces 12.
            app.countItemsScreen.thisSessionCountEditText.requestFocus();
            app.countItemsScreen.thisSessionCountEditText.selectAll();
            count(app, "9");
            app.showReviewAdjustmentsScreen();
            reviewLine(app, 2).deleteIcon.performClick();
            answerYes();
            assertEquals(2, app.reviewAdjustmentsScreen.itemList.size());

            // Sending asks for confirmation and then returns home. The session moves from the open
            // list to the sent list and keeps its name.
            app.reviewAdjustmentsScreen.sendToAccountingButton.performClick();
            answerYes();
            assertTrue(app.homeScreen.isShowing());
            assertEquals(9, onHand(app, "1001"), 0);
            assertEquals(7, onHand(app, "96385074"), 0);
            assertEquals(4, onHand(app, "ABC-123"), 0);
            assertTrue(serverSessions(app, false).isEmpty());
            assertEquals("Aisle 1", serverSessions(app, true).get(0).name);
        }
    }

    /**
     * Checks four things. An empty name keeps Start disabled, and a second name makes a second
     * session. The session view edits the current session in place. A known name in other letter
     * case reopens that session.
     */
    @Test
    public void startNewSessionMakesANewOneUpdateRenamesTheCurrentAndAKnownNameOpensIt() throws Exception {
        try (AppRun run = new AppRun()) {
            AccuCount app = run.login("1234").app;
            startSession(app, "Aisle 1", 0);
            scanAndCount(app, "1001", "3");

            app.showHomeScreen();
            app.homeScreen.adjustButton.performClick();
            loaded(app);
            app.openSessionScreen.thisStartButton.performClick();
            ((View) app.newSessionScreen.locationList.get(0)).performClick();
            // A location is picked but no name is typed, so Start must stay disabled.
            assertFalse(app.newSessionScreen.thisStartButton.isEnabled());
            startSession(app, "Aisle 2", 1);
            List<AdjustmentSession> open = serverSessions(app, false);
            assertEquals(2, open.size());
            assertEquals("Aisle 1", open.get(0).name);
            assertEquals(1, open.get(0).itemList.size());
            assertEquals("Aisle 2", open.get(1).name);

            // Tapping the session view on the search screen reopens the session screen for the
            // current session, with Start enabled.
            app.searchAdjustmentItemsScreen.sessionView.performClick();
            assertTrue(app.newSessionScreen.thisStartButton.isEnabled());
            app.newSessionScreen.sessionEditText.setText("Back Shelf");
            app.newSessionScreen.thisStartButton.performClick();
            open = serverSessions(app, false);
            assertEquals(2, open.size());
            // Renaming adds no session: there are still two, and the second is now Back Shelf and
            // still in Back Room.
            assertEquals("Back Shelf", open.get(1).name);
            assertEquals("Back Room", open.get(1).location);

            // AISLE 1 differs from Aisle 1 only in case, and its location differs too. Yet no
            // message appears, and the first session becomes current with its count of 3 from
            // 1001.
            startSession(app, "AISLE 1", 1);
            assertTrue(app.messageDialog == null || !app.messageDialog.isShowing());
            assertEquals(open.get(0).id, app.currentSession.id);
            assertEquals(3, app.currentSession.getCurrentTotalCount(), 0);
        }
    }

    /**
     * Deleting lines one at a time removes them from the server session, and removing the last
     * line removes the whole session. A session with no lines is deleted from its own session
     * screen, and the app returns home.
     */
    @Test
    public void deletingALineTheLastLineOrAnEmptySessionDeletesItOnTheServer() throws Exception {
        try (AppRun run = new AppRun()) {
            AccuCount app = run.login("1234").app;
            startSession(app, "Aisle 1", 0);
            scanAndCount(app, "1001", "2");
            scanAndCount(app, "1002", "4");
            app.showReviewAdjustmentsScreen();
            reviewLine(app, 1).deleteIcon.performClick();
            answerYes();
            List<AdjustmentSession> open = serverSessions(app, false);
            // Only 1001 remains, so the deletion hit the line scanned second.
            assertEquals(1, open.get(0).itemList.size());
            assertEquals("1001", ((InventoryItem) open.get(0).itemList.get(0)).code);
            reviewLine(app, 0).deleteIcon.performClick();
            answerYes();
            assertTrue(serverSessions(app, false).isEmpty());

            startSession(app, "Empty", 0);
            assertEquals(1, serverSessions(app, false).size());
            app.searchAdjustmentItemsScreen.sessionView.performClick();
            app.newSessionScreen.thisDeleteButton.performClick();
            answerYes();
            assertTrue(app.homeScreen.isShowing());
            assertTrue(serverSessions(app, false).isEmpty());
        }
    }
}
