// Stand-in for the Unity engine's UnityPlayer: the view that hosts the game, and the
// UnitySendMessage channel from Java back to the game's objects.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game view. Messages sent to the game are printed one a line and kept in {@link #messages}.
 */
public class UnityPlayer extends FrameLayout {

    private static final String TAG = "Unity";

    /**
     * The activity that hosts the game; set by UnityPlayerActivity.onCreate.
     */
    public static Activity currentActivity;

    /**
     * Every message sent to the game, as "object.method(text)", oldest first.
     */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    private boolean running;

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Delivers text to method of the game object; here it is printed and kept.
     */
    public static void UnitySendMessage(String object, String method, String text) {
        String message = object + "." + method + "(" + text + ")";
        messages.add(message);
        System.out.println("UnitySendMessage " + message);
    }

    public void resume() {
        running = true;
        Log.d(TAG, "resume");
    }

    public void pause() {
        running = false;
        Log.d(TAG, "pause");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "windowFocusChanged " + hasFocus + (running ? " (running)" : " (paused)"));
    }
}
