/*
 * Shows the terms from the "terms" asset as HTML, with a back button that asks the parent
 * HostFragment to go back. The activity's loader is shown when the view is built and hidden in
 * onDestroy. onResume sets the toolbar for this screen.
 */
package app.registration;

import com.pridera.tw.R;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.main.HostFragment;
import app.ui.BaseActivity;
import app.ui2.UiUtils;

public class TermsFragment extends Fragment {
    private BaseActivity activity;

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.back_button:
                    ((HostFragment) getParentFragment()).goBack();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms, container, false);
        // The loader stays up until onDestroy hides it, not until the text is set.
        activity.getLoader().show();

        String terms = UiUtils.readAssetAsString(getContext(), "terms");

        TextView body = view.findViewById(R.id.terms_body);
        // The asset is read on the calling thread while the view is built, then rendered as HTML.
        body.setText(Html.fromHtml(terms));

        TextView backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new BackClickListener());

        return view;
    }

    @Override
    public void onDestroy() {
        activity.getLoader().hide();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Hides the left toolbar item and sets a white status bar, leaving the page's own back
        // button as the exit.
        activity.setLeftVisibility(View.INVISIBLE);
        activity.setStatusBar(R.color.white);
        activity.showToolbar();
        activity.setTitleResource(R.string.form_title);

        super.onResume();
    }
}
