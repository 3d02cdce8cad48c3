package com.evvinia.tonglianqianbao.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.util.Base64;

import com.dratania.ofa.httpclient.crypto.CryptoHelper;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** A message published to the broker (mosquitto on loopback) reaches MqttConnectService's listener decrypted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MqttConnectServiceTest {

    @Test
    public void publishedMessageIsHandedOnDecrypted() throws Exception {
        String text = "{\"nt\":\"RS3\",\"zt\":\"S\"}";
        byte[] cipher = CryptoHelper.getInstance().encrypt(text.getBytes(StandardCharsets.UTF_8), "DESede/ECB/PKCS5Padding");
        assertEquals(text, pushed(Uri.encode(Base64.encodeToString(cipher, Base64.NO_WRAP))));
    }

    @Test
    public void aPlainTextMessageIsHandedOnAsSent() throws Exception {
        assertEquals("门禁已开启", pushed("门禁已开启"));
    }

    /** Publishes payload to the service's topic; what its listener was handed. */
    private static String pushed(String payload) throws Exception {
        String broker = System.getProperty("tl.mqtt.broker", "tcp://127.0.0.1:1883");
        System.setProperty("tl.mqtt.broker", broker);
        String topic = "wallet/test" + System.nanoTime();
        BlockingQueue<String> received = new ArrayBlockingQueue<>(10);
        MqttConnectService service = Robolectric.buildService(MqttConnectService.class).create().get();
        service.connect(topic, new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String t, MqttMessage message) {
                received.add(new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        }, "测试");

        MqttClient publisher = new MqttClient(broker, MqttClient.generateClientId(), new MemoryPersistence());
        publisher.connect();
        String got = null;
        for (int i = 0; i < 50 && got == null; i++) {   // until the service has subscribed
            publisher.publish(topic, new MqttMessage(payload.getBytes(StandardCharsets.UTF_8)));
            got = received.poll(200, TimeUnit.MILLISECONDS);
        }
        publisher.disconnect();
        publisher.close();
        service.onDestroy();
        return got;
    }
}
