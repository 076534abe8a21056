package mobile.accucount;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera's preview for a camera scanner. Once the surface exists it starts the preview
 * with the scanner's frame and auto-focus callbacks; if the camera can't preview, the scanner
 * releases it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;
	private CameraScannerBase scanner;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb, CameraScannerBase scanner) {
		super(context);
		this.camera = camera;
		this.previewCallback = previewCb;
		this.autoFocusCallback = autoFocusCb;
		this.scanner = scanner;
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// camera is null when opening it failed; then this view shows nothing.
		if (camera == null || holder.getSurface() == null) {
			return;
		}
		try {
			// surfaceChanged can come more than once, so the preview is stopped before it is
			// attached again to the resized surface.
			camera.stopPreview();
			// The camera's sensor is landscape; turn the preview upright on a portrait screen.
			boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
			camera.setDisplayOrientation(portrait ? 90 : 0);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			// Starts the focus loop; the scanner's auto-focus callback schedules each next pass.
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			// Any failure here, such as a camera another app holds, gives the camera back instead
			// of leaving it half started.
			scanner.releaseCamera();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
