/*
 * Signs and verifies text with SHA1withRSA. sign takes a Base64 PKCS#8 private key and returns a
 * Base64 signature; verify takes a Base64 X.509 public key. Both encode the content as UTF-8 and
 * wrap any failure, from decoding the key to signing, in an SDKError.
 */
package cn.uc.paysdk.lib.crypto;

import android.util.Base64;

import cn.uc.paysdk.face.commons.SDKError;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA签名与验签（SHA1withRSA，密钥与签名均为Base64）
 */
public class RsaUtil {
    private static final String SIGN_ALGORITHM = "SHA1withRSA";

    /**
     * 用私钥（PKCS#8）对内容（UTF-8）签名
     */
    public static String sign(String content, String privateKey) throws SDKError {
        try {
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line with no newlines, so it can be placed in a
            // parameter as it is.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new SDKError("RSA sign failed: " + e.getMessage());
        }
    }

    /**
     * 用公钥（X.509）校验内容（UTF-8）的签名
     */
    public static boolean verify(String content, String sign, String publicKey) throws SDKError {
        try {
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            signature.update(content.getBytes("UTF-8"));
            // A signature that does not match returns false; decoding or key errors throw an
            // SDKError instead.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            throw new SDKError("RSA verify failed: " + e.getMessage());
        }
    }
}
