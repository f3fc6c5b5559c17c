/*
 * String action names for analytics events, grouped by comments under the same headings as the
 * AnaliticsCategory values, plus one generic open-activity action. Only the string values leave
 * the code, so renaming a field is harmless but editing a value changes the recorded identifier.
 */
package com.sylevio.gooder.android.app;

public class AnaliticsConstants {
    //open activity action
    public static final String OPEN_ACTIVITY_ACTION = "onCreate";

    //geo actions
    public static final String GEO_REGISTRATION = "geoRegistration";

    //order actions
    public static final String ORDER_CREATE_ORDER = "createOrder";
    public static final String ORDER_RATE_ACTION = "rateExecutor";
    /**
     * The two cancel actions differ only by their order/executor prefix, which keeps them apart
     * once values from both categories are mixed.
     */
    public static final String ORDER_CANCELLED_ORDER = "orderCancelledOrder";
    public static final String ORDER_DIAL_TO_EXECUTOR = "dialToExecutor";

    //executor actions
    public static final String EXECUTOR_DIAL_TO_ORDER = "dialToOrder";
    public static final String EXECUTOR_ORDER_LIST_SIZE = "orderListSize";
    public static final String EXECUTOR_RATINGS_LIST_SIZE = "ratingsListSize";
    public static final String EXECUTOR_CANCELLED_ORDER = "executorCancelledOrder";
    public static final String EXECUTOR_EXECUTED_ORDER = "executorExecutedOrder";

}
