/*
 * Plain data object for one catalogue exercise; steps and tips have getters but no setters, so
 * only code that fills fields directly can set them.
 */
package com.lannera.challenges.entities;

/**
 * A catalogue exercise; featured is "1" for featured ones, video_duration is empty without a video.
 */
public class Exercise {

	private String id;
	private String title;
	private String image_url;
	private String video_url;
	private String video_duration;
	/**
	 * A text flag rather than a boolean, so tests compare strings, and "1".equals(featured) also
	 * copes with null.
	 */
	private String featured;
	private String[] category_ids;
	private Step[] steps;
	private Tip[] tips;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVideo_duration() {
		return video_duration;
	}

	public void setVideo_duration(String video_duration) {
		this.video_duration = video_duration;
	}

	public String getFeatured() {
		return featured;
	}

	public void setFeatured(String featured) {
		this.featured = featured;
	}

	public String[] getCategory_ids() {
		return category_ids;
	}

	public void setCategory_ids(String[] category_ids) {
		this.category_ids = category_ids;
	}

	public Step[] getSteps() {
		return steps;
	}

	public Tip[] getTips() {
		return tips;
	}
}
