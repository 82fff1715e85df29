/*
 * A serializable holder for one version the server offers: version code and name, package download
 * URL, change log and publish time, each a string with a plain getter and setter.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;

/**
 * The newest app version the server offers.
 */
public class UpdateEntity implements Serializable 
{
	/**  版本号 */
	private String versionCode;
	/**  版本名称 */
	private String versionName;
	/**  安装包下载地址 */
	private String downloadUrl;
	/**  更新日志 */
	private String updateLog;
	/**  发布时间 */
	private String publishTime;
	
	/**
	 * Kept as text; UpdateManager parses it as an int to compare it with the installed version,
	 * and also puts it into the downloaded package's file name.
	 */
	public String getVersionCode(){ return versionCode; }
	public void setVersionCode(String versionCode){ this.versionCode = versionCode; }
	
	public String getVersionName(){ return versionName; }
	public void setVersionName(String versionName){ this.versionName = versionName; }
	
	public String getDownloadUrl(){ return downloadUrl; }
	public void setDownloadUrl(String downloadUrl){ this.downloadUrl = downloadUrl; }
	
	public String getUpdateLog(){ return updateLog; }
	public void setUpdateLog(String updateLog){ this.updateLog = updateLog; }
	
	public String getPublishTime(){ return publishTime; }
	public void setPublishTime(String publishTime){ this.publishTime = publishTime; }
}
