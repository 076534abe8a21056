/*
 * Holds one inventory adjustment session: a header with id, name, location, user and timestamps,
 * plus a Vector of InventoryItem lines. The String constructor rebuilds a session from the
 * XML-like text that toXml produces. It hands each InventoryItem element to InventoryItem's own
 * parser, so the two methods must keep the same tag names. getCurrentTotalCount and
 * getSessionCountForItem sum the line counts, and setSentToAccounting stamps the session and its
 * lines with one time and closes the session.
 */
package QuasaRen;

import java.sql.Timestamp;
import java.util.Vector;

import mobile.accucount.Utility;

public class AdjustmentSession {
	public int id = 0;
	public String name = "";
	public String location = "";
	/**
	 * Raw Vector whose elements are cast to InventoryItem on every read. The default constructor
	 * leaves it null, so every method here checks for null first.
	 */
	public Vector itemList = null;
	public boolean closed = false;
	public Timestamp created = null;
	public Timestamp sentToAccounting = null;
	public String user = null;

	public AdjustmentSession() {
		this.created = new Timestamp(new java.util.Date().getTime());
	}

	public AdjustmentSession(String sValue) {
		InventoryItem inventoryItem;
		String str;
		Vector sList;

		this.id = Utility.getIntElement("ID", sValue);
		this.name = Utility.getElement("Name", sValue);
		this.location = Utility.getElement("Location", sValue);
		this.closed = Utility.getBooleanElement("Closed", sValue);

		long lValue = Utility.getLongElement("Created", sValue);
		this.created = new Timestamp(lValue);
		lValue = Utility.getLongElement("SentToAccounting", sValue);
		// A zero or negative value leaves sentToAccounting null, and toXml writes that back as an
		// empty element.
		if (lValue > 0)
			this.sentToAccounting = new Timestamp(lValue);
		this.user = Utility.getElement("User", sValue);

		itemList = new Vector();
		str = Utility.getElement("ItemList", sValue);
		sList = Utility.getElementList("InventoryItem", str);
		// Each InventoryItem element inside ItemList becomes one line, kept in document order.
		for (int i = 0, l = sList.size(); i < l; i++) {
			str = (String) sList.get(i);
			inventoryItem = new InventoryItem(str);
			itemList.add(inventoryItem);

		}
	}

	public String toXml() {
		StringBuffer stream = new StringBuffer();
		stream.append("<AdjustmentSession>");
		stream.append("<ID>" + this.id + "</ID>");
		stream.append("<Name>" + this.name + "</Name>");
		stream.append("<Location>" + this.location + "</Location>");
		stream.append("<Closed>" + this.closed + "</Closed>");
		if (this.created != null)
			stream.append("<Created>" + this.created.getTime() + "</Created>");
		else
			stream.append("<Created></Created>");
		if (this.sentToAccounting != null)
			stream.append("<SentToAccounting>" + this.sentToAccounting.getTime() + "</SentToAccounting>");
		else
			stream.append("<SentToAccounting></SentToAccounting>");
		// String concatenation writes a null user as the text null.
		stream.append("<User>" + this.user + "</User>");
		stream.append("<ItemList>");
		if (this.itemList != null) {

			for (int i = 0; i < this.itemList.size(); i++) {
				InventoryItem item = ((InventoryItem) this.itemList.get(i));
				stream.append(item.toXml());
			}
		}
		stream.append("</ItemList>");

		stream.append("</AdjustmentSession>");

		return stream.toString();
	}

	public double getCurrentTotalCount() {
		double count = 0;

		if (this.itemList != null) {
			for (int i = 0; i < this.itemList.size(); i++) {
				InventoryItem invItem = (InventoryItem) this.itemList.get(i);
				count += invItem.count;
			}
		}

		return count;
	}

	
	/**
	 * Compares the linked item's code without regard to case and skips lines that have no Item.
	 * For example, lines coded ABC with count 3 and abc with count 2 give 5 for code Abc.
	 */
	public double getSessionCountForItem(String code){
	    double count=0;
	    
        if(this.itemList!=null){
            
            for(int i=0;i<this.itemList.size();i++){
                InventoryItem invItem=(InventoryItem)this.itemList.get(i);
                if (invItem.item==null)
                    continue;
                if(invItem.item.code.compareToIgnoreCase(code)==0){
                    count=count+invItem.count;
                }
                    
            }
               
        }   
	    return count;
	}
	
	/**
	 * Every line that has an Item gets the same Timestamp object as the session. The session is
	 * then marked closed.
	 */
	public void setSentToAccounting() {
		this.sentToAccounting = new Timestamp(new java.util.Date().getTime());
		if (this.itemList != null) {

			for (int i = 0; i < this.itemList.size(); i++) {
				InventoryItem item = ((InventoryItem) this.itemList.get(i));
				if (item.item != null)
					item.sentToAccounting = this.sentToAccounting;
			}
		}

		this.closed = true;
	}

}
