package com.tl.tlbandlib.event;

/**
 * EventBus event: a change of the band service's state.
 */
public class BleStatusEnvelope {

    public enum BleStatus {
        STATUS_SERVICE_BOUND
    }

    private final BleStatus state;

    public BleStatusEnvelope(BleStatus state) {
        this.state = state;
    }

    public BleStatus getState() {
        return state;
    }
}
