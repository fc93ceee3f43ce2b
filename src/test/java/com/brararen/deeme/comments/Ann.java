package com.brararen.deeme.comments;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.models.User;
import com.brararen.deeme.post.list.PostsListActivity;
import com.brararen.deeme.post.pager.PostsPagerActivity;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ann's phone, the app under test: she logs in and her home screen loads her profile, as its
 * profile page does; then she opens a post.
 */
public final class Ann {
    private Ann() {
    }

    public static User logIn() {
        User ann = TestHost.logIn("ann", "secret1");
        ((BaseApplication) RuntimeEnvironment.getApplication()).getUserDataManager()
                .getUserProfile(ann.id).toBlocking().last();
        return ann;
    }

    /** The post that the other user sent Ann, as the app reads their conversation. */
    public static UUID postFrom(Device other) {
        return AuthorizedNetworkManager.getInstance().getService()
                .getUserPosts(UUID.fromString(other.id), null, null).toBlocking().first().items.get(0).id;
    }

    /** Ann opens her conversation with the other user and taps its newest post. */
    public static ActivityController<PostsPagerActivity> openPostFrom(Device other) {
        TestHost.hostBoundServices();
        Application app = RuntimeEnvironment.getApplication();
        PostsListActivity conversation = Robolectric.buildActivity(PostsListActivity.class,
                ActivityLaunchUtils.getInboxActivityIntent(app, UUID.fromString(other.id), 1)).setup().get();
        RecyclerView posts = (RecyclerView) conversation.findViewById(R.id.layout_list);
        TestHost.await(() -> posts.findViewHolderForAdapterPosition(0) != null);
        TestHost.click(posts.findViewHolderForAdapterPosition(0).itemView);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PostsPagerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PostsPagerActivity.class, intent).setup();
    }

    /**
     * What Paho's service reports back to the app from now on, each entry added once the app has
     * heard it: "connect OK", "subscribe OK", "connect ERROR 5" (with the MQTT reason code) ...
     */
    public static List<String> pahoCallbacks() {
        List<String> callbacks = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object error = intent.getSerializableExtra("MqttService.exception");
                callbacks.add(intent.getStringExtra("MqttService.callbackAction") + " "
                        + intent.getSerializableExtra("MqttService.callbackStatus")
                        + (error instanceof MqttException ? " " + ((MqttException) error).getReasonCode() : ""));
            }
        }, new IntentFilter("MqttService.callbackToActivity.v0"));
        return callbacks;
    }

    /** The comment rows on screen, newest first: "text | time or state". */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.findViewById(R.id.text) != null) {
                rows.add(((TextView) holder.itemView.findViewById(R.id.text)).getText() + " | "
                        + ((TextView) holder.itemView.findViewById(R.id.date)).getText());
            }
        }
        return rows;
    }
}
