/*
 * A screenshot of the current activity, taken when it is shared.
 */
package com.velsavik.sdk.share;

public class ShareScreenshotPicture extends SharePicture {
}
