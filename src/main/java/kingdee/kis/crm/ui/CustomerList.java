/*
 * Shows the user's customers as a paged list read from the local SQLite store through Const.DBDAL,
 * with a search box, voice search, a zoomable customer picture, and buttons for adding a customer,
 * opening the left menu and starting a sync. queryData counts the matching rows and works out how
 * many pages of ten there are, then getItems reads one page on a new thread and hands it back
 * through sendMsg to msgHander, which reloads or extends the adapter on the UI thread. Scrolling
 * to the bottom asks for the next page. The adapter is given msgHander, so it can post messages
 * through the same handler. Views are looked up through the host activity, so onActivityCreated
 * must find them before listeners, adapter and query are set up.
 */
package kingdee.kis.crm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import java.util.ArrayList;
import java.util.List;

import kingdee.kis.crm.R;
import kingdee.kis.crm.adapter.CustomerListViewAdapter;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.api.ImageCache;
import kingdee.kis.crm.ctrl.AsyncCustomerImages;
import kingdee.kis.crm.ctrl.MyListView;
import kingdee.kis.crm.entity.AttachItemCommon;
import kingdee.kis.crm.entity.CustomerItemCommon;

/**
 * Fragment built with a LeftMenuFragment, which it later uses to start a sync.
 */
public class CustomerList extends Fragment {

    private  ViewFlipper mycust_logo_flipper;
    private   Button bt_mycust_newcust;
    private   Button bt_mycust_speak;
    private   Button bt_mycust_query;
    private   Button bt_mycust_navigation;
    private   EditText et_mycust_inputtext;
    private    MyListView lv_queryRresult; 
    private     View tv_msg;
    private   TextView tv_msgtxt;
    private   List<String> list_spec;

    private Button bt_tosynchro;
    /**
     * Number of rows matching m_queryStr, set by initiaCustomerRecordCount; if the count query
     * throws, the previous value stays.
     */
    private int recordCount =0;
    /**
     * Last page asked for by the scroll listener; queryData resets it to -1 so that page 1 of a
     * new query is not blocked.
     */
    private int prePage = -1;
    /**
     * Page cap: getItems refuses page 100 and above, and the scroll listener stops loading once
     * 990 rows are present.
     */
    private final int MAX_PAGE = 100;
    /**
     * Page count for recordCount, rounded up to whole pages of ten.
     */
    private int pageNum = 0;
    /**
     * Filter used by both the count query and the page query; only getQueryStr changes it.
     */
    private String m_queryStr = "";
   
    private RelativeLayout more_lay;
  
    private ListView  lv_SpeakSearch;

    LinearLayout ll_zoomlayout;
    private ImageView  iv_zoomin;
    String  tempCustPhotoName="";
  
    String  tempCustPhotoCode="";

    
    /**
     * True from zoomInShow until zoomOut; isCloseZoomin reads it together with the zoom layout's
     * visibility.
     */
    private  boolean is_zoom=false;
    private  Bitmap zoomBitmap=null;
   
    private Animation  animation;
    /**
     * Set in onDestroy so that sendMsg drops results from worker threads that finish after the
     * fragment is gone.
     */
    private boolean m_isDestory=false;
    
    private View  m_preSelView=null;// previously selected row
    private  CustomerListViewAdapter m_custlistAda;
    private AsyncCustomerImages imageController;
    private  LeftMenuFragment m_leftFrag=null;
 	
    /**
     * Keeps the left menu fragment so that the sync button can call into it.
     */
    public  CustomerList(LeftMenuFragment leftFrag){
    	m_leftFrag=leftFrag;
    }

    /**
     * Used when the system re-creates the fragment; Main then replaces it with one built with the
     * menu.
     */
    public  CustomerList(){
    }
 /**
  * Message codes for msgHander's switch. This class itself only sends the two list-load codes; the
  * others reach the handler from whoever holds msgHander, such as the adapter.
  */
 private static final int REFRESH = 97;
 private static final int REMOTESUCCESS = 98;
 private static final int REMOTEFAILURE = 99;
 private static  final int REMOTELOADAPPLISTSUCCESS = 100;
 private static final int REMOTEMORELISTSUCCESS = 200;
 private static final int SHOWLOGOPICTURE = 101;
 private static final int ENTERINFO = 94;
 private static final int SHOWMESSAGE = 96;
    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     
    	   // Inflated without a parent; the fragment manager attaches the returned view to the
    	   // container.
          return inflater.inflate(R.layout.customers_list, null);
    }
 

	@Override
	public void onResume() {
		 // Clears the destroyed flag and queries again on every resume, so customers added or
		 // edited in the activities started with request code 3 show up when the user returns.
		 m_isDestory=false;
		super.onResume();
		 // On first display this runs right after the query in onActivityCreated, so the list is
		 // loaded twice.
		 queryData();  
		
	}
    
    @Override
  	public void onActivityResult(int requestCode, int resultCode, Intent data) {
  		// Request code 1 belongs to the speech recognizer started by speakInput; results for code
  		// 3 (add and edit) are not read here, and onResume reloads the list instead.
  		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
  			
  			DealSpeakInput(data);
  		}
  		super.onActivityResult(requestCode, resultCode, data);
  	}
    
  	/**
  	 * Runs once the activity exists, because views are looked up through
  	 * getActivity().findViewById. The order matters: views first, then listeners on them, then the
  	 * adapter on the list view, and only then the query that fills the adapter. The host activity
  	 * must be Main for the cast that opens the left menu.
  	 */
  	public void onActivityCreated(Bundle savedInstanceState){
  		super.onActivityCreated(savedInstanceState);
  		  m_isDestory=false;
  		  initiaViewObjects();
  	    setCommonListener();
  	    initiaAsyncObjects();
  	    queryData();  
  	    ((Main)getActivity()).showLeft();
  	}
  	
  	 /**
  	  * Creates the list adapter with msgHander, then sets up the shared HTTP client used by
  	  * AsyncImageController: 3000 ms to connect and 5000 ms to read. The image controller is set
  	  * up last, because it needs both the list view and its adapter.
  	  */
  	 void  initiaAsyncObjects(){
    	 imageController = new AsyncCustomerImages();
    
    	 m_custlistAda= new CustomerListViewAdapter(getActivity(),msgHander);
    	 lv_queryRresult.setAdapter(m_custlistAda);
			
    	 HttpClient client=new DefaultHttpClient(); 
    	 HttpParams httpParams =client.getParams(); 
    	 HttpConnectionParams.setConnectionTimeout(httpParams,3000);
    	 HttpConnectionParams.setSoTimeout(httpParams,5000);
    	 AsyncImageController.setupHttpClient(client);
			imageController.setup(lv_queryRresult, m_custlistAda);
    	 
     }
    
    void  initiaViewObjects(){
      	
    	 bt_mycust_newcust=(Button)  getActivity().findViewById(R.id.bt_mycust_newcust);
    	 bt_mycust_speak=(Button)  getActivity().findViewById(R.id.bt_mycust_speak);
    	 bt_mycust_query=(Button)  getActivity().findViewById(R.id.bt_mycust_query);
    	 bt_mycust_navigation=(Button)  getActivity().findViewById(R.id.bt_mycust_navigation);
    	 
    	 bt_tosynchro=(Button)  getActivity().findViewById(R.id.bt_tosynchro);
    	 et_mycust_inputtext=(EditText)  getActivity().findViewById(R.id.et_mycust_inputtext);
    	 // The result list uses the platform list id but must be a MyListView.
    	 lv_queryRresult=(MyListView)  getActivity().findViewById(android.R.id.list);
    	 lv_SpeakSearch=(ListView)  getActivity().findViewById(R.id.lv_mycust_SpeakSearch);
    	 tv_msg=getActivity().findViewById(R.id.tv_msg);
    	 tv_msgtxt=(TextView)getActivity().findViewById(R.id.tv_msgtxt);
    	 more_lay = (RelativeLayout)getActivity().findViewById(R.id.need_more);
    	 // Stays hidden until a page after the first is loading.
    	 more_lay.setVisibility(View.GONE);
    	 
    	 ll_zoomlayout=(LinearLayout)getActivity().findViewById(R.id.ll_zoomin);
    	 iv_zoomin=(ImageView)getActivity().findViewById(R.id.iv_zoomin);
    	 mycust_logo_flipper=(ViewFlipper)getActivity().findViewById(R.id.mycust_logo_flipper);
    	 
     }
     
     /**
      * Each button gets its own ButtonClick, which picks the action by view id.
      */
     void  setCommonListener(){
    	 bt_mycust_newcust.setOnClickListener(new ButtonClick());
    	 bt_mycust_speak.setOnClickListener(new ButtonClick());
    	 bt_mycust_query.setOnClickListener(new ButtonClick());
    	 bt_mycust_navigation.setOnClickListener(new ButtonClick());
    	 bt_tosynchro.setOnClickListener(new ButtonClick());
    	 
    	     
    	 et_mycust_inputtext.setOnFocusChangeListener(new  View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Leaving the search box counts as submitting it: the query is re-read and
					// run.
					if(hasFocus==false){

						getQueryStr();
         				 CommonUtil.hideKeyBoard(getActivity());
         					  queryData();
            	   }
					
				}});
    	 
    	  et_mycust_inputtext.setOnKeyListener(new  View.OnKeyListener(){
        	  
        		 public boolean onKey(View v, int keyCode, KeyEvent event) { 
        	        	boolean bRet =false;
        	        	// Only key-up is handled, so each press acts once.
        	        	if (event.getAction() == KeyEvent.ACTION_UP) {//KeyEvent.ACTION_UP
        	        		 if (keyCode == KeyEvent.KEYCODE_ENTER){ 
        	        			 CommonUtil.hideKeyBoard(getActivity());
        	        			 getQueryStr();
                   				  queryData();
        	        			 bRet =  true;} 
        	        		 else if(keyCode == KeyEvent.KEYCODE_BACK){
             				 // Returning false lets the activity handle back.
             				 bRet= false; 
             			 }
        	        		
             			else{
                 			// For any other key the text is re-read; only when the cleaned text
                 			// has become empty is the full list reloaded. This means clearing the
                 			// box restores the list without pressing Enter. The key event is never
                 			// consumed here.
                 			getQueryStr();

                 				if(m_queryStr.equals("")){
                 					 CommonUtil.hideKeyBoard(getActivity());
                     				  queryData();
                 				 } 
                 			 bRet= false; 
                 			}
        	        		 
        	        	}
        	        	return bRet;
        	        }
             });
        	   
    	 iv_zoomin.setOnClickListener(new ButtonClick());
  
    	 setListViewItemListener();
    	 setListViewScrollListener() ;
    	 
    	 // Any touch on the logo flipper closes the zoomed picture; returning false lets the touch
    	 // carry on to other handlers.
    	 mycust_logo_flipper.setOnTouchListener( new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					zoomOut();
					
					
					return false;
				}
			});
  
     }
     
     /**
      * Reads the box and passes it through CommonUtil.dealSpicalChar before it is used in queries.
      */
     void  getQueryStr(){
    	 m_queryStr =et_mycust_inputtext.getText().toString();
    	 m_queryStr =CommonUtil.dealSpicalChar(m_queryStr);
        
     }
     
     /**
      * The bitmap is detached from the ImageView before it is recycled, so the view never draws a
      * recycled bitmap. The field keeps the recycled object, and later checks rely on isRecycled.
      */
     void  zoomOut(){
    	  is_zoom =false;
			ll_zoomlayout.setVisibility(View.INVISIBLE);
			iv_zoomin.setImageBitmap(null);
			if(zoomBitmap!=null&&!zoomBitmap.isRecycled()){
				zoomBitmap.recycle();
				}
			closeZoomAnimation();
			
     }
     
     /**
      * Returns false when it used the call to close an open zoom, and true when there was nothing
      * to close.
      */
     public boolean  isCloseZoomin(){
    	 boolean ret=true;
    	 if(ll_zoomlayout.getVisibility()==View.VISIBLE&&is_zoom){
    		 zoomOut();
    		 ret=false;
    		 }
    	 return ret;
     }
    
     /**
      * Acts only when the attachment code is not empty. It looks up a cached file for the
      * attachment name and ignores lookup errors, so a picture that is not cached simply shows
      * nothing.
      */
     void logoPictureZoomIn(AttachItemCommon attItem){
    	 
     	if(!attItem.getAttachCode().equals("")){
     			Uri tempFileUri=null;
     			try{
     				tempFileUri=ImageCache.getUriFromCache(attItem.getAttachName());
     			}catch(Exception ex){	
     			}
     			
     			if(tempFileUri!=null){
     					zoomInShow(tempFileUri);
     				return;
     			 }
     		    }
     }
     
     /**
      * Clears the old image first. The layout and animation appear only if the file decodes to a
      * bitmap; decode errors are swallowed.
      */
     void zoomInShow(Uri  tempFileUri){
    	 try{
    		
					is_zoom=true;
					
					iv_zoomin.setImageBitmap(null);
					zoomBitmap=BitmapFactory.decodeFile(tempFileUri.getPath()); 
					if(zoomBitmap!=null){
						iv_zoomin.setImageBitmap(zoomBitmap);
						ll_zoomlayout.setVisibility(View.VISIBLE);
						 showZoomAnimation();
					}
    			
    	 }
    	 catch(Exception ex){
    		
    	 }
     }
     
     /**
      * The animation is kept in a field so that closeZoomAnimation and onDestroy can cancel it.
      * The flipper runs while it plays and stops in onAnimationEnd.
      */
     void  showZoomAnimation(){
		
	    	   animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_rotate); 
	    	   animation.reset();
	    	   animation.setAnimationListener(new Animation.AnimationListener() {  
	                @Override  
	                public void onAnimationStart(Animation animation) {  
	               }  
	                  
	                @Override  
	                public void onAnimationRepeat(Animation animation) {  
	                      
	                }  
	                  
	                @Override  
	                public void onAnimationEnd(Animation animation) {  
	               
	                	mycust_logo_flipper.stopFlipping(); 
	                }  
	            });  
	    	    
	    	   mycust_logo_flipper.startFlipping();
	           mycust_logo_flipper.startAnimation(animation);   
	           
	      
         }
     
         /**
          * Cancels the zoom animation if one was ever loaded and stops the flipper.
          */
         void  closeZoomAnimation(){
        	 if(animation != null)
        	 	animation.cancel();
	         mycust_logo_flipper.stopFlipping(); 
	         
         }

         void  setListViewItemListener(){
        	 
        	//Speek
        	 lv_SpeakSearch.setCacheColorHint(0); 
        	    
        	 // Picking a voice result switches back to the result list, puts the chosen phrase in
        	 // the box and runs the search.
        	 lv_SpeakSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						
					    lv_SpeakSearch.setVisibility(View.GONE);
		    	        lv_queryRresult.setVisibility(View.VISIBLE);
		    	        
						et_mycust_inputtext.setText(list_spec.get(position));
						searchQuery();
					}
				});
        	 //Query 
        	 lv_queryRresult.setCacheColorHint(0); 
        	   
			// Moves the highlight from the previously selected row to this one, then opens the
			// editor.
			lv_queryRresult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					
					if(m_preSelView!=null){
						m_preSelView.setBackgroundResource(R.drawable.list_row_bg);
					}
                    m_preSelView=view;
					m_preSelView.setBackgroundResource(R.drawable.list_row_sel_bg);
					
					 // Subtracts one to turn a list position into an adapter index, so position 1
					 // opens item 0; this assumes one row sits before the adapter's first item.
					 callToEditDetail(position-1);
					 
				}

			
				
			});
			

			
         }
       
         /**
          * Passes only the customer code to EditCustomer; request code 3 is shared with
          * AddCustomer.
          */
         void  callToEditDetail(int position){

        	    	CustomerItemCommon  custItem=m_custlistAda.getItem(position);
  				 	Intent  editIntent = new Intent(getActivity(),EditCustomer.class);
  				    editIntent.putExtra("custcode",custItem.getCustCode());
  				    custItem.imageBitmap=null;//不回传Bitmap
  				    startActivityForResult(editIntent,3);
         }

        
         void  setListViewScrollListener(){
        	 // Besides paging, scrolling drops the highlight, because the ListView reuses row
        	 // views and the stored view may come to show another customer.
        	 lv_queryRresult.setOnScrollListener(new AbsListView.OnScrollListener(){
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						
						 if(m_preSelView!=null){
							 
								m_preSelView.setBackgroundResource(R.drawable.list_row_bg);
								m_preSelView=null;
						 	}
						 
					   // Turns the loaded row count into a page count: 20 rows give 2, and 25 rows
					   // give 2 plus 1 = 3.
					   int curpage = (totalItemCount)/Const.PAGESIZE; //加载更多后页面数显示
		                   if((totalItemCount)%Const.PAGESIZE>0){ 
		                   	curpage=curpage+1;
		                   }
		                   
						 // Loads more only when the last row is visible.
						 if((firstVisibleItem+visibleItemCount)>=totalItemCount){
						 		// At MAX_PAGE * 10 - 10 = 990 rows or more, nothing more is
						 		// loaded.
						 		if( totalItemCount >= MAX_PAGE * Const.PAGESIZE - Const.PAGESIZE ){
								} else if( curpage!=0  && curpage < pageNum &&curpage!=prePage) { //每页显示10个
									
									// onScroll fires many times while the bottom is visible;
									// remembering the page means that page is requested only once
									// until the row count changes.
									prePage = curpage;
									getItems( curpage );
								}
						 }
					}

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Redraws the rows once scrolling stops.
						if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){ 
							m_custlistAda.notifyDataSetChanged(); 
							} 
					}
         	 });
         }
         
         
         /**
          * Opens a connection for this count alone and always closes it in finally. It runs on the
          * calling thread, which is the UI thread when called from queryData.
          */
         void  initiaCustomerRecordCount(){//Query count
        	 SQLiteDatabase sqliteDB=Const.DBDAL.openDB();
     				try {
                    	             
     					    recordCount=Const.DBDAL.getCustomerInforsCount(sqliteDB,m_queryStr);
     					    
     					
     				} catch (Exception e) {
     					Log.d("GetcustomerInfor", e.getMessage());
     				}finally{
     					sqliteDB.close();
     				}
         }
 
 
         /**
          * Does nothing until Const.DBDAL has been set up. Rounds the count up to pages: 23 rows
          * give 23/10 = 2 pages, and the remainder of 3 makes it 3. It then always loads page 0.
          */
         public void queryData() {
         	if(Const.DBDAL ==null )//如果数据库类没有初始化，不进行查询操作
         		return;
         	prePage = -1;
         	tv_msg.setVisibility(View.GONE);
         	initiaCustomerRecordCount();
       
         	pageNum=recordCount/Const.PAGESIZE;
         	if(recordCount%Const.PAGESIZE!=0)
         		pageNum++;
         	    getItems(0);  
             } 
         
         /**
          * Runs on the worker thread started by getItems. Each call opens its own connection. If
          * the query throws, it returns an empty list, which shows the no-data message.
          */
         List<CustomerItemCommon>   getCustomerItemCommons(int  currPage){
        	 SQLiteDatabase sqliteDB=Const.DBDAL.openDB();
        	 List<CustomerItemCommon> tempCustList=new ArrayList<CustomerItemCommon>();
        	 try{
        			 tempCustList=Const.DBDAL.getCustomerInforsToShow(sqliteDB,m_queryStr,currPage);
        	 }catch(Exception e){
 					Log.d("GetcustomerInfor", e.getMessage());
 				}finally{
 					sqliteDB.close();
 				}
        
        	 return  tempCustList;
         }
         
         
         
         /**
          * Page 0 is always allowed, even when pageNum is 0, so an empty result still reaches the
          * handler and shows the no-data message. Later pages must be below both pageNum and
          * MAX_PAGE. Page 0 replaces the list, and any other page is appended while more_lay is
          * shown.
          */
         public void getItems(final int  curPage) {
         	
     		if( curPage >= MAX_PAGE ){
     			return;
     		}else if( curPage != 0 && curPage >= pageNum )
     			return;
     		
     		if( curPage == 0 ){ 
     			more_lay.setVisibility(View.GONE);
     			 // Each call starts a new thread and nothing cancels earlier ones, so results are
     			 // applied in the order the handler receives them.
     			 Thread thread = new Thread(){
                	 
      				@Override
      				public void run() {
      					sendMsg(getCustomerItemCommons(0), REMOTELOADAPPLISTSUCCESS);
      				}
      			}; 
      			thread.start();
     			
     		}else{
     			more_lay.setVisibility(View.VISIBLE);
     			Thread thread = new Thread(){
                	 
     				@Override
     				public void run() {
     					sendMsg(getCustomerItemCommons(curPage), REMOTEMORELISTSUCCESS);
     				}
     			}; 
     			thread.start();
     			
     		}
     	}
         
     	 void  callSynchro(){
       		 
      		// Hands the sync request to the left menu fragment with the argument "1".
      		m_leftFrag.callSynchro("1");
      		
      	 }
         /**
          * Uses request code 3, whose result is not read; onResume reloads the list when the user
          * returns.
          */
         void  callAddCustomer(){
             Intent  addCustIntent = new Intent(getActivity(),AddCustomer.class);
         	 startActivityForResult(addCustIntent,3);
        }
         
  		private void searchQuery(){
  			getQueryStr();
  		 	queryData();  
 		} 
      
        /**
         * Launches the recognizer with request code 1, the code onActivityResult checks for. If
         * CommonUtil.isAllowSpeak refuses, a toast is shown instead.
         */
        void speakInput() {
         	  
     		if (CommonUtil.isAllowSpeak(getActivity())) {
     			 Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
     			 intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
     			 intent.putExtra(RecognizerIntent.EXTRA_PROMPT, this.getResources().getString(R.string.str_speack_input_tip));
     			 startActivityForResult(intent, 1);  	
     		}
     		else{
     			Toast.makeText(getActivity(), this.getResources().getString(R.string.str_speack_input_error), Toast.LENGTH_SHORT).show(); 
     		 }	
     	}
          
     	/**
     	 * Swaps the result list for a list of recognized phrases. list_spec is kept so that the
     	 * item click can read the chosen phrase by position.
     	 */
     	public void DealSpeakInput(Intent data) {
     	   
     		lv_SpeakSearch.setVisibility(View.VISIBLE);
	        lv_queryRresult.setVisibility(View.GONE);
 	 		list_spec =data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
 	 		lv_SpeakSearch.setAdapter(new ArrayAdapter<String>(getActivity(), 	android.R.layout.simple_list_item_1, list_spec));
     	}
     	
     
     	
     	void  showToast(String msg){
     		   Toast.makeText(getActivity(), msg,Toast.LENGTH_SHORT).show();
     	   }
     	
     
      /**
       * One listener shared by all buttons and the zoomed image, dispatching on view id.
       */
      private class ButtonClick implements View.OnClickListener{
 		 @Override
 		 public void onClick(View v) {
 		 	switch(v.getId()){
		 		case R.id.iv_zoomin:
		 				zoomOut();
		 		       break;
 		 		case R.id.bt_mycust_navigation:
 		 		           CommonUtil.hideKeyBoard(getActivity());
 		 				   ((Main)getActivity()).showLeft();
 		 			       break;
 		 			    		
 		 		case R.id.bt_mycust_newcust:
     		    		  CommonUtil.hideKeyBoard(getActivity());	 				 				 
 				    	  callAddCustomer();
			 		      break;
				case R.id.bt_mycust_query:
					      
						  CommonUtil.hideKeyBoard(getActivity());	 					        
                           searchQuery();
 					       break;
 					       
 				case R.id.bt_mycust_speak:
 					      CommonUtil.hideKeyBoard(getActivity());
 					      speakInput();
 					      break;

 				case R.id.bt_tosynchro:
 					      
 					      callSynchro();
 					      break;
 		 		}
 		 	}	
 		}
      
      
      /**
       * Called from worker threads. It reuses a pooled Message and posts nothing once the fragment
       * is destroyed, so the handler does not touch views that are gone.
       */
      public  void  sendMsg(Object obj, int what) {
    		if ( !m_isDestory ){
    			Message msgObj = Message.obtain();
    			msgObj.what = what;
    			msgObj.obj = obj;
    			msgHander.sendMessage(msgObj);
    		}
    	}
      
      /**
       * Created in a field initializer, so it is bound to the looper of the thread that constructs
       * the fragment; all list and view updates happen there. Messages with a null obj are
       * ignored.
       */
      public Handler msgHander = new Handler(){
  		@Override
  		public void handleMessage(Message msg) {
  			switch(msg.what){
  				case REFRESH:
  					queryData();
  					break;
  				case REMOTELOADAPPLISTSUCCESS: {
  					if(msg.obj != null)
  						remoteLoadAppList(msg.obj);
  					}
  					break;
  				case REMOTEMORELISTSUCCESS:{
  					if(msg.obj != null){
  						remoteMoreList(msg.obj);
  						// The loading row is hidden only after the page has been appended.
  						more_lay.setVisibility(View.GONE);
  					}
  					}
  					break;
  					
  				case REMOTESUCCESS: {
  						if(msg.obj != null){
  							showAlert( (String)msg.obj );
  						}
  					}
  					break;
  				
  				case SHOWMESSAGE: {
  						if(msg.obj != null){
  							Toast.makeText(getActivity(), 
								(String)msg.obj, Toast.LENGTH_SHORT).show();
  						}
  					}
  				    break;
  					
  				case ENTERINFO: {
  					if(msg.obj != null){
  						// The Integer in obj is used as an adapter index directly, without the
  						// minus one applied to list clicks.
  						int position =(Integer) msg.obj;
  						callToEditDetail(position);
  					}
  				    }
  					break;
  				case REMOTEFAILURE: {//操作失败提示
  					if(msg.obj != null){
  						Toast.makeText(getActivity(), 
  							(String)msg.obj, Toast.LENGTH_SHORT).show();
  					}
  					}
  					break;
  					
  				case SHOWLOGOPICTURE:{
  					if(msg.obj != null){
  						// Builds an attachment from the customer's picture file name and image id
  						// at the given adapter index, then opens the zoomed picture.
  						int logoPosition =(Integer) msg.obj;
  						CustomerItemCommon custItem=m_custlistAda.getItem(logoPosition);
  						
  						 AttachItemCommon  tempCommon = new AttachItemCommon();
       					 tempCommon.setAttachName(custItem.getCustPicFileName());
       					 tempCommon.setAttachCode(custItem.getCustImageID());
       					 logoPictureZoomIn(tempCommon);
  					}
  					}
  					break;	
  			}
  		}
  	};
  		
      /**
       * The confirm button has an empty handler, so the dialog just closes; icon 0 means no icon.
       */
      void showAlert(String alertInfor) {
 		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
 		builder.setIcon(0);
 		builder.setTitle(R.string.str_tip);
 		builder.setMessage(alertInfor);
 		builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int whichButton) {

 		           }
 		});
 		
 		builder.create().show();
 	}
      @Override
      public void onDestroy() {
    	    // The flag is set first, so worker threads that finish during teardown post nothing.
    	    m_isDestory=true;
    	    if (imageController != null)
    	        imageController.onDestroy();
 
    	    if(  list_spec != null)
    	    	list_spec.clear();
    	    if(zoomBitmap != null && !zoomBitmap.isRecycled())
   			zoomBitmap.recycle();
    		if(animation != null) {
    			animation.cancel();
    			animation = null;
    		}
    		super.onDestroy();  
    	}
   	

   	    /**
   	     * An empty page shows the no-data message and appends nothing. New rows go to the image
   	     * controller only when Const.ISLOADIMAGE is set.
   	     */
   	    private void remoteMoreList(Object objList){
   		   tv_msg.setVisibility(View.GONE);
	       List<CustomerItemCommon>  datalist=(List<CustomerItemCommon>)objList;
	       if(datalist.size()< 1){
	    	   setNoDataMsg();
	       }
	       
	       
	       m_custlistAda.addAll(datalist);
	        
	       if(Const.ISLOADIMAGE)
	    	   imageController.onMore(datalist);
        }
        
   	    /**
   	     * Replaces the whole adapter content with page 0 and, if images are enabled, lets the
   	     * image controller start over.
   	     */
   	    private void remoteLoadAppList(Object objList){
   	    	
   	    	tv_msg.setVisibility(View.GONE);
 	    	List<CustomerItemCommon> datalist=(List<CustomerItemCommon>)objList;
 	        if(datalist.size()< 1){
 	        	setNoDataMsg();
 	    	  }
 	           m_custlistAda.reload(datalist);
 	           if(Const.ISLOADIMAGE)
 	           imageController.onRefresh(datalist);
         }
   	    
   	    /**
   	     * With a blank query, the list is empty because nothing is stored, so the sync button is
   	     * offered. With a search term, a no-match message is shown and the button is hidden,
   	     * though it keeps its space.
   	     */
   	    void setNoDataMsg(){
   	    	   if(StringUtils.isBlank(m_queryStr)){
			       	    tv_msgtxt.setText(R.string.str_mycust_nodata);
			       	    bt_tosynchro.setVisibility(View.VISIBLE);
		       	    }
		       	    else{
		       	    	 tv_msgtxt.setText(R.string.str_mycust_nosearchdata);
		       	    	 bt_tosynchro.setVisibility(View.INVISIBLE);
		       	    	}
		        tv_msg.setVisibility(View.VISIBLE);
   	    }
}
