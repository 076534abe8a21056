package QuasaRen;

import mobile.accucount.Utility;

/**
 * The Class Vendor.
 */
public class Vendor {

	/** The vendor's unique name/id string. */
	public String code = "";
	
	/** The name or company description. */
	public String name = "";
	
	/**
	 * Instantiates a new vendor.
	 */
	public Vendor() {
	}
	
	/**
	 * Instantiates a new vendor from the xml string.
	 *
	 * @param vendorXml the vendor's xml string
	 */
	public Vendor(String vendorXml) {
		// Reads the Code and Name elements that toXml writes, so a vendor survives a round trip
		// through XML.
		this.code = Utility.getElement("Code", vendorXml);
		this.name = Utility.getElement("Name", vendorXml);	
	}
	
	/**
	 * To xml string.
	 *
	 * @return the xml string
	 */
	public String toXml() {
		// Written without line breaks because it is embedded inside the ReceivingSession XML.
		StringBuffer xmlBuf = new StringBuffer();
		xmlBuf.append("<Vendor>");
		xmlBuf.append("<Code>" + this.code + "</Code>");
		xmlBuf.append("<Name>" + this.name + "</Name>");
		xmlBuf.append("</Vendor>");
		return xmlBuf.toString();
	}
}
