/*
 * Stand-in for the console of a bike, race bike, elliptical or rowing machine, speaking the F2
 * protocol of util.BluetoothCommand over the BLE UART (UartMachine). It keeps a simulated
 * workout, advanced with the looper clock while it runs, and answers each request from it:
 *   c0 test -> d0.
 *   c1 init -> d1: watt supported, HRC supported, max level, max incline, 8 zeros.
 *   c3 key (0 read, 1 start, 2 pause when running else stop, 4 set), level, incline, ... -> d3:
 *      minutes, seconds, distance in 1/100 km (2), kcal (2), watt (2), heart rate, speed in
 *      1/10 km/h (2; a rowing machine: strokes), incline, level, rpm (2; rowing: strokes a
 *      minute), state (0 stopped, 1 running, 2 paused). Two-byte values high byte first.
 *   c4 mode (0 normal, 1 program, 3 HRC, 5 watt), minutes, speed (2), incline (2), watt (2),
 *      hrc, level, ... -> d4: mode, 0, 0. The workout is cleared; in a mode other than normal
 *      the time counts down from the minutes and the console stops at 0:00; in watt mode it
 *      holds the watts.
 * The rider pedals (or rows) at a cadence that falls as the level rises; speed, watts, calories
 * and the heart rate follow from it. With an error set, the console pauses, sends de with the
 * code, and answers every request with it until the error is cleared.
 */
package com.evrera.e_health.host.machines;

public class F2Console extends UartMachine {
    private static final int NORMAL = 0;
    private static final int WATT = 5;
    private static final int STOPPED = 0;
    private static final int RUNNING = 1;
    private static final int PAUSED = 2;

    private final boolean mRowing;
    private final int mMaxLevel;
    private final int mMaxIncline;

    private int mState;
    private int mMode;
    private int mLevel = 1;
    private int mIncline;
    private int mMinutes;
    private int mWatt;
    private double mSeconds;
    private double mDistance;
    private double mKcal;
    private double mStrokes;
    private double mHeartRate = 70;

    public F2Console(String name, String address, boolean rowing, int maxLevel, int maxIncline) {
        super(name, address);
        mRowing = rowing;
        mMaxLevel = maxLevel;
        mMaxIncline = maxIncline;
    }

    /**
     * 0 stopped, 1 running, 2 paused.
     */
    public int getState() {
        advance();
        return mState;
    }

    public int getMode() {
        return mMode;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getIncline() {
        return mIncline;
    }

    @Override
    public void setError(int code) {
        advance();
        super.setError(code);
        if (code != 0) {
            if (mState == RUNNING) {
                mState = PAUSED;
            }
            send(0xde, code);
        }
    }

    @Override
    void receive(int command, int[] payload) {
        if (mError != 0) {
            send(0xde, mError);
            return;
        }
        advance();
        switch (command) {
            case 0xc0:
                send(0xd0);
                break;
            case 0xc1:
                send(0xd1, 1, 1, mMaxLevel, mMaxIncline, 0, 0, 0, 0, 0, 0, 0, 0);
                break;
            case 0xc3:
                if (payload[0] == 1) {
                    mState = RUNNING;
                } else if (payload[0] == 2) {
                    mState = mState == RUNNING ? PAUSED : STOPPED;
                } else if (payload[0] == 4) {
                    if (payload[1] > 0) {
                        mLevel = clamp(payload[1], 1, mMaxLevel);
                    }
                    mIncline = clamp(payload[2], 0, mMaxIncline);
                }
                sendData();
                break;
            case 0xc4:
                mMode = payload[0];
                mMinutes = payload[1];
                mWatt = payload[6] * 256 + payload[7];
                mState = STOPPED;
                mSeconds = mDistance = mKcal = mStrokes = 0;
                send(0xd4, mMode, 0, 0);
                break;
        }
    }

    private boolean countsDown() {
        return mMode != NORMAL && mMinutes > 0;
    }

    /**
     * Revolutions (rowing: strokes) a minute.
     */
    private int cadence() {
        return mRowing ? 20 + mLevel / 2 : Math.max(40, 80 - 2 * mLevel);
    }

    /**
     * km/h; a stroke moves the boat 8 m.
     */
    private double speed() {
        return cadence() * (mRowing ? 0.48 : 0.3);
    }

    private int watt() {
        if (mMode == WATT) {
            return mWatt;
        }
        return mRowing ? 50 + 10 * mLevel : cadence() * mLevel / 2 + 10;
    }

    private void advance() {
        double seconds = tick();
        boolean running = mState == RUNNING;
        double heartRate = running ? 70 + watt() / 3.0 : 70;
        mHeartRate += Math.max(-seconds, Math.min(seconds, heartRate - mHeartRate));
        if (!running) {
            return;
        }
        if (countsDown()) {
            seconds = Math.min(seconds, mMinutes * 60 - mSeconds);
        }
        mSeconds += seconds;
        mDistance += speed() * seconds / 3600;
        // a quarter of the work becomes watts
        mKcal += watt() * seconds / 1046;
        mStrokes += cadence() * seconds / 60;
        if (countsDown() && mSeconds >= mMinutes * 60) {
            mState = STOPPED;
        }
    }

    private void sendData() {
        boolean running = mState == RUNNING;
        int seconds = (int) (countsDown() ? Math.ceil(mMinutes * 60 - mSeconds) : mSeconds);
        int distance = (int) (mDistance * 100);
        int kcal = (int) mKcal;
        int watt = running ? watt() : 0;
        int speed = mRowing ? (int) mStrokes : running ? (int) Math.round(speed() * 10) : 0;
        int cadence = running ? cadence() : 0;
        send(0xd3, seconds / 60, seconds % 60, distance >> 8, distance, kcal >> 8, kcal, watt >> 8, watt,
                (int) mHeartRate, speed >> 8, speed, mIncline, mLevel, cadence >> 8, cadence, mState);
    }
}
