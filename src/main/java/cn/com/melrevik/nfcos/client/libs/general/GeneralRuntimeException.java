/*
 * Unchecked exception type for the general client package; it declares no members.
 */
package cn.com.melrevik.nfcos.client.libs.general;

public class GeneralRuntimeException extends RuntimeException {

}
