/*
 * Runs a background thread that loads customer logos for a ListView, first from the on-disk
 * ImageCache and otherwise over HTTP. onRefresh and onMore walk the given items. Items that
 * already have a bitmap or a cached file get an immediate row refresh, and the rest with an ID and
 * URL are marked isLogoLoading and queued, at most ten at a time. run takes one item at a time,
 * downloads and decodes it, clears the loading flag and asks notifyLogoReady to repaint if the
 * item is on screen. setup must supply the ListView and adapter before items are passed in,
 * because every notify reads them; onDestroy ends the thread.
 */
package kingdee.kis.crm.ctrl;

import android.util.Log;
import android.widget.ListView;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.gzit.utils.StringUtils;
import com.kingdee.emp.net.HttpRemoter;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import kingdee.kis.crm.adapter.CustomerListViewAdapter;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.api.ImageCache;
import kingdee.kis.crm.entity.CustomerItemCommon;

/**
 * @Description: 用于图片缓存用的 线程
 */
public class AsyncCustomerImages extends Thread {

	
	private final String TAG = "AsyncCustomerImages";
	private ListView listview;
	private CustomerListViewAdapter adapter;
	
	private BlockingQueue<CustomerItemCommon> downloadQueue = new LinkedBlockingQueue<CustomerItemCommon>();
	private boolean running = true;
		
	public AsyncCustomerImages() {
		this.setName("AsyncCustomerImages");
		this.start();
	}
	
	public void setup( ListView view,CustomerListViewAdapter adapter)
	{
		listview = view;
		this.adapter = adapter;
	}
	
	/**
	 * Clears pending downloads first so items from the previous list are not fetched after the
	 * list is replaced, then queues the new items.
	 */
	public void onRefresh(List<? extends CustomerItemCommon> headers)
	{
		downloadQueue.clear();
		onMore(headers);

	}
	
	public void onMore(List<? extends CustomerItemCommon> headers){
		if(headers != null)
		{
			for (CustomerItemCommon cItem : headers) {
				try{
					if(cItem.imageBitmap != null)
					{
						notifyLogoReady(cItem);
						continue;
					}
					
					if(!StringUtils.isStickBlank(cItem.imageID))
					{
						// Looks for the file named by getCustPicFileName under
						// ImageCache.cachePath and decodes it with 66 by 66 as the size arguments,
						// the same call doDownload makes after caching.
						cItem.imageBitmap = CommonUtil.getSmallBitmapFromFile(ImageCache.cachePath+File.separator+cItem.getCustPicFileName(),Const.SMALLLOGO_WIDTH,Const.SMALLLOGO_HEIGHT);
						if(cItem.imageBitmap != null)
						{
							notifyLogoReady(cItem);
							continue;
						}
					}
				}catch(Exception e){
					e.printStackTrace();;
					Log.d("onMore",e.getMessage());
					
				}
				
				if(!StringUtils.isStickBlank(cItem.imageID) &&
						!StringUtils.isStickBlank(cItem.imageUrl) )
				{
					cItem.isLogoLoading = true;
					
					downloadQueue.offer(cItem);
					
					// Caps the queue at ten by dropping the oldest entry, which is then no longer
					// shown as loading; a concurrent take can empty it first, so the remove
					// exception is ignored.
					if(downloadQueue.size()>10){
						try{
							downloadQueue.remove().isLogoLoading = false;
						}catch(Exception e){}
					}
					Log.i(TAG, "downloadQueue size:"+downloadQueue.size());
				}
			}
		}
	}
	
	public void onDestroy()
	{
		running = false;
		interrupt();
		downloadQueue.clear();
	}
	
	public void run()
	{
		while(running)
		{
			try {
				CustomerItemCommon cItem = downloadQueue.take();
				doDownload(cItem);
				// The flag is cleared and the row refreshed whether or not the download succeeded,
				// so a failed item stops showing as loading and keeps a null bitmap.
				cItem.isLogoLoading = false;
				notifyLogoReady(cItem);
				
				if(this.isInterrupted())
				{
					return;
				}
			} catch (Exception e) {
				running = false;
			}
		}
		
		Log.i(TAG, "AsyncCustomerImages Thread stopped!");
	}
	
	
	private void notifyLogoReady(CustomerItemCommon cItem)
	{
		// Only visible rows are checked: with positions 5 to 12 on screen, an item at 20 causes no
		// refresh. A match by imageID posts notifyDataSetChanged to the UI thread, because this
		// also runs on the worker thread; one refresh redraws every row, so the scan stops at the
		// first match.
		int begin =listview.getFirstVisiblePosition();
		int end =listview.getLastVisiblePosition();
		for(int i=begin; i<=end; i++)
		{
			Object item = null;
			try{
				// Errors from getItemAtPosition are ignored and that row is skipped.
				item = listview.getItemAtPosition(i);
			}catch(Exception e){}
			if(item!=null && cItem.imageID.equals(((CustomerItemCommon)item).imageID))
			{
				listview.post(new Runnable() {
			            public void run() {
			            	adapter.notifyDataSetChanged();
			            }
			    });
				break;
			}
		}
	}
		
	private HttpClient m_httpclient;
	public void setupHttpClient( HttpClient httpclient){
		m_httpclient = httpclient;
	}
	public HttpClient getHttpClient() {
		if ( m_httpclient != null)
			return m_httpclient;
		
		return HttpRemoter.getCloudRemoter().getHttpClient();
	}
	
	public boolean doDownload(CustomerItemCommon cItem)
	{
		boolean result = true;
		HttpClient client = getHttpClient();
		
		try {
			URI logoURI = new URI(cItem.imageUrl);
			HttpGet get = new HttpGet(logoURI);
			HttpResponse resp = client.execute(get);
			
			boolean blShouldSave = true;
			// A non-200 reply is aborted unread and marked as not to be saved.
			if ( resp.getStatusLine().getStatusCode() != 200) {
				get.abort();
				blShouldSave = false;
				result = false;
			}
			else
			{
				long file_len = 0;
				if (resp.getHeaders("FILE-LEN").length>0)
				{
					String fLenStr = resp.getHeaders("FILE-LEN")[0].getValue();
					if(!fLenStr.equals("")){
						file_len = Long.parseLong(fLenStr);
					}
				}
				byte[] byte_array = EntityUtils.toByteArray(resp.getEntity());
				if (byte_array != null  &&  byte_array.length >0)
				{
					// Without a usable FILE-LEN, ten bytes or fewer is rejected; otherwise the
					// length must match exactly, e.g. FILE-LEN 500 with 480 bytes clears the
					// bitmap and returns false.
					if ( file_len == 0x00){
						if ( byte_array.length <= 10) {
							result = false;
							blShouldSave = false;
						}
					}
					else if ( byte_array.length != file_len){
						result = false;
						blShouldSave = false;
					}
					if (blShouldSave) {
						ImageCache.cache(cItem.getCustPicFileName(),byte_array);
						// Decoding right after caching stores the bitmap on the item, so a later
						// onMore pass sees a non-null bitmap and only refreshes the row.
						cItem.imageBitmap = CommonUtil.getSmallBitmapFromFile(ImageCache.cachePath+File.separator+cItem.getCustPicFileName(),Const.SMALLLOGO_WIDTH,Const.SMALLLOGO_HEIGHT);
						result = true;
					}
					else
						cItem.imageBitmap = null;
				}
				else {
					cItem.imageBitmap = null;
					result = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();;
			Log.d("AsyncCustomerImages", "AsyncCustomerImages download failed:"+cItem.imageUrl+"message:"+e.getMessage());
			result = false;
		}
		
		return result;
	}
}
