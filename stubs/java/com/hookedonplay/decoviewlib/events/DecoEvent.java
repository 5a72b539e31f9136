// Stand-in for DecoView's DecoEvent (com.hookedonplay.decoviewlib, not served): a timed change of a DecoView.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {
    /**
     * Only show and hide exist here, whereas the library also has move, effect and colour-change
     * events.
     */
    public enum EventType { EVENT_SHOW, EVENT_HIDE }

    private final EventType eventType;
    private final boolean fade;
    private final long delay;
    private final long duration;

    private DecoEvent(Builder builder) {
        eventType = builder.eventType;
        fade = builder.fade;
        delay = builder.delay;
        duration = builder.duration;
    }

    public EventType getEventType() { return eventType; }
    public boolean getFade() { return fade; }
    public long getDelay() { return delay; }
    public long getDuration() { return duration; }

    public static class Builder {
        private final EventType eventType;
        private final boolean fade;
        private long delay = 0;
        private long duration = 0;

        public Builder(EventType eventType, boolean fade) {
            this.eventType = eventType;
            this.fade = fade;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public DecoEvent build() { return new DecoEvent(this); }
    }
}
