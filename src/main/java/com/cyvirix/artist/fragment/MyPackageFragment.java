/*
 * Loads the signed-in artist's current plan and upcoming plans from the server and shows them: the
 * current plan fills the header views, and the upcoming entries go into a list. The fetch starts
 * in onViewCreated; the reply is parsed into mAPackage and myPackagesList, then updateUi fills the
 * header and tells the inner adapter to redraw. The fragment and adapter share myPackagesList and
 * currency, so the adapter always reads whatever the last reply left there. mContext comes from
 * onAttach, and the fragment relies on it being set before the view is built or the loader is
 * shown.
 */
package com.cyvirix.artist.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ArtistBasicOperation;
import com.cyvirix.model.Package;
import com.cyvirix.session.Session;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.webservice.HttpBasicUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPackageFragment extends Fragment {
	
	private TextView tv_featurArtist;
	private TextView tv_noOfAvatar;
	private TextView tv_noOfPortfolio;
	private TextView tv_noOfAddress;
	private TextView tv_expireDate;
	private TextView tv_commission;
	private TextView tv_packageName;
    private TextView tv_activepackageName;
	private TextView tv_price;
	/**
	 * Set in onAttach and used for the loader, the layout manager and string lookups in updateUi.
	 */
	private Context mContext;
	/**
	 * onAttach requires the host to implement ArtistBasicOperation and throws otherwise; onDetach
	 * clears it.
	 */
	private ArtistBasicOperation mListener;
	
	private AdapterMyPackage adapterMyPackage;
	/**
	 * Read directly by the adapter for size and rows, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<Package> myPackagesList;
	/**
	 * Stays null until a successful reply carries an active package; updateUi checks this to
	 * decide whether to fill the header.
	 */
	private Package mAPackage;
	private Session session;
	/**
	 * Prefix for every price, read in onCreateView with "$" as the default.
	 */
	String currency;
	
	public MyPackageFragment() {
		// Required empty public constructor
	}

	
	/**
	 * Returns a fragment with no arguments set.
	 */
	public static MyPackageFragment newInstance() {
		MyPackageFragment fragment = new MyPackageFragment();
		new Bundle();
		return fragment;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment, before onCreateView builds the adapter, so the adapter never
		// sees a null list.
		myPackagesList = new ArrayList<>();
		session = AppController.getInstance().getSession();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_package, container, false);
		// Shows the host's back button and hides its profile image while this screen is built.
		getActivity().findViewById(R.id.iv_backBtn).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.profileImage).setVisibility(View.GONE);

		tv_featurArtist = (TextView) view.findViewById(R.id.tv_featurArtist);
		tv_noOfAvatar = (TextView) view.findViewById(R.id.tv_noOfAvatar);
		tv_noOfPortfolio = (TextView) view.findViewById(R.id.tv_noOfPortfolio);
		tv_noOfAddress = (TextView) view.findViewById(R.id.tv_noOfAddress);
		tv_expireDate = (TextView) view.findViewById(R.id.tv_expireDate);
		tv_commission = (TextView) view.findViewById(R.id.tv_commission);
		tv_packageName = (TextView) view.findViewById(R.id.tv_packageName);
        tv_activepackageName = (TextView) view.findViewById(R.id.tv_activepackageName);
		tv_price = (TextView) view.findViewById(R.id.tv_price);

		currency = (String) SharedPreferanceUtils.getParam(getActivity(), "currency", "$");

		adapterMyPackage = new AdapterMyPackage();

		RecyclerView rv_myPackages = view.findViewById(R.id.rv_myPackages);
		// mContext is already set here because onAttach runs before onCreateView.
		rv_myPackages.setLayoutManager(new LinearLayoutManager(mContext));
		rv_myPackages.setNestedScrollingEnabled(false);
		rv_myPackages.setAdapter(adapterMyPackage);


		// A clickable root takes touch events, so taps do not reach views beneath this fragment,
		// and focus lets it receive key events.
		view.setFocusableInTouchMode(true);
		view.setClickable(true);
		view.requestFocus();
		return view;
	}

	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fetch starts only once the views exist, because the reply writes into them through
        // updateUi.
        getMyPackages();
    }

	/**
	 * Suppressed because the %d formats below use the default locale.
	 */
	@SuppressLint("DefaultLocale")
	private void updateUi () {
		// No active package received: only refresh the upcoming packages list
		if (mAPackage == null) {
			adapterMyPackage.notifyDataSetChanged();
			return;
		}
		tv_packageName.setText(mAPackage.PLAN_NAME);
        // basePkgName always holds the active package's own name, while PLAN_NAME may hold a
        // promotional name, so the two lines can differ.
        tv_activepackageName.setText(String.format("Active Package : %s",mAPackage.basePkgName));
		// currency is joined into the pattern, so with "$" the pattern becomes "$ %s" and the
		// rounded price fills %s.
		tv_price.setText(String.format(currency + " %s", AppUtility.roundOff(mAPackage.PLAN_PRICE, 2)));
		tv_featurArtist.setText(String.format("Feature Artist : %s", mAPackage.FEATURE_ARTIST));
		tv_noOfPortfolio.setText(String.format("Portfolio\n%d", mAPackage.NO_OF_PORTFOLIO));
		tv_noOfAddress.setText(String.format("Address\n%d", mAPackage.NO_OF_ADDRESS));
		tv_noOfAvatar.setText(String.format("Avatar\n%d", mAPackage.NO_OF_AVATAR));
		// Only the literal "00:00:00" is removed, so the date part is kept along with the space
		// that stood before the time.
		tv_expireDate.setText(String.format("Expiry Date : %s", mAPackage.expiryDate.replace("00:00:00", "")));
		// For example, a commission of "10" reads as artist_pay, then "10%", then
		// artist_pay_commission. The strings come from the host kept since onAttach, as the reply
		// may arrive after this fragment is detached.
		tv_commission.setText(mContext.getString(R.string.artist_pay) + " " + mAPackage.commision + "% " + mContext.getString(R.string.artist_pay_commission));

		adapterMyPackage.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
		if (context instanceof ArtistBasicOperation) {
			mListener = (ArtistBasicOperation) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Without a connection it shows a snackbar and sends nothing; with one it shows the loader,
	 * which both the success and error listeners hide.
	 */
	private void getMyPackages() {
		if (ConnectionDetector.isConnected()) {
			DisplayProgress.DisplayLoader(mContext);
			StringRequest stringRequest = new StringRequest(
					Request.Method.GET, HttpBasicUrl.BASE_URL+ "service/package/getAllArtistPkg",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							System.out.println("#" + response);

							DisplayProgress.HideLoader(mContext);
							try {
								JSONObject responseObject = new JSONObject(response);
								AppController.artistList.clear();
								// Any status other than success leaves the list, the active
								// package and the session untouched.
								if (responseObject.getString("status").equalsIgnoreCase("success")) {
									// The list outlives the view, and each new view fetches again.
									myPackagesList.clear();

									// If artistPackages is absent, getJSONObject throws, and the
									// catch below then skips both the upcoming entries and the
									// final updateUi, leaving the list already cleared.
									if(responseObject.getJSONObject("artistPackages").has("pkgName")) {

										JSONObject activePkgObject = responseObject.getJSONObject("artistPackages");

										mAPackage = new Package();

										mAPackage.id = activePkgObject.getInt("pkgId");

										// With is_promotional "1", name, price, avatar and address
										// counts, and duration come from promo_data, while
										// commission comes from the active object in both
										// branches.
										if (responseObject.optString("is_promotional").equals("1")){

											JSONObject promoDataObject = responseObject.optJSONObject("promo_data");

											mAPackage.PLAN_NAME = promoDataObject.getString("pkgName");
											mAPackage.PLAN_PRICE = promoDataObject.getDouble("pkgPrice");
											mAPackage.NO_OF_AVATAR = promoDataObject.getInt("noOfAvatar");
											mAPackage.NO_OF_ADDRESS = promoDataObject.getInt("noOfAddress");
											mAPackage.MONTH_OF_DURATION = promoDataObject.getInt("monthOfPlan");
											mAPackage.commision = activePkgObject.getString("commission");

										}else {

											mAPackage.PLAN_NAME = activePkgObject.getString("pkgName");
											mAPackage.PLAN_PRICE = activePkgObject.getDouble("pkgPrice");
											mAPackage.NO_OF_AVATAR = activePkgObject.getInt("noOfAvatar");
											mAPackage.NO_OF_ADDRESS = activePkgObject.getInt("noOfAddress");
											mAPackage.MONTH_OF_DURATION = activePkgObject.getInt("monthOfPlan");
											mAPackage.commision = activePkgObject.getString("commission");
										}

										// The id, base name, portfolio count, dates, status and
										// feature flag always come from the active object,
										// whatever the promo state.
										mAPackage.basePkgName = activePkgObject.getString("pkgName");

										mAPackage.NO_OF_PORTFOLIO = activePkgObject.getInt("noOfPortfolio");
										mAPackage.ACTIVE_DATE = activePkgObject.getString("pkgStartDate");
										mAPackage.expiryDate = activePkgObject.getString("pkgEndDate");
										mAPackage.PLAN_STATUS = activePkgObject.getString("artistPkgStatus");
										mAPackage.FEATURE_ARTIST = activePkgObject.getString("featureArtist");

										// The plan is stored in the session before the header is
										// drawn; updateUi runs again at the end of parsing, once
										// the upcoming entries are added.
										session.createPlanSession(mAPackage);
										updateUi();
									}

									if(responseObject.has("commingPkg")) {


										if(responseObject.getJSONObject("commingPkg").has("commingPackage")) {
											JSONObject jobjPack = responseObject.getJSONObject("commingPkg").
													getJSONObject("commingPackage");

											Package objComingPack = new Package();
											objComingPack.id = jobjPack.getInt("pkgId");
											objComingPack.PLAN_NAME = jobjPack.getString("pkgName");
											objComingPack.PLAN_PRICE = jobjPack.getDouble("pkgPrice");
											objComingPack.NO_OF_PORTFOLIO = jobjPack.getInt("noOfPortfolio");
											objComingPack.NO_OF_AVATAR = jobjPack.getInt("noOfAvtar");
											objComingPack.MONTH_OF_DURATION = jobjPack.getInt("monthOfPlan");
											objComingPack.ACTIVE_DATE = jobjPack.getString("pkgStartDate");
											objComingPack.expiryDate = jobjPack.getString("pkgEndDate");
											objComingPack.PLAN_STATUS = jobjPack.getString("artistPkgStatus");
											// PLANE_TYPE picks the branch in onBindViewHolder:
											// "package" rows show validity and start date.
											objComingPack.PLANE_TYPE = "package";
											// Entries are appended to myPackagesList, which is
											// created once in onCreate and cleared above.
											myPackagesList.add(objComingPack);
										}
										if(responseObject.getJSONObject("commingPkg").has("commingAddPkg")) {
											JSONArray jsonArrayAddOnPkg = responseObject.getJSONObject("commingPkg").
													getJSONArray("commingAddPkg");

											for (int i = 0; i < jsonArrayAddOnPkg.length(); i++) {

												JSONObject jobjAddOnPack = jsonArrayAddOnPkg.getJSONObject(i);

												Package objcomingAddOnPkg = new Package();
												objcomingAddOnPkg.id = jobjAddOnPack.getInt("pkgId");
												objcomingAddOnPkg.PLAN_NAME = jobjAddOnPack.getString("additionalPkgName");
												objcomingAddOnPkg.PLAN_PRICE = jobjAddOnPack.getDouble("additionalPkgPrice");
												// Both counts take the same value; if both keys are
												// present, addNoOfImages wins because it is checked
												// second.
												if (jobjAddOnPack.has("noOfPortfolio")) {
													objcomingAddOnPkg.NO_OF_PORTFOLIO = jobjAddOnPack.getInt("noOfPortfolio");
													objcomingAddOnPkg.NO_OF_ADDRESS = jobjAddOnPack.getInt("noOfPortfolio");
												}
												if (jobjAddOnPack.has("addNoOfImages")) {
													objcomingAddOnPkg.NO_OF_PORTFOLIO = jobjAddOnPack.getInt("addNoOfImages");
													objcomingAddOnPkg.NO_OF_ADDRESS = jobjAddOnPack.getInt("addNoOfImages");
												}
												// When pkgStartDate is absent, ACTIVE_DATE keeps
												// whatever value a new Package has.
												if (jobjAddOnPack.has("pkgStartDate"))
													objcomingAddOnPkg.ACTIVE_DATE = jobjAddOnPack.getString("pkgStartDate");

												objcomingAddOnPkg.MONTH_OF_DURATION = jobjAddOnPack.getInt("monthOfPlan");
												// Any value other than "package" sends the row to
												// the add-on branch of onBindViewHolder.
												objcomingAddOnPkg.PLANE_TYPE = "add-ons";

												myPackagesList.add(objcomingAddOnPkg);
											}
										}
									}

									// Runs even without an active package, so the list still
									// refreshes; mAPackage is then the one from an earlier reply,
									// if any.
									updateUi();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							DisplayProgress.HideLoader(mContext);
						}
					}) {
				// The auth token is read from the session when Volley asks for headers and is sent
				// under the header name "authToken".
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = new HashMap<>();
					params.put("authToken", session.getAuthToken());
					return params;
				}
			};

			// With a 60000 ms timeout and Volley's default multiplier of 1, each retry doubles the
			// timeout, giving 60, 120, 240, 480 and 960 seconds across the first attempt and four
			// retries.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
					60000,
					4, // Max number of retry
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(stringRequest);
		} else {
			// getString needs the fragment to be attached, which holds here since this runs from
			// onViewCreated.
			MySnackBar.show(getString(R.string.error_no_internet));
		}
	}
	
	/**
	 * Rows alternate between two layouts and are filled from myPackagesList according to each
	 * entry's type and id.
	 */
	class AdapterMyPackage extends RecyclerView.Adapter<AdapterMyPackage.MyViewHolder> {

		/**
		 * View type constants returned by getItemViewType; each selects one of the two row
		 * layouts.
		 */
		private final int VIEW_LEFT = 0;
		private final int VIEW_RIGHT = 1;

		class MyViewHolder extends RecyclerView.ViewHolder {
			private final TextView tv_packageName;
			private final TextView tv_price;
			private final TextView tv_text1;
			private final TextView tv_description;

			public MyViewHolder(View itemView) {
				super(itemView);

				tv_packageName = (TextView) itemView.findViewById(R.id.tv_packageName);
				tv_price = (TextView) itemView.findViewById(R.id.tv_price);
				tv_text1 = (TextView) itemView.findViewById(R.id.tv_text1);
				tv_description = (TextView) itemView.findViewById(R.id.tv_text2);
			}
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			MyViewHolder myViewHolder;
			switch (viewType) {
				case VIEW_LEFT:
					View view1 = inflater.inflate(R.layout.adapter_my_package1, parent, false);
					myViewHolder = new MyViewHolder(view1);
					break;
				case VIEW_RIGHT:
					View view2 = inflater.inflate(R.layout.adapter_my_package2, parent, false);
					myViewHolder = new MyViewHolder(view2);
					break;
				// getItemViewType only returns the two constants, so this fallback to the first
				// layout is never chosen by it.
				default:
					View defaultView = inflater.inflate(R.layout.adapter_my_package1, parent, false);
					myViewHolder = new MyViewHolder(defaultView);
					break;
			}
			return myViewHolder;
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {

			Package objPackage = myPackagesList.get(position);

			holder.tv_packageName.setText(objPackage.PLAN_NAME);
			// The status is a default that the branches below overwrite; it shows only for add-ons
			// whose id is not 1, 2 or 3.
			holder.tv_description.setText(objPackage.PLAN_STATUS);
			if (objPackage.PLANE_TYPE.equals("package")) {
				// Unlike the header, this price is not rounded, so it prints however %s formats
				// the double.
				holder.tv_price.setText(String.format(currency + " %s", objPackage.PLAN_PRICE));
				holder.tv_text1.setText(("Validity " + objPackage.MONTH_OF_DURATION + " Month"));
				// Keeps only the text before the first space, so a date followed by a time shows
				// just the date.
				if (objPackage.ACTIVE_DATE.contains(" "))
					holder.tv_description.setText(String.format("Start Date : %s", objPackage.ACTIVE_DATE.substring(0, objPackage.ACTIVE_DATE.indexOf(" "))));
				else
					holder.tv_description.setText(String.format("Start Date : %s", objPackage.ACTIVE_DATE));
			} else {
				holder.tv_price.setText(String.format("Add-Ons\n" + currency + " %s", objPackage.PLAN_PRICE));

				// For add-ons, the id decides the wording: 1 shows months and start date, 2 a
				// lifetime single address, and 3 a lifetime portfolio count.
				if (objPackage.id == 1) {
					holder.tv_text1.setText(("Validity " + objPackage.MONTH_OF_DURATION + " Month"));
					holder.tv_description.setText(String.format("Start Date : %s", objPackage.ACTIVE_DATE));
				} else if (objPackage.id == 2) {
					holder.tv_text1.setText(("Validity Life-time"));
					holder.tv_description.setText("for 1 address");
				} else if (objPackage.id == 3) {
					holder.tv_text1.setText(("Validity Life-time"));
					holder.tv_description.setText("Add " + objPackage.NO_OF_PORTFOLIO + " Portfolio");
				}
			}
		}

		@Override
		public int getItemViewType(int position) {

			// Integer division drops the remainder: for position 4, 4/2*2 is 4, giving left; for
			// position 5, 5/2*2 is 4, not 5, giving right. Even rows therefore use the left layout
			// and odd rows the right.
			return position / 2 * 2 == position ? VIEW_LEFT : VIEW_RIGHT;
		}

		@Override
		public int getItemCount() {
			// An empty list gives no rows, which is the case before the first successful reply or
			// after one with no upcoming entries.
			return myPackagesList.size();
		}
	}

}
