package mobile.accucount;

import QuasaRen.AdjustmentSession;
import QuasaRen.Font;
import QuasaRen.PricingSetup;
import QuasaRen.User;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class AccuCount extends Activity
{
	public static AccuCountLogger logger = null;
	
	AccuCountSocketConnector serverConnector = null;
	LoginNumberPadViewGP loginNumberPad = null;
	GraphicsProviderWhite graphicsProvider = null;
	MessageDialogGP messageDialog = null;
	
	String configName = "";
	String serverAddress = "";
	String serverPort = "";
	
	String zebraPrinterAddress = "";
	int zebraPrinterPort = 9100;
	
	User currentUser = null;
	Hashtable userSessionTokens = null;
	
	FrameLayout loginFrame = null;
	LinearLayout loginLayout = null;
	TextView headingText = null;
	TextView messageText = null;
	TextView copyRightTextView = null;
	
	public boolean isPortrait = true;
	
	Handler messageHandler = null;
	
	boolean wasPortrait = true;
	boolean emailExceptions = true;
	
	Hashtable literals = null;
	int backGroundColor;
	
	boolean hasAccounting = true;
	
	boolean blockAutoLogOff = false;
	
	Timer autoLogOffTimer = null;
	long autoLogOffTime = 0;
	
	Vector sentAdjustmentSessions = null;
	
	class AutoLogOffTimer extends TimerTask
	{
		public void run()
		{
			// While transfers block auto logoff the deadline is never compared, so it can pass
			// unseen; setBlockAutoLogOff(false) pushes it forward again.
			if (blockAutoLogOff) 
				return;
			
			// Fires only once the deadline has passed; the check repeats every 5 s, so a logoff
			// can land up to 5 s after the deadline. A busy activity skips this tick and is
			// checked again on the next one.
			if (System.currentTimeMillis() >= autoLogOffTime)
			{
				if (isBusy()) return;
				// Runs on the Timer thread, so the logoff is handed to the main thread as message
				// 2 rather than touching views here.
				messageHandler.sendEmptyMessage(2);
			}
		}
	}
	
	public void setServerAddress(String configName, String address, String port)
	{
		Socket testSocket = null;
		this.configName = configName;
			
		serverAddress = address;
		serverPort = port;
		
		boolean error = false;
		int portNumber = 0;
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = settings.edit();
		
		// Blank or null address or port leaves the stored values untouched and shows no screen.
		if (serverAddress != null && serverPort != null && !serverAddress.isEmpty() && !serverPort.isEmpty())
		{
			try 
			{
				portNumber = Integer.parseInt(serverPort);
				// Ports below 1200 are rejected as well as those above 65535. A value that is not
				// a number is caught below.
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
			
			// New values are saved and the activity restarted only after the address resolves and
			// the connection test passes; otherwise the connection screen is shown again so they
			// can be corrected.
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
		Message msg = messageHandler.obtainMessage(11, printerList);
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
		if (connectionType.contains("TCP/IP"))
		{
			Socket testSocket = null;
	
			zebraPrinterAddress = address;
			
			try
			{
				// A port that does not parse keeps the previous zebraPrinterPort, 9100 at first,
				// and that value is what gets range checked below.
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
							// The second argument is the connect timeout in milliseconds, so this
							// waits up to about 9.1 seconds.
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
				
				// The printer settings are saved only when the connection test succeeds.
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
			// USB and Bluetooth skip the reachability test and store port 0.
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
			zebraPrinterAddress = "BT:" + address;
			zebraPrinterPort = 0;
			
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = settings.edit();
			
			preferencesEditor.putString("PrinterAddress", zebraPrinterAddress);
			// Unlike TCP/IP and USB, the port text is stored exactly as given.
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
		// Up to Honeycomb recreate() is used; newer versions finish and relaunch the same intent
		// with no animation so the restart is not visible as a transition.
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
		currentUser = login(userID); 
		
		// The orientation is reapplied before the result is checked, so layout is restored whether
		// or not the login worked.
		if (wasPortrait) 
			setPortrait();
		else setLandscape();
		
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
		// With no connector the user is cleared and no pad is shown.
		if (serverConnector == null)
		{
			currentUser = null;
			return;
		}
		
		// Returning to the login pad stops auto logoff; startAutoLogoff creates a new timer after
		// the next login.
		if (autoLogOffTimer != null)
		{
			autoLogOffTimer.cancel();
			autoLogOffTimer.purge();
			autoLogOffTimer = null;
		}

		loginNumberPad.showPad();
	}
	
	/******************************************************
	 * Build the login screen, or bring it back to the
	 * front if it already exists
	 ******************************************************/
	public void showLoginScreen()
	{
		// A second call only makes the existing views visible and brings them forward; fonts and
		// sizes are not rebuilt, so an orientation change keeps the first layout.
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
	
		FrameLayout.LayoutParams editFieldParams = new FrameLayout.LayoutParams(displayWidth, 30);
		editFieldParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		editFieldParams.setMargins(0, displayHeight - 30, (int)(displayWidth * .02), 0);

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
		// Example: a height of 1200 gives 30 pixels above the message and 20 below.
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
		loginFrame.addView(copyRightTextView, editFieldParams);
		
		// The frame fills the whole content area so the login screen covers whatever is under it.
		addView(loginFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/******************************************************************
	 * @param userID
	 ******************************************************************/
	public User login(String userID)
	{
		return checkUserPasscode(userID, "");
	}
	
	/*****************************************
	 * @param userID
	 * @return
	 *****************************************/
	public User checkUserPasscode(String userID, String passcode)
	{
		User retVal = null;
		// With no connector the result is always null and no state changes.
		if (serverConnector != null)
		{
			try
			{
				String sessionToken = "";
				if (userSessionTokens != null && userSessionTokens.containsKey(userID))
				{
					sessionToken = (String) userSessionTokens.get(userID); 
				}
						
				String response = serverConnector.login(userID, "", passcode, sessionToken);
				String status = Utility.getElement("Status", response);
				String userData = Utility.getElement("Data", response);
				
				if (userData != null && userData.length() > 0)
					retVal = new User(userData);
				
				// Updated on every login response, so the last reply decides whether accounting
				// features apply.
				hasAccounting = Utility.getBooleanElement("AccountingIntegration", response);
				
				String requiredVersion = Utility.getElement("RequiredVersion", response);
				
				// Client version checking runs only when the server names a required version; an
				// empty or missing value skips it.
				if (requiredVersion != null && requiredVersion.compareToIgnoreCase("") != 0)
				{
					checkClientVersions(response);
				}
				
				// Login Success
				if (status.compareToIgnoreCase("OK") == 0) 
				{
					if (retVal != null)
					{
						if (userSessionTokens == null) userSessionTokens = new Hashtable(); 
						// The token returned on a successful login is cached per user ID and sent
						// back on that user's next login attempt.
						userSessionTokens.put(userID, retVal.token);
					}
				}
				// Password problem
				else if (retVal.id.compareToIgnoreCase("USER SESSION INVALID") == 0)
				{
					// An invalid session keeps retVal, so the caller still sees a user object.
					messageHandler.sendEmptyMessage(6);
				}
				else if (retVal.id.compareToIgnoreCase("USER NOT VALID") == 0)
				{
					// An unknown user yields null so loginCurrentUser falls back to the login pad.
					retVal = null;
					messageHandler.sendEmptyMessage(5);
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
		
		// No logged in user means no rights at all.
		if (currentUser == null) return false;
		
		long userAccess = currentUser.getAccess();
		
		// True when the two bit masks share at least one set bit, so a request naming several
		// rights passes if the user holds any of them. Example: access 0b0110 against user 0b0100
		// gives 4, which is true. Because the test is "> 0", a match that sets only the sign bit
		// counts as false.
		if ((access & userAccess) > 0)
			retVal = true;
		
		return retVal;
	}
	
	/***************************************
	 * Show user not valid message
	 ***************************************/
	public void userNotValid()
	{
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
			// Only one timer is created; loginUser cancels and nulls it, which is what lets the
			// next login start a new one. A logOutTime of 0 or less means no timer at all.
			if (currentUser.logOutTime > 0 && autoLogOffTimer == null)
			{
				// The deadline must be set before the timer starts, or the first tick would
				// compare against a stale or zero time and log off at once.
				resetLastAction();
				autoLogOffTimer = new Timer();
				// First check after 5 s, then every 5 s.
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
		if (currentUser != null && currentUser.logOutTime != 0) 
		{
			// Values from 1 to 29 seconds are raised to 30 unless overRide is set. Example:
			// logOutTime 10 gives now + 30000 ms normally, now + 10000 ms with overRide. A
			// logOutTime of 0 leaves the deadline unchanged.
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
		Vector literals = Utility.getElementList("Literal", serverConnector.getLiterals());
		
		int numLiterals = literals.size();
		
		for (int x = 0; x < numLiterals; x++)
		{
			String literal = (String) literals.get(x);
			
			String name = Utility.getElement("Name", literal);
			String text = Utility.getElement("Text", literal);
			
			// A later literal with the same name replaces an earlier one.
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
		// Falls back to the key itself when literals are not loaded or the key is missing, so the
		// key text doubles as the default display text.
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
		// Null means the server sent no pricing setup.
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
		
		// Every space becomes a line break, so text with several spaces spreads over more than two
		// lines. Null gives an empty string.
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

		// The sent sessions are loaded once and kept for later calls.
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
			
				// Whole days, rounded down. Example: 36 hours gives 1.
				long daysElapsed = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
				
				System.out.println ("Days: " + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
				
				// Zero also marks "not set yet", so a session sent today does not stop an older
				// one from replacing it. The result is 0 when no session has a sent date.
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
		StackTraceElement[] stackTrace = e.getStackTrace();
		int stackLength = stackTrace.length;
		
		 String exceptionDescription = ""; 
		 exceptionDescription += getTitle() + "\n";
		 exceptionDescription += getMemoryConfiguration() + "\n";
		 exceptionDescription += e.getLocalizedMessage() + "\n";
		 exceptionDescription += Utility.getExceptionText(e);
		 
		 // The log gets the description without the stack lines; only the email or dialog text
		 // includes them.
		 logger.log(exceptionDescription);
		 
		 for (int x = 0; x < stackLength; x++)
			 exceptionDescription += stackTrace[x] + "\n";
		 
		 // Depending on emailExceptions, the report goes to a mail chooser with an empty recipient
		 // or is shown in a dialog.
		 if (emailExceptions) sendEmail("", "AccuCountMobile Exception", exceptionDescription);
		 else showExceptionDialog(exceptionDescription);
	}
	
	public void showExceptionDialog(String text)
	{
		showMessageDialog(text, getLiteral("Exit"));
	}
	
	public void showMessageDialog(String message, String closeButtonText)
	{
		showMessageDialog("",message, closeButtonText);
	}
	
	public void showMessageDialog(String heading, String message, String closeButtonText)
	{
		// Uses the custom message dialog when a graphics provider exists and reuses a single
		// instance; otherwise it falls back to a standard AlertDialog.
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
		// The dialog can be closed only with its button.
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
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {address, ""});
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT,    body);
		i.setType("text/plain");
		startActivity(Intent.createChooser(i, "Send mail client :"));
	}
}
