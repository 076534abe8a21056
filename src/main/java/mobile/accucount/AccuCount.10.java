package mobile.accucount;

import QuasaRen.AdjustmentSession;
import QuasaRen.InventoryItem;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.UsbConnection;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

public class AccuCount extends Activity 
{
	public static AccuCountLogger logger;
	Thread.UncaughtExceptionHandler defaultUEH;
	AccuCountSocketConnector serverConnector = null;
	
	String zebraPrinterAddress = "";
	int zebraPrinterPort = 9100;
	
	Handler messageHandler = null;
	
	boolean emailExceptions = true;
	
	boolean blockAutoLogOff = false;
	long autoLogOffTime = 0;
	
	
	Vector adjustmentSessions = null;
	
	boolean isWaitingUsbPermission = false;
	UsbDevice usbPrinter = null;
	UsbDeviceConnection usbConnection = null;
	UsbInterface usbInterface = null; 

	Vector storedTemplateNames = null;
    
    class AutoLogOffTimer extends TimerTask
	{
    	@Override
		public void run() 
		{
			// Auto log-off fires only when it is not blocked, the deadline in autoLogOffTime has
			// passed, and the activity is not busy; message 2 is posted to the handler rather than
			// acting on the timer thread.
			if (blockAutoLogOff) return;
			long millis = System.currentTimeMillis();
			if (millis < autoLogOffTime) return;
			if (isBusy()) return;
	        messageHandler.sendEmptyMessage(2);
		}
	}
    
    
    class ExceptionHandler implements Thread.UncaughtExceptionHandler 
    {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) 
        {
        	// Finalizer watchdog timeouts are ignored entirely: they are neither logged nor passed
        	// to the default handler.
        	if ((thread.getName().equals("FinalizerWatchdogDaemon")) && (ex instanceof TimeoutException)) return;
        	StackTraceElement[] stack = ex.getStackTrace();
        	int size = stack.length;
        	String error = getMemoryConfiguration() + "\r\n" + ex.getLocalizedMessage();
        	for (int i = 0; i < size; i++)
        	{
        		error += stack[i] + "\n";
        	}
        	logger.log(error);
        	if (emailExceptions)
        	{
        		// The default handler runs before the email is sent; if it ends the process,
        		// sendEmail and quit() may never run.
        		defaultUEH.uncaughtException(thread, ex);
        		sendEmail("", "AccuPOSMobile Exception", error);
        		quit();	
        	}
        	else
        	{
        		defaultUEH.uncaughtException(thread, ex);
        	}
        }
    }	
    
	class AdjustmentSessionsLoader extends Thread
	{
		public AdjustmentSessionsLoader()
		{
			
		}
		
		@Override
		public void run()
		{
			// The list is replaced before loading, so a failed or non-OK response leaves it empty
			// rather than holding stale sessions.
			adjustmentSessions = new Vector();
			try
			{
				String response = serverConnector.getAdjustmentSessions(false, true);
		        if (Utility.getElement("Status", response).compareToIgnoreCase("OK") == 0)
		        {
		        	Vector elements = Utility.getElementList("AdjustmentSession", response);
		        	int size = 0;
		        	if (elements != null) size = elements.size(); 
		        	for (int i = 0; i < size; i++)
		        	{
		        		String element = (String)elements.get(i);
		        		AdjustmentSession session = new AdjustmentSession(element);
		        		adjustmentSessions.add(session);
		        	}	
		        }
			}
			catch (Exception ex)
			{
				raiseException(ex);
			}
			// Messages 3 and 10 are sent whether or not loading succeeded, so the UI is always
			// released after the attempt.
			messageHandler.sendEmptyMessage(3);
			messageHandler.sendEmptyMessage(10);
		}
	}
	
	public class GetStoredZebraTemplatesThread extends AsyncTask<Void, Integer, Boolean>
	{	
	    private ProgressDialog progressDialog;
	    
	    Utility utility = new Utility();
	    
	    boolean discoveryComplete = false;
		
	    @Override
        protected void onPreExecute() 
	    {
            progressDialog = new ProgressDialog(AccuCount.this.getContext());
            progressDialog.setMessage(getLiteral("Reading Templates Stored on Printer . . ."));
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getLiteral("Cancel"), new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                	// Cancelling only interrupts the task; onPostExecute does not run after a
                	// cancel.
                	GetStoredZebraTemplatesThread.this.cancel(true);
                    dialog.dismiss();
                }
            });
            progressDialog.show();	    
	    }
	    
	    @Override
        protected Boolean doInBackground(Void... params) 
	    {
			Connection connection = null;
			
	    	// The template list is read from the printer only once per activity; a later run
	    	// returns the cached list, even if an earlier attempt left it empty after a failure.
	    	if (storedTemplateNames != null)
	    	{
	    		discoveryComplete = true;
	    		return true;
	    	}
	    	
	    	// The vector is created before connecting, so a failed connection still leaves a
	    	// non-null (empty) list and later runs skip discovery.
	    	storedTemplateNames = new Vector();
	    	
	    	if (zebraPrinterAddress.contains("USB:"))
			{
	    		// Blocks this background task until a pending USB permission request is answered.
	    		while (isWaitingUsbPermission()) //wait for usb permission if necessary
				{
					try { Thread.sleep(100); } catch (Exception ex) {}
				}
				if (usbPrinter == null)
				{
					return false;
				}
				try
				{
					UsbManager usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
					connection = new UsbConnection(usbManager, usbPrinter);
				}
				catch (Exception ex)
				{
					return false;
				}
				
			}
			else if (zebraPrinterAddress.contains("BT:"))
			{
				String bluetoothAddress = zebraPrinterAddress.replace("BT:", "");
				try
				{
					connection = new BluetoothConnection(bluetoothAddress);
				}
				catch (Exception ex)
				{
					return false;
				}
			}
			else
			{
				try
				{
					connection = new TcpConnection(zebraPrinterAddress, zebraPrinterPort);
				}
				catch (Exception ex)
				{
					return false;
				}
			}	
			
			String[] availableTemplateNames = null;
			try
			{
				if (zebraPrinterAddress.contains("TCP/IP"))
				{
					connection = (TcpConnection)connection;
				}
				else if (zebraPrinterAddress.contains("USB:"))
				{
					if (usbPrinter == null) return false;
					int count = usbPrinter.getInterfaceCount();
					if (count > 0)
					{
						connection = (UsbConnection)connection;
					}
					else
					{
						return false;
					}
				}
				connection.open();
				ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);
				availableTemplateNames = printer.retrieveFileNames();
				connection.close();
			}	
			catch (Exception ex)
			{
				return false;
			}	
	    	if ((availableTemplateNames != null) && (availableTemplateNames.length > 0))
	    	{
	    		int size = availableTemplateNames.length;
	    		for (int i = 0; i < size; i++)
	    		{
	    			String templateName = availableTemplateNames[i];
	    			// Only .ZPL files are kept, and anything on the Z: drive is excluded, so the
	    			// list holds only stored formats the print path will take as stored.
	    			if ((templateName.contains(".ZPL")) && (!templateName.contains("Z:")))
	    			{
	    				storedTemplateNames.add(templateName);
	    			}
	    		}
	    	}
	    	
	    	discoveryComplete = true;
	    	return true;
	    }

	    @Override
        protected void onPostExecute(Boolean result) 
	    {
	    	if (!result)
	    	{
				// Message 12 carries the text and button label for an error dialog.
				Vector params = new Vector();
				params.add(getLiteral("Error Connecting to USB Printer"));
				params.add(getLiteral("OK"));
				Message message = getMessageHandler().obtainMessage(12, params);
				getMessageHandler().sendMessage(message);
	    	}
            if (progressDialog.isShowing()) 
            {
                progressDialog.dismiss();
            }
            // Also set here because the early-failure returns in doInBackground skip it.
            discoveryComplete = true;
	    }
	    
	    @Override
        protected void onProgressUpdate(Integer... values) 
	    {
	    	progressDialog.setProgress(values[0].intValue());
	    }
	}
	
	class PortThread extends Thread 
	{	
		Socket socket = null;
	
		public PortThread() 
		{
				
		}
	
		@Override
		public void run()
		{
			try
			{
				UsbManager usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
				boolean printerFound = false;
				Iterator iterator = usbManager.getDeviceList().values().iterator();
				// Scanning stops once a permission request is pending; devices that already have
				// permission are each passed to setUsbPrinter, so the last one seen is kept.
				while (iterator.hasNext() && (isWaitingUsbPermission() == false))
				{
					UsbDevice device = (UsbDevice)iterator.next();
					if (device != null)
					{
						if (usbManager.hasPermission(device) == false)
						{
							requestUsbPrinterPermission(device);
						}
						else
						{
							setUsbPrinter(device);
						}
					}
				}	
				// The permission result arrives asynchronously; this thread polls every 50 ms
				// until it clears before using usbPrinter.
				while (isWaitingUsbPermission()) //wait for usb permission if necessary
				{
					try { Thread.sleep(50); } catch (Exception ex) {}
				}	
				if (usbPrinter == null)
				{
					isWaitingUsbPermission = false;
				}
				else
				{
					int interfaceCount = usbPrinter.getInterfaceCount();
					for (int i = 0; i < interfaceCount; i++)
					{
						UsbInterface currentInterface = usbPrinter.getInterface(i);
						// Only an interface of the printer class with a bulk OUT endpoint is
						// claimed; the first match opens the device and force-claims the
						// interface.
						if (currentInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER)
						{
							int epCount = currentInterface.getEndpointCount();
							for (int ii = 0; ii < epCount; ii++) 
							{
								UsbEndpoint endpoint = currentInterface.getEndpoint(ii);
								if ((endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) &&
									(endpoint.getDirection() == UsbConstants.USB_DIR_OUT))
								{
									usbConnection = usbManager.openDevice(usbPrinter);
									usbInterface = currentInterface;
									usbConnection.claimInterface(usbInterface, true);
									printerFound = true;
									isWaitingUsbPermission = false;
								}
								// Stops the endpoint scan after the first match, but the outer
								// interface loop still continues.
								if (printerFound) break;
							}
						}	
					}
					// Clears the wait flag when no suitable interface exists, so threads polling
					// isWaitingUsbPermission() do not spin forever.
					if (printerFound == false)
					{
						isWaitingUsbPermission = false;
					}
				}
			}
			catch (Exception ex)
			{
				// Any failure clears the wait flag for the same reason.
				isWaitingUsbPermission = false;
			}
		}
	}
	
	class PrintBarcodeThread extends Thread
	{
		String itemCode = null;
		int printQty = 0;
		String templateName = "";
		
		public PrintBarcodeThread(String code, int qty, String template)
		{
			itemCode = code;
			printQty = qty;
			templateName = template;
		}
		
		@Override
		public void run()
		{
			// If the chosen template differs from the item's saved one, the item is updated first
			// so the choice is remembered even if printing then fails.
			InventoryItem ii = getCurrentPrintItem(itemCode);
			if ((ii != null) && (ii.item != null) && (ii.item.barcodeTemplate != null) &&
				(ii.item.barcodeTemplate.compareToIgnoreCase(templateName) != 0)) 
			{	
				ii.item.barcodeTemplate = templateName;
				updateItemBarcodeTemplateName(ii.item);
			}
			
			Connection connection = null;
			if (zebraPrinterAddress.contains("USB:"))
			{
				// Waits for a pending USB permission answer before trying to open the printer.
				while (isWaitingUsbPermission()) //wait for usb permission if necessary
				{
					try { Thread.sleep(100); } catch (Exception ex) {}
				}	
				if (usbPrinter == null)
				{
					Vector params = new Vector();
					params.add(getLiteral("Error Connecting to USB Printer"));
					params.add(getLiteral("OK"));
					Message message = getMessageHandler().obtainMessage(12, params);
					getMessageHandler().sendMessage(message);
					messageHandler.sendEmptyMessage(3);
					return;
				}
	        	try
	        	{
	        		UsbManager usbManager = (UsbManager)getContext().getSystemService(Context.USB_SERVICE);
	        		connection = new UsbConnection(usbManager, usbPrinter);
	        	}
	        	catch (Exception ex)
	        	{
	        		messageHandler.sendEmptyMessage(3);
	        		Vector params = new Vector();
	    			params.add(getLiteral("Error Connecting to USB Printer"));
	    			params.add(getLiteral("OK"));
	    			Message message = getMessageHandler().obtainMessage(12, params);
	    			getMessageHandler().sendMessage(message);
	    			return;
	        	}
			}
			else if (zebraPrinterAddress.contains("BT:"))
			{
        		String bluetoothAddress = zebraPrinterAddress.replace("BT:", "");
        		try
        		{
        			connection = new BluetoothConnection(bluetoothAddress);
        		}
        		catch (Exception ex)
        		{
        			messageHandler.sendEmptyMessage(3);
        			Vector params = new Vector();
        			params.add(getLiteral("Error Connecting to USB Printer"));
        			params.add(getLiteral("OK"));
        			Message message = getMessageHandler().obtainMessage(12, params);
        			getMessageHandler().sendMessage(message);
        			return;
        		}
			}
			else
			{
				try
				{
					connection = new TcpConnection(zebraPrinterAddress, zebraPrinterPort);
				}
				catch (Exception ex)
				{
					messageHandler.sendEmptyMessage(3);
					Vector params = new Vector();
					params.add(getLiteral("Error Connecting to USB Printer"));
					params.add(getLiteral("OK"));
					Message message = getMessageHandler().obtainMessage(12, params);
					getMessageHandler().sendMessage(message);
					return;
				}
			}	
			
	        try
	        {	
	        	if (zebraPrinterAddress.contains("TCP/IP"))
				{
					connection = (TcpConnection)connection;
				}
				else if (zebraPrinterAddress.contains("USB:"))
				{
					if (usbPrinter == null)
					{
						Vector params = new Vector();
						params.add(getLiteral("Error Connecting to USB Printer"));
						params.add(getLiteral("OK"));
						Message message = getMessageHandler().obtainMessage(12, params);
						getMessageHandler().sendMessage(message);
						return;
					}
					int count = usbPrinter.getInterfaceCount();
					if (count > 0)
					{
						connection = (UsbConnection)connection;
					}
					else
					{
						Vector params = new Vector();
						params.add(getLiteral("Error Connecting to USB Printer"));
						params.add(getLiteral("OK"));
						Message message = getMessageHandler().obtainMessage(12, params);
						getMessageHandler().sendMessage(message);
						return;
					}
				}
	        	connection.open();
	        	// A name with a drive prefix other than z:/Z: is treated as a format stored on the
	        	// printer and filled by field name; anything else is fetched from the server as
	        	// raw ZPL and sent with its placeholders replaced.
	        	if ((templateName.contains(":")) && (!templateName.contains("z:")) && (!templateName.contains("Z:"))) //print stored zebra format
				{
					Vector fieldList = new Vector();
					ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);
					// Stored format names are matched in upper case, both when reading the format
					// and when printing it.
					byte[] storedFile = printer.retrieveFormatFromPrinter(templateName.toUpperCase());
					String parsedFileString = new String(storedFile, "utf8");
					FieldDescriptionData fieldDescriptions[] = printer.getVariableFields(new String(storedFile, "utf8"));
					
					for (int i = 0; i < fieldDescriptions.length; i++)
					{
						fieldList.add(fieldDescriptions[i]);
					}	
					Map<Integer, String> vars = new HashMap<Integer, String>();
					for (int i = 0; i < fieldList.size(); i++)
					{
						FieldDescriptionData fieldDescription = (FieldDescriptionData) fieldList.get(i);
						// Field names are matched case-insensitively; fields other than SKU,
						// Description and Price are left without a value.
						if (fieldDescription.fieldName.compareToIgnoreCase("SKU") == 0)
						{
							vars.put(fieldDescription.fieldNumber, ii.code);
						}
						else if (fieldDescription.fieldName.compareToIgnoreCase("Description") == 0)
						{
							vars.put(fieldDescription.fieldNumber, ii.item.description);
						}
						else if (fieldDescription.fieldName.compareToIgnoreCase("Price") == 0)
						{
							// Two decimals and no grouping; for example 1234.5 formats as 1234.50
							// and -3 as -3.00, prefixed by the localized currency symbol.
							DecimalFormat threeDForm = new DecimalFormat("####0.00;-####0.00");
							String currency = getLiteral("$");
							String price = currency + threeDForm.format(ii.item.price);
							vars.put(fieldDescription.fieldNumber, price);
						}
					}
					// One print call per copy, with a 500 ms pause between calls.
					while (printQty > 0)
					{
				    	printer.printStoredFormat(templateName.toUpperCase(), vars, "utf8");
						Thread.sleep(500);
						printQty--;
					}
				}
				else
				{
					String zpl = serverConnector.getZebraConfig(templateName);
					// Each placeholder is replaced everywhere it occurs and case-sensitively, so
					// the text of an earlier replacement can itself be matched by a later one,
					// e.g. a description containing "price".
					zpl = zpl.replace("sku", ii.code);
					zpl = zpl.replace("description", ii.item.description);
					DecimalFormat threeDForm = new DecimalFormat("####0.00;-####0.00");
					String currency = getLiteral("$");
					String price = currency + threeDForm.format(ii.item.price);
					zpl = zpl.replace("price", price);
					while (printQty > 0)
					{
						// ZPL is sent as bytes in the platform default charset; the same 500 ms
						// pause separates copies.
						connection.write(zpl.getBytes());
						Thread.sleep(500);
						printQty--;
					}
				}	
	            connection.close();
	        }
	        catch (Exception ex)
	        {
	        	messageHandler.sendEmptyMessage(3);
        		Vector params = new Vector();
    			params.add(getLiteral("Error Connecting to Printer"));
    			params.add(getLiteral("OK"));
    			Message message = getMessageHandler().obtainMessage(12, params);
    			getMessageHandler().sendMessage(message);
    			return;
	        }
	        // Message 3 is posted on every exit path of this thread, success or failure.
	        messageHandler.sendEmptyMessage(3);
		}
	}
	
	class SearchAdjustmentItemsLoader extends Thread
	{
		String filter = "";
		public SearchAdjustmentItemsLoader(String search)
		{
			filter = search;
		}
		
		@Override
		public void run()
		{
			// On failure the response stays empty, but message 16 is still sent with the filter so
			// the UI can finish the search.
			String response = "";
			try
			{
				response = serverConnector.searchItems(filter, false, true);
			}	
			catch (Exception ex)
			{
				raiseException(ex);
			}	
			Vector params = new Vector();
			params.add(filter);
			params.add(response);
			// The payload is a two-element vector: the search filter, then the raw server
			// response.
			Message message = messageHandler.obtainMessage(16, params);
			messageHandler.sendMessage(message);

		}
	}
}
