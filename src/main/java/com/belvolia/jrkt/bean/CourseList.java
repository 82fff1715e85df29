/*
 * Holds one page of course entries with its page size and total count, which stay 0 until set.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseList implements Serializable {
	
	private List<CourseEntity> newslist = new ArrayList<CourseEntity>();
	
    private int pageSize=0;
    private int totalSize=0;
    
    public void setPageSize(int pageSize){
    	this.pageSize = pageSize;
    }
    
    public int getPageSize(){
    	return this.pageSize;
    }
    
    public void setTotalSize(int size){
    	totalSize = size;
    }
    
    public int getTotalSize(){
    	return totalSize;
    }
	
	/**
	 * Returns the live list, which starts empty, so appending to it changes this object's
	 * contents.
	 */
	public List<CourseEntity> getCourseList()
	{
		return newslist;
	}
	
	
	public void setCourseList(List<CourseEntity> newslist)
	{
		this.newslist = newslist;
	}
}
