/*
 * Holds the custom permission name used for JPush message broadcasts.
 */
package com.cyvelix.tv;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.cyvelix.tv.permission.JPUSH_MESSAGE";
    }
}
