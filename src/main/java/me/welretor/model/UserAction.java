package me.welretor.model;

/**
 * The kinds of user action kept in the user sync table. The table and the in-memory cache key
 * rows by the ordinal, so new kinds go at the end and existing ones never move.
 */
public enum UserAction {
    /**
     * LIKE is ordinal 0; inserting any kind ahead of it renumbers every stored row.
     */
    LIKE,
    FAVORITE,
    FOLLOWING,
    SHOWUP,
    POLL,
    RATING,
    SATISFACTION_RESPONSE
}
