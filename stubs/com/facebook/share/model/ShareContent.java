/*
 * Stand-in for com.facebook.share.model.ShareContent (Facebook SDK share): the base of the
 * contents a share dialog shows.
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
