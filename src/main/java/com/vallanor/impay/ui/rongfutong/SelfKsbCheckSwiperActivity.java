/*
 * Checks which card reader is attached and reads its KSN. The reader is either one of four
 * audio-jack rows in a ListView or a Bluetooth reader driven through the WisePad controller. A row
 * tap sets up the matching listener singleton and asks it for the KSN: directly for the EMV
 * reader, and on a startThread worker for the F2f and FSK readers. Results arrive through the many
 * listener callbacks this class implements and are funnelled into handler as message codes. On the
 * main thread, handler stores a swiper_mode code in mSettings and rebuilds the list so the
 * connected row reads 已连接; when the intent extra type is 1, it also sends the last 16 characters
 * of the static device_ksn to the server, and handleResult turns the reply into a
 * TerminalRegisterActivity launch or a toast. The stored swiper_mode is read again on start and on
 * tab switches to mark the reader that last connected.
 */
package com.vallanor.impay.ui.rongfutong;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;
import com.bbpos.wisepad.WisePadController;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.laterpay.TerminalRegisterActivity;
import com.vallanor.impay.service.HeadsetPlugReceiver;
import com.vallanor.impay.swiper.CF2fSwiperStateListener;
import com.vallanor.impay.swiper.CFskSwiperStateListener;
import com.vallanor.impay.swiper.CMbosSwiperStateListener;
import com.vallanor.impay.swiper.CMySwiperStateListener;
import com.vallanor.impay.swiper.MyBaseEmvswipeLister;
import com.vallanor.impay.swiper.MyF2fEmvswipeLister;
import com.vallanor.impay.swiper.MyFskEmvswipeLister;
import com.vallanor.impay.swiper.MyMposEmvswipeLister;
import com.vallanor.impay.swiper.MyRiyuEmvswipeLister;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.itron.android.ftf.Util;
import com.itron.cswiper4.DecodeResult;
import com.itron.protol.android.CommandReturn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the callback interfaces of several reader libraries at once, so the one instance can
 * be handed as the listener to the EMV, F2f, FSK and MPOS listener singletons.
 */
public class SelfKsbCheckSwiperActivity extends BaseActivity implements
        CMySwiperStateListener, CF2fSwiperStateListener,
        CFskSwiperStateListener, RadioGroup.OnCheckedChangeListener,
        CMbosSwiperStateListener {

    /**
     * Replaced by a fresh dialog on every row tap through setProgressDialog; it is dismissed by
     * handler, setFaileShow, onError, onAutoConfigCompleted and onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Copied from the server reply in handleResult and forwarded as intent extras to
     * TerminalRegisterActivity, together with agent.
     */
    private String price = "";
    private String branchremark = "";

    /**
     * Holds the branchname value from the same reply.
     */
    String agent = "";
    /**
     * Static, so the KSN read here is visible to other classes and outlives this activity; it is
     * cleared at the start of each row check and set only by a successful read.
     */
    public static String device_ksn = "";
    /**
     * Row data for lv_check; each map uses the keys name, icon and state that the SimpleAdapter
     * maps to views. The adapter keeps this same list object, so rows are always cleared and
     * refilled in place, never by assigning a new list.
     */
    private List<Map<String, Object>> list;
    private SimpleAdapter adapter = null;

    /**
     * Launch mode taken from the intent extra type, defaulting to 0; only the value 1 lets
     * queryIsLaterPay contact the server.
     */
    private int type = 0;

    private LinearLayout rg_line;
    private LinearLayout buletooth_mpos_line, buletooth_show_line;
    private RadioButton rb_bule, rb_yinpin;
    private TextView tv_blue, tv_swiper_name;
    private ListView lv_check;
    private RadioGroup select_radio;
    private TextView tv_360_state;
    /**
     * True when the phone reports Bluetooth LE; it selects BTv4 scanning over classic BTv2 pairing
     * in promptForConnection and the hint text in onCreate.
     */
    private boolean isBule4 = true;
    /**
     * The Bluetooth device picker currently shown; dismissDialog closes it and resets the field to
     * null.
     */
    private Dialog dialog;
    /**
     * Latest scan result from the device list refresh callbacks. The discovered-device click
     * handlers index into it by list position, which matches because arrayAdapter is rebuilt from
     * it in the same order.
     */
    protected List<BluetoothDevice> foundDevices;
    protected ArrayAdapter<String> arrayAdapter;
    /**
     * Name filter passed to both scanBTv2 and scanBTv4.
     */
    protected static final String[] DEVICE_NAMES = new String[]{"M360", }; // 支持的设备名

    /**
     * Created as a field while the activity is built on the main thread, so messages posted from
     * the startThread worker or from reader callbacks are handled on the UI thread. Code 6 (EMV)
     * stores mode 3005 and marks row 0, code 0 (F2f) stores 3001 and marks row 1, code 11 (FSK)
     * stores 3002 and marks rows 2 and 3, and 1000 reports failure.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 关闭进度框
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    showToastInfo(SelfKsbCheckSwiperActivity.this, "设备连接成功",
                            Toast.LENGTH_SHORT);
                    // addData appends, so without this clear each success would add another four
                    // rows.
                    list.clear();
                    // Persisted so that addDataType marks the same row on the next onCreate or
                    // audio-tab switch.
                    mSettings.edit()
                            .putInt("swiper_mode", 3001)
                            .commit();
                    addData(3);
                    adapter.notifyDataSetChanged();
                    // The sender always stores device_ksn before posting the message, so the query
                    // here sees the new KSN.
                    queryIsLaterPay();
                    break;
                case 6:
                    showToastInfo(SelfKsbCheckSwiperActivity.this, "设备连接成功",
                            Toast.LENGTH_SHORT);
                    // Same refresh sequence as code 0, for the EMV reader reached from row 0.
                    list.clear();
                    mSettings.edit()
                            .putInt("swiper_mode", 3005)
                            .commit();
                    addData(0);
                    adapter.notifyDataSetChanged();
                    queryIsLaterPay();
                    break;
                case 11:
                    showToastInfo(SelfKsbCheckSwiperActivity.this, "设备连接成功",
                            Toast.LENGTH_SHORT);
                    // Same refresh sequence, for the FSK reader reached from rows 2 and 3.
                    list.clear();
                    mSettings.edit()
                            .putInt("swiper_mode", 3002)
                            .commit();
                    addData(11);
                    adapter.notifyDataSetChanged();
                    queryIsLaterPay();
                    break;
                case 1000:
                    showFailLongToast("连接失败请检测刷卡器类型是否错误或重新点击连接; 如果IC刷卡器多次连接不上,请先在'更多-IC刷卡器自动配置'成功后再作尝试连接!");
                    break;
            }
        }
    };

    // 隐藏蓝牙设备选项
    private void setKsbBlueDevGone() {
        // Looks up five Bluetooth reader rows and their dividers and hides them all; it must run
        // after setContentView, since findViewById needs the inflated layout.
        LinearLayout layoutM361 = (LinearLayout) findViewById(R.id.layoutM361);
        LinearLayout layoutV50 = (LinearLayout) findViewById(R.id.layoutV50);
        LinearLayout layoutM188 = (LinearLayout) findViewById(R.id.layoutM188);
        LinearLayout layoutItronBlue = (LinearLayout) findViewById(R.id.layoutItronBlue);// itron蓝牙
        LinearLayout layoutZF200 = (LinearLayout) findViewById(R.id.layoutZF200);

        View dividerM361 = findViewById(R.id.dividerM361);
        View dividerV50 = findViewById(R.id.dividerV50);
        View dividerM188 = findViewById(R.id.dividerM188);
        View dividerItron = findViewById(R.id.dividerItron);// itron蓝牙
        View dividerZf200 = findViewById(R.id.dividerZf200);

        layoutM361.setVisibility(View.GONE);
        layoutV50.setVisibility(View.GONE);
        layoutM188.setVisibility(View.GONE);
        layoutItronBlue.setVisibility(View.GONE); // itron蓝牙
        layoutZF200.setVisibility(View.GONE);

        dividerM361.setVisibility(View.GONE);
        dividerV50.setVisibility(View.GONE);
        dividerM188.setVisibility(View.GONE);
        dividerItron.setVisibility(View.GONE);
        dividerZf200.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_swipe_layout);
        initTitle("自助检测");

        // 隐藏蓝牙设备选项
        setKsbBlueDevGone();

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave type at 0, which disables the server query.
            type = intent.getIntExtra("type", 0);
        }

        // The list must exist before addDataType, which appends into it; the adapter built further
        // down wraps this same object.
        list = new ArrayList<Map<String, Object>>();

        // Reads 0 when no reader was ever recorded; addDataType maps 0 to addData(12), which adds
        // the four rows with none marked.
        int deviceType = mSettings.getInt("swiper_mode", 0);

        addDataType(deviceType);

        initNetwork();

        rg_line = (LinearLayout) findViewById(R.id.rg_line);
        lv_check = (ListView) findViewById(R.id.lv_check);

        buletooth_mpos_line = (LinearLayout) findViewById(R.id.buletooth_mpos_line);
        buletooth_show_line = (LinearLayout) findViewById(R.id.buletooth_show_line);

        rb_yinpin = (RadioButton) findViewById(R.id.rb_yinpin);
        rb_bule = (RadioButton) findViewById(R.id.rb_bule);

        select_radio = (RadioGroup) findViewById(R.id.select_radio);

        tv_360_state = (TextView) findViewById(R.id.tv_360_state);
        tv_swiper_name = (TextView) findViewById(R.id.tv_swiper_name);
        tv_blue = (TextView) findViewById(R.id.tv_blue);
        // Checked once here; promptForConnection later uses it to choose between the BTv2 and BTv4
        // paths.
        isBule4 = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
        if (!isBule4) {
            tv_blue.setText("温馨提示:您的手机(首次)蓝牙连接需要先长按POS机蓝牙按钮,设备提示（蓝牙匹配中）方可连接蓝牙");
        }
        tv_swiper_name.setText("小灵通智能终端");

        // Binds the name, icon and state keys of each row map to the three views of the row
        // layout.
        adapter = new SimpleAdapter(SelfKsbCheckSwiperActivity.this, list,
                R.layout.check_ewiper_list_item, new String[]{"name", "icon",
                "state"}, new int[]{R.id.tv_swiper_name, R.id.icon_swiper,
                R.id.tv_swiper_state});
        lv_check.setAdapter(adapter);

        select_radio.setOnCheckedChangeListener(this);

        // The Bluetooth row opens the device picker or, when already connected, just records the
        // mode.
        buletooth_mpos_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptForConnection();
            }
        });

        lv_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int postion, long id) {
                // Stops the check with a toast when no reader has been detected by the plug
                // receiver.
                if (NoDeviceInfo()) {
                    return;
                }
                // Cleared so that a failed attempt leaves no KSN from an earlier check for
                // queryIsLaterPay to use.
                device_ksn = "";
                // Row positions follow the order in which addData builds the rows: 0 is the EMV
                // reader, 1 the F2f reader, and 2 and 3 the FSK reader.
                if (postion == 0) {
                    setProgressDialog(false);
                    MyBaseEmvswipeLister.getInstall().getInstallEmvseipe(
                            getApplicationContext(),
                            SelfKsbCheckSwiperActivity.this);
                    emvGetKsn();
                    // Shown after emvGetKsn; if that call fails at once, the 1000 message it
                    // queues is handled only after this click handler returns, so handler still
                    // closes the dialog shown here.
                    progressDialog.show();

                } else if (postion == 1) {
                    setProgressDialog(false);
                    progressDialog.show();
                    MyF2fEmvswipeLister.getInstall().getInstallF2fswiper(
                            SelfKsbCheckSwiperActivity.this,
                            SelfKsbCheckSwiperActivity.this);
                    // The F2f KSN read blocks, so it runs on a worker thread; code 0 selects the
                    // F2f branch in startThread.run.
                    startThread td = new startThread(0);
                    td.start();
                } else if (postion == 2) {
                    setProgressDialog(false);
                    progressDialog.show();
                    MyFskEmvswipeLister.getInstall().getInstallFskswiper(
                            SelfKsbCheckSwiperActivity.this,
                            SelfKsbCheckSwiperActivity.this);
                    // Code 11 selects the FSK branch of startThread.run.
                    startThread td = new startThread(11);
                    td.start();
                } else if (postion == 3) {
                    // Row 3 runs exactly the same FSK check as row 2, and handler code 11 marks
                    // both rows as connected.
                    setProgressDialog(false);
                    progressDialog.show();
                    MyFskEmvswipeLister.getInstall().getInstallFskswiper(
                            SelfKsbCheckSwiperActivity.this,
                            SelfKsbCheckSwiperActivity.this);
                    startThread td = new startThread(11);
                    td.start();

                }
            }
        });
        // Hands this activity to the MPOS listener singleton, the same class whose static
        // wisePadController and isConntectedBlue the Bluetooth code reads.
        creatWiseController();
    }

    /**
     * Opens a Bluetooth picker unless the MPOS listener already reports a connection, in which
     * case it only records mode 3006 and updates the label.
     */
    public void promptForConnection() {
        if (!MyMposEmvswipeLister.isConntectedBlue) {
            // Classic Bluetooth path: the dialog shows the already bonded devices in one list and
            // devices found by a scan in another.
            if (!isBule4) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                        .getDefaultAdapter();
                // Copies the bonded set into an array, so that list positions map to devices by a
                // stable index.
                Object pairedDevicesObject[] = mBluetoothAdapter
                        .getBondedDevices().toArray();
                final BluetoothDevice[] pairedDevices = new BluetoothDevice[pairedDevicesObject.length];
                System.arraycopy(pairedDevicesObject, 0, pairedDevices, 0,
                        pairedDevicesObject.length);
                final ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_list_item_1);
                // Names are added in array order, so a tap at position n connects
                // pairedDevices[n].
                for (int i = 0; i < pairedDevices.length; i++) {
                    mArrayAdapter.add(pairedDevices[i].getName());
                }
                // Closes any earlier picker before the dialog field is replaced.
                dismissDialog();

                dialog = new Dialog(this);
                dialog.setContentView(R.layout.bluetooth_2_device_list_dialog);
                dialog.setTitle(R.string.bluetooth_devices);

                ListView listView1 = (ListView) dialog
                        .findViewById(R.id.pairedDeviceList);
                listView1.setAdapter(mArrayAdapter);
                listView1
                        .setOnItemClickListener(new ListView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                MyMposEmvswipeLister.wisePadController
                                        .startBTv2(pairedDevices[position]);
                                dismissDialog();
                            }
                        });

                // Starts empty; onBTv2DeviceListRefresh fills it from the scan results.
                arrayAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1);
                ListView listView2 = (ListView) dialog
                        .findViewById(R.id.discoveredDeviceList);
                listView2.setAdapter(arrayAdapter);
                listView2
                        .setOnItemClickListener(new ListView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                MyMposEmvswipeLister.wisePadController
                                        .startBTv2(foundDevices.get(position));
                                dismissDialog();
                            }
                        });

                // Cancelling also stops the running scan before the picker closes.
                dialog.findViewById(R.id.cancelButton).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                MyMposEmvswipeLister.wisePadController
                                        .stopScanBTv2();
                                dismissDialog();
                            }
                        });

                // Not cancelable, so the picker closes only through the cancel button or a device
                // tap, both of which go through dismissDialog.
                dialog.setCancelable(false);
                dialog.show();

                // The scan starts only after the dialog is visible, and it is filtered by
                // DEVICE_NAMES.
                MyMposEmvswipeLister.wisePadController.scanBTv2(DEVICE_NAMES,
                        120);
            } else {

                // LE path: the scan starts before arrayAdapter is replaced.
                // onBTv4DeviceListRefresh skips the adapter while it is null, and it fills
                // whichever adapter the field holds when results arrive.
                MyMposEmvswipeLister.wisePadController.scanBTv4(DEVICE_NAMES,
                        120);
                arrayAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1);
                dialog = new Dialog(this);
                dialog.setContentView(R.layout.bluetooth_4_device_list_dialog);
                dialog.setTitle(R.string.btv4_devices);

                ListView listView2 = (ListView) dialog
                        .findViewById(R.id.deviceList);
                listView2.setAdapter(arrayAdapter);
                listView2
                        .setOnItemClickListener(new ListView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // Positions here index foundDevices, because the adapter was
                                // rebuilt from that list in order.
                                MyMposEmvswipeLister.wisePadController
                                        .connectBTv4(foundDevices.get(position));
                                dismissDialog();
                            }
                        });

                dialog.findViewById(R.id.cancelButton).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                MyMposEmvswipeLister.wisePadController
                                        .stopScanBTv4();
                                dismissDialog();
                            }
                        });

                dialog.setCancelable(false);
                dialog.show();
            }
        } else {
            // Already connected: only the mode and the label change, and no dialog opens.
            mSettings
                    .edit()
                    .putInt("swiper_mode", 3006)
                    .commit();
            tv_360_state.setText("已连接");
        }
    }

    // 初始化数据
    private void addData(int type) {
        // Always appends exactly four rows in fixed order. The argument chooses which rows read
        // 已连接: 0 marks row 0, 3 marks row 1, 11 marks rows 2 and 3, and any other value, such as
        // 12, marks none. The parameter shadows the type field.
        for (int i = 0; i < 4; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            switch (i) {
                case 0:
                    map.put("name", "多功能智能终端");
                    if (type == 0) {
                        map.put("state", "已连接");
                    } else {
                        map.put("state", "");
                    }
                    map.put("icon", R.drawable.icon_xinpian_bbop);
                    list.add(map);
                    break;
                case 1:
                    map.put("name", "智能终端A");
                    if (type == 3) {
                        map.put("state", "已连接");
                    } else {
                        map.put("state", "");
                    }

                    map.put("icon", R.drawable.icon_aichuang);
                    list.add(map);
                    break;
                case 2:
                    map.put("name", "智能终端B");
                    if (type == 11) {
                        map.put("state", "已连接");
                    } else {
                        map.put("state", "");
                    }
                    map.put("icon", R.drawable.icon_dianfubao);
                    list.add(map);

                    break;
                case 3:
                    map.put("name", "智能终端C");
                    if (type == 11) {
                        map.put("state", "已连接");
                    } else {
                        map.put("state", "");
                    }
                    map.put("icon", R.drawable.icon_pos);
                    list.add(map);
                    break;
                default:
                    break;
            }
        }
    }

    // 处理接口返回
    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        // Only a 0000 result for the YJGetPsamStatus action is acted on; other results and actions
        // fall through with no effect.
        if (xmlData.getResultValue().equals("0000")) {
            if (payInfo.getDoAction().equals("YJGetPsamStatus")) {

                try {
                    String jsonStr = xmlData.getJSONData();
                    if (jsonStr != null && !jsonStr.equals("")) {
                        JSONObject json = new JSONObject(jsonStr);
                        // getString throws JSONException when a key is absent, so a reply missing
                        // any of the five keys read before the branch lands in the catch, and
                        // nothing is shown.
                        price = json.getString("termDevType2");

                        String flag = json.getString("flag");
                        String describe = json.getString("describe");    // 描述信息
                        agent = json.getString("branchname");
                        branchremark = json.getString("branchremark");
                        // A flag of 0 or 2 only shows the describe text; any other value,
                        // including an empty string, opens registration with the psamid from the
                        // reply.
                        if (!flag.equals("0") && !flag.equals("2")){
                            Intent it = new Intent(this, TerminalRegisterActivity.class);
                            it.putExtra("price", price);
                            it.putExtra("psamid", json.getString("psamid"));
                            it.putExtra("agent", agent);
                            it.putExtra("branchremark", branchremark);
                            it.putExtra("flag", flag);
                            startActivity(it);
                        }else {
                            Toast.makeText(this, describe, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    /**
     * Plugging a reader in does nothing here; a check starts only from a row tap.
     */
    public void onDevicePlugged() {
    }

    /**
     * Removing the audio reader closes the screen.
     */
    public void onDeviceUnplugged() {
        finish();
    }

    /**
     * Any EMV error counts as a failed check and leads to the 1000 toast.
     */
    public void onError(EmvSwipeController.Error errorState) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        setFaileShow();
    }

    /**
     * Empty EMV transaction callbacks: from the EMV reader this screen uses only the KSN and the
     * auto-config results.
     */
    public void onRequestDisplayText(EmvSwipeController.DisplayText displayableMessage) {
    }

    public void onRequestFinalConfirm() {
    }

    public void onRequestOnlineProcess(String tlv) {
    }

    public void onRequestSelectApplication(ArrayList<String> appList) {

    }

    public void onRequestSetAmount() {
    }

    public void onRequestTerminalTime() {
    }

    /**
     * Reply to emvGetKsn. A missing or empty emvKsn entry is a failure; otherwise the KSN is
     * stored before code 6 is posted, so queryIsLaterPay can read it.
     */
    public void onReturnKsn(Hashtable<String, String> ksnTable) {
        String data = "";
        if (ksnTable.get("emvKsn") == null) {
            data = "";
        } else {
            data = ksnTable.get("emvKsn");
        }
        System.out.println("芯片ksn：" + data);
        if (data != null && !data.equals("")) {
            device_ksn = data;
            setSuccessShow(6);
        } else {
            setFaileShow();
        }
    }

    public void onReturnTransactionResult(EmvSwipeController.TransactionResult result) {

    }

    public void onReturnCheckCardResult(
            EmvSwipeController.CheckCardResult checkCardResult,
            Hashtable<String, String> decodeData) {
    }

    public void onWaitingForCard() {
    }

    /**
     * A successful auto-config is reported as an EMV connection through code 6, the same as a KSN
     * read.
     */
    public void onAutoConfigCompleted(boolean isSuccess, String settings) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (isSuccess) {
            setSuccessShow(6);
            try {
                // With an empty settings string, success is still reported, but nothing is written
                // and EMV_CONFIG keeps its old value.
                if (!settings.equals("")) {
                    BaseActivity.mSettings.edit().putInt("EMV_CONFIG", 1)
                            .commit();
                    String fileName = "settings.txt";
                    // The settings go into settings.txt in a fixed folder on external storage, and
                    // the folder is created when it is missing.
                    String filePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + "/Android/data/com.bbpos.emvswipe/";
                    File dir = new File(filePath);
                    if (!dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    // append=false overwrites any earlier settings.txt; close runs in finally even
                    // when the write fails.
                    FileOutputStream f = new FileOutputStream(filePath
                            + fileName, false);
                    try {
                        f.write(settings.getBytes());
                        f.flush();
                    } finally {
                        f.close();
                    }
                }
            } catch (Exception e) {

            }
        } else {
            setFaileShow();
        }
    }

    public void onReturnEmvCardNumber(String cardNumber) {
    }

    /**
     * Builds a new dialog on each call, replacing the field; the back key cancels it, but touches
     * outside do not.
     */
    private void setProgressDialog(boolean isEmvisper) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("设备检测中...");
        progressDialog.setIndeterminate(false);
    }

    /**
     * The answer arrives asynchronously in onReturnKsn. With no static controller the check fails
     * at once, and exceptions from the call are only printed.
     */
    private void emvGetKsn() {
        try {
            if (MyBaseEmvswipeLister.emvSwipeController != null) {
                System.out.println("获取ksn信息");
                MyBaseEmvswipeLister.emvSwipeController.getKsn();
            } else {
                setFaileShow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The fraction is truncated, so 42.9 shows as 42.
     */
    public void onAutoConfigProgressUpdate(double percentage) {
        if (progressDialog != null) {
            progressDialog.setProgress((int) percentage);
        }
    }

    /**
     * Also called from the startThread worker; the failure toast itself is shown by handler on the
     * main thread through code 1000.
     */
    private void setFaileShow() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        handler.sendEmptyMessage(1000);
    }

    /**
     * Forwards only the codes 0, 5, 6, 10 and 11 to handler, and drops any other code without
     * effect.
     */
    private void setSuccessShow(int swiper_type) {
        if (swiper_type == 6) {
            handler.sendEmptyMessage(swiper_type);
        } else if (swiper_type == 5) {
            handler.sendEmptyMessage(swiper_type);
        } else if (swiper_type == 0) {
            handler.sendEmptyMessage(swiper_type);
        } else if (swiper_type == 10) {
            handler.sendEmptyMessage(swiper_type);
        } else if (swiper_type == 11) {
            handler.sendEmptyMessage(swiper_type);
        }
    }

    public void showFailLongToast(String content) {
        Toast toast = Toast.makeText(SelfKsbCheckSwiperActivity.this, content,
                Toast.LENGTH_LONG);
        // The default toast view is a LinearLayout; the icon is inserted at index 0 so it appears
        // before the text. Text toasts have no view from Android 11 on: then the text shows alone.
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        // 添加自定义view
        ImageView failIcon = new ImageView(getApplicationContext());
        // The failure icon is built for every toast but is attached only when the toast has a
        // default view.
        failIcon.setImageResource(R.drawable.icon_failed);
        if (linearLayout != null) {
            linearLayout.addView(failIcon, 0);
        }
        toast.show();
    }

    /**
     * Runs only when type is 1 and a KSN is stored. The PSAM id is the last 16 characters: a
     * 20-character KSN gives characters 4 to 19. A KSN shorter than 16 characters would make
     * substring throw.
     */
    private void queryIsLaterPay() {
        if (type == 1) {
            if (!TextUtils.isEmpty(device_ksn)) {
                payInfo.setDoAction("YJGetPsamStatus");
                // 取得ksn后16位
                String psamid = device_ksn.substring(device_ksn.length() - 16,
                        device_ksn.length());
                // The parameter and the action set above are sent by startAction; the reply comes
                // back in handleResult.
                AddHashMap("psamid", psamid);
                startAction(getResources().getString(R.string.msg_wait_to_query), true);
            }
        }
    }

    /**
     * F2f card decoding is not used here; the F2f KSN is read synchronously in startThread.
     */
    public void onF2fDecodeCompleted(String formatID, String ksn,
                                     String encTracks, int track1Length, int track2Length,
                                     int track3Length, String randomNumber, String maskedPAN,
                                     String expiryDate, String cardHolderName, String cardMAC) {
    }

    public void onF2fDecodeError(DecodeResult decodeResult) {

    }

    public void onF2fDevicePlugged() {
    }

    /**
     * Resets the static controller and clears the field before finishing, so it no longer points
     * to the released controller.
     */
    public void onF2fDeviceUnplugged() {
        if (MyF2fEmvswipeLister.cSwiperController != null) {
            MyF2fEmvswipeLister.cSwiperController.resetCSwiper();
            MyF2fEmvswipeLister.cSwiperController = null;
        }
        finish();
    }

    public void onF2fError(int errorCode, String errorMessage) {

    }

    public void onF2fNoDeviceDetected() {

    }

    public void onF2fTimeout() {

    }

    public void onF2fWaitingForCardSwipe() {

    }

    public void onF2fWaitingForDevice() {

    }

    /**
     * The FSK KSN comes from the blocking getKSN call in startThread, not from these callbacks.
     */
    public void onFskGetCardNo(String ksnvalueString) {

    }

    public void OnFskDevicePlug() {

    }

    public void onFskGetKsn(String ksn) {

    }

    /**
     * Exits the FSK command object and clears its static field before finishing, like the F2f
     * unplug handler.
     */
    public void OnFskDeviceUnPlug() {
        if (MyFskEmvswipeLister.commandtest != null) {
            MyFskEmvswipeLister.commandtest.fskexit();
            MyFskEmvswipeLister.commandtest = null;
        }
        finish();

    }

    public void OnFskTimeout() {

    }

    public void OnFskWaitingPin() {

    }

    public void OnFskWaitingcard() {

    }

    /**
     * Releases the F2f, MyRiyuEmvswipeLister and FSK readers but leaves their static fields set,
     * unlike the unplug handlers, which also null them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭进度框
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (MyF2fEmvswipeLister.cSwiperController != null) {
            MyF2fEmvswipeLister.cSwiperController.deleteCSwiper();
        }
        if (MyRiyuEmvswipeLister.swiperCtrl != null) {
            MyRiyuEmvswipeLister.swiperCtrl.stopSwipe();
        }
        if (MyFskEmvswipeLister.commandtest != null) {
            MyFskEmvswipeLister.commandtest.fskexit();
        }
    }

    public void onRequestPinEntry() {

    }

    /**
     * Returns true, after a toast, when the static HeadsetPlugReceiver.isCheckDevice flag is
     * false, which makes onItemClick stop before any check.
     */
    private boolean NoDeviceInfo() {
        if (!HeadsetPlugReceiver.isCheckDevice) {
            showToastInfo(SelfKsbCheckSwiperActivity.this, "请插入刷卡设备",
                    Toast.LENGTH_LONG);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switches on the group's current checked id rather than on the checkedId argument.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.rb_yinpin:
                rg_line.setBackgroundResource(R.drawable.tab_blog1);
                buletooth_show_line.setVisibility(View.VISIBLE);
                buletooth_mpos_line.setVisibility(View.GONE);

                // Rebuilds the audio rows from the stored mode, so the reader that last connected
                // is marked again.
                int deviceType = mSettings.getInt("swiper_mode", 0);

                list.clear();
                addDataType(deviceType);
                adapter.notifyDataSetChanged();
                break;
            case R.id.rb_bule:
                rg_line.setBackgroundResource(R.drawable.tab_blog2);
                buletooth_show_line.setVisibility(View.GONE);
                buletooth_mpos_line.setVisibility(View.VISIBLE);
                // Shows 已连接 only when the stored mode is 3006 and the listener flag still reports
                // a connection; a stored 3006 after a disconnect leaves the label blank.
                if (mSettings.getInt("swiper_mode", 0) == 3006) {
                    if (MyMposEmvswipeLister.isConntectedBlue) {
                        tv_360_state.setText("已连接");
                    } else {
                        tv_360_state.setText("");
                    }
                } else {
                    tv_360_state.setText("");
                }
                break;
        }
    }

    /**
     * Maps a stored swiper_mode to the addData argument that marks its row: 3005 to row 0, 3001 to
     * row 1, 3002 to rows 2 and 3, and 3006 or 0 to none. Any other stored value adds no rows,
     * leaving the list empty.
     */
    private void addDataType(int deviceType) {
        if (deviceType == 3006) {
            addData(12);
        } else if (deviceType == 3001) {
            addData(3);
        } else if (deviceType == 0) {
            addData(12);
        } else if (deviceType == 3002) {
            addData(11);
        } else if (deviceType == 3005) {
            addData(0);
        }
    }

    /**
     * Called once at the end of onCreate, before any Bluetooth action can run.
     */
    private void creatWiseController() {
        MyMposEmvswipeLister.getInstall().getInstallEmvseipe(this, this);
    }

    /**
     * Records Bluetooth mode 3006, the same as onBTv4Connected and the already-connected branch of
     * promptForConnection.
     */
    public void onBTv2Connected(BluetoothDevice bluetoothDevice) {
        mSettings.edit()
                .putInt("swiper_mode", 3006)
                .commit();
        tv_360_state.setText("已连接");
    }

    public void onBTv2Detected() {

    }

    /**
     * Replaces foundDevices and rebuilds the adapter in the same order; the null check covers a
     * refresh that arrives before any picker was opened.
     */
    public void onBTv2DeviceListRefresh(List<BluetoothDevice> devices) {
        foundDevices = devices;
        if (null != arrayAdapter) {
            arrayAdapter.clear();
            for (int i = 0; i < foundDevices.size(); i++) {
                arrayAdapter.add(foundDevices.get(i).getName());
            }
            arrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Disconnection leaves mode 3006 stored; the tab handler relies on isConntectedBlue to blank
     * the label.
     */
    public void onBTv2Disconnected() {
    }

    public void onBTv2ScanStopped() {

    }

    public void onBTv2ScanTimeout() {

    }

    public void onBTv4Connected() {
        mSettings.edit()
                .putInt("swiper_mode", 3006)
                .commit();
        tv_360_state.setText("已连接");
    }

    public void onBTv4DeviceListRefresh(List<BluetoothDevice> devices) {
        foundDevices = devices;
        if (null != arrayAdapter) {
            arrayAdapter.clear();
            for (int i = 0; i < foundDevices.size(); i++) {
                arrayAdapter.add(foundDevices.get(i).getName());
            }
            arrayAdapter.notifyDataSetChanged();
        }
    }

    public void onBTv4Disconnected() {
    }

    public void onBTv4ScanStopped() {

    }

    public void onBTv4ScanTimeout() {
    }

    /**
     * The WisePad transaction, print and card callbacks below have empty bodies; only the
     * Bluetooth connection and scan callbacks above affect this screen.
     */
    @Override
    public void onBatteryLow(
            WisePadController.BatteryStatus batteryStatus) {
    }

    @Override
    public void onError(
            WisePadController.Error errorState) {
    }

    @Override
    public void onRequestDisplayText(
            WisePadController.DisplayText displayText) {
    }

    @Override
    public void onRequestInsertCard() {
    }

    @Override
    public void onReturnAmount(Hashtable<String, String> data) {
    }

    @Override
    public void onReturnAmount(String amount, String currencyCode) {
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> data) {
    }

    @Override
    public void onReturnMagStripeCardNumber(
            WisePadController.CheckCardResult checkCardResult, String cardNumber) {

    }

    @Override
    public void onReturnTransactionResult(
            WisePadController.TransactionResult transactionResult,
            Hashtable<String, String> data) {

    }

    @Override
    public void onReturnCheckCardResult(
            WisePadController.CheckCardResult checkCardResult,
            Hashtable<String, String> decodeData) {
    }

    @Override
    public void onReturnCancelCheckCardResult(boolean isSuccess) {
    }

    /**
     * Nulls the field after dismissing, so repeated calls do nothing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onReturnAmountConfirmResult(boolean isSuccess) {
    }

    @Override
    public void onWaitingReprintOrPrintNext() {
    }

    @Override
    public void onReturnPrintResult(
            WisePadController.PrintResult printResult) {
    }

    @Override
    public void onReturnApduResult(boolean isSuccess, String apdu, int apduLength) {
    }

    @Override
    public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu) {
    }

    @Override
    public void onReturnPowerOffIccResult(boolean isSuccess) {
    }

    @Override
    public void onReturnPowerOnIccResult(boolean isSuccess, String ksn,
                                         String atr, int atrLength) {
    }

    @Override
    public void onPrintDataCancelled() {

    }

    @Override
    public void onPrintDataEnd() {

    }

    @Override
    public void onError(WisePadController.Error errorState,
                        String errorMessage) {

    }

    /**
     * Worker that does the blocking KSN read for the F2f reader (type 0) or the FSK reader (type
     * 11) and reports through setFaileShow or setSuccessShow. Its type field shadows the
     * activity's type.
     */
    class startThread extends Thread {
        private int type;

        public startThread(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            switch (type) {
                case 0:
                    String ksnvalue = MyF2fEmvswipeLister.cSwiperController
                            .getKSN(); // 获取返回内容
                    // Null and empty are both treated as failure.
                    if (ksnvalue == null || ksnvalue.equals("")) {
                        setFaileShow();
                    } else {
                        device_ksn = ksnvalue;
                        setSuccessShow(0);
                    }
                    break;
                case 11:
                    CommandReturn cmdret = MyFskEmvswipeLister.commandtest
                            .getKSN();
                    if (cmdret != null) {
                        // The FSK KSN is the PSAM number, returned in BCD and converted to a
                        // string here.
                        device_ksn = Util
                                .BcdToString(cmdret.Return_PSAMNo);
                        setSuccessShow(11);
                    } else {
                        setFaileShow();
                    }
                    break;
            }
        }
    }

    /**
     * The remaining EMV callbacks have empty bodies and take no part in the check.
     */
    @Override
    public void onWaitingForCard(
            EmvSwipeController.CheckCardMode checkCardMode) {
    }

    @Override
    public void onBatchDataDetected() {
    }

    @Override
    public void onOnlineProcessDataDetected() {
    }

    @Override
    public void onReversalDataDetected() {
    }

    @Override
    public void onReturnEncryptPinResult(Hashtable<String, String> data) {
    }

    @Override
    public void onReturnEncryptDataResult(boolean isSuccess,
                                          Hashtable<String, String> data) {
    }

    @Override
    public void onPowerDown() {
    }

    @Override
    public void onReturnStartEmvResult(
            EmvSwipeController.StartEmvResult result, String ksn) {

    }

    @Override
    public void onReturnCAPKList(List<CAPK> capkList) {
    }

    @Override
    public void onReturnCAPKDetail(CAPK capk) {

    }

    @Override
    public void onReturnCAPKLocation(String location) {

    }

    @Override
    public void onReturnUpdateCAPKResult(boolean isSuccess) {
    }

    @Override
    public void onReturnEmvReportList(Hashtable<String, String> data) {
    }

    @Override
    public void onReturnEmvReport(String tlv) {
    }

    @Override
    public void onReturnTransactionResult(
            EmvSwipeController.TransactionResult transResult,
            Hashtable<String, String> data) {
    }

    @Override
    public void onReturnBatchData(String tlv) {
    }

    @Override
    public void onReturnTransactionLog(String tlv) {
    }

    @Override
    public void onReturnReversalData(String tlv) {
    }

    @Override
    public void onReturnViposExchangeApduResult(String apdu) {
    }

    @Override
    public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data) {

    }

    @Override
    public void onReturnEmvCardBalance(boolean isSuccess, String tlv) {

    }

    @Override
    public void onReturnEmvCardDataResult(boolean isSuccess, String tlv) {

    }

    @Override
    public void onReturnEmvTransactionLog(String[] transactionLogs) {

    }

    @Override
    public void onReturnEmvLoadLog(String[] loadLogs) {

    }

    @Override
    public void onReturnPowerOnNfcResult(boolean isSuccess, String response, int responseLength) {

    }

    @Override
    public void onReturnPowerOffNfcResult(boolean isSuccess) {

    }

    @Override
    public void onReturnNfcDataResult(
            EmvSwipeController.NfcDataExchangeStatus nfcDataExchangeStatus, String data,
            int dataLength) {

    }

    @Override
    public void onReturnUpdateTerminalSettingResult(
            EmvSwipeController.TerminalSettingStatus terminalSettingStatus) {

    }

    @Override
    public void onReturnReadTerminalSettingResult(
            EmvSwipeController.TerminalSettingStatus terminalSettingStatus, String value) {

    }

    @Override
    public void onRequestVerifyID(String tlv) {

    }

    @Override
    public void onRequestCheckServerConnectivity() {

    }

    @Override
    public void onRequestClearDisplay() {
    }

    @Override
    public void onRequestReferProcess(String pan) {
    }

    @Override
    public void onRequestAdviceProcess(String tlv) {

    }

    /**
     * No action here; the progress dialog stays until another callback dismisses it or the user
     * presses back.
     */
    @Override
    public void onAutoConfigError(
            EmvSwipeController.AutoConfigError autoConfigError) {

    }

    @Override
    public void onBatteryLow(
            EmvSwipeController.BatteryStatus batteryStatus) {    }

    /**
     * No message is shown here; before a check starts, NoDeviceInfo gates it on the plug receiver
     * flag instead.
     */
    @Override
    public void onNoDeviceDetected() {

    }

    @Override
    public void onDeviceHere(boolean isHere) {

    }

    @Override
    public void onRequestPrintData(int index, boolean isReprint) {

    }
}
