// Stand-in for the back-office server: lenient tag search over the client's XML-like text and the data file.
package accuserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class Tags {
    private Tags() {
    }

    static int start(String s, String name, int from) {
        int a = s.indexOf("<" + name + ">", from);
        int b = s.indexOf("<" + name + " ", from);
        return a < 0 ? b : b < 0 ? a : Math.min(a, b);
    }

    static boolean has(String s, String name) {
        return start(s, name, 0) >= 0;
    }

    static String get(String s, String name) {
        int start = start(s, name, 0);
        if (start < 0)
            return "";
        int open = s.indexOf('>', start);
        int end = s.indexOf("</" + name + ">", open);
        return end < 0 ? "" : s.substring(open + 1, end);
    }

    static List<String> list(String s, String name) {
        List<String> result = new ArrayList<>();
        int start = start(s, name, 0);
        while (start >= 0) {
            int open = s.indexOf('>', start);
            int end = s.indexOf("</" + name + ">", open);
            if (end < 0)
                break;
            result.add(s.substring(open + 1, end));
            start = start(s, name, end);
        }
        return result;
    }

    static String without(String s, String name) {
        int start = start(s, name, 0);
        if (start < 0)
            return s;
        String close = "</" + name + ">";
        int end = s.indexOf(close, start);
        return end < 0 ? s : s.substring(0, start) + s.substring(end + close.length());
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static long lng(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (RuntimeException e) {
            return (long) num(v);
        }
    }

    static boolean bool(String v) {
        return v != null && v.trim().equalsIgnoreCase("true");
    }

    static String fmt(double d) {
        return BigDecimal.valueOf(d).toPlainString();
    }

    static String text(String v) {
        if (v == null || v.trim().equalsIgnoreCase("null"))
            return "";
        return v.replace("<", "");
    }

    static String unescape(String v) {
        return v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    static String el(String name, Object value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }
}
