/*
 * Lists the lessons subscribed by the current phone number. onCreate runs initUI first, because it
 * creates classDetails and the adapter that the network callback fills. It then fetches a JSON
 * array from the jsonDetail endpoint, turns each element into a LessionDetail, and adds it to the
 * shared list that backs MyClassListAdapter. Tapping a row opens MyClassDetailActivity with the
 * LessionDetail at that row as the "class_detail" extra.
 */
package com.vallanor.impay.score;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.laterpay.GeneralAsyncTask;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyClassActivity extends BaseActivity {
 
	private Button btn_pre;
	private ListView listView;
	/**
	 * Shared by the network callback, the adapter and the click listener, so a row position always
	 * indexes this same list.
	 */
	private LinkedList<LessionDetail> classDetails;
	MyClassListAdapter myClassAdapter;
	DisplayImageOptions options;
	/**
	 * page and totalDataCount are written only by getData; nothing shown here reads them.
	 */
	private int page;
	private int totalDataCount;
	GeneralAsyncTask  asyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_my_class);
		initTitle(R.string.my_class);
		initUI();
		initNetwork();
		// Must come after initUI, otherwise the callback would meet a null classDetails and
		// adapter.
		initNetWorkData();
	}
	
	public void initNetWorkData() {
		
		// The query passes the user's phone number from payInfo, so the server returns that user's
		// lessons.
		asyncTask = new GeneralAsyncTask(this, GeneralAsyncTask.TASKTYPE.GET, null, 
				Constants.NEWS_URL + "jsonDetail?cellphone="
				+ payInfo.getPhoneNum(), null,
				new GeneralAsyncTask.ICallback() {
					
					@Override
					public void onCallback(String result) {
						synchronized (this) {
							
							System.out.println("--->result " + result);
							// A null result leaves the list empty and shows no message.
							if (null != result) {
								
								try {
									JSONArray jsonArray = new JSONArray(result);
									// An empty array shows a toast and keeps the list empty.
									if(jsonArray.length()
											== 0)
									{
										showToast("没有订阅课程");
										return;
									}
									for (int i =0; i < jsonArray.length(); i++) {
										
										JSONObject  json= jsonArray.getJSONObject(i);
										
										LessionDetail lessionDetail = new LessionDetail();
										
										lessionDetail.setLessionId(json.getString("lessonId"));
										// The icon field stores a full image URL: for lessonPic
										// "a.png" it becomes NEWS_URL + "img/a.png".
										lessionDetail.setLessionIcon(Constants.NEWS_URL
												+ "img/"
												+ json.getString("lessonPic"));
										lessionDetail.setLessionSpeaker(json.getString("lessonSpeaker"));
										lessionDetail.setLessionTime(json.getString("lessonTime"));
										lessionDetail.setLessionDate("");
										lessionDetail.setLessionName(json.getString("lessonName"));
										lessionDetail.setLessionAddress(json.getString("lessonAddr"));
										lessionDetail.setpNumber(json.getString("pnumber"));
										// addFirst reverses the server order: a response [A, B, C]
										// is shown as C, B, A.
										classDetails.addFirst(lessionDetail);
										
										System.out
										.println(lessionDetail.getLessionIcon());
										// Called once per element, so the list refreshes after
										// every row added.
										myClassAdapter.notifyDataSetChanged();
									}
								}
							
								
								catch (Exception e) 
								{
									// A missing key or bad JSON stops the loop. Rows added before
									// the bad element stay in the list, with no message shown.
									return;
								} 
							}
						}
					}
				});

		asyncTask.setTaskHideProgressDialog(false);
		asyncTask.execute();
	}
	public void initUI() {
		// Image loading uses a placeholder while loading or when the URL is empty, and an error
		// image on failure. Images are cached in memory and on disk and stretched exactly to the
		// view.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED) 
		.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
		.build();
		
		btn_pre = (Button) findViewById(R.id.btn_pre);
		btn_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		classDetails = new LinkedList<LessionDetail>();
		listView = (ListView) findViewById(R.id.listView);
		
		myClassAdapter =new MyClassListAdapter();
		
		listView.setAdapter(myClassAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Works only because LessionDetail is Serializable. The detail screen receives
					// a deserialized copy of this row's object.
					startActivity(new Intent(MyClassActivity.this , 
							MyClassDetailActivity.class)
							.putExtra("class_detail" ,
									classDetails.get(position)));
					
					
				}
			});
	}

	/**
	 * Caches a row's child views in its tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		CustomImageView iv_icon_img;
		TextView   tv_class_name;
		TextView tv_class_address;
		TextView tv_class_date;
		TextView tv_class_time;
		TextView tv_class_teacher;
	}
	
	class MyClassListAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return classDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return classDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row index; there is no stable id from the data.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when the ListView has no recycled view to offer.
			if(convertView==null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyClassActivity.this).inflate(R.layout.online_my_class_lv, null);
		
				viewHolder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
				viewHolder.iv_icon_img = (CustomImageView)convertView.findViewById(R.id. iv_icon_img);
				viewHolder.tv_class_date= (TextView)convertView.findViewById(R.id. tv_class_date);
				viewHolder. tv_class_address= (TextView)convertView.findViewById(R.id. tv_class_address);
				viewHolder.tv_class_teacher= (TextView)convertView.findViewById(R.id. tv_class_teacher);
				viewHolder.tv_class_time = (TextView)convertView.findViewById(R.id. tv_class_time);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.tv_class_address.setText(classDetails.get(position).getLessionAddress());
			
			// The date is always empty from the loader, so this normally shows a single space.
			viewHolder.tv_class_date.setText(classDetails.get(position).getLessionDate()+" ");
			
			viewHolder.tv_class_name.setText(classDetails.get(position).getLessionName());
			
			viewHolder.tv_class_teacher.setText(classDetails.get(position).getLessionSpeaker());
			
			viewHolder.tv_class_time.setText(classDetails.get(position).getLessionTime());
			
			// Reuses the shared options, so recycled rows are reset to the placeholder before a
			// new image arrives.
			ImageLoader.getInstance().displayImage(classDetails.get(position).getLessionIcon(),
					viewHolder.iv_icon_img, options);
			return convertView;
		}
		
	}

	/**
	 * Passing true resets page to 1 and totalDataCount to 0; passing false changes nothing.
	 */
	public void getData(boolean hasNewsCount)
	{
		if(hasNewsCount)
		{
			page = 1;
			totalDataCount = 0;
		}
	}

	/**
	 * This screen takes no action on payment results.
	 */
	@Override
	protected void handleResult(EpaymentXMLData epaymentXMLData) {
		
	}
	
}
