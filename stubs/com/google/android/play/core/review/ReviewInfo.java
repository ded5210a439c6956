/*
 * Stand-in for Play Core's ReviewInfo: the token of a granted review request; holds nothing.
 */
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
