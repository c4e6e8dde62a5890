package com.milera.iasnative.entity;

import org.json.JSONObject;

/**
 * Receives the outcome of a card recognition: the result JSON, or an error code and message.
 */
public interface RecognizerCallback {
    void onSuccess(JSONObject result);

    void onError(int errortag, String errorMsg);
}
