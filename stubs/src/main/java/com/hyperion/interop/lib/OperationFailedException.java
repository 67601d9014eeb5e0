/* Stand-in for outside code that can't be had: a type of the shared-services registration client of another vendor's suite (see CMSClient). */
package com.hyperion.interop.lib;

public class OperationFailedException extends Exception {
    public OperationFailedException(String message) {
        super(message);
    }
}
