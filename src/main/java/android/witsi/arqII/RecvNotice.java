/*
 * Mutable holder for one pending request's unsigned type and id, a received flag and a private
 * copy of the reply bytes.
 */
package android.witsi.arqII;

/**
 * The pending request's type and id (unsigned) and the reply that matched them.
 */
public class RecvNotice 
{
	/**
	 * -1 equals no unsigned byte, so nothing matches before setTypeAndId runs.
	 */
	private int type = -1;
	private int id = -1;
	private boolean recvFlag = false;
	private byte[] data = new byte[0];

	public void setTypeAndId(byte type, byte id)
	{
		// (byte) 0x90 is stored as 144, not -112.
		this.type = 0xff & type;
		this.id = 0xff & id;
	}

	public int getType()
	{
		return type;
	}

	public int getId()
	{
		return id;
	}

	public void setRecvFlag(boolean flag)
	{
		recvFlag = flag;
	}

	public boolean getRecvFlag()
	{
		return recvFlag;
	}

	public void putArrayBytes(byte[] bytes)
	{
		// Cloning keeps the caller's later writes out of the stored reply.
		data = bytes.clone();
	}

	/**
	 * Copies the stored bytes to the start of into, as many as fit.
	 */
	public void readArrayBytes(byte[] into)
	{
		System.arraycopy(data, 0, into, 0, Math.min(data.length, into.length));
	}
}
