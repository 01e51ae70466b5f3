/*
 * Holds the contact page's id and content text; both stay 0 and null until their setters run.
 */
package com.drameto.bean;

/**
 * 联系我们实体类
 */
public class Contact {
	private int id;
	private String App_Content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getApp_Content() {
		return App_Content;
	}

	public void setApp_Content(String App_Content) {
		this.App_Content = App_Content;
	}
}
