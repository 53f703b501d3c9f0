/*
 * A serializable record describing one device: its identity, hardware details, activity dates,
 * flags, and storage counts and sizes, most of them held as strings. Besides plain accessors, it
 * works out a display name that falls back from the nickname to the manufacturer and model. It
 * reports Active when no status has been set. It also builds device thumbnail image URLs from the
 * server URL string resource, a size folder and the model number in upper case.
 */
package com.obrono.gallery.Entity;

import android.content.Context;

import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.glock.R;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The Boolean fields use the wrapper type, so an unset flag reads as null rather than false,
	 * and unboxing it would throw.
	 */
	private Boolean bThisDevice;

    private String sDeviceID;
    private String sNickName;
    private String sModelNumber;
    private String sSerialNumber;
    private String sIMEI;
    private Boolean bIsTablet;
    private String sManufacturer;
    private String sDeviceSetting;
    private String sAndroidVersion;
    private String sGoogleDeviceID;

    /**
     * The dates are primitive longs, so a date that was never set reads as 0.
     */
    private long lLastActivityDate;
    private long lCreatedDate;
    private String oldDeviceId;
    private int nFlags;
    private String lUsedSpace;

    /**
     * Totals and per-category counts and sizes are stored as strings rather than numbers, so any
     * arithmetic on them needs parsing first.
     */
    private String lTotalCount;
    private String lPhotosCount, lPhotosSize;
    private String lMusicCount, lMusicSize;
    private String lVideosCount, lVideosSize;
    private String lDocumentsCount, lDocumentsSize;
    private String lContactsSize, lMessagesSize, lCallLogSize, lBookmarksSize;
    private String lSettingsSize;
    private String lAppsCount, lAppsSize;
    
    private Enumeration.DeviceStatus deviceStatus;

    public String getDeviceID() {
        return this.sDeviceID;
    }

    public void setDeviceID(String sDeviceId) {
        this.sDeviceID = sDeviceId;
    }

    public String getUsedSpace() {
        return this.lUsedSpace;
    }

    public void setUsedSpace(String lUsedDeviceSpace) {
        this.lUsedSpace = lUsedDeviceSpace;
    }

    public void setGoogleDeviceID(String sDeviceID) {
        this.sGoogleDeviceID = sDeviceID;
    }

    public int getFlags() {
        return this.nFlags;
    }

    public void setFlags(int nFlag) {
        this.nFlags = nFlag;
    }

    public void setDeviceSetting(String sSetting) {
        this.sDeviceSetting = sSetting;
    }

    public void setAndroidVersion(String sAndroidVersion) {
        this.sAndroidVersion = sAndroidVersion;
    }

    public String getIMEI() {
        return this.sIMEI;
    }

    public void setIMEI(String sIMEI) {
        this.sIMEI = sIMEI;
    }

    public String getSerialNumber() {
        return this.sSerialNumber;
    }

    public void setSerialNumber(String sSerialNumber) {
        this.sSerialNumber = sSerialNumber;
    }

    public String getModelNumber() {
        return this.sModelNumber;
    }

    public void setModelNumber(String sModelNumber) {
        this.sModelNumber = sModelNumber;
    }

    public String getManufacturer() {
        return this.sManufacturer;
    }

    public void setManufacturer(String sManufacturer) {
        this.sManufacturer = sManufacturer;
    }

    public void setIsTablet(Boolean bTablet) {
        this.bIsTablet = bTablet;
    }

    public String getTotalCount() {
        return this.lTotalCount;
    }

    public void setCreatedDate(long lCreatedDate) {
        this.lCreatedDate = lCreatedDate;
    }

    public Boolean getThisDevice() {
        return this.bThisDevice;
    }

    public void setThisDevice(Boolean bThisDevice) {
        this.bThisDevice = bThisDevice;
    }

    public String getNickname() {
        return this.sNickName;
    }

    public void setNickName(String nickName) {
        this.sNickName = nickName;
    }

    /**
     * Never returns null: an unset status reads as Active, so callers cannot tell an unset status
     * from one explicitly set to Active.
     */
    public Enumeration.DeviceStatus getDeviceStatus() {
        return (this.deviceStatus == null) ? Enumeration.DeviceStatus.Active : this.deviceStatus;
    }

    public void setDeviceStatus(Enumeration.DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setLastActivityDate(long lLastActivityDate) {
        this.lLastActivityDate = lLastActivityDate;
    }

    public void setOldDeviceId(String oldDeviceId) {
        this.oldDeviceId = oldDeviceId;
    }
    
    /**
     * The size string is used directly as a folder name on the server, here the 45X60 variant.
     */
    public String getDeviceThumbSmall(Context context) {
        return getDeviceIcon(context, "45X60");
    }

    /**
     * Same URL scheme as the small thumbnail, using the 139X184 folder.
     */
    public String getDeviceThumbLarge(Context context) {
        return getDeviceIcon(context, "139X184");
    }

    /**
     * Needs a non-null model number because it is upper-cased; for example, model sm-g900 with
     * size 45X60 gives the ServerURL string followed by Images/Devices/45X60/SM-G900.jpg.
     */
    public String getDeviceIcon(Context context, String size) {
        return context.getString(R.string.ServerURL) + "Images/Devices/" + size + "/" + this.getModelNumber().toUpperCase() + ".jpg";
    }

    /**
     * When GSUtilities.isNullOrEmpty reports the nickname as absent, it returns the manufacturer,
     * a space and the model number; otherwise it returns the nickname unchanged.
     */
    public String getDeviceName() {
    	return (GSUtilities.isNullOrEmpty(this.getNickname())) ? this.getManufacturer() + " " + this.getModelNumber() : this.getNickname();
    }
}
