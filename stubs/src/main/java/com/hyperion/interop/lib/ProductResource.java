/* Stand-in for outside code that can't be had: a type of the shared-services registration client of another vendor's suite (see CMSClient). */
package com.hyperion.interop.lib;

public class ProductResource {
    private final String name;

    public ProductResource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
