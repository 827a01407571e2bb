/*
 * Holds device and app details in strings: app version, device model, OS name and version, network
 * type and app code. Only the OS name and app code start with set values; the rest start empty.
 */
package com.telvolia.yslpublicapp.entity;

/**
 * Its fields are package-private, so classes in the entity package can read them without the
 * accessors. Unlike most entities here, it does not implement Serializable.
 */
public class ExtParams {
	String AppVersion = "";

	/**
	 * 获取应用代码
	 */
	public String getAppCode() {
		return AppCode;
	}

	/**
	 * 设置应用代码
	 */
	public void setAppCode(String value) {
		this.AppCode = value;
	}

	String DeviceModel = "";
	/**
	 * DeviceOS starts as "Android" and changes only through setDeviceOS.
	 */
	String DeviceOS = "Android";
	String OSVersion = "";
	String NetworkType = "";
	/**
	 * Declared after the accessors that use it, which Java allows for fields. It keeps this value
	 * until setAppCode replaces it.
	 */
	String AppCode = "YSLRMAPP";


	/**
	 * 获取网络类型
	 */
	public String getNetworkType() {
		return NetworkType;
	}

	/**
	 * 设置网络类型
	 */
	public void setNetworkType(String value) {
		this.NetworkType = value;
	}

	/**
	 * 获取操作系统版本
	 */
	public String getOSVersion() {
		return OSVersion;
	}

	/**
	 * 设置操作系统版本
	 */
	public void setOSVersion(String value) {
		this.OSVersion = value;
	}

	/**
	 * 获取应用版本
	 */
	public String getAppVersion() {
		return AppVersion;
	}

	/**
	 * 设置应用版本
	 */
	public void setAppVersion(String value) {
		this.AppVersion = value;
	}

	/**
	 * 获取正在使用的手机型号
	 */
	public String getDeviceMOdel() {
		// Reads DeviceModel; setDeviceMOdel is the only setter for that field.
		return DeviceModel;
	}

	/**
	 * 设置正在使用的手机型号
	 */
	public void setDeviceMOdel(String value) {
		this.DeviceModel = value;
	}

	/**
	 * 获取设备操作系统
	 */
	public String getDeviceOS() {
		return DeviceOS;
	}

	/**
	 * 设置设备操作系统
	 */
	public void setDeviceOS(String value) {
		this.DeviceOS = value;
	}
}
