/*
 * Holds a share title, content, url and thumbnail, set through the setters, and opens a Umeng
 * share board with a custom SMS button. Tapping a platform builds a UMWeb for that platform and
 * shares it, reporting to shareListener. Tapping the SMS button opens an SMS composer with the
 * title, content and url in the body. The three show methods differ only in their platform list,
 * in whether the SMS tap notifies the listener, and in board config.
 */
package com.evvinia.tonglianqianbao.util;

import android.content.Intent;
import android.net.Uri;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.dratania.ofa.utils.ObjectUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareHelper {

    private static final String TAG = ShareHelper.class.getSimpleName();
    
    /**
     * Serves as the context for every ShareAction and UMImage, and starts the SMS activity.
     */
    private BaseActivity activity;
    
    /**
     * Title, content and url default to empty. They are read when a board entry is tapped, not
     * when the board opens, so setters called in between still take effect.
     */
    private String title = "";
    private String content = "";
    private String url = "";

    private String imageUrl = "";
    /**
     * Default thumbnail, used only when imageUrl is empty because buildShareMedia checks the url
     * first.
     */
    private int imageResId = R.drawable.share_icon; 
    
    /**分享行为**/
    private ShareAction shareAction;
    
    /**
     * May stay null. It is then passed to setCallback as is, and only showShareBoardWithCallback
     * checks it before use.
     */
    private UMShareListener shareListener;
    
    public ShareHelper(BaseActivity activity) {
        super();
        this.activity = activity;
    }
    
    /**
     * 设置分享的内容
     * @param title
     * @param content
     * @param url
     */
    public void setContent(String title, String content, String url) {
        // Leaves imageUrl and imageResId as they were, so a thumbnail set earlier stays in use.
        this.title = title;
        this.content = content;
        this.url = url;
    }
    
    /**
     * 设置分享的内容及图片
     * @param title
     * @param content
     * @param url
     * @param imageUrl
     */
    public void setContentWithImage(String title, String content, String url, String imageUrl) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
    }
    
    /**
     * 设置分享的内容及图片
     * @param title
     * @param content
     * @param url
     * @param imageResId 
     */
    public void setContentWithImageRes(String title, String content, String url, int imageResId) {
        // A url set by an earlier setContentWithImage call still takes precedence over this id.
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageResId = imageResId;
    }
    
    /**
     * 构建分享媒体对象
     * @param shareMedia
     * @return
     */
    private com.umeng.socialize.media.UMWeb buildShareMedia(SHARE_MEDIA shareMedia) {
        /**分享图标**/
        UMImage image;
        // The last branch falls back to the default icon only when ObjectUtils.isEmpty reports
        // imageResId empty.
        if (!ObjectUtils.isEmpty(imageUrl)) { /**url不为空，取url中的图片**/
            image = new UMImage(activity, imageUrl);
        } else if (!ObjectUtils.isEmpty(imageResId)) {    /**否则取资源文件中的图片**/
            image = new UMImage(activity, imageResId);
        } else {
            image = new UMImage(activity, R.drawable.share_icon);
        }
        
        /**分享内容对象**/
        com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);
        
        // For example, title A and content B give the description A B, joined by a single space.
        if (SHARE_MEDIA.SINA.equals(shareMedia)) {  /**新浪微博将标题与内容一起作为分享的描述**/
            web.setDescription(title + " " + content);
        } else {
            web.setDescription(content);
        }
        return web;
    }

    public UMShareListener getShareListener() {
        return shareListener;
    }

    public void setShareListener(UMShareListener shareListener) {
        this.shareListener = shareListener;
    }
    
    
    /**
     * 显示分享窗口（短信）
     */
    public void showShareBoardWithSms() {
        
        // Each call builds a new ShareAction and replaces the stored one. This board lists WEIXIN,
        // WEIXIN_CIRCLE and SINA plus the SMS button.
        shareAction = new ShareAction(activity);
        /**设置分享行为**/
        shareAction
            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA) /**自定义平台列表**/
            .addButton("umeng_socialize_sms", "umeng_socialize_sms", "umeng_socialize_sms", "umeng_socialize_sms") /**自定义 短信 按钮**/
            .setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    // A null platform is treated as the custom button and recognized by the
                    // keyword passed to addButton; any other null-platform entry is ignored.
                    if (share_media == null) {
                        if (snsPlatform.mKeyword.equals("umeng_socialize_sms")) {
                            Uri smsToUri = Uri.parse("smsto:");
                            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                            // Title, content and url are joined with single spaces, so Hi, Read
                            // and u give Hi Read u. The smsto: uri carries no recipient.
                            intent.putExtra("sms_body", title + " " + content + " " + url);
                            activity.startActivity(intent);
                        }
                    } else {
                        // A fresh ShareAction per tap shares media built for the chosen platform,
                        // so SINA gets its combined description.
                        new ShareAction(activity)
                            .setPlatform(share_media)      
                            .setCallback(shareListener)
                            .withMedia(buildShareMedia(share_media))
                            .share();
                    }
                }
            })
            .open();
    }
    
    /**
     * 显示分享窗口（回调）
     */
    public void showShareBoardWithCallback() {
        
        // Same flow as showShareBoardWithSms, but WEIXIN is left out of the list.
        shareAction = new ShareAction(activity);
        /**设置分享行为**/
        shareAction
            .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA) /**自定义平台列表**/
            .addButton("umeng_socialize_sms", "umeng_socialize_sms", "umeng_socialize_sms", "umeng_socialize_sms") /**自定义 短信 按钮**/
            .setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    if (share_media == null) {
                        if (snsPlatform.mKeyword.equals("umeng_socialize_sms")) {
                            // The SMS path never reaches setCallback, so this variant alone tells
                            // the listener the share started, passing null because no platform
                            // applies.
                            if (shareListener != null) {
                                shareListener.onStart(null);
                            }
                            Uri smsToUri = Uri.parse("smsto:");
                            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                            intent.putExtra("sms_body", title + " " + content + " " + url);
                            activity.startActivity(intent);
                        }
                    } else {
                        new ShareAction(activity)
                            .setPlatform(share_media)      
                            .setCallback(shareListener)
                            .withMedia(buildShareMedia(share_media))
                            .share();
                    }
                }
            })
            .open();
    }
    
    /**
     * 显示微信分享窗口
     */
    public void showWeixinShareBoard() {
        
        shareAction = new ShareAction(activity);
        // Hides the board's indicator. This config goes to open, while the other two boards open
        // without one, and this board lists only WEIXIN besides the SMS button.
        com.umeng.socialize.shareboard.ShareBoardConfig config = new com.umeng.socialize.shareboard.ShareBoardConfig();
        config.setIndicatorVisibility(false);
        /**设置分享行为**/
        shareAction
            .setDisplayList(SHARE_MEDIA.WEIXIN) /**自定义平台列表**/
            .addButton("umeng_socialize_sms", "umeng_socialize_sms", "umeng_socialize_sms", "umeng_socialize_sms") /**自定义 短信 按钮**/
            .setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    if (share_media == null) {
                        if (snsPlatform.mKeyword.equals("umeng_socialize_sms")) {
                            Uri smsToUri = Uri.parse("smsto:");
                            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                            intent.putExtra("sms_body", title + " " + content + " " + url);
                            activity.startActivity(intent);
                        }
                    } else {
                        new ShareAction(activity)
                            .setPlatform(share_media)      
                            .setCallback(shareListener)
                            .withMedia(buildShareMedia(share_media))
                            .share();
                    }
                }
            })
            .open(config);
    }
    
}
