/*
 * Feeds a pager with exactly two pages: a SignMainFragment built with "SignMain" and a
 * SignMainBottomFragment built with "Login". Both fragments are created when the adapter is
 * constructed. getItem hands back those same instances every time rather than new ones.
 */
package com.evmevik.smemoFree.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evmevik.smemoFree.activity.SignActivity;
import com.evmevik.smemoFree.fragment.SignMainBottomFragment;
import com.evmevik.smemoFree.fragment.SignMainFragment;

import java.util.ArrayList;
import java.util.List;

public class SignMainFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * This initializer runs after the superclass constructor and before the constructor body. It
     * can read CONTENT because static fields are set when the class loads, before any instance
     * exists.
     */
    private List<Fragment> fragments = createFragments();
    protected static final String[] CONTENT = new String[] { "SignMain", "Login" };
    private SignActivity activity;

    public SignMainFragmentAdapter(SignActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    private List<Fragment> createFragments() {

        List<Fragment> fraList = new ArrayList<Fragment>();

        fraList.add(SignMainFragment.newInstance(CONTENT[0]));
        fraList.add(SignMainBottomFragment.newInstance(CONTENT[1]));

        return fraList;
    }

}
