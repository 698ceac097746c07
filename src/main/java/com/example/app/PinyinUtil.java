/*
 * Converts Chinese text to pinyin with pinyin4j. toPinyin gives full lowercase syllables without
 * tones. toPinyinInitials gives the uppercase first letter of each character's syllable. For a
 * character with several readings, both take the first reading the library returns.
 */
package com.example.app;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音转换相关方法
 * 
 */
public class PinyinUtil {

	/**
	 * 中文转全拼
	 * @param text 要转换的文本
	 * @return 全拼，首字符不是汉字、字母或下划线时为空字符串
	 */
	public static String toPinyin(String text) {
		
		HanyuPinyinOutputFormat hanyuPinyinOutputFormat = new HanyuPinyinOutputFormat();
		
		hanyuPinyinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		
		hanyuPinyinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		
		//设置拼音中的“V”
		hanyuPinyinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		
		// Only the first character is tested against this pattern. It must be an ideograph in
		// U+4E00–U+9FA5, an ASCII letter or an underscore. So "北京" and "abc" pass, while "1路" or "
		// 北京" return "".
		String reg = "^[\u4e00-\u9fa5A-Za-z_]+$";
		
		// Empty input gives an empty first character, which the + in the pattern cannot match, so
		// "" is returned.
		String firstChar = text.length() > 0 ? text.substring(0, 1) : "";
		
		// 创建Pattern
		Pattern pattern = Pattern.compile(reg);
		
		Matcher matcher = pattern.matcher(firstChar);
	
		if(matcher.find()){
		
			// trim runs only after the check, so trailing spaces are dropped from the output. A
			// leading space never reaches this point.
			char[] input = text.trim().toCharArray();		
			
			String output = "";
			
			try{
				
				for (char c : input) {
					
					// Only ideographs in the same range are looked up. Letters, digits and
					// punctuation are appended as they are, e.g. "北京2" becomes "beijing2".
					if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
						
						String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, hanyuPinyinOutputFormat);
						
						// Only the first reading is kept, so a character with several
						// pronunciations always contributes its first listed one.
						output += pinyins[0];
					
					} else
						output += Character.toString(c);
				}
						
			}catch(BadHanyuPinyinOutputFormatCombination formatCombination){
				
				// If the format combination is rejected, whatever output was built before the
				// failure is still returned.
				formatCombination.printStackTrace();
			}
		
		   return output;
		}
		
		    return "";
	}
	
	public static String toPinyinInitials(String text) {

		char[] chars = text.toCharArray();
		
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);

		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		String initials = "";
		
		for (int i = 0; i < chars.length; i++) {

			// Any char above 128 is sent to the lookup, not just ideographs. If no reading is
			// found, indexing the result throws, the generic catch swallows it, and that character
			// is left out.
			if (chars[i] > 128) {

				try {

					String pinyin = PinyinHelper.toHanyuPinyinStringArray(
							chars[i], defaultFormat)[0];
					
					// Only the first letter of the first reading is kept, e.g. "北京" gives "BJ" and
					// "K1" stays "K1".
					initials += pinyin.charAt(0);
				} catch (BadHanyuPinyinOutputFormatCombination e) {

					e.printStackTrace();

				} catch (Exception ec) {
				
				}

			} else {

				// ASCII characters, including lowercase letters and digits, are copied without any
				// case change.
				initials += chars[i];

			}

		}

		return initials;

	}
}
