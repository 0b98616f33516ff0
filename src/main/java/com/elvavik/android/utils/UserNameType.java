package com.elvavik.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserNameType {
	public static final String NameType_EMail="Email";
	public static final String NameType_Phone="PhoneNumber";
	
	public static final String USERTYPE_EMAIL="Email";
	public static final String USERTYPE_PHONENUMBER="PhoneNumber";
	
	// True if an e-mail address occurs anywhere in the string
	public static boolean isEmail(String emailStr)
	{
		Pattern p=Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m=p.matcher(emailStr);
		return m.find();
	}
	
	// True if the whole string is "1" followed by 6 to 10 digits
	public static boolean isPhone(String phoneStr)
	{
		// The anchors make find() test the whole string, so only 7 to 11 characters pass:
		// "13800138000" does, "138001380001" doesn't.
		Pattern p=Pattern.compile("^1[0-9][0-9]\\d{4,8}$");
		Matcher m=p.matcher(phoneStr);
		return m.find();
	}
}
