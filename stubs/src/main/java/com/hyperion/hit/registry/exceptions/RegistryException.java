/* Stand-in for outside code that can't be had: the shared-services sign-in and registry of another vendor's suite (no such server here; every call fails with a clear message). */
package com.hyperion.hit.registry.exceptions;

public class RegistryException extends Exception {
    public RegistryException(String message) {
        super(message);
    }
}
