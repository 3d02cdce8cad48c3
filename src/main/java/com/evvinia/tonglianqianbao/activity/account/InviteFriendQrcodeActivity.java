/*
 * Shows the invite screen: a WebView with the sharing text, a title-bar button to the invite
 * records screen, a share board carrying the invite link, and a face-to-face overlay holding a QR
 * code of the user's invite URL. setUpViews wires the views, fills in the name from app.constants
 * and, when an invite URL exists, asks MessageSender to encode it. The bitmap comes back through
 * onQrCodeGenerated, which adds a logo and shows it. onClick and onBackPressed only toggle the
 * overlay's visibility, so the QR image is whatever was already delivered when the overlay opens.
 * Back closes the overlay first, then steps back in the WebView history, and only then finishes.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.common.MessageSender;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.util.BarcodeBitmapUtils;
import com.evvinia.tonglianqianbao.util.ShareHelper;
import com.dratania.ofa.utils.ObjectUtils;

/**
 * [邀请下线 - 邀请好友] 界面
 */
public class InviteFriendQrcodeActivity extends BaseActivity implements View.OnClickListener, MessageSender.QRCodeCallback {

    /** 邀请好友按钮 */
    private LinearLayout inviteFriendLayout;
    /** 面对面分享按钮 */
    private LinearLayout shareQrcodeLayout;
    /** 分享话术 */
    private WebView shareInfoWebView;
    /** 邀请二维码容器 */
    private RelativeLayout shareQrcodeContainer;
    /** 昵称/手机号 */
    private TextView nickMobileName;
    /** 邀请二维码图片 */
    private ImageView inviteQrcodeImage;

    /**
     * Set in setUpViews; its userInfo supplies the nickname, mobile number and invite URL used on
     * this screen.
     */
    private AipApplication app;

    /**
     * Launches this screen from the given activity with no extras, since everything shown is read
     * from the application's constants.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, InviteFriendQrcodeActivity.class));
    }

    @Override
    public void initContentView() {
        setContentLayout(R.layout.activity_invite_friend, 3);
    }

    @Override
    public void setUpViews() {
        getTitleBar().setTitle(R.string.title_invite_friends);
        // Assigned before the name and invite-URL reads below, which go through app.constants.
        app = (AipApplication) getApplication();

        Button rightBtn = getTitleBar().getRightBtn();
        // The cast relies on the title bar's right button sitting in a RelativeLayout. Width
        // becomes WRAP_CONTENT so the text label set below decides the button's width, and the
        // height fills the title bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rightBtn.setText("邀请记录");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        inviteFriendLayout = findViewById(R.id.ll_invite_friend);
        inviteFriendLayout.setOnClickListener(this);
        shareQrcodeLayout = findViewById(R.id.ll_share_qrcode);
        shareQrcodeLayout.setOnClickListener(this);
        shareInfoWebView = findViewById(R.id.wv_share_info);
        shareQrcodeContainer = findViewById(R.id.rl_share_qrcode);
        shareQrcodeContainer.setOnClickListener(this);
        nickMobileName = findViewById(R.id.tv_nick_mobile_name);
        inviteQrcodeImage = findViewById(R.id.iv_invite_qrcode);

        // Falls back to the phone number when ObjectUtils.isEmpty reports the nickname empty.
        nickMobileName.setText(ObjectUtils.isEmpty(app.constants.nickName) ? app.constants.phoneNumber : app.constants.nickName);
        WebSettings settings = shareInfoWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Setting a client keeps link navigation inside this WebView, which is what lets
        // onBackPressed walk back through its history. Certificate errors cancel the load instead
        // of proceeding.
        shareInfoWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时取消加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Picks one of two fixed pages by the IS_TEST flag. The QR request below does not wait for
        // this load.
        shareInfoWebView.loadUrl(AppConstants.Environment2.IS_TEST ?
                        "http://203.0.113.10/ets/html/wallet/lccptg/invite.html" :
                        "https://app.example/ets/html/wallet/lccptg/invite.html"
        );
        // With no invite URL, no encode request is sent, so the overlay image stays as the layout
        // leaves it. The share board then receives that same empty value as its link.
        if (!ObjectUtils.isEmpty(app.constants.inviteUrl)) {
            generateQrcode(app.constants.inviteUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right: // 邀请记录
                startActivity2(InviteFriendRecordsActivity.class);
                break;
            case R.id.ll_invite_friend: // 邀请好友
                // A new ShareHelper is built on each tap, with a fixed title and text and the
                // invite URL as the link.
                ShareHelper shareHelper = new ShareHelper(InviteFriendQrcodeActivity.this);
                String content = "100元优惠券注册就送，9%优质理财注册就享。";
                shareHelper.setContent("示例应用，领先的互联网金融平台", content, app.constants.inviteUrl);
                shareHelper.showShareBoardWithSms();
                break;
            case R.id.ll_share_qrcode: // 面对面分享
                // Face-to-face sharing only reveals the overlay; the QR image was requested in
                // setUpViews.
                shareQrcodeContainer.setVisibility(View.VISIBLE);
                break;
            // Tapping the overlay background hides it. The image keeps its bitmap for the next
            // open.
            case R.id.rl_share_qrcode: // 关闭面对面分享
            case R.id.iv_close_share_qrcode: // 取消面对面分享
                shareQrcodeContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 生成邀请码
     *
     * @param url 生成内容
     */
    private void generateQrcode(String url) {
        // A fresh MessageSender is made for each request. The callback is registered before the
        // request starts, so the result reaches onQrCodeGenerated.
        MessageSender messageSender = new MessageSender(this);
        messageSender.setQrCodeCallback(this);
        messageSender.generateQrCode(url, this);
    }

    @Override
    public void onQrCodeGenerated(Bitmap encoded) {
        // A null bitmap is ignored, leaving the image view as it was.
        if (null != encoded) {
            // The launcher drawable is turned into a bitmap and laid over the encoded code before
            // display.
            Bitmap bitmap = BarcodeBitmapUtils.overlayLogo(
                    encoded,
                    BarcodeBitmapUtils.drawableToBitmap(
                            getResources().getDrawable(R.drawable.qr_launcher)
                    )
            );
            inviteQrcodeImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onBackPressed() {
        // isShown is true only while the overlay and all its ancestors are visible, so back closes
        // an open overlay before anything else.
        if (shareQrcodeContainer.isShown()) {
            shareQrcodeContainer.setVisibility(View.GONE);
        } else if (shareInfoWebView.canGoBack()) {
            shareInfoWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Encoding failures are not reported, and the image view keeps whatever it showed.
     */
    @Override
    public void onFailure() {

    }

}
