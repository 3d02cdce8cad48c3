/*
 * Adapts an external transport to ApduHandler: subclasses supply connect, disConnect, isConnect
 * and handle, which sends one APDU and returns its response. open(data) queues a SELECT-by-name
 * command built from the data, and transceive sends that first through handle, returning null
 * until a response passes FM_Bytes.isEnd9000. After that, commands go straight to handle. close
 * clears the queued command and completion flag before disconnecting.
 */
package cn.com.melrevik.nfcos.communication.external;

import cn.com.melrevik.script.ApduHandler;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_Long;

import java.util.Arrays;

/**
 * 自定义外部的Apdu处理接口
 */
public abstract class ApduExternalHandler implements ApduHandler {
    // 默认的 SELECT 命令头，最后一个字节为数据长度
    private static final byte[] defaultHeader;
    static {
        byte[] header = null;
        try {
            header = new byte[] {0x00, (byte) 0xA4, 0x04, 0x00, 0x09};
        } catch (ExternalRuntimeException e) {
        }
        defaultHeader = header;
    }
    private volatile byte[] pendingApdu = null;

    private volatile boolean responseComplete = false;
    
    /**
     * 关闭连接
     */
    @Override
    public void close(){
        try {
        	System.out.println(FM_Long.valueOf("", 4));
            pendingApdu = null;
            responseComplete = false;
            disConnect();
		} catch (ExternalRuntimeException e) {
		}
    }
    /**
     * 打开连接
     *
     * @return
     */
    @Override
    public abstract boolean connect();
    /**
     * 断开连接
     */
    public abstract void disConnect();
    @Override
    public ApduHandlerType getApduHandlerType() {
        return ApduHandlerType.BLUETOOTH;
    }
    public abstract byte[] handle(byte[] apdu);
    @Override
    public abstract boolean isConnect();
    @Override
    public boolean open(byte[] data) {
        boolean flag = false;
        if (data != null) {
            try {
                // Cloned so that setting the length byte never changes the shared static header;
                // the low byte of data.length becomes that byte, so 9 bytes give 0x09 and 256 give
                // 0x00.
                byte[] apduHeader = defaultHeader.clone();
                apduHeader[4] = (byte) (data.length & 0xFF);
                pendingApdu = FM_Bytes.concatArrays(apduHeader, data);
                flag = true;
            } catch (ExternalRuntimeException e) {
            }
        }
        return flag;
    }
    @Override
    public byte[] transceive(byte[] apdu) {
        byte[] result = null;
        if (pendingApdu != null && !responseComplete) {
            result = handle(pendingApdu);
            responseComplete = FM_Bytes.isEnd9000(result);
            if (!responseComplete) {
                return null;
            }
        }
        // If the queued SELECT itself is passed in after completing, handle is not called again:
        // the result is the SELECT response when it completed during this call, otherwise null.
        if (pendingApdu == null) {
            result = handle(apdu);
        } else if (!Arrays.equals(apdu, pendingApdu) && responseComplete) {
            result = handle(apdu);
        }
        return result;
    }
    
}
