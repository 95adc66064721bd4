/*
 * Stand-in for Unity's player class (Unity's classes.jar is not served): only the activity that
 * the Unity host sets.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
