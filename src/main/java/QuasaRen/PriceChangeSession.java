/*
 * Holds a price-change session: id, closed flag, timestamps, user and a Vector of InventoryItem
 * lines. It is written to and read from XML-like text the same way as an adjustment session, but
 * without name or location. The String constructor hands each InventoryItem element to
 * InventoryItem's parser.
 */
package QuasaRen;

import java.sql.Timestamp;
import java.util.Vector;

import mobile.accucount.Utility;

public class PriceChangeSession {
	public int id=0;
	/**
	 * Cast to InventoryItem on every read. It stays null until the String constructor fills it or
	 * a caller assigns it.
	 */
	public Vector itemList=null;
	public boolean closed=false;
	public Timestamp created=null;
	public Timestamp sentToAccounting=null;
	public String user=null;
	
	public PriceChangeSession(){
		this.created=new java.sql.Timestamp(new java.util.Date().getTime());
	}
	
	public PriceChangeSession(String  sValue){
		InventoryItem inventoryItem;
		String str;
		Vector sList;
		
		this.id=Utility.getIntElement("ID", sValue);
		this.closed=Utility.getBooleanElement("Closed", sValue);
		
		long lValue=Utility.getLongElement("Created", sValue);
		this.created=new java.sql.Timestamp(lValue);
		lValue=Utility.getLongElement("SentToAccounting", sValue);
		// A zero or negative value leaves sentToAccounting null, and toXml writes that as an empty
		// element.
		if (lValue>0)
			this.sentToAccounting=new java.sql.Timestamp(lValue);
		this.user=Utility.getElement("User", sValue);
		
		itemList=new Vector();
		str=Utility.getElement("ItemList", sValue);
		sList=Utility.getElementList("InventoryItem",str);
		for (int i=0, l=sList.size();i<l;i++){
			str=(String)sList.get(i);
			inventoryItem=new InventoryItem(str);
			itemList.add(inventoryItem);	
	
		}
	}
	
	
	public String toXml(){
		StringBuffer stream=new StringBuffer();
		stream.append("<PriceChangeSession>");
		stream.append("<ID>" + this.id + "</ID>");
		stream.append("<Closed>"+this.closed+"</Closed>");
		if (this.created!=null)
			stream.append("<Created>"+this.created.getTime()+"</Created>");
		else
			stream.append("<Created></Created>");
		if (this.sentToAccounting!=null)
			stream.append("<SentToAccounting>"+this.sentToAccounting.getTime()+"</SentToAccounting>");
		else
			stream.append("<SentToAccounting></SentToAccounting>");
		stream.append("<User>"+this.user+"</User>");
		stream.append("<ItemList>");
		if (this.itemList!=null){
			
			for (int i=0; i<this.itemList.size();i++){
				InventoryItem item=((InventoryItem)this.itemList.get(i)) ;
				stream.append(item.toXml());
			}	
		}
		stream.append("</ItemList>");
		
		stream.append("</PriceChangeSession>");
		
		return stream.toString();
	}

	/**
	 * Stamps only the session, not its lines, and marks it closed. The InventoryItem lines keep
	 * their own sentToAccounting, which getDifference reads.
	 */
	public void setSentToAccounting(){
		this.sentToAccounting=new java.sql.Timestamp(new java.util.Date().getTime());
		this.closed=true;
	}
	
}
