/*
 * Holds an item type name with a selected flag, built either from values or from XML-like text
 * with Type and Selected elements.
 */
package QuasaRen;

import mobile.accucount.Utility;

public class ItemType {
   	public String itemType="";
	public boolean selectedFlag=false;
	
	public ItemType(String 	sValue){
		this.itemType=Utility.getElement("Type", sValue);
		this.selectedFlag=Utility.getBooleanElement("Selected", sValue);
	}
	
	public ItemType(String type, boolean selected){
		this.itemType=type;
		this.selectedFlag=selected;
	}
	
	
	
	public String getitemType(){
		return this.itemType;
	}

	/**
	 * Writes the same Type and Selected tags that the String constructor reads, so values survive
	 * a round trip.
	 */
	public String toXml(){
		StringBuffer stream = new StringBuffer();
		stream.append("<ItemType>");
		stream.append("<Type>" + this.itemType + "</Type>");
		stream.append("<Selected>" + this.selectedFlag + "</Selected>");
		stream.append("</ItemType>");
		
		return stream.toString();
	}
}
