/*
 * Represents one counted or price-changed line: an item code, an optional embedded Item, a count,
 * price-level and cost changes, and timestamps. When no real send time is known, both constructors
 * set sentToAccounting to a 1999-01-01 sentinel, and getDifference treats any time before
 * 2000-01-01 as not yet sent. toXml and the String constructor use matching tag names, so a line
 * survives a round trip. The embedded Item is written and read through Item's own methods.
 */
package QuasaRen;

import mobile.accucount.Utility;

public class InventoryItem {
	public String code="";
	public Item item=null;
	public double count=0;
	public double price=0;
	public double price1=0;
	public double price2=0;
	public double price3=0;
	public double price4=0;
	public double price5=0;
	public double cost=0;
	public java.sql.Timestamp created=null;
	public java.sql.Timestamp sentToAccounting=null;
	public String user=null;
	public boolean removed=false;
	public int barcodeCount=0;
	
	public InventoryItem(){
		this.created=new java.sql.Timestamp(new java.util.Date().getTime());
		// Sentinel meaning not yet sent. Timestamp.valueOf reads it in the device's local time
		// zone.
		this.sentToAccounting=java.sql.Timestamp.valueOf("1999-01-01 00:00:00.0");
	}
	
	public InventoryItem(String sValue){
		this.code=Utility.getElement("ItemCode", sValue);
		String str=Utility.getElement("Item",sValue);
		// The embedded Item is parsed only when its element has content, so item stays null for
		// lines that have no Item element.
		if (str!=null && str.length()>0)
			this.item=new Item(str);
		this.count=Utility.getDoubleElement("Count", sValue);
		this.price=Utility.getDoubleElement("PriceChange",  sValue);	
		this.price1=Utility.getDoubleElement("PriceLevel1Change",  sValue);
		this.price2=Utility.getDoubleElement("PriceLevel2Change",  sValue);
		this.price3=Utility.getDoubleElement("PriceLevel3Change",  sValue);
		this.price4=Utility.getDoubleElement("PriceLevel4Change",  sValue);
		this.price5=Utility.getDoubleElement("PriceLevel5Change",  sValue);
		this.cost=Utility.getDoubleElement("ReceivedCost", sValue);
		long lValue=Utility.getLongElement("Created",  sValue);
		this.created=new java.sql.Timestamp(lValue);
		lValue=Utility.getLongElement("CountSentToAccounting",  sValue);
		// Zero or negative values fall back to the same 1999 sentinel that the default constructor
		// uses.
		if (lValue>0)
			this.sentToAccounting=new java.sql.Timestamp(lValue);
		else
			this.sentToAccounting=java.sql.Timestamp.valueOf("1999-01-01 00:00:00.0");
		this.user=Utility.getElement("User", sValue);
		this.removed=Utility.getBooleanElement("Removed",  sValue);
		this.barcodeCount=Utility.getIntElement("InventoryBarcodeCount", sValue);
	}
	
	public String toXml(){
		StringBuffer stream = new StringBuffer();
		stream.append("<InventoryItem>");
		stream.append("<ItemCode>" + this.code + "</ItemCode>");
		if (this.item!=null)
			stream.append(this.item.toXml());
		stream.append("<Count>" + this.count + "</Count>");
		stream.append("<PriceChange>" +  this.price + "</PriceChange>");	
		stream.append("<PriceLevel1Change>" +  this.price1 + "</PriceLevel1Change>");
		stream.append("<PriceLevel2Change>" +  this.price2 + "</PriceLevel2Change>");
		stream.append("<PriceLevel3Change>" +  this.price3+ "</PriceLevel3Change>");
		stream.append("<PriceLevel4Change>" +  this.price4 + "</PriceLevel4Change>");
		stream.append("<PriceLevel5Change>" +  this.price5 + "</PriceLevel5Change>");
		stream.append("<ReceivedCost>" +  this.cost + "</ReceivedCost>");
		stream.append("<Created>" + this.created.getTime() + "</Created>");
		java.sql.Timestamp ts = java.sql.Timestamp.valueOf("1999-01-01 00:00:00.0");
		if (this.sentToAccounting!=null)
			stream.append("<CountSentToAccounting>" +  this.sentToAccounting.getTime() + "</CountSentToAccounting>");
		else
			stream.append("<CountSentToAccounting>" +  ts.getTime() + "</CountSentToAccounting>");
		stream.append("<User>" +  this.user + "</User>");
		stream.append("<Removed>" +  this.removed + "</Removed>");
		stream.append("<InventoryBarcodeCount>" +  this.barcodeCount + "</InventoryBarcodeCount>");
		stream.append("</InventoryItem>");
		
		return stream.toString();
	}
	
	/**
	 * Returns the raw count when there is no Item or when the line has been sent (timestamp on or
	 * after 2000-01-01). Otherwise it returns the count minus the item's on-hand quantity.
	 * Example: count 12 and onHand 10 with the sentinel timestamp give 2; after sending, the same
	 * line gives 12.
	 */
	public double getDifference() {
	    java.sql.Timestamp sentCutoffDate =java.sql.Timestamp.valueOf("2000-01-01 00:00:00.0");
		if (this.item==null || (this.sentToAccounting!=null && !this.sentToAccounting.before(sentCutoffDate)))
			return this.count;  
		else
			return this.count-this.item.onHand;
	}
	
}
