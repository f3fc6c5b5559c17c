/*
 * Declares an empty class with no fields or methods to read.
 */
package com.briteren.gooder.model;

public class GooderConstants {
}
