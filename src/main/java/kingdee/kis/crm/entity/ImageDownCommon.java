/*
 * Carries the ID, name and download URL of one image, separately from any follow-up record. Each
 * setter stores the empty string for input that CommonUtil.isStringEmpty reports empty. Each
 * getter also returns the empty string for a value StringUtils.isBlank reports blank. No setter
 * derives the URL from the ID, so callers must set both.
 */
package kingdee.kis.crm.entity;

import com.gzit.utils.StringUtils;

import kingdee.kis.crm.api.CommonUtil;

/**
 * 图片下载对象
 * 
 * 
 * 
 */
public class ImageDownCommon {

	/**
	 * 图片名称
	 */
	private String m_imageName = "";

	/**
	 * 图片ID
	 */
	private String m_imageID = "";

	/**
	 * 图片URL
	 */
	private String m_imageUrl = "";

	/**
	 * 获取图片ID
	 * 
	 * @return
	 */
	public String getContImageID() {
		// The fields are private and written only by the setters, so this check repeats the
		// setters' handling of empty input.
		String returnStr = "";
		if (StringUtils.isBlank(m_imageID)) {
			return returnStr;
		} else {
			return m_imageID;
		}
	}

	/**
	 * 设置图片ID
	 * 
	 * @param custimageID
	 */
	public void setContImageID(String custimageID) {
		if (CommonUtil.isStringEmpty(custimageID)) {
			this.m_imageID = "";
		} else {
			this.m_imageID = custimageID;
		}
	}

	/**
	 * 获取图片下载位置
	 * 
	 * @return
	 */
	public String getContImageUrl() {
		String returnStr = "";
		if (StringUtils.isBlank(m_imageUrl)) {
			return returnStr;
		} else {
			return m_imageUrl;
		}
	}

	/**
	 * 设置图片下载位置
	 * 
	 * @param custImageUrl
	 */
	public void setContImageUrl(String custImageUrl) {
		if (CommonUtil.isStringEmpty(custImageUrl)) {
			this.m_imageUrl = "";
		} else {
			this.m_imageUrl = custImageUrl;
		}
	}

	/**
	 * 获取图片名称
	 * 
	 * @return
	 */
	public String getContImageName() {
		String returnStr = "";
		if (StringUtils.isBlank(m_imageName)) {
			return returnStr;
		} else {
			return m_imageName;
		}
	}

	/**
	 * 设置图片名称
	 * 
	 * @param custImageName
	 */
	public void setContImageName(String custImageName) {
		if (CommonUtil.isStringEmpty(custImageName)) {
			this.m_imageName = "";
		} else {
			this.m_imageName = custImageName;
		}
	}

}
