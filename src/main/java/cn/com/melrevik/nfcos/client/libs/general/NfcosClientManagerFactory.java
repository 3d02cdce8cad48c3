/*
 * Creates the client manager as an NfcosClientManagerImpl, but returns null instead if that
 * constructor throws GeneralRuntimeException; any other runtime exception reaches the caller.
 */
package cn.com.melrevik.nfcos.client.libs.general;

import cn.com.melrevik.nfcos.client.libs.general.impl.NfcosClientManagerImpl;

public class NfcosClientManagerFactory {
    public static NfcosClientManager getNfcosClientManager () {
        NfcosClientManagerImpl nfcosClientManagerImpl = null;
        try {
            nfcosClientManagerImpl = new NfcosClientManagerImpl();
        } catch (GeneralRuntimeException e) {
        }
        return nfcosClientManagerImpl;
    }
}
