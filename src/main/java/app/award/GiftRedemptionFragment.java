/*
 * Shows the signed-in user's card purchase records as a selectable list and drives a two-step gift
 * redemption for the records of one card group. onResume loads the records once per fragment
 * instance, and row taps or checkbox taps then fill selectedItems with every redeemable record
 * sharing the tapped record's cardNo. The exchange button first asks the server what can be
 * redeemed (showExchangeConfirm) and, after the user confirms, sends the redemption itself
 * (showExchangeResult). Every network reply comes back as a Message to the shared handler, which
 * picks the matching method by the success or failure id given to each CallbackHandler.
 */
package app.award;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.api.BankCardRequest;
import app.api.BankCardResultRequest;
import app.api.TransferRecordRequest;
import app.callback2.Listener;
import app.deeplink.HomeFragment;
import app.network.MemberWebServiceRequest;
import app.promo.DialogHelper;
import app.ui.BaseActivity;
import app.ui2.UiUtils;
import com.solritia.GHWLibrary.GHWRecyclerView;
import com.solritia.android.framework.ui.GHWIndexPath;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;
import network.CallbackHandler;
import app.user.UserInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GiftRedemptionFragment extends Fragment {

    private HomeFragment host;
    private BaseActivity activity;
    private View rootView;
    private AlertDialog loadingDialog;
    private GHWRecyclerView recyclerView = null;
    private GiftItemHolder itemHolder;
    private Button infoButton = null;
    private Button refreshButton = null;
    private Button exchangeButton = null;
    /**
     * Swapped for the server's list on each successful load; row positions from the recycler and
     * checkbox tags index straight into it, so it must not change between binding and a tap.
     */
    private List<GiftItem> items = new ArrayList<>();
    /**
     * Holds records from one cardNo group at most: every change clears it before adding a group,
     * so the exchange request can take its group data from element 0.
     */
    private final List<GiftItem> selectedItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (BaseActivity) this.getActivity();
        // Compares exact class names, so only a direct HomeFragment parent is used as host; any
        // other parent, a HomeFragment subclass included, falls back to the activity's content
        // router, which needs the activity to be a HomeActivity.
        if (this.getParentFragment().getClass().getName().equals(HomeFragment.class.getName()))
        {
            this.host = (HomeFragment) this.getParentFragment();
        }
        else
        {
            HomeActivity homeActivity = (HomeActivity) this.activity;
            this.host = homeActivity.getContentRouter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_gift_redemption, container, false);
        Log.e("GiftRedemption", "onCreateView");

        this.infoButton = rootView.findViewById(R.id.info_button);
        // All three buttons share one listener, which tells them apart by view id.
        this.infoButton.setOnClickListener(buttonListener);
        this.refreshButton = rootView.findViewById(R.id.refresh_button);
        this.refreshButton.setOnClickListener(buttonListener);
        this.exchangeButton = rootView.findViewById(R.id.exchange_button);
        this.exchangeButton.setOnClickListener(buttonListener);

        return this.rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.setLeftVisibility(View.VISIBLE);
        activity.setStatusBar(R.color.accountedColor);
        activity.showToolbar();
        activity.setTitleResource(R.string.title_gift_redemption);

        // The view is looked up again and its listener and data source replaced on every resume,
        // so the callbacks always refer to this fragment's current lists.
        this.recyclerView = this.rootView.findViewById(R.id.recycler_view);
        this.setupRecyclerCallbacks();

        // A null loadingDialog marks the first resume: the dialog is built and the records loaded
        // only then, and later resumes keep the list as it is until refresh or a result dialog
        // reloads it.
        if(loadingDialog == null)
        {
            loadingDialog = DialogHelper.createTextDialog(this.getContext(),
                    this.getString(R.string.gift_redemption_checking),
                    this.getString(R.string.gift_redemption_checking_description1) + "\n\n" +
                            this.getString(R.string.gift_redemption_checking_description2) + "\n\n" +
                            this.getString(R.string.gift_redemption_checking_description3), -1, false);

            if(this.items == null)
                this.items = new ArrayList<>();
            if(UiUtils.isNetworkAvailable(activity))
                this.requestCardData();
            else
                DialogHelper.showToast(this.activity);
        }
        Log.e("GiftRedemption", "onResume");
    }

    /**
     * Shows the progress view and starts the card-detail call; its reply reaches handler as
     * eGetCreditCardDetailSucceed with the record list or eGetCreditCardDetailFailed with a
     * payload.
     */
    private void requestCardData() {

        Log.e("getCreditCardData", "getCreditCardData");
        this.activity.showProgress();

        CallbackHandler handler = new CallbackHandler(this.handler,
                R.id.eGetCreditCardDetailSucceed, R.id.eGetCreditCardDetailFailed);
        TransferRecordRequest req = new TransferRecordRequest(this.activity, handler);

        MemberWebServiceRequest.getCreditCardDetail(this.activity, req, UserInfo.getToken(activity))
                .start();
    }

    /**
     * Redraws the list with the new records, hides progress, drops any earlier selection and shows
     * the update banner; it runs for the first load, for refresh and for the reloads started from
     * result dialogs.
     */
    private void onCardDataLoaded( final ArrayList<GiftItem> arr_items) {
        this.items = arr_items;

        this.recyclerView.reloadData();
        this.activity.hideProgressDialog();

        this.selectedItems.clear();
        this.showUpdateToast();
    }

    private void showCardError(Listener.Payload payload) {

        UiUtils.showFormattedMessageAndFinish(this.activity, false, payload.message, payload.code);
        this.activity.hideProgressDialog();
    }

    /**
     * Turns the server's answer on whether the selection can be redeemed into a dialog; only
     * remarks "1" and "2" offer a confirm button that goes on to requestExchange, "3" and "4" only
     * show a notice, and any other remark returns without a dialog after hiding progress.
     */
    private void showExchangeConfirm(AwardInfo info)
    {
        this.activity.hideProgressDialog();
        AlertDialog dialog;
        // Groups digits by thousands with no decimals, so a quantity of 12500 shows as "12,500".
        final NumberFormat format = new DecimalFormat("#,###");

        switch (info.remark)
        {
            default:
                return;

            case "4":
            {
                dialog = DialogHelper.createDetailDialog(this.getContext(), "[注意]",
                        "您所勾選的刷卡銀行 \n所有贈送門檻皆已兌換完畢",
                        null, null, "確認",
                        null, false,
                        false, false, false);

                dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            }

            case "3":
            {
                dialog = DialogHelper.createDetailDialog(this.getContext(), "[注意]",
                        "您所勾選的消費紀錄，\n未達刷卡禮兌換門檻與條件",
                        null, null, "確認",
                        null, false,
                        false, false, false);

                dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            }

            case "2":
            {
                String str_amount = format.format(info.quantity);

                dialog = DialogHelper.createDetailDialog(this.getContext(), "【調整兌換門檻通知】",
                        "原可兌換之門檻贈品已兌畢\n本次預計兌換",
                        info.code + " " + info.description,
                        str_amount + "元電子現金券",
                        "確認兌換",
                        "取消", false,
                        true, true, true);

                dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The confirmed name and description become the creditData and consumeData
                        // arguments of the redemption call, rather than the bankNo and cardNo sent
                        // to the check in exchangeSelected.
                        requestExchange(info.name, info.description);
                    }
                });
                break;
            }

            case "1":
            {
                String str_amount = format.format(info.quantity);

                dialog = DialogHelper.createDetailDialog(this.getContext(), "預計可兌換",
                        null,
                        info.code + " " + info.description,
                        str_amount + "元電子現金券",
                        "確認兌換",
                        "取消", false,
                        true, true, false);

                dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestExchange(info.name, info.description);
                    }
                });
                break;
            }
        }
    }

    /**
     * Second step of redemption, only reached from a confirm dialog; the reply reaches handler as
     * eRedeemGiftSucceed with an AwardDetail or eRedeemGiftFailed with a payload.
     */
    private void requestExchange(String creditData, String consumeData) {

        this.activity.showProgress();

        CallbackHandler handler = new CallbackHandler(this.handler,
                R.id.eRedeemGiftSucceed, R.id.eRedeemGiftFailed);
        BankCardResultRequest req = new BankCardResultRequest(this.activity, handler);

        MemberWebServiceRequest.regisCreditCardGift(this.activity, req, UserInfo.getToken(activity), creditData, consumeData)
                .start();
    }

    /**
     * Maps the redemption result to a dialog. For "2" and "0", closing reloads the card list. For
     * "1", the main button leaves to host.showDefaultCouponTabs() without reloading, and the sub button
     * reloads. Any other status only hides the progress.
     */
    private void showExchangeResult( AwardDetail awardDetail)
    {
        this.activity.hideProgressDialog();
        AlertDialog dialog;
        final NumberFormat format = new DecimalFormat("#,###");

        switch (awardDetail.remark)
        {
            case "2":
            {
                dialog = DialogHelper.createDetailDialog(this.getContext(), null,
                        "所有贈品已全數兌換完畢",
                        null, null, "確認",
                        null, false,
                        false, false, false);

                dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestCardData();
                    }
                });
                break;
            }

            case "1":
            {
                String str_amount = format.format(awardDetail.quantity);

                dialog = DialogHelper.createDetailDialog(this.getContext(), "兌換成功！",
                        null,
                        "共計兌換" + str_amount + "元電子現金券",
                        "請至[我的票券]確認", "到我的票券",
                        "關閉", false,
                        false, true, false);

                dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        host.showDefaultCouponTabs();
                    }
                });
                dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestCardData();
                    }
                });
                break;
            }

            case "0":
            {
                dialog = DialogHelper.createDetailDialog(this.getContext(), "兌換失敗",
                        null,
                        null, null, "關閉",
                        null, false,
                        false, false, false);

                dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestCardData();
                    }
                });
                break;
            }
        }
    }

    /**
     * Same handling as the other failure handlers: the payload's message and code go to the shared
     * message helper, then progress is hidden.
     */
    private void showRedeemError(Listener.Payload payload) {

        UiUtils.showFormattedMessageAndFinish(this.activity, false, payload.message, payload.code);
        this.activity.hideProgressDialog();
    }

    /**
     * Plain holder for one record row; createRow fills its views and bindRow writes the record
     * into them.
     */
    static class GiftItemHolder extends GHWRecyclerView.SimpleViewHolder {
        TextView dateText;
        TextView nameText;
        TextView codeText;
        TextView amountText;
        TextView infoText;
        TextView groupText;
        CheckBox checkBox;
        ImageView overlayIcon;

        public GiftItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Runs the replies from all three request kinds; each CallbackHandler built in this class
     * names one success and one failure id, and the case picked decides how msg.obj is cast, so an
     * id and its payload type must stay paired.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case R.id.eGetCreditCardDetailSucceed:
                    onCardDataLoaded((ArrayList<GiftItem>) msg.obj);
                    break;

                case R.id.eGetCreditCardDetailFailed:
                    showCardError((Listener.Payload) msg.obj);
                    break;

                case R.id.eCanRedeemGiftSucceed:
                    showExchangeConfirm((AwardInfo) msg.obj);
                    break;

                case R.id.eCanRedeemGiftFailed:
                    showExchangeError((Listener.Payload) msg.obj);
                    break;

                case R.id.eRedeemGiftSucceed:
                    showExchangeResult((AwardDetail) msg.obj);
                    break;

                case R.id.eRedeemGiftFailed:
                    showRedeemError((Listener.Payload) msg.obj);
                    break;
            }
        }
    };

    /**
     * Toggle for a row's checkbox; its tag holds the row index set in bindRow. Rows flagged "y"
     * hide the box, so this only fires for redeemable rows.
     */
    private final View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            GiftItem item = items.get(position);
            List<GiftItem> groupItems = findSameGroup(item);

            // If records 0 and 2 share a cardNo and record 0 is tapped while nothing is selected,
            // the selection becomes {0, 2}; tapping 0 or 2 again empties it, while tapping a
            // record of another group replaces it with that group.
            if(!selectedItems.contains(item))
            {
                selectedItems.clear();
                selectedItems.addAll(groupItems);
            }
            else
            {
                selectedItems.clear();
            }

            recyclerView.reloadData();
        }
    };

    /**
     * Info opens a notice dialog, refresh reloads the records, and exchange starts the
     * redeemability check or shows an empty-selection message.
     */
    private final View.OnClickListener buttonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.info_button: {
                    DialogHelper.createTextDialog(getContext(), getString(R.string.gift_redemption_notice),
                            getString(R.string.gift_redemption_notice_description1) + "\n\n" +
                                    getString(R.string.gift_redemption_notice_description2) + "\n\n" +
                                    getString(R.string.gift_redemption_notice_description3) + "\n\n" +
                                    getString(R.string.gift_redemption_notice_description4) + "\n\n" +
                                    getString(R.string.gift_redemption_notice_description5)
                    , -1, false);
                }
                break;

                case R.id.refresh_button:
                    requestCardData();
                    break;

                case R.id.exchange_button:
                {
                    Log.e("selected_data", "" + selectedItems.size());
                    // Exchange needs at least one selected record; with none, only a text dialog
                    // is shown and no request is sent.
                    if(selectedItems.size() > 0) {
                        exchangeSelected();
                    } else {
                        DialogHelper.createTextDialog(getContext(), null,
                                getString(R.string.gift_redemption_exchange_empty), 18, true);
                    }
                }
                break;
            }
        }
    };

    /**
     * Binds the recycler's row-tap listener and data source to this fragment's items and
     * selectedItems; both read the current lists on each call.
     */
    private void setupRecyclerCallbacks()
    {
        this.recyclerView.itemListener = new GHWRecyclerView.ItemListener() {
            @Override
            public void onViewAttached(RecyclerView.ViewHolder holder) {

            }

            @Override
            public void onViewDetached(RecyclerView.ViewHolder holder) {

            }

            @Override
            public void didSelectRowAtIndexPath(View view, GHWIndexPath indexPath) {

                GiftItem item = items.get(indexPath.row);
                // Tapping a row flagged "n" toggles its group the same way checkListener does, and
                // tapping a row with any other flag clears the whole selection.
                if(item.flag.equalsIgnoreCase("n"))
                {
                    Log.e("creditObj", item.toString());
                    List<GiftItem> groupItems = findSameGroup(item);
                    if(!selectedItems.contains(item))
                    {
                        selectedItems.clear();
                        selectedItems.addAll(groupItems);
                    }
                    else
                    {
                        selectedItems.clear();
                    }

                    recyclerView.reloadData();
                }
                else
                {
                    selectedItems.clear();
                    recyclerView.reloadData();
                }
            }

            @Override
            public void onItemLongClick(View view, GHWIndexPath indexPath) {

            }
        };

        this.recyclerView.dataSource = new GHWRecyclerView.DataSource() {

            @Override
            public int numberOfSections(GHWRecyclerView.IndexedAdapter adapter) {
                return 0;
            }

            @Override
            public int numberOfRows(GHWRecyclerView.IndexedAdapter adapter, int section) {
                // Row count follows items directly, so reloadData after changing items or
                // selectedItems is what updates the screen.
                return items.size();
            }

            @Override
            public RecyclerView.ViewHolder createSectionHeader(RecyclerView parent, int viewType) {
                return null;
            }

            @Override
            public void bindSectionHeader(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public RecyclerView.ViewHolder createRow(RecyclerView parent, GHWIndexPath indexPath) {

                // Builds a fresh row and stores it in itemHolder as well; bindRow uses only the
                // holder it is given.
                View view = activity.getLayoutInflater().inflate(R.layout.item_credit_gift, null);
                itemHolder = new GiftItemHolder(view);
                itemHolder.checkBox = view.findViewById(R.id.check_box);

                itemHolder.overlayIcon = view.findViewById(R.id.overlay);
                itemHolder.dateText = view.findViewById(R.id.date_text);
                itemHolder.nameText = view.findViewById(R.id.name_text);
                itemHolder.codeText = view.findViewById(R.id.code_text);
                itemHolder.amountText = view.findViewById(R.id.amount_text);
                itemHolder.infoText = view.findViewById(R.id.info_text);
                itemHolder.groupText = view.findViewById(R.id.group_text);

                return itemHolder;
            }

            @Override
            public void bindRow(RecyclerView.ViewHolder holder, GHWIndexPath indexPath) {

                // A bad date or any other failure in the try block is logged and leaves the rest
                // of that row's views as they were.
                if(holder instanceof GiftItemHolder)
                {
                    GiftItemHolder itemHolder = (GiftItemHolder) holder;
                    try {
                        Log.e("getItemView", itemHolder.toString());
                        GiftItem item = items.get(indexPath.row);

                        // item.ouDate must be 12 digits, year-month-day-hour-minute. It is shown as
                        // yyyy/MM/dd above HH:mm. A parse failure jumps to the catch before any
                        // text is set, leaving that row's fields unset.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                        Date resultDate = dateFormat.parse(item.ouDate);
                        String date = new SimpleDateFormat("yyyy/MM/dd").format(resultDate);
                        String time = new SimpleDateFormat("HH:mm").format(resultDate);
                        itemHolder.dateText.setText(date + "\n" + time);
                        itemHolder.nameText.setText(item.reName);
                        itemHolder.codeText.setText(item.ouNo);

                        // cardMoney is shown with thousands separators, for example 3000 as
                        // "3,000".
                        String str_amount = new DecimalFormat("#,###").format(item.cardMoney);
                        itemHolder.amountText.setText(str_amount);
                        itemHolder.infoText.setText(item.bankName);
                        itemHolder.groupText.setText(item.cardNo);
                        // The row index travels on the checkbox as its tag so checkListener can
                        // find the record.
                        itemHolder.checkBox.setTag(indexPath.row);
                        itemHolder.checkBox.setOnClickListener(checkListener);

                        // Records flagged "y" show the overlay icon, hide the checkbox and grey
                        // every text field, so they can't be picked.
                        if(item.flag.equalsIgnoreCase("y"))
                        {
                            int color = Color.parseColor("#D6D6D6");
                            itemHolder.checkBox.setVisibility(View.GONE);
                            itemHolder.overlayIcon.setVisibility(View.VISIBLE);
                            itemHolder.dateText.setTextColor(color);
                            itemHolder.nameText.setTextColor(color);
                            itemHolder.codeText.setTextColor(color);
                            itemHolder.amountText.setTextColor(color);
                            itemHolder.infoText.setTextColor(color);
                            itemHolder.groupText.setTextColor(color);
                        }
                        else
                        {
                            if(selectedItems.contains(item))
                                itemHolder.checkBox.setChecked(true);
                        }
                    } catch (Exception e) {
                        Log.e("GiftRedemption", "get item view (recycler view) exception = " + e);
                    }
                }

            }
        };
    }

    /**
     * Shows a full-width long toast at the top with the current time, as confirmation after each
     * successful load.
     */
    private void showUpdateToast()
    {
        String time = UiUtils.getCurrentTime();
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_banner, activity.findViewById(R.id.toast_layout));

        TextView contentText = layout.findViewById(R.id.text_content);
        contentText.setText("【更新通知】" + time + " 您已更新銀行禮兌換頁面消費紀錄!");

        Toast toast = new Toast(this.getContext());
        toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Collects, in list order, the records whose cardNo equals the given record's and whose flag
     * is "n". With records (cardNo A, n), (A, y), (B, n), tapping the first returns only the
     * first, since the "y" record is left out.
     */
    private List<GiftItem> findSameGroup(GiftItem masterItem)
    {
        List<GiftItem> matchedItems = new ArrayList<>();
        String checkGroup = masterItem.cardNo;
        for(GiftItem item : this.items)
        {
            if(item.cardNo.equals(checkGroup) && item.flag.equalsIgnoreCase("n"))
            {
                Log.e("data", item.reName + " / " + item.bankName);
                matchedItems.add(item);
            }
        }

        return matchedItems;
    }

    /**
     * First step of redemption: asks the server what the selected group can be redeemed for, and
     * the reply reaches showExchangeConfirm through eCanRedeemGiftSucceed or showExchangeError
     * through eCanRedeemGiftFailed.
     */
    private void exchangeSelected()
    {
        if(this.selectedItems.size() > 0)
        {
            this.activity.showProgress();

            CallbackHandler handler = new CallbackHandler(this.handler,
                    R.id.eCanRedeemGiftSucceed, R.id.eCanRedeemGiftFailed);
            BankCardRequest req = new BankCardRequest(this.activity, handler);

            // Only the first selected record is sent; its cardNo is shared by the whole selection
            // because findSameGroup filled it, and its bankNo stands for the group.
            String creditData = this.selectedItems.get(0).bankNo;
            String consumeData = this.selectedItems.get(0).cardNo;

            MemberWebServiceRequest.getCreditCardCanGet(this.activity, req, UserInfo.getToken(activity), creditData, consumeData)
                    .start();
        }
    }

    /**
     * Failure of the redeemability check; handled the same way as the other request errors.
     */
    private void showExchangeError(Listener.Payload payload) {

        UiUtils.showFormattedMessageAndFinish(this.activity, false, payload.message, payload.code);
        this.activity.hideProgressDialog();
    }
}
