/*
 * Immutable: name and pinyin are set once in the constructor and have no setters, so a City never
 * changes.
 */
package com.vallanor.impay.flight;

/**
 * A city of the city list: its name and its pinyin, which CityAdapter groups by first letter.
 */
public class City {

	private String name;
	private String pinyin;

	public City(String name, String pinyin) {
		this.name = name;
		this.pinyin = pinyin;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}
}
