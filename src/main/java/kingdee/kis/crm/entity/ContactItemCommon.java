/*
 * Carries one contact record as string fields. Most setters store their argument, or "" when
 * CommonUtil.isStringEmpty reports it empty, and most getters return the stored text as is. The
 * main-contact and status getters instead turn boolean-like text into "1" or "0" codes when the
 * value is read.
 */
package kingdee.kis.crm.entity;

import com.gzit.utils.StringUtils;

import kingdee.kis.crm.api.CommonUtil;

public class ContactItemCommon {
	private String cont_code = "";				//联系人代码
	private String cont_custcode = "";			//所属客户ID
	private String cont_helpcode = "";			//联系人助记码
	private String cont_tel = "";				//办公电话
	private String cont_mobiletel = "";			//移动电话
	private String cont_qq = "";				//联系人QQ
	private String cont_name = "";				//联系人姓名
	private String cont_fax = "";				//联系人传真
	private String cont_post = "";				//岗位
	private String cont_ismaincont = "";        //是否主用户表示【0 否 1 是】	
	private String cont_cardId = "";			//联系人名片ID
	private String cont_cardFileName = "";		//名片文件名
	private String cont_status = "";            //状态
	private String cont_mail = "";				//联系人邮箱
	
	/**
	 * The plain getters return the stored value directly. The initialisers and the normalising
	 * setters keep these fields non-null, but setContIsMainCont does not normalise, so
	 * cont_ismaincont alone can hold whatever the caller passed.
	 */
	public String getContCode(){return cont_code;}
	public String getContCustCode(){return cont_custcode;}
	public String getContHelpCode(){return cont_helpcode;}
	public String getContTel(){return cont_tel;}
	public String getContMobileTel(){return cont_mobiletel;}
	public String getContQQ(){return cont_qq;}
	public String getContName(){return cont_name;}
	public String getContFax(){return cont_fax;}
	public String getContMail(){return cont_mail;}
	public String getContPost(){return cont_post;}
	/**
	 * A value that StringUtils.isBlank reports blank reads as "0", "true" reads as "1" and "false"
	 * reads as "0", ignoring case. Any other text passes through unchanged: for example, "TRUE"
	 * reads as "1" and "2" reads as "2".
	 */
	public String getContIsMainCont(){return StringUtils.isBlank(cont_ismaincont)?"0":(cont_ismaincont.equalsIgnoreCase("true")?"1":(cont_ismaincont.equalsIgnoreCase("false"))?"0":cont_ismaincont);}
	public String getContCardId(){return cont_cardId;}
	public String getContCardFileName(){return cont_cardFileName;} 
	/**
	 * Applies the same mapping as getContIsMainCont, so a status cleared to "" by setContStatus
	 * reads back as "0".
	 */
	public String getContStatus(){return StringUtils.isBlank(cont_status)?"0":(cont_status.equalsIgnoreCase("true")?"1":(cont_status.equalsIgnoreCase("false"))?"0":cont_status);}
	
	public void setContStatus(String condStatus){if(CommonUtil.isStringEmpty(condStatus)){cont_status = "";}else{cont_status = condStatus;}}
	public void setContCardId(String condCardId){if(CommonUtil.isStringEmpty(condCardId)){cont_cardId = "";}else{cont_cardId = condCardId;}}
	public void setContCardFileName(String condCardFileName){if(CommonUtil.isStringEmpty(condCardFileName)){cont_cardFileName = "";}else{cont_cardFileName = condCardFileName;}}
	/**
	 * Unlike the other setters, this one stores the argument without swapping an empty value for
	 * "". The blank check in getContIsMainCont is what turns such a value into "0".
	 */
	public void setContIsMainCont(String isMainCont){cont_ismaincont  = isMainCont;}
	public void setContPost(String contPost){if(CommonUtil.isStringEmpty(contPost)){cont_post = "";}else{cont_post = contPost;}}
	public void setContFax(String contFax){if(CommonUtil.isStringEmpty(contFax)){cont_fax = "";}else{cont_fax = contFax;}}
	public void setContMail(String contMail){if(CommonUtil.isStringEmpty(contMail)){cont_mail = "";}else{cont_mail = contMail;}}
	public void setContName(String contName){if(CommonUtil.isStringEmpty(contName)){cont_name = "";}else{cont_name = contName;}}
	public void setContQQ(String contQQ){if(CommonUtil.isStringEmpty(contQQ)){cont_qq = "";}else{cont_qq = contQQ;}}
	public void setContTel(String contTel){if(CommonUtil.isStringEmpty(contTel)){cont_tel = "";}else{cont_tel = contTel;}}
	public void setContMobileTel(String contMobileTel){if(CommonUtil.isStringEmpty(contMobileTel)){cont_mobiletel = "";}else{cont_mobiletel = contMobileTel;}}
	public void setContCode(String contCode){if(CommonUtil.isStringEmpty(contCode)){cont_code = "";}else{cont_code = contCode;}}
	public void setContCustCode(String contCustCode){if(CommonUtil.isStringEmpty(contCustCode)){cont_custcode = "";}else{cont_custcode = contCustCode;}}
	public void setContHelpCode(String contHelpCode){if(CommonUtil.isStringEmpty(contHelpCode)){cont_helpcode = "";}else{cont_helpcode = contHelpCode;}}
}
