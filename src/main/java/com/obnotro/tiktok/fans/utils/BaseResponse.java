package com.obnotro.tiktok.fans.utils;

/**
 * Common base of the backend's answer objects.
 */
public class BaseResponse {
}
