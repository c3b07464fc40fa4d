/*
 * Shows a splash layout for at least one second on first launch, then opens cmc006_004 with a fade
 * transition and closes itself. A worker thread waits while the activity is paused, polling every
 * second, so the switch happens only once it is resumed. The static StartIntent flag, set at that
 * switch, makes any later creation in the same process skip the splash and open cmc006_004 at
 * once.
 */
package com.obtarel.a12020573;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

public class splash extends Activity {

    // アプリ実行状態のフラグ
    boolean mExecApp = true;

    /**
     * Static, so it lasts for the process lifetime across new instances of this activity.
     */
    static boolean StartIntent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //タイトルバーを表示しない設定とする
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(!StartIntent) {
            setContentView(R.layout.splash);// スプラッシュ画像を表示するレイアウト

            // 1秒後に遷移するように設定
            Handler hdl = new Handler();
            // The delay runs on the main thread's Handler; splashHandler then moves the waiting to
            // a background thread so the UI is not blocked.
            hdl.postDelayed(new splashHandler(), 1000);
        }
        else{
            //アプリ実行時にコード006を起動するよう設定
            Intent intent = new Intent(getApplication(), cmc006_004.class);

            // 画面遷移
            startActivity(intent);
            finish();
        }
    }

    //アプリ一時停止時を検出
    @Override
    protected void onPause() {
        // Read from the worker thread in splashHandler; while false, the switch to cmc006_004 is
        // held back.
        super.onPause();
        //アプリ実行フラグをfalseに
        mExecApp = false;
    }

    //アプリ実行時を検出
    @Override
    protected void onResume() {
        super.onResume();
        //アプリ実行フラグをtrueに
        mExecApp = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //backキーを押されると無視する
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back is consumed so the user cannot leave the splash; other keys return false,
            // reported as unhandled.
            return true;
        }
        return false;
    }

    //実行時間経過時
    class splashHandler implements Runnable {

        //ループ制御用フラグ
        boolean _Exec;

        //コンストラクタ
        public splashHandler(){
            super();
            //フラグを初期化
            _Exec = true;
        }

        @Override
        public void run() {
            new Thread
            (
                new Runnable()
                {
                    @Override
                    public void run(){
                        //フラグがtrueの時実行
                        while(_Exec) {
                            //アプリが停止状態の間は待機
                            while(!mExecApp) {
                                try {
                                    //1秒間スリープ
                                    Thread.sleep(1000);
                                } catch (InterruptedException ex) {
                                }
                            }
                            //ループから抜け出すためフラグをfalseに
                            _Exec = false;
                            //UI描画スレッド生成
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //アプリ実行時にコード006を起動するよう設定
                                    Intent intent = new Intent(getApplication(), cmc006_004.class);

                                    // 画面遷移
                                    startActivity(intent);

                                    // Set after startActivity so a later onCreate goes straight to
                                    // cmc006_004.
                                    StartIntent = true;
                                    // トランジションを変更
                                    splash.this.overridePendingTransition(R.layout.splash_fade_in, R.layout.splash_fade_out);
                                    finish();
                                }
                            });
                        }
                    }
                }
            ).start();
        }
    }
}
