/*
 * Serializable bean for a paper, with a numeric id, a name and a course id string.
 */
package com.obterix.zhongxue.domain;

import java.io.Serializable;

public class Paper implements Serializable {
	private int id;
	private String name;
	private String courseId;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getCourseId() {
		return courseId;
	}
	
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
}
