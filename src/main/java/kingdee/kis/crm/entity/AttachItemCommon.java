/*
 * Carries one attachment record as string fields. Each setter stores its argument, or a fixed
 * default when CommonUtil.isStringEmpty reports the argument empty. Each getter returns the stored
 * value unchanged, with no further mapping.
 */
package kingdee.kis.crm.entity;

import kingdee.kis.crm.api.CommonUtil;

public class AttachItemCommon {
	/**
	 * Every field starts as "", so a record read before any setter call returns empty text rather
	 * than null.
	 */
	private String attach_code = "";		//附件代码
	private String attach_name = "";		//附件名称
	private String attach_type = "";		//附件类型
	private String attach_date = "";		//附件添加日期
	private String attach_status = "";		//附件状态
	private String attach_mstatus = "";		//附件同步状态
	private String attach_relateCode = "";	//关联ID
	
	public String getAttachCode(){return attach_code;}
	public String getAttachName(){return attach_name;}
	public String getAttachType(){return attach_type;}
	public String getAttachDate(){return attach_date;}
	public String getAttachStatus(){return attach_status;}
	public String getAttachMstatus(){return attach_mstatus;}
	public String getAttachRelateCode(){return attach_relateCode;}
	
	public void setAttachCode(String attachcode){if(CommonUtil.isStringEmpty(attachcode)){attach_code = "";}else{attach_code = attachcode;}}
	public void setAttachName(String attachname){if(CommonUtil.isStringEmpty(attachname)){attach_name = "";}else{attach_name = attachname;}}
	/**
	 * Type is the only field whose empty default is "1" rather than "". An attachment set with an
	 * empty type therefore reads back as "1", while its other empty fields read back as "".
	 */
	public void setAttachType(String attachtype){if(CommonUtil.isStringEmpty(attachtype)){attach_type = "1";}else{attach_type = attachtype;}}
	public void setAttachDate(String attachdate){if(CommonUtil.isStringEmpty(attachdate)){attach_date = "";}else{attach_date = attachdate;}}
	public void setAttachStatus(String attachstatus){if(CommonUtil.isStringEmpty(attachstatus)){attach_status = "";}else{attach_status = attachstatus;}}
	public void setAttachMStatus(String attachmstatus){if(CommonUtil.isStringEmpty(attachmstatus)){attach_mstatus = "";}else{attach_mstatus = attachmstatus;}}
	public void setAttachRelateCode(String attachrelatecode){if(CommonUtil.isStringEmpty(attachrelatecode)){attach_relateCode = "";}else{attach_relateCode = attachrelatecode;}}
}
