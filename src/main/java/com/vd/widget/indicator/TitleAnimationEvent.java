package com.vd.widget.indicator;

/**
 * Scroll step of a pager, posted on the channel "event_animation_top_title".
 */
public class TitleAnimationEvent {
    public final boolean show;
    public final float offset;
    public final boolean reset;
    public final int position;

    public TitleAnimationEvent(boolean show, float offset, boolean reset, int position) {
        this.show = show;
        this.offset = offset;
        this.reset = reset;
        this.position = position;
    }
}
