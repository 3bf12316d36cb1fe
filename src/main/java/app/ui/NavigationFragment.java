/*
 * Fragment that acts as a navigation container: child fragments replace one another in one
 * container view, and each can be put on the child back stack. popFragment handles a back press in
 * order: a BackListener first, then a nested NavigationFragment on top, then this fragment's own
 * back stack, and it returns whether anything consumed the press. showFragment with forceReload
 * clears the stack before showing a fragment of a different class. Setting popOnResume makes the
 * next onResume clear the whole stack.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class NavigationFragment extends Fragment {
    protected ItemSetHolder fragmentState = null;
    protected boolean firstPageAdded;
    protected boolean popOnResume = false;
    private View rootView;
    private BackListener backListener;

    public Fragment getTopFragment() {
        final List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        // The last entry of getFragments is treated as the top; the result is null when no child
        // is attached.
        return (fragmentList == null || fragmentList.isEmpty()) ? null : fragmentList.get(fragmentList.size() - 1);
    }

    public boolean popAllFragments() {
        boolean popped = false;
        // popBackStackImmediate applies each pop at once, so the count falls on every pass and the
        // loop ends at 0.
        while (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStackImmediate();
            popped = true;
        }
        return popped;
    }

    public boolean popFragment() {
        Log.e("POPFRAGMENT", "popFragment detect");

        // A BackListener that returns true consumes the press before any fragment is popped.
        if (backListener != null && backListener.handleBack()) {
            return true;
        }

        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return false;
        } else if (fragments.get(fragments.size() - 1) instanceof NavigationFragment) {
            // Recurses so the innermost container pops first; only when it has nothing left does
            // this level pop its own stack.
            if (((NavigationFragment) fragments.get(fragments.size() - 1)).popFragment()) {
                return true;
            } else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                // popBackStack is queued rather than immediate, so the count still shows the old
                // entry until the fragment manager runs it.
                getChildFragmentManager().popBackStack();
                return true;
            }
        } else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    public void addFragment(Fragment fragment, boolean pushToBackStack) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (pushToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        // replace removes whatever is in the toolbarId container, so only one child shows at a
        // time; without addToBackStack, a back press cannot restore the removed one.
        fragmentTransaction.replace(ViewIds.toolbarId, fragment);
        fragmentTransaction.commit();

        // Runs the commit now, so getTopFragment and the back-stack count show the new fragment
        // when this returns.
        getChildFragmentManager().executePendingTransactions();
    }

    public void showFragment(Fragment fragment, boolean isNavigation, boolean forceReload) {
        if (forceReload) {
            final Fragment topFragment = getTopFragment();
            if (topFragment != null) {
                if (topFragment.getClass() == fragment.getClass()) {
                    // topFragment is already shown and won't be staked as same instance of fragment
                    // TO discard this fragment
                    return;
                } else {
                    // For example, if a list page is on top and a detail page is shown with
                    // forceReload, the whole stack is popped and then the detail page is added.
                    popAllFragments();
                }
            }
        }

        addFragment(fragment, isNavigation);
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public interface BackListener {
        boolean handleBack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentState = new ItemSetHolder();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the layout's root are ignored;
        // the fragment manager attaches the view.
        rootView = inflater.inflate(LayoutIds.fragmentLayoutId, null);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    // Passes results on to the children, as BaseActivity does one level up, so
                    // nested fragments receive them too.
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after one use, so only the next resume pops.
        if (popOnResume) {
            popAllFragments();
            popOnResume = false;
        }
    }
}
