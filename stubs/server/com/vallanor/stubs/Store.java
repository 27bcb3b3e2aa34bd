/*
 * A small working replacement of the data behind the app's payment server and news platform, for
 * the tests and the start (stubs/server): an in-memory store seeded with a little data for phone
 * 13800000000 and appuser "ksb". Not the real servers' data. Every field is public so tests can edit it.
 */
package com.vallanor.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Store {
	public static final String PHONE = "13800000000";

	/** An exchange order made by the lesson page: the phone that pays (null until paid), its lesson, paid or not. */
	public static class Exchange {
		public String phone;
		public String lessonId;
		public boolean paid;

		public Exchange(String phone, String lessonId) {
			this.phone = phone;
			this.lessonId = lessonId;
		}
	}

	/** phone -> score in hundredths of a point */
	public final Map<String, Long> scores = new HashMap<>();
	/** phone -> bound cards {bankName, cardNo, bindType} */
	public final Map<String, List<Map<String, String>>> cards = new HashMap<>();
	/** phone -> score details, oldest first {localdate, localtime, transname, tradetag, pointamt, pointbalance, status}; points */
	public final Map<String, List<Map<String, String>>> details = new HashMap<>();
	/** psamid -> terminal {psamid, flag, describe, branchname, branchremark, termDevType2} */
	public final Map<String, Map<String, String>> terminals = new HashMap<>();
	/** phone -> card orders {cardname, ysdate, ystime, bizTrackNo, amount, productType} */
	public final Map<String, List<Map<String, String>>> cardOrders = new HashMap<>();
	/** lessonId -> lesson {lessonId, lessonPic, lessonSpeaker, lessonTime, lessonName, lessonAddr, pnumber, points} */
	public final Map<String, Map<String, String>> lessons = new LinkedHashMap<>();
	/** phone -> the lessonIds it has exchanged */
	public final Map<String, Set<String>> exchanged = new HashMap<>();
	/** orderId -> exchange order; lastOrder numbers the next ones ("JF000001"...) */
	public final Map<String, Exchange> exchanges = new HashMap<>();
	public int lastOrder;
	/** home banners {id, linkPic}, in reply order; the ids' text order differs */
	public final List<Map<String, String>> banners = new ArrayList<>();
	/** banner id or lessonPic -> PNG bytes */
	public final Map<String, byte[]> images = new HashMap<>();
	/** appuser -> {webAddr, mail, hotLine, fullName, dwnAddr} */
	public final Map<String, Map<String, String>> oem = new HashMap<>();
	/** instrCode -> {instrCode, instrContent, version (the one it was added or changed in)} */
	public final Map<String, Map<String, String>> instructions = new LinkedHashMap<>();
	public String instrVersion = "1.1";

	public Store() {
		scores.put(PHONE, 150000L);
		cards.put(PHONE, new ArrayList<>(List.of(
				row("bankName", "中国银行", "cardNo", "621790******1234", "bindType", "04"),
				row("bankName", "招商银行", "cardNo", "622588******5678", "bindType", "04"),
				row("bankName", "工商银行", "cardNo", "436742******9012", "bindType", "02"))));
		List<Map<String, String>> list = new ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			list.add(row("localdate", String.format("202401%02d", i), "localtime", "093000", "transname", i == 1 ? "积分调整" : "消费送积分",
					"tradetag", i == 1 ? "12" : "11", "pointamt", "125", "pointbalance", String.valueOf(125 * i), "status", "0"));
		}
		details.put(PHONE, list);
		terminals.put("A1000001", row("psamid", "A1000001", "flag", "0", "describe", "终端已登记", "branchname", "北京分公司",
				"branchremark", "朝阳代理点", "termDevType2", "199"));
		terminals.put("A1000002", row("psamid", "A1000002", "flag", "1", "describe", "终端未登记", "branchname", "上海分公司",
				"branchremark", "浦东代理点", "termDevType2", "299"));
		cardOrders.put(PHONE, new ArrayList<>(List.of(
				row("cardname", "游戏点卡30元", "ysdate", "20240105", "ystime", "101500", "bizTrackNo", "OF0001", "amount", "30.00", "productType", "6520"),
				row("cardname", "游戏点卡50元", "ysdate", "20240210", "ystime", "201000", "bizTrackNo", "OF0002", "amount", "50.00", "productType", "6520"),
				row("cardname", "话费卡100元", "ysdate", "20240301", "ystime", "080000", "bizTrackNo", "OF0003", "amount", "100.00", "productType", "0"))));
		lessons.put("L001", row("lessonId", "L001", "lessonPic", "lesson1.png", "lessonSpeaker", "张老师", "lessonTime",
				"2024-06-01 14:00", "lessonName", "理财入门", "lessonAddr", "北京市朝阳区", "pnumber", "30", "points", "500"));
		lessons.put("L002", row("lessonId", "L002", "lessonPic", "lesson2.png", "lessonSpeaker", "李老师", "lessonTime",
				"2024-06-08 14:00", "lessonName", "信用卡用卡技巧", "lessonAddr", "上海市浦东新区", "pnumber", "50", "points", "800"));
		exchanged.put(PHONE, new LinkedHashSet<>(List.of("L001")));
		banners.add(row("id", "9", "linkPic", "https://points.example/promo"));
		banners.add(row("id", "12", "linkPic", ""));
		images.put("9", png(0xD32F2F));
		images.put("12", png(0x1976D2));
		images.put("lesson1.png", png(0x388E3C));
		images.put("lesson2.png", png(0xF57C00));
		oem.put("ksb", row("webAddr", "http://www.ksb.example", "mail", "service@ksb.example", "hotLine", "400-000-0000",
				"fullName", "快刷宝科技有限公司", "dwnAddr", "http://www.ksb.example/ksb.apk"));
		instructions.put("01", row("instrCode", "01", "instrContent", "积分可兑换线下课程。", "version", "1.0"));
		instructions.put("02", row("instrCode", "02", "instrContent", "刷卡前请先检测刷卡器。", "version", "1.1"));
	}

	/** A record from key, value, key, value... */
	public static Map<String, String> row(String... kv) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			row.put(kv[i], kv[i + 1]);
		}
		return row;
	}

	/** A 320x140 PNG in one RGB colour. */
	public static byte[] png(int rgb) {
		int w = 320, h = 140;
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + 3 * w);
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
		}
		try {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			DeflaterOutputStream d = new DeflaterOutputStream(z);
			d.write(raw);
			d.close();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
