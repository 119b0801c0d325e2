// Stands in for com.hosopy:actioncable-client-java's ActionCableException (not served by the registry).
package com.hosopy.actioncable;

public class ActionCableException extends Exception {

    public ActionCableException(Throwable cause) {
        super(cause);
    }

    public ActionCableException(String message) {
        super(message);
    }
}
