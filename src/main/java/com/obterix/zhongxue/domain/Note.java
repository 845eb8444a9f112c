/*
 * Parcelable record of a note on a question: question id, course id, the note text, add time and
 * the embedded Question. Fields are written and read in that same order, and the Question is
 * nested through its own CREATOR.
 */
package com.obterix.zhongxue.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Note implements Parcelable {
	private int qstnId;	
	private String courseId;
	private String content;
	private String addTime;
	private Question question;
	
	public Note() {}
	
	/**
	 * Private, so only CREATOR rebuilds a Note. Each read must match the corresponding write in
	 * writeToParcel, or every later field gets the wrong data.
	 */
	private Note(Parcel in) {
		qstnId = in.readInt();
		courseId = in.readString();
		content = in.readString();
		addTime = in.readString();
		question = in.readParcelable(Question.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(qstnId);
		out.writeString(courseId);
		out.writeString(content);
		out.writeString(addTime);
		// The flags are forwarded so the nested Question is written in the same context.
		out.writeParcelable(question, flags);
	}

	/**
	 * Returns Object through the raw Creator interface, while the typed fromParcel and newArrayOf
	 * do the actual work.
	 */
	public static final Parcelable.Creator<Note> CREATOR =  new Creator() {
		
		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}
		
		@Override
		public Object[] newArray(int size) {
			return newArrayOf(size);
		}

		public Note fromParcel(Parcel in) {
		    return new Note(in);
		}

		public Note[] newArrayOf(int size) {
		    return new Note[size];
		}
	};
	
	public String getCourseId() {
		return this.courseId;
	}
	
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	
	public String getContent() {
		return this.content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public int getQstnId() {
		return qstnId;
	}

	public void setQstnId(int qstnId) {
		this.qstnId = qstnId;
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
