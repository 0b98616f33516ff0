/*
 * Adds no fields; only BaseResult's status is read.
 */
package com.elvavik.android.entity;

/**
 * 领取奖品返回
 */
public class PrizeGetResult extends BaseResult {
	private static final long serialVersionUID = 1L;
}
