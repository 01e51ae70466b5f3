/*
 * Holds one about-page entry's type id, title and content.
 */
package com.drameto.bean;

/**
 * 关于我们详情实体类
 */
public class AboutDetail {
	private int typeId;
	private String title;
	private String content;

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// Labels and values run together with no separators, e.g. typeId 3 and title "A" give
		// "typeId3titleA" followed by the content part.
		return "typeId" + typeId + "title" + title + "content" + content;
	}
}
