package com.zallatia.userapp.model;

/**
 * A police station of a district (DistrictModel's list).
 */
public class LocalPoliceStationModel {
	private String name;

	public LocalPoliceStationModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "LocalPoliceStationModel [name=" + name + "]";
	}
}
