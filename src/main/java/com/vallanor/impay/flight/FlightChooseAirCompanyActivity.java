/*
 * Shows one flight and its cabins, read from the FlightInfo in the launching intent. Each cabin
 * row gives the seat type with its discount, the seats left and the sale price. Tapping a row
 * opens FlightFillTableOneActivity with the flight and that row's cabin detail. When that screen
 * returns result 128, this screen passes the 128 on to its caller and closes. The static
 * BaseActivity.acticityContext is pointed at this screen on create and on resume.
 */
package com.vallanor.impay.flight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.lfb.R;

import java.util.ArrayList;
import java.util.HashMap;

	/**
	 * 选择舱位
	 * 
	 */
	public class FlightChooseAirCompanyActivity extends Activity {

		private TextView tv_flight_no;
		private TextView depart_city;
		private TextView depart_date;
		private TextView arr_city;
		private TextView depart_time;
		private TextView arr_time;
		private ListView mLvAirCompany;
		
		private SimpleAdapter listItemAdapter;

		private String[] airlineCompanyArr;
		private FlightInfo flightInfo;

		Intent intent;
		Bundle bundle;
		
		@Override  
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.flightaircompanychoose1);
			BaseActivity.acticityContext=this;
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			Shader shader = new LinearGradient(0,0, 0, 20, Color.WHITE,
					Color.LTGRAY, TileMode.CLAMP);
			tv_title.getPaint().setShader(shader);
			tv_title.setText(R.string.title_flight);
			
			// 获取所选的航班信息
			intent = getIntent();
			bundle = intent.getExtras();

			// The key "flightQryInfo" holds a FlightInfo; without it the header stays blank and
			// the list empty.
			flightInfo = (FlightInfo) bundle
					.getSerializable("flightQryInfo");
			
			tv_flight_no=(TextView)findViewById(R.id.tv_flight_no);
			depart_city=(TextView)findViewById(R.id.depart_city);
			depart_date=(TextView)findViewById(R.id.depart_date);
			arr_city=(TextView)findViewById(R.id.arr_city);
			depart_time=(TextView)findViewById(R.id.depart_time);
			arr_time=(TextView)findViewById(R.id.arr_time);
			
			mLvAirCompany=(ListView)findViewById(R.id.lvfac);

			if (null != flightInfo) {
				tv_flight_no.setText(FlightQryInfo
						.getFlihtName(flightInfo.getFlight())
						+ "-" + flightInfo.getFlight());
				depart_city.setText(flightInfo.getStartCity());
				depart_date.setText(flightInfo.getDate());
				arr_city.setText(flightInfo.getEndCity());
				depart_time.setText(flightInfo.getGo_time());
				arr_time.setText(flightInfo.getTo_time());
			}
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			if (null != flightInfo && null != flightInfo.getFlightInfoDetails()) {
				for (int i = 0; i < flightInfo.getFlightInfoDetails().size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					// zk is the discount in tenths: "85" gives 85/10 = 8 and 85%10 = 5, shown as
					// "8.5折"; empty or "0" shows "无优惠", and non-numeric zk makes Integer.valueOf
					// throw.
					if (!flightInfo.getFlightInfoDetails().get(i).getZk().equals("") && !flightInfo.getFlightInfoDetails().get(i).getZk().equals("0")) {
						
						map.put("aircompany_items_ptype", FlightInfoDetail.getSeatTypeString(flightInfo.getFlightInfoDetails().get(i).getCount())
								+ Integer.valueOf(flightInfo.getFlightInfoDetails().get(i).getZk()) / 10 +"."+ Integer.valueOf(flightInfo.getFlightInfoDetails().get(i).getZk())%10 + "折");
					} else {
						//没有折扣的显示无优惠
						map.put("aircompany_items_ptype", FlightInfoDetail.getSeatTypeString(flightInfo.getFlightInfoDetails().get(i).getCount())
								+"无优惠");
					}				
					
					map.put("aircompany_items_num", FlightInfoDetail.getNumFlightDetail(flightInfo.getFlightInfoDetails().get(i).getCount()));
					map.put("aircompany_items_money", "￥"+flightInfo.getFlightInfoDetails().get(i).getPrice_sale());
					
					// One map per detail, in order and none skipped, so a clicked position is also
					// the index into getFlightInfoDetails().
					listItem.add(map);
				}
			}
			listItemAdapter = new SimpleAdapter(this, listItem,
					R.layout.list_items_aircompany,
					new String[] { "aircompany_items_ptype",
							"aircompany_items_num", "aircompany_items_money" },
					new int[] { R.id.aircompany_items_ptype,
							R.id.aircompany_items_num, R.id.aircompany_items_money });
			mLvAirCompany.setAdapter(listItemAdapter);
			mLvAirCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent(FlightChooseAirCompanyActivity.this,
							FlightFillTableOneActivity.class);
					bundle.putSerializable("flightInfo", flightInfo);
					bundle.putSerializable("flightCabinInfo", flightInfo.getFlightInfoDetails().get(position));
					intent.putExtras(bundle);
					// Request code 0; onActivityResult looks only at the result code.
					startActivityForResult(intent,0);
				}
			});
		}
		
		@Override
	    protected void onResume(){
	    		super.onResume();
	    		// Resets the shared static context so it names the screen now in front.
	    		BaseActivity.acticityContext = this;
	    }
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
	        switch (resultCode) {
	        // Re-login passes on to this screen's caller.
	        case 128://重新登录
	        	setResult(128);
	        	finish();
	            break;
	        }
		}
	}
