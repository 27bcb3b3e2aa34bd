/*
 * Shows the details of one lesson, taken from the "class_detail" Serializable extra that
 * MyClassActivity puts into its Intent. initUI first reads that extra, then binds the text views
 * and fills them from the object. It then loads the lesson icon through ImageLoader with a 100 ms
 * fade-in. The activity must be started with this extra present; otherwise getExtras or the object
 * is null and initUI throws before anything is shown.
 */
package com.vallanor.impay.score;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class MyClassDetailActivity extends BaseActivity {
	private LessionDetail classDetail ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_class_detail_activity);
		initTitle("课程详情");
		initUI();
	}
	
	
	DisplayImageOptions options;
	public void initUI()
	{
		// Cast straight to LessionDetail, so the extra must be one; any other type throws
		// ClassCastException.
		classDetail = (LessionDetail)getIntent().getExtras().getSerializable("class_detail");
		// The same caching and placeholder setup as the list screen, plus a 100 ms fade-in when
		// the image appears.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED) 
		.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
		.displayer(new FadeInBitmapDisplayer(100))
		.build();
		
		tv_class_name = (TextView) findViewById(R.id.tv_class_name);
		tv_class_teacher = (TextView) findViewById(R.id.tv_class_teacher);
		tv_class_id = (TextView) findViewById(R.id.tv_class_id);
		tv_class_pnumber = (TextView) findViewById(R.id.tv_class_pnumber);
		tv_class_date= (TextView)findViewById(R.id. tv_class_date);
		tv_class_address= (TextView)findViewById(R.id. tv_class_address);
		
		iv_icon_img = (CustomImageView)findViewById(R.id. iv_icon_img);
		
		tv_class_name.setText(classDetail.getLessionName());
		// Shows the raw lesson id string as received from the server.
		tv_class_id.setText(classDetail.getLessionId());
		tv_class_teacher.setText(classDetail.getLessionSpeaker());
		tv_class_address.setText(classDetail.getLessionAddress());
				
		// The date view shows lessionTime, because the loader leaves lessionDate empty.
		tv_class_date.setText(classDetail.getLessionTime());
		
		// The required points appear exactly as the server sent them, with no formatting.
		tv_class_pnumber.setText(classDetail.getpNumber());
		
		ImageLoader.getInstance().displayImage(classDetail.getLessionIcon(),
				iv_icon_img, options);
	}
	
	private CustomImageView iv_icon_img;
	private TextView   tv_class_name;
	private TextView tv_class_address;
	private TextView tv_class_date;
	private TextView tv_class_id;
	private TextView tv_class_teacher;
	private TextView tv_class_pnumber;
	/**
	 * Has an empty body, so calling it changes nothing.
	 */
	public void initData()
	{
		
	}
	@Override
	protected void handleResult(EpaymentXMLData epaymentXMLData) {
	}

}
