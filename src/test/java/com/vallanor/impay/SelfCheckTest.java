/*
 * Robolectric tests for the card reader self-check screen: four audio-jack reader rows, the
 * terminal lookup by KSN when the screen is opened with type 1, the Bluetooth reader pickers, and
 * the release of readers when the screen goes away. The reader stubs are attached with a KSN per
 * test, and the listener classes keep their controllers in static fields that outlive each
 * activity, so reset() detaches every stub, clears those fields, the stored KSN, the headset flag
 * and the cached settings. A successful connect stores the KSN in the screen's static field and
 * writes a swiper_mode code to settings, which the tests poll through mode().
 */
package com.vallanor.impay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bbpos.emvswipe.EmvSwipeController;
import com.itron.cswiper4.CSwiperController;
import com.itron.protol.android.CommandController;
import com.itron.protol.android.CommandReturn;
import com.riyu.swiper.SwiperController;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.bbpos.blue.BlueDeviceAdater;
import com.vallanor.impay.laterpay.TerminalRegisterActivity;
import com.vallanor.impay.service.HeadsetPlugReceiver;
import com.vallanor.impay.swiper.*;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.ui.rongfutong.SelfCheckSwiperActivity;
import com.vallanor.impay.ui.rongfutong.SelfKsbCheckSwiperActivity;
import com.vallanor.stubs.PlatformServer;
import com.vallanor.stubs.Store;

import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelfCheckTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private static final String FAIL = "连接失败请检测刷卡器类型是否错误或重新点击连接; 如果IC刷卡器多次连接不上,请先在'更多-IC刷卡器自动配置'成功后再作尝试连接!";

	/**
	 * Runs after every test, so no reader or KSN from one test leaks into the next.
	 */
	@After
	public void reset() {
		SelfKsbCheckSwiperActivity.device_ksn = "";
		HeadsetPlugReceiver.isCheckDevice = false;
		EmvSwipeController.detach();
		CSwiperController.detach();
		CommandController.detach();
		MyBaseEmvswipeLister.emvSwipeController = null;
		MyF2fEmvswipeLister.cSwiperController = null;
		MyFskEmvswipeLister.commandtest = null;
		MyMposEmvswipeLister.wisePadController = null;
		MyMposEmvswipeLister.isConntectedBlue = false;
		MyRiyuEmvswipeLister.swiperCtrl = null;
		BaseActivity.mSettings = null;
	}

	/**
	 * The mode is saved before the build because the screen marks the connected row from it, e.g.
	 * 3001 marks row 1 as connected.
	 */
	private SelfKsbCheckSwiperActivity open(Class<? extends SelfKsbCheckSwiperActivity> c, int mode, int type) {
		TestSupport.settings().edit().putInt("swiper_mode", mode).commit();
		return Robolectric.buildActivity(c, new Intent(app, c).putExtra("type", type)).setup().get();
	}

	/**
	 * Registered once on the first plug and reused by later broadcasts in the same test.
	 */
	private HeadsetPlugReceiver receiver;

	/** The headset jack's broadcast, to a receiver registered as the home does. */
	private void plug(int microphone) {
		if (receiver == null) {
			receiver = new HeadsetPlugReceiver();
			app.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		}
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", microphone));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView rows(SelfKsbCheckSwiperActivity a) {
		return (ListView) a.findViewById(R.id.lv_check);
	}

	/**
	 * Joins each row's state with '|' after it, so four rows with only row 1 connected read
	 * "|connected|||" with the connected label.
	 */
	private static String states(SelfKsbCheckSwiperActivity a) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows(a).getAdapter().getCount(); i++) {
			s.append(((Map<?, ?>) rows(a).getAdapter().getItem(i)).get("state")).append('|');
		}
		return s.toString();
	}

	private static void tap(SelfKsbCheckSwiperActivity a, int row) {
		// Clears earlier toasts so the latest toast belongs to this tap.
		ShadowToast.reset();
		rows(a).performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int mode() {
		return TestSupport.settings().getInt("swiper_mode", 0);
	}

	@Test
	public void audioRowsReadEachReadersKsn() {
		SelfKsbCheckSwiperActivity a = open(SelfKsbCheckSwiperActivity.class, 3001, 0);
		assertEquals("|已连接|||", states(a));
		plug(0);
		tap(a, 0);
		// Without a microphone the row only asks for a reader to be plugged in.
		assertEquals("请插入刷卡设备", ShadowToast.getTextOfLatestToast());
		plug(1);
		EmvSwipeController.attach("EMV0000000000042");
		tap(a, 0);
		// Row 0 connects the EMV reader and saves mode 3005; row 1 gives 3001.
		TestSupport.waitFor(() -> mode() == 3005);
		assertEquals("已连接||||", states(a));
		assertEquals("EMV0000000000042", SelfKsbCheckSwiperActivity.device_ksn);
		CSwiperController.attach("F2F0000000000043");
		tap(a, 1);
		TestSupport.waitFor(() -> mode() == 3001);
		assertEquals("|已连接|||", states(a));
		assertEquals("F2F0000000000043", SelfKsbCheckSwiperActivity.device_ksn);
		CommandController.attach("1234567890ABCDEF");
		tap(a, 3);
		TestSupport.waitFor(() -> mode() == 3002);
		// Row 3 saves 3002, which marks rows 2 and 3 as connected together.
		assertEquals("||已连接|已连接|", states(a));
		assertEquals("1234567890ABCDEF", SelfKsbCheckSwiperActivity.device_ksn);
		// With type 0 a connect starts no other screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void eachReaderWithoutKsnShowsTheFailureToast() {
		SelfKsbCheckSwiperActivity a = open(SelfKsbCheckSwiperActivity.class, 3005, 0);
		plug(1);
		for (int row = 0; row < 4; row++) {
			// A stale KSN is set first so the test proves a failure clears it to "".
			SelfKsbCheckSwiperActivity.device_ksn = "old";
			if (row == 3) { // the FSK reader answers only the second KSN command
				CommandController.attach("1234");
				MyFskEmvswipeLister.commandtest = new CommandController(app, MyFskEmvswipeLister.getInstall()) {
					private boolean asked;
					public CommandReturn getKSN() {
						CommandReturn ksn = asked ? super.getKSN() : null;
						asked = true;
						return ksn;
					}
				};
			}
			// Rows 0 to 2 have no reader attached after reset(), and row 3's reader answers null
			// to the first KSN command, so every row fails even though asking again would succeed.
			tap(a, row);
			TestSupport.waitFor(() -> FAIL.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("", SelfKsbCheckSwiperActivity.device_ksn);
			// A failure keeps the saved mode 3005 and leaves row 0 marked connected.
			assertEquals(3005, mode());
			assertEquals("已连接||||", states(a));
		}
	}

	@Test
	public void typeOneQueriesTheTerminalOfTheKsn() {
		PlatformServer server = TestSupport.server();
		synchronized (server.store) {
			// The terminals are keyed by the KSN without its first four characters; one has flag 2
			// with a stopped description, the other flag 3 with branch data.
			server.store.terminals.put("8000000000000002", Store.row("psamid", "8000000000000002", "flag", "2",
					"describe", "终端已停用", "branchname", "A", "branchremark", "B", "termDevType2", "99"));
			server.store.terminals.put("8000000000000001", Store.row("psamid", "8000000000000001", "flag", "3",
					"describe", "-", "branchname", "广州分公司", "branchremark", "天河代理点", "termDevType2", "399"));
		}
		try {
			SelfKsbCheckSwiperActivity a = open(SelfCheckSwiperActivity.class, 0, 1);
			plug(1);
			CSwiperController.attach("FFFF8000000000000002");
			tap(a, 1);
			// For the stopped terminal only its description is toasted and no screen starts.
			TestSupport.waitFor(() -> "终端已停用".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(a).getNextStartedActivity());
			CSwiperController.attach("FFFF8000000000000001");
			tap(a, 1);
			TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(TerminalRegisterActivity.class.getName(), it.getComponent().getClassName());
			// The register screen gets termDevType2 as price, the psamid, branchname as agent,
			// branchremark and the flag.
			assertEquals("399|8000000000000001|广州分公司|天河代理点|3", it.getStringExtra("price") + "|"
					+ it.getStringExtra("psamid") + "|" + it.getStringExtra("agent") + "|"
					+ it.getStringExtra("branchremark") + "|" + it.getStringExtra("flag"));
			assertEquals("FFFF8000000000000001", SelfCheckSwiperActivity.device_ksn);
		} finally {
			// The shared store keeps these rows unless they are removed here.
			synchronized (server.store) {
				server.store.terminals.remove("8000000000000002");
				server.store.terminals.remove("8000000000000001");
			}
		}
	}

	@Test
	public void bluetoothPickersConnectTheReader() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
		BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(reader).setName("M360-A");
		shadowOf(phone).setName("Phone");
		// Both devices are bonded, but only the reader's name is meant to show in the found list.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(reader, phone)));
		// Runs once without and once with Bluetooth LE, which changes which dialog layout lists
		// the devices.
		for (boolean le : new boolean[] { false, true }) {
			shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, le);
			SelfKsbCheckSwiperActivity a = open(SelfKsbCheckSwiperActivity.class, 3005, 0);
			TextView state = (TextView) a.findViewById(R.id.tv_360_state);
			a.findViewById(R.id.rb_bule).performClick();
			assertEquals(View.VISIBLE, a.findViewById(R.id.buletooth_mpos_line).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.buletooth_show_line).getVisibility());
			assertEquals("", state.getText().toString());
			for (int pick = 0; pick < 2; pick++) {
				a.findViewById(R.id.buletooth_mpos_line).performClick();
				final Dialog d = ShadowDialog.getLatestDialog();
				// The LE dialog lists devices in deviceList; the classic one uses
				// discoveredDeviceList and also lists both bonded devices as paired.
				final ListView found = (ListView) d.findViewById(le ? R.id.deviceList : R.id.discoveredDeviceList);
				TestSupport.waitFor(() -> found.getAdapter().getCount() == 1);
				assertEquals("M360-A", found.getAdapter().getItem(0));
				if (!le) {
					assertEquals(2, ((ListView) d.findViewById(R.id.pairedDeviceList)).getAdapter().getCount());
				}
				// The first pass cancels and the second picks the reader; both close the dialog.
				if (pick == 0) {
					d.findViewById(R.id.cancelButton).performClick();
				} else {
					found.performItemClick(null, 0, 0);
				}
				assertFalse(d.isShowing());
			}
			// Connecting the reader saves mode 3006 and shows it as connected.
			TestSupport.waitFor(() -> mode() == 3006);
			assertEquals("已连接", state.getText().toString());
			a.findViewById(R.id.rb_yinpin).performClick();
			// Switching to audio shows no audio row connected, since mode 3006 belongs to the
			// Bluetooth reader.
			assertEquals("||||", states(a));
			// After disconnecting, switching back to Bluetooth clears the state text.
			MyMposEmvswipeLister.wisePadController.disconnect();
			a.findViewById(R.id.rb_bule).performClick();
			assertEquals("", state.getText().toString());
			a.finish();
		}
		SelfKsbCheckSwiperActivity a = open(SelfKsbCheckSwiperActivity.class, 3006, 0);
		// With the Bluetooth flag set the state shows connected straight away.
		MyMposEmvswipeLister.isConntectedBlue = true;
		a.findViewById(R.id.rb_bule).performClick();
		assertEquals("已连接", ((TextView) a.findViewById(R.id.tv_360_state)).getText().toString());
		TestSupport.settings().edit().putInt("swiper_mode", 0).commit();
		ShadowDialog.reset();
		// While connected, clicking the line opens no picker and the mode set to 0 above is not
		// overwritten.
		a.findViewById(R.id.buletooth_mpos_line).performClick();
		assertEquals(3006, mode());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void unplugClosesTheScreenAndLeavingReleasesTheReaders() {
		// One plug serves all three screens; each stub is attached once for the loop.
		plug(1);
		EmvSwipeController.attach("EMV0000000000042");
		CSwiperController.attach("F2F0000000000043");
		CommandController.attach("1234");
		for (int row = 0; row < 3; row++) {
			SelfKsbCheckSwiperActivity a = open(SelfKsbCheckSwiperActivity.class, 0, 0);
			tap(a, row);
			// Rows 0, 1 and 2 save modes 3005, 3001 and 3002.
			final int want = new int[] { 3005, 3001, 3002 }[row];
			TestSupport.waitFor(() -> mode() == want);
			if (row == 0) {
				// Unplugging a connected reader finishes the screen; the F2F and FSK listeners
				// also clear their static controller.
				MyBaseEmvswipeLister.emvSwipeController.unplug();
			} else if (row == 1) {
				MyF2fEmvswipeLister.cSwiperController.unplug();
				assertNull(MyF2fEmvswipeLister.cSwiperController);
			} else {
				MyFskEmvswipeLister.commandtest.unplug();
				assertNull(MyFskEmvswipeLister.commandtest);
			}
			assertTrue(a.isFinishing());
		}
		final List<String> released = new ArrayList<String>();
		ActivityController<SelfKsbCheckSwiperActivity> c = Robolectric.buildActivity(SelfKsbCheckSwiperActivity.class).setup();
		// Stub controllers record each release call, so destroying the screen shows which readers
		// it releases and in what order.
		MyF2fEmvswipeLister.cSwiperController = new CSwiperController(app, MyF2fEmvswipeLister.getInstall()) {
			public void deleteCSwiper() {
				released.add("f2f");
			}
		};
		MyFskEmvswipeLister.commandtest = new CommandController(app, MyFskEmvswipeLister.getInstall()) {
			public void fskexit() {
				released.add("fsk");
			}
		};
		MyRiyuEmvswipeLister.swiperCtrl = new SwiperController() {
			public void stopSwipe() {
				released.add("riyu");
			}
		};
		c.pause().stop().destroy();
		// Leaving the screen releases the F2F reader, then the Riyu reader, then the FSK reader.
		assertEquals(Arrays.asList("f2f", "riyu", "fsk"), released);
	}

	@Test
	public void blueDeviceAdapterListsEachDeviceOnce() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BlueDeviceAdater list = new BlueDeviceAdater(app, null);
		// "None" and a null name both show as an unknown device.
		String[] names = { "None", null, "M360-A", "M360-B" };
		for (int i = 0; i < names.length; i++) {
			BluetoothDevice d = adapter.getRemoteDevice("00:11:22:33:44:5" + i);
			shadowOf(d).setName(names[i]);
			list.addDevice(d);
		}
		// An address already added is ignored, so the count stays at four.
		list.addDevice(adapter.getRemoteDevice("00:11:22:33:44:52"));
		assertEquals(4, list.getCount());
		// clickPos 2 shows the progress bar (View.VISIBLE, 0) only on the third row; the others
		// are View.INVISIBLE, 4.
		list.clickPos = 2;
		String shown = "";
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getView(i, null, null);
			shown += ((TextView) row.findViewById(R.id.name)).getText() + ","
					+ ((TextView) row.findViewById(R.id.content)).getText() + ","
					+ row.findViewById(R.id.progressBar1).getVisibility() + ";";
		}
		assertEquals("未知设备,00:11:22:33:44:50,4;未知设备,00:11:22:33:44:51,4;M360-A,00:11:22:33:44:52,0;"
				+ "M360-B,00:11:22:33:44:53,4;", shown);
	}
}
