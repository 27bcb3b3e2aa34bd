/*
 * Collects the query for card-password orders (a card type plus a begin and an end date), then
 * opens OufeiQueryListActivity with them and the phone number from the intent's PayInfo. initUI
 * reads the card id and title from the launching intent and shows today's date for both ends.
 * onClick routes the four buttons to the type chooser, the two date pickers and the query launch.
 * mYear, mMonth and mDay are shared by both pickers and set the date each dialog opens on. A
 * separate OFKMListProduct action fills listInfos through handleResult.
 */
package com.vallanor.impay.oufeipay;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.utils.DateUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.simple.parser.ParseException;

public class OufeiShoppingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private Button be_query;
    private Button card_type;
    private Button begin_time;
    private Button end_time;
    private TextView tv_card_type;
    private TextView tv_begin_time;
    private TextView tv_end_time;
    private String checkCardType;
    private String beginTime;
    private String endTime;
    Calendar c;
    /**
     * mMonth is zero-based, as Calendar and DatePickerDialog use it; the three fields hold the
     * date the next picker opens on.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Upper bound: a picked date beyond it is replaced by it as the next dialog's default.
     */
    private Date lastTime;
    private Date today;
    private ArrayList<OufeiPayListInfo> listInfos = null;
    final String[] types = new String[] {
            "携程礼品卡任我行", "携程礼品卡任我游"
    };
    private String[] card_type_names;
    private String[] card_type_id;
    private String cardid;
    private String cardStr;
    /**
     * Parallel to types: the index chosen in the dialog picks the id from here, so both arrays
     * must keep the same length and order.
     */
    private String[] cardids = {
            "6520", "0"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oufei_orderlist);
        initUI();
    }

    public void initUI() { 
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("卡密查询");
        cardid = getIntent().getStringExtra("subClassid");
        cardStr =  getIntent().getStringExtra("title");
        initNetwork();
        // payInfo is replaced with the instance from the intent after initNetwork, so later
        // actions and beQuery's phone number use the caller's PayInfo.
        payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
        tv_card_type = (TextView) findViewById(R.id.tv_card_type);
        tv_begin_time = (TextView) findViewById(R.id.tv_begin_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        be_query = (Button) findViewById(R.id.be_query);

        card_type = (Button) findViewById(R.id.card_type);
        begin_time = (Button) findViewById(R.id.begin_time);
        end_time = (Button) findViewById(R.id.end_time);

        card_type.setOnClickListener(this);
        begin_time.setOnClickListener(this);
        end_time.setOnClickListener(this);
        be_query.setOnClickListener(this);

        c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // lastTime comes from DateUtils.addDay on the current date with 18, and both date pickers
        // clamp to it.
        lastTime = DateUtils.addDay(DateUtils.getCalendar(new Date()), 18);
        today = new Date();
        // Both ends start as today. The fields keep the compact yyyyMMdd form that is sent, while
        // the text views show the dashed form with the weekday.
        beginTime = updateDisplay(tv_begin_time);
        endTime = updateDisplay(tv_end_time);
        // Only a card id of "0" from the intent shows the type button; for any other id the type
        // is fixed and its title is shown instead.
        if (cardid.equals("0")) {
            card_type.setVisibility(View.VISIBLE);
        }else {
            tv_card_type.setText(cardStr);
        }
    }

    private void getPayTypeList() {
        payInfo.setDoAction("OFKMListProduct");
        // The request always sends the fixed string 65, not the selected cardid.
        AddHashMap("cardid", String.valueOf(65));
        startAction(getResources().getString(R.string.msg_wait_to_load), false);
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        if (payInfo.getDoAction().equals("OFKMListProduct")) {
            listInfos = new ArrayList<OufeiPayListInfo>();
            String jsonStr = mEXMLData.getJSONData();
            LogUtil.printInfo(jsonStr);
            // A ParseException is only printed, leaving listInfos as the empty list created above.
            try {
                OufeiInfoResponse oufeiListResponse = new OufeiInfoResponse();
                oufeiListResponse.parseResponse(jsonStr);
                listInfos = oufeiListResponse.getGameListInfo();
                System.out.println("listInfos.size : "+listInfos.size());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void getCardTypes(final String[] types) {
        new AlertDialog.Builder(this).setTitle(R.string.msg_please_choose)
                .setIcon(android.R.drawable.ic_dialog_info).setItems(types, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is shown as a hint rather than text, and cardid becomes the
                        // matching entry of cardids.
                        tv_card_type.setHint(types[which]);
                        cardid = cardids[which];
                        dialog.dismiss();
                    }
                }).show();
    }

    private void getBeginTime(final TextView tView) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {// 弹出日期对话框
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Date takes the year minus 1900 and a zero-based month, so getYear() plus
                        // 1900 gives the year back.
                        Date d = new Date(year - 1900, monthOfYear, dayOfMonth);
                        // The branches only set the next dialog's default: the picked date, or
                        // lastTime when getIntervalDays from lastTime to d is positive. beginTime
                        // always receives the raw picked values, so the clamp does not change what
                        // is sent.
                        if (DateUtils.getIntervalDays(today, d) <= 0) {
                            mYear = d.getYear() + 1900;
                            mMonth = d.getMonth();
                            mDay = dayOfMonth;
                        } else if (DateUtils.getIntervalDays(lastTime, d) > 0) {
                            mYear = lastTime.getYear() + 1900;
                            mMonth = lastTime.getMonth();
                            mDay = lastTime.getDate();
                        } else {
                            mYear = year;
                            mMonth = monthOfYear;
                            mDay = dayOfMonth;
                        }
                        beginTime = changeTime(tView, year, monthOfYear, dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    private void getEndTime(final TextView tView) { // 参数为选择完之后，需要显示在的TextView
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {// 弹出日期对话框
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date d = new Date(year - 1900, monthOfYear, dayOfMonth);
                        // Same rules as the begin picker. Because mYear, mMonth and mDay are
                        // shared, picking one end also moves the opening date of the other dialog.
                        if (DateUtils.getIntervalDays(today, d) <= 0) {
                            mYear = d.getYear() + 1900;
                            mMonth = monthOfYear;
                            mDay = dayOfMonth;
                        } else if (DateUtils.getIntervalDays(lastTime, d) > 0) {
                            mYear = lastTime.getYear() + 1900;
                            mMonth = lastTime.getMonth();
                            mDay = lastTime.getDate();
                        } else {
                            mYear = year;
                            mMonth = monthOfYear;
                            mDay = dayOfMonth;
                        }
                        endTime = changeTime(tView, year, monthOfYear, dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    private String changeTime(TextView tView, int year, int month, int day) {

        // The zero-based month is shifted by one and single digits are padded: month 2 and day 5
        // become 03 and 05. The date is shown with dashes and a weekday and returned as the year
        // followed by 0305.
        String strMonth = Integer.toString(month + 1);
        if (strMonth.length() == 1) {
            strMonth = "0";
            strMonth = strMonth + Integer.toString(month + 1);
        }

        String strDay = Integer.toString(day);
        if (strDay.length() == 1) {
            strDay = "0";
            strDay = strDay + Integer.toString(day);
        }
        String strDate = year + "-" + strMonth + "-" + strDay;
        // getWeek receives the dashed form before the weekday is appended.
        strDate += " " + DateUtils.getWeek(strDate);
        tView.setText(strDate);
        return year + strMonth + strDay;
    }

    /**
     * Same formatting as changeTime, but it reads the shared fields; at start-up it shows today
     * for both ends.
     */
    private String updateDisplay(TextView btn) {

        String strMonth = Integer.toString(mMonth + 1);
        if (strMonth.length() == 1) {
            strMonth = "0";
            strMonth = strMonth + Integer.toString(mMonth + 1);
        }
        String strDay = Integer.toString(mDay);
        if (strDay.length() == 1) {
            strDay = "0" + Integer.toString(mDay);
        }

        String strDate = mYear + "-" + strMonth + "-" + strDay;
        strDate += " " + DateUtils.getWeek(strDate);
        btn.setText(strDate);
        return mYear + strMonth + strDay;
    }

    /**
     * All four values go as strings; OufeiQueryListActivity reads the same keys and sends them
     * with OFKMOrderInfo.
     */
    public void beQuery() {
        Intent intent = new Intent(this, OufeiQueryListActivity.class);
        intent.putExtra("starttime", beginTime);
        intent.putExtra("endtime", endTime);
        intent.putExtra("productType", cardid);
        intent.putExtra("mobileNo", payInfo.getPhoneNum());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Buttons are told apart by view id; other ids do nothing.
        switch (id) {

            case R.id.card_type:
                getCardTypes(types);
                break;

            case R.id.begin_time:
                getBeginTime(tv_begin_time);
                break;

            case R.id.end_time:
                getEndTime(tv_end_time);
                break;

            case R.id.be_query:
                beQuery();
                break;

            default:
                break;
        }

    }
}
