/*
 * Mutable bean of a name and a directory; neither is checked, and both are null until set.
 */
package com.elvavik.android.entity;

/**
 * 插件中的一个语音包，dir为其在插件目录下的子目录
 */
public class AlarmPackage {

	private String name;
	private String dir;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}
}
