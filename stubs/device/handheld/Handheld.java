// Stand-in for the handheld device (screen, touch, keys, camera) that runs the app under Robolectric:
// starts AccuCount as Android would, reads commands from standard input one per line and after each
// prints what is on screen (texts, labels drawn into images, dialogs, options menu, toasts).
package handheld;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.*;
import android.widget.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import mobile.accucount.AccuCount;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** A 720x1280 (xhdpi) portrait handheld. Not a test: its name keeps it out of surefire's runs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-normal-long-notround-port-xhdpi",
        shadows = {Labels.LayoutShadow.class, Labels.CanvasShadow.class, Labels.BitmapShadow.class, Lens.CameraShadow.class})
public class Handheld {
    static final File PREFS = new File("target/handheld/shared_prefs");
    static final String HELP = "? commands: tap X Y | tap TEXT | type TEXT | key NAME | back | menu | menu TEXT"
            + " | camera FILE | wait [SECONDS] | shot FILE | quit";
    final PrintStream out = System.out;
    ActivityController<AccuCount> controller;
    AccuCount app;
    ShadowLooper looper;
    int toastsSeen;
    long lastTick = System.nanoTime() / 1000000;
    volatile boolean ended;

    /** Runs the device without JUnit's banner (org.junit.runner.JUnitCore handheld.Handheld works too). */
    public static void main(String[] args) {
        org.junit.runner.Result r = new JUnitCore().run(Handheld.class);
        r.getFailures().forEach(f -> System.out.println("[device] failed: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        looper = shadowOf(Looper.getMainLooper());
        System.setProperty("robolectric.windowManager.useRequestedSize", "true"); // dialog windows wrap and centre
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // spinners select as on a device
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> out.println("[device] uncaught in thread " + t.getName() + ": " + e));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (ended) return;
            savePrefs();
            out.println("[device] the app's process ended (System.exit): the device is off");
            out.flush();
        }));
        Application a = RuntimeEnvironment.getApplication();
        File[] saved = PREFS.listFiles(); // the preferences the app saved on earlier runs
        File dir = new File(a.getDataDir(), "shared_prefs");
        dir.mkdirs();
        for (File f : saved == null ? new File[0] : saved) Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        String[] permissions = a.getPackageManager().getPackageInfo(a.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) shadowOf(a).grantPermissions(permissions); // the user allowed them before
        launch(null);
        after(0);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String eof = new String("EOF");
        Thread reader = new Thread(() -> { // read commands aside, so that the app runs on between them
            try {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (IOException e) {
                // ends as at the end of the input
            }
            lines.add(eof);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        boolean typed = System.console() != null; // a person at a terminal: prompt, and no echo
        for (String line; app != null && prompt(typed) && (line = next(lines)) != eof; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            if (!typed) out.println("> " + line);
            long wait = 2500;
            try {
                wait = command(line);
            } catch (Throwable e) {
                report(e);
            }
            if (wait >= 0) after(wait);
        }
        ended = true;
        savePrefs();
        out.println("[device] off");
    }

    /** The next command; until it comes, the app goes on running. */
    String next(BlockingQueue<String> lines) throws InterruptedException {
        for (String line; ; ) {
            if ((line = lines.poll(30, TimeUnit.MILLISECONDS)) != null) return line;
            try {
                tick();
            } catch (Throwable e) {
                report(e);
            }
        }
    }

    boolean prompt(boolean typed) {
        if (typed) out.print("> ");
        out.flush();
        return true;
    }

    /** Lets the app settle, follows a restart, prints the screen and keeps the preferences. */
    void after(long wait) {
        try {
            if (app != null && wait > 0 && !settle(wait, wait > 2500 ? 700 : 300)) out.println("[device] still busy after " + wait / 1000.0 + " s");
            if (app != null) restarted();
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
        StackTraceElement[] st = e instanceof IOException ? new StackTraceElement[0] : e.getStackTrace();
        for (int i = 0; i < Math.min(6, st.length); i++) out.println("    at " + st[i]);
        if (e.getCause() != null && e.getCause() != e) out.println("  caused by: " + e.getCause());
    }

    void launch(Intent intent) {
        controller = intent == null ? Robolectric.buildActivity(AccuCount.class) : Robolectric.buildActivity(AccuCount.class, intent);
        out.println("[device] starting AccuCount" + (PREFS.list() != null && PREFS.list().length > 0 ? " (saved preferences from " + PREFS + ")" : ""));
        app = controller.get();
        try {
            controller.setup();
            settle(5000, 300);
        } catch (Throwable e) {
            out.println("[device] the app crashed while starting (as on a phone, it is closed):");
            report(e);
            app = null;
        }
    }

    /** Runs one command; returns how long to let the app settle afterwards, or -1 to print nothing. */
    long command(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        switch (w[0]) {
            case "tap":
                String[] xy = arg.split("\\s+");
                if (xy.length == 2 && xy[0].matches("-?\\d+") && xy[1].matches("-?\\d+")) {
                    tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                    return 2500;
                }
                if (arg.isEmpty()) {
                    out.println(HELP);
                    return -1;
                }
                Item it = find(arg, windows());
                if (it == null) return -1;
                out.println("[device] tap \"" + it.text + "\" at " + it.x + "," + it.y);
                tap(it.x, it.y);
                return 2500;
            case "type": // as a keyboard or a hardware scanner types
                KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(arg.toCharArray());
                if (events == null) events = new KeyEvent[] {new KeyEvent(SystemClock.uptimeMillis(), arg, KeyCharacterMap.VIRTUAL_KEYBOARD, 0)};
                for (KeyEvent e : events) key(e);
                return 2500;
            case "key":
                String n = arg.toUpperCase(Locale.ROOT).replaceFirst("^KEYCODE_", "");
                int code = n.isEmpty() ? KeyEvent.KEYCODE_UNKNOWN : KeyEvent.keyCodeFromString("KEYCODE_" + n);
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    out.println("[device] no such key: " + arg);
                    return -1;
                }
                press(code);
                return 2500;
            case "back":
                press(KeyEvent.KEYCODE_BACK);
                return 2500;
            case "menu": // the Menu key opens the options panel; an item is then tapped in it
                if (menuPanel() == null) {
                    Object[] panels = ReflectionHelpers.getField(app.getWindow(), "mPanels");
                    // rebuild the panel's window each time: Robolectric won't show a closed one again
                    if (panels != null && panels.length > 0 && panels[0] != null) ReflectionHelpers.setField(panels[0], "refreshDecorView", true);
                    press(KeyEvent.KEYCODE_MENU);
                }
                if (arg.isEmpty()) return 2500;
                looper.idleFor(Duration.ofMillis(100));
                View panel = menuPanel();
                Item item = find(arg, panel == null ? List.of() : List.of(panel));
                if (item == null) return -1;
                out.println("[device] menu \"" + item.text + "\"");
                tap(item.x, item.y);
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
        long start = System.nanoTime() / 1000000, last = start;
        while (true) {
            long now = System.nanoTime() / 1000000;
            if (tick()) last = now;
            if (now - last >= quietMs) return true;
            if (now - start >= maxMs) return false;
            Thread.sleep(30);
        }
    }

    /** Moves the app's clock on by the real time since the last tick and runs what is due; true if busy. */
    boolean tick() {
        long now = System.nanoTime() / 1000000;
        boolean busy = !looper.isIdle();
        looper.idleFor(Duration.ofMillis(Math.max(1, now - lastTick)));
        lastTick = now;
        Lens.surfaces(surfaceViews());
        busy |= !looper.isIdle() || appThreadBusy();
        for (Dialog d : ShadowDialog.getShownDialogs()) busy |= d instanceof ProgressDialog && d.isShowing();
        return busy;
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

    void savePrefs() {
        try {
            File[] files = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs").listFiles();
            PREFS.mkdirs();
            for (File f : files == null ? new File[0] : files) {
                if (f.getName().endsWith(".xml")) Files.copy(f.toPath(), new File(PREFS, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Throwable e) {
            out.println("[device] could not save preferences: " + e);
        }
    }

    // ---- touch and keys, delivered to the topmost window as the window manager does

    void tap(int x, int y) {
        long down = SystemClock.uptimeMillis();
        // Unlike a touchscreen, a tap here is only a down and an up 60 ms apart on the looper
        // clock, so this device cannot long-press or drag.
        touch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        looper.idleFor(Duration.ofMillis(60));
        touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    void touch(MotionEvent e) {
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        View shown = shownUnderHiddenTop();
        if (shown != null) {
            int[] at = new int[2];
            shown.getLocationOnScreen(at);
            e.offsetLocation(-at[0], -at[1]);
            shown.dispatchTouchEvent(e);
        } else ShadowUiAutomation.injectInputEvent(e);
        e.recycle();
    }

    void key(KeyEvent e) {
        KeyEvent k = KeyEvent.changeTimeRepeat(e, SystemClock.uptimeMillis(), 0);
        View shown = shownUnderHiddenTop();
        if (shown != null) shown.dispatchKeyEvent(k);
        else ShadowUiAutomation.injectInputEvent(k);
        looper.idle();
    }

    /** A hidden window (a dialog the app hid, not dismissed) takes no touches or keys: the top shown one then does. */
    View shownUnderHiddenTop() {
        List<ViewRootImpl> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mRoots");
        View top = roots.isEmpty() ? null : roots.get(roots.size() - 1).getView();
        List<View> shown = windows();
        return top != null && !top.isShown() && !shown.isEmpty() ? shown.get(shown.size() - 1) : null;
    }

    void press(int code) {
        long now = SystemClock.uptimeMillis();
        key(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        key(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
    }

    // ---- what is on screen

    static class Item {
        String text;
        View view;
        int x, y, top, left;
        boolean tappable;
    }

    /** The app's windows, bottom first: the activity's, then dialogs, pop-ups and the menu panel. */
    List<View> windows() {
        List<ViewRootImpl> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mRoots");
        List<View> result = new ArrayList<>();
        for (ViewRootImpl r : new ArrayList<>(roots)) {
            View v = r.getView();
            if (app == null || v == null || !v.isShown()) continue;
            Context c = v.getContext(); // a DecorView's is the application's: ask its window
            if (v.getClass().getName().endsWith(".DecorView")) c = ((Window) ReflectionHelpers.getField(v, "mWindow")).getContext();
            while (c instanceof ContextWrapper && c != app) c = ((ContextWrapper) c).getBaseContext();
            if (c == app) result.add(v); // not the windows a finished activity left behind
        }
        return result;
    }

    View menuPanel() {
        for (View w : windows()) {
            if (dialogOf(w) == null && ((WindowManager.LayoutParams) w.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG) return w;
        }
        return null;
    }

    static Dialog dialogOf(View decor) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.getWindow() != null && d.getWindow().peekDecorView() == decor) return d;
        return null;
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
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), into);
    }

    /** The visible, uncovered views of a window that show a text or an image label, in screen order. */
    List<Item> items(View window) {
        List<View> views = new ArrayList<>();
        walk(window, views);
        int[] at = new int[2];
        window.getLocationOnScreen(at);
        Rect[] rects = new Rect[views.size()];
        for (int i = 0; i < rects.length; i++) {
            rects[i] = new Rect();
            if (!views.get(i).getGlobalVisibleRect(rects[i])) rects[i].setEmpty();
        }
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < rects.length; i++) {
            View v = views.get(i);
            Rect r = rects[i];
            if (r.isEmpty() || covered(views, rects, i)) continue;
            String text = v instanceof SurfaceView && Lens.LIVE.containsKey(v) ? "(camera preview)" : text(v);
            if (text.isEmpty() && !(v instanceof EditText) && !(v.isClickable() && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0))) continue;
            if (text.isEmpty()) text = "? " + v.getClass().getSimpleName() + " " + r.width() + "x" + r.height() + resource(v);
            Item it = new Item();
            it.view = v;
            it.text = text;
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) it.tappable |= p.isClickable();
            it.left = r.left + at[0];
            it.top = r.top + at[1];
            it.x = r.centerX() + at[0];
            it.y = r.centerY() + at[1];
            boolean same = false; // a text drawn twice for a shadow effect shows once
            for (Item o : items) same |= o.text.equals(it.text) && Math.abs(o.x - it.x) + Math.abs(o.y - it.y) < 8;
            if (!same) items.add(it);
        }
        items.sort((a, b) -> a.top != b.top ? Integer.compare(a.top, b.top) : Integer.compare(a.left, b.left));
        return items;
    }

    /** Whether a view drawn later (not inside this one) with an opaque background hides this one's centre. */
    static boolean covered(List<View> views, Rect[] rects, int i) {
        for (int k = i + 1; k < rects.length; k++) {
            View u = views.get(k);
            Drawable bg = u.getBackground();
            if (bg == null || bg.getOpacity() == PixelFormat.TRANSPARENT || u.getAlpha() == 0) continue;
            if (!rects[k].contains(rects[i].centerX(), rects[i].centerY())) continue;
            boolean inside = false;
            for (ViewParent p = u.getParent(); p != null && !inside; p = p.getParent()) inside = p == views.get(i);
            if (!inside) return true;
        }
        return false;
    }

    /** A view's text as shown, or else the label drawn into its image. */
    static String text(View v) {
        String s = "";
        if (v instanceof TextView) {
            s = String.valueOf(((TextView) v).getText());
            if (((TextView) v).getTransformationMethod() instanceof PasswordTransformationMethod) s = s.replaceAll(".", "*");
        }
        s = s.replaceAll("\\s*\\n\\s*", " / ").trim();
        return s.isEmpty() ? Labels.of(v) : s;
    }

    /** The name of the resource an unlabeled view's image came from, if known. */
    static String resource(View v) {
        Drawable d = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground();
        Object s = d == null ? null : Shadow.extract(d);
        int id = s instanceof ShadowDrawable ? ((ShadowDrawable) s).getCreatedFromResId() : 0;
        try {
            return id == 0 ? "" : " " + v.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    String describe(Item it) {
        View v = it.view;
        String s = it.text;
        if (v instanceof EditText) {
            CharSequence hint = ((EditText) v).getHint();
            s = "[edit: " + (s.startsWith("? ") ? (hint == null ? "" : "(" + hint + ")") : s) + "]";
        } else if (v instanceof CompoundButton) {
            s = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + s;
        } else if (it.tappable) {
            s = "[" + s + "]";
        }
        return (v.isFocused() ? "* " : "  ") + s + (v.isEnabled() ? "" : " (disabled)") + "  @" + it.x + "," + it.y;
    }

    void show() {
        if (windows().isEmpty()) out.println("--- screen --- (the app shows no window)");
        for (View w : windows()) {
            List<Item> items = items(w);
            Dialog d = dialogOf(w);
            if (items.isEmpty() && d == null) continue; // a text cursor's handle, say
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            if (w == app.getWindow().getDecorView()) {
                out.println("--- screen ---");
            } else if (w == menuPanel()) {
                out.println("--- options menu ---");
            } else {
                CharSequence title = d == null ? null : ((ShadowDialog) Shadow.extract(d)).getTitle();
                out.println("--- " + (d == null ? "window" : "dialog " + d.getClass().getSimpleName())
                        + (title == null || title.length() == 0 ? "" : " \"" + title + "\"")
                        + " at " + at[0] + "," + at[1] + " size " + w.getWidth() + "x" + w.getHeight() + " ---");
            }
            for (Item it : items) out.println(describe(it));
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            View view = toasts.get(toastsSeen).getView();
            out.println("toast: " + (text != null ? text : view instanceof TextView ? ((TextView) view).getText() : view));
        }
    }

    static String norm(CharSequence s) {
        return s.toString().replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
    }

    /** The visible view showing TEXT, topmost window first: exact match, else the only one containing it. */
    Item find(String text, List<View> windows) {
        String want = norm(text);
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<Item> exact = new ArrayList<>(), part = new ArrayList<>(), tappable = new ArrayList<>();
            for (Item it : items(windows.get(i))) {
                String t = norm(it.text);
                if (t.equals(want)) exact.add(it);
                else if (t.contains(want)) part.add(it);
            }
            List<Item> hits = !exact.isEmpty() ? exact : part;
            for (Item it : hits) if (it.tappable) tappable.add(it);
            if (hits.size() > 1 && tappable.size() == 1) hits = tappable;
            if (hits.size() == 1) return hits.get(0);
            if (hits.size() > 1) {
                StringBuilder b = new StringBuilder("[device] \"" + text + "\" is ambiguous:");
                for (Item it : hits) b.append(" \"").append(it.text).append("\"@").append(it.x).append(",").append(it.y);
                out.println(b);
                return null;
            }
        }
        out.println("[device] nothing on screen shows \"" + text + "\"");
        return null;
    }

    /** A PNG of the screen: the activity's window, then dialogs (dimming what is behind), pop-ups, menu. */
    void shot(File file) throws IOException {
        looper.idle();
        View decor = app.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screen);
        c.drawColor(0xff000000);
        Paint dark = new Paint();
        dark.setColor(0xff303030);
        for (View w : windows()) {
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if (w != decor && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) c.drawColor(Math.round(lp.dimAmount * 255) << 24);
            c.save();
            c.translate(at[0], at[1]);
            w.draw(c);
            // A device shows the camera picture in the SurfaceView's own surface; this screenshot
            // paints that area flat dark grey instead.
            for (SurfaceView v : Lens.LIVE.keySet()) { // where the camera's picture shows through
                Rect r = new Rect();
                if (v.getRootView() == w && v.getGlobalVisibleRect(r)) c.drawRect(r, dark);
            }
            c.restore();
        }
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        out.println("[device] screenshot " + file + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }
}
