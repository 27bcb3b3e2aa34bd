/*
 * Shows the user's point total and links to the online lesson page, the user's lessons and the
 * points history, checking the connection before it queries or navigates. onCreate builds the
 * views and then asks getAPNType for the connection type. With no connection it only shows an
 * alert; otherwise requestData queues a JFPalAcctEnquiry for the bound phone number and
 * startAction sends it. The reply arrives in handleResult, which writes the total into
 * score_total. onResume repeats the query, and each tap in onClick reads the connection type again
 * first.
 */
package com.vallanor.impay.score;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

public class OnlineClassMainActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView score_total;
	private LinearLayout ll_my_class;
	private LinearLayout online_class;
	private ImageButton score_info;
	
	private int netType=0;//-1为无网络，1为wifi，2为其他移动接入点，3为cmnet接入点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_score_center);
		initTitle(R.string.my_score);
		initUI();
		initNetwork();
		initNotice(Constants.INTRO_CODE_SCORE);
		netType=getAPNType(OnlineClassMainActivity.this);
		if(netType==-1){
			showAlertDialog("请检查手机网络!");
		}
		else{
			requestData();
		}
	}
	
	/**
	 * The action name is set before the parameters are added because handleResult picks its branch
	 * by comparing payInfo's action with this same string.
	 */
	public void requestData(){
		payInfo.setDoAction("JFPalAcctEnquiry");
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM",""));
		AddHashMap("acctType", "00");
		startAction(getResources().getString(R.string.msg_wait_to_query_score), true);
	}
	public void initUI(){
		online_class=(LinearLayout) findViewById(R.id.online_class);
		online_class.setOnClickListener(this);
		score_total=(TextView) findViewById(R.id.score_total);
		ll_my_class=(LinearLayout) findViewById(R.id.ll_my_class);
		ll_my_class.setOnClickListener(this);
		score_info=(ImageButton) findViewById(R.id.score_info);
		score_info.setOnClickListener(this);
	}
	
	
	public void showAlertDialog(String addr){
		new AlertDialog.Builder(this).setTitle("提示信息").setMessage(addr).setNegativeButton("确定", null).show();
	}
	
	@Override
	public void onClick(View view){
		// The connection is read again on every tap, so if the network drops after the screen
		// opens, the tap shows the alert instead of opening the next screen.
		netType=getAPNType(OnlineClassMainActivity.this);
		if(netType<0){
			showAlertDialog("请检查手机网络!");
		}
		else{
			int id=view.getId();
			Intent intent;
			switch(id){
			case R.id.online_class: 
				intent=new Intent(OnlineClassMainActivity.this, OnlineClassCheckActivity.class);
				// The lesson page gets its address through the url extra, built by appending
				// jifenLesson to the shared news base URL.
				intent.putExtra("url", Constants.NEWS_URL + "jifenLesson");
				startActivity(intent);
				break;
			case R.id.ll_my_class:
				startActivity(new Intent(OnlineClassMainActivity.this, MyClassActivity.class));
				break;
			case R.id.score_info:
				startActivity(new Intent(OnlineClassMainActivity.this, ScoreInfoActivity.class));
				break;
			}	
		}
	}
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Only the account enquiry reply is used. The server value is divided by 100 with integer
		// division, so 12345 shows as 123. A missing or non-numeric value throws before setText,
		// so the previous text stays.
		if (payInfo.getDoAction().equals("JFPalAcctEnquiry")) {
			try {
				long all_score=Long.parseLong(xmlData.getmUserScore());
				int real_score=(int) (all_score/100);
				score_total.setText(real_score+"");
			} catch (Exception e) {
			} 
		}
	}
	
	@Override
	protected void onResume() {
		// This runs on every resume, including right after onCreate, so the total is queried again
		// when a child screen closes; with no network at the last check, no query goes out.
		if (netType != -1) requestData();
		super.onResume();
	}
	
	
	/**
	 * Returns -1 when there is no active network, and also for connected types other than mobile
	 * and wifi, so callers treat those as offline. A mobile link returns 3 only when its extra
	 * info equals cmnet ignoring case; otherwise it returns 2.
	 */
	public int getAPNType(Context context){
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if(networkInfo==null){
			return netType;
		}
		int nType = networkInfo.getType();
		if(nType==ConnectivityManager.TYPE_MOBILE){
			Log.e("networkInfo.getExtraInfo()", "networkInfo.getExtraInfo() is "+networkInfo.getExtraInfo());
			if("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())){
				netType = 3;
			}
			else{
				netType = 2;
			}
		}
		else if(nType==ConnectivityManager.TYPE_WIFI){
			netType = 1;
		}
		return netType;
	}
	
}
