/*
 * Holds pricing settings (a price column index, price and quantity limits and a reprice flag),
 * either built from values or parsed from XML-like text.
 */
package QuasaRen;

import mobile.accucount.Utility;

public class PricingSetup {
	/**
	 * Kept as a plain int; no range is checked here.
	 */
	public int priceColumn=0;
	public double priceLimit=0;
	public double quantityLimit=0;
	public boolean repriceCheck=false;
	
	public PricingSetup(int priceColumn, double priceLimit, double quantityLimit, boolean repriceCheck){
		this.priceColumn=priceColumn;
		this.priceLimit=priceLimit;
		this.quantityLimit=quantityLimit;
		this.repriceCheck=repriceCheck;
	}
	
	
	public PricingSetup(String sValue){
		this.priceColumn=Utility.getIntElement("PriceColumn",  sValue);
		this.priceLimit=Utility.getDoubleElement("PriceLimit", sValue);
		this.quantityLimit=Utility.getDoubleElement("QuantityLimit", sValue);
		this.repriceCheck=Utility.getBooleanElement("RepriceCheck", sValue);
	}
	
	/**
	 * Uses the same four tag names that the String constructor reads, so a written setup parses
	 * back to the same values.
	 */
	public String toXml(){
		StringBuffer stream = new StringBuffer();
		stream.append("<PricingSetup>");
		stream.append("<PriceColumn>" + this.priceColumn + "</PriceColumn>");
		stream.append("<PriceLimit>" +  this.priceLimit + "</PriceLimit>");
		stream.append("<QuantityLimit>" +  this.quantityLimit + "</QuantityLimit>");
		stream.append("<RepriceCheck>" +  this.repriceCheck + "</RepriceCheck>");
		stream.append("</PricingSetup>");
		
		return stream.toString();
	   
	}
}
