// Stand-in for the handheld device (screen, touch, keys, camera) that runs the app under Robolectric:
// starts AccuCount as Android would, reads commands from standard input one per line and after each
// prints what is on screen (texts, labels drawn into images, dialogs, options menu, toasts).
package handheld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import mobile.accucount.AccuCount;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-normal-long-notround-port-xxhdpi",
        shadows = {Labels.LayoutShadow.class, Labels.CanvasShadow.class, Labels.BitmapShadow.class, Lens.CameraShadow.class})
public class Handheld {
    static final File PREFS = new File("target/handheld/shared_prefs");
    static final String HELP = "? commands: tap X Y | tap TEXT | type TEXT | key NAME | back | menu | menu TEXT"
            + " | camera FILE | wait [SECONDS] | shot FILE | quit";
    final PrintStream out = System.out;
    ActivityController<AccuCount> controller;
    AccuCount app;
    ShadowLooper looper;
    Menu menu;
    int toastsSeen;
    volatile boolean ended;

    /** Runs the device without JUnit's banner (org.junit.runner.JUnitCore handheld.Handheld works too). */
    public static void main(String[] args) {
        org.junit.runner.Result r = new JUnitCore().run(Handheld.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        looper = shadowOf(Looper.getMainLooper());
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> out.println("[device] uncaught in thread " + t.getName() + ": " + e));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (ended) return;
            savePrefs();
            out.println("[device] the app ended its process (System.exit): the device is off");
            out.flush();
        }));
        restorePrefs();
        launch(null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; app != null && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            out.println("> " + line);
            long wait = 2500;
            try {
                wait = command(line);
            } catch (Throwable e) {
                report(e);
            }
            if (wait < 0) continue;
            after(wait);
        }
        ended = true;
        savePrefs();
        out.println("[device] off");
    }

    void after(long wait) {
        try {
            if (!settle(wait, wait > 2500 ? 700 : 300)) out.println("[device] still busy after " + wait / 1000.0 + " s");
            restarted();
        } catch (Throwable e) {
            report(e);
        }
        try {
            if (app != null) show();
        } catch (Throwable e) {
            report(e);
        }
        savePrefs();
        out.flush();
    }

    void report(Throwable e) {
        out.println("[device] exception: " + e);
        StackTraceElement[] st = e.getStackTrace();
        for (int i = 0; i < Math.min(6, st.length); i++) out.println("    at " + st[i]);
        if (e.getCause() != null && e.getCause() != e) out.println("  caused by: " + e.getCause());
    }

    void launch(Intent intent) {
        controller = intent == null ? Robolectric.buildActivity(AccuCount.class) : Robolectric.buildActivity(AccuCount.class, intent);
        out.println("[device] starting AccuCount" + (PREFS.isDirectory() ? " (saved preferences from " + PREFS + ")" : ""));
        controller.setup();
        app = controller.get();
        after(4000);
    }

    /** Runs one command; returns how long to let the app settle afterwards, or -1 to print nothing. */
    long command(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        boolean menuWasOpen = menu != null;
        if (!w[0].equals("wait") && !w[0].equals("shot")) menu = null;
        switch (w[0]) {
            case "tap":
                String[] xy = arg.split("\\s+");
                if (xy.length == 2 && xy[0].matches("-?\\d+") && xy[1].matches("-?\\d+")) {
                    tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                } else if (!arg.isEmpty()) {
                    if (menuWasOpen && pickMenu(arg, false)) return 2500;
                    Item it = find(arg);
                    if (it == null) return -1;
                    out.println("[device] tap \"" + it.text + "\" at " + it.x + "," + it.y);
                    tap(it.x, it.y);
                } else {
                    out.println(HELP);
                    return -1;
                }
                return 2500;
            case "type":
                KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(arg.toCharArray());
                if (events == null) {
                    long now = SystemClock.uptimeMillis();
                    key(new KeyEvent(now, arg, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
                } else {
                    for (KeyEvent e : events) key(e);
                }
                return 2500;
            case "key":
                int code = keyCode(arg);
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    out.println("[device] no such key: " + arg);
                    return -1;
                }
                press(code);
                if (code == KeyEvent.KEYCODE_MENU) openMenu();
                return 2500;
            case "back":
                press(KeyEvent.KEYCODE_BACK);
                return 2500;
            case "menu":
                if (arg.isEmpty()) {
                    press(KeyEvent.KEYCODE_MENU);
                    openMenu();
                } else {
                    pickMenu(arg, true);
                }
                return 2500;
            case "camera":
                out.println("[device] " + Lens.show(new File(arg)));
                return 2500;
            case "wait":
                return (long) ((arg.isEmpty() ? 15 : Double.parseDouble(arg)) * 1000);
            case "shot":
                shot(new File(arg));
                return -1;
            default:
                out.println(HELP);
                return -1;
        }
    }

    // ---- the app's lifecycle and its time

    /**
     * Lets the app run as time passes: the main looper's clock follows real time, and the app is busy
     * while the main looper gets work from other threads, a progress dialog shows, or a thread runs
     * the app's code. Returns once nothing has happened for quietMs, false if still busy after maxMs.
     */
    boolean settle(long maxMs, long quietMs) throws InterruptedException {
        long start = System.nanoTime() / 1000000, last = start, prev = start;
        while (true) {
            long now = System.nanoTime() / 1000000;
            boolean busy = !looper.isIdle();
            looper.idleFor(Duration.ofMillis(Math.max(1, now - prev)));
            prev = now;
            Lens.surfaces(surfaceViews());
            busy |= !looper.isIdle() || progressShowing() || appThreadBusy();
            if (busy) last = now;
            if (now - last >= quietMs) return true;
            if (now - start >= maxMs) return false;
            Thread.sleep(30);
        }
    }

    boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d instanceof android.app.ProgressDialog) return true;
        return false;
    }

    boolean appThreadBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement f : e.getValue()) {
                String c = f.getClassName();
                if (c.startsWith("mobile.accucount.") || c.startsWith("com.zebra.") || c.startsWith("com.google.mlkit.")) return true;
            }
        }
        return false;
    }

    /** The app finished itself: if it launched itself again, start the new activity as Android does. */
    void restarted() {
        Intent relaunch = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(AccuCount.class.getName())) relaunch = i;
            else out.println("[device] the app started " + i + " (nothing on this device answers it)");
        }
        if (!app.isFinishing() && relaunch == null) return;
        try {
            controller.pause().stop().destroy();
        } catch (Throwable e) {
            report(e);
        }
        Lens.surfaces(new ArrayList<>());
        if (relaunch == null) {
            out.println("[device] the app closed");
            app = null;
            return;
        }
        out.println("[device] the app restarts itself");
        savePrefs();
        launch(relaunch);
    }

    void restorePrefs() throws Exception {
        File[] saved = PREFS.listFiles();
        if (saved == null) return;
        File dir = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
        dir.mkdirs();
        for (File f : saved) Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    void savePrefs() {
        try {
            File[] files = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs").listFiles();
            if (files == null) return;
            PREFS.mkdirs();
            for (File f : files) {
                if (f.getName().endsWith(".xml")) Files.copy(f.toPath(), new File(PREFS, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Throwable e) {
            out.println("[device] could not save preferences: " + e);
        }
    }

    // ---- touch, keys, menu

    void tap(int x, int y) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        looper.idleFor(Duration.ofMillis(60));
        touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    void touch(MotionEvent e) {
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        ShadowUiAutomation.injectInputEvent(e);
        e.recycle();
    }

    void key(KeyEvent e) {
        long now = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(KeyEvent.changeTimeRepeat(e, now, 0));
        looper.idle();
    }

    void press(int code) {
        long now = SystemClock.uptimeMillis();
        key(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        key(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
    }

    static int keyCode(String name) {
        String n = name.toUpperCase(Locale.ROOT);
        if (n.startsWith("KEYCODE_")) n = n.substring(8);
        if (n.isEmpty()) return KeyEvent.KEYCODE_UNKNOWN;
        return KeyEvent.keyCodeFromString("KEYCODE_" + n);
    }

    /** The options menu as the app builds it when Menu is pressed. */
    void openMenu() {
        RoboMenu m = new RoboMenu(app);
        app.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
        app.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
        menu = m.size() > 0 ? m : null;
        if (menu == null) out.println("[device] the app has no options menu");
    }

    boolean pickMenu(String title, boolean open) {
        if (open || menu == null) openMenu();
        if (menu == null) return false;
        MenuItem hit = null;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem it = menu.getItem(i);
            if (it.isVisible() && it.getTitle() != null && norm(it.getTitle()).equals(norm(title))) hit = it;
        }
        menu = null;
        if (hit == null) {
            if (open) out.println("[device] no menu item \"" + title + "\"");
            return false;
        }
        out.println("[device] menu \"" + hit.getTitle() + "\"");
        app.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, hit);
        return true;
    }

    // ---- what is on screen

    static class Item {
        String text;
        View view;
        int x, y, top, left;
        boolean tappable;
    }

    /** The app's windows, bottom first: the activity's, then dialogs and pop-ups. */
    List<View> windows() {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        List<ViewRootImpl> roots = ReflectionHelpers.getField(g, "mRoots");
        List<View> result = new ArrayList<>();
        if (app == null) return result;
        Object token = app.getWindow().getDecorView().getApplicationWindowToken();
        for (ViewRootImpl r : new ArrayList<>(roots)) {
            View v = r.getView();
            if (v != null && v.isShown() && v.getApplicationWindowToken() == token) result.add(v);
        }
        return result;
    }

    List<SurfaceView> surfaceViews() {
        List<View> all = new ArrayList<>();
        for (View w : windows()) walk(w, all);
        List<SurfaceView> s = new ArrayList<>();
        for (View v : all) if (v instanceof SurfaceView && v.getWidth() > 0 && v.getHeight() > 0) s.add((SurfaceView) v);
        return s;
    }

    static void walk(View v, List<View> into) {
        if (v.getVisibility() != View.VISIBLE) return;
        into.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), into);
        }
    }

    /** The visible views of a window that show a text or an image label, in screen order. */
    List<Item> items(View window) {
        List<View> views = new ArrayList<>();
        walk(window, views);
        List<Item> items = new ArrayList<>();
        int[] at = new int[2];
        window.getLocationOnScreen(at);
        for (View v : views) {
            Rect r = new Rect();
            if (!v.getGlobalVisibleRect(r) || r.isEmpty()) continue;
            String text = text(v);
            boolean tappable = false;
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) tappable |= p.isClickable();
            if (text.isEmpty() && !(v.isClickable() && (v.getBackground() != null || !(v instanceof ViewGroup)))) continue;
            Item it = new Item();
            it.view = v;
            it.tappable = tappable;
            it.text = text.isEmpty() ? "?" : text;
            it.left = r.left + at[0];
            it.top = r.top + at[1];
            it.x = r.centerX() + at[0];
            it.y = r.centerY() + at[1];
            items.add(it);
        }
        items.sort((a, b) -> a.top != b.top ? Integer.compare(a.top, b.top) : Integer.compare(a.left, b.left));
        return items;
    }

    /** A view's text as shown, or else the label drawn into its image. */
    static String text(View v) {
        String s = "";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence c = t.getText();
            s = c == null ? "" : c.toString();
            if (t.getTransformationMethod() instanceof PasswordTransformationMethod) s = s.replaceAll(".", "*");
        }
        s = s.replaceAll("\\s*\\n\\s*", " / ").trim();
        return s.isEmpty() ? Labels.of(v) : s;
    }

    String describe(Item it) {
        View v = it.view;
        String s = it.text;
        if (v instanceof EditText) {
            CharSequence hint = ((EditText) v).getHint();
            s = "edit: " + (s.equals("?") ? (hint == null ? "" : "(" + hint + ")") : s);
            s = "[" + s + "]";
        } else if (v instanceof CompoundButton) {
            s = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + s;
        } else if (it.tappable) {
            s = "[" + s + "]";
        }
        return (v.isFocused() ? "* " : "  ") + s + "  @" + it.x + "," + it.y;
    }

    void show() {
        List<View> windows = windows();
        for (View w : windows) {
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            if (w == app.getWindow().getDecorView()) {
                out.println("--- screen ---");
            } else {
                Dialog d = dialogOf(w);
                CharSequence title = d == null ? null : ((ShadowDialog) Shadow.extract(d)).getTitle();
                out.println("--- " + (d == null ? "window" : "dialog " + d.getClass().getSimpleName())
                        + (title == null || title.length() == 0 ? "" : " \"" + title + "\"")
                        + " at " + at[0] + "," + at[1] + " size " + w.getWidth() + "x" + w.getHeight() + " ---");
            }
            for (Item it : items(w)) out.println(describe(it));
        }
        if (menu != null) {
            out.println("--- options menu ---");
            for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) out.println("  [" + menu.getItem(i).getTitle() + "]");
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            View view = toasts.get(toastsSeen).getView();
            out.println("toast: " + (text != null ? text : view instanceof TextView ? ((TextView) view).getText() : view));
        }
    }

    static Dialog dialogOf(View decor) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.getWindow() != null && d.getWindow().peekDecorView() == decor) return d;
        return null;
    }

    static String norm(CharSequence s) {
        return s.toString().replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
    }

    /** The visible view showing TEXT, topmost window first: exact match, else the only one containing it. */
    Item find(String text) {
        String want = norm(text);
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<Item> exact = new ArrayList<>(), part = new ArrayList<>();
            for (Item it : items(windows.get(i))) {
                String t = norm(it.text);
                if (t.equals(want)) exact.add(it);
                else if (t.contains(want)) part.add(it);
            }
            List<Item> hits = !exact.isEmpty() ? exact : part;
            if (hits.size() > 1) {
                List<Item> tappable = new ArrayList<>();
                for (Item it : hits) if (it.tappable) tappable.add(it);
                if (tappable.size() == 1) hits = tappable;
            }
            if (hits.size() == 1) return hits.get(0);
            if (hits.size() > 1) {
                out.print("[device] \"" + text + "\" is ambiguous:");
                for (Item it : hits) out.print(" \"" + it.text + "\"@" + it.x + "," + it.y);
                out.println();
                return null;
            }
        }
        out.println("[device] nothing on screen shows \"" + text + "\"");
        return null;
    }

    /** A PNG of the screen: the activity's window with dialogs and pop-ups over it where they are. */
    void shot(File file) throws Exception {
        looper.idle();
        View decor = app.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screen);
        c.drawColor(0xff000000);
        for (View w : windows()) {
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if (w != decor && lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                c.drawColor(Math.round(lp.dimAmount * 255) << 24);
            }
            c.save();
            c.translate(at[0], at[1]);
            w.draw(c);
            c.restore();
        }
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        out.println("[device] screenshot " + file + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }
}
