/*
 * Holds an item type, its category and a deli-scale flag, read from and written as XML-like text.
 */
package QuasaRen;

import mobile.accucount.Utility;

public class ItemCategory {
	public String itemType="";
	public String category="";
	public boolean deliScale=false;
	
	
	public ItemCategory(){
	   
	}
	
	
	public ItemCategory(String sValue){
		this.itemType=Utility.getElement("Type", sValue);
		this.category=Utility.getElement("Category", sValue);
		this.deliScale=Utility.getBooleanElement("DeliScale", sValue);
	}
	
	
	public String toXml(){
		StringBuffer stream = new StringBuffer();
		// The outer element is ItemType, the same tag ItemType.toXml uses, while the inner Type
		// element carries itemType.
		stream.append("<ItemType>");
		stream.append("<Type>" + this.itemType + "</Type>");
		stream.append("<Category>" + this.category + "</Category>");
		stream.append("<DeliScale>" + this.deliScale + "</DeliScale>");
		stream.append("</ItemType>");
		
		return stream.toString();
	}
		
}
