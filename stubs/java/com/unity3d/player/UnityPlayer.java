package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (unity-classes.jar of a Unity Android export), which
 * can't be had here. It only hosts the screen area and records each message that the Java side sends
 * to the game, so that a run can show what the game received.
 */
public class UnityPlayer extends FrameLayout {

    /** Every message sent to the game, oldest first: {gameObject, methodName, message}. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new String[]{gameObject, methodName, message});
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
