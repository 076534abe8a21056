// Stand-in for the Zebra Link-OS SDK (not served by any registry): the connection members the app calls.
package com.zebra.sdk.comm;

public interface Connection {
	void open() throws ConnectionException;
	void close() throws ConnectionException;
	void write(byte[] data) throws ConnectionException;
	/** Everything the printer sends back until it has been quiet for a moment. */
	byte[] read() throws ConnectionException;
}
