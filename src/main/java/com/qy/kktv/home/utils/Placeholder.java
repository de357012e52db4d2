/*
 * Declares an empty class with no fields or methods.
 */
package com.qy.kktv.home.utils;

public class Placeholder {
}
