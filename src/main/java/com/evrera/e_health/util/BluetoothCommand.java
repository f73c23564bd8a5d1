/*
 * Builds fixed-length command frames for the fitness device and writes each through the UART
 * service, returning that write's result, or false when the service is null. Every frame is 0xF2,
 * a command byte, a payload length, the payload, and a trailing checksum from checkOutSum over all
 * preceding bytes. BluetoothController drives these: connection test, then init, then sport-data
 * and mode frames.
 */
package com.evrera.e_health.util;

import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.service.UartService;

public class BluetoothCommand {

	// 始终0xf2
	private static final int CMD_START = 0xf2;
	// 测试连接
	private static final int CMD_TEST_CONNECTION = 0xc0;
	// 初始化
	private static final int CMD_INIT = 0xc1;

	// 读取个人资料
	private static final int CMD_READ_USER_INFO = 0xc2;
	// 设置运动
	private static final int CMD_SET_SPORT_DATA = 0xc3;
	// 速度，坡度，功率
	public static final int SEND_KEY_SET_DATA = 0x04;
	/**
	 * These keys go in payload byte 3 of the 0xC3 frame and choose what updateSportInfo asks for.
	 */
	public static final int SEND_KEY_READ = 0x00;
	public static final int SEND_KEY_START = 0x01;
	public static final int SEND_KEY_STOP = 0x02;

	/**
	 * 查询连接
	 */
	public static boolean testDeviceConnection(UartService service) {
		if (service == null) {
			return false;
		}
		L.e("testDeviceConnection...");
		// Four bytes: start, command, zero payload length, checksum; byte 2 must be set before
		// checkOutSum, which reads it as the length.
		byte sendByte[] = new byte[4];

		sendByte[0] = BluetoothCalculatorUtils.intToByte(CMD_START);
		sendByte[1] = BluetoothCalculatorUtils.intToByte(CMD_TEST_CONNECTION);
		sendByte[2] = BluetoothCalculatorUtils.intToByte(0);
		sendByte[3] = BluetoothCalculatorUtils.checkOutSum(sendByte);
		return service.writeRXCharacteristic(sendByte);
	}

	/**
	 * 初始化
	 */
	public static boolean initDevice(UartService service) {
		if (service == null) {
			return false;
		}
		L.e("initDevice...");
		// Length 5 covers payload bytes 3 to 7, so the checksum at 8 sums bytes 0 to 7.
		byte sendByte[] = new byte[9];

		sendByte[0] = BluetoothCalculatorUtils.intToByte(CMD_START);
		sendByte[1] = BluetoothCalculatorUtils.intToByte(CMD_INIT);
		sendByte[2] = BluetoothCalculatorUtils.intToByte(5);
		sendByte[3] = BluetoothCalculatorUtils.intToByte(0x01);// 除錯可用
		sendByte[4] = BluetoothCalculatorUtils.intToByte(0x00);// D0 是否支援 Watt
															// D1 是否支援
															// HRC
		sendByte[5] = BluetoothCalculatorUtils.intToByte(0x00);// 最大等级
		sendByte[6] = BluetoothCalculatorUtils.intToByte(0x00);// 最大坡度
		sendByte[7] = BluetoothCalculatorUtils.intToByte(0x00);
		sendByte[8] = BluetoothCalculatorUtils.checkOutSum(sendByte);

		return service.writeRXCharacteristic(sendByte);
	}
	/**
	 * 个人信息
	 */
	public static boolean readUserInfo(UartService service) {
		if (service == null) {
			return false;
		}
		L.e("readUserInfo...");
		// One payload byte, so the checksum covers bytes 0 to 3 and lands at 4.
		byte sendByte[] = new byte[5];

		sendByte[0] = BluetoothCalculatorUtils.intToByte(CMD_START);
		sendByte[1] = BluetoothCalculatorUtils.intToByte(CMD_READ_USER_INFO);
		sendByte[2] = BluetoothCalculatorUtils.intToByte(1);
		sendByte[3] = BluetoothCalculatorUtils.intToByte(0x00);// 除錯可用
		sendByte[4] = BluetoothCalculatorUtils.checkOutSum(sendByte);

		return service.writeRXCharacteristic(sendByte);
	}

	/**
	 * 设置等级
	 */
	public static boolean setSportData(UartService service, int level, int hrc) {
		L.e("updateSportInfo...");
		// Delegates with key SEND_KEY_SET_DATA; incline and speed go out as zero and hrc fills
		// bytes 6 and 7.
		return updateSportInfo(service, SEND_KEY_SET_DATA, level, hrc);
	}

	/**
	 * 设置等级，坡度，功率
	 */
	public static boolean setSportData(UartService service,
			SportData sportData) {
		if (service == null) {
			return false;
		}
		// Eleven-byte 0xC3 frame whose length 7 covers payload bytes 3 to 9; sportData must not be
		// null, as its getters are called unchecked.
		byte sendByte[] = new byte[11];

		sendByte[0] = BluetoothCalculatorUtils.intToByte(CMD_START);
		sendByte[1] = BluetoothCalculatorUtils.intToByte(CMD_SET_SPORT_DATA);
		sendByte[2] = BluetoothCalculatorUtils.intToByte(7);
		sendByte[3] = BluetoothCalculatorUtils.intToByte(SEND_KEY_SET_DATA);
		sendByte[4] = BluetoothCalculatorUtils.intToByte(sportData.getLevel());
		sendByte[5] = BluetoothCalculatorUtils.intToByte(sportData.getIncline());// 坡度
		// Watt is split big-endian: 300 gives 1 in byte 6 and 44 in byte 7.
		sendByte[6] = BluetoothCalculatorUtils.intToByte(sportData.getWatt() / 256);
		sendByte[7] = BluetoothCalculatorUtils.intToByte(sportData.getWatt() % 256);
		sendByte[8] = BluetoothCalculatorUtils.intToByte(0);// 速度
		sendByte[9] = BluetoothCalculatorUtils.intToByte(0);
		sendByte[10] = BluetoothCalculatorUtils.checkOutSum(sendByte);

		return service.writeRXCharacteristic(sendByte);
	}
	/**
	 * 設定坡度個數值
	 * 
	 * @param incline
	 *            坡度
	 * @param hrc
	 *            心率
	 */
	public static boolean setInclineData(UartService service, int incline,
			int hrc) {
		if (service == null) {
			return false;
		}

		// Same layout as the SportData variant, but level is zero and hrc takes bytes 6 and 7,
		// where that variant puts watt.
		byte sendByte[] = new byte[11];

		sendByte[0] = BluetoothCalculatorUtils.intToByte(CMD_START);
		sendByte[1] = BluetoothCalculatorUtils.intToByte(CMD_SET_SPORT_DATA);
		sendByte[2] = BluetoothCalculatorUtils.intToByte(7);
		sendByte[3] = BluetoothCalculatorUtils.intToByte(SEND_KEY_SET_DATA);
		sendByte[4] = BluetoothCalculatorUtils.intToByte(0);
		sendByte[5] = BluetoothCalculatorUtils.intToByte(incline);// 坡度
		sendByte[6] = BluetoothCalculatorUtils.intToByte(hrc / 256);
		sendByte[7] = BluetoothCalculatorUtils.intToByte(hrc % 256);
		sendByte[8] = BluetoothCalculatorUtils.intToByte(0);// 速度
		sendByte[9] = BluetoothCalculatorUtils.intToByte(0);
		sendByte[10] = BluetoothCalculatorUtils.checkOutSum(sendByte);

		return service.writeRXCharacteristic(sendByte);
	}

	/**
	 * 开始,停止,查询,接收最新信息
	 * 
	 * @param key
	 *            操作类型
	 * @param level
	 *            阻力等级
	 * @param hrc
	 *            心率
	 */
	public static boolean updateSportInfo(UartService service, int key,
			int level, int hrc) {
		if (service == null) {
			return false;
		}

		L.e("updateSportInfo...");

		// Shared frame for the read, start, stop and set-data keys; the controller's keep-alive
		// sends key 0 with zeros, and start and stop send keys 1 and 2.
		byte sendByte[] = new byte[11];

		sendByte[0] = BluetoothCalculatorUtils.intToByte(CMD_START);
		sendByte[1] = BluetoothCalculatorUtils.intToByte(CMD_SET_SPORT_DATA);
		sendByte[2] = BluetoothCalculatorUtils.intToByte(7);
		sendByte[3] = BluetoothCalculatorUtils.intToByte(key);
		sendByte[4] = BluetoothCalculatorUtils.intToByte(level);// 阻力等级
		sendByte[5] = BluetoothCalculatorUtils.intToByte(0);// 坡度
		// hrc is split into high and low bytes, e.g. 130 gives 0 and 130.
		sendByte[6] = BluetoothCalculatorUtils.intToByte(hrc / 256);
		sendByte[7] = BluetoothCalculatorUtils.intToByte(hrc % 256);
		sendByte[8] = BluetoothCalculatorUtils.intToByte(0);// 速度
		sendByte[9] = BluetoothCalculatorUtils.intToByte(0);
		sendByte[10] = BluetoothCalculatorUtils.checkOutSum(sendByte);

		return service.writeRXCharacteristic(sendByte);
	}

	/**
	 * bit0 运动模式 bit1 0 :不同步 1 :同步外部运动资讯 bit2 0:各运动强度以等级为单位 1:各运动强度以RPM 或
	 * WATT 为单位
	 */

	public static boolean setSportMode(UartService service, int sportMode, int sportTime,
			int speed, int incline, int watt, int hrc, int level) {

		if (service == null) {
			return false;
		}
		L.e("setSportMode...");

		// Seventeen bytes with command 0xC4 and length 13, so the payload is bytes 3 to 15 and the
		// checksum sits at 16.
		byte sendByte[] = new byte[17];

		sendByte[0] = BluetoothCalculatorUtils.intToByte(CMD_START);
		sendByte[1] = BluetoothCalculatorUtils.intToByte(0xc4);
		sendByte[2] = BluetoothCalculatorUtils.intToByte(13);
		sendByte[3] = BluetoothCalculatorUtils.intToByte(sportMode);
		// sportTime, hrc and level are single bytes; intToByte keeps only the low 8 bits, so 300
		// would go out as 44.
		sendByte[4] = BluetoothCalculatorUtils.intToByte(sportTime);
		// Speed, incline and watt go out as two bytes each, high byte first.
		sendByte[5] = BluetoothCalculatorUtils.intToByte(speed / 256);
		sendByte[6] = BluetoothCalculatorUtils.intToByte(speed % 256);
		sendByte[7] = BluetoothCalculatorUtils.intToByte(incline / 256);
		sendByte[8] = BluetoothCalculatorUtils.intToByte(incline % 256);
		sendByte[9] = BluetoothCalculatorUtils.intToByte(watt / 256);
		sendByte[10] = BluetoothCalculatorUtils.intToByte(watt % 256);
		sendByte[11] = BluetoothCalculatorUtils.intToByte(hrc);
		sendByte[12] = BluetoothCalculatorUtils.intToByte(level);
		sendByte[13] = BluetoothCalculatorUtils.intToByte(0);
		sendByte[14] = BluetoothCalculatorUtils.intToByte(0);
		sendByte[15] = BluetoothCalculatorUtils.intToByte(0);
		sendByte[16] = BluetoothCalculatorUtils.checkOutSum(sendByte);

		return service.writeRXCharacteristic(sendByte);
	}

}
