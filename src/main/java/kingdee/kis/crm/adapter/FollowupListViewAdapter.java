/*
 * Binds follow-up records to list rows and adds a group header to the first row of each of three
 * consecutive groups, whose sizes come from the groupValues array. getView chooses the header or
 * plain layout for each position and fills in the name, count, text and date. It shows or hides
 * the audio, photo and mark icons and wires up the detail button. That button only posts the row
 * position to the handler given to the constructor, so the handler's owner must map the position
 * back onto the same list.
 */
package kingdee.kis.crm.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import kingdee.kis.crm.R;
import kingdee.kis.crm.entity.FollowupItemCommon;

//客户跟进的Adapter，展示跟进记录列表
public class FollowupListViewAdapter extends BaseAdapter{
	public Context m_context_followup;
	public List<FollowupItemCommon> m_list_followup;
	private Handler m_msgHander;
	/**
	 * Row counts of the today, yesterday and more groups. The list must hold each group's rows
	 * together and in that order, and the constructor replaces this empty array.
	 */
	public int[] m_groupValues = new int[3];
	public FollowupListViewAdapter(Context context, Handler msgHander, List<FollowupItemCommon> custList, int[] groupValues) {    
		m_context_followup = context;
		m_list_followup = custList;	
		m_msgHander = msgHander;
		m_groupValues = groupValues;
	}      
	
	/**
	 * Counts every record, header rows included, because a header is drawn on top of a record's
	 * own row rather than added as an extra row.
	 */
	public int getCount() {    
		return m_list_followup.size();    
	}    
	
	public Object getItem(int arg0) {    
		return m_list_followup.get(arg0);    
	}    
	
	public long getItemId(int arg0) {    
		return arg0;    
	}
	
	public class FollowupListViewHolder{
		private TextView tv_followup_custname;//客户或联系人名称
		private TextView tv_followup_date;//跟进时间
		private TextView tv_followup_msgtext;//跟进文本内容
		private TextView tv_followup_count;//跟进次数
		private ImageView iv_followup_audio;//跟进音频图标
		private ImageView iv_followup_photo;//跟进图片图标
		private ImageView iv_followup_mark;//客户标记图标
		private Button bt_followup_todetail;//按钮，跳向客户跟进明细
		
		private TextView tv_followup_groupinfor;//分组信息：今天、昨天、更多
		private RelativeLayout rl_followup_group;//组数显示：今天、昨天、更多
	}
		    
	/**
	 * Every call inflates a fresh row and ignores convertView, so a recycled row is never reused
	 * with the wrong one of the two layouts.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		try{	
			final FollowupItemCommon fItemCommon = m_list_followup.get(position); 
			  FollowupListViewHolder followupListViewItem = null;  
		        // A row uses the header layout when it starts a non-empty group: position 0 for
		        // today, g0 for yesterday, and g0+g1 for more, the last only if an earlier group
		        // is non-empty. With {3,2,5} the headers fall at 0, 3 and 5; with {0,2,4} at 0 and
		        // 2; with {0,0,4} at none.
		        if((m_groupValues[0]>0&&position==0)||(m_groupValues[1]>0&&position==m_groupValues[0])||(m_groupValues[2]>0&&(m_groupValues[0]>0||m_groupValues[1]>0)&&position==m_groupValues[0]+m_groupValues[1]))   {   
		        	convertView = LayoutInflater.from(m_context_followup).inflate(R.layout.followup_listview_group_item, null);  
		        	followupListViewItem = new FollowupListViewHolder();  
		        	//获得组件，实例化组件  
		        	followupListViewItem.tv_followup_groupinfor = (TextView)convertView.findViewById(R.id.tv_followup_groupinfor_g);  
		        	followupListViewItem.iv_followup_audio = (ImageView)convertView.findViewById(R.id.iv_followup_audio_g);  
		        	followupListViewItem.iv_followup_photo = (ImageView)convertView.findViewById(R.id.iv_followup_photo_g);  
		        	followupListViewItem.iv_followup_mark = (ImageView)convertView.findViewById(R.id.iv_followup_mark_g);  
		        	followupListViewItem.bt_followup_todetail = (Button)convertView.findViewById(R.id.bt_followup_todetail_g);
		        	followupListViewItem.tv_followup_count = (TextView)convertView.findViewById(R.id.tv_followup_count_g); 
		        	followupListViewItem.tv_followup_custname = (TextView)convertView.findViewById(R.id.tv_followup_custname_g);
		        	followupListViewItem.tv_followup_date = (TextView)convertView.findViewById(R.id.tv_followup_date_g);
		        	followupListViewItem.tv_followup_msgtext = (TextView)convertView.findViewById(R.id.tv_followup_msgtext_g);
		        	// The same tests choose the label, which is the group name plus its row count,
		        	// e.g. 今天(3) for {3,2,5}.
		        	if(m_groupValues[0]> 0&&position==0)
		        		followupListViewItem.tv_followup_groupinfor.setText("今天("+m_groupValues[0]+")");
		        	if(m_groupValues[1]> 0&&position==m_groupValues[0])
		        		followupListViewItem.tv_followup_groupinfor.setText("昨天("+m_groupValues[1]+")");
		        	if(m_groupValues[2]> 0&&(m_groupValues[0]>0||m_groupValues[1]>0)&&position==m_groupValues[0]+m_groupValues[1])
		        		followupListViewItem.tv_followup_groupinfor.setText("更多("+m_groupValues[2]+")");   		        	
		        }  
		        else
		        {  
		            convertView = LayoutInflater.from(m_context_followup).inflate(R.layout.followup_listview_item, null);  
		            followupListViewItem = new FollowupListViewHolder();   
		        	followupListViewItem.iv_followup_audio = (ImageView)convertView.findViewById(R.id.iv_followup_audio);  
		        	followupListViewItem.iv_followup_photo = (ImageView)convertView.findViewById(R.id.iv_followup_photo);  
		        	followupListViewItem.iv_followup_mark = (ImageView)convertView.findViewById(R.id.iv_followup_mark);  
		        	followupListViewItem.bt_followup_todetail = (Button)convertView.findViewById(R.id.bt_followup_todetail);
		        	followupListViewItem.tv_followup_count = (TextView)convertView.findViewById(R.id.tv_followup_count); 
		        	followupListViewItem.tv_followup_custname = (TextView)convertView.findViewById(R.id.tv_followup_custname);
		        	followupListViewItem.tv_followup_date = (TextView)convertView.findViewById(R.id.tv_followup_date);
		        	followupListViewItem.tv_followup_msgtext = (TextView)convertView.findViewById(R.id.tv_followup_msgtext);
		        }     
		        followupListViewItem.iv_followup_mark.setVisibility(View.INVISIBLE);
			    followupListViewItem.tv_followup_count.setText(fItemCommon.getFollowCount()+"次");
			    followupListViewItem.tv_followup_custname.setText(fItemCommon.getCustName());
			    followupListViewItem.tv_followup_msgtext.setText(fItemCommon.getFollowMsgTxt());
			    // Only the text before the first space of the date string is shown.
			    followupListViewItem.tv_followup_date.setText(fItemCommon.getFollowDate().split(" ")[0]);
			    // An empty id hides the icon with GONE, so the icon takes no space.
			    if (fItemCommon.getAudioId().equals("")){
			    	followupListViewItem.iv_followup_audio.setVisibility(View.GONE);
			    }
			    else
			    {
			    	followupListViewItem.iv_followup_audio.setVisibility(View.VISIBLE);
			    }
			    if (fItemCommon.getFollowImageID().equals("")){
			    	followupListViewItem.iv_followup_photo.setVisibility(View.GONE);
			    }
			    else
			    {
			    	followupListViewItem.iv_followup_photo.setVisibility(View.VISIBLE);
			    }
			    // The mark shows only when custMark is exactly "1"; otherwise INVISIBLE keeps its
			    // space reserved.
			    if (fItemCommon.getCustMark().equals("1"))
			    {
			    	followupListViewItem.iv_followup_mark.setVisibility(View.VISIBLE);
			    }
			    else
			    {
			    	followupListViewItem.iv_followup_mark.setVisibility(View.INVISIBLE);
			    }
			    followupListViewItem.bt_followup_todetail.setOnClickListener(new View.OnClickListener() 
			    {
					@Override
					public void onClick(View arg0) {
						// The listener captures this bind's position and sends it as the message
						// object with what 94.
						Message msgObj = Message.obtain();
			        	msgObj.what = 94;
			        	msgObj.obj = position;
			        	m_msgHander.sendMessage(msgObj);
					}
				});
		    
		}catch(Exception e){e.printStackTrace();}  
		 // If any step throws, the trace is printed and convertView is returned as it stood, which
		 // may be the caller's recycled view or a partly bound row.
		 return convertView;  
	}
}
