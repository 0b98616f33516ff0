/*
 * Byte array output stream that exposes its live internal buffer; only the first size() bytes hold
 * written data.
 */
package com.lansabex.android.sdk.lib.stream;

import java.io.ByteArrayOutputStream;

public class OriginalByteArrayOutputStream extends ByteArrayOutputStream { 
	public OriginalByteArrayOutputStream(){
		super();
	}
	
	public OriginalByteArrayOutputStream(int size){
		super(size);
	}
	
	public byte[] byteArray(){
		return buf;
	}
}
