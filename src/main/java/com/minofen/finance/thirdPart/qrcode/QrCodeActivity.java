package com.minofen.finance.thirdPart.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.minofen.finance.R;
import com.minofen.finance.base.BaseActivity2;
import com.minofen.finance.thirdPart.qrcode.core.QrScannerView;
import com.minofen.finance.thirdPart.qrcode.zxing.QrDecoder;
import com.minofen.finance.thirdPart.qrcode.zxing.ZXingView;

/**
 * Scans a QR or bar code with the camera, or reads one from a picture chosen in the album, and
 * returns RESULT_OK with the text under "result".
 */
public class QrCodeActivity extends BaseActivity2 implements QrScannerView.Delegate {
    private static final int REQUEST_ALBUM = 1;
    private ZXingView zxingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finance_activity_qrcode);
        zxingView = findViewById(R.id.zxingview);
        zxingView.setDelegate(this);
        findViewById(R.id.left_title_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView album = findViewById(R.id.right_text_title_button);
        album.setText(R.string.finance_album);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
                startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        zxingView.startCamera();
        zxingView.startSpot();
    }

    @Override
    protected void onStop() {
        zxingView.stopCamera();
        super.onStop();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        showToast("无法打开摄像头");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            showToast("无法读取图片");
            return;
        }
        QrDecoder.decodeBitmapAsync(bitmap, new QrDecoder.DecodeCallback() {
            @Override
            public void onSuccess(String result) {
                onScanQRCodeSuccess(result);
            }

            @Override
            public void onEmpty() {
                Toast.makeText(QrCodeActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
