/*
 * Holds one sub-body of a JSonDataEntity: an action string, initially "1", and a list of rows as
 * string maps that starts null and is kept by reference.
 */
package kingdee.kis.crm.entity;

import java.util.HashMap;
import java.util.List;

import kingdee.kis.crm.api.CommonUtil;

/**
 * JSON数据层对象
 * 
 * 
 * 
 */
public class JSonDataItemValueEntity {
	/**
	 * 保存的操作类型
	 */
	private String Action = "1";

	/**
	 * 子消息体
	 */
	private List<HashMap<String, String>> Values;

	/**
	 * 获取操作类型
	 * 
	 * @return
	 */
	public String getAction() {
		return Action;
	}

	/**
	 * 设置操作类型
	 * 
	 * @param action
	 */
	public void setAction(String action) {
		// Empty input stores the empty string rather than restoring the initial "1".
		if (CommonUtil.isStringEmpty(action)) {
			this.Action = "";
		} else {
			this.Action = action;
		}
	}

	/**
	 * 获取子消息体
	 * 
	 * @return
	 */
	public List<HashMap<String, String>> getValues() {
		return Values;
	}

	/**
	 * 设置子消息体
	 * 
	 * @param values
	 */
	public void setValues(List<HashMap<String, String>> values) {
		Values = values;
	}

}
