/*
 * Converts a string to uppercase, toneless pinyin using pinyin4j. Whitespace is dropped and other
 * characters outside the Chinese range pass through unchanged, so "张 三1" becomes "ZHANGSAN1".
 */
package com.zenrevo.welcome.util;

public class PinyinUtils {
  /**
   * 把中文转换成拼音
   * @param hanzi
   * 要转拼音的中文
   * @return 转化好的拼音
   */
  public static String toPinyin(String hanzi) {
    // 拼音的格式
    net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
    format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
    format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
    StringBuilder sb = new StringBuilder();

    // 把中文转换成字符数组
    char[] charArray = hanzi.toCharArray();
    for (int i = 0; i < charArray.length; i++) {
      char c = charArray[i];

      if (Character.isWhitespace(c)) {
        // 如果是空格跳过
        continue;
      }

      // 判断c是否汉字
      if (c >= 19968 && c <= 40869) {
        // The range is U+4E00 to U+9FA5. py starts empty, so a format exception appends nothing,
        // while a null library result keeps the original character.
        String py = "";
        try {
          // 获取拼音的字符数组中的第一个
          String[] pys = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
          // A character with several readings contributes only its first.
          py = pys != null ? pys[0] : String.valueOf(c);
          // 拼接成字符串
          sb.append(py);
        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
          e.printStackTrace();
          sb.append(py);
        }
      } else {
        // 字母或者数字
        sb.append(c);
      }
    }
    // 转换成字符串返回
    return sb.toString();
  }
}
