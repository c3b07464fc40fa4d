package com.ralnevan.android;

/**
 * Stand-in for the platform SDK's error (outside code that can't be had): a code and a description.
 */
public class Error {
    private final int code;
    private final String description;

    public Error(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Error " + code + ": " + description;
    }
}
