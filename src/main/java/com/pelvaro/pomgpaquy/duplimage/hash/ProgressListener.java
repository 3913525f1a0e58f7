/*
 * Receives percentage updates, from 0 upward, as findDuplicates hashes each image.
 */
package com.pelvaro.pomgpaquy.duplimage.hash;

public interface ProgressListener {
    public void onProgress(int progress);
}
