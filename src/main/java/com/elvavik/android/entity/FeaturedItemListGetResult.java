/*
 * Holds a result whose payload carries a list of FeatureClassifysItem entries together with a
 * count. getItems and getCount read through the payload and fall back to null or 0 when it is
 * absent.
 */
package com.elvavik.android.entity;

import com.elvavik.android.entity.FeatureClassifysEntity.FeatureClassifysItem;

import java.io.Serializable;
import java.util.ArrayList;

public class FeaturedItemListGetResult extends BaseResult {

	private static final long serialVersionUID = 1L;
	
	private FeaturedItemListData data = null;

	public FeaturedItemListData getData() {
		return data;
	}

	public void setData(FeaturedItemListData data) {
		this.data = data;
	}

	/**
	 * Returns null when no payload is set; otherwise it returns the payload's own list.
	 */
	public ArrayList<FeatureClassifysItem> getItems() {
		if ( data == null ) return null;
		return data.items;
	}
	
	/**
	 * Returns 0 without a payload. The count is stored on its own and is not taken from the list
	 * size, so the two can differ.
	 */
	public int getCount() {
		if ( data == null ) return 0;
		return data.count;
	}
	
	/**
	 * Static, so it can be built without an enclosing result instance.
	 */
	public static class FeaturedItemListData implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private int count = 0;
		private ArrayList<FeatureClassifysItem> items = new ArrayList<FeatureClassifysItem>();
		
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public ArrayList<FeatureClassifysItem> getItems() {
			return items;
		}
		public void setItems(ArrayList<FeatureClassifysItem> items) {
			this.items = items;
		}
	}
}
