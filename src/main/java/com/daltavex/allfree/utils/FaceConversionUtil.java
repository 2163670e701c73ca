/*
 * Turns chat text into styled Spannable text. Bracketed emoticon codes become bitmap spans loaded
 * from assets, and emoji tags become DraweeTextSpans built from a .gif URL. Comment-reply markers
 * become coloured clickable names, and custom anchor tags become clickable text reported through
 * FaqCallback. emojiMap, emojis and assetManager are static state, filled from the emoji.txt asset
 * by the first getExpressionString call while emojis is empty; dealExpression opens images through
 * that assetManager. parseMultiContent splits text around comment markers and sends each part
 * through getExpressionString or parseCommentUserInfo, while parseFaq does not use the emoticon
 * table.
 */
package com.daltavex.allfree.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.ext.CommonExtKt;
import com.daltavex.allfree.model.ChatEmoji;
import com.daltavex.allfree.view.draweetextview.DraweeTextSpan;
import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceConversionUtil {

    /**
     * Maps an emoticon name (the second comma field of an emoji.txt line) to its asset path (the
     * first field). A repeated name keeps the last path, while emojis keeps an entry for every
     * line.
     */
    private static HashMap<String, String> emojiMap = new HashMap<>();
    public static List<ChatEmoji> emojis = new ArrayList<>();
    /**
     * Set by getEmojiFile and read by dealExpression to open emoticon images; it is null until the
     * first load.
     */
    private static AssetManager assetManager;
    /**
     * Base for emoji image URLs: dealExpression appends the tag name and ".gif".
     */
    public static String emojiUrl = "http://image.zymk.cn/file/emot/";

    public static SpannableString getExpressionString(String content, Context context, boolean smallPic) {
        // If emoji.txt is missing, unreadable or empty, emojis stays empty, so every later call
        // retries the load.
        if (FaceConversionUtil.isEmpty(FaceConversionUtil.emojis)) getFileText(context);
        SpannableString spannableString;
        try {
            Spanned html = null;
            // Newlines become <br/> because Html.fromHtml treats raw newlines as ordinary
            // whitespace. If the parsed result is empty, for example when the content held only
            // tags, the raw text is kept instead.
            html = Html.fromHtml(content.replace("\n", "<br/>"));
            if (TextUtils.isEmpty(html))
                spannableString = new SpannableString(content);
            else
                spannableString = new SpannableString(html);
        } catch (Throwable e) {
            e.printStackTrace();
            spannableString = new SpannableString(content);
        }

        // 创建正则表达式
        Pattern sinaPatten = Pattern.compile("\\[/([^\\]]+)\\]");
        // Failures are only logged, so the text comes back with whatever spans were set before the
        // failure.
        try {
            dealExpression(spannableString, sinaPatten, 0, smallPic);
        } catch (Exception e) {
            KLog.e("dealExpression", e.getMessage());
        }
        return spannableString;

    }

    /**
     * @param spannableString 文字显示器
     * @param patten          正则表达式
     * @param start           匹配起始位置,之前的匹配被忽略
     * @throws Exception
     */
    private static void dealExpression(SpannableString spannableString,
                                       Pattern patten, int start, boolean smallPic) throws Exception {
        Matcher matcher = patten.matcher(spannableString);
        // Bitmap emoticons are 50dp square, or 35dp when smallPic is set.
        int defSize = dp2Px(50);
        if (smallPic) {
            defSize = dp2Px(35);
        }

        // A code whose name is missing from emojiMap, or whose image cannot be opened or decoded,
        // stays plain text; one failed code does not stop the rest.
        while (matcher.find()) {
            String key = matcher.group(1);
            // getExpressionString passes 0 as start, so no match is skipped from there.
            if (matcher.start() < start) {
                continue;
            }
            String value = FaceConversionUtil.emojiMap.get(key);

            if (isBlank(value))
                continue;

            try {
                Bitmap bitmap = BitmapFactory.decodeStream(assetManager
                        .open(value));
                bitmap = Bitmap.createScaledBitmap(bitmap, defSize, defSize,
                        true);
                ImageSpan span = new ImageSpan(bitmap, ImageSpan.ALIGN_BASELINE);
                // The span covers "[/", the name and "]", hence the name length plus 3. For
                // "[/smile]" at offset 10, end is 10 + 5 + 3 = 18.
                int end = matcher.start() + key.length() + 3;
                spannableString.setSpan(span, matcher.start(), end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Runs over the same text after the bitmap pass. The non-greedy \S+? stops at the first
        // closing brace, and a tag containing whitespace does not match.
        Pattern pattern = Pattern.compile("\\{emoji:\\S+?\\}");
        Matcher emojiMatcher = pattern.matcher(spannableString);
        // Remote emoji are 40dp, or 15dp when smallPic is set.
        defSize = dp2Px(40);
        if (smallPic) {
            defSize = dp2Px(15);
        }
        while (emojiMatcher.find()) {
            try {
                String tag = emojiMatcher.group();
                // end is taken from the full tag before stripping, and removing the prefix and
                // every "}" leaves only the name used in the URL.
                int end = emojiMatcher.start() + tag.length();
                tag = tag.replace("{emoji:", "");
                tag = tag.replace("}", "");
                ColorDrawable colorDrawable = new ColorDrawable(0xffffffff); // 占位图片
                spannableString.setSpan(new DraweeTextSpan.Builder(
                        emojiUrl + tag + ".gif", true)
                                .setPlaceHolderImage(colorDrawable).setLayout(defSize, defSize)
                                .setShowAnimaImmediately(true).build(),
                        emojiMatcher.start(), end,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Every line must contain a comma with text after it; otherwise strs[1] throws and the rest of
     * the file is not loaded. Entries are appended, so a second call duplicates emojis.
     */
    public static void getFileText(Context context) {
        List<String> listText = getEmojiFile(context);
        // A null list (read failure) or an empty file leaves the table unchanged.
        if (FaceConversionUtil.isEmpty(listText))
            return;
        for (String text : listText) {
            ChatEmoji chatEmoji = new ChatEmoji();
            String[] strs = text.split(",");
            FaceConversionUtil.emojiMap.put(strs[1], strs[0]);
            chatEmoji.setName(strs[1]);
            chatEmoji.setPath(strs[0]);
            FaceConversionUtil.emojis.add(chatEmoji);

        }
    }

    private static List<String> getEmojiFile(Context context) {
        InputStream in = null;
        try {
            List<String> list = new ArrayList<>();
            // The AssetManager is stored before reading so that dealExpression can open emoticon
            // images from it later.
            assetManager = context.getResources().getAssets();
            in = assetManager.open("emoji.txt");
            // Lines are read in the platform default charset, one list entry per line.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String str = null;
            while ((str = br.readLine()) != null) {
                list.add(str);
            }
            return list;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    public static class Config {
        public boolean filterEnable = true;// 是否过滤敏感词汇
        public boolean isSmallIcon = false;// false时表情使用50dp
        public int colorRes = R.color.colorPrimary;
    }

    public static SpannableStringBuilder parseMultiContent(Context context,
                                                           String content, Config config) {
        return parseMultiContent(context, content, config, true);
    }

    public static SpannableStringBuilder parseMultiContent(Context context,
                                                           String content, Config config, boolean isSmallIcon) {
        // checkSensitiveLimit returns false, so filter is false and SensitiveWordsFilter is never
        // called, whatever config.filterEnable says.
        boolean filter = checkSensitiveLimit() && config.filterEnable;
        // Empty content returns null, and a null context returns the text unstyled, without any
        // marker handling.
        if (TextUtils.isEmpty(content))
            return null;
        if (context == null)
            return new SpannableStringBuilder(content);
        int index = 0;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String media_content = content;
        // "[emoji:...]" tokens with up to 4 word characters are deleted first. The 8-character
        // form survives because its "]" comes too late, and unmaskEmoji then converts it to
        // characters. Tabs are removed last.
        if (!TextUtils.isEmpty(media_content))
            media_content = media_content.replaceAll("\\[emoji:[\\w]{0,4}\\]",
                    "");
        media_content = unmaskEmoji(media_content).replaceAll("\t", "");

        Pattern regex = Pattern
                .compile("(\\[comment:[\\S]+?,name:.+?\\])");
        Matcher matcher = regex.matcher(media_content);
        int size = media_content.length();
        // Plain text between markers is rendered with config.isSmallIcon, while the markers use
        // the isSmallIcon argument, which the three-argument overload always passes as true.
        while (matcher.find()) {
            String content2 = matcher.group();
            int begin = matcher.start();
            if (index < begin) {
                String tem = media_content.substring(index, begin);
                if (filter) {
                    tem = SensitiveWordsFilter.getInstance().doFilter(tem);
                }
                spannableStringBuilder.append(getExpressionString(tem, context,
                        config.isSmallIcon));
            }
            // index marks the end of the last consumed marker, so the next plain segment starts
            // right after it.
            index = matcher.end();
            SpannableStringBuilder builder = null;
            if (content2.matches("\\[comment:[\\S]+?,name:.+?\\]"))// 给用户评论回复
                builder = parseCommentUserInfo(context, content2,
                        R.color.colorWhite, isSmallIcon);

            if (builder != null && !TextUtils.isEmpty(builder)) {
                spannableStringBuilder.append(builder);
            }
        }
        if (index < size) {
            content = media_content.substring(index, size);
            if (filter) {
                content = SensitiveWordsFilter.getInstance().doFilter(content);
            }
            spannableStringBuilder.append(getExpressionString(content, context,
                    config.isSmallIcon));
        }
        // If nothing was appended, for example when the text held only markers that produced no
        // name, the whole cleaned text is rendered as ordinary text instead.
        if (spannableStringBuilder.length() <= 0) {
            String tem = media_content;
            if (filter) {
                tem = SensitiveWordsFilter.getInstance().doFilter(tem);
            }
            spannableStringBuilder.append(getExpressionString(tem, context,
                    config.isSmallIcon));
        }
        // Every non-null result ends with one extra space.
        spannableStringBuilder.append(" ");
        return spannableStringBuilder;
    }

    private static SpannableStringBuilder parseCommentUserInfo(
            final Context context, String cont, int colorRes, boolean small) {
        Pattern regex;
        Matcher matcher;
        if (TextUtils.isEmpty(cont))
            return null;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        regex = Pattern.compile("\\[comment:[\\S]+?,name:.+?\\]");
        matcher = regex.matcher(cont);
        // "[comment:42,name:Tom]" gives userId "42" and name "Tom". Every "]" is deleted from the
        // name, and the break at the end of the loop means only the first marker is rendered.
        while (matcher.find()) {
            String content = matcher.group();
            String userId = content.replaceAll("\\[comment:", "").replaceAll(
                    ",name:.+?\\]", "");
            content = content.replaceAll("\\[comment:[\\S]+?,name:", "")
                    .replaceAll("\\]", "");
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(userId))
                continue;

            if (!small)// 非 small 时把冒号换成全角"："
                content = content.replace(":", "：");

            SpannableString spannable_name = new SpannableString(content);
            ForegroundColorSpan span_user = new ForegroundColorSpan(context
                    .getResources().getColor(colorRes));
            // Bold is applied only in small mode; the colour always comes from colorRes, which
            // parseMultiContent sets to white.
            if (small)
                spannable_name.setSpan(new StyleSpan(Typeface.BOLD), 0,
                        content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable_name.setSpan(span_user, 0, content.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // A click only logs the userId, and updateDrawState removes the underline.
            spannable_name.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        KLog.e("点击用户" + userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); // 去掉下划线
                }

            }, 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            spannableStringBuilder.append(spannable_name);
            break;
        }
        return spannableStringBuilder;
    }

    public static SpannableStringBuilder parseFaq(String content,
                                                  final FaqCallback callback) {
        return parseFaq(content, true, callback);
    }

    public static SpannableStringBuilder parseFaq(String content,
                                                  boolean showLine, final FaqCallback callback) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // An empty input returns null even though a builder was already created.
        if (TextUtils.isEmpty(content))
            return null;
        Pattern regex;
        Matcher matcher;
        // Matches anchors whose href has a page value followed by a color value. [\s\S] lets each
        // part include newlines.
        regex = Pattern
                .compile("<a href='tkanmanapp://goto\\?page=[\\s\\S]+?&color=[\\s\\S]+?'>[\\s\\S]+?</a>");
        matcher = regex.matcher(content);
        int temp = 0;
        int size = content.length();
        while (matcher.find()) {
            String content2 = matcher.group();
            int begin = matcher.start();
            if (temp < begin) {
                String tem = content.substring(temp, begin);
                // Text outside anchors is appended as is, with no HTML parsing.
                spannableStringBuilder.append(tem);
            }
            temp = matcher.end();
            if (!TextUtils.isEmpty(content2)) {
                // Each value is cut out by deleting the text around it. An anchor with page=vip,
                // color=#ff0000 and text Open gives page "vip", color "#ff0000" and name "Open".
                String page = content2
                        .replaceAll("<a href='tkanmanapp://goto\\?page=", "")
                        .replaceAll("&color=[\\s\\S]+?'>[\\s\\S]+?</a>", "");
                String color = content2.replaceAll(
                        "<a href='tkanmanapp://goto\\?page=[\\s\\S]+?&color=",
                        "").replaceAll("'>[\\s\\S]+?</a>", "");
                String name = content2
                        .replaceAll(
                                "<a href='tkanmanapp://goto\\?page=[\\s\\S]+?&color=[\\s\\S]+?'>",
                                "").replaceAll("</a>", "");

                SpannableString spannable_name = insertFaq(showLine, page,
                        color, name, callback);
                // An anchor with empty text returns null from insertFaq and is dropped, so none of
                // its characters appear in the result.
                if (spannable_name != null)
                    spannableStringBuilder.append(spannable_name);
            }
        }
        if (temp < size) {
            spannableStringBuilder.append(content.substring(temp, size));
        }
        return spannableStringBuilder;
    }

    private static SpannableString insertFaq(final boolean showLine,
                                             final String page, String color, String name,
                                             final FaqCallback callback) {
        if (TextUtils.isEmpty(name))
            return null;
        SpannableString spannable_name = new SpannableString(name);
        // Color.parseColor throws IllegalArgumentException for an unknown colour string, and the
        // exception propagates out of parseFaq.
        ForegroundColorSpan span_user = new ForegroundColorSpan(
                Color.parseColor(color));
        spannable_name.setSpan(span_user, 0, name.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable_name.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The page value goes to the callback; a null callback fails only when the text is
                // clicked.
                callback.onSuccess(page);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(showLine); // 控制是否显示下划线
            }
        }, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable_name;
    }

    public interface FaqCallback {
        void onSuccess(String page);
    }

    /**
     * Handles tags of exactly 8 word characters. "[emoji:" is 7 characters, so substring(7, length
     * - 1) keeps just the 8.
     */
    private static String unmaskEmoji(String input) {
        StringBuffer result = new StringBuffer();
        Pattern p = Pattern.compile("\\[emoji:\\w{8}\\]");// emoji占位符的正则表达式
        Matcher m = p.matcher(input);
        while (m.find()) {
            String s = m.group();
            String replacement;
            try {
                replacement = convertString2Unicode(s.substring(7, s.length() - 1));
            } catch (NumberFormatException e) {
                replacement = s;
            }
            // quoteReplacement stops '$' or '\' in the replacement from being read as group
            // references.
            m.appendReplacement(result,
                    Matcher.quoteReplacement(replacement));// 占位符替换为对应的字符
        }
        m.appendTail(result);
        return result.toString();
    }

    /**
     * Each 4-digit hex group becomes one char, so "00410042" gives "AB". Input that is null or not
     * 8 characters long is returned unchanged.
     */
    private static String convertString2Unicode(String unicodeStr) {
        char[] result = { 0, 0 };
        if (unicodeStr != null && unicodeStr.length() == 8) {
            result[0] = (char) Integer.decode("0x" + unicodeStr.substring(0, 4))
                    .intValue();// 前4位表示第一个字符的unicode
            result[1] = (char) Integer.decode("0x" + unicodeStr.substring(4, 8))
                    .intValue();// 后4位表示第二个字符的unicode
            return new String(result);
        }
        return unicodeStr;
    }
    private static boolean isBlank(String value) {
        return value == null || "".equals(value);
    }

    private static <T> boolean isEmpty(Collection<T> c) {
        return c == null || c.size() <= 0;
    }

    /**
     * Converts through the application-wide instance, so no caller Context is needed.
     */
    private static int dp2Px(int dpVal) {
        return CommonExtKt.dp2px(App.INSTANCE, dpVal);
    }

    private static boolean checkSensitiveLimit(){
        return false;// 敏感词过滤开关
    }
}
