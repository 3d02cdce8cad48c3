// Stand-in for the band transit card SDK's cn.band.sdk.traffic.card.recharge.RechargeResult (proprietary; not
// served by any registry reached here): the outcome of writing a recharge to the card.
package cn.band.sdk.traffic.card.recharge;

public abstract class RechargeResult {

    public static class Failure extends RechargeResult {
        private final int code;
        private final String message;

        public Failure(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
