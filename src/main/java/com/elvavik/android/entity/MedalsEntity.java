/*
 * Serializable holder for a list of medal records, each with a name, an image address, a type and
 * two numeric identifiers.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MedalsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty list, but setMedals can replace it with null.
	 */
	private ArrayList<MedalInfo> medals = new ArrayList<MedalInfo>();

	public ArrayList<MedalInfo> getMedals() {
		return medals;
	}

	public void setMedals(ArrayList<MedalInfo> medals) {
		this.medals = medals;
	}
	
	public static class MedalInfo implements Serializable {
		/**
		 * Uses its own serialVersionUID of 2, so a serialized form carrying another value fails to
		 * deserialize into this class.
		 */
		private static final long serialVersionUID = 2L;
		
		private String miName = "";
		private String miImgUrl = "";
		/**
		 * The type and both ids default to 1 rather than 0 when never set.
		 */
		private int miType = 1;
		private long miId = 1;
		private long umId = 1;
		
		public String getMiName() {
			return miName;
		}
		public void setMiName(String miName) {
			this.miName = miName;
		}
		public String getMiImgUrl() {
			return miImgUrl;
		}
		public void setMiImgUrl(String miImgUrl) {
			this.miImgUrl = miImgUrl;
		}
		public int getMiType() {
			return miType;
		}
		public void setMiType(int miType) {
			this.miType = miType;
		}
		public long getMiId() {
			return miId;
		}
		public void setMiId(long miId) {
			this.miId = miId;
		}
		public long getUmId() {
			return umId;
		}
		public void setUmId(long umId) {
			this.umId = umId;
		}
	}
}
