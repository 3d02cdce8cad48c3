package cn.com.melrevik.nfcos.client.libs.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppStatus;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumTradeType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import stubs.card.SeCard;
import stubs.tsm.TsmServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NfcosClientManagerTest {
    private static final EnumCardAppType TRANSIT = EnumCardAppType.CARD_APP_TYPE_TRANSIT;

    private TsmServer tsm;
    private final SeCard card = new SeCard();
    private NfcosClientManager nfcos;
    private boolean loseCreditAnswer;

    /** The band's APDU channel, as TLBandService gives it, over the card stand-in. */
    private final ApduExternalHandler band = new ApduExternalHandler() {
        private boolean connected;

        @Override public boolean connect() { connected = true; return true; }
        @Override public void disConnect() { connected = false; }
        @Override public boolean isConnect() { return connected; }

        @Override
        public byte[] handle(byte[] apdu) {
            byte[] response = card.transmit(apdu);
            return loseCreditAnswer && apdu[1] == 0x52 ? null : response;
        }
    };

    @Before
    public void setUp() {
        tsm = TsmServer.start(0);
        System.setProperty("tl.tsm.url", "http://127.0.0.1:" + tsm.port());
        nfcos = NfcosClientManagerFactory.getNfcosClientManager();
        nfcos.setApduExternalHandler(band);
    }

    @After
    public void tearDown() {
        tsm.stop();
    }

    /** Registers and logs in, issues the transit card onto the band and returns its number. */
    private byte[] issuedCard() throws Exception {
        return TsmServer.issueCard(nfcos, "13800000000", "secret");
    }

    private MainOrder paidRecharge(byte[] appNo, int amount) throws Exception {
        MainOrder order = nfcos.applyRecharge(TRANSIT, amount, amount, new byte[0], appNo);
        tsm.pay(new String(order.getMainOrder()), amount, "wallet");
        return order;
    }

    @Test
    public void registerAndLogIn() throws Exception {
        assertEquals(0, nfcos.register("13900000000", "secret"));
        assertEquals(1, nfcos.login("13900000000", "wrong").getFailureNum());
        assertEquals(0, nfcos.login("13900000000", "secret").getResult());
    }

    @Test
    public void blankBandHasNoCardApp() throws Exception {
        assertEquals(EnumCardAppStatus.STATUS_NO_APP, nfcos.getCardAppState(TRANSIT));
    }

    @Test
    public void issueCardOntoBand() throws Exception {
        issuedCard();
        assertEquals(EnumCardAppStatus.STATUS_PERSONALIZED, nfcos.getCardAppState(TRANSIT));
        assertEquals(0, nfcos.getBalance(TRANSIT).intValue());
    }

    @Test
    public void rechargeChangesBalanceAndRecords() throws Exception {
        byte[] appNo = issuedCard();
        MainOrder order = paidRecharge(appNo, 1500);

        assertTrue(nfcos.recharge(order.getMainOrder(), appNo));
        assertEquals(1500, nfcos.getBalance(TRANSIT).intValue());
        List<CardAppRecord> records = nfcos.getCardAppRecords(TRANSIT);
        assertEquals(1, records.size());
        assertEquals(EnumTradeType.TRADE_TYPE_LOAD, records.get(0).getTradeType());
        assertEquals(1500, records.get(0).getBalance());
        assertEquals(EnumOrderStatus.success, nfcos.queryBusinessOrder(order.getMainOrder()).getTradeState());
    }

    @Test
    public void unsolvedOrderIsFoundAndCompleted() throws Exception {
        byte[] appNo = issuedCard();
        paidRecharge(appNo, 800);
        loseCreditAnswer = true;
        assertFalse(nfcos.recharge(paidRecharge(appNo, 300).getMainOrder(), appNo));
        loseCreditAnswer = false;

        List<BusinessOrder> unsolved = nfcos.queryBusinessOrders(0, 10, TRANSIT, EnumBusinessOrderType.ORDER_TYPE_RECHARGE,
                java.util.Arrays.asList(EnumOrderStatus.paid, EnumOrderStatus.unsolved));
        assertEquals(2, unsolved.size());
        for (BusinessOrder order : unsolved) {
            assertEquals(0, nfcos.doUnsolvedOrder(order.getOrder(), appNo));
        }
        assertEquals(1100, nfcos.getBalance(TRANSIT).intValue());
        assertEquals(Collections.emptyList(), nfcos.queryBusinessOrders(0, 10, TRANSIT, null,
                Collections.singletonList(EnumOrderStatus.unsolved)));
    }
}
