/*
 * Answers which EPG entry of one day is on air now and which follow it. All three public queries
 * share getPlayingIndex, a linear scan that reads the clock again on each call. Two calls close to
 * a programme boundary may therefore disagree.
 */
package com.qy.kktv.home.d;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of EPG for a channel: {"id":…, "content":[YhContent…]}, in time order.
 */
public class Program {
    private List<YhContent> content;

    public List<YhContent> getContent() {
        return content;
    }

    /**
     * The entry with start ≤ now < end, or null.
     */
    public YhContent getPlayingProgramContent() {
        int index = getPlayingIndex();
        return index < 0 ? null : content.get(index);
    }

    /**
     * The playing entry and those after it; null when nothing is playing.
     */
    public List<YhContent> getWillPlayContents() {
        int index = getPlayingIndex();
        if (index < 0) {
            return null;
        }
        // The sublist is copied because subList alone is a view of content. Callers can change the
        // result without touching the day's list.
        return new ArrayList<>(content.subList(index, content.size()));
    }

    /**
     * The playing entry and the next one (either may be null); null when nothing is playing.
     */
    public YhContent[] getRecentProgramContent() {
        int index = getPlayingIndex();
        if (index < 0) {
            return null;
        }
        YhContent[] recent = new YhContent[2];
        recent[0] = content.get(index);
        // The last entry of the day has no successor, so recent[1] stays null.
        if (index + 1 < content.size()) {
            recent[1] = content.get(index + 1);
        }
        return recent;
    }

    /**
     * Returns the first entry whose time range contains now, skipping null entries. A null list,
     * an empty list and no match all give -1.
     */
    private int getPlayingIndex() {
        if (content == null) {
            return -1;
        }
        for (int i = 0; i < content.size(); i++) {
            YhContent c = content.get(i);
            if (c != null && c.isPlaying()) {
                return i;
            }
        }
        return -1;
    }
}
