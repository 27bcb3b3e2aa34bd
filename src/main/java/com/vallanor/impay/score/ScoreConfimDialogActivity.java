/*
 * Shows the result of a lesson exchange, passed in as the serializable payStatus extra, and then
 * closes the points flow. For a successful purchase, initUI fills the lesson name, date, head
 * count and place. Any other status shows an insufficient-points message and hides those four
 * rows. The return button and the back key both go through finishThis.
 */
package com.vallanor.impay.score;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

public class ScoreConfimDialogActivity extends BaseActivity {
	
	private TextView status;
	private TextView lessionName;
	private TextView lessionDate;
	private TextView pNumber;
	private TextView lessionAddress;
	private Button btn_return;

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_custom_dialog);
		initUI();
	}
	
	
	public void initUI(){
		PayStatus payStatus=(PayStatus) getIntent().getExtras().getSerializable("payStatus");
		status=(TextView) findViewById(R.id.status);
		lessionName=(TextView) findViewById(R.id.lessionName);
		lessionDate=(TextView) findViewById(R.id.lessionDate);
		pNumber=(TextView) findViewById(R.id.pNumber);
		lessionAddress=(TextView) findViewById(R.id.lessionAddress);
		// The status is compared exactly with the purchase-success string, so any other value
		// falls into the insufficient-points branch, not only a real shortfall.
		if(payStatus.getStatus().equals("购买成功")){
			status.setText("恭喜您的课程已兑换成功");
			lessionName.setText("课程: "+payStatus.getLessonName());
			lessionDate.setText("日期: "+payStatus.getLessonTime());
			pNumber.setText("人数: "+payStatus.getPnumber());
			lessionAddress.setText("地点: "+payStatus.getLessonAddr());
		}
		else{
			status.setText("抱歉您的积分不足,不能兑换课程");
			lessionName.setVisibility(View.GONE);
			lessionDate.setVisibility(View.GONE);
			pNumber.setVisibility(View.GONE);
			lessionAddress.setVisibility(View.GONE);
		}
		btn_return=(Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ScoreConfimDialogActivity.this.finishThis();
			}
		});
	}
	
	/**
	 * Besides closing this screen, sends a broadcast with the SCORE_FINISH action so that
	 * receivers registered for it can close their own screens.
	 */
	public void finishThis(){
		this.finish();
		//发送积分流程结束广播
		Intent intent=new Intent();
		intent.setAction("com.empay.impay.SCORE_FINISH");
		sendBroadcast(intent);
	}
	
	@Override
	public void onBackPressed() {
		// finishThis runs before the default back handling, so the broadcast is also sent when the
		// user presses back.
		this.finishThis();
		super.onBackPressed();
	}
}
