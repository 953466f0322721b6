/*
 * Models the typed attachments of a post: each subclass reports its JSON type key through getType
 * and is filled by name through fillResponse, while Post.setAttachments picks the subclass from
 * each item's type. Likes and Files extend Response directly, which fillResponse needs in order to
 * parse them as nested objects; the Attachment subclasses do not, so they are built explicitly
 * rather than discovered as nested fields.
 */
package com.sytatro.vkapi.classes.MethodResponse;

public abstract class Attachment extends Response {

	/**
	 * Chosen once at class load from the appPackage system property, so serialized attachments
	 * read back only where that property has the same value.
	 */
	private static final long serialVersionUID;
	static {
		if(System.getProperty("appPackage").equals("com.sytatro.interestingness")) {
			serialVersionUID = -9168546848542378131L;
		} else {
			serialVersionUID = -8669663454868330928L;
		}
	}

	/**
	 * Each value matches an attachment item's type string and also the key that holds its nested
	 * object.
	 */
	public static final String TYPE_DOC = "doc";
	public static final String TYPE_LINK = "link";
	public static final String TYPE_PAGE = "page";
	public static final String TYPE_PHOTO = "photo";
	public static final String TYPE_POLL = "poll";
	public static final String TYPE_VIDEO = "video";
	
	public abstract String getType();
	
	public static class Doc extends Attachment {
		private static final long serialVersionUID = 9097359125896789103L;
		
		public String getType() { return TYPE_DOC; }
		
		public int id;
		public int owner_id;
		public String title;
		public int size;
		public String ext;
		public String url;
		public String photo_130;
		public String photo_320;
	}
	
	/**
	 * Separate from Post.Likes; it has only count and user_likes, both filled from the video's
	 * likes object.
	 */
	public static class Likes extends Response {
		private static final long serialVersionUID = 9097359125896789103L;
		
		public int count;
		/**
		 * Starts false and becomes true only when the JSON value reads as a nonzero int.
		 */
		public Boolean user_likes = false;
	}
	
	public static class Link extends Attachment {
		private static final long serialVersionUID = 9097359125896789103L;

		public String getType() { return TYPE_LINK; }

		public String url;
		public String title;
		public String description;
		public String preview_page;
		public String image_src;
	}
	
	public static class Page extends Attachment {
		private static final long serialVersionUID = 9097359125896789103L;

		public String getType() { return TYPE_PAGE; }

		public int id;
		public int group_id;
		public String title;
	}

	public static class Poll extends Attachment {
		private static final long serialVersionUID = 9097359125896789103L;

		public String getType() { return TYPE_POLL; }

		public int id;
		public String question;
	}
	
	public static class Photo extends Attachment {
		private static final long serialVersionUID = 9097359125896789103L;

		public String getType() { return TYPE_PHOTO; }
		
		public int id;
		public int album_id;
		public int owner_id;
		public int date;
		public String photo_75;
		public String photo_130;
		public String photo_604;
		public String photo_807;
		public String photo_1280;
		public String photo_2560;
		public int width;
		public int height;
		public String text;
	}
	
	public static class Video extends Attachment {
		private static final long serialVersionUID = 9097359125896789103L;
		
		public String getType() { return TYPE_VIDEO; }
		
		public int id;
		public int owner_id;
		public String title;
		public String description;
		public int duration;
		public String link;
		public String photo_130;
		public String photo_320;
		public String photo_640;
		public int date;
		public int views;
		public int comments;
		public String player;
		public Likes likes;
		public Boolean can_repost;
		public Boolean can_comment;
		public String access_key;
		public int repeat;
		/**
		 * Files extends Response directly, so fillResponse parses the nested files object into it.
		 */
		public Files files;
		
		public static class Files extends Response {
			private static final long serialVersionUID = 9097359125896789103L;
			
			public String mp4_240;
			public String mp4_360;
			public String mp4_480;
			public String mp4_720;
		}
	}
}
