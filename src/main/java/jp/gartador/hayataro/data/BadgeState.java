package jp.gartador.hayataro.data;

import java.util.List;

/**
 * The unread badge ids of an account, one list per kind.
 */
public class BadgeState {

    public List<String> couponBadges;
    public List<String> newsBadges;
    public List<String> timelineBadges;
    public List<String> stampBadges;
    public List<String> ticketBadges;

    /**
     * After release every list is null, so callers must load the state again before reading it.
     */
    public void release() {
        couponBadges = null;
        newsBadges = null;
        timelineBadges = null;
        stampBadges = null;
        ticketBadges = null;
    }
}
