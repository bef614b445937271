/*
 * Only the key is used: iv is ignored, since ECB takes none, and hexString picks between Hex
 * decoding and UTF-8 key bytes.
 */
package com.eldaza.commons.security.cipher.sm;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * Stand-in for the maker's SM4 helper: SM4/ECB/PKCS5Padding by BouncyCastle, text as UTF-8, ciphertext as Base64.
 */
public class SM4Utils {

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    private final byte[] key;

    public SM4Utils(String secretKey, String iv, boolean hexString) {
        this.key = hexString ? Hex.decode(secretKey) : secretKey.getBytes(StandardCharsets.UTF_8);
    }

    public String encryptData_ECB(String plainText) {
        byte[] data = cipher(Cipher.ENCRYPT_MODE, plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(data);
    }

    public String decryptData_ECB(String cipherText) {
        byte[] data = cipher(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(cipherText));
        return new String(data, StandardCharsets.UTF_8);
    }

    private byte[] cipher(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", PROVIDER);
            cipher.init(mode, new SecretKeySpec(key, "SM4"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("SM4 failed", e);
        }
    }
}
