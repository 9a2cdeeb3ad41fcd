/*
 * Holds one phone contact for a selectable list: name, number, email, a sort key, a sort value and
 * a selection flag. The name, number, email and sort value setters store the empty string for
 * input that CommonUtil.isStringEmpty reports empty. The sort key and the flag are stored exactly
 * as given.
 */
package kingdee.kis.crm.entity;

import kingdee.kis.crm.api.CommonUtil;

/**
 * 手机联系人对象
 * 
 * 
 * 
 */
public class PhoneContactItemCommon {

	/**
	 * 手机姓名
	 */
	private String phone_name = "";

	/**
	 * 手机号码
	 */
	private String phone_num = "";

	/**
	 * 手机邮箱
	 */
	private String phone_email = "";

	/**
	 * 排序关键字段
	 */
	private String sortKey = "";

	/**
	 * 排序关键值
	 */
	private String sortValue = "";

	/**
	 * 是否已选中
	 */
	private boolean phone_isselected = false;

	/**
	 * 获取排序关键值
	 * 
	 * @return
	 */
	public String getSortValue() {
		return sortValue;
	}

	/**
	 * 设置排序关键值
	 * 
	 * @param sortValue
	 */
	public void setSortValue(String sortValue) {
		// The sort value gets the same empty-input handling as the text fields, but the sort key
		// does not. Code comparing either must allow for that difference.
		if (CommonUtil.isStringEmpty(sortValue)) {
			this.sortValue = "";
		} else {
			this.sortValue = sortValue;
		}

	}

	/**
	 * 获取排序关键字段
	 * 
	 * @return
	 */
	public String getSortKey() {
		return sortKey;
	}

	/**
	 * 设置排序关键字段
	 * 
	 * @param sortKey
	 */
	public void setSortKey(String sortKey) {
		// There is no empty check here, unlike setSortValue, so null can be stored and then
		// returned by getSortKey.
		this.sortKey = sortKey;
	}

	/**
	 * 获取手机姓名
	 * 
	 * @return
	 */
	public String getPhoneName() {
		return phone_name;
	}

	/**
	 * 设置手机姓名
	 * 
	 * @param phonename
	 */
	public void setPhoneName(String phonename) {
		if (CommonUtil.isStringEmpty(phonename)) {
			this.phone_name = "";
		} else {
			this.phone_name = phonename;
		}
	}

	/**
	 * 获取手机邮箱
	 * 
	 * @return
	 */
	public String getPhoneEmail() {
		return phone_email;
	}

	/**
	 * 设置手机邮箱
	 * 
	 * @param phoneEmal
	 */
	public void setPhoneEmail(String phoneEmal) {
		if (CommonUtil.isStringEmpty(phoneEmal)) {
			this.phone_email = "";
		} else {
			this.phone_email = phoneEmal;
		}
	}

	/**
	 * 获取手机号码
	 * 
	 * @return
	 */
	public String getPhoneNum() {
		return phone_num;
	}

	/**
	 * 设置手机号码
	 * 
	 * @param phonenum
	 */
	public void setPhoneNum(String phonenum) {
		if (CommonUtil.isStringEmpty(phonenum)) {
			this.phone_num = "";
		} else {
			this.phone_num = phonenum;
		}
	}

	/**
	 * 获取是否已选中
	 * 
	 * @return
	 */
	public boolean getPhoneIsselected() {
		return phone_isselected;
	}

	/**
	 * 设置是否已选中
	 * 
	 * @param isselected
	 */
	public void setPhoneIsselected(boolean isselected) {
		// A plain flag: setting it changes no other field.
		this.phone_isselected = isselected;
	}

}
