/*
 * Stand-in for the Umeng social SDK's SinaShareContent (SDK not available here).
 */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {

    public SinaShareContent(String shareContent) {
        setShareContent(shareContent);
    }
}
