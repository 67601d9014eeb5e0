/* Stand-in for outside code that can't be had: a type of the shared registry of another vendor's suite (see Registry). */
package com.hyperion.hit.registry.exceptions;

public class RegistryException extends Exception {
    public RegistryException(String message) {
        super(message);
    }
}
