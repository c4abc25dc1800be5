/*
 * Empty result for calls that succeed without data.
 */
package com.velsavik.sdk.bean;

public class None {

    public None() {
    }
}
