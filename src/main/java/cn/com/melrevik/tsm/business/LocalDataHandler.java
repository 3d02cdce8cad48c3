package cn.com.melrevik.tsm.business;

/** Where the business layer keeps its local data (the login session). */
public interface LocalDataHandler {
    void saveData(String name, String value);

    /** The value saved under this name, or null. */
    String loadData(String name);
}
