package com.evvinia.tonglianqianbao.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.IMEMQrcodeCaptureActivity;
import com.evvinia.tonglianqianbao.activity.account.QRmerchantActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.util.BarcodeBitmapUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubs.wallet.Bank;
import stubs.wallet.WalletServer;

/** A merchant's code picked from the gallery is decoded and leads to the merchant pay screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMEMQrcodeCaptureActivityTest {
    private final WalletServer server = AppRun.server();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void galleryPictureOfAMerchantCodeOpensMerchantPay() throws Exception {
        PaycodeActivityTest.login(server, "13900006666");
        pickAndCrop(merchantPicture());

        Intent next = AppRun.next();   // the gallery and crop requests came first
        while (next != null && next.getComponent() == null) next = AppRun.next();
        QRmerchantActivity pay = AppRun.open(next, QRmerchantActivity.class);
        assertEquals("008310141310007", pay.getIntent().getStringExtra("memberUuid"));
        assertTrue(AppRun.shows(pay, "确认付款"));
    }

    /** The crop writes its picture to a file of its own: the photo picked from the gallery stays as it was. */
    @Test
    public void croppingAGalleryPictureKeepsThePickedPhoto() throws Exception {
        File picture = merchantPicture();
        byte[] photo = Files.readAllBytes(picture.toPath());
        pickAndCrop(picture);
        assertArrayEquals(photo, Files.readAllBytes(picture.toPath()));
    }

    /** The risk-info request fails: the merchant screen still takes the amount and makes the order. */
    @Test
    public void merchantPayAfterAFailedRiskInfoRequestMakesTheOrder() throws Exception {
        server.on("productWallet", "1006_0005_01", c -> {
            throw new WalletServer.Fail("9999", "系统繁忙");
        });
        Bank.Member m = PaycodeActivityTest.login(server, "13900006667");
        pickAndCrop(merchantPicture());
        Intent next = AppRun.next();
        while (next != null && next.getComponent() == null) next = AppRun.next();
        QRmerchantActivity pay = AppRun.open(next, QRmerchantActivity.class);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> AppRun.shows(d.getWindow().getDecorView(), "系统繁忙"))));
        ((EditText) pay.findViewById(R.id.et_money)).setText("12.34");
        pay.findViewById(R.id.btn_merchant_pay).performClick();
        assertTrue(AppRun.waitFor(() -> m.orders.stream().anyMatch(o -> o.optLong("DDJE") == 1234L)));
    }

    private static File merchantPicture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "merchant.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            BarcodeBitmapUtils.createQrCode("https://app.walletco.example/bqr/008310141310007/0001")
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** Picks the picture in the gallery; the crop app writes its cut (the code again, as a JPEG) where the scanner asks. */
    private static void pickAndCrop(File picture) throws Exception {
        IMEMQrcodeCaptureActivity scan = Robolectric.buildActivity(IMEMQrcodeCaptureActivity.class).setup().get();
        scan.findViewById(R.id.qrcode_scan_tv_photo).performClick();
        ShadowActivity shadow = shadowOf(scan);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            BarcodeBitmapUtils.createQrCode("https://app.walletco.example/bqr/008310141310007/0001")
                    .compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** A scanner opened from a bill-payment entry before does not make a plain scanner hand its result back. */
    @Test
    public void plainScannerAfterAPaymentEntryScannerStillOpensMerchantPay() throws Exception {
        Robolectric.buildActivity(IMEMQrcodeCaptureActivity.class, new Intent().putExtra("isJiaofei", true)).setup();
        galleryPictureOfAMerchantCodeOpensMerchantPay();
    }
}
