/*
 * Ties a header view and an optional content view into one expandable section. After setViews, a
 * click on the header flips the state, but only while a CheckBox found inside the header is
 * visible. The expanded field is the single source of truth: applyExpanded makes content
 * visibility and the checkbox agree with it, and it notifies the listener only when the field
 * actually changes.
 */
package com.telralor.game.ui.common;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class ExpandController {

    public interface OnExpandListener {
        void onExpandChanged(Object tag, boolean expanded);
    }

    OnExpandListener listener;
    View itemView;
    CheckBox toggleBox;
    ViewGroup headerGroup;
    ViewGroup contentGroup;
    boolean expanded = false;
    private Object tag;

    public void setTag(Object value) {
        this.tag = value;
    }

    public Object getTag() {
        return this.tag;
    }

    public void setItemVisible(boolean b) {
        if (this.itemView != null) {
            this.itemView.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A contentId of 0 means there is no content group; the header is looked up inside parent,
     * which also becomes the item view.
     */
    public void bindViews(@Nullable View parent, int headerId, int contentId) {
        ViewGroup headerGroup = (ViewGroup) parent.findViewById(headerId);
        ViewGroup contentGroup = contentId != 0 ? (ViewGroup) parent.findViewById(contentId) : null;
        setViews(parent, headerGroup, contentGroup);
    }

    /**
     * Depth-first search that returns the first CheckBox in child order, the root itself if it is
     * one, or null when none exists.
     */
    CheckBox findCheckBox(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) root;
            int childCount = parent.getChildCount();
            for (int idx = 0; idx < childCount; ++idx) {
                View child = parent.getChildAt(idx);
                CheckBox box = findCheckBox(child);
                if (box != null)
                    return box;
            }
            return null;
        }

        return root instanceof CheckBox ? (CheckBox) root : null;
    }

    /**
     * headerGroup must not be null, since a click listener is set on it; calling again replaces
     * the stored views and finds the checkbox in the new header.
     */
    public void setViews(@Nullable View itemView, ViewGroup headerGroup, @Nullable ViewGroup contentGroup) {

        this.itemView = itemView;
        this.headerGroup = headerGroup;
        this.contentGroup = contentGroup;
        toggleBox = findCheckBox(this.headerGroup);

        this.headerGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleBox != null && toggleBox.getVisibility() == View.VISIBLE) {
                    if (isExpanded()) {
                        setExpanded(false);
                    } else {
                        setExpanded(true);
                    }
                }
            }
        });

    }

    public void setListener(OnExpandListener l) {
        this.listener = l;
    }

    /**
     * INVISIBLE keeps the checkbox's space, but it also stops header clicks from toggling, because
     * the click handler requires VISIBLE.
     */
    public void setToggleVisible(boolean b) {
        if (this.toggleBox != null) {
            this.toggleBox.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setExpanded(boolean value) {
        applyExpanded(value, true);
    }

    /**
     * View state is always re-applied, even when unchanged; the callback fires only on a real
     * change and only with triggerListener set, and its first argument is this controller, not the
     * tag. Example: when already expanded, applyExpanded(true, true) re-shows the content but
     * calls nothing, while applyExpanded(false, false) collapses silently.
     */
    public void applyExpanded(boolean value, boolean triggerListener) {
        if (value) {
            if (this.contentGroup != null) {
                this.contentGroup.setVisibility(View.VISIBLE);
            }
            if (this.toggleBox != null && !this.toggleBox.isChecked()) {
                this.toggleBox.setChecked(true);
            }
            if (!this.expanded) {
                this.expanded = true;
                if (triggerListener && this.listener != null) {
                    this.listener.onExpandChanged(this, true);
                }
            }
        } else {
            if (this.contentGroup != null) {
                this.contentGroup.setVisibility(View.GONE);
            }
            if (this.toggleBox != null && this.toggleBox.isChecked()) {
                this.toggleBox.setChecked(false);
            }
            if (this.expanded) {
                this.expanded = false;
                if (triggerListener && this.listener != null) {
                    this.listener.onExpandChanged(this, false);
                }
            }
        }
    }

    public boolean isExpanded() {
        return this.expanded;
    }

}
