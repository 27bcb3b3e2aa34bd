// Stand-in for the vendor's device SDK (itron FSK audio card reader): a command's answer.
package com.itron.protol.android;

public class CommandReturn {
	/** The reader's PSAM number, two BCD digits a byte. */
	public byte[] Return_PSAMNo;
}
