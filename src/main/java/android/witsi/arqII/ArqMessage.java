/*
 * Stores the code and frame exactly as given; the frame array is shared with the caller, not
 * copied.
 */
package android.witsi.arqII;

/**
 * A received frame: code is type * 256 + id, frame holds type, id, BCD length and data.
 */
public class ArqMessage 
{
	private int code;
	private byte[] frame;

	public ArqMessage(int code, byte[] frame)
	{
		this.code = code;
		this.frame = frame;
	}

	public int getCode()
	{
		return code;
	}

	public byte[] getFrame()
	{
		return frame;
	}
}
