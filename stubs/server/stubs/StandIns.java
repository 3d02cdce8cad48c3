/*
 * Starts every stand-in server of stubs/server on this machine, on its default port: the wallet back end
 * (with its file upload socket), the TSM server, the identity server, the merchants' H5 pages and the band
 * module's H5 package. The start command's default settings (pom.xml, app.settings) point the app at them.
 * -Dtl.identity.partner=PTYCD,APPID registers that partner channel and its key at the identity server.
 * Run: mvn -q test-compile exec:exec@standins
 */
package stubs;

import stubs.bandh5.BandH5Server;
import stubs.h5.H5Server;
import stubs.identity.IdentityServer;
import stubs.tsm.TsmServer;
import stubs.wallet.WalletServer;

public class StandIns {
    public static void main(String[] args) throws InterruptedException {
        WalletServer wallet = WalletServer.start(WalletServer.DEFAULT_PORT, WalletServer.DEFAULT_UPLOAD_PORT);
        System.out.println("wallet back end  http://127.0.0.1:" + wallet.port() + "/apmp/mobile.action, upload port " + wallet.uploadPort());
        System.out.println("TSM server       http://127.0.0.1:" + TsmServer.start(TsmServer.DEFAULT_PORT).port());
        IdentityServer identity = IdentityServer.start(IdentityServer.DEFAULT_PORT);
        String[] partner = System.getProperty("tl.identity.partner", "").split(",");
        if (partner.length == 2) {
            identity.addPartner(partner[0], partner[1]);
        }
        System.out.println("identity server  http://127.0.0.1:" + identity.port() + (partner.length == 2 ? ", partner " + partner[0] : ""));
        System.out.println("H5 pages         http://127.0.0.1:" + H5Server.start(H5Server.DEFAULT_PORT).port());
        System.out.println("band H5 package  http://127.0.0.1:" + BandH5Server.start(BandH5Server.DEFAULT_PORT).port());
        Thread.currentThread().join();
    }
}
