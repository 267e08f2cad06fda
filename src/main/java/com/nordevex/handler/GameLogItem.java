/*
 * Holds one entry log result: an int result code, a message, a type string, and name and phone
 * strings, each read and written through a plain getter and setter.
 */
package com.nordevex.handler;

/**
	 * Class Name    :  GameLogItem.java
	 * 기능              :  응모 로그
	 */
public class GameLogItem {	
	
	/** 당첨 여부 */
	private int ret = 0;	
	
	/** 메세지 */
	private String msg = ""; 
	
	/** 당첨 여부  */
	private String typ = ""; 
	
	/**
	 * Name and phone start as empty strings, not null, so their getters return "" until a setter
	 * is called.
	 */
	private String name = "";
	private String phone = "";
	
	public int getRet() {
		return ret;
	}
	public void setRet(int ret_) {
		this.ret = ret_;
	}
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg_) {
		this.msg = msg_;
	}
	public String getTyp() {
		return typ;
	}
	public void setTyp(String typ_) {
		this.typ = typ_;
	}
	public String getName() {
		return name;
	}
	public void setName(String name_) {
		this.name = name_;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone_) {
		this.phone = phone_;
	}
}
