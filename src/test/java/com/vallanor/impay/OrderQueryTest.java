/*
 * Robolectric tests drive the card shopping form and the order query list against the shared stub
 * platform server. The form test picks a card type and two dates, then builds the list activity
 * from the intent the form starts, so both screens are checked against the same extras. The paging
 * test seeds 23 orders for P2 in the store, and dropOrders removes them after every test so the
 * default account's data stays as other tests expect. The last test reaches the private result
 * handler by reflection to feed it a reply the server never sends.
 */
package com.vallanor.impay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.oufeipay.OufeiOrderDetailActivity;
import com.vallanor.impay.oufeipay.OufeiOrderListInfo;
import com.vallanor.impay.oufeipay.OufeiQueryListActivity;
import com.vallanor.impay.oufeipay.OufeiShoppingActivity;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.utils.DateUtils;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.vallanor.stubs.PlatformServer;
import com.vallanor.stubs.Store;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderQueryTest {
	/**
	 * A phone apart from TestSupport.PHONE, so orders and a score seeded here never mix with the
	 * default account's rows.
	 */
	private static final String P2 = "13900000007";

	@After
	public void dropOrders() {
		PlatformServer s = TestSupport.server();
		// Every store access in these tests holds the store's monitor; the cleanup does the same.
		synchronized (s.store) {
			s.store.cardOrders.remove(P2);
			s.store.scores.remove(P2);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the date dialog behind a button, sets the date and confirms it. Idling the main looper
	 * lets the confirm listener update the field before the caller asserts. The month argument is
	 * zero-based, as DatePickerDialog expects.
	 */
	private static void pick(Activity a, int button, int y, int m, int d) {
		a.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.updateDate(y, m, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The server and settings are prepared before the build, because setup() creates the activity,
	 * which starts the query the tests then wait on.
	 */
	private static OufeiQueryListActivity list(Intent i) {
		TestSupport.server();
		TestSupport.settings();
		return Robolectric.buildActivity(OufeiQueryListActivity.class, i).setup().get();
	}

	/**
	 * Uses the same extra keys the form's query intent carries, with dates as yyyyMMdd.
	 */
	private static OufeiQueryListActivity list(String phone, String type, String from, String to) {
		return list(new Intent().putExtra("starttime", from).putExtra("endtime", to).putExtra("productType", type).putExtra("mobileNo", phone));
	}

	@Test
	public void formSetsTypeAndDatesAndItsQueryListsThoseOrders() {
		TestSupport.settings();
		PayInfo pay = new PayInfo();
		pay.setPhoneNum(TestSupport.PHONE);
		Intent in = new Intent().putExtra("subClassid", "0").putExtra("title", "卡").putExtra("payInfo", pay);
		OufeiShoppingActivity a = Robolectric.buildActivity(OufeiShoppingActivity.class, in).setup().get();
		// Expected default for both fields: today's date followed by the weekday DateUtils gives
		// for it.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		today += " " + DateUtils.getWeek(today);
		assertEquals(today, text(a, R.id.tv_begin_time));
		assertEquals(today, text(a, R.id.tv_end_time));
		assertEquals(View.VISIBLE, a.findViewById(R.id.card_type).getVisibility());
		a.findViewById(R.id.card_type).performClick();
		// Choosing the first item of the type dialog shows its name as the hint, not as text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("携程礼品卡任我行", ((TextView) a.findViewById(R.id.tv_card_type)).getHint());
		// Months 0 and 2 are the first and third months, which the fields show as 01 and 03 with
		// their weekdays.
		pick(a, R.id.begin_time, 2024, 0, 5);
		pick(a, R.id.end_time, 2024, 2, 2);
		assertEquals("2024-01-05 星期五", text(a, R.id.tv_begin_time));
		assertEquals("2024-03-02 星期六", text(a, R.id.tv_end_time));
		a.findViewById(R.id.be_query).performClick();
		Intent q = shadowOf(a).getNextStartedActivity();
		assertEquals(OufeiQueryListActivity.class.getName(), q.getComponent().getClassName());
		// The query intent drops the weekday and dashes from the dates, uses 6520 as the type of
		// the first card item and takes the phone from the PayInfo extra.
		assertEquals("20240105|20240302|6520|" + TestSupport.PHONE, q.getStringExtra("starttime") + "|"
				+ q.getStringExtra("endtime") + "|" + q.getStringExtra("productType") + "|" + q.getStringExtra("mobileNo"));

		ListView lv = (ListView) list(q).findViewById(R.id.lv_passenger);
		// The adapter is set once the asynchronous query answers; the stub's orders for the
		// default phone in that range give three rows.
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());

		// With a non-zero subClassid the title is shown as the type's text and the type picker is
		// hidden.
		in.putExtra("subClassid", "6520").putExtra("title", "携程礼品卡任我游");
		a = Robolectric.buildActivity(OufeiShoppingActivity.class, in).setup().get();
		assertEquals("携程礼品卡任我游", text(a, R.id.tv_card_type));
		assertEquals(View.GONE, a.findViewById(R.id.card_type).getVisibility());
	}

	@Test
	public void listShowsTenAtATimeAndARowOpensItsDetail() {
		PlatformServer s = TestSupport.server();
		List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
		// Days 1 to 23 of one month, with trace numbers T1 to T23 in the same order.
		for (int i = 1; i <= 23; i++) {
			orders.add(Store.row("cardname", "卡" + i, "ysdate", String.format("202405%02d", i), "ystime", "120000",
					"bizTrackNo", "T" + i, "amount", "10.00", "productType", "0"));
		}
		synchronized (s.store) {
			s.store.scores.put(P2, 0L);
			s.store.cardOrders.put(P2, orders);
		}
		OufeiQueryListActivity a = list(P2, "0", "20240501", "20240531");
		ListView lv = (ListView) a.findViewById(R.id.lv_passenger);
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		ListAdapter ad = lv.getAdapter();
		// 11 is the first page of ten rows plus a footer row at index 10; the footer's view is
		// kept and clicked again for later pages.
		assertEquals(11, ad.getCount());
		View foot = ad.getView(10, null, lv);
		foot.performClick();
		// Each click adds a page: 20 rows plus footer makes 21, and the last three rows make 24; a
		// fourth click adds nothing and only toasts.
		assertEquals(21, ad.getCount());
		foot.performClick();
		assertEquals(24, ad.getCount());
		foot.performClick();
		assertEquals(24, ad.getCount());
		assertEquals("已经没有要查询的数据了!", ShadowToast.getTextOfLatestToast());
		// Position 12 is the thirteenth seeded order, so its detail carries T13.
		lv.performItemClick(null, 12, 12);
		Intent d = shadowOf(a).getNextStartedActivity();
		assertEquals(OufeiOrderDetailActivity.class.getName(), d.getComponent().getClassName());
		assertEquals("T13", ((OufeiOrderListInfo) d.getSerializableExtra("listInfo")).getBizTrackNo());
	}

	@Test
	public void emptyListToastsAndAReplyWithoutJsonClosesTheScreen() throws Exception {
		// The default phone has no orders of this type in that range, so the list toasts that the
		// result is empty.
		OufeiQueryListActivity a = list(TestSupport.PHONE, "6520", "20230101", "20231231");
		TestSupport.waitFor(() -> "查询记录为空!".equals(ShadowToast.getTextOfLatestToast()));
		Method m = OufeiQueryListActivity.class.getDeclaredMethod("handleResult", EpaymentXMLData.class);
		m.setAccessible(true);
		// A reply holding only a result code and no JSON makes the handler show a dialog;
		// confirming it finishes the screen.
		m.invoke(a, new EpaymentXMLData("<EPayment><resultValue>0000</resultValue></EPayment>"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有您要查询的数据", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
