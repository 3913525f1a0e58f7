package com.leaf.net.request.listener;

/**
 * Stands in for the app maker's HTTP library (com.leaf.net): receives what went wrong with a
 * request, on the main thread.
 */
public interface ErrorListener<T> {
    void onError(T error);
}
