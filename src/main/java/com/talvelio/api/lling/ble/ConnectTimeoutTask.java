/*
 * Fires on the Timer thread 6 seconds after a connect. It closes the link and reports status 3,
 * which both connection callbacks treat as a communication failure.
 */
package com.talvelio.api.lling.ble;

import com.talvelio.api.lling.util.Logger;

import java.util.TimerTask;

class ConnectTimeoutTask extends TimerTask
{
    final BleHelper helper;

    ConnectTimeoutTask(BleHelper helper)
    {
        this.helper = helper;
    }

    public void run()
    {
        Logger.info("*******连接超时***********");
        this.helper.gattConnection.disconnect();
        this.helper.connectionCallback.onStatus(this.helper.device, 3);
    }
}
