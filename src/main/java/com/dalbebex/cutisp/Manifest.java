/*
 * Holds the app's custom permission names as string constants for use from code.
 */
package com.dalbebex.cutisp;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE="com.dalbebex.cutisp.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="com.dalbebex.cutisp.permission.C2D_MESSAGE";
    }
}
