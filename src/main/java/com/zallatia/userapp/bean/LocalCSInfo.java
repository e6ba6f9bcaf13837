/*
 * Holds a service point's name, address and phone as set in the constructor; no setters exist, so
 * the values never change afterward.
 */
package com.zallatia.userapp.bean;

/**
 * A local service point: name, address and phone.
 */
public class LocalCSInfo {
	private String name;
	private String adress;
	private String phone;

	public LocalCSInfo(String name, String adress, String phone) {
		this.name = name;
		this.adress = adress;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public String getAdress() {
		return adress;
	}

	public String getPhone() {
		return phone;
	}
}
