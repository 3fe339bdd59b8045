/*
 * Sends one snapshot built by PublishObject to a remote server as an HTTP form post. It returns
 * the numeric status the server puts in a response header. Each call creates its own HTTP client
 * and shuts it down afterwards.
 */
package com.belvotor.batteryleft;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belvotor.batteryleft.objects.PublishObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DataPublisher {

	private TelephonyManager telephonyManager;
	private Context context;
	
	public DataPublisher(Context ctxt, TelephonyManager mgr) {
		telephonyManager = mgr;
		context = ctxt;
	}
	
	/**
	 * Publishes data to the server to add to the repository
	 * @return response id, or -1 if something went awry.
	 */
	public int publish() {
		// Stays -1 when a caught exception occurs or when the header is absent or repeated.
		int responseId = -1;
		PublishObject publish = new PublishObject(context, telephonyManager);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// The system property batteryleft.publish.url points the post at another server.
		HttpPost post = new HttpPost(System.getProperty("batteryleft.publish.url", "https://data.publisher.example/publish.php"));
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
			// The whole snapshot goes, as its string form, in a single form field named data.
			pairs.add(new BasicNameValuePair("data", publish.toString()));
			post.setEntity(new UrlEncodedFormEntity(pairs));
			HttpResponse response = httpClient.execute(post);
			
			Header[] headers = response.getHeaders("bl-status-val");
			if (headers.length == 1) {
				// A non-numeric header value throws NumberFormatException, which is not among the
				// exceptions caught here.
				responseId = Integer.parseInt(headers[0].getValue());
			}
		} catch (UnsupportedEncodingException unsupEx) {
			Log.e("BatteryLeft", "UnsupportedEncodingException", unsupEx);
		} catch (ClientProtocolException cpEx) {
			Log.e("BatteryLeft", "ClientProtocolException", cpEx);
		} catch (IOException ioEx) {
			Log.e("BatteryLeft", "IOException", ioEx);
		} finally {
			// Runs on success and on failure, releasing the client's connections.
			httpClient.getConnectionManager().shutdown();
		}
		return responseId;
	}
}
