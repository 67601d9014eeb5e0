/* Stand-in for outside code that can't be had: the shared-services sign-in and registry of another vendor's suite (no such server here; every call fails with a clear message). */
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
