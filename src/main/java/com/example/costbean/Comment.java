/*
 * Value object for one comment: its id, type and text, the publisher and the object published on
 * (each as an id plus a name), and a publish time, all as strings. equals and hashCode cover all
 * eight fields and treat two nulls as equal. A Comment therefore works as a HashMap key and with
 * ArrayList contains and remove by content, not by identity.
 */
package com.example.costbean;

public class Comment {

	private String commentid;
	private String commenttype;
	private String commenttext;
	private String publisherid;
	private String publisher;
	private String publishobjectid;
	private String publishobject;
	private String publishtime;

	public String getCommenttext() {
		return commenttext;
	}

	public void setCommenttext(String commenttext) {
		this.commenttext = commenttext;
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getPublisherid() {
		return publisherid;
	}

	public void setPublisherid(String publisherid) {
		this.publisherid = publisherid;
	}

	public String getPublishobjectid() {
		return publishobjectid;
	}

	public void setPublishobjectid(String publishobjectid) {
		this.publishobjectid = publishobjectid;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublishobject() {
		return publishobject;
	}

	public void setPublishobject(String publishobject) {
		this.publishobject = publishobject;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}

	public String getCommenttype() {
		return commenttype;
	}

	public void setCommenttype(String commenttype) {
		this.commenttype = commenttype;
	}

	/**
	 * Every field is settable, so a Comment changed after it is put in a HashSet or used as a
	 * HashMap key may no longer be found there.
	 */
	@Override
	public int hashCode() {
		// Each step takes 31 times the running result plus a field's hash, or 0 for null. With
		// every field null this is 31 to the power 8, which wraps in int arithmetic to
		// -1807454463.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((commentid == null) ? 0 : commentid.hashCode());
		result = prime * result
				+ ((commenttext == null) ? 0 : commenttext.hashCode());
		result = prime * result
				+ ((commenttype == null) ? 0 : commenttype.hashCode());
		result = prime * result
				+ ((publisher == null) ? 0 : publisher.hashCode());
		result = prime * result
				+ ((publisherid == null) ? 0 : publisherid.hashCode());
		result = prime * result
				+ ((publishobject == null) ? 0 : publishobject.hashCode());
		result = prime * result
				+ ((publishobjectid == null) ? 0 : publishobjectid.hashCode());
		result = prime * result
				+ ((publishtime == null) ? 0 : publishtime.hashCode());
		return result;
	}

	/**
	 * Fields are compared in the same order they are hashed, and the first mismatch returns false.
	 * A field added to one method must be added to the other, or equal comments could hash
	 * differently.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Using getClass means a subclass instance is never equal to a plain Comment, even when
		// all fields match.
		if (getClass() != obj.getClass())
			return false;
		Comment other = (Comment) obj;
		if (commentid == null) {
			if (other.commentid != null)
				return false;
		} else if (!commentid.equals(other.commentid))
			return false;
		if (commenttext == null) {
			if (other.commenttext != null)
				return false;
		} else if (!commenttext.equals(other.commenttext))
			return false;
		if (commenttype == null) {
			if (other.commenttype != null)
				return false;
		} else if (!commenttype.equals(other.commenttype))
			return false;
		if (publisher == null) {
			if (other.publisher != null)
				return false;
		} else if (!publisher.equals(other.publisher))
			return false;
		if (publisherid == null) {
			if (other.publisherid != null)
				return false;
		} else if (!publisherid.equals(other.publisherid))
			return false;
		if (publishobject == null) {
			if (other.publishobject != null)
				return false;
		} else if (!publishobject.equals(other.publishobject))
			return false;
		if (publishobjectid == null) {
			if (other.publishobjectid != null)
				return false;
		} else if (!publishobjectid.equals(other.publishobjectid))
			return false;
		if (publishtime == null) {
			if (other.publishtime != null)
				return false;
		} else if (!publishtime.equals(other.publishtime))
			return false;
		return true;
	}

}
