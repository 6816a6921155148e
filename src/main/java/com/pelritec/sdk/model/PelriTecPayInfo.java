/*
 * Carries one purchase request: amount, goods, count, pay type and callback address, plus optional
 * extras such as order id, description and return address. The fields are mutable, with plain
 * getters and setters and no checks. The six-argument constructor fills the core values, and the
 * remaining fields are filled by their setters.
 */
package com.pelritec.sdk.model;

import java.io.Serializable;

public class PelriTecPayInfo implements Serializable {
	private int money;
	private String callbackInfo;
	private String returnUrl;
	private String callbackUrl;
	private String goodsId;
	private String goodsName;
	private String orderId;
	private String desc;
	private int count;
	private int payType;
	
	/**
	 * Leaves every int at 0 and every String at null.
	 */
	public PelriTecPayInfo(){
		
	}
	/**
	 * @param money
	 * @param callbackUrl  游戏服务器的支付成功回调地址。
	 * @param goodsId  游戏后台商品编号。
	 * @param goodsName 商品名称。
	 * @param count 商品购买数量。
	 * @param payType 支付类型。
	 */
	public PelriTecPayInfo(int money, String callbackUrl, String goodsId,
			String goodsName, int count, int payType) {
		super();
		// callbackInfo, returnUrl, orderId and desc are not set here and stay null until their
		// setters run.
		this.money = money;		
		this.callbackUrl = callbackUrl;
		this.goodsId = goodsId;
		this.goodsName = goodsName;		
		this.count = count;
		this.payType = payType;
	}

	public String getCallbackInfo() {
		return callbackInfo;
	}
	public String getCallbackUrl() {
		return callbackUrl;
	}
	public int getCount() {
		return count;
	}
	public String getDesc() {
		return desc;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	/**
	 * money is a plain int, and this class does no unit conversion on it.
	 */
	public int getMoney() {
		return money;
	} 
	public String getOrderId() {
		return orderId;
	}
	public int getPayType() {
		return payType;
	}
	public String getReturnUrl() {
		return returnUrl;
	}
	public void setCallbackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}
	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
	@Override
	public String toString() {
		// Lists all ten fields behind a fixed label, and unset Strings print as null, for example
		// "money=600, callbackInfo=null".
		return "LinYouPayInfo [money=" + money + ", callbackInfo="
				+ callbackInfo + ", returnUrl=" + returnUrl + ", callbackUrl="
				+ callbackUrl + ", goodsId=" + goodsId + ", goodsName="
				+ goodsName + ", desc=" + desc + ", orderId=" + orderId
				+ ", count=" + count + ", payType=" + payType + "]";
	} 
	
}
