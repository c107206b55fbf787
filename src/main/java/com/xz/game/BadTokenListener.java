/*
 * Declares a one-method callback whose only argument is an Android Toast.
 */
package com.xz.game;

import android.widget.Toast;

interface BadTokenListener {
    void onBadTokenCaught(Toast toast);
}
