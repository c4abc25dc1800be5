/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): payment channels.
 */
package com.efun.sdk.entrance.constant;

public enum EfunPayType {
    PAY_GOOGLE
}
