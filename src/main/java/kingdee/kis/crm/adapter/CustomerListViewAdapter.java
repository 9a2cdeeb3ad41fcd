/*
 * Renders customer rows on top of AsyncImageController.ImageAdatper, which is given the row
 * layout. Each row is filled from a CustomerItemCommon: logo or loading placeholder, name, focus
 * mark, follow-up count and date, and an optional phone button. Clicks go through one listener
 * class keyed by view id. The phone button starts the call-or-SMS flow inside the adapter, while
 * the detail button and the logo post the row position to the owner's Handler under different
 * message codes.
 */
package kingdee.kis.crm.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kingdee.emp.commons.AsyncImageController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kingdee.kis.crm.R;
import kingdee.kis.crm.entity.CustomerItemCommon;

public class CustomerListViewAdapter extends AsyncImageController.ImageAdatper<CustomerItemCommon>  {
	
	private Handler m_msgHander;
	private Context tempContext;
	
	public CustomerListViewAdapter(Context context, Handler msgHander) {
		super(context, R.layout.customer_listview_item);
		
		m_msgHander  = msgHander;
		tempContext = context;
	}
	
	@Override
	protected void render(final CustomerItemCommon item, View view, final int position) {
		
		ImageView iv_cust_logo = (ImageView) view.findViewById(R.id.iv_mycust_logo);
		TextView tv_cust_name  = (TextView) view.findViewById(R.id.tv_mycust_custname);
		ImageView iv_cust_mark = (ImageView) view.findViewById(R.id.iv_mycust_focus);
		TextView Tv_mycust_followinfor = (TextView) view.findViewById(R.id.tv_mycust_followinfor);
		TextView tv_mycust_followdate = (TextView) view.findViewById(R.id.tv_mycust_followdate);
		Button bt_cust_tel     = (Button) view.findViewById(R.id.bt_mycust_tel);
		Button bt_mycust_todetail = (Button) view.findViewById(R.id.bt_mycust_todetail);

		// A loaded bitmap wins. Without one, the loading drawable shows while isLogoLoading is
		// set, and the default logo background otherwise.
		if (item.getCustImageBitmap() != null) {
			iv_cust_logo.setImageBitmap(item.getCustImageBitmap());
		} else {
			if (item.isLogoLoading) {
				iv_cust_logo.setImageResource(R.drawable.logo_loading);
			} else {
				iv_cust_logo.setImageResource(R.drawable.custview_logo_bg);
			}
		}
		
		// Only the exact mark "0" hides the focus icon; any other value shows it.
		if (item.getCustMark().equals("0")) {
			iv_cust_mark.setVisibility(View.INVISIBLE);
		} else {
			iv_cust_mark.setVisibility(View.VISIBLE);
		}
		
		final String custPhone = item.getCustPhone();
		
		String followStr       = "跟进记录";
		String followCount     = item.getFollowupCount().toString();
		// Keeps only the text before the first space, so "A B" becomes "A"; a value without spaces
		// is shown whole.
		String followDate      = item.getFollowDate().split(" ")[0];
		String followInfor     = followStr + " " + followCount ;
		
		tv_cust_name.setText(item.getCustName());
		Tv_mycust_followinfor.setText(followInfor);
		tv_mycust_followdate.setText(followDate);
		
		// With no phone number the button is made INVISIBLE, keeping its space. Invisible views
		// take no clicks, so a listener left over from a recycled row is not reached.
		if (!custPhone.equals("")) {
			
			bt_cust_tel.setVisibility(View.VISIBLE);
			bt_cust_tel.setText(custPhone);
			bt_cust_tel.setOnClickListener(new ItemPartClick(custPhone));
			
		}else {
			
			bt_cust_tel.setVisibility(View.INVISIBLE);
		}
		bt_mycust_todetail.setOnClickListener(new ItemPartClick(String.valueOf(position)));
		iv_cust_logo.setOnClickListener(new ItemPartClick(String.valueOf(position)));
	}

	/**
	 * Holds one string whose meaning depends on the clicked view: the phone number for the phone
	 * button, or the row position as text for the detail button and the logo.
	 */
	private class ItemPartClick implements View.OnClickListener{

		private String mItemValue;
		
		public ItemPartClick(String itemValue){
			mItemValue = itemValue;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_mycust_tel:
					if (!mItemValue.equals("")) {
						callPhoneNumAction(mItemValue);		
					}
					break;
					
				case R.id.bt_mycust_todetail:
					Message msgObj = Message.obtain();;
					// Turns the text back into the position. For example, row 3 is stored as "3"
					// and sent as obj 3 with code 94; the logo sends the same value with code 101.
					int position = Integer.parseInt(mItemValue);
					msgObj.what = 94;
					msgObj.obj = position;
					m_msgHander.sendMessage(msgObj);	
					break;
					
				case R.id.iv_mycust_logo:
					Message msgLogoObj = Message.obtain();;
					int logoPosition = Integer.parseInt(mItemValue);
					
					msgLogoObj.obj = logoPosition;
					msgLogoObj.what = 101;
					
					m_msgHander.sendMessage(msgLogoObj);	
					break;
				default:
			}
			
		}
		
	}
	/**
	 * Mobile-looking numbers get a menu where index 0 dials and index 1 opens SMS; other numbers
	 * go straight to the dialer.
	 */
	void callPhoneNumAction(final String phoneNumber) {
		
		if (isMobile(phoneNumber)) {
			String[] strItems = tempContext.getResources().getStringArray(R.array.items_phoneaction_dialog);
			
			new AlertDialog.Builder(tempContext).setIcon(android.R.drawable.ic_dialog_info)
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
		tempContext.startActivity(sendIntent);
	}
	
	void toCall(final String phoneNumber) {
		
		
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		tempContext.startActivity(intent);
	}
	
	Boolean isMobile(String phoneNum) {
		// Exactly 11 digits with an optional leading 0 count as mobile, so "12345678901" matches
		// and "1234567" does not.
		String regMobileEx = "^0?\\d{11}$";
		
		Pattern pat = Pattern.compile(regMobileEx);
		Matcher mat = pat.matcher(phoneNum);
		return mat.find();
	}
}
