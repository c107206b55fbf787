package com.p8.dhxjhw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.xz.game.GameSDKBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android would (the manifest's launcher activity), then
 * plays the game scripts' part through GameSDKBridge.sdkCall. Every message the game receives is
 * printed by the UnityPlayer stand-in; the screen is saved to target/start.png, the latest dialog to target/start-dialog.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        System.out.println("[start] launcher " + info.activityInfo.name);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        idle();

        game("{\"sdkCall\":\"init\"}");
        game("{\"sdkCall\":\"info\"}");
        game("{\"sdkCall\":\"sdk_exit\"}");
        save(activity.getWindow().getDecorView(), "target/start.png");
        if (ShadowDialog.getLatestDialog() != null) {
            save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/start-dialog.png");
        }
    }

    static void game(String json) {
        System.out.println("[game] sdkCall " + json);
        String reply = GameSDKBridge.sdkCall(json);
        if (!reply.isEmpty()) System.out.println("[game] reply " + reply);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen saved to " + path);
    }
}
