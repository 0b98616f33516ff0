/*
 * Serializable holder for a subject's fields. tuid defaults to -1, name and intro to empty
 * strings, and applyImg to null.
 */
package com.elvavik.android.data;

import java.io.Serializable;

public class SubjectPost  implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public long tuid = -1;
	public String name = "";
	public String intro = "";
	public String applyImg;

}
