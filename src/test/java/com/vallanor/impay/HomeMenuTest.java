/*
 * Drives the home menu of HomeIPosKsbActivity under Robolectric against the server stub from
 * TestSupport, covering channel switching between grid pages, the screen each menu entry starts,
 * and the first-start, quit and web view behaviour. home() starts the activity and waits for its
 * startup fetch. grid() and titles() read the cells of the page showing, and page() turns a string
 * array resource into the titles expected there. tap() clicks a cell and lets its animation finish
 * before collecting the started intent. Tests set shared settings and static fields such as
 * swiper_mode and Constants.APPUSER, and put some of them back where later code would read them.
 */
package com.vallanor.impay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.bbpos.blue.BbposM188Activity;
import com.vallanor.impay.blue.BlueSearchCheckAcivity;
import com.vallanor.impay.cardassistant.CardAssistantMainActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.flight.FlightQueryActivity;
import com.vallanor.impay.game.GamePayActivity;
import com.vallanor.impay.giftbag.GiftAdvertiseActivity;
import com.vallanor.impay.giftbag.GiftBagHomeAcivity;
import com.vallanor.impay.hotel.HotelSearchActivity;
import com.vallanor.impay.itron.blue.ItronBlueAcivity;
import com.vallanor.impay.laterpay.TrafficTicketActivity;
import com.vallanor.impay.malepay.MalePayActivity;
import com.vallanor.impay.myblue.MyBlueAcivity;
import com.vallanor.impay.qb.QbPayActivity;
import com.vallanor.impay.score.LessionWebView;
import com.vallanor.impay.train.TrainQueryActivity;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.ui.rongfutong.*;
import com.vallanor.impay.v50.V50BlueActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test runs on a screen 800dp tall, set through the h800dp resource qualifier.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class HomeMenuTest {

	/**
	 * fristStart goes into the frist_start setting before the activity is built: 0 makes the
	 * first-start prompt appear, while 1 skips it. Waiting until the intro setting exists means
	 * the startup fetch has finished, so its work does not land in the middle of a test.
	 */
	private static HomeIPosKsbActivity home(int fristStart) {
		TestSupport.server();
		TestSupport.settings().edit().putInt("frist_start", fristStart).commit();
		HomeIPosKsbActivity home = Robolectric.buildActivity(HomeIPosKsbActivity.class).setup().get();
		TestSupport.waitFor(() -> TestSupport.settings().contains("intro"));
		return home;
	}

	private static GridView grid(Activity home) {
		// Idling the main looper first runs any pending page switch, so the grid returned is the
		// current page.
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) ((ViewGroup) home.findViewById(R.id.vp_menu)).getChildAt(0);
	}

	private static List<String> titles(Activity home) {
		List<String> titles = new ArrayList<String>();
		GridView grid = grid(home);
		for (int i = 0; i < grid.getChildCount(); i++) {
			titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
		}
		return titles;
	}

	private static List<String> page(int id) {
		List<String> titles = new ArrayList<String>();
		for (String item : RuntimeEnvironment.getApplication().getResources().getStringArray(id)) {
			// Each array item holds the title before its first colon; the rest of the item is
			// dropped.
			titles.add(item.split(":")[0]);
		}
		return titles;
	}

	/** Taps the grid cell showing title; the scale plays first, then moveToView's intent. */
	private static Intent tap(Activity home, String title) {
		int pos = titles(home).indexOf(title);
		View cell = grid(home).getChildAt(pos);
		grid(home).performItemClick(cell, pos, 0);
		assertNotNull(cell.getAnimation());
		// Nothing may start during the click itself, because the start waits for the animation.
		assertNull(shadowOf(home).peekNextStartedActivity());
		// 200 ms of looper time covers the animation. The result is null when the cell only
		// switches the grid page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return shadowOf(home).getNextStartedActivity();
	}

	private static String text(Activity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static int icon(Activity home, int id) {
		return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static LessionWebView open(Intent it) throws Exception {
		View view = ((ViewGroup) Robolectric.buildActivity(Class.forName(it.getComponent().getClassName())
				.asSubclass(Activity.class), it).setup().get().findViewById(android.R.id.content)).getChildAt(0);
		// The web view is either the content root's first child or, when that child is a layout,
		// the layout's second child.
		return (LessionWebView) (view instanceof LessionWebView ? view : ((ViewGroup) view).getChildAt(1));
	}

	@Test
	public void channelsSwitchTheGridAndHeadersBringBackTheFirst() {
		HomeIPosKsbActivity home = home(1);
		// With frist_start at 1, the home opens on page_6.
		assertEquals(page(R.array.page_6), titles(home));
		// Triples of channel title, its string array and its header icon.
		Object[] channels = { "便民金融", R.array.page_1, R.drawable.icon_yjzf_bmjr, "便民生活", R.array.page_2,
				R.drawable.icon_yjzf_bmsh, "便民商旅", R.array.page_3, R.drawable.icon_yjzf_bmsl };
		for (int i = 0; i < channels.length; i += 3) {
			// A channel cell starts nothing; it swaps the grid and the yjzf header.
			assertNull(tap(home, (String) channels[i]));
			assertEquals(page((Integer) channels[i + 1]), titles(home));
			assertEquals(channels[i], text(home, R.id.tv_yjzf));
			assertEquals(channels[i + 2], icon(home, R.id.image_yjzf));
			// Tapping the yjzf header while its channel is showing keeps the same page.
			home.findViewById(R.id.line_yjzf).performClick();
			assertEquals(page((Integer) channels[i + 1]), titles(home));
			// The ksb header brings back page_6 and resets the yjzf header to its default text and
			// icon.
			home.findViewById(R.id.line_ksb).performClick();
			assertEquals(page(R.array.page_6), titles(home));
			assertEquals("快乐宝惠民通道", text(home, R.id.tv_yjzf));
			assertEquals(R.drawable.image_yjzf_bg, icon(home, R.id.image_yjzf));
		}
		// 积分管理 sits on the ksb side. It changes the ksb header instead, so here it is the yjzf
		// header that returns to page_6 and resets the ksb one.
		tap(home, "积分管理");
		assertEquals(page(R.array.page_5), titles(home));
		assertEquals("积分管理", text(home, R.id.tv_ksb));
		assertEquals(R.drawable.icon_ksb_jfgl, icon(home, R.id.image_ksb));
		home.findViewById(R.id.line_ksb).performClick();
		assertEquals(page(R.array.page_5), titles(home));
		home.findViewById(R.id.line_yjzf).performClick();
		assertEquals(page(R.array.page_6), titles(home));
		assertEquals("快刷宝便民通道", text(home, R.id.tv_ksb));
		assertEquals(R.drawable.image_ksb_bg, icon(home, R.id.image_ksb));
	}

	@Test
	public void menuEntriesOpenTheirScreens() throws Exception {
		HomeIPosKsbActivity home = home(1);
		// Titles whose intents carry no title extra; every other entry passes its own title.
		String noTitle = "当面付款 手机号付款 信用卡助手 手机充值 支付宝直充 电影票 订单支付 火车票 飞机票 酒店预订";
		// A string followed by a string is a channel to switch to. A string followed by a class is
		// a menu title and the screen it must start.
		Object[] table = { "便民金融", "当面付款", ImToPayActivity.class, "手机号付款", ImToPayMobileActivity.class,
				"信用卡助手", CardAssistantMainActivity.class, "大额收款", ImReceivePayActivity.class, "极速转账",
				FastTransferActivity.class, "ATM转账", ATMTransferActivity.class, "转账", TransferListActivity.class,
				"个人贷款", WaitToReleaseActivity.class, "企业贷款", WaitToReleaseActivity.class, "在线办卡",
				WaitToReleaseActivity.class, "便民生活", "手机充值", MobileRechargeActivity.class, "支付宝直充",
				AlipayRechargeActivity.class, "公共缴费", MalePayActivity.class, "电影票", MoiveActivity.class, "游戏充值",
				GamePayActivity.class, "Q币充值", QbPayActivity.class, "交罚办理", TrafficTicketActivity.class, "京东",
				QuqiTaobaoPayActivity.class, "天猫", QuqiTaobaoPayActivity.class, "一号店", QuqiTaobaoPayActivity.class,
				"免费礼包", GiftBagHomeAcivity.class, "红包商城", ShoppingActivity.class, "订单支付", QueryOrderActivity.class,
				"便民商旅", "火车票", TrainQueryActivity.class, "飞机票", FlightQueryActivity.class, "酒店预订",
				HotelSearchActivity.class, "携程", QuqiTaobaoPayActivity.class, "积分管理", "快乐宝充值",
				KsbRechargeInfoActivity.class, "快乐宝查询", KsbUserInfoActivity.class, "快乐宝理财", KsbWebviewActivity.class,
				"快乐宝使用", KsbWebviewActivity.class, "城市消费导航", KsbWebviewActivity.class, "积分商城",
				KsbWebviewActivity.class, "积分提现", KsbWebviewActivity.class };
		for (int i = 0; i < table.length; i++) {
			String title = (String) table[i];
			// Before each channel, the ksb header returns to page_6, where the channel cells are.
			if (!(table[i + 1] instanceof Class)) {
				home.findViewById(R.id.line_ksb).performClick();
				tap(home, title);
				continue;
			}
			Intent it = tap(home, title);
			// ++i skips the class so the loop's i++ lands on the next title. The title is the
			// assertion message, so a failure names the entry.
			assertEquals(title, ((Class<?>) table[++i]).getName(), it.getComponent().getClassName());
			assertEquals(title, noTitle.contains(title) ? null : title, it.getStringExtra("title"));
			// Entries that pass a url are opened, and their web view must have loaded that same
			// url.
			if (it.hasExtra("url")) {
				assertEquals(it.getStringExtra("url"), shadowOf(open(it)).getLastLoadedUrl());
			}
		}
		// Goes back to page_6 to reach the finance page, whose loan links open outside the app.
		home.findViewById(R.id.line_yjzf).performClick();
		tap(home, "便民金融");
		String[] links = { "闪银", "Wecash_60601a.apk", "宜人贷借款", "yirendai_182_408.apk", "手机贷", "microcredit",
				"亲亲小贷", "qqxd" };
		for (int i = 0; i < links.length; i += 2) {
			Intent it = tap(home, links[i]);
			assertEquals(Intent.ACTION_VIEW, it.getAction());
			// Each link is a VIEW intent whose data contains the given fragment.
			assertTrue(it.getDataString(), it.getDataString().contains(links[i + 1]));
		}
	}

	@Test
	public void merchantGuideGoesThroughOpenApk() {
		HomeIPosKsbActivity home = home(1);
		tap(home, "便民生活");
		// While the package is missing, the tap starts nothing and offers to install it.
		assertNull(tap(home, "商家导航"));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("尚未安装该应用，是否现在安装？", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the offer fails under the test and is reported in a toast.
		assertEquals("无法安装TorsaVan.apk", ShadowToast.getTextOfLatestToast());
		PackageInfo app = new PackageInfo();
		app.packageName = "com.torsavan";
		// Once the package is known to the shadow package manager, the same tap starts its splash
		// activity.
		shadowOf(home.getPackageManager()).installPackage(app);
		Intent it = tap(home, "商家导航");
		assertEquals("com.htx.boot.SplashActivity", it.getComponent().getClassName());
	}

	@Test
	public void balanceQueryGoesByTheSavedSwiperMode() {
		HomeIPosKsbActivity home = home(1);
		tap(home, "便民金融");
		// Pairs of swiper_mode value and the screen that 余额查询 must start for it.
		Object[] modes = { 0, SelfCheckSwiperActivity.class, 3006, BlueSearchCheckAcivity.class, 3011,
				BlueSearchCheckAcivity.class, 3010, V50BlueActivity.class, 3009, BbposM188Activity.class, 3008,
				ItronBlueAcivity.class, 3007, MyBlueAcivity.class, 1, CommonPayConfirmActivity.class };
		for (int i = 0; i < modes.length; i += 2) {
			BaseActivity.mSettings.edit().putInt("swiper_mode", (Integer) modes[i]).commit();
			Intent it = tap(home, "余额查询");
			assertEquals(((Class<?>) modes[i + 1]).getName(), it.getComponent().getClassName());
			PayInfo payInfo = (PayInfo) it.getSerializableExtra("payInfo");
			// Mode 0 goes to the self check without a PayInfo. Every other mode carries a balance
			// query PayInfo with the bound phone and an all-zero order id.
			if (i == 0) {
				assertNull(payInfo);
			} else {
				assertEquals("BankCardBalance", payInfo.getDoAction());
				assertEquals(TestSupport.PHONE, payInfo.getPhoneNum());
				assertEquals("0000000000000000", payInfo.getOrderId());
			}
		}
		// The mode lives in shared settings, so it is removed to keep later tests on the default
		// path.
		BaseActivity.mSettings.edit().remove("swiper_mode").commit();
	}

	@Test
	public void lotteryNeedsAuthAndTerminalWithoutKsnOpensTheCheck() {
		HomeIPosKsbActivity home = home(1);
		tap(home, "便民生活");
		assertNull(tap(home, "彩票"));
		// Without authFlag "1", the lottery entry only toasts the fill-user-info message.
		assertEquals(home.getString(R.string.msg_error_fill_userinfo), ShadowToast.getTextOfLatestToast());
		TestSupport.settings().edit().putString("authFlag", "1").commit();
		assertEquals(LotteryTicketActivity.class.getName(), tap(home, "彩票").getComponent().getClassName());
		home.findViewById(R.id.line_ksb).performClick();
		tap(home, "便民金融");
		// An empty KSN sends 终端收款 to the self check with type 1 instead of a terminal query.
		SelfCheckSwiperActivity.device_ksn = "";
		Intent it = tap(home, "终端收款");
		assertEquals(SelfCheckSwiperActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(1, it.getIntExtra("type", 0));
	}

	@Test
	public void firstStartPromptsTheCheckOnceAndBackAsksToQuit() {
		// Pairs of Constants.APPUSER value and the check screen the prompt's positive button
		// starts for it.
		Object[] users = { "ksb", SelfKsbCheckSwiperActivity.class, "lfb", SelfCheckSwiperActivity.class };
		for (int i = 0; i < users.length; i += 2) {
			HomeIPosKsbActivity home = home(0);
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(prompt.isShowing());
			// APPUSER is read when the button is pressed, so it is set just before the press and
			// put back to "ksb" right after.
			Constants.APPUSER = (String) users[i];
			prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Constants.APPUSER = "ksb";
			// The prompt sets frist_start to 1, so it shows only once.
			assertEquals(1, TestSupport.settings().getInt("frist_start", 0));
			assertEquals(((Class<?>) users[i + 1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// Built without resetting frist_start, so no prompt appears and the latest dialog is a
		// progress dialog instead.
		HomeIPosKsbActivity later = Robolectric.buildActivity(HomeIPosKsbActivity.class).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		// Back is consumed and asks before quitting; the negative button dismisses the question
		// and the activity stays open.
		assertTrue(later.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(later.getString(R.string.msg_app_quit), shadowOf(quit).getMessage().toString());
		assertNotNull(quit.getButton(AlertDialog.BUTTON_POSITIVE));
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(quit.isShowing());
		assertFalse(later.isFinishing());
	}

	@Test
	public void lessionWebViewShowsErrorsAndProgress() throws Exception {
		LessionWebView web = open(new Intent(RuntimeEnvironment.getApplication(), GiftAdvertiseActivity.class)
				.putExtra("ad_url", "https://points.example/promo"));
		assertEquals("https://points.example/promo", shadowOf(web).getLastLoadedUrl());
		// Progress below 100 shows the bar at that value, and 100 hides it.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		ProgressBar bar = (ProgressBar) web.getChildAt(0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		// A load error adds an overlay as the web view's second child.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", "https://points.example/promo");
		TextView overlay = (TextView) web.getChildAt(1);
		assertEquals("网络连接错误,请稍后重试!", overlay.getText().toString());
		// Finishing the same url keeps the overlay; only a new url that finishes loading removes
		// it.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertSame(web, overlay.getParent());
		web.loadUrl("https://points.example/other");
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertNull(overlay.getParent());

		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// LTE and UMTS count as fast mobile networks, but EDGE does not.
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertTrue(MoiveActivity.isFastMobileNetwork(context));
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		assertTrue(MoiveActivity.isFastMobileNetwork(context));
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		assertFalse(MoiveActivity.isFastMobileNetwork(context));
	}
}
