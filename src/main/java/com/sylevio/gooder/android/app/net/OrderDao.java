/*
 * Declares a data-access class with no fields, constructors or methods of its own.
 */
package com.sylevio.gooder.android.app.net;

public class OrderDao {
}
