package QuasaRen;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import mobile.accucount.Utility;

/**
 * The ReceivingSession class is used to receive the items of a purchase order.
 *
 */
public class ReceivingSession {
	
	/** The unique session ID. */
	public int id = 0;
	
	/** The vendor name and code. */
	public Vendor vendor = null;

	/** The purchase order number */
	public String poNumber = "";

	/** The vector of received inventory items. */
	public Vector itemList = null;
	
	/** The receiving session is closed .*/
	public boolean closed = false;
	
	/** date/time the session is created. */
	public Timestamp created = null;
	
	/** date/time the purchase order was transmitted to the accounting system. */
	public Timestamp sentToAccounting = null;
	
	/** The user that initiated the receiving session. */
	public String user = null;
	
	/**
	 * Instantiates a new receiving session with the creation time set to now.
	 *
	 */
	public ReceivingSession() {
		Date today = new Date();
		created = new Timestamp(today.getTime());
	}

	/**
	 * Instantiates a new receiving session from an xml string.
	 *
	 * @param sessionXml the session xml
	 */
	public ReceivingSession(String sessionXml) {
		// Reads the same element names that toXml writes, so a session survives a round trip
		// through XML.
		this.id = Utility.getIntElement("ID", sessionXml);
		this.vendor = new Vendor(Utility.getElement("Vendor", sessionXml));	
		this.poNumber = Utility.getElement("PONumber", sessionXml);
		this.closed = Utility.getBooleanElement("Closed", sessionXml);
		// Created is stored as epoch milliseconds, matching the getTime() value that toXml writes.
		long c = Utility.getLongElement("Created", sessionXml);
		this.created = new Timestamp(c);
		long st = Utility.getLongElement("SentToAccounting", sessionXml);
		// A SentToAccounting of zero or less leaves the field null, so a session that was never
		// sent still reads back as unsent.
		if (st > 0) {
			this.sentToAccounting = new Timestamp(st);
		}
		this.user = Utility.getElement("User", sessionXml);
		this.itemList = new Vector();
		// Each InventoryItem element inside ItemList becomes one InventoryItem. An empty ItemList
		// gives an empty vector, never null.
		Vector tmpItems = Utility.getElementList("InventoryItem", Utility.getElement("ItemList", sessionXml));
		for (int i = 0, size = tmpItems.size(); i < size; i++) {
			String itemXml = (String)tmpItems.get(i);
			InventoryItem ii = new InventoryItem(itemXml);
			this.itemList.addElement(ii);
		}
	}
	
	/**
	 * To xml string
	 *
	 * @return the string
	 */
	public String toXml() {
		StringBuffer xmlBuf = new StringBuffer();
		xmlBuf.append("<ReceivingSession>");
		xmlBuf.append("<ID>" + this.id + "</ID>");
		// Vendor must be set before calling this; the no-argument constructor leaves it null.
		xmlBuf.append(this.vendor.toXml());
		xmlBuf.append("<PONumber>" + this.poNumber + "</PONumber>");
		xmlBuf.append("<Closed>" + this.closed + "</Closed>");
		if (this.created != null) {
			xmlBuf.append("<Created>" + this.created.getTime() + "</Created>");
		}
		else {
			xmlBuf.append("<Created></Created>");
		}
		if (this.sentToAccounting != null) {
			xmlBuf.append("<SentToAccounting>" + this.sentToAccounting.getTime() + "</SentToAccounting>");
		}
		else {
			xmlBuf.append("<SentToAccounting></SentToAccounting>");
		}
		xmlBuf.append("<User>" + this.user + "</User>");
		xmlBuf.append("<ItemList>");
		// A null itemList writes an empty ItemList, which the XML constructor reads back as an
		// empty vector.
		if (this.itemList != null) {
			for (int i = 0, count = this.itemList.size(); i < count; i++) {
				InventoryItem ii = (InventoryItem)this.itemList.get(i);
				xmlBuf.append(ii.toXml());
			}			
		}
		xmlBuf.append("</ItemList>");
		xmlBuf.append("</ReceivingSession>");
		return xmlBuf.toString();
	}
	
	/**
	 * Gets the total received count for the vendor.
	 *
	 * @return the vendor total received count
	 */
	public double getVendorTotalReceivedCount() {		
		// Sums count across all items regardless of item code; for example, counts of 2.5 and 3
		// give 5.5.
		double total = 0;
		if (this.itemList != null) {
			for (int i = 0, count = this.itemList.size(); i < count; i++) {
				InventoryItem ii = (InventoryItem)this.itemList.get(i);
				total = total + ii.count;
			}
		}
		return total;
	}
	
	/**
	 * Gets the total received count for the item.
	 *
	 * @param itemCode the item code
	 * @return the received count for item
	 */
	public double getReceivedCountForItem(String itemCode) {
		double total = 0;
		if (this.itemList != null) {
			for (int i = 0, count = this.itemList.size(); i < count; i++) {
				InventoryItem ii = (InventoryItem)this.itemList.get(i);
				// Items with no item are skipped. Codes match ignoring case, so "abc" and "ABC"
				// add to the same total.
				if (ii.item != null) {
					if (ii.item.code.compareToIgnoreCase(itemCode) == 0) {
						total = total + ii.count;
					}
				}
			}
		}
		return total;
	}
	
	/**
	 * Marking the session as sent also closes it; this method always changes both fields together.
	 */
	public void setSentToAccounting() {
		Date today = new Date();
		this.sentToAccounting = new Timestamp(today.getTime());
		this.closed = true;
	}
}
