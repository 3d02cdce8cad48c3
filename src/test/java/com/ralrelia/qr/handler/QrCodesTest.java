package com.ralrelia.qr.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.smart.ssm.util.KeyCodec;
import com.talvelio.api.account.AccountInfo;
import com.talvelio.api.lling.LLingOpenDoorConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodesTest {

    private static String key(String sn) {
        return KeyCodec.encode("{\"SN\":\"" + sn + "\",\"MD\":" + (System.currentTimeMillis() / 1000 + 86400) + ",\"ED\":1},0");
    }

    @Test
    public void elevatorFloorQrIsKeeloqOfItsSections() {
        Application app = RuntimeEnvironment.getApplication();
        ElevatorControlQr.init(app);
        long now = System.currentTimeMillis();
        String qr = ElevatorControlQr.createFloorControlQr(app, "0A1B2C3D4E",
                Arrays.asList(key("7000000000A0"), key("7000000000B5")), Arrays.asList(-1, 2, 3), 24, 5, 10, 3, "1A2B3C4D", -2);

        assertTrue(qr.endsWith("1A2B3C4D"));
        String plain = decrypt(qr.substring(0, qr.length() - 8), "1A2B3C4D".getBytes());
        // header, config (type bits, master SN, minutes, hours, count, flags, time, end), SN diffs, floors, pad
        Matcher m = Pattern.compile("0A1B2C3D4E" + "47000000000A0([0-9A-F]{7})0180503([0-9A-F]{11})FFFF" + "003215" + "FE0C03FF0203" + "00").matcher(plain);
        assertTrue(plain, m.matches());
        assertTrue(Math.abs(Long.parseLong(m.group(1), 16) - now / 60000) <= 1);
        assertTrue(Math.abs(Long.parseLong(m.group(2), 16) - now) < 60000);
    }

    @Test
    public void ownerDoorQrListsTheDevicesAndTimes() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("lling_account", 0).edit().putString("account_id", "A100").commit();
        String qr = new OwnerVisitorQr(app).generateQr(
                new LLingOpenDoorConfig(2, new String[] {key("7A0012AB34CD56"), key("7B0012AB34CD57")}), 60);

        String[] fields = KeyCodec.decode(qr).split(",");
        assertEquals(Arrays.asList("A100", "7A0012AB34CD56|7B0012AB34CD57|"), Arrays.asList(fields[0], fields[1]));
        assertEquals(60000, Long.parseLong(fields[3]) - Long.parseLong(fields[2]));
        assertEquals(Arrays.asList("3", "0", "0|", "V1.2", "01", fields[2]), Arrays.asList(fields).subList(4, 10));
    }

    @Test
    public void aMonthLongOwnerQrExpiresAMonthOn() {
        Application app = RuntimeEnvironment.getApplication();
        String qr = new OwnerVisitorQr(app).generateQr(
                new LLingOpenDoorConfig(2, new String[] {key("7A0012AB34CD56")}), 30 * 86400);

        String[] fields = KeyCodec.decode(qr).split(",");
        assertEquals(30 * 86400 * 1000L, Long.parseLong(fields[3]) - Long.parseLong(fields[2]));
    }

    /** The door SDK's AccountInfo keeps the preferences of the application it was made with: a later test gets its own. */
    @After
    public void forgetTheAccount() throws Exception {
        Field instance = AccountInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void anOldDoorsV3KeyMakesTheVisitorQr() {
        String qr = new OwnerVisitorQr(RuntimeEnvironment.getApplication()).generateQr(
                new LLingOpenDoorConfig(2, new String[] {key("1A0012AB34CD56")}), 60);

        String[] fields = KeyCodec.decode(qr).split(",");
        assertEquals(Arrays.asList("1A0012AB34CD56|", "1"), Arrays.asList(fields[1], fields[4]));
    }

    /** KeeLoq decryption of hex text, 8 hex digits a block. */
    private static String decrypt(String hex, byte[] keyBytes) {
        long k = 0;
        for (int i = 0; i < 8; i++) {
            k = (k << 8) | (keyBytes[i] & 0xFF);
        }
        StringBuilder out = new StringBuilder();
        for (int b = 0; b < hex.length(); b += 8) {
            int x = (int) Long.parseLong(hex.substring(b, b + 8), 16);
            for (int r = 0; r < 528; r++) {
                int g = (x & 1) | (x >>> 8 & 1) << 1 | (x >>> 19 & 1) << 2 | (x >>> 25 & 1) << 3 | (x >>> 30 & 1) << 4;
                int n = (x >>> 31) ^ (x >>> 15 & 1) ^ (int) (k >>> ((15 - r) & 63) & 1) ^ (0x3A5C742E >>> g & 1);
                x = (x << 1) | n;
            }
            out.append(String.format("%08X", x));
        }
        return out.toString();
    }
}
