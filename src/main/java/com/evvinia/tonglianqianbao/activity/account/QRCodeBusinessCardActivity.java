/*
 * Shows the user's masked account number and a QR code built from the cashier URL, "/cqr/" and the
 * user id. MessageSender generates the code and calls back onQrCodeGenerated, which draws the
 * qr_launcher logo over the bitmap before displaying it. A failed generation leaves the image
 * unchanged.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.common.MessageSender;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.util.BarcodeBitmapUtils;
import com.evvinia.tonglianqianbao.util.CommonUtils;

/**
 * 二维码名片页面
 */
public class QRCodeBusinessCardActivity extends BaseActivity implements MessageSender.QRCodeCallback {

    /**
     * Sets the layout that the lookups in setUpViews depend on.
     */
    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_qrcode_business_card, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.two_dimension_code_business_card_title);
        app = (AipApplication) getApplication();
        //为用户账号赋值
        accountNumberView = findViewById(R.id.tv_account_number_interface);
        accountNumberView.setText(CommonUtils.maskCardNumber(app.constants.accountNo));
        //查找二维码显示控件
        qrCodeImage = findViewById(R.id.img_two_dimension_code_business_card);

        // E.g. a user id U gives cashierUrl + "/cqr/U" as the encoded text.
        generateQrCode(AppConstants.cashierUrl + "/cqr/" + app.constants.userId);
    }

    /**
     * 生成二维码
     */
    private void generateQrCode(String urlStr) {
        MessageSender sender = new MessageSender(this);
        sender.setQrCodeCallback(this);//设置QRCodeCallBack的接口回调
        sender.generateQrCode(urlStr, this);
    }

    @Override
    public void onQrCodeGenerated(Bitmap codeBmp) {
        // The logo drawable is first turned into a bitmap, since overlayLogo combines two bitmaps.
        Bitmap newBitmap = BarcodeBitmapUtils.overlayLogo(codeBmp,
                BarcodeBitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.qr_launcher)));
        qrCodeImage.setImageBitmap(newBitmap);
    }

    @Override
    public void onFailure() {

    }

    private ImageView qrCodeImage = null;
    private TextView accountNumberView = null;
    private AipApplication app;
}
