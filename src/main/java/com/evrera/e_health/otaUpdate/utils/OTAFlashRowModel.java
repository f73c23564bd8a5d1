/*
 * Holder without behaviour, made only of public, mutable fields for one data row.
 */
package com.evrera.e_health.otaUpdate.utils;

public class OTAFlashRowModel {
    public String mRowNo;
    public byte[] mData;
    public int mRowCheckSum;
    public int mDataLength;
    public boolean mRowEnd;
    public int mArrayId;
}
