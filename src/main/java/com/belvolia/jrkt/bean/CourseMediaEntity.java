package com.belvolia.jrkt.bean;

import java.io.Serializable;

/**
 * One entry of a flattened section list: type 1 is a group header that carries only its group
 * name, type 0 a playable section. The parser's setId and getMid read the same media id.
 */
public class CourseMediaEntity implements Serializable 
{
	/**  0为章节，1为分组标题 */
	private int type;
	/**  分组名称 */
	private String groupName;
	/**  媒体ID */
	private long mid;
	/**  标题 */
	private String title;
	/**  简介 */
	private String descripton;
	/**  排序号 */
	private int orderNum;
	/**  播放次数 */
	private int clickCount;
	/**  创建时间 */
	private String createDate;
	/**  媒体URL */
	private String mediaUrl;
	/**  媒体大小 */
	private double mediaSize;
	/**  时长 */
	private String duration;
	
	public int getType(){ return type; }
	public void setType(int type){ this.type = type; }
	
	public String getGroupName(){ return groupName; }
	public void setGroupName(String groupName){ this.groupName = groupName; }
	
	public long getMid(){ return mid; }
	public void setId(long id){ this.mid = id; }
	
	public String getTitle(){ return title; }
	public void setTitle(String title){ this.title = title; }
	
	public String getDescripton(){ return descripton; }
	public void setDescripton(String descripton){ this.descripton = descripton; }
	
	public int getOrderNum(){ return orderNum; }
	public void setOrderNum(int orderNum){ this.orderNum = orderNum; }
	
	public int getClickCount(){ return clickCount; }
	public void setClickCount(int clickCount){ this.clickCount = clickCount; }
	
	public String getCreateDate(){ return createDate; }
	public void setCreateDate(String createDate){ this.createDate = createDate; }
	
	public String getMediaUrl(){ return mediaUrl; }
	public void setMediaUrl(String mediaUrl){ this.mediaUrl = mediaUrl; }
	
	public double getMediaSize(){ return mediaSize; }
	public void setMediaSize(double mediaSize){ this.mediaSize = mediaSize; }
	
	public String getDuration(){ return duration; }
	public void setDuration(String duration){ this.duration = duration; }
}
