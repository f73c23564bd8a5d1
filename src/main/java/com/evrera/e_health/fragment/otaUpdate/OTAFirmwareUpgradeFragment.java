package com.evrera.e_health.fragment.otaUpdate;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynovia.api.utility.ADConverter;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.otaUpdate.BluetoothLeService;
import com.evrera.e_health.otaUpdate.event.OTABluetoothEvent;
import com.evrera.e_health.otaUpdate.utils.Logger;
import com.evrera.e_health.otaUpdate.utils.OTAFlashRowModel;
import com.evrera.e_health.otaUpdate.utils.ToastUtil;
import com.evrera.e_health.otaUpdate.utils.UUIDDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Flashes a console's firmware through the OTA service (UUIDDatabase.UUID_OTA_UPDATE_SERVICE).
 *
 * Firmware files: the *.cyacd files in the app's external files directory
 * (Context.getExternalFilesDir(null)) and in the external storage root, listed by name; a tap
 * starts the upgrade with that file. A .cyacd file is text: a header line (silicon ID, silicon
 * revision, checksum type, in hex; not used here), then one line per flash row, ':' followed by
 * the hex of [array ID, row number (2 bytes), data length (2 bytes), data, checksum], two-byte
 * values high byte first, the checksum being the two's complement of the sum of the bytes before
 * it, & 0xFF.
 *
 * Bootloader packets travel on UUIDDatabase.UUID_OTA_UPDATE_CHARACTERISTIC: requests are written
 * to it (one packet per write), replies come as its notifications (one packet per notification):
 *   request [PACKET_START, command, length low, length high, data, checksum low, checksum high, PACKET_END]
 *   reply   [PACKET_START, status,  length low, length high, data, checksum low, checksum high, PACKET_END]
 * with the checksum of packetChecksum(); a status other than STATUS_SUCCESS is an error.
 * The commands, in the order they are sent:
 *   CMD_ENTER_BOOTLOADER  no data; the reply's data is not read.
 *   CMD_GET_FLASH_SIZE    [array ID], before the first row of each array; reply data [first row
 *                         low, first row high, last row low, last row high]; a file row outside
 *                         them is an error.
 *   CMD_PROGRAM_ROW       [array ID, row low, row high, row data]; no reply data.
 *   CMD_VERIFY_ROW        [array ID, row low, row high]; reply data [the row's checksum computed
 *                         the .cyacd way from what was programmed], which must equal the file's.
 *   CMD_VERIFY_CHECKSUM   no data, after the last row; reply data [0 when the application is not
 *                         valid, anything else when it is].
 *   CMD_EXIT_BOOTLOADER   no data and no reply; the console starts the new firmware.
 * The end is shown as a message; an error is shown in a toast and OTABluetoothEvent ACTION_ERROR
 * takes OTAUpdateActivity back to the scan.
 */
public class OTAFirmwareUpgradeFragment extends BaseFragment {

    public static final byte PACKET_START = 0x01;
    public static final byte PACKET_END = 0x17;

    public static final byte CMD_VERIFY_CHECKSUM = 0x31;
    public static final byte CMD_GET_FLASH_SIZE = 0x32;
    public static final byte CMD_ENTER_BOOTLOADER = 0x38;
    public static final byte CMD_PROGRAM_ROW = 0x39;
    public static final byte CMD_VERIFY_ROW = 0x3A;
    public static final byte CMD_EXIT_BOOTLOADER = 0x3B;

    public static final byte STATUS_SUCCESS = 0x00;

    public static final String FIRMWARE_FILE_EXTENSION = ".cyacd";

    private TextView mStatusTextView;
    private ListView mFileListView;
    private ProgressBar mProgressBar;
    private TextView mPercentTextView;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothGattService mOTAService;
    private BluetoothGattCharacteristic mOTACharacteristic;
    private final List<File> mFiles = new ArrayList<>();

    private List<OTAFlashRowModel> mRows;
    private int mRowIndex;
    private int mArrayId;
    private int mFirstRow;
    private int mLastRow;
    /**
     * The command whose reply is awaited.
     */
    private byte mCommand;

    public static OTAFirmwareUpgradeFragment create(BluetoothGattService otaService) {
        OTAFirmwareUpgradeFragment fragment = new OTAFirmwareUpgradeFragment();
        fragment.mOTAService = otaService;
        return fragment;
    }

    /**
     * A bootloader packet; code is the command in a request and the status in a reply.
     */
    public static byte[] createPacket(byte code, byte[] data) {
        byte[] packet = new byte[data.length + 7];
        packet[0] = PACKET_START;
        packet[1] = code;
        packet[2] = (byte) data.length;
        packet[3] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, packet, 4, data.length);
        int checksum = packetChecksum(packet, data.length + 4);
        packet[data.length + 4] = (byte) checksum;
        packet[data.length + 5] = (byte) (checksum >> 8);
        packet[data.length + 6] = PACKET_END;
        return packet;
    }

    /**
     * Two's complement of the sum of the first length bytes, & 0xFFFF.
     */
    public static int packetChecksum(byte[] packet, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += packet[i] & 0xff;
        }
        return (0x10000 - sum) & 0xffff;
    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_ota_firmware_upgrade;
    }

    @Override
    public void findView(View view) {
        mStatusTextView = (TextView) view.findViewById(R.id.otaStatusTextView);
        mFileListView = (ListView) view.findViewById(R.id.otaFileListView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.otaProgressBar);
        mPercentTextView = (TextView) view.findViewById(R.id.otaPercentTextView);
    }

    @Override
    public void initView() {
        mOTACharacteristic = mOTAService.getCharacteristic(UUIDDatabase.UUID_OTA_UPDATE_CHARACTERISTIC);

        List<String> names = new ArrayList<>();
        for (File dir : new File[]{getContext().getExternalFilesDir(null), Environment.getExternalStorageDirectory()}) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.getName().toLowerCase().endsWith(FIRMWARE_FILE_EXTENSION)) {
                    mFiles.add(file);
                    names.add(file.getName());
                }
            }
        }
        mFileListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void initDate() {

    }

    @Override
    public void setOnClick() {
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startUpgrade(mFiles.get(position));
            }
        });
    }

    @Override
    public void onDestroy() {
        BluetoothLeService.mOTAListener = null;
        super.onDestroy();
    }

    private void startUpgrade(File file) {
        try {
            mRows = readRows(file);
        } catch (Exception e) {
            fail("Cannot read " + file.getName());
            return;
        }
        mFileListView.setEnabled(false);
        mStatusTextView.setText("Upgrading with " + file.getName());
        mRowIndex = 0;
        mArrayId = -1;
        BluetoothLeService.mOTAListener = mOTAListener;
        BluetoothLeService.enableNotification(mOTACharacteristic);
    }

    private static List<OTAFlashRowModel> readRows(File file) throws Exception {
        List<OTAFlashRowModel> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // header line
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.startsWith(":")) {
                    continue;
                }
                byte[] bytes = new byte[(line.length() - 1) / 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(line.substring(1 + i * 2, 3 + i * 2), 16);
                }
                OTAFlashRowModel row = new OTAFlashRowModel();
                row.mArrayId = bytes[0] & 0xff;
                row.mRowNo = line.substring(3, 7);
                row.mDataLength = (bytes[3] & 0xff) << 8 | (bytes[4] & 0xff);
                row.mData = Arrays.copyOfRange(bytes, 5, 5 + row.mDataLength);
                row.mRowCheckSum = bytes[5 + row.mDataLength] & 0xff;
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Replies and errors are handled on the main thread, and only while the upgrade runs.
     */
    private final BluetoothLeService.OTAListener mOTAListener = new BluetoothLeService.OTAListener() {
        @Override
        public void onNotificationEnabled() {
            runWhileUpgrading(new Runnable() {
                @Override
                public void run() {
                    send(CMD_ENTER_BOOTLOADER, new byte[0]);
                }
            });
        }

        @Override
        public void onResponse(final byte[] value) {
            runWhileUpgrading(new Runnable() {
                @Override
                public void run() {
                    handleResponse(value);
                }
            });
        }

        @Override
        public void onError(final String message) {
            runWhileUpgrading(new Runnable() {
                @Override
                public void run() {
                    fail(message);
                }
            });
        }
    };

    private void runWhileUpgrading(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BluetoothLeService.mOTAListener == mOTAListener) {
                    runnable.run();
                }
            }
        });
    }

    private void send(byte command, byte[] data) {
        byte[] packet = createPacket(command, data);
        Logger.d("OTA send " + ADConverter.byteArrayToHexString(packet));
        mCommand = command;
        if (!BluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic, packet)) {
            fail("Write not queued");
        }
    }

    private void handleResponse(byte[] reply) {
        Logger.d("OTA reply " + ADConverter.byteArrayToHexString(reply));
        if (reply[1] != STATUS_SUCCESS) {
            fail(String.format("Bootloader error 0x%02X on command 0x%02X", reply[1], mCommand));
            return;
        }
        byte[] data = Arrays.copyOfRange(reply, 4, 4 + ((reply[2] & 0xff) | (reply[3] & 0xff) << 8));

        switch (mCommand) {
            case CMD_ENTER_BOOTLOADER:
                sendRow();
                break;
            case CMD_GET_FLASH_SIZE:
                mFirstRow = (data[0] & 0xff) | (data[1] & 0xff) << 8;
                mLastRow = (data[2] & 0xff) | (data[3] & 0xff) << 8;
                sendRow();
                break;
            case CMD_PROGRAM_ROW:
                // [array ID, row low, row high]
                send(CMD_VERIFY_ROW, Arrays.copyOf(programRowData(mRows.get(mRowIndex)), 3));
                break;
            case CMD_VERIFY_ROW:
                OTAFlashRowModel row = mRows.get(mRowIndex);
                if ((data[0] & 0xff) != row.mRowCheckSum) {
                    fail("Row " + row.mRowNo + " verify failed");
                    return;
                }
                mRowIndex++;
                int percent = mRowIndex * 100 / mRows.size();
                mProgressBar.setProgress(percent);
                mPercentTextView.setText(percent + "%");
                sendRow();
                break;
            case CMD_VERIFY_CHECKSUM:
                if (data[0] == 0) {
                    fail("Application checksum invalid");
                    return;
                }
                BluetoothLeService.mOTAListener = null;
                send(CMD_EXIT_BOOTLOADER, new byte[0]);
                mStatusTextView.setText("Upgrade finished");
                ToastUtil.toast(getContext(), "Upgrade finished");
                break;
        }
    }

    /**
     * Programs the next row, asking for the flash size first when the row starts a new array;
     * after the last row verifies the application checksum.
     */
    private void sendRow() {
        if (mRowIndex == mRows.size()) {
            send(CMD_VERIFY_CHECKSUM, new byte[0]);
            return;
        }
        OTAFlashRowModel row = mRows.get(mRowIndex);
        if (row.mArrayId != mArrayId) {
            mArrayId = row.mArrayId;
            send(CMD_GET_FLASH_SIZE, new byte[]{(byte) mArrayId});
            return;
        }
        int rowNumber = Integer.parseInt(row.mRowNo, 16);
        if (rowNumber < mFirstRow || rowNumber > mLastRow) {
            fail("Row " + row.mRowNo + " outside the flash");
            return;
        }
        send(CMD_PROGRAM_ROW, programRowData(row));
    }

    /**
     * [array ID, row low, row high, row data].
     */
    private static byte[] programRowData(OTAFlashRowModel row) {
        int rowNumber = Integer.parseInt(row.mRowNo, 16);
        byte[] data = new byte[row.mData.length + 3];
        data[0] = (byte) row.mArrayId;
        data[1] = (byte) rowNumber;
        data[2] = (byte) (rowNumber >> 8);
        System.arraycopy(row.mData, 0, data, 3, row.mData.length);
        return data;
    }

    private void fail(String message) {
        BluetoothLeService.mOTAListener = null;
        Logger.e("OTA failed: " + message);
        mStatusTextView.setText("Upgrade failed: " + message);
        ToastUtil.toast(getContext(), "Upgrade failed: " + message);
        EventBus.getDefault().post(new OTABluetoothEvent(OTABluetoothEvent.ACTION_ERROR));
    }
}
