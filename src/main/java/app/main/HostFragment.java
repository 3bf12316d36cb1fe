package app.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.registration.CardInfo;
import app.registration.MemberFormFragment;
import app.registration.ProfileFragment;
import app.registration.TermsFragment;
import app.registration.VerifyFragment;
import app.ui.BackPressHandler;
import app.ui.BaseActivity;
import app.ui.NavigationFragment;
import app.user.UserInfo;

import com.pridera.tw.home.HomeActivity;

/**
 * Log-in and registration pages of PrideRaActivity on their own fragment stack. Without the
 * "skipLauncher" argument (a start from the launcher) a member already logged in goes on to
 * HomeActivity.
 */
public class HostFragment extends NavigationFragment {
    private BaseActivity host;
    private boolean skipLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (BaseActivity) getActivity();
        skipLauncher = getArguments() != null && getArguments().containsKey("skipLauncher");

        host.setListener(new BackPressHandler() {
            @Override
            public boolean handleBackPressed() {
                return popFragment();
            }
        });
        host.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!firstPageAdded) {
            firstPageAdded = true;
            if (!skipLauncher && UserInfo.isLoggedIn(host)) {
                returnHome();
            } else {
                addFragment(new ProfileFragment(), false);
            }
        }
    }

    /**
     * Registration: the member form, with the terms page above it.
     */
    public void goNext() {
        MemberFormFragment form = new MemberFormFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("ModifyMode", false);
        form.setArguments(arguments);
        addFragment(form, true);
        addFragment(new TermsFragment(), true);
    }

    public void goBack() {
        popFragment();
    }

    /**
     * Ends this screen on HomeActivity: it is still below when this screen was opened from it.
     */
    public void returnHome() {
        Activity activity = getActivity();
        if (!skipLauncher) {
            activity.startActivity(new Intent(activity, HomeActivity.class));
        }
        activity.finish();
    }

    /**
     * Log-in result: the mobile number was entered as phone and the birthday as name.
     */
    public void showCardResult(CardInfo info, boolean verified) {
        UserInfo.saveMember(host, info.idNo, info.phone, info.name, null);
        UserInfo.saveCardInfo(host, info.cardNo, info.qrCode);
        showVerify(verified);
    }

    /**
     * Registration result.
     */
    public void onCardResult(CardInfo info, boolean verified) {
        UserInfo.saveMember(host, info.idNo, info.mobile, info.birthday, null);
        UserInfo.saveCardInfo(host, info.cardNo, info.qrCode);
        showVerify(verified);
    }

    /**
     * The SMS check; verified asks it for the promotion code afterwards.
     */
    private void showVerify(boolean verified) {
        VerifyFragment verify = new VerifyFragment();
        verify.verified = verified;
        addFragment(verify, true);
    }
}
