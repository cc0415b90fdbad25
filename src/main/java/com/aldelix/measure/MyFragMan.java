/*
 * Keeps one process-wide registry, created on first request, that maps each fragment to a
 * FragInfo. A FragInfo holds the fragment's parent, its layout view, and a DisplaySuper or an
 * AbstractFragment. The first put for a fragment fixes its parent, and later puts replace only the
 * layout and the one object passed. getChildElement reads entries back and returns null for a
 * fragment that was never put.
 */
package com.aldelix.measure;

import android.view.View;

import com.aldelix.measure.area.measure.AbstractFragment;
import com.aldelix.measure.area.measure.DisplaySuper;

import java.util.HashMap;

public class MyFragMan {
    private static MyFragMan myFragMan = null;

    public static MyFragMan getMyFragManInsance() {
        if (myFragMan == null)
            myFragMan = new MyFragMan();
        return myFragMan;
    }


    /**
     * Keyed by each fragment's equals and hashCode. Entries are never removed.
     */
    HashMap<AbstractFragment, FragInfo> childFragments = new HashMap<>();

    private MyFragMan() {
    }

    public MyFragMan put(AbstractFragment abstractFragment, View view, DisplaySuper displayClass) {
        if (!childFragments.containsKey(abstractFragment))
            childFragments.put(abstractFragment, new MyFragMan.FragInfo((AbstractFragment) abstractFragment.getParentFragment(), view, displayClass));
        else {
            FragInfo info = childFragments.get(abstractFragment);
            info.setLayout(view);
            // A fragmentClass set earlier by the other overload is kept. After put(f, v, frag)
            // then put(f, v, display), the entry holds both.
            info.setDisplayClass(displayClass);
        }
        // Returns the single instance so that puts can be chained.
        return myFragMan;
    }

    public MyFragMan put(AbstractFragment abstractFragment, View view, AbstractFragment fragmentClass) {
        if (!childFragments.containsKey(abstractFragment))
            childFragments.put(abstractFragment, new MyFragMan.FragInfo((AbstractFragment) abstractFragment.getParentFragment(), view, fragmentClass));
        else {
            FragInfo info = childFragments.get(abstractFragment);
            info.setLayout(view);
            info.setFragmentClass(fragmentClass);
        }
        return myFragMan;
    }

    public FragInfo getChildElement(AbstractFragment key) {
        return childFragments.get(key);
    }

    /**
     * Non-static inner class, so each instance is tied to the registry. Its private setters are
     * called only from MyFragMan.
     */
    public class FragInfo {
        AbstractFragment parent = null;
        View layout = null;
        DisplaySuper displayClass = null;
        AbstractFragment fragmentClass = null;

        private FragInfo() {
        }

        public AbstractFragment getFragmentClass() {
            return fragmentClass;
        }

        private FragInfo setFragmentClass(AbstractFragment fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        public DisplaySuper getDisplayClass() {
            return displayClass;
        }

        private FragInfo setDisplayClass(DisplaySuper displayClass) {
            this.displayClass = displayClass;
            return this;
        }

        public FragInfo(AbstractFragment parent, View layout, DisplaySuper displaySuper) {
            this();
            this.parent = parent;
            this.layout = layout;
            this.displayClass = displaySuper;
            this.fragmentClass = null;
        }

        public FragInfo(AbstractFragment parent, View layout, AbstractFragment fragmentClass) {
            this();
            this.parent = parent;
            this.layout = layout;
            this.displayClass = null;
            this.fragmentClass = fragmentClass;
        }

        private AbstractFragment getParent() {
            return parent;
        }

        public View getLayout() {
            return layout;
        }

        private FragInfo setLayout(View layout) {
            this.layout = layout;
            return this;
        }
    }
}
