/*
 * One recommended section of the discover page: display settings from the server plus its items,
 * each of which may carry a full ChannelEntity. iniffcShowNumber trims the item list in place to
 * ffcShowNumber. It must run before the items are shown for the limit to apply. getItems returns
 * that same list, so earlier holders of it also see the shorter list.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 发现页的一个推荐栏目
 * 
 * @see com.elvavik.android.entity.FeaturedClassifysResult
 */
public class FeatureClassifysEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ffcId;
	private String ffcName = "";
	private String ffcCode = "";// topic、channel、top2、hot_theme
	private String ffcCodeName = "";// hot_channel、new_channel、talking_channel
	private String ffcIco = "";
	private int ffcLayoutType;// 1：焦点图
	private int ffcShowNumber;// 显示条数
	private int ffcLineShowNumber;// 每行显示条数
	private boolean ffcMoreShow;// 是否显示“更多”
	private boolean ffcBottomLine;// 是否显示底部分隔线
	private ArrayList<FeatureClassifysItem> items = new ArrayList<FeatureClassifysItem>();

	public int getFfcId() {
		return ffcId;
	}

	public String getFfcName() {
		return ffcName;
	}

	public String getFfcCode() {
		return ffcCode;
	}

	public String getFfcCodeName() {
		return ffcCodeName;
	}

	public String getFfcIco() {
		return ffcIco;
	}

	public int getFfcLayoutType() {
		return ffcLayoutType;
	}

	public int getFfcShowNumber() {
		return ffcShowNumber;
	}

	public int getFfcLineShowNumber() {
		return ffcLineShowNumber;
	}

	public boolean isFfcMoreShow() {
		return ffcMoreShow;
	}

	public boolean isFfcBottomLine() {
		return ffcBottomLine;
	}

	public ArrayList<FeatureClassifysItem> getItems() {
		return items;
	}

	/**
	 * 只保留要显示的条数，如显示条数为4而返回6条时去掉后2条；显示条数不大于0时全部保留
	 */
	public void iniffcShowNumber() {
		// The trim is skipped when items is null, when the limit is zero or below, or when there
		// are not more items than the limit.
		if (items != null && ffcShowNumber > 0 && items.size() > ffcShowNumber) {
			// subList(...).clear() removes the tail straight from the backing list, with no new
			// list made; calling it again changes nothing.
			items.subList(ffcShowNumber, items.size()).clear();
		}
	}

	/**
	 * 推荐栏目中的一项
	 */
	public static class FeatureClassifysItem implements Serializable {

		private static final long serialVersionUID = 1L;

		private int ffiType;// 1、4：频道 2：话题 3：网页
		private int ffiCiId;// 频道编号
		private long ffiSourceId;// 话题编号
		private String ffiName = "";
		private String ffiImg = "";
		private String ffiUrl = "";
		/**
		 * May be null; nothing here ties its presence to ffiType.
		 */
		private ChannelEntity channel;

		public int getFfiType() {
			return ffiType;
		}

		public int getFfiCiId() {
			return ffiCiId;
		}

		public long getFfiSourceId() {
			return ffiSourceId;
		}

		public String getFfiName() {
			return ffiName;
		}

		public String getFfiImg() {
			return ffiImg;
		}

		public String getFfiUrl() {
			return ffiUrl;
		}

		public ChannelEntity getChannel() {
			return channel;
		}
	}
}
