package com.evvinia.tonglianqianbao;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManagerFactory;
import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;
import stubs.band.StandInBand;
import stubs.card.Pboc;
import stubs.card.SeCard;
import stubs.door.BleDoor;
import stubs.tsm.TsmServer;

/**
 * The start command (no test: surefire's default run doesn't pick it up). It runs the app in its host,
 * Robolectric: the Application the manifest names is created, then the launcher activity opens, or the
 * activity named by -Dapp.start="Activity key=value ..." with those string extras. Each screen it shows
 * (and each screen that one opens in turn) is printed, its title and the text of each visible view,
 * and saved as a PNG under target/. -Dapp.band=ADDRESS,NAME,CODE and -Dapp.door=SERIAL bring the stand-in band
 * (carrying the stand-in card; with a fourth field USER, a transit card issued to USER at the TSM stand-in) and
 * Bluetooth door into reach, as the tests set them up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Seconds of app time to let each screen run (timers, splash, server answers). */
    private static final long SECONDS = Long.getLong("app.wait", 6);
    private static final int MAX_SCREENS = Integer.getInteger("app.screens", 6);

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        devices(app);
        Intent intent = firstIntent(app, System.getProperty("app.start", "").trim());
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            run(SECONDS);
            show(activity, screen);
            intent = shadowOf(app).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("(opens outside the app: " + intent + ")");
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /** The stand-in devices the settings ask for: Bluetooth on and allowed, the band, and the door advertising each second. */
    public static void devices(Context context) {
        String band = System.getProperty("app.band", "").trim();
        String door = System.getProperty("app.door", "").trim();
        if (band.isEmpty() && door.isEmpty()) {
            return;
        }
        Application app = (Application) context.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        if (!band.isEmpty()) {
            String[] b = band.split(",");
            SeCard card = new SeCard();
            StandInBand.start(app, b[0], b[1], b[2]).setCard(card::transmit);
            if (b.length > 3) {
                issueCard(card, b[3]);
            }
            System.out.println("band: " + b[1] + " at " + b[0] + ", code " + b[2]);
        }
        if (!door.isEmpty()) {
            BleDoor d = BleDoor.start(app, door);
            Handler main = new Handler(Looper.getMainLooper());
            main.post(new Runnable() {
                @Override
                public void run() {
                    d.advertise();
                    main.postDelayed(this, 1000);
                }
            });
            System.out.println("door: " + door);
        }
    }

    /** A transit card issued onto the band's card at the TSM stand-in (tl.tsm.url), by its user. */
    private static void issueCard(SeCard card, String user) {
        NfcosClientManager nfcos = NfcosClientManagerFactory.getNfcosClientManager();
        nfcos.setApduExternalHandler(new ApduExternalHandler() {
            @Override public boolean connect() { return true; }
            @Override public void disConnect() { }
            @Override public boolean isConnect() { return true; }
            @Override public byte[] handle(byte[] apdu) { return card.transmit(apdu); }
        });
        try {
            System.out.println("band card " + Pboc.hex(TsmServer.issueCard(nfcos, user, "secret")) + " issued to " + user);
        } catch (Exception e) {
            throw new IllegalStateException("band card issue at the TSM: " + e, e);
        }
    }

    private static Intent firstIntent(Application app, String spec) {
        if (spec.isEmpty()) {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launcher == null) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            return launcher;
        }
        String[] parts = spec.split("\\s+");
        String name = parts[0];
        for (String candidate : new String[] {app.getPackageName() + ".activity." + name, app.getPackageName() + "." + name}) {
            if (name.startsWith(".") || !isClass(name) && isClass(candidate)) {
                name = name.startsWith(".") ? app.getPackageName() + name : candidate;
                break;
            }
        }
        Intent intent = new Intent().setClassName(app, name);
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                intent.putExtra(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
        }
        return intent;
    }

    private static boolean isClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Lets app time pass in small steps, with real time for background threads (server calls) to answer. */
    private static void run(long seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity activity, int screen) throws Exception {
        System.out.println("=== screen " + screen + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target", "screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + png.getPath());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
