/*
 * Runs one background thread that downloads contact images into ImageCache. setDownloadSRC can be
 * called from any thread. It skips items that are already cached or that lack an ID or URL, and
 * puts the rest on a blocking queue capped at ten entries. run takes one item at a time and passes
 * it to doDownload, which fetches the URL over HTTP and caches the bytes under the item's image
 * name. The thread starts in the constructor, and onDestroy stops it by clearing the flag and
 * interrupting the blocked take.
 */
package kingdee.kis.crm.ctrl;

import android.net.Uri;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.gzit.utils.StringUtils;
import com.kingdee.emp.net.HttpRemoter;

import java.net.URI;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import kingdee.kis.crm.api.ImageCache;
import kingdee.kis.crm.entity.ImageDownCommon;

/**
 * @Description: 用于图片缓存用的 线程
 */
public class AsyncContactImages extends Thread {

	
	private final String TAG = "AsyncContactImages";
	
	/**
	 * Shared between callers of setDownloadSRC and the worker thread; LinkedBlockingQueue keeps
	 * offer, take and remove consistent across them.
	 */
	private BlockingQueue<ImageDownCommon> downloadQueue = new LinkedBlockingQueue<ImageDownCommon>();
	private boolean running = true;
		
	public AsyncContactImages() {
		this.setName("AsyncContactImages");
		this.start();
	}
	
	
	public void setDownloadSRC(List<ImageDownCommon> imageListItem){
		if(imageListItem != null)
		{
			for (ImageDownCommon imageItem : imageListItem) {
				try{
					// The cache is only consulted when an ID is present; a non-null Uri means the
					// image is already on disk, so the item is not queued. A failing lookup is
					// logged and the item falls through to the queue check.
					if(!StringUtils.isStickBlank(imageItem.getContImageID()))
					{
						Uri tempUri = ImageCache.getUriFromCache(imageItem.getContImageName());
						if(tempUri != null)
						{
							continue;
						}
					}
				}catch(Exception e){
					e.printStackTrace();;
					Log.d("setDownloadSRC",e.getMessage());
					
				}
				
	
				if(!StringUtils.isStickBlank(imageItem.getContImageID()) &&
						!StringUtils.isStickBlank(imageItem.getContImageUrl()) )
				{
					
					downloadQueue.offer(imageItem);
					
					// Keeps at most ten pending downloads by dropping the oldest entry after each
					// offer: with ten queued, an eleventh offer makes eleven and the head is
					// removed. The worker may take the head at the same moment, so remove can
					// throw NoSuchElementException, which is swallowed.
					if(downloadQueue.size()>10){
						try{
							downloadQueue.remove();
						}catch(Exception e){}
					}
					Log.i(TAG, "downloadQueue size:"+downloadQueue.size());
				}
			}
		}
	}
	
	public void onDestroy()
	{
		Log.i(TAG, "AsyncContactImages OnStop!");
		running = false;
		interrupt();
		downloadQueue.clear();
	}
	
	public void run()
	{
		while(running)
		{
			try {
				// take blocks until an item arrives; the interrupt from onDestroy wakes it with
				// InterruptedException, and the catch turns that into loop exit.
				ImageDownCommon ImageItem = downloadQueue.take();
				doDownload(ImageItem);
				
				if(this.isInterrupted())
				{
					return;
				}
			} catch (Exception e) {
				running = false;
			}
		}
		
		Log.i(TAG, "AsyncContactImages Thread stopped!");
	}

	private HttpClient m_httpclient;
	public void setupHttpClient( HttpClient httpclient){
		m_httpclient = httpclient;	
	}
	/**
	 * An HttpClient given to setupHttpClient takes precedence; otherwise each download uses the
	 * shared cloud remoter's client.
	 */
	public HttpClient getHttpClient() {
		if ( m_httpclient != null)
			return m_httpclient;
		
		return HttpRemoter.getCloudRemoter().getHttpClient();
	}

	public boolean doDownload(ImageDownCommon imageItem) {
		boolean result = true;
		HttpClient client = getHttpClient();
		
		try {
			URI logoURI = new URI(imageItem.getContImageUrl());
			HttpGet get = new HttpGet(logoURI);
			HttpResponse resp = client.execute(get);
			
			boolean blShouldSave = true;
			// A non-200 reply is aborted without reading its body, and nothing is cached.
			if ( resp.getStatusLine().getStatusCode() != 200) {
				get.abort();
				result= false;
			}
			else
			{
				long file_len = 0;
				// FILE-LEN, when present and non-empty, is the length the body must match; a
				// non-numeric value throws NumberFormatException, which the outer catch reports as
				// a failed download.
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
					// Without a usable FILE-LEN, bodies of ten bytes or fewer are rejected; with
					// one, the length must be exact, e.g. FILE-LEN 2048 with a 2000-byte body
					// returns false and caches nothing.
					if ( file_len == 0x00){
						if ( byte_array.length <= 10) {
							result = false;
							blShouldSave = false;
						}
					}
					else if ( file_len != byte_array.length){
						result = false;
						blShouldSave = false;
					}
					if (blShouldSave) {
						ImageCache.cache(imageItem.getContImageName(),byte_array);
					}
				}
				else
					result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();;
			Log.d("AsyncContactImages", "AsyncContactImages download failed:"+imageItem.getContImageUrl()+"message:"+e.getMessage());
			result = false;
		} 
		return result;
	}
	
}
