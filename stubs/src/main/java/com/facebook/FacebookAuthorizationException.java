// Stand-in for the Facebook SDK (com.facebook): a failed sign-in.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
