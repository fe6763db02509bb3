/*
 * Process-wide holder of merchant RSA keys. sign rebuilds the PKCS#8 private key from the stored
 * Base64 text on every call, so setPrivateKey has to be called before sign.
 */
package tv.huan.org.framework.httpCall.security.signature;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/*
 * @description 商户 RSA 签名（SHA1withRSA），密钥为 Base64 编码；结果为 Base64 字符串
 */
public class Signature {

	private static Signature mSignature = new Signature();

	private String publicKey, privateKey;

	public static Signature getInstance() {
		return mSignature;
	}

	private Signature() {}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String sign(String data) throws Exception {
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
		// a wrapped key still decodes. A null privateKey makes decode throw, and sign passes that
		// exception on.
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey)));
		java.security.Signature signature = java.security.Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		// The data is signed as its UTF-8 bytes, so the verifier must use the same encoding.
		signature.update(data.getBytes("UTF-8"));
		// The standard encoder gives one line with padding and no line breaks.
		return Base64.getEncoder().encodeToString(signature.sign());
	}
}
