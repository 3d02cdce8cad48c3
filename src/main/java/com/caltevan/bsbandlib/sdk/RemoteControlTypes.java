/*
 * Groups the remote-control mode, photo mode with byte value 1, and the click event type.
 */
package com.caltevan.bsbandlib.sdk;

public class RemoteControlTypes {

    public enum RemoteMode {

        REMOTE_MODE_PHOTO((byte) 1); // 拍照模式

        private byte value = 0;

        private RemoteMode(byte value){
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum RemoteEvent {

        REMOTE_EVENT_CLICK;
    }
}
