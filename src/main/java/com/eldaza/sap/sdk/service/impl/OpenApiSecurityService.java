/*
 * Computes SM3 hex digests of strings (with an app code appended) and of byte arrays, and encrypts
 * or decrypts with SM4 in ECB mode under a 16-character key derived from an app code. It also
 * signs data with a certificate, verifies signatures, and checks whether a signature's DN matches
 * a certificate's DN. Signing and verification share one crypto session, which is opened on first
 * use and then reused. Failures in signing, verification, DN checks and UTF-8 encoding are logged
 * and rethrown as SdkException, each with its own error code.
 */
package com.eldaza.sap.sdk.service.impl;

import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;

import com.eldaza.commons.cfca.SM2CertUtils;
import com.eldaza.commons.cfca.SignVerUtils;
import com.eldaza.commons.security.cipher.sm.SM3Digest;
import com.eldaza.commons.security.cipher.sm.SM4Utils;
import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.tools.StringUtils;
import com.eldaza.sap.sdk.type.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 安全服务
 *
 **/
public class OpenApiSecurityService {

    private final static Logger log = LoggerFactory.getLogger(OpenApiSecurityService.class);

    /**
     * Cached crypto session: null until getSession first runs, then reused by every later signing
     * or verification call.
     */
    private Session session;

    private Session getSession() throws Exception {
        // The library is initialized only once, on the call that finds no cached session.
        if(session != null) return session;
        JCrypto.getInstance().initialize("JSOFT_LIB", null);
        session=JCrypto.getInstance().openSession("JSOFT_LIB");
        return session;
    }

    /**
     * 摘要签名接口
     * @param data 待签名数据
     * @param appcode 拼接在数据后的应用码
     * @return sm3摘要的十六进制串
     */
    public String signature(String data, String appcode) {
        try {
            // The app code is appended to the data before hashing, so the same data with a
            // different app code gives a different digest.
            StringBuilder sb = new StringBuilder(data);
            sb.append(appcode);
            String signStr = sb.toString();
            // SM3 produces a 32-byte digest, so the hex result is always 64 characters long.
            byte result[] = new byte[32];
            byte[] bt = signStr.getBytes("UTF-8");
            SM3Digest sm3 = new SM3Digest();
            sm3.update(bt, 0, bt.length);
            sm3.doFinal(result, 0);
            String sign = new String(Hex.encode(result));
            return sign;
        } catch (UnsupportedEncodingException e) {
            log.error("该运行环境不支持UTF-8编码,请检查", e);
            throw new SdkException(ErrorCode.E0001,e);
        }

    }

    /**
     * 文件摘要(sm3摘要)
     * @param file 文件内容
     * @return sm3摘要的十六进制串
     */
    public String fileAbstract(byte[] file) {
        byte result[] = new byte[32];
        SM3Digest sm3 = new SM3Digest();
        // This is the same SM3 hashing as signature, but over raw bytes with nothing appended; a
        // null array is not caught here.
        sm3.update(file, 0, file.length);
        sm3.doFinal(result, 0);
        String sign = new String(Hex.encode(result));
        return sign;
    }

    /**
     * sm4 加密
     *
     * @param data
     *            待加密数据
     * @param appcode
     *            用于生成秘钥的应用码
     * @return 加密后的数据
     */
    public String encrypt(String data, String appcode) {
        // The same app code must be used to encrypt and decrypt, because it is the only input to
        // the key derivation.
        String tmpKey = this.secretKey(appcode);
        SM4Utils sm4 = new SM4Utils(tmpKey, null, false);
        return sm4.encryptData_ECB(data);
    }

    /**
     * sm4 解密
     *
     * @param data
     *            待解密数据
     * @param appcode
     *            用于生成秘钥的应用码
     * @return 解密后的数据
     */
    public String decrypt(String data, String appcode) {
        String tmpKey = this.secretKey(appcode);
        SM4Utils sm4 = new SM4Utils(tmpKey, null, false);
        return sm4.decryptData_ECB(data);
    }

    /**
     * 密钥转换为16位
     *
     * @param secretKey 原始密钥
     * @return 16位密钥
     */
    private String secretKey(String secretKey) {
        // Keys shorter than 32 characters are left-padded to 32 so that every odd index up to 31
        // exists; a null key fails here.
        if (secretKey.length() < 32) {
            secretKey = StringUtils.leftPad(secretKey, 32, "MA==");
        }
        StringBuilder sb = new StringBuilder(16);
        // take the characters at odd positions 1, 3, ..., 31
        for (int i = 1; i <= 16; i++) {
            // Maps i = 1..16 to indexes 1, 3, ..., 31. For a 40-character key, only its first 32
            // characters are read.
            int index = i * 2 - 1;
            sb.append(secretKey.charAt(index));
        }
        return sb.toString();
    }

    /**
     * 证书签名
     * @param data 待签名数据
     * @param sm2password 签名证书密码
     * @param sm2Cert 签名证书
     * @return 签名结果
     */
    public String cfcaSignature(String data,String sm2password,byte[] sm2Cert){
        try {
            // The data is signed as UTF-8 bytes with the certificate and password through the
            // shared session.
            byte[] signData = SignVerUtils.signature(sm2Cert,sm2password,data.getBytes(Charset.forName("UTF-8")),getSession());
            // The signature bytes are turned into text as UTF-8.
            return new String(signData,"UTF-8");
        } catch (Exception e) {
            log.error("组装证书签名异常",e);
            throw new SdkException(ErrorCode.E0002,e);
        }
    }

    /**
     * 证书验签
     * @param signData 签名后的数据
     * @param signResource 签名源文件
     * @return 验签是否通过
     */
    public boolean verify(String signData,String signResource){
        try {
            // The original text is passed first and the signature second. A failure during
            // verification raises E0003 rather than returning false.
            return SignVerUtils.verify(signResource.getBytes(Charset.forName("UTF-8")),signData.getBytes(Charset.forName("UTF-8")),getSession());
        } catch (Exception e) {
            log.error("证书验签异常",e);
            throw new SdkException(ErrorCode.E0003,e);
        }
    }

    /**
     * 校验证书DN和报文DN是否一致
     * @param signData 签名后的数据
     * @param cerResource 证书文件
     * @return 是否一致
     */
    public boolean verifyDn(String signData,byte[] cerResource){
        try {
            String signDn = SM2CertUtils.getDNFromSignData(signData.getBytes(Charset.forName("UTF-8")));
            // Normalizes the signature's DN so that its separators and attribute names match the
            // lower-case form built for the certificate below.
            signDn = signDn.replace("CN=","cn=").replace(", OU=",",ou=").replace(", O=",",o=").replace(", C=",",c=");
            X509Certificate x509Certificate = SM2CertUtils.getX509CertFromCer(cerResource);
            String dn = x509Certificate.getSubjectDN().getName();
            // Assumes at least five comma-separated components; fewer makes the indexing throw,
            // and that is wrapped as E0004.
            String[] dns = dn.split(",");
            String dn0 = dns[0].split("=")[1].trim();
            String dn1 = dns[1].split("=")[1].trim();
            String dn2 = dns[2].split("=")[1].trim();
            String dn3 = dns[3].split("=")[1].trim();
            String dn4 = dns[4].split("=")[1].trim();
            // The components are rebuilt in reverse order. For example, "C=X, O=Y, OU=A, OU=B,
            // CN=Z" becomes "cn=Z,ou=B,ou=A,o=Y,c=X".
            String certDn = new StringBuilder("cn=").append(dn4).append(",ou=").append(dn3).append(",ou=").append(dn2).append(",o=").append(dn1).append(",c=").append(dn0).toString();
            if(StringUtils.equals(signDn,certDn)){
                return true;
            }
            log.warn("证书关系不正确 报文dn[{}],证书dn [{}]",signDn,certDn);
            return false;
        } catch (Exception e) {
            log.error("证书dn异常",e);
            throw new SdkException(ErrorCode.E0004,e);
        }
    }
}
