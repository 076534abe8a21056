/*
 * Receives USB broadcasts for the program. A granted printer-permission result hands the device to
 * the program, and a device-detached event tells it to disconnect its printer.
 */
package mobile.accucount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbConnectionReceiver extends BroadcastReceiver {
	private static final String ACTION_USB_PRINTER_PERMISSION = "USB_PRINTER_PERMISSION";
	AccuCount program = null;

	public UsbConnectionReceiver(AccuCount program) {
		super();
		this.program = program;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_USB_PRINTER_PERMISSION.equals(action)) {

			synchronized (this) {
				UsbDevice usbDevice = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// A missing permission extra counts as denied.
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					if (usbDevice != null) {
						program.setUsbPrinter(usbDevice); 
					} 
				}
			}
		}
		// Any non-null detached device triggers the disconnect; it is not compared with the
		// current printer.
		if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			UsbDevice usbDevice = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (usbDevice != null) {
				program.disconnectUsbPrinter();
			}
		} 
	}
} // class
