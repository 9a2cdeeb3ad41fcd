/*
 * Holds one customer follow-up record: text fields for the customer, contact, status, dates and
 * count, plus an optional picture and voice clip. Every string setter stores the empty string for
 * input that CommonUtil.isStringEmpty reports empty, so most getters return the stored text as is.
 * The picture and clip are set by ID: setFollowImageID and setAudioId format a download URL from
 * the ID with Const values and store it through setFollowImageUrl or setFollowAudioUrl. The
 * picture ID, URL and bitmap live both in this class's fields and in same-named fields inherited
 * from AsyncImageController.AsynImageSupport, so the two copies must always be changed together.
 */
package kingdee.kis.crm.entity;

import android.graphics.Bitmap;
import android.net.Uri;

import com.gzit.utils.StringUtils;
import com.kingdee.emp.commons.AsyncImageController;

import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;

/**
 * 客户跟进对象
 * 
 * 
 * 
 */
public class FollowupItemCommon extends AsyncImageController.AsynImageSupport {

	/**
	 * 跟进单号
	 */
	private String m_followCode = "";
	/**
	 * 客户代码
	 */
	private String m_custCode = "";
	/**
	 * 客户分级ID
	 */
	private String m_custMark = "0";
	/**
	 * 执行状态
	 */
	private String m_status = "";
	/**
	 * 客户名称
	 */
	private String m_custName = "";
	/**
	 * 名片名字
	 */
	private String m_custLogoName = "";
	/**
	 * 客户地址
	 */
	private String m_custAddr = "";
	/**
	 * 联系人代码
	 */
	private String m_contCode = "";
	/**
	 * 联系人姓名
	 */
	private String m_contName = "";
	/**
	 * 跟进明细
	 */
	private String m_followMsgTxt = "";
	/**
	 * 跟进次数
	 */
	private String m_followCount = "0";
	/**
	 * 跟进日期
	 */
	private String m_followDate = "";
	/**
	 * 操作时间
	 */
	private String m_operateDate = "";

	/**
	 * 录音名称
	 */
	private String m_audioName = "";

	/**
	 * 录音ID
	 */
	public String audioID = "";

	/**
	 * 录音Uri
	 */
	public Uri audioUri = null;

	/**
	 * 录音访问URL
	 */
	public String audioUrl = "";

	/**
	 * 录音秒数
	 */
	private String m_Duration = "";

	/**
	 * 图片名称
	 */
	private String m_imageName = "";

	/**
	 * 图片ID
	 */
	public String imageID = "";

	/**
	 * 图片URL
	 */
	public String imageUrl = "";

	/**
	 * 图片
	 */
	public transient Bitmap imageBitmap;

	/**
	 * 是否图片正在下载
	 */
	public boolean isImageLoading = false;

	/**
	 * 是否话音正在下载
	 */
	public boolean isAudioLoading = false;

	/**
	 * 获取跟进语音访问URL
	 * 
	 * @return
	 */
	public String getFollowAudioUrl() {
		// audioUrl is public and can be assigned directly, bypassing setFollowAudioUrl, so the
		// getter checks it again and returns the empty string when StringUtils.isBlank reports it
		// blank.
		String returnStr = "";
		if (StringUtils.isBlank(audioUrl)) {
			return returnStr;
		} else {
			return audioUrl;
		}
	}

	/**
	 * 设置跟进语音访问URL
	 * 
	 * @param followAudioUrl
	 */
	public void setFollowAudioUrl(String followAudioUrl) {
		if (CommonUtil.isStringEmpty(followAudioUrl)) {
			this.audioUrl = "";
		} else {
			this.audioUrl = followAudioUrl;
		}
	}

	/**
	 * 获取语音录制时间
	 * 
	 * @return
	 */
	public String getAudioDuration() {
		String returnStr = "";
		if (StringUtils.isBlank(m_Duration)) {
			return returnStr;
		} else {
			return m_Duration;
		}
	}

	/**
	 * 设置语音录制时间（毫秒），保存为两位秒数
	 * 
	 * @param audioDurationSec
	 */
	public void setAudioDuration(int audioDurationSec) {
		// Although the parameter is named in seconds, the value is treated as milliseconds and
		// stored as whole seconds, padded to two digits and followed by a double-quote character.
		// Example: 7500 gives 7 and is stored as 07 plus the quote, and 45000 is stored as 45 plus
		// the quote. Zero and anything over 60000 store 00 plus the quote.
		if (audioDurationSec == 0 || audioDurationSec > 60000) {
			this.m_Duration = "00\"";
		} else {
			String resultSecondStr = "";
			// Integer division drops the remainder, so 9999 becomes 9, not 10. Exactly 60000
			// passes the range check and gives 60.
			int resultSecond = audioDurationSec / 1000;
			if (resultSecond <= 9) {
				resultSecondStr = "0" + String.valueOf(resultSecond) + "\"";
			} else {
				resultSecondStr = String.valueOf(resultSecond) + "\"";
			}
			this.m_Duration = resultSecondStr;
		}
	}

	/**
	 * 获取语音Uri
	 * 
	 * @return
	 */
	public Uri getAudioUri() {
		return audioUri;
	}

	/**
	 * 设置语音Uri
	 * 
	 * @param tempAudioUri
	 */
	public void setAudioUri(Uri tempAudioUri) {
		this.audioUri = tempAudioUri;
	}

	/**
	 * 获取跟进动作图片ID
	 * 
	 * @return
	 */
	public String getFollowImageID() {
		// The unqualified name reads only this class's imageID, which hides the inherited one. A
		// blank value assigned directly to the public field comes back as the empty string.
		String returnStr = "";
		if (StringUtils.isBlank(imageID)) {
			return returnStr;
		} else {
			return imageID;
		}
	}

	/**
	 * 设置跟进动作图片ID
	 * 
	 * @param followimageID
	 */
	public void setFollowImageID(String followimageID) {
		// An empty ID clears both ID copies but leaves any image URL set earlier in place.
		if (CommonUtil.isStringEmpty(followimageID)) {
			this.imageID = "";
			super.imageID = "";
		} else {
			// The URL is built from the ID plus the .jpg suffix and the argument "1". setAudioId
			// uses "2" and .amr with the same format string. The URL is stored before the IDs, so
			// both URL copies match the new ID.
			String tempUrl = String.format(Const.DOWNLOADFILE_URL,
					Const.MClOUD_IP, Const.CUST3GNO, Const.APPID, "1",
					followimageID + ".jpg");
			setFollowImageUrl(tempUrl);
			this.imageID = followimageID;
			super.imageID = followimageID;
		}
	}

	/**
	 * 获取跟进图片访问URL
	 * 
	 * @return
	 */
	public String getFollowImageUrl() {
		String returnStr = "";
		if (StringUtils.isBlank(imageUrl)) {
			return returnStr;
		} else {
			return imageUrl;
		}
	}

	/**
	 * 设置跟进图片访问URL
	 * 
	 * @param followImageUrl
	 */
	public void setFollowImageUrl(String followImageUrl) {
		// Both this class's imageUrl and the inherited one are written, because the fields shadow
		// each other. Assigning only one would leave the two copies differing.
		if (CommonUtil.isStringEmpty(followImageUrl)) {
			this.imageUrl = "";
			super.imageUrl = "";
		} else {
			this.imageUrl = followImageUrl;
			super.imageUrl = followImageUrl;
		}
	}

	/**
	 * 获取图片
	 * 
	 * @return
	 */
	public Bitmap getFollowImageBitmap() {
		// Prefers this class's bitmap and falls back to the inherited field, so a bitmap present
		// only in the parent copy is still returned. The result is null when both are null.
		if (this.imageBitmap != null) {
			return imageBitmap;
		} else {
			return super.imageBitmap;
		}
	}

	/**
	 * 设置图片
	 * 
	 * @param followImageBitmap
	 */
	public void setFollowImageBitmap(Bitmap followImageBitmap) {
		// Both copies are set so either lookup path sees the same bitmap. Passing null clears
		// both.
		this.imageBitmap = followImageBitmap;
		super.imageBitmap = followImageBitmap;
	}

	/**
	 * 设置跟进动作图片名称
	 * 
	 * @param followImageName
	 */
	public void setFollowImageName(String followImageName) {
		if (CommonUtil.isStringEmpty(followImageName)) {
			this.m_imageName = "";
		} else {
			this.m_imageName = followImageName;
		}
	}

	/**
	 * 设置跟进语音名称
	 * 
	 * @param followAudioName
	 */
	public void setFollowAudioName(String followAudioName) {
		if (CommonUtil.isStringEmpty(followAudioName)) {
			this.m_audioName = "";
		} else {
			this.m_audioName = followAudioName;
		}
	}

	/**
	 * 设置跟进单号
	 * 
	 * @param followcode
	 */
	public void setFollowCode(String followcode) {
		if (CommonUtil.isStringEmpty(followcode)) {
			this.m_followCode = "";
		} else {
			this.m_followCode = followcode;
		}
	}

	/**
	 * 设置执行状态
	 * 
	 * @param status
	 */
	public void setStatus(String status) {
		if (CommonUtil.isStringEmpty(status)) {
			this.m_status = "";
		} else {
			this.m_status = status;
		}
	}

	/**
	 * 设置客户代码
	 * 
	 * @param custCode
	 */
	public void setCustCode(String custCode) {
		if (CommonUtil.isStringEmpty(custCode)) {
			this.m_custCode = "";
		} else {
			this.m_custCode = custCode;
		}
	}

	/**
	 * 设置客户名片图片名称
	 * 
	 * @param custLogoName
	 */
	public void setCustLogoName(String custLogoName) {
		if (CommonUtil.isStringEmpty(custLogoName)) {
			this.m_custLogoName = "";
		} else {
			this.m_custLogoName = custLogoName;
		}
	}

	/**
	 * 设置联系人代码
	 * 
	 * @param contCode
	 */
	public void setContCode(String contCode) {
		if (CommonUtil.isStringEmpty(contCode)) {
			this.m_contCode = "";
		} else {
			this.m_contCode = contCode;
		}
	}

	/**
	 * 设置联系人名称
	 * 
	 * @param contName
	 */
	public void setContName(String contName) {
		if (CommonUtil.isStringEmpty(contName)) {
			this.m_contName = "";
		} else {
			this.m_contName = contName;
		}
	}

	/**
	 * 设置客户名称
	 * 
	 * @param custName
	 */
	public void setCustName(String custName) {
		if (CommonUtil.isStringEmpty(custName)) {
			this.m_custName = "";
		} else {
			this.m_custName = custName;
		}
	}

	/**
	 * 设置客户地址
	 * 
	 * @param custAddr
	 */
	public void setCustAddr(String custAddr) {
		if (CommonUtil.isStringEmpty(custAddr)) {
			this.m_custAddr = "";
		} else {
			this.m_custAddr = custAddr;
		}
	}

	/**
	 * 设置客户分级ID
	 * 
	 * @param custMark
	 */
	public void setCustMark(String custMark) {
		// Empty input stores the empty string, not the initial "0".
		if (CommonUtil.isStringEmpty(custMark)) {
			this.m_custMark = "";
		} else {
			this.m_custMark = custMark;
		}
	}

	/**
	 * 设置跟进明细
	 * 
	 * @param followMsgTxt
	 */
	public void setFollowMsgTxt(String followMsgTxt) {
		if (CommonUtil.isStringEmpty(followMsgTxt)) {
			this.m_followMsgTxt = "";
		} else {
			this.m_followMsgTxt = followMsgTxt;
		}
	}

	/**
	 * 设置跟进次数
	 * 
	 * @param followCount
	 */
	public void setFollowCount(String followCount) {
		// Empty input stores the empty string, not the initial "0".
		if (CommonUtil.isStringEmpty(followCount)) {
			this.m_followCount = "";
		} else {
			this.m_followCount = followCount;
		}
	}

	/**
	 * 设置跟进日期
	 * 
	 * @param followDate
	 */
	public void setFollowDate(String followDate) {
		if (CommonUtil.isStringEmpty(followDate)) {
			this.m_followDate = "";
		} else {
			String returnDate = "";
			// A value without a space gets a midnight time of day appended, so date-only input is
			// stored with " 00:00:00" after it. A value that already contains a space is stored
			// untouched.
			if (!followDate.contains(" ")) {
				returnDate = followDate + " 00:00:00";
			} else {
				returnDate = followDate;
			}
			this.m_followDate = returnDate;
		}
	}

	/**
	 * 设置操作时间
	 * 
	 * @param operateDate
	 */
	public void setOperateDate(String operateDate) {
		if (CommonUtil.isStringEmpty(operateDate)) {
			this.m_operateDate = "";
		} else {
			this.m_operateDate = operateDate;
		}
	}

	/**
	 * 设置客户跟进语音ID
	 * 
	 * @param tempAudioId
	 */
	public void setAudioId(String tempAudioId) {
		// An empty ID clears only audioID, and the URL from an earlier ID stays. Otherwise the ID
		// is stored first, then the .amr download URL is formatted and passed through
		// setFollowAudioUrl.
		if (CommonUtil.isStringEmpty(tempAudioId)) {
			this.audioID = "";
		} else {
			this.audioID = tempAudioId;
			String tempUrl = String.format(Const.DOWNLOADFILE_URL,
					Const.MClOUD_IP, Const.CUST3GNO, Const.APPID, "2",
					tempAudioId + ".amr");
			setFollowAudioUrl(tempUrl);
		}
	}

	/**
	 * 获取跟进动作图片名称
	 * 
	 * @return
	 */
	public String getFollowImageName() {
		// Returned without the blank check the media URL and ID getters make. setFollowImageName
		// already stores empty input as the empty string.
		return m_imageName;
	}

	/**
	 * 获取跟进语音名称
	 * 
	 * @return
	 */
	public String getFollowAudioName() {
		return m_audioName;
	}

	/**
	 * 获取客户跟进单号
	 * 
	 * @return
	 */
	public String getFollowCode() {
		return m_followCode;
	}

	/**
	 * 获取客户代码
	 * 
	 * @return
	 */
	public String getCustCode() {
		return m_custCode;
	}

	/**
	 * 获取联系人代码
	 * 
	 * @return
	 */
	public String getContCode() {
		return m_contCode;
	}

	/**
	 * 获取联系人名称
	 * 
	 * @return
	 */
	public String getContName() {
		return m_contName;
	}

	/**
	 * 获取执行状态
	 * 
	 * @return
	 */
	public String getStatus() {
		return m_status;
	}

	/**
	 * 获取客户名称
	 * 
	 * @return
	 */
	public String getCustName() {
		return m_custName;
	}

	/**
	 * 获取客户地址
	 * 
	 * @return
	 */
	public String getCustAddr() {
		return m_custAddr;
	}

	/**
	 * 获取客户名片名称
	 * 
	 * @return
	 */
	public String getCustLogoName() {
		return m_custLogoName;
	}

	/**
	 * 获取客户分级ID
	 * 
	 * @return
	 */
	public String getCustMark() {
		return m_custMark;
	}

	/**
	 * 获取客户跟进跟进明细
	 * 
	 * @return
	 */
	public String getFollowMsgTxt() {
		return m_followMsgTxt;
	}

	/**
	 * 获取客户跟进次数
	 * 
	 * @return
	 */
	public String getFollowCount() {
		return m_followCount;
	}

	/**
	 * 获取客户跟进日期
	 * 
	 * @return
	 */
	public String getFollowDate() {
		return m_followDate;
	}

	/**
	 * 获取操作时间
	 * 
	 * @return
	 */
	public String getOperateDate() {
		return m_operateDate;
	}

	/**
	 * 获取客户跟进语音ID
	 * 
	 * @return
	 */
	public String getAudioId() {
		// audioID is public, so this returns whatever was last assigned, including a directly
		// assigned null.
		return audioID;
	}

}
