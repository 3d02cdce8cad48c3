/*
 * Implements FMLog for console use: every level writes one line "tag|msg" to System.out, so debug,
 * info, warn and error look alike; for example, tag "NFC" and message "ok" print NFC|ok.
 */
package cn.com.melrevik.nfcos.client.libs.general.log;

import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.Level;

public class FMLog4Windows implements FMLog{
    /**
     * Only stored and returned; the print methods ignore it.
     */
    private boolean showLogFlag;

    @Override
    public void debug(String tag, String msg) {
        try {
            System.out.println(tag + "|" + msg);
        } catch (LogRuntimeException e) {
        }

    }

    @Override
    public void error(String tag, String msg) {
        try {
            // Errors go to System.out as well, not System.err.
            System.out.println(tag + "|" + msg);
        } catch (LogRuntimeException e) {

        }

    }

    @Override
    public boolean getShowLogFlag() {
        return this.showLogFlag;
    }

    @Override
    public Level getShowLogLevel() {
        // Always null, since setShowLogLevel below keeps nothing.
        return null;
    }

    @Override
    public void info(String tag, String msg) {
        try {
            System.out.println(tag + "|" + msg);
        } catch (LogRuntimeException e) {

        }
    }

    @Override
    public void setShowLogFlag(boolean showLogFlag) {
        try {
            this.showLogFlag = showLogFlag;
        } catch (LogRuntimeException e) {
        }
    }

    @Override
    public void setShowLogLevel(Level level) {

    }

    @Override
    public void warn(String tag, String msg) {
        try {
            System.out.println(tag + "|" + msg);
        } catch (LogRuntimeException e) {

        }
    }
}
