/*
 * Serializable pair of a splash file name and the URL it is downloaded from, both null until set.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;

public class SplashEntity implements Serializable {
	private String fileName;
	private String downloadUrl;
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
