package com.cynovia.domyos;

/// The parameters for setting info on bike equipment running in workout mode
public class DCBikeWorkoutModeSetInfoParameters extends DCWorkoutModeSetInfoParameters{
    public void setTorqueResistanceLevel(int level){
        // The cast keeps only the low 8 bits, so 300 becomes 44.
        mTorqueResistanceLevel = (byte)level;
    }

    public void setWatt(int mWatt) {
        this.mWatt = mWatt;
    }
}
