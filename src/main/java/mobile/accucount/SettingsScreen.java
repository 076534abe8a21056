/*
 * Builds a device settings screen from XML-like module configurations and writes only the
 * attributes that changed back into a per-orientation site configuration. initialize turns
 * percentage parameters into pixel geometry and adds a hidden frame to the host. show fetches the
 * base, site and combined configuration texts, and loadValues copies module attributes into flag
 * fields. OptionsView then creates the controls and preloads them from those flags. The Save
 * button runs saveConfig, which compares each control with its loaded flag and calls
 * editModuleLine or removeModuleLine; both rewrite the siteConfig string in place, and siteConfig
 * is written out only when configHasChanged is set. show must run before saveConfig, because the
 * controls and locationEdit are created only there.
 */
package mobile.accucount;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

public class SettingsScreen
{	
	/**
	 * Host object that supplies the context and activity, fetches and saves configuration texts,
	 * looks up display literals and switches screens.
	 */
	AccuCount program = null;
    LinearLayout mainView = null;
    LinearLayout headingView = null;
    LinearLayout buttonView = null;
    /**
     * Outer frame added to the host in initialize; its visibility is what isShowing, hide and show
     * test and change.
     */
    FrameLayout main = null;
    Button doneButton = null;
    SettingsEditView location1EditView = null;
    SettingsEditView location2EditView = null;
    SettingsEditView location3EditView = null;
    SettingsEditView location4EditView = null;
    SettingsEditView location5EditView = null;
    SettingsEditView location6EditView = null;
    SettingsEditView location7EditView = null;
    SettingsEditView location8EditView = null;
    SettingsEditView location9EditView = null;
    SettingsEditView location10EditView = null;
    /**
     * The ten location fields in display order, filled by OptionsView so that saveConfig can loop
     * over them by index.
     */
    SettingsEditView[] locationEdit = null;
    SettingsCheckBox showInventoryImportReminderCheckBox = null;
    SettingsEditView importReminderIntervalEditView = null;
    SettingsCheckBox fractionalQtyCheckBox = null;
    SettingsCheckBox useCameraScannerCheckBox = null;
    SettingsCheckBox doEAN8CheckBox = null;
    SettingsCheckBox doUPCECheckBox = null;
    SettingsCheckBox doISBN10CheckBox = null;
    SettingsCheckBox doUPCACheckBox = null;
    SettingsCheckBox doEAN13CheckBox = null;
    SettingsCheckBox doISBN13CheckBox = null;
    SettingsCheckBox doISBNCheckBox = null;
    SettingsCheckBox doI25CheckBox = null;
    SettingsCheckBox doDATABARCheckBox = null;
    SettingsCheckBox doDATABAREXPCheckBox = null;
    SettingsCheckBox doCODABARCheckBox = null;
    SettingsCheckBox doCODE39CheckBox = null;
    SettingsCheckBox doPDF417CheckBox = null;
    SettingsCheckBox doQRCODECheckBox = null;
    SettingsCheckBox doCODE93CheckBox = null;
    SettingsCheckBox doCODE128CheckBox = null;
    SettingsCheckBox removeLeadingCheckBox = null;
    SettingsCheckBox removeTrailingCheckBox = null;
    /**
     * Top, left, width and height are percentages of the device screen read from parameters;
     * initialize converts them into pixel values in viewTop, viewLeft, viewWide and viewHigh.
     */
    int top = 0;
    int left = 0;
    int width = 100;
    int height = 100;
    /**
     * Set from the Orientation parameter; it picks the orientation name used in configuration
     * names and the portrait or landscape arrangement in OptionsView.
     */
    public boolean portrait = true;
	int fontSize = 18;
	int fontSmallSize = 18;
	int fontLargeSize = 22;
	int fontStyleNumber = Typeface.NORMAL;
    String fontStyle = "Plain";
	String fontName = "android:arial";
	Typeface typeface = null;
	Typeface bold = null;
    int background = Color.WHITE;
	int textColor = Color.BLACK;
    int borderColor = 0;
    /**
     * Pixel geometry computed once in initialize and reused by show, OptionsView and the field
     * widths.
     */
    int viewWide = 100;
    int viewHigh = 100;
    int viewTop = 0;
    int viewLeft = 0;
	int headingHigh = 0;
    /**
     * row is one ninth of the height left below the heading, and show sizes the page and button
     * strip in multiples of it.
     */
    int row = 0;
    int column = 0;
    int border = 0;
    int titleHeight = 20;
    /**
     * baseConfig holds this orientation's module lines from the module catalogue, siteConfig the
     * site's own lines that are edited and saved, and combinedConfig the merged text that
     * loadValues reads and that saveConfig searches to learn which modules exist.
     */
    String baseConfig = "";
    String siteConfig = "";
    String combinedConfig = "";
    /**
     * Set by editModuleLine and removeModuleLine; saveConfig writes siteConfig only when it is
     * true, and loadValues clears it.
     */
    boolean configHasChanged = false;
    /**
     * The Locations attribute as loaded, kept so that saveConfig can tell whether the joined field
     * text differs from it.
     */
    String locationText = "";
    /**
     * Ten empty names by default, so each location field gets empty text until a Locations
     * attribute is loaded.
     */
    String[] locationNames = {"", "", "", "", "", "", "", "", "", ""};
    /**
     * These flags hold the values loaded from combinedConfig; saveConfig compares each control
     * with its flag to decide whether an attribute must be written.
     */
    boolean fractionalQtys = false;
    boolean showInventoryImportReminder = true;
    int importReminderInterval = 30;
    boolean useCameraScanner = false;
    /**
     * Chooses between the CameraScannerML and CameraScanner module names and between the two
     * barcode lists that OptionsView offers.
     */
    boolean useMLKit = false;
    boolean doEAN8 = false;
    boolean doUPCE = false;
    boolean doISBN10 = false;
    boolean doISBN = false;
    boolean doUPCA = false;
    boolean doEAN13 = false;
    boolean doISBN13 = false;
    boolean doI25 = false;
    boolean doDATABAR = false;
    boolean doDATABAREXP = false;
    boolean doCODABAR = false;
    boolean doCODE39 = false;
    boolean doPDF417 = false;
    boolean doQRCODE = false;
    boolean doCODE93 = false;
    boolean doCODE128 = false;
    boolean removeLeading = false;
    boolean removeTrailing = false;
	Hashtable parameters = null;
    String orientationName = "";
    
    /**
     * Only stores the host; initialize must run before show, because show fills the main frame
     * that initialize creates.
     */
    public SettingsScreen(AccuCount accucount)
	{
    	program = accucount;
	}

    /**
     * Reads layout, colour and font parameters, computes the pixel geometry and adds a hidden
     * frame to the host. Each parameter is optional, and a missing or blank value keeps the field
     * default. Geometry and fonts are computed even when parms is null, using those defaults.
     */
    public void initialize(Hashtable parms)
	{
    	// Create frame layout to contain all views
		main = new FrameLayout(program.getContext());
    	main.setFocusable(false);
		mainView = new LinearLayout(program.getContext());
		parameters = parms;
		
       	DisplayMetrics dm = new DisplayMetrics();
    	Display display = program.getActivity().getWindowManager().getDefaultDisplay();
    	display.getMetrics(dm);
    	int density = dm.densityDpi;

    	// Title height by screen density: medium gives 50, high 76 and low 38; any other density
    	// keeps the default of 20.
    	switch (density)
    	{
    		case DisplayMetrics.DENSITY_MEDIUM: titleHeight = 50; break;
    		case DisplayMetrics.DENSITY_HIGH: titleHeight = 76; break;
    		case DisplayMetrics.DENSITY_LOW: titleHeight = 38; break;
    	};
    	
        if (Build.VERSION.SDK_INT >= 24)
        	// MLKit is only used on API 24 and higher
        	useMLKit = true;
    	
		// Get parameters
		if (parms != null)
		{
			// Integer.parseInt has no catch here, so a non-numeric Top, Left, Width or Height
			// throws out of initialize.
			String s = (String)parms.get("Top");
			if (s != null && s.length() > 0)
				top = Integer.parseInt(s);
			s = (String)parms.get("Left");
			if (s != null && s.length() > 0)
				left = Integer.parseInt(s);
			s = (String)parms.get("Width");
			if (s != null && s.length() > 0)
				width = Integer.parseInt(s);
			s = (String)parms.get("Height");
			if (s != null && s.length() > 0)
				height = Integer.parseInt(s);
			s = (String)parms.get("Orientation");
			// A missing Orientation keeps portrait.
			if (s != null && s.compareToIgnoreCase("Landscape") == 0)
				portrait = false;
			// Color.parseColor throws IllegalArgumentException for text it does not accept, so an
			// unreadable colour falls back to white, transparent or black, depending on which
			// colour it was.
			s = (String)parms.get("BackgroundColor");
			if (s != null && s.length() > 0)
			{
				try
				{
					background = Color.parseColor(s);
				}
				catch (Exception ex)
				{
					background = Color.WHITE;
				}
			}
			s = (String)parms.get("BorderColor");
			if (s != null && s.length() > 0)
			{
				try
				{
					borderColor = Color.parseColor(s);
				}
				catch (Exception ex)
				{
					borderColor = Color.TRANSPARENT;
				}
			}
			s = (String)parms.get("TextColor");
			if (s != null && s.length() > 0)
			{
				try
				{
					textColor = Color.parseColor(s);
				}
				catch (Exception ex)
				{
					textColor = Color.BLACK;
				}
			}

			// Underscores in the font name become spaces, so a FontName of "Times_New" looks for
			// "Times New"; a blank or missing name uses android:arial.
			fontName = (String)parms.get("FontName");
			if (fontName != null && fontName.length() > 0)
				fontName = fontName.replaceAll("_", " ");
			else
				fontName = "android:arial";
			fontStyle = (String)parms.get("FontStyle");
			s = (String)parms.get("FontSize");
			if (s != null && s.length() > 0)
			{
				try
				{
					fontSize = Integer.parseInt(s);
				}
				catch (NumberFormatException ex)
				{
					fontSize = 18;
				}
			}
			// Integer division makes the small size coarse: FontSize 18 gives (18 / 10) * 7 = 7,
			// and 25 gives 14. It is only computed when parms is non-null.
			fontSmallSize = (fontSize / 10) * 7;
			
			s = (String)parms.get("FontLargeSize");
			if (s != null && s.length() > 0)
			{
				try
				{
					fontLargeSize = Integer.parseInt(s);
				}
				catch (NumberFormatException ex)
				{
					fontLargeSize = 22;
				}
			}
			
			// fontStyle is null when FontStyle is absent, so it is defaulted before the
			// case-insensitive compares; any value other than the three names keeps
			// Typeface.NORMAL.
			if (fontStyle == null)
				fontStyle = "Plain";			
			if (fontStyle.compareToIgnoreCase("BOLD") == 0)
				fontStyleNumber = Typeface.BOLD;
			if (fontStyle.compareToIgnoreCase("ITALIC") == 0)
				fontStyleNumber = Typeface.ITALIC;
			if (fontStyle.compareToIgnoreCase("BOLDITALIC") == 0)
				fontStyleNumber = Typeface.BOLD_ITALIC;
		}

		if (portrait)
			orientationName = "Portrait";
		else
			orientationName = "Landscape";

    	// Set font
    	if (fontName.toLowerCase().contains("android:"))
    	{
    		// substring(8) drops the first eight characters, the length of "android:", so the
    		// default "android:arial" yields the family "arial". Only this branch sets bold, so
    		// with an asset font bold stays null.
    		String font = fontName.substring(8);
    		typeface = Typeface.create(font, fontStyleNumber);
    		bold = Typeface.create(font, Typeface.BOLD);
    	}
    	else    
    	{
    		// Asset fonts are looked up as the lowercased name plus ".ttf", so "Foo Bar" becomes
    		// "foo bar.ttf". If loading throws, typeface stays null and a toast names the file.
    		String font = fontName + ".ttf";
    		try 
    		{ 
    			typeface = Typeface.createFromAsset(program.getAssets(), font.toLowerCase()); 
    		} 
    		catch (Exception ex) 
    		{
    			Toast.makeText(program.getContext(), "Font " + font + " doesn't exist for this app", Toast.LENGTH_LONG).show(); 
    		}
    	}

    	// Set the view size, location and visibility
		Point ptsize = program.getDeviceScreenSize(portrait, false);
		// These locals shadow the width and height fields, which is why the percentages below are
		// read through this.width and this.height.
		int width = ptsize.x;
		int height = ptsize.y;
		int i = program.getActivity().getWindowManager().getDefaultDisplay().getRotation();
		boolean landscape = false;
		// landscape is true only when the reported size is taller than it is wide while the
		// display is at its natural rotation; in that case the border is scaled from the width
		// instead of the height.
		if (height > width && i == Surface.ROTATION_0)
			landscape = true;
		// Integer arithmetic truncates before Math.round sees the value. For example, a 1080 by
		// 1920 screen with Width 100, Height 90 and Top 5 gives viewWide 1080, viewHigh 1728 and
		// viewTop 96.
		viewWide = Math.round((width * this.width) / 100);
		viewHigh = Math.round((height * this.height) / 100);
		viewTop = Math.round((height * top) / 100);
		viewLeft = Math.round((width * left) / 100);
		
		// With viewHigh 1728, the border is 1728 / 40 = 43, headingHigh is 172, row is (1728 -
		// 172) / 9 = 172 and column is 540.
		if (landscape)
			border = viewWide / 40;
		else
			border = viewHigh / 40;
		headingHigh = viewHigh / 10;
		row = (viewHigh - headingHigh) / 9;
		column = viewWide / 2;

		// The placeholder mainView gets the computed size and offset; show drops it and builds a
		// fresh layout on each call.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWide, viewHigh);
		params.setMargins(viewLeft, viewTop, 0, 0);
		params.gravity = Gravity.TOP;
    	mainView.setBackgroundColor(Color.WHITE);
    	main.setBackgroundColor(Color.rgb(75, 75, 75));
		main.addView(mainView, params);
		// main fills the whole host and shows dark gray around mainView; it starts invisible, so
		// nothing appears until show runs.
		program.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mainView.requestLayout();
		main.setVisibility(View.INVISIBLE);
	}
    
    /**
     * Loads the three configuration texts for the current orientation and returns false only when
     * the combined text cannot be fetched. Each reply from program.getConfig is read through its
     * Status and Data elements, and success means Status contains OK.
     */
    public boolean getConfigs()
    {
		// First load the AccuCount module configuration file to get the base configuration
		String xml = program.getConfig("AccuCountModules");
		// A missing base or site text is not an error: the field becomes empty, and editModuleLine
		// then finds no line to copy from that source.
		if (Utility.getElement("Status", xml).contains("OK"))
		{
			String config = Utility.getElement("Data", xml);
			// The module catalogue holds one element per orientation, so only its Portrait or
			// Landscape part becomes baseConfig.
			baseConfig = Utility.getElement(orientationName, config);
		}
		else
		    baseConfig = "";
    	
		// Now load the site configuration file for this orientation
		xml = program.getConfig("SiteSettings_" + orientationName);
		if (Utility.getElement("Status", xml).contains("OK"))
			siteConfig = Utility.getElement("Data", xml);
		else
		    siteConfig = "";

		combinedConfig = "";
    	// The site text decides which combined source is read: the server's merged
    	// "AccuCount-SiteSettings_" text when site lines exist, otherwise the full "AccuCount"
    	// configuration.
    	if (!siteConfig.isEmpty())
    	{
    		// There is a site configuration, so get it combined with the base configuration from the server
    		xml = program.getConfig("AccuCount-SiteSettings_" + orientationName);
    		if (!(Utility.getElement("Status", xml).contains("OK")))
    		{
    			program.showExceptionDialog(program.getLiteral("Error Obtaining Configuration File from Server"));
    			return false;
    		}
    		combinedConfig = Utility.getElement("Data", xml);
    	}
    	else
    	{
    		// There is no site configuration yet, so start from the full AccuCount configuration
    		xml = program.getConfig("AccuCount");
    		if (!(Utility.getElement("Status", xml).contains("OK")))
    		{
    			program.showExceptionDialog(program.getLiteral("Error Obtaining Configuration File from Server"));
    			return false;
    		}
    		combinedConfig = Utility.getElement("Data", xml);
    	}
    	return true;
    }
    
    /**
     * Compares each control with the value loaded by loadValues, edits siteConfig for every
     * difference, writes siteConfig if anything changed and then leaves the screen. It reads
     * controls that only show creates, so show must have run first.
     */
    public void saveConfig()
    {
    	String locationList, location, val;
    	boolean boolval;
    	
		// Location names are only handled when the combined configuration has a NewSessionScreen
		// module line.
		if (combinedConfig.contains(">NewSessionScreen</Module>"))
		{
			// Get location names
			locationList = "";
			// Joins the trimmed, non-empty fields with ";": fields "Front", "" and " Back " give
			// "Front;Back", so blank fields between names are dropped.
			for (int i = 0; i < 10; ++i)
			{
				location = locationEdit[i].getText().trim();
				if (!(location.isEmpty()))
				{
					if (locationList.isEmpty())
						locationList = location;
					else
						locationList += ";" + location;
				}
			}
			// Returning here leaves the screen open and writes nothing, because no edit has been
			// made yet at this point.
			if (locationList.isEmpty())
			{
				program.showExceptionDialog(program.getLiteral("You must have at least one Location defined - Unable to Save Configuration"));
				return;
			}
			
			// See if we changed anything
			if (locationList.compareToIgnoreCase(locationText) != 0)
				editModuleLine("NewSessionScreen", "Locations", locationList);
		}

		// Get the AllowPartialQuantity setting from the screen for various screens
		boolval = fractionalQtyCheckBox.isChecked();
		
		// See if we changed anything
		if (boolval != fractionalQtys)
		{
			// The same value goes to every listed module found in combinedConfig, and absent
			// modules are skipped. editModuleLine itself does nothing for a module that is in
			// neither siteConfig nor baseConfig.
			if (combinedConfig.contains(">CountItemsScreen</Module>"))
				editModuleLine("CountItemsScreen", "AllowPartialQuantity", "" + boolval);
			if (combinedConfig.contains(">OpenSessionScreen</Module>"))
				editModuleLine("OpenSessionScreen", "AllowPartialQuantity", "" + boolval);
			if (combinedConfig.contains(">ReviewAdjustmentsScreen</Module>"))
				editModuleLine("ReviewAdjustmentsScreen", "AllowPartialQuantity", "" + boolval);
			if (combinedConfig.contains(">EditVendorReceiptsScreen</Module>"))
				editModuleLine("EditVendorReceiptsScreen", "AllowPartialQuantity", "" + boolval);
			if (combinedConfig.contains(">ReviewReceiptsScreen</Module>"))
				editModuleLine("ReviewReceiptsScreen", "AllowPartialQuantity", "" + boolval);
			if (combinedConfig.contains(">SelectReceiptsScreen</Module>"))
				editModuleLine("SelectReceiptsScreen", "AllowPartialQuantity", "" + boolval);
			if (combinedConfig.contains(">ResendAdjustmentsScreen</Module>"))
				editModuleLine("ResendAdjustmentsScreen", "AllowPartialQuantity", "" + boolval);
			if (combinedConfig.contains(">ResendReceiptsScreen</Module>"))
				editModuleLine("ResendReceiptsScreen", "AllowPartialQuantity", "" + boolval);
		}
		
	    // Get the ShowImportReminder setting from the screen for the OpenSessionScreen module
	    boolval = showInventoryImportReminderCheckBox.isChecked();
	    // The reminder setting is written whenever OpenSessionScreen exists, without any
	    // comparison to the loaded value. A save with that module present therefore always marks
	    // the configuration as changed.
	    if (boolval)
	    {
	    	showInventoryImportReminder = true;
			if (combinedConfig.contains(">OpenSessionScreen</Module>"))
			{
				// Save the setting
				editModuleLine("OpenSessionScreen", "ShowImportReminder", "" + boolval);
				
				// Get the ImportReminderInterval setting from the screen
				val = importReminderIntervalEditView.getText().trim();
				// The trimmed text is written even when it is not a number, so "abc" is stored as
				// ImportReminderInterval=abc; only the in-memory interval falls back to 0.
				editModuleLine("OpenSessionScreen", "ImportReminderInterval", val);
				try 
    			{ 
					importReminderInterval = Integer.parseInt(val); 
    			} 
    			catch (Exception ex) 
    			{ 
    				importReminderInterval = 0;
    			}
			}
	    }
	    else
	    {
	    	showInventoryImportReminder = false;
			if (combinedConfig.contains(">OpenSessionScreen</Module>"))
			{
				// Save the setting and remove the ImportReminderInterval setting
				editModuleLine("OpenSessionScreen", "ShowImportReminder", "" + boolval);
				// An empty value makes setParameterTag drop the ImportReminderInterval attribute,
				// together with the blank before it.
				editModuleLine("OpenSessionScreen", "ImportReminderInterval", "");
			}
	    }
	    
	    // Get the UseCameraScanner setting from the screen
	    boolval = useCameraScannerCheckBox.isChecked();
	    if (boolval)
	    {
	    	// The scanner module name depends only on useMLKit, which initialize fixes from the
	    	// API level.
	    	String scannerModule;
    		if (useMLKit)
    			scannerModule = "CameraScannerML";	// Uses MLKit
    		else
    			scannerModule = "CameraScanner";
	    	
	    	// If we changed anything change the parameters in various screens to work with
	    	// the camera scanner
	    	if (boolval != useCameraScanner)
	    	{
				// Turning the scanner on sets Height 30 and Rows 4 on the search screens and
				// copies the scanner module into the site text. This block runs only on the change
				// from off to on.
				if (combinedConfig.contains(">SearchItemsScreen</Module>"))
					editModuleLine("SearchItemsScreen", "Height", "30");
				if (combinedConfig.contains(">SearchItemsScreen</Module>"))
					editModuleLine("SearchItemsScreen", "Rows", "4");
				if (combinedConfig.contains(">SearchAdjustmentItemsScreen</Module>"))
					editModuleLine("SearchAdjustmentItemsScreen", "Height", "30");
				if (combinedConfig.contains(">SearchAdjustmentItemsScreen</Module>"))
					editModuleLine("SearchAdjustmentItemsScreen", "Rows", "4");
				if (combinedConfig.contains(">SearchPriceChangeScreen</Module>"))
					editModuleLine("SearchPriceChangeScreen", "Height", "30");
				if (combinedConfig.contains(">SearchPriceChangeScreen</Module>"))
					editModuleLine("SearchPriceChangeScreen", "Rows", "4");

	    		// Save the setting by adding the scanner module to the site configuration
				editModuleLine(scannerModule, "", "");
	    	}
	    	// If the combined text still holds the other scanner module, its site line is removed
	    	// and the current module is copied in. removeModuleLine edits only siteConfig.
	    	if (useMLKit && combinedConfig.contains(">CameraScanner</Module>"))
	    	{
	    		// Remove the old scanner module since we're now using MLKit
				removeModuleLine("CameraScanner");
				editModuleLine(scannerModule, "", "");
	    	}
	    	else if (!useMLKit && combinedConfig.contains(">CameraScannerML</Module>"))
	    	{
	    		// Remove the MLKit based module since we're no longer using MLKit
				removeModuleLine("CameraScannerML");
				editModuleLine(scannerModule, "", "");
	    	}
	    	
		    // Get the RemoveLeading setting from the screen for the camera scanner module
		    boolval = removeLeadingCheckBox.isChecked();
		    // Each scanner option is written only when it differs from its loaded flag, so boxes
		    // the user left alone keep their attributes unchanged.
		    if (boolval != removeLeading)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "RemoveLeading", "" + boolval);
		    }

		    // Get the RemoveTrailing setting from the screen for the camera scanner module
		    boolval = removeTrailingCheckBox.isChecked();
		    if (boolval != removeTrailing)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "RemoveTrailing", "" + boolval);
		    }
		    
		    // Get the various barcode type settings from the screen for the camera scanner module
		    boolval = doEAN8CheckBox.isChecked();
		    if (boolval != doEAN8)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "EAN8", "" + boolval);
		    }
		    boolval = doUPCECheckBox.isChecked();
		    if (boolval != doUPCE)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "UPCE", "" + boolval);
		    }
		    boolval = doISBN10CheckBox.isChecked();
		    if (boolval != doISBN10)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "ISBN10", "" + boolval);
		    }
		    boolval = doUPCACheckBox.isChecked();
		    if (boolval != doUPCA)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "UPCA", "" + boolval);
		    }
		    boolval = doEAN13CheckBox.isChecked();
		    if (boolval != doEAN13)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "EAN13", "" + boolval);
		    }
		    boolval = doISBN13CheckBox.isChecked();
		    if (boolval != doISBN13)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "ISBN13", "" + boolval);
		    }
		    // The ISBN box is added to the layout only when useMLKit is true. Without MLKit the
		    // box cannot be clicked and keeps whatever OptionsView preloaded into it.
		    boolval = doISBNCheckBox.isChecked();
		    if (boolval != doISBN)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "ISBN", "" + boolval);
		    }
		    boolval = doI25CheckBox.isChecked();
		    if (boolval != doI25)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "I25", "" + boolval);
		    }
		    boolval = doDATABARCheckBox.isChecked();
		    if (boolval != doDATABAR)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "DATABAR", "" + boolval);
		    }
		    boolval = doDATABAREXPCheckBox.isChecked();
		    if (boolval != doDATABAREXP)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "DATABAREXP", "" + boolval);
		    }
		    boolval = doCODABARCheckBox.isChecked();
		    if (boolval != doCODABAR)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "CODABAR", "" + boolval);
		    }
		    boolval = doCODE39CheckBox.isChecked();
		    if (boolval != doCODE39)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "CODE39", "" + boolval);
		    }
		    boolval = doPDF417CheckBox.isChecked();
		    if (boolval != doPDF417)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "PDF417", "" + boolval);
		    }
		    boolval = doQRCODECheckBox.isChecked();
		    if (boolval != doQRCODE)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "QRCODE", "" + boolval);
		    }
		    boolval = doCODE93CheckBox.isChecked();
		    if (boolval != doCODE93)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "CODE93", "" + boolval);
		    }
		    boolval = doCODE128CheckBox.isChecked();
		    if (boolval != doCODE128)
		    {
			    // Save the setting
		    	editModuleLine(scannerModule, "CODE128", "" + boolval);
		    }
	    }
	    else
	    {
			// Change the parameters in various screens to work without the camera scanner
			if (combinedConfig.contains(">SearchItemsScreen</Module>"))
				editModuleLine("SearchItemsScreen", "Height", "100");
			if (combinedConfig.contains(">SearchItemsScreen</Module>"))
				editModuleLine("SearchItemsScreen", "Rows", "9");
			if (combinedConfig.contains(">SearchAdjustmentItemsScreen</Module>"))
				editModuleLine("SearchAdjustmentItemsScreen", "Height", "100");
			if (combinedConfig.contains(">SearchAdjustmentItemsScreen</Module>"))
				editModuleLine("SearchAdjustmentItemsScreen", "Rows", "9");
			if (combinedConfig.contains(">SearchPriceChangeScreen</Module>"))
				editModuleLine("SearchPriceChangeScreen", "Height", "100");
			if (combinedConfig.contains(">SearchPriceChangeScreen</Module>"))
				editModuleLine("SearchPriceChangeScreen", "Rows", "9");

	    	if (useMLKit)
	    		removeModuleLine("CameraScannerML");	// Uses MLKit
	    	else
	    		removeModuleLine("CameraScanner");
	    }
	    
	    // The site text is saved under "AccuCount-SiteSettings_" plus the orientation, while
	    // getConfigs reads siteConfig from "SiteSettings_" plus the orientation.
	    if (configHasChanged)
	    {
	    	// If anything has changed write out the new site configuration file
	    	program.saveConfig("AccuCount-SiteSettings_" + orientationName, siteConfig);
	    }
		// The screen is left after every save that passes the location check, whether or not
		// anything was written.
		program.hideViews();
		program.showPreviousScreen();
    }
    
    /**
     * Copies module attributes from a configuration text into the flag fields that OptionsView
     * preloads and saveConfig compares against. Element i of the returned list is a module's text,
     * and element i of elementAttributes is its attribute table.
     */
    public void loadValues(String config)
    {
		String data;
		Hashtable attributes;
		String name;
		Vector<Hashtable> elementAttributes = new Vector<Hashtable>();

		// These flags start false, so only an attribute equal to True in any letter case turns
		// them on. doISBN, the reminder fields and the location fields are not reset here and keep
		// earlier values unless a module sets them.
		configHasChanged = false;
		fractionalQtys = false;
		useCameraScanner = false;
		removeLeading = false;
		removeTrailing = false;
		doEAN8 = false;
		doUPCE = false;
		doISBN10 = false;
		doUPCA = false;
		doEAN13 = false;
		doISBN13 = false;
		doI25 = false;
		doDATABAR = false;
		doDATABAREXP = false;
		doCODABAR = false;
		doCODE39 = false;
		doPDF417 = false;
		doQRCODE = false;
		doCODE93 = false;
		doCODE128 = false;
		
	    // Get all modules
	    Vector<String> elements = Utility.getElementList("Module", config, elementAttributes);
	    int size = elements.size();
	    for (int i = 0; i < size; ++i)
	    {
	    	name = elements.get(i);
	    	attributes = elementAttributes.get(i);

	        // Get the locations
    		if (name.contains("NewSessionScreen"))
    		{
    		    // A missing Locations attribute becomes empty and leaves locationNames as it was;
    		    // "A;B;C" gives three names for the first three fields.
    		    locationText = (String)attributes.get("Locations");
    		    if (locationText == null)
    		    	locationText = "";
    			if (!(locationText.isEmpty()))
					locationNames = locationText.split(";");
    		}
    		     		
	        // Get the AllowPartialQuantity setting for various screens
    		if (name.contains("CountItemsScreen") || name.contains("OpenSessionScreen") || name.contains("ReviewAdjustmentsScreen") || name.contains("EditVendorReceiptsScreen") || name.contains("ReviewReceiptsScreen") || 
    			name.contains("SelectReceiptsScreen") || name.contains("ResendAdjustmentsScreen") || name.contains("ResendReceiptsScreen"))
    		{
        	    // fractionalQtys becomes true if any of these modules has AllowPartialQuantity
        	    // True. Matching uses contains, so any module name that contains one of these
        	    // names also counts.
        	    data = (String)attributes.get("AllowPartialQuantity");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    fractionalQtys = true;
    		}
    		    		
    		if (name.contains("OpenSessionScreen"))
    		{
	    		// Get the ShowImportReminder setting for the OpenSessionScreen module
        	    data = (String)attributes.get("ShowImportReminder");
        	    // Only an explicit False turns the reminder off; a missing attribute means the
        	    // reminder is on.
        	    if (data != null && data.equalsIgnoreCase("False"))
        	    	showInventoryImportReminder = false;
        	    else
        	    	showInventoryImportReminder = true;
        	    
        	    if (showInventoryImportReminder)
        	    {
        		    // Get the ImportReminderInterval setting
        		    data = (String)attributes.get("ImportReminderInterval");
        	    	// A missing or blank interval keeps the previous importReminderInterval, and a
        	    	// non-numeric one becomes 0.
        	    	if (data != null && !data.isEmpty())
        	    	{
						try 
						{ 
							importReminderInterval = Integer.parseInt(data); 
						} 
						catch (Exception ex) 
						{
							importReminderInterval = 0;
						}
        	    	}
        	    }
    		}
    		
        	// contains matches both CameraScanner and CameraScannerML, so either module turns the
        	// scanner on and supplies the option flags.
        	if (name.contains("CameraScanner"))
        	{
        		// Get all the settings for whichever camera scanner module is being used
        		
        		useCameraScanner = true;

        		// Get the RemoveLeading and RemoveTrailing parameters
        	    data = (String)attributes.get("RemoveLeading");
        	    if (data != null && data.equalsIgnoreCase("True"))
        	    	removeLeading = true;
        	    data = (String)attributes.get("RemoveTrailing");
        	    if (data != null && data.equalsIgnoreCase("True"))
        	    	removeTrailing = true;
        	    
	    		// Get the various barcode type settings
        	    data = (String)attributes.get("EAN8");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doEAN8 = true;
        	    data = (String)attributes.get("UPCE");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doUPCE = true;
        	    data = (String)attributes.get("ISBN10");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doISBN10 = true;
        	    data = (String)attributes.get("ISBN");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doISBN = true;
        	    data = (String)attributes.get("UPCA");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doUPCA = true;
        	    data = (String)attributes.get("EAN13");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doEAN13 = true;
        	    data = (String)attributes.get("ISBN13");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doISBN13 = true;
        	    data = (String)attributes.get("I25");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doI25 = true;
        	    data = (String)attributes.get("DATABAR");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doDATABAR = true;
        	    data = (String)attributes.get("DATABAREXP");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doDATABAREXP = true;
        	    data = (String)attributes.get("CODABAR");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doCODABAR = true;
        	    data = (String)attributes.get("CODE39");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doCODE39 = true;
        	    data = (String)attributes.get("PDF417");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doPDF417 = true;
        	    data = (String)attributes.get("QRCODE");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doQRCODE = true;
        	    data = (String)attributes.get("CODE93");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doCODE93 = true;
        	    data = (String)attributes.get("CODE128");
        	    if (data != null && data.equalsIgnoreCase("True"))
        		    doCODE128 = true;
		    }
    	}
    }
    
    /**
     * Edits one attribute of a module line and prefers the site copy. A module found only in
     * baseConfig is copied into siteConfig with the edit applied. A module in neither text leaves
     * siteConfig and configHasChanged untouched. An empty tagName copies a line across unchanged,
     * which is how saveConfig adds a scanner module.
     */
    public void editModuleLine(String module, String tagName, String tagValue)
    {
    	// Edit the module line in the site configuration, or copy it from the base configuration if the site doesn't have it yet
    	String line = getModuleLine(module, siteConfig);
    	if (!(line.isEmpty()))
    	{
    		configHasChanged = true;
    		setParameterTag(line, tagName, tagValue, false);
    	}
    	else
    	{
    		line = getModuleLine(module, baseConfig);
    		if (!(line.isEmpty()))
    		{
        		configHasChanged = true;
        		setParameterTag(line, tagName, tagValue, true);
    		}
    	}
    }
    
    public void removeModuleLine(String module)
    {
    	// When no line is found, getModuleLine returns "", and replacing "" with "" leaves the
    	// text as it was, but configHasChanged is still set.
    	String line = getModuleLine(module, siteConfig);
    	siteConfig = siteConfig.replace(line, "");		// Remove the line
		configHasChanged = true;
    }
 
    /**
     * Returns the whole element for a module, from its opening "<" through the closing tag, or ""
     * when it is not found. The search runs backward from the closing text: for "<Module
     * Rows=4>SearchItemsScreen</Module>", end is the index of "SearchItemsScreen", j is the ">"
     * that ends the opening tag, and start is its "<".
     */
    public String getModuleLine(String module, String buf)
    {
    	String endtag;
    	int start, end, j;
    	
    	// "Settings" is matched by its closing tag alone; any other name is matched as the element
    	// text directly before "</Module>", and only the first occurrence in buf is used.
    	if (module.compareToIgnoreCase("Settings") == 0)
    	// Settings are stored in an XML tag
    		endtag = "</Settings>";
    	else
    		endtag = module + "</Module>";	// Modules are stored in an XML tag
    	
    	// Find the end of the entry
    	end = buf.indexOf(endtag);
    	// When the end tag is missing, end is -1, both lastIndexOf calls return -1, and the end >
    	// start test fails, so the result is "".
    	j = buf.lastIndexOf(">", end);	// Find last ">"
    	start = buf.lastIndexOf("<", j);	// Find last "<"
		
		if (end > start)
			// Get the found entry
			return buf.substring(start, end + endtag.length());
		else
			return "";
    }
    
    /**
     * Sets, replaces or removes one name=value attribute in the opening tag of buf, a module line
     * taken from siteConfig or baseConfig, and stores the result in siteConfig. A site line is
     * swapped in place, while a base line is appended as a new copy. Values are written without
     * quotes, and an empty tagValue removes the attribute.
     */
    public void setParameterTag(String buf, String tagName, String tagValue, boolean fromBaseConfig)
    {
    	StringBuilder builder = new StringBuilder(buf);
	    String[] entries;
	    String value;
	    int i, j;
	    boolean found;
    	
    	// An empty tagName always takes the else branch, whatever fromBaseConfig is, so the line
    	// is appended to siteConfig as it stands.
    	if (!fromBaseConfig && !tagName.isEmpty())
    	{
    		// The line is already in the site configuration, so edit it in place
    		i = buf.indexOf(tagName + "=");
    		// j is the first ">" in buf, which ends the opening tag, so the attribute text
    		// examined runs from the match up to that point.
    		j = buf.indexOf(">");
    		found = false;
	    	if (i > -1)
	    	{
	    		// Find the end of the existing tag attribute
	    		value = buf.substring(i, j);
		    	// Walks the space-separated words from the attribute onward, so that a value
		    	// containing spaces is kept whole. For "Locations=A B;C Rows=4", the first word
		    	// gives "Locations=A", "B;C" has no "=" and is appended, and "Rows=4" stops the
		    	// loop, leaving "Locations=A B;C".
		    	entries = value.split(" ");
		    	value = "";
		    	for (int k = 0; k < entries.length; ++k)
		    	{
		    		if (found == true && entries[k].contains("="))
		    			break;		// Don't process rest of entry
		    		
		    		String[] parms = entries[k].split("=");
		    		if (found == false && parms[0].compareToIgnoreCase(tagName) == 0)
		    			found = true;		// We found the tag attribute parameter
		    		if (parms.length > 1)
		    			value = parms[0].trim() + "=" + parms[1];
		    		else
		    			value += " " + parms[0];
		    	}
	    		// j now marks the end of the old attribute text; for "Rows=4" starting at i, j is
	    		// i + 6.
	    		if (found == true)
	    			j = i + value.length();
	    	}
    		if (i > -1 && j > i)
    		{
    			// Replace old value
    			if (tagValue.isEmpty() == false)
    				value = tagName + "=" + tagValue;
    			else
    			{
    				value = "";
    				// Clearing an attribute also removes the blank in front of it, so " Rows=4"
    				// disappears entirely and no double space is left.
    				if (i > 0 && buf.substring(i-1, i).compareTo(" ") == 0)
    					i = i - 1;	// Remove blank
    			}
    			// In "<Module Rows=4 Height=30>", setting Rows to 9 replaces exactly "Rows=4" with
    			// "Rows=9".
    			builder.replace(i, j, value);
    		}
    		else if (!tagValue.isEmpty())
    			// Insert new tag
    			builder.insert(buf.indexOf(">"), " " + tagName + "=" + tagValue);
    		// A missing attribute is inserted just before the first ">", so "<Module>X</Module>"
    		// becomes "<Module EAN8=true>X</Module>". String.replace rewrites every identical copy
    		// of the line in siteConfig.
    		siteConfig = siteConfig.replace(buf, builder.toString()); // Replace the old line with the new one
    	}
    	else
    	{
    		// The line comes from the base configuration, so add the edited copy to the site configuration
    		j = buf.indexOf(">");			// Find end of this tag
    		// Same attribute search as above, but the edited copy is appended to siteConfig
    		// instead of replacing an existing line there.
    		if (!(tagName.isEmpty()))
    		{
	    		i = buf.indexOf(tagName + "=");
	    		found = false;
		    	if (i > -1)
		    	{
		    		// Find the end of the existing tag attribute
		    		value = buf.substring(i, j);
			    	entries = value.split(" ");
			    	value = "";
			    	for (int k = 0; k < entries.length; ++k)
			    	{
			    		if (found == true && entries[k].contains("="))
			    			break;		// Don't process rest of entry
			    		
			    		String[] parms = entries[k].split("=");
			    		if (found == false && parms[0].compareToIgnoreCase(tagName) == 0)
			    			found = true;		// We found the tag attribute parameter
			    		if (parms.length > 1)
			    			value = parms[0].trim() + "=" + parms[1];
			    		else
			    			value += " " + parms[0];
			    	}
		    		if (found == true)
		    			j = i + value.length();
		    	}
	    		if (i > -1 && j > i)
	    		{
	    			// Replace old value
	    			if (tagValue.isEmpty() == false)
	    				value = tagName + "=" + tagValue;
	    			else
	    			{
	    				value = "";
	    				if (i > 0 && buf.substring(i-1, i).compareTo(" ") == 0)
	    					i = i - 1;	// Remove blank
	    			}
	    			builder.replace(i, j, value);
	    		}
	    		else
	    			// Insert new tag
	    			builder.insert(buf.indexOf(">"), " " + tagName + "=" + tagValue);
    		}
    		// The copy is framed with CRLF line breaks, so each added module starts on its own
    		// line.
    		siteConfig += "\r\n" + builder.toString() + "\r\n";	// We must add new lines, so text isn't all on one line
    	}    	
    }
    
	/**
	 * True only after initialize has created main and while show has left it visible.
	 */
	public boolean isShowing()
	{
		return (main != null && main.getVisibility() == View.VISIBLE);
	}
	
	public void hide()
	{
		if (main != null)
			main.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Switches the host orientation, reloads the configuration and rebuilds the whole screen, so
	 * unsaved edits from a previous showing are discarded. If getConfigs fails, its error dialog
	 * is the only result and the frame is left as it was.
	 */
	public void show()
	{
		if (portrait)
			program.setPortrait();
		else
			program.setLandscape();
		
		if (!getConfigs())		// Get any current configurations for this device
			return;	// Error getting configurations from site
		// loadValues must run before OptionsView is built, because the OptionsView constructor
		// preloads each control from the flags that loadValues sets.
		loadValues(combinedConfig);
		
    	// Output the fields
        OptionsView page = new OptionsView(program.getContext());
        // The old views are dropped and new layouts are created on every call, so the control
        // fields always point at the latest OptionsView.
        main.removeAllViews();
        mainView = new LinearLayout(program.getContext());
        headingView = new LinearLayout(program.getContext());
        buttonView = new LinearLayout(program.getContext());
        mainView.setFocusable(false);
        headingView.setFocusable(false);
        buttonView.setFocusable(false);
        headingView.setBackgroundColor(Color.BLACK);
        buttonView.setBackgroundColor(Color.rgb(75, 75, 75));
    	mainView.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(viewLeft, viewTop, 0, 0);
		params.gravity = Gravity.TOP;
        mainView.setOrientation(LinearLayout.VERTICAL);
        headingView.setOrientation(LinearLayout.VERTICAL);
        headingView.setGravity(Gravity.CENTER);

        // Heading
		TextView textView = new TextView(program.getContext());
		textView.setBackgroundColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextColor(Color.LTGRAY);
		textView.setText(program.getLiteral("Settings for Device"));
		textView.setTextSize(fontSize);

    	// Create "Done" button
		doneButton = new Button(program.getContext());
		doneButton.setText(program.getLiteral("Save"));
		doneButton.setGravity(Gravity.CENTER);
		doneButton.setTextColor(Color.BLACK);
		doneButton.setTextSize(fontSize);
		doneButton.setTypeface(typeface);
		doneButton.setId(7009);

    	// Setup background for button
		StateListDrawable drawable = new StateListDrawable();		
		// getIdentifier returns 0 for a missing resource, so each button image falls back to the
		// "number" drawable.
		int id = program.getActivity().getResources().getIdentifier("greenup", "drawable", program.getActivity().getPackageName());
		if (id <= 0)
			id = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
		int inid = program.getActivity().getResources().getIdentifier("greendown", "drawable", program.getActivity().getPackageName());
		if (inid <= 0)
			inid = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
		int inid2 = program.getActivity().getResources().getIdentifier("numberdown", "drawable", program.getActivity().getPackageName());
		if (inid2 <= 0)
			inid2 = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
		// A StateListDrawable uses the first state set that matches, so pressed wins over focused
		// and enabled; the empty set added last is the default.
		drawable.addState(new int[] {android.R.attr.state_pressed}, program.getActivity().getResources().getDrawable(inid));
		drawable.addState(new int[] {android.R.attr.state_focused}, program.getActivity().getResources().getDrawable(id));
		drawable.addState(new int[] {android.R.attr.state_enabled}, program.getActivity().getResources().getDrawable(id));
		drawable.addState(new int[] {-android.R.attr.state_checkable}, program.getActivity().getResources().getDrawable(inid2));
		drawable.addState(new int[] { }, program.getActivity().getResources().getDrawable(id));

    	// Register the onClick listeners for the button
		doneButton.setBackgroundDrawable(drawable);
		doneButton.setPadding(0, 0, 0, 0);
		doneButton.setEnabled(true);
		doneButton.setFocusable(false);
		// Save runs saveConfig, which may stop at the location check and leave this screen open.
		doneButton.setOnClickListener(
        	new View.OnClickListener() 
            {
            	public void onClick(View view) 
                {   	
    				saveConfig();
            	}
            }
		);

		buttonView.setGravity(Gravity.CENTER);
    	LinearLayout.LayoutParams params1, params2, params3, params4;
        // Vertical split of mainView: the heading is headingHigh tall, the options page row * 7
        // and the button strip row * 2 + border. With row 172 and border 43, that gives 172, 1204
        // and 387 pixels.
        params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headingHigh);
	    params1.gravity = Gravity.TOP;
	    params1.setMargins(0, 0, 0, 0);
	    params2 = new LinearLayout.LayoutParams(viewWide, LinearLayout.LayoutParams.WRAP_CONTENT);
	    params2.gravity = Gravity.CENTER;
	    params2.setMargins(0, 0, 0, 0);
	    params3 = new LinearLayout.LayoutParams(viewWide, row * 7);
	    params3.gravity = Gravity.CENTER;
	    params3.setMargins(0, 0, 0, 0);
	    params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, row * 2 + border);
	    params4.gravity = Gravity.BOTTOM;
	    params4.setMargins(0, 0, 0, 0);
		// The button is two thirds of viewWide wide and one row high, placed half a row below the
		// top of the strip; at viewWide 1080 and row 172 that is 720 by 172 pixels.
		LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(((viewWide / 3) * 2), row);
	    params9.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		params9.setMargins(border, row / 2, border, 0);
		headingView.addView(textView, params2);
		buttonView.addView(doneButton, params9);
		mainView.addView(headingView, params1);
		mainView.addView(page, params3);
		mainView.addView(buttonView, params4);
		main.addView(mainView, params);
		mainView.requestLayout();
		main.setVisibility(View.VISIBLE);
		main.bringToFront();
		main.invalidate();
	}
	
    /**
     * A scrollable page holding every settings control. The constructor creates the controls in
     * the outer class's fields, lays them out for portrait or landscape, wires the dependent check
     * boxes and preloads everything from the loaded flags. Its own border and main fields hide the
     * outer fields of the same names inside this class.
     */
    public class OptionsView extends LinearLayout
    {
		LinearLayout mainLayout = null;
		LinearLayout main = null;
		ScrollView scrollLayout = null;
	   	int border = 20;
	   	int column = 0;
	   	Context context;
	    
	    public OptionsView(Context context)
	    {
	    	super(context);
	    	
	    	this.context = context;
	    	// Portrait uses one full-width column less 20 pixels on each side, while landscape
	    	// uses a fifth of viewWide so that several controls fit on a row. At viewWide 1080
	    	// that is 1040 or 216.
	    	if (portrait)
	    		// Figure out how wide each column should be
	    		column = viewWide - (border * 2);
	    	else
	    		column = viewWide / 5;
	    	
	    	// Use a ScrollView so we can have a scroll bar when we add a lot of controls
	    	mainLayout = new LinearLayout(program.getContext());
	    	mainLayout.setOrientation(LinearLayout.VERTICAL);
	    	mainLayout.setBackgroundColor(background);
	    	main = new LinearLayout(program.getContext());
	    	main.setOrientation(LinearLayout.VERTICAL);
			scrollLayout = new ScrollView(program.getContext());
	    	scrollLayout.setFocusable(false);
	    	scrollLayout.setSmoothScrollingEnabled(true);
	    	scrollLayout.setScrollbarFadingEnabled(false);
			FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params6.gravity = Gravity.CENTER_VERTICAL;
			main.setGravity(Gravity.CENTER_VERTICAL);
			main.setLayoutParams(params6);
	    	
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	   		params.setMargins(0, 0, 0, 0);
	    	params.gravity = Gravity.TOP;
	    	// Section headers are half of viewWide less the border wide, or in portrait one column
	    	// less the border; params3 makes each control a column plus a border wide.
	    	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((viewWide / 2) - border, LinearLayout.LayoutParams.WRAP_CONTENT);
	   		params2.setMargins(border, border, 0, 0);
	    	if (portrait)
		    	params2.width = column - border;
	    	LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(column + border, LinearLayout.LayoutParams.WRAP_CONTENT);
	   		params3.setMargins(border, (border / 2), 0, 0);
	   		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	   		params4.setMargins(0, 0, 0, 0);

    		// Headers
	    	SettingsSectionHeader sectionHeader1 = new SettingsSectionHeader(program.getContext(), program.getLiteral("Location Names"));
	    	SettingsSectionHeader sectionHeader2 = new SettingsSectionHeader(program.getContext(), program.getLiteral("Accounting Options"));
	    	SettingsSectionHeader sectionHeader3 = new SettingsSectionHeader(program.getContext(), program.getLiteral("Camera Scanner Options"));
    		SettingsSectionHeader sectionHeader4 = new SettingsSectionHeader(program.getContext(), program.getLiteral("Barcode Options"));
    		SettingsSectionHeader sectionHeader5 = new SettingsSectionHeader(program.getContext(), "");

    		// Locations
    		location1EditView = new SettingsEditView(program.getContext(), program.getLiteral("Location 1:"), ((column / 3) * 2) - border, (column / 3) + (border / 2), false);
    		location2EditView = new SettingsEditView(program.getContext(), program.getLiteral("Location 2:"), ((column / 3) * 2) - border, (column / 3) + (border / 2), false);
    		location3EditView = new SettingsEditView(program.getContext(), program.getLiteral("Location 3:"), ((column / 3) * 2) - border, (column / 3) + (border / 2), false);
    		location4EditView = new SettingsEditView(program.getContext(), program.getLiteral("Location 4:"), ((column / 3) * 2) - border, (column / 3) + (border / 2), false);
    		location5EditView = new SettingsEditView(program.getContext(), program.getLiteral("Location 5:"), ((column / 3) * 2) - border, (column / 3) + (border / 2), false);
    		location6EditView = new SettingsEditView(program.getContext(), program.getLiteral("Location 6:"), ((column / 3) * 2) - border, (column / 3) + (border / 2), false);
    		location7EditView = new SettingsEditView(program.getContext(), program.getLiteral("Location 7:"), ((column / 3) * 2) - border, (column / 3) + (border / 2), false);
    		location8EditView = new SettingsEditView(program.getContext(), program.getLiteral("Location 8:"), ((column / 3) * 2) - border, (column / 3) + (border / 2), false);
    		location9EditView = new SettingsEditView(program.getContext(), program.getLiteral("Location 9:"), ((column / 3) * 2) - border, (column / 3) + (border / 2), false);
    		location10EditView = new SettingsEditView(program.getContext(), program.getLiteral("Location 10:"), ((column / 3) * 2) - border, (column / 3) + (border / 2), false);

    		// Accounting options
    		fractionalQtyCheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("Allow Fractional Quantities"));
    		showInventoryImportReminderCheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("Show Inventory Import Reminder"));
    		// numbers set to true gives a digit keyboard. At column 1040, the label takes 780 + 10
    		// = 790 pixels and the field 260 - 20 = 240.
    		importReminderIntervalEditView = new SettingsEditView(program.getContext(), program.getLiteral("Reminder Interval (Days):"), (column / 4) - border, ((column / 4) * 3) + (border / 2), true);
    		useCameraScannerCheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("Enable Camera Scanner"));
    		
    		// Barcode options
    		removeLeadingCheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("Remove Leading Digit"));
    		removeTrailingCheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("Remove Trailing Digit"));
    		doEAN8CheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("EAN8"));
    		doUPCECheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("UPCE"));
    		doISBN10CheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("ISBN10"));
    		doUPCACheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("UPCA"));
    		doEAN13CheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("EAN13"));
    		doISBN13CheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("ISBN13"));
    		doISBNCheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("ISBN"));
    		doI25CheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("I25"));
    		doDATABARCheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("DATABAR"));
    		doDATABAREXPCheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("DATABAREXP"));
    		doCODABARCheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("CODABAR"));
    		doCODE39CheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("CODE39"));
    		doPDF417CheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("PDF417"));
    		doQRCODECheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("QRCODE"));
    		doCODE93CheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("CODE93"));
    		doCODE128CheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("CODE128"));
	    	
	    	// Portrait places one control per line inside a single vertical list.
	    	if (portrait == true)
	    	{
	    		// Put the settings in a vertical list because we are in Portrait mode	    		
	    		// Locations
	    		mainLayout.addView(sectionHeader1, params2);
	        	mainLayout.addView(location1EditView, params3);
	        	mainLayout.addView(location2EditView, params3);	 	
	        	mainLayout.addView(location3EditView, params3);	    	
	        	mainLayout.addView(location4EditView, params3);
	        	mainLayout.addView(location5EditView, params3);	    	
	        	mainLayout.addView(location6EditView, params3);
	        	mainLayout.addView(location7EditView, params3);
	        	mainLayout.addView(location8EditView, params3);
	        	mainLayout.addView(location9EditView, params3);	    	
	        	mainLayout.addView(location10EditView, params3);

	    		// Accounting Options
				mainLayout.addView(sectionHeader2, params2);
	        	mainLayout.addView(fractionalQtyCheckBox, params3);
	        	mainLayout.addView(showInventoryImportReminderCheckBox, params3);
	        	mainLayout.addView(importReminderIntervalEditView, params3);

				// Camera Scanner Options
				mainLayout.addView(sectionHeader3, params2);
	        	mainLayout.addView(useCameraScannerCheckBox, params3);

	        	// Barcode Options
				mainLayout.addView(sectionHeader4, params2);
	        	mainLayout.addView(removeLeadingCheckBox, params3);	    	
	        	mainLayout.addView(removeTrailingCheckBox, params3);	    	
	    		// With MLKit, ISBN replaces ISBN10 and ISBN13, and I25 and the DataBar types are
	    		// not offered. saveConfig also writes the ISBN attribute.
	    		if (useMLKit)
	    		{
	    			// Barcode types offered with MLKit
		    		mainLayout.addView(doEAN8CheckBox, params3);
		    		mainLayout.addView(doEAN13CheckBox, params3);
		    		mainLayout.addView(doUPCACheckBox, params3);
		    		mainLayout.addView(doUPCECheckBox, params3);
		    		mainLayout.addView(doISBNCheckBox, params3);
		    		mainLayout.addView(doCODABARCheckBox, params3);
		    		mainLayout.addView(doPDF417CheckBox, params3);
		    		mainLayout.addView(doQRCODECheckBox, params3);
		    		mainLayout.addView(doCODE39CheckBox, params3);
		    		mainLayout.addView(doCODE93CheckBox, params3);
		    		mainLayout.addView(doCODE128CheckBox, params3);
	    		}
	    		else
	    		{
	    			// Barcode types offered without MLKit
		    		mainLayout.addView(doEAN8CheckBox, params3);
		    		mainLayout.addView(doUPCECheckBox, params3);
		    		mainLayout.addView(doISBN10CheckBox, params3);
		    		mainLayout.addView(doUPCACheckBox, params3);
		    		mainLayout.addView(doEAN13CheckBox, params3);
		    		mainLayout.addView(doISBN13CheckBox, params3);
		    		mainLayout.addView(doI25CheckBox, params3);
		    		mainLayout.addView(doDATABARCheckBox, params3);
		    		mainLayout.addView(doDATABAREXPCheckBox, params3);
		    		mainLayout.addView(doCODABARCheckBox, params3);
		    		mainLayout.addView(doCODE39CheckBox, params3);
		    		mainLayout.addView(doPDF417CheckBox, params3);
		    		mainLayout.addView(doQRCODECheckBox, params3);
		    		mainLayout.addView(doCODE93CheckBox, params3);
		    		mainLayout.addView(doCODE128CheckBox, params3);
	    		}

				// Empty footer
				mainLayout.addView(sectionHeader5, params2);
	        }
	        else
	        {
	        	// In Landscape mode use as many columns and rows as we can to make the screen look nice
	       		mainLayout.addView(sectionHeader1, params2);
		       	SettingsLineLayout linesLayout1 = new SettingsLineLayout(program.getContext());
	        	linesLayout1.addView(location1EditView, params3);	
	        	linesLayout1.addView(location2EditView, params3);	 
	        	linesLayout1.addView(location3EditView, params3);
	        	linesLayout1.addView(location4EditView, params3);	
		        mainLayout.addView(linesLayout1, params4);

		       	SettingsLineLayout linesLayout2 = new SettingsLineLayout(program.getContext());
	        	linesLayout2.addView(location5EditView, params3);
	        	linesLayout2.addView(location6EditView, params3);
	        	linesLayout2.addView(location7EditView, params3);
	        	linesLayout2.addView(location8EditView, params3);
		        mainLayout.addView(linesLayout2, params4);

		       	SettingsLineLayout linesLayout3 = new SettingsLineLayout(program.getContext());
	        	linesLayout3.addView(location9EditView, params3);
	        	linesLayout3.addView(location10EditView, params3);
		        mainLayout.addView(linesLayout3, params4);

	       		mainLayout.addView(sectionHeader2, params2);
		       	SettingsLineLayout linesLayout4 = new SettingsLineLayout(program.getContext());
	        	linesLayout4.addView(fractionalQtyCheckBox, params3);
	        	linesLayout4.addView(showInventoryImportReminderCheckBox, params3);
	        	linesLayout4.addView(importReminderIntervalEditView, params3);
		        mainLayout.addView(linesLayout4, params4);

	       		mainLayout.addView(sectionHeader3, params2);
		       	SettingsLineLayout linesLayout5 = new SettingsLineLayout(program.getContext());
	        	linesLayout5.addView(useCameraScannerCheckBox, params3);
		        mainLayout.addView(linesLayout5, params4);

	       		mainLayout.addView(sectionHeader4, params2);
		       	SettingsLineLayout linesLayout6 = new SettingsLineLayout(program.getContext());
	        	// removeLeading and removeTrailing go straight into mainLayout, one per line, and
	        	// linesLayout6 is added without any children.
	        	mainLayout.addView(removeLeadingCheckBox, params3);	
	        	mainLayout.addView(removeTrailingCheckBox, params3);	
		        mainLayout.addView(linesLayout6, params4);

		    	// In landscape the barcode boxes sit two to a row, in the same sets as the
		    	// portrait lists.
		    	if (useMLKit)
		    	{
		    		// Barcode types offered with MLKit
		        	SettingsLineLayout linesLayout7 = new SettingsLineLayout(program.getContext());
		        	linesLayout7.addView(doEAN8CheckBox, params3);
		        	linesLayout7.addView(doEAN13CheckBox, params3);
			        mainLayout.addView(linesLayout7, params4);

			       	SettingsLineLayout linesLayout8 = new SettingsLineLayout(program.getContext());
		        	linesLayout8.addView(doUPCACheckBox, params3);
		        	linesLayout8.addView(doUPCECheckBox, params3);
			        mainLayout.addView(linesLayout8, params4);

			       	SettingsLineLayout linesLayout9 = new SettingsLineLayout(program.getContext());
		        	linesLayout9.addView(doISBNCheckBox, params3);
		        	linesLayout9.addView(doCODABARCheckBox, params3);
			        mainLayout.addView(linesLayout9, params4);

			       	SettingsLineLayout linesLayout10 = new SettingsLineLayout(program.getContext());
		        	linesLayout10.addView(doPDF417CheckBox, params3);
		        	linesLayout10.addView(doQRCODECheckBox, params3);
			        mainLayout.addView(linesLayout10, params4);

			       	SettingsLineLayout linesLayout11 = new SettingsLineLayout(program.getContext());
		        	linesLayout11.addView(doCODE39CheckBox, params3);
		        	linesLayout11.addView(doCODE93CheckBox, params3);
			        mainLayout.addView(linesLayout11, params4);

			       	SettingsLineLayout linesLayout12 = new SettingsLineLayout(program.getContext());
		        	linesLayout12.addView(doCODE128CheckBox, params3);
			        mainLayout.addView(linesLayout12, params4);
		    	}
		    	else
		    	{
		    		// Barcode types offered without MLKit
		        	SettingsLineLayout linesLayout11 = new SettingsLineLayout(program.getContext());
		        	linesLayout11.addView(doEAN8CheckBox, params3);
		        	linesLayout11.addView(doUPCECheckBox, params3);
			        mainLayout.addView(linesLayout11, params4);

		        	SettingsLineLayout linesLayout12 = new SettingsLineLayout(program.getContext());
		        	linesLayout12.addView(doISBN10CheckBox, params3);
		        	linesLayout12.addView(doUPCACheckBox, params3);
			        mainLayout.addView(linesLayout12, params4);

		        	SettingsLineLayout linesLayout13 = new SettingsLineLayout(program.getContext());
		        	linesLayout13.addView(doEAN13CheckBox, params3);
		        	linesLayout13.addView(doISBN13CheckBox, params3);
			        mainLayout.addView(linesLayout13, params4);

		        	SettingsLineLayout linesLayout14 = new SettingsLineLayout(program.getContext());
		        	linesLayout14.addView(doI25CheckBox, params3);
		        	linesLayout14.addView(doDATABARCheckBox, params3);
			        mainLayout.addView(linesLayout14, params4);

		        	SettingsLineLayout linesLayout15 = new SettingsLineLayout(program.getContext());
		        	linesLayout15.addView(doDATABAREXPCheckBox, params3);
		        	linesLayout15.addView(doCODABARCheckBox, params3);
			        mainLayout.addView(linesLayout15, params4);

		        	SettingsLineLayout linesLayout16 = new SettingsLineLayout(program.getContext());
		        	linesLayout16.addView(doCODE39CheckBox, params3);
		        	linesLayout16.addView(doPDF417CheckBox, params3);
			        mainLayout.addView(linesLayout16, params4);

		        	SettingsLineLayout linesLayout17 = new SettingsLineLayout(program.getContext());
		        	linesLayout17.addView(doQRCODECheckBox, params3);
		        	linesLayout17.addView(doCODE93CheckBox, params3);
			        mainLayout.addView(linesLayout17, params4);

		        	SettingsLineLayout linesLayout18 = new SettingsLineLayout(program.getContext());
		        	linesLayout18.addView(doCODE128CheckBox, params3);
			        mainLayout.addView(linesLayout18, params4);
		    	}

				mainLayout.addView(sectionHeader5, params2);
	        }
	    	
    		// If we change the ShowInventoryImportReminder check box make sure we enable or disable the Edit Box
    		showInventoryImportReminderCheckBox.setOnClickListener(
    	        	new View.OnClickListener() 
    	            {
    	            	// Rechecking restores the last loaded or saved importReminderInterval, not
    	            	// text the user typed before unchecking. Unchecking empties the field, and
    	            	// saveConfig then removes the attribute.
    	            	public void onClick(View view) 
    	                {
    	            		SettingsCheckBox checkBox = (SettingsCheckBox)view;
    	            		if (checkBox.isChecked())
    	            		{
    	            			importReminderIntervalEditView.setEnabled(true);
    	                		importReminderIntervalEditView.setText("" + importReminderInterval);
    	            		}
    	            		else
    	            		{
    	            			importReminderIntervalEditView.setEnabled(false);
    	                		importReminderIntervalEditView.setText("");
    	            		}
    	            	}
    	            }
    		);
    		
    		// If we change the UseCameraScanner check box make sure we enable or disable the other check boxes
    		useCameraScannerCheckBox.setOnClickListener(
    	        	new View.OnClickListener() 
    	            {
    	            	// Unchecking disables every option box but clears only the barcode boxes;
    	            	// removeLeading and removeTrailing keep their checked state while
    	            	// disabled. The ISBN box appears in neither list.
    	            	public void onClick(View view) 
    	                {
    	            		SettingsCheckBox checkBox = (SettingsCheckBox)view;
    	            		if (checkBox.isChecked())
    	            		{
    	            			// Make sure other options are enabled
    	            			removeLeadingCheckBox.setEnabled(true);
    	            			removeTrailingCheckBox.setEnabled(true);
    	            			doEAN8CheckBox.setEnabled(true);
    	            			doUPCECheckBox.setEnabled(true);
    	            			doISBN10CheckBox.setEnabled(true);
    	            			doUPCACheckBox.setEnabled(true);
    	            			doEAN13CheckBox.setEnabled(true);
    	            			doISBN13CheckBox.setEnabled(true);
    	            			doI25CheckBox.setEnabled(true);
    	            			doDATABARCheckBox.setEnabled(true);
    	            			doDATABAREXPCheckBox.setEnabled(true);
    	            			doCODABARCheckBox.setEnabled(true);
    	            			doCODE39CheckBox.setEnabled(true);
    	            			doPDF417CheckBox.setEnabled(true);
    	            			doQRCODECheckBox.setEnabled(true);
    	            			doCODE93CheckBox.setEnabled(true);
    	            			doCODE128CheckBox.setEnabled(true);
    	            		}
    	            		else
    	            		{
    	            			// Make sure other options are disabled
    	            			removeLeadingCheckBox.setEnabled(false);
    	            			removeTrailingCheckBox.setEnabled(false);
    	            			doEAN8CheckBox.setEnabled(false);
    	            			doUPCECheckBox.setEnabled(false);
    	            			doISBN10CheckBox.setEnabled(false);
    	            			doUPCACheckBox.setEnabled(false);
    	            			doEAN13CheckBox.setEnabled(false);
    	            			doISBN13CheckBox.setEnabled(false);
    	            			doI25CheckBox.setEnabled(false);
    	            			doDATABARCheckBox.setEnabled(false);
    	            			doDATABAREXPCheckBox.setEnabled(false);
    	            			doCODABARCheckBox.setEnabled(false);
    	            			doCODE39CheckBox.setEnabled(false);
    	            			doPDF417CheckBox.setEnabled(false);
    	            			doQRCODECheckBox.setEnabled(false);
    	            			doCODE93CheckBox.setEnabled(false);
    	            			doCODE128CheckBox.setEnabled(false);
    	            			doEAN8CheckBox.setChecked(false);
    	            			doUPCECheckBox.setChecked(false);
    	            			doISBN10CheckBox.setChecked(false);
    	            			doUPCACheckBox.setChecked(false);
    	            			doEAN13CheckBox.setChecked(false);
    	            			doISBN13CheckBox.setChecked(false);
    	            			doI25CheckBox.setChecked(false);
    	            			doDATABARCheckBox.setChecked(false);
    	            			doDATABAREXPCheckBox.setChecked(false);
    	            			doCODABARCheckBox.setChecked(false);
    	            			doCODE39CheckBox.setChecked(false);
    	            			doPDF417CheckBox.setChecked(false);
    	            			doQRCODECheckBox.setChecked(false);
    	            			doCODE93CheckBox.setChecked(false);
    	            			doCODE128CheckBox.setChecked(false);
    	            		}
    	            	}
    	            }
    		);
    		
   			// Checking UPCA also checks EAN13 and locks it; unchecking UPCA unchecks and unlocks EAN13
    		doUPCACheckBox.setOnClickListener(
    	        	new View.OnClickListener() 
    	            {
    	            	// The listener only runs on user clicks, because setChecked does not fire
    	            	// it; a UPCA box preloaded as checked leaves EAN13 as loaded and enabled.
    	            	public void onClick(View view) 
    	                {
    	            		SettingsCheckBox checkBox = (SettingsCheckBox)view;
    	            		if (checkBox.isChecked())
    	            		{
    	            			// Make sure EAN13 is also checked
    	            			doEAN13CheckBox.setChecked(true);
    	            			doEAN13CheckBox.setEnabled(false);
    	            		}
    	            		else
    	            		{
    	            			doEAN13CheckBox.setChecked(false);
    	            			doEAN13CheckBox.setEnabled(true);
    	            		}
    	            	}
    	            }
    		);

			// Load fields with appropriate values
    		locationEdit = new SettingsEditView[10];
    		// The array gives saveConfig index access to the ten location fields; it is rebuilt
    		// with each OptionsView.
    		locationEdit[0] = location1EditView;
    		locationEdit[1] = location2EditView;
    		locationEdit[2] = location3EditView;
    		locationEdit[3] = location4EditView;
    		locationEdit[4] = location5EditView;
    		locationEdit[5] = location6EditView;
    		locationEdit[6] = location7EditView;
    		locationEdit[7] = location8EditView;
    		locationEdit[8] = location9EditView;
    		locationEdit[9] = location10EditView;
    		
    		fractionalQtyCheckBox.setChecked(fractionalQtys);
    		
    		// locationEdit has ten slots, so this loop expects at most ten names; "A;B" fills the
    		// first two fields and leaves the rest as created.
    		int n = 0;
    		if (locationNames != null && locationNames.length > 0)
    			n = locationNames.length;
			for (int i = 0; i < n; ++i)
				locationEdit[i].setText(locationNames[i]);
    		
    		showInventoryImportReminderCheckBox.setChecked(showInventoryImportReminder);
    		// The interval field mirrors the reminder box: it is enabled and filled when the
    		// reminder is on, and disabled and emptied when it is off.
    		if (showInventoryImportReminder)
    		{
    			importReminderIntervalEditView.setEnabled(true);
    			importReminderIntervalEditView.setText("" + importReminderInterval);
    		}
    		else
    		{
    			importReminderIntervalEditView.setEnabled(false);
    			importReminderIntervalEditView.setText("");
    		}
    		
    		useCameraScannerCheckBox.setChecked(useCameraScanner);
    		// With the scanner off, every option box starts disabled and unchecked, and these
    		// unchecked states are what saveConfig later compares against the loaded flags.
    		if (useCameraScanner)
    		{
    			removeLeadingCheckBox.setChecked(removeLeading);
    			removeTrailingCheckBox.setChecked(removeTrailing);
    			doEAN8CheckBox.setChecked(doEAN8);
    			doUPCECheckBox.setChecked(doUPCE);
    			doISBN10CheckBox.setChecked(doISBN10);
    			doUPCACheckBox.setChecked(doUPCA);
    			doEAN13CheckBox.setChecked(doEAN13);
    			doISBN13CheckBox.setChecked(doISBN13);
    			doISBNCheckBox.setChecked(doISBN);
    			doI25CheckBox.setChecked(doI25);
    			doDATABARCheckBox.setChecked(doDATABAR);
    			doDATABAREXPCheckBox.setChecked(doDATABAREXP);
    			doCODABARCheckBox.setChecked(doCODABAR);
    			doCODE39CheckBox.setChecked(doCODE39);
    			doPDF417CheckBox.setChecked(doPDF417);
    			doQRCODECheckBox.setChecked(doQRCODE);
    			doCODE93CheckBox.setChecked(doCODE93);
    			doCODE128CheckBox.setChecked(doCODE128);
    		}
    		else
    		{
    			// Disable other fields
    			removeLeadingCheckBox.setEnabled(false);
    			removeTrailingCheckBox.setEnabled(false);
    			doEAN8CheckBox.setEnabled(false);
    			doUPCECheckBox.setEnabled(false);
    			doISBN10CheckBox.setEnabled(false);
    			doUPCACheckBox.setEnabled(false);
    			doEAN13CheckBox.setEnabled(false);
    			doISBN13CheckBox.setEnabled(false);
    			doI25CheckBox.setEnabled(false);
    			doDATABARCheckBox.setEnabled(false);
    			doDATABAREXPCheckBox.setEnabled(false);
    			doCODABARCheckBox.setEnabled(false);
    			doCODE39CheckBox.setEnabled(false);
    			doPDF417CheckBox.setEnabled(false);
    			doQRCODECheckBox.setEnabled(false);
    			doCODE93CheckBox.setEnabled(false);
    			doCODE128CheckBox.setEnabled(false);

    			removeLeadingCheckBox.setChecked(false);
    			removeTrailingCheckBox.setChecked(false);
    			doEAN8CheckBox.setChecked(false);
    			doUPCECheckBox.setChecked(false);
    			doISBN10CheckBox.setChecked(false);
    			doUPCACheckBox.setChecked(false);
    			doEAN13CheckBox.setChecked(false);
    			doISBN13CheckBox.setChecked(false);
    			doI25CheckBox.setChecked(false);
    			doDATABARCheckBox.setChecked(false);
    			doDATABAREXPCheckBox.setChecked(false);
    			doCODABARCheckBox.setChecked(false);
    			doCODE39CheckBox.setChecked(false);
    			doPDF417CheckBox.setChecked(false);
    			doQRCODECheckBox.setChecked(false);
    			doCODE93CheckBox.setChecked(false);
    			doCODE128CheckBox.setChecked(false);
    		}    		
	    	
	    	LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	   		params7.setMargins(0, 0, 0, 0);
	    	params7.gravity = Gravity.TOP|Gravity.LEFT;
			// Nesting runs OptionsView, then the inner main, then scrollLayout, then mainLayout,
			// so the scroll view fills the page height that show gives this view.
			scrollLayout.addView(mainLayout, params);
			main.addView(scrollLayout, params7);
			addView(main, params6);
			main.requestLayout();
		}
    }
    
    // View for displayed section header
    public class SettingsSectionHeader extends TextView
    {
    	/**
    	 * Gray heading at fontLargeSize in the bold typeface, which is null when an asset font was
    	 * loaded.
    	 */
    	public SettingsSectionHeader(Context context, String label)
    	{
    		super(context);
    		
    		setBackgroundColor(Color.TRANSPARENT);
    		setGravity(Gravity.LEFT);
    		setTextColor(Color.GRAY);
    		setTextSize(fontLargeSize);
    		setTypeface(bold);
    		setText(label);
    		setFocusable(false);
    	}
    }
    
    // View for a check box edit view
    public class SettingsCheckBox extends CheckBox
    {
    	/**
    	 * A check box with the app's own images and the outer class's font size; touching it also
    	 * hides the soft keyboard.
    	 */
    	public SettingsCheckBox(Context context, String label)
    	{
    		super(context);
    		
    		setBackgroundColor(Color.TRANSPARENT);
    		setGravity(Gravity.LEFT);
    		setTextColor(Color.GRAY);
    		setTextSize(fontSize);
    		
    		// Set the check box images that match this application
        	int id = program.getActivity().getResources().getIdentifier("checkboxonwhite", "drawable", program.getActivity().getPackageName());
        	int inid = program.getActivity().getResources().getIdentifier("checkboxfocused", "drawable", program.getActivity().getPackageName());
        	int id1 = program.getActivity().getResources().getIdentifier("checkboxoffwhite", "drawable", program.getActivity().getPackageName());
        	int id2 = program.getActivity().getResources().getIdentifier("checkboxdisabled", "drawable", program.getActivity().getPackageName());

        	// Setup background for check box
        	StateListDrawable drawable = new StateListDrawable();
        	// States are tried in order: pressed, then checked, then disabled, then the default. A
        	// checked box that is disabled matches state_checked first, so it shows the checked
        	// image.
        	drawable.addState(new int[] {android.R.attr.state_pressed}, program.getActivity().getResources().getDrawable(inid));
        	drawable.addState(new int [] { android.R.attr.state_checked}, program.getActivity().getResources().getDrawable(id));
			drawable.addState(new int[] {-android.R.attr.state_enabled}, program.getActivity().getResources().getDrawable(id2));
			drawable.addState(new int [] {}, program.getActivity().getResources().getDrawable(id1));
           	// The left padding is the default image width plus 5, so the label text starts just
           	// past the box image.
           	int imageWidth = program.getActivity().getResources().getDrawable(id1).getIntrinsicWidth() + 5;

           	setButtonDrawable(drawable);
    		setText(label);
    		setFocusable(false);
    		setPadding(imageWidth, 5, 0, 0);
    		// Make sure we hide the keyboard if it's currently showing
    		setOnTouchListener(new OnTouchListener() 
        	{
        		public boolean onTouch(View v, MotionEvent event) 
        		{
					// The keyboard is hidden when the finger lifts, using the outer frame's window
					// token. Returning false lets the event reach the check box, so it still
					// toggles and runs its click listener.
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						InputMethodManager imm = ((InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
				    	
						// Hide the keyboard
						imm.hideSoftInputFromWindow(main.getApplicationWindowToken(), 0);
					}
        			return false;
        		}
        	});
    	}
    }
    
    // View for an edit box to display a prompt and edittext view
    public class SettingsEditView extends LinearLayout
    {
    	/**
    	 * A horizontal row with a gray right-aligned label and an EditText; saveConfig and
    	 * OptionsView use it through getText, setText and setEnabled.
    	 */
    	private TextView labelText = null;
    	public EditText parmEditText = null;
    	private int labelWidth = 0;
    	private int editWidth = 0;
    	
    	public SettingsEditView(Context context, String label, int editWidth, int labelWidth, boolean numbers)
    	{
    		super(context);
    		
    		// A width of 0 means MATCH_PARENT for that part.
    		if (labelWidth == 0)
    			this.labelWidth = LinearLayout.LayoutParams.MATCH_PARENT;
    		else
   				this.labelWidth = labelWidth;
    		if (editWidth == 0)
    			this.editWidth = LinearLayout.LayoutParams.MATCH_PARENT;
    		else
   				this.editWidth = editWidth;
    		this.setOrientation(HORIZONTAL);

    		labelText = new TextView(context);
    		labelText.setBackgroundColor(Color.TRANSPARENT);
    		labelText.setTextColor(Color.GRAY);
    		labelText.setTextSize(fontSize);
    		labelText.setText(label);
    		labelText.setFocusable(false);
    		labelText.setGravity(Gravity.RIGHT);
    		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(this.labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            labelParams.setMargins(0, 0, 5, 0);
            // In landscape the label takes weight 1, so it absorbs spare width in the row.
            if (!portrait)
            	labelParams.weight = 1.0f;
    		addView(labelText, labelParams);

    		parmEditText = new EditText(context);
    		parmEditText.setGravity(Gravity.LEFT);
    		parmEditText.setTextColor(Color.BLACK);
    		parmEditText.setTextSize(fontSize);
    		parmEditText.setFocusable(true);
    		
    		StateListDrawable editBackground = new StateListDrawable();
    		// An enabled field shows light gray. A disabled EditText falls through to
    		// -state_checkable, which matches because an EditText is not checkable, so it shows
    		// translucent white.
    		editBackground.addState(new int[] {android.R.attr.state_enabled}, new ColorDrawable(Color.LTGRAY));
    		editBackground.addState(new int[] {-android.R.attr.state_checkable}, new ColorDrawable(Color.parseColor("#80FFFFFF")));
    		parmEditText.setBackgroundDrawable(editBackground);

    		if (numbers)
    			// For the import reminder interval
    			parmEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
    		else
    			parmEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

    	    try 
    	    {
    	        // Sets the cursor image through a private TextView field by reflection; any
    	        // exception is ignored, and the default cursor stays.
    	        Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
    	        f.setAccessible(true);
    	        f.set(parmEditText, R.drawable.blackcursor);	// Set dark cursor
    	    } 
    	    catch (Exception ignored) {}

    	    // Make sure the keyboard stays up while editing text field
    		parmEditText.setOnTouchListener(new OnTouchListener() 
    		{
    			public boolean onTouch(View v, MotionEvent event) 
    			{
    				// The finger-up event is consumed, so this code itself requests focus and
    				// shows the keyboard; every other event passes on.
    				if (event.getAction() == MotionEvent.ACTION_UP)
    				{
    					InputMethodManager imm = ((InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));

    					// Bring up the soft keyboard
    					parmEditText.requestFocus();
    					imm.showSoftInput(parmEditText, InputMethodManager.SHOW_IMPLICIT);
    					return true;
    				}
    				else
    					return false;
    			}
    		});
    		parmEditText.setOnFocusChangeListener(new OnFocusChangeListener()
    		{
    			public void onFocusChange(View v, boolean hasFocus)
    			{
    				InputMethodManager imm = ((InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
    				
    				// Gaining focus sets the window's soft input mode to always visible, and
    				// losing focus hides the keyboard with the outer frame's window token.
    				if (hasFocus)
    				{
    	    	    	// Keep the soft keyboard showing
    					program.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    				}
    				else
    					imm.hideSoftInputFromWindow(main.getApplicationWindowToken(), 0);
    			}
    		});
    		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(this.editWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    		editParams.setMargins(0, 0, 0, 0);
    		addView(parmEditText, editParams);    		
    	}
    	
        public String getText()
        {
        	// Returns "" when no field exists, so callers can always call trim on the result.
        	if (parmEditText != null)
        		return parmEditText.getText().toString();
        	return "";
    	}
        
        public void setText(String value)
        {
        	// A null value is ignored, and the field keeps its current text.
        	if (value != null)
        		parmEditText.setText(value);
        }
        
        public void setEnabled(boolean value)
        {
        	// Overrides LinearLayout.setEnabled to reach only the edit field; the label and the
        	// row itself keep their enabled state.
        	parmEditText.setEnabled(value);
        }
    }
    
    // View to hold a row of controls
    public class SettingsLineLayout extends LinearLayout
    {
    	public SettingsLineLayout(Context context)
    	{
    		super(context);
    		
    		// A transparent horizontal row that OptionsView uses in landscape to put several
    		// controls side by side.
    		setOrientation(HORIZONTAL);
    		setBackgroundColor(Color.TRANSPARENT);
    		setGravity(Gravity.LEFT);
    		setFocusable(false);
    	}
    }
}
