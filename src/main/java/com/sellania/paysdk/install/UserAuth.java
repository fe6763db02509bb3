/*
 * Mutable holder for device identity strings. AuInfoXMLHandler fills it from XML elements of the
 * same names, and DeviceInfo reads it, copying only the values that are not null. Any field that
 * is never set stays null.
 */
package com.sellania.paysdk.install;

/**
 * 设备与用户认证信息
 */
public class UserAuth {

	private String deviceNum;
	private String didToken;
	private String activeKey;
	private String huanToken;
	private String devModel;
	private String huanId;
	/**
	 * The upper-case name matches the TM element and the getTM and setTM accessors.
	 */
	private String TM;

	public String getDeviceNum() {
		return deviceNum;
	}

	public void setDeviceNum(String deviceNum) {
		this.deviceNum = deviceNum;
	}

	public void setDidToken(String didToken) {
		this.didToken = didToken;
	}

	public void setActiveKey(String activeKey) {
		this.activeKey = activeKey;
	}

	public String getHuanToken() {
		return huanToken;
	}

	public void setHuanToken(String huanToken) {
		this.huanToken = huanToken;
	}

	public String getDevModel() {
		return devModel;
	}

	public void setDevModel(String devModel) {
		this.devModel = devModel;
	}

	public String getHuanId() {
		return huanId;
	}

	public void setHuanId(String huanId) {
		this.huanId = huanId;
	}

	public String getTM() {
		return TM;
	}

	public void setTM(String TM) {
		this.TM = TM;
	}
}
