/*
 * Declares an unchecked exception that adds nothing to RuntimeException.
 */
package cn.com.melrevik.communication.message.test;

public class TestException extends RuntimeException {

}
