package com.eldaza.commons.security.cipher.sm;

/**
 * Stand-in for the maker's SM3 digest: BouncyCastle's SM3.
 */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest {
}
