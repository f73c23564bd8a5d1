/*
 * Lists nearby Bluetooth machines for one Device and links the one the user taps. Scanning starts
 * as the screen opens and again on the Scan button. Each found machine arrives as a BluetoothEvent
 * and is listed at most once per address, and only if its name starts with the device's prefix.
 * connect stops the scan, resets both controllers, points the bound UartService at the device and
 * address, and starts the link: the treadmill controller for treadmills and remote diagnosis, the
 * general controller otherwise. mLinked records success, so onDestroy tears the controllers down
 * only when no link was made.
 */
package com.evrera.e_health.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.biz.BluetoothBizImpl;
import com.evrera.e_health.biz.IBluetoothBiz;
import com.evrera.e_health.entity.BluetoothInfo;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.entity.device.RemoteDiagnosis;
import com.evrera.e_health.entity.device.Treadmill;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.service.UartService;
import com.evrera.e_health.util.BluetoothController;
import com.evrera.e_health.util.BluetoothTmController;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

/**
 * Scans for the machines whose names start with the device's prefix, connects to the one tapped,
 * runs the controller's link and, once the machine is initialised (BluetoothEvent 7), opens the
 * device's home (remote diagnosis: its own screen).
 */
public class ScanningEquipmentActivity extends BaseActivity {
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    private TextView mStateTextView;
    private Button mScanButton;
    private ListView mDeviceListView;
    private QuickAdapter<BluetoothInfo> mAdapter;

    private Device mDevice;
    private IBluetoothBiz mBluetoothBiz = new BluetoothBizImpl();
    private UartService mService;
    /**
     * True once the machine reports it is initialised; onDestroy checks it to decide whether to
     * reset the controllers.
     */
    private boolean mLinked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before setContentView, whose initView needs the device for the title and
        // the scan.
        mDevice = (Device) getIntent().getSerializableExtra(PARAM_DEVICE_INFO);
        setContentView(R.layout.activity_scanning_equipment);
        bindService(new Intent(this, UartService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((UartService.LocalBinder) rawBinder).getService();
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan is stopped on every exit, linked or not.
        mBluetoothBiz.stopScan(mContext, mDevice);
        // Leaving before the link succeeded stops the link attempts.
        if (!mLinked) {
            BluetoothController.resetController();
            BluetoothTmController.resetController();
        }
        unbindService(mServiceConnection);
    }

    @Override
    protected void findView() {
        mStateTextView = (TextView) findViewById(R.id.mStateTextView);
        mScanButton = (Button) findViewById(R.id.mScanButton);
        mDeviceListView = (ListView) findViewById(R.id.mDeviceListView);
    }

    @Override
    protected void initView() {
        setTitle(mDevice.getDeviceName());
        // Starts empty, and rows are added only from ACTION_GOT_A_NEW_DEVICE events, showing name
        // and address in the two lines of the platform's simple_list_item_2.
        mAdapter = new QuickAdapter<BluetoothInfo>(mContext, android.R.layout.simple_list_item_2) {
            @Override
            protected void convert(BaseAdapterHelper helper, BluetoothInfo item) {
                helper.setText(android.R.id.text1, item.getDeviceName());
                helper.setText(android.R.id.text2, item.getDeviceAddress());
            }
        };
        mDeviceListView.setAdapter(mAdapter);
        // Scanning begins without waiting for a tap.
        mBluetoothBiz.startScanBluetoothDevice(mContext, mDevice);
    }

    @Override
    protected void initEvent() {
        mScanButton.setOnClickListener(this);
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connect(mAdapter.getItem(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mScanButton:
                // Clearing first lets machines already seen be listed again, since isListed checks
                // only the current rows.
                mAdapter.clear();
                mBluetoothBiz.startScanBluetoothDevice(mContext, mDevice);
                break;
        }
    }

    /**
     * Stops the polls of any machine linked before, connects to this one and starts the link.
     */
    private void connect(BluetoothInfo info) {
        mBluetoothBiz.stopScan(mContext, mDevice);
        BluetoothController.resetController();
        BluetoothTmController.resetController();
        mStateTextView.setText(info.getDeviceName());
        // mService is used directly here, so the binding requested in onCreate must already have
        // arrived; the service is given the device before the address.
        mService.setDevice(mDevice);
        mService.connect(info.getDeviceAddress());
        // Treadmills and remote diagnosis share the treadmill controller; every other device uses
        // BluetoothController.
        if (mDevice instanceof Treadmill || mDevice instanceof RemoteDiagnosis) {
            BluetoothTmController.getInstance(mService).initDeviceConnection();
        } else {
            BluetoothController.getInstance(mService).initDeviceConnection();
        }
    }

    /**
     * Walks the rows and compares by address, not name, so two machines with the same name but
     * different addresses are both listed.
     */
    private boolean isListed(BluetoothInfo info) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i).getDeviceAddress().equals(info.getDeviceAddress())) {
                return true;
            }
        }
        return false;
    }

    public void onEventMainThread(BluetoothEvent event) {
        switch (event.action) {
            case BluetoothEvent.ACTION_GOT_A_NEW_DEVICE:
                String name = event.bluetoothInfo.getDeviceName();
                // For example, with a prefix of "TM", a machine named "TM-01" is added, while one
                // named "HR-01" or one with no name is skipped, and a second report from TM-01's
                // address is ignored.
                if (name != null && name.startsWith(mDevice.getPrefixName()) && !isListed(event.bluetoothInfo)) {
                    mAdapter.add(event.bluetoothInfo);
                }
                break;
            case BluetoothEvent.ACTION_DEVICE_NOT_SUPPORT_BLE:
            case BluetoothEvent.ACTION_BLUETOOTH_NOT_ENABLE:
            case BluetoothEvent.ACTION_TEST_BLUETOOTH_CONNECTION_TIMEOUT:
                // These failures appear both as a toast and in the state line; scan start and stop
                // only update the state line.
                showToastMessage(event.message);
                mStateTextView.setText(event.message);
                break;
            case BluetoothEvent.ACTION_SCAN_STOP:
            case BluetoothEvent.ACTION_SCAN_START:
                mStateTextView.setText(event.message);
                break;
            case BluetoothEvent.ACTION_INIT_DEVICE_SUCCESS:
                // Must be set before finish, because the onDestroy that finish triggers would
                // otherwise reset the controllers just linked.
                mLinked = true;
                if (mDevice instanceof RemoteDiagnosis) {
                    RemoteDiagnosisActivity.actionStart(mContext);
                } else {
                    MainActivity.actionStart(mContext, mDevice);
                }
                finish();
                break;
        }
    }

    public static void actionStart(Context context, Device device) {
        // The Device travels in the intent for onCreate to read.
        Intent intent = new Intent(context, ScanningEquipmentActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }
}
