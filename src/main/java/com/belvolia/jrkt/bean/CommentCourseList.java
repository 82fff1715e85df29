/*
 * Holds one page of course comments with its page size and total count; both counts are 0 until
 * set.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentCourseList implements Serializable {
	
	private List<CourseCommentEntity> commentList = new ArrayList<CourseCommentEntity>();
	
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
	
	public List<CourseCommentEntity> getCommentList()
	{
		return commentList;
	}
	
	
	/**
	 * Keeps the passed list reference itself, so the caller's later edits show through
	 * getCommentList.
	 */
	public void setCommentList(List<CourseCommentEntity> commentList)
	{
		this.commentList = commentList;
	}
}
