package cn.com.melrevik.tsm.business.enums;

/** State of a card application on the secure element. */
public enum EnumCardAppStatus {
    STATUS_NO_APP, STATUS_INSTALL, STATUS_PERSONALIZED
}
