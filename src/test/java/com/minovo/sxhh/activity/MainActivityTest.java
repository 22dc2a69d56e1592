/*
 * Robolectric tests that drive MainActivity through its JavaScript bridge and check the effects:
 * loaded URLs, toasts, dialogs, started intents and observer callbacks. Helpers start the activity
 * and dig out its WebView, read private fields by reflection, poll the main looper until a
 * condition holds, and serve byte arrays from a local HTTP server. The @After hook restores the
 * static pay answers and clears the update URL property, since statics outlive each test.
 */
package com.minovo.sxhh.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minovo.sxhh.Ipay.alipay.PayResult;
import com.minovo.sxhh.Ipay.wxpay.WXPay;
import com.minovo.sxhh.config.Config;
import com.minovo.sxhh.factory.Axis;
import com.minovo.sxhh.view.HeaderView;
import com.minovo.sxhh.wxapi.WXEntryActivity;
import com.minovo.sxhh.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = Config.ROOT_URL;
    /**
     * Captured before any test changes PayTask.answer, so reset can restore it.
     */
    private static final String UNPAID = PayTask.answer;
    private MainActivity main;
    private ViewGroup root;
    private android.webkit.WebView web;
    /**
     * Request path to response body for the local server; unknown paths get a 404.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Values handed to test callbacks, such as JsResult outcomes and file chooser results.
     */
    private final List<Object> received = new ArrayList<>();

    @After
    public void reset() {
        PayTask.answer = UNPAID;
        // -2 is restored between tests; the first payWeChat call uses the same value.
        WXAPIFactory.payErrCode = -2;
        System.clearProperty("pgyer.update.url");
    }

    private void start(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The first child of the content frame is the activity's root layout. Its child 0 is the
        // web view and child 1 the splash image, as the splash test relies on.
        root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // getView exposes the platform WebView inside the SDK WebView so Robolectric shadows apply
        // to it.
        web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) root.getChildAt(0)).getView();
    }

    private MainActivity.DemoJavaScriptInterface page() {
        // The bridge object registered under the JavaScript name "android".
        return (MainActivity.DemoJavaScriptInterface) shadowOf(web).getJavascriptInterface("android");
    }

    private String lastUrl() {
        return shadowOf(web).getLastLoadedUrl();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static String extras(Intent intent, String... keys) {
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            // A missing key appends "null", so a failed assertion still shows which extra was
            // absent.
            values.append(intent.getExtras().get(key)).append(' ');
        }
        return values.toString().trim();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 1000 times, 10 ms apart (about ten seconds). Each round runs queued
        // main-looper tasks so posted callbacks can fire; the final assert checks the condition
        // once more.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private String serve() throws Exception {
        // Port 0 lets the system pick a free port, and the returned base URL carries it.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Test
    public void startShowsSplashTintsBarAndLoadsHome() {
        start(new Intent());
        // With no url extra, the home URL loads.
        assertEquals(HOME, lastUrl());
        assertEquals(View.VISIBLE, root.getChildAt(1).getVisibility());
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        assertEquals(0xffcb1300, ((ColorDrawable) decor.getChildAt(decor.getChildCount() - 1).getBackground()).getColor());
        shadowOf(web).getWebChromeClient().onJsAlert(web, HOME, "库存不足", new JsResult(r -> { }));
        assertEquals("库存不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(web).getWebChromeClient().onJsConfirm(web, HOME, "删除吗", new JsResult(r -> received.add(r.getResult())));
        // -1 is DialogInterface.BUTTON_POSITIVE, so confirming records true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true]", received.toString());
        page().removeLaunchImage();
        assertEquals(View.GONE, root.getChildAt(1).getVisibility());
        // A relative url extra is appended to the home URL.
        start(new Intent().putExtra("url", "order-list"));
        assertEquals(HOME + "order-list", lastUrl());
    }

    @Test
    public void linksHeaderBackAndBackKey() throws Exception {
        start(new Intent());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The tel: link leaves the web view and becomes an outgoing intent carrying that data.
        client.shouldOverrideUrlLoading(web, "tel:10086");
        assertEquals("tel:10086", shadowOf(main).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(web, HOME + "goods");
        assertEquals(HOME + "goods", lastUrl());

        HeaderView header = field(MainActivity.class, main, "mHeaderView");
        View back = header.findViewWithTag("MenueIcon");
        // The back icon hides on the home page and shows on any other page.
        client.onPageFinished(web, HOME);
        assertEquals(View.GONE, back.getVisibility());
        client.onPageFinished(web, HOME + "goods");
        assertEquals(View.VISIBLE, back.getVisibility());
        // With three history entries, the back icon and the back key each go back once, giving 2
        // invocations.
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory(HOME + "list");
        shadowOf(web).pushEntryToHistory(HOME + "goods");
        back.performClick();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, key);
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        // Once order-list is current, the back icon finishes the activity instead of going back.
        shadowOf(web).pushEntryToHistory(HOME + "order-list");
        back.performClick();
        assertTrue(main.isFinishing());

        start(new Intent());
        shadowOf(web).getWebViewClient().onPageFinished(web, HOME);
        // On the home page, the first back press only shows a toast; the second finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, key);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, key);
        assertTrue(main.isFinishing());
        // In a fresh activity, tapping the back icon finishes it.
        start(new Intent());
        ((HeaderView) field(MainActivity.class, main, "mHeaderView")).findViewWithTag("MenueIcon").performClick();
        assertTrue(main.isFinishing());
    }

    private void alipay(String answer, String toast) throws Exception {
        // Starts a type 1 payment with PayTask.answer set, then waits for the toast, since the
        // result arrives asynchronously.
        PayTask.answer = answer;
        page().orderPayWithApp("{\"type\":1,\"data\":\"app_id=2021&biz_content=order&sign=abc\"}");
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alipayAndWeChatPayAnswers() throws Exception {
        start(new Intent());
        alipay(UNPAID, "用户中途取消");
        // resultStatus 8000 gives its own toast and loads no URL; 9000 calls
        // orderPayWithAppCallback('1').
        alipay("resultStatus={8000};memo={};result={}", "支付结果确认中,");
        assertEquals(HOME, lastUrl());
        alipay("resultStatus={9000};memo={};result={}", "支付成功");
        assertEquals("javascript:orderPayWithAppCallback('1')", lastUrl());

        // memo contains ";" and result contains braces, yet the lazy regex still stops only at
        // "};" or the end.
        PayResult result = new PayResult("resultStatus={4000};memo={支付失败;请重试};result={{\"a\":\"b\"}}");
        assertEquals("4000 支付失败;请重试", result.getResultStatus() + " " + result.getMemo());

        ShadowToast.reset();
        // With errCode -2 no toast appears. The extras show each WXPayModel field, "package"
        // included, in the order the PayReq fields are listed.
        assertEquals("wx1 p1 pre1 Sign=WXPay n1 17 s1", extras(payWeChat(-2),
                "appId", "partnerId", "prepayId", "packageValue", "nonceStr", "timeStamp", "sign"));
        assertNull(ShadowToast.getLatestToast());
        payWeChat(-1);
        // -1 toasts the code; 0 calls the success callback.
        assertEquals("错误:-1", ShadowToast.getTextOfLatestToast());
        payWeChat(0);
        assertEquals("javascript:orderPayWithAppCallback('1')", lastUrl());
    }

    private Intent payWeChat(int errCode) throws Exception {
        WXAPIFactory.payErrCode = errCode;
        page().orderPayWithApp("{\"type\":2,\"data\":{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"17\",\"sign\":\"s1\"}}");
        // The intent the pay request started is replayed into WXPayEntryActivity, which delivers
        // the errCode through Base observers.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Handling the result must already have detached and cleared the static API.
        assertNull(field(WXPay.class, null, "msgApi"));
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent share(int type, int media, String imgUrl) throws Exception {
        ShadowToast.reset();
        page().shareWithApp("{\"shareType\":" + type + ",\"shareMedia\":" + media + ",\"imgUrl\":\"" + imgUrl
                + "\",\"link\":\"http://localhost/7\",\"title\":\"好物\",\"desc\":\"快来看\",\"groupTitle\":\"好物 快来看\"}");
        // Type 0 first opens a two-item list, and item 1 is picked.
        if (type == 0) {
            assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        }
        // Waits until either an activity starts or a toast appears, because image shares finish
        // asynchronously.
        await(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private void weChatAnswers(int errCode, String toast) {
        // Builds the WeChat entry activity with an errCode and a user name, then checks the toast
        // it leaves.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", errCode).putExtra("name", "小明")).setup();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareLinkAndQrPicture() throws Exception {
        // The served poster is the app's start.png drawable, so the QR poster has a real image.
        files.put("/poster.png", Files.readAllBytes(Paths.get("src/main/res/drawable/start.png")));
        String server = serve();
        start(new Intent());
        // Type 1 with media 2 shares a link to WEIXIN; type 2 goes to WEIXIN_CIRCLE.
        assertEquals("WEIXIN http://localhost/7 好物 快来看 http://localhost/t.png",
                extras(share(1, 2, "http://localhost/t.png"), "platform", "url", "title", "description", "thumb"));
        weChatAnswers(0, "WEIXIN 分享成功啦");
        assertEquals("WEIXIN_CIRCLE 好物 快来看", extras(share(2, 2, "http://localhost/t.png"), "platform", "title"));
        weChatAnswers(-2, "WEIXIN_CIRCLE 分享取消了");

        Intent sent = share(0, 1, server + "/poster.png");
        Bitmap image = sent.getParcelableExtra("image");
        // The poster is 750 design pixels wide, with a height from QRView's 750*h/w rule, both
        // scaled to the screen.
        assertEquals(Axis.scaleX(750) + "x" + Axis.scaleX(750 * 133 / 75), image.getWidth() + "x" + image.getHeight());
        // The thumbnail is 30% of the poster width, rounded.
        assertEquals(Math.round(image.getWidth() * 0.3f), ((Bitmap) sent.getParcelableExtra("thumb")).getWidth());
        weChatAnswers(-1, "WEIXIN_CIRCLE 分享失败啦");
        // A missing poster gets a 404, starts nothing and leaves a failure toast.
        assertNull(share(1, 1, server + "/missing.png"));
        assertEquals("图片生成失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatLoginAndDeviceToken() throws Exception {
        start(new Intent());
        page().wxLogin();
        // For login, errCode 0 passes the name to wxLoginCallBack, -2 leaves no toast, and -1
        // toasts the code.
        weChatAnswers(0, null);
        await(() -> "javascript:wxLoginCallBack({\"name\":\"小明\",\"from\":\"android\"})".equals(lastUrl()));
        page().wxLogin();
        weChatAnswers(-2, null);
        page().wxLogin();
        weChatAnswers(-1, "失败：errCode -1");
        page().getDeviceToken();
        // The token may be any word-character string; DeviceType is 2.
        await(() -> lastUrl().matches("javascript:getDeviceTokenCallback\\(\\{\"DeviceType\":2,\"DeviceToken\":\"\\w+\"}\\)"));
    }

    private Object pick(int resultCode, String... contents) throws Exception {
        // Takes the chooser intent the page opened and answers it with a ClipData holding one
        // content URI per argument, each backed by a stream of its own name's bytes.
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        Intent data = new Intent();
        for (String content : contents) {
            Uri uri = Uri.parse("content://media/" + content);
            shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content.getBytes()));
            if (data.getClipData() == null) {
                data.setClipData(ClipData.newRawUri("", uri));
            } else {
                data.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        shadowOf(main).receiveResult(picker.intent, resultCode, data);
        // Returns the latest value a chooser callback recorded.
        return received.get(received.size() - 1);
    }

    private static String read(Object uri) throws Exception {
        // The URIs handed to the page are local file paths, so reading one gives back the copied
        // bytes.
        return new String(Files.readAllBytes(new File(((Uri) uri).getPath()).toPath()));
    }

    @Test
    public void pageUploadsPickedPhotos() throws Exception {
        start(new Intent());
        // The multi-file chooser gets an array with both picks, in order.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> received.add(uris), null);
        Uri[] uris = (Uri[]) pick(-1, "one", "two");
        assertEquals("one two", read(uris[0]) + " " + read(uris[1]));
        com.tencent.smtt.sdk.WebChromeClient client = field(MainActivity.class, main, "client");
        // The single-file openFileChooser path keeps only the first pick.
        client.openFileChooser(uri -> received.add(uri), "image/*", "");
        assertEquals("three", read(pick(-1, "three", "four")));
        client.openFileChooser(uri -> received.add(uri), "image/*", "");
        // Result code 0 (RESULT_CANCELED) answers the callback with null.
        assertNull(pick(0));
    }

    @Test
    public void pageScansQrCode() throws Exception {
        start(new Intent());
        page().getQRCode("pay");
        // With no camera registered, no scanner starts and a toast shows instead.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("请打开此应用的摄像头权限！", ShadowToast.getTextOfLatestToast());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        page().getQRCode("pay");
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21-sized frame: width*height luma bytes plus half as many for chroma. Only luma is
        // filled, dark where a QR module is set.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        BitMatrix code = new QRCodeWriter().encode("P-2024-0001", BarcodeFormat.QR_CODE, size.width, size.height);
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
        }
        capture.onPreviewFrame(frame, camera);
        // The scanner's result is replayed into MainActivity, which passes the code and the type
        // back to the page.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        await(() -> "javascript:getQRCodeCallback({\"code\":\"P-2024-0001\",\"type\":\"pay\"})".equals(lastUrl()));
    }

    @Test
    public void pageStartsLiveVideoUntilEnded() throws Exception {
        start(new Intent());
        page().aliveVideoWithApp("{}");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // An empty JSON request yields these defaults; TreeMap sorts the keys so the string
        // comparison is stable.
        assertEquals("{bestBitrate=600, cameraFacing=1, dx=14, dy=14, frameRate=30, initBitrate=1, maxBitrate=800, minBitrate=500, "
                        + "portrait=false, rtmpUrl=" + field(MainActivity.class, main, "LiveUrl") + ", site=1, videoResolution=1, watermarkUrl=}",
                new TreeMap<>(((LiveCameraActivity.RequestBuilder) intent.getSerializableExtra("request")).params).toString());
        // The live activity's content frame holds the preview at child 0 and the end button at
        // child 1.
        LiveCameraActivity live = Robolectric.buildActivity(LiveCameraActivity.class, intent).setup().get();
        ((ViewGroup) live.findViewById(android.R.id.content)).getChildAt(1).performClick();
        assertTrue(live.isFinishing());
        // Ending broadcasts Alive_Video_End, after which the page's aliveVideoEnd() must load.
        await(() -> "javascript:aliveVideoEnd()".equals(lastUrl()));
    }

    private ViewGroup release(int versionCode, String download) throws Exception {
        String server = serve();
        // Release JSON for the update check, with downloadURL pointing at the same server.
        files.put("/release", ("{\"code\":0,\"data\":{\"versionCode\":" + versionCode + ",\"downloadURL\":\""
                + server + download + "\",\"releaseNote\":\"修复了已知问题\"}}").getBytes("UTF-8"));
        // The update URL comes from this system property, which reset clears again.
        System.setProperty("pgyer.update.url", server + "/release");
        start(new Intent());
        // Waits up to about one second for a dialog; null means no update was offered.
        long until = System.currentTimeMillis() + 1000;
        await(() -> ShadowDialog.getLatestDialog() != null || System.currentTimeMillis() > until);
        Dialog alert = ShadowDialog.getLatestDialog();
        return alert == null ? null : (ViewGroup) ((ViewGroup) alert.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void updateDownloadsOrFailsAndSkipsOldRelease() throws Exception {
        // 200000 zero bytes as the download body.
        files.put("/app.apk", new byte[200000]);
        ViewGroup layout = release(2, "/app.apk");
        TextView message = (TextView) layout.getChildAt(0);
        assertEquals("修复了已知问题", message.getText().toString());
        ViewGroup buttons = (ViewGroup) layout.getChildAt(2);
        // Two buttons here, cancel then update; this taps update.
        buttons.getChildAt(1).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The finished download leaves progress at 100, the done message and an install intent for
        // the APK type.
        assertEquals(100, ((ProgressBar) layout.getChildAt(1)).getProgress());
        assertEquals("下载完成", message.getText().toString());

        ShadowDialog.reset();
        ViewGroup forced = release(13, "/gone.apk");
        buttons = (ViewGroup) forced.getChildAt(2);
        // Version 13 yields a forced dialog with only the update button.
        assertEquals(1, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        // The missing file gives a 404, so the download-failed text appears.
        await(() -> "下载失败，请重试".equals(((TextView) forced.getChildAt(0)).getText().toString()));
        ShadowDialog.reset();
        // Version 1 brings no dialog at all.
        assertNull(release(1, "/app.apk"));
    }
}
