/*
 * Carries a scan's three camera settings (camera number, beep flag and inactivity timeout in
 * milliseconds) as a Parcelable, so they can travel in an Intent or across processes.
 * writeToParcel writes the three ints in field order. CREATOR hands the Parcel to the Parcel
 * constructor, which reads them back in that same order. A field added on one side must be added
 * on the other at the same position, or every later field is read into the wrong place.
 */
package com.dralero.smartzbar.aidl.qrscan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Camera settings for the camera scan, also passed to the capture activity as an Intent extra.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
public class CameraBeanZbar implements Parcelable {

    // 摄像头编号，非0为前置摄像头
    private int cameraId;
    // 大于0时扫码成功播放提示音
    private int beep;
    // 扫码界面无操作超时时间（毫秒）
    private int timeout;

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getBeep() {
        return beep;
    }

    public void setBeep(int beep) {
        this.beep = beep;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public CameraBeanZbar(int cameraId, int beep, int timeout) {
        this.cameraId = cameraId;
        this.beep = beep;
        this.timeout = timeout;
    }

    /**
     * 读数据进行恢复，顺序与writeToParcel一致
     */
    public CameraBeanZbar(Parcel source) {
        this.cameraId = source.readInt();
        this.beep = source.readInt();
        this.timeout = source.readInt();
    }

    /**
     * Android's Parcelable contract needs a public static field named CREATOR, which is looked up
     * by reflection when an Intent extra of this class is unmarshalled, so renaming it breaks
     * reading the bean back.
     */
    public static final Parcelable.Creator<CameraBeanZbar> CREATOR = new Creator<CameraBeanZbar>() {
        // 将Parcel对象反序列化为CameraBeanZbar
        public CameraBeanZbar createFromParcel(Parcel source) {
            return new CameraBeanZbar(source);
        }

        // 创建指定长度的CameraBeanZbar数组
        public CameraBeanZbar[] newArray(int size) {
            return new CameraBeanZbar[size];
        }
    };

    public int describeContents() {
        // Zero declares that the bean holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraId);
        dest.writeInt(beep);
        dest.writeInt(timeout);
    }
}
