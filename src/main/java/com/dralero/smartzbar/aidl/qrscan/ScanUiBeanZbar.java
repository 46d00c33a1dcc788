/*
 * Carries scan-screen layout, colours, text and a free-form map to another process as an Intent
 * extra. Values set through the constructor or setters are written in a fixed order by
 * writeToParcel and read back in that same order by the Parcel constructor, which CREATOR calls.
 */
package com.dralero.smartzbar.aidl.qrscan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ScanUiBeanZbar implements Parcelable {

    /**
     * Layout values are stored exactly as given: neither the setters nor the constructor check
     * ranges, so zero or negative values reach the receiving side unchanged.
     */
    private int scanToTop;
    private int scanWidth;
    private int scanHeight;
    /**
     * lightIcon and textBold are the only boolean fields. They travel as boxed values through
     * writeValue rather than as ints.
     */
    private boolean lightIcon;

    private int runFrequence;

    private int scanLineColor;
    private int scanSquareColor;

    private String textStringUp;
    private String textStringDown;
    private int upTextToTop;
    private int downTextToScan;
    private int textColor;
    private int textSize;
    private boolean textBold;

    /**
     * Starts as an empty map, so a bean built with the constructor writes an empty map rather than
     * null. The Parcel constructor replaces it with whatever readHashMap returns.
     */
    private HashMap<String, Object> externalMap = new HashMap<String, Object>();

    public int getScanToTop() {
        return scanToTop;
    }

    public void setScanToTop(int scanToTop) {
        this.scanToTop = scanToTop;
    }

    public int getScanWidth() {
        return scanWidth;
    }

    public void setScanWidth(int scanWidth) {
        this.scanWidth = scanWidth;
    }

    public int getScanHeight() {
        return scanHeight;
    }

    public void setScanHeight(int scanHeight) {
        this.scanHeight = scanHeight;
    }

    public boolean isLightIcon() {
        return lightIcon;
    }

    public void setLightIcon(boolean lightIcon) {
        this.lightIcon = lightIcon;
    }

    public int getRunFrequence() {
        return runFrequence;
    }

    public void setRunFrequence(int runFrequence) {
        this.runFrequence = runFrequence;
    }

    public int getScanLineColor() {
        return scanLineColor;
    }

    public void setScanLineColor(int scanLineColor) {
        this.scanLineColor = scanLineColor;
    }

    public int getScanSquareColor() {
        return scanSquareColor;
    }

    public void setScanSquareColor(int scanSquareColor) {
        this.scanSquareColor = scanSquareColor;
    }

    public String getTextStringUp() {
        return textStringUp;
    }

    public void setTextStringUp(String textStringUp) {
        this.textStringUp = textStringUp;
    }

    public String getTextStringDown() {
        return textStringDown;
    }

    public void setTextStringDown(String textStringDown) {
        this.textStringDown = textStringDown;
    }

    public int getUpTextToTop() {
        return upTextToTop;
    }

    public void setUpTextToTop(int upTextToTop) {
        this.upTextToTop = upTextToTop;
    }

    public int getDownTextToScan() {
        return downTextToScan;
    }

    public void setDownTextToScan(int downTextToScan) {
        this.downTextToScan = downTextToScan;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean getTextBold() {
        return textBold;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }

    /**
     * Returns the bean's own map, so changes made by the caller show up in the next writeToParcel.
     */
    public HashMap<String, Object> getExternalMap() {
        return externalMap;
    }

    /**
     * Stores the given reference without copying it; null is accepted and passed straight to
     * writeMap.
     */
    public void setExternalMap(HashMap<String, Object> externalMap) {
        this.externalMap = externalMap;
    }

    /**
     * Sets every field except externalMap, which keeps its empty default.
     */
    public ScanUiBeanZbar(int scanToTop, int scanWidth, int scanHeight,
                          boolean lightIcon,
                          int runFrequence,
                          int scanLineColor, int scanSquareColor,
                          String textStringUp, String textStringDown,
                          int upTextToTop, int downTextToScan,
                          int textColor, int textSize, boolean textBold) {

        this.scanToTop = scanToTop;
        this.scanWidth = scanWidth;
        this.scanHeight = scanHeight;
        this.lightIcon = lightIcon;
        this.runFrequence = runFrequence;
        this.scanLineColor = scanLineColor;
        this.scanSquareColor = scanSquareColor;
        this.textStringUp = textStringUp;
        this.textStringDown = textStringDown;
        this.upTextToTop = upTextToTop;
        this.downTextToScan = downTextToScan;
        this.textColor = textColor;
        this.textSize = textSize;
        this.textBold = textBold;
    }

    /**
     * Any new field must be added at the same position here and in writeToParcel; a mismatch
     * shifts every field read after it.
     */
    public ScanUiBeanZbar(Parcel source) {
        /**
         * 读数据进行恢复，顺序与writeToParcel一致
         */
        this.scanToTop = source.readInt();
        this.scanWidth = source.readInt();
        this.scanHeight = source.readInt();
        // readValue returns an Object, which is cast to Boolean and unboxed; this pairs with
        // writeValue in writeToParcel.
        this.lightIcon = (Boolean) source.readValue(Boolean.class
                .getClassLoader());
        this.runFrequence = source.readInt();
        this.scanLineColor = source.readInt();
        this.scanSquareColor = source.readInt();
        this.textStringUp = source.readString();
        this.textStringDown = source.readString();
        this.upTextToTop = source.readInt();
        this.downTextToScan = source.readInt();
        this.textColor = source.readInt();
        this.textSize = source.readInt();
        this.textBold = (Boolean) source.readValue(Boolean.class.getClassLoader());
        // Read last because writeToParcel writes the map last.
        externalMap = source.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * Android finds this unmarshaller through a public static field that must be named CREATOR.
     */
    public static final Parcelable.Creator<ScanUiBeanZbar> CREATOR = new Creator<ScanUiBeanZbar>() {
        // 将Parcel对象反序列化为ScanUiBeanZbar
        public ScanUiBeanZbar createFromParcel(Parcel source) {
            return new ScanUiBeanZbar(source);
        }

        // 创建指定长度的ScanUiBeanZbar数组
        public ScanUiBeanZbar[] newArray(int size) {
            return new ScanUiBeanZbar[size];
        }
    };

    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    /**
     * The flags argument is ignored, and every field is written the same way regardless.
     */
    public void writeToParcel(Parcel dest, int flags) {
        /**
         * 将类的数据写入外部提供的Parcel中
         */
        dest.writeInt(scanToTop);
        dest.writeInt(scanWidth);
        dest.writeInt(scanHeight);
        dest.writeValue(lightIcon);
        dest.writeInt(runFrequence);
        dest.writeInt(scanLineColor);
        dest.writeInt(scanSquareColor);
        dest.writeString(textStringUp);
        dest.writeString(textStringDown);
        dest.writeInt(upTextToTop);
        dest.writeInt(downTextToScan);
        dest.writeInt(textColor);
        dest.writeInt(textSize);
        dest.writeValue(textBold);
        // writeMap marshals each key and value with writeValue, so a value of a type Parcel cannot
        // handle throws at write time rather than on the receiving side.
        dest.writeMap(externalMap);
    }
}
