/*
 * Holds a keyword search result: a payload with a count and a list of keyword entries, each
 * pairing a keyword with its hit count. getSearchKeyWords reads that list through the payload.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchKeyWordResult extends BaseResult {

	private static final long serialVersionUID = 1L;
	
	private SearchKeyWord data = null;

	public SearchKeyWord getData() {
		return data;
	}

	public void setData(SearchKeyWord data) {
		this.data = data;
	}

	
	/**
	 * Returns null when no payload is set; otherwise it returns the payload's own list, not a
	 * copy.
	 */
	public ArrayList<SearchKeyWords> getSearchKeyWords() {
		if ( data == null ) return null;
		return data.getKeywords();
	}
	
	/**
	 * A non-static inner class, so creating one needs an enclosing SearchKeyWordResult instance.
	 */
	public class SearchKeyWord  implements Serializable {

		private static final long serialVersionUID = 1L;
		
		private int count = 0;
		private ArrayList<SearchKeyWords> keywords = new ArrayList<SearchKeyWords>();
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public ArrayList<SearchKeyWords> getKeywords() {
			return keywords;
		}
		public void setKeywords(ArrayList<SearchKeyWords> keywords) {
			this.keywords = keywords;
		}
		
		
	}
	
	/**
	 * Static, so entries can be made on their own. The hit count defaults to 0 and the keyword to
	 * an empty string.
	 */
	public static class SearchKeyWords implements Serializable {
		private static final long serialVersionUID = 1L;
		private int chkHitCount = 0;
		private String chkKeyword = "";
		public int getChkHitCount() {
			return chkHitCount;
		}
		public void setChkHitCount(int chkHitCount) {
			this.chkHitCount = chkHitCount;
		}
		public String getChkKeyword() {
			return chkKeyword;
		}
		public void setChkKeyword(String chkKeyword) {
			this.chkKeyword = chkKeyword;
		}
		
		
	}
	
	
}
