/*
 * Shows one customer, loaded from the local SQLite database by the code passed in the "custcode"
 * extra, with its logo and contacts, and switches between a read-only view and an edit mode. Edits
 * to the customer, its contacts and its pictures stay in memory (customerItem, contItemList,
 * custAttachItem, contAttachItemList) until save. Save writes them to the database on a worker
 * thread, uploads attachments and the customer when the network is up, then applies the codes the
 * server returns. Worker threads never touch views: they post numbered messages through sendMsg to
 * msgHander, which updates the UI on the main thread. Status strings drive every write: "1" new,
 * "2" changed, "3" deleted, "0" confirmed by the server.
 */
package kingdee.kis.crm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;

import com.gzit.utils.StringUtils;
import com.kingdee.emp.commons.AsyncImageController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kingdee.kis.crm.R;
import kingdee.kis.crm.adapter.ContactListViewAdapter;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.api.ImageCache;
import kingdee.kis.crm.ctrl.AsyncContactImages;
import kingdee.kis.crm.ctrl.MySlipSwitch;
import kingdee.kis.crm.entity.AttachItemCommon;
import kingdee.kis.crm.entity.ContactItemCommon;
import kingdee.kis.crm.entity.CustomerItemCommon;
import kingdee.kis.crm.entity.ImageDownCommon;
import kingdee.kis.crm.entity.JSonDataEntity;
import kingdee.kis.crm.entity.JSonDataItemValueEntity;

/**
 * Fields are shared by the UI thread and the worker threads started for save, mark, delete and
 * upload, so a worker may read customerItem or the lists while the UI reloads them.
 */
public class EditCustomer extends Activity{
	
		/**
		 * Replaced on every initiaItemCommon and never null afterwards; the edit UI and the save
		 * path change it in place, and its status string decides whether mark and delete talk to
		 * the server.
		 */
		CustomerItemCommon customerItem;
		//current customer code
		private String custCode;
		
		/**
		 * Attachment record for the customer logo; setPhotoToSaveObject(10) fills it,
		 * setDataToSaveObject copies its code into customerItem, and saveAttachToLocal inserts or
		 * updates it.
		 */
		AttachItemCommon custAttachItem;
		
		/**
		 * Contacts as they were in the database when the screen was last loaded;
		 * setDataToSaveObject compares it with contItemList by contact code to find contacts
		 * removed during the session.
		 */
		List<ContactItemCommon> beginContItemlist;
		/**
		 * Working contact list behind the adapter; contacts are added, edited and re-flagged as
		 * main here, and saveCustomerToLocal writes each one according to its status string.
		 */
		List<ContactItemCommon> contItemList;
		/**
		 * Card picture attachments of this customer's contacts; setPhotoToSaveObject(20) appends
		 * or updates entries, and saveAttachToLocal and uploadAttachToCloud walk the whole list.
		 */
		List<AttachItemCommon> contAttachItemList;
		ContactListViewAdapter editContAdapter;
		 
		//views
        private TextView tv_const_title;
        private TextView tv_editcust_title;
        private TextView tv_viewcust_cust;
        private Button bt_viewcust_return;
        private ImageView iv_editcust_tel;
        private ImageView iv_editcust_addr;
        private Button bt_editcust_cancel;
        private Button bt_viewcust_edit;
        private Button bt_editcust_save;
        private ImageView iv_editcust_photo;
        private Button bt_editcust_addcont;
        private Button bt_viewcust_focus;
        private Button bt_viewcust_delete;
        private Button bt_viewcust_followup;
        private Button bt_cont_confirm;
        private Button bt_cont_cancel;
        private TextView tv_viewcust_tel;
        private TextView tv_viewcust_addr;
        private TextView tv_viewcust_followup;
        private EditText et_editcust_cust;
        private EditText et_editcust_tel;
        private EditText et_editcust_addr;
        
        private EditText et_cont_name;
        private EditText et_cont_tel;
        private EditText et_cont_qq;
        private EditText et_cont_mail;
        private EditText et_cont_post;
        private TextView tv_editcont_contcode;
        private MySlipSwitch sw_cont_maincont;
        private ImageView iv_cont_card;
        private RelativeLayout in_contact_operate;
        private ListView lv_editcust_contact;
        private ImageView iv_zoomin;
        
        private ProgressDialog mProgressDialog;
        private ViewFlipper editcust_zoom_flipper;
        private ViewFlipper cont_op_flipper;
        
        private RelativeLayout rl_editcust_addcont;
        private LinearLayout ll_viewcust_delete;
		private LinearLayout ll_viewcust_followup;
		//whether a picture is shown zoomed in
        private boolean is_zoom=false;
        LinearLayout ll_zoomlayout;
        private int m_contViewStatus=0;//0 undefined, 1 view, 2 edit, 3 add
        
        //picture names and codes
        String tempCustPhotoName="";
        String tempCustPhotoCode="";
        /**
         * Same pair for the card picture in the contact panel; DealCacheContactInfor copies both
         * into the contact being confirmed.
         */
        String tempContPhotoName="";
        String tempContPhotoCode="";
        //true while in view (not edit) mode
        private boolean isViewStatu=true;
        /**
         * Cached result of setFollowStatus; it decides whether the follow-up button opens the
         * detail list or the add screen.
         */
        private boolean existFollow=false;
        /**
         * Full-size bitmap shown in the zoom layer; it is recycled by zoomOut and onDestroy so
         * only one decoded copy is held at a time.
         */
        private Bitmap zoomBitmap=null;
        /**
         * Last picture URI: the camera output file, or the content URI returned by the gallery.
         */
        private Uri custImageUri;
        private Animation zoomAnimation;
        private Animation contOpAnimation;
		
      	AsyncContactImages imageController=null;
      	private boolean m_isDestory=false;
      	/**
      	 * True from the start of a save or mark until a result message arrives; while set, the
      	 * back key does not finish the activity.
      	 */
      	private boolean m_isSaving=false;
      	/**
      	 * Error text from a failed upload, appended to the failure message; cleared at every save
      	 * start and on recoverViewStatus.
      	 */
      	private String m_saveErrStr="";
      	/**
      	 * Set when a new logo picture is chosen, so cancelling the edit reloads the stored logo
      	 * instead of keeping the unsaved one.
      	 */
      	private boolean m_custLogoChanged=false;

      	/**
      	 * Main-thread dispatcher for everything the worker threads report; msg.what selects the
      	 * action and msg.obj carries the message text, except for 97, where it carries a list
      	 * position.
      	 */
      	Handler msgHander=new Handler(){
			public void handleMessage(android.os.Message msg){
				switch(msg.what){
				
				case 0:
					showToast((String)(msg.obj));
					break;
					
				// 89 and 90 put the placeholder images back into the card and logo views.
				case 89:
					iv_cont_card.setImageResource(R.drawable.cust_photo);
					break;
				case 90:
					iv_editcust_photo.setImageResource(R.drawable.add_logo_bg);
					break;
				case 91:
					//focus change failed
					mProgressDialog.dismiss();
					showAlert((String)(msg.obj));
					bt_viewcust_focus.setEnabled(true);
					break;
				case 92:
					//focus removed
					mProgressDialog.dismiss();
					m_isSaving=false;
					showToast((String)(msg.obj));
					customerItem.setCustMark("0");
					bt_viewcust_focus.setText("\u52a0\u5173\u6ce8");
					bt_viewcust_focus.setBackgroundResource(R.drawable.bt_cust_unfocus_bg);
					bt_viewcust_focus.setEnabled(true);
					break;
				case 93:
					//focus added
					mProgressDialog.dismiss();
					m_isSaving=false;
					showToast((String)(msg.obj));
					customerItem.setCustMark("1");
					bt_viewcust_focus.setText("\u53d6\u6d88\u5173\u6ce8");
					bt_viewcust_focus.setBackgroundResource(R.drawable.bt_cust_focus_bg);
					bt_viewcust_focus.setEnabled(true);
					break;
				case 102:
					//delete failed
					showAlert((String)msg.obj);
					bt_viewcust_delete.setEnabled(true);
					break;
				case 95:
					//reload contact card picture
					Uri tempCardFileUri= ImageCache.getUriFromCache(tempContPhotoName);
					displayImage(20,tempCardFileUri,tempContPhotoName,true,false);
					break;
					
				case 96:
					//reload logo picture
					Uri tempLogoFileUri= ImageCache.getUriFromCache(tempCustPhotoName);
					displayImage(10,tempLogoFileUri,tempCustPhotoName,true,false);
					break;
				case 97:
					// obj must be an Integer list position; it opens the contact panel exactly as
					// a list tap would.
					int itemIndex=(Integer)msg.obj;
					edtiContactItem(itemIndex);
					break;
				case 98:
					//save failed
					mProgressDialog.dismiss();
					m_isSaving=false;
					showAlert((String)(msg.obj));
					bt_editcust_save.setEnabled(true);
					break;
				case 99:
					//saved locally only
					mProgressDialog.dismiss();
					m_isSaving=false;
					showAlert((String)(msg.obj));
					// Data reached the database but not the server; the screen goes back to view
					// mode, reloaded from the database, without reloading the logo picture.
					recoverViewStatus(false);
					bt_editcust_save.setEnabled(true);
					break;
				case 100:
					//saved
					mProgressDialog.dismiss();
					m_isSaving=false;
					showToast((String)(msg.obj));
					// Local save and upload both succeeded, so the view is rebuilt from the
					// database, which now holds the server's codes.
					recoverViewStatus(false);
					bt_editcust_save.setEnabled(true);
					break;
				case 101:
					//deleted
					mProgressDialog.dismiss();
					showToast((String)msg.obj);
					// The customer is gone from both server and database, so nothing is left to
					// show.
					finish();
					break;
				}
			}
		};
		
	      /** Called when the activity is first created. */
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.editcustomer);
	         // Reset explicitly because sendMsg checks m_isDestory before posting anything.
	         m_isDestory=false;
	         m_isSaving=false;
	         custCode=this.getIntent().getStringExtra("custcode");
	        // Order matters: views must be found before initiaViewUI and setCommonListener use
	        // them, and data must be loaded before initiaAsyncObjects reads contItemList.
	        initiaViewObjects();
	        initiaViewUI();
	        setCommonListener();
	        initiaUIDatas(true);
	        initiaAsyncObjects();
	    }
		
		/**
		 * Prepares the image controller and a shared HTTP client, then hands it every contact card
		 * picture that has an id, so the pictures can be fetched from the server.
		 */
		void initiaAsyncObjects(){
			imageController=new AsyncContactImages();
			HttpClient httpClient=new DefaultHttpClient();
		    HttpParams httpParams=httpClient.getParams();
		    //timeouts
		    HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		    HttpConnectionParams.setSoTimeout(httpParams, 5000);
		    AsyncImageController.setupHttpClient(httpClient);
		    List<ImageDownCommon> downSRC=new ArrayList<ImageDownCommon>();
		    //collect contact card pictures to download
			if(contItemList!=null){
				int tempLength=contItemList.size();
				for(int i=0;i<tempLength;i++){
					String tempCardId=contItemList.get(i).getContCardId();
					// The URL is formatted from Const values, the literal "1" and the card id plus
					// ".jpg"; it is built before the blank check, but only used for non-blank ids.
					String tempUrl=String.format(Const.DOWNLOADFILE_URL, Const.MClOUD_IP,Const.CUST3GNO,Const.APPID,"1",(tempCardId+".jpg"));
			    	 			if(!StringUtils.isBlank(tempCardId)){
			    	 				ImageDownCommon imageItem=new ImageDownCommon();
			    	 				imageItem.setContImageID(tempCardId);
			    	 				imageItem.setContImageUrl(tempUrl);
			    	 				imageItem.setContImageName(contItemList.get(i).getContCardFileName());
			    	 				downSRC.add(imageItem);
					        }
				}
			}
			// The controller gets a list only when at least one card picture has an id.
			if(downSRC.size()>0){
			      imageController.setDownloadSRC(downSRC);
			}
		}
		
		 @Override
		public void onDestroy(){
			 // Set first, so worker threads that finish after this point have their messages
			 // dropped by sendMsg.
			 m_isDestory=true;
			 customerItem=null;
			 if(contAttachItemList!=null){contAttachItemList.clear();}
			 if(beginContItemlist!=null){beginContItemlist.clear();}
			 // The zoom bitmap is recycled here because the zoom layer may still be open when the
			 // activity is destroyed.
			 if(zoomBitmap!=null&&!zoomBitmap.isRecycled()){zoomBitmap.recycle();}
			 if(imageController!=null){imageController.onDestroy();}
			 if(zoomAnimation!=null){zoomAnimation.cancel();zoomAnimation=null;}
			 if(contOpAnimation!=null){contOpAnimation.cancel();contOpAnimation=null;}
			 super.onDestroy();
		 }
		
		void initiaViewObjects(){
	        bt_viewcust_return=(Button)findViewById(R.id.bt_viewcust_return);
	        bt_editcust_cancel=(Button)findViewById(R.id.bt_editcust_cancel);
	        bt_viewcust_edit=(Button)findViewById(R.id.bt_viewcust_edit);
	        bt_editcust_save=(Button)findViewById(R.id.bt_editcust_save);
	        iv_editcust_photo=(ImageView)findViewById(R.id.iv_editcust_photo);
	        bt_editcust_addcont=(Button)findViewById(R.id.bt_editcust_addcont);
	        bt_viewcust_focus=(Button)findViewById(R.id.bt_viewcust_focus);
	        bt_viewcust_delete=(Button)findViewById(R.id.bt_viewcust_delete);
	        bt_viewcust_followup=(Button)findViewById(R.id.bt_viewcust_followup);
	        bt_cont_confirm=(Button)findViewById(R.id.bt_cont_confirm);
	        bt_cont_cancel=(Button)findViewById(R.id.bt_cont_cancel);
	        iv_editcust_tel=(ImageView)findViewById(R.id.iv_editcust_tel);
	        iv_editcust_addr=(ImageView)findViewById(R.id.iv_editcust_addr);
	        et_editcust_cust=(EditText)findViewById(R.id.et_editcust_cust);
	        et_editcust_tel=(EditText)findViewById(R.id.et_editcust_tel);
	        et_editcust_addr=(EditText)findViewById(R.id.et_editcust_addr);
	        et_cont_name=(EditText)findViewById(R.id.et_cont_name);
	        et_cont_tel=(EditText)findViewById(R.id.et_cont_phone);
	        et_cont_qq=(EditText)findViewById(R.id.et_cont_qq);
	        et_cont_mail=(EditText)findViewById(R.id.et_cont_mail);
	        et_cont_post=(EditText)findViewById(R.id.et_cont_post);
	        tv_editcont_contcode=(TextView)findViewById(R.id.tv_editcont_contcode);
	        tv_const_title=(TextView)findViewById(R.id.tv_const_title);
	        tv_editcust_title=(TextView)findViewById(R.id.tv_editcust_title);
	        tv_viewcust_cust=(TextView)findViewById(R.id.tv_viewcust_cust);
	        tv_viewcust_tel=(TextView)findViewById(R.id.tv_viewcust_tel);
	        tv_viewcust_addr=(TextView)findViewById(R.id.tv_viewcust_addr);
	        tv_viewcust_followup=(TextView)findViewById(R.id.tv_viewcust_followup);
	        sw_cont_maincont=(MySlipSwitch)findViewById(R.id.sw_cont_maincont);
	        iv_cont_card=(ImageView)findViewById(R.id.iv_cont_card);
	        in_contact_operate=(RelativeLayout)findViewById(R.id.in_contact_operate);
	        lv_editcust_contact=(ListView)findViewById(R.id.lv_editcust_contact);
	        ll_zoomlayout=(LinearLayout)findViewById(R.id.ll_zoomin);
	        iv_zoomin=(ImageView)findViewById(R.id.iv_zoomin);
	        // One dialog instance is reused by save, mark and delete; each caller retitles it
	        // before show.
	        mProgressDialog=new ProgressDialog(this);
	        editcust_zoom_flipper=(ViewFlipper)findViewById(R.id.editcust_zoom_flipper);
	        cont_op_flipper=(ViewFlipper)findViewById(R.id.cont_op_flipper);
	        ll_viewcust_delete=(LinearLayout)findViewById(R.id.ll_viewcust_delete);
	        ll_viewcust_followup=(LinearLayout)findViewById(R.id.ll_viewcust_followup);
	        rl_editcust_addcont=(RelativeLayout)findViewById(R.id.rl_editcust_addcont);
		}
		
		@Override
		protected void onResume() {
			// Cleared again in case a previous onDestroy call set it on this instance.
			m_isDestory=false;
			super.onResume();
			//refresh follow-up button
			if(existFollow){
				tv_viewcust_followup.setText(R.string.str_followup_detail);
				bt_viewcust_followup.setBackgroundResource(R.drawable.followdetail_bg);
			}else{
				tv_viewcust_followup.setText(R.string.str_add_followup);
				bt_viewcust_followup.setBackgroundResource(R.drawable.addfollow_bg);
			}
		}
		
		/**
		 * Builds a fresh adapter over contItemList each time, so list changes always appear; true
		 * shows per-row delete buttons (edit flows), false hides them (view mode).
		 */
		private void setAdapter(boolean isDelBtShow){
			editContAdapter=new ContactListViewAdapter(this,msgHander,contItemList);
	        editContAdapter.setShowDelButton(isDelBtShow);
			lv_editcust_contact.setAdapter(editContAdapter);
		}
		
		/**
		 * Re-reads from the database whether this customer has follow-up records and sets the
		 * button text and background to match.
		 */
		void setFollowStatus(){
			SQLiteDatabase sqliteDB=Const.DBDAL.openDB();
	        try{
	        	// If the query throws, existFollow keeps its previous value; the database is
	        	// closed either way.
	        	existFollow=Const.DBDAL.IsCustomerExistFollowup(sqliteDB, custCode);
	        }catch(Exception err){
	        	Log.d("initiaUIDatasErr", err.getMessage());
	        }finally{
	        	sqliteDB.close();
	        }
	        //follow-up button state
	        if(existFollow){
	        	tv_viewcust_followup.setText(R.string.str_followup_detail);
	        	bt_viewcust_followup.setBackgroundResource(R.drawable.followdetail_bg);
	        }else{
	        	tv_viewcust_followup.setText(R.string.str_add_followup);
	        	bt_viewcust_followup.setBackgroundResource(R.drawable.addfollow_bg);
	        }
		}
		
		/**
		 * Reloads everything from the database and refills both the view labels and the edit
		 * fields; with refreshLogo false the logo view keeps whatever image it shows now.
		 */
		void initiaUIDatas(boolean refreshLogo){
			//init item
			initiaItemCommon();
			setFollowStatus();
			initiaBeginContactItemCommon();
			et_editcust_cust.setText(customerItem.getCustName());
			et_editcust_tel.setText(customerItem.getCustPhone());
			//phone and address icons
			if(customerItem.getCustPhone().trim().equals("")){
				iv_editcust_tel.setImageResource(R.drawable.tel);
			}else{
				iv_editcust_tel.setImageResource(R.drawable.tel_on);
			}
			if(customerItem.getCustAddr().trim().equals("")){
				iv_editcust_addr.setImageResource(R.drawable.address);
			}else{
				iv_editcust_addr.setImageResource(R.drawable.address_on);
			}
			et_editcust_addr.setText(customerItem.getCustAddr());
			//focus button state from mark
			if(customerItem.getCustMark().equals("0")){
				bt_viewcust_focus.setText("\u52a0\u5173\u6ce8");
				bt_viewcust_focus.setBackgroundResource(R.drawable.bt_cust_unfocus_bg);
			}
			else{
				bt_viewcust_focus.setBackgroundResource(R.drawable.bt_cust_focus_bg);
				bt_viewcust_focus.setText("\u53d6\u6d88\u5173\u6ce8");
			}
			
			tv_viewcust_addr.setText(customerItem.getCustAddr());
			tv_viewcust_tel.setText(customerItem.getCustPhone());
			tv_viewcust_cust.setText(customerItem.getCustName());
			tempCustPhotoName=customerItem.getCustPicFileName();
			tempCustPhotoCode=customerItem.getCustImageID();
			//logo
			if(!tempCustPhotoName.equals("")){
				if(Const.ISLOADIMAGE&&refreshLogo){
					callDisplayPhoto(10);
				}
		      }else{
		    	  	 iv_editcust_photo.setImageResource(R.drawable.add_logo_bg);
		      }
			
			// The main contact must be first before the adapter is built, so it heads the list.
			resetContactItemsSort();
	        
	        setAdapter(false);
		}
		
	    /**
	     * Sets the loading placeholder, then a short thread posts 96 (logo) or 95 (card); the
	     * decode in the handler therefore runs on a later pass of the main loop, after the
	     * placeholder is drawn.
	     */
	    public void callDisplayPhoto(int callType){
	        if(callType==10){
	        		iv_editcust_photo.setImageResource(R.drawable.logo_loading);
				new Thread(new Runnable(){
					public void run(){
						//reload logo picture
						sendMsg("",96);
					}
				}).start();
	        	}
	        if(callType==20){
            	iv_cont_card.setImageResource(R.drawable.logo_loading);
				new Thread(new Runnable(){
					public void run(){
						//reload contact card picture
						sendMsg("",95);
					}
				}).start();
        	}
	    }
	    
	    /**
	     * Moves the first contact flagged "1" to the front and keeps the others in order; for [A,
	     * B(main), C] the result is [B, A, C], and a list without a main contact is left
	     * unchanged.
	     */
	    void resetContactItemsSort(){
	    		int mainContIndex=-1;
	    		int tempLength=contItemList.size();
				for(int i=0;i<tempLength;i++){
					if(contItemList.get(i).getContIsMainCont().equals("1")){
						mainContIndex=i;
						break;
					}
				}
				if(mainContIndex>=0){
					ContactItemCommon mainItem=contItemList.get(mainContIndex);
					contItemList.remove(mainContIndex);
					contItemList.add(0, mainItem);
				}
	    }
		
	    /**
	     * Runs the same contact query as initiaItemCommon but keeps the result apart from
	     * contItemList, so the later diff in setDataToSaveObject sees the list as it was at load
	     * time.
	     */
	    void initiaBeginContactItemCommon(){
	   		SQLiteDatabase sqliteDB=Const.DBDAL.openDB();
	        try{
	        		beginContItemlist=Const.DBDAL.getContactListInforsByCustCodeToShow(sqliteDB,custCode);
	        }catch(Exception err){
	        		Log.d("initiaUIDatasErr", err.getMessage());
	        }finally{
	        		sqliteDB.close();
	        }
	        if(beginContItemlist==null){
	        		beginContItemlist=new ArrayList<ContactItemCommon>();
	        }
	    }
	    
	    //loads the data shown in the UI
	    void initiaItemCommon(){
	   		// Loads the customer, its logo attachment, its contacts and its contacts' attachments
	   		// on one connection; an exception at any step skips the remaining queries, and those
	   		// fields keep their previous values.
	   		SQLiteDatabase sqliteDB=Const.DBDAL.openDB();
	        try{
	        		customerItem=Const.DBDAL.getSingleCustomerInforToUI(sqliteDB,custCode);
	        		custAttachItem=Const.DBDAL.getAttachmentByCode(sqliteDB,customerItem.getCustImageID());
	        		contItemList=Const.DBDAL.getContactListInforsByCustCodeToShow(sqliteDB,custCode);
	        		contAttachItemList=Const.DBDAL.getAttachmentByCustCode(sqliteDB, custCode);
	        }catch(Exception err){
	        		Log.d("initiaUIDatasErr", err.getMessage());
	        }finally{
	        		sqliteDB.close();
	        }
	        // Null results are replaced with empty objects, so callers never need null checks on
	        // these four fields.
	        if(custAttachItem==null){
	        		custAttachItem=new AttachItemCommon();
	        }
	        if(customerItem==null){
	        		customerItem=new CustomerItemCommon();
	        }
	        if(contItemList==null){
	        		contItemList=new ArrayList<ContactItemCommon>();
	        }
	        if(contAttachItemList==null){
	        		contAttachItemList=new ArrayList<AttachItemCommon>();
	        }
	    }
	    
	    /**
	     * Read-only layout: labels are shown instead of edit fields, view-mode buttons appear and
	     * the edit-only buttons and add-contact row are hidden.
	     */
	    void initiaViewUI(){
	    		m_contViewStatus=1;
	    		tv_viewcust_addr.setVisibility(View.VISIBLE);
	    		tv_viewcust_cust.setVisibility(View.VISIBLE);
	    		tv_viewcust_tel.setVisibility(View.VISIBLE);
	    		et_editcust_addr.setVisibility(View.GONE);
	    		et_editcust_cust.setVisibility(View.GONE);
	    		et_editcust_tel.setVisibility(View.GONE);
	    		bt_viewcust_return.setVisibility(View.VISIBLE);
	    		bt_viewcust_edit.setVisibility(View.VISIBLE);
	    		ll_viewcust_delete.setVisibility(View.VISIBLE);
	    		ll_viewcust_followup.setVisibility(View.VISIBLE);
	    		bt_viewcust_focus.setVisibility(View.VISIBLE);
	    		
	    		bt_editcust_cancel.setVisibility(View.GONE);
	    		bt_editcust_save.setVisibility(View.GONE);
	    		rl_editcust_addcont.setVisibility(View.GONE);
	    		tv_editcust_title.setText("\u5ba2\u6237\u8be6\u60c5");
	    		iv_editcust_tel.setImageResource(R.drawable.tel_on);
	    		iv_editcust_addr.setImageResource(R.drawable.address_on);
	    		isViewStatu=true;
	    }
	    
	    void initiaEditUI(){
    			// Edit layout; it assumes editContAdapter exists, which initiaUIDatas guarantees
    			// from onCreate on.
    			m_contViewStatus=2;
			tv_viewcust_addr.setVisibility(View.GONE);
			tv_viewcust_cust.setVisibility(View.GONE);
			tv_viewcust_tel.setVisibility(View.GONE);
			et_editcust_addr.setVisibility(View.VISIBLE);
			et_editcust_cust.setVisibility(View.VISIBLE);
			et_editcust_tel.setVisibility(View.VISIBLE);
			//mark a synced customer as modified
			if(customerItem.getCustStatus().equals("0")){
				customerItem.setCustStatus("2");
			}
			
			bt_viewcust_return.setVisibility(View.GONE);
			bt_viewcust_edit.setVisibility(View.GONE);
			ll_viewcust_delete.setVisibility(View.INVISIBLE);
			ll_viewcust_followup.setVisibility(View.INVISIBLE);
			bt_viewcust_focus.setVisibility(View.INVISIBLE);
			
			bt_editcust_cancel.setVisibility(View.VISIBLE);
			bt_editcust_save.setVisibility(View.VISIBLE);
			rl_editcust_addcont.setVisibility(View.VISIBLE);
			tv_editcust_title.setText("\u7f16\u8f91\u5ba2\u6237\u8be6\u60c5");
			iv_editcust_tel.setImageResource(R.drawable.tel);
			iv_editcust_addr.setImageResource(R.drawable.address);
			// Turns on per-row delete buttons on the existing adapter without rebuilding it.
			editContAdapter.setShowDelButton(true);
			editContAdapter.notifyDataSetChanged();
			isViewStatu=false;
	    }
	    
	    /**
	     * Every clickable view gets a ButtonClick, which dispatches on the view id.
	     */
	    void setCommonListener(){
	    		//click listeners
	    		bt_viewcust_return.setOnClickListener(new ButtonClick());
	    		bt_editcust_cancel.setOnClickListener(new ButtonClick());
	    		bt_viewcust_edit.setOnClickListener(new ButtonClick());
	    		bt_editcust_save.setOnClickListener(new ButtonClick());
	    		iv_editcust_photo.setOnClickListener(new ButtonClick());
	    		iv_editcust_tel.setOnClickListener(new ButtonClick());
	    		iv_editcust_addr.setOnClickListener(new ButtonClick());
	    		bt_editcust_addcont.setOnClickListener(new ButtonClick());
	    		bt_viewcust_focus.setOnClickListener(new ButtonClick());
	    		bt_viewcust_delete.setOnClickListener(new ButtonClick());
	    		bt_viewcust_followup.setOnClickListener(new ButtonClick());
	    		bt_cont_confirm.setOnClickListener(new ButtonClick());
		    	 	bt_cont_cancel.setOnClickListener(new ButtonClick());
		    	 	iv_cont_card.setOnClickListener(new ButtonClick());
		    	 	lv_editcust_contact.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    	 		public void onItemClick(AdapterView<?> parent,View view,int position,long id){
		    	 			edtiContactItem(position);
		    	 		};
		    	 	});
	    			//main contact switch
	    			sw_cont_maincont.setImageResource(R.drawable.btn_switch_bg, R.drawable.btn_switch_bg, R.drawable.btn_switch_cover);
	    			// Starts in the on state; addContactItem and edtiContactItem set the real
	    			// state each time the panel opens.
	    			sw_cont_maincont.setSwitchState(true);
	    			iv_zoomin.setOnClickListener(new ButtonClick());
	    			ll_viewcust_delete.setOnClickListener(new ButtonClick());
	    			ll_viewcust_followup.setOnClickListener(new ButtonClick());
	    			rl_editcust_addcont.setOnClickListener(new ButtonClick());
	    }
	    
	    /**
	     * Single click handler for the screen; what a click does depends on isViewStatu and on
	     * which panel is open.
	     */
	    private class ButtonClick implements View.OnClickListener{
	    		@Override
	    		public void onClick(View v){
	    			int v_id=v.getId();
	    			switch(v_id){
	    			case R.id.iv_zoomin:
	    				zoomOut();
	    				break;
	    			case R.id.iv_cont_card:
	    				//contact card picture
	    				if(isViewStatu){
	    					contPictureZoomIn();
	    				}else{
	    					callCameraManager(2);
	    				}
	    				break;
	    			case R.id.bt_cont_cancel:
	    				CommonUtil.hideKeyBoard(EditCustomer.this);
	    				in_contact_operate.setVisibility(View.INVISIBLE);
	    				closeContactOpAnimation();
	    				controlMainBgButtons(true);
	    				m_contViewStatus=0;
	    				break;
	    			case R.id.bt_cont_confirm:
	    				CommonUtil.hideKeyBoard(EditCustomer.this);
	    				// The panel stays open when validation fails, so the user can correct the
	    				// fields.
	    				if(DealCacheContactInfor()){
		    				in_contact_operate.setVisibility(View.INVISIBLE);
		    				closeContactOpAnimation();
		    				controlMainBgButtons(true);
		    				m_contViewStatus=0;
	    				}
	    				break;
	    			case R.id.bt_viewcust_return:
	    				CommonUtil.hideKeyBoard(EditCustomer.this);
	    				finish();
	    				break;
	    			case R.id.bt_editcust_cancel:
	    				CommonUtil.hideKeyBoard(EditCustomer.this);
	    				recoverViewStatus(true);
	    				break;
	    			case R.id.bt_viewcust_edit:
	    				CommonUtil.hideKeyBoard(EditCustomer.this);
	    				initiaEditUI();
	    				break;
	    			case R.id.bt_editcust_save:
	    				CommonUtil.hideKeyBoard(EditCustomer.this);
	    				callSaveCustomer();
	    				break;
	    			case R.id.iv_editcust_photo:
	    				if(isViewStatu){
	    					//view mode
			    				if(!tempCustPhotoName.equals("")){
			    					   logoPictureZoomIn();
			    				}else{
			    					initiaEditUI();
					    	    	callCameraManager(1);
					    	    	// Runs right after the dialog is shown, before any choice, so
					    	    	// when the result arrives the code is the customer's current
					    	    	// image id; setPhotoToSaveObject then decides between a new
					    	    	// attachment and reusing this one.
					    	    	tempCustPhotoCode=customerItem.getCustImageID();
			    				}
	    					}
	    					else{
	    						//edit mode
	    						callCameraManager(1);
	    						tempCustPhotoCode=customerItem.getCustImageID();
	    					}
	    				break;
	    			case R.id.bt_viewcust_focus:
	    				CommonUtil.hideKeyBoard(EditCustomer.this);
	    				callMarkCustomer();
	    				break;
	    			case R.id.iv_editcust_tel:
	    				CommonUtil.hideKeyBoard(EditCustomer.this);
	    				callPhoneNumAction();
	    				break;
	    			case R.id.iv_editcust_addr:
	    				callShowAddressMap();
	    				break;
	    			case R.id.ll_viewcust_delete:
	    			case R.id.bt_viewcust_delete:
	    				CommonUtil.hideKeyBoard(EditCustomer.this);
	    				callDeleteCustomer();
	    				break;
	    			case R.id.ll_viewcust_followup:
	    			case R.id.bt_viewcust_followup:
	    				//follow-up records
	    				if(existFollow){
							Intent editIntent=new Intent(EditCustomer.this,FollowupDetailList.class);
							editIntent.putExtra("custcode", custCode);
							editIntent.putExtra("custname",customerItem.getCustName());
							editIntent.putExtra("custaddr",customerItem.getCustAddr());
							editIntent.putExtra("logoname",customerItem.getCustPicFileName());
							startActivity(editIntent);
	    				}else{
	    					//only synced customers may get a follow-up
	    					if(customerItem.getCustStatus().equals("0")||customerItem.getCustStatus().equals("2")){
	    						Intent addIntent=new Intent(EditCustomer.this,AddFollowup.class);
	    						addIntent.putExtra("custcode", custCode);
	    						addIntent.putExtra("custname", customerItem.getCustName());
	    						// Request code 31 makes onActivityResult re-read the follow-up
	    						// state when a record was added.
	    						startActivityForResult(addIntent, 31);
	    					}else{
	    						showAlert("\u5ba2\u6237\u672a\u6b63\u5f0f\u63d0\u4ea4\uff0c\u4e0d\u5141\u8bb8\u65b0\u589e\u8ddf\u8fdb\uff01");
	    					}
	    				}
	    				break;
	    			case R.id.bt_editcust_addcont:
	    			case R.id.rl_editcust_addcont:
	    				CommonUtil.hideKeyBoard(EditCustomer.this);
	    				callAddContact();
	    				break;
	    			}
	    		}
	    }
	    
	    //enables or disables the controls behind the contact panel
	    void controlMainBgButtons(boolean enabled){
	    		bt_viewcust_return.setEnabled(enabled);
	    		bt_editcust_addcont.setEnabled(enabled);
	    		bt_editcust_cancel.setEnabled(enabled);
	    		bt_editcust_save.setEnabled(enabled);
	    		bt_viewcust_edit.setEnabled(enabled);
	    		bt_viewcust_delete.setEnabled(enabled);
	    		bt_viewcust_followup.setEnabled(enabled);
	    		lv_editcust_contact.setEnabled(enabled);
	    		lv_editcust_contact.setItemsCanFocus(enabled);
	    		iv_editcust_photo.setEnabled(enabled);
	    }
	    
	    //new contact
	    void addContactItem(){
	    		// Opens the contact panel empty for a new contact.
	    		tv_const_title.setText(getResources().getString(R.string.str_new_contact));
	    		m_contViewStatus=3;
	    		//the first contact becomes the main contact by default
	    		if(contItemList.size()==0){
	    			sw_cont_maincont.updateSwitchState(true);
	    		}else{
	    			sw_cont_maincont.updateSwitchState(false);
	    		}
	    		et_cont_mail.setText("");
	    		et_cont_name.setText("");
	    		et_cont_tel.setText("");
	    		et_cont_post.setText("");
	    		et_cont_qq.setText("");
	    		// An empty contact code is what tells DealCacheContactInfor to create a contact
	    		// instead of updating one.
	    		tv_editcont_contcode.setText("");
	    		tempContPhotoCode="";
	    		tempContPhotoName="";
	    		iv_cont_card.setImageResource(R.drawable.cust_photo);
	    	
	    		bt_cont_cancel.setVisibility(View.VISIBLE);
	    		bt_cont_confirm.setVisibility(View.VISIBLE);
	    		in_contact_operate.setVisibility(View.VISIBLE);
	    		showContactOpAnimation();
	    		controlMainBgButtons(false);
	    }
	    
	    /**
	     * Loads the zoom animation anew each time and keeps it in the field so closeZoomAnimation
	     * and onDestroy can cancel it; flipping stops when it ends.
	     */
	    void showZoomAnimation(){
	    		zoomAnimation=AnimationUtils.loadAnimation(this, R.anim.scale_rotate);
	    		zoomAnimation.reset();
	    		zoomAnimation.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
				}	
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override	
				public void onAnimationEnd(Animation animation) {
					editcust_zoom_flipper.stopFlipping();
				}				
	    		});
	    		editcust_zoom_flipper.startFlipping();
	    		editcust_zoom_flipper.startAnimation(zoomAnimation);
	    }
	    
	    /**
	     * Assumes showZoomAnimation ran before, since zoomAnimation is only set there.
	     */
	    void closeZoomAnimation(){
	    		zoomAnimation.cancel();
	    		editcust_zoom_flipper.stopFlipping();
	    }
	    
	    /**
	     * Same pattern for the contact panel's slide-in; the animation is kept for
	     * closeContactOpAnimation.
	     */
	    void showContactOpAnimation(){
	    		contOpAnimation=AnimationUtils.loadAnimation(this, R.anim.contop_translate);
	    		contOpAnimation.reset();
	    		contOpAnimation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						cont_op_flipper.stopFlipping();
					}	    		
	    		});
	    		cont_op_flipper.startFlipping();
	    		cont_op_flipper.startAnimation(contOpAnimation);
	    }
	    
	    void closeContactOpAnimation(){
	    		contOpAnimation.cancel();
	    		cont_op_flipper.stopFlipping();
	    }
	    
	    //shows a single contact for viewing or editing
	    void edtiContactItem(int itemIndex){
	    		ContactItemCommon contItem=(ContactItemCommon)editContAdapter.getItem(itemIndex);
	    		et_cont_mail.setText(contItem.getContMail());
	    		tv_editcont_contcode.setText(contItem.getContCode());
	    		et_cont_post.setText(contItem.getContPost());
	    		et_cont_qq.setText(contItem.getContQQ());
	    		et_cont_name.setText(contItem.getContName());
	    		et_cont_tel.setText(contItem.getContMobileTel());
	    	
	    		tempContPhotoCode=contItem.getContCardId();
	    		tempContPhotoName=contItem.getContCardFileName();
	    		// A contact without a card file name also loses its card code here, so no stale
	    		// code survives into DealCacheContactInfor.
	    		if(!tempContPhotoName.equals("")){
	    			callDisplayPhoto(20);
	    		}else{
	    			tempContPhotoCode="";
	    			tempContPhotoName="";
	    			iv_cont_card.setImageResource(R.drawable.cust_photo);
	    		}
	    		//main contact switch
	    		if(contItem.getContIsMainCont().equals("1")){
	    			sw_cont_maincont.updateSwitchState(true);
	    		}else{
	    			sw_cont_maincont.updateSwitchState(false);
	    		}
	    	
	    		if(bt_editcust_save.getVisibility()==View.VISIBLE){
	    			tv_const_title.setText("\u7f16\u8f91\u8054\u7cfb\u4eba");
	    			// In edit mode confirm and cancel are shown; in view mode they are hidden,
	    			// leaving back as the only way out.
	    			m_contViewStatus=2;
	    			bt_cont_cancel.setVisibility(View.VISIBLE);
	    			bt_cont_confirm.setVisibility(View.VISIBLE);
	    		}else{
	    			tv_const_title.setText("\u67e5\u770b\u8054\u7cfb\u4eba");
	    			m_contViewStatus=1;
	    			bt_cont_cancel.setVisibility(View.INVISIBLE);
	    			bt_cont_confirm.setVisibility(View.INVISIBLE);
	    		}
	    	
	    		in_contact_operate.setVisibility(View.VISIBLE);
	    		showContactOpAnimation();
	    		controlMainBgButtons(false);
	    }
	    
	    /**
	     * Hides the zoom layer and frees its bitmap; the view is cleared first so it never draws a
	     * recycled bitmap.
	     */
	    void zoomOut(){
	    		is_zoom=false;
	    		ll_zoomlayout.setVisibility(View.INVISIBLE);
	    		iv_zoomin.setImageBitmap(null);
	    		if(zoomBitmap!=null&&!zoomBitmap.isRecycled()){
	    			zoomBitmap.recycle();
	    		}
	    		closeZoomAnimation();
	    }
	    
	    /**
	     * Reads the edit field, which initiaUIDatas fills with the same address as the label; an
	     * empty address does nothing.
	     */
	    void callShowAddressMap(){
	    		String address=et_editcust_addr.getText().toString();
	    		if(!address.equals("")){
	    			Intent custAddrIntent=new Intent(EditCustomer.this,AddressToMap.class);
	    			custAddrIntent.putExtra("address", address);
	    			startActivity(custAddrIntent);
	    		}
	    }
	    /**
	     * Shows the cached logo picture zoomed in.
	     */
	    void logoPictureZoomIn(){
	    		try{
	    			Uri tempFileUri =ImageCache.getUriFromCache(tempCustPhotoName);
	            if(tempFileUri!=null){
	            		zoomInShow(tempFileUri);
	            }
	    		}catch(Exception err){}
	    }
	    
	    /**
	     * Same for the card picture; it only tries when a card file name is set.
	     */
	    void contPictureZoomIn(){
	    		if(!tempContPhotoName.equals("")){
	    			try{
	    				Uri tempFileUri =ImageCache.getUriFromCache(tempContPhotoName);
					if(tempFileUri!=null){
					    	    zoomInShow(tempFileUri);
					}
	    			}catch(Exception err){}
	    		}
	    }
	    
	    /**
	     * Decodes the file at full size; when decoding gives null, the layer stays hidden even
	     * though is_zoom is already true.
	     */
	    void zoomInShow(Uri tempFileUri){
	    		is_zoom=true;
    			iv_zoomin.setImageBitmap(null);
    			zoomBitmap=BitmapFactory.decodeFile(tempFileUri.getPath());
			if(zoomBitmap!=null){
				ll_zoomlayout.setVisibility(View.VISIBLE);
				iv_zoomin.setImageBitmap(zoomBitmap);
				showZoomAnimation();
			}
	    }
	    /**
	     * Resolves the file path behind a media content URI.
	     */
	    protected String getAbsoluteImagePath(Uri uri) {
			String filePath="";
			try{
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if(cursor!=null){
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					filePath=cursor.getString(column_index);
					try{
						// Below API 14 the cursor is closed here; on newer versions it is left to
						// the activity's managed-cursor handling.
						if(Integer.parseInt(Build.VERSION.SDK)<14){
							cursor.close();
						}
					}catch(Exception err){
						Log.d("getAbsoluteImagePath","error:"+err.getMessage());
					}
				}
			}catch(Exception err){}
			return filePath;
		}
	    
	    /**
	     * callType 10 targets the logo view and 20 the card view; with isShow false the file is
	     * first passed to CommonUtil.zoomImageFile with fileName and isFromLocal, and in every
	     * case a 66x66 bitmap is read for display.
	     */
	    private void displayImage(int callType,Uri tempFileUri,String fileName,boolean isShow,boolean isFromLocal){
	    	if(tempFileUri!=null){
				Bitmap tempBitmap=null;
					try{
						String filePath=tempFileUri.getPath();
						if(!CommonUtil.isFilePathExist(filePath)){
							filePath=getAbsoluteImagePath(tempFileUri);
						}
						if(isShow){
							tempBitmap=CommonUtil.getSmallBitmapFromFile(filePath,66,66);
						}else{
							//scale the picture file before showing it
				    	    		CommonUtil.zoomImageFile(filePath,fileName,isShow,isFromLocal);
				    	    		tempBitmap=CommonUtil.getSmallBitmapFromFile(filePath,66,66);
						}
					}catch(Exception err){
						Log.d("displayImage", "\u56fe\u7247\u5f02\u5e38\uff01");
					}
					// If no bitmap came out, the name and code are blanked, so the picture counts
					// as absent for zoom and save; a contact's stored card that is only being shown
					// (isShow) keeps them, since the contact is saved with that code.
					if(callType==10){
						if(tempBitmap!=null){
						    	   iv_editcust_photo.setImageBitmap(tempBitmap);
						}else{
							tempCustPhotoCode="";
							tempCustPhotoName="";
						}
					}
					if(callType==20){
						if(tempBitmap!=null){
							iv_cont_card.setImageBitmap(tempBitmap);
						}else if(!isShow){
							tempContPhotoCode="";
							tempContPhotoName="";
						}
					}
			 }else{
				// With no URI at all, the placeholder is restored and the name and code are
				// cleared, e.g. 10 with a null URI shows add_logo_bg; a stored card not yet
				// downloaded that is only being shown keeps them, as above.
				if(callType==10){
					iv_editcust_photo.setImageResource(R.drawable.add_logo_bg);
					tempCustPhotoCode="";
					tempCustPhotoName="";
				}
				if(callType==20){
					iv_cont_card.setImageResource(R.drawable.cust_photo);
					if(!isShow){
						tempContPhotoCode="";
						tempContPhotoName="";
					}
				}
			}
	    }
	    //choose between camera and gallery; callType 1 is the logo, 2 a contact card
	    void callCameraManager(final int callType){
	    	String[] strItems=getResources().getStringArray(R.array.items_camera_dialog);
	    		new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle("\u7167\u7247")
			.setItems(strItems,new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which){
					if(which==0){
						//camera
						int photoType=10;
						if(callType==1){photoType=10;}
						if(callType==2){photoType=20;}
						callPhotoFromCamera(photoType);
					}else if(which==1){
						//gallery
						int photoType=11;
						if(callType==1){photoType=11;}
						if(callType==2){photoType=21;}
						callPhotoFromLocal(photoType);
					}
				}
			}).show();
	    }
	    
 	   /**
 	    * A fresh file name is made before picking; code 11 names the logo picture and any other
 	    * code the card picture.
 	    */
 	   public void callPhotoFromLocal(int callType){
 		 	Intent intent=new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			if(callType==11){
				tempCustPhotoName=CommonUtil.createCode()+".jpg";
			}else{
				tempContPhotoName=CommonUtil.createCode()+".jpg";
			}
			startActivityForResult(intent,callType);
 	    }
	    
	    /**
	     * The camera writes straight into the image cache under a freshly made name, passed as
	     * EXTRA_OUTPUT, and the screen is locked to portrait before the camera starts.
	     */
	    void callPhotoFromCamera(int callType){
	    		try{
	    			Intent photoIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    			if(callType==10){
	    				tempCustPhotoName=CommonUtil.createCode()+".jpg";
	    				custImageUri=Uri.fromFile(new File(ImageCache.cachePath,tempCustPhotoName));
	    			}else{
	    				tempContPhotoName=CommonUtil.createCode()+".jpg";
	    				custImageUri=Uri.fromFile(new File(ImageCache.cachePath,tempContPhotoName));
	    			}
	    			photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, custImageUri);
	    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    			startActivityForResult(photoIntent, callType);
	    		}catch(Exception err){
	    			Log.d("callPhotoFromCamera", "\u62cd\u7167\u5f02\u5e38");
	    		}
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode,int resultCode,Intent data){
	    		if(resultCode==RESULT_OK){
			    	switch(requestCode){
			    	case 10:
			    		//logo from camera
			    		File comLogoPic=new File(ImageCache.cachePath+File.separator+tempCustPhotoName);
					    	custImageUri=Uri.fromFile(comLogoPic);
					    	displayImage(10,custImageUri,tempCustPhotoName,false,false);
					    	setPhotoToSaveObject(10);
			    		break;
			    	case 11:
			    		// Gallery picks return a content URI in data; displayImage resolves it to
			    		// a file path.
			    		custImageUri=data.getData();
			    		displayImage(10,custImageUri,tempCustPhotoName,false,true);
			    		setPhotoToSaveObject(10);
			    		break;
			    		
			    	case 20:
			    		File cardPic=new File(ImageCache.cachePath+File.separator+tempContPhotoName);
					    	custImageUri=Uri.fromFile(cardPic);
					    	displayImage(20,custImageUri,tempContPhotoName,false,false);
					    	setPhotoToSaveObject(20);
			    		break;
			    	case 21:
			    		custImageUri=data.getData();
			    		displayImage(20,custImageUri,tempContPhotoName,false,true);
			    		setPhotoToSaveObject(20);
			    		break;
			    	case 30:
			    		//contacts imported from the phone
			    		Bundle returnB=data.getExtras();
			    		if(returnB!=null){
				    		ArrayList<String>phonenameList=returnB.getStringArrayList("PhoneNames");
				    		ArrayList<String>phonenumsList=returnB.getStringArrayList("PhoneNums");
				    		callAddContactFromPhone(phonenameList,phonenumsList);
			    		}
			    		break;
			    	case 31:
			    		//follow-up added
			    		setFollowStatus();
			    		break;
			    	}
				super.onActivityResult(requestCode, resultCode, data);
	     	   }
	    }
	    
	    /**
	     * Adds one new contact (status "1") per imported entry with a freshly made code;
	     * phonenumsList must be at least as long as phonenameList.
	     */
	    void callAddContactFromPhone(ArrayList<String>phonenameList,ArrayList<String>phonenumsList){
	    		int tempLength=phonenameList.size();
			for(int i=0;i<tempLength;i++){
				ContactItemCommon contactItem=new ContactItemCommon();
				String tempContCode=CommonUtil.createCode();
				contactItem.setContName(phonenameList.get(i));
				contactItem.setContCode(tempContCode);
				contactItem.setContMail("");
				contactItem.setContMobileTel(phonenumsList.get(i));
				contactItem.setContQQ("");
				contactItem.setContCardFileName("");
				contactItem.setContCardId("");
				// Only when the list is empty at that moment does a contact become main: importing
				// three names into an empty list flags the first "1" and the other two "0".
				if(contItemList.size()==0){
					contactItem.setContIsMainCont("1");
				}else{
					contactItem.setContIsMainCont("0");
				}
				contactItem.setContStatus("1");
				contactItem.setContPost("");
				contactItem.setContCustCode(custCode);
				contItemList.add(contactItem);
			}
			// The list is rebuilt with delete buttons only when something was imported.
			if(phonenameList.size()>0){
				setAdapter(true);
			}
	   }
	    
	    /**
	     * Records a newly chosen picture in the attachment objects that saveAttachToLocal and
	     * uploadAttachToCloud later read.
	     */
	    void setPhotoToSaveObject(int callType){
	    		if(callType==10){
	    			m_custLogoChanged=true;
	    			custAttachItem.setAttachName(tempCustPhotoName);
	    			//new attachment code if the customer has none yet
	    			if(StringUtils.isBlank(tempCustPhotoCode)){
	    				tempCustPhotoCode=CommonUtil.createCode();
	    				custAttachItem.setAttachCode(tempCustPhotoCode);
	    				customerItem.setCustImageID(tempCustPhotoCode);
	    				custAttachItem.setAttachStatus("1");
	    				custAttachItem.setAttachMStatus("1");
	    				custAttachItem.setAttachType("1");
	    			}
	    			//not new: mark as modified
	          		if(!custAttachItem.getAttachStatus().equals("1")){
	          			custAttachItem.setAttachStatus("2");
	          		}
	          		if(!custAttachItem.getAttachMstatus().equals("1")){
	          			custAttachItem.setAttachMStatus("2");
	          		}
	          		custAttachItem.setAttachDate(CommonUtil.getSysteDateTime());
	    		}
	    		if(callType==20){
	    			//update the existing attachment of the contact card
	    			if(!StringUtils.isBlank(tempContPhotoCode)){
	    				AttachItemCommon tempAttachItem=null;
	    				int tempLength=contAttachItemList.size();
		        		for(int i=0;i<tempLength;i++){
		        			AttachItemCommon findAttachItem=contAttachItemList.get(i);
		        			if(findAttachItem.getAttachCode().equals(tempContPhotoCode)){
		        				tempAttachItem=findAttachItem;
		        				break;
		        			}
		        		}
		        		if(tempAttachItem!=null){
		        			tempAttachItem.setAttachName(tempContPhotoName);
		        			if(!tempAttachItem.getAttachStatus().equals("1")){
		        				tempAttachItem.setAttachStatus("2");
		        			}
		        			if(!tempAttachItem.getAttachMstatus().equals("1")){
		        				tempAttachItem.setAttachMStatus("2");
		        			}
		        			tempAttachItem.setAttachDate(CommonUtil.getSysteDateTime());
		        		}
	    			}else{
	    				//create a new attachment
	    				AttachItemCommon newAttachItem=new AttachItemCommon();
	    				// The new code is kept in tempContPhotoCode so DealCacheContactInfor
	    				// stores it in the contact when the panel is confirmed.
	    				tempContPhotoCode=CommonUtil.createCode();
	    				newAttachItem.setAttachCode(tempContPhotoCode);
	    				newAttachItem.setAttachName(tempContPhotoName);
	    				newAttachItem.setAttachMStatus("1");
	    				newAttachItem.setAttachStatus("1");
	    				newAttachItem.setAttachType("1");
	    				newAttachItem.setAttachDate(CommonUtil.getSysteDateTime());
	    				contAttachItemList.add(newAttachItem);
	    			}
	  	    }
	    }
	    
	    /**
	     * Disables the button and shows the dialog, then toggles the mark on a worker thread; the
	     * handler re-enables the button on 91, 92 or 93.
	     */
	    void callMarkCustomer(){
	    		bt_viewcust_focus.setEnabled(false);
	    		mProgressDialog.setTitle("\u5173\u6ce8\u64cd\u4f5c");
	    		mProgressDialog.setMessage("\u6b63\u5728\u4fdd\u5b58\u6570\u636e\uff0c\u8bf7\u7a0d\u5019...");
	        mProgressDialog.setIndeterminate(true);
	        mProgressDialog.setCancelable(true);
	        mProgressDialog.setIcon(0);
	        mProgressDialog.show();
	        new Thread(new Runnable(){
				@Override
				public void run() {
					MarkCustomer();
				}
	        }).start();
	    }
	    
	    /**
	     * Runs off the main thread and reports only through sendMsg; the new value is the opposite
	     * of the current mark, e.g. "0" gives "1".
	     */
	    void MarkCustomer(){
	   		try{
	   			String focusValue="1";
	   			//toggle the mark
	   			if(customerItem.getCustMark().equals("0")){
	   				focusValue="1";
	   			}else{
	   				focusValue="0";
	   			}
	       		//customer not yet synced: only update locally
	       		if(customerItem.getCustStatus().equals("1")){
	       			SQLiteDatabase sqliteDBUpd=Const.DBDAL.openDB();
	       			boolean updateLocalOk=false;
	    			try{
	    				updateLocalOk=Const.DBDAL.updateCustomerMark(sqliteDBUpd, custCode,focusValue);
	    			}catch(Exception err){
	    				Log.d("updateCustomerFocusErr", err.getMessage());
	    			}finally{
	    				sqliteDBUpd.close();
	    			}
	    			if(updateLocalOk){
	    				if(focusValue.equals("1")){
	    					sendMsg("\u672c\u5730\u6dfb\u52a0\u5173\u6ce8\u6210\u529f\uff01",93);
	    				}else{
	    					sendMsg("\u672c\u5730\u53d6\u6d88\u5173\u6ce8\u6210\u529f\uff01", 92);
	    				}
	    			}else{
	    				sendMsg("\u64cd\u4f5c\u5931\u8d25\uff01",91);
	    			}
	        	}else{
				boolean isNetOk=CommonUtil.connectNet();
				if(!isNetOk){
					sendMsg("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u65e0\u6cd5\u63d0\u4ea4\u5173\u6ce8\uff01",91);
					return;
				}
				JSonDataEntity cusSonEntity=null;
				//send to server
				if(Const.DBDAL.upLoadToMarkCustomer(this.customerItem.getCustCode(), focusValue)){
					cusSonEntity=Const.DBDAL.getJSonDataEntity();
				}
				if(cusSonEntity!=null&&cusSonEntity.getResult()==1){
			    		SQLiteDatabase sqliteDBUpd=Const.DBDAL.openDB();
			    		boolean updateLocalOk=false;
			    		try{
			    			updateLocalOk=Const.DBDAL.updateCustomerMark(sqliteDBUpd, custCode,focusValue);
			    		}catch(Exception err){
			    			Log.d("updateCustomerFocusErr", err.getMessage());
			    		}finally{
			    			sqliteDBUpd.close();
			    		}
				    		if(updateLocalOk){
				    			if(focusValue.equals("1")){
				    				sendMsg("\u6dfb\u52a0\u5173\u6ce8\u6210\u529f\uff01",93);
				    			}else{
				    				sendMsg("\u53d6\u6d88\u5173\u6ce8\u6210\u529f\uff01", 92);
				    			}
				    		}else{
				    			sendMsg("\u64cd\u4f5c\u5931\u8d25\uff01",91);
				    		}
				}else{
					sendMsg("\u670d\u52a1\u5668\u6570\u636e\u4fee\u6539\u5931\u8d25\uff01",91);
				}
	        		}
	   		}catch(Exception err){
	   			sendMsg("\u6570\u636e\u51fa\u73b0\u5f02\u5e38\uff01"+err.getMessage(),91);
	   		}
	    }
	   
	   /**
	    * Uses the label text; a number that looks like a mobile number offers a call or an SMS
	    * (options 0 and 1), any other non-empty number is dialled directly.
	    */
	   void callPhoneNumAction(){
	   		String phoneNumber=tv_viewcust_tel.getText().toString();
	   		if(!phoneNumber.equals("")){
	   			if(isMobile(phoneNumber)){
	   				String[] strItems=getResources().getStringArray(R.array.items_phoneaction_dialog);
		    			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("\u63d0\u793a")
					.setItems(strItems,new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							if(which==0){
								toCall(phoneNumber);
							}else if(which==1){
								toSendSMS(phoneNumber);
							}
						}
					}).show();
	   			}else{
	   				toCall(phoneNumber);
	   			}
	   		}
	   }
	   
	   void toSendSMS(String phoneNumber){
		   Uri sendUri=Uri.parse("smsto:"+phoneNumber);
		   Intent sendIntent=new Intent(Intent.ACTION_SENDTO,sendUri);
		   startActivity(sendIntent);
	   }
	   
	   void toCall(String phoneNumber){
		   Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNumber));
		   startActivity(intent);
	   }
	   
	   /**
	    * Matches exactly 11 digits with an optional leading 0: "12345678901" and "012345678901"
	    * match, "1234567" does not.
	    */
	   Boolean isMobile(String phoneNum){
		    String regMobileEx = "^0?\\d{11}$";
		    Pattern pat = Pattern.compile(regMobileEx);
		    Matcher mat = pat.matcher(phoneNum);
		    return mat.find();
	   }
	   
	   /**
	    * Option 0 opens the empty contact panel; option 1 imports from the phone with request code
	    * 30.
	    */
	   void callAddContact(){
	   		String[] strItems=getResources().getStringArray(R.array.items_addcont_dialog);
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle("\u6dfb\u52a0\u8054\u7cfb\u4eba")
			.setItems(strItems,new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which){
					if(which==0){
						addContactItem();
					}else if(which==1){
						Intent inputContIntent=new Intent(EditCustomer.this,PhoneContactsList.class);
						startActivityForResult(inputContIntent, 30);
					}
				}
			}).show();
	   }
	   
	   boolean validateContact(){
			boolean valid=false;
			String mailTxt=et_cont_mail.getText().toString();
			String cont_name=et_cont_name.getText().toString();
			if(cont_name.trim().equals("")){
				showAlert("\u8bf7\u8f93\u5165\u8054\u7cfb\u4eba\u540d\u79f0\uff01");
				return valid;
			}
			if(!mailTxt.equals("")){
				if(!mailTxt.matches("\\w+(\\.\\w+)*@\\w+(\\.\\w+)+")){
					showAlert("\u90ae\u7bb1\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u786e\u8ba4\uff01");
					return valid;
				}
			}
			
			String qqTxt=et_cont_qq.getText().toString();
			String phoneTxt=et_cont_tel.getText().toString();
			boolean isExistContMethod=false;
			if(!mailTxt.trim().equals("")){
				isExistContMethod=true;
			}
			if(!qqTxt.trim().equals("")){
				isExistContMethod=true;
			}
			if(!phoneTxt.trim().equals("")){
				isExistContMethod=true;
			}
			if(!isExistContMethod){
				showAlert("\u8bf7\u63d0\u4f9b\u4e00\u79cd\u8054\u7cfb\u65b9\u5f0f\uff01");
				return valid;
			}
			valid=true;
			return valid;
	    }
	   
	   /**
	    * Stores the panel into contItemList: an empty contact code creates a contact, otherwise
	    * the contact with that code (case-insensitive) is updated; returns false on validation
	    * failure or exception.
	    */
	   boolean DealCacheContactInfor(){
			boolean saved=false;
			if(!validateContact()){return saved;}
			try{
				String tempContCode=tv_editcont_contcode.getText().toString();
				if(tempContCode.equals("")){
					String cont_name=et_cont_name.getText().toString();
					ContactItemCommon contactItem=new ContactItemCommon();
					tempContCode=CommonUtil.createCode();
					contactItem.setContName(cont_name);
					contactItem.setContCode(tempContCode);
					contactItem.setContMail(et_cont_mail.getText().toString());
					contactItem.setContMobileTel(et_cont_tel.getText().toString());
					contactItem.setContQQ(et_cont_qq.getText().toString());
					// Switching a new contact to main clears the flag on every other contact, and
					// a cleared contact already on the server ("0") becomes "2" so the change is
					// saved.
					if(sw_cont_maincont.getSwitchState()){
							contactItem.setContIsMainCont("1");
							//clear the previous main contact
							int tempLength=contItemList.size();
							for(int i=0;i<tempLength;i++){
								if(contItemList.get(i).getContIsMainCont().equals("1")){
									contItemList.get(i).setContIsMainCont("0");
									//a synced contact has to be marked as modified
									if(contItemList.get(i).getContStatus().equals("0")){
										contItemList.get(i).setContStatus("2");
									}
								}
							}
					}else{
						contactItem.setContIsMainCont("0");
					}
					// New contacts start as "1"; saveCustomerToLocal inserts them and
					// resetLocalDatas swaps in the server code later.
					contactItem.setContStatus("1");
					contactItem.setContPost(et_cont_post.getText().toString());
					contactItem.setContCustCode(custCode);
					contactItem.setContCardFileName(tempContPhotoName);
					contactItem.setContCardId(tempContPhotoCode);
					contItemList.add(contactItem);
				}else{
					int tempLength=contItemList.size();
					for(int i=0;i<tempLength;i++){
						ContactItemCommon updateContactItem=contItemList.get(i);
						if(tempContCode.equalsIgnoreCase(updateContactItem.getContCode())){
							updateContactItem.setContMail(et_cont_mail.getText().toString());
							updateContactItem.setContQQ(et_cont_qq.getText().toString());
							updateContactItem.setContPost(et_cont_post.getText().toString());
							updateContactItem.setContName(et_cont_name.getText().toString());
							updateContactItem.setContMobileTel(et_cont_tel.getText().toString());
							updateContactItem.setContCardFileName(tempContPhotoName);
							updateContactItem.setContCardId(tempContPhotoCode);
							//new contacts keep their status
							if(updateContactItem.getContStatus().equals("0")){
								updateContactItem.setContStatus("2");
							}
							
							// Same rule for an edited contact, but the contact itself is skipped
							// while clearing the others' flags.
							if(sw_cont_maincont.getSwitchState()){
								updateContactItem.setContIsMainCont("1");
								//clear the previous main contact
								for(int j=0;j<tempLength;j++){
									ContactItemCommon findContItem=contItemList.get(j);
									if((!findContItem.getContCode().equalsIgnoreCase(updateContactItem.getContCode()))&&findContItem.getContIsMainCont().equals("1")){
										Log.d("\u9700\u8981\u63d0\u4ea4\u4fee\u6539\u7684\u8054\u7cfb\u4eba\u6709\uff1a",findContItem.getContName());
										findContItem.setContIsMainCont("0");
										if(findContItem.getContStatus().equals("0")){
											findContItem.setContStatus("2");
										}
									}
								}
							}else{
								updateContactItem.setContIsMainCont("0");
							}
						}
					}
				}
				//refresh the list
				resetContactItemsSort();
				setAdapter(true);
				editContAdapter.notifyDataSetChanged();
	        	saved=true;
			}catch(Exception err){
	        		Log.d("DealCacheContactInfor", err.getMessage());
			}
			return saved;
		}
	    
	  	/**
	  	 * Copies the form into the save objects and checks them on the main thread, then saves on
	  	 * a worker thread; results come back as 98, 99 or 100 through the handler.
	  	 */
	  	void callSaveCustomer(){
	  		m_saveErrStr="";
	  		mProgressDialog.setTitle("\u4fdd\u5b58\u63d0\u793a");
	  		mProgressDialog.setMessage("\u6b63\u5728\u4fdd\u5b58\u5ba2\u6237\uff0c\u8bf7\u7a0d\u5019...");
	      mProgressDialog.setIndeterminate(true);
	      mProgressDialog.setCancelable(true);
	      mProgressDialog.setIcon(0);
	      mProgressDialog.show();
	      m_isSaving=true;
	      bt_editcust_save.setEnabled(false);
	      // Runs before checkData, so removed contacts are already processed (new ones deleted,
	      // others marked "3") even when the check fails.
	      setDataToSaveObject();
	      if(!checkData()){
	    	  		bt_editcust_save.setEnabled(true);
	    	  		mProgressDialog.dismiss();
	    	  		m_isSaving=false;
	    	  		return;
	      }
	      //save locally, then upload when the network is available
	      new Thread(new Runnable(){
				public void run(){
					boolean isNetOk=CommonUtil.connectNet();
					 if(saveAttachToLocal()){
						 if(isNetOk){
							 callUploadAttachToCloud();
						 }
					 }
					if(saveCustomerToLocal()){
						if(isNetOk){
							callUploadCustomerToPC();
						}else{
							sendMsg("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u4e0a\u4f20\u6570\u636e\u4e0d\u6210\u529f\uff01\u5df2\u4fdd\u5b58\u5230\u672c\u5730\uff01"+m_saveErrStr,99);
						}
					}else{
						sendMsg("\u4fee\u6539\u5931\u8d25\uff01",98);
					}
				}
	      }).start();
	    }
	    
	    /**
	     * Starts a thread that itself starts one upload thread per attachment.
	     */
	    void callUploadAttachToCloud(){
	    		new Thread(new Runnable(){
				public void run(){
					uploadAttachToCloud();
				}
	    		}).start();
	    }
	    
	    /**
	     * Uploads on a further thread; success posts 100, failure posts 98 with the server error.
	     */
	    void callUploadCustomerToPC(){
	    		new Thread(new Runnable(){
				public void run(){
					if(uploadCustomerToPC()){
						sendMsg("\u4fee\u6539\u6210\u529f\uff01",100);
					}else{
						sendMsg("\u4e0a\u4f20\u6570\u636e\u5931\u8d25\uff01\u5df2\u4fdd\u5b58\u5230\u672c\u5730\uff01"+m_saveErrStr,98);
					}
				}
	    		}).start();
	    }
	    
	    /**
	     * Asks the server to delete the customer and, when the reply has result 1, deletes it from
	     * the database; every failure posts 102 with error text.
	     */
	    void DeleteCustomerCommon(){
			try{
				if(Const.DBDAL.upLoadToDeleteCustomerInfor(this.customerItem.getCustCode())){
					JSonDataEntity cusSonEntity=Const.DBDAL.getJSonDataEntity();
					if(cusSonEntity!=null&&cusSonEntity.getResult()==1){
						boolean delLocalOk=toDeleteLocalDBCustomer();
		    			  	if(delLocalOk){
		    			  		sendMsg("\u5220\u9664\u6210\u529f\uff01",101);
		    			  	}else{
		    			  		sendMsg("\u6570\u636e\u5220\u9664\u5931\u8d25\uff01"+cusSonEntity.getErrMsg(),102);
		    			  	}
					}else{
						sendMsg("\u6570\u636e\u5220\u9664\u5931\u8d25\uff01"+Const.NETMSGDAL.getErrInfo(),102);
					}
				}else{
					sendMsg("\u6570\u636e\u5220\u9664\u5931\u8d25\uff01"+Const.NETMSGDAL.getErrInfo(),102);
				}
			}catch(Exception err){
				sendMsg("\u5220\u9664\u6570\u636e\u51fa\u73b0\u5f02\u5e38\uff01"+err.getMessage(),102);
			}	
		}
	    
	    /**
	     * Returns false on exception; the database is closed on every path.
	     */
	    boolean toDeleteLocalDBCustomer(){
	    		SQLiteDatabase sqliteDBDel=Const.DBDAL.openDB();
	    		boolean delLocalOk=false;
			try{
				delLocalOk=Const.DBDAL.deleteCustomer(sqliteDBDel, custCode);
			}catch(Exception err){
				Log.d("deleteCustomerErr",err.getMessage());
				return false;
			}finally{
				sqliteDBDel.close();
			}
			return delLocalOk;
	    }
	    
	    /**
	     * A customer not on the server ("1") is deleted locally with no confirmation; otherwise
	     * only customers flagged by isCustomerIntent may be deleted, after a confirm dialog, on a
	     * worker thread with a network check.
	     */
	    void callDeleteCustomer(){
	    		bt_viewcust_delete.setEnabled(false);
	    		//customer not yet synced: delete locally only
	    		if(customerItem.getCustStatus().equals("1")){
	    			if(toDeleteLocalDBCustomer()){
	    				showToast("\u5220\u9664\u6210\u529f\uff01");
	      	  		finish();
	    			}
	    		}else{
	        	  	SQLiteDatabase sqliteDB=Const.DBDAL.openDB();
	        	  	boolean isIntent=false;
	        	  	try{
		        	  		// If the query throws, isIntent stays false and the customer is
		        	  		// treated as not deletable.
		        	  		isIntent=Const.DBDAL.isCustomerIntent(sqliteDB, custCode);
	        	  	}catch(Exception err){}
	        			finally{
	        				sqliteDB.close();
	        			}
	        	  	//only intended customers may be deleted
	        	  	if(!isIntent){
	        	  		showToast("\u6b63\u5f0f\u5ba2\u6237\u4e0d\u5141\u8bb8\u5220\u9664\uff01");
	        	  		bt_viewcust_delete.setEnabled(true);
	        	  		return;
	        	  	}else{
		    	  		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		        	  	builder.setIcon(0);
		        	  	builder.setTitle(R.string.str_tip);
		        	  	builder.setMessage("\u786e\u5b9a\u8981\u5220\u9664\u6b64\u5ba2\u6237\u5417\uff1f");
		        	  	builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener(){
		        	  		public void onClick(DialogInterface dialog,int whichButton){
		        	  			new Thread(new Runnable(){
	        	  					public void run(){
		    							if(CommonUtil.connectNet()){
		    								DeleteCustomerCommon();
		    							}else{
		    								sendMsg("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u65e0\u6cd5\u8fdb\u884c\u5220\u9664\u64cd\u4f5c\uff01",102);
		    							}
		    						}
		        	  			}).start();
		        	  		}
		        	  	}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener(){
		                	  public void onClick(DialogInterface dialog,int which){
		            	  		bt_viewcust_delete.setEnabled(true);
		                	  	}
		        	  	});
					  		builder.create().show();
	        	  	}
	    		}
	    }
	    
	    //copies the UI values into the objects to save
	    void setDataToSaveObject(){
	    		customerItem.setCustName(et_editcust_cust.getText().toString());
        		customerItem.setCustPhone(et_editcust_tel.getText().toString());
       		customerItem.setCustAddr(et_editcust_addr.getText().toString());
        		customerItem.setCustCode(custCode);
        		customerItem.setCustImageID(custAttachItem.getAttachCode());
        		
        		List<ContactItemCommon> tempDelContList=new ArrayList<ContactItemCommon>();
	    		//contacts that were removed from the list
        		int beginContLength=beginContItemlist.size();
        		for(int i=0;i<beginContLength;i++){
        			boolean isExist=false;
    				int tempLength=contItemList.size();
    				for(int j=0;j<tempLength;j++){
    					// For begin [A, B, C] and current [A, C, D], only B is missing; D is new
    					// and handled by its own status.
    					if(beginContItemlist.get(i).getContCode().equals(contItemList.get(j).getContCode())){
    						isExist=true;
    						break;
    					}
    				}
    				if(!isExist){
    					tempDelContList.add(beginContItemlist.get(i));
    				}
        		}
        		//synced contacts are marked deleted, new ones are removed right away
        		int tempDelContLength=tempDelContList.size();
        		for(int i=0;i<tempDelContLength;i++){
        			ContactItemCommon delContactItem=tempDelContList.get(i);
    				// A removed contact that is on the server becomes "3" and goes back into
    				// contItemList, so saveCustomerToLocal flags it and the upload can report the
    				// deletion; a new one ("1") is deleted from the database at once.
    				if(!delContactItem.getContStatus().equals("1")){
    					delContactItem.setContStatus("3");
    					contItemList.add(delContactItem);
    				}else{
    					SQLiteDatabase sqliteDB=Const.DBDAL.openDB();
    					try{
    						Const.DBDAL.deleteContact(sqliteDB, delContactItem.getContCode());
    					}catch(Exception err){}
    					finally{
    						sqliteDB.close();
    					}
        			}
        		}
	    }
	    
	    /**
	     * Refuses a blank customer name (checked untrimmed), and when contacts exist, requires one
	     * flagged main; a customer with no contacts passes.
	     */
	    boolean checkData(){
		    if(!customerItem.getCustName().equals("")){
		    	   //a main contact is required
	    	  		boolean isExistMain=false;
	    	  		int tempLength=contItemList.size();
	    	  		for(int i=0;i<tempLength;i++){
	    	  			if(contItemList.get(i).getContIsMainCont().equals("1")){
	    	  				isExistMain=true;
	    	  			}
	    	  		}
	    	  		if(contItemList.size()>0&&!isExistMain){
	    	  			showToast("\u8bf7\u8bbe\u7f6e\u5176\u4e2d\u4e00\u4e2a\u8054\u7cfb\u4eba\u4e3a\u9996\u8981\u8054\u7cfb\u4eba\uff01");
	    	  			return false;
	    	  		}
		    	return true;
		  	}else{
			  	   showToast("\u516c\u53f8\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01");
			  	   return false;
		  	}
	    }
	    
	    //saves the attachments to the local database
		boolean saveAttachToLocal(){
			boolean saveOk=true;
			SQLiteDatabase sqliteDB=Const.DBDAL.openDB();
			try{
				//logo
				if(!custAttachItem.getAttachName().equals("")){
		          		if(custAttachItem.getAttachStatus().equals("1")){
		          			Const.DBDAL.insertAttachment(sqliteDB,custAttachItem);
		          		}else{
		          			Const.DBDAL.updateAttachment(sqliteDB,custAttachItem);
		          		}
				}
				//contact cards
				if(this.contAttachItemList!=null&&contAttachItemList.size()>0){
					int tempLength=contAttachItemList.size();
					for(int i=0;i<tempLength;i++){
						AttachItemCommon contAttachItem=contAttachItemList.get(i);
		          		if(!contAttachItem.getAttachName().equals("")){
		              		if(contAttachItem.getAttachStatus().equals("1")){
		              			Const.DBDAL.insertAttachment(sqliteDB,contAttachItem);
		              		}else{
		              			Const.DBDAL.updateAttachment(sqliteDB,contAttachItem);
		              		}
		          		}
					}
				}
        	}catch(Exception err){
        		saveOk=false;
        		
        	}finally{
        		sqliteDB.close();
        	} 
			return saveOk;
		}
	    
	    //uploads the attachments
		void uploadAttachToCloud(){
			 new Thread(new Runnable(){
				public void run(){
					String custAttachName=custAttachItem.getAttachName();
					String custAttachCode=custAttachItem.getAttachCode();
				    if(!custAttachItem.getAttachMstatus().equals("0")&&!custAttachName.equals("")){
						if(Const.NETMSGDAL.upLoadAttachToCloud(custAttachCode, custAttachName, custAttachItem.getAttachType()).equals("1")){
							SQLiteDatabase sqliteDB=Const.DBDAL.openDB();
					   		try{
					   			custAttachItem.setAttachMStatus("0");
								Const.DBDAL.updateAttachmentMStatus(sqliteDB,custAttachItem.getAttachCode() , "0");			
					       	}catch(Exception err){
					       	 	Log.d("uploadAttachToCloud", "\u4e0a\u4f20\u9644\u4ef6\u5f02\u5e38" + err.getMessage());
					       	}finally{
					       		sqliteDB.close();
					       	}
						}
					}
				 }
			 }).start();
			if(this.contAttachItemList!=null&&contAttachItemList.size()>0){
				int tempLength=contAttachItemList.size();
				for(int i=0;i<tempLength;i++){
					final AttachItemCommon contAttachItem=contAttachItemList.get(i);
				    new Thread(new Runnable(){
						public void run(){
							String contAttachName=contAttachItem.getAttachName();
							String contAttachMStatus=contAttachItem.getAttachMstatus();
							String contAttachCode=contAttachItem.getAttachCode();
						    if(!contAttachMStatus.equals("0")&&!contAttachName.equals("")){
								if(Const.NETMSGDAL.upLoadAttachToCloud(contAttachCode, contAttachName, contAttachItem.getAttachType()).equals("1")){
									SQLiteDatabase sqliteDB=Const.DBDAL.openDB();
							   		try{
							   			contAttachItem.setAttachMStatus("0");
										Const.DBDAL.updateAttachmentMStatus(sqliteDB,contAttachItem.getAttachCode() , "0");			
							       	}catch(Exception err){
							       	 	Log.d("uploadAttachToCloud", "\u4e0a\u4f20\u9644\u4ef6\u5f02\u5e38" + err.getMessage());
							       	}finally{
							       		sqliteDB.close();
							       	}
								}
							}
						 }
				    }).start();
				}
			}
		}
	    
       /**
        * Uploads the stored customer by code; a reply with result 1 has its server codes applied
        * through resetLocalDatas, and any other outcome stores an error text in m_saveErrStr and
        * returns false.
        */
       boolean uploadCustomerToPC(){
			boolean uploadOk=true;
			try{
				if(Const.DBDAL.upLoadCustomerInfor(customerItem.getCustCode())){
					JSonDataEntity cusSonEntity=Const.DBDAL.getJSonDataEntity();
					if(cusSonEntity!=null){
					if(cusSonEntity.getResult()==1){
						  resetLocalDatas(cusSonEntity);
					}else{
					  	  uploadOk=false;
					  	  m_saveErrStr=Const.NETMSGDAL.getErrInfo();
					 }
				  }else{
					  uploadOk=false;
					  m_saveErrStr=Const.NETMSGDAL.getErrInfo();
				  }
				}else{
					uploadOk=false;
					m_saveErrStr=Const.NETMSGDAL.getErrInfo();
				}
			}catch(Exception err){
					uploadOk=false;
					m_saveErrStr=err.getMessage();
			}
			return uploadOk;
   	}
        
     //saves customer and contacts locally in one transaction
	   	boolean saveCustomerToLocal(){
			boolean saveCustOk=false;
			SQLiteDatabase sqliteDB=Const.DBDAL.openDB();
			sqliteDB.beginTransaction();
        	try{
        		saveCustOk=Const.DBDAL.updateCustomer(sqliteDB,customerItem);
        		if(saveCustOk){
					boolean inContOk=true;
					int tempLength=contItemList.size();
					for(int i=0;i<tempLength;i++){
						ContactItemCommon contactItem=contItemList.get(i);
						// A new contact may already be in the database from an earlier save that
						// never reached the server, so it is updated if present and inserted
						// otherwise.
						if(contactItem.getContStatus().equals("1")){
			        		  	boolean isContactExist=Const.DBDAL.isContactExist(sqliteDB, contactItem.getContCode());
			        		  	if(isContactExist){
			        		  		boolean updateContOk=Const.DBDAL.updateContact(sqliteDB, contactItem);
		
					        		  	if(!updateContOk){
					        		  		inContOk=false;break;
					        		  	}
			        		  }else{
			        			  		if(Const.DBDAL.insertContact(sqliteDB, contactItem)<=0){
			        			  			inContOk=false;break;
			        			  		}
			        		  }
						}else if(contactItem.getContStatus().equals("2")){
							boolean updateContOk=Const.DBDAL.updateContact(sqliteDB, contactItem);
					  		if(!updateContOk){
					  			inContOk=false;
					  			break;
					  		}
						}else if(contactItem.getContStatus().equals("3")){
							boolean updateContOk=Const.DBDAL.updateContactStatus(sqliteDB, contactItem.getContCode(), "3");
					  		if(!updateContOk){
					  			inContOk=false;
					  			break;
					  		}
						}
					}
					if(inContOk){
	                	sqliteDB.setTransactionSuccessful();
	                	return true;
	                }else{
	                	return false;
	                }
        		}
           	}catch(Exception err){
           		 Log.d("saveCustomerCommonErr", err.getMessage());
           		 return false;
           	}finally{
       	        	sqliteDB.endTransaction();
       	        	sqliteDB.close();
           	}
        	// Only reached when updateCustomer returned false, so this returns false.
        	return saveCustOk;
	   	}
	   	
	   	  //applies the codes returned by the server to the local data
	   	  void resetLocalDatas(JSonDataEntity cusSonEntity){
	   		  	List<HashMap<String,String>> list_mainValues=cusSonEntity.getMainValues();
	             List<JSonDataItemValueEntity> list_itemValues=cusSonEntity.getItemValues();
	             String returnCustCode="";
	             if(list_mainValues!=null&&list_mainValues.size()>0){
	           		 	HashMap<String,String> mapMainValues=list_mainValues.get(0);
	           		 	returnCustCode=mapMainValues.get("code");
	             	}
	             if(!StringUtils.isBlank(returnCustCode)){
	            	 	SQLiteDatabase sqliteDB=Const.DBDAL.openDB();
	             			sqliteDB.beginTransaction();
	            		 	try{
	            			 	    // The local customer row is renamed to the server code and it
	            			 	    // and its attachments are marked "0".
	            			 	    Const.DBDAL.updateCustomerCode(sqliteDB, returnCustCode, customerItem.getCustCode());
	            			 	    Const.DBDAL.updateCustomerStatus(sqliteDB, returnCustCode, "0");
	            			 	    Const.DBDAL.updateAttachmentStatusByCustCode(sqliteDB, returnCustCode, "0");
	            			 	    //a new customer takes the server code
	            			 	    if(customerItem.getCustStatus().equals("1")){
	            			 	    	custCode=returnCustCode;
	            			 	    }
	            			 	    int tempLength=list_itemValues.size();
	            			 	    for(int i=0;i<tempLength;i++){
							    		JSonDataItemValueEntity itemValue=list_itemValues.get(i);
							    		List<HashMap<String,String>> list_mapItemValues=itemValue.getValues();
							    		int mapItemLength=list_mapItemValues.size();
							    		for(int n=0;n<mapItemLength;n++){
							    			HashMap<String,String> mapItemValues=list_mapItemValues.get(n);
							    			String returnItemCode="";
							    			if(mapItemValues.get("code")!=null){
												 returnItemCode=mapItemValues.get("code");
											}
							    			String mobileItemCode="";
							    			if(mapItemValues.get("mobilecode")!=null){
							    				mobileItemCode=mapItemValues.get("mobilecode");
							    			}
							    			int tempContLength=contItemList.size();
							    			for(int j=0;j<tempContLength;j++){
	        			  	    					ContactItemCommon contactItem=contItemList.get(j);
	        			  	    					// Contacts are matched on the local code sent up: a
	        			  	    					// new one takes the server code and status "0", a
	        			  	    					// changed one turns "0", a deleted one loses its
	        			  	    					// row.
	        			  	    					if(contactItem.getContCode().equalsIgnoreCase(mobileItemCode)){
	        			  	    						if(contactItem.getContStatus().equals("1")){
	        			  	    							Const.DBDAL.updateContactCode(sqliteDB, returnItemCode,contactItem.getContCode(),returnCustCode);
	        			  	    							Const.DBDAL.updateContactStatus(sqliteDB,returnItemCode, "0");
	        			  	    						}else if(contactItem.getContStatus().equals("2")){
	        			  	    							Const.DBDAL.updateContactStatus(sqliteDB,returnItemCode, "0");
	        			  	    						}else if(contactItem.getContStatus().equals("3")){
	        			  	    							Const.DBDAL.deleteContact(sqliteDB, returnItemCode);
	        			  	    						} 		    			    						
	        			  	    					}
	        			  	    			 }
							    		}
	          			  	    	}
	            			 	    sqliteDB.setTransactionSuccessful();		 	    
	            		 	}catch(Exception err){
	            		 		// Not committed: uploadCustomerToPC catches this and reports the
	            		 		// upload failed, instead of success over stale local codes.
	            		 		throw err;
	            		 	}
	            		 	finally{
	            		 		sqliteDB.endTransaction();
	            		 		sqliteDB.close();
	            		 	}
	             	}
	   	  	  }
	   	  	  
	   	  	 //back to view mode
	   	    void recoverViewStatus(boolean refreshLogo){
	   	    	boolean logoRefresh=refreshLogo&&m_custLogoChanged;
	    	    	initiaViewUI();
	    	    	initiaUIDatas(logoRefresh);
	    	    	m_saveErrStr="";
	    	    	m_contViewStatus=1;
	    	    	m_custLogoChanged=false;
	    }
	    
	    @Override
	    public boolean onKeyDown(int keyCode,KeyEvent event){
	    		boolean ret=true;
	    		if(keyCode==KeyEvent.KEYCODE_BACK){
	    	   		boolean isExit=true;
	    	   		if(ll_zoomlayout.getVisibility()==View.VISIBLE&&is_zoom){
	    	      			zoomOut();
			       		isExit=false;
		  	   	}else if(in_contact_operate.getVisibility()==View.VISIBLE){
		  	   			//close the contact panel
		  	   			CommonUtil.hideKeyBoard(this);
			       		in_contact_operate.setVisibility(View.INVISIBLE);
			       		closeContactOpAnimation();
			       		controlMainBgButtons(true);
			       		isExit=false;
			   	}else if(bt_editcust_cancel.getVisibility()==View.VISIBLE){
			   			recoverViewStatus(true);
			   			isExit=false;
			   	}
			   		
	   		   if(isExit&&!m_isSaving){
	   		   		finish();
	   		   }
    		 }else{
		    	   		ret = super.onKeyDown(keyCode, event);
	    		 }
	    	   return ret;
		}
	    
	    void showToast(String infor){
	    	  Toast.makeText(this,infor , Toast.LENGTH_SHORT).show();
	     }
	    
	    void showAlert(String alertInfor){
	    	  	AlertDialog.Builder builder=new AlertDialog.Builder(this);
	    	  	builder.setIcon(0);
	    	  	builder.setMessage(alertInfor);
	    	  	builder.setTitle(R.string.str_tip);
	    	  	builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener(){
	    	  		public void onClick(DialogInterface dialog,int whichButton){
	    	  			
	    	  		}
	    	  	});
	    	  	builder.create().show();
	    }
	    
		/**
		 * Posts msgStr with the given code to msgHander; a null text becomes "" so the handler's
		 * String casts never see null, and nothing is posted after onDestroy.
		 */
		public void sendMsg(String msgStr, int what){
			//skip once the activity is destroyed
	   		if (!m_isDestory) {
		   			Message msgObj = Message.obtain();
		   			msgObj.what = what;
		   			if (msgStr == null) {
		   				msgObj.obj = "";
		   			} else {
		   				msgObj.obj = msgStr;
		   			}
		   			msgHander.sendMessage(msgObj);
	   		}
		}	
}
