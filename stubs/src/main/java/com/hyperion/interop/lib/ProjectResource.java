/* Stand-in for outside code that can't be had: a type of the shared-services registration client of another vendor's suite (see CMSClient). */
package com.hyperion.interop.lib;

public class ProjectResource {
    private final String name;

    public ProjectResource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
