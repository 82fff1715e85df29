/*
 * Holds one favourite as the attention list returns it; each getter and setter reads or writes a
 * single field. It carries two different keys: the favourite's own id and the course's courseId.
 * MyAttentionAdapter shows name, description, createDate, clickCount and commentCount; the user
 * fields are not shown in the row.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;

/**
 * One favourite of a user: the favourite id and the course it points to.
 */
public class CourseAttentionEntity implements Serializable 
{
	/**  收藏ID */
	private long id;
	/**  课程ID */
	private long courseId;
	/**  名称 */
	private String name;
	/**  课程简介 */
	private String description;
	/**  浏览次数 */
	private long clickCount;
	/**  评论次数 */
	private long commentCount;
	/**  封面图片URL */
	private String coverUrl;
	/**  收藏时间 */
	private String createDate;
	/**  用户ID */
	private long userInfoId;
	/**  用户昵称 */
	private String nickName;
	/**  用户姓名 */
	private String userName;
	
	/**
	 * This is the favourite's id, not the course's; getCourseId gives the course.
	 */
	public long getId(){ return id; }
	public void setId(long id){ this.id = id; }
	
	public long getCourseId(){ return courseId; }
	public void setCourseId(long courseId){ this.courseId = courseId; }
	
	public String getName(){ return name; }
	public void setName(String name){ this.name = name; }
	
	public String getDescription(){ return description; }
	public void setDescription(String description){ this.description = description; }
	
	/**
	 * The counts are long here, while CourseEntity keeps its counts as int.
	 */
	public long getClickCount(){ return clickCount; }
	public void setClickCount(long clickCount){ this.clickCount = clickCount; }
	
	public long getCommentCount(){ return commentCount; }
	public void setCommentCount(long commentCount){ this.commentCount = commentCount; }
	
	/**
	 * Handed as is to the image loader as the row's cover.
	 */
	public String getCoverUrl(){ return coverUrl; }
	public void setCoverUrl(String coverUrl){ this.coverUrl = coverUrl; }
	
	public String getCreateDate(){ return createDate; }
	public void setCreateDate(String createDate){ this.createDate = createDate; }
	
	/**
	 * userInfoId, nickName and userName describe the user who holds the favourite; the list row
	 * uses none of them.
	 */
	public long getUserInfoId(){ return userInfoId; }
	public void setUserInfoId(long userInfoId){ this.userInfoId = userInfoId; }
	
	public String getNickName(){ return nickName; }
	public void setNickName(String nickName){ this.nickName = nickName; }
	
	public String getUserName(){ return userName; }
	public void setUserName(String userName){ this.userName = userName; }
}
