package mobile.accucount;

import QuasaRen.AdjustmentSession;
import QuasaRen.InventoryItem;
import QuasaRen.Item;
import QuasaRen.PriceChangeSession;
import QuasaRen.ReceivingSession;
import QuasaRen.User;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import java.util.Vector;

// Activity that manages the adjustment, receiving and price change sessions
public class AccuCount extends Activity {
    AccuCountSocketConnector serverConnector = null;
    PriceChangeScreen priceChangeScreen = null;
    User currentUser = null;              // Currently logged in user
    Handler messageHandler = null;        // Handler for UI messages sent from worker threads

    // Data items
    public AdjustmentSession currentSession = null;   // Current item adjustment session
    public ReceivingSession currentReceiving = null;  // Current item receipt session
    public PriceChangeSession pendingPriceChangeSession = null;
    public InventoryItem currentPriceChangeItem = null;
    
    String currentItem = "";            // Currently selected item
    Vector receivingSessions = null;    // Vendor receipt session list
    Vector adjustmentSessions = null;   // Adjustment session list

    // Inner class used to launch threads to search items for the price change screen
    class SearchPriceChangeItemsLoader extends Thread {
        String filter = "";

        /**
         * Constructor for the SearchPriceChangeItemsLoader Class. This class is used to launch a new thread to search
         * items for the price change screen.
         * @param search text to match to item codes and descriptions
         */
        public SearchPriceChangeItemsLoader(String search) {
            filter = search;
        }

        public void run() {
            String itemXML = "";
            // Get the requested item from the server and return the results
            try {
                itemXML = serverConnector.searchItems(filter, true, false);
            } catch (Exception e) {
                raiseException(e);
            }
            
            // The filter travels with the result so the selection screen can show what was
            // searched. If the search threw, itemXML is still "" and the message is still sent, so
            // the loading dialog is always dismissed.
            Vector itemData = new Vector();
            itemData.add(filter);
            itemData.add(itemXML);
            // Message 18: item search for price changes finished
            Message msg = messageHandler.obtainMessage(18, itemData);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Updates the user selected item's total count for the current adjustment session
     * @param additionalAdjustments number of new items to add to the item's total
     */
    public void updateItemCount(double additionalAdjustments) {
       // The count is added to the item's existing count: 3 counted plus 2 more gives 5. Nothing
       // happens without a current session.
       if (currentSession != null) {
        InventoryItem item = getCurrentCountItem(currentItem);
        item.count += additionalAdjustments;  // Add to current item count
        if (currentSession.itemList != null) {
            int iCount = currentSession.itemList.size();
            for(int i = 0; i < iCount; i++) {
                InventoryItem anItem = (InventoryItem)currentSession.itemList.get(i);
                // Codes are compared ignoring case, and the session list is saved once for each
                // matching entry.
                if (anItem.code.compareToIgnoreCase(item.code) == 0) {
                    currentSession.itemList.set(i, item);
                    updateAdjustmentSessions();
                }
            }
        } else { 
            currentSession.itemList = new Vector();
            currentSession.itemList.add(item);
            
        }
       }
    }

    /**
     * Updates the user selected item's total count for the current adjustment session.
     * This method is used to allow an item's count to be edited or adjusted
     * @param newCount the new count for the item
     */
    public void editItemCount(double newCount) {
        // The count replaces the old value: 5 counted, edited to 2, stores 2.
        if (currentSession != null) {
            InventoryItem item = getCurrentCountItem(currentItem);
            item.count = newCount;  // use new count for current item
            if (currentSession.itemList != null) {
                int iCount = currentSession.itemList.size();
                for(int i = 0; i < iCount; i++) {
                    InventoryItem anItem = (InventoryItem)currentSession.itemList.get(i);
                    if (anItem.code.compareToIgnoreCase(item.code) == 0) {
                        currentSession.itemList.set(i, item);
                        updateAdjustmentSessions();
                    }
                }
             } else {
                 currentSession.itemList = new Vector();
                 currentSession.itemList.add(item);
            }
        }
    }

    /**
     * Removes an inventory item from the current adjustment session
     * @param item the inventory item to remove
     */
    public void removeInventoryItem(InventoryItem item) {
        // Each matching item is flagged removed and saved before it leaves the local list, so the
        // server records the removal. When the last item goes, the whole session is closed and
        // dropped from the saved list instead of updated.
        if (currentSession != null) {
            if (currentSession != null) {
                // Process list of line items in reverse to avoid pointing off to invalid elements when removing items
                for(int idx = currentSession.itemList.size() - 1; idx > -1; idx--) {
                    InventoryItem removeItem = (InventoryItem)currentSession.itemList.get(idx);
                    if (removeItem.code.compareToIgnoreCase(item.code) == 0) {
                        removeItem.removed = true;   // Mark item as removed in DB
                        currentSession.itemList.set(idx, removeItem);
                        updateAdjustmentSession(currentSession);  // Update adjustment session
                        currentSession.itemList.remove(idx);     // Remove the item from the local list
                        if (currentSession.itemList.size() == 0)

                            removeAdjustmentSession(currentSession);
                        else
                            updateAdjustmentSessions();
                    }
                }
            }
        }
        // The review screen is shown even when there is no current session.
        showReviewAdjustmentsScreen();  // Review the updated adjustments for the current session
    }

    /**
     * Removes an Adjustment Session from the list of saved adjustment session
     * @param session the adjustment session to remove
     */
    public void removeAdjustmentSession(AdjustmentSession session) {
        // Sessions are matched by name, ignoring case. The list is walked in reverse because
        // matches are removed by index, and each match is closed and saved before removal.
        if (adjustmentSessions != null) {
           for (int idx = adjustmentSessions.size()-1; idx > -1; idx--) {
               AdjustmentSession adjustSession = (AdjustmentSession)adjustmentSessions.get(idx);
               if (adjustSession.name.compareToIgnoreCase(session.name) == 0) {
                    adjustSession.closed = true;
                    updateAdjustmentSession(adjustSession); // Update the closed session in the database
                    adjustmentSessions.remove(idx);  // Remove the session from the local list of adjustment sessions
                }
            }
        }
    }

    /**
     * Updates the user selected item's receipt count and cost for the current vendor receipt session
     * @param additionalReceipt number of new items to add to the item's receipt total
     * @param newCost the new cost for the item
     * @param newBarcodeCount the new barcode quantity value
     */
    public void updateItemReceiving(double additionalReceipt, double newCost, int newBarcodeCount) {
       // The received quantity is added, while cost and barcode count are overwritten with the new
       // values.
       if (currentReceiving != null) {
        InventoryItem item = getCurrentReceiptItem(currentItem);
        item.count += additionalReceipt;  // Add additional receipt to current item count
        item.cost = newCost;
        item.barcodeCount = newBarcodeCount;
        if (currentReceiving.itemList != null) {
            int iCount = currentReceiving.itemList.size();
            for(int i = 0; i < iCount; i++) {
                InventoryItem receiptItem = (InventoryItem)currentReceiving.itemList.get(i);
                // Entries without a loaded Item are never matched, so they are never replaced
                // here.
                if ((receiptItem.item != null) && (receiptItem.code.compareToIgnoreCase(item.code) == 0)) {
                    currentReceiving.itemList.set(i, item);
                    updateReceivingSessions();
                }
            }
        } else {
            // Create a new item list for the receiving session
            currentReceiving.itemList = new Vector();
            // The first item of a receipt creates its list and is saved immediately so the vendor
            // session exists on the server.
            currentReceiving.itemList.add(item);
            updateReceivingSessions();
        }
      }
    }

    /**
     * Updates the user selected item's receipt count for the current vendor receipt session.
     * This method is used to allow an item's count to be edited or adjusted
     * @param newCount the new receipt count for the item
     * @param newCost the new cost for the item
     * @param newBarcodeCount the new barcode count for the item
     */
    public void editItemReceiving(double newCount, double newCost, int newBarcodeCount) {
        // The count, cost and barcode quantity all replace earlier values rather than adding to
        // them.
        if (currentReceiving != null) {
            InventoryItem item = getCurrentReceiptItem(currentItem);
            item.count = newCount;  // Use new receipt count for current item
            // Update cost and barcode quantity based on passed in values
            item.cost = newCost;
            item.barcodeCount = newBarcodeCount;
            if (currentReceiving.itemList != null) {
                int iCount = currentReceiving.itemList.size();
                for(int i = 0; i < iCount; i++) {
                    InventoryItem receiptItem = (InventoryItem)currentReceiving.itemList.get(i);
                    if ((receiptItem.item != null) && (receiptItem.code.compareToIgnoreCase(item.code) == 0)) {
                        currentReceiving.itemList.set(i, item);
                        updateReceivingSessions();
                    }
                }
             } else {
                 currentReceiving.itemList = new Vector();
                 currentReceiving.itemList.add(item);
                 updateReceivingSessions();
            }
        }
    }

    /**
     * Removes an inventory item from the current item receipt session
     * @param item the inventory item to remove
     */
    public void removeItemReceiving(InventoryItem item) {
        // Same flow as for adjustment items: flag, save, then drop locally. An emptied receipt
        // session is closed through removeVendorReceipt.
        if (currentReceiving != null) {
            if (currentReceiving.itemList != null) {
                // Process list of receipt items in reverse to avoid pointing off to invalid elements when removing items
                for (int idx = currentReceiving.itemList.size()-1; idx > -1; idx--) {
                    InventoryItem removeItem = (InventoryItem)currentReceiving.itemList.get(idx);
                    if (removeItem.code.compareToIgnoreCase(item.code) == 0) {
                        removeItem.removed = true; // Mark item as removed in DB
                        currentReceiving.itemList.set(idx, removeItem);
                        updateReceivingSession(currentReceiving);
                        currentReceiving.itemList.remove(idx); // Remove item from local list
                        if (currentReceiving.itemList.size() == 0)
                            removeVendorReceipt(currentReceiving);
                        else
                            updateReceivingSessions();
                    }
                }
            }
        }
        showEditVendorReceiptsScreen();  // Show the updated list of vendor receipt items
    }

    /**
     * Removes a Vendor Receipt Session from the list of saved receiving sessions
     * @param session the vendor receiving session to remove
     */
    public void removeVendorReceipt(ReceivingSession session) {
        // Receiving sessions are keyed by vendor name, ignoring case. The session passed in is the
        // one marked closed and saved, once for each matching list entry.
        if (receivingSessions != null) {
           for (int idx = receivingSessions.size()-1; idx > -1; idx--) {
               ReceivingSession receiveSession = (ReceivingSession)receivingSessions.get(idx);
               if (receiveSession.vendor.name.compareToIgnoreCase(session.vendor.name) == 0) {
                   session.closed = true;  // Mark as closed and update the database
                   updateReceivingSession(session);
                   receivingSessions.remove(idx);  // Remove from local list
                }
            }
        }
    }

    /**
     * Updates the list of adjustment sessions with the current data in
     * the currentSession variable.
     */
    public void updateAdjustmentSessions() {
        // Sessions are keyed by name, ignoring case. A matching entry is replaced by
        // currentSession and re-saved, and its id is overwritten with the returned id (-1 on
        // failure). Only a session not yet in the list is stamped with the current user's id
        // before being added.
        boolean savedCount = false;
        
        if (adjustmentSessions != null) {
         int iCount = adjustmentSessions.size();
        for(int i = 0; i < iCount; i++) {
            AdjustmentSession savedCounts = (AdjustmentSession)adjustmentSessions.get(i);
            if (savedCounts.name.compareToIgnoreCase(currentSession.name) == 0) {
                adjustmentSessions.set(i, currentSession);
                currentSession.id = updateAdjustmentSession(currentSession);
                savedCount = true;
            }
        }
         if (!savedCount) {
             currentSession.user = currentUser.id;
             currentSession.id = updateAdjustmentSession(currentSession);
             adjustmentSessions.add(currentSession);
         }
        } else {
             adjustmentSessions = new Vector();
             currentSession.user = currentUser.id;
             currentSession.id = updateAdjustmentSession(currentSession);
             adjustmentSessions.add(currentSession);
        }
    }

    /**
     * Updates the current Adjustment Session with the current data in
     * the currentSession variable.
     * @param session the adjustment session to update in the database
     */
    public int updateAdjustmentSession(AdjustmentSession session) {
        // Returns the server session id, or -1 for a null session, a non-OK status, or an
        // exception.
        int sessionID = -1;
        if (session == null) return -1;

        try {
            String serverResponse = serverConnector.updateAdjustmentSession(session);
            String xmlStatus = Utility.getElement("Status", serverResponse);
            if (xmlStatus.compareToIgnoreCase("OK") == 0) {
                sessionID = Utility.getIntElement("SessionID", serverResponse);
            } else {
                showExceptionDialog(getLiteral("Error Updating Adjustment Session for ")+ session.name);
            }
        } catch (Exception e) {
            e.getMessage();
            raiseException(e);
        }
        return sessionID;
    }

    /**
     * Updates the list of receiving sessions with the current data in
     * the currentReceiving variable.
     */
    public void updateReceivingSessions() {
        // Same rule as the adjustment list, keyed by vendor name: a match is replaced and
        // re-saved, and a new vendor session gets the current user and is appended.
        boolean savedReceipt = false;

        if (receivingSessions != null) {
         int iCount = receivingSessions.size();
         for(int i = 0; i < iCount; i++) {
            ReceivingSession savedReceipts = (ReceivingSession)receivingSessions.get(i);
            if (savedReceipts.vendor.name.compareToIgnoreCase(currentReceiving.vendor.name) == 0) {
                receivingSessions.set(i, currentReceiving);
                currentReceiving.id = updateReceivingSession(currentReceiving);
                savedReceipt = true;
            }
         }
         if (!savedReceipt) {
             currentReceiving.user = currentUser.id;
             currentReceiving.id = updateReceivingSession(currentReceiving);
             receivingSessions.add(currentReceiving);
         }
         } else {
             receivingSessions = new Vector();
            currentReceiving.user = currentUser.id;
            currentReceiving.id = updateReceivingSession(currentReceiving);
            receivingSessions.add(currentReceiving);
        }
    }

    /**
     * Updates the current Receiving Session with the current data in
     * the currentReceiving variable.
     * @param receivingSession the receipt session to update in the database
     */
    public int updateReceivingSession(ReceivingSession receivingSession) {
        // Returns the server session id, or -1 for a null session, a non-OK status, or an
        // exception.
        int sessionID = -1;
        if (receivingSession == null) return -1;

        try {
            String serverResponse = serverConnector.updateReceivingSession(receivingSession);
            String xmlStatus = Utility.getElement("Status", serverResponse);
            if (xmlStatus.compareToIgnoreCase("OK") == 0) {
                sessionID = Utility.getIntElement("SessionID", serverResponse);
            } else {
                showExceptionDialog(getLiteral("Error Updating Receiving Session for ")+ receivingSession.vendor.name);
            }
        } catch (Exception e) {
            raiseException(e);
        }
        return sessionID;
    }

    /**
     * Sends a request to the server to export the current item adjustments
     */
    public void requestExportItemAdjustments() {
        // Without a current session this returns before the home screen is shown.
        if (currentSession == null) return;
        try {
            String serverResponse = serverConnector.exportItemAdjustmentsRequest(currentSession);
            String xmlStatus = Utility.getElement("Status", serverResponse);
            // Only an OK status marks the session sent and saves it. Both error branches leave it
            // unsent, and the user goes home either way.
            if (xmlStatus.compareToIgnoreCase("OK") == 0) {
                currentSession.setSentToAccounting();   // Mark session as sent to accounting
                updateAdjustmentSessions();
            }
            else if (xmlStatus.compareToIgnoreCase("Invalid License") == 0) {
                showExceptionDialog(getLiteral("Unable to Export Adjustments - AccuServer is not configured for AccuCount. Please contact AccuPOS Technical Support."));
            }
             else {
                showExceptionDialog(getLiteral("Error Exporting Adjustments for ")+ currentSession.name);
            }
        } catch (Exception e) {
            raiseException(e);
        }
        showHomeScreen();   // Now send user back to the main home screen
    }

    /**
     * Sends a request to the server to export the current item receipts to the accounting
     * system.
     * @param receivingSession the receiving session to export
     */
    public void requestExportItemReceipts(ReceivingSession receivingSession) {
        if (receivingSession == null) return;
        // The export uses currentReceiving, so the given session is made current first. A null
        // session does nothing and shows no screen.
        setVendorReceiving(receivingSession);

        try {
            String serverResponse = serverConnector.exportItemReceivingRequest(currentReceiving);
            String xmlStatus = Utility.getElement("Status", serverResponse);
            if (xmlStatus.compareToIgnoreCase("OK") == 0) {
                currentReceiving.setSentToAccounting();  // Mark receipt as sent to accounting
                updateReceivingSessions();
            }
            else if (xmlStatus.compareToIgnoreCase("Invalid License") == 0) {
                showExceptionDialog(getLiteral("Unable to Export Receipts - AccuServer is not configured for AccuCount. Please contact AccuPOS Technical Support."));
            }
             else {
                showExceptionDialog(getLiteral("Error Exporting Receipts for ")+ receivingSession.vendor.name);
            }
        } catch (Exception e) {
            raiseException(e);
        }
        showHomeScreen();   // Now send user back to the main home screen
    }

    // Looks up an item for a price change, first in the pending session, then on the server
    public void getItemForPriceChange (String itemCode) {
        boolean foundItem = false;

        // The pending session is searched first so an item with unsent edits reopens with those
        // edits rather than the server's values.
        if (pendingPriceChangeSession != null) {
            int iCount = pendingPriceChangeSession.itemList.size();
            for(int i = 0; i < iCount; i++) {
                InventoryItem changeItem = (InventoryItem)pendingPriceChangeSession.itemList.get(i);
                if ((changeItem.item != null) && (changeItem.code.compareToIgnoreCase(itemCode) == 0)) {                                      
                    currentItem = changeItem.code;
                    currentPriceChangeItem = changeItem;
                    foundItem = true;
                    showPriceChangeScreen();
                }
            }
        }
        // The server is asked only when the item is not pending. If getItem is interrupted,
        // itemXML stays "" and the lookup ends in the not-found toast.
        if (!foundItem) {
            String itemXML = "";
            // Get the requested item from the server
            try {
                itemXML = serverConnector.getItem(itemCode, false);
            } catch (InterruptedException e) {
                raiseException(e);
            }

            Vector itemData = Utility.getElementList("Item", itemXML);
            
            // Validate we have a single item match here
            int nItemCount = itemData.size();

            // Exactly one match is required. Zero or several matches both show "Item Not Found",
            // so a partial code never picks an item.
            if (nItemCount == 1){
                String itemString = (String)itemData.get(0);
                Item newItem = new Item(itemString);
                InventoryItem changeItem = new InventoryItem();
                changeItem.item = newItem;
                changeItem.code = newItem.code;
                changeItem.user = currentUser.id;
                currentItem = changeItem.code;
                currentPriceChangeItem = changeItem;

                showPriceChangeScreen();
            } else {
                Toast.makeText(getContext(), getLiteral("Item Not Found:") + " " + itemCode, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setItemPriceChangeImmediate() {
        // Nothing is saved unless the price change screen is open. Price levels that fail
        // validation keep the user on that screen.
        if ((priceChangeScreen != null) && (priceChangeScreen.isShowing())) {
            // Validate all data is valid and correct before saving price change item data
            if (priceChangeScreen.validatePriceLevels() == false) {
                showMessageDialog(getLiteral("Invalid Price Level Value"), getLiteral("Price Levels must be descending or zero. Please correct and re-save"), getLiteral("OK"));
            } else {
            		// Close keyboard and hide views before showing next screen
            		hideViews();

                // Only a positive price is saved and processed. A zero or negative price saves
                // nothing, but the user is still returned to the previous screen.
                double priceInput = priceChangeScreen.getNewPriceInput();
                double cost = priceChangeScreen.getCurrentCostInput();
                int barcodeCount = priceChangeScreen.getBarcodeCount();

                if (priceInput > 0.0){
                    InventoryItem priceItem = getCurrentPriceChangeItem();
                    priceItem.price = priceInput;
                    priceItem.cost = cost;
                    priceItem.barcodeCount = barcodeCount;

                    // Create a new price change session and immediately process the price for processing on the server
                    Vector priceChangeItems = new Vector();
                    priceChangeItems.add(priceItem);
                    // The order matters. The session is saved first so it gets a server id. Then
                    // the item is dropped from the pending session (false keeps this screen from
                    // switching to the review screen). Only then is it sent for processing.
                    PriceChangeSession priceSession = createPriceChangeSession(priceChangeItems);
                        // Save the pending price change to the database
                    priceSession.id = updatePriceChangeSession(priceSession);
                        // Remove the price change from pending changes in the database
                    removePriceChangeItem(priceItem, false);
                        // Now send the price change to the server for processing
                    requestProcessPriceChangeSession(priceSession);
                }
                // Return to the prior screen after setting the price change data to immediate processing
                showPreviousScreen();
            }
        }
    }

    public void setItemPriceChangeLater() {
        // The edit is saved only to the pending session and is sent to the server later by
        // processPendingPriceChanges.
        if ((priceChangeScreen != null) && (priceChangeScreen.isShowing())) {
            // Validate all data is valid and correct before saving price change item data
            if (priceChangeScreen.validatePriceLevels() == false) {
                showMessageDialog(getLiteral("Invalid Price Level Value"), getLiteral("Price Levels must be descending or zero. Please correct and re-save"), getLiteral("OK"));
            } else {
            		// Close keyboard and hide views before showing next screen
            		hideViews();

                // Return to the prior screen after setting the price change data to run later
                updateItemPriceChange(priceChangeScreen.getNewPriceInput(), priceChangeScreen.getCurrentCostInput(), priceChangeScreen.getBarcodeCount());
                showPreviousScreen();
            }
    
        }
    }

    public void processPendingPriceChanges() {
        if (pendingPriceChangeSession == null) return;
        // The pending session is cleared only when the server reports OK. On failure it stays
        // pending, so a later call retries the same session.
        if (requestProcessPriceChangeSession(pendingPriceChangeSession) == true) {
            // Price change processed - remove it from pending price changes
            pendingPriceChangeSession = null;
        }
    }

    public PriceChangeSession createPriceChangeSession(Vector inventoryItems) {
        PriceChangeSession priceSession = new PriceChangeSession();
        // An id of 0 marks a session that has not been saved yet. Callers replace it with the id
        // that updatePriceChangeSession returns.
        priceSession.id = 0;
        priceSession.itemList = inventoryItems;
        priceSession.user = currentUser.id;
        priceSession.closed = false;

        return priceSession;
    }

    public void updateItemPriceChange(double priceInput, double cost, int barcodeQuantity) {
        InventoryItem priceItem = getCurrentPriceChangeItem();
        priceItem.price = priceInput;
        priceItem.cost = cost;
        priceItem.barcodeCount = barcodeQuantity;
        
        // A pending item is matched by code, ignoring case, and only when it has a loaded Item. A
        // code with no match is appended to the pending session, so each item code appears at most
        // once.
        if (pendingPriceChangeSession != null) {
            boolean savedPriceChange = false;
            int iCount = pendingPriceChangeSession.itemList.size();
            for(int i = 0; i < iCount; i++) {
                InventoryItem pendingItem = (InventoryItem)pendingPriceChangeSession.itemList.get(i);
                if ((pendingItem.item != null) && (pendingItem.code.compareToIgnoreCase(priceItem.code) == 0)) {
                    pendingPriceChangeSession.itemList.set(i, priceItem);
                    pendingPriceChangeSession.id = updatePriceChangeSession(pendingPriceChangeSession);
                    savedPriceChange = true;
                }
            }
            if (!savedPriceChange) {
                pendingPriceChangeSession.user = currentUser.id;
                pendingPriceChangeSession.itemList.add(priceItem);
                pendingPriceChangeSession.id = updatePriceChangeSession(pendingPriceChangeSession);
            }
        } else {
            // With no pending session, a new one is created holding just this item and saved at
            // once.
            Vector priceChangeItems = new Vector();
            priceChangeItems.add(priceItem);
            pendingPriceChangeSession = createPriceChangeSession(priceChangeItems);
            pendingPriceChangeSession.id = updatePriceChangeSession(pendingPriceChangeSession);
        }
    }

    /**
     * Returns the server's session id. It returns -1 for a null session, a non-OK status, or an
     * exception, and callers store that -1 as the session id.
     */
    public int updatePriceChangeSession(PriceChangeSession priceSession) {
        int sessionID = -1;
        if (priceSession == null) return -1;

        try {
            String serverResponse = serverConnector.updatePriceChangeSession(priceSession);
            String xmlStatus = Utility.getElement("Status", serverResponse);
            if (xmlStatus.compareToIgnoreCase("OK") == 0) {
                sessionID = Utility.getIntElement("SessionID", serverResponse);
            } else {
                showExceptionDialog(getLiteral("Error Updating Price Change Session"));
            }
        } catch (Exception e) {
            e.getMessage();
            raiseException(e);
        }
        return sessionID;
    }

    /**
     * The item is flagged removed and the session saved before the local copy is dropped. The
     * server only learns of the removal through that flag. The list is walked in reverse so
     * removing by index does not shift entries still to be checked.
     */
    public void removePriceChangeItem(InventoryItem priceChangeItem, boolean showReviewScreen) {
        if (pendingPriceChangeSession != null) {
            int iCount = pendingPriceChangeSession.itemList.size();
            for(int i = iCount - 1; i > -1; i--) {
                InventoryItem pendingItem = (InventoryItem)pendingPriceChangeSession.itemList.get(i);
                if (pendingItem.code.compareToIgnoreCase(priceChangeItem.code) == 0) {
                	 pendingItem.removed = true;
                	 pendingPriceChangeSession.itemList.set(i, pendingItem);
                	 updatePriceChangeSession(pendingPriceChangeSession);  // Update in the database
                	 pendingPriceChangeSession.itemList.remove(i);  // Remove from local list
                }
            }
        }
        if (showReviewScreen) {
            // Now refresh the prior screen
            showReviewPriceChangesScreen();
		}
    }
    
    // This method searches for and displays the items matching the search filter
    public void searchPriceChangeItems(String itemFilter) {
        // The loader is wrapped in a plain Thread, so its run() executes on the new thread and the
        // server search stays off the UI thread.
        SearchPriceChangeItemsLoader itemLoader = new SearchPriceChangeItemsLoader(itemFilter);
        Thread loadThread = new Thread(itemLoader);

        // Show the loading items dialog (message 15)
        String loadItemsMessage = getLiteral("Loading Items . . .");
        String loadingTitle = getLiteral("Loading . . .");
        Vector dialogItems = new Vector();
        dialogItems.add(loadItemsMessage);
        dialogItems.add(loadingTitle);
        Message msg = messageHandler.obtainMessage(15, dialogItems);
        messageHandler.sendMessage(msg);

        // Started only after message 15 is queued, so the loading dialog is requested before the
        // search can finish and dismiss it.
        loadThread.start(); // The loadThread sends message 18 when it's done.
    }

    // Called when the loading thread is done loading the item list from the server
    public void finishedSearchingPriceChangeItems(String filterText, String itemXML) {
        Vector itemList = new Vector();
        Vector elementList = Utility.getElementList("Item", itemXML);
        for(int i = 0; i < elementList.size(); i++) {
            String subItem = (String)elementList.get(i);
            Item item = new Item(subItem);
            itemList.add(item);
        }
        // The result screen is shown before the loading dialog is dismissed (message 3). An empty
        // or failed search gives an empty item list, not an error.
        showSelectPriceChangeItemScreen(filterText, itemList);
        // Message 3: dismiss the loading dialog
        messageHandler.sendEmptyMessage(3);
    }

    /**
     * Whatever the outcome, the user is sent to the home screen. Callers must not expect to stay
     * on the current screen.
     */
    public boolean requestProcessPriceChangeSession(PriceChangeSession priceSession) {
        boolean success = false;

        if (priceSession == null) return false;

        try {
            String serverResponse = serverConnector.processPriceChangeSession(priceSession);
            String xmlStatus = Utility.getElement("Status", serverResponse);
            if (xmlStatus.compareToIgnoreCase("OK") == 0) {
                success = true;
            } else {
                showExceptionDialog(getLiteral("Error Processing Price Changes for Session  ")+ priceSession.id);
            }
        } catch (Exception e) {
            raiseException(e);
        }

        showHomeScreen();
        return success;
    }
}
