/*
 * Holds one course of a course list page, shared by the grid and list adapters. gradeType and
 * subjectType hold ids, which AllClassAdapter turns into names by matching them against the id
 * column of its "id:名称" tables; an id with no match shows as an empty name. An item with grade id
 * "3" and subject id "2" shows the two matched names joined by a space.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;

/**
 * One course of a course list page.
 */
public class CourseEntity implements Serializable 
{
	/**  课程ID */
	private long id;
	/**  课程名称 */
	private String courseName;
	/**  学科 */
	private String subjectType;
	/**  年级 */
	private String gradeType;
	/**  简介 */
	private String description;
	/**  浏览次数 */
	private int clickCount;
	/**  课程状态 */
	private int courseState;
	/**  创建时间 */
	private String createDate;
	/**  收藏次数 */
	private int favoriteCount;
	/**  封面图片URL */
	private String coverUrl;
	
	public long getId(){ return id; }
	public void setId(long id){ this.id = id; }
	
	public String getCourseName(){ return courseName; }
	public void setCourseName(String courseName){ this.courseName = courseName; }
	
	/**
	 * Compared with the first column of CourseAdapter's rows, starting at row 1.
	 */
	public String getSubjectType(){ return subjectType; }
	public void setSubjectType(String subjectType){ this.subjectType = subjectType; }
	
	/**
	 * Compared with the first column of GradeAdapter's rows, starting at row 1.
	 */
	public String getGradeType(){ return gradeType; }
	public void setGradeType(String gradeType){ this.gradeType = gradeType; }
	
	public String getDescription(){ return description; }
	public void setDescription(String description){ this.description = description; }
	
	/**
	 * Shown as the 浏览 count in the all-classes list.
	 */
	public int getClickCount(){ return clickCount; }
	public void setClickCount(int clickCount){ this.clickCount = clickCount; }
	
	public int getCourseState(){ return courseState; }
	public void setCourseState(int courseState){ this.courseState = courseState; }
	
	public String getCreateDate(){ return createDate; }
	public void setCreateDate(String createDate){ this.createDate = createDate; }
	
	/**
	 * Shown as the 收藏 count in the all-classes list.
	 */
	public int getFavoriteCount(){ return favoriteCount; }
	public void setFavoriteCount(int favoriteCount){ this.favoriteCount = favoriteCount; }
	
	/**
	 * Handed as is to the image loader for both grid and list cells.
	 */
	public String getCoverUrl(){ return coverUrl; }
	public void setCoverUrl(String coverUrl){ this.coverUrl = coverUrl; }
}
