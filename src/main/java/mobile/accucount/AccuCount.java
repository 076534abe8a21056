package mobile.accucount;

import QuasaRen.AdjustmentSession;
import QuasaRen.InventoryItem;
import QuasaRen.PriceChangeSession;
import QuasaRen.ReceivingSession;
import QuasaRen.User;
import android.app.Activity;
import android.app.ProgressDialog;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

// The AccuCount activity. It holds the message and screen constants, the logger, and the
// fields that track views, screens, settings, sessions and USB printer state.
public class AccuCount extends Activity
		{
		/**
		 * Message codes run from 1 to 22 and screen codes start at 100. Keeping the two ranges
		 * apart means a message code is never mistaken for a screen code.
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
		public static final int MSG_FINISHED_LOADING_SESSIONS  = 10 ;
		public static final int MSG_SET_SCANNED_PRINTER_LIST  = 11 ;

		public static final int MSG_SHOW_MESSAGE = 12 ;
		public static final int MSG_SHOW_TOAST = 13 ;		
    public static final int MSG_GET_STORED_TEMPLATES = 14 ;
  	public static final int MSG_SHOW_PROGRESS = 15 ;
    public static final int MSG_FINISHED_SEARCHING_ADJUSTMENT_ITEMS = 16 ;
    public static final int MSG_FINISHED_SEARCHING_RECEIVING_ITEMS = 17 ;
    public static final int MSG_FINISHED_SEARCHING_PRICE_CHANGE_ITEMS = 18 ;
    public static final int MSG_FINISHED_SEARCHING_PRINT_ITEMS = 19 ;
    public static final int MSG_FINISHED_LOADING_RECEIVING_SESSIONS = 20 ;
    public static final int MSG_FINISHED_LOADING_VENDOR_RECEIVING_SESSIONS = 21 ;
    public static final int MSG_FINISHED_LOADING_SENT_RECEIVING_SESSIONS  = 22 ;

  	
    public static final int SET_SERVER_CONNECTION_SCREEN = 100 ;
    
    public static final int SET_LOGIN_SCREEN 	= 200 ;

    public static final int SET_HOME_SCREEN 	= 300 ;
    public static final int SET_OPEN_SESSION_SCREEN 	= 400 ;
    /**
     * The value is 403 although it is declared before 401 and 402. Screen constants are compared
     * by value, so the order of declaration does not matter, but each value must stay unique.
     */
    public static final int SET_COUNT_ITEMS_SCREEN 	= 403 ;
    public static final int SET_SEARCH_ADJUSTMENT_ITEMS_SCREEN	= 401 ;
    public static final int SET_SELECT_ADJUSTMENT_ITEM_SCREEN	= 402 ;
    public static final int SET_REVIEW_ADJUSTMENTS_SCREEN	= 404 ;
    /**
     * The FROM_ variants tell a shared screen which screen opened it. Each one needs its own value
     * so the return target can be told apart.
     */
    public static final int SET_NEW_SESSION_SCREEN_FROM_OPEN 	= 410 ;
    public static final int SET_NEW_SESSION_SCREEN_FROM_SEARCH = 411 ;
    public static final int SET_NEW_SESSION_SCREEN_FROM_COUNT = 412 ;
    public static final int SET_NEW_SESSION_SCREEN_FROM_REVIEW = 413 ;
	  public static final int SET_SEARCH_ITEMS_SCREEN 	= 501 ;
	  /**
	   * The receiving screens use the 500 range. This one is 500 even though it comes after 501.
	   */
	  public static final int SET_SELECT_RECEIPTS_SCREEN 	= 500 ;
	  public static final int SET_SELECT_RECEIPT_ITEM_SCREEN 	= 502 ;
    public static final int SET_RECEIVE_ITEMS_SCREEN 	= 503 ;
    public static final int SET_REVIEW_RECEIPTS_SCREEN 	= 504 ;
    public static final int SET_EDIT_VENDOR_RECEIPTS_SCREEN 	= 505 ;
	  public static final int SET_EDIT_ITEM_RECEIPTS_SCREEN 	= 506 ;

	  /**
	   * The vendor screen can be opened from seven places, one constant for each caller (600 to
	   * 606).
	   */
	  public static final int SET_VENDOR_SCREEN_FROM_HOME = 600 ;
	  public static final int SET_VENDOR_SCREEN_FROM_SEARCH = 601 ;
	  public static final int SET_VENDOR_SCREEN_FROM_RECEIVE = 602 ;
	  public static final int SET_VENDOR_SCREEN_FROM_REVIEW_RECEIPTS = 603 ;
	  public static final int SET_VENDOR_SCREEN_FROM_VENDOR_RECEIPTS = 604 ;
	  public static final int SET_VENDOR_SCREEN_FROM_EDIT = 605 ;
	  public static final int SET_VENDOR_SCREEN_FROM_SET_PO = 606 ;
    
    /**
     * The purchase order screen follows the same pattern in the 700 range.
     */
    public static final int SET_PO_SCREEN_FROM_SEARCH = 700 ;
    public static final int SET_PO_SCREEN_FROM_RECEIVE = 701 ;
    public static final int SET_PO_SCREEN_FROM_VENDOR_RECEIPTS = 702 ;
    public static final int SET_PO_SCREEN_FROM_EDIT = 703 ;

    public static final int SET_SEARCH_PRICE_CHANGE_SCREEN 	= 800 ;
    public static final int SET_SELECT_PRICE_CHANGE_ITEM_SCREEN	= 801 ;
    public static final int SET_PRICE_CHANGE_SCREEN	= 802 ;
    public static final int SET_REVIEW_PRICE_CHANGES_SCREEN	= 803 ;
    
    public static final int SET_SELECT_SENT_ADJUSTMENTS_SCREEN = 900 ;
    public static final int SET_RESEND_ADJUSTMENTS_SCREEN = 901 ;
    public static final int SET_SELECT_SENT_RECEIPTS_SCREEN = 910 ;
    public static final int SET_RESEND_RECEIPTS_SCREEN = 911 ;
    
    public static final int SET_SEARCH_PRINT_ITEMS_SCREEN = 1001 ;
    public static final int SET_SELECT_PRINT_ITEM_SCREEN = 1002 ;
    public static final int SET_PRINT_ITEMS_SCREEN = 1003 ;
    public static final int SET_SELECT_TEMPLATE_SCREEN = 1004 ;
    
    
    /**
     * Bit flags held in a long. These sit above bit 31 (bit 33 and bit 34), so they must stay
     * long; as int literals they would not fit.
     */
    public static final long IDS_ADJUST_INVENTORY 			= 0x0000000200000000L ;    
	  public static final long IDS_RECEIVE_INVENTORY 			= 0x0000000400000000L ;    

	  
    /**
     * Bit 19 as an int. Combining it with the long flags above widens it to long without losing
     * the bit.
     */
    public static final int IDS_CHANGE_PRICE 				= 0x00080000 ;    

    
		/**
		 * Static, so one logger is shared by every instance of the activity. It stays null until
		 * it is assigned.
		 */
		public static AccuCountLogger logger = null ;
  	AccuCountSocketConnector serverConnector = null ;
  	NetworkMonitor networkMonitor = null ;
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
    
    CameraScannerBase cameraScanner = null ;
    GraphicsProviderWhite graphicsProvider = null ;
    MessageDialogGP messageDialog = null ;
  	NewItemScreen newItemScreen = null ;

    String configName = "";
    String serverAddress = "";
    String serverPort = "";
    String zebraPrinterAddress = "";
    String zebraBluetoothName = "" ;
    /**
     * Default port for the Zebra network printer, used together with zebraPrinterAddress.
     */
    int zebraPrinterPort = 9100 ;
  	String versionName = "";
  
  	User currentUser = null ;
  	Hashtable userSessionTokens = null ;
  	Hashtable menus = null ;
  	/**
  	 * Name of the menu that is active at start-up.
  	 */
  	String currentMenu = "Main" ;
  	boolean menuChanged = false ;
  	String config = "" ;
  	
  	public FrameLayout main = null ;
  	FrameLayout loginFrame = null ;
  	LinearLayout loginLayout = null ;
  	TextView headingText = null ;
  	TextView messageText = null ;
  	TextView copyRightTextView = null ;
  
  	public boolean isPortrait = true ;
  	ProgressDialog progress = null ;
  	Handler messageHandler = null ;
  	/**
  	 * Kept apart from isPortrait so the previous and current orientation can be compared.
  	 */
  	boolean wasPortrait = true ;
  	boolean emailExceptions = true ;
  	Hashtable literals = null ;
  	Hashtable settings = null ;
  	boolean hasAccounting = true ;
  	boolean recommendMsgDisplayed = false ;
  	boolean blockAutoLogOff = false ;
  	Timer autoLogOffTimer = null ;
  	/**
  	 * 0 until an auto log-off time has been set.
  	 */
  	long autoLogOffTime = 0 ;
  	/**
  	 * Starts at 0. No screen constant uses 0, so 0 means no screen has been set yet.
  	 */
  	int currentScreen = 0 ;
  	/**
  	 * Also 0 until a screen has been set. Holds the screen shown before currentScreen.
  	 */
  	int previousScreen = 0 ;
  
  	/**
  	 * Each of these is public and null while no session or item of that kind is active.
  	 */
  	public AdjustmentSession currentSession = null ;
  	public ReceivingSession currentReceiving = null ;
  	public PriceChangeSession pendingPriceChangeSession = null ;
  	public InventoryItem currentPriceChangeItem = null ;
  	String currentItem = "" ;
  	Vector vendorsList = null ;
  	Vector receivingSessions = null ;
  	Vector adjustmentSessions = null ;
  	Vector sentAdjustmentSessions = null ;
  	Vector sentReceivingSessions = null ;

  	/**
  	 * True while the app waits on the USB permission prompt for the printer device.
  	 */
  	boolean isWaitingUsbPermission = false ;
  	/**
  	 * These three USB fields describe a single printer connection: the device, its opened
  	 * connection and its claimed interface.
  	 */
  	UsbDevice usbPrinter = null ;
  	UsbDeviceConnection usbConnection = null ;
  	UsbInterface usbInterface = null ;
  	Vector storedTemplateNames = null ;
  	boolean isPaxHandheld = false ;
  	int backGroundColor = 0 ;
  	/**
  	 * Holds an uncaught exception handler of the thread. It is kept here so it can be referred to
  	 * later.
  	 */
  	Thread.UncaughtExceptionHandler defaultUEH ;

		}
