/*
 * Drives the flight booking screens under Robolectric with one fixed flight of three cabins,
 * checking what each screen shows and which screen it opens next. flight() and cabin() build the
 * data, while texts(), row() and mark() read rendered rows and adapter items. opened() pops the
 * next activity started for result and checks its target class. The air company and bunk screens
 * both receive the flight as a serializable extra and hand the flight plus the chosen cabin to
 * FlightFillTableOneActivity. The last test checks how CityAdapter groups cities under header
 * rows.
 */
package com.vallanor.impay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.flight.City;
import com.vallanor.impay.flight.CityAdapter;
import com.vallanor.impay.flight.FlightChooseAirCompanyActivity;
import com.vallanor.impay.flight.FlightChooseBunkActivity;
import com.vallanor.impay.flight.FlightFillTableOneActivity;
import com.vallanor.impay.flight.FlightInfo;
import com.vallanor.impay.flight.FlightInfoDetail;
import com.vallanor.impay.flight.FlightSuperValueBunkActivity;
import com.vallanor.impay.ui.lfb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FlightTest {
	/**
	 * View ids of a bunk row's four text columns, in the order row() reads them: cabin type,
	 * discount, seats, price.
	 */
	private static final int[] BUNK = { R.id.bunk_items_type, R.id.bunk_items_discount, R.id.bunk_items_num, R.id.bunk_items_price };

	private static FlightInfo flight() {
		FlightInfo f = new FlightInfo();
		f.setFlight("CA1234");
		f.setStartCity("北京");
		f.setEndCity("上海");
		f.setDate("2024-06-01");
		f.setGo_time("08:00");
		f.setTo_time("10:15");
		// The three discounts cover three labels on screen: "85" shows as 8.5折, an empty one as
		// 无优惠 and "100" as 全价.
		f.setFlightInfoDetails(Arrays.asList(cabin("Y5", "85"), cabin("FA", ""), cabin("CB", "100")));
		return f;
	}

	private static FlightInfoDetail cabin(String count, String zk) {
		FlightInfoDetail c = new FlightInfoDetail();
		c.setCount(count);
		c.setZk(zk);
		// The price starts with the first letter of count, so each row's price tells which cabin
		// it came from: "Y5" gives "Y900".
		c.setPrice_sale(count.substring(0, 1) + "900");
		return c;
	}

	/**
	 * Appends each TextView's text followed by a bar, so three ids give "a|b|c|" with a trailing
	 * bar.
	 */
	private static String texts(View v, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(((TextView) v.findViewById(id)).getText()).append('|');
		}
		return s.toString();
	}

	private static String row(ListView lv, int pos, int... ids) {
		// Passing null as convertView makes the adapter inflate a fresh row instead of reusing
		// one.
		return texts(lv.getAdapter().getView(pos, null, lv), ids);
	}

	private static Intent opened(Activity a, Class<?> c) {
		// Needs an activity already waiting in the shadow's started-for-result queue; the entry is
		// consumed, so a second call sees the next one.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static Object mark(ListView lv, int pos) {
		// Each adapter item is a map whose bunk_items_image entry holds the drawable id marking
		// the selected row.
		return ((Map<?, ?>) lv.getAdapter().getItem(pos)).get("bunk_items_image");
	}

	private static FlightChooseBunkActivity bunk(FlightInfo f) {
		return Robolectric.buildActivity(FlightChooseBunkActivity.class, new Intent().putExtra("flightInfo", f)).setup().get();
	}

	@Test
	public void airCompanyListsCabinsAndOpensTheFormForOne() {
		FlightInfo f = flight();
		FlightChooseAirCompanyActivity a = Robolectric.buildActivity(FlightChooseAirCompanyActivity.class,
				new Intent().putExtra("flightQryInfo", f)).setup().get();
		assertEquals("国航-CA1234|北京|上海|2024-06-01|08:00|10:15|", texts(a.getWindow().getDecorView(), R.id.tv_flight_no,
				R.id.depart_city, R.id.arr_city, R.id.depart_date, R.id.depart_time, R.id.arr_time));
		ListView lv = (ListView) a.findViewById(R.id.lvfac);
		int[] ids = { R.id.aircompany_items_ptype, R.id.aircompany_items_num, R.id.aircompany_items_money };
		assertEquals("经济舱8.5折|5张|￥Y900|", row(lv, 0, ids));
		assertEquals("头等舱无优惠|9张以上|￥F900|", row(lv, 1, ids));
		// Row 1 is the second cabin, so its FlightInfoDetail is what the form must receive.
		lv.performItemClick(null, 1, 1);
		Intent form = opened(a, FlightFillTableOneActivity.class);
		assertEquals(f, form.getSerializableExtra("flightInfo"));
		assertEquals(f.getFlightInfoDetails().get(1), form.getSerializableExtra("flightCabinInfo"));
		// The form's result code is passed straight on: the screen sets 128 as its own result and
		// finishes.
		shadowOf(a).receiveResult(form, 128, null);
		assertEquals(128, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void bunkMarksTheTappedCabinAndGoesOnWhenItHasSeats() {
		FlightInfo f = flight();
		FlightChooseBunkActivity a = bunk(f);
		assertEquals("国航-CA1234|2024-06-01|北京 08:00|上海 10:15|", texts(a.getWindow().getDecorView(), R.id.tvfbc_flight_id,
				R.id.tvfbc_flight_date_content, R.id.tvfbc_flight_depart_content, R.id.tvfbc_flight_arrive_content));
		ListView lv = (ListView) a.findViewById(R.id.lvfbc);
		assertEquals("经济舱|8.5折|5张|￥Y900|", row(lv, 0, BUNK));
		assertEquals("头等舱|无优惠|9张以上|￥F900|", row(lv, 1, BUNK));
		assertEquals("公务舱|全价|0张|￥C900|", row(lv, 2, BUNK));
		// Row 0 starts selected before any tap.
		assertEquals(R.drawable.select_btn_touch, mark(lv, 0));
		lv.performItemClick(null, 1, 1);
		assertEquals(R.drawable.select_btn_normal, mark(lv, 0));
		assertEquals(R.drawable.select_btn_touch, mark(lv, 1));
		a.findViewById(R.id.btn_next).performClick();
		// The next button shows a dialog first, and the form is started only once it has closed,
		// so waiting keeps the queue from being read too early.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Intent form = opened(a, FlightFillTableOneActivity.class);
		assertEquals(f, form.getSerializableExtra("flightInfo"));
		assertEquals(f.getFlightInfoDetails().get(1), form.getSerializableExtra("flightCabinInfo"));
	}

	@Test
	public void superValueChoiceOfASoldOutCabinSaysSo() {
		FlightChooseBunkActivity a = bunk(flight());
		a.findViewById(R.id.btn_sv_bunk).performClick();
		// Answers the super value screen with selectedId 2, the cabin whose row shows 0 seats.
		shadowOf(a).receiveResult(opened(a, FlightSuperValueBunkActivity.class), 2, new Intent().putExtra("ifSelected", true).putExtra("selectedId", 2));
		assertEquals(R.drawable.select_btn_touch, mark((ListView) a.findViewById(R.id.lvfbc), 2));
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A cabin without seats is reported in an alert instead of opening the form.
		assertEquals("服务器出现异常:公务舱已无余座", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// After the alert's positive button, the screen finishes without starting anything.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void cityListHasHotSectionAndALetterHeaderPerFirstLetter() {
		List<City> all = Arrays.asList(new City("北京", "beijing"), new City("包头", "baotou"), new City("成都", "chengdu"));
		CityAdapter c = new CityAdapter(all, Arrays.asList(new City("上海", "shanghai")), RuntimeEnvironment.getApplication());
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < c.getCount(); i++) {
			items.add(c.getItem(i));
		}
		// Header rows have null items: one before the hot list, then one per first letter of the
		// pinyin, so "beijing" and "baotou" share one header.
		assertEquals(Arrays.asList(null, "上海", null, "北京", "包头", null, "成都"), items);
		// Position 5 is the header before "chengdu", labelled with its upper-case first letter.
		assertEquals("C", ((TextView) c.getView(5, null, null).findViewById(R.id.city_row_text)).getText());
		c = new CityAdapter(all, RuntimeEnvironment.getApplication());
		// Without a hot list, there are three cities plus the two letter headers.
		assertEquals(5, c.getCount());
	}
}
