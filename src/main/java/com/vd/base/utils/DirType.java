package com.vd.base.utils;

/** The app's download folders, by kind of file. */
public enum DirType {
    video
}
