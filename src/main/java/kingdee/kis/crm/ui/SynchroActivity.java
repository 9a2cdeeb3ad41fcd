/*
 * Fragment screen that runs a two-phase data synchronisation. A background thread first checks the
 * network and then pushes unsent local attachments, customers and follow-ups to the server. It
 * then downloads customers, contacts, follow-ups, attachments and follow-up/attachment links page
 * by page into jsEntitys, and writes them into a second database file in one transaction. The
 * worker thread never touches views: it calls sendMsg, and msgHander on the main thread maps each
 * message code to a step-row style, a status line, the finished state or the error dialog. A Timer
 * posts animation ticks every 600 ms whose direction follows m_currLoadState. The database file
 * alternates between Const.DB_FILE_PATH and Const.DB_FILE_PATH_NEW, and the previous file is
 * deleted only when the whole download succeeds.
 */
package kingdee.kis.crm.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gzit.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kingdee.kis.crm.R;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.entity.AttachItemCommon;
import kingdee.kis.crm.entity.JSonDataEntity;

public class SynchroActivity extends Fragment{
	
	public enum DownLoadType{
		/**下载客户**/
		DOWN_CUST,
		/**下载联系人**/
		DOWN_CONT,
		/**下载跟进信息**/
		DOWN_FOLLOW,
		/**下载附件信息**/
		DOWN_ATTACH,
		/**下载跟进附件关联信息**/
		DOWN_FOLLOW_ATTACH
		
	}
	
	/**
	 * Result of the download chain. It is reset to true at each start and set false by a failed
	 * stage, a thrown exception or the handler's error case. downLoadDatas reads it to decide
	 * whether the new database file is kept.
	 */
	private boolean continueDown = true;
	private Button bt_synchro_return;
	private Button bt_synchro_begin;
	
	private RelativeLayout rl_syn_netandlogin;
	private RelativeLayout rl_syn_upload;
	private RelativeLayout rl_syn_downcust;
	private RelativeLayout rl_syn_downcont;
	private RelativeLayout rl_syn_downfollow;
	private RelativeLayout rl_syn_downattach;
	private RelativeLayout rl_synchro_animshow;
	
	private TextView tv_syn_netandlogin_st;
	private TextView tv_syn_upload_st;
	private TextView tv_syn_downcust_st;
	private TextView tv_syn_downcont_st;
	private TextView tv_syn_downfollow_st;
	private TextView tv_syn_downattach_st;
	
	private TextView tv_synchro_msg;
	private TextView tv_synchro_lastdate;
	
	private ImageView syn_anim1;
	private ImageView syn_anim2;
	private ImageView syn_anim3;
	private ImageView syn_anim4;
	private ImageView syn_anim5;
	
	/**
	 * True from the start of dataSynchro until the handler processes the completion or error
	 * message. Exposed through isLoading and cleared in onDestroy.
	 */
	private boolean m_isLoding=false;
	
	/**
	 * Created anew in each dataSynchro run and cancelled on completion, on error and in onDestroy.
	 */
	private Timer m_synchro_timer;
	/**
	 * Page most recently read by a download method, shared by all five of them. Each method resets
	 * it to null before requesting its first page.
	 */
	private JSonDataEntity jSonEntity=null;
	
	/**
	 * Every downloaded page in download order, each tagged with an operation type ("cust", "cont",
	 * "foll", "att", "follatt"). saveDownLoadDatas uses the tag to pick the insert routine and
	 * clears the list afterwards.
	 */
	private List<JSonDataEntity> jsEntitys=new ArrayList<JSonDataEntity>();
	
    /**
     * Step-label text colours (in progress, done, error, ready) as ARGB ints passed to
     * setTextColor.
     */
    private int m_loadingColor=0xFF5A5A5A;
	private int m_loadedColor=0xFF0EB802;
	private int m_loadErrorColor=0xFFFD1F1F;
	private int m_loadReady=0xFFC8C7C7;
	private boolean m_isDestory=false;
	/**
	 * Read by the timer thread to choose the animation: 0 posts upload ticks, 1 posts download
	 * ticks, and -1 (idle) posts nothing.
	 */
	private int m_currLoadState=-1;/**0为上传本地数据中;1为下载服务器数据中**/
	/**
	 * Flipped on every animation tick so the title background alternates between the plain image
	 * and the upload or download image.
	 */
	private boolean m_isDefaultSytle=true;
	/**
	 * Animation frame index advanced by the timer thread (0 to 4, wrapping at 5) and read by the
	 * handler to decide which arrow image is visible.
	 */
	private int m_timeDuration=0;/**不可为负数*/
	
	/**
	 * When it equals "1", onActivityCreated starts a sync at once without a button tap.
	 */
	private String m_isSyn="";
	/**
	 * Told to refresh its customer list through callCustomList once a sync completes.
	 */
	private LeftMenuFragment m_leftFrag=null;

	public SynchroActivity(LeftMenuFragment leftFrag,String issyn){
		m_leftFrag=leftFrag;
		m_isSyn=issyn;
	}

	/**
	 * Used when the system re-creates the fragment, e.g. on rotation. Main.onCreate then replaces
	 * it with the customer list, so it starts no sync and needs neither argument.
	 */
	public SynchroActivity(){
	}
	@Override public View onCreateView(LayoutInflater inflater,
		ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up later through getActivity().findViewById in onActivityCreated, once
		// this layout is attached to the activity.
		return inflater.inflate(R.layout.synchro_layout,null);
	}
	
	/**
	 * Resets the destroyed flag, binds views and listeners, and shows the idle button. It also
	 * shows the last successful sync time, which downLoadDatas stores under "AppPreSYNCHRO", and
	 * hides that label when nothing is stored.
	 */
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		m_isDestory=false;
		initiaViewObjects();
		setCommonListener();
		
		tv_synchro_msg.setVisibility(View.GONE);
		setButtonText("开始同步数据");
		bt_synchro_begin.setBackgroundResource(R.drawable.btn_synchrobegin_bg);
		String lastdate=CommonUtil.GetKeySharedPreferencesStr(getActivity(), "AppPreSYNCHRO");
		if(StringUtils.isBlank(lastdate)==false){
			tv_synchro_lastdate.setText("更新时间:"+lastdate);
			tv_synchro_lastdate.setVisibility(View.VISIBLE);
		}else{
			tv_synchro_lastdate.setText("");
			tv_synchro_lastdate.setVisibility(View.GONE);
		}
		
		//data download
		if (StringUtils.isBlank(m_isSyn)==false  && m_isSyn.equals("1")){
			// Automatic start requested through the constructor's issyn argument.
			dataSynchro();
		}
	}

	/**
	 * Setting m_isDestory first makes sendMsg drop any further messages from a worker thread that
	 * is still running. The timer is cancelled so no more animation ticks are queued.
	 */
	public void onDestroy(){
		m_isDestory=true;
		m_isLoding=false;
		if(jsEntitys!=null){
			jsEntitys.clear();
			jsEntitys=null;
		}
		if(jSonEntity!=null){
			jSonEntity=null;
		}
		if(m_synchro_timer!=null){
			m_synchro_timer.cancel();
			m_synchro_timer=null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Restores the not-started background of all six step rows without touching their labels.
	 */
	void resumeSynItemsStyle(){
		rl_syn_netandlogin.setBackgroundResource(R.drawable.syn_fir_unbegin);
		rl_syn_upload.setBackgroundResource(R.drawable.syn_sec_unbegin);
		rl_syn_downcust.setBackgroundResource(R.drawable.syn_thi_unbegin);
		rl_syn_downcont.setBackgroundResource(R.drawable.syn_for_unbegin);
		rl_syn_downfollow.setBackgroundResource(R.drawable.syn_fif_unbegin);
		rl_syn_downattach.setBackgroundResource(R.drawable.syn_six_unbegin);
	}
	
	/**
	 * Looks views up through the host activity rather than this fragment's own view, so the ids
	 * must be unique in the activity's hierarchy. Must run before any style or handler method that
	 * uses these fields.
	 */
	void initiaViewObjects() {
		bt_synchro_return=(Button) getActivity().findViewById(R.id.bt_synchro_return);
		bt_synchro_begin=(Button) getActivity().findViewById(R.id.bt_synchro_begin);
		rl_syn_upload=(RelativeLayout) getActivity().findViewById(R.id.rl_syn_upload);
		rl_syn_downattach=(RelativeLayout) getActivity().findViewById(R.id.rl_syn_downattach);
		rl_syn_downcont=(RelativeLayout) getActivity().findViewById(R.id.rl_syn_downcont);
		rl_syn_downcust=(RelativeLayout) getActivity().findViewById(R.id.rl_syn_downcust);
		rl_syn_downfollow=(RelativeLayout) getActivity().findViewById(R.id.rl_syn_downfollow);
		rl_syn_netandlogin=(RelativeLayout) getActivity().findViewById(R.id.rl_syn_netandlogin);
		rl_synchro_animshow=(RelativeLayout) getActivity().findViewById(R.id.rl_synchro_animshow);
		
		tv_syn_downattach_st=(TextView) getActivity().findViewById(R.id.tv_syn_downattach_st);
		tv_syn_downcont_st=(TextView) getActivity().findViewById(R.id.tv_syn_downcont_st);
		tv_syn_downcust_st=(TextView) getActivity().findViewById(R.id.tv_syn_downcust_st);
		tv_syn_downfollow_st=(TextView) getActivity().findViewById(R.id.tv_syn_downfollow_st);
		tv_syn_netandlogin_st=(TextView) getActivity().findViewById(R.id.tv_syn_netandlogin_st);
		tv_syn_upload_st=(TextView) getActivity().findViewById(R.id.tv_syn_upload_st);
		
		tv_synchro_msg=(TextView) getActivity().findViewById(R.id.tv_synchro_msg);
		tv_synchro_lastdate=(TextView) getActivity().findViewById(R.id.tv_synchro_lastdate);
		
		syn_anim1=(ImageView) getActivity().findViewById(R.id.syn_anim1);
		syn_anim2=(ImageView) getActivity().findViewById(R.id.syn_anim2);
		syn_anim3=(ImageView) getActivity().findViewById(R.id.syn_anim3);
		syn_anim4=(ImageView) getActivity().findViewById(R.id.syn_anim4);
		syn_anim5=(ImageView) getActivity().findViewById(R.id.syn_anim5);
	}
	
	
	/**
	 * Each button gets its own ButtonClick, which dispatches on the clicked view's id.
	 */
	void setCommonListener() {
		bt_synchro_return.setOnClickListener(new ButtonClick());
		bt_synchro_begin.setOnClickListener(new ButtonClick());
	}
	
	@Override
	public void onResume() {
		// Lets sendMsg deliver messages again after the fragment returns to the foreground.
		m_isDestory=false;
		super.onResume();
	}
	
	public boolean isLoading() {
		return m_isLoding;
	}

	/**
	 * Enables or disables both buttons together, so the user can neither restart nor leave while a
	 * sync runs. The start button's background reflects the state.
	 */
	void setButtonsEnabled(boolean enabled){
		bt_synchro_begin.setEnabled(enabled);
		if(enabled){
			bt_synchro_begin.setBackgroundResource(R.drawable.green_bg);
		}else{
			bt_synchro_begin.setBackgroundResource(R.drawable.btn_synchroend_bg);
		}
		bt_synchro_return.setEnabled(enabled);
	}
	
	void setButtonText(String beginTxt) {
		bt_synchro_begin.setText(beginTxt);
	}
	
	/**
	 * Marks one step row as failed: its background goes back to not-started and its label becomes
	 * "出错了" in the error colour. rId is the row's layout id, carried as a string in message
	 * 0x005f. Ids that match no row are ignored.
	 */
	void setSynItemsError(int rId){
		switch (rId) {
		case R.id.rl_syn_netandlogin:
			rl_syn_netandlogin.setBackgroundResource(R.drawable.syn_fir_unbegin);
			tv_syn_netandlogin_st.setText("出错了");
			tv_syn_netandlogin_st.setTextColor(m_loadErrorColor);
			break;
		case R.id.rl_syn_upload:
			rl_syn_upload.setBackgroundResource(R.drawable.syn_sec_unbegin);
			tv_syn_upload_st.setText("出错了");
			tv_syn_upload_st.setTextColor(m_loadErrorColor);
			break;
		case R.id.rl_syn_downcust:
			rl_syn_downcust.setBackgroundResource(R.drawable.syn_thi_unbegin);
			tv_syn_downcust_st.setText("出错了");
			tv_syn_downcust_st.setTextColor(m_loadErrorColor);
			break;
		case R.id.rl_syn_downcont:
			rl_syn_downcont.setBackgroundResource(R.drawable.syn_for_unbegin);
			tv_syn_downcont_st.setText("出错了");
			tv_syn_downcont_st.setTextColor(m_loadErrorColor);
			break;
		case R.id.rl_syn_downfollow:
			rl_syn_downfollow.setBackgroundResource(R.drawable.syn_fif_unbegin);
			tv_syn_downfollow_st.setText("出错了");
			tv_syn_downfollow_st.setTextColor(m_loadErrorColor);
			break;
		case R.id.rl_syn_downattach:
			rl_syn_downattach.setBackgroundResource(R.drawable.syn_six_unbegin);
			tv_syn_downattach_st.setText("出错了");
			tv_syn_downattach_st.setTextColor(m_loadErrorColor);
			break;

		default:
			break;
		}
	}

	/**
	 * Resets all six rows to not-started with the ready label and colour. dataSynchro calls it
	 * only on a retry, because rows left over from a failed run still show their started or error
	 * styles.
	 */
	void setSynItemReadyBeginStyle(){
		rl_syn_netandlogin.setBackgroundResource(R.drawable.syn_fir_unbegin);
		tv_syn_netandlogin_st.setText("准备中");
		tv_syn_netandlogin_st.setTextColor(m_loadReady);
		rl_syn_upload.setBackgroundResource(R.drawable.syn_sec_unbegin);
		tv_syn_upload_st.setText("准备中");
		tv_syn_upload_st.setTextColor(m_loadReady);
		rl_syn_downcust.setBackgroundResource(R.drawable.syn_thi_unbegin);
		tv_syn_downcust_st.setText("准备中");
		tv_syn_downcust_st.setTextColor(m_loadReady);
		rl_syn_downcont.setBackgroundResource(R.drawable.syn_for_unbegin);
		tv_syn_downcont_st.setText("准备中");
		tv_syn_downcont_st.setTextColor(m_loadReady);
		rl_syn_downfollow.setBackgroundResource(R.drawable.syn_fif_unbegin);
		tv_syn_downfollow_st.setText("准备中");
		tv_syn_downfollow_st.setTextColor(m_loadReady);
		rl_syn_downattach.setBackgroundResource(R.drawable.syn_six_unbegin);
		tv_syn_downattach_st.setText("准备中");
		tv_syn_downattach_st.setTextColor(m_loadReady);
		
		rl_synchro_animshow.setBackgroundResource(R.drawable.syn_title_bg);
	}
	
	/**
	 * Target of message 0x0063: switches one row to its started background and its in-progress
	 * label.
	 */
	void setSynItemBeginStyle(int rId){
		switch (rId) {
		case R.id.rl_syn_netandlogin:
			rl_syn_netandlogin.setBackgroundResource(R.drawable.syn_fir_begin);
			tv_syn_netandlogin_st.setText("进行中");
			tv_syn_netandlogin_st.setTextColor(m_loadingColor);
			break;
		case R.id.rl_syn_upload:
			rl_syn_upload.setBackgroundResource(R.drawable.syn_sec_begin);
			tv_syn_upload_st.setText("进行中");
			tv_syn_upload_st.setTextColor(m_loadingColor);
			break;
		case R.id.rl_syn_downcust:
			rl_syn_downcust.setBackgroundResource(R.drawable.syn_thi_begin);
			tv_syn_downcust_st.setText("进行中");
			tv_syn_downcust_st.setTextColor(m_loadingColor);
			break;
		case R.id.rl_syn_downcont:
			rl_syn_downcont.setBackgroundResource(R.drawable.syn_for_begin);
			tv_syn_downcont_st.setText("进行中");
			tv_syn_downcont_st.setTextColor(m_loadingColor);
			break;
		case R.id.rl_syn_downfollow:
			rl_syn_downfollow.setBackgroundResource(R.drawable.syn_fif_begin);
			tv_syn_downfollow_st.setText("进行中");
			tv_syn_downfollow_st.setTextColor(m_loadingColor);
			break;
		case R.id.rl_syn_downattach:
			rl_syn_downattach.setBackgroundResource(R.drawable.syn_six_begin);
			tv_syn_downattach_st.setText("进行中");
			tv_syn_downattach_st.setTextColor(m_loadingColor);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only the label changes here; the started background set by setSynItemBeginStyle stays in
	 * place.
	 */
	void setSynItemEndStyle(int rId){
		switch (rId) {
		case R.id.rl_syn_netandlogin:
			tv_syn_netandlogin_st.setText("已完成");
			tv_syn_netandlogin_st.setTextColor(m_loadedColor);
			break;
		case R.id.rl_syn_upload:
			tv_syn_upload_st.setText("已完成");
			tv_syn_upload_st.setTextColor(m_loadedColor);
			break;
		case R.id.rl_syn_downcust:
			tv_syn_downcust_st.setText("已完成");
			tv_syn_downcust_st.setTextColor(m_loadedColor);
			break;
		case R.id.rl_syn_downcont:
			tv_syn_downcont_st.setText("已完成");
			tv_syn_downcont_st.setTextColor(m_loadedColor);
			break;
		case R.id.rl_syn_downfollow:
			tv_syn_downfollow_st.setText("已完成");
			tv_syn_downfollow_st.setTextColor(m_loadedColor);
			break;
		case R.id.rl_syn_downattach:
			tv_syn_downattach_st.setText("已完成");
			tv_syn_downattach_st.setTextColor(m_loadedColor);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs on the main thread, from the start button or onActivityCreated. It prepares the UI and
	 * starts the animation timer, then hands all network and database work to a new thread that
	 * reports back only through sendMsg.
	 */
	private void dataSynchro(){
		// The button text doubles as state: the error handler sets "重新同步", so only a retry after a
		// failure resets the step rows.
		if(bt_synchro_begin.getText().equals("重新同步")){
			setSynItemReadyBeginStyle();
		}
		setButtonsEnabled(false);
		continueDown=true;
		tv_synchro_lastdate.setText("");
	    tv_synchro_lastdate.setVisibility(View.GONE);
		tv_synchro_msg.setVisibility(View.VISIBLE);
		setButtonText("正在同步...");
		m_isLoding=true;
		
		// Ticks every 600 ms from time 0. Each tick posts 0x005c during upload or 0x005d during
		// download and advances the frame. Frames run 0,1,2,3,4,0, so one arrow sweep takes 5
		// ticks, or 3 seconds.
		m_synchro_timer=new Timer();
		m_timeDuration=0;
		m_synchro_timer.scheduleAtFixedRate(new TimerTask(){
			@Override
			public void run() {
				if(m_currLoadState==0){
					sendMsg("", 0x005c);
					m_timeDuration++;
					if(m_timeDuration==5){
						m_timeDuration=0;
					}
				}else if(m_currLoadState==1){
					sendMsg("", 0x005d);
					m_timeDuration++;
					if(m_timeDuration==5){
						m_timeDuration=0;
					}
				}
			}
		}, 0, 600);
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Entering the upload phase, so the timer's next tick draws upload frames.
				m_currLoadState=0;
				sendMsg("",0x005b);/**执行动画，由左向右走**/
				m_timeDuration=0;
				//先检测网络及登录状态
				sendMsg(String.valueOf(R.id.rl_syn_netandlogin),0x0063);//用于更改样式
				// On failure the network row is marked failed and 0x0062 ends the run with the
				// network layer's error text; no upload or download follows.
				if(!CommonUtil.connectNet()){
					sendMsg(String.valueOf(R.id.rl_syn_netandlogin),0x005f);
					sendMsg(Const.NETMSGDAL.getErrInfo(),0x0062);
				}else{
					sendMsg(String.valueOf(R.id.rl_syn_netandlogin),0x005e);
					//如果可以建立连接，则先将本地文件上传到服务端
					sendMsg(String.valueOf(R.id.rl_syn_upload),0x0063);
					//上传附件文件
					upLoadAttachToCloud();
					// Customers must upload before follow-ups, and both use one database handle
					// that is closed in finally. A failure in either posts the upload error and
					// stops the chain.
					boolean isUpLoadOk=false;
					SQLiteDatabase sqliteDB=Const.DBDAL.openDB();
					try {
						//上传客户信息
						isUpLoadOk=upLoadCustInforDatas(sqliteDB);
						if(isUpLoadOk){
							//上传跟进信息
							isUpLoadOk=upLoadFollowupInforDatas(sqliteDB);
							if(!isUpLoadOk){
								sendMsg(String.valueOf(R.id.rl_syn_upload),0x005f);
								sendMsg("本地数据上传失败",0x0062);
							}
						}else{
							sendMsg(String.valueOf(R.id.rl_syn_upload),0x005f);
							sendMsg("本地数据上传失败",0x0062);
						}
						
					} catch (Exception e) {
						// An exception from either upload counts as a failure, so the download
						// phase is skipped and the upload error is posted.
						isUpLoadOk=false;
						sendMsg(String.valueOf(R.id.rl_syn_upload),0x005f);
						sendMsg("本地数据上传失败",0x0062);
					} finally {
						sqliteDB.close();
					}
					
					// Only after a successful upload does the worker switch the timer to download
					// frames (state 1) and start downloading, so local changes are sent before the
					// local database is replaced.
					if(isUpLoadOk==true){//如果上传成功，则进入下一步
						sendMsg(String.valueOf(R.id.rl_syn_upload),0x005e);
						sendMsg("",0x005a);/**执行动画，由右向左走**/
						m_currLoadState=1;
						m_timeDuration=0;
						//到服务器下载数据到新的数据库
						downLoadDatas();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Reads the pending attachments over one short-lived connection, then uploads them one by one.
	 * Each attachment the server answers with "1" is marked status "0" through its own connection.
	 * Failures are neither reported nor counted. Progress is i*100/count before each upload, so 4
	 * attachments show 0, 25, 50 and 75%.
	 */
	void upLoadAttachToCloud(){
		List<AttachItemCommon> listAttachs=new ArrayList<AttachItemCommon>();
		SQLiteDatabase sqliteDB=Const.DBDAL.openDB();
		try{
			// If the query throws, the list stays empty and nothing is uploaded.
			listAttachs=Const.DBDAL.getUnCommitCloudAttachNames(sqliteDB);
		}catch(Exception ex){
			
		}finally{
			sqliteDB.close();
		}
		if(listAttachs.size()>0){
			int attCount=listAttachs.size();
			int tempValue;
			for(int i=0;i<attCount;i++){
				tempValue=i*100/attCount;
				sendMsg("正在上传附件数据..."+String.valueOf(tempValue)+"%",0x0060);
				AttachItemCommon tempAttachItem=listAttachs.get(i);
				if(Const.NETMSGDAL.upLoadAttachToCloud(tempAttachItem.getAttachCode(), tempAttachItem.getAttachName(), tempAttachItem.getAttachType()).equals("1")){
					SQLiteDatabase attachSqliteDB=Const.DBDAL.openDB();
					try{
						Const.DBDAL.updateAttachmentMStatus(attachSqliteDB,tempAttachItem.getAttachCode(), "0");
					}catch(Exception ex){
						
					}finally{
						attachSqliteDB.close();
					}
				}
			}
		}
	}
	
	/**
	 * Uploads every customer code with pending changes and stops at the first failed call; it also
	 * returns true when nothing is pending. After a successful call, a null reply entity or a
	 * result of 1 marks the customer, its contacts and its attachments as sent (status "0"). Any
	 * other result leaves them pending without failing the run.
	 */
	boolean upLoadCustInforDatas(SQLiteDatabase sqliteDB){
		boolean isUpLoadOk=true;
		boolean isUpLoadOkTmp=true;
		try {
			Map<String,String> codeMap=new HashMap<String,String>();
			//获取未上传的客户代码，并依次调用接口上传服务器
			codeMap=Const.DBDAL.getUnCommitCustomerCodes(sqliteDB);
			JSonDataEntity returnSonEntity=null;
			if(codeMap!=null && codeMap.size()>0){
				int upCount=0;
				int totalPages=codeMap.size();
				int tempValue;
				Iterator<Map.Entry<String,String>>iter = codeMap.entrySet().iterator();
				while(iter.hasNext()){
					upCount++;
					// Counted after incrementing, so 3 customers show 33, 66 and 100%.
					tempValue=upCount*100/totalPages;
					sendMsg("正在上传本地客户数据..."+String.valueOf(tempValue)+"%",0x0060);
					Map.Entry<String,String> entry=iter.next();
					String code=entry.getKey();
					// The upload goes by code alone; the status updates below use the caller's
					// sqliteDB handle.
					isUpLoadOkTmp=Const.DBDAL.upLoadCustomerInfor(code);
					if(isUpLoadOkTmp==false){
						isUpLoadOk=false;
						sendMsg(Const.NETMSGDAL.getErrInfo(),0x0060);
						break;
					}else{
						returnSonEntity=Const.DBDAL.getJSonDataEntity();
						if(returnSonEntity==null || returnSonEntity.getResult()==1){
							Const.DBDAL.updateCustomerStatus(sqliteDB, code, "0");
							//修改联系人的状态
							Const.DBDAL.updateContactStatusByCustCode(sqliteDB, code, "0");
							Const.DBDAL.updateAttachmentStatusByCustCode(sqliteDB,code,"0");
						}
					}
				}
			}
			return isUpLoadOk;
		}catch(Exception ex){
			// Any exception from the data layer becomes a false result for dataSynchro.
			Log.d("uploadErr",ex.getMessage());
			isUpLoadOk=false;
			return isUpLoadOk;
		}
	}
	
	/**
	 * Same loop as upLoadCustInforDatas, for follow-ups: it stops at the first failed call, and a
	 * null or result-1 reply marks the follow-up and its attachments as sent.
	 */
	boolean upLoadFollowupInforDatas(SQLiteDatabase sqliteDB){
		boolean isUpLoadOk=true;
		boolean isUpLoadOkTmp;
		try {
			Map<String,String> codeMap=new HashMap<String,String>();
			//获取未上传的跟进代码，并依次调用接口上传服务器
			codeMap=Const.DBDAL.getUnCommitFollowupCodes(sqliteDB);
			JSonDataEntity returnSonEntity;
			if(codeMap!=null && codeMap.size()>0){
				int upCount=0;
				int totalPages=codeMap.size();
				int tempValue;
				Iterator<Map.Entry<String,String>>iter = codeMap.entrySet().iterator();
				while(iter.hasNext()){
					upCount++;
					tempValue=upCount*100/totalPages;
					sendMsg("正在上传本地跟进数据..."+String.valueOf(tempValue)+"%",0x0060);
					Map.Entry<String,String> entry=iter.next();
					String code=entry.getKey();
					isUpLoadOkTmp=Const.DBDAL.upLoadFollowupInfor(code);
					if(isUpLoadOkTmp==false){
						isUpLoadOk=false;
						sendMsg(Const.NETMSGDAL.getErrInfo(),0x0060);
						break;
					}else{
						returnSonEntity=Const.DBDAL.getJSonDataEntity();
						if(returnSonEntity==null || returnSonEntity.getResult()==1){
							Const.DBDAL.updateFollowupStatus(sqliteDB, code, "0");
							Const.DBDAL.updateAttachmentStatusByFollowCode(sqliteDB,code,"0");
						}
					}
				}
			}
			return isUpLoadOk;
		}catch(Exception ex){
			isUpLoadOk=false;
			Log.d("uploadErr",ex.getMessage());
			return isUpLoadOk;
		}
	}
	
	/**
	 * Runs on the worker thread. It chooses a target file, points the data layer at it and
	 * initialises it. It then downloads the five data sets in a fixed order, each only if the
	 * previous one succeeded, buffering the pages in jsEntitys. The pages are saved, and the old
	 * file deleted, only when all five succeed.
	 */
	void downLoadDatas(){//下载数据，如果下载出现异常，则不会使用新载入的数据库，重新使用旧数据库
		sendMsg("正在下载数据...",0x0060);
		String tempFileName=Const.DB_FILE_PATH_NEW;
		String oldFileName=Const.DB_FILE_PATH;
		File dbfile=new File(Const.DB_FILE_PATH);
		File newdbfile=new File(Const.DB_FILE_PATH_NEW);

		// The second test wins when both files exist. With only DB_FILE_PATH present, the download
		// goes to DB_FILE_PATH_NEW; with DB_FILE_PATH_NEW present, it goes back to DB_FILE_PATH.
		// The two paths therefore alternate between successful runs.
		if(dbfile.exists()){
			tempFileName=Const.DB_FILE_PATH_NEW;
			oldFileName=Const.DB_FILE_PATH;
		}
		if(newdbfile.exists()){
			tempFileName=Const.DB_FILE_PATH;
			oldFileName=Const.DB_FILE_PATH_NEW;
		}
		//切换到新的数据库文件
		Const.DBDAL.setDataBaseName(tempFileName);
		//初始化数据库
		Const.DBDAL.initiaDataBase(getActivity());
		//初始化获取数据的pin包
		if(Const.getListInforJSonString.equals("")){
			// The request body is built once and cached in Const for later runs.
			Const.getListInforJSonString=Const.NETMSGDAL.createGetInforPro();
		}
		// Each stage marks its row started, downloads, then marks it done; a failure marks that
		// row failed and posts 0x0062. The attachment and follow-up/attachment link stages share
		// the attachment row, which is marked done only after saveDownLoadDatas has run.
		try {
			// Pages left from a failed run are dropped, so only this run's pages are saved.
			jsEntitys.clear();
			sendMsg(String.valueOf(R.id.rl_syn_downcust),0x0063);
			//下载客户数据
			continueDown=downLoadCustomerInfor();
			if(continueDown){//如果出错，则不继续
				sendMsg("客户数据本地存储中...",0x0060);
				sendMsg(String.valueOf(R.id.rl_syn_downcust),0x005e);
				sendMsg(String.valueOf(R.id.rl_syn_downcont),0x0063);
				continueDown=downLoadContactInfor();
				if(continueDown){//如果出错，则不继续
					sendMsg("联系人数据本地存储中...",0x0060);
					sendMsg(String.valueOf(R.id.rl_syn_downcont),0x005e);
					
					
					sendMsg(String.valueOf(R.id.rl_syn_downfollow),0x0063);
					continueDown=downLoadFollowupInfor();
					if(continueDown){//如果出错，则不继续
						sendMsg("跟进数据本地存储中...",0x0060);
						sendMsg(String.valueOf(R.id.rl_syn_downfollow),0x005e);
						
						sendMsg(String.valueOf(R.id.rl_syn_downattach),0x0063);
						continueDown=downLoadAttachInfor();
						if(continueDown){//如果出错，则不继续
							sendMsg("附件数据本地存储中...",0x0060);
							continueDown=downLoadFollowupAttachRelateInfor();
							if(continueDown){//如果出错，则不继续
								sendMsg("附件配置数据本地存储中...",0x0060);
								//将数据入库
								saveDownLoadDatas();
								sendMsg(String.valueOf(R.id.rl_syn_downattach),0x005e);
							}else{
								sendMsg(String.valueOf(R.id.rl_syn_downattach),0x005f);
								sendMsg("附件配置数据下载失败",0x0062);
							}
						}else{
							sendMsg(String.valueOf(R.id.rl_syn_downattach),0x005f);
							sendMsg("下载附件数据失败",0x0062);
						}
					}else{
						sendMsg(String.valueOf(R.id.rl_syn_downfollow),0x005f);
						sendMsg("下载跟进数据失败",0x0062);
					}
				}else{
					sendMsg(String.valueOf(R.id.rl_syn_downcont),0x005f);
					sendMsg("下载联系人数据失败",0x0062);
				}
			}else{
				sendMsg(String.valueOf(R.id.rl_syn_downcust),0x005f);
				sendMsg("下载客户数据失败",0x0062);
			}
		} catch (Exception e) {
			// An exception abandons the new file and posts the error, like a failed stage does.
			continueDown=false;
			sendMsg("下载数据失败",0x0062);
		}
		
		// On success the old file is deleted and the time is stored under "AppPreSYNCHRO" for
		// onActivityCreated. On failure the data layer is pointed back at the old file and the
		// partly filled new one is removed.
		if(continueDown==true){
			deleteDataBase(oldFileName);
			//记下最后的同步时间
        	SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
        	Date curDate=new Date(System.currentTimeMillis());
        	String dateStr=formatter.format(curDate);
            CommonUtil.SetKeySharedPreferences(getActivity(), "AppPreSYNCHRO", dateStr);
		}else{
			//将数据库文件名设置回原来的数据库
			Const.DBDAL.setDataBaseName(oldFileName);
			deleteDataBase(tempFileName);
		}
		
		if(continueDown){//如果下载成功则发送消息
			// Posted only after the file switch is settled, so the completion handler and the left
			// menu's reload see the final database.
			sendMsg("",0x0061);
		}
		
	}

	/**
	 * Copies the bundled empty database from the raw resource custdata to dbFilePath when that
	 * file doesn't exist; an existing file is left as it is.
	 */
	void initiaNewDataBase(String dbFilePath){
		//目标文件不存在时，从资源中拷贝一份空数据库
		File file=new File(dbFilePath);
		if(!file.exists()){
			InputStream in=this.getResources().openRawResource(R.raw.custdata);
			CommonUtil.copyFile(in, dbFilePath);
		}
	}
	
	/**
	 * A path with no file is simply skipped.
	 */
	void deleteDataBase(String dbFilePath) {
		File file=new File(dbFilePath);
		if(file.exists()){
			CommonUtil.deleteFile(dbFilePath);
		}
	}
	
	/**
	 * Writes every buffered page inside one transaction into the database the data layer currently
	 * points at. An insert that throws leaves setTransactionSuccessful uncalled, so finally rolls
	 * the transaction back, and the exception goes on to downLoadDatas, which reports it. Pages are
	 * dispatched by their lower-cased operation type, and unknown types are skipped. jsEntitys is
	 * cleared in finally.
	 */
	public void saveDownLoadDatas(){
		String opType="";
		SQLiteDatabase downSqliteDB=Const.DBDAL.openDB();
		try{
			downSqliteDB.beginTransaction();
			int tempLength=jsEntitys.size();
			for(int i=0;i<tempLength;i++){
				opType=jsEntitys.get(i).getOperationType();
				opType=opType.toLowerCase();
				// Pages are inserted in download order: customers, contacts, follow-ups,
				// attachments, then links.
				if(opType.equals("cust")){
					Const.DBDAL.downLoadCustomerInforIntoDB(downSqliteDB,jsEntitys.get(i));
				}else if(opType.equals("cont")){
					Const.DBDAL.downLoadContactInforIntoDB(downSqliteDB,jsEntitys.get(i));
				}else if(opType.equals("foll")){
					Const.DBDAL.downLoadFollowInforIntoDB(downSqliteDB,jsEntitys.get(i));
				}else if(opType.equals("att")){
					Const.DBDAL.downLoadAttachInforIntoDB(downSqliteDB,jsEntitys.get(i));
				}else if(opType.equals("follatt")){
					Const.DBDAL.downLoadFollowAttachInforIntoDB(downSqliteDB,jsEntitys.get(i));
				}
			}
			downSqliteDB.setTransactionSuccessful();
		}catch(Exception ex){
			throw ex;
		}finally{
			if(downSqliteDB != null){
				downSqliteDB.endTransaction();
				downSqliteDB.close();
			}
			jsEntitys.clear();
		}
	}
	
	/**
	 * 下载客户数据，第一次从1开始，之后从第二页开始
	 * @return 下载成功返回true
	 */
	boolean downLoadCustomerInfor(){
		// Page 1 is requested alone because its reply carries the total page count. Returns false
		// on a failed request, a null entity or a result of 0, posting the error text as status. A
		// total of 0 or less counts as success with nothing buffered. Progress for page i is
		// i*100/total, so 4 pages show 25, 50, 75 and 100%.
		boolean downLoadError=false;
		//先下载第一页数据
		boolean getCustOk=Const.NETMSGDAL.getCustomerInfor(1);
		jSonEntity=null;
		if(getCustOk){
			jSonEntity=Const.NETMSGDAL.getJSonDataEntity();
		}
		if(jSonEntity==null){
			sendMsg(Const.NETMSGDAL.getErrInfo(),0x0060);
			downLoadError=true;
		}else if(jSonEntity.getResult()==0){
			downLoadError=true;
			sendMsg(jSonEntity.getErrMsg(),0x0060);
		}else{
			int tempValue;
			int custTotalPages=jSonEntity.getTotalPage();
			if(custTotalPages>0){
				jSonEntity.setOperationType("cust");
				jsEntitys.add(jSonEntity);
				tempValue=100/custTotalPages;
				sendMsg("正在下载客户数据..."+String.valueOf(tempValue)+"%",0x0060);
				for(int i=2;i<=custTotalPages;i++){
					if(Const.NETMSGDAL.getCustomerInfor(i)==false){
						sendMsg(Const.NETMSGDAL.getErrInfo(),0x0060);
						downLoadError=true;
						break;
					}else{
						jSonEntity=Const.NETMSGDAL.getJSonDataEntity();
						// A null entity on a later page fails without a status message, unlike
						// page 1.
						if (jSonEntity==null){
							downLoadError=true;
							break;
						}
						if(jSonEntity.getResult()==0){
							downLoadError=true;
							sendMsg(jSonEntity.getErrMsg(),0x0060);
							break;
						}
						tempValue=i*100/custTotalPages;
						sendMsg("正在下载客户数据..."+String.valueOf(tempValue)+"%",0x0060);
						jSonEntity.setOperationType("cust");
						jsEntitys.add(jSonEntity);
					}
				}
			}
		}
		return !downLoadError;
	}
	
	/**
	 * Same paging scheme as downLoadCustomerInfor, for contacts, with pages tagged "cont".
	 */
	boolean downLoadContactInfor(){
		boolean downLoadError=false;
		//先下载第一页数据
		jSonEntity=null;
		boolean getContOk=Const.NETMSGDAL.getContactInfor(1);
		if(getContOk){
			jSonEntity=Const.NETMSGDAL.getJSonDataEntity();
		}
		if(jSonEntity==null){
			sendMsg(Const.NETMSGDAL.getErrInfo(),0x0060);
			downLoadError=true;
		}else if(jSonEntity.getResult()==0){
			downLoadError=true;
			sendMsg(jSonEntity.getErrMsg(),0x0060);
		}else{
			int tempValue;
			int contTotalPages=jSonEntity.getTotalPage();
			if(contTotalPages>0){
				tempValue=100/contTotalPages;
				sendMsg("正在下载联系人数据..."+String.valueOf(tempValue)+"%",0x0060);
				jSonEntity.setOperationType("cont");
				jsEntitys.add(jSonEntity);
				for(int i=2;i<=contTotalPages;i++){
					if(Const.NETMSGDAL.getContactInfor(i)==false){
						sendMsg(Const.NETMSGDAL.getErrInfo(),0x0060);
						downLoadError=true;
						break;
					}else{
						jSonEntity=Const.NETMSGDAL.getJSonDataEntity();
						if (jSonEntity==null){
							downLoadError=true;
							break;
						}
						if(jSonEntity.getResult()==0){
							downLoadError=true;
							sendMsg(jSonEntity.getErrMsg(),0x0060);
							break;
						}
						tempValue=i*100/contTotalPages;
						sendMsg("正在下载联系人数据..."+String.valueOf(tempValue)+"%",0x0060);
						jSonEntity.setOperationType("cont");
						jsEntitys.add(jSonEntity);
					}
				}
			}
		}
		return !downLoadError;
	}
	
	/**
	 * Same paging scheme as downLoadCustomerInfor, for follow-ups, with pages tagged "foll".
	 */
	boolean downLoadFollowupInfor(){
		boolean downLoadError=false;
		//先下载第一页数据
		jSonEntity=null;
		boolean getContOk=Const.NETMSGDAL.getFollowupInfor(1);
		if(getContOk){
			jSonEntity=Const.NETMSGDAL.getJSonDataEntity();
		}
		if(jSonEntity==null){
			sendMsg(Const.NETMSGDAL.getErrInfo(),0x0060);
			downLoadError=true;
		}else if(jSonEntity.getResult()==0){
			downLoadError=true;
			sendMsg(jSonEntity.getErrMsg(),0x0060);
		}else{
			int tempValue;
			int followTotalPages=jSonEntity.getTotalPage();
			if(followTotalPages>0){
				tempValue=100/followTotalPages;
				sendMsg("正在下载跟进数据..."+String.valueOf(tempValue)+"%",0x0060);
				jSonEntity.setOperationType("foll");
				jsEntitys.add(jSonEntity);
				for(int i=2;i<=followTotalPages;i++){
					if(Const.NETMSGDAL.getFollowupInfor(i)==false){
						sendMsg(Const.NETMSGDAL.getErrInfo(),0x0060);
						downLoadError=true;
						break;
					}else{
						jSonEntity=Const.NETMSGDAL.getJSonDataEntity();
						if (jSonEntity==null){
							downLoadError=true;
							break;
						}
						if(jSonEntity.getResult()==0){
							downLoadError=true;
							sendMsg(jSonEntity.getErrMsg(),0x0060);
							break;
						}
						tempValue=i*100/followTotalPages;
						sendMsg("正在下载跟进数据..."+String.valueOf(tempValue)+"%",0x0060);
						jSonEntity.setOperationType("foll");
						jsEntitys.add(jSonEntity);
					}
				}
			}
		}
		return !downLoadError;
	}
	
	/**
	 * Same paging scheme as downLoadCustomerInfor, for attachments, with pages tagged "att".
	 */
	boolean downLoadAttachInfor(){
		boolean downLoadError=false;
		//先下载第一页数据
		jSonEntity=null;
		boolean getContOk=Const.NETMSGDAL.getAttachInfor(1);
		if(getContOk){
			jSonEntity=Const.NETMSGDAL.getJSonDataEntity();
		}
		if(jSonEntity==null){
			sendMsg(Const.NETMSGDAL.getErrInfo(),0x0060);
			downLoadError=true;
		}else if(jSonEntity.getResult()==0){
			downLoadError=true;
			sendMsg(jSonEntity.getErrMsg(),0x0060);
		}else{
			int tempValue;
			int attachTotalPages=jSonEntity.getTotalPage();
			if(attachTotalPages>0){
				tempValue=100/attachTotalPages;
				sendMsg("正在下载附件数据..."+String.valueOf(tempValue)+"%",0x0060);
				jSonEntity.setOperationType("att");
				jsEntitys.add(jSonEntity);
				for(int i=2;i<=attachTotalPages;i++){
					if(Const.NETMSGDAL.getAttachInfor(i)==false){
						sendMsg(Const.NETMSGDAL.getErrInfo(),0x0060);
						downLoadError=true;
						break;
					}else{
						jSonEntity=Const.NETMSGDAL.getJSonDataEntity();
						if (jSonEntity==null){
							downLoadError=true;
							break;
						}
						if(jSonEntity.getResult()==0){
							downLoadError=true;
							sendMsg(jSonEntity.getErrMsg(),0x0060);
							break;
						}
						tempValue=i*100/attachTotalPages;
						sendMsg("正在下载附件数据..."+String.valueOf(tempValue)+"%",0x0060);
						jSonEntity.setOperationType("att");
						jsEntitys.add(jSonEntity);
					}
				}
			}
		}
		return !downLoadError;
	}
	
	/**
	 * Same paging scheme as downLoadCustomerInfor, for follow-up/attachment links, with pages
	 * tagged "follatt".
	 */
	boolean downLoadFollowupAttachRelateInfor(){
		boolean downLoadError=false;
		//先下载第一页数据
		jSonEntity=null;
		boolean getContOk=Const.NETMSGDAL.getFollowupAttachInfor(1);
		if(getContOk){
			jSonEntity=Const.NETMSGDAL.getJSonDataEntity();
		}
		if(jSonEntity==null){
			sendMsg(Const.NETMSGDAL.getErrInfo(),0x0060);
			downLoadError=true;
		}else if(jSonEntity.getResult()==0){
			downLoadError=true;
			sendMsg(jSonEntity.getErrMsg(),0x0060);
		}else{
			int tempValue;
			int attRelateTotalPages=jSonEntity.getTotalPage();
			if(attRelateTotalPages>0){
				jSonEntity.setOperationType("follatt");
				jsEntitys.add(jSonEntity);
				tempValue=100/attRelateTotalPages;
				sendMsg("正在下载附件配置数据..."+String.valueOf(tempValue)+"%",0x0060);
				for(int i=2;i<=attRelateTotalPages;i++){
					if(Const.NETMSGDAL.getFollowupAttachInfor(i)==false){
						sendMsg(Const.NETMSGDAL.getErrInfo(),0x0060);
						downLoadError=true;
						break;
					}else{
						jSonEntity=Const.NETMSGDAL.getJSonDataEntity();
						if (jSonEntity==null){
							downLoadError=true;
							break;
						}
						if(jSonEntity.getResult()==0){
							downLoadError=true;
							sendMsg(jSonEntity.getErrMsg(),0x0060);
							break;
						}
						tempValue=i*100/attRelateTotalPages;
						sendMsg("正在下载附件配置数据..."+String.valueOf(tempValue)+"%",0x0060);
						jSonEntity.setOperationType("follatt");
						jsEntitys.add(jSonEntity);
					}
				}
			}
		}
		return !downLoadError;
	}
	
	/**
	 * The only way the worker thread updates the UI: it packs the code into what and the text into
	 * obj (null becomes "") and posts it to msgHander. Messages are dropped once m_isDestory is
	 * set, so no view is touched after onDestroy. Step codes carry a layout id as a decimal
	 * string, which the handler parses back.
	 */
	public void sendMsg(String msgStr,int what){
		if(m_isDestory==false){
			Message msgObj = Message.obtain(); 
			msgObj.what = what;
			if(msgStr==null){
				msgObj.obj ="";
			}else{
				msgObj.obj =msgStr;
			}
			msgHander.sendMessage(msgObj);
		}
	}
	
	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that constructs the
	 * fragment and runs all view changes there.
	 */
	Handler msgHander=new Handler(){  
		public void handleMessage(Message msg) {
			int itemResId=0;
			switch(msg.what){
			case 0x0060://状态提示
				tv_synchro_msg.setText((String)msg.obj);
				break;
			// setButtonsEnabled(true) re-enables the return button, then the start button is
			// disabled again with the finished look, so a finished sync can't be rerun from this
			// screen. The timer stops, the state goes idle (-1), and the left menu reloads its
			// customer list.
			case 0x0061://同步完成后处理
				setButtonsEnabled(true);
				CommonUtil.disconnectNet();
				setButtonText("同步完成");
				bt_synchro_begin.setEnabled(false);
				bt_synchro_begin.setBackgroundResource(R.drawable.btn_synchroend_bg);
				tv_synchro_msg.setText("同步完成");
				if(m_synchro_timer!=null){
	        		 m_synchro_timer.cancel();
	        	}
				m_currLoadState=-1;
				m_isLoding=false;
				setAnimToInVisible();
				m_leftFrag.callCustomList();
				break;
			case 0x0062://错误提示
				// Stops the run, shows the text in the status line and in a dialog, and re-enables
				// both buttons. The retry text makes dataSynchro reset the rows on the next start.
				continueDown=false;
				tv_synchro_msg.setText((String)msg.obj);
				CommonUtil.disconnectNet();
				setButtonText("重新同步");
				showAlert((String)msg.obj);
				setButtonsEnabled(true);
				m_isLoding=false;
				if(m_synchro_timer!=null){
					m_synchro_timer.cancel();
				}
				m_currLoadState=-1;
				setAnimToInVisible();
				break;
			case 0x0063:
				// obj holds a layout id sent as String.valueOf(R.id...) by sendMsg.
				itemResId=Integer.parseInt((String)msg.obj);
				setSynItemBeginStyle(itemResId);
				break;
			case 0x005e:
				itemResId=Integer.parseInt((String)msg.obj);
				setSynItemEndStyle(itemResId);
				break;
			case 0x005f:
				itemResId=Integer.parseInt((String)msg.obj);
				setSynItemsError(itemResId);
				break;
			case 0x005a:
				setAnimToRight();
				break;
			case 0x005b:
				setAnimToLeft();
				break;
			case 0x005c:
				setSynTitleUpLoadStyle();
				break;
			case 0x005d:
				setSynTitleDownLoadStyle();
				break;
			}
		}
	};
	
	/**
	 * Hides all five arrows and restores the plain title background; used when a phase starts and
	 * when a run ends.
	 */
	void setAnimToInVisible(){
		syn_anim1.setVisibility(View.INVISIBLE);
		syn_anim2.setVisibility(View.INVISIBLE);
		syn_anim3.setVisibility(View.INVISIBLE);
		syn_anim4.setVisibility(View.INVISIBLE);
		syn_anim5.setVisibility(View.INVISIBLE);
		rl_synchro_animshow.setBackgroundResource(R.drawable.syn_title_bg);
	}
	
	/**
	 * Handler target of 0x005a at the switch to download: hides the arrows and loads the
	 * syn_anim_left images used by the download frames.
	 */
	void setAnimToRight(){
		setAnimToInVisible();
		syn_anim1.setImageResource(R.drawable.syn_anim_left);
		syn_anim2.setImageResource(R.drawable.syn_anim_left);
		syn_anim3.setImageResource(R.drawable.syn_anim_left);
		syn_anim4.setImageResource(R.drawable.syn_anim_left);
		syn_anim5.setImageResource(R.drawable.syn_anim_left);
	}
	
	/**
	 * Handler target of 0x005b at the start of upload: hides the arrows and loads the
	 * syn_anim_right images.
	 */
	void setAnimToLeft(){
		setAnimToInVisible();
		syn_anim1.setImageResource(R.drawable.syn_anim_right);
		syn_anim2.setImageResource(R.drawable.syn_anim_right);
		syn_anim3.setImageResource(R.drawable.syn_anim_right);
		syn_anim4.setImageResource(R.drawable.syn_anim_right);
		syn_anim5.setImageResource(R.drawable.syn_anim_right);
		syn_anim1.setVisibility(View.INVISIBLE);
	}
	/**
	 * Called on each download tick. It alternates the title background and lights one arrow,
	 * moving from syn_anim1 to syn_anim5 as m_timeDuration goes from 0 to 4. Each case hides the
	 * previous arrow, and frame 0 hides syn_anim5 to wrap around.
	 */
	void setSynTitleDownLoadStyle(){
		if(m_isDefaultSytle==true){
			rl_synchro_animshow.setBackgroundResource(R.drawable.syn_title_bg);
		}else{
			rl_synchro_animshow.setBackgroundResource(R.drawable.syn_title_download_bg);
		}
		m_isDefaultSytle=!m_isDefaultSytle;
		switch(m_timeDuration){
		case 0://显示
			syn_anim5.setVisibility(View.INVISIBLE);
			syn_anim1.setVisibility(View.VISIBLE);
			break;
		case 1://显示
			syn_anim1.setVisibility(View.INVISIBLE);
			syn_anim2.setVisibility(View.VISIBLE);
			break;
		case 2://显示
			syn_anim2.setVisibility(View.INVISIBLE);
			syn_anim3.setVisibility(View.VISIBLE);
			break;
		case 3://显示
			syn_anim3.setVisibility(View.INVISIBLE);
			syn_anim4.setVisibility(View.VISIBLE);
			break;
		case 4://显示
			syn_anim4.setVisibility(View.INVISIBLE);
			syn_anim5.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Mirror of the download frames: the lit arrow moves from syn_anim5 to syn_anim1, and frame 0
	 * hides syn_anim1 to wrap around.
	 */
	void setSynTitleUpLoadStyle(){
		if(m_isDefaultSytle==true){
			rl_synchro_animshow.setBackgroundResource(R.drawable.syn_title_bg);
		}else{
			rl_synchro_animshow.setBackgroundResource(R.drawable.syn_title_upload_bg);
		}
		m_isDefaultSytle=!m_isDefaultSytle;
		switch(m_timeDuration){
		case 0://显示
			syn_anim1.setVisibility(View.INVISIBLE);
			syn_anim5.setVisibility(View.VISIBLE);
			break;
		case 1://显示
			syn_anim5.setVisibility(View.INVISIBLE);
			syn_anim4.setVisibility(View.VISIBLE);
			break;
		case 2://显示
			syn_anim4.setVisibility(View.INVISIBLE);
			syn_anim3.setVisibility(View.VISIBLE);
			break;
		case 3://显示
			syn_anim3.setVisibility(View.INVISIBLE);
			syn_anim2.setVisibility(View.VISIBLE);
			break;
		case 4://显示
			syn_anim2.setVisibility(View.INVISIBLE);
			syn_anim1.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Shared listener for both buttons. The return branch needs the host activity to be Main,
	 * whose showLeft opens the left menu.
	 */
	private class ButtonClick implements View.OnClickListener { 
		@Override public void onClick(View v) {
			switch (v.getId()) { 
			case R.id.bt_synchro_return:
				((Main)getActivity()).showLeft();
				break; 
			case R.id.bt_synchro_begin:
				dataSynchro();
				break;
			} 
		} 
	}
	
	void showToast(String msg){
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Error dialog shown from the handler's 0x0062 case; its confirm button only closes it.
	 */
	void showAlert(String alertInfor){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());     
		builder.setIcon(0);
		builder.setTitle (R.string.str_tip);
		builder.setMessage(alertInfor);
		builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
			}
		});
		builder.create().show();
	}
}
