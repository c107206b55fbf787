package com.p8.dhxjhw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android would, against the platform server stand-in (which
 * AppTestBase starts, with the config hosts on 127.0.0.1:443): the launcher splash, the phone
 * permission, the game activity with the privacy agreement. It answers those as a user, then plays
 * the game scripts' part through GameSDKBridge.sdkCall. Every message the game receives is printed
 * by the UnityPlayer stand-in; the screens are saved to target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    /**
     * All steps run in one test, so each step depends on the dialogs and state the step before it
     * left.
     */
    @Test
    public void start() throws Exception {
        System.out.println("[user] starts the app and allows the phone permission; the stand-in runs at " + server.baseUrl());
        launch();
        System.out.println("[start] " + activity.getClass().getName() + " shows the privacy agreement");
        save("target/start-1-privacy.png");
        // The agreement is answered before any sdkCall, as a user answers it before the game
        // scripts run.
        click(latestDialog(), "p_bt_agree");
        System.out.println("[user] agrees");

        send("{\"sdkCall\":\"init\"}");
        // Waits until toGame("initFinish") is non-empty, so info and login run only after init has
        // answered.
        waitFor(() -> !toGame("initFinish").isEmpty());
        send("{\"sdkCall\":\"info\"}");

        System.out.println("[user] logs in with the account player01 registered on the stand-in");
        logIn("player01", "secret01");
        save("target/start-2-logged-in.png");
        send("{\"sdkCall\":\"report\",\"type\":1,\"RoleId\":\"r1\",\"RoleName\":\"Hero\",\"RoleLevel\":\"1\",\"Vip\":\"0\","
                + "\"ServerID\":\"1\",\"ServerName\":\"S1\",\"CreateTime\":\"1700000000\",\"diamond\":\"0\"}");
        send("{\"sdkCall\":\"pay\",\"orderId\":\"cp-1\",\"moneyNum\":\"6\",\"roleid\":\"r1\",\"rolename\":\"Hero\",\"level\":\"1\","
                + "\"productId\":\"gem60\",\"productName\":\"60 gems\",\"serverName\":\"S1\",\"serverId\":\"1\",\"extraInfo\":\"x\"}");
        // The pay dialog appears after the order call returns. Saving earlier would capture the
        // previous screen.
        waitFor(() -> view(latestDialog(), "p_pay_name") != null);
        save("target/start-3-pay.png");
        // Dismissed so that the dialog sdk_exit opens is the latest one when start-4 is saved.
        latestDialog().dismiss();
        send("{\"sdkCall\":\"sdk_exit\"}");
        save("target/start-4-exit.png");
    }

    static void send(String json) throws Exception {
        System.out.println("[game] sdkCall " + json);
        String reply = game(json);
        // An empty reply is not printed.
        if (!reply.isEmpty()) System.out.println("[game] reply " + reply);
    }

    /** Saves the latest dialog. */
    static void save(String path) throws Exception {
        // Captures only the latest dialog's window. getLatestDialog gives null when no dialog was
        // shown, and this line then throws.
        View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The view must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen saved to " + path);
    }
}
