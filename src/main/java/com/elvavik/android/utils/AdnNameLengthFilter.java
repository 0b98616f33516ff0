package com.elvavik.android.utils;

import android.text.InputFilter;

import com.elvavik.android.activity.RegisterActivity;

/**
 * Limits a nickname to RegisterActivity.NICKNAME_MAX_LENGTH characters while typing.
 */
public class AdnNameLengthFilter extends InputFilter.LengthFilter {

	public AdnNameLengthFilter() {
		super(RegisterActivity.NICKNAME_MAX_LENGTH);
	}
}
