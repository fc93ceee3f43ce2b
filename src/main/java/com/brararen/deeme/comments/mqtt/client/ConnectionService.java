/*
 * Keeps one MQTT connection open over TLS for the signed-in account, subscribes to that account's
 * posts topic, and turns arriving messages into local data updates: comments are stored with their
 * author and pushed to the application's comment observable, and view-post messages update a
 * post's last-seen state. Outgoing messages enter a queue that is drained when a connection is
 * made or the network comes back, with failed sends put back on the queue. Connecting goes through
 * one replayed ConnectableObservable so concurrent callers share the same attempt; when a connect
 * is rejected with reason code 5 the auth token is refreshed and the connect tried once more.
 * Callers reach the instance by binding and calling ConnectionBinder.getService.
 */
package com.brararen.deeme.comments.mqtt.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.BuildConfig;
import com.brararen.deeme.comments.mqtt.message.MqttBaseMessage;
import com.brararen.deeme.comments.mqtt.message.MqttCommentMessage;
import com.brararen.deeme.comments.mqtt.message.MqttMessageConverter;
import com.brararen.deeme.comments.mqtt.message.MqttViewPostMessage;
import com.brararen.deeme.comments.mqtt.topic.PostsTopic;
import com.brararen.deeme.models.Comment;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.AuthToken;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.CommentDataManager;
import com.brararen.deeme.tools.data.PostDataManager;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.AuthenticationManager;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.network.DeemeService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

public class ConnectionService extends Service implements MqttCallback {

    /**
     * Quality-of-service level used both for the topic subscription and for every published
     * message.
     */
    public static final int MQTT_QOS = 1;

    public static final String SSL_PROTOCOL = "TLSv1.2";
    /**
     * Asset name of the trust store; it is copied into the cache directory on first use, since the
     * SSL properties are given a file path.
     */
    public static final String SSL_TRUST_STORE = "trustStore.p12";
    public static final String SSL_TRUST_STORE_PASSWORD = "<trust-store-password>";
    public static final String SSL_TRUST_STORE_TYPE = "PKCS12";
    /**
     * Comma-separated list passed unchanged as the enabledCipherSuites SSL property.
     */
    public static final String SSL_ENABLED_CIPHER_SUITES = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384";

    private final IBinder binder = new ConnectionBinder();

    private MqttAndroidClient client;
    private Subscription connectivitySubscription;
    /**
     * Read once in onCreate and used as the MQTT user name, in the client id and as the posts
     * topic name, so an account change after onCreate is not seen by this instance.
     */
    private UUID accountId;
    private Gson gson;
    private MqttMessageConverter messageConverter;
    private CommentDataManager commentDataManager;
    private PostDataManager postDataManager;
    private UserDataManager userDataManager;
    /**
     * Shared connect attempt, or null when none is pending; the connect callbacks reset it to
     * null, so the first caller after a success or failure starts a fresh attempt.
     */
    private ConnectableObservable<MqttAndroidClient> connectObservable;
    /**
     * Messages waiting to be published, each paired with its topic; publishQueue swaps in a new
     * queue before draining the old one, so failures re-added during the drain land in the new
     * queue for a later pass.
     */
    private ConcurrentLinkedQueue<Pair<MqttBaseMessage, PostsTopic>> queue;

    @Override
    public void onCreate() {
        super.onCreate();

        queue = new ConcurrentLinkedQueue<>();

        IDeemeDatabase database = getBaseApplication().getMainDatabase();
        DeemeService deemeService = AuthorizedNetworkManager.getInstance().getService();
        commentDataManager = new CommentDataManager(database, deemeService);
        postDataManager = getBaseApplication().getPostDataManager();
        userDataManager = getBaseApplication().getUserDataManager();

        // Each true emission starts a connect and flushes pending messages; false emissions are
        // ignored.
        connectivitySubscription = getBaseApplication().getConnectivityObservable()
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean isConnected) {
                        if (isConnected) {
                            connect();
                            publishQueue();
                        }
                    }
                });

        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
        messageConverter = new MqttMessageConverter(gson);
        MemoryPersistence persistence = new MemoryPersistence();
        accountId = PreferenceUtils.getAccountId(getApplicationContext());
        // The broker URI comes from the system property deeme.broker, with a built-in default;
        // MemoryPersistence keeps in-flight QoS state in memory only, so it is lost when the
        // process ends.
        client = new MqttAndroidClient(getApplicationContext(), System.getProperty("deeme.broker", "ssl://chat.example:443"), getClientId(), persistence);
        client.setTraceEnabled(false);
        // Routes connectionLost, messageArrived and deliveryComplete from the client to this
        // service.
        client.setCallback(this);

        connect();
    }

    /**
     * Joins the device's ANDROID_ID and the account id with an underscore, so each device and
     * account pair has its own broker session; with clean session off, that session's subscription
     * carries across reconnects.
     */
    private String getClientId() {
        String phoneId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return phoneId + "_" + accountId;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not restart the service after killing it; the
        // service is used through bindings.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops reacting to connectivity changes first, so no new connect is started during
        // teardown.
        connectivitySubscription.unsubscribe();
        stopForeground(true);
        try {
            // Disconnect runs asynchronously; an exception thrown while starting it is only
            // printed, so unregisterResources and super.onDestroy still run.
            client.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.e("ClientDC", "client disconnected");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.e("ClientDC", "onFailure client disconnected");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.unregisterResources();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.e("connectionLost", "connectionLost");
    }

    @Override
    public void messageArrived(String topic, final MqttMessage mqttMessage) {
        // Release builds handle the message at once on the callback thread; other builds wait for
        // a delay taken from preferences and then handle it on the main thread, so a setting of 3
        // holds each message back 3 seconds.
        if (BuildConfig.BUILD_TYPE.equals("release")) {
            handleMessage(mqttMessage);
        } else {
            long delayInSeconds = PreferenceUtils.getDebugMqttDelay(getApplicationContext());
            Observable.just(null).delay(delayInSeconds, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<Object>() {
                        @Override
                        public void onNext(Object o) {
                            handleMessage(mqttMessage);
                        }
                    });
        }
    }

    /**
     * Decodes the payload and dispatches on its type; any other type is ignored, and any exception
     * is printed and swallowed instead of propagating into the MQTT callback.
     */
    private void handleMessage(MqttMessage mqttMessage) {
        try {
            MqttBaseMessage mqttBaseMessage = messageConverter.decodeArrived(mqttMessage);
            if (mqttBaseMessage instanceof MqttCommentMessage) {
                MqttCommentMessage message = (MqttCommentMessage) mqttBaseMessage;
                newPostComment(message.comment);
            } else if (mqttBaseMessage instanceof MqttViewPostMessage) {
                MqttViewPostMessage message = (MqttViewPostMessage) mqttBaseMessage;
                updatePostLastSeen(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the post's last-seen value is updated for this account, the same view is forwarded to
     * the application's sendLastSeen on the main thread.
     */
    private void updatePostLastSeen(final MqttViewPostMessage message) {
        postDataManager.updateLastSeen(accountId, message.viewPost)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Post>() {
                    @Override
                    public void onNext(Post post) {
                        BaseApplication app = (BaseApplication) getApplication();
                        app.sendLastSeen(message.viewPost);
                    }
                });
    }

    /**
     * Records the new comment on its post first, then loads the author, attaches it, and stores
     * the comment with a page number before passing it to listeners. This chain has no observeOn,
     * so onNewComment runs on whatever thread the data managers emit on.
     */
    private void newPostComment(final Comment comment) {
        postDataManager.newPostComment(accountId, comment.postId, comment.ownerId);
        userDataManager.getUser(comment.ownerId)
                .flatMap(new Func1<User, Observable<Comment>>() {
                    @Override
                    public Observable<Comment> call(User user) {
                        comment.author = user;
                        return commentDataManager.createAndSetPageNumber(comment);
                    }
                })
                .subscribe(new SimpleSubscriber<Comment>() {
                    @Override
                    public void onNext(Comment comment) {
                        onNewComment(comment);
                    }
                });
    }

    /**
     * Feeds the application's comment observable; used both for arriving comments and for comments
     * whose status changed after delivery.
     */
    public void onNewComment(Comment comment) {
        getBaseApplication().getCommentObservable().onNext(comment);
    }

    public BaseApplication getBaseApplication() {
        return (BaseApplication) getApplication();
    }

    /**
     * Called once the broker acknowledges a published message; the token's message is decoded
     * again to learn what was sent, and delivered comments get status 1.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        try {
            MqttBaseMessage message = messageConverter.decode(token);
            if (message instanceof MqttCommentMessage) {
                onDeliveryCompleteComment((MqttCommentMessage) message);
            } else if (message instanceof MqttViewPostMessage) {
                Log.e("a", "view post delivered");
            }
        } catch (MqttException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void onDeliveryCompleteComment(MqttCommentMessage message) {
        // Sets the stored comment's status to 1 and re-emits the updated comment on the main
        // thread so listeners can refresh it.
        commentDataManager.updateStatus(message.comment, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Comment>() {
                    @Override
                    public void onNext(Comment comment) {
                        onNewComment(comment);
                    }
                });
    }

    /**
     * Builds options for one connect: account id as user name, access token as password when
     * present, clean session off, and TLS settings pointing at the cached trust store. Copying the
     * trust store can throw IOException, which the callers turn into an error observable.
     */
    private MqttConnectOptions getConnectionOptions(AuthToken authToken) throws IOException {
        MqttConnectOptions connOpts = new MqttConnectOptions();
        connOpts.setUserName(accountId.toString());
        connOpts.setCleanSession(false);
        Properties sslProperties = new Properties();
        sslProperties.put("com.ibm.ssl.enabledCipherSuites", SSL_ENABLED_CIPHER_SUITES);
        sslProperties.put("com.ibm.ssl.protocol", SSL_PROTOCOL);
        sslProperties.put("com.ibm.ssl.trustStoreType", SSL_TRUST_STORE_TYPE);
        sslProperties.put("com.ibm.ssl.trustStorePassword", SSL_TRUST_STORE_PASSWORD);
        sslProperties.put("com.ibm.ssl.trustStore", getTrustStoreFilePath(SSL_TRUST_STORE));
        connOpts.setSSLProperties(sslProperties);
        // With no access token, no password is set at all.
        if (authToken.access_token != null) {
            connOpts.setPassword(authToken.access_token.toCharArray());
        }
        return connOpts;
    }

    @NonNull
    private String getTrustStoreFilePath(String trustStoreInAssets) throws IOException {
        File cacheJks = new File(getCacheDir(), trustStoreInAssets);
        if (!cacheJks.exists()) {
            InputStream input = getAssets().open(trustStoreInAssets);
            try {
                OutputStream output = new FileOutputStream(cacheJks);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, and the loop also stops on 0.
                    while ((len = input.read(buf)) > 0) {
                        output.write(buf, 0, len);
                    }
                } finally {
                    output.close();
                }
            } catch (IOException e) {
                cacheJks.delete();
                throw e;
            } finally {
                input.close();
            }
        }

        return cacheJks.getAbsolutePath();
    }

    /**
     * Accepts any MqttBaseMessage: appends it with its topic, then flushes the whole queue.
     */
    public void publishViewPostMessage(MqttBaseMessage message, PostsTopic topic) {
        queue.add(new Pair<>(message, topic));
        publishQueue();
    }

    /**
     * Each message gets its own publish; one that fails is added to the current queue field, which
     * by then is the fresh queue, and waits for the next flush triggered by a connect, a network
     * return or another publish.
     */
    private void publishQueue() {
        ConcurrentLinkedQueue<Pair<MqttBaseMessage, PostsTopic>> messages = queue;
        queue = new ConcurrentLinkedQueue<>();
        Pair<MqttBaseMessage, PostsTopic> message = messages.poll();

        while (message != null) {
            final Pair<MqttBaseMessage, PostsTopic> finalMessage = message;
            publishMessage(message.first, message.second).subscribe(new SimpleSubscriber<MqttBaseMessage>() {
                @Override
                public void onError(Throwable e) {
                    queue.add(finalMessage);
                }
            });
            message = messages.poll();
        }
    }

    /**
     * When the client is not connected, the publish waits on the connect-and-subscribe chain,
     * which also flushes the queue once subscribed; when connected it publishes straight away.
     * Nothing is sent until the result is subscribed to.
     */
    public Observable<MqttBaseMessage> publishMessage(final MqttBaseMessage message, final PostsTopic topic) {
        Observable<MqttAndroidClient> observable;
        if (!client.isConnected()) {
            observable = connectAndSubscribe();
        } else {
            observable = Observable.just(client);
        }

        return observable.flatMap(new Func1<MqttAndroidClient, Observable<MqttBaseMessage>>() {
            @Override
            public Observable<MqttBaseMessage> call(MqttAndroidClient mqttAndroidClient) {
                return getPublishMessageObservable(message, topic);
            }
        });
    }

    /**
     * The payload is the message serialized by Gson as UTF-8 JSON, with dates in the format set in
     * onCreate, sent at QoS 1.
     */
    private MqttMessage encodeMqttMessage(MqttBaseMessage message) throws UnsupportedEncodingException {
        MqttMessage mqttMessage = new MqttMessage(gson.toJson(message).getBytes("UTF-8"));
        mqttMessage.setQos(MQTT_QOS);
        return mqttMessage;
    }

    /**
     * Starts a connect and ignores its result beyond what SimpleSubscriber does; does nothing when
     * already connected.
     */
    public void connect() {
        if (!client.isConnected()) {
            connectAndSubscribe().subscribe(new SimpleSubscriber());
        }
    }

    /**
     * Connects, subscribes to the account's posts topic, then flushes queued messages before
     * passing the client on.
     */
    private Observable<MqttAndroidClient> connectAndSubscribe() {
        return getConnectAndReconnectObservable()
                .flatMap(new Func1<MqttAndroidClient, Observable<MqttAndroidClient>>() {
                    @Override
                    public Observable<MqttAndroidClient> call(MqttAndroidClient mqttAndroidClient) {
                        return getSubscribeObservable(mqttAndroidClient);
                    }
                })
                .map(new Func1<MqttAndroidClient, MqttAndroidClient>() {
                    @Override
                    public MqttAndroidClient call(MqttAndroidClient mqttAndroidClient) {
                        publishQueue();
                        return mqttAndroidClient;
                    }
                });
    }

    /**
     * Publishes on subscription, on the io scheduler, and emits the original message once the
     * client reports success, or a PublishMessageException on failure.
     */
    private Observable<MqttBaseMessage> getPublishMessageObservable(final MqttBaseMessage message, final PostsTopic topic) {
        return Observable.create(new Observable.OnSubscribe<MqttBaseMessage>() {
            @Override
            public void call(final Subscriber<? super MqttBaseMessage> subscriber) {
                try {
                    MqttMessage mqttMessage = encodeMqttMessage(message);
                    client.publish(topic.getTopic(), mqttMessage, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            subscriber.onNext(message);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            PublishMessageException publishMessageException = new PublishMessageException(exception);
                            publishMessageException.printStackTrace();
                            subscriber.onError(publishMessageException);
                        }
                    });
                } catch (UnsupportedEncodingException | MqttException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Synchronized so concurrent callers receive the same attempt; replay() followed by connect()
     * starts the attempt at once and replays its result to late subscribers. If building the
     * options fails, a replayed error is returned but not stored, so the next call tries again.
     */
    private synchronized ConnectableObservable<MqttAndroidClient> getConnectAndReconnectObservable() {
        if (connectObservable == null) {
            try {
                AuthenticationManager.getInstance().init(getApplicationContext());
                AuthToken authToken = AuthenticationManager.getInstance().getAuthToken();
                final MqttConnectOptions options = getConnectionOptions(authToken);
                final String authHeader = authToken.getAuthHeader();
                connectObservable = getConnectObservable(options, authHeader)
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends MqttConnection>>() {
                            @Override
                            public Observable<? extends MqttConnection> call(Throwable throwable) {
                                if (throwable instanceof ConnectionException) {
                                    IMqttToken token = ((ConnectionException) throwable).getAsyncActionToken();
                                    // Only a failed connect whose token carries an MQTT exception
                                    // with reason code 5 leads to a token refresh and one more
                                    // connect; every other error passes through unchanged.
                                    if (token.getException() != null && token.getException().getReasonCode() == 5) {
                                        return refreshAuthAndReconnect(authHeader);
                                    }
                                }
                                return Observable.error(throwable);
                            }
                        })
                        .map(new Func1<MqttConnection, MqttAndroidClient>() {
                            @Override
                            public MqttAndroidClient call(MqttConnection mqttConnection) {
                                return mqttConnection.mqttAndroidClient;
                            }
                        }).replay();
            } catch (IOException e) {
                e.printStackTrace();
                Observable<MqttAndroidClient> errorObservable = Observable.error(e);
                ConnectableObservable<MqttAndroidClient> failedObservable = errorObservable.replay();
                failedObservable.connect();
                return failedObservable;
            }
            connectObservable.connect();
        }
        return connectObservable;
    }

    /**
     * Refreshes the token using the old auth header, then rebuilds the options with the new token
     * and connects; this second connect has no refresh step of its own.
     */
    private Observable<MqttConnection> refreshAuthAndReconnect(String authHeader) {
        return getRefreshAuthTokenObservable(authHeader)
                .flatMap(new Func1<AuthToken, Observable<MqttConnection>>() {
                    @Override
                    public Observable<MqttConnection> call(AuthToken authToken) {
                        Observable<MqttConnection> observable;
                        try {
                            MqttConnectOptions options = getConnectionOptions(authToken);
                            observable = getConnectObservable(options, authToken.getAuthHeader());
                        } catch (IOException e) {
                            e.printStackTrace();
                            observable = Observable.error(e);
                        }
                        return observable;
                    }
                });
    }

    /**
     * Each subscription calls client.connect, and all three outcomes clear connectObservable so
     * the next request builds a new chain. Listener failures are wrapped in ConnectionException to
     * keep the token for the reason-code check.
     */
    private synchronized Observable<MqttConnection> getConnectObservable(final MqttConnectOptions options, final String authHeader) {
        return Observable.create(new Observable.OnSubscribe<MqttConnection>() {
            @Override
            public void call(final Subscriber<? super MqttConnection> subscriber) {
                try {
                    client.connect(options, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            connectObservable = null;
                            MqttConnection mqttConnection = new MqttConnection(client, authHeader);
                            subscriber.onNext(mqttConnection);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            connectObservable = null;
                            subscriber.onError(new ConnectionException(asyncActionToken));
                        }
                    });
                } catch (MqttException exception) {
                    connectObservable = null;
                    subscriber.onError(exception);
                }
            }
        });
    }

    /**
     * Runs the blocking refresh call on the io scheduler; only RetrofitError is turned into
     * onError.
     */
    private Observable<AuthToken> getRefreshAuthTokenObservable(final String authHeader) {
        return Observable.create(new Observable.OnSubscribe<AuthToken>() {
            @Override
            public void call(Subscriber<? super AuthToken> subscriber) {
                try {
                    AuthenticationManager authManager = AuthenticationManager.getInstance();
                    String tempClientToken = "connection_service";
                    AuthToken authToken = authManager.refreshAuthToken(authHeader, tempClientToken);
                    subscriber.onNext(authToken);
                    subscriber.onCompleted();
                } catch (RetrofitError e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Subscribes to this account's posts topic at QoS 1 and emits the given client on success;
     * failures arrive as SubscribeException.
     */
    private Observable<MqttAndroidClient> getSubscribeObservable(final MqttAndroidClient mqttAndroidClient) {
        return Observable.create(new Observable.OnSubscribe<MqttAndroidClient>() {
            @Override
            public void call(final Subscriber<? super MqttAndroidClient> subscriber) {
                try {
                    PostsTopic topic = new PostsTopic(accountId.toString());
                    client.subscribe(topic.getTopic(), MQTT_QOS, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            subscriber.onNext(mqttAndroidClient);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            subscriber.onError(new SubscribeException(exception));
                        }
                    });
                } catch (MqttException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Pairs the connected client with the auth header used for that connect; the connect chain
     * then maps it down to the client alone.
     */
    private class MqttConnection {
        public final MqttAndroidClient mqttAndroidClient;

        public final String authHeader;

        private MqttConnection(MqttAndroidClient mqttAndroidClient, String authHeader) {
            this.mqttAndroidClient = mqttAndroidClient;
            this.authHeader = authHeader;
        }
    }

    /**
     * Returned from onBind, so a caller bound in the same process can get this service instance
     * directly.
     */
    public class ConnectionBinder extends Binder {
        public ConnectionService getService() {
            return ConnectionService.this;
        }
    }

    /**
     * Carries the failed connect's token so the retry logic can read its reason code.
     */
    public class ConnectionException extends RuntimeException {
        private IMqttToken asyncActionToken;

        public ConnectionException(IMqttToken asyncActionToken) {
            this.asyncActionToken = asyncActionToken;
        }

        public IMqttToken getAsyncActionToken() {
            return asyncActionToken;
        }
    }

    public class PublishMessageException extends RuntimeException {
        public PublishMessageException(Throwable throwable) {
            super(throwable);
        }
    }

    public class SubscribeException extends RuntimeException {
        public SubscribeException(Throwable throwable) {
            super(throwable);
        }
    }

}
