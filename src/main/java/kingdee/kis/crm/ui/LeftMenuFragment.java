/*
 * Left slide-out menu that swaps the main screen's right-hand content. Each menu button builds a
 * new content fragment and hands it to Main through changeRightFragment, then asks Main to show
 * the left view; the settings button starts a separate activity instead. resumeButtonBG keeps one
 * button drawn as selected by remembering the last chosen button and restoring its normal
 * background when another is chosen. setFragmentManager must be called with the owning Main before
 * any button is pressed, since every content switch goes through it.
 */
package kingdee.kis.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import kingdee.kis.crm.R;
import kingdee.kis.crm.api.CommonUtil;

public  class LeftMenuFragment extends Fragment
{
	private Button bt_main_mycust;
	private Button bt_main_followup;
	private Button bt_main_synchro;
	private Button bt_main_tools;
	private Button bt_main_setting;
	
	/**
	 * Owning activity set by setFragmentManager; all content switches and showing the menu go
	 * through it.
	 */
	Main m_fragMain = null;
	/**
	 * Null until the first call of resumeButtonBG; its id is the one whose normal background gets
	 * restored next time.
	 */
	private Button bt_preSelBtn = null; //上次选中的按钮
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.menu,null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The buttons are looked up through the activity's view tree, so this must run once the
		// activity is created, not in onCreateView.
		initiaViewObjects();
		setCommonListener();
		// Customers is marked as selected at start, matching the CustomerList that Main shows
		// first.
		resumeButtonBG(R.id.bt_main_mycust);
	}
	
	void initiaViewObjects()
	{
		bt_main_mycust = (Button) getActivity().findViewById(R.id.bt_main_mycust);
		bt_main_followup = (Button) getActivity().findViewById(R.id.bt_main_followup);
		bt_main_synchro = (Button) getActivity().findViewById(R.id.bt_main_synchro);
		bt_main_tools = (Button) getActivity().findViewById(R.id.bt_main_tools);
		bt_main_setting = (Button) getActivity().findViewById(R.id.bt_main_setting);
	}
	
	public void changeRightFragment(Fragment tempFrag)
	{
		m_fragMain.changeRightFragment(tempFrag);
	}
	
	public void setFragmentManager(Main fragmentMain)
	{
		m_fragMain = fragmentMain;
	}
	
	public void showFragment()
	{
		m_fragMain.showLeft();
	}
	
	void setCommonListener()
	{
		bt_main_mycust.setOnClickListener(new ButtonClick());
		bt_main_followup.setOnClickListener(new ButtonClick());
		bt_main_setting.setOnClickListener(new ButtonClick());
		bt_main_synchro.setOnClickListener(new ButtonClick());
		bt_main_tools.setOnClickListener(new ButtonClick());
	}
	
	//恢复按钮原来的背景
	public void resumeButtonBG(int currKeyId)
	{
		// Zero stands for no earlier selection, so nothing is restored on the first call.
		int preKeyId = 0;
		
		if(bt_preSelBtn != null)
		{
			preKeyId = bt_preSelBtn.getId();
		}
		
		bt_preSelBtn = (Button) getActivity().findViewById(currKeyId);
		
		// Choosing the already selected button changes nothing. Example: Main.onResume calls this
		// with the id of the section shown; if that section was the last choice, both backgrounds
		// stay as they are.
		if(currKeyId != preKeyId)
		{
			// The settings id has no case, so choosing settings highlights nothing but still
			// becomes the remembered button.
			switch(currKeyId)
			{
				case R.id.bt_main_mycust:
					bt_main_mycust.setBackgroundResource(R.drawable.menu_mycust_sel);
					break;
					
				case R.id.bt_main_followup:
					bt_main_followup.setBackgroundResource(R.drawable.menu_followup_sel);
					break;
					
				case R.id.bt_main_tools:
					bt_main_tools.setBackgroundResource(R.drawable.menu_tools_sel);
					break;
					
				case R.id.bt_main_synchro:
					bt_main_synchro.setBackgroundResource(R.drawable.menu_synchro_sel);
					break;
				default:
					break;
			}
			
			if(preKeyId != 0)
			{
				switch(preKeyId)
				{
					case R.id.bt_main_mycust:
						bt_main_mycust.setBackgroundResource(R.drawable.menu_mycust);
						break;
						
					case R.id.bt_main_followup:
						bt_main_followup.setBackgroundResource(R.drawable.menu_followup);
						break;
						
					case R.id.bt_main_tools:
						bt_main_tools.setBackgroundResource(R.drawable.menu_tools);
						break;
						
					case R.id.bt_main_synchro:
						bt_main_synchro.setBackgroundResource(R.drawable.menu_synchro);
						break;
					default:
						break;
			
				}
			}
		}
	}
	
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
    } 

	/**
	 * The issyn string is passed unchanged to SynchroActivity; the menu's own button passes an
	 * empty string.
	 */
	public void callSynchro(String issyn)
	{
		resumeButtonBG(R.id.bt_main_synchro);
		Fragment tempFrag = new SynchroActivity(this,issyn);
		changeRightFragment(tempFrag);
	}
	
	private void callTools()
	{
		resumeButtonBG(R.id.bt_main_tools);
		Fragment tempFrag = new ToolsActivity();
		changeRightFragment(tempFrag);
	}
	
	public void callCustomList()
	{
		resumeButtonBG(R.id.bt_main_mycust);
		Fragment tempFrag = new CustomerList(this);
		changeRightFragment(tempFrag);
	}
	
	private void callFollowupList()
	{
		resumeButtonBG(R.id.bt_main_followup);
		Fragment tempFrag = new FollowupList(this);
		changeRightFragment(tempFrag);
	}
	
	private void callAppSetting()
	{
		Intent intent = new Intent(getActivity(),AppSeting.class);
		startActivity(intent);
	}
	
	private class ButtonClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				// Settings opens a separate activity instead of replacing the right-hand content,
				// and the keyboard is hidden first.
				case R.id.bt_main_setting:
					resumeButtonBG(R.id.bt_main_setting);
					CommonUtil.hideKeyBoard(getActivity());
					callAppSetting();
					break;

				case R.id.bt_main_mycust:
					callCustomList();
					// After the content is swapped, Main is asked to show the left view.
					showFragment();
					break;
					
				case R.id.bt_main_followup:
					callFollowupList();
					showFragment();
					break;
					
				case R.id.bt_main_tools:
					callTools();
					showFragment();
					break;
					
				case R.id.bt_main_synchro:
					callSynchro("");
					showFragment();
					break;
					
				default:
					break;
			}
		}
	}
}
