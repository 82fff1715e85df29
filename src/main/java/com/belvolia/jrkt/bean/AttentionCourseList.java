/*
 * Holds one page of course attention entries together with its page size and total count, both 0
 * until set.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttentionCourseList implements Serializable {
	
	private List<CourseAttentionEntity> commentList = new ArrayList<CourseAttentionEntity>();
	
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
	
	public List<CourseAttentionEntity> getAttentionList()
	{
		return commentList;
	}
	
	
	/**
	 * Stores the given list itself, not a copy, so the caller's later changes show through
	 * getAttentionList.
	 */
	public void setAttentionList(List<CourseAttentionEntity> commentList)
	{
		this.commentList = commentList;
	}
}
