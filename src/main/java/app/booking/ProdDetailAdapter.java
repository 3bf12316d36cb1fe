/*
 * Builds one pager page per product item and runs a booking flow on it. The page is filled from
 * the item map, and its variants come from the "ADDITION" JSON array, whose entries carry COLOR,
 * SIZE, ID, QUANTITY and STOCK. Color and size option views record their state in their view tag.
 * A color click decides which sizes can be clicked, and a size click decides whether the quantity
 * buttons and order button become active. isAvailable checks every choice against stock and
 * against USER_LIMIT plus BOOKING_NUMBER. A valid submit is passed to the SelectionListener, and
 * the same page then lowers that variant's STOCK and raises BOOKING_NUMBER in the shared array and
 * item map, so later checks on that page see the new numbers.
 */
package app.booking;

import app.promo.ListPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import app.util.DialogUtil;

import app.deeplink.HomeFragment;

import app.ui2.UiUtils;

import app.promo.IntentHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each page builds its own option views, arrays and listeners inside instantiateItem, and the
 * listeners keep them alive through their closures. Pages share only the fields below, and
 * navigator is reassigned on every page build.
 */
public class ProdDetailAdapter extends ListPagerAdapter {
    /**
     * Taken from the HomeActivity on every page build, and used only when a page whose
     * BOOKING_VALID is 7 is clicked.
     */
    protected HomeFragment navigator;

    /**
     * 未選中
     */
    private final int STATE_NORMAL = 0;

    /**
     * 已選中
     */
    private final int STATE_SELECTED = 1;

    /**
     * 不可選
     */
    private final int STATE_DISABLED = 2;
    /**
     * Kept for the alert dialogs, where it is cast to Activity, so the constructor's context must
     * be an Activity.
     */
    private final Context activityContext;
    /**
     * Stays null until setSelectionListener is called. While it is null, a valid submit does
     * nothing: no stock update, no booking count update and no panel reset, because all of that
     * sits inside the listener check.
     */
    private SelectionListener selectionListener = null;
    /**
     * Loaded once, and the same two Drawable instances are set on the action and order buttons of
     * every page. The normal one marks an inactive button and the selected one an active button.
     */
    private final Drawable normalBackground;
    private final Drawable selectedBackground;

    public ProdDetailAdapter(Context context) {
        super(context);
        activityContext = context;
        normalBackground = ContextCompat.getDrawable(context, R.drawable.btn_prodorder_default);
        selectedBackground = ContextCompat.getDrawable(context, R.drawable.btn_recommend_xml);
    }

    /**
     * Finds the first entry whose COLOR and SIZE both match. It returns true only if that entry's
     * QUANTITY is non-zero, its STOCK is at least orderNumber, and the limit is "F" or at least
     * orderNumber plus bookingNumber. Example: limit "3" with 2 already booked passes for 1 unit
     * (3 >= 3) and fails for 2 (3 >= 4). No match or a JSON error gives false.
     */
    private boolean isAvailable(JSONArray addition, String usrLimit, String color, String size, int orderNumber, int bookingNumber) {
        boolean isAvailable = false;
        try {
            for (int i = 0; i < addition.length(); i++) {
                if (addition.getJSONObject(i).getString("COLOR").equals(color) && addition.getJSONObject(i).getString("SIZE").equals(size)) {
                    if (addition.getJSONObject(i).getInt("QUANTITY") == 0) {
                        // A QUANTITY of 0 ends the search with false, even when STOCK is positive.
                        break;
                    } else if (addition.getJSONObject(i).getInt("STOCK") >= orderNumber) {
                        if (usrLimit.equalsIgnoreCase("F") || Integer.parseInt(usrLimit) >= (orderNumber + bookingNumber)) {
                            isAvailable = true;
                            break;
                        }
                    }
                    // Only the first entry matching the pair is ever considered; later entries
                    // with the same color and size are not checked.
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Returns the ID of the first entry matching the color and size pair. It returns 0 when
     * nothing matches or a JSON error occurs.
     */
    private int findItemId(JSONArray addition, String color, String size) {
        int id = 0;
        try {
            for (int i = 0; i < addition.length(); i++) {
                if (addition.getJSONObject(i).getString("COLOR").equals(color) && addition.getJSONObject(i).getString("SIZE").equals(size)) {
                    id = addition.getJSONObject(i).getInt("ID");
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Collects the distinct COLOR values in order of first appearance. For example, entries
     * (Red,S), (Blue,S), (Red,M) give [Red, Blue]. This order fixes the order of the color views,
     * and so which color is preselected. A JSON error stops the scan and keeps the colors found so
     * far.
     */
    private ArrayList<String> collectColors(JSONArray addition) {
        ArrayList<String> colorList = new ArrayList<>();

        try {
            for (int i = 0; i < addition.length(); i++) {
                if (!colorList.contains(addition.getJSONObject(i).getString("COLOR")))
                    colorList.add(addition.getJSONObject(i).getString("COLOR"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return colorList;
    }

    /**
     * The margins are given in dp and truncated to whole dp before conversion to pixels, so 5.7
     * becomes 5 dp.
     */
    private LinearLayout.LayoutParams createLayoutParams(Context context, float left, float top, float right, float bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) UiUtils.dpToPx(context, (int) left), (int) UiUtils.dpToPx(context, (int) top), (int) UiUtils.dpToPx(context, (int) right), (int) UiUtils.dpToPx(context, (int) bottom));
        return params;
    }

    /** The quantity field's number; a cleared field counts as 0. */
    private int quantityOf(TextView field) {
        return field.getText().length() == 0 ? 0 : Integer.parseInt(field.getText().toString());
    }

    /**
     * Returns the first view whose tag is STATE_SELECTED, or null if there is none. The click
     * handlers clear the other views before selecting one, so at most one view per group is
     * selected. Every view passed in must already carry an Integer tag; the build loops set one
     * before any click can run.
     */
    private TextView findSelectedView(TextView[] views) {
        for (TextView view : views) {
            if ((int) view.getTag() == STATE_SELECTED) {
                return view;
            }
        }
        return null;
    }

    /**
     * Collects the distinct SIZE values in order of first appearance, the same way colors are
     * collected. The first size becomes sizeViews[0], which is the size preselected when the
     * options open.
     */
    private ArrayList<String> collectSizes(JSONArray addition) {
        ArrayList<String> sizeList = new ArrayList<>();

        try {
            for (int i = 0; i < addition.length(); i++) {
                if (!sizeList.contains(addition.getJSONObject(i).getString("SIZE")))
                    sizeList.add(addition.getJSONObject(i).getString("SIZE"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sizeList;
    }

    /**
     * The dp size is converted to pixels and applied with COMPLEX_UNIT_PX, so the system does not
     * scale it a second time. Padding is 10 dp on every side.
     */
    private TextView createOptionView(Context context, String title, float textSize) {
        TextView optionView = new TextView(context);
        optionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(context, (int) textSize));
        optionView.setTextColor(Color.parseColor("#000000"));
        optionView.setBackgroundResource(R.drawable.btn_prod_option_default);
        optionView.setText(title);
        int padding = (int) UiUtils.dpToPx(context, 10);
        optionView.setPadding(padding, padding, padding, padding);
        return optionView;
    }

    /**
     * Also removes the click listener. A disabled size is clickable again only after a color click
     * or the preselect installs sizeOnClickListener on it.
     */
    private void setDisabledStyle(TextView optionView) {
        optionView.setTextColor(Color.parseColor("#ffffff"));
        optionView.setBackgroundResource(R.drawable.btn_prod_option_disabled);
        optionView.setTag(STATE_DISABLED);
        optionView.setOnClickListener(null);
    }

    /**
     * Keeps the existing listener. The handlers ignore clicks on a view that is already selected,
     * by checking its tag.
     */
    private void setSelectedStyle(TextView optionView) {
        optionView.setTextColor(Color.parseColor("#ffffff"));
        optionView.setBackgroundResource(R.drawable.btn_recommend_xml);
        optionView.setTag(STATE_SELECTED);
    }

    /**
     * Leaves the click listener as it is, so callers that need a working view must install one
     * themselves.
     */
    private void setNormalStyle(TextView optionView) {
        optionView.setTextColor(Color.parseColor("#000000"));
        optionView.setBackgroundResource(R.drawable.btn_prod_option_default);
        optionView.setTag(STATE_NORMAL);
    }

    /**
     * The field is read at click time, so a listener set after pages were built still receives
     * their submits.
     */
    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }


    /**
     * Inflates the page and adds it to the container, then fills it and returns the view as the
     * page's key. The listeners are created before the option views are filled in: the color
     * listener refers to the size listener, and the listeners read the view arrays only when
     * clicked.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Context context = getContext();
        View view = null;

        // The context must be a HomeActivity, or this cast throws before the page is inflated.
        navigator = ((HomeActivity) context).getContentRouter();
        view = LayoutInflater.from(context).inflate(R.layout.layout_itemdetail, container, false);
        // The page is added before it is filled, so if a later step fails it stays in the
        // container partly filled.
        container.addView(view);

        final RelativeLayout optionLayout = (RelativeLayout) view.findViewById(R.id.options_layout);

        // The submit handler writes updated ADDITION and BOOKING_NUMBER values back into this map.
        @SuppressWarnings("unchecked") final HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
        final TextView subQuantiy = view.findViewById(R.id.sub_quantiy);
        final TextView addQuantiy = view.findViewById(R.id.add_quantiy);
        final EditText quantiy = view.findViewById(R.id.quantiy);
        final TextView orderBookingButton = view.findViewById(R.id.order_booking_button);
        final TextView showOptions = view.findViewById(R.id.show_options);
        // 訂購與選項按鈕預設隱藏，按下預訂後才顯示
        orderBookingButton.setVisibility(View.GONE);
        showOptions.setVisibility(View.GONE);

        try {
            // The background image is optional; a missing BG_IMG leaves the layout's image as it
            // is.
            Object backgroundImageObject = item.get("BG_IMG");
            if (backgroundImageObject != null) {
                ImageView backgroundImage = (ImageView) view.findViewById(R.id.contentB);
                UiUtils.getImageLoader(context).displayImage(backgroundImageObject.toString(), backgroundImage);
            }
            final FlexboxLayout colorItemBox = (FlexboxLayout) view.findViewById(R.id.color_item_flexboxLayout);
            final FlexboxLayout sizeItemBox = (FlexboxLayout) view.findViewById(R.id.size_item_flexboxLayout);

            // Parsed once per page, and every listener on the page reads and changes this one
            // array. After a submit the map holds the JSONArray itself, and its toString gives
            // JSON text, so this parse still works when the page is built again.
            String addition = item.get("ADDITION").toString();
            final JSONArray _oldAddition = new JSONArray(addition);
            final ArrayList<String> colors = collectColors(_oldAddition);
            final ArrayList<String> sizes = collectSizes(_oldAddition);
            // Sized to the number of distinct values; the arrays are filled by the loops further
            // down.
            final TextView[] colorViews = new TextView[colors.size()];
            final TextView[] sizeViews = new TextView[sizes.size()];

            // Both presale timestamps are divided by 1000 before formatting, and the two results
            // are joined with a hyphen as start-end.
            String available = String.format("%s-%s", DialogUtil.formatDate(Long.parseLong(item.get("PRESALE_STARTDATE").toString()) / 1000, "yyyy/MM/dd HH:mm"), DialogUtil.formatDate(Long.parseLong(item.get("PRESALE_ENDDATE").toString()) / 1000, "yyyy/MM/dd HH:mm"));
            ((TextView) view.findViewById(R.id.available_date)).setText(available);
            ((TextView) view.findViewById(R.id.name)).setText(item.get("ITEM_NAME").toString());
            ((TextView) view.findViewById(R.id.note)).setText(item.get("NOTE").toString());
            ((TextView) view.findViewById(R.id.app_sales)).setText("APP限定價");
            TextView price = (TextView) view.findViewById(R.id.price);
            NumberFormat nf = new DecimalFormat("#,###");
            // PRICE must parse as an int, and it is grouped by thousands: 12500 shows as "12,500".
            price.setText(nf.format(Integer.parseInt(item.get("PRICE").toString())));
            ((TextView) view.findViewById(R.id.content)).setText(item.get("ITEM_CONTENT").toString());
            ((TextView) view.findViewById(R.id.remark)).setText(item.get("REMARK").toString());

            TextView originalPriceText = (TextView) view.findViewById(R.id.original_price);
            // The strike-through is always applied. The text is set only when the value's string
            // form is not "null"; otherwise the view keeps its layout text.
            originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (!item.get("ORIGINAL_PRICE").toString().equals("null"))
                originalPriceText.setText("原價$" + nf.format(Integer.parseInt(item.get("ORIGINAL_PRICE").toString())));

            final TextView shareButton = (TextView) view.findViewById(R.id.share_button);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SHARE_CONTENT is read at click time, not when the page is built.
                    String msg = item.get("SHARE_CONTENT").toString();
                    IntentHelper.shareText(context, msg);
                }
            });
            final TextView actionButton = (TextView) view.findViewById(R.id.action_button);

            DialogUtil.checkStatus();
            actionButton.setBackground(normalBackground);

            // Only cases 0 and 7 below install a listener, so for every other status the button
            // stays inert.
            actionButton.setOnClickListener(null);

            // Installed only on sizes that are available for the chosen color, and both paths that
            // install it select a color first. A click moves the selection to this size and resets
            // the quantity to 0. It then prefills 1 and activates the order button when one unit
            // fits, and enables the quantity buttons.
            final View.OnClickListener sizeOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String size = ((TextView) v).getText().toString();

                    if ((int) v.getTag() != STATE_SELECTED) {
                        for (TextView sizeView : sizeViews) {
                            String size2 = sizeView.getText().toString();


                            if ((int) sizeView.getTag() == STATE_SELECTED) {
                                setNormalStyle(sizeView);
                            }
                        }

                        setSelectedStyle((TextView) v);
                        quantiy.setText("0");
                        orderBookingButton.setBackground(normalBackground);

                        TextView selectedColor = findSelectedView(colorViews);
                        if (isAvailable(_oldAddition, item.get("USER_LIMIT").toString().toUpperCase(), selectedColor.getText().toString(), size, 1, Integer.parseInt(item.get("BOOKING_NUMBER").toString()))) {
                            if (item.get("USER_LIMIT").toString().equalsIgnoreCase("F") || Integer.valueOf(item.get("USER_LIMIT").toString()) > 0) {
                                // 自動填入最低數量的訂購
                                quantiy.setText("1");
                                orderBookingButton.setBackground(selectedBackground);
                            }
                            addQuantiy.setEnabled(true);
                            subQuantiy.setEnabled(true);
                        }
                    }
                }
            };

            // Moves the selection to this color and recomputes every size. A size that can take
            // one unit becomes normal and clickable; any other size is disabled. This also clears
            // a previously chosen size. Example: if Red has stock only in S, then S becomes
            // clickable and M is disabled. The quantity resets to 0 and the quantity buttons stay
            // off until a size is picked.
            final View.OnClickListener colorOnClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    String color = ((TextView) v).getText().toString();

                    if ((int) v.getTag() != STATE_SELECTED) {
                        for (TextView colorView : colorViews) {
                            if ((int) colorView.getTag() != STATE_NORMAL) {
                                setNormalStyle(colorView);
                            }
                        }

                        for (TextView sizeView : sizeViews) {
                            String size = sizeView.getText().toString();

                            if (isAvailable(_oldAddition, item.get("USER_LIMIT").toString().toUpperCase(), color, size, 1, Integer.parseInt(item.get("BOOKING_NUMBER").toString()))) {
                                setNormalStyle(sizeView);
                                sizeView.setOnClickListener(sizeOnClickListener);
                            } else {
                                setDisabledStyle(sizeView);
                            }
                        }

                        setSelectedStyle((TextView) v);
                        quantiy.setText("0");
                        orderBookingButton.setBackground(normalBackground);
                        addQuantiy.setEnabled(false);
                        subQuantiy.setEnabled(false);
                    }
                }
            };

            // BOOKING_VALID drives the action button. 0 starts the in-app booking panel, 7 opens
            // the item's URL, the other listed values only set a label, and any unlisted value
            // clears the text.
            switch (Integer.parseInt(item.get("BOOKING_VALID").toString())) {
                case 0: {
                    actionButton.setText("預訂");
                    actionButton.setBackground(selectedBackground);

                    // Swaps the action and share buttons for the option panel, its close control
                    // and the order button.
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            actionButton.setVisibility(View.GONE);
                            shareButton.setVisibility(View.GONE);
                            optionLayout.setVisibility(View.VISIBLE);
                            showOptions.setVisibility(View.VISIBLE);
                            orderBookingButton.setVisibility(View.VISIBLE);

                            // Opening the options preselects the first color, and then the first
                            // size, when the limit allows at least one unit and no color is chosen
                            // yet; a chosen color is kept.
                            if (colorViews.length > 0 && sizeViews.length > 0 && findSelectedView(colorViews) == null) {
                                if (item.get("USER_LIMIT").toString().equalsIgnoreCase("F") || Integer.valueOf(item.get("USER_LIMIT").toString()) > 0) {

                                    setSelectedStyle(colorViews[0]);
                                    String color = colorViews[0].getText().toString();

                                    for (TextView sizeView : sizeViews) {
                                        String size = sizeView.getText().toString();

                                        if (isAvailable(_oldAddition, item.get("USER_LIMIT").toString().toUpperCase(), color, size, 1, Integer.parseInt(item.get("BOOKING_NUMBER").toString()))) {
                                            setNormalStyle(sizeView);
                                            sizeView.setOnClickListener(sizeOnClickListener);
                                        } else {
                                            setDisabledStyle(sizeView);
                                        }
                                    }

                                    setSelectedStyle(sizeViews[0]);
                                    // 自動填入最低數量的訂購
                                    quantiy.setText("1");
                                    orderBookingButton.setBackground(selectedBackground);
                                    addQuantiy.setEnabled(true);
                                    subQuantiy.setEnabled(true);
                                }
                            }
                        }
                    });
                }
                break;
                case 1:
                    actionButton.setText("活動尚未開始");
                    break;
                case 2:
                    actionButton.setText("已預訂過了");
                    break;
                case 3:
                    actionButton.setText("已售完");
                    break;
                case 4:
                case 5:
                case 6:
                    actionButton.setText("不接受線上預訂");
                    break;
                case 7:
                    actionButton.setBackground(selectedBackground);
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // navigator is a field, so this click uses the router stored by the
                            // most recent page build.
                            navigator.prepareNavigation();
                            navigator.showWebPage(item.get("URL").toString());
                        }
                    });
                    actionButton.setText("預訂");
                    break;
                case 8:
                    actionButton.setText("活動已結束");
                    break;
                default:
                    actionButton.setText("");
                    break;
            }

            TextView itemName = (TextView) view.findViewById(R.id.optionItem_name);
            // The quantity buttons start disabled and are enabled only once an available size is
            // chosen.
            addQuantiy.setEnabled(false);
            subQuantiy.setEnabled(false);
            // The page position is stored in the tag so that the submit handler can report it to
            // the listener.
            orderBookingButton.setTag(position);
            orderBookingButton.setBackground(normalBackground);

            // Checks the current choice before submitting. A missing color or size shows an alert
            // naming what is missing. When both are chosen but the quantity is 0 or does not fit,
            // a quantity alert is shown. Example: Red, size M and quantity 3 with a STOCK of 2
            // fails isAvailable and shows the quantity alert.
            orderBookingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TextView color = findSelectedView(colorViews);
                    TextView size = findSelectedView(sizeViews);
                    int orderNumber = quantityOf(quantiy);
                    int bookingNumber = Integer.parseInt(item.get("BOOKING_NUMBER").toString());

                    if (color == null || size == null || orderNumber <= 0 || !isAvailable(_oldAddition, item.get("USER_LIMIT").toString().toUpperCase(), color.getText().toString(), size.getText().toString(), orderNumber, bookingNumber)) {
                        if (color != null && size == null) {

                            DialogUtil.createAlertDialog((Activity) activityContext, "提示", "請選擇款式/尺寸、數量", "確定", null, null, null).show();
                        } else if (color == null && size != null) {

                            DialogUtil.createAlertDialog((Activity) activityContext, "提示", "請選擇顏色、數量", "確定", null, null, null).show();
                        } else if (color == null && size == null) {

                            DialogUtil.createAlertDialog((Activity) activityContext, "提示", "請選擇顏色、款式/尺寸、數量", "確定", null, null, null).show();
                        } else {

                            DialogUtil.createAlertDialog((Activity) activityContext, "提示", "請選擇數量", "確定", null, null, null).show();
                        }

                    } else {

                        if (selectionListener != null) {

                            // The listener receives the position, variant ID, quantity, action
                            // button, color and size. The local bookkeeping below runs only after
                            // this call returns.
                            selectionListener.onOrderSubmitted((int) v.getTag(), findItemId(_oldAddition, color.getText().toString(), size.getText().toString()), orderNumber, actionButton, color.getText().toString(), size.getText().toString());

                            // The variant is found again by ID rather than by color and size, and
                            // its STOCK is lowered by the order. For example, a STOCK of 5 with an
                            // order of 2 becomes 3.
                            bookingNumber += orderNumber;
                            final int itemId = findItemId(_oldAddition, color.getText().toString(), size.getText().toString());
                            Log.v("ProdDetailAdapter", "[_oldAddition =>" + _oldAddition + "]");
                            try {
                                for (int i = 0; i < _oldAddition.length(); i++) {
                                    if (_oldAddition.getJSONObject(i).getInt("ID") == itemId) {
                                        JSONObject obj = _oldAddition.getJSONObject(i);
                                        int newStock = obj.getInt("STOCK") - orderNumber;
                                        Log.v("ProdDetailAdapter", "[_newStock =>" + newStock + "]");
                                        obj.put("STOCK", newStock);
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("ProdDetailAdapter", "parse json data error reason = " + e);
                            }
                            Log.v("ProdDetailAdapter", "[_newAddition =>" + _oldAddition + "]");
                            Log.v("ProdDetailAdapter", "[_newBookgingNumber =>" + bookingNumber + "]");
                            // BOOKING_NUMBER is read from the map at every later check, so storing
                            // the new total here tightens the limit for further orders on this
                            // page.
                            item.put("ADDITION", _oldAddition);
                            item.put("BOOKING_NUMBER", bookingNumber);

                            // Returns the page to its initial look: all colors normal, all sizes
                            // disabled with no listener, and the quantity at 0. With no color
                            // selected, the next opening preselects again.
                            optionLayout.setVisibility(View.GONE);
                            showOptions.setVisibility(View.GONE);
                            orderBookingButton.setVisibility(View.GONE);

                            // 按下送出後自動隱藏顏色與尺寸選項
                            actionButton.setVisibility(View.VISIBLE);
                            shareButton.setVisibility(View.VISIBLE);

                            for (TextView colorView : colorViews) {
                                setNormalStyle(colorView);
                            }
                            for (TextView sizeView : sizeViews) {
                                setDisabledStyle(sizeView);
                            }

                            quantiy.setText("0");
                            orderBookingButton.setBackground(normalBackground);
                            addQuantiy.setEnabled(false);
                            subQuantiy.setEnabled(false);
                        }
                    }
                }
            });

            // Color views start normal and clickable, while size views start disabled with no
            // listener until a color is chosen.
            int colorIndex = 0;
            for (String color : colors) {
                colorViews[colorIndex] = createOptionView(context, color, 14);
                colorViews[colorIndex].setOnClickListener(colorOnClickListener);

                setNormalStyle(colorViews[colorIndex]);
                colorItemBox.addView(colorViews[colorIndex], createLayoutParams(context, 5, 5, 5, 5));
                colorIndex = colorIndex + 1;
            }

            int index = 0;
            for (String size : sizes) {
                sizeViews[index] = createOptionView(context, size, 14);
                setDisabledStyle(sizeViews[index]);
                sizeItemBox.addView(sizeViews[index], createLayoutParams(context, 5, 5, 5, 5));
                index = index + 1;
            }

            itemName.setText(item.get("ITEM_NAME").toString());

            // The plus and minus listeners are attached only when the limit is "F" or at least 1;
            // otherwise those buttons get no listener. A limit that is neither throws here, and
            // the outer catch then skips the rest of the setup, including the close control.
            if (item.get("USER_LIMIT").toString().equalsIgnoreCase("F") || (Integer.parseInt(item.get("USER_LIMIT").toString()) >= 1)) {
                subQuantiy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The minus button stops at 0, and reaching 0 deactivates the order
                        // button.
                        int quantity = quantityOf(quantiy);
                        if (quantity > 0) {
                            quantity -= 1;
                            quantiy.setText(quantity + "");
                            if (quantity == 0) {
                                orderBookingButton.setBackground(normalBackground);
                            }
                        }
                    }
                });
                addQuantiy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The next count is checked against stock and limit before it is accepted.
                        // Example: limit 3 with 1 booked lets 1 rise to 2 (3 >= 3) but stops at 2
                        // (3 >= 4 fails).
                        int quantity = quantityOf(quantiy) + 1;
                        TextView color = findSelectedView(colorViews);
                        TextView size = findSelectedView(sizeViews);

                        if (color != null && size != null && isAvailable(_oldAddition, item.get("USER_LIMIT").toString().toUpperCase(), color.getText().toString(), size.getText().toString(), quantity, Integer.parseInt(item.get("BOOKING_NUMBER").toString()))) {
                            quantiy.setText(quantity + "");
                            if (quantity > 0) {
                                orderBookingButton.setBackground(selectedBackground);
                            }
                        }
                    }
                });
            }

            // Collapses the panel without clearing the choices. Because the preselect runs only
            // when no color is selected, reopening keeps the chosen color and size.
            showOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionLayout.setVisibility(View.GONE);
                    showOptions.setVisibility(View.GONE);
                    orderBookingButton.setVisibility(View.GONE);

                    actionButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            // Any failure, such as a missing key or a field that will not parse, is logged here,
            // and the partly filled page is still returned.
            Log.e("ProdDetailAdapter", "set adapter object exception = " + e);
        }

        return view;
    }

    /**
     * Receives each valid submit from the order button, on the page that was showing.
     */
    public interface SelectionListener {
        void onOrderSubmitted(int position, int id, int quantity, View button, String color, String size);
    }
}
