/*
 * Registers BouncyCastle once. deviceType and param do nothing here; deviceType only appears in
 * the error message.
 */
package cfca.sadk.lib.crypto;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for CFCA's JCrypto: readies BouncyCastle as the software crypto library and opens sessions on it.
 */
public class JCrypto {

    private static final JCrypto INSTANCE = new JCrypto();

    public static JCrypto getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(String deviceType, Object param) {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public Session openSession(String deviceType) {
        Provider provider = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
        if (provider == null) {
            throw new IllegalStateException("JCrypto not initialized: " + deviceType);
        }
        return new Session(provider);
    }
}
