/*
 * Holds a county-level city record: area id, province name, city name and initials abbreviation.
 * The string fields have no defaults and stay null until set, and unlike the sibling entities this
 * class is not Serializable.
 */
package com.elvavik.android.entity;

public class CityEntity {

	private int AreaID;// 县级市id
	private String ProvinceName; // 省名
	private String CityName; // 县级市名
	private String NameSort; // 首字母缩写
	public int getAreaID() {
		return AreaID;
	}
	public void setAreaID(int areaID) {
		AreaID = areaID;
	}
	public String getProvinceName() {
		return ProvinceName;
	}
	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	public String getNameSort() {
		return NameSort;
	}
	public void setNameSort(String nameSort) {
		NameSort = nameSort;
	}
	
	
}
