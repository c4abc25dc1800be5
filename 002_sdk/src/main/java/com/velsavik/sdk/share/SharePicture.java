/*
 * What a game shares: a ShareLinkPicture, a ShareLocalPicture or a ShareScreenshotPicture.
 */
package com.velsavik.sdk.share;

public abstract class SharePicture {
}
