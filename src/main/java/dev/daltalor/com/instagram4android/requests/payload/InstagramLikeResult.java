/*
 * Answer of a like call, read only for its inherited status and message.
 */
package dev.daltalor.com.instagram4android.requests.payload;

public class InstagramLikeResult extends StatusResult {
}
