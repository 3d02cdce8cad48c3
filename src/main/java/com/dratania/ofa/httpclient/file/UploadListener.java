package com.dratania.ofa.httpclient.file;

/**
 * 文件上传状态监听器
 */
public interface UploadListener {

    /**
     * 文件上传开始
     *
     * @param from        上传的开始位置
     * @param totalLength 文件长度
     */
    public void onStart(long from, long totalLength);

    /**
     * 上传的过程中，每隔一定量数的字节回调进度
     */
    public void onProgress(long currentLen, long totalLength);

    /**
     * 上传失败时回调错误码与错误信息
     */
    public void onError(String errorCode, String errorMsg);

    /**
     * 客户端已经接收服务器返回的正确回应
     */
    public void onSuccess();
}
