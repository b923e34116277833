package com.zennolio.game.sdk.order;

/**
 * 此类为xinxin订单类
 *
 */
public class XXOrder {

	/**
	 * Both fields stay mutable through the setters, and neither value gets a null or format check.
	 */
	private String order;
	private String extension;

	/**
	 * 构造方法
	 * @param order 订单号
	 * @param extension 订单扩展字段
	 */
	public XXOrder(String order, String extension) {
		this.order = order;
		this.extension = extension;
	}
	
	/**
	 * 获取扩展字段
	 * @return 返回扩展字段
	 */
	public String getExtension() {
		return extension;
	}
	
	/**
	 * 获取订单号
	 * @return 返回订单号
	 */
	public String getOrder() {
		return order;
	}
	
	/**
	 * 设置扩展字段
	 * @param extension 传入字段的值
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}
	
	/**
	 * 设置订单号
	 * @param order 传入订单号的值
	 */
	public void setOrder(String order) {
		this.order = order;
	}
}
