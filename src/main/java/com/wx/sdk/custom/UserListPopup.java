/*
 * Drop-down list of saved accounts, kept as one static instance tied to a single activity. Callers
 * chain setUserList, setWidth and setPopCallBack, then call show with the input row as anchor;
 * show builds a new ListView and PopupWindow each time. A tap dismisses the window first and then
 * hands the chosen UserInfo to the callback. release clears the static reference so the activity
 * is no longer held.
 */
package com.wx.sdk.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wx.sdk.base.BaseAdapter;
import com.wx.sdk.callback.PPopCallBack;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.utils.DeviceUtils;
import com.wx.sdk.utils.PTools;

import java.util.List;

/**
 * 账号下拉列表: drop-down of the saved accounts under an input row. Picking a row closes the list
 * and reports that account. One instance per activity.
 */
public class UserListPopup {
    /**
     * Static, so it outlives a screen; getInstance replaces it for a new activity and release sets
     * it to null.
     */
    private static UserListPopup instance;
    private Activity activity;
    private PopupWindow popupWindow;
    private List<UserInfo> userList;
    /**
     * Passed straight to PopupWindow as its width; it stays 0 when setWidth is never called.
     */
    private int width;
    private PPopCallBack popCallBack;

    private UserListPopup(Activity activity) {
        this.activity = activity;
    }

    /**
     * A different activity replaces the instance, closing the list of the old one.
     */
    public static UserListPopup getInstance(Activity activity) {
        // Compared by identity: the same activity reuses the instance with its list, width and
        // callback, while a different activity starts from a blank one.
        if (instance == null || instance.activity != activity) {
            if (instance != null) {
                // The old popup is closed before the instance is dropped, so its window does not
                // stay up over the old activity.
                instance.dismiss();
            }
            instance = new UserListPopup(activity);
        }
        return instance;
    }

    /**
     * The list is kept by reference; taps read it by position, so changing it while the list is
     * shown changes which account a tap reports.
     */
    public UserListPopup setUserList(List<UserInfo> userList) {
        this.userList = userList;
        return this;
    }

    public UserListPopup setWidth(int width) {
        this.width = width;
        return this;
    }

    public UserListPopup setPopCallBack(PPopCallBack popCallBack) {
        this.popCallBack = popCallBack;
        return this;
    }

    /**
     * Shows the list right below the anchor. Nothing is shown without accounts.
     */
    public void show(View anchor) {
        if (activity == null || userList == null || userList.isEmpty()) {
            return;
        }
        // Closes any window still open, so calling show twice leaves at most one popup.
        dismiss();
        ListView listView = new ListView(activity);
        listView.setBackgroundResource(PTools.getResId(activity, "drawable", "p_bg_edit"));
        listView.setAdapter(new UserAdapter(activity, userList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The account is read before dismiss and reported after it, so the callback can
                // open a new popup without it being closed at once.
                UserInfo user = userList.get(position);
                dismiss();
                if (popCallBack != null) {
                    popCallBack.onClick(user);
                }
            }
        });
        // Being focusable and outside-touchable lets a tap outside the list or the back key close
        // it.
        popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared even when not showing, so calling dismiss twice is harmless.
        popupWindow = null;
    }

    /**
     * Closes the list and drops the activity; the next getInstance builds a new popup.
     */
    public void release() {
        dismiss();
        activity = null;
        // Only the static reference is cleared; a caller still holding this object finds activity
        // null, so show returns at once.
        instance = null;
    }

    private static class UserAdapter extends BaseAdapter<UserInfo> {

        UserAdapter(Context context, List<UserInfo> users) {
            super(context, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews built below, so a recycled convertView can be cast back.
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(context);
                int pad = DeviceUtils.dip2px(context, 10);
                row.setPadding(pad, pad, pad, pad);
                row.setTextColor(context.getResources().getColor(PTools.getResId(context, "color", "p_text")));
                row.setSingleLine(true);
            }
            // A recycled row only gets new text; its padding, color and single-line setting were
            // applied when it was created.
            row.setText(items.get(position).getAccount());
            return row;
        }
    }
}
