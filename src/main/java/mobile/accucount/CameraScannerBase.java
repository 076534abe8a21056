/*
 * Declares setup, visibility, and camera start and release for a scanner overlay.
 */
package mobile.accucount;

import java.util.Hashtable;

public interface CameraScannerBase {
	void initialize(Hashtable parameters);
	void show();
	void startCamera();
	void releaseCamera();
	void hide();
	boolean isShowing();
}
