/*
 * Holds one text message: content, date, type and related person, all as strings. Every setter
 * stores the empty string for input that CommonUtil.isStringEmpty reports empty. Getters return
 * the stored text without further checks, and no value is parsed or validated.
 */
package kingdee.kis.crm.entity;

import kingdee.kis.crm.api.CommonUtil;

/**
 * 短信对象
 * 
 * 
 * 
 */
public class SMSItemCommon {

	/**
	 * 短信内容
	 */
	private String sms_content = "";

	/**
	 * 短信日期
	 */
	private String sms_date = "";
	
	/**
	 * 短信类型
	 */
	private String sms_type = "";
	
	/**
	 * 关联人
	 */
	private String sms_person = "";

	/**
	 * 获取短信内容
	 * 
	 * @return
	 */
	public String getSMSContent() {
		return sms_content;
	}

	/**
	 * 设置短信内容
	 * 
	 * @param content
	 */
	public void setSMSContent(String content) {
		if (CommonUtil.isStringEmpty(content)) {
			this.sms_content = "";
		} else {
			this.sms_content = content;
		}
	}

	/**
	 * 获取短信日期
	 * 
	 * @return
	 */
	public String getSMSDate() {
		return sms_date;
	}

	/**
	 * 设置短信日期
	 * 
	 * @param date
	 */
	public void setSMSDate(String date) {
		// The date string is stored unparsed, so its format is whatever the caller supplies.
		if (CommonUtil.isStringEmpty(date)) {
			this.sms_date = "";
		} else {
			this.sms_date = date;
		}
	}
	
	/**
	 * 获取短信类型
	 * 
	 * @return
	 */
	public String getSMSType() {
		return sms_type;
	}

	/**
	 * 设置短信类型
	 * 
	 * @param type
	 */
	public void setSMSType(String type) {
		if (CommonUtil.isStringEmpty(type)) {
			this.sms_type = "";
		} else {
			this.sms_type = type;
		}
	}
	/**
	 * 获取短信关联人
	 * 
	 * @return
	 */
	public String getSMSPerson() {
		return sms_person;
	}

	/**
	 * 设置短信关联人
	 * 
	 * @param person
	 */
	public void setSMSPerson(String person) {
		if (CommonUtil.isStringEmpty(person)) {
			this.sms_person = "";
		} else {
			this.sms_person = person;
		}
	}

}
