/*
 * Holds a locally stored note for one contact: code, nick name, company name and detail, read
 * together from a single cursor row.
 */
package com.nordevan.pellaro.retorfit.entity;

import android.database.Cursor;

/**
 * 本地备注
 *
 */
public class Memo {

	private String code;

	private String nickName;

	private String companyName;

	private String detail;

	public String getCode() {
		return code;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getDetail() {
		return detail;
	}

	public String getNickName() {
		return nickName;
	}

	/**
	 * 从cursor中读取数据
	 * 
	 * @param cursor
	 *            游标
	 */
	public void readMemoFromCursor(Cursor cursor) {
		// A null cursor leaves all four fields as they were; a non-null one must already sit on a
		// row whose result includes the code, nickName, companyName and detail columns.
		if (cursor != null) {
			code = cursor.getString(cursor.getColumnIndex("code"));
			nickName = cursor.getString(cursor.getColumnIndex("nickName"));
			companyName = cursor.getString(cursor.getColumnIndex("companyName"));
			detail = cursor.getString(cursor.getColumnIndex("detail"));
		}
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
