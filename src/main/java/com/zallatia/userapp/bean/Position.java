package com.zallatia.userapp.bean;

/**
 * A position of the bike: latitude, longitude, GPS flag and time (ms).
 */
public class Position {
	private double lat;
	private double lon;
	private int gpsflag;
	private long posdate;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setGpsflag(int gpsflag) {
		this.gpsflag = gpsflag;
	}

	public long getPosdate() {
		return posdate;
	}

	public void setPosdate(long posdate) {
		this.posdate = posdate;
	}
}
