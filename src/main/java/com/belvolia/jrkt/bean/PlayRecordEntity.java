/*
 * A serializable record of one played course: its id, description, creation date text, view and
 * comment counts and cover URL, each set and read through a plain getter and setter.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;

/**
 * One played course, kept on disk in PlayRecordList.
 */
public class PlayRecordEntity implements Serializable 
{
	/**
	 * The fixed serialVersionUID keeps stored records readable after this class is recompiled, as
	 * long as its fields stay compatible; changing the value makes records written earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 123L;
	/**  课程ID */
	private long courseId;
	/**  课程简介 */
	private String description;
	/**  创建时间 */
	private String createDate;
	/**  浏览次数 */
	private long clickCount;
	/**  封面图片URL */
	private String coverUrl;
	/**  评论次数 */
	private long commentCount;
	
	public long getCourseId(){ return courseId; }
	public void setCourseId(long courseId){ this.courseId = courseId; }
	
	public String getDescription(){ return description; }
	public void setDescription(String description){ this.description = description; }
	
	public String getCreateDate(){ return createDate; }
	public void setCreateDate(String createDate){ this.createDate = createDate; }
	
	public long getClickCount(){ return clickCount; }
	public void setClickCount(long clickCount){ this.clickCount = clickCount; }
	
	public String getCoverUrl(){ return coverUrl; }
	public void setCoverUrl(String coverUrl){ this.coverUrl = coverUrl; }
	
	public long getCommentCount(){ return commentCount; }
	public void setCommentCount(long commentCount){ this.commentCount = commentCount; }
}
