/*
 * Holds a user's medal list and can look up a medal by its id.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * 用户勋章返回
 */
public class UserMedalsResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	private UserMedals data = null;
	
	public UserMedalsResult() {
		data = new UserMedals();
	}
	
    public ArrayList<MedalsEntity.MedalInfo> getMedals() {
    	return data != null ? data.medals : null;
    }
    
    /**
     * Scans the list in order and returns the first entry whose getMiId equals miId, or null when
     * nothing matches. Any later duplicates are never returned.
     */
    public MedalsEntity.MedalInfo getMedalInfo(long miId) {
    	if (data != null) {
    		for (int i = 0; i < data.medals.size(); i++) {
    			MedalsEntity.MedalInfo medalInfo = data.medals.get(i);
    			if (miId == medalInfo.getMiId())
    				return medalInfo;
    		}
      	}
    	return null;
    }
	
	private class UserMedals implements Serializable {
		private static final long serialVersionUID = 1L;
	    	    	
	    private ArrayList<MedalsEntity.MedalInfo> medals = null;
	    	
	    /**
	     * The list starts empty, so a fresh result scans zero entries and getMedalInfo returns
	     * null.
	     */
	    public UserMedals() {
	    	medals = new ArrayList<MedalsEntity.MedalInfo>();
	    }
	}
}
