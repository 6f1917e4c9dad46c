/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvelix.sql;

public class HomeCacheDB {
	
}
