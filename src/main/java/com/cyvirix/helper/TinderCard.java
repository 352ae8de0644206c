/*
 * Shows one appointment request as a swipeable card and lets the artist accept it, reject it, or
 * send back a new date and time. Each button first checks that the session has a PayPal id, and
 * offers to open the payment screen if it does not. Accept, reject and counter offers all go to
 * one POST endpoint. Only after the server reports success does the card set isSwip and swipe
 * itself away; a plain swipe by the user puts the card back into the view. The artist's addresses,
 * with the dates each is available on, are loaded into addresses when needed and checked when a
 * new date is picked in the counter dialog.
 */
package com.cyvirix.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cv.calendar.utils.CalendarUtils;
import com.date_picker.dialog.SingleDateAndTimePickerDialog;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ApiResponse;
import com.cyvirix.artist.ArtistBasicOperation;
import com.cyvirix.artist.BookingDetailActivity;
import com.cyvirix.artist.fragment.HomeFragment;
import com.cyvirix.artist.fragment.PaymentInfoFragment;
import com.cyvirix.model.Address;
import com.cyvirix.model.Appointment;
import com.cyvirix.model.Availability;
import com.cyvirix.session.Session;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.task.ArtistAPI;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;
import com.placeholderview.SwipePlaceHolderView;
import com.placeholderview.annotations.Layout;
import com.placeholderview.annotations.Resolve;
import com.placeholderview.annotations.View;
import com.placeholderview.annotations.swipe.SwipeCancelState;
import com.placeholderview.annotations.swipe.SwipeIn;
import com.placeholderview.annotations.swipe.SwipeInState;
import com.placeholderview.annotations.swipe.SwipeOut;
import com.placeholderview.annotations.swipe.SwipeOutState;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Layout(R.layout.tinder_card_view)
public class TinderCard {

	@View(R.id.userName)
	private TextView userName;
	@View(R.id.profileImageView)
	private ImageView profileImageView;
	@View(R.id.reject)
	private ImageView reject;
	@View(R.id.accept)
	private ImageView accept;
	@View(R.id.counterUpdate)
	private ImageView counterUpdate;
	@View(R.id.tv_date)
	private TextView tv_date;
	@View(R.id.tv_time)
	private TextView tv_time;
	@View(R.id.tv_address)
	private TextView tv_address;
	@View(R.id.tv_price)
	private TextView tv_price;
	@View(R.id.tv_dolor)
	private TextView tv_dolor;
	@View(R.id.tv_service)
	private TextView tv_service;
	@View(R.id.iv_extra)
	private ImageView iv_extra;

	/**
	 * The fields below are set once in the constructor; the annotated view fields above are filled
	 * by the placeholder view library before onResolved runs.
	 */
	private final Context mContext;
	private final SwipePlaceHolderView mSwipeView;
	private final Appointment mAppointment;
	private final List<Appointment> appointments;
	private final ArtistBasicOperation mListener;
	private final HomeFragment fragment;
	/**
	 * Becomes true only when a status update has succeeded, just before the card swipes itself
	 * out. The swipe callbacks read it to tell that swipe apart from one made by hand.
	 */
	private boolean isSwip;

	private Session session;
	private ArtistAPI artistAPI;
	/**
	 * Cache of the artist's addresses and their available dates. It is refilled by artistAPI's
	 * response handler and read by the date check in the counter dialog.
	 */
	private final List<Address> addresses;

	public TinderCard(Context context, Appointment appointment,
			List<Appointment> appointments, SwipePlaceHolderView mSwipeView,
			HomeFragment fragment, Session session,
			ArtistBasicOperation mListener) {
		mContext = context;
		this.fragment = fragment;
		this.mAppointment = appointment;
		this.appointments = appointments;
		this.mSwipeView = mSwipeView;
		this.session = session;
		this.mListener = mListener;
		addresses = new ArrayList<>();
	}

	/**
	 * Runs once the card's views are bound: it fills them from mAppointment, attaches the four
	 * button listeners and builds artistAPI. The listeners can only fire after this method
	 * returns, so artistAPI is already set when counterUpdate uses it.
	 */
	@Resolve
	private void onResolved() {
		if (mAppointment.profileImage != null
				&& !mAppointment.profileImage.isEmpty()) {
			Picasso.with(mContext).load(mAppointment.profileImage)
					.placeholder(R.drawable.second_bg)
					.fit().into(profileImageView);
		} else {
			// With no image URL, the placeholder drawable is used as the picture itself.
			Picasso.with(mContext).load(R.drawable.second_bg)
					.fit().into(profileImageView);
		}
		userName.setText(mAppointment.fullName);

		tv_date.setText(mAppointment.appointDate);
		tv_time.setText(mAppointment.appointTime);
		tv_address.setText(mAppointment.appointAddress);
		tv_service.setText(mAppointment.services);
		SetFont.setfontRagular(userName, mContext);
		SetFont.setfontLight(tv_date, mContext);
		SetFont.setfontLight(tv_time, mContext);
		SetFont.setfontLight(tv_address, mContext);
		SetFont.setfontLight(tv_price, mContext);
		SetFont.setfontLight(tv_service, mContext);
		// The currency symbol comes from shared preferences, with "$" as the default when none is
		// stored.
		String session_currency = (String) SharedPreferanceUtils.getParam(
				mContext, "currency", "$");
		tv_dolor.setText(session_currency);

		// The extra icon, which opens the full booking details, is hidden when extra is empty or
		// "0".
		if (mAppointment.extra.equals("") || mAppointment.extra.equals("0")) {
			iv_extra.setVisibility(android.view.View.GONE);
		} else {
			iv_extra.setVisibility(android.view.View.VISIBLE);
		}
		// If totalAmount does not parse, for example when it is empty, the exception is caught and
		// tv_price keeps its layout text.
		try {
			double price = Double.parseDouble(mAppointment.totalAmount);
			double amount = AppUtility.roundOff(price, 2);
			tv_price.setText(AppUtility.DecimalFormat(amount));
		} catch (Exception e) {
			e.printStackTrace();
		}

		reject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// Every listener builds a fresh Session, so a PayPal id saved after this card was
				// shown is still seen.
				session = new Session(mContext);
				if (!TextUtils.isEmpty(session.getPaypalId())) {
					// The notification for this request is cancelled using the appointment id,
					// parsed as an int, as its notification id.
					AppUtility.cancelNotification(mContext, Integer
							.parseInt(mAppointment.id));
					updateAppointmemt(mAppointment.id, "3");
				} else {
					showPaypalAleart();
				}
			}
		});

		accept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				session = new Session(mContext);
				if (!TextUtils.isEmpty(session.getPaypalId())) {
					AppUtility.cancelNotification(mContext, Integer
							.parseInt(mAppointment.id));
					updateAppointmemt(mAppointment.id, "1");
				} else {
					showPaypalAleart();
				}
			}
		});

		counterUpdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				session = new Session(mContext);
				if (!TextUtils.isEmpty(session.getPaypalId())) {
					AppUtility.cancelNotification(mContext, Integer
							.parseInt(mAppointment.id));
					showCounterUpdateDialog(mAppointment);
					// Addresses are fetched only when the cache is empty. The dialog is already
					// showing by then, so a date picked before the reply arrives is judged against
					// an empty list and refused.
					if (addresses.size() <= 0) {
						artistAPI.getArtistAddresses();
					}
				} else {
					showPaypalAleart();
				}
			}
		});

		iv_extra.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				session = new Session(mContext);
				if (!TextUtils.isEmpty(session.getPaypalId())) {
					Intent intent = new Intent(mContext,
							BookingDetailActivity.class);
					intent.putExtra("appointment", mAppointment);
					mContext.startActivity(intent);
				} else {
					showPaypalAleart();
				}
			}
		});

		// The auth token is read from session once, here. getArtistAddresses delivers its reply to
		// onResponse below, and failures are ignored, which leaves addresses as it was.
		artistAPI = new ArtistAPI(mContext, "TinderCard",
				session.getAuthToken(), new ApiResponse.ApiListener() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String status = obj.getString("status");
							obj.getString("message");
							// The list is emptied before the status is checked, so a non-success
							// reply leaves no addresses. A success rebuilds the list from scratch,
							// so repeated fetches never add duplicates.
							addresses.clear();
							if (status.equalsIgnoreCase("success")) {
								JSONArray array = obj
										.getJSONArray("artistAddresses");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									Address address = new Address();
									address.id = object.getInt("id");
									address.address = object
											.getString("address");
									address.charges = object
											.getString("perMilesCharge");
									address.coverDistance = object
											.getString("coverDistance");
									address.lat = object.getDouble("latitude");
									address.lng = object.getDouble("longitude");
									if (object.has("availability")) {
										JSONArray availabilityArray = object
												.getJSONArray("availability");
										for (int j = 0; j < availabilityArray.length(); j++) {
											JSONObject availabilityObject = availabilityArray
													.getJSONObject(j);
											Availability availability = new Availability();
											availability.strDate = availabilityObject
													.getString("availableDate");
											availability.address = address.address;
											availability.isAvailableAppoint = availabilityObject
													.getString(
															"isAppointAvailable")
													.equalsIgnoreCase("YES");
											// Availability is keyed by the availableDate string
											// exactly as the server sent it. The picker looks
											// dates up by CalendarUtils.getStringDate, so the two
											// formats must match. A repeated date replaces the
											// earlier entry.
											address.availability.put(
													availability.strDate,
													availability);
										}
									}
									addresses.add(address);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void ErrorListener(VolleyError error) {
					}
				});

	}

	/**
	 * Shown when no PayPal id is set. Yes closes the alert and asks the listener to add
	 * PaymentInfoFragment into R.id.container. No only closes it.
	 */
	private void showPaypalAleart() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Alert");
		builder.setMessage("First you need to configure your bank account info. Do you want to proceed.");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int button) {
						dialogInterface.dismiss();
						mListener.addFragment(PaymentInfoFragment
								.newInstance(""), "Payment Info", true,
								R.id.container);
					}
				});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int button) {
				dialogInterface.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * On a swipe made by hand, isSwip is still false, so the card is added back to the swipe view
	 * and the request stays open. After a successful update, isSwip is true and the card is
	 * allowed to leave.
	 */
	@SwipeOut
	private void onSwipedOut() {
		if (!isSwip) {
			mSwipeView.addView(this);
			isSwip = false;
		}
	}

	@SwipeCancelState
	private void onSwipeCancelState() {
	}

	/**
	 * Works the same way as onSwipedOut for the other direction. doSwipe(true) after a successful
	 * update reaches here with isSwip already true.
	 */
	@SwipeIn
	private void onSwipeIn() {
		if (!isSwip) {
			mSwipeView.addView(this);
			isSwip = false;
		}
	}

	@SwipeInState
	private void onSwipeInState() {
	}

	@SwipeOutState
	private void onSwipeOutState() {
	}

	/**
	 * Builds a bare Appointment holding only the id, the new status and counterUpdStatus "0". With
	 * "0", getParams leaves out appointDate and appointTime.
	 */
	private void updateAppointmemt(String appointId, String status) {
		Appointment appointment = new Appointment();
		appointment.id = appointId;
		appointment.appointStatus = status;
		appointment.counterUpdStatus = "0";
		updateAppointmemt(mContext, appointment);
	}

	/**
	 * Update Booking detail API
	 */
	private void updateAppointmemt(final Context context,
			final Appointment appointment) {
		// When offline, only a snackbar is shown and nothing is sent.
		if (ConnectionDetector.isConnectingToInternet(context)) {
			// The loader is hidden in both the success and the error callbacks, so it never stays
			// on screen after a reply or a failure.
			DisplayProgress.DisplayLoader(context);
			StringRequest updateAppoint = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "appointment/updateAppointmentStatus", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					System.out.println("#" + response);
					DisplayProgress.HideLoader(context);
					try {
						JSONObject obj = new JSONObject(response);
						String status = obj.getString("status");
						String message = obj.getString("message");
						// On success the card swipes away whatever the status was; the snackbar is
						// shown only for an accept ("1"). On failure the server's message is shown
						// and the card stays.
						if (status.equalsIgnoreCase("success")) {
							if (appointment.appointStatus.equals("1")) {
								MySnackBar.showLong(context.getString(R.string.accept_request));
							}
							// isSwip must be set before doSwipe, or the swipe callback would add
							// the card back.
							isSwip = true;
							mSwipeView.doSwipe(true);
						} else {
							MySnackBar.show(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					DisplayProgress.HideLoader(context);
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("appointId", appointment.id);
					params.put("appointStatus", appointment.appointStatus);
					params.put("counterUpdStatus", appointment.counterUpdStatus);
					params.put("userType", "1");
					// Date and time are sent only for a counter offer. For example, an accept
					// sends just appointId, appointStatus "1", counterUpdStatus "0" and userType
					// "1".
					if (!appointment.counterUpdStatus.equals("0")) {
						params.put("appointDate", appointment.appointDate);
						params.put("appointTime", appointment.appointTime);
					}
					Log.e("Accept Booking Params: ", params.toString());
					return params;
				}

				/**
				 * Passing some request headers
				 */
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					// The token comes from AppController's session when the request is built, not
					// from this card's session field.
					headers.put("authToken", AppController.getInstance().getSession().getAuthToken());
					return headers;
				}
			};
			// Volley's DefaultRetryPolicy here means a 60000 ms first timeout, up to 4 retries and
			// the default backoff multiplier.
			updateAppoint.setRetryPolicy(new DefaultRetryPolicy(60000, 4, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			AppController.getInstance().addToRequestQueue(updateAppoint, TinderCard.class.getName());
		} else {
			MySnackBar.show("Please Check internet connection.!");
		}
	}

	/**
	 * Opens a dialog that starts with the current date and time. The dialog cannot be cancelled,
	 * so only the close button or a successful send dismisses it. Tapping the date row swaps the
	 * dialog for a picker.
	 */
	private void showCounterUpdateDialog(final Appointment appointment) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_counter_update);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final TextView tv_date = (TextView) dialog.findViewById(R.id.tv_date);
		final TextView tv_time = (TextView) dialog.findViewById(R.id.tv_time);
		TextView sendBtn = (TextView) dialog.findViewById(R.id.tv_sendBtn);
		ImageView closeBtn = (ImageView) dialog.findViewById(R.id.iv_close);
		final LinearLayout ll_dateTime = (LinearLayout) dialog.findViewById(R.id.ll_dateTime);

		tv_date.setText(appointment.appointDate);
		tv_time.setText(appointment.appointTime);

		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// Send only if the date or the time was changed
				if (!(appointment.appointDate.equals(tv_date.getText().toString()) && appointment.appointTime.equals(tv_time.getText().toString()))) {
					// The new date and time go in a request of their own, so the card's appointment
					// keeps its sent values and a failed offer can be sent again. counterUpdStatus
					// "1" makes getParams send the new date and time.
					Appointment offer = new Appointment();
					offer.id = appointment.id;
					offer.appointStatus = appointment.appointStatus;
					offer.appointDate = tv_date.getText().toString();
					offer.appointTime = tv_time.getText().toString();
					offer.counterUpdStatus = "1";
					updateAppointmemt(mContext, offer);
					dialog.dismiss();
				} else {
					Toast.makeText(mContext, "Please reschedule first.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		ll_dateTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// The row is disabled while the picker is open so a second tap cannot open another
				// picker. onDistroy turns it back on.
				ll_dateTime.setEnabled(false);

				new SingleDateAndTimePickerDialog.Builder(mContext).bottomSheet().curved().titleTextColor(Color.WHITE)
						.title("Select date & time").mustBeOnFuture().listener(new SingleDateAndTimePickerDialog.Listener() {
					@Override
					public void onDateSelected(Calendar c) {
						// A past time is refused here as well as by mustBeOnFuture.
						if (CalendarUtils.isPastTime(c)) {
							Toast.makeText(mContext, "you can't select past date and time.", Toast.LENGTH_SHORT).show();
						} else {
							boolean isAvailable = false;
							try {
								String strDate = CalendarUtils.getStringDate(c.getTime());
								// The chosen date is allowed only if the address whose id equals
								// availabilityId has an entry for that date. If availabilityId
								// does not parse, the exception is caught and the date is refused.
								int addressId = Integer.parseInt(appointment.availabilityId);
								for (Address address : addresses) {
									if ((address.id == addressId) && (address.availability.get(strDate) != null)) {
										isAvailable = true;
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (!isAvailable) {
								Toast.makeText(mContext, "You did not set availability on this date.", Toast.LENGTH_SHORT).show();
							} else {
								// Formatted in Locale.US, whatever the device's locale, so the digits
								// and the AM/PM marker are the ones the server reads. The result
								// splits on spaces into three parts: date, time and marker, e.g.
								// "09:15" and "PM".
								SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);
								String pickedDateTime = sdf.format(c.getTime());
								// A dotted marker is rewritten to AM or PM, so that picking 21:15
								// still gives tv_time "09:15 PM".
								if (pickedDateTime.contains("a.m.")) {
									pickedDateTime = pickedDateTime.replace("a.m.", "AM");
								} else if (pickedDateTime.contains("p.m.")) {
									pickedDateTime = pickedDateTime.replace("p.m.", "PM");
								}
								String[] dateTimeParts = pickedDateTime.split(" ");
								tv_date.setText(dateTimeParts[0]);
								tv_time.setText(dateTimeParts[1] + " " + dateTimeParts[2]);
								// The counter dialog is shown again only for an accepted date.
								// After a refused date it stays hidden until the picker closes and
								// onDistroy shows it.
								dialog.show();
							}
						}
					}

					@Override
					public void onDistroy() {
						ll_dateTime.setEnabled(true);
						dialog.show();
					}
				}).display();
				// The dialog is hidden, not dismissed, so the same dialog and its text views can
				// be shown again by the picker callbacks.
				dialog.hide();
			}
		});

		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
