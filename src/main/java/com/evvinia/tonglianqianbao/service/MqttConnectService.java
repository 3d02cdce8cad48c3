/*
 * A bound Android service that hands callers its own instance through a binder so they can open an
 * MQTT connection. Each connect builds a fresh client with fixed broker, account and options, then
 * connects only if the network is up. On every completed connect it subscribes to the given topic.
 * Incoming payloads are URL-decoded and decrypted before they reach the caller's callback. connect
 * must run before publishTestMessage, because client is only assigned there, and onDestroy
 * disconnects and closes whichever client connect built last.
 */
package com.evvinia.tonglianqianbao.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.evvinia.tonglianqianbao.util.NetworkUtil;
import com.dratania.ofa.crypto.StringEncoder;
import com.dratania.ofa.httpclient.crypto.CryptoHelper;
import com.dratania.ofa.utils.Logger;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * mqtt消息推送connect
 */
public class MqttConnectService extends Service {

    private static final String TAG = "MqttConnectService";

    /**
     * Returned from onBind; getService gives the bound caller this same service object, which is
     * how it reaches connect.
     */
    private final LocalBinder binder = new LocalBinder();

    /**
     * Null until connect runs; each connect call replaces it, so onDestroy only closes the most
     * recent client.
     */
    private MqttAsyncClient client;

    private static final int DEFAULT_QOS = 0;

    /**
     * Read once when the class loads: the "tl.mqtt.broker" system property, falling back to the
     * built-in default when the property is unset.
     */
    private static final String BROKER_URL = System.getProperty("tl.mqtt.broker", "tcp://192.168.11.152:1883");
    /**
     * 连接的用户名
     */
    private static final String USERNAME = "consumer";
    /**
     * 连接的密码
     */
    private static final String PASSWORD = "password";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // 取消注册的MQTT
    @Override
    public void onDestroy() {
        // Guards against destruction before connect was ever called; an MqttException from
        // disconnect or close is only printed, and destruction still continues.
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * @param topic    订阅的topic
     * @param listener mqtt连接的回调
     * @param nickName 用于生成clientId
     */
    public void connect(final String topic, final MqttCallback listener, String nickName) {
        try {
            MemoryPersistence persistence = new MemoryPersistence();

            // Encoded nickname plus "@@" plus Paho's generated id, so two connects with the same
            // nickname still get distinct client ids.
            String clientId = StringEncoder.encode(nickName) + "@@" + MqttAsyncClient.generateClientId();
            client = new MqttAsyncClient(BROKER_URL, clientId, persistence);
            final MqttConnectOptions options = new MqttConnectOptions();
            Logger.log(TAG, "connecting to broker: " + BROKER_URL);
            options.setUserName(USERNAME);
            options.setServerURIs(new String[]{BROKER_URL});
            options.setPassword(PASSWORD.toCharArray());
            // With a clean session the broker keeps no subscription between connections, which is
            // why connectComplete subscribes again after every automatic reconnect.
            options.setCleanSession(true);
            options.setConnectionTimeout(90);
            options.setAutomaticReconnect(true);

            // Set before connect so that connectComplete also fires for the first connection, not
            // just reconnects.
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverUri) {
                    Logger.log(TAG, "connect success");
                    try {
                        client.subscribe(topic, DEFAULT_QOS);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void connectionLost(Throwable throwable) {
                    Logger.log(TAG, "connect lost");
                    if (listener != null)
                        listener.connectionLost(throwable);
                }

                @Override
                public void messageArrived(String messageTopic, MqttMessage message) throws Exception {
                    // The payload bytes are read with the platform charset, URL-decoded, then
                    // decrypted, and the plaintext is written back into the same message so the
                    // listener sees decrypted bytes.
                    String mess = Uri.decode(new String(message.getPayload()));
                    String decrypt = CryptoHelper.getInstance().decrypt(mess);
                    message.setPayload(decrypt.getBytes());
                    Logger.log(TAG, "message  " + decrypt);
                    if (listener != null) {
                        listener.messageArrived(messageTopic, message);
                    }

                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                    Logger.log(TAG, "deliveryComplete: " + iMqttDeliveryToken.getMessageId());
                    if (listener != null)
                        listener.deliveryComplete(iMqttDeliveryToken);
                }
            });
            // 检查当前连接是否可用----网络环境
            if (!client.isConnected()) {
                // Without a network nothing connects and nothing retries; Paho's automatic
                // reconnect only applies after a connection has succeeded.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    client.connect(options);
                }
            }
        } catch (MqttException e) {
            // Failures creating or connecting the client are only printed; the caller gets no
            // signal.
            e.printStackTrace();
        }
    }

    /**
     * Needs a prior connect call, otherwise client is null and this throws NullPointerException.
     */
    public void publishTestMessage(String topic) throws MqttException, UnsupportedEncodingException {
        String messageStr = "安卓测试";

        byte[] encodedBytes = messageStr.getBytes();
        // Android's default charset is UTF-8, so this round trip yields the same bytes as the line
        // above.
        encodedBytes = new String(encodedBytes, "UTF-8").getBytes();
        MqttMessage message = new MqttMessage(encodedBytes);

        message.setQos(DEFAULT_QOS);

        client.publish(topic, message);
    }

    public class LocalBinder extends Binder {
        public MqttConnectService getService() {
            return MqttConnectService.this;
        }
    }
}
