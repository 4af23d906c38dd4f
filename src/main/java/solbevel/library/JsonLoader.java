/*
 * Fetches one ad description over HTTP GET on a background thread and flattens it into a string
 * map keyed title, href, src, rotation, color, aid and fq. doInBackground builds the request from
 * its five arguments, reads the body only on status 200, and walks the "ads" array of the
 * top-level JSON object. An empty map is the single failure signal: network errors, non-200
 * replies, parse errors and replies without any title all end with nothing in it.
 * getLocalIpAddress supplies the value for the X-Forwarded-For header.
 */
package solbevel.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonLoader extends AsyncTask<String, Integer, HashMap<String, String>>
implements OnCancelListener {
	ProgressDialog dialog;
	final String TAG = "SolbeVelView";
	Context context;
		
	public JsonLoader(Context c) {
		context  = c;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	/**
	 * Arguments must come in the order sid, user agent, uid, fq, aid. Indexes 0, 2, 3 and 4 fill
	 * the query string and index 1 becomes the User-Agent header. A shorter array throws
	 * ArrayIndexOutOfBoundsException here, outside both try blocks.
	 */
	@Override
	protected HashMap<String, String> doInBackground(String... params) {
		HashMap<String, String> json_data = new HashMap<String, String>();
		String uri =
		String.format("http://ads-api.example/ad/json/?sid=%s&app=1&MNS_u=%s&fq=%s&aid=%s", 
				params[0], params[2], params[3], params[4]);
		int status;
		HttpResponse httpResponse ;
		
		HttpClient httpClient = null;
		HttpGet request = null;
		
		String UA = params[1];
		try {
			request = new HttpGet(uri);
			HttpParams httpParameters = new BasicHttpParams();
			// 30000 ms, or 30 seconds, used as both the connect timeout and the socket read
			// timeout.
			int timeout = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);
			httpClient = new DefaultHttpClient(httpParameters);
			request.setHeader("User-Agent", String.format("%s",UA));
			// When no address is found this is null, and String.format then sends the literal text
			// "null" as the header value.
			String ip = getLocalIpAddress();
			request.setHeader("X-Forwarded-For", String.format("%s",ip));
			httpResponse = httpClient.execute(request);
			status = httpResponse.getStatusLine().getStatusCode();
			Log.d("SolbeVelView_Status:", String.format("%d",status));
		} catch (Exception e) { 
			return json_data;				
		}
		try {
			if (HttpStatus.SC_OK == status) {
				final ByteArrayOutputStream os = new ByteArrayOutputStream();
				final HttpEntity entity = httpResponse.getEntity();
				entity.writeTo(os);
				final String result = os.toString();
				JSONObject json_obj = new JSONObject(result);
				if (json_obj.length() > 0){
					JSONArray	json_array = json_obj.getJSONArray("ads");
					// Later entries overwrite earlier ones, so the map keeps the last non-empty
					// title, href and src. A missing key throws JSONException, which clears the
					// map below.
					for(int i=0;i<json_array.length();i++) {
						JSONObject json = json_array.getJSONObject(i);
						if (!json.getString("title").isEmpty()) {
							// Only the title is URL-decoded, for example "Big%20Game" becomes "Big
							// Game".
							json_data.put("title", URLDecoder.decode(json.getString("title"), "UTF-8"));
						}
						if (!json.getString("href").isEmpty()){
							json_data.put("href", json.getString("href"));
						}
						if (!json.getString("src").isEmpty()) {
							json_data.put("src", json.getString("src"));
						}
					}
					// A title is required. Without one the map is emptied, so the caller treats
					// the reply as no ad.
					if(json_data.containsKey("title"))
					{
						json_data.put("rotation", String.format("%s",json_obj.getString("rotation")));
						json_data.put("color", String.format("%s",json_obj.getString("color")));
						json_data.put("aid", String.format("%s",json_obj.getString("aid")));
						// A JSON null fq becomes an empty string rather than the text "null" that
						// getString would give.
						if (json_obj.isNull("fq")) {
							json_data.put("fq", "");
						} else {
							json_data.put("fq", String.format("%s",json_obj.getString("fq")));
						}
					}
					else
					{
						json_data.clear();
					}
				}
				// Shuts down the client's connections after the body has been consumed.
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) { 
			// Discards any partial results, so the caller never sees a half-filled map.
			json_data.clear();
		}
		return json_data;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		Log.d(TAG, "onProgressUpdate - " + progress[0]);
	}

	@Override
	protected void onCancelled() {
		Log.d(TAG, "onCancelled");
	}
	
	protected void onPostExecute(String result) {
		Log.d(TAG, "onPostExecute - " + result);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "Dialog onCancell... calling cancel(true)");
		this.cancel(true); // doInBackgroundを実行しているスレッドにinterruptがかかる
	}
    //ipを取得
	public String getLocalIpAddress() {
		  // Returns the first non-loopback IPv4 address in interface enumeration order, skipping
		  // IPv6. It returns null when there is none or when enumeration throws.
		  try {
		    for (Enumeration<NetworkInterface> en = NetworkInterface
		      .getNetworkInterfaces(); en.hasMoreElements();) {
		      NetworkInterface intf = en.nextElement();
		      for (Enumeration<InetAddress> enumIpAddr = intf
		        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
		        InetAddress inetAddress = enumIpAddr.nextElement();
		        if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
		          return inetAddress.getHostAddress();
		        }
		      }
		    }
		  } catch (Exception ex) {
		    Log.e("IP Address", ex.toString());
		  }
		  return null;
	}
}
