/*
 * Hosts a SelectSubjectFragment, added by SingleFragmentActivity on a fresh start.
 */
package com.evdatix.latihansoalsma;

import android.support.v4.app.Fragment;

public class SelectSubjectActivity extends SingleFragmentActivity {

    @Override
    Fragment createFragment() {
        return new SelectSubjectFragment();
    }
}
