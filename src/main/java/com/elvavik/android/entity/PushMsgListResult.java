/*
 * Result of the message-centre list request: on top of what BaseResult carries, it holds one
 * MsgLists, which pairs a size with the list of PushMsg entries. PushMsg keeps the fields of one
 * pushed message under short names, plus a read flag that set_read can change. Nothing in these
 * classes assigns data or size beyond their initial values, so they are filled from outside.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心列表
 */
public class PushMsgListResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until filled, so callers of getData must handle null before reading the list.
	 */
	private MsgLists data = null;

	public MsgLists getData() {
		return data;
	}

	public static class MsgLists implements Serializable {

		private static final long serialVersionUID = 1L;

		private int size;

		/**
		 * Starts empty rather than null; getMsgList hands out this same list, so changes made
		 * through it change the result.
		 */
		private ArrayList<PushMsg> msgList = new ArrayList<PushMsg>();

		public int getSize() {
			return size;
		}

		public List<PushMsg> getMsgList() {
			return msgList;
		}
	}

	/**
	 * 推送消息
	 */
	public static class PushMsg implements Serializable {

		private static final long serialVersionUID = 1L;

		private long id;
		private String t;// 标题
		private String c;// 内容
		private String u;// 链接
		private int mt;// 消息类型 1：打开链接 2、3、4：打开话题 5：打开专题
		private int at;// 动作类型
		private long tid;// 话题id
		private long cid;// 频道id
		private int ts;
		/**
		 * cb has a getter but no setter, so it keeps whatever value the object was filled with.
		 */
		private int cb;// 回调
		private String time;// yyyy-MM-dd HH:mm:ss

		private boolean is_read;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getT() {
			return t;
		}

		public void setT(String t) {
			this.t = t;
		}

		public String getC() {
			return c;
		}

		public void setC(String c) {
			this.c = c;
		}

		public String getU() {
			return u;
		}

		public void setU(String u) {
			this.u = u;
		}

		public int getMt() {
			return mt;
		}

		public void setMt(int mt) {
			this.mt = mt;
		}

		public int getAt() {
			return at;
		}

		public void setAt(int at) {
			this.at = at;
		}

		public long getTid() {
			return tid;
		}

		public void setTid(long tid) {
			this.tid = tid;
		}

		public long getCid() {
			return cid;
		}

		public void setCid(long cid) {
			this.cid = cid;
		}

		public int getTs() {
			return ts;
		}

		public void setTs(int ts) {
			this.ts = ts;
		}

		public int getCb() {
			return cb;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public boolean is_read() {
			return is_read;
		}

		public void set_read(boolean is_read) {
			this.is_read = is_read;
		}
	}
}
