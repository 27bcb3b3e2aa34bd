/*
 * Backs a list of discovered Bluetooth devices, reusing the history_item row layout with its
 * first-letter header hidden. Devices are added deduplicated by hardware address. Each row shows
 * the device name and address, and the row whose index equals clickPos shows a progress bar.
 */
package com.vallanor.impay.bbpos.blue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallanor.impay.ui.lfb.R;

import java.util.ArrayList;

public class BlueDeviceAdater extends BaseAdapter{
	private ArrayList<BluetoothDevice> mList = null;
	private Context mContext = null;
	/**
	 * Index of the row whose progress bar is shown; -1 means none, which resetClickPos restores.
	 */
	public int clickPos = -1;
	private LayoutInflater layoutInflater;
	public BlueDeviceAdater(Context context, ArrayList<BluetoothDevice> _mList) {
		this.mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null list is replaced by an empty one so getCount and addDevice work from the start.
		mList = _mList == null ? new ArrayList<BluetoothDevice>() : _mList;
	}
	public void resetClickPos() {
		clickPos = -1;
		this.notifyDataSetChanged();
	}
	public void setList(ArrayList<BluetoothDevice> _mList){
		// Replaces the list without notifyDataSetChanged, so the caller must refresh the view.
		mList = _mList;
	}
	public ArrayList<BluetoothDevice> getDeviceList(){
		return mList;
	}
	/**
	 * Linear scan by MAC address, so a device reported several times appears once; no notify here,
	 * so the view updates only when the caller calls notifyDataSetChanged.
	 */
	public void addDevice(BluetoothDevice d){
		boolean isExisted = false;
		for(BluetoothDevice dev : mList)
		{
			if (dev.getAddress().equals(d.getAddress()))
			{
				isExisted = true;
				break;
			}
		}
		if (!isExisted)
		{
			mList.add(d);
		}
	}
	public void clearList() {
		mList.clear();
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public BluetoothDevice getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift when the list is cleared or replaced.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder viewHolder = null;
		if (convertView == null) {
			// Views are looked up once per new row and cached in the tag, so recycled rows skip
			// findViewById.
			viewHolder = new Holder();
			convertView = layoutInflater
					.inflate(R.layout.history_item, null);
			viewHolder.txtContent = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.txtname = (TextView) convertView
					.findViewById(R.id.name);
			viewHolder.txtTitle = (TextView) convertView
					.findViewById(R.id.first_letter);
			viewHolder.progressBar1 = (ProgressBar)convertView.findViewById(R.id.progressBar1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder)convertView.getTag();
		}
		BluetoothDevice dev = mList.get(position);
		viewHolder.txtTitle.setVisibility(View.GONE);
		try
		{
			// A null, empty or "None" name, or any exception from getName, shows the fixed
			// unknown-device label.
			if (dev.getName() == null || dev.getName().equals("") || dev.getName().equals("None")) {
				viewHolder.txtname.setText("未知设备");
			} else {
				viewHolder.txtname.setText(dev.getName());
			}
		}
		catch(Exception e){
			viewHolder.txtname.setText("未知设备");
		}
		viewHolder.txtContent.setText(dev.getAddress());
		// Both states are set explicitly because a recycled row may still show the bar from its
		// previous position.
		if (clickPos == position){
			viewHolder.progressBar1.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.progressBar1.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	private static class Holder {
		private TextView txtname;
		private TextView txtTitle;
		private TextView txtContent;
		private ProgressBar progressBar1;
	}
}
