/*
 * Parcelable question with a numeric id, content, course id, type, answer and explain text.
 * Favorite and Note embed it with writeParcelable, so this CREATOR is what rebuilds the nested
 * copy. FavoriteListFragment strips HTML from the content before listing it.
 */
package com.obterix.zhongxue.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Question implements Parcelable {
	private int id;
	private String content;
	private String courseId;
	private String type;
	private String answer;
	private String explain;
	
	public Question() {}
	
	/**
	 * Reads the int id first, then the five strings in the order writeToParcel writes them.
	 * Reordering either side scrambles every following field.
	 */
	private Question(Parcel in) {
		this.id = in.readInt();
		this.content = in.readString();
		this.courseId = in.readString();
		this.type = in.readString();
		this.answer = in.readString();
		this.explain = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(content);
		out.writeString(courseId);
		out.writeString(type);
		out.writeString(answer);
		out.writeString(explain);
	}
	
	/**
	 * The raw Creator methods return Object and forward to the typed fromParcel and newArrayOf
	 * below.
	 */
	public static final Parcelable.Creator<Question> CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}
		
		@Override
		public Object[] newArray(int size) {
			return newArrayOf(size);
		}
		
		public Question fromParcel(Parcel in) {
			return new Question(in);
		}
		
		public Question[] newArrayOf(int size) {
			return new Question[size];
		}
	};
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getCourseId() {
		return courseId;
	}
	
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getAnswer() {
		return answer;
	}
	
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	
	public String getExplain() {
		return explain;
	}
	
	public void setExplain(String explain) {
		this.explain = explain;
	}
}
