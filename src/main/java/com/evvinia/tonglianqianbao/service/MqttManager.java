/*
 * A process-wide MQTT client holder, built lazily once from the first caller's context with fixed
 * broker, account and a persistent session. connect installs a callback that resubscribes on every
 * completed connect and decrypts incoming payloads for the listener, then connects only if the
 * network is available. reconnect retries later when the network returns. unsubscribeAndDisconnect
 * ends the session while keeping the same client, so connect may be called again. All methods
 * share the one client and options built in initClient.
 */
package com.evvinia.tonglianqianbao.service;

import android.content.Context;
import android.net.Uri;

import com.evvinia.tonglianqianbao.util.NetworkUtil;
import com.dratania.ofa.crypto.StringEncoder;
import com.dratania.ofa.httpclient.crypto.CryptoHelper;
import com.dratania.ofa.utils.Logger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * mqtt管理类
 */
public class MqttManager {

    /**
     * Volatile so the double-checked locking in getInstance never exposes a half-built instance to
     * another thread.
     */
    private static volatile MqttManager instance;

    /**
     * 服务器地址
     */
    private static final String SERVER_URI = System.getProperty("tl.mqtt.broker", "tcp://192.168.11.152:1883");
    /**
     * 连接的用户名
     */
    private static final String USERNAME = "consumer";
    /**
     * 连接的密码
     */
    private static final String PASSWORD = "password";
    /**
     * mqtt连接的qos
     */
    private static final int DEFAULT_QOS = 2;
    /**
     * 日志标签
     */
    private static final String TAG = MqttManager.class.getSimpleName();

    private MqttAsyncClient client;

    private MqttConnectOptions options;

    /**
     * If initClient throws, the error is only printed and client stays null, so connect and
     * reconnect then throw NullPointerException.
     */
    private MqttManager(Context context) {
        try {
            initClient(context);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first caller's context is used to build the instance; contexts passed on later
     * calls are ignored here.
     */
    public static MqttManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MqttManager.class) {
                if (instance == null)
                    instance = new MqttManager(context);
            }
        }
        return instance;
    }

    // 初始化mqtt客户端
    private void initClient(Context context) throws MqttException {
        MemoryPersistence persistence = new MemoryPersistence();

        // Package name plus a random suffix, created once per instance, so the id stays fixed
        // across reconnects within this process.
        String clientId = StringEncoder.encode(context.getPackageName()) + "@@" + MqttAsyncClient.generateClientId();
        client = new MqttAsyncClient(SERVER_URI, clientId, persistence);

        options = new MqttConnectOptions();

        options.setUserName(USERNAME);
        options.setPassword(PASSWORD.toCharArray());
        // A persistent session together with QoS 2 lets the broker keep the subscription and
        // queued messages while the client is offline.
        options.setCleanSession(false);
        // The connect attempt gives up after 5 seconds, while keep-alive pings every 90 seconds.
        options.setConnectionTimeout(5);
        options.setKeepAliveInterval(90);
        options.setAutomaticReconnect(true);
    }

    /**
     * 连接服务器
     *
     * @param topic    订阅的tpoic
     * @param listener 接收数据的回调listener
     */
    public void connect(final Context context, final String topic, final MqttCallback listener) throws MqttException {
        // Each call replaces the previous callback, so only the latest listener receives messages
        // and connection events.
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverUri) {
                if (reconnect) {
                    Logger.log(TAG, "reconncet success");
                } else {
                    Logger.log(TAG, "connect success first");
                }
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
                // Same path as in MqttConnectService: platform-charset string, URL decode,
                // decrypt, then plaintext written back into the message for the listener.
                String mess = Uri.decode(new String(message.getPayload()));
                String decrypt = CryptoHelper.getInstance().decrypt(mess);
                message.setPayload(decrypt.getBytes());
                Logger.log(TAG, "message  " + decrypt);
                if (listener != null)
                    listener.messageArrived(messageTopic, message);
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
            if (NetworkUtil.isNetworkAvailable(context)) {
                client.connect(options);
            }
        }
    }

    /**
     * 断线重连
     */
    public void reconnect(Context context) {
        // Only retries when disconnected and the network is up; exceptions are printed, not
        // rethrown.
        if (!client.isConnected()) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                try {
                    client.reconnect();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 取消订阅并断开连接
     *
     * @param topic 要取消订阅的topic
     */
    public void unsubscribeAndDisconnect(String topic) {
        // Does nothing when the client is null or already disconnected.
        if (client != null) {
            if (client.isConnected()) {
                try {
                    client.unsubscribe(topic);
                    client.disconnect();
                    Logger.log(TAG, "connect disconnect");
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
