/* Stand-in for outside code that can't be had: the shared-services sign-in and registry of another vendor's suite (no such server here; every call fails with a clear message). */
package com.hyperion.hit.registry;

public enum ComponentType {
    SYSTEM9, PUBLISHER_PRODUCT, LOGICAL_WEB_APP, PUBLISHER_WEBAPP, APP_SERVER
}
