/*
 * Holds one page of course messages with its page size and total count, both starting at 0.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageCourseList implements Serializable {
	
	private List<CourseMessageEntity> messageList = new ArrayList<CourseMessageEntity>();
	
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
	
	public List<CourseMessageEntity> getMessageList()
	{
		return messageList;
	}
	
	
	/**
	 * Stores the given list by reference, so passing null makes getMessageList return null.
	 */
	public void setMessageList(List<CourseMessageEntity> list)
	{
		this.messageList = list;
	}
}
