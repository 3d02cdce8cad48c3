/*
 * Unchecked exception that both logger classes catch and silently ignore.
 */
package cn.com.melrevik.nfcos.client.libs.general.log;

public class LogRuntimeException extends RuntimeException {

}
