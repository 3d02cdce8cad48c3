/*
 * Part of the wallet back end stand-in (see WalletServer): the member's life-service lists (LifeActions.list:
 * "cart", "shopOrders", "healthCards", ...) for tests that set up a member's state.
 */
package stubs.wallet;

import org.json.JSONObject;

import java.util.List;

public final class LifeActionsAccess {
    private LifeActionsAccess() {
    }

    public static List<JSONObject> list(Bank.Member m, String key) {
        return LifeActions.list(m, key);
    }
}
