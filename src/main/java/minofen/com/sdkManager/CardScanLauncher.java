/*
 * Opens the ID card or bank card scan screen for a result, first checking the camera permission on
 * API 23 and later. Each public start method fills the permissions field through
 * missingPermissions and checkAndQueuePermission. If anything was queued, it requests those
 * permissions and stops. Otherwise it passes through the continue and launch helpers to the
 * ScanStarter built in the constructor, which builds the Intent.
 */
package minofen.com.sdkManager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import minofen.com.idbankcard.bankcard.BankCardScanActivity;
import minofen.com.idbankcard.idcard.IDCardScanActivity;

public class CardScanLauncher {
    private static final String TAG = "ZAIDBankCardDetectSDK";

    private Activity activity;
    private ScanStarter scanStarter;
    /**
     * Holds the permissions still to be requested. checkAndQueuePermission appends to it and both
     * start methods read it. It is never cleared, so it accumulates every check made on this
     * instance.
     */
    final List<String> permissions = new ArrayList<>();

    public CardScanLauncher(Activity activity) {
        this.activity = activity;
        // Converts the boolean side into an int extra: true becomes "side" 0 and false becomes 1.
        this.scanStarter = new ScanStarter() {
            @Override
            public void startIdCardScan(int requestCode, boolean side, boolean isvertical) {
                Intent intent = new Intent();
                if (side){
                    intent.putExtra("side", 0);
                }else {
                    intent.putExtra("side", 1);
                }
                intent.putExtra("isvertical", false);
                intent.setClass(CardScanLauncher.this.activity, IDCardScanActivity.class);
                // The scan result returns to this activity's onActivityResult, tagged with
                // requestCode.
                CardScanLauncher.this.activity.startActivityForResult(intent, requestCode);
            }

            @Override
            public void startBankCardScan(int requestCode, boolean isvertical) {
                Intent intent = new Intent();
                intent.setClass(CardScanLauncher.this.activity, BankCardScanActivity.class);
                CardScanLauncher.this.activity.startActivityForResult(intent, requestCode);
            }
        };
    }

    public void startIdCardScan(final int requestCode, final boolean side) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Called for its effect on the permissions field. If the field is non-empty, only the
            // request is sent and no scan starts, so the caller must start again after the grant.
            missingPermissions();
            // Check for permissions
            if (permissions.size() > 0) {
                    for (String permission : permissions) {
                        activity.requestPermissions(permissions.toArray(new String[permissions.size()]),
                                ZAIDBankCardSDKManager.REQUEST_CODE_ASK_PERMISSIONS);
                    }
            } else {
                continueIdCardScan(requestCode, side);
            }
        } else {
            // Below API 23, permissions are granted at install time, so the scan starts directly.
            continueIdCardScan(requestCode, side);
        }
    }

    private void continueIdCardScan(final int requestCode, boolean side) {
        launchIdCardScan(requestCode,side);
    }

    public void startBankCardScan(final int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            missingPermissions();
            // Check for permissions
            if (permissions.size() > 0) {
                    for (String permission : permissions) {
                        activity.requestPermissions(permissions.toArray(new String[permissions.size()]),
                                ZAIDBankCardSDKManager.REQUEST_CODE_ASK_PERMISSIONS);
                    }
            } else {
                continueBankCardScan(requestCode);
            }
        } else {
            continueBankCardScan(requestCode);
        }
    }

    private void continueBankCardScan(final int requestCode) {
        launchBankCardScan(requestCode);
    }

    /**
     * Adds "CAMERA" to the returned list only when the camera is not granted and no rationale is
     * due. In both not-granted cases the permission is still queued on the field.
     */
    private List<String> missingPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        if (!checkAndQueuePermission(permissions, Manifest.permission.CAMERA)) {
            missingPermissions.add("CAMERA");
        }

        return missingPermissions;
    }

    /**
     * Returns true when the permission is granted or the device is below API 23. Otherwise it
     * queues the permission and returns shouldShowRequestPermissionRationale.
     */
    private boolean checkAndQueuePermission(List<String> pendingPermissions, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permission);
                return activity.shouldShowRequestPermissionRationale(permission);
            }
        }
        return true;
    }

    private void launchIdCardScan(int requestCode, final boolean side) {
        scanStarter.startIdCardScan(requestCode, side, false);
    }

    private void launchBankCardScan(int requestCode) {
        scanStarter.startBankCardScan(requestCode, false);
    }

    /**
     * The anonymous class in the constructor is the implementation this launcher calls.
     */
    public interface ScanStarter {

        void startIdCardScan(int requestCode, boolean side, boolean isvertical);

        void startBankCardScan(int requestCode, boolean isvertical);

    }
}
