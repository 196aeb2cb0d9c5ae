/*
 * Data holder for one discussion post tied to an order. It stores the post text, order id, amount,
 * time and state, a score, a share state, publish address and time, two image fields, a user head
 * value, and the comments on the post. It builds on Baseinfo and adds no equals or hashCode of its
 * own.
 */
package com.example.costbean;

import java.util.ArrayList;

public class Discussion extends Baseinfo{

	private String discussionid;
	private String discusiontext;
	private String orderid;
	private String orderReward;//本单金额
	private String orderTime;//本单成交时间
	private String orderstate;//本单状态
	private String score;
	private String sharestate;//分享状态
	private String publishaddress;
	private String publishtime;
	private String imagePathType;
	private String showimageurl;
	private String userhead;
	
	/**
	 * Starts as an empty list, so getComments returns a non-null list unless setComments is given
	 * null.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();

	public String getUserhead() {
		return userhead;
	}

	public void setUserhead(String userhead) {
		this.userhead = userhead;
	}

	public String getShowimageurl() {
		return showimageurl;
	}

	public void setShowimageurl(String showimageurl) {
		this.showimageurl = showimageurl;
	}

	public String getImagePathType() {
		return imagePathType;
	}

	public void setImagePathType(String imagePathType) {
		this.imagePathType = imagePathType;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}

	public String getPublishaddress() {
		return publishaddress;
	}

	public void setPublishaddress(String publishaddress) {
		this.publishaddress = publishaddress;
	}

	public String getDiscussionid() {
		return discussionid;
	}

	public void setDiscussionid(String discussionid) {
		this.discussionid = discussionid;
	}

	public String getDiscusiontext() {
		return discusiontext;
	}

	public void setDiscusiontext(String discusiontext) {
		this.discusiontext = discusiontext;
	}

	/**
	 * Returns the stored list itself, so a caller that adds or removes comments changes this
	 * Discussion.
	 */
	public ArrayList<Comment> getComments() {
		return comments;
	}

	/**
	 * Keeps the caller's list reference without copying it, so later changes to that list show
	 * through getComments.
	 */
	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrderstate() {
		return orderstate;
	}

	public void setOrderstate(String orderstate) {
		this.orderstate = orderstate;
	}

	public String getOrderReward() {
		return orderReward;
	}

	public void setOrderReward(String orderReward) {
		this.orderReward = orderReward;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSharestate() {
		return sharestate;
	}

	public void setSharestate(String sharestate) {
		this.sharestate = sharestate;
	}
	
}
