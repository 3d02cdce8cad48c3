package cn.com.melrevik.util.log;

/** The SDK's log sink; a platform gives one to LogFactory. */
public interface FMLog {
    void debug(String tag, String msg);

    void error(String tag, String msg);

    boolean getShowLogFlag();

    Level getShowLogLevel();

    void info(String tag, String msg);

    void setShowLogFlag(boolean showLogFlag);

    void setShowLogLevel(Level level);

    void warn(String tag, String msg);
}
