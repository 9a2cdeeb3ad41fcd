/*
 * Runs a background thread that fetches the image and audio attachments of follow-up items shown
 * in a ListView, checking ImageCache and AudioCache on disk before the network. onMore checks each
 * item's bitmap and audio Uri, loads them from the caches when an ID is set, and refreshes rows
 * that are ready. Items still missing something that has a URL are flagged as loading and queued,
 * at most ten. run downloads the image and then the audio of each item it takes. setAudioDuration
 * prepares a MediaPlayer to read the clip length before the audio row is refreshed. setup must
 * provide the ListView and adapter first, because every notify method reads them.
 */
package kingdee.kis.crm.ctrl;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ListView;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.gzit.utils.StringUtils;
import com.kingdee.emp.commons.AsyncImageController;
import com.kingdee.emp.net.HttpRemoter;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import kingdee.kis.crm.api.AudioCache;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.api.ImageCache;
import kingdee.kis.crm.entity.FollowupItemCommon;

/**
 * @Description: 用于图片缓存*/
public class AsyncFollowupAttachs extends Thread {

	
	private final String TAG = "AsyncFollowupAttachs";
	private ListView listview;
	private AsyncImageController.ImageAdatper<?> adapter;
	
	private BlockingQueue<FollowupItemCommon> downloadQueue = new LinkedBlockingQueue<FollowupItemCommon>();
	private boolean running = true;
		
	public AsyncFollowupAttachs() {
		this.setName("AsyncFollowupAttachs");
		this.start();
	}
	
	public void setup( ListView view,AsyncImageController.ImageAdatper<?> adapter)
	{
		listview = view;
		this.adapter = adapter;
	}
	
	public void onRefresh(List<? extends FollowupItemCommon> headers)
	{
		downloadQueue.clear();
		onMore(headers);

	}
	
	public void onMore(List<? extends FollowupItemCommon> headers){
		if(headers != null)
		{
			for (FollowupItemCommon item : headers) {
				
				// Both flags start true, so an item with no imageID or no audioID counts as done
				// for that part; a flag turns false only when an ID exists but the cached file
				// could not be loaded.
				boolean isImageLoaded = true;
				boolean isAudioLoaded = true;
				
				try{
					if(item.imageBitmap == null)
					{
						//先从SD卡中去图片文件
						if(!StringUtils.isStickBlank(item.imageID)) {
							item.imageBitmap = CommonUtil.getSmallBitmapFromFile(ImageCache.cachePath+File.separator+item.getFollowImageName(),Const.SMALLFOLLOWIMAGE_WIDTH,Const.SMALLFOLLOWIMAGE_HEIGHT);
							if(item.imageBitmap != null){
								notifyImageReady(item);
							}
							else
								isImageLoaded = false;
						}
					}
					else {
						//如果item中已有图片，只需通知刷新显示。
						notifyImageReady(item);
					}
					
					//音频和图片的逻辑一致
					if(item.audioUri == null){
						if(!StringUtils.isStickBlank(item.audioID)){
							
							item.audioUri = AudioCache.getUriFromCache(item.getFollowAudioName());
							if(item.audioUri != null){
								// The duration is read only while the item's duration string is
								// empty, because each read prepares a MediaPlayer on the file.
								if(item.getAudioDuration().equals("")){
									setAudioDuration(item);
								}
							}
							else
								isAudioLoaded = false;
						}
					}
					else {
						//如果item中已有音频，仅在缺少播放时长时设置一下。
						if(item.getAudioDuration().equals("")){
							setAudioDuration(item);
						}
					}
				}catch(Exception e){
					e.printStackTrace();;
					Log.d("onMore",e.getMessage());
					
				}
				
				// && binds tighter than ||, so an item is skipped when both parts are loaded, or
				// when it has neither an image URL nor an audio URL. Example: image cached, audio
				// missing, audioUrl set gives false || false, so the item is queued, and run then
				// downloads every part whose URL is set, the image included.
				if((isImageLoaded && isAudioLoaded) ||
						(StringUtils.isStickBlank(item.imageUrl)) && StringUtils.isStickBlank(item.audioUrl))
				{
					continue;
				}
				
				//如果SD卡中存在图片，则符合上面的跳出条件，也就不会执行下面的代码。
				if(!StringUtils.isStickBlank(item.imageUrl))
					item.isImageLoading = true;
				
				// Loading flags follow which URLs are present, not which part was missing, so a
				// cached image with an image URL is also marked isImageLoading until run finishes
				// it.
				if(!StringUtils.isStickBlank(item.audioUrl))
					item.isAudioLoading = true;
				
				downloadQueue.offer(item);
				
				// Caps the queue at ten by dropping the oldest entry, which is then no longer
				// shown as loading; a concurrent take can empty it first, so the remove exception
				// is ignored.
				if(downloadQueue.size()>10){
					try{
						FollowupItemCommon dropped = downloadQueue.remove();
						dropped.isImageLoading = false;
						dropped.isAudioLoading = false;
					}catch(Exception e){}
				}
				Log.i(TAG, "downloadQueue size:"+downloadQueue.size());
			}
		}
	}
	
	public void onDestroy()
	{
		Log.i(TAG, "AsyncFollowupAttachs OnStop!");
		running = false;
		interrupt();
		downloadQueue.clear();
	}
	
	public void run()
	{
		while(running)
		{
			
			try {
				
				// One queue entry covers both attachments: the image is fetched first and its row
				// refreshed, then the audio.
				FollowupItemCommon fItem = downloadQueue.take();
				
				if(!StringUtils.isStickBlank(fItem.imageUrl)){
					doDownloadImage(fItem);
					fItem.isImageLoading = false;
					notifyImageReady(fItem);
					
				}
				
				if(!StringUtils.isStickBlank(fItem.audioUrl)){
					// On success setAudioDuration stores the length and refreshes the audio row
					// from its prepared listener; on failure the row is refreshed directly so it
					// stops showing as loading.
					if(doDownloadAduio(fItem)){
						fItem.isAudioLoading = false;
						setAudioDuration(fItem);
					}else {
						fItem.isAudioLoading = false;
						notifyAudioReady(fItem);
					}
					
				}
				
				if(this.isInterrupted())
				{
					return;
				}
			} catch (InterruptedException e) {
				running = false;
			} 
		}
		
		Log.i(TAG, "AsyncFollowupAttachs Thread stopped!");
	}
	
	
	/**
	 * Scans only the visible positions for an item with the same imageID and posts one
	 * notifyDataSetChanged to the UI thread, since callers include the worker thread; the scan
	 * stops at the first match.
	 */
	private void notifyImageReady(FollowupItemCommon fItem)
	{
		int begin =listview.getFirstVisiblePosition();
		int end =listview.getLastVisiblePosition();
		for(int i=begin; i<=end; i++)
		{
			Object item = null;
			try{
				item = listview.getItemAtPosition(i);
			}catch(Exception e){}
			if(item != null && fItem.imageID.equals(((FollowupItemCommon)item).imageID))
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
		
	/**
	 * Same visible-row scan as notifyImageReady but matched on audioID, which must be set on
	 * fItem.
	 */
	private void notifyAudioReady(FollowupItemCommon fItem)
	{
		int begin =listview.getFirstVisiblePosition();
		int end =listview.getLastVisiblePosition();
		for(int i=begin; i<=end; i++)
		{
			Object item = null;
			try{
				item = listview.getItemAtPosition(i);
			}catch(Exception e){}
			if(item != null && fItem.audioID.equals(((FollowupItemCommon)item).audioID))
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
	
	public boolean doDownloadImage(FollowupItemCommon header) {
		boolean result = true;
		HttpClient client = getHttpClient();
		
		try {
			URI logoURI = new URI(header.imageUrl);
			HttpGet get = new HttpGet(logoURI);
			HttpResponse resp = client.execute(get);
			
			boolean blShouldSave = true;
			if ( resp.getStatusLine().getStatusCode() != 200) {
				get.abort();
				result= false;
			}
			else
			{
				long file_len = 0;
				
				if (resp.getHeaders("FILE-LEN").length>0)
				{
					//取出实际的图片文件长度，看是否和下载到的一致；
					String fLenStr = resp.getHeaders("FILE-LEN")[0].getValue();
					if(!fLenStr.equals("")){
						file_len = Long.parseLong(fLenStr);
					}
				}
				
				byte[] byte_array = EntityUtils.toByteArray(resp.getEntity());
				if (byte_array != null  &&  byte_array.length >0)
				{
					// Without a usable FILE-LEN, bodies of ten bytes or fewer are rejected;
					// otherwise the length must match exactly, e.g. FILE-LEN 3000 with 2990 bytes
					// clears the bitmap and returns false.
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
						ImageCache.cache(header.getFollowImageName(),byte_array);
						// Decodes with 52 by 52 as the size arguments, the same as the disk path
						// in onMore, so both routes give the item the same bitmap.
						header.imageBitmap = CommonUtil.getSmallBitmapFromFile(ImageCache.cachePath+File.separator+header.getFollowImageName(),Const.SMALLFOLLOWIMAGE_WIDTH,Const.SMALLFOLLOWIMAGE_HEIGHT);
						result =true;
					}
					else
						header.imageBitmap = null;
					
				}
				else
					result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();;
			Log.d("AsyncFollowupAttachs", "AsyncFollowupAttachs 图片文件 download failed:"+header.imageUrl+"message:"+e.getMessage());
			result = false;
		} 
		return result;
	}
	
	public boolean doDownloadAduio(FollowupItemCommon header) {
		boolean result = true;
		HttpClient client = getHttpClient();
		
		try {
			URI audioURI = new URI(header.audioUrl);
			HttpGet get = new HttpGet(audioURI);
			HttpResponse resp = client.execute(get);
			
			boolean blShouldSave = true;
			if ( resp.getStatusLine().getStatusCode() != 200) {
				get.abort();
				result= false;
			}
			else
			{
				long file_len = 0;
				
				if (resp.getHeaders("FILE-LEN").length>0)
				{
					//取出实际的音频文件长度，看是否和下载到的一致；
					String fLenStr = resp.getHeaders("FILE-LEN")[0].getValue();
					if(!fLenStr.equals("")){
						file_len = Long.parseLong(fLenStr);
					}
				}
				
				byte[] byte_array = EntityUtils.toByteArray(resp.getEntity());
				if (byte_array != null  &&  byte_array.length >0)
				{
					// Same size rule as images: with no FILE-LEN more than ten bytes are required,
					// otherwise the length must match exactly.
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
						AudioCache.cache(header.getFollowAudioName(),byte_array);
						// The Uri is read back from AudioCache after writing, so the item points
						// at the cached file that setAudioDuration then opens by path.
						header.audioUri = AudioCache.getUriFromCache(header.getFollowAudioName());
						result = true;
					}
					
				}
				else
					result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();;
			Log.d("AsyncFollowupAttachs", "AsyncFollowupAttachs 音频文件 download failed:"+header.audioUrl+"message:"+e.getMessage());
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 获取音频文件的播放时间
	 */
	
	void setAudioDuration(final FollowupItemCommon fItem){
	      // prepare runs on the calling thread, either the worker in run or the caller of onMore.
	      // Once the player is prepared, the listener stores getDuration on the item, releases the
	      // player and refreshes the audio rows. Errors, including a missing Uri, are logged or
	      // ignored, release the player and leave the duration empty, so a later onMore tries
	      // again.
	      MediaPlayer m_Player = new MediaPlayer();
	      try {
	         m_Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	   			@Override
	   			public void onPrepared(MediaPlayer mp) {
	   				fItem.setAudioDuration(mp.getDuration());
	   				mp.release();
	   				notifyAudioReady(fItem);
	   			}
	   		});
	        // getPath turns the cached file Uri into the local path that setDataSource is given.
	        String audioPath = fItem.getAudioUri().getPath();
	        m_Player.setDataSource(audioPath);
	        m_Player.prepare();    
	     } catch (IllegalArgumentException e) {
	         Log.d("getAudioDuration audioPath:","异常："+e.getMessage());
	         m_Player.release();
	     } catch (IllegalStateException e) {
	    	 Log.d("getAudioDuration audioPath:","异常："+e.getMessage());     
	    	 m_Player.release();
	     } catch (IOException e) {
	    	 Log.d("getAudioDuration audioPath:","异常："+e.getMessage());    
	    	 m_Player.release();
	     } catch (Exception e) {
	    	 m_Player.release();
	     }
	}
	
}
