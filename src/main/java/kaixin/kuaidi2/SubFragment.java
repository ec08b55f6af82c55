/*
 * Shows a web page inside the tab activity and chooses its address from a remote configuration
 * read in the background. ThreadStart runs on a worker thread and splits the configuration text on
 * commas into the shared list. It takes the eighth entry as the host and posts a message to
 * handlerone, whose main-thread handler loads that host or the default url and then calls
 * init_allvalue to read the display flags. The WebViewClient answers matching requests with an
 * asset image or an empty response, and the WebChromeClient swaps in full-screen video and injects
 * scripts that hide page elements. onKeyDown is not a Fragment callback, so it runs only when the
 * host activity forwards key events to it; mActivity, set in onAttach, is used by nearly every
 * callback.
 */
package kaixin.kuaidi2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SubFragment extends Fragment {
    final String CSDNURL = "http://www.config-host.example/csdnurlthree.html";
    private String url = "https://m.kuaidi100.com/all/";
    private FrameLayout videoview;
    /**
     * Passed with CSDNURL to DMethod.getBlogNetDate in ThreadStart; the non-greedy group stops at
     * the first end marker after a start marker.
     */
    final String REGEX = "快递1软件开始(.*?)快递1软件结束";
    private View xCustomView;
    private WebView videowebview;
    private xWebChromeClient xwebchromeclient;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    /**
     * Never reassigned in this class, so onShowCustomView always hides the tab bar when entering
     * full screen.
     */
    private Boolean islandport = true;
    private String getstr;
    Handler handlerone;
    String httpurl = null;
    String subhttpurl = null;
    private String[] parameter;
    /**
     * Filled by StringSplit and never cleared. Index 0 becomes top_showturnoff and is saved as
     * status1, index 2 becomes button_showturnoff, and index 7 becomes httpurl.
     */
    ArrayList<String> list = new ArrayList<String>();
    private TabActivity mActivity;
    /**
     * Static, so the double-press exit state is shared by every instance; mHandler resets it when
     * the delayed message from exit() arrives.
     */
    private static boolean isExit = false;
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    /**
     * Read in onPageFinished: values 0, 1 and 2 show the tab bar, and anything else hides it, so
     * the default of 1 keeps it visible until the configuration says otherwise.
     */
    private int top_showturnoff = 1;
    private int button_showturnoff = 0;
    JSDialog jsDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subfragment, container, false);
        videoview = view.findViewById(R.id.video_view);
        videowebview = view.findViewById(R.id.video_webview);
        WebSettings websetting = videowebview.getSettings();
        websetting.setBuiltInZoomControls(true);
        websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        websetting.setUseWideViewPort(true);
        websetting.setLoadWithOverviewMode(true);
        websetting.setSavePassword(true);
        websetting.setSaveFormData(true);
        websetting.setJavaScriptEnabled(true);
        // enable navigator.geolocation

        websetting.setGeolocationEnabled(true);

        websetting.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

        // enable Web Storage: localStorage, sessionStorage

        websetting.setDomStorageEnabled(true);

        websetting.setSupportZoom(false);
        // Every load goes to the network and ignores cached copies.
        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            websetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // This runs after the block above on the same settings object, so compatibility mode
        // replaces ALWAYS_ALLOW on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            videowebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videowebview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        xwebchromeclient = new xWebChromeClient();
        videowebview.setWebChromeClient(xwebchromeclient);
        videowebview.setWebViewClient(new xWebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Hides the whole WebView on a load error; onKeyDown then skips goBack for a
                // hidden view but still consumes the back key.
                videowebview.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Cancels any load whose certificate fails, so that page never shows.
                handler.cancel();

            }

            //页面加载完成后按配置显示或隐藏标签栏
            @Override
            public void onPageFinished(WebView view, String url) {
                if (top_showturnoff == 0 || top_showturnoff == 1 || top_showturnoff == 2) {
                    mActivity.tabLayout.setVisibility(View.VISIBLE);
                } else {
                    mActivity.tabLayout.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }
        });
        // The handler must exist before ThreadStart, because the worker posts to handlerone;
        // creating it here on the main thread ties it to the main looper.
        handlerone = getHandler();
        ThreadStart();
        return view;
    }

    //根据获取到的参数字符串加载页面
    private Handler getHandler() {
        return new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // A negative what is the worker's fallback signal, used when no host was found or
                // the configuration step threw.
                if (msg.what < 0) {
                    videowebview.loadUrl(url);
                } else {
                    videowebview.loadUrl("http://" + httpurl);
                    // Saves the first configuration entry under status1 in the "yemian"
                    // preferences; commit writes synchronously on the main thread.
                    SharedPreferences ginsmessage = mActivity.getSharedPreferences("yemian", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = ginsmessage.edit();
                    ed.putString("status1", list.get(0));
                    ed.commit();
                }
                // Runs after loading has begun but before the page finishes, so onPageFinished
                // sees the parsed flags. For "3,x,1,..." top_showturnoff becomes 3, which hides
                // the tab bar.
                init_allvalue();
            }
        };
    }

    //解析参数值
    public void init_allvalue() {
        // Needs at least three entries. If either value fails to parse, the exception is printed
        // and any field not yet assigned keeps its previous value.
        if (list.size() > 2) {
            try {
                top_showturnoff = Integer.parseInt(list.get(0));
                button_showturnoff = Integer.parseInt(list.get(2));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    //快递100广告多--接口类方法实现
    public class xWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The lowercased URL is used for the ad checks and is also passed to the default
            // handling.
            String s = url.toLowerCase();
            subhttpurl = s;
            // Ad images are answered with the asset named by ADFilterTool.murl as a PNG. If the
            // asset cannot be opened, the response stays null, and the WebView then loads the
            // original resource.
            if (ADFilterTool.hasAdImage(mActivity, s)) {
                WebResourceResponse response = null;
                InputStream png = null;
                try {
                    png = mActivity.getAssets().open(ADFilterTool.murl);
                    response = new WebResourceResponse("image/png", "UTF-8", png);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            } else if (ADFilterTool.hasAd(mActivity, s)) {
                // Other ad requests get a response with no data, so they never reach the network.
                return new WebResourceResponse(null, null, null);
            }
            return super.shouldInterceptRequest(view, s);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null URL is left to the WebView's default handling.
            if (url == null) return false;
            // Returning true for these prefixes stops the WebView from loading them, and nothing
            // else opens them.
            if(url.startsWith("cashier.iqiyi.com/cashier/cashier/cashier.html")
                    || url.startsWith("https://jcyjzx.com/wwxx/1207ywsb.html") || url.startsWith("http://www.yygjuu.club/hmwwxx/")){
                return true;
            }
            try {
                // Only http and https pages load in place; any other scheme is swallowed by
                // returning true.
                if (url.startsWith("https://")
                        || url.startsWith("http://")) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                return true;
            }
        }
    }

    //快递100广告多--js广告影藏切分
    public class xWebChromeClient extends WebChromeClient {
        private Bitmap xdefaltvideo;
        private View xprogressvideo;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the alert text as a toast and confirms at once, so the page's script is not
            // left waiting on a dialog.
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
            result.confirm();
            return true;
        }

        // 播放全屏控制

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The tab bar, orientation and WebView are changed before the duplicate check, so even
            // a rejected second custom view leaves the screen in landscape with the WebView
            // hidden.
            if (islandport) {
                mActivity.tabLayout.setVisibility(View.GONE);
            }
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            videowebview.setVisibility(View.GONE);
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            videoview.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            videoview.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            mActivity.tabLayout.setVisibility(View.VISIBLE);
            // The tab bar is restored even when no custom view is showing; the rest runs only if
            // one was added.
            if (xCustomView == null) return;
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            xCustomView.setVisibility(View.GONE);
            videoview.removeView(xCustomView);
            xCustomView = null;
            videoview.setVisibility(View.GONE);
            // Tells the WebView that full screen has ended; xCustomViewCallback was stored
            // together with xCustomView in onShowCustomView.
            xCustomViewCallback.onCustomViewHidden();
            videowebview.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {

            // Decoded once and cached for later calls.
            if (xdefaltvideo == null) {

                xdefaltvideo = BitmapFactory.decodeResource(getResources(), R.drawable.videoicon);//该处替换为自己想要的默认放视频时的图,默认是浏览器上那图

            }

            return xdefaltvideo;

        }

        @Override
        public View getVideoLoadingProgressView() {

            // xprogressvideo is never assigned in this class, so this returns null.
            return xprogressvideo;

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            String javascript2 = "javascript:function hideOther2() {document.getElementsByClassName('download-nav')[0].style.display='none';}";
            view.loadUrl(javascript2);
            view.loadUrl("javascript:hideOther2();");
            String javascript3 = "javascript:function hideOther2() {document.getElementsByClassName('m_expressAll_banner')[0].style.display='none';}";
            view.loadUrl(javascript3);
            view.loadUrl("javascript:setInterval(hideOther2,500);");
            String javascript4 = "javascript:function hideOther2() {if(document.getElementsByClassName('copyright')[0])document.getElementsByClassName('copyright')[0].style.display='none';if(document.getElementsByClassName('footer-f')[0])document.getElementsByClassName('footer-f')[0].style.display='none';}";
            view.loadUrl(javascript4);
            view.loadUrl("javascript:hideOther2();");
            String javascript6 = "javascript:function hideOther3() {document.getElementById('kuaidiBoxM').style.display='none';}";
            view.loadUrl(javascript6);
            view.loadUrl("javascript:hideOther3();");
            String javascript9 = "javascript:function hideOther6() {document.getElementsByClassName('gy')[0].style.display='none';}";
            view.loadUrl(javascript9);
            view.loadUrl("javascript:hideOther6();");
            String javascript10 = "javascript:function hideOther7() {document.getElementsByClassName('scan')[0].style.display='none';}";
            view.loadUrl(javascript10);
            view.loadUrl("javascript:hideOther7();");
            String javascript11 = "javascript:function hideOther8() {document.getElementsByClassName('adunit')[0].style.display='none';}";
            view.loadUrl(javascript11);
            view.loadUrl("javascript:hideOther8();");
        }
    }

    //拦截全屏播放的影藏
    public void hideCustomView() {
        // Goes through the chrome client so the orientation, tab bar and callback are restored the
        // same way as when the page leaves full screen.
        xwebchromeclient.onHideCustomView();
    }

    //获取全屏
    public boolean inCustomView() {
        return (xCustomView != null);
    }

    //程序退出提示
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. It leaves full screen first, then steps back in history
        // while the WebView is visible, and otherwise starts the double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inCustomView()) {
                hideCustomView();
                return true;
            } else if (videowebview.canGoBack()) {
                if (videowebview.getVisibility() != View.GONE) {
                    videowebview.goBack();
                }
                return true;
            } else {
                exit();
                return true;
            }
        }
        // Other keys start a worker thread that runs the AntiHijackingUtil checks. The warning
        // toast is posted to the UI thread only when all three checks return false. Returning
        // false leaves the key unconsumed.
        new Thread(new Runnable() { //建立一个新的线程
            @Override
            public void run() {
                //判断
                boolean danger = AntiHijackingUtil.checkActivity(getActivity());
                boolean back_desk = AntiHijackingUtil.isHome(getActivity());
                boolean split_screen = AntiHijackingUtil.isReflectScreen(getActivity());

                if (danger || back_desk || split_screen) {
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, "您的界面被覆盖，请确认环境是否安全", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
        return false;
    }

    //快递100广告多--程序退出提示
    private void exit() {
        // The first press sets isExit and schedules its reset after 2000 ms; a second press before
        // then finishes the activity. A press at 0 s shows the toast, and a press at 1.5 s
        // finishes; a press at 2.5 s would show the toast again.
        if (!isExit) {
            isExit = true;
            Toast.makeText(mActivity, "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            mActivity.finish();
        }
    }

    //快递100广告多--String切割赋值
    public void StringSplit(String str, String[] partameter, String fuhao) {
        // split takes a regular expression and drops trailing empty strings, so "1,a,0,," adds
        // "1", "a" and "0" to list.
        String[] strs = str.split(fuhao);
        partameter = new String[strs.length];
        for (int i = 0; i < strs.length; i++) {
            list.add(strs[i]);
            System.out.println(strs[i]);
        }
    }

    //快递100广告多--多线程的启动
    private void ThreadStart() {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // Runs off the main thread. A null result makes the split throw, which falls
                    // into the catch and the fallback message.
                    getstr = DMethod.getBlogNetDate(CSDNURL, REGEX);
                    StringSplit(getstr, parameter, ",");
                    // If there are fewer than eight entries, get throws; the catch then sends -1,
                    // so the handler loads the default url.
                    if (list.get(7) != null) {
                        httpurl = list.get(7);
                    }
                    if (httpurl == null) {
                        msg.what = -1;
                    } else {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                // Delivered to handleMessage on the main thread, where loading the WebView is
                // allowed.
                handlerone.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        //需要将该业务逻辑代码写在一个新的线程中

        new Thread(new Runnable() { //建立一个新的线程
            @Override
            public void run() {
                //判断
                boolean danger = AntiHijackingUtil.checkActivity(getActivity());
                boolean back_desk = AntiHijackingUtil.isHome(getActivity());
                boolean split_screen = AntiHijackingUtil.isReflectScreen(getActivity());

                if (danger || back_desk || split_screen) {
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, "您的界面被覆盖，请确认环境是否安全", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();

        super.onPause();
    }

    //快递100广告多--查看显示对话框
    private void getdialog() {
        View outerView = getLayoutInflater().inflate(R.layout.jsdialog_layout, null);
        jsDialog = new JSDialog(getContext(),0, 0, outerView, R.style.MyUsualDialog, new JSDialog.LeaveMyDialogListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // Both buttons simply close the dialog. setCancelable(false) below means back
                // presses and outside taps do not close it.
                if (id == R.id.textView_canel) {
                    jsDialog.cancel();
                } else if (id == R.id.textview_ok) {
                    jsDialog.cancel();
                }
            }
        });
        jsDialog.setCancelable(false);
        jsDialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting the host to TabActivity throws if the fragment is attached elsewhere; tabLayout
        // on this reference is used throughout.
        mActivity = (TabActivity) getActivity();
    }
}
