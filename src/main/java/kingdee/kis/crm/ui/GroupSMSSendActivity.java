/*
 * Composes one text and sends it to a set of recipients chosen from contacts. Numbers arrive as
 * comma-separated extras, either at launch or back from the contacts picker. dealNumbers turns
 * them into a de-duplicated recipient map, a display string for the numbers field and a number
 * list to hand back to the picker. Sending walks the map, sends each number its text through
 * SmsManager and copies every sent part into the sent box. smsReceiver, registered in onCreate and
 * unregistered in onDestroy, counts the sent-status broadcasts.
 */
package kingdee.kis.crm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gzit.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kingdee.kis.crm.R;
import kingdee.kis.crm.api.CommonUtil;

public class GroupSMSSendActivity extends Activity 
{
	Button bt_groupsend_return = null;
	Button bt_send = null;
	Button bt_addcont = null;
	EditText et_numbers = null;
	EditText et_sendmsg = null;
	
	
	String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    
    /**
     * Comma-joined distinct numbers last accepted, passed to the contacts picker as its current
     * selection.
     */
    private String m_tranNumbers = "";
	/**
	 * Recipients keyed by number; its size decides whether sending is allowed.
	 */
	HashMap<String,String> m_numbers =  new HashMap<String,String>();
	/**
	 * Counts sent-status broadcasts received for the last send; it is compared against m_partCount.
	 */
	private int m_sendCount = 0;
	/**
	 * Parts handed to SmsManager by the last send, each answered by one sent-status broadcast.
	 */
	private int m_partCount = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupsmssend);
		
		// Views must be looked up before initiaNumbers writes into et_numbers and before listeners
		// are attached.
		initiaObjects();
		initiaNumbers();
		initiaEvents();
		
		// Registered here so it is in place before any send; the pending intents built in sendSMS
		// broadcast this action.
		registerReceiver(smsReceiver,new IntentFilter(SENT_SMS_ACTION));
	}
	
	
	void initiaNumbers()
	{
		Intent sourceIntent = getIntent();
		if(sourceIntent != null)
		{
			String fromNumbers = sourceIntent.getStringExtra("Numbers");
			String fromNames = sourceIntent.getStringExtra("Names");
			
			if(!StringUtils.isBlank(fromNumbers))
			{
				et_numbers.setText(dealNumbers(fromNumbers,fromNames));
			}
		}
	}
	
	/**
	 * Clears and rebuilds the recipient map, so each call replaces the previous selection rather
	 * than adding to it. Numbers and names are paired by position, and a number seen again is
	 * skipped along with its name. Example: numbers "138,139,138" and names "A,B,A" give the
	 * display "<A>,<B>", m_tranNumbers "138,139" and two map keys.
	 */
	String dealNumbers(String fromNumbers,String fromNames)
	{
		m_numbers.clear();
		StringBuilder disNumbers = new StringBuilder();
		StringBuilder valueNumbers = new StringBuilder();
		String[] tempNumbers = fromNumbers.split(",");
		String[] tempNames = fromNames.split(",");
		
		for (int i = 0; i < tempNumbers.length; i++) 
		{
			if(!m_numbers.containsKey(tempNumbers[i]))
			{
				m_numbers.put(tempNumbers[i], "<"+tempNumbers[i]+">");
				// An empty display string means this is the first kept entry, so no leading comma
				// is written.
				if(disNumbers.length() == 0)
				{
					valueNumbers.append(tempNumbers[i]);
					disNumbers.append ("<"+tempNames[i]+">");
				}
				else
				{
					disNumbers.append(",<"+tempNames[i]+">");
					valueNumbers.append(","+tempNumbers[i]);
				}
			}
		}
		
		m_tranNumbers = valueNumbers.toString();
		return disNumbers.toString();
	}
	
	void initiaObjects()
	{
		bt_groupsend_return = (Button) findViewById(R.id.bt_groupsend_return);
		bt_send = (Button) findViewById(R.id.bt_send);
		bt_addcont = (Button) findViewById(R.id.bt_addcont);
		et_numbers = (EditText) findViewById(R.id.et_numbers);
		et_sendmsg = (EditText) findViewById(R.id.et_sendmsg);
	}
	
	void initiaEvents()
	{
		bt_groupsend_return.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				CommonUtil.hideKeyBoard(GroupSMSSendActivity.this);
				GroupSMSSendActivity.this.finish();
			}
		});
		
		
		bt_send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				CommonUtil.hideKeyBoard(GroupSMSSendActivity.this);
				// Buttons are disabled for the send; an empty recipient map or an empty message
				// re-enables them and shows a tip instead.
				setButtonsEabled(false);
				String message = et_sendmsg.getText().toString();
				if(m_numbers.size() > 0 && !TextUtils.isEmpty(message))
				{
					sendSMS(message);
				}
				else
				{
					setButtonsEabled(true);
					showAlert("收件人号码或者短信不能为空!");
				}
			}
		});
		
		bt_addcont.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				CommonUtil.hideKeyBoard(GroupSMSSendActivity.this);
				Intent contsIntent = new Intent(GroupSMSSendActivity.this,GroupSMSContactsList.class);
				contsIntent.putExtra("Numbers", m_tranNumbers);
				// Request code 1 is the one onActivityResult checks for the picker's result.
				startActivityForResult(contsIntent, 1);
			}
		});
	}
	
	void setButtonsEabled(boolean enabled)
	{
		bt_send.setEnabled(enabled);
		bt_addcont.setEnabled(enabled);
		bt_groupsend_return.setEnabled(enabled);
	}
	
	@Override
    protected void onDestroy() 
	{
		if(m_numbers != null)
			m_numbers.clear();
        // Pairs with the registration in onCreate.
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{  
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back marks the result cancelled and finishes before the default handling runs.
            setResult(RESULT_CANCELED);
	        finish();
        }
        return super.onKeyDown(keyCode, event);  
    } 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == RESULT_OK)
		{
			// Only the contacts picker's result with a non-blank number list replaces the
			// recipients and the display text.
			if(requestCode == 1)
			{
				if(data != null)
				{
					String addNumbers = data.getStringExtra("Numbers");
					String addNames = data.getStringExtra("Names");
					
					if(!StringUtils.isBlank(addNumbers))
					{
						et_numbers.setText(dealNumbers(addNumbers,addNames));
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Writes a copy of a sent message into the system sent box with the current time, so it also
	 * appears in the device's message history.
	 */
	void insertToSMDB(String tel,String msg)
	{
		ContentValues values  = new ContentValues();  
        values.put("date", System.currentTimeMillis());  
        values.put("read", 0);  //未读为0,已读为1
        values.put("type", 2); //1为收, 2为发
        values.put("address", tel);  
        values.put("body", msg); 
        getContentResolver().insert(Uri.parse("content://sms/sent"), values);
	}
	
	private void sendSMS(String message) 
	{   
	    SmsManager smsManager = SmsManager.getDefault();  
	    Iterator<String> iter = m_numbers.keySet().iterator();  
	
	    Intent sentIntent = new Intent(SENT_SMS_ACTION);
	    // One pending intent with request code 0 is shared by every part to every recipient; each
	    // use fires SENT_SMS_ACTION to smsReceiver.
	    PendingIntent sentPI = PendingIntent.getBroadcast(GroupSMSSendActivity.this, 0,sentIntent, 0);
	    m_sendCount = 0;
	    m_partCount = 0;
	    
	    while (iter.hasNext()) 
	    {  
	        String key = iter.next();  //手机号  
	        
	        // Texts longer than 70 characters are split by divideMessage, and each part is sent
	        // and stored on its own; shorter texts go as one message.
	        if (message.length() > 70) 
	        {  
	            ArrayList<String> msgs = smsManager.divideMessage(message);  
	            m_partCount += msgs.size();
	            for(String msg : msgs)
	            {  
	                smsManager.sendTextMessage(key, null, msg, sentPI, null);
	                
	                insertToSMDB(key,msg);
	            }  
	            
	        } 
	        else 
	        {  
	            smsManager.sendTextMessage(key, null, message, sentPI, null); 
	            m_partCount++;
	            
	            insertToSMDB(key,message);
	        }  
	    }  
	    
	    // The buttons disabled for the send are enabled again.
	    setButtonsEabled(true);
	}
	
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context _context, Intent _intent) 
		{
			String showMsg = " 短信发送完成";
			// Success and failure both count, so the toast reports that the sends finished, not
			// that they succeeded. Example: two recipients with a short message yield two
			// broadcasts, and the toast shows on the second.
			switch (getResultCode()) 
			{
				case Activity.RESULT_OK:
					m_sendCount++;
					break;
				default:
					m_sendCount++;
					break;
			}
			
			if(m_sendCount == m_partCount)
		    	Toast.makeText(_context, showMsg, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Shows a one-button tip dialog whose button only closes it.
	 */
	void showAlert(String alterInfor)
	{ 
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
}
