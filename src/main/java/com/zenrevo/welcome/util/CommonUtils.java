/*
 * Static helpers, in three groups: date and time conversion, hashing with lowercase hex output,
 * and plain string checks. The date helpers move between pattern strings such as "yyyy-MM-dd
 * HH:mm:ss", Date objects, epoch milliseconds and epoch seconds, and all of them use the device's
 * default time zone except the ISO parser. Failures are printed and turned into a fallback value
 * (null, 0 or an empty string) instead of being thrown, except in readFileText. Each call builds
 * its own formatter, so no formatter state is shared between calls.
 */
package com.zenrevo.welcome.util;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lint suppression covers building SimpleDateFormat without an explicit Locale, so every
 * pattern here is read in the default locale.
 */
@SuppressLint("SimpleDateFormat")
public class CommonUtils {
    /**
     * @param dateTime "2010-11-24 15:00:01"
     * @return Date
     */
    public static Date parseDateTime(String dateTime) {
        if (dateTime == null) {
            return null;
        }

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // DateFormat.parse(String) reads from the start of the text and ignores anything after
            // a match, so "2010-11-24 15:00:01xyz" still gives a Date; text that does not match
            // gives null.
            return format.parse(dateTime);
        } catch (ParseException ignored) {
            return null;
        }
    }

    private static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF stops negative bytes from being sign-extended, so byte -1 becomes
            // 255 and prints "ff" instead of "ffffffff".
            int value = buf[i] & 0xFF;
            String hexStr = Integer.toHexString(value);
            // Single-digit values are zero-padded so each byte always takes two characters, e.g. 5
            // becomes "05".
            if (hexStr.length() == 1) {
                result.append("0");
            }
            result.append(hexStr);
        }
        return result.toString();
    }

    /**
     * 判断传入的时间与当前时间的大小
     *
     * @return 为true时：代表传入时间大于等于当前时间， false 反之。
     */
    public static boolean isNotAfterNow(long secTime) {
        boolean flag = false;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Both instants go through the seconds formatter and back, which drops any sub-second
            // part before they are compared.
            Date date = df.parse(formatSecondsAsDateTime(secTime));// 转换后的时间
            Date nowTime = df.parse(formatSecondsAsDateTime(System.currentTimeMillis() / 1000));// 当前系统时间

            long diffTime = nowTime.getTime() - date.getTime();

            // The difference is now minus the given time, so zero or a negative value means the
            // given time is at or after the current second; e.g. a time one second ahead gives
            // -1000 ms and returns true.
            if (diffTime <= 0) {
                flag = true;
            }

        } catch (ParseException ignored) {
            ignored.printStackTrace();
        }
        return flag;
    }

    /**
     * 解析ISO时间格式并返回unix时间戳（秒）
     *
     * @param time 时间参数，需包含字符串Z，例如：2021-02-03T19:48:40.078Z
     * @return unix时间戳（秒）
     */
    public static long parseIsoToSeconds(String time) {
        long secTime = 0;
        try {
            // The trailing "Z" becomes " UTC", a zone name that the pattern's Z letter accepts, so
            // "2021-02-03T19:48:40.078Z" is read as UTC whatever the device zone is; input without
            // the ".SSS" part fails and returns 0.
            time = time.replace("Z", " UTC");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
            Date date = dateFormat.parse(time);
            secTime = date.getTime() / 1000;
        } catch (ParseException ignored) {
            ignored.printStackTrace();

        }
        return secTime;
    }

    public static String formatDate(Date date) {
        // 格式化时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * 将时间转换成Unix时间戳
     *
     * @param time   时间参数
     * @param format 时间格式化字符串
     * @return unix时间戳（秒）
     */
    public static String toUnixSeconds(String time, String format) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            Date date = dateFormat.parse(time);
            // Integer division by 1000 drops the milliseconds; any failure, including an invalid
            // pattern, returns the empty string instead.
            return String.valueOf(date.getTime() / 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String currentDateTime() {
        Date date = new Date();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static String formatLocalDate(long sec) {
        // The long is boxed to a Long, which DateFormat.format treats as milliseconds since the
        // epoch, and it is printed in the locale's medium date style.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return format.format(sec);
    }

    public static long addMonths(long timeStamp, int addCount) {
        Date t = new Date(timeStamp);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(t);
        // Calendar is lenient, so month overflow rolls into the next year (month 11 plus 2 becomes
        // February of the next year), and a day that does not exist in the target month carries
        // over, e.g. January 31 set to February becomes early March.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + addCount);
        try {
            // Formatting the date and sending it back through toUnixSeconds cuts it to whole
            // seconds; the input is epoch milliseconds but the result is epoch seconds, or 0 on
            // failure.
            String dateStr = dateFormat.format(dateFormat.parse(dateFormat.format(calendar.getTime())));
            String sec = toUnixSeconds(dateStr, "yyyy-MM-dd HH:mm:ss");

            return Long.parseLong(sec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 将字符串（UTF-8）转变为SHA-256的十六进制字符
     *
     * @param data 原始字符串
     * @return 十六进制摘要，失败时为空字符串
     */
    public static String sha256Hex(String data) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
            // Encoding as UTF-8 gives the same digest on every device, unlike sha256 below, which
            // uses the platform default charset.
            mDigest.update(data.getBytes("UTF-8"));
            byte[] sha256 = mDigest.digest();
            return toHex(sha256);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String nextDay(String time) {
        Calendar c = Calendar.getInstance();
        Date date1 = null;
        try {
            // With the two-letter year pattern, a four-digit year such as "2021-02-28" is taken as
            // written, while "21-02-28" is placed in the century window around the current date.
            date1 = new SimpleDateFormat("yy-MM-dd").parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date1);
        // Lenient Calendar rolls day 29 of a 28-day February to March 1, so month and year ends
        // are handled.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
        String endDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        return endDate;
    }

    public static int getGb18030Length(String content) {
        try {
            // Byte length in GB18030, where ASCII takes one byte and other characters take more;
            // the fallback counts bytes in the platform default charset.
            return content.getBytes("GB18030").length;
        } catch (UnsupportedEncodingException e) {
            return content.getBytes().length;
        }
    }

    public static boolean isEmail(String email) {
        if (email == null || email.trim().length() == 0)
            return false;
        // The pattern must match the whole string: word characters with optional ".", "-" or "+"
        // separated parts, "@", then a domain ending in a dot and a word, e.g. "a.b@c-d.com".
        return Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(email).matches();
    }

    public static boolean isBlank(String str) {
        if ((str != null) && (!"".equals(str))) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                // Only space, tab, CR and LF count as blank; any other character, including other
                // Unicode whitespace, makes the string non-blank.
                if ((ch != ' ') && (ch != '\t') && (ch != '\r') && (ch != '\n')) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isIpAddress(String ip) {
        if ((ip.length() < 7) || (ip.length() > 15) || ("".equals(ip))) {
            return false;
        }
        String reg = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern pat = Pattern.compile(reg);

        Matcher mat = pat.matcher(ip);
        return mat.matches();
    }

    public static boolean isDigits(String str) {
        // The star quantifier also matches an empty string, so "" counts as digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }

    public static String md5File(File file) {
        String value = "";
        // A null, missing or non-regular file gives "" without opening anything.
        if ((file == null) || (!file.isFile()) || (!file.exists())) {
            return "";
        }

        FileInputStream in = null;
        byte[] buffer = new byte[8192];

        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);

            int len;
            // The file is streamed in 8 KB chunks, so memory use does not grow with file size.
            while ((len = in.read(buffer)) != -1) {
                digester.update(buffer, 0, len);
            }

            byte[] md5Bytes = digester.digest();
            for (int i = 0; i < md5Bytes.length; i++) {
                String tmp = Integer.toHexString(0xFF & md5Bytes[i]);
                if (tmp.length() == 1) {
                    tmp = "0" + tmp;
                }
                value = value + tmp;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return value;
    }

    public static String readFileText(File file) throws IOException {
        // FileReader decodes with the platform default charset; read errors propagate to the
        // caller, and the finally block still closes the reader.
        FileReader fr = new FileReader(file);
        char[] tmp = new char[1024];
        StringBuilder sb = new StringBuilder();
        try {
            int offset = 0;
            while ((offset = fr.read(tmp)) != -1) {
                sb.append(tmp, 0, offset);
            }
        } finally {
            fr.close();
        }
        return sb.toString();
    }

    /**
     * 将字符串（默认编码）转变为SHA-256的十六进制字符
     *
     * @param string 原始字符串
     * @return 十六进制摘要，失败时为null
     */
    public static String sha256(String string) {
        byte[] hash;
        byte[] bytes = string.getBytes();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(bytes);
            hash = digest.digest();
            return toHex(hash);
        } catch (NoSuchAlgorithmException e) {
            // Failure here gives null, while sha256Hex gives an empty string.
            return null;
        }
    }

    public static long parseDateToMillis(String dateTime) {
        long time = 0;
        // Null, empty or whitespace-only input and unparseable dates all give 0; parsed dates are
        // local midnight in epoch milliseconds.
        if (!isBlank(dateTime)) {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdf.parse(dateTime);
                time = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return time;
    }

    public static long parseDateTimeToMillis(String dateTime) {
        long time = 0;
        if (!isBlank(dateTime)) {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(dateTime);
                time = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return time;
    }

    public static long parseDateTimeOrZeroMillis(String value) {
        long time = 0;
        if (!isBlank(value)) {
            // Reuses parseDateTime, which returns null on a parse failure, so both blank and
            // invalid input come out as 0.
            Date date = parseDateTime(value);
            if (date != null) {
                time = date.getTime();
            }
        }
        return time;
    }

    public static String padTwoDigits(int value) {
        // Pads values below 10 to two characters, e.g. 7 becomes "07" and 12 stays "12".
        return (value < 10) ? "0" + value : "" + value;
    }

    /**
     * @param seconds unix ts
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String formatSecondsAsDateTime(long seconds) {
        DateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Seconds are scaled to milliseconds before formatting in the local zone.
        Date date = new Date(seconds * 1000);
        return dateFmt.format(date);
    }

    public static String formatTimestampDateTime(long milliseconds) {
        // Timestamp extends Date, so SimpleDateFormat formats it like any Date; the input is
        // milliseconds, unlike formatTimestampSecondsDateTime.
        Timestamp timestamp = new Timestamp(milliseconds);

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(timestamp);
    }

    public static String formatTimestampDate(long milliseconds) {
        Timestamp timestamp = new Timestamp(milliseconds);

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(timestamp);
    }

    public static String formatTimestampSecondsDateTime(long sec) {
        Timestamp timestamp = new Timestamp(sec * 1000);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(timestamp);
    }
}
