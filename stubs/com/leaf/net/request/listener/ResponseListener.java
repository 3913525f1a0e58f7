package com.leaf.net.request.listener;

/**
 * Stands in for the app maker's HTTP library (com.leaf.net): receives a request's parsed reply,
 * on the main thread.
 */
public interface ResponseListener<T> {
    void onResponse(T response);
}
