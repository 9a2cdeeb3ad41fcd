/*
 * Renders follow-up records on top of AsyncImageController.ImageAdatper. Each row shows the
 * follow-up time, contact name, optional message text and an attachment area holding a photo and
 * an audio clip. Photo and audio each appear either loaded or as a loading placeholder, and the
 * attachment area is hidden when neither appears. Taps on the photo or the audio area post the
 * attachment's file name to the owner's Handler: code 101 for the photo and 103 for audio.
 */
package kingdee.kis.crm.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gzit.utils.StringUtils;
import com.kingdee.emp.commons.AsyncImageController;

import kingdee.kis.crm.R;
import kingdee.kis.crm.entity.FollowupItemCommon;

public class FollowupDetailListViewAdapter extends AsyncImageController.ImageAdatper<FollowupItemCommon>{
	
	private Handler m_msgHander;
	private Context m_context;

	public FollowupDetailListViewAdapter(Context context, Handler msgHander) {
		super(context, R.layout.followup_detaillistview_item);
		
		m_msgHander = msgHander;
		m_context = context;
	}

	@Override
	protected void render(final FollowupItemCommon item, View view, final int position) {
		
		RelativeLayout      rl_fdetail_audio_display      = (RelativeLayout) view.findViewById(R.id.rl_fdetail_audio_display);
		TextView            tv_fdetail_audio_time         = (TextView) view.findViewById(R.id.tv_fdetail_audio_time);
		RelativeLayout      rl_fdetail_msgtext            = (RelativeLayout) view.findViewById(R.id.rl_fdetail_msgtext);
		TextView            tv_fdetail_msgtext            = (TextView) view.findViewById(R.id.tv_fdetail_msgtext);
		LinearLayout        ll_fdetail_attachs            = (LinearLayout) view.findViewById(R.id.ll_fdetail_attachs);
		ImageView           iv_fdetail_photo              = (ImageView) view.findViewById(R.id.iv_fdetail_photo);
		TextView            tv_fdetail_date              = (TextView) view.findViewById(R.id.tv_fdetail_date);
		TextView            tv_fdetail_contname           = (TextView) view.findViewById(R.id.tv_fdetail_contname);
		
		String followDate = item.getFollowDate();
		
		// Cuts the text from the last colon on, so "10:30:15" becomes "10:30". With no colon, or
		// one only at index 0, the text is kept whole.
		int lastIndex = followDate.lastIndexOf(":");
		
		if (lastIndex > 0) {
			followDate = followDate.substring(0, lastIndex);
		}
		
		tv_fdetail_date.setText(followDate);
		tv_fdetail_contname.setText(item.getContName());
		
		
		// The whole text block is hidden when StringUtils.isBlank reports the message blank, so
		// empty follow-ups take no space.
		if (StringUtils.isBlank(item.getFollowMsgTxt())) {
			rl_fdetail_msgtext.setVisibility(View.GONE);
		} else {
			rl_fdetail_msgtext.setVisibility(View.VISIBLE);
			tv_fdetail_msgtext.setText(item.getFollowMsgTxt());
		}
		
		boolean showAudio = false;
		boolean showImage = false;
		if (item.getFollowImageBitmap() != null) {
			iv_fdetail_photo.setVisibility(View.VISIBLE);
			iv_fdetail_photo.setImageBitmap(item.getFollowImageBitmap());
			showImage = true;
		} else {
			if (item.isImageLoading) {
				showImage = true;
				iv_fdetail_photo.setVisibility(View.VISIBLE);
				iv_fdetail_photo.setImageResource(R.drawable.logo_loading);
			} else {
				// Clearing the bitmap as well keeps a recycled row from holding the previous
				// record's photo.
				iv_fdetail_photo.setVisibility(View.GONE);
				iv_fdetail_photo.setImageBitmap(null);
			}
		}
		
		// Audio shows only with both a URI and a non-empty duration. While it is still loading,
		// "0..." stands in for the duration.
		if (item.getAudioUri() != null) {
			
			if (!item.getAudioDuration().equals("")) {
				tv_fdetail_audio_time.setText(item.getAudioDuration());
				showAudio = true;
				rl_fdetail_audio_display.setVisibility(View.VISIBLE);
			} else {
				rl_fdetail_audio_display.setVisibility(View.GONE);
			}
		} else {
			if (item.isAudioLoading) {
				showAudio = true;
				tv_fdetail_audio_time.setText("0...");
				rl_fdetail_audio_display.setVisibility(View.VISIBLE);
			} else {
				rl_fdetail_audio_display.setVisibility(View.GONE);
			}
		}
		
		// Example: no bitmap, no image loading and no audio leave both flags false, so the whole
		// attachment container is GONE.
		if (!showAudio && !showImage) {
			ll_fdetail_attachs.setVisibility(View.GONE);
		} else {
			ll_fdetail_attachs.setVisibility(View.VISIBLE);
		}
		
		// Listeners are set even on hidden views, and they carry file names rather than positions.
		iv_fdetail_photo.setOnClickListener(new ItemPartClick(item.getFollowImageName()));
		tv_fdetail_audio_time.setOnClickListener(new ItemPartClick(item.getFollowAudioName()));
		rl_fdetail_audio_display.setOnClickListener(new ItemPartClick(item.getFollowAudioName()));
		
	}

	private class ItemPartClick implements View.OnClickListener{

		private String mItemValue;
		
		public ItemPartClick(String itemValue){
			mItemValue = itemValue;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_fdetail_photo:
					Message photoMsgObj = Message.obtain();
					photoMsgObj.obj = mItemValue;
					photoMsgObj.what = 101;
					m_msgHander.sendMessage(photoMsgObj);	
					break;
					
				case R.id.rl_fdetail_audio_display:
				case R.id.tv_fdetail_audio_time:
					Message audioMsgObj = Message.obtain();
					audioMsgObj.obj = mItemValue;
					audioMsgObj.what = 103;
					m_msgHander.sendMessage(audioMsgObj);
					break;
				default:
			}
			
		}
		
	}

}
