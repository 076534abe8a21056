// Stand-in for the handheld device (screen, touch, keys, camera) that runs the app under Robolectric:
// the camera. It keeps the cameras the app opens, gives a SurfaceView on screen its surface (the
// holder callbacks a real window makes), and turns an image file into an NV21 preview frame.
package handheld;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

public class Lens {
    static final List<Camera> OPENED = Collections.synchronizedList(new ArrayList<>());
    /** SurfaceViews whose surface exists, with the holder handed to their callbacks. */
    static final Map<SurfaceView, SurfaceHolder> LIVE = new IdentityHashMap<>();

    @Implements(Camera.class)
    public static class CameraShadow extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            return open(0);
        }

        @Implementation
        protected static Camera open(int id) {
            Camera c = ShadowCamera.open(id);
            OPENED.add(c);
            return c;
        }
    }

    /** Creates the surfaces of the SurfaceViews now on screen and destroys those gone, as a window does. */
    static void surfaces(List<SurfaceView> shown) {
        for (SurfaceView v : shown) {
            if (LIVE.containsKey(v)) continue;
            SurfaceHolder holder = holder(v);
            LIVE.put(v, holder);
            List<SurfaceHolder.Callback> callbacks = new ArrayList<>(fake(v).getCallbacks());
            for (SurfaceHolder.Callback cb : callbacks) cb.surfaceCreated(holder);
            for (SurfaceHolder.Callback cb : callbacks) cb.surfaceChanged(holder, fake(v).getRequestedFormat(), v.getWidth(), v.getHeight());
        }
        for (SurfaceView v : new ArrayList<>(LIVE.keySet())) {
            if (shown.contains(v)) continue;
            SurfaceHolder holder = LIVE.remove(v);
            for (SurfaceHolder.Callback cb : new ArrayList<>(fake(v).getCallbacks())) cb.surfaceDestroyed(holder);
        }
    }

    static ShadowSurfaceView.FakeSurfaceHolder fake(SurfaceView v) {
        return ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
    }

    /** Robolectric's holder, with a surface and a frame as a real window's holder has. */
    static SurfaceHolder holder(SurfaceView v) {
        ShadowSurfaceView.FakeSurfaceHolder fake = fake(v);
        Surface surface = new Surface();
        return (SurfaceHolder) Proxy.newProxyInstance(Lens.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class}, (p, m, a) -> {
            if (m.getName().equals("getSurface")) return surface;
            if (m.getName().equals("getSurfaceFrame")) return new Rect(0, 0, v.getWidth(), v.getHeight());
            if (m.getName().equals("isCreating")) return false;
            try {
                return m.invoke(fake, a);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    /** Shows the previewing camera the picture in a file; says what happened. */
    static String show(File file) throws IOException {
        Camera camera = null;
        synchronized (OPENED) {
            for (Camera c : OPENED) {
                ShadowCamera s = Shadow.extract(c);
                if (!s.isReleased() && s.isPreviewing()) camera = c;
            }
        }
        if (camera == null) return "no camera is previewing (start the app's camera scanner first)";
        Camera.Parameters p = camera.getParameters();
        Camera.Size size = p.getPreviewSize();
        if (size == null || size.width <= 0 || size.height <= 0) {
            p.setPreviewSize(640, 480);
            camera.setParameters(p);
            size = camera.getParameters().getPreviewSize();
        }
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(nv21(file, size.width, size.height));
        return "camera frame " + size.width + "x" + size.height + " from " + file;
    }

    /** The picture fitted (aspect kept, on white) into w x h, as NV21: luminance, then VU at 128. */
    static byte[] nv21(File file, int w, int h) throws IOException {
        BufferedImage img = ImageIO.read(file);
        if (img == null) throw new IOException("not an image: " + file);
        BufferedImage frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        double scale = Math.min((double) w / img.getWidth(), (double) h / img.getHeight());
        int sw = (int) Math.round(img.getWidth() * scale), sh = (int) Math.round(img.getHeight() * scale);
        g.drawImage(img, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
        g.dispose();
        byte[] out = new byte[w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = frame.getRGB(x, y);
                int r = (rgb >> 16) & 255, gr = (rgb >> 8) & 255, b = rgb & 255;
                out[y * w + x] = (byte) Math.min(255, Math.round(0.299 * r + 0.587 * gr + 0.114 * b));
            }
        }
        for (int i = w * h; i < out.length; i++) out[i] = (byte) 128;
        return out;
    }
}
