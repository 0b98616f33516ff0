/*
 * Static string helpers for an Android app: URL escaping, file-path splitting and cleanup, cache
 * and download path building, byte-size text, GBK recoding of text without CJK ideographs,
 * full-width to half-width conversion, IMEI hashing to a BigInteger, raw-resource reading and
 * $$-marked coloring. The class holds no mutable state; the path builders read GlobalEnv constants
 * and Setting, and both reuse formatFilePath to sanitize the file name.
 */
package com.elvavik.android.utils;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.setting.Setting;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class StringUtil {

	public static String modifyUrl(String url) throws UnsupportedEncodingException
	{
		if(url !=null)
		{
			StringBuffer buf = new StringBuffer();
			
			for(int j =0;j<url.length();j++)
			{
				char c = url.charAt(j);
				if(c == '\\')
					c = '/';
				
				// Backslashes were already turned into slashes, so they are never escaped; other
				// characters up to 256 pass through unchanged, while space becomes "+" and "("
				// becomes "%28".
				if( c > 256 || c ==' ' || c == '[' || c == ']' || c== '.' || c== '(' || c==')')// ascii转 unicode
				{
					buf.append(URLEncoder.encode(c+"","UTF-8"));
				}
				else
				{
					buf.append(c);
				}
			}
			
			return buf.toString();
		}
		else
		{
			return url;
		}
	}
	
	/**获取完整文件路径中的文件夹路径
	 * @param filePath
	 * @return
	 */
	public static String getFileFolderPath(String filePath){
		// Keeps the trailing slash, so "a/b.txt" gives "a/"; a path without any slash yields null.
		int index = filePath.lastIndexOf("/");
		String _path = null;
		if(index == -1){
			
		}else{
			_path = filePath.substring(0,index+1);
		}
		return _path;
	}
	
	/**
	 * Unlike getShortFileName, a name without a slash yields null here rather than the name
	 * itself.
	 */
	public static String getFileFullName(String filePath){
		int index = filePath.lastIndexOf("/");
		String _path = null;
		if(index == -1){
			
		}else{
			_path = filePath.substring(index+1, filePath.length());
		}
		return _path;
	}
	
	public static String errEncode(String str)
	{
		if(TextUtils.isEmpty(str))
		{
			return str;
		}
		// Only text with no ideograph in U+4E00–U+9FA5 is recoded: each char is taken as an
		// ISO-8859-1 byte and the bytes are decoded as GBK; if the charset is missing, str is
		// returned as given.
		if (!Pattern.compile("[\\u4e00-\\u9fa5]+").matcher(str).find())
		{			
			try {
				str = new String(str.getBytes("iso-8859-1"),"GBK");
			} catch (UnsupportedEncodingException e) {
				
			}			
		}
		return str;
	}
	
	/**
	 * True exactly when errEncode would recode the string: non-empty and without any ideograph.
	 */
	public static boolean isErrCode(String str){
		if(TextUtils.isEmpty(str))
		{
			return false;
		}
		if (!Pattern.compile("[\\u4e00-\\u9fa5]+").matcher(str).find())
		{			
			return true;			
		}
		return false;		
	}
	
	/**
	 * Pads 1 to 9 with a zero and always appends a dot: 5 gives "05.", 12 gives "12.", 0 gives
	 * "0.".
	 */
	public static String add0IfLgTen(int value){
		String retStr = value + ".";
		if(value>0 && value<10){
			retStr = "0" + value + ".";
		}
		return retStr;
	}
	
	
	/**
	 * Empty input yields null; otherwise characters illegal in file names are dropped, so
	 * "a:b?.mp3" becomes "ab.mp3".
	 */
	public static String formatFilePath(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		// 将文件路径中的\,/,*,?,:,",<,>,|替换为"",filePath可能会存在的子串
		return filePath.replace("\\", "").replace("/", "").replace("*", "")
				.replace("?", "").replace(":", "").replace("\"", "")
				.replace("<", "").replace(">", "").replace("|", "");

	}
		
	/**
	 * Units are tried from G down, and the first quotient strictly above 1 wins: 1536 gives
	 * "1.50K", while exactly 1024 gives "1024B".
	 */
	public static String getByteLength(long length) {
		String units[] = { "B", "K", "M", "G" };
		DecimalFormat df = new DecimalFormat("##,###.00");
		double size = (double) length / (1024 * 1024 * 1024);
		if (size > 1) {
			return df.format(size) + units[3];
		}
		size = (double) length / (1024 * 1024);
		if (size > 1) {
			return df.format(size) + units[2];
		}
		size = (double) length / 1024;
		if (size > 1){
			return df.format(size) + units[1];
		}
		return length + units[0];
	}
	
	
	public static  String getSizeText(Context context,long size)
	{
		// Negative sizes give an empty string instead of reaching the platform formatter.
		if(size >=0){
			return Formatter.formatFileSize(context, size);
		}else{
			return "";
		}		
	}

	/**
	 * 获取图片链接的图片名称
	 * @param imagelink
	 * @return
	 */
	public static String spiltImageName(String imagelink){		
		if(TextUtils.isEmpty(imagelink)){
			return null;
		}
		// Works on the lowercased link, so the returned name is lowercase too.
		String imageLinkLC = imagelink.toLowerCase();
		int start = imageLinkLC.lastIndexOf("filename");
		
		if(start == -1){
			start = imageLinkLC.lastIndexOf("/");
			if(start == -1){
				return null;
			}
			start += 1;
		}else{
			// Skips the 9 characters of "filename=".
			start +=9; //加filename=
		}
		
		// The name ends after the first ".jpg" past start, else after ".png": "x?filename=Ab.JPG"
		// gives "ab.jpg".
		int end = imageLinkLC.indexOf(".jpg", start);
		if(end == -1){
			end = imageLinkLC.indexOf(".png", start);
			if(end == -1){
				return null;
			}
			end +=4;
		}else{
			end +=4;
		}
		
		return imageLinkLC.substring(start, end);
		
	}
	
	public static String getExceptionString(Exception e) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		// Line breaks become <br /> so the trace can be shown as HTML.
		return writer.toString().replace("\n", "<br />");
	}
	public static String getBufferFilePath(String  name,String  destType)
	{
		// Because formatFilePath strips slashes, the name cannot add subfolders below the cache
		// folder.
		return GlobalEnv.CACHE_MEDIA_FOLDER +formatFilePath(name + "." + destType) + GlobalEnv.BUFFER_EXT;
	}
	
	public static String getDownloadFilePath(Context context,String name,String fileType)
	{
		String filePath = Setting.getDownloadedPath(context) + formatFilePath(name + "." + fileType);
		return  filePath;
	}
	
	public static String getShortFileName(String name)	
	{
		if(name == null)
		{
			return null;
		}
		else if(name.indexOf("/") != -1)
		{
			return name.substring(name.lastIndexOf("/")+ 1);
		}
		else
		{
			return name;
		}
	}
	
	/**
	 * IMEI使用MD5处理后,生成一个高精度整数
	 * @param imei
	 * @return
	 */
	public static BigInteger imeiToBigInteger(String imei){
		String md5=null;
		BigInteger IMEIintValue=new BigInteger("0");
		try {
			BigInteger intScale = new BigInteger("16");
			MD5Util md5util = new MD5Util();
			md5=md5util.getMD5ofStr(imei);
			int len = md5.length();
			for (int i = 0; i < len; ++i) {
				// Sums each hex digit times 16 to its place power, which equals parsing the whole
				// hash in base 16: "1f" gives 1·16+15 = 31. On any exception the sum reached so
				// far is returned, zero if hashing failed.
				IMEIintValue = IMEIintValue.add(new BigInteger(md5.charAt(i) + "", 16).multiply(intScale.pow(len - i - 1)));
			}
		  } catch (Exception e) {
		  }
		return IMEIintValue;
	}
	
	public static String toUnicode(String input)
	{
	    StringBuilder builder = new StringBuilder();
	    if(!TextUtils.isEmpty(input) )
	    {
	    	int length = input.length();
	    	for (int i = 0; i < length; i++) {
	    		String charStr = Integer.toHexString(input.charAt(i));
	    		// Chars below 0x100 become "%XX" with two digits; others become "%u" plus four
	    		// digits, the "000" slice padding a 3-digit hex value with one zero, so U+3000
	    		// gives "%u3000".
	    		if (charStr.length() <= 2)
	    			builder.append("%").append(charStr.length() == 1 ? "0" : "").append(charStr);
	    		else
	    			builder.append("%u").append("000".substring(charStr.length() - 1)).append(charStr);
	    	}
	    }	   	
	    return builder.toString();	
	} 
	
	public static byte[] String2Utf8(String str) throws Exception{
		return str.getBytes("utf-8");
	}
	
	/**
	 * 全角转半角
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space, mapped to an ASCII space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms 65281 to 65374 shift down by 65248 to ASCII 33 to 126: 65313
			// becomes 65, "A".
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	
	public static String getFromRaw(Context context, int resResID){
		String result="";
		InputStream in=null;
		try {
			in=context.getResources().openRawResource(resResID);
			// available() is taken as the whole resource size and read in one call; any exception
			// is printed and "" is returned.
			int length=in.available();
			byte[] buffer=new byte[length];
			in.read(buffer);
			result= EncodingUtils.getString(buffer, "utf-8");
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			if(in!=null){
				try { in.close(); } catch(Exception e){ }
			}
		}
		return result;
	}
	
    /**
     * Pairs that restore ':', '/', '?', '=' and '&' after Uri.encode so the URL keeps its
     * structure; the first entries hold no regex metacharacters, so replaceAll matches them
     * literally.
     */
    public static final String[][] URL_REPLACE_SYMBOL = {{"%3A", ":"}, 
    	{"%2F", "/"}, {"%3F", "?"}, {"%3D", "="}, {"%26", "&"}};

	
	/**
	 *  对请求URL进行UTF-8 encode,且进行替换
	 * @param url
	 * @return
	 */
	public static String UrlUtf8Encode(String url){
		
		// 在此处进行UTF-8编码url
		if (null != url) {
			// Uri.encode escapes everything but unreserved characters, including the separators
			// the table then puts back.
			url = Uri.encode(url);
		}else{
			return url;
		}
		
		// 需要进行替换的字符串
		for (String[] replacement : URL_REPLACE_SYMBOL) {
			url = url.replaceAll(replacement[0], replacement[1]);
		}
		return url;
	}
	
	/**
	 * 截取字符串的指定长度
	 * @param str
	 * @param length
	 * @return
	 */
	public static String fixStringByLength(String str, int length){
		// A string no longer than length is returned unchanged.
		if(str != null && str.length() >= length){
			return str.substring(0, length);
		}
		return str;
	}
	
	/**
	 * 根据输入的字符串给指定内容加上颜色
	 * $$号内内容</br> 请自定义颜色
	 * @param htmlStr
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Spanned htmlPushReplaceColor(String htmlStr){
		// The lookarounds keep the $$ markers out of the group. The reluctant .*? stops at the
		// nearest following $$ on a line.
		Pattern reg=Pattern.compile("(?<=\\$\\$).*?(?=\\$\\$)");
		// "Hi $$Tom$$!" becomes "Hi <font color=\"#3f8bec\">Tom</font>!", which Html.fromHtml
		// renders as colored text; replace swaps every equal marked span at once.
		Matcher matcher = reg.matcher(htmlStr);
		String linkStr=htmlStr;
		while(matcher.find())
		{	
			String group=removeLinecharacter(matcher.group());
			String allgroup="$$"+group+"$$";
			String setgroup="<font color=\"#3f8bec\">" + group +"</font>";
			linkStr=linkStr.replace(allgroup,setgroup);
		}      
		return Html.fromHtml(linkStr);		
	}
	
	public static String removeLinecharacter(String data)
	{
		// Drops every CR and LF character.
		return data.replaceAll("\r|\n", "");
	}

}
