/*
 * Leanback list-row presenter for the STB rows: a ListRowPresenter whose row grid gets the given
 * side, top and bottom padding and item spacing, and whose row view holder is this class's own
 * ViewHolder type, which subclasses cast to. The items' corner radius and shadows can be set.
 */
package com.tordanor.android.base_ui.stb.base_lean_back.java_part;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.RowPresenter;

public class LeanListRowPresenter extends ListRowPresenter {

    private final int leftRightPadding;
    private final int topPadding;
    private final int bottomPadding;
    private final int gridVerticalSpacing;
    private final int gridHorizontalSpacing;

    public LeanListRowPresenter(int focusZoomFactor, int leftRightPadding, int topPadding, int bottomPadding,
                                int gridVerticalSpacing, int gridHorizontalSpacing) {
        super(focusZoomFactor);
        this.leftRightPadding = leftRightPadding;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
        this.gridVerticalSpacing = gridVerticalSpacing;
        this.gridHorizontalSpacing = gridHorizontalSpacing;
    }

    /**
     * The padding is set here, before the base class reads it in initializeRowViewHolder.
     */
    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        ListRowView rowView = new ListRowView(parent.getContext());
        HorizontalGridView gridView = rowView.getGridView();
        if (getRowHeight() != 0) {
            gridView.setRowHeight(getRowHeight());
        }
        gridView.setPadding(leftRightPadding, topPadding, leftRightPadding, bottomPadding);
        gridView.setVerticalSpacing(gridVerticalSpacing);
        gridView.setHorizontalSpacing(gridHorizontalSpacing);
        return new ViewHolder(rowView, gridView, this);
    }

    private int cornerRadius = 0;
    private boolean isDefaultShadowNeed = true;

    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * The items' corners are rounded when a radius is set.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        enableChildRoundedCorners(cornerRadius > 0);
    }

    /**
     * Turns the items' shadow overlay on or off.
     */
    public void isShadowOverlayEnable(boolean enable) {
        setShadowEnabled(enable);
    }

    /**
     * Chooses between Leanback's default shadow and the plain shadow overlay.
     */
    public void isDefaultShadowNeed(boolean need) {
        isDefaultShadowNeed = need;
    }

    @Override
    public boolean isUsingDefaultShadow() {
        return isDefaultShadowNeed && super.isUsingDefaultShadow();
    }

    public static class ViewHolder extends ListRowPresenter.ViewHolder {
        public ViewHolder(View rootView, HorizontalGridView gridView, ListRowPresenter presenter) {
            super(rootView, gridView, presenter);
        }
    }
}
