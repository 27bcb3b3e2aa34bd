/*
 * Shows one points-history entry, which ScoreInfoActivity passes in as the serializable detail
 * extra, together with the bound phone number from settings. initUI fills every field once from
 * onCreate. No requests are made, so handleResult stays empty.
 */
package com.vallanor.impay.score;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

public class OnlineScoreDetailActivity extends BaseActivity {
	
	private TextView tv_name,tvPayAcconut1,tv_amount,tvBalance,tv_date,tv_time,tv_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_score_detail);
		initTitle("积分详情");
		initUI();
	}
	
	public void initUI(){
		ScoreDetail detail=(ScoreDetail) getIntent().getExtras().getSerializable("detail");
		tv_name=(TextView) findViewById(R.id.tv_name);
		tvPayAcconut1=(TextView) findViewById(R.id.tvPayAcconut1);
		tv_amount=(TextView) findViewById(R.id.tv_amount);
		tvBalance=(TextView) findViewById(R.id.tvBalance);
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_tag=(TextView) findViewById(R.id.tv_tag);
		tv_name.setText(detail.getType());
		tvPayAcconut1.setText(mSettings.getString("BINDPHONENUM", ""));
		// Entries typed as earned points get a green plus sign. Every other type, including one
		// the parser left unset, gets a red minus sign.
		if("获取积分".equals(detail.getType())){
			tv_amount.setTextColor(this.getResources().getColor(R.color.my_score_green));
			tv_amount.setText("+"+detail.getPayScoreNum());
		}
		else{
			tv_amount.setTextColor(this.getResources().getColor(R.color.RED));
			tv_amount.setText("-"+detail.getPayScoreNum());
		}
		tvBalance.setText(detail.getPointNum());
		// Date and time go through the same formatter, which picks the layout by string length:
		// eight characters become year-month-day, and anything else is read as hours, minutes and
		// seconds.
		tv_date.setText(ScoreInfoActivity.getDateAndTime(detail.getDate()));
		tv_time.setText(ScoreInfoActivity.getDateAndTime(detail.getTime()));
		// Status codes 0 to 4 map to entered, sub-transaction processing, success, failure and
		// reversed. Any other code leaves the tag text from the layout unchanged.
		String status=detail.getPayState();
		if(status.equals("0")){
			tv_tag.setText("已录入");
		}
		else if(status.equals("1")){
			tv_tag.setText("子交易处理中");
		}else if(status.equals("2")){
			tv_tag.setText("交易成功");
		}else if(status.equals("3")){
			tv_tag.setText("交易失败");
		}else if(status.equals("4")){
			tv_tag.setText("已冲正");
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		
	}
}
