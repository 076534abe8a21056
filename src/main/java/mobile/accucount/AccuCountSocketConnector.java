package mobile.accucount;

import QuasaRen.AdjustmentSession;
import QuasaRen.Item;
import QuasaRen.PriceChangeSession;
import QuasaRen.ReceivingSession;
import QuasaRen.User;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Vector;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * This class sends XML requests to the server in two ways. Some methods build a POSServerRequest
 * and send it over a socket from getConnection. The others hand a Command fragment to an
 * AccuCountSocketRequestor thread and poll it for the reply. Call initialize before any request so
 * that core, the host and the port are set.
 */
public class AccuCountSocketConnector {
	
	AccuCount core = null;
	Activity activity = null;
	int serverPort = 0;
	String serverHost = "";
	int timeout = 0;

	Thread listenerThread = null;
	SSLContext ssl_ctx = null;
	boolean secure = true;
	
	/**
	 * Opens a connection to the server, retrying while no socket was created.
	 * @param tmout read timeout in milliseconds, 0 for none
	 * @return the socket, or null if the connection failed
	 * @throws Exception
	 */
	public Socket getConnection(int tmout)
			throws Exception
	{
		timeout = tmout;
		Socket socket = null;

		if (secure) {
			// The SSLContext is built once and cached in ssl_ctx, so every later call reuses the
			// same key and trust managers. Changes to the raw keystore resources only take effect
			// in a new connector.
			if (ssl_ctx == null) {
				////////
				// Why needed:
				// 1. So when SSL handshake happen, the server have something to trust/verify.
				// 2. TrustManager object is used to verify a remote authentication credential.

				KeyStore trustKeyStore = KeyStore.getInstance("BKS");
				TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				InputStream trustKeyStoreStream = this.core.getContext().getResources().openRawResource(R.raw.clienttruststore);
				trustKeyStore.load(trustKeyStoreStream, "KEYSTORE_PASSWORD".toCharArray());
				tm.init(trustKeyStore);

				////////
				// Why needed:
				// 1. So when SSL handshake happen, the client have something to prove itself
				// 2. KeyManager object is used to manage the certificate/private keys. Just type the correct alias password. When handshake happen, the KeyManager will always try to give the TrustManager a valid certificate.    

				KeyStore keyStore = KeyStore.getInstance("BKS");
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				InputStream keyStoreStream = this.core.getContext().getResources().openRawResource(R.raw.client);	    
				keyStore.load(keyStoreStream, "KEYSTORE_PASSWORD".toCharArray());     
				kmf.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());

				////////
				// TLS (Transport Layer Security) secure your socket connection    
				// The important part of TLS is that client and server must share at least one common cipher suites.
				// We need SSLContext to manufacture SSLSocket, SSLServerSocket, SSLEngine.
				// If you want to connect to the server, just simply create SSLSocket with SSLContext. So when creating SSLSocket, handshake will happen.

				ssl_ctx = SSLContext.getInstance("TLS");
				// Passing null as the SecureRandom leaves the platform to pick its default source.
				ssl_ctx.init(kmf.getKeyManagers(), tm.getTrustManagers(), null);
			}
		}

		int retryCount = 5;

		while (socket == null && retryCount > 0)
		{
			try
			{
				if (secure) {
					// For an SSLSocket the handshake runs on first I/O, so certificate or
					// cipher-suite mismatches show up as errors from sendRequest, not from here.
					socket = (SSLSocket) ssl_ctx.getSocketFactory().createSocket(serverHost, serverPort);
				} else {
					socket = SocketFactory.getDefault().createSocket(serverHost, serverPort);
				}
			}
			catch (IOException ioe)
			{
				String s = ioe.getMessage();						
				// The message checks have empty bodies and every branch falls through to the same
				// return, so timeouts, an unreachable host and refused connections all look the
				// same to the caller.
				if (s.contains("The operation timed out"))
				{
				}
				else if (s.contains("Connection timed out"))
				{
				}
				else if (s.contains("No route to host"))
				{
				}
				else if (s.contains("Connection refused"))
				{
				}
				// any connection error ends the attempt
				return null;
			}

			System.out.println("server " + serverHost + "  port " + serverPort);
			// A tmout of 0 leaves the socket's default read timeout alone. A positive value limits
			// each blocking read, for example 5000 ms for a log message and 120000 ms for an
			// image.
			if (socket != null && tmout > 0)
			{
				socket.setSoTimeout(tmout);
				
				if (socket.isInputShutdown()) 
				{
					System.out.println("down");
				}	
			}

			if (socket == null) {
				try
				{
					// This is a 100 ms pause between attempts, so at most five null results cost
					// about half a second before null is returned.
					Thread.sleep(100);
				}
				catch(Exception e2)
				{
					raiseException(e2);
				}
				--retryCount;	
			}
		}		

		return socket;
	}
	
	/**
	 * 
	 * @param sMessage
	 * @return
	 */
	public String logToServer(String sMessage)
	{		
		String Result;

		// Construct request
		Utility u = new Utility();

		String y = "";
		Result = "";
		String request = "<POSServerRequest><Action>Log</Action><Message>" + escapeXml(sMessage) + "</Message></POSServerRequest>\r\n";		
		try
		{
			// Send request
			y = u.sendRequest(this.getConnection(5000), request);
			Result = y;
		}
		catch (Exception e)
		{
			core.raiseException(e);
		}

		return Result;
	}	
	
	/**
	 * Return the bytes of the image file with supplied file name
	 * @param filename
	 * @return
	 */
	public byte[] getImage(String filename)
	{
		// Construct request
		Utility u = new Utility();
		
		// The space before </Filename> becomes part of the filename value sent to the server.
		String request = "<POSServerRequest><Action>GetImage</Action><Filename>" + escapeXml(filename) + " </Filename></POSServerRequest>\r\n";
		byte[] b = null;
		try
		{		
			// Send request and parse the result into bytes
			String xml = u.sendRequest(this.getConnection(120000), request);
			String status = u.getElement("Status", xml);
			String s = u.getElement("Data",xml);
			// The Data element holds one <b> child per byte, in order. Each child is parsed with
			// Byte.parseByte, so values must be in -128..127; for example, "-1" gives 0xFF.
			Vector items = u.getElementList("b", s);
			int size = items.size();
			b = new byte[size];

			for (int i=0; i<size; i++)
			{
				String bia = (String)items.get(i);
				// A value outside the byte range throws NumberFormatException. The catch below
				// then reports it, and b is returned at its full length with the remaining bytes
				// left at zero.
				b[i] = Byte.parseByte(bia);
			}
		}
		catch (Exception e)
		{
			core.raiseException(e);
		}

		return b;
	}
	/**
	 * This uses the common Utility.sendRequest the connections are placed in a try catch 
	 * if it fails just returns "NO_CONNECTION"
	 * @return
	 */
	public String getClientConfig(String deviceid) 
	{
		// Construct request
		Utility u = new Utility();
		String request = "<POSServerRequest><Action>GetAccuCountClientConfig</Action><DeviceId>" + escapeXml(deviceid) + "</DeviceId></POSServerRequest>\r\n";

		String xml = "";
		try
		{
			xml = u.sendRequest(this.getConnection(50000), request);
		}
		catch (Exception e)
		{
			return "NO_CONNECTION";
		}

		String status = u.getElement("Status", xml);

		return xml;
	}
	/**
	 * Sends the configuration file content for the device to the server
	 * @param deviceid
	 * @param base64
	 */
	public String updateConfigFile(String deviceid,String base64)	
	{
		// Send a request to the server
		String str = "<DeviceId>" + escapeXml(deviceid) + "</DeviceId>";
		// base64 is inserted without escaping. This relies on base64 text never containing <, > or
		// &.
		String bytes = "<FileContent>" + base64 + "</FileContent>";

		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);	
		str = "<Command>UpdateAccuCountClientConfig</Command>" + str + bytes;
		requestor.setCommand(str);
		new Thread(requestor).start();
		boolean isDone = false;
		String resul = "";
		// This blocks the calling thread, polling every 100 ms until the requestor has a non-empty
		// reply. There is no timeout, so if the reply never arrives the caller waits indefinitely.
		while (!isDone)
		{	
			resul = requestor.getReply();
			if (resul != null && resul.length() > 0)
			{
				isDone = true;
			}
			else
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ie)
				{
					// If the sleep is interrupted the exception is only reported and the loop
					// carries on polling.
					core.raiseException(ie);
				}
			}
		}

		return resul;
	}	
	/**
	 * Returns the CompanyInfo object from the server as a String
	 * @return
	 */
	public String getCompanyInfo()
	{			
		User u = core.getCurrentUser();

		// Send a request to the server
		Utility u2 = new Utility();
		String request = 
				"<POSServerRequest><Action>GetCompanyInfo</Action><Who>" + (u != null && u.id != null?u.id:"") + "</Who></POSServerRequest>";

		String result = "";
		try
		{		
			// A timeout of 0 means no read timeout is set, so this call can block for as long as
			// the server takes to reply.
			result = u2.sendRequest(this.getConnection(0), request);
		}
		catch (Exception e)
		{
			// The closing tag here is written as <Error>, not </Error>, so callers parsing this
			// string should match it exactly as built.
			result = "<Error>" + u2.getExceptionText(e) + "<Error>";
			core.raiseException(e);
		}
		return result;					
	}

	/**
	 * Get all literals from server
	 * @return
	 */
	public String getLiterals()
	{
		// Construct request
		Utility u = new Utility();

		String y = "";
		String request = "<POSServerRequest><Action>GetLiterals</Action></POSServerRequest>\r\n";		
		try
		{			 
			y = u.sendRequest(this.getConnection(15000), request);
		}
		catch (Exception e)
		{
			core.raiseException(e);
		}
		u.getElement("Status", y);

		return y;
	}

	/** 
	 * Used to ping the server to test connection; always returns true
	 * @return
	 */
	public boolean pingServer()
	{			
		// Construct request
		Utility u = new Utility();
		String y = "";
		String request = "<POSServerRequest><Action>Ping</Action></POSServerRequest>\r\n";		
		try
		{			 
			y = u.sendRequest(this.getConnection(15000), request);
		}
		catch (Exception e)
		{
		}

		return true;
	}

	/**
	 * 
	 * @param ex
	 */
	public void raiseException(Exception ex)
	{
		core.raiseException(ex);
	}

	/**
	 * This escapes the five XML special characters so that user text can't break the request
	 * markup. For example, a&b<c becomes a&amp;b&lt;c. A null input is returned as null, so when
	 * it is concatenated it appears as the text "null".
	 */
	private static String escapeXml(String s)
	{
		if (s == null) return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 */
	public void close()
	{
		// This only interrupts the listener thread and does not wait for it to stop. Sockets from
		// getConnection are not tracked here.
		if (listenerThread != null)
		{
			if (listenerThread.isAlive())
			{
				listenerThread.interrupt();
			}
		}
	}		

	/**
	 * 
	 * @param coreApp
	 * @param ipAddress
	 * @param port
	 */
	public void initialize(AccuCount coreApp, String ipAddress, String port)
	{
		core = coreApp;	        

		try
		{
			serverPort = Integer.parseInt(port);
		}
		catch (Exception e)
		{
			raiseException(e);
		}

		serverHost = ipAddress;

		core.setServerConnector(this);
	}
	/**
	* getItems
	* @throws InterruptedException 
	*/
		public String getItems()
		throws InterruptedException 
		{
			// Construct request
			AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);	
			String str = "<Command>GetItems</Command>";
			requestor.setCommand(str);
			new Thread(requestor).start();
			boolean isDone = false;
			String resul = "";
			while (!isDone)
			{	
				resul = requestor.getReply();
				if (resul != null && resul.length() > 0)
				{
					isDone = true;
				}
				else
				{
					Thread.sleep(100);
				}
			}

			return resul;
		}	
	/**
	* getItem
	* @throws InterruptedException 
	* @throws RuntimeException - ServerConnection
	*/
	public String getItem(String code,boolean stockitem)
	throws InterruptedException, RuntimeException 
	{
		// Construct request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);			
		String str = "<Command>GetItem</Command><Code>" + escapeXml(code) + "</Code><StockOnly>" + stockitem + "</StockOnly>";
		requestor.setCommand(str);
		new Thread(requestor).start();
		// This method polls every 50 ms, after an initial 50 ms wait, rather than every 100 ms
		// like the other requestor calls.
		Thread.sleep(50);
		boolean isDone = false;
		String resul = "";
		while (!isDone)
		{	
			resul = requestor.getReply();
			if (resul != null && resul.length() > 0)
			{
				//if failed throw error
				Utility u = new Utility();
				String status = u.getElement("Status", resul);
				// A Status of FAILED, in any letter case, becomes a
				// RuntimeException("ServerConnection"). Any other reply is returned as it is.
				if (status.compareToIgnoreCase("FAILED")==0) throw new RuntimeException("ServerConnection");

				isDone = true;
			}
			else
			{			
				Thread.sleep(50);
			}
		}

		return resul;
	}	
	/**
	* saveItem
	*/
	public void saveItem(Item i)
	{
			// Construct request
			Utility u = new Utility();

			String request = "<POSServerRequest><Action>SaveAllItems</Action><UpdateItems>true</UpdateItems>" +
					i.toXml() +
					"</POSServerRequest>\r\n";

			// Send request
			String xml = "";
			try
			{
				xml = u.sendRequest(this.getConnection(50000), request);							
			}
			catch (Exception e)
			{
				core.raiseException(e);
			}
	}
	/**
	* searchItems
	*/
	public String searchItems(String filter,boolean IncludeRecipes,boolean stockitem)
	throws InterruptedException 
	{
		// Construct request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);	
		String str = "<Command>GetItemsBySearch</Command><Filter>" + escapeXml(filter) + "</Filter><IncludeRecipes>" + IncludeRecipes + "</IncludeRecipes><StockOnly>" + stockitem + "</StockOnly>";
		requestor.setCommand(str);
		new Thread(requestor).start();
		boolean isDone = false;
		String resul = "";
		while (!isDone)
		{	
			resul = requestor.getReply();
			if (resul != null && resul.length() > 0)
			{
				isDone = true;
			}
			else
			{
				Thread.sleep(100);
			}
		}

		return resul;
	}	
	/**
	* getAllVendors
	*/
	public String getAllVendors()
	throws InterruptedException 
	{
		// Construct request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);				
		String str = "<Command>GetAllVendors</Command>";
		requestor.setCommand(str);
		new Thread(requestor).start();
		boolean isDone = false;
		String resul = "";
		while (!isDone)
		{
			resul = requestor.getReply();
			if (resul != null && resul.length() > 0)
			{
				isDone = true;
			}
			else
			{
				Thread.sleep(100);
			}
		}

		return resul;
	}	
	/**
	* getAdjustmentSessions
	*/
	public String getAdjustmentSessions(boolean include_closed,boolean include_detail)
	throws InterruptedException 
	{
		// Construct request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);				
		String str = "<Command>GetAdjustmentSessions</Command><IncludeClosed>" + include_closed + "</IncludeClosed><IncludeDetail>" + include_detail + "</IncludeDetail>";
		requestor.setCommand(str);
		new Thread(requestor).start();
		boolean isDone = false;
		String resul = "";
		while (!isDone)
		{
			resul = requestor.getReply();
			if (resul != null && resul.length() > 0)
			{
				isDone = true;
			}
			else
			{
				Thread.sleep(100);
			}
		}

		return resul;
	}
	/**
	* getAdjustmentSessionById
	*/
	public String getAdjustmentSessionById(int asid)
	throws InterruptedException 
	{
		// Construct request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);				
		String str = "<Command>GetAdjustmentSessionById</Command><AdjustmentSessionId>" + asid + "</AdjustmentSessionId>";
		requestor.setCommand(str);
		new Thread(requestor).start();
		boolean isDone = false;
		String resul = "";
		while (!isDone)
		{
			resul = requestor.getReply();
			if (resul != null && resul.length() > 0)
			{
				isDone = true;
			}
			else
			{
				Thread.sleep(100);
			}
		}

		return resul;
	}
	/**
	* getReceivingSessions
	*/
	public String getReceivingSessions(boolean include_closed, boolean include_detail)
	throws InterruptedException 
	{
		// Construct request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);				
		String str = "<Command>GetReceivingSessions</Command><IncludeClosed>" + include_closed + "</IncludeClosed><IncludeDetail>" + include_detail + "</IncludeDetail>";
		requestor.setCommand(str);
		new Thread(requestor).start();
		boolean isDone = false;
		String resul = "";
		while (!isDone)
		{
			resul = requestor.getReply();
			if (resul != null && resul.length() > 0)
			{
				isDone = true;
			}
			else
			{
				Thread.sleep(100);
			}
		}

		return resul;
	}
	/**
	* getReceivingSessionById
	*/
	public String getReceivingSessionById(int rsid)
	throws InterruptedException 
	{
		// Construct request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);				
		String str = "<Command>GetReceivingSessionById</Command><ReceivingSessionId>" + rsid + "</ReceivingSessionId>";
		requestor.setCommand(str);
		new Thread(requestor).start();
		boolean isDone = false;
		String resul = "";
		while (!isDone)
		{
			resul = requestor.getReply();
			if (resul != null && resul.length() > 0)
			{
				isDone = true;
			}
			else
			{
				Thread.sleep(100);
			}
		}

		return resul;
	}
	/**
	* getPriceChangeSessions
	*/
	public String getPriceChangeSessions(boolean include_closed)
	throws InterruptedException 
	{
		// Construct request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);				
		String str = "<Command>GetPriceChangeSessions</Command><IncludeClosed>" + include_closed + "</IncludeClosed>";
		requestor.setCommand(str);
		new Thread(requestor).start();
		boolean isDone = false;
		String resul = "";
		while (!isDone)
		{
			resul = requestor.getReply();
			if (resul != null && resul.length() > 0)
			{
				isDone = true;
			}
			else
			{
				Thread.sleep(100);
			}
		}

		return resul;
	}
	/**
	* updateAdjustmentSession
	 * @throws InterruptedException 
	*/
	public String updateAdjustmentSession(AdjustmentSession session) 
	throws InterruptedException
	{
		// Construct request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);				
		String str = "<Command>UpdateAdjustmentSession</Command>" + session.toXml();
		requestor.setCommand(str);
		new Thread(requestor).start();
		boolean isDone = false;
		String resul = "";
		while (!isDone)
		{
			resul = requestor.getReply();
			if (resul != null && resul.length() > 0)
			{
				isDone = true;
			}
			else
			{
				Thread.sleep(100);
			}
		}

		return resul;
	}	
	/**
	* updateReceivingSession
	 * @throws InterruptedException 
	*/
	public String updateReceivingSession(ReceivingSession session)
	throws InterruptedException
	{
		// Construct request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);				
		String str = "<Command>UpdateReceivingSession</Command>" + session.toXml();
		requestor.setCommand(str);
		new Thread(requestor).start();
		boolean isDone = false;
		String resul = "";
		while (!isDone)
		{
			resul = requestor.getReply();
			if (resul != null && resul.length() > 0)
			{
				isDone = true;
			}
			else
			{
				Thread.sleep(100);
			}
		}

		return resul;
	}	
	/**
	* updatePriceChangeSession
	 * @throws InterruptedException 
	*/
	public String updatePriceChangeSession(PriceChangeSession pcs)
	throws InterruptedException
	{
		// Construct request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);				
		String str = "<Command>UpdatePriceChangeSession</Command>" + pcs.toXml();
		requestor.setCommand(str);
		new Thread(requestor).start();
		boolean isDone = false;
		String resul = "";
		while (!isDone)
		{
			resul = requestor.getReply();
			if (resul != null && resul.length() > 0)
			{
				isDone = true;
			}
			else
			{
				Thread.sleep(100);
			}
		}

		return resul;
	}	
	/**
	* processPriceChangeSession
	 * @throws InterruptedException 
	*/
	public String processPriceChangeSession(PriceChangeSession pcs)
	throws InterruptedException
	{
		// Construct request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);				
		String str = "<Command>ProcessPriceChangeSession</Command>" + pcs.toXml();
		requestor.setCommand(str);
		new Thread(requestor).start();
		boolean isDone = false;
		String resul = "";
		while (!isDone)
		{
			resul = requestor.getReply();
			if (resul != null && resul.length() > 0)
			{
				isDone = true;
			}
			else
			{
				Thread.sleep(100);
			}
		}

		return resul;
	}	
	/**
	* exportItemAdjustmentsRequest
	*/
	public String exportItemAdjustmentsRequest(AdjustmentSession session)
	throws InterruptedException 
	{
		// Construct request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);

		// A null session returns "Failed" without starting a requestor thread.
		if (session != null)
		{
			String str = "";							
			str += session.toXml();

			String cmd = "<Command>ExportItemAdjustmentsRequest</Command>" + str;
			requestor.setCommand(cmd);
			new Thread(requestor).start();
			boolean isDone = false;
			String resul = "";
			while (!isDone)
			{
				resul = requestor.getReply();
				if (resul != null && resul.length() > 0)
				{
					isDone = true;
				}
				else
				{
					Thread.sleep(100);
				}
			}

			return resul;
		}
		else
		{
			return "Failed";
		}
	}
	/**
	* exportItemReceivingRequest
	*/
	public String exportItemReceivingRequest(ReceivingSession session)
	throws InterruptedException 
	{
		// Construct request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);				

		// The requestor is created before this check, but its thread is only started when session is
		// not null.
		if (session == null) return "Failed";

		String cmd = "<Command>ExportItemReceivingRequest</Command>" + session.toXml();
		requestor.setCommand(cmd);
		new Thread(requestor).start();
		boolean isDone = false;
		String resul = "";
		while (!isDone)
		{
			resul = requestor.getReply();
			if (resul != null && resul.length() > 0)
			{
				isDone = true;
			}
			else
			{
				Thread.sleep(100);
			}
		}

		return resul;
	}
	/**
	* 
	 * @throws InterruptedException 
	*/
		public String login(String passcode,String shift, String securecode, String sessionToken)
		throws InterruptedException 
		{
			// Construct request
			String cmd = "";						
			String version = "0";
			try
			{
				// If the package name cannot be resolved, the version stays "0". The leading ""
				// turns a null versionName into the text "null".
				version = "" + core.getActivity().getPackageManager().getPackageInfo(core.getActivity().getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException nfe)
			{
			}

			AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);	
			cmd = "<Command>Login</Command><Passcode>" + escapeXml(passcode) + "</Passcode><Shift>" +
					escapeXml(shift) + "</Shift><ClientVersion>" + escapeXml(version) + "</ClientVersion><Securecode>" + escapeXml(securecode) + "</Securecode>" + "<SessionToken>" + escapeXml(sessionToken) + "</SessionToken>";
			requestor.setCommand(cmd);
			new Thread(requestor).start();
			boolean isDone = false;
			String resul = "";
			while (!isDone)
			{	
				resul = requestor.getReply();
				if (resul != null && resul.length() > 0)
				{
					isDone = true;
				}
				else
				{
					Thread.sleep(100);
				}
			}

			return resul;
		}	
	/**
	 * getZebraTemplateNames
	 * @return
	 */
	public String getZebraTemplateNames()
	{
		// Send a request to the server

		// Construct request
		Utility u = new Utility();
		String y = "";
		String request = "<POSServerRequest><Action>GetZebraConfigFiles</Action></POSServerRequest>\r\n";		

		try
		{			 
			y = u.sendRequest(this.getConnection(50000), request);
		}
		catch (Exception e)
		{
			return "NO_CONNECTION";
		}

		return y;
	}
	/**
	* Get Zebra Config 
	 * @param templateName
	 * @return
	 */
	public String getZebraConfig(String templateName)
	{
		// Send a request to the server

		// Construct request
		Utility u = new Utility();

		String request = "<POSServerRequest><Action>GetZebraConfig</Action>" +
				"<ConfigName>" + escapeXml(templateName) + "</ConfigName>" +
				"</POSServerRequest>\r\n";		
		String y = "";

		try
		{			 
			y = u.sendRequest(this.getConnection(50000), request);
		}
		catch (Exception e)
		{
			return "NO_CONNECTION";
		}

		return y;
	}
	/**
	 * UpdateItemBarcodeTemplateName
	 * @param i
	 * @return
	 * @throws InterruptedException 
	 */
	public String updateItemBarcodeTemplateName(Item i)
	throws InterruptedException 
	{
		String result = "";
		// make the request
		AccuCountSocketRequestor requestor = new AccuCountSocketRequestor(this);
		// Item.toXml() is appended as it is, so it must produce well-formed XML for the server.
		String str = "<Command>UpdateItemBarcodeTemplateName</Command>" + i.toXml();
		requestor.setCommand(str);
		new Thread(requestor).start();
		boolean isDone = false;
		while (!isDone)
		{
			result = requestor.getReply();
			if (result != null && result.length() > 0)
			{
				isDone = true;
			}
			else
			{
				Thread.sleep(100);
			}
		}

		return result;
	}
	/**
	 * get all item types
	 * @return
	 */
	public String getAllItemTypes()
	{				
		// Send a request to the server

		// Construct request
		Utility u = new Utility();

		String y = "";
		String r = "<POSServerRequest><Action>GetAllItemTypes</Action></POSServerRequest>\r\n";

		// Send request
		try
		{
			y = u.sendRequest(this.getConnection(50000), r);
		}
		catch (Exception e)
		{
			return "NO_CONNECTION";

		}

		return y;
	}									

	/**
	 * get all item categories
	 * @return
	 */
	public String getAllItemCategories()
	{				
		// Send a request to the server

		// Construct request
		Utility u = new Utility();

		String y = "";
		String r = "<POSServerRequest><Action>GetAllItemCategories</Action></POSServerRequest>\r\n";

		// Send request
		try
		{
			y = u.sendRequest(this.getConnection(50000), r);
		}
		catch (Exception e)
		{
			return "NO_CONNECTION";

		}

		return y;
	}	

	/**
	 * get all items product lines
	 * @return
	  */
	public String getProductLines()
	{				
		// Send a request to the server

		// Construct request
		Utility u = new Utility();

		String y = "";
		String r = "<POSServerRequest><Action>GetAllProductLines</Action></POSServerRequest>\r\n";

		// Send request
		try
		{
			y = u.sendRequest(this.getConnection(50000), r);
		}
		catch (Exception e)
		{
			return "NO_CONNECTION";

		}

		return y;
	}	
	
	/**
	 * get all sales accounts
	 * @return
	  */
	public String getSalesAccounts()
	{				
		// Send a request to the server

		// Construct request
		Utility u = new Utility();

		String y = "";
		String r = "<POSServerRequest><Action>GetSalesAccounts</Action></POSServerRequest>\r\n";

		// Send request
		try
		{
			y = u.sendRequest(this.getConnection(50000), r);
		}
		catch (Exception e)
		{
			return "NO_CONNECTION";

		}

		return y;
	}	
	
	/**
	 * 
	 * @return
	 */
	public String getPricingSetup()
	{
		User u = core.getCurrentUser();

		// Send a request to the server
		Utility u2 = new Utility();
		String request = 
				"<POSServerRequest><Action>GetPricingSetup</Action><Who>" + (u != null && u.id != null?u.id:"") + "</Who></POSServerRequest>";

		String result = "";
		try
		{		
			// No read timeout is set, matching getCompanyInfo, so a slow server blocks this call.
			result = u2.sendRequest(this.getConnection(0), request);
		}
		catch (Exception e)
		{
			// The error text uses the same non-closing <Error> pair as getCompanyInfo.
			result = "<Error>" + u2.getExceptionText(e) + "<Error>";
			core.raiseException(e);
		}
		return result;					
	}
}
