/*
 * Stand-in for the secure element in the band (a device that can't be had here): a card that
 * holds PBOC-style electronic purse applications, keeps their state (issuer info, load key,
 * balance, online counter, transaction records, load proofs) and answers command APDUs through
 * transmit(apdu) -> response with its status word. Blank at first; the TSM's issue script puts an
 * application on it. Commands (hex):
 *   00 A4 04 00 Lc AID                 SELECT                      9000 | 6A82 no such application
 *   80 E6 0C 00 Lc AID                 INSTALL (make selectable)   9000 | 6A80 exists
 *   80 E4 00 00 Lc 4F Ln AID           DELETE                      9000 | 6A88 not found
 *   00 D6 95 00 Lc info(30)            UPDATE BINARY file 0x15     9000
 *   80 D4 01 00 10 key(16)             PUT KEY (load key)          9000
 *   00 B0 95 00 00                     READ BINARY file 0x15       info(30) 9000 | 6A82 not personalized
 *   80 5C 00 02 04                     GET BALANCE                 balance(4) 9000
 *   00 B2 nn C4 00                     READ RECORD nn of file 0x18 record(23) 9000 | 6A83 none
 *   80 50 00 02 0B 01 amt(4) term(6)   INITIALIZE FOR LOAD         bal(4) atc(2) 01 00 rnd(4) MAC1(4) 9000
 *   80 52 00 00 0B date(4) time(3) MAC2(4) CREDIT FOR LOAD         TAC(4) 9000 | 9302 MAC2 wrong
 *   80 5A 00 02 02 atc(2)              GET TRANSACTION PROVE       TAC(4) 9000 | 9406 no such load
 * Otherwise 6D00 (unknown), 6985 (no application selected / no load pending / no key), 6700 (too short).
 * Session key SK = 3DES(loadKey, rnd atc 8000); MAC1 = MAC(SK, bal amt 02 term);
 * MAC2 = MAC(SK, amt 02 term date time); TAC = MAC(SK, newBal atc amt 02 term date time).
 * A record is atc(2) 000000 amt(4) type(1: 02 load) term(6) date(4) time(3), newest first, 10 kept.
 */
package stubs.card;

import static stubs.card.Pboc.concat;
import static stubs.card.Pboc.int4;
import static stubs.card.Pboc.mac;
import static stubs.card.Pboc.toInt;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SeCard {
    private static final byte[] OK = {(byte) 0x90, 0x00};

    private static class App {
        byte[] info;
        byte[] loadKey;
        int balance;
        int atc;
        final LinkedList<byte[]> records = new LinkedList<>();
        final Map<Integer, byte[]> proofs = new HashMap<>();
        byte[] pendingLoad; // amount(4) term(6) atc(2) session key(8)
    }

    private final Map<String, App> apps = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private App selected;

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    public synchronized byte[] transmit(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            return sw(0x6700);
        }
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + (apdu[4] & 0xFF))) : new byte[0];
        int ins = apdu[1] & 0xFF;
        switch (ins) {
            case 0xA4:
                selected = apps.get(Pboc.hex(data));
                return selected == null ? sw(0x6A82) : OK;
            case 0xE6:
                if (apps.containsKey(Pboc.hex(data))) {
                    return sw(0x6A80);
                }
                apps.put(Pboc.hex(data), new App());
                return OK;
            case 0xE4: {
                App removed = apps.remove(Pboc.hex(Arrays.copyOfRange(data, 2, data.length)));
                if (removed == selected) {
                    selected = null;
                }
                return removed == null ? sw(0x6A88) : OK;
            }
            default:
                return selected == null ? sw(0x6985) : onApp(selected, ins, apdu, data);
        }
    }

    private byte[] onApp(App app, int ins, byte[] apdu, byte[] data) {
        switch (ins) {
            case 0xD6:
                app.info = data;
                return OK;
            case 0xD4:
                app.loadKey = data;
                return OK;
            case 0xB0:
                return app.info == null ? sw(0x6A82) : concat(app.info, OK);
            case 0x5C:
                return concat(int4(app.balance), OK);
            case 0xB2: {
                int n = apdu[2] & 0xFF;
                return n >= 1 && n <= app.records.size() ? concat(app.records.get(n - 1), OK) : sw(0x6A83);
            }
            case 0x50: {
                if (app.loadKey == null || data.length < 11) {
                    return sw(0x6985);
                }
                byte[] rnd = new byte[4];
                random.nextBytes(rnd);
                byte[] atc = {(byte) (app.atc >> 8), (byte) app.atc};
                byte[] sk = Pboc.sessionKey(app.loadKey, rnd, atc);
                byte[] amountTerm = Arrays.copyOfRange(data, 1, 11);
                app.pendingLoad = concat(amountTerm, atc, sk);
                byte[] mac1 = mac(sk, int4(app.balance), Arrays.copyOf(amountTerm, 4), new byte[] {0x02},
                        Arrays.copyOfRange(amountTerm, 4, 10));
                return concat(int4(app.balance), atc, new byte[] {0x01, 0x00}, rnd, mac1, OK);
            }
            case 0x52: {
                byte[] load = app.pendingLoad;
                app.pendingLoad = null;
                if (load == null || data.length < 11) {
                    return sw(0x6985);
                }
                byte[] amount = Arrays.copyOf(load, 4);
                byte[] term = Arrays.copyOfRange(load, 4, 10);
                byte[] atc = Arrays.copyOfRange(load, 10, 12);
                byte[] sk = Arrays.copyOfRange(load, 12, 20);
                byte[] dateTime = Arrays.copyOf(data, 7);
                if (!Arrays.equals(mac(sk, amount, new byte[] {0x02}, term, dateTime), Arrays.copyOfRange(data, 7, 11))) {
                    return sw(0x9302);
                }
                app.balance += toInt(amount, 0, 4);
                app.atc++;
                byte[] tac = mac(sk, int4(app.balance), atc, amount, new byte[] {0x02}, term, dateTime);
                app.proofs.put(toInt(atc, 0, 2), tac);
                app.records.addFirst(concat(atc, new byte[3], amount, new byte[] {0x02}, term, dateTime));
                if (app.records.size() > 10) {
                    app.records.removeLast();
                }
                return concat(tac, OK);
            }
            case 0x5A: {
                byte[] tac = data.length < 2 ? null : app.proofs.get(toInt(data, 0, 2));
                return tac == null ? sw(0x9406) : concat(tac, OK);
            }
            default:
                return sw(0x6D00);
        }
    }
}
