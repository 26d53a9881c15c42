package com.vd.vshining.site;

/**
 * Posted by SitesManager whenever the saved sites change.
 */
public class SiteChangedEvent {
}
