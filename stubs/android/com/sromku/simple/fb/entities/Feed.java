// Stand-in for SimpleFacebook's feed post (Facebook sharing, not rebuilt): the message and link to publish.
package com.sromku.simple.fb.entities;

public class Feed {

	private String message;
	private String link;

	public String getMessage() {
		return message;
	}

	public static class Builder {
		private final Feed feed = new Feed();

		public Builder setMessage(String message) {
			feed.message = message;
			return this;
		}

		public Builder setLink(String link) {
			feed.link = link;
			return this;
		}

		public Feed build() {
			return feed;
		}
	}
}
