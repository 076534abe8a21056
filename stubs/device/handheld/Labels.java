// Stand-in for the handheld device (screen, touch, keys, camera) that runs the app under Robolectric:
// the labels the app draws into images. Text laid out onto a bitmap's canvas is recorded for that
// bitmap and follows it when the bitmap is drawn onto, or copied into, another one; a view's label is
// the text recorded for the bitmaps behind its background or image.
package handheld;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.*;
import android.graphics.drawable.*;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.shadows.ShadowNativeCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.*;

public class Labels {
    /** The texts drawn into each bitmap, in drawing order. */
    static final Map<Bitmap, Set<String>> TEXTS = Collections.synchronizedMap(new WeakHashMap<>());

    static void add(Bitmap target, Set<String> texts) {
        if (target == null || texts == null || texts.isEmpty()) return;
        synchronized (TEXTS) {
            TEXTS.computeIfAbsent(target, b -> new LinkedHashSet<>()).addAll(texts);
        }
    }

    static void copy(Bitmap from, Bitmap to) {
        if (from != null && from != to) synchronized (TEXTS) { add(to, TEXTS.get(from) == null ? null : new LinkedHashSet<>(TEXTS.get(from))); }
    }

    static Bitmap target(Canvas canvas) {
        return (Bitmap) ReflectionHelpers.getField(canvas, "mBitmap");
    }

    /** A view's label: the texts drawn into its background's, image's or compound drawables' bitmaps. */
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
            synchronized (TEXTS) {
                Set<String> s = TEXTS.get(((BitmapDrawable) d).getBitmap());
                if (s != null) out.addAll(s);
            }
        } else if (d instanceof DrawableContainer) { // StateListDrawable and the like: any state's image
            for (Drawable c : ((DrawableContainer.DrawableContainerState) d.getConstantState()).getChildren()) collect(c, out, depth + 1);
        } else if (d instanceof LayerDrawable) {
            for (int i = 0; i < ((LayerDrawable) d).getNumberOfLayers(); i++) collect(((LayerDrawable) d).getDrawable(i), out, depth + 1);
        } else if (d instanceof DrawableWrapper) {
            collect(((DrawableWrapper) d).getDrawable(), out, depth + 1);
        }
    }

    /** Text laid out onto a canvas: recorded for the canvas's bitmap (Robolectric has no Layout shadow). */
    @Implements(Layout.class)
    public static class LayoutShadow {
        @RealObject Layout real;

        @Implementation
        protected void draw(Canvas canvas) {
            CharSequence text = real.getText();
            String s = text == null ? "" : text.toString().trim().replaceAll("\\s+", " ");
            if (!s.isEmpty()) add(target(canvas), Collections.singleton(s));
            reflector(LayoutReflector.class, real).draw(canvas);
        }
    }

    @ForType(Layout.class)
    interface LayoutReflector {
        @Direct void draw(Canvas canvas);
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
        @Direct void drawBitmap(Bitmap b, float left, float top, Paint p);

        @Direct void drawBitmap(Bitmap b, Rect src, RectF dst, Paint p);

        @Direct void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p);

        @Direct void drawBitmap(Bitmap b, Matrix m, Paint p);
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
        @Direct Bitmap copy(Bitmap.Config config, boolean mutable);
    }
}
