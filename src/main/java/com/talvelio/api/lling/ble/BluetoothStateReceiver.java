/*
 * Listens for adapter state broadcasts while an enable request is pending. When the adapter
 * reaches the on state, it calls the stored enable listener and unregisters itself.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvelio.api.lling.util.Logger;

class BluetoothStateReceiver extends BroadcastReceiver
{
    final BleHelper helper;

    BluetoothStateReceiver(BleHelper helper)
    {
        this.helper = helper;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Logger.info("action=" + action);
        if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED"))
        {
            // -1 is the fallback when the extra is absent, and it matches no case.
            int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
            Logger.info("state=" + state);
            switch (state)
            {
            case BluetoothAdapter.STATE_TURNING_ON:
                Logger.info("ACTION_STATE_CHANGED:  STATE_TURNING_ON");
                break;
            case BluetoothAdapter.STATE_ON:
                Logger.info("ACTION_STATE_CHANGED:  STATE_ON");
                // enableListener is null when the enable came from startLeScan, which polls
                // instead.
                if (this.helper.enableListener != null)
                    this.helper.enableListener.onBluetoothEnabled();
                // Unregistering here makes each registration deliver at most one on-notification.
                this.helper.unregisterStateReceiver(this.helper.context);
                break;
            default:
                break;
            }
        }
    }
}
