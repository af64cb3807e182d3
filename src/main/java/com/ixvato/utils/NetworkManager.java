/*
 * Wraps form-encoded HTTP POST calls to a fixed set of server scripts under a base URL that a
 * system property can override. request checks connectivity, sends the pairs, reads the XML reply
 * into a map of tag name to text, and marks that map success or fail. The helpers below build
 * their parameters, call request, and read one key of the returned map. Each call blocks its
 * thread until the reply arrives, and request loosens StrictMode on that thread to allow this.
 */
package com.ixvato.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.widget.Toast;

import com.ixvato.drawingtool.view.R;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NetworkManager {
	/**
	 * Read once at class load from the documentmate.server property. Each URL below is this base
	 * plus a script name, so the base must end with a slash.
	 */
	public final static String URL_BASE = System.getProperty("documentmate.server", "http://203.0.113.10/documentmate/");
	public final static String URL_NOTICE = URL_BASE + "notice.php";
	public final static String URL_REGISTER_GCM = URL_BASE + "register_gcm.php";
	public final static String URL_REGISTER_DEVICE = URL_BASE + "register_device.php";
	public final static String URL_GET_SAVE_COUNT = URL_BASE + "get_save_count.php";
	public final static String URL_ADD_SAVE_COUNT = URL_BASE + "add_save_count.php";
	public final static String URL_GET_BOARD_INDEX = URL_BASE + "get_board_index.php";
	public final static String URL_SEND_FEDDBACK = URL_BASE + "receive_feedback.php";
	
	/**
	 * Element names expected in the reply. result and save_count are also the map keys that
	 * callers read.
	 */
	public final static String TAG_RESULT = "result";
	public final static String TAG_ERROR = "error";
	public final static String TAG_SAVE_COUNT = "save_count";
	
	public final static String RESULT_SUCCESS = "success";
	public final static String RESULT_FAIL = "fail";
	
	/**
	 * Returns true when wifi or mobile data is both available and connected. Otherwise a long
	 * toast tells the user and false is returned. A null NetworkInfo for a type leaves its flags
	 * false.
	 */
	public static boolean checkNetwork(Context context) {
		boolean result = true;
        // wifi connect 검사
        boolean wifiAvailable = false;
        boolean wifiConnected = false;
        boolean mobileAvailable = false;
        boolean mobileConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (ni != null) {
            wifiAvailable = ni.isAvailable();
            wifiConnected = ni.isConnected();
        }
 
        // 3g network connect 검사
        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (ni != null) {
            mobileAvailable = ni.isAvailable();
            mobileConnected = ni.isConnected();
        }
 
        if (((wifiAvailable == true) && (wifiConnected == true)) || ((mobileAvailable == true) && (mobileConnected == true))) {
            // 정상 네트워크 환경
        } else {
            // 네트워크 비정상
        	result = false;
        	Toast.makeText(context, R.string.jlib_dt_network_is_not_available, Toast.LENGTH_LONG).show();
        }
        
        return result;
	}
	
	/**
	 * Returns null without sending when checkNetwork fails, and by then the toast has already
	 * shown. Otherwise the map always carries TAG_RESULT. Its values are the Strings from
	 * nextText, which is why callers cast them to String.
	 */
	public static HashMap<String, Object> request(Context context, String site, ArrayList<NameValuePair> params) {
		if (!checkNetwork(context)) {
			return null;
		}
		HashMap<String, Object> results = new HashMap<String, Object>();
		boolean gotResult = false;
		
		// A new client is made for each call and released in finally.
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost;
		
		// setup strict mode
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitDiskReads().permitDiskWrites()
				.permitNetwork().build();
		StrictMode.setThreadPolicy(policy);
		
		try {
			httpPost = new HttpPost(site);
		    UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(params, "UTF-8");
		    httpPost.setEntity(entityRequest);
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			InputStreamReader isr = new InputStreamReader(entity.getContent());
			parser.setInput(isr);
			
			// Each start tag other than result stores its text under its own name. result only
			// sets the flag, so its children are still read. For example,
			// <result><save_count>3</save_count></result> gives save_count "3" and, below, result
			// "success". Text and end events are skipped by the checks, and a repeated tag
			// overwrites the earlier value.
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				if (tag != null && parser.getEventType() != XmlPullParser.END_TAG) {
					if (tag.equals(TAG_RESULT)) {
						gotResult = true;
						continue;
					}
					results.put(tag, parser.nextText());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// a reply cut short is no success, whatever it held so far
			gotResult = false;
		} finally {
			// Runs whether or not the exchange succeeded, since the client is not reused.
			client.getConnectionManager().shutdown();
		}
		
		// Success needs a result element to have been seen and no error element anywhere in the
		// reply.
		if ( gotResult == true && !results.containsKey(TAG_ERROR) ) {
			results.put(TAG_RESULT, RESULT_SUCCESS);
		} else {
			results.put(TAG_RESULT, RESULT_FAIL);
		}
		
		return results;
	}
	
	/**
	 * Shows a progress dialog while the blocking request runs, so the context must be able to host
	 * a dialog. Returns null for a null context or when there is no network.
	 */
	public static HashMap<String, Object> checkNewMore(Context context) {
		if (context == null) {
			return null;
		}
		
		ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.jlib_dt_check_update));
		HashMap<String, Object> results = null;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("board", "notice"));
		results = request(context, URL_GET_BOARD_INDEX, params);
		progressDialog.dismiss();
		
		return results;
	}
	
	/**
	 * Posts the four arguments under the form names title, contents, name and from, and returns
	 * the request map or null.
	 */
	public static HashMap<String, Object> sendFeedback(Context context, String title, String text, String sender, String from) {
		if (context == null) {
			return null;
		}
		
		ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.jlib_dt_send_feedback));
		HashMap<String, Object> results = null;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("contents", text));
		params.add(new BasicNameValuePair("name", sender));
		params.add(new BasicNameValuePair("from", from));
		results = request(context, URL_SEND_FEDDBACK, params);
		progressDialog.dismiss();
		
		return results;
	}
	
	/**
	 * Returns true only when request gave back a map marked success. A null context, no network or
	 * a failed reply all give false.
	 */
	public static boolean registerGCM (Context context, String regId, boolean isRegister) {
		if (context == null) {
			return false;
		}
		boolean result = false;
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", regId));
		HashMap<String, Object> results = request(context, URL_REGISTER_GCM, params);
		if (results != null) {
			String temp = (String) results.get(TAG_RESULT);
			if (temp != null && temp.equals(RESULT_SUCCESS)) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Follows the same flow as registerGCM but posts the id to the device script.
	 */
	public static boolean registerDevice(Context context, String regId) {
		if (context == null) {
			return false;
		}
		boolean result = false;
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", regId));
		HashMap<String, Object> results = request(context, URL_REGISTER_DEVICE, params);
		if (results != null) {
			String temp = (String) results.get(TAG_RESULT);
			if (temp != null && temp.equals(RESULT_SUCCESS)) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * -1 means no count: a null context, no network, or no save_count in the reply. The count is
	 * read even when the map is marked fail. A non-numeric value throws NumberFormatException to
	 * the caller.
	 */
	public static int getSaveCount(Context context, String regId) {
		if (context == null) {
			return -1;
		}
		int result = -1;
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", regId));
		HashMap<String, Object> results = request(context, URL_GET_SAVE_COUNT, params);
		if (results != null) {
			String temp = (String) results.get(TAG_SAVE_COUNT);
			if (temp != null) {
				result = Integer.parseInt(temp);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true only when the reply is marked success.
	 */
	public static boolean addSaveCount(Context context, String regId) {
		if (context == null) {
			return false;
		}
		boolean result = false;
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", regId));
		HashMap<String, Object> results = request(context, URL_ADD_SAVE_COUNT, params);
		if (results != null) {
			String temp = (String) results.get(TAG_RESULT);
			if (temp != null && temp.equals(RESULT_SUCCESS)) {
				result = true;
			}
		}
		
		return result;
	}
}
