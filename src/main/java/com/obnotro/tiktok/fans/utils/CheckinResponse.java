package com.obnotro.tiktok.fans.utils;

/**
 * Daily check-in state: whether the user can check in today and the days checked in a row.
 */
public class CheckinResponse {
    public boolean checkIn;
    public int checkedDays;

    public boolean isCheckIn() {
        return checkIn;
    }

    public int getCheckedDays() {
        return checkedDays;
    }
}
