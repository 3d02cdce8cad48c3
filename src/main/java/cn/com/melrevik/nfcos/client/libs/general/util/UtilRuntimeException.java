/*
 * Unchecked exception that TagUitl catches and ignores in its static initializer and divKey.
 */
package cn.com.melrevik.nfcos.client.libs.general.util;

public class UtilRuntimeException extends RuntimeException {

}
