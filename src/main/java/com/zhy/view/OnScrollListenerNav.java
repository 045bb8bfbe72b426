package com.zhy.view;

/**
 * Receives true while scrolling is under way and false otherwise.
 */
public interface OnScrollListenerNav
{
    /**
     * is scroll now?
     * @param isScrolling
     */
    public void currentScrollStatus(boolean isScrolling);
}
