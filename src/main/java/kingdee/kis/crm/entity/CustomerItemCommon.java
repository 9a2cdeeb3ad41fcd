/*
 * Holds one customer record together with the state of its logo image, building on the
 * asynchronous image support base class. The image ID, URL and bitmap exist both as fields of this
 * class and as same-named base-class fields. Every image setter writes both copies. Text getters
 * turn blank values into "" or "0", and boolean-like flags into "1"/"0" codes.
 */
package kingdee.kis.crm.entity;

import android.graphics.Bitmap;

import com.gzit.utils.StringUtils;
import com.kingdee.emp.commons.AsyncImageController;

import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;

public class CustomerItemCommon  extends AsyncImageController.AsynImageSupport {
	private static final long serialVersionUID = 1L;
	private String cust_code = "";				
	private String cust_helpcode = "";			
	private String cust_pic_fileName = "";		 
	private String cust_followup_id = "";		
	private String cust_name = "";				
	private String cust_phone = "";				 
	private String cust_addr = "";				 
	/**
	 * Code-valued fields start as numbers rather than "", so an untouched record reads mark,
	 * status and money as "0" and intent as "1".
	 */
	private String cust_mark = "0";				 
	private String cust_status = "0";			 //客户状态
	private String cust_money = "0";			 //客户销售总额
	private String cust_intent = "1";			 //意向度
	private String cust_followup_count = "";	 
	private String cust_followup_date = "";
	private String cust_updatetime = "";

	public boolean isLogoLoading = false;
	
	/**
	 * The bitmap is transient, which keeps it out of Java serialization. These public fields hide
	 * the base-class fields of the same names, which is why the setters also assign through super.
	 */
	public transient Bitmap imageBitmap;  
	public String imageID = "";
	public String imageUrl = "";
	
	public String getCustImageID(){return StringUtils.isBlank(imageID)?"":imageID;}  
	public void setCustImageID(String custimageID){
		if(CommonUtil.isStringEmpty(custimageID)){
			// An empty ID clears both ID copies but leaves the current image URL unchanged.
			this.imageID = super.imageID = "";
		}else{			
			// Fills the Const.DOWNLOADFILE_URL format with Const.MClOUD_IP, Const.CUST3GNO,
			// Const.APPID, the literal "1" and the ID with ".jpg" appended. For example, ID "123"
			// supplies "123.jpg" as the last argument.
			String tempUrl = String.format(Const.DOWNLOADFILE_URL, Const.MClOUD_IP,Const.CUST3GNO,Const.APPID,"1",custimageID+".jpg");				 
			setCustImageUrl(tempUrl);
			this.imageID = super.imageID = custimageID;  
		}
		}
	public String getCustImageUrl(){return StringUtils.isBlank(imageUrl)?"":imageUrl;}
	public void setCustImageUrl(String custImageUrl){
		if(CommonUtil.isStringEmpty(custImageUrl)){
			this.imageUrl = super.imageUrl = "";
		}else{
			this.imageUrl = super.imageUrl = custImageUrl;
		}
		}  
	/**
	 * Prefers this class's bitmap and falls back to the base-class field when it is null, so a
	 * bitmap that was assigned only to the base field is still returned.
	 */
	public Bitmap getCustImageBitmap(){return  imageBitmap!=null?imageBitmap:super.imageBitmap ;}
	public void setCustImageBitmap(Bitmap custImageBitmap){this.imageBitmap =super.imageBitmap = custImageBitmap;}
	
	public String getCustCode(){return StringUtils.isBlank(cust_code)?"":cust_code;}
	public String getCustHelpCode(){return StringUtils.isBlank(cust_helpcode)?"":cust_helpcode;}
	public String getCustPicFileName(){return StringUtils.isBlank(cust_pic_fileName)?"":cust_pic_fileName;}
	/**
	 * A blank follow-up ID or count reads as "0", while blank name, phone and address read as "".
	 */
	public String getFollowupId(){return StringUtils.isBlank(cust_followup_id) ? "0" : cust_followup_id;}
	public String getCustName(){return StringUtils.isBlank(cust_name)?"":cust_name;}
	public String getCustPhone(){return StringUtils.isBlank(cust_phone)?"":cust_phone;}
	public String getCustAddr(){return StringUtils.isBlank(cust_addr)?"":cust_addr;}
	public String getFollowupCount(){return StringUtils.isBlank(cust_followup_count) ? "0" : cust_followup_count;}
	/**
	 * Blank reads as "0", "true" as "1" and "false" as "0", ignoring case, and any other text is
	 * returned unchanged. For example, a mark cleared to "" by setCustMark reads as "0".
	 */
	public String getCustMark(){return StringUtils.isBlank(cust_mark)?"0":(cust_mark.equalsIgnoreCase("true")?"1":(cust_mark.equalsIgnoreCase("false"))?"0":cust_mark);}	
	public String getCustStatus(){return StringUtils.isBlank(cust_status)?"0":(cust_status.equalsIgnoreCase("true")?"1":(cust_status.equalsIgnoreCase("false"))?"0":cust_status);}	 
	public String getCustMoney(){return StringUtils.isBlank(cust_money) ? "0" : cust_money;}
	/**
	 * Intent uses the same mapping, so a blank intent reads as "0" even though the field
	 * initialiser and setCustIntent both default it to "1".
	 */
	public String getCustIntent(){return StringUtils.isBlank(cust_intent)?"0":(cust_intent.equalsIgnoreCase("true")?"1":(cust_intent.equalsIgnoreCase("false"))?"0":cust_intent);}	
	/**
	 * Returns the raw field with no blank check, unlike the neighbouring getters.
	 */
	public String getCustUpdateTime(){return cust_updatetime;}
	public String getFollowDate(){return StringUtils.isBlank(cust_followup_date)?"":cust_followup_date;}


	public void setCustCode(String custCode){if(CommonUtil.isStringEmpty(custCode)){cust_code = "";}else{cust_code = custCode;}}
	public void setCustHelpCode(String custHelpCode){if(CommonUtil.isStringEmpty(custHelpCode)){cust_helpcode = "";}else{cust_helpcode = custHelpCode;}}
	public void setCustPicFileName(String custPicFileName){if(CommonUtil.isStringEmpty(custPicFileName)){cust_pic_fileName = "";}else{cust_pic_fileName = custPicFileName;}}
	public void setFollowupId(String followupId){if(CommonUtil.isStringEmpty(followupId)){cust_followup_id = "";}else{cust_followup_id = followupId;}}
	public void setCustName(String custName){if(CommonUtil.isStringEmpty(custName)){cust_name = "";}else{cust_name = custName;}}
	public void setCustPhone(String custPhone){if(CommonUtil.isStringEmpty(custPhone)){cust_phone = "";}else{cust_phone = custPhone;}}
	public void setCustAddr(String custAddr){if(CommonUtil.isStringEmpty(custAddr)){cust_addr = "";}else{cust_addr = custAddr;}}
	public void setFollowupCount(String followupCount){if(CommonUtil.isStringEmpty(followupCount)){cust_followup_count = "";}else{cust_followup_count = followupCount;}}
	public void setCustMark(String custMark){if(CommonUtil.isStringEmpty(custMark)){cust_mark = "";}else{cust_mark = custMark;}}
	public void setCustStatus(String custStatus){if(CommonUtil.isStringEmpty(custStatus)){cust_status = "";}else{cust_status = custStatus;}}
	/**
	 * Empty money and intent are stored as "0" and "1". Empty mark and status, by contrast, are
	 * stored as "" and only become "0" when read.
	 */
	public void setCustMoney(String custMoney){if(CommonUtil.isStringEmpty(custMoney)){cust_money = "0";}else{cust_money = custMoney;}}
	public void setCustIntent(String custIntent){if(CommonUtil.isStringEmpty(custIntent)){cust_intent = "1";}else{cust_intent = custIntent;}}
	public void setCustUpdateTime(String custUpdateTime){if(CommonUtil.isStringEmpty(custUpdateTime)){cust_updatetime = "";}else{cust_updatetime = custUpdateTime;}}
	public void setFollowDate(String followupDate){if(CommonUtil.isStringEmpty(followupDate)){cust_followup_date = "";}else{cust_followup_date = followupDate;}}
}
