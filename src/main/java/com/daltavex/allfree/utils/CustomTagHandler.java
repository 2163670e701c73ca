/*
 * Adds list and strike-through support to Html.fromHtml output. An opening tag drops a zero-length
 * Mark at the end of the text, and the closing tag finds that Mark, removes it and covers the text
 * in between with a BulletSpan or StrikethroughSpan. The handler keeps no state between tags
 * beyond these marks.
 */
package com.daltavex.allfree.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Html.fromHtml 未处理的标签：&lt;ul&gt;/&lt;ol&gt;/&lt;li&gt; 列表（项目符号用文字颜色），
 * &lt;del&gt;/&lt;s&gt;/&lt;strike&gt; 删除线。
 */
public class CustomTagHandler implements Html.TagHandler {

    private final int bulletGap;
    private final int textColor;

    /** Marks where an open tag's text starts. */
    private static final class Mark {
        final String tag;

        Mark(String tag) {
            this.tag = tag;
        }
    }

    public CustomTagHandler(Context context, ColorStateList textColors) {
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        // Six density-independent pixels rounded to the nearest pixel, e.g. density 2 gives 12.5
        // and so 12; with no context, density 1 gives 6.
        this.bulletGap = (int) (6 * density + 0.5f);
        this.textColor = textColors != null ? textColors.getDefaultColor() : 0xff333333;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Lowercased so tags match in any case; ol items get the same bullet as ul items.
        String name = tag.toLowerCase();
        switch (name) {
            case "ul":
            case "ol":
                ensureNewLine(output);
                break;
            case "li":
                if (opening) {
                    // The line break comes before the mark, so the bullet span starts at the
                    // beginning of the item's line.
                    ensureNewLine(output);
                    start(output, name);
                } else {
                    end(output, name, new BulletSpan(bulletGap, textColor));
                    ensureNewLine(output);
                }
                break;
            case "del":
            case "s":
            case "strike":
                if (opening) {
                    start(output, name);
                } else {
                    end(output, name, new StrikethroughSpan());
                }
                break;
            default:
                break;
        }
    }

    private static void ensureNewLine(Editable output) {
        int len = output.length();
        if (len > 0 && output.charAt(len - 1) != '\n') {
            output.append('\n');
        }
    }

    private static void start(Editable output, String tag) {
        int len = output.length();
        // SPAN_MARK_MARK keeps this zero-length span in place while text is appended after it, so
        // the mark records where the element's text began.
        output.setSpan(new Mark(tag), len, len, Spannable.SPAN_MARK_MARK);
    }

    private static void end(Editable output, String tag, Object span) {
        int len = output.length();
        Mark[] marks = output.getSpans(0, len, Mark.class);
        Mark mark = null;
        // Searching from the end takes the last matching mark; a closing tag with no open mark is
        // ignored.
        for (int i = marks.length - 1; i >= 0; i--) {
            if (marks[i].tag.equals(tag)) {
                mark = marks[i];
                break;
            }
        }
        if (mark == null) {
            return;
        }
        int start = output.getSpanStart(mark);
        output.removeSpan(mark);
        // An empty element such as <li></li> gets no span, but its mark is still removed; the
        // exclusive flags keep later text outside the span.
        if (start < len) {
            output.setSpan(span, start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
