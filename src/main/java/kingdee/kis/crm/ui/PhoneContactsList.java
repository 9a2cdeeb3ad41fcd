/*
 * Lets the user pick phone numbers from the device contacts and returns the chosen names and
 * numbers to the calling activity. Each load runs getContactList on a worker thread. It first
 * collects the numbers that match the search text into numbersList. It then walks the contacts
 * that have phones, keeps only numbers found in that list, removes duplicates and sorts the result
 * into m_phoneContList. A message with what 100 then makes the main-thread handler move those rows
 * into m_useContList, the list the adapter shows, and rebuild the alphabet indexer behind the
 * floating section title and the A–Z touch bar.
 */
package kingdee.kis.crm.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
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
import java.util.List;

import kingdee.kis.crm.R;
import kingdee.kis.crm.adapter.PhoneContactsListViewAdapter;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.ctrl.MyListView;
import kingdee.kis.crm.entity.IndexCursor;
import kingdee.kis.crm.entity.PhoneContactItemCommon;

public class PhoneContactsList extends Activity {
	private Button bt_phonecontacts_ok;
	private Button bt_phonecontacts_cancel;
	private Button bt_phonecontacts_query;
	private EditText et_phonecontacts_inputtext;
	private MyListView lv_queryRresult;
	private View tv_msg;
	private TextView tv_msgtxt;
	private RelativeLayout more_lay;

	private PhoneContactsListViewAdapter m_phonelistAda;
	List<PhoneContactItemCommon> m_phoneContList;
	private List<PhoneContactItemCommon> m_useContList;

	/**
	 * Search text from the input box, set only by getQueryStr; an empty string means no filter.
	 */
	private String m_queryStr = "";
	/**
	 * Phone numbers matching the current search, filled by getContactNumbers and checked by
	 * isExistContact.
	 */
	private List<String> numbersList = null;

	private ProgressDialog proDialog;

	private LinearLayout titleLayout;
	private RelativeLayout sectionToastLayout;

	private TextView title;
	private TextView sectionToastText;
	private Button alphabetButton;
	private AlphabetIndexer indexer;
	/**
	 * Section letters for the indexer: index 0 is '#', for keys that don't start with a Latin
	 * letter, and 1 to 26 are A to Z.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Starts at -1, so the first scroll event always sets the floating title.
	 */
	private int lastFirstVisibleItem = -1;
	/**
	 * Set true on each load; while false, the scroll and touch listeners ignore events.
	 */
	private boolean m_needScroll = true;
	/**
	 * Tells sendMsg whether the activity is gone, so no result is posted after onDestroy.
	 */
	private boolean m_isDestory = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonecontacts_list);
		m_isDestory = false;
		initiaViewObjects();
		setCommonListener();
		setupContactsListView();
		setAlpabetListener();
		InitiaDatas();
	}

	/**
	 * Activity-managed cursor for the indexer; closed and rebuilt on every load.
	 */
	IndexCursor indexCursor;
	Thread getContacts;

	/**
	 * Starts a fresh load: it stops a load still running and drops its result, clears both lists,
	 * shows a cancelable progress dialog, resets numbersList and drops the old index cursor. It
	 * then does the contacts query off the main thread.
	 */
	void InitiaDatas() {
		CommonUtil.stopLoadThread(getContacts, msgHander, 100);
		m_phoneContList.clear();
		m_useContList.clear();
		m_phonelistAda.notifyDataSetChanged();
		if (proDialog != null) {
			proDialog.dismiss();
			proDialog = null;
		}
		proDialog = ProgressDialog.show(PhoneContactsList.this, "加载联系人",
				"正在加载，请稍候...", true, true);

		if (numbersList == null) {
			numbersList = new ArrayList<String>();
		} else {
			numbersList.clear();
		}

		if (indexCursor != null) {
			stopManagingCursor(indexCursor);
			indexCursor.close();
			indexCursor = null;
		}
		getContacts = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					getContactList();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		getContacts.start();
	}

	/**
	 * Created on the main thread, so its messages are handled there; this lets the worker hand
	 * results to the UI.
	 */
	Handler msgHander = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				queryData();
				if (proDialog != null) {
					proDialog.dismiss();
				}
				break;

			}
		}
	};

	/**
	 * Runs after each load, when the worker has filled m_phoneContList. With no rows it hides the
	 * index bar and title and shows the empty message. Otherwise it moves the rows into the
	 * adapter's list and clears the worker list, so the next load starts empty.
	 */
	public void queryData() {
		if (m_phoneContList.size() == 0) {
			m_useContList.clear();
			m_needScroll = true;
			if (lv_queryRresult.getAdapter() == null) {
				lv_queryRresult.setAdapter(m_phonelistAda);
			} else {
				m_phonelistAda.notifyDataSetChanged();
			}
			alphabetButton.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			setNoDataMsg();
		} else {
			m_useContList.addAll(m_phoneContList);
			m_phoneContList.clear();
			// The indexer must be rebuilt before the adapter refreshes, because it reads the list
			// just filled.
			initiaCursor();
			m_needScroll = true;
			if (lv_queryRresult.getAdapter() == null) {
				lv_queryRresult.setAdapter(m_phonelistAda);
			} else {
				m_phonelistAda.notifyDataSetChanged();
			}
			titleLayout.setVisibility(View.VISIBLE);
			alphabetButton.setVisibility(View.VISIBLE);
			tv_msg.setVisibility(View.GONE);
		}
	}

	void setNoDataMsg() {
		// A blank search gets the no-data text; a search with no hits gets the no-results text.
		if (StringUtils.isBlank(m_queryStr)) {
			tv_msgtxt.setText(R.string.str_mycust_nodata);
		} else {
			tv_msgtxt.setText(R.string.str_mycust_nosearchdata);
		}
		tv_msg.setVisibility(View.VISIBLE);
	}

	void initiaCursor() {
		indexCursor = new IndexCursor(m_phonelistAda);
		startManagingCursor(indexCursor);
		// Column 1 of the IndexCursor is the one the indexer reads section letters from.
		indexer = new AlphabetIndexer(indexCursor, 1, alphabet);
		m_phonelistAda.setIndexer(indexer);
	}

	void initiaViewObjects() {
		bt_phonecontacts_ok = (Button) findViewById(R.id.bt_phonecontacts_ok);
		bt_phonecontacts_cancel = (Button) findViewById(R.id.bt_phonecontacts_cancel);
		bt_phonecontacts_query = (Button) findViewById(R.id.bt_phonecontacts_query);
		et_phonecontacts_inputtext = (EditText) findViewById(R.id.et_phonecontacts_inputtext);
		lv_queryRresult = (MyListView) findViewById(android.R.id.list);
		tv_msg = findViewById(R.id.tv_msg);
		tv_msgtxt = (TextView) findViewById(R.id.tv_msgtxt);
		more_lay = (RelativeLayout) findViewById(R.id.need_more);
		more_lay.setVisibility(View.GONE);
		m_phoneContList = new ArrayList<PhoneContactItemCommon>();
		m_useContList = new ArrayList<PhoneContactItemCommon>();
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		sectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
		title = (TextView) findViewById(R.id.title);
		sectionToastText = (TextView) findViewById(R.id.section_toast_text);
		alphabetButton = (Button) findViewById(R.id.alphabetButton);
		m_phonelistAda = new PhoneContactsListViewAdapter(this, m_useContList);
		m_phonelistAda.setShowType(0);
	}

	void setCommonListener() {
		bt_phonecontacts_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CommonUtil.hideKeyBoard(PhoneContactsList.this);
				Intent returnI = new Intent();
				Bundle returnB = combinBundle();
				returnI.putExtras(returnB);
				setResult(RESULT_OK, returnI);
				PhoneContactsList.this.finish();
			}
		});
		bt_phonecontacts_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CommonUtil.hideKeyBoard(PhoneContactsList.this);
				PhoneContactsList.this.finish();
			}
		});

		bt_phonecontacts_query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getQueryStr();
				CommonUtil.hideKeyBoard(PhoneContactsList.this);
				InitiaDatas();
			}
		});
		et_phonecontacts_inputtext.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						getQueryStr();
						CommonUtil.hideKeyBoard(PhoneContactsList.this);
						InitiaDatas();
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						return false;
					} else {
						// Any other key release re-reads the box. When it has been emptied, the
						// full list is reloaded without a filter.
						getQueryStr();
						if (m_queryStr.equals("")) {
							CommonUtil.hideKeyBoard(PhoneContactsList.this);
							InitiaDatas();
							// Returning false lets the EditText still handle the key itself.
							return false;
						}
						return false;
					}
				}
				return false;
			}
		});
	}

	void getQueryStr() {
		m_queryStr = et_phonecontacts_inputtext.getText().toString();
		m_queryStr = CommonUtil.dealSpicalChar(m_queryStr);
	}

	// Share of the alphabet button's height taken by each of the 27 index letters
	private static final float SECTION_RATIO = 1 / 27f;

	private void setupContactsListView() {
		lv_queryRresult.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// The index only works once a load has built the indexer and the list has rows.
				if (indexer == null || !m_needScroll
						|| (m_useContList.size() == 0)) {
					return;
				}
				int nowPosition = firstVisibleItem;
				int section = indexer.getSectionForPosition(nowPosition);
                // The first row of the next section; the push-up effect below checks it.
                int nextSecPosition = indexer.getPositionForSection(section + 1);
                
				if (nowPosition != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
							.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					// The title shows the letter of the section that holds the top visible row.
					title.setText(String.valueOf(alphabet.charAt(section)));
				}

				// Push the floating section title up as the next section's first row arrives
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();
						if (bottom < titleHeight) {
							// The margin goes negative by the overlap. For example, with a 40 px
							// title and the first row's bottom at 25 px, topMargin becomes -15, so
							// the title slides up as the next header arrives.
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
				lastFirstVisibleItem = nowPosition;
			}
		});
	}

	private void setAlpabetListener() {
		alphabetButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!m_needScroll) {
					return true;
				}
				float alphabetHeight = alphabetButton.getHeight();
				float y = event.getY();
				// Turns the touch height into a section index: y/height*27. For example, y=100 on
				// a 540 px bar gives 5, which is 'E'. Touches above or below the bar are clamped
				// to '#' or 'Z'.
				int sectionPosition = (int) ((y / alphabetHeight) / SECTION_RATIO);
				if (sectionPosition < 0) {
					sectionPosition = 0;
				} else if (sectionPosition > 26) {
					sectionPosition = 26;
				}
				String sectionLetter = String
						.valueOf(alphabet.charAt(sectionPosition));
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
				case MotionEvent.ACTION_UP:
				// UP, CANCEL and any other action restore the bar's look and hide the letter
				// toast.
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
		// Set first, so a worker that finishes now posts nothing to the handler.
		m_isDestory = true;
		if (m_phoneContList != null) {
			m_phoneContList.clear();
		}
		if (m_useContList != null) {
			m_useContList.clear();
		}
		if (proDialog != null) {
			proDialog.dismiss();
		}
		if (numbersList != null) {
			numbersList.clear();
		}
		if (indexCursor != null) {
			indexCursor.close();
			indexCursor = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		m_isDestory = false;
		super.onResume();
	}

	/**
	 * Runs on the worker thread and fills m_phoneContList. Only contacts with a name and a phone
	 * are queried, sorted by name. For each contact, a second query reads its numbers. A number is
	 * kept only if getContactNumbers matched it for the current search.
	 */
	public void getContactList() {
		ContentResolver cr = getContentResolver();
		Cursor cur = null;
		String[] selectCol = new String[] { ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.HAS_PHONE_NUMBER,
				ContactsContract.Contacts._ID };
		String[] selPhoneCols = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY };
		Cursor phoneCursor = null;
		try {
			getContactNumbers();
			// Filters out nameless contacts and contacts without a phone number in the query
			// itself.
			String selectionStr = "((" + ContactsContract.Data.DISPLAY_NAME
					+ " NOTNULL) AND (" + ContactsContract.Data.HAS_PHONE_NUMBER
					+ "=1) )";
			cur = cr.query(ContactsContract.Contacts.CONTENT_URI, selectCol, selectionStr,
					null, ContactsContract.Data.DISPLAY_NAME+" COLLATE LOCALIZED ASC");
			if (cur == null) {
				return;
			}
			if (cur.getCount() == 0) {
				return;
			}
			cur.moveToFirst();
			while (!cur.isAfterLast() && !Thread.currentThread().isInterrupted()) {
				int id = cur.getInt(cur.getColumnIndex("_id"));
				int hasPhone = cur.getInt(1);
				
				if (hasPhone > 0) {
					String contactName = cur.getString(0);
					if (contactName.equals("")) {
						cur.moveToNext();
						continue;
					}
					phoneCursor = cr.query(Phone.CONTENT_URI, selPhoneCols,
							Phone.CONTACT_ID + "=" + id, null, null);
					if ((phoneCursor != null && phoneCursor.moveToFirst())) {
						do {
							String phoneNum = phoneCursor.getString(0);
							if (isExistContact(phoneNum) && !phoneNum.equals("")
									&& !contactName.equals("")) {
								PhoneContactItemCommon phoneContdata = new PhoneContactItemCommon();
								phoneContdata.setPhoneName(contactName);
								phoneContdata.setPhoneNum(phoneNum);
								String temp = phoneCursor.getString(3);
								if (!StringUtils.isBlank(temp)) {
									// The first letter of SORT_KEY_PRIMARY, in upper case, is the
									// row's section. A key such as "li ming" gives "L"; a key that
									// starts with a digit gets "#".
									temp = temp.substring(0, 1).toUpperCase();
									if (temp.matches("[A-Z]")) {
										phoneContdata.setSortKey(temp);
									} else {
										phoneContdata.setSortKey("#");
									}
									// The full sort key drives dealSort; the section letter alone
									// drives the indexer.
									phoneContdata.setSortValue(phoneCursor
											.getString(3));
								}
								
								m_phoneContList.add(phoneContdata);
							}
						} while (phoneCursor.moveToNext());
					}
					if (phoneCursor != null) {
						// Closed per contact, because a new phone cursor is opened on each pass.
						phoneCursor.close();
					}
				}
				cur.moveToNext();
			}
		} catch (Exception e1) {
		} finally {
			if (cur != null) {
				cur.close();
			}
			// The result is always posted so the progress dialog gets dismissed
			dealQueryResult();
			sendMsg("", 100);
		}
	}

	void dealQueryResult() {
		clearSameCont();
		dealSort(m_phoneContList);
	}

	/**
	 * When two rows match on name and number, ignoring case, the earlier one is marked. The last
	 * copy of each match survives; for example [A/1, B/2, A/1] becomes [B/2, A/1].
	 */
	void clearSameCont() {
		List<PhoneContactItemCommon> delList = new ArrayList<PhoneContactItemCommon>();
		for (int i = 0; i < m_phoneContList.size(); i++) {
			PhoneContactItemCommon outerCommon = m_phoneContList.get(i);
			for (int j = i + 1; j < m_phoneContList.size(); j++) {
				PhoneContactItemCommon innerCommon = m_phoneContList.get(j);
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

	/**
	 * Sorts by the full sort key, ignoring case, so sections come out in the same order the
	 * indexer expects.
	 */
	void dealSort(List tempList) {
		Comparator comp = new Comparator() {
			public int compare(Object o1, Object o2) {
				int result = 0;
				PhoneContactItemCommon p1 = (PhoneContactItemCommon) o1;
				PhoneContactItemCommon p2 = (PhoneContactItemCommon) o2;
				if (p1.getSortValue().compareToIgnoreCase(p2.getSortValue()) < 0) {
					result = -1;
				} else if (p1.getSortValue().compareToIgnoreCase(p2.getSortValue()) == 0) {
					result = 0;
				} else if (p1.getSortValue().compareToIgnoreCase(p2.getSortValue()) > 0) {
					result = 1;
				}
				return result;
			}
		};
		Collections.sort(tempList, comp);
	}

	/**
	 * Linear, case-insensitive lookup in numbersList; it is called once per phone row, so the cost
	 * grows with both lists.
	 */
	boolean isExistContact(String phoneNum) {
		boolean isExist = false;
		int tempLength = numbersList.size();
		for (int i = 0; i < tempLength; i++) {
			if (numbersList.get(i).equalsIgnoreCase(phoneNum)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * Fills numbersList with every phone number when the search is empty (" 1=1 "). Otherwise it
	 * keeps only numbers whose number or display name contains the search text, passed as bound
	 * LIKE arguments.
	 */
	void getContactNumbers() {
		ContentResolver cr = getContentResolver();
		Cursor phoneCursor = null;
		try {
			String[] selPhoneCols = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER };
			String seletionStr = " 1=1 ";
			String[] selectionArgs = null;
			if (!m_queryStr.equals("")) {
				seletionStr = Phone.NUMBER
						+ " like ? or "
						+ Phone.DISPLAY_NAME
						+ " like ?";
				String likeStr = "%" + m_queryStr + "%";
				selectionArgs = new String[] { likeStr, likeStr };
			}
			phoneCursor = cr.query(Phone.CONTENT_URI, selPhoneCols,
					seletionStr, selectionArgs, null);
			if ((phoneCursor != null && phoneCursor.moveToFirst())) {
				do {
					// Numbers are appended without clearing; InitiaDatas empties the list before
					// each load.
					numbersList.add(phoneCursor.getString(0));
				} while (phoneCursor.moveToNext());
			}
		} catch (Exception e1) {
		} finally {
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
	}

	/**
	 * Builds the result for the caller: "PhoneNames" and "PhoneNums" are parallel lists, pairing
	 * items at the same index. Both are empty when nothing is selected.
	 */
	Bundle combinBundle() {
		Bundle returnB = new Bundle();
		ArrayList<String> phonenameList = new ArrayList<String>();
		ArrayList<String> phonenumList = new ArrayList<String>();
		if (m_useContList != null && m_useContList.size() > 0) {
			int tempLength = m_useContList.size();
			for (int i = 0; i < tempLength; i++) {
				if (m_useContList.get(i).getPhoneIsselected()) {
					phonenameList.add(m_useContList.get(i).getPhoneName());
					phonenumList.add(m_useContList.get(i).getPhoneNum());
				}
			}
		}
		returnB.putStringArrayList("PhoneNames", phonenameList);
		returnB.putStringArrayList("PhoneNums", phonenumList);
		return returnB;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns RESULT_CANCELED, so the caller gets no selection.
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The text is stored as obj, with "" used in place of null. Nothing is sent once onDestroy has
	 * run.
	 */
	public void sendMsg(String msgStr, int what) {
		if (!m_isDestory) {
			Message msgObj = Message.obtain();
			msgObj.what = what;
			if (msgStr == null) {
				msgObj.obj = "";
			} else {
				msgObj.obj = msgStr;
			}
			msgHander.sendMessage(msgObj);
		}
	}

}
