/*
 * Drives a treadmill over a serial link by writing command frames through the service and parsing
 * the frames that come back. A single shared instance owns one Handler, and every outgoing write
 * is a Runnable on it; most of them re-post themselves until the write reports success. Two
 * receive paths share the same start: a 208 reply stops the link retries and asks for memory, and
 * the 209 reply that follows stores machine limits. The workout path then starts a 500 ms status
 * poll, while the remote path walks a diagnostic chain of 222 (three stages), 224 and 225 replies.
 * Static flags such as isModeOperation, isSetMode and play_run_mode tie sending, parsing and
 * polling together.
 */
package com.evrera.e_health.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evrera.e_health.AppContext;
import com.evrera.e_health.activity.modular.TreadmillErrorActivity;
import com.evrera.e_health.activity.modular.TreadmillStartActivity;
import com.evrera.e_health.biz.IUserInfoBiz;
import com.evrera.e_health.biz.UserInfoBizImpl;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.device.BluetoothDeviceSetting;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.event.TreadmillDeviceInfoEvent;
import com.evrera.e_health.service.UartService;

import de.greenrobot.event.EventBus;

public class BluetoothTmController {

	/**
	 * Period in milliseconds of both the link retry and the status poll.
	 */
	public static final int KEEP_ALIVE_TIME = 500;

	/**
	 * With MAX_SECOND at 0, the time check in the sport-frame handler fires for any second once
	 * the minute count reaches 99.
	 */
	private static final int MAX_MIN = 99;
	private static final int MAX_SECOND = 0;

	private UartService mService;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the controller, so
	 * every posted write and retry runs on that thread.
	 */
	private Handler mSendHandler = new Handler();
	/**
	 * Static, so the attempt count outlives a resetController and is only zeroed by
	 * initDeviceConnection or by the timeout branch.
	 */
	private static int connectTryingCount;

	/**
	 * Counts skipped poll ticks while a mode setting is in progress, so the status query is sent
	 * only on every third tick.
	 */
	public static volatile int hackNumber = 0;
	/**
	 * Set after a setting command is written. While it is set, sport frames and the status poll
	 * behave differently. getState() clears it.
	 */
	public static volatile boolean isModeOperation = false;
	public static volatile boolean isSetMode = false;
	private static BluetoothTmController mInstance;
	/**
	 * Makes sure consecutive 221 error frames open the error screen only once. Any frame with
	 * another tag clears it.
	 */
	private static volatile boolean errFlag;
	/**
	 * Latest speed and incline requested. The retrying runnable reads them when it runs, so a
	 * newer request overwrites an older one that has not been sent yet.
	 */
	private static volatile double speedSet = 0.8;
	private static volatile int inclineSet = 0;

	public static volatile int play_run_mode = 0;
	public static volatile int sport_run_mode = 0;
	private static volatile int count_number = 0;
	private static volatile int hard_key = 0;

	/**
	 * Once true, further 223 frames no longer trigger diagnoseKeep. Only diagnoseStart sets it
	 * back to false.
	 */
	private boolean isDiagnoseFinish = false;

	private boolean mIsRunning = false;
	private boolean mIsPausing = false;
	/**
	 * Stage of the 222 device-info exchange (1, 2 or 3). diagnoseCommand1 sets it before sending
	 * so that the reply is parsed with the matching layout.
	 */
	private int diagnose_data1 = 1;
	private BluetoothDeviceSetting mBluetoothDeviceSetting = new BluetoothDeviceSetting();

	private BluetoothTmController() {
	}

	/**
	 * Posts a finish event with no sport data, then stops only the link-test and keep-alive
	 * runnables. One-shot runnables already queued on the handler stay queued.
	 */
	public static void resetController() {
		if (mInstance != null) {
			EventBus.getDefault().post(
					new BluetoothEvent(BluetoothEvent.ACTION_SPORT_AUTO_FINISHED,
							"finish sport", null));
			mInstance.cancelAllRunnable();
			mInstance = null;
		}
	}

	/**
	 * The service is stored only when the instance is first created. Later calls return the
	 * existing instance and ignore their argument.
	 */
	public static BluetoothTmController getInstance(UartService service) {
		if (mInstance == null) {
			mInstance = new BluetoothTmController();
			mInstance.setService(service);
		}
		return mInstance;
	}

	public BluetoothDeviceSetting getBluetoothDeviceSetting() {
		return mBluetoothDeviceSetting;
	}

	public void initDeviceConnection() {
		connectTryingCount = 0;
		mSendHandler.postDelayed(testConnectionRunnable, KEEP_ALIVE_TIME);
	}

	/**
	 * Removes only the two named periodic runnables. Anonymous retry runnables posted by the
	 * command methods are not affected.
	 */
	public void cancelAllRunnable() {
		mSendHandler.removeCallbacks(testConnectionRunnable);
		mSendHandler.removeCallbacks(keepAliveConnectionRunnable);
	}

	private Runnable testConnectionRunnable = new Runnable() {
		@Override
		public void run() {
			connectTryingCount++;
			Log.e("test", "connectTryingCount: " + connectTryingCount);
			// While the link write fails, a retry is sent every 500 ms, for up to 14 attempts. A
			// successful write stops rescheduling, and the chain then waits for a 208 reply. On
			// the 15th call one more try is queued after 2000 ms, the counter goes back to 0 and
			// event 12 is posted. Each initDeviceConnection starts the counter again from 0.
			if (connectTryingCount < 15) {
				boolean isSuccess = BluetoothTmCommand.linkMachine(mService);
				if (isSuccess) {
					Log.e("test", "写入指令成功");
				} else {
					Log.e("test", "写入指令失败");
					mSendHandler.postDelayed(testConnectionRunnable,
							KEEP_ALIVE_TIME);
				}
			} else {
				if (connectTryingCount == 15) {
					mSendHandler.postDelayed(testConnectionRunnable, 2000);
					connectTryingCount = 0;
					EventBus.getDefault().post(
							new BluetoothEvent(BluetoothEvent.ACTION_TEST_BLUETOOTH_CONNECTION_TIMEOUT,
									"Connected Error."));
				}
			}
		}
	};

	private Runnable keepAliveConnectionRunnable = new Runnable() {
		@Override
		public void run() {
			// 设置模式期间最多跳过两个周期的状态查询
			if (isModeOperation && isSetMode) {
				if (hackNumber > 1) {
					BluetoothTmCommand.getState(mService, 0, 0, 0);
					hackNumber = 0;
				} else {
					++hackNumber;
				}
			} else {
				BluetoothTmCommand.getState(mService, 0, 0, 0);
				hackNumber = 0;
			}
			// Reschedules itself every time, so the poll runs until cancelKeepAlive,
			// cancelAllRunnable or stopSport removes it.
			mSendHandler.postDelayed(keepAliveConnectionRunnable, KEEP_ALIVE_TIME);
		}
	};

	/**
	 * 诊断蓝牙串口
	 * 
	 * @param data
	 */
	public void handlerReceivedRemoteData(byte[] data) {
		// A frame too short for the indices a case reads throws here and is only printed, so the
		// rest of that case is skipped.
		try {
			if (!BluetoothTmCommand.isProtocol(data)) {
				EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_BLUETOOTH_DEVICE_ERROR, "error"));
				L.e("Connection Error : Protocol Parse Error!");
				return;
			}
			// Byte 1 carries the reply type. Tags without a case here are ignored, because this
			// switch has no default.
			int tag = BluetoothCalculatorUtils.byteToInt(data[1]); // 指令类型
			switch (tag) {
			case 208:// 建立通讯成功
				// A 208 reply proves the link works, so the pending link retries are removed
				// before the memory read is requested. The 209 reply that follows continues the
				// chain.
				cancelAllRunnable(); // 停止发送建立通讯标志
				EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_TEST_BLUETOOTH_CONNECTION_SUCCESS, "test connection success"));
				// 读取设备相关配置 机型
				BluetoothTmCommand.getMemory(mService, STATUS_DATA_FLAG, MemoryValue.sy_value);
				break;
			case 209:// 机器参数
				MemoryValue.speed_min = BluetoothCalculatorUtils.byteToInt(data[3]) * 0.1; // 最小速度
				MemoryValue.speed_max = BluetoothCalculatorUtils.byteToInt(data[4]) * 0.1; // 最大速度
				MemoryValue.incline_min = BluetoothCalculatorUtils.byteToInt(data[5]); // 最小坡度
				MemoryValue.incline_max = BluetoothCalculatorUtils.byteToInt(data[6]); // 最大坡度
				MemoryValue.sy_value = BluetoothCalculatorUtils.byteToInt(data[7]); // 单位制
				MemoryValue.smart_value = BluetoothCalculatorUtils.byteToInt(data[8]);
				MemoryValue.protocol_Num = BluetoothCalculatorUtils.byteToInt(data[9]); // 播放器型号

				// 机器编号
				MemoryValue.machine_code = BluetoothCalculatorUtils.byteToInt(data[10]) / 16 * 1000 + BluetoothCalculatorUtils.byteToInt(data[10]) % 16 * 100
						+ BluetoothCalculatorUtils.byteToInt(data[11]) / 16 * 10 + BluetoothCalculatorUtils.byteToInt(data[11]) % 16;
				if (1 == MemoryValue.sy_value) {
					MemoryValue.sy_str = "mi"; // 英里
				} else {
					MemoryValue.sy_str = "km"; // 公里
				}
				// Starts stage 1 of the 222 exchange. On this path no keep-alive poll is started,
				// unlike in handlerReceivedData.
				diagnoseCommand1(1);
				EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_INIT_DEVICE_SUCCESS, "init device success"));
				break;
			case 222:// 上传设备信息--诊断
				// Each stage stores its fields and then asks for the next stage, so the sequence
				// 1→2→3 follows the replies. Stage 3 resets to 1 and moves on to the fault-record
				// read.
				if (diagnose_data1 == 1) {
					// Three payload bytes go into the low three positions of a 4-byte buffer whose
					// top byte stays 0 before conversion. Later fields reuse the same buffer,
					// zeroing b[1] where only two bytes are meaningful.
					byte[] b = new byte[4];
					b[0] = 0;
					b[1] = data[3];
					b[2] = data[4];
					b[3] = data[5];
					TreadmillDeviceInfo.treadmill_model = BluetoothCalculatorUtils.byteArrayToInt(b); // 跑步机型号
					b[1] = 0;
					b[2] = data[6];
					b[3] = data[7];
					TreadmillDeviceInfo.controller_model = BluetoothCalculatorUtils.byteArrayToInt(b); // 控制板软件型号
					TreadmillDeviceInfo.controller_soft_version = BluetoothCalculatorUtils.byteToInt(data[8]); // 控制板软件版本
					b[1] = 0;
					b[2] = data[9];
					b[3] = data[10];
					TreadmillDeviceInfo.monitor_mode = BluetoothCalculatorUtils.byteArrayToInt(b); // 监控板型号
					// b[1] is still 0 from the monitor-model step, so only the two new bytes carry
					// data.
					b[2] = data[11];
					b[3] = data[12];
					TreadmillDeviceInfo.monitor_soft_version = BluetoothCalculatorUtils.byteArrayToInt(b); // 监控板软件版本
					TreadmillDeviceInfo.brand_no = BluetoothCalculatorUtils.byteToInt(data[13]); // 品牌编号
					TreadmillDeviceInfo.manufacturer_no = BluetoothCalculatorUtils.byteToInt(data[14]); // 生产厂编号
					b[2] = data[15];
					b[3] = data[16];
					TreadmillDeviceInfo.motor_model = BluetoothCalculatorUtils.byteArrayToInt(b); // 马达型号
					TreadmillDeviceInfo.motor_manufacturer_no = BluetoothCalculatorUtils.byteToInt(data[17]); // 马达制造商编号
					TreadmillDeviceInfo.motor_power = BluetoothCalculatorUtils.byteToInt(data[18]); // 马达马力
					diagnoseCommand1(2);
				} else if (diagnose_data1 == 2) {
					TreadmillDeviceInfo.incline_motor_manufacturer_no = BluetoothCalculatorUtils.byteToInt(data[3]); // 斜板马达制造商编号
					TreadmillDeviceInfo.incline_motor_model = BluetoothCalculatorUtils.byteToInt(data[4]) * 256
							+ BluetoothCalculatorUtils.byteToInt(data[5]); // 斜板马达型号
					TreadmillDeviceInfo.motor_wheel_size = BluetoothCalculatorUtils.byteToInt(data[6]); // 马达滚轮大小
					TreadmillDeviceInfo.roller_wheel_size = BluetoothCalculatorUtils.byteToInt(data[7]); // 辊轮大小
					TreadmillDeviceInfo.roller_size = BluetoothCalculatorUtils.byteToInt(data[8]);
					TreadmillDeviceInfo.current_limit1 = BluetoothCalculatorUtils.byteToInt(data[9]); // 电流限制1
					TreadmillDeviceInfo.current_limit2 = BluetoothCalculatorUtils.byteToInt(data[10]); // 电流限制2
					TreadmillDeviceInfo.current_limit_divide = BluetoothCalculatorUtils.byteToInt(data[11]); // 电流精度
					TreadmillDeviceInfo.incline_low_ad = BluetoothCalculatorUtils.byteToInt(data[12]); // 最低斜坡自适应
					TreadmillDeviceInfo.incline_high_ad = BluetoothCalculatorUtils.byteToInt(data[13]); // 最大倾斜自适应
					TreadmillDeviceInfo.incline_level_max = BluetoothCalculatorUtils.byteToInt(data[14]); // 级别最大角度
					TreadmillDeviceInfo.speed_induction_mode = BluetoothCalculatorUtils.byteToInt(data[15]); // 速度电感方式
					TreadmillDeviceInfo.speed_min = BluetoothCalculatorUtils.byteToInt(data[16]) * 0.1f; // 最小速度
					TreadmillDeviceInfo.speed_max = BluetoothCalculatorUtils.byteToInt(data[17]) * 0.1f; // 最大速度
					diagnoseCommand1(3);
				} else if (diagnose_data1 == 3) {
					diagnose_data1 = 1;
					byte[] b = new byte[4];
					b[0] = 0;
					b[1] = data[3];
					b[2] = data[4];
					b[3] = data[5];
					// The stage-3 buffer keeps b[0] at 0 and refills the three low bytes for each
					// counter. The distance value is then scaled by 0.1.
					TreadmillDeviceInfo.total_time = BluetoothCalculatorUtils.byteArrayToInt(b); // 累计运行时间
					b[1] = data[6];
					b[2] = data[7];
					b[3] = data[8];
					TreadmillDeviceInfo.total_distance = BluetoothCalculatorUtils.byteArrayToInt(b) * 0.1f; // 总跑步距离
					TreadmillDeviceInfo.refueling_times = BluetoothCalculatorUtils.byteToInt(data[9]); // 上油次数
					readErrorLast10Message();
				}
				break;
			case 223:// 诊断数据
				EventBus.getDefault().post(new TreadmillDeviceInfoEvent(data));
				TreadmillDeviceInfo.motor_high_voltage = BluetoothCalculatorUtils.byteToInt(data[7]); // 马达高压
				TreadmillDeviceInfo.motor_low_voltage = BluetoothCalculatorUtils.byteToInt(data[8]); // 马达低压
				TreadmillDeviceInfo.motor_min_current = BluetoothCalculatorUtils.byteToInt(data[9]); // 马达最小电流
				int status = BluetoothCalculatorUtils.byteToInt(data[10]); // 状态：2 为完成
				// Each unfinished report sends diagnoseKeep, which asks for the next report, until
				// the status byte reads 2. After that, frames still post the event and update the
				// voltages but send nothing.
				if (!isDiagnoseFinish) {
					if (status != 2) {
						isDiagnoseFinish = false;
						diagnoseKeep();
					} else {
						isDiagnoseFinish = true;
						// 发出故障诊断完成的通知
						EventBus.getDefault().post(new TreadmillDeviceInfoEvent(TreadmillDeviceInfoEvent.ACTION_REMOTE_CHECKED));
					}
				}
				break;
			case 224:// 故障记录
				// Only a 14-byte frame is accepted. Any other length is dropped, and the chain
				// does not go on to readLastSportData.
				if (data.length == 14) {
					TreadmillDeviceInfo.error_last1 = BluetoothCalculatorUtils.byteToInt(data[3]); // 故障1
					TreadmillDeviceInfo.error_last2 = BluetoothCalculatorUtils.byteToInt(data[4]); // 故障2
					TreadmillDeviceInfo.error_last3 = BluetoothCalculatorUtils.byteToInt(data[5]); // 故障3
					TreadmillDeviceInfo.error_last4 = BluetoothCalculatorUtils.byteToInt(data[6]); // 故障4
					TreadmillDeviceInfo.error_last5 = BluetoothCalculatorUtils.byteToInt(data[7]); // 故障5
					TreadmillDeviceInfo.error_last6 = BluetoothCalculatorUtils.byteToInt(data[8]); // 故障6
					TreadmillDeviceInfo.error_last7 = BluetoothCalculatorUtils.byteToInt(data[9]); // 故障7
					TreadmillDeviceInfo.error_last8 = BluetoothCalculatorUtils.byteToInt(data[10]); // 故障8
					TreadmillDeviceInfo.error_last9 = BluetoothCalculatorUtils.byteToInt(data[11]); // 故障9
					TreadmillDeviceInfo.error_last10 = BluetoothCalculatorUtils.byteToInt(data[12]); // 故障10
					readLastSportData();
				}
				break;
			case 225:// 上次运动数据
				double last_distance = (BluetoothCalculatorUtils.byteToInt(data[5]) * 256 + BluetoothCalculatorUtils.byteToInt(data[6])) * 0.1; // 距离
				// The time is big-endian across bytes 3 and 4. Example: 1 and 44 give 44 + 1*256 =
				// 300.
				int last_time = BluetoothCalculatorUtils.byteToInt(data[4]) + BluetoothCalculatorUtils.byteToInt(data[3]) * 256; // 时长
				int last_calories = BluetoothCalculatorUtils.byteToInt(data[7]) * 256 + BluetoothCalculatorUtils.byteToInt(data[8]); // 卡路里
				int last_sport_mode = BluetoothCalculatorUtils.byteToInt(data[9]); // 运动方式
				float last_speed_max = BluetoothCalculatorUtils.byteToInt(data[10]) * 0.1f; // 最大速度
				float last_speed_average = BluetoothCalculatorUtils.byteToInt(data[11]) * 0.1f; // 平均速度
				int last_incline_max = BluetoothCalculatorUtils.byteToInt(data[12]); // 最大倾斜
				int last_heart_rate_max = BluetoothCalculatorUtils.byteToInt(data[13]); // 心率最大
				int last_heart_rate_average = BluetoothCalculatorUtils.byteToInt(data[14]); // 平均心率
				TreadmillDeviceInfo.last_distance = last_distance; // 距离
				TreadmillDeviceInfo.last_time = last_time; // 时长
				TreadmillDeviceInfo.last_calories = last_calories; // 卡路里
				TreadmillDeviceInfo.last_sport_mode = last_sport_mode; // 运动方式
				TreadmillDeviceInfo.last_speed_max = last_speed_max; // 最大速度
				TreadmillDeviceInfo.last_speed_average = last_speed_average; // 平均速度
				TreadmillDeviceInfo.last_incline_max = last_incline_max; // 最大倾斜
				TreadmillDeviceInfo.last_heart_rate_max = last_heart_rate_max; // 心率最大
				TreadmillDeviceInfo.last_heart_rate_average = last_heart_rate_average; // 平均心率
				EventBus.getDefault().post(new TreadmillDeviceInfoEvent(TreadmillDeviceInfoEvent.ACTION_READ_INFORMATION_SUCCEED));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles replies during a workout. After the switch, errFlag is cleared for any tag except
	 * 221, so the error screen can open again after the error condition goes away.
	 */
	public void handlerReceivedData(byte[] data) {
		try {
			if (!BluetoothTmCommand.isProtocol(data)) {
				EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_BLUETOOTH_DEVICE_ERROR, "error"));
				L.e("Connection Error : Protocol Parse Error!");
				return;
			}
			int tag = BluetoothCalculatorUtils.byteToInt(data[1]); // 指令类型
			switch (tag) {
			case 208:// 建立通讯成功
				cancelAllRunnable(); // 停止发送建立通讯标志
				EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_TEST_BLUETOOTH_CONNECTION_SUCCESS, "test connection success"));
				// 读取设备相关配置 机型
				BluetoothTmCommand.getMemory(mService, STATUS_DATA_FLAG,	MemoryValue.sy_value);
				break;
			case 209:// 机器参数
				MemoryValue.speed_min = BluetoothCalculatorUtils.byteToInt(data[3]) * 0.1; // 最小速度
				MemoryValue.speed_max = BluetoothCalculatorUtils.byteToInt(data[4]) * 0.1; // 最大速度
				MemoryValue.incline_min = BluetoothCalculatorUtils.byteToInt(data[5]); // 最小坡度
				MemoryValue.incline_max = BluetoothCalculatorUtils.byteToInt(data[6]); // 最大坡度
				MemoryValue.sy_value = BluetoothCalculatorUtils.byteToInt(data[7]); // 单位制
				MemoryValue.smart_value = BluetoothCalculatorUtils.byteToInt(data[8]);
				MemoryValue.protocol_Num = BluetoothCalculatorUtils.byteToInt(data[9]); // 播放器型号
				// 机器编号
				MemoryValue.machine_code = BluetoothCalculatorUtils.byteToInt(data[10]) / 16 * 1000 + BluetoothCalculatorUtils.byteToInt(data[10]) % 16 * 100
						+ BluetoothCalculatorUtils.byteToInt(data[11]) / 16 * 10 + BluetoothCalculatorUtils.byteToInt(data[11]) % 16;
				if (1 == MemoryValue.sy_value) {
					MemoryValue.sy_str = "mi"; // 英里
				} else {
					MemoryValue.sy_str = "km"; // 公里
				}
				EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_INIT_DEVICE_SUCCESS, "init device success"));
				// The periodic status poll starts only after machine parameters have arrived.
				keepAlive();
				break;
			case 211: // 运动数据
				// Parsing is skipped only while both flags are set, meaning a mode command was
				// just written. play_run_mode then keeps its last parsed value for the checks
				// below.
				if (!isModeOperation || !isSetMode) {
					calculateSportStatus(data);
					SportData sportData = sportDataParser(data);
					if (sportData != null) {
						if (sport_run_mode == 6 && sportData.getTimeMinute() >= MAX_MIN && sportData.getTimeSecond() >= MAX_SECOND) {
							EventBus.getDefault().post(
									new BluetoothEvent(BluetoothEvent.ACTION_SPORT_AUTO_FINISHED, "finish sport", sportData));
						}
						// play_run_mode comes from byte 14 of this frame, set inside
						// sportDataParser. A value of 5 ends the sport and still sends the regular
						// update afterwards.
						if (play_run_mode == 5) { //finish sport
							EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_SPORT_AUTO_FINISHED, "finish sport", sportData));
						}
						EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_UPDATE_SPORT_INFO, "update success",sportData));
					}
				}
				if (play_run_mode == 0) {
					// State 0 (powered on, not running) makes every sport frame send a finish
					// command with the end flag.
					setSportDataFinish(END_STATUS_DATA_FALG);
				}
				if (isModeOperation && play_run_mode != 0) {
					// getState also clears isModeOperation, so the first sport frame after a
					// setting, while the treadmill is active, ends the mode operation.
					getState();
				}
				break;
			case 212: // 上传跑步机状态
				setSportData();
				break;
			case 213:// 终止跑步
				setSportDataFinish(END_STATUS_DATA_FALG);
				break;
			case 214: // "终止"按钮
				if (isModeOperation) {
					getState();
				}
				// Ends the set-mode phase. The status poll stops skipping ticks and sport frames
				// are parsed again.
				isSetMode = false;
				break;
			case 215:
			case 217:
				break;
			case 216: // JUMP,要处理自启动事件
				if (1 == BluetoothCalculatorUtils.byteToInt(data[3])) {
					// Sub-type 1 asks for the next speed segment. Sub-type 2 asks for the next
					// incline segment with the start flag.
					setProgamSpeed(PROGAM_UPDATE_DATA_FLAG); // 设置为更新下一段速度
				} else if (2 == BluetoothCalculatorUtils.byteToInt(data[3])) {
					setProgamIncline(PROGAM_UPDATE_START_DATA_FLAG); // 程序带启动更新下一段坡度
				}
				break;
			case 218: // 获取状态的返回结果
				if (1 == BluetoothCalculatorUtils.byteToInt(data[3])) {
					setProgamIncline(PROGAM_UPDATE_DATA_FLAG); // 更新程序坡度
				} else if (2 == BluetoothCalculatorUtils.byteToInt(data[3])) {
					// Sub-type 2 resends the running mode chosen on the start screen.
					setMode(null, TreadmillStartActivity.targetType);
				}
				break;
			case 220:// 控制板发送到手机的数据
				// Sub-type 1 starts verification, sub-type 2 stores the verified speed, incline
				// and pass flag, and sub-type 3 stores calibration values and then asks for
				// status.
				if (1 == BluetoothCalculatorUtils.byteToInt(data[3])) { // 启动第1段
					BluetoothTmCommand.verifySpeed(mService, PROGAM_START_DATA_FLAG); // 启动第1段
				} else if (2 == BluetoothCalculatorUtils.byteToInt(data[3])) { // 启动第2段
					VerfyData.speed_val = BluetoothCalculatorUtils.byteToInt(data[5]) * 0.1; // 速度
					VerfyData.incline_val = BluetoothCalculatorUtils.byteToInt(data[6]); // 坡度
					if (BluetoothCalculatorUtils.byteToInt(data[4]) == 1) {
						VerfyData.isSuccess = true; // 校验成功
					} else {
						VerfyData.isSuccess = false; // 校验失败
					}
				} else if (3 == BluetoothCalculatorUtils.byteToInt(data[3])) {
					VerfyData.GC3 = BluetoothCalculatorUtils.byteToInt(data[4]);
					VerfyData.GC5 = BluetoothCalculatorUtils.byteToInt(data[5]);
					VerfyData.GC6 = BluetoothCalculatorUtils.byteToInt(data[6]);
					VerfyData.wheel_size = BluetoothCalculatorUtils.byteToInt(data[7]);
					VerfyData.speed_min_actral = BluetoothCalculatorUtils.byteToInt(data[8]) * 0.1; // 实际速度
					VerfyData.speed_max_actral = BluetoothCalculatorUtils.byteToInt(data[9]) * 0.1;
					VerfyData.incline_max = BluetoothCalculatorUtils.byteToInt(data[10]);
					VerfyData.speed_min = BluetoothCalculatorUtils.byteToInt(data[11]) * 0.1; // 控制板速度
					VerfyData.speed_max = BluetoothCalculatorUtils.byteToInt(data[12]) * 0.1;
					BluetoothTmCommand.getState(mService, 0, 0, 0);
				}
				break;
			case 221: // 错误
				if (!errFlag) {
					errFlag = true;
					// Takes the top task's short class name and keeps the text after its last dot.
					// This simple name is used to look up an active context for the error screen.
					// The error code from byte 3 is passed along.
					ActivityManager am = (ActivityManager) AppContext.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
					ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
					String className = cn.getShortClassName();
					String simpleClassName = className.substring(className.lastIndexOf('.') + 1);
					TreadmillErrorActivity.actionStart(AppContext.getActiveContext(simpleClassName), BluetoothCalculatorUtils.byteToInt(data[3]));
				}
				EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_BLUETOOTH_DEVICE_ERROR, "error", BluetoothCalculatorUtils.byteToInt(data[3])));
				L.e("Connection Error : " + BluetoothCalculatorUtils.byteToInt(data[3]));
				break;
			default:
				// Any tag not listed above, including the diagnostic tags, triggers a status
				// query, which also clears isModeOperation.
				getState();
				break;
			}
			if (BluetoothCalculatorUtils.byteToInt(data[1]) != 221) {
				errFlag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads byte 14 as a signed byte. Only values 0–5 change the flags. Any other value leaves
	 * mIsRunning and mIsPausing as they were.
	 */
	private void calculateSportStatus(byte[] data) {
		int running_status = data[14]; // 跑步状态(0开机，1跑步结束，3跑步中，4暂停)
		switch (running_status) {
		case 0:
			mIsPausing = false;
			mIsRunning = false;
			break;
		case 1:
			mIsRunning = false;
			mIsPausing = false;
			break;
		case 2:
			mIsRunning = false;
			mIsPausing = false;
			break;
		case 3:
			mIsPausing = false;
			mIsRunning = true;
			break;
		case 4:
			mIsPausing = true;
			mIsRunning = false;
			break;
		case 5:
			mIsPausing = false;
			mIsRunning = false;
			break;
		}
	}

	/**
	 * Besides building the SportData, updates the static run-state fields that the sport-frame
	 * handler and canStart rely on.
	 */
	private SportData sportDataParser(byte[] data) {
		int sport_min = BluetoothCalculatorUtils.byteToInt(data[4]); // 运动时间/分钟
		int sport_second = BluetoothCalculatorUtils.byteToInt(data[3]); // 运动时间/秒
		// The hi byte counts hundreds of the lo byte, not 256s. Example: 3 and 25 give (300 + 25)
		// * 0.01 = 3.25. Calories and pace use the same hi*100+lo scheme.
		double sport_distance = (BluetoothCalculatorUtils.byteToInt(data[5]) * 100 + BluetoothCalculatorUtils.byteToInt(data[6])) * 0.01; // 距离
		// 卡路里
		int sport_calory = BluetoothCalculatorUtils.byteToInt(data[7]) * 100 + BluetoothCalculatorUtils.byteToInt(data[8]);
		int sport_bmp = BluetoothCalculatorUtils.byteToInt(data[9]); // 心率
		double sport_speed = BluetoothCalculatorUtils.byteToInt(data[10]) * 0.1; // 速度
		int sport_incline = BluetoothCalculatorUtils.byteToInt(data[11]); // 坡度
		int sport_pace = BluetoothCalculatorUtils.byteToInt(data[12]) * 100 + BluetoothCalculatorUtils.byteToInt(data[13]); // 配速,速度 分
		
		int pace_frequency = BluetoothCalculatorUtils.byteToInt(data[17]); // 运动时的频率

		play_run_mode = BluetoothCalculatorUtils.byteToInt(data[14]); // 跑步状态(0开机，1跑步结束，3跑步中，4暂停)
		sport_run_mode = BluetoothCalculatorUtils.byteToInt(data[15]); // 跑步模式
		count_number = BluetoothCalculatorUtils.byteToInt(data[16]); // 目标达成次数
		hard_key = BluetoothCalculatorUtils.byteToInt(data[18]); // 播放器硬按键
		// Byte 16 is read twice: once as the goal count and once as the level sent in the
		// SportData.
		int gradient = BluetoothCalculatorUtils.byteToInt(data[16]);
		L.e(sport_min + ":" + sport_second + " play_run_mode:" + play_run_mode + "  distance:" + sport_distance + " calories:" + sport_calory + " incline:" + sport_incline +
				" hrc:" + sport_bmp+" speed:" + sport_speed + " level:" + gradient);

		SportData mSportData = new SportData();
		mSportData.setTimeMinute(sport_min);
		mSportData.setTimeSecond(sport_second);
		mSportData.setDistance(sport_distance);
		mSportData.setCalory(sport_calory);
		mSportData.setBmp(sport_bmp);
		// The single heart-rate byte fills both the bmp and hrc fields.
		mSportData.setHrc(sport_bmp);
		mSportData.setSpeed(sport_speed);
		mSportData.setLevel(gradient);
		mSportData.setIncline(sport_incline);
		mSportData.setPace(sport_pace);
		mSportData.setPaceFrequency(pace_frequency);
		return mSportData;
	}

	/**
	 * Flags passed to the command writers. STATUS_DATA_FLAG and PROGAM_START_DATA_FLAG share the
	 * value 0.
	 */
	private static final int STATUS_DATA_FLAG = 0;
	private static final int END_STATUS_DATA_FALG = 1;
	private static final int PROGAM_START_DATA_FLAG = 0;
	private static final int PROGAM_UPDATE_DATA_FLAG = 2;
	private static final int PROGAM_UPDATE_START_DATA_FLAG = 1;

	/**
	 * 维持连接周期
	 */

	public void keepAlive() {
		// Not idempotent: each call adds another self-rescheduling poll, so calling it twice
		// doubles the query rate. removeCallbacks in cancelKeepAlive clears all of them.
		mSendHandler.postDelayed(keepAliveConnectionRunnable, KEEP_ALIVE_TIME);
	}

	/**
	 * 停止开启的连接周期
	 */
	public void cancelKeepAlive() {
		mSendHandler.removeCallbacks(keepAliveConnectionRunnable);
	}

	/**
	 * 向串口发送一个周期指令 状态通讯
	 **/
	public void getState() {
		// The write result is ignored and not retried. The mode-operation flag is cleared whether
		// the write succeeded or not.
		BluetoothTmCommand.getState(mService, 0, 0, 0);
		isModeOperation = false;
	}

	/**
	 * 快速跑步跳转
	 * 
	 * @param device
	 */
	public void setQuickStartMode(Device device) {
		UserInfoBizImpl.getInstance().getCurrentUserInfo();
		UserInfoBizImpl.getInstance().getWeight();
	}

	public void setProgramSpeedData(Device device) {
		mSendHandler.post(new Runnable() {
			@Override
			public void run() {
				// While no program is set, isSend stays true and the runnable re-posts itself with
				// no delay until a program appears and its speed data is written with flag 1.
				boolean isSend = true;
				if (TreadmillStartActivity.mProgram != null) {
					isSend = !BluetoothTmCommand.setProgamSpeed(mService, TreadmillStartActivity.mProgram.getProgramData(), 1);
				}
				if (isSend) {
					mSendHandler.post(this);
				} else {
					// Marks a mode setting in progress, which changes how sport frames and the
					// status poll behave until a 214 reply or getState clears them.
					isModeOperation = true;
					isSetMode = true;
				}
			}
		});
	}

	/**
	 * 设置跑步模式
	 * 
	 * @param mType
	 *            跑步模式
	 */
	public void setMode(Device device, final int mType) {
		mSendHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The user profile is read again on every attempt. Weight is cut to an int, so
				// 72.9 is sent as 72.
				IUserInfoBiz mBiz = UserInfoBizImpl.getInstance();
				int mAge = mBiz.getAge();
				int mGender = mBiz.getGender();
				int mHeight = mBiz.getHeight();
				double mWeight = mBiz.getWeight();
				if (!BluetoothTmCommand.setMode(mService, mType, mAge, mGender, mHeight, (int) mWeight)) {
					// A failed write is retried at once rather than after another 50 ms.
					mSendHandler.post(this);
				} else {
					isModeOperation = true;
					isSetMode = true;
				}
			}
		}, 50L);
	}

	public void quickStart(Device device) {
		mSendHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// mIsRunning is updated from sport frames. Once the treadmill reports running, the
				// retry chain stops without sending.
				if(mIsRunning) {
					return;
				}
				// Sends status action 1 and retries every 100 ms until the write succeeds.
				if (!BluetoothTmCommand.getState(mService, 1, 0, 0)) {
					mSendHandler.postDelayed(this, 100);
				}
			}
		}, 100L);
	}

	public void pauseSport() {
		mSendHandler.post(new Runnable() {
			@Override
			public void run() {
				// Skips the write if sport frames already report a pause, and retries with no
				// delay on a failed write.
				if (mIsPausing) {
					return;
				}
				if (!BluetoothTmCommand.getState(mService, 4, 0, 0)) {
					mSendHandler.post(this);
				}
			}
		});
	}

	public void stopSport() {
		// Stops the periodic poll first, so no status query is sent between the stop command and
		// the target reset.
		mSendHandler.removeCallbacks(keepAliveConnectionRunnable);
		mSendHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!BluetoothTmCommand.getState(mService, 2, 0, 0)) {
					mSendHandler.post(this);
				} else {
					// After the stop is written, the sport targets are zeroed 500 ms later.
					clearSportData(500);
				}
			}
		});
	}

	public void setSpeedAndIncline(Device device, double speed, int incline) {
		speedSet = speed;
		inclineSet = incline;
		isModeOperation = true;
		mSendHandler.post(new Runnable() {
			@Override
			public void run() {
				// If the treadmill is not running when this runs, nothing is sent and there is no
				// retry. isModeOperation still stays true from the call.
				if (mIsRunning) {
					if (!BluetoothTmCommand.getState(mService, 3, speedSet, inclineSet)) {
						mSendHandler.post(this);
					}
				}
			}
		});
	}

	// 目标----------------------------------------------------------
	public void clearSportData(final int delayTime) {
		mSendHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				IUserInfoBiz mBiz = UserInfoBizImpl.getInstance();
				double mWeight = mBiz.getWeight();
				// Writes all-zero targets, retrying every delayTime ms until success. Success
				// marks a mode operation in progress.
				if (!BluetoothTmCommand.setSportData(mService, 0, 0, 0, 0, 0, 0, 0)) {
					mSendHandler.postDelayed(this, delayTime);
				} else {
					isModeOperation = true;
				}
			}
		}, delayTime);
	}

	public void setSportData() {
		mSendHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean isSend = true;
				// Sends the start screen's time, distance, calories and heart-rate targets, or
				// zeros when none are set. Retries immediately until the write succeeds.
				if (TreadmillStartActivity.mSportTarget != null) {
					isSend = !BluetoothTmCommand.setSportData(mService, TreadmillStartActivity.mSportTarget.getTime(), TreadmillStartActivity.mSportTarget.getDistance(),
							TreadmillStartActivity.mSportTarget.getCalories(), 0, 0, TreadmillStartActivity.mSportTarget.getHrc(), 0);
				} else {
					isSend = !BluetoothTmCommand.setSportData(mService, 0, 0, 0, 0, 0, 0, 0);
				}
				if (isSend) {
					mSendHandler.post(this);
				}
			}
		});
	}

	public void setProgamSpeed(final int dataFlag) {
		mSendHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean isSend = true;
				// As in setProgramSpeedData, a missing program keeps the runnable re-posting
				// itself until one is set.
				if (TreadmillStartActivity.mProgram != null) {
					isSend = !BluetoothTmCommand.setProgamSpeed(mService, TreadmillStartActivity.mProgram.getProgramData(), dataFlag);
				}
				if (isSend) {
					mSendHandler.post(this);
				}
			}
		}, 50L);
	}

	public void setProgamIncline(final int dataFlag) {
		mSendHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean isSend = true;
				if (TreadmillStartActivity.mProgram != null) {
					isSend = !BluetoothTmCommand.setProgamIncline(mService, TreadmillStartActivity.mProgram.getProgramDataLine(), dataFlag);
				}
				if (isSend) {
					mSendHandler.post(this);
				}
			}
		}, 50L);
	}

	public void setSportDataFinish(final int status) {
		mSendHandler.post(new Runnable() {
			@Override
			public void run() {
				// Sends the status flag given by the caller (END_STATUS_DATA_FALG in this class)
				// and retries with no delay on failure.
				if (!BluetoothTmCommand.setSportDataFinish(mService, status)) {
					mSendHandler.post(this);
				}
			}
		});
	}

	public void diagnoseCommand1(final int data) {
		// The stage is recorded at once, before the command is actually written, so a 222 reply is
		// always parsed with the latest requested stage.
		diagnose_data1 = data;
		mSendHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!BluetoothTmCommand.diagnoseCommand1(mService, data)) {
					mSendHandler.post(this);
				}
			}
		});
	}

	public void diagnoseStart() {
		mSendHandler.post(new Runnable() {
			@Override
			public void run() {
				// Clearing the flag here lets 223 replies drive diagnoseKeep again. The write is
				// tried once and its result is ignored.
				isDiagnoseFinish = false;
				BluetoothTmCommand.diagnoseStart(mService);
			}
		});
	}

	public void diagnoseStop() {
		mSendHandler.post(new Runnable() {
			@Override
			public void run() {
				BluetoothTmCommand.diagnoseStop(mService);
			}
		});
	}

	public void diagnoseKeep() {
		mSendHandler.post(new Runnable() {
			@Override
			public void run() {
				// Single attempt with no retry, unlike readErrorLast10Message. A lost write leaves
				// the 223 loop waiting.
				BluetoothTmCommand.diagnoseKeep(mService);
			}
		});
	}

	public void readLastSportData() {
		mSendHandler.post(new Runnable() {
			@Override
			public void run() {
				// Single attempt. The 225 reply it asks for ends the diagnostic chain with a
				// read-succeeded event.
				BluetoothTmCommand.readLastSportData(mService);
			}
		});
	}

	public void readErrorLast10Message() {
		mSendHandler.post(new Runnable() {
			@Override
			public void run() {
				// Retried until written, because the 224 reply continues the diagnostic chain.
				if (!BluetoothTmCommand.readErrorLast10Message(mService)) {
					mSendHandler.post(this);
				}
			}
		});
	}

	private void setService(UartService service) {
		this.mService = service;
	}

	public static int getPlay_run_mode() {
		return play_run_mode;
	}

	public static void setPlay_run_mode(int play_run_mode) {
		BluetoothTmController.play_run_mode = play_run_mode;
	}

	public static int getSport_run_mode() {
		return sport_run_mode;
	}

	public static void setSport_run_mode(int sport_run_mode) {
		BluetoothTmController.sport_run_mode = sport_run_mode;
	}

	public static int getCount_number() {
		return count_number;
	}

	public static void setCount_number(int count_number) {
		BluetoothTmController.count_number = count_number;
	}

	public static int getHard_key() {
		return hard_key;
	}

	public static void setHard_key(int hard_key) {
		BluetoothTmController.hard_key = hard_key;
	}

	public boolean ismIsRunning() {
		return mIsRunning;
	}

	public void setmIsRunning(boolean mIsRunning) {
		this.mIsRunning = mIsRunning;
	}

	public boolean ismIsPausing() {
		return mIsPausing;
	}

	public void setmIsPausing(boolean mIsPausing) {
		this.mIsPausing = mIsPausing;
	}
	
	/**
	 * Allows a start only when no mode setting is pending and the last sport frame reported state
	 * 0 or 1.
	 */
	public static boolean canStart() {
		if(!isModeOperation) {
			if(play_run_mode == 0 || play_run_mode == 1) {
			    return true;
			}
		}
		return false;
	}

}
