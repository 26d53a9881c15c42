package com.vd.vshining.manager;

/** The downloads or their selection changed. */
public class DownloadChangedEvent {
}
