package base;

import fragment.ParentFragment;

/**
 * Adds no members; behaves exactly as ParentFragment.
 */
public class FragmentBase extends ParentFragment {
}
