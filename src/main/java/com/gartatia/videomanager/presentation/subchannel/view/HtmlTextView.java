/*
 * TextView that renders an HTML string and makes its links tappable. setHtmlWithLinks swaps each
 * parsed URLSpan for an inner UrlClickSpan that passes matching taps to the supplied
 * NavigationCallbacks, while setHtmlText only shows the HTML with the default link handling.
 */
package com.gartatia.videomanager.presentation.subchannel.view;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.presentation.common.listener.NavigationCallbacks;

public class HtmlTextView extends TextView {
    private NavigationCallbacks linkListener;
    /**
     * Public so outside code can read when a link tap was last handled; 0 means none has been
     * handled yet.
     */
    public long lastClickTime = 0;

    public HtmlTextView(Context context) {
        this(context, null);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        lastClickTime = 0;
    }


    /**
     * The listener is stored first because UrlClickSpan reads linkListener when a link is tapped.
     */
    public void setHtmlWithLinks(NavigationCallbacks linkListener, String str) {
        this.linkListener = linkListener;
        setText(Html.fromHtml(str));
        setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence charSequence = getText();
        if (charSequence instanceof Spannable) {
            int end = charSequence.length();
            Spannable sp = (Spannable) getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            // Copies the text, drops every copied span, links and styling alike, then re-adds only
            // click spans at each old link's bounds; a link over characters 4 to 9 gets a
            // UrlClickSpan over 4 to 9.
            SpannableStringBuilder style = new SpannableStringBuilder(
                    charSequence);
            style.clearSpans(); // should clear old spans
            for (URLSpan url : urls) {
                UrlClickSpan myURLSpan = new UrlClickSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(style);
        }
    }

    @SuppressWarnings("deprecation")
    public void setHtmlText(String str) {
        setText(Html.fromHtml(str));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Holds one link target; its taps go to the enclosing view's linkListener, so setHtmlWithLinks
     * must have set that listener first.
     */
    private class UrlClickSpan extends ClickableSpan {

        private String url;

        UrlClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Only URLs starting with jalmelio react to a tap; lastClickTime records when the last
            // such tap was handled.
            if (url.startsWith("jalmelio")) {
                lastClickTime = System.currentTimeMillis();
                linkListener.openUrl(url);
            }
        }

    }


}
