package com.obtarel.a12020573;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * The value is the package name followed by .permission.C2D_MESSAGE.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.obtarel.a12020573.permission.C2D_MESSAGE";
    }
}
