package com.pelverix.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text view for long post text: shows COLLAPSED_LINES lines until tapped, a second tap collapses it
 * again. Book titles in 《》 that are not links yet become links reporting onBookTitleClick with the
 * title inside the brackets; spans already in the text (highlights) are kept.
 */
public class ExpandableSpanTextView extends TextView {

    public interface OnHighlightTextListener {
        void onHighlight(String text, String action);

        void onBookTitleClick(String bookTitle);
    }

    private static final int COLLAPSED_LINES = 6;
    private static final Pattern BOOK_TITLE = Pattern.compile("《([^》]+)》");

    private OnHighlightTextListener listener;
    private boolean expanded;
    /** Set by a link tap so that the click which follows it does not toggle the text. */
    private boolean linkClicked;

    public ExpandableSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setMovementMethod(LinkMovementMethod.getInstance());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkClicked) {
                    linkClicked = false;
                    return;
                }
                expanded = !expanded;
                setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
            }
        });
    }

    public void setOnHighlightTextListener(OnHighlightTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        Matcher matcher = BOOK_TITLE.matcher(builder);
        while (matcher.find()) {
            if (builder.getSpans(matcher.start(), matcher.end(), ClickableSpan.class).length > 0) {
                continue;
            }
            final String title = matcher.group(1);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    linkClicked = true;
                    if (listener != null) {
                        listener.onBookTitleClick(title);
                    }
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(builder, BufferType.SPANNABLE);
    }
}
