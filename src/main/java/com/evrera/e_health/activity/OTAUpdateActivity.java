/*
 * Hosts the over-the-air firmware update screen. On creation it stores the application context in
 * BluetoothLeService, initialises BluetoothManager and starts that service, and onDestroy stops
 * it. The content area shows either the device scan fragment or the firmware upgrade fragment:
 * showOTAScanDeviceFragment and showOTAFirmwareUpgradeTab swap between them, and both first call
 * hideAllFragment in the same transaction. The back button is enabled only while the scan fragment
 * is shown, and an OTABluetoothEvent with ACTION_ERROR brings the scan fragment back.
 */
package com.evrera.e_health.activity;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.fragment.otaUpdate.OTAFirmwareUpgradeFragment;
import com.evrera.e_health.fragment.otaUpdate.WithoutCYScanFragment;
import com.evrera.e_health.otaUpdate.BluetoothLeService;
import com.evrera.e_health.otaUpdate.BluetoothManager;
import com.evrera.e_health.otaUpdate.event.OTABluetoothEvent;

public class OTAUpdateActivity extends BaseActivity {
    Button mTopLeftButton;
    private OTAFirmwareUpgradeFragment mOTAFirmwareUpgradeFragment;
    private WithoutCYScanFragment mWithoutCYScanFragment;

    private static final String TAG_OTA_SCAN_DEVICE = "com.evrera.e_health.fragment.otaUpdate.WithoutCYScanFragment";
    private static final String TAG_OTA_UPDATE = "com.evrera.e_health.fragment.otaUpdate.OTAFirmwareUpgradeFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otaupdate);

        // The static field receives the application context rather than this activity, so the
        // reference it holds is not tied to this screen's lifetime; it is set before the service
        // is started below.
        BluetoothLeService.mContext = this.getApplicationContext();

        BluetoothManager.init(this);

        Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
        startService(gattServiceIntent);
    }

    @Override
    protected void findView() {
        mTopLeftButton = (Button) findViewById(R.id.mTopLeftButton);
    }

    @Override
    protected void initView() {
        // Must be created before any fragment swap, because hideAllFragment hides this fragment
        // unconditionally.
        mWithoutCYScanFragment = new WithoutCYScanFragment();

        showOTAScanDeviceFragment();
    }

    @Override
    protected void initEvent() {
        mTopLeftButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mTopLeftButton) {
            finish();
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, OTAUpdateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
        // Stops the service started in onCreate, so the Bluetooth service runs only while this
        // screen exists.
        stopService(gattServiceIntent);

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(OTABluetoothEvent e) {
        // Any other event action is ignored here; only an error returns the user to device
        // scanning.
        if (e.action == OTABluetoothEvent.ACTION_ERROR) {
            showOTAScanDeviceFragment();
        }
    }

    /**
     * Re-enables the back button. The scan fragment is added only the first time, found by its
     * tag (the restored one after recreation), and is shown again on later calls.
     */
    public void showOTAScanDeviceFragment() {
        mTopLeftButton.setEnabled(true);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragment(transaction);
        Fragment fragment = fm.findFragmentByTag(TAG_OTA_SCAN_DEVICE);
        if (fragment == null) {
            transaction.add(R.id.oatContentFragment, mWithoutCYScanFragment, TAG_OTA_SCAN_DEVICE).show(mWithoutCYScanFragment);
        } else {
            mWithoutCYScanFragment = (WithoutCYScanFragment) fragment;
            transaction.show(mWithoutCYScanFragment);
        }
        // commitAllowingStateLoss lets the swap go through even if it runs after the activity
        // state was saved, for example when an error event arrives while paused; such a change can
        // be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    public void showOTAFirmwareUpgradeTab(BluetoothGattService service) {
        // Back is blocked while an upgrade is shown and is re-enabled only by
        // showOTAScanDeviceFragment.
        mTopLeftButton.setEnabled(false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragment(transaction);
        // A new upgrade fragment is built for each call; hideAllFragment above must run before
        // this assignment, otherwise the previous fragment would no longer be referenced and would
        // stay added.
        mOTAFirmwareUpgradeFragment = OTAFirmwareUpgradeFragment.create(service);

        transaction.add(R.id.oatContentFragment, mOTAFirmwareUpgradeFragment, TAG_OTA_UPDATE);
        transaction.show(mOTAFirmwareUpgradeFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The upgrade fragment is removed, so each upgrade starts with a fresh one, while the scan
     * fragment is only hidden and keeps its instance for the next show. A null transaction is
     * returned unchanged.
     */
    private FragmentTransaction hideAllFragment(FragmentTransaction transaction) {
        if (transaction != null) {
            if (mOTAFirmwareUpgradeFragment != null) {
                transaction.remove(mOTAFirmwareUpgradeFragment);
            }

            transaction.hide(mWithoutCYScanFragment);

        }
        return transaction;
    }


}
