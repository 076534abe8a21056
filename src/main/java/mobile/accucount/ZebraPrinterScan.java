/*
 * Runs a printer search in the background over USB, Bluetooth and/or the network, picking each
 * channel by whether scanType contains "USB", "BT" or "TCPIP". onPreExecute shows a cancellable
 * progress dialog. doInBackground sets a latch to the number of chosen channels, starts each
 * discovery, then blocks until every handler has counted down on finish or error. Found printers
 * are added to the shared printerList map on the UI thread; onPostExecute dismisses the dialog and
 * passes the map to program.setScannedZebraPrinters, while a cancel leads to onCancelled instead.
 */
package mobile.accucount;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.NetworkDiscoverer;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ZebraPrinterScan extends AsyncTask<Void, Integer, Map<String, Object>>
{
  private ProgressDialog progressDialog;
  /**
   * Keys name the channel plus a printer detail; every USB printer shares the key "USB Printer",
   * so a later one replaces an earlier one.
   */
  Map <String, Object> printerList = new HashMap<String, Object>();
  Utility utility = new Utility();
  public String scanType = "";
  boolean discoveryComplete = false;
  /**
   * Created in doInBackground with one count per chosen channel; each channel must count down
   * exactly once or await never returns.
   */
  CountDownLatch discoveriesPending;
  AccuCount program;
    public ZebraPrinterScan(AccuCount program, String scanType) {
        this.program = program;
        this.scanType = scanType;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(program.getContext());
        progressDialog.setMessage(program.getLiteral("Scanning for Printers..."));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        String cancel = program.getLiteral("Cancel");
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // cancel(true) interrupts the background thread, ending
                                        // the latch wait, and makes AsyncTask call onCancelled
                                        // rather than onPostExecute.
                                        ZebraPrinterScan.this.cancel(true);
                                        dialog.dismiss();
                                    }
                                });
        progressDialog.show();
    }
    @Override
    protected Map<String, Object> doInBackground(Void... params) {
      // E.g. scanType "USB,BT" gives a count of 2; a scanType with none of the three words gives
      // 0, so await returns at once with an empty map.
      discoveriesPending = new CountDownLatch((scanType.contains("USB") ? 1 : 0)
          + (scanType.contains("BT") ? 1 : 0) + (scanType.contains("TCPIP") ? 1 : 0));
      if (scanType.contains("USB"))
      {
        UsbDiscoverer.findPrinters(program.getContext(),new DiscoveryHandler() 
        {
          
          @Override
          public void foundPrinter(final DiscoveredPrinter printer) 
          {
            // Map writes are posted to the UI thread instead of running on the discovery callback
            // thread.
            program.runOnUiThread(new Runnable() 
            {
              public void run() 
              {
                printerList.put("USB Printer", printer);
              }
            });
          }

          @Override
          public void discoveryFinished() 
          {
            discoveryComplete = true;
            // Counted down on both finish and error, so a failed channel still releases the wait.
            discoveriesPending.countDown();
          }

          @Override
          public void discoveryError(String message) 
          {
            discoveryComplete = true;
            discoveriesPending.countDown();
          }
        });
      }
      
      if (scanType.contains("BT"))
      {
        try 
        {
          BluetoothDiscoverer.findPrinters(program.getContext(),new DiscoveryHandler() 
          {
            @Override
            public void foundPrinter(final DiscoveredPrinter printer) 
            {
              program.runOnUiThread(new Runnable() 
              {
                public void run() 
                {
                  // The Bluetooth subtype is needed to read friendlyName for the key.
                  printerList.put("Bluetooth "+((DiscoveredPrinterBluetooth)printer).friendlyName, printer);
                }
              });
            }
  
            @Override
            public void discoveryFinished() 
            {
              discoveryComplete = true;
              discoveriesPending.countDown();
            }
  
            @Override
            public void discoveryError(String message) 
            {
              discoveryComplete = true;
              discoveriesPending.countDown();
            }
          });
        } 
        catch (ConnectionException e) 
        {
          // The exception means this discovery never reported back, so its count is released here.
          discoveryComplete = true;
          discoveriesPending.countDown();
        }
      }
      
     if (scanType.contains("TCPIP"))
     {             
       try 
       {
         // searches the subnet set on the ZebraPrinterConnectionScreen module line (10.200.4.* by default)
         NetworkDiscoverer.subnetSearch(new DiscoveryHandler() 
         {

          @Override
          public void discoveryError(String message) 
          {
            discoveryComplete = true;
            discoveriesPending.countDown();
          }

          @Override
          public void discoveryFinished() 
          {
            discoveryComplete = true;
            discoveriesPending.countDown();
          }

          @Override
          public void foundPrinter(final DiscoveredPrinter printer) 
          {
            program.runOnUiThread(new Runnable() 
            {
              public void run() 
              {
                // Keyed by address, so each network printer is kept.
                printerList.put("TCP/IP " + printer.address, printer);
              }
            });

          }
          
        },program.zebraPrinterConnectionScreen.subnet);
        
       } 
       catch (DiscoveryException e) 
       {
         // As with Bluetooth, a failed start still counts down so the wait can end.
         discoveryComplete = true;
         discoveriesPending.countDown();
       }
   }          

      // Waits until every started discovery has finished; their additions are queued on the UI
      // thread ahead of onPostExecute.
      try
      {
        // Waits with no timeout; an interrupt from cancel ends the wait and the current map is
        // returned.
        discoveriesPending.await();
      }
      catch (InterruptedException e)
      {
      }
      return printerList;
    }
  @Override
  protected void onPostExecute(Map <String, Object> result) 
  {
    try
    {
      // Sleeps one second on the UI thread before closing the dialog.
      Thread.sleep(1000L);
    }
    catch( Exception e )
    {
    }
    if( progressDialog.isShowing() )
    progressDialog.dismiss();
    program.setScannedZebraPrinters( result );
  }
    @Override
    protected void onCancelled(Map <String, Object> result) 
    {
      // Dismisses only a dialog that is still showing; no printers are passed on after a cancel.
      if( progressDialog.isShowing() )
      progressDialog.dismiss();
    }
    
    @Override
    protected void onProgressUpdate(final Integer... status) 
    {
      // Only the first value is used, within the 0-100 range set in onPreExecute.
      progressDialog.setProgress(status[0]);
    }  

}
