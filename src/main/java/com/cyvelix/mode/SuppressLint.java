/*
 * Empty marker annotation type with no members and default retention.
 */
package com.cyvelix.mode;

public @interface SuppressLint 
{
}
