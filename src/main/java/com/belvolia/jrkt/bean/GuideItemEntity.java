package com.belvolia.jrkt.bean;

import java.io.Serializable;

/**
 * One guide page picture: its URL, the local file name and whether it was fetched.
 */
public class GuideItemEntity implements Serializable 
{
	/**  本地文件名 */
	private String fileName;
	/**  下载地址 */
	private String downloadUrl;
	/**  是否下载成功 */
	private boolean downloadSuc;
	
	public String getFileName(){ return fileName; }
	public void setFileName(String fileName){ this.fileName = fileName; }
	
	public String getDownloadUrl(){ return downloadUrl; }
	public void setDownloadUrl(String downloadUrl){ this.downloadUrl = downloadUrl; }
	
	public boolean getDownloadSuc(){ return downloadSuc; }
	public void setDownloadSuc(boolean downloadSuc){ this.downloadSuc = downloadSuc; }
}
