package com.ixvivel.bsxw.view.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Observable;
import java.util.Observer;

/**
 * The row of filters on the preview screen. Every child that is an Observer (ThemeView) is
 * registered on mObservable while it is in the row; mObservable.notifyObservers(name) tells them
 * which filter is chosen.
 */
public class ThemeGroupLayout extends LinearLayout {

    public final ThemeObservable mObservable = new ThemeObservable();

    public ThemeGroupLayout(Context context) {
        super(context);
        init();
    }

    public ThemeGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Only direct children are reported. A later setOnHierarchyChangeListener would replace
        // this listener.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof Observer) {
                    mObservable.addObserver((Observer) child);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (child instanceof Observer) {
                    // Removed children stop getting updates and are no longer held by the
                    // observable.
                    mObservable.deleteObserver((Observer) child);
                }
            }
        });
    }

    /**
     * Tells every observer at each notify, not only after a change was marked.
     */
    public static class ThemeObservable extends Observable {
        @Override
        public void notifyObservers(Object data) {
            // Observable ignores notifyObservers unless marked changed, and clears the mark
            // afterwards. Marking here makes every call reach the observers, even when the same
            // name is sent again.
            setChanged();
            super.notifyObservers(data);
        }
    }
}
