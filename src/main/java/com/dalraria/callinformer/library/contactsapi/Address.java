package com.dalraria.callinformer.library.contactsapi;

import android.text.TextUtils;

/**
 * A contact's postal address. simpleAddr is true when it holds only free text, with no city,
 * region or country.
 */
public class Address {
	public boolean simpleAddr;
	private String address;
	private String city;
	private String state;
	private String country;

	public Address(String address, String city, String state, String country) {
		this.address = address;
		this.city = city;
		this.state = state;
		this.country = country;
		simpleAddr = TextUtils.isEmpty(city) && TextUtils.isEmpty(state) && TextUtils.isEmpty(country);
	}

	public String getCity() { return city; }

	public String getState() { return state; }

	public String getCountry() { return country; }

	@Override
	public String toString() {
		return address == null ? "" : address;
	}
}
