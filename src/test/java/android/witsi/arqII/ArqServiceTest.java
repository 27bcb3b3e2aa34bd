/*
 * Robolectric tests of ArqService against Loop, an in-memory transport. The first test checks that
 * arqSendReceive frames a command, copies the reply back into the caller's buffer, gives -3 when
 * no reply comes and -1000 without a transport. The second checks that unsolicited frames reach
 * only listeners of their type. It also shows that a frame with a bad CRC is dropped, that a frame
 * split across two reads is joined, and that a type-224 frame fires the connection-lost callback
 * without reaching any listener.
 */
package android.witsi.arqII;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;

import com.vallanor.impay.TestSupport;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArqServiceTest {
	/** Loopback reader: answers a sent frame with one of its type and id holding 90 00, while answer is set. */
	static class Loop implements DataTransmit {
		final List<byte[]> sent = new CopyOnWriteArrayList<byte[]>();
		final ByteArrayOutputStream in = new ByteArrayOutputStream();
		volatile boolean answer = true;

		public int _arq_send_frame(byte[] f) {
			sent.add(f);
			// The reply copies seq, type and id from bytes 3 to 5 of the sent frame, so the
			// service can match it to its request.
			if (answer) push(frame(f[3], f[4], f[5], 0x90, 0x00));
			return 0;
		}

		public synchronized byte[] _arq_receive_frame() {
			// Hands over everything buffered at once and empties the buffer, or null when it is
			// empty. A frame pushed in two parts therefore arrives in two reads.
			byte[] b = in.size() == 0 ? null : in.toByteArray();
			in.reset();
			return b;
		}

		synchronized void push(byte[] b) { in.write(b, 0, b.length); }

		synchronized boolean drained() { return in.size() == 0; }
	}

	static class Listener extends Binder implements ArqReceiverListener {
		final BlockingQueue<ArqMessage> got = new LinkedBlockingQueue<ArqMessage>();

		public void actionPerformed(ArqMessage m) { got.add(m); }

		public IBinder asBinder() { return this; }
	}

	static byte[] frame(int seq, int type, int id, int... data) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Header: start byte 2, 0x81, 1, seq, type, id, 0, then the data length as one BCD byte,
		// so 12 data bytes give 1·16 + 2 = 0x12.
		for (int x : new int[] { 2, 0x81, 1, seq, type, id, 0, data.length / 10 * 16 + data.length % 10 }) b.write(x);
		for (int x : data) b.write(x);
		byte[] a = b.toByteArray();
		// The CRC covers everything after the start byte and is written low byte first, followed
		// by end byte 3.
		int crc = CRC16.crc16((short) 0, a, 1, a.length - 1);
		b.write(crc & 0xff);
		b.write(crc >> 8);
		b.write(3);
		return b.toByteArray();
	}

	@Test
	public void sendReceiveFramesTheCommandAndReturnsTheReply() {
		Loop loop = new Loop();
		ArqService arq = new ArqService(loop);
		try {
			// Command layout: type 0x1a, id 0x02, big-endian length 0x0001, data 0x55, and three
			// spare bytes for the reply to overwrite.
			byte[] buf = { 0x1a, 0x02, 0x00, 0x01, 0x55, 0, 0, 0 };
			assertEquals(0, arq.arqSendReceive(buf, buf.length, 3000));
			byte[] sent = loop.sent.get(0);
			assertArrayEquals(frame(sent[3], 0x1a, 0x02, 0x55), sent);
			// The reply replaces the buffer in place: same type and id, length 0x0002, then 90 00,
			// with the last two bytes left untouched.
			assertArrayEquals(new byte[] { 0x1a, 0x02, 0x00, 0x02, (byte) 0x90, 0x00, 0, 0 }, buf);
			loop.answer = false;
			// With answering switched off, the 300 ms wait expires and gives -3.
			assertEquals(-3, arq.arqSendReceive(buf, buf.length, 300));
		} finally {
			arq.OnFinishService();
		}
		// A service with no transport returns -1000.
		assertEquals(-1000, new ArqService(null).arqSendReceive(new byte[] { 1, 1, 0, 0 }, 4, 100));
	}

	@Test
	public void unsolicitedFramesReachTheListenersOfTheirType() throws Exception {
		final Loop loop = new Loop();
		final CountDownLatch lost = new CountDownLatch(1);
		ArqService arq = new ArqService(loop, new ConnectionLostListener() {
			public void onConnectionLost() { lost.countDown(); }
		});
		Listener a = new Listener(), b = new Listener(), c = new Listener();
		arq.registerListener(a, 0x30);
		arq.registerListener(b, 0x31);
		arq.registerListener(c, 224);
		try {
			byte[] bad = frame(7, 0x30, 1, 0x11);
			// Flipping one bit of the CRC low byte makes this frame invalid; because its id is 1,
			// any delivery would show up as code 0x3001.
			bad[bad.length - 2] ^= 1;
			byte[] good = frame(7, 0x30, 2, 0x11, 0x22);
			loop.push(bad);
			loop.push(Arrays.copyOf(good, 5));
			// Waits until the service has read the first five bytes, so the rest truly arrives in
			// a second read.
			TestSupport.waitFor(loop::drained);
			loop.push(Arrays.copyOfRange(good, 5, good.length));
			ArqMessage m = a.got.poll(3, TimeUnit.SECONDS);
			// The code joins type and id: 0x30 << 8 | 0x02 = 0x3002.
			assertEquals(0x3002, m.getCode());
			// The delivered frame is type, id, two-byte length and data, without seq, CRC or
			// framing bytes.
			assertArrayEquals(new byte[] { 0x30, 2, 0, 2, 0x11, 0x22 }, m.getFrame());
			// A type-224 frame with no data is what fires onConnectionLost in this test.
			loop.push(frame(8, 224, 0));
			assertTrue(lost.await(3, TimeUnit.SECONDS));
			// The pause gives any stray delivery time to arrive. Empty queues then show that the
			// bad frame and the 224 frame reached no listener; a's good frame was already taken by
			// poll.
			Thread.sleep(200);
			assertTrue(a.got.isEmpty() && b.got.isEmpty() && c.got.isEmpty());
		} finally {
			arq.OnFinishService();
		}
	}
}
