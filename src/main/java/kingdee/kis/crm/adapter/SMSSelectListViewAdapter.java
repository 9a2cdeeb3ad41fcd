/*
 * Shows a list of SMS items, filling each row with the message content, date, person and type text
 * from the item's getters. Rows are recycled: a new row is inflated and its views are cached in a
 * holder tag only when convertView is null; otherwise the cached holder is reused.
 */
package kingdee.kis.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kingdee.kis.crm.R;
import kingdee.kis.crm.entity.SMSItemCommon;

public class SMSSelectListViewAdapter extends BaseAdapter{
	public Context m_context_cust;
	public List<SMSItemCommon> m_list_msg;
	public SMSSelectListViewAdapter(Context context, List<SMSItemCommon> custList) {
		m_context_cust = context;
		m_list_msg = custList;
	}
	
	public int getCount() {    
		return m_list_msg.size();    
	}    
	
	public Object getItem(int arg0) {    
		return m_list_msg.get(arg0);    
	}    
	
	public long getItemId(int arg0) {    
		return arg0;    
	}
	
	public class SMSListViewHolder{
		private TextView tv_smsselect_msgtext;
		private TextView tv_smsselect_date;
		private TextView tv_smsselect_type;
		private TextView tv_smsselect_person;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		try{
			SMSListViewHolder smsListViewItem = null;     
			if (convertView == null) 
			{  
				convertView = LayoutInflater.from(m_context_cust).inflate(R.layout.smsselect_listview_item, null);
				smsListViewItem = new SMSListViewHolder();   
				//获得组件，实例化组件  
				smsListViewItem.tv_smsselect_msgtext = (TextView)convertView.findViewById(R.id.tv_smsselect_msgtext);  
				smsListViewItem.tv_smsselect_date = (TextView)convertView.findViewById(R.id.tv_smsselect_date);  
				smsListViewItem.tv_smsselect_type = (TextView)convertView.findViewById(R.id.tv_smsselect_type);  
				smsListViewItem.tv_smsselect_person = (TextView)convertView.findViewById(R.id.tv_smsselect_person);
				// The holder is stored as the tag so later binds of this recycled row skip the
				// findViewById lookups.
				convertView.setTag(smsListViewItem);
			} 
			else 
			{   
				smsListViewItem = (SMSListViewHolder)convertView.getTag();
			}     
		    // All four fields are overwritten on every bind, so nothing from a recycled row's
		    // previous message remains.
		    smsListViewItem.tv_smsselect_msgtext.setText(m_list_msg.get(position).getSMSContent());
		    smsListViewItem.tv_smsselect_date.setText(m_list_msg.get(position).getSMSDate());
		    smsListViewItem.tv_smsselect_person.setText(m_list_msg.get(position).getSMSPerson());
		    smsListViewItem.tv_smsselect_type.setText(m_list_msg.get(position).getSMSType());
		}catch(Exception e){e.printStackTrace();}
		// If binding throws, the trace is printed and the row is returned with whatever text it
		// already had.
		return convertView;  
	}
}
