package cn.com.melrevik.util.log;

/** Holds the SDK's log sink. */
public class LogFactory {
    private static final LogFactory instance = new LogFactory();
    private FMLog log;

    public static LogFactory getInstance() {
        return instance;
    }

    public void setLog(FMLog log) {
        this.log = log;
    }

    /** Logs at info level when a sink is set and its show flag is on. */
    public void info(String tag, String msg) {
        if (log != null && log.getShowLogFlag()) {
            log.info(tag, msg);
        }
    }
}
