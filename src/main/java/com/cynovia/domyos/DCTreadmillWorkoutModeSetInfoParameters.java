package com.cynovia.domyos;

public class DCTreadmillWorkoutModeSetInfoParameters extends DCWorkoutModeSetInfoParameters {

    public DCTreadmillWorkoutModeSetInfoParameters() {
    }

    /**
     * Устанавливает текущую скорость
     * @param currentSpeedKmPerHour Текущая скорость в км/час.
     */
    public void setCurrentSpeedKmPerHour(float currentSpeedKmPerHour) {
        // Stored in tenths of km/h and truncated toward zero: 12.37 gives 123.
        mCurrentSpeedKmPerHour = (int)(currentSpeedKmPerHour * 10.0f);
    }

    /**
     * Устанавливает требуемый наклон
     * @param targetInclinePercentage Требуемое значение наклона в процентах.
     */
    public void setTargetInclinePercentage(float targetInclinePercentage) {
        // Zero is stored as 0. Positive values become 1000 plus tenths, and negatives become the
        // tenths magnitude: 2.5 gives 1025, -1.5 gives 15.
        if ( targetInclinePercentage == 0.0f ) {
            mTargetInclinePercentage = 0;
        } else if ( targetInclinePercentage > 0.0f ) {
            // расчет для положительного наклона. Значение в десятых долях процента прибавляется к 1000, чтобы отличить положительные значения от отрицательных
            mTargetInclinePercentage = (int)(1000 + (targetInclinePercentage * 10.0f));
        } else {
            // расчет для отрицательного наклона: модуль значения в десятых долях процента
            mTargetInclinePercentage = (int)(-1.0f * targetInclinePercentage * 10.0f);
        }
    }
}
