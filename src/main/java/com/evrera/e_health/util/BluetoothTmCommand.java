package com.evrera.e_health.util;

import com.evrera.e_health.service.UartService;

/**
 * Treadmill protocol (also used by remote diagnosis). Every frame, both ways, is
 * f2, command, payload length n, n payload bytes, checksum, where the checksum is the sum of the
 * first n+3 bytes & 0xff (BluetoothCalculatorUtils.checkOutSum). A reply carries the request's
 * command + 0x10; in the table, payload bytes are listed from index 3, "-" is an empty payload,
 * and values of two bytes are high byte first.
 *
 * <pre>
 * request                   payload                                    reply
 * c0 linkMachine            -                                          d0 (208) -
 * c1 getMemory              flag, unit (1 mi, else km)                 d1 (209) speed min*10, speed max*10, incline
 *                                                                        min, incline max, unit, smart, protocol no,
 *                                                                        machine code (2 BCD bytes)
 * c3 getState               key (0 read, 1 start, 2 stop, 3 set        d3 (211) s, min, distance (2 base-100 digits,
 *                           speed and incline, 4 pause), speed*10,       /100), kcal (2 base-100 digits), heart rate,
 *                           incline                                      speed*10, incline, pace (2 base-100 digits),
 *                                                                        run state (0 power on, 1 ended, 3 running,
 *                                                                        4 paused, 5 finished), run mode, segment,
 *                                                                        step rate, hard key
 * c4 setMode                mode, age, gender (1 m, 2 f), height cm,   d4 (212) -  (asks for the targets: the app
 *                           weight kg                                    sends setSportData)
 * c5 setSportData           time min, distance (2), kcal (2), 0, 0,    d5 (213) -  (the app sends
 *                           hrc, 0                                       setSportDataFinish(1))
 * c6 setSportDataFinish     status (1 end)                             d6 (214) -  (ends the mode setting)
 * c7 setProgamSpeed         flag (0 start, 1 update and start,         d7 (215) -
 *                           2 update), the 20 speeds
 * c9 setProgamIncline       flag, the 20 inclines                      d9 (217) -
 * cc verifySpeed            flag                                       dc (220) 2, result (1 ok), speed*10, incline;
 *                                                                        then dc 3, GC3, GC5, GC6, wheel size, actual
 *                                                                        speed min*10 and max*10, incline max,
 *                                                                        board speed min*10 and max*10
 * ce diagnoseCommand1       page 1..3                                  de (222) the page, as the controller reads it
 * cf diagnoseStart/Keep/    1 start, 2 keep, 0 stop (stop has no       df (223) voltage, current, speed*10, incline,
 *    Stop                   reply)                                       motor high voltage, motor low voltage,
 *                                                                        minimum current, status (2 done)
 * d0 readErrorLast10Message -                                          e0 (224) the last 10 error codes (14 bytes)
 * d1 readLastSportData      -                                          e1 (225) time (2), distance*10 (2), kcal (2),
 *                                                                        mode, max speed*10, average speed*10,
 *                                                                        max incline, max and average heart rate
 * </pre>
 * The machine also sends on its own: d8 (216) next program segment (1 speed, 2 incline), da (218)
 * (1 incline, 2 mode again), dc (220) 1 (the app answers verifySpeed(0)), and dd (221) error
 * code. The program frames are 25 bytes long, the others fit in 20.
 */
public class BluetoothTmCommand {

    private static final int CMD_START = 0xf2;
    private static final int CMD_LINK = 0xc0;
    private static final int CMD_MEMORY = 0xc1;
    private static final int CMD_STATE = 0xc3;
    private static final int CMD_MODE = 0xc4;
    private static final int CMD_SPORT_DATA = 0xc5;
    private static final int CMD_SPORT_DATA_FINISH = 0xc6;
    private static final int CMD_PROGAM_SPEED = 0xc7;
    private static final int CMD_PROGAM_INCLINE = 0xc9;
    private static final int CMD_VERIFY_SPEED = 0xcc;
    private static final int CMD_DIAGNOSE_INFO = 0xce;
    private static final int CMD_DIAGNOSE = 0xcf;
    private static final int CMD_ERROR_LAST10 = 0xd0;
    private static final int CMD_LAST_SPORT_DATA = 0xd1;

    private static final int DIAGNOSE_STOP = 0;
    private static final int DIAGNOSE_START = 1;
    private static final int DIAGNOSE_KEEP = 2;

    public static boolean linkMachine(UartService service) {
        return send(service, CMD_LINK);
    }

    public static boolean getMemory(UartService service, int flag, int unitSy) {
        return send(service, CMD_MEMORY, flag, unitSy);
    }

    public static boolean getState(UartService service, int key, double speed, int incline) {
        return send(service, CMD_STATE, key, (int) Math.round(speed * 10), incline);
    }

    public static boolean setMode(UartService service, int mode, int age, int gender, int height, int weight) {
        return send(service, CMD_MODE, mode, age, gender, height, weight);
    }

    public static boolean setSportData(UartService service, int time, int distance, int calories, int data4, int data5,
                                       int hrc, int data7) {
        return send(service, CMD_SPORT_DATA, time, distance / 256, distance % 256, calories / 256, calories % 256,
                data4, data5, hrc, data7);
    }

    public static boolean setSportDataFinish(UartService service, int status) {
        return send(service, CMD_SPORT_DATA_FINISH, status);
    }

    public static boolean setProgamSpeed(UartService service, int[] programData, int dataFlag) {
        return send(service, CMD_PROGAM_SPEED, withFlag(dataFlag, programData));
    }

    public static boolean setProgamIncline(UartService service, int[] programDataLine, int dataFlag) {
        return send(service, CMD_PROGAM_INCLINE, withFlag(dataFlag, programDataLine));
    }

    public static boolean verifySpeed(UartService service, int flag) {
        return send(service, CMD_VERIFY_SPEED, flag);
    }

    public static boolean diagnoseCommand1(UartService service, int page) {
        return send(service, CMD_DIAGNOSE_INFO, page);
    }

    public static boolean diagnoseStart(UartService service) {
        return send(service, CMD_DIAGNOSE, DIAGNOSE_START);
    }

    public static boolean diagnoseKeep(UartService service) {
        return send(service, CMD_DIAGNOSE, DIAGNOSE_KEEP);
    }

    public static boolean diagnoseStop(UartService service) {
        return send(service, CMD_DIAGNOSE, DIAGNOSE_STOP);
    }

    public static boolean readErrorLast10Message(UartService service) {
        return send(service, CMD_ERROR_LAST10);
    }

    public static boolean readLastSportData(UartService service) {
        return send(service, CMD_LAST_SPORT_DATA);
    }

    /**
     * Whether a received frame starts with f2, is long enough for its length byte, and its checksum
     * matches.
     */
    public static boolean isProtocol(byte[] data) {
        if (data == null || data.length < 4 || BluetoothCalculatorUtils.byteToInt(data[0]) != CMD_START) {
            return false;
        }
        int n = BluetoothCalculatorUtils.byteToInt(data[2]);
        return data.length >= n + 4 && BluetoothCalculatorUtils.checkOutSum(data) == data[n + 3];
    }

    private static int[] withFlag(int flag, int[] values) {
        int[] payload = new int[values.length + 1];
        payload[0] = flag;
        System.arraycopy(values, 0, payload, 1, values.length);
        return payload;
    }

    /**
     * A null service sends nothing and returns false, as in BluetoothCommand.
     */
    private static boolean send(UartService service, int command, int... payload) {
        if (service == null) {
            return false;
        }
        byte[] sendByte = new byte[payload.length + 4];
        sendByte[0] = BluetoothCalculatorUtils.intToByte(CMD_START);
        sendByte[1] = BluetoothCalculatorUtils.intToByte(command);
        sendByte[2] = BluetoothCalculatorUtils.intToByte(payload.length);
        for (int i = 0; i < payload.length; i++) {
            sendByte[i + 3] = BluetoothCalculatorUtils.intToByte(payload[i]);
        }
        sendByte[sendByte.length - 1] = BluetoothCalculatorUtils.checkOutSum(sendByte);
        return service.writeRXCharacteristic(sendByte);
    }
}
