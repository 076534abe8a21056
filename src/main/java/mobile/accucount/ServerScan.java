/*
 * Scans the device's local IPv4 network for a server listening on a given TCP port, as a
 * background task behind a cancellable progress dialog. The background step reads the device's
 * address and subnet mask, then findAccuServers probes candidate addresses with plain TCP connects
 * on a 20-thread pool. getScanResults gathers the addresses that answered into the shared ipList
 * map. Each of those gets a ping over a mutual-TLS socket, and only addresses that reply with
 * Status OK are kept. The task result reaches the program only when exactly one server is found;
 * locateAllServers runs the same search outside the task and returns every match.
 */
package mobile.accucount;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class ServerScan extends AsyncTask<Void, Integer, String>
{
    //The Socket that will be used for client-server communication.
    Socket clientSocket;

    private ProgressDialog progressDialog;

    //The mother program.
    AccuCount program;

    SSLContext ssl_ctx = null;

    /**
     * Addresses whose port accepted a connection; only true values are stored. It is never
     * cleared, so later searches on the same instance ping earlier hits again.
     */
    Map<String, Boolean> ipList = new HashMap<>();

    Utility utility = new Utility();

    /**
     * Defaults that the constructor always replaces.
     */
    private int port = 10000, timeOut = 500;

    public ServerScan(AccuCount p, int port, int timeOut)
    {
        program = p;
        this.port = port;
        this.timeOut = timeOut;
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = new ProgressDialog(program.getContext());
        progressDialog.setMessage(program.getLiteral("Scanning for AccuServer..."));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        // Cancelling the task makes AsyncTask call onCancelled instead of onPostExecute, so the
        // program then receives empty strings.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, program.getLiteral("Cancel"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                cancel(true);
                dialog.dismiss();
            }
        });
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params)
    {
        String ipAndSubnet = getIPAndSubnetMask();
        if(ipAndSubnet.isEmpty())
            return "";

        // The two flags fix the search to the last octet and ask for all matches rather than the
        // first, so a list of one means a single unambiguous server.
        ArrayList serverIPList = findAccuServers(ipAndSubnet, port, timeOut, true, false);
        if(serverIPList != null && serverIPList.size() == 1)
            return (String)serverIPList.get(0);

        return "";
    }

    @Override
    protected void onPostExecute(String ip)
    {
        if(progressDialog.isShowing())
            progressDialog.dismiss();

        // An empty ip means no server or more than one was found; the port is always passed back
        // as text.
        program.setScannedServerAddress(ip, "" + port);
    }

    @Override
    protected void onCancelled(String params)
    {
        if(progressDialog.isShowing())
            progressDialog.dismiss();

        program.setScannedServerAddress("", "");
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        progressDialog.setProgress(values[0]);
    }

    public ArrayList locateAllServers(int port, int timeOut)
    {
        ArrayList all = new ArrayList();

        String ipAndSubnet = getIPAndSubnetMask();
        if(ipAndSubnet.isEmpty())
            return all;

        return findAccuServers(ipAndSubnet, port, timeOut, true, false);
    }

    private String getIPAndSubnetMask()
    {
        String ipAndSubnet = "";

        try
        {

            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements())
            {
                NetworkInterface nInterface = interfaces.nextElement();

                for(int i = 0; i < nInterface.getInterfaceAddresses().size(); i++)
                {
                    InterfaceAddress ifAddr = nInterface.getInterfaceAddresses().get(i);

                    if (!nInterface.isLoopback() && nInterface.isUp())
                    {
                        InetAddress iAddr = ifAddr.getAddress();

                        if (!iAddr.isLoopbackAddress() && iAddr instanceof Inet4Address)
                        {
                            String subnetMask = getIPv4NetMask(ifAddr.getNetworkPrefixLength());
                            if(!subnetMask.isEmpty())
                            {
                                ipAndSubnet = subnetMask + ":" + iAddr.getHostAddress();
                            }
                        }
                    }
                }
            }
        }
        catch(SocketException se)
        {

        }

        return ipAndSubnet;
    }

    public String getIPv4NetMask(int netPrefix)
    {
        String netmask = "";
        int shiftby = (1 << 31);
        for (int i = netPrefix-1; i > 0; i--)
        {
            shiftby = (shiftby >> 1);
        }
        try
        {
            netmask = Integer.toString((shiftby >> 24) & 255) + "." +
                    Integer.toString((shiftby >> 16) & 255) + "." +
                    Integer.toString((shiftby >> 8) & 255) + "." +
                    Integer.toString(shiftby & 255);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return netmask;
    }

    /* ipAndSubNet represents the subnet mask and the computer's IPV4 address
       joined by ":"
    */
    public ArrayList findAccuServers(String ipAndSubNet, int port, int timeOut, boolean lastOctetOnly, boolean firstOnly)
    {
        ArrayList serverIPs = new ArrayList();

        String[] splitIPInfo = ipAndSubNet.split(":");

        String subnet = splitIPInfo[0];
        String ip = splitIPInfo[1];

        StringTokenizer subnetMask = new StringTokenizer(subnet, ".");
        StringTokenizer ipSection = new StringTokenizer(ip, ".");

        // The first mask octet is read only to move past it.
        Integer.parseInt(subnetMask.nextToken());
        int j = Integer.parseInt(subnetMask.nextToken()), k = Integer.parseInt(subnetMask.nextToken());
        int l = Integer.parseInt(subnetMask.nextToken());

        String subnetNumber = ipSection.nextToken();

        int start = 0;
        if(l != 255)
        {
            // With lastOctetOnly set, the first three address octets are always kept and only the last octet
            // is swept, whatever the mask says.
            if(lastOctetOnly || k == 255)
            {
                subnetNumber += "." + ipSection.nextToken() + "." + ipSection.nextToken();
                subnetNumber += ".";
                start = 2;
            }
            else if(j == 255)
            {
                subnetNumber += "." + ipSection.nextToken() + ".";
                start = 1;
            }
        }

        ExecutorService executor = Executors.newFixedThreadPool(20);

        List<Future<Boolean>> scanResults = new ArrayList<>();

        // A listener on the loopback address short-circuits the search: it is returned alone,
        // without a TLS ping.
        if(start == 2)
        {
            if(scanLocalHost("127.0.0.1", port, timeOut))
            {
                serverIPs.add("127.0.0.1");
                return serverIPs;
            }

            // Probes host numbers 1 to 254, skipping 0 and 255; the loop reuses the mask variable
            // l as its counter.
            for (l = 1; l < 255; l++)
            {
                scanResults.add(portIsOpen(executor, subnetNumber + l, port, timeOut));
            }
        }
        else if(start == 1)
        {
            if(scanLocalHost("127.0.0.1", port, timeOut))
            {
                serverIPs.add("127.0.0.1");
                return serverIPs;
            }

            for (k = 1; k <= 255; k++)
            {
                String subnetk = subnetNumber + k + ".";
                for (l = 1; l < 255; l++)
                {
                    String subnetl = subnetk + l;
                    scanResults.add(portIsOpen(executor, subnetl, port, timeOut));
                }
            }
        }

        // shutdown lets queued probes finish but accepts no new ones; the futures are awaited
        // next.
        executor.shutdown();

        getScanResults(scanResults, subnetNumber);

        for (Map.Entry<String, Boolean> entry : ipList.entrySet())
        {
            if (entry.getValue())
            {
                String reply = pingServer(port, entry.getKey(), 1000);
                // The Status element of the XML reply is compared case-insensitively; a failed
                // ping gives an empty reply, and that address is dropped.
                if (Utility.getElement("Status", reply).equalsIgnoreCase("OK"))
                {
                    serverIPs.add(entry.getKey());

                    // With firstOnly, the loop stops at the first confirmed server.
                    if(firstOnly && serverIPs.size() > 0)
                        break;
                }
            }
        }

        return serverIPs;
    }

    //Collects the addresses whose port was found open.
    public void getScanResults(List<Future<Boolean>> scanResults, String subnet)
    {
        // Maps future i to the address subnet + (i + 1), matching the 1-based order in which the
        // single-octet sweep submitted them.
        int size = scanResults.size();
        for(int i = 0; i < size; i++)
        {
            String ip = subnet + (i + 1);
            Future<Boolean> future = scanResults.get(i);
            try
            {
                // get blocks until that probe connects, fails or times out, so results are read in
                // submission order.
                if(future.get())
                {
                    ipList.put(ip, future.get());
                }

                // Scales progress against 255 slots, so 254 probes end near 99; for example, i =
                // 127 gives 49.
                publishProgress((i * 100)/255);

                // Cancellation is checked between futures, so it takes effect after the current
                // probe finishes.
                if(isCancelled())
                    return;
            }
            catch(InterruptedException | ExecutionException e)
            {
            }
        }
    }

    public boolean scanLocalHost(String ip, int port, int timeOut) {
        try
        {
            InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
            Socket socket = new Socket();
            socket.connect(socketAddress, timeOut);
            // Any connect failure, including a timeout, lands in the catch and counts as closed.
            if (socket.isInputShutdown())
                return false;
            socket.close();
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    public Socket getConnection(final int port, final String ip , final int timeOut) throws Exception
    {
        // The TLS context is built once and reused. A trust store from raw resources verifies the
        // server, and a client key store supplies the client certificate for mutual
        // authentication.
        if(ssl_ctx == null)
        {
            KeyStore ks = KeyStore.getInstance("BKS");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            ks.load(program.getContext().getResources().openRawResource(R.raw.clienttruststore), "KEYSTORE_PASSWORD".toCharArray());
            tmf.init(ks);

            KeyStore ks1 = KeyStore.getInstance("BKS");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            ks1.load(program.getContext().getResources().openRawResource(R.raw.client), "KEYSTORE_PASSWORD".toCharArray());
            kmf.init(ks1, "KEYSTORE_PASSWORD".toCharArray());

            ssl_ctx = SSLContext.getInstance("TLS");
            ssl_ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        }

        Socket clientSocket;

        try
        {
            SSLSocketFactory factory = ssl_ctx.getSocketFactory();

            // The factory connects immediately with no connect timeout; any failure here returns
            // null.
            clientSocket = (SSLSocket) factory.createSocket(ip, port);
        }
        catch(Exception e)
        {
            return null;
        }

        if (clientSocket != null && timeOut > 0)
        {
            // The timeout applies to reads on the established socket, not to the connect.
            clientSocket.setSoTimeout(timeOut);
            if (clientSocket.isInputShutdown())
            {
                System.out.println("down");
            }
        }

        return clientSocket;
    }

    /**
     * Submits a plain TCP connect attempt and returns at once; the Future yields true only if the
     * connect succeeded within timeOut milliseconds.
     */
    public static Future<Boolean> portIsOpen(final ExecutorService es, final String ip, final int port,
                                      final int timeOut) {
        return es.submit(new Callable<Boolean>() {
            @Override public Boolean call() {
                try
                {
                    InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
                    Socket socket = new Socket();
                    socket.connect(socketAddress, timeOut);
                    if (socket.isInputShutdown())
                        return false;
                    socket.close();
                    return true;
                }
                catch(Exception e)
                {
                    return false;
                }
            }
        });
    }

    public String pingServer(int port, String serverIPAddress, int timeOut)
    {
        // The fixed XML request asks the server to answer a Ping on behalf of ADMIN.
        String request = "<POSServerRequest><Action>Ping</Action><Who>" + "ADMIN" + "</Who></POSServerRequest>";
        String reply = "";
        try
        {
            clientSocket = getConnection(port, serverIPAddress, timeOut);
            // A null socket from getConnection is passed on as is. Any exception leaves reply as
            // "", which the caller treats as no server.
            reply = utility.sendRequest(clientSocket, request);
        }
        catch(Exception e)
        { }

        return reply;
    }
}
