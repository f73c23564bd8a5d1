/*
 * Byte helpers for device packets: the frame checksum, hex-digit and unsigned byte conversions,
 * and a big-endian four-byte int read.
 */
package com.evrera.e_health.util;

public class BluetoothCalculatorUtils {

	/**
	 * 求效验和
	 * 
	 * @param sArray
	 */
	public static byte checkOutSum(byte[] sArray) {
		int sum = 0;
		// Sums the three header bytes plus the payload length held in index 2; e.g. F2 C0 00 gives
		// 0xB2.
		int len = sArray[2] + 3;

		for (int i = 0; i < len; i++) {
			sum += sArray[i];

		}
		sum = sum & 0xff;
		return (byte) sum;
	}

	/**
	 * ASCIIToInt
	 * 
	 * @param b
	 */
	public static int asciiToInt(byte b) {
		if (b >= 0x30 && b <= 0x39) {
			return b - 0x30;
		} else if (b >= 0x41 && b <= 0x46) {
			return b - 0x41 + 10;
		}
		return 0;
	}
	/**
	 * byte => int
	 * 
	 * @param b
	 */
	public static int byteToInt(byte b) {
		return b & 0xFF;
	}

	// int=>byte
	public static byte intToByte(int i) {
		return (byte) (i & 0xff);
	}

	public static int byteArrayToInt(byte[] b) {
		return (b[3] & 0xff) | (b[2] & 0xff) << 8 | (b[1] & 0xff) << 16
				| (b[0] & 0xff) << 24;
	}

}
