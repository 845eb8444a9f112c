/*
 * Plain bean holding a serial number, the product number it goes with and a checknum string.
 * Unlike the other domain types shown, it is neither Serializable nor Parcelable.
 */
package com.obterix.zhongxue.domain;

public class SerialNumber {
	private String number;
	private String productNo;
	private String checknum;
	
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getChecknum() {
		return checknum;
	}

	public void setChecknum(String checknum) {
		this.checknum = checknum;
	}
}
