package app.web.callback;

/**
 * Single no-argument notification; implementers decide what the signal means.
 */
public interface PageSignal {
    void signal();
}
