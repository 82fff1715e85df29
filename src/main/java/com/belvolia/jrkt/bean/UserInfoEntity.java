/*
 * A serializable holder for a user's profile: id, phone number, nickname, name, school, class,
 * grade, area, email, user type, registration date and portrait id and URL. Every field is a plain
 * property with a getter and setter, and only the portrait id is given a starting value.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;

/**
 * A signed-in user as the server returns it. The photo id starts at -1 until a value is set.
 */
public class UserInfoEntity implements Serializable 
{
	/**  用户ID */
	private long id;
	/**  手机号码 */
	private String phoneNumber;
	/**  昵称 */
	private String nickName;
	/**  注册时间 */
	private String createDate;
	/**  学校 */
	private String schoolName;
	/**  邮箱 */
	private String email;
	/**  姓名 */
	private String name;
	/**  区域 */
	private String area;
	/**  班级 */
	private String className;
	/**  年级 */
	private String grade;
	/**  用户类型 */
	private String userType;
	/**  个人头像ID */
	private Long headerphotoid = -1L;
	/**  个人头像URL */
	private String headPhotoUrl;
	
	/**
	 * The id is a primitive long, so a user whose id was never set reads as 0, not null.
	 */
	public long getId(){ return id; }
	public void setId(long id){ this.id = id; }
	
	public String getPhoneNumber(){ return phoneNumber; }
	public void setPhoneNumber(String phoneNumber){ this.phoneNumber = phoneNumber; }
	
	public String getNickName(){ return nickName; }
	public void setNickName(String nickName){ this.nickName = nickName; }
	
	public String getCreateDate(){ return createDate; }
	public void setCreateDate(String createDate){ this.createDate = createDate; }
	
	public String getSchoolName(){ return schoolName; }
	public void setSchoolName(String schoolName){ this.schoolName = schoolName; }
	
	public String getEmail(){ return email; }
	public void setEmail(String email){ this.email = email; }
	
	public String getName(){ return name; }
	public void setName(String name){ this.name = name; }
	
	public String getArea(){ return area; }
	public void setArea(String area){ this.area = area; }
	
	public String getClassName(){ return className; }
	public void setClassName(String className){ this.className = className; }
	
	public String getGrade(){ return grade; }
	public void setGrade(String grade){ this.grade = grade; }
	
	public String getUserType(){ return userType; }
	public void setUserType(String userType){ this.userType = userType; }
	
	/**
	 * The portrait id is a boxed Long, so a caller may set it to null; assigning this getter's
	 * result to a long then throws a NullPointerException, which the default of -1 avoids until
	 * such a set.
	 */
	public Long getHeaderphotoid(){ return headerphotoid; }
	public void setHeaderphotoid(Long id){ this.headerphotoid = id; }
	
	public String getHeadPhotoUrl(){ return headPhotoUrl; }
	public void setHeadPhotoUrl(String url){ this.headPhotoUrl = url; }
}
