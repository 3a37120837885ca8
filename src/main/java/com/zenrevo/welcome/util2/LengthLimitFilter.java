/*
 * Rejects any insertion that contains the listed punctuation or is a lone backslash, and caps the
 * text at 30 units, counting ASCII characters as one and others as two.
 */
package com.zenrevo.welcome.util2;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LengthLimitFilter implements InputFilter {
	private int maxLength = 30;

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// 带样式的输入同样需要检查
		{

			String regEx = "[/#?!~^*;:”|%$(){}=#<>,+‘&¥€£•\"']";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(source.toString());
			if (m.find())
				return "";

			if(source.equals("\\"))
				return "";
		
		
		}

		int dp = 0;
		int i = 0;
		// 计算原始字符串已占用的长度，被替换的 dstart..dend 部分不计入
		while (dp <= maxLength && i < dest.length()) {
			char c = dest.charAt(i);
			if (i < dstart || i >= dend)
				dp += c < 128 ? 1 : 2;

			i++;
		}
		// 如果原始字符串长度已超出最大长度，则不插入
		if (dp > maxLength)
			return "";

		int cp = 0;
		int j = 0;

		while (dp <= maxLength && j < source.length()) {
			char c = source.charAt(j);
			if (c < 128)
				dp += 1;
			else
				dp += 2;

			cp = j + 1;

			j++;
		}

		// The loop stops after the first character that overflows, so dropping it keeps the rest;
		// e.g. with 29 units used, typing a two-unit character gives 31 and cp falls to 0.
		if (dp > maxLength)
			cp--;

		if (source.length() > 0)
			return source.subSequence(0, cp);

		return null;
	}

}
