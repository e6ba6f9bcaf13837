/*
 * Plain data holder for one district: its name, its zipcode and the nearby police stations as a
 * list of LocalPoliceStationModel, with getters, setters, an empty constructor and one that sets
 * all three fields.
 */
package com.zallatia.userapp.model;

import java.util.List;

public class DistrictModel {
	/**
	 * 县name
	 */
	private String name;
	
	/**
	 * 附近派出所 和电话 
	 */
	private List<LocalPoliceStationModel> localpolicestation;


	/**
	 * 县id
	 */
	private String zipcode;
	
	

	/**
	 * 附近派出所 和电话 
	 */
	public List<LocalPoliceStationModel> getLocalpolicestation() {
		return localpolicestation;
	}
	
	/**
	 * 附近派出所 和电话 
	 */
	public void setLocalpolicestation(List<LocalPoliceStationModel> localpolicestation) {
		this.localpolicestation = localpolicestation;
	}
	
	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	public DistrictModel() {
		super();
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list are seen through
	 * this object.
	 */
	public DistrictModel(String name,List<LocalPoliceStationModel> localpolicestation, String zipcode) {
		super();
		this.name = name;
		this.localpolicestation = localpolicestation;
		this.zipcode = zipcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Each station is printed through the list's own toString, which uses each element's
		// toString.
		return "DistrictModel [name=" + name + ", localpolicestation=" + localpolicestation + ", zipcode=" + zipcode + "]";
	}
	
}
