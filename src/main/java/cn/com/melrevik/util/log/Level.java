package cn.com.melrevik.util.log;

/** Log levels. */
public enum Level {
    DEBUG, INFO, WARN, ERROR
}
