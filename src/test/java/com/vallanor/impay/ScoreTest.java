/*
 * Robolectric tests for the score centre: the main screen, the score detail list and single detail
 * screen, the lesson web page with its JavaScript bridge, the my-classes list and the score detail
 * response parser. setUp gets the shared stub server, the settings and a connected Wi-Fi network,
 * and the network can be switched or removed within a test. Tests that change the store's
 * exchanges, scores, exchanged lessons or details put them back in finally blocks, because the
 * next test reuses the same store. Asynchronous loads are awaited with TestSupport.waitFor on a
 * visible condition.
 */
package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.Constants;
import com.vallanor.impay.score.*;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.stubs.PlatformServer;
import com.vallanor.stubs.Store;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
	private static final String P = Store.PHONE;
	private PlatformServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.settings();
		// The user info test expects the network type name set here.
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
	}

	/** A connected network with a type name and no extra info. */
	private static void network(int type, String name) {
		// ShadowNetworkInfo.newInstance takes no type name, so mTypeName is set directly;
		// NetworkInfo.getTypeName returns that field.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", name);
		network(info);
	}

	/**
	 * A null info means no active network, which the offline case uses.
	 */
	private static void network(NetworkInfo info) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(info);
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Collects the message of every dialog shown so far, in order, with "" for dialogs that are
	 * not alerts, so tests can check with contains() without caring which dialog came first.
	 */
	private static List<String> dialogs() {
		List<String> messages = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			messages.add(d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "");
		}
		return messages;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scoreCentreShowsTotalNoticeAndOpensItsEntries() {
		// The saved intro holds a success result and one score notice, whose content the main
		// screen is expected to show in a dialog.
		TestSupport.settings().edit().putString("intro", "{\"resultBean\":[{\"instrCode\":\"score\",\"instrContent\":\"积分说明\"}],"
				+ "\"result\":{\"resultCode\":\"0000\",\"message\":\"success\"}}").commit();
		final Activity a = start(OnlineClassMainActivity.class, new Intent());
		assertTrue(dialogs().contains("积分说明"));
		// The total loads asynchronously, so the test waits until it shows 1500.
		TestSupport.waitFor(() -> text(a, R.id.score_total).equals("1500"));
		a.findViewById(R.id.online_class).performClick();
		assertEquals(Constants.NEWS_URL + "jifenLesson", next(a, OnlineClassCheckActivity.class).getStringExtra("url"));
		a.findViewById(R.id.ll_my_class).performClick();
		next(a, MyClassActivity.class);
		a.findViewById(R.id.score_info).performClick();
		next(a, ScoreInfoActivity.class);

		network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		final Activity mobile = start(OnlineClassMainActivity.class, new Intent());
		TestSupport.waitFor(() -> text(mobile, R.id.score_total).equals("1500"));

		// With no network the screen shows the network-check dialog and the score info entry
		// starts nothing.
		network(null);
		Activity offline = start(OnlineClassMainActivity.class, new Intent());
		assertTrue(dialogs().contains("请检查手机网络!"));
		offline.findViewById(R.id.score_info).performClick();
		assertNull(shadowOf(offline).getNextStartedActivity());
		// Nothing signals that a load did not happen, so the test waits half a second before
		// checking that the total never arrived.
		final long settled = System.currentTimeMillis() + 500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
		assertFalse(text(offline, R.id.score_total).equals("1500"));
	}

	@Test
	public void scoreDetailsPageOnReloadAndOpenARow() {
		final Activity a = start(ScoreInfoActivity.class, new Intent());
		final ListView list = (ListView) a.findViewById(R.id.iv_score_detail);
		// 11 is ten rows plus the footer; clicking the footer brings 13, so the next page holds
		// two rows.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
		list.getAdapter().getView(10, null, list).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("20240101", ((ScoreDetail) list.getAdapter().getItem(11)).getDate());
		list.getAdapter().getView(11, null, list); // its trade tag is neither 10 nor 11
		// The add button reloads from the first page, back to ten rows plus footer.
		a.findViewById(R.id.btn_add).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
		list.performItemClick(null, 0, 0);
		// The detail screen is built from the intent the row click started. The first row is an
		// income of 125, shown with a plus sign in green, and date and time are split with dashes
		// and colons.
		Activity d = start(OnlineScoreDetailActivity.class, next(a, OnlineScoreDetailActivity.class));
		assertEquals("获取积分", text(d, R.id.tv_name));
		assertEquals("+125", text(d, R.id.tv_amount));
		assertEquals(d.getResources().getColor(R.color.my_score_green), ((TextView) d.findViewById(R.id.tv_amount)).getCurrentTextColor());
		assertEquals("1500", text(d, R.id.tvBalance));
		assertEquals("2024-01-12 09:30:00", text(d, R.id.tv_date) + " " + text(d, R.id.tv_time));
		assertEquals(P, text(d, R.id.tvPayAcconut1));

		// Binding another phone leaves the server with no details for it, which makes the list
		// toast instead of showing rows.
		TestSupport.settings().edit().putString("BINDPHONENUM", "13900000000").commit();
		start(ScoreInfoActivity.class, new Intent());
		TestSupport.waitFor(() -> "没有积分明细".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void scoreDetailShowsSpendInRedAndEachStatus() {
		// Pay states 0 to 5 map to these tags in order, with 5 as the fallback.
		String[] tags = { "已录入", "子交易处理中", "交易成功", "交易失败", "已冲正", "未知" };
		for (int s = 0; s < tags.length; s++) {
			ScoreDetail detail = new ScoreDetail();
			// A null type and a spend type both show the amount as minus in red; only the income
			// type turns it green with a plus.
			detail.setType(s == 0 ? null : "消费积分");
			detail.setPayScoreNum("800");
			detail.setPointNum("700");
			detail.setDate("20240105");
			detail.setTime("134502");
			detail.setPayState(String.valueOf(s));
			Activity d = start(OnlineScoreDetailActivity.class, new Intent().putExtra("detail", detail));
			assertEquals(tags[s], text(d, R.id.tv_tag));
			assertEquals("-800", text(d, R.id.tv_amount));
			assertEquals(d.getResources().getColor(R.color.RED), ((TextView) d.findViewById(R.id.tv_amount)).getCurrentTextColor());
		}
	}

	/** Calls a bridge method as the page would: WebView exposes only @JavascriptInterface methods. */
	private static void js(Activity page, String name, Object... args) throws Exception {
		Object bridge = shadowOf(web(page)).getJavascriptInterface("yjpay");
		// getMethods covers public inherited methods too; the first with the name is called, and a
		// missing name fails the test.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				// The check fails when the method lacks the annotation, since the page could not
				// reach it.
				assertTrue(name, m.isAnnotationPresent(JavascriptInterface.class));
				m.setAccessible(true);
				m.invoke(bridge, args);
				return;
			}
		}
		throw new AssertionError(name);
	}

	private static WebView web(Activity page) {
		// The WebView is the only child of the content frame, so the activity sets it as its whole
		// content view.
		return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Loads the lesson page, checks the URL it loaded, then places an order as "trade|amount"
	 * through the bridge. The order answers asynchronously, so the helper waits until a screen has
	 * been started.
	 */
	private Activity order(String order) throws Exception {
		String url = Constants.NEWS_URL + "jifenLesson";
		final Activity page = start(OnlineClassCheckActivity.class, new Intent().putExtra("url", url));
		assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());
		js(page, "makeOrder", order);
		TestSupport.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		return page;
	}

	@Test
	public void lessonOrderPaysShowsTheResultAndTheResultClosesThePage() throws Exception {
		synchronized (server.store) {
			// Trade T1 is set up to exchange lesson L002.
			server.store.exchanges.put("T1", new Store.Exchange(null, "L002"));
		}
		try {
			Activity page = order("T1|800");
			Activity ok = start(ScoreConfimDialogActivity.class, next(page, ScoreConfimDialogActivity.class));
			assertEquals("恭喜您的课程已兑换成功", text(ok, R.id.status));
			assertEquals("课程: 信用卡用卡技巧 日期: 2024-06-08 14:00 人数: 50 地点: 上海市浦东新区", text(ok, R.id.lessionName) + " "
					+ text(ok, R.id.lessionDate) + " " + text(ok, R.id.pNumber) + " " + text(ok, R.id.lessionAddress));
			synchronized (server.store) {
				// The order for 800 takes 80000 from the store's 150000, leaving 70000, and
				// records L002 as exchanged.
				assertEquals(70000L, (long) server.store.scores.get(P));
				assertTrue(server.store.exchanged.get(P).contains("L002"));
			}
			// Returning from the result closes both the result screen and the lesson page.
			ok.findViewById(R.id.btn_return).performClick();
			idle();
			assertTrue(ok.isFinishing() && page.isFinishing());

			// The same order again is refused with the insufficient-score status; lesson fields
			// are hidden and the page stays open until the result is backed out.
			Activity again = order("T1|800");
			Activity failed = start(ScoreConfimDialogActivity.class, next(again, ScoreConfimDialogActivity.class));
			assertEquals("抱歉您的积分不足,不能兑换课程", text(failed, R.id.status));
			assertEquals(View.GONE, failed.findViewById(R.id.lessionName).getVisibility());
			assertFalse(again.isFinishing());
			failed.onBackPressed();
			idle();
			assertTrue(again.isFinishing());
		} finally {
			// Restores the starting score, drops L002 and the detail row the order appended, and
			// removes the trade.
			synchronized (server.store) {
				server.store.scores.put(P, 150000L);
				server.store.exchanged.get(P).remove("L002");
				ArrayList<?> details = (ArrayList<?>) server.store.details.get(P);
				details.remove(details.size() - 1);
				server.store.exchanges.remove("T1");
			}
		}
	}

	@Test
	public void lessonPageBacksThroughHistoryAnswersUserInfoAndGoScoreCloses() throws Exception {
		Activity page = start(OnlineClassCheckActivity.class, new Intent().putExtra("url", Constants.NEWS_URL + "jifenLesson"));
		ShadowWebView web = shadowOf(web(page));
		// With history available, the back key goes back in the page instead of finishing the
		// activity.
		web.setCanGoBack(true);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		js(page, "getUserInfo");
		idle();
		String call = web.getLastLoadedUrl();
		// getUserInfo answers by loading a javascript: URL calling getUserInfoBack with JSON
		// holding the phone and the network type name from setUp.
		assertTrue(call, call.startsWith("javascript:getUserInfoBack('{") && call.contains(P) && call.contains("\"netWorkState\":\"WIFI\""));
		assertFalse(page.isFinishing());
		js(page, "goScore");
		idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void myClassesNewestFirstWithPicturesOpenDetailAndEmptyOrNoAnswer() {
		synchronized (server.store) {
			// With L002 added beside L001 the list holds two lessons, newest first.
			server.store.exchanged.get(P).add("L002");
		}
		try {
			Activity a = start(MyClassActivity.class, new Intent());
			final ListView list = (ListView) a.findViewById(R.id.listView);
			TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
			assertEquals("L002 L001", ((LessionDetail) list.getAdapter().getItem(0)).getLessionId() + " "
					+ ((LessionDetail) list.getAdapter().getItem(1)).getLessionId());
			// Waits until both rows are laid out and the first row's picture has loaded as a
			// bitmap.
			TestSupport.waitFor(() -> list.getChildCount() == 2
					&& ((ImageView) list.getChildAt(0).findViewById(R.id.iv_icon_img)).getDrawable() instanceof BitmapDrawable);
			assertEquals("信用卡用卡技巧", ((TextView) list.getChildAt(0).findViewById(R.id.tv_class_name)).getText().toString());
			list.performItemClick(list.getChildAt(0), 0, 0);
			Activity d = start(MyClassDetailActivity.class, next(a, MyClassDetailActivity.class));
			assertEquals("信用卡用卡技巧 L002 李老师 上海市浦东新区 2024-06-08 14:00 50", text(d, R.id.tv_class_name) + " "
					+ text(d, R.id.tv_class_id) + " " + text(d, R.id.tv_class_teacher) + " " + text(d, R.id.tv_class_address)
					+ " " + text(d, R.id.tv_class_date) + " " + text(d, R.id.tv_class_pnumber));

			// Pointing the news base at a path with no answer makes the screen close its loading
			// dialog without any toast.
			Constants.NEWS_URL = server.newsUrl() + "none/";
			start(MyClassActivity.class, new Intent());
			TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertNull(ShadowToast.getTextOfLatestToast());

			// TestSupport.server() is called again before the empty case and in the finally block.
			TestSupport.server();
			synchronized (server.store) {
				server.store.exchanged.get(P).clear();
			}
			start(MyClassActivity.class, new Intent());
			// With no exchanged lessons the screen toasts that there are no subscribed lessons.
			TestSupport.waitFor(() -> "没有订阅课程".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			TestSupport.server();
			synchronized (server.store) {
				// Leaves the default phone with only L001 exchanged, as the other tests expect.
				server.store.exchanged.get(P).clear();
				server.store.exchanged.get(P).add("L001");
			}
		}
	}

	@Test
	public void scoreDetailResponseTypesByTradetagAndStopsAtABadItem() throws Exception {
		// The item lacks its tradetag value and closing brace, which each use below appends.
		String item = "{\"localdate\":\"20240101\",\"localtime\":\"093000\",\"transname\":\"t\",\"pointamt\":\"5\","
				+ "\"pointbalance\":\"9\",\"status\":\"2\",\"tradetag\":";
		ScoreDetailResponse r = new ScoreDetailResponse();
		// Five items: tags 10, 11 and 12, then a malformed item, then another 11. Parsing stops at
		// the malformed item, so only the first three come back.
		r.parseResponse("{\"result\":{\"resultCode\":\"0000\"},\"resultBean\":[" + item + "\"10\"}," + item + "\"11\"}," + item
				+ "\"12\"},{\"localdate\":1}," + item + "\"11\"}]}");
		ArrayList<ScoreDetail> list = r.getScoreDetails();
		assertEquals(3, list.size());
		// Tag 10 gives the spend type, 11 the income type and 12 no type at all.
		assertEquals("消费积分", list.get(0).getType());
		assertEquals("获取积分", list.get(1).getType());
		assertNull(list.get(2).getType());
		assertEquals("20240101 093000 t 5 9 2", list.get(1).getDate() + " " + list.get(1).getTime() + " " + list.get(1).getPayType()
				+ " " + list.get(1).getPayScoreNum() + " " + list.get(1).getPointNum() + " " + list.get(1).getPayState());
	}
}
