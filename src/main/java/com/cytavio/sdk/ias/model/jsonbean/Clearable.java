package com.cytavio.sdk.ias.model.jsonbean;

/**
 * A data holder whose collected events can be emptied in one call.
 */
public interface Clearable {
    /**
     * Empties the holder of every event collected so far, in one call.
     */
    void clear();
}
