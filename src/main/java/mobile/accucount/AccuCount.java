/*
 * Runs the handheld inventory client as one activity. onCreate reads saved server and printer
 * settings, validates them, fetches a configuration document through serverConnector and builds
 * the screen modules it lists. Screens are swapped by hideViews plus one show call, and
 * currentScreen holds the id that setNavigation and showPreviousScreen use to step back. Server
 * calls run either inline on the UI thread or on worker threads that post results to
 * messageHandler, so views change only on the main thread. Adjustment, receiving and price change
 * sessions live in fields and are saved to the server after each edit, and labels print through
 * the Zebra SDK.
 */
package mobile.accucount;

import QuasaRen.AdjustmentSession;
import QuasaRen.Font;
import QuasaRen.InventoryItem;
import QuasaRen.Item;
import QuasaRen.ItemCategory;
import QuasaRen.ItemType;
import QuasaRen.PriceChangeSession;
import QuasaRen.PricingSetup;
import QuasaRen.ProductLine;
import QuasaRen.ReceivingSession;
import QuasaRen.User;
import QuasaRen.Vendor;
import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.UsbConnection;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// The AccuCount activity. It holds the message and screen constants, the logger, and the
// fields that track views, screens, settings, sessions and USB printer state.
public class AccuCount extends Activity
		{
		/**
		 * Message codes for messageHandler. Worker threads and the logoff timer send them, and the
		 * switch in handleMessage dispatches on msg.what, so each value must stay distinct and
		 * have a case there to do anything.
		 */
		public static final int MSG_SERVER_CONNECTION_PROBLEM = 1 ;
		public static final int MSG_SHOW_LOGIN = 2 ;
		public static final int MSG_DISMISS_PROGRESS = 3 ;
		public static final int MSG_KEYSTROKE  = 4 ;
		public static final int MSG_USER_NOT_VALID  = 5 ;
		public static final int MSG_USER_SESSION_INVALID  = 6 ;
		public static final int MSG_RESET_COUNT_SCAN_FOCUS = 7 ;
		public static final int MSG_RESET_RECEIVE_SCAN_FOCUS = 8 ;
		public static final int MSG_OUT_OF_MEMORY  = 9 ;
		/**
		 * Sent by AdjustmentSessionsLoader once adjustmentSessions is filled. The list travels
		 * through the field, not in msg.obj.
		 */
		public static final int MSG_FINISHED_LOADING_SESSIONS  = 10 ;
		/**
		 * Carries a Map of discovered printers in msg.obj, which the handler passes to
		 * zebraPrinterConnectionScreen on the main thread.
		 */
		public static final int MSG_SET_SCANNED_PRINTER_LIST  = 11 ;

		/**
		 * MSG_SHOW_MESSAGE expects a Vector whose first two entries are read as the heading and
		 * the message text.
		 */
		public static final int MSG_SHOW_MESSAGE = 12 ;
		/**
		 * MSG_SHOW_TOAST carries the toast text itself as a String in msg.obj.
		 */
		public static final int MSG_SHOW_TOAST = 13 ;		
    public static final int MSG_GET_STORED_TEMPLATES = 14 ;
  	/**
  	 * MSG_SHOW_PROGRESS carries a Vector of title and message. The handler closes any dialog still
  	 * showing before it opens the new one.
  	 */
  	public static final int MSG_SHOW_PROGRESS = 15 ;
    /**
     * The four search-finished codes carry a Vector holding the search filter and then the raw
     * server reply. The matching finished method parses that reply into Item objects and opens a
     * selection screen.
     */
    public static final int MSG_FINISHED_SEARCHING_ADJUSTMENT_ITEMS = 16 ;
    public static final int MSG_FINISHED_SEARCHING_RECEIVING_ITEMS = 17 ;
    public static final int MSG_FINISHED_SEARCHING_PRICE_CHANGE_ITEMS = 18 ;
    public static final int MSG_FINISHED_SEARCHING_PRINT_ITEMS = 19 ;
    /**
     * These three carry no payload, because ReceivingSessionsLoader has already stored the
     * sessions in receivingSessions or sentReceivingSessions before posting them.
     */
    public static final int MSG_FINISHED_LOADING_RECEIVING_SESSIONS = 20 ;
    public static final int MSG_FINISHED_LOADING_VENDOR_RECEIVING_SESSIONS = 21 ;
    public static final int MSG_FINISHED_LOADING_SENT_RECEIVING_SESSIONS  = 22 ;

  	
    /**
     * Screen ids kept in currentScreen. They are only compared for equality in switch statements
     * and grouped by hundreds per feature, so the order inside a group does not matter: count
     * items is 403 while search is 401.
     */
    public static final int SET_SERVER_CONNECTION_SCREEN = 100 ;
    
    public static final int SET_LOGIN_SCREEN 	= 200 ;

    public static final int SET_HOME_SCREEN 	= 300 ;
    public static final int SET_OPEN_SESSION_SCREEN 	= 400 ;
    public static final int SET_COUNT_ITEMS_SCREEN 	= 403 ;
    public static final int SET_SEARCH_ADJUSTMENT_ITEMS_SCREEN	= 401 ;
    public static final int SET_SELECT_ADJUSTMENT_ITEM_SCREEN	= 402 ;
    public static final int SET_REVIEW_ADJUSTMENTS_SCREEN	= 404 ;
    /**
     * The NEW_SESSION ids record which screen opened the new session screen, so going back can
     * return to that screen.
     */
    public static final int SET_NEW_SESSION_SCREEN_FROM_OPEN 	= 410 ;
    public static final int SET_NEW_SESSION_SCREEN_FROM_SEARCH = 411 ;
    public static final int SET_NEW_SESSION_SCREEN_FROM_COUNT = 412 ;
    public static final int SET_NEW_SESSION_SCREEN_FROM_REVIEW = 413 ;
	  /**
	   * Receiving screen ids. setNavigation sends most of them back to SET_SEARCH_ITEMS_SCREEN,
	   * and the edit item screen back to the vendor receipts list.
	   */
	  public static final int SET_SEARCH_ITEMS_SCREEN 	= 501 ;
	  public static final int SET_SELECT_RECEIPTS_SCREEN 	= 500 ;
	  public static final int SET_SELECT_RECEIPT_ITEM_SCREEN 	= 502 ;
    public static final int SET_RECEIVE_ITEMS_SCREEN 	= 503 ;
    public static final int SET_REVIEW_RECEIPTS_SCREEN 	= 504 ;
    public static final int SET_EDIT_VENDOR_RECEIPTS_SCREEN 	= 505 ;
	  public static final int SET_EDIT_ITEM_RECEIPTS_SCREEN 	= 506 ;

	  /**
	   * Vendor list ids record the screen the list was opened from. showSelectVendorScreen also
	   * saves previousScreen when the id is SET_VENDOR_SCREEN_FROM_SET_PO, so the PO screen can be
	   * reopened with its own id.
	   */
	  public static final int SET_VENDOR_SCREEN_FROM_HOME = 600 ;
	  public static final int SET_VENDOR_SCREEN_FROM_SEARCH = 601 ;
	  public static final int SET_VENDOR_SCREEN_FROM_RECEIVE = 602 ;
	  public static final int SET_VENDOR_SCREEN_FROM_REVIEW_RECEIPTS = 603 ;
	  public static final int SET_VENDOR_SCREEN_FROM_VENDOR_RECEIPTS = 604 ;
	  public static final int SET_VENDOR_SCREEN_FROM_EDIT = 605 ;
	  public static final int SET_VENDOR_SCREEN_FROM_SET_PO = 606 ;
    
    /**
     * PO entry screen ids, each tagged with the screen that opened it so going back returns there.
     */
    public static final int SET_PO_SCREEN_FROM_SEARCH = 700 ;
    public static final int SET_PO_SCREEN_FROM_RECEIVE = 701 ;
    public static final int SET_PO_SCREEN_FROM_VENDOR_RECEIPTS = 702 ;
    public static final int SET_PO_SCREEN_FROM_EDIT = 703 ;

    /**
     * Price change flow ids. Every one except the search screen steps back to
     * SET_SEARCH_PRICE_CHANGE_SCREEN.
     */
    public static final int SET_SEARCH_PRICE_CHANGE_SCREEN 	= 800 ;
    public static final int SET_SELECT_PRICE_CHANGE_ITEM_SCREEN	= 801 ;
    public static final int SET_PRICE_CHANGE_SCREEN	= 802 ;
    public static final int SET_REVIEW_PRICE_CHANGES_SCREEN	= 803 ;
    
    /**
     * Ids for listing already sent sessions and for resending one of them.
     */
    public static final int SET_SELECT_SENT_ADJUSTMENTS_SCREEN = 900 ;
    public static final int SET_RESEND_ADJUSTMENTS_SCREEN = 901 ;
    public static final int SET_SELECT_SENT_RECEIPTS_SCREEN = 910 ;
    public static final int SET_RESEND_RECEIPTS_SCREEN = 911 ;
    
    /**
     * Label printing ids, which step back in reverse: template, then print items, then select
     * item, then search.
     */
    public static final int SET_SEARCH_PRINT_ITEMS_SCREEN = 1001 ;
    public static final int SET_SELECT_PRINT_ITEM_SCREEN = 1002 ;
    public static final int SET_PRINT_ITEMS_SCREEN = 1003 ;
    public static final int SET_SELECT_TEMPLATE_SCREEN = 1004 ;
    
    
    /**
     * Access masks that hasAccess tests with a bitwise AND against the user's access value. Both
     * sit above bit 31 (0x0000000200000000L is 2 to the 33rd), so they need the long type to be
     * represented.
     */
    public static final long IDS_ADJUST_INVENTORY 			= 0x0000000200000000L ;    
	  public static final long IDS_RECEIVE_INVENTORY 			= 0x0000000400000000L ;    

	  
    /**
     * An int mask with bit 19 set. Passed to hasAccess it widens to long without any change in
     * value.
     */
    public static final int IDS_CHANGE_PRICE 				= 0x00080000 ;    

    
		/**
		 * Shared logger, assigned in onCreate. ExceptionHandler and raiseException write their
		 * reports to it.
		 */
		public static AccuCountLogger logger = null ;
  	/**
  	 * Connection used for every server request. Within this class it is assigned only by
  	 * setServerConnector, so the methods that call it without a null check need it to be set
  	 * first.
  	 */
  	AccuCountSocketConnector serverConnector = null ;
  	/**
  	 * Registered in onCreate for connectivity broadcasts. It reports changes through
  	 * networkStateChanged.
  	 */
  	NetworkMonitor networkMonitor = null ;
  	/**
  	 * Screen and keypad modules stay null until startProcesses builds the ones the configuration
  	 * names. A null field means the module is not configured, and the matching show method then
  	 * returns without doing anything.
  	 */
  	ServerConnectionScreen serverConnectionScreen = null ;
  	ZebraPrinterConnectionScreen zebraPrinterConnectionScreen = null ;
  	SettingsScreen settingsScreen = null ;
  	LoginScreen loginScreen = null ;
  	NumberPadView numberPad = null ;
  	LoginNumberPadViewGP loginNumberPad = null ;
  	NumberPadDecimalView numberPadDecimal = null ;
    NumberPadPriceChangeView numberPadPriceChange = null ;
		BannerScreen bannerScreen = null ;
  	HomeScreen homeScreen = null ;
  	SetPOScreen setPOScreen = null ;
  	CountItemsScreen countItemsScreen = null ;
  	PrintItemsScreen printItemsScreen = null ;
  	SearchItemsScreen searchItemsScreen = null ;
  	SelectVendorScreen selectVendorScreen = null ;
  	OpenSessionScreen openSessionScreen = null ;
  	NewSessionScreen newSessionScreen = null ;
  	SearchAdjustmentItemsScreen searchAdjustmentItemsScreen = null ;
  	SearchPrintItemsScreen searchPrintItemsScreen = null ;
    ReceiveItemsScreen receiveItemsScreen = null ;
    ReviewAdjustmentsScreen reviewAdjustmentsScreen = null ;
    EditVendorReceiptsScreen editVendorReceiptsScreen = null ;
	  ReviewReceiptsScreen reviewReceiptsScreen = null ;
		SelectReceiptsScreen selectReceiptsScreen = null ;
    SelectAdjustmentItemScreen selectAdjustmentItemScreen = null ;
    SelectPrintItemScreen selectPrintItemScreen = null ;
    SelectTemplateScreen selectTemplateScreen = null ;
		SelectReceiptItemScreen selectReceiptItemScreen = null ;
	  SearchPriceChangeScreen searchPriceChangeScreen = null ;
  	SelectPriceChangeItemScreen selectPriceChangeItemScreen = null ;
    PriceChangeScreen priceChangeScreen = null ;
    ReviewPriceChangesScreen reviewPriceChangesScreen = null ;
    SelectSentAdjustmentsScreen selectSentAdjustmentsScreen = null ;
    SelectSentReceiptsScreen selectSentReceiptsScreen = null ;
    ResendAdjustmentsScreen  resendAdjustmentsScreen = null ;
    ResendReceiptsScreen  resendReceiptsScreen = null ;
    
    /**
     * Holds either CameraScanner or CameraScannerML, whichever module the configuration lists
     * last. It is shown together with each search screen and paused in onPause.
     */
    CameraScannerBase cameraScanner = null ;
    /**
     * Created in onCreate and initialized without data, so fonts and colors exist before the
     * configuration is read. startProcesses may initialize it again with its module data.
     */
    GraphicsProviderWhite graphicsProvider = null ;
    /**
     * Created on first use by showMessageDialog and reused for every later message.
     */
    MessageDialogGP messageDialog = null ;
  	/**
  	 * When set, getItemForReceipt offers to add an unknown item instead of only showing a toast.
  	 */
  	NewItemScreen newItemScreen = null ;

    /**
     * Server settings loaded from the activity's private preferences in onCreate and saved back by
     * setServerAddress.
     */
    String configName = "";
    String serverAddress = "";
    String serverPort = "";
    /**
     * Printer address. A USB: or BT: prefix selects that connection type, and anything else is
     * treated as a TCP host.
     */
    String zebraPrinterAddress = "";
    /**
     * Read from the PrinterPort preference when the printer address starts with BT:.
     */
    String zebraBluetoothName = "" ;
    /**
     * TCP printer port. It stays 9100 unless the PrinterPort preference parses to a number, and it
     * is set to 0 for USB and Bluetooth.
     */
    int zebraPrinterPort = 9100 ;
  	String versionName = "";
  
  	/**
  	 * Logged-in user. It is cleared when auto logoff or an invalid session sends the user back to
  	 * login.
  	 */
  	User currentUser = null ;
  	/**
  	 * Maps each user id to the token from its last successful login, so the next login for that id
  	 * can send it back.
  	 */
  	Hashtable userSessionTokens = null ;
  	Hashtable menus = null ;
  	String currentMenu = "Main" ;
  	boolean menuChanged = false ;
  	/**
  	 * Raw configuration text from getAccuCountConfig. It holds the NO_CONNECTION marker when the
  	 * server could not be reached.
  	 */
  	String config = "" ;
  	
  	/**
  	 * Root content view, built once either in onCreate or by the server or printer connection
  	 * screen methods, whichever runs first.
  	 */
  	public FrameLayout main = null ;
  	/**
  	 * Login views built once by showLoginScreen and reused. loginCurrentUser hides the heading and
  	 * message after a good login.
  	 */
  	FrameLayout loginFrame = null ;
  	LinearLayout loginLayout = null ;
  	TextView headingText = null ;
  	TextView messageText = null ;
  	TextView copyRightTextView = null ;
  
  	/**
  	 * Requested orientation. setPortrait and setLandscape copy the old value into wasPortrait
  	 * before they change it.
  	 */
  	public boolean isPortrait = true ;
  	/**
  	 * One progress dialog shared by the MSG_SHOW_PROGRESS and MSG_DISMISS_PROGRESS cases and by
  	 * printBarCode, so a dismiss closes whichever dialog is current.
  	 */
  	ProgressDialog progress = null ;
  	/**
  	 * Built in onCreate on the main thread, so its handleMessage also runs there and may touch
  	 * views.
  	 */
  	Handler messageHandler = null ;
  	boolean wasPortrait = true ;
  	/**
  	 * True by default, and the EmailExceptions setting can turn it off. It decides whether
  	 * raiseException opens a mail chooser or a dialog, and whether ExceptionHandler quits after a
  	 * crash.
  	 */
  	boolean emailExceptions = true ;
  	/**
  	 * Translation table from the server. getLiteral returns the key itself while this is null or
  	 * lacks the key.
  	 */
  	Hashtable literals = null ;
  	/**
  	 * Name and value pairs from the Settings element of the configuration.
  	 */
  	Hashtable settings = null ;
  	/**
  	 * Refreshed from the AccountingIntegration element on every login.
  	 */
  	boolean hasAccounting = true ;
  	/**
  	 * Set once the recommended upgrade prompt has been shown, so it is not shown again during this
  	 * run.
  	 */
  	boolean recommendMsgDisplayed = false ;
  	/**
  	 * While true, AutoLogOffTimer skips its check entirely.
  	 */
  	boolean blockAutoLogOff = false ;
  	/**
  	 * Checks every 5 seconds while a user with a logout time is logged in. loginUser cancels it.
  	 */
  	Timer autoLogOffTimer = null ;
  	/**
  	 * Absolute deadline in milliseconds since the epoch, pushed forward by resetLastAction.
  	 */
  	long autoLogOffTime = 0 ;
  	/**
  	 * Id of the showing screen. previousScreen holds the screen to return to after the PO round
  	 * trip through the vendor list, or the caller of the new session screen.
  	 */
  	int currentScreen = 0 ;
  	int previousScreen = 0 ;
  
  	/**
  	 * Working sessions: the adjustment session being counted, the receiving session being filled,
  	 * and the pending price change session with the item being priced.
  	 */
  	public AdjustmentSession currentSession = null ;
  	public ReceivingSession currentReceiving = null ;
  	public PriceChangeSession pendingPriceChangeSession = null ;
  	public InventoryItem currentPriceChangeItem = null ;
  	/**
  	 * Code of the item the count, receive, price or print screen is working on. The update and
  	 * lookup methods find the list entry by this code, ignoring case.
  	 */
  	String currentItem = "" ;
  	/**
  	 * Cached lists from the server. vendorsList is fetched once per run, while the session lists
  	 * are reloaded by the show methods and the loader threads.
  	 */
  	Vector vendorsList = null ;
  	Vector receivingSessions = null ;
  	Vector adjustmentSessions = null ;
  	Vector sentAdjustmentSessions = null ;
  	Vector sentReceivingSessions = null ;

  	/**
  	 * USB printer state shared by PortThread, the permission request and the print and template
  	 * threads. While the waiting flag is set those threads sleep in short loops until permission
  	 * is settled.
  	 */
  	boolean isWaitingUsbPermission = false ;
  	UsbDevice usbPrinter = null ;
  	UsbDeviceConnection usbConnection = null ;
  	UsbInterface usbInterface = null ;
  	/**
  	 * Template names stored on the printer, read once. Null means not yet read, and an empty
  	 * vector stays cached after a failed read.
  	 */
  	Vector storedTemplateNames = null ;
  	/**
  	 * Set in onCreate from the manufacturer and model strings. It forces getNavigationBarHeight to
  	 * 0 and makes getDeviceScreenSize use the real display size on any version.
  	 */
  	boolean isPaxHandheld = false ;
  	/**
  	 * Login background color taken from the graphics provider in onCreate.
  	 */
  	int backGroundColor = 0 ;
  	/**
  	 * The handler installed before ours, kept so uncaught exceptions can still be passed on to it.
  	 */
  	Thread.UncaughtExceptionHandler defaultUEH ;


    
    
    
    
    
    
    // A class to catch unexpected standard exceptions, log the stack trace and optionally email it
    class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            
            int i;
            // A TimeoutException on the finalizer watchdog thread is dropped entirely: it is
            // neither logged nor passed to the default handler.
            if (((t.getName().equals("FinalizerWatchdogDaemon")) && (e instanceof java.util.concurrent.TimeoutException))) {
                // this just happens during heavy garbage collection
            } else {
                // The report starts with the memory summary and the exception message, then
                // appends one stack frame per line.
                StackTraceElement[] arr = e.getStackTrace();
                String report =  getMemoryConfiguration() + "\r\n" + e.getLocalizedMessage();
                for (i = 0; i < arr.length; i++) {
                    report += arr[i] + "\n";
                }
                // Logged before the default handler runs, so the report is written whatever that
                // handler does next.
                logger.log(report);
                // With emailing on, the default handler still runs first, then the report goes to
                // a mail chooser and the process exits. With it off, only the default handler
                // runs.
                if (emailExceptions) {
                    defaultUEH.uncaughtException(t, e);
                    sendEmail("", "AccuPOSMobile Exception", report);
                    quit();
                } else {
                    defaultUEH.uncaughtException(t, e);
                }
            } 
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // Saved before our handler replaces it, because ExceptionHandler forwards every crash to
        // it.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
       
        // keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // Locks portrait first so wasPortrait has a value. setDefaultOrientation below may still
        // switch to landscape from the display shape.
        setPortrait();
        
        // allow network access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Needed because the configuration fetch, login, item lookups and the test sockets in
        // setServerAddress all run on the UI thread in this class.
        StrictMode.setThreadPolicy(policy); 
      
        // setup logging
        logger = AccuCountLogger.getInstance(this);
        
        // register the network broadcast receiver for state changes
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The monitor reports each connectivity change back through networkStateChanged.
        networkMonitor = new NetworkMonitor(this);
        this.registerReceiver(networkMonitor, filter);
        
        // detect PAX handhelds
        if ((android.os.Build.MANUFACTURER.contains("PAX") || android.os.Build.MANUFACTURER.contains("lephone")) && (android.os.Build.MODEL.contains("A920") || android.os.Build.MODEL.contains("A77"))) {
            // Set only when both a manufacturer string and a model string match one of the listed
            // values.
            isPaxHandheld = true;
        }
        
        // set default orientation based on screen size
        setDefaultOrientation();
    
        // define the handler for inter thread communication for updating user interface
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the main thread. Each case reads msg.obj in the shape its sender used:
                // int[] for keystrokes, a Map for printers, a String for toasts and a two-entry
                // Vector for messages, progress and search results.
                super.handleMessage(msg);
                Vector values;
                String title;
                String desciption;
                Map printers;
                int[] temp;
                switch (msg.what) {
                    case MSG_SERVER_CONNECTION_PROBLEM:
                        // issue with connection to server
                        warnServerProblem();
                        break;
                    // Sent by AutoLogOffTimer. homeScreen is hidden explicitly because hideViews
                    // leaves it alone in landscape, and loginUser then cancels the timer and shows
                    // the pad.
                    case MSG_SHOW_LOGIN:
                        // return to Login
                        currentUser = null;
                        hideViews();
                        homeScreen.hide();
                        showLoginScreen();
                        loginUser();
                        break;
                    case MSG_DISMISS_PROGRESS:
                        // done waiting for a server response
                        if (progress != null) {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        }
                        break;
                    case MSG_KEYSTROKE:
                        // Only the first element of the array is used, as the key code.
                        temp = (int[]) msg.obj;
                        generateKeystroke(temp[0]);
                        break;
                    case MSG_USER_NOT_VALID:
                        userNotValid();
                        break;
                    // Clears the user and shows the login pad again, without the toast that
                    // MSG_USER_NOT_VALID shows.
                    case MSG_USER_SESSION_INVALID:
                        // invalid startup user or could not find startup user
                        currentUser = null;
                        loginUser();
                        break;
                    case MSG_RESET_COUNT_SCAN_FOCUS:
                        // put focus on scan edit text
                        if (countItemsScreen != null) {
                            if (countItemsScreen.isShowing()) {
                                countItemsScreen.scanEditTextRequestFocus();
                            }
                        }
                        break;
                    case MSG_RESET_RECEIVE_SCAN_FOCUS:
                        // put focus on received edit text
                        if (receiveItemsScreen != null) {
                            if (receiveItemsScreen.isShowing()) {
                                receiveItemsScreen.receivedEditTextRequestFocus();
                            }
                        }
                        break;
                    case MSG_OUT_OF_MEMORY:
                        // device ran out of memory
                        showExceptionDialog(getLiteral("Out of Memory on Device"));
                        break;
                    case MSG_FINISHED_LOADING_SESSIONS:
                        // receiving counts have been loaded
                        finishedLoadingSessions();
                        break;
                    case MSG_SET_SCANNED_PRINTER_LIST:
                        // Printer scan results arrive from another thread; applying them here
                        // keeps the view update on the main thread.
                        printers = (Map) msg.obj;
                        zebraPrinterConnectionScreen.setPrinters(printers);
                        break;
                    case MSG_SHOW_MESSAGE:
                        values = (Vector) msg.obj;
                        title = (String) values.get(0);
                        desciption = (String) values.get(1);
                        showMessageDialog(title, desciption);
                        break;
                    case MSG_SHOW_TOAST:
                        title = (String) msg.obj;
                        showToastMessage(title);
                        break;
                    case MSG_GET_STORED_TEMPLATES:
                        getStoredZebraTemplateNames();
                        break;
                    case MSG_SHOW_PROGRESS:
                        values = (Vector) msg.obj;
                        title = (String) values.get(0);
                        desciption = (String) values.get(1);
                        // dismiss any current progress
                        if (progress != null) {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        }
                        // Indeterminate and not cancelable, so it stays until MSG_DISMISS_PROGRESS
                        // or the next MSG_SHOW_PROGRESS.
                        progress = ProgressDialog.show(getContext(), title, desciption, true, false);
                        break;
                    case MSG_FINISHED_SEARCHING_ADJUSTMENT_ITEMS:
                        values = (Vector) msg.obj;
                        title = (String) values.get(0);
                        desciption = (String) values.get(1);
                        finishedSearchingAdjustmentItems(title, desciption);
                        break;
                    case MSG_FINISHED_SEARCHING_RECEIVING_ITEMS:
                        values = (Vector) msg.obj;
                        title = (String) values.get(0);
                        desciption = (String) values.get(1);
                        finishedSearchingReceivingItems(title, desciption);
                        break;
                    case MSG_FINISHED_SEARCHING_PRICE_CHANGE_ITEMS:
                        values = (Vector) msg.obj;
                        title = (String) values.get(0);
                        desciption = (String) values.get(1);
                        finishedSearchingPriceChangeItems(title, desciption);
                        break;
                     case MSG_FINISHED_SEARCHING_PRINT_ITEMS:
                        values = (Vector) msg.obj;
                        title = (String) values.get(0);
                        desciption = (String) values.get(1);
                        finishedSearchingPrintItems(title, desciption);
                        break;
                    case MSG_FINISHED_LOADING_RECEIVING_SESSIONS:
                        // The loader has just refilled receivingSessions, so the panels are
                        // rebuilt from it before the screen is shown again.
                        reviewReceiptsScreen.setReceivingPanels(receivingSessions);
                        reviewReceiptsScreen.show();
                        break;
                    case MSG_FINISHED_LOADING_VENDOR_RECEIVING_SESSIONS:
                        // Shows the vendor receipts list built from the freshly loaded
                        // receivingSessions.
                        showSelectReceiptsScreen();
                        break;
                    case MSG_FINISHED_LOADING_SENT_RECEIVING_SESSIONS:
                        selectSentReceiptsScreen.show();
                        break;
                    default:
                        break;
                }
            }
        };
        
        // Get application version
        versionName = "";
        try {
            // If the package lookup fails, versionName stays empty.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.getLogger(AccuCount.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // set the title
        setTitle("AccuCount v" + versionName + " Copyright 2025 by AccuPOS Point of Sale, all rights reserved.");
        
        // Grab the graphics provider
        graphicsProvider = new GraphicsProviderWhite(this);
        // A null module table gives the provider its default look before any configuration exists.
        graphicsProvider.initialize(null);
        
        // get back ground color
        backGroundColor = getBackgroundColor("LoginScreen");
        
        // grab server and printer setup from preferences
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // Keys written by setServerAddress and setZebraPrinterAddress; a missing key reads as an
        // empty string.
        configName = preferences.getString("ConfigName", "");
        serverAddress = preferences.getString("ServerAddress", "");
        serverPort = preferences.getString("ServerPort", "");
        zebraPrinterAddress = preferences.getString("PrinterAddress", "");
        // The address prefix decides what the PrinterPort preference means: ignored for USB:, a
        // Bluetooth name for BT:, a numeric port otherwise. A non-numeric port leaves the default
        // 9100 in place.
        if ((zebraPrinterAddress != null) && (zebraPrinterAddress.isEmpty() == false)) {
            if (zebraPrinterAddress.contains("USB:") == true) {
                zebraPrinterPort = 0;
            } else if (zebraPrinterAddress.contains("BT:") == true) {
                zebraBluetoothName = preferences.getString("PrinterPort", "");
            } else {
                try {
                    zebraPrinterPort = Integer.parseInt(preferences.getString("PrinterPort", ""));
                } catch (Exception ex) {
                    // fail quietly
                }
            }
        }
        
        // Check validity of the IP address and port number and offer option to setup server and printer, move on to completion and initial logon
        boolean quitOnStartup = false;
        int port = 0;
        try {
            // Ports outside 1200 to 65535 are rejected, so 80 fails and 10000 passes. An empty or
            // non-numeric port throws and lands in the catch with its own toast.
            port = Integer.parseInt(serverPort);
            if ((port < 1200) || (port > 65535)) {
                quitOnStartup = true;
                Context context = getContext();
                final Toast toast = Toast.makeText(context, getLiteral("Port number out of range"), Toast.LENGTH_LONG); 
                toast.show();
            }
        } catch (Exception e) {
            // port exception, show warning
            quitOnStartup = true;
            Context context = getContext();
            final Toast toast = Toast.makeText(context, getLiteral("Server IP or Port not Valid"), Toast.LENGTH_LONG); 
            toast.show();
        }
        
        // Only a valid port reaches this check. An unresolved host name stops startup; a
        // resolvable one starts the connector and pings the server.
        if (quitOnStartup == false) {
            // validate that we have a proper server name or IP address entered
            try {
                InetSocketAddress address;
                address = new InetSocketAddress(serverAddress, port);
                if (address.isUnresolved()) {
                    quitOnStartup = true;
                    Context context = getContext();
                    final Toast toast = Toast.makeText(context, getLiteral("Could not resolve address"), Toast.LENGTH_LONG); 
                    toast.show();
                } else {
                    startConnector();
                    serverConnector.pingServer();
                }
            } catch (Exception e) {
                quitOnStartup = true;
                Context context = getContext();
                final Toast toast = Toast.makeText(context, getLiteral("Could not connect to server"), Toast.LENGTH_LONG); 
                toast.show();
            }
        }
        
        // An empty server address also skips this block, so an unconfigured device goes straight
        // to the server connection screen.
        if ((quitOnStartup == false) && (serverAddress.length() != 0)) {
            // Get configuration from server, and start looking for login
            // This determines if we have a connection
            config = "";
            // config is reset first, and getAccuCountConfig only replaces it with a non-empty
            // reply, so a failed fetch leaves it empty rather than stale.
            getAccuCountConfig();
            settings = new Hashtable();
            Utility.getElement("Settings", config, settings);
            
            // see if normal title bar wanted
            String setting = (String) settings.get("NoTitleBar");
            // A NoTitleBar value of True in any letter case, or no value at all, hides the title
            // bar; any other value keeps it. requestWindowFeature must run before setContentView,
            // which is why this comes before main is attached.
            if ((setting != null) && (setting.equalsIgnoreCase("True"))) {
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else if (setting == null) {
                // default no title bar
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            
            // hide the system bars
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            
            // see if the sending of emails is allowed
            setting = (String) settings.get("EmailExceptions");
            // Boolean.parseBoolean gives true only for true in any letter case, so any other
            // non-empty text turns emailing off; an empty setting keeps the default.
            if ((setting != null) && (setting.isEmpty() == false)) {
                emailExceptions = Boolean.parseBoolean(setting);
            } 
            
            // Setup main panel
            main = new FrameLayout(this);
            main.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            main.setBackgroundColor(backGroundColor);
            setContentView(main);
            
            // add the copyright label at the bottom right
            Point size = getDeviceScreenSize(isPortrait, false);
            int w = size.x;
            int h = size.y;
            int m = (int) (w * 0.02);
            int n = h - 30;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, 30);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.setMargins(0, n, m, 0);
            String copyright = getCopyright() + " v" + getVersion();
            Font font = null;
            if (isPortrait) {
                font = getFont("NORMAL", "LOGIN_COPYRIGHT_SMALL");
            } else {
                font = getFont("NORMAL", "LOGIN_COPYRIGHT");
            }
            float dpi = getResources().getDisplayMetrics().density;
            Typeface tf = font.typeface;
            int textSize = (int) font.size;
            
            // Built before the label, so the label added afterwards sits above the login frame.
            // literals is still null at this point, so the login texts show their keys.
            showLoginScreen();
            
            TextView label = new TextView(getContext());
            label.setBackgroundColor(Color.TRANSPARENT);
            label.setTextColor(Color.BLACK);
            label.setTypeface(tf);
            label.setText(copyright);
            label.setTextSize(textSize);
            label.setGravity(Gravity.RIGHT);
            addContentView(label, params);

            // getAccuCountConfig passes the connector's NO_CONNECTION reply through unchanged.
            // Only when the marker is absent are literals loaded, the configured modules started
            // and the login pad shown.
            if (config.contains("NO_CONNECTION")) {
                // we could not connect to the server
                Context context = getContext();
                final Toast toast = Toast.makeText(context, getLiteral("Could not connect to server"), Toast.LENGTH_LONG); 
                toast.show();
                showServerConnectionScreen();
            } else {
                // load literals
                literals = getLiterals();
                // start background processes
                startProcesses();
                // proceed to login
                loginUser();
            }
        } else {
            showServerConnectionScreen();
        }   
        // request camera permissions now if we will need it 
        if (cameraScanner != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Requests the orientation held in isPortrait again after any configuration change, so
        // rotating the device does not change the layout.
        super.onConfigurationChanged(newConfig);
        if (isPortrait) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    
     public void addSystemMenu(Menu menu) {
        // Item ids 1 to 4 are what onOptionsItemSelected matches on.
        menu.add(Menu.NONE, 1, Menu.NONE, getLiteral("Server Connection"));
        menu.add(Menu.NONE, 2, Menu.NONE, getLiteral("Settings"));
        menu.add(Menu.NONE, 3, Menu.NONE, getLiteral("Zebra Printer Connection"));
        menu.add(Menu.NONE, 4, Menu.NONE, getLiteral("Memory Status"));
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared and rebuilt on each opening, so items never pile up and labels use the current
        // literals.
        menu.clear();
        addSystemMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }
    
    // Handle common menu options
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Each id matches one branch. Settings opens only when the OpenSessionScreen module is
        // configured, and every selection is reported as handled.
        if (itemId == 1) {
            showServerConnectionScreen();
        }
        if ((itemId == 2) && hasOpenSessionScreen()) {
            showSettingsScreen();
        }
        if (itemId == 3) {
            showPrinterConnectionScreen();
        }
        if (itemId == 4) {
            showExceptionDialog(getMemoryConfiguration()); 
        }
        return true;
    }
    
    public void displayOptionsMenu() {
        openOptionsMenu();
    }
    
   @Override
    public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        // On screens larger than the large size class, the layout size is set to large while the
        // menu opens and restored right after; other screens open the menu normally.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {          
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        } 
    }
   
   @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        appendTrack("OnWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        // System bars can come back while the window is unfocused, so the immersive flags are
        // applied again on each focus gain.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        appendTrack("exit OnWindowFocusChanged");
    }
   
   public void hideNavigation() {
        appendTrack("hideNavigation");
        // Dialog listeners call this after dismissing, to hide the navigation bar again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
   
    public String getMemoryConfiguration() {
        DecimalFormat mm = new DecimalFormat("#.###");
        Runtime runtime = Runtime.getRuntime();
        // Runtime figures are in bytes. Current use is total minus free, and the two memory
        // classes come from ActivityManager.
        double max = (double) runtime.maxMemory();
        double total = (double) runtime.totalMemory();
        double free = (double) runtime.freeMemory();
        String maxMem = formatMemory(max);
        String totalMem = formatMemory(total);
        String freeMem = formatMemory(free);
        String current = formatMemory(total - free);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        int largeMemoryClass = activityManager.getLargeMemoryClass();
        String results = "Max Memory : " + maxMem + "\r\n" +
                "Total Memory : " + totalMem + "\r\n" +
                "Free Memory : " + freeMem + "\r\n" +
                "Current Memory : " + current  + "\r\n" +
                "Memory Class : " + memoryClass + "\r\n" +
                "Large Memory Class : " + largeMemoryClass;
        return results;
    }
    
    public String formatMemory(double value) {
        String results;
        DecimalFormat mm = new DecimalFormat("#.###");
        String label = " Kb";
        // Divides by 1024 once for Kb and again for Mb: 5,242,880 bytes becomes 5120, then 5,
        // giving 5 Mb, and 3,000,000 becomes 2929.688, then 2.861 Mb. It never goes past Mb, so 2
        // GiB shows as 2048 Mb.
        if (value > 1024) {
            value = value / 1024;
        }
        if (value > 1024) {
            value = value / 1024;
            label = " Mb";
        }
        results = mm.format(value) + label;
        return results;
    }

    // Reroute back button to move back on a page
    @Override
    public void onBackPressed() {
        // Back asks to quit on the home screen, on the login pad, or when homeScreen was never
        // built; otherwise it steps back one screen.
        if ((homeScreen != null && homeScreen.isShowing()) || (loginNumberPad != null && loginNumberPad.isShowing())) {
            confirmQuit();
        } else if (homeScreen == null) {
            confirmQuit();
        } else {
           // go back to previous screen
           if (currentScreen == SET_SELECT_SENT_ADJUSTMENTS_SCREEN) {
                // Leaving a sent-sessions list drops that cached list and hints the garbage
                // collector to reclaim it; the list is loaded again the next time the screen
                // opens.
                sentAdjustmentSessions = null;
                System.gc();
           }
           if (currentScreen == SET_SELECT_SENT_RECEIPTS_SCREEN) {
                sentReceivingSessions = null;
                System.gc();
           }
            showPreviousScreen();
        }
    }
    
    
        @Override
    public void onPause() {
        super.onPause();
        // The camera is released only when the scanner is showing, and onResume starts it again
        // under the same condition.
        getWindow().getDecorView().clearFocus();
        if (cameraScanner != null) {
            if (cameraScanner.isShowing()) {
                cameraScanner.releaseCamera();
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Puts focus back on the scan field of whichever entry screen is showing, checked in this
        // order; the search screens are shown again instead.
        if (receiveItemsScreen != null && receiveItemsScreen.isShowing()) {
            receiveItemsScreen.receivedEditTextRequestFocus();
        } else if (countItemsScreen != null && countItemsScreen.isShowing()) {
            countItemsScreen.scanEditTextRequestFocus();
        } else if (searchItemsScreen != null && searchItemsScreen.isShowing()) {
            searchItemsScreen.show();
        } else if (searchAdjustmentItemsScreen != null && searchAdjustmentItemsScreen.isShowing()) {
            searchAdjustmentItemsScreen.show();
        }
        if (cameraScanner != null) {
            if (cameraScanner.isShowing()) {
                cameraScanner.startCamera();
            }
        }
    }
    
    public int getSystemBarHeights() {
        // Adds the action bar height when one is showing and, from Lollipop on, the navigation bar
        // height. getDeviceScreenSize subtracts this total from the screen height.
        int total = 0;
        final ActionBar actionBar = getActionBar();
        if (actionBar != null && actionBar.isShowing()) {
            total = actionBar.getHeight();
        }
        int navHeight = getNavigationBarHeight();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || navHeight != 0) {
            // a navigation bar may take bottom space
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    total = total + navHeight; 
                } else {
                    hasHardwareKeys();
                }
            }
        }
        return total;
    }
    
    public boolean hasHardwareKeys() {
        // True only when the device has both a permanent menu key and a back key.
        boolean results = false;
        boolean hasMenuKey = ViewConfiguration.get(getContext()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (hasMenuKey && hasBackKey) {
            results = true;
        }
        return results;
    }
    
    // Function to set default orientation
    public void setDefaultOrientation() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Chooses portrait when the display is taller than wide in pixels, otherwise landscape, so
        // a square display goes landscape.
        boolean tallerThanWide = height > width;
        if (tallerThanWide) {
            setPortrait();
        } else {
            setLandscape();
        }
    }
    
    public int getNavigationBarHeight() {
        // Zero on isPaxHandheld devices. Otherwise the bar is the gap between the real and usable
        // sizes: with equal widths it is the height gap (1920 real and 1794 usable gives 126), and
        // with a narrower usable width the bar is on the side and the width gap is returned.
        if (isPaxHandheld == true) {
            return 0;
        } else {
            Point usableScreenSize = getAppUsableScreenSize();
            Point realScreenSize = getRealScreenSize();
            if (!(usableScreenSize.x < realScreenSize.x)) {
                // navigation bar at the bottom, if any
                if (usableScreenSize.y < realScreenSize.y) {
                    return realScreenSize.y - usableScreenSize.y;
                } else {
                    return 0;
                }
            } else {
                // navigation bar at the side
                return realScreenSize.x - usableScreenSize.x;
            } 
        }
    }
    
    public Point getAppUsableScreenSize() {
        Point size = new Point();
        // Display.getWidth and getHeight report the area left for the app without system
        // decorations, which getNavigationBarHeight compares with getRealScreenSize.
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        size.x = display.getWidth();
        size.y = display.getHeight();
        return size;
    }

	// Received Config

	// Connection and configuration settings

	// Screen Objects - These actually contain the nested views

  // function to get the real screen size ( actual screen size )
  public Point getRealScreenSize() 
  {
    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point size = new Point();

    // API 17 and later read the full panel size directly. API 14 to 16 call the hidden getRawWidth
    // and getRawHeight by reflection, and a reflection failure, like any older version, leaves the
    // size at 0 by 0.
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) 
        display.getRealSize(size);
    else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) 
    {
        try 
        {
            size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
            size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
        } 
        catch (IllegalAccessException e) {   
        } 
        catch (InvocationTargetException e) {
        } 
        catch (NoSuchMethodException e) {
        }
    }

    return size;
  }

  // function to get the screen size for the final display ( actual screen size )
  public Point getDeviceScreenSize( boolean isPortrait , boolean includeSoftKeys)
  {
    int width = getResources().getDisplayMetrics().widthPixels;
    int height = getResources().getDisplayMetrics().heightPixels;

    Point realSize = getRealScreenSize();
    // Before Android M, except on isPaxHandheld devices, the size comes from display metrics;
    // otherwise from the real size. Either way width and height are swapped to match the requested
    // orientation, so a 1080 by 1920 panel asked for landscape gives 1920 by 1080.
    if( ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) && !isPaxHandheld )
    {
      if (isPortrait && ( width > height ))
      {
        width = getResources().getDisplayMetrics().heightPixels;
        height = getResources().getDisplayMetrics().widthPixels;
      }
      if ( !isPortrait && ( width < height ) )
      {
        width = getResources().getDisplayMetrics().heightPixels;
        height = getResources().getDisplayMetrics().widthPixels;
      }

    }
    else
    {
      width = realSize.x;
      height = realSize.y;

      if (isPortrait && ( width > height ))
      {
        width = realSize.y;
        height = realSize.x;
      }
      if (!isPortrait && ( width < height ))
      {
        width = realSize.y;
        height = realSize.x;
      }
    }

    // check for soft keys to determine content size
    if( !includeSoftKeys )
      height -= getSystemBarHeights();
    // Reuses the Point from getRealScreenSize as the result. With includeSoftKeys false the height
    // already has getSystemBarHeights taken off, for example 1920 minus 126 gives 1794.
    realSize.x = width;
    realSize.y = height;
    return realSize;
  }

  // method called to load the config from the server, preferring the Site Settings config
  public void getAccuCountConfig()
  {
    // An empty or missing configName falls back to AccuCount.
    if ( ( configName == null ) || ( configName.isEmpty() ) )
      configName = "AccuCount";
    // check for Site Settings, under the name the Settings screen saves them for this orientation
    
    String tempConfig = Utility.getElement("Data",getConfig( configName + "-SiteSettings_" + ( isPortrait ? "Portrait" : "Landscape" ) ) );
    // Only an empty Data element from the site settings falls back to the plain name, so when
    // AccuCount-SiteSettings_Portrait has no data the AccuCount configuration is fetched instead.
    if ( tempConfig.isEmpty() )
    {
      // keep the connector's NO_CONNECTION marker, which onCreate tests for
      String reply = getConfig( configName );
      tempConfig = reply.equals( "NO_CONNECTION" ) ? reply : Utility.getElement( "Data", reply );
    }
    // config keeps its earlier value when both replies are empty, which in onCreate means it stays
    // the empty string set just before.
    if ( ! tempConfig.isEmpty() )
      config = tempConfig;
  }

  // get config file from server
  public String getConfig( String configName )
  {
    // Returns the connector's raw reply; callers extract the Data element themselves.
    return serverConnector.getClientConfig(configName);
  }

  // save config File to Server
  public void saveConfig(String configName, String configString )
  {
    // check if configName contains a "-"; the part after it names the file on the server
    if( configName.contains("-") ) 
    {
      // Only the text after the first hyphen names the file sent to the server:
      // AccuCount-SiteSettings_Portrait saves as SiteSettings_Portrait, and anything after a
      // second hyphen is dropped.
      final String[] configSplit = configName.split( "-" );
      String result = Utility.getElement("Status",serverConnector.updateConfigFile( configSplit[1], configString ) );
      // Any Status other than OK, compared ignoring case, shows a dialog and leaves the device
      // settings unchanged.
      if (result.compareToIgnoreCase("OK") != 0)
      {
        // server did not report success
        showExceptionDialog( getLiteral( "Error on Server - Config File Not Saved") );
        return;
      }
      else
      {
        // On success the user can restart now so the new configuration is read, or keep running
        // with the current one until the next start.
        AlertDialog.Builder builder = new AlertDialog.Builder( this);
        builder.setTitle(getLiteral("Configuration Changed") );
        builder.setMessage(getLiteral("Device Configuration has been changed. Do you want to restart with the new settings?") )
          .setPositiveButton(getLiteral("Yes"), new DialogInterface.OnClickListener() 
          {
          public void onClick(DialogInterface dialog, int which) 
          {
              dialog.dismiss();
              // restart AccuCount
              restartAccuCount();
          }
          })
          .setNegativeButton( getLiteral("No"), new DialogInterface.OnClickListener() 
          {
          public void onClick(DialogInterface dialog, int which) 
          {
              dialog.cancel();  // cancel AlertDialog
          }
          });
      AlertDialog alert = builder.create();
      alert.show();
      }
    }
    else
    {
      showExceptionDialog(getLiteral("Invalid Config File Name - Unable to Save Configuration"));
    }
  }

  // method to be called by the Screen Objects to Obtain the Message Handler of the Activity
  public Handler getMessageHandler()
  {
    // Screen objects post to this handler to move work onto the main thread.
    return messageHandler;
  }

  // method to be called by the Screen Objects to Obtain the Version of the Application
  public String getVersion()
  {
      return versionName;
  }

    // method to be called by the Screen Objects to Obtain the orientation of the Device
  public boolean isScreenPortrait()
  {
      return isPortrait;
  }

  // method to restore the previous device orientation
  public void reorient()
  {
    appendTrack("Reorient");
    // Returns to the orientation before the last change. Because setPortrait and setLandscape also
    // update wasPortrait, calling this twice in a row flips the orientation back and forth.
    if ( wasPortrait )
      setPortrait();
    else
      setLandscape();
    appendTrack("exit Reorient");
  }

  // method to allow changing the device orientation to portrait
  public void setPortrait()
  {
    wasPortrait = isPortrait;
    // Order matters: the old value has to be saved before isPortrait changes.
    isPortrait = true;
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  // method to allow changing the device orientation to landscape
  public void setLandscape()
  {
    wasPortrait = isPortrait;
    isPortrait = false;
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  // allow Setting the Scan Text in the active screen ( allow devices scanner to be used )
  public void setScanText( String scanText, boolean isScan )
  {
    // Sends scanned text to the first showing search screen in this fixed order; with none
    // showing, the text is dropped.
    if( searchAdjustmentItemsScreen != null && searchAdjustmentItemsScreen.isShowing() )
      searchAdjustmentItemsScreen.setScanText( scanText, isScan );
    else if( searchItemsScreen != null && searchItemsScreen.isShowing() )
      searchItemsScreen.setScanText( scanText, isScan );
    else if( searchPriceChangeScreen != null && searchPriceChangeScreen.isShowing() )
      searchPriceChangeScreen.setScanText( scanText, isScan );
    else if( searchPrintItemsScreen != null && searchPrintItemsScreen.isShowing() )
      searchPrintItemsScreen.setScanText( scanText, isScan );
  }

  // allow adding of views to the AccuCount Activity
  public void addView( View view, ViewGroup.LayoutParams params )
  {
    // Lets screen modules add their views over the existing content.
    addContentView(view, params);
  }

  // allow retrieving the logo
  public void getLogo()
  {
    // get logo file path
    String path = Environment.getExternalStorageDirectory().toString();
    // The logo is cached on external storage and downloaded only when that file is missing.
    File f = new File(path, "/AccuCount/logo.png" );
    if( f.exists() )
      // already saved off file
      return;
    byte[] receivedImage = serverConnector.getImage( "logo.png" );
    // A null or empty image writes nothing.
    if ( ( receivedImage != null ) && ( receivedImage.length != 0 ) )
    {
      Bitmap logo = BitmapFactory.decodeByteArray( receivedImage, 0, receivedImage.length );
      OutputStream fOut = null;
      File file = new File( path + "/AccuCount" );
      // The folder has to exist before FileOutputStream can create the file inside it.
      if( !file.exists() )
        file.mkdirs();
      try
      { 
        fOut = new FileOutputStream( f );
        // The decoded bitmap is encoded back to PNG before writing, and any failure goes to
        // raiseException.
        logo.compress( Bitmap.CompressFormat.PNG, 90, fOut );
        fOut.flush();
        fOut.close();
      }
      catch( Exception e )
      {
        raiseException( e );
      }
    }
  }

  // method to start the AccuCount Server Connector with the configured address and port
  public void startConnector()
  {
    // The new connector is held only in a local variable here; within this class serverConnector
    // is filled only through setServerConnector.
    AccuCountSocketConnector connector = new AccuCountSocketConnector();
    connector.initialize( this , serverAddress , serverPort);
  }

  
  // Screen Objects - These actually contain the nested views

	// Utility Screen/Control Objects

	// Screen Objects - These actually contain the nested views



  // function to start up any defined processes in configuration
  public void startProcesses()
  {
    appendTrack( "startProcesses" );

    try
    {
      Vector<Hashtable> dataVector = new Vector<Hashtable>();

      // getElementList returns the module names in configuration order and fills dataVector with
      // each module's settings at the same index, so dataVector.get(i) belongs to
      // moduleList.get(i).
      Vector<String> moduleList = Utility.getElementList( "Module"  , config , dataVector );

      for( int i = 0 , len = moduleList.size();i<len;i++ )
      {
        String moduleName = moduleList.get( i );

        // Names are matched ignoring case and unknown names are skipped. A name listed twice
        // builds the module twice, and the later instance stays in the field.
        if( ( moduleName.compareToIgnoreCase("GraphicsProviderWhite") == 0 ) && ( graphicsProvider != null ) )
          graphicsProvider.initialize( dataVector.get(i) );

        if( moduleName.compareToIgnoreCase("ServerConnectionScreen") == 0 )
        {
          serverConnectionScreen = new ServerConnectionScreen( this );
          serverConnectionScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SettingsScreen") == 0 )
        {
          settingsScreen = new SettingsScreen( this );
          settingsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("ZebraPrinterConnectionScreen") == 0 )
        {
          zebraPrinterConnectionScreen = new ZebraPrinterConnectionScreen( this );
          zebraPrinterConnectionScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("LoginScreen") == 0 )
        {
          loginScreen = new LoginScreen( this );
          loginScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("LoginNumberPadView") == 0 )
        {
          loginNumberPad = new LoginNumberPadViewGP( this );
          // The login pad is built from the orientation, not from module data.
          loginNumberPad.initialize( isPortrait );
        }

        if( moduleName.compareToIgnoreCase("NumberPadView") == 0 )
        {
          numberPad = new NumberPadView( this );
          numberPad.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("NumberPadDecimalView") == 0 )
        {
          numberPadDecimal = new NumberPadDecimalView( this );
          numberPadDecimal.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("NumberPadPriceChangeView") == 0 )
        {
          numberPadPriceChange = new NumberPadPriceChangeView( this );
          numberPadPriceChange.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("BannerScreen") == 0 )
        {
          bannerScreen = new BannerScreen( this );
          bannerScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("HomeScreen") == 0 )
        {
          homeScreen = new HomeScreen( this );
          homeScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SetPOScreen") == 0 )
        {
          setPOScreen = new SetPOScreen( this );
          setPOScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("ReceiveItemsScreen") == 0 )
        {
          receiveItemsScreen = new ReceiveItemsScreen( this );
          receiveItemsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SearchItemsScreen") == 0 )
        {
          searchItemsScreen = new SearchItemsScreen( this );
          searchItemsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SelectVendorScreen") == 0 )
        {
          selectVendorScreen = new SelectVendorScreen( this );
          selectVendorScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("OpenSessionScreen") == 0 )
        {
          openSessionScreen = new OpenSessionScreen( this );
          openSessionScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("NewSessionScreen") == 0 )
        {
          newSessionScreen = new NewSessionScreen( this );
          newSessionScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SearchAdjustmentItemsScreen") == 0 )
        {
          searchAdjustmentItemsScreen = new SearchAdjustmentItemsScreen( this );
          searchAdjustmentItemsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("CountItemsScreen") == 0 )
        {
          countItemsScreen = new CountItemsScreen( this );
          countItemsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("ReviewAdjustmentsScreen") == 0 )
        {
          reviewAdjustmentsScreen = new ReviewAdjustmentsScreen( this );
          reviewAdjustmentsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("EditVendorReceiptsScreen") == 0 )
        {
          editVendorReceiptsScreen = new EditVendorReceiptsScreen( this );
          editVendorReceiptsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("ReviewReceiptsScreen") == 0 )
        {
          reviewReceiptsScreen = new ReviewReceiptsScreen( this );
          reviewReceiptsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SelectReceiptsScreen") == 0 )
        {
          selectReceiptsScreen = new SelectReceiptsScreen( this );
          selectReceiptsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SelectAdjustmentItemScreen") == 0 )
        {
          selectAdjustmentItemScreen = new SelectAdjustmentItemScreen( this );
          selectAdjustmentItemScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SelectReceiptItemScreen") == 0 )
        {
          selectReceiptItemScreen = new SelectReceiptItemScreen( this );
          selectReceiptItemScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SearchPriceChangeScreen") == 0 )
        {
          searchPriceChangeScreen = new SearchPriceChangeScreen( this );
          searchPriceChangeScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SelectPriceChangeItemScreen") == 0 )
        {
          selectPriceChangeItemScreen = new SelectPriceChangeItemScreen( this );
          selectPriceChangeItemScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("PriceChangeScreen") == 0 )
        {
          priceChangeScreen = new PriceChangeScreen( this );
          priceChangeScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("ReviewPriceChangesScreen") == 0 )
        {
          reviewPriceChangesScreen = new ReviewPriceChangesScreen( this );
          reviewPriceChangesScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SelectSentAdjustmentsScreen") == 0 )
        {
          selectSentAdjustmentsScreen = new SelectSentAdjustmentsScreen( this );
          selectSentAdjustmentsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SelectSentReceiptsScreen") == 0 )
        {
          selectSentReceiptsScreen = new SelectSentReceiptsScreen( this );
          selectSentReceiptsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("ResendAdjustmentsScreen") == 0 )
        {
          resendAdjustmentsScreen = new ResendAdjustmentsScreen( this );
          resendAdjustmentsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("ResendReceiptsScreen") == 0 )
        {
          resendReceiptsScreen = new ResendReceiptsScreen( this );
          resendReceiptsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SearchPrintItemsScreen") == 0 )
        {
          searchPrintItemsScreen = new SearchPrintItemsScreen( this );
          searchPrintItemsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SelectPrintItemScreen") == 0 )
        {
          selectPrintItemScreen = new SelectPrintItemScreen( this );
          selectPrintItemScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("PrintItemsScreen") == 0 )
        {
          printItemsScreen = new PrintItemsScreen( this );
          printItemsScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("SelectTemplateScreen") == 0 )
        {
          selectTemplateScreen = new SelectTemplateScreen( this );
          selectTemplateScreen.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("CameraScanner") == 0 )
        {
          // The plain CameraScanner module is built only below Android N; on newer versions a
          // dialog asks the user to set the scanner up again instead.
          if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
          {
            cameraScanner = new CameraScanner( this );
            cameraScanner.initialize( dataVector.get(i) );
          }
          else
          {
            showMessageDialog( getLiteral("\nUnable to load CameraScanner Module\nPlease Setup again in Settings"), getLiteral("OK"));
          }
        }

        if( moduleName.compareToIgnoreCase("CameraScannerML") == 0 )
        {
          // CameraScannerML has no version check, and whichever camera module comes last in the
          // list is the one kept.
          cameraScanner = new CameraScannerML( this );
          cameraScanner.initialize( dataVector.get(i) );
        }

        if( moduleName.compareToIgnoreCase("NewItemScreen") == 0 )
        {
          newItemScreen = new NewItemScreen( this );
          newItemScreen.initialize( dataVector.get(i) );
        }
      }
    }
    catch( Exception e )
    {
      // A failing module stops the rest of the list from being built, while those already built
      // stay in their fields.
      raiseException( e );
    }
    appendTrack( "exit startProcesses" );
  }

  // check whether the OpenSessionScreen module has been configured
  public boolean hasOpenSessionScreen()
  {
    return ( openSessionScreen != null );
  }

  // check whether the SelectVendorScreen module has been configured
  public boolean hasSelectVendorScreen()
  {
    return ( selectVendorScreen != null );
  }

  // check whether the SearchPriceChangeScreen module has been configured
  public boolean hasSearchPriceChangeScreen()
  {
    return ( searchPriceChangeScreen != null );
  }

  // check whether the SelectSentReceiptsScreen module has been configured
  public boolean hasSelectSentReceiptsScreen()
  {
    return ( selectSentReceiptsScreen != null );
  }

  // check whether the SelectSentAdjustmentsScreen module has been configured
  public boolean hasSelectSentAdjustmentsScreen()
  {
    return ( selectSentAdjustmentsScreen != null );
  }

  // check whether the SearchPrintItemsScreen module has been configured
  public boolean hasSearchPrintItemsScreen()
  {
    return ( searchPrintItemsScreen != null );
  }

  // confirm quit using Alert Dialog
  public void confirmQuit()
  {
    // Uses the graphics provider's own dialog when one exists, otherwise a plain AlertDialog; Yes
    // in either path calls backAction.
    if( graphicsProvider != null )
    {
      final ConfirmationDialogGP confirmationExitDialog = new ConfirmationDialogGP( this );
      View.OnClickListener noClickListener = new View.OnClickListener() 
      {
      public void onClick(View v) 
      {
          hideNavigation();
          confirmationExitDialog.dismiss();
      }
      };

      View.OnClickListener yesClickListener = new View.OnClickListener() 
      {
      public void onClick(View v) 
      {
          hideNavigation();
          confirmationExitDialog.dismiss();
          backAction(); // exit application
      }
      };

      confirmationExitDialog.showScreen( getLiteral("Close AccuCount ?") , getLiteral("Are you sure you want to close AccuCount ?") , getLiteral("No") , getLiteral("Yes"), noClickListener, yesClickListener );
    }
    else
    {
      this.getContext();
      AlertDialog.Builder builder = new AlertDialog.Builder( this);
      builder.setTitle(getLiteral("Are you sure you want to close AccuCount?"))
        .setPositiveButton(getLiteral("Yes"), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
               backAction(); // exit application
           }
        })
        .setNegativeButton( getLiteral("No"), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
               // cancel AlertDialog
               dialog.cancel();
           }
       });
      AlertDialog alert = builder.create();
      alert.show();
    }
  }

  // cleanup everything and terminate the AccuCount Mobile Device Application
  public void backAction()
  {
    // finish alone would leave the process running with its threads and timers; System.exit ends
    // it.
    finish();
    System.exit(0);
  }

  // simulate a key press ( down and up ) for the given key code
  public void generateKeystroke(final int keyCode)
  {
    // Sends a down and then an up event through dispatchKeyEvent, so the key reaches onKeyDown and
    // from there the scan field of the showing entry screen.
    dispatchKeyEvent(new KeyEvent( 0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 360, 0 ) );
    dispatchKeyEvent(new KeyEvent( 0, 0, KeyEvent.ACTION_UP, keyCode, 0, 0, 360, 0 ) );
  }

	

	
	


	
	
	// keys other than back, home and menu go to the scan field of the showing screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back, home and menu keep their normal handling. Other keys go to the scan field of the
		// count screen, else the receive screen, and are reported as handled; with neither
		// showing, the default handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_HOME)||(keyCode == KeyEvent.KEYCODE_MENU))
			return super.onKeyDown(keyCode, event);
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
		// Overwrites serverPort with 10000 before the background scan starts.
		int port=10000;
		serverPort=""+port;
		ServerScan scanner=new ServerScan(this,port,500);
  		scanner.execute();
	}

	public void setScannedServerAddress(String server,String port) {
		// Results are ignored unless the server connection screen exists and is showing, so a late
		// scan result cannot change the settings from another screen.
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
			// Runs only when onCreate never built main. The title bar is removed before
			// setContentView because requestWindowFeature has to come before content is set.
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
			// main already exists from onCreate, so only the screen module is created.
			this.serverConnectionScreen=new ServerConnectionScreen(this);
			serverConnectionScreen.initialize(null);			
		}
		hideViews();

		// Prefills the fields from the current settings each time the screen opens, including
		// values that just failed validation.
		serverConnectionScreen.setServerAddress(configName, serverAddress, serverPort);
		serverConnectionScreen.show();
	}

	public void showSettingsScreen() {
		// currentScreen is set to the home id, so Back from settings maps home to home and shows
		// the home screen.
		if (settingsScreen==null) return;// not found
		hideViews();
		currentScreen=SET_HOME_SCREEN;
		settingsScreen.show();
	}
		
	public void showHomeScreen() {
		if (homeScreen==null) return;// not found
		hideViews();
		currentScreen=SET_HOME_SCREEN;
		// bannerScreen is shown without a null check, so it has to be configured whenever
		// homeScreen is. The login layout is made invisible rather than removed, so
		// showLoginScreen can reuse it.
		bannerScreen.show();
		if (loginLayout!=null) loginLayout.setVisibility(View.INVISIBLE);
		homeScreen.show();
	}

	public void showSetPOScreen(int screen) {
		// Coming from the receive or edit screen, a positive scanned quantity is saved first with
		// its cost and barcode count, so it is not lost when that screen hides; for example 3
		// units at 2.50 are added to the item before the PO pad opens.
		if ((setPOScreen==null)||(numberPad==null)) return;// not found
		hideViews();
		currentScreen=screen;
		if ((screen==SET_PO_SCREEN_FROM_RECEIVE)||(screen==SET_PO_SCREEN_FROM_EDIT)) {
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
		currentScreen=SET_EDIT_ITEM_RECEIPTS_SCREEN;
		// Reuses the receive screen under its own id, so Back goes to the vendor receipts list
		// instead of the search screen.
		receiveItemsScreen.show(false);
		numberPadDecimal.showPad(getLiteral("Back"), getLiteral("Done"));
	}

	public void showReceiveItemsScreen(boolean fromSearched) {
		if ((receiveItemsScreen==null)||(numberPadDecimal==null)) return;// not found
		hideViews();
		currentScreen=SET_RECEIVE_ITEMS_SCREEN;
		receiveItemsScreen.show(fromSearched);
		numberPadDecimal.showPad(getLiteral("Back"), getLiteral("Done"));
	}

	public void showCountItemsScreen(boolean fromSearch) {
		if ((countItemsScreen==null)||(numberPadDecimal==null)) return;// not found
		hideViews();
		currentScreen=SET_COUNT_ITEMS_SCREEN;
		countItemsScreen.show(fromSearch);
		numberPadDecimal.showPad(getLiteral("Back"), getLiteral("Done"));
	}
	
	public void showSelectTemplateScreen(int qty,boolean barcodeSelectOKButton) {
		if (selectTemplateScreen==null) return;// not found
		if (selectTemplateScreen==null) return;// not found
		// Coming from the template list's OK button, the current screen and views stay as they
		// are; otherwise the views are hidden and the template id becomes current.
		if (!barcodeSelectOKButton){
			hideViews();
			currentScreen=SET_SELECT_TEMPLATE_SCREEN;
		}
		// Server templates come first, then the names stored on the printer, which are appended
		// only when the server list exists.
		Vector zebraTemplates=getZebraTemplateNames();
		if ((zebraTemplates!=null)&&(storedTemplateNames!=null)) {
			zebraTemplates.addAll(storedTemplateNames);
		}
		// a single template prints at once
		if ((zebraTemplates!=null)&&(zebraTemplates.size()==1)) {
			// A single template prints at once. Stepping back twice goes from the template id to
			// print items and then to select print item; that screen gets no items and steps back
			// again, so the user lands on the print search screen.
			printBarCode(currentItem,qty,(String)zebraTemplates.elementAt(0));
			if (!barcodeSelectOKButton) {
				showPreviousScreen();
				showPreviousScreen();
				return;
			}
		}
		// The item is looked up on the server so the template list can preselect the item's
		// current template.
		InventoryItem item=getCurrentPrintItem(currentItem);
		selectTemplateScreen.setTemplates(zebraTemplates);
		selectTemplateScreen.showScreen(qty,item.item.barcodeTemplate,barcodeSelectOKButton);
	}

	public void showPrintItemsScreen(boolean fromSearch) {
		if ((printItemsScreen==null)||(numberPadDecimal==null)) return;// not found
		hideViews();
		currentScreen=SET_PRINT_ITEMS_SCREEN;
		printItemsScreen.show(fromSearch);
		// The pad's finish button reads Print, and keyPadFinish then asks for a template.
		numberPadDecimal.showPad(getLiteral("Back"), getLiteral("Print"));
	}

	public void showSearchItemsScreen() {
		if (searchItemsScreen==null) return;// not found
		hideViews();
		currentScreen=SET_SEARCH_ITEMS_SCREEN;
		searchItemsScreen.show();
		// The camera scanner appears alongside each search screen when it is configured.
		if (cameraScanner!=null) cameraScanner.show();
	}

	public void showSelectVendorScreen(int screen){
		if (selectVendorScreen==null) return;// not found
		hideViews();
		// Only the PO round trip remembers where it came from; every other origin clears
		// previousScreen.
		if (screen==SET_VENDOR_SCREEN_FROM_SET_PO) previousScreen=currentScreen;
		else previousScreen=0;
		this.currentScreen=screen;

		// A positive scanned quantity on the receive or edit screen is saved before the vendor
		// list opens.
		if ((screen==SET_VENDOR_SCREEN_FROM_RECEIVE)||(screen==SET_VENDOR_SCREEN_FROM_EDIT)){
			double qty=receiveItemsScreen.getCurrentScanCount();
			double price=receiveItemsScreen.getCurrentItemCost();
			int barcodeCount=receiveItemsScreen.getBarcodeCount();
			if (qty>0) updateItemReceiving(qty, price,barcodeCount);
		}
		// Vendors are fetched only the first time; later visits reuse vendorsList.
		if (vendorsList==null) loadVendors();// cached
		selectVendorScreen.show();
	}
	
	public void showOpenSessionScreen() {
		if (openSessionScreen==null) return;// not found
		hideViews();
		currentScreen=SET_OPEN_SESSION_SCREEN;
		// Clearing the cache forces loadSessions to start the background loader. The screen is
		// shown now and shown again when MSG_FINISHED_LOADING_SESSIONS arrives with the loaded
		// list.
		adjustmentSessions=null;// load NEW on this
		openSessionScreen.setSessions();
		openSessionScreen.show();
		loadSessions(false);
	}
	
	public void showNewSessionScreen(int screen) {
		if (newSessionScreen==null) return;// not found
		hideViews();
		// previousScreen keeps the caller. On the count screen a positive scanned count is saved
		// before the form opens.
		previousScreen=currentScreen;
		currentScreen=screen;
		if (screen==SET_NEW_SESSION_SCREEN_FROM_COUNT) {
			double qty=countItemsScreen.getCurrentScanCount();
			if (qty>0) updateItemCount(qty);
		}
		newSessionScreen.show();
		// A new session from the open list starts blank; from anywhere else the form is filled
		// from currentSession.
		if ((screen!=SET_NEW_SESSION_SCREEN_FROM_OPEN)&&(currentSession!=null))	
			newSessionScreen.setCurrentSession(currentSession);
	}

	public void showSearchAdjustmentItemsScreen() {
		if (searchAdjustmentItemsScreen==null) return;// not found
		hideViews();
		currentScreen=SET_SEARCH_ADJUSTMENT_ITEMS_SCREEN;
		searchAdjustmentItemsScreen.show();
		if (cameraScanner!=null) cameraScanner.show();
	}

	public void showReviewAdjustmentsScreen() {
		if (reviewAdjustmentsScreen==null) return;// not found
		hideViews();
		currentScreen=SET_REVIEW_ADJUSTMENTS_SCREEN;
		// Requires currentSession; its item list feeds the review rows.
		reviewAdjustmentsScreen.setItems(currentSession.itemList);
		reviewAdjustmentsScreen.show();
	}	

	public void showEditVendorReceiptsScreen() {
		if (editVendorReceiptsScreen==null) return;// not found
		hideViews();
		currentScreen=SET_EDIT_VENDOR_RECEIPTS_SCREEN;
		editVendorReceiptsScreen.setItems(currentReceiving.itemList);
		editVendorReceiptsScreen.show();
	}	

	public void showReviewReceiptsScreen() {
		if (reviewReceiptsScreen==null) return;// not found
		hideViews();
		currentScreen=SET_REVIEW_RECEIPTS_SCREEN;
		// The list is emptied and the screen shown at once. ReceivingSessionsLoader then refills
		// receivingSessions with open sessions including detail and posts
		// MSG_FINISHED_LOADING_RECEIVING_SESSIONS, which rebuilds the panels.
		receivingSessions=new Vector();
		loadReceivingSessions("REVIEW_RECEIPTS",false,true);
		reviewReceiptsScreen.setReceivingPanels(receivingSessions);
		reviewReceiptsScreen.show();
	}	

	public void showSelectReceiptsScreen() {
		if (selectReceiptsScreen==null) return;// not found
		hideViews();
		currentScreen=SET_SELECT_RECEIPTS_SCREEN;
		// Uses whatever receivingSessions holds; the handler calls this after the vendor receiving
		// load finishes.
		selectReceiptsScreen.setReceivingPanels(this.receivingSessions);
		selectReceiptsScreen.show();
	}	

	public void showSelectAdjustmentItemScreen(String tile,Vector items) {
		if (selectAdjustmentItemScreen==null) return;// not found
		hideViews();
		currentScreen=SET_SELECT_ADJUSTMENT_ITEM_SCREEN;
		selectAdjustmentItemScreen.setItems(items);
		// The search filter arrives as tile and is handed to the screen together with the items.
		selectAdjustmentItemScreen.show(tile);
	}	

	public void showSelectReceiptItemScreen(String tile,Vector items) {
		if (selectReceiptItemScreen==null) return;// not found
		hideViews();
		currentScreen=SET_SELECT_RECEIPT_ITEM_SCREEN;
		selectReceiptItemScreen.setItems(items);
		selectReceiptItemScreen.show(tile);
	}	
	
	public void showSearchPriceChangeScreen() {
		if (searchPriceChangeScreen==null) return;// not found
		hideViews();
		currentScreen=SET_SEARCH_PRICE_CHANGE_SCREEN;
		// The pending price change session is loaded from the server, on this thread, every time
		// the search opens.
		loadPriceChangeSession();
		searchPriceChangeScreen.show();
		if (cameraScanner!=null) cameraScanner.show();
	}
	
	public void showSearchPrintItemsScreen() {
		if (searchPrintItemsScreen==null) return;// not found
		hideViews();
		currentScreen=SET_SEARCH_PRINT_ITEMS_SCREEN;
		searchPrintItemsScreen.show();
		if (cameraScanner!=null) cameraScanner.show();
	}

	public void showSelectPrintItemScreen(String tile,Vector items) {
		if (selectPrintItemScreen==null) return;// not found
		hideViews();
		currentScreen=SET_SELECT_PRINT_ITEM_SCREEN;
		// currentScreen is set before the empty check, so an empty result steps back from the
		// select id to the print search screen.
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
		currentScreen=SET_SELECT_PRICE_CHANGE_ITEM_SCREEN;
		selectPriceChangeItemScreen.setItems(items);
		selectPriceChangeItemScreen.show(tile);
	}	

	public void showPriceChangeScreen() {
		if ((priceChangeScreen==null)||(numberPadPriceChange==null)) return;// not found
		hideViews();
		currentScreen=SET_PRICE_CHANGE_SCREEN;
		priceChangeScreen.show();
		numberPadPriceChange.showPad();
	}

	public void showReviewPriceChangesScreen() {
		if (reviewPriceChangesScreen==null) return;// not found
		hideViews();
		currentScreen=SET_REVIEW_PRICE_CHANGES_SCREEN;
		// Without a pending session, an empty local one with id 0 is made; it reaches the server
		// only when updatePriceChangeSession is called on it.
		if (pendingPriceChangeSession==null){
			pendingPriceChangeSession=createPriceChangeSession(new Vector());
		}
		reviewPriceChangesScreen.setItems(pendingPriceChangeSession.itemList);
		reviewPriceChangesScreen.show();
	}	

	public void showSelectSentAdjustmentsScreen() {
		if (selectSentAdjustmentsScreen==null) return;// not found
		hideViews();
		currentScreen=SET_SELECT_SENT_ADJUSTMENTS_SCREEN;
		// Loads on this thread, so sentAdjustmentSessions is filled before the screen shows.
		loadSentAdjustmentSessions();
		selectSentAdjustmentsScreen.show();
	}
	
	public void showSelectSentReceiptsScreen() {
		if (selectSentReceiptsScreen==null) return;// not found
		hideViews();
		currentScreen=SET_SELECT_SENT_RECEIPTS_SCREEN;
		// Loaded in the background with closed sessions and without detail. The screen shows now
		// and again when MSG_FINISHED_LOADING_SENT_RECEIVING_SESSIONS arrives.
		sentReceivingSessions=new Vector();
		loadReceivingSessions("REVIEW_SENT_RECEIVING",true,false);
		selectSentReceiptsScreen.show();
	}
	
	public void showResendAdjustmentsScreen(AdjustmentSession sentSession) {
		if (resendAdjustmentsScreen==null) return;// not found
		hideViews();
		currentScreen=SET_RESEND_ADJUSTMENTS_SCREEN;
		// fetch the full session from the server
		try {
			// The full session is fetched by id before resending. A non-OK status shows nothing
			// after the views were hidden, and exceptions go to raiseException.
			String results=serverConnector.getAdjustmentSessionById(sentSession.id);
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
		currentScreen=SET_RESEND_RECEIPTS_SCREEN;
		// fetch the full session from the server
		try {
			// Same lookup as for adjustments, for the receiving session with this id.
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
		// currentScreen is not changed, so Back behaves as if the previous screen were still
		// showing.
		if (newItemScreen==null) return;// not found
		hideViews();
		newItemScreen.show();
	}

	public void selectNewVendor(int screen) {
		// Clearing currentReceiving makes setVendor start a fresh session instead of retargeting
		// the current one.
		this.currentReceiving=null;
		showSelectVendorScreen(screen);		
	}

	public void setVendor(Vendor vendor) {
		// Looks for an open session for this vendor: same vendor name in any letter case and an
		// empty PO number. poNumber must not be null, and the last match becomes currentReceiving.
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
			if (!found) {
				// With no match and no current session, a new one is made but not added to the
				// list; updateReceivingSessions adds it on its first save.
				if (currentReceiving==null) {
					currentReceiving=new ReceivingSession();
					currentReceiving.vendor=vendor;
				}	
				else for (int cc=0;cc<count;cc++){
					// With no match and a current session, that session takes the new vendor and
					// replaces the list slot that held its old vendor's name.
					if (((ReceivingSession)receivingSessions.elementAt(cc))
							.vendor.name.compareToIgnoreCase(currentReceiving.vendor.name)==0) {
						currentReceiving.vendor=vendor;
						receivingSessions.setElementAt(currentReceiving, cc);
					}
				}
			}
		}
		else {// new from blank
			// With no list yet, a list holding one new session for this vendor is created.
			receivingSessions=new Vector();
			currentReceiving=new ReceivingSession();
			currentReceiving.vendor=vendor;
			receivingSessions.add(currentReceiving);
		}
	}
	
	public void setPONumber(String number) {
		// Creates a session when none exists; currentUser must be set. The session is saved at
		// once and takes the id the server returns, or -1 on failure.
		if (currentReceiving==null) {
			currentReceiving=new ReceivingSession();
		}
		currentReceiving.poNumber=number;
		currentReceiving.user=this.currentUser.id;
		currentReceiving.id=updateReceivingSession(currentReceiving);// read back ID
	}	
	
	public String getCurrentPONumber() {
		// Requires currentReceiving to be set.
		return this.currentReceiving.poNumber;
	}	
	
	public void setSession(AdjustmentSession session,boolean rename) {
		if (session==null) return;
		// Rename edits the current session's name and location; otherwise the session is looked up
		// by name in the cached list.
		if (rename) updateCurrentSession(session.name,session.location);
		else {
			boolean foundit=false;
			if (adjustmentSessions!=null) {
				int count=adjustmentSessions.size();
				for (int cc=0;cc<count;cc++) {
					AdjustmentSession current=(AdjustmentSession) adjustmentSessions.elementAt(cc);
					if (current.name.compareToIgnoreCase(session.name)==0) {
						try {
							// a session built from a typed name has no id yet: load the open one it names
							String results=serverConnector.getAdjustmentSessionById(session.id > 0 ? session.id : current.id);
							// A non-OK reply shows a dialog but still counts as found, so the
							// passed session is not used; only an exception leaves foundit false.
							String value=Utility.getElement("Status",results);
							if (value.compareToIgnoreCase("OK")==0) {
								value=Utility.getElement("AdjustmentSession",results);
								this.currentSession=new AdjustmentSession(value);
								updateAdjustmentSessions();
							}
							else showExceptionDialog(
									getLiteral("Error loading Adjustment Session"));
							foundit=true;
						} catch (Exception e) {
							raiseException(e);
						}
					}
				}
			}		
			if (!foundit) {
				// A name not in the list becomes the current session, stamped with the user and
				// saved, which also adds it to the list.
				currentSession=session;
				currentSession.user=currentUser.id;
				updateAdjustmentSessions();
			}
		}
	}
	
	public void updateCurrentSession(String name,String location) {
		boolean foundit=false;
		if (adjustmentSessions!=null) {
			int count=adjustmentSessions.size();
			for (int cc=0;cc<count;cc++) {
				AdjustmentSession current=(AdjustmentSession) adjustmentSessions.elementAt(cc);
				// Finds the cached entry under the current session's old name and writes the new
				// name and location into it.
				if ((currentSession!=null)&&
					(current.name.compareToIgnoreCase(currentSession.name)==0)) {
					currentSession.name=name;
					currentSession.location=location;
					adjustmentSessions.setElementAt(currentSession, cc);
					foundit=true;
				}
			}
		}
		// When found, the session is saved under its new name: Aisle 1 renamed to Aisle 2 still
		// hits the same slot because that slot now holds currentSession. When not found, a new
		// session with only name and location is created and saved.
		if (foundit){
			currentSession.name=name;
			currentSession.location=location;
			updateAdjustmentSessions();
		}
		else {
			currentSession=new AdjustmentSession();
			currentSession.name=name;
			currentSession.location=location;
			updateAdjustmentSessions();
		}
	}

	public void deleteSession(AdjustmentSession session) {
		// Closes the session on the server, drops it locally and returns to the home screen.
		removeAdjustmentSession(session);
		showHomeScreen();// return to start
	}
	
	public void setVendorReceiving(ReceivingSession receivingSession) {
		currentReceiving=receivingSession;
	}
	
	


    /**
     * Runs a print item search off the UI thread and posts the filter with the raw reply as
     * MSG_FINISHED_SEARCHING_PRINT_ITEMS. A failed search posts an empty reply, which becomes an
     * empty result list.
     */
    class SearchPrintItemsLoader extends Thread {
        String filter = "";

        public SearchPrintItemsLoader(String filter) {
            this.filter = filter;
        }

        public void run() {
            String response = "";
            try {
                response = serverConnector.searchItems(filter, false, false);
            } catch (Exception ex) {
                raiseException(ex);
            }


            Vector data = new Vector();
            data.add(filter);
            data.add(response);

            Message message = messageHandler.obtainMessage(MSG_FINISHED_SEARCHING_PRINT_ITEMS, data);
            messageHandler.sendMessage(message);
        }
    }


    /**
     * Same as the print loader, with the flags used by receiving searches, and posts
     * MSG_FINISHED_SEARCHING_RECEIVING_ITEMS.
     */
    class SearchReceivingItemsLoader extends Thread {
        String filter = "";

        public SearchReceivingItemsLoader(String filter) {
            this.filter = filter;
        }

        public void run() {
            String response = "";
            try {
                response = serverConnector.searchItems(filter, false, true);
            } catch (Exception ex) {
                raiseException(ex);
            }


            Vector data = new Vector();
            data.add(filter);
            data.add(response);

            Message message = messageHandler.obtainMessage(MSG_FINISHED_SEARCHING_RECEIVING_ITEMS, data);
            messageHandler.sendMessage(message);
        }
    }


    public void loadVendors() {
        String response = "";
        try {
            // Runs on the calling thread, and only InterruptedException is caught here.
            response = serverConnector.getAllVendors();
        } catch (InterruptedException ex) {
            raiseException(ex);
        }

        vendorsList = new Vector();
        Vector vendors = Utility.getElementList("Vendor", response);
        for (int i = 0; i < vendors.size(); i++) {
            String vendorXml = (String) vendors.get(i);
            Vendor vendor = new Vendor(vendorXml);
            // Vendors without a code are left out of the list.
            if (vendor.code != null && !vendor.code.isEmpty())
                vendorsList.add(vendor);
        }
    }

    public void loadSessions(boolean refresh) {
        // A background load runs when nothing is cached or a refresh is asked for; otherwise the
        // cached list is shown at once.
        if (adjustmentSessions == null || refresh) {
            AdjustmentSessionsLoader loader = new AdjustmentSessionsLoader();
            Thread myThread = new Thread(loader);
            String waitTitle = getLiteral("Loading Sessions . . .");
            String waitMessage = getLiteral("Loading . . .");
            Vector waitData = new Vector();
            waitData.add(waitTitle);
            waitData.add(waitMessage);
            //show wait dialog
            Message messageWait = messageHandler.obtainMessage(MSG_SHOW_PROGRESS, waitData);
            messageHandler.sendMessage(messageWait);
            // The progress message is queued before the thread starts, so the handler sees it
            // before the loader's dismiss message.
            myThread.start();
        } else {
            finishedLoadingSessions();
        }
    }

    public void finishedLoadingSessions() {
        // Shows the open session screen again once adjustmentSessions has been filled.
        openSessionScreen.show();
    }

    public Vector loadSentAdjustmentSessions() {
        // A new vector replaces the old one before the request, so a failure returns an empty
        // list; the same vector is stored in the field and returned.
        sentAdjustmentSessions = new Vector();

        try {
            // Only an OK status fills the list, one AdjustmentSession per element.
            String response = serverConnector.getAdjustmentSessions(true, false);
            String status = Utility.getElement("Status", response);
            if (status.compareToIgnoreCase("OK") == 0) {
                Vector list = Utility.getElementList("AdjustmentSession", response);
                System.gc();
                int count = 0;
                if (list != null) {
                    count = list.size();
                }
                for (int i = 0; i < count; i++) {
                    String sessionXml = (String) list.get(i);
                    AdjustmentSession session = new AdjustmentSession(sessionXml);
                    sentAdjustmentSessions.add(session);
                }
            }
        } catch (Exception ex) {
            raiseException(ex);
        }

        return sentAdjustmentSessions;
    }


    public void loadReceivingSessions(String vendorCode, boolean sent, boolean newSessions) {
        // Starts ReceivingSessionsLoader with the given target string, which decides where the
        // sessions go and which message is posted.
        ReceivingSessionsLoader loader = new ReceivingSessionsLoader(vendorCode, sent, newSessions);
        Thread myThread = new Thread(loader);
        String waitTitle = getLiteral("Loading Sessions . . .");
        String waitMessage = getLiteral("Loading . . .");
        Vector waitData = new Vector();
        waitData.add(waitTitle);
        waitData.add(waitMessage);
        //show wait dialog
        Message messageWait = messageHandler.obtainMessage(MSG_SHOW_PROGRESS, waitData);
        messageHandler.sendMessage(messageWait);
        myThread.start();
    }

    public Vector loadVendorReceiving() {
        //remove old data
        receivingSessions = new Vector();

        try {
            // Loads on this thread with the flags the loader names includedClosed false and
            // includeDetail true. The old list is replaced first, so a failure returns an empty
            // list.
            String response = serverConnector.getReceivingSessions(false, true);
            String status = Utility.getElement("Status", response);
            if (status.compareToIgnoreCase("OK") == 0) {
                Vector list = Utility.getElementList("ReceivingSession", response);
                int count = 0;
                if (list != null) {
                    count = list.size();
                }
                for (int i = 0; i < count; i++) {
                    String sessionXml = (String) list.get(i);
                    ReceivingSession session = new ReceivingSession(sessionXml);
                    receivingSessions.add(session);
                }
            }
        } catch (Exception ex) {
            raiseException(ex);
        }

        return receivingSessions;
    }

    public Vector loadSentReceivingSessions() {
        //remove old data
        sentReceivingSessions = new Vector();

        try {
            // Closed sessions without detail, by the loader's parameter names; a non-OK status
            // leaves the list empty.
            String response = serverConnector.getReceivingSessions(true, false);
            String status = Utility.getElement("Status", response);
            if (status.compareToIgnoreCase("OK") == 0) {
                Vector list = Utility.getElementList("ReceivingSession", response);
                System.gc();
                int count = 0;
                if (list != null) {
                    count = list.size();
                }
                for (int i = 0; i < count; i++) {
                    String sessionXml = (String) list.get(i);
                    ReceivingSession session = new ReceivingSession(sessionXml);
                    sentReceivingSessions.add(session);
                }
            }
        } catch (Exception ex) {
            raiseException(ex);
        }

        return sentReceivingSessions;
    }

    public void loadPriceChangeSession() {
        try {
            String response = serverConnector.getPriceChangeSessions(false);
            String status = Utility.getElement("Status", response);
            // Zero open sessions keeps the earlier pendingPriceChangeSession, two or more show a
            // dialog and change nothing, and exactly one replaces it.
            if (status.compareToIgnoreCase("OK") == 0) {
                Vector list = Utility.getElementList("PriceChangeSession", response);
                int count = 0;
                if (list != null) {
                    count = list.size();
                }

                if (count > 1) {
                    showExceptionDialog(getLiteral("More than 1 Price Change Session is open"));
                    return;
                }

                for (int i = 0; i < count; i++) {
                    String sessionXml = (String) list.get(i);
                    pendingPriceChangeSession = new PriceChangeSession(sessionXml);
                }
            } else {
                showExceptionDialog(getLiteral("Error loading Price Change Sessions"));
            }
        } catch (Exception ex) {
            raiseException(ex);
        }
    }


    public void searchCountItems(String filter) {
        // Same pattern as the other searches: the progress dialog is queued, then the loader
        // thread posts MSG_FINISHED_SEARCHING_ADJUSTMENT_ITEMS.
        SearchAdjustmentItemsLoader loader = new SearchAdjustmentItemsLoader(filter);
        Thread myThread = new Thread(loader);
        String waitTitle = getLiteral("Loading Items . . .");
        String waitMessage = getLiteral("Loading . . .");
        Vector waitData = new Vector();
        waitData.add(waitTitle);
        waitData.add(waitMessage);
        //show wait dialog
        Message messageWait = messageHandler.obtainMessage(MSG_SHOW_PROGRESS, waitData);
        messageHandler.sendMessage(messageWait);
        myThread.start();
    }

    public void finishedSearchingAdjustmentItems(String filter, String searchResponse) {
        // Called on the main thread by the handler. Each Item element becomes an Item, and an
        // empty reply gives an empty list.
        Vector searchResults = new Vector();
        //process response
        Vector items = Utility.getElementList("Item", searchResponse);
        for (int i = 0; i < items.size(); i++) {
            String itemXml = (String) items.get(i);
            searchResults.add(new Item(itemXml));
        }

        showSelectAdjustmentItemScreen(filter, searchResults);

        // The dismiss is queued after the selection screen is shown.
        Message messageWait = messageHandler.obtainMessage(MSG_DISMISS_PROGRESS);
        messageHandler.sendMessage(messageWait);
    }

    public void searchReceiptItems(String filter) {
        // Receiving search with the same dialog and thread pattern.
        SearchReceivingItemsLoader loader = new SearchReceivingItemsLoader(filter);
        Thread myThread = new Thread(loader);
        String waitTitle = getLiteral("Loading Items . . .");
        String waitMessage = getLiteral("Loading . . .");
        Vector waitData = new Vector();
        waitData.add(waitTitle);
        waitData.add(waitMessage);
        //show wait dialog
        Message messageWait = messageHandler.obtainMessage(MSG_SHOW_PROGRESS, waitData);
        messageHandler.sendMessage(messageWait);
        myThread.start();
    }

    /**
     * Parses the receiving search reply and opens the receipt item selection.
     */
    public void finishedSearchingReceivingItems(String filter, String searchResponse) {
        Vector searchResults = new Vector();
        //process response
        Vector items = Utility.getElementList("Item", searchResponse);
        for (int i = 0; i < items.size(); i++) {
            String itemXml = (String) items.get(i);
            searchResults.add(new Item(itemXml));
        }

        showSelectReceiptItemScreen(filter, searchResults);

        Message messageWait = messageHandler.obtainMessage(MSG_DISMISS_PROGRESS);
        messageHandler.sendMessage(messageWait);
    }

    public void searchPrintItems(String filter) {
        // Print search with the same dialog and thread pattern.
        SearchPrintItemsLoader loader = new SearchPrintItemsLoader(filter);
        Thread myThread = new Thread(loader);
        String waitTitle = getLiteral("Loading Items . . .");
        String waitMessage = getLiteral("Loading . . .");
        Vector waitData = new Vector();
        waitData.add(waitTitle);
        waitData.add(waitMessage);
        //show wait dialog
        Message messageWait = messageHandler.obtainMessage(MSG_SHOW_PROGRESS, waitData);
        messageHandler.sendMessage(messageWait);
        myThread.start();
    }

    public void finishedSearchingPrintItems(String filter, String searchResponse) {
        // Parses the print search reply; an empty list makes the selection screen step back.
        Vector searchResults = new Vector();
        //process response
        Vector items = Utility.getElementList("Item", searchResponse);
        for (int i = 0; i < items.size(); i++) {
            String itemXml = (String) items.get(i);
            searchResults.add(new Item(itemXml));
        }

        showSelectPrintItemScreen(filter, searchResults);

        Message messageWait = messageHandler.obtainMessage(MSG_DISMISS_PROGRESS);
        messageHandler.sendMessage(messageWait);
    }


    public void setCurrentCountItem(Item myItem) {
        // Does nothing without a current session.
        if (currentSession != null) {
            if (currentSession.itemList != null) {
                // Looks for the item by code, ignoring case; a match only refreshes its on-hand
                // figure and becomes the current item.
                int iSize = currentSession.itemList.size();
                boolean bFound = false;
                for (int i = 0; i < iSize; i++) {
                    InventoryItem inventoryItem = (InventoryItem) currentSession.itemList.get(i);
                    if (inventoryItem.item != null && inventoryItem.code.compareToIgnoreCase(myItem.code) == 0) {
                        inventoryItem.item.onHand = myItem.onHand;
                        currentItem = inventoryItem.code;
                        bFound = true;
                        break;
                    }
                }

                if (!bFound) {
                    //warn when the session reaches 500 items
                    if (currentSession.itemList.size() >= 500) {
                        warnSessionSize();
                    }
                    //create new item and add it to the bottom of the list
                    InventoryItem inventoryItem = new InventoryItem();
                    // New entries carry the item, its code and the user, and go to the end of the
                    // list.
                    inventoryItem.item = myItem;
                    inventoryItem.code = myItem.code;
                    inventoryItem.user = currentUser.id;
                    currentSession.itemList.add(inventoryItem);
                    currentItem = inventoryItem.code;
                }
            } else {
                // A session without a list gets one holding just this item.
                currentSession.itemList = new Vector();
                //create new item and add it to the bottom of the list
                InventoryItem inventoryItem = new InventoryItem();
                inventoryItem.item = myItem;
                inventoryItem.code = myItem.code;
                inventoryItem.user = currentUser.id;
                currentSession.itemList.add(inventoryItem);
                currentItem = inventoryItem.code;
            }
            showCountItemsScreen(false);
        }
    }

    public void setCurrentReceiptItem(Item myItem, boolean editItem) {
        if (currentReceiving != null) {
            if (currentReceiving.itemList != null) {
                int iSize = currentReceiving.itemList.size();
                boolean bFound = false;
                for (int i = 0; i < iSize; i++) {
                    InventoryItem inventoryItem = (InventoryItem) currentReceiving.itemList.get(i);
                    if (inventoryItem.item != null && inventoryItem.code.compareToIgnoreCase(myItem.code) == 0) {
                        inventoryItem.item.onHand = myItem.onHand;
                        currentItem = inventoryItem.code;
                        bFound = true;
                        break;
                    }
                }

                if (!bFound) {
                    //warn when the session reaches 500 items
                    if (currentReceiving.itemList.size() >= 500) {
                        warnSessionSize();
                    }
                    //create new item and add it to the bottom of the list
                    InventoryItem inventoryItem = new InventoryItem();
                    inventoryItem.item = myItem;
                    inventoryItem.code = myItem.code;
                    // Receiving entries also copy the item's cost.
                    inventoryItem.cost = myItem.cost;
                    inventoryItem.user = currentUser.id;
                    currentReceiving.itemList.add(inventoryItem);
                    currentItem = inventoryItem.code;
                }
            } else {
                currentReceiving.itemList = new Vector();
                //create new item and add it to the bottom of the list
                InventoryItem inventoryItem = new InventoryItem();
                inventoryItem.item = myItem;
                inventoryItem.code = myItem.code;
                inventoryItem.cost = myItem.cost;
                inventoryItem.user = currentUser.id;
                currentReceiving.itemList.add(inventoryItem);
                currentItem = inventoryItem.code;
            }
            // editItem opens the edit screen, otherwise the receive screen.
            if (editItem) {
                showEditItemScreen();
            } else {
                showReceiveItemsScreen(false);
            }
        }
    }

    public void setCurrentPriceChangeItem(Item myItem) {
        boolean bFound = false;

        if (pendingPriceChangeSession != null) {
            // Needs a non-null item list in the pending session. The last matching entry becomes
            // currentPriceChangeItem.
            int size = pendingPriceChangeSession.itemList.size();
            for (int i = 0; i < size; i++) {
                InventoryItem item = (InventoryItem) pendingPriceChangeSession.itemList.get(i);
                if (item.item != null && item.code.compareToIgnoreCase(myItem.code) == 0) {
                    bFound = true;
                    currentPriceChangeItem = item;
                    currentItem = item.code;
                }
            }
        }

        if (bFound == false) {
            // A new item is not added to the pending session here; updateItemPriceChange adds it
            // when the price is saved.
            currentPriceChangeItem = new InventoryItem();
            currentPriceChangeItem.item = myItem;
            currentPriceChangeItem.code = myItem.code;
            currentItem = currentPriceChangeItem.code;
        }

        showPriceChangeScreen();
    }

    public void setCurrentPrintItem(Item myItem) {
        // Items without a code are ignored.
        if (myItem != null && myItem.code != null && !myItem.code.isEmpty()) {
            currentItem = myItem.code;
            showPrintItemsScreen(false);
        }
    }

    public Vector getAdjustmentSessions() {
        return adjustmentSessions;
    }

    public Vector getReceivingSessions() {
        return receivingSessions;
    }

    public Vector getSentAdjustmentSessions() {
        return sentAdjustmentSessions;
    }

    public Vector getSentReceivingSessions() {
        return sentReceivingSessions;
    }

    public Vector getVendors() {
        return vendorsList;
    }

    public InventoryItem getCurrentCountItem(String code) {
        InventoryItem result = null;

        if (currentSession != null) {
            if (currentSession.itemList != null) {
                int iSize = currentSession.itemList.size();

                // Scans the whole list without stopping, so with duplicate codes the last entry is
                // returned. Entries whose item is null never match, and no match gives null.
                for (int i = 0; i < iSize; i++) {
                    InventoryItem item = (InventoryItem) currentSession.itemList.get(i);
                    if (item.item != null && item.code.compareToIgnoreCase(code) == 0) {
                        result = item;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same search as getCurrentCountItem, over the receiving list.
     */
    public InventoryItem getCurrentReceiptItem(String code) {
        InventoryItem result = null;

        if (currentReceiving != null) {
            if (currentReceiving.itemList != null) {
                int iSize = currentReceiving.itemList.size();

                for (int i = 0; i < iSize; i++) {
                    InventoryItem item = (InventoryItem) currentReceiving.itemList.get(i);
                    if (item.item != null && item.code.compareToIgnoreCase(code) == 0) {
                        result = item;
                    }
                }
            }
        }

        return result;
    }

    public InventoryItem getCurrentPriceChangeItem() {
        return this.currentPriceChangeItem;
    }

    public void getItemForPrint(String code, boolean refresh) {
        //get item from server
        String response = "";
        try {
            // Needs exactly one Item element in the reply; zero or several show a toast. Only the
            // code is kept, in currentItem.
            response = serverConnector.getItem(code, true);
        } catch (InterruptedException ex) {
            raiseException(ex);
        }
        Vector items = Utility.getElementList("Item", response);

        if (items.size() == 1) {
            //process response
            String itemXml = (String) items.get(0);
            Item item = new Item(itemXml);
            InventoryItem inventoryItem = new InventoryItem();

            inventoryItem.item = item;
            inventoryItem.code = item.code;
            currentItem = inventoryItem.code;

            showPrintItemsScreen(refresh);
        } else {
            //show error
            Toast.makeText(this.getContext(), getLiteral("Item Not Found: " + code), Toast.LENGTH_LONG).show();
        }
    }


    public InventoryItem getCurrentPrintItem(String code) {
        // Returns null unless the server reply holds exactly one item. PrintBarcodeThread calls
        // this off the main thread.
        InventoryItem result = null;

        //get item from server
        String response = "";
        try {
            response = serverConnector.getItem(code, false);
        } catch (InterruptedException ex) {
            raiseException(ex);
        }
        Vector items = Utility.getElementList("Item", response);

        if (items.size() == 1) {
            //process response
            String itemXml = (String) items.get(0);
            Item item = new Item(itemXml);
            InventoryItem inventoryItem = new InventoryItem();

            inventoryItem.item = item;
            inventoryItem.code = item.code;
            inventoryItem.cost = item.cost;
            inventoryItem.user = currentUser.id;

            result = inventoryItem;
        }

        return result;
    }

    public void getItemForReceipt(String code, boolean refresh, boolean edit) {
        //make sure the item is not already in the list
        boolean bFound = false;
        // Needs a current receiving session.
        if (currentReceiving == null) {
            return;
        }
        if (currentReceiving.itemList != null) {
            int iSize = currentReceiving.itemList.size();

            for (int i = 0; i < iSize; i++) {
                InventoryItem item = (InventoryItem) currentReceiving.itemList.get(i);
                // An item already in the list is reopened without a server call.
                if (item.item != null && item.code.compareToIgnoreCase(code) == 0) {
                    currentItem = item.code;
                    bFound = true;
                    if (edit) {
                        showEditItemScreen();
                    } else {
                        showReceiveItemsScreen(refresh);
                    }
                }
            }
        }
        //item was not in list
        if (!bFound) {
            //get item from server
            String response = "";
            try {
                response = serverConnector.getItem(code, true);
            } catch (InterruptedException ex) {
                raiseException(ex);
            }
            Vector items = Utility.getElementList("Item", response);

            // Exactly one server match is appended with its cost and the user and opened; anything
            // else goes to the not-found path.
            if (items.size() == 1) {
                //process response
                String itemXml = (String) items.get(0);
                Item item = new Item(itemXml);
                //add item to list
                InventoryItem inventoryItem = new InventoryItem();

                inventoryItem.item = item;
                inventoryItem.code = item.code;
                inventoryItem.cost = item.cost;

                if (currentReceiving.itemList == null) {
                    currentReceiving.itemList = new Vector();
                }

                //set user
                inventoryItem.user = currentUser.id;

                currentReceiving.itemList.add(inventoryItem);
                currentItem = inventoryItem.code;
                if (edit) {
                    showEditItemScreen();
                } else {
                    showReceiveItemsScreen(refresh);
                }
            } else {
                //prompt user to create a new item
                if (newItemScreen != null) {
                    // With the NewItemScreen module configured, the user may add the item;
                    // otherwise a toast shows the code.
                    final ConfirmationDialogGP confirmationExitDialog = new ConfirmationDialogGP(this);
                    View.OnClickListener noClick = new View.OnClickListener() {
                        public void onClick(View v) {
                            //hide buttons
                            hideNavigation();
                            //close
                            confirmationExitDialog.dismiss();
                        }
                    };
                    View.OnClickListener yesClick = new View.OnClickListener() {
                        public void onClick(View v) {
                            //hide buttons
                            hideNavigation();
                            confirmationExitDialog.dismiss();
                            //show new item screen
                            showNewItemScreen();
                        }
                    };
                    //call method to show dialog
                    confirmationExitDialog.showScreen(getLiteral("Item Not Found"), getLiteral("Do you want to add a new Item?"), getLiteral("No"), getLiteral("Yes"), noClick, yesClick);
                } else {
                    //show error
                    Toast.makeText(this.getContext(), getLiteral("Item Not Found:") + " " + code, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void getItemForCount(String code, boolean refresh) {
        boolean bFound = false;
        if (currentSession == null) {
            return;
        }

        //make sure the item is not already in the list
        if (currentSession.itemList != null) {
            int iSize = currentSession.itemList.size();

            for (int i = 0; i < iSize; i++) {
                InventoryItem item = (InventoryItem) currentSession.itemList.get(i);
                // An item already counted is reopened from the list.
                if (item.item != null && item.code.compareToIgnoreCase(code) == 0) {
                    currentItem = item.code;
                    bFound = true;
                    showCountItemsScreen(refresh);
                }
            }
        }
        //item was not in list
        if (!bFound) {
            //get item from server
            String response = "";
            try {
                response = serverConnector.getItem(code, true);
            } catch (InterruptedException ex) {
                raiseException(ex);
            }
            Vector items = Utility.getElementList("Item", response);

            // One server match is appended and opened, otherwise a toast. The code is part of the
            // literal key here, so getLiteral usually returns that text unchanged.
            if (items.size() == 1) {
                //process response
                String itemXml = (String) items.get(0);
                Item item = new Item(itemXml);
                //add item to list
                InventoryItem inventoryItem = new InventoryItem();

                inventoryItem.item = item;
                inventoryItem.code = item.code;

                if (currentSession.itemList == null) {
                    currentSession.itemList = new Vector();
                }

                //set user
                inventoryItem.user = currentUser.id;

                currentSession.itemList.add(inventoryItem);
                currentItem = inventoryItem.code;
                showCountItemsScreen(refresh);
            } else {
                //show error
                Toast.makeText(this.getContext(), getLiteral("Item Not Found: " + code), Toast.LENGTH_LONG).show();
            }
        }
    }



    // Data items
    

    // Inner class used to launch threads to search items for the price change screen
    class SearchPriceChangeItemsLoader extends Thread {
        String filter = "";

        /**
         * Constructor for the SearchPriceChangeItemsLoader Class. This class is used to launch a new thread to search
         * items for the price change screen.
         * @param search text to match to item codes and descriptions
         */
        public SearchPriceChangeItemsLoader(String search) {
            filter = search;
        }

        /**
         * Uses the flags of price change searches and posts the filter with the reply.
         */
        public void run() {
            String itemXML = "";
            // Get the requested item from the server and return the results
            try {
                itemXML = serverConnector.searchItems(filter, true, false);
            } catch (Exception e) {
                raiseException(e);
            }
            
            Vector itemData = new Vector();
            itemData.add(filter);
            itemData.add(itemXML);
            // Message 18: item search for price changes finished
            Message msg = messageHandler.obtainMessage(MSG_FINISHED_SEARCHING_PRICE_CHANGE_ITEMS, itemData);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Updates the user selected item's total count for the current adjustment session
     * @param additionalAdjustments number of new items to add to the item's total
     */
    public void updateItemCount(double additionalAdjustments) {
       // currentItem must name an entry in the list, because the entry from getCurrentCountItem is
       // used directly. The quantity is added, so a count of 4 plus 2 becomes 6, and the session
       // is saved for each list slot with that code.
       if (currentSession != null) {
        InventoryItem item = getCurrentCountItem(currentItem);
        item.count += additionalAdjustments;  // Add to current item count
        if (currentSession.itemList != null) {
            int iCount = currentSession.itemList.size();
            for(int i = 0; i < iCount; i++) {
                InventoryItem anItem = (InventoryItem)currentSession.itemList.get(i);
                if (anItem.code.compareToIgnoreCase(item.code) == 0) {
                    currentSession.itemList.set(i, item);
                    updateAdjustmentSessions();
                }
            }
        } else { 
            currentSession.itemList = new Vector();
            currentSession.itemList.add(item);
            
        }
       }
    }

    /**
     * Updates the user selected item's total count for the current adjustment session.
     * This method is used to allow an item's count to be edited or adjusted
     * @param newCount the new count for the item
     */
    public void editItemCount(double newCount) {
        // Like updateItemCount, but the count is replaced: 6 edited to 5 ends as 5.
        if (currentSession != null) {
            InventoryItem item = getCurrentCountItem(currentItem);
            item.count = newCount;  // use new count for current item
            if (currentSession.itemList != null) {
                int iCount = currentSession.itemList.size();
                for(int i = 0; i < iCount; i++) {
                    InventoryItem anItem = (InventoryItem)currentSession.itemList.get(i);
                    if (anItem.code.compareToIgnoreCase(item.code) == 0) {
                        currentSession.itemList.set(i, item);
                        updateAdjustmentSessions();
                    }
                }
             } else {
                 currentSession.itemList = new Vector();
                 currentSession.itemList.add(item);
            }
        }
    }

    /**
     * Removes an inventory item from the current adjustment session
     * @param item the inventory item to remove
     */
    public void removeInventoryItem(InventoryItem item) {
        if (currentSession != null) {
            if (currentSession != null) {
                // Process list of line items in reverse to avoid pointing off to invalid elements when removing items
                for(int idx = currentSession.itemList.size() - 1; idx > -1; idx--) {
                    InventoryItem removeItem = (InventoryItem)currentSession.itemList.get(idx);
                    if (removeItem.code.compareToIgnoreCase(item.code) == 0) {
                        removeItem.removed = true;   // Mark item as removed in DB
                        currentSession.itemList.set(idx, removeItem);
                        // The session is saved while the flagged entry is still in it, so the
                        // server learns of the removal; only after that is the entry dropped
                        // locally.
                        updateAdjustmentSession(currentSession);  // Update adjustment session
                        currentSession.itemList.remove(idx);     // Remove the item from the local list
                        // An emptied session is closed and dropped; otherwise the remaining list
                        // is saved.
                        if (currentSession.itemList.size() == 0)

                            removeAdjustmentSession(currentSession);
                        else
                            updateAdjustmentSessions();
                    }
                }
            }
        }
        showReviewAdjustmentsScreen();  // Review the updated adjustments for the current session
    }

    /**
     * Removes an Adjustment Session from the list of saved adjustment session
     * @param session the adjustment session to remove
     */
    public void removeAdjustmentSession(AdjustmentSession session) {
        if (adjustmentSessions != null) {
           // Every cached session with the same name, in any letter case, is marked closed, saved
           // and removed.
           for (int idx = adjustmentSessions.size()-1; idx > -1; idx--) {
               AdjustmentSession adjustSession = (AdjustmentSession)adjustmentSessions.get(idx);
               if (adjustSession.name.compareToIgnoreCase(session.name) == 0) {
                    adjustSession.closed = true;
                    updateAdjustmentSession(adjustSession); // Update the closed session in the database
                    adjustmentSessions.remove(idx);  // Remove the session from the local list of adjustment sessions
                }
            }
        }
    }

    /**
     * Updates the user selected item's receipt count and cost for the current vendor receipt session
     * @param additionalReceipt number of new items to add to the item's receipt total
     * @param newCost the new cost for the item
     * @param newBarcodeCount the new barcode quantity value
     */
    public void updateItemReceiving(double additionalReceipt, double newCost, int newBarcodeCount) {
       // Adds the quantity and replaces cost and barcode count: 10 received plus 5 at 3.20 gives
       // 15 at 3.20. currentItem must name an entry in the receiving list.
       if (currentReceiving != null) {
        InventoryItem item = getCurrentReceiptItem(currentItem);
        item.count += additionalReceipt;  // Add additional receipt to current item count
        item.cost = newCost;
        item.barcodeCount = newBarcodeCount;
        if (currentReceiving.itemList != null) {
            int iCount = currentReceiving.itemList.size();
            for(int i = 0; i < iCount; i++) {
                InventoryItem receiptItem = (InventoryItem)currentReceiving.itemList.get(i);
                if ((receiptItem.item != null) && (receiptItem.code.compareToIgnoreCase(item.code) == 0)) {
                    currentReceiving.itemList.set(i, item);
                    updateReceivingSessions();
                }
            }
        } else {
            // Create a new item list for the receiving session
            currentReceiving.itemList = new Vector();
            currentReceiving.itemList.add(item);
            updateReceivingSessions();
        }
      }
    }

    /**
     * Updates the user selected item's receipt count for the current vendor receipt session.
     * This method is used to allow an item's count to be edited or adjusted
     * @param newCount the new receipt count for the item
     * @param newCost the new cost for the item
     * @param newBarcodeCount the new barcode count for the item
     */
    public void editItemReceiving(double newCount, double newCost, int newBarcodeCount) {
        // Replaces the received count instead of adding to it.
        if (currentReceiving != null) {
            InventoryItem item = getCurrentReceiptItem(currentItem);
            item.count = newCount;  // Use new receipt count for current item
            // Update cost and barcode quantity based on passed in values
            item.cost = newCost;
            item.barcodeCount = newBarcodeCount;
            if (currentReceiving.itemList != null) {
                int iCount = currentReceiving.itemList.size();
                for(int i = 0; i < iCount; i++) {
                    InventoryItem receiptItem = (InventoryItem)currentReceiving.itemList.get(i);
                    if ((receiptItem.item != null) && (receiptItem.code.compareToIgnoreCase(item.code) == 0)) {
                        currentReceiving.itemList.set(i, item);
                        updateReceivingSessions();
                    }
                }
             } else {
                 currentReceiving.itemList = new Vector();
                 currentReceiving.itemList.add(item);
                 updateReceivingSessions();
            }
        }
    }

    /**
     * Removes an inventory item from the current item receipt session
     * @param item the inventory item to remove
     */
    public void removeItemReceiving(InventoryItem item) {
        if (currentReceiving != null) {
            if (currentReceiving.itemList != null) {
                // Process list of receipt items in reverse to avoid pointing off to invalid elements when removing items
                for (int idx = currentReceiving.itemList.size()-1; idx > -1; idx--) {
                    InventoryItem removeItem = (InventoryItem)currentReceiving.itemList.get(idx);
                    if (removeItem.code.compareToIgnoreCase(item.code) == 0) {
                        removeItem.removed = true; // Mark item as removed in DB
                        currentReceiving.itemList.set(idx, removeItem);
                        // Saved with the removed flag before the local removal, as in
                        // removeInventoryItem; an emptied session is closed.
                        updateReceivingSession(currentReceiving);
                        currentReceiving.itemList.remove(idx); // Remove item from local list
                        if (currentReceiving.itemList.size() == 0)
                            removeVendorReceipt(currentReceiving);
                        else
                            updateReceivingSessions();
                    }
                }
            }
        }
        showEditVendorReceiptsScreen();  // Show the updated list of vendor receipt items
    }

    /**
     * Removes a Vendor Receipt Session from the list of saved receiving sessions
     * @param session the vendor receiving session to remove
     */
    public void removeVendorReceipt(ReceivingSession session) {
        // Matches by vendor name. The session passed in is the one flagged closed and saved, once
        // per matching entry.
        if (receivingSessions != null) {
           for (int idx = receivingSessions.size()-1; idx > -1; idx--) {
               ReceivingSession receiveSession = (ReceivingSession)receivingSessions.get(idx);
               if (receiveSession.vendor.name.compareToIgnoreCase(session.vendor.name) == 0) {
                   session.closed = true;  // Mark as closed and update the database
                   updateReceivingSession(session);
                   receivingSessions.remove(idx);  // Remove from local list
                }
            }
        }
    }

    /**
     * Updates the list of adjustment sessions with the current data in
     * the currentSession variable.
     */
    public void updateAdjustmentSessions() {
        boolean savedCount = false;
        
        // Sessions are keyed by name, ignoring case: each matching slot is replaced by
        // currentSession and saved, taking the server id or -1. A name not in the list is stamped
        // with the user, saved and appended, and with no list one is created.
        if (adjustmentSessions != null) {
         int iCount = adjustmentSessions.size();
        for(int i = 0; i < iCount; i++) {
            AdjustmentSession savedCounts = (AdjustmentSession)adjustmentSessions.get(i);
            if (savedCounts.name.compareToIgnoreCase(currentSession.name) == 0) {
                adjustmentSessions.set(i, currentSession);
                currentSession.id = updateAdjustmentSession(currentSession);
                savedCount = true;
            }
        }
         if (!savedCount) {
             currentSession.user = currentUser.id;
             currentSession.id = updateAdjustmentSession(currentSession);
             adjustmentSessions.add(currentSession);
         }
        } else {
             adjustmentSessions = new Vector();
             currentSession.user = currentUser.id;
             currentSession.id = updateAdjustmentSession(currentSession);
             adjustmentSessions.add(currentSession);
        }
    }

    /**
     * Updates the current Adjustment Session with the current data in
     * the currentSession variable.
     * @param session the adjustment session to update in the database
     */
    public int updateAdjustmentSession(AdjustmentSession session) {
        int sessionID = -1;
        // Returns the SessionID from an OK reply. Any other status shows a dialog and any
        // exception goes to raiseException, both returning -1.
        if (session == null) return -1;

        try {
            String serverResponse = serverConnector.updateAdjustmentSession(session);
            String xmlStatus = Utility.getElement("Status", serverResponse);
            if (xmlStatus.compareToIgnoreCase("OK") == 0) {
                sessionID = Utility.getIntElement("SessionID", serverResponse);
            } else {
                showExceptionDialog(getLiteral("Error Updating Adjustment Session for ")+ session.name);
            }
        } catch (Exception e) {
            e.getMessage();
            raiseException(e);
        }
        return sessionID;
    }

    /**
     * Updates the list of receiving sessions with the current data in
     * the currentReceiving variable.
     */
    public void updateReceivingSessions() {
        boolean savedReceipt = false;

        // Like updateAdjustmentSessions, but keyed by vendor name instead of session name.
        if (receivingSessions != null) {
         int iCount = receivingSessions.size();
         for(int i = 0; i < iCount; i++) {
            ReceivingSession savedReceipts = (ReceivingSession)receivingSessions.get(i);
            if (savedReceipts.vendor.name.compareToIgnoreCase(currentReceiving.vendor.name) == 0) {
                receivingSessions.set(i, currentReceiving);
                currentReceiving.id = updateReceivingSession(currentReceiving);
                savedReceipt = true;
            }
         }
         if (!savedReceipt) {
             currentReceiving.user = currentUser.id;
             currentReceiving.id = updateReceivingSession(currentReceiving);
             receivingSessions.add(currentReceiving);
         }
         } else {
             receivingSessions = new Vector();
            currentReceiving.user = currentUser.id;
            currentReceiving.id = updateReceivingSession(currentReceiving);
            receivingSessions.add(currentReceiving);
        }
    }

    /**
     * Updates the current Receiving Session with the current data in
     * the currentReceiving variable.
     * @param receivingSession the receipt session to update in the database
     */
    public int updateReceivingSession(ReceivingSession receivingSession) {
        // Returns the server's SessionID, or -1 after a dialog or an exception.
        int sessionID = -1;
        if (receivingSession == null) return -1;

        try {
            String serverResponse = serverConnector.updateReceivingSession(receivingSession);
            String xmlStatus = Utility.getElement("Status", serverResponse);
            if (xmlStatus.compareToIgnoreCase("OK") == 0) {
                sessionID = Utility.getIntElement("SessionID", serverResponse);
            } else {
                showExceptionDialog(getLiteral("Error Updating Receiving Session for ")+ receivingSession.vendor.name);
            }
        } catch (Exception e) {
            raiseException(e);
        }
        return sessionID;
    }

    /**
     * Sends a request to the server to export the current item adjustments
     */
    public void requestExportItemAdjustments() {
        if (currentSession == null) return;
        try {
            String serverResponse = serverConnector.exportItemAdjustmentsRequest(currentSession);
            String xmlStatus = Utility.getElement("Status", serverResponse);
            // Only an OK reply marks the session sent and saves it. Invalid License gets its own
            // message, and every outcome ends on the home screen.
            if (xmlStatus.compareToIgnoreCase("OK") == 0) {
                currentSession.setSentToAccounting();   // Mark session as sent to accounting
                updateAdjustmentSessions();
            }
            else if (xmlStatus.compareToIgnoreCase("Invalid License") == 0) {
                showExceptionDialog(getLiteral("Unable to Export Adjustments - AccuServer is not configured for AccuCount. Please contact AccuPOS Technical Support."));
            }
             else {
                showExceptionDialog(getLiteral("Error Exporting Adjustments for ")+ currentSession.name);
            }
        } catch (Exception e) {
            raiseException(e);
        }
        showHomeScreen();   // Now send user back to the main home screen
    }

    /**
     * Sends a request to the server to export the current item receipts to the accounting
     * system.
     * @param receivingSession the receiving session to export
     */
    public void requestExportItemReceipts(ReceivingSession receivingSession) {
        if (receivingSession == null) return;
        // The export reads currentReceiving, so the passed session is made current first.
        setVendorReceiving(receivingSession);

        try {
            String serverResponse = serverConnector.exportItemReceivingRequest(currentReceiving);
            String xmlStatus = Utility.getElement("Status", serverResponse);
            if (xmlStatus.compareToIgnoreCase("OK") == 0) {
                currentReceiving.setSentToAccounting();  // Mark receipt as sent to accounting
                updateReceivingSessions();
            }
            else if (xmlStatus.compareToIgnoreCase("Invalid License") == 0) {
                showExceptionDialog(getLiteral("Unable to Export Receipts - AccuServer is not configured for AccuCount. Please contact AccuPOS Technical Support."));
            }
             else {
                showExceptionDialog(getLiteral("Error Exporting Receipts for ")+ receivingSession.vendor.name);
            }
        } catch (Exception e) {
            raiseException(e);
        }
        showHomeScreen();   // Now send user back to the main home screen
    }

    // Looks up an item for a price change, first in the pending session, then on the server
    public void getItemForPriceChange (String itemCode) {
        boolean foundItem = false;

        // Checks the pending session first; a match opens the price screen without a server call.
        if (pendingPriceChangeSession != null) {
            int iCount = pendingPriceChangeSession.itemList.size();
            for(int i = 0; i < iCount; i++) {
                InventoryItem changeItem = (InventoryItem)pendingPriceChangeSession.itemList.get(i);
                if ((changeItem.item != null) && (changeItem.code.compareToIgnoreCase(itemCode) == 0)) {                                      
                    currentItem = changeItem.code;
                    currentPriceChangeItem = changeItem;
                    foundItem = true;
                    showPriceChangeScreen();
                }
            }
        }
        if (!foundItem) {
            String itemXML = "";
            // Get the requested item from the server
            try {
                itemXML = serverConnector.getItem(itemCode, false);
            } catch (InterruptedException e) {
                raiseException(e);
            }

            Vector itemData = Utility.getElementList("Item", itemXML);
            
            // Validate we have a single item match here
            int nItemCount = itemData.size();

            // Exactly one server match becomes the current price item, not yet added to the
            // pending session.
            if (nItemCount == 1){
                String itemString = (String)itemData.get(0);
                Item newItem = new Item(itemString);
                InventoryItem changeItem = new InventoryItem();
                changeItem.item = newItem;
                changeItem.code = newItem.code;
                changeItem.user = currentUser.id;
                currentItem = changeItem.code;
                currentPriceChangeItem = changeItem;

                showPriceChangeScreen();
            } else {
                Toast.makeText(getContext(), getLiteral("Item Not Found:") + " " + itemCode, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setItemPriceChangeImmediate() {
        // Acts only while the price change screen is showing.
        if ((priceChangeScreen != null) && (priceChangeScreen.isShowing())) {
            // Validate all data is valid and correct before saving price change item data
            if (priceChangeScreen.validatePriceLevels() == false) {
                showMessageDialog(getLiteral("Invalid Price Level Value"), getLiteral("Price Levels must be descending or zero. Please correct and re-save"), getLiteral("OK"));
            } else {
            		// Close keyboard and hide views before showing next screen
            		hideViews();

                double priceInput = priceChangeScreen.getNewPriceInput();
                double cost = priceChangeScreen.getCurrentCostInput();
                int barcodeCount = priceChangeScreen.getBarcodeCount();

                // A price of 0 or less saves nothing and steps back to the price search screen. A
                // positive price runs requestProcessPriceChangeSession, which already shows home
                // and sets the home id, so the final step back lands on home.
                if (priceInput > 0.0){
                    InventoryItem priceItem = getCurrentPriceChangeItem();
                    priceItem.price = priceInput;
                    priceItem.cost = cost;
                    priceItem.barcodeCount = barcodeCount;

                    // Create a new price change session and immediately process the price for processing on the server
                    Vector priceChangeItems = new Vector();
                    priceChangeItems.add(priceItem);
                    // The item goes into its own one-item session, which is saved, then removed
                    // from the pending session (saving that too), then sent for processing.
                    PriceChangeSession priceSession = createPriceChangeSession(priceChangeItems);
                        // Save the pending price change to the database
                    priceSession.id = updatePriceChangeSession(priceSession);
                        // Remove the price change from pending changes in the database
                    removePriceChangeItem(priceItem, false);
                        // Now send the price change to the server for processing
                    requestProcessPriceChangeSession(priceSession);
                }
                // Return to the prior screen after setting the price change data to immediate processing
                showPreviousScreen();
            }
        }
    }

    public void setItemPriceChangeLater() {
        if ((priceChangeScreen != null) && (priceChangeScreen.isShowing())) {
            // Validate all data is valid and correct before saving price change item data
            if (priceChangeScreen.validatePriceLevels() == false) {
                showMessageDialog(getLiteral("Invalid Price Level Value"), getLiteral("Price Levels must be descending or zero. Please correct and re-save"), getLiteral("OK"));
            } else {
            		// Close keyboard and hide views before showing next screen
            		hideViews();

                // Return to the prior screen after setting the price change data to run later
                updateItemPriceChange(priceChangeScreen.getNewPriceInput(), priceChangeScreen.getCurrentCostInput(), priceChangeScreen.getBarcodeCount());
                // Saves into the pending session, then steps from the price screen back to the
                // price search screen.
                showPreviousScreen();
            }
    
        }
    }

    public void processPendingPriceChanges() {
        if (pendingPriceChangeSession == null) return;
        // The pending session is dropped only after the server reports OK.
        if (requestProcessPriceChangeSession(pendingPriceChangeSession) == true) {
            // Price change processed - remove it from pending price changes
            pendingPriceChangeSession = null;
        }
    }

    public PriceChangeSession createPriceChangeSession(Vector inventoryItems) {
        // Id 0 marks a session not yet saved; currentUser must be set.
        PriceChangeSession priceSession = new PriceChangeSession();
        priceSession.id = 0;
        priceSession.itemList = inventoryItems;
        priceSession.user = currentUser.id;
        priceSession.closed = false;

        return priceSession;
    }

    public void updateItemPriceChange(double priceInput, double cost, int barcodeQuantity) {
        InventoryItem priceItem = getCurrentPriceChangeItem();
        priceItem.price = priceInput;
        priceItem.cost = cost;
        priceItem.barcodeCount = barcodeQuantity;
        
        // The item replaces any pending entry with the same code, saving for each match; otherwise
        // it is appended and saved. Without a pending session, a new one holding just this item is
        // created and saved.
        if (pendingPriceChangeSession != null) {
            boolean savedPriceChange = false;
            int iCount = pendingPriceChangeSession.itemList.size();
            for(int i = 0; i < iCount; i++) {
                InventoryItem pendingItem = (InventoryItem)pendingPriceChangeSession.itemList.get(i);
                if ((pendingItem.item != null) && (pendingItem.code.compareToIgnoreCase(priceItem.code) == 0)) {
                    pendingPriceChangeSession.itemList.set(i, priceItem);
                    pendingPriceChangeSession.id = updatePriceChangeSession(pendingPriceChangeSession);
                    savedPriceChange = true;
                }
            }
            if (!savedPriceChange) {
                pendingPriceChangeSession.user = currentUser.id;
                pendingPriceChangeSession.itemList.add(priceItem);
                pendingPriceChangeSession.id = updatePriceChangeSession(pendingPriceChangeSession);
            }
        } else {
            Vector priceChangeItems = new Vector();
            priceChangeItems.add(priceItem);
            pendingPriceChangeSession = createPriceChangeSession(priceChangeItems);
            pendingPriceChangeSession.id = updatePriceChangeSession(pendingPriceChangeSession);
        }
    }

    public int updatePriceChangeSession(PriceChangeSession priceSession) {
        // Same reply handling as the other update methods: the SessionID on OK, -1 otherwise.
        int sessionID = -1;
        if (priceSession == null) return -1;

        try {
            String serverResponse = serverConnector.updatePriceChangeSession(priceSession);
            String xmlStatus = Utility.getElement("Status", serverResponse);
            if (xmlStatus.compareToIgnoreCase("OK") == 0) {
                sessionID = Utility.getIntElement("SessionID", serverResponse);
            } else {
                showExceptionDialog(getLiteral("Error Updating Price Change Session"));
            }
        } catch (Exception e) {
            e.getMessage();
            raiseException(e);
        }
        return sessionID;
    }

    public void removePriceChangeItem(InventoryItem priceChangeItem, boolean showReviewScreen) {
        if (pendingPriceChangeSession != null) {
            int iCount = pendingPriceChangeSession.itemList.size();
            // Walks backwards; each match is saved with its removed flag before it leaves the
            // local list.
            for(int i = iCount - 1; i > -1; i--) {
                InventoryItem pendingItem = (InventoryItem)pendingPriceChangeSession.itemList.get(i);
                if (pendingItem.code.compareToIgnoreCase(priceChangeItem.code) == 0) {
                	 pendingItem.removed = true;
                	 pendingPriceChangeSession.itemList.set(i, pendingItem);
                	 updatePriceChangeSession(pendingPriceChangeSession);  // Update in the database
                	 pendingPriceChangeSession.itemList.remove(i);  // Remove from local list
                }
            }
        }
        // Passing false leaves the next screen to the caller.
        if (showReviewScreen) {
            // Now refresh the prior screen
            showReviewPriceChangesScreen();
		}
    }
    
    // This method searches for and displays the items matching the search filter
    public void searchPriceChangeItems(String itemFilter) {
        SearchPriceChangeItemsLoader itemLoader = new SearchPriceChangeItemsLoader(itemFilter);
        // The loader is a Thread, wrapped in another Thread here; starting the wrapper runs the
        // loader's run method.
        Thread loadThread = new Thread(itemLoader);

        // Show the loading items dialog (message 15)
        String waitTitle = getLiteral("Loading Items . . .");
        String waitMessage = getLiteral("Loading . . .");
        Vector dialogItems = new Vector();
        dialogItems.add(waitTitle);
        dialogItems.add(waitMessage);
        Message msg = messageHandler.obtainMessage(MSG_SHOW_PROGRESS, dialogItems);
        messageHandler.sendMessage(msg);

        loadThread.start(); // The loadThread sends message 18 when it's done.
    }

    // Called when the loading thread is done loading the item list from the server
    public void finishedSearchingPriceChangeItems(String filterText, String itemXML) {
        // Each Item element becomes an Item; an empty reply shows an empty list.
        Vector itemList = new Vector();
        Vector elementList = Utility.getElementList("Item", itemXML);
        for(int i = 0; i < elementList.size(); i++) {
            String subItem = (String)elementList.get(i);
            Item item = new Item(subItem);
            itemList.add(item);
        }
        showSelectPriceChangeItemScreen(filterText, itemList);
        // Message 3: dismiss the loading dialog
        messageHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
    }

    public boolean requestProcessPriceChangeSession(PriceChangeSession priceSession) {
        boolean success = false;

        // Shows the home screen after every attempt, success or not, and returns whether the
        // server accepted the session.
        if (priceSession == null) return false;

        try {
            String serverResponse = serverConnector.processPriceChangeSession(priceSession);
            String xmlStatus = Utility.getElement("Status", serverResponse);
            if (xmlStatus.compareToIgnoreCase("OK") == 0) {
                success = true;
            } else {
                showExceptionDialog(getLiteral("Error Processing Price Changes for Session  ")+ priceSession.id);
            }
        } catch (Exception e) {
            raiseException(e);
        }

        showHomeScreen();
        return success;
    }

	
	
	
	
	
	
	
	
	

	
	/* Key Pad Finish Click Listener */
	public void keyPadFinish() {
		// The first showing screen in this order decides what the keypad's finish button does.
		if (loginNumberPad != null && loginNumberPad.isShowing()) {
			hideViews();
			
        	// The pad's text is passed on as the login value.
        	loginCurrentUser(loginNumberPad.getPassword());
		} else if (setPOScreen != null && setPOScreen.isShowing()) {
			String PONumber = setPOScreen.getPOInput();
			
			// An empty PO entry leaves the number unchanged before stepping back.
			if (PONumber != null && !PONumber.isEmpty()) {
				setPONumber(PONumber);
			}
			
			hideViews();
        	
        	showPreviousScreen();
		} else if (receiveItemsScreen != null && receiveItemsScreen.isShowing()) {
			hideViews();
			
			// An unedited receive adds the scanned quantity; an edited one replaces the received
			// total. Both pass the current cost and barcode count.
			if (!receiveItemsScreen.sessionReceivedCountWasEdited) {
				updateItemReceiving(receiveItemsScreen.getCurrentScanCount(), receiveItemsScreen.getCurrentItemCost(), receiveItemsScreen.getBarcodeCount());

	        	showPreviousScreen();
			} else {
				editItemReceiving(receiveItemsScreen.getCurrentSessionReceivedCount(), receiveItemsScreen.getCurrentItemCost(), receiveItemsScreen.getBarcodeCount());

	        	showPreviousScreen();
			}
		} else if (countItemsScreen != null && countItemsScreen.isShowing()) {
			hideViews();
			
			// Counts of zero or less are not saved in either mode.
			if (!countItemsScreen.sessionCountWasEdited()) {
				double count = countItemsScreen.getCurrentScanCount();
				
				if (count > 0)
					updateItemCount(count);
	      	}
			else {
				double count = countItemsScreen.getCurrentSessionCount();
				
				if (count > 0)
					editItemCount(count);
			}
			
			showPreviousScreen();
		} else if (printItemsScreen != null && printItemsScreen.isShowing()) {
			hideViews();

			int numBarcodes = printItemsScreen.getBarcodeCount();
			
			// Only a positive label count opens the template choice.
			if (numBarcodes > 0) {
				showSelectTemplateScreen(numBarcodes, false);
			}
		}
		
	}

	
	/* Screen Methods */

	// Moves currentScreen back to the screen id that precedes it
	public void setNavigation()
	{
		// Maps each screen id to the id Back should show. Ids without a case stay as they are:
		// SET_NEW_SESSION_SCREEN_FROM_COUNT stays, and showPreviousScreen reopens the count screen
		// for it.
		switch(currentScreen)
		{
		case SET_SERVER_CONNECTION_SCREEN:
			currentScreen = SET_HOME_SCREEN;
    		break;
		case SET_LOGIN_SCREEN:
			currentScreen = SET_LOGIN_SCREEN;
    		break;
		case SET_HOME_SCREEN:
			currentScreen = SET_HOME_SCREEN;
    		break;
		case SET_OPEN_SESSION_SCREEN:
			currentScreen = SET_HOME_SCREEN;
    		break;
		case SET_SEARCH_ADJUSTMENT_ITEMS_SCREEN:
			currentScreen = SET_OPEN_SESSION_SCREEN;
    		break;
		case SET_SELECT_ADJUSTMENT_ITEM_SCREEN:
			currentScreen = SET_SEARCH_ADJUSTMENT_ITEMS_SCREEN;
    		break;
		case SET_COUNT_ITEMS_SCREEN:
			currentScreen = SET_SEARCH_ADJUSTMENT_ITEMS_SCREEN;
    		break;
    		
		case SET_NEW_SESSION_SCREEN_FROM_OPEN:
			currentScreen = SET_OPEN_SESSION_SCREEN;
    		break;
    		
		case SET_REVIEW_ADJUSTMENTS_SCREEN:
			currentScreen = SET_SEARCH_ADJUSTMENT_ITEMS_SCREEN;
    		break;
    		
		// Goes to the vendor-from-home id, which showPreviousScreen turns into the vendor list
		// opened with the home id.
		case SET_SELECT_RECEIPTS_SCREEN:
			currentScreen = SET_VENDOR_SCREEN_FROM_HOME;
    		break;
		case SET_SEARCH_ITEMS_SCREEN:
			currentScreen = SET_HOME_SCREEN;
    		break;
		case SET_SELECT_RECEIPT_ITEM_SCREEN:
			currentScreen = SET_SEARCH_ITEMS_SCREEN;
    		break;
		case SET_RECEIVE_ITEMS_SCREEN:
			currentScreen = SET_SEARCH_ITEMS_SCREEN;
    		break;
		case SET_REVIEW_RECEIPTS_SCREEN:
			currentScreen = SET_SEARCH_ITEMS_SCREEN;
    		break;
		case SET_EDIT_VENDOR_RECEIPTS_SCREEN:
			currentScreen = SET_SEARCH_ITEMS_SCREEN;
    		break;
		case SET_EDIT_ITEM_RECEIPTS_SCREEN:
			currentScreen = SET_EDIT_VENDOR_RECEIPTS_SCREEN;
    		break;
    		
		case SET_VENDOR_SCREEN_FROM_HOME:
			currentScreen = SET_HOME_SCREEN;
    		break;
		case SET_VENDOR_SCREEN_FROM_SEARCH:
			currentScreen = SET_SEARCH_ITEMS_SCREEN;
    		break;
		case SET_VENDOR_SCREEN_FROM_RECEIVE:
			currentScreen = SET_RECEIVE_ITEMS_SCREEN;
    		break;
		case SET_VENDOR_SCREEN_FROM_REVIEW_RECEIPTS:
			currentScreen = SET_REVIEW_RECEIPTS_SCREEN;
    		break;
		case SET_VENDOR_SCREEN_FROM_VENDOR_RECEIPTS:
			currentScreen = SET_EDIT_VENDOR_RECEIPTS_SCREEN;
    		break;
		case SET_VENDOR_SCREEN_FROM_EDIT:
			currentScreen = SET_EDIT_ITEM_RECEIPTS_SCREEN;
    		break;
		// The PO round trip keeps its own id; showPreviousScreen then reopens the PO screen with
		// the id saved in previousScreen.
		case SET_VENDOR_SCREEN_FROM_SET_PO:
			currentScreen = SET_VENDOR_SCREEN_FROM_SET_PO;
    		break;
    		
		case SET_PO_SCREEN_FROM_SEARCH:
			currentScreen = SET_SEARCH_ITEMS_SCREEN;
    		break;
		case SET_PO_SCREEN_FROM_RECEIVE:
			currentScreen = SET_RECEIVE_ITEMS_SCREEN;
    		break;
		case SET_PO_SCREEN_FROM_VENDOR_RECEIPTS:
			currentScreen = SET_EDIT_VENDOR_RECEIPTS_SCREEN;
    		break;
		case SET_PO_SCREEN_FROM_EDIT:
			currentScreen = SET_EDIT_ITEM_RECEIPTS_SCREEN;
    		break;
    	
		case SET_SEARCH_PRICE_CHANGE_SCREEN:
			currentScreen = SET_HOME_SCREEN;
    		break;
		case SET_SELECT_PRICE_CHANGE_ITEM_SCREEN:
			currentScreen = SET_SEARCH_PRICE_CHANGE_SCREEN;
    		break;
		case SET_PRICE_CHANGE_SCREEN:
			currentScreen = SET_SEARCH_PRICE_CHANGE_SCREEN;
    		break;
		case SET_REVIEW_PRICE_CHANGES_SCREEN:
			currentScreen = SET_SEARCH_PRICE_CHANGE_SCREEN;
    		break;
    		
		case SET_SEARCH_PRINT_ITEMS_SCREEN:
			currentScreen = SET_HOME_SCREEN;
    		break;
		case SET_SELECT_PRINT_ITEM_SCREEN:
			currentScreen = SET_SEARCH_PRINT_ITEMS_SCREEN;
    		break;
		case SET_PRINT_ITEMS_SCREEN:
			currentScreen = SET_SELECT_PRINT_ITEM_SCREEN;
    		break;
		case SET_SELECT_TEMPLATE_SCREEN:
			currentScreen = SET_PRINT_ITEMS_SCREEN;
    		break;
    	
		case SET_SELECT_SENT_ADJUSTMENTS_SCREEN:
			currentScreen = SET_HOME_SCREEN;
    		break;
		case SET_RESEND_ADJUSTMENTS_SCREEN:
			currentScreen = SET_SELECT_SENT_ADJUSTMENTS_SCREEN;
    		break;
    		
		case SET_SELECT_SENT_RECEIPTS_SCREEN:
			currentScreen = SET_HOME_SCREEN;
    		break;
		case SET_RESEND_RECEIPTS_SCREEN:
			currentScreen = SET_SELECT_SENT_RECEIPTS_SCREEN;
    		break;
    	}
	}
	
	// Steps back in the navigation and shows the screen for the resulting id
	public void showPreviousScreen()
	{
		// Steps the id back first, then shows that screen; each show method sets currentScreen
		// again.
		setNavigation();
		
		switch(currentScreen)
		{
		case SET_SERVER_CONNECTION_SCREEN:
    		break;
		case SET_LOGIN_SCREEN:
			loginUser();
    		break;
		case SET_HOME_SCREEN:
			showHomeScreen();
    		break;
		case SET_OPEN_SESSION_SCREEN:
			showOpenSessionScreen();
    		break;
		case SET_SEARCH_ADJUSTMENT_ITEMS_SCREEN:
			showSearchAdjustmentItemsScreen();
    		break;
		case SET_SELECT_ADJUSTMENT_ITEM_SCREEN:
			// Selection screens come back with no items; for print items an empty list steps back
			// once more.
			showSelectAdjustmentItemScreen("", null);
    		break;
		case SET_COUNT_ITEMS_SCREEN:
			showCountItemsScreen(false);
    		break;
		case SET_REVIEW_ADJUSTMENTS_SCREEN:
			showReviewAdjustmentsScreen();
    		break;
    		
		case SET_NEW_SESSION_SCREEN_FROM_OPEN:
			showOpenSessionScreen();
    		break;
		case SET_NEW_SESSION_SCREEN_FROM_SEARCH:
			showSearchAdjustmentItemsScreen();
    		break;
		case SET_NEW_SESSION_SCREEN_FROM_COUNT:
			showCountItemsScreen(false);
    		break;
		case SET_NEW_SESSION_SCREEN_FROM_REVIEW:
			showReviewAdjustmentsScreen();
    		break;
    		
		case SET_SELECT_RECEIPTS_SCREEN:
			showSelectReceiptsScreen();
    		break;
		case SET_SEARCH_ITEMS_SCREEN:
			showSearchItemsScreen();
    		break;
		case SET_SELECT_RECEIPT_ITEM_SCREEN:
			showSelectReceiptItemScreen("", null);
    		break;
		case SET_RECEIVE_ITEMS_SCREEN:
			showReceiveItemsScreen(false);
    		break;
		case SET_REVIEW_RECEIPTS_SCREEN:
			showReviewReceiptsScreen();
    		break;
		case SET_EDIT_VENDOR_RECEIPTS_SCREEN:
			showEditVendorReceiptsScreen();
    		break;
		case SET_EDIT_ITEM_RECEIPTS_SCREEN:
			showEditItemScreen();
    		break;
    		
		case SET_VENDOR_SCREEN_FROM_HOME:
			// Reopens the vendor list tagged with the home id, so the next Back shows home.
			showSelectVendorScreen(SET_HOME_SCREEN);
    		break;
		case SET_VENDOR_SCREEN_FROM_SEARCH:
			showSearchItemsScreen();
    		break;
		case SET_VENDOR_SCREEN_FROM_RECEIVE:
			showReceiveItemsScreen(false);
    		break;
		case SET_VENDOR_SCREEN_FROM_VENDOR_RECEIPTS:
			showEditVendorReceiptsScreen();
    		break;
		case SET_VENDOR_SCREEN_FROM_EDIT:
			showEditItemScreen();
    		break;
		case SET_VENDOR_SCREEN_FROM_SET_PO:
			// previousScreen holds the PO screen id saved when the vendor list was opened from it.
			showSetPOScreen(previousScreen);
    		break;
    		
		case SET_PO_SCREEN_FROM_SEARCH:
			showSearchItemsScreen();
    		break;
		case SET_PO_SCREEN_FROM_RECEIVE:
			showReceiveItemsScreen(false);
    		break;
		case SET_PO_SCREEN_FROM_VENDOR_RECEIPTS:
			showEditVendorReceiptsScreen();
    		break;
		case SET_PO_SCREEN_FROM_EDIT:
			showEditItemScreen();
    		break;
    		
		case SET_SEARCH_PRICE_CHANGE_SCREEN:
			showSearchPriceChangeScreen();
    		break;
		case SET_SELECT_PRICE_CHANGE_ITEM_SCREEN:
			showSelectPriceChangeItemScreen("", null);
    		break;
		case SET_PRICE_CHANGE_SCREEN:
			showPriceChangeScreen();
    		break;
		case SET_REVIEW_PRICE_CHANGES_SCREEN:
			showReviewPriceChangesScreen();
    		break;
    	
		case SET_SEARCH_PRINT_ITEMS_SCREEN:
			showSearchPrintItemsScreen();
    		break;
		case SET_SELECT_PRINT_ITEM_SCREEN:
			showSelectPrintItemScreen("", null);
    		break;
		case SET_PRINT_ITEMS_SCREEN:
			showPrintItemsScreen(false);
    		break;
    		
		case SET_SELECT_SENT_ADJUSTMENTS_SCREEN:
			showSelectSentAdjustmentsScreen();
    		break;
		case SET_SELECT_SENT_RECEIPTS_SCREEN:
			showSelectSentReceiptsScreen();
    		break;
    	}
	}
	
	/**
	 * Hides each built module that is showing. The home screen is hidden only in portrait, and the
	 * banner and login frame are not touched here.
	 */
	public void hideViews() {
		if (loginScreen != null && loginScreen.isShowing()) {
			loginScreen.hide();
         }
		
		if (serverConnectionScreen != null && serverConnectionScreen.isShowing()) {
			serverConnectionScreen.hide();
         }
		
		if (isPortrait && homeScreen != null && homeScreen.isShowing()) {
			homeScreen.hide();
         }

		if (loginNumberPad != null && loginNumberPad.isShowing()) {
			loginNumberPad.hide();
         }
		
		if (numberPad != null && numberPad.isShowing()) {
			numberPad.hide();
        }
		
		if (numberPadDecimal != null && numberPadDecimal.isShowing()) {
			numberPadDecimal.hide();
        }
		
		if (numberPadPriceChange != null && numberPadPriceChange.isShowing()) {
			numberPadPriceChange.hide();
        }
		
		if (setPOScreen != null && setPOScreen.isShowing()) {
	    	setPOScreen.hide();
	     }
		
		if (receiveItemsScreen != null && receiveItemsScreen.isShowing()) {
			receiveItemsScreen.hide();
         }
		
		if (selectVendorScreen != null && selectVendorScreen.isShowing()) {
			selectVendorScreen.hide();
         }
		
		if (searchItemsScreen != null && searchItemsScreen.isShowing()) {
			searchItemsScreen.hide();
         }
		
		if (openSessionScreen != null && openSessionScreen.isShowing()) {
			openSessionScreen.hide();
         }
		
		if (newSessionScreen != null && newSessionScreen.isShowing()) {
			newSessionScreen.hide();
         }
		
		if (searchAdjustmentItemsScreen != null && searchAdjustmentItemsScreen.isShowing()) {
			searchAdjustmentItemsScreen.hide();
         }

		if (countItemsScreen != null && countItemsScreen.isShowing()) {
			countItemsScreen.hide();
         }
		
		if (reviewAdjustmentsScreen != null && reviewAdjustmentsScreen.isShowing()) {
			reviewAdjustmentsScreen.hide();
         }

		if (editVendorReceiptsScreen != null && editVendorReceiptsScreen.isShowing()) {
			editVendorReceiptsScreen.hide();
         }
		
		if (reviewReceiptsScreen != null && reviewReceiptsScreen.isShowing()) {
			reviewReceiptsScreen.hide();
         }
		
		if (selectReceiptsScreen != null && selectReceiptsScreen.isShowing()) {
			selectReceiptsScreen.hide();
         }
		
		if (selectAdjustmentItemScreen != null && selectAdjustmentItemScreen.isShowing()) {
			selectAdjustmentItemScreen.hide();
         }
		
		if (selectReceiptItemScreen != null && selectReceiptItemScreen.isShowing()) {
			selectReceiptItemScreen.hide();
         }
		
		if (searchPriceChangeScreen != null && searchPriceChangeScreen.isShowing()) {
			searchPriceChangeScreen.hide();
         }
		
		if (selectPriceChangeItemScreen != null && selectPriceChangeItemScreen.isShowing()) {
			selectPriceChangeItemScreen.hide();
         }
		
		if (priceChangeScreen != null && priceChangeScreen.isShowing()) {
			priceChangeScreen.hide();
         }
		
		if (reviewPriceChangesScreen != null && reviewPriceChangesScreen.isShowing()) {
			reviewPriceChangesScreen.hide();
         }
		
		if (selectSentAdjustmentsScreen != null && selectSentAdjustmentsScreen.isShowing()) {
			selectSentAdjustmentsScreen.hide();
         }
		
		if (selectSentReceiptsScreen != null && selectSentReceiptsScreen.isShowing()) {
			selectSentReceiptsScreen.hide();
         }

		if (resendAdjustmentsScreen != null && resendAdjustmentsScreen.isShowing()) {
			resendAdjustmentsScreen.hide();
         }
		
		if (resendReceiptsScreen != null && resendReceiptsScreen.isShowing()) {
			resendReceiptsScreen.hide();
         }

		if (searchPrintItemsScreen != null && searchPrintItemsScreen.isShowing()) {
			searchPrintItemsScreen.hide();
         }
		
		if (selectPrintItemScreen != null && selectPrintItemScreen.isShowing()) {
			selectPrintItemScreen.hide();
         }
		
		if (printItemsScreen != null && printItemsScreen.isShowing()) {
			printItemsScreen.hide();
         }
		
		if (selectTemplateScreen != null && selectTemplateScreen.isShowing()) {
			selectTemplateScreen.hide();
         }
		
		if (settingsScreen != null && settingsScreen.isShowing()) {
			settingsScreen.hide();
         }
		
		// The camera preview goes away with the search screens.
		if (cameraScanner != null && cameraScanner.isShowing()) {
			cameraScanner.hide();
         }
	}

	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Runs on the Timer thread every 5 seconds. Once the deadline passes it posts MSG_SHOW_LOGIN,
	 * so the logout happens on the main thread.
	 */
	class AutoLogOffTimer extends TimerTask
	{
		public void run()
		{
			if (blockAutoLogOff) 
				return;
			
			if (System.currentTimeMillis() >= autoLogOffTime)
			{
				// isBusy always returns false, so only blockAutoLogOff can postpone the logout.
				if (isBusy()) return;
				messageHandler.sendEmptyMessage(MSG_SHOW_LOGIN);
			}
		}
	}
	
	public void setServerAddress(String configName, String address, String port)
	{
		Socket testSocket = null;
		// Fields change before validation, so rejected values stay in memory and reappear on the
		// connection screen; only valid ones reach preferences.
		this.configName = configName;
			
		serverAddress = address;
		serverPort = port;
		
		boolean error = false;
		int portNumber = 0;
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = settings.edit();
		
		// A missing address or port does nothing at all.
		if (serverAddress != null && serverPort != null && !serverAddress.isEmpty() && !serverPort.isEmpty())
		{
			try 
			{
				portNumber = Integer.parseInt(serverPort);
				// Same 1200 to 65535 range as at startup.
				if (portNumber < 1200 || portNumber > 65535) 
				{
					error = true;
					Toast.makeText(getContext(), getLiteral("Port number out of range"), Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception e) 
			{
				error = true;
				Toast.makeText(getContext(), getLiteral("Problem with port number"), Toast.LENGTH_LONG).show();
			}
			
			if (!error)
			{	
				try
				{
					// Test for a valid address
					InetSocketAddress sockaddr = new InetSocketAddress(address, portNumber);
					// A resolvable host must also accept a TCP connection within 10 seconds.
					if (!sockaddr.isUnresolved())
					{
						// Test for a connection to the address
						testSocket = new Socket();
						
						// 10 second timeout
						testSocket.connect(sockaddr, 10000);
						testSocket.close(); 
					}
					else
					{
						error = true;
						Toast.makeText(getContext(), getLiteral("Could not resolve address"), Toast.LENGTH_LONG).show();
					}
				} 
				catch (IOException e) 
				{
					error = true;
					Toast.makeText(getContext(), getLiteral("Could not connect to server"), Toast.LENGTH_LONG).show();
				}
			}
			
			// Valid values are committed and the activity restarts so it reads them from scratch.
			if (!error && serverAddress != null)
			{
				preferencesEditor.putString("ConfigName", configName);
				preferencesEditor.putString("ServerAddress", serverAddress);
				preferencesEditor.putString("ServerPort", serverPort);
				preferencesEditor.commit();
				
				Toast.makeText(getContext(), getLiteral("Restarting with new values . . ."), Toast.LENGTH_LONG).show();
				restartAccuCount();
			}
			else showServerConnectionScreen();
		}
	}
	
	/*********************************************************
	 * Set the scanned printer list from a separate thread
	 * @param printerList
	 *********************************************************/
	public void setScannedZebraPrinters(Map<String, Object> printerList)
	{
		// Sending a message to the message handler ensures that the actions will
		// happen on the main thread
		Message msg = messageHandler.obtainMessage(MSG_SET_SCANNED_PRINTER_LIST, printerList);
		messageHandler.sendMessage(msg);
	}
	
	/**********************************************************
	 * Called after the user has finished setting the printer
	 * address and port
	 * @param address
	 * @param port
	 **********************************************************/
	public void setZebraPrinterAddress(String connectionType, String address, String port)
	{
		// The connection type picks the branch: TCP/IP tests and saves host and port, while USB:
		// and BT: save at once. Each success restarts the activity.
		if (connectionType.contains("TCP/IP"))
		{
			Socket testSocket = null;
	
			zebraPrinterAddress = address;
			
			try
			{
				// A non-numeric port leaves the previous zebraPrinterPort in place.
				zebraPrinterPort = Integer.parseInt(port);
			}
			catch (Exception e)
			{}
			
			boolean error = false;
			int portNumber = 0;
			
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = settings.edit();
			
			if (zebraPrinterAddress != null && !zebraPrinterAddress.isEmpty())
			{
				try 
				{
					portNumber = zebraPrinterPort;
					// The printer port must also fall in 1200 to 65535; 9100 passes.
					if (portNumber < 1200 || portNumber > 65535) 
					{
						error = true;
						Toast.makeText(getContext(), getLiteral("Printer Port number out of range"), Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e) 
				{
					error = true;
					Toast.makeText(getContext(), getLiteral("Problem with Printer port number"), Toast.LENGTH_LONG).show();
				}
				
				if (!error)
				{	
					try
					{
						// Test for a valid address
						InetSocketAddress sockaddr = new InetSocketAddress(zebraPrinterAddress, portNumber);
						if (!sockaddr.isUnresolved())
						{
							// Test for a connection to the address
							testSocket = new Socket();
							// The second argument is a timeout in milliseconds, so the test waits
							// up to 9.1 seconds.
							testSocket.connect(sockaddr, 9100);
							testSocket.close(); 
						}
						else
						{
							error = true;
							Toast.makeText(getContext(), getLiteral("Could not resolve Printer address"), Toast.LENGTH_LONG).show();
						}
					} 
					catch (IOException e) 
					{
						error = true;
						Toast.makeText(getContext(), getLiteral("Could not connect to Printer"), Toast.LENGTH_LONG).show();
					}
				}
				
				if (!error && serverAddress != null)
				{
					preferencesEditor.putString("PrinterAddress", zebraPrinterAddress);
					preferencesEditor.putString("PrinterPort", "" + zebraPrinterPort);
					preferencesEditor.commit();
					
					Toast.makeText(getContext(), getLiteral("Restarting with new values . . ."), Toast.LENGTH_LONG).show();
					restartAccuCount();
				}
				else showPrinterConnectionScreen();
			}
		}
		else if (connectionType.contains("USB:"))
		{
			// USB needs no address, so the marker and port 0 are stored.
			zebraPrinterAddress = "USB:";
			zebraPrinterPort = 0;
			
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = settings.edit();
			
			preferencesEditor.putString("PrinterAddress", zebraPrinterAddress);
			preferencesEditor.putString("PrinterPort", "" + zebraPrinterPort);
			preferencesEditor.commit();
			
			Toast.makeText(getContext(), getLiteral("Restarting with new values . . ."), Toast.LENGTH_LONG).show();
			restartAccuCount();
		}
		else if (connectionType.contains("BT:"))
		{
			// The address gets a BT: prefix, and the port argument is stored as PrinterPort, which
			// onCreate reads back as zebraBluetoothName.
			zebraPrinterAddress = "BT:" + address;
			zebraPrinterPort = 0;
			
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = settings.edit();
			
			preferencesEditor.putString("PrinterAddress", zebraPrinterAddress);
			preferencesEditor.putString("PrinterPort", port);
			preferencesEditor.commit();
			
			Toast.makeText(getContext(), getLiteral("Restarting with new values . . ."), Toast.LENGTH_LONG).show();
			restartAccuCount();
		}
	}
	
	/******************************************************
	 * Recreate or restart the activity
	 ******************************************************/
	public void restartAccuCount()
	{
		// Up to Honeycomb the activity is recreated in place; later versions finish and relaunch
		// the same intent with transitions turned off.
		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB)
		{
			recreate();
		}
		else
		{
		   Intent intent = getIntent();
		   intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		   finish();
		   overridePendingTransition(0, 0);
		   startActivity(intent);
		   overridePendingTransition(0, 0);
		}
	}
	
	/********************************************
	 * Display warning if there is a problem with
	 * the socket connection
	 ********************************************/
	public void warnServerProblem()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getLiteral("There was a problem connecting to the server.  Please check your connections and try again."));
		builder.setPositiveButton(getLiteral("OK"), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		// Not cancelable, so it closes only through its OK button.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/********************************************
	 * Display warning if the users session
	 * becomes too large
	 ********************************************/
	public void warnSessionSize()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Shown by the set-item methods when a session already holds 500 items.
		builder.setTitle(getLiteral("The current session contains 500 items. Please complete this session and start a new one."));
		builder.setPositiveButton(getLiteral("OK"), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/*****************************************
	 * Log in the user and set the access
	 * to a text view. If null then the user 
	 * was not found and lock it down. Make
	 * sure that AccuCount has been started
	 * @param userID
	 *****************************************/
	public void loginCurrentUser(String userID)
	{
		// login returns null when the server rejects the value or there is no connector.
		currentUser = login(userID); 
		
		// Restores the orientation from before the last change.
		if (wasPortrait) 
			setPortrait();
		else setLandscape();
		
		// A failure reopens the pad; a success hides the login texts, starts the auto logoff and
		// shows home.
		if (currentUser == null)
			loginUser();
		else
		{
			headingText.setVisibility(View.GONE);
			messageText.setVisibility(View.GONE);
			
			startAutoLogoff();
			
			showHomeScreen();
		}
	}
	
	/**************************************
	 * Show the login screen
	 **************************************/
	public void loginUser()
	{
		// Without a connector the user is just cleared and nothing is shown.
		if (serverConnector == null)
		{
			currentUser = null;
			return;
		}
		
		// The old timer is stopped so the next login can start a fresh one.
		if (autoLogOffTimer != null)
		{
			autoLogOffTimer.cancel();
			autoLogOffTimer.purge();
			autoLogOffTimer = null;
		}

		// Requires the LoginNumberPadView module.
		loginNumberPad.showPad();
	}
	
	/******************************************************
	 * Build the login screen, or bring it back to the
	 * front if it already exists
	 ******************************************************/
	public void showLoginScreen()
	{
		// Already built: every part is made visible and raised above the other views, then the
		// method returns.
		if (loginFrame != null)
		{
			loginFrame.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.VISIBLE);
			headingText.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.VISIBLE);
			copyRightTextView.setVisibility(View.VISIBLE);
			
			loginLayout.bringToFront();
			loginFrame.bringToFront();
			copyRightTextView.bringToFront();
			
			return;
		}
		
		loginFrame = new FrameLayout(this);
		loginLayout = new LinearLayout(this);
		
		LinearLayout.LayoutParams layoutParams = null;
		
		// The main layout must take into account the full size of the screen
		loginLayout.setVisibility(View.VISIBLE);
		loginLayout.setOrientation(LinearLayout.VERTICAL);
		loginLayout.setBackgroundColor(backGroundColor);

		Point screenSize = getDeviceScreenSize(isPortrait, false);
		int displayWidth = screenSize.x;
		int displayHeight = screenSize.y;
	
		FrameLayout.LayoutParams copyRightParams = new FrameLayout.LayoutParams(displayWidth, 30);
		copyRightParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		copyRightParams.setMargins(0, displayHeight - 30, (int)(displayWidth * .02), 0);

		// Copyright text
		String copyRightText = getCopyright() + " v" + getVersion();
		
		Font font;
		if (isPortrait) font = getFont("NORMAL","LOGIN_COPYRIGHT_SMALL");
		else font = getFont("NORMAL","LOGIN_COPYRIGHT");

		
		Font messageFont = null;
		Font headingFont = null;
		
		Typeface fontFace = font.typeface;
		int textSize = (int) font.size;
		
		if (isPortrait)
		{
			headingFont = getFont("NORMAL", "MAIN_PAGE_TEXT_PORTRAIT");
			messageFont = getFont("NORMAL", "MAIN_PAGE_TEXT_SMALL_PORTRAIT");
		}
		else
		{
			headingFont = getFont("NORMAL", "MAIN_PAGE_TEXT");
			messageFont = getFont("NORMAL", "MAIN_PAGE_TEXT_SMALL");
		}
	
		int headingTextSize = (int)headingFont.size;
		int messageTextSize = (int)messageFont.size;
		
		Typeface panelFontFace = headingFont.typeface;
		
		headingText = new TextView(this); 
		headingText.setTypeface(panelFontFace);
		headingText.setTextColor(Color.parseColor("#000000"));
		headingText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		headingText.setTextSize(headingTextSize);
		headingText.setText(getLiteral("AccuCount"));
		loginLayout.addView(headingText);	
		
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		// The gap around the message scales with height: 1800 px gives 45 above and 30 below.
		layoutParams.setMargins(0, displayHeight / 40, 0, displayHeight / 60);
		
		messageText = new TextView(this); 
		messageText.setTypeface(panelFontFace);
		messageText.setTextSize(messageTextSize);
		messageText.setTextColor(Color.parseColor("#000000"));
		messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		messageText.setText(getLiteral("Enter password to login"));
		loginLayout.addView(messageText, layoutParams);	
		
		// Copyright text
		copyRightTextView = new TextView(getContext());
		copyRightTextView.setBackgroundColor(Color.TRANSPARENT);
		copyRightTextView.setTextColor(Color.BLACK);
		copyRightTextView.setTypeface(fontFace);
		copyRightTextView.setText(copyRightText);
		copyRightTextView.setTextSize(textSize);
		copyRightTextView.setGravity(Gravity.RIGHT);
	
		loginFrame.addView(loginLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loginFrame.addView(copyRightTextView, copyRightParams);
		
		// The frame is added over the existing content rather than replacing it.
		addView(loginFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/******************************************************************
	 * @param userID
	 ******************************************************************/
	public User login(String userID)
	{
		// The login pad value arrives as userID and is sent with an empty passcode.
		return checkUserPasscode(userID, "");
	}
	
	/*****************************************
	 * @param userID
	 * @return
	 *****************************************/
	public User checkUserPasscode(String userID, String passcode)
	{
		User retVal = null;
		if (serverConnector != null)
		{
			try
			{
				String sessionToken = "";
				// A token from this user's last good login is sent back when one is known.
				if (userSessionTokens != null && userSessionTokens.containsKey(userID))
				{
					sessionToken = (String) userSessionTokens.get(userID); 
				}
						
				String response = serverConnector.login(userID, "", passcode, sessionToken);
				String status = Utility.getElement("Status", response);
				String userData = Utility.getElement("Data", response);
				
				// A User is built whenever Data is present, even when Status is not OK.
				if (userData != null && userData.length() > 0)
					retVal = new User(userData);
				
				hasAccounting = Utility.getBooleanElement("AccountingIntegration", response);
				
				String requiredVersion = Utility.getElement("RequiredVersion", response);
				
				// Version checks run only when the reply names a required version.
				if (requiredVersion != null && requiredVersion.compareToIgnoreCase("") != 0)
				{
					checkClientVersions(response);
				}
				
				// Login Success
				if (status.compareToIgnoreCase("OK") == 0) 
				{
					// OK with a user stores the returned token under the id that was sent.
					if (retVal != null)
					{
						if (userSessionTokens == null) userSessionTokens = new Hashtable(); 
						userSessionTokens.put(userID, retVal.token);
					}
				}
				// Password problem
				else if (retVal.id.compareToIgnoreCase("USER SESSION INVALID") == 0)
				{
					// For other statuses the server's user id carries the outcome: a session
					// marker posts MSG_USER_SESSION_INVALID, and a not-valid marker clears the
					// result and posts MSG_USER_NOT_VALID.
					messageHandler.sendEmptyMessage(MSG_USER_SESSION_INVALID);
				}
				else if (retVal.id.compareToIgnoreCase("USER NOT VALID") == 0)
				{
					retVal = null;
					messageHandler.sendEmptyMessage(MSG_USER_NOT_VALID);
				}
			}
			catch (Exception e)
			{
				raiseException(e);
			}
		}
		
		return retVal;
	}
	
	/**************************************************
	 * Return true if user has access to parameter
	 * @param access
	 **************************************************/
	public boolean hasAccess(long access)
	{
		boolean retVal = false;
		
		if (currentUser == null) return false;
		
		long userAccess = currentUser.getAccess();
		
		// True when any bit of the mask is set in the user's access: mask 0x00080000 against
		// access 0x000C0000 gives 0x00080000, which is positive.
		if ((access & userAccess) > 0)
			retVal = true;
		
		return retVal;
	}
	
	/***************************************
	 * Show user not valid message
	 ***************************************/
	public void userNotValid()
	{
		// Shows a toast, then reopens the login pad.
		Toast.makeText(this, getLiteral("User not found. Please try again."), Toast.LENGTH_LONG).show();
		loginUser();
	}
	                                      
	/***************************************
	 * Return the logged in user
	 ***************************************/
	public User getCurrentUser()
	{
		return currentUser; 
	}
	
	/***************************
	 * Start auto log off limit
	 ***************************/
	private void startAutoLogoff()
	{
		if (currentUser != null)
		{
			// Starts only for users with a positive logout time and only when no timer runs;
			// checks begin after 5 seconds and repeat every 5.
			if (currentUser.logOutTime > 0 && autoLogOffTimer == null)
			{
				resetLastAction();
				autoLogOffTimer = new Timer();
				autoLogOffTimer.schedule(new AutoLogOffTimer(), 5000, 5000);
			}
		}
	}
	
	/***********************************
	 * Reset last action with min value
	 ***********************************/
	public void resetLastAction()
	{
		resetLastAction(false);
	}
	
	/**************************************
	 * Set auto logout time point in the 
	 * future. Min val 30 if any.
	 * @param overRide
	 **************************************/
	public void resetLastAction(boolean overRide)
	{
		// logOutTime is in seconds. Values under 30 are raised to 30 unless overRide is set: 10
		// gives now plus 30 s normally and now plus 10 s with overRide, and 300 gives now plus 300
		// s. Zero leaves the deadline alone.
		if (currentUser != null && currentUser.logOutTime != 0) 
		{
			if (currentUser.logOutTime < 30 && !overRide)
				autoLogOffTime = System.currentTimeMillis() + 30 * 1000;
			else
				autoLogOffTime = System.currentTimeMillis() + (currentUser.logOutTime * 1000);
		}
	}
	
	/*********************************************
	 * Set a flag to block auto log off so that
	 * we don't timeout during important transfers
	 * @param block
	 *********************************************/
	public void setBlockAutoLogOff(boolean block)
	{
		// Lifting the block restarts the countdown from now with the exact logout time, so a long
		// transfer does not trigger a logoff the moment it ends.
		blockAutoLogOff = block;
		if (!blockAutoLogOff)
			resetLastAction(true);
	}
	
	/**********************************************
	 * Set the server connector for the application
	 * @param connector
	 **********************************************/
	public void setServerConnector(AccuCountSocketConnector connector)
	{
		serverConnector = connector;
	}
	
	/**********************************************
	 * Get a string table of literals
	 **********************************************/
	public Hashtable getLiterals()
	{
		Hashtable retVal = new Hashtable();
		// Each Literal element contributes its Name and Text.
		Vector literals = Utility.getElementList("Literal", serverConnector.getLiterals());
		
		int numLiterals = literals.size();
		
		for (int x = 0; x < numLiterals; x++)
		{
			String literal = (String) literals.get(x);
			
			String name = Utility.getElement("Name", literal);
			String text = Utility.getElement("Text", literal);
			
			retVal.put(name, text);
		}
		
		return retVal;
	}
	
	/*************************************************
	 * Return the value of a literal
	 * @param name
	 *************************************************/
	public String getLiteral(String name)
	{
		String retVal = name;
		// Falls back to the name itself, so untranslated keys show as written.
		if (literals != null) retVal = (String) literals.get(name);
		if (retVal == null) retVal = name;
		return retVal;
	}
	
	/*******************************************************
	 * Return the pricing setup from the server
	 *******************************************************/
	public PricingSetup getPricingSetup()
	{
		String pricing = serverConnector.getPricingSetup();
		// A null or empty reply gives null.
		if (pricing == null || pricing.isEmpty()) return null;
		
		return new PricingSetup(pricing);
	}
	
	/************************************************
	 * Change space to hard return for two lines 
	 * @param source
	 ************************************************/
	public String createTwoLineString(String source)
	{
		String retVal = "";
		
		// Every space becomes a newline, so Save Item Now becomes three lines; null gives an empty
		// string.
		if (source != null) retVal = source.replace(" ", "\n");
		
		return retVal;
	}
	
	/****************************************************
	 * Return true if we have accounting system
	 ****************************************************/
	public boolean hasAccounting()
	{
		return hasAccounting;
	}
		
	public int getDaysSinceLastAdjustment()
	{
		Date today = new Date();

		// Loads the sent adjustment sessions on first use.
		if (sentAdjustmentSessions == null) sentAdjustmentSessions = loadSentAdjustmentSessions();
		
		int lowestDay = 0;
		
		if (sentAdjustmentSessions == null || sentAdjustmentSessions.isEmpty()) return lowestDay;
		
		int numSessions = sentAdjustmentSessions.size();
		
		for (int x = 0; x < numSessions; x++)
		{
			AdjustmentSession session = (AdjustmentSession) sentAdjustmentSessions.get(x);
			
			if (session.sentToAccounting != null)
			{
				Date accountingDate = new Date(session.sentToAccounting.getTime());
				
				long diff = today.getTime() - accountingDate.getTime();
			
				// Whole days, truncated, so 47 hours counts as 1. Sessions without a sent date are
				// skipped, and for sessions sent 3 and 7 days ago the result is 3.
				long daysElapsed = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
				
				System.out.println ("Days: " + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
				
				if (lowestDay == 0 || daysElapsed < lowestDay)
				{
					lowestDay = (int) daysElapsed;
				}
			}
		}
		
		return lowestDay;
	}
	
	public void raiseException(Exception e)
	{
		// Logs the title, memory summary, message and Utility's exception text; the stack frames
		// are appended afterwards, for the email or dialog only.
		StackTraceElement[] stackTrace = e.getStackTrace();
		int stackLength = stackTrace.length;
		
		 String exceptionDescription = ""; 
		 exceptionDescription += getTitle() + "\n";
		 exceptionDescription += getMemoryConfiguration() + "\n";
		 exceptionDescription += e.getLocalizedMessage() + "\n";
		 exceptionDescription += Utility.getExceptionText(e);
		 
		 logger.log(exceptionDescription);
		 
		 for (int x = 0; x < stackLength; x++)
			 exceptionDescription += stackTrace[x] + "\n";
		 
		 // Depending on emailExceptions, the report goes to a mail chooser with an empty recipient
		 // or is shown in a dialog.
		 // Worker threads call this too, and only the UI thread can open the dialog.
		 final String dialogText = exceptionDescription;
		 if (emailExceptions) sendEmail("", "AccuCountMobile Exception", exceptionDescription);
		 else runOnUiThread(new Runnable() { public void run() { showExceptionDialog(dialogText); } });
	}
	
	public void showExceptionDialog(String text)
	{
		// The close button is labelled Exit.
		showMessageDialog(text, getLiteral("Exit"));
	}
	
	public void showMessageDialog(String message, String closeButtonText)
	{
		showMessageDialog("",message, closeButtonText);
	}
	
	public void showMessageDialog(String heading, String message, String closeButtonText)
	{
		// With a graphics provider, one reusable MessageDialogGP shows the message; otherwise an
		// inflated layout goes into a non-cancelable AlertDialog.
		if (graphicsProvider != null)
		{
			if (messageDialog == null)
			{
				messageDialog = new MessageDialogGP(this);
			}
			messageDialog.showScreen(heading, message, closeButtonText, null, true);
			
			return;
		}
		
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.exception_dialog, (ViewGroup)findViewById(R.id.exception_dialog));
		TextView textView = (TextView)layout.findViewById(R.id.exception_description);
		textView.setText(message);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		textView.setLayoutParams(layoutParams);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setNegativeButton(closeButtonText, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	public void showToastMessage(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	public void sendEmail(String address, String subject, String body)
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL gets the address plus an empty second entry, and the chooser lets the user
		// pick a mail app.
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {address, ""});
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT,    body);
		i.setType("text/plain");
		startActivity(Intent.createChooser(i, "Send mail client :"));
	}

		
	// printer connection screen
	
	// graphics related members
	

	// receiving sessions
	
	public void showPrinterConnectionScreen(){
		// Same setup as showServerConnectionScreen: main is built only when nothing else built it,
		// and the screen module is created on demand.
		if (this.zebraPrinterConnectionScreen == null && main == null){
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
		// Prefills the current printer address and port.
		zebraPrinterConnectionScreen.setPrinterAddress(zebraPrinterAddress, ""+zebraPrinterPort);
		zebraPrinterConnectionScreen.show();
	}
	
	public void performPrinterScan(String subnet) {
		// Starts a background printer scan of the given subnet.
		ZebraPrinterScan scan = new ZebraPrinterScan(this, subnet);
		scan.execute();
	}
	
	public boolean hasZebraPrinter(){
		return true;
	}
	
			
	public void requestUsbPrinterPermission(UsbDevice printer) {
		// The waiting flag stays set until setUsbPrinter receives a device or PortThread clears
		// it, and the print and template threads sleep while it is set. A new receiver is
		// registered on each request.
		isWaitingUsbPermission = true;
		PendingIntent intent = PendingIntent.getBroadcast(this, 0, new Intent("USB_PRINTER_PERMISSION"), 0);
        
        IntentFilter filter = new IntentFilter("USB_PRINTER_PERMISSION");
        UsbConnectionReceiver usbReceiver = new UsbConnectionReceiver(this);
        registerReceiver( usbReceiver, filter);
        
		UsbManager usbMgr = (UsbManager)getSystemService(Context.USB_SERVICE);
		usbMgr.requestPermission(printer, intent);
	}
	
	public void setUsbPrinter(UsbDevice printer) {
		// Stores the device; only a non-null device clears the waiting flag.
		usbPrinter = printer;
		
		try {
			Thread.sleep(100);
		}
		catch (Exception ex) {}
		
		if (printer != null) {
			isWaitingUsbPermission = false;
		}
	}
		
	public boolean isWaitingUsbPermission() {
		return isWaitingUsbPermission;	
	}
	
	public void disconnectUsbPrinter() {
		// Errors while releasing, including a connection that was never opened, are ignored;
		// usbPrinter is cleared either way.
		try {
			usbConnection.releaseInterface(usbInterface);
			usbConnection.close();
		}
		catch (Exception ex) {}
		usbPrinter = null;
	}
	
	public Vector getZebraTemplateNames(){
		// Reads Filename elements; an empty reply gives null, not an empty list.
		String rawData = serverConnector.getZebraTemplateNames();
		if (rawData != null && !rawData.isEmpty())
			return Utility.getElementList("Filename", rawData);
		
		return null;
	}
	
	public void getStoredZebraTemplateNames(){
		// For USB, PortThread first finds and claims the device. The task is then started and this
		// thread checks once a second until it finishes or is cancelled.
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
		// Returns the raw template text that PrintBarcodeThread fills in.
		return serverConnector.getZebraConfig(template);
	}
	
	public void updateItemBarcodeTemplateName(Item item){
		try {
			// Any status other than OK shows a dialog naming the item.
			String status = Utility.getElement("Status", serverConnector.updateItemBarcodeTemplateName(item));
			if (status.compareToIgnoreCase("OK") != 0)
				showExceptionDialog(getLiteral("Error Updating Item Template Name for ") + item.description);
		} catch (Exception ex){
			ex.getMessage();
			raiseException(ex);
		}
	}
	
	public void printBarCode(String barcode, int labels, String template){
		// USB printing starts PortThread first and waits a second on this thread before the print
		// thread begins.
		if (zebraPrinterAddress.contains("USB:"))
			new PortThread().start();
		
		try {
			Thread.sleep(1000);
		}
		catch (Exception ex) {}
		
		PrintBarcodeThread worker = new PrintBarcodeThread(barcode, labels, template);
		// display printing progress
		progress = new ProgressDialog(this);
		// The dialog sits in the shared progress field, so the print thread's MSG_DISMISS_PROGRESS
		// closes it.
		progress.setMessage(getLiteral("Printing . . ."));
		progress.setCancelable(false);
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
		// Takes the first character of the translated Error literal and checks it against the
		// Hebrew Unicode block; without literals it reads E and returns false.
		String firstChar = error.trim().substring(0, 1);
	    
		Pattern mPattern = Pattern.compile("\\p{InHebrew}",Pattern.UNICODE_CASE);
		Matcher matcher = mPattern.matcher(firstChar);
	    return matcher.matches();
	}

	//------------------------------------------------------------------------------------
	// local graphics provider interface 
	//------------------------------------------------------------------------------------
	public Drawable getGraphicImage(String imageTag, int w, int h, String backupColorTag) {
		// These graphics wrappers return null, 0, an empty string or a default Font when there is
		// no provider.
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
		// Starts from a default Font so callers always get an object.
		Font font = new Font();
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
		// Without a connector or reply the result is an empty Vector.
		if (serverConnector!=null)
			rawData = serverConnector.getAllItemTypes();
		
		if (rawData!=null && !rawData.isEmpty()){
			Vector<String> vItemTypes = Utility.getElementList("ItemType", rawData);
			
			if (vItemTypes != null && vItemTypes.size()>0){
				int count = vItemTypes.size();
				for (int i=0;i<count;i++){
					String line = vItemTypes.get(i);
					ItemType itemType = new ItemType(line);
					// Keeps trimmed, non-blank type names as Strings.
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
			// Reads the elements tagged ItemType from the category reply and builds an
			// ItemCategory from each; trimmed, non-blank categories are kept.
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
					// Keeps whole ProductLine objects whose description is not blank.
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
					// Blank accounts are skipped, and kept ones are stored untrimmed.
					if (!account.trim().isEmpty())
						set.add(account);
				}
			}
		}
		
		return set;
	}

	public void saveItem(Item item){
		// Does nothing without a connector.
		if (serverConnector != null)
			serverConnector.saveItem(item);
	}
	
	private void checkClientVersions(String versionInfo){
		// get client version
		String curVersion = this.versionName;
		// Versions are read as major and minor around the first dot and compared as integers, so
		// 3.9 is older than 3.10 because minor 9 is less than 10.
		int pos = curVersion.indexOf('.');
		int curMajor = Integer.valueOf(curVersion.substring(0, pos));
		int curMinor = Integer.valueOf(curVersion.substring(pos + 1));		

		// get required version
		String requiredVersion = Utility.getElement("RequiredVersion", versionInfo);
		// A missing required or recommended version defaults to the current one, so it never
		// triggers a prompt.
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
		// A recommended upgrade sets the title, and a required one overrides it and forces the
		// choice: current 3.9, recommended 3.12 and required 3.10 give the required prompt.
		if (curMajor < recommendedMajor || (curMajor == recommendedMajor && curMinor < recommendedMinor))
			title = getLiteral("Client Version Upgrade is Recommended");

		boolean forcedUpgrade = false;
		if (curMajor < requiredMajor || (curMajor == requiredMajor && curMinor < requiredMinor)){
			title = getLiteral("Client Version Upgrade is Required");		
			forcedUpgrade = true;
		}
		
		if (!title.isEmpty()) {
			// if not required and not first detect quit
			if (!forcedUpgrade && recommendMsgDisplayed)
				return;
			
			// The message names the current version and the required or recommended target, and
			// the recommended prompt is marked as shown.
			String message = getLiteral("Current Client Version") + ": " + curVersion;
			if (forcedUpgrade){
				message += "\n\n" + getLiteral("Required Client Version") + ": " + requiredVersion;
			} else {
				message += "\n\n" + getLiteral("Recommended Client Version") + ": " + recommendedVersion;
				recommendMsgDisplayed = true;
			}
			message += "\n\n" + getLiteral("Would you like to upgrade the Client Version?");
			
			String targetVersion = requiredVersion;
			if (!forcedUpgrade){
				targetVersion = recommendedVersion;
			}
			
			// The characters from index 2 up to the dot and the part after the dot go into the
			// download address; for 1045.7 they are 45 and 7.
			int verPos = targetVersion.indexOf('.');
			final String upgradeAPVersion = targetVersion.substring(2, verPos);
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

			final boolean isForced = forcedUpgrade;
			// For a forced upgrade, No quits the app; otherwise it only closes the dialog.
			alertDialogBuilder.setNegativeButton(getLiteral("No"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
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
			// Not cancelable, so one of the two buttons has to be chosen.
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
		
	}
	
    public void quit() {
    	// Ends the process without finishing the activity.
    	System.exit(0);
	}
    
    /**
     * Downloads the update in the background with a horizontal progress bar, checks its signature,
     * and hands it to the package installer only when that check passes.
     */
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

				// Content length drives the percentage: 512,000 of 2,048,000 bytes gives 25.
				int fileLength = connection.getContentLength();
				// download the file
				String root = Environment.getExternalStorageDirectory().toString();
				File folder = new File(root + "/AccuCount");
				// The folder is created first so the file can be written.
				if (!folder.exists()){
					folder.mkdirs();
				}
				
				file = new File(root, "/AccuCount/AccuCount-Mobile.apk");

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(file);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				// Reads in 1 KB chunks, publishing progress before each chunk is written.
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

				// success is true only when the download completed and the signature check passed;
				// any exception sets it false.
				success = hasMatchingSignature(file);
			} catch (Exception e) {
				success = false;
			}
			
			// The path is returned whenever the file exists, even after a failed check, so
			// onPostExecute tests success as well.
			if (file != null && file.exists()){
				return file.getAbsolutePath();
			} else {
				return "";
			}			
		}

		private boolean hasMatchingSignature(File apk) {
			// Accepts the archive only when it has signatures, names this same package, and its
			// signature array equals the installed app's exactly; any error rejects it.
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
				if (archive == null || archive.signatures == null || archive.signatures.length == 0)
					return false;
				if (!context.getPackageName().equals(archive.packageName))
					return false;
				PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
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
			
			// Launches the installer in a new task and finishes this activity.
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
			// Progress arrives as a percentage from 0 to 100.
			progressDialog.setProgress(progress[0]);
		}
    	
    }
    


	
	/**
	 * Loads receiving sessions off the UI thread; targetScreen decides where they are stored and
	 * which message is posted when done.
	 */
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
			// Each run replaces receivingSessions with an empty vector, the sent target included;
			// the sent target also starts a new sentReceivingSessions.
			receivingSessions = new Vector();
			
			if (targetScreen.contains("REVIEW_SENT_RECEIVING")){
				sentReceivingSessions = new Vector();
			}
			
			try {
				String rawData = serverConnector.getReceivingSessions(includedClosed, includeDetail);
				String status = Utility.getElement("Status", rawData);
				if (status.compareToIgnoreCase("OK") == 0){
					Vector elements = Utility.getElementList("ReceivingSession", rawData);
					int count = 0;
					if (elements!=null){
						count = elements.size();
					}
					
					for (int i=0;i<count;i++){
						String element = (String)elements.get(i);
						ReceivingSession session = new ReceivingSession(element);
						// Sessions for the sent target go to sentReceivingSessions, all others to
						// receivingSessions.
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

			// The dismiss is queued first, then one finished message chosen by substring:
			// REVIEW_RECEIPTS, VENDOR_RECEIVING or REVIEW_SENT_RECEIVING. A target matching none
			// posts nothing more.
			messageHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
			
			if (targetScreen.contains("REVIEW_RECEIPTS")) {
				messageHandler.sendEmptyMessage(MSG_FINISHED_LOADING_RECEIVING_SESSIONS);
			} else if (targetScreen.contains("VENDOR_RECEIVING")) {
				messageHandler.sendEmptyMessage(MSG_FINISHED_LOADING_VENDOR_RECEIVING_SESSIONS);
			} else if (targetScreen.contains("REVIEW_SENT_RECEIVING")) {
				messageHandler.sendEmptyMessage(MSG_FINISHED_LOADING_SENT_RECEIVING_SESSIONS);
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
		// a lost network is reported as a server problem (message 1)
		if (!connected) messageHandler.sendEmptyMessage(MSG_SERVER_CONNECTION_PROBLEM);
	}


	
	
	
	
	
	
	

    
    
    
    
	/**
	 * Loads open adjustment sessions off the UI thread for the open session screen.
	 */
	class AdjustmentSessionsLoader extends Thread
	{
		public AdjustmentSessionsLoader()
		{
			
		}
		
		@Override
		public void run()
		{
			// The field is replaced at the start, so readers see an empty list until the loop has
			// filled it.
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
			// Dismiss first, then MSG_FINISHED_LOADING_SESSIONS shows the open session screen with
			// the loaded list.
			messageHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
			messageHandler.sendEmptyMessage(MSG_FINISHED_LOADING_SESSIONS);
		}
	}
	
	/**
	 * Reads the template names stored on the printer through the Zebra SDK into
	 * storedTemplateNames; getStoredZebraTemplateNames stops waiting once discoveryComplete is
	 * true.
	 */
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
            // The Cancel button cancels the task, which also ends the caller's waiting through
            // isCancelled.
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getLiteral("Cancel"), new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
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
			
	    	// Names are read once per run, and later calls return at once.
	    	if (storedTemplateNames != null)
	    	{
	    		discoveryComplete = true;
	    		return true;
	    	}
	    	
	    	// The empty vector is cached before connecting, so a failed read is not retried during
	    	// this run.
	    	storedTemplateNames = new Vector();
	    	
	    	if (zebraPrinterAddress.contains("USB:"))
			{
	    		// Waits for the USB permission outcome; no device means failure.
	    		while (isWaitingUsbPermission()) //wait for usb permission if necessary
				{
					try { Thread.sleep(100); } catch (Exception ex) {}
				}
				if (usbPrinter == null)
				{
					discoveryComplete = true;
					return false;
				}
				try
				{
					UsbManager usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
					connection = new UsbConnection(usbManager, usbPrinter);
				}
				catch (Exception ex)
				{
					discoveryComplete = true;
					return false;
				}
				
			}
			else if (zebraPrinterAddress.contains("BT:"))
			{
				// Bluetooth uses the address after the BT: prefix.
				String bluetoothAddress = zebraPrinterAddress.replace("BT:", "");
				try
				{
					connection = new BluetoothConnection(bluetoothAddress);
				}
				catch (Exception ex)
				{
					discoveryComplete = true;
					return false;
				}
			}
			else
			{
				try
				{
					// Any other address is treated as a TCP host on zebraPrinterPort.
					connection = new TcpConnection(zebraPrinterAddress, zebraPrinterPort);
				}
				catch (Exception ex)
				{
					discoveryComplete = true;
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
					if (usbPrinter == null) { discoveryComplete = true; return false; }
					// A USB device without interfaces counts as a failure.
					int count = usbPrinter.getInterfaceCount();
					if (count > 0)
					{
						connection = (UsbConnection)connection;
					}
					else
					{
						discoveryComplete = true;
						return false;
					}
				}
				// Opens the connection, reads the file list and closes it again.
				connection.open();
				ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);
				availableTemplateNames = printer.retrieveFileNames();
				connection.close();
			}	
			catch (Exception ex)
			{
				// the caller's wait loop blocks the main thread, so onPostExecute can't set it
				discoveryComplete = true;
				return false;
			}	
	    	if ((availableTemplateNames != null) && (availableTemplateNames.length > 0))
	    	{
	    		int size = availableTemplateNames.length;
	    		for (int i = 0; i < size; i++)
	    		{
	    			String templateName = availableTemplateNames[i];
	    			// Keeps names containing .ZPL and not containing Z:, so E:LABEL.ZPL is kept
	    			// while Z:TEMP.ZPL and E:LOGO.GRF are not.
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
	    	// A failure posts an error message through the handler.
	    	if (!result)
	    	{
				Vector params = new Vector();
				params.add(getLiteral("Error Connecting to USB Printer"));
				params.add(getLiteral("OK"));
				Message message = getMessageHandler().obtainMessage(MSG_SHOW_MESSAGE, params);
				getMessageHandler().sendMessage(message);
	    	}
            if (progressDialog.isShowing()) 
            {
                progressDialog.dismiss();
            }
            // Also set here so the flag holds after every run.
            discoveryComplete = true;
	    }
	    
	    @Override
        protected void onProgressUpdate(Integer... values) 
	    {
	    	progressDialog.setProgress(values[0].intValue());
	    }
	}
	
	/**
	 * Finds a USB device, gets permission when needed, and claims a printer-class interface with a
	 * bulk OUT endpoint into usbConnection and usbInterface; the waiting flag is cleared on every
	 * path.
	 */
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
				// Stops at the first device that needs a permission request, since that sets the
				// waiting flag; devices already permitted are stored one after another, so the
				// last one seen wins.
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
				// Checks every 50 ms until the permission outcome is known.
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
						// Only printer-class interfaces are checked, and the first bulk OUT
						// endpoint opens the device and claims the interface with force set.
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
								if (printerFound) break;
							}
						}	
					}
					// No suitable interface still clears the flag, so waiting threads are
					// released.
					if (printerFound == false)
					{
						isWaitingUsbPermission = false;
					}
				}
			}
			catch (Exception ex)
			{
				isWaitingUsbPermission = false;
			}
		}
	}
	
	/**
	 * Prints labels for one item off the UI thread, and dismisses the shared progress dialog when
	 * done or on error.
	 */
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
			// Looks the item up on the server; when its saved template differs from the chosen
			// one, the new name is written back first.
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
				// USB waits for the permission outcome and stops with a message when no device was
				// found.
				while (isWaitingUsbPermission()) //wait for usb permission if necessary
				{
					try { Thread.sleep(100); } catch (Exception ex) {}
				}	
				if (usbPrinter == null)
				{
					Vector params = new Vector();
					params.add(getLiteral("Error Connecting to USB Printer"));
					params.add(getLiteral("OK"));
					Message message = getMessageHandler().obtainMessage(MSG_SHOW_MESSAGE, params);
					getMessageHandler().sendMessage(message);
					messageHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
					return;
				}
	        	try
	        	{
	        		UsbManager usbManager = (UsbManager)getContext().getSystemService(Context.USB_SERVICE);
	        		connection = new UsbConnection(usbManager, usbPrinter);
	        	}
	        	catch (Exception ex)
	        	{
	        		messageHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
	        		Vector params = new Vector();
	    			params.add(getLiteral("Error Connecting to USB Printer"));
	    			params.add(getLiteral("OK"));
	    			Message message = getMessageHandler().obtainMessage(MSG_SHOW_MESSAGE, params);
	    			getMessageHandler().sendMessage(message);
	    			return;
	        	}
			}
			else if (zebraPrinterAddress.contains("BT:"))
			{
        		// Bluetooth connects to the address after the BT: prefix.
        		String bluetoothAddress = zebraPrinterAddress.replace("BT:", "");
        		try
        		{
        			connection = new BluetoothConnection(bluetoothAddress);
        		}
        		catch (Exception ex)
        		{
        			messageHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
        			Vector params = new Vector();
        			params.add(getLiteral("Error Connecting to USB Printer"));
        			params.add(getLiteral("OK"));
        			Message message = getMessageHandler().obtainMessage(MSG_SHOW_MESSAGE, params);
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
					messageHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
					Vector params = new Vector();
					params.add(getLiteral("Error Connecting to USB Printer"));
					params.add(getLiteral("OK"));
					Message message = getMessageHandler().obtainMessage(MSG_SHOW_MESSAGE, params);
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
						Message message = getMessageHandler().obtainMessage(MSG_SHOW_MESSAGE, params);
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
						Message message = getMessageHandler().obtainMessage(MSG_SHOW_MESSAGE, params);
						getMessageHandler().sendMessage(message);
						return;
					}
				}
	        	connection.open();
	        	// Names containing a colon but neither z: nor Z: are formats stored on the
	        	// printer, such as E:SHELF.ZPL; anything else, such as shelf, is fetched from the
	        	// server as text.
	        	if ((templateName.contains(":")) && (!templateName.contains("z:")) && (!templateName.contains("Z:"))) //print stored zebra format
				{
					Vector fieldList = new Vector();
					ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);
					byte[] storedFile = printer.retrieveFormatFromPrinter(templateName.toUpperCase());
					String parsedFileString = new String(storedFile, "utf8");
					// The SDK lists the format's variable fields, and those named SKU, Description
					// or Price in any letter case get the item code, description and formatted
					// price by field number.
					FieldDescriptionData fieldDescriptions[] = printer.getVariableFields(new String(storedFile, "utf8"));
					
					for (int i = 0; i < fieldDescriptions.length; i++)
					{
						fieldList.add(fieldDescriptions[i]);
					}	
					Map<Integer, String> vars = new HashMap<Integer, String>();
					for (int i = 0; i < fieldList.size(); i++)
					{
						FieldDescriptionData fieldDescription = (FieldDescriptionData) fieldList.get(i);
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
							// The price gets two decimals after the $ literal: 4.5 gives $4.50 and
							// -2 gives $-2.00.
							DecimalFormat priceFormat = new DecimalFormat("####0.00;-####0.00");
							String currency = getLiteral("$");
							String price = currency + priceFormat.format(ii.item.price);
							vars.put(fieldDescription.fieldNumber, price);
						}
					}
					// One print per label, with a 500 ms pause between them.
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
					// String.replace swaps every case-sensitive occurrence of sku, description and
					// price in the template text, including inside longer words.
					zpl = zpl.replace("sku", ii.code);
					zpl = zpl.replace("description", ii.item.description);
					DecimalFormat priceFormat = new DecimalFormat("####0.00;-####0.00");
					String currency = getLiteral("$");
					String price = currency + priceFormat.format(ii.item.price);
					zpl = zpl.replace("price", price);
					while (printQty > 0)
					{
						connection.write(zpl.getBytes());
						Thread.sleep(500);
						printQty--;
					}
				}	
	            connection.close();
	        }
	        catch (Exception ex)
	        {
	        	// Any failure while opening or printing dismisses the progress dialog and reports
	        	// a printer error.
	        	messageHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
        		Vector params = new Vector();
    			params.add(getLiteral("Error Connecting to Printer"));
    			params.add(getLiteral("OK"));
    			Message message = getMessageHandler().obtainMessage(MSG_SHOW_MESSAGE, params);
    			getMessageHandler().sendMessage(message);
    			return;
	        }
	        // Reached after every label has been sent.
	        messageHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
		}
	}
	
	/**
	 * Searches items for the count screen off the UI thread and posts
	 * MSG_FINISHED_SEARCHING_ADJUSTMENT_ITEMS with the filter and the reply.
	 */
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
			Message message = messageHandler.obtainMessage(MSG_FINISHED_SEARCHING_ADJUSTMENT_ITEMS, params);
			messageHandler.sendMessage(message);

		}
	}
		}
