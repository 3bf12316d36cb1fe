package base;

import androidx.fragment.app.Fragment;

/**
 * Adds no members; behaves exactly as Fragment.
 */
public class FragmentBase extends Fragment {
}
