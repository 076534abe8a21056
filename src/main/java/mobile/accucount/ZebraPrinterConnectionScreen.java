/*
 * Builds an overlay dialog over the host program's views where the user picks how to reach a Zebra
 * printer: scan over TCP/IP, USB or Bluetooth, or type an IP address and port. The expected order
 * is initialize, which reads sizing, colour and font parameters and adds a hidden frame to the
 * host, then setPrinterAddress to seed the current address, then show, which rebuilds every child
 * view and checks the radio button matching that address. The main button either asks the host to
 * run a scan or hands back a typed address. Scan results arrive through setPrinters, which swaps
 * the button area for a one-column grid of PrinterPanel rows, and picking a row reports its
 * address to the host. The four selection flags, buttonText and printerPanels are state shared by
 * the listeners, resetRadioButtons and the adapter.
 */
package mobile.accucount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps its views and layout numbers in fields so that listeners created in show, and the nested
 * adapter, can read and change them after show returns.
 */
public class ZebraPrinterConnectionScreen {
	
	/**
	 * Host that supplies the context, activity and localized literals through getLiteral, and
	 * receives scan requests and the chosen printer address.
	 */
	AccuCount program = null;
		
	/**
	 * Row containers that show recreates on every call; buttonView holds the main button until
	 * setPrinters puts the printer grid in its place.
	 */
	LinearLayout mainView = null;
	LinearLayout headingView = null;
	LinearLayout printerTypeLine1View = null;
	LinearLayout printerTypeLine2View = null;
	LinearLayout printerIPView = null;
	LinearLayout printerPortView = null;
	LinearLayout buttonView = null;
	
	//grid view of printers
	LinearLayout gridPanel = null;
	LinearLayout gridHeader = null;
	LinearLayout gridHeaderLeft = null;
	LinearLayout gridHeaderRight = null;
	GridView gridView = null;
	PrinterAdapter gridViewAdapter;
	
	/**
	 * Full-screen gray frame added to the host once in initialize; isShowing and hide act on its
	 * visibility, and show refills its contents.
	 */
	FrameLayout main = null;
	
	RadioButton tcpIpButton = null;
	RadioButton usbButton = null;
	RadioButton bluetoothButton = null;
	RadioButton manualTcpIpButton = null;
	TextView printerAddressTextView = null;
	TextView printerPortTextView = null;
	
	/**
	 * Input fields for manual TCP/IP entry; the click handler reads their text only when the
	 * button is labelled Done.
	 */
	EditText printerAddressEditText = null;
	EditText printerPortEditText = null;
	LinearLayout messageView = null;
	Button doneButton = null;
	
	//input parameters
	Hashtable parameters;
	
	/**
	 * Top, left, width and height are percentages of the screen, converted to pixels in
	 * initialize; for example a width of 80 on a 1080-pixel-wide screen gives viewWide 864.
	 */
	int top = 0;
	int left = 0;
	int width = 100;
	int height = 100;
	public boolean portrait = true;
	int fontSize = 18;
	/**
	 * Computed in initialize with integer division, so a font size of 18 gives (18/10)*7 = 7, and
	 * any size below 10 gives 0.
	 */
	int fontSmallSize = 18;
	int fontStyleNumber = Typeface.NORMAL;
	String fontStyle = "Plain";
	String fontName = "android:arial";
	Typeface typeface = null;
	Typeface bold = null;
	int background = Color.WHITE;
	int textColor = Color.BLACK;
	int borderColor = Color.TRANSPARENT;
	/**
	 * Row colours used by PrinterAdapter: even rows get gridBackgroundColor, odd rows stripeColor,
	 * and a selected row selectedColor, which overrides both.
	 */
	int gridBackgroundColor = Color.parseColor("#FFFFFF");
	int selectedColor = Color.parseColor("#CAB400");
	int stripeColor = Color.parseColor("#b7f2ff");
	int selectedTextColor = Color.parseColor("#000000");
	
	/**
	 * Pixel size and offset of the dialog derived from the percentage fields; they keep these
	 * defaults until initialize runs.
	 */
	int viewWide = 100;
	int viewHigh = 100;
	int viewTop = 0;
	int viewLeft = 0;
	
	int headingHigh = 0;
	int gridHeadingHigh = 0;
	
	/**
	 * Row height in pixels, a ninth of viewHigh minus the border; it sizes the radio rows, the
	 * input rows (half a row each) and the button area and grid (six rows each).
	 */
	int row = 0;
	int column = 0;
	/**
	 * Spacing in pixels, a fortieth of the dialog width in natural portrait and of its height
	 * otherwise.
	 */
	int border = 0;
	/**
	 * Used only below KITKAT to correct the swapped portrait size; the value 20 remains for any
	 * density other than high, medium or low.
	 */
	int titleHeight = 20;
	
	/**
	 * Address given to setPrinterAddress; a USB: or BT: prefix marks the connection type, and show
	 * checks the matching radio button from it.
	 */
	String printerIP = "";
	/**
	 * Zero for USB and Bluetooth addresses; show writes it into the port field, so an unset port
	 * appears as the text 0.
	 */
	int printerPort = 0;
	String printerBluetoothName = "";
	//subnet the network printer scan searches
	String subnet = "10.200.4.*";
	
	//button or message text
	String buttonText = "";
	String messageText = "";
	
	/**
	 * Each radio listener and show set one of these four flags true and the other three false;
	 * resetRadioButtons copies them to the buttons, and the main button's click handler reads them
	 * to choose the scan type.
	 */
	boolean tcpSelected = false;
	boolean manualTcpSelected = false;
	boolean usbSelected = false;
	boolean bluetoothSelected = false;
	
	/**
	 * PrinterPanel rows built by setPrinters in map iteration order; each panel's position equals
	 * its index here, and the adapter hands these same panel objects to the grid as row views.
	 */
	Vector printerPanels = null;
	
	/**
	 * Stores only the host; no views exist until initialize and show have run.
	 */
	public ZebraPrinterConnectionScreen(AccuCount program)
	{
		this.program = program;		
	}
	
	/**
	 * Reads optional layout, colour, font and subnet parameters, converts the percentage geometry
	 * into pixels, and adds a hidden full-screen frame to the host. A null table keeps every
	 * default. Top, Left, Width and Height are parsed without a catch, so a non-numeric value
	 * throws NumberFormatException out of this method, while a bad colour falls back to that
	 * colour's default.
	 */
	@SuppressLint("NewApi")
	public void initialize(Hashtable parameters)
	{
		main = new FrameLayout(program.getContext());
		main.setFocusable(false);
		mainView = new LinearLayout(program.getContext());
		
		this.parameters = parameters;		
		//determine title bar height from screen DPI
		DisplayMetrics displayMetrics = new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Only high, medium and low densities set a title height here; every other density keeps
		// the current field value.
		switch(displayMetrics.densityDpi){
		case DisplayMetrics.DENSITY_HIGH:
			titleHeight = 76;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			titleHeight = 50;
			break;
		case DisplayMetrics.DENSITY_LOW:
			titleHeight = 38;
			break;
		}
		
		if(parameters != null){
			String value = (String)parameters.get("Top");
			if(value != null && value.length() > 0)top = Integer.parseInt(value);
			value = (String)parameters.get("Left");
			if(value != null && value.length() > 0)left = Integer.parseInt(value);
			value = (String)parameters.get("Width");
			if(value != null && value.length() > 0)width = Integer.parseInt(value);
			value = (String)parameters.get("Height");
			if(value != null && value.length() > 0)height = Integer.parseInt(value);
			value = (String)parameters.get("Orientation");
			// Any value other than Landscape, compared without regard to case, leaves portrait
			// true.
			if(value != null && value.compareToIgnoreCase("Landscape")==0)portrait = false;	
			value = (String)parameters.get("BackgroundColor");
			if(value != null && value.length() > 0){
				try{
					background = Color.parseColor(value);
				}catch(Exception ex){
					background = Color.WHITE;
				}
			}			
			value = (String)parameters.get("BorderColor");
			if(value != null && value.length() > 0){
				try{
					borderColor = Color.parseColor(value);
				}catch(Exception ex){
					borderColor = Color.TRANSPARENT;
				}				
			}
			value = (String)parameters.get("TextColor");
			if(value != null && value.length() > 0){
				try{
					textColor = Color.parseColor(value);
				}catch(Exception ex){
					textColor = Color.BLACK;
				}
			}	
			fontName = (String)parameters.get("FontName");
			if(fontName != null && fontName.length() > 0){
				// Underscores in the parameter stand for spaces in the font name.
				fontName = fontName.replaceAll("_", " ");
			}else{
				fontName = "android:arial";
			}
			fontStyle = (String)parameters.get("FontStyle");
			value = (String)parameters.get("FontSize");
			if(value != null && value.length() > 0){
				try{
					fontSize = Integer.parseInt(value);
				}catch(NumberFormatException ex){
					fontSize = 18;
				}
			}
			// Integer division: a font size of 25 gives (25/10)*7 = 14.
			fontSmallSize = (fontSize / 10) * 7;
			// FontStyle is matched without regard to case; an unrecognised style keeps
			// Typeface.NORMAL.
			if(fontStyle == null)fontStyle = "Plain";
			if(fontStyle.compareToIgnoreCase("BOLD")==0)fontStyleNumber = Typeface.BOLD;
			if(fontStyle.compareToIgnoreCase("ITALIC")==0)fontStyleNumber = Typeface.ITALIC;
			if(fontStyle.compareToIgnoreCase("BOLDITALIC")==0)fontStyleNumber = Typeface.BOLD_ITALIC;
			value = (String)parameters.get("Subnet");
			if(value != null && value.length() > 0)subnet = value;
		}
		
		// A name containing android: selects a system family. substring(8) drops the
		// eight-character prefix, so android:arial becomes arial, which gives the family name only
		// when the prefix starts the string. Only this branch sets bold.
		if(fontName.toLowerCase().contains("android:")){
			String familyName = fontName.substring(8);
			typeface = Typeface.create(familyName, fontStyleNumber);
			bold = Typeface.create(familyName, Typeface.BOLD);
		}else{
			// Any other name loads the lowercased NAME.ttf from the app's assets; on failure a
			// toast names the file and typeface stays null, so views given it fall back to the
			// default face.
			String fontFile = fontName + ".ttf";

			try{
				typeface = Typeface.createFromAsset(program.getAssets(), fontFile.toLowerCase());
			}catch(Exception ex){
				Toast.makeText(program.getContext(), "Font " + fontFile + " doesn't exist for this app", Toast.LENGTH_LONG).show();
			}
		}		

		//size the form based on screen size
		Point screen = program.getDeviceScreenSize(portrait, false);	
		// Screen size comes from the host for the requested orientation.
		int deviceRealX = screen.x;
		int deviceRealY = screen.y;
		
		//check if the device is taller than wide and not rotated
		boolean naturalPortrait = false;
		int rotation = program.getActivity().getWindowManager().getDefaultDisplay().getRotation();
		// The device counts as natural portrait only when the reported size is taller than wide
		// and the display is unrotated.
		if(deviceRealY > deviceRealX && rotation == Surface.ROTATION_0){
			naturalPortrait = true;
		}
					
		//if portrait, swap the dimensions; below SDK KITKAT adjust by the title bar height
		if(portrait && !naturalPortrait){
			// In portrait the display metrics are read with width and height swapped. Below SDK KITKAT
			// the title bar height is moved from one side to the other, because those versions
			// report the size without the bar.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				deviceRealX = program.getContext().getResources().getDisplayMetrics().heightPixels;
				deviceRealY = program.getContext().getResources().getDisplayMetrics().widthPixels;			 
			}else{
				deviceRealX = (program.getContext().getResources().getDisplayMetrics().heightPixels + titleHeight);
				deviceRealY = program.getContext().getResources().getDisplayMetrics().widthPixels - titleHeight;	
			}
		}	
		
		// Percentages become pixels: width 90 and height 80 on 1080 by 1920 give viewWide 972 and
		// viewHigh 1536, and top 5 gives viewTop 96. The division is on ints, so any fraction is
		// dropped before Math.round runs.
		viewWide = Math.round((width * deviceRealX)/100);
		viewHigh = Math.round((height * deviceRealY)/100);
		viewTop = Math.round((top * deviceRealY)/100);
		viewLeft = Math.round((left * deviceRealX)/100);
		
		// For viewHigh 1536 outside natural portrait the border is 1536/40 = 38.
		if(naturalPortrait){
			border = viewWide/40;
		}else{
			border = viewHigh/40;
		}
		
		// With viewHigh 1536 and border 38: headingHigh 153, gridHeadingHigh 76, row 170 - 38 =
		// 132, and column 486 for viewWide 972.
		headingHigh = (viewHigh/10);
		gridHeadingHigh = (viewHigh/20);
		row = (viewHigh/9) - border;
		column = viewWide/2;
		
		// The dialog sits at the computed margins inside the gray full-screen frame; show later
		// replaces this with a MATCH_PARENT layout using the same margins.
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(viewWide, viewHigh);
		mainLayoutParams.setMargins(viewLeft, viewTop, 0, 0);
		mainLayoutParams.gravity = Gravity.TOP;		
		
		mainView.setBackgroundColor(Color.WHITE);	
		main.setBackgroundColor(Color.rgb(75,75,75));
		
		main.addView(mainView, mainLayoutParams);		
		
		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// Added to the host once; show and hide afterwards change only this frame's contents and
		// visibility.
		program.addView(main, mainParams);
		
		//initially hidden
		mainView.requestLayout();	
		main.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Seeds the stored address before show. Addresses containing USB: or BT: store port 0, and for
	 * BT: the port argument is kept as the Bluetooth name. Otherwise the port is parsed, and a
	 * non-numeric port leaves printerPort as it was. A null address throws at the first contains
	 * call.
	 */
	public void setPrinterAddress(String printerAddress, String port)
	{
		if(printerAddress.contains("USB:")){
			printerIP = printerAddress;
			printerPort = 0;
		}else if(printerAddress.contains("BT:")){
			printerIP = printerAddress;
			printerBluetoothName = port;
			printerPort = 0;
		}else{
			printerIP = printerAddress;
			try {
				printerPort = Integer.parseInt(port);
			} catch (Exception e) {				
			}
		}
				
		// An empty address sets the scan prompt; any other address makes the main button a Done
		// button.
		if(printerIP == null || printerIP.isEmpty()){		
			messageText = program.getLiteral("Enter IP and Port or press Scan");
			buttonText = program.getLiteral("Scan for Printers");
		}else{
			buttonText = program.getLiteral("Done");
			messageText = "";
		}
		InputMethodManager mgr = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state instead of setting it, so the result depends on
		// whether the keyboard was already showing.
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * Reports false before initialize, while main is still null.
	 */
	public boolean isShowing()
	{
		if(main == null)return false;
		if(main.getVisibility()== View.VISIBLE)return true;
		return false;
	}
	
	public void hide()
	{
		if(main != null)main.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Rebuilds the whole dialog on each call: every child view is new, so earlier listeners and
	 * typed text are dropped, and printerIP, printerPort and buttonText seed the new inputs. It
	 * needs initialize to have run, because it fills main. It ends by checking the radio button
	 * that matches printerIP, which through resetRadioButtons also sets the button label and input
	 * visibility.
	 */
	@SuppressWarnings("unchecked")
	public void show()
	{
		// Host orientation follows the Orientation parameter before any view is built.
		if(portrait)
			program.setPortrait();
		else
			program.setLandscape();
		
		// Clears the previous dialog, including any printer grid added by setPrinters.
		main.removeAllViews();
		
		mainView = new LinearLayout(program.getContext());
		headingView = new LinearLayout(program.getContext());
		printerTypeLine1View = new LinearLayout(program.getContext());
		printerTypeLine2View = new LinearLayout(program.getContext());
		printerIPView = new LinearLayout(program.getContext());
		printerPortView = new LinearLayout(program.getContext());
		messageView = new LinearLayout(program.getContext());
		buttonView = new LinearLayout(program.getContext());
		
		// The grid panel is built here but is attached to mainView only by setPrinters.
		gridPanel = new LinearLayout(program.getContext());
		gridHeader = new LinearLayout(program.getContext());
		gridHeaderLeft = new LinearLayout(program.getContext());
		gridHeaderRight = new LinearLayout(program.getContext());
		gridView = new GridView(program.getContext());
		
		mainView.setFocusable(false);
		headingView.setFocusable(false);
		printerTypeLine1View.setFocusable(false);
		printerTypeLine2View.setFocusable(false);
		printerIPView.setFocusable(false);
		printerPortView.setFocusable(false);
		messageView.setFocusable(false);
		buttonView.setFocusable(false);
		
		headingView.setBackgroundColor(Color.BLACK);
		printerTypeLine1View.setBackgroundColor(Color.WHITE);
		printerTypeLine2View.setBackgroundColor(Color.WHITE);
		printerIPView.setBackgroundColor(background);
		printerPortView.setBackgroundColor(background);
		messageView.setBackgroundColor(background);
		buttonView.setBackgroundColor(Color.rgb(75,75,75));

		gridPanel.setBackgroundColor(Color.WHITE);
		gridHeader.setBackgroundColor(Color.GRAY);
		gridHeaderLeft.setBackgroundColor(Color.GRAY);
		gridHeaderRight.setBackgroundColor(Color.GRAY);

		//Main Layout
		mainView.setBackgroundColor(Color.WHITE);				
		// MATCH_PARENT with the same margins replaces the fixed viewWide by viewHigh size set in
		// initialize.
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mainLayoutParams.setMargins(viewLeft, viewTop, 0, 0);
		mainLayoutParams.gravity = Gravity.TOP;	
		
		mainView.setOrientation(LinearLayout.VERTICAL);
		headingView.setOrientation(LinearLayout.VERTICAL);
		printerTypeLine1View.setOrientation(LinearLayout.HORIZONTAL);
		printerTypeLine2View.setOrientation(LinearLayout.HORIZONTAL);
		printerIPView.setOrientation(LinearLayout.HORIZONTAL);
		printerPortView.setOrientation(LinearLayout.HORIZONTAL);
		messageView.setOrientation(LinearLayout.HORIZONTAL);
		
		gridPanel.setOrientation(LinearLayout.VERTICAL);
		gridHeader.setOrientation(LinearLayout.HORIZONTAL);
		gridHeaderLeft.setOrientation(LinearLayout.HORIZONTAL);
		gridHeaderRight.setOrientation(LinearLayout.HORIZONTAL);
		gridPanel.setFocusable(false);
		gridHeader.setFocusable(false);
		gridHeaderLeft.setFocusable(false);
		gridHeaderRight.setFocusable(false);
		
		gridView.setPadding(border, border, border, border);
		
		//heading
		headingView.setGravity(Gravity.CENTER);
		TextView headingLabel = new TextView(program.getContext());
        headingLabel.setBackgroundColor(Color.BLACK);
        headingLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        headingLabel.setTextColor(Color.LTGRAY);
        headingLabel.setText(program.getLiteral("Connection Settings for Zebra Printer"));
        headingLabel.setTextSize(fontSize);
        
        //tcp
        tcpIpButton = new RadioButton(program.getContext());
        tcpIpButton.setBackgroundColor(background);
        tcpIpButton.setGravity(Gravity.RIGHT);
        tcpIpButton.setText(program.getLiteral("TCP/IP"));
        tcpIpButton.setTextColor(Color.GRAY);
        tcpIpButton.setTextSize(fontSize);
        tcpIpButton.setFocusable(false);
        // Each radio listener sets its own flag, clears the other three, then lets
        // resetRadioButtons apply them; the buttons sit in plain LinearLayouts with no RadioGroup,
        // so this is what keeps a single one checked.
        tcpIpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				tcpSelected = true;
				usbSelected = false;
				bluetoothSelected = false;
				manualTcpSelected = false;
				resetRadioButtons();
			}
		});
        
         //usb
        usbButton = new RadioButton(program.getContext());
        usbButton.setBackgroundColor(background);
        usbButton.setGravity(Gravity.RIGHT);
        usbButton.setText(program.getLiteral("USB"));
        usbButton.setTextColor(Color.GRAY);
        usbButton.setTextSize(fontSize);
        usbButton.setFocusable(false);        
        usbButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				tcpSelected = false;
				usbSelected = true;
				bluetoothSelected = false;
				manualTcpSelected = false;
				resetRadioButtons();
			}
		});
        
        //bluetooth
        bluetoothButton = new RadioButton(program.getContext());
        bluetoothButton.setBackgroundColor(background);
        bluetoothButton.setGravity(Gravity.RIGHT);
        bluetoothButton.setText(program.getLiteral("Bluetooth"));
        bluetoothButton.setTextColor(Color.GRAY);
        bluetoothButton.setTextSize(fontSize);
        bluetoothButton.setFocusable(false);
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				tcpSelected = false;
				usbSelected = false;
				bluetoothSelected = true;
				manualTcpSelected = false;
				resetRadioButtons();
			}
		});

        //manual tcp   
        manualTcpIpButton = new RadioButton(program.getContext());
        manualTcpIpButton.setBackgroundColor(background);
        manualTcpIpButton.setGravity(Gravity.RIGHT);
        manualTcpIpButton.setText(program.getLiteral("Manual TCP/IP"));
        manualTcpIpButton.setTextColor(Color.GRAY);
        manualTcpIpButton.setTextSize(fontSize);
        manualTcpIpButton.setFocusable(false);
        manualTcpIpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				tcpSelected = false;
				usbSelected = false;
				bluetoothSelected = false;
				manualTcpSelected = true;
				resetRadioButtons();
			}
		});        
        
        //printer address
        printerAddressTextView = new TextView(program.getContext());
        printerAddressTextView.setBackgroundColor(background);
        printerAddressTextView.setGravity(Gravity.RIGHT);
        printerAddressTextView.setText(program.getLiteral("Printer IP:"));
        printerAddressTextView.setTextColor(Color.GRAY);
        printerAddressTextView.setTextSize(fontSize);
        printerAddressTextView.setFocusable(false);
        
        printerAddressEditText = new EditText(program.getContext());
        printerAddressEditText.setBackgroundColor(background);
        printerAddressEditText.setGravity(Gravity.LEFT);
        printerAddressEditText.setTextColor(Color.BLACK);
        printerAddressEditText.setTextSize(fontSize);
        printerAddressEditText.setSingleLine();
        printerAddressEditText.setPadding(10, 0, 0, 2);
        // setText runs before the TextWatcher is attached, so filling the field here cannot reach
        // doneButton, which is created further down.
        if(!printerIP.isEmpty()){
        	printerAddressEditText.setText(printerIP);
        	printerAddressEditText.setSelection(0);
        }

        printerAddressEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		try{
			// Reflection sets TextView's private cursor drawable field so the cursor uses
			// blackcursor; if the field is missing or not accessible the exception is swallowed
			// and the default cursor stays.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(printerAddressEditText, R.drawable.blackcursor);
		}catch(Exception ex){
		}        
        // On finger up the field takes focus and asks for the soft keyboard; returning true
        // consumes the up event, and every other action returns false for normal handling.
        printerAddressEditText.setOnTouchListener(new View.OnTouchListener(){
        	  public boolean onTouch(View v, MotionEvent event){
        	    if (event.getAction() == MotionEvent.ACTION_UP){
        	    	InputMethodManager mgr = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        	    	printerAddressEditText.requestFocusFromTouch();
        	    	mgr.showSoftInput(printerAddressEditText, InputMethodManager.SHOW_IMPLICIT);
        	    	return true;
        	    }
        	    return false;
        	  }
        	});   
        // On gaining focus the window's soft input mode is set to keep the keyboard visible.
        printerAddressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
      	  public void onFocusChange(View v, boolean hasFocus){
      	    if (hasFocus){
      	    	InputMethodManager mgr = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      	    	printerAddressEditText.requestFocus();
      	    	program.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      	    }
      	  }
      	});   
        // A non-blank address, with spaces ignored, relabels the button Done, and a blank one
        // relabels it for scanning; typing thus changes what a click does, because the click
        // handler compares buttonText with the Done literal.
        printerAddressEditText.addTextChangedListener(new TextWatcher(){
        	  public void afterTextChanged(Editable s){
        	    String ip = printerAddressEditText.getText().toString();
        	    ip = ip.replace(" ", "");
        	    if(ip.isEmpty()){
        	    	buttonText = program.getLiteral("Scan for Printers");
        	    }else{
        	    	buttonText = program.getLiteral("Done");
        	    }
        	    doneButton.setText(buttonText);
        	  }

        	  public void beforeTextChanged(CharSequence s, int start, int count, int after){
        	  }
        	  public void onTextChanged(CharSequence s, int start, int before, int count){
        	  }
        	}); 
        
        //printer port
        printerPortTextView = new TextView(program.getContext());
        printerPortTextView.setBackgroundColor(background);
        printerPortTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        printerPortTextView.setText(program.getLiteral("Printer Port:"));
        printerPortTextView.setTextColor(Color.GRAY);
        printerPortTextView.setTextSize(fontSize);
        printerPortTextView.setFocusable(false);
        
        printerPortEditText = new EditText(program.getContext());
        printerPortEditText.setBackgroundColor(background);
        printerPortEditText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        printerPortEditText.setTextColor(Color.BLACK);
        printerPortEditText.setTextSize(fontSize);
        printerPortEditText.setSingleLine();
        printerPortEditText.setSelection(0);
        printerPortEditText.setPadding(10, 0, 0, 2);
        // setText comes before the watcher below is attached, so seeding the port does not change
        // buttonText.
        printerPortEditText.setText(printerPort +"");

        printerPortEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		try{
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(printerPortEditText, R.drawable.blackcursor);
		}catch(Exception ex){
		}        
        printerPortEditText.setOnTouchListener(new View.OnTouchListener(){
        	  public boolean onTouch(View v, MotionEvent event){
        	    if (event.getAction() == MotionEvent.ACTION_UP){
        	    	InputMethodManager mgr = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        	    	printerPortEditText.requestFocusFromTouch();
        	    	mgr.showSoftInput(printerPortEditText, InputMethodManager.SHOW_IMPLICIT);
        	    	return true;
        	    }
        	    return false;
        	  }
        	});        
        
        // A blank port sets a label other than Done, which sends the next click to the scan
        // branch; a non-blank port sets Done.
        printerPortEditText.addTextChangedListener(new TextWatcher(){
        	  public void afterTextChanged(Editable s){
        	    String port = printerPortEditText.getText().toString();
        	    port = port.replace(" ", "");
        	    if(port.isEmpty()){
        	    	buttonText = program.getLiteral("Scan for AccuServer");
        	    }else{
        	    	buttonText = program.getLiteral("Done");
        	    }
        	    doneButton.setText(buttonText);
        	  }

        	  public void beforeTextChanged(CharSequence s, int start, int count, int after){
        	  }
        	  public void onTextChanged(CharSequence s, int start, int before, int count){
        	  }
        });        
        
        doneButton = new Button(program.getContext());
        doneButton.setText(buttonText);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setTextColor(Color.BLACK);
        doneButton.setTextSize(fontSize);
        doneButton.setTypeface(typeface);
        doneButton.setId(7009);
        
        int green = 0;
        int greenDown = 0;
        int grayDown = 0;
        StateListDrawable draw = new StateListDrawable();
        // getIdentifier returns 0 for a drawable name missing from the package, so each of the
        // three lookups falls back to the number drawable.
        green = program.getActivity().getResources().getIdentifier("greenup", "drawable", program.getActivity().getPackageName());
        if(green <= 0){
        	green = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
        }        
        greenDown = program.getActivity().getResources().getIdentifier("greendown", "drawable", program.getActivity().getPackageName());
        if(greenDown <= 0){
        	greenDown = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
        }
        grayDown = program.getActivity().getResources().getIdentifier("numberdown", "drawable", program.getActivity().getPackageName());
        if(grayDown <= 0){
        	grayDown = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
        }        
        // A StateListDrawable uses the first entry whose states match, so the pressed image must
        // come before the focused and enabled entries; the empty state set matches anything left.
        draw.addState(new int[]{ android.R.attr.state_pressed }, program.getActivity().getResources().getDrawable(greenDown));        
        draw.addState(new int[]{ android.R.attr.state_focused },program.getActivity().getResources().getDrawable(green));
        draw.addState(new int[]{ android.R.attr.state_enabled },program.getActivity().getResources().getDrawable(green));
        draw.addState(new int[]{ -android.R.attr.state_checkable },program.getActivity().getResources().getDrawable(grayDown));
        draw.addState(new int[]{}, program.getActivity().getResources().getDrawable(green));
        doneButton.setBackgroundDrawable(draw);
        doneButton.setPadding(0, 0, 0, 0);
        doneButton.setEnabled(true);
        doneButton.setFocusable(false);
        
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any label other than Done starts a host scan for the checked type; with manual
				// TCP/IP checked none of the three branches matches, so no scan is requested.
				if(buttonText.compareTo(program.getLiteral("Done"))!=0){
					if(tcpSelected){
						program.performPrinterScan("TCPIP");
					}else if(usbSelected){
						program.performPrinterScan("USB");
					}else if(bluetoothSelected){
						program.performPrinterScan("BT");
					}
				}else{
					String address = printerAddressEditText.getText().toString();
					address = address.replace(" ", "");
					
					String port = printerPortEditText.getText().toString();
					port = port.replace(" ", "");
					
					// Both fields non-empty hides the keyboard and this dialog and gives the host
					// a TCP/IP address; otherwise show rebuilds the dialog, and the fields are
					// refilled from the stored printerIP and printerPort, not from the typed text.
					if(!address.isEmpty() && !port.isEmpty()){
			    		InputMethodManager mgr = (InputMethodManager)program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			    		mgr.hideSoftInputFromWindow(main.getApplicationWindowToken(), 0);
						hide();
						program.setZebraPrinterAddress("TCP/IP", address, port);
					}else{
						show();
					}
				}				
			}
		});  
        
        //main view
        buttonView.setGravity(Gravity.CENTER);
        
        // layout parameters
        LinearLayout.LayoutParams gridLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, row);
        gridLeftParams.gravity = Gravity.RIGHT;
        gridLeftParams.setMargins(border, 0, border, 0);
        
        LinearLayout.LayoutParams gridRightParams = new LinearLayout.LayoutParams((viewWide/2), LinearLayout.LayoutParams.WRAP_CONTENT);
        gridRightParams.gravity = Gravity.RIGHT;
        gridRightParams.setMargins(0, 0, 0, 0);
        
        LinearLayout.LayoutParams gridLeftRightParams = new LinearLayout.LayoutParams((viewWide/2), LinearLayout.LayoutParams.WRAP_CONTENT);
        gridLeftRightParams.gravity = Gravity.LEFT;
        gridLeftRightParams.setMargins(0, 0, 0, 0);
        
        LinearLayout.LayoutParams gridLeftRightRightParams = new LinearLayout.LayoutParams((viewWide/2), LinearLayout.LayoutParams.WRAP_CONTENT);
        gridRightParams.gravity = Gravity.RIGHT;
        gridRightParams.setMargins(0, 0, 0, 0);
        
        LinearLayout.LayoutParams gridLeftRightRightLeftParams = new LinearLayout.LayoutParams((viewWide/4), LinearLayout.LayoutParams.WRAP_CONTENT);
        gridLeftRightRightLeftParams.gravity = Gravity.LEFT;
        gridLeftRightRightLeftParams.setMargins(0, 0, 0, 0);
        
        // The IP and port rows are half a row high each; the port row's bottom margin of half a
        // row leaves space above the button area.
        LinearLayout.LayoutParams inputRowLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (row/2));
        inputRowLeftParams.gravity = Gravity.TOP;
        inputRowLeftParams.setMargins(0, 0, 0, 0);
        
        LinearLayout.LayoutParams tcpRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, row);
        tcpRowParams.gravity = Gravity.CENTER_HORIZONTAL;
        tcpRowParams.setMargins(0, border, 0, 0);
        
        LinearLayout.LayoutParams tcpRowRightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, row);
        tcpRowRightParams.gravity = Gravity.CENTER_HORIZONTAL;
        tcpRowRightParams.setMargins(0, 0, 0, 0);
        
        LinearLayout.LayoutParams inputRowRightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (row/2));
        inputRowRightParams.gravity = Gravity.BOTTOM;
        inputRowRightParams.setMargins(0, 0, 0, (row/2));
        
        LinearLayout.LayoutParams buttonViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (headingHigh));
        buttonViewParams.gravity = Gravity.TOP;
        buttonViewParams.setMargins(0, 0, 0, 0);
        
        LinearLayout.LayoutParams messageViewParams = new LinearLayout.LayoutParams(viewWide, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageViewParams.gravity = Gravity.CENTER;
        messageViewParams.setMargins(0, 0, 0, 0);
        
        // The button area takes six rows of height, the same slot the printer grid takes when
        // setPrinters swaps it in.
        LinearLayout.LayoutParams printersViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (row * 6));
        printersViewParams.gravity = Gravity.BOTTOM;
        printersViewParams.setMargins(0, 0, 0, 0);
        
        // The main button is two thirds of the dialog width and one row high, pushed down by half
        // a row.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((viewWide/3)*2, row);
        buttonParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        buttonParams.setMargins(border, (row/2), border, 0);
        
        LinearLayout.LayoutParams gridHeaderLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, gridHeadingHigh);
        gridHeaderLeftParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        gridHeaderLeftParams.setMargins((border * 2), 0, 0, 0);
        
        // The grid header splits into two thirds for the label and a third left empty at the
        // right.
        LinearLayout.LayoutParams gridHeaderOverlapParams = new LinearLayout.LayoutParams((viewWide/3)*2, gridHeadingHigh);
        gridHeaderOverlapParams.gravity = Gravity.TOP;
        gridHeaderOverlapParams.setMargins(0, 0, 0, 0);
        
        LinearLayout.LayoutParams gridHeaderRightParams = new LinearLayout.LayoutParams((viewWide/3), gridHeadingHigh);
        gridHeaderRightParams.gravity = Gravity.TOP;
        gridHeaderRightParams.setMargins(0, 0, 0, 0);
        
        LinearLayout.LayoutParams gridHeaderViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeadingHigh);
        gridHeaderViewParams.gravity = Gravity.TOP;
        gridHeaderViewParams.setMargins(0, 0, 0, 0);
        
        LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams((viewWide), (row * 6));
        gridViewParams.gravity = Gravity.CENTER;
        
        //printer label
        TextView printerLabel = new TextView(program.getContext());
        printerLabel.setBackgroundColor(Color.GRAY);
        printerLabel.setGravity(Gravity.LEFT);
        printerLabel.setTextColor(Color.BLACK);
        printerLabel.setText(program.getLiteral("Printer Type / Address"));
        printerLabel.setTextSize(fontSize);
        
        headingView.addView(headingLabel, messageViewParams);     
        printerTypeLine1View.addView(tcpIpButton, gridLeftParams);
        printerTypeLine1View.addView(usbButton, gridLeftParams);
        
        printerTypeLine2View.addView(bluetoothButton, gridLeftParams);
        printerTypeLine2View.addView(manualTcpIpButton, gridLeftParams);
        
        printerIPView.addView(printerAddressTextView, gridRightParams);
        printerIPView.addView(printerAddressEditText, gridLeftRightParams);

        printerPortView.addView(printerPortTextView, gridLeftRightRightParams);
        printerPortView.addView(printerPortEditText, gridLeftRightRightLeftParams);
        
        buttonView.addView(doneButton, buttonParams);
        
        // Children stack vertically: heading, two radio lines, IP row, port row, then the button
        // area.
        mainView.addView(headingView, buttonViewParams);
        mainView.addView(printerTypeLine1View, tcpRowParams);
        mainView.addView(printerTypeLine2View, tcpRowRightParams);
        mainView.addView(printerIPView, inputRowLeftParams);
        mainView.addView(printerPortView, inputRowRightParams);
        mainView.addView(buttonView, printersViewParams);
        
        gridHeaderLeft.addView(printerLabel, gridHeaderLeftParams);
        
        gridHeader.addView(gridHeaderLeft, gridHeaderOverlapParams);
        gridHeader.addView(gridHeaderRight, gridHeaderRightParams);
        
        gridPanel.addView(gridHeader, gridHeaderViewParams);
        gridPanel.addView(gridView, gridViewParams);
        
        main.addView(mainView, mainLayoutParams);	
        
        //hide input to begin with
        printerAddressEditText.clearFocus();
        printerPortEditText.clearFocus(); 
        // Inputs start hidden; resetRadioButtons below shows them only when manual TCP/IP is
        // chosen.
        printerIPView.setVisibility(View.INVISIBLE);
        printerPortView.setVisibility(View.INVISIBLE);
        
        // The checked option follows printerIP: empty selects a TCP/IP scan, a USB: or BT: prefix
        // selects that scan type, and any other address selects manual entry with the IP and port
        // rows visible and the button labelled Done.
        if(printerIP.isEmpty()){
        	tcpSelected = true;
			usbSelected = false;
			bluetoothSelected = false;
			manualTcpSelected = false;
			resetRadioButtons();
        }else if(printerIP.contains("USB:")){
        	tcpSelected = false;
			usbSelected = true;
			bluetoothSelected = false;
			manualTcpSelected = false;
			resetRadioButtons();
        }else if(printerIP.contains("BT:")){
        	tcpSelected = false;
			usbSelected = false;
			bluetoothSelected = true;
			manualTcpSelected = false;
			resetRadioButtons();
        }else{
        	tcpSelected = false;
			usbSelected = false;
			bluetoothSelected = false;
			manualTcpSelected = true;
			resetRadioButtons();
        }
        
		mainView.setBackgroundColor(Color.WHITE);	
		mainView.invalidate();	
		mainView.requestLayout();
		main.setVisibility(View.VISIBLE);
		main.bringToFront();
		main.invalidate();
		
		// Hides any keyboard left from earlier input, including one toggled on by
		// resetRadioButtons for manual entry.
		InputMethodManager mgr = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(printerAddressEditText.getWindowToken(), 0);
	}
	
	/**
	 * Applies the four selection flags to the radio buttons and sets buttonText and input
	 * visibility to match. Manual TCP/IP shows the IP and port rows, focuses the address field and
	 * toggles the keyboard; every other choice hides the rows, clears focus and hides the
	 * keyboard. It needs the views created by show, and leaves the button labelled either Done or
	 * Scan for Printers.
	 */
	@SuppressWarnings("deprecation")
	private void resetRadioButtons()
	{
		tcpIpButton.setChecked(tcpSelected);
		usbButton.setChecked(usbSelected);
		bluetoothButton.setChecked(bluetoothSelected);
		manualTcpIpButton.setChecked(manualTcpSelected);
		
		InputMethodManager mgr = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(manualTcpSelected){
			buttonText = program.getLiteral("Done");
			
			printerIPView.setVisibility(View.VISIBLE);
			printerPortView.setVisibility(View.VISIBLE);
			printerAddressEditText.requestFocus();
			mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}else{
			buttonText = program.getLiteral("Scan for Printers");
			
			printerAddressEditText.clearFocus();
	        printerPortEditText.clearFocus(); 
	        printerIPView.setVisibility(View.INVISIBLE);
	        printerPortView.setVisibility(View.INVISIBLE);
	        mgr.hideSoftInputFromWindow(printerAddressEditText.getWindowToken(), 0);
		}
		
		doneButton.setText(buttonText);
	}
	
	/**
	 * Walks every panel and returns the printer of the last one marked selected, or null when none
	 * is.
	 */
	private DiscoveredPrinter getSelectedItem(){
		DiscoveredPrinter selectedPrinter = null;
		for (int i = 0, len = printerPanels.size(); i < len; i++){
			PrinterPanel rec = (PrinterPanel)printerPanels.get(i);
			if(rec.selected)selectedPrinter = rec.printer;
		}
		return selectedPrinter;
	}
	
	/**
	 * Marks rec as the only selected panel, redraws the grid at the same scroll position, and
	 * reports the panel's address to the host according to its type label.
	 */
	void setPrinterSelected(PrinterPanel rec){
		// The first visible row is saved before the refresh and restored afterwards, so the list
		// does not jump back to the top.
		int position = gridView.getFirstVisiblePosition();
		for (int i = 0, len = printerPanels.size(); i < len; i++){
			PrinterPanel p = (PrinterPanel)printerPanels.get(i);
			if(p == rec){
				p.selected = true;
			}else{
				p.selected = false;
			}
		}
		gridViewAdapter.notifyDataSetChanged();
		gridView.invalidateViews();
		gridView.setSelection(position);
		
		// Type labels are matched by substring in this order: TCP/IP reports fixed port 9100, USB
		// Printer reports USB: with an empty port, and Bluetooth passes the printer's friendly
		// name in the port slot, in the same form setPrinterAddress reads for BT: addresses. A
		// type matching none of these is marked selected but nothing is reported.
		if(rec.printerType.contains("TCP/IP")){
			program.setZebraPrinterAddress("TCP/IP", rec.printerAddress, "9100");
		}else if(rec.printerType.contains("USB Printer")){
			program.setZebraPrinterAddress("USB:", rec.printerAddress, "");
		}else if(rec.printerType.contains("Bluetooth")){
			// A type containing "Bluetooth" is assumed to wrap a DiscoveredPrinterBluetooth. Any
			// other printer class throws here.
			DiscoveredPrinterBluetooth p = (DiscoveredPrinterBluetooth)rec.printer;
			program.setZebraPrinterAddress("BT:", rec.printerAddress, p.friendlyName);
		}
	}
	

	/**
	 * Turns scan results into panels and displays them: each map key becomes the row's type label,
	 * each value's address its address text, and positions count up from 0 in iteration order. A
	 * null map keeps the previous printerPanels. It needs show to have run, since gridView,
	 * gridPanel and mainView come from there.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setPrinters(Map printers) {
		if(printers != null){
			printerPanels = new Vector();
			Iterator iter = printers.entrySet().iterator();
			int id = 0;
			while (iter.hasNext()) {
				Map.Entry mEntry = (Map.Entry) iter.next();
				String key = (String) mEntry.getKey();
				DiscoveredPrinter value = (DiscoveredPrinter) mEntry.getValue();
				String address = value.address;
				
				// create an row
				final PrinterPanel row = new PrinterPanel(program.getContext(), key, address, value, id);				
				// Tapping anywhere on a row selects it, the same as pressing its Select button.
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setPrinterSelected((PrinterPanel) v);
					}
					
				});				
				row.setOrientation(LinearLayout.HORIZONTAL);
				
				// Each row spans the dialog width less the grid padding on both sides; for
				// viewWide 972 and border 38 that is 896 pixels.
				row.setLayoutParams(new AbsListView.LayoutParams(viewWide - (border * 2),LinearLayout.LayoutParams.WRAP_CONTENT));				
				row.setPadding(0, 5, 0, 5);
				
				printerPanels.addElement(row);
				id++;
			}
		}
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setSmoothScrollbarEnabled(true);
	    gridView.setNumColumns(1);
	    gridView.setHorizontalSpacing(5);
	    gridView.setVerticalSpacing(2);
	    gridView.setFocusable(false);
	    
		try {
			gridViewAdapter = new PrinterAdapter(program.getContext(), printerPanels);
			gridView.setAdapter(gridViewAdapter);
		} catch (Exception ex) {
			ex.getMessage();
		}
		
		// Removes the button area so the grid panel takes its six-row slot at the bottom of the
		// dialog.
		if(buttonView != null)mainView.removeView(buttonView);
		
		LinearLayout.LayoutParams buttonViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (row * 6));
        buttonViewParams.gravity = Gravity.BOTTOM;
        buttonViewParams.setMargins(0, 0, 0, 0);
                       
		mainView.addView(gridPanel, buttonViewParams);	
		mainView.requestLayout();
		
		gridViewAdapter.notifyDataSetChanged();
		gridView.invalidateViews();
	}
	
	/**
	 * Adapter over the PrinterPanel vector in which each stored panel is itself the row view:
	 * getView returns that panel, refilling its children and colouring it by position and
	 * selection.
	 */
	public class PrinterAdapter extends BaseAdapter {
		private Context context;
		private Vector printers = null;

		public PrinterAdapter(Context context, Vector printerPanels) {
			this.context = context;
			this.printers = printerPanels;
		}

		/**
		 * A null vector, as when setPrinters received a null map before any results, gives an
		 * empty grid.
		 */
		public int getCount() {
			if (printers == null) {
				return 0;
			} else {
				return printers.size();
			}
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Even positions get the plain background and odd positions the stripe, and a selected
		 * panel is then recoloured with selectedColor; position 3 unselected therefore shows
		 * stripeColor.
		 */
		public void setBackgroundColor(PrinterPanel panel, int position){
			if (position % 2 == 0){
				panel.setBackgroundColor(gridBackgroundColor);
			}else{
				panel.setBackgroundColor(stripeColor);
			}
			if(panel.selected) panel.setBackgroundColor(selectedColor);
			panel.setFocusable(false);
		}
		
		/**
		 * Selected rows use selectedTextColor; others use the TextColor parameter.
		 */
		public void setTextColor(TextView textView, boolean selected){
			if(selected){
				textView.setTextColor(selectedTextColor);
			}else{
				textView.setTextColor(textColor);
			}			
		}
		public void setRowColor(View view, int position) {
			if (position % 2 == 0){
				view.setBackgroundColor(gridBackgroundColor);
			}else{
				view.setBackgroundColor(stripeColor);
			}
			PrinterPanel rec = (PrinterPanel)printers.get(position);
			if(rec.selected) view.setBackgroundColor(selectedColor);
			view.setFocusable(false);
		}
		
		/**
		 * When the recycled view is already the panel for this position, only its colours are
		 * refreshed. Otherwise the stored panel for the position is taken, its children are
		 * removed and a fresh label and Select button are built, so a row is rebuilt whenever the
		 * grid offers a view from another position.
		 */
		public View getView(int position, View convertView,  ViewGroup parent){
			PrinterPanel printerPanel;
			if (convertView != null) {
				printerPanel = (PrinterPanel) convertView;
				if(printerPanel.position == position){
					setBackgroundColor(printerPanel, position);
					return printerPanel;
				}else{
					printerPanel = (PrinterPanel)printers.get(position);
				}
			}else{
				printerPanel = (PrinterPanel)printers.get(position);
			}
			printerPanel.removeAllViews();
			setBackgroundColor(printerPanel, position);
			
			//printer information
			TextView printerLabel = new TextView(context);
	        // The label asks for two thirds of the width and the button a quarter, both with
	        // weight 1, so the row's spare or missing width is shared between them.
	        LinearLayout.LayoutParams printerLabelParams = new LinearLayout.LayoutParams((viewWide/3)*2, LinearLayout.LayoutParams.WRAP_CONTENT);
	        printerLabelParams.weight = 1;
	        printerLabelParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	        printerLabelParams.setMargins((border * 2), 0, 0, 0);

	        printerLabel.setTextSize(fontSize);        
	        setTextColor(printerLabel, printerPanel.selected);
	        printerLabel.setTypeface(typeface);
	        printerLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        printerLabel.setSingleLine();
	        printerLabel.setEllipsize(TextUtils.TruncateAt.END);
	        // Shows the trimmed type and address joined by a slash on one line, cut with an
	        // ellipsis at the end when too long.
	        printerLabel.setText(printerPanel.printerType.trim() + " / " + printerPanel.printerAddress.trim());
	        
	        //select button
			Button detailsButton = new Button(program.getContext());
			LinearLayout.LayoutParams detailsButtonParams = new LinearLayout.LayoutParams((viewWide/4), LinearLayout.LayoutParams.WRAP_CONTENT);
			detailsButtonParams.weight = 1;
			detailsButtonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			detailsButtonParams.setMargins(0, 0, (border * 2), 0);
				
			StateListDrawable draw = new StateListDrawable();
			// Pressed shows numberdown; focused and every other state show number.
			int number = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
			int numberdown = program.getActivity().getResources().getIdentifier("numberdown", "drawable", program.getActivity().getPackageName());
			draw.addState(new int[]{ android.R.attr.state_pressed }, program.getActivity().getResources().getDrawable(numberdown));
			draw.addState(new int[]{ android.R.attr.state_focused },program.getActivity().getResources().getDrawable(number));
			draw.addState(new int[]{}, program.getActivity().getResources().getDrawable(number));
			detailsButton.setBackgroundDrawable(draw);
			detailsButton.setTextSize(fontSize - 3);
			detailsButton.setTextColor(Color.BLACK);
			detailsButton.setGravity(Gravity.CENTER);
			detailsButton.setText(program.getLiteral("Select"));
			detailsButton.setFocusable(false);
			detailsButton.setPadding(0, 0, 0, 0);
			// The final copy lets the listener pass this exact panel, which setPrinterSelected
			// compares by reference.
			final PrinterPanel pr = printerPanel; 
			detailsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setPrinterSelected(pr);
				}
			});
			
	        printerPanel.addView(printerLabel, printerLabelParams);		        
	        printerPanel.addView(detailsButton, detailsButtonParams);
	        
			return printerPanel;
		}		
	}
	
	/**
	 * Row view that also carries its data: the type label and address from the scan map, the
	 * discovered printer object, the selection flag shared with setPrinterSelected and the
	 * adapter, and a position fixed at creation that equals its index in printerPanels.
	 */
	class PrinterPanel extends LinearLayout
    {
		String printerType = "";
    	String printerAddress = "";
    	DiscoveredPrinter printer = null;
    	boolean selected = false;
    	int position = 0;
    	
    	public PrinterPanel(Context context, String printerType, String printerAddress, DiscoveredPrinter printer, int position)
        {
            super(context);
            this.printerType = printerType;
            this.printerAddress = printerAddress;
            this.printer = printer;
            this.position = position;
        }
   }
}
