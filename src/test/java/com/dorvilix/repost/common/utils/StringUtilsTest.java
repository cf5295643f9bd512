/*
 * Unit tests for StringUtils' keyword matching, empty and blank checks, form encoding, digit
 * grouping and compact counts.
 */
package com.dorvilix.repost.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    /**
     * A keyword matches as a substring, or for Hangul as syllable initials in order, and it may
     * mix a full syllable with initials. An empty keyword matches, but a longer keyword or null
     * text does not.
     */
    @Test
    public void matchFindsKeywordByTextOrKoreanInitialSounds() {
        assertTrue(StringUtils.match("홍길동", "ㄱㄷ"));
        assertTrue(StringUtils.match("홍길동", "홍ㄱ"));
        assertTrue(StringUtils.match("repost", "pos"));
        assertTrue(StringUtils.match("repost", ""));
        assertFalse(StringUtils.match("홍길동", "ㄷㄱ"));
        assertFalse(StringUtils.match("ab", "abc"));
        assertFalse(StringUtils.match(null, "a"));
    }

    @Test
    public void emptyAndBlankText() {
        // Null, blank text, the word null in any case with surrounding whitespace, and {} with or
        // without a newline all count as empty.
        for (String empty : new String[] { null, "", "  ", "null", " NULL ", "null\n", "{}", "{}\n" }) {
            assertTrue(empty, StringUtils.isEmptyString(empty));
        }
        assertTrue(StringUtils.isNotEmptyString("a"));
        assertFalse(StringUtils.checkBlank("   "));
        assertTrue(StringUtils.checkBlank(" a "));
    }

    @Test
    public void formatsText() {
        // Form encoding turns # into %23 and the space into +, and gives the Hangul syllable as
        // its three UTF-8 bytes.
        assertEquals("%23tag+%EA%B0%80", StringUtils.toUTF8String("#tag 가"));
        assertEquals("1,234,567", StringUtils.toDecimalFormat("1234567"));
    }

    /**
     * Counts below 10,000 print as they are, and up to 99,999 as k with one decimal truncated, so
     * 99,999 gives 99.9k. Up to 999,999 they print as whole k, then as m with one decimal, and
     * 100,000,000 gives 1.0h.
     */
    @Test
    public void instaCountShortensEachRangeUpToItsEdge() {
        assertEquals("0", StringUtils.InstaCount(0));
        assertEquals("9999", StringUtils.InstaCount(9999));
        assertEquals("10.0k", StringUtils.InstaCount(10000));
        assertEquals("99.9k", StringUtils.InstaCount(99999));
        assertEquals("100k", StringUtils.InstaCount(100000));
        assertEquals("999k", StringUtils.InstaCount(999999));
        assertEquals("1.0m", StringUtils.InstaCount(1000000));
        assertEquals("99.9m", StringUtils.InstaCount(99999999));
        assertEquals("1.0h", StringUtils.InstaCount(100000000));
    }
}
