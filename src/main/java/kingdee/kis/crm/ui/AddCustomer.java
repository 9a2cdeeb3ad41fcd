/*
 * Collects a new customer (name, phone, address, logo photo) and its contacts, then stores them in
 * the local SQLite store through Const.DBDAL and, if a network connection opens, uploads the
 * photos and the customer record. Contacts are edited in an overlay panel opened by addContactItem
 * or editContactItem and committed into contItemList by DealCacheContactInfor. Photos return
 * through onActivityResult under request codes 10/11 (customer) and 20/21 (contact card), and
 * imported phone contacts under 30. Saving runs on worker threads that report to msgHander through
 * sendMsg; customerItem, custAttachItem and both lists are the state every step shares.
 */
package kingdee.kis.crm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.gzit.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kingdee.kis.crm.R;
import kingdee.kis.crm.adapter.ContactListViewAdapter;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.api.ImageCache;
import kingdee.kis.crm.ctrl.MySlipSwitch;
import kingdee.kis.crm.entity.AttachItemCommon;
import kingdee.kis.crm.entity.ContactItemCommon;
import kingdee.kis.crm.entity.CustomerItemCommon;
import kingdee.kis.crm.entity.JSonDataEntity;
import kingdee.kis.crm.entity.JSonDataItemValueEntity;

/**
 * Holds all form state in instance fields, so one activity instance edits one customer at a time;
 * clearDatas resets that state after a save that reached the local store.
 */
public class AddCustomer extends Activity {

	private Button bt_addcust_return,bt_addcust_addcont,bt_addcust_save,
	bt_cont_confirm, bt_cont_cancel;
	private EditText et_addcust_cust,et_addcust_tel,et_addcust_addr,et_cont_name,et_cont_phone,et_cont_qq,
	et_cont_mail,et_cont_post;
	private ListView lv_contact;
	/**
	 * in_contact_operate is the overlay panel for one contact; while it is visible,
	 * controlMainBgButtons(false) keeps the main form from taking input.
	 */
	private RelativeLayout in_contact_operate,rl_addcust_addcont;
	private MySlipSwitch  sw_cont_maincont;//联系人默认
	private ImageView iv_addcust_photo,iv_cont_card;//公司图片
	private Animation animation;
	/**
	 * Rebuilt by setAdapter whenever contItemList is replaced or reordered; it is given msgHander,
	 * whose code 97 opens a contact for editing by list position.
	 */
	ContactListViewAdapter editContAdapter;
	/**
	 * Contacts of the customer being entered, in display order; resetContactItemsSort keeps the
	 * main contact at index 0, and saveCustomerToLocal writes them in this order.
	 */
	List<ContactItemCommon> contItemList ;
	private ViewFlipper cont_op_flipper;//联系人操作
	private TextView tv_const_title,tv_editcont_contcode;
	/**
	 * 0 while the contact panel is hidden, 3 while adding and 2 while editing; onKeyDown only
	 * tests whether it is above 0 to decide whether Back closes the panel or the screen.
	 */
	private int m_contViewStatus = 0;
	/**
	 * Attachment records for contact card photos, matched to contacts through the attachment code
	 * that is stored as the contact's card id.
	 */
	List<AttachItemCommon>  contAttachItemList;
	/**
	 * The single attachment record for the customer logo; its code becomes the customer's image id
	 * in setDataToSaveObject.
	 */
	AttachItemCommon custAttachItem ;
	//保存客户信息
	CustomerItemCommon  customerItem ;
	
	private ProgressDialog mProgressDialog;
	/**
	 * File name and attachment code of the customer photo; the name is generated before the camera
	 * or picker starts so onActivityResult knows which cache file to use.
	 */
	String tempCustPhotoName ="";
	String tempCustPhotoCode ="";
	/**
	 * Contact card equivalents, loaded from the contact being edited or cleared for a new one.
	 */
	String tempContPhotoName ="";
	String tempContPhotoCode ="";
	/**
	 * Last photo URI for either customer or contact; for camera requests it is the output file
	 * handed to the camera.
	 */
	private Uri custImageUri;
	//retuse if destroy
	private boolean m_isDestory = false;
	//retuse if saving	
	private boolean m_isSaving = false;
	//save err string
	private String m_saveErrStr ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcustomer);
		m_isDestory = false;
		m_isSaving  =false;
		// Views must be looked up before listeners attach to them, and the entity lists must exist
		// before setAdapter hands contItemList to the adapter.
		initiaViewObjects();
		setCommonListener();
		initiaItemCommon();
		setAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared again so results posted through sendMsg are delivered once the activity is back
		// in the foreground.
		m_isDestory = false;
	}
	
	@Override
	public void onDestroy() {
		// Set first so worker threads still running a save stop posting messages through sendMsg.
		m_isDestory = true;
		// A save still running goes on with this state on its worker threads, so it is released
		// only when none runs.
		if(!m_isSaving){
			customerItem = null;
			if(contItemList != null ){
				contItemList.clear();
			}
			custAttachItem = null;
			if(contAttachItemList != null){
				contAttachItemList.clear();
			}
		}
		// The animation is cancelled and released so it no longer drives the flipper.
		if(animation != null){
			animation.cancel();
			animation = null;
		}
		super.onDestroy(); 
	}
	
	/**
	 * 初始化各实体对象
	 */
	void initiaItemCommon(){
		custAttachItem      = new AttachItemCommon(); 
		customerItem = new  CustomerItemCommon();
		contAttachItemList  = new ArrayList<AttachItemCommon>();
		contItemList        = new ArrayList<ContactItemCommon>();
	}

	/**
	 * Creates a new adapter over the current contItemList with delete buttons shown; needed after
	 * the list object is replaced or reordered.
	 */
	private void setAdapter() {
		editContAdapter = new ContactListViewAdapter(this,msgHander,contItemList);
		editContAdapter.setShowDelButton(true);
		lv_contact.setAdapter(editContAdapter);
	}
	
	/**
	 * 初始化控件
	 */
	void initiaViewObjects(){
		//获取TextView对象
		bt_addcust_return = (Button)findViewById(R.id.bt_addcust_return);//退出
		bt_addcust_save = (Button)findViewById(R.id.bt_addcust_save);//保存客户
		iv_addcust_photo = (ImageView)findViewById(R.id.iv_addcust_photo);//客户图片
		bt_addcust_addcont = (Button)findViewById(R.id.bt_addcust_addcont);//新增联系人
		bt_cont_confirm = (Button)findViewById(R.id.bt_cont_confirm);//保存联系人
		bt_cont_cancel = (Button)findViewById(R.id.bt_cont_cancel);//取消联系人编辑
		et_addcust_cust = (EditText)findViewById(R.id.et_addcust_cust);//公司名称
		et_addcust_tel = (EditText)findViewById(R.id.et_addcust_tel);//公司电话
		et_addcust_addr = (EditText)findViewById(R.id.et_addcust_addr);	//公司地址
		lv_contact = (ListView)findViewById(R.id.lv_contact);//联系人列表
		in_contact_operate = (RelativeLayout)findViewById(R.id.in_contact_operate);

		et_cont_name = (EditText)findViewById(R.id.et_cont_name);//联系人姓名
		et_cont_phone = (EditText)findViewById(R.id.et_cont_phone);//联系人电话
		et_cont_qq = (EditText)findViewById(R.id.et_cont_qq);//联系人QQ
		et_cont_mail = (EditText)findViewById(R.id.et_cont_mail);//联系人Mail
		et_cont_post = (EditText)findViewById(R.id.et_cont_post);//联系人职位
		sw_cont_maincont = (MySlipSwitch )findViewById(R.id.sw_cont_maincont);//联系人默认

		iv_cont_card = (ImageView)findViewById(R.id.iv_cont_card);//联系人名片
		//operate 
		tv_editcont_contcode =(TextView)findViewById(R.id.tv_editcont_contcode);
		tv_const_title =(TextView)findViewById(R.id.tv_const_title);
		// The progress dialog is created once here and reused by every save.
		mProgressDialog  = new ProgressDialog(this);
		cont_op_flipper=(ViewFlipper)findViewById(R.id.cont_op_flipper);
		rl_addcust_addcont = (RelativeLayout)findViewById(R.id.rl_addcust_addcont);
	}

	/**
	 * 添加Button事件监听器
	 */
	void setCommonListener(){
		// Every clickable view shares the ButtonClick dispatcher, which switches on the view id.
		bt_addcust_return.setOnClickListener(new ButtonClick());
		bt_addcust_save.setOnClickListener(new ButtonClick());
		iv_cont_card.setOnClickListener(new ButtonClick());
		iv_addcust_photo.setOnClickListener(new ButtonClick());
		bt_addcust_addcont.setOnClickListener(new ButtonClick());
		rl_addcust_addcont.setOnClickListener(new ButtonClick());
		bt_cont_confirm.setOnClickListener(new ButtonClick());
		bt_cont_cancel.setOnClickListener(new ButtonClick());
		// Tapping a row opens that contact in the edit panel by its list position.
		lv_contact.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) { 
				editContactItem(position);
			}
		});
		sw_cont_maincont.setImageResource(R.drawable.btn_switch_bg, R.drawable.btn_switch_bg, R.drawable.btn_switch_cover);
		// The main-contact switch starts on; addContactItem and editContactItem set it again each
		// time the panel opens.
		sw_cont_maincont.setSwitchState(true);
	}

	/**
	 * Prepares the panel for a new contact: status 3, empty fields, the default card image and an
	 * empty contact code label, which is what makes DealCacheContactInfor create a contact instead
	 * of updating one.
	 */
	void addContactItem(){
		tv_const_title.setText(this.getResources().getString(R.string.str_new_contact));
		m_contViewStatus = 3 ;
		// Only the first contact defaults to main; with two contacts already listed, the switch
		// opens off.
		if(contItemList.size() == 0)
			sw_cont_maincont.updateSwitchState(true);
		else
			sw_cont_maincont.updateSwitchState(false);
		tempContPhotoCode = "";
		tempContPhotoName = "";
		et_cont_mail.setText("");
		et_cont_name.setText("");
		et_cont_phone.setText("");
		et_cont_post.setText("");
		et_cont_qq.setText("");
		tv_editcont_contcode.setText("");
		iv_cont_card.setImageResource(R.drawable.cust_photo);

		in_contact_operate.setVisibility(View.VISIBLE);//显示布局
		showAnimation();
		controlMainBgButtons(false);
	}
	
	/**
	 * The animation !!!
	 */
	void showAnimation(){
		// A new animation is loaded each time the panel opens, and the flipper runs only until
		// that animation ends.
		animation = AnimationUtils.loadAnimation(this,R.anim.contop_translate);
		animation.reset();
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				cont_op_flipper.stopFlipping();
			}
		});
		cont_op_flipper.startFlipping();
		cont_op_flipper.startAnimation(animation);
	}

	/**
	 * close animation.
	 */
	void closeAnimation(){
		// Expects showAnimation to have run first, since animation is null until then; every
		// caller runs only while the panel is open.
		animation.cancel();
		cont_op_flipper.stopFlipping();
	}
	
	/**
	 * @param state
	 */
	void controlMainBgButtons(boolean state){
		bt_addcust_return.setEnabled(state);
		bt_addcust_addcont.setEnabled(state);
		bt_addcust_save.setEnabled(state);
		lv_contact.setEnabled(state);
		lv_contact.setItemsCanFocus(state);      
		iv_addcust_photo.setEnabled(state);
	}
	
	/**
	 * @param itemIndex
	 */
	void editContactItem(int itemIndex){
		tv_const_title.setText(this.getResources().getString(R.string.str_edit_contact));
		m_contViewStatus = 2 ;
		ContactItemCommon contItem = (ContactItemCommon) editContAdapter.getItem(itemIndex);
		et_cont_mail.setText(contItem.getContMail());
		tv_editcont_contcode.setText(contItem.getContCode());
		et_cont_post.setText(contItem.getContPost());
		et_cont_qq.setText(contItem.getContQQ());
		et_cont_name.setText(contItem.getContName());
		et_cont_phone.setText(contItem.getContMobileTel());
		// The stored card code is kept so a new photo taken during this edit updates the existing
		// attachment in setPhotoToSaveObject instead of creating another.
		tempContPhotoCode = contItem.getContCardId();
		tempContPhotoName = contItem.getContCardFileName();
		if(contItem.getContIsMainCont().equals("1"))
			sw_cont_maincont.updateSwitchState(true);
		else
			sw_cont_maincont.updateSwitchState(false);
		// With a stored card file name, the image is drawn through handler code 95 from the cache
		// folder; otherwise the default card image is shown.
		if(!tempContPhotoName.equals("")){
			callDisplayPhoto(20);//显示暂存的照片
		}else{
			iv_cont_card.setImageResource(R.drawable.cust_photo);
		}
		in_contact_operate.setVisibility(View.VISIBLE);//显示布局
		showAnimation();
		controlMainBgButtons(false);
	}

	/**
	 * verify contact
	 */
	boolean validateContact(){
		boolean result = false;

		String mailTxt = et_cont_mail.getText().toString();
		String cont_name = et_cont_name.getText().toString();

		if(cont_name.trim().equals("")){
			showAlert("请输入联系人名称！");
		}else if(mailTxt.equals("")||mailTxt.matches("\\w+(\\.\\w+)*@\\w+(\\.\\w+)+")){
			String qqTxt =  et_cont_qq.getText().toString();
			String phoneTxt  = et_cont_phone.getText().toString();
			boolean isExistContMethod = false;
			if(!mailTxt.trim().equals("")){
				isExistContMethod = true;
			}
			if(!qqTxt.trim().equals("")){
				isExistContMethod = true;
			}
			if(!phoneTxt.trim().equals("")){
				isExistContMethod = true;
			}
			if(!isExistContMethod){
				showAlert("请提供一种联系方式！");
			}else{
				result = true;
			}
		}else{
			showAlert("邮箱格式不正确，请确认！");
		}
		return result;
	}
	
	/**
	 * Turns callType (1 customer, 2 contact) into a request code: dialog item 0 gives 10 or 20 for
	 * the camera, item 1 gives 11 or 21 for the gallery, and onActivityResult gets the same code
	 * back.
	 */
	void callCameraManager(final int callType){
		String[] strItems = this.getResources().getStringArray(R.array.items_camera_dialog);
		//通过代码的方式，实例化一个 AlertDialog 建造器
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle("照片").setItems(strItems,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						if(which == 0){
							int photoType = 10;
							if(callType == 1) photoType = 10;
							if(callType == 2) photoType = 20; 
							callPhotoFromCamera(photoType);
						}else if(which == 1){
							int photoType = 11;
							if(callType == 1) photoType = 11;
							if(callType == 2) photoType = 21; 
							callPhotoFromLocal(photoType);
						}
					}
				}).show();
	}

	/**
	 * @param callType
	 */
	public void callDisplayPhoto(final int callType){
		if(callType == 20){//联系人名片
			new Thread( new Runnable(){
				public void run() {
					sendMsg("", 95);
				}
			}).start();
		}
	}

	/**
	 * 本地取得照片
	 * @param callType
	 */
	public void callPhotoFromLocal(int callType){

		Intent intent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");//相片类型      
		if(callType ==11 )
			tempCustPhotoName =CommonUtil.createCode()+".jpg";
		else
			tempContPhotoName = CommonUtil.createCode()+".jpg";

		startActivityForResult(intent, callType);
	}

	/**
	 * 拍照
	 * @param callType
	 */
	void callPhotoFromCamera(int callType){
		try {
			//激活相机   
			Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			if(callType == 10){
				tempCustPhotoName = CommonUtil.createCode()+".jpg";
				custImageUri = Uri.fromFile(new File(ImageCache.cachePath ,tempCustPhotoName));    
			}else{
				tempContPhotoName = CommonUtil.createCode()+".jpg";
				custImageUri = Uri.fromFile(new File(ImageCache.cachePath ,tempContPhotoName)); 
			}
			photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, custImageUri);       
			startActivityForResult(photoIntent, callType);  
		} catch (Exception e) {
			Log.d("callPhotoFromCamera", "拍照异常");
		} 
	}

	/**
	 * @param callType
	 */
	void setPhotoToSaveObject(int callType){
		// Customer logo: the name is always updated. A blank code marks a first photo, so a new
		// code is made and both statuses are set to "1"; an existing item not at "1" is moved to
		// "2". saveAttachToLocal inserts items at "1" and updates the rest.
		if(callType == 10){
			custAttachItem.setAttachName(tempCustPhotoName);
			if(StringUtils.isBlank(tempCustPhotoCode)){
				tempCustPhotoCode = CommonUtil.createCode();
				custAttachItem.setAttachStatus("1");
				custAttachItem.setAttachCode(tempCustPhotoCode);
				custAttachItem.setAttachMStatus("1");
				custAttachItem.setAttachType("1");
			}
			if(!custAttachItem.getAttachStatus().equals("1"))
				custAttachItem.setAttachStatus("2");
			if(!custAttachItem.getAttachMstatus().equals("1"))
				custAttachItem.setAttachMStatus("2");
			custAttachItem.setAttachDate(CommonUtil.getSysteDateTime());
		}
		// Contact card: with a code already held, the entry with that code in contAttachItemList
		// is renamed and re-dated, or left alone if none matches; with none, a new entry at status
		// "1" is added and its code kept for DealCacheContactInfor to store as the card id.
		if(callType == 20){
			if(!StringUtils.isBlank(tempContPhotoCode)){
				AttachItemCommon tempAttachItem = null;
				int tempLength = contAttachItemList.size();
				for(int i = 0 ; i< tempLength;i++){
					AttachItemCommon findAttachItem = contAttachItemList.get(i);
					if(findAttachItem.getAttachCode().equals(tempContPhotoCode)){
						tempAttachItem = findAttachItem;
						break;
					}
				}
				if(tempAttachItem != null){
					tempAttachItem.setAttachName(tempContPhotoName);
					if(!tempAttachItem.getAttachStatus().equals("1"))
						tempAttachItem.setAttachStatus("2");
					if(!tempAttachItem.getAttachMstatus().equals("1"))
						tempAttachItem.setAttachMStatus("2");
					tempAttachItem.setAttachDate(CommonUtil.getSysteDateTime());
				}
			}else{
				AttachItemCommon newAttachItem = new 	AttachItemCommon();
				tempContPhotoCode = CommonUtil.createCode();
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
	 * @param contentUri
	 */
	protected String getAbsoluteImagePath(Uri contentUri) 
	{ 
		String filePath ="";
		try {
			String[] proj = { MediaStore.Images.Media.DATA }; 
			Cursor cursor = this.managedQuery(contentUri,proj,null,null,null); 
			if(cursor != null){
				int column_index =     
						cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
				cursor.moveToFirst(); 
				filePath =   cursor.getString(column_index);
				try {
					// The cursor comes from managedQuery, so the activity manages it; it is closed
					// directly here only below API level 14.
					if(Integer.parseInt(Build.VERSION.SDK) < 14) { 
						cursor.close(); 
					}
				} catch (Exception e) {
					Log.d("getAbsoluteImagePath", "error:"+e.getMessage());
				}
				
			}
		} catch (Exception e) {

		}
		return filePath;
	}
	
	/**
	 * @param callType
	 * @param tempFileUri
	 * @param fileName
	 * @param isShow
	 * @param isFromLocal
	 */
	private void displayImage(int callType,Uri tempFileUri,String fileName,boolean isShow,boolean isFromLocal){
		if(tempFileUri != null){
			Bitmap tempBitmap = null;
			try {
				String filePath = tempFileUri.getPath();
				boolean isOk  = CommonUtil.isFilePathExist(filePath);
				if(!isOk) filePath = getAbsoluteImagePath(tempFileUri);
				// isShow is true only for the handler's redisplay of a file already in the cache,
				// so that path skips resizing.
				if(isShow)
					tempBitmap =  CommonUtil.getSmallBitmapFromFile(filePath,66,66);
				else{
					CommonUtil.zoomImageFile(filePath,fileName,isShow,isFromLocal);
					tempBitmap  =CommonUtil.getSmallBitmapFromFile(filePath,66,66);
				}
			} catch (Exception e) {
				Log.d("displayImage", e.getMessage());
			}
			if(callType ==10 ){
				if(tempBitmap ==null ){
					iv_addcust_photo.setImageResource(R.drawable.add_logo_bg);
				}else{
					iv_addcust_photo.setImageBitmap(tempBitmap);
				}
			}
			if(callType == 20){
				if(tempBitmap == null){
					iv_cont_card.setImageResource(R.drawable.cust_photo);
				}else{
					iv_cont_card.setImageBitmap(tempBitmap);
				}
			}
		}else{
			if(callType ==10 )
				iv_addcust_photo.setImageResource(R.drawable.add_logo_bg);
			if(callType == 20)
				iv_cont_card.setImageResource(R.drawable.cust_photo);
		}
	}

	/**
	 * 与相机、联系人列表交互的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		if (resultCode == Activity.RESULT_OK )
		{   
			File comLogoPic = null;
			switch (requestCode) {
			// Camera results (10, 20) rebuild the file from the name chosen in
			// callPhotoFromCamera; gallery results (11, 21) take the URI from the returned intent,
			// and both then update the matching attachment record.
			case 10:
				comLogoPic = new File(ImageCache.cachePath+File.separator+tempCustPhotoName);
				custImageUri = Uri.fromFile(comLogoPic);
				displayImage(10,custImageUri,tempCustPhotoName,false,false);
				setPhotoToSaveObject(10);  
				break;
			case 11:
				custImageUri = data.getData();
				displayImage(10,custImageUri,tempCustPhotoName,false,true);
				setPhotoToSaveObject(10);  
				break;
			case 20:
				File cardPic = new File(ImageCache.cachePath+File.separator+tempContPhotoName);
				custImageUri = Uri.fromFile(cardPic);
				displayImage(20,custImageUri,tempContPhotoName,false,false);
				setPhotoToSaveObject(20);  
				break;
			case 21:
				custImageUri = data.getData();
				displayImage(20,custImageUri,tempContPhotoName,false,true);
				setPhotoToSaveObject(20);  
				break;				
			// Result from PhoneContactsList: two parallel lists of names and numbers under the
			// keys PhoneNames and PhoneNums.
			case 30:
				Bundle returnB =data.getExtras() ;
				if(returnB != null ){
					ArrayList<String>   phonenameList  =returnB.getStringArrayList("PhoneNames");
					ArrayList<String>  phonenumsList =returnB.getStringArrayList("PhoneNums"); 
					callAddContactFromPhone(phonenameList,phonenumsList);
				}	
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);  
		}
	}

	/**
	 * @param phonenameList
	 * @param phonenumsList
	 */
	void callAddContactFromPhone(ArrayList<String>   phonenameList,ArrayList<String>  phonenumsList){
		int tempLength =  phonenameList.size();
		for(int i = 0 ;i < tempLength ; i++){
			ContactItemCommon contactItem = new ContactItemCommon();
			String tempContCode = CommonUtil.createCode();
			contactItem.setContName(phonenameList.get(i));
			contactItem.setContCode(tempContCode);
			contactItem.setContMail("");
			contactItem.setContMobileTel( phonenumsList.get(i));
			contactItem.setContQQ(""); 
			contactItem.setContCardFileName("");
			contactItem.setContCardId(""); 
			if(contItemList.size() == 0)
				contactItem.setContIsMainCont("1");
			else
				contactItem.setContIsMainCont("0");
			
			contactItem.setContStatus("1");
			contactItem.setContPost("");
			contItemList.add(contactItem);
		}
		// The adapter is rebuilt only when something was added.
		if(phonenameList.size() > 0)
			setAdapter();
	}
	
	/**
	 * 添加联系人及添加本地联系人的Dialog
	 */
	void callAddContact(){
		if(et_addcust_cust.getText().toString().trim().equals("")){
			showToast("请先录入客户信息！");
		}else{
			String[] strItems = this.getResources().getStringArray(R.array.items_addcont_dialog);
			//通过代码的方式，实例化一个 AlertDialog 建造器
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle("添加联系人").setItems(strItems,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							if(which == 0 ){
								addContactItem();
							}else if(which ==1){
								Intent inputContIntent = new Intent(AddCustomer.this,PhoneContactsList.class);
								startActivityForResult(inputContIntent, 30);
							}
						}
					}).show();
		}
	}

	/**
	 *  return 
	 */
	void callBack(){
		finish();
	}

	/**
	 * save customer.
	 */
	void callSaveCustomer(){
		m_saveErrStr = "";
		mProgressDialog.setTitle("保存提示");
		mProgressDialog.setMessage("正在保存客户，请稍候...");  
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setIcon(0); 
		mProgressDialog.show(); 
		bt_addcust_save.setEnabled(false);
		m_isSaving = true;
		// setDataToSaveObject runs before checkData because checkData reads the name from
		// customerItem, not from the text field.
		setDataToSaveObject();
		if(!checkData()){
			bt_addcust_save.setEnabled(true);
			mProgressDialog.dismiss();
			m_isSaving = false;
		}else{
			// Worker order: open the network, write attachments locally and start their upload
			// only if both succeeded, then write the customer and contacts in one transaction,
			// upload the customer when the network is up, and report the outcome by handler code.
			new  Thread(new Runnable() {
				public void run() {
					boolean isNetOk = CommonUtil.connectNet();
					if(saveAttachToLocal() && isNetOk){
						callUploadAttachToCloud();
					}
					if(saveCustomerToLocal()){
						if(isNetOk ){
							callUploadCustomerToPC();
						}else{
							// Code 99 means the data is stored locally but not uploaded; the
							// handler still clears the form.
							sendMsg("网络连接失败，上传数据不成功！已保存到本地！"+m_saveErrStr,99);
						}
					}else{
						sendMsg("新增失败！",98);
					}
				}
			}).start();
		}
	}

	/**
	 * Adds one more thread layer, since uploadAttachToCloud starts its own thread per attachment;
	 * the customer upload never waits for these.
	 */
	void   callUploadAttachToCloud(){
		new  Thread(new Runnable() {
			public void run() {
				uploadAttachToCloud();
			}
		}).start();
	}
	
	/**
	 * Reports 100 on full success and 99 when only the local copy exists; m_saveErrStr is read
	 * after uploadCustomerToPC has set it.
	 */
	void callUploadCustomerToPC(){
		new  Thread(new Runnable() {
			public void run() {
				if(uploadCustomerToPC()){
					sendMsg("新增成功！",100);
				}else{
					sendMsg("上传数据失败！已保存到本地！"+m_saveErrStr,99);
				} 
			}
		}).start();
	}

	void setDataToSaveObject(){
		// When customerItem already holds a code from an earlier attempt on this form, that local
		// customer row is deleted before a new code is assigned, so each save writes a fresh row.
		if(!customerItem.getCustCode().equals("")){//先删除再插入
			SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
			try {
				Const.DBDAL.deleteCustomer(sqliteDB, customerItem.getCustCode());
			} catch (Exception e) {
			}finally{
				// A failed delete does not stop the save; the database is closed either way.
				sqliteDB.close();
			}
		}
		customerItem.setCustName(et_addcust_cust.getText().toString());
		customerItem.setCustPhone(et_addcust_tel.getText().toString());
		customerItem.setCustAddr(et_addcust_addr.getText().toString());
		// The logo's attachment code becomes the customer's image id even when no photo was
		// chosen.
		customerItem.setCustImageID(custAttachItem.getAttachCode());
		customerItem.setCustStatus("1");
		String code = CommonUtil.createCode();
		customerItem.setCustCode(code);
	}

	/**
	 * Commits the panel into contItemList. An empty contact code means a new contact with a new
	 * code and status "1"; otherwise the contact whose code matches, ignoring case, has its fields
	 * overwritten. Either way the main contact is then moved to the front and the adapter rebuilt.
	 */
	boolean DealCacheContactInfor(){
		boolean result   = false;
		if(!validateContact()){
			result = false;
		}else{
			String tempContCode = tv_editcont_contcode.getText().toString(); 
			if(tempContCode.equals("")){
				ContactItemCommon contactItem = new ContactItemCommon();
				tempContCode = CommonUtil.createCode();
				contactItem.setContName(et_cont_name.getText().toString());
				contactItem.setContCode(tempContCode);
				contactItem.setContMail(et_cont_mail.getText().toString());
				contactItem.setContMobileTel(et_cont_phone.getText().toString());
				contactItem.setContQQ(et_cont_qq.getText().toString()); 
				contactItem.setContCardFileName(tempContPhotoName);
				contactItem.setContCardId(tempContPhotoCode); 
				// Turning the switch on for a new contact resets every existing contact to not
				// main.
				if(sw_cont_maincont.getSwitchState()){
					contactItem.setContIsMainCont("1");
					int tempLength =  contItemList.size();
					for(int i = 0 ;i < tempLength ; i++){
						contItemList.get(i).setContIsMainCont("0");
						// Existing contacts at status "0" move to status "2" when their main flag
						// is cleared here.
						if(contItemList.get(i).getContStatus().equals("0"))
							contItemList.get(i).setContStatus("2");
					}
				}else{
					contactItem.setContIsMainCont("0");
				}
				contactItem.setContStatus("1");
				contactItem.setContPost(et_cont_post.getText().toString());
				contItemList.add(contactItem);
			}else{
				int tempLength =  contItemList.size();
				for(int i = 0 ;i < tempLength ; i++){
					ContactItemCommon updateContactItem = contItemList.get(i);
					if(tempContCode.equalsIgnoreCase(updateContactItem.getContCode() )){				
						updateContactItem.setContMail(et_cont_mail.getText().toString());
						updateContactItem.setContName(et_cont_name.getText().toString());
						updateContactItem.setContQQ(et_cont_qq.getText().toString());
						updateContactItem.setContIsMainCont("0"); 
						updateContactItem.setContPost(et_cont_post.getText().toString());
						updateContactItem.setContStatus("1");
						updateContactItem.setContMobileTel(et_cont_phone.getText().toString());
						updateContactItem.setContCardFileName(tempContPhotoName);
						updateContactItem.setContCardId(tempContPhotoCode); 
						if(sw_cont_maincont.getSwitchState()){
							updateContactItem.setContIsMainCont("1");
							for(int j = 0 ;j <tempLength ; j++){
								if(!contItemList.get(j).getContCode().equalsIgnoreCase(updateContactItem.getContCode())){									
									if(contItemList.get(i).getContIsMainCont().equals("1")){	
										contItemList.get(j).setContIsMainCont("0");
										if(contItemList.get(i).getContStatus().equals("0"))
											contItemList.get(i).setContStatus("2");
									}
								}
							}
						}else{
							updateContactItem.setContIsMainCont("0");
						}
					}
				}
			}
			// Reordering must come before setAdapter so the list shows the main contact first.
			resetContactItemsSort();
			setAdapter();
			editContAdapter.notifyDataSetChanged();
			result = true;
		}
		return result;
	}

	/**
	 * 将首要联系人移到列表首位
	 */
	void resetContactItemsSort(){
		int mainContIndex  = 0;
		int tempLength =  contItemList.size();
		for(int i = 0 ;i < tempLength ; i++){
			if(contItemList.get(i).getContIsMainCont().equals("1")){
				mainContIndex = i; break;
			}
		}
		if(mainContIndex >= 0 ){
			ContactItemCommon mainItem = contItemList.get(mainContIndex);
			contItemList.remove(mainContIndex);
			contItemList.add(0, mainItem);
		}
	}
	
	/**
	 * Requires a non-empty customer name and, when any contacts exist, at least one flagged main;
	 * a customer with no contacts passes.
	 */
	boolean checkData(){
		if(customerItem.getCustName().equals("")){
			showToast("公司名称不能为空！");
			return false;
		}else{
			boolean isExistMain = false;
			int tempLength =  contItemList.size();
			for(int i = 0 ;i < tempLength ; i++){
				if(contItemList.get(i).getContIsMainCont().equals("1")){
					isExistMain=true;
				}
			}
			if(contItemList.size() >0 ){
				if(!isExistMain){
					showToast("请设置其中一个联系人为首要联系人！");
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * @param infor
	 */
	void showToast(String infor){
		Toast.makeText(this, infor, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Writes the logo and each contact card attachment that has a file name: status "1" inserts,
	 * any other status updates. Any exception makes the result false, and the database is closed
	 * either way.
	 */
	boolean saveAttachToLocal(){
		boolean saveOk = true;
		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		try {
			if(!custAttachItem.getAttachName().equals("")){
				if(custAttachItem.getAttachStatus().equals("1"))
					Const.DBDAL.insertAttachment(sqliteDB, custAttachItem);
				else
					Const.DBDAL.updateAttachment(sqliteDB, custAttachItem);
			}
			if(contAttachItemList != null && contAttachItemList.size() >0 ){
				int tempLength = contAttachItemList.size();
				for(int i = 0 ; i < tempLength ; i++ ){
					AttachItemCommon contAttachItem = contAttachItemList.get(i);
					if(!contAttachItem.getAttachName().equals("")){
						if(contAttachItem.getAttachStatus().equals("1"))
							Const.DBDAL.insertAttachment(sqliteDB, contAttachItem);
						else
							Const.DBDAL.updateAttachment(sqliteDB, contAttachItem);
					}
				}
			}
		} catch (Exception e) {
			saveOk = false;
		}finally{
			sqliteDB.close();
		}
		return saveOk;
	}
	
	/**
	 * Starts one thread for the logo and one per contact card. Each uploads only when its mstatus
	 * is not "0" and it has a file name; on a reply of "1" it sets mstatus "0" in memory and in
	 * the database, so a later save skips it.
	 */
	void uploadAttachToCloud(){
		// The final local lets the logo thread keep this save's attachment, as each card thread
		// below keeps its own, whatever the form or onDestroy does to the field meanwhile.
		final AttachItemCommon logoAttachItem = custAttachItem;
		new  Thread(new Runnable() {
			public void run() {
				String  custAttachName = logoAttachItem.getAttachName();
				String  custAttachCode = logoAttachItem.getAttachCode();
				if(!logoAttachItem.getAttachMstatus().equals("0") && !custAttachName.equals("")){
					if( Const.NETMSGDAL.upLoadAttachToCloud(custAttachCode,custAttachName, logoAttachItem.getAttachType()).equals("1")){
						SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
						try {
							logoAttachItem.setAttachMStatus("0") ;
							Const.DBDAL.updateAttachmentMStatus(sqliteDB, custAttachCode, "0");
						} catch (Exception e) {
							Log.d("uploadAttachToCloud", "上传附件异常"+e.getMessage());
						}finally{
							sqliteDB.close();
						} 
					}
				}
			}
		}).start();
		if(contAttachItemList != null && contAttachItemList.size() >0 ){
			int tempLength = contAttachItemList.size();
			for(int i = 0 ; i < tempLength ; i++ ){
				// The final local lets each thread capture its own attachment.
				final AttachItemCommon contAttachItem = contAttachItemList.get(i);
				new  Thread(new Runnable() {
					public void run() {
						String contAttachName = contAttachItem.getAttachName();
						String contAttachCode  = contAttachItem.getAttachCode(); 
						if(!contAttachItem.getAttachMstatus().equals("0") && !contAttachName.equals("")){
							if( Const.NETMSGDAL.upLoadAttachToCloud(contAttachCode,contAttachName, contAttachItem.getAttachType()).equals("1")){
								SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
								try {
									contAttachItem.setAttachMStatus("0") ;
									Const.DBDAL.updateAttachmentMStatus(sqliteDB, contAttachCode, "0");
								} catch (Exception e) {
									Log.d("uploadAttachToCloud", "上传附件异常"+e.getMessage());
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
	 * Sends the saved customer by its local code, then reads the parsed reply from
	 * Const.DBDAL.getJSonDataEntity. Result 1 rewrites local codes through resetLocalDatas;
	 * another result or a failed send returns false with the upload layer's error text.
	 */
	boolean  uploadCustomerToPC(){
		boolean uploadOk = true;
		try {
			if(Const.DBDAL.upLoadCustomerInfor(customerItem.getCustCode())){
				JSonDataEntity cusSonEntity = Const.DBDAL.getJSonDataEntity();
				if(cusSonEntity !=  null){
					if(cusSonEntity.getResult() == 1){
						resetLocalDatas(cusSonEntity);
					}else{
						m_saveErrStr = Const.NETMSGDAL.getErrInfo();
						uploadOk = false;
					}
				}else{
					// A null reply still returns true but records the error text.
					m_saveErrStr = Const.NETMSGDAL.getErrInfo();
				}
			}else{
				uploadOk = false;
				m_saveErrStr = Const.NETMSGDAL.getErrInfo();
			}
		} catch (Exception e) {
			uploadOk =false;
			m_saveErrStr  =e.getMessage();
		}

		return uploadOk;
	}
	
	/**
	 * Inserts the customer, then each contact tagged with the customer's code, in one transaction;
	 * a contact whose code already exists is updated, otherwise inserted. A failed contact or
	 * customer insert skips setTransactionSuccessful, so endTransaction rolls everything back and
	 * false is returned.
	 */
	boolean saveCustomerToLocal(){
		boolean insertLocalOk = false;
		SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
		sqliteDB.beginTransaction();
		try {
			if( Const.DBDAL.insertCustomer(sqliteDB, customerItem) > 0 ){
				boolean inContOk = true;
				int tempLength = contItemList.size();
				for(int i =0 ;i < tempLength ; i ++ ){
					ContactItemCommon contactItem = contItemList.get(i);
					contactItem.setContCustCode( customerItem.getCustCode());
					boolean isContactExist = Const.DBDAL.isContactExist(sqliteDB, contactItem.getContCode());
					if(isContactExist){
						boolean updateContOk  =  Const.DBDAL.updateContact(sqliteDB, contactItem);
						if(!updateContOk){ inContOk = false;break;}
					}else{
						if(Const.DBDAL.insertContact(sqliteDB, contactItem) <= 0){
							inContOk = false;break;
						}
					}
				}
				if(inContOk){  
					sqliteDB.setTransactionSuccessful();
					insertLocalOk  =true;
				}else{
					insertLocalOk  =false;
				}
			}
		} catch (Exception e) {
			insertLocalOk = false;
		}finally{
			sqliteDB.endTransaction();
			sqliteDB.close();
		}
		return insertLocalOk;
	}
	
	/**
	 * 接收处理返回的结果数据
	 */
	Handler msgHander  = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				showToast((String)msg.obj);
				break;
			// 99 and 100 end the save and clear the form; 98 ends it but keeps the entered data so
			// the user can try again.
			case 99:
				mProgressDialog.dismiss();
				CommonUtil.disconnectNet();
				m_isSaving = false;
				showAlert((String)msg.obj);
				clearDatas();
				bt_addcust_save.setEnabled(true);
				break;
			case 100:
				mProgressDialog.dismiss();
				CommonUtil.disconnectNet();
				m_isSaving = false;
				showToast((String)msg.obj);
				clearDatas();
				bt_addcust_save.setEnabled(true);
				break;
			case 98:
				mProgressDialog.dismiss();
				CommonUtil.disconnectNet();
				m_isSaving = false;
				showAlert((String)msg.obj);
				bt_addcust_save.setEnabled(true);
				break;
			// 97 carries a list position as an Integer.
			case 97:
				final int  itemIndex = (Integer)msg.obj; 
				editContactItem(itemIndex);
				break;
			// 95 redraws the contact card from the cache folder under its stored name, without
			// resizing.
			case 95:
				Uri tempCardFileUri = Uri.parse(ImageCache.cachePath +File.separator+tempContPhotoName); 
				displayImage(20,tempCardFileUri,tempContPhotoName,true,false);
				break;
			}
		}
	}; 

	/**
	 * Replaces all entities with new empty ones; setAdapter must follow, or the list view would
	 * keep showing the old contacts.
	 */
	void clearDatas(){
		initiaItemCommon();
		setAdapter();
		et_addcust_cust.setText("");
		et_addcust_addr.setText("");
		et_addcust_tel.setText("");
		et_cont_mail.setText("");
		et_cont_name.setText("");
		et_cont_phone.setText("");
		et_cont_post.setText("");
		et_cont_qq.setText("");
		iv_addcust_photo.setImageResource(R.drawable.add_logo_bg);
		sw_cont_maincont.setSwitchState(false);
		m_saveErrStr = "";
		CommonUtil.hideKeyBoard(this);
	}
	
	/**
	 * @param cusSonEntity
	 */
	void resetLocalDatas(JSonDataEntity cusSonEntity ){
		List<HashMap<String, String>> list_mainValues = cusSonEntity.getMainValues();
		List<JSonDataItemValueEntity> list_itemValues = cusSonEntity.getItemValues();
		String returnCustCode="";
		if(list_mainValues !=null && list_mainValues.size() > 0){
			HashMap<String, String> mapMainValues = list_mainValues.get(0);
			returnCustCode  = mapMainValues.get("code");
		}
		if(!StringUtils.isBlank(returnCustCode)){
			SQLiteDatabase sqliteDB = Const.DBDAL.openDB();
			sqliteDB.beginTransaction();
			try {

				Const.DBDAL.updateCustomerCode(sqliteDB, returnCustCode,customerItem.getCustCode());
				// The customer, its attachments and each matched contact are set to status "0";
				// with a row {code: S1, mobilecode: m7}, local contact m7 is updated with S1.
				Const.DBDAL.updateCustomerStatus(sqliteDB, returnCustCode, "0");
				Const.DBDAL.updateAttachmentStatusByCustCode(sqliteDB, returnCustCode, "0");
				int tempLength = list_itemValues.size();
				for(int i =0  ;i < tempLength ; i ++ ){
					JSonDataItemValueEntity itemValue = list_itemValues.get(i);
					List<HashMap<String,String>> list_mapItemValues = itemValue.getValues();
					int tempMapItemLength = list_mapItemValues.size();
					for(int j = 0 ;j < tempMapItemLength ; j++){
						HashMap<String, String> mapItemValues = list_mapItemValues.get(j);
						String returnItemCode = "";
						if(mapItemValues.get("code") !=null )
							returnItemCode  = mapItemValues.get("code");
						String mobileItemCode ="";
						if(mapItemValues.get("mobilecode") !=null )
							mobileItemCode  = mapItemValues.get("mobilecode");
						int tempContLength =  contItemList.size();
						for(int k = 0 ;k < tempContLength ; k++){
							ContactItemCommon contactItem  = contItemList.get(k);
							if(contactItem.getContCode().equalsIgnoreCase(mobileItemCode) ){
								Const.DBDAL.updateContactCode(sqliteDB, returnItemCode, contactItem.getContCode(), returnCustCode);
								Const.DBDAL.updateContactStatus(sqliteDB, returnItemCode, "0");
							}
						}

					}
				}
				// Commits only when no step threw; any exception leaves the transaction
				// uncommitted and goes on to uploadCustomerToPC, which reports the upload failed.
				sqliteDB.setTransactionSuccessful();
			} catch (Exception e) {
				throw e;
			}finally{
				sqliteDB.endTransaction();
				sqliteDB.close();
			}
		}
	}
	
	/**
	 * 按按钮处理事件
	 */
	private class ButtonClick implements View.OnClickListener {
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.bt_addcust_return:
				CommonUtil.hideKeyBoard(AddCustomer.this);
				callBack();
				break;
			case R.id.bt_addcust_save:
				CommonUtil.hideKeyBoard(AddCustomer.this);
				callSaveCustomer();	
				break;
			case  R.id.iv_addcust_photo:
				CommonUtil.hideKeyBoard(AddCustomer.this);
				// The current logo code is copied so setPhotoToSaveObject updates the existing
				// logo attachment instead of making a new one.
				tempCustPhotoCode = custAttachItem.getAttachCode();
				callCameraManager(1);
				break;
			// The add-contact row and its button open the same dialog.
			case R.id.rl_addcust_addcont:
			case R.id.bt_addcust_addcont:
				CommonUtil.hideKeyBoard(AddCustomer.this);
				callAddContact();
				break;
			case R.id.iv_cont_card:
				CommonUtil.hideKeyBoard(AddCustomer.this);
				callCameraManager(2);
				break;
			// Cancel discards the panel edits; nothing is written to contItemList.
			case R.id.bt_cont_cancel:
				CommonUtil.hideKeyBoard(AddCustomer.this);
				in_contact_operate.setVisibility(View.INVISIBLE);
				closeAnimation();
				controlMainBgButtons(true);
				m_contViewStatus = 0;
				break;
			case R.id.bt_cont_confirm:
				CommonUtil.hideKeyBoard(AddCustomer.this);
				// The panel stays open when validation fails so the fields can be corrected.
				if(DealCacheContactInfor()){
					in_contact_operate.setVisibility(View.INVISIBLE);//隐藏布局
					closeAnimation();
					controlMainBgButtons(true);
				}
				break;
			}
		}
	}

		/**
		 * Back first closes an open contact panel without saving it; with the panel closed it
		 * finishes the activity unless a save is running. The key is consumed either way, and
		 * other keys get the default handling.
		 */
		@Override
		public boolean onKeyDown(int keyCode,KeyEvent event){
			boolean result = true;
			if(keyCode == KeyEvent.KEYCODE_BACK){
				boolean isExit = true;
				if(m_contViewStatus >0 ){ //放弃
					CommonUtil.hideKeyBoard(AddCustomer.this);
					in_contact_operate.setVisibility(View.INVISIBLE);//隐藏布局
					closeAnimation();
					controlMainBgButtons(true);
					m_contViewStatus = 0;
					isExit = false;
				}
				if(isExit && !m_isSaving) finish();
			}else{
				result = super.onKeyDown(keyCode, event);
			}
			return result;
		}

	/**
	 * 提示框
	 * @param alterInfor
	 */
		void showAlert(String alterInfor){
			AlertDialog.Builder builder = new AlertDialog.Builder(AddCustomer.this);
			builder.setIcon(0);
			builder.setTitle(R.string.str_tip);
			builder.setMessage(alterInfor);
			builder.setPositiveButton(R.string.str_confirm,new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}
			});
			builder.create().show();
		}

		/**
		 * 发送提示信息
		 */
		public void  sendMsg(String msgStr,int what) {
			if(!m_isDestory){
				Message msgObj = Message.obtain();
				msgObj.what = what;
				if(msgStr == null)
					msgObj.obj = "";
				else
					msgObj.obj = msgStr;
				msgHander.sendMessage(msgObj);
			} 
		}
}
