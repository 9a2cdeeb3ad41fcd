/*
 * Shows one customer's follow-up records from the local SQLite store as a list that loads ten rows
 * per page, and adds location sign-in, image zoom and audio playback. queryData counts the rows
 * and works out the page count, then getItems reads a page on a worker thread and posts it to
 * msgHander: code 300 replaces the list, code 200 appends to it. Sign-in runs from callSignIn
 * through an AMap location fix (code 102) to a local insert and then a server upload, whose
 * outcome comes back as code 98, 99 or 100. Worker threads and the timer reach the UI only through
 * sendMsg, which stops posting once m_isDestory is set. The adapter is built with msgHander, and
 * codes 101 and 103 carry an attachment name to zoom or play.
 */
package kingdee.kis.crm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.gzit.utils.StringUtils;
import com.kingdee.emp.commons.AsyncImageController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kingdee.kis.crm.R;
import kingdee.kis.crm.adapter.FollowupDetailListViewAdapter;
import kingdee.kis.crm.api.AudioCache;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.api.ImageCache;
import kingdee.kis.crm.ctrl.AsyncFollowupAttachs;
import kingdee.kis.crm.ctrl.MyListView;
import kingdee.kis.crm.entity.AttachItemCommon;
import kingdee.kis.crm.entity.FollowupItemCommon;
import kingdee.kis.crm.entity.JSonDataEntity;

/**
 * Implements AMapLocationListener so the location proxy started in callSignIn can deliver fixes to
 * onLocationChanged(AMapLocation). The four plain android.location callbacks it also requires are
 * left empty.
 */
public class FollowupDetailList extends Activity implements AMapLocationListener {
	private String custCode = "";
	private String custName = "";
	private String custLogoName = "";
	private String custAddr = "";
		
	private ImageView iv_zoomin;
	private ImageView iv_detail_cust_logo;
	private ViewFlipper followup_detail_zoom_flipper;
	LinearLayout ll_zoomlayout;

	private Button bt_followup_detail_return;
	private Button bt_followup_detail_addfollow;
	private Button bt_followup_detail_signin;
	
	private LinearLayout ll_detail_addfollow;
	private LinearLayout ll_detail_signin;
	
	private TextView tv_followup_detail_custname;
	private TextView tv_followup_detail_custaddress;

	private MyListView lv_queryRresult;
	
	private View tv_msg;
	private TextView tv_msgtxt;
	private RelativeLayout more_lay;
	private ProgressDialog mProgressDialog;

	
	private Animation animation;
	/**
	 * True while a zoomed bitmap is shown. The back key needs both this flag and a visible zoom
	 * layout before it zooms out.
	 */
	private boolean is_zoom = false;
	/**
	 * Address text from the last location fix. It is kept between fixes, so a fix without extras
	 * reuses the previous value.
	 */
	private String addr = "";
	/**
	 * Last page index requested by the scroll listener, so one scroll to the bottom requests each
	 * page only once. queryData puts it back to -1.
	 */
	private int prePage = -1;
	private int recordCount = 0;
	/**
	 * Number of 10-row pages, rounded up from recordCount in queryData.
	 */
	private int pageNum = 0;
	/**
	 * getItems rejects page indexes of 100 or more, and the scroll listener stops loading once the
	 * list holds 990 items.
	 */
	private final int MAX_PAGE = 100;
	private AsyncFollowupAttachs attachsController;
	/**
	 * Owned by this activity. It is recycled in zoomOut and in onDestroy, after the ImageView has
	 * been cleared.
	 */
	private Bitmap zoomBitmap = null;
	
	/**
	 * Set in onDestroy and checked by the loader threads and by sendMsg, so nothing is posted to
	 * the handler after destruction.
	 */
	private boolean m_isDestory = false;
	private String m_signInStr = "";
	/**
	 * Built by saveFollowupToLocal on one worker thread and then read by uploadFollowupToPC on a
	 * thread started later from that one.
	 */
	private FollowupItemCommon m_followupItem = null;
	/**
	 * Error text appended to the failure alert. callSignIn clears it and the upload steps fill it
	 * in.
	 */
	private String m_saveErrStr = "";
	
	private ImageView iv_record_play;
	private ImageView iv_record_play_cancel;
	private ImageView iv_record_play_replay;
	
	RelativeLayout in_dis_record;
	private boolean m_isPlaying = false;
	private MediaPlayer m_Player;
	Timer m_timer = null;
	/**
	 * Current frame (1 to 5) of the playback animation. The timer advances it and handler code 104
	 * draws it.
	 */
	private int m_timePosition = 0;
	/**
	 * Name of the audio attachment last opened, kept so the replay button can play it again.
	 */
	private String m_playAudioName = "";
	
	private FollowupDetailListViewAdapter m_followUpListAda;
	
    /**
     * Views and listeners must exist before the intent extras are shown. initiaAsyncObjects must
     * set the adapter before queryData posts results to it. onResume runs after onCreate and
     * queries the list again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_detaillist);
        
        
        initiaViewObjects();
        setCommonListener();
        custCode = getIntent().getStringExtra("custcode");
    	custName = getIntent().getStringExtra("custname");
    	custLogoName = getIntent().getStringExtra("logoname");
    	custAddr = getIntent().getStringExtra("custaddr");
    	
    	tv_followup_detail_custname.setText(custName);
    	tv_followup_detail_custaddress.setText(custAddr);
    	initiaAsyncObjects();
        queryData();
        m_isDestory = false;
        callDisplayPhoto();
    }
    
    void initiaViewObjects(){
    	bt_followup_detail_return = (Button)findViewById(R.id.bt_followup_detail_return);
    	bt_followup_detail_addfollow = (Button)findViewById(R.id.bt_followup_detail_addfollow);
    	bt_followup_detail_signin = (Button)findViewById(R.id.bt_followup_detail_signin);
    	
    	tv_followup_detail_custname = (TextView)findViewById(R.id.tv_followup_detail_custname);
    	tv_followup_detail_custaddress = (TextView)findViewById(R.id.tv_followup_detail_custaddress);
    	lv_queryRresult = (MyListView)findViewById(android.R.id.list);
    	tv_msg = findViewById(R.id.tv_msg);
    	tv_msgtxt = (TextView)findViewById(R.id.tv_msgtxt);
    	more_lay = (RelativeLayout)findViewById(R.id.need_more);
    	ll_zoomlayout = (LinearLayout)findViewById(R.id.ll_zoomin);
    	iv_zoomin = (ImageView)findViewById(R.id.iv_zoomin);
    	iv_detail_cust_logo = (ImageView)findViewById(R.id.iv_detail_cust_logo);
    	
    	more_lay.setVisibility(View.GONE);
    	
    	mProgressDialog = new ProgressDialog(this);
    	followup_detail_zoom_flipper = (ViewFlipper) findViewById(R.id.followup_detail_zoom_flipper);
    	ll_detail_addfollow = (LinearLayout)findViewById(R.id.ll_detail_addfollow);
    	ll_detail_signin = (LinearLayout)findViewById(R.id.ll_detail_signin);
    	in_dis_record = (RelativeLayout)findViewById(R.id.in_dis_record);
    	iv_record_play = (ImageView)findViewById(R.id.iv_record_play);
    	iv_record_play_cancel = (ImageView)findViewById(R.id.iv_record_play_cancel);
    	iv_record_play_replay = (ImageView)findViewById(R.id.iv_record_play_replay);
    }
    
    /**
     * The adapter gets msgHander so it can send messages back to this screen. A shared HttpClient
     * with a 3-second connect timeout and a 5-second read timeout is installed in
     * AsyncImageController. attachsController is bound to the list and the adapter so it can load
     * attachments on refresh and on more.
     */
    void initiaAsyncObjects(){
    	attachsController = new AsyncFollowupAttachs();
    	m_followUpListAda = new FollowupDetailListViewAdapter(this,msgHander);
    	lv_queryRresult.setAdapter(m_followUpListAda);
    	HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		AsyncImageController.setupHttpClient(client);
		attachsController.setup(lv_queryRresult,m_followUpListAda);
    }
    
    void setCommonListener(){
    	bt_followup_detail_return.setOnClickListener(new ButtonClick());
    	bt_followup_detail_addfollow.setOnClickListener(new ButtonClick());
    	bt_followup_detail_signin.setOnClickListener(new ButtonClick());
    	iv_detail_cust_logo.setOnClickListener(new ButtonClick());
    	iv_zoomin.setOnClickListener(new ButtonClick());
    	
    	ll_detail_addfollow.setOnClickListener(new ButtonClick());
    	ll_detail_signin.setOnClickListener(new ButtonClick());
    	
    	iv_record_play.setOnClickListener(new ButtonClick());
    	iv_record_play_cancel.setOnClickListener(new ButtonClick());
    	iv_record_play_replay.setOnClickListener(new ButtonClick());
    	setListViewScrollListener();
    }
    
    /**
     * The ImageView is cleared before the bitmap is recycled, so the view never holds a recycled
     * bitmap.
     */
    void zoomOut() {
    	is_zoom = false;
		ll_zoomlayout.setVisibility(View.INVISIBLE);
    	iv_zoomin.setImageBitmap(null);
    	if(zoomBitmap != null && !zoomBitmap.isRecycled()){
    		zoomBitmap.recycle();
    	}
    	closeZoomAnimation();
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag makes any location fix that arrives while the screen is paused be
		// ignored, so that fix starts no save; a sign-in still waiting waits again on resume.
		m_isSignInPaused = m_isSignIn;
		m_isSignIn = false;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloads page 0 every time the screen comes back to the front, so rows added elsewhere
		// show up.
		queryData();
		m_isDestory = false;
		m_isSignIn = m_isSignInPaused;
	}
	
	@Override
	public void onDestroy(){
		// Set first so that loader threads and timer ticks still running stop posting messages
		// while teardown goes on.
		m_isDestory = true;
		
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if(attachsController != null){
			attachsController.onDestroy();
		}
		if(zoomBitmap != null && !zoomBitmap.isRecycled()){
    		zoomBitmap.recycle();
    	}
        if(animation != null){
        	animation.cancel();
        	animation = null;
        }
        if(m_followupItem!=null){
        	m_followupItem = null;
        }
        if (m_timer != null) {
        	m_timer.cancel();
        }
        if (m_Player != null) {
        	m_Player.release();
        	m_Player = null;
        }
        // Location updates are removed before the proxy is destroyed, so no more callbacks reach
        // this activity.
        if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
        
		super.onDestroy();
	}
	
	/**
	 * Page count is the row count divided by 10, rounded up. For example, 23 rows gives 23/10 = 2
	 * with remainder 3, so pageNum is 3. Paging restarts from page 0, which always replaces the
	 * list.
	 */
	public void queryData() {
		prePage = -1;
		tv_msg.setVisibility(View.GONE);
		initiaFollowRecordCount();
		pageNum = recordCount / Const.PAGESIZE;
		if(recordCount % Const.PAGESIZE!=0){
			pageNum++;
		}
		getItems(0);
	}
	
	/**
	 * If the count query throws, recordCount keeps its previous value. The database is closed in
	 * every case.
	 */
	void initiaFollowRecordCount(){
    	SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		try {
			recordCount = Const.DBDAL.getFollowInforsCount(sqliteDB, custCode);
		} catch (Exception e) {
			Log.d("initiaFollowRecordCount", e.getMessage());
		}finally{
			sqliteDB.close();
		}
    }
	
	/**
	 * curpage is the number of pages already shown, which is also the 0-based index of the next
	 * page. For example, with pageNum 3 and 20 items, curpage is 2 and page 2 is requested. At 23
	 * items curpage becomes 3, which is not below pageNum, so loading stops. prePage keeps
	 * repeated scroll callbacks from requesting the same page again.
	 */
	void setListViewScrollListener(){
		lv_queryRresult.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					int curpage=totalItemCount/Const.PAGESIZE;
					if (totalItemCount%Const.PAGESIZE!=0){curpage++;}
					if (firstVisibleItem + visibleItemCount >= totalItemCount
							&& totalItemCount < (MAX_PAGE*Const.PAGESIZE - Const.PAGESIZE)
							&& curpage != 0 && curpage<pageNum
							&& curpage != prePage){
						prePage = curpage;				
						getItems(curpage);
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) { 
					// The adapter redraws once scrolling stops.
					if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
						m_followUpListAda.notifyDataSetChanged();
					}
				}
			});
    }

	/**
	 * Runs on a worker thread. It reads one page of follow-ups, then every attachment of the
	 * customer, and matches them by follow code against the attachment's related code. Type "1"
	 * fills the image fields and any other type fills the audio fields; if several attachments
	 * match, the last one wins. If anything throws, whatever was read so far is returned, which
	 * may be an empty list.
	 */
	List<FollowupItemCommon> getFollowItemCommons(int currPage){
		List<FollowupItemCommon> tempFollowupList = new ArrayList<FollowupItemCommon>();
    	SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		try {
			tempFollowupList = Const.DBDAL.getFollowupInforsByCustToShow(sqliteDB, custCode,currPage);
			
			//处理图片或语音
    		List<AttachItemCommon> listAttachData = Const.DBDAL.getFollowupAttachsByCustToShow(sqliteDB,custCode);
    		int followListLength = tempFollowupList.size();
    		for(int j = 0; j<followListLength; j++){
    			FollowupItemCommon fItem = tempFollowupList.get(j);
    			int tempLength = listAttachData.size();
    			for(int i = 0;i < tempLength;i++){
    				AttachItemCommon aItem = listAttachData.get(i);
    				if(fItem.getFollowCode().equals(aItem.getAttachRelateCode())){
    					if(aItem.getAttachType().equals("1")){
    						fItem.setFollowImageID(aItem.getAttachCode());
    						fItem.setFollowImageName(aItem.getAttachName());
    					}else{
    						fItem.setAudioId(aItem.getAttachCode());
    						fItem.setFollowAudioName(aItem.getAttachName());
    					}
    				}
    			}
    		}
		} catch (Exception e) {
			Log.d("GetFollowupInfor", e.getMessage());
		}finally{
			sqliteDB.close();
		}
		
    	return tempFollowupList;
    }
	
	/**
	 * Database reads run on a new thread, and the results come back to the UI thread through the
	 * handler. Page 0 hides the "more" footer and posts code 300 to reload the list. Later pages
	 * show the footer and post code 200 to append, and the handler hides the footer again.
	 */
	public void getItems(final int curPage) {
		if (curPage >= MAX_PAGE)
			return;

		if (curPage != 0 && curPage >= pageNum)
			return;

		if (curPage == 0){
			more_lay.setVisibility(View.GONE);
			new Thread() {
				public void run() {
					if (!m_isDestory) {
						sendMsg(getFollowItemCommons(0), 300);
					}
				}
			}.start();
		}else{
			more_lay.setVisibility(View.VISIBLE);
			
			new Thread() {
				public void run() {
					if (!m_isDestory) {
						sendMsg(getFollowItemCommons(curPage), 200);
					}
				}
			}.start();
		}
	}
	
	public void callDisplayPhoto(){
		if (Const.ISLOADIMAGE){
			custlogoDisplayImage();
		}
	}
	
	/**
	 * Appends a later page. An empty page still shows the no-data message. Attachments are fetched
	 * for the new rows only when Const.ISLOADIMAGE is set.
	 */
	private void remoteMoreFollowList(Object objList) {
		tv_msg.setVisibility(View.GONE);
		
		List<FollowupItemCommon> datalist = (List<FollowupItemCommon>) objList;
		if (datalist.size() < 1) {
			setNoDataMsg();
		}
		m_followUpListAda.addAll(datalist);
		if (Const.ISLOADIMAGE){
			attachsController.onMore(datalist);
		}
	}
	
	/**
	 * Replaces the whole list with page 0 and restarts attachment loading for those rows.
	 */
	private void remoteLoadFollowList(Object objList) {
		tv_msg.setVisibility(View.GONE);
		
		List<FollowupItemCommon> datalist = (List<FollowupItemCommon>) objList;
		if (datalist.size() < 1) {
			setNoDataMsg();
		}
		m_followUpListAda.reload(datalist);
		if (Const.ISLOADIMAGE){
			attachsController.onRefresh(datalist);
		}
	}
	
	void setNoDataMsg(){
		tv_msgtxt.setText(R.string.str_mycust_nodata);
		tv_msg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The animation is loaded fresh on each zoom, and the flipper stops flipping when it ends.
	 * closeZoomAnimation later cancels the animation stored here.
	 */
	void showZoomAnimation() {
        this.animation = AnimationUtils.loadAnimation(this, R.anim.scale_rotate);
        animation.reset();
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
                
            public void onAnimationRepeat(Animation animation) {}
                
            public void onAnimationEnd(Animation animation) {
            	followup_detail_zoom_flipper.stopFlipping();
            }
        });
            
        followup_detail_zoom_flipper.startFlipping();
        followup_detail_zoom_flipper.startAnimation(animation);
    }
	
	void closeZoomAnimation(){
		animation.cancel();
		followup_detail_zoom_flipper.stopFlipping();
	}
	
	/**
	 * Lookup errors are swallowed, and nothing is shown if the logo is not in the image cache.
	 */
	void logoPictureZoomIn(){
		if(!StringUtils.isBlank(custLogoName)){
			Uri tempFileUri = null;
			try {
				tempFileUri = ImageCache.getUriFromCache(custLogoName);
			} catch (Exception e) {
			}
			if(tempFileUri != null){
				zoomInShow(tempFileUri);
			}
		}
	}
	
	void followPictureZoomIn(String attachName){
		if(!attachName.equals("")){
			Uri tempFileUri = null;
			try {
				tempFileUri = ImageCache.getUriFromCache(attachName);
			} catch (Exception e) {
			}
			if(tempFileUri != null){
				zoomInShow(tempFileUri); 
			}
		}
	}
	
	/**
	 * Decodes the full-size cached file. If decoding gives null, the zoom layout stays hidden, so
	 * the back key does not treat the screen as zoomed even though is_zoom is set.
	 */
	void zoomInShow(Uri tempFileUri){
		try {
			is_zoom = true;
			iv_zoomin.setImageBitmap(null);
			zoomBitmap = BitmapFactory.decodeFile(tempFileUri.getPath());
			if(zoomBitmap!=null){
				ll_zoomlayout.setVisibility(View.VISIBLE);
				iv_zoomin.setImageBitmap(zoomBitmap);
				showZoomAnimation();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Back key order: close the zoom view first, then the audio panel, and only otherwise finish.
	 * isExit is always true, so the last branch always finishes. Other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isExit = true;
			CommonUtil.hideKeyBoard(this);
			if (ll_zoomlayout.getVisibility() == View.VISIBLE
					&& is_zoom) {
				zoomOut();
			} else if(in_dis_record.getVisibility() == View.VISIBLE){
				endDisplayAudio();
			}else if (isExit) {
				finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	/**
	 * One listener class for every clickable view, chosen by view id. Each layout wrapper and its
	 * button lead to the same action.
	 */
	private class ButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_zoomin:
					zoomOut();
					break;
				case R.id.iv_record_play_replay:
					callDisplayAudio(m_playAudioName);
					break;
				case R.id.iv_record_play_cancel:
					endDisplayAudio();
					break;
				case R.id.bt_followup_detail_return:
					CommonUtil.hideKeyBoard(FollowupDetailList.this);
					finish();
					break;
				case R.id.iv_detail_cust_logo:
					logoPictureZoomIn();
					break;
				case R.id.ll_detail_signin:
				case R.id.bt_followup_detail_signin:
					callSignIn();
					break;
				case R.id.ll_detail_addfollow:
				case R.id.bt_followup_detail_addfollow:
					CommonUtil.hideKeyBoard(FollowupDetailList.this);
					callAddFollowUp();
					break;
			}
		}
	}
	
	/**
	 * Request code 4 is the one onActivityResult checks before reloading the list.
	 */
	void callAddFollowUp(){
		Intent addCustIntent = new Intent(this,AddFollowup.class);
		addCustIntent.putExtra("custcode", custCode);
		addCustIntent.putExtra("custname", custName);
		startActivityForResult(addCustIntent, 4);
	}
	
	void setButtonsEnabled(boolean enabled){
		bt_followup_detail_signin.setEnabled(enabled);
		bt_followup_detail_addfollow.setEnabled(enabled);
	}
	
	/**
	 * The list is disabled too while the audio panel is up, so other rows cannot be tapped during
	 * playback.
	 */
	void setEnableByAudioDis(boolean enabled){
		bt_followup_detail_signin.setEnabled(enabled);
		bt_followup_detail_addfollow.setEnabled(enabled);
		
		lv_queryRresult.setEnabled(enabled);
	}

	private LocationManagerProxy mAMapLocManager = null;
	/**
	 * True from the location request until the first non-null fix, so each sign-in posts code 102
	 * only once.
	 */
	boolean m_isSignIn = false;
	/**
	 * m_isSignIn as it was when the screen paused; onResume restores it.
	 */
	private boolean m_isSignInPaused = false;
	/**
	 * Without a network, only a toast is shown. Otherwise the buttons are disabled and a progress
	 * dialog opens, and AMap updates are requested from the "lbs" provider every 5000 ms or 1000
	 * m. Updates stay registered until onDestroy; later fixes are ignored because m_isSignIn has
	 * been cleared.
	 */
	void callSignIn(){
		m_saveErrStr = "";
		boolean isNet = CommonUtil.isNetworkAvaliable(this);
		if (!isNet) {
			Toast.makeText(this, "网络不可用:请打开WiFi或 数据连接！", Toast.LENGTH_LONG).show();
		} else {
			setButtonsEnabled(false);
			mProgressDialog.setTitle("签到");
			mProgressDialog.setMessage("正在签到处理，请稍候...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setIcon(0);
			mProgressDialog.show();
			
			//高德地图定位
			if (mAMapLocManager!=null) {
				mAMapLocManager = null;
			}
			mAMapLocManager = LocationManagerProxy.getInstance(this);
			mAMapLocManager.setGpsEnable(true);

			mAMapLocManager.requestLocationUpdates(
					"lbs", 5000L, 1000.0F, this);
			
			m_isSignIn = true;
		}
	}
	
	/**
	 * Runs on a worker thread. The local save must succeed before any upload is tried. A failed
	 * save posts code 98. If the save succeeds but the network check fails, code 99 reports that
	 * the record was saved locally. The handler calls disconnectNet for all three outcomes.
	 */
	void callSaveFollowup(){
		new Thread(new Runnable() {
			public void run() {
				final boolean isNetOk = CommonUtil.connectNet();
				final boolean isLocalSaveOk = saveFollowupToLocal();

				if (isLocalSaveOk){
					if(isNetOk){
						callUploadFollowToPC();
					}else{
						sendMsg("签到上传失败，已保存到本地！"+ m_saveErrStr,99);
					}
				}else{
					sendMsg("跟进失败！", 98);//保存失败
				}
			}
		}).start();
	}
	
	/**
	 * The message is the time part of the system date-time (the text after its first space, or
	 * empty if there is none), then the address from m_signInStr, wrapped in fixed phrases. Status
	 * "1" is set on insert and is changed to "0" by resetLocalDatas only after the server accepts
	 * the record. The transaction is marked successful only when the insert returns a positive row
	 * id; otherwise endTransaction rolls it back.
	 */
	boolean saveFollowupToLocal(){
		StringBuilder signMsg = new StringBuilder();
		boolean insertLocalOk = false;
		
		String followDateStr = CommonUtil.getSysteDateTime();
		String[] followDateStrs = followDateStr.split(" ");
		String followTimeStr = "";
		if(followDateStrs.length>1){
			followTimeStr = followDateStrs[1];
		}
		signMsg.append(followTimeStr);
		signMsg.append("我在");
		signMsg.append(m_signInStr);
		signMsg.append("签到。");
		
		m_followupItem = new FollowupItemCommon();
		
		String code = CommonUtil.createCode();
		m_followupItem.setStatus("1");
		m_followupItem.setFollowCode(code);
		m_followupItem.setContCode("");
		m_followupItem.setCustCode(custCode);
		m_followupItem.setFollowDate(followDateStr);
		m_followupItem.setFollowMsgTxt(signMsg.toString());
		m_followupItem.setOperateDate(followDateStr);
		
		//开始往本地添加
		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		sqliteDB.beginTransaction();
		try {
			long followResult = Const.DBDAL.insertFollowupInfor(sqliteDB,m_followupItem);
			if (followResult>0) {
				sqliteDB.setTransactionSuccessful();
				insertLocalOk = true;
			}
		} catch (Exception e) {
			return false;
		}finally{
			sqliteDB.endTransaction();
			sqliteDB.close();
		}
		return insertLocalOk;
	}
	
	/**
	 * Starts one more thread for the network call. Success posts code 100; failure posts code 99
	 * with the collected error text.
	 */
	void callUploadFollowToPC(){
		new Thread(new Runnable() {
			public void run() {
				final boolean isUploadPCOk = uploadFollowupToPC();

				if (isUploadPCOk){
					sendMsg("签到成功！", 100);//上传成功
				}else{
					sendMsg("签到上传失败，已保存到本地！"+ m_saveErrStr,99);
				}
			}
		}).start();
	}
	
	/**
	 * The upload counts as successful only if three checks pass in order: the upload call returns
	 * true, a JSON result entity exists, and its result is 1. Each failed check copies the network
	 * layer's error text, and an exception copies its message instead.
	 */
	boolean uploadFollowupToPC(){
		boolean uploadOk = true;
		boolean uploadPC = false;
		try{
			uploadPC = Const.DBDAL.upLoadFollowupInfor(m_followupItem.getFollowCode());
			if (uploadPC){
				JSonDataEntity followSonEntity = Const.DBDAL.getJSonDataEntity();
				if (followSonEntity!=null){
					if (followSonEntity.getResult()==1){
						resetLocalDatas(m_followupItem.getFollowCode());
					}else{
						uploadOk = false;
						m_saveErrStr = Const.NETMSGDAL.getErrInfo();
					}
				}else{
					uploadOk = false;
					m_saveErrStr = Const.NETMSGDAL.getErrInfo();
				}
			}else{
				uploadOk = false;
				m_saveErrStr = Const.NETMSGDAL.getErrInfo();
			}
		}catch(Exception e){
			uploadOk = false;
			m_saveErrStr = e.getMessage();
		}
		return uploadOk;
	}
	
	/**
	 * Failures here are swallowed, so the row can keep status "1" even though the server accepted
	 * it.
	 */
	void resetLocalDatas(String followCode){
		//开始本地修改
		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		try {
			Const.DBDAL.updateFollowupStatus(sqliteDB, followCode,"0");
		} catch (Exception e) {
		}finally{
			sqliteDB.close();
		}
	}
	
	/**
	 * Any earlier playback and its timer are stopped first, and the MediaPlayer is reused through
	 * reset. The timer ticks every 600 ms and cycles m_timePosition as 1,2,3,4,5,1: at 5 it is set
	 * to 0 and then incremented. Each tick posts code 104 so the frame is drawn on the UI thread.
	 * prepare() is synchronous, and a missing or unreadable file leaves m_isPlaying false; the
	 * timer of that call is still cancelled by the next one.
	 */
	private void displayAudio() {
		if(m_isPlaying){
			if (m_timer != null) {
				m_timer.cancel();
			}
			if (m_Player != null && m_Player.isPlaying()) {
				m_Player.stop();
			}
			m_isPlaying = false;
			m_timePosition = 0;
		}
		
		if (m_Player == null) {
			m_Player = new MediaPlayer();
		} else {
			m_Player.reset();
		}
		
		if (m_timer != null) {
			m_timer.cancel();
		}
		m_timer = new Timer();
		m_timePosition = 0;
		m_timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				if (m_timePosition == 5){
					m_timePosition = 0;
				}
				m_timePosition++;
				sendMsg("", 104);
			}
		}, 0, 600);
		
		m_Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				m_isPlaying = false;
				if (m_timer != null) {
					m_timer.cancel();
				}
				m_timePosition = 0;
			}
		});
		
		Uri tempFileUri = null;
		try {
			tempFileUri = AudioCache.getUriFromCache(m_playAudioName);
		} catch (Exception e) {
		}

		if(tempFileUri != null){
			try {
				m_Player.setDataSource(this, tempFileUri);
				m_Player.prepare();
				m_Player.start();
				m_isPlaying = true;
			} catch (IllegalArgumentException | IllegalStateException
					| IOException e) {
				m_isPlaying = false;
			} 
		}
	}
	
	/**
	 * Stops the timer and playback, hides the panel and turns the controls back on. The player
	 * object is kept for the next playback; onDestroy releases it.
	 */
	void endDisplayAudio(){
		if (m_timer != null) {
			m_timer.cancel();
		}
		if (m_Player != null && m_Player.isPlaying()) {
			m_Player.stop();
		}
		
		m_isPlaying = false;
		m_timePosition = 0;
		in_dis_record.setVisibility(View.INVISIBLE);
		setEnableByAudioDis(true);
	}
	
	/**
	 * The name is stored for the replay button. The panel is shown and the controls are disabled
	 * even when the name is blank, and in that case nothing plays.
	 */
	void callDisplayAudio(String audioName){
		m_playAudioName = audioName;
		in_dis_record.setVisibility(View.VISIBLE);
		setEnableByAudioDis(false);
		
		if(!StringUtils.isBlank(m_playAudioName)){
			displayAudio();
		}
	}
	
	/**
	 * Reloads only when AddFollowup, started with request code 4, returns RESULT_OK.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4 && resultCode == RESULT_OK) {
			queryData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Called from worker threads and the timer. Messages come from the shared pool and are dropped
	 * once the activity is destroyed.
	 */
	public void sendMsg(Object obj, int what) {
		if(!m_isDestory){
			Message msgObj = Message.obtain();
			msgObj.what = what;
			msgObj.obj = obj;
			msgHander.sendMessage(msgObj);
		}
	}
	
	void showToast(String infor){
		Toast.makeText(this, infor, Toast.LENGTH_SHORT).show();
	}
	
	void showAlert(String alterInfor){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(0);
		builder.setTitle(R.string.str_tip);
		builder.setMessage(alterInfor);
		builder.setPositiveButton(R.string.str_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.create().show();
	}
	
	/**
	 * Created during field initialisation on the main thread, so every case below runs on the UI
	 * thread. Codes 98, 99 and 100 close a sign-in: 98 is a failed save, 99 is saved locally but
	 * not uploaded, and 100 is uploaded. Only 99 and 100 set RESULT_OK and reload the list.
	 */
	Handler msgHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 300:
					if (msg.obj != null) {
						remoteLoadFollowList(msg.obj);
					}
					break;
				case 200:
					if (msg.obj != null) {
						remoteMoreFollowList(msg.obj);
						more_lay.setVisibility(View.GONE);
					}
					break;
				case 3:
					custlogoDisplayImage();
					break;
				case 98:
					mProgressDialog.dismiss();
					CommonUtil.disconnectNet();
					setButtonsEnabled(true);
					if (msg.obj != null) {
						showAlert((String)msg.obj);
					}
					break;
				case 99:
					mProgressDialog.dismiss();
					CommonUtil.disconnectNet();
					setButtonsEnabled(true);
					if (msg.obj != null) {
						showAlert((String)msg.obj);
					}
					setResult(RESULT_OK);
					queryData();
					break;
				case 100:
					mProgressDialog.dismiss();
					CommonUtil.disconnectNet();
					setButtonsEnabled(true);
					if (msg.obj != null) {
						showToast((String)msg.obj);
					}
					setResult(RESULT_OK);
					queryData();
					break;
				case 101:
					if (msg.obj != null) {
						followPictureZoomIn((String)msg.obj);
					}
					break;
				case 102:
					// An empty address ends the sign-in with an alert and turns the buttons back on.
					// A non-empty one starts the save and upload chain.
					if (msg.obj != null) {
						m_signInStr = ((String)msg.obj);
						if (m_signInStr.equals("")){
							mProgressDialog.dismiss();
							setButtonsEnabled(true);
							showAlert("签到未获取到地址，请重试...");
						}else{
							callSaveFollowup();
						}
					}
					break;
				case 103:
					if (msg.obj != null) {
						callDisplayAudio((String)msg.obj);
					}
					break;
				case 104:
						// Maps the timer's frame number to one of five drawables. Value 0, before
						// the first tick, leaves the background unchanged.
						switch (m_timePosition) {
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
					
					break;
				case 105:
					endDisplayAudio();
					break;
			}
		}
	};

	/**
	 * The logo is decoded downsampled to 66 by 66. The default background is used when there is no
	 * logo name, when the logo is not cached, or when decoding fails.
	 */
	private void custlogoDisplayImage(){
		if(custLogoName.equals("")){
			iv_detail_cust_logo.setImageResource(R.drawable.custview_logo_bg);
		}else{
			Uri tempFileUri = ImageCache.getUriFromCache(custLogoName);
			if(tempFileUri != null){
				Bitmap tempBitmap = null;
				try {
					tempBitmap = CommonUtil.getSmallBitmapFromFile(tempFileUri.getPath(),Const.SMALLLOGO_WIDTH,Const.SMALLLOGO_HEIGHT);
				} catch (Exception e) {
					Log.d("displayImage", "图片异常！");
				}
				if(tempBitmap==null){
					iv_detail_cust_logo.setImageResource(R.drawable.custview_logo_bg);
				}else{
					iv_detail_cust_logo.setImageBitmap(tempBitmap);
				}
			}else{
				iv_detail_cust_logo.setImageResource(R.drawable.custview_logo_bg);
			}
		}
	}
	
	/**
	 * Required by the listener interface. Fixes arrive through the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {}
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * The address is read from the "desc" extra, "" when the extras carry none. If there are no
	 * extras, the previous addr is sent again. A null location leaves m_isSignIn set, so the next
	 * fix is used instead.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (m_isSignIn) {
			if(location!=null){
				Bundle locBundle = location.getExtras();
				if (locBundle != null) {
					addr = locBundle.getString("desc", "");
				}
				sendMsg(addr,102);
				m_isSignIn = false;
			}
		}
	}
}
