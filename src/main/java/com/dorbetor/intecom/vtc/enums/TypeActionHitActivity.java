package com.dorbetor.intecom.vtc.enums;

/**
 * Activity codes sent as activityType by SDKManager.hitActivity, the same numbers as Util.ACTION_*
 * and the top-up code 6 of AnalyticsPaymentEvent.
 */
public enum TypeActionHitActivity {
    ACTION_FIRST_OPEN(1),
    ACTION_OPEN(2),
    ACTION_CLOSE_APP(3),
    ACTION_CRASH_APP(4),
    ACTION_CLICK(5),
    ACTION_TOPUP(6),
    ACTION_INSTALL(7);

    private final int valuesTypeAction;

    TypeActionHitActivity(int valuesTypeAction) {
        this.valuesTypeAction = valuesTypeAction;
    }

    public int getValuesTypeAction() {
        return valuesTypeAction;
    }
}
