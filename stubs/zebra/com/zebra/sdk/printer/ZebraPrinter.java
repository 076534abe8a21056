// Stand-in for the Zebra Link-OS SDK (not served by any registry): talks ZPL over the connection
// (^HW lists the stored files, ^HF uploads a stored format, ^XF recalls one with ^FN field data).
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Here the printer is a concrete class built straight on the connection, while in the Zebra
 * Link-OS SDK ZebraPrinter is an interface whose instances come from ZebraPrinterFactory.
 */
public class ZebraPrinter {
	final Connection connection;

	ZebraPrinter(Connection connection) {
		this.connection = connection;
	}

	public String[] retrieveFileNames() throws ConnectionException {
		connection.write("^XA^HWE:*.*^XZ".getBytes());
		List<String> names = new ArrayList<String>();
		Matcher m = Pattern.compile("([A-Z]:\\S+)").matcher(new String(connection.read()));
		while (m.find()) names.add(m.group(1));
		return names.toArray(new String[0]);
	}

	public byte[] retrieveFormatFromPrinter(String formatName) throws ConnectionException {
		connection.write(("^XA^HF" + formatName + "^XZ").getBytes());
		return connection.read();
	}

	public FieldDescriptionData[] getVariableFields(String format) {
		List<FieldDescriptionData> fields = new ArrayList<FieldDescriptionData>();
		Matcher m = Pattern.compile("\\^FN(\\d+)(?:\"([^\"]*)\")?").matcher(format);
		while (m.find()) fields.add(new FieldDescriptionData(Integer.parseInt(m.group(1)), m.group(2) == null ? "" : m.group(2)));
		return fields.toArray(new FieldDescriptionData[0]);
	}

	public void printStoredFormat(String formatName, Map<Integer, String> vars, String encoding) throws ConnectionException {
		StringBuilder zpl = new StringBuilder("^XA^XF" + formatName + "^FS");
		for (Map.Entry<Integer, String> var : vars.entrySet())
			zpl.append("^FN").append(var.getKey()).append("^FD").append(var.getValue()).append("^FS");
		try {
			connection.write(zpl.append("^XZ").toString().getBytes(encoding));
		} catch (java.io.UnsupportedEncodingException ex) {
			throw new ConnectionException(ex.getMessage());
		}
	}
}
