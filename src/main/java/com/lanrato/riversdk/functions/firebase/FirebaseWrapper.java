/*
 * Initializes Firebase, fetches the instance-ID token and subscribes or unsubscribes messaging
 * topics, all through one lazily created singleton. Each asynchronous Firebase task reports back
 * through FirebaseCallback. Success delivers either the token or a localized message looked up by
 * resource name, and failure goes to onFailed with the FAILED code. The topic methods also send an
 * exception thrown while starting the task to that same onFailed path.
 */
package com.lanrato.riversdk.functions.firebase;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseWrapper {
    /**
     * Boxed result codes; FAILED is auto-unboxed into the int code parameter of onFailed.
     */
    public static final Integer SUCCESS = 1;
    public static final Integer CANCEL = -1;
    public static final Integer FAILED = 0;
    private static final String TAG = "FirebaseWrapper";
    /**
     * volatile so a thread that sees a non-null value in the unsynchronized first check also sees
     * a fully constructed object.
     */
    private static volatile FirebaseWrapper instance;

    /**
     * Double-checked locking: the outer check skips the lock once created, and the inner check
     * stops two threads that both saw null from building two instances.
     */
    public static FirebaseWrapper getInstance() {
        if (instance == null) {
            synchronized (FirebaseWrapper.class) {
                if (instance == null) {
                    instance = new FirebaseWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to obtain the wrapper.
     */
    private FirebaseWrapper() {
    }

    /**
     * Registers the default FirebaseApp from the given Context; the other methods work through the
     * default Firebase instances.
     */
    public void init(Context context) {
        FirebaseApp.initializeApp(context);
    }

    /**
     * Result arrives asynchronously: onSuccess gets the token string, or onFailed gets FAILED and
     * a localized message resolved from a string resource by name.
     */
    public void getInstanceId(final Context context, final FirebaseCallback<String> callback) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
                new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // The failed task's exception is not passed on; the caller only sees the
                        // fixed localized text.
                        if (!task.isSuccessful()) {
                            String msg = context.getString(
                                    ResourceUtils.getStringId(context, "r1_firebase_get_token_failed")
                            );
                            callback.onFailed(FAILED, msg);
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        callback.onSuccess(token);
                    }
                });
    }

    /**
     * Errors raised by the Firebase task reach onFailed through the listener, while an exception
     * thrown before the listener is attached is caught below.
     */
    public void subscribeToTopic(final Context context, String topic, final FirebaseCallback<String> callback) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The success text is resolved before the outcome is known and is
                            // replaced when the task failed.
                            String msg = context.getString(
                                    ResourceUtils.getStringId(context, "r1_firebase_subscribe_topic_success")
                            );

                            if (task.isSuccessful()) {
                                callback.onSuccess(msg);
                            } else {
                                msg = context.getString(
                                        ResourceUtils.getStringId(context, "r1_firebase_subscribe_topic_failed")
                                );

                                callback.onFailed(FAILED, msg);
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();

            // An exception caught here reaches the caller through the same FAILED code, with the
            // exception's own message instead of a localized one.
            callback.onFailed(FAILED, ex.getMessage().toString());
        }
    }

    /**
     * Mirrors subscribeToTopic, with the unsubscribe success and failure resource names.
     */
    public void unsubscribeFromTopic(final Context context, String topic, final FirebaseCallback<String> callback) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = context.getString(
                                    ResourceUtils.getStringId(context, "r1_firebase_unsubscribe_topic_success")
                            );

                            if (task.isSuccessful()) {
                                callback.onSuccess(msg);
                            } else {
                                msg = context.getString(
                                        ResourceUtils.getStringId(context, "r1_firebase_unsubscribe_topic_failed")
                                );

                                callback.onFailed(FAILED, msg);
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();

            callback.onFailed(FAILED, ex.getMessage().toString());
        }
    }

    /**
     * Receives the async outcome; T is String for every method in this class (token or message).
     */
    public interface FirebaseCallback<T> {
        void onSuccess(T data);

        void onFailed(int code, String message);
    }
}
