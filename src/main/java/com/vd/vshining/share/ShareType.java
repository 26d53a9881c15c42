/*
 * Kinds of share. ShareHelper treats app specially; video and unknown share a video's link when
 * one is set.
 */
package com.vd.vshining.share;

public enum ShareType {
    video, app, unknown
}
