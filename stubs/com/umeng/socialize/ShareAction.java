/* Stand-in for Umeng share: hands the message to WeChat, whose answer comes through WXEntryActivity. */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.weixin.callback.WXCallbackActivity;

public class ShareAction {
    private final Activity activity;
    private final Intent message = new Intent().setPackage("com.tencent.mm");
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private SHARE_MEDIA[] displayList;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        message.putExtra("text", text);
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        message.putExtra("url", web.url).putExtra("title", web.title)
                .putExtra("description", web.description).putExtra("thumb", web.thumb.url);
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        message.putExtra("image", image.bitmap).putExtra("thumb", image.thumb.bitmap);
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        WXCallbackActivity.waitFor(platform, listener, null);
        activity.startActivity(message.putExtra("platform", platform.name()));
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener boardListener) {
        this.boardListener = boardListener;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].name();
        }
        // Unlike Umeng's share board, this is a plain list of the enum names, and the listener
        // always gets an empty SnsPlatform whose mKeyword is null.
        new AlertDialog.Builder(activity).setItems(names,
                (dialog, which) -> boardListener.onclick(new SnsPlatform(), displayList[which])).show();
    }
}
