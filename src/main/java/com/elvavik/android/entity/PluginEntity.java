/*
 * Plugin model from the server plus a client-set state, the only field with a setter.
 * getPlugInFolder builds the plugin's folder from GlobalEnv.PLUGIN_FOLDER and id.
 */
package com.elvavik.android.entity;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import java.io.Serializable;

/**
 * 插件实体
 */
public class PluginEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name = "";
	private String intro = "";
	private String ico = "";
	private String author = "";
	private int type;// 1：整点报时 2：内容插件 3：天气
	private int usedNumber;
	private int contentId;
	private PluginDetail detail;

	private int state;// 0：关闭 1：开启 2：出错

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIntro() {
		return intro;
	}

	public String getIco() {
		return ico;
	}

	public String getAuthor() {
		return author;
	}

	public int getType() {
		return type;
	}

	public int getUsedNumber() {
		return usedNumber;
	}

	public int getContentId() {
		return contentId;
	}

	public PluginDetail getDetail() {
		return detail;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * 插件资源包解压目录，以"/"结尾
	 */
	public String getPlugInFolder() {
		// Appends id and a slash; for id 12 the result is PLUGIN_FOLDER followed by "12/".
		return GlobalEnv.PLUGIN_FOLDER + id + "/";
	}
}
