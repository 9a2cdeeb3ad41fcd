/*
 * Lets the user pick contacts for a group text message by merging people from a local database
 * with phone entries from the device contacts provider. Both sources are filtered by an optional
 * search string. InitiaDatas reads the local database on the UI thread, then starts a thread that
 * runs getContactList; that thread fills m_phoneContList, marks, de-duplicates and sorts it, and
 * posts message 100. The handler then calls queryData, which moves the rows into m_useContList,
 * the list the adapter shows, and builds the alphabet index used by the sticky header and the A–Z
 * side bar. The OK button joins the ticked rows into comma-separated numbers and names, then
 * either returns them to the caller or opens GroupSMSSendActivity.
 */
package kingdee.kis.crm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gzit.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import kingdee.kis.crm.R;
import kingdee.kis.crm.adapter.PhoneContactsListViewAdapter;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.ctrl.MyListView;
import kingdee.kis.crm.entity.IndexCursor;
import kingdee.kis.crm.entity.PhoneContactItemCommon;

public class GroupSMSContactsList extends Activity {

	private Button bt_phonecontacts_ok;
	private Button bt_phonecontacts_cancel;
	private Button bt_phonecontacts_query;
	private EditText et_phonecontacts_inputtext;
	private MyListView lv_queryRresult;
	private View tv_msg;
	private TextView tv_msgtxt;
	private RelativeLayout more_lay;
	/**
	 * Working list filled on the background thread; queryData empties it after copying its rows
	 * into m_useContList.
	 */
	List<PhoneContactItemCommon> m_phoneContList;
	/**
	 * Contacts read from the local database for the current query; dealQueryResult merges them
	 * into m_phoneContList.
	 */
	List<PhoneContactItemCommon> m_sysDBContList;
	/**
	 * The list instance handed to the adapter in initiaViewObjects, so it is only cleared and
	 * refilled, never replaced.
	 */
	private List<PhoneContactItemCommon> m_useContList;
	private PhoneContactsListViewAdapter m_phonelistAda;
	private String m_queryStr = ""; // 查询字符串
	/**
	 * Keys are the numbers passed in, and each value is the number wrapped in angle brackets;
	 * dealQueryResult ticks rows whose number is a key.
	 */
	HashMap<String, String> m_numbers = new HashMap<String, String>(); // 批量发消息时传过来的号码
	/**
	 * Filled by getContactNumbers; getContactList keeps a provider phone only if isExistContact
	 * finds it here.
	 */
	private List<String> numbersList = null; // 通讯录中符合查询条件的号码

	private ProgressDialog proDialog; // 查询条件时使用
	private boolean m_isSendCall = false; // 是否由发短信打开(false:有通讯录打开)

	// 联系人列表的字母索引
	private AlphabetIndexer indexer;
	/**
	 * 27 characters, '#' followed by A–Z, so a section index from 0 to 26 maps straight to its
	 * letter.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	IndexCursor indexCursor;
	// 侧栏A-Z
	private Button alphabetButton;
	// 每屏显示的第一条的位置
	private int lastFirstVisibleItem = -1;
	// 用于显示侧栏手指滑到的字母
	private TextView sectionToastText;
	private RelativeLayout sectionToastLayout;
	// 列表顶部的分组标题
	private LinearLayout titleLayout;
	private TextView title;
	// 是否需要滚动
	private boolean m_needScroll = true;

	/**
	 * Checked by sendMsg so the background load posts nothing once onDestroy has run.
	 */
	private boolean m_isDestory = false; // 当前页面是否已被销毁
	/**
	 * The thread of the last load; stopLoadThread ends it before the lists it fills are cleared.
	 */
	private Thread m_loadThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.phonecontacts_list);

		m_isDestory = false;
		// Views and lists must exist before the listeners and the adapter use them, and
		// initiaNumbers must run before InitiaDatas so the preselected numbers can be ticked.
		initiaViewObjects();
		setCommonListener();
		setupContactsListView();
		setAlpabetListener();

		initiaNumbers(); // 将需要群发的号码存在m_numbers
		InitiaDatas();
	}

	/**
	 * Reloads everything for the current m_queryStr. The local database is read here before the
	 * thread starts. The old index cursor is released and numbersList is reset. The thread then
	 * rebuilds numbersList and m_phoneContList and ends by posting message 100, whose handler
	 * dismisses the progress dialog shown here.
	 */
	void InitiaDatas() {
		stopLoadThread();
		m_phoneContList.clear();
		m_sysDBContList.clear();
		m_useContList.clear();
		m_phonelistAda.notifyDataSetChanged();
		// 目前的做法，是先关闭，进入再显示
		if (proDialog != null) {
			proDialog.dismiss();
			proDialog = null;
		}

		// Any dialog left from an earlier load is dismissed first, so at most one is on screen;
		// the last argument lets the user cancel it.
		proDialog = ProgressDialog.show(this, "加载联系人", "正在加载，请稍候...", true,
				true);

		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();

		try {
			m_sysDBContList = Const.DBDAL.getContactPhoneListInforsToShow(
					sqliteDB, m_queryStr); // 本地数据库中的联系人
		} catch (Exception e) {
			Log.d("InitiaDatas", e.getMessage());
		} finally {
			// The database is closed whether or not the read threw; on failure m_sysDBContList
			// keeps the empty list cleared above.
			sqliteDB.close();
		}

		if (indexCursor != null) {
			this.stopManagingCursor(indexCursor);
			indexCursor.close();
			indexCursor = null;
		}

		if (numbersList == null)
			numbersList = new ArrayList<String>();
		else
			numbersList.clear();

		try {
			// 在后台线程读取通讯录
			m_loadThread = new Thread(new Runnable() {
				public void run() {
					getContactList();
				}
			});
			m_loadThread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops a load that is still running (for example after the user cancelled its dialog and
	 * searched again), waits for its thread and drops the message 100 it posted.
	 */
	void stopLoadThread() {
		CommonUtil.stopLoadThread(m_loadThread, msgHander, 100);
		m_loadThread = null;
	}

	/**
	 * 将需要群发的号码存在m_numbers
	 */
	void initiaNumbers() {
		Intent sourceIntent = this.getIntent();
		if (null != sourceIntent) {
			// A "Numbers" extra, even an empty one, marks a launch from the message screen, so
			// callSysSMS returns a result instead of opening a new sender. For example "111,222"
			// stores keys 111 and 222 with values <111> and <222>.
			String fromNumbers = sourceIntent.getStringExtra("Numbers");
			if (null != fromNumbers) {  //发短信跳转
				m_isSendCall = true;
				if (!fromNumbers.equals("")) {
					String[] tempNumbers = fromNumbers.split(",");
					for (int i = 0; i < tempNumbers.length; i++) {
						if (!m_numbers.containsKey(tempNumbers[i])) {
							m_numbers.put(tempNumbers[i], "<"
									+ tempNumbers[i] + ">");
						}
					}
				}
			} else {
				m_isSendCall = false;
			}
		}
	}

	/**
	 * 设置需要打钩标志，
	 */
	void dealQueryResult() {
		// 将需手动查询的数据加到m_phoneContList中
		if (m_sysDBContList != null && m_sysDBContList.size() > 0) {
			m_phoneContList.addAll(m_sysDBContList);
		}

		// 设置m_phoneContList中对应的号码，方便去和早期传过来的号码对比(如果之前已经选过，则显示已经选中)
		if (m_numbers.size() > 0 && m_phoneContList != null
				&& m_phoneContList.size() > 0) {
			int tempLength = m_phoneContList.size();
			for (int i = 0; i < tempLength; i++) {
				if (m_numbers.containsKey(m_phoneContList.get(i).getPhoneNum())) {
					m_phoneContList.get(i).setPhoneIsselected(true);
				}
			}
		}

		if (m_phoneContList.size() == 0)
			m_needScroll = false;
		else {
			clearSameCont();
			dealSort(m_phoneContList);
		}
	}

	/**
	 * Called on the UI thread by the message-100 handler. With data, it copies the rows into the
	 * adapter's list, empties the work lists for the next load and builds the index cursor before
	 * refreshing the list. The adapter is attached on the first call and only notified after that.
	 */
	public void queryData() {
		if (m_phoneContList.size() == 0) {
			m_useContList.clear();
			m_needScroll = true;
			if (lv_queryRresult.getAdapter() == null)
				lv_queryRresult.setAdapter(m_phonelistAda);
			else
				m_phonelistAda.notifyDataSetChanged();

			alphabetButton.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			this.setNoDataMsg();
		} else {
			m_useContList.clear();
			m_useContList.addAll(m_phoneContList);
			m_phoneContList.clear();

			m_sysDBContList.clear();
			initiaCursor();
			m_needScroll = true;
			if (lv_queryRresult.getAdapter() == null)
				lv_queryRresult.setAdapter(m_phonelistAda);
			else
				m_phonelistAda.notifyDataSetChanged();

			titleLayout.setVisibility(View.VISIBLE);
			alphabetButton.setVisibility(View.VISIBLE);
			tv_msg.setVisibility(View.GONE);
		}
	}

	void setNoDataMsg() {
		if (StringUtils.isBlank(m_queryStr))
			tv_msgtxt.setText(R.string.str_mycust_nodata);
		else
			tv_msgtxt.setText(R.string.str_mycust_nosearchdata);

		tv_msg.setVisibility(View.VISIBLE);
	}

	/**
	 * Compares each row with every later row, ignoring case for name and number. On a match it
	 * marks the earlier row for removal, so the last copy survives. For three identical rows, rows
	 * 0 and 1 are marked and row 2 stays.
	 */
	void clearSameCont() {
		PhoneContactItemCommon outerCommon;
		PhoneContactItemCommon innerCommon;

		List<PhoneContactItemCommon> delList = new ArrayList<PhoneContactItemCommon>();

		for (int i = 0; i < m_phoneContList.size(); i++) {
			outerCommon = m_phoneContList.get(i);
			for (int j = i + 1; j < m_phoneContList.size(); j++) {
				innerCommon = m_phoneContList.get(j);
				if (outerCommon.getPhoneName().equalsIgnoreCase(
						innerCommon.getPhoneName())
						&& outerCommon.getPhoneNum().equalsIgnoreCase(
								innerCommon.getPhoneNum())) {
					delList.add(outerCommon);
					break;
				}
			}
		}

		m_phoneContList.removeAll(delList);
	}

	void initiaCursor() {
		// Must run after m_useContList is filled, since the cursor is built from the adapter.
		// Column 1 of the cursor is what AlphabetIndexer reads to split sections over the
		// 27-letter alphabet.
		indexCursor = new IndexCursor(m_phonelistAda);
		this.startManagingCursor(indexCursor);
		indexer = new AlphabetIndexer(indexCursor, 1, alphabet);
		m_phonelistAda.setIndexer(indexer);
	}

	/**
	 * Orders rows by sort value, ignoring case, so a full pinyin or name key decides the order
	 * inside each letter group.
	 */
	void dealSort(List tempList) {
		Comparator comp = new Comparator() {
			public int compare(Object o1, Object o2) {
				PhoneContactItemCommon p1 = (PhoneContactItemCommon) o1;
				PhoneContactItemCommon p2 = (PhoneContactItemCommon) o2;

				if (p1.getSortValue().compareToIgnoreCase(p2.getSortValue()) < 0)
					return -1;
				else if (p1.getSortValue().compareToIgnoreCase(
						p2.getSortValue()) == 0)
					return 0;
				else if (p1.getSortValue().compareToIgnoreCase(
						p2.getSortValue()) > 0)
					return 1;

				return 0;
			}
		};

		Collections.sort(tempList, comp);
	}

	void initiaViewObjects() {
		this.bt_phonecontacts_ok = (Button) findViewById(R.id.bt_phonecontacts_ok);
		this.bt_phonecontacts_cancel = (Button) findViewById(R.id.bt_phonecontacts_cancel);
		this.bt_phonecontacts_query = (Button) findViewById(R.id.bt_phonecontacts_query);
		this.et_phonecontacts_inputtext = (EditText) findViewById(R.id.et_phonecontacts_inputtext);
		this.lv_queryRresult = (MyListView) findViewById(android.R.id.list);
		this.tv_msg = findViewById(R.id.tv_msg);
		this.tv_msgtxt = (TextView) findViewById(R.id.tv_msgtxt);
		this.more_lay = (RelativeLayout) findViewById(R.id.need_more);
		this.more_lay.setVisibility(View.GONE);

		this.m_phoneContList = new ArrayList<PhoneContactItemCommon>();
		this.m_sysDBContList = new ArrayList<PhoneContactItemCommon>();
		this.m_useContList = new ArrayList<PhoneContactItemCommon>();

		// 侧栏
		titleLayout = (LinearLayout) this.findViewById(R.id.title_layout);
		sectionToastLayout = (RelativeLayout) this
				.findViewById(R.id.section_toast_layout);
		title = (TextView) this.findViewById(R.id.title);
		sectionToastText = (TextView) this.findViewById(R.id.section_toast_text);
		alphabetButton = (Button) this.findViewById(R.id.alphabetButton);

		// The adapter is given m_useContList itself, which is why later code refills that list in
		// place and then notifies the adapter.
		m_phonelistAda = new PhoneContactsListViewAdapter(this, m_useContList);
		m_phonelistAda.setShowType(0);
	}

	void setCommonListener() {
		bt_phonecontacts_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonUtil.hideKeyBoard(GroupSMSContactsList.this);
				callSysSMS();
			}
		});

		bt_phonecontacts_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonUtil.hideKeyBoard(GroupSMSContactsList.this);
				finish();
			}
		});

		bt_phonecontacts_query.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getQueryStr();

				CommonUtil.hideKeyBoard(GroupSMSContactsList.this);
				InitiaDatas();
			}
		});

		// Enter runs a search. Back returns false so the system handles it. Any other key only
		// refreshes m_queryStr and reloads once the field becomes empty, which brings back the
		// full list.
		et_phonecontacts_inputtext.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean rtResult = false;
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						getQueryStr();

						CommonUtil.hideKeyBoard(GroupSMSContactsList.this);
						InitiaDatas();
						rtResult = true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						// 返回键交给系统处理
					} else {
						getQueryStr();

						// 输入框清空后重新加载全部联系人
						if (m_queryStr.equals("")) {
							CommonUtil.hideKeyBoard(GroupSMSContactsList.this);
							InitiaDatas();
						}
					}
				}

				return rtResult;
			}
		});
	}

	void getQueryStr() {
		// The raw text goes through CommonUtil.dealSpicalChar before it is used as a LIKE pattern
		// in getContactNumbers and in the local database query.
		m_queryStr = et_phonecontacts_inputtext.getText().toString();
		m_queryStr = CommonUtil.dealSpicalChar(m_queryStr);
	}

	private void setupContactsListView() {
		lv_queryRresult.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(final AbsListView view,
					final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
				// Before the first load ends there is no indexer or data, so the header is left
				// alone.
				if (indexer == null || !m_needScroll
						|| m_useContList.size() == 0)
					return;

				// For example, if the first visible row is in section C, nextSecPosition is the
				// first row of the section after C.
				int section = indexer.getSectionForPosition(firstVisibleItem);
				int nextSecPosition = indexer.getPositionForSection(section + 1);

				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
							.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					// The header letter is read from alphabet by section number, so section 3
					// shows C.
					title.setText(String.valueOf(alphabet.charAt(section)));
				}

				// 下一分组即将到顶时，把当前标题往上推
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();

						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();

						// The header slides up by the overlap. With a 40px header and the first
						// row's bottom at 25px, topMargin becomes -15, so the next section seems
						// to push the header off the top.
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(params);
						} else {
							if (params.topMargin != 0) {
								params.topMargin = 0;
								titleLayout.setLayoutParams(params);
							}
						}
					}
				}

				lastFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	private void setAlpabetListener() {
		alphabetButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Until the first load ends there is no indexer to jump with.
				if(!m_needScroll || indexer == null){
					return true;
				}
				// The touch height is split into 27 equal bands, one per alphabet character. On a
				// 540px bar, y=100 gives 100/540/0.037 ≈ 5, which is 'E'. Values outside the bar
				// are clamped to 0–26.
				float alphabetHeight = alphabetButton.getHeight();
				float y = event.getY();
				float a_alphabetHeight = 0.037037037F;// 1/27;
				int sectionPosition = (int) ((y / alphabetHeight) / a_alphabetHeight);
				if (sectionPosition < 0) {
					sectionPosition = 0;
				} else if (sectionPosition > 26) {
					sectionPosition = 26;
				}
				String sectionLetter = String
						.valueOf(alphabet.charAt(sectionPosition));
				// The letter and position are worked out for every event. Down and move jump the
				// list to that section's first row, and any other action hides the letter popup
				// and restores the bar image.
				int position = indexer.getPositionForSection(sectionPosition);

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					alphabetButton.setBackgroundResource(R.drawable.a_z_click);
					sectionToastLayout.setVisibility(View.VISIBLE);
					sectionToastText.setText(sectionLetter);
					lv_queryRresult.setSelection(position);
					break;
				case MotionEvent.ACTION_MOVE:
					sectionToastText.setText(sectionLetter);
					lv_queryRresult.setSelection(position);
					break;
				default:
					alphabetButton.setBackgroundResource(R.drawable.a_z);
					sectionToastLayout.setVisibility(View.GONE);
					break;
				}
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Set before anything else so a background load that is still running stops posting
		// messages to the handler.
		m_isDestory = true;
		stopLoadThread();
		if (m_phoneContList != null)
			m_phoneContList.clear();

		if (m_useContList != null)
			m_useContList.clear();

		if (m_sysDBContList != null)
			m_sysDBContList.clear();

		if (proDialog != null)
			proDialog.dismiss();

		if (m_numbers != null)
			m_numbers.clear();

		if (indexCursor != null) {
			indexCursor.close();
			indexCursor = null;
		}

		if (numbersList != null)
			numbersList.clear();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		m_isDestory = false;
		super.onResume();
	}

	/**
	 * Message 100 is the only one handled. It comes from sendMsg at the end of getContactList and
	 * hands the finished list to the UI thread.
	 */
	Handler msgHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				queryData();
				if (proDialog != null)
					proDialog.dismiss();

				break;
			default:
				break;
			}
		}

	};

	/**
	 * Runs on a background thread. It first collects the numbers that match the query. It then
	 * walks every named contact that has a phone and keeps each phone whose number is in that set.
	 * The finally block passes whatever was collected to dealQueryResult and the handler, even
	 * after an exception.
	 */
	public void getContactList() {
		Cursor cursor = null;
		Cursor phones = null;
		try {
			getContactNumbers();
			String[] selectCol = new String[] {
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.HAS_PHONE_NUMBER,
					ContactsContract.Contacts._ID };

			String[] selPhoneCols = { Phone.NUMBER, Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY };  

			String selectStr = "((" + ContactsContract.Contacts.DISPLAY_NAME
					+ " NOTNULL) AND ("
					+ ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1))";
			cursor = getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, selectCol,
					selectStr, null,
					ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC"); 
			if(cursor==null){
				return;
			}
			if (cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				return;
			}

			// The positions follow selectCol: 0 is DISPLAY_NAME and 1 is HAS_PHONE_NUMBER.
			int nameIdx = 0; // 用户名索引
			int numIdx = 1; // 是否有电话号码的索引

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				if (Thread.currentThread().isInterrupted())
					break; // stopLoadThread: a new load starts or the page closes
				int contactId = cursor.getInt(cursor
						.getColumnIndex(BaseColumns._ID));
				if (cursor.getInt(numIdx) > 0) {
					String displayName = cursor.getString(nameIdx);
					String phoneNum = "";
					// 获取电话号码
					if (displayName.equals(""))
						continue;

					// A separate phone query per contact returns every number that contact has.
					// Columns follow selPhoneCols, so index 0 is the number and index 3 is
					// SORT_KEY_PRIMARY.
					phones = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							selPhoneCols,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ "=" + contactId, null, null);

					if (phones != null) {
						if (phones.moveToFirst()) {
							do {
								phoneNum = phones.getString(0);

								// 只保留符合查询条件的号码
								if (isExistContact(phoneNum) && !phoneNum.equals("") && !displayName.equals("")) {
									PhoneContactItemCommon phoneContdata = new PhoneContactItemCommon();

									// 获取开头拼音
									String sortKey = phones.getString(3);
									if (!StringUtils.isBlank(sortKey)) {
										// The first letter of the sort key becomes the section
										// key. For example "zhang san" gives Z, while a key that
										// starts with a digit or another non-Latin character falls
										// under '#'. The full key is stored as the sort value used
										// by dealSort.
										String key = sortKey.substring(0, 1)
												.toUpperCase();
										if (key.matches("[A-Z]")) {
											phoneContdata.setSortKey(key);
										} else {
											phoneContdata.setSortKey("#");
										}
										phoneContdata.setSortValue(sortKey);
									}

									phoneContdata.setPhoneName(displayName);
									phoneContdata.setPhoneNum(phoneNum);
									m_phoneContList.add(phoneContdata);
								}
							} while (phones.moveToNext());
						}
					}

					if (phones != null) {
						phones.close();
					}
				}
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			// 出错时仍显示已读取到的数据
		} finally {
			// After an exception a cursor may still be open.
			if (phones != null && !phones.isClosed())
				phones.close();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			dealQueryResult();
			sendMsg("", 100);
		}
	}

	/**
	 * 判断号码是否在符合查询条件的号码中
	 */
	boolean isExistContact(String address) {
		boolean isExist = false;

		int tempLength = numbersList.size();
		for (int i = 0; i < tempLength; i++) {
			if (numbersList.get(i).equalsIgnoreCase(address)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	void getContactNumbers() {
		try {
			String[] selPhoneCols = { Phone.NUMBER };

			// With no query the selection matches every phone row. With query 138 it becomes
			// "number like ? or display_name like ?" with %138% for both arguments.
			String selectStr = " 1=1 ";
			String[] selectArgs = null;
			if (!m_queryStr.equals("")) {
				selectStr = Phone.NUMBER + " like ? or "
						+ Phone.DISPLAY_NAME + " like ?";
				selectArgs = new String[] { "%" + m_queryStr + "%",
						"%" + m_queryStr + "%" };
			}

			Cursor phones = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					selPhoneCols, selectStr, selectArgs, null);

			if (phones != null) {
				if (phones.moveToFirst()) {
					do {
						numbersList.add(phones.getString(0));
					} while (phones.moveToNext());
				}
				phones.close();
			}
		} catch (Exception e) {
			// 查询失败时号码列表保持为空
		}
	}

	/**
	 * 进入消息发送界面
	 */
	void callSysSMS() {
		StringBuilder manyNumbers = new StringBuilder();
		StringBuilder manyNames = new StringBuilder();
		int tempLength = m_useContList.size();

		for (int i = 0; i < tempLength; i++) {
			if (m_useContList.get(i).getPhoneIsselected()) {
				if (manyNumbers.length() == 0) {
					manyNumbers.append(m_useContList.get(i).getPhoneNum());
					manyNames.append(m_useContList.get(i).getPhoneName());
				} else {
					manyNumbers.append(",");
					manyNames.append(",");
					manyNumbers.append(m_useContList.get(i).getPhoneNum());
					manyNames.append(m_useContList.get(i).getPhoneName());
				}
			}
		}

		if (manyNumbers.length() > 0) {
			// 拼装好的号码不为空，放在意图对象中
			if (m_isSendCall) {
				Intent tempIntent = new Intent();
				tempIntent.putExtra("Numbers", manyNumbers.toString());
				tempIntent.putExtra("Names", manyNames.toString());
				setResult(Activity.RESULT_OK, tempIntent);
				finish();
			} else {
				Intent sendIntent = new Intent(this, GroupSMSSendActivity.class);
				sendIntent.putExtra("Numbers", manyNumbers.toString());
				sendIntent.putExtra("Names", manyNames.toString());
				this.startActivity(sendIntent);
				finish();
			}
		} else
			this.showAlert("请勾选联系人");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	void showAlert(String alterInfor) {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	public void sendMsg(String msgStr, int what) {
		if (!m_isDestory) {
			Message msgObj = Message.obtain();
			msgObj.what = what;
			// A null text is stored as an empty string; msg.what picks the handler branch, and
			// only 100 does anything.
			if (msgStr == null)
				msgObj.obj = "";
			else
				msgObj.obj = msgStr;
			msgHander.sendMessage(msgObj);
		}
	}
}
