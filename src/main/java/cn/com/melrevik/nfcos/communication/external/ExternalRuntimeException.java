/*
 * Unchecked exception that ApduExternalHandler catches and ignores in its initializer, close and
 * open.
 */
package cn.com.melrevik.nfcos.communication.external;

public class ExternalRuntimeException extends RuntimeException {
}
