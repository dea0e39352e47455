/*
 * Checked exception that takes no arguments and always carries the message "Unknown endpoint".
 */
package com.obreza.pixleescheduler.exceptions;

public class UnknownEndpointException extends Exception {

    public UnknownEndpointException() {
        super("Unknown endpoint");
    }
}
