/*
 * Channel manager list. The constructor sets an empty holder, so getCount gives 0 and the list is
 * empty until filled. Each ManagerUser exposes id, picture and nickname, with the strings
 * defaulting to empty.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道管理员列表
 */
public class ManagerResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private ManagerData data = null;

	public ManagerResult() {
		data = new ManagerData();
	}

	public int getCount() {
		return data != null ? data.count : 0;
	}

	public List<ManagerUser> getManagerUserList() {
		// Null only if data has been replaced with null.
		return data != null ? data.managers : null;
	}

	static class ManagerData implements Serializable {

		private static final long serialVersionUID = 1L;

		private int count;

		private ArrayList<ManagerUser> managers = new ArrayList<ManagerUser>();
	}

	public static class ManagerUser implements Serializable {

		private static final long serialVersionUID = 1L;

		private long uId;
		private String userPic = "";
		private String nickName = "";

		public long getuId() {
			return uId;
		}

		public String getUserPic() {
			return userPic;
		}

		public String getNickName() {
			return nickName;
		}
	}
}
