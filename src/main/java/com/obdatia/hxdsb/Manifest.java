/*
 * Holds the custom permission name string used for JPush messages.
 */
package com.obdatia.hxdsb;

/**
 * 该类只用作提供编译检测以及资源设定，请勿对该类作任何改动
 */
public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.obdatia.hxdsb.permission.JPUSH_MESSAGE";
	}
}
