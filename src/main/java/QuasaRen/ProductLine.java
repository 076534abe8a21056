/*
 * Holds a product line's default settings for items: description, item type, sales account, tax
 * and VAT settings, scale and stock flags, choice group, category and menu-key layout values. An
 * instance is built empty or parsed from XML-like text. toXml writes back every field under the
 * same tag names the parser reads, so an instance survives a round trip.
 */
package QuasaRen;

import mobile.accucount.Utility;

public class ProductLine{
		public int id=0; 
		public String description=null;
		public String itemType=null;
		/**
		 * Defaults to a single space, matching Item.salesAccount. The String constructor replaces
		 * it with whatever the SalesAccount element holds.
		 */
		public String salesAccount=" ";
		/**
		 * Unlike the other flags, taxable starts true, so a product line made by the no-argument
		 * constructor is taxable.
		 */
		public boolean taxable=true;
		public String vatCode="";
		public boolean scale=false;
		public boolean noDiscount=false;
		public boolean isStock=false;
		public boolean serialized=false;
		public boolean noPartialQuantity=false;
		public String choiceGroup="";
		public String itemCategory="";	
		public String menuKeyPage="";
		public String buttonColor="";
		public String keysetName="";
		
		public ProductLine(){
		}
		
		public ProductLine(String sValue){
			// The tag here is Id, not ID as in the session classes, so the parser and toXml must
			// both use this spelling.
			this.id=Utility.getIntElement("Id",  sValue);
			this.description=Utility.getElement("Description", sValue);
			this.itemType=Utility.getElement("ItemType", sValue);
			this.salesAccount=Utility.getElement("SalesAccount", sValue);
			this.taxable=Utility.getBooleanElement("Taxable", sValue);
			this.vatCode=Utility.getElement("VatCode", sValue);
			this.scale=Utility.getBooleanElement("Scale", sValue);
			this.noDiscount=Utility.getBooleanElement("NoDiscount", sValue);
			this.isStock=Utility.getBooleanElement("IsStock", sValue);
			this.serialized=Utility.getBooleanElement("Serialized", sValue);
			this.noPartialQuantity=Utility.getBooleanElement("NoPartialQuantity", sValue);
			this.choiceGroup=Utility.getElement("ChoiceGroup", sValue);
			this.itemCategory=Utility.getElement("ItemCategory", sValue);
			this.menuKeyPage=Utility.getElement("MenuKeyPage", sValue);
			this.buttonColor=Utility.getElement("ButtonColor", sValue);
			this.keysetName=Utility.getElement("KeysetName", sValue);
		}
		
		
		public String toXml(){
			StringBuffer stream = new StringBuffer();
			stream.append("<ProductLine>");
			stream.append("<Id>" + this. id + "</Id>");		
			// Fields are concatenated as they are, so a null description or itemType is written as
			// the text null.
			stream.append("<Description>" + this.description + "</Description>");
			stream.append("<ItemType>" + this.itemType + "</ItemType>");
			stream.append("<SalesAccount>" + this.salesAccount + "</SalesAccount>");
			stream.append("<Taxable>" + this.taxable + "</Taxable>");
			stream.append("<VatCode>" + this.vatCode + "</VatCode>");
			stream.append("<Scale>" + this.scale + "</Scale>");
			stream.append("<NoDiscount>" + this.noDiscount + "</NoDiscount>");
			stream.append("<IsStock>" + this.isStock + "</IsStock>");
			stream.append("<Serialized>" + this.serialized + "</Serialized>");
			stream.append("<NoPartialQuantity>" + this.noPartialQuantity + "</NoPartialQuantity>");
			stream.append("<ChoiceGroup>" + this.choiceGroup + "</ChoiceGroup>");
			stream.append("<ItemCategory>" + this.itemCategory + "</ItemCategory>");
			stream.append("<MenuKeyPage>" + this.menuKeyPage + "</MenuKeyPage>");
			stream.append("<ButtonColor>" + this.buttonColor+ "</ButtonColor>");
			stream.append("<KeysetName>" + this.keysetName + "</KeysetName>");
			// Like Item.toXml, each element ends with a carriage return and line feed.
			stream.append("</ProductLine>" + "\r\n");
			
			return stream.toString();
		}
		
	}
