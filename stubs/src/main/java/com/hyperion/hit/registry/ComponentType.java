/* Stand-in for outside code that can't be had: a type of the shared registry of another vendor's suite (see Registry). */
package com.hyperion.hit.registry;

public enum ComponentType {
    SYSTEM9, PUBLISHER_PRODUCT, LOGICAL_WEB_APP, PUBLISHER_WEBAPP, APP_SERVER
}
