/*
 * Makes ranges of a spannable text clickable and shows that text in a TextView. addClickSpan marks
 * one target's start–end range so a tap calls the target's listener. setLinkText then displays the
 * builder, so click spans are expected to be on it before that call.
 */
package com.evletix.originalring.view.MumultiActionTextvVew;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.evletix.originalring.utils.RingUtils;

/**
 * 多功能点击跳转
 *
 */
public class LinkTextHelper {
    public static void setLinkText(TextView textView, SpannableStringBuilder spannableString, int textColor) {
        // Without LinkMovementMethod the TextView does not pass taps to clickable spans, so the
        // spans added by addClickSpan would never fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(RingUtils.applyEmojiSpans(spannableString), TextView.BufferType.SPANNABLE);
        textView.setLinkTextColor(textColor);
    }

    public static void addClickSpan(final SpanTarget spanTarget) {
        TextClickSpan clickableSpan = new TextClickSpan(false) {
            @Override
            public void onClick(View widget) {
                spanTarget.getClickListener().onTextClick(spanTarget);
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted right at its
        // start or end.
        spanTarget.getText().setSpan(clickableSpan, spanTarget.getStart(), spanTarget.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
