/*
 * Serializable holder for a profile photo id, which starts at -1L rather than null, and a photo
 * URL.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;

public class HeadImageEntity implements Serializable 
{
    /**  个人头像ID*/
	private Long headerphotoid = -1L;
	/**  个人头像URL */
	private String headPhotoUrl;
	
	public HeadImageEntity()
	{
		
	}
	
	/**个人头像ID*/
	public Long getHeaderphotoid(){ return this.headerphotoid; }
	public void setHeaderphotoid(Long id){ this.headerphotoid = id; }
	
	/**个人头像URL*/
	public String getHeadPhotoUrl() { return this.headPhotoUrl; }
	public void setHeadPhotoUrl(String url){ this.headPhotoUrl = url; }
}
