/*
 * Stand-in for the Tencent Weiyun SDK's WeiyunFile (SDK not available here): one file of a
 * listing. The app only names the type.
 */
package com.tencent.weiyun;

public class WeiyunFile {
}
