package jp.co.cyrolor.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析クラス
 */
public class JsonDecod {
	/**
	 * JSON文字列から指定キーの値を取り出す
	 * @param sJson JSON文字列
	 * @param sKey 取り出したいキー
	 * @return 値(文字列がnull、JSONでない、キーがない時はnull)
	 */
	public static String Decod(String sJson, String sKey)
	{
		if(sJson == null)
		{
			return null;
		}
		try {
			return new JSONObject(sJson).getString(sKey);
		} catch (JSONException e) {
			return null;
		}
	}
}
