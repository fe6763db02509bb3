/*
 * Computes lowercase hexadecimal MD5 digests of UTF-8 text through one shared instance. A keyed
 * variant appends the key to the data before hashing. The nested DigestUtils does the hashing and
 * hex formatting for both the instance methods and its own static md5Hex.
 */
package tv.huan.sdk.pay2.server;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * @description MD5 摘要：encode 为小写十六进制 MD5，encodeByCustom 为带密钥的摘要（md5n）
 */
public class MD5Encrypt {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static MD5Encrypt mD5Encrypt = new MD5Encrypt();

	public static MD5Encrypt getInstance() {
		return mD5Encrypt;
	}

	private MD5Encrypt() {}

	public String encode(String data) throws UnsupportedEncodingException {
		return DigestUtils.hex(data.getBytes("UTF-8"));
	}

	/*
	 * 带密钥的摘要：MD5(data + "&key=" + key)
	 */
	public String encodeByCustom(String data, String key) throws UnsupportedEncodingException {
		// For example, data "a=1" with key "k" hashes the string "a=1&key=k".
		return encode(data + "&key=" + key);
	}

	public static class DigestUtils {

		public static String md5Hex(String data) {
			return hex(data.getBytes(StandardCharsets.UTF_8));
		}

		static String hex(byte[] bytes) {
			try {
				byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
				StringBuilder sb = new StringBuilder();
				for (byte b : digest) {
					// OR-ing with 0x100 makes every byte print as three hex digits, and
					// substring(1) drops the leading 1 so each byte keeps two digits. For example,
					// 0x0A becomes 0x10A, then "10a", then "0a".
					sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
				}
				return sb.toString();
			} catch (NoSuchAlgorithmException e) {
				// Every Java platform must provide MD5, so this is wrapped as unchecked and not
				// declared.
				throw new IllegalStateException(e);
			}
		}
	}
}
