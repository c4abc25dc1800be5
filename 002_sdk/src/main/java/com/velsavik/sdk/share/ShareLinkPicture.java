/*
 * A link post: caption, description, the link and the URL of its picture.
 */
package com.velsavik.sdk.share;

public class ShareLinkPicture extends SharePicture {

    public String shareCaption;

    public String shareDescription;

    public String shareLinkUrl;

    public String sharePictureUrl;
}
