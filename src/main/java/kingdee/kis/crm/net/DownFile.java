/*
 * Downloads an HTTP resource into a local file on a background thread and reports the outcome to a
 * UI Handler as Message codes with text payloads: Const.HAND_ERROR for failure, HAND_DONE and
 * HAND_THEEAD for completion. The Handler given to the constructor is the only shared state.
 * SendMessage drops every message when that Handler is null.
 */
package kingdee.kis.crm.net;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kingdee.kis.crm.api.Const;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.MalformedChunkCodingException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownFile {
	private Handler mhandler;

	/**
	 * 文件下载线程
	 * 
	 * @param hd
	 *            消息处理User Interface Thread线程
	 */
	public DownFile(Handler hd) {
		mhandler = hd;
	}

	/**
	 * 下载文件HTTP协议 异步方式 有回调提示处理过程
	 * 
	 * @param url
	 *            下载文件URL地址
	 * @param savePath
	 *            下载后保存地址
	 */
	public void downFile(final String url, final String savePath) {

		// Each call starts its own thread, and downFile returns at once, so callers learn the
		// result only through handler messages.
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				FileOutputStream fileOutputStream = null;
				try {
					HttpResponse response = client.execute(get);
					if (response.getStatusLine().getStatusCode() != 200) {
						throw new HttpResponseException(response.getStatusLine().getStatusCode(),
								response.getStatusLine().getReasonPhrase());
					}
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					if (is != null) {
						File file = new File(savePath);
						fileOutputStream = new FileOutputStream(file);
						// The body is copied in 512-byte chunks; read returns -1 at end of stream,
						// which ends the loop.
						byte[] buf = new byte[512];
						int ch = -1;
						// A MalformedChunkCodingException from a broken chunked body ends the copy
						// as a failed communication with the server.
						try {
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
							}
						} catch (MalformedChunkCodingException e) {
							throw new ClientProtocolException(e);
						}

					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					SendMessage(Const.HAND_DONE, "下载完成");

					SendMessage(Const.HAND_THEEAD, "");
				} catch (ClientProtocolException e) {
					SendMessage(Const.HAND_ERROR, "下载文件失败,和远程服务器通信失败");
					e.printStackTrace();

					return;
				} catch (IOException e) {
					SendMessage(Const.HAND_ERROR, "下载文件失败，请检查SD卡是否连接后重试");
					e.printStackTrace();

					return;
				} catch (Exception Ex) {
					SendMessage(Const.HAND_ERROR, Ex.getMessage());
					return;
				} finally {
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
					}
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	/**
	 * 发送消息
	 * 
	 * @param Type
	 *            消息标识
	 * @param strValue
	 *            消息内容
	 */
	public void SendMessage(int Type, String strValue) {
		if (mhandler != null) {
			// Message.obtain takes a pooled Message; what carries the code and obj carries the
			// text.
			Message message = Message.obtain();
			message.what = Type;
			message.obj = strValue;
			mhandler.sendMessage(message);
		}

	}

}
