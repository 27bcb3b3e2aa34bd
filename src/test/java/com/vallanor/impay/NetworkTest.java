/*
 * Runs the home screen against the PlatformServer stub that TestSupport.server() sets up and
 * checks what comes back over the network: instruction texts merged into the intro setting, banner
 * pictures and links, card and terminal lists handed to RecvBankListActivity, failed calls, and
 * OEM info. started() and home() build the home with frist_start at 1, finance() moves it to the
 * finance page, and tap() clicks a cell there. bankList() waits for the resulting start and
 * returns its bankInfo JSON. Tests that change the server's store, Constants URLs, the static KSN
 * or the OemConfigure singleton restore them in finally blocks, since later tests share them.
 */
package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.base.Constants;
import com.vallanor.impay.base.OemConfigure;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.giftbag.GiftAdvertiseActivity;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.ui.rongfutong.HomeIPosKsbActivity;
import com.vallanor.impay.ui.rongfutong.RecvBankListActivity;
import com.vallanor.impay.ui.rongfutong.SelfCheckSwiperActivity;
import com.vallanor.stubs.PlatformServer;
import com.vallanor.stubs.Store;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The app's network layer (startAction, GeneralAsyncTask, AsyncImageLoader, OemConfigure) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkTest {

	private static HomeIPosKsbActivity home() {
		return started().get();
	}

	private static ActivityController<HomeIPosKsbActivity> started() {
		TestSupport.server();
		// frist_start at 1 keeps the first-start prompt from covering the home.
		TestSupport.settings().edit().putInt("frist_start", 1).commit();
		return Robolectric.buildActivity(HomeIPosKsbActivity.class).setup();
	}

	/** Home, moved on to the 便民金融 page. */
	private static HomeIPosKsbActivity finance() {
		HomeIPosKsbActivity home = home();
		tap(home, "便民金融");
		return home;
	}

	/** Taps a menu cell as a user would; the tap's animation ends before the screen moves on. */
	private static void tap(HomeIPosKsbActivity home, String title) {
		// Searches only the cells laid out on the current page, and a missing title fails with the
		// title as its message.
		GridView grid = (GridView) ((ViewPager) home.findViewById(R.id.vp_menu)).getChildAt(0);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((TextView) grid.getChildAt(i).findViewById(R.id.textView1)).getText().toString().equals(title)) {
				// The adapter position is the child index offset by the first visible position.
				grid.performItemClick(grid.getChildAt(i), grid.getFirstVisiblePosition() + i, 0);
				// 300 ms of looper time lets the tap animation end and the posted move run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
				return;
			}
		}
		throw new AssertionError(title);
	}

	/** Taps the item; the reply's JSONData as handed to RecvBankListActivity, with its other extras. */
	private static JSONObject bankList(HomeIPosKsbActivity home, String item) throws Exception {
		tap(home, item);
		// The list request is answered on a background thread, so the start is polled for rather
		// than read at once.
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(RecvBankListActivity.class.getName(), it.getComponent().getClassName());
		// bindType and activity are merged into the reply so the caller gets everything from one
		// object.
		return new JSONObject(it.getStringExtra("bankInfo")).put("bindType", it.getStringExtra("bindType"))
				.put("activity", it.getStringExtra("activity"));
	}

	private static Map<String, String> intro() throws Exception {
		IntroduceResponse response = new IntroduceResponse();
		// An absent intro setting is parsed as an empty string.
		response.parseResponse(TestSupport.settings().getString("intro", ""));
		Map<String, String> map = new HashMap<String, String>();
		for (NoticeInfo info : response.getList()) {
			map.put(info.getCode(), info.getContent());
		}
		return map;
	}

	@Test
	public void homeStartMergesInstructionsAndSendsTheSavedVersion() throws Exception {
		PlatformServer server = TestSupport.server();
		// Seeds an empty saved list at version 1.0, so the first start must fetch the server's 1.1
		// set.
		TestSupport.settings().edit().putString("intro", "{\"result\":{\"resultCode\":\"0000\"},\"resultBean\":[]}")
				.putString("introduce_code", "1.0").commit();
		home();
		TestSupport.waitFor(() -> "1.1".equals(TestSupport.settings().getString("introduce_code", "")));
		assertEquals(Map.of("02", "刷卡前请先检测刷卡器。"), intro());
		// A copy of the seeded rows, restored in finally for the other tests.
		Map<String, Map<String, String>> seeded = new LinkedHashMap<String, Map<String, String>>(server.store.instructions);
		try {
			// Locked on the store, as the server's threads read it while the test writes.
			synchronized (server.store) {
				server.store.instructions.put("01", Store.row("instrCode", "01", "instrContent", "改01", "version", "1.1"));
				server.store.instructions.put("02", Store.row("instrCode", "02", "instrContent", "新02", "version", "1.2"));
				server.store.instructions.put("03", Store.row("instrCode", "03", "instrContent", "新03", "version", "1.2"));
				// 01 stays at 1.1 while 02 and 03 move to 1.2. The second start sends the saved
				// 1.1, so only the newer rows come back, and 01 stays out even though its content
				// changed.
				server.store.instrVersion = "1.2";
			}
			home();
			TestSupport.waitFor(() -> "1.2".equals(TestSupport.settings().getString("introduce_code", "")));
			assertEquals(Map.of("02", "新02", "03", "新03"), intro());
		} finally {
			synchronized (server.store) {
				server.store.instructions.clear();
				server.store.instructions.putAll(seeded);
				server.store.instrVersion = "1.1";
			}
		}
	}

	private static String dots(View indicator) {
		// Renders the indicator into a bitmap and reads its middle pixel row: transparent is '.',
		// a red channel above 200 is 'W', and anything else is 'g'.
		Bitmap shot = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(shot));
		StringBuilder row = new StringBuilder();
		for (int x = 0; x < shot.getWidth(); x++) {
			int p = shot.getPixel(x, shot.getHeight() / 2);
			row.append(p >>> 24 == 0 ? '.' : (p >> 16 & 0xFF) > 200 ? 'W' : 'g');
		}
		// Runs of the same character collapse to one, so two dots with the first lit read ".W.g.".
		return row.toString().replaceAll("(.)\\1+", "$1");
	}

	private static int shown(View picture) {
		// The pixel at (5, 5) tells the loaded pictures apart.
		return ((BitmapDrawable) ((ImageView) picture).getDrawable()).getBitmap().getPixel(5, 5);
	}

	@Test
	public void bannerLoadsEachPictureCountsAdvancesOpensItsLinkAndStopsAtClose() throws Exception {
		ActivityController<HomeIPosKsbActivity> started = started();
		HomeIPosKsbActivity home = started.get();
		Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
		View indicator = home.findViewById(R.id.pageindView);
		// Polled because the pictures arrive from the server in the background; the indicator
		// first shows two dots with the first lit.
		TestSupport.waitFor(() -> dots(indicator).equals(".W.g."));
		// Picture 0 has a link, so clicking it opens the advertise screen with that url.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		Intent ad = shadowOf(home).getNextStartedActivity();
		assertEquals(GiftAdvertiseActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("https://points.example/promo", ad.getStringExtra("ad_url"));
		// The banner advances to picture 1 by itself, and the indicator follows.
		TestSupport.waitFor(() -> gallery.getSelectedItemPosition() == 1);
		assertEquals(".g.W.", dots(indicator));
		assertEquals(0xFF1976D2, shown(gallery.getSelectedView()));
		final boolean[] changed = { false };
		// Records any data-set change the adapter announces.
		gallery.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changed[0] = true;
			}
		});
		// Asking again for picture 0's view returns the picture already loaded and announces no
		// change.
		assertEquals(0xFFD32F2F, shown(gallery.getAdapter().getView(0, null, gallery)));
		assertFalse(changed[0]);
		// Picture 1 has no link, so clicking it starts nothing.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		assertNull(shadowOf(home).getNextStartedActivity());

		started.destroy();
		// After destroy, this home's pageCurrentThead thread, found through its enclosing-instance
		// field, must end within five seconds.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getSimpleName().equals("pageCurrentThead") && ReflectionHelpers.getField(t, "this$0") == home) {
				t.join(5000);
				assertFalse(t.isAlive());
			}
		}
		// The adapter must still build a view after the activity is gone.
		gallery.getAdapter().getView(0, null, gallery);
	}

	@Test
	public void cardListsOfTheBoundPhoneByBindType() throws Exception {
		HomeIPosKsbActivity home = finance();
		// The credit repayment entry asks with bindType 04 and activity 0 and gets two cards for
		// the bound phone.
		JSONObject credit = bankList(home, "信用卡还款");
		assertEquals("04", credit.getString("bindType"));
		assertEquals("0", credit.getString("activity"));
		assertEquals(2, credit.getJSONArray("resultBean").length());
		assertEquals("招商银行", credit.getJSONArray("resultBean").getJSONObject(1).getString("bankName"));
		// The transfer entry asks with bindType 02 and gets a single card.
		JSONObject transfer = bankList(home, "转账汇款");
		assertEquals("02", transfer.getString("bindType"));
		assertEquals(1, transfer.getJSONArray("resultBean").length());
		assertEquals("工商银行", transfer.getJSONArray("resultBean").getJSONObject(0).getString("bankName"));
	}

	@Test
	public void terminalStatusIsAskedWithTheKsnsLast16() throws Exception {
		PlatformServer server = TestSupport.server();
		synchronized (server.store) {
			server.store.terminals.put("KSB0123456789ABC", Store.row("psamid", "KSB0123456789ABC", "flag", "0", "describe", "终端已登记"));
		}
		// The KSN is 24 characters long. Its last 16, "KSB0123456789ABC", are what the query sends
		// and what the seeded row is keyed on.
		SelfCheckSwiperActivity.device_ksn = "FFFF9876KSB0123456789ABC";
		try {
			JSONObject terminal = bankList(finance(), "终端收款");
			assertEquals("0000", terminal.getJSONObject("result").getString("resultCode"));
			assertEquals("KSB0123456789ABC", terminal.getString("psamid"));
		} finally {
			// Cleared because the KSN is static, and an empty one sends 终端收款 to the self check.
			SelfCheckSwiperActivity.device_ksn = "";
			synchronized (server.store) {
				server.store.terminals.remove("KSB0123456789ABC");
			}
		}
	}

	@Test
	public void noAnswerOrMalformedBodyToastsAndAFailedCodeStillReachesHandleResult() throws Exception {
		HomeIPosKsbActivity home = finance();
		// Waits for the startup fetch to finish before PAY_URL is switched.
		TestSupport.waitFor(() -> TestSupport.settings().contains("intro"));
		// A port with nothing behind it gives no answer, and the jsonDetail news path gives a body
		// the list call cannot parse.
		String[] urls = { closed(), TestSupport.server().newsUrl() + "jsonDetail" };
		try {
			for (int i = 0; i < urls.length; i++) {
				Constants.PAY_URL = urls[i];
				final int toasts = i + 1;
				tap(home, "信用卡还款");
				// Both failures show the same toast, one per pass, and start nothing.
				TestSupport.waitFor(() -> ShadowToast.shownToastCount() == toasts);
				assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(home).getNextStartedActivity());
			}
		} finally {
			// Sets the stub up again, after which the list call below reaches the server.
			TestSupport.server();
		}
		// A phone with no cards on the server: its failure code 0001 still reaches the list
		// screen.
		TestSupport.settings().edit().putString("BINDPHONENUM", "13900000000").commit();
		assertEquals("0001", bankList(home, "转账汇款").getJSONObject("result").getString("resultCode"));
	}

	/** A loopback address where nothing listens. */
	private static String closed() throws Exception {
		// Port 0 asks the system for a free port, and closing the socket leaves that port free.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	private static void forgetOem() throws Exception {
		Field field = OemConfigure.class.getDeclaredField("oemConfigure");
		field.setAccessible(true);
		// Clears the static instance so getOemConfigure builds a new one and fetches again.
		field.set(null, null);
	}

	private static OemConfigure oem() throws Exception {
		forgetOem();
		final OemConfigure oem = OemConfigure.getOemConfigure(RuntimeEnvironment.getApplication());
		// The fields are filled in the background, so fullName is polled.
		TestSupport.waitFor(() -> oem.fullName != null);
		return oem;
	}

	@Test
	public void oemInfoFromThePlatformElseTheSavedElseTheAppsOwn() throws Exception {
		TestSupport.server();
		try {
			OemConfigure oem = oem();
			assertEquals("快刷宝科技有限公司", oem.fullName);
			assertEquals("http://www.ksb.example", oem.webAddr);
			// Points the next lookup at another endpoint while the ksb_oem settings are kept.
			Constants.NEWS_URL = TestSupport.server().newsUrl() + "showHomePic?id=1&";
			assertEquals("http://www.ksb.example/ksb.apk", oem().dwnAddr);
			// With the ksb_oem settings cleared and no server reachable, the app's own values are
			// used.
			RuntimeEnvironment.getApplication().getSharedPreferences("ksb_oem", 0).edit().clear().commit();
			Constants.NEWS_URL = closed();
			oem = oem();
			assertEquals("示例科技有限公司", oem.fullName);
			assertEquals("http://www.example.com/download", oem.dwnAddr);
		} finally {
			TestSupport.server();
			// Forgets this test's instance so other tests do not inherit it.
			forgetOem();
		}
	}
}
