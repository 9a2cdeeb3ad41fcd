/*
 * Keeps one TCP connection to a relay server, frames requests and parses replies for customer,
 * contact, follow-up and attachment data, and uploads attachment files over HTTP POST. Every
 * socket frame is a 4-byte little-endian length followed by that many bytes. A request is a header
 * frame plus a message frame whose first two characters are a random tag, and the reply must echo
 * that tag. The expected call order is setNetInfor, socketConnect, Login, then the get and upload
 * methods, with getJSonDataEntity reading the last parsed reply. The socket, its streams,
 * errString, the busy flags and the last received frame are shared instance state, so the methods
 * only work as one sequence of exchanges.
 */
package kingdee.kis.crm.net;

import android.util.Log;

import com.gzit.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import kingdee.kis.crm.api.AudioCache;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.api.ImageCache;
import kingdee.kis.crm.data.JSonDataDAL;
import kingdee.kis.crm.entity.JSonDataEntity;
import kingdee.kis.crm.entity.JSonDataItemValueEntity;

/**
 * Each instance owns its own socket, and each failure path records a user-facing message in
 * errString for getErrInfo to return.
 */
public class NetMessageDAL {

	/**
	 * Null after a successful send or exchange; otherwise holds the latest failure text.
	 */
	private String errString = null;
	private String sock_ipAddr = "";
	private int sock_port = 0;
	private Socket socket = null;
	private DataOutputStream outputStream = null;
	private DataInputStream inputStream = null;
	/**
	 * Gates synComm so that one request/reply pair finishes before the next is sent; close and
	 * socketConnect clear it.
	 */
	private boolean comBusy = false;
	private boolean loginBusy = false;
	private boolean exitBusy = false;
	/**
	 * Used both as the socket read timeout in milliseconds and as the busy-wait deadline in
	 * synComm, Login and Exit.
	 */
	private final int TIMEOUT = 10000; // 通信超时时间：10s
	private String currTag = ""; // 当前使用的标签
	/**
	 * Recent tag values, kept so that makeRandom does not repeat any of the last few.
	 */
	private List<Integer> useTags = new ArrayList<Integer>(10); // 已使用的标签
	/**
	 * Last reply parsed by a get or upload call; getJSonDataEntity returns it.
	 */
	JSonDataEntity dataEntity = null;
	/**
	 * Reused for every data reply, so its tag and data are overwritten by each exchange.
	 */
	private NetMessageEntity recvNetEntity = null;

	/**
	 * 生成随机标签
	 */
	String getRandomTag() {
		// When currTag is empty, the tag comes straight from makeRandom. Otherwise makeRandom is
		// drawn again, up to about a dozen times, until the result differs from currTag, and that
		// result is then remembered.
		String returnValue;
		if (currTag.equals("")) {
			returnValue = makeRandom();
		} else {
			returnValue = "";
			int count = 0;
			while (currTag.equals(returnValue)) {
				if (count > 10) {
					break;
				}
				count++;
				returnValue = makeRandom();
			}
			currTag = returnValue;
		}
		return returnValue;
	}

	/**
	 * 生成两位的随机数，返回String
	 * 
	 * @return 返回两位数的字符串表示
	 */
	String makeRandom() {
		// nextInt(99) yields 0 to 98. Once ten values have been recorded the history is cleared,
		// so a new value is checked against at most nine earlier ones. The retry loop therefore
		// always has unused values left.
		Random ran = new Random();
		int tempValue = 0;
		if (useTags.size() >= 10) {
			useTags.clear();
		}
		tempValue = ran.nextInt(99);
		if (useTags.size() != 0) {
			while (useTags.contains(tempValue)) {
				tempValue = ran.nextInt(99);
			}
			useTags.add(tempValue);
		} else {
			useTags.add(tempValue);
		}
		String randomValue = "";
		// Pads to exactly two characters, e.g. 7 becomes "07" and 42 stays "42", because readTag
		// reads a fixed two bytes.
		if (tempValue < 10) {
			randomValue = "0" + String.valueOf(tempValue);
		} else {
			randomValue = String.valueOf(tempValue);
		}
		return randomValue;
	}

	public JSonDataEntity getJSonDataEntity() {
		return dataEntity;
	}

	private class NetMessageEntity { // 处理服务器响应的信息实体

		public String tag;
		public byte[] data;
	}

	public NetMessageDAL() {
		recvNetEntity = new NetMessageEntity();
	}

	/**
	 * 将int转为长度为4的byte数组
	 * 
	 * @param data
	 *            长度值
	 * @return 字节数组
	 */
	byte[] intToByteArray(int data) {
		// Little-endian, lowest byte first: 300 (0x012C) becomes {0x2C, 0x01, 0x00, 0x00}. This
		// matches what byteArrayToint decodes.
		byte[] result = new byte[4];
		result[0] = (byte) (data & 0xFF);
		result[1] = (byte) ((data >> 8) & 0xFF);
		result[2] = (byte) ((data >> 16) & 0xFF);
		result[3] = (byte) ((data >> 24) & 0xFF);
		return result;
	}

	/**
	 * 字节数组转为int
	 * 
	 * @param data
	 *            字节数组
	 * @return int
	 */
	int byteArrayToint(byte[] data) {
		// Masking each byte with 0xFF stops sign extension. For {0x2C, 0x01, 0, 0} the sum is 44 +
		// (1 << 8) = 300. Lengths of 2^31 or more come out negative, which callers treat as
		// errors.
		int pos = 0;
		int ret = 0;
		ret += (data[0 + pos] & 0xFF) << 0;
		ret += (data[1 + pos] & 0xFF) << 8;
		ret += (data[2 + pos] & 0xFF) << 16;
		ret += (data[3 + pos] & 0xFF) << 24;
		return ret;
	}

	/**
	 * 当前网络状态
	 */
	public boolean isNetAlive() {
		// Any exception from the socket queries is swallowed and reported as not alive.
		boolean result = false;
		try {
			if (socket != null && !socket.isClosed() && !socket.isInputShutdown() && !socket.isOutputShutdown()
					&& outputStream != null && inputStream != null && socket.isConnected()) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 关闭Socket连接
	 * 
	 * @return boolean
	 */
	public boolean close() {
		// Clearing comBusy first lets a later synComm proceed after a failed exchange. If one
		// close throws, the remaining fields stay set and false is returned.
		boolean result = false;
		try {
			comBusy = false;
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
			result = true;
		} catch (Exception e) {
			errString = "关闭网络连接失败";
		}
		return result;
	}

	/**
	 * 设置网络连接信息
	 * 
	 * @return 无
	 */
	public void setNetInfor(String ipString, int port) {
		sock_ipAddr = ipString;
		sock_port = port;
	}

	/**
	 * 重新连接
	 * 
	 * @return boolean
	 */
	public boolean reConnect() {
		boolean result = false;
		if (socketConnect()) { // Socket连接成功
			Log.d("reConnect", "socket重连");
			loginBusy = false;
			result = Login(false);
		}
		return result;
	}

	/**
	 * 建立连接 Connnect socket
	 * 
	 * @return 返回true1或false0
	 */
	public boolean socketConnect() {
		boolean result = true;
		try {
			// The old socket, if any, is shut down and replaced. A failure while closing it is
			// only logged, so reconnecting still goes ahead.
			comBusy = false;
			if (socket != null) {
				try {
					socket.shutdownInput();
					socket.shutdownOutput();
					socket.close();
					socket = null;
				} catch (Exception EE) {
					Log.d("socketConnect", "socket关闭异常");
				}
			}
			socket = new Socket();
			// 15 s limit on establishing the connection, separate from the 10 s read timeout set
			// on the next line.
			socket.connect(new InetSocketAddress(sock_ipAddr, sock_port), 15 * 1000); // 15S
			socket.setSoTimeout(TIMEOUT); // 10秒读取超时
			if (socket != null) {
				socket.setKeepAlive(true);
				outputStream = new DataOutputStream(socket.getOutputStream());
				inputStream = new DataInputStream(socket.getInputStream());
			}
		} catch (Exception e) {
			Log.d("socketConnect", "建立网络连接失败");
			errString = "建立网络连接失败";
			result = false;
		}
		return result;
	}

	/**
	 * 读取错误信息
	 * 
	 * @return 返回错误信息
	 */
	public String getErrInfo() {
		// The fallback text is also stored, so errString is never blank after this call.
		if (StringUtils.isBlank(errString)) {
			errString = "操作失败";
		}
		return errString;
	}

	/**
	 * 发送命令
	 * 
	 * @param data
	 *            要发送的字节数组
	 * @return "true":成功;"false":错误
	 */
	private boolean send(byte[] data) {
		// A null outputStream raises NullPointerException, not IOException, so that case
		// propagates to the caller rather than being handled here.
		boolean result;
		try {
			outputStream.write(data);
			outputStream.flush();
			errString = null;
			result = true;
		} catch (IOException e) {
			// Closing on failure makes isNetAlive report false, so callers can detect that
			// reconnecting is needed.
			errString = "网络通信失败\n正在重新连接...";
			Log.d("IOExceptionErr:send", e.getMessage());
			close();
			result = false;
		}
		return result;
	}

	/**
	 * 读取长度
	 * 
	 * @return 返回 int
	 */
	private int readLen() {
		// A single read call is made, so fewer than four bytes yields 0. A length of 0 is what
		// every caller treats as no reply.
		byte[] buffer = new byte[4];
		int len = 0;
		try {
			if (inputStream.read(buffer, 0, 4) == 4) { // 读取4位长度
				len = byteArrayToint(buffer);
			}
		} catch (IOException e) {
			Log.d("IOExceptionErr:readLen", e.getMessage());
			close();
		}
		return len;
	}

	/**
	 * 读取标签位数
	 * 
	 * @return 返回Tag的String形式
	 */
	private String readTag() {
		byte[] buffer = new byte[2];
		String tag;
		try {
			// The two bytes are decoded with the platform charset. "00" marks a short read or
			// error, which cannot match a tag that synComm expects to echo.
			if (inputStream.read(buffer, 0, 2) != 2) { // 读取tag
				tag = "00";
			} else {
				tag = new String(buffer);
			}
		} catch (Exception e) {
			errString = "网络通信失败\n正在重新连接...";
			Log.d("IOExceptionErr:readTag", e.getMessage());
			close();
			tag = "00"; // 发生异常时，是为错误
		}
		return tag;
	}

	/**
	 * 读取服务器返回的信息
	 * 
	 * @return 错误码为0：返回true（1）,否则返回false（0）
	 * 
	 */
	private boolean readReturnResult() {
		boolean result = false;
		try {
			// The reply is one frame whose body is a decimal code in text, e.g. body "2" with
			// length 1 gives the wrong-password message. An empty body counts as code 0, meaning
			// success.
			int nDataLen = readLen();
			/** 未获得长度值,关闭网络连接 **/
			if (nDataLen <= 0) {
				close();
				errString = "对不起，请求响应错误！";
			} else {
				byte[] returnBytes = readDatasBySpecialLen(nDataLen);// 返回读取到的数据
				String readValue = new String(returnBytes);
				Integer intResult = 0;
				if (!readValue.equals("")) {
					// A non-numeric body throws NumberFormatException. The outer catch then
					// returns false and leaves errString as it was.
					intResult = Integer.valueOf(readValue);
				}
				switch (intResult) {
				case 0:
					result = true;
					break;
				case 1:
					errString = "帐户不存在！";
					break;
				case 2:
					errString = "密码错误！";
					break;
				case 3:
					errString = "服务器重复登录！";
					break;
				case 4:
					errString = "对不起，您访问的服务器不在线！";
					break;
				case 5:
					errString = "超过最大允许连接数！";
					break;
				case 6:
					errString = "对方已离线！";
					break;
				case 999:
					errString = "系统错误！";
					break;
				default:
					errString = "对不起，请求响应错误！";
					break;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 以特定长度读取数据
	 * 
	 * @param dataLen:数据长度
	 * @return 返回字节数组
	 */
	private byte[] readDatasBySpecialLen(int dataLen) {
		// A length of 0 skips the loop and gives an empty array.
		if (dataLen < 0) {
			errString = "对不起，请求响应错误！";
			close();
			return new byte[0];
		}
		// Reads at most 8192 bytes per call. For dataLen 20000 the reads request 8192, 8192 and
		// then 3616 bytes, and a socket may return less each time.
		int chunkSize = Math.min(dataLen, 8192);
		ByteArrayOutputStream received = new ByteArrayOutputStream(chunkSize);
		try {
			byte[] chunk = new byte[chunkSize];
			int nLen = 0;
			while (nLen < dataLen) { // 循环读取，直到读满指定长度
				int curLen = inputStream.read(chunk, 0, Math.min(chunk.length, dataLen - nLen));
				// At end of stream the bytes gathered so far are returned, so the result can be
				// shorter than dataLen.
				if (curLen < 0) {
					errString = "网络通信失败\n正在重新连接...";
					close();
					break;
				}
				received.write(chunk, 0, curLen);
				nLen += curLen;
			}
		} catch (Exception e) {
			errString = "网络通信失败\n正在重新连接...";
			Log.d("IOExceptionErr:readDatasBySpecialLen", e.getMessage());
			close();
		}
		return received.toByteArray();
	}

	/**
	 * 返回的是否是Data数据 0-ReturnResult；1-Data;2.Error
	 * 
	 * @return int 类型
	 */
	private int isReturnData() {
		// Returns 0 when the header says a result code follows, 1 when a data frame follows, and 2
		// when no header arrived or reading failed.
		int isData = 1;
		try {
			int nDataLen = readLen();
			/** 获得长度值 **/
			if (nDataLen > 0) {
				byte[] reportHeadBytes = readDatasBySpecialLen(nDataLen);// 返回读取到的数据
				String reportHead = new String(reportHeadBytes);
				// 判断HeadType是返回结果还是数据
				String[] headFields = reportHead.split("|");
				if (headFields[0].equalsIgnoreCase("c")) {
					isData = 0;
				} else {
					isData = 1;
				}
			} else {
				// 未获得长度值,关闭网络连接
				close();
				errString = "对不起，请求没有响应！";
				isData = 2;
			}
		} catch (Exception e) {
			Log.e("isReturnData Exception:", e.getMessage());
			isData = 2;
		}
		return isData;
	}

	/**
	 * 读取返回的数据
	 * 
	 * @return boolean
	 */
	private boolean receiveData() {
		boolean result = false;
		try {
			// A reply is a header frame followed by either a result-code frame or a data frame.
			int returnType = isReturnData();
			if (returnType == 0) { // 返回结果
				// Even when the code is 0, result stays false here, so callers treat any
				// result-code reply as a failed exchange.
				readReturnResult();
			} else if (returnType != 2) { // isReturnData中异常为2，数据为1
				int nDataLen = readLen();
				/** 未获得长度值,关闭网络连接 **/
				if (nDataLen < 2) {
					close();
					errString = "对不起，请求响应错误！";
				} else {
					recvNetEntity.tag = readTag();
					recvNetEntity.data = readDatasBySpecialLen(nDataLen - 2);// 返回读取到的数据
					result = true;
				}
			}
		} catch (Exception e) {
			errString = "网络通信失败\n正在重新连接...";
			Log.d("IOExceptionErr:receiveData", e.getMessage());
			close();
		}
		return result;
	}

	/**
	 * 同步通信机制
	 * 
	 * @param msg:
	 *            要通信的数据包
	 * @return boolean
	 */
	private boolean synComm(String msg) {
		boolean result = false;
		try {
			String tag = getRandomTag();
			// The tag goes first so that the server can echo it back. A message that is still
			// under 15 characters returns false without sending anything or touching errString.
			msg = tag + msg;
			if (msg.length() < 15) {
				return result;
			}
			long currTime = System.currentTimeMillis();
			long time = TIMEOUT + currTime;
			// If another exchange holds comBusy, this loop spins without sleeping until the 10 s
			// deadline and then reports a timeout.
			do {
				if (!comBusy) {
					comBusy = true; // 开始通信
					if (!send(creatSendBytes(msg))) {
						comBusy = false;
						return false;
					}
					if (!receiveData()) { // 读取返回数据
						errString = "获取数据出现异常！";
						close();
						return false;
					} else {
						// A reply carrying a different tag belongs to some other request, so the
						// connection is dropped rather than trusting the stream position.
						if (!recvNetEntity.tag.equals(tag)) {
							Log.d("TagErr", "tag不匹配：[" + recvNetEntity.tag + "] -- [" + tag + "]");
							errString = "获取数据出现异常！";
							comBusy = false;
							close();
							return false;
						} else {
							comBusy = false;
							errString = null;
							return true;
						}
					}
				}
			} while (System.currentTimeMillis() < time);
			errString = "服务器响应超时";
		} catch (Exception e) {
			// e.g. a send on a closed connection: the line is freed and the failure told
			comBusy = false;
			errString = "网络通信失败\n正在重新连接...";
		}
		return result;
	}

	/**
	 * 生成发送的字节数组
	 * 
	 * @return 字节数组
	 */
	private byte[] creatSendBytes(String msg) {
		// The header names this as a data request, carrying the customer number, app id and IMEI
		// from Const.
		String headStr = "C|02|" + Const.CUST3GNO + "|" + Const.APPID + "|" + Const.IMEI + "|" + Const.CUST3GNO;
		byte[] headDataBytes = headStr.getBytes();
		// Lengths count encoded bytes, not characters, so non-ASCII text in msg is measured
		// correctly for the frame.
		byte[] headLenBytes = intToByteArray(headDataBytes.length);
		byte[] msgDataBytes = msg.getBytes();
		byte[] msgLenBytes = intToByteArray(msgDataBytes.length);
		// Layout: header length, header, message length, message. A 30-byte header and a 40-byte
		// message give 4 + 30 + 4 + 40 = 78 bytes.
		int totalLen = headLenBytes.length + headDataBytes.length + msgDataBytes.length + msgLenBytes.length;
		byte[] sendBytes = new byte[totalLen];
		// 合并数组
		System.arraycopy(headLenBytes, 0, sendBytes, 0, headLenBytes.length);
		System.arraycopy(headDataBytes, 0, sendBytes, headLenBytes.length, headDataBytes.length);
		System.arraycopy(msgLenBytes, 0, sendBytes, headLenBytes.length + headDataBytes.length, msgLenBytes.length);
		System.arraycopy(msgDataBytes, 0, sendBytes, headLenBytes.length + headDataBytes.length + msgLenBytes.length,
				msgDataBytes.length);
		// A null return here makes the write in send throw, which synComm's catch handles.
		if (sendBytes.length < 15) {
			errString = "数据包长度错误";
			sendBytes = null;
		}
		return sendBytes;
	}

	/**
	 * 登录
	 * 
	 * @return boolean
	 */
	public boolean Login(boolean needBuzLogin) {
		boolean result = false;
		// Login needs a connected socket from socketConnect; it does not connect on its own.
		if (socket == null || !socket.isConnected() || outputStream == null || inputStream == null) {
			errString = "对不起，网络连接异常！";
			return result;
		}
		// Credentials and IMEI are sent as one pipe-separated frame preceded by its 4-byte length,
		// with no message frame or tag.
		String loginStr = "C|00|" + Const.CUST3GNO + "|" + Const.APPID + "|" + Const.USERNAME + "|" + Const.PASSWORD
				+ "|" + Const.IMEI;
		byte[] msgDataBytes = loginStr.getBytes();
		byte[] lenBytes = intToByteArray(msgDataBytes.length);
		byte[] loginBytes = new byte[msgDataBytes.length + lenBytes.length];
		System.arraycopy(lenBytes, 0, loginBytes, 0, lenBytes.length);
		System.arraycopy(msgDataBytes, 0, loginBytes, lenBytes.length, msgDataBytes.length);
		try {
			long currTime = System.currentTimeMillis();
			long time = TIMEOUT + currTime;
			do {
				if (!loginBusy) {
					loginBusy = true; // 开始通信
					if (!send(loginBytes)) {
						loginBusy = false;
						return result;
					}
					// The flag is released before the reply is read, so it only guards the send.
					loginBusy = false; // 获取服务器处理结果，释放实例
					// The header frame must be consumed first so that readReturnResult reads the
					// result-code frame that follows it.
					isReturnData();
					if (readReturnResult()) { // 登录成功
						errString = null;
						if (needBuzLogin) {
							// The business login goes through synComm, so the relay login must
							// have succeeded on this same connection first.
							if (buzLogin()) {
								loginBusy = false;
								return true;
							} else {
								loginBusy = false;
								Log.d("buzLoginErr", getErrInfo());
								return result;
							}
						} else {
							loginBusy = false;
							return true;
						}
					} else {
						Log.d("Login", "中转服务器登录失败！" + errString);
						loginBusy = false;
						return result;
					}
				}
			} while (System.currentTimeMillis() < time);
			errString = "服务器响应超时";
			// Reached only if loginBusy stayed set for the full 10 s.
			close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 登录业务服务器
	 * 
	 * @return boolean
	 */
	private boolean buzLogin() {
		boolean result = false;
		try {
			List<HashMap<String, String>> list_mainInfo = new ArrayList<HashMap<String, String>>();// 主单据

			HashMap<String, String> mainInfoMap = new HashMap<String, String>();
			mainInfoMap.put("user".toLowerCase(), Const.USERNAME);
			mainInfoMap.put("password".toLowerCase(), Const.PASSWORD);
			list_mainInfo.add(mainInfoMap);

			// Builds a JSON "Login" request whose main row carries user and password keys.
			String jSonStr = createLoginPCPro(list_mainInfo);

			if (!synComm(jSonStr)) {
				return false;
			}
			JSonDataEntity tempDataEntity = JSonDataDAL.jsonStringToJSonData(recvNetEntity.data);

			// A result value of 1 means success for the business server, unlike the relay result
			// codes where 0 means success.
			if (tempDataEntity == null || tempDataEntity.getResult() != 1) {
				errString = "业务登录失败：" + (tempDataEntity != null ? tempDataEntity.getErrMsg() : "");
				return false;
			}

			List<HashMap<String, String>> mainList = tempDataEntity.getMainValues();
			if (mainList != null && mainList.size() > 0) {
				HashMap<String, String> mainHashMap = mainList.get(0);
				// Only the first main row is read, and Const.APP_PRE_LOGIN_ACCTID_VALUE keeps its
				// old value when acctid is missing.
				if (mainHashMap.get("acctid") != null) {
					Const.APP_PRE_LOGIN_ACCTID_VALUE = mainHashMap.get("acctid");// 登录帐套Id
				}
			}
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			errString = "系统异常" + e.getMessage();
		}

		return result;
	}

	/**
	 * 退出程序
	 * 
	 * @return boolean
	 */
	public boolean Exit() {
		boolean result = false;
		try {
			if (socket == null || !socket.isConnected() || outputStream == null || inputStream == null) {
				return result;
			}
			// Sent as a length-prefixed frame. No reply is read, and the socket stays open
			// afterwards.
			String exitStr = "C|01";
			byte[] msgDataBytes = exitStr.getBytes();
			byte[] lenBytes = intToByteArray(msgDataBytes.length);
			byte[] exitBytes = new byte[msgDataBytes.length + lenBytes.length];
			System.arraycopy(lenBytes, 0, exitBytes, 0, lenBytes.length);
			System.arraycopy(msgDataBytes, 0, exitBytes, lenBytes.length, msgDataBytes.length);
			long currTime = System.currentTimeMillis();
			long time = TIMEOUT + currTime;
			do {
				if (!exitBusy) {
					exitBusy = true;
					if (!send(exitBytes)) {
						exitBusy = false;
						return result;
					}
					exitBusy = false;
					return true;
				}
			} while (System.currentTimeMillis() < time);
			errString = "服务器响应超时";
			close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 获取客户基本信息
	 * 
	 * @return boolean
	 */
	public boolean getCustomerInfor(int currentPage) {
		boolean result = false;
		// Const.getListInforJSonString is filled through two placeholders: %s receives the
		// operation name through String.format and @@ receives the page number. These are the same
		// markers createGetInforPro writes.
		String tempJsonStr = String.format(Const.getListInforJSonString, "GetCustInfo");
		tempJsonStr = tempJsonStr.replace("@@", String.valueOf(currentPage));

		try {
			if (synComm(tempJsonStr)) {
				// Success needs both a matching-tag reply and a non-null parse. The parsed entity
				// is kept for getJSonDataEntity.
				dataEntity = JSonDataDAL.jsonStringToJSonData(recvNetEntity.data);
				if (dataEntity != null) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("GetCustInfoErr", e.getMessage());
			errString = "系统异常" + e.getMessage();
		}
		return result;
	}

	/**
	 * 获取联系人基本信息
	 * 
	 * @return boolean
	 */
	public boolean getContactInfor(int currentPage) {
		boolean result = false;
		// Same flow as getCustomerInfor, with the GetContact operation.
		String tempJsonStr = String.format(Const.getListInforJSonString, "GetContact");
		tempJsonStr = tempJsonStr.replace("@@", String.valueOf(currentPage));

		try {
			if (synComm(tempJsonStr)) {
				dataEntity = JSonDataDAL.jsonStringToJSonData(recvNetEntity.data);
				if (dataEntity != null) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("GetContact", e.getMessage());
			errString = "系统异常" + e.getMessage();
		}
		return result;
	}

	/**
	 * 获取跟进信息
	 * 
	 * @return boolean
	 */
	public boolean getFollowupInfor(int currentPage) {
		boolean result = false;
		// Same flow as getCustomerInfor, with the GetCustFollow operation.
		String tempJsonStr = String.format(Const.getListInforJSonString, "GetCustFollow");
		tempJsonStr = tempJsonStr.replace("@@", String.valueOf(currentPage));

		try {
			if (synComm(tempJsonStr)) {
				dataEntity = JSonDataDAL.jsonStringToJSonData(recvNetEntity.data);
				if (dataEntity != null) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("GetContact", e.getMessage());
			errString = "系统异常" + e.getMessage();
		}
		return result;
	}

	/**
	 * 获取相关附件信息信息
	 * 
	 * @return boolean
	 */
	public boolean getAttachInfor(int currentPage) {
		boolean result = false;
		// Same flow as getCustomerInfor, with the GetAttach operation.
		String tempJsonStr = String.format(Const.getListInforJSonString, "GetAttach");
		tempJsonStr = tempJsonStr.replace("@@", String.valueOf(currentPage));

		try {
			if (synComm(tempJsonStr)) {
				dataEntity = JSonDataDAL.jsonStringToJSonData(recvNetEntity.data);
				if (dataEntity != null) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("GetContact", e.getMessage());
			errString = "系统异常" + e.getMessage();
		}
		return result;
	}

	/**
	 * 获取跟进附件信息信息
	 * 
	 * @return boolean
	 */
	public boolean getFollowupAttachInfor(int currentPage) {
		boolean result = false;
		// Same flow as getCustomerInfor, with the GetFollowAttach operation.
		String tempJsonStr = String.format(Const.getListInforJSonString, "GetFollowAttach");
		tempJsonStr = tempJsonStr.replace("@@", String.valueOf(currentPage));

		try {
			if (synComm(tempJsonStr)) {
				dataEntity = JSonDataDAL.jsonStringToJSonData(recvNetEntity.data);
				if (dataEntity != null) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("GetContact", e.getMessage());
			errString = "系统异常" + e.getMessage();
		}
		return result;
	}

	/**
	 * 上传客户信息操作，包括添加，编辑，删除
	 * 
	 * @return boolean
	 */
	public boolean upLoadToOperateCustomerInfo(List<HashMap<String, String>> list_mainInfo,
			List<JSonDataItemValueEntity> list_itemInfo, String status) {
		boolean result = false;
		String jsonStr = "";
		// Status "1" adds, "2" edits and "3" deletes. Any other value leaves jsonStr empty, so the
		// tagged message is 2 characters long and synComm returns false.
		if (status.equals("1")) {// 添加客户
			jsonStr = createAddCustomerPro(list_mainInfo, list_itemInfo);
		} else if (status.equals("2")) {// 编辑客户
			jsonStr = createEditCustomerPro(list_mainInfo, list_itemInfo);
		} else if (status.equals("3")) {// 删除客户
			jsonStr = createDeleteCustomerPro(list_mainInfo);
		}

		try {
			if (synComm(jsonStr)) {
				// Success here depends only on the exchange; a null parse still returns true.
				dataEntity = JSonDataDAL.jsonStringToJSonData(recvNetEntity.data);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errString = "系统异常" + e.getMessage();
		}
		return result;
	}

	/**
	 * 上传跟进信息操作，包括添加，编辑
	 * 
	 * @return boolean
	 */
	public boolean upLoadToOperateFollowupInfo(List<HashMap<String, String>> list_mainInfo,
			List<JSonDataItemValueEntity> list_itemInfo) {
		boolean result = false;
		// Always builds an AddFollow request, whatever the rows contain.
		String jsonStr = createAddFollowPro(list_mainInfo, list_itemInfo);
		try {
			if (synComm(jsonStr)) {
				dataEntity = JSonDataDAL.jsonStringToJSonData(recvNetEntity.data);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errString = "系统异常" + e.getMessage();
		}

		return result;
	}

	/**
	 * 上传附件信息操作
	 * 
	 * @return 成功返回"1"，否则返回错误信息
	 */
	public String upLoadAttachToCloud(String fileCode, String fileName, String fileType) {
		String resultMsg = "";
		String filePath = "";
		// Type "1" files are read from the image cache and all others from the audio cache. The
		// same choice is made in isNeedToDownloadFile and createFile.
		if (fileType.equals("1")) {
			filePath = ImageCache.cachePath + File.separator + fileName;
		} else {
			filePath = AudioCache.cachePath + File.separator + fileName;
		}
		boolean uploadOk = false;
		try {
			uploadOk = uploadFile(Const.UPLOADFILE_URL, fileCode, filePath, fileType);
		} catch (Exception e) {
			uploadOk = false;
			Log.d("upLoadAttachToCloud", e.getMessage());
		}
		if (uploadOk) {
			resultMsg = "1";
		} else {
			resultMsg = "上传附件失败！";
		}
		return resultMsg;
	}

	/**
	 * 获取基本信息的json数据包
	 * 
	 * @return json数据包
	 */
	public String createGetInforPro() {
		// Produces a list-request template rather than a finished request: "%s" stands for the
		// operation type and "@@" for the page number.
		JSonDataEntity sendjData = new JSonDataEntity();

		List<HashMap<String, String>> list_mainInfo = new ArrayList<HashMap<String, String>>();// 主单据
		List<JSonDataItemValueEntity> list_itemInfo = new ArrayList<JSonDataItemValueEntity>();// 分录

		sendjData.setMainValues(list_mainInfo);
		sendjData.setItemValues(list_itemInfo);
		sendjData.setOperationType("%s");
		sendjData.setOperationUser(Const.USERNAME);
		sendjData.setCurrentPage("@@");
		sendjData.setIMEI(Const.IMEI);

		return JSonDataDAL.jsonDataToJsonString(sendjData);
	}

	/**
	 * 创建添加客户json数据包
	 * 
	 * @return json数据包
	 */
	String createAddCustomerPro(List<HashMap<String, String>> list_mainInfo,
			List<JSonDataItemValueEntity> list_itemInfo) {
		// Wraps the caller's rows in an AddCust request tagged with the current user and IMEI.
		JSonDataEntity sendjData = new JSonDataEntity();

		sendjData.setOperationType("AddCust");
		sendjData.setOperationUser(Const.USERNAME);
		sendjData.setIMEI(Const.IMEI);
		sendjData.setMainValues(list_mainInfo);
		sendjData.setItemValues(list_itemInfo);

		return JSonDataDAL.jsonDataToJsonString(sendjData);
	}

	/**
	 * 创建编辑客户json数据包
	 * 
	 * @return json数据包
	 */
	String createEditCustomerPro(List<HashMap<String, String>> list_mainInfo,
			List<JSonDataItemValueEntity> list_itemInfo) {
		// Same wrapper as createAddCustomerPro, with the EditCust operation.
		JSonDataEntity sendjData = new JSonDataEntity();

		sendjData.setOperationType("EditCust");
		sendjData.setOperationUser(Const.USERNAME);
		sendjData.setIMEI(Const.IMEI);
		sendjData.setMainValues(list_mainInfo);
		sendjData.setItemValues(list_itemInfo);

		return JSonDataDAL.jsonDataToJsonString(sendjData);
	}

	/**
	 * 创建删除客户json数据包
	 * 
	 * @return json数据包
	 */
	String createDeleteCustomerPro(List<HashMap<String, String>> list_mainInfo) {
		JSonDataEntity sendjData = new JSonDataEntity();

		// A delete sends only main rows, so an empty item list is supplied.
		List<JSonDataItemValueEntity> list_itemInfo = new ArrayList<JSonDataItemValueEntity>();// 分录
		sendjData.setMainValues(list_mainInfo);
		sendjData.setItemValues(list_itemInfo);
		sendjData.setOperationType("DelCust");
		sendjData.setOperationUser(Const.USERNAME);
		sendjData.setIMEI(Const.IMEI);

		return JSonDataDAL.jsonDataToJsonString(sendjData);
	}

	/**
	 * 创建添加跟进json数据包
	 * 
	 * @return json数据包
	 */
	String createAddFollowPro(List<HashMap<String, String>> list_mainInfo,
			List<JSonDataItemValueEntity> list_itemInfo) {
		// Same wrapper, with the AddFollow operation.
		JSonDataEntity sendjData = new JSonDataEntity();

		sendjData.setOperationType("AddFollow");
		sendjData.setOperationUser(Const.USERNAME);
		sendjData.setIMEI(Const.IMEI);
		sendjData.setMainValues(list_mainInfo);
		sendjData.setItemValues(list_itemInfo);

		return JSonDataDAL.jsonDataToJsonString(sendjData);
	}

	/**
	 * 创建编辑跟进json数据包
	 * 
	 * @return json数据包
	 */
	String createEditFollowPro(List<HashMap<String, String>> list_mainInfo,
			List<JSonDataItemValueEntity> list_itemInfo) {
		// Same wrapper, with the EditFollow operation.
		JSonDataEntity sendjData = new JSonDataEntity();

		sendjData.setOperationType("EditFollow");
		sendjData.setOperationUser(Const.USERNAME);
		sendjData.setIMEI(Const.IMEI);
		sendjData.setMainValues(list_mainInfo);
		sendjData.setItemValues(list_itemInfo);

		return JSonDataDAL.jsonDataToJsonString(sendjData);
	}

	/**
	 * 创建登录PC端客户的json数据包
	 * 
	 * @return json数据包
	 */
	String createLoginPCPro(List<HashMap<String, String>> list_mainInfo) {
		JSonDataEntity sendjData = new JSonDataEntity();
		// The login request carries no item rows.
		List<JSonDataItemValueEntity> list_itemInfo = new ArrayList<JSonDataItemValueEntity>();// 分录
		sendjData.setMainValues(list_mainInfo);
		sendjData.setItemValues(list_itemInfo);
		sendjData.setOperationType("Login");
		sendjData.setOperationUser(Const.USERNAME);
		sendjData.setIMEI(Const.IMEI);
		return JSonDataDAL.jsonDataToJsonString(sendjData);
	}

	private boolean uploadFile(String actionUrl, String fileCode, String filePath, String fileType) {

		// The server-side name is fileCode plus an extension, e.g. code A1 with type "1" becomes
		// A1.jpg. Types other than "1" and "2" leave the name empty.
		String uploadFileName = "";
		if (fileType.equals("1")) {
			uploadFileName = fileCode + ".jpg";
		}
		if (fileType.equals("2")) {
			uploadFileName = fileCode + ".amr";
		}

		HttpURLConnection con = null;
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		DataOutputStream dos = null;
		FileInputStream fStream = null;
		InputStream is = null;
		boolean isuploadOk = false;

		try {
			// actionUrl is a format string filled in order with cloud IP, customer number, app id,
			// file type and file name.
			String urlString = String.format(actionUrl, Const.MClOUD_IP, Const.CUST3GNO, Const.APPID, fileType, uploadFileName);
			URL url = new URL(urlString);
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setConnectTimeout(5 * 1000); // 连接超时5秒
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);// 内容类型
			dos = new DataOutputStream(con.getOutputStream());
			// Writes one multipart part: the opening boundary, a Content-Disposition line naming
			// field file1, and a blank line, followed by the raw file bytes.
			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"" + uploadFileName + "\"" + end);
			dos.writeBytes(end);
			fStream = new FileInputStream(filePath);
			// 设置每次写入1024bytes
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			// 从文件读取数据至缓冲区
			while ((length = fStream.read(buffer)) != -1) {
				// 将资料写入DataOutputStream中
				dos.write(buffer, 0, length);
			}
			dos.writeBytes(end);
			// The closing boundary ends with two hyphens, which marks the end of the multipart
			// body.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			dos.flush();
			is = con.getInputStream();
			int ch;
			StringBuffer reply = new StringBuffer();
			// Each response byte becomes one char, which is enough for the short numeric replies
			// checked below.
			while ((ch = is.read()) != -1) {
				reply.append((char) ch);
			}
			// Only the reply "10" counts as success. "11" or any other reply leaves the result
			// false.
			if (reply.toString().equals("10")) {
				// 上传成功
				isuploadOk = true;
			}
			if (reply.toString().equals("11")) {
				// 上传失败
				isuploadOk = false;
			}
		} catch (Exception e) {
			isuploadOk = false;
			Log.d("uploadFile Error:", e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (con != null) {
					con.disconnect();
				}
				if (dos != null) {
					dos.close();
				}
				if (fStream != null) {
					fStream.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isuploadOk;
	}

	/**
	 * 是否需要重新下载文件
	 * 
	 * @return boolean
	 */
	public boolean isNeedToDownloadFile(String fileName, String fileType) {
		// A file counts as needing download only when it is absent from the matching cache folder.
		// Its size and content are not checked.
		boolean isNeed = false;
		String pathStr = "";
		if (fileType.equals("1")) {
			pathStr = ImageCache.cachePath + File.separator + fileName;
		} else {
			pathStr = AudioCache.cachePath + File.separator + fileName;
		}
		File file = new File(pathStr);
		if (file.exists()) {
			isNeed = false;
		} else {
			isNeed = true;
		}
		return isNeed;
	}

	/**
	 * 创建文件
	 * 
	 * @return File
	 */
	public File createFile(String fileName, String fileType) throws IOException {
		// Picks the image cache for type "1" and the audio cache otherwise.
		String pathStr = "";
		if (fileType.equals("1")) {
			pathStr = ImageCache.cachePath + File.separator + fileName;
		} else {
			pathStr = AudioCache.cachePath + File.separator + fileName;
		}
		File file = new File(pathStr);
		// An existing file is left untouched and still returned, because createNewFile only
		// creates a missing file. It throws IOException when the folder cannot hold the file.
		file.createNewFile();
		return file;
	}
}
