/*
 * Turns the command XML held in commandXml into a POSServerRequest message, sends it over a socket
 * from the parent connector, and stores the server's answer in reply. A caller sets the input with
 * setCommand, runs the object directly or on a thread, then reads the result with getReply. run
 * clears reply first, so each run replaces the previous answer. run picks a branch by the Command
 * element, compared without regard to case, and copies the needed elements into a fixed request
 * layout sent through Utility.sendRequest. On a send failure most branches post a message code to
 * the core's Handler and store a status string in reply instead of throwing.
 */
package mobile.accucount;

import android.os.Handler;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Vector;

public class AccuCountSocketRequestor implements Runnable {
    /**
     * Input for the next run; set through setCommand and read by run through Utility element
     * lookups by name, such as Command, User and Code.
     */
    String commandXml = "";
    /**
     * Connector that supplies sockets through getConnection and reports errors through
     * raiseException; its core field supplies the Handler that receives failure message codes.
     */
    AccuCountSocketConnector parentModule = null;
    /**
     * Answer from the last run: the server's reply text, or a status string written on failure. It
     * stays empty when the command matches no branch or when a branch skips sending.
     */
    String reply = "";

    public AccuCountSocketRequestor(AccuCountSocketConnector parent) {
        parentModule = parent;
    }

    /**
     * Must be called before run, which reads every input from this string.
     */
    public void setCommand(String values) {
        this.commandXml = values;
    }

    /**
     * Holds the final result only once run has finished; a read during a run can see the empty or
     * null value that run sets while it works.
     */
    public String getReply() {
        return this.reply;
    }

    /**
     * Writes the request text as it stands, with nothing appended, then reads the answer with
     * Utility.readSocketBytes, passing the tag name POSReply, and returns it as a string.
     */
    public String sendLocalRequest(Socket connection, String request) throws Exception {
        InputStream in = connection.getInputStream();
        PrintStream out = new PrintStream(connection.getOutputStream());
        int length = request.length();
        out.print(request);

        // Pushes any buffered bytes to the socket before the read begins.
        out.flush();
        return new Utility().readSocketBytes(connection, "POSReply").toString();

    }

    /**
     * Send failures are caught inside each branch, so a failed send does not make run throw; the
     * outcome is reported only through reply, the Handler or raiseException.
     */
    public void run() {
        String command = "";
        String Code = "";
        String user = "";
        // Cleared first so that a command matching no branch, or a branch that sends nothing,
        // leaves an empty reply rather than the previous answer.
        this.reply = "";
        command = Utility.getElement("Command", this.commandXml);
        // User is used only by the UpdateAccuCountClientConfig branch, where it becomes the Who
        // element.
        user = Utility.getElement("User", this.commandXml);
        String userTill = Utility.getElement("UserTill", this.commandXml);
        // compareToIgnoreCase returns 0 for strings that are equal apart from case, so getitem and
        // GETITEM both select this branch.
        if (command.compareToIgnoreCase("GetItem") == 0) {
            Code = Utility.getElement("Code", this.commandXml);
            // The boolean is turned into the text true or false before it goes into the request.
            String stockOnly = String.valueOf(Utility.getBooleanElement("StockOnly", this.commandXml));
            // Values go between the tags as they stand; for Code 123 and StockOnly true the body
            // is <Code>123</Code><StockOnly>true</StockOnly><IsAccuCount>true</IsAccuCount>.
            String request = "<POSServerRequest><Action>GetItem</Action><Code>" + Code + "</Code><StockOnly>" + stockOnly + "</StockOnly><IsAccuCount>true</IsAccuCount></POSServerRequest>";
            Utility utility = new Utility();

            try {
                // GetItem and Login pass 300000 to getConnection; every other branch passes 0.
                this.reply = utility.sendRequest(this.parentModule.getConnection(300000), request);
            } catch (Exception e) {
                // Any exception, whatever its message, is reported here as a connection problem.
                // The Handler gets only the message code, and reply gets CONNECTION_FAILED for the
                // caller to check.
                Handler h = this.parentModule.core.getMessageHandler();
                h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                this.reply = "<Status>CONNECTION_FAILED</Status>";

            }
        } else if (command.compareToIgnoreCase("Login") == 0) {
            String passcode = Utility.getElement("Passcode", this.commandXml);
            String clientVersion = Utility.getElement("ClientVersion", this.commandXml);
            String shift = Utility.getElement("Shift", this.commandXml);
            // The client name is fixed rather than read from the command.
            String client = "AccuCountMobile";
            String sessionToken = Utility.getElement("SessionToken", this.commandXml);
            String secureCode = Utility.getElement("Securecode", this.commandXml);

            Socket connection = null;
            Utility utility = new Utility();
            // Elements go into the request in a fixed order: Action, Passcode, Shift, Client,
            // ClientVersion, Securecode, SessionToken.
            String requestXml = "<POSServerRequest>";
            requestXml = requestXml + "<Action>Login</Action>";
            requestXml = requestXml + "<Passcode>" + passcode + "</Passcode>";
            requestXml = requestXml + "<Shift>" + shift + "</Shift>";
            requestXml = requestXml + "<Client>" + client + "</Client>";
            requestXml = requestXml + "<ClientVersion>" + clientVersion + "</ClientVersion>";
            requestXml = requestXml + "<Securecode>" + secureCode + "</Securecode>";
            requestXml = requestXml + "<SessionToken>" + sessionToken + "</SessionToken>";
            requestXml = requestXml + "</POSServerRequest>";
            try {
                connection = this.parentModule.getConnection(300000);
                // A null connection is handled apart from an exception. reply gets an error
                // element, the parent is told through raiseException, and run returns without
                // posting a Handler message.
                if (connection == null) {
                    this.reply = "<Error>Connection to Server could not be made<Error>";
                    this.parentModule.raiseException(new RuntimeException("Connection to Server could not be made"));
                    return;
                }
                this.reply = utility.sendRequest(connection, requestXml);
            } catch (Exception e) {
                Handler h = this.parentModule.core.getMessageHandler();
                h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                this.reply = "<Status>CONNECTION_FAILED</Status>";
            }
        } else if (command.compareToIgnoreCase("GetItems") == 0) {

            String code = Utility.getElement("Code", this.commandXml);
            String request = "<POSServerRequest><Action>GetItems</Action><Code>" + code + "</Code></POSServerRequest>";
            Utility utility = new Utility();

            try {
                // Message 9 is chosen only when the exception text contains "Out Of Memory at". An
                // exception with a null message is reported as message 1.
                this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
            } catch (Exception e) {
                // message 9 reports an out-of-memory failure, message 1 a failed connection
                if (e.getMessage() != null && e.getMessage().contains("Out Of Memory at")) {
                    Handler h = this.parentModule.core.getMessageHandler();
                    h.sendEmptyMessage(AccuCount.MSG_OUT_OF_MEMORY);
                } else {
                    Handler h = this.parentModule.core.getMessageHandler();
                    h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                }
                this.reply = "<Status>CONNECTION_FAILED</Status>";
            }
        } else if (command.compareToIgnoreCase("GetItemsBySearch") == 0) {
            String filter = Utility.getElement("Filter", this.commandXml);
            String includeRecipes = String.valueOf(Utility.getBooleanElement("IncludeRecipes", this.commandXml));
            String StockOnly = String.valueOf(Utility.getBooleanElement("StockOnly", this.commandXml));
            String request = "<POSServerRequest><Action>GetItemsBySearch</Action><Filter>" + filter + "</Filter><IncludeRecipes>" + includeRecipes + "</IncludeRecipes><StockOnly>" + StockOnly + "</StockOnly></POSServerRequest>";
            Utility utility = new Utility();

            try {
                this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
            } catch (Exception e) {
                // The same out-of-memory split appears in six branches, each written out on its
                // own. Changing how failures are reported means changing every copy.
                if (e.getMessage() != null && e.getMessage().contains("Out Of Memory at")) {
                    Handler h = this.parentModule.core.getMessageHandler();
                    h.sendEmptyMessage(AccuCount.MSG_OUT_OF_MEMORY);
                } else {
                    Handler h = this.parentModule.core.getMessageHandler();
                    h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                }
                this.reply = "<Status>CONNECTION_FAILED</Status>";
            }
        } else if (command.compareToIgnoreCase("GetAllVendors") == 0) {

            // No input is read; the request is a fixed string.
            String request = "<POSServerRequest><Action>GetAllVendors</Action></POSServerRequest>";
            Utility utility = new Utility();

            try {
                this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("Out Of Memory at")) {
                    Handler h = this.parentModule.core.getMessageHandler();
                    h.sendEmptyMessage(AccuCount.MSG_OUT_OF_MEMORY);
                } else {
                    Handler h = this.parentModule.core.getMessageHandler();
                    h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                }
                this.reply = "<Status>CONNECTION_FAILED</Status>";
            }
        } else if (command.compareToIgnoreCase("GetAdjustmentSessions") == 0) {
            String includeClosed = String.valueOf(Utility.getBooleanElement("IncludeClosed", this.commandXml));
            String includeDetail = String.valueOf(Utility.getBooleanElement("IncludeDetail", this.commandXml));
            // The Action text is written out here, not copied from the command name, so the name
            // matched above and the Action the server receives are set separately.
            String request = "<POSServerRequest><Action>GetadjustmentSessions</Action><IncludeClosed>" + includeClosed + "</IncludeClosed>" + "<IncludeDetail>" + includeDetail + "</IncludeDetail></POSServerRequest>";
            Utility utility = new Utility();

            try {
                this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("Out Of Memory at")) {
                    Handler h = this.parentModule.core.getMessageHandler();
                    h.sendEmptyMessage(AccuCount.MSG_OUT_OF_MEMORY);
                } else {
                    Handler h = this.parentModule.core.getMessageHandler();
                    h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                }
                this.reply = "<Status>CONNECTION_FAILED</Status>";
            }
        } else if (command.compareToIgnoreCase("GetAdjustmentSessionById") == 0) {
            // The session id is passed through unchanged. Failures here are always reported as
            // connection problems, with no out-of-memory check.
            String AdjustmentSessionId = Utility.getElement("AdjustmentSessionId", this.commandXml);
            String request = "<POSServerRequest><Action>GetAdjustmentSessionById</Action><AdjustmentSessionId>" + AdjustmentSessionId + "</AdjustmentSessionId></POSServerRequest>";
            Utility utility = new Utility();

            try {
                this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
            } catch (Exception e) {
                Handler h = this.parentModule.core.getMessageHandler();
                h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                this.reply = "<Status>CONNECTION_FAILED</Status>";
            }
        } else if (command.compareToIgnoreCase("GetReceivingSessions") == 0) {
            String includeClosed = String.valueOf(Utility.getBooleanElement("IncludeClosed", this.commandXml));
            String request = "<POSServerRequest><Action>GetReceivingSessions</Action><IncludeClosed>" + includeClosed + "</IncludeClosed></POSServerRequest>";
            Utility utility = new Utility();

            try {
                this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("Out Of Memory at")) {
                    Handler h = this.parentModule.core.getMessageHandler();
                    h.sendEmptyMessage(AccuCount.MSG_OUT_OF_MEMORY);
                } else {
                    Handler h = this.parentModule.core.getMessageHandler();
                    h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                }
                this.reply = "<Status>CONNECTION_FAILED</Status>";
            }
        } else if (command.compareToIgnoreCase("GetReceivingSessionById") == 0) {
            String ReceivingSessionId = Utility.getElement("ReceivingSessionId", this.commandXml);
            String request = "<POSServerRequest><Action>GetReceivingSessionById</Action><ReceivingSessionId>" + ReceivingSessionId + "</ReceivingSessionId></POSServerRequest>";
            Utility utility = new Utility();

            try {
                this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
            } catch (Exception e) {
                Handler h = this.parentModule.core.getMessageHandler();
                h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                this.reply = "<Status>CONNECTION_FAILED</Status>";
            }
        } else if (command.compareToIgnoreCase("GetPriceChangeSessions") == 0) {

            String includeClosed = String.valueOf(Utility.getBooleanElement("IncludeClosed", this.commandXml));
            String request = "<POSServerRequest><Action>GetPriceChangeSessions</Action><IncludeClosed>" + includeClosed + "</IncludeClosed></POSServerRequest>";
            Utility utility = new Utility();
            try {
                this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("Out Of Memory at")) {
                    Handler h = this.parentModule.core.getMessageHandler();
                    h.sendEmptyMessage(AccuCount.MSG_OUT_OF_MEMORY);
                } else {
                    Handler h = this.parentModule.core.getMessageHandler();
                    h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                }
                this.reply = "<Status>CONNECTION_FAILED</Status>";
            }
        } else if (command.compareToIgnoreCase("UpdateAdjustmentSession") == 0) {

            // Whatever getElement returns for AdjustmentSession is placed back between
            // AdjustmentSession tags and forwarded in the request.
            String AdjustmentSession = Utility.getElement("AdjustmentSession", this.commandXml);
            String request = "<POSServerRequest><Action>UpdateAdjustmentSession</Action>" + "<AdjustmentSession>" + AdjustmentSession + "</AdjustmentSession>" + "</POSServerRequest>";
            Utility utility = new Utility();
            try {
                this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
            } catch (Exception e) {
                Handler h = this.parentModule.core.getMessageHandler();
                h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                this.reply = "<Status>CONNECTION_FAILED</Status>";
            }
        } else if (command.compareToIgnoreCase("UpdateReceivingSession") == 0) {

            String ReceivingSession = Utility.getElement("ReceivingSession", this.commandXml);
            String request = "<POSServerRequest><Action>UpdateReceivingSession</Action>" + "<ReceivingSession>" + ReceivingSession + "</ReceivingSession>" + "</POSServerRequest>";
            Utility utility = new Utility();

            try {
                this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
            } catch (Exception e) {
                Handler h = this.parentModule.core.getMessageHandler();
                h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                this.reply = "<Status>CONNECTION_FAILED</Status>";
            }
        } else if (command.compareToIgnoreCase("UpdatePriceChangeSession") == 0) {

            String PriceChangeSession = Utility.getElement("PriceChangeSession", this.commandXml);
            String request = "<POSServerRequest><Action>UpdatePriceChangeSession</Action>" + "<PriceChangeSession>" + PriceChangeSession + "</PriceChangeSession>" + "</POSServerRequest>";
            Utility utility = new Utility();

            try {
                this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
            } catch (Exception e) {
                Handler h = this.parentModule.core.getMessageHandler();
                h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                this.reply = "<Status>CONNECTION_FAILED</Status>";
            }
        } else if (command.compareToIgnoreCase("ProcessPriceChangeSession") == 0) {

            // Reads the same PriceChangeSession element as UpdatePriceChangeSession; only the
            // Action text differs.
            String PriceChangeSession = Utility.getElement("PriceChangeSession", this.commandXml);
            String request = "<POSServerRequest><Action>ProcessPriceChangeSession</Action>" + "<PriceChangeSession>" + PriceChangeSession + "</PriceChangeSession>" + "</POSServerRequest>";
            Utility utility = new Utility();

            try {
                this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
            } catch (Exception e) {
                Handler h = this.parentModule.core.getMessageHandler();
                h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                this.reply = "<Status>CONNECTION_FAILED</Status>";
            }
        } else if (command.compareToIgnoreCase("ExportItemAdjustmentsRequest") == 0) {

            String AdjustmentSession = Utility.getElement("AdjustmentSession", this.commandXml);
            // A null or empty AdjustmentSession skips sending. reply then stays the empty string
            // set at the start of run, and no Handler message is posted.
            if (!(AdjustmentSession == null || AdjustmentSession.isEmpty())) {
                String request = "<POSServerRequest><Action>ExportItemAdjustmentsRequest</Action>" + ("<AdjustmentSession>" + AdjustmentSession + "</AdjustmentSession>") + "</POSServerRequest>";
                Utility utility = new Utility();

                try {
                    this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
                } catch (Exception e) {
                    Handler h = this.parentModule.core.getMessageHandler();
                    h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                    this.reply = "<Status>CONNECTION_FAILED</Status>";
                }
            }
        } else if (command.compareToIgnoreCase("ExportItemReceivingRequest") == 0) {

            // Collects every ReceivingSession element; a null list skips sending and leaves reply
            // empty.
            Vector items = Utility.getElementList("ReceivingSession", this.commandXml);
            if (items != null) {
                String itemsXML = "";
                // Each entry is wrapped again in ReceivingSession tags, in list order. For entries
                // A and B, itemsXML becomes
                // <ReceivingSession>A</ReceivingSession><ReceivingSession>B</ReceivingSession>. An
                // empty list still sends a request that contains no sessions.
                int n = items.size();
                int i = 0;
                while (i < n) {
                    itemsXML = itemsXML + "<ReceivingSession>" + ((String) items.get(i)) + "</ReceivingSession>";
                    i++;
                }
                String request = "<POSServerRequest><Action>ExportItemReceivingRequest</Action>" + itemsXML + "</POSServerRequest>";
                Utility utility = new Utility();

                try {
                    this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
                } catch (Exception e) {
                    Handler h = this.parentModule.core.getMessageHandler();
                    h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                    this.reply = "<Status>CONNECTION_FAILED</Status>";
                }
            }
        } else if (command.compareToIgnoreCase("UpdateAccuCountClientConfig") == 0) {
            Utility utility = new Utility();
            String DeviceId = Utility.getElement("DeviceId", this.commandXml);
            String FileContent = Utility.getElement("FileContent", this.commandXml);
            StringBuilder sRequest = new StringBuilder();
            sRequest.append("<POSServerRequest>");
            sRequest.append("<Action>UpdateAccuCountClientConfig</Action>");
            sRequest.append("<DeviceId>" + DeviceId + "</DeviceId>");
            sRequest.append("<FileContent>" + FileContent + "</FileContent>");
            // Who carries the User element read at the top of run.
            sRequest.append("<Who>" + user + "</Who>");
            sRequest.append("</POSServerRequest>");
            // Set to null so that the loop sends at least once and sends again each time
            // sendRequest returns null.
            this.reply = null;
            while (this.reply == null) {
                try {
                    this.reply = utility.sendRequest(this.parentModule.getConnection(0), sRequest.toString());
                } catch (Exception e) {
                    // Unlike the other branches, a failure here goes to the parent's
                    // raiseException instead of the Handler, and reply becomes FAILED rather than
                    // CONNECTION_FAILED.
                    this.parentModule.raiseException(e);
                    this.reply = "<Status>FAILED</Status>";
                    return;
                }
            }
            // An empty answer from the server is also turned into FAILED.
            if (this.reply == null || this.reply.isEmpty()) {
                this.reply = "<Status>FAILED</Status>";
            }
        } else if (command.compareToIgnoreCase("UpdateItemBarcodeTemplateName") == 0) {

            // Item is forwarded between Item tags; failures report only a connection problem.
            String Item = Utility.getElement("Item", this.commandXml);
            String request = "<POSServerRequest><Action>UpdateItemBarcodeTemplateName</Action>" + "<Item>" + Item + "</Item>" + "</POSServerRequest>";
            Utility utility = new Utility();

            try {
                this.reply = utility.sendRequest(this.parentModule.getConnection(0), request);
            } catch (Exception e) {
                Handler h = this.parentModule.core.getMessageHandler();
                h.sendEmptyMessage(AccuCount.MSG_SERVER_CONNECTION_PROBLEM);
                this.reply = "<Status>CONNECTION_FAILED</Status>";
            }
        }
    }


}
