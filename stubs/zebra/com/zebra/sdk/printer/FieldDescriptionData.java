// Stand-in for the Zebra Link-OS SDK (not served by any registry): one ^FN field of a stored format.
package com.zebra.sdk.printer;

public class FieldDescriptionData {
	public final Integer fieldNumber;
	public final String fieldName;

	public FieldDescriptionData(int fieldNumber, String fieldName) {
		this.fieldNumber = fieldNumber;
		this.fieldName = fieldName;
	}
}
