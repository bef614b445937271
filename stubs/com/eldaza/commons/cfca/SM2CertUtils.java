package com.eldaza.commons.cfca;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

/**
 * Stand-in for the maker's SM2 certificate helper, by BouncyCastle.
 */
public class SM2CertUtils {

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    /**
     * The signer's subject DN, CN first ("CN=.., OU=.., O=.., C=..").
     */
    public static String getDNFromSignData(byte[] signData) throws Exception {
        CMSSignedData signed = new CMSSignedData(Base64.decode(signData));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates()
                .getMatches(signer.getSID()).iterator().next();
        return new X500Principal(cert.getSubject().getEncoded()).toString();
    }

    /**
     * Reads a DER or PEM certificate; its getSubjectDN() prints in the encoded order (C first).
     */
    public static X509Certificate getX509CertFromCer(byte[] cer) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509", PROVIDER)
                .generateCertificate(new ByteArrayInputStream(cer));
    }
}
