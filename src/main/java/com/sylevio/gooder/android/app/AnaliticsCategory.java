/*
 * Three categories for analytics events: Geo, Order and Executor.
 */
package com.sylevio.gooder.android.app;

public enum AnaliticsCategory {
    Geo, Order, Executor
}
