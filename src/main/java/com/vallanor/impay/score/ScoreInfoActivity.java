/*
 * Lists the user's points history in pages and opens the detail screen for a tapped row. Each
 * request sends GetJFPalDetailPoints with the phone number and a page offset. handleResult parses
 * the reply with ScoreDetailResponse, appends the entries to the list shared with the adapter, and
 * advances offset. The footer bar loads the next page, and btn_add starts again from page zero.
 */
package com.vallanor.impay.score;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.simple.parser.ParseException;

public class ScoreInfoActivity extends BaseActivity {
	
	private ListView iv_score_detail;
	private ScoreDetailAdapter detailAdapter;
	/**
	 * The same list instance is handed to the adapter, so additions and clears made here appear
	 * once the adapter is notified.
	 */
	private ArrayList<ScoreDetail> scoreDetails;
	/**
	 * Index of the next page to request. It starts at 0 and goes up by one for each reply that
	 * yields a list.
	 */
	private int offset=0;
	/**
	 * When this equals "1", the next page that loads removes the footer bar.
	 */
	private String isLast="0";
	private Button btn_add;
	private View footView;


	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		if (payInfo.getDoAction().equals("GetJFPalDetailPoints")) {
			try {
				// The reply is read as JSON text from mEXMLData, not from the xmlData argument.
				String jsonStr=mEXMLData.getJSONData();
				ScoreDetailResponse scoreDetailResponse=new ScoreDetailResponse();
				scoreDetailResponse.parseResponse(jsonStr);
				ArrayList<ScoreDetail> scoreDetails=scoreDetailResponse.getScoreDetails();
				if(scoreDetails!=null){
					this.scoreDetails.addAll(scoreDetails);
					detailAdapter.notifyDataSetChanged();
					// Offset only advances after a page is parsed, so after a failed request the
					// footer asks for the same page again.
					offset++;
					if(isLast.equals("1")){
						iv_score_detail.removeFooterView(footView);
					}
				}else{
					showToast("没有积分明细");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_info);
		initTitle(R.string.score_info);
		initFootView();
		initUI();
		initNetwork();
		initNetWorkData();
	}
	
	
	/**
	 * The footer is inflated once and kept in a field so it can later be removed and added back.
	 * Its click requests the page at the current offset.
	 */
	private void initFootView(){
		footView=getLayoutInflater().inflate(R.layout.next_page_bar, null);
		View next_page=footView.findViewById(R.id.next_page);
		TextView more_text=(TextView) footView.findViewById(R.id.more_text);
		more_text.setTextColor(getResources().getColor(R.color.BLACK));
		next_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payInfo.setDoAction("GetJFPalDetailPoints");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("offset", offset+"");
				startAction(getResources().getString(R.string.msg_wait_to_query), true);
			}
		});
	}
	
	
	/**
	 * Requests the first page. It runs after initUI because handleResult needs the list and
	 * adapter created there.
	 */
	public void initNetWorkData(){
		payInfo.setDoAction("GetJFPalDetailPoints");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("offset", "0");
		startAction(getResources().getString(R.string.msg_wait_to_query), true);
	}
	
	public void initUI(){
		scoreDetails=new ArrayList<ScoreDetail>();
		iv_score_detail=(ListView) findViewById(R.id.iv_score_detail);
		iv_score_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// The footer comes after the rows, so a real row's position matches its index in
				// scoreDetails.
				startActivity(new Intent(ScoreInfoActivity.this, OnlineScoreDetailActivity.class).putExtra("detail", scoreDetails.get(position)));
			}
		});
		detailAdapter=new ScoreDetailAdapter(ScoreInfoActivity.this,scoreDetails);
		btn_add=(Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The list is emptied before the request goes out, but the adapter only redraws
				// when the reply reaches handleResult. The footer is removed before being added
				// again so a refresh never leaves two footers.
				offset=0;
				scoreDetails.clear();
				iv_score_detail.removeFooterView(footView);
				iv_score_detail.addFooterView(footView);
				payInfo.setDoAction("GetJFPalDetailPoints");
				AddHashMap("offset",offset+"");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				startAction(getResources().getString(R.string.msg_wait_to_query), true);
			}
		});
		// Adding the footer before setAdapter keeps this working on platform versions that reject
		// footers added after an adapter is set.
		iv_score_detail.addFooterView(footView);
		iv_score_detail.setAdapter(detailAdapter);
	}
	
	class ScoreDetailAdapter extends BaseAdapter{
		
		private Context context;
		LayoutInflater inflater;
		
		private ArrayList<ScoreDetail> scoreDetails;
		
		
		public ScoreDetailAdapter(Context context,ArrayList<ScoreDetail> scoreDetails) {
			this.context = context;
			this.scoreDetails=scoreDetails;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			if (scoreDetails == null || scoreDetails.size() <= 0)
				return 0;
			return scoreDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return scoreDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				// A row is inflated only when no recycled view is offered. The holder stored in
				// the tag saves recycled rows from repeating the view lookups.
				view = LayoutInflater.from(ScoreInfoActivity.this)
						.inflate(R.layout.online_score_detail, null);
				viewHolder.type = (TextView) view.findViewById(R.id.score_type);
				viewHolder.time= (TextView) view.findViewById(R.id.score_time);
				viewHolder.payType = (TextView) view.findViewById(R.id.score_payType);
				viewHolder.pointNum = (TextView) view.findViewById(R.id.pointNum);
				viewHolder.score = (TextView) view.findViewById(R.id.payScoreNum);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			ScoreDetail scoreDetail=scoreDetails.get(position);
			viewHolder.type.setText(scoreDetail.getType());
			viewHolder.time.setText(getDateAndTime(scoreDetail.getDate()));
			viewHolder.payType.setText(scoreDetail.getPayType());
			viewHolder.pointNum.setText(scoreDetail.getPointNum());						
			// Uses the same sign and colour rule as the detail screen: green plus for earned
			// points, red minus for everything else.
			if("获取积分".equals(scoreDetail.getType())){
				viewHolder.score.setTextColor(getResources().getColor(R.color.my_score_green));
				viewHolder.score.setText("+"+scoreDetail.getPayScoreNum());
			}
			else{
				viewHolder.score.setTextColor(getResources().getColor(R.color.RED));
				viewHolder.score.setText("-"+scoreDetail.getPayScoreNum());
			}
			return view;
		}
		
		
		class ViewHolder{
			TextView type;//获取还是消费积分
			TextView time;//交易日期
			TextView payType;//交易类型
			TextView pointNum;//交易后的积分数额
			TextView score;//交易积分
		}

	}
	
	/**
	 * Returns 1 only when both the date and the time strings of the first entry are greater. Every
	 * other pair, including equal ones, gets -1.
	 */
	class SortByScore implements Comparator{
		public int compare(Object arg0, Object arg1) {
			ScoreDetail s1=(ScoreDetail) arg0;
			ScoreDetail s2=(ScoreDetail) arg1;
			if(s1.getDate().compareTo(s2.getDate())>0&&s1.getTime().compareTo(s2.getTime())>0){
				return 1;
			}
			return -1;
		}
	}
	
	/**
	 * Exactly eight characters are split 4-2-2 and joined with hyphens as year-month-day. Any
	 * other length is read from its first six characters, so 143005 becomes 14:30:05, and a string
	 * shorter than six throws.
	 */
	public static String getDateAndTime(String str){
		String time;
		if(str.length()==8){
			String year=str.substring(0, 4);
			String month=str.substring(4, 6);
			String day=str.substring(6, 8);
			time=year+"-"+month+"-"+day;
			return time;
		}
		else{
			String hour=str.substring(0, 2);
			String minute=str.substring(2, 4);
			String second=str.substring(4, 6);
			time=hour+":"+minute+":"+second;
			return time;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Detaches the footer before the default teardown runs.
		iv_score_detail.removeFooterView(footView);
		clear();
		super.onDestroy();
	}
}
