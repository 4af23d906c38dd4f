/*
 * Runs a 4×4 tap-in-order game: the sixteen buttons get a shuffled 1–16, and the player taps them
 * from 1 upward. onCreate builds every view in code with fixed integer IDs, then calls StartGame.
 * StartGame fills those views and resets the game state. onClick scores each correct tap and, past
 * 16, saves a new high score and opens GameOverActivity. onActivityResult restarts or shares
 * depending on what the menu or game-over screen returns. The fields iNow, lScore, oValue and
 * sHighScore are shared between StartGame and onClick, and every lookup depends on the view IDs
 * assigned in onCreate.
 */
package jp.co.cyrolor.sixteen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.cyrolor.utils.ActivityMaker;
import jp.co.cyrolor.utils.AddMaster;
import jp.co.cyrolor.utils.JsonDecod;
import jp.co.cyrolor.utils.ShareSNS;
import jp.co.cyrolor.utils.WebApi;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {
	/** ゲームで使用する変数*/
	private List<Integer> oValue;		// 表示順格納用
	/**
	 * Runs from 1 to 17; a value above 16 means every button has been tapped in order.
	 */
	private int iNow;					// 次に押さなければいけない数字
	private int iWidth;					// 端末横幅
	private int iNextNumber;			// 次の数字表示部の高さ
	private int iFontTitle;				// タイトルのフォントサイズ
	private int iFontMenu;				// メニュー内のフォントサイズ
	private int iFontButton;			// ボタンの数字の大きさ
	/**
	 * Reset to 0 by StartGame and grown by each correct tap in onClick.
	 */
	private long lScore=0;				// 計算結果によるもの
	private Calendar oCalender;			// 日時修得用
	/**
	 * Stays 0 until the first correct tap; the next interval is compared with it to decide the
	 * double bonus.
	 */
	private int iBefInterval=0;			// 直前のタッチインターバル
	private long lBefTime=0;			// 直前のタッチした時間
	/**
	 * Kept as a string because SharedPreferences stores it with putString; onClick parses it with
	 * Long.valueOf.
	 */
	private String sHighScore;			// 保存済みのハイスコア
	
	private WebApi oWebApi;				// WebApi用クラス
	private DialogClass oDialog;		// 自作ダイアログ
	LinearLayout oLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		//フルスクリーン化
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires requestWindowFeature before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		iNow=1;
		//UI用幅高さ取得
	    Display display=getWindowManager().getDefaultDisplay();
	    Point p=new Point();
	    display.getSize(p);
	    iWidth=p.x;
	    int iHeight=p.y;
	    // The outer padding is 2% of the screen width, e.g. 14 px on a 720 px screen.
	    int md=iWidth*2/100;
	    // Font sizes fall into three width bands; a 720 px screen is neither ≥800 nor ≤480, so it
	    // gets 50/35/12.
	    if(iWidth>=800)
	    {
	    	iFontTitle=80;
	    	iFontButton=50;
	    	iFontMenu=25;
	    }
	    else
	    if(iWidth<=480)
	    {
	    	iFontTitle=45;
	    	iFontButton=25;
	    	iFontMenu=10;
	    }
	    else
	    {
	    	iFontTitle=50;
	    	iFontButton=35;
	    	iFontMenu=12;
	    }

	    //ダイアログ作成準備
		oWebApi= new WebApi(false,getApplicationContext());
		oDialog=new DialogClass();
	    
		// スタートアップ起動
		StartSync oStart= new StartSync(MainActivity.this);
		// StartSync receives this activity and starts before any view exists.
		oStart.execute();
		
		// 全体レイアウト
		LinearLayout oLayout = new LinearLayout(MainActivity.this);
		oLayout.setOrientation(LinearLayout.VERTICAL);
		oLayout.setPadding(md, md, md, md);
		// The ID 0 lets onClick and onActivityResult find this layout again and capture it as the
		// share image.
		oLayout.setId(0);
		setContentView(oLayout);
		
	    //Admob
	    addContentView(AddMaster.Make_Admob(MainActivity.this),AddMaster.Make_AdmobLayout());

		// ゲーム部分のレイアウト
		LinearLayout oGameLayout = new LinearLayout(MainActivity.this);
		oGameLayout.setOrientation(LinearLayout.VERTICAL);
		
		// 最大横幅
	    int iZan=iWidth*90/100;
	    // 場合分け
	    if( (iWidth *3)>(iHeight * 2))
	    {
		    iNextNumber=iZan*1/100;
			iZan=iWidth*83/100;
	    }
	    else if( (iWidth *3)>(iHeight * 2))
		{
	    	iNextNumber=iZan*7/100;
		}
		else
		{
			iNextNumber=iZan*15/100;
		}

	    //ボタン作成
	    int iLoop=1;		// ボタンID格納用
		for(int i=0;i<4;i++)
		{
			LinearLayout oHorizonLayout= new LinearLayout(MainActivity.this);
		    oHorizonLayout.setOrientation(LinearLayout.HORIZONTAL);
			oGameLayout.addView(oHorizonLayout);
			for(int iYoko=0;iYoko<4;iYoko++)
			{
				// Each cell is a square 22% of iZan wide with a 2% margin on every side; its
				// number is filled in later by StartGame.
				Button oBttn =ActivityMaker.MakeButton(MainActivity.this,iLoop,"",iZan*22/100,iZan*22/100);
				// フォント設定
			    oBttn.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontButton);
			    oBttn.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
				LinearLayout.LayoutParams oPara= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
				oPara.setMargins(iZan * 2/100, iZan * 2/100, iZan * 2/100, iZan * 2/100);
			    // Negative padding leaves more of the square for the large number text.
			    oBttn.setPadding(-iZan*2/100,-iZan*2/100,-iZan*2/100,-iZan*2/100);
			    oBttn.setLayoutParams(oPara);
			    oBttn.setOnClickListener(this);
			    oHorizonLayout.addView(oBttn);	// レイアウトへ追加
				iLoop++;		// ID+1
			}
		}
			
		// レイアウト
		LinearLayout.LayoutParams oPara= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		oPara.setMargins(iZan * 2/100, iZan * 2/100, iZan * 2/100, iZan * 2/100);
		LinearLayout.LayoutParams GamePara= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		GamePara.setMargins(iZan*2/100,iZan*2/100,iZan*2/100,iZan*2/100);
		oGameLayout.setLayoutParams(GamePara);
		oGameLayout.setBackgroundResource(R.drawable.game_bg);
		
		// ヘッダのレイアウト
		LinearLayout oHeaderLayout = new LinearLayout(MainActivity.this);
		oHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);

	    LinearLayout oTitleLayout = new LinearLayout(MainActivity.this);
	    oTitleLayout.setLayoutParams(oPara);
		
		// タイトル
		TextView oTxtTitle =ActivityMaker.MakeText(MainActivity.this, 26, "16", iZan*32/100,iZan*32/100,Color.parseColor("#F1C40F"));
		oTxtTitle.setTextColor(Color.WHITE);
		// タイトルフォント設定
	    oTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontTitle);
	    oTxtTitle.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
	    oTxtTitle.setGravity(Gravity.CENTER);			// センター配置
		oTxtTitle.setBackgroundResource(R.drawable.title_bg);
		oTitleLayout.addView(oTxtTitle);
		
		// スコアボタンのレイアウト
		LinearLayout oScoreLayout = new LinearLayout(MainActivity.this);
		LinearLayout.LayoutParams oMatch= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		oMatch.setMargins(iZan*2/100, iZan*2/100, iZan*2/100, iZan*2/100);
		oScoreLayout.setLayoutParams(oMatch);
		oScoreLayout.setOrientation(LinearLayout.VERTICAL);
		
	    // スコア表示部作成
		TextView oTxtScore =ActivityMaker.MakeText(MainActivity.this, 27, getString(R.string.SCORE_TEXT), iZan*32/100,iZan*10/100,Color.parseColor("#dccec1"));
		oTxtScore.setBackgroundResource(R.drawable.score_top_bg);
		oTxtScore.setGravity(Gravity.CENTER);
	    oTxtScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontMenu);
		// ID 32 is the live score; StartGame and onClick write into it through findViewById.
		TextView oScoreBoard =ActivityMaker.MakeText(MainActivity.this, 32, "", iZan*32/100,iZan*10/100,Color.WHITE);
		oScoreBoard.setBackgroundResource(R.drawable.score_bottom_bg);
		oScoreBoard.setGravity(Gravity.CENTER);
	    oScoreBoard.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontMenu);
		
	    LinearLayout.LayoutParams oUnderParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    oUnderParam.setMargins(0, iZan*2/100, 0, 0);
		// ID 28; in onClick it opens MenuActivity with request code 2.
		Button oMenuBtn = ActivityMaker.MakeButton(MainActivity.this, 28, getString(R.string.MENU_BUTTON), iZan*32/100, iZan*10/100);
		oMenuBtn.setLayoutParams(oUnderParam);
		oMenuBtn.setTextColor(Color.WHITE);
	    oMenuBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontMenu);
		oMenuBtn.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		oMenuBtn.setBackgroundResource(R.drawable.menu_button);
		oMenuBtn.setPadding(0,-2,0,-2);		// パディング
	    oMenuBtn.setGravity(Gravity.CENTER);			// センター寄せ
		oMenuBtn.setOnClickListener(this);
		
		oScoreLayout.addView(oTxtScore);
		oScoreLayout.addView(oScoreBoard);
		oScoreLayout.addView(oMenuBtn);
		
		
		// ランキングボタンのレイアウト
		LinearLayout oRankingLayout = new LinearLayout(MainActivity.this);
		oRankingLayout.setLayoutParams(oMatch);
		oRankingLayout.setOrientation(LinearLayout.VERTICAL);
		
	    // ハイスコア表示部作成
		TextView oTxtHigh =ActivityMaker.MakeText(MainActivity.this, 41, getString(R.string.HIGH_SCORE), iZan*32/100,iZan*10/100,Color.parseColor("#dccec1"));
		oTxtHigh.setBackgroundResource(R.drawable.score_top_bg);
		oTxtHigh.setGravity(Gravity.CENTER);
	    oTxtHigh.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontMenu);
		// ID 40 shows the saved high score; StartGame refreshes it.
		TextView oHighScore =ActivityMaker.MakeText(MainActivity.this, 40, "", iZan*32/100,iZan*10/100,Color.WHITE);
		oHighScore.setBackgroundResource(R.drawable.score_bottom_bg);
		oHighScore.setGravity(Gravity.CENTER);
	    oHighScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontMenu);
		
		// ID 30; in onClick it shares a screenshot instead of opening a ranking screen.
		Button oBtnRanking = ActivityMaker.MakeButton(MainActivity.this, 30, getString(R.string.RANKING_BUTTON), iZan*32/100, iZan*10/100);
		oBtnRanking.setOnClickListener(this);
		oBtnRanking.setTextColor(Color.WHITE);
		oBtnRanking.setLayoutParams(oUnderParam);
		oBtnRanking.setBackgroundResource(R.drawable.menu_button);
		oBtnRanking.setPadding(-1,-2,-1,-2);		// パディング
		oBtnRanking.setGravity(Gravity.CENTER);			// センター寄せ
	    oBtnRanking.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontMenu);
		
		oRankingLayout.addView(oTxtHigh);
		oRankingLayout.addView(oHighScore);
		oRankingLayout.addView(oBtnRanking);
				
		// ヘッダレイアウトへ追加
		oHeaderLayout.addView(oTitleLayout);
		oHeaderLayout.addView(oScoreLayout);
		oHeaderLayout.addView(oRankingLayout);
		
		// 次に押す数字の表示部作成
		TextView oTxtNext =ActivityMaker.MakeText(MainActivity.this, 31, getString(R.string.Next_IS,iNow), iZan*32/100,iNextNumber,Color.parseColor("#776e65"));
	    oTxtNext.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontMenu);
	    
		// メインレイアウトへ各々追加
		oLayout.addView(oHeaderLayout);
		oLayout.addView(oTxtNext);
		oLayout.addView(oGameLayout);
		oLayout.setBackgroundColor(Color.parseColor("#faf8ef"));
		
		// This runs last because StartGame looks up views by ID, and those views exist only after
		// the calls above.
		StartGame();
	}
	/**
	 * ゲームをスタートする。表示部を初期化し、数値を再取得する
	 */
	private void StartGame()
	{
		// 1-16までシャッフル
		oValue = new ArrayList<Integer>();
		for(int i=1;i<=16;i++)
		{
			oValue.add(i);
		}
		Collections.shuffle(oValue);
		// Only onClick reads oCalender, and it replaces the value before use, so this assignment
		// does not affect the score.
		oCalender = Calendar.getInstance();
	    // ハイスコアを表示
	    sHighScore=LoadScore();
	    TextView oHigh = (TextView) findViewById(40);
	    oHigh.setText(sHighScore);
		
	    int iLoop=1;                     	// ボタンID
	    
		// oValue is walked in list order while the button ID rises, so button k shows
		// oValue.get(k-1). Colour tiers go by value: 1–3, 4–6, 7–9, 10–11, 12–13 and 14–16.
		for(int iVal:oValue)
		{
		    Button oBtn= (Button) findViewById(iLoop);
			if(iVal <= 3)
			{
				oBtn.setTextColor(Color.parseColor("#776e65"));
				oBtn.setBackgroundResource(R.drawable.three_bg);
			}
			else if(iVal <= 6)
			{
				oBtn.setTextColor(Color.parseColor("#eee4da"));
				oBtn.setBackgroundResource(R.drawable.six_bg);
			}
			else if(iVal <= 9)
			{
				oBtn.setTextColor(Color.parseColor("#f8ffff"));
				oBtn.setBackgroundResource(R.drawable.nine_bg);
			}
			else if(iVal <= 11)
			{
				oBtn.setTextColor(Color.parseColor("#faf6f7"));
				oBtn.setBackgroundResource(R.drawable.eleven_bg);
			}
			else if(iVal <= 13)
			{
				oBtn.setTextColor(Color.parseColor("#fffbff"));
				oBtn.setBackgroundResource(R.drawable.thrteen_bg);
			}
			else if(iVal <= 16)
			{
				oBtn.setTextColor(Color.parseColor("#fffbff"));
				oBtn.setBackgroundResource(R.drawable.sixteen_bg);
			}
			// This restores the number on buttons that a previous round left blank.
			oBtn.setText(String.valueOf(iVal));
			iLoop++;
		}
		// Resetting iNow and lScore here makes every call to StartGame a full restart, whether
		// from onCreate, the menu or game over.
		iNow=1;
		lScore=0;
		TextView oNext= (TextView) findViewById(31);
		oNext.setText(getString(R.string.Next_IS, iNow));
		TextView oScore= (TextView) findViewById(32);
		oScore.setText(String.valueOf(lScore));
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      // アクションバーにアイテムを追加します。
      getMenuInflater().inflate(R.menu.main, menu);
      return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_settings:
            // The settings item is consumed with no action.
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * 戻るボタンで終了確認ダイアログを表示する
     */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only ACTION_DOWN is handled, so one press of Back opens one dialog rather than a second
		// one on key-up.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// 押されたキーで処理わけ
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				 FragmentManager Fm = getSupportFragmentManager();
				 // Type 0 is the exit confirmation. Returning true stops the default Back action
				 // from finishing the activity directly.
				 oDialog.show(Fm,0);
				// 消費
				return true;
			}
		}

		// 消費されなかったイベントは親に流す
		return super.dispatchKeyEvent(event);		
	}
	@Override
	public void onClick(View v) {
		int iID= v.getId();
		// Tapping a wrong cell does nothing. A cell already cleared holds a value below iNow, so
		// it never matches again.
		if(iID <= 16)
		{
			if(oValue.get(iID-1)==iNow)
			{
				Button oBtn=(Button)findViewById(iID);
				oBtn.setBackgroundResource(R.drawable.touched_btn_bg);
				oBtn.setText("");

				oCalender = Calendar.getInstance();
				// The time of the tap becomes a number made only of digits. That number is used
				// for the interval, and its digits are searched for the current number.
				String sDate= new SimpleDateFormat("MMddHmmssS").format(oCalender.getTime());
				long lDate=Long.valueOf(sDate);
				int iDouble=1;
				// The cast to int applies to the difference before the division. On the first tap
				// lBefTime is 0, so the whole timestamp counts as the difference.
				int iInterval=(int) (lDate - lBefTime)/1000;
				
				// インターバルが同じなら2倍
				if(iBefInterval ==iInterval)
				{
					iDouble=2;
				}
				iBefInterval=iInterval;
				lBefTime=lDate;
				
				// 日時文字列に現在の数字が含まれる回数だけ指数を上げる
				double dBeki=1;
				// replace() swaps every occurrence of iNow's digits at once, so this loop runs at
				// most once and dBeki ends as 1 or 2. For iNow=3 the gain is 3*3=9 when "3" is
				// absent from sDate and 9 squared, 81, when present, then doubled by iDouble.
				while(sDate.indexOf(String.valueOf(iNow)) !=-1)
				{
					sDate=sDate.replace(String.valueOf(iNow), "a");
					dBeki++;
				}
				// For iNow=16 the gain is 48 when "16" is absent from the timestamp and 2304 when
				// present, before doubling.
				lScore=lScore+(long) (Math.pow(iNow*3,dBeki)) * iDouble;
				
				TextView oScore= (TextView) findViewById(32);
				oScore.setText(String.valueOf(lScore));
				
				// The prompt update below runs only after this increment, so it shows the number
				// the player needs next.
				iNow++;
			}
		}
		else if(iID >16)
		{
			switch(iID)
			{
				case 28:
					// メニューが押された。
					Intent i = new Intent(MainActivity.this, MenuActivity.class);
					startActivityForResult(i, 2);
					return;
				case 30:
					//ランキングが押された
					LinearLayout oMainLayout = (LinearLayout)findViewById(0);
					ShareSNS(oMainLayout);
					return;
			}
		}
		
		// This runs on every click that gets here, including the ones with IDs above 16 that no
		// case handles; after the 16th correct tap, iNow is 17.
		if(iNow>16)
		{
			// sHighScore defaults to "0", so the first finished game with a positive score always
			// saves.
			if(lScore>Long.valueOf(sHighScore))
			{
				SaveScore(String.valueOf(lScore));
			}
			Intent intGameOver= new Intent(MainActivity.this,GameOverActivity.class);
			intGameOver.putExtra("Score", String.valueOf(lScore));
			// Request code 3 makes onActivityResult call StartGame when the game-over screen
			// returns.
			startActivityForResult(intGameOver, 3);
		}
		else
		{
			
			TextView oNext= (TextView) findViewById(31);
			oNext.setText(getString(R.string.Next_IS, iNow));
		}
	}
	
	
	/**
	 * アプリケーション終了 
	 */
	void DelActivity(){
		// Called from DialogClass OK buttons through getActivity(), so those dialogs close the
		// game.
		finish();	// Activityを終了
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch(requestCode)
	    {
	        // Menu results: 1 resumes the current game, 2 restarts, 3 shares the screen, and any
	        // other code, RESULT_CANCELED included, restarts.
	        case 2: 
	                 switch (resultCode) 
	                 {
	                        case 1:
	                                return;
	                        case 2:
	                                StartGame();
	                        	return;
	                                
	                        case 3:		//シェア
								LinearLayout oMainLayout = (LinearLayout)findViewById(0);
								ShareSNS(oMainLayout);
	                                return; 
	                        
	                         default:
	                                StartGame(); 
	                                break;
	                 }
	                 break;
	        // Any return from the game-over screen starts a new round.
	        case 3:
					StartGame();
	                break;
	        default:
	       		  break;
	    }
	}
	/**
	 * シェアを行う処理
	 * @param vv 画像にしたいViewを指定
	 */
	private void ShareSNS(View vv)
	{
			//　Viewからbitmapをを作成
			Bitmap oBmp=ShareSNS.getViewBitmap(vv);
			
			// If saving the PNG throws, the stack trace is printed and no share is started.
			try {
				// テンポラリに保存
				String sFilePath=ShareSNS.saveBitmapPng(getApplicationContext(),oBmp,100,true,"game");
				// Twitter共有
				ShareSNS.ShareTwitter(this,sFilePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
		
	/**
	 * Sharedクラスにハイスコアを保存する
	 * @param Score　保存したいスコアPointデータ
	 * 
	 */
	public void SaveScore(String Score)
	{
		// Writes under the key "HIGHSCORE" in the default preferences, the same place LoadScore
		// reads from.
		SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor ed = shPref.edit();
		ed.putString("HIGHSCORE",Score);
		// commit() writes synchronously, so LoadScore in the next StartGame sees the new value.
		ed.commit();
	}
	
	/**
	 * Sharedクラスからハイスコアを読み込む
	 * @return ハイスコア(未保存なら"0")
	 * 
	 */
	public String LoadScore()
	{
		SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		
		// "0" on first run lets onClick parse the result with Long.valueOf without a special case.
		return  shPref.getString("HIGHSCORE", "0");
	}
	/**
	 * サーバー連携部
	 * @param sPost サーバーからの応答JSON
	 * @return 全て正常ならtrue
	 */
	public boolean StartAppli(String sPost)
	{
		// Checks run in order (state, then maintenance, then version), and the first failure shows
		// its dialog and stops. The method returns true only when state is "ok" and neither later
		// field is "ng"; a missing field is not "ng", so it passes.
		boolean bNextStep=false;
		// ステータス取得
		String sStat=JsonDecod.Decod(sPost,"state"); 
		// ステータス確認  ok:通常チェック ng:モーダルチェック
		if(!"ok".equals(sStat))
		{
			/*モーダル表示*/
			// Now Retry No Connect.
			FragmentManager Fm = getSupportFragmentManager();
	        // Dialog type 1 (retry): its OK button closes the activity.
	        oDialog.show(Fm,1);
		}
		else
		{
			// メンテナンス状態取得	ok:通常 ng:メンテナンス中
			String sMentenance=JsonDecod.Decod(sPost,"maintenamce");		
			// メンテナンス状態チェック
			if("ng".equals(sMentenance))
			{
				// メンテナンス時のダイアログ
				FragmentManager Fm = getSupportFragmentManager();
		        // Dialog type 2 (maintenance) also closes the activity on OK.
		        oDialog.show(Fm,2);
			}
			else
			{
				// バージョンチェック
				String sVersion=JsonDecod.Decod(sPost,"version");
				if("ng".equals(sVersion))
				{
					FragmentManager Fm = getSupportFragmentManager();
		        	// Dialog type 3 (version): OK opens the store page instead of closing.
		        	oDialog.show(Fm,3);
				}
				else
				{
					// 全て正常
					bNextStep=true;		
				}
			}
		}
		return bNextStep;
	}
	
	/**
	 * 主に確認アラートを出す時のクラス
	 * 0:終了確認  1:リトライ　2:メンテナンス中　3:バージョンアップ
	 */
	public static class DialogClass extends DialogFragment
	{
		    /**
		     * Read from the arguments in onCreateDialog; the type survives recreation because it
		     * is stored in the fragment arguments, not set in a field by the caller.
		     */
		    int ResId;
		    /**
		     * This calls DelActivity on the hosting activity, so this class works only when it is
		     * shown from MainActivity.
		     */
		    private DialogInterface.OnClickListener OK_Listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id) 
				{
					((MainActivity)getActivity()).DelActivity();
				}
	        };
	        
	
	        private DialogInterface.OnClickListener MARKET_Listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id) 
				{
		            // The store URI is built from the PACKAGE_NAME string resource, not from the
		            // running package.
		            Uri uri = Uri.parse("market://details?id="+ getString(R.string.PACKAGE_NAME));
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		            startActivity(intent);
				}
	        };
	        
	        /** 閉じるリスナ */
	        private DialogInterface.OnClickListener CANCEL_Listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id) 
				{
					// 何もしない
				}
	        };

	       /** ダイアログ生成するメソッド(これを呼ぶだけでダイアログが作れる) */
	        public final void show(FragmentManager oFragMgr, int resId) 
	        {
	                /* 
	                 * インスタンスを生成し、表示するダイアログの種類を渡す
	                 */
	                final DialogClass Dlg = new DialogClass();
	                Bundle oArgs = new Bundle();
	                oArgs.putInt("ResId", resId);
	                Dlg.setArguments(oArgs);
	                // All dialogs share one tag, the simple class name.
	                Dlg.show(oFragMgr, DialogClass.class.getSimpleName());
	        }
	       /**
	        * ダイアログを作成する
	        */
	        @Override
	        public Dialog onCreateDialog(Bundle savedInstanceState)
	        {
	    		// getArguments() is set only by show() above, so showing this fragment any other
	    		// way would leave it null here.
	    		ResId = getArguments().getInt("ResId");
	    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    		builder.setIcon(R.drawable.ic_launcher);
	    		switch(ResId)
	    		{
	    			case 0:
	        			builder.setTitle(getResources().getString(R.string.DIALOG_EXIT_TITLE));
	        			builder.setMessage(getResources().getString(R.string.DIALOG_EXIT_MESSAGE));
	        			builder.setPositiveButton("OK", OK_Listener);
	        			builder.setNegativeButton("CANCEL", CANCEL_Listener);
	    				break;
	    			case 1:
	        			builder.setTitle(getResources().getString(R.string.DIALOG_RETRY_TITLE));
	        			builder.setMessage(getResources().getString(R.string.DIALOG_RETRY_MESSAGE));
	        			builder.setPositiveButton("OK", OK_Listener);
	    				break;
	    			case 2:
	        			builder.setTitle(getResources().getString(R.string.DIALOG_MENTENANCE_TITLE));
	        			builder.setMessage(getResources().getString(R.string.DIALOG_MENTENANCE_MESSAGE));
	        			builder.setPositiveButton("OK", OK_Listener);
	    				break;
	    			case 3:
	        			builder.setTitle(getResources().getString(R.string.DIALOG_VERSION_TITLE));
	        			builder.setMessage(getResources().getString(R.string.DIALOG_VERSION_MESSAGE));
	        			builder.setPositiveButton("OK", MARKET_Listener);
	    				break;
	    			// An unknown type yields a dialog with only the icon and no buttons.
	    			default:
	    				break;
	    		}
		        return builder.create();
	    	}
	}
	
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // Inflates fragment_main without attaching it to the container, which is left for the
            // fragment manager to do.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }
    }
}
