/*
 * Mutable holder for upgrade fields. Every string starts empty and isUpdate starts false until the
 * parser sets them.
 */
package tv.huan.sdk.pay2.update;

/**
 * 应用商店返回的升级信息，由 XMLFactory.parseAppDetailResponse 填写。
 * 字符串默认 ""，缺少的元素不会让调用方的 equals 出错。
 */
public class AppDownloadInfo {
	public String fileurl = "";
	public String appid = "";
	public String title = "";
	public String apkvername = "";
	public String apkvercode = "";
	public String upgradetype = "";
	public String state = "";
	public String note = "";
	public String versionLog = "";
	public boolean isUpdate;
}
