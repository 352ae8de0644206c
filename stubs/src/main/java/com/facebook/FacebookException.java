// Stand-in for the Facebook SDK (com.facebook): its base exception.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
