/*
 * Shows the outcome of a reverse-sweep payment from a JSON string, first from the launching intent
 * and then from each MQTT message that arrives while the page is in front. start() puts the JSON
 * under "result_message", and setUpViews binds the views and renders it through showResult.
 * onResume connects to the application's MQTT topic and posts each non-empty payload to the
 * main-thread handler, which parses it and calls showResult again, so a later message overwrites
 * the shown state. onPause unsubscribes and disconnects, pairing with the connect in onResume. On
 * a success state, a QR image of the certificate value is built asynchronously and delivered
 * through the GenerateListener callbacks.
 */
package com.evvinia.tonglianqianbao.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.common.QrCodeGenerator;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.service.MqttManager;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonObject;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 反扫支付结果页面
 */
public class PayReverseSweepStateActivity extends BaseActivity implements QrCodeGenerator.GenerateListener {
    // 订单状态
    private TextView stateText;
    // 支付金额
    private TextView moneyText;
    // 商家名称
    private TextView sellerNameText;
    // 交易方式
    private TextView styleText;
    // 订单编号
    private TextView orderIdText;
    // 交易时间
    private TextView timeText;
    // 产品名称
    private TextView productNameText;
    // 支付凭证的ImageView
    private ImageView certificateImage;
    // 凭证值
    private TextView certificateNumberText;
    // 二维码帮助类
    private QrCodeGenerator qrHelper;
    // 订单状态图片
    private ImageView stateImage;
    // 超时布局
    private LinearLayout overtimeLayout;
    // 订单状态正常的布局
    private LinearLayout normalStateLayout;
    // 凭证布局
    private RelativeLayout certificateLayout;
    // 状态描述
    private TextView stateDescText;
    /**
     * Cast from getApplication() in setUpViews. onResume and onPause dereference it to read
     * constants.mqttTopic, so both depend on setUpViews having assigned it first.
     */
    private AipApplication app;

    /**
     * The layout is set here and setUpViews looks up its views, so this must run before setUpViews.
     * findViewById returns null for views that are not in the content view yet.
     */
    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_pay_reverse_sweep_state, 3);
    }

    /**
     * Views are bound before the intent is read so that showResult can write to them. A missing or
     * empty "result_message" leaves the layout as inflated, and malformed JSON is printed and
     * otherwise ignored.
     */
    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("付款结果");
        bindViews();
        app = (AipApplication) getApplication();

        String result = getIntent().getStringExtra("result_message");

        if (!ObjectUtils.isEmpty(result)) {
            try {
                showResult(new JsonObject(result));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        this.certificateLayout = findViewById(R.id.pay_certificate_layout);
        this.stateDescText = findViewById(R.id.reverse_pay_state_desc);
        this.productNameText = findViewById(R.id.reverse_pay_product_name);
        this.moneyText = findViewById(R.id.reverse_pay_money);
        this.stateText = findViewById(R.id.reverse_pay_state);
        this.styleText = findViewById(R.id.reverse_pay_style);
        this.sellerNameText = findViewById(R.id.reverse_pay_seller_name);
        this.orderIdText = findViewById(R.id.reverse_pay_order_id);
        this.timeText = findViewById(R.id.reverse_pay_time);
        this.certificateNumberText = findViewById(R.id.reverse_pay_certificate_number);
        this.certificateImage = findViewById(R.id.pay_certificate_img);
        this.stateImage = findViewById(R.id.reverse_pay_state_img);
        this.overtimeLayout = findViewById(R.id.reverse_pay_overtime_layout);
        this.normalStateLayout = findViewById(R.id.reverse_pay_normal_state_layout);
    }

    /**
     * 显示结果
     */
    private void showResult(JsonObject result) {
        // 商户名称
        String sellerName = result.getString("mn");
        String productName = result.getString("om");
        // 支付金额
        String pm = result.getString("pm");
        String sm = result.getString("sm");
        // 交易方式
        String pa = result.getString("pa");
        // 支付时间
        String tm = result.getString("t");
        // 响应信息描述
        String msg = result.getString("msg");
        // 支付成功凭证号
        String ot = result.getString("pz");
        // 订单状态
        String zt = result.getString("zt");
        // 订单编号
        String to = result.getString("to");

        // These rows are written before the state branch, so they update on every call whatever zt
        // holds.
        this.sellerNameText.setText(sellerName);
        // pm is passed to MoneyFormat.fenToYuan as a string of fen, and its result is shown as
        // returned.
        String pay = MoneyFormat.fenToYuan(pm);
        this.moneyText.setText(pay);
        this.styleText.setText(pa);
        this.orderIdText.setText(to);

        this.timeText.setText(tm);
        this.productNameText.setText(sellerName);

        // Only "S", "F" and "P" are handled. Any other zt, null included, leaves the state text,
        // image and visibilities as the layout or an earlier call set them.
        if ("S".equals(zt)) {
            // 支付成功的情况
            this.certificateLayout.setVisibility(View.VISIBLE);
            // Success hides the description row that an earlier "F" or "P" message may have shown.
            this.stateDescText.setVisibility(View.GONE);

            this.stateText.setText("支付成功");

            this.certificateNumberText.setText(ot);
            // The generator is created once and reused, so repeated success messages do not
            // register the listener again.
            if (qrHelper == null) {
                qrHelper = new QrCodeGenerator(this.activity);
                qrHelper.setGenerateListener(this);
            }
            // The image comes back through onBitmapsGenerated, or onGenerateFailure shows a dialog.
            qrHelper.generate(ot, this.activity);
            // 设置状态图片
            this.stateImage.setImageResource(R.drawable.reverse_sweep_pay_success_icon);
        } else if ("F".equals(zt)) {
            // Failure hides the certificate block, which an earlier success message may have made
            // visible.
            this.certificateLayout.setVisibility(View.GONE);
            this.stateDescText.setVisibility(View.VISIBLE);
            this.stateDescText.setText(getResources().getString(R.string.pay_reverse_fail_desc));
            this.stateText.setText("支付失败");
            // 设置状态图片
            this.stateImage.setImageResource(R.drawable.reverse_sweep_pay_faliled_icon);
        } else if ("P".equals(zt)) {
            // The processing state hides the certificate block and reuses the description row with
            // its own string resource.
            this.certificateLayout.setVisibility(View.GONE);
            this.stateDescText.setVisibility(View.VISIBLE);
            this.stateDescText.setText(getResources().getString(R.string.pay_reverse_loading_desc));
            this.stateText.setText("订单处理中");
            // 设置状态图片
            this.stateImage.setImageResource(R.drawable.reverse_sweep_pay_loading_icon);
        }
    }

    /**
     * 跳转到该页面
     * 
     * @param context
     *            上下文
     * @param message
     *            支付结果 JSON
     */
    public static void start(Context context, String message) {
        // The JSON travels as one string extra, and setUpViews reads it back under the same key.
        Intent intent = new Intent(context, PayReverseSweepStateActivity.class);
        intent.putExtra("result_message", message);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Connects on every resume. The payload is not shown here but forwarded to handler, so
            // showResult runs on the main looper that handler was created on.
            MqttManager.getInstance(PayReverseSweepStateActivity.this).connect(app, app.constants.mqttTopic, new MqttCallback() {

                @Override
                public void connectionLost(Throwable cause) {
                }

                @Override
                public void messageArrived(String topic, MqttMessage msg) throws Exception {
                    // new String(byte[]) decodes the payload with the platform default charset.
                    final String strMsg = new String(msg.getPayload());
                    // Empty payloads are dropped, so they never replace the current result.
                    if (!ObjectUtils.isEmpty(strMsg)) {
                        Message msgg = new Message();
                        msgg.what = MSGID_REVERSE;
                        Bundle b = new Bundle();
                        b.putString("result", strMsg);
                        msgg.setData(b);
                        handler.sendMessage(msgg);
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
        } catch (MqttException e) {
            // A failed connect is only printed. The page then keeps the intent result and gets no
            // updates until the next resume.
            e.printStackTrace();
        }
    }

    /**
     * The what tag shared by messageArrived and handleMessage. handleMessage ignores any other
     * value.
     */
    private static final int MSGID_REVERSE = 1; // 反向扫全部结果

    /**
     * Built in a field initializer on the main thread. The no-argument Handler binds to that
     * thread's looper, where view updates are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSGID_REVERSE:
                    Bundle b = msg.getData();
                    String result = b.getString("result");
                    try {
                        // Unparseable payloads are printed and leave the shown result unchanged.
                        JsonObject res = new JsonObject(result);
                        showResult(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("mqtt", "onstop payreverse");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the connect in onResume, so no messages are delivered while the page is paused.
        MqttManager.getInstance(PayReverseSweepStateActivity.this).unsubscribeAndDisconnect(app.constants.mqttTopic);
        Logger.log("mqtt", "onpause payreverse");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBitmapsGenerated(Bitmap[] b) {
        // Only the first bitmap is shown. Both slots are cleared afterwards, so the array must
        // hold at least two entries.
        Bitmap bmp = b[0];
        certificateImage.setImageBitmap(bmp);
        b[0] = null;
        b[1] = null;
    }

    @Override
    public void onGenerateFailure() {
        // On failure the certificate number set in showResult still shows; only the image stays
        // empty.
        CustomDialog.showMessage(activity, "二维码生成失败");
    }

}
