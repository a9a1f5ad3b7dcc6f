/*
 * Shows one dish, taken from the static food field, and lets the user order it through a dialog
 * for quantity, day and time. onCreate fills the views from food and seeds hourPos and minPos with
 * the current time. The order button opens showOrderPicker. Its accept button copies the picker
 * values into the fields and calls makeOrder. makeOrder formats the chosen day and time into one
 * string and posts it with the dish id and count. A spinner replaces the button until the reply
 * decides between a success toast with finish and a retry toast.
 */
package kz.fennelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import kz.fennelix.objects.Food;
import kz.fennelix.utils.PostQuery;
import kz.fennelix.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMakeOrder extends Activity {
    /**
     * Must be assigned before the activity starts, because every view and request in this class
     * reads it; onCreate finishes at once when it is null.
     */
    public static Food food = null;
    private ImageView imageView;

    private TextView tvName;
    private TextView tvPrice;
    private TextView tvHalfPrice;
    private TextView tvDesc;
    private AlertDialog alertDialog;

    /**
     * Quantity last accepted in the dialog; it stays 0 until the accept button sets it from the
     * 1–10 picker.
     */
    private int foodNum = 0;

    private View back;
    private ProgressBar progress;
    private View tvMakeOrder;
    /**
     * Hour and minute start at the current time and are overwritten on accept, so reopening the
     * dialog starts from the last accepted time.
     */
    private int hourPos;
    private int minPos;
    /**
     * 0 means today and 1 means tomorrow, matching the two labels of the day picker.
     */
    private int dayPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after finish keeps setContentView and initViews from dereferencing a
        // null food.
        if (food == null) { finish(); return; }
        setContentView(R.layout.activity_make_order);
        initViews();
        Date date = new Date();
        // These Date getters return the device's local hour and minute, which preselect the time
        // pickers.
        hourPos = date.getHours();
        minPos = date.getMinutes();
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.imageView);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvHalfPrice = (TextView) findViewById(R.id.tvHalf);
        tvDesc = (TextView) findViewById(R.id.tvDescription);
        back = findViewById(R.id.back);
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        tvMakeOrder = findViewById(R.id.tvMakeOrder);
        // Any exception from starting the image load is swallowed, so the image view is left
        // without a picture instead of the screen failing.
        try {
            Picasso.with(this).load(food.getAvatar()).into(imageView);
        }catch (Exception e){

        }
        tvName.setText(food.getName());
        tvPrice.setText(""+food.getPrice());
        tvDesc.setText(food.getDescription());

        // The half price and its icon appear only for a positive value; zero or a negative value
        // hides both.
        if(food.getHalfPrice()>0){
            tvHalfPrice.setText(""+food.getHalfPrice());
            findViewById(R.id.ivHalfPrice).setVisibility(View.VISIBLE);
            tvHalfPrice.setVisibility(View.VISIBLE);

        }else {
            findViewById(R.id.ivHalfPrice).setVisibility(View.GONE);
            tvHalfPrice.setVisibility(View.GONE);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Makes the image square by copying its measured width into its height once layout has
        // run. The listener removes itself because setLayoutParams triggers another layout pass,
        // which would otherwise call it again.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout(){
                int pWidth = imageView.getWidth();
                ViewGroup.LayoutParams pParams = imageView.getLayoutParams();
                pParams.width = pWidth;
                pParams.height = pWidth;
                imageView.setLayoutParams(pParams);

                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        tvMakeOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOrderPicker();
            }

        });
    }

    /**
     * Builds the order time as "dd MMM HH:mm". For dayPos 1 the calendar moves one day ahead, and
     * add rolls over month ends. Hour and minute below 10 get a leading zero, so 9 and 5 become
     * "09:05".
     */
    private void makeOrder(){
        String orderStr = "";

        GregorianCalendar gc = new GregorianCalendar();
        if(dayPos == 1){
            gc.add(GregorianCalendar.DATE,1);
        }

        DateFormatSymbols symbols = new DateFormatSymbols();
        // The formatter takes its short month names from this twelve-entry array, indexed by
        // calendar month, instead of from the default locale.
        symbols.setShortMonths(new String[]{"Янв", "Фев", "Мар", "Апр", "Май", "Июн", "Июл", "Авг", "Сен", "Окт", "Ноя", "Дек"});
        SimpleDateFormat fmt = new SimpleDateFormat("dd MMM", symbols);
        // Formatting through gc's calendar keeps the output in the same calendar and time zone as
        // the shifted date.
        fmt.setCalendar(gc);
        String dateFormatted = fmt.format(gc.getTime());
        orderStr+= dateFormatted + " ";


        if(hourPos<10){
            orderStr+="0"+hourPos+":";
        }else {
            orderStr+=hourPos+":";
        }

        if(minPos<10){
            orderStr+="0"+minPos;
        }else {
            orderStr+=minPos;
        }

        Log.e("ORDER STR",orderStr);

        HashMap<String,String> params = new HashMap<>();
        params.put("order[food_id]",""+food.getId());
        params.put("order[food_num]",""+foodNum);
        params.put("order[order_time]",orderStr);
        params.put("user[latitude]","0");
        params.put("user[longitude]","0");


        Log.e("cnt",""+foodNum);
        Log.e("food_id",""+food.getId());

        // Hiding the button while the spinner shows blocks a second submission until onPostExecute
        // restores it.
        tvMakeOrder.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        PostQuery postQuery = new PostQuery(params) {
            @Override
            public void onPostExecute(String result) {
                tvMakeOrder.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                Log.e("Make order", "" + result);
                // Success means a reply that parses as a JSON object without a "status" key. The
                // early return skips the retry toast. Every other case, including a null or
                // unparsable reply, falls through to that toast.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (!jsonObject.has("status")) {
                            Toast.makeText(ActivityMakeOrder.this,"Ваш заказ принят, в течении 15 мин вам перезвонят",Toast.LENGTH_SHORT).show();
                            finish();
                            return;

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                Toast.makeText(ActivityMakeOrder.this, "Попробуйте снова", Toast.LENGTH_SHORT).show();
            }
        };
        // The request URL is the orders endpoint with the string from Util.getTokUser appended
        // directly.
        postQuery.execute("http://server.example:3031/orders.json" + Util.getTokUser(this));

        Log.e("url","http://server.example:3031/orders.json");
    }

    /**
     * The pickers' parent view becomes the dialog content, and the accept and reject buttons are
     * looked up inside it. The dialog's own buttons are not used.
     */
    private void showOrderPicker() {
        View view = getLayoutInflater().inflate(R.layout.picker, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.picker);
        final NumberPicker pickerDay = (NumberPicker) view.findViewById(R.id.pickerDay);
        final NumberPicker pickerHour = (NumberPicker) view.findViewById(R.id.pickerHour);
        final NumberPicker pickerMinute = (NumberPicker) view.findViewById(R.id.pickerMinute);


        // Quantity runs 1–10 starting at 1, and the day runs 0–1 starting at today. Hour and
        // minute start from the last accepted values or the current time.
        initPicker(picker, 1, 10, 1);
        initPicker(pickerDay, 0, 1, 0);
        // Set after initPicker so the two labels cover the range that initPicker has already fixed
        // at 0–1.
        pickerDay.setDisplayedValues(new String[]{"сегодня", "завтра"});

        initPicker(pickerHour,0,23,hourPos);
        initPicker(pickerMinute,0,59,minPos);


        builder.setView((View) picker.getParent());
        ((View) picker.getParent()).findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are stored in the fields before makeOrder runs, because makeOrder
                // reads only these fields and never the pickers.
                foodNum = picker.getValue();
                hourPos = pickerHour.getValue();
                minPos = pickerMinute.getValue();
                dayPos = pickerDay.getValue();
                makeOrder();
                alertDialog.dismiss();
            }
        });

        ((View) picker.getParent()).findViewById(R.id.btnReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });

        // alertDialog is assigned before show, so the button listeners, which can fire only after
        // display, always find it set.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Restyles a NumberPicker through reflection on its private fields, then sets its range and
     * value. If a field is absent on the platform, the loop finds nothing or the exception is
     * caught, and the picker keeps its default look.
     */
    private void initPicker(NumberPicker picker, int min, int max, int val) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            // Replacing the divider drawable with a transparent one hides the lines around the
            // selected value.
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);

                try {
                    ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = picker.getChildAt(i);
            // Both the wheel paint and the inner EditText are recolored, so the scrolling numbers
            // and the selected number share one color. invalidate redraws the picker with the new
            // paint.
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(picker)).setColor(getResources().getColor(R.color.font_dark_gray));
                    ((EditText) child).setTextColor(getResources().getColor(R.color.font_dark_gray));
                    picker.invalidate();
                } catch (NoSuchFieldException e) {
                    Log.w("setNumberPicker", e);
                } catch (IllegalAccessException e) {
                    Log.w("setNumberPicker", e);
                } catch (IllegalArgumentException e) {
                    Log.w("setNumberPicker", e);
                }
            }
        }

        // Blocking descendant focus keeps the inner EditText from taking focus, so tapping the
        // value does not open the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Min and max are set before the value because setValue clamps to the current range.
        // Turning wrap off stops scrolling past the max back to the min, for example from 23 to 0.
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setWrapSelectorWheel(false);
        picker.setValue(val);
    }
}
