/*
 * Declares an empty class with no fields or methods.
 */
package com.zk.metrics.util;

public class UrlConstants {
}
