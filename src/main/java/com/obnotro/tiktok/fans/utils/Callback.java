/*
 * A listener for two outcomes with no payload: success() or failed() reports only whether an
 * operation worked.
 */
package com.obnotro.tiktok.fans.utils;

public interface Callback {
    void success();
    void failed();
}
