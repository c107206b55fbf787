/*
 * Builds and shows the SDK's modal dialogs from named layout resources fetched through
 * PTools.getThisDialog: a one-button tip, a three-step consent flow for the privacy policy and
 * user agreement, and a spinning loading indicator. The consent dialogs turn the two agreement
 * references into absolute URLs based on the stored "rg_url" value, put them as links into an HTML
 * string, and hand it to ClickableSpanHelper so that a tapped link opens in an outside viewer.
 * Declining the first consent dialog opens the repeat dialog, whose buttons report to
 * OnWxAlertDialogClickListener. The loading indicator keeps its dialog and animator in instance
 * fields, so showLoadingView, changTips and dissmissLoadingView must be called on the same
 * instance.
 */
package com.wx.sdk.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.sdk.base.PBaseDialog;

public class PAlertManager {

    /**
     * Loading dialog currently on screen; set by showLoadingView and cleared by
     * dissmissLoadingView, and changTips does nothing while it is null.
     */
    private PBaseDialog wx_loading;
    /**
     * Rotation animator for the loading icon; it repeats forever, so it must be cancelled through
     * dissmissLoadingView.
     */
    private ValueAnimator animator;
    private static PAlertManager manager;

    /**
     * Shared HTML for the first consent dialog; when it is non-empty it is loaded into the
     * dialog's WebView and the built-in lead-in text is left out. It must be set before
     * showDealAlertDialog runs.
     */
    public static String firstDealContent = "";
    /**
     * Shared text that, when non-empty, replaces the built-in opening line of the repeat consent
     * dialog; it must be set before showRepeatDealAlertDialog runs.
     */
    public static String secondaryDealContent = "";


    /**
     * 显示提示对话框，消息中第一个"_"之前为标题，之后为内容
     */
    public static void showMessageOK(Activity context, String message, onClickListener onClickListener) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // If the layout cannot be inflated, getThisDialog yields null and the method returns
        // without showing anything or calling the listener.
        final PBaseDialog thisDialog = PTools.getThisDialog(context, "p_tips", "p_tip_dialog");
        if (thisDialog != null) {
            TextView titleView = (TextView) thisDialog.findView("p_tv_tips_title");
            TextView tipView = (TextView) thisDialog.findView("p_tips_text");
            TextView buttonView = (TextView) thisDialog.findView("p_tips_button");
            if (!TextUtils.isEmpty(message)) {
                // Only the first underscore splits the text. For "Notice_Saved_ok" the title is
                // "Notice" and the body is "Saved_ok". For "_Saved" the title is empty, so the
                // layout's default title stays.
                int titleIndex = message.indexOf("_");
                if (titleIndex >= 0) {
                    String title = message.substring(0, message.indexOf("_"));
                    String content = message.substring(titleIndex + 1);
                    if (!TextUtils.isEmpty(title) && titleView != null) {
                        titleView.setText(title);
                    }
                    tipView.setText(content);
                } else {
                    tipView.setText(message);
                }
            } else {
                tipView.setText("");
            }
            // The caller's callback runs before the dialog is dismissed, and the dialog closes
            // even when no listener was passed.
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick();
                    }
                    thisDialog.dismiss();
                }
            });
            thisDialog.show();
        }

    }
    /**
     * First consent dialog. Agree dismisses it and calls onClickRightBtn. Disagree dismisses it
     * and opens showRepeatDealAlertDialog with the same arguments. Both buttons do nothing at all
     * when clickListener is null, so the dialog then stays open.
     */
    public static void showDealAlertDialog(Activity context, String dealPrivate, String dealUser, OnWxAlertDialogClickListener clickListener) {
        if (context == null) {
            return;
        }
        final PBaseDialog thisDialog = PTools.getThisDialog(context, "p_dialog_app_start_deal", "p_tip_dialog");
        if (thisDialog != null) {
            TextView dealContentView = (TextView) thisDialog.findView("p_tv_deal_content");
            Button disagreeButton = (Button) thisDialog.findView("p_bt_disagree");
            Button agreeButton = (Button) thisDialog.findView("p_bt_agree");
            WebView secondDealView = (WebView) thisDialog.findView("p_wb_content");
            final String privacyUrl;
            final String userUrl;
            // Each agreement reference is resolved in three ways. An empty value gives the stored
            // base plus a default page path. A value not starting with "http" is appended to the
            // base, so "/p.html" becomes base + "/p.html". A value starting with "http" (which
            // includes "https") is used unchanged.
            if (TextUtils.isEmpty(dealPrivate)) {
                privacyUrl = SPutils.getUtils(context).getString("rg_url", "") + "/private_new.html";
            } else if (!dealPrivate.startsWith("http")) {
                privacyUrl = SPutils.getUtils(context).getString("rg_url", "") + dealPrivate;
            } else {
                privacyUrl = dealPrivate;
            }
            if (TextUtils.isEmpty(dealUser)) {
                userUrl = SPutils.getUtils(context).getString("rg_url", "") + "/userprotocol_new.html";
            } else if (!dealUser.startsWith("http")) {
                userUrl = SPutils.getUtils(context).getString("rg_url", "") + dealUser;
            } else {
                userUrl = dealUser;
            }
            String content;
            // With custom first-dialog HTML, the WebView shows it and the link text drops the
            // "p_you_read_and_agree_tips1" prefix. Otherwise the WebView keeps its layout
            // visibility and the prefix is added.
            if (!TextUtils.isEmpty(firstDealContent)) {
                secondDealView.setVisibility(View.VISIBLE);
                secondDealView.loadDataWithBaseURL(null, firstDealContent, "text/html", "UTF-8", null);

                content = PTools.getResString(context, "p_please_read_and_understand_fully") + "<a href=\"" + privacyUrl + "\"> "
                        + PTools.getResString(context, "p_register_user_yinsi1") + " </a>" + PTools.getResString(context, "p_and") + "<a href=\"" + userUrl + "\"> "
                        + PTools.getResString(context, "p_register_user_protocol1") + " </a><br />" + PTools.getResString(context, "p_you_read_and_agree1");
            } else {
                content = PTools.getResString(context, "p_you_read_and_agree_tips1")
                        + PTools.getResString(context, "p_please_read_and_understand_fully") + "<a href=\"" + privacyUrl + "\"> "
                        + PTools.getResString(context, "p_register_user_yinsi1") + " </a>" + PTools.getResString(context, "p_and") + "<a href=\"" + userUrl + "\"> "
                        + PTools.getResString(context, "p_register_user_protocol1") + " </a><br />" + PTools.getResString(context, "p_you_read_and_agree1");
            }
            // Each <a href> in the built string becomes a colored clickable span. A tap logs the
            // URL and launches an ACTION_VIEW intent from the tapped view's context.
            ClickableSpanHelper.setClickable(dealContentView, content, Color.parseColor("#87bc50"), false, new ClickableSpanHelper.CustomClickableSpanClickListener() {
                @Override
                public void onClick(View view, String url) {
                    Log.i("wx_Point", "url ===> " + url);
                    if (view == null) {
                        return;
                    }
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    view.getContext().startActivity(intent);
                }
            });
            // Declining does not reach the caller yet; it chains into the repeat dialog, which is
            // where onClickLeftBtn is finally reported.
            disagreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        thisDialog.dismiss();
                        PAlertManager.showRepeatDealAlertDialog(context, dealPrivate, dealUser, clickListener);
                    }
                }
            });
            // The dialog is dismissed before onClickRightBtn, so the caller's code runs with the
            // dialog already closed.
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        thisDialog.dismiss();
                        clickListener.onClickRightBtn();
                    }
                }
            });
            thisDialog.show();
        }
    }

    /**
     * Second-chance consent dialog, reached after the first one is declined. It reports Exit as
     * onClickLeftBtn and Agree as onClickRightBtn, and neither button acts when clickListener is
     * null.
     */
    public static void showRepeatDealAlertDialog(Activity context,String dealPrivate,String dealUser, OnWxAlertDialogClickListener clickListener) {
        if (context == null) {
            return;
        }
        final PBaseDialog thisDialog = PTools.getThisDialog(context, "p_dialog_app_start_deal_repeat", "p_tip_dialog");
        if (thisDialog != null) {
            TextView titleView = (TextView) thisDialog.findView("p_tv_title");
            TextView dealContentView = (TextView) thisDialog.findView("p_tv_deal_content");
            Button disagreeButton = (Button) thisDialog.findView("p_bt_disagree");
            Button agreeButton = (Button) thisDialog.findView("p_bt_agree");
            WebView secondDealView = (WebView) thisDialog.findView("p_wb_content");
            final String privacyUrl;
            final String userUrl;
            // The title and button labels are set in code, overriding the layout text, because the
            // update dialog shares this same layout.
            titleView.setText(PTools.getResString(context,"p_tips_title"));
            disagreeButton.setText(PTools.getResString(context,"p_btn_exit"));
            agreeButton.setText(PTools.getResString(context,"p_agree"));
            if (TextUtils.isEmpty(dealPrivate)) {
                privacyUrl = SPutils.getUtils(context).getString("rg_url", "") + "/private_new.html";
            } else if (!dealPrivate.startsWith("http")) {
                privacyUrl = SPutils.getUtils(context).getString("rg_url", "") + dealPrivate;
            } else {
                privacyUrl = dealPrivate;
            }
            if (TextUtils.isEmpty(dealUser)) {
                userUrl = SPutils.getUtils(context).getString("rg_url", "") + "/userprotocol_new.html";
            } else if (!dealUser.startsWith("http")) {
                userUrl = SPutils.getUtils(context).getString("rg_url", "") + dealUser;
            } else {
                userUrl = dealUser;
            }
            String content;
            // A custom secondary text replaces only the opening line. The "read and agree"
            // sentence and both agreement links are always appended after a line break.
            if (!TextUtils.isEmpty(secondaryDealContent)) {
                content = secondaryDealContent +"<br />"+ PTools.getResString(context, "p_you_read_and_agree2") + "<a href=\"" + privacyUrl + "\"> "
                        + PTools.getResString(context, "p_register_user_yinsi1") + " </a>" + PTools.getResString(context, "p_and") + "<a href=\"" + userUrl + "\"> "
                        + PTools.getResString(context, "p_register_user_protocol1") + " </a>" ;
            } else {
                content = PTools.getResString(context, "p_you_disagree1") + "<br />"
                        + PTools.getResString(context, "p_you_read_and_agree2") + "<a href=\"" + privacyUrl + "\"> "
                        + PTools.getResString(context, "p_register_user_yinsi1") + " </a>" + PTools.getResString(context, "p_and") + "<a href=\"" + userUrl + "\"> "
                        + PTools.getResString(context, "p_register_user_protocol1") + " </a>" ;
            }
            ClickableSpanHelper.setClickable(dealContentView, content, Color.parseColor("#87bc50"), false, new ClickableSpanHelper.CustomClickableSpanClickListener() {
                @Override
                public void onClick(View view, String url) {
                    LogUtils.i("Point", "url ===> " + url);
                    if (view == null) {
                        return;
                    }
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    view.getContext().startActivity(intent);
                }
            });
            // Unlike the first dialog, declining here ends the flow and reports onClickLeftBtn to
            // the caller.
            disagreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        thisDialog.dismiss();
                        clickListener.onClickLeftBtn();
                    }
                }
            });
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        thisDialog.dismiss();
                        clickListener.onClickRightBtn();
                    }
                }
            });
            thisDialog.show();
        }
    }
    /**
     * 用户隐私及协议已更新对话框
     */
    public static void showUpdateDealAlertDialog(Activity context, String dealPrivate, String dealUser, OnWxAlertDialogClickListener clickListener) {
        if (context == null) {
            return;
        }
        // Reuses the repeat-dialog layout and labels, but builds its own text and has no
        // custom-content branch. Its buttons map to onClickLeftBtn and onClickRightBtn exactly as
        // in the repeat dialog.
        final PBaseDialog thisDialog = PTools.getThisDialog(context, "p_dialog_app_start_deal_repeat", "p_tip_dialog");
        if (thisDialog != null) {
            TextView titleView = (TextView) thisDialog.findView("p_tv_title");
            TextView dealContentView = (TextView) thisDialog.findView("p_tv_deal_content");
            Button disagreeButton = (Button) thisDialog.findView("p_bt_disagree");
            Button agreeButton = (Button) thisDialog.findView("p_bt_agree");
            WebView secondDealView = (WebView) thisDialog.findView("p_wb_content");
            final String privacyUrl;
            final String userUrl;
            titleView.setText(PTools.getResString(context, "p_tips_title"));
            disagreeButton.setText(PTools.getResString(context, "p_btn_exit"));
            agreeButton.setText(PTools.getResString(context, "p_agree"));
            if (TextUtils.isEmpty(dealPrivate)) {
                privacyUrl = SPutils.getUtils(context).getString("rg_url", "") + "/private_new.html";
            } else if (!dealPrivate.startsWith("http")) {
                privacyUrl = SPutils.getUtils(context).getString("rg_url", "") + dealPrivate;
            } else {
                privacyUrl = dealPrivate;
            }
            if (TextUtils.isEmpty(dealUser)) {
                userUrl = SPutils.getUtils(context).getString("rg_url", "") + "/userprotocol_new.html";
            } else if (!dealUser.startsWith("http")) {
                userUrl = SPutils.getUtils(context).getString("rg_url", "") + dealUser;
            } else {
                userUrl = dealUser;
            }
            // The agreement names appear twice: first as plain text in the sentence, then again as
            // the two links, followed by a full stop and the closing agreement line.
            String content = PTools.getResString(context, "p_c_welcome_back_to_game") + "<br />" + PTools.getResString(context, "p_c_s1")
                    + PTools.getResString(context, "p_register_user_yinsi")
                    + PTools.getResString(context, "p_and")
                    + PTools.getResString(context, "p_register_user_protocol")
                    + PTools.getResString(context, "p_c_s2")
                    + "<a href=\"" + privacyUrl + "\">" + PTools.getResString(context, "p_register_user_yinsi") + "</a>"
                    + PTools.getResString(context, "p_and")
                    + "<a href=\"" + userUrl + "\">" + PTools.getResString(context, "p_register_user_protocol") + "</a>。"
                    + PTools.getResString(context, "p_you_read_and_agree1");

            // Links here use a different highlight color from the two other consent dialogs.
            ClickableSpanHelper.setClickable(dealContentView, content, Color.parseColor("#ff7335"), false, new ClickableSpanHelper.CustomClickableSpanClickListener() {
                @Override
                public void onClick(View view, String url) {
                    LogUtils.i("Point", "url ===> " + url);
                    if (view == null) {
                        return;
                    }
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    view.getContext().startActivity(intent);
                }
            });
            disagreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        thisDialog.dismiss();
                        clickListener.onClickLeftBtn();
                    }
                }
            });
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        thisDialog.dismiss();
                        clickListener.onClickRightBtn();
                    }
                }
            });
            thisDialog.show();
        }
    }



    /**
     * Callback for the single button of showMessageOK; it runs before that dialog is dismissed.
     */
    public interface onClickListener {

        void onClick();

    }


    /**
     * The dialog is used without a null check, so the "p_loading" layout must inflate. The
     * animator starts before the dialog is shown.
     */
    public void showLoadingView(Activity context, String text) {
        wx_loading = PTools.getThisDialog(context, "p_loading", "p_dialog");
        final ImageView wx_loading_iv = (ImageView) wx_loading.findView("p_loading_iv");
        TextView wx_loading_tv = (TextView) wx_loading.findView("wx_loading_tv");
        wx_loading_tv.setText(text);
        // With 12 steps over 960 ms and a linear interpolator, each integer value lasts about 80
        // ms. Value 3 becomes 90 degrees, and value 12 becomes 360, which looks the same as 0, so
        // the icon turns in 30-degree ticks.
        animator = ValueAnimator.ofInt(0, 12);
        animator.setDuration(960);
        animator.setInterpolator(new LinearInterpolator());
        // The animation only stops in
        // dissmissLoadingView.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is boxed, so it is turned into text and parsed, which works
                // for the Integer that ofInt produces.
                float currentValue = Float.parseFloat(animation.getAnimatedValue() + "");
                wx_loading_iv.setRotation(currentValue * 30);
            }
        });
        animator.start();
        wx_loading.show();
    }

    /**
     * Replaces the loading text while the dialog is open; it does nothing before showLoadingView
     * or after dismissal.
     */
    public void changTips(String name) {
        if (wx_loading != null) {
            TextView wx_loading_tv = (TextView) wx_loading.findView("wx_loading_tv");
            wx_loading_tv.setText(name);
        }
    }

    /**
     * Both fields are cleared after use, so a second call, or a call before any show, does
     * nothing.
     */
    public void dissmissLoadingView() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (wx_loading != null) {
            wx_loading.dismiss();
            wx_loading = null;
        }

    }

    /**
     * Two-button result callback: the left button means exit or decline, and the right button
     * means agree.
     */
    public interface OnWxAlertDialogClickListener {

        void onClickLeftBtn();

        void onClickRightBtn();

    }




}
