/*
 * Holds one workout program as a plain bean. The setters store values and the getters hand them
 * back. Both profile arrays are kept by reference, so a caller that edits a returned array edits
 * the program. It implements Serializable, so all five instance fields, arrays included, go into
 * its serialized form.
 */
package com.evrera.e_health.entity;

import java.io.Serializable;

/**
 * A workout program of a device. programData is its level (treadmill: speed) profile,
 * programDataLine the treadmill's incline profile.
 */
public class Program implements Serializable {
    /**
     * Fixed serialization version; changing it makes programs serialized with the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private int iconResourceId;
    private int[] programData;
    private int[] programDataLine;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public int[] getProgramData() {
        return programData;
    }

    /**
     * Stores the caller's array itself, not a copy.
     */
    public void setProgramData(int[] programData) {
        this.programData = programData;
    }

    public int[] getProgramDataLine() {
        return programDataLine;
    }

    public void setProgramDataLine(int[] programDataLine) {
        this.programDataLine = programDataLine;
    }
}
