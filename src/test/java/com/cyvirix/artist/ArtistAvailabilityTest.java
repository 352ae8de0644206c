/*
 * Checks the artist's availability calendar, reached from the address row of the profile tab.
 * Slots are added and deleted through the day dialog and its time pickers, and each result is
 * checked twice: in the server's address JSON (address.slots, keyed by day) and in the cell's
 * colorPrimary background. Past dates, end times before start times, a failed save, removing the
 * last available date and removing a booked date are all refused. The month checkbox must fill the
 * month with availability. cell() turns the calendar month by month to find a date, and
 * available() reads a cell's colour.
 */
package com.cyvirix.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cv.calendar.CalendarView;
import com.cv.calendar.utils.CalendarUtils;
import com.cyvirix.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

public class ArtistAvailabilityTest extends ArtistJobs {

    /** Opens the calendar of the main address from the address tab, as the artist does. */
    private CalendarActivity calendar(ArtistMainActivity main) throws Exception {
        RecyclerView rows = main.findViewById(R.id.containerProfile).findViewById(R.id.recyclerView);
        // Only the main address is expected, so its row is child 0.
        await(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        tap(rows.getChildAt(0).findViewById(R.id.tv_availability));
        return next(CalendarActivity.class);
    }

    /** The day cell n days from today, turning the calendar to its month. */
    private static FrameLayout cell(CalendarActivity a, int n) {
        // Cells are matched by the Date in their tag, not by position, because the grid layout
        // changes with the month.
        CalendarView view = a.findViewById(R.id.calendar_view);
        Calendar target = Calendar.getInstance();
        target.add(Calendar.DAY_OF_MONTH, n);
        // Three turns cover today plus or minus a few days, whichever month they fall in.
        for (int turn = 0; turn < 3; turn++) {
            Date shown = null;
            // Rows 0 and 1 are not day rows and are skipped. Row 0 holds the month arrows tapped
            // below.
            for (int r = 2; r < view.getChildCount(); r++)
                for (int c = 0; c < 7; c++) {
                    FrameLayout cell = (FrameLayout) ((ViewGroup) view.getChildAt(r)).getChildAt(c);
                    // Hidden cells pad the grid outside the month and carry no usable date.
                    if (cell.getVisibility() != View.VISIBLE) continue;
                    shown = (Date) cell.getTag();
                    if (CalendarUtils.getStringDate(shown).equals(day(n))) return cell;
                }
            // shown is the last visible date of the current month, so an earlier target turns back
            // (child 0) and a later one turns forward (child 2). For example, n = -1 on the 1st
            // falls before every shown date, so the calendar turns back once.
            tap(((ViewGroup) view.getChildAt(0)).getChildAt(target.getTime().before(shown) ? 0 : 2));
        }
        throw new AssertionError("No cell for " + day(n));
    }

    private static boolean available(CalendarActivity a, FrameLayout cell) {
        View image = cell.getChildAt(0);
        // A cell counts as available only when its image has a plain colour background equal to
        // colorPrimary; any other drawable reads as unavailable.
        return image.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) image.getBackground()).getColor() == ContextCompat.getColor(a, R.color.colorPrimary);
    }

    private static void time(Dialog d, int field, int hour) {
        // Tapping the field opens a TimePickerDialog, which becomes the latest dialog. The hour is
        // set with minute 0 and confirmed with the positive button.
        tap(d, field);
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(hour, 0);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void artistAddsAndDeletesATimeSlot() throws Exception {
        CalendarActivity cal = calendar(enter("cal1@mail.example", 2, false));
        FrameLayout tomorrow = cell(cal, 1);
        assertFalse(available(cal, tomorrow));
        tap(tomorrow);
        Dialog d = dialog();
        time(d, R.id.et_start_time, 10);
        time(d, R.id.et_end_time, 12);
        tap(d, R.id.tv_done);
        // Saving is asynchronous, so the test waits for the server's copy before reading the slot.
        // The server stores times as HH:mm:ss, as "10:00:00" shows.
        await(() -> address.getJSONObject("slots").has(day(1)));
        JSONObject slot = address.getJSONObject("slots").getJSONArray(day(1)).getJSONObject(0);
        assertEquals("10:00:00", slot.getString("startTime"));
        assertEquals("12:00:00", slot.getString("endTime"));
        // cell() is called again inside the wait, since the calendar may redraw and replace the
        // earlier cell view.
        await(() -> available(cal, cell(cal, 1)));
        RecyclerView slots = d.findViewById(R.id.recyclerView);
        slots.measure(0, 0);
        slots.layout(0, 0, 1080, 600);
        tap(slots.getChildAt(0).findViewById(R.id.tv_delete_time));
        yes();
        await(() -> !address.getJSONObject("slots").has(day(1)));
        await(() -> !available(cal, cell(cal, 1)));
    }

    @Test
    public void aSlotThatWasNotSavedLeavesItsDateWithoutAvailability() throws Exception {
        CalendarActivity cal = calendar(enter("cal5@mail.example", 2, false));
        tap(cell(cal, 1));
        Dialog d = dialog();
        time(d, R.id.et_start_time, 10);
        time(d, R.id.et_end_time, 12);
        // Stopping the server before Done makes the save request fail.
        server.stop();
        tap(d, R.id.tv_done);
        await(() -> !dialog().isShowing());
        tap(d, R.id.tv_cancel);
        tap(cell(cal, 1));
        // The remove option stays hidden, which shows the failed slot was not recorded for that
        // date.
        assertEquals(View.GONE, dialog().findViewById(R.id.tv_remove_availability).getVisibility());
    }

    @Test
    public void pastDatesAndBackwardTimesAreRefused() throws Exception {
        CalendarActivity cal = calendar(enter("cal2@mail.example", 2, false));
        Dialog before = dialog();
        tap(cell(cal, -1));
        assertEquals("You can not select previous date.", snack(cal));
        // Comparing by identity proves tapping a past date opened no new dialog.
        assertTrue(before == dialog());
        tap(cell(cal, 1));
        Dialog d = dialog();
        time(d, R.id.et_start_time, 12);
        time(d, R.id.et_end_time, 10);
        tap(d, R.id.tv_done);
        assertEquals("Start Time should be less than end time.", ShadowToast.getTextOfLatestToast());
        // The refused times must not reach the server, so no slot exists.
        assertEquals(0, address.getJSONObject("slots").length());
    }

    @Test
    public void theLastAvailableDateStays() throws Exception {
        // The final true starts the artist with availability on day(1), the only available date,
        // as the assertions below rely on.
        CalendarActivity cal = calendar(enter("cal4@mail.example", 2, true));
        tap(cell(cal, 1));
        tap(dialog(), R.id.tv_remove_availability);
        yes();
        // The refusal arrives asynchronously, so the test waits for the snackbar text.
        await(() -> "You must have atleast one availability for being searched. Do you want to change availability?".equals(snack(cal)));
        assertTrue(address.getJSONObject("slots").has(day(1)));
        assertTrue(available(cal, cell(cal, 1)));
    }

    @Test
    public void aBookedDateStaysAndTheMonthFillsUp() throws Exception {
        prepare("cal3@mail.example", 2, true);
        // A second date is written straight into the server's address so there is a date that can
        // be removed without emptying availability.
        address.getJSONObject("slots").put(day(2), new JSONArray().put(new JSONObject().put("id", "9002").put("startTime", "09:00:00").put("endTime", "12:00:00")));
        JSONObject customer = register("cal3c@mail.example", "2");
        // A customer booking on day(1) makes that date booked, so it must not be removable.
        post("appointment/sendRequest", customer.getString("authToken"), "artistId", String.valueOf(artistId), "availabilityId",
                address.getString("id"), "appointDate", day(1), "appointTime", "10:00 AM", "serviceId", "111");
        ArtistMainActivity main = logIn("cal3@mail.example", true, ArtistMainActivity.class);
        click(main, R.id.iv_profile);
        CalendarActivity cal = calendar(main);
        FrameLayout booked = cell(cal, 1);
        // A booked cell shows an image in its first child.
        assertNotNull(((ImageView) booked.getChildAt(0)).getDrawable());
        tap(booked);
        tap(dialog(), R.id.tv_remove_availability);
        assertEquals("Appointment is already available on this date. if you want to change availability, complete appointment first.", message(dialog()));
        assertTrue(address.getJSONObject("slots").has(day(1)));

        tap(cell(cal, 2));
        tap(dialog(), R.id.tv_remove_availability);
        assertEquals("You must have atleast one availability for being searched. Do you want to remove availability?", message(dialog()));
        yes();
        await(() -> !address.getJSONObject("slots").has(day(2)));
        await(() -> !available(cal, cell(cal, 2)));

        CheckBox month = cal.findViewById(R.id.cb_availability);
        tap(month);
        yes();
        await(() -> available(cal, cell(cal, 2)));
        // At least 28 dates are expected, the length of the shortest month.
        assertTrue(address.getJSONObject("slots").length() >= 28);
        assertTrue(month.isChecked());
    }
}
