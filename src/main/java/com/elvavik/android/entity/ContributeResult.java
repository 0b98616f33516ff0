/*
 * Lists the users who contributed songs, as a count and a list of ContributeSongs. Each entry
 * holds a creator id, a channel id, a song count and a nested ContributeUser that is read only
 * through the entry's getters, with fallbacks of -1 or "". resetContributes trims the list to its
 * first entries in place and leaves count unchanged, so count can exceed the list size afterwards.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 由用户贡献的列表<br/>
 */
public class ContributeResult extends BaseResult {
    
    private static final long serialVersionUID = 2L;

    private ContributeData data = new ContributeData();
    
    public int getCount() {
        return data != null ? data.count : 0;
    }
    
    public ArrayList<ContributeSongs> getContributeList() {
        return data != null ? data.contributor : null;
    }
    
    /**
     * Keeps at most count entries; it does nothing when data is null.
     */
    public void resetContributes(int count) {
        if (data != null) {
            data.resetContributeSongs(count);
        }
    }
    
    public class ContributeData implements Serializable {

        private static final long serialVersionUID = 1L;

        private int count = 0; //有多少个用户贡献

        private ArrayList<ContributeSongs> contributor = new ArrayList<ContributeSongs>();// 用户列表
        
        public ContributeData() {
            contributor = new ArrayList<ContributeSongs>();
        }
        
        /**
         * Example: with 10 entries and count 3, indexes 0–2 are kept in the same list object,
         * while a list of 2 entries is left as is. The kept entries are copied into arr first
         * because subList is a view of contributor, and clearing contributor would break that
         * view. A negative count throws IndexOutOfBoundsException from subList.
         */
        public void resetContributeSongs(int count) {
            if (contributor != null && contributor.size() > count) {
                ArrayList<ContributeSongs> arr = new ArrayList<ContributeResult.ContributeSongs>();
                arr.addAll(contributor.subList(0, count));
                contributor.clear();
                contributor.addAll(arr);
            }
        }

    }

  
    public static class ContributeSongs implements Serializable{

        private static final long serialVersionUID = 1L;

        private long csCreatorId;// 创建者编号

        private long csCiId;// 频道编号

        private int songCounts;// 贡献的歌曲数

        private ContributeUser user = new ContributeUser();// 贡献用户

        /**
         * Returns -1 only when user is null; the field initializer makes it 0 by default.
         */
        public long getUserUID() {
            return user != null ? user.uId : -1;
        }

        public String getUserPic() {
            return user != null ? user.userPic : "";
        }

        public String getUserNickName() {
            return user != null ? user.nickName : "";
        }

        public int getSongCounts() {
            return songCounts;
        }

        public long getcsCreatorId() {
            return csCreatorId;
        }

        public long getcsCiId() {
            return csCiId;
        }
    }

    public static class ContributeUser implements Serializable {

        private static final long serialVersionUID = 1L;

        private long uId;// 用户编号

        private String userPic = ""; // 用户头像

        private String nickName = ""; // 用户昵称
    }
}
