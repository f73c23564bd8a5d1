/*
 * Stand-in for a treadmill, speaking the protocol of util.BluetoothTmCommand (which lists the
 * frames) over the BLE UART (UartMachine). It keeps a simulated run, advanced with the looper
 * clock while the belt runs, and answers each request from it:
 *   c0 link -> d0; c1 memory -> d1: speed 0.8..16.0 km/h, incline 0..12 (setLimits: another model), km, machine code 1234.
 *   c3 key (0 read, 1 start or resume, 2 stop, 3 set speed and incline, 4 pause) -> d3: the run
 *      (time, distance and calories count down from their target when one is set; run state
 *      0 power on, 1 ended, 3 running, 4 paused, 5 finished at the target), then d8 1 when a
 *      program run reached its next segment.
 *   c4 mode (0 quick, 1 program, 2 target, 3 HRC), age, gender, height, weight -> d4, asking for
 *      the targets; c5 targets (minutes, distance km, kcal) -> d5; c6 end -> d6 (leaves power on).
 *   c7 the 20 program speeds (km/h) -> d7, then da 1 (asks for the inclines) before a run or
 *      d8 2 during one; c9 the 20 inclines -> d9, then da 2 (asks for the mode) before a run.
 *      A program run takes segment after segment from them, each a twentieth of its minutes.
 *   ce page 1..3 -> de: the machine's information; d0 -> e0: the last ten error codes;
 *      d1 -> e1: the last run; cf 1 start, 2 keep -> df: voltage, current, speed, incline,
 *      motor voltages and current, status (2 done at the fifth reply); cf 0 stop.
 * With an error set, the belt pauses and the treadmill sends dd with the code and answers every
 * request with it until the error is cleared.
 */
package com.evrera.e_health.host.machines;

public class TreadmillMachine extends UartMachine {
    private static final int POWER_ON = 0;
    private static final int ENDED = 1;
    private static final int RUNNING = 3;
    private static final int PAUSED = 4;
    private static final int FINISHED = 5;
    private static final int PROGRAM = 1;
    /**
     * Speeds in 1/10 km/h, inclines in %.
     */
    private static final int SPEED_MIN = 8;
    private static final int SPEED_MAX = 160;
    private static final int INCLINE_MAX = 12;
    private static final int SEGMENTS = 20;
    private static final int CHECK_REPLIES = 5;

    private int mSpeedMax = SPEED_MAX;
    private int mInclineMax = INCLINE_MAX;
    private int mState = POWER_ON;
    private int mMode;
    private int mWeight = 75;
    private int mMinutes;
    private int mTargetDistance;
    private int mTargetKcal;
    private final int[] mSpeeds = new int[SEGMENTS];
    private final int[] mInclines = new int[SEGMENTS];
    private int mSegment;
    private boolean mNextSegment;
    private double mSpeed;
    private int mIncline;
    private double mSeconds;
    private double mDistance;
    private double mKcal;
    private double mHeartRate = 70;
    private double mHeartBeats;
    private double mMaxSpeed;
    private int mMaxIncline;
    private int mMaxHeartRate;
    private double mTotalSeconds = 1200 * 3600;
    private double mTotalDistance = 2500;
    private final int[] mErrors = {6, 2, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * The e1 payload: 30 min, 5.0 km, 350 kcal, quick, 12.0 and 10.0 km/h, 3 %, 152 and 131 bpm.
     */
    private int[] mLast = {7, 8, 0, 50, 1, 94, 0, 120, 100, 3, 152, 131};
    private int mChecks;

    public TreadmillMachine(String name, String address) {
        super(name, address);
    }

    /**
     * Another model: its top speed (1/10 km/h) and incline, as the memory reply gives them and the
     * belt keeps to (default 160 and 12).
     */
    public void setLimits(int speedMax, int inclineMax) {
        mSpeedMax = speedMax;
        mInclineMax = inclineMax;
    }

    /**
     * The run state of d3.
     */
    public int getState() {
        advance();
        return mState;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * km/h, kept while paused.
     */
    public double getSpeed() {
        return mSpeed;
    }

    public int getIncline() {
        return mIncline;
    }

    @Override
    public void setError(int code) {
        advance();
        super.setError(code);
        if (code != 0) {
            System.arraycopy(mErrors, 0, mErrors, 1, mErrors.length - 1);
            mErrors[0] = code;
            if (mState == RUNNING) {
                mState = PAUSED;
            }
            send(0xdd, code);
        }
    }

    @Override
    void receive(int command, int[] payload) {
        if (mError != 0) {
            send(0xdd, mError);
            return;
        }
        advance();
        boolean inRun = mState == RUNNING || mState == PAUSED;
        switch (command) {
            case 0xc0:
                send(0xd0);
                break;
            case 0xc1:
                send(0xd1, SPEED_MIN, mSpeedMax, 0, mInclineMax, 0, 0, 1, 0x12, 0x34);
                break;
            case 0xc3:
                key(payload[0], payload[1], payload[2]);
                sendRun();
                if (mNextSegment) {
                    mNextSegment = false;
                    send(0xd8, 1);
                }
                break;
            case 0xc4:
                mMode = payload[0];
                mWeight = payload[4];
                send(0xd4);
                break;
            case 0xc5:
                mMinutes = payload[0];
                mTargetDistance = payload[1] * 256 + payload[2];
                mTargetKcal = payload[3] * 256 + payload[4];
                if (!inRun) {
                    clear();
                }
                send(0xd5);
                break;
            case 0xc6:
                if (mState == POWER_ON) {
                    mState = ENDED;
                }
                send(0xd6);
                break;
            case 0xc7:
                System.arraycopy(payload, 1, mSpeeds, 0, Math.min(SEGMENTS, payload.length - 1));
                send(0xd7);
                if (inRun) {
                    send(0xd8, 2);
                } else {
                    send(0xda, 1);
                }
                break;
            case 0xc9:
                System.arraycopy(payload, 1, mInclines, 0, Math.min(SEGMENTS, payload.length - 1));
                send(0xd9);
                if (!inRun) {
                    send(0xda, 2);
                }
                break;
            case 0xce:
                sendPage(payload[0]);
                break;
            case 0xcf:
                if (payload[0] != 0) {
                    mChecks = payload[0] == 1 ? 1 : mChecks + 1;
                    send(0xdf, 220, 2 * mChecks, 20 * mChecks, 2 * mChecks, 180, 30, 1, mChecks >= CHECK_REPLIES ? 2 : 1);
                }
                break;
            case 0xd0:
                send(0xe0, mErrors);
                break;
            case 0xd1:
                send(0xe1, mLast);
                break;
        }
    }

    private void key(int key, int speed, int incline) {
        boolean inRun = mState == RUNNING || mState == PAUSED;
        if (key == 1 && mState != RUNNING) {
            if (mState != PAUSED) {
                clear();
                segment(0);
                if (mMode != PROGRAM) {
                    mSpeed = SPEED_MIN / 10.0;
                    mIncline = 0;
                }
            }
            mState = RUNNING;
        } else if (key == 2) {
            if (inRun) {
                keepLast();
            }
            mState = ENDED;
        } else if (key == 3 && inRun) {
            mSpeed = clamp(speed, SPEED_MIN, mSpeedMax) / 10.0;
            mIncline = clamp(incline, 0, mInclineMax);
        } else if (key == 4 && mState == RUNNING) {
            mState = PAUSED;
        }
    }

    private void clear() {
        mSeconds = mDistance = mKcal = mHeartBeats = mMaxSpeed = 0;
        mMaxIncline = mMaxHeartRate = 0;
    }

    private void segment(int segment) {
        mSegment = segment;
        if (mMode == PROGRAM) {
            mSpeed = clamp(mSpeeds[segment] * 10, SPEED_MIN, mSpeedMax) / 10.0;
            mIncline = clamp(mInclines[segment], 0, mInclineMax);
        }
    }

    private void advance() {
        double seconds = tick();
        boolean running = mState == RUNNING;
        double heartRate = running ? 70 + 6 * mSpeed + 2 * mIncline : 70;
        mHeartRate += Math.max(-seconds, Math.min(seconds, heartRate - mHeartRate));
        if (!running) {
            return;
        }
        if (mMinutes > 0) {
            seconds = Math.min(seconds, mMinutes * 60 - mSeconds);
        }
        double km = mSpeed * seconds / 3600;
        mSeconds += seconds;
        mDistance += km;
        mKcal += mWeight * km * (1 + mIncline / 10.0);
        mHeartBeats += mHeartRate * seconds / 60;
        mTotalSeconds += seconds;
        mTotalDistance += km;
        mMaxSpeed = Math.max(mMaxSpeed, mSpeed);
        mMaxIncline = Math.max(mMaxIncline, mIncline);
        mMaxHeartRate = Math.max(mMaxHeartRate, (int) mHeartRate);
        if (mMode == PROGRAM && mMinutes > 0) {
            int segment = Math.min(SEGMENTS - 1, (int) (mSeconds * SEGMENTS / (mMinutes * 60)));
            if (segment != mSegment) {
                segment(segment);
                mNextSegment = true;
            }
        }
        if (mMinutes > 0 && mSeconds >= mMinutes * 60 || mTargetDistance > 0 && mDistance >= mTargetDistance
                || mTargetKcal > 0 && mKcal >= mTargetKcal) {
            keepLast();
            mState = FINISHED;
        }
    }

    private void keepLast() {
        int seconds = (int) mSeconds;
        int distance = (int) (mDistance * 10);
        int kcal = (int) mKcal;
        int averageSpeed = seconds > 0 ? (int) (mDistance * 36000 / mSeconds) : 0;
        int averageHeartRate = seconds > 0 ? (int) (mHeartBeats * 60 / mSeconds) : 0;
        mLast = new int[]{seconds >> 8, seconds, distance >> 8, distance, kcal >> 8, kcal, mMode,
                (int) Math.round(mMaxSpeed * 10), averageSpeed, mMaxIncline, mMaxHeartRate, averageHeartRate};
    }

    private void sendRun() {
        boolean running = mState == RUNNING;
        int seconds = (int) (mMinutes > 0 ? Math.ceil(mMinutes * 60 - mSeconds) : mSeconds);
        int distance = (int) (mTargetDistance > 0 ? Math.ceil(100 * Math.max(0, mTargetDistance - mDistance)) : 100 * mDistance);
        int kcal = (int) (mTargetKcal > 0 ? Math.ceil(Math.max(0, mTargetKcal - mKcal)) : mKcal);
        int speed = running ? (int) Math.round(mSpeed * 10) : 0;
        // minutes and seconds a km, as the digits mmss
        int pace = speed > 0 ? 36000 / speed / 60 * 100 + 36000 / speed % 60 : 0;
        int steps = running ? (int) (100 + 5 * mSpeed) : 0;
        send(0xd3, seconds % 60, seconds / 60, distance / 100, distance % 100, kcal / 100, kcal % 100, (int) mHeartRate,
                speed, mIncline, pace / 100, pace % 100, mState, mMode, mSegment, steps, 0);
    }

    private void sendPage(int page) {
        if (page == 1) {
            // model 100000, controller 101 v12, monitor 201 v15, brand 3, maker 7, motor 300 by 5, 2.5 hp
            send(0xde, 0x01, 0x86, 0xa0, 0, 101, 12, 0, 201, 0, 15, 3, 7, 0x01, 0x2c, 5, 25);
        } else if (page == 2) {
            send(0xde, 4, 0, 100, 60, 50, 48, 20, 25, 10, 15, 200, mInclineMax, 1, SPEED_MIN, mSpeedMax);
        } else if (page == 3) {
            int seconds = (int) mTotalSeconds;
            int distance = (int) (mTotalDistance * 10);
            send(0xde, seconds >> 16, seconds >> 8, seconds, distance >> 16, distance >> 8, distance, 2);
        }
    }
}
