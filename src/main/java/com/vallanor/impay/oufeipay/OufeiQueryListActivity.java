/*
 * Requests order records for a phone number, product type and date range, then shows them ten at a
 * time in a list with a next-page footer. onCreate reads the query from the launching intent, adds
 * the footer and sends the OFKMOrderInfo action. handleResult parses the reply into
 * orderListInfos, and initData copies the first page into targetListInfos, which the inner adapter
 * displays. Each footer click appends the next slice of orderListInfos to targetListInfos, and
 * tapping a row opens OufeiOrderDetailActivity with that record.
 */
package com.vallanor.impay.oufeipay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import org.json.simple.parser.ParseException;

public class OufeiQueryListActivity extends BaseActivity {

    private TextView tv_title;
    private ListView listView;
    private String starttime;
    private String endtime;
    private String productType;
    private String mobileNo;
    private View footView;
    private Button btn_query;
    /**
     * Created only in initData, after the first non-empty reply; it reads targetListInfos, not
     * orderListInfos.
     */
    OufeiOrderQueryAdapter adapter;
    /**
     * Full parsed reply; stays null until handleResult parses a response.
     */
    private ArrayList<OufeiOrderListInfo> orderListInfos = null;
    /**
     * Visible prefix of orderListInfos in the same order, so a list position indexes the same
     * record in both lists.
     */
    private ArrayList<OufeiOrderListInfo> targetListInfos;
    /**
     * index and pagesShown both start at 1 because initData already shows the first page;
     * pagesShown counts the pages now in the list.
     */
    private int index = 1;
    private int pagesShown = 1;
    OufeiOrderListInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oufei_query_list);
        init();
        initFootView();
        // The footer is added here, before handleResult sets any adapter; older ListView versions
        // accept footers only before setAdapter.
        listView.addFooterView(footView);
        beQuery();
    }
 

    private void initFootView() {
        footView = getLayoutInflater().inflate(R.layout.next_page_bar, null);
        View next_page = footView.findViewById(R.id.next_page);
        TextView more_text = (TextView) footView.findViewById(R.id.more_text);
        more_text.setTextColor(getResources().getColor(R.color.BLACK));
        next_page.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Show the next page of up to 10 records
                index++;
                System.out.println("index");
                // With 25 records, the first click has index 2 and pagesShown 1, and 10 < 25, so
                // rows 10 to 19 are appended. The second click appends rows 20 to 24. The third
                // finds 30 not below 25 and shows the toast. index grows on every click,
                // pagesShown only when rows were added.
                if ((pagesShown*10<orderListInfos.size())) {
                    for (int i = 0+pagesShown*10; i < index*10 && i < orderListInfos.size();i++) {
                        targetListInfos.add(orderListInfos.get(i));
                    }
                    // The adapter reads targetListInfos directly, so notifying it is enough to
                    // show the appended rows.
                    adapter.notifyDataSetChanged();
                    pagesShown=pagesShown+1;
                }else {
                    showToast("已经没有要查询的数据了!");
                }
            }
        });
    }

    public void init() {
        initNetwork();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("查询历史");
        listView = (ListView) findViewById(R.id.lv_passenger);
        btn_query = (Button) findViewById(R.id.btn_add);
        
        // These extras are set by OufeiShoppingActivity.beQuery; the two dates arrive as yyyyMMdd
        // strings.
        Intent intent = getIntent();
        starttime = intent.getStringExtra("starttime");
        endtime = intent.getStringExtra("endtime");
        productType = intent.getStringExtra("productType");
        mobileNo = intent.getStringExtra("mobileNo");
    }

    public void beQuery() {
        payInfo.setDoAction("OFKMOrderInfo");
        AddHashMap("mobileNo", mobileNo);
        AddHashMap("productType", productType);
        AddHashMap("starttime", starttime);
        AddHashMap("endtime", endtime);
        // handleResult recognises the reply by this same action name.
        startAction(getResources().getString(R.string.msg_wait_to_load), false);
    }

    protected void handleResult(EpaymentXMLData xmlData) {
        // Responses for any other action are ignored here.
        if (payInfo.getDoAction().equals("OFKMOrderInfo")) {  
            if (xmlData.getJSONData() != null) {
                OufeiOrderListResponse listResponse = new OufeiOrderListResponse();
                try {
                    listResponse.parseResponse(xmlData.getJSONData());
                    orderListInfos =  listResponse.getOrderListInfos();
                    // An empty list only shows a toast and keeps the activity open, while a
                    // missing JSON body shows a dialog that finishes it. A ParseException is only
                    // printed, so no adapter is set.
                    if (orderListInfos!=null&&orderListInfos.size()>0) {
                        initData();    
                    }else {
                        showToast("查询记录为空!");
                    }
                    
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                showIsNullDialog("没有您要查询的数据");
            }
        }
    }

    private void initData() {
        int count;
        // count is the smaller of the list size and 10, so a reply of 7 records shows all 7 and
        // one of 23 shows the first 10.
        if (orderListInfos.size()<10) {
            count = orderListInfos.size();
        }else {
            count = 10;
        }
        targetListInfos = new ArrayList<OufeiOrderListInfo>();
        for (int i = 0; i < count; i++) {
            targetListInfos.add(orderListInfos.get(i));
        }
        
        adapter = new OufeiOrderQueryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OufeiOrderListItemClick());
    }

    private void showIsNullDialog(String msg) {
        new AlertDialog.Builder(this).setTitle(R.string.hint_info).setIcon(R.drawable.icon_failed)
                .setMessage(msg)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        OufeiQueryListActivity.this.finish();
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        index = 1;
        super.onDestroy();
    }

    class OufeiOrderListItemClick implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
            // Indexing orderListInfos instead of targetListInfos gives the same record, because
            // the visible list is its prefix.
            OufeiOrderListInfo listInfo = orderListInfos.get(postion);
            Intent intent = new Intent(OufeiQueryListActivity.this,OufeiOrderDetailActivity.class);
            intent.putExtra("listInfo", listInfo);
            startActivity(intent);
        }
        
    }
    class OufeiOrderQueryAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            
            return targetListInfos.size();
        }

        @Override
        public Object getItem(int position) {
            
            return targetListInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only their four text fields are refilled.
            if (convertView==null) {
                convertView = getLayoutInflater().inflate(R.layout.oufei_order_list_item,null);
            }
            TextView cardname = (TextView)convertView.findViewById(R.id.cardname);
            TextView tvDate = (TextView)convertView.findViewById(R.id.tvDate);
            TextView bizTrackNo = (TextView)convertView.findViewById(R.id.bizTrackNo);
            TextView tvAmount = (TextView)convertView.findViewById(R.id.tvAmount);
            
            cardname.setText(targetListInfos.get(position).getCardname());
            // Date and time are joined with no separator.
            tvDate.setText(targetListInfos.get(position).getYsdate() + targetListInfos.get(position).getYstime());
            bizTrackNo.setText(targetListInfos.get(position).getBizTrackNo());
            tvAmount.setText(targetListInfos.get(position).getAmount());            
            return convertView;
        }
    }
}
