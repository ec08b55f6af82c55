/*
 * Hosts the tab bar and a SubFragment declared in the layout, and lets that fragment handle key
 * presses before the default activity handling.
 */
package kaixin.kuaidi2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public class TabActivity extends FragmentActivity {
    View tabLayout;
    private SubFragment subFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity);
        tabLayout = findViewById(R.id.tabLayout);
        // Null if the layout has no fragment with id subfragment, in which case onKeyDown throws
        // on its first key.
        subFragment = (SubFragment) getSupportFragmentManager().findFragmentById(R.id.subfragment);
    }

    //按键先交给SubFragment处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (subFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
