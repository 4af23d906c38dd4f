/*
 * Talks to the game server by HTTP GET. StartUpApi sends the app's version code and SendPointApi a
 * score, both through Get, which returns the reply body or null on any failure. The constructor
 * stores the debug flag and a Context in static fields that the static methods read. It must run
 * once before StartUpApi, which needs that Context.
 */
package jp.co.cyrolor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * ゲームサーバーとの通信クラス
 */
public class WebApi {
	private static final String TAG = "WebApi";
	/** ゲームサーバー */
	private static final String API_URL = "http://game-api.example";

	private static boolean bDebug;			// trueなら応答をログに出す
	private static Context oContext;		// バージョン取得用

	public WebApi(boolean bDebugMode, Context oAppContext)
	{
		bDebug = bDebugMode;
		oContext = oAppContext;
	}

	/**
	 * 起動時チェック
	 * @return サーバーの応答JSON(接続できない時はnull)
	 */
	public static String StartUpApi()
	{
		// Stays 0 if the package lookup fails, so the request still goes out as version=0.
		int iVersion = 0;
		try {
			iVersion = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return Get("/start/?version=" + iVersion);
	}

	/**
	 * スコア送信
	 * @param sScore スコア
	 * @return サーバーの応答JSON({"state":"ok","rank":..}、接続できない時はnull)
	 */
	public static String SendPointApi(String sScore)
	{
		try {
			// String.valueOf turns a null score into the text "null" instead of failing, and
			// encoding keeps characters such as spaces or & from breaking the query.
			return Get("/point/?score=" + URLEncoder.encode(String.valueOf(sScore), "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * GET通信
	 * @param sPath APIのパス
	 * @return 応答本文(接続できない時はnull)
	 */
	private static String Get(String sPath)
	{
		HttpParams oParams = new BasicHttpParams();
		// Connect and read each wait up to 30000 ms, so an unreachable server can hold the
		// background thread that long before null comes back.
		HttpConnectionParams.setConnectionTimeout(oParams, 30000);
		HttpConnectionParams.setSoTimeout(oParams, 30000);
		HttpClient oClient = new DefaultHttpClient(oParams);
		try {
			HttpResponse oResponse = oClient.execute(new HttpGet(API_URL + sPath));
			String sReply = EntityUtils.toString(oResponse.getEntity(), "UTF-8");
			if(bDebug)
			{
				Log.d(TAG, sReply);
			}
			return sReply;
		} catch (Exception e) {
			// Any exception becomes null, and JsonDecod.Decod already treats a null reply as no
			// value.
			return null;
		} finally {
			// A new client is built on each call, and finally shuts its connection manager down on
			// both the success and failure paths.
			oClient.getConnectionManager().shutdown();
		}
	}
}
