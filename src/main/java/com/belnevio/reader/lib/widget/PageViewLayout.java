/*
 * Wraps a PageView so the container can give it a page and mark it active; each change of page or
 * of activity tells every line of the page whether it is shown in the current slot.
 */
package com.belnevio.reader.lib.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnevio.reader.lib.model.AbsLine;
import com.belnevio.reader.lib.model.PageData;

import unnamed.PageDecorator;

/**
 * One of the page container's three slots: a PageView filling the layout, with the loading and
 * error views added above it when a page has no content.
 */
public class PageViewLayout extends FrameLayout {
    private final PageView pageView;
    private PageData pageData;
    private boolean active;

    public PageViewLayout(Context context) {
        super(context);
        pageView = new PageView(context);
        addView(pageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDrawHelper(PageDecorator decorator) {
        pageView.setDrawHelper(decorator);
    }

    /**
     * null clears the page. The lines of the new page hear whether this layout is the active one.
     */
    public void setPageData(PageData data) {
        pageData = data;
        // The page view drops child views only when the page object really changes.
        pageView.setPageData(data);
        dispatchVisibility();
    }

    /**
     * Only the container's current slot is active; its lines are told they are visible, the
     * others that they are not.
     */
    public void setActive(boolean active) {
        // The flag is kept, so a page set later is told the same visibility at once.
        this.active = active;
        dispatchVisibility();
    }

    private void dispatchVisibility() {
        // A cleared slot has no lines to tell.
        if (pageData == null) {
            return;
        }
        for (AbsLine line : pageData.getLineList()) {
            line.dispatchVisibility(active);
        }
    }

    /**
     * Lays out the page view at this layout's measured size and passes its rect to the decorator
     * again. Used after a forced measure, before the layout has been laid out by its parent.
     */
    public void layoutPageView() {
        // Laying out the child at a new size already runs its onSizeChanged; the explicit
        // measureRect also covers a size that did not change.
        pageView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        pageView.measureRect();
    }
}
