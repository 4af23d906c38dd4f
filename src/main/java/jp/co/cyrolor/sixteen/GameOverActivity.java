/*
 * Shows the game-over screen: onCreate builds a vertical layout entirely in code, sized as
 * percentages of the display width, and displays the score passed in the "Score" intent extra. The
 * last step of onCreate starts PointSync, which sends that score to the web API on a background
 * thread. RankResult then checks for an "ok" state and posts the returned rank into the view with
 * id 38 on the UI thread. Views are found again by fixed numeric ids: onClick switches on 35 and
 * 36, sharing captures layout 42, and the rank goes to text 38.
 */
package jp.co.cyrolor.sixteen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import jp.co.cyrolor.utils.ActivityMaker;
import jp.co.cyrolor.utils.AddMaster;
import jp.co.cyrolor.utils.JsonDecod;
import jp.co.cyrolor.utils.ShareSNS;
import jp.co.cyrolor.utils.WebApi;

public class GameOverActivity extends Activity implements OnClickListener {
    /**
     * Font sizes in sp, set once in onCreate from the screen width and applied to the views built
     * there.
     */
    private int iFontTitle;
    private int iFontButton;
    private int iFontMenu;

    /**
     * onCreate処理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Display oDisplay = getWindowManager().getDefaultDisplay();
        Point oSize      = new Point();

        oDisplay.getSize(oSize);

        // Width in pixels drives every size below. Widths of 800 or more and widths from 481 to
        // 799 share title and button sizes and differ only in the menu font (22 vs 12). Widths of
        // 480 or less use smaller fonts.
        int iWidth = oSize.x;

        //フォントサイズを選択
        if (iWidth >= 800)
        {

            iFontTitle  = 50;
            iFontButton = 35;
            iFontMenu   = 22;

        }else if (iWidth <= 480) {
            iFontTitle  = 45;
            iFontButton = 20;
            iFontMenu = 10;

        }else {
            iFontTitle  = 50;
            iFontButton = 35;
            iFontMenu = 12;
        }

        //パラメータ設定
        LinearLayout.LayoutParams oUnderParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // One params object is shared by several views, giving each a top margin of 4% of the
        // width. For example, 1080 px gives 4320/100 = 43 after integer division.
        oUnderParam.setMargins(0, iWidth * 4 / 100, 0, 0);

        //前画面からスコアを取得
        Intent oIntent  = getIntent();
        // The score stays a string and is passed unchanged to the score view and the sync task.
        // getStringExtra returns null if the extra is absent.
        String sScore   = oIntent.getStringExtra("Score");

        //全体レイアウト
        LinearLayout oLayout = new LinearLayout(this);
        oLayout.setOrientation(LinearLayout.VERTICAL);
        oLayout.setPadding(iWidth * 2 / 100, iWidth * 2 / 100, iWidth * 2 / 100, iWidth * 2 / 100);
        oLayout.setBackgroundColor(Color.parseColor("#faf8ef"));
        oLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Fixed id 42 lets the share branch of onClick find this layout again with findViewById.
        oLayout.setId(42);
        setContentView(oLayout);

        // Adds the ad view as a separate layer on top of the content layout.
        addContentView(AddMaster.Make_Admob(this), AddMaster.Make_AdmobLayout());

        //タイトル
        TextView oTitleTxt = ActivityMaker.MakeText(this, 32, getString(R.string.GAMEOVER_TITLE), iWidth*100/100, iWidth*20/100, Color.parseColor("#776e65"));
        oTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontTitle);
        oTitleTxt.setLayoutParams(oUnderParam);

        //世界ランキング見出し
        TextView oRankingText  = ActivityMaker.MakeText(this, 37, getString(R.string.GAMEOVER_WORLDRANKING), iWidth*70/100, iWidth*10/100, Color.parseColor("#dccec1"));
        oRankingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontMenu);
        oRankingText.setBackgroundResource(R.drawable.score_top_bg);
        oRankingText.setLayoutParams(oUnderParam);

        //世界順位
        TextView oOrderText  = ActivityMaker.MakeText(this, 38, "", iWidth* 70 / 100, iWidth*10/100, Color.WHITE);
        oOrderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontMenu);
        oOrderText.setBackgroundResource(R.drawable.score_bottom_bg);
        // Starts empty and is filled only when RankResult receives an "ok" response.
        oOrderText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        //スコア
        TextView oScoreTxt  = ActivityMaker.MakeText(this, 39, getString(R.string.GAMEOVER_SCORE), iWidth*70/100, iWidth*10/100, Color.parseColor("#dccec1"));
        oScoreTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontMenu);
        oScoreTxt.setBackgroundResource(R.drawable.score_top_bg);
        oScoreTxt.setLayoutParams(oUnderParam);

        //スコア値
        TextView oScoreValue  = ActivityMaker.MakeText(this, 40, sScore, iWidth*70/100, iWidth*10/100, Color.WHITE);
        oScoreValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontMenu);
        oScoreValue.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        oScoreValue.setBackgroundResource(R.drawable.score_bottom_bg);

        //続ける RETRY
        Button oRtyBtn  = ActivityMaker.MakeButton(this, 35, getString(R.string.GAMEOVER_RETRY), iWidth*70/100, iWidth*20/100);
        oRtyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontButton);
        oRtyBtn.setTextColor(Color.WHITE);
        oRtyBtn.setBackgroundResource(R.drawable.score_bg);
        oRtyBtn.setLayoutParams(oUnderParam);
        oRtyBtn.setOnClickListener(this);

        //シェア
        Button oTweetBtn  = ActivityMaker.MakeButton(this, 36, getString(R.string.GAMEOVER_SHARE), iWidth*70/100, iWidth*20/100);
        oTweetBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontButton);
        oTweetBtn.setTextColor(Color.WHITE);
        oTweetBtn.setBackgroundResource(R.drawable.score_bg);
        oTweetBtn.setLayoutParams(oUnderParam);
        oTweetBtn.setOnClickListener(this);

        //部品を貼り付け
        oLayout.addView(oTitleTxt);
        oLayout.addView(oScoreTxt);
        oLayout.addView(oScoreValue);
        // Add order sets the on-screen order, so the score block appears above the ranking block.
        oLayout.addView(oRankingText);
        oLayout.addView(oOrderText);
        oLayout.addView(oRtyBtn);
        oLayout.addView(oTweetBtn);

        // Started after the views are attached, so view 38 already exists when the rank arrives.
        PointSync oPs = new PointSync(sScore);
        oPs.execute();
    }

    /**
     * ボタン処理
     */
    public void onClick(View v) {
        final int iID = v.getId();

        switch(iID) {

            case 35: //続けるボタン
                // Returns result code 2 to the activity that started this one, then closes the
                // screen.
                setResult(2);
                finish();

                break;

            case 36: //シェアボタン
                LinearLayout oMainLayout = (LinearLayout)findViewById(42);

                // Captures the whole layout as shown at this moment, including the rank if it has
                // already arrived.
                Bitmap oBmp = ShareSNS.getViewBitmap(oMainLayout);

                try {
                    //保存
                    String sFilePath = ShareSNS.saveBitmapPng(this.getApplicationContext(), oBmp, 100, true, "Score");

                    //シェア
                    ShareSNS.ShareTwitter(this, sFilePath);

                } catch (IOException e) {
                    // If saving fails, only the stack trace is printed and nothing is shared.
                    e.printStackTrace();
                }
                break;
        }
    }

    /*
     * キー処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is handled. Returning true stops the default handling
        // from also running, and all other keys go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * スコア同期クラス
     *
     */
    public class PointSync extends AsyncTask<String, String, String> {

        /**
         * Stores the score for doInBackground. execute() is called with no arguments, so arg0 is
         * empty and unused.
         */
        private String sScorePoint;

        public PointSync(String sScore) {
            sScorePoint = sScore;
        }

        @Override
        protected String doInBackground(String... arg0) {
            String sRet = WebApi.SendPointApi(sScorePoint);
            // RankResult is called here, on the background thread.
            RankResult(sRet);

            // Returns null and there is no onPostExecute, so every UI update goes through
            // RankResult.
            return null;
        }
    }
    public void RankResult(String sRank){
        // Putting the literal first means a null decode result simply fails the test instead of
        // throwing.
        if (("ok").equals(JsonDecod.Decod(sRank, "state"))) {
            final String sReturn = sRank;
            // The view change is posted to the UI thread because this method is called from
            // doInBackground, and views may only be changed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String sRan = JsonDecod.Decod(sReturn, "rank");
                    //世界順位表示
                    TextView oOrderText = (TextView)findViewById(38);
                    oOrderText.setText(sRan);

                }
            });
        }
    }

}
