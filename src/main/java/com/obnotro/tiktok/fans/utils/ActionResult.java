package com.obnotro.tiktok.fans.utils;

/**
 * Outcome of a like or follow, sent with feedback as its value.
 */
public enum ActionResult {
    SUCCESS(1), SKIP(2), INVALID(3), FAIL(4);

    private final int value;

    ActionResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
