/*
 * Declares an unchecked exception with no members beyond RuntimeException's.
 */
package cn.com.melrevik.communication.message.tagvalue;

public class HexHandlerException extends RuntimeException {

}
