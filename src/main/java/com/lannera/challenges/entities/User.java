/*
 * Plain Serializable data object holding the profile, the linked Facebook id and Twitter screen
 * name, and the token. Every field is a String, flags included, and none is checked or converted
 * here.
 */
package com.lannera.challenges.entities;

import java.io.Serializable;

/**
 * The logged-in user as stored locally and returned by the server.
 */
public class User implements Serializable {

	/**
	 * A fixed version id, so stored or passed copies stay readable as long as changes to the class
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String firstname;
	private String lastname;
	private String sex;
	private String email;
	/**
	 * Flags such as active and rcv_newsletter are text, so read them by comparing strings, not as
	 * booleans.
	 */
	private String active;
	private String rcv_newsletter;
	private String image_url;
	private String bio;
	private String facebook_id;
	private String twitter_screen_name;
	/**
	 * Kept as text with the rest of the profile; as part of a Serializable object, it is written
	 * out wherever the user is serialized.
	 */
	private String token;

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getRcv_newsletter() {
		return rcv_newsletter;
	}

	public void setRcv_newsletter(String rcv_newsletter) {
		this.rcv_newsletter = rcv_newsletter;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getFacebook_id() {
		return facebook_id;
	}

	public void setFacebook_id(String facebook_id) {
		this.facebook_id = facebook_id;
	}

	public String getTwitter_screen_name() {
		return twitter_screen_name;
	}

	public void setTwitter_screen_name(String twitter_screen_name) {
		this.twitter_screen_name = twitter_screen_name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
