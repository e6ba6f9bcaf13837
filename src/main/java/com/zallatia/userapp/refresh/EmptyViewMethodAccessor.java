package com.zallatia.userapp.refresh;

import android.view.View;

/**
 * Simple Interface which allows derived classes to override the various
 * setEmptyView methods.
 * 
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls the Views
     * setEmptyView
     * 
     * @param emptyView - Empty View to be used
     */
    public void setEmptyView(View emptyView);

    /**
     * Calls the Views
     * setEmptyView
     * 
     * @param emptyView - Empty View to be used
     */
    public void setEmptyViewInternal(View emptyView);
}
