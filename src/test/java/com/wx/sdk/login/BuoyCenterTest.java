/*
 * Covers the notice banner shown after init and the floating buoy with its account centre. The
 * banner and buoys are added as windows rather than dialogs, so they are found by walking
 * WindowManagerGlobal's root views. The server is given three buoy icons: one with a real image
 * and a link, one with a missing image and type "hidden", and one with a missing image, a link and
 * no type. The test then checks how many buoy windows appear, which image each grid cell shows,
 * and what tapping each cell does.
 */
package com.wx.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.sdk.SdkTestBase;
import com.wx.sdk.WXSDK;
import com.wx.sdk.common.BuoyManager;
import com.wx.sdk.custom.Buoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuoyCenterTest extends SdkTestBase {

    /** The app's windows of this class, e.g. the notice banner or the buoys. */
    private static <T extends View> List<T> windows(Class<T> type) {
        List<T> found = new ArrayList<>();
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        // Every root view the window manager holds is checked; only those of the requested class
        // are kept.
        for (String name : g.getViewRootNames()) {
            View v = g.getRootView(name);
            if (type.isInstance(v)) found.add(type.cast(v));
        }
        return found;
    }

    private static void tap(View v) {
        // A down/up pair at (5,5) goes through the buoy's own touch handling, which performClick
        // would bypass.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private int iconWidth(GridView grid, int i) {
        ImageView icon = (ImageView) grid.getChildAt(i);
        // Returns -1 while the cell is not laid out or has no drawable yet, so a waitFor on it
        // keeps polling.
        return icon == null || icon.getDrawable() == null ? -1 : icon.getDrawable().getIntrinsicWidth();
    }

    @Test
    public void noticeAfterInitAndBuoyOpensAccountCentre() throws Exception {
        String base = server.baseUrl();
        server.setNotice("维护公告：今晚两点停服一小时", "", 0);
        // The SDK's own logo PNG is served as the gift icon; the loaded image is recognised by its
        // intrinsic width further down.
        server.putFile("/icon/gift.png", Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/p_logo.png")));
        server.addBuoyIcon(base + "/icon/gift.png", base + "/help/index", "none");
        server.addBuoyIcon(base + "/icon/missing.png", "", "hidden");
        server.addBuoyIcon(base + "/icon/missing.png", base + "/help/index", null);
        server.cashEnabled = true;
        // Init runs again because the setup's init ran before this notice and these icons were
        // configured.
        WXSDK.getInstance().initSDK(activity, info);
        waitFor(() -> windows(TextView.class).size() == 1);
        assertEquals("维护公告：今晚两点停服一小时", windows(TextView.class).get(0).getText().toString());
        // Before login, the only app window is the notice banner; no buoy is shown yet.
        assertEquals(0, windows(Buoy.class).size());

        registerAndLogin("player@example.com");
        WXSDK.getInstance().showFloatTool();
        // showFloatTool posts its work, so a second of looper time lets the buoy windows be added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, windows(Buoy.class).size());
        Buoy buoy = BuoyManager.getInstance().getBuoy(null, null);

        tap(buoy);
        Dialog centre = latestDialog();
        assertTrue(centre.isShowing());
        // The buoy is taken off the window while the centre is open, and it is back once the
        // centre closes.
        assertFalse(buoy.isAttachedToWindow());
        GridView grid = (GridView) view(centre, "wx_buoy_center_gridview");
        int fallback = activity.getDrawable(activity.getResources().getIdentifier("wx_buoycenter_default", "drawable",
                activity.getPackageName())).getIntrinsicWidth();
        // The first cell loads the served image (width 96). The second cell's missing image falls
        // back to the default drawable, which is compared by intrinsic width.
        waitFor(() -> iconWidth(grid, 0) == 96 && iconWidth(grid, 1) == fallback);

        // The third icon has no type: tapping it does nothing.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        idle();
        assertTrue(centre.isShowing());
        // Tapping the linked icon closes the centre and opens its link with query parameters
        // appended, among them the logged-in uid.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        assertFalse(centre.isShowing());
        assertTrue(buoy.isAttachedToWindow());
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString(), link.getDataString().startsWith(base + "/help/index?"));
        assertTrue(link.getDataString().contains("uid=" + loggedIn.getUid()));

        tap(buoy);
        GridView again = (GridView) view(latestDialog(), "wx_buoy_center_gridview");
        // After the "hidden" icon is tapped, calling showFloatTool again adds no buoy windows.
        again.performItemClick(again.getChildAt(1), 1, 1);
        WXSDK.getInstance().showFloatTool();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, windows(Buoy.class).size());
    }
}
