package com.ly.sdk.verify;

/**
 * A LY server answer: its state (1 success) and its data, the data object's JSON text on success, else the
 * server's message.
 */
public class LyResult {

    private final int state;
    private final String data;

    public LyResult(int state, String data) {
        this.state = state;
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public String getData() {
        return data;
    }
}
