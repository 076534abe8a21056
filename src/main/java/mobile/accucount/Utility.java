/*
 * Provides string-based XML extraction, private app-file reading and writing, and a UTF-8
 * request/reply exchange over an open socket. sendRequest and sendTerminalRequest write a request,
 * then hand the socket to readSocketBytes, which keeps reading until the input is drained and the
 * reply's closing tag has arrived, or until the peer closes. The getElement family finds tags with
 * plain indexOf searches rather than a parser. The typed getters wrap it and fall back to 0 or
 * false, and the attribute forms fill a Hashtable that the Hashtable-based getters then convert.
 * getElements walks the text character by character to build a name-to-value map.
 */
package mobile.accucount;

import QuasaRen.RegionalDecimalFormat;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class Utility 
{
  /**
   * Writes the request as UTF-8 and reads the reply until a closing POSServerReply tag is seen.
   */
  public String sendRequest(Socket socket,String request) throws Exception
  {
    String result = new String();
    BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
    OutputStreamWriter  writer = new OutputStreamWriter(out,"UTF8");
    writer.write(request);
    // The writer is flushed, not closed, because closing a socket's output stream closes the
    // socket before the reply can be read.
    writer.flush();
    ByteVector reply = readSocketBytes(socket,"POSServerReply");  
    return new String(reply.toString());
  }
  /**
   * Same exchange as sendRequest, but the reply is complete only once a closing
   * CustomerTerminalReply tag has arrived.
   */
  public String sendTerminalRequest(Socket socket,String request) throws Exception
  {
    String result = new String();
    BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
    OutputStreamWriter  writer = new OutputStreamWriter(out,"UTF8");
    writer.write(request);
    writer.flush();
    ByteVector reply = readSocketBytes(socket,"CustomerTerminalReply");  
    result = reply.toString();
    return result;
  }
  /**
   * Replaces the first element named blockname, from its start tag through its end tag, with
   * newBlock. Returns source unchanged when no start tag, or no end tag after it, is found.
   */
  public static String replaceXmlBlock(String source, String blockname, String newBlock)
  {
    StringBuffer result = new StringBuffer();
    String startstr = "<" + blockname;
    String endstr = "</" + blockname + ">";
    int startpos = source.indexOf(startstr);
    if (startpos < 0) return source;
    // A start tag without its end tag is no block either.
    int endpos = source.indexOf(endstr, startpos);
    if (endpos < 0) return source;
    // Moves endpos past the end tag so the kept tail starts after it; e.g. source "x<b a=1>y</b>z"
    // with blockname "b" gives startpos 1 and endpos 9+4=13, so newBlock "N" yields "xNz".
    endpos += endstr.length();
    result.append(source.substring(0,startpos));
    result.append(newBlock);
    result.append(source.substring(endpos));
    return new String(result);
  }

  /**
   * Collects the inner text of each successive element whose start tag begins with "<"+match, in
   * document order.
   */
  public static Vector getElementList(String match, String data)
  {
    boolean done = false;
    Vector results = new Vector();
    int start = 0;
    while( !done )
    {
      int sectstart = data.indexOf("<"+match,start);
      int sectlen = data.indexOf(">",sectstart);
      int sectend = data.indexOf("</"+match+">",sectstart);
      if( sectlen > sectstart && sectstart >= 0 && sectend > sectstart )
      {
        results.add(data.substring(sectlen+1,sectend));
        // The next search starts at this end tag; e.g. "<i>1</i><i>2</i>" yields "1", then resumes
        // at 4 and finds the second tag at 8, yielding "2".
        start = sectend;
      }
      else done = true;
    }
    return results;
  }
  
  public static byte[] getBytesFromFile(File f) throws IOException
  {
    // A missing file gives a one-byte array, not an empty one.
    if (!f.exists()) 
    {
      return new byte[1];
    }
    InputStream is = new FileInputStream(f);
    int reqlen = (int) f.length();
    byte[] bytes = null;
    bytes = new byte[reqlen];
    int offset = 0;
    int numRead = 0;
    // read may return fewer bytes than asked, so the loop advances offset until the whole length
    // is filled or the stream ends early.
    while ( offset < reqlen  )
    {
      int readlen = reqlen - offset;
      numRead = is.read(bytes,offset, readlen );
      if ( numRead < 0 )
        break;
      offset = offset + numRead;
    }
    if (offset < reqlen)
    {
      throw new IOException("Could not completely read file "+f.getName());
    }
    is.close();
    return bytes;
  }
  public static void writeXml(Context context, String filename, String data) throws IOException
  {
    // MODE_PRIVATE replaces any existing file of that name; the text is encoded with the platform
    // default charset.
    FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
    fos.write(data.getBytes());
    fos.close();
  }
  /**
   * Reads the whole file with a single read call into a buffer of the file's length.
   */
  public static String getXml(Context context, String filename) throws IOException
  {
    FileInputStream fis = context.openFileInput(filename);
    File file = context.getFileStreamPath(filename);
    // The length comes from getFileStreamPath, which names the same private file that
    // openFileInput opened.
    byte buffer[] = new byte[(int) file.length()];
    int numbytes = fis.read( buffer );
    // An empty file gives an empty buffer, and read then returns 0.
    String result = new String(buffer,0,numbytes);
    fis.close();
    return result;
  }
  /**
   * Returns 0 when the element is absent, empty, the text "null" in any case, or not an integer;
   * e.g. "12" gives 12 and "abc" gives 0.
   */
  public static int getIntElement(String name,String data)
  {
    String s = getElement(name,data);
    if (s != null && s.length() > 0 && s.compareToIgnoreCase("null") != 0 )
    {
      try 
      {
        return Integer.parseInt(s);
      }
      catch (Exception e){}
    }
    return 0;
  }

  public static long getLongElement(String name,String data)
  {
    String s = getElement(name,data);
    if (s != null && s.length() > 0 )
    {
      try 
      {
        return Long.parseLong(s);
      }
      catch (Exception e){}
    }
    return 0;
  }

  public static boolean getBooleanElement(String name,String data)
  {
    String s = getElement(name,data);
    // Only the text TRUE in any letter case gives true; "1" or "yes" give false.
    if (s != null && s.length() > 0 && s.compareToIgnoreCase("TRUE") == 0)
    {
      return true;
    }
    return false;
  }

  public static double getDoubleElement(String name,String data)
  {
    String s = getElement(name,data);
    if (s != null && s.length() > 0 )
    {
      try 
      {
        // Parsing goes through RegionalDecimalFormat with pattern "0.00##"; any exception it
        // throws makes the result 0.
        RegionalDecimalFormat formatter = new RegionalDecimalFormat("0.00##");
        return formatter.convertRegionalTextToDecimal(formatter, s);
      }
      catch (Exception e){}
    }
    return 0;
  }

  /**
   * Accepts the start tag either bare or followed by a space before attributes; e.g. name "b" in
   * "<a><b>5</b></a>" gives start 3, aend 5, end 7 and the result "5".
   */
  public static String getElement(String name,String data)
  { 
    String result = "";
    int start = data.indexOf("<"+name+">");
    if( start < 0 )
    {
      start = data.indexOf("<"+name+" ");
    }
    if( start < 0 )
    {
      return result;
    }
    int aend = data.indexOf(">",start);
    if( aend < start )
    {
      return result;
    }
    // The end tag is searched from the start of data, not from start, and an end before the start
    // tag leaves the result empty.
    int end = data.indexOf("</"+name+">");
    if( end > start )
    {
      result = data.substring(aend+1,end);
    }
    return result;
  }
  public static String getElement(String name,String data,Hashtable attribs)
  { 
    String result = "";
    int start = data.indexOf("<"+name);
    if( start < 0 )
    {
      return result;
    }
    int aend = data.indexOf(">",start);
    if( aend < start )
    {
      return result;
    }
    // Starts just after "<"+name, so the text begins with the separating space and the split
    // yields an empty first part, which the else branch skips because lastname is still empty.
    String attribstring = data.substring(start+name.length()+1,aend);
    String[] aparts = attribstring.split(" ");
    String lastname = "";
    for( int i=0;i<aparts.length;i++ )
    {
      // Values are stored as written, including any quotes; only the text between the first and
      // second '=' is kept.
      String[] parts = aparts[i].split("=");
      if (parts.length > 1) 
      {
        String attrname = parts[0].trim();
        lastname = attrname;
        // E.g. "<item id=7 name=big box>" splits into "", "id=7", "name=big" and "box", giving
        // id="7" and name="big box".
        attribs.put(attrname, parts[1]);
      }
      else
      {
        // value containing spaces: append to the previous attribute
        if (lastname != null && lastname.length() > 0) 
        {
          attribs.put(lastname, attribs.get(lastname)+" "+parts[0]);
        }
      }
    }
    int end = data.indexOf("</"+name+">");
    if( end > start )
    {
      result = data.substring(aend+1,end);
    }
    return result;
  }
  /**
   * Like the two-argument form, but also adds one attribute table per element to attribsList, so
   * its index i belongs to the result at index i.
   */
  public static Vector getElementList(String match, String data, Vector attribsList)
  {
    boolean done = false;
    Vector results = new Vector();
    int start = 0;
    while( !done )
    {
      int sectstart = data.indexOf("<"+match,start);
      int sectend = data.indexOf("</"+match+">",sectstart);
      // Set before the check; when no end tag is found sectend is -1 and the else branch ends the
      // loop.
      start = sectend;
      if( sectstart >= 0 && sectend > sectstart )
      {
        // found a match
        int sectlen = data.indexOf(">",sectstart);
        if (sectlen > sectstart)
        {
          Hashtable attribs = new Hashtable();
          String[] aparts = data.substring(sectstart+match.length()+1,sectlen).split(" ");
          String lastname = "";
          for( int i=0;i<aparts.length;i++ )
          {
            String[] parts = aparts[i].split("=");
            if (parts.length > 1) 
            {
              String attrname = parts[0].trim();
              lastname = attrname;
              attribs.put(attrname, parts[1]);
            }
            else
            {
              if (lastname != null && lastname.length() > 0) 
              {
                attribs.put(lastname, attribs.get(lastname)+" "+parts[0]);              
              }
            }
          }
          attribsList.add(attribs);
          results.add(data.substring(sectlen+1,sectend));
        }
      }
      else done = true;
    }
    return results;
  }
  /**
   * Reads a value already stored in an attribute table; a missing, empty or non-integer value
   * gives 0.
   */
  public static int getIntElement(String name,Hashtable attribs)
  {
    String textinfo = (String)attribs.get(name);
    try
    {
      if (textinfo != null && !textinfo.isEmpty() ) 
      {
        return Integer.parseInt(textinfo);
      }
    }
    catch (NumberFormatException e)
    {
    }
    return 0;
  }
  
  public static double getDoubleElement(String name,Hashtable attribs)
  {
    String textinfo = (String)attribs.get(name);
    try
    {
      if (textinfo != null && !textinfo.isEmpty() ) 
      {
        return Double.parseDouble(textinfo);
      }
    }
    catch (NumberFormatException e)
    {
    }
    return 0;
  }
  public static long getLongElement(String name,Hashtable attribs)
  {
    String textinfo = (String)attribs.get(name);
    try
    {
      if (textinfo != null && !textinfo.isEmpty() ) 
      {
        return Long.parseLong(textinfo);
      }
    }
    catch (NumberFormatException e)
    {
    }
    return 0;
  }
  public static boolean getBooleanElement(String name,Hashtable attribs)
  {
    String textinfo = (String)attribs.get(name);
    try
    {
      if (textinfo != null && !textinfo.isEmpty() ) 
      {
        // parseBoolean never throws; it returns true only for "true" in any case.
        return Boolean.parseBoolean(textinfo);
      }
    }
    catch (NumberFormatException e)
    {
    }
    return false;
  }
  public static String getElement(String name,Hashtable attribs)
  {
    String textinfo = (String)attribs.get(name);
    if( textinfo == null ) textinfo = "";
    
    return textinfo;
  }
  
  
  /**
   * Maps each element name to its text; when a start tag is followed directly by another tag, the
   * raw markup up to the matching end tag is stored instead.
   */
  public static Hashtable getElements(String pagedata)
  {
    Hashtable pageattributes = new Hashtable();
    
    boolean invalue = false;
    boolean waitclose = false;
    String elementname = "";
    String elementvalue = "";
    int datalen = pagedata.length();
    for(int ip = 0;ip < datalen;ip++)
    {
      char c = pagedata.charAt(ip);
      if( !invalue )
      {
        if( waitclose )
        {
          // reading the element name up to the closing '>'
          if( c != '>' )
          {
            elementname = elementname+c;
            continue;
          }
          // The '>' ends the name and switches to collecting the value.
          invalue = true;
          waitclose = false;
          continue;
        }
        if( c != '<' )
        {
          if( c == '/' )
          {
            elementvalue = "";
            elementname = "";
          }
          continue;
        }
      }
      else
      {
        if( c != '<' )
        {
          elementvalue = elementvalue+c;
          continue;
        }
        // Reached on the '<' that ends a value; that '<' then starts the next tag name through
        // waitclose below.
        if( elementvalue.length() > 0 )
        {
          pageattributes.put(elementname, elementvalue);
        }
        else
        {
          // no text value: take everything up to the matching end tag
          String endname = "</"+elementname+">";
          int startpos = ip;
          int endpos = pagedata.indexOf(endname,startpos);
          if( endpos >= 0  )
          {
            elementvalue = pagedata.substring(startpos,endpos);
            pageattributes.put(elementname, elementvalue);
            // Skips the stored markup; e.g. "<r><a>1</a></r>" stores r="<a>1</a>" from index 3 to
            // 11, then ip lands on the '<' of "</r>" and the loop steps past it.
            ip = ip + elementvalue.length();
          }
        }
        elementvalue = "";
        elementname = "";
        invalue = false;
      }
      waitclose = true;
    }

    return pageattributes;
  }
  /**
   * Returns everything read; a negative find result from ByteVector is taken as the tag not having
   * arrived yet.
   */
  public ByteVector readSocketBytes(Socket socket, String doctype) throws Exception
  {
    boolean complete = false;
    String checkfor = "</" + doctype + ">";
    ByteVector fileData = new ByteVector();
    BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
    
    // Each read takes at most 128000 bytes; larger replies arrive over several passes of the loop.
    byte rbuf[] = new byte[128000];
    int totalread = 0;
    int readcount = 0;
    while (!complete)
    {
      try 
      {
        // A read error reaches the caller, so a partial reply is never taken as a whole one.
        int count = in.read(rbuf);
        if( count > -1 ) 
        {
          totalread += count;
          readcount++;
          if( readcount > 100 )
          {
            readcount = 0;
          }
          fileData.appendBytes(rbuf,count);                            
          // done once nothing more is waiting and the closing tag has arrived
          if (in.available() == 0)
          {
            complete = true;
          }
          else
          {
            complete = false;
          }
          if (complete && fileData.find(checkfor) < 0) // check if matches the doc type
          {
            complete = false;
          }
        }
        else
        {
          // connection closed by the other side
          return(fileData);
        }
      }
      catch( OutOfMemoryError e )
      {
        // Turns an out-of-memory error into an exception that reports how many bytes were read so
        // far.
        throw new RuntimeException(" Out Of Memory at "+totalread+"read");
      }
    }
    return(fileData);
  }
  
  /**
   * Puts the localized message (the text "null" when there is none) on the first line, followed by
   * one stack frame per line.
   */
  public static String getExceptionText(Exception e)
  {
    StackTraceElement elements[] = e.getStackTrace();
    int elementcount = elements.length;
    String result = e.getLocalizedMessage()+"\r\n";
    for(int i= 0;i<elementcount;i++)
    {
      result += elements[i]+"\n";
    }
    return result;
  }
  /**
   * Wraps status and message in a POSReply document, Status before Message, inserting both as
   * given.
   */
  public static void sendReply(Socket socket,String message,String status) throws IOException
  {
    String result = "<POSReply>\n";
    result = result +"    <Status>"+status+"</Status>\n";
    result = result +"    <Message>"+message+"</Message>\n";
    result = result + "</POSReply>\n";
    BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
    OutputStreamWriter  writer = new OutputStreamWriter(out,"UTF8" );
    writer.write(result);
    // Flushed but not closed, so the socket stays open for further traffic.
    writer.flush();
  }
}
