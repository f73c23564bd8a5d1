/*
 * Lets the user pick a device from a Bluetooth scan and moves it toward a firmware update over two
 * connection paths. The equipment manager path reads the equipment ID and sends a bootloader
 * command. It then drops its link with autoReconnect set, so its disconnect callback opens a
 * direct GATT connection through BluetoothManager. On the direct link, service discovery decides
 * what happens next: an OTA service hands the GATT and device to BluetoothLeService and switches
 * the activity to the upgrade tab, a custom service gets a four-byte write followed by an upgrade
 * prompt, and neither gets a reconnect prompt. Callbacks from both paths share targetDevice,
 * targetEquipment, autoReconnect and isSecond, and post progress and message dialogs through
 * mHandler.
 */
package com.evrera.e_health.fragment.otaUpdate;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.api.utility.ADConverter;
import com.cynovia.domyos.DCCompletionBlock;
import com.cynovia.domyos.DCCompletionBlockWithError;
import com.cynovia.domyos.DCEquipment;
import com.cynovia.domyos.DCEquipmentManager;
import com.cynovia.domyos.DCError;
import com.litesuits.bluetooth.LiteBleGattCallback;
import com.litesuits.bluetooth.LiteBluetooth;
import com.litesuits.bluetooth.conn.BleCharactCallback;
import com.litesuits.bluetooth.conn.LiteBleConnector;
import com.litesuits.bluetooth.exception.BleException;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.OTAUpdateActivity;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.otaUpdate.BluetoothLeService;
import com.evrera.e_health.otaUpdate.BluetoothManager;
import com.evrera.e_health.otaUpdate.utils.Constants;
import com.evrera.e_health.otaUpdate.utils.UUIDDatabase;
import com.evrera.e_health.util.L;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

/**
 * Implements OnClickListener for the scan button only; setOnClick registers this fragment on
 * mScanImageButton.
 */
public class WithoutCYScanFragment extends BaseFragment implements View.OnClickListener {


    ImageView mScanImageButton;
    TextView  mDeviceCountTextView;
    ListView  mDeviceListView;

    private QuickAdapter<DCEquipment> mAdapter;

    /**
     * Codes 1 to 3 carry their text in a bundle under KEY_MESSAGE, while codes 4 and 5 are sent
     * empty and handleMessage supplies the string itself.
     */
    private static final int    MESSAGE_SHOW_PROGRESS_DIALOG = 1;
    private static final int    MESSAGE_HIDE_PROGRESS_DIALOG = 2;
    private static final int    MESSAGE_SHOW_MESSAGE_DIALOG  = 3;
    private static final int    DIALOG_SECOND_CONNECT  = 4;
    private static final int    DIALOG_PLEASE_RECONNECT = 5;
    private static final String KEY_MESSAGE                  = "key_message";

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * constructs the fragment; Bluetooth callbacks post here to change dialogs.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_SHOW_PROGRESS_DIALOG:
                    // Cancelling the progress dialog aborts both the manager connection to
                    // targetEquipment and any direct GATT link.
                    showProgressDialog(msg.getData().getString(KEY_MESSAGE), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            DCEquipmentManager.getInstance().cancelEquipmentConnection(targetEquipment);
                            disconnected();
                        }
                    });
                    break;
                case MESSAGE_HIDE_PROGRESS_DIALOG:
                    dismissProgressDialog();
                    break;
                case MESSAGE_SHOW_MESSAGE_DIALOG:
                    showMessageDialog(msg.getData().getString(KEY_MESSAGE));
                    break;
                // Both prompts use the same dialog and differ only in their text.
                case DIALOG_SECOND_CONNECT:
                    setSecondConnect(getString(R.string.are_you_sure_you_want_to_upgrade));
                    break;
                case DIALOG_PLEASE_RECONNECT:
                    setSecondConnect(getString(R.string.please_reconnect));
                    break;
            }
        }
    };

    /**
     * The device that every direct connection and reconnect targets; it is refreshed on item
     * click, on each manager disconnect and on each direct connect success.
     */
    private BluetoothDevice  targetDevice;
    private DCEquipment      targetEquipment;
    /**
     * Set in onServicesDiscovered from the custom service; it stays null when that characteristic
     * is absent, and tryToEnterBootLoader checks for this.
     */
    BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Set to true just before this fragment cancels a manager connection (after the OTA service is
     * found, after an ID read fails, or after the bootloader command). The disconnect callback
     * reads it to tell that drop from any other and then clears it.
     */
    boolean                     autoReconnect = false;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_otascan_device;
    }


    /**
     * When the screen goes, the link, the scan that feeds the manager's callback, and the
     * reconnects and dialogs posted for later end with it.
     */
    @Override
    public void onDestroyView() {
        disconnected();
        stopScan();
        mHandler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        super.onDestroyView();
    }

    @Override
    public void findView(View view) {
        mScanImageButton = (ImageView) view.findViewById(R.id.scanImageButton);
        mDeviceCountTextView = (TextView) view.findViewById(R.id.deviceCountTextView);
        mDeviceListView = (ListView) view.findViewById(R.id.deviceListView);
    }

    @Override
    public void initView() {
        mAdapter = new QuickAdapter<DCEquipment>(getContext(), R.layout.item_ble_device_list_view) {
            @Override
            protected void convert(BaseAdapterHelper helper, DCEquipment item) {
                helper.setText(R.id.textView, String.valueOf(item.getName()));
            }
        };

        // Replaces the manager's callback. Scanning starts from here once the manager reports that
        // it is initialized, or from the scan button.
        DCEquipmentManager.getInstance().setCallBack(new DCEquipmentManager.DCEquipmentManagerCallback() {
            @Override
            public void equipmentManagerDidInitialized() {
                DCEquipmentManager.getInstance().scanEquipments();
            }

            @Override
            public void equipmentManagerDidDiscoverEquipment(DCEquipment equipment) {
                // Rebuilds the list from the manager's full equipment list on each discovery
                // instead of appending, so the list mirrors the manager.
                mAdapter.clear();

                for (DCEquipment eq : DCEquipmentManager.getInstance().getEquipments()) {
                    mAdapter.add(eq);
                }
            }

            @Override
            public void equipmentManagerDidConnectEquipment(final DCEquipment equipment) {
                 showProgressDialogOnMainThread("connected...");
                // The 100 ms delay comes before the ID request; getEquipmentId then leads to
                // sendC5, or, on failure, to a direct reconnect.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getEquipmentId(equipment);
                    }
                }, 100);
                }

            @Override
            public void foundOTAService(DCEquipment equipment) {
                Log.d("HouWei", "找到ota服务主动断开");
                // The flag must be set before cancelling so that the disconnect callback that
                // follows reconnects directly instead of only hiding the dialog.
                autoReconnect = true;
                DCEquipmentManager.getInstance().cancelEquipmentConnection(equipment);
            }

            @Override
            public void equipmentManagerDidDisconnectEquipment(final DCEquipment equipment) {
                // Every manager disconnect closes the shared GATT and resets the equipment,
                // whether or not a direct reconnect follows.
                targetDevice = equipment.getPeripheral().getBluetoothDevice();
                BluetoothManager.getInstance().closeBluetoothGatt();
                equipment.resetEquipment();

                if (autoReconnect) {
                    Log.d("HouWei", "主动断开equipment,重新连接");
                    autoReconnect = false;
                    targetDevice = equipment.getPeripheral().getBluetoothDevice();
                    BluetoothManager.getInstance().closeBluetoothGatt();
                    equipment.resetEquipment();
                    // Reconnects through the direct GATT path after 100 ms, using the device just
                    // read from this equipment.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectToDevice(targetDevice);
                        }
                    },100);
                } else {
                    hideProgressDialogOnMainThread();
                }
               autoReconnect=false;
            }
        });

        //如果没有初始化初始化
        if (!DCEquipmentManager.getInstance().getInitializationState()) {
            // Completion of initialization arrives at equipmentManagerDidInitialized, which starts
            // the first scan.
            DCEquipmentManager.getInstance().initialize(getContext());
        }

        mDeviceListView.setAdapter(mAdapter);
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the direct GATT path, not a manager connection; targetEquipment is
                // kept so that cancelling the progress dialog can cancel the manager connection
                // too.
                showProgressDialogOnMainThread("connecting...");
                final DCEquipment equipment = mAdapter.getItem(position);
                targetEquipment = equipment;
                targetDevice = equipment.getPeripheral().getBluetoothDevice();
                connectToDevice(equipment.getPeripheral().getBluetoothDevice());
            }
        });
    }

    @Override
    public void initDate() {

    }

    @Override
    public void setOnClick() {
        mScanImageButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.scanImageButton) {
            startScan();
        }
    }

    /**
     * 发送c5
     */
    private void sendC5(final DCEquipment equipment) {
        // The result callbacks only log, so the cancel below is scheduled whether or not the
        // command succeeded.
        equipment.enterBootloader(new DCCompletionBlock() {
            @Override
            public void completed(DCEquipment equipment) {
                Log.d("HouWei", "发送c5 成功");
            }
        }, new DCCompletionBlockWithError() {
            @Override
            public void completedWithError(DCEquipment equipment, DCError dcError) {
                Log.d("HouWei", "发送c5 失败");
            }
        });
        // After 2 s the manager connection is dropped with autoReconnect set, so the disconnect
        // callback switches to the direct GATT path.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("HouWei", "主动断开");
                autoReconnect = true;
                DCEquipmentManager.getInstance().cancelEquipmentConnection(equipment);
            }
        }, 2000);
    }


    /**
     * 获取equipmentId
     */
    private void getEquipmentId(final DCEquipment equipment) {
        // On success the ID is shown in a toast and sendC5 follows after 100 ms. On failure the
        // link is dropped with autoReconnect set, so the direct GATT path is tried instead.
        equipment.getEquipmentID(new DCEquipment.DCGetEquipmentIDCompletionBlock() {
            @Override
            public void completed(DCEquipment equipment, String equipmentID) {
                Log.d("HouWei", "获取equipmentId 成功: " + equipmentID);
                Toast.makeText(getContext(), "equipmentID: " + equipmentID, Toast.LENGTH_SHORT).show();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendC5(equipment);
                    }
                }, 100);
            }
        }, new DCCompletionBlockWithError() {
            @Override
            public void completedWithError(DCEquipment equipment, DCError dcError) {

                Log.d("HouWei", "获取equipmentId失败,主动断开，使用ew的方式连接");
                autoReconnect = true;
                DCEquipmentManager.getInstance().cancelEquipmentConnection(equipment);
            }
        });
    }


    /**
     * ===============使用ew的方式去连接=======================
     */
    private void connectToDevice(final BluetoothDevice bluetoothDevice) {
        // Closing any previous GATT first means each attempt starts with neither callback
        // registered and no GATT open; mConnectCallback is passed to connect for this attempt.
        disconnected();
        showProgressDialogOnMainThread("Connecting... ");
        BluetoothManager.getInstance().connect(bluetoothDevice, false, mConnectCallback);
    }

    /**
     * Drives the direct link. It connects, discovers services after 100 ms, then chooses between
     * the OTA hand-off, the bootloader write and a reconnect prompt, depending on which service
     * exists.
     */
    private LiteBleGattCallback mConnectCallback = new LiteBleGattCallback() {
        @Override
        public void onConnectSuccess(final BluetoothGatt gatt, int status) {
            targetDevice = gatt.getDevice();

            showProgressDialogOnMainThread("connected...");

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gatt.discoverServices();
                }
            }, 100);
        }

        @Override
        public void onConnectFailure(BleException e) {
            // Tears down the failed link and at once starts a new attempt to targetDevice with the
            // same callback; no count of attempts is kept.
            disconnected();
            connectToDevice(targetDevice);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            showProgressDialogOnMainThread("discover service...");

            // The OTA service is checked first, so a device that exposes both services goes
            // straight to the upgrade screen.
            BluetoothGattService otaService = gatt.getService(UUIDDatabase.UUID_OTA_UPDATE_SERVICE);

            if (otaService != null) {
                L.d("发现 ota 服务");
                showUpgradeView(otaService, gatt.getDevice());
            } else {
                L.d("未发现 ota 服务");
                BluetoothGattService customService = gatt.getService(Constants.UUID_CUSTOM_SERVICE);
                if (customService != null) {
                    L.d("发现 custom 服务");
                    writeCharacteristic = customService.getCharacteristic(Constants.UUID_CUSTOM_WRITE_CHARACTERISTIC);

                    // Marks the write as coming from this discovery, so its success handler
                    // disconnects and shows the upgrade prompt; the prompt's buttons clear the
                    // flag again.
                    isSecond = true;
                    tryToEnterBootLoader();

                } else {
                    L.d("未发现 custom 服务");
                    // With neither service found, the link is closed and the please-reconnect
                    // dialog appears after 1 s. Only the message code is sent, and handleMessage
                    // picks the text.
                    disconnected();
                    Message message = new Message();
                    message.what = DIALOG_SECOND_CONNECT;
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_MESSAGE,getString(R.string.please_reconnect));
                    message.setData(bundle);
                    mHandler.sendEmptyMessageDelayed(DIALOG_PLEASE_RECONNECT, 1000);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            L.d("onCharacteristicWrite" + ADConverter.byteArrayToHexString(characteristic.getValue()) + " status: " + status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            L.d("onDescriptorWrite status: " + status);
        }
    };

    private boolean isSecond = false;

    /**
     * Both buttons do the same thing: they reconnect directly to targetDevice with
     * mConnectCallback and clear isSecond. The dialog cannot be cancelled, so one of the buttons
     * must be pressed to leave it.
     */
    public void setSecondConnect(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BluetoothManager.getInstance().connect(targetDevice, false, mConnectCallback);
                        isSecond = false;
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BluetoothManager.getInstance().connect(targetDevice, false, mConnectCallback);
                        isSecond = false;
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }


    private void tryToEnterBootLoader() {
        // Without the characteristic no write is possible, so the link is closed and an error
        // dialog is shown instead.
        if (writeCharacteristic == null) {
            disconnected();
            showMessageDialogOnMainThread("Write characteristic not found.");
            return;
        }

        showProgressDialogOnMainThread("Trying to enter bootloader...");
        // WRITE_TYPE_DEFAULT requests a write that the device acknowledges.
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        LiteBluetooth liteBluetooth = BluetoothManager.getInstance();
        final byte[] cmd = {(byte) 0xF0, (byte) 0xC5, (byte) 0x00, (byte) 0xB5};
        // The connector is built and used on the main thread through runOnMainThread. It addresses
        // the target by the custom service and write characteristic UUIDs.
        liteBluetooth.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                LiteBleConnector connector = BluetoothManager.getInstance().newBleConnector();
                connector.withUUID(Constants.UUID_CUSTOM_SERVICE, Constants.UUID_CUSTOM_WRITE_CHARACTERISTIC, null);
                connector.writeCharacteristic(cmd, new BleCharactCallback() {
                    @Override
                    public void onSuccess(final BluetoothGattCharacteristic characteristic) {
                        hideProgressDialogOnMainThread();
                        L.d("写成功");

                        // Only a write that follows service discovery (isSecond) goes further: the
                        // link is closed, and after 1 s the upgrade confirmation dialog offers to
                        // reconnect.
                        if (isSecond && mHandler != null){

                            Message message = new Message();
                            message.what = DIALOG_SECOND_CONNECT;
                            Bundle bundle = new Bundle();
                            bundle.putString(KEY_MESSAGE,getString(R.string.are_you_sure_you_want_to_upgrade));
                            message.setData(bundle);
                            disconnected();
                            mHandler.sendEmptyMessageDelayed(DIALOG_SECOND_CONNECT, 1000);
                        }
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        // On failure the progress dialog is hidden, but the link stays open and no
                        // retry is made.
                        hideProgressDialogOnMainThread();
                        L.d("写失败");
                    }
                });
            }


        });

    }


    /**
     * Copies the adapter, the open GATT, and the device address and name into BluetoothLeService's
     * static fields. It then swaps callbacks so GATT events reach the service callback instead of
     * this fragment. The tab switch is posted to mHandler, and getActivity() must be an
     * OTAUpdateActivity or the cast throws.
     */
    private void showUpgradeView(final BluetoothGattService otaService, BluetoothDevice bluetoothDevice) {
        BluetoothLeService.mBluetoothAdapter = BluetoothManager.getInstance().getBluetoothAdapter();
        BluetoothLeService.mBluetoothGatt = BluetoothManager.getInstance().getBluetoothGatt();
        BluetoothLeService.setmBletoothDeviceAddress(bluetoothDevice.getAddress());
        BluetoothLeService.setmBluetoothDeviceName(bluetoothDevice.getName());
        BluetoothManager.getInstance().removeGattCallback(mConnectCallback);
        BluetoothManager.getInstance().removeGattCallback(BluetoothLeService.mGattCallback);
        BluetoothManager.getInstance().addGattCallback(BluetoothLeService.mGattCallback);
        // GATT MTU requests exist only from API 21, so older devices skip the 512-byte exchange.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeService.exchangeGattMtu(512);
        }
        hideProgressDialogOnMainThread();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ((OTAUpdateActivity) getActivity()).showOTAFirmwareUpgradeTab(otaService);
            }
        });
    }


    /**
     * Closes the direct GATT link and unregisters both callbacks, printing and swallowing any
     * exception so callers carry on. The manager's own connection is not touched here. It runs
     * before each direct connect and when the view is destroyed.
     */
    public void disconnected() {
        hideProgressDialogOnMainThread();
        try {
            BluetoothManager.getInstance().removeGattCallback(BluetoothLeService.mGattCallback);
            BluetoothManager.getInstance().removeGattCallback(mConnectCallback);
            BluetoothManager.getInstance().closeBluetoothGatt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        DCEquipmentManager.getInstance().stopScanEquipments();
    }


    /**
     * Stops any running scan before starting, so a second tap restarts it; the cleared list fills
     * again from discovery callbacks.
     */
    public void startScan() {
        DCEquipmentManager.getInstance().stopScanEquipments();
        mAdapter.clear();
        DCEquipmentManager.getInstance().scanEquipments();
    }



    /**
     * Wraps the text in a bundle under KEY_MESSAGE so that handleMessage shows the dialog on the
     * handler's thread; nothing is sent if mHandler is null.
     */
    private void showProgressDialogOnMainThread(String message) {
        Message msg = new Message();
        msg.what = MESSAGE_SHOW_PROGRESS_DIALOG;
        Bundle data = new Bundle();
        data.putString(KEY_MESSAGE, message);
        msg.setData(data);
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Same pattern as the progress helper, but handleMessage shows a message dialog with this
     * text.
     */
    private void showMessageDialogOnMainThread(String message) {
        Message msg = new Message();
        msg.what = MESSAGE_SHOW_MESSAGE_DIALOG;
        Bundle data = new Bundle();
        data.putString(KEY_MESSAGE, message);
        msg.setData(data);
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Sends the hide code with no payload; dismissal happens when the handler runs it.
     */
    private void hideProgressDialogOnMainThread() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MESSAGE_HIDE_PROGRESS_DIALOG);
        }
    }
}
