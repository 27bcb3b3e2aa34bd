/*
 * Builds the home screen: a banner gallery that advances on its own, fed by a picture list from
 * the server, and a one-page ViewPager whose grid menus open the app's features. onCreate wires
 * the views, restores cached instruction data and sends a GetUserInstruction request through the
 * BaseActivity action machinery. It also starts an async fetch of banner metadata; that callback
 * loads each bitmap into bmpMap. A grid tap plays an animation, then moveToView dispatches on the
 * item label: it starts an activity, swaps in a sub-menu, or queues a server request whose reply
 * returns to handleResult. Banner state (picNum, picIdList, linkPicMap, bmpMap, galleryCurrent) is
 * shared by the gallery adapter, the selection and click listeners and the auto-advance thread.
 */
package com.vallanor.impay.ui.rongfutong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.base.OemConfigure;
import com.vallanor.impay.bbpos.blue.BbposM188Activity;
import com.vallanor.impay.blue.BlueSearchCheckAcivity;
import com.vallanor.impay.cardassistant.CardAssistantMainActivity;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.flight.FlightQueryActivity;
import com.vallanor.impay.game.GamePayActivity;
import com.vallanor.impay.giftbag.GiftAdvertiseActivity;
import com.vallanor.impay.giftbag.GiftBagHomeAcivity;
import com.vallanor.impay.hotel.AsyncImageLoader;
import com.vallanor.impay.hotel.HotelSearchActivity;
import com.vallanor.impay.itron.blue.ItronBlueAcivity;
import com.vallanor.impay.laterpay.GeneralAsyncTask;
import com.vallanor.impay.laterpay.MyUtils;
import com.vallanor.impay.laterpay.TrafficTicketActivity;
import com.vallanor.impay.malepay.MalePayActivity;
import com.vallanor.impay.myblue.MyBlueAcivity;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.protocol.NoticeResponse;
import com.vallanor.impay.qb.QbPayActivity;
import com.vallanor.impay.service.HeadsetPlugReceiver;
import com.vallanor.impay.train.TrainQueryActivity;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.v50.V50BlueActivity;
import com.vallanor.impay.widget.CustomGallery;
import com.vallanor.impay.widget.PageIndicatorView;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.parser.ParseException;

public class HomeIPosKsbActivity extends BaseActivity {

	/**
	 * One grid adapter per menu page; the number passed to each constructor (1000, 2000, 3000,
	 * 5000, 6000) decides which itemArr array it reads.
	 */
	private MyAdapter adapter1;
	private MyAdapter adapter2;
	private MyAdapter adapter3;
	private MyAdapter adapter5;
	private MyAdapter adapter6;
	private GeneralAsyncTask asyncTask;
	/**
	 * Banner bitmaps keyed by picture id, filled one at a time by the image loader callback;
	 * ImageAdatper shows them only once all picNum bitmaps are present.
	 */
	private TreeMap<String, Bitmap> bmpMap;
	private CustomGallery gallery;

	private HeadsetPlugReceiver headsetPlugReceiver;
	private ImageAdatper imageAdatper;

	private ImageView image_ksb;
	private ImageView image_yjzf;
	private View include;
	/**
	 * Menu entries from string-array resources, each written as "title:drawableName"; the text
	 * before the colon is both the grid label and the key moveToView matches on, and the text
	 * after it names the icon drawable.
	 */
	private String itemArr1[];
	private String itemArr2[];
	private String itemArr3[];
	private String itemArr5[];
	private String itemArr6[];
	private RelativeLayout layout_banner;
	private LinearLayout line_ksb;
	private LinearLayout line_yjzf;
	/**
	 * Maps a picture id to its click-through link; only pictures whose linkPic was non-empty get
	 * an entry, so a missing key means the banner item is not clickable.
	 */
	private HashMap<String, String> linkPicMap;
	private List<View> listViews;
	private LayoutInflater mInflater;
	private SharedPreferences mSettings;
	private ViewPager mPager;

	private PageIndicatorView pIndicatorView;
	private List<String> picIdList;// 图片对应id
	/**
	 * The list passed to ImageAdatper in onCreate is the one that adapter's constructor assigns to
	 * this field; getBmpList appends bitmaps to it.
	 */
	private List<Bitmap> picList;
	private TextView tv_ksb;
	private TextView tv_yjzf;

	/**
	 * Milliseconds pageCurrentThead sleeps between automatic banner advances.
	 */
	private int sleepTime = 3000;
	/**
	 * Real banner index, folded from the gallery's virtual position modulo picNum; read by the
	 * page indicator and the bitmap lookup.
	 */
	private int galleryCurrent = 0;

	private int index = 0;

	public ArrayList<NoticeInfo> introList = null;
	/**
	 * Number of cached notices, recomputed by updateMessage.
	 */
	private int noticeNum = 0;
	private int picNum = 0;// 图片总张数

	private String price = "";
	private String branchremark = "";
	String agent = "";

	/**
	 * Result code 128 from a child closes the home screen as well; any other result that carries
	 * data refreshes the cached notice count. super runs afterwards on both paths.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 128) {
			finish();
		} else {
			if (data != null) {
				updateMessage();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the notice JSON cached in preferences under "notice" plus the bound phone number and
	 * stores its entry count in noticeNum. A blank cache leaves noticeNum at its previous value,
	 * and a parse failure is only printed.
	 */
	private void updateMessage() {
		String phone = mSettings.getString("BINDPHONENUM", "");
		int noticeNew = 0;
		String noticeStr = mSettings.getString("notice" + phone, "");
		LogUtil.printInfo(noticeStr);
		if (!StringUtils.isBlank(noticeStr)) {
			NoticeResponse noticeResponse = new NoticeResponse();
			try {
				noticeResponse.parseResponse(noticeStr);
				noticeNum = noticeResponse.getList().size();
				for (int i = 0; i < noticeNum; i++) {
					if (noticeResponse.getList().get(i).getTag() == 1) {
						noticeNew++;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		LogUtil.printInfo(Integer.toString(noticeNum));
	}

	/**
	 * The receiver instance is kept in a field so onDestroy can unregister that same object.
	 */
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_ipos_ksb);
		picList = new ArrayList<Bitmap>();

		picIdList = new ArrayList<String>();

		linkPicMap = new HashMap<String, String>();

		bmpMap = new TreeMap<String, Bitmap>();

		layout_banner = (RelativeLayout) findViewById(R.id.layout_banner);
		RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) layout_banner.getLayoutParams();
		// Banner height is 7/16 of the screen width, divided first in integer math: a 1080-pixel
		// width gives 1080 / 16 = 67, times 7 = 469, not 472.
		int adHeight = MyUtils.getScreenWidth(this) / 16 * 7;
		adParams.height = adHeight;
		layout_banner.setLayoutParams(adParams);

		line_ksb = (LinearLayout) findViewById(R.id.line_ksb);
		line_yjzf = (LinearLayout) findViewById(R.id.line_yjzf);
		image_yjzf = (ImageView) findViewById(R.id.image_yjzf);
		image_ksb = (ImageView) findViewById(R.id.image_ksb);
		tv_ksb = (TextView) findViewById(R.id.tv_ksb);
		tv_yjzf = (TextView) findViewById(R.id.tv_yjzf);

		// A header bar resets to the main menu only while its label still shows its default title;
		// viewPagerHmAll5 writes those same default titles back.
		line_ksb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (tv_ksb.getText().toString().equals("快刷宝便民通道")) {
					viewPagerHmAll5();
				}
			}
		});
		line_yjzf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (tv_yjzf.getText().toString().equals("快乐宝惠民通道")) {
					viewPagerHmAll5();
				}
			}
		});

		gallery = (CustomGallery) this.findViewById(R.id.gallery);
		pIndicatorView = (PageIndicatorView) this.findViewById(R.id.pageindView);
		registerHeadsetPlugReceiver();
		imageAdatper = new ImageAdatper(HomeIPosKsbActivity.this);
		imageAdatper.setPicList(picList);
		gallery.setAdapter(imageAdatper);
		gallery.setOnItemSelectedListener(new cGallerySelectedListener());
		// Positions are virtual because the adapter reports Integer.MAX_VALUE items. pos % picNum
		// gives the real index: with 3 pictures, pos 7 maps to index 1, and that index's id is
		// looked up in linkPicMap. Nothing happens before banner data arrives or when the picture
		// has no link.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (picNum > 0) {
					int index = pos % picNum;
					if (picIdList.size() > 0) {
						String picId = picIdList.get(index);

						if (linkPicMap.containsKey(picId)) {
							String url = linkPicMap.get(picId);

							if (!TextUtils.isEmpty(url)) {
								Intent it = new Intent(HomeIPosKsbActivity.this, GiftAdvertiseActivity.class);
								it.putExtra("ad_url", url);
								startActivity(it);
							}
						}
					}
				}
			}
		});
		// Instruction entries cached by an earlier run become the starting introList, so
		// handleResult can merge server updates into them.
		mSettings = this.getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		if (!StringUtils.isBlank(mSettings.getString("intro", ""))) {
			IntroduceResponse introResponse = new IntroduceResponse();
			try {
				introResponse.parseResponse(mSettings.getString("intro", ""));
				introList = introResponse.getList();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		initNetwork();
		payInfo.setDoAction("GetUserInstruction");
		include = findViewById(R.id.include);
		// params is cleared so this request carries only the instrVersion entry. When no version
		// is stored yet, "0.0.0" is saved first and sent. The reply reaches handleResult with
		// doAction GetUserInstruction.
		params.clear();
		if (StringUtils.isBlank(mSettings.getString("introduce_code", ""))) {
			mSettings.edit().putString("introduce_code", "0.0.0").commit();
		}
		AddHashMap("instrVersion", mSettings.getString("introduce_code", ""));
		payInfo.setParam(params);
		startAction(getResources().getString(R.string.msg_wait_to_load), true);

		// The arrays must be loaded before InitViewPager, because the main page's adapter reads
		// itemArr6 for its count and labels.
		itemArr1 = getResources().getStringArray(R.array.page_1);
		itemArr2 = getResources().getStringArray(R.array.page_2);
		itemArr3 = getResources().getStringArray(R.array.page_3);
		itemArr5 = getResources().getStringArray(R.array.page_5);
		itemArr6 = getResources().getStringArray(R.array.page_6);

		InitViewPager();

		// Fetches banner metadata with the progress dialog hidden. The callback expects a JSON
		// object whose "message" field is itself a JSON string holding resultCode. Only "0000"
		// with a non-empty newsPictures array goes on. Any exception is swallowed, and the banner
		// keeps its loading placeholders.
		asyncTask = new GeneralAsyncTask(HomeIPosKsbActivity.this, GeneralAsyncTask.TASKTYPE.GET,
				null, Constants.NEWS_URL + "YJShowHomePic2App?appuser="
						+ Constants.APPUSER, null, new GeneralAsyncTask.ICallback() {
					@Override
					public void onCallback(String result) {

						try {
							if (result != null) {
								JSONObject obj = new JSONObject(result);
								String message = obj.getString("message");
								JSONObject result_json = new JSONObject(message);
								String resultCode = result_json.getString("resultCode");

								if ("0000".equals(resultCode)) {
									JSONArray ary = obj
											.getJSONArray("newsPictures");

									if (ary.length() > 0) {

										// picNum is set before any image arrives, so the adapter
										// keeps showing the loading drawable until bmpMap holds
										// that many bitmaps.
										picNum = ary.length();

										for (int i = 0; i < ary.length(); i++) {
											JSONObject item = ary
													.getJSONObject(i);
											String picId = item.getString("id");
											picIdList.add(picId);

											String url = Constants.NEWS_URL + "showHomePic?id="
													+ picId;

											String linkPic = item.getString("linkPic");

											if (!TextUtils.isEmpty(linkPic)) {
												linkPicMap.put(picId, linkPic);
											}

											// Each image URL ends in "id=" plus the picture id.
											// The callback keys bmpMap by the text after the last
											// '=', which equals picId as long as the id has no '='
											// in it. The bmpMap null check skips bitmaps that
											// arrive after onDestroy has released the map.
											AsyncImageLoader
													.loadBitmap(
															url,
															new AsyncImageLoader.ImageCallback() {

																@Override
																public void imageLoaded(
																		Bitmap bitmap,
																		String imageUrl) {

																	if (bitmap != null && bmpMap != null) {
																		String key = imageUrl
																				.substring(
																						imageUrl.lastIndexOf("=") + 1,
																						imageUrl.length());
																		bmpMap.put(
																				key,
																				bitmap);
																		imageAdatper.notifyDataSetChanged();
																	}
																}
															});
										}

										pIndicatorView.setTotalPage(picNum);
										pIndicatorView.setCurrentPage(0);

										// A new auto-advance thread starts each time this callback
										// succeeds; it keeps running until onDestroy sets
										// isRunning to false.
										new pageCurrentThead().start();
									}
								}
							}

						} catch (Exception e) {

						}
					}

				});
		asyncTask.setTaskHideProgressDialog(true);
		asyncTask.execute();
		OemConfigure.getOemConfigure(getApplicationContext());
		// While frist_start is 0 the prompt appears on every launch; only pressing OK in
		// pleaseCheckDevice stores 1.
		int frist_start = mSettings.getInt("frist_start", 0);
		if (frist_start == 0) {
			pleaseCheckDevice("首次登陆请在(更多-刷卡器自助检测)选择您正确的刷卡器类型");

		}
	}

	/**
	 * The dialog cannot be cancelled and the search key is consumed, so OK is the only way out. OK
	 * records the prompt as seen and opens the swiper self-check screen; when Constants.APPUSER is
	 * "ksb" a separate self-check activity is used.
	 */
	private void pleaseCheckDevice(String msg) {
		AlertDialog alear = new AlertDialog.Builder(HomeIPosKsbActivity.this).setTitle(R.string.hint_info)
				.setIcon(R.drawable.icon_failed).setMessage(msg)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mSettings.edit().putInt("frist_start", 1).commit();
						if (!Constants.APPUSER.equals("ksb")) {
							Intent it = new Intent(HomeIPosKsbActivity.this, SelfCheckSwiperActivity.class);
							HomeIPosKsbActivity.this.startActivity(it);
						} else {
							Intent it = new Intent(HomeIPosKsbActivity.this, SelfKsbCheckSwiperActivity.class);
							HomeIPosKsbActivity.this.startActivity(it);
						}
					}
				}).show();
		alear.setCancelable(false);
		alear.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else
					return false;
			}
		});
	}

	/**
	 * Navigation waits for the scale animation to finish; onAnimationEnd passes the label part of
	 * ary[pos], the text before the first colon, to moveToView.
	 */
	private void setAnimation1(final AdapterView<?> adapterView, View view, final String[] ary, final int pos) {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.scale1);
		adapterView.postInvalidate();
		view.startAnimation(shake);
		shake.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				moveToView(ary[pos].split(":")[0]);
			}
		});
	}

	/**
	 * Each page builder inflates a fresh grid. Its click listener reads the matching itemArr, so
	 * the array and the adapter's page number must stay paired or labels and actions will
	 * disagree.
	 */
	private View getViewBmjr1() {
		View v1 = mInflater.inflate(R.layout.main_ipos_menu, null);
		GridView gv1 = (GridView) v1.findViewById(R.id.gridView1);
		adapter1 = new MyAdapter(HomeIPosKsbActivity.this, 1000);
		gv1.setAdapter(adapter1);
		gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setAnimation1(parent, view, itemArr1, position);
			}
		});
		return v1;
	}

	private View getViewBmsh2() {
		View v2 = mInflater.inflate(R.layout.main_ipos_menu, null);
		GridView gv2 = (GridView) v2.findViewById(R.id.gridView1);
		adapter2 = new MyAdapter(HomeIPosKsbActivity.this, 2000);
		gv2.setAdapter(adapter2);
		gv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setAnimation1(parent, view, itemArr2, position);
			}
		});
		return v2;
	}

	private View getViewBmsl3() {
		View v3 = mInflater.inflate(R.layout.main_ipos_menu, null);
		GridView gv3 = (GridView) v3.findViewById(R.id.gridView1);
		adapter3 = new MyAdapter(HomeIPosKsbActivity.this, 3000);
		gv3.setAdapter(adapter3);
		gv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setAnimation1(parent, view, itemArr3, position);
			}
		});
		return v3;
	}

	private View getViewHmGl4() {
		View v5 = mInflater.inflate(R.layout.main_ipos_menu, null);
		GridView gv5 = (GridView) v5.findViewById(R.id.gridView1);
		adapter5 = new MyAdapter(HomeIPosKsbActivity.this, 5000);
		gv5.setAdapter(adapter5);
		gv5.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setAnimation1(parent, view, itemArr5, position);
			}
		});
		return v5;
	}

	private View getViewHmAll5() {
		// The main page uses its own layout, and its page number 6000 makes MyAdapter lay out
		// cells twice as wide.
		View v6 = mInflater.inflate(R.layout.main_ipos_menu_ksb, null);
		GridView gv6 = (GridView) v6.findViewById(R.id.gridView1);
		adapter6 = new MyAdapter(HomeIPosKsbActivity.this, 6000);
		gv6.setAdapter(adapter6);
		gv6.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setAnimation1(parent, view, itemArr6, position);
			}
		});
		return v6;
	}

	/**
	 * mInflater must be set before getViewHmAll5 runs. The pager always holds exactly one page,
	 * and it starts with the main menu.
	 */
	private void InitViewPager() {
		listViews = new ArrayList<View>();
		mPager = (ViewPager) findViewById(R.id.vp_menu);
		mInflater = getLayoutInflater();
		listViews.add(getViewHmAll5());
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
	}

	/**
	 * Switching to a sub-menu replaces the single page and installs a new adapter instead of
	 * notifying the old one. It then puts the chosen title, a changed background and an icon on
	 * the yjzf header.
	 */
	private void viewPagerBmjr1(String title) {
		listViews.clear();
		listViews.add(getViewBmjr1());
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		tv_yjzf.setText(title);
		line_yjzf.setBackgroundResource(R.drawable.image_ksb_change);
		image_yjzf.setImageResource(R.drawable.icon_yjzf_bmjr);
	}

	private void viewPagerBmsh2(String title) {
		listViews.clear();
		listViews.add(getViewBmsh2());
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		tv_yjzf.setText(title);
		line_yjzf.setBackgroundResource(R.drawable.image_ksb_change);
		image_yjzf.setImageResource(R.drawable.icon_yjzf_bmsh);
	}

	private void viewPagerBmsl3(String title) {
		listViews.clear();
		listViews.add(getViewBmsl3());
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		tv_yjzf.setText(title);
		line_yjzf.setBackgroundResource(R.drawable.image_ksb_change);
		image_yjzf.setImageResource(R.drawable.icon_yjzf_bmsl);
	}

	/**
	 * Restores the main menu and both headers to their default titles, backgrounds and icons; the
	 * header click listeners compare against these default strings.
	 */
	private void viewPagerHmAll5() {
		listViews.clear();
		listViews.add(getViewHmAll5());
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		tv_yjzf.setText("快乐宝惠民通道");
		tv_ksb.setText("快刷宝便民通道");
		line_yjzf.setBackgroundResource(R.drawable.line_yjzf_bg);
		line_ksb.setBackgroundResource(R.drawable.line_ksb_bg);
		image_yjzf.setImageResource(R.drawable.image_yjzf_bg);
		image_ksb.setImageResource(R.drawable.image_ksb_bg);
	}

	/**
	 * Unlike the other sub-menus, this one marks the ksb header rather than the yjzf header.
	 */
	private void viewPagerHmGl4(String title) {
		listViews.clear();
		mInflater = getLayoutInflater();
		listViews.add(getViewHmGl4());
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		tv_ksb.setText(title);
		line_ksb.setBackgroundResource(R.drawable.image_ksb_change);
		image_ksb.setImageResource(R.drawable.icon_ksb_jfgl);
	}

	/**
	 * Opens WaitToReleaseActivity with the given text as its "title" extra; several menu entries
	 * use it in place of a feature screen.
	 */
	public void showWaitingRelease(String titleStr) {
		Intent it = new Intent(HomeIPosKsbActivity.this, WaitToReleaseActivity.class);
		it.putExtra("title", titleStr);
		startActivity(it);
	}

	/**
	 * Back is consumed and shows a quit confirmation: OK finishes and ends the process with
	 * System.exit(0), while cancel leaves everything as it was. Other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(HomeIPosKsbActivity.this).setTitle(R.string.app_name).setIcon(R.drawable.icon)
					.setMessage(R.string.msg_app_quit).setNegativeButton(R.string.button_cancel, null)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
							System.exit(0);
						}
					}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Coming back from another activity refreshes noticeNum from the cache before the normal
	 * restart handling.
	 */
	@Override
	protected void onRestart() {
		updateMessage();
		super.onRestart();
	}

	@Override
	protected void onPause() {
		System.gc();
		super.onPause();
	}

	/**
	 * Clearing isRunning stops pageCurrentThead after its current sleep. Non-empty bitmap
	 * collections are emptied and nulled, and the image callback checks bmpMap for null before
	 * using it.
	 */
	@Override
	protected void onDestroy() {

		isRunning = false;
		unregisterReceiver(headsetPlugReceiver);
		if (picList != null && picList.size() > 0) {
			picList.clear();
			picList = null;
		}
		if (bmpMap != null && bmpMap.size() > 0) {
			bmpMap.clear();
			bmpMap = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void AddHashMap(String key, String value) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("value", value);
		params.add(map);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		if ("GetUserInstruction".equals(payInfo.getDoAction())) {
			LogUtil.printInfo("action=" + payInfo.getDoAction());
			IntroduceResponse introResponse = new IntroduceResponse();
			try {
				LogUtil.printInfo(mEXMLData.getJSONData());
				// The reply is read from mEXMLData, not from the xmlData argument.
				introResponse.parseResponse(mEXMLData.getJSONData());
				if (introResponse.getResultCode().equals("0000")) {
					if (!StringUtils.isBlank(introResponse.getVersion())) {
						LogUtil.printInfo(introResponse.getVersion());
						// Storing the returned version makes the next GetUserInstruction request
						// send it as instrVersion.
						mSettings.edit().putString("introduce_code", introResponse.getVersion()).commit();
					}
					if (introResponse.getList() != null) {
						if (introList == null || introList.isEmpty()) {
							introList = introResponse.getList();
						} else {
							// Merges by code. An incoming entry overwrites the content of the
							// first cached entry with the same code. If the scan reaches the last
							// of the original introNum entries without a match, the entry is
							// appended. Example: cached codes [A, B], incoming B then C: B updates
							// index 1; C matches nothing, so the list becomes [A, B, C].
							int introNum = introList.size();
							for (int i = 0; i < introResponse.getList().size(); i++) {
								for (int j = 0; j < introNum; j++) {
									if (introResponse.getList().get(i).getCode()
											.equals(introList.get(j).getCode())) {
										introList.get(j).setContent(
												introResponse.getList().get(i).getContent());
										break;
									}
									// no cached entry matched: append the new one
									if (j == introNum - 1) {
										introList.add(introResponse.getList().get(i));
									}
								}
							}
						}

						// Rebuilds the cache JSON: a resultBean array of instrContent/instrCode
						// objects plus a result object with resultCode "0000" and message
						// "success". It is stored under the "intro" key that onCreate parses on
						// the next launch.
						if (introList != null) {
							JSONObject jsonObject = new JSONObject();
							JSONArray array = new JSONArray();
							for (int i = 0; i < introList.size(); i++) {
								NoticeInfo info = introList.get(i);
								LogUtil.printInfo(info.getCode());
								JSONObject noticeObject = new JSONObject();
								noticeObject.put("instrContent", info.getContent());
								noticeObject.put("instrCode", info.getCode());
								array.put(noticeObject);
							}
							jsonObject.put("resultBean", array);
							JSONObject resultObject = new JSONObject();
							resultObject.put("resultCode", "0000");
							resultObject.put("message", "success");
							jsonObject.put("result", resultObject);
							mSettings.edit().putString("intro", jsonObject.toString()).commit();
							LogUtil.printInfo(jsonObject.toString());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Reached for every action except GetUserInstruction; the target screen receives the
			// reply JSON unparsed.
			Intent it = new Intent(HomeIPosKsbActivity.this, RecvBankListActivity.class);
			it.putExtra("bankInfo", xmlData.getJSONData());
			it.putExtra("activity", Integer.toString(index));
			it.putExtra("bindType", payInfo.getCardType());
			startActivity(it);
		}
	}

	/**
	 * Reports Integer.MAX_VALUE items so the gallery can scroll without end; every position is
	 * folded modulo picNum into a real picture index.
	 */
	class ImageAdatper extends BaseAdapter {
		private class ViewHolder {
			ImageView img;
		}

		private List<Bitmap> bmpList;
		private Context mContext;

		public ImageAdatper(Context context) {
			this.mContext = context;
			// This assigns the outer activity's picList field, not a field of the adapter;
			// onCreate then passes this new list to setPicList.
			picList = new ArrayList<Bitmap>();
		}

		public void setPicList(List<Bitmap> picList) {
			this.bmpList = picList;
		}

		/**
		 * Indexes the outer picList, which getBmpList fills in bmpMap key order.
		 */
		public Bitmap getBmpPos(int pos) {
			return picList.get(pos);
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.list_item_ad, null);

				viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView1);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The virtual position is folded here too, so galleryCurrent also changes whenever a
			// view is built, not only when the selection changes.
			if (picNum > 0) {
				galleryCurrent = position % picNum;
			}

			Bitmap bitmap = null;

			// A bitmap is shown only after every picture has loaded (bmpMap.size() == picNum);
			// until then the loading drawable is used. The lookup goes through picIdList, so the
			// displayed order follows the server order, not the TreeMap's sorted key order.
			if (bmpList != null && bmpMap != null && bmpMap.size() > 0 && bmpMap.size() == picNum) {

				getBmpList();

				bitmap = bmpMap.get(picIdList.get(galleryCurrent));

			}

			if (bitmap == null) {
				viewHolder.img.setBackgroundResource(R.drawable.pic_loading);
			} else {
				viewHolder.img.setImageBitmap(bitmap);
			}

			return convertView;
		}

	}

	/**
	 * The page number chosen at construction selects the item array; a number outside the five
	 * known values gives a count of 0.
	 */
	class MyAdapter extends BaseAdapter {
		public MyAdapter(Context context, int index) {
			this.context = context;
			pageIndex = index;
		}

		@Override
		public int getCount() {
			int num = 0;
			if (pageIndex == 1000) {
				num = itemArr1.length;
			} else if (pageIndex == 2000) {
				num = itemArr2.length;
			} else if (pageIndex == 3000) {
				num = itemArr3.length;
			} else if (pageIndex == 5000) {
				num = itemArr5.length;
			} else if (pageIndex == 6000) {
				num = itemArr6.length;
			}
			return num;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.menu_item, null);

				// A cell's side is a quarter of the screen width after three 1-dp gaps. With a
				// 1080 px screen and 1 dp = 3 px, that is (1080 - 9) / 4 = 267, so main-page cells
				// are 534 by 267.
				int height = (MyUtils.getScreenWidth((Activity) context) - MyUtils.Dp2Px(context, 1) * 3) / 4;
				System.out.println("--->height:" + height);
				AbsListView.LayoutParams param;
				if (pageIndex != 6000) {
					param = new AbsListView.LayoutParams(height, height);
					convertView.setLayoutParams(param);
				} else {
					param = new AbsListView.LayoutParams(height * 2, height);
					convertView.setLayoutParams(param);
				}

				viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
				viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every entry must contain a colon: index 0 becomes the label, and index 1 is resolved
			// as a drawable name in this package through getIdentifier.
			if (pageIndex == 1000) {
				viewHolder.title.setText(itemArr1[position].split(":")[0]);
				int id = getResources().getIdentifier(itemArr1[position].split(":")[1], "drawable", getPackageName());
				viewHolder.icon.setBackgroundResource(id);
			} else if (pageIndex == 2000) {
				viewHolder.title.setText(itemArr2[position].split(":")[0]);
				int id = getResources().getIdentifier(itemArr2[position].split(":")[1], "drawable", getPackageName());
				viewHolder.icon.setBackgroundResource(id);
			} else if (pageIndex == 3000) {
				viewHolder.title.setText(itemArr3[position].split(":")[0]);
				int id = getResources().getIdentifier(itemArr3[position].split(":")[1], "drawable", getPackageName());
				viewHolder.icon.setBackgroundResource(id);
			} else if (pageIndex == 5000) {
				viewHolder.title.setText(itemArr5[position].split(":")[0]);
				int id = getResources().getIdentifier(itemArr5[position].split(":")[1], "drawable", getPackageName());
				viewHolder.icon.setBackgroundResource(id);
			} else {
				viewHolder.title.setText(itemArr6[position].split(":")[0]);
				int id = getResources().getIdentifier(itemArr6[position].split(":")[1], "drawable", getPackageName());
				viewHolder.icon.setBackgroundResource(id);
			}
			return convertView;
		}

		class ViewHolder {
			Button btnIcon;
			ImageView icon;
			RelativeLayout relativeLayout1;
			TextView title;
		}

		private int pageIndex = 0;
		private Context context;
	}

	/**
	 * ViewPager适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Holds the activity's own listViews list rather than a copy, which is why each page
		 * switch clears that list and installs a fresh adapter.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the stored view at index 0 and returns the view itself as the page key;
		 * isViewFromObject then matches keys by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	/**
	 * 滑动停滞时的处理
	 */
	class cGallerySelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Folds the selected virtual position modulo picNum and moves the page indicator. Before
		 * banner data arrives, galleryCurrent keeps its last value.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (picNum > 0) {
				galleryCurrent = position % picNum;
			}
			pIndicatorView.setCurrentPage(galleryCurrent);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * The Handler is created during field initialisation on the UI thread, so selection changes
	 * posted by the background thread run there. From position picNum - 1 it jumps back to 0;
	 * otherwise it advances by one.
	 */
	Handler sleepHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (gallery.getSelectedItemPosition() == picNum - 1) {
				gallery.setSelection(0);
			} else {
				gallery.setSelection(gallery.getSelectedItemPosition() + 1);
			}
		}
	};

	/**
	 * Sleeps sleepTime ms, then posts one message, for as long as isRunning holds. An interrupt is
	 * only printed and the loop continues.
	 */
	class pageCurrentThead extends Thread {
		@Override
		public void run() {
			while (isRunning) {
				try {
					sleep(sleepTime);

					sleepHandler.sendEmptyMessage(0);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Appends every bitmap in bmpMap, in key order, to picList; getView calls it each time all
	 * bitmaps are present.
	 */
	private void getBmpList() {
		Set<String> keySet = bmpMap.keySet();

		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			String key = iter.next();

			picList.add(bmpMap.get(key));
		}
	}

	/**
	 * Dispatches on the grid label. A label that matches no branch does nothing.
	 */
	private void moveToView(String title) {
		if (title.equals("当面付款")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, ImToPayActivity.class);
			startActivity(it);
		} else if (title.equals("手机号付款")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, ImToPayMobileActivity.class);
			startActivity(it);
		} else if (title.equals("余额查询")) {
			// swiper_mode is read from BaseActivity's static mSettings. Mode 0 opens the swiper
			// self-check. Each listed mode has its own reader activity that gets payInfo and
			// reports back to onActivityResult with request code 0. Any other mode uses
			// CommonPayConfirmActivity.
			int deviceType = BaseActivity.mSettings.getInt("swiper_mode", 0);
			payInfo.setDoAction("BankCardBalance");
			payInfo.setOrderId("0000000000000000");
			payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
			if (deviceType == 0) {
				Intent it = new Intent(HomeIPosKsbActivity.this, SelfCheckSwiperActivity.class);
				startActivity(it);
			} else if (deviceType == 3006 || deviceType == 3011) {
				Intent it = new Intent(HomeIPosKsbActivity.this, BlueSearchCheckAcivity.class);
				it.putExtra("payInfo", payInfo);
				startActivityForResult(it, 0);
			} else if (deviceType == 3010) {
				Intent it = new Intent(HomeIPosKsbActivity.this, V50BlueActivity.class);
				it.putExtra("payInfo", payInfo);
				startActivityForResult(it, 0);
			} else if (deviceType == 3009) {
				Intent it = new Intent(HomeIPosKsbActivity.this, BbposM188Activity.class);
				it.putExtra("payInfo", payInfo);
				startActivityForResult(it, 0);
			} else if (deviceType == 3008) {
				Intent it = new Intent(HomeIPosKsbActivity.this, ItronBlueAcivity.class);
				it.putExtra("payInfo", payInfo);
				startActivityForResult(it, 0);
			} else if (deviceType == 3007) {
				Intent it = new Intent(HomeIPosKsbActivity.this, MyBlueAcivity.class);
				it.putExtra("payInfo", payInfo);
				startActivityForResult(it, 0);
			} else {
				Intent it = new Intent(HomeIPosKsbActivity.this, CommonPayConfirmActivity.class);
				it.putExtra("payInfo", payInfo);
				startActivityForResult(it, 0);
			}
		} else if (title.equals("信用卡助手")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, CardAssistantMainActivity.class);
			startActivity(it);
		} else if (title.equals("信用卡还款")) {
			// Queues a card-list request whose payInfo fields and params entries carry the same
			// values. The reply lands in handleResult's RecvBankListActivity branch. The next
			// branch differs only in bind type "02".
			payInfo.setDoAction("GetBankCardList2");
			payInfo.setCardType("04");
			payInfo.setCardIdx("00");
			payInfo.setCardNum("05");
			AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
			AddHashMap("bindType", "04");
			AddHashMap("cardIdx", "00");
			AddHashMap("cardNum", "05");
			startAction(getResources().getString(R.string.msg_wait_to_query), true);
		} else if (title.equals("转账汇款")) {
			payInfo.setDoAction("GetBankCardList2");
			payInfo.setCardType("02");
			payInfo.setCardIdx("00");
			payInfo.setCardNum("05");
			AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
			AddHashMap("bindType", "02");
			AddHashMap("cardIdx", "00");
			AddHashMap("cardNum", "05");
			startAction(getResources().getString(R.string.msg_wait_to_query), true);
		} else if (title.equals("大额收款")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, ImReceivePayActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("极速转账")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, FastTransferActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("ATM转账")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, ATMTransferActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("转账")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, TransferListActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("手机充值")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, MobileRechargeActivity.class);
			startActivity(it);
		} else if (title.equals("支付宝直充")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, AlipayRechargeActivity.class);
			startActivity(it);
		} else if (title.equals("彩票")) {
			// A missing or "0" authFlag blocks this entry with a toast instead of opening it.
			if (mSettings.getString("authFlag", "0").equals("0")) {
				showToastInfo(getApplicationContext(), getResources().getString(R.string.msg_error_fill_userinfo), Toast.LENGTH_SHORT);
			} else {
				Intent it = new Intent(HomeIPosKsbActivity.this, LotteryTicketActivity.class);
				startActivity(it);
			}
		} else if (title.equals("公共缴费")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, MalePayActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("电影票")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, MoiveActivity.class);
			it.putExtra("url", "http://m.spider.com.cn/movie_home.html?utm_campaign=PRB_AD_linkacn_yjdypwp_20140724"
					+ "&utm_medium=PRB_AD&utm_source=linkacn");
			startActivity(it);
		} else if (title.equals("游戏充值")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, GamePayActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("Q币充值")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, QbPayActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("交罚办理")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, TrafficTicketActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("京东")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, QuqiTaobaoPayActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("天猫")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, QuqiTaobaoPayActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("一号店")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, QuqiTaobaoPayActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("携程")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, QuqiTaobaoPayActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("火车票")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, TrainQueryActivity.class);
			startActivity(it);
		} else if (title.equals("飞机票")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, FlightQueryActivity.class);
			startActivity(it);
		} else if (title.equals("酒店预订")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, HotelSearchActivity.class);
			startActivity(it);
		} else if (title.equals("订单支付")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, QueryOrderActivity.class);
			startActivity(it);
		} else if (title.equals("快乐宝充值")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, KsbRechargeInfoActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("快乐宝查询")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, KsbUserInfoActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("快乐宝理财")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, KsbWebviewActivity.class);
			it.putExtra("title", title);
			it.putExtra("url", "http://203.0.113.20:1001/pages/shuoming.jsp");
			startActivity(it);
		} else if (title.equals("快乐宝使用")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, KsbWebviewActivity.class);
			it.putExtra("title", title);
			it.putExtra("url", "http://passport.points.example:1000/Login.aspx/");
			startActivity(it);
		} else if (title.equals("城市消费导航")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, KsbWebviewActivity.class);
			it.putExtra("title", title);
			it.putExtra("url", "http://nav.points.example:1000/");
			startActivity(it);
		} else if (title.equals("积分商城")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, KsbWebviewActivity.class);
			it.putExtra("title", title);
			it.putExtra("url", "http://mall.points.example:1000/");
			startActivity(it);
		} else if (title.equals("积分提现")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, KsbWebviewActivity.class);
			it.putExtra("title", title);
			it.putExtra("url", "http://member.points.example:1000/LoginMobile.aspx");
			startActivity(it);
		} else if (title.equals("免费礼包")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, GiftBagHomeAcivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("红包商城")) {
			Intent it = new Intent(HomeIPosKsbActivity.this, ShoppingActivity.class);
			it.putExtra("title", title);
			startActivity(it);
		} else if (title.equals("闪银")) {
			  // Hands a fixed download link to ACTION_VIEW, so the system chooses the app that
			  // handles it.
			  String shanyin_url = "http://wecash-resources.oss-cn-hangzhou.aliyuncs.com/apk/activity/Wecash_60601a.apk";
			  Uri uri = Uri.parse(shanyin_url);  
			  Intent intent = new Intent("android.intent.action.VIEW", uri);
			  startActivity(intent);
		} else if (title.equals("个人贷款")) {
			showWaitingRelease("个人贷款");
		} else if (title.equals("企业贷款")) {
			showWaitingRelease("企业贷款");
		} else if (title.equals("商家导航")) {
			// Delegates to MyUtils.openApk with a fixed package name, launcher class and APK file
			// name.
			MyUtils.openApk(this, "com.torsavan", "com.htx.boot.SplashActivity", "TorsaVan.apk");
		} else if (title.equals("在线办卡")) {
			showWaitingRelease("在线办卡");
		} else if (title.equals("宜人贷借款")) {
			String yirendai_url = "http://static.app.yirendai.com/app/yirendai_182_408.apk";
			Uri uri = Uri.parse(yirendai_url);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			startActivity(intent);
		} else if (title.equals("终端收款")) {
			// When an earlier self-check left a KSN, the PSAM status is queried; otherwise the
			// self-check opens with extra "type" set to 1.
			if (SelfCheckSwiperActivity.device_ksn != null && !SelfCheckSwiperActivity.device_ksn.equals("")) {
				queryIsLaterPay();
			} else {
				Intent intent = new Intent(HomeIPosKsbActivity.this, SelfCheckSwiperActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		} else if (title.equals("手机贷")) {
			// Opens a fixed download link through goToLink.
			goToLink("http://220.169.154.208/dd.myapp.com/16891/50232189A48619F510208DF15D1FFFF0.apk?mkey=54b5e6bc9ad4d22b&f=a10e&fsname=com%2Eshcc%2Emicrocredit%5F2%2E4%2E0%5F14.apk&p=.apk");
		} else if (title.equals("亲亲小贷")) {
			goToLink("http://218.77.86.35/dd.myapp.com/16891/665DF432513485B27BBD3EC857812144.apk?mkey=54abae6fd2d7d22b&f=a00e&fsname=com%2Eandroid%2Eqqxd%2Eloan%5F1%2E3%2E8%5F18.apk&asr=8eff&p=.apk");
		}else if(title.equals("便民金融")){
			// These four labels switch the pager to a sub-menu instead of leaving this screen.
			viewPagerBmjr1(title);
		} else if(title.equals("积分管理")){
			viewPagerHmGl4(title);
		} else if(title.equals("便民生活")){
			viewPagerBmsh2(title);
		} else if(title.equals("便民商旅")){
			viewPagerBmsl3(title);
		}
	}

	/**
	 * Wraps the URL in a plain ACTION_VIEW intent and starts it.
	 */
	private void goToLink(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		startActivity(intent);
	}

	/**
	 * 用刷卡器KSN的后16位查询PSAM状态
	 */

	private void queryIsLaterPay() {

		// The KSN must be at least 16 characters long, because psamid is its last 16. For a
		// 20-character KSN, that is characters 4 through 19. The reply goes to handleResult's
		// non-instruction branch.
		if (!TextUtils.isEmpty(SelfCheckSwiperActivity.device_ksn)) {
			payInfo.setDoAction("YJGetPsamStatus");
			String psamid = SelfCheckSwiperActivity.device_ksn.substring(
					SelfCheckSwiperActivity.device_ksn.length() - 16,
					SelfCheckSwiperActivity.device_ksn.length());
			AddHashMap("psamid", psamid);
			startAction(getResources().getString(R.string.msg_wait_to_query), true);
		}
	}
	
}
