/*
 * Static string helpers. They cover phone, email and password checks by regex, and hex digests
 * with MD5 and SHA-1. They also count and truncate text width with Latin-1 characters counted as
 * half, encrypt with AES to Base64, measure TextView text through StaticLayout, and read asset
 * text. No method keeps state: the regexes are plain strings that String.matches compiles again on
 * each call, and the measuring methods read padding and line spacing from the given view.
 */
package cn.galbelor.gifgif.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides methods to generate string (e.g. MD5 string)
 */

public class StringUtils {

    /**
     * Reads the SIM's line-1 number and keeps its last 11 characters when it is longer. It then
     * returns null unless what remains is 8 to 14 digits. A leading + followed by 13 digits
     * therefore loses the + and the first two digits.
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String num = mTelephonyMgr.getLine1Number();
        if (num != null && num.length() > 11) {
            int len = num.length();
            num = num.substring(len - 11, len);
        }
        if (!isPhoneNumber(num)) {
            num = null;
        }
        return num;
    }

    /**
     * The local part starts with a letter or digit followed by letters, digits, _ or a dot. The
     * domain is word-character labels separated by dots, and the last label has at least two
     * characters.
     */
    private static String EMAIL_REGEX = "^[a-zA-Z0-9][a-zA-Z0-9_.]*@[\\w]+(\\.[\\w]+)*(\\.[\\w]{2,})$";
    /**
     * Accepts 6 to 20 characters from the class. The unescaped - between ) and = forms the range )
     * through =, which also admits * + , - . / digits : ; and <.
     */
    private static String PASSWORD_REGEX = "^[\\w!@#$%^&*()-= _+\\[\\]{}\\\\|;':\",./<>?]{6,20}+$";
    private static String DIGITS_8_14_REGEX = "^[0-9]{8,14}$";

    /**
     * Keeps only ASCII digits, then the last 11 of them. Null stays null and a string with no
     * digits gives "". With 13 digits, the first two are dropped.
     */
    public static String extractPhoneDigits(String s) {
        if(s == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if(ch >= '0' && ch <= '9')
                sb.append(ch);
        }
        s = sb.toString();
        int len = s.length();
        if(len > 11)
            s = s.substring(len - 11, len);
        return s;
    }

    /**
     * Computes n * 100 / amount as a float and formats it with decimalDigits places and a trailing
     * %, so 1 of 3 with 2 digits gives 33.33%. A zero amount yields Infinity or NaN rather than an
     * exception. A format error, such as a negative decimalDigits, returns "error". The decimal
     * separator follows the default locale.
     */
    public static String formatPercent(int n, int amount, int decimalDigits) {
        float percent = (float)n * 100 / amount;
        String formatStr = "%." + decimalDigits + "f";
        LogUtils.logDebug("percent: " + percent);
        String percentStr = "error";
        try {
            percentStr = String.format(formatStr, percent) + "%";
        } catch (Exception e) {

        }
        return percentStr;
    }

    public static boolean isEmail(String email) {
        if (email == null)
            return false;
        return email.matches(EMAIL_REGEX);
    }

    public static boolean isPassword(String password) {
        if (password == null) {
            return false;
        }
        return password.matches(PASSWORD_REGEX);
    }

    public static boolean isPhoneNumber(String s) {
        if (s == null) {
            return false;
        }
        return s.matches(DIGITS_8_14_REGEX);
    }

    private static final String HEX_CHARS = "0123456789abcdef";

    /**
     * Writes two lowercase hex characters per byte, high nibble first. Masking before the shift
     * keeps negative bytes in range, so -1 gives ff and 10 gives 0a.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length << 1);
        for (int i = 0; i < bytes.length; i++) {
            stringBuilder.append(HEX_CHARS.charAt((bytes[i] & 0xf0) >> 4));
            stringBuilder.append(HEX_CHARS.charAt(bytes[i] & 0x0f));
        }
        return stringBuilder.toString();
    }

    public static String md5Hex(String data) {
        // getBytes uses the platform default charset, so for non-ASCII input the digest depends on
        // that charset.
        return toHex(md5(data.getBytes()));
    }

    public static String sha1Hex(String data) {
        return toHex(sha1(data.getBytes()));
    }

    /**
     * One-shot MD5 over the whole array, giving 16 bytes. sha1 below works the same way with a
     * 20-byte result.
     */
    public static byte[] md5(byte[] data) {
        MessageDigest md5 = null;
        try {
            md5 = java.security.MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // ignore
        }
        md5.update(data);
        return md5.digest();
    }

    public static byte[] sha1(byte[] data) {
        MessageDigest sha1 = null;
        try {
            sha1 = java.security.MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            // ignore
        }
        sha1.update(data);
        return sha1.digest();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String md5Short(String data) {
        // Returns the first 16 hex characters, which are the first 8 digest bytes.
        return md5Hex(data).substring(0, 16);
    }

    /**
     * Returns the text after the last dot, so a.tar.gz gives gz. No dot or a trailing dot gives
     * "".
     */
    public static String getFileExtension(String fileName) {
        String extension = "";
        if (fileName != null && fileName.length() > 0) {
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex > -1 && dotIndex < fileName.length() - 1) {
                extension = fileName.substring(dotIndex + 1);
            }
        }
        return extension;
    }

    public static String removeWhitespace(String input) {
        if (input != null) {
            // Removes every whitespace character. Null returns "" instead of null.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(input);
            return m.replaceAll("");
        }
        return "";
    }


    /**
     * Counts code points 0 to 255 as half a unit and all others as one, so "ab" plus one CJK
     * character is 2.0. The loop steps by char, so a supplementary character is seen at both of
     * its halves and counts 2.
     */
    public static double getTextWidthUnits(String s) {
        double len = 0;
        for(int i = 0; i < s.length(); i++) {
            int code = Character.codePointAt(s, i);
            if(code >= 0 && code <= 255)
                len += 0.5;
            else
                len += 1;
        }
        return len;
    }


    /**
     * Returns the text unchanged when width is non-positive or exceeds its total. Otherwise it
     * keeps leading chars while the running total stays within width. For "abc" plus two CJK
     * characters and width 2, a, b and c reach 1.5 and the next would reach 2.5, so "abc" is
     * returned.
     */
    public static String truncateToWidth(String text, double width) {
        double len = getTextWidthUnits(text);
        if(width <= 0 || width > len) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        double newLen = 0;
        for(int i = 0; i < text.length(); i++) {
            String s = text.substring(i, i + 1);
            int code = Character.codePointAt(text, i);
            double w;
            if(code >= 0 && code <= 255)
                w = 0.5;
            else
                w = 1;
            if(newLen + w <= width) {
                sb.append(s);
                newLen += w;
            } else {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * A null key returns null. Otherwise the padded key's UTF-8 bytes drive AES in ECB mode with
     * PKCS7 padding, and the ciphertext is Base64 encoded with DEFAULT flags, which add line
     * breaks. Any exception, including a key whose UTF-8 length is not 16, 24 or 32 bytes, yields
     * null.
     */
    public static String aesEncrypt(String str, String key) {
        String resultStr = null;
        try {
            if (key == null) {
                System.out.print("Key为空null");
                return null;
            }
            key = padAesKey(key);
            byte[] raw = key.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            //"算法/模式/补码方式"
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(str.getBytes("utf-8"));
            //此处使用BASE64做转码功能
            if (encrypted != null && encrypted.length > 0) {
                byte[] resultBytes = Base64.encode(encrypted, Base64.DEFAULT);
                if (resultBytes != null && resultBytes.length > 0) {
                    resultStr = new String(resultBytes, "utf-8");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultStr;
    }

    /**
     * Pads with '0' characters to the next AES key length or cuts the key to 32. Length 10 gets
     * six zeros, 20 becomes 24, 30 becomes 32 and 40 keeps its first 32. A key of exactly 16, 24
     * or 32 characters is left alone.
     */
    private static String padAesKey(String key) {
        int len = key.length();
        if (len < 16) {
            StringBuilder sb = new StringBuilder(key);
            for (int i = 0; i < 16 -len; i++) {
                sb.append("0");
            }
            key = sb.toString();
        }
        else if (len > 16 && len <24) {
            StringBuilder sb = new StringBuilder(key);
            for (int i = 0; i < 24 -len; i++) {
                sb.append("0");
            }
            key  = sb.toString();
        }
        else if (len > 24 && len < 32) {
            StringBuilder sb = new StringBuilder(key);
            for (int i = 0; i < 32 -len; i++) {
                sb.append("0");
            }
            key  = sb.toString();
        }
        else if (len > 32) {
            key = key.substring(0, 32);
        }
        return key;
    }

    /**
     * The top of the line just past the last one equals the laid-out text height, and vertical
     * compound padding is added to it. Returns 0 before the view has a layout.
     */
    public static int measureTextViewHeight(TextView view) {
        Layout layout = view.getLayout();
        return layout == null ? 0 : (int)layout.getLineTop(view.getLineCount()) +
                (view.getCompoundPaddingTop() + view.getCompoundPaddingBottom());
    }

    /**
     * Lays the text out at the view's width minus the padding sum, with a non-positive spacing
     * multiplier or extra replaced by 0. Returns that height plus the padding. A null view or
     * empty text gives 0.
     */
    public static int measureTextHeight(TextView view, String text, TextPaint paint) {
        if (view != null && !TextUtils.isEmpty(text)) {
            int paddings = view.getCompoundPaddingTop() + view.getCompoundPaddingBottom();
            StaticLayout staticLayout = new StaticLayout(text, paint, view.getWidth() - paddings,
                    Layout.Alignment.ALIGN_NORMAL,
                    //行间距
                    view.getLineSpacingMultiplier() > 0 ? view.getLineSpacingMultiplier() : 0.0f,
                    view.getLineSpacingExtra() > 0 ? view.getLineSpacingExtra() : 0.0f, true);
            return staticLayout.getHeight() + paddings;
        } else
            return 0;
    }

    /**
     * Uses the same layout as measureTextHeight but with horizontal padding. The result is the
     * widest line rounded up plus that padding.
     */
    public static int measureTextWidth(TextView view, String text, TextPaint paint) {
        if (view != null && !TextUtils.isEmpty(text)) {
            int paddings = view.getCompoundPaddingLeft() + view.getCompoundPaddingRight();
            StaticLayout staticLayout = new StaticLayout(text, paint, view.getWidth() - paddings,
                    Layout.Alignment.ALIGN_NORMAL,
                    //行间距
                    view.getLineSpacingMultiplier() > 0 ? view.getLineSpacingMultiplier() : 0.0f,
                    view.getLineSpacingExtra() > 0 ? view.getLineSpacingExtra() : 0.0f, true);
            int width = 0;
            for (int i = 0; i < staticLayout.getLineCount(); i++) {
                width = Math.max(width, (int) Math.ceil(staticLayout.getLineWidth(i)));
            }
            return width + paddings;
        } else
            return 0;
    }

    /**
     * Returns the average height per line including padding: height 90, padding 10 and 4 lines
     * give 25. Returns 10 with no view, no text or no lines.
     */
    public static int measureLineHeight(TextView view, String text, TextPaint paint) {
        if (view != null && !TextUtils.isEmpty(text)) {
            int paddings = view.getCompoundPaddingTop() + view.getCompoundPaddingBottom();
            StaticLayout staticLayout = new StaticLayout(text, paint, view.getWidth() - paddings,
                    Layout.Alignment.ALIGN_NORMAL,
                    //行间距
                    view.getLineSpacingMultiplier() > 0 ? view.getLineSpacingMultiplier() : 0.0f,
                    view.getLineSpacingExtra() > 0 ? view.getLineSpacingExtra() : 0.0f, true);
            return staticLayout.getLineCount() == 0 ? 10 :
                    (staticLayout.getHeight() + paddings) / staticLayout.getLineCount();
        } else
            return 10;
    }


    /**
     * Returns "" when the asset cannot be opened.
     */
    public static String readAssetText(Context context, String assetFileName) {
        String text = "";
        AssetManager am = context.getAssets();
        try {
            text = readStreamText(am.open(assetFileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Decodes with the default charset and joins lines with their terminators removed, so "a\nb"
     * becomes "ab". Read errors are ignored and the text read so far is returned. Closing the
     * reader in finally also closes the stream.
     */
    private static String readStreamText(InputStream is) {
        BufferedReader reader = null;
        StringBuilder response = new StringBuilder();
        try {
            reader = new BufferedReader(
                    new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return response.toString();

    }
}
