package com.wx.sdk.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.wx.sdk.utils.PTools;

/**
 * Dialog of every SDK screen, built by PTools.getThisDialog from a layout name and a style name.
 * Child views are found by the name of their resource id.
 */
public class PBaseDialog extends Dialog {

    public PBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Returns null when no id of that name exists or the layout has no such view.
     */
    public View findView(String idName) {
        int id = PTools.getResId(getContext(), "id", idName);
        // findViewById is called only with a real id. It still returns null when the layout lacks
        // that view.
        return id == 0 ? null : findViewById(id);
    }
}
