/*
 * Hosts a row of TabBarButton views inside the root layout inflated from R.layout.tabbar, and
 * keeps its own list of those buttons so they can be looked up by group or by id. Buttons call
 * back into the bar to find their group mates and to consult the delegate on every tap.
 */
package com.jalsalia.mUtils.guiComponents.mwTabBar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import de.welbevex.iqvokabeltrainer.core.R;

import java.util.LinkedList;
import java.util.List;

public class MWTabBar extends LinearLayout {

    public static interface MWTabBarDelegate {
        public boolean tabBarButtonShouldBeClicked(MWTabBar bar, TabBarButton button);
        public void tabBarButtonClicked(MWTabBar bar, TabBarButton button);
    }

    private LinearLayout root;
    private List<TabBarButton> tabBarButtons = new LinkedList<TabBarButton>();

    /**
     * Optional; when null every tap is allowed and no click callback is made.
     */
    public MWTabBarDelegate delegate;

    public MWTabBar(Context context) {
        super(context);
        init(context);
    }

    public MWTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MWTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflation must come first: root is looked up inside the inflated layout, and
        // addTabBarButton adds children to root rather than to this view.
        inflate(context, R.layout.tabbar, this);
        this.root = (LinearLayout) findViewById(R.id.tabbar_root_layout);
    }

    public void addTabBarButton(TabBarButton button) {
        root.addView(button);
        tabBarButtons.add(button);
    }

    public void destroyAllButtons() {
        for (TabBarButton button : tabBarButtons) {
            button.destroy();
        }
        tabBarButtons.clear();
    }

    /**
     * Builds a new list on every call, in the order the buttons were added; it is empty when no
     * button has that group.
     */
    public List<TabBarButton> getButtonsFromGroup(int group) {
        List<TabBarButton> buttonsOfGroup = new LinkedList<TabBarButton>();
        for(TabBarButton button : tabBarButtons) {
            if(button.getButtonGroupId() == group)
                buttonsOfGroup.add(button);
        }
        return buttonsOfGroup;
    }

    /**
     * Matches TabBarButton.getId, which returns the id given to the button's constructor; the
     * first match wins and null means none.
     */
    public TabBarButton getButton(int id) {
        TabBarButton result = null;
        for(TabBarButton button : tabBarButtons) {
            if(button.getId() == id) {
                result = button;
                break;
            }
        }
        return result;
    }
}
