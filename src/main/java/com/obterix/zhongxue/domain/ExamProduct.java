/*
 * Parcelable bean for an exam product with a product number, name, summary and price, so instances
 * can travel between Android components in a Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order.
 */
package com.obterix.zhongxue.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class ExamProduct implements Parcelable {
	private String productNo;
	private String name;
	private String summary;
	private double price;
	
	public String getProductNo() {
		return productNo;
	}
	
	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public double getPrice() {
		return price;
	}
	
	public void setPrice(double price) {
		this.price = price;
	}
	
	public ExamProduct() {}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them: three strings, then the
	 * double. Adding a field means changing both methods.
	 */
	public ExamProduct(Parcel in) {
		productNo = in.readString();
		name = in.readString();
		summary = in.readString();
		price = in.readDouble();
	}
	
	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productNo);
		dest.writeString(name);
		dest.writeString(summary);
		dest.writeDouble(price);
	}
	
	public static final Parcelable.Creator<ExamProduct> CREATOR = new Parcelable.Creator() {
		public ExamProduct createFromParcel(Parcel in) {
		    return new ExamProduct(in);
		}

		public ExamProduct[] newArray(int size) {
		    return new ExamProduct[size];
		}
	};
}
