/*
 * A ShareParams subtype with no fields of its own, which ShareManager.share accepts.
 */
package com.vd.vshining.share;

public class ShareRequest extends ShareParams {
}
