/*
 * Shows a dialog with a grid of icons, sized for a 280 by 180 dp area. Each tile loads its picture
 * from the item's URL and uses a named drawable if the load fails. Tapping a tile either opens the
 * item's link with a signed session query or removes the buoys. The `icons` list is shared by the
 * adapter and the click handler, which reads it by grid position. Opening the dialog hides the
 * buoys and `dismiss` shows them again, so any code that closes the dialog and then changes the
 * buoys must do so in that order.
 */
package com.wx.sdk.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.wx.sdk.api.ApiRequests;
import com.wx.sdk.base.BaseAdapter;
import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback2.BuoyCenterCallback;
import com.wx.sdk.common.BuoyManager;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.model.DialogNoticeData;
import com.wx.sdk.presenter.DefaultPresenter;
import com.wx.sdk.utils.DeviceUtils;

import java.util.List;

public class BuoyCenterDialog extends BaseDialog   implements View.OnClickListener, AdapterView.OnItemClickListener, BuoyCenterCallback {
    /**
     * The presenter and the view both come from the `create` methods below, and the view is this
     * dialog itself.
     */
    protected BasePresenter providePresenter() {
        return createPresenter();
    }

    protected BaseView provideView() {
        return createView();
    }

    /**
     * Builds one `ImageView` per position, with no wrapper layout, and starts an asynchronous
     * picture load for each tile it hands out.
     */
    public class IconAdapter extends BaseAdapter<DialogNoticeData.DialogData.Iconinfo> {
        private List<DialogNoticeData.DialogData.Iconinfo> items;
        /**
         * Each adapter gets its own `BitmapUtils`, built from SdkManager's activity rather than
         * from the `context` argument.
         */
        BitmapUtils bitmapUtils = null;
        private int itemHeight;
        private int itemWidth;

        public IconAdapter(Context context, List<DialogNoticeData.DialogData.Iconinfo> data) {
            super(context, data);
            items = data;
            bitmapUtils = new BitmapUtils(SdkManager.getActivity());
            // Both sizes are in pixels, converted once from fixed dp values, and they describe the
            // whole grid area rather than one tile.
            itemHeight = DeviceUtils.dip2px(context, 180);
            itemWidth = DeviceUtils.dip2px(context, 280);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView icon = null;
            if (convertView == null) {
                icon = new ImageView(context);
                // Each tile is a third of the width and half the height, minus 5 px. For example,
                // if `dip2px` gives 840 and 540, a tile is 835/3 = 275 by 265 px.
                AbsListView.LayoutParams layoutParams =
                        new AbsListView.LayoutParams(itemWidth / 3 - 5, itemHeight / 2 - 5);

                icon.setLayoutParams(layoutParams);
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(icon.getLayoutParams());
                rp.setMargins(DeviceUtils.dip2px(context, 10), DeviceUtils.dip2px(context, 10), 0, 0);

            } else {
                // A recycled tile is reused as is, and the `display` call below runs for fresh and
                // recycled tiles alike, so a reused tile starts loading the picture for its new
                // position.
                icon = (ImageView) convertView;
            }

            bitmapUtils.display(icon, items.get(position).pic, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                    this.showBitmap((ImageView) container, uri, bitmap, config, from);
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                    this.showFallback((ImageView) container, uri, drawable);
                }

                public void showBitmap(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                       BitmapLoadFrom from) {
                    container.setImageBitmap(bitmap);
                }


                // The fallback drawable is looked up by name in the host package's resources at
                // runtime.
                public void showFallback(ImageView container, String uri, Drawable drawable) {
                    container.setImageResource(context.getResources().getIdentifier("wx_buoycenter_default",
                            "drawable", context.getPackageName()));
                }
            });
            return icon;
        }
    }
    private TextView closeButton;
    private GridView gridView;
    private boolean loaded = false;
    /**
     * Set only when the constructor receives a non-null list. `onItemClick` reads it by grid
     * position, so it must be the same list the adapter was given.
     */
    private List<DialogNoticeData.DialogData.Iconinfo> icons;



    public BuoyCenterDialog(List<DialogNoticeData.DialogData.Iconinfo> iconinfo) {
        if (iconinfo != null) {
            icons = iconinfo;
            gridView.setAdapter(new IconAdapter(SdkManager.getActivity(), iconinfo));
        }
    }


    /**
     * 创建 presenter
     */
    protected DefaultPresenter createPresenter() {
        return new DefaultPresenter();
    }

    @Override
    protected void initViews() {
        closeButton = (TextView) dialog.findView("p_buoy_center_close");
        gridView = (GridView) dialog.findView("wx_buoy_center_gridview");
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void bindListeners() {
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the grid and matches an index in `icons` only because both use
        // the same list.
        DialogNoticeData.DialogData.Iconinfo info = icons.get(position);
        // Only the exact types "none" and "hidden" act; any other type, or none, does nothing.
        if (info.link != null && "none".equals(info.type)) {
            dismiss();
            // The current user's session id and uid are signed by `buildSignedQuery`. The link is
            // used exactly as stored, followed by "?" and that query.
            Bundle parameters = new Bundle();
            parameters.putString("sessionid", SdkManager.getUserInfo().getSessionid());
            parameters.putString("uid", SdkManager.getUserInfo().getUid());
            SdkManager.getInstance()
                    .openUrl(icons.get(position).link + "?" + ApiRequests.buildSignedQuery(parameters));
        } else if ("hidden".equals(info.type)) {
            // `dismiss` first shows the buoys again, and `removeBuoys` runs afterwards, so the
            // buoys end up removed. Swapping these two calls would bring them back.
            dismiss();
            BuoyManager.getInstance().removeBuoys();
        }
    }

    /**
     * Showing the dialog hides the buoys, and dismiss shows them again.
     */
    @Override
    public void show() {
        super.show();
        BuoyManager.getInstance().hideBuoys();
    }

    @Override
    public void dismiss() {
        // The dialog closes before the buoys reappear.
        super.dismiss();
        BuoyManager.getInstance().showBuoys();
    }

    @Override
    protected String getLayoutName() {
        return "p_buoy_center";
    }

    @Override
    protected void onBack() {
    }

    /**
     * Returned as the view, so results reach this dialog through `BuoyCenterCallback`.
     */
    protected BuoyCenterCallback createView() {
        return this;
    }
}
