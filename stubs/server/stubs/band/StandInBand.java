/*
 * Stand-in for the smart band (a device that can't be had here), on Robolectric's Bluetooth
 * shadows. It advertises (the band SDK's AUTH_KEY as a 128-bit service UUID, and its name) to the
 * running LE scans while no phone is linked, accepts a GATT connection to its address with the
 * service and characteristics the SDK's native config names (write ff01, notify ff02 with its
 * 2902 descriptor, and fee7/fec9), takes the SDK's SLIP-framed packets in 20-byte writes and
 * answers each in 20-byte notifications, from its own state:
 *   AC 20 01             function table (23 bytes: version, features, manufacturer 9, MAC)
 *   01 00 05 02 code key bind: accepted for its own 6-digit code (or 888888 with the key it was
 *                        bound with), which it then keeps; refused (result 00 01) otherwise
 *   01 01 02 / 01 01 01  secure element channel open (2-byte session id) / close
 *   01 01 03             ATR;  01 01 04 apdu: the APDU, answered by the card it carries (stubs.card)
 *   01 00 04 inner       feature commands: 32 01/32 81 set/read the clock (seconds, zone),
 *                        AA 05/AA 07 user profile, AA 06/AA 08 reminder block (sit reminder,
 *                        alarm, battery), AA 0C/AA 11 stored steps and sleep in 12-byte frames,
 *                        AA 14 clear them, 50 01/50 02 today's steps, 3A 07/3A 87 notification
 *                        switches, BB 00/BB 02 call alert
 * Anything else is refused. Callbacks reach the phone on the band's own radio thread.
 */
package stubs.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import stubs.card.SeCard;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

public class StandInBand {
    static final UUID SERVICE = uuid("ff00");
    static final UUID SEND = uuid("ff01");
    static final UUID RECV = uuid("ff02");
    static final UUID CCC = uuid("2902");
    static final UUID WECHAT = uuid("fee7");
    static final UUID WECHAT_RECV = uuid("fec9");
    static final byte[] ATR = {0x3B, (byte) 0x8A, (byte) 0x80, 0x01, 0x00, 0x31, (byte) 0xC1, 0x73, (byte) 0xC8, 0x40, 0x00, 0x00, (byte) 0x90, 0x00};

    private final String name;
    private final String code;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGatt link;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic recv;

    // state
    private byte[] boundKey;
    private long clockOffsetMs;
    private int zoneSeconds = 8 * 3600;
    private final byte[] profile = {(byte) 170, 60, 25, 1, 0, 0, 0x3c, 0x32, 0x01, 0x17, 0x70, (byte) 0xff, 0x0a, 0x00};
    private final byte[] reminders = new byte[13];
    private final List<long[]> steps = new ArrayList<>(); // {slot start ms, steps, calories (tenths), distance}
    private final List<Object[]> sleep = new ArrayList<>(); // {start ms, int[] motion per 200 s}
    private String callAlert;
    private byte ancs = 0x01; // notification switches: 01 both on, 02 first only, 03 second only, 00 off
    private int sessionId;
    private UnaryOperator<byte[]> card = new SeCard()::transmit;

    /** A band with this address and name that binds with this 6-digit code, 80% charged. */
    public static StandInBand start(Context context, String address, String name, String code) {
        return new StandInBand(context, address, name, code);
    }

    private StandInBand(Context context, String address, String name, String code) {
        this.name = name;
        this.code = code;
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.device = adapter.getRemoteDevice(address);
        reminders[12] = 80;
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        air.scheduleWithFixedDelay(this::advertise, 0, 200, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        air.shutdownNow();
        radio.shutdownNow();
    }

    /** The secure element (a blank SeCard at first): each APDU the phone sends goes to it, and its answer goes back. */
    public void setCard(UnaryOperator<byte[]> card) {
        this.card = card;
    }

    /** One 10-minute step record starting at slotStart (ms; whole 10 minutes). */
    public synchronized void recordSteps(long slotStart, int count, int caloriesTenths, int distance) {
        steps.add(new long[] {slotStart, count, caloriesTenths, distance});
    }

    /** A night's motion samples, one every 200 s from start (ms; whole minutes). */
    public synchronized void recordSleep(long start, int... motion) {
        sleep.add(new Object[] {start, motion});
    }

    public synchronized long clock() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    public synchronized void setClock(long millis) {
        clockOffsetMs = millis - System.currentTimeMillis();
    }

    public synchronized int zoneSeconds() {
        return zoneSeconds;
    }

    public synchronized boolean isBound() {
        return boundKey != null;
    }

    /** The caller the band is showing now (number, or "dots" for a dot-matrix name); null when none. */
    public synchronized String callAlert() {
        return callAlert;
    }

    /** Sit reminder as {start hour, end hour, interval, open (0/1)}. */
    public synchronized int[] sitReminder() {
        return new int[] {bcd(reminders[0]), bcd(reminders[1]), reminders[2] & 0xFF, reminders[4] == 0x7F ? 1 : 0};
    }

    /** Alarm as {hour, minute, day bits, open (0/1)}. */
    public synchronized int[] alarm() {
        return new int[] {bcd(reminders[5]), bcd(reminders[6]), reminders[8] & 0xFF, reminders[10] == 0x7F ? 1 : 0};
    }

    /** User profile as {height, weight, age, sex}. */
    public synchronized int[] userProfile() {
        return new int[] {profile[0] & 0xFF, profile[1] & 0xFF, profile[2] & 0xFF, profile[3] & 0xFF};
    }

    private void advertise() {
        if (link != null || !adapter.isEnabled()) {
            return;
        }
        byte[] label = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[3 + 18 + 2 + label.length];
        record[0] = 2;
        record[1] = 0x01; // flags
        record[2] = 0x06;
        record[3] = 0x11; // 16 bytes of 128-bit service UUID (the SDK's key, all zero)
        record[4] = 0x06;
        record[21] = (byte) (label.length + 1);
        record[22] = 0x09; // complete local name
        System.arraycopy(label, 0, record, 23, label.length);
        try {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scan.onLeScan(device, -58, record);
            }
        } catch (ConcurrentModificationException e) {
            // a scan started or stopped meanwhile; the next advertisement reaches it
        }
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic send = new BluetoothGattCharacteristic(SEND,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        recv = new BluetoothGattCharacteristic(RECV, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        recv.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(send);
        service.addCharacteristic(recv);
        BluetoothGattService wechat = new BluetoothGattService(WECHAT, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        wechat.addCharacteristic(new BluetoothGattCharacteristic(WECHAT_RECV,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.addDiscoverableService(wechat);
        shadow.allowCharacteristicNotification(recv);
        phone = shadow.getGattCallback();
        shadow.setGattCallback(new Radio());
        link = gatt;
        synchronized (incoming) {
            incoming.reset();
        }
        // the link comes up once connectGatt has returned to the phone
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** Collects one SLIP frame from the 20-byte writes; returns the answer once a frame is whole. */
    private byte[] receive(byte[] chunk) {
        byte[] frame = null;
        synchronized (incoming) {
            if (incoming.size() > 0 || chunk.length > 0 && (chunk[0] & 0xFF) == 0xC0) {
                incoming.write(chunk, 0, chunk.length);
            }
            byte[] all = incoming.toByteArray();
            if (all.length > 1 && (all[all.length - 1] & 0xFF) == 0xC0) {
                frame = unescape(all);
                incoming.reset();
            }
        }
        return frame != null && frame.length >= 9 ? escape(answer(frame)) : null;
    }

    private void notifyPhone(byte[] data) {
        for (int i = 0; i < data.length; i += 20) {
            recv.setValue(Arrays.copyOfRange(data, i, Math.min(data.length, i + 20)));
            phone.onCharacteristicChanged(link, recv);
        }
    }

    private synchronized byte[] answer(byte[] f) {
        int cmd = f[0] & 0xFF;
        int len = (f[6] & 0xFF) << 8 | (f[7] & 0xFF);
        byte[] payload = Arrays.copyOfRange(f, 8, Math.min(f.length - 1, 8 + len));
        int arg = (f[4] & 0xFF) << 8 | (f[5] & 0xFF); // the band talks protocol 0: no flag bits
        byte[] out = null;
        if (cmd == 0xAC && arg == 0x2001) {
            out = functionTable();
        } else if (cmd == 0x01 && arg == 0x0005) {
            out = bind(payload) ? new byte[0] : null;
        } else if (cmd == 0x01 && arg == 0x0102) {
            sessionId++;
            out = new byte[] {(byte) (sessionId >> 8), (byte) sessionId};
        } else if (cmd == 0x01 && arg == 0x0101) {
            out = new byte[0];
        } else if (cmd == 0x01 && arg == 0x0103) {
            out = ATR;
        } else if (cmd == 0x01 && arg == 0x0104) {
            out = card.apply(payload);
        } else if (cmd == 0x01 && arg == 0x0004 && boundKey != null) {
            out = feature(payload);
        }
        byte[] reply = new byte[9 + (out == null ? 0 : out.length)];
        reply[0] = f[0];
        reply[2] = f[2];
        reply[3] = f[3];
        reply[5] = (byte) (out == null ? 1 : 0);
        if (out != null) {
            reply[6] = (byte) (out.length >> 8);
            reply[7] = (byte) out.length;
            System.arraycopy(out, 0, reply, 8, out.length);
        }
        for (int i = 0; i < 6; i++) {
            reply[reply.length - 1] ^= reply[i];
        }
        return reply;
    }

    private boolean bind(byte[] p) {
        if (p.length != 23 || p[0] != 2) {
            return false;
        }
        String shown = new String(p, 1, 6, StandardCharsets.US_ASCII);
        byte[] key = Arrays.copyOfRange(p, 7, 23);
        if (shown.equals(code) || shown.equals("888888") && Arrays.equals(key, boundKey)) {
            boundKey = key;
            return true;
        }
        return false;
    }

    private byte[] functionTable() {
        byte[] t = new byte[23];
        t[0] = 0x21; // device type, firmware 2.5
        t[1] = 2;
        t[2] = 5;
        t[4] = 0x5F; // screen, vibration, alarm, sit reminder, ANCS, APDU
        t[7] = 0x01; // one alarm slot
        t[10] = 0x01; // secure element
        t[14] = 0x09; // manufacturer 9
        String[] mac = device.getAddress().split(":");
        for (int i = 0; i < 6; i++) {
            t[17 + i] = (byte) Integer.parseInt(mac[i], 16);
        }
        return t;
    }

    private byte[] feature(byte[] p) {
        int op = p.length > 1 ? p[1] & 0xFF : -1;
        if ((p[0] & 0xFF) == 0x32 && op == 0x01 && p.length >= 10) {
            clockOffsetMs = int4(p, 2) * 1000L - System.currentTimeMillis();
            zoneSeconds = (int) int4(p, 6);
            return new byte[0];
        }
        if ((p[0] & 0xFF) == 0x32 && op == 0x81) {
            long secs = clock() / 1000;
            return new byte[] {0x32, (byte) 0x81, (byte) (secs >> 24), (byte) (secs >> 16), (byte) (secs >> 8), (byte) secs,
                    (byte) (zoneSeconds >> 24), (byte) (zoneSeconds >> 16), (byte) (zoneSeconds >> 8), (byte) zoneSeconds};
        }
        if ((p[0] & 0xFF) == 0x50 && op == 0x01) {
            long total = 0;
            long cal = 0;
            long dist = 0;
            for (long[] s : steps) {
                total += s[1];
                cal += s[2];
                dist += s[3];
            }
            return concat(new byte[] {0x50, 0x01}, le4(total), le4(cal / 10), le4(dist));
        }
        if ((p[0] & 0xFF) == 0x50 && op == 0x02) {
            steps.clear();
            return new byte[] {0x50, 0x02};
        }
        if ((p[0] & 0xFF) == 0x3A && op == 0x07 && p.length > 2) {
            ancs = p[2];
            return new byte[] {0x3A, 0x07, ancs};
        }
        if ((p[0] & 0xFF) == 0x3A && op == 0x87) {
            return new byte[] {0x3A, (byte) 0x87, ancs};
        }
        if ((p[0] & 0xFF) == 0xBB && op == 0x00) {
            callAlert = p.length > 7 && p[5] == 1 ? new String(p, 7, p[6] & 0xFF, StandardCharsets.US_ASCII) : "dots";
            return new byte[0];
        }
        if ((p[0] & 0xFF) == 0xBB && op == 0x02) {
            callAlert = null;
            return new byte[0];
        }
        if ((p[0] & 0xFF) != 0xAA || p.length < 4 || !checksumOk(p)) {
            return null;
        }
        switch (op) {
            case 0x05:
                System.arraycopy(p, 3, profile, 0, profile.length);
                return inner(0x85, 0x0E, profile);
            case 0x07:
                return inner(0x87, 0x0E, profile);
            case 0x06:
                System.arraycopy(p, 3, reminders, 0, 11); // type bits and battery are the band's own
                return inner(0x86, 0x0D, reminders);
            case 0x08:
                return inner(0x88, 0x0D, reminders);
            case 0x0C: {
                int frames = history().size() / 2;
                return inner(0x8C, 0x03, new byte[] {12, (byte) (frames >> 8), (byte) frames});
            }
            case 0x11: {
                List<byte[]> halves = history();
                int index = (p[3] & 0xFF) << 8 | (p[4] & 0xFF);
                if (2 * index + 1 >= halves.size()) {
                    return null;
                }
                return inner(0x91, 0x0C, concat(halves.get(2 * index), halves.get(2 * index + 1)));
            }
            case 0x14:
                steps.clear();
                sleep.clear();
                return inner(0x94, 0x00, new byte[0]);
            default:
                return null;
        }
    }

    /** The stored records as 6-byte halves: FE header, start, step slots; FD header, start, motion. */
    private List<byte[]> history() {
        List<byte[]> halves = new ArrayList<>();
        if (!steps.isEmpty()) {
            halves.add(fill((byte) 0xFE));
            halves.add(startTime(steps.get(0)[0]));
            for (long[] s : steps) {
                halves.add(new byte[] {(byte) (s[1] >> 8), (byte) s[1], (byte) (s[2] >> 8), (byte) s[2], (byte) (s[3] >> 8), (byte) s[3]});
            }
        }
        for (Object[] night : sleep) {
            halves.add(fill((byte) 0xFD));
            halves.add(startTime((Long) night[0]));
            int[] motion = (int[]) night[1];
            for (int i = 0; i < motion.length; i += 3) {
                byte[] h = new byte[6];
                for (int j = 0; j < 3 && i + j < motion.length; j++) {
                    h[2 * j] = (byte) (motion[i + j] >> 8);
                    h[2 * j + 1] = (byte) motion[i + j];
                }
                halves.add(h);
            }
        }
        if (halves.size() % 2 == 1) {
            halves.add(new byte[6]);
        }
        return halves;
    }

    /** Start times go out ten minutes late (the phone takes ten off), as BCD cc yy MM dd HH mm. */
    private static byte[] startTime(long millis) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(millis + 10 * 60 * 1000);
        int year = c.get(Calendar.YEAR);
        return new byte[] {bcd(year / 100), bcd(year % 100), bcd(c.get(Calendar.MONTH) + 1), bcd(c.get(Calendar.DAY_OF_MONTH)),
                bcd(c.get(Calendar.HOUR_OF_DAY)), bcd(c.get(Calendar.MINUTE))};
    }

    private static byte[] inner(int op, int len, byte[] data) {
        byte[] r = new byte[4 + data.length];
        r[0] = (byte) 0xAA;
        r[1] = (byte) op;
        r[2] = (byte) len;
        System.arraycopy(data, 0, r, 3, data.length);
        int sum = 0;
        for (int i = 0; i < r.length - 1; i++) {
            sum += r[i] & 0xFF;
        }
        r[r.length - 1] = (byte) sum;
        return r;
    }

    private static boolean checksumOk(byte[] p) {
        int sum = 0;
        for (int i = 0; i < p.length - 1; i++) {
            sum += p[i] & 0xFF;
        }
        return (byte) sum == p[p.length - 1];
    }

    static byte[] escape(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xC0);
        for (byte b : data) {
            if ((b & 0xFF) == 0xC0) {
                out.write(0xDB);
                out.write(0xDC);
            } else if ((b & 0xFF) == 0xDB) {
                out.write(0xDB);
                out.write(0xDD);
            } else {
                out.write(b);
            }
        }
        out.write(0xC0);
        return out.toByteArray();
    }

    static byte[] unescape(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            if (b == 0xC0) {
                continue;
            }
            if (b == 0xDB && i + 1 < data.length) {
                out.write((data[++i] & 0xFF) == 0xDC ? 0xC0 : 0xDB);
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    private static byte[] fill(byte b) {
        byte[] h = new byte[6];
        Arrays.fill(h, b);
        return h;
    }

    private static byte bcd(int v) {
        return (byte) ((v / 10) << 4 | v % 10);
    }

    private static int bcd(byte b) {
        return (b >> 4 & 0x0F) * 10 + (b & 0x0F);
    }

    private static long int4(byte[] p, int at) {
        return (p[at] & 0xFFL) << 24 | (p[at + 1] & 0xFFL) << 16 | (p[at + 2] & 0xFFL) << 8 | (p[at + 3] & 0xFFL);
    }

    private static byte[] le4(long v) {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    /** Takes the phone's writes and hands every callback to the phone on the radio thread. */
    private final class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                link = null;
            }
            radio.execute(() -> phone.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            radio.execute(() -> phone.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            radio.execute(() -> phone.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] reply = receive(characteristic.getValue().clone());
            radio.execute(() -> phone.onCharacteristicWrite(gatt, characteristic, status));
            if (reply != null) {
                radio.execute(() -> notifyPhone(reply));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            radio.execute(() -> phone.onCharacteristicRead(gatt, characteristic, status));
        }
    }
}
