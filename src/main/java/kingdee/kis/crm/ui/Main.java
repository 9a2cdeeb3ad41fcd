/*
 * Hosts the app's home screen: a sliding menu whose left side holds LeftMenuFragment and whose
 * centre holds the current content fragment. LeftMenuFragment switches content through
 * changeRightFragment, which also records the fragment that back-key handling inspects. Creation
 * runs a silent version check and registers a logout receiver that finishes the activity;
 * onDestroy unregisters it. A back press exits only when the current content allows it and a
 * second press follows within a second.
 */
package kingdee.kis.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.kingdee.emp.shell.module.ShellSPConfigModule;
import com.kingdee.emp.shell.ui.ShellAppHomeActivity;

import kingdee.kis.crm.R;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.api.UpdateApp;
import kingdee.kis.slidingmenu.lib.SlidingMenu;

public class Main extends FragmentActivity
{
	SlidingMenu mSlidingMenu;
	LeftMenuFragment left_menuFragment;
	
	Fragment right_fragment;
	private long mExitTime;
	
	BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Main.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		
		ShellSPConfigModule shellSP = ShellSPConfigModule.getInstance();
		// Clears the stored current password through ShellSPConfigModule each time this screen is
		// created.
		shellSP.clearCurSPPassword();
		
		setContentView(R.layout.main);
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		// The frame layouts are inflated into the sliding menu first, so the fragment transaction
		// below has containers to replace into.
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_menuframe, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.right_listframe,null));
		FragmentManager fragManager = getSupportFragmentManager();
		
		// 开启Fragment事务 
		FragmentTransaction t = fragManager.beginTransaction();
		// 向容器内加入Fragment 
		left_menuFragment = new LeftMenuFragment();
		// The menu needs this activity before any of its buttons are pressed, since all its
		// content switches call back here.
		left_menuFragment.setFragmentManager(this);
		t.replace(R.id.left_menuframe, left_menuFragment);
		
		// CustomerList starts as the content, built with the menu so it can call back into it.
		right_fragment = new CustomerList(left_menuFragment);
		t.replace(R.id.right_listframe, right_fragment);
		t.commit();
		
		try
		{
			UpdateApp upFile = new UpdateApp(this);
			// Any failure of the update check is printed and otherwise ignored, so it cannot stop
			// the screen from opening.
			upFile.checkVersionNoDlg();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		ShellAppHomeActivity.regLogoutReceiver(Main.this, receiver);
	}
	
	//切换界面时调用
	public void changeRightFragment(Fragment tempFrag)
	{
		// 开启Fragment事务 
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		
		// 向容器内加入Fragment 
		right_fragment = tempFrag;
		// right_fragment is kept up to date because onKeyDown decides on exit by its type.
		t.replace(R.id.right_listframe, right_fragment);
		t.show(right_fragment);
		t.commit();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		try
		{
			// Marks the entry of the content shown as selected whenever the screen resumes, e.g.
			// back from settings; exceptions from either call are ignored.
			left_menuFragment.resumeButtonBG(right_fragment instanceof FollowupList ? R.id.bt_main_followup
					: right_fragment instanceof ToolsActivity ? R.id.bt_main_tools
					: right_fragment instanceof SynchroActivity ? R.id.bt_main_synchro : R.id.bt_main_mycust);
			ShellAppHomeActivity.checkInstructions(this);
		}
		catch(Exception ex){}
	}
	
	public void showLeft()
	{
		mSlidingMenu.showLeftView();
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
    } 
	
	@Override
	protected void onDestroy()
	{
		try
		{
			ShellAppHomeActivity.unregLogoutReceiver(this, receiver);
		}
		catch(Exception ex){}
		
		super.onDestroy();
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{  
		boolean isOk = false;
		
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	// CustomerList allows exit only when isCloseZoomin returns true, and SynchroActivity
	    	// only while it is not loading; any other fragment type leaves isOk false.
	    	if(right_fragment instanceof CustomerList)
    		{
	    		isOk = ((CustomerList)right_fragment).isCloseZoomin();
    		}
	    	else if(right_fragment instanceof FollowupList)
	    	{
	    		isOk = true;
	    	}
	    	else if(right_fragment instanceof ToolsActivity)
	    	{
	    		isOk = true;
	    	}
	    	else if(right_fragment instanceof SynchroActivity)
	    	{
	    		isOk = ((SynchroActivity)right_fragment).isLoading() ? false : true;
	    	}
	    	
	    	if(isOk)
	    	 {
	            // mExitTime starts at zero, so the first press always shows the tip. Example:
	            // after a tip at time t, a press at t+800 ms is within 1000 ms and exits; a press
	            // at t+1500 shows the tip again and resets the time.
	            if ((System.currentTimeMillis() - mExitTime) > 1000)
	            {
	            	String exitTip = getResources().getString(R.string.str_app_exit_tip);
	                Toast.makeText(this,exitTip, Toast.LENGTH_SHORT).show();
	                mExitTime = System.currentTimeMillis();
	            }
	            else
	            {
	            	ExitAppGo();
	            }
	        }
	        // Back is always consumed here, so the default handling never closes the activity.
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);  
    }
	
	/**
	 * Stores the "AppStopFlag" preference as "1", calls Const.NETMSGDAL.Exit() and finishes; any
	 * exception is swallowed.
	 */
	public void ExitAppGo()
	{
		try
		{
			CommonUtil.SetKeySharedPreferences(this, "AppStopFlag", "1");
			Const.NETMSGDAL.Exit();
			finish();
		}
		catch(Exception ex){}
	}
}
