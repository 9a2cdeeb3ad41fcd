/*
 * Lets the user pick a stored SMS message and hands its body back to the calling activity.
 * InitiaDatas shows a progress dialog and starts a background thread running getContactList. That
 * method fills numbersList with contact numbers matching the current query, scans the SMS provider
 * newest first, and keeps in m_smsList only the messages whose address contains one of those
 * numbers. When the scan ends it posts message 100 to msgHander. On the UI thread the handler runs
 * queryData, which moves the results into m_useSmsList (the list the adapter shows) and dismisses
 * the dialog. Tapping a row returns its content under the key "content" with RESULT_OK.
 */
package kingdee.kis.crm.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gzit.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kingdee.kis.crm.R;
import kingdee.kis.crm.adapter.SMSSelectListViewAdapter;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.ctrl.MyListView;
import kingdee.kis.crm.entity.SMSItemCommon;

public class SMSSelectList extends Activity {
	private Button bt_sms_select_cancel;
	private Button bt_sms_select_query;
	private EditText et_sms_select_inputtext;
	private MyListView lv_queryRresult;//列表
	private List<SMSItemCommon> m_smsList;
	private List<SMSItemCommon> m_useSmsList;
	private SMSSelectListViewAdapter m_smslistAda;
	/**
	 * An empty string means no filter; getQueryStr sets it, getContactNumbers uses it to narrow
	 * contacts, and setNoDataMsg uses it to pick the empty-list text.
	 */
	private String m_queryStr="";
    private ProgressDialog proDialog;
    private View tv_msg;
	private TextView tv_msgtxt;
	private String m_content="";
	private View selectItemView=null;
	
	//联系人号码集合，用于筛选短信
			private List<String> numbersList = null ;
	/* 是否显示“更多”按钮 */
    private RelativeLayout more_lay;
	
	/**
	 * sendMsg checks this so the worker thread's completion message is not posted once onDestroy
	 * has run; onCreate and onResume reset it.
	 */
	private boolean m_isDestory=false;//是否销毁标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smsselect_list);		
		m_isDestory=false;
		initiaViewObjects();
		setCommonListener();
		InitiaDatas(); // 初始化数据并加载
	}
	 @Override
     protected void onDestroy() {
             m_isDestory = true;
             CommonUtil.stopLoadThread(getSMSs, msgHander, 100);
            
             if (m_smsList != null) {
				m_smsList.clear();
			}
			if (m_useSmsList != null) {
				m_useSmsList.clear();
			}
		if(proDialog!=null)
		{
			proDialog.dismiss();
		}
		if (numbersList != null) {
			numbersList.clear();
			numbersList = null;
		}
		super.onDestroy();
	}
	 @Override
	protected void onResume() {
		m_isDestory=false;
		super.onResume();
	}
	Thread getSMSs;
	
	/**
	 * Each call starts a fresh load: it stops a load still running and drops its result, clears
	 * the matched numbers and the shown rows, replaces the progress dialog, then runs
	 * getContactList off the UI thread using whatever m_queryStr holds at that moment.
	 */
	void  InitiaDatas() //初始化数据，并开启线程取列表数据
	{
		if (getSMSs != null) {
			CommonUtil.stopLoadThread(getSMSs, msgHander, 100);
			getSMSs = null;
		}
		if(proDialog != null)
		{
			proDialog.dismiss();
			proDialog=null;
		}
		if(numbersList == null)
		{
			numbersList = new ArrayList<String>();
		}else
		{
			numbersList.clear();
		}
		if(m_useSmsList != null)
		{
			m_useSmsList.clear();
			m_smslistAda.notifyDataSetChanged();
		}
		 // Indeterminate and cancelable, so the user can dismiss the dialog, but the worker thread
		 // keeps running and its result still arrives through msgHander.
		 proDialog =  ProgressDialog.show(SMSSelectList.this, "加载短信", "正在加载，请稍候...", true, true);
		 // The thread only touches m_smsList and numbersList; its results reach the views solely
		 // through the sendMsg call at the end of getContactList.
		 getSMSs = new Thread(new Runnable() {
             public void run() {
            	 getContactList();
             }
		 });
		 getSMSs.start();
	}
	
	void initiaViewObjects()
	{
		bt_sms_select_cancel=(Button)findViewById(R.id.bt_sms_select_cancel);
		bt_sms_select_query=(Button)findViewById(R.id.bt_sms_select_query);
		et_sms_select_inputtext=(EditText)findViewById(R.id.et_sms_select_inputtext);//根据联系人查询的文本输入
		lv_queryRresult=(MyListView)findViewById(android.R.id.list);
		tv_msg=findViewById(R.id.tv_msg);
		tv_msgtxt=(TextView)findViewById(R.id.tv_msgtxt);
		more_lay = (RelativeLayout) findViewById(R.id.need_more);
		more_lay.setVisibility(View.GONE);
		
		m_smsList=new ArrayList<SMSItemCommon>();//短信集合
		m_useSmsList=new ArrayList<SMSItemCommon>();//短信集合
		//短信列表集合
		m_smslistAda = new SMSSelectListViewAdapter(SMSSelectList.this, m_useSmsList);
	}
	/*
	 *设置监听器
	 */
	void setCommonListener()
	{	
		
		//listview监听器
		setListViewItemListener();		
		
		//搜索
		bt_sms_select_query.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) 	
			{
				CommonUtil.hideKeyBoard(SMSSelectList.this);
				searchQuery();
			}
		});

		
		bt_sms_select_cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) 	
			{
				CommonUtil.hideKeyBoard(SMSSelectList.this);
				SMSSelectList.this.finish();
			}
		});

		//监听输入
		et_sms_select_inputtext.setOnKeyListener(new View.OnKeyListener(){						
			public boolean onKey(View v, int keyCode, KeyEvent event) {				
				boolean isHandled= false;
				
				// Acting only on key-up makes each press trigger a single reload rather than one
				// on down and one on up.
				if(event.getAction()==KeyEvent.ACTION_UP)
				{	
					if (keyCode == KeyEvent.KEYCODE_ENTER)
					{
						getQueryStr();
						InitiaDatas();
						isHandled=true;
					}
					else if (keyCode == KeyEvent.KEYCODE_BACK) {
                      isHandled=false;
					}
					else
					{
						// Any other key re-reads the text; only when the field has become empty
						// does the full unfiltered list reload, while non-empty text waits for
						// Enter or the query button.
						getQueryStr();
						if(m_queryStr.equals(""))
						{
							CommonUtil.hideKeyBoard(SMSSelectList.this);
							InitiaDatas();
						}
					}
					
				}	
	            return isHandled;
			}
		});
	}
	
	void getQueryStr()
	{
		m_queryStr=et_sms_select_inputtext.getText().toString();
        m_queryStr= CommonUtil.dealSpicalChar(m_queryStr);		
	}
	
	/*
	 * 查询信息
	 */
	private void searchQuery() {
		getQueryStr();			
		InitiaDatas();

	}	
	
	void setListViewItemListener()
	{
		lv_queryRresult.setCacheColorHint(0);//拖动滑屏有黑色背影
		
		 //列表单击
		lv_queryRresult.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) 
			{   
				// Only one row stays highlighted: the previous row gets the normal background
				// before the tapped row is marked.
				if(selectItemView!=null)
				{
					selectItemView.setBackgroundResource(R.drawable.contlist_otheritem_bg);	
				}
				selectItemView=view;
				view.setBackgroundResource(R.drawable.contlist_firstitem_bg);	
				// The tapped position is shifted down by one, so list position 1 maps to adapter
				// item 0 and position 0 is treated as a row outside the adapter.
				SMSItemCommon smsItem = (SMSItemCommon)m_smslistAda.getItem(position - 1);
				m_content=smsItem.getSMSContent();

				Intent intent = new Intent();  
			    Bundle bundle = new Bundle();  
			    bundle.putString("content", m_content);  
			    intent.putExtras(bundle);  
			    // The caller receives the message body under "content"; the back key instead
			    // yields RESULT_CANCELED with no data.
			    setResult(RESULT_OK, intent);  
			    finish();
			}

		});
		
		 
  	}
	

	
	
	//列表查询数据
	public	void queryData()
	{				
   		// Runs on the UI thread after a load. An empty result clears the shown rows and shows the
   		// no-data text, but the adapter is still attached or refreshed so stale rows disappear.
   		if(m_smsList.size()==0)
		{
   			m_useSmsList.clear();
			setNoDataMsg();
	        if(lv_queryRresult.getAdapter()==null)
	    	{
	    		 lv_queryRresult.setAdapter(m_smslistAda);    		
	    		
	    	}else
	    	{
	    		m_smslistAda.notifyDataSetChanged();	
	    		
	    	}  
		}
   		else
   		{
   			m_useSmsList.clear();
   			// The adapter holds m_useSmsList itself, so the list is refilled in place rather than
   			// replaced. m_smsList is then emptied so the next load starts from nothing.
   			m_useSmsList.addAll(m_smsList);
   			
   			
   			m_smsList.clear();
   			tv_msg.setVisibility(View.GONE);
   			
        	if(lv_queryRresult.getAdapter()==null)
        	{
        		 lv_queryRresult.setAdapter(m_smslistAda);        		 
        		
        	}
        	else
        	{
        		m_smslistAda.notifyDataSetChanged();
        		
        	}       
        }	
	}
	
	
	
	void setNoDataMsg()
	{
		// With no query the message reads as "no data"; with a query it reads as "no search
		// results".
		if(StringUtils.isBlank(m_queryStr))
		{
			tv_msgtxt.setText(R.string.str_mycust_nodata);
		}
		else
		{
			tv_msgtxt.setText(R.string.str_mycust_nosearchdata);
		}
		
		tv_msg.setVisibility(View.VISIBLE);
	}
	public void getContactList() {
		Cursor cursor=null;
		try{
			
			
				
			// This must run before the SMS scan because isExistContact reads numbersList; an empty
			// numbersList means no message is kept.
			getContactNumbers();
			m_smsList.clear();
			ContentResolver contentR=getContentResolver();//内容提供者解析器

			String[] projection = new String[]{"_id", "address", "person","body", "date", "type"};//检索返回字段
			Uri smsUri=Uri.parse("content://sms/");//检索短信数据库的Uri对象
			// Sorting by date descending makes the final list show the newest messages first.
			cursor=contentR.query(smsUri,projection,null,null, "date desc");
			if(cursor!=null && cursor.moveToFirst()){
						int addressIndex=cursor.getColumnIndex("address");//取出检索号码字段
						int bodyIndex=cursor.getColumnIndex("body");//取出检索内容字段
						int dateIndex=cursor.getColumnIndex("date");//取出检索日期字段
						int typeIndex=cursor.getColumnIndex("type");//取出检索类型字段（接收或发送）
						//循环遍历结果集
						do{
							String body=cursor.getString(bodyIndex);
							String date=cursor.getString(dateIndex);
							String address=cursor.getString(addressIndex);
							// The provider stores the date as milliseconds since the epoch in text
							// form; it is turned into a formatted string here, and a blank value
							// becomes "".
							if(!StringUtils.isBlank(date)){
								Date d=new Date(Long.parseLong(date));
								date=Const.DEFAULT_DATETIME_FORMAT.format(d);
							}else{
								date="";
							}

							int typeId=cursor.getInt(typeIndex);

							// 1 为接收 2 为发送
							String type;
							if(typeId==1){
								type="接收";
							}else if(typeId==2){
								type="发送";
							}else{
								// Any type other than received or sent gets an empty label, and
								// the message is still listed.
								type="";
							}
							/**
							 * 短信列表筛选 遍历联系人列表 判断短信中的号码是否存在于联系人列表 如果短信中的联系人号码存在与联系人中则添加一条短信记录
							 */
							if(isExistContact(address)){
								SMSItemCommon smsItemCommon = new SMSItemCommon();
								//获取联系人名称
								String name =  getContactName(address);
								smsItemCommon.setSMSPerson(name);
								smsItemCommon.setSMSDate(date);
								smsItemCommon.setSMSType(type);
								smsItemCommon.setSMSContent(body);
								m_smsList.add(smsItemCommon);
							}

						}while(cursor.moveToNext() && !Thread.currentThread().isInterrupted());//游标移动到下一个
					}
		}catch(SQLiteException sqliteException)
		{
			// Only SQLite errors are caught; messages already added stay in m_smsList, and the
			// completion message below is still sent.
			Log.d("SMSSelectList 获取短信异常：", sqliteException.getMessage());
		}finally
		{
			if(cursor!=null)
				cursor.close();//关闭游标
		}
		// This is always sent, even when the cursor is null or empty, so queryData runs and the
		// dialog is dismissed in every such case.
		sendMsg("",100);//回调处理短信数据
	}
	
	/**
	 * The SMS address only needs to contain a stored number as a substring. For example,
	 * "+8613800001111" matches the contact "13800001111". The first hit stops the loop.
	 */
	boolean isExistContact(String address){
		boolean isExist = false;
		int tempLength = numbersList.size();
		for(int i = 0; i< tempLength;i++)
		{
			if(address!=null && address.contains(numbersList.get(i)))
			{
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	//获取联系人集合
	void getContactNumbers() {
	    try {
	    	String[] selPhoneCols = new String[] { Phone.NUMBER };
	    	// " 1=1 " selects every phone row, so with no query every contact number is collected.
	    	String  selectStr = " 1=1 ";    			
    		 if(!StringUtils.isBlank(m_queryStr))//判断输入文本信息时
    		 {
    			 // With a query, a contact is kept when either its number or its display name
    			 // contains the typed text.
    			 selectStr = Phone.NUMBER + " like '%" +m_queryStr + "%' or "+Phone.DISPLAY_NAME + " like '%" +m_queryStr + "%'";
    		 }     		 
    		 
 
    	    Cursor phoneCursor = getContentResolver().query(
    	      Phone.CONTENT_URI, 
    	      selPhoneCols,
    	      selectStr,
    	      null,
    	      null
    	    );
		    if (phoneCursor != null && phoneCursor.moveToFirst()) {
		    	do {
		            String phoneNumber = phoneCursor.getString(0);
		            // Duplicate numbers are simply appended; they do not change the containment
		            // test.
		            numbersList.add(phoneNumber);
		          } while (phoneCursor.moveToNext());
		        }
		        if (phoneCursor != null) {
		          phoneCursor.close();
		        }
		    }catch(Exception exception)
		    {}
		    
	}
	
	/**
	 * The match runs the opposite way from isExistContact: the stored contact number must contain
	 * the given address. The first matching row's display name is returned, and no match or any
	 * exception gives "".
	 */
	public String getContactName(String phoneNumber)
	{
		String contactName="";
		try
		{
			String[] selPhoneCols = new String[] { Phone.DISPLAY_NAME };
			 Cursor phoneCursor = getContentResolver().query(
			      Phone.CONTENT_URI, 
			      selPhoneCols,
			      Phone.NUMBER+" like ?",
			      new String[] { "%" + phoneNumber + "%" },
			      null);
			 if (phoneCursor != null && phoneCursor.moveToFirst()) {
		            contactName = phoneCursor.getString(0);
			 }
			 if (phoneCursor != null) {
		          phoneCursor.close();
		        }
		}catch(Exception e)
		{}
      
		return contactName;
	}
	
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// The result is set to canceled before finishing, and the key is still passed on to
			// the default handling.
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A null text becomes "", so handlers never see a null obj.
	 */
	public void sendMsg(String msgStr,int what)
	{
		if(!this.m_isDestory)
		{
			Message msgObj=Message.obtain();
			msgObj.what=what;
			if(msgStr==null)
				msgObj.obj="";
			else
				msgObj.obj=msgStr;
			
			msgHander.sendMessage(msgObj);
		}
	}
	
   /**
    * Created while the activity is being constructed on the main thread, so handleMessage and
    * queryData run there even though sendMsg is called from the loader thread.
    */
   Handler msgHander=new Handler()
   {
		 public void handleMessage(Message msg)
	     {	
	    	 switch(msg.what)
	    	 {
	    	   // Code 100 is the only one handled: it means loading finished, so the list is
	    	   // refreshed and the progress dialog closed.
	    	   case 100:
	    		   queryData();
	    		   if(proDialog!=null)
	   			   {
	   				proDialog.dismiss();
	   			   }
	    		   break;
	    	 }
	     }
   };

}
