/*
 * Holds one comment as the comment list returns it; each getter and setter reads or writes a
 * single field. MyCommentAdapter shows userName as the writer and comment as the text, then the
 * date with courseName in 《》 added after it.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;

/**
 * One comment on a course, with the course and the user who wrote it.
 */
public class CourseCommentEntity implements Serializable 
{
	/**  评论ID */
	private long id;
	/**  课程ID */
	private long courseId;
	/**  课程名称 */
	private String courseName;
	/**  评论内容 */
	private String comment;
	/**  评论时间 */
	private String createDate;
	/**  评论人ID */
	private long userInfoId;
	/**  评论人昵称 */
	private String userName;
	/**  评论人姓名 */
	private String name;
	
	public long getId(){ return id; }
	public void setId(long id){ this.id = id; }
	
	public long getCourseId(){ return courseId; }
	public void setCourseId(long courseId){ this.courseId = courseId; }
	
	/**
	 * Can be null; the row then shows only the date, with no 《》 part.
	 */
	public String getCourseName(){ return courseName; }
	public void setCourseName(String courseName){ this.courseName = courseName; }
	
	public String getComment(){ return comment; }
	public void setComment(String comment){ this.comment = comment; }
	
	public String getCreateDate(){ return createDate; }
	public void setCreateDate(String createDate){ this.createDate = createDate; }
	
	public long getUserInfoId(){ return userInfoId; }
	public void setUserInfoId(long userInfoId){ this.userInfoId = userInfoId; }
	
	/**
	 * userName is what the list row shows as the writer; name is never read by the adapter.
	 */
	public String getUserName(){ return userName; }
	public void setUserName(String userName){ this.userName = userName; }
	
	public String getName(){ return name; }
	public void setName(String name){ this.name = name; }
}
