/*
 * Fragment that offers the group SMS and group email tools. onCreateView only inflates the layout.
 * Once the host activity exists, onActivityCreated looks up the views through getActivity() and
 * gives each of them the same click routine. For each tool, its button, label and panel all lead
 * to one action: highlight that tool's panel, reset the other one, and start the matching group
 * contacts list activity. The return button asks the host to show its left panel.
 */
package kingdee.kis.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kingdee.kis.crm.R;

public class ToolsActivity extends Fragment{
	private Button bt_tools_return ;
	private Button bt_tools_sms ;
	private Button bt_tools_email ;
	
	private TextView tv_sms ;
	private TextView tv_email ;
	
	private RelativeLayout rl_sms;
	private RelativeLayout rl_email;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tools_layout, null) ;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initiaViewObjects();
		setCommonListener();
	}

	
	void initiaViewObjects()
	{
		// Views are found through the host activity, which works only after this fragment's
		// inflated layout is attached; onActivityCreated is called after onCreateView, so that
		// holds here.
		bt_tools_return = (Button)getActivity().findViewById(R.id.bt_tools_return);
		bt_tools_sms = (Button)getActivity().findViewById(R.id.bt_tools_sms);
		bt_tools_email = (Button)getActivity().findViewById(R.id.bt_tools_email);
		
		tv_sms = (TextView)getActivity().findViewById(R.id.tv_sms);
		tv_email = (TextView)getActivity().findViewById(R.id.tv_email);
		
		rl_sms = (RelativeLayout)getActivity().findViewById(R.id.rl_sms);
		rl_email = (RelativeLayout)getActivity().findViewById(R.id.rl_email);
		
	}
	
	void setCommonListener()
	{
		bt_tools_return.setOnClickListener(new ButtonClick());
		bt_tools_sms.setOnClickListener(new ButtonClick());
		bt_tools_email.setOnClickListener(new ButtonClick());
		tv_sms.setOnClickListener(new ButtonClick());
		tv_email.setOnClickListener(new ButtonClick());
		
		rl_sms.setOnClickListener(new ButtonClick());
		rl_email.setOnClickListener(new ButtonClick());
	}
	
	private class ButtonClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			switch(v.getId())
			{			
				  case R.id.bt_tools_return:
			  		  ((Main)getActivity()).showLeft();
					  break;
				  case R.id.tv_sms:
				  case R.id.bt_tools_sms:
				  case R.id.rl_sms:
					  callShowGroupSMSContactsList();
					  break;
					 
				  case R.id.rl_email:
				  case R.id.tv_email:
				  case R.id.bt_tools_email:
					  callShowGroupEmailContactsList();
					  break;

			}
		}
	}
	
	// 发短信
	void callShowGroupSMSContactsList()
    {
		// The two panel backgrounds are swapped so that only the chosen tool appears selected when
		// the user returns to this screen.
		rl_email.setBackgroundResource(R.drawable.mail);
		rl_sms.setBackgroundResource(R.drawable.message_sel);
		Intent gsmsIntent=new Intent(getActivity(),GroupSMSContactsList.class);
		startActivity(gsmsIntent);
    }

	// 发邮件
	void callShowGroupEmailContactsList()
    {
		rl_email.setBackgroundResource(R.drawable.mail_sel);
		rl_sms.setBackgroundResource(R.drawable.message);
		Intent gemailIntent=new Intent(getActivity(),GroupEmailContactsList.class);
		startActivity(gemailIntent);
    }

}
