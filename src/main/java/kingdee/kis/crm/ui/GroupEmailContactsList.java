/*
 * Shows a searchable multi-select list of contacts that have email addresses, with a pinned letter
 * header and an A–Z jump bar, and passes the checked addresses to the system mail chooser.
 * InitiaDatas reads the app's own contacts on the calling thread, then starts a worker thread that
 * reads device contacts through ContactsContract and skips addresses already in that list. The
 * worker merges and sorts both sets into m_phoneContList and always posts message 100. The handler
 * then runs queryData on the main thread, which copies the results into m_useContList (the
 * adapter's list), builds the AlphabetIndexer and closes the progress dialog.
 */
package kingdee.kis.crm.ui;

import android.annotation.SuppressLint;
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
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.ctrl.MyListView;
import kingdee.kis.crm.entity.IndexCursor;
import kingdee.kis.crm.entity.PhoneContactItemCommon;

/**
 * 联系人多选列表(发邮件)
 */

@SuppressLint("HandlerLeak")
public class GroupEmailContactsList extends Activity {
	private LinearLayout titleLayout;
	private RelativeLayout sectionToastLayout;
	private TextView title;
	private TextView sectionToastText;// 搜索字母
	private Button alphabetButton;
	private Button bt_phonecontacts_ok;
	private Button bt_phonecontacts_cancel;
	private TextView tv_msgtxt;
	private View tv_msg;
	private RelativeLayout more_lay;

	

	/**
	 * Search text after CommonUtil.dealSpicalChar; an empty string means no filter, both in the
	 * device query and in choosing the empty-list message.
	 */
	private String m_queryStr = "";
	private MyListView lv_queryRresult;
	
	/**
	 * Staging list filled by the worker thread and merged with m_sysDBContList; queryData copies
	 * it into m_useContList and then clears it.
	 */
	List<PhoneContactItemCommon> m_phoneContList;// 电话联系人
	List<PhoneContactItemCommon> m_sysDBContList;// 系统数据库联系人
	private PhoneContactsListViewAdapter m_phonelistAda;// 电话联系人列表适配器	
	/**
	 * The adapter is built on this exact list, so it is only cleared and refilled in place, never
	 * replaced.
	 */
	private List<PhoneContactItemCommon> m_useContList;
	
	private ProgressDialog proDialog;
	/**
	 * Stays null until the first non-empty result, and the scroll listener returns early while it
	 * is null.
	 */
	private AlphabetIndexer indexer;
	IndexCursor indexCursor;
	/**
	 * 27 sections: '#' at index 0, then A–Z. Section numbers from the indexer and from the touch
	 * bar are both used as indexes into this string.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	/**
	 * Lets the header letter be reset only when the first visible row actually changes.
	 */
	private int lastFirstVisibleItem = -1;
	/**
	 * When false, header tracking on scroll and alphabet-bar touches are ignored.
	 */
	private boolean m_needScroll = true;
	private EditText et_phonecontacts_inputtext;
	private Button bt_phonecontacts_query;
	
	/**
	 * Set in onDestroy and checked by sendMsg, so the worker thread does not post its result to a
	 * destroyed activity.
	 */
	private boolean m_isDestory = false;// 判断当前窗口是否已经被销毁
	/**
	 * The worker thread of the last load; stopLoadThread ends it before the lists it fills are
	 * cleared.
	 */
	private Thread m_loadThread;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        setContentView(R.layout.phonecontacts_list);
        m_isDestory = false;
        // Order matters: views, lists and the adapter must exist before the listeners are attached
        // and before InitiaDatas uses them.
        initiaViewObjects();  
        setCommonListener();
        setupContactsListView();
        setAlpabetListener();
        InitiaDatas();
    }
    
    /**
     * 初始化数据
     */
    void InitiaDatas(){
   	 // Every load, including each new search, starts from three empty lists.
   	 stopLoadThread();
   	 m_phoneContList.clear();
     m_sysDBContList.clear();
     m_useContList.clear();
     m_phonelistAda.notifyDataSetChanged();
   	 SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
   	 
        // Any earlier dialog is dismissed before a new one is shown. The last argument makes the
        // new dialog cancelable.
        if (proDialog != null) {
       	 proDialog.dismiss();
       	 proDialog = null;
        }
        proDialog = ProgressDialog.show(this, "加载联系人", "正在加载，请稍候...", true, true);
   	 try {
			// Runs on the calling thread. If it throws, m_sysDBContList stays the empty list
			// cleared above.
			m_sysDBContList = Const.DBDAL.getContactEmailListInforsToShow(sqliteDB, m_queryStr);
   	 } catch (Exception e) {
			Log.d("InitiaDatas", e.getMessage());
   	 } finally {
			sqliteDB.close();
   	 }
   	  
        // The old index cursor is closed here; queryData builds a new one once results arrive.
        if(indexCursor != null){
       	 stopManagingCursor(indexCursor);
       	 indexCursor.close();
       	 indexCursor = null;
        }
        
        // Device contacts are read off the main thread. getContactList's finally always posts
        // message 100, which ends the load.
        m_loadThread = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					getContactList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        	});
        m_loadThread.start();
    }
    
    /**
     * Stops a load that is still running (for example after the user cancelled its dialog and
     * searched again), waits for its thread and drops the message 100 it posted.
     */
    void stopLoadThread() {
   	 CommonUtil.stopLoadThread(m_loadThread, msgHander, 100);
   	 m_loadThread = null;
    }
    
    private void setupContactsListView() {  	 
     lv_queryRresult.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				 if(null == indexer){
					 return;
				 }
				 if(!m_needScroll)
					 return;
				 if(m_useContList.size() == 0)
					 return;
				 //得到当前字母的位置
				 int section = indexer.getSectionForPosition(firstVisibleItem);
				 //获得下一个字母第一个匹配的list位置
				 int nextSecPosition = indexer.getPositionForSection(section+1);
				 //当列表滚动位置改变时，改变其标题字段及偏移量
				 if( firstVisibleItem != lastFirstVisibleItem){
					 MarginLayoutParams params = 
					  (MarginLayoutParams)titleLayout.getLayoutParams();
					 params.topMargin = 0;
					 titleLayout.setLayoutParams(params);
					 
					 // Example: when section is 3, the header shows alphabet.charAt(3), which is
					 // 'C'.
					 title.setText(String.valueOf(alphabet.charAt(section)));
				 }
			 //保证滚动到下一个字母时当前字母正好消失,滚动到有头部的位置下次滚动就不会走这里了
				 if(nextSecPosition == firstVisibleItem+1){
					 View childView = view.getChildAt(0);
					 if(null != childView){
						 int titleHeight = titleLayout.getHeight();
						 int bottom = childView.getBottom(); //第一个可见窗口bottom
						 MarginLayoutParams params = 
						  (MarginLayoutParams)titleLayout.getLayoutParams();
						 if(bottom < titleHeight){
							 float pushedDistance = bottom - titleHeight;
							 params.topMargin = (int)pushedDistance;
							 titleLayout.setLayoutParams(params);
						 }else{
							 if(params.topMargin != 0){
								 params.topMargin = 0;
								 titleLayout.setLayoutParams(params);
							 }
						 }
					 }
				 }
				 lastFirstVisibleItem = firstVisibleItem;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
     	});
    }
    
    private void setAlpabetListener() {
	alphabetButton.setOnTouchListener(new OnTouchListener(){
  		public boolean onTouch(View v, MotionEvent event) {
  			// Until the first load ends there is no indexer to jump with.
  			if(!m_needScroll || indexer == null)
     				return true;
  			float alphabetHeight = alphabetButton.getHeight();
  			float y = event.getY();
  			// Splits the bar into 27 equal bands, so y*27/height gives the band. Example: height
  			// 540 and y=100 give 5, which is 'E'. A drag can go past the view's edges, so the
  			// value is clamped to 0–26.
  			int sectionPosition = (int)(y/alphabetHeight/(1f/27));
  			int position;
  			if(sectionPosition < 0){
  				sectionPosition = 0;
  			}else if(sectionPosition > 26){
  				sectionPosition = 26;
  			}
  			String text = String.valueOf(alphabet.charAt(sectionPosition));
  			position = indexer.getPositionForSection(sectionPosition);
  			// Down highlights the bar, shows the letter toast and jumps. Move updates the letter
  			// and jumps again. Up or cancel restores the bar. Returning true consumes every event,
  			// so the bar keeps getting the move events.
  			switch(event.getAction()){
  				case MotionEvent.ACTION_DOWN:
  					alphabetButton.setBackgroundResource(R.drawable.a_z_click);
  					sectionToastLayout.setVisibility(View.VISIBLE);
  					sectionToastText.setText(text);
  					lv_queryRresult.setSelection(position);
  					break;
  				case MotionEvent.ACTION_UP:
  					alphabetButton.setBackgroundResource(R.drawable.a_z);
  					sectionToastLayout.setVisibility(View.GONE);
  					break;
  				case MotionEvent.ACTION_MOVE:
  					sectionToastText.setText(text);
  					lv_queryRresult.setSelection(position);
  					break;
  				default:
  					alphabetButton.setBackgroundResource(R.drawable.a_z);
  					sectionToastLayout.setVisibility(View.GONE);     				
  			}
  				return true;
  			}
  		});
    }
    
    void dealQueryResult()
    {
   	 // Runs on the worker thread from getContactList's finally. Database contacts are appended
   	 // after device contacts, and the sort then mixes them together.
   	 if((m_sysDBContList != null) && (m_sysDBContList.size()>0) && (m_phoneContList != null)) {
   		 m_phoneContList.addAll(m_sysDBContList);
   	 }
   	 // An empty merge disables scroll tracking. Anything else is sorted by sort value.
   	 if(m_phoneContList.size() == 0) {
   		 m_needScroll = false;
   	 } else {
   		 dealSort(m_phoneContList);
   	 }
    }
    
    public void queryData() {
   	 // Called on the main thread by the handler. With no results, the index bar and header are
   	 // hidden and the empty message is shown.
   	 if(m_phoneContList.size() == 0) {
   		 m_useContList.clear();
   		 m_needScroll = true;
   		 	// The adapter is attached on the first load; later loads only notify it, since it
   		 	// already holds m_useContList.
   		 	if(lv_queryRresult.getAdapter() == null){
	   			lv_queryRresult.setAdapter(m_phonelistAda);
	   		}else{
	   			m_phonelistAda.notifyDataSetChanged();
	   		}
	   		alphabetButton.setVisibility(View.GONE);
	   		titleLayout.setVisibility(View.GONE);   		
   		 setNoDataMsg();
   	 } else {
   		 // m_useContList was emptied by InitiaDatas, so it now holds only this load. The staging
   		 // lists are cleared so the next load starts empty.
   		 m_useContList.addAll(m_phoneContList);
   		 m_phoneContList.clear();
   		 m_sysDBContList.clear();
   		 
   		 // The indexer is built before the adapter is refreshed, so rows are drawn with the
   		 // current sections.
   		 initiaCursor();
   		 
   		 m_needScroll = true;
	   	if(lv_queryRresult.getAdapter() == null){
	   		lv_queryRresult.setAdapter(m_phonelistAda);
	   	}else{
	   		m_phonelistAda.notifyDataSetChanged();
	   	}
	   		titleLayout.setVisibility(View.VISIBLE);
	   		alphabetButton.setVisibility(View.VISIBLE);
	   		tv_msg.setVisibility(View.GONE);
			
    		}
    	}
    void setNoDataMsg(){
 	   // The message differs depending on whether an empty list came from a search or from having
 	   // no contacts at all.
 	   if(StringUtils.isBlank(m_queryStr)){
 		   tv_msgtxt.setText(R.string.str_mycust_nodata);
 	   }else{
 		   tv_msgtxt.setText(R.string.str_mycust_nosearchdata);
 	   }
 	   tv_msg.setVisibility(View.VISIBLE);
    }
    
    void  initiaCursor(){
		// IndexCursor is built over the adapter. startManagingCursor ties it to the activity
		// lifecycle, and AlphabetIndexer reads column 1 of it to find sections.
		indexCursor = new IndexCursor(m_phonelistAda);
		startManagingCursor(indexCursor);
		indexer = new AlphabetIndexer(indexCursor, 1, alphabet);
		m_phonelistAda.setIndexer(indexer);
    }
    
    void dealSort(List tempList)
    {
   	 // Orders by getSortValue, ignoring case, and returns only -1, 0 or 1. Example: "zhang"
   	 // against "Li" gives 1.
   	 Comparator comp = new Comparator(){
			@Override
			public int compare(Object o1, Object o2) {
				PhoneContactItemCommon p1 = (PhoneContactItemCommon)o1;
				PhoneContactItemCommon p2 = (PhoneContactItemCommon)o2;
				if( p1.getSortValue().compareToIgnoreCase(p2.getSortValue())<0){
					return -1;
				}else if(p1.getSortValue().compareToIgnoreCase(p2.getSortValue())==0){
					return 0;
				}else if(p1.getSortValue().compareToIgnoreCase(p2.getSortValue())>0){
					return 1;
				}
				return 0;
			}
   	  };   
  	 	Collections.sort(tempList, comp);
    }
    
    void initiaViewObjects()
    {
   	 bt_phonecontacts_ok = (Button)findViewById(R.id.bt_phonecontacts_ok);
   	 bt_phonecontacts_cancel = (Button)findViewById(R.id.bt_phonecontacts_cancel);
   	 bt_phonecontacts_query = (Button)findViewById(R.id.bt_phonecontacts_query);
		et_phonecontacts_inputtext = (EditText)findViewById(R.id.et_phonecontacts_inputtext);		
   	 lv_queryRresult = (MyListView)findViewById(android.R.id.list);	
   	 tv_msg = findViewById(R.id.tv_msg);	
		tv_msgtxt = (TextView)findViewById(R.id.tv_msgtxt);	
   	 more_lay =  (RelativeLayout)findViewById(R.id.need_more);
   	 more_lay.setVisibility(View.GONE);
   	 // The lists are created before the adapter so it can be bound to m_useContList.
   	 m_phoneContList = new ArrayList<PhoneContactItemCommon>();
   	 m_sysDBContList = new ArrayList<PhoneContactItemCommon>();
   	 m_useContList = new ArrayList<PhoneContactItemCommon>();
   	 titleLayout = (LinearLayout)findViewById(R.id.title_layout);
   	 sectionToastLayout = (RelativeLayout)findViewById(R.id.section_toast_layout);
   	 title = (TextView)findViewById(R.id.title);
   	 sectionToastText = (TextView)findViewById(R.id.section_toast_text);
   	 alphabetButton = (Button)findViewById(R.id.alphabetButton);
   	 
   	 m_phonelistAda=new PhoneContactsListViewAdapter(this, m_useContList);
   	 m_phonelistAda.setShowType(1);
   	 et_phonecontacts_inputtext.setHint("联系人名称");
	}
    
    void setCommonListener()
    {
   	 // OK collects the checked rows and opens the mail chooser.
   	 bt_phonecontacts_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				CommonUtil.hideKeyBoard(GroupEmailContactsList.this);
				callSysSendMail();
			}
   	 });
   	 
   	 bt_phonecontacts_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				CommonUtil.hideKeyBoard(GroupEmailContactsList.this);
				GroupEmailContactsList.this.finish();
			}
   	 });
   	 
   	 // Query rereads the input field and reloads both sources.
   	 bt_phonecontacts_query.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				getQueryStr();
				CommonUtil.hideKeyBoard(GroupEmailContactsList.this);
				InitiaDatas();
			}
   	 });
   	
   	 // On key-up, Enter runs the search. Back is not consumed, so the activity handles it. Any
   	 // other key reloads only when the field has become empty, which brings back the full list
   	 // after the text is cleared. That key is not consumed, so the EditText still receives it.
   	 et_phonecontacts_inputtext.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean rtn = false;
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// deal with enter key
					if(keyCode==KeyEvent.KEYCODE_ENTER)
					{
						getQueryStr();
						CommonUtil.hideKeyBoard(GroupEmailContactsList.this);
						InitiaDatas();
						rtn = true;
					}else if(keyCode == KeyEvent.KEYCODE_BACK) {
						rtn = false;
					}
					else {
						getQueryStr();
						if(m_queryStr.equals("")) {
							CommonUtil.hideKeyBoard(GroupEmailContactsList.this);
							InitiaDatas();
						}
						rtn = false;
					}
				}
				return rtn;
			}
		});
    }
    
    //获取查询字符串
    void getQueryStr() {
   	 // The raw text goes through CommonUtil.dealSpicalChar before it is used in queries.
   	 m_queryStr = et_phonecontacts_inputtext.getText().toString();
   	 m_queryStr = CommonUtil.dealSpicalChar(m_queryStr);
    }

    @Override
    protected void onDestroy() {
   	 // The flag is set first, so a worker thread still running drops its message in sendMsg.
   	 m_isDestory = true;
   	 stopLoadThread();
   	 if(m_phoneContList != null) {
   		 m_phoneContList.clear();
   	 }
   	 if(m_useContList != null) {
   		 m_useContList.clear();
   	 }
   	 if(m_sysDBContList != null) {
   		 m_sysDBContList.clear();
   	 }
   	 if(proDialog != null) {
   		 proDialog.dismiss();
   	 }
   	 if(indexCursor != null){
   		 indexCursor.close();
   		 indexCursor = null;
   	 }
   	 super.onDestroy();
    }
    
    @Override
    protected void onResume() {
   	 this.m_isDestory = false;
   	 super.onResume();
    }
    
    public void getContactList() {// 获取电话联系人
   	 try {
			String mCurrentcontactname = "";       //联系人名称
			String mCurrentcontactemail = "";         //EMAIL
			String[] selectCol = new String[]{Contacts.DISPLAY_NAME,Contacts._ID};
			String[] selEmailCols = { Email.TYPE, Email.DATA, "sort_key" };

			// Without a search, only non-empty names are kept. With a search, a bound LIKE
			// '%text%' argument filters on display name.
			String conditionStr = Contacts.DISPLAY_NAME+ " != ''";
			String[] conditionArgs = null;
			if(!m_queryStr.equals("")) {
				conditionStr = Contacts.DISPLAY_NAME + " " + "like ?";
				conditionArgs = new String[]{"%"+m_queryStr+"%"};
			}

			String condition = "((display_name NOTNULL) AND (" + conditionStr + " ))"; 
			Cursor emailCursor=null;
			// Results are sorted by display name using the localized collation.
			Cursor contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, selectCol,
					condition,
					conditionArgs, 
					ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED"
					+ " ASC");
			// These early returns still run the finally block, so message 100 is sent and the
			// dialog is dismissed.
			if(contacts == null) {
				return;
			}
			if(contacts.getCount() == 0) {
				return;
			}
			contacts.moveToFirst();
			while (!contacts.isAfterLast()) {
				if(Thread.currentThread().isInterrupted())
					break; // stopLoadThread: a new load starts or the page closes
				int hasNumber=0;
				int contactId = 
						contacts.getInt(contacts.getColumnIndex(ContactsContract.Contacts._ID)); //获取联系人ID
				// Column 1 of selectCol is Contacts._ID, so this value is the contact id, and any
				// positive id passes the check below.
				hasNumber=  contacts.getInt(1);
				if(hasNumber>0){
					mCurrentcontactname=contacts.getString(0);  //姓名
					if(mCurrentcontactname.equals(""))//去除空记录
					{
						contacts.moveToNext();
						continue;
					}
					// One email query per contact, filtered by CONTACT_ID. A contact with several
					// addresses gives one list row per address.
					emailCursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,selEmailCols,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactId,
							null,
							null);
					if (emailCursor != null && emailCursor.moveToFirst()) 
					{
						do 
						{
							mCurrentcontactemail = emailCursor.getString(1);
							// Rows with an empty address are skipped.
							if(mCurrentcontactemail.equals("") || mCurrentcontactname.equals(""))
							{
							}
							else
							{
								boolean isNeedAdd = false;
								// An address already present in the app database list is not added
								// twice. Matching is exact and case-sensitive.
								if(m_sysDBContList == null)
									isNeedAdd = true;
								else if(!mailIsExist(mCurrentcontactemail))
									isNeedAdd = true;
								if(isNeedAdd) {
									PhoneContactItemCommon phoneContdata=new PhoneContactItemCommon();
									phoneContdata.setPhoneName(mCurrentcontactname);
									phoneContdata.setPhoneEmail(mCurrentcontactemail);
									// The section key is the first character of sort_key in upper
									// case: A–Z stays as is, anything else becomes '#'. For
									// example, "zhang san" gives "Z". When sort_key is blank,
									// neither key nor value is set.
									String sortKey = emailCursor.getString(2);
									if(!StringUtils.isBlank(sortKey)){
										String key = sortKey.substring(0, 1).toUpperCase();
										if(key.matches("[A-Z]")) {
											phoneContdata.setSortKey(key);
										}else{
											phoneContdata.setSortKey("#");
										}
										phoneContdata.setSortValue(sortKey);
								}
								m_phoneContList.add(phoneContdata);
								}
							}
						} while (emailCursor.moveToNext());
					} 
					if (emailCursor != null) 
					{
						emailCursor.close();
					}		
				}
				contacts.moveToNext();
			}
			if (contacts != null) 
			{
				contacts.close();
			}
   	 } catch(Exception e) {
   	 } finally {
   		 // 查询结束后统一处理结果并通知界面刷新
   		 dealQueryResult();
   		 sendMsg("", 100);
   	 }
    }
    
    boolean mailIsExist(String tempEmail) {
   	 boolean isExist = false;
   	 // Scans the whole list every time, without stopping at the first match, so each device
   	 // address costs one pass over the database list.
   	 int sysDBContListLength = m_sysDBContList.size();
   	 for(int i=0; i<sysDBContListLength; i++) {
   		 if(m_sysDBContList.get(i).getPhoneEmail().equals(tempEmail)) {
   			 isExist = true;
   		 }
   	 }
   	 return isExist;
    }
    
    void callSysSendMail() 
    {
    	// Gathers the addresses of the checked rows in list order. An empty selection still opens
    	// the chooser, with no recipients.
    	ArrayList<String> manyEmails=new ArrayList<String>();
   	 int useContListLength = m_useContList.size();
   	 for(int i=0; i<useContListLength; i++) {
   		 if(m_useContList.get(i).getPhoneIsselected()) {
   			 manyEmails.add(m_useContList.get(i).getPhoneEmail());
   		 }
   	 }
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("text/plain");
        String emailSubject = "邮件";
        String emailBody    = "";
        // The subject is fixed and the body is empty.
        email.putExtra(Intent.EXTRA_EMAIL, manyEmails.toArray(new String[0]));
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }    
    
    void showAlert(String alterInfor)
    {
   	 // Builds a simple tip dialog with no icon; its only button just closes it.
   	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
   	 builder.setIcon(0);
   	 builder.setTitle(R.string.str_tip);
  	 builder.setMessage(alterInfor);
   	 builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{

					}
				});
			builder.create().show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
   	    // Back returns RESULT_CANCELED and finishes, and the key is then still passed to super.
   	    if( keyCode == KeyEvent.KEYCODE_BACK ){	
   	    	setResult(RESULT_CANCELED);
   	    	GroupEmailContactsList.this.finish();
        }    	    
   	    return super.onKeyDown(keyCode, event);
    }
    
    public void sendMsg(String msgStr, int what) {
   	 // Does nothing after onDestroy. A null text is replaced with an empty string before sending.
   	 if(!m_isDestory) {
   		 Message msgObj = Message.obtain();
   		 msgObj.what = what;
   		 if(msgStr == null) {
          	msgObj.obj = "";
          } else {
         	msgObj.obj = msgStr;
          }
   		 msgHander.sendMessage(msgObj);
   	 }
    } 
    
    /**
     * Created during activity construction, so it is bound to the main thread's looper. This lets
     * the worker thread hand results to the UI through sendMsg.
     */
    Handler msgHander = new Handler(){
   	 @Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				// 100 means a load has finished: show the results and close the progress dialog.
				case 100:
					queryData();
					if(proDialog != null) {
	                	proDialog.dismiss();
	                }
					break;
				}
			}
   	  };

}
