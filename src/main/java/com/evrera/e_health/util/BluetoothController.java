/*
 * Keeps one shared controller that drives the device session through a Handler: it polls with
 * connection-test frames until a 0xD0 reply arrives, sends init, and on the 0xD1 reply stores the
 * device's limits and starts a keep-alive loop. handlerReceivedData checks each reply's checksum,
 * posts BluetoothEvents on the EventBus, and turns 0xD3 replies into SportData plus running and
 * pausing flags. UI commands go out through BluetoothCommand, several retried on the handler until
 * the write succeeds.
 */
package com.evrera.e_health.util;

import android.app.Activity;
import android.os.Handler;

import com.evrera.e_health.activity.SportResultActivity;
import com.evrera.e_health.base.Constant;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.entity.device.BluetoothDeviceSetting;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.service.UartService;

import de.greenrobot.event.EventBus;

public class BluetoothController {

	/**
	 * Auto finish fires once the reported minute exceeds MAX_MIN while the second is at least
	 * MAX_SECOND; seconds are unsigned, so any minute above 99 finishes.
	 */
	private static final int MAX_MIN = 99;
	private static final int MAX_SECOND = 0;
	private static final int KEEP_ALIVE_TIME = 450;
	private static BluetoothController mInstance;
	/**
	 * new Handler() binds to the looper of the thread that first creates the controller, so
	 * getInstance must first run on a looper thread; every runnable here runs there.
	 */
	private Handler mSendHandler = new Handler();
	/**
	 * Counts the link attempts; each initDeviceConnection starts it again from 0.
	 */
	private static int connectTryingCount = 0;
	private UartService mService;

	/**
	 * 测试连接
	 */
	private Runnable testConnectionRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs 1 to 14 each send a test frame and repost after 500 ms; run 15 resets the
			// count, posts the timeout event and reposts after 2000 ms, so polling cycles until
			// cancelAllRunnable removes it.
			connectTryingCount++;
			if (connectTryingCount < 15) {
				BluetoothCommand.testDeviceConnection(mService);
				mSendHandler.postDelayed(testConnectionRunnable, 500);
			} else if (connectTryingCount == 15) {
				mSendHandler.postDelayed(testConnectionRunnable, 2000);
				connectTryingCount = 0;
				// 连接失败
				EventBus.getDefault().post(
						new BluetoothEvent(BluetoothEvent.ACTION_TEST_BLUETOOTH_CONNECTION_TIMEOUT, "Connected Error."));
			}
		}
	};

	/**
	 * 保持连接
	 */
	private Runnable keepAliveConnectionRunnable = new Runnable() {
		@Override
		public void run() {
			// Key 0 with zero level and hrc, resent every KEEP_ALIVE_TIME milliseconds until
			// cancelKeepAlive or cancelAllRunnable.
			BluetoothCommand.updateSportInfo(mService, 0, 0, 0);
			mSendHandler.postDelayed(keepAliveConnectionRunnable,
					KEEP_ALIVE_TIME);
		}
	};

	private BluetoothDeviceSetting mBluetoothDeviceSetting;
	private boolean mIsRunning = false;
	private boolean mIsPausing = false;

	private BluetoothController() {
		mBluetoothDeviceSetting = new BluetoothDeviceSetting();
	}

	public static void resetController() {

		if (mInstance != null) {
			mInstance.cancelAllRunnable();
			mInstance = null;
		}
	}

	/**
	 * 返回单例对象
	 */
	public static BluetoothController getInstance(UartService service) {
		// The service is bound only when the instance is created; later calls ignore their
		// argument until resetController clears the instance.
		if (mInstance == null) {
			mInstance = new BluetoothController();
			mInstance.setService(service);
		}
		return mInstance;
	}

	public BluetoothDeviceSetting getBluetoothDeviceSetting() {
		return mBluetoothDeviceSetting;
	}

	/**
	 * 查询连接
	 */
	public void initDeviceConnection() {
		connectTryingCount = 0;
		mSendHandler.postDelayed(testConnectionRunnable, 500);
	}

	/**
	 * 清除所有查询连接
	 */
	public void cancelAllRunnable() {
		// Only the test and keep-alive loops are removed; retrying runnables posted by start,
		// pause, stop and clearSportData stay queued.
		mSendHandler.removeCallbacks(testConnectionRunnable);
		mSendHandler.removeCallbacks(keepAliveConnectionRunnable);
	}

	/**
	 * 处理设备的回传
	 * 
	 * @param packet
	 */
	public void handlerReceivedData(byte[] packet) {
		try {
			// Replies whose command byte equals CMD_0XDE are errors; every case falls through to
			// the break, so any code in byte 3 posts the same error event and is logged.
			if (BluetoothCalculatorUtils.byteToInt(packet[1]) == Constant.Command.CMD_0XDE) {
				switch (BluetoothCalculatorUtils.byteToInt(packet[3])) {
				case 4:
					// 连接错误
				case 5:
					// 内部资料错误
				case 8:
					// 测试连接中
					break;

				}
				// 命令错误
				EventBus.getDefault().post(
						new BluetoothEvent(BluetoothEvent.ACTION_BLUETOOTH_DEVICE_ERROR, "error"));
				L.e("Connection Error : "
						+ BluetoothCalculatorUtils.byteToInt(packet[3]));

			} else {

				// C0测试连接返回
				if ((BluetoothCalculatorUtils.byteToInt(packet[1]) == 0xd0)
						&& (BluetoothCalculatorUtils.checkOutSum(packet) == packet[3])) {

					// 停止一切等待连接处理获取各类信息
					cancelAllRunnable();
					// 测试连接成功
					EventBus.getDefault().post(
							new BluetoothEvent(BluetoothEvent.ACTION_TEST_BLUETOOTH_CONNECTION_SUCCESS, "test connection success"));
					// Reached only for a 0xD0 reply with its checksum at index 3, a zero-length
					// payload; test polling is already cancelled and success posted, so init
					// follows.
					BluetoothCommand.initDevice(mService);

				}
				// 初始化返回
				if ((BluetoothCalculatorUtils.byteToInt(packet[1]) == 0xd1)
						&& (BluetoothCalculatorUtils.checkOutSum(packet) == packet[15])) {

					// Reached for 0xD1 with its checksum at index 15, so byte 2 must be 12; bytes
					// 3 and 4 count as enabled only when exactly 0x01, and bytes 5 and 6 are
					// unsigned maxima.
					if (BluetoothCalculatorUtils.byteToInt(packet[3]) == 0x01) {
						mBluetoothDeviceSetting.setWattEnable(true);
					} else {
						mBluetoothDeviceSetting.setWattEnable(false);
					}
					if (BluetoothCalculatorUtils.byteToInt(packet[4]) == 0x01) {
						mBluetoothDeviceSetting.setHrcEnable(true);
					} else {
						mBluetoothDeviceSetting.setHrcEnable(false);
					}
					int maxLevel = BluetoothCalculatorUtils.byteToInt(packet[5]);
					mBluetoothDeviceSetting.setMaxLevel(maxLevel);

					int maxIncline = BluetoothCalculatorUtils.byteToInt(packet[6]);
					mBluetoothDeviceSetting.setMaxIncline(maxIncline);

					// 初始化成功
					EventBus.getDefault().post(
							new BluetoothEvent(BluetoothEvent.ACTION_INIT_DEVICE_SUCCESS, "init device success"));

					keepAlive();

				}

				// 运动数据返回
				if (BluetoothCalculatorUtils.byteToInt(packet[1]) == 0xd3
						&& BluetoothCalculatorUtils.checkOutSum(packet) == packet[19]) {

					// 0xD3 replies carry their checksum at index 19, a 16-byte payload; the event
					// is posted before the status flags are updated.
					SportData sportData = sportDataParser(packet);
					EventBus.getDefault()
							.post(new BluetoothEvent(BluetoothEvent.ACTION_UPDATE_SPORT_INFO, "update success",
									sportData));
					calculateSportStatus(packet, sportData);
				}
				if (BluetoothCalculatorUtils.byteToInt(packet[1]) == 0xd4) {

					BluetoothCalculatorUtils.checkOutSum(packet);
					@SuppressWarnings("unused")
					byte Result = packet[5];
				}
			}

		} catch (Exception e) {
			// Short packets throw ArrayIndexOutOfBoundsException at the fixed indices and land
			// here, so such a packet is logged and dropped.
			e.printStackTrace();
		}
	}

	/**
	 * 运动状态处理
	 * 
	 * @param packet
	 * @param sportData
	 */
	private void calculateSportStatus(byte[] packet, SportData sportData) {

		if (sportData != null) {

			// 处理回传的时间
			if (sportData.getTimeMinute() > MAX_MIN
					&& sportData.getTimeSecond() >= MAX_SECOND) {
				// 运动结束
				EventBus.getDefault()
						.post(new BluetoothEvent(BluetoothEvent.ACTION_SPORT_AUTO_FINISHED, "finish sport", sportData));
			}
		}
		// 处理回传的状态(0 停止中, 1 运行中, 2 暂停中)
		switch (BluetoothCalculatorUtils.byteToInt(packet[18]) % 16) {
		// Only the low nibble of byte 18 is read: 0x21 gives 1, running; 3, 4 and other values
		// leave both flags as they were.
		case 0:
			mIsPausing = false;
			mIsRunning = false;
			break;
		case 1:
			mIsRunning = true;
			mIsPausing = false;
			break;
		case 2:
			mIsRunning = false;
			mIsPausing = true;
			break;
		case 3:
			break;
		case 4:
			break;
		default:
			break;
		}
	}

	/**
	 * 处理回传的各类数据
	 * 
	 * @param packet
	 */
	private SportData sportDataParser(byte[] packet) {
		L.e(BluetoothCalculatorUtils.byteToInt(packet[3]) + ":"
				+ BluetoothCalculatorUtils.byteToInt(packet[4])
				+
				// 运动时间
				"  distance:"
				+ (((BluetoothCalculatorUtils.byteToInt(packet[5])) * 256 + (BluetoothCalculatorUtils
						.byteToInt(packet[6]))) * 0.01)
				+
				// 距离
				" calories:"
				+ ((BluetoothCalculatorUtils.byteToInt(packet[7])) * 256 + (BluetoothCalculatorUtils
						.byteToInt(packet[8]))) +
				// 卡路里
				" watt:"
				+ ((BluetoothCalculatorUtils.byteToInt(packet[9])) * 256 + (BluetoothCalculatorUtils
						.byteToInt(packet[10]))) +
				// 功率watt
				" hrc:"
				+ (BluetoothCalculatorUtils.byteToInt(packet[11])) +
				// 心率
				" speed:"
				+ (((BluetoothCalculatorUtils.byteToInt(packet[12])) * 256 + BluetoothCalculatorUtils
						.byteToInt(packet[13])) * 0.1) +
				" level:" + BluetoothCalculatorUtils.byteToInt(packet[15])
				+
				// level
				"");

		SportData sportData = new SportData();
		// Bytes 3 and 4 are minute and second; two-byte values are big-endian, e.g. distance bytes
		// 0x01 0x2C give 300 * 0.01 = 3.0.
		sportData.setTimeMinute(BluetoothCalculatorUtils.byteToInt(packet[3])); // 运动时间
		// Bytes 12 and 13 feed both strokes and speed (speed scaled by 0.1), bytes 16 and 17 both
		// spm and rpm, and byte 11 both bmp and hrc.
		sportData.setStrokes(BluetoothCalculatorUtils.byteToInt(packet[12])
				* 256
				+ BluetoothCalculatorUtils.byteToInt(packet[13])); // 划桨数
		sportData.setTimeSecond(BluetoothCalculatorUtils.byteToInt(packet[4]));
		sportData.setDistance(((BluetoothCalculatorUtils.byteToInt(packet[5]))
				* 256 + (BluetoothCalculatorUtils.byteToInt(packet[6]))) * 0.01);

		sportData.setCalory((BluetoothCalculatorUtils.byteToInt(packet[7])) * 256
				+ (BluetoothCalculatorUtils.byteToInt(packet[8])));
		sportData.setWatt((BluetoothCalculatorUtils.byteToInt(packet[9])) * 256
				+ (BluetoothCalculatorUtils.byteToInt(packet[10])));
		sportData.setSpm(((BluetoothCalculatorUtils.byteToInt(packet[16])) * 256 + BluetoothCalculatorUtils
				.byteToInt(packet[17])));
		sportData.setBmp(((BluetoothCalculatorUtils.byteToInt(packet[11]))));
		sportData
				.setHrc(((BluetoothCalculatorUtils.byteToInt(packet[11]))));
		sportData
				.setSpeed((((BluetoothCalculatorUtils.byteToInt(packet[12])) * 256 + BluetoothCalculatorUtils
						.byteToInt(packet[13])) * 0.1));
		sportData.setIncline((BluetoothCalculatorUtils.byteToInt(packet[14])));
		sportData.setLevel((BluetoothCalculatorUtils.byteToInt(packet[15])));
		sportData
				.setRpm(((BluetoothCalculatorUtils.byteToInt(packet[16])) * 256 + BluetoothCalculatorUtils
						.byteToInt(packet[17])));
		return sportData;
	}

	public void keepAlive() {
		// Each call posts another self-reposting chain, so cancelKeepAlive should run first if a
		// chain may already be active.
		mSendHandler.postDelayed(keepAliveConnectionRunnable, KEEP_ALIVE_TIME);
	}

	public void cancelKeepAlive() {
		mSendHandler.removeCallbacks(keepAliveConnectionRunnable);
	}

	/**
	 * 快速启动发送模式
	 * 
	 * @param mDevice
	 */
	public void setQuickStartMode(Device mDevice) {
		// NORMAL mode with every value zero; the device argument is not used.
		BluetoothCommand.setSportMode(mService, Constant.SportMode.NORMAL, 0,
				0, 0, 0, 0, 0);
	}

	/**
	 * 程序运动发送模式
	 * 
	 * @param mDevice
	 * @param sportTarget
	 * @param level
	 */
	public void setProgramMode(Device mDevice, SportTarget sportTarget,
			int level) {
		BluetoothCommand.setSportMode(mService, Constant.SportMode.PROGRAM,
				sportTarget.getTime(), 0, 0, 0, 0, level);
	}

	public void setHRCMode(Device mDevice, int time, int hrc) {
		BluetoothCommand.setSportMode(mService, Constant.SportMode.HRC, time,
				0, 0, 0, hrc, 0);
	}

	public void setWattMode(Device mDevice, int time, int wattValue) {
		BluetoothCommand.setSportMode(mService, Constant.SportMode.WATT, time,
				0, 0, wattValue, 0, 0);
	}

	/**
	 * 快速开始
	 * 
	 * @param mDevice
	 * @param mSportData
	 */
	public void quickStart(Device mDevice, SportData mSportData) {
		// The runnable reposts itself until updateSportInfo returns true.
		mSendHandler.post(new Runnable() {

			@Override
			public void run() {
				if (!BluetoothCommand.updateSportInfo(mService,
						BluetoothCommand.SEND_KEY_START, 0, 0)) {
					mSendHandler.post(this);
				}
			}
		});
	}

	/**
	 * 暂停运动
	 */
	public void pauseSport() {
		mSendHandler.post(new Runnable() {

			@Override
			public void run() {
				// Pause sends the stop key and is skipped when the last status byte reported
				// pausing; a skipped run is not reposted.
				if (!mIsPausing) {
					if (!BluetoothCommand.updateSportInfo(mService,
							BluetoothCommand.SEND_KEY_STOP, 0, 0)) {
						mSendHandler.post(this);
					}
				}
			}
		});
	}

	/**
	 * 停止运动
	 * 
	 * @param mSportData
	 */
	public void stopSport(final Activity context, final SportData mSportData,
			final Device mDevice) {

		mSendHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!BluetoothCommand.updateSportInfo(mService,
						BluetoothCommand.SEND_KEY_STOP, 0, 0)) {
					mSendHandler.post(this);
				} else {
					// After a successful stop the menu-mode frame is scheduled 500 ms later, the
					// result screen opens with the caller's SportData, and the activity finishes.
					mIsRunning = false;
					clearSportData(500);
					// 跳转到运动结果页面
					SportResultActivity.actionStart(context, mDevice, null,
							mSportData);
					context.finish();
				}
			}
		});
	}

	/**
	 * 停止运动
	 */
	public void stopSport() {

		mSendHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!BluetoothCommand.updateSportInfo(mService,
						BluetoothCommand.SEND_KEY_STOP, 0, 0)) {
					mSendHandler.post(this);
				} else {
					mIsRunning = false;
					clearSportData(500);
				}
			}
		});
	}

	/**
	 * 请求返回菜单模式
	 * 
	 * @param delayTime
	 *            请求菜单模式延迟时间
	 */
	public void clearSportData(final int delayTime) {
		mSendHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!BluetoothCommand.setSportMode(mService,
						Constant.SportMode.NORMAL, 0, 0, 0, 0, 0, 0)) {
					// A failed write retries after the same delay.
					mSendHandler.postDelayed(this, delayTime);
				}
			}
		}, delayTime);
	}

	public void setLevel(int level, SportData sportData) {
		// The caller's SportData is changed first, and its current incline and watt are sent along
		// with the new level.
		sportData.setLevel(level);
		BluetoothCommand.setSportData(mService, sportData);
	}

	/**
	 * 设置等级
	 * 
	 * @param level
	 */
	public void setLevel(int level) {
		// Goes through the key-4 frame, so incline and hrc are sent as zero.
		BluetoothCommand.setSportData(mService, level, 0);
	}

	public void setIncline(int incline, SportData sportData) {
		// As in setLevel with SportData, the level and watt held in sportData go out with the new
		// incline.
		sportData.setIncline(incline);
		BluetoothCommand.setSportData(mService, sportData);
	}

	private void setService(UartService service) {
		this.mService = service;
	}
}
