package com.telvolia.yslpublicapp;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.telvolia.yslpublicapp.permission.JPUSH_MESSAGE";    }
}
