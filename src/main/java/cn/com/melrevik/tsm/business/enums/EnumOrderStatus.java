package cn.com.melrevik.tsm.business.enums;

/** Order states: unsolved = the card was written but its outcome is not known. */
public enum EnumOrderStatus {
    unpaid(1),
    paid(2),
    success(3),
    failure(4),
    unsolved(5),
    invalid(6),
    refund(7);

    private final int id;

    EnumOrderStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant with this id, or null. */
    public static EnumOrderStatus getOrderStatus4ID(int id) {
        for (EnumOrderStatus value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
