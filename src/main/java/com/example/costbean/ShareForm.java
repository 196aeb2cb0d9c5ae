/*
 * Carries one shared item as a mutable bean on top of Baseinfo, holding ids, names and images for
 * users, the share's address, image, text, score, times and two state strings. Every field is a
 * String that its setter stores unchanged and its getter returns, and it stays null until set.
 */
package com.example.costbean;

/**
 * Suppresses the missing serialVersionUID warning, as the order bean does.
 */
@SuppressWarnings("serial")
public class ShareForm extends Baseinfo {

	/**
	 * Fields whose names start with get yield accessors with a doubled prefix, such as
	 * getGetuserid and setGetuserid. Renaming a field changes its accessor names too.
	 */
	private String getuserid;
	private String getusername;
	private String getuserimage;
	private String pubuserimage;
	private String shareid;
	private String shareaddress;
	private String shareimage;
	private String sharetext;
	/**
	 * Score, times and both states are strings here, unlike the int score in the order bean, so
	 * any comparison on them is textual unless callers convert.
	 */
	private String sharescore;
	private String sharetime;
	private String gettime;
	private String sharestate;
	private String finishstate;
	
	
	public String getGetuserid() {
		return getuserid;
	}
	public void setGetuserid(String getuserid) {
		this.getuserid = getuserid;
	}
	public String getGetusername() {
		return getusername;
	}
	public void setGetusername(String getusername) {
		this.getusername = getusername;
	}
	public String getGetuserimage() {
		return getuserimage;
	}
	public void setGetuserimage(String getuserimage) {
		this.getuserimage = getuserimage;
	}
	public String getPubuserimage() {
		return pubuserimage;
	}
	public void setPubuserimage(String pubuserimage) {
		this.pubuserimage = pubuserimage;
	}
	public String getShareid() {
		return shareid;
	}
	public void setShareid(String shareid) {
		this.shareid = shareid;
	}
	public String getShareaddress() {
		return shareaddress;
	}
	public void setShareaddress(String shareaddress) {
		this.shareaddress = shareaddress;
	}
	public String getShareimage() {
		return shareimage;
	}
	public void setShareimage(String shareimage) {
		this.shareimage = shareimage;
	}
	public String getSharetext() {
		return sharetext;
	}
	public void setSharetext(String sharetext) {
		this.sharetext = sharetext;
	}
	public String getSharescore() {
		return sharescore;
	}
	public void setSharescore(String sharescore) {
		this.sharescore = sharescore;
	}
	public String getSharetime() {
		return sharetime;
	}
	public void setSharetime(String sharetime) {
		this.sharetime = sharetime;
	}
	public String getGettime() {
		return gettime;
	}
	public void setGettime(String gettime) {
		this.gettime = gettime;
	}
	public String getSharestate() {
		return sharestate;
	}
	public void setSharestate(String sharestate) {
		this.sharestate = sharestate;
	}
	public String getFinishstate() {
		return finishstate;
	}
	public void setFinishstate(String finishstate) {
		this.finishstate = finishstate;
	}
	
	
	
}
