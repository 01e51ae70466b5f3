/*
 * Plain data holder for one menu entry with a category id, name, image URL and table id; values go
 * in through the four-argument constructor or the setters and come out through the getters, with
 * no checks on any of them.
 */
package com.drameto.bean;

/**
 * 菜单实体类
 * 
 */
public class Table {
	private int mCategoryId;
	private String mName;
	private String mImgUrl;
	private int mTableId;
	
	/**
	 * The no-argument form leaves both ints at 0 and both strings null.
	 */
	public Table(){}
	
	public Table(int mCategoryId,String mName,String mImgUrl,int mTableId){
		this.mCategoryId=mCategoryId;
		this.mName=mName;
		this.mImgUrl=mImgUrl;
		this.mTableId=mTableId;
	}

	public int getmCategoryId() {
		return mCategoryId;
	}


	public void setmCategoryId(int mCategoryId) {
		this.mCategoryId = mCategoryId;
	}


	public String getmName() {
		return mName;
	}


	public void setmName(String mName) {
		this.mName = mName;
	}


	public String getmImgUrl() {
		return mImgUrl;
	}


	public void setmImgUrl(String mImgUrl) {
		this.mImgUrl = mImgUrl;
	}


	public int getmTableId() {
		return mTableId;
	}

	public void setmTableId(int mTableId) {
		this.mTableId = mTableId;
	}
	
	@Override
	public String toString() {
		return "mCategoryId" + mCategoryId + "mName" + mName
				+ "mDescmImgUrl" + mImgUrl + "mServerTime" + mTableId;
	}
	
	


}
