package com.example.costbean;

/**
 * 分享内容：标题、正文及链接
 */
public class ShareModel {

	private String title;
	private String text;
	private String titleUrl;
	private String url;
	private String imageUrl;
	private String textUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTextUrl(String textUrl) {
		this.textUrl = textUrl;
	}
}
