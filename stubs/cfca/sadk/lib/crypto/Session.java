package cfca.sadk.lib.crypto;

import java.security.Provider;

/**
 * Stand-in for CFCA's crypto Session: carries the software provider (BouncyCastle) the helpers sign with.
 */
public class Session {

    private final Provider provider;

    Session(Provider provider) {
        this.provider = provider;
    }

    public Provider getProvider() {
        return provider;
    }
}
