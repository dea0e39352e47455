package com.obreza.pixleescheduler;

/**
 * Defined endpoints for the PXL SocialScheduler API
 */
public enum PXLEndpoint {

    /**
     * Values carry no path or request data of their own.
     */
    LOGIN,
    LOGOUT,
    POSTS_LIST,
    SCHEDULED_POST_UPDATED,
    POST_DELETE;

}
