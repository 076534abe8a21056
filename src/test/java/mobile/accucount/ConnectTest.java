/*
 * Tests reaching the server: the connection screen's port and reachability checks and the restart
 * that keeps a working address. Also covered are the fallback to that screen when the server is
 * gone, passcode login, a reply cut short, and the network scan. Servers are real programs started
 * through AppRun, or a plain loopback socket for the reply test. Try-with-resources closes each
 * one so ports are freed between tests.
 */
package mobile.accucount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /** Types an address and port on the connection screen and presses its button. */
    static void connect(AccuCount app, String address, String port) {
        app.serverConnectionScreen.serverAddressEditText.setText(address);
        app.serverConnectionScreen.serverPortEditText.setText(port);
        app.serverConnectionScreen.doneButton.performClick();
    }

    @Test
    public void typedAddressIsCheckedSavedAndUsedAtTheNextStart() throws Exception {
        try (AppRun.Program server = AppRun.server(0)) {
            AccuCount app = Robolectric.buildActivity(AccuCount.class).setup().get();
            // Port 80 is rejected with a range message, and the connection screen stays up.
            connect(app, "127.0.0.1", "80");
            assertEquals("Port number out of range", ShadowToast.getTextOfLatestToast());
            assertTrue(app.serverConnectionScreen.isShowing());

            // A server is started, closed and awaited to get a local port with nothing listening,
            // so the connection attempt fails.
            AppRun.Program gone = AppRun.server(0);
            gone.close();
            gone.process.waitFor();
            connect(app, "127.0.0.1", "" + gone.port);
            assertEquals("Could not connect to server", ShadowToast.getTextOfLatestToast());
            assertTrue(app.serverConnectionScreen.isShowing());

            connect(app, "127.0.0.1", "" + server.port);
            // A working address finishes this activity and starts a new one. Building from that
            // intent shows the port was saved and the new start goes straight to the login pad.
            assertTrue(app.isFinishing());
            Intent restart = shadowOf(app).getNextStartedActivity();
            AccuCount restarted = Robolectric.buildActivity(AccuCount.class, restart).setup().get();
            assertEquals("" + server.port, restarted.serverPort);
            assertTrue(restarted.loginNumberPad.isShowing());
        }
    }

    @Test
    public void serverThatStoppedAnsweringSendsTheUserBackToTheConnectionScreen() throws Exception {
        try (AppRun run = new AppRun()) {
            // The server is stopped and its exit awaited before a fresh activity starts, so the
            // saved address cannot be reached.
            run.server.close();
            run.server.process.waitFor();
            AccuCount again = Robolectric.buildActivity(AccuCount.class).setup().get();
            assertEquals("Could not connect to server", ShadowToast.getTextOfLatestToast());
            assertTrue(again.serverConnectionScreen.isShowing());
        }
    }

    @Test
    public void loginWithRightAndWrongPasscodes() throws Exception {
        try (AppRun run = new AppRun()) {
            // A passcode the server does not know leaves the pad showing with a toast.
            run.login("1111");
            assertEquals("User not found. Please try again.", ShadowToast.getTextOfLatestToast());
            assertTrue(run.app.loginNumberPad.isShowing());

            TextView bullets = run.app.loginNumberPad.passwordText;
            // A down touch and an up touch at the middle of the bullets, one pixel from the top,
            // make a tap. Afterwards the plain password view must be visible.
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                bullets.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bullets.getWidth() / 2, 1, 0));
            assertEquals(View.VISIBLE, run.app.loginNumberPad.password.getVisibility());

            run.login("1234");
            assertTrue(run.app.homeScreen.isShowing());
            // Passcode 1234 belongs to MANAGER, the user the adjustment tests expect on every
            // counted line.
            assertEquals("MANAGER", run.app.currentUser.id);
        }
    }

    @Test
    public void aReplyThatStopsHalfwayIsAnErrorNotData() throws Exception {
        // A backlog of one on the loopback address is enough for the single client socket, which
        // the server accepts as peer.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket peer = server.accept()) {
            // The peer writes an unfinished reply and keeps the connection open, so the reader can
            // only wait for more. With a 500 ms timeout, sendRequest must throw instead of
            // returning the partial text.
            peer.getOutputStream().write("<POSServerReply><Status>OK".getBytes());
            socket.setSoTimeout(500);
            assertThrows(SocketTimeoutException.class, () -> new Utility().sendRequest(socket, "<POSServerRequest/>"));
        }
    }

    @Test
    public void serverScanFindsTheServerOnThisMachine() throws Exception {
        // Started with 10000, which the scan is expected to report as the port.
        try (AppRun.Program server = AppRun.server(10000)) {
            AccuCount app = Robolectric.buildActivity(AccuCount.class).setup().get();
            app.performServerScan();
            // The scan runs in the background, so the check polls for up to 20 seconds for the
            // loopback address and the connection screen.
            assertTrue(AppRun.waitFor(() -> "127.0.0.1".equals(app.serverAddress) && app.serverConnectionScreen.isShowing(), 20000));
            assertEquals("10000", app.serverPort);
        }
    }
}
