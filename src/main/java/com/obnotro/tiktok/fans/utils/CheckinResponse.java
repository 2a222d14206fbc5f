package com.obnotro.tiktok.fans.utils;

/**
 * Daily check-in state: whether the user can check in today, the days checked in a row and,
 * after a check-in, the credits it left.
 */
public class CheckinResponse {
    public boolean checkIn;
    public int checkedDays;
    public int credits;

    public int getCredits() {
        return credits;
    }

    public boolean isCheckIn() {
        return checkIn;
    }

    public int getCheckedDays() {
        return checkedDays;
    }
}
