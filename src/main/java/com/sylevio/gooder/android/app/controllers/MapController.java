/*
 * Declares a controller class with no fields, constructors or methods of its own.
 */
package com.sylevio.gooder.android.app.controllers;

public class MapController {
}
