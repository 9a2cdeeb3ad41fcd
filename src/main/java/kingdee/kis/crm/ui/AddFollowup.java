/*
 * A form screen for recording a customer follow-up. The user picks a customer, a contact and a
 * date, types text, and can attach one photo and one recorded audio clip. Saving builds
 * m_followupItem and writes it and its attachments to the local SQLite store in one transaction,
 * then uploads them from background threads. A sign-in button requests an AMap location, turns the
 * address into a follow-up of its own, and saves and uploads that. All background results come
 * back through sendMsg to msgHander, which touches the UI on the main thread, and sendMsg is
 * silenced once m_isDestory is set.
 */
package kingdee.kis.crm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.gzit.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kingdee.kis.crm.R;
import kingdee.kis.crm.api.AudioCache;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.api.ImageCache;
import kingdee.kis.crm.entity.AttachItemCommon;
import kingdee.kis.crm.entity.ContactItemCommon;
import kingdee.kis.crm.entity.FollowupItemCommon;
import kingdee.kis.crm.entity.JSonDataEntity;
import kingdee.kis.wheelview.NumericWheelAdapter;
import kingdee.kis.wheelview.OnWheelChangedListener;
import kingdee.kis.wheelview.WheelView;

/**
 * One instance is the click listener for every button, text field and picker button, and all
 * clicks are routed by view id in onClick. It is also the AMap listener that receives the location
 * fix for sign-in.
 */
public class AddFollowup extends Activity implements View.OnClickListener,AMapLocationListener
{
	/**
	 * RECORDING and recordIDLE are the two values of recordState, and recordHandler keeps ticking
	 * only while the state is RECORDING. recordUPDATE is the message code posted to recordHandler,
	 * which is a separate queue from msgHander's code 0.
	 */
	private static final int RECORDING = 1;
	private static final int recordIDLE = 0;
	public static final int recordUPDATE = 0;
	/**
	 * A single listener is shared by every contact dialog, so the index it stores preselects the
	 * last chosen row when the dialog opens again. It starts at row 0.
	 */
	private RadioOnClick radioOnClick = new RadioOnClick(0);
	
	private Button bt_addfollow_return;	//返回
	private Button bt_addfollow_save;	//保存

	
	private Button bt_addaudio;			//添加声音
	private Button bt_addphoto;			//添加照片
	private Button bt_addsendmsg;		//添加短信	
	private Button bt_addsignin;		//添加签到
	private TextView tv_addfollow_cust;	//客户名称
	private TextView tv_addfollow_cont;	//联系人
	private TextView tv_addfollow_date;	//跟进日期
	private EditText et_addfollow_msgtext;	//跟进内容
	private LinearLayout ll_viewattach;
	private ImageView iv_viewphoto;		//查看照片
	private ImageView iv_addfollow_audio_process;	//声音进度条
	private RelativeLayout rl_addfollow_audio_display;
	private TextView tv_addfollow_audio_time;	//声音时间
	/**
	 * Bare file name of the current photo, resolved under ImageCache.cachePath;
	 * callPhotoFromCamera and callPhotoFromLocal generate a fresh name for each pick.
	 */
	String tempPhotoName = "";			//照片名称
	/**
	 * Copied from photoAttach's code just before a new photo is taken; when blank,
	 * setPhotoToSaveObject creates a code and marks the attachment as new, and checkData treats
	 * blank as "no photo".
	 */
	String tempPhotoCode = "";
	/**
	 * Bare file name of the current recording; an empty value makes callDisplayAudio show the
	 * overlay without playing anything.
	 */
	String tempAudioName = "";			//声音名称
	String tempAudioCode = "";
	/**
	 * Mobile number of the chosen contact, passed to the SMS template picker; it is emptied when
	 * the customer has no contact.
	 */
	private String contMobileTel = "";
	private boolean is_zoom = false;
	private ViewFlipper addfollow_zoom_flipper;
	private ImageView iv_zoomin;
	private Bitmap zoomBitmap = null;
	private Animation animation;		// 当前view的变换效果
	/**
	 * One player is reused for every playback and is reset before each new data source; onDestroy
	 * releases it.
	 */
	MediaPlayer m_player = null;
	private boolean m_isPlaying = false;
	
	
	
	private Timer m_record_timer;
	private Timer m_play_timer;
	/**
	 * Whole seconds recorded so far, raised once per recordHandler tick and shown through
	 * timeToString.
	 */
	private int recordDuration = 0;
	private int recordState = recordIDLE;
	private ImageView iv_record;
	private ImageView iv_record_stop;
	private ImageView iv_record_cancel;
	private ViewFlipper record_flipper;
	private ImageView iv_record_play_cancel;
	private ImageView iv_record_play_replay;
	
	
	
	RelativeLayout in_record;
	RelativeLayout in_dis_record;
	LinearLayout ll_zoomlayout;
	private ImageView iv_record_play;
	
	
	
	
	private AlertDialog adialog;
	
	FollowupItemCommon m_followupItem;
	FollowupItemCommon m_signInItem;
	AttachItemCommon audioAttach;
	AttachItemCommon photoAttach;
	private List<ContactItemCommon> contdatalist;
	private Uri photoUri;
	private ProgressDialog mProgressDialog;
	private String timeString = "";
	/**
	 * Set in onDestroy so sendMsg drops late results from worker threads and recordHandler stops
	 * counting.
	 */
	private boolean m_isDestory = false;
	
	
	/**
	 * Frame counters cycle 1..5, and msgHander maps each value to one of five record_s drawables;
	 * record and playback each have their own timer.
	 */
	private int m_record_timePosition = 0;
	private int m_play_timePosition = 0;
	/**
	 * While true, the back key is swallowed so the screen cannot close in the middle of a save or
	 * sign-in.
	 */
	private boolean m_isSaving = false;
	/**
	 * Filled with the server or exception text when an upload fails, and appended to the "saved
	 * locally" alert.
	 */
	private String m_saveErrStr = "";
	/**
	 * Full path written by the recorder and later read by the player, so playback always plays the
	 * latest recording.
	 */
	private String audioTotalName;					//录音保存文件路径
	
	
	/**
	 * Last address read from a location fix; it keeps its old value if a fix carries no extras
	 * bundle.
	 */
	private String addr = "";
	private String m_signInStr = "";
	private LocationManagerProxy mAMapLocManager = null;
	/**
	 * Gates onLocationChanged, so only the first fix after the sign-in button is used; onPause
	 * clears it and onResume puts back the value it had then.
	 */
	boolean m_isSignIn = false;
	private boolean m_isSignInPaused = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The order matters: views must be bound before the items are built, and both must exist
		// before initiaUIDatas writes the caller's customer into them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfollowup);
		
		m_isDestory = false;
		m_isSaving = false;
		initiaViewObjects();
		initiaItemCommon();
		initiaUIDatas();
	}
	@Override
	protected void onDestroy()
	{
		// Raised first so that worker threads still running after this point no longer post to the
		// handler.
		m_isDestory = true;
		m_followupItem = null;
		m_signInItem = null;
		photoAttach = null;
		audioAttach = null;
		if (contdatalist != null)
		{
		    contdatalist.clear();
		}
		if (m_player != null)
		{
		    m_player.release();
		    m_player = null;
		}
		if (m_play_timer != null)
		    m_play_timer.cancel();
		if (m_record_timer != null)
		    m_record_timer.cancel();
		if (zoomBitmap != null && !zoomBitmap.isRecycled())
		{
		    zoomBitmap.recycle();
		}
		if (animation != null)
		{
		    animation.cancel();
		    animation = null;
		}
		if (recorder != null)
		{
			recorder.release();
			recorder = null;
		}
		if(mAMapLocManager != null)
		{
			// Location updates are stopped only here; between sign-ins they keep arriving and are
			// ignored through m_isSignIn.
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
		super.onDestroy();
	}
	/**
	 * Pre-fills the form from the launching intent. The date defaults to today, and a customer
	 * code in the extras also loads that customer's default contact through afterSelectCust.
	 */
	void initiaUIDatas()
	{
		String currDate = CommonUtil.getSysteDate();
		tv_addfollow_date.setText(currDate);
		
		Intent sourceIntent = this.getIntent();
		if (sourceIntent != null)
		{
			String tempCustCode = sourceIntent.getStringExtra("custcode");
			String tempCustName = sourceIntent.getStringExtra("custname");
			if (!StringUtils.isBlank(tempCustCode))
			{
				m_followupItem.setCustCode(tempCustCode);
				afterSelectCust(tempCustCode);
			}
			if (!StringUtils.isBlank(tempCustName))
			{
				tv_addfollow_cust.setText(tempCustName);
				m_followupItem.setCustName(tempCustName);
			}
		}
		
	}
	/**
	 * Binds every view and registers this activity as the click listener. The date picker dialog
	 * and the progress dialog are created once here and reused for the life of the screen.
	 */
	void initiaViewObjects()
	{
		bt_addfollow_return = (Button) findViewById(R.id.bt_addfollow_return);
		bt_addfollow_save = (Button) findViewById(R.id.bt_addfollow_save);
		
		bt_addaudio = (Button) findViewById(R.id.bt_addaudio);
		bt_addphoto = (Button) findViewById(R.id.bt_addphoto);
		bt_addsendmsg = (Button) findViewById(R.id.bt_addsendmsg);
		bt_addsignin = (Button) findViewById(R.id.bt_addsignin);
		
		tv_addfollow_cust = (TextView) findViewById(R.id.tv_addfollow_cust);
		tv_addfollow_cont = (TextView) findViewById(R.id.tv_addfollow_cont);
		tv_addfollow_date = (TextView) findViewById(R.id.tv_addfollow_date);
		et_addfollow_msgtext = (EditText) findViewById(R.id.et_addfollow_msgtext);
		
		ll_viewattach = (LinearLayout) findViewById(R.id.ll_viewattach);
		iv_viewphoto = (ImageView) findViewById(R.id.iv_viewphoto);
		
		iv_addfollow_audio_process = (ImageView) findViewById(R.id.iv_addfollow_audio_process);
		rl_addfollow_audio_display = (RelativeLayout) findViewById(R.id.rl_addfollow_audio_display);
		tv_addfollow_audio_time = (TextView) findViewById(R.id.tv_addfollow_audio_time);
		
		ll_zoomlayout = (LinearLayout) findViewById(R.id.ll_zoomin);
		in_record = (RelativeLayout) findViewById(R.id.in_record);
		iv_zoomin = (ImageView) findViewById(R.id.iv_zoomin);
		// Shell dialog for the date wheels; showDateTimePicker puts fresh content into it each
		// time it opens.
		dt = new Dialog(this, R.style.dialog);
		
		bt_addfollow_return.setOnClickListener(this);
		bt_addfollow_save.setOnClickListener(this);
		
		iv_record_stop = (ImageView) findViewById(R.id.iv_record_stop);
		iv_record_cancel = (ImageView) findViewById(R.id.iv_record_cancel);
		iv_record = (ImageView) findViewById(R.id.iv_record);
		addfollow_zoom_flipper = (ViewFlipper) findViewById(R.id.addfollow_zoom_flipper);
		record_flipper = (ViewFlipper) this.findViewById(R.id.record_flipper);
		
		in_dis_record = (RelativeLayout) findViewById(R.id.in_dis_record);
		iv_record_play = (ImageView) findViewById(R.id.iv_record_play);
		iv_record_play_cancel = (ImageView) findViewById(R.id.iv_record_play_cancel);
		iv_record_play_replay = (ImageView) findViewById(R.id.iv_record_play_replay);
		
		iv_record_stop.setOnClickListener(this);
		iv_record_cancel.setOnClickListener(this);
		iv_record_play_cancel.setOnClickListener(this);
		iv_record_play_replay.setOnClickListener(this);
		
		
		bt_addaudio.setOnClickListener(this);
		bt_addphoto.setOnClickListener(this);
		bt_addsendmsg.setOnClickListener(this);
		bt_addsignin.setOnClickListener(this);
		
		
		tv_addfollow_cust.setOnClickListener(this);
		tv_addfollow_cont.setOnClickListener(this);
		tv_addfollow_date.setOnClickListener(this);
		iv_viewphoto.setOnClickListener(this);
		iv_addfollow_audio_process.setOnClickListener(this);
		tv_addfollow_audio_time.setOnClickListener(this);
		rl_addfollow_audio_display.setOnClickListener(this);
		
		iv_zoomin.setOnClickListener(this);
		
		mProgressDialog = new ProgressDialog(this);
	}
	@Override
	public void onClick(View v)
	{
		// The keyboard is hidden before any click is handled, so pickers and overlays never open
		// under it.
		CommonUtil.hideKeyBoard(this);
		switch (v.getId())
		{
			case R.id.iv_record_stop:
				stop();
				break;
			case R.id.iv_record_cancel:
				cancelMakeAudio();
				break;
			case R.id.bt_addfollow_return:
			{
				CommonUtil.hideKeyBoard(this);
				callBack();
			}
			break;
			case R.id.bt_addfollow_save:
			{
				CommonUtil.hideKeyBoard(this);
				callSaveFollowup();
			}
			break;
			case R.id.tv_addfollow_cust:
			{
				Intent tempIntent = new Intent(this, CustomerSelectList.class);
				startActivityForResult(tempIntent, 1);
			}
			break;
			case R.id.tv_addfollow_cont:
				showContactData();
				break;
			case R.id.tv_addfollow_date:// 显示日期时间选择器
			{
				// Tapping the date while the picker is open closes the picker instead of
				// rebuilding it.
				if (popupIsShow())
				{
					popupClose();
					return;
				}				
				showDateTimePicker();
			}
			break;
			case R.id.iv_viewphoto:
				pictureZoomIn();
				break;
			case R.id.rl_addfollow_audio_display:
			case R.id.tv_addfollow_audio_time:
			case R.id.iv_addfollow_audio_process:
				callDisplayAudio();
				break;
			case R.id.bt_addphoto:
			{
				CommonUtil.hideKeyBoard(this);
				// Remembers the code of any photo already attached, so a replacement photo keeps
				// that code and is not counted as a second attachment.
				tempPhotoCode = photoAttach.getAttachCode();
				callCameraManager();
			}
			break;
			case R.id.bt_addaudio:
			{
				CommonUtil.hideKeyBoard(this);
				tempAudioCode = audioAttach.getAttachCode();
				callMakeAudio();
			}
			break;
			case R.id.bt_addsendmsg:
				callSelectSMS();
				break;
			case R.id.bt_addsignin:
			{
				callSignIn();
			}
			break;
			case R.id.iv_zoomin:
				zoomOut();
				break;
			case R.id.iv_record_play_replay:
				callDisplayAudio();
				break;
			case R.id.iv_record_play_cancel:
				endDisplayAudio();
				break;
			// OK on the date picker. dateString holds the text last built by setDt, or the field's
			// text if no wheel was moved.
			case R.id.time_button_ok:// 日期时间选择事件
			{
				popupClose();
				// Plain string comparison orders same-width year-month-day strings by date,
				// because setDt pads month and day to two digits. A later pick compares greater
				// than today and is refused, so the field keeps its old value.
				if (dateString.compareToIgnoreCase(CommonUtil.getSysteDate()) > 0)
				{
					showToast("跟进日期必须小于等于当前日期");
				}
				else
				{
					tv_addfollow_date.setText(dateString);
					m_followupItem.setFollowDate(dateString);
				}
			}
			break;
			case R.id.time_button_cancel:
				popupClose();
				break;
			default:
				break;
		}
	}
	
	void zoomOut()
	{
		is_zoom = false;
		ll_zoomlayout.setVisibility(View.INVISIBLE);
		iv_zoomin.setImageBitmap(null);
		if (zoomBitmap != null && !zoomBitmap.isRecycled())
		{
			zoomBitmap.recycle();
		}
		closeZoomAnimation();
	}
	
	/**
	 * Starts a sign-in: it needs a customer and a network. It blocks the buttons and shows
	 * progress, then asks AMap for location; the address arrives later through onLocationChanged
	 * and message 106.
	 */
	void callSignIn()
	{
		if (m_followupItem.getCustName().equals(""))
		{
			showToast("客户名称不能为空！");
			return;
		}
		m_saveErrStr = "";
		boolean isNet = CommonUtil.isNetworkAvaliable(this);
		if (!isNet)
		{
			Toast.makeText(this, "网络不可用:请打开WiFi或 数据连接！",
					Toast.LENGTH_LONG).show();
		}
		else
		{
			
			setButtonsEnabled(false);
			mProgressDialog.setTitle("签到");
			mProgressDialog.setMessage("正在签到处理，请稍候...");
			mProgressDialog.setIndeterminate(true);// 设置进度条是否为不明确
			mProgressDialog.setCancelable(true);// 设置进度条是否可以按回退键取消
			mProgressDialog.setIcon(0);
			mProgressDialog.show();
			
			if(mAMapLocManager != null)
			{
				mAMapLocManager = null;
			}
			
			
			// A new proxy is taken for every sign-in and asks for "lbs" updates every 5000 ms or
			// every 1000 m of movement.
			mAMapLocManager = LocationManagerProxy.getInstance(this);
			mAMapLocManager.setGpsEnable(true);
			mAMapLocManager.requestLocationUpdates("lbs", 5000L, 1000f, this);
			
			// Raised only after updates are requested, so a fix that arrives from an earlier
			// request is ignored until this point.
			m_isSignIn = true;
		}
	}
	
	/**
	 * Created lazily in record() and released and set to null in stop, cancelMakeAudio and
	 * onDestroy.
	 */
	private MediaRecorder recorder;
	
	/**
	 * Sets up the microphone for AMR narrowband output into AudioCache.cachePath under
	 * tempAudioName. It then starts recording and posts the first tick immediately. If prepare or
	 * start throws, recordState stays idle, so no ticks are counted, and the recording is
	 * cancelled.
	 */
	private void record()
	{
		try
		{
			if (recorder == null)
			{
				recorder = new MediaRecorder();	
			}
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			audioTotalName = AudioCache.cachePath + File.separator + tempAudioName;
			recorder.setOutputFile(audioTotalName);
			
			recorder.prepare();
			recorder.start();
			recordState = RECORDING;
			recordHandler.sendEmptyMessage(recordUPDATE);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			cancelMakeAudio();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			cancelMakeAudio();
		}
	}

	
	/**
	 * Ends a recording and keeps it. It stops the animation, the frame timer and the recorder, and
	 * drops pending ticks. It then shows the attachment row with the last duration text and
	 * registers the file as the audio attachment.
	 */
	private void stop()
	{
		closeRecordAnimation();
		m_record_timer.cancel();
		m_record_timePosition = 0;
		if (recorder != null)
		{
			// The recorder is stopped before release so the file is finalised. A stop that throws
			// (nothing captured yet) leaves no usable file, so the recording is discarded.
			try
			{
				recorder.stop();
			}
			catch (RuntimeException e)
			{
				cancelMakeAudio();
				return;
			}
			recorder.release();
		}
		recorder = null;
		recordHandler.removeMessages(recordUPDATE);
		recordState = recordIDLE;
		recordDuration = 0;
		in_record.setVisibility(View.INVISIBLE);
		setControlEnabled(true);
		
		ll_viewattach.setVisibility(View.VISIBLE);
		rl_addfollow_audio_display.setVisibility(View.VISIBLE);
		tv_addfollow_audio_time.setText(timeString);

		setAudioToSaveObject();
	}


	// 录音时长显示文本
	private String timeToString()
	{
		// Formats the seconds counter with a trailing double quote: 7 becomes 07" and 12 becomes
		// 12".
		return recordDuration > 9 ? recordDuration + "\"" : "0" + recordDuration + "\"";
	}
	// 录音中每秒计时一次，满59秒自动停止
	private Handler recordHandler = new Handler()
	{
		// The first tick arrives at once from record(), so the count reads 1 at the start and
		// reaches 59 about 58 seconds later, when stop() ends the recording.
		@Override
		public void handleMessage(Message msg)
		{
			// After stop() the state is idle, so the one extra tick still posted at the end of
			// that handler call returns here and the chain ends.
			if (recordState != RECORDING)
			{
				return;
			}
			super.handleMessage(msg);
			if (!m_isDestory)
			{
				recordDuration += 1;
				timeString = timeToString();
				if (recordDuration == 59)
				{
				    stop();
				}
				recordHandler.sendMessageDelayed(
					recordHandler.obtainMessage(recordUPDATE), 1000);
			}
		}
	};
	
	
	
	
	/**
	 * On the first call it creates both items. Later calls blank only the follow-up fields, so the
	 * customer and contact stay chosen after a save. Both attachments are always replaced with new
	 * objects.
	 */
	void initiaItemCommon()
	{
		if (m_followupItem == null)
		{
			m_followupItem = new FollowupItemCommon();
		}
		else
		{
			m_followupItem.setFollowAudioName("");
			m_followupItem.setFollowCode("");
			m_followupItem.setFollowDate("");
			m_followupItem.setFollowMsgTxt("");
			m_followupItem.setOperateDate("");
			m_followupItem.setStatus("");
		}
		
		if (m_signInItem == null)
		{
			m_signInItem = new FollowupItemCommon();
		}
		else
		{
			m_signInItem.setFollowAudioName("");
			m_signInItem.setFollowCode("");
			m_signInItem.setFollowDate("");
			m_signInItem.setFollowMsgTxt("");
			m_signInItem.setOperateDate("");
			m_signInItem.setStatus("");
		}
		photoAttach = new AttachItemCommon();
		audioAttach = new AttachItemCommon();
	}

	// 打开短信选择页面
	void callSelectSMS()
	{
		// Request code 2; the chosen text comes back in the "content" extra and replaces the
		// follow-up text.
		CommonUtil.hideKeyBoard(this);
		Intent smsIntent = new Intent(AddFollowup.this, SMSSelectList.class);
		smsIntent.putExtra("mobiletel", contMobileTel);
		startActivityForResult(smsIntent, 2);
	}

	/**
	 * Resets the form after a save has completed, locally or remotely. The customer and contact
	 * remain, the date returns to today, and the text, the attachments and their row are cleared.
	 */
	void clearDatas()
	{
		// 清空相关的数据
		initiaItemCommon();
		contMobileTel = "";
		String currDateStr = CommonUtil.getSysteDate();
		tv_addfollow_date.setText(currDateStr);
		et_addfollow_msgtext.setText("");
		ll_viewattach.setVisibility(View.GONE);
		iv_viewphoto.setImageBitmap(null);
		tempPhotoName = "";
		tempPhotoCode = "";
		tempAudioName = "";
		tempAudioCode = "";
		m_saveErrStr = "";
		CommonUtil.hideKeyBoard(this);
	}

	/**
	 * Needs a customer on screen. It loads that customer's contacts from the local database into
	 * contdatalist, which the dialog's listener later indexes into.
	 */
	private void showContactData()
	{
		if (tv_addfollow_cust.getText().equals(""))
		{
			showAlert("请先选择客户！");
		}
		else
		{			
			SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
			try
			{
				// 获取当前客户下的所有的联系人信息
				contdatalist = Const.DBDAL.getContactListInforsByCustCodeToShow(sqliteDB,
						m_followupItem.getCustCode());
			}
			catch (Exception e)
			{
				Log.d("initiaUIDatasErr", e.getMessage());
			}
			finally
			{
				// The database is closed in finally, so a failed query still releases it;
				// contdatalist then keeps whatever it held before.
				sqliteDB.close();
			}

			if ((contdatalist != null) && (contdatalist.size() != 0))
			{
				int nLen = contdatalist.size();
				if (nLen == 0)
				{
					return;
				}
				String[] sroom = new String[nLen];
				for (int i = 0; i < nLen; i++)
				{
					sroom[i] = contdatalist.get(i).getContName();
				}
				// Returning early keeps a second tap from stacking another dialog over one that is
				// already showing.
				if (adialog != null && adialog.isShowing())
				{
					return;
				}
				// Row labels follow contdatalist's order, so the index handed to RadioOnClick maps
				// straight back to a list entry.
				adialog = new AlertDialog.Builder(this)
						.setTitle("请选择一个记录")
						.setSingleChoiceItems(sroom, radioOnClick.getIndex(),
								radioOnClick).create();
				adialog.show();
			}
			else
			{
				Toast.makeText(this, "客户没有相应的联系人！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	/**
	 * Builds the year, month and day wheels from the date field. If the text cannot be parsed at
	 * its fixed positions, the wheels start at today's calendar values. The size of the day wheel
	 * follows the month and, for February, the leap-year rule.
	 */
	private void showDateTimePicker()
	{
		// 获取信息 年月日信息
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);// 注意：这里的month的值比平时的月份小1
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// 判断打开弹出层显示的日期
		dateString = tv_addfollow_date.getText().toString();
		// Year, month and day are read from characters 0-4, 5-7 and 8-10; any failure leaves the
		// Calendar defaults in place.
		try
		{
			year = Integer.valueOf(dateString.subSequence(0, 4).toString());
			// 由于month的值与平时见面的差1，所以这里要减1
			month = Integer.valueOf(dateString.subSequence(5, 7).toString()) - 1;
			day = Integer.valueOf(dateString.subSequence(8, 10).toString());
		}
		catch (Exception e)
		{
		}

		// 大月与小月
		String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
		String months_little[] = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_layout, null);
		Button spokButton = (Button) view.findViewById(R.id.time_button_ok);
		Button spcancelButton = (Button) view
				.findViewById(R.id.time_button_cancel);
		spokButton.setOnClickListener(this);
		spcancelButton.setOnClickListener(this);

		// 年
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		// Wheel index 0 stands for START_YEAR, so a year's index is year minus START_YEAR; for
		// example 1990 is 0.
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		// 月
		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		// 日
		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		// Month values are 0-based like Calendar's, so month + 1 is compared against the month
		// lists.
		wv_day.setCyclic(true);

		if (list_big.contains(String.valueOf(month + 1)))
		{
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		}
		else if (list_little.contains(String.valueOf(month + 1)))
		{
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		}
		else
		{
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
			{
				// The Gregorian rule: divisible by 4 but not by 100, or divisible by 400. So 2000
				// gets 29 days, and 2100 at the end of the range gets 28.
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			}
			else
			{
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}

		wv_day.setLabel("日");
		// Day wheel indexes are 0-based, so day 1 is item 0.
		wv_day.setCurrentItem(day - 1);

		// 添加“年”监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener()
		{
			// A new year can change February's length, so the day adapter is rebuilt from the
			// current month before setDt reads the wheels.
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				}
				else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				}
				else
				{
					if ((year_num % 4 == 0 && year_num % 100 != 0) || (year_num % 400 == 0))
					{
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					}
					else
					{
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
				setDt(wv_year, wv_month, wv_day);
			}
		};

		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener()
		{
			// A new month picks 31, 30 or 28/29 days; for February, leap years are tested on the
			// year wheel's value.
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				}
				else if (list_little.contains(String.valueOf(month_num)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				}
				else
				{
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| ((wv_year.getCurrentItem() + START_YEAR) % 400 == 0))
					{
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					}
					else
					{
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
				setDt(wv_year, wv_month, wv_day);
			}
		};

		// 添加"日"监听
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener()
		{
			// Changing the day only rebuilds the pending dateString.
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				setDt(wv_year, wv_month, wv_day);
			}
		};
		// 添加change事件

		wv_year.addChangingListener(wheelListener_year);
		// Listeners are attached after the initial positions are set, so setting those positions
		// does not overwrite dateString.
		wv_month.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_day);

		WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
		lParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dt.setContentView(view, lParams);
		dt.show();
	}

	// 选择滚动日期、时间的日期弹出框
	private Dialog dt;
	/**
	 * Text waiting for the picker's OK button. It starts as the field's text and is rebuilt by
	 * setDt on every wheel change.
	 */
	private String dateString;
	/**
	 * Inclusive year range offered by the year wheel.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;

	/**
	 * Joins the wheel indexes into year-MM-dd. The year index is offset by START_YEAR, and month
	 * and day are shifted to 1-based and padded by the "00" pattern, so month index 2 becomes 03
	 * and day index 8 becomes 09.
	 */
	private void setDt(WheelView year, WheelView month, WheelView day)
	{
		try
		{
			DecimalFormat decimal = new DecimalFormat("00");
			dateString = (year.getCurrentItem() + START_YEAR) + "-"
					+ decimal.format(month.getCurrentItem() + 1) + "-"
					+ decimal.format(day.getCurrentItem() + 1);
		}
		catch (Exception e)
		{

		}
	}

	private boolean popupIsShow()
	{
		return dt != null && dt.isShowing();
	}

	private void popupClose()
	{
		if (popupIsShow())
			dt.dismiss();
	}
	
	/**
	 * Loads the default contact of a customer into the form and item, together with its mobile
	 * number. A blank code or a failed lookup clears all three contact values.
	 */
	void afterSelectCust(String tempCustCode)
	{
		ContactItemCommon contItem = null;
		if (!StringUtils.isBlank(tempCustCode))
		{
			SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
			try
			{
				// 获取当前客户的联系人
				contItem = Const.DBDAL.getContactItemInforByCustCodeToShow(sqliteDB, tempCustCode);
			}
			catch (Exception e)
			{
				Log.d("initiaUIDatasErr", e.getMessage());
			}
			finally
			{
				sqliteDB.close();
			}
		}
		if (contItem != null)
		{
			tv_addfollow_cont.setText(contItem.getContName());
			m_followupItem.setContCode(contItem.getContCode());
			m_followupItem.setContName(contItem.getContName());
			// 记录联系人的电话号码
			contMobileTel = contItem.getContMobileTel();
		}
		else
		{
			tv_addfollow_cont.setText("");
			m_followupItem.setContName("");
			m_followupItem.setContCode("");
			contMobileTel = "";
		}
	}

	
	/**
	 * Only RESULT_OK results are handled. Code 1 is the customer picker, 2 the SMS picker, 10 the
	 * camera and 11 the gallery.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 1:// 客户选择返回
					if (data != null)
					{
						Bundle bundle = data.getExtras();
						if (bundle != null)
						{
							String tempCustCode = bundle.getString("custcode");
							if (!StringUtils.isBlank(tempCustCode))
							{
								m_followupItem.setCustCode(tempCustCode);
							}
							String tempCustName = bundle.getString("custname");
							if (tempCustName != null)
							{
								m_followupItem.setCustName(tempCustName);
								tv_addfollow_cust.setText(tempCustName);
							}
							// Runs even when no code came back, which clears the contact from the
							// previously chosen customer.
							afterSelectCust(tempCustCode);
						}
					}
					break;
				case 2:// 返回发送的短信内容
				{
					if (data != null)
					{
						String tempContent = data.getStringExtra("content");
						if (!tempContent.equals(""))
						{
							et_addfollow_msgtext.setText(tempContent);
						}
					}
				}
				break;
				case 10:// 拍照
				{
					// The camera wrote to the path chosen in callPhotoFromCamera, so the URI is
					// rebuilt from tempPhotoName and the intent data is not used.
					String fileName = ImageCache.cachePath + File.separator + tempPhotoName;
					File photoFileName = new File(fileName);
					photoUri = Uri.fromFile(photoFileName);
					displayImage(photoUri, tempPhotoName, false, false);
					setPhotoToSaveObject();
				}
					break;
				case 11:// 图库
				{
					// The gallery returns a content URI; displayImage resolves it to a file path
					// through MediaStore.
					photoUri = data.getData();
					displayImage(photoUri, tempPhotoName, false, true);
					setPhotoToSaveObject();
				}
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	// 返回图片的绝对路径
	protected String getAbsoluteImagePath(Uri uri)
	{
		// Maps a content URI to a file path through MediaStore's DATA column and returns "" on any
		// failure. The managed cursor is closed here only below Ice Cream Sandwich; on later
		// versions it is left to the activity's managed-cursor handling.
		String filePath = "";
		try
		{
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, proj, null, null, null);

			if (cursor != null)
			{
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				cursor.moveToFirst();
				filePath = cursor.getString(column_index);
				try
				{
					int build = Integer.parseInt(Build.VERSION.SDK) ;
					if (build < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						cursor.close();
					}
				}
				catch (Exception e)
				{
					Log.d("getAbsoluteImagePath", "error:" + e.getMessage());
				}
			}
		}
		catch (Exception e)
		{
		}
		return filePath;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		m_isDestory = false;
		// A sign-in that was waiting for its fix when the screen paused waits again; otherwise a
		// fix that arrives after the screen comes back does not start a sign-in.
		m_isSignIn = m_isSignInPaused;
	}
	
	@Override
	protected void onPause()
	{
		// Playback stops when the screen leaves the foreground; the player itself is kept for
		// reuse.
		if (m_player != null && m_player.isPlaying())
		{
		    m_player.stop();
		}
		super.onPause();
		m_isSignInPaused = m_isSignIn;
		m_isSignIn = false;
	}
	
	
	
	/**
	 * Shows the playback overlay and disables the form. It then plays the file at audioTotalName
	 * from the start, stopping any playback already running. A 600 ms timer animates the icon
	 * until the clip completes. With no recording the overlay stays open and empty.
	 */
	private void callDisplayAudio()
	{
		in_dis_record.setVisibility(View.VISIBLE);
		setControlEnabled(false);

		if (tempAudioName.equals(""))
		    return;
		if (m_isPlaying)
		{
			if (m_play_timer != null)
			    m_play_timer.cancel();
			if (m_player != null && m_player.isPlaying())
			    m_player.stop();
			m_isPlaying = false;
			m_play_timePosition = 0;
		}
		if (m_player == null)
		{
		    m_player = new MediaPlayer();
		}
		else
		{
		    // Reset puts a used player back into the idle state, where setDataSource is allowed.
		    m_player.reset();
		}

		if (m_play_timer != null)
		    m_play_timer.cancel();
		m_play_timer = new Timer();
		m_play_timePosition = 0;
		m_play_timer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				// Counts 1,2,3,4,5,1,... so each tick selects the next of the five drawables in
				// msgHander.
				if (m_play_timePosition == 5)
				    m_play_timePosition = 0;
				m_play_timePosition += 1;
				AddFollowup.this.sendMsg("", msg_play);
			}
		}, 0, 600);
		m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// Completion stops the animation but leaves the overlay up, so the replay and
				// cancel buttons stay usable.
				m_isPlaying = false;
				if (m_play_timer != null)
				    m_play_timer.cancel();
				m_play_timePosition = 0;
			}
		});
		try
		{
			m_player.setDataSource(audioTotalName);
			m_player.prepare();
			m_player.start();
			m_isPlaying = true;
		}
		catch (IllegalArgumentException e1)
		{
			Log.d("IllegalArgumentException", e1.getMessage());
			m_isPlaying = false;
		}
		catch (IllegalStateException e1)
		{
			Log.d("IllegalStateException", e1.getMessage());
			m_isPlaying = false;
		}
		catch (IOException e1)
		{
			Log.d("IOException", e1.getMessage());
			m_isPlaying = false;
		}
	}
	
	/**
	 * Decodes the full-size cached photo into zoomBitmap and shows the zoom overlay. zoomOut or
	 * onDestroy recycle that bitmap. Nothing happens without a photo or if decoding fails.
	 */
	void pictureZoomIn()
	{
	    try
	    {
		if (tempPhotoName.equals(""))
		{
		    return;
		}

		iv_zoomin.setImageBitmap(null);
		Uri tempLogoFileUri = null;
		tempLogoFileUri =
				Uri.parse(ImageCache.cachePath + File.separator
						+ tempPhotoName);
		zoomBitmap = BitmapFactory.decodeFile(tempLogoFileUri.getPath());
		if (zoomBitmap != null)
		{
			is_zoom = true;
			ll_zoomlayout.setVisibility(View.VISIBLE);
			iv_zoomin.setImageBitmap(zoomBitmap);
			showZoomAnimation();
		}
	    }
	    catch (Exception ex){}
	}

	void showRecordAnimation()
	{
		// 显示当前View
		animation = AnimationUtils.loadAnimation(this,
				R.anim.contop_translate);
		// The recording and zoom animations share the animation field, so cancelling one cancels
		// whichever was loaded last.
		animation.reset();
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The flipper runs only while the animation runs.
				record_flipper.stopFlipping();
			}
		});
		record_flipper.startFlipping();
		record_flipper.startAnimation(animation);
	}

	void closeRecordAnimation()
	{
		if (animation != null)
			animation.cancel();
		record_flipper.stopFlipping();
	}

	void showZoomAnimation()
	{
		// 显示当前View
		animation = AnimationUtils.loadAnimation(this, R.anim.scale_rotate);
		animation.reset();
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				addfollow_zoom_flipper.stopFlipping();
			}
		});
		addfollow_zoom_flipper.startFlipping();
		addfollow_zoom_flipper.startAnimation(animation);
	}

	void closeZoomAnimation()
	{
		if (animation != null)
			animation.cancel();
		addfollow_zoom_flipper.stopFlipping();
	}

	/**
	 * Resolves the picked image to a file path and hands it to CommonUtil.zoomImageFile under
	 * fileName. It then shows a 52x52 thumbnail. If no thumbnail can be made, the photo view is
	 * hidden, and the whole attachment row is hidden too when no audio exists either.
	 */
	private void displayImage(Uri tempFileUri, String fileName, boolean isShow, boolean isFromLocal)
	{
		if (tempFileUri != null)
		{
			Bitmap tempMap = null;
			try
			{
				String filePath = tempFileUri.getPath();
				// A camera URI already points to a file, while a gallery content URI does not and
				// must go through MediaStore.
				if (!CommonUtil.isFilePathExist(filePath))
				{
					filePath = getAbsoluteImagePath(tempFileUri);
				}
				CommonUtil.zoomImageFile(filePath, fileName, isShow, isFromLocal);
				tempMap = CommonUtil.getSmallBitmapFromFile(filePath, Const.SMALLFOLLOWIMAGE_WIDTH, Const.SMALLFOLLOWIMAGE_HEIGHT);
			}
			catch (Exception e)
			{
				Log.d("displayImage", e.getMessage());
			}

			if (tempMap != null)
			{
				ll_viewattach.setVisibility(View.VISIBLE);
				iv_viewphoto.setVisibility(View.VISIBLE);
				iv_viewphoto.setImageBitmap(tempMap);
			}
			else
			{
				if (tempAudioName.equals(""))
				{
					ll_viewattach.setVisibility(View.INVISIBLE);
				}
				iv_viewphoto.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			Log.d("displayImage", "tempFileUri为null");
		}
	}

	// 放弃录音
	void cancelMakeAudio()
	{
		// Discards a recording in progress. It matches stop() except that the attachment row and
		// audio attachment are left unchanged.
		if (m_record_timer != null)
		m_record_timer.cancel();
		m_record_timePosition = 0;
		if (recorder != null)
		{
			// Stopping throws when nothing was captured yet or recording never started; the
			// recording is dropped either way.
			try
			{
				recorder.stop();
			}
			catch (RuntimeException e)
			{
			}
			recorder.release();
			recorder = null;
		}
		closeRecordAnimation();
		in_record.setVisibility(View.INVISIBLE);
		setControlEnabled(true);
		recordHandler.removeMessages(recordUPDATE);
		recordState = recordIDLE;
		recordDuration = 0;
	}

	/**
	 * Disables or re-enables the form while the recording or playback overlay is up, so nothing
	 * else can be started underneath it.
	 */
	void setControlEnabled(boolean enabled)
	{
		bt_addfollow_return.setEnabled(enabled);
		bt_addfollow_save.setEnabled(enabled);
		tv_addfollow_cust.setEnabled(enabled);
		tv_addfollow_cont.setEnabled(enabled);
		tv_addfollow_date.setEnabled(enabled);
		et_addfollow_msgtext.setEnabled(enabled);
		bt_addaudio.setEnabled(enabled);
		bt_addphoto.setEnabled(enabled);
		bt_addsendmsg.setEnabled(enabled);

		rl_addfollow_audio_display.setEnabled(enabled);
		iv_viewphoto.setEnabled(enabled);
	}

	/**
	 * The name must be set before record(), because record() builds the output path from
	 * tempAudioName. The frame timer ticks every 300 ms while the clip records.
	 */
	void callMakeAudio()
	{
		m_record_timer = new Timer();
		in_record.setVisibility(View.VISIBLE);
		setControlEnabled(false);
		// 启用动画效果
		showRecordAnimation();
		tempAudioName = CommonUtil.createCode() + ".amr";
		m_record_timer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				if (m_record_timePosition == 5)
				    m_record_timePosition = 0;
				m_record_timePosition += 1;
				AddFollowup.this.sendMsg("", msg_record);
			}
		}, 0, 300);
		record();
	}

	// 选择拍照或从图库获取照片
	void callCameraManager()
	{
		// Item 0 of the resource array opens the camera and item 1 the gallery; any other index
		// does nothing.
		String[] strItems = getResources().getStringArray(R.array.items_camera_dialog);
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("照片")
				.setItems(strItems, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == 0)
						{
							callPhotoFromCamera();
						}
						else if (which == 1)
						{
							callPhotoFromLocal();
						}
					}
				}).show();
	}

	// 拍照获取数据
	void callPhotoFromCamera()
	{
		// The photo is written straight into the image cache through EXTRA_OUTPUT under a fresh
		// name, and result code 10 reads it back from there.
		try
		{
			Intent photoIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			tempPhotoName = CommonUtil.createCode() + ".jpg";
			String tempFileName = ImageCache.cachePath + File.separator
					+ tempPhotoName;
			photoUri = Uri.fromFile(new File(tempFileName));
			photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(photoIntent, 10);
		}
		catch (Exception e)
		{
			Log.d("callPhotoFromCamera", "拍照异常");
		}
	}

	public void callPhotoFromLocal()
	{
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// Gallery picks also get a fresh name, under which displayImage stores the processed copy.
		tempPhotoName = CommonUtil.createCode() + ".jpg";
		startActivityForResult(intent, 11);
	}

	// 给保存的录音文件转换成保存的附加对象
	void setAudioToSaveObject()
	{
		// With no earlier code, a new code is made and the attachment is marked "1" in both
		// statuses with type "2" for audio; saveAttachCommon later inserts "1" rows. With an
		// existing code, a status other than "1" becomes "2", so the row is updated instead of
		// inserted.
		audioAttach.setAttachName(tempAudioName);
		if (tempAudioCode.equals(""))
		{
			tempAudioCode = CommonUtil.createCode();
			audioAttach.setAttachStatus("1");
			audioAttach.setAttachCode(tempAudioCode);
			audioAttach.setAttachMStatus("1");
			audioAttach.setAttachType("2");
		}
		if (!audioAttach.getAttachStatus().equals("1"))
		    audioAttach.setAttachStatus("2");
		if (!audioAttach.getAttachMstatus().equals("1"))
		    audioAttach.setAttachMStatus("2");
		audioAttach.setAttachDate(CommonUtil.getSysteDateTime());
	}
	
	/**
	 * Same rules as the audio version, but with type "1" and the photo name and code.
	 */
	void setPhotoToSaveObject()
	{
		photoAttach.setAttachName(tempPhotoName);
		if (tempPhotoCode.equals(""))
		{
			tempPhotoCode = CommonUtil.createCode();
			photoAttach.setAttachStatus("1");
			photoAttach.setAttachCode(tempPhotoCode);
			photoAttach.setAttachMStatus("1");
			photoAttach.setAttachType("1");
		}
		if (!photoAttach.getAttachStatus().equals("1"))
		    photoAttach.setAttachStatus("2");
		if (!photoAttach.getAttachMstatus().equals("1"))
		    photoAttach.setAttachMStatus("2");
		photoAttach.setAttachDate(CommonUtil.getSysteDateTime());
	}

	void callBack()
	{
		// Closes without setting a result, unlike the back key, which sets RESULT_OK.
		finish();
	}

	/**
	 * Only save and return are blocked during background work; the form stays editable.
	 */
	void setButtonsEnabled(boolean enabled)
	{
		bt_addfollow_save.setEnabled(enabled);
		bt_addfollow_return.setEnabled(enabled);
	}

	
	// callSaveSignIn
	void callSaveSignIn()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isNetOk = CommonUtil.connectNet();
				if (saveSignInToLocal())
				{
					if (isNetOk)
					{
						callUploadSignInToPC();
					}
					else
					{
						sendMsg("签到上传失败，已保存到本地！" + m_saveErrStr, msg_signin_cloud_err);
					}
				}
				else
				{
					sendMsg("跟进失败！", msg_followup_failed);
				}

				m_isSignIn = false;
			}
		}).start();
	}
	
	// saveSignInToLocal
	boolean saveSignInToLocal()
	{
		
		// The text is the time part of the current date-time, a fixed phrase, and the address; if
		// the date-time has no space the time part is empty.
		StringBuilder signMsg = new StringBuilder();
		
		String followDateStr  = CommonUtil.getSysteDateTime();
		
		String[] followDateStrs = followDateStr.split(" ");
		String followTimeStr = "";
		if (followDateStrs.length > 1)
		{
			followTimeStr = followDateStrs[1];
		}
		
		signMsg.append(followTimeStr);
		signMsg.append("我在");
		signMsg.append(m_signInStr);
		signMsg.append("签到。");
		
		// Each sign-in is a fresh record with its own code and status "1" and no contact. It
		// copies only the customer from the current follow-up.
		m_signInItem = new FollowupItemCommon();
		String code = CommonUtil.createCode();
		m_signInItem.setCustCode(m_followupItem.getCustCode());
		m_signInItem.setCustName(m_followupItem.getCustName());
		m_signInItem.setStatus("1");
		m_signInItem.setFollowCode(code);
		m_signInItem.setContCode("");
		m_signInItem.setFollowDate(followDateStr);
		m_signInItem.setFollowMsgTxt(signMsg.toString());
		m_signInItem.setOperateDate(followDateStr);
		
		boolean insertLocalOk = false;
		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		// The transaction is marked successful only when the insert returns a positive row id. On
		// an exception or a failed insert, endTransaction rolls the insert back.
		sqliteDB.beginTransaction();
		try
		{
			if (Const.DBDAL.insertFollowupInfor(sqliteDB, m_signInItem) > 0)
			{
				sqliteDB.setTransactionSuccessful();
				insertLocalOk = true;
			}
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			sqliteDB.endTransaction();
			sqliteDB.close();
		}
		return insertLocalOk;
	}
	
	// callUploadSignInToPC
	void callUploadSignInToPC()
	{
		// Runs the upload off the calling thread and reports success or a stored-locally alert
		// through msgHander.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (uploadSignInToPC())
				{
					sendMsg("签到成功！", msg_signin_ok);
				}
				else
				{
					sendMsg("签到上传失败，已保存到本地！" + m_saveErrStr, msg_signin_cloud_err);
				}
			}
		}).start();
	}

	// uploadSignInToPC
	boolean uploadSignInToPC()
	{
		// Succeeds only if the upload call returns true and the server entity exists with result
		// 1. The local row is then set to status "0"; every other outcome records an error text
		// and returns false.
		try
		{
			if (Const.DBDAL.upLoadFollowupInfor(m_signInItem.getFollowCode()))
			{
				JSonDataEntity followSonEntity = Const.DBDAL.getJSonDataEntity();
				if (followSonEntity != null)
				{
					if (followSonEntity.getResult() == 1)
					{
						resetLocalSignInDatas(m_signInItem.getFollowCode());
					}
					else
					{
						m_saveErrStr = Const.NETMSGDAL.getErrInfo();
						return false;
					}
				}
				else
				{
					m_saveErrStr = Const.NETMSGDAL.getErrInfo();
					return false;
				}
			}
			else
			{
				m_saveErrStr = Const.NETMSGDAL.getErrInfo();
				return false;
			}
		}
		catch (Exception e)
		{
			m_saveErrStr = e.getMessage();
			return false;
		}
		return true;
	}
	
	// resetLocalSignInDatas
	void resetLocalSignInDatas(String followCode)
	{
		// Marks the uploaded sign-in row with status "0"; errors are swallowed because the server
		// already has the record.
		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		try
		{
			Const.DBDAL.updateFollowupStatus(sqliteDB, followCode, "0");
		}
		catch (Exception e)
		{
			return;
		}
		finally
		{
			sqliteDB.close();
		}
	}
	

	
	// 先调用保存的按钮事件
	void callSaveFollowup()
	{
		// setDataToSaveObject must run before checkData, because checkData reads the text that it
		// copies into the item. A new follow code is therefore assigned even when validation then
		// fails. On success the worker saves locally, starts attachment uploads regardless of the
		// network, and uploads the follow-up only when connected.
		m_saveErrStr = "";
		setButtonsEnabled(false);
		// 弹出加载提示
		mProgressDialog.setTitle("保存提示");
		mProgressDialog.setMessage("正在保存跟进，请稍候...");
		mProgressDialog.setIndeterminate(true);// 设置进度条是否为不明确
		mProgressDialog.setCancelable(true);// 设置进度条是否可以按回退键取消
		mProgressDialog.setIcon(0);
		mProgressDialog.show();
		m_isSaving = true;
		setDataToSaveObject();
		if (!checkData())
		{
			mProgressDialog.dismiss();
			m_isSaving = false;
			setButtonsEnabled(true);
		}
		else
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					boolean isNetOk = CommonUtil.connectNet();
					if (saveFollowupToLocal())
					{
						callUploadAttachToCloud();
						
						if (isNetOk)
						{
							callUploadFollowToPC();
							
						}
						else
						{
							sendMsg("网络连接失败，跟进上传不成功，已保存到本地！" + m_saveErrStr, msg_followup_cloud_err);
						}
					}
					else
					{
						sendMsg("跟进失败！", msg_followup_failed);
					}
				}
			}).start();
		}
	}

	// callUploadAttachToCloud
	void callUploadAttachToCloud()
	{
		// 上传的到云端
		final AttachItemCommon savedPhotoAttach = photoAttach;
		final AttachItemCommon savedAudioAttach = audioAttach;
		new Thread(new Runnable()
		{
			// Audio goes first. When it finishes or is skipped it posts msg_upload_attach_cloud
			// with the saved photo, and msgHander then starts that photo's upload, so the two never
			// run together, and a form reset meanwhile loses neither attachment.
			@Override
			public void run()
			{
				uploadAudioToCloud(savedAudioAttach, savedPhotoAttach);
			}
		}).start();
	}
	
	// callUploadFollowToPC
	void callUploadFollowToPC()
	{
		// Reports the server result as success or as a stored-locally alert; either way msgHander
		// clears the form.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (uploadFollowupToPC())
				{
					sendMsg("跟进成功！", msg_followup_ok);
				}
				else
				{
					sendMsg("跟进上传失败，已保存到本地！" + m_saveErrStr, msg_followup_cloud_err);
				}
			}
		}).start();
	}
	
	// checkData
	boolean checkData()
	{
		// Requires a customer name and at least one of text, a recorded audio code or a photo
		// code; each failure shows a toast and returns false.
		boolean isValid = false;
		// 先判断必须的各字段值
		if (m_followupItem.getCustName().equals(""))
		{
			showToast("客户名称不能为空！");
		}
		else
		{
			boolean isMsgNull = false;
			if (m_followupItem.getFollowMsgTxt().equals(""))
				isMsgNull = true;
			
			boolean isAudioNull = false;
			if (StringUtils.isBlank(tempAudioCode))
				isAudioNull = true;
			
			boolean isPhotoNull = false;
			if (StringUtils.isBlank(tempPhotoCode))
				isPhotoNull = true;

			if (isMsgNull && isAudioNull && isPhotoNull)
			{
				showToast("请至少录入一种跟进信息！");
			}
			else
			{
				isValid = true;
			}
		}
		return isValid;
	}

	// setDataToSaveObject
	void setDataToSaveObject()
	{
		// A non-empty code means an earlier attempt was assigned one, so any row stored under it
		// is deleted before a new code replaces it.
		if (!m_followupItem.getFollowCode().equals(""))
		{
			// 先删除之前数据
			SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
			try
			{
				Const.DBDAL.deleteFollowupInfor(sqliteDB,
						m_followupItem.getFollowCode());
			}
			catch (Exception e)
			{
			}
			finally
			{
				sqliteDB.close();
			}
		}

		m_followupItem.setFollowDate(tv_addfollow_date.getText().toString());
		m_followupItem.setFollowMsgTxt(et_addfollow_msgtext.getText()
				.toString());
		
		// Status "1" is the value written for new rows; a successful upload later changes it to
		// "0".
		m_followupItem.setStatus("1");
		String code = CommonUtil.createCode();
		m_followupItem.setFollowCode(code);
	}

	// 附加保存共用 saveAttachCommon
	boolean saveAttachCommon(SQLiteDatabase sqliteDB)
	{
		// Each attachment with a file name is either inserted together with a link row to the
		// follow-up, when its status is "1", or updated otherwise. An attachment without a name
		// counts as success. Both results must be true for the caller to commit.
		boolean photoResult = true;
		if (!photoAttach.getAttachName().equals(""))
		{
			if (photoAttach.getAttachStatus().equals("1"))
			{
				if (Const.DBDAL.insertAttachment(sqliteDB, photoAttach) > 0)
				{
					if (Const.DBDAL.insertFollowAttachInfor(sqliteDB, m_followupItem.getFollowCode(), photoAttach.getAttachCode()) > 0)
					    photoResult = true;
					else
					    photoResult = false;
				}
				else
				{
					photoResult = false;
				}
			}
			else
			{
				photoResult = Const.DBDAL.updateAttachment(sqliteDB, photoAttach);
			}
		}
		boolean audioResult = true;
		if (!audioAttach.getAttachName().equals(""))
		{
			if (audioAttach.getAttachStatus().equals("1"))
			{
				if (Const.DBDAL.insertAttachment(sqliteDB, audioAttach) > 0)
				{
					if (Const.DBDAL.insertFollowAttachInfor(sqliteDB, m_followupItem.getFollowCode(), audioAttach.getAttachCode()) > 0)
					    audioResult = true;
					else
					    audioResult = false;
				}
				else
				{
					audioResult = false;
				}
			}
			else
			{
				audioResult = Const.DBDAL.updateAttachment(sqliteDB, audioAttach);
			}
		}
		return audioResult && photoResult;
	}

	// saveFollowupToLocal
	boolean saveFollowupToLocal()
	{
		// Stores the follow-up and its attachments in one transaction, so a failed attachment
		// write also discards the follow-up row.
		boolean insertLocalOk = false;
		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		sqliteDB.beginTransaction();
		try
		{
			m_followupItem.setOperateDate(CommonUtil.getSysteDateTime());
			
			String followDate = m_followupItem.getFollowDate();
			// Only the day is kept from the chosen date and the current time is appended. If the
			// date already holds a time from an earlier attempt, that time is removed first, so
			// times do not pile up.
			if (followDate.contains(" "))
			{
				followDate = followDate.split(" ")[0];
			}
			
			m_followupItem.setFollowDate(followDate + " " + CommonUtil.getSysteTime() );
			
			if (Const.DBDAL.insertFollowupInfor(sqliteDB, m_followupItem) > 0)
			{
				if (saveAttachCommon(sqliteDB))
				{
					sqliteDB.setTransactionSuccessful();
					insertLocalOk = true;
				}
				else
				{
					insertLocalOk = false;
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			sqliteDB.endTransaction();
			sqliteDB.close();
		}
		return insertLocalOk;
	}

	// uploadFollowupToPC
	boolean uploadFollowupToPC()
	{
		// Same success rules as the sign-in upload, but it resets the follow-up's own row through
		// resetLocalDatas.
		try
		{
			if (Const.DBDAL.upLoadFollowupInfor(m_followupItem.getFollowCode()))
			{
				JSonDataEntity followSonEntity = Const.DBDAL.getJSonDataEntity();
				if (followSonEntity != null)
				{
				    if (followSonEntity.getResult() == 1)
					{
					    resetLocalDatas();
					}
				    else
				    {
				    	m_saveErrStr = Const.NETMSGDAL.getErrInfo();
				    	return false;
				    }
				}
				else
				{
				    m_saveErrStr = Const.NETMSGDAL.getErrInfo();
				    return false;
				}
			}
			else
			{
				m_saveErrStr = Const.NETMSGDAL.getErrInfo();
				return false;
			}
		}
		catch (Exception e)
		{
			m_saveErrStr = e.getMessage();
			return false;
		}
		return true;
	}

	// uploadAudioToCloud
	void uploadAudioToCloud(final AttachItemCommon audioAttach, final AttachItemCommon savedPhotoAttach)
	{
		// The audio upload is skipped when the attachment has no name or its cloud status is
		// already "0". It still posts the message, so the photo step starts. A result of "1" marks
		// the audio done in memory and in the database before posting. Any other result posts
		// nothing, so the photo upload is not started.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String audioAttachMStatus = audioAttach.getAttachMstatus();
				String audioAttachName = audioAttach.getAttachName();
				String audioAttachCode = audioAttach.getAttachCode();
				if (audioAttachMStatus.equals("0") || audioAttachName.equals(""))
				{
					if (!m_isDestory)
						msgHander.obtainMessage(msg_upload_attach_cloud, savedPhotoAttach).sendToTarget();
				}
				else
				{
					String uploadResult = Const.NETMSGDAL.upLoadAttachToCloud(audioAttachCode, audioAttachName, audioAttach.getAttachType());
					if (uploadResult.equals("1"))
					{
						SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
						try
						{
							audioAttach.setAttachMStatus("0");
							Const.DBDAL.updateAttachmentMStatus(sqliteDB, audioAttachCode, "0");
						}
						catch (Exception e) 
						{
						}
						finally
						{
							sqliteDB.close();
						}
						if (!m_isDestory)
							msgHander.obtainMessage(msg_upload_attach_cloud, savedPhotoAttach).sendToTarget();
					}
				}
			}
		}).start();
	}

	// uploadPhotoToCloud
	void uploadPhotoToCloud(final AttachItemCommon photoAttach)
	{
		// Same as the audio upload but for the photo handed on from the save, and last in the
		// chain, so it posts no message.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String photoAttachName = photoAttach.getAttachName();
				String photoAttachCode = photoAttach.getAttachCode();
				if (photoAttach.getAttachMstatus().equals("0") || photoAttachName.equals(""))
					return;
				String uploadResult = Const.NETMSGDAL.upLoadAttachToCloud(photoAttachCode, photoAttachName, photoAttach.getAttachType());
				if (uploadResult.equals("1"))
				{
					SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
					try
					{
						photoAttach.setAttachMStatus("0");
						Const.DBDAL.updateAttachmentMStatus(sqliteDB, photoAttachCode, "0");
					}
					catch (Exception e) 
					{
					}
					finally
					{
						sqliteDB.close();
					}
				}
			}
		}).start();
	}

	// resetLocalDatas
	void resetLocalDatas()
	{
		// Marks the uploaded follow-up row with status "0"; failures are ignored.
		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		try
		{
			Const.DBDAL.updateFollowupStatus(sqliteDB, m_followupItem.getFollowCode(), "0");
		}
		catch (Exception e)
		{
			return;
		}
		finally
		{
			sqliteDB.close();
		}
	}

	// 结束录音播放
	void endDisplayAudio()
	{
		// Stops the animation timer and the player and closes the playback overlay; the player is
		// kept for the next replay.
		if (m_play_timer != null)
		    m_play_timer.cancel();
		if (m_player != null && m_player.isPlaying())
		    m_player.stop();
		m_isPlaying = false;
		m_play_timePosition = 0;
		in_dis_record.setVisibility(View.INVISIBLE);
		setControlEnabled(true);
	}

	void showToast(String infor)
	{
		Toast.makeText(this, infor, Toast.LENGTH_SHORT).show();
	}

	void showAlert(String alterInfor)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(0);
		builder.setTitle(R.string.str_tip);
		builder.setMessage(alterInfor);
		builder.setPositiveButton(R.string.str_confirm,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key closes the zoom view first, then a recording in progress (which is
		// discarded), then the playback overlay. Only when none is open and nothing is saving does
		// it finish with RESULT_OK. While saving, the key is consumed and nothing happens.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CommonUtil.hideKeyBoard(this);
			if (ll_zoomlayout.getVisibility() == View.VISIBLE && is_zoom)
			    zoomOut();
			else if (in_record.getVisibility() == View.VISIBLE)
			    this.cancelMakeAudio();
			else if (in_dis_record.getVisibility() == View.VISIBLE)
			    this.endDisplayAudio();
			else if (!m_isSaving)
			{
				setResult(RESULT_OK);
				finish();
			}
		}
		else
		    handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	/**
	 * Codes for msgHander. Code 0 is a plain toast and 106 is "address ready"; the others report
	 * recording frames, playback frames, attachment progress and save or sign-in outcomes.
	 */
	private final static int msg_record = 102;
	private final static int msg_play = 104;
	private final static int msg_upload_attach_cloud = 105;
	private final static int msg_signin_ok = 108;
	private final static int msg_signin_cloud_err = 107;
	private final static int msg_followup_ok = 100;
	private final static int msg_followup_cloud_err = 99;
	private final static int msg_followup_failed = 98;
	/**
	 * Created with the activity, so it runs on the main thread and is the only place worker
	 * threads change the UI.
	 */
	Handler msgHander = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
				{
					showToast((String) msg.obj);
				}
					break;
				case msg_record:
				{
					switch (m_record_timePosition)
					{
						case 1:
							iv_record.setBackgroundResource(R.drawable.record_s1);
							break;
						case 2:
							iv_record.setBackgroundResource(R.drawable.record_s2);
							break;
						case 3:
							iv_record.setBackgroundResource(R.drawable.record_s3);
							break;
						case 4:
							iv_record.setBackgroundResource(R.drawable.record_s4);
							break;
						case 5:
							iv_record.setBackgroundResource(R.drawable.record_s5);
							break;
					}
				}
					break;
				case msg_play:
				{
					switch (m_play_timePosition)
					{
						case 1:
							iv_record_play.setBackgroundResource(R.drawable.record_s1);
							break;
						case 2:
							iv_record_play.setBackgroundResource(R.drawable.record_s2);
							break;
						case 3:
							iv_record_play.setBackgroundResource(R.drawable.record_s3);
							break;
						case 4:
							iv_record_play.setBackgroundResource(R.drawable.record_s4);
							break;
						case 5:
							iv_record_play.setBackgroundResource(R.drawable.record_s5);
							break;
					}
				}
					break;
				case msg_upload_attach_cloud:
				{
					// Runs after the audio upload has finished or been skipped, which keeps the
					// two attachment uploads in sequence.
					uploadPhotoToCloud((AttachItemCommon) msg.obj);
				}
					break;
				case msg_followup_ok:
					mProgressDialog.dismiss();
					CommonUtil.disconnectNet();
					m_isSaving = false;
					setButtonsEnabled(true);
					showToast((String) msg.obj);
					// Success and "saved locally" both clear the form, because the record is
					// stored either way; a failed local save keeps the input for a retry.
					clearDatas();
					setResult(RESULT_OK);
					break;
				case msg_followup_cloud_err:
					mProgressDialog.dismiss();
					CommonUtil.disconnectNet();
					m_isSaving = false;
					setButtonsEnabled(true);
					showAlert((String) msg.obj);
					clearDatas();
					setResult(RESULT_OK);
					break;
				case msg_followup_failed:
					mProgressDialog.dismiss();
					CommonUtil.disconnectNet();
					m_isSaving = false;
					setButtonsEnabled(true);
					showAlert((String) msg.obj);
					break;
				case msg_signin_ok:
					mProgressDialog.dismiss();
					CommonUtil.disconnectNet();
					m_isSaving = false;
					setButtonsEnabled(true);
					showToast((String) msg.obj);
					// Sign-in outcomes leave the follow-up form untouched, because the sign-in was
					// saved as a separate record.
					setResult(RESULT_OK);
					break;
				case msg_signin_cloud_err:
				{
					mProgressDialog.dismiss();
					CommonUtil.disconnectNet();
					m_isSaving = false;
					setButtonsEnabled(true);
					showAlert((String) msg.obj);
					setResult(RESULT_OK);
				}
				break;
				case 106:// 获取地址完成
				{
					if (msg.obj != null)
					{
						m_signInStr = (String) msg.obj;
						// An empty address ends the sign-in with a retry alert. A fix without a
						// "desc" string gives null, which sendMsg turns into "", so it lands here
						// as well.
						if (m_signInStr.equals(""))
						{
							mProgressDialog.dismiss();
							m_isSignIn = false;
							setButtonsEnabled(true);
							showAlert("签到未获取到地址，请重试...");
						}
						else
						{
							callSaveSignIn();
							
						}
					}					
				}
				break;
			}
		};
	};
	
	/**
	 * Posts a result to the main-thread handler unless the screen is destroyed, and replaces a
	 * null text with "" so receivers can cast and compare it without a check.
	 */
	public void sendMsg(String msgStr, int what)
	{
		if (!m_isDestory)
		{
			Message msgObj = Message.obtain();
			msgObj.what = what;
			if (msgStr == null)
			{
				msgObj.obj = "";
			}
			else
			{
				msgObj.obj = msgStr;
			}
			msgHander.sendMessage(msgObj);
		}
	}
	
	/**
	 * Handles a row chosen in the contact dialog. whichButton is the row index into contdatalist
	 * as loaded by the latest showContactData. The index is stored so the next dialog preselects
	 * it, and the contact's name, code and mobile number are copied into the form.
	 */
	class RadioOnClick implements DialogInterface.OnClickListener
	{
		private int m_itemIndex;

		public RadioOnClick(int itemIndex)
		{
			m_itemIndex = itemIndex;
		}

		public void setIndex(int itemIndex)
		{
			this.m_itemIndex = itemIndex;
		}

		public int getIndex()
		{
			return this.m_itemIndex;
		}

		@Override
		public void onClick(DialogInterface dialog, int whichButton)
		{
			setIndex(whichButton);
			String contactName = contdatalist.get(m_itemIndex).getContName();
			m_followupItem.setContName(contactName);
			// 给联系人code赋值
			String contactCode = contdatalist.get(m_itemIndex).getContCode();
			tv_addfollow_cont.setText(contactName);
			m_followupItem.setContCode(contactCode);
			// 联系人的电话号码
			contMobileTel = contdatalist.get(m_itemIndex).getContMobileTel();
			dialog.dismiss();
		}
	}
	
	@Override
	public void onLocationChanged(AMapLocation location)
	{
		// Only the first non-null fix after callSignIn is used, because the flag is cleared here;
		// later updates keep arriving until onDestroy removes them.
		if(m_isSignIn)
		{
			if (location != null)
			{
				Bundle locBundle = location.getExtras();
				if(locBundle != null)
				{
					addr = locBundle.getString("desc");
				}
				sendMsg(addr, 106);
				m_isSignIn = false;
			}
		}
	}
	/**
	 * The listener interface also requires the android.location callbacks; they do nothing because
	 * only AMap fixes are used.
	 */
	@Override
	public void onLocationChanged(Location location){}
	@Override
	public void onProviderDisabled(String provider){}
	@Override
	public void onProviderEnabled(String provider){}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras){}	
	
}
