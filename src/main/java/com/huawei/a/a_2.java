/*
 * A stateless static helper in which null comes back as null.
 */
package com.huawei.a;

/**
 * Masks a string for a log line: the first half is kept and the rest is hidden.
 */
public class a_2 {
    public static String a(String s) {
        if (s == null) {
            return null;
        }
        // Odd lengths round down, so "abcdefg" keeps 3 characters and becomes "abc****".
        int kept = s.length() / 2;
        StringBuilder masked = new StringBuilder(s.substring(0, kept));
        for (int i = kept; i < s.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }
}
