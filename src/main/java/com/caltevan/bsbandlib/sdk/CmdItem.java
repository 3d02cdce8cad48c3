/*
 * Models one command frame (an 8-byte header, an optional payload and one trailing checksum byte)
 * and converts it to and from raw bytes. buildPacket serialises the fields into packet.
 * parseResponse and parsePacket split a received array back into fields, after which checkResponse
 * checks the command byte, a zero result and that the declared length matches the parsed payload.
 * Payload bytes live in payloadList, which setPayload refills from an array.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.ArrayList;

import com.caltevan.bsbandlib.support.Logger;

class CmdItem {

    private byte command;
    private byte subType;
    private byte param1;
    private byte param2;
    private byte resultHi;
    private byte resultLo;
    private byte lengthHi;
    private byte lengthLo;
    private byte[] payload;
    /**
     * setPayload(null) leaves this list as it is, so a freshly parsed frame without a valid
     * payload keeps it empty.
     */
    private ArrayList<Byte> payloadList = new ArrayList<>();
    private byte checksum;

    private byte[] packet;

    /**
     * Size is len + 9, or 9 with no payload: header bytes 0-5 with flag OR-ed into byte 4,
     * big-endian length in bytes 6-7, then the payload, then the checksum. For example, 3 payload
     * bytes give a 12-byte packet with the checksum at index 11.
     */
    void buildPacket(byte flag) {
        if(payloadList == null)
            payloadList = new ArrayList<Byte>();
        int packetSize = (payloadList.size() > 0 ? payloadList.size() + 1 : 1) + 8;
        packet = new byte[packetSize];
        packet[0] = command;
        packet[1] = subType;
        packet[2] = param1;
        packet[3] = param2;
        packet[4] = (byte) (resultHi | flag);
        packet[5] = resultLo;

        // Overwrites any length set through the setters; for example, 300 gives lengthHi 0x01 and
        // lengthLo 0x2C.
        int len = payloadList.size();
        lengthLo = (byte) (len & 0xFF);
        lengthHi = (byte) (len >> 8 & 0xFF);
        packet[6] = lengthHi;
        packet[7] = lengthLo;

        if (len > 0) {
            for (int i = 8; i < len + 8; i++)
                packet[i] = payloadList.get(i - 8);
        }

        // Must follow the header writes, because the checksum is taken from bytes 0-5, including
        // the flag already merged into byte 4.
        computeChecksum(packet);
        packet[7 + len + 1] = checksum;
    }

    /**
     * XOR of bytes 0-5 only, so the length bytes and payload are not included. The result is
     * stored in the checksum field, not returned.
     */
    private void computeChecksum(byte[] packet) {
        checksum = packet[0];
        for (int i = 1; i < 6; i++) {
            checksum ^= packet[i];
        }
    }

    byte getCommand() {
        return command;
    }

    void setCommand(byte head) {
        this.command = head;
    }

    byte getSubType() {
        return subType;
    }

    void setSubType(byte subcmd) {
        this.subType = subcmd;
    }

    byte getParam1() {
        return param1;
    }

    void setParam1(byte operationLo) {
        this.param1 = operationLo;
    }

    byte getParam2() {
        return param2;
    }

    void setParam2(byte operationHi) {
        this.param2 = operationHi;
    }

    byte getResultHi() {
        return resultHi;
    }

    void setResultHi(byte resultHi) {
        this.resultHi = resultHi;
    }

    byte getResultLo() {
        return resultLo;
    }

    void setResultLo(byte resultLo) {
        this.resultLo = resultLo;
    }

    byte getLengthHi() {
        return lengthHi;
    }

    void setLengthHi(byte lengthHi) {
        this.lengthHi = lengthHi;
    }

    byte getLengthLo() {
        return lengthLo;
    }

    void setLengthLo(byte lengthLo) {
        this.lengthLo = lengthLo;
    }

    ArrayList<Byte> getPayloadList() {
        return payloadList;
    }

    void setPayloadList(ArrayList<Byte> payloadList) {
        this.payloadList = payloadList;
    }

    byte getChecksum() {
        return checksum;
    }

    void setChecksum(byte checksum) {
        this.checksum = checksum;
    }

    byte[] getPacket() {
        return packet;
    }

    byte[] getPayload() {
        return payload;
    }

    void setPayload(byte[] payload) {
        this.payload = payload;
        if (this.payload != null) {

            if (payloadList == null)
                payloadList = new ArrayList<>();
            else
                payloadList.clear();

            int len = this.payload.length;

            for (int i = 0; i < len; i++) {
                payloadList.add(this.payload[i]);
            }
        }
    }

    /**
     * Appends the sum of all bytes, each taken as unsigned, keeping only the low 8 bits; for
     * example, 0xF0 + 0x20 = 0x110 appends 0x10. An empty list throws on get(0).
     */
    static void appendChecksum(ArrayList<Byte> list) {
        int checkSum = list.get(0) & 0xff;
        int len = list.size();
        for (int i = 1; i < len; i++) {
            checkSum += list.get(i) & 0xff;
        }
        list.add((byte) (checkSum & 0xff));
    }

    boolean isSuccess(){
        return checkResponse((byte) 1);
    }

    boolean checkResponse(byte command){
        //判断返回的命令字一致且结果为0
        boolean ret = ((this.command & 0xff) == (command & 0xff) && ((resultHi & 0xff) == 0x0) && ((resultLo&0xff) == 0x0));

        // Masks so a negative byte adds no sign bits; for example, 0x01 and 0x02 give 258.
        int size = (lengthHi << 8) & 0xff00 | (lengthLo & 0xff);

        Logger.log("CmdItem", "checkRes---> " + Logger.bytesToString(new byte[]{this.command, lengthHi, lengthLo}, "TEST") + " len=" + size + " info.size=" + payloadList.size());

        //提取的消息的长度与实际一致
        ret = ret && (payloadList != null && payloadList.size() == size);
        return ret;
    }

    /**
     * Returns null below 9 bytes, the size of a frame with no payload. The payload is copied from
     * index 8 only when the declared length is positive and equals data.length - 9. Otherwise it
     * stays null, and checkResponse then rejects any nonzero declared length.
     */
    static CmdItem parseResponse(byte[] data){
        if((data != null) && (data.length >= 9)){
            CmdItem cmd = new CmdItem();
            cmd.setCommand(data[0]);
            cmd.setSubType(data[1]);
            cmd.setParam1(data[2]);
            cmd.setParam2(data[3]);
            cmd.setResultHi(data[4]);
            cmd.setResultLo(data[5]);
            cmd.setLengthHi(data[6]);
            cmd.setLengthLo(data[7]);

            //有效消息长度
            int len = ((cmd.lengthHi << 8) & 0xff00) | (cmd.lengthLo & 0xff);
            if(len > 0 && len == (data.length - 9)) {
                byte[] payload = new byte[len];
                System.arraycopy(data, 8, payload, 0, payload.length);

                cmd.setPayload(payload);
            }else
                cmd.setPayload((byte[])null);

            // Kept as received; it is not compared against a computed checksum here.
            cmd.setChecksum(data[data.length - 1]);

            return cmd;
        }
        return null;
    }

    /**
     * Applies the same rules as parseResponse: null below 9 bytes, payload copied only on an exact
     * length match, last byte kept as the checksum.
     */
    static CmdItem parsePacket(byte[] data){
        if((data != null) && (data.length >= 9)){
            CmdItem cmd = new CmdItem();
            cmd.setCommand(data[0]);
            cmd.setSubType(data[1]);
            cmd.setParam1(data[2]);
            cmd.setParam2(data[3]);
            cmd.setResultHi(data[4]);
            cmd.setResultLo(data[5]);
            cmd.setLengthHi(data[6]);
            cmd.setLengthLo(data[7]);

            //有效消息长度
            int len = ((cmd.lengthHi << 8) & 0xff00) | (cmd.lengthLo & 0xff);
            if(len > 0 && len == (data.length - 9)) {
                byte[] payload = new byte[len];
                System.arraycopy(data, 8, payload, 0, payload.length);

                cmd.setPayload(payload);
            }else
                cmd.setPayload((byte[])null);

            cmd.setChecksum(data[data.length - 1]);

            return cmd;
        }
        return null;
    }
}
