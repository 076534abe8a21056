package mobile.accucount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Activity for the AccuCount Mobile Device Application.
 * This activity initializes all of the screen objects.
 * This is the main class for the AccuCount Mobile Device Application.
 */
public class AccuCount extends Activity
{
	// Received Config
	String config = "";

	// Connection and configuration settings
	String configName = "";
	String serverAddress = "";
	String serverPort = "";
	String versionName = "";

	// Screen Objects - These actually contain the nested views
	SettingsScreen settingsScreen = null;
  public boolean isPortrait = true;
  Handler messageHandler = null;
  boolean wasPortrait = true;
  boolean isPaxHandheld = false;

  // function to get the real screen size ( actual screen size )
  public Point getRealScreenSize() 
  {
    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point size = new Point();

    // getRealSize exists from Jelly Bean MR1. Ice Cream Sandwich reaches the raw size through
    // reflection. On older releases, or when reflection fails, the Point stays at 0x0.
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) 
        display.getRealSize(size);
    else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) 
    {
        try 
        {
            // getRawWidth and getRawHeight are looked up by name at runtime, so the code compiles
            // against SDKs that do not declare them.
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
    // Below Android M, and on every device that is not a Pax handheld, the display metrics size is
    // used; otherwise the raw panel size is used. In both branches width and height are swapped to
    // match the requested orientation. For example, a 1080x1920 panel asked for in landscape comes
    // back as 1920x1080.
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
    // The Point returned by getRealScreenSize is reused as the result, so both fields are
    // overwritten here with the oriented and possibly reduced size.
    realSize.x = width;
    realSize.y = height;
    return realSize;
  }

  // method called to load the config from the server, preferring the Site Settings config
  public void getAccuCountConfig()
  {
    // A null or empty name falls back to "AccuCount", so the lookups below always use a non-empty
    // base name.
    if ( ( configName == null ) || ( configName.isEmpty() ) )
      configName = "AccuCount";
    // check for Site Settings
    
    String tempConfig = Utility.getElement("Data",getConfig( configName + "-SiteSettings" ) );
    if ( tempConfig.isEmpty() )
      tempConfig = Utility.getElement("Data",getConfig( configName ) );
    if ( ! tempConfig.isEmpty() )
      config = tempConfig;
  }

  // get config file from server
  public String getConfig( String configName )
  {
    String configString = serverConnector.getClientConfig(configName);
    return configString;
  }

  // save config File to Server
  public void saveConfig(String configName, String configString )
  {
    // check if configName contains a "-"; the part after it names the file on the server
    if( configName.contains("-") ) 
    {
      // Only the segment after the first "-" is sent as the server file name. For example,
      // "AccuCount-SiteSettings" is saved as "SiteSettings".
      final String[] configSplit = configName.split( "-" );
      String result = Utility.getElement("Status",serverConnector.updateConfigFile( configSplit[1], configString ) );
      // Any Status other than OK, ignoring case, counts as a failure. No restart is offered then.
      if (result.compareToIgnoreCase("OK") != 0)
      {
        // server did not report success
        showExceptionDialog( getLiteral( "Error on Server - Config File Not Saved") );
        return;
      }
      else
      {
        // The restart prompt is shown only after the server confirms the save, so a restart always
        // loads the saved file.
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
    // This restores the orientation recorded by the last setPortrait or setLandscape call, not the
    // one from before a chain of calls.
    if ( wasPortrait )
      setPortrait();
    else
      setLandscape();
    appendTrack("exit Reorient");
  }

  // method to allow changing the device orientation to portrait
  public void setPortrait()
  {
    // The orientation in force before the change is remembered, so reorient can go back one step.
    // Calling setPortrait twice in a row leaves wasPortrait true.
    wasPortrait = isPortrait;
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
    // Only the first screen in this order that exists and is showing receives the scan. Screens
    // later in the chain get it only when none before them is visible.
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
    addContentView(view, params);
  }

  // allow retrieving the logo
  public void getLogo()
  {
    // get logo file path
    String path = Environment.getExternalStorageDirectory().toString();
    // An existing logo file is never fetched again, so a new logo on the server is not picked up
    // while this file exists.
    File f = new File(path, "/AccuCount/logo.png" );
    if( f.exists() )
      // already saved off file
      return;
    byte[] receivedImage = serverConnector.getImage( "logo.png" );
    // A null or empty reply from the server leaves nothing on disk, so the next call asks the
    // server again.
    if ( ( receivedImage != null ) && ( receivedImage.length != 0 ) )
    {
      Bitmap logo = BitmapFactory.decodeByteArray( receivedImage, 0, receivedImage.length );
      OutputStream fOut = null;
      // The AccuCount folder has to exist before FileOutputStream can create the file inside it.
      File file = new File( path + "/AccuCount" );
      if( !file.exists() )
        file.mkdirs();
      try
      { 
        fOut = new FileOutputStream( f );
        // PNG is a lossless format, so the quality value of 90 has no effect on the output.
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
    AccuCountSocketConnector connector = new AccuCountSocketConnector();
    // Address and port are taken from the fields as they stand at this call. Changing them later
    // has no effect on this connector.
    connector.initialize( this , serverAddress , serverPort);
  }

  AccuCountSocketConnector serverConnector = null;
  ServerConnectionScreen serverConnectionScreen = null;
  ZebraPrinterConnectionScreen zebraPrinterConnectionScreen = null;
  
  // Screen Objects - These actually contain the nested views
	LoginScreen loginScreen = null;

	// Utility Screen/Control Objects
	NumberPadView numberPad = null;
  LoginNumberPadViewGP loginNumberPad = null;
	NumberPadDecimalView numberPadDecimal = null;
	NumberPadPriceChangeView numberPadPriceChange = null;

	// Screen Objects - These actually contain the nested views
  GraphicsProviderWhite graphicsProvider = null;
	BannerScreen bannerScreen = null;
	HomeScreen homeScreen = null;
	SetPOScreen setPOScreen = null;
	CountItemsScreen countItemsScreen = null;
	PrintItemsScreen printItemsScreen = null;
	SearchItemsScreen searchItemsScreen = null;
	SelectVendorScreen selectVendorScreen = null;
	OpenSessionScreen openSessionScreen = null;
	NewSessionScreen newSessionScreen = null;

	SearchAdjustmentItemsScreen searchAdjustmentItemsScreen = null;
	SearchPrintItemsScreen searchPrintItemsScreen = null;
	ReceiveItemsScreen receiveItemsScreen = null;
	ReviewAdjustmentsScreen reviewAdjustmentsScreen = null;
	EditVendorReceiptsScreen editVendorReceiptsScreen = null;
	ReviewReceiptsScreen reviewReceiptsScreen = null;
	SelectReceiptsScreen selectReceiptsScreen = null;
	SelectAdjustmentItemScreen selectAdjustmentItemScreen = null;
  SelectPrintItemScreen selectPrintItemScreen = null;
  SelectTemplateScreen selectTemplateScreen = null;
	SelectReceiptItemScreen selectReceiptItemScreen = null;
	SearchPriceChangeScreen searchPriceChangeScreen = null;
	SelectPriceChangeItemScreen selectPriceChangeItemScreen = null;
	PriceChangeScreen priceChangeScreen = null;
	ReviewPriceChangesScreen reviewPriceChangesScreen = null;
	SelectSentAdjustmentsScreen selectSentAdjustmentsScreen = null;
	SelectSentReceiptsScreen selectSentReceiptsScreen = null;
	ResendAdjustmentsScreen resendAdjustmentsScreen = null;
	ResendReceiptsScreen resendReceiptsScreen = null;
	CameraScannerBase cameraScanner = null;

	NewItemScreen newItemScreen = null;

  // function to start up any defined processes in configuration
  public void startProcesses()
  {
    appendTrack( "startProcesses" );

    try
    {
      Vector<Hashtable> dataVector = new Vector<Hashtable>();

      Vector<String> moduleList = Utility.getElementList( "Module"  , config , dataVector );

      // Module order comes from the config, and dataVector is filled in step with moduleList, so
      // index i in one list always pairs with index i in the other. A module name that appears
      // twice builds a fresh object each time and the later entry replaces the earlier field.
      for( int i = 0 , len = moduleList.size();i<len;i++ )
      {
        String moduleName = moduleList.get( i );

        // The graphics provider is only configured here, never created, so this entry does nothing
        // unless graphicsProvider was set before startProcesses runs.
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
          // The login number pad is set up from the current orientation instead of from its config
          // entry.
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
          // The CameraScanner module is built only below Android N. On newer releases the user is
          // told to set it up again. CameraScannerML fills the same field, so whichever of the two
          // entries comes later wins.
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
      // A failure in any module stops the loop, and modules listed after it are not created.
      raiseException( e );
    }
    appendTrack( "exit startProcesses" );
  }

  // check whether the OpenSessionScreen module has been configured
  public boolean hasOpenSessionScreen()
  {
    // These has-methods report whether startProcesses created the screen, which depends on the
    // config loaded before it ran.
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
    // The custom dialog is used when a graphics provider is configured, and the standard
    // AlertDialog otherwise. Both call backAction on Yes.
    if( graphicsProvider != null )
    {
      final ConfirmationDialogGP confirmationExitDialog = new ConfirmationDialogGP( this );
      View.OnClickListener noClickListener = new View.OnClickListener() 
      {
      public void onClick(View v) 
      {
          // The navigation bar is hidden again before the dialog closes, for both answers.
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
    // finish ends the activity, and System.exit then ends the whole process, so nothing after this
    // call runs.
    finish();
    System.exit(0);
  }

  // simulate a key press ( down and up ) for the given key code
  public void generateKeystroke(final int keyCode)
  {
    // A matching down and up pair is sent, so listeners that act on either edge see one complete
    // key press.
    dispatchKeyEvent(new KeyEvent( 0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 360, 0 ) );
    dispatchKeyEvent(new KeyEvent( 0, 0, KeyEvent.ACTION_UP, keyCode, 0, 0, 360, 0 ) );
  }
}
