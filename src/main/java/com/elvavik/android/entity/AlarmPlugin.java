/*
 * listPackages returns the object's own list, not a copy, and that list starts empty rather than
 * null.
 */
package com.elvavik.android.entity;

import java.util.ArrayList;

/**
 * 插件资源包的config.xml：插件作者和其中的语音包
 */
public class AlarmPlugin {

	private String author;
	private ArrayList<AlarmPackage> packages = new ArrayList<AlarmPackage>();

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public ArrayList<AlarmPackage> listPackages() {
		return packages;
	}
}
