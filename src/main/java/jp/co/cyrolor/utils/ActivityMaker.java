package jp.co.cyrolor.utils;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

/**
 * 画面部品をコードで作成するクラス
 */
public class ActivityMaker {
	/**
	 * テキストを作成する
	 * @param oContext コンテキスト
	 * @param iId ビューのID
	 * @param sText 表示文字列
	 * @param iWidth 横幅(px)
	 * @param iHeight 高さ(px)
	 * @param iTextColor 文字色
	 * @return 作成したTextView
	 */
	public static TextView MakeText(Context oContext, int iId, String sText, int iWidth, int iHeight, int iTextColor)
	{
		TextView oText = new TextView(oContext);
		oText.setId(iId);
		oText.setText(sText);
		// 呼び出し側でLayoutParamsを置き換えるので、大きさはビュー自体に持たせる
		oText.setWidth(iWidth);
		oText.setHeight(iHeight);
		oText.setTextColor(iTextColor);
		return oText;
	}

	/**
	 * ボタンを作成する
	 * @param oContext コンテキスト
	 * @param iId ビューのID
	 * @param sText 表示文字列
	 * @param iWidth 横幅(px)
	 * @param iHeight 高さ(px)
	 * @return 作成したButton
	 */
	public static Button MakeButton(Context oContext, int iId, String sText, int iWidth, int iHeight)
	{
		Button oButton = new Button(oContext);
		oButton.setId(iId);
		oButton.setText(sText);
		oButton.setWidth(iWidth);
		oButton.setHeight(iHeight);
		return oButton;
	}
}
