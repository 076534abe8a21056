package mobile.accucount;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app started as Android starts it, with a saved server address that points at the server
 * stand-in on 127.0.0.1.
 */
class AppRun implements AutoCloseable {
    final Program server;
    final AccuCount app;

    /**
     * A stand-in that is a program of its own (the server, the printer), run on port (0: any free
     * one); output holds what it prints once it listens.
     */
    static class Program implements AutoCloseable {
        final Process process;
        final int port;
        final List<String> output = new CopyOnWriteArrayList<>();

        Program(String mainClass, int port) throws IOException {
            // Runs in the test JVM's own java with the compiled test classes; its errors go to the
            // test's error output.
            process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/test-classes",
                    mainClass, "--port", "" + port).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String listening = out.readLine();
            // The first line printed ends in ":port", so with port 0 this reads the port actually
            // chosen.
            this.port = Integer.parseInt(listening.substring(listening.lastIndexOf(':') + 1));
            // The rest is read on its own thread so a full pipe never blocks the child; as a
            // daemon it doesn't keep the JVM alive.
            Thread reader = new Thread(() -> out.lines().forEach(output::add));
            reader.setDaemon(true);
            reader.start();
        }

        @Override
        public void close() {
            // Doesn't wait for the process to end; callers that need it gone call waitFor.
            process.destroyForcibly();
        }
    }

    static Program server(int port) throws IOException {
        return new Program("accuserver.AccuServer", port);
    }

    AppRun() throws Exception {
        server = server(0);
        // Committed before the activity is built, so it reads this address when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("AccuCount", Context.MODE_PRIVATE).edit()
                .putString("ConfigName", "AccuCount").putString("ServerAddress", "127.0.0.1")
                .putString("ServerPort", "" + server.port).commit();
        app = Robolectric.buildActivity(AccuCount.class).setup().get();
    }

    AppRun login(String passcode) {
        login(app, passcode);
        return this;
    }

    /** Keys the passcode on the app's PIN pad and presses its login button. */
    static AccuCount login(AccuCount app, String passcode) {
        for (char digit : passcode.toCharArray()) {
            // Button.class skips other text views that show the same digit.
            find(app.loginNumberPad.main, String.valueOf(digit), Button.class).performClick();
        }
        app.loginNumberPad.loginButton.performClick();
        settle();
        return app;
    }

    /** Answers Yes on the latest alert dialog. */
    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Clicks the view under root whose text is text. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
    }

    static View find(View view, String text) {
        return find(view, text, TextView.class);
    }

    static View find(View view, String text, Class<? extends TextView> kind) {
        // contentEquals compares the text's characters, whatever CharSequence type getText
        // returns.
        if (kind.isInstance(view) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main thread's pending work, letting worker threads deliver what they post. */
    static void settle() {
        // The condition never holds, so this always runs the full 300 ms.
        waitFor(() -> false, 300);
    }

    /** Runs the main thread until done holds, for at most millis; says whether it held. */
    static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // idle runs only the main thread's queue; the sleep gives worker threads time to post
            // their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and reports false.
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    @Override
    public void close() {
        server.close();
    }
}
