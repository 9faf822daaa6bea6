/* Stand-in for the Umeng social SDK's SocializeException: an error in sign-in or share. */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
    public SocializeException(String message) {
        super(message);
    }
}
