/*
 * Rewrites an address with one configured rule. initialise compiles from, either as a regular
 * expression or converted from a wildcard. matchesBase applies the pattern and builds the result
 * from to, replacing each $n with the matched group. initialise must run before matchesBase; until
 * then valid is false and every url comes back unchanged.
 */
package com.daltavex.allfree.utils.urlrewrite;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 一条地址改写规则（来自配置 url_rewrite）：from 为正则（type "regex"）或通配符（"wildcard"，
 * * 匹配任意串，? 匹配一个字符），to 为改写结果，其中 $1、$2… 取 from 中对应的分组/通配部分。
 */
public class RuleBean {

    public static final String TYPE_REGEX = "regex";

    private final String from;
    private final String to;
    private final String type;
    private Pattern pattern;
    private boolean valid;

    public RuleBean(String from, String to, String type) {
        this.from = from;
        this.to = to == null ? "" : to;
        this.type = type;
    }

    /** Compiles the rule; an invalid rule never matches. */
    public void initialise() {
        valid = false;
        if (from == null || from.isEmpty()) {
            return;
        }
        try {
            if (TYPE_REGEX.equals(type)) {
                pattern = Pattern.compile(from);
            } else {
                pattern = Pattern.compile(wildcardToRegex(from));
            }
            // valid is set only after compiling succeeds, so a bad pattern leaves the rule
            // returning urls unchanged.
            valid = true;
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
    }

    private static String wildcardToRegex(String wildcard) {
        StringBuilder sb = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < wildcard.length(); i++) {
            char c = wildcard.charAt(i);
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    // Literal runs are quoted so characters such as . or + match only themselves.
                    // For example, *.png becomes (.*)\Q.png\E.
                    sb.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                // Each wildcard becomes a capturing group, so $1, $2 and so on number the
                // wildcards from left to right.
                sb.append(c == '*' ? "(.*)" : "(.)");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            sb.append(Pattern.quote(literal.toString()));
        }
        return sb.toString();
    }

    /**
     * The rewritten address when url matches the rule (a regex anywhere in the url, a wildcard
     * the whole url), else url unchanged.
     */
    public String matchesBase(String url) {
        if (!valid || url == null) {
            return url;
        }
        Matcher matcher = pattern.matcher(url);
        boolean matched = TYPE_REGEX.equals(type) ? matcher.find() : matcher.matches();
        if (!matched) {
            return url;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < to.length(); i++) {
            char c = to.charAt(i);
            // A $ followed by digits reads the whole number, so $12 is group 12, not group 1
            // followed by "2". A $ not followed by a digit is copied as it is.
            if (c == '$' && i + 1 < to.length() && Character.isDigit(to.charAt(i + 1))) {
                int j = i + 1;
                while (j < to.length() && Character.isDigit(to.charAt(j))) {
                    j++;
                }
                int group = Integer.parseInt(to.substring(i + 1, j));
                // A group number above the pattern's group count adds nothing to the output. $0
                // inserts the whole match.
                if (group <= matcher.groupCount()) {
                    String value = matcher.group(group);
                    result.append(value == null ? "" : value);
                }
                // i is set to the last digit so that the loop's i++ resumes right after the
                // number.
                i = j - 1;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
