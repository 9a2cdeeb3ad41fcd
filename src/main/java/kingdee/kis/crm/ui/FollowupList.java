/*
 * Shows a searchable, paged list of follow-up records read from the local SQLite store, and starts
 * the add, detail, speech-input and side-menu screens from it. Every search runs through
 * queryData: it counts matches, reads group values, works out the page count, then starts a
 * background load of page 0. Pages come back through msgHander; code 100 replaces the list and
 * adapter, and code 200 appends more rows as the user scrolls. The query text, the page counters
 * and followupList are fields shared by the UI thread and msgHander. Each DBDAL call opens its own
 * database and closes it again.
 */
package kingdee.kis.crm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gzit.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import kingdee.kis.crm.R;
import kingdee.kis.crm.adapter.FollowupListViewAdapter;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.ctrl.MyListView;
import kingdee.kis.crm.entity.AttachItemCommon;
import kingdee.kis.crm.entity.FollowupItemCommon;

public class FollowupList extends Fragment {
	
	
	private Button bt_followup_newfollowup;
	private Button bt_followup_speak;
	private Button bt_followup_query;
	private Button bt_followup_navigation;
	private ListView lv_SpeakSearch;
	private EditText et_followup_inputtext;
	private MyListView lv_queryRresult;
	private FollowupListViewAdapter m_followuplistAda;
	private RelativeLayout more_lay;
	private View tv_msg;
	
	/**
	 * Number of rows matching m_queryStr, set by initiaFollowupRecordCount before each search.
	 */
	private int recordCount = 0;

	/**
	 * Page count at ten rows per page, taken from recordCount by queryData; loads past this count
	 * are refused.
	 */
	private int pageNum = 0;

	/**
	 * Last page asked for by the scroll listener, so repeated onScroll calls at the bottom fetch
	 * each page once; queryData resets it to -1.
	 */
	private int prePage = -1;
	/**
	 * Upper bound on the page index that getItems will load.
	 */
	private final int MAX_PAGE = 100;

	List<FollowupItemCommon> followupList = null;
	private List<String> list_spec;
	
	/**
	 * Three values filled by getFollowupGroupInfor for the current query and passed to each new
	 * adapter.
	 */
	private int m_groupValues []= new int[3];
	private String m_queryStr = "";
	/**
	 * Counts the searches made by queryData, so a later page asked for before the latest search
	 * is not appended to its rows.
	 */
	private int m_searchNo = 0;
	
	/**
	 * Set in onDestroy so that sendMsg posts nothing once the fragment is gone.
	 */
	private boolean m_isDestory = false;
	private TextView tv_msgtxt;
	
	private  LeftMenuFragment m_leftFrag = null;
	
	
	
	
	public FollowupList(LeftMenuFragment leftFrag) {
		m_leftFrag = leftFrag;
	}

	/**
	 * Used when the system re-creates the fragment; Main then replaces it with the customer list
	 * built with the menu.
	 */
	public FollowupList() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
				
		// The layout is inflated without a parent; views are looked up later through the activity
		// in onActivityCreated, once the view is attached.
		return inflater.inflate(R.layout.followup_list, null);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Cleared here and in onResume because onDestroy sets it, and sendMsg checks it.
		m_isDestory = false;
		
		//初始化各对象
		initiaViewObjects();		
		//设置监听器
		setCommonListener();
				
		//初始化跟进列表
		followupList = new ArrayList<FollowupItemCommon>();
		// The first load happens after the views and listeners exist, because queryData and the
		// handler use tv_msg, more_lay and lv_queryRresult.
		queryData(false);
		
		//取消自动弹出软键盘
		CommonUtil.hideKeyBoard(getActivity());
	}
	
	@Override
	public void onResume() {
		m_isDestory = false;
		super.onResume();
		
		getQueryStr();
		// On resume, the list is reloaded only when the box holds search text, so a plain list is
		// not queried again each time.
		if (!StringUtils.isBlank(m_queryStr)) {
			queryData(true);
		}
		
	}


	@Override
	public void onDestroy() {
		m_isDestory = true;
		
		if (followupList != null)
			followupList.clear();
		
		super.onDestroy();
	}
	
	/**
	 * Views are found through getActivity(), which works only after the fragment view is in the
	 * activity, so this runs from onActivityCreated.
	 */
	void initiaViewObjects() {
		bt_followup_newfollowup = (Button) getActivity().findViewById(
				R.id.bt_followup_newfollow);
		bt_followup_speak = (Button) getActivity().findViewById(
				R.id.bt_followup_speak);
		bt_followup_query = (Button) getActivity().findViewById(
				R.id.bt_followup_query);
		bt_followup_navigation = (Button) getActivity().findViewById(
				R.id.bt_followup_navigation);
		et_followup_inputtext = (EditText) getActivity().findViewById(
				R.id.et_followup_inputtext);
		lv_queryRresult = (MyListView) getActivity().findViewById(android.R.id.list);
		lv_SpeakSearch = (ListView) getActivity().findViewById(R.id.lv_followup_SpeakSearch);
		
		tv_msg = getActivity().findViewById(R.id.tv_msg);
		tv_msgtxt = (TextView) getActivity().findViewById(R.id.tv_msgtxt);
		more_lay = (RelativeLayout) getActivity().findViewById(R.id.need_more);
		// The "loading more" row stays hidden until getItems asks for a page after the first.
		more_lay.setVisibility(View.GONE);
	}
	
	void setCommonListener() {
		bt_followup_newfollowup.setOnClickListener(new ButtonClick());
		bt_followup_speak.setOnClickListener(new ButtonClick());
		bt_followup_query.setOnClickListener(new ButtonClick());
		bt_followup_navigation.setOnClickListener(new ButtonClick());

		et_followup_inputtext.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the box only stores the text; it starts no search.
				if (!hasFocus)
				{
					getQueryStr();
				}
				
			}
		});
		
		et_followup_inputtext.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes the event; only an Enter key-up is consumed, and all
				// other keys go on to normal handling.
				boolean bFocused = true;
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						CommonUtil.hideKeyBoard(getActivity());
						getQueryStr();
						queryData(true);
					} 
					else if (keyCode == KeyEvent.KEYCODE_BACK) {
						bFocused = false;
					} 
					else {
						// Any other key-up that leaves the box empty reloads the unfiltered list,
						// so clearing the text resets the results without pressing Enter.
						getQueryStr();
						if (m_queryStr.equals("")) {
							CommonUtil.hideKeyBoard(getActivity());
							queryData(true);
						}
						
						bFocused = false;
					}
				} else {
					bFocused = false;
				}

				return bFocused;
			}
		});
		
		setListViewItemListener();

	
		setListViewScrollListener();
	}
	
	void getQueryStr() {
		// The raw text is passed through dealSpicalChar before it is stored, and every query uses
		// the stored value.
		m_queryStr = et_followup_inputtext.getText().toString();
		m_queryStr = CommonUtil.dealSpicalChar(m_queryStr);
	}
	
	void setListViewItemListener() {
		lv_SpeakSearch.setCacheColorHint(0);
		lv_SpeakSearch.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				lv_SpeakSearch.setVisibility(View.GONE);
				lv_queryRresult.setVisibility(View.VISIBLE);
				// Puts the chosen speech result into the box; searchQuery then reads it back from
				// there.
				et_followup_inputtext.setText(list_spec.get(position));
				searchQuery();
			}
		});
		
		lv_queryRresult.setCacheColorHint(0);
		lv_queryRresult.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is shifted down by one before the adapter lookup;
				// callToEditDetail uses the index as given.
				callToEditDetail(position - 1);
			}
		});
	}
	
	/**
	 * @description: 进入跟进编辑页面
	 * @param position
	 * @return void 
	 */
	void callToEditDetail(int position) {
		// The item comes from the adapter, so the index must be valid for the adapter's current
		// data.
		FollowupItemCommon followItem = (FollowupItemCommon) m_followuplistAda
				.getItem(position);
		Intent editIntent = new Intent(getActivity(), FollowupDetailList.class);
		editIntent.putExtra("custcode", followItem.getCustCode());
		editIntent.putExtra("custname", followItem.getCustName());
		editIntent.putExtra("custaddr", followItem.getCustAddr());
		editIntent.putExtra("logoname", followItem.getCustLogoName());
		// Request code 3 gets no handling in onActivityResult, so returning from the detail screen
		// does not reload.
		startActivityForResult(editIntent, 3);
	}
	
	void setListViewScrollListener() {
		lv_queryRresult.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Ten rows per page: with totalItemCount 20, curpage is 2, which is the zero-based
				// index of the next page. With 23 rows, a partly filled third page makes curpage
				// 3.
				int curpage = totalItemCount / Const.PAGESIZE;
				if ((totalItemCount % Const.PAGESIZE) != 0)
					curpage++;
				// Loads only when the last row is visible, fewer than 990 rows are shown, curpage
				// is a real page below pageNum, and that page was not the last one asked for. For
				// example, recordCount 23 gives pageNum 3; at the bottom of 20 rows, page 2 loads
				// once.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount < 990
						&& curpage != 0 && curpage < pageNum
						&& curpage != prePage) {
					prePage = curpage;
					getItems(curpage);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Refreshes the adapter each time scrolling stops.
					m_followuplistAda.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * @description: 进入添加跟进页面
	 * @return void 
	 */
	void callAddFollowUp(){
		Intent addCustIntent = new Intent(getActivity(), AddFollowup.class);
		startActivityForResult(addCustIntent, 4);
	}

	
	/**
	 * @description: 返回主页面
	 * @return void 
	 */
	void callBack() {
		this.getActivity().finish();
	}

	
	/**
	 * @description: 数据的最初始化
	 * @param needRefresh
	 * @return void 
	 */
	public void queryData(boolean needRefresh) {
		// 默认为第一页加载
		prePage = -1;
		m_searchNo++;

		// Hides any earlier "no data" message before the new search.
		tv_msg.setVisibility(View.GONE);

		// The count and group values must be read before pageNum is worked out and page 0 is
		// loaded; both use the current m_queryStr.
		initiaFollowupRecordCount();
		initiaFollowupGroupInfor();

		// Rounds up, e.g. 23 records give 2 full pages plus 1, so pageNum is 3; 0 records give 0
		// pages.
		pageNum = recordCount / Const.PAGESIZE;
		if (recordCount % Const.PAGESIZE != 0) {
			pageNum++;
		}

		// The old rows are dropped at once, and the list view is told so; page 0 then replaces
		// the list when code 100 arrives.
		if (needRefresh && (followupList != null)) {
			followupList.clear();
			if (m_followuplistAda != null)
				m_followuplistAda.notifyDataSetChanged();
		}

		// 第一次获取一页
		getItems(0);
	}
	
	List<FollowupItemCommon> getFollowupItemCommons(int currPage) {		
		// Runs on a worker thread from getItems. The database is closed in finally even when a
		// step throws.
		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();	
		List<FollowupItemCommon> tempFollowList = new ArrayList<FollowupItemCommon>();
		
		try {
			tempFollowList = Const.DBDAL.getFollowupInforToShow(sqliteDB,
					m_queryStr, currPage);
			
			// Builds a quoted, comma-separated list of follow codes, e.g. codes A and B give
			// 'A','B', and passes it to the attachment lookup in one call.
			StringBuilder  followCodesTemp = new StringBuilder ();		
			for (int i=0,tempFollowListLength = tempFollowList.size();i<tempFollowListLength ;i++) {
				if (followCodesTemp.length() == 0)
				{
					followCodesTemp.append("'");
					followCodesTemp.append(tempFollowList.get(i).getFollowCode());
					followCodesTemp.append("'");
				}
				else {
					followCodesTemp.append(",'");
					followCodesTemp.append(tempFollowList.get(i).getFollowCode());
					followCodesTemp.append("'");
				}
			}
			
			//获取需要展示的附件数据
			List<AttachItemCommon> listAttachData = Const.DBDAL
					.getFollowupAttachsByFollowCodeToShow(sqliteDB,
							followCodesTemp.toString());
			
			//给需要展示的跟进关联其语音ID和图片ID
			for (int j=0,tempFollowLength = tempFollowList.size();j<tempFollowLength;j++) {
				FollowupItemCommon fItem = tempFollowList
						.get(j);
				
				for (int i=0,listAttachDataLength = listAttachData.size(); i<listAttachDataLength; i++) {
					AttachItemCommon aItem = listAttachData
							.get(i);
					// Every attachment is checked against every follow-up. A matching type "1"
					// fills the image fields and any other type fills the audio fields; a later
					// match of the same kind overwrites an earlier one.
					if (fItem.getFollowCode().equals(
							aItem.getAttachRelateCode())) {
						if (aItem.getAttachType().equals("1")) {	//图片
							fItem.setFollowImageID(aItem
									.getAttachCode());
							fItem.setFollowImageName(aItem.getAttachName());
						} else {	//语音
							fItem.setAudioId(aItem
									.getAttachCode());
							fItem.setFollowAudioName(aItem.getAttachName());
						} 
					}
				}
			}
		} catch (Exception ex) {
			// Errors are only logged. The method then returns whatever list it holds, which is the
			// empty list if the first query failed.
			Log.d("GetFollowupInfor", ex.getMessage());
		} finally {
			sqliteDB.close();
		}
		
		return tempFollowList;
	}
	
	void initiaFollowupGroupInfor() {
		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		try {		
			// If the lookup throws, m_groupValues keeps its earlier values.
			m_groupValues = Const.DBDAL.getFollowupGroupInfor(sqliteDB,
					m_queryStr);
		} catch (Exception ex) {
			Log.d("GetFollowupInfor", ex.getMessage());
		} finally {
			sqliteDB.close();
		}
	}
	
	void initiaFollowupRecordCount() {
		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		try {
			// If counting throws, recordCount keeps its earlier value, and so does the page count
			// worked out from it.
			recordCount = Const.DBDAL.getFollowupInforsCount(sqliteDB,
					m_queryStr);
		} catch (Exception ex) {
			Log.d("getFollowupInforsCount", ex.getMessage());
		} finally {
			sqliteDB.close();
		}
	}
	
	public void getItems(final int curPage) {
		// Page 0 is always allowed, so a new search loads even when pageNum is 0. Other pages must
		// be below both pageNum and MAX_PAGE.
		if (curPage < MAX_PAGE && (curPage == 0 || curPage < pageNum)) {
			// Page 0 is sent as code 100, which replaces the list and adapter; later pages are
			// sent as code 200, which appends to them.
			if (curPage == 0) {
				more_lay.setVisibility(View.GONE);
				new Thread() {
					public void run() {
						Message msg = new Message();
						msg.what = 100;
						try {									
							// If loading throws, msg.obj stays null, yet the message is still
							// sent.
							msg.obj = getFollowupItemCommons(0);
						} 
						catch (Exception ex) {
							ex.printStackTrace();	
						}
						msgHander.sendMessage(msg);
					}
				}.start();
			} else {
				more_lay.setVisibility(View.VISIBLE);
				final int searchNo = m_searchNo;
				new Thread() {
					public void run() {
						Message msg = new Message();
						msg.what = 200;
						msg.arg1 = searchNo;
						try {																
							msg.obj = getFollowupItemCommons(curPage);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// The result is handed to msgHander, whose handler changes the views and
						// the list on the thread that owns it.
						msgHander.sendMessage(msg);
					}
				}.start();
			}
		}
	}
	
		
	/**
	 * @description: 搜索按钮触发的搜索事件
	 * @return void 
	 */
	private void searchQuery() {
		getQueryStr();
		queryData(true);
	}
	
	/**
	 * @description: 进入语音输入页面
	 * @return void 
	 */
	void speakInput() {
		// Speech input starts only when isAllowSpeak allows it; otherwise an error toast is shown.
		if (CommonUtil.isAllowSpeak(getActivity())) {
			Intent intent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);// RecognizerIntent里面有各项参数的意义
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					getResources().getString(R.string.str_speack_input_tip));
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.str_speack_input_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void DealSpeakInput(Intent data) {
		lv_SpeakSearch.setVisibility(View.VISIBLE);
		lv_queryRresult.setVisibility(View.GONE);
		// Hides the result list and shows the spoken candidates; picking one switches back and
		// runs a search.
		list_spec = data
		.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		lv_SpeakSearch.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, list_spec));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {		
		// Request 1 is the speech recognizer started by speakInput; request 4 (adding a
		// follow-up) reloads the list. Both act only on RESULT_OK.
		switch (requestCode) {
		case (1): {
			if (resultCode == Activity.RESULT_OK) {
				DealSpeakInput(data);
			}
			break;
		}
		case (4): {
			if (resultCode == Activity.RESULT_OK) {
				queryData(true);
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * @description: 显示Toast消息
	 * @param msg
	 * @return void 
	 */
	void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	public void sendMsg(String msgStr, int what) {
		// Nothing is posted once onDestroy has run. A null text becomes "", so the toast and alert
		// cases always get a String.
		if (!m_isDestory) {
			Message msgObj = Message.obtain();
			msgObj.what = what;
			if (msgStr == null)
				msgObj.obj = "";
			else
				msgObj.obj = msgStr;
			msgHander.sendMessage(msgObj);
		}
	}
	
	/**
	 * @description: 设置没有数据的提示
	 * @return void 
	 */
	void setNoDataMsg() {
		// A blank query shows the plain "no data" text, and a query shows the "no search results"
		// text.
		if (StringUtils.isBlank(m_queryStr)) {
			tv_msgtxt.setText(R.string.str_mycust_nodata);
		} else {
			tv_msgtxt.setText(R.string.str_mycust_nosearchdata);
		}

		tv_msg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * @description: 显示Alert信息
	 * @param alertInfor
	 * @return void 
	 */
	void showAlert(String alertInfor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(0);
		builder.setTitle(R.string.str_tip);
		builder.setMessage(alertInfor);
		builder.setPositiveButton(R.string.str_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.create().show();
	}
	
	/*************处理全局消息事件******************/
	Handler  msgHander = new Handler()
	{
		// Runs on the thread that created msgHander. Codes 96–99 and 94 come from sendMsg or the
		// adapter, and 100 and 200 come from the load threads in getItems.
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			//显示msg消息
			case 96:
				Toast.makeText(getActivity(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 97:
				queryData(true);
				break;
			case 98:
				showAlert((String)msg.obj);
				break;
			case 99:
				Toast.makeText(getActivity(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			//刷新列表
			case 100:
				// The loaded list becomes the shared followupList, and a new adapter is built with
				// the current m_groupValues. Appended pages then go into this same list.
				followupList =  (List<FollowupItemCommon>) msg.obj;
				m_followuplistAda = new FollowupListViewAdapter(getActivity(),msgHander,followupList,m_groupValues);				
				lv_queryRresult.setAdapter(m_followuplistAda);
				
				// An empty first page shows the "no data" message.
				if (followupList.size() < 1)
					setNoDataMsg(); 
				
				break;
			case 94:
				// Code 94 carries an index that goes to callToEditDetail unchanged, with no shift
				// by one.
				int position = (Integer)msg.obj;
				callToEditDetail(position);
				break;
			case 200:
				// A page asked for before the latest search is dropped.
				if (msg.obj != null && msg.arg1 == m_searchNo) {
					
					@SuppressWarnings("unchecked")
					List<FollowupItemCommon> newlist =  (List<FollowupItemCommon>) msg.obj;
					// New rows are appended to the list the adapter holds, so notifyDataSetChanged
					// shows them without a new adapter.
					if (newlist != null && followupList != null) {
						int nLen = newlist.size();						
						for (int i=0; i<nLen; i++) {
							followupList.add(newlist.get(i));
						}
						m_followuplistAda.notifyDataSetChanged();
					}
					
					// The "loading more" row is hidden only when the page came back.
					more_lay.setVisibility(View.GONE);
				}
				break;
				
			}
		}
		
	};
	
	private class ButtonClick implements OnClickListener{
		// 处理按钮点击事件
		public void onClick(View v) {
			// Each button first hides the soft keyboard, then acts.
			switch (v.getId()) {
			case R.id.bt_followup_newfollow:	//新建跟进
				CommonUtil.hideKeyBoard(getActivity());
				callAddFollowUp();
				break;
			case R.id.bt_followup_speak:		//语音输入
				CommonUtil.hideKeyBoard(getActivity());
				speakInput();
				break;
			case R.id.bt_followup_query:		//查询
				CommonUtil.hideKeyBoard(getActivity());
				searchQuery();
				break;
			case R.id.bt_followup_navigation:   //导航
				// Navigation casts the host activity to Main to open the left menu, so this
				// fragment expects Main as its host.
				CommonUtil.hideKeyBoard(getActivity());
				((Main)getActivity()).showLeft();
				break;
			}
		}
	}

}
