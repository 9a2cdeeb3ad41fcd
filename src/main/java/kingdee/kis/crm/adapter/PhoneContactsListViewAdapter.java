/*
 * Binds phone contacts to checkable rows that show either a phone number or an email. When an
 * indexer is set, the first row of each section also shows a section header. Rows are recycled
 * through a view holder stored as the view tag, so every bind resets the check state and the
 * header visibility. Checking a row writes the selection back into the contact item, where callers
 * can read it from the shared list.
 */
package kingdee.kis.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import kingdee.kis.crm.R;
import kingdee.kis.crm.entity.PhoneContactItemCommon;

//通讯录的Adapter，展示联系人列表
public class PhoneContactsListViewAdapter extends BaseAdapter{
	public Context m_context_cust;
	public List<PhoneContactItemCommon> m_list_msg;
	private SectionIndexer mIndexer;// 用于定位索引
	/**
	 * 0 shows the phone number and 1 the email. Set it before rows are bound, since rows already
	 * drawn keep their text until they are bound again.
	 */
	private int m_showType = 0;//记录显示数据的类型，电话或邮箱
	public PhoneContactsListViewAdapter(Context context, List<PhoneContactItemCommon> custList) {
		m_context_cust = context;
		m_list_msg = custList;
	}
	
	public void setIndexer(SectionIndexer indexer) {
		mIndexer=indexer;
	}
	
	public void setShowType(int showType)
	{
		m_showType = showType;
	}
	
	public int getCount() {    
		return m_list_msg.size();    
	}    
	
	/**
	 * Returns null when the list is null or empty rather than indexing into it.
	 */
	public Object getItem(int arg0) {   
		if(m_list_msg == null || m_list_msg.size() == 0) 
			return null;
		else
			return m_list_msg.get(arg0);    
	}    
	
	public long getItemId(int arg0) {    
		return arg0;    
	}
	
	public class PhoneContactListViewHolder{
		private TextView tv_phonecontact_name;//客户或联系人名称
		private TextView tv_phonecontact_num;//电话或邮箱
		private CheckBox ctv_phonecontact_check;//选中状态，默认未选中
		private LinearLayout sortKeyLayout;//排序栏视图
		private TextView sortKey;//排序栏
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		try{
			PhoneContactListViewHolder phonecontListViewItem = null;     
			if (convertView == null) 
			{  
				convertView = LayoutInflater.from(m_context_cust).inflate(R.layout.phonecontacts_listview_item, null);
				phonecontListViewItem = new PhoneContactListViewHolder();   
				//获得组件，实例化组件   
				phonecontListViewItem.tv_phonecontact_name = (TextView)convertView.findViewById(R.id.tv_phonecontact_name);  
				phonecontListViewItem.tv_phonecontact_num = (TextView)convertView.findViewById(R.id.tv_phonecontact_num);  
				phonecontListViewItem.ctv_phonecontact_check = (CheckBox)convertView.findViewById(R.id.ctv_phonecontact_check);
				phonecontListViewItem.sortKeyLayout = (LinearLayout) convertView.findViewById(R.id.sort_key_layout);
				phonecontListViewItem.sortKey = (TextView) convertView.findViewById(R.id.sort_key);
				convertView.setTag(phonecontListViewItem);
			} 
			else 
			{   
				phonecontListViewItem = (PhoneContactListViewHolder)convertView.getTag();
			}        
		    // The check is cleared first because a recycled row may still show the previous
		    // contact's state; it is then set from the item's selection flag.
		    phonecontListViewItem.ctv_phonecontact_check.setChecked(false);
		    if(m_list_msg.get(position).getPhoneIsselected())
		    	phonecontListViewItem.ctv_phonecontact_check.setChecked(true);
		    
		    phonecontListViewItem.tv_phonecontact_name.setText(m_list_msg.get(position).getPhoneName());
		    if(m_showType == 0)
		    	phonecontListViewItem.tv_phonecontact_num.setText(m_list_msg.get(position).getPhoneNum());
		    if(m_showType ==1)
		    	phonecontListViewItem.tv_phonecontact_num.setText(m_list_msg.get(position).getPhoneEmail());
		    // A row shows its header only when it is the first position of its section. For
		    // example, if a section starts at position 5, row 5 shows that section's sort key and
		    // row 6 hides the bar.
		    if(mIndexer != null)
		    {
				// 根据position获取所属分类
				int section = mIndexer.getSectionForPosition(position);
				// 如果是该分类的第一项，则显示分类栏
				if (position == mIndexer.getPositionForSection(section)) {
					phonecontListViewItem.sortKey.setText(m_list_msg.get(position).getSortKey());
					phonecontListViewItem.sortKeyLayout.setVisibility(View.VISIBLE);
				} else {
					phonecontListViewItem.sortKeyLayout.setVisibility(View.GONE);
				}		    	
		    }
		    // The listener captures this bind's position. A contact with an empty name gets a
		    // short warning toast and keeps its selection flag unchanged, and the box is set back to
		    // it; otherwise the flag follows the box's new checked state.
		    phonecontListViewItem.ctv_phonecontact_check.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) {
					if(m_list_msg.get(position).getPhoneName().equals("")) 
					{
						Toast.makeText(m_context_cust, "名称为空，无效！", Toast.LENGTH_SHORT).show();
						((CheckBox)arg0).setChecked(m_list_msg.get(position).getPhoneIsselected());
					}
					else
					{
					    if(((CheckBox)arg0).isChecked())
					    	m_list_msg.get(position).setPhoneIsselected(true);
					    else
					    	m_list_msg.get(position).setPhoneIsselected(false);
					}	
				}
			});
		    
		}catch(Exception e){e.printStackTrace();}
		return convertView;  
	}
}
