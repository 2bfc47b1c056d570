/*
 * Carries one comment from the comments service as plain string fields, each set and read through
 * its own accessor; the accessors neither parse nor check anything, so a value stays exactly as
 * the caller set it, null included.
 */
package com.talmetia.vachnamrut.adapter;

/**
 * One comment from the comments web service. comment_ID and comment_parent hold integers as text.
 */
public class GetSetforComment {
	String comment_ID;
	String comment_author;
	String comment_author_email;
	String comment_date;
	String comment_content;
	String comment_parent;
	String post_name;
	/** The post_name the service sent (the chapter page); post_name may hold the chapter's title. */
	String post_page;

	public String getComment_ID() {
		return comment_ID;
	}

	public void setComment_ID(String comment_ID) {
		this.comment_ID = comment_ID;
	}

	public String getComment_author() {
		return comment_author;
	}

	public void setComment_author(String comment_author) {
		this.comment_author = comment_author;
	}

	/**
	 * The email has a setter but no getter, so code outside this package can store it on the
	 * object yet cannot read it back.
	 */
	public void setComment_author_email(String comment_author_email) {
		this.comment_author_email = comment_author_email;
	}

	public String getComment_date() {
		return comment_date;
	}

	public void setComment_date(String comment_date) {
		this.comment_date = comment_date;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getComment_parent() {
		return comment_parent;
	}

	public void setComment_parent(String comment_parent) {
		this.comment_parent = comment_parent;
	}

	public String getPost_name() {
		return post_name;
	}

	public void setPost_name(String post_name) {
		this.post_name = post_name;
	}

	public String getPost_page() {
		return post_page;
	}

	public void setPost_page(String post_page) {
		this.post_page = post_page;
	}
}
