/*
 * Converts strings to and from Base64 text using DES in CBC mode with PKCS5 padding, taking the
 * key and IV as strings whose default-charset bytes are used. decrypt uses the whole key string,
 * while encrypt uses only characters 4 to 11 of it. The same key argument therefore does not give
 * the same DES key in both directions. Neither method throws; failures come back as a returned
 * string.
 */
package com.example.app;

import it.sauronsoftware.base64.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {  

	//des算法的密钥
	private static String defaultKey = "YOUR_DEFAULT_KEY";  

	/** 
	 * 解密 
	 */  
	public static String decrypt(String str, String key, String iv) {  
		try {  
			//iv加密向量
			IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());  

			//加密的密钥
			SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes()));

			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec); 

			byte[] decryptedDataBytes = cipher.doFinal(Base64.decode(str.getBytes()));
			String decryptedData = new String(decryptedDataBytes,"UTF8");

			return decryptedData;
		} catch (Exception e) {
			// On any failure the exception's toString text is returned in place of the plaintext,
			// so the caller gets a string in both cases.
			return e.toString();
		}
	}



	/** 
	 * 加密 
	 */  
	public static String encrypt(String value,String key,String iv) {  
		String desKey="";
		try {  
			//取密钥的第5到12位
			desKey=key.substring(4, 12);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); 

			//iv加密向量
			IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());  

			//加密的密钥
			SecretKey secretKey=SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(desKey.getBytes()));  

			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);  

			byte[] encryptedData = cipher.doFinal(value.getBytes());  

			String encryptedText = new String(Base64.encode(encryptedData));

			return encryptedText;

		} catch (Exception e) {  
			// Failure yields an empty string here, whereas decrypt returns the exception text.
			return "";
		}  

	}  

}
