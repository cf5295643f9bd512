/*
 * Holds string helpers: keyword search that accepts Korean initial consonants, emptiness checks
 * that also treat placeholder texts like "null" and "{}" as empty, UTF-8 URL encoding, a blank
 * check, file Uri building, and number formatting with grouping or compact units.
 */
package com.dorvilix.repost.common.utils;

import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * 일반적인 스트링 유틸리티 입니다.
 *
 */
public class StringUtils {

    private static final String TAG = StringUtils.class.getSimpleName();

    /*
     * 한글의 유니코드의 시작 Start_한글 : AC00 - 한글 유니코드 끝 (한글 : D7A3)
     */
    private static final char KOREAN_UNICODE_START = 0xAC00;
    private static final char KOREAN_UNICODE_END = 0xD7A3;

    /*
     * 초성만 입력해도 검색이 가능하도록 한다.
     */
    private static final char[] KOREAN_INITIAL = {
            0x3131, 0x3132, 0x3134, 0x3137, 0x3138, /* 'ㄱ' 'ㄲ' 'ㄴ' 'ㄷ' 'ㄸ' */
            0x3139, 0x3141, 0x3142, 0x3143, 0x3145, /* 'ㄹ' 'ㅁ' 'ㅂ' 'ㅃ' 'ㅅ' */
            0x3146, 0x3147, 0x3148, 0x3149, 0x314A, /* 'ㅆ' 'ㅇ' 'ㅈ' 'ㅉ' 'ㅊ' */
            0x314B, 0x314C, 0x314D, 0x314E /* 'ㅋ' 'ㅌ' 'ㅍ' 'ㅎ' */
    };

    /*
     * 초성 하나당 음절 수 : 21 * 28 = 588
     */
    private static final char KOREAN_UNIT = 0x024C;

    /**
     * 키워드가 해당 문자열에 맞는지 여부를 판단합니다.
     */
    public static boolean match(String str, String keyword) {
        // Scans str with i and keyword with j. A character matches literally, or, when the str
        // character is a Hangul syllable and the keyword character is an initial consonant, by
        // that syllable's initial. Mismatches move only i while j is 0, which searches for a
        // start. After that, any mismatch stops the search with no backtracking. Example: str
        // "홍길동" and keyword "ㄱㄷ" skip 홍, match 길 as ㄱ and 동 as ㄷ, giving true. With str "aab" and
        // keyword "ab", the match fails at the second 'a' and gives false. A null argument gives
        // false.
        boolean match = false;
        if (str != null && keyword != null) {
            if (keyword.length() > str.length()) {
                return match;
            }
            // an empty keyword is in every string
            if (keyword.length() == 0) {
                return true;
            }

            int i = 0;
            int j = 0;

            do {
                if (isKorean(str.charAt(i))
                        && isInitialSound(keyword.charAt(j))) {

                    if (keyword.charAt(j) == getInitialSound(str.charAt(i))) {
                        ++i;
                        ++j;
                    } else if (j <= 0) {
                        ++i;
                    } else {
                        break;
                    }
                } else {

                    if (keyword.charAt(j) == str.charAt(i)) {
                        ++i;
                        ++j;
                    } else if (j <= 0) {
                        ++i;
                    } else {
                        break;
                    }
                }
                // Stops once either index runs off its string. The result is true only when the
                // whole keyword was consumed.
                if (i >= str.length() || j >= keyword.length()) {
                    if (j == keyword.length()) {
                        match = true;
                    }
                    break;
                }

            } while (true);

        }
        return match;
    }

    private static boolean isKorean(char ch) {
        return ch >= KOREAN_UNICODE_START && ch <= KOREAN_UNICODE_END;
    }

    private static boolean isInitialSound(char ch) {

        for (char c : KOREAN_INITIAL) {
            if (ch == c) {
                return true;
            }
        }
        return false;
    }

    private static char getInitialSound(char ch) {
        // Needs a Hangul syllable as input. The offset from U+AC00 divided by 588 gives the
        // initial's index from 0 to 18. Example: 길 (U+AE38) has offset 568, which gives 0, so ㄱ,
        // and 동 (U+B3D9) has offset 2009, which gives 3, so ㄷ.
        return KOREAN_INITIAL[(ch - KOREAN_UNICODE_START) / KOREAN_UNIT];
    }

    /**
     * True for null, empty or whitespace-only input, for "null" in any case even with surrounding
     * whitespace, and for "{}" or "{}\n" exactly.
     */
    public static boolean isEmptyString(String data) {
        return (data == null) ? true
                : (("".equals(data)) ? true
                : ((data.trim().length() == 0) ? true
                : (("null".equalsIgnoreCase(data)) ? true
                : (("null".equalsIgnoreCase(data.trim())) ? true
                : (("null\n".equalsIgnoreCase(data)) ? true
                : (("{}".equalsIgnoreCase(data)) ? true
                : (("{}\n".equalsIgnoreCase(data)) ? true
                : false)))))));
    }

    public static boolean isNotEmptyString(String data) {
        return !isEmptyString(data);
    }

    /**
     * Form-encodes the string as UTF-8, so a space becomes "+". Returns "" if the encoding
     * exception is caught.
     */
    public static String toUTF8String(String str) {
        String category_str = "";
        try {
            category_str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            BLog.e(TAG, e);
        }
        return category_str;
    }

    /**
     * True when str holds at least one character other than ' '. Example: "  " gives false and "
     * a" gives true. Tabs and other whitespace count as non-blank.
     */
    public static boolean checkBlank(String str) {
        int len = str.length();
        int chLen = 0;
        for (int i = 0; i < len; i++) {
            if (str.substring(i, i + 1).equals(" ")) {
                chLen++;
            }
        }
        return !(chLen == len || str.length() == 0);

    }

    public static Uri stringFullFilePathToFileUri(String addr){
        File file = new File(addr);
        return Uri.fromFile(file);
    }

    /**
     * Parses str as an int, so text that is not a whole number within int range throws
     * NumberFormatException. Example: "1234567" becomes "1,234,567" using the default locale's
     * grouping separator.
     */
    public static String toDecimalFormat(String str){
        DecimalFormat decimalFormat = new DecimalFormat("#,##0");
        return decimalFormat.format(Integer.parseInt(str));
    }

    /**
     * Truncates to one decimal digit rather than rounding. Examples: 12345 gives "12.3k", 19999
     * gives "19.9k", 123456 gives "123k", 1234567 gives "1.2m", and 123456789 gives "1.2h".
     * Negative counts fall to the last branch, so -5 gives "0.0h".
     */
    public static String InstaCount(int count) {
        String str = "";

        if(count >= 0 && 9999 >= count){
            str = count + "";
        }else if (10000 <= count && 99999 >= count){
            int a = count / 1000;
            int b = count % 1000 / 100;
            str = a + "." + b + "k";
        }else if (100000 <= count && 999999 >= count){
            int a = count / 1000;
            str = a + "k";
        }else if (1000000 <= count && 99999999 >= count){
            int a = count / 1000000;
            int b = count % 1000000 / 100000;
            str = a + "." + b + "m";
        }else{
            int a = count / 100000000;
            int b = count % 100000000 / 10000000;
            str = a + "." + b + "h";
        }
        return str;
    }
}
