/*
 * Shows one flight from the "flightInfo" extra and lists its cabins. A radio image marks the row
 * at mLastChoosed, which starts at the first row. The next button opens a progress dialog and runs
 * verifyFlight on a new thread. verifyFlight reads the marked cabin and checks its seats left:
 * with none it posts code 2, so the handler shows an error and closes the screen; otherwise it
 * starts FlightFillTableOneActivity and posts code 1. The super-value button opens
 * FlightSuperValueBunkActivity with the cabin lists, and a row chosen there is marked and then
 * verified.
 */
package com.vallanor.impay.flight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.lfb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

	/**
	 * 选择舱位
	 * 
	 */
	public class FlightChooseBunkActivity extends Activity {
		
		/**
		 * Request codes for the super-value screen; onActivityResult handles both the same way.
		 */
		private static int DEPART_SUPERVALUE_REQUEST = 2;
		private static int RETURN_SUPERVALUE_REQUEST = 3;
		private ImageView mIvFlight;
		private TextView mTvAirlineCompany;
		private TextView mTvAircraftType;
		private TextView mTvDate;
		private TextView mTvDepartureInfo;
		private TextView mTvArrivalInfo;
		private ListView mLvBunk;
		private Button btnsvBunk;
		private SimpleAdapter listItemAdapter;
		private Button mBtnGoToFill;
		
		private ProgressDialog mProDialog=null;
		private String message;
		private Thread thread;
		private int ftag = 0;
		
		private List<Map<String,Object>> cabinInfoMapList = null;
		private ArrayList<FlightInfoDetail> cabinInfoArrList = null;
		private FlightInfo flightInfo =null;
		
		private FlightInfo flightReturnInfo = null;
		private FlightInfoDetail svCabinInfo = null;
		private FlightInfoDetail svCabinReturnInfo = null;
		private FlightQryInfo flightQryInfo = null;

		// 上一次被选中的位置
		private int mLastChoosed = 0;
		
		private Intent intentBack;
		private Bundle bundleBack;
		private View.OnClickListener listener_fbc_gotofill= new View.OnClickListener() {
			public void onClick(View arg0) {
				mProDialog = ProgressDialog.show(FlightChooseBunkActivity.this, null,  
		                "正在验证舱位,请稍后..."); 
				// Verification runs off the UI thread; the handler closes the dialog once
				// verifyFlight posts.
				thread = new Thread(new Runnable() {
					public void run() {
						verifyFlight();
					}
				});
				thread.start();
			}
		};
		
		private View.OnClickListener gotoSuperValueBunk = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FlightChooseBunkActivity.this , FlightSuperValueBunkActivity.class);
				intent.putExtra("list", cabinInfoArrList);
				// cabinInfoMapList is built as an ArrayList, so this cast holds; both lists share
				// one order.
				intent.putExtra("listForDisplay", (ArrayList<Map<String,Object>>)cabinInfoMapList);
				startActivityForResult(intent , DEPART_SUPERVALUE_REQUEST); 
				
			}
		};
		
		/**
		 * Built during construction on the main thread, so posts from the worker are handled
		 * there; each message first closes the dialog and interrupts the worker, and code 1 has no
		 * case.
		 */
		private Handler handler=new Handler(){
	        public void handleMessage(Message msg){
	        	if(mProDialog!=null && mProDialog.isShowing()){
	        		mProDialog.dismiss(); 	        		
	        	}
	        	thread.interrupt();
	        	switch (msg.what){
	        		case 0:
	        			new AlertDialog.Builder(FlightChooseBunkActivity.this).setTitle("提示信息").setMessage("错误：服务器无响应!").setPositiveButton("确定",null).show();
	        			break;

	        		case 2:
	        			// message is set by verifyFlight before it posts code 2; confirming closes
	        			// this screen.
	        			new AlertDialog.Builder(FlightChooseBunkActivity.this).setTitle("提示信息").setMessage("服务器出现异常:"+message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish(); 
							}
						}).show();
	        			break;

	        	}
	        }
		};
		
		@Override  
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.flightbunkchoose);
			BaseActivity.acticityContext=this;
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			Shader shader = new LinearGradient(0,0, 0, 20, Color.WHITE,
					Color.LTGRAY, TileMode.CLAMP);
			tv_title.getPaint().setShader(shader);
			tv_title.setText(R.string.title_flight_bunk_choose);
			
			intentBack = getIntent();
			bundleBack = intentBack.getExtras();
			
			mIvFlight = (ImageView)findViewById(R.id.ivfbc);
			mTvAirlineCompany = (TextView)findViewById(R.id.tvfbc_flight_id);
			mTvAircraftType = (TextView)findViewById(R.id.tvfbc_flight_type_content);
			mTvDate = (TextView)findViewById(R.id.tvfbc_flight_date_content);
			mTvDepartureInfo = (TextView)findViewById(R.id.tvfbc_flight_depart_content);
			mTvArrivalInfo = (TextView)findViewById(R.id.tvfbc_flight_arrive_content);
			
			mLvBunk = (ListView)findViewById(R.id.lvfbc);
			mBtnGoToFill = (Button)findViewById(R.id.btn_next);
			btnsvBunk = (Button)findViewById(R.id.btn_sv_bunk);
			mBtnGoToFill.setOnClickListener(listener_fbc_gotofill);
			btnsvBunk.setOnClickListener(gotoSuperValueBunk);
			
			flightInfo = (FlightInfo) bundleBack.getSerializable("flightInfo");
			mTvAirlineCompany.setText(FlightQryInfo.getFlihtName(flightInfo.getFlight()) + "-" + flightInfo.getFlight());
			mTvDate.setText(flightInfo.getDate());
			mTvDepartureInfo.setText(flightInfo.getStartCity() + " " + flightInfo.getGo_time());
			mTvArrivalInfo.setText(flightInfo.getEndCity() + " " + flightInfo.getTo_time());
			initCanbinListView();
		}
		
		private void initCanbinListView(){
			// Copied in the same order as the rows, so one index selects a cabin, its map and its
			// adapter row.
			cabinInfoArrList = new ArrayList<FlightInfoDetail>(flightInfo.getFlightInfoDetails());
			cabinInfoMapList = new ArrayList<Map<String,Object>>();
			for (FlightInfoDetail cabin : cabinInfoArrList) {
				HashMap<String,Object> map = new HashMap<String,Object>();
				// The mark starts on mLastChoosed, the first row.
				map.put("bunk_items_image", cabinInfoMapList.isEmpty() ? R.drawable.select_btn_touch : R.drawable.select_btn_normal);
				map.put("bunk_items_type", FlightInfoDetail.getSeatTypeString(cabin.getCount()));
				// zk is in tenths ("85" = 8.5折); empty or "0" means no discount, as in FlightChooseAirCompanyActivity.
				String zk = cabin.getZk().equals("") || cabin.getZk().equals("0") ? "无优惠" : discountHandler(String.valueOf(Integer.parseInt(cabin.getZk()) / 10.0));
				// Only a numeric discount gets "折": "8.5" becomes "8.5折", while "全价" and "无优惠"
				// stay as they are.
				map.put("bunk_items_discount", Character.isDigit(zk.charAt(0)) ? zk + "折" : zk);
				map.put("bunk_items_num", FlightInfoDetail.getNumFlightDetail(cabin.getCount()));
				map.put("bunk_items_price", "￥" + cabin.getPrice_sale());
				cabinInfoMapList.add(map);
			}
			listItemAdapter = new SimpleAdapter(this, cabinInfoMapList, R.layout.list_items_bunk,
					new String[] { "bunk_items_image", "bunk_items_type", "bunk_items_discount", "bunk_items_num", "bunk_items_price" },
					new int[] { R.id.bunk_items_image, R.id.bunk_items_type, R.id.bunk_items_discount, R.id.bunk_items_num, R.id.bunk_items_price });
			mLvBunk.setAdapter(listItemAdapter);
			mLvBunk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clears the old mark before setting the new one.
					ChangeRadioImg(mLastChoosed, false);
					mLastChoosed = position;
					ChangeRadioImg(mLastChoosed, true);
				}
			});
		}
		
		private String discountHandler(String data){
			String result="";
			if(!"".equals(data) && data != null){
				// 10 or more is full price: zk "100" gives "10.0" and so "全价", while "85" gives
				// "8.5".
				if(Double.parseDouble(data) >= 10){
					result = "全价";
				}else{
					result=data;
				}		
			}
			return result;
		}
		
		private void verifyFlight(){
			// Runs on the worker thread and reads the row marked when the button was pressed.
			FlightInfoDetail cabin = cabinInfoArrList.get(mLastChoosed);
			// The second character of count is the seats left: a digit or 'A' (nine or more).
			if (FlightInfoDetail.getNumFlightDetail(cabin.getCount()).equals("0张")) {
				message = FlightInfoDetail.getSeatTypeString(cabin.getCount()) + "已无余座";
				handler.sendEmptyMessage(2);
				return;
			}
			Intent intent = new Intent(this, FlightFillTableOneActivity.class);
			intent.putExtra("flightInfo", flightInfo);
			intent.putExtra("flightCabinInfo", cabin);
			startActivityForResult(intent, 0);
			// Code 1 only closes the progress dialog.
			handler.sendEmptyMessage(1);
		}
		
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (resultCode) {
			//点击返回，选择舱位
			case 2:
				
				if (requestCode == DEPART_SUPERVALUE_REQUEST) {
					
					// If the super-value screen reports ifSelected, its selectedId becomes the
					// marked row and the next button is clicked; selectedId must index
					// cabinInfoArrList.
					boolean isSelected = data.getExtras().getBoolean("ifSelected");
					if (isSelected) {
						int choose = data.getExtras().getInt("selectedId");
						ChangeRadioImg(mLastChoosed, false);
						mLastChoosed=choose;
						ChangeRadioImg(mLastChoosed, true);
						
						mBtnGoToFill.performClick();
					}
					
				}else if (requestCode == RETURN_SUPERVALUE_REQUEST) {
					
					boolean isSelected = data.getExtras().getBoolean("ifSelected");
					if (isSelected) {
						int choose = data.getExtras().getInt("selectedId");
						ChangeRadioImg(mLastChoosed, false);
						mLastChoosed=choose;
						ChangeRadioImg(mLastChoosed, true);
						
						mBtnGoToFill.performClick();
					}
					
				}
				break;
			// Re-login passes on to the caller and closes this screen.
			case 128://重新登录
				this.setResult(128);
				finish();
				break;
			}
		}
		
		private void ChangeRadioImg(int selectedItem,boolean bselect){
			if (selectedItem<0) {
				return;
			}
			SimpleAdapter sa=listItemAdapter;
			// getItem returns the map stored in cabinInfoMapList, so changing its image and
			// calling notifyDataSetChanged redraws that row.
			HashMap<String,Object> map = (HashMap<String,Object>)sa.getItem(selectedItem);
			if (bselect) {
				map.put("bunk_items_image", R.drawable.select_btn_touch);
			}else {
				map.put("bunk_items_image", R.drawable.select_btn_normal);
			}
			sa.notifyDataSetChanged();
		}
		
		protected void onResume(){
			super.onResume();
			// Points the shared static context back at this screen when it returns to the front.
			BaseActivity.acticityContext=this;
		}
	}
