/*
 * Holds the url of one image in the carousel.
 */
package com.welnelia.tfanaizhong.bean;

/**
 * 轮播图（ImageCycleView）的一张图片信息
 */
public class ADInfo {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
