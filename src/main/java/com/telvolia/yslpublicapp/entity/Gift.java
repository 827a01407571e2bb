/*
 * Holds one gift in the points catalog: identity and codes, name, region, brand, spec, catalog
 * number, text fields, image GUID, several prices and point values, flags, the count that can be
 * exchanged, delivery notes, insert time and attachments. No field has an initializer. Strings and
 * the Atts array therefore start null, numbers start at 0 and booleans start false until the
 * matching setter runs. Every accessor passes its value through unchanged, with no formatting or
 * checks.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

/**
 * 礼品的实体类
 * 
 * 
 */
public class Gift implements Serializable {

	/**
	 * 收藏状态
	 */
	private boolean HasCollected;
	/**
	 * 商品ID
	 */
	private int ID;
	/**
	 * 商品代码
	 */
	private String Code;
	/**
	 * 商品名称
	 */
	private String Name;
	/**
	 * 投放地区
	 */
	private String Forage;
	/**
	 * 品牌
	 */
	private String Brand;
	/**
	 * 规格
	 */
	private String Spec;
	/**
	 * 品类
	 */
	private int Catalog;
	/**
	 * 描述
	 */
	private String Description;
	/**
	 * 内容
	 */
	private String Content;
	/**
	 * 条形码
	 */
	private String BarCode;
	/**
	 * 图片
	 */
	private String ImageGUID;
	/**
	 * 标准价格
	 */
	private float StdPrice;
	/**
	 * 标准积分
	 */
	private float StdPoints;
	/**
	 * 积分
	 */
	private float IntegralPoints;
	/**
	 * 实际价格
	 */
	private float ActPrice;
	/**
	 * 实际积分
	 */
	private float ActPoints;
	/**
	 * 是否推荐品
	 */
	private boolean Recommend;
	/**
	 * 可兑换数量
	 */
	private int BuyCounts;
	/**
	 * 配送说明
	 */
	private String DeliveryArea;
	/**
	 * 插入时间
	 */
	private String InsertTime;
	/**
	 * 附件
	 */
	private Attachment[] Atts;
	/**
	 * @param iD
	 *            the iD to set
	 */
	public void setID(int iD) {
		ID = iD;
	}
	/**
	 * @return the iD
	 */
	public int getID() {
		// Returns 0 for a gift whose ID was never set.
		return ID;
	}
	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		Code = code;
	}
	/**
	 * @return the code
	 */
	public String getCode() {
		return Code;
	}
	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		Name = name;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return Name;
	}

	/**
	 * 设置投放地区
	 * 
	 */
	public void setForage(String value) {
		// Forage is plain text; its getter and setter pass it through unchanged.
		this.Forage = value;
	}

	/**
	 * 获取投放地区
	 * 
	 */
	public String getForage() {
		return Forage;
	}

	/**
	 * 
	 * @param catalog
	 *            the catalog to set
	 */
	public void setCatalog(int catalog) {
		// Catalog is an int code, and nothing here checks its range.
		Catalog = catalog;
	}
	/**
	 * @return the catalog
	 */
	public int getCatalog() {
		return Catalog;
	}
	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		Description = description;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return Description;
	}
	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		Content = content;
	}
	/**
	 * @return the content
	 */
	public String getContent() {
		return Content;
	}
	/**
	 * @param barCode
	 *            the barCode to set
	 */
	public void setBarCode(String barCode) {
		BarCode = barCode;
	}
	/**
	 * @return the barCode
	 */
	public String getBarCode() {
		return BarCode;
	}
	/**
	 * @param spec
	 *            the spec to set
	 */
	public void setSpec(String spec) {
		Spec = spec;
	}
	/**
	 * @return the spec
	 */
	public String getSpec() {
		return Spec;
	}
	/**
	 * @param stdPrice
	 *            the stdPrice to set
	 */
	public void setStdPrice(float stdPrice) {
		// Prices and points are stored as float, so values such as 0.1 are held approximately, and
		// sums of them can show rounding error.
		StdPrice = stdPrice;
	}
	/**
	 * @return the stdPrice
	 */
	public float getStdPrice() {
		return StdPrice;
	}
	/**
	 * @param stdPoints
	 *            the stdPoints to set
	 */
	public void setStdPoints(float stdPoints) {
		StdPoints = stdPoints;
	}
	/**
	 * @return the stdPoints
	 */
	public float getStdPoints() {
		return StdPoints;
	}

	/**
	 * 获取积分
	 * 
	 */
	public float getIntegralPoints() {
		// IntegralPoints is a separate field from StdPoints and ActPoints; setting one never
		// changes the others.
		return this.IntegralPoints;
	}

	/**
	 * 设置积分
	 * 
	 */
	public void setIntegralPoints(float value) {
		this.IntegralPoints = value;
	}

	/**
	 * @param actPrice
	 *            the actPrice to set
	 */
	public void setActPrice(float actPrice) {
		ActPrice = actPrice;
	}
	/**
	 * @return the actPrice
	 */
	public float getActPrice() {
		return ActPrice;
	}
	/**
	 * @param actPoints
	 *            the actPoints to set
	 */
	public void setActPoints(float actPoints) {
		// ActPoints is set and read on its own, and nothing here relates it to StdPoints.
		ActPoints = actPoints;
	}
	/**
	 * @return the actPoints
	 */
	public float getActPoints() {
		return ActPoints;
	}
	/**
	 * @param insertTime
	 *            the insertTime to set
	 */
	public void setInsertTime(String insertTime) {
		// The insert time is returned as the raw string, with none of the date trimming that the
		// ExchangeOrder getters apply.
		InsertTime = insertTime;
	}
	/**
	 * @return the insertTime
	 */
	public String getInsertTime() {
		return InsertTime;
	}
	/**
	 * @param recommend
	 *            the recommend to set
	 */
	public void setRecommend(boolean recommend) {
		Recommend = recommend;
	}
	/**
	 * @return the recommend
	 */
	public boolean isRecommend() {
		// The recommend flag uses an is prefix, while the collected flag uses getHasCollected.
		return Recommend;
	}
	/**
	 * @param buyCounts
	 *            the buyCounts to set
	 */
	public void setBuyCounts(int buyCounts) {
		// BuyCounts is a plain int with no lower or upper bound enforced.
		BuyCounts = buyCounts;
	}
	/**
	 * @return the buyCounts
	 */
	public int getBuyCounts() {
		return BuyCounts;
	}
	/**
	 * @param brand
	 *            the brand to set
	 */
	public void setBrand(String brand) {
		Brand = brand;
	}
	/**
	 * @return the brand
	 */
	public String getBrand() {
		return Brand;
	}
	/**
	 * @param deliveryArea
	 *            the deliveryArea to set
	 */
	public void setDeliveryArea(String deliveryArea) {
		DeliveryArea = deliveryArea;
	}
	/**
	 * @return the deliveryArea
	 */
	public String getDeliveryArea() {
		return DeliveryArea;
	}
	/**
	 * @param imageGUID
	 *            the imageGUID to set
	 */
	public void setImageGUID(String imageGUID) {
		// The image GUID starts null here, while Baby gives its image GUID a default value.
		ImageGUID = imageGUID;
	}
	/**
	 * @return the imageGUID
	 */
	public String getImageGUID() {
		return ImageGUID;
	}
	/**
	 * @param atts
	 *            the atts to set
	 */
	public void setAtts(Attachment[] atts) {
		// The caller's array is stored as is, and getAtts returns that same array, so changing an
		// element through either reference changes this gift.
		Atts = atts;
	}
	/**
	 * @return the atts
	 */
	public Attachment[] getAtts() {
		return Atts;
	}
	/**
	 * @param hasCollected the hasCollected to set
	 */
	public void setHasCollected(boolean hasCollected) {
		// HasCollected starts false until this setter is called.
		this.HasCollected = hasCollected;
	}
	/**
	 * @return the hasCollected
	 */
	public boolean getHasCollected() {
		return HasCollected;
	}
}
