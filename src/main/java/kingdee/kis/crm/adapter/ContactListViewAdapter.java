/*
 * Binds a list of contacts to rows showing a name and mobile number, with a detail button and a
 * delete button whose visibility the owner toggles. Detail taps are posted to the owner's Handler
 * with the row position. Deletion and calling are handled inside the adapter. Deleting first asks
 * the shared database layer whether the contact's customer is an intent customer, then confirms
 * with a dialog. Tapping a number opens a call-or-SMS menu for mobile-looking numbers and the
 * dialer otherwise.
 */
package kingdee.kis.crm.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kingdee.kis.crm.R;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.entity.ContactItemCommon;

public class ContactListViewAdapter extends BaseAdapter {
	
	/**
	 * The constructor replaces this with the caller's own list, so removals made here change that
	 * same list object.
	 */
	private List<ContactItemCommon> m_list_cont = new ArrayList<ContactItemCommon>();
	private Context m_context_cont;
	private Handler m_msgHander;
	
	/**
	 * Read on every bind, so a change through setShowDelButton reaches each row only when that row
	 * is next bound.
	 */
	private boolean m_show = false;
	
	@Override
	public int getCount() {
		return m_list_cont.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list_cont.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ContactListViewAdapter(Context context, Handler msgHander, List<ContactItemCommon> contList) {
		m_context_cont = context;
		m_msgHander = msgHander;
		m_list_cont = contList;
	}
	
	public void setShowDelButton(boolean show) {
		m_show = show;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ContactListViewHolder contListViewItem;
			// Rows are recycled. A new view is inflated and its children cached in a holder tag,
			// while a reused view gets its holder back from the tag.
			if(convertView == null){
				convertView = LayoutInflater.from(m_context_cont).inflate(R.layout.contact_listview_item, null);
				contListViewItem = new ContactListViewHolder();
				contListViewItem.Tv_cont_contname      = (TextView) convertView.findViewById(R.id.tv_cont_contname);
				contListViewItem.Tv_cont_contmobiletel = (TextView) convertView.findViewById(R.id.tv_cont_contmobiletel);
				contListViewItem.Bt_cont_todetail      = (Button) convertView.findViewById(R.id.bt_cont_todetail);
				contListViewItem.Bt_cont_delete        = (Button) convertView.findViewById(R.id.bt_cont_delete);
				
				convertView.setTag(contListViewItem);
			} else {
				contListViewItem = (ContactListViewHolder) convertView.getTag();
			}
			
			ContactItemCommon contactItem = m_list_cont.get(position);
			contListViewItem.Tv_cont_contname.setText(contactItem.getContName());
			contListViewItem.Tv_cont_contmobiletel.setText(contactItem.getContMobileTel());
			
			if (m_show) {
				contListViewItem.Bt_cont_delete.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the button's space, so the row layout is the
				// same in both modes.
				contListViewItem.Bt_cont_delete.setVisibility(View.INVISIBLE);
			}
			
			// Set on every bind because a recycled view may have shown the first row before.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.contlist_firstitem_bg);
			} else {
				convertView.setBackgroundResource(R.drawable.contlist_otheritem_bg);
			}
			
			// Listeners are replaced on each bind so they capture this position, not the one the
			// recycled view last showed.
			contListViewItem.Bt_cont_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DealDelete(position);
				}
			});
			
			contListViewItem.Tv_cont_contmobiletel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumber;
						
				phoneNumber = m_list_cont.get(position).getContMobileTel();

				if (!phoneNumber.equals("")) {
						callPhoneNumAction(phoneNumber);
				}
				
			}
		});
			
			contListViewItem.Bt_cont_todetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msgObj = Message.obtain();;
					
					// Only code 97 and the position are sent; for example, tapping the third row
					// sends obj 2, and the owner's Handler decides what follows.
					msgObj.what = 97;
					msgObj.obj = position;
					
					m_msgHander.sendMessage(msgObj);				
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
			  
		return convertView;
	}
	
	public class ContactListViewHolder {
		private TextView  Tv_cont_contname;
		private TextView  Tv_cont_contmobiletel;
		private Button    Bt_cont_todetail;
		private Button    Bt_cont_delete;
	}
	
	/**
	 * A main contact of a customer that is not an intent customer cannot be deleted; every other
	 * contact can, after confirmation.
	 */
	private void DealDelete(final int position) {
		
		// Starts true, so if the database check throws, the contact is handled as belonging to an
		// intent customer and the delete dialog is offered.
		boolean isCustIntent = true;
		String isMainContStr = m_list_cont.get(position).getContIsMainCont();
		String custCode     = m_list_cont.get(position).getContCustCode();
		
		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		try {
			isCustIntent = Const.DBDAL.isCustomerIntent(sqliteDB, custCode);			
		} catch (Exception e) {				
		} finally {
			sqliteDB.close();
		}
		
		// Example: flag "1" with isCustIntent false shows the refusal toast. Flag "1" with
		// isCustIntent true, or any other flag, opens the confirmation dialog.
		if (!isCustIntent && isMainContStr.equals("1")) {
			Toast.makeText(m_context_cont, "正式客户首要联系人不允许删除！", Toast.LENGTH_SHORT).show();
		} else {
			//询问是否删除该联系人
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context_cont);
			builder.setIcon(0);
			builder.setTitle(R.string.str_tip);
			builder.setMessage("确定要删除此联系人吗？");
			builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				
					// Only the in-memory list changes, with nothing written to the database; after
					// the redraw, later rows shift up by one position.
					m_list_cont.remove(position);
					notifyDataSetChanged();	
				 }
			}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
		}
	}
	
	void telephone(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
	    m_context_cont.startActivity(intent);
	}
	

	/**
	 * Menu entries come from items_phoneaction_dialog. Index 0 dials and index 1 opens SMS;
	 * non-mobile numbers go straight to the dialer.
	 */
	void callPhoneNumAction(final String phoneNumber) {
		
		if (isMobile(phoneNumber)) {
			String[] strItems = m_context_cont.getResources().getStringArray(R.array.items_phoneaction_dialog);
			
			new AlertDialog.Builder(m_context_cont).setIcon(android.R.drawable.ic_dialog_info)
			.setTitle("提示")
			.setItems(strItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						toCall(phoneNumber);
					} else if (which == 1) {
						toSendSMS(phoneNumber);
					}
				}

			}).show();
		} else {
			toCall(phoneNumber);
		}
	}
	
	void toSendSMS(String phoneNumber) {
		Uri sendUri = Uri.parse("smsto:" + phoneNumber);
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, sendUri);
		m_context_cont.startActivity(sendIntent);
	}
	
	void toCall(final String phoneNumber) {
		
		
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		m_context_cont.startActivity(intent);
	}
	
	Boolean isMobile(String phoneNum) {
		// Accepts exactly 11 digits with an optional leading 0. For example, "12345678901" and
		// "012345678901" match, while "1234-5678" does not.
		String regMobileEx = "^0?\\d{11}$";
		
		Pattern pat = Pattern.compile(regMobileEx);
		Matcher mat = pat.matcher(phoneNum);
		return mat.find();
	}
	
	/**
	 * 选中第selectItem项
	 * 
	 * @param selectItem
	 */
	public void setSelectItem(int selectItem) {// 设置选中位置
		this.selectItem = selectItem;
	}

	// 保存选中位置的值
	private int selectItem = -1;
}
