/*
 * Creates the ad view and the params that place it. Make_Admob gives a new SolbeVelView its slot
 * ID, and AdTickerTest shows the ad then loads in the background. Passed to addContentView,
 * Make_AdmobLayout's params place the view full width at the bottom.
 */
package jp.co.cyrolor.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import solbevel.library.SolbeVelView;

/**
 * 広告表示クラス
 */
public class AddMaster {
	/** 広告枠のID(仮の値) */
	private static final String SOLBEVEL_SID = "sixteen-sid";

	/**
	 * 広告ビューを作成し、広告の読み込みを開始する
	 * @param oActivity 表示するActivity
	 * @return 広告ビュー
	 */
	public static SolbeVelView Make_Admob(Activity oActivity)
	{
		SolbeVelView oAdView = new SolbeVelView(oActivity);
		oAdView.SolbeVelId(SOLBEVEL_SID);
		return oAdView;
	}

	/**
	 * 広告のレイアウト(画面下部に横いっぱい)
	 * @return addContentView用のパラメータ
	 */
	public static ViewGroup.LayoutParams Make_AdmobLayout()
	{
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
	}
}
