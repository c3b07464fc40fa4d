/*
 * Downloads one URL by HTTP GET into a file on a background thread and reports the outcome through
 * fields that the caller polls. download builds the target path and starts a thread running
 * request, which connects (retrying connect timeouts with a doubled limit), streams the body to
 * disk and stores an error code. Every way out of an attempt sets get_exit, so a caller polls
 * isMoveEnd until true, then reads getErrorCode.
 */
package com.obtarel.a12020573;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class http_download {
    /** 日志タグ */
    private static String TAG = "http_download";

    ///////////////////////////////////////////////////////////////////////////
    //各種定数
    ///////////////////////////////////////////////////////////////////////////
    /** ファイルダウンロード関連 */
    // ダウンロード成功
    private static final int DOWNLOAD_SUCCESS = 0;
    // ダウンロード動作中
    private static final int DOWNLOAD_MOVING = 1;

    // ダウンロード失敗(FileOpen)
    private static final int DOWNLOAD_ERR_FILEOPEN = 100;
    // ダウンロード失敗(FileWrite)
    private static final int DOWNLOAD_ERR_FILEWRITE = 101;
    // アプリ終了
    private static final int DOWNLOAD_ERR_CRASH = 102;
    // タイムアウト
    private static final int DOWNLOAD_ERR_TIMEOUT = 103;
    // ネットワークエラー
    private static final int DOWNLOAD_ERR_NETWORK = 104;
    // URLエラー
    private static final int DOWNLOAD_ERR_URL = 105;

    /** ダウンロード関連変数 */
    private HttpURLConnection get_connection = null;
    private URL get_url = null;
    private String get_fileName = null;
    /**
     * Connect timeout in milliseconds; each connect timeout doubles it, and the doubled value
     * stays in the field for later downloads on this instance.
     */
    private int timeout_time = 1000;
    /**
     * Volatile because the worker thread writes these and the caller's thread reads them; download
     * does not reset get_error, so a code from an earlier attempt remains until setErrorCode
     * changes it.
     */
    private volatile int get_error = DOWNLOAD_SUCCESS;
    private volatile boolean get_exit = false;

    //////////////////////////////////////////////////////
    //ダウンロード関連
    //////////////////////////////////////////////////////

    //リクエスト送信(Timeout時再送用)
    private void request(int timeout)
    {
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            try {
                // ダウンロード処理
                get_connection = (HttpURLConnection) get_url.openConnection();
                get_connection.setRequestMethod("GET");
                // Redirects are not followed, so a 3xx answer fails the HTTP_OK check below and
                // ends as DOWNLOAD_ERR_NETWORK.
                get_connection.setInstanceFollowRedirects(false);
                get_connection.setConnectTimeout(timeout);
                get_connection.setReadTimeout(16000);
                get_connection.connect();
            }
            //Timeout時
            catch (SocketTimeoutException timeOutEx) {
                // From the starting 1000 ms the retries use 2000, 4000, 8000 and 16000 ms; a
                // timeout at 16000 gives DOWNLOAD_ERR_TIMEOUT instead of another attempt.
                try {
                    get_connection.disconnect();
                    get_connection = null;
                    // リクエストを再送
                    if (timeout_time < 16000) {
                        timeout_time *= 2;
                        request(timeout_time);
                    } else {
                        get_error = DOWNLOAD_ERR_TIMEOUT;
                    }
                } catch (Exception ex) {
                    // 再送処理中の例外は無視する
                }
                // The nested request has already set its own result; this return still runs the
                // finally block, which sets get_exit again.
                return;
            } catch (Exception ex) {
                get_error = DOWNLOAD_ERR_NETWORK;
                return;
            }
            // Any status other than 200 is thrown as a plain Exception and lands in the outer
            // catch as DOWNLOAD_ERR_NETWORK.
            if (get_connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception();
            }
            int contentLength = get_connection.getContentLength();
            InputStream inputStream = get_connection.getInputStream();
            in = new DataInputStream(inputStream);
            try {
                // FileOutputStream does not create parent directories, so a missing downdata
                // directory ends here as DOWNLOAD_ERR_FILEOPEN.
                out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(get_fileName))));
            } catch (IOException e) {
                get_error = DOWNLOAD_ERR_FILEOPEN;
                return;
            }
            int readByte = 0;
            byte[] b = new byte[1024 * 4];
            int totalByte = 0;
            // read returns -1 at end of stream; each chunk of up to 4096 bytes is written as it
            // arrives.
            while ((readByte = in.read(b)) > 0) {
                try {
                    out.write(b, 0, readByte);
                    totalByte += readByte;
                } catch (IOException e) {
                    get_error = DOWNLOAD_ERR_FILEWRITE;
                    return;
                }
            }
            in.close();
            in = null;
            out.close();
            out = null;
            //Timeoutした場合
        } catch (SocketTimeoutException timeOutEx) {
            // Read timeouts (16000 ms with no data) arrive here; only connect timeouts are retried
            // above.
            get_error = DOWNLOAD_ERR_TIMEOUT;
            //Timeout以外の時
        } catch (Exception ex) {
            get_error = DOWNLOAD_ERR_NETWORK;
        } finally {
            try {
                if (get_connection != null) {
                    get_connection.disconnect();
                }
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            get_connection = null;
            // Written after get_error, so a caller that sees isMoveEnd true also sees the final
            // error code, both fields being volatile.
            get_exit = true;
        }
    }

    //リクエスト送信
    public void download(String url, final String fname)
    {
        try {
            //処理フラグを初期化
            get_exit = false;
            //リクエスト先URLをセット
            get_url = new URL(url);
            //ファイル保存先を決定
            get_fileName = System.getProperty("app.data.dir", "/data/data/" + this.getClass().getPackage().getName()) + "/files/downdata/" + fname;
            //ファイルダウンロードスレッドを生成
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    request(timeout_time);
                    get_url = null;
                    get_fileName = null;
                }
            });
            thread.start();
        } catch (Exception ex) {
            // A bad URL throws here before the thread starts; the call ends at once with this code.
            get_error = DOWNLOAD_ERR_URL;
            get_exit = true;
        }
    }

    //ダウンロード終了確認
    public boolean isMoveEnd() {
        // True once the current attempt has finished, successfully or not; download sets it false
        // before starting the thread.
        return get_exit;
    }

    //エラーコードを代入
    public void setErrorCode(int _Code) {
        get_error = _Code;
    }

    //エラーコードを取得
    public int getErrorCode() {
        return get_error;
    }
}
