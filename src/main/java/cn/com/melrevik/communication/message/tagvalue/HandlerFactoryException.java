/*
 * Declares an unchecked exception that adds nothing to RuntimeException.
 */
package cn.com.melrevik.communication.message.tagvalue;

public class HandlerFactoryException extends RuntimeException {

}
