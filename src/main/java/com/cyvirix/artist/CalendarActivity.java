/*
 * Lets an artist set, view and remove dated availability for one address on a month calendar, and
 * sends each change to the server as a Volley POST. The launching intent supplies the address, and
 * its date-keyed availability map becomes hashMap. The calendar's day drawing, the full-month
 * check box, the per-day slot dialog and its adapter all read that map. Tapping a present or
 * future day opens a dialog where start and end times are picked, checked and posted. The slot the
 * server returns is then added to that day's entry. Most map changes happen in response handlers,
 * which then redraw the calendar and the slot list.
 */
package com.cyvirix.artist;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cv.calendar.CalendarListener;
import com.cv.calendar.CalendarView;
import com.cv.calendar.utils.CalendarUtils;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.fragment.profile.AddressFragment;
import com.cyvirix.model.Address;
import com.cyvirix.model.Availability;
import com.cyvirix.model.TimeSlots;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.ArtistHttpBasicApi;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends AppCompatActivity {
    private static final boolean isLastDateRemove = false;
    public static String TAG = CalendarActivity.class.getCanonicalName();
    private CalendarView calendarView;
    /**
     * Availability per day for the current address, keyed by the string
     * CalendarUtils.getStringDate builds from a Date. Day drawing, the month scan, the dialog, the
     * adapter and the requests all look days up with that same key form.
     */
    private HashMap<String, Availability> hashMap;
    /**
     * Replaced each time the day dialog opens, so response handlers notify the list of the most
     * recently opened dialog.
     */
    private AvailabilityAdapter availablityAdapter;
    private CheckBox cbAvailability;
    private CheckBox cbInfo;
    /**
     * Results of the last checkFullMonthAvailability scan. The month and year are also what the
     * full-month request sends, so they follow the month the calendar last reported.
     */
    private int maxAvailableDaysInMonth;
    private int fullAvailableDaysInMonth;
    private int fullAvailableMonth;
    private int fullAvailableYear;
    /**
     * Remove link of the most recently opened day dialog; the save and slot-delete responses
     * change its visibility.
     */
    private TextView tv_remove_availability;
    /**
     * Set when the passed address arrives with at least one dated entry.
     */
    private static boolean isEditMode = false;
    private Session session;
    private int totalAddress = 0;
    /**
     * Anchor view for the snack bar messages shown by the handlers below.
     */
    private static LinearLayout parentView;
    /**
     * Index of this address in AppController.addresses, used to pick the reloaded copy after the
     * full-month request.
     */
    private int position = 0;
    private static boolean isDataChange;

    String refreshedToken = "";
    /**
     * Picked times kept as separate hour and minute ints so the done button can compare them
     * numerically; they also seed a picker reopened on a field that already holds text.
     */
    private int startTimeHour;
    private int startTimeMin;
    private int endTimeHour;
    private int endTimeMin;
    /**
     * Day of the dialog opened last. The adapter, the slot delete and the save request read this
     * field, so opening another day's dialog retargets all of them.
     */
    String dateKey;
    private Address address;
    private HashMap<String,Availability> allAppoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // Order matters: initView's month scan reads hashMap, which initializeObjects fills, and
        // listener uses the check boxes that initView finds.
        initializeObjects();
        initView();
        listener();
    }

    /**
     * Reads the address, address count, list position and appointment map from the intent extras.
     * When an address is present, hashMap becomes a reference to that address's own availability
     * map. Without one it stays the new empty map made just above.
     */
    private void initializeObjects() {
        session = AppController.getInstance().getSession();
        // getToken() is null until the push token has been generated; the requests then send "".
        refreshedToken = Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");
        hashMap = new HashMap<>();
        if (getIntent() != null) {
            address = (Address) getIntent().getExtras().getSerializable("address");
            totalAddress = getIntent().getExtras().getInt("totalAddress");
            position = getIntent().getExtras().getInt("position");
            allAppoint = (HashMap<String, Availability>) getIntent().getExtras().getSerializable("allAppoint");
            if (address != null) {
                hashMap = address.availability;
                // An empty map leaves isEditMode as it was.
                if (!hashMap.isEmpty()) {
                    isEditMode = true;
                }
            }
        }
    }

    private void initView() {
        cbAvailability = (CheckBox) findViewById(R.id.cb_availability);
        cbInfo = (CheckBox) findViewById(R.id.cb_info);
        // Starts from the current month; the scan below sets the full-month box for it, which is
        // why cbAvailability is looked up first.
        fullAvailableMonth = Calendar.getInstance().get(Calendar.MONTH);
        fullAvailableYear = Calendar.getInstance().get(Calendar.YEAR);
        // A fresh Calendar is passed because the scan overwrites its day of month.
        checkFullMonthAvailability(Calendar.getInstance());
        parentView = (LinearLayout) findViewById(R.id.parentView);
    }

    private void listener() {
        (findViewById(R.id.iv_backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only a click that leaves the box checked offers to make the whole month available;
        // unchecking sends nothing. The box's state is rewritten by every later month scan.
        cbAvailability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbAvailability.isChecked()) {
                    showFullMonthAvailabilityDialog();
                }
            }
        });
        // Fires when the box becomes checked; onMonthChanged clears it, so it can show the info
        // again in the next month.
        cbInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showInfoDialog();
                }
            }
        });
        TextView infoText = (TextView) findViewById(R.id.tv_info);
        infoText.setPaintFlags(infoText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog();
            }
        });
        calendarView = (CalendarView) findViewById(R.id.calendar_view);
        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date,View view) {
                // Past days are refused before any dialog opens; today and later days open the
                // slot dialog.
                if (CalendarUtils.isPastDay(date)) {
                    MySnackBar.show(parentView, "You can not select previous date.");
                } else {
                    showAddAvailablityDialog(date);
                }
            }

            @Override
            public void onMonthChanged(Calendar monthChanged,View view) {
                Log.e(TAG, "onMonthChanged: ");
                // Rescans the newly shown month so the full-month box matches its entries, then
                // resets the info box.
                checkFullMonthAvailability(monthChanged);
                cbInfo.setChecked(false);
            }

            @Override
            public void onViewRecycled(Date date, TextView dateText, ImageView dateImage) {
                // Colours each day cell from hashMap. A day whose entry is flagged
                // isAvailableAppoint gets the pink corner image and primary-colour text. Any other
                // day with an entry gets a primary-colour background and white text. A day without
                // an entry gets a transparent background.
                String dateKey = CalendarUtils.getStringDate(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                if (hashMap.get(dateKey) != null) {
                    if(hashMap.get(dateKey).isAvailableAppoint){
                        dateImage
                                .setImageDrawable(
                                        ContextCompat
                                                .getDrawable(
                                                        CalendarActivity.this,
                                                        R.drawable.right_corner_pink));
                        dateText.setTextColor(ContextCompat.getColor(CalendarActivity.this, R.color.colorPrimary));
                    }else {
                        dateImage.setBackgroundColor(ContextCompat.getColor(CalendarActivity.this, R.color.colorPrimary));
                        dateText.setTextColor(ContextCompat.getColor(CalendarActivity.this, R.color.white));
                    }
                } else {
                    dateImage.setBackgroundColor(ContextCompat.getColor(CalendarActivity.this, R.color.transparent));
                }
            }

            @Override
            public void onDateLongPress(Date date,View view) {
            }
        });
    }

    // Check Full month avail...........
    public void checkFullMonthAvailability(Calendar monthChanged) {
        // Counts the days of the given month that have an entry in hashMap and checks
        // cbAvailability only when every day does. Example: a 30-day month with entries for days 1
        // to 29 counts 29, so the box is cleared. The passed Calendar is changed and ends on the
        // month's last day.
        fullAvailableDaysInMonth = 0;
        fullAvailableMonth = monthChanged.get(Calendar.MONTH);
        fullAvailableYear = monthChanged.get(Calendar.YEAR);
        maxAvailableDaysInMonth = monthChanged.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Days run from 1 to the month's actual maximum, e.g. 1 to 28 for a non-leap February.
        for (int i = 0; i < maxAvailableDaysInMonth; i++) {
            monthChanged.set(Calendar.DAY_OF_MONTH, i + 1);
            String key = CalendarUtils.getStringDate(monthChanged.getTime());
            if (hashMap.get(key) != null) {
                fullAvailableDaysInMonth++;
            }
        }
        if (fullAvailableDaysInMonth == maxAvailableDaysInMonth) {
            cbAvailability.setChecked(true);
        } else {
            cbAvailability.setChecked(false);
        }
    }

    private void showFullMonthAvailabilityDialog() {
        // Yes posts the full-month request; No only closes the dialog and leaves the box as the
        // user left it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage(" You will be having full month available and at any time you can edit or delete the day you desire.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setFullMonthAvailability();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showInfoDialog() {
        // Shows the particular-date info text with a single OK button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage(R.string.particular_date_info);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts the last scanned month and year with the address id to
     * artist/setFullMonthAvailability. Any response that parses, whatever its status, raises
     * AddressFragment's change flag and reloads all addresses. The month's entries are not built
     * here; they arrive with that reload.
     */
    private void setFullMonthAvailability() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            DisplayProgress.DisplayLoader(this);
            StringRequest request = new StringRequest(Request.Method.POST,
                    HttpBasicUrl.URL + "artist/setFullMonthAvailability", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(CalendarActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        AddressFragment.isDataSetChange = true;
                        getArtistAddresses();
                        MySnackBar.show(parentView, message);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                        DisplayProgress.HideLoader(CalendarActivity.this);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(CalendarActivity.this);
                    // Volley errors can carry no message, so a fixed text is shown instead.
                    MySnackBar.show(parentView, error.getMessage() == null ? "Server error" : error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("authToken", session.getAuthToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The month is one-based and zero-padded: Calendar.MONTH 0 (January) gives
                    // "01", 11 gives "12".
                    params.put("month",String.format("%02d", (fullAvailableMonth + 1)));
                    params.put("year",fullAvailableYear+"");
                    params.put("addressid",address.id+"");
                    Log.e("set full month ", params.toString());
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            MySnackBar.show(parentView, getString(R.string.error_no_internet));
        }
    }

    /**
     * Fetches the artist's addresses through ArtistHttpBasicApi. On success it takes the entry at
     * position from AppController.addresses and makes its availability map the new hashMap before
     * redrawing the calendar. The full-month box is not rescanned here.
     */
    private void getArtistAddresses() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            DisplayProgress.DisplayLoader(this);
            new ArtistHttpBasicApi(this, CalendarActivity.TAG, session.getAuthToken(), new ApiResponse.ApiListener() {
                @Override
                public void onResponse(String response) {
                    DisplayProgress.HideLoader(CalendarActivity.this);
                    // position comes from the intent, so it must still be this address's index in
                    // the reloaded list.
                    address = AppController.addresses.get(position);
                    hashMap = address.availability;
                    calendarView.refrashCalander();
                }

                @Override
                public void ErrorListener(VolleyError volleyError) {
                    DisplayProgress.HideLoader(CalendarActivity.this);
                    MySnackBar.show(volleyError.getMessage());
                }
            }).getArtistAddresses();
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    public void showAddAvailablityDialog(final Date selectDate) {
        // Builds a full-width dialog for one day, with its saved slots in a list, two time fields,
        // and done, cancel and remove actions.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable: it closes only through cancel or remove. Done leaves it open and clears
        // the fields after a save.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_availablity);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current window attributes first so only width and height change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        // A new adapter per dialog; it reads the day from dateKey, which is set below before the
        // dialog is shown.
        availablityAdapter = new AvailabilityAdapter();
        recyclerView.setAdapter(availablityAdapter);

        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_done = (TextView) dialog.findViewById(R.id.tv_done);
        tv_remove_availability = (TextView) dialog.findViewById(R.id.tv_remove_availability);
        final EditText et_start_time = (EditText) dialog.findViewById(R.id.et_start_time);
        final EditText et_end_time = (EditText) dialog.findViewById(R.id.et_end_time);

        // Must be set before the list is drawn and before done or delete run, since all of them
        // look the day up through this field.
        dateKey = CalendarUtils.getStringDate(selectDate);

        // A day with an entry keeps the remove link visible.
        if (hashMap.get(dateKey) != null) {
            Availability availability = hashMap.get(dateKey);
        } else {
            // A day without an entry hides remove; the save response shows it again once a slot is
            // stored.
            tv_remove_availability.setVisibility(View.GONE);
        }
        et_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field seeds the picker with the current time; otherwise the last picked
                // start time is reused. The 24-hour flag is passed at the end of the constructor
                // call.
                if (et_start_time.getText().toString().isEmpty()) {
                    Calendar mcurrentTime = Calendar.getInstance();
                    startTimeHour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    startTimeMin = mcurrentTime.get(Calendar.MINUTE);
                }
                TimePickerDialog mTimePicker = new TimePickerDialog(CalendarActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        startTimeHour = selectedHour;
                        startTimeMin = selectedMinute;
                        // Zero-pads both parts, e.g. hour 9 and minute 5 give "09:05". The done
                        // button appends ":00" to form HH:mm:ss.
                        et_start_time.setText(new StringBuilder().append(selectedHour < 10 ? "0" + selectedHour : selectedHour).append(":").append(selectedMinute < 10 ? "0" + selectedMinute : selectedMinute));
                    }
                }, startTimeHour, startTimeMin, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });
        et_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same seeding rule as the start field, using the end time fields.
                if (et_end_time.getText().toString().isEmpty()) {
                    Calendar mcurrentTime = Calendar.getInstance();
                    endTimeHour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    endTimeMin = mcurrentTime.get(Calendar.MINUTE);
                }
                TimePickerDialog mTimePicker = new TimePickerDialog(CalendarActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        endTimeHour = selectedHour;
                        endTimeMin = selectedMinute;
                        // Same zero-padding as the start text, e.g. 17 and 0 give "17:00".
                        et_end_time.setText(new StringBuilder().append(selectedHour < 10 ? "0" + selectedHour : selectedHour).append(":").append(selectedMinute < 10 ? "0" + selectedMinute : selectedMinute));
                    }
                }, endTimeHour, endTimeMin, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });


        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first failure shows its toast and stops: start
                // present, end present, start not in the past for today, start strictly before
                // end.
                Calendar currentDate = Calendar.getInstance();
                if (et_start_time.getText().toString().isEmpty()) {
                    Toast.makeText(CalendarActivity.this, "Please enter start time", Toast.LENGTH_SHORT).show();
                } else if (et_end_time.getText().toString().isEmpty()) {
                    Toast.makeText(CalendarActivity.this, "Please enter end time", Toast.LENGTH_SHORT).show();
                } else if (CalendarUtils.isTodayDay(selectDate) && (currentDate.get(Calendar.HOUR_OF_DAY) > startTimeHour || (currentDate.get(Calendar.HOUR_OF_DAY) == startTimeHour && currentDate.get(Calendar.MINUTE) > startTimeMin))) {
                    Toast.makeText(CalendarActivity.this, "Start Time should not be before current time.", Toast.LENGTH_SHORT).show();
                } else if (startTimeHour > endTimeHour) {
                    Toast.makeText(CalendarActivity.this, "Start Time should be less than end time.", Toast.LENGTH_SHORT).show();
                } else if (startTimeHour == endTimeHour && (startTimeMin == endTimeMin || startTimeMin > endTimeMin)) {
                    Toast.makeText(CalendarActivity.this, "Start Time should be less than end time.", Toast.LENGTH_SHORT).show();
                } else {
                    // For a new date, the empty Availability is stored in hashMap before the
                    // request is sent, and taken out again if the slot is not saved. Meanwhile the
                    // calendar and the adapter see the date.
                    final Availability availability;
                    if (hashMap.get(dateKey) != null) {
                        availability = hashMap.get(dateKey);
                    } else {
                        tv_remove_availability.setVisibility(View.GONE);
                        availability = new Availability(selectDate, dateKey, false, new ArrayList<TimeSlots>());
                        hashMap.put(dateKey, availability);
                    }
                    // Sends the picked texts with seconds appended, e.g. "09:05" becomes
                    // "09:05:00".
                    setAvailablityTimeSlots(et_start_time, et_end_time, availability, availablityAdapter, selectDate, et_start_time.getText().toString() + ":00", et_end_time.getText().toString() + ":00", dateKey);
                }
            }
        });

        tv_remove_availability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from the dialog's own date, so it names this dialog's day even if
                // dateKey has moved on.
                String dateKey = CalendarUtils.getStringDate(selectDate);
                if (hashMap.get(dateKey) != null) {
                    // A day flagged isAvailableAppoint is not removed and only gets a notice.
                    // Other days get a confirmation before the server removal.
                    if(hashMap.get(dateKey).isAvailableAppoint){
                        new com.cyvirix.helper.AlertDialog(CalendarActivity.this).show("Alert","Appointment is already available on this date. if you want to change availability, complete appointment first.","Ok");
                    }else {
                        Log.e("Hash Map Size:- ",String.valueOf(hashMap.get(dateKey).timeSlots.size()));
                        showAlertDialogRemoveAvailability(dateKey);
                    }
                }
                // Redraws and closes right away, before any server reply, so the map still holds
                // the day at this point. The removal response redraws again on success.
                calendarView.refrashCalander();
                dialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns false unless all three strings match the 24-hour HH:mm:ss pattern. It parses them to
     * times on the same base day. It then checks whether end is at or after current and strictly
     * before start, after both start and end move forward a day when start is earlier than
     * current.
     */
    public static boolean isTimeBetweenTwoTime(String argCurrentTime, String argStartTime, String argEndTime) throws ParseException {
        String reg = "^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$";
        boolean result = false;


        if (argCurrentTime.matches(reg) && argStartTime.matches(reg) && argEndTime.matches(reg)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date currentTime = sdf.parse(argCurrentTime);
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(currentTime);

            Date target = sdf.parse(argEndTime);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(target);


            Date startTime = sdf.parse(argStartTime);
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startTime);

            // String comparison orders correctly here because the pattern forces both to
            // zero-padded HH:mm:ss. Example: current 10:00:00, start 12:00:00, end 11:00:00 makes
            // no shift, and 11:00 lies between, so the result is true. Current 10:00:00, start
            // 09:00:00, end 12:00:00 shifts both by a day, and end is then after start, so the
            // result is false.
            if (argStartTime.compareTo(argCurrentTime) < 0) {
                //Means start time is tomorrow
                startCalendar.add(Calendar.DATE, 1);
                endCalendar.add(Calendar.DATE, 1);
            }

            Date endTime = endCalendar.getTime();
            if ((endTime.after(currentCalendar.getTime()) || endTime.compareTo(currentCalendar.getTime()) == 0) && endTime.before(startCalendar.getTime())) {
                result = true;
            }
            return result;
        } else {
            return result;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation is applied after the default back handling.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public void finish() {
        // Any path through finish, back included, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared on destroy; the request headers and params read session, so they rely on it
        // while requests are pending.
        session = null;
        super.onDestroy();
    }

    /**
     * Lists the slots of the day in dateKey straight from hashMap and holds no list of its own. It
     * changes on screen only when notifyDataSetChanged is called after hashMap is edited.
     */
    private class AvailabilityAdapter extends RecyclerView.Adapter<AvailabilityAdapter.MyViewHolder> {
        private final LayoutInflater inflater;

        public AvailabilityAdapter() {
            inflater = LayoutInflater.from(CalendarActivity.this);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.adapter_avalability_time, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Reached only when the day has an entry, because getItemCount returns 0 otherwise.
            // Shown as "start-end" using the server's start and end strings.
            TimeSlots availability = hashMap.get(dateKey).timeSlots.get(position);
            holder.tv_availability_time.setText(availability.getStartTime() + "-" + availability.getEndTime());
        }

        @Override
        public int getItemCount() {
            // No entry for the day means an empty list, e.g. a newly opened day with no slots yet.
            if (hashMap.get(dateKey) == null) {
                return 0;
            }
            return hashMap.get(dateKey).timeSlots.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final TextView tv_availability_time;
            private final TextView tv_delete_time;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_availability_time = (TextView) itemView.findViewById(R.id.tv_availability_time);
                tv_delete_time = (TextView) itemView.findViewById(R.id.tv_delete_time);
                // The holder listens for taps and routes them by view id to the delete
                // confirmation.
                tv_delete_time.setOnClickListener(this);
                SetFont.setfontLight(tv_availability_time, CalendarActivity.this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_delete_time:
                        // The adapter position is the slot's index in the day's list; the delete
                        // request and the success handler both use that index.
                        deleteAvailabilityTime(getAdapterPosition());
                        break;
                }
            }
        }
    }

    private void deleteAvailabilityTime(final int position) {
        // Yes closes this alert and sends the delete for the slot at position; No only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage("Are you sure? You want to delete this time slot");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteTimeSlotFromServer(position);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts the id of the slot at position for the day in dateKey to appointment/removeDateSlot.
     * On success, if that was the day's only slot, the whole day entry is removed and the remove
     * link hidden. Otherwise only that slot is taken out. Example: slots [a, b] with position 1
     * leave [a]. The full-month box is not rescanned here.
     */
    private void deleteTimeSlotFromServer(final int position) {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            DisplayProgress.DisplayLoader(this);
            StringRequest request = new StringRequest(Request.Method.POST,
                    HttpBasicUrl.URL + "appointment/removeDateSlot", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(CalendarActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        if (status.equalsIgnoreCase("success")) {
                            AddressFragment.isDataSetChange = true;
                            // Removing the day rather than leaving an empty slot list makes the
                            // calendar draw it as unavailable.
                            if (hashMap.get(dateKey).timeSlots.size() == 1) {
                                tv_remove_availability.setVisibility(View.GONE);
                                hashMap.remove(dateKey);
                            }else {
                                hashMap.get(dateKey).timeSlots.remove(position);
                            }
                            availablityAdapter.notifyDataSetChanged();
                            calendarView.refrashCalander();
                        }
                        // The server message is shown for success and failure alike; on failure
                        // the map stays unchanged.
                        MySnackBar.show(parentView, message);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                        DisplayProgress.HideLoader(CalendarActivity.this);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(CalendarActivity.this);
                    MySnackBar.show(parentView, error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("authToken", session.getAuthToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("deviceToken", refreshedToken);
                    params.put("deviceType", "android");
                    params.put("userType", session.getUserType());
                    params.put("addressId", address.id+"");
                    // Read when the request body is built, so it takes the slot at position in the
                    // map as it is at that moment.
                    params.put("slotId", hashMap.get(dateKey).timeSlots.get(position).getId());
                    params.put("date",dateKey);
                    Log.e("Time Slots:- ", params.toString());
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(request, CalendarActivity.TAG);
        } else {
            MySnackBar.show(parentView, getString(R.string.error_no_internet));
        }
    }

    private void showAlertDialog(final Availability availability, final Date selectDate, final String dateKey) {
        // Yes replaces the day's entry with one holding no slots, increments totalAddress, sets
        // isDataChange and redraws; No changes nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage("Already availablity set for " + availability.address + " on this date. Do you want to change availability?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hashMap.put(dateKey, new Availability(selectDate, dateKey, false, new ArrayList<TimeSlots>()));
                totalAddress++;
                isDataChange = true;
                calendarView.refrashCalander();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts the day, start and end as HH:mm:ss, address id and device fields to
     * appointment/setDateAvailability. On success the slot returned under userData is appended to
     * the passed Availability, which is the same object stored in hashMap. The fields are then
     * cleared and the list, calendar and full-month box refresh. On a failure status, a Volley
     * error or no connection, a day whose slot list is still empty is taken out of hashMap again.
     * A day that already had slots keeps them.
     */
    private void setAvailablityTimeSlots(final EditText et_start_time, final EditText et_end_time, final Availability availability, final AvailabilityAdapter availablityAdapter, final Date date, final String startTime, final String endTime, final String dateKey) {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            DisplayProgress.DisplayLoader(this);
            StringRequest request = new StringRequest(Request.Method.POST,
                    HttpBasicUrl.URL + "appointment/setDateAvailability", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(CalendarActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        if (status.equalsIgnoreCase("success")) {
                            AddressFragment.isDataSetChange = true;
                            isDataChange = false;
                            // Shows the remove link now that the day holds at least one saved
                            // slot.
                            if (tv_remove_availability != null && tv_remove_availability.getVisibility() == View.GONE) {
                                tv_remove_availability.setVisibility(View.VISIBLE);
                            }
                            // The slot's id, start and end come from the response, so later
                            // deletes use the server's slot id.
                            JSONObject dataBject = jsonObject.getJSONObject("userData");
                            TimeSlots timeSlots = new TimeSlots();
                            timeSlots.setId(dataBject.optString("id"));
                            timeSlots.setStartTime(dataBject.optString("start"));
                            timeSlots.setEndTime(dataBject.optString("end"));
                            availability.timeSlots.add(timeSlots);
                            et_start_time.getText().clear();
                            et_end_time.getText().clear();
                            availablityAdapter.notifyDataSetChanged();
                            isDataChange = true;
                            calendarView.refrashCalander();
                            // Builds a Calendar from the saved day's key so the scan covers that
                            // day's month and can tick the box when this was its last uncovered
                            // day.
                            checkFullMonthAvailability(CalendarUtils.getCalenderFromStringDate(dateKey));
                        } else if (availability.timeSlots.isEmpty()) {
                            hashMap.remove(dateKey);
                        }
                        MySnackBar.show(parentView, message);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                        DisplayProgress.HideLoader(CalendarActivity.this);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(CalendarActivity.this);
                    // Same undo as a failure status: only an empty placeholder is dropped.
                    if (availability.timeSlots.isEmpty())
                        hashMap.remove(dateKey);
                    MySnackBar.show(parentView, error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("authToken", session.getAuthToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("deviceToken", refreshedToken);
                    // Uses the dateKey field rather than the parameter; the done button passes
                    // that same field, so both match for that caller.
                    params.put("availableDate",CalendarActivity.this.dateKey);
                    params.put("deviceType", "android");
                    params.put("startTime", startTime);
                    params.put("endTime", endTime);
                    params.put("userType", session.getUserType());
                    params.put("addressId", address.id+"");
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            // The request is never sent here, so the placeholder is dropped at once.
            if (availability.timeSlots.isEmpty())
                hashMap.remove(dateKey);
            MySnackBar.show(parentView, getString(R.string.error_no_internet));
        }
    }

    private void showAlertDialogRemoveAvailability(final String dateKey) {
        // Yes sends the whole-day removal; No keeps the day as it is.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage("You must have atleast one availability for being searched. Do you want to remove availability?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteAvailabilityFromServer(dateKey);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts the day and address id to appointment/removeAllSlots. The day leaves hashMap only when
     * the status is success and the message is not the warning about keeping at least one
     * availability. That warning, even with a success status, leaves the map and calendar
     * untouched and is only shown.
     */
    private void deleteAvailabilityFromServer(final String dateKey) {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            DisplayProgress.DisplayLoader(this);
            StringRequest strRequest = new StringRequest(Request.Method.POST,
                    HttpBasicUrl.URL + "appointment/removeAllSlots", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(CalendarActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        if (status.equalsIgnoreCase("success")) {
                            if (!message.equalsIgnoreCase("You must have atleast one availability for being searched. Do you want to change availability?")) {
                                hashMap.remove(dateKey);
                                // After removal the day's month is rescanned, so the full-month
                                // box clears when that month was fully covered.
                                checkFullMonthAvailability(CalendarUtils.getCalenderFromStringDate(dateKey));
                                AddressFragment.isDataSetChange = true;
                                calendarView.refrashCalander();
                            }
                        }
                        MySnackBar.show(parentView, message);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                        DisplayProgress.HideLoader(CalendarActivity.this);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(CalendarActivity.this);
                    MySnackBar.show(parentView, error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("authToken", session.getAuthToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("deviceToken", refreshedToken);
                    params.put("deviceType", "android");
                    params.put("userType", session.getUserType());
                    params.put("addressId", address.id+"");
                    params.put("date",dateKey);
                    Log.e("Remove avai:- ", params.toString());
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(strRequest, TAG);
        } else {
            MySnackBar.show(parentView, getString(R.string.error_no_internet));
        }
    }
}
