/*
 * Robolectric tests that start TabActivity with its remote config page answered by a local
 * ConfigServer, then drive the WebView clients, back-key handling, overlay check and JSDialog, and
 * check what the user would see. Each test calls serve and then launch, or start for both with the
 * sample page. serve has to come first because what the WebView loads depends on the page being
 * served. The @After hook stops the last server, so every test must have called serve.
 */
package kaixin.kuaidi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {
    /**
     * The URL the fragment is expected to load whenever no usable config is read.
     */
    private static final String DEFAULT_URL = "https://m.kuaidi100.com/all/";
    private HttpServer server;
    private ActivityController<TabActivity> controller;
    private TabActivity activity;
    private WebView webView;

    @After
    public void stopServer() {
        // server is non-null here only because every test calls serve; a test that skipped it
        // would fail in this hook with NullPointerException.
        server.stop(0);
    }

    //配置服务器（stubs/）答复给定页面
    private void serve(Path page) throws Exception {
        server = ConfigServer.start(page);
        // http.proxyHost sends every plain-http request of the JVM to the local server, so the
        // config URL needs no change. These properties are never cleared, and they apply only to
        // http, not https.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    //像启动器一样打开TabActivity，等WebView加载页面
    private void launch() throws Exception {
        // setup() runs create, start, resume and visible, so onCreate and the fragment's start-up
        // happen here. Every launch builds a new activity and WebView.
        controller = Robolectric.buildActivity(TabActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.video_webview);
        // Polls up to 1000 times at 10 ms each, about 10 s, and idles the main looper every round
        // so posted work can run, until the new WebView records a loaded URL. On timeout it simply
        // returns, and the test's own assertions then fail.
        for (int i = 0; i < 1000 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void start() throws Exception {
        serve(Paths.get("stubs/csdnurlthree.html"));
        launch();
    }

    private Path page(String text) throws Exception {
        Path page = Files.createTempFile("config", ".html");
        Files.write(page, text.getBytes(StandardCharsets.UTF_8));
        return page;
    }

    private boolean back() {
        // Calls onKeyDown directly rather than dispatching the event, so the result is exactly
        // what TabActivity and SubFragment return.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startOpensTabBarAndWebView() throws Exception {
        start();
        // The later tests call the WebView clients directly, so they rely on both clients being
        // set here.
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.subfragment) instanceof SubFragment);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(webView.getWebViewClient());
        assertNotNull(webView.getWebChromeClient());
    }

    @Test
    public void remoteConfigPicksPageAndStatus() throws Exception {
        start();
        // The scheme is http even though DEFAULT_URL is https, which matches the later case where
        // the config gives a bare host and path.
        assertEquals("http://m.kuaidi100.com/all/index.html", shadowOf(webView).getLastLoadedUrl());
        // status1 in the yemian preferences is expected to hold the value the fragment read from
        // the sample config.
        assertEquals("1", activity.getSharedPreferences("yemian", Context.MODE_PRIVATE).getString("status1", null));
    }

    @Test
    public void configFallsBackToDefaultUrl() throws Exception {
        // Config text without the start and end markers is ignored, so the default URL loads.
        serve(page("<html><body>1,1,0,0,0,0,0,example.com</body></html>"));
        launch();
        assertEquals(DEFAULT_URL, shadowOf(webView).getLastLoadedUrl());
        // With the server stopped, the proxy port refuses connections and the config read fails.
        // The activity must still load the default URL and must not finish.
        server.stop(0);
        launch();
        assertEquals(DEFAULT_URL, shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        // Markers around a single field are not enough either, so the default URL loads again.
        serve(page("快递1软件开始1快递1软件结束"));
        launch();
        assertEquals(DEFAULT_URL, shadowOf(webView).getLastLoadedUrl());
        server.stop(0);
        serve(page("快递1软件开始a,1,0,0,0,0,0,m.kuaidi100.com/all/快递1软件结束"));
        launch();
        assertEquals("http://m.kuaidi100.com/all/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void tabBarFollowsConfigAfterLoad() throws Exception {
        start();
        // The bar is hidden first so that onPageFinished can be seen turning it back to VISIBLE
        // under the sample config.
        activity.tabLayout.setVisibility(View.GONE);
        webView.getWebViewClient().onPageFinished(webView, DEFAULT_URL);
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        server.stop(0);
        // With 3 as the first config field, onPageFinished is expected to hide the bar instead.
        serve(page("快递1软件开始3,1,0,0,0,0,0,m.kuaidi100.com/all/快递1软件结束"));
        launch();
        webView.getWebViewClient().onPageFinished(webView, DEFAULT_URL);
        assertEquals(View.GONE, activity.tabLayout.getVisibility());
    }

    @Test
    public void adFilterAnswersImagesAndAds() throws Exception {
        start();
        WebViewClient client = webView.getWebViewClient();
        // A URL on the ad-image list is answered with the PNG placeholder, expected to be 83
        // bytes. An ad-network URL gets an empty response with null MIME type and data. Any other
        // URL returns null, so the WebView fetches it normally.
        WebResourceResponse image = client.shouldInterceptRequest(webView, "https://img.example.com/AdImg/top.jpg");
        assertEquals("image/png", image.getMimeType());
        assertEquals(83, image.getData().available());
        WebResourceResponse ad = client.shouldInterceptRequest(webView, "https://pos.baidu.com/s?id=1");
        assertNull(ad.getMimeType());
        assertNull(ad.getData());
        assertNull(client.shouldInterceptRequest(webView, "https://m.kuaidi100.com/result.jsp"));
    }

    @Test
    public void linksStayInWebViewOnlyForHttp() throws Exception {
        start();
        WebViewClient client = webView.getWebViewClient();
        // true means the client handles the URL itself and the WebView does not navigate. The test
        // expects this for the listed foreign hosts, a cashier path with no scheme and a weixin:
        // link, and false only for the kuaidi100 result page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://jcyjzx.com/wwxx/1207ywsb.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.yygjuu.club/hmwwxx/a.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "cashier.iqiyi.com/cashier/cashier/cashier.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.kuaidi100.com/result.jsp"));
    }

    @Test
    public void loadErrorsHideWebViewAndCancelSsl() throws Exception {
        start();
        WebViewClient client = webView.getWebViewClient();
        // A host lookup failure is expected to hide the WebView.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", DEFAULT_URL);
        assertEquals(View.GONE, webView.getVisibility());
        boolean[] cancelled = {false};
        // Only cancel() is recorded. The SslError passed is null, so the client has to cancel
        // without reading the error.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void pageAlertShowsToastAndConfirms() throws Exception {
        start();
        // The receiver does nothing; getResult() turns true once confirm() is called, which shows
        // the client confirmed the alert.
        JsResult result = new JsResult(r -> { });
        assertTrue(webView.getWebChromeClient().onJsAlert(webView, DEFAULT_URL, "单号不存在", result));
        assertEquals("单号不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(result.getResult());
    }

    @Test
    public void fullscreenVideoAndBackKey() throws Exception {
        start();
        WebChromeClient client = webView.getWebChromeClient();
        FrameLayout videoView = activity.findViewById(R.id.video_view);
        View video = new View(activity);
        boolean[] hidden = {false};
        // Showing a custom view is expected to hide the tab bar and the WebView, switch to
        // landscape and put the video first in video_view. The callback lambda records when the
        // fragment ends the video.
        client.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.GONE, activity.tabLayout.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertEquals(video, videoView.getChildAt(0));
        assertEquals(View.GONE, webView.getVisibility());
        // A back press while the video is shown is consumed. It runs the callback, restores
        // portrait, the tab bar and the WebView, and empties video_view.
        assertTrue(back());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, videoView.getChildCount());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertNotNull(client.getDefaultVideoPoster());
    }

    @Test
    public void progressLoadsHideScripts() throws Exception {
        start();
        List<String> loaded = new ArrayList<>();
        // A WebView that records loadUrl calls instead of loading them, so the scripts injected at
        // 100 percent progress can be read back in order.
        WebView page = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        webView.getWebChromeClient().onProgressChanged(page, 100);
        assertTrue(loaded.contains("javascript:function hideOther3() {document.getElementById('kuaidiBoxM').style.display='none';}"));
        assertTrue(loaded.contains("javascript:setInterval(hideOther2,500);"));
        // The hideOther8 call must come last, after the function definitions and setInterval
        // timers.
        assertEquals("javascript:hideOther8();", loaded.get(loaded.size() - 1));
    }

    @Test
    public void backKeyGoesBackThenAsksBeforeExit() throws Exception {
        start();
        // With history available, back is consumed and calls goBack exactly once.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(back());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        // With no history, the first press only shows the exit prompt.
        assertTrue(back());
        assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Two seconds of looper time are expected to expire the first press, so the next back only
        // warns again. A second press straight after that one finishes the activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(back());
        assertFalse(activity.isFinishing());
        assertTrue(back());
        assertTrue(activity.isFinishing());
    }

    //暂停应用（或按下其他键），等后台的覆盖检查线程结束，再取主线程弹出的提示
    private String pauseAndCheckToast(Runnable pause) throws Exception {
        ShadowToast.reset();
        // Compares the threads before and after the pause, so only threads the pause started, such
        // as the overlay check, are joined for up to 2 s and must have ended.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        pause.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
        // The toast is posted to the main looper and appears only after this idle. null means no
        // toast at all, since reset cleared the earlier ones.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String pauseAndCheckToast() throws Exception {
        // pause() runs onPause, and resume() makes the activity ready for the next call.
        return pauseAndCheckToast(() -> controller.pause().resume());
    }

    private void inFront(String packageName) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        process.pkgList = new String[] {packageName};
        // Replaces the whole process list with one foreground process owning the given package,
        // which is what AntiHijackingUtil reads.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
    }

    @Test
    public void overlayWarningOnlyWhenAnotherAppCovers() throws Exception {
        start();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        // Registers the launcher for the HOME intent so isHome can recognize it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        // No warning while this app, or afterwards the launcher, is in front.
        inFront("kaixin.kuaidi2");
        assertNull(pauseAndCheckToast());
        inFront("com.example.launcher");
        assertNull(pauseAndCheckToast());
        inFront("com.example.overlay");
        // An unknown app in front gives no warning while the keyguard is locked, but gives one
        // once it is unlocked. A MENU key press is expected to run the same check.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        assertNull(pauseAndCheckToast());
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
        assertEquals("您的界面被覆盖，请确认环境是否安全", pauseAndCheckToast());
        assertEquals("您的界面被覆盖，请确认环境是否安全",
                pauseAndCheckToast(() -> activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))));
    }

    @Test
    public void jsDialogHandsClicksToListener() throws Exception {
        start();
        View layout = LayoutInflater.from(activity).inflate(R.layout.jsdialog_layout, null);
        List<Integer> clicked = new ArrayList<>();
        // Width and height 0 keep the layout's own size. The listener records ids, so the
        // assertion also checks the click order.
        JSDialog dialog = new JSDialog(activity, 0, 0, layout, R.style.MyUsualDialog, view -> clicked.add(view.getId()));
        dialog.show();
        assertTrue(dialog.isShowing());
        layout.findViewById(R.id.textView_canel).performClick();
        layout.findViewById(R.id.textview_ok).performClick();
        assertEquals(Arrays.asList(R.id.textView_canel, R.id.textview_ok), clicked);
    }
}
