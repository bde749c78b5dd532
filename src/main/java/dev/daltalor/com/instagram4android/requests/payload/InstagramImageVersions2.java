/*
 * Holds the image candidates offered for one feed item.
 */
package dev.daltalor.com.instagram4android.requests.payload;

import java.util.List;

public class InstagramImageVersions2 {

    public List<InstagramImageCandidate> candidates;

    public List<InstagramImageCandidate> getCandidates() {
        return candidates;
    }
}
