/*
 * Value object for a place chosen down to street level: province, city and area, each as a name
 * plus an id, and a street string. equals and hashCode compare and combine all seven fields,
 * treating null as a value of its own. Two addresses match only when every field is equal or null
 * in both.
 */
package com.example.costbean;

public class Address {

	private String currProvinceId;
	private String currProvince;
	private String currCityId;
	private String currCity;
	private String currAreaId;
	private String currArea;
	private String street;

	public String getCurrProvinceId() {
		return currProvinceId;
	}

	public void setCurrProvinceId(String currProvinceId) {
		this.currProvinceId = currProvinceId;
	}

	public String getCurrProvince() {
		return currProvince;
	}

	public void setCurrProvince(String currProvince) {
		this.currProvince = currProvince;
	}

	public String getCurrCityId() {
		return currCityId;
	}

	public void setCurrCityId(String currCityId) {
		this.currCityId = currCityId;
	}

	public String getCurrCity() {
		return currCity;
	}

	public void setCurrCity(String currCity) {
		this.currCity = currCity;
	}

	public String getCurrAreaId() {
		return currAreaId;
	}

	public void setCurrAreaId(String currAreaId) {
		this.currAreaId = currAreaId;
	}

	public String getCurrArea() {
		return currArea;
	}

	public void setCurrArea(String currArea) {
		this.currArea = currArea;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	/**
	 * Every field is settable, so changing one after an Address is stored in a HashSet or used as
	 * a HashMap key leaves it filed under its old hash. A new field must go into both equals and
	 * hashCode so that equal objects keep equal hashes.
	 */
	@Override
	public int hashCode() {
		// Each step multiplies by 31 and adds a field's hash, or 0 for null. With all seven fields
		// null the result is 31 to the power 7, which wraps in int arithmetic to 1742810335.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((currArea == null) ? 0 : currArea.hashCode());
		result = prime * result
				+ ((currAreaId == null) ? 0 : currAreaId.hashCode());
		result = prime * result + ((currCity == null) ? 0 : currCity.hashCode());
		result = prime * result
				+ ((currCityId == null) ? 0 : currCityId.hashCode());
		result = prime * result
				+ ((currProvince == null) ? 0 : currProvince.hashCode());
		result = prime * result
				+ ((currProvinceId == null) ? 0 : currProvinceId.hashCode());
		result = prime * result + ((street == null) ? 0 : street.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Using getClass rather than instanceof means an instance of a subclass never equals a
		// plain Address.
		if (getClass() != obj.getClass())
			return false;
		Address other = (Address) obj;
		if (currArea == null) {
			if (other.currArea != null)
				return false;
		} else if (!currArea.equals(other.currArea))
			return false;
		if (currAreaId == null) {
			if (other.currAreaId != null)
				return false;
		} else if (!currAreaId.equals(other.currAreaId))
			return false;
		if (currCity == null) {
			if (other.currCity != null)
				return false;
		} else if (!currCity.equals(other.currCity))
			return false;
		if (currCityId == null) {
			if (other.currCityId != null)
				return false;
		} else if (!currCityId.equals(other.currCityId))
			return false;
		if (currProvince == null) {
			if (other.currProvince != null)
				return false;
		} else if (!currProvince.equals(other.currProvince))
			return false;
		if (currProvinceId == null) {
			if (other.currProvinceId != null)
				return false;
		} else if (!currProvinceId.equals(other.currProvinceId))
			return false;
		if (street == null) {
			if (other.street != null)
				return false;
		} else if (!street.equals(other.street))
			return false;
		return true;
	}

}
