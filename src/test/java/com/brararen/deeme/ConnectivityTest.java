package com.brararen.deeme;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.brararen.deeme.models.User;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    private static void connectAs(String clientId, String user, String token, String topic, String message)
            throws MqttException {
        MqttClient client = new MqttClient(System.getProperty("deeme.broker"), clientId, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(user);
        options.setPassword(token.toCharArray());
        client.connect(options);
        if (message != null) {
            client.publish(topic, message.getBytes(), 1, false);
        }
        client.disconnect();
    }

    /**
     * Bob comments on his post to Ann, every half second until Ann's app has received it.
     */
    private static void commentUntilReceived(String bob, String post, String text, List<String> received) {
        String token = TestHost.token("bob", "secret2");
        long[] last = {0};
        TestHost.await(() -> {
            if (System.currentTimeMillis() - last[0] > 500) {
                last[0] = System.currentTimeMillis();
                try {
                    connectAs("bob-test", bob, token, bob + "/posts", "{\"action\":\"comment\",\"comment\":"
                            + "{\"post_id\":\"" + post + "\",\"message\":\"" + text + "\"}}");
                } catch (MqttException e) {
                    throw new IllegalStateException(e);
                }
            }
            return received.contains(text);
        });
    }

    @Test
    public void reconnectsWhenTheNetworkReturns() throws Exception {
        User ann = TestHost.logIn("ann", "secret1");
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        List<String> received = new CopyOnWriteArrayList<>();
        app.getCommentObservable().subscribe(comment -> received.add(comment.text));
        TestHost.hostBoundServices();
        String bobToken = TestHost.token("bob", "secret2");
        String bob = new JsonParser().parse(TestHost.api(bobToken, "GET", "api/v1/profiles/bob", null))
                .getAsJsonObject().get("id").getAsString();
        String post = new JsonParser().parse(TestHost.api(bobToken, "GET", "api/v1/profiles/" + ann.id + "/posts", null))
                .getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsString();
        commentUntilReceived(bob, post, "before", received);

        // The link drops: another connection under the app's client id ends the app's one, and
        // its session with it.
        connectAs(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + ann.id,
                ann.id.toString(), TestHost.token("ann", "secret1"), null, null);
        connectAs("bob-test", bob, bobToken, bob + "/posts", "{\"action\":\"comment\",\"comment\":"
                + "{\"post_id\":\"" + post + "\",\"message\":\"away\"}}");
        long end = System.currentTimeMillis() + 2000;
        TestHost.await(() -> System.currentTimeMillis() > end);
        assertTrue(!received.contains("away"));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        commentUntilReceived(bob, post, "back", received);
    }
}
