/*
 * lastTab remembers the last tab that was really shown, so the listener can return to it after
 * launching ActivityCook from the middle tab.
 */
package kz.fennelix;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The cook's screens: his orders, adding a dish (the middle tab opens ActivityCook) and his profile.
 */
public class ActivityTabs extends TabActivity {

    private static final String TAB_ONE = "one", TAB_TWO = "two", TAB_THREE = "three";
    /**
     * Starts at the first tab because TabHost selects the first added tab on creation.
     */
    private String lastTab = TAB_ONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);

        final TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec(TAB_ONE).setIndicator("Заказы").setContent(new Intent(this, ActivityOne.class)));
        tabHost.addTab(tabHost.newTabSpec(TAB_TWO).setIndicator("Добавить").setContent(new Intent(this, ActivityTwo.class)));
        tabHost.addTab(tabHost.newTabSpec(TAB_THREE).setIndicator("Профиль").setContent(new Intent(this, ActivityThree.class)));

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Selecting the middle tab launches ActivityCook and at once reselects lastTab, so
                // ActivityTwo is current only for a moment. That reselection fires this listener
                // again with another tag. The else branch then just stores that same tag again.
                if (TAB_TWO.equals(tabId)) {
                    startActivity(new Intent(ActivityTabs.this, ActivityCook.class));
                    tabHost.setCurrentTabByTag(lastTab);
                } else {
                    lastTab = tabId;
                }
            }
        });
    }
}
