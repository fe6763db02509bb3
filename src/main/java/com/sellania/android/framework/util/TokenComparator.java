/*
 * Orders strings by pinyin spelling, so Chinese characters sort as Latin letters next to ASCII
 * text. formatToken writes each Han character as uppercase, toneless pinyin and lowercases A–Z;
 * compare formats both sides and then compares them without regard to case.
 */
package com.sellania.android.framework.util;

import android.util.Log;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class TokenComparator implements Comparator<String> {

	/**
	 * Shared by all instances and built by the first constructor call; formatToken reads it, and
	 * it exists only after a TokenComparator has been constructed.
	 */
	private static HanyuPinyinOutputFormat pinyinOutputFormat = null;

	public TokenComparator() {
		if (pinyinOutputFormat == null){
			pinyinOutputFormat = new HanyuPinyinOutputFormat();
			pinyinOutputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			pinyinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			// WITH_V writes ü as v.
			pinyinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		}
	}

	public static String formatToken(String token){
		try {
			StringBuilder result = new StringBuilder();
			for(int i=0;i<token.length();i++){
				char ch = token.charAt(i);
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(ch,
						pinyinOutputFormat);
				if (pinyin != null) {
					// A character with several readings contributes all of them, one after
					// another.
					for(String vchar:pinyin){
						result.append(vchar);
					}
				} else if(ch>='A'&& ch<='Z'){
					// Adding 32 maps A–Z to a–z.
					result.append((char)(ch+32));
				}else{
					result.append(ch);
				}
			}
			token = result.toString();
		} catch (BadHanyuPinyinOutputFormatCombination Err) {
			Log.d("TokenComparator", "formatToken", Err);
		}
		return token;
	}

	@Override
	public int compare(String left, String right) {
		// Any failure, such as a null argument throwing in formatToken, leaves 0, so the pair
		// counts as equal.
		int retval = 0;
		try{
		left=formatToken(left);
		right=formatToken(right);
		// Case is ignored, so uppercase pinyin and lowercased ASCII compare on letters alone.
		retval = left.compareToIgnoreCase(right);
		}catch(Exception Err){
			Log.d("TokenComparator", "compare", Err);
		}
		return retval;
	}

}
