/*
 * Builds one styled text from a sequence of SpanText pieces, appended in order. Each piece gets
 * its own colour span and relative size span. When a piece has a listener, it also gets a click
 * span without an underline that forwards taps to that listener. The varargs form wraps its
 * arguments in a list and delegates to the list form.
 */
package com.valbevo.lemon.android.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.valbevo.lemon.android.views.NoUnderLineClickableSpan;

import java.util.Arrays;
import java.util.List;

/**
 * 拼接多段不同颜色、大小、可点击的文字
 */
public class SpannableStringUtils {

    public static SpannableStringBuilder makeSpannableString(SpanText... texts) {
        return makeSpannableString(Arrays.asList(texts));
    }

    public static SpannableStringBuilder makeSpannableString(List<SpanText> texts) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (final SpanText text : texts) {
            // start and end bracket just this piece: for pieces "ab" then "cde", the ranges are
            // 0–2 and 2–5.
            int start = builder.length();
            builder.append(text.text);
            int end = builder.length();
            // EXCLUSIVE_EXCLUSIVE keeps each span from stretching over text inserted at its edges.
            builder.setSpan(new ForegroundColorSpan(text.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // size multiplies the view's text size, so 1.0 keeps the size and 1.5 makes this piece
            // half again as large.
            builder.setSpan(new RelativeSizeSpan(text.size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (text.listener != null) {
                // On Android, a click span fires only when the TextView has a movement method that
                // handles links, such as LinkMovementMethod.
                builder.setSpan(new NoUnderLineClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        text.listener.onTextClick();
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * 一段文字：颜色为已解析的ARGB值，size为相对字号，listener可为null
     */
    public static class SpanText {

        private String text;
        private int color;
        private float size;
        private TextClickListener listener;

        public SpanText(String text, int color, float size) {
            this(text, color, size, null);
        }

        public SpanText(String text, int color, float size, TextClickListener listener) {
            this.text = text;
            this.color = color;
            this.size = size;
            this.listener = listener;
        }

        public interface TextClickListener {
            void onTextClick();
        }

    }

}
