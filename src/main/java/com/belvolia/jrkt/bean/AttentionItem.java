/*
 * Serializable record of a followed item with a parent id, an id and a name.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;

public class AttentionItem implements Serializable 
{
	private static final long serialVersionUID = -6465237897027410019L;
	
	/**
	 * These are boxed Integer fields that stay null under the no-argument constructor. getParentId
	 * and getId unbox them, so calling either before its setter throws NullPointerException.
	 */
	private Integer parentid;
	/**  列表 ID */
	private Integer id;
	/** 频道名称 */
	private String name;
	
	public AttentionItem() 
	{
	}
	
	public AttentionItem(int parentid, int id, String name, int orderId, int selected)
	{
		this.parentid = parentid;
		this.id = id;
		this.name = name;
	}
	
	public void setParentId(int parentId)
	{
		this.parentid = parentId;
	}
	
	public int getParentId()
	{
		return this.parentid;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String toString() {
		return "ChannelItem [parentid= " + parentid + ",id=" + id + ", name=" + name + "]";
	}

}
