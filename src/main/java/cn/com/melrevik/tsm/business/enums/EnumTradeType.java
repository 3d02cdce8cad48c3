package cn.com.melrevik.tsm.business.enums;

/** Card transaction types (the type byte of a card record). */
public enum EnumTradeType {
    TRADE_TYPE_LOAD(2),
    TRADE_TYPE_PURCHASE(6);

    private final int id;

    EnumTradeType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant with this id, or null. */
    public static EnumTradeType instance(int id) {
        for (EnumTradeType value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
