/*
 * Stand-in for Play Core 1.x com.google.android.play.core.review.ReviewInfo: the token of one
 * review flow, handed from requestReviewFlow to launchReviewFlow.
 */
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
