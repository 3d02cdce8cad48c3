/*
 * An IntentService that forwards one notice per intent to a paired band, on the service's worker
 * thread. The notice_type extra "msg_notice", "call_notice" or "stop_notice" chooses the band
 * command. If the band is already connected, the notice is dispatched at once. Otherwise the
 * service starts a scan and connects to the first device whose state is above -60. The worker
 * thread waits on connectLatch until a connection succeeds, fails or drops, or the scan ends
 * without a connection. This keeps onHandleIntent from returning while the connection is still
 * pending.
 */
package com.evvinia.tonglianqianbao.band.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.evvinia.tonglianqianbao.band.service.BandManager;
import com.evvinia.tonglianqianbao.band.util.BandPreferences;
import com.caltevan.bsbandlib.callback.ConnectionCallback;
import com.caltevan.bsbandlib.callback.IncomingCallListener;
import com.caltevan.bsbandlib.callback.IncomingSmsListener;
import com.caltevan.bsbandlib.callback.StopCallListener;
import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.util.DeviceInfo;

import java.util.concurrent.CountDownLatch;

public class NoticeService extends IntentService {
    private BandManager bandManager;
    private String noticeType;
    /**
     * A fresh latch with count 1 is made for each scan; any releaseConnectWait call ends the wait
     * in onHandleIntent.
     */
    private volatile CountDownLatch connectLatch;
    /**
     * True once connect has started; it keeps onScanFinished from ending the wait while
     * connectListener has yet to report.
     */
    private volatile boolean connecting;
    private BandManager.BandScanListener scanListener = new BandManager.BandScanListener() {
        @Override
        public void onScanFinished() {
            bandManager.stopScan();
            // With a connection attempt in progress, the wait goes on until connectListener
            // releases it.
            if (!connecting) {
                releaseConnectWait();
            }
        }

        @Override
        public void onScanDevice(DeviceInfo device) {
            // 只连接信号足够强的手环
            if (device.getState() > -60) {
                // A device at -55 is connected, one at -70 is skipped; connect's result becomes
                // connecting.
                connecting = bandManager.connect(device, false, connectListener);
                bandManager.stopScan();
                // If connect returned false, no callback will release the wait, so it is released
                // here.
                if (!connecting) {
                    releaseConnectWait();
                }
            }
        }
    };
    private ConnectionCallback connectListener = new ConnectionCallback() {
        @Override
        public void onConnectSucceed() {
            // Dispatches before releasing the latch, so the command is issued while the intent is
            // still being handled.
            dispatchNotice();
            releaseConnectWait();
        }

        @Override
        public void onFailedToConnect() {
            releaseConnectWait();
        }

        @Override
        public void onDisconnect() {
            releaseConnectWait();
        }

        @Override
        public String onReuqestVerificationCode() {
            // Returns the code stored in BandPreferences under this key.
            return BandPreferences.getInstance(NoticeService.this).getString("reuqest_verification_code");
        }
    };

    public NoticeService() {
        super("NoticeService");
    }

    private void releaseConnectWait() {
        // Read into a local so the null check and countDown act on the same latch; extra countDown
        // calls on a latch already at zero have no effect.
        CountDownLatch latch = connectLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    // 注册消息监听器
    private void registerSmsNotice() {
        bandManager.noticeSms(0, new IncomingSmsListener() {
            @Override
            public void onNoticeSms(CommandStatus status) {
                if (status == CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                    // Posts a stop of the band's alert 5000 ms after the SMS notice command
                    // reports success.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopCallNotice();
                        }
                    }, 5000);
                }
            }
        });
    }

    // 注册来电监听器
    private void registerCallNotice() {
        bandManager.noticeCall("call", new IncomingCallListener() {
            @Override
            public void onNoticeCall(CommandStatus status) {

            }
        });
    }

    // 中断手环震动
    private void stopCallNotice() {
        if (bandManager != null) {
            bandManager.stopNoticeCall(new StopCallListener() {
                @Override
                public void onStopNoticeCall(CommandStatus status) {

                }
            });
        }
    }

    // 根据通知的事件类型分发给手环去处理
    private void dispatchNotice() {
        // TextUtils.equals accepts a null noticeType, so a missing or unknown type dispatches
        // nothing.
        if (TextUtils.equals(noticeType, "msg_notice")) {
            registerSmsNotice();
        } else if (TextUtils.equals(noticeType, "call_notice")) {
            registerCallNotice();
        } else if (TextUtils.equals(noticeType, "stop_notice")) {
            stopCallNotice();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bandManager != null) {
            // Stops any scan that is still running when the service is destroyed.
            bandManager.stopScan();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        bandManager = BandManager.getInstance(this);
        noticeType = intent.getStringExtra("notice_type");
        if (bandManager.isConnected()) {
            dispatchNotice();
        } else {
            // Reset before each scan so a value from an earlier intent does not block
            // onScanFinished from releasing the wait.
            connecting = false;
            connectLatch = new CountDownLatch(1);
            bandManager.startScan(scanListener);
            try {
                // Blocks with no timeout until releaseConnectWait runs; on interruption the
                // interrupt flag is restored and the intent ends.
                connectLatch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
