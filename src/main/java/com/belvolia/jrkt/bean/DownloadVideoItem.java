/*
 * Holds one queued download, written by serialization inside the download list file, which
 * AppApplication reads and rewrites as a whole. Its ids are strings, unlike the long ids of the
 * other entities.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;

/**
 * One queued section download, kept on disk in DownLoadVideoList. The state is 2 while
 * downloading, 3 when paused and 6 when finished.
 */
public class DownloadVideoItem implements Serializable 
{
	/**
	 * Keeps download lists written earlier readable while the fields stay compatible; changing it
	 * makes the stored list fail to read, and getDownLoadList then answers an empty list.
	 */
	private static final long serialVersionUID = 121L;
	/**  课程ID */
	private String courseid;
	/**  课程名称 */
	private String courseName;
	/**  章节ID */
	private String id;
	/**  下载地址 */
	private String downloadUrl;
	/**  章节名称 */
	private String videoName;
	/**  大小 */
	private long progressCount;
	/**  下载状态 */
	private int downloadState;
	/**  保存路径 */
	private String filePath;
	
	public String getCourseid(){ return courseid; }
	public void setCourseid(String courseid){ this.courseid = courseid; }
	
	public String getCourseName(){ return courseName; }
	public void setCourseName(String courseName){ this.courseName = courseName; }
	
	public String getId(){ return id; }
	public void setId(String id){ this.id = id; }
	
	public String getDownloadUrl(){ return downloadUrl; }
	public void setDownloadUrl(String downloadUrl){ this.downloadUrl = downloadUrl; }
	
	public String getVideoName(){ return videoName; }
	public void setVideoName(String videoName){ this.videoName = videoName; }
	
	public long getProgressCount(){ return progressCount; }
	public void setProgressCount(long progressCount){ this.progressCount = progressCount; }
	
	public int getDownloadState(){ return downloadState; }
	public void setDownloadState(int downloadState){ this.downloadState = downloadState; }
	
	public String getFilePath(){ return filePath; }
	public void setFilePath(String filePath){ this.filePath = filePath; }
}
