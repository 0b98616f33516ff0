package com.elvavik.android.utils;

/***
 * 平台; OEM; 渠道; 版本; 系统版本; Android SDK版本; 联网模式; IMEI; IMSI; CELLID; 运营商; 屏幕宽高
 */
public class SoftInfo {
	/**
	 * 平台名
	 */
	private String plat;
	/**
	 * 厂商
	 */
	private String oem;
	/**
	 * 渠道号
	 */
	private String chl;
	/**
	 * 版本号
	 */
	private String ver;
	/**
	 * 系统版本号
	 */
	private String sys;
	/**
	 * Android SDK 版本
	 */
	private int sdkInt;
	/**
	 * 联网方式
	 */
	private String mode;
	/**
	 * IMEI标识
	 */
	private String imei;
	/**
	 * IMSI识别码
	 */
	private String imsi;
	/**
	 * 运营商ID
	 */
	private String area;
	/**
	 * CELLID
	 */
	private String cellid;
	/**
	 * 网络类型表示
	 */
	private String nt;
	/**
	 * 屏幕宽和高
	 */
	private String widthHeight;

	/**
	 * @param plat
	 *            平台
	 * @param oem
	 *            厂商
	 * @param chl
	 *            渠道
	 * @param ver
	 *            软件版本
	 * @param sys
	 *            系统版本
	 * @param sdkInt
	 *            Android SDK 版本
	 * @param mode
	 *            联网模式
	 * @param imei
	 *            IMEI标识
	 * @param imsi
	 *            IMSI标识
	 * @param area
	 *            运营商ID
	 * @param cellid
	 *            小区ID
	 * @param nt
	 *            网络类型
	 * @param widthHeight
	 *            屏幕尺寸
	 */
	public SoftInfo(String plat, String oem, String chl, String ver, String sys, int sdkInt, 
			String mode,
			String imei, String imsi,
			String area, String cellid, String nt, String widthHeight) {
		// Twelve of the thirteen parameters are Strings, so swapped arguments still compile.
		// Callers must keep the signature order. Values are stored exactly as given, nulls
		// included, with no validation.
		super();
		this.plat = plat;
		this.oem = oem;
		this.chl = chl;
		this.ver = ver;
		this.sys = sys;
		this.sdkInt = sdkInt;
		this.mode = mode;
		this.imei = imei;
		this.imsi = imsi;
		this.area = area;
		this.cellid = cellid;
		this.nt = nt;
		this.widthHeight = widthHeight;
	}

	/**
	 * Every field has a public setter, so an instance shared between components can be changed by
	 * any of them after construction.
	 */
	public String getPlat() {
		return plat;
	}

	public void setPlat(String plat) {
		this.plat = plat;
	}

	public String getOem() {
		return oem;
	}

	public void setOem(String oem) {
		this.oem = oem;
	}

	public String getChl() {
		return chl;
	}

	public void setChl(String chl) {
		this.chl = chl;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getSys() {
		return sys;
	}

	public void setSys(String sys) {
		this.sys = sys;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCellid() {
		return cellid;
	}

	public void setCellid(String cellid) {
		this.cellid = cellid;
	}

	public String getNt() {
		return nt;
	}

	public void setNt(String nt) {
		this.nt = nt;
	}

	/**
	 * Both screen dimensions travel in this one String, and its format is whatever the caller
	 * built.
	 */
	public String getWidthHeight() {
		return widthHeight;
	}

	public void setWidthHeight(String widthHeight) {
		this.widthHeight = widthHeight;
	}

	/**
	 * sdkInt is the only numeric field. Every other value, including version numbers, is kept as
	 * text.
	 */
	public int getSdkInt() {
		return sdkInt;
	}

	public void setSdkInt(int sdkInt) {
		this.sdkInt = sdkInt;
	}

}
