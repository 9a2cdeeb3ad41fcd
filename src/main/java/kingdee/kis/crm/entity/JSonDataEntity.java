/*
 * Holds one request or response envelope: operation type and user, a device IMEI, paging counters,
 * a result code, an error message, a list of main rows as string maps, and a list of
 * JSonDataItemValueEntity sub-bodies. Callers fill it through setters. The two lists start null
 * and are kept by reference, so later changes to a passed list show through the getters. Paging
 * uses mixed types: the total page count and page size are ints, while the current page is a
 * string.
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
public class JSonDataEntity {
	/**
	 * 操作类型
	 */
	private String OperationType = "";

	/**
	 * 操作者
	 */
	private String OperationUser = "";

	/**
	 * IMEI码
	 */
	private String IMEI = "000000000000001";

	/**
	 * 总页数
	 */
	private int TotalPage = 0;

	/**
	 * 当前页数
	 */
	private String CurrentPage = "0";

	/**
	 * 页码条数
	 */
	private int ItemsOfPage = 15;

	/**
	 * 消息主体
	 */
	private List<HashMap<String, String>> MainValues;

	/**
	 * 消息子体
	 */
	private List<JSonDataItemValueEntity> ItemValues;
	
	/**
	 * 查询结果
	 */
	private int Result = 0;
	
	/**
	 * 错误信息
	 */
	private String ErrMsg = "";

	public JSonDataEntity() {

	}

	public JSonDataEntity(byte[] datas) {

	}

	/**
	 * 获取操作类型
	 * 
	 * @return
	 */
	public String getOperationType() {
		return OperationType;
	}

	/**
	 * 设置操作类型
	 * 
	 * @param operationType
	 */
	public void setOperationType(String operationType) {
		if (CommonUtil.isStringEmpty(operationType)) {
			this.OperationType = "";
		} else {
			this.OperationType = operationType;
		}
	}

	/**
	 * 获取操作用户
	 * 
	 * @return
	 */
	public String getOperationUser() {
		return OperationUser;
	}

	/**
	 * 设置操作用户
	 * 
	 * @param operationUser
	 */
	public void setOperationUser(String operationUser) {
		if (CommonUtil.isStringEmpty(operationUser)) {
			this.OperationUser = "";
		} else {
			this.OperationUser = operationUser;
		}
	}

	/**
	 * 获取IMEI码
	 * 
	 * @return
	 */
	public String getIMEI() {
		return IMEI;
	}

	/**
	 * 设置IMEI码
	 * 
	 * @param iMEI
	 */
	public void setIMEI(String iMEI) {
		// Empty input replaces the initial IMEI with the empty string rather than keeping it.
		if (CommonUtil.isStringEmpty(iMEI)) {
			this.IMEI = "";
		} else {
			this.IMEI = iMEI;
		}
	}

	/**
	 * 获取总页数
	 * 
	 * @return
	 */
	public int getTotalPage() {
		return TotalPage;
	}

	/**
	 * 设置总页数
	 * 
	 * @param totalPage
	 */
	public void setTotalPage(int totalPage) {
		TotalPage = totalPage;
	}

	/**
	 * 获取当前页
	 * 
	 * @return
	 */
	public String getCurrentPage() {
		return CurrentPage;
	}

	/**
	 * 设置当前页
	 * 
	 * @param currentPage
	 */
	public void setCurrentPage(String currentPage) {
		// Stored without the empty check the other string setters use, so null or empty is kept as
		// given.
		CurrentPage = currentPage;
	}

	/**
	 * 获取每页条数
	 * 
	 * @return
	 */
	public int getItemsOfPage() {
		return ItemsOfPage;
	}

	/**
	 * 设置每页条数
	 * 
	 * @param itemsOfPage
	 */
	public void setItemsOfPage(int itemsOfPage) {
		// There is no range check, so zero or a negative size is stored as given. The initial size
		// is 15.
		ItemsOfPage = itemsOfPage;
	}
	
	/**
	 * 获取查询结果
	 * 
	 * @return
	 */
	public int getResult() {
		return Result;
	}
	/**
	 * 设置查询结果
	 * 
	 * @param result
	 */
	public void setResult(int result) {
		Result = result;
	}
	
	/**
	 * 获取错误信息
	 * 
	 * @return
	 */
	public String getErrMsg() {
		return ErrMsg;
	}
	
	/**
	 * 设置错误信息
	 * 
	 * @param errMsg
	 */
	public void setErrMsg(String errMsg) {
		// Unlike the other setters, this ignores empty input and keeps the previous message. An
		// error message, once set, cannot be cleared through this method.
		if (CommonUtil.isStringEmpty(errMsg)) {
			return;
		}
		else {
			this.ErrMsg = errMsg;	
		}
	}
	
	/**
	 * 获取主消息体
	 * 
	 * @return
	 */
	public List<HashMap<String, String>> getMainValues() {
		return MainValues;
	}

	/**
	 * 设置主消息体
	 * 
	 * @param mainValues
	 */
	public void setMainValues(List<HashMap<String, String>> mainValues) {
		// The list is stored by reference and may be null. getMainValues returns the same list.
		MainValues = mainValues;
	}

	/**
	 * 获取子消息体
	 * 
	 * @return
	 */
	public List<JSonDataItemValueEntity> getItemValues() {
		return ItemValues;
	}

	/**
	 * 设置子消息体
	 * 
	 * @param itemValues
	 */
	public void setItemValues(List<JSonDataItemValueEntity> itemValues) {
		ItemValues = itemValues;
	}

}
