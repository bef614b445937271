/*
 * Signs with the first alias of a PKCS#12 store and checks Base64 detached CMS signatures through
 * the Session's provider. verify checks each signer only against the certificate embedded in the
 * signature data, and returns false when there are no signers.
 */
package com.eldaza.commons.cfca;

import cfca.sadk.lib.crypto.Session;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;

/**
 * Stand-in for the maker's CFCA signing helper: SM2/SM3 detached CMS signatures by BouncyCastle, given as
 * Base64 text with the signer's certificate inside.
 */
public class SignVerUtils {

    /**
     * Signs data with the key and certificate of a PKCS#12 store.
     */
    public static byte[] signature(byte[] pfx, String password, byte[] data, Session session) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", session.getProvider());
        store.load(new ByteArrayInputStream(pfx), password.toCharArray());
        String alias = store.aliases().nextElement();
        PrivateKey key = (PrivateKey) store.getKey(alias, password.toCharArray());
        X509Certificate cert = (X509Certificate) store.getCertificate(alias);
        ContentSigner signer = new JcaContentSignerBuilder("SM3withSM2").setProvider(session.getProvider()).build(key);
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(session.getProvider()).build()).build(signer, cert));
        generator.addCertificate(new JcaX509CertificateHolder(cert));
        return Base64.encode(generator.generate(new CMSProcessableByteArray(data), false).getEncoded());
    }

    /**
     * True when every signer of signData signed source with the certificate it carries.
     */
    public static boolean verify(byte[] source, byte[] signData, Session session) throws Exception {
        CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(source), Base64.decode(signData));
        boolean verified = false;
        for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
            X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates()
                    .getMatches(signer.getSID()).iterator().next();
            try {
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(session.getProvider()).build(cert))) {
                    return false;
                }
            } catch (CMSSignerDigestMismatchException e) {
                return false;
            }
            verified = true;
        }
        return verified;
    }
}
