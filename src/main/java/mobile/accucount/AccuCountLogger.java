/*
 * Writes timestamped, version-tagged messages through a java.util.logging Logger to rotating files
 * under external storage, with one shared instance made by getInstance. The constructor stores the
 * core and its version in static fields, attaches a file handler and logs a startup line; if the
 * file cannot be opened, messages still go to the named logger without a file handler. setNoLog
 * makes later log calls do nothing.
 */
package mobile.accucount;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class AccuCountLogger
{
	private Logger logger;
	private static AccuCountLogger thisInstance;
	private static AccuCount core;
	
	private static String version="";
	boolean noLog=false;
	
    public AccuCountLogger(AccuCount core) 
    {
    	
    
    	try
    	{
	    	AccuCountLogger.core = core;
	    	version = core.getVersion();
	    	String fileName = Environment.getExternalStorageDirectory()+"/AccuCount";
	    	fileName+=File.separator+"accuCountLog.xml";
	    	// Create the log directory if it is missing.
	    	new File(fileName).getParentFile().mkdirs();
	    	// Limit 65536 and count 5 rotate output across five files of about 64 KB each; true
	    	// appends to existing files across restarts.
	    	FileHandler fileHandler = new FileHandler(fileName,65536,5,true);
	    	fileHandler.setFormatter(new AuditTrailFormatter());
	    	logger = Logger.getLogger("accuServerLog");
	    	logger.addHandler(fileHandler);
	    	log("startup of logger");
    	}
    	catch(IOException e)
    	{
    		e.printStackTrace();
    		logger = Logger.getLogger("accuServerLog");
    	}
	}

    public static AccuCountLogger getInstance(AccuCount accuCount)
	{
		// Only the first call's argument is used; later arguments are ignored.
		if(thisInstance == null) 
		{
			thisInstance = new AccuCountLogger(accuCount);
		}
			return thisInstance;
	}
    
    public void startLogCatLogging() {
    	String filePath = android.os.Environment.getExternalStorageDirectory()+"/AccuCount";
	    File directory = new File(filePath);
	    File file = new File(directory, "log_" + System.currentTimeMillis() + ".log");
		 try {
		   Runtime.getRuntime().exec("logcat -c");
		   Runtime.getRuntime().exec("logcat -f " + file);
		 } catch (IOException e) {
		   e.printStackTrace();
		 }
    }
    
    public void setNoLog()
	{
    	noLog=true;
	}
	
	public void log(String message)
	{
		if(noLog)return;
		Date now = new Date();
		String versionInfo= "\nVersion - "+ version+"\n";
		String dateInfo=now.toString()+"\n";
		String messageInfo = message+"\n";
		
		logger.info(versionInfo+dateInfo+messageInfo);
	}
}
