/*
 * The constructor parses the whole XML string at once with a pull parser and stores four element
 * texts, which the getters only return. Parse and read errors leave the constructor as exceptions.
 */
package com.vallanor.impay.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The payment server's reply: &lt;EPayment&gt; with resultValue ("0000" = success), orderId,
 * userScore and JSONData. An element that is absent reads as null.
 */
public class EpaymentXMLData {

	private String resultValue;
	private String orderId;
	private String mUserScore;
	private String JSONData;

	public EpaymentXMLData(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// Tags are matched by name at any depth. When a name repeats, its last occurrence wins.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// Text, end tags and other events are skipped; only start tags are matched.
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("resultValue")) {
				// nextText reads the element's text and moves to its end tag. It throws if the
				// element holds child elements.
				resultValue = parser.nextText();
			} else if (name.equals("orderId")) {
				orderId = parser.nextText();
			} else if (name.equals("userScore")) {
				mUserScore = parser.nextText();
			} else if (name.equals("JSONData")) {
				JSONData = parser.nextText();
			}
		}
	}

	public String getResultValue() {
		return resultValue;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getmUserScore() {
		return mUserScore;
	}

	public String getJSONData() {
		return JSONData;
	}
}
