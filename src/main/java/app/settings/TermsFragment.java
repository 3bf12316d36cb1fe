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
        host = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(2131492959, container, false);
        // The asset is parsed as HTML, not Markdown; tags render and any Markdown syntax shows as
        // literal text.
        String markdownString = UiUtils.readAssetAsString(getContext(), "terms");
        TextView textView = view.findViewById(R.id.tvTermsContent);
        textView.setText(Html.fromHtml(markdownString));
        return view;
    }

    @Override
    public void onResume() {

        // The left control is visible here, while the settings screen hides it.
        host.setLeftVisibility(View.VISIBLE);
        host.setStatusBar(2131099751);
        host.openMenu();
        host.setTitleResource(2131755066);

        super.onResume();
    }
}
