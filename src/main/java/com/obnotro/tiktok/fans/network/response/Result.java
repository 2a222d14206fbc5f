package com.obnotro.tiktok.fans.network.response;

import com.obnotro.tiktok.fans.utils.ResultCode;

/**
 * Envelope of every answer: a ResultCode code, a message and the data of type T.
 */
public class Result<T> {
    private int code;
    private String message;
    private T data;

    public Result() {
    }

    public Result(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isOK() {
        return code == ResultCode.SUCCESS;
    }

    public boolean isNoEnoughCredits() {
        return code == ResultCode.CreditsNotEnough;
    }
}
