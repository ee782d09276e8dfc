package http;

/** Result of one HttpTask request, delivered on the main thread. */
public interface HttpCallback {
    void onSuccess(String body);

    /** errorCode is the HTTP status, or "-1" when no answer came. */
    void onFailure(String errorCode);
}
