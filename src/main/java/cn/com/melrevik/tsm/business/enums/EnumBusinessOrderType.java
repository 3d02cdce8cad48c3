package cn.com.melrevik.tsm.business.enums;

/** What a business order does to the card. */
public enum EnumBusinessOrderType {
    ORDER_TYPE_ISSUE(1),
    ORDER_TYPE_RECHARGE(2);

    private final int id;

    EnumBusinessOrderType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant with this id, or null. */
    public static EnumBusinessOrderType instance(int id) {
        for (EnumBusinessOrderType value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
