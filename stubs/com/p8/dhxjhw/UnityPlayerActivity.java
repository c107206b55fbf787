package com.p8.dhxjhw;

import android.app.Activity;

/**
 * Stand-in for the activity that Unity exports to host its player: a plain Activity here.
 */
public class UnityPlayerActivity extends Activity {
}
