/*
 * Bitwise 16-bit CRC over part of an array, computed without a lookup table.
 */
package android.witsi.arqII;

public class CRC16 
{
	/**
	 * CRC-16 with the CCITT polynomial 0x1021, most significant bit first, starting from init.
	 */
	public static int crc16(short init, byte[] buf, int off, int len)
	{
		// Masking makes a negative short unsigned: (short) -1 gives 0xffff.
		int crc = init & 0xffff;
		for (int i = off; i < off + len; i++)
		{
			crc ^= (buf[i] & 0xff) << 8;
			for (int bit = 0; bit < 8; bit++)
			{
				if ((crc & 0x8000) != 0)
				{
					crc = (crc << 1) ^ 0x1021;
				}
				else
				{
					crc <<= 1;
				}
			}
			// Shifting lets crc grow past 16 bits inside the bit loop; the bits above 16 are
			// dropped once per byte.
			crc &= 0xffff;
		}
		return crc;
	}
}
