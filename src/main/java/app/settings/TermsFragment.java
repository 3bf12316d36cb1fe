/*
 * Shows terms text loaded from the asset named "terms" and rendered from HTML into a TextView. On
 * resume it restores the host's toolbar with a visible left control and the help title.
 */
package app.settings;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.BaseActivity;

import app.ui2.UiUtils;

import com.pridera.tw.R;

public class TermsFragment extends Fragment {

    private BaseActivity host;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This cast throws ClassCastException unless the activity is a BaseActivity; onResume
        // depends on the cached host.
        host = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_terms, container, false);
        String termsHtml = UiUtils.readAssetAsString(getContext(), "terms");
        TextView textView = view.findViewById(R.id.tvTermsContent);
        // Html.fromHtml turns the asset's markup into styled text for the TextView.
        textView.setText(Html.fromHtml(termsHtml));
        return view;
    }

    @Override
    public void onResume() {

        // The left control is made visible here, while the settings page hides it.
        host.setLeftVisibility(View.VISIBLE);
        host.setStatusBar(R.color.settings_status_bar);
        host.showToolbar();
        host.setTitleResource(R.string.help_title);

        super.onResume();
    }
}
