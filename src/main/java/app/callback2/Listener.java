package app.callback2;

/**
 * Receives the outcome of one API call; Payload carries the error code and message.
 */
public interface Listener {
    void onSuccess(Object data);
    void onError(Payload payload, Object data);

    class Payload {
        public String code;
        public String message;
    }
}
