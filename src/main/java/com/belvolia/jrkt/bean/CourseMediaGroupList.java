/*
 * Holds the ordered course media entries, headers and sections mixed, that MediaSectionAdapter
 * shows. The list starts empty and setMediaList replaces it by reference.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseMediaGroupList implements Serializable {
	
	private List<CourseMediaEntity> newslist = new ArrayList<CourseMediaEntity>();
	
	public List<CourseMediaEntity> getMediaList()
	{
		return newslist;
	}
	
	
	public void setMediaList(List<CourseMediaEntity> newslist)
	{
		this.newslist = newslist;
	}
}
