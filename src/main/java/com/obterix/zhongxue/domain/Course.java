/*
 * Plain Serializable bean holding a course's id, name, parent id and qstnNum. CourseFilterFragment
 * compares courses by the string id with equals and uses that id as a checkbox map key.
 */
package com.obterix.zhongxue.domain;

import java.io.Serializable;

public class Course implements Serializable {
	private String id;
	private String name;
	private String parentId;
	private int qstnNum;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getParentId() {
		return parentId;
	}
	
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	public int getQstnNum() {
		return qstnNum;
	}
	
	public void setQstnNum(int qstnNum) {
		this.qstnNum = qstnNum;
	}
}
