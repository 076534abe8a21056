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
import java.util.*;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

public class Lens {
    static final List<Camera> OPENED = Collections.synchronizedList(new ArrayList<>());
    /** The SurfaceViews whose surface exists, with the holder handed to their callbacks. */
    static final Map<SurfaceView, SurfaceHolder> LIVE = new IdentityHashMap<>();

    /** Robolectric's camera, remembered when the app opens it. */
    @Implements(Camera.class)
    public static class CameraShadow extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Always camera 0 here; Android's open() takes the first back-facing camera and gives
            // null when there is none.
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
            ShadowSurfaceView.FakeSurfaceHolder fake = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
            Surface surface = new Surface(); // Robolectric's holder has none, and the app checks for one
            SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(Lens.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class}, (p, m, a) -> {
                if (m.getName().equals("getSurface")) return surface;
                if (m.getName().equals("getSurfaceFrame")) return new Rect(0, 0, v.getWidth(), v.getHeight());
                try {
                    return m.invoke(fake, a);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
            LIVE.put(v, holder);
            List<SurfaceHolder.Callback> callbacks = new ArrayList<>(fake.getCallbacks());
            for (SurfaceHolder.Callback cb : callbacks) cb.surfaceCreated(holder);
            for (SurfaceHolder.Callback cb : callbacks) cb.surfaceChanged(holder, fake.getRequestedFormat(), v.getWidth(), v.getHeight());
        }
        for (SurfaceView v : new ArrayList<>(LIVE.keySet())) {
            if (shown.contains(v)) continue;
            SurfaceHolder holder = LIVE.remove(v);
            for (SurfaceHolder.Callback cb : new ArrayList<>(((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder().getCallbacks())) {
                cb.surfaceDestroyed(holder);
            }
        }
    }

    /** Shows the previewing camera the picture in a file, as one preview frame; says what happened. */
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
        if (p.getPreviewSize() == null || p.getPreviewSize().width <= 0 || p.getPreviewSize().height <= 0) {
            p.setPreviewSize(640, 480);
            camera.setParameters(p);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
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
        // Every chroma byte is 128, so the frame carries no colour, unlike a real camera's
        // preview.
        Arrays.fill(out, w * h, out.length, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = frame.getRGB(x, y);
                out[y * w + x] = (byte) Math.round(0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255));
            }
        }
        return out;
    }
}
