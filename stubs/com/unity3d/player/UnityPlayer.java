// Stand-in for Unity's UnityPlayer, the host that loads this plug-in. Unity is not rebuilt here:
// this holds only what NativeUtils uses, the game's activity and the message back to the game,
// which it prints as one line.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        // Unity's own UnitySendMessage calls the named method on the game object inside the
        // running game; this stub delivers nothing and only prints the text that
        // NativeUtilsTest.answered looks for.
        System.out.println("[UnityPlayer] UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
