/*
 * Wraps outgoing payloads in frames over a DataTransmit and unwraps incoming ones. Each outgoing
 * payload gets a start byte, two instruction bytes, a sequence number, a CRC16 and an end byte,
 * and a background task polls for incoming frames and strips that wrapping again. Each received
 * frame goes one of three ways. Type 224 with id 0 signals a lost connection; a frame whose type
 * and id match the pending arqSendReceive request goes to that waiting caller through the shared
 * RecvNotice; any other frame goes, each on its own thread, to registered listeners whose cookie
 * equals the frame type. The locks, the RecvNotice and the sequence counter are static, so every
 * instance shares them.
 */
package android.witsi.arqII;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ArqService 
{
	private final String TAG = "ArqService";
	/**
	 * Receive buffer size: 4 payload header bytes plus up to 1024 data bytes, a limit receiveframe
	 * enforces through rbuf.length.
	 */
	private final int MAX_CORE_FRAME_LEN = 1028;
	private final byte[] arqBuf = new byte[MAX_CORE_FRAME_LEN];
	/**
	 * Each listener is registered with an int cookie that the receive task compares with a frame's
	 * command type.
	 */
	private final RemoteCallbackList<ArqReceiverListener> mListeners = new RemoteCallbackList<ArqReceiverListener>();
	private DataTransmit mDataTransmit = null;
	private ConnectionLostListener mConnectionLostListener = null;
	
	/**
	 * syn serializes whole arqSendReceive exchanges, synRecv guards the receive parser and synSend
	 * serializes writes; being static, they are shared by all instances.
	 */
	private static Object syn = new Object();
	private static Object synRecv = new Object();
	private static Object synSend = new Object();
	/**
	 * Mailbox between arqSendReceive, which sets the expected type and id and clears the flag, and
	 * the receive task, which fills it.
	 */
	private static RecvNotice notice = new RecvNotice();
	
	/**
	 * Sequence byte written into each outgoing frame; it cycles through 1..255 and skips 0.
	 */
	private static int frame_sequence = 1;
	
	private ScheduledThreadPoolExecutor stpe;
	private Runnable mTask;
	
	public ArqService(DataTransmit transmit)
	{
		if(syn == null)
		{
			syn = new Object();
		}
		if(notice == null)
		{
			notice = new RecvNotice();
		}
		if(synSend == null)
		{
			synSend = new Object();
		}
		if(synRecv == null)
		{
			synRecv = new Object();
		}
		mDataTransmit = transmit;
		if(mDataTransmit != null)
		{
			// A single worker runs arqReceiverTask 5 ms after construction and again 10 ms after
			// each run finishes, so runs never overlap; no worker exists without a transmitter.
			stpe = new ScheduledThreadPoolExecutor(1);
	        // The returned future is kept so OnFinishService can remove it from the executor
	        // queue.
	        mTask = (Runnable) stpe.scheduleWithFixedDelay(arqReceiverTask, 5, 10, TimeUnit.MILLISECONDS);
		}
    }
	
	public ArqService(DataTransmit transmit,ConnectionLostListener listener)
	{
		if(syn == null)
		{
			syn = new Object();
		}
		if(notice == null)
		{
			notice = new RecvNotice();
		}
		if(synSend == null)
		{
			synSend = new Object();
		}
		if(synRecv == null)
		{
			synRecv = new Object();
		}
		mDataTransmit = transmit;
		mConnectionLostListener = listener;
		if(mDataTransmit != null)
		{
			stpe = new ScheduledThreadPoolExecutor(1);
	        mTask = (Runnable) stpe.scheduleWithFixedDelay(arqReceiverTask, 5, 10, TimeUnit.MILLISECONDS);
		}
    }
	
	public void OnFinishService()
	{
		// Does nothing for an instance built without a transmitter, because stpe is then null.
		if(stpe != null)
		{
			stpe.remove(mTask);
			stpe.shutdownNow();
		}
	}
	
	/**
	 * cb will receive unsolicited frames whose command type (first payload byte) equals id; a null
	 * cb is ignored.
	 */
	public void registerListener(ArqReceiverListener cb,int id) throws RemoteException 
	{
    	Log.i(TAG, "register call back.");
    	if(cb != null)
    	{
	    	synchronized(mListeners)
	    	{
	    		mListeners.register(cb, id);
	    	}
    	}
    }
    
    public void unregisterListener(ArqReceiverListener cb) throws RemoteException
    {
    	Log.i(TAG, "unregister call back.");
    	if(cb != null)
    	{
	    	synchronized(mListeners)
	    	{
	    		mListeners.unregister(cb);
	    	}
    	}
    }
    
    /**
     * Delivers one message on its own thread so a slow listener does not hold up the receive task;
     * a RemoteException from the callback is dropped.
     */
    private class CallBackThread extends Thread
    {
    	private ArqReceiverListener cb;
    	private ArqMessage msg;
    	public CallBackThread(ArqReceiverListener listener,ArqMessage msgTmp)
    	{
    		cb = listener;
    		msg = msgTmp;
    	}
    	@Override
    	public void run() 
    	{
    		try 
    		{
				cb.actionPerformed(msg);
			} 
    		catch (RemoteException e) 
			{
			}
    	}
    }
    
    /**
     * Runs the connection-lost callback off the receive thread.
     */
    private class HelpThread extends Thread
    {
    	@Override
    	public void run() 
    	{
    		if (mConnectionLostListener != null)
    		{
    			mConnectionLostListener.onConnectionLost();
    		}
    	}
    }
	
	private Runnable arqReceiverTask = new Runnable()
	{
		@Override
        public void run() 
		{
			int ret;
			// Waits up to 500 ms for one complete frame; arqBuf then holds type, id, the BCD
			// length and the data.
			ret = arqReceiveFrame(arqBuf, arqBuf.length,500);
			// -1 is the timeout or no-data result, so only other results are logged.
			if((ret != 0) && (ret != -1))
			{
				Log.i(TAG,"receive frame . ret = " + ret);
			}
			if(ret >= 0)
			{
				Log.w(TAG,"receive frame  = " + ArqConverts.bytesToHexString(arqBuf, 0, ret));
				int cmdType = 0x00ff & arqBuf[0];
				int cmdId = 0x00ff & arqBuf[1];
				// Data length is BCD in bytes 2 and 3, plus the 4 header bytes; length bytes 0x00
				// 0x12 give 12 + 4 = 16 bytes copied.
				int dataLen = (int) ArqConverts.bcd2Dec(arqBuf, 2, 2) + 4;
				byte[] arqBufTmp = new byte[dataLen];
				int i;
				for( i = 0;i < dataLen;i++)
				{
					arqBufTmp[i] = arqBuf[i];
				}
				// This connection-lost frame never reaches the notice or any listener.
				if(cmdType == 224 && cmdId == 0)
				{
					HelpThread threadTmp = new HelpThread();
					threadTmp.start();
				}
				else
				{	
					synchronized(notice)
					{
						Log.w(TAG,"cmdType = " + cmdType + "  cmdId = " + cmdId);
						Log.w(TAG,"notice.getType() = " + notice.getType() + "  notice.getId() = " + notice.getId());
						// A reply to the pending request is consumed here, and the return skips
						// the listener broadcast.
						if(notice.getType() == cmdType && notice.getId() == cmdId)
						{
							notice.putArrayBytes(arqBufTmp);
							notice.setRecvFlag(true);
							Log.w(TAG,"notice.getRecvFlag() = " + notice.getRecvFlag());
							return;
						}
					}
					synchronized(mListeners)
					{
						// beginBroadcast and finishBroadcast must pair; holding mListeners keeps
						// register and unregister from interleaving with the walk.
						final int N = mListeners.beginBroadcast();
		            	for (i=0; i<N; i++) 
		            	{
		                    	int id = (Integer) mListeners.getBroadcastCookie(i);		//当前被遍历的广播接收器初始化时的cookie参数
		                    	if(id == cmdType)
			        			{
		                    		Log.w(TAG,"cmdType = " + cmdType + "  id = " + id);
		                    		// Adopts the received frame's sequence, so a direct
		                    		// arqSendFrame reuses that number while arqSendReceive, which
		                    		// increments first, sends the next one.
		                    		frame_sequence = tmp_frame_sequence;
		                    		// Message code joins type and id; type 0x31 with id 0x02 gives
		                    		// 0x3102.
		                    		CallBackThread threadTmp = new CallBackThread(mListeners.getBroadcastItem(i),new ArqMessage(cmdType*256 + cmdId,arqBufTmp));
		                    		threadTmp.start();
			        			}
		            	}
		            	mListeners.finishBroadcast();
					}
				}				
			}
		}
	};
	
	private void addFrameSequence()
	{
		frame_sequence++;
		if(frame_sequence > 255)
		{
			frame_sequence = 1;
		}
	}

	private static final int FSTX = 0x02;
	private static final int FINSTRU1 = 0x81;
	private static final int FINSTRU2 = 0x01;
	private static final int FEND = 0x03;
	
	/**
	 * Layout: 02 81 01 seq, then type, id, 2-byte BCD length, data, CRC low, CRC high, 03. The
	 * CRC16, seeded with 0, covers everything after the start byte through the data. The copy
	 * length comes from sbuf's own BCD field, so sbuf must hold at least that many bytes.
	 */
	private byte[] packetframe(byte[] sbuf) 
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		int i = (int) (ArqConverts.bcd2Dec(sbuf, 2, 2) + 4);
		bout.write(FSTX);
		bout.write(FINSTRU1);
		bout.write(FINSTRU2);
		bout.write(frame_sequence);
		bout.write(sbuf, 0, i);
		int crc = CRC16.crc16((short) 0, bout.toByteArray(), 1, bout.toByteArray().length - 1) & 0xffff;
		bout.write(crc & 0xff);
		bout.write((crc >> 8) & 0xff);
		bout.write(FEND);
		return bout.toByteArray();
	}

	/**
	 * Returns -1000 without a transmitter, otherwise the transmitter's result; arqSendReceive
	 * treats 0 as success.
	 */
	public int arqSendFrame(byte[] sbuf) 
	{
		int ret;
		if(mDataTransmit == null)
		{
			Log.e(TAG,"mDataTransmit == null");
			ret = -1000;
		}
		else
		{
			Log.i(TAG,"arqSendFrame 1");
			synchronized(synSend)
			{
				Log.i(TAG,"arqSendFrame 2");
				// The 10 ms pause happens inside synSend, so concurrent senders are spaced apart.
				ArqConverts.ProgramSleep(10);
				ret = mDataTransmit._arq_send_frame(packetframe(sbuf));
			}
		}
		return ret;
	}
	
	/**
	 * Sequence byte of the most recently parsed frame, read by the receive task.
	 */
	private int tmp_frame_sequence;
	
	/**
	 * RecvBuff carries raw bytes across calls: the remainder after a frame, or a partial frame
	 * after a timeout; tmpBuff accumulates the current candidate frame.
	 */
	private ByteArrayOutputStream RecvBuff = new ByteArrayOutputStream();
	private ByteArrayOutputStream tmpBuff = new ByteArrayOutputStream();
	
	/**
	 * State machine over steps 0..6: start byte, two instruction bytes, sequence plus type and id,
	 * BCD length, data, CRC, end byte. Any mismatch drops back to step 0. Returns the payload
	 * length or -1.
	 */
	private int receiveframe(byte[] rbuf, int timeout) 
	{
		int step = 0;	// 步骤
		int count = 0;	// 统计
		int datalen = 0;	// 数据长度
		int crc = 0;
		int pos = 0;
		int tmp;
		int timeoutTmp = timeout;
		// Each pass sleeps 50 ms and appends new bytes, so a 500 ms timeout allows at most 10
		// reads; pos persists because RecvBuff only grows during one call, so parsing resumes
		// where it stopped.
		while(timeoutTmp > 0)
		{
			timeoutTmp -= 50;
			ArqConverts.ProgramSleep(50);
			byte[] rawByte = mDataTransmit._arq_receive_frame();
			
			if(rawByte != null)  RecvBuff.write(rawByte, 0, rawByte.length);
			
			rawByte = RecvBuff.toByteArray();
			
			// When nothing is buffered at all, this returns at once instead of waiting out the
			// timeout.
			if(rawByte == null || rawByte.length == 0) return -1;
			
			while (rawByte.length > pos) 
			{				
				switch (step) {
				case 0:
					tmp = ArqConverts.Uint8(rawByte[pos++]);
					if (tmp == FSTX) 
					{
						step++;
						count = 0;
						tmpBuff.reset();
						tmpBuff.write(FSTX);
					}
					break;
				case 1:
					tmpBuff.write(ArqConverts.Uint8(rawByte[pos++]));
					count++;
					if (count == 1)
					{
						// The instruction bytes are accepted in either order, 81 01 or 01 81.
						if (ArqConverts.Uint8(rawByte[pos - 1]) != FINSTRU2) 
						{
							if (ArqConverts.Uint8(rawByte[pos - 1]) != FINSTRU1) 
							{
								Log.i(TAG,"tmpBuf[pos - 1] = " + String.format("%02x",rawByte[pos - 1]));
								step = 0;
								count = 0;
								// A rejected byte that is itself a start byte is re-read so it can
								// open a new frame.
								if (ArqConverts.Uint8(rawByte[pos - 1]) == FSTX) pos--;
							}
						}
							
					} 
					else if (count == 2) 
					{
						if ((ArqConverts.Uint8(rawByte[pos - 1]) == FINSTRU2 && ArqConverts.Uint8(rawByte[pos - 2]) == FINSTRU1)
								|| (ArqConverts.Uint8(rawByte[pos - 2]) == FINSTRU2 && ArqConverts.Uint8(rawByte[pos - 1]) == FINSTRU1)) 
						{
							// 正确
							step++;
						} 
						else 
						{
							Log.i(TAG,"tmpBuf[pos - 1] = " + String.format("%02x",rawByte[pos - 1]));
							Log.i(TAG,"tmpBuf[pos - 2] = " + String.format("%02x",rawByte[pos - 2]));
							step = 0;
							if ((ArqConverts.Uint8(rawByte[pos - 1])) == FSTX) pos--;
						}
						count = 0;
					}
					break;
				case 2:
					
					tmpBuff.write(ArqConverts.Uint8(rawByte[pos++]));
					
					count++;
					// The first of these three bytes is the sequence; the other two are type and
					// id.
					if(count == 1) tmp_frame_sequence = rawByte[pos-1] & 0xff;
					
					if (count == 3) {
						// 帧序号
						step++;
						count = 0;
					}
					break;

				case 3:
					tmpBuff.write(ArqConverts.Uint8(rawByte[pos++]));
					count++;
					if (count == 2) {
						// 长度
						step++;
						count = 0;
						datalen = (int) ArqConverts.bcd2Dec(rawByte, pos - 2, 2);
						// rbuf must hold 4 header bytes plus the data; with the 1028-byte buffer,
						// a datalen over 1024 restarts the search.
						if (datalen < 0 || datalen + 4 > rbuf.length) {
							Log.i(TAG,"frame length too large. datalen = " + datalen);
							step = 0;
						}
					}
					break;

				case 4:
					// A datalen of 0 moves straight to the CRC step without consuming a byte.
					if (datalen != 0) {
						tmpBuff.write(ArqConverts.Uint8(rawByte[pos++]));
						count++;
					}
					if (count == datalen) {
						step++;
						count = 0;
						// Same CRC span as packetframe: everything after the start byte.
						crc = CRC16.crc16((short) 0, tmpBuff.toByteArray(), 1, tmpBuff.toByteArray().length - 1) & 0xffff;
					}
					break;

				case 5:
					tmpBuff.write(ArqConverts.Uint8(rawByte[pos++]));
					count++;
					if (count == 2) {
						step++;
						count = 0;
						// The CRC arrives low byte first.
						int tmp_crc = (ArqConverts.Uint8(rawByte[pos - 1]) << 8) + (ArqConverts.Uint8(rawByte[pos - 2]));
						if (tmp_crc != crc) {
							step = 0;
						}
					}
					break;

				case 6:
					int endflag = ArqConverts.Uint8(rawByte[pos++]);
					if (endflag == FEND) 
					{
						
						byte[] allframe = tmpBuff.toByteArray();
						// tmpBuff holds 4 leading bytes (start, two instruction, sequence) and 2
						// CRC bytes, with no end byte; datalen 3 gives 13 bytes, of which 7 are
						// copied.
						System.arraycopy(allframe, 4, rbuf, 0, allframe.length - 6);
						RecvBuff.reset();
						// Bytes after the end byte are kept for the next call.
						if(rawByte.length > pos)  RecvBuff.write(rawByte, pos, rawByte.length - pos);
						return allframe.length - 6;
					}
					else
					{
						step = 0;
					}
					break;
				}
			}
			
		}
		// On timeout, consumed bytes are dropped but a partial frame is kept from its start byte,
		// so the next call parses it again.
		RecvBuff.reset();
		if(step != 0) try { RecvBuff.write(tmpBuff.toByteArray()); } catch (IOException e) {e.printStackTrace();}
		return -1;
	}
	
	/**
	 * 帧接收
	 * 
	 * @param rbuf
	 * @param bufLen
	 * @param timeout
	 * @return 接收长度
	 */
	private int arqReceiveFrame(byte[] rbuf, int bufLen, int timeout) 
	{
		int ret;
		if(mDataTransmit == null)
		{
			Log.e(TAG,"mDataTransmit == null");
			ret = -1000;
		}
		else
		{
			// Only one caller at a time may parse RecvBuff and tmpBuff.
			synchronized(synRecv)
			{
				ret = receiveframe(rbuf, timeout);
			}
		}
		return ret;
	}
	
	/**
	 * 发送接收
	 * @param srbuf 发送接收数据
	 * @param bufLen 数据长度
	 * @param timeout 超时
	 * @return 0 成功，其他 错误
	 */
	public int arqSendReceive(byte[] srbuf,int bufLen,int timeout) 
	{
		int ret = 0;
		// Only one exchange runs at a time, since notice holds a single expected type and id.
		synchronized(syn)
		{
			synchronized(notice)
			{
				// Set before sending, so a reply arriving before polling starts still matches.
				notice.setTypeAndId(srbuf[0], srbuf[1]);
				notice.setRecvFlag(false);
				Log.e(TAG,"setRecvFlag (false) ");
			}
			addFrameSequence();
			ret = arqSendFrame(srbuf);
			if(ret == 0)
			{
				int timeoutTmp = timeout;
				Log.e(TAG,"arqSendReceive. start timeout = " + timeoutTmp);
				// Polls every 5 ms and subtracts 5 each time, so 1000 gives up to 200 polls; only
				// sleep time is counted.
				do
				{
					try
		            {
	                    Thread.sleep(5);
		            } 
					catch (InterruptedException e1) 
		            {
		                    Log.d(TAG,"Waiting didnt work!!");
		                    e1.printStackTrace();
		            }
					synchronized(notice)
					{
						if (notice.getRecvFlag())
						{
							Log.e(TAG,"arqSendReceive. get timeout = " + timeoutTmp);
							// The reply overwrites srbuf; bufLen is not consulted here.
							notice.readArrayBytes(srbuf);
							break;
						}
					}
					timeoutTmp -= 5;
				}while(timeoutTmp > 0);
				// A found reply breaks out before the decrement, so the remainder stays positive;
				// only an exhausted wait gives -3.
				if(timeoutTmp <= 0)
				{
					Log.e(TAG,"arqSendReceive. end timeout = " + timeoutTmp);
					ret = -3;
				}
			}
			else
			{
				Log.e(TAG,"Send frame failed. ret = " + ret);
			}
		}
		
		return ret;
	}
}
