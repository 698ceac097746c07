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
		
		String reg = "^[\u4e00-\u9fa5A-Za-z_]+$";
		
		String reText = text.length() > 0 ? text.substring(0, 1) : "";
		
		// 创建Pattern
		Pattern re = Pattern.compile(reg);
		
		Matcher matcher = re.matcher(reText);
	
		if(matcher.find()){
		
			char[] input = text.trim().toCharArray();		
			
			String output = "";
			
			try{
				
				for (char curchar : input) {
					
					java.lang.Character c = new java.lang.Character(curchar);
					
					if (java.lang.Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
						
						String[] temp = PinyinHelper.toHanyuPinyinStringArray(c, hanyuPinyinOutputFormat);
						
						output += temp[0];
					
					} else
						output += java.lang.Character.toString(c);
				}
						
			}catch(BadHanyuPinyinOutputFormatCombination formatCombination){
				
				formatCombination.printStackTrace();
			}
		
		   return output;
		}
		
		    return "";
	}
	
	public static String toPinyinInitials(String text) {

		char[] char_text = text.toCharArray();
		
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);

		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		String Initials = "";
		
		for (int i = 0; i < char_text.length; i++) {

			if (char_text[i] > 128) {

				try {

					String strPy = PinyinHelper.toHanyuPinyinStringArray(
							char_text[i], defaultFormat)[0];
					
					Initials += strPy.charAt(0);
				} catch (BadHanyuPinyinOutputFormatCombination e) {

					e.printStackTrace();

				} catch (Exception ec) {
				
				}

			} else {

				Initials += char_text[i];

			}

		}

		return Initials;

	}
}
