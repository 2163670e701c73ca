/*
 * Masks and counts sensitive words using a character trie built from a word list cached in ACache.
 * getInstance loads the list into a new filter once, then publishes it. reset discards that
 * instance so the next getInstance reloads the list. doFilter and getFilterCount scan the text
 * left to right. At each position they ask matchLength for the longest word starting there and
 * jump past any hit, so hits never overlap.
 */
package com.daltavex.allfree.utils;

import android.text.TextUtils;

import com.daltavex.allfree.ext.utils.KODE;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 敏感词过滤。词库为评论敏感词接口保存在 ACache "SAVE_COMMENT_SEN" 中的词表；更新词表后调用
 * reset()，下次 getInstance() 重新加载。匹配不区分大小写，同一位置取最长的词。
 */
public class SensitiveWordsFilter {

    public static final String CACHE_KEY = "SAVE_COMMENT_SEN";
    private static final char MASK = '*';

    private static volatile SensitiveWordsFilter instance;

    /** Trie of the words (lower case). */
    private final Node root = new Node();

    private static final class Node {
        final Map<Character, Node> children = new HashMap<>();
        boolean isEnd;
    }

    public static SensitiveWordsFilter getInstance() {
        if (instance == null) {
            synchronized (SensitiveWordsFilter.class) {
                if (instance == null) {
                    SensitiveWordsFilter filter = new SensitiveWordsFilter();
                    // The words are added before the instance is assigned. Through the volatile
                    // field, other threads therefore never see a half-filled trie.
                    filter.addWords(loadWords());
                    instance = filter;
                }
            }
        }
        return instance;
    }

    /** Drops the loaded words; the next getInstance() reads the saved list again. */
    public static void reset() {
        synchronized (SensitiveWordsFilter.class) {
            instance = null;
        }
    }

    private static Collection<?> loadWords() {
        try {
            // Anything other than a Collection, or a failed read, leaves the trie empty, and
            // doFilter then returns its input unchanged.
            Object saved = KODE.INSTANCE.getACACHEA().getAsObject(CACHE_KEY);
            if (saved instanceof Collection) {
                return (Collection<?>) saved;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private void addWords(Collection<?> words) {
        if (words == null) {
            return;
        }
        for (Object word : words) {
            if (word == null) {
                continue;
            }
            // Words are trimmed and lower-cased with Locale.ROOT, the same way doFilter
            // lower-cases the text, so matching ignores case.
            String text = word.toString().trim().toLowerCase(Locale.ROOT);
            if (text.isEmpty()) {
                continue;
            }
            Node node = root;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                Node next = node.children.get(c);
                if (next == null) {
                    next = new Node();
                    node.children.put(c, next);
                }
                node = next;
            }
            // This marks where a word ends. With words "ab" and "abc", the node for "b" and the
            // node for "c" are both ends.
            node.isEnd = true;
        }
    }

    /** Length of the longest word starting at start, or 0. */
    private int matchLength(String lower, int start) {
        Node node = root;
        int length = 0;
        for (int i = start; i < lower.length(); i++) {
            // Walks the trie along the text until no child matches, remembering the last position
            // where a word ended. With words "ab" and "abc", the text "abcd" at start 0 gives 3.
            node = node.children.get(lower.charAt(i));
            if (node == null) {
                break;
            }
            if (node.isEnd) {
                length = i - start + 1;
            }
        }
        return length;
    }

    /** The text with every sensitive word replaced by '*' of the same length. */
    public String doFilter(String text) {
        if (TextUtils.isEmpty(text) || root.children.isEmpty()) {
            return text;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        // Lower-casing can change the length for some characters, and then indexes would not line
        // up with the original. In that case the original text is matched as is, which makes the
        // match case-sensitive.
        if (lower.length() != text.length()) {
            lower = text;
        }
        StringBuilder sb = new StringBuilder(text);
        int i = 0;
        while (i < lower.length()) {
            int length = matchLength(lower, i);
            if (length > 0) {
                for (int j = i; j < i + length; j++) {
                    sb.setCharAt(j, MASK);
                }
                // Jumping past the whole hit keeps overlapping words from both being masked. With
                // words "ab" and "bc", the text "abc" masks only "ab" and gives "**c".
                i += length;
            } else {
                i++;
            }
        }
        return sb.toString();
    }

    /** How many sensitive words the text contains (non-overlapping hits). */
    public int getFilterCount(String text) {
        if (TextUtils.isEmpty(text) || root.children.isEmpty()) {
            return 0;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        if (lower.length() != text.length()) {
            lower = text;
        }
        int count = 0;
        int i = 0;
        while (i < lower.length()) {
            int length = matchLength(lower, i);
            if (length > 0) {
                // Uses the same scan as doFilter, so the text "abab" with the word "ab" gives 2.
                count++;
                i += length;
            } else {
                i++;
            }
        }
        return count;
    }
}
