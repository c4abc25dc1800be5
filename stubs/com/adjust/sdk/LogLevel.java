/*
 * Stand-in for com.adjust.sdk.LogLevel (Adjust SDK v4).
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
