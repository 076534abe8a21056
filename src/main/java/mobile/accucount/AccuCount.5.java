package mobile.accucount;

import QuasaRen.AdjustmentSession;
import QuasaRen.InventoryItem;
import QuasaRen.Item;
import QuasaRen.PriceChangeSession;
import QuasaRen.ReceivingSession;
import QuasaRen.User;
import QuasaRen.Vendor;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;
import java.util.Vector;

/**
 * Activity that drives counting, receiving, price-change and label-print work against the server,
 * keeping the open sessions and the item most recently picked on each screen.
 */
public class AccuCount extends Activity {
    AccuCountSocketConnector serverConnector = null;
    OpenSessionScreen openSessionScreen = null;
    NewItemScreen newItemScreen = null;
    User currentUser = null;
    Handler messageHandler = null;
    public AdjustmentSession currentSession = null;
    public ReceivingSession currentReceiving = null;
    public PriceChangeSession pendingPriceChangeSession = null;
    public InventoryItem currentPriceChangeItem = null;
    /**
     * Code of the item most recently picked on any screen; every lookup, add and print path
     * overwrites it, so it refers only to the last flow used.
     */
    String currentItem = "";
    Vector vendorsList = null;
    Vector receivingSessions = null;
    Vector adjustmentSessions = null;
    Vector sentAdjustmentSessions = null;
    Vector sentReceivingSessions = null;

    /**
     * Background search for the print flow; the result is handed back through messageHandler so
     * that screen work happens on the handler's thread, not on this one.
     */
    class SearchPrintItemsLoader extends Thread {
        String filter = "";

        public SearchPrintItemsLoader(String filter) {
            this.filter = filter;
        }

        public void run() {
            String response = "";
            try {
                // If the call throws, the exception is passed to raiseException and the empty
                // response is still posted, so the waiting screen always gets a message back.
                response = serverConnector.searchItems(filter, false, false);
            } catch (Exception ex) {
                raiseException(ex);
            }


            // The message payload is always [filter, response] in that order; the handler side
            // reads it by position.
            Vector data = new Vector();
            data.add(filter);
            data.add(response);

            // Code 19 sends this result to the print search path; 16 and 17 in the other loaders
            // pick the count and receiving paths, so each code must stay paired with its handler
            // case.
            Message message = messageHandler.obtainMessage(19, data);
            messageHandler.sendMessage(message);
        }
    }


    /**
     * Same as the print loader, but the search call's third argument is true and the result is
     * posted with code 17.
     */
    class SearchReceivingItemsLoader extends Thread {
        String filter = "";

        public SearchReceivingItemsLoader(String filter) {
            this.filter = filter;
        }

        public void run() {
            String response = "";
            try {
                response = serverConnector.searchItems(filter, false, true);
            } catch (Exception ex) {
                raiseException(ex);
            }


            Vector data = new Vector();
            data.add(filter);
            data.add(response);

            Message message = messageHandler.obtainMessage(17, data);
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Same query as the receiving loader, but posted with code 16 so the result reaches the count
     * item selection.
     */
    class SearchAdjustmentItemsLoader extends Thread {
        String filter = "";

        public SearchAdjustmentItemsLoader(String filter) {
            this.filter = filter;
        }

        public void run() {
            String response = "";
            try {
                response = serverConnector.searchItems(filter, false, true);
            } catch (Exception ex) {
                raiseException(ex);
            }


            Vector data = new Vector();
            data.add(filter);
            data.add(response);

            Message message = messageHandler.obtainMessage(16, data);
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the calling thread and replaces vendorsList with a new list each time.
     */
    public void loadVendors() {
        String response = "";
        try {
            response = serverConnector.getAllVendors();
        } catch (InterruptedException ex) {
            raiseException(ex);
        }

        vendorsList = new Vector();
        Vector vendors = Utility.getElementList("Vendor", response);
        for (int i = 0; i < vendors.size(); i++) {
            String vendorXml = (String) vendors.get(i);
            Vendor vendor = new Vendor(vendorXml);
            // Vendors with a null or empty code are dropped, so every entry in vendorsList has a
            // usable code.
            if (vendor.code != null && !vendor.code.isEmpty())
                vendorsList.add(vendor);
        }
    }

    /**
     * Starts a server load only when there is no cached adjustment list or the caller asks for a
     * refresh; otherwise the open-session screen is shown straight away from the cache.
     */
    public void loadSessions(boolean refresh) {
        if (adjustmentSessions == null || refresh) {
            AdjustmentSessionsLoader loader = new AdjustmentSessionsLoader();
            Thread myThread = new Thread(loader);
            String waitTitle = getLiteral("Loading Sessions . . .");
            String waitMessage = getLiteral("Loading . . .");
            Vector waitData = new Vector();
            waitData.add(waitTitle);
            waitData.add(waitMessage);
            //show wait dialog
            Message messageWait = messageHandler.obtainMessage(15, waitData);
            messageHandler.sendMessage(messageWait);
            myThread.start();
        } else {
            finishedLoadingSessions();
        }
    }

    public void finishedLoadingSessions() {
        openSessionScreen.show();
    }

    /**
     * Blocking call; run it off the UI thread. The list is replaced before the request, so after a
     * failed or non-OK response it is empty, never null and never stale.
     */
    public Vector loadSentAdjustmentSessions() {
        sentAdjustmentSessions = new Vector();

        try {
            String response = serverConnector.getAdjustmentSessions(true, false);
            String status = Utility.getElement("Status", response);
            // Any status other than OK, in any letter case, leaves the list empty with no error
            // shown.
            if (status.compareToIgnoreCase("OK") == 0) {
                Vector list = Utility.getElementList("AdjustmentSession", response);
                System.gc();
                int count = 0;
                // A missing element list is treated as zero sessions.
                if (list != null) {
                    count = list.size();
                }
                for (int i = 0; i < count; i++) {
                    String sessionXml = (String) list.get(i);
                    AdjustmentSession session = new AdjustmentSession(sessionXml);
                    sentAdjustmentSessions.add(session);
                }
            }
        } catch (Exception ex) {
            raiseException(ex);
        }

        return sentAdjustmentSessions;
    }


    /**
     * Each call starts a new loader thread; nothing stops two loads from running at once if this
     * is called twice quickly.
     */
    public void loadReceivingSessions(String vendorCode, boolean sent, boolean newSessions) {
        ReceivingSessionsLoader loader = new ReceivingSessionsLoader(vendorCode, sent, newSessions);
        Thread myThread = new Thread(loader);
        String waitTitle = getLiteral("Loading Sessions . . .");
        String waitMessage = getLiteral("Loading . . .");
        Vector waitData = new Vector();
        waitData.add(waitTitle);
        waitData.add(waitMessage);
        //show wait dialog
        Message messageWait = messageHandler.obtainMessage(15, waitData);
        messageHandler.sendMessage(messageWait);
        myThread.start();
    }

    /**
     * Blocking, like loadSentAdjustmentSessions; clears receivingSessions first so a failure
     * leaves an empty list.
     */
    public Vector loadVendorReceiving() {
        //remove old data
        receivingSessions = new Vector();

        try {
            // The flag pair here is (false, true), while the sent load below uses (true, false).
            String response = serverConnector.getReceivingSessions(false, true);
            String status = Utility.getElement("Status", response);
            if (status.compareToIgnoreCase("OK") == 0) {
                Vector list = Utility.getElementList("ReceivingSession", response);
                int count = 0;
                if (list != null) {
                    count = list.size();
                }
                for (int i = 0; i < count; i++) {
                    String sessionXml = (String) list.get(i);
                    ReceivingSession session = new ReceivingSession(sessionXml);
                    receivingSessions.add(session);
                }
            }
        } catch (Exception ex) {
            raiseException(ex);
        }

        return receivingSessions;
    }

    /**
     * Blocking; fetches sent receiving sessions into a fresh list, which stays empty when the
     * status is not OK.
     */
    public Vector loadSentReceivingSessions() {
        //remove old data
        sentReceivingSessions = new Vector();

        try {
            String response = serverConnector.getReceivingSessions(true, false);
            String status = Utility.getElement("Status", response);
            if (status.compareToIgnoreCase("OK") == 0) {
                Vector list = Utility.getElementList("ReceivingSession", response);
                System.gc();
                int count = 0;
                if (list != null) {
                    count = list.size();
                }
                for (int i = 0; i < count; i++) {
                    String sessionXml = (String) list.get(i);
                    ReceivingSession session = new ReceivingSession(sessionXml);
                    sentReceivingSessions.add(session);
                }
            }
        } catch (Exception ex) {
            raiseException(ex);
        }

        return sentReceivingSessions;
    }

    /**
     * Only one open price change session is supported; with more than one the user is told and
     * pendingPriceChangeSession is left as it was.
     */
    public void loadPriceChangeSession() {
        try {
            String response = serverConnector.getPriceChangeSessions(false);
            String status = Utility.getElement("Status", response);
            if (status.compareToIgnoreCase("OK") == 0) {
                Vector list = Utility.getElementList("PriceChangeSession", response);
                int count = 0;
                if (list != null) {
                    count = list.size();
                }

                if (count > 1) {
                    showExceptionDialog(getLiteral("More than 1 Price Change Session is open"));
                    return;
                }

                // With a count of 0 or 1 this loop runs at most once, so the session kept is the
                // single one returned. When none are returned, any earlier value stays.
                for (int i = 0; i < count; i++) {
                    String sessionXml = (String) list.get(i);
                    pendingPriceChangeSession = new PriceChangeSession(sessionXml);
                }
            } else {
                showExceptionDialog(getLiteral("Error loading Price Change Sessions"));
            }
        } catch (Exception ex) {
            raiseException(ex);
        }
    }


    /**
     * Shows the wait dialog, then searches in the background; the loader posts its result with
     * code 16.
     */
    public void searchCountItems(String filter) {
        SearchAdjustmentItemsLoader loader = new SearchAdjustmentItemsLoader(filter);
        Thread myThread = new Thread(loader);
        String waitTitle = getLiteral("Loading Items . . .");
        String waitMessage = getLiteral("Loading . . .");
        Vector waitData = new Vector();
        waitData.add(waitTitle);
        waitData.add(waitMessage);
        //show wait dialog
        Message messageWait = messageHandler.obtainMessage(15, waitData);
        messageHandler.sendMessage(messageWait);
        myThread.start();
    }

    /**
     * Called with the [filter, response] pair from the count search; every Item element becomes a
     * search result, in server order.
     */
    public void finishedSearchingAdjustmentItems(String filter, String explorerResonse) {
        Vector searchResults = new Vector();
        //process response
        Vector items = Utility.getElementList("Item", explorerResonse);
        for (int i = 0; i < items.size(); i++) {
            String itemXml = (String) items.get(i);
            searchResults.add(new Item(itemXml));
        }

        showSelectAdjustmentItemScreen(filter, searchResults);

        // Code 3 is sent after the selection screen is shown, closing the wait step started by
        // code 15.
        Message messageWait = messageHandler.obtainMessage(3);
        messageHandler.sendMessage(messageWait);
    }

    /**
     * Receiving counterpart of searchCountItems; the result comes back with code 17.
     */
    public void searchReceiptItems(String filter) {
        SearchReceivingItemsLoader loader = new SearchReceivingItemsLoader(filter);
        Thread myThread = new Thread(loader);
        String waitTitle = getLiteral("Loading Items . . .");
        String waitMessage = getLiteral("Loading . . .");
        Vector waitData = new Vector();
        waitData.add(waitTitle);
        waitData.add(waitMessage);
        //show wait dialog
        Message messageWait = messageHandler.obtainMessage(15, waitData);
        messageHandler.sendMessage(messageWait);
        myThread.start();
    }

    /**
     * Same parsing as the count search, but the result opens the receipt item selection.
     */
    public void finishedSearchingReceivingItems(String filter, String explorerResonse) {
        Vector searchResults = new Vector();
        //process response
        Vector items = Utility.getElementList("Item", explorerResonse);
        for (int i = 0; i < items.size(); i++) {
            String itemXml = (String) items.get(i);
            searchResults.add(new Item(itemXml));
        }

        showSelectReceiptItemScreen(filter, searchResults);

        Message messageWait = messageHandler.obtainMessage(3);
        messageHandler.sendMessage(messageWait);
    }

    /**
     * Print counterpart of the searches above; the result comes back with code 19.
     */
    public void searchPrintItems(String filter) {
        SearchPrintItemsLoader loader = new SearchPrintItemsLoader(filter);
        Thread myThread = new Thread(loader);
        String waitTitle = getLiteral("Loading Items . . .");
        String waitMessage = getLiteral("Loading . . .");
        Vector waitData = new Vector();
        waitData.add(waitTitle);
        waitData.add(waitMessage);
        //show wait dialog
        Message messageWait = messageHandler.obtainMessage(15, waitData);
        messageHandler.sendMessage(messageWait);
        myThread.start();
    }

    /**
     * Builds Items from the print search response and opens the print selection screen.
     */
    public void finishedSearchingPrintItems(String filter, String explorerResonse) {
        Vector searchResults = new Vector();
        //process response
        Vector items = Utility.getElementList("Item", explorerResonse);
        for (int i = 0; i < items.size(); i++) {
            String itemXml = (String) items.get(i);
            searchResults.add(new Item(itemXml));
        }

        showSelectPrintItemScreen(filter, searchResults);

        Message messageWait = messageHandler.obtainMessage(3);
        messageHandler.sendMessage(messageWait);
    }


    /**
     * Makes myItem the current count item. Codes match ignoring case, so "abc" and "ABC" are the
     * same entry. An existing entry only gets its onHand refreshed, so the list never holds a code
     * twice through this path. Nothing happens when there is no current session.
     */
    public void setCurrentCountItem(Item myItem) {
        if (currentSession != null) {
            if (currentSession.itemList != null) {
                int iSize = currentSession.itemList.size();
                boolean bFound = false;
                for (int i = 0; i < iSize; i++) {
                    InventoryItem session = (InventoryItem) currentSession.itemList.get(i);
                    // Entries whose item is null are skipped and can never match.
                    if (session.item != null && session.code.compareToIgnoreCase(myItem.code) == 0) {
                        session.item.onHand = myItem.onHand;
                        currentItem = session.code;
                        bFound = true;
                        break;
                    }
                }

                if (!bFound) {
                    //warn when the session reaches 500 items
                    if (currentSession.itemList.size() >= 500) {
                        warnSessionSize();
                    }
                    //create new item and add it to the bottom of the list
                    InventoryItem session = new InventoryItem();
                    session.item = myItem;
                    session.code = myItem.code;
                    currentSession.itemList.add(session);
                    currentItem = session.code;
                }
            } else {
                // When itemList is null it is created here, so the first pick starts a one-entry
                // list.
                currentSession.itemList = new Vector();
                //create new item and add it to the bottom of the list
                InventoryItem session = new InventoryItem();
                session.item = myItem;
                session.code = myItem.code;
                currentSession.itemList.add(session);
                currentItem = session.code;
            }
            showCountItemsScreen(false);
        }
    }

    /**
     * Receiving counterpart of setCurrentCountItem; editItem chooses between the edit screen and
     * the receive list.
     */
    public void setCurrentReceiptItem(Item myItem, boolean editItem) {
        if (currentReceiving != null) {
            if (currentReceiving.itemList != null) {
                int iSize = currentReceiving.itemList.size();
                boolean bFound = false;
                for (int i = 0; i < iSize; i++) {
                    InventoryItem session = (InventoryItem) currentReceiving.itemList.get(i);
                    if (session.item != null && session.code.compareToIgnoreCase(myItem.code) == 0) {
                        session.item.onHand = myItem.onHand;
                        currentItem = session.code;
                        bFound = true;
                        break;
                    }
                }

                if (!bFound) {
                    //warn when the session reaches 500 items
                    if (currentReceiving.itemList.size() >= 500) {
                        warnSessionSize();
                    }
                    //create new item and add it to the bottom of the list
                    InventoryItem session = new InventoryItem();
                    session.item = myItem;
                    session.code = myItem.code;
                    currentReceiving.itemList.add(session);
                    currentItem = session.code;
                }
            } else {
                currentReceiving.itemList = new Vector();
                //create new item and add it to the bottom of the list
                InventoryItem session = new InventoryItem();
                session.item = myItem;
                session.code = myItem.code;
                currentReceiving.itemList.add(session);
                currentItem = session.code;
            }
            if (editItem) {
                showEditItemScreen();
            } else {
                showReceiveItemsScreen(false);
            }
        }
    }

    /**
     * Looks the item up in the pending price change session. Unlike the count path, the loop does
     * not stop at a match, so with duplicate codes the last one wins. When nothing matches, a new
     * InventoryItem is used that is not added to the session.
     */
    public void setCurrentPriceChangeItem(Item myItem) {
        boolean bFound = false;

        if (pendingPriceChangeSession != null) {
            // Assumes the pending session always has a non-null itemList.
            int size = pendingPriceChangeSession.itemList.size();
            for (int i = 0; i < size; i++) {
                InventoryItem item = (InventoryItem) pendingPriceChangeSession.itemList.get(i);
                if (item.item != null && item.code.compareToIgnoreCase(myItem.code) == 0) {
                    bFound = true;
                    currentPriceChangeItem = item;
                    currentItem = item.code;
                }
            }
        }

        if (bFound == false) {
            currentPriceChangeItem = new InventoryItem();
            currentPriceChangeItem.item = myItem;
            currentPriceChangeItem.code = myItem.code;
            currentItem = currentPriceChangeItem.code;
        }

        showPriceChangeScreen();
    }

    /**
     * Items without a code are ignored and the screen is left as it is.
     */
    public void setCurrentPrintItem(Item myItem) {
        if (myItem != null && myItem.code != null && !myItem.code.isEmpty()) {
            currentItem = myItem.code;
            showPrintItemsScreen(false);
        }
    }

    public Vector getAdjustmentSessions() {
        return adjustmentSessions;
    }

    public Vector getReceivingSessions() {
        return receivingSessions;
    }

    public Vector getSentAdjustmentSessions() {
        return sentAdjustmentSessions;
    }

    public Vector getSentReceivingSessions() {
        return sentReceivingSessions;
    }

    public Vector getVendors() {
        return vendorsList;
    }

    /**
     * Returns the last matching entry when codes repeat, or null when there is no session, no list
     * or no match.
     */
    public InventoryItem getCurrentCountItem(String code) {
        InventoryItem result = null;

        if (currentSession != null) {
            if (currentSession.itemList != null) {
                int iSize = currentSession.itemList.size();

                for (int i = 0; i < iSize; i++) {
                    InventoryItem item = (InventoryItem) currentSession.itemList.get(i);
                    if (item.item != null && item.code.compareToIgnoreCase(code) == 0) {
                        result = item;
                    }
                }
            }
        }

        return result;
    }

    public InventoryItem getCurrentReceiptItem(String code) {
        InventoryItem result = null;

        if (currentReceiving != null) {
            if (currentReceiving.itemList != null) {
                int iSize = currentReceiving.itemList.size();

                for (int i = 0; i < iSize; i++) {
                    InventoryItem item = (InventoryItem) currentReceiving.itemList.get(i);
                    if (item.item != null && item.code.compareToIgnoreCase(code) == 0) {
                        result = item;
                    }
                }
            }
        }

        return result;
    }

    public InventoryItem getCurrentPriceChangeItem() {
        return this.currentPriceChangeItem;
    }

    /**
     * Blocking server lookup; only an exact single match opens the print screen, while zero or
     * several results show "not found".
     */
    public void getItemForPrint(String code, boolean refresh) {
        //get item from server
        String response = "";
        try {
            response = serverConnector.getItem(code, true);
        } catch (InterruptedException ex) {
            raiseException(ex);
        }
        Vector items = Utility.getElementList("Item", response);

        if (items.size() == 1) {
            //process response
            String itemXml = (String) items.get(0);
            Item item = new Item(itemXml);
            InventoryItem inventoryItem = new InventoryItem();

            inventoryItem.item = item;
            inventoryItem.code = item.code;
            currentItem = inventoryItem.code;

            showPrintItemsScreen(refresh);
        } else {
            //show error
            Toast.makeText(this.getContext(), getLiteral("Item Not Found: " + code), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Blocking; returns null unless exactly one item comes back. The non-null path needs
     * currentUser to be set.
     */
    public InventoryItem getCurrentPrintItem(String code) {
        InventoryItem result = null;

        //get item from server
        String response = "";
        try {
            response = serverConnector.getItem(code, false);
        } catch (InterruptedException ex) {
            raiseException(ex);
        }
        Vector items = Utility.getElementList("Item", response);

        if (items.size() == 1) {
            //process response
            String itemXml = (String) items.get(0);
            Item item = new Item(itemXml);
            InventoryItem inventoryItem = new InventoryItem();

            inventoryItem.item = item;
            inventoryItem.code = item.code;
            inventoryItem.cost = item.cost;
            inventoryItem.user = currentUser.id;

            result = inventoryItem;
        }

        return result;
    }

    /**
     * Reuses an entry already in the receiving list; otherwise it fetches the item and appends it.
     * The loop keeps going after a match, so duplicate codes can open the screen more than once.
     */
    public void getItemForReceipt(String code, boolean refresh, boolean edit) {
        //make sure the item is not already in the list
        boolean bFound = false;
        if (currentReceiving == null) {
            return;
        }
        if (currentReceiving.itemList != null) {
            int iSize = currentReceiving.itemList.size();

            for (int i = 0; i < iSize; i++) {
                InventoryItem item = (InventoryItem) currentReceiving.itemList.get(i);
                if (item.item != null && item.code.compareToIgnoreCase(code) == 0) {
                    currentItem = item.code;
                    bFound = true;
                    if (edit) {
                        showEditItemScreen();
                    } else {
                        showReceiveItemsScreen(refresh);
                    }
                }
            }
        }
        //item was not in list
        if (!bFound) {
            //get item from server
            String response = "";
            try {
                response = serverConnector.getItem(code, true);
            } catch (InterruptedException ex) {
                raiseException(ex);
            }
            Vector items = Utility.getElementList("Item", response);

            // Only a single result is accepted; when none are found and a new-item screen exists,
            // the user is asked whether to create the item.
            if (items.size() == 1) {
                //process response
                String itemXml = (String) items.get(0);
                Item item = new Item(itemXml);
                //add item to list
                InventoryItem inventoryItem = new InventoryItem();

                inventoryItem.item = item;
                inventoryItem.code = item.code;
                inventoryItem.cost = item.cost;

                // The list is created only after a successful lookup, so a failed lookup never
                // leaves an empty list behind.
                if (currentReceiving.itemList == null) {
                    currentReceiving.itemList = new Vector();
                }

                //set user
                inventoryItem.user = currentUser.id;

                currentReceiving.itemList.add(inventoryItem);
                currentItem = inventoryItem.code;
                if (edit) {
                    showEditItemScreen();
                } else {
                    showReceiveItemsScreen(refresh);
                }
            } else {
                //prompt user to create a new item
                if (newItemScreen != null) {
                    final ConfirmationDialogGP confirmationExitDialog = new ConfirmationDialogGP(this);
                    View.OnClickListener noClick = new View.OnClickListener() {
                        public void onClick(View v) {
                            //hide buttons
                            hideNavigation();
                            //close
                            confirmationExitDialog.dismiss();
                        }
                    };
                    View.OnClickListener yesClick = new View.OnClickListener() {
                        public void onClick(View v) {
                            //hide buttons
                            hideNavigation();
                            confirmationExitDialog.dismiss();
                            //show new item screen
                            showNewItemScreen();
                        }
                    };
                    //call method to show dialog
                    confirmationExitDialog.showScreen(getLiteral("Item Not Found"), getLiteral("Do you want to add a new Item?"), getLiteral("No"), getLiteral("Yes"), noClick, yesClick);
                } else {
                    //show error
                    Toast.makeText(this.getContext(), getLiteral("Item Not Found:") + " " + code, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Count counterpart of getItemForReceipt, without the edit option, the cost copy or the
     * new-item prompt.
     */
    public void getItemForCount(String code, boolean refresh) {
        boolean bFound = false;
        if (currentSession == null) {
            return;
        }

        //make sure the item is not already in the list
        if (currentSession.itemList != null) {
            int iSize = currentSession.itemList.size();

            for (int i = 0; i < iSize; i++) {
                InventoryItem item = (InventoryItem) currentSession.itemList.get(i);
                if (item.item != null && item.code.compareToIgnoreCase(code) == 0) {
                    currentItem = item.code;
                    bFound = true;
                    showCountItemsScreen(refresh);
                }
            }
        }
        //item was not in list
        if (!bFound) {
            //get item from server
            String response = "";
            try {
                response = serverConnector.getItem(code, true);
            } catch (InterruptedException ex) {
                raiseException(ex);
            }
            Vector items = Utility.getElementList("Item", response);

            if (items.size() == 1) {
                //process response
                String itemXml = (String) items.get(0);
                Item item = new Item(itemXml);
                //add item to list
                InventoryItem inventoryItem = new InventoryItem();

                inventoryItem.item = item;
                inventoryItem.code = item.code;

                if (currentSession.itemList == null) {
                    currentSession.itemList = new Vector();
                }

                //set user
                inventoryItem.user = currentUser.id;

                currentSession.itemList.add(inventoryItem);
                currentItem = inventoryItem.code;
                showCountItemsScreen(refresh);
            } else {
                //show error
                Toast.makeText(this.getContext(), getLiteral("Item Not Found: " + code), Toast.LENGTH_LONG).show();
            }
        }
    }

}
