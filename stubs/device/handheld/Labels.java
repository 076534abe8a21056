// Stand-in for the handheld device (screen, touch, keys, camera) that runs the app under Robolectric:
// the labels the app draws into images. Text laid out into a bitmap is recorded for that bitmap and
// follows it when the bitmap is drawn onto, or copied into, another one, so a view's label is the
// text recorded for the bitmaps behind its background or image.
package handheld;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.shadows.ShadowNativeCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public class Labels {
    /** The texts drawn into each bitmap, in drawing order. */
    static final Map<Bitmap, Set<String>> TEXTS = Collections.synchronizedMap(new WeakHashMap<>());

    static void add(Bitmap target, Iterable<String> texts) {
        if (target == null) return;
        synchronized (TEXTS) {
            for (String s : texts) {
                if (s == null || s.trim().isEmpty()) continue;
                TEXTS.computeIfAbsent(target, b -> new LinkedHashSet<>()).add(s.trim().replaceAll("\\s+", " "));
            }
        }
    }

    static void copy(Bitmap from, Bitmap to) {
        if (from == null || to == null || from == to) return;
        List<String> texts;
        synchronized (TEXTS) {
            Set<String> s = TEXTS.get(from);
            if (s == null) return;
            texts = new ArrayList<>(s);
        }
        add(to, texts);
    }

    static Bitmap target(Canvas canvas) {
        return canvas == null ? null : (Bitmap) ReflectionHelpers.getField(canvas, "mBitmap");
    }

    /** The label of a view: the texts drawn into its background's or image's bitmaps, joined. */
    static String of(View v) {
        Set<String> out = new LinkedHashSet<>();
        collect(v.getBackground(), out, 0);
        if (v instanceof ImageView) collect(((ImageView) v).getDrawable(), out, 0);
        if (v instanceof TextView) for (Drawable d : ((TextView) v).getCompoundDrawables()) collect(d, out, 0);
        return String.join(" ", out);
    }

    static void collect(Drawable d, Set<String> out, int depth) {
        if (d == null || depth > 8) return;
        if (d instanceof BitmapDrawable) {
            Set<String> s = TEXTS.get(((BitmapDrawable) d).getBitmap());
            if (s != null) synchronized (TEXTS) { out.addAll(s); }
        } else if (d instanceof DrawableContainer) {
            // StateListDrawable, LevelListDrawable...: any state's image
            Drawable[] children = ((DrawableContainer.DrawableContainerState) d.getConstantState()).getChildren();
            for (Drawable c : children) collect(c, out, depth + 1);
        } else if (d instanceof LayerDrawable) {
            LayerDrawable l = (LayerDrawable) d;
            for (int i = 0; i < l.getNumberOfLayers(); i++) collect(l.getDrawable(i), out, depth + 1);
        } else if (d instanceof DrawableWrapper) {
            collect(((DrawableWrapper) d).getDrawable(), out, depth + 1);
        }
    }

    /** Text laid out onto a canvas: recorded for the canvas's bitmap. */
    @Implements(Layout.class)
    public static class LayoutShadow {
        @RealObject Layout real;

        @Implementation
        protected void draw(Canvas canvas) {
            CharSequence text = real.getText();
            if (text != null) add(target(canvas), Collections.singletonList(text.toString()));
            reflector(LayoutReflector.class, real).draw(canvas);
        }
    }

    @ForType(Layout.class)
    interface LayoutReflector {
        @Direct
        void draw(Canvas canvas);
    }

    /** A bitmap drawn onto a canvas: its texts go to the canvas's bitmap too. */
    @Implements(value = Canvas.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class CanvasShadow extends ShadowNativeCanvas {
        @RealObject Canvas canvas;

        @Implementation
        protected void drawBitmap(Bitmap b, float left, float top, Paint p) {
            copy(b, target(canvas));
            reflector(CanvasReflector.class, canvas).drawBitmap(b, left, top, p);
        }

        @Implementation
        protected void drawBitmap(Bitmap b, Rect src, RectF dst, Paint p) {
            copy(b, target(canvas));
            reflector(CanvasReflector.class, canvas).drawBitmap(b, src, dst, p);
        }

        @Implementation
        protected void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
            copy(b, target(canvas));
            reflector(CanvasReflector.class, canvas).drawBitmap(b, src, dst, p);
        }

        @Implementation
        protected void drawBitmap(Bitmap b, Matrix m, Paint p) {
            copy(b, target(canvas));
            reflector(CanvasReflector.class, canvas).drawBitmap(b, m, p);
        }
    }

    @ForType(Canvas.class)
    interface CanvasReflector {
        @Direct
        void drawBitmap(Bitmap b, float left, float top, Paint p);

        @Direct
        void drawBitmap(Bitmap b, Rect src, RectF dst, Paint p);

        @Direct
        void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p);

        @Direct
        void drawBitmap(Bitmap b, Matrix m, Paint p);
    }

    /** A copied bitmap keeps its texts. */
    @Implements(value = Bitmap.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class BitmapShadow extends ShadowNativeBitmap {
        @RealObject Bitmap bitmap;

        @Implementation
        protected Bitmap copy(Bitmap.Config config, boolean mutable) {
            Bitmap b = reflector(BitmapCopier.class, bitmap).copy(config, mutable);
            Labels.copy(bitmap, b);
            return b;
        }
    }

    @ForType(Bitmap.class)
    interface BitmapCopier {
        @Direct
        Bitmap copy(Bitmap.Config config, boolean mutable);
    }
}
