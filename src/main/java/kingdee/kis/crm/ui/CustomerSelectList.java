/*
 * Lets the user pick a customer from the local SQLite database and returns that customer's code
 * and name to the caller. The list can be filtered by typed text or by a phrase chosen from speech
 * recognition. It loads ten rows per page. queryData counts the pages and resets paging, then
 * getItems fetches a page on a background thread. msgHander, on the main thread, either binds page
 * 0 as a new adapter or appends later pages as the list is scrolled. The query, paging and click
 * handlers all share m_queryStr, custList, pageNum and prePage.
 */
package kingdee.kis.crm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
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
import kingdee.kis.crm.adapter.CustomerSelectListViewAdapter;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.ctrl.MyListView;
import kingdee.kis.crm.entity.CustomerItemCommon;

public class CustomerSelectList extends Activity {
	private Button bt_cust_select_speak;
	private Button bt_cust_select_query;
	private Button bt_cust_select_cancel;
	private EditText et_cust_select_inputtext;
	private MyListView lv_queryRresult;
	private ListView lv_SpeakSearch;
	private View tv_msg;
	private TextView tv_msgtxt;
	private CustomerSelectListViewAdapter m_custlistAda;

	private RelativeLayout more_lay;

	/**
	 * recordCount is the total number of customer rows, and pageNum is that count divided by ten,
	 * rounded up. prePage is the last page the scroll listener requested, so the same page is not
	 * fetched twice; queryData resets it to -1.
	 */
	private int recordCount = 0;
	private int prePage = -1;
	/**
	 * getItems ignores pages from 100 upward, and the scroll listener stops asking once 990 rows
	 * are loaded.
	 */
	private final int MAX_PAGE = 100;
	private int pageNum = 0;
	/**
	 * The adapter wraps this list: page 0 replaces it, and later pages are appended to it in
	 * place.
	 */
	List<CustomerItemCommon> custList = null;
	/**
	 * Filter text set by getQueryStr and passed to every page query.
	 */
	private String m_queryStr = "";
	/**
	 * 语音输入列表
	 */
	private List<String> list_spec;

	private String custCode = "";
	private String custName = "";
	/**
	 * Row highlighted by the last click, so the next click can restore its background.
	 */
	private View selectItemView = null;
	/**
	 * Set in onDestroy so that sendMsg stops posting to the handler.
	 */
	private boolean m_isDestory = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_isDestory = false;
		setContentView(R.layout.customerselect_list);
		initiaViewObjects();
		setCommonListener();
		// Loads the first page using whatever m_queryStr holds, which is empty on a fresh create.
		queryData(false);
	}

	@Override
	protected void onDestroy() {
		m_isDestory = true;
		if (custList != null) {
			custList.clear();
			custList = null;
		}
		
		super.onDestroy();
	}

	void initiaViewObjects() {
		bt_cust_select_speak = (Button) findViewById(R.id.bt_cust_select_speak);
		bt_cust_select_query = (Button) findViewById(R.id.bt_cust_select_query);
		bt_cust_select_cancel = (Button) findViewById(R.id.bt_cust_select_cancel);
		et_cust_select_inputtext = (EditText) findViewById(R.id.et_cust_select_inputtext);

		lv_queryRresult = (MyListView) findViewById(android.R.id.list);
		lv_SpeakSearch = (ListView) findViewById(R.id.lv_mycust_SpeakSearch);
		tv_msg = findViewById(R.id.tv_msg);
		tv_msgtxt = (TextView) findViewById(R.id.tv_msgtxt);
		more_lay = (RelativeLayout) findViewById(R.id.need_more);
		// The loading footer stays hidden until a page after 0 is requested.
		more_lay.setVisibility(View.GONE);
	}

	void setCommonListener() {
		bt_cust_select_speak.setOnClickListener(new ButtonClick());
		bt_cust_select_query.setOnClickListener(new ButtonClick());
		bt_cust_select_cancel.setOnClickListener(new ButtonClick());

		et_cust_select_inputtext
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						// Losing focus only re-reads the filter text; it does not run a query.
						if (!hasFocus)
							getQueryStr();
					}
				});

		et_cust_select_inputtext.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = true;
				// Only key-up events act. Key-down returns false, so the EditText still receives
				// typing.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Enter consumes the event and reruns the query from page 0 with the current
					// text.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						CommonUtil.hideKeyBoard(CustomerSelectList.this);
						getQueryStr();
						queryData(true);
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						ret = false;
					} else {
						getQueryStr();
						if (m_queryStr.equals("")) {
							CommonUtil.hideKeyBoard(CustomerSelectList.this);
							queryData(true);
						}

						ret = false;
					}
				} else {
					ret = false;
				}
				return ret;
			}
		});

		setListViewItemListener();
		setListViewScrollListener();
	}

	void setListViewItemListener() {
		// A cache color hint of 0 keeps row backgrounds transparent while scrolling.
		lv_SpeakSearch.setCacheColorHint(0);
		lv_SpeakSearch.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				lv_SpeakSearch.setVisibility(View.GONE);
				lv_queryRresult.setVisibility(View.VISIBLE);
				// Choosing a spoken phrase copies it into the box and searches, just as the query
				// button does.
				et_cust_select_inputtext.setText(list_spec.get(position));

				searchQuery();
			}
		});
		lv_queryRresult.setCacheColorHint(0);
		lv_queryRresult.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (selectItemView != null) {
					selectItemView
							.setBackgroundResource(R.drawable.contlist_otheritem_bg);
				}

				selectItemView = view;
				selectItemView
						.setBackgroundResource(R.drawable.contlist_firstitem_bg);

				// The adapter index is the click position minus one, so a click at position 1
				// reads the adapter's first item.
				CustomerItemCommon custItem = (CustomerItemCommon) m_custlistAda
						.getItem(position - 1);

				// A customer is accepted only if the database reports it as committed. Any
				// exception during the lookup counts as not committed, and the database is closed
				// in finally either way.
				boolean isCustCommit = false;
				SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
				try {
					isCustCommit = Const.DBDAL.isCustomerCommit(sqliteDB,
							custItem.getCustCode());
				} catch (Exception e) {
					isCustCommit = false;
				} finally {
					sqliteDB.close();
				}
				if (isCustCommit == false) {
					showAlert("选择客户无效，客户未正式提交！");
				} else {
					// Returns the choice under the extras "custcode" and "custname" with
					// RESULT_OK, then closes the screen.
					custCode = custItem.getCustCode();
					custName = custItem.getCustName();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("custcode", custCode);
					bundle.putString("custname", custName);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	void setListViewScrollListener() {
		lv_queryRresult.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Redraws the rows once scrolling stops.
				if (scrollState == SCROLL_STATE_IDLE) {
					m_custlistAda.notifyDataSetChanged();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// curpage is the number of loaded rows divided by ten, rounded up, which is the
				// index of the next page: 10 rows give 1, and 15 give 2.
				int curpage = totalItemCount / Const.PAGESIZE;
				if (totalItemCount % Const.PAGESIZE != 0)
					curpage++;

				// Acts only when the last row is visible and fewer than 990 rows are loaded. It
				// skips curpage 0, pages at or past pageNum, and a repeat of prePage. For example,
				// with pageNum 3 and 20 rows loaded, page 2 is requested once.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount < (MAX_PAGE - 1) * Const.PAGESIZE) {
					if (curpage == 0)
						return;
					if (curpage >= pageNum)
						return;
					if (curpage == prePage)// 同一页不重复加载
						return;
					prePage = curpage;
					getItems(curpage);
				}
			}
		});
	}

	void initiaCustomerRecordCount() {
		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		try {
			// Counts with an empty filter rather than m_queryStr, so pageNum reflects all
			// customers whatever the search. If the count fails, the previous recordCount is kept.
			recordCount = Const.DBDAL.getCustomerInforsCount(sqliteDB, "");
		} catch (Exception e) {
			Log.d("GetcustomerInfor", e.getMessage());
		} finally {
			sqliteDB.close();
		}
	}

	public void queryData(boolean needRefresh) {
		// Resetting prePage lets scrolling fetch page 1 again after a new search.
		prePage = -1;
		tv_msg.setVisibility(View.GONE);
		initiaCustomerRecordCount();
		// Rounds up: 23 records give 3 pages.
		pageNum = recordCount / Const.PAGESIZE;
		if (recordCount % Const.PAGESIZE != 0) {
			pageNum++;
		}
		// Empties the list the current adapter shows until page 0's result replaces it.
		if ((needRefresh == true) && (custList != null))
			custList.clear();

		getItems(0);
	}

	List<CustomerItemCommon> getCustomerItemCommons(int currPage) {
		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		// If the query throws, this empty list is returned, so the caller sees no rows.
		List<CustomerItemCommon> tempCustList = new ArrayList<CustomerItemCommon>();

		try {
			tempCustList = Const.DBDAL.getCustomerInforsToShow(sqliteDB,
					m_queryStr, currPage);
		} catch (Exception e) {
			Log.d("GetcustomerInfor", e.getMessage());
		} finally {
			sqliteDB.close();
		}
		return tempCustList;
	}

	public void getItems(final int curPage) {
		// Page 0 is always allowed, so an empty result can still show the no-data message. Other
		// pages must be below both MAX_PAGE and pageNum.
		if (curPage >= MAX_PAGE)
			return;
		else {
			if (curPage != 0 && curPage >= pageNum)
				return;
		}

		// Both branches fetch off the main thread and hand the list to msgHander. Code 100
		// replaces the list; code 200 appends and shows the footer until the rows arrive.
		if (curPage == 0) {
			more_lay.setVisibility(View.GONE);
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = 100;
					try {
						msg.obj = getCustomerItemCommons(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					msgHander.sendMessage(msg);
				}
			}.start();
		} else {
			more_lay.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = 200;
					try {
						msg.obj = getCustomerItemCommons(curPage);
					} catch (Exception e) {
						e.printStackTrace();
					}
					msgHander.sendMessage(msg);
				}
			}.start();
		}
	}

	void getQueryStr() {
		m_queryStr = et_cust_select_inputtext.getText().toString();
		// Blank text is kept as is. Other text is passed through CommonUtil.dealSpicalChar before
		// it is used in a query.
		if (StringUtils.isBlank(m_queryStr) == false) {
			m_queryStr = CommonUtil.dealSpicalChar(m_queryStr);
		}
	}

	private void searchQuery() {
		getQueryStr();
		queryData(true);
	}

	void speakInput() {
		// Starts free-form speech recognition with request code 1. If speech is not allowed, it
		// shows an error toast instead.
		if (CommonUtil.isAllowSpeak(this)) {
			Intent intent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources()
					.getString(R.string.str_speack_input_tip));
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.str_speack_input_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void DealSpeakInput(Intent data) {
		// Hides the results list and shows the recognized phrases instead; the item click listener
		// turns a chosen phrase into a search.
		lv_SpeakSearch.setVisibility(View.VISIBLE);
		lv_queryRresult.setVisibility(View.GONE);
		// 取得语音的字符
		list_spec = data
				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		// 绑定listview
		lv_SpeakSearch.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, list_spec));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 belongs to the speech recognizer started by speakInput.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			DealSpeakInput(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ButtonClick implements OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_cust_select_speak:
				CommonUtil.hideKeyBoard(CustomerSelectList.this);
				speakInput();
				break;
			case R.id.bt_cust_select_query:
				CommonUtil.hideKeyBoard(CustomerSelectList.this);
				searchQuery();
				break;
			case R.id.bt_cust_select_cancel:
				CommonUtil.hideKeyBoard(CustomerSelectList.this);
				finish();
				break;
			}
		}
	}

	void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts text to the handler under the given code, with null sent as an empty string. Nothing
	 * is posted after onDestroy.
	 */
	public void sendMsg(String msgStr, int what) {
		if (m_isDestory)
			return;
		Message msgObj = Message.obtain();
		msgObj.what = what;
		if (msgStr == null)
			msgObj.obj = "";
		else
			msgObj.obj = msgStr;
		msgHander.sendMessage(msgObj);
	}

	/**
	 * 设置无数据提示信息
	 */
	void setNoDataMsg() {
		// Picks the no-data text when no filter is set, and the no-search-results text otherwise.
		if (StringUtils.isBlank(m_queryStr)) {
			tv_msgtxt.setText(R.string.str_mycust_nodata);
		} else {
			tv_msgtxt.setText(R.string.str_mycust_nosearchdata);
		}
		tv_msg.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the main thread. Code 100 binds the first page, 200 appends a page, 99 and 96 show a
	 * toast, 98 shows an alert, and 97 reloads from page 0.
	 */
	Handler msgHander = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 查询结果
			case 100: {
				// Each first page gets a new adapter, so later appends and notifyDataSetChanged
				// calls act on the latest list.
				custList = (List<CustomerItemCommon>) msg.obj;
				m_custlistAda = new CustomerSelectListViewAdapter(
						CustomerSelectList.this, custList);
				lv_queryRresult.setAdapter(m_custlistAda);

				if (custList.size() < 1)
					setNoDataMsg();
				break;
			}
			// 加载更多客户
			case 200: {
				// If the result is null, the footer stays visible.
				if (msg.obj != null) {
					List<CustomerItemCommon> newlist = (List<CustomerItemCommon>) msg.obj;
					if ((newlist != null) && (custList != null)) {
						int nLen = newlist.size();
						for (int i = 0; i < nLen; i++) {
							custList.add(newlist.get(i));
						}
						m_custlistAda.notifyDataSetChanged();
					}

					more_lay.setVisibility(View.GONE);
				}
				break;
			}
			case 99:
				showToast((String) msg.obj);
				break;
			case 96:
				showToast((String) msg.obj);
				break;
			case 98:
				showAlert((String) msg.obj);
				break;
			case 97: {
				queryData(true);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Shows a message with a single confirm button that only dismisses the dialog.
	 */
	void showAlert(String alertInfor) {
		Builder builder = new AlertDialog.Builder(this);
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
}
