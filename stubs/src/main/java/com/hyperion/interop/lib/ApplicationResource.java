/* Stand-in for outside code that can't be had: a type of the shared-services registration client of another vendor's suite (see CMSClient). */
package com.hyperion.interop.lib;

public class ApplicationResource {
    private final String applicationID;

    public ApplicationResource(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getApplicationID() {
        return applicationID;
    }
}
