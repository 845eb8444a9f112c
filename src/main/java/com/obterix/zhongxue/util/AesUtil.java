/*
 * Decrypts Base64 text with the RC4 stream cipher under a string key: decryptBase64Rc4 decodes the
 * text and converts the result, and rc4Crypt does the byte work.
 */
package com.obterix.zhongxue.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class AesUtil {
	// Base64解码后用RC4解密，结果按UTF-8转为字符串
	public static String decryptBase64Rc4(String paraData, String paraKey) {
		// This is returned empty if the UTF-8 charset is unavailable.
		String p = new String();
		try 
		{
			byte[] decodeData = Base64.decode(paraData, Base64.DEFAULT);
			byte[] pt = rc4Crypt(decodeData, paraKey);
			p = new String(pt, "UTF-8");
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return p;
	}
	
	private static byte[] rc4Crypt(byte[] paraData, String paraRc4Key)
	{
		char ltSend[] = new char[paraData.length];
		
		char ch1[] = new char[256];
		char s[] = new char[256];
		int i, j, ch2, f;
		for(i = 0; i < 256; i++)
		{
			s[i] = (char)i;
			// The key repeats across all 256 slots, so key "ab" gives a,b,a,b and so on; an empty
			// key throws ArithmeticException from modulo by zero.
			ch1[i] = paraRc4Key.charAt(i % (paraRc4Key.length()));
		}
		    
		j = 0;
		for(i = 0; i < 256; i++)
		{
			j = (j + s[i] +  ch1[i]) % 256;
			f = s[i];
		    s[i] = s[j];
		    s[j] = (char) f;
		}
		    
		    
		ch2 = i = j = 0;
		for( f = 0; f < ltSend.length; f++)
		{
			i = ( i + 1) % 256;
			j = (j + s[i]) % 256;
			    
			ch2 = s[i];
			s[i] = s[j];
			s[j] = (char) ch2;
			ch2 = (s[i] + s[j]) % 256;
			    
			// XOR with the keystream; the byte cast below keeps only the low 8 bits, so sign
			// extension of negative data bytes has no effect.
			ltSend[f] = (char) (s[ch2] ^ paraData[f]);
		}
		
		byte[] ret = new byte[paraData.length];
		
		for(int i2 = 0; i2 < ret.length; i2++)
			ret[i2] = (byte)ltSend[i2];
		
		return ret;
	}
}
