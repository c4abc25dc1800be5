/*
 * Stand-in for com.facebook.HttpMethod (Facebook SDK core).
 */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
