/*
 * Serializable bean used as group, child or day record: TaskTimeListActivity fills title with a
 * day's date, yhId and content with its text record, and list with picture beans that each carry
 * id and attPath. Serializable lets such a group travel in an Intent extra together with its
 * children, since ArrayList and this class both serialize. Every accessor only reads or stores its
 * field, with no checks or conversion. Unset numeric fields stay 0 and unset objects stay null.
 */
package com.velvatec.niupai.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop (or order) with its goods, or one of those goods: the same class serves as group and
 * child. flag and tag tell the screens which kind of row and which state a bean stands for.
 */
public class JinHuoCountMessageShop implements Serializable {
	/**
	 * For picture beans of the timeline this is the attachment's id.
	 */
	private String id;
	private String yhId;
	private String orderId;
	private String title;
	private String content;
	private String attPath;
	private String dw;
	/**
	 * Stored as given, with no rounding; any totals are worked out by the caller.
	 */
	private double price;
	private int num;
	private double discount;
	private int isDiscut;
	private int isZiTi;
	private int isPeiSong;
	private int isTongCheng;
	private int isQuanGuo;
	/**
	 * la and lo default to 0.0 when never set.
	 */
	private double la;
	private double lo;
	/**
	 * flag and tag are 0 until set; each screen gives them its own meaning.
	 */
	private int flag;
	private int tag;
	private String typeId;
	private String tradeNo;
	private String tradeStatus;
	/**
	 * The goods of a group; null until setList is called (the restock screen tests for null).
	 */
	private ArrayList<JinHuoCountMessageShop> list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getYhId() {
		return yhId;
	}

	public void setYhId(String yhId) {
		this.yhId = yhId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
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

	public String getAttPath() {
		return attPath;
	}

	public void setAttPath(String attPath) {
		this.attPath = attPath;
	}

	public String getDw() {
		return dw;
	}

	public void setDw(String dw) {
		this.dw = dw;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public int getIsDiscut() {
		return isDiscut;
	}

	public void setIsDiscut(int isDiscut) {
		this.isDiscut = isDiscut;
	}

	public int getIsZiTi() {
		return isZiTi;
	}

	public void setIsZiTi(int isZiTi) {
		this.isZiTi = isZiTi;
	}

	public int getIsPeiSong() {
		return isPeiSong;
	}

	public void setIsPeiSong(int isPeiSong) {
		this.isPeiSong = isPeiSong;
	}

	public int getIsTongCheng() {
		return isTongCheng;
	}

	public void setIsTongCheng(int isTongCheng) {
		this.isTongCheng = isTongCheng;
	}

	public int getIsQuanGuo() {
		return isQuanGuo;
	}

	public void setIsQuanGuo(int isQuanGuo) {
		this.isQuanGuo = isQuanGuo;
	}

	public double getLa() {
		return la;
	}

	public void setLa(double la) {
		this.la = la;
	}

	public double getLo() {
		return lo;
	}

	public void setLo(double lo) {
		this.lo = lo;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getTradeStatus() {
		return tradeStatus;
	}

	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

	public ArrayList<JinHuoCountMessageShop> getList() {
		return list;
	}

	/**
	 * Stores the caller's list itself, so changes made to it afterwards show through getList.
	 */
	public void setList(ArrayList<JinHuoCountMessageShop> list) {
		this.list = list;
	}
}
