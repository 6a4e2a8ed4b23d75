/*
 * Unchecked exception whose message puts "No current user found" before any added detail.
 */
package com.ixrario.app.common.error;

public class UnexpectedNullUser extends RuntimeException {

    public UnexpectedNullUser() {
        this(null);
    }

    public UnexpectedNullUser(String messageInfo) {
        super("No current user found " + messageInfo);
    }
}
