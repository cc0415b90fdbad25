/*
 * Wraps an existing Menu and passes every call straight to it, except findItem. At construction it
 * records the items the menu already holds. findItem then prefers a matching item added later, and
 * defers to the wrapped menu's own findItem only when no such item exists. That fallback may
 * return a pre-existing item.
 */
package com.aldelix.measure;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

public class ExclusiveMenu implements Menu {
    private final Menu base;
    /**
     * Holds the items present when the wrapper was built. The list is never updated, so items
     * added afterwards count as new, whether they come through this wrapper or go directly onto
     * the wrapped menu.
     */
    private final List<MenuItem> old;

    public ExclusiveMenu(Menu root) {
        base = root;

        // remember the items present before wrapping, so findItem prefers newly added ones
        int count = size();
        old = new ArrayList<>(count);
        // Fills the list from the last index down. The order is irrelevant because the list is
        // only used with contains.
        while (count > 0)
            old.add(getItem(--count));
    }

    @Override
    public MenuItem findItem(int id) {
        int count = size();
        MenuItem item;
        while (count > 0) {
            --count;
            item = getItem(count);
            // Example: the menu held an item with id 7 when wrapped, and another item with id 7
            // was added later. The old one is skipped, and the new one is returned wherever it
            // sits.
            if (id == item.getItemId() && !old.contains(item))
                return item;
        }
        // Reached when no added item has the id. The result is whatever the wrapped menu returns,
        // possibly an item from the snapshot.
        return base.findItem(id);
    }

    @Override
    public MenuItem add(CharSequence title) {
        return base.add(title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return base.add(titleRes);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return base.add(groupId, itemId, order, title);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return base.add(groupId, itemId, order, titleRes);
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return base.addSubMenu(title);
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return base.addSubMenu(titleRes);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return base.addSubMenu(groupId, itemId, order, title);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return base.addSubMenu(groupId, itemId, order, titleRes);
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order,
                                ComponentName caller, Intent[] specifics, Intent intent, int flags,
                                MenuItem[] outSpecificItems) {
        return base.addIntentOptions(groupId, itemId, order, caller, specifics,
                intent, flags, outSpecificItems);
    }

    @Override
    public void removeItem(int id) {
        base.removeItem(id);
    }

    @Override
    public void removeGroup(int groupId) {
        base.removeGroup(groupId);
    }

    @Override
    public void clear() {
        // Clearing leaves the snapshot untouched. findItem then scans no items and falls back to
        // base.
        base.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        base.setGroupCheckable(group, checkable, exclusive);
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        base.setGroupVisible(group, visible);
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        base.setGroupEnabled(group, enabled);
    }

    @Override
    public boolean hasVisibleItems() {
        return base.hasVisibleItems();
    }

    @Override
    public int size() {
        return base.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return base.getItem(index);
    }

    @Override
    public void close() {
        base.close();
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return base.performShortcut(keyCode, event, flags);
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return base.isShortcutKey(keyCode, event);
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return base.performIdentifierAction(id, flags);
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        base.setQwertyMode(isQwerty);
    }
}
