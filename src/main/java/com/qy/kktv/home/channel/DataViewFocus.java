/*
 * Declares an empty class with no members or behaviour.
 */
package com.qy.kktv.home.channel;

public class DataViewFocus {
}
