/*
 * Shows a member form that either registers a new member or, when the "ModifyMode" argument is
 * true, edits a limited set of fields of an existing profile. onCreate starts a thread that reads
 * the job list and area data, then posts HANDLER_DATA_LOADED. In modify mode that message starts a
 * profile load, and fillForm copies the result into the views. Every network request reports
 * through a ResultCallback, which turns each outcome into a handler message, so all result
 * handling runs in handleMessage. Submitting calls validateForm, builds JSON from the fields it
 * filled, and hands a successful card result to the parent HostFragment.
 */
package app.registration;

import com.pridera.tw.R;
import app.analytics.Analytics;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import area.AreaData;
import area.AreaDataLoader;
import area.DistrictData;
import area.ZipCodeData;

import com.tsongkha.spinnerdatepicker.DatePicker;

import app.promo.DialogHelper;

import app.util.DialogUtil;
import app.main.HostFragment;

import app.callback2.ActivityCallback;
import app.callback2.Listener;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.BooleanResultRequest;
import app.api.CardQrRequest;
import app.api.MemberProfileRequest;
import app.api.ResultCheckRequest;

import app.ui.BaseActivity;

import app.user.UserInfo;

import app.ui2.UiUtils;

import app.network.MemberWebServiceRequest;

public class MemberFormFragment extends Fragment {
    // Message codes dispatched through the handler
    private static final int HANDLER_DATA_LOADED = 2131296589;
    private static final int HANDLER_MEMBER_ID_CHECK_SUCCESS = 2131296416;
    private static final int HANDLER_MEMBER_ID_CHECK_FAILED = 2131296415;
    /**
     * Each ResultCallback gets a success code and a failure code from this list. The submit
     * request passes HANDLER_SUBMIT_MEMBER_RESULT as both, so handleMessage tells its outcomes
     * apart by the class of the object.
     */
    private static final int HANDLER_SUBMIT_MEMBER_RESULT = 2131296763;
    private static final int HANDLER_LOAD_PROFILE_SUCCESS = 2131296826;
    private static final int HANDLER_LOAD_PROFILE_FAILED = 2131296825;
    private static final int HANDLER_UPDATE_PROFILE_SUCCESS = 2131296762;
    private static final int HANDLER_UPDATE_PROFILE_FAILED = 2131296761;
    private static final int HANDLER_CHANGE_PROFILE_SUCCESS = 2131296846;
    private static final int HANDLER_CHANGE_PROFILE_FAILED = 2131296845;

    /**
     * The owning activity, cast in onCreate. It is used for progress, the toolbar, toasts and as
     * the context for requests.
     */
    private BaseActivity host;
    private View rootView;
    private ButtonClickListener clickListener;
    private GenderChangeListener genderListener;
    /**
     * Set once from the arguments in onCreate. When true, the name, ID, gender, birthday, mobile
     * and address controls are disabled, and only the ID, email, home phone, career and plates are
     * sent.
     */
    private boolean modifyMode;

    private Button birthdayButton;
    private Button districtButton;
    private Button subDistrictButton;
    private Button jobButton;
    private RadioButton maleButton;
    private RadioButton femaleButton;

    private EditText nameEdit;
    private EditText idNoEdit;
    private EditText mobileEdit;
    private EditText homeTelEdit;
    private EditText addressEdit;
    private EditText emailEdit;
    private EditText plate1Edit;
    private EditText plate2Edit;
    private EditText plate3Edit;

    private TextView warningText;
    private TextView hintText;
    private ImageView statusIcon;

    /**
     * These are form values copied from the views by validateForm, the pickers or fillForm.
     * buildJson and buildModifyJson read these fields, not the views.
     */
    private String name;
    private String gender;
    private String birthday;
    private String idNo;
    private String mobile;
    /**
     * district, subDistrict and zipCode come from the area pickers. Choosing a district clears the
     * other two, so an earlier zip code is not kept with a new district.
     */
    private String district;
    private String subDistrict;
    private String zipCode;
    private String address;
    /**
     * These are the values of CardInfo.result that handleResult checks. Because they are final
     * fields set from constants, they can serve as switch case labels.
     */
    private final int RESULT_PENDING = 0;
    private final int RESULT_SUCCESS = 1;
    private final int RESULT_FAILURE = 2;
    /**
     * The optional fields start as empty strings rather than null, so the create JSON carries
     * these keys even when nothing was entered.
     */
    private String plate1 = "";
    private String plate2 = "";
    private String plate3 = "";
    private String homeTel = "";
    private String email = "";
    /**
     * Holds the 1-based position in jobs as text. For example, picking the third entry stores "3",
     * and getJobName turns it back into a name.
     */
    private String career = "";

    /**
     * Filled on the loader thread by splitting the "jobs" asset on commas. It stays null until
     * then, which the job button checks.
     */
    private String[] jobs;

    private AreaData areaData;

    /**
     * Bound to the looper of the thread that created the fragment. Network and loader results
     * reach the views through this one method.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == HANDLER_DATA_LOADED) {
                onDataLoaded();
            } else if(msg.what == HANDLER_MEMBER_ID_CHECK_SUCCESS) {
                // Carries the Boolean from the ID check. updateStatusIcon treats true as a problem
                // and false as a match.
                updateStatusIcon((Boolean) msg.obj);
            } else if(msg.what == HANDLER_MEMBER_ID_CHECK_FAILED) {
                // The failure payload's code is parsed as an integer. Code 210201 shows the
                // server's own message, and any other code shows the generic invalid-ID hint.
                int code = Integer.parseInt(((Listener.Payload) msg.obj).code);

                if(code == 210201) {
                    warningText.setText(((Listener.Payload) msg.obj).message);
                } else {
                    warningText.setText(getResources().getString(R.string.hint_chapi_id_invalid));
                }

                resetStatusIcon();
            } else if(msg.what == HANDLER_SUBMIT_MEMBER_RESULT) {
                // An error arrives as a Listener.Payload, and only code 210301 produces a
                // response. Any other object is treated as the CardInfo result.
                if(msg.obj.getClass().equals(Listener.Payload.class)) {
                    int code = Integer.parseInt(((Listener.Payload) msg.obj).code);

                    if(code == 210301) {
                        DialogHelper.showToast(host);
                    }
                } else {
                    handleResult((CardInfo) msg.obj);
                }
            } else if(msg.what == HANDLER_LOAD_PROFILE_SUCCESS) {
                onFormLoaded((MemberData) msg.obj);
            } else if(msg.what == HANDLER_LOAD_PROFILE_FAILED) {
                showLoadError((Listener.Payload) msg.obj);
            } else if(msg.what == HANDLER_UPDATE_PROFILE_SUCCESS) {
                // The modify request succeeded, so the plates are stored locally before the
                // confirmation toast.
                savePlatesAndConfirm();
            } else if(msg.what == HANDLER_UPDATE_PROFILE_FAILED) {
                showLoadError((Listener.Payload) msg.obj);
            } else if(msg.what == HANDLER_CHANGE_PROFILE_SUCCESS) {
                showSavedToast();
            } else if(msg.what == HANDLER_CHANGE_PROFILE_FAILED) {
                showSaveError((Listener.Payload) msg.obj);
            }
        }
    };

    /**
     * Adapts Listener to the handler. Each outcome becomes a Message carrying the chosen code,
     * with the result or payload as obj, so the outcome is handled later in handleMessage.
     */
    public class ResultCallback implements Listener {
        int successWhat;
        int failureWhat;

        public ResultCallback(int successWhat, int failureWhat) {
            this.successWhat = successWhat;
            this.failureWhat = failureWhat;
        }

        @Override
        public void onSuccess(Object result) {
            Message msg = new Message();
            msg.what =successWhat;
            msg.obj = result;
            handler.sendMessage(msg);
        }

        @Override
        public void onError(Payload payload, Object result) {
            Message msg = new Message();
            msg.what = failureWhat;
            msg.obj = payload;
            handler.sendMessage(msg);
        }
    }

    /**
     * Maps the checked radio button to the SEX value: "1" for male and "2" for female. fillForm's
     * setChecked also triggers this, which is how gender gets set in modify mode. Focus is
     * requested on the body container first, so that a text field loses focus if the container can
     * take it.
     */
    private class GenderChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            RelativeLayout body = rootView.findViewById(R.id.member_body_container);
            body.requestFocus();

            switch(id) {
                case R.id.member_male_button:
                    gender = "1";
                    break;

                case R.id.member_female_button:
                    gender = "2";
                    break;
            }
        }
    }

    /**
     * One listener serves all the form's clickable views, dispatching on view id. The hint_text
     * view acts as the submit button.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.hint_text:
                    if(validateForm()) {
                        if(!modifyMode) {
                            // Create mode copies the key fields into a CardInfo and attaches it to
                            // the CardQrRequest with setExtra. The reply comes back as
                            // HANDLER_SUBMIT_MEMBER_RESULT.
                            CardInfo card = new CardInfo();
                            card.idNo = idNo;
                            card.mobile = mobile;
                            card.birthday = birthday;
                            card.plate1 = plate1;
                            card.plate2 = plate2;
                            card.plate3 = plate3;

                            String json = buildJson();
                            ResultCallback callback = new ResultCallback(HANDLER_SUBMIT_MEMBER_RESULT, HANDLER_SUBMIT_MEMBER_RESULT);

                            ActivityCallback request = new CardQrRequest(host, callback);
                            request.setExtra(card);

                            MemberWebServiceRequest.addChaPiMemberData(host, request, json).start();
                        } else {
                            // Modify mode sends only the editable fields. Success stores the
                            // plates and shows a toast, while failure goes to showLoadError, which
                            // shows the message and finishes.
                            String json = buildModifyJson();
                            ResultCallback callback = new ResultCallback(HANDLER_UPDATE_PROFILE_SUCCESS, HANDLER_UPDATE_PROFILE_FAILED);

                            ResultCheckRequest request = new ResultCheckRequest(host, callback);
                            MemberWebServiceRequest.updateChaPiMemberData(host, request, json).start();
                        }
                    }

                    break;

                case R.id.district_button:
                    // areaData is set on the loader thread. Choosing a district resets the
                    // sub-district label, subDistrict and zipCode, so the sub-district has to be
                    // chosen again.
                    final String[] districts = areaData.getDistrictNames();

                    app.ui.DialogHelper.createAlertDialog(getActivity(), districts, R.string.dialog_title_district, R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int position) {
                            district = districts[position];
                            districtButton.setText(district);
                            subDistrictButton.setText(R.string.button_title_sub_district);
                            subDistrict = null;
                            zipCode = null;
                        }
                    }).show();

                    break;

                case R.id.sub_district_button:
                    // With no district chosen there is no sub-district list to offer, so the tap
                    // is ignored.
                    if(district == null) {
                        break;
                    }

                    final DistrictData districtData = areaData.getDistricts().get(district);
                    final String[] subDistricts = districtData.getSubDistrictNames();

                    app.ui.DialogHelper.createAlertDialog(getActivity(), subDistricts, R.string.dialog_title_sub_district, R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int position) {
                            subDistrict = subDistricts[position];
                            subDistrictButton.setText(subDistrict);

                            // The zip code is looked up by the chosen sub-district name in that
                            // district's map.
                            ZipCodeData codeData = districtData.getZipCodes().get(subDistrict);
                            zipCode = codeData.getZipCode();
                        }
                    }).show();

                    break;

                case R.id.birthday_button:
                    // The birthday is stored as yyyyMMdd, so the picker opens on its parts, or on
                    // 1 January 1980 when it is unset. The month is shifted down to the picker's
                    // 0-based value: for example, "19850312" opens on year 1985, month 2, day 12.
                    new com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder()
                            .context(getActivity())
                            .callback(new BirthdayPickedListener())
                            .spinnerTheme(R.style.SpinnerDatePickerDialogTheme)
                            .defaultDate(
                                    birthday == null ? 1980 : Integer.valueOf(birthday.substring(0, 4)),
                                    birthday != null ? (Integer.valueOf(birthday.substring(4, 6)) - 1) : 0,
                                    birthday == null ? 1 : Integer.valueOf(birthday.substring(6, 8))
                            )
                            .showTitle(true)
                            .build().show();

                    break;

                case R.id.job_button:
                    // jobs is null until the loader thread has read the asset, so earlier taps do
                    // nothing.
                    if(jobs != null) {
                        app.ui.DialogHelper.createAlertDialog(getActivity(), jobs, R.string.dialog_title_job, R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int position) {
                                // Position 0 becomes career "1", matching getJobName's minus one.
                                career = String.valueOf(position + 1);
                                jobButton.setText(getJobName(career));
                            }
                        }).show();
                    }

                    break;
            }
        }
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast. Create mode checks
     * name, ID, gender, birthday, mobile and address, and both modes read home phone, email and
     * the three plates. Fields read before a failure keep their new values. The method returns
     * true only when every check passes.
     */
    private boolean validateForm() {
        if(!modifyMode) {
            name = nameEdit.getText().toString();
            if (name.isEmpty()) {
                showToast(R.string.toast_name_invalid);
                return false;
            }

            String id = idNoEdit.getText().toString();
            if (id.isEmpty()) {
                showToast(R.string.toast_id_empty);
                return false;
            }

            // validateIdNo reads the field again, upper-cases it into idNo and updates the status
            // icon.
            if (!validateIdNo()) {
                showToast(R.string.id_invalid);
                return false;
            }

            if (gender == null) {
                showToast(R.string.toast_gender_invalid);
                return false;
            }

            if (birthday == null) {
                showToast(R.string.toast_birthday_invalid);
                return false;
            }

            mobile = mobileEdit.getText().toString();
            if (mobile.isEmpty()) {
                showToast(R.string.toast_mobile_invalid);
                return false;
            }

            String addressPart = addressEdit.getText().toString();

            if (addressPart.isEmpty() || district == null || subDistrict == null) {
                showToast(R.string.toast_address_invalid);
                return false;
            }

            // The stored address joins the three parts with no separator. For example, district
            // "A", sub-district "B" and detail "12" give "AB12".
            address = district + subDistrict + addressPart;
        }

        homeTel = homeTelEdit.getText().toString();

        email = emailEdit.getText().toString();
        // Email is optional; only a non-empty value is format-checked.
        if(!email.isEmpty()) {
            if(!UiUtils.isValidEmail(email)) {
                showToast(R.string.toast_email_invalid);
                return false;
            }
        }

        // Each plate is upper-cased, has its spaces removed and is written back to its field. A
        // non-empty plate must contain a hyphen: "abc 123" becomes "ABC123" and is rejected, while
        // "abc-123" becomes "ABC-123" and passes.
        plate1 = plate1Edit.getText().toString().toUpperCase().replace(" ", "");
        plate1Edit.setText(plate1);

        if(!plate1.isEmpty() && !plate1.contains("-")) {
            showToast(String.format(getContext().getResources().getString(R.string.toast_format_plate_invalid), plate1));
            return false;
        }

        plate2 = plate2Edit.getText().toString().toUpperCase().replace(" ", "");
        plate2Edit.setText(plate2);

        if(!plate2.isEmpty() && !plate2.contains("-")) {
            showToast(String.format(getContext().getResources().getString(R.string.toast_format_plate_invalid), plate2));
            return false;
        }


        plate3 = plate3Edit.getText().toString().toUpperCase().replace(" ", "");
        plate3Edit.setText(plate3);

        if(!plate3.isEmpty() && !plate3.contains("-")) {
            showToast(String.format(getContext().getResources().getString(R.string.toast_format_plate_invalid), plate3));
            return false;
        }

        return true;
    }

    /**
     * Upper-cases the ID, writes it back, and accepts it if any of the three DialogUtil ID checks
     * passes. A valid ID sets the correct icon but leaves it hidden. An invalid ID shows the wrong
     * icon and the warning, and sets the hint text only when the field is not empty.
     */
    private boolean validateIdNo() {
        idNo = idNoEdit.getText().toString().toUpperCase();
        idNoEdit.setText(idNo);

        if(!idNo.isEmpty() && (DialogUtil.isValidIdType1(idNo) || DialogUtil.isValidIdType2(idNo) || DialogUtil.isValidIdType3(idNo))) {
            statusIcon.setImageResource(R.drawable.icon_member_form_correct);
            statusIcon.setVisibility(View.INVISIBLE);

            return true;
        } else {
            statusIcon.setImageResource(R.drawable.icon_member_form_wrong);
            statusIcon.setVisibility(View.VISIBLE);
            warningText.setVisibility(View.VISIBLE);

            if(!idNo.isEmpty()) {
                warningText.setText(R.string.hint_id_invalid);
            }

            return false;
        }
    }

    /**
     * The picker's month is 0-based, so 1 is added. For example, 1985, 2, 12 stores "19850312",
     * and the button shows a labelled date in the darker text colour.
     */
    private class BirthdayPickedListener implements com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            String displayText = String.format("%d年-%02d月-%02d日", year, (month + 1), day);

            birthday = String.format("%d%02d%02d", year, (month + 1), day);
            birthdayButton.setText(displayText);
            birthdayButton.setTextColor(Color.parseColor("#cc000000"));
        }
    }

    /**
     * The keys are the create fields of the request. JSONObject leaves out any key whose value is
     * null. On JSONException the stack trace is printed and an empty string is returned.
     */
    private String buildJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("NAME", name);
            json.put("SEX", gender);
            json.put("BIRTHDAY", birthday);
            json.put("IDNO", idNo);
            json.put("MOBILE", mobile);
            json.put("ZIP_CODE", zipCode);
            json.put("ADDRESS", address);
            json.put("PLATE1", plate1);
            json.put("PLATE2", plate2);
            json.put("PLATE3", plate3);
            json.put("EMAIL", email);
            json.put("HOME_TEL", homeTel);
            json.put("CAREER", career);

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * IDNO comes from fillForm, since the ID field is disabled in modify mode. Name, gender,
     * birthday, mobile and address are not sent.
     */
    private String buildModifyJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("IDNO", idNo);
            json.put("PLATE1", plate1);
            json.put("PLATE2", plate2);
            json.put("PLATE3", plate3);
            json.put("EMAIL", email);
            json.put("HOME_TEL", homeTel);
            json.put("CAREER", career);

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    private void handleResult(CardInfo result) {
        switch(result.result) {
            // A pending result is reported as a server error, and a failure as a network error.
            case RESULT_PENDING:
                DialogHelper.showServerError(host);
                break;

            case RESULT_SUCCESS:
                // Analytics is flushed, then cleared, before the card result goes to the parent,
                // a HostFragment; a reply after the form was left goes nowhere.
                Analytics.getInstance().flush();
                Analytics.getInstance().clear();
                if (isAdded()) ((HostFragment) getParentFragment()).onCardResult(result, true);

                break;

            case RESULT_FAILURE:
                DialogHelper.showNetworkError(host);
                break;
        }
    }

    /**
     * Runs on the thread started in onCreate, so the asset and the area data are read away from
     * the handler's thread. The order of the split entries defines the career codes.
     */
    private void loadJobs() {
        String raw = UiUtils.readAssetAsString(getContext(), "jobs");
        jobs = raw.split(",");

        areaData = AreaDataLoader.load(getContext());

        // Posting to the handler makes onDataLoaded run only after jobs and area data exist. In
        // modify mode this starts the profile load, which needs jobs to name the career.
        handler.sendEmptyMessage(HANDLER_DATA_LOADED);
    }

    /**
     * The ModifyMode flag is read as false when the arguments lack it. Both listeners are built
     * here because onCreateView attaches them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        modifyMode = getArguments().getBoolean("ModifyMode");
        host = (BaseActivity) getActivity();

        clickListener = new ButtonClickListener();
        genderListener = new GenderChangeListener();

        // Hidden by onDataLoaded in create mode, or after the profile load succeeds or fails in
        // modify mode.
        host.showProgress();

        // The thread's completion is seen only through the HANDLER_DATA_LOADED message.
        Thread thread = new Thread() {
            @Override
            public void run() {
                loadJobs();
            }
        };

        thread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views and listeners. The view fields set here are used by the handler,
        // validation and fillForm.
        rootView = inflater.inflate(R.layout.fragment_member_form, container, false);

        TextView title = rootView.findViewById(R.id.title_text);

        birthdayButton = rootView.findViewById(R.id.birthday_button);
        birthdayButton.setOnClickListener(clickListener);

        districtButton = rootView.findViewById(R.id.district_button);
        districtButton.setOnClickListener(clickListener);

        subDistrictButton = rootView.findViewById(R.id.sub_district_button);
        subDistrictButton.setOnClickListener(clickListener);

        jobButton = rootView.findViewById(R.id.job_button);
        jobButton.setOnClickListener(clickListener);

        hintText = rootView.findViewById(R.id.hint_text);
        hintText.setOnClickListener(clickListener);

        RadioGroup genderGroup = rootView.findViewById(R.id.gender_group);
        genderGroup.setOnCheckedChangeListener(genderListener);

        maleButton = rootView.findViewById(R.id.member_male_button);
        femaleButton = rootView.findViewById(R.id.member_female_button);

        nameEdit = rootView.findViewById(R.id.name);
        mobileEdit = rootView.findViewById(R.id.mobile);
        homeTelEdit = rootView.findViewById(R.id.home_tel);
        addressEdit = rootView.findViewById(R.id.address_detail);
        emailEdit = rootView.findViewById(R.id.email);
        plate1Edit = rootView.findViewById(R.id.plate1);
        plate2Edit = rootView.findViewById(R.id.plate2);
        plate3Edit = rootView.findViewById(R.id.plate3);

        warningText = rootView.findViewById(R.id.warning_text);
        statusIcon = rootView.findViewById(R.id.id_status);

        idNoEdit = rootView.findViewById(R.id.id_no);
        // Only create mode checks the ID when its field loses focus. Gaining focus hides the
        // warning. Leaving the field with a non-empty ID that passes the local check asks the
        // server, whose answer arrives as HANDLER_MEMBER_ID_CHECK_SUCCESS or
        // HANDLER_MEMBER_ID_CHECK_FAILED.
        if(!modifyMode) {
            idNoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean gainFocus) {
                    if(gainFocus) {
                        warningText.setVisibility(View.GONE);
                    } else {
                        if(!idNoEdit.getText().toString().isEmpty()) {
                            if(validateIdNo()) {
                                ResultCallback callback = new ResultCallback(HANDLER_MEMBER_ID_CHECK_SUCCESS, HANDLER_MEMBER_ID_CHECK_FAILED);
                                BooleanResultRequest request = new BooleanResultRequest(host, callback);
                                MemberWebServiceRequest.checkChaPiMemberId(host, request, idNo).start();
                            }
                        }
                    }
                }
            });
        }

        // Modify mode disables the identity, birthday, mobile and address controls, greys the
        // picker buttons and relabels the submit text.
        if(modifyMode) {
            title.setText(R.string.title_modify);

            nameEdit.setEnabled(false);
            idNoEdit.setEnabled(false);

            genderGroup.setEnabled(false);
            maleButton.setEnabled(false);
            femaleButton.setEnabled(false);

            birthdayButton.setEnabled(false);
            birthdayButton.setTextColor(Color.parseColor("#dedede"));

            mobileEdit.setEnabled(false);

            districtButton.setEnabled(false);
            districtButton.setTextColor(Color.parseColor("#dedede"));
            subDistrictButton.setEnabled(false);
            subDistrictButton.setTextColor(Color.parseColor("#dedede"));
            addressEdit.setEnabled(false);

            hintText.setText(R.string.button_title_modify);
        }

        return rootView;
    }

    /**
     * Reverses the career encoding: "3" returns jobs[2], and null or an empty id returns null.
     * jobs must already be loaded.
     */
    private String getJobName(String id) {
        String jobName = null;

        if(id != null && !id.isEmpty()) {
            int position = Integer.parseInt(id) - 1;
            jobName = jobs[position];
        }

        return jobName;
    }

    /**
     * Fetches the member record using the stored token. It is reached from onDataLoaded, so jobs
     * exist by the time fillForm names the career.
     */
    private void loadProfile() {
        host.showProgress();

        String token = UserInfo.getToken(host);
        ResultCallback callback = new ResultCallback(HANDLER_LOAD_PROFILE_SUCCESS, HANDLER_LOAD_PROFILE_FAILED);
        MemberProfileRequest request = new MemberProfileRequest(host, callback);

        MemberWebServiceRequest.selectChaPiMemberData(host, request, token).start();
    }

    /**
     * Copies the profile into both the views and the fields, because validateForm does not read
     * the disabled views back in modify mode. Any gender other than "1" checks the female button.
     * The birthday is shown as received.
     */
    private void fillForm(MemberData data) {
        nameEdit.setText(data.name);

        idNoEdit.setText(data.idNo);
        idNo = data.idNo;

        if(data.gender != null && !data.gender.isEmpty()) {
            if(data.gender.equals("1")) {
                maleButton.setChecked(true);
            } else {
                femaleButton.setChecked(true);
            }
        }

        birthday = data.birthday;
        birthdayButton.setText(data.birthday);

        mobileEdit.setText(data.mobile);

        districtButton.setText(data.district);
        subDistrictButton.setText(data.subDistrict);
        addressEdit.setText(data.address);

        district = data.district;
        subDistrict = data.subDistrict;
        address = data.address;
        zipCode = data.zipCode;

        homeTelEdit.setText(data.homeTel);
        homeTel = data.homeTel;

        emailEdit.setText(data.email);
        email = data.email;

        plate1Edit.setText(data.plate1);
        plate1 = data.plate1;

        plate2Edit.setText(data.plate2);
        plate2 = data.plate2;

        plate3Edit.setText(data.plate3);
        plate3 = data.plate3;

        // Career is set only when the record has one; otherwise the empty default stays.
        if(data.career != null && !data.career.isEmpty()) {
            jobButton.setText(getJobName(data.career));
            career = data.career;
        }
    }

    /**
     * Called after a successful update. It stores the plates validated for this submit with
     * UserInfo, then shows the toast, which hides progress again.
     */
    private void savePlatesAndConfirm() {
        host.hideProgressDialog();

        CardInfo info = new CardInfo();
        info.plate1 = plate1;
        info.plate2 = plate2;
        info.plate3 = plate3;

        UserInfo.setPlates(host, info.plate1, info.plate2, info.plate3);
        showSavedToast();
    }

    /**
     * In modify mode progress stays up, because loadProfile shows it again and onFormLoaded or
     * showLoadError hides it.
     */
    private void onDataLoaded() {
        if(modifyMode) {
            loadProfile();
        } else {
            host.hideProgressDialog();
        }
    }

    /**
     * Hides progress and passes the payload's message and code to showFormattedMessageAndFinish
     * with false.
     */
    private void showSaveError(Listener.Payload payload) {
        host.hideProgressDialog();
        UiUtils.showFormattedMessageAndFinish(host, false, payload.message, payload.code);
    }

    private void showSavedToast() {
        host.hideProgressDialog();
        Toast.makeText(host, R.string.toast_modified, Toast.LENGTH_SHORT).show();
    }

    /**
     * Puts the icon in the same state as an invalid ID, with the wrong icon and the warning shown.
     */
    private void resetStatusIcon() {
        statusIcon.setImageResource(R.drawable.icon_member_form_wrong);
        statusIcon.setVisibility(View.VISIBLE);
        warningText.setVisibility(View.VISIBLE);
    }

    private void showLoadError(Listener.Payload payload) {
        host.hideProgressDialog();
        UiUtils.showFormattedMessageAndFinish(host, false, payload.message, payload.code);
    }

    /**
     * A null record leaves the form empty, and progress is hidden either way.
     */
    private void onFormLoaded(MemberData member) {
        if(member != null) {
            fillForm(member);
        }

        host.hideProgressDialog();
    }

    /**
     * true shows the wrong icon and the warning. false shows the correct icon and leaves the
     * warning's visibility as it was.
     */
    private void updateStatusIcon(boolean invalid) {
        if(invalid) {
            statusIcon.setImageResource(R.drawable.icon_member_form_wrong);
            statusIcon.setVisibility(View.VISIBLE);
            warningText.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setImageResource(R.drawable.icon_member_form_correct);
            statusIcon.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(int id) {
        Toast.makeText(host, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plate errors come through here as formatted strings and get a long toast, while resource
     * messages get a short one.
     */
    private void showToast(String message) {
        Toast.makeText(host, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        // The toolbar title depends on the mode, and the toolbar is set up before super.onResume.
        host.setLeftVisibility(View.VISIBLE);
        host.showToolbar();

        if(modifyMode) {
            host.setTitleResource(R.string.member_center);
        } else {
            host.setTitleResource(R.string.form_title);
        }

        super.onResume();
    }

}
