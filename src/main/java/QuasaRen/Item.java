/*
 * Holds a product record (codes, descriptions, six price fields, cost, stock quantities and flags)
 * and converts it to and from XML-like text. The String constructor reads only some fields: codes,
 * descriptions, prices, cost, quantities, inventory account, barcode template and VAT code. All
 * other fields keep their defaults. toXml writes nearly every field, and equals compares items by
 * code alone.
 */
package QuasaRen;

import java.util.Hashtable;

import mobile.accucount.Utility;

public class Item {
	public String code="";
	public String name="";
	public String accountingCode=null;
	public String description="";
	public String alternateDescription=null;
	public String type="";
	public double price=0;
	public double price1=0;
	public double price2=0;
	public double price3=0;
	public double price4=0;
	public double price5=0;
	public double cost=0;
	public double list=0;
	public double available=0;
	public double quantity=0;
	public double onHand=0;
	public String inventoryAccount="";
	public String barcodeTemplate="";
	public String itemCategory="";
	/**
	 * Defaults to a single space, like ProductLine.salesAccount.
	 */
	public String salesAccount=" ";
	public String vatCode="";
	public boolean taxable=false;
	public boolean scale=false;
	public boolean noDiscount=false;
	public boolean isStock=false;
	public boolean serialized=false;
	public boolean noPartialQuantity=false;
	public String choiceGroup="";
	public String productLineName="";
	public boolean changed=false;
			
	
	public Item(){
	    
	}
	
	public Item(String sValue){
		// When the text contains an Item opening tag, only the content of its LineItem element is
		// parsed; otherwise the whole text is parsed.
		if (sValue.contains("<Item>"))
			sValue=Utility.getElement("LineItem", sValue);
		// The elements are gathered into a Hashtable once, and each field is then looked up in it
		// by tag name.
		Hashtable table=Utility.getElements(sValue);
		this.code=Utility.getElement("Code", table);
		this.name=Utility.getElement("Name", table);
		this.accountingCode=Utility.getElement("AccountingCode", table);
		this.description=Utility.getElement("Description", table);
		this.alternateDescription=Utility.getElement("AlternateDescription", table);
		this.price=Utility.getDoubleElement("Price", table);
		this.price1=Utility.getDoubleElement("Price1", table);
		this.price2=Utility.getDoubleElement("Price2", table);
		this.price3=Utility.getDoubleElement("Price3", table);
		this.price4=Utility.getDoubleElement("Price4", table);
		this.price5=Utility.getDoubleElement("Price5", table);
		this.cost=Utility.getDoubleElement("Cost", table);
		// list is filled from the Price element, so after parsing it equals price.
		this.list=Utility.getDoubleElement("Price", table);
		this.available=Utility.getDoubleElement("Available", table);
		this.quantity=Utility.getDoubleElement("Quantity", table);
		// onHand is what InventoryItem.getDifference subtracts from the count of a line that has
		// not been sent.
		this.onHand=Utility.getDoubleElement("OnHand", table);
		this.inventoryAccount=Utility.getElement("InventoryAccount", table);
		this.barcodeTemplate=Utility.getElement("BarcodeTemplate", table);
		this.vatCode=Utility.getElement("VatCode", table);
	}
	
	
	/**
	 * Sets only code, name, description, type, price and list; every other field keeps its
	 * default.
	 */
	public Item(String code, String name, String description,String type,double price,double list, boolean active){
		this.code = code;
		this.name = name;
		this.description=description;
		this.type = type;
		this.price=price;
		this.list=list;
	}
	
	
	public String toXml(){
		StringBuffer stream = new StringBuffer();
		// Writes the tags the String constructor reads, apart from Quantity, plus tags it ignores
		// such as Type and the flags. InventoryItem passes the inside of this Item element to that
		// constructor.
		stream.append("<Item>");
		stream.append("<Code>" + this.code + "</Code>");
		stream.append("<Name>" + this.name + "</Name>");
		stream.append("<Price>" + this.price + "</Price>");
		stream.append("<Price1>" + this.price1 + "</Price1>");
		stream.append("<Price2>" + this.price2 + "</Price2>");
		stream.append("<Price3>" + this.price3 + "</Price3>");
		stream.append("<Price4>" + this.price4 + "</Price4>");
		stream.append("<Price5>" + this.price5 + "</Price5>");
		stream.append("<Cost>" + this.cost + "</Cost>");
		stream.append("<List>" + this.price + "</List>");
		stream.append("<AccountingCode>" + this.accountingCode + "</AccountingCode>");
		stream.append("<Description>" + this.description + "</Description>");
		stream.append("<AlternateDescription>" + this.alternateDescription + "</AlternateDescription>");
		stream.append("<Type>" + this.type + "</Type>");
		stream.append("<Available>" + this.available + "</Available>");
		stream.append("<OnHand>" + this.onHand + "</OnHand>");
		stream.append("<InventoryAccount>" + this.inventoryAccount + "</InventoryAccount>");
		stream.append("<BarcodeTemplate>" + this.barcodeTemplate + "</BarcodeTemplate>");
		stream.append("<ItemCategory>" + this.itemCategory + "</ItemCategory>");
		stream.append("<SalesAccount>" + this.salesAccount + "</SalesAccount>");
		stream.append("<VatCode>" + this.vatCode + "</VatCode>");
		stream.append("<Taxable>" + this.taxable + "</Taxable>");
		stream.append("<Scale>" + this.scale + "</Scale>");
		stream.append("<NoDiscount>" + this.noDiscount + "</NoDiscount>");
		stream.append("<IsStock>" + this.isStock + "</IsStock>");
		stream.append("<ChoiceGroup>" + this.choiceGroup + "</ChoiceGroup>");
		stream.append("<Serialized>" + this.serialized + "</Serialized>");
		stream.append("<NoPartialQuantity>" + this.noPartialQuantity + "</NoPartialQuantity>");
		stream.append("<Changed>" + this.changed + "</Changed>");
		// Each Item element ends with a carriage return and line feed.
		stream.append("</Item>" + "\r\n");
		
		return stream.toString();
	}
	
	/**
	 * Equality is decided by code alone and compared with case, so items with codes ABC and abc
	 * are not equal.
	 */
	public boolean equals(Object item) {
		String code=((Item)item).code;		
		if(code.compareTo(this.code)==0)
			return true;
		return false;
	}
		
}
