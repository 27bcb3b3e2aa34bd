/*
 * Shows one page of at most nine image names from a larger list, copying that slice when built and
 * drawing each entry as the drawable resource with the same name.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vallanor.impay.ui.lfb.R;

import java.util.ArrayList;
import java.util.List;

public class DateAdapter extends BaseAdapter {
	public static final int SIZE=9;
	
	private List<String> lstDate;
	private Context context;

	public DateAdapter(Context mContext, List<String> list, int page) {
		context=mContext;
		lstDate=new ArrayList<String>();
		// Copies indices from page*SIZE up to page*SIZE+SIZE, stopping at the list end: page 2 of
		// a 20-item list gives indices 18 and 19, and a page past the end gives an empty adapter.
		for(int i=page*SIZE,  iEnd=i+SIZE; i<list.size() && i<iEnd; i++) {
			lstDate.add(list.get(i));
		}
	}

	@Override
	public int getCount() {
		return lstDate.size();
	}

	@Override
	public Object getItem(int position) {
		return lstDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String image = lstDate.get(position);
        //动态的将我们的图标布局转成View
        View gridItemView = LayoutInflater.from(context).inflate(R.layout.item_menu, null);
        // Looks up the string as a drawable name in this app's package; getIdentifier returns 0
        // when no such drawable exists.
        int id = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
        //获取布局上对应的ImageView
        ImageView imageView = (ImageView) gridItemView.findViewById(R.id.imageBtn);
        //设置ImageView显示的图片
        imageView.setBackgroundResource(id);
        return gridItemView;
	}

}
