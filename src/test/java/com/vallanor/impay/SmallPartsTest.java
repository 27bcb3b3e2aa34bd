/*
 * Checks three small app pieces under Robolectric. The first is MoneyEncoder's conversions between
 * yuan text, fen digits, the 12-digit posting form and the swiper form. The second is
 * DateAdapter's paging of the page_2 names, nine to a page. The third is PayService's manifest
 * entry, its null binding and the order in which it logs its lifecycle. The only fixed order a
 * test relies on is the service test's: a "bind" entry is expected from its direct onBind call,
 * placed between the controller's create and its unbind and destroy.
 */
package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.vallanor.impay.adapter.DateAdapter;
import com.vallanor.impay.aidl.PayService;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.lfb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {
	@Test
	public void moneyConvertsBetweenYuanFenAndTheSwiperForm() {
		// The posting form is fen as 12 zero-padded digits: ￥100,000.00 is 10,000,000 fen, giving
		// 000010000000.
		assertEquals("000010000000", MoneyEncoder.encodeToPost("￥100,000.00"));
		// Only the last dot is the decimal point, so 1.000.00 reads as 1000.00 yuan, which is
		// 100000 fen.
		assertEquals("000000100000", MoneyEncoder.encodeToPost("1.000.00"));
		assertEquals("500", MoneyEncoder.encodeForSwiper("5.00"));
		// The swiper form drops the point but keeps the leading zeros, so 0.05 gives 005, not 5.
		assertEquals("005", MoneyEncoder.encodeForSwiper("0.05"));
		assertEquals("20.22", MoneyEncoder.getPrice("2022"));
		// A third decimal is not carried into the fen: 20.225 gives 2022.
		assertEquals("2022", MoneyEncoder.getPriceFromText("20.225"));
		assertEquals("1234", MoneyEncoder.decode2UnitFen("￥12.34"));
		// Leading zeros of the 12-digit form are dropped: 5 fen reads back as 0.05.
		assertEquals("0.05", MoneyEncoder.transferToYuan("000000000005"));
		assertEquals("20.22", MoneyEncoder.transferToYuan("000000002022"));
		assertEquals("", MoneyEncoder.transferToYuan("000000000000"));
	}

	@Test
	public void moneyDisplayFormsAndTotals() throws Exception {
		// Thousands are grouped and the fraction is padded to two places, so 1234567.8 becomes
		// 1,234,567.80.
		assertEquals("￥1,234,567.80", MoneyEncoder.EncodeFormat("￥1234567.8"));
		assertEquals("￥", MoneyEncoder.EncodeFormat("abc"));
		// decodeFormat takes fen, so 123456 becomes ￥1,234.56.
		assertEquals("￥1,234.56", MoneyEncoder.decodeFormat("123456"));
		assertEquals("1234.50", MoneyEncoder.CleanFormat("￥1,234.50"));
		// Leading zeros go, but the single zero before the point stays (next line).
		assertEquals("7.50", MoneyEncoder.CleanFormat("007.50"));
		assertEquals("0.50", MoneyEncoder.CleanFormat("0.50"));
		assertEquals("5.00", MoneyEncoder.decode2UnitYuan("5"));
		assertEquals("5.50", MoneyEncoder.decode2UnitYuan("5.5"));
		// The fraction is cut, not rounded: 12.99 gives 12.
		assertEquals("12", MoneyEncoder.delSymbolPoint("￥12.99"));
		// Empty and null parts are skipped, so 12.5 + 3 totals 15.50.
		assertEquals("15.50", MoneyEncoder.getTotalString("12.5", "", null, "3"));
		// Text that is not a number throws NumberFormatException instead of being skipped.
		try {
			MoneyEncoder.getTotalString("1", "x");
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void dateAdapterShowsOnePageOfNineDrawables() {
		Context c = RuntimeEnvironment.getApplication();
		List<String> names = new ArrayList<String>();
		// Each page_2 entry holds a colon; only the part after the first colon is kept as the
		// drawable name.
		for (String item : c.getResources().getStringArray(R.array.page_2)) names.add(item.split(":")[1]);
		assertEquals(9, new DateAdapter(c, names, 0).getCount());
		// Page 1 shows 6 names and page 2 shows none, so with nine names a page there are 15
		// names, and page 1 starts at names[9].
		DateAdapter page = new DateAdapter(c, names, 1);
		assertEquals(6, page.getCount());
		assertEquals(names.get(9), page.getItem(0));
		// Position 5 on page 1 is names[14], the last one; passing a null convertView makes the
		// adapter build a new view.
		ImageView image = (ImageView) page.getView(5, null, null).findViewById(R.id.imageBtn);
		assertEquals(R.drawable.menu_sjdh, shadowOf(image.getBackground()).getCreatedFromResId());
		assertEquals(0, new DateAdapter(c, names, 2).getCount());
	}

	@Test
	public void payServiceIsDeclaredLogsItsLifeAndBindsNothing() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// PackageManager throws NameNotFoundException for a service missing from the manifest, so
		// this passes only when PayService is declared.
		assertNotNull(c.getPackageManager().getServiceInfo(new ComponentName(c, PayService.class), 0));
		ServiceController<PayService> service = Robolectric.buildService(PayService.class).create();
		assertNull(service.get().onBind(new Intent()));
		service.unbind().destroy();
		List<String> logged = new ArrayList<String>();
		// ShadowLog keeps every Log call; only the "impay" tag is read, in call order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("impay")) logged.add(item.msg);
		assertEquals(Arrays.asList("create", "bind", "unbind", "destroy"), logged);
	}
}
