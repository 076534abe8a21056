package mobile.accucount;

import QuasaRen.AdjustmentSession;
import QuasaRen.InventoryItem;
import QuasaRen.PriceChangeSession;
import QuasaRen.ReceivingSession;
import QuasaRen.User;
import QuasaRen.Vendor;
import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import java.util.Vector;

public class AccuCount extends Activity 
{
	
	AccuCountSocketConnector serverConnector=null;
	ServerConnectionScreen serverConnectionScreen=null;
	SettingsScreen settingsScreen=null;
	NumberPadView numberPad=null;
	NumberPadDecimalView numberPadDecimal=null;
	NumberPadPriceChangeView numberPadPriceChange=null;

	BannerScreen bannerScreen=null;
	HomeScreen homeScreen=null;
	SetPOScreen setPOScreen=null;
	CountItemsScreen countItemsScreen=null;
	PrintItemsScreen printItemsScreen=null;
	SearchItemsScreen searchItemsScreen=null;
	SelectVendorScreen selectVendorScreen=null;
	OpenSessionScreen openSessionScreen=null;
	NewSessionScreen newSessionScreen=null;
	SearchAdjustmentItemsScreen searchAdjustmentItemsScreen=null;
	SearchPrintItemsScreen searchPrintItemsScreen=null;	
	ReceiveItemsScreen receiveItemsScreen=null;
	ReviewAdjustmentsScreen reviewAdjustmentsScreen=null;
	EditVendorReceiptsScreen editVendorReceiptsScreen=null;
	ReviewReceiptsScreen reviewReceiptsScreen=null;
	SelectReceiptsScreen selectReceiptsScreen=null;	
	SelectAdjustmentItemScreen selectAdjustmentItemScreen=null;
	SelectPrintItemScreen selectPrintItemScreen=null;
	SelectTemplateScreen selectTemplateScreen=null;
	SelectReceiptItemScreen selectReceiptItemScreen=null;
	SearchPriceChangeScreen searchPriceChangeScreen=null;
	SelectPriceChangeItemScreen selectPriceChangeItemScreen=null;
	PriceChangeScreen priceChangeScreen=null;
	ReviewPriceChangesScreen reviewPriceChangesScreen=null;
	SelectSentAdjustmentsScreen selectSentAdjustmentsScreen=null;
	SelectSentReceiptsScreen selectSentReceiptsScreen=null;
	ResendAdjustmentsScreen resendAdjustmentsScreen=null;
	ResendReceiptsScreen resendReceiptsScreen=null;
	
	CameraScannerBase cameraScanner=null;
	
	NewItemScreen newItemScreen=null;

	String configName="";
	String serverAddress="";
	String serverPort="";
	User currentUser=null;

	public FrameLayout main=null;
	LinearLayout loginLayout=null;
	
	int currentScreen=0;
	int previousScreen=0;
	public AdjustmentSession currentSession=null;
	public ReceivingSession currentReceiving=null;
	public PriceChangeSession pendingPriceChangeSession=null;
	String currentItem="";
	Vector vendorsList=null;
	Vector receivingSessions=null;
	Vector adjustmentSessions=null;
	Vector sentReceivingSessions=null;
	Vector storedTemplateNames=null;// stored names
	
	// keys other than back, home and menu go to the scan field of the showing screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back, home and menu keep the platform handling; every other key goes to the scan field
		// of whichever scan screen is showing, and is consumed there.
		if ((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_HOME)||(keyCode == KeyEvent.KEYCODE_MENU))
			return super.onKeyDown(keyCode, event);
		// The count screen is checked before the receive screen, so if both report showing, the
		// count screen gets the key.
		if ((countItemsScreen!=null)&&(countItemsScreen.isShowing())){
			countItemsScreen.scanEditTextDispatchKeyEvent(event);
			return true;
		}
		if ((receiveItemsScreen!=null)&&(receiveItemsScreen.isShowing())){
			receiveItemsScreen.scanEditTextDispatchKeyEvent(event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void performServerScan() {
		// The scan always uses port 10000, and serverPort is set to it before the scan runs, so
		// the connection screen shows that port even if no server answers.
		int port=10000;
		serverPort=""+port;
		ServerScan scanner=new ServerScan(this,port,500);
  		scanner.execute();
	}

	public void setScannedServerAddress(String server,String port) {
		// A scan result that comes back after the user has left the connection screen is ignored
		// rather than pulling that screen back up.
		if ((serverConnectionScreen==null)||(!serverConnectionScreen.isShowing())){
			return;
		}
		this.serverAddress = server;
		this.serverPort=port;
		serverConnectionScreen.setServerAddress(configName, server, port);
		serverConnectionScreen.show();
	}
	
	public void showServerConnectionScreen() {

		// create main views ONE TIME and then share it
		
		if ((serverConnectionScreen==null)&&(this.main==null)) {
			// fullscreen here
			Window window=getWindow();
			// The no-title feature has to be requested before setContentView below, so this block
			// must run ahead of any content being set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                       WindowManager.LayoutParams.FLAG_FULLSCREEN);

			this.main=new FrameLayout(this);
			FrameLayout.LayoutParams mainParams=new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			this.main.setLayoutParams(mainParams);
			this.main.setBackgroundColor(Color.TRANSPARENT);
			
			setContentView(this.main);
			
			this.serverConnectionScreen=new ServerConnectionScreen(this);
			serverConnectionScreen.initialize(null);
		}
		else if ((serverConnectionScreen==null)&&(this.main!=null)) {
			this.serverConnectionScreen=new ServerConnectionScreen(this);
			serverConnectionScreen.initialize(null);			
		}
		// All other views are hidden before the connection screen is shown so it is the only
		// visible screen in the shared frame.
		hideViews();

		serverConnectionScreen.setServerAddress(configName, serverAddress, serverPort);
		serverConnectionScreen.show();
	}

	public void showSettingsScreen() {
		if (settingsScreen==null) return;// not found
		hideViews();
		currentScreen=300;
		settingsScreen.show();
	}
		
	public void showHomeScreen() {
		if (homeScreen==null) return;// not found
		hideViews();
		currentScreen=300;
		bannerScreen.show();
		if (loginLayout!=null) loginLayout.setVisibility(View.INVISIBLE);
		homeScreen.show();
	}

	public void showSetPOScreen(int screen) {
		if ((setPOScreen==null)||(numberPad==null)) return;// not found
		hideViews();
		currentScreen=screen;
		// Leaving the receive screen through screens 701 or 703 saves the pending scan first; a
		// quantity of zero or less is not saved.
		if ((screen==701)||(screen==703)) {
			double qty=receiveItemsScreen.getCurrentScanCount();
			double price=receiveItemsScreen.getCurrentItemCost();
			int barcodeCount=receiveItemsScreen.getBarcodeCount();
			if (qty>0) updateItemReceiving(qty, price,barcodeCount);
		}
		setPOScreen.show();
		numberPad.showPad();

	}

	public void showEditItemScreen() {
		if ((receiveItemsScreen==null)||(numberPadDecimal==null)) return;// not found
		hideViews();
		currentScreen=506;
		receiveItemsScreen.show(false);
		numberPadDecimal.showPad(getLiteral("Back"), getLiteral("Done"));
	}

	public void showReceiveItemsScreen(boolean fromSearched) {
		if ((receiveItemsScreen==null)||(numberPadDecimal==null)) return;// not found
		hideViews();
		currentScreen=503;
		receiveItemsScreen.show(fromSearched);
		numberPadDecimal.showPad(getLiteral("Back"), getLiteral("Done"));
	}

	public void showCountItemsScreen(boolean fromSearch) {
		if ((countItemsScreen==null)||(numberPadDecimal==null)) return;// not found
		hideViews();
		currentScreen=403;
		countItemsScreen.show(fromSearch);
		numberPadDecimal.showPad(getLiteral("Back"), getLiteral("Done"));
	}
	
	public void showSelectTemplateScreen(int qty,boolean barcodeSelectOKButton) {
		if (selectTemplateScreen==null) return;// not found
		if (selectTemplateScreen==null) return;// not found
		if (!barcodeSelectOKButton){
			hideViews();
			currentScreen=1004;
		}
		// Printer templates and stored template names are merged into one list; stored names are
		// left out when the printer list is null.
		Vector zebraTemplates=getZebraTemplateNames();
		if ((zebraTemplates!=null)&&(storedTemplateNames!=null)) {
			zebraTemplates.addAll(storedTemplateNames);
		}
		// a single template prints at once
		if ((zebraTemplates!=null)&&(zebraTemplates.size()==1)) {
			printBarCode(currentItem,qty,(String)zebraTemplates.elementAt(0));
			if (!barcodeSelectOKButton) {
				showPreviousScreen();
				showPreviousScreen();
				return;
			}
		}
		// Throws if no print item is found for currentItem, since item.item is read without a
		// check.
		InventoryItem item=getCurrentPrintItem(currentItem);
		selectTemplateScreen.setTemplates(zebraTemplates);
		selectTemplateScreen.showScreen(qty,item.item.barcodeTemplate,barcodeSelectOKButton);
	}

	public void showPrintItemsScreen(boolean fromSearch) {
		if ((printItemsScreen==null)||(numberPadDecimal==null)) return;// not found
		hideViews();
		currentScreen=1003;
		printItemsScreen.show(fromSearch);
		numberPadDecimal.showPad(getLiteral("Back"), getLiteral("Print"));
	}

	public void showSearchItemsScreen() {
		if (searchItemsScreen==null) return;// not found
		hideViews();
		currentScreen=501;
		searchItemsScreen.show();
		if (cameraScanner!=null) cameraScanner.show();
	}

	public void showSelectVendorScreen(int screen){
		if (selectVendorScreen==null) return;// not found
		hideViews();
		// Only screen 606 remembers where it came from; any other vendor screen clears
		// previousScreen so going back does not return to a stale screen.
		if (screen==606) previousScreen=currentScreen;
		else previousScreen=0;
		this.currentScreen=screen;

		// Screens 602 and 605 save the pending receive scan before the vendor is chosen, in the
		// same way as 701/703 in showSetPOScreen.
		if ((screen==602)||(screen==605)){
			double qty=receiveItemsScreen.getCurrentScanCount();
			double price=receiveItemsScreen.getCurrentItemCost();
			int barcodeCount=receiveItemsScreen.getBarcodeCount();
			if (qty>0) updateItemReceiving(qty, price,barcodeCount);
		}
		// Vendors are loaded once and reused until vendorsList is cleared.
		if (vendorsList==null) loadVendors();// cached
		selectVendorScreen.show();
	}
	
	public void showOpenSessionScreen() {
		if (openSessionScreen==null) return;// not found
		hideViews();
		currentScreen=400;
		// Clearing the list makes loadSessions fetch fresh sessions each time this screen opens;
		// the screen is shown before the load finishes filling it.
		adjustmentSessions=null;// load NEW on this
		openSessionScreen.setSessions();
		openSessionScreen.show();
		loadSessions(false);
	}
	
	public void showNewSessionScreen(int screen) {
		if (newSessionScreen==null) return;// not found
		hideViews();
		previousScreen=currentScreen;
		currentScreen=screen;
		// Screen 412 saves the pending count, if above zero, before the session editor opens.
		if (screen==412) {
			double qty=countItemsScreen.getCurrentScanCount();
			if (qty>0) updateItemCount(qty);
		}
		newSessionScreen.show();
		// Screen 410 starts a blank session; every other screen id prefills the editor with the
		// current session when there is one.
		if ((screen!=410)&&(currentSession!=null))	
			newSessionScreen.setCurrentSession(currentSession);
	}

	public void showSearchAdjustmentItemsScreen() {
		if (searchAdjustmentItemsScreen==null) return;// not found
		hideViews();
		currentScreen=401;
		searchAdjustmentItemsScreen.show();
		if (cameraScanner!=null) cameraScanner.show();
	}

	public void showReviewAdjustmentsScreen() {
		if (reviewAdjustmentsScreen==null) return;// not found
		hideViews();
		currentScreen=404;
		// Needs currentSession to be set, or this throws.
		reviewAdjustmentsScreen.setItems(currentSession.itemList);
		reviewAdjustmentsScreen.show();
	}	

	public void showEditVendorReceiptsScreen() {
		if (editVendorReceiptsScreen==null) return;// not found
		hideViews();
		currentScreen=505;
		editVendorReceiptsScreen.setItems(currentReceiving.itemList);
		editVendorReceiptsScreen.show();
	}	

	public void showReviewReceiptsScreen() {
		if (reviewReceiptsScreen==null) return;// not found
		hideViews();
		currentScreen=504;
		// The list is replaced before the load so receipts from an earlier review do not build up
		// in it.
		receivingSessions=new Vector();
		loadReceivingSessions("REVIEW_RECEIPTS",false,true);
		reviewReceiptsScreen.setReceivingPanels(receivingSessions);
		reviewReceiptsScreen.show();
	}	

	public void showSelectReceiptsScreen() {
		if (selectReceiptsScreen==null) return;// not found
		hideViews();
		currentScreen=500;
		selectReceiptsScreen.setReceivingPanels(this.receivingSessions);
		selectReceiptsScreen.show();
	}	

	public void showSelectAdjustmentItemScreen(String tile,Vector items) {
		if (selectAdjustmentItemScreen==null) return;// not found
		hideViews();
		currentScreen=402;
		selectAdjustmentItemScreen.setItems(items);
		selectAdjustmentItemScreen.show(tile);
	}	

	public void showSelectReceiptItemScreen(String tile,Vector items) {
		if (selectReceiptItemScreen==null) return;// not found
		hideViews();
		currentScreen=502;
		selectReceiptItemScreen.setItems(items);
		selectReceiptItemScreen.show(tile);
	}	
	
	public void showSearchPriceChangeScreen() {
		if (searchPriceChangeScreen==null) return;// not found
		hideViews();
		currentScreen=800;
		loadPriceChangeSession();
		searchPriceChangeScreen.show();
		if (cameraScanner!=null) cameraScanner.show();
	}
	
	public void showSearchPrintItemsScreen() {
		if (searchPrintItemsScreen==null) return;// not found
		hideViews();
		currentScreen=1001;
		searchPrintItemsScreen.show();
		if (cameraScanner!=null) cameraScanner.show();
	}

	public void showSelectPrintItemScreen(String tile,Vector items) {
		if (selectPrintItemScreen==null) return;// not found
		hideViews();
		currentScreen=1002;
		// With no items there is nothing to pick, so this returns straight to the previous screen.
		if ((items==null)||(items.size()==0)) {
			showPreviousScreen();
			return;
		}
		selectPrintItemScreen.setItems(items);
		selectPrintItemScreen.show(tile);
	}	

	public void showSelectPriceChangeItemScreen(String tile,Vector items) {
		if (selectPriceChangeItemScreen==null) return;// not found
		hideViews();
		currentScreen=801;
		selectPriceChangeItemScreen.setItems(items);
		selectPriceChangeItemScreen.show(tile);
	}	

	public void showPriceChangeScreen() {
		if ((priceChangeScreen==null)||(numberPadPriceChange==null)) return;// not found
		hideViews();
		currentScreen=802;
		priceChangeScreen.show();
		numberPadPriceChange.showPad();
	}

	public void showReviewPriceChangesScreen() {
		if (reviewPriceChangesScreen==null) return;// not found
		hideViews();
		currentScreen=803;
		// A price change session is created empty when none is pending, so the review screen
		// always gets a list, even an empty one.
		if (pendingPriceChangeSession==null){
			pendingPriceChangeSession=createPriceChangeSession(new Vector());
		}
		reviewPriceChangesScreen.setItems(pendingPriceChangeSession.itemList);
		reviewPriceChangesScreen.show();
	}	

	public void showSelectSentAdjustmentsScreen() {
		if (selectSentAdjustmentsScreen==null) return;// not found
		hideViews();
		currentScreen=900;
		loadSentAdjustmentSessions();
		selectSentAdjustmentsScreen.show();
	}
	
	public void showSelectSentReceiptsScreen() {
		if (selectSentReceiptsScreen==null) return;// not found
		hideViews();
		currentScreen=910;
		sentReceivingSessions=new Vector();
		loadReceivingSessions("REVIEW_SENT_RECEIVING",true,false);
		selectSentReceiptsScreen.show();
	}
	
	public void showResendAdjustmentsScreen(AdjustmentSession array) {
		if (resendAdjustmentsScreen==null) return;// not found
		hideViews();
		currentScreen=901;
		// fetch the full session from the server
		try {
			String results=serverConnector.getAdjustmentSessionById(array.id);
			String value=Utility.getElement("Status",results);
			if (value.compareToIgnoreCase("OK")==0) {
				value=Utility.getElement("AdjustmentSession",results);
				AdjustmentSession session=new AdjustmentSession(value);
				resendAdjustmentsScreen.show(session);
			}
		} catch (Exception e) {
			raiseException(e);
		}
	}
	
	public void showResendReceiptsScreen(ReceivingSession current) {
		if (resendReceiptsScreen==null) return;// not found
		hideViews();
		currentScreen=911;
		// fetch the full session from the server
		try {
			String results=serverConnector.getReceivingSessionById(current.id);
			String value=Utility.getElement("Status",results);
			if (value.compareToIgnoreCase("OK")==0) {
				value=Utility.getElement("ReceivingSession",results);
				ReceivingSession session=new ReceivingSession(value);
				resendReceiptsScreen.show(session);
			}
		} catch (Exception e) {
			raiseException(e);
		}
	}

	public void showNewItemScreen() {
		if (newItemScreen==null) return;// not found
		hideViews();
		newItemScreen.show();
	}

	public void selectNewVendor(int screen) {
		this.currentReceiving=null;
		showSelectVendorScreen(screen);		
	}

	/**
	 * A stored session for this vendor that has no PO number becomes current; if several match,
	 * the last one wins.
	 */
	public void setVendor(Vendor vendor) {
		if (receivingSessions!=null) {
			int count=receivingSessions.size();
			boolean found=false;
			for (int cc=0;cc<count;cc++){
				ReceivingSession current=(ReceivingSession)receivingSessions.elementAt(cc);
			 	if ((current.vendor.name.compareToIgnoreCase(vendor.name)==0)&&
			 		(current.poNumber.isEmpty())) {
					currentReceiving=current;
					found=true;
			 	}
			}
			// If no match is found and nothing is current, a new session is created but not added
			// to the list; otherwise the current session gets the new vendor and replaces every
			// list entry with the old vendor name.
			if (!found) {
				if (currentReceiving==null) {
					currentReceiving=new ReceivingSession();
					currentReceiving.vendor=vendor;
				}	
				else for (int cc=0;cc<count;cc++){
					if (((ReceivingSession)receivingSessions.elementAt(cc))
							.vendor.name.compareToIgnoreCase(currentReceiving.vendor.name)==0) {
						currentReceiving.vendor=vendor;
						receivingSessions.setElementAt(currentReceiving, cc);
					}
				}
			}
		}
		else {// new from blank
			receivingSessions=new Vector();
			currentReceiving=new ReceivingSession();
			currentReceiving.vendor=vendor;
			receivingSessions.add(currentReceiving);
		}
	}
	
	/**
	 * Needs currentUser to be set. The id the server returns is saved back on the session so later
	 * updates go to the same record.
	 */
	public void setPONumber(String number) {
		if (currentReceiving==null) {
			currentReceiving=new ReceivingSession();
		}
		currentReceiving.poNumber=number;
		currentReceiving.user=this.currentUser.id;
		currentReceiving.id=updateReceivingSession(currentReceiving);// read back ID
	}	
	
	/**
	 * Throws if no receiving session is current.
	 */
	public String getCurrentPONumber() {
		return this.currentReceiving.poNumber;
	}	
	
	/**
	 * In rename mode only the name and location change. Otherwise a session whose name matches a
	 * stored one, ignoring case, is reloaded in full from the server by id; any other session is
	 * taken as given and gets the current user.
	 */
	public void setSession(AdjustmentSession session,boolean rename) {
		if (session==null) return;
		if (rename) updateCurrentSession(session.name,session.location);
		else {
			boolean foundit=false;
			if (adjustmentSessions!=null) {
				int count=adjustmentSessions.size();
				for (int cc=0;cc<count;cc++) {
					AdjustmentSession current=(AdjustmentSession) adjustmentSessions.elementAt(cc);
					if (current.name.compareToIgnoreCase(session.name)==0) {
						try {
							String results=serverConnector.getAdjustmentSessionById(session.id);
							String value=Utility.getElement("Status",results);
							if (value.compareToIgnoreCase("OK")==0) {
								value=Utility.getElement("AdjustmentSession",results);
								this.currentSession=new AdjustmentSession(value);
								updateAdjustmentSessions();
							}
							else showExceptionDialog(
									getLiteral("Error loading Adjustment Session"));
							// foundit is set even when the server status is not OK, so a failed
							// load does not fall through to using the passed-in session; an
							// exception leaves it false, so that fallback does happen.
							foundit=true;
						} catch (Exception e) {
							raiseException(e);
						}
					}
				}
			}		
			if (!foundit) {
				currentSession=session;
				currentSession.user=currentUser.id;
				updateAdjustmentSessions();
			}
		}
	}
	
	public void updateCurrentSession(String name,String server) {
		boolean foundit=false;
		if (adjustmentSessions!=null) {
			int count=adjustmentSessions.size();
			for (int cc=0;cc<count;cc++) {
				AdjustmentSession current=(AdjustmentSession) adjustmentSessions.elementAt(cc);
				// Stored sessions are matched by the old name, ignoring case, so renaming keeps
				// the same list entry.
				if ((currentSession!=null)&&
					(current.name.compareToIgnoreCase(currentSession.name)==0)) {
					currentSession.name=name;
					currentSession.location=server;
					adjustmentSessions.setElementAt(currentSession, cc);
					foundit=true;
				}
			}
		}
		if (foundit){
			currentSession.name=name;
			currentSession.location=server;
			updateAdjustmentSessions();
		}
		else {
			currentSession=new AdjustmentSession();
			currentSession.name=name;
			currentSession.location=server;
			updateAdjustmentSessions();
		}
	}

	public void deleteSession(AdjustmentSession session) {
		removeAdjustmentSession(session);
		showHomeScreen();// return to start
	}
	
	public void setVendorReceiving(ReceivingSession vendorPage) {
		currentReceiving=vendorPage;
	}
	
	
}
