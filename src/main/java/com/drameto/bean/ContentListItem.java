/*
 * Mutable holder for one content-list entry: its type, id, click count, title, date-time text,
 * body and image URL. It is built either empty and filled by setters, or all at once through the
 * full constructor.
 */
package com.drameto.bean;

/**
 * 内容列表实体类
 */
public class ContentListItem {
	private int typeId;
	private int id;
	private int clickCount;
	private String title;
	/**
	 * Kept as text; nothing here parses it.
	 */
	private String dateTime;
	private String content;
	private String imageUrl;

	public ContentListItem(){}

	/**
	 * The three int arguments come first as typeId, id, clickCount; swapping any two still
	 * compiles, so callers must keep this order.
	 */
	public ContentListItem(int typeId, int id, int clickCount, String title,
			String dateTime, String content, String imageUrl) {
		this.typeId = typeId;
		this.id = id;
		this.clickCount = clickCount;
		this.title = title;
		this.dateTime = dateTime;
		this.content = content;
		this.imageUrl = imageUrl;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getClickCount() {
		return clickCount;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
