/*
 * Declares an unchecked exception that adds nothing to RuntimeException.
 */
package cn.com.melrevik.communication.message.tagvalue;

public class AscHandlerException extends RuntimeException {

}
