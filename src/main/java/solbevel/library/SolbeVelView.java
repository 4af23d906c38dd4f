/*
 * A WebView banner that shows one ad at a time and keeps rotating ads in a loop. SolbeVelId
 * resolves a persisted uid and calls JsonStart, which runs a JsonLoader. Its result goes through
 * AnalyzeData to makeHtml, or otherwise to a fallback or blank page. makeHtml renders the first ad
 * at once and fetches the next, then renders each later ad after its rotation delay on a Timer,
 * posting back through handler before fetching again. A connectivity receiver registered in the
 * constructor stops this loop when the network drops and restarts it on reconnect. end() cancels
 * the timer and unregisters that receiver.
 */
package solbevel.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.adcloud.util.SolbeVelUidUtil;

public class SolbeVelView extends WebView{
	/**
	 * Ad ids seen so far, each followed by "%7C", sent as the aid argument of every fetch.
	 */
	private StringBuffer aid;
	private String sid_data;
	private String uid_data;
	private Activity activity;
	/**
	 * Target opened on tap; replaced each time a banner or fallback page is rendered.
	 */
	private StringBuffer link_url;
	private BroadcastReceiver connectivityActionReceiver;
	Handler handler = new Handler();
	/**
	 * Set by SolbeVelId; gates the reconnect restart and the blank page on disconnect.
	 */
	private Boolean firstLoad =false;
	Context context;
	/**
	 * Pending rotation; null when none is scheduled, after a disconnect or after end().
	 */
	private Timer mtimer = null;
	/**
	 * False until the first ad is rendered. False renders immediately, true waits for the rotation
	 * delay.
	 */
	private Boolean initflag = false;
	/**
	 * Last known network state; starts false until the receiver reports otherwise.
	 */
	private boolean connected = false;
	/**
	 * Banner height in px, matching the 25px used by the blank pages.
	 */
	private int solbevel_h = 25;
	private float font_size = 11f;
	private int image_size = 25;
	private String font_family = 
			"ヒラギノ角ゴ Pro W3,Hiragino Kaku Gothic Pro,Verdana,Helvetica";
	public static void main(String[] args) {
	}
	
	/**
	 * The context must be an Activity; the cast throws ClassCastException otherwise.
	 */
	public SolbeVelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		activity = (Activity)this.getContext();
		aid = new StringBuffer();
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		this.setWebViewClient(new WebViewClient());
		this.getSettings().setBuiltInZoomControls(false);	
		
		
		this.connectivityActionReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo ni = cm.getActiveNetworkInfo();
				// No active network counts as disconnected.
				final boolean connectedNow = ni != null && ni.isConnected();
				onConnectedChanged(connectedNow);
				
			}
		};
		activity.registerReceiver(this.connectivityActionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

	public SolbeVelView(Activity act) { 
		this(act, null); 
    }
	  @Override
	  protected int computeHorizontalScrollRange() {
		 return 0;
	  }
	
	/**
	 * Opens the link only on a finger lift with at most one history sample, while connected and
	 * with a link set. Every event is consumed, so the WebView itself never handles touches.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(event.getHistorySize() <= 1){
				if(connected && link_url != null)
				{
					String link = link_url.toString();
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link )));
				}
			}
		}
		return true;
	}

	/**
	 * The uid is generated once from the WebView user agent and stored under "uid" in the
	 * "SolbeVel" preferences, then reused. firstLoad is set even when sid is null.
	 */
	public void SolbeVelId(String sid){
		sid_data = sid;
		
		SharedPreferences pref = activity.getSharedPreferences("SolbeVel", Context.MODE_PRIVATE);
		if(TextUtils.isEmpty(pref.getString("uid", ""))){
			WebSettings settings = this.getSettings();
			String userAgent = settings.getUserAgentString();
			SolbeVelUidUtil solbevel = SolbeVelUidUtil.getInstance(activity, userAgent);
			uid_data = solbevel.getUid();
			SharedPreferences.Editor e = pref.edit();
			
			e.putString("uid", uid_data);
			e.commit();
		}else{
			uid_data = pref.getString("uid", "");
		}
		firstLoad = true;
		if(sid != null){
			JsonStart(sid, uid_data, pref.getString("solbevel_fq", ""));
		}else{
			Log.v("SolbeVelView", "sidが入力されていません。");
		}
	}

	/**
	 * The execute arguments must keep the order JsonLoader indexes. aid is read at call time.
	 */
	private void JsonStart(String sid, String uid, String fq){
		WebSettings settings = this.getSettings();
		String userAgent = settings.getUserAgentString();
		new JsonLoader(context){
			@Override
			protected void onPostExecute(HashMap<String, String> items) {
				// A non-empty map goes on to rendering. An empty map shows a fallback banner with
				// a fixed link while connected, or a transparent blank page with an empty link
				// while offline. %.3f renders font_size 11 as "11.000".
				if(items.size() > 0){
					AnalyzeData(items);
				}else if(connected){
					String data = String.format(
							"<html><lang=ja><meta name=viewport width=device-width /><style>"+ 
					        "body{background-color:#ffffff;margin:0px 0px;font-size:%.3fpx;height:%dpx}" +
						      "</style>" + 
						      "<div id=body><table height=%dpx cellpadding=0 cellspacing=0 border=0 " +
						      "style=font-size:%fpx;line-height:1.2;font-family:%s;color:#0000CC>"+
						      "<tr><td valign=center><font color=#0000CC>大　人　気　ゲ　ー　ム</font></td></tr>" +
						      "</table></div></html>", font_size, solbevel_h, 
						      solbevel_h, font_size, font_family, items.get("title"));
					
					loadDataWithBaseURL(null, data ,"text/html","UTF-8",null);
					link_url = new StringBuffer("http://ad.applipromotion.com/v2h/wall?os=android&ak=YOUR_APP_KEY");
				}else{
					String data =
							"<html><lang=ja><meta name=viewport width=device-width /><style>"+ 
					        "body{background-color:transparent;margin:0px 0px;height:25px}" +
						      "</style>" + 
						      "<div id=body><table height=25px cellpadding=0 cellspacing=0 border=0>"+
						      "<tr><td></td></tr>" +
						      "</table></div></html>";
					loadDataWithBaseURL(null, data ,"text/html","UTF-8",null);
					link_url = new StringBuffer("");
				}
			}
		}.execute(sid, userAgent,  uid, fq, aid.toString());
		// Installs a fresh client on every fetch; it only defers to WebViewClient.
		this.setWebViewClient(new WebViewClient() {
			  @Override 
			  public void onPageStarted(WebView view, String url, Bitmap favicon) { 
				  super.onPageStarted(view, url, favicon); 
			  }

			  @Override
			  public void onPageFinished(WebView view, String url) {
				  super.onPageFinished(view, url);
			  } 
		});
	}
	
	/**
	 * Renders a non-empty map; otherwise starts a new fetch with the stored fq.
	 */
	private void AnalyzeData(HashMap<String, String> items){
		if(!items.isEmpty()){
			makeHtml(items);
		} else {
			SharedPreferences pref = activity.getSharedPreferences("SolbeVel", Context.MODE_PRIVATE);
			JsonStart(sid_data, uid_data, pref.getString("solbevel_fq", ""));
		}
	}
	
	private void makeHtml(final HashMap<String, String> items){
		// The id is appended only if it does not already occur as a substring of aid.
		if(aid.indexOf(items.get("aid")) < 0){
			aid.append(items.get("aid") + "%7C");
		}
		// Rotation arrives in seconds, so "15" becomes 15000 ms; non-numeric text throws
		// NumberFormatException.
		final int rotation = Integer.parseInt(items.get("rotation")) * 1000;

		SharedPreferences pref = activity.getSharedPreferences("SolbeVel", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		// Persists fq so later restarts pass it back to the server.
		e.putString("solbevel_fq", items.get("fq"));
		e.commit();
		
		if(!initflag){
			initflag = true;
			link_url = new StringBuffer(items.get("href"));
			// Index 0 is the text colour and index 2 the background; fewer than three
			// dash-separated parts throws ArrayIndexOutOfBoundsException.
			String[] color = items.get("color").split("-",0);
			String data =
			String.format("<html><lang=ja><meta name=viewport  width=device-width /><style>"+ 
				      "body{background-color:%s;margin:0px 0px;font-size:%.3fpx;height:%dpx}"+ 
				      "</style><div id=body><table height=%dpx cellpadding=0 cellspacing=0 border=0 "+
				      "style=\"font-size:%fpx;line-height:1.2;font-family:%s;color:%s\"><tr><td width=28px>"+
				      "<img src=\"%s\" class=image width=%dpx height=%dpx align=left></td>"+
				      "<td valign=center><font color=\"%s\">%s</font></td></tr></table></div></html>"
					, htmlEscape(color[2]), font_size, solbevel_h, 
					solbevel_h, font_size, font_family, htmlEscape(color[0]), htmlEscape(items.get("src")), 
					image_size, image_size, htmlEscape(color[0]), htmlEscape(items.get("title")));
			
			// The first ad shows at once and the next fetch starts immediately; because initflag
			// is now true, that result takes the timer branch.
			this.loadDataWithBaseURL(null, data ,"text/html","UTF-8",null);
			JsonStart(sid_data, uid_data, items.get("fq"));
		}else{
			// Cancelling first keeps at most one rotation pending.
			if(mtimer != null) {
				mtimer.cancel();
			}
			mtimer = new Timer(false);
			mtimer.schedule(new TimerTask() {
			    
			    @Override
			    public void run() {
			        // TimerTask runs on the timer thread. Posting to handler, created with the
			        // view, moves the WebView work back to that thread.
			        handler.post(new Runnable() {
			            public void run() {
							link_url = new StringBuffer(items.get("href"));
							String[] color = items.get("color").split("-",0);
							String data =
									String.format("<html><lang=ja><meta name=viewport width=device-width /><style>"+ 
								        "body{background-color:%s;margin:0px 0px;font-size:%.3fpx;height:%dpx}" +
									      "</style>" + 
									      "<div id=body><table height=%dpx cellpadding=0 cellspacing=0 border=0 "+
									      "style=\"font-size:%fpx;line-height:1.2;font-family:%s;color:%s\">"+
									      "<tr><td width=28px><img src=\"%s\" class=image width=%dpx height=%dpx align=left></td>"+
									      "<td valign=center><font color=\"%s\">%s</font></td></tr>"+
									      "</table></div></html>"
								,htmlEscape(color[2]), font_size, solbevel_h, solbevel_h, font_size, font_family, htmlEscape(color[0]), htmlEscape(items.get("src")), image_size, image_size, htmlEscape(color[0]), htmlEscape(items.get("title")));
							
							// Render, then fetch again: fetch, wait rotation, show, repeat.
							loadDataWithBaseURL(null, data ,"text/html","UTF-8",null);
							//再度json
							JsonStart(sid_data, uid_data, items.get("fq"));
			            }
			        });
				
			    }
			    
			}, rotation);
		}
	}


	/**
	 * Acts only on real changes. Reconnect restarts fetching only after SolbeVelId and with no
	 * pending timer. It clears initflag so the next ad shows immediately.
	 */
	private void onConnectedChanged(boolean connected) {
		if (connected != this.connected) {
			this.connected = connected;
			if (connected) {
				Log.d("ネット", "接続");
				
				if(firstLoad && mtimer == null)
				{
					initflag = false;
					SharedPreferences pref = activity.getSharedPreferences("SolbeVel", Context.MODE_PRIVATE);
					//JSON　START
					JsonStart(sid_data, uid_data, pref.getString("solbevel_fq", ""));
				}
				
			} else {
				Log.d("ネット", "未接続");
				// Stops rotation while offline; nulling it lets a later reconnect restart.
				if(mtimer != null) {
					mtimer.cancel();
					mtimer = null;
				}

				// The blank page replaces content only if SolbeVelId never ran; an ad already
				// shown stays.
				if(!firstLoad)
				{
					String data =
							"<html><lang=ja><meta name=viewport width=device-width /><style>"+ 
					        "body{background-color:transparent;margin:0px 0px;height:25px}" +
						      "</style>" + 
						      "<div id=body><table height=25px cellpadding=0 cellspacing=0 border=0>"+
						      "<tr><td></td></tr>" +
						      "</table></div></html>";
					this.loadDataWithBaseURL(null, data ,"text/html","UTF-8",null);
					link_url = new StringBuffer("http://home.example");
				}
				
			}
			
		}
					

	}

	private boolean isConnected() {
		return this.connected;
	}

	/**
	 * String.valueOf turns null into the text "null" instead of throwing.
	 */
	private static String htmlEscape(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/**
	 * Call once when the view is discarded; a second call would make unregisterReceiver throw
	 * IllegalArgumentException.
	 */
	public void end() {
		Log.d("SolbeVelView", "end");

		if (mtimer != null) {
			mtimer.cancel();
			mtimer = null;
		}
		activity.unregisterReceiver(this.connectivityActionReceiver);
	}


}
