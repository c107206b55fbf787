/*
 * Renders an HTML string into a TextView and reroutes its links: every URL span produced by the
 * HTML parser is swapped for a private clickable span that passes the link's URL to a listener
 * instead of opening it. The same pass decides whether links are underlined, and the view gets the
 * link color and a movement method so taps reach the spans.
 */
package com.wx.sdk.utils;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class ClickableSpanHelper {

    public static void setClickable(TextView tv, String contentHtml, int linkColor,
                                       boolean isShowUnderLink, CustomClickableSpanClickListener listener) {
        Spanned htmlContent = Html.fromHtml(contentHtml);
        SpannableStringBuilder spannableStrBuilder =
                new SpannableStringBuilder(htmlContent);
        int length = htmlContent.length();
        // Spans are read from the builder, not the parsed Spanned, so the replacements below edit
        // the text that is finally shown.
        URLSpan[] urlSpans = spannableStrBuilder.getSpans(0, length, URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            CustomClickableSpan clickableSpan =
                    new CustomClickableSpan(urlSpan.getURL(), isShowUnderLink,listener);
            // Start, end and flags are read before removeSpan, because a span that has been
            // removed no longer reports its position.
            spannableStrBuilder.setSpan(clickableSpan, spannableStrBuilder.getSpanStart(urlSpan),
                    spannableStrBuilder.getSpanEnd(urlSpan), spannableStrBuilder.getSpanFlags(urlSpan));
            spannableStrBuilder.removeSpan(urlSpan);
        }

        tv.setText(spannableStrBuilder);
        tv.setLinkTextColor(linkColor);
        // Without LinkMovementMethod the TextView does not dispatch taps to ClickableSpan.onClick.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static class CustomClickableSpan extends ClickableSpan{
        private String mUrl = "";
        private boolean mIsShowUnderLink = false;
        private CustomClickableSpanClickListener mListener;

        public CustomClickableSpan(String url,boolean isShowUnderLink,CustomClickableSpanClickListener listener){
            mUrl = url;
            mIsShowUnderLink = isShowUnderLink;
            this.mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            // A null listener leaves links inert instead of failing.
            if (mListener != null){
                mListener.onClick(widget,mUrl);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass applies the link color and an underline; the flag then overrides only
            // the underline.
            super.updateDrawState(ds);
            ds.setUnderlineText(mIsShowUnderLink);
        }
    }

    /**
     * Package-private, so only classes in this package can supply a listener to setClickable.
     */
    interface CustomClickableSpanClickListener{
        void onClick(View widget,String url);
    }
}
