/*
 * Sends HTTP POST and GET requests and returns response bodies as strings, with failover between
 * two server base URLs held in SdkState. requestHttp and requestHttps check the network, post
 * through requestHttpReal over HTTPS, and on an empty result call exchangeServerAddr, which swaps
 * the base URLs and rewrites every endpoint field in SdkState, then retry once on the new base. In
 * debug mode requestHttp uses postForm instead, with no failover. Failures come back as an empty
 * string, not an exception. The server addresses are shared static state, so a failover in one
 * call changes the URLs all later calls use.
 */
package com.lorretra.xysdk.tools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import com.lorretra.xysdk.api.SdkState;

public class HttpUtils {

	/**
	 * Posts body as a form with 10-second connect and read timeouts and returns the body only on
	 * HTTP 200; any other status or any exception yields "". body.getBytes() uses the platform
	 * default charset, so body is sent as the caller already encoded it.
	 */
	public static String postForm(String uri,String body) {
		String result = "";
		try {
			URL url = new URL(uri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			conn.connect();
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(body.getBytes());
			dos.flush();
			dos.close();
			// Blocks until the status line arrives or the read timeout expires.
			int resultCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == resultCode) {
				InputStream is = conn.getInputStream();
				result = dealResponseResult(is);
			}
		} catch (Exception e) {
	
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * 功能描述：将参数封装到list集合中并请求相对应路径下的数据
	 */
	public static String postForm(String url,List<NameValuePair> params) {
		// Same request as the String overload, but the body is built by getRequestData, whose
		// percent-encoded output is ASCII, so the platform charset in getBytes does not change it.
		byte[] postData;
		StringBuffer sb = getRequestData(params, "utf-8");
		postData = sb.toString().getBytes();
		String result = "";
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			// 设置输入输出，设置不用缓存，使用POST方式发送数据
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			conn.connect();
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(postData);
			dos.flush();
			dos.close();
			int resultCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == resultCode) {
				InputStream is = conn.getInputStream();
				result = dealResponseResult(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	// 处理返回结果
	public static String dealResponseResult(InputStream inputStream) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Reads in chunks of up to 1024 bytes; len bounds each copy, so a short final read is
		// handled.
		byte[] data = new byte[1024];
		int len = 0;
		try {
			// Reads until end of stream into memory with no size limit. A read error returns "", as
			// for a failed request, so a truncated body is never returned. Decoding uses the
			// platform charset.
			while ((len = inputStream.read(data)) != -1) {
				bos.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return new String(bos.toByteArray());
	}

	/**
	 * Swaps apiBaseUrl and lorretraBaseUrl, then rebuilds every endpoint from the new apiBaseUrl.
	 */
	public static void exchangeServerAddr() {
		// Calling this twice restores the original pair. Endpoints are always rebuilt from
		// apiBaseUrl, so lorretraBaseUrl only serves as the alternate for the next swap.
		String t=SdkState.apiBaseUrl;
		SdkState.apiBaseUrl=SdkState.lorretraBaseUrl;
		SdkState.lorretraBaseUrl=t;
		
		// Endpoints ending in "?" let callers append a query string directly; the others are used
		// without one.
		SdkState.gameTicketUrl = SdkState.apiBaseUrl + "/gameticket.php";
		SdkState.gameGiftUrl = SdkState.apiBaseUrl + "/gamegift.php?";
		SdkState.verifyImageUrl = SdkState.apiBaseUrl + "/vertifyimage.php?";
		SdkState.gameBookingUrl = SdkState.apiBaseUrl
				+ "/booking/getgamebooking.php?";
		SdkState.userGamesUrl = SdkState.apiBaseUrl + "/getusergames.php?";
		SdkState.bookGameUrl = SdkState.apiBaseUrl
				+ "/booking/bookinggame.php?";
		SdkState.downloadGameUrl = SdkState.apiBaseUrl
				+ "/booking/downloadgame.php?";
		SdkState.recordIdCardUrl = SdkState.apiBaseUrl + "/recordidcard.php?";
		SdkState.getIdCardUrl = SdkState.apiBaseUrl + "/getidcard.php";
		
		SdkState.installPushUrl = SdkState.apiBaseUrl + "/installpush.php";
		SdkState.installFetchUrl = SdkState.apiBaseUrl + "/installfetch.php";
		
		SdkState.accountUrl = SdkState.apiBaseUrl + "/account.php?";
		SdkState.rebindPhoneUrl = SdkState.apiBaseUrl + "/rebindphone.php?";
		SdkState.appAuthUrl = SdkState.apiBaseUrl + "/appauth.php?";
		SdkState.payResultUrl = SdkState.apiBaseUrl + "/payresult.php?";
		SdkState.sendSmsUrl = SdkState.apiBaseUrl + "/SendTemplateSMS.php";
		SdkState.payUrl = SdkState.apiBaseUrl + "/pay.php";
		SdkState.pointsConvertInfoUrl = SdkState.apiBaseUrl + "/pointsconvertinfo.php";
		SdkState.accountInfoUrl = SdkState.apiBaseUrl + "/getaccountinfo.php";
		SdkState.xyPayUrl = SdkState.apiBaseUrl + "/xypay.php";

		SdkState.rechargeUrl= SdkState.apiBaseUrl +"/xybrecharge.php";
		SdkState.finishTasksUrl= SdkState.apiBaseUrl + "/finishtasks.php";
		SdkState.attendanceUrl= SdkState.apiBaseUrl + "/attendance.php";
		SdkState.getAttendanceUrl= SdkState.apiBaseUrl + "/getattendance.php";
		SdkState.everydayTasksUrl= SdkState.apiBaseUrl + "/geteverydaytasks.php";
		SdkState.downloadUrl= SdkState.apiBaseUrl + "/download.php";
		SdkState.retroactiveUrl = SdkState.apiBaseUrl + "/retroactive.php";
		SdkState.pointsConvertXybUrl = SdkState.apiBaseUrl + "/pointsconvertxyb.php";
		SdkState.pointRecordUrl = SdkState.apiBaseUrl + "/getpointrecord.php";
		SdkState.rechargeRebateUrl = SdkState.apiBaseUrl + "/getrechargerebate.php";
		SdkState.rebateActivityUrl = SdkState.apiBaseUrl + "/getrebateactivity.php";
		SdkState.xybBillUrl= SdkState.apiBaseUrl + "/getxybbill.php";
		SdkState.levelUpUrl= SdkState.apiBaseUrl + "/getlevelup.php";
		SdkState.activityDescriptionUrl= SdkState.apiBaseUrl + "/getactivitydescription.php";
		SdkState.levelListUrl= SdkState.apiBaseUrl + "/getlevellist.php";
		SdkState.levelInfoUrl= SdkState.apiBaseUrl + "/getlevelinfo.php";
		SdkState.rebateInfoUrl= SdkState.apiBaseUrl + "/getrebateinfo.php";
		SdkState.tokenListUrl= SdkState.apiBaseUrl + "/gettokenlist.php";
		SdkState.retroactiveInfoUrl= SdkState.apiBaseUrl + "/getretroactiveinfo.php";
		SdkState.discountTicketUrl= SdkState.apiBaseUrl + "/getdiscountticket.php";
		SdkState.discountAppsUrl= SdkState.apiBaseUrl + "/getdiscountapps.php";
		SdkState.discountTicketCountUrl= SdkState.apiBaseUrl + "/getdiscountticketcount.php";
		SdkState.presentTicketCountUrl= SdkState.apiBaseUrl + "/getpresentticketcount.php";
		SdkState.payChannelUrl = SdkState.apiBaseUrl + "/paychannel.php?";
		SdkState.activityShotUrl = SdkState.apiBaseUrl + "/getactivityshot.php?";

		SdkState.presenterCouponsUrl = SdkState.apiBaseUrl + "/getpresentercoupons.php?";
		SdkState.drawTaskUrl = SdkState.apiBaseUrl+"/drawtask.php?";
		SdkState.userAuthUrl = SdkState.apiBaseUrl+"/userauth.php?";
		SdkState.productUrl = SdkState.apiBaseUrl+"/product.php?";
	}

	// 编码
	public static StringBuffer getRequestData(List<NameValuePair> params,
			String enc) {
		// Joins pairs as name=value separated by "&"; for example (a,"x y") and (b,"1") give
		// a=x+y&b=1, since URLEncoder turns a space into "+". Names are appended without encoding.
		StringBuffer stringBuffer = new StringBuffer();
		try {
			for (int i = 0; i < params.size(); i++) {
				stringBuffer.append(params.get(i).getName()).append("=")
						.append(URLEncoder.encode(params.get(i).getValue(), enc))
						.append("&");
			}
			// Drops the trailing "&". With an empty list the length is 0, deleteCharAt(-1) throws,
			// and the empty catch returns an empty buffer; an exception inside the loop returns
			// whatever was appended so far.
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		} catch (Exception e) {
		}
		return stringBuffer;
	}

	public static String postJson(String url, String json)
			throws SocketException, IOException {
		// Posts json with a JSON content type. Although the signature declares SocketException and
		// IOException, every exception is caught, so callers get "" on any failure or on a status
		// other than 200. The bytes come from the platform default charset.
		try {
			URL uri = new URL(url);
			HttpURLConnection httpConn = (HttpURLConnection) uri
					.openConnection();
			httpConn.setConnectTimeout(10000);
			httpConn.setReadTimeout(10000);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("POST");
			httpConn.setUseCaches(false);

			httpConn.setRequestProperty("Content-Type",
					"application/json; charset=utf-8");
			OutputStream out = httpConn.getOutputStream();
			out.write(json.getBytes());
			out.flush();
			out.close();
			int code = httpConn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				return dealResponseResult(httpConn.getInputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String requestHttp(URI url, String data) {
		// With no network, returns "" without sending anything.
		if(!SdkUtils.isNetworkAvaliable()){
			return "";
		}
		// Outside debug mode the request goes through requestHttpReal, which needs an https URL;
		// in debug mode it is a plain postForm with no failover.
		if (!SdkState.debugMode) {
			String urlText = url.toString();
			// lastSegment keeps the last path segment with its leading slash, for example "/pay.php?a=1"
			// from ".../pay.php?a=1", so it can be re-rooted on the other server.
			String lastSegment = urlText.substring(urlText.lastIndexOf("/"));
			byte[] postData;
			try {
				postData = data.getBytes("utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return "";
			}
			String res = requestHttpReal(url, postData);
			try {
				if (res == null || res.equals("")) {
					exchangeServerAddr();
					res = requestHttpReal(new URI(SdkState.apiBaseUrl + lastSegment),
							postData);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
			return res;
		} else {
			return postForm(url.toString(), data);
		}
	}

	/**
	 * Same flow as the String overload, but the body comes from getRequestData, and in debug mode
	 * the list goes to the list form of postForm.
	 */
	public static String requestHttp(URI url, List<NameValuePair> data) {
		if(!SdkUtils.isNetworkAvaliable()){
			return "";
		}
		if (!SdkState.debugMode) {
			String urlText = url.toString();
			String lastSegment = urlText.substring(urlText.lastIndexOf("/"));
			byte[] postData;
			StringBuffer sb = getRequestData(data, "utf-8");
			postData = sb.toString().getBytes();
			String res = requestHttpReal(url, postData);
			try {
				if (res == null || res.equals("")) {
					exchangeServerAddr();
					res = requestHttpReal(new URI(SdkState.apiBaseUrl + lastSegment),
							postData);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
			return res;
		} else {
			return postForm(url.toString(), data);
		}
	}

	/**
	 * Posts data over HTTPS on a worker thread, polls its status, and returns the body only on
	 * 200; any exception, including the cast failing for a non-https URL, gives "".
	 */
	public static String requestHttpReal(URI uri, final byte[] data) {
		try {

			URL url = new URL(uri.toString());

			// Sends the body on a worker thread so the caller can stop waiting after a timeout
			class PostThread extends Thread{
				/**
				 * 0 means no status yet. Volatile, so the polling loop sees the worker's write. If
				 * the worker throws, code stays 0 and the caller waits out its full timeout.
				 */
				private volatile int code=0;
				final HttpsURLConnection conn;
				PostThread(HttpsURLConnection c){
					conn=c;
				}
				int getCode(){
					return code;
				}
				public void run() {
					try {
						OutputStream os = conn.getOutputStream();
						os.write(data);
						os.close();
						code = conn.getResponseCode();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			final HttpsURLConnection conn = (HttpsURLConnection) url
					.openConnection();
			conn.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					// Accepts the host only if it matches the host part of apiBaseUrl or
					// lorretraBaseUrl, then still applies the platform's default check. Both URLs
					// must contain "://", or the split leaves parts[1] out of range and the handshake
					// fails.
					String []parts=SdkState.apiBaseUrl.split("://");
					parts=parts[1].split("/");
					String apiHost=parts[0];
					
					parts=SdkState.lorretraBaseUrl.split("://");
					parts=parts[1].split("/");
					String lorretraHost = parts[0];
					if(hostname.equals(apiHost) || hostname.equals(lorretraHost)){
						return HttpsURLConnection.getDefaultHostnameVerifier()
								.verify(hostname, session);
					}
					return false;
				}
			});
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Content-Length is taken from the byte array, so it matches exactly what the worker
			// writes.
			conn.setRequestProperty("Content-Length",
					String.valueOf(data.length));
			conn.setRequestProperty("Connection", "close");
			PostThread t = new PostThread(conn);
			t.start();
			int timeout=10000;
			// The loop exits early once a status arrives. Otherwise, from 10000 in 300 ms steps,
			// timeout is still 100 after 33 sleeps and -200 after 34, so the wait is up to 10.2 s.
			while(timeout>0 && t.getCode()==0){
				Thread.sleep(300);
				timeout-=300;
			}
			
			// The body is read on the calling thread after the worker has stored the status, under
			// the 10-second read timeout.
			if(t.getCode()==HttpURLConnection.HTTP_OK)
				return dealResponseResult(conn.getInputStream());
			else if(t.getCode()==0){
				// Signals the worker and returns "" without waiting for it.
				t.interrupt();
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The same failover as requestHttp but with no debug branch: it always uses requestHttpReal,
	 * and post is encoded with the platform default charset. A failing retry URI returns ""
	 * without printing.
	 */
	public static String requestHttps(URI uri,String post){
		if(!SdkUtils.isNetworkAvaliable()){
			return "";
		}
		byte data[] = post.getBytes();
		String url = uri.toString();
		String lastSegment = url.substring(url.lastIndexOf("/"));
		String res=requestHttpReal(uri,data);
		try {
			if(res==null || res.equals("")){
				exchangeServerAddr();
				res=requestHttpReal(new URI(SdkState.apiBaseUrl+lastSegment),data);
			}
		} catch (Exception e) {
			return "";
		}
		return res;
	}
	
	/**
	 * GET with 5-second timeouts, decoded with the platform charset. An HTTP error status of 400
	 * or above makes getInputStream throw, which yields "".
	 */
	public static String sendGet(String url) {
		String result = "";
		BufferedReader in = null;
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			URLConnection connection = realUrl.openConnection();
			connection.setReadTimeout(5000);
			connection.setConnectTimeout(5000);
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			// 建立实际的连接
			connection.connect();
			// 定义 BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				// readLine strips line terminators, so lines are concatenated with no separators.
				result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Discards any partially read lines, so a failed read returns "" rather than a
			// truncated body.
			result = "";
		}
		// 使用finally块来关闭输入流
		finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

}
