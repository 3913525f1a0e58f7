package com.leaf.net.request;

/**
 * Stands in for the app maker's HTTP library (com.leaf.net): one request, performed by
 * RequestManager. Subclasses give the body and turn the reply into what their listeners take.
 */
public abstract class Request {

    /** HTTP methods. */
    public interface Method {
        int POST = 1;
    }

    private final int method;
    private final String url;

    protected Request(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getMethodName() {
        return method == Method.POST ? "POST" : "GET";
    }

    /** The body to send, or null for none. */
    public abstract byte[] getBody();

    public abstract String getBodyContentType();

    /** Called on the main thread with the text of a successful (2xx) reply. */
    public abstract void deliverResponse(String reply);

    /** Called on the main thread when the request could not be made or was answered with an error. */
    public abstract void deliverError(String error);
}
