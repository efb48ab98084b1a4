/*
 * Hosts the save fragment for a finished workout and defines the result codes that
 * ActivityActivity reads to learn whether the time was saved online or as a backup.
 */
package nl.jalnedex.mmt.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import nl.jalnedex.core.ui.Navigation;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.activity.ActivitySaveFragment;
import nl.jalnedex.mmt.interfaces.FragmentListener;

public class ActivitySaveActivity extends BaseActivity implements FragmentListener
{
    public static final int RESULT_ONLINE_OPGESLAGEN = 109;

    public static final int    RESULT_BACKUP_OPGESLAGEN = 108;

    public static final int    REQUEST_UITRUSTING_BEHEREN = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_activity);

        // The fragment is added only on first creation, so a recreated activity keeps its restored
        // fragment instead of getting a duplicate.
        if (savedInstanceState == null) {
            addFragment(R.id.activity_save_activity_container, new ActivitySaveFragment());
        }
    }

    @Override
    public void MenuItemSelected(Navigation.MenuItems selectedMenuItem)
    {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_save_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home acts as back; every other item returns false and is left for other handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }

        return false;
    }
}
