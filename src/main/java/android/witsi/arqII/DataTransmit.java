package android.witsi.arqII;

/**
 * The link that ArqService sends and polls frames over; the caller hands it in.
 */
public interface DataTransmit 
{
	/**
	 * @return 0 when the frame was sent, other values on failure
	 */
	int _arq_send_frame(byte[] frame);

	/**
	 * @return the bytes that arrived since the last call, or null when none did
	 */
	byte[] _arq_receive_frame();
}
