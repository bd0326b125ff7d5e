/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding and carries the result as
 * Base64 text. There are two families that cannot read each other's output. aesEncrypt/aesDecrypt
 * with an explicit key use the fixed sAesIv and unpadded Base64. encrypt/decrypt draw a random
 * 16-byte IV on each call and put it in front of the ciphertext. The one-argument
 * aesEncrypt/aesDecrypt pass TOKEN_KEY to encrypt/decrypt. Every method catches its own exceptions
 * and prints them. The encrypt paths that fail return null (aesEncrypt) or the cleartext
 * (encrypt), and the decrypt paths return the input unchanged.
 */
package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
	//token的密钥
	private static final String TOKEN_KEY = "YOUR_TOKEN_KEY";
	private static final String KEY = "YOUR_KEY";

	public static String aesEncrypt(String sSrc){
        return encrypt(sSrc, TOKEN_KEY);
    }

    public static String aesDecrypt(String sSrc){
        return decrypt(sSrc, TOKEN_KEY);
    }

	private static byte[] sAesIv = new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
			0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08};

    public static String aesEncrypt(String sSrc , String keyString){
    	try {

			AlgorithmParameterSpec iv = new IvParameterSpec(sAesIv);
			// The UTF-8 key bytes are the AES key itself, so they must be 16, 24 or 32 bytes long.
			// Any other length makes init throw, and the method then returns null.
			SecretKeySpec skeySpec = new SecretKeySpec(keyString.getBytes("utf-8"), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

			// The plaintext bytes use the platform default charset, and aesDecrypt rebuilds the
			// string with that same default. A round trip only matches when both ends share that
			// default.
			byte[] encrypted = cipher.doFinal(sSrc.getBytes());
            // NO_PADDING drops the trailing '=' and NO_WRAP drops line breaks. aesDecrypt must
            // decode with the same flags.
            return new String(Base64.encode(
                    encrypted,Base64.NO_PADDING | Base64.NO_WRAP)
            );
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }  

    public static String aesDecrypt(String sSrc , String keyString){
        try {
	        byte[] encrypted = Base64.decode(sSrc.getBytes("utf-8"), Base64.NO_PADDING | Base64.NO_WRAP);
			AlgorithmParameterSpec iv = new IvParameterSpec(sAesIv);
			SecretKeySpec skeySpec = new SecretKeySpec(keyString.getBytes(),"AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

	        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

			byte[] original = cipher.doFinal(encrypted);
	        return new String(original);

		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, including input that is not Base64 or a wrong key, the input comes
			// back as is. Callers cannot tell a failed decryption from a string that was never
			// encrypted.
			return sSrc;
		}
    }

	public static String encrypt(String cleartext, String seed) {

		try {
			// 采用SecureRandom随机生成128位的iv，即16字节的数据
			byte[] iv = new byte[16];
			SecureRandom random = new SecureRandom();
			// Because a fresh IV is drawn on every call, encrypting the same cleartext twice gives
			// different output. decrypt can only recover it because the IV travels with the data.
			random.nextBytes(iv);

			byte[] rawKey = seed.getBytes("utf-8");

			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
			final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");


			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
			byte[] result = cipher.doFinal(cleartext.getBytes("utf-8"));

			// The output is the IV followed by the ciphertext. For example, a 5-byte cleartext
			// pads to 16 bytes, which makes 32 bytes in total and 44 Base64 characters, since
			// padding is kept here.
			return Base64.encodeToString(getCombinedArray(iv, result), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return cleartext;
		}

	}

	public static String decrypt(String sSrc, String key) {
		try {
			// iv和加密数据都被Base64编码过，需要解码
			byte[] src = Base64.decode(sSrc, Base64.NO_WRAP);

			// 取出iv，取前16个字节
			byte[] iv = Arrays.copyOfRange(src, 0, 16);

			// 取出加密数据
			byte[] encryptedBytes = Arrays.copyOfRange(src, 16, src.length);


			Key keySpec = new SecretKeySpec(key.getBytes("utf-8"), "AES");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);

			byte[] result = cipher.doFinal(encryptedBytes);

			return new String(result, "utf-8");

		} catch (Exception e) {
			e.printStackTrace();
			// As in aesDecrypt, a failure returns the input unchanged rather than null.
			return sSrc;
		}
	}
	//获取拼接后的数组
	private static byte[] getCombinedArray(byte[] one, byte[] two) {
		// Bytes from one fill the first one.length slots and two follows. For example, a 16-byte
		// IV and 16 bytes of ciphertext give slots 0–15 from one and slots 16–31 from two[i - 16].
		byte[] combined = new byte[one.length + two.length];
		for (int i = 0; i < combined.length; ++i) {
			combined[i] = i < one.length ? one[i] : two[i - one.length];
		}
		return combined;
	}
}
