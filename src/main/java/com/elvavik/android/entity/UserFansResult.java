/*
 * Holds one fan-list response. UserFansData carries a count and the list of UserFansEntity rows.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/*
* 用户粉丝列表返回
*/
public class UserFansResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	
	private UserFansData data = null;

	public UserFansData getData() {
		return data;
	}

	public void setData(UserFansData data) {
		this.data = data;
	}
	
	public static class UserFansData implements Serializable {
		private static final long serialVersionUID = 1L;
		
		/**
		 * The count is stored on its own and is not taken from fans.size(), so the two can differ.
		 */
		private int count;
		private ArrayList<UserFansEntity> fans = null;
		
		/**
		 * Starts with an empty list, so getFans is non-null unless setFans is passed null.
		 */
		public UserFansData() {
			fans = new ArrayList<UserFansEntity>();
		}
		
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public ArrayList<UserFansEntity> getFans() {
			return fans;
		}
		public void setFans(ArrayList<UserFansEntity> fans) {
			this.fans = fans;
		}
	}
}
