/*
 * Two scopes for listing services: only the user's own, or all of them.
 */
package com.cyvirix.enums;

public enum ServiceType {
    MY_SERVICES,
    ALL_SERVICES
}
