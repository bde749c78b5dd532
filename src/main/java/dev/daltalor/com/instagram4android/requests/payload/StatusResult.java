/*
 * Base answer carrying the status string and message that every result type inherits.
 */
package dev.daltalor.com.instagram4android.requests.payload;

public class StatusResult {

    public String status;
    public String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
