/*
 * Wraps a result whose payload is a nested holder of a list of FeatureClassifysEntity objects.
 * getClassifys reaches through that holder, so callers need not handle the payload themselves.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FeaturedClassifysResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	
	private FeaturedClassifysArray data = null;

	public FeaturedClassifysArray getData() {
		return data;
	}

	public void setData(FeaturedClassifysArray data) {
		this.data = data;
	}

	/**
	 * Returns null, not an empty list, when no payload is set; otherwise it returns the holder's
	 * own list, so changes to it change this result.
	 */
	public ArrayList<FeatureClassifysEntity> getClassifys() {
		if ( data == null ) return null;
		return data.classifys;
	}
	
	class FeaturedClassifysArray implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private ArrayList<FeatureClassifysEntity> classifys = new ArrayList<FeatureClassifysEntity>();

		public ArrayList<FeatureClassifysEntity> getClassifys() {
			return classifys;
		}

		public void setClassifys(ArrayList<FeatureClassifysEntity> classifys) {
			this.classifys = classifys;
		}
		
		
	}
}
