/*
 * Builds one flat list of display strings from a hot-city list and a city list. The list starts
 * with an optional "热门城市" heading and the hot city names. The cities follow, with an uppercase
 * letter heading each time the first pinyin character changes. Any entry of one character, or
 * equal to "热门城市", counts as a heading. A heading returns null from getItem and is drawn in a
 * highlighted style.
 */
package com.vallanor.impay.flight;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.lfb.R;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {
	private LayoutInflater lInFlater;
	private List<City> citys;
	public Context context;
	private ArrayList<String> viewList;
	/**
	 * Last first pinyin character seen by cityPrass; it is reset to '0' before each build so the
	 * first city always gets a heading.
	 */
	private char currPin;
	private List<City> hotCity;
	public CityAdapter(List<City> citys,Context c) {
		super();
		this.citys = citys;
		lInFlater=LayoutInflater.from(c);
		this.context =c;
		currPin='0';
		viewList = cityPrass();
		hotCity= null;
	}
	
	public CityAdapter(List<City> citys,List<City> hotCity,Context c) {
		super();
		this.citys = citys;
		lInFlater=LayoutInflater.from(c);
		this.context =c;
		currPin='0';
		this.hotCity = hotCity;
		viewList = cityPrass();
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public Object getItem(int position) {
		// 字母分组标题和"热门城市"标题不是可选城市
		if (viewList.get(position).length()<=1 ||viewList.get(position).equals("热门城市")) {
			return null;
		}
		return viewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row; convertView is not reused.
		LinearLayout  lr = (LinearLayout)lInFlater.inflate(R.layout.city_row, null);
		TextView text = (TextView) lr.findViewById(R.id.city_row_text);
		if (viewList.get(position).length()<=1 ||viewList.get(position).equals("热门城市")) {
			text.setBackgroundResource(R.drawable.city_item_flag_bg);
			text.setTextColor(Color.WHITE);
			text.setPadding(15, 0, 0, 0);
			text.setTextSize(16);
		}
		text.setText(viewList.get(position));
		return lr;
	}

	private ArrayList<String> cityPrass(){
		ArrayList<String> cityNoPinyin = new ArrayList<String>();
		if (hotCity!=null) {
			cityNoPinyin.add("热门城市");
			for (City city :hotCity) {
				cityNoPinyin.add(city.getName());
			}
		}
		if (citys!=null) {
			for (City city :citys) {
				// Headings follow changes in the first character only, so citys must already be
				// sorted by pinyin or a letter repeats; a lowercase "b" shows as "B".
				char pin = city.getPinyin().charAt(0);
				if (pin != currPin) {
					cityNoPinyin.add(String.valueOf(pin).toUpperCase());
					currPin = pin;
				}
				cityNoPinyin.add(city.getName());
			}
		} else {
			return cityNoPinyin;
		}
		return cityNoPinyin;
	}
}
