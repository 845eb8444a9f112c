/*
 * Parcelable record of a favorited question: its id, course id, add time and the embedded
 * Question. FavoriteListFragment loads lists of these and passes them as a parcelable array to the
 * question detail screen, so the write and read order here must stay in step.
 */
package com.obterix.zhongxue.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Favorite implements Parcelable {
	private int qstnId;
	private String courseId;
	private String addTime;
	private Question question;
	
	public Favorite() {} ;
	
	/**
	 * Private, so it is reached only through CREATOR. The Question is read with its own class
	 * loader so the nested Parcelable's class can be found when unparcelling.
	 */
	private Favorite(Parcel in) {
		this.qstnId = in.readInt();
		this.courseId = in.readString();
		this.addTime = in.readString();
		this.question = in.readParcelable(Question.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.qstnId);
		out.writeString(this.courseId);
		out.writeString(this.addTime);
		out.writeParcelable(this.question, flags);
	}
	
	/**
	 * The raw interface methods forward to the typed helpers below, which build the Favorite and
	 * its array.
	 */
	public static final Parcelable.Creator<Favorite> CREATOR =  new Creator() {
		
		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}
		
		@Override
		public Object[] newArray(int size) {
			return newArrayOf(size);
		}

		public Favorite fromParcel(Parcel in) {
		    return new Favorite(in);
		}

		public Favorite[] newArrayOf(int size) {
		    return new Favorite[size];
		}
	};
	
	public int getQstnId() {
		return qstnId;
	}
	
	public void setQstnId(int qstnId) {
		this.qstnId = qstnId;
	}
	
	public String getCourseId() {
		return courseId;
	}
	
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	
	public String getAddTime() {
		return addTime;
	}
	
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	
	public Question getQuestion() {
		return question;
	}
	
	public void setQuestion(Question question) {
		this.question = question;
	}

}
