package com.teltezo.healfie;

/**
 * Holds one entry as strings: the image URI, the yyyy-MM-dd date, weight in kg, and fitness
 * minutes. No parsing or checking is done here.
 */
public class Item_Field {

	private String uri_image;
	private String date;
	private String fitn;
	private String wiegh;

	public String getWiegh() {
		return wiegh;
	}

	public void setWiegh(String country) {
		this.wiegh = country;
	}

	public String getFitn() {
		return fitn;
	}

	public void setFitn(String city) {
		this.fitn = city;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String zipcode) {
		this.date = zipcode;
	}

	public String getImage() {
		return uri_image;
	}

	public void setImage(String image) {
		this.uri_image = image;
	}

}
