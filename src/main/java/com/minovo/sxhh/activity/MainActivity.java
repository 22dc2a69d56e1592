/*
 * Runs the app as a single screen around a WebView that loads Config.ROOT_URL, plus an optional
 * "url" extra. A full-screen splash view covers the page until the page asks for it to be removed.
 * Pages call native features through a JavaScript bridge named "android": Alipay or WeChat
 * payment, WeChat sharing and login, QR scanning, live streaming and the push device token. Native
 * results go back to the page by loading javascript: URLs that call named page functions. State
 * set by one call and read by a later callback is kept in fields: shareModel, QRdata, the upload
 * callbacks and currentUrl. At creation the activity also registers an update check that can
 * download an APK and open its installer.
 */
package com.minovo.sxhh.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.activity.CaptureActivity;
import com.minovo.sxhh.Ipay.alipay.AliPay;
import com.minovo.sxhh.Ipay.alipay.PayResult;
import com.minovo.sxhh.Ipay.wxpay.IPay;
import com.minovo.sxhh.Ipay.wxpay.WXPay;
import com.minovo.sxhh.R;
import com.minovo.sxhh.alert.PGYUpDateAlert;
import com.minovo.sxhh.base.Base;
import com.minovo.sxhh.config.Config;
import com.minovo.sxhh.factory.Axis;
import com.minovo.sxhh.factory.Factory;
import com.minovo.sxhh.model.NowPayModel;
import com.minovo.sxhh.model.ShareModel;
import com.minovo.sxhh.model.WXPayModel;
import com.minovo.sxhh.model.WxPayCallBackMessage;
import com.minovo.sxhh.net.ProgressResponseBody;
import com.minovo.sxhh.utils.DownLoadForUpDate;
import com.minovo.sxhh.utils.JsonHelp;
import com.minovo.sxhh.utils.LogUtils;
import com.minovo.sxhh.utils.View2Bitmap;
import com.minovo.sxhh.view.HeaderView;
import com.minovo.sxhh.view.QRView;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.utils.CommonUtil;
import com.yanzhenjie.album.Album;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base supplies the context field and sends the events named in getObserverEventType to onChange;
 * onClick is required by the listener interface and does nothing.
 */
public class MainActivity extends Base implements View.OnClickListener {
    /**
     * Tint drawn behind the status bar by initSystemBar; it is static because initSystemBar is
     * static.
     */
    private final static int barColor = 0xffcb1300;

    /**
     * Root layout that holds the WebView and, on top of it, the splash view; closeSplash asks it
     * to lay out again.
     */
    private RelativeLayout view;
    private HeaderView mHeaderView;
    private RelativeLayout guideView;
    private WebView webView;
    Handler guideHandler = new Handler();
    private Button btn_pay;
    private IWXAPI wxapi;

    /**
     * Set by shareWithApp and read later by shareBoardlistener, ShareImg and ShareWeb, so it must
     * be filled before the share board is opened.
     */
    private ShareModel shareModel;

    /**
     * URL of the last page that finished loading; onKeyDown reads it to decide between going back
     * and exiting, and it stays empty until the first page finishes.
     */
    private String currentUrl = "";

    private String PHOTO_TO = "MainActivity";

    private String LiveUrl = "rtmp://video-center.alivecdn.com/AppName/StreamName?vhost=push-demo.example";
    /**
     * Request codes that onActivityResult uses to tell the album picker's result from the
     * scanner's.
     */
    private final static int ACTIVITY_REQUEST_SELECT_PHOTO = 12421;
    private final static int ACTIVITY_REQUEST_SCAN_QR = 12422;
    /**
     * Result code the scanner must return; the scan text is read only when both this code and
     * ACTIVITY_REQUEST_SCAN_QR match.
     */
    private final static int ACTIVITY_RESULT_SCAN_QR = 0xA1;


    /**
     * Starts as the root URL; getIntentData may replace it before webviewSetting loads it.
     */
    private String Main_Url = Config.ROOT_URL;
    /**
     * Value passed in by the page's getQRCode call, sent back as "type" beside the scanned code.
     */
    private String QRdata = "";

    private ValueCallback<Uri> uploadMessage; // 表单的数据信息

    private ValueCallback<Uri[]> uploadMessageAboveL;// 5.0及以上版本


    /**
     * Shows page alerts and confirms as native dialogs and sends page file choosers to the album
     * picker, whose result is delivered in onActivityResult.
     */
    private WebChromeClient client = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(MainActivity.this).setTitle("提示消息").setMessage(message).setPositiveButton("确定", null).show();
            // The JsResult is cancelled right after the dialog is shown, so the page script goes
            // on without waiting for the button.
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            LogUtils.e("onJsConfirm=======url===url=====", url + "");
            // The dialog cannot be dismissed, so the JsResult is always settled by one of the two
            // buttons.
            new AlertDialog.Builder(MainActivity.this).setTitle("提示消息").setMessage(message).setCancelable(false)
                    .setPositiveButton("确定", (d, w) -> result.confirm()).setNegativeButton("取消", (d, w) -> result.cancel()).show();
            return true;
        }

        // 支持js文件选择
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            // For Android < 3.0
            LogUtils.e("york", "-=-=-=-=For Android < 3.0");
            // Kept in the field so onActivityResult can deliver the picked file later; this
            // callback takes a single Uri.
            uploadMessage = valueCallback;
            //此方法打开图库文件选择
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            //For Android >= 3.0
            LogUtils.e("york", "-=-=-=-=For Android  >= 3.0");
            uploadMessage = valueCallback;
            //此方法打开图库文件选择
            openImageChooserActivity();

        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            //For Android >= 4.1
            LogUtils.e("york", "-=-=-=-=For Android  >= 4.1");
            uploadMessage = valueCallback;
            //此方法打开图库文件选择
            openImageChooserActivity();

        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            LogUtils.e("york", "-=-=-=-=For Android >= 5.0");
            // This callback takes an array of Uris; returning true tells the WebView that the
            // result will come through it.
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
            return true;
        }
    };

    DownLoadForUpDate download = new DownLoadForUpDate();

    private UMShareAPI mShareAPI;
    /**
     * Runs when the user picks an entry on the share board that shareWithApp opened.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // A null media means a custom board button rather than a platform; only the keyword
            // "umeng_sharebutton_custom" gets a toast.
            if(share_media == null){
                if (snsPlatform.mKeyword.equals("umeng_sharebutton_custom")) {
                    Toast.makeText(context, "add button success", Toast.LENGTH_LONG).show();
                }
            }else{

                // Media 1 shares a generated image and 2 shares a web link; any other value shares
                // nothing.
                if(shareModel.getShareMedia() == 1){
                    ShareImg(share_media);
                }else if(shareModel.getShareMedia() == 2){
                    ShareWeb(share_media);
                }
            }
        }
    };

    WXPayModel mWXPayModel;

    // 分享接口
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtils.d("分享开始的回调", "分享开始的回调");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window format is set before the content view is attached.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Must run before getView, because webviewSetting inside getView loads Main_Url.
        getIntentData();
        View v = getView();
        // A view that already has a parent cannot be added elsewhere, so it is detached before
        // setContentView.
        ViewGroup p = (ViewGroup) v.getParent();
        if (p != null) {
            p.removeView(v);
        }

        setContentView(v);
        showUpdate();
        initSystemBar(this);
    }



    /**
     * Appends the "url" extra to the root URL; with extra "order/1" the page loaded is
     * Config.ROOT_URL + "order/1". An empty or missing extra keeps the current value.
     */
    private void getIntentData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            String url = getIntent().getExtras().getString("url");
            if (url != null && url.length() > 0) {
                Main_Url = Config.ROOT_URL + url;
            }
        } else {
            // With no extras at all, the root URL is loaded.
            Main_Url = Config.ROOT_URL;
        }
    }

    /**
     * On KitKat and later the status bar is made translucent, then the tint manager paints
     * barColor behind it; on older versions only the tint calls run.
     */
    public static void initSystemBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(barColor);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets the translucent flag and AND with its complement clears it, leaving the
            // other window flags as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    private void registerWeChatPay() {
        wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 全部UI写在这里
     * @return View
     */
    private View getView() {
        view = new RelativeLayout(context);
        view.setBackgroundColor(Color.WHITE);

        mHeaderView = new HeaderView(context, "", 1, 1, "icon_back.png", "");
        headerSetting();

        // The system status bar height, looked up by resource name, becomes the WebView's top
        // margin so the page starts below the translucent status bar.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);

        webView = new WebView(context);
        webView.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams webView_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView_params.setMargins(0, statusBarHeight, 0, 0);
        view.addView(webView, webView_params);
        webviewSetting();

        // Added after the WebView, so it is drawn over it and hides the page until closeSplash.
        guideView = new RelativeLayout(context);
        guideView.setBackgroundResource(R.drawable.start);
        view.addView(guideView, Factory.createRLParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    private void headerSetting() {
        mHeaderView.setOnBackClickListener(new HeaderView.OnBackClickListener() {

            @Override
            public void OnBackClick(View view) {

                // Only a click on a view tagged "MenueIcon" acts. Pages whose URL contains
                // "order-list" or "login" close the activity even when there is history to go back
                // to.
                if (view.getTag().equals("MenueIcon")) {
                    if (webView.canGoBack()) {
                        if (webView.getUrl().contains("order-list") || webView.getUrl().contains("login")) {
                            finish();
                        } else {
                            webView.goBack();
                        }
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    private void webviewSetting() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDatabaseEnabled(true);
        // A private app directory named "database" is used as the geolocation database path.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath(); //设置定位的数据库路径

        webSetting.setGeolocationEnabled(true);
        webSetting.setGeolocationDatabasePath(dir);
        webSetting.setDomStorageEnabled(true);
        webView.setSaveEnabled(false);
        // Page scripts reach DemoJavaScriptInterface through the global object "android", for
        // example android.getQRCode(...).
        webView.addJavascriptInterface(new DemoJavaScriptInterface(), "android");

        webView.setWebChromeClient(client);

        // 解决跳转
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: and sms: links go to the system through ACTION_VIEW; every other URL loads
                // in this WebView. Returning true stops the WebView from handling the URL itself.
                if (url.startsWith("tel:") || url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Stored for onKeyDown. Pages that Config.isFirstView accepts hide the header's
                // back control, and the header title follows the page title.
                currentUrl = url;
                LogUtils.e("currentUrl=======", url + " " + view.getTitle());
                if (Config.isFirstView(currentUrl)) {
                    mHeaderView.setbackVisable(false);

                } else {
                    mHeaderView.setbackVisable(true);
                }
                mHeaderView.setTitle(view.getTitle());
            }
        });

        // 首页ROOT_URL
        LogUtils.e("loadUrl", Main_Url);
        webView.loadUrl(Main_Url);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base class tears the activity down.
        webView.destroy();
        super.onDestroy();
    }


    private void openImageChooserActivity() {
        // The picker's result comes back to onActivityResult under ACTIVITY_REQUEST_SELECT_PHOTO.
        Album.startAlbum(this, ACTIVITY_REQUEST_SELECT_PHOTO, 9, 0xffc3121c, 0xffc3121c);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is always consumed (true); other keys get the base class's answer.
        boolean back = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.e("webView.getUrl()===============", webView.getUrl() + "");
            // On a first-level page the back key starts the double-press exit even when the
            // WebView has history; elsewhere it goes back one page.
            if (Config.isFirstView(currentUrl) || !webView.canGoBack()) {
                exitBy2Click();
            } else {
                webView.goBack();
            }
        } else {
            back = super.onKeyDown(keyCode, keyEvent);
        }

        return back;
    }

    @Override
    protected void onChange(String eventType, Object data) {
        LogUtils.e("onChange", eventType);
        // Handles the event types registered in getObserverEventType.
        if (eventType.equals("WX_PAY_SUCESS")) {
            WxPayCallBackMessage wxPayCallBackMessage = (WxPayCallBackMessage) data;
            // Code 0 tells the page that payment succeeded with value 1, and -1 shows a toast. Any
            // other code only ends the WeChat pay session, which happens in every case.
            switch (wxPayCallBackMessage.getCode()) {
                case -1:
                    Toast.makeText(context, "错误:" + wxPayCallBackMessage.getCode(), Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    sendInfoToJs(1);
                    break;
            }
            WXPay.DestroyWx();
        } else if (eventType.equals("Alive_Video_End")) {
            aliveVideoEnd();
            LogUtils.e("york", "--=-=-=-=-=-=");
        }

    }


    @Override
    protected String[] getObserverEventType() {
        return new String[]{"WX_PAY_SUCESS", "Alive_Video_End", "TAKE_PHOTO"};
    }

    @Override
    public void onClick(View arg0) {

    }


    NowPayModel mNowPayModel;

    /**
     * 进行支付
     *
     * @param mPayModel
     */
    @SuppressLint({"HandlerLeak", "SimpleDateFormat"})
    private void toalipay(NowPayModel mPayModel) {

        // AliPay receives this handler under the "mHandler" key and posts the raw result string in
        // msg.obj. Only status "9000" notifies the page; other statuses only show a toast.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                PayResult payResult = new PayResult((String) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为"9000"则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                    sendInfoToJs(1);
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(context, "支付结果确认中,", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(context, payResult.getMemo(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // The pay object reads its inputs from the map: "mHandler" and the order "data" as an
        // object.
        IPay apay = new AliPay(this);
        Map<String, Object> maps = new HashMap<>();
        maps.put("mHandler", mHandler);
        maps.put("data", mPayModel.getData());
        apay.setDataMap(maps);
        apay.toPay();
    }

    /**
     * 进行支付
     *
     * @param mPayModel
     */

    private void towxpay(NowPayModel mPayModel) {
        // The WeChat result does not come back here; it arrives later as a WX_PAY_SUCESS event in
        // onChange.
        WXPay apay = new WXPay(this);
        Map<String, Object> maps = new HashMap<>();
        // Unlike the Alipay path, the order data is passed as its string form.
        maps.put("data", mPayModel.getData().toString());
        apay.setDataMap(maps);
        apay.toPay();
    }

    public void sendInfoToJs(final int name) {
        // The value is quoted as a string: sendInfoToJs(1) loads
        // javascript:orderPayWithAppCallback('1').
        webView.loadUrl("javascript:orderPayWithAppCallback('" + name + "')");
    }

    public void aliveVideoEnd() {
        LogUtils.e("Live", "aliveVideoEnd");
        // Posted to the WebView so the page call runs on the WebView's own queue.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:aliveVideoEnd()");
            }
        });
    }

    public void wxLoginCallback(final String data) {
        LogUtils.e("weixin", "wxLoginCallback:" + data);
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The data is inserted unquoted, so it must be a JavaScript expression such as the
                // JSON object built by authListener.
                webView.loadUrl("javascript:wxLoginCallBack(" + data + ")");
            }
        });
    }

    public void getQRCodeCallback(final String strQR) {
        // Sends the page an object with "type" set to the QRdata saved by getQRCode and "code" set
        // to the scanned text.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", QRdata);
        params.put("code", strQR);
        final String result = JsonHelp.toJson(params);
        LogUtils.e("getQRCodeCallback", result);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:getQRCodeCallback(" + result + ")");
            }
        });

    }
    /**
     * Update state shared by the listeners below: the dialog, the downloaded file, and the
     * expected size used by checkFileAndOpen.
     */
    PGYUpDateAlert alert;
    File downfile;
    long fileContentLength;

    /**
     * show update
     */
    private void showUpdate() {
        LogUtils.e("showUpdate......................");
        PgyUpdateManager.register(this, new UpdateManagerListener() {
            @Override
            public void onUpdateAvailable(String arg0) {
                LogUtils.e("showUpdate......................arg0" + arg0);
                try {
                    JSONObject obj = new JSONObject(arg0);

                    // Only a response whose "code" is 0 is handled; any JSONException is
                    // swallowed, so no dialog appears.
                    if (obj.getInt("code") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        int versionCode = data.getInt("versionCode");
                        // True when the remote versionCode's decimal digits end in 3: 203 gives
                        // true, 230 gives false. The value is passed to the dialog.
                        boolean isAll = String.valueOf(versionCode).endsWith("3");
                        PackageManager manager = getPackageManager();
                        try {
                            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                            // No dialog when the installed version is the same or newer, or when
                            // the package info cannot be read.
                            if (info.versionCode >= versionCode) {
                                return;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            return;
                        }

                        final String downloadURL = data.getString("downloadURL");
                        alert = new PGYUpDateAlert(Base.getInstance(), data.getString("releaseNote"), isAll, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A file that has already been fully downloaded is opened instead
                                // of being downloaded again.
                                if (checkFileAndOpen()) {
                                    return;
                                }
                                // start downLoad
                                download.downLoadFile(downloadURL,
                                        new ProgressResponseBody.ProgressResponseListener() {
                                            @Override
                                            public void onResponseProgress(long bytesRead,
                                                                           long contentLength, boolean done) {
                                                // The first nonzero total length is kept;
                                                // checkFileAndOpen compares it with the file size.
                                                if (fileContentLength == 0) {
                                                    fileContentLength = contentLength;
                                                }
                                                // Progress as a fraction: 512 bytes of 2048 gives
                                                // 0.25.
                                                alert.setProgress(1.0f * bytesRead / (contentLength * 1.0f));
                                                LogUtils.d("onResponseProgress", "bytesRead=" + bytesRead + ",contentLength="
                                                        + contentLength + ",done=" + done);
                                            }
                                        },
                                        new DownLoadForUpDate.DownLoadCallBack() {

                                            @Override
                                            public void onsuccess(File file) {
                                                downfile = file;
                                                // After download the installer is opened if the size
                                                // matches, and the dialog switches to type 4,
                                                // otherwise 5; a failed download switches it to 3.
                                                alert.changeType(checkFileAndOpen() ? 4 : 5);
                                            }

                                            @Override
                                            public void onfaile(String errMsg) {
                                                alert.changeType(3);
                                            }
                                        });
                            }
                        });
                        alert.show();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onNoUpdateAvailable() {
            }
        });
    }

    private boolean checkFileAndOpen() {
        // Opens the file only when it exists, a length has been recorded and the sizes match: with
        // 2048 recorded, a 2000-byte file returns false.
        if (downfile == null || fileContentLength == 0 || downfile.length() != fileContentLength) {
            return false;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(downfile),
                "application/vnd.android.package-archive");
        // Needed because the installer screen is started as a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        return true;
    }

    private void toLive() {
        // Starts LiveCameraActivity with these stream settings and LiveUrl; when it ends, an
        // Alive_Video_End event reaches onChange, which calls the page's aliveVideoEnd.
        LiveCameraActivity.RequestBuilder builder = new LiveCameraActivity.RequestBuilder()
                .bestBitrate(600)
                .cameraFacing(1)
                .dx(14)
                .dy(14)
                .site(1)
                .rtmpUrl(LiveUrl)
                .videoResolution(1)
                .portrait(false)
                .watermarkUrl("")
                .minBitrate(500)
                .maxBitrate(800)
                .frameRate(30)
                .initBitrate(1);
        LiveCameraActivity.startActivity(context, builder);
    }

    private void doScan() {

        // The scanner opens only if the camera can be used; otherwise a toast asks for the camera
        // permission and the page gets no callback.
        if (CommonUtil.isCameraCanUse()) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, ACTIVITY_REQUEST_SCAN_QR);
        } else {
            Toast.makeText(context, "请打开此应用的摄像头权限！", Toast.LENGTH_LONG).show();
        }

    }


    private void closeSplash() {
        // GONE removes the splash from layout, uncovering the WebView.
        guideView.setVisibility(View.GONE);
        view.requestLayout();

    }

    private void showBar(boolean isShow) {
        LogUtils.e("Build.VERSION", Build.VERSION.SDK_INT + "");
        // Only on KitKat and later: true shows the system UI, false passes View.INVISIBLE as the
        // visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            if (isShow) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                decorView.setSystemUiVisibility(View.INVISIBLE);
            }
        }
    }


    private void ShareWeb(final SHARE_MEDIA share_media) {
        // WeChat chat shares get title and description; Moments shares get the group title and no
        // description; other platforms share nothing.
        if (share_media == SHARE_MEDIA.WEIXIN) {
            UMImage thumb = new UMImage(this, shareModel.getImgUrl());
            UMWeb web = new UMWeb(shareModel.getLink());
            web.setThumb(thumb);  //缩略图
            web.setDescription(shareModel.getDesc());//描述
            web.setTitle(shareModel.getTitle());//标题
            new ShareAction(this).withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(umShareListener)
                    .share();
        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            UMImage thumb = new UMImage(this, shareModel.getImgUrl());
            UMWeb web = new UMWeb(shareModel.getLink());
            web.setThumb(thumb);  //缩略图
            web.setTitle(shareModel.getGroupTitle());//标题
            new ShareAction(this).withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(umShareListener)
                    .share();
        }

    }

    private void ShareImg(final SHARE_MEDIA share_media) {
        // Works asynchronously: QRView reports its size when ready, then the view is drawn to a
        // bitmap at Axis.scaleX of that width and height.
        final QRView qrView = new QRView(context, shareModel.getImgUrl(), shareModel.getLink());
        qrView.setOnCompleteListener(new QRView.OnCompleteListener() {
            @Override
            public void onComplete(QRView v, int width, int height) {
                Bitmap bit = View2Bitmap.getBitmapFromView(v, Axis.scaleX(width), Axis.scaleX(height));
                Matrix matrix = new Matrix();
                // An identity-matrix copy is taken first so the full image and the thumbnail are
                // separate bitmaps; the 0.3 scale then gives the thumbnail, so 1000x600 becomes
                // 300x180.
                bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(),
                        matrix, true);
                UMImage image = new UMImage(context, bit);
                matrix.setScale(0.3f, 0.3f);
                bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(),
                        matrix, true);
                UMImage thumb = new UMImage(context, bit);
                image.setThumb(thumb);
                // The context is cast to an Activity because ShareAction takes an Activity.
                new ShareAction((Activity) context).withText("hello")
                        .setPlatform(share_media)
                        .withMedia(image)
                        .setCallback(umShareListener)
                        .share();
            }

            @Override
            public void onFaile(String msg) {
                Toast.makeText(context, "图片生成失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 微信登录回调
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtils.e("weixin", "开始了");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Adds "from":"android" to the profile map before it is sent to the page as JSON
            // through wxLoginCallback.
            map.put("from", "android");
            LogUtils.e("weixin", "成功：" + JsonHelp.toJson(map));
            wxLoginCallback(JsonHelp.toJson(map));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            LogUtils.e("weixin", "失败：" + throwable.getMessage());
            Toast.makeText(context, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            LogUtils.e("weixin", "取消了");
        }
    };

    /**
     * Methods the page can call. Work that touches the WebView or views is posted with
     * webView.post or runOnUiThread in the methods that do so.
     */
    class DemoJavaScriptInterface {

        @JavascriptInterface
        public void orderPayWithApp(String str) {
            LogUtils.e("QQQ====", "" + str);
            // The page's JSON chooses the channel: type 1 is Alipay and 2 is WeChat; any other
            // type does nothing.
            mNowPayModel = JsonHelp.json2Bean(str, NowPayModel.class);
            if (mNowPayModel.getType() == 1) {
                toalipay(mNowPayModel);
            } else if (mNowPayModel.getType() == 2) {
                towxpay(mNowPayModel);
            }
        }

        @JavascriptInterface
        public void shareWithApp(final String param) {
            shareModel = JsonHelp.json2Bean(param, ShareModel.class);
            LogUtils.e("shareWithApp", shareModel.toString());
            // shareType 0 opens a board with WeChat chat and Moments, 1 shares straight to chat
            // and 2 to Moments. In each case shareMedia 1 is an image and 2 is a web link.
            if (shareModel.getShareType() == 0) {
                new ShareAction(MainActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setShareboardclickCallback(shareBoardlistener).open();
            } else if (shareModel.getShareType() == 1) {
                if (shareModel.getShareMedia() == 1) {
                    ShareImg(SHARE_MEDIA.WEIXIN);
                } else if (shareModel.getShareMedia() == 2) {
                    ShareWeb(SHARE_MEDIA.WEIXIN);
                }
            } else if (shareModel.getShareType() == 2) {
                if (shareModel.getShareMedia() == 1) {
                    ShareImg(SHARE_MEDIA.WEIXIN_CIRCLE);
                } else if (shareModel.getShareMedia() == 2) {
                    ShareWeb(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
            }

        }

        @JavascriptInterface
        public void aliveVideoWithApp(final String param) {
            LogUtils.e("Live", "aliveVideoWithApp:" + param);
            toLive();

        }

        @JavascriptInterface
        public void wxLogin() {
            // Kept in the field so onActivityResult can forward results to it; it stays null until
            // the first wxLogin.
            mShareAPI = UMShareAPI.get(context);
            mShareAPI.getPlatformInfo(MainActivity.this, SHARE_MEDIA.WEIXIN, authListener);
        }

        @JavascriptInterface
        public void getDeviceToken() {
            // i need deviceToken
            final String token = PushAgent.getInstance(context).getRegistrationId();

            // Nothing is sent while the registration id is empty. Otherwise the page gets an
            // object with DeviceType 2 and the token.
            if (token.length() > 0) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("DeviceType", 2);
                        params.put("DeviceToken", token);
                        String data = JsonHelp.toJson(params);
                        LogUtils.e("token","getDeviceToken:"+data);
                        webView.loadUrl("javascript:getDeviceTokenCallback(" + data + ")");
                    }
                });
            }
        }

        @JavascriptInterface
        public void getQRCode(String data) {
            // Saved before scanning so getQRCodeCallback can send it back with the result.
            QRdata = data;
            doScan();
        }

        @JavascriptInterface
        public void removeLaunchImage() {
            LogUtils.e("Javascript", "removeLaunchImage");
            // On the UI thread the splash is kept 200 ms more and then hidden.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    closeSplash();

                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("onActivityResult", requestCode + " " + resultCode);
        // Every result is passed to the share SDK first, once wxLogin has created it.
        if (mShareAPI != null) {
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == ACTIVITY_REQUEST_SELECT_PHOTO) {
            if (resultCode == RESULT_OK) {
                List<String> pathList = Album.parseResult(data);
                // Each picked path becomes a file Uri, in the order the picker returned them.
                Uri[] UriList = new Uri[pathList.size()];
                for (int i = 0; i < pathList.size(); i++) {
                    File file = new File(pathList.get(i));
                    Uri uri = Uri.fromFile(file);
                    UriList[i] = uri;
                }

                // The array callback gets every picked file and the older callback only the first.
                // Each is cleared after use, so one chooser gets exactly one result.
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(UriList);
                    uploadMessageAboveL = null;

                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(UriList[0]);
                    uploadMessage = null;
                }

            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled pick sends null so the page's chooser ends with no file.
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }
        }

        if (requestCode == ACTIVITY_REQUEST_SCAN_QR && resultCode == ACTIVITY_RESULT_SCAN_QR) {
            // The scanner puts its text under the "qr_scan_result" extra.
            String scanResult = data.getExtras().getString("qr_scan_result");
            getQRCodeCallback(scanResult);

        }
    }

    /**
     * Static, so the flag is shared by every instance; the timer in exitBy2Click resets it.
     */
    private static boolean isExit = false;

    /**
     * The first back press arms the exit and shows a toast; a second press within 2 seconds
     * finishes. Pressing at 0 s and again at 1.5 s exits, but pressing at 0 s and 2.5 s starts
     * over, because the timer has cleared the flag at 2 s.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            finish();
        }
    }

}
