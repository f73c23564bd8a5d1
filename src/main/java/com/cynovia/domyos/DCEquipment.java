package com.cynovia.domyos;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cynovia.api.utility.ADConverter;
import com.evrera.e_health.otaUpdate.utils.Constants;
import com.evrera.e_health.otaUpdate.utils.UUIDDatabase;

import java.util.Arrays;
import java.util.HashMap;

/**
 * A console found by DCEquipmentManager, which connects it over GATT. A console offering the OTA
 * service is reported with foundOTAService. A console offering its own service
 * (Constants.UUID_CUSTOM_SERVICE) gets the notifications of its notify characteristic turned on and
 * is then reported connected; commands are written to its write characteristic one at a time and
 * their replies taken from the notifications. Any other device is let go without a report.
 * Callbacks and completion blocks run on the main thread.
 */
public class DCEquipment {

    public interface DCGetEquipmentIDCompletionBlock {
        void completed(DCEquipment equipment, String equipmentID);
    }

    /**
     * The Bluetooth side of an equipment.
     */
    public static class DCPeripheral {
        private final BluetoothDevice mBluetoothDevice;

        DCPeripheral(BluetoothDevice bluetoothDevice) {
            mBluetoothDevice = bluetoothDevice;
        }

        public BluetoothDevice getBluetoothDevice() {
            return mBluetoothDevice;
        }
    }

    /**
     * A console is linked in setting mode (bit 1 of DCCommand.getCompatibilityModes()).
     */
    private static final int MODE_SETTING = 1;

    private final DCPeripheral mPeripheral;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;

    private DCCommand mCommand;
    private DCCommandCompletionBlockWithInfo mCommandCompletion;
    private DCCommandCompletionBlockWithError mCommandError;
    private int mCommandWrites;
    private byte[] mReceived;

    DCEquipment(BluetoothDevice bluetoothDevice) {
        mPeripheral = new DCPeripheral(bluetoothDevice);
    }

    public String getName() {
        return mPeripheral.getBluetoothDevice().getName();
    }

    public DCPeripheral getPeripheral() {
        return mPeripheral;
    }

    /**
     * Drops any running command and closes the GATT.
     */
    public void resetEquipment() {
        endCommand();
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
    }

    /**
     * Writes F0 C5 00 B5; the console answers nothing and keeps the link until it is cancelled,
     * then offers the OTA service. The completion block runs once the write is queued.
     */
    public void enterBootloader(DCCompletionBlock completion, DCCompletionBlockWithError error) {
        mWriteCharacteristic.setValue(new byte[]{(byte) 0xF0, (byte) 0xC5, 0x00, (byte) 0xB5});
        if (mGatt.writeCharacteristic(mWriteCharacteristic)) {
            completion.completed(this);
        } else {
            error.completedWithError(this, new DCError(104, "enter bootloader not written"));
        }
    }

    /**
     * Runs DCUpgradeConsoleGetIDCommand; the ID is the hex of reply bytes 7 to 10.
     */
    public void getEquipmentID(final DCGetEquipmentIDCompletionBlock completion, final DCCompletionBlockWithError error) {
        sendCommand(new DCUpgradeConsoleGetIDCommand(), new DCCommandCompletionBlockWithInfo() {
            @Override
            public void completed(DCCommand command, HashMap<String, Object> info) {
                completion.completed(DCEquipment.this,
                        ADConverter.byteArrayToHexString(Arrays.copyOfRange(command.mResponse, 7, 11)));
            }
        }, new DCCommandCompletionBlockWithError() {
            @Override
            public void completed(DCCommand command, DCError dcError) {
                error.completedWithError(DCEquipment.this, dcError);
            }
        });
    }

    void connect(Context context) {
        mGatt = mPeripheral.getBluetoothDevice().connectGatt(context, false, mGattCallback);
    }

    void disconnect() {
        if (mGatt != null) {
            mGatt.disconnect();
        }
    }

    /**
     * Refuses a command with a parameter error or one not offered in setting mode; otherwise
     * writes it and waits for its reply.
     */
    void sendCommand(DCCommand command, DCCommandCompletionBlockWithInfo completion, DCCommandCompletionBlockWithError error) {
        DCError refusal = command.getParameterError();
        if (refusal == null && (command.getCompatibilityModes() & MODE_SETTING) == 0) {
            refusal = new DCError(101, "command not available in setting mode");
        }
        if (refusal != null) {
            error.completed(command, refusal);
            return;
        }

        mCommand = command;
        mCommandCompletion = completion;
        mCommandError = error;
        mCommandWrites = 0;
        writeCommand();
    }

    private void writeCommand() {
        mCommandWrites++;
        mReceived = null;
        mWriteCharacteristic.setValue(mCommand.getRequestData());
        mGatt.writeCharacteristic(mWriteCharacteristic);
        mHandler.postDelayed(mRetry, (long) (mCommand.getRetryTimeout() * 1000));
    }

    private final Runnable mRetry = new Runnable() {
        @Override
        public void run() {
            if (mCommandWrites < mCommand.getRetryCount()) {
                writeCommand();
            } else {
                final DCCommand command = mCommand;
                final DCCommandCompletionBlockWithError error = mCommandError;
                endCommand();
                error.completed(command, new DCError(103, "no reply"));
            }
        }
    };

    private void endCommand() {
        mHandler.removeCallbacks(mRetry);
        mCommand = null;
        mCommandCompletion = null;
        mCommandError = null;
        mReceived = null;
    }

    /**
     * Gathers notified bytes into the running command's reply, from a chunk that starts with the
     * expected first value, and completes the command once isExpectedResponse accepts them. A
     * fixed-length reply that is refused is dropped.
     */
    private void received(byte[] value) {
        if (mCommand == null) {
            return;
        }
        if (mReceived == null) {
            if (value[0] != mCommand.getExpectedResponseFirstValue()) {
                return;
            }
            mReceived = value;
        } else {
            final byte[] joined = Arrays.copyOf(mReceived, mReceived.length + value.length);
            System.arraycopy(value, 0, joined, mReceived.length, value.length);
            mReceived = joined;
        }

        byte[] response = mReceived;
        final int length = mCommand.getExpectedResponseLength();
        if (length > 0) {
            if (response.length < length) {
                return;
            }
            response = Arrays.copyOf(response, length);
            mReceived = null;
        }

        if (mCommand.isExpectedResponse(response)) {
            final DCCommand command = mCommand;
            final DCCommandCompletionBlockWithInfo completion = mCommandCompletion;
            endCommand();
            command.mResponse = response;
            completion.completed(command, command.processResponse(response));
        }
    }

    private void servicesDiscovered(BluetoothGatt gatt) {
        final DCEquipmentManager.DCEquipmentManagerCallback callback = DCEquipmentManager.getInstance().mCallback;
        if (gatt.getService(UUIDDatabase.UUID_OTA_UPDATE_SERVICE) != null) {
            callback.foundOTAService(this);
            return;
        }

        final BluetoothGattService service = gatt.getService(Constants.UUID_CUSTOM_SERVICE);
        if (service == null) {
            resetEquipment();
            return;
        }
        mWriteCharacteristic = service.getCharacteristic(Constants.UUID_CUSTOM_WRITE_CHARACTERISTIC);
        final BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(Constants.UUID_CUSTOM_NOTIFY_CHARACTERISTIC);
        gatt.setCharacteristicNotification(notifyCharacteristic, true);
        final BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUIDDatabase.UUID_CLIENT_CHARACTERISTIC_CONFIG);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The connection is reported once this write is done (onDescriptorWrite)
        gatt.writeDescriptor(descriptor);
    }

    /**
     * GATT events arrive on a binder thread and are handled on the main thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        DCEquipmentManager.getInstance().mCallback.equipmentManagerDidDisconnectEquipment(DCEquipment.this);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    servicesDiscovered(gatt);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DCEquipmentManager.getInstance().mCallback.equipmentManagerDidConnectEquipment(DCEquipment.this);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    received(value);
                }
            });
        }
    };
}
