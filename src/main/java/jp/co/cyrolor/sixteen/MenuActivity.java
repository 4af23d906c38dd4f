/*
 * Builds the menu screen in code and reports the choice to the activity that started it as the
 * result code. onCreate sizes fonts, margins and padding from the display width. It stacks a title
 * and three buttons in one vertical LinearLayout and lays the ad view over it at the bottom. Each
 * button's view ID is also its result, so onClick only passes the clicked view's ID to setResult
 * and finishes.
 */
package jp.co.cyrolor.sixteen;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.cyrolor.utils.ActivityMaker;
import jp.co.cyrolor.utils.AddMaster;

/**
 * メニュー画面。結果 1:ゲームに戻る 2:新しいゲーム 3:シェア を返して閉じる
 */
public class MenuActivity extends Activity implements OnClickListener {

    /**
     * onCreate処理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView below, or the platform throws;
        // here it removes the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Display oDisplay = getWindowManager().getDefaultDisplay();
        Point oSize      = new Point();
        oDisplay.getSize(oSize);
        int iWidth = oSize.x;

        //フォントサイズを選択
        int iFontTitle  = (iWidth >= 800) ? 50 : 45;
        // Worked example: on a 720 px wide display the title gets 45 sp and the buttons 35 sp. At
        // 480 px or less the buttons drop to 20 sp, and at 800 px or more the title rises to 50
        // sp.
        int iFontButton = (iWidth <= 480) ? 20 : 35;

        //パラメータ設定
        LinearLayout.LayoutParams oUnderParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // One params object is shared by the title and all three buttons and only carries the 4 %
        // top margin, 28 px at 720 px. Their sizes come from setWidth and setHeight in
        // ActivityMaker.
        oUnderParam.setMargins(0, iWidth * 4 / 100, 0, 0);

        //全体レイアウト
        LinearLayout oLayout = new LinearLayout(this);
        oLayout.setOrientation(LinearLayout.VERTICAL);
        oLayout.setPadding(iWidth * 2 / 100, iWidth * 2 / 100, iWidth * 2 / 100, iWidth * 2 / 100);
        oLayout.setBackgroundColor(Color.parseColor("#faf8ef"));
        oLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        oLayout.setId(42);
        setContentView(oLayout);

        // addContentView lays the ad over the content rather than inside oLayout, and the
        // FrameLayout params from Make_AdmobLayout pin it full width at the bottom.
        addContentView(AddMaster.Make_Admob(this), AddMaster.Make_AdmobLayout());

        //タイトル
        TextView oMenuTxt = ActivityMaker.MakeText(this, 32, getString(R.string.MENU_TITLE), iWidth*100/100, iWidth*20/100, Color.parseColor("#776e65"));
        oMenuTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontTitle);
        oMenuTxt.setGravity(Gravity.CENTER);
        oMenuTxt.setLayoutParams(oUnderParam);
        oLayout.addView(oMenuTxt);

        //ボタン ID=返す結果: 1 続ける 2 新しいゲーム 3 シェア
        int[] iText = {R.string.MENU_CONTINUE, R.string.MENU_NEWGAME, R.string.MENU_SHARE};
        for (int i = 0; i < iText.length; i++)
        {
            // i + 1 gives the IDs 1, 2 and 3 in iText order, and onClick returns that ID, so
            // reordering iText changes what each button reports.
            Button oBtn = ActivityMaker.MakeButton(this, i + 1, getString(iText[i]), iWidth*70/100, iWidth*20/100);
            oBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontButton);
            oBtn.setTextColor(Color.WHITE);
            oBtn.setBackgroundResource(R.drawable.score_bg);
            oBtn.setLayoutParams(oUnderParam);
            oBtn.setOnClickListener(this);
            oLayout.addView(oBtn);
        }
    }

    /**
     * ボタン処理 押されたボタンのIDを結果にして閉じる
     */
    public void onClick(View v) {
        // Only the three buttons use this listener, so the result is 1, 2 or 3; back never reaches
        // here and leaves RESULT_CANCELED.
        setResult(v.getId());
        finish();
    }
}
