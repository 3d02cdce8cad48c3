/*
 * Sends one file to the upload server over a plain TCP socket and reports the outcome to an
 * UploadListener. run() first builds a length-prefixed JSON header with session, token, length,
 * CRC32, server file name, source id and platform, which also fills the fields later steps read.
 * It then resolves the server host, writes the header and reads a text line giving the source id
 * and the byte offset to resume from. From that offset the file goes out in 8192-byte chunks
 * encrypted with DESede/ECB/NoPadding; after the output is shut down, a length-prefixed JSON
 * result is read whose JYJG code decides success or error.
 */
package com.dratania.ofa.httpclient.file;

import com.dratania.ofa.httpclient.crypto.CryptoHelper;
import com.dratania.ofa.httpclient.crypto.HexUtils;
import com.dratania.ofa.httpclient.crypto.ServerConfig;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * 上传文件
 */
public class UploadTask implements Runnable {
    private final String logTag = "UploadClient";
    private final String reqType = "upload";
    private File file;
    private String localPath;
    private String sessionId;
    private String token;
    private String platform = "00004";
    /**
     * sourceId, fileLength and crc are filled in by buildHeaderJson and read again by run for the
     * source-id check, progress and logging.
     */
    private String sourceId;
    private long fileLength;
    private long crc;
    /**
     * Set by computeCrc when the file can't be read; run checks it right after building the header
     * and stops with f1002 before connecting.
     */
    private IOException crcError;
    private String fileName = "";
    private UploadListener listener;
    private SourceStore sourceStore;

    public UploadTask(String path) {
        localPath = path;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * An absent sessionid or token becomes "", an absent filename keeps "" and an absent platform
     * keeps "00004"; a key present with a null value stores null.
     */
    public void applyParams(Map<String, String> params) {
        if (params.containsKey("sessionid")) {
            sessionId = params.get("sessionid");
        } else {
            sessionId = "";
        }
        if (params.containsKey("token")) {
            token = params.get("token");
        } else {
            token = "";
        }
        if (params.containsKey("filename")) {
            fileName = params.get("filename");
        }
        if (params.containsKey("platform")) {
            platform = params.get("platform");
        }
    }

    /**
     * Feeds the whole file through CRC32 in 64 KiB blocks; on a read failure it returns 0 and
     * leaves the exception in crcError, and with no file it returns 0 with crcError cleared.
     */
    private long computeCrc() {
        FileInputStream fis = null;
        long crc = 0;
        crcError = null;
        if (file != null) {
            try {
                fis = new FileInputStream(file);
                CRC32 crc32 = new CRC32();
                byte[] buf = new byte[1024 * 64];
                int i;
                while ((i = fis.read(buf)) != -1) {
                    crc32.update(buf, 0, i);
                }
                crc = crc32.getValue();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                crcError = e;
            } catch (IOException e) {
                e.printStackTrace();
                crcError = e;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return crc;
    }

    /**
     * Must run before run() uses sourceId, fileLength or crc, since they are set only here;
     * sourceId is "" when there is no store or no file.
     */
    private JsonObject buildHeaderJson() {
        if (sourceStore != null && file != null) {
            sourceId = sourceStore.getSourceId(file);
        } else {
            sourceId = "";
        }
        fileLength = file == null ? 0 : file.length();
        crc = computeCrc();
        JsonObject headJson = null;
        headJson = new JsonObject();
        try {
            headJson.put("reqtype", reqType);
            headJson.put("sessionid", sessionId);
            headJson.put("token", token);
            headJson.put("filelength", fileLength);
            headJson.put("crc", crc);
            headJson.put("filename", fileName);
            headJson.put("sourceid", sourceId);
            headJson.put("platform", platform);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headJson;
    }

    /**
     * 请求头：2字节长度（高位在前）+ UTF-8编码的JSON
     */
    private byte[] encodeHeader() {
        JsonObject headJson = buildHeaderJson();
        byte[] dataArray;
        try {

            Logger.debug(logTag, "head info--->filename:" + fileName + ", filelength:" + fileLength + ", crc:" + crc);

            String headStr = headJson.toString();

            dataArray = headStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            dataArray = new byte[4];
            e.printStackTrace();
        }
        // Big-endian length prefix over the low 16 bits: a 300-byte JSON gives 0x01 0x2C, followed
        // by the JSON bytes.
        byte[] headByte = new byte[2];
        headByte[0] = (byte) ((dataArray.length >> 8) & 0xff);
        headByte[1] = (byte) (dataArray.length & 0xff);

        byte[] postByte = new byte[dataArray.length + 2];
        System.arraycopy(headByte, 0, postByte, 0, headByte.length);
        System.arraycopy(dataArray, 0, postByte, headByte.length, dataArray.length);
        return postByte;
    }

    /**
     * Returns the resolved address text, or null when the lookup throws; run treats null or "" as
     * error f1003.
     */
    private String resolveServerIp() {
        String ipAddr = null;
        InetAddress addr = null;
        try {
            addr = InetAddress.getByName(ServerConfig.getServerDomain());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (addr != null) {
            ipAddr = addr.getHostAddress();
            Logger.info(logTag, ipAddr);
        }
        return ipAddr;
    }

    @Override
    public void run() {
        Logger.debug(logTag, "上传开始+" + localPath);
        // Built before notifyStart because fileLength is known only after buildHeaderJson; the
        // start is reported from 0 even if the server resumes at a later offset.
        byte[] postByte = encodeHeader();
        notifyStart(0, fileLength);
        if (crcError != null) {
            notifyError("f1002", crcError.toString());
            return;
        }

        String ipStr = resolveServerIp();
        if (ipStr != null && !"".equals(ipStr)) {
            Socket socket = null;
            PushbackInputStream socketReader = null;
            InputStream input = null;
            OutputStream output = null;
            RandomAccessFile rafIn = null;
            BufferedInputStream bis = null;
            int port = ServerConfig.port;
            try {
                socket = new Socket(ipStr, port);
                socket.setKeepAlive(true);
                // Reads block for at most 60000 ms; a timeout throws and ends as f1002.
                socket.setSoTimeout(1 * 60 * 1000);
                output = socket.getOutputStream();

                output.write(postByte);

                input = socket.getInputStream();
                socketReader = new PushbackInputStream(input);
                CryptoHelper helper = CryptoHelper.getInstance();
                String readRsp = StreamUtils.readLine(socketReader);
                Logger.debug(logTag, "Image upload result info--->" + readRsp);

                // Expects a line like "sourceid=abc;pos=4096": each value is the text after its
                // field's first '=', giving responseid "abc" and offset 4096; a missing second
                // field or a non-numeric offset throws and becomes f1002.
                if (readRsp.contains("sourceid")) {
                    String[] fields = readRsp.split(";");
                    String responseid = fields[0].substring(fields[0].indexOf("=") + 1);
                    String pos = fields[1].substring(fields[1].indexOf("=") + 1);
                    int offset = Integer.valueOf(pos);


                    // 保存返回sourceId
                    SourceStore store = sourceStore;
                    // Records the server's id for this file only when sourceId is null.
                    if (sourceId == null) {
                        store.saveSourceId(responseid, file);
                    }

                    Logger.info(logTag, "\nuploadThread sourceid:" + (sourceId == null ? "null" : sourceId));
                    Logger.info(logTag, "\nuploadThread responseid:" + (responseid == null ? "null" : responseid));
                    Logger.info(logTag, "\nuploadThread pos:" + offset);

                    byte[] buf = new byte[8192];
                    int i = 0;
                    int cs = 0; // 已发送的块数

                    // Reading starts at the server's offset, so bytes before it are not sent.
                    rafIn = new RandomAccessFile(file, "r");
                    rafIn.seek(Integer.valueOf(offset)); // 设定开始文件流的位置
                    Logger.info("start read file", System.currentTimeMillis() + "");

                    // A read shorter than 8192 bytes is handled as the last chunk; full chunks are
                    // already a multiple of the 8-byte DESede block that NoPadding requires.
                    while ((i = rafIn.read(buf)) != -1) {
                        byte[] encrypted = null;
                        if (i < 8192) {
                            // 最后一块补齐到8字节的整数倍
                            if (i % 8 > 0) {
                                // Rounds up to the next multiple of 8, e.g. a 13-byte tail is
                                // copied from buf as 16 bytes.
                                i = ((i / 8) + 1) * 8;
                            }
                            byte[] padded = new byte[i];
                            System.arraycopy(buf, 0, padded, 0, i);
                            encrypted = helper.encrypt(padded, "DESede/ECB/NoPadding");
                        } else {
                            encrypted = helper.encrypt(buf, "DESede/ECB/NoPadding");
                        }
                        Logger.debug(logTag, "上传ing+" + localPath + cs);
                        output.write(encrypted, 0, encrypted.length);
                        cs++; // 每次读取个单位自加1
                        // Progress is offset plus 8192 per chunk sent, capped at fileLength: with
                        // offset 0 and a 20000-byte file the third chunk reports 20000, not 24576.
                        notifyProgress((offset + (long) cs * 8192) < fileLength ? (offset + (long) cs * 8192) : fileLength, fileLength);
                    }
                    Logger.info("end read file", System.currentTimeMillis() + "");
                    Logger.info("filelength", fileLength + "");
                    Logger.info("crc", crc + "");
                    // Half-closes the socket so the server sees the end of the data while the
                    // input side stays open for the result.
                    socket.shutdownOutput();

                    bis = new BufferedInputStream(input);
                    byte[] bUploadResLen = new byte[2];
                    byte[] bUploadRes = new byte[1024];
                    new DataInputStream(bis).readFully(bUploadResLen, 0, 2);

                    // The two prefix bytes become hex text parsed in base 16, e.g. "012c" gives
                    // 300 result bytes.
                    int len = Integer.parseInt(HexUtils.toHex(bUploadResLen), 16);
                    byte[] responseBytes = new byte[len];
                    int readNum = -1;
                    int position = 0;
                    // Reads up to 1024 bytes at a time until len bytes arrive or the stream ends;
                    // bytes never received stay zero and are removed by the trim below.
                    while (position < len && (readNum = bis.read(bUploadRes, 0, Math.min(bUploadRes.length, len - position))) != -1) {
                        Logger.debug(logTag, "返回ing+" + localPath + readNum);
                        System.arraycopy(bUploadRes, 0, responseBytes, position, readNum);
                        position += readNum;
                    }
                    String str_res = new String(responseBytes).trim();
                    Logger.info(logTag, "uploadThread str_res:" + str_res);
                    // An empty result counts as success, the same as JYJG "0000"; both remove the
                    // stored source id for the file.
                    if (!ObjectUtils.isEmpty(str_res)) {
                        JsonObject result = new JsonObject(str_res);
                        String errorCode = result.optString("JYJG");
                        if (errorCode != null && errorCode.equals("0000")) {
                            if (store != null) store.removeSourceId(file);
                            notifySuccess();
                        } else {
                            // Any other JYJG value goes to the listener as the error code, with
                            // JYMS as the message, and the stored id is kept.
                            String message = result.optString("JYMS");
                            notifyError(errorCode, message);
                        }
                    } else {
                        if (store != null) store.removeSourceId(file);
                        notifySuccess();
                    }
                } else {
                    notifyError("f1001", "返回信息不包含sourceid");
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyError("f1002", e.toString());
            } finally {
                Logger.debug(logTag, "上传结束+" + localPath);
                try {
                    // All closes share one try, so a failing close skips the ones after it.
                    if (bis != null) bis.close();
                    if (rafIn != null) rafIn.close();
                    if (socketReader != null) socketReader.close();
                    if (input != null) input.close();
                    if (output != null) output.close();
                    if (socket != null) socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Thread.currentThread().interrupt();
            }
        } else {
            notifyError("f1003", "ip地址为空");
        }
    }

    public void setSourceStore(SourceStore sourceStore) {
        this.sourceStore = sourceStore;
    }

    /**
     * Each notify helper does nothing without a listener; when the task is posted by FileManager,
     * the callbacks run on its upload thread.
     */
    private void notifyStart(long from, long totalLen) {
        if (listener != null) listener.onStart(from, totalLen);
    }

    private void notifyProgress(long sendedLen, long totalLen) {
        if (listener != null) listener.onProgress(sendedLen, totalLen);
    }

    private void notifySuccess() {
        if (listener != null) listener.onSuccess();
    }

    private void notifyError(String errorCode, String msg) {
        if (listener != null) listener.onError(errorCode, msg);
    }
}
