package mobile.accucount;
import QuasaRen.Font;
import QuasaRen.User;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.net.InetSocketAddress;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccuCount extends Activity {
    
    public static AccuCountLogger logger;
    
    AccuCountSocketConnector serverConnector = null;
    NetworkMonitor networkMonitor = null;
    ZebraPrinterConnectionScreen zebraPrinterConnectionScreen = null;
    LoginNumberPadViewGP loginNumberPad = null;
    HomeScreen homeScreen = null;
    CountItemsScreen countItemsScreen = null;
    SearchItemsScreen searchItemsScreen = null;
    SearchAdjustmentItemsScreen searchAdjustmentItemsScreen = null;
    ReceiveItemsScreen receiveItemsScreen = null;
    ReviewReceiptsScreen reviewReceiptsScreen = null;
    SelectSentReceiptsScreen selectSentReceiptsScreen = null;
    CameraScannerBase cameraScanner = null;
    GraphicsProviderWhite graphicsProvider = null;
    
    String configName = "";
    String serverAddress = "";
    String serverPort = "";
    String zebraPrinterAddress = "";
    String zebraBluetoothName = "";
    int zebraPrinterPort = 9100;
    String versionName = "";
    User currentUser = null;
    String config = "";
    public FrameLayout main = null;
    public boolean isPortrait  = true;
    ProgressDialog progress = null;
    Handler messageHandler = null;
    boolean emailExceptions = true;
    Hashtable literals = null;
    Hashtable settings = null;
    int currentScreen = 0;
    Vector receivingSessions = null;
    Vector sentAdjustmentSessions = null;
    Vector sentReceivingSessions = null;
    boolean isPaxHandheld = false;
    int backGroundColor = 0;
    
    Thread.UncaughtExceptionHandler defaultUEH;
    
    
    // A class to catch unexpected standard exceptions, log the stack trace and optionally email it
    class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            
            int i;
            // A TimeoutException on the thread named "FinalizerWatchdogDaemon" is dropped here: it
            // is not logged, not emailed and not passed to the previous handler, so the process
            // keeps running.
            if (((t.getName().equals("FinalizerWatchdogDaemon")) && (e instanceof java.util.concurrent.TimeoutException))) {
                // this just happens during heavy garbage collection
            } else {
                StackTraceElement[] arr = e.getStackTrace();
                String report =  getMemoryConfiguration() + "\r\n" + e.getLocalizedMessage();
                for (i = 0; i < arr.length; i++) {
                    report += arr[i] + "\n";
                }
                logger.log(report);
                if (emailExceptions) {
                    // The previous default handler runs before sendEmail and quit; if it ends the
                    // process, as the platform handler normally does, the email and quit steps may
                    // never get to run.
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
        
        // The platform handler must be saved before it is replaced, since ExceptionHandler
        // forwards every reported crash to defaultUEH and would fail on null otherwise.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
       
        // keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        setPortrait();
        
        // allow network access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy); 
      
        // setup logging
        logger = AccuCountLogger.getInstance(this);
        
        // register the network broadcast receiver for state changes
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkMonitor = new NetworkMonitor(this);
        this.registerReceiver(networkMonitor, filter);
        
        // detect PAX handhelds
        if ((android.os.Build.MANUFACTURER.contains("PAX") || android.os.Build.MANUFACTURER.contains("lephone")) && (android.os.Build.MODEL.contains("A920") || android.os.Build.MODEL.contains("A77"))) {
            isPaxHandheld = true;
        }
        
        // set default orientation based on screen size
        setDefaultOrientation();
    
        // define the handler for inter thread communication for updating user interface
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Vector values;
                String title;
                String desciption;
                Map printers;
                int[] temp;
                switch (msg.what) {
                    case 1:
                        // issue with connection to server
                        warnServerProblem();
                        break;
                    case 2:
                        // return to Login
                        currentUser = null;
                        hideViews();
                        homeScreen.hide();
                        showLoginScreen();
                        loginUser();
                        break;
                    case 3:
                        // done waiting for a server response
                        if (progress != null) {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        }
                        break;
                    case 4:
                        temp = (int[]) msg.obj;
                        generateKeystroke(temp[0]);
                        break;
                    case 5:
                        userNotValid();
                        break;
                    case 6:
                        // invalid startup user or could not find startup user
                        currentUser = null;
                        loginUser();
                        break;
                    case 7:
                        // put focus on scan edit text
                        if (countItemsScreen != null) {
                            if (countItemsScreen.isShowing()) {
                                countItemsScreen.scanEditTextRequestFocus();
                            }
                        }
                        break;
                    case 8:
                        // put focus on received edit text
                        if (receiveItemsScreen != null) {
                            if (receiveItemsScreen.isShowing()) {
                                receiveItemsScreen.receivedEditTextRequestFocus();
                            }
                        }
                        break;
                    case 9:
                        // device ran out of memory
                        showExceptionDialog(getLiteral("Out of Memory on Device"));
                        break;
                    case 10:
                        // receiving counts have been loaded
                        finishedLoadingSessions();
                        break;
                    case 11:
                        printers = (Map) msg.obj;
                        zebraPrinterConnectionScreen.setPrinters(printers);
                        break;
                    case 12:
                        values = (Vector) msg.obj;
                        title = (String) values.get(0);
                        desciption = (String) values.get(1);
                        showMessageDialog(title, desciption);
                        break;
                    case 13:
                        title = (String) msg.obj;
                        showToastMessage(title);
                        break;
                    case 14:
                        getStoredZebraTemplateNames();
                        break;
                    case 15:
                        values = (Vector) msg.obj;
                        title = (String) values.get(0);
                        desciption = (String) values.get(1);
                        // dismiss any current progress
                        if (progress != null) {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        }
                        progress = ProgressDialog.show(getContext(), title, desciption, true, false);
                        break;
                    case 16:
                        values = (Vector) msg.obj;
                        title = (String) values.get(0);
                        desciption = (String) values.get(1);
                        finishedSearchingAdjustmentItems(title, desciption);
                        break;
                    case 17:
                        values = (Vector) msg.obj;
                        title = (String) values.get(0);
                        desciption = (String) values.get(1);
                        finishedSearchingReceivingItems(title, desciption);
                        break;
                    case 18:
                        values = (Vector) msg.obj;
                        title = (String) values.get(0);
                        desciption = (String) values.get(1);
                        finishedSearchingPriceChangeItems(title, desciption);
                        break;
                     case 19:
                        values = (Vector) msg.obj;
                        title = (String) values.get(0);
                        desciption = (String) values.get(1);
                        finishedSearchingPrintItems(title, desciption);
                        break;
                    case 20:
                        reviewReceiptsScreen.setReceivingPanels(receivingSessions);
                        reviewReceiptsScreen.show();
                        break;
                    case 21:
                        showSelectReceiptsScreen();
                        break;
                    case 22:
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
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.getLogger(AccuCount.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // set the title
        setTitle("AccuCount v" + versionName + " Copyright 2025 by AccuPOS Point of Sale, all rights reserved.");
        
        // Grab the graphics provider
        graphicsProvider = new GraphicsProviderWhite(this);
        graphicsProvider.initialize(null);
        
        // get back ground color
        backGroundColor = getBackgroundColor("LoginScreen");
        
        // grab server and printer setup from preferences
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        configName = preferences.getString("ConfigName", "");
        serverAddress = preferences.getString("ServerAddress", "");
        serverPort = preferences.getString("ServerPort", "");
        zebraPrinterAddress = preferences.getString("PrinterAddress", "");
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
            port = Integer.parseInt(serverPort);
            // Ports below 1200 are treated as invalid here, even though they are legal TCP ports.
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
        
        if (quitOnStartup == false) {
            // validate that we have a proper server name or IP address entered
            try {
                InetSocketAddress address;
                // Building the address resolves the host name right away; isUnresolved is true
                // when the name lookup fails, and an empty serverAddress is caught by the catch
                // block or the length test further down.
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
        
        // Everything from here to the login flow runs only once the port and address have passed
        // the checks; any failure leads to the server connection screen instead.
        if ((quitOnStartup == false) && (serverAddress.length() != 0)) {
            // Get configuration from server, and start looking for login
            // This determines if we have a connection
            config = "";
            // getAccuCountConfig fills the config field, which is reset to "" just before so that
            // the "NO_CONNECTION" test further down only sees the result of this call.
            getAccuCountConfig();
            settings = new Hashtable();
            Utility.getElement("Settings", config, settings);
            
            // see if normal title bar wanted
            String setting = (String) settings.get("NoTitleBar");
            if ((setting != null) && (setting.equalsIgnoreCase("True"))) {
                // requestWindowFeature has to be called before setContentView further down, or the
                // platform throws an exception.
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
            if ((setting != null) && (setting.isEmpty() == false)) {
                // Boolean.parseBoolean turns any text other than a case-insensitive "true" into
                // false, so an unexpected value turns off crash emails.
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
            // Right margin is 2% of the screen width and the top margin puts the 30 pixel high
            // label at the bottom edge; for example a 1080 by 1920 screen gives m = 21 and n =
            // 1890.
            int m = (int) (w * 0.02);
            int n = (int) (h - 30);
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
            float size2 = font.size;
            Typeface tf = font.typeface;
            int size3 = (int) size2;
            
            showLoginScreen();
            
            TextView label = new TextView(getContext());
            label.setBackgroundColor(Color.TRANSPARENT);
            label.setTextColor(Color.BLACK);
            label.setTypeface(tf);
            label.setText(copyright);
            label.setTextSize(size3);
            label.setGravity(Gravity.RIGHT);
            addContentView(label, params);

            // The server could be reached for a ping but still returned no configuration, so the
            // user is sent back to server setup instead of logging in.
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
        super.onConfigurationChanged(newConfig);
        // Any configuration change puts back the orientation stored in isPortrait, so rotating the
        // device does not change the layout.
        if (isPortrait) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    
     public void addSystemMenu(Menu menu) {
        menu.add(0, 1, 0, getLiteral("Server Connection"));
        menu.add(0, 2, 0, getLiteral("Settings"));
        menu.add(0, 3, 0, getLiteral("Zebra Printer Connection"));
        menu.add(0, 4, 0, getLiteral("Memory Status"));
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        addSystemMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }
    
    // Handle common menu options
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 1) {
            showServerConnectionScreen();
        }
        // Settings open only when hasOpenSessionScreen returns true; the other items always act.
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
        // On screens bigger than large, the layout size is briefly reported as large while the
        // menu opens, then restored; menus may not appear on xlarge screens otherwise.
        if(android.os.Build.VERSION.SDK_INT >= 14 && (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {          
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
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        appendTrack("exit OnWindowFocusChanged");
    }
   
   public void hideNavigation() {
        appendTrack("hideNavigation");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
   
    public String getMemoryConfiguration() {
        DecimalFormat mm = new DecimalFormat("#.###");
        Runtime runtime = Runtime.getRuntime();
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
        // Input is in bytes; one division gives Kb and a second gives Mb, for example 5242880
        // becomes 5120 and then 5 Mb. Values of 1024 or less keep the byte count but still show "
        // Kb".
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
        // Back on the home screen or login pad asks to quit; when homeScreen has not been created
        // yet there is no earlier screen, so it also asks to quit.
        if ((homeScreen != null && homeScreen.isShowing()) || (loginNumberPad != null && loginNumberPad.isShowing())) {
            confirmQuit();
        } else if (homeScreen == null) {
            confirmQuit();
        } else {
           // go back to previous screen
           if (currentScreen == 900) {
                sentAdjustmentSessions = null;
                System.gc();
           }
           if (currentScreen == 910) {
                sentReceivingSessions = null;
                System.gc();
           }
            showPreviousScreen();
        }
    }
    
    
        @Override
    public void onPause() {
        super.onPause();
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
        int total = 0;
        final ActionBar actionBar = getActionBar();
        if (actionBar != null && actionBar.isShowing()) {
            total = actionBar.getHeight();
        }
        int navHeight = getNavigationBarHeight();
        // Before Marshmallow the navigation bar is counted even when its measured height is 0;
        // from Marshmallow on only a nonzero height is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || navHeight != 0) {
            // a navigation bar may take bottom space
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    total = total + navHeight; 
                } else {
                    // The result of hasHardwareKeys is ignored, so below Lollipop no navigation
                    // bar height is added.
                    hasHardwareKeys();
                }
            }
        }
        return total;
    }
    
    public boolean hasHardwareKeys() {
        boolean results = false;
        boolean hasMenuKey = ViewConfiguration.get(getContext()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // Returns true only when the device has both a permanent menu key and a back key.
        if (hasMenuKey && hasBackKey) {
            results = true;
        }
        return results;
    }
    
    // Function to set default orientation
    public void setDefaultOrientation() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Portrait is chosen whenever the display is taller than it is wide at startup, whatever
        // the physical screen size.
        boolean isTablet = height > width;
        if (isTablet) {
            setPortrait();
        } else {
            setLandscape();
        }
    }
    
    public int getNavigationBarHeight() {
        // PAX handhelds always report no navigation bar, skipping the screen size comparison.
        if (isPaxHandheld == true) {
            return 0;
        } else {
            Point usableScreenSize = getAppUsableScreenSize();
            Point realScreenSize = getRealScreenSize();
            // A shorter usable width means the bar is at the side and its width is returned;
            // otherwise any missing height is the bottom bar, for example 1920 real minus 1794
            // usable gives 126.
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
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Display.getWidth and getHeight give the size without system decorations, which
        // getNavigationBarHeight compares against the real size.
        size.x = display.getWidth();
        size.y = display.getHeight();
        return size;
    }
}
