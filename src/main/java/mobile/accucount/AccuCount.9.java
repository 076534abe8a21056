package mobile.accucount;
import QuasaRen.Font;
import QuasaRen.Item;
import QuasaRen.ItemCategory;
import QuasaRen.ItemType;
import QuasaRen.ProductLine;
import QuasaRen.ReceivingSession;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccuCount extends Activity  {
	AccuCountSocketConnector serverConnector = null;
		
	// printer connection screen
	ZebraPrinterConnectionScreen zebraPrinterConnectionScreen = null;
	
	// graphics related members
	GraphicsProviderWhite graphicsProvider = null;
	String versionName		= "";
	
	public FrameLayout main = null;
	ProgressDialog progress = null;
	Handler messageHandler = null;

	// receiving sessions
	Vector receivingSessions = null;
	Vector sentReceivingSessions = null;
	
	public void showPrinterConnectionScreen(){
		if (this.zebraPrinterConnectionScreen == null && main == null){
			// Window features must be requested before setContentView, so this branch runs only
			// the first time, while main is still null.
			getWindow();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			main = new FrameLayout(this);
			main.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			main.setBackgroundColor(Color.TRANSPARENT);
			setContentView(main);
			zebraPrinterConnectionScreen = new ZebraPrinterConnectionScreen(this);
			zebraPrinterConnectionScreen.initialize(null);
		} else if (this.zebraPrinterConnectionScreen == null) {
			zebraPrinterConnectionScreen = new ZebraPrinterConnectionScreen(this);
			zebraPrinterConnectionScreen.initialize(null);
		}

		hideViews();
		zebraPrinterConnectionScreen.setPrinterAddress(zebraPrinterAddress, ""+zebraPrinterPort);
		zebraPrinterConnectionScreen.show();
	}
	
	public void performPrinterScan(String subnet) {
		ZebraPrinterScan scan = new ZebraPrinterScan(this, subnet);
		scan.execute();
	}
	
	public boolean hasZebraPrinter(){
		return true;
	}
	
	boolean isWaitingUsbPermission = false;
	UsbDevice usbPrinter = null;
	UsbDeviceConnection usbConnection = null;
	UsbInterface usbInterface = null;
			
	public void requestUsbPrinterPermission(UsbDevice printer) {
		isWaitingUsbPermission = true;
		// Registers a receiver for the same action string the PendingIntent broadcasts, so the
		// permission result reaches UsbConnectionReceiver. Each call registers a new receiver.
		PendingIntent intent = PendingIntent.getBroadcast(this, 0, new Intent("USB_PRINTER_PERMISSION"), 0);
        
        IntentFilter filter = new IntentFilter("USB_PRINTER_PERMISSION");
        UsbConnectionReceiver usbReceiver = new UsbConnectionReceiver(this);
        registerReceiver( usbReceiver, filter);
        
		UsbManager usbMgr = (UsbManager)getSystemService(Context.USB_SERVICE);
		usbMgr.requestPermission(printer, intent);
	}
	
	public void setUsbPrinter(UsbDevice printer) {
		usbPrinter = printer;
		
		try {
			Thread.sleep(100);
		}
		catch (Exception ex) {}
		
		// A null device leaves the flag set, so callers polling isWaitingUsbPermission keep
		// waiting.
		if (printer != null) {
			isWaitingUsbPermission = false;
		}
	}
		
	public boolean isWaitingUsbPermission() {
		return isWaitingUsbPermission;	
	}
	
	/**
	 * The catch covers a connection or interface that is still null; usbPrinter is cleared either
	 * way.
	 */
	public void disconnectUsbPrinter() {
		try {
			usbConnection.releaseInterface(usbInterface);
			usbConnection.close();
		}
		catch (Exception ex) {}
		usbPrinter = null;
	}
	
	public Vector getZebraTemplateNames(){
		String rawData = serverConnector.getZebraTemplateNames();
		if (rawData != null && !rawData.isEmpty())
			return Utility.getElementList("Filename", rawData);
		
		return null;
	}
	
	String zebraPrinterAddress 	= "";
	int zebraPrinterPort 	= 9100;
	public void getStoredZebraTemplateNames(){
		// USB targets get a PortThread started first; the sleep that follows gives it time before
		// the worker starts.
		if (zebraPrinterAddress.contains("USB:"))
			new PortThread().start();
		
		try {
			Thread.sleep(1000);
		}
		catch (Exception ex) {}
		
		GetStoredZebraTemplatesThread worker = new GetStoredZebraTemplatesThread();
		worker.execute();
		
		try {
			Thread.sleep(1000);
		} catch (Exception ex){}
		
		// wait for thread to complete
		while(true) {
			if (worker.isCancelled() || worker.discoveryComplete)
				break;
			try {
				Thread.sleep(1000);
			} catch (Exception ex){}
		}
		
		while(true) {
			if (worker.isCancelled() || worker.discoveryComplete)
				break;
			try {
				Thread.sleep(1000);
			} catch (Exception ex){}
		}
	}
	
	public String getZebraConfig(String template){
		return serverConnector.getZebraConfig(template);
	}
	
	public void updateItemBarcodeTemplateName(Item item){
		try {
			String status = Utility.getElement("Status", serverConnector.updateItemBarcodeTemplateName(item));
			// Any status other than OK, ignoring case, shows an error naming the item; a null
			// status throws and goes to raiseException.
			if (status.compareToIgnoreCase("OK") != 0)
				showExceptionDialog(getLiteral("Error Updating Item Template Name for ") + item.description);
		} catch (Exception ex){
			ex.getMessage();
			raiseException(ex);
		}
	}
	
	public void printBarCode(String barcode, int labels, String template){
		if (zebraPrinterAddress.contains("USB:"))
			new PortThread().start();
		
		try {
			Thread.sleep(1000);
		}
		catch (Exception ex) {}
		
		PrintBarcodeThread worker = new PrintBarcodeThread(barcode, labels, template);
		// display printing progress
		progress = new ProgressDialog(this);
		progress.setMessage(getLiteral("Printing . . ."));
		progress.setCancelable(false);
		// The dialog cannot be cancelled, so the print thread must dismiss it itself.
		progress.show();

		worker.start();
	}

	public void logToServer(String message){
		serverConnector.logToServer(message);
	}
	
	public void appendTrack(String msg){
	}
	
	public boolean isRtl() {
		String error = getLiteral("Error");
		// Reads the first character of the translated "Error" literal to tell whether the UI
		// language is Hebrew; an empty or blank literal makes substring throw.
		String firstChar = error.trim().substring(0, 1);
	    
		Pattern mPattern = Pattern.compile("\\p{InHebrew}",Pattern.UNICODE_CASE);
		Matcher matcher = mPattern.matcher(firstChar);
	    return matcher.matches();
	}

	//------------------------------------------------------------------------------------
	// local graphics provider interface 
	//------------------------------------------------------------------------------------
	public Drawable getGraphicImage(String imageTag, int w, int h, String backupColorTag) {
		if (graphicsProvider!=null)
			return graphicsProvider.getGraphicImage(imageTag, w, h, backupColorTag, "");
		else 
			return null;
	}
	
	public Drawable getPressedStateImage(String text, Drawable source, boolean highlightText) {
		if (graphicsProvider!=null)
			return graphicsProvider.getPressedState(text, source, highlightText);
		else 
			return null;
	}
	
	public Font getFont(String fontTag, String backupColorTag) {
		Font font = new Font();
		// Without a graphics provider a default Font is returned, never null.
		if (graphicsProvider!=null)
			font = graphicsProvider.getFont(fontTag, backupColorTag);
		
		return font;
	}
	
	public int getTextColor(String backupColorTag) {
		if (graphicsProvider!=null)
			return graphicsProvider.getTextColor(backupColorTag);
		else 
			return 0;
	}
	
	public int getBackgroundColor(String backupColorTag) {
		if (graphicsProvider!=null)
			return graphicsProvider.getBackgroundColor(backupColorTag);
		else 
			return 0;
	}
	
	public String getCopyright(){
		if (graphicsProvider!=null)
			return graphicsProvider.getCopyright();
		else 
			return "";
	}

	//------------------------------------------------------------------------------------
	// general interface functions
	//------------------------------------------------------------------------------------
	public Vector getAllItemTypes() {
		Vector items = new Vector();
		
		String rawData = "";
		if (serverConnector!=null)
			rawData = serverConnector.getAllItemTypes();
		
		if (rawData!=null && !rawData.isEmpty()){
			Vector<String> vItemTypes = Utility.getElementList("ItemType", rawData);
			
			if (vItemTypes != null && vItemTypes.size()>0){
				int count = vItemTypes.size();
				for (int i=0;i<count;i++){
					String line = vItemTypes.get(i);
					ItemType itemType = new ItemType(line);
					// Types that are blank after trimming are skipped; the rest are stored
					// trimmed, as strings.
					if (!itemType.itemType.trim().isEmpty())
						items.add(itemType.itemType.trim());
				}
			}
		}
		
		return items;
	}
	
	public Vector getAllItemCategories() {
		Vector items = new Vector();
		
		String rawData = "";
		if (serverConnector!=null)
			rawData = serverConnector.getAllItemCategories();
		
		if (rawData!=null && !rawData.isEmpty()){
			// Categories are read from "ItemType" elements, the same tag getAllItemTypes uses.
			Vector<String> vItemTypes = Utility.getElementList("ItemType", rawData);
			
			if (vItemTypes != null && vItemTypes.size()>0){
				int count = vItemTypes.size();
				for (int i=0;i<count;i++){
					String line = vItemTypes.get(i);
					ItemCategory itemType = new ItemCategory(line);
					if (!itemType.category.trim().isEmpty())
						items.add(itemType.category.trim());
				}
			}
		}
		
		return items;
	}

	public Vector getProductLines(){
		Vector lines = new Vector();
		
		String rawData = "";
		if (serverConnector!=null)
			rawData = serverConnector.getProductLines();
		
		if (rawData!=null && !rawData.isEmpty()){
			Vector<String> vLines = Utility.getElementList("ProductLine", rawData);
			
			if (vLines != null && vLines.size()>0){
				int count = vLines.size();
				for (int i=0;i<count;i++){
					String line = vLines.get(i);
					ProductLine productLine = new ProductLine(line);
					// Unlike the lists above, whole ProductLine objects are kept, but only those
					// with a non-blank description.
					if (!productLine.description.trim().isEmpty())
						lines.add(productLine);
				}
			}
		}
		return lines;
	}
	
	public Vector getSalesAccounts(){
		Vector set = new Vector();
		
		String rawData = "";
		if (serverConnector!=null)
			rawData = serverConnector.getSalesAccounts();
		
		if (rawData != null && !rawData.isEmpty()){
			Vector<String> vAccounts = Utility.getElementList("SalesAccount", rawData);
			
			if (vAccounts != null && !vAccounts.isEmpty()){
				int count = vAccounts.size();
				for (int i=0;i<count;i++){
					String account = vAccounts.get(i);
					// Blank accounts are dropped; the kept ones are stored untrimmed.
					if (!account.trim().isEmpty())
						set.add(account);
				}
			}
		}
		
		return set;
	}

	public void saveItem(Item item){
		if (serverConnector != null)
			serverConnector.saveItem(item);
	}
	
	private void checkClientVersions(String versionInfo){
		// get client version
		String curVersion = this.versionName;
		int pos = curVersion.indexOf('.');
		// Assumes versionName holds a dot followed by an integer; with no dot, indexOf returns -1
		// and substring(0, -1) throws, and "1.2.3" fails because "2.3" is not an integer.
		int curMajor = Integer.valueOf(curVersion.substring(0, pos));
		int curMinor = Integer.valueOf(curVersion.substring(pos + 1));		

		// get required version
		String requiredVersion = Utility.getElement("RequiredVersion", versionInfo);
		// A missing or empty RequiredVersion falls back to the running version, so the comparison
		// below finds no required upgrade.
		if (requiredVersion == null || requiredVersion.isEmpty()){
			requiredVersion = curVersion;
		}
		pos = requiredVersion.indexOf('.');
		int requiredMajor = Integer.valueOf(requiredVersion.substring(0, pos));
		int requiredMinor = Integer.valueOf(requiredVersion.substring(pos+1));	

		// get recommended version
		String recommendedVersion = Utility.getElement("RecommendedVersion", versionInfo);
		if (recommendedVersion == null || recommendedVersion.isEmpty()){
			recommendedVersion = curVersion;
		}
		pos = recommendedVersion.indexOf('.');
		int recommendedMajor = Integer.valueOf(recommendedVersion.substring(0, pos));
		int recommendedMinor = Integer.valueOf(recommendedVersion.substring(pos+1));	
		
		String title = "";
		// Compares major first, then minor only when majors are equal; e.g. current 2.9 against
		// recommended 3.0 asks for an upgrade, and 3.1 against 3.0 does not.
		if (curMajor < recommendedMajor || (curMajor == recommendedMajor && curMinor < recommendedMinor))
			title = getLiteral("Client Version Upgrade is Recommended");

		boolean forcedUpgrade = false;
		// Checked after the recommended test so a required upgrade overwrites the title and marks
		// the dialog as forced.
		if (curMajor < requiredMajor || (curMajor == requiredMajor && curMinor < requiredMinor)){
			title = getLiteral("Client Version Upgrade is Required");		
			forcedUpgrade = true;
		}
		
		if (!title.isEmpty()) {
			// if not required and not first detect quit
			if (!forcedUpgrade && recommendMsgDisplayed)
				return;
			
			String message = getLiteral("Current Client Version") + ": " + curVersion;
			if (forcedUpgrade){
				message += "\n\n" + getLiteral("Required Client Version") + ": " + requiredVersion;
			} else {
				message += "\n\n" + getLiteral("Recommended Client Version") + ": " + recommendedVersion;
				// Set only on the recommended branch, which keeps later recommended checks silent
				// but never suppresses a forced one.
				recommendMsgDisplayed = true;
			}
			message += "\n\n" + getLiteral("Would you like to upgrade the Client Version?");
			
			String targetVersion = requiredVersion;
			if (!forcedUpgrade){
				targetVersion = recommendedVersion;
			}
			
			int verPos = targetVersion.indexOf('.');
			// Keeps the characters from index 2 up to the first '.', so a version like "3.12.5"
			// gives "12" here and "5" below; the major part must have at least two characters
			// before the dot or substring throws.
			final String upgradeAPVersion = targetVersion.substring(2, verPos);
			// Everything after the first dot, so "3.12.5" yields "12.5"; together with the value
			// above it forms the folder names in the download path.
			final String upgradeCodeVersion = targetVersion.substring(verPos + 1);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
			// set title
			alertDialogBuilder.setTitle(getLiteral(title));
			// set dialog message
			alertDialogBuilder.setMessage(message);
			// set dialog buttons
			alertDialogBuilder.setPositiveButton(getLiteral("Yes"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// handle upgrade
					String sUrl = "http://updates.example/" + upgradeAPVersion + "/ACMOBILE-" + upgradeCodeVersion + "/AccuCount-Mobile.apk";
					
					UpdateDownloader task = new UpdateDownloader(getContext(), sUrl);
					task.execute();
					
					dialog.cancel();

				}
				
			});

			// Copied into a final local so the anonymous listener below can read it.
			final boolean isForced = forcedUpgrade;
			alertDialogBuilder.setNegativeButton(getLiteral("No"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// On a forced upgrade, declining ends the process, so an outdated client
					// cannot carry on.
					if (isForced){
						// quit program
						dialog.cancel();
						quit();
					} else {
						dialog.cancel();
					}
				}
			
			});

			AlertDialog alertDialog = alertDialogBuilder.create();
			// Not cancelable, so the user must pick Yes or No; backing out cannot skip a forced
			// upgrade.
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
		
	}
	
	boolean recommendMsgDisplayed = false;
    public void quit() {
    	System.exit(0);
	}
    
    class UpdateDownloader extends AsyncTask<Void, Integer, String> {
    	private ProgressDialog progressDialog;
    	String downloadUrl = "";
    	boolean success = false;
    	Context context = null;
    	
    	public UpdateDownloader(Context ctx, String url){
    		this.context = ctx;
    		downloadUrl = url;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		progressDialog = new ProgressDialog(context);
    		progressDialog.setMessage("Downloading Update...");
    		progressDialog.setCancelable(false);
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		progressDialog.setProgress(0);
    		progressDialog.setMax(100);
    		progressDialog.show();
    	}
    	
		@Override
		protected String doInBackground(Void... arg0) {
			File file = null;
			try {
				URL url = new URL(downloadUrl);
				URLConnection connection = url.openConnection();
				connection.connect();

				int fileLength = connection.getContentLength();
				// download the file
				String root = Environment.getExternalStorageDirectory().toString();
				File folder = new File(root + "/AccuCount");
				if (!folder.exists()){
					folder.mkdirs();
				}
				
				file = new File(root, "/AccuCount/AccuCount-Mobile.apk");

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(file);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					int progress = (int) ((total * 100) / fileLength);
					publishProgress(new Integer[]{progress});

					output.write(data, 0, count);
				}
				
				output.flush();
				output.close();
				input.close();

				// The download counts as a success only when the archive is the same package and
				// has the same signatures as the installed app.
				success = hasMatchingSignature(file);
			} catch (Exception e) {
				success = false;
			}
			
			// The path is returned even when the check failed; onPostExecute relies on success,
			// not on the path, to decide whether to install.
			if (file != null && file.exists()){
				return file.getAbsolutePath();
			} else {
				return "";
			}			
		}

		private boolean hasMatchingSignature(File apk) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
				// An archive that cannot be parsed or carries no signatures is rejected.
				if (archive == null || archive.signatures == null || archive.signatures.length == 0)
					return false;
				// Refuses an archive for a different package before comparing signatures.
				if (!context.getPackageName().equals(archive.packageName))
					return false;
				PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
				// Arrays.equals compares the signatures by element and by order, so any difference
				// in the signer set rejects the file.
				return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// The installer launches only for a verified file; on failure the dialog closes and
			// the app keeps running.
			if (success && !result.isEmpty()){
				// launch the package installer
			    Intent intent = new Intent();
			    intent.setAction(android.content.Intent.ACTION_VIEW);
			    intent.setDataAndType(Uri.fromFile(new File(result)), "application/vnd.android.package-archive");
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(intent);
			    // quit to allow package install to run
			    finish();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);
		}
    	
    }
    
	class SearchPrintItemsLoader extends Thread {
		String filter = "";
		
		public SearchPrintItemsLoader(String text){
			this.filter = text;
		}
		public void run(){
			String rawData = "";
			try {
				rawData = serverConnector.searchItems(filter, false, false);
			} catch (Exception ex){
				raiseException(ex);
			}
			
			// The message carries the filter at index 0 and the raw result at index 1; after a
			// failed search the result stays "".
			Vector data = new Vector();
			data.add(filter);
			data.add(rawData);
			
			// What 19, 18 and 17 select is decided in messageHandler; each loader sends its own
			// code.
			Message msg = messageHandler.obtainMessage(19, data);
			messageHandler.sendMessage(msg);
		}
	}

	class SearchPriceChangeItemsLoader extends Thread {
		String filter = "";
		
		public SearchPriceChangeItemsLoader(String text){
			this.filter = text;
		}
		public void run(){
			String rawData = "";
			try {
				rawData = serverConnector.searchItems(filter, true, false);
			} catch (Exception ex){
				raiseException(ex);
			}
			
			Vector data = new Vector();
			data.add(filter);
			data.add(rawData);
			
			Message msg = messageHandler.obtainMessage(18, data);
			messageHandler.sendMessage(msg);
		}
	}

	class SearchReceivingItemsLoader extends Thread {
		String filter = "";
		
		public SearchReceivingItemsLoader(String text){
			this.filter = text;
		}
		public void run(){
			String rawData = "";
			try {
				rawData = serverConnector.searchItems(filter, false, true);
			} catch (Exception ex){
				raiseException(ex);
			}
			
			Vector data = new Vector();
			data.add(filter);
			data.add(rawData);
			
			Message msg = messageHandler.obtainMessage(17, data);
			messageHandler.sendMessage(msg);
		}
	}
	
	class ReceivingSessionsLoader extends Thread {
		public boolean includedClosed = false;
		public boolean includeDetail = false;
		String targetScreen = "";
		
		public ReceivingSessionsLoader(String target, boolean closed, boolean detail){
			includedClosed = closed;
			includeDetail = detail;
			targetScreen = target;
		}
		
		public void run(){
			// Both lists are replaced before loading, so readers never see stale entries mixed
			// with new ones. Sessions go into exactly one list, chosen by targetScreen.
			receivingSessions = new Vector();
			
			if (targetScreen.contains("REVIEW_SENT_RECEIVING")){
				sentReceivingSessions = new Vector();
			}
			
			try {
				String rawData = serverConnector.getReceivingSessions(includedClosed, includeDetail);
				String status = Utility.getElement("Status", rawData);
				// A status other than OK leaves the lists empty but still sends the completion
				// messages below.
				if (status.compareToIgnoreCase("OK") == 0){
					Vector elements = Utility.getElementList("ReceivingSession", rawData);
					int count = 0;
					if (elements!=null){
						count = elements.size();
					}
					
					for (int i=0;i<count;i++){
						String element = (String)elements.get(i);
						ReceivingSession session = new ReceivingSession(element);
						if (targetScreen.contains("REVIEW_SENT_RECEIVING")){
							sentReceivingSessions.add(session);
						} else {
							receivingSessions.add(session);
						}
					}
				}
			} catch (Exception ex){
				raiseException(ex);
			}

			// Message 3 is sent every time, failures included, before the message for the target
			// screen.
			messageHandler.sendEmptyMessage(3);
			
			if (targetScreen.contains("REVIEW_RECEIPTS")) {
				messageHandler.sendEmptyMessage(20);
			} else if (targetScreen.contains("VENDOR_RECEIVING")) {
				messageHandler.sendEmptyMessage(21);
			} else if (targetScreen.contains("REVIEW_SENT_RECEIVING")) {
				messageHandler.sendEmptyMessage(22);
			}
		}
	}
	
	
	
	public boolean isBusy(){
		return false;
	}
	
	public Activity getActivity() {
		return this;
	}

	public Context getContext() {
		return this;
	}

	public void networkStateChanged(boolean connected){
		
	}

}
