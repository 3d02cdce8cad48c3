package cn.com.melrevik.tsm.business;

/** Makes the TSM client. */
public class BusinessManagerFactory {
    public static BusinessManager getBusinessManager() {
        return new BusinessManager();
    }
}
