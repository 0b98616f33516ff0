/*
 * Serializable bean describing a prize: id, name, introduction, image address, total and used
 * counts, and winning tips text.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

public class PrizeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int piId = 0;
	private String piIntro = "";
	/**
	 * Total and used total are stored separately; nothing here checks that the used count stays
	 * within the total or works out what remains.
	 */
	private int piTotal = 0;
	private int piUsedTotal = 0;
	private String piName = "";
	private String piImgUrl = "";
	/**
	 * Unlike the other strings, this one starts as null rather than empty, so callers should check
	 * it before use.
	 */
	private String piWinningTips;
	
	
	public int getPiId() {
		return piId;
	}
	public void setPiId(int piId) {
		this.piId = piId;
	}
	public String getPiIntro() {
		return piIntro;
	}
	public void setPiIntro(String piIntro) {
		this.piIntro = piIntro;
	}
	public int getPiTotal() {
		return piTotal;
	}
	public void setPiTotal(int piTotal) {
		this.piTotal = piTotal;
	}
	public int getPiUsedTotal() {
		return piUsedTotal;
	}
	public void setPiUsedTotal(int piUsedTotal) {
		this.piUsedTotal = piUsedTotal;
	}
	public String getPiName() {
		return piName;
	}
	public void setPiName(String piName) {
		this.piName = piName;
	}
	public String getPiImgUrl() {
		return piImgUrl;
	}
	public void setPiImgUrl(String piImgUrl) {
		this.piImgUrl = piImgUrl;
	}
	public String getPiWinningTips() {
		return piWinningTips;
	}
	public void setPiWinningTips(String piWinningTips) {
		this.piWinningTips = piWinningTips;
	}
	
	
}
