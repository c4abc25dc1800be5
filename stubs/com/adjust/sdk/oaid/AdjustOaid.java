/*
 * Stand-in for com.adjust.sdk.oaid.AdjustOaid (Adjust SDK v4 OAID plugin): turns OAID reading on;
 * there is no OAID provider here, so no id is read.
 */
package com.adjust.sdk.oaid;

public class AdjustOaid {

    static volatile boolean isOaidToBeRead;

    public static void readOaid() {
        isOaidToBeRead = true;
    }
}
