package com.vd.vshining.manager;

/** A download was added, removed, changed state or was locked. */
public class DownloadRecordsChangedEvent {
}
