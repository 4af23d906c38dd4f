/*
 * Runs WebApi's start-up check off the main thread and hands its reply, null when the server can't
 * be reached, to MainActivity.StartAppli on the main thread.
 */
package jp.co.cyrolor.sixteen;

import android.os.AsyncTask;

import jp.co.cyrolor.utils.WebApi;

/**
 * 起動時のサーバーチェッククラス
 */
public class StartSync extends AsyncTask<String, String, String> {

	private MainActivity oActivity;

	public StartSync(MainActivity oMain) {
		oActivity = oMain;
	}

	@Override
	protected String doInBackground(String... arg0) {
		// 起動時チェック
		return WebApi.StartUpApi();
	}

	@Override
	protected void onPostExecute(String sPost) {
		// 結果に応じてダイアログを表示する
		oActivity.StartAppli(sPost);
	}
}
