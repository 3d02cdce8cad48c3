package cn.com.melrevik.tsm.business.enums;

/** Card applications the TSM issues. */
public enum EnumCardAppType {
    CARD_APP_TYPE_LNT(2),
    CARD_APP_TYPE_TRANSIT(3);

    private final int id;

    EnumCardAppType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant with this id, or null. */
    public static EnumCardAppType instance(int id) {
        for (EnumCardAppType value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
