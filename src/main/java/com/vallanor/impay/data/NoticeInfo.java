/*
 * Immutable except for content, which setContent replaces. IntroduceResponse always builds it with
 * tag 0, while NoticeResponse copies the reply's tag, or 0 when the tag is absent.
 */
package com.vallanor.impay.data;

/**
 * An instruction or notice: its code, its text and a tag (1 = new).
 */
public class NoticeInfo {

	private String code;
	private String content;
	private int tag;

	public NoticeInfo(String code, String content, int tag) {
		this.code = code;
		this.content = content;
		this.tag = tag;
	}

	public String getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTag() {
		return tag;
	}
}
