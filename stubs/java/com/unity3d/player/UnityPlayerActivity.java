package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity, the engine's host activity, which is not rebuilt here:
 * a plain Activity, so that P3AdsPlayer builds and runs without the engine.
 */
public class UnityPlayerActivity extends Activity {
}
