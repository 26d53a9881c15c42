/*
 * Carries only the share type, which showShareMenu copies into ShareParams.
 */
package com.vd.vshining.share;

public class ShareInfo {
    public ShareType shareType;
}
