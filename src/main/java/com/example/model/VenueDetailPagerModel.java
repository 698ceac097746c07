/*
 * Bean for one carousel entry. Picture, time, title and link are all Strings that stay null until
 * set.
 */
package com.example.model;

/**
 * 首页轮播图一项
 */
public class VenueDetailPagerModel {
	private String pic;
	private String time;
	private String title;
	private String url;

	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
