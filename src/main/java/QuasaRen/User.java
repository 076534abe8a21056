package QuasaRen;

import mobile.accucount.Utility;

/**
 * The Class User.
 */
public class User {
	
	/** The id. */
	public String id  = "";
	
	/** The passcode. */
	public String password  = "";
	
	/** The group. */
	public String group = "";
	
	/** The access rights. */
	private long access  = 0;
	
	/** The till to connect to. */
	public String till  = "";
	
	/** This user is the server for orders. */
	public boolean isServer = false;
	
	/** The log out time. */
	public int logOutTime = 0;
	
	/** The user will use a single till and is not required to enter a till. */
	public boolean singleTill = false;
	
	/** The ID of the server of the order. */
	public int serverId = 0;
	
	/** The select for transfer flag */
	public boolean selectedFlag = false;
	
	/** The count for open orders for this user.  */
	public int openOrderCount = 0;
	
	/** The sessionToken for server connections */
	public String token = "";
	
	/**
	 * Instantiates a new user from the xml string.
	 *
	 * @param userXml the user xml
	 */
	public User(String userXml) {
		// Element names must match those written by toXml. SessionToken is written only when
		// non-empty.
		this.id = Utility.getElement("Id", userXml);
		this.password = Utility.getElement("Passcode", userXml);
		this.group = Utility.getElement("Group", userXml);
		this.access = Utility.getLongElement("Access", userXml);
		this.till = Utility.getElement("Till", userXml);
		this.isServer = Utility.getBooleanElement("IsServer", userXml);
		this.logOutTime = Utility.getIntElement("LogOutTime", userXml);
		this.singleTill = Utility.getBooleanElement("SingleTill", userXml);
		this.serverId = Utility.getIntElement("ServerId", userXml);
		this.openOrderCount = Utility.getIntElement("OpenOrderCount", userXml);
		this.token = Utility.getElement("SessionToken", userXml);
	}
	
	/**
	 * Instantiates a new user.
	 *
	 * @param id the employee id 
	 * @param password the passcode
	 * @param group the group or groups the user is in
	 * @param access the access rights of the user
	 * @param till the till for the user to work with
	 */
	public User(String id, String password, String group, long access, String till) {
		this.id = id;
		this.password = password;
		this.group = group;
		this.access = access;
		this.till = till;
	}
	
	/**
	 * This is an override of the equals method.  Passcodes are needed only to be equal to
	 * determine if these are the same user.
	 *
	 * @param o the Object to be compared
	 * @return true, if this user instance and the Object are the same
	 */
	public boolean equals(Object o) {
		boolean equal = false;
		// Equality depends only on class and passcode, so two users with the same passcode are
		// equal even when their ids differ.
		if (o.getClass() == this.getClass()) {
			User u = (User)o;
			if (this.password.compareTo(u.password) == 0) {
				equal = true;
			}
		}	
		return equal;
	}

	/**
	 * Hash code consistent with equals, based on the passcode only.
	 *
	 * @return the hash code of this user
	 */
	public int hashCode() {
		return this.password == null ? 0 : this.password.hashCode();
	}

	/**
	 * Gets the user xml string.
	 *
	 * @return the user xml string
	 */
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<User>\r\n");			  																							
		sb.append("  <Id>" + this.id + "</Id>\r\n");
		sb.append("  <Passcode>" + this.password + "</Passcode>\r\n");
		sb.append("  <Group>" + this.group+ "</Group>\r\n");
		sb.append("  <Access>" + this.access + "</Access>\r\n");
		sb.append("  <Till>" + this.till + "</Till>\r\n");
		sb.append("  <LogOutTime>" + this.logOutTime + "</LogOutTime>\r\n");
		sb.append("  <SingleTill>" + this.singleTill + "</SingleTill>\r\n");
		sb.append("  <ServerId>" + this.serverId + "</ServerId>\r\n");
		sb.append("  <IsServer>" + this.isServer+ "</IsServer>\r\n");
		sb.append("  <OpenOrderCount>" + this.openOrderCount + "</OpenOrderCount>\r\n");
		// The token is omitted when empty, which is the default left by the five-argument
		// constructor.
		if (!token.isEmpty()) {
			sb.append("  <SessionToken>" + this.token + "</SessionToken>\r\n");
		}
		sb.append("</User>\r\n");	
		return sb.toString();
	}
	
	/**
	 * Access is private and has no setter, so it is fixed once the user is constructed.
	 */
	public long getAccess() {
		return this.access;
	}
}
