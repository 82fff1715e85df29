package com.belvolia.jrkt.bean;

import java.io.Serializable;

/**
 * A course with its key points and its two section lists. The favourite id is -1 when the course
 * is not a favourite, and both section lists start empty, so they are never null even when the
 * parse stops early.
 */
public class CourseDetailEntity implements Serializable 
{
	/**  课程ID */
	private long id;
	/**  收藏ID，-1为未收藏 */
	private long favorite = -1;
	/**  课程名称 */
	private String courseName;
	/**  学科 */
	private String subjectType;
	/**  年级 */
	private String gradeType;
	/**  简介 */
	private String description;
	/**  知识要点(HTML) */
	private String content;
	/**  浏览次数 */
	private long clickCount;
	/**  评论次数 */
	private long commentCount;
	/**  课程状态 */
	private int courseState;
	/**  创建时间 */
	private String createDate;
	/**  封面图片URL */
	private String coverUrl;
	/**  动画列表 */
	private CourseMediaGroupList animatinList = new CourseMediaGroupList();
	/**  微课列表 */
	private CourseMediaGroupList microClassList = new CourseMediaGroupList();
	
	public long getId(){ return id; }
	public void setId(long id){ this.id = id; }
	
	public long getFavorite(){ return favorite; }
	public void setFavorite(long favorite){ this.favorite = favorite; }
	
	public String getCourseName(){ return courseName; }
	public void setCourseName(String courseName){ this.courseName = courseName; }
	
	public String getSubjectType(){ return subjectType; }
	public void setSubjectType(String subjectType){ this.subjectType = subjectType; }
	
	public String getGradeType(){ return gradeType; }
	public void setGradeType(String gradeType){ this.gradeType = gradeType; }
	
	public String getDescription(){ return description; }
	public void setDescription(String description){ this.description = description; }
	
	public String getContent(){ return content; }
	public void setContent(String content){ this.content = content; }
	
	public long getClickCount(){ return clickCount; }
	public void setClickCount(long clickCount){ this.clickCount = clickCount; }
	
	public long getCommentCount(){ return commentCount; }
	public void setCommentCount(long commentCount){ this.commentCount = commentCount; }
	
	public int getCourseState(){ return courseState; }
	public void setCourseState(int courseState){ this.courseState = courseState; }
	
	public String getCreateDate(){ return createDate; }
	public void setCreateDate(String createDate){ this.createDate = createDate; }
	
	public String getCoverUrl(){ return coverUrl; }
	public void setCoverUrl(String coverUrl){ this.coverUrl = coverUrl; }
	
	public CourseMediaGroupList getAnimatinList(){ return animatinList; }
	public void setAnimatinList(CourseMediaGroupList list){ this.animatinList = list; }
	
	public CourseMediaGroupList getMicroClassList(){ return microClassList; }
	public void setMicroClassList(CourseMediaGroupList list){ this.microClassList = list; }
}
