/*
 * Integer result codes: HTTP-style statuses plus app-specific codes from 1000 up.
 */
package com.obnotro.tiktok.fans.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention keeps the annotation only in source, while the int constants stay usable as
 * ordinary constants.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ResultCode {
    int SUCCESS = 200;
    int Bad_Reqeust = 400;
    int UNAUTHORIZED = 403;
    int NOT_FOUND = 404;
    int INTERNAL_SERVER_ERROR = 500;
    int OrderProccesed = 1001;
    int OrderInvalid = 1002;
    int CreditsNotEnough = 1000;
    int MUST_UPGRADE = 1100;
    int NO_DATA = 1101;
    int Promoted = 1109;
}
