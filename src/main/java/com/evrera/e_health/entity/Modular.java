/*
 * Describes one feature tile: its id, name and icon resource, whether a connected Bluetooth device
 * is required, and an optional open callback. openModular runs the callback when one is set and
 * otherwise shows a "coming soon" toast, so a tile without a listener still responds when opened.
 */
package com.evrera.e_health.entity;

import android.content.Context;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.entity.device.Device;

import java.io.Serializable;

public class Modular implements Serializable {
    private static final long serialVersionUID = 6695561138703244311L;
    private int id;
    private String modularName;
    private int iconResourceId;
    /**
     * Defaults to true, so a tile requires the device check unless
     * setNeedBluetoothConnected(false) is called.
     */
    private boolean needBluetoothConnected = true;// 用于判断界面进入前是否需要判断运动数据传输设备蓝牙是否开启并且连接
    private ModularOpenListener modularOpenListener;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getModularName() {
        return modularName;
    }

    public void setModularName(String modularName) {
        this.modularName = modularName;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public boolean isNeedBluetoothConnected() {
        return needBluetoothConnected;
    }

    public void setNeedBluetoothConnected(boolean needBluetoothConnected) {
        this.needBluetoothConnected = needBluetoothConnected;
    }

    public void setModularOpenListener(ModularOpenListener modularOpenListener) {
        this.modularOpenListener = modularOpenListener;
    }

    /**
     * The fallback casts context to BaseActivity, so a tile with no listener must be opened from a
     * BaseActivity context or the cast throws ClassCastException.
     */
    public void openModular(Context context, Device device) {
        if (modularOpenListener != null)
            modularOpenListener.open(context, device);
        else
            ((BaseActivity) context).showToastMessage(context.getString(R.string.coming_soon));
    }

    public interface ModularOpenListener {
        void open(Context context, Device device);
    }
}
