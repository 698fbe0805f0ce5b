package com.jalrorel.sdk.bazaar;

/**
 * The store's answer to a billing request: its response code (0 is success) and a message.
 */
final class BazaarResult {

    private final int response;
    private final String message;

    BazaarResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    boolean isSuccess() {
        return response == 0;
    }

    int getResponse() {
        return response;
    }

    public String toString() {
        return "{BR: " + response + ", " + message + "}";
    }
}
