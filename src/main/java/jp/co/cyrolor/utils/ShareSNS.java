package jp.co.cyrolor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 画面の画像化と共有を行うクラス
 */
public class ShareSNS {
	/**
	 * Viewを画像にする
	 * @param oView 画像にしたいView
	 * @return Viewを描画したBitmap
	 */
	public static Bitmap getViewBitmap(View oView)
	{
		Bitmap oBmp = Bitmap.createBitmap(oView.getWidth(), oView.getHeight(), Bitmap.Config.ARGB_8888);
		oView.draw(new Canvas(oBmp));
		return oBmp;
	}

	/**
	 * BitmapをPNGで保存する
	 * @param oContext コンテキスト
	 * @param oBmp 保存する画像
	 * @param iQuality 画質
	 * @param bTemp trueならテンポラリ(キャッシュ)に保存
	 * @param sName ファイル名(拡張子なし)
	 * @return 保存したファイルのパス
	 */
	public static String saveBitmapPng(Context oContext, Bitmap oBmp, int iQuality, boolean bTemp, String sName) throws IOException
	{
		File oDir = bTemp ? oContext.getExternalCacheDir() : oContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File oFile = new File(oDir, sName + ".png");
		FileOutputStream oOut = new FileOutputStream(oFile);
		try {
			oBmp.compress(Bitmap.CompressFormat.PNG, iQuality, oOut);
		} finally {
			oOut.close();
		}
		return oFile.getAbsolutePath();
	}

	/**
	 * 画像を共有する
	 * @param oActivity 呼び出し元Activity
	 * @param sPath 共有するPNGのパス
	 */
	public static void ShareTwitter(Activity oActivity, String sPath)
	{
		Intent oIntent = new Intent(Intent.ACTION_SEND);
		oIntent.setType("image/png");
		oIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sPath)));
		oActivity.startActivity(oIntent);
	}
}
