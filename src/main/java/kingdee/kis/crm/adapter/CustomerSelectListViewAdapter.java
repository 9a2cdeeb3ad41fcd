/*
 * Backs a customer picker list that shows only each customer's name, reusing row views through a
 * holder stored in the view tag. The list field is the same object the caller passed, not a copy,
 * so the caller and this adapter see the same items.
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
import kingdee.kis.crm.entity.CustomerItemCommon;

public class CustomerSelectListViewAdapter extends BaseAdapter {
	
	public List<CustomerItemCommon> m_list_cust;
	public Context                  m_context_cust;

	@Override
	public int getCount() {
		return m_list_cust.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list_cust.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public CustomerSelectListViewAdapter(Context context, List<CustomerItemCommon> custList) {
		m_context_cust = context;
		m_list_cust    = custList;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			CustomerSelectListViewHolder cust_holder;
			
			// A null convertView means no recycled row is available. One is inflated and its name
			// view cached in a new holder.
			if(convertView == null){
				cust_holder = new CustomerSelectListViewHolder();
				convertView = LayoutInflater.from(m_context_cust).inflate(R.layout.customerselect_listview_item, null);

				cust_holder.Tv_cust_select_name = (TextView) convertView.findViewById(R.id.tv_cust_select_custname);
				
				convertView.setTag(cust_holder);
			} else {
				cust_holder = (CustomerSelectListViewHolder) convertView.getTag();
			}
			
			//绑定数据
			cust_holder.Tv_cust_select_name.setText(m_list_cust.get(position).getCustName());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	public class CustomerSelectListViewHolder {
		private TextView Tv_cust_select_name;
	}
}
