/*
 * Holds one message as the message list returns it; each getter and setter reads or writes a
 * single field. MyMessageAdapter shows nickName, content and createDate; url, userInfoId and name
 * are not used by the row.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;

/**
 * One message to a user; the link is null when the message has none.
 */
public class CourseMessageEntity implements Serializable 
{
	/**  消息ID */
	private long id;
	/**  消息内容 */
	private String content;
	/**  链接 */
	private String url;
	/**  发送时间 */
	private String createDate;
	/**  用户ID */
	private long userInfoId;
	/**  用户昵称 */
	private String nickName;
	/**  用户姓名 */
	private String name;
	
	public long getId(){ return id; }
	public void setId(long id){ this.id = id; }
	
	public String getContent(){ return content; }
	public void setContent(String content){ this.content = content; }
	
	/**
	 * A caller that opens the link has to check for null first.
	 */
	public String getUrl(){ return url; }
	public void setUrl(String url){ this.url = url; }
	
	public String getCreateDate(){ return createDate; }
	public void setCreateDate(String createDate){ this.createDate = createDate; }
	
	public long getUserInfoId(){ return userInfoId; }
	public void setUserInfoId(long userInfoId){ this.userInfoId = userInfoId; }
	
	/**
	 * nickName is what the row shows as the sender; name is not shown.
	 */
	public String getNickName(){ return nickName; }
	public void setNickName(String nickName){ this.nickName = nickName; }
	
	public String getName(){ return name; }
	public void setName(String name){ this.name = name; }
}
