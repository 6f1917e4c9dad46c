/*
 * Symmetric DES helper in which one object holds its key in mKey. Strings become UTF-8 bytes, go
 * through DES in ECB mode with no padding, and travel as Base64 text, and decryption runs the same
 * steps in reverse. setKey must fix the key from the first 8 characters before any cipher call.
 * Every failure is printed and turned into a null result instead of being thrown.
 */
package com.torrono.imusic.kalaok.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
* \~chinese 对称加密解密工具.
*/
public class DES
{
// 加解密统一使用的编码方式
	private final static String encoding = "UTF-8";
	/**
	 * Stays null until a key of at least 8 characters is set. Both cipher methods read it on every
	 * call.
	 */
	private SecretKeySpec mKey = null;
	
	/**
	* \~chinese 无参构造,默认密钥
	*/
	public DES()
	{
		setKey( "01234567" );
	}

	/**
	* \~english Constructors with parameters
	* 
	* \~chinese 构造带参数,密钥=strKey
	* @param strKey 密钥,可以传入任意长度的字符串,底层会自动截取8位
	*/
	public DES(String strKey)
	{
		setKey(strKey);
	}
		
	/**
	* \~english Sets the new key. Only the first 8 characters are used;
	* a shorter key leaves the previous key unchanged.
	* <p><b>Note</b>: This method is not thread safe</p>
	* 
	* \~chinese 设置新的密钥,只使用前8位;不足8位时密钥不变.
	 * <p><b>注意</b>:此方法非线程安全</p>
	* @param strKey  密钥,可以传入任意长度的字符串,底层会自动截取8位
	*/
	public void setKey(String strKey)
	{
		if ( strKey == null )
			return;

		try
		{
			strKey = strKey.substring( 0, 8 );
			// The key bytes come from the platform default charset, unlike the fixed UTF-8 used
			// for the data.
			mKey = new SecretKeySpec( strKey.getBytes(), "DES" );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	* \~english DES-encrypts the string and returns it base64 encoded
	* 
	* \~chinese 对指定待加密字符串strMing 进行DES加密并转为base64
	* @param strMing 待加密的铭文
	* @return 返回加密后的字符串
	*/
		
	public String getEncBase64String(String strMing) 
	{
		String strMi = null;
		try
		{
			// With no padding, the UTF-8 bytes must be a multiple of 8 long. "abcdefgh" (8 bytes)
			// encrypts; "abc" (3 bytes) makes doFinal fail, and the method returns null. A null
			// input also ends in null.
			byte[] byteMing = strMing.getBytes(encoding);
			// Base64.DEFAULT breaks lines every 76 characters and ends the text with a newline,
			// and decoding with the same flag accepts that form.
			strMi = Base64.encodeToString( getEncCode(byteMing), Base64.DEFAULT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
		return strMi;   
	}

	/**
	* \~english Decodes the base64 string and DES-decrypts it
	* 
	* \~chinese 对指定待解密字符串strMi 进行base64解码并DES解密
	* @param strMi 待解密的密文
	* @return 返回解密后的字符串
	*/
	public String getDesBase64String(String strMi)
	{
		String strMing = null;
		try
		{
			byte[] byteMi = Base64.decode(strMi, Base64.DEFAULT);
			byte[] byteMing = getDesCode(byteMi);
			// Nothing is unpadded, so the string holds every decrypted byte, and invalid UTF-8
			// sequences become replacement characters.
			strMing = new String(byteMing, encoding);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return strMing;
	}

	private byte[] getEncCode(byte[] byteS) 
	{
		byte[] byteFina = null;
		Cipher cipher;		
		try
		{
			// A new Cipher is built on each call, so no cipher state is shared between calls; only
			// mKey is.
			cipher = Cipher.getInstance("DES/ECB/NOPadding");
			cipher.init(Cipher.ENCRYPT_MODE, mKey);
			byteFina = cipher.doFinal(byteS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return byteFina;
	}

	private byte[] getDesCode(byte[] byteD) 
	{
		Cipher cipher;
		byte[] byteFina = null;
		
		try
		{
			cipher = Cipher.getInstance("DES/ECB/NOPadding");
			cipher.init(Cipher.DECRYPT_MODE, mKey);
			byteFina = cipher.doFinal(byteD);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return byteFina;
	}

}
