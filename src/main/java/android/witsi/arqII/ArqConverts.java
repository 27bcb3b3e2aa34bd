/*
 * Static helpers that turn bytes into hex, BCD numbers and unsigned ints, plus a sleep that
 * ignores interrupts.
 */
package android.witsi.arqII;

public class ArqConverts 
{
	public static String bytesToHexString(byte[] buf, int off, int len)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len; i++)
		{
			// The 0xff mask keeps a negative byte to two digits: (byte) -1 gives "ff", not
			// "ffffffff".
			sb.append(String.format("%02x", buf[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Reads len BCD bytes, two digits each, high digit first: 0x10 0x24 gives 1024.
	 */
	public static long bcd2Dec(byte[] bcd, int off, int len)
	{
		long value = 0;
		// Up to 9 bytes (18 digits) always fit in the long.
		for (int i = off; i < off + len; i++)
		{
			value = value * 100 + ((bcd[i] >> 4) & 0x0f) * 10 + (bcd[i] & 0x0f);
		}
		return value;
	}

	public static void ProgramSleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// An interrupt (OnFinishService stopping the poll) only cuts the pause short.
		}
	}

	public static int Uint8(byte b)
	{
		return b & 0xff;
	}
}
