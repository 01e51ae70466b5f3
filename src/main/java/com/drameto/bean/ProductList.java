/*
 * Mutable record for one product: parent and type ids, name, id, introduction text, a small image
 * URL, and relatedImages kept as a single string. It is filled either by setters or by the
 * seven-argument constructor.
 */
package com.drameto.bean;

/**
 * 产品实体类
 */
public class ProductList {
	private int parentId;
	private int typeId;
	private String name;
	private int id;
	private String introduce;
	private String smallImageUrl;
	/**
	 * Held as one string; no splitting happens in this class.
	 */
	private String relatedImages;

	public ProductList(){}

	/**
	 * Parameter order is parentId, typeId, name, id, then the three strings; parentId, typeId and
	 * id are all ints, so mixing them up compiles without error.
	 */
	public ProductList(int parentId, int typeId, String name, int id,
			String introduce, String smallImageUrl, String relatedImages) {
		this.parentId = parentId;
		this.typeId = typeId;
		this.name = name;
		this.id = id;
		this.introduce = introduce;
		this.smallImageUrl = smallImageUrl;
		this.relatedImages = relatedImages;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public String getRelatedImages() {
		return relatedImages;
	}

	public void setRelatedImages(String relatedImages) {
		this.relatedImages = relatedImages;
	}
}
