package crypto;

import org.junit.Test;

public class RsaKeysTest {

    @Test
    public void keyRoundTripRunsOnTheStandardProviders() throws Exception {
        RsaKeys.testKeyRoundTrip();
    }
}
