// Stand-in for the Zebra Link-OS SDK (not served by any registry): a raw TCP connection to a
// printer's port (9100), which really writes to and reads from its socket.
package com.zebra.sdk.comm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpConnection implements Connection {
	final String address;
	final int port;
	Socket socket;

	public TcpConnection(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public void open() throws ConnectionException {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(address, port), 5000);
			socket.setSoTimeout(500);
		} catch (Exception ex) {
			throw new ConnectionException("Could not connect to " + address + ":" + port + ": " + ex.getMessage());
		}
	}

	public void close() throws ConnectionException {
		try {
			if (socket != null) socket.close();
		} catch (Exception ex) {
			throw new ConnectionException(ex.getMessage());
		}
	}

	public void write(byte[] data) throws ConnectionException {
		if (socket == null) throw new ConnectionException("Connection is not open");
		try {
			socket.getOutputStream().write(data);
			socket.getOutputStream().flush();
		} catch (Exception ex) {
			throw new ConnectionException(ex.getMessage());
		}
	}

	public byte[] read() throws ConnectionException {
		if (socket == null) throw new ConnectionException("Connection is not open");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			InputStream in = socket.getInputStream();
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		} catch (SocketTimeoutException quiet) {
			// the printer has sent all it had
		} catch (Exception ex) {
			throw new ConnectionException(ex.getMessage());
		}
		return out.toByteArray();
	}
}
