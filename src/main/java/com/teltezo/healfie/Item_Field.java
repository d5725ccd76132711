/*
 * Plain holder for one stored entry's image URI, date, fitness value and weight, all kept as
 * strings; Home's tasks fill it and its list and detail panel read it, with getImage and setImage
 * using the field uri_image.
 */
package com.teltezo.healfie;

public class Item_Field {

	private String uri_image;
	private String date;
	private String fitn;
	private String weight;

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getFitn() {
		return fitn;
	}

	public void setFitn(String fitn) {
		this.fitn = fitn;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImage() {
		return uri_image;
	}

	public void setImage(String image) {
		this.uri_image = image;
	}

}
