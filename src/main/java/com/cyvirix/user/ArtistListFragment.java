/*
 * Shows the artists in AppController.artistList either as a scrolling list or as pins on a Google
 * map, and lets the user filter and sort them through a checkbox dialog. onCreate copies the
 * shared list into tmpArtistList, and both views read only that copy. The adapter binds rows by
 * position, and drawMarker stores each artist's index in its marker snippet, which the info window
 * and the info-window click parse back. The dialog edits the flags in filterBy, and
 * filterArrayList rebuilds tmpArtistList from the unchanged artists list, then refreshes whichever
 * view is visible. Tapping a row or an info window opens that artist's profile through the host's
 * BasicOperation.
 */
package com.cyvirix.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.app.BasicOperation;
import com.cyvirix.model.Artist;
import com.cyvirix.model.FilterBy;
import com.cyvirix.user.artistprofile.ArtistProfileFragment;
import com.cyvirix.utilities.Anim;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.SetFont;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The host must implement BasicOperation and must also be a UserMainActivity, because the two
 * onAttach overloads cast it to each of these.
 */
public class ArtistListFragment extends Fragment implements OnMapReadyCallback {
    private ImageView backBtn, iv_filter, iv_mapView;
    private TextView actionBarTitle;
    private BasicOperation mListener;
    private Context mContext;
    private RecyclerView recyclerView;
    /**
     * True while the map replaces the list; the filter and cancel handlers use it to choose
     * between redrawing markers and notifying the adapter.
     */
    private boolean isMapOpen;
    private MapView mapView;
    /**
     * Null until onMapReady runs; initMap and drawMarker both dereference it, so they run only
     * from that callback or while the map is open.
     */
    private GoogleMap map;

    /**
     * Created on the first opening of the filter dialog and kept for the fragment's life, so the
     * checkboxes reopen with the last choices.
     */
    private FilterBy filterBy;
    /**
     * The same list object as AppController.artistList; it is never changed here and is the source
     * each filter starts from.
     */
    private List<Artist> artists;
    /**
     * Working copy in display order; filtering clears and refills it, and list positions and
     * marker snippets are indexes into it.
     */
    private List<Artist> tmpArtistList;
    private UserMainActivity mActivity;
    private ArtistListAdapter adapter;

    public ArtistListFragment() {

    }

    public static ArtistListFragment newInstance() {
        return new ArtistListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Failing here at attach means later calls through mListener can assume the interface is
        // present.
        if (context instanceof BasicOperation) {
            mListener = (BasicOperation) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Puts back the home title, action bar and profile image that onAttach(Activity) hid;
        // mListener is cleared only after this, since the title call still needs it.
        mListener.setActionbarTitle("Home");
        mActivity.actionBarHideShow(View.VISIBLE);
        mActivity.profileImageHideShow(View.VISIBLE);
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The assignment shares the list rather than copying it, so the separate ArrayList below
        // is what lets sorts and filters reorder this screen without reordering the shared list.
        artists = AppController.artistList;
        tmpArtistList = new ArrayList<>();
        tmpArtistList.addAll(artists);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a UserMainActivity; the action bar
        // and profile image are hidden while this screen shows its own title bar.
        mActivity = ((UserMainActivity) activity);
        mActivity.actionBarHideShow(View.GONE);
        mActivity.profileImageHideShow(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_list, container, false);
        backBtn = rootView.findViewById(R.id.iv_backBtn);
        iv_filter = rootView.findViewById(R.id.iv_filter);
        iv_mapView = rootView.findViewById(R.id.iv_mapView);
        actionBarTitle = rootView.findViewById(R.id.actionBarTitle);
        SetFont.setfontSemiBold(actionBarTitle, mContext);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        mapView = rootView.findViewById(R.id.mapview);
        // MapView needs its lifecycle forwarded by hand: it gets the saved state here, and
        // onResume, onDestroy and onLowMemory below continue the forwarding.
        mapView.onCreate(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows are inflated through mActivity, so this relies on onAttach(Activity) having set it
        // before the view is created.
        adapter = new ArtistListAdapter(mActivity);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Anim.showView(backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same bars are shown again in onDetach; the back action itself is left to the
                // host through fragmentOnBackPressed.
                mActivity.actionBarHideShow(View.VISIBLE);
                mActivity.profileImageHideShow(View.VISIBLE);
                mListener.fragmentOnBackPressed();
            }
        });

        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });

        iv_mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each opening requests the map again, so onMapReady reruns initMap and drawMarker
                // and the pins match the current tmpArtistList, including a filter applied while
                // the list was showing.
                if (!isMapOpen) {
                    iv_mapView.setImageDrawable(getResources().getDrawable(R.drawable.list_icon));
                    recyclerView.setVisibility(View.GONE);
                    mapView.setVisibility(View.VISIBLE);
                    actionBarTitle.setText("Map");
                    mapView.getMapAsync(ArtistListFragment.this);
                    isMapOpen = true;
                } else {
                    iv_mapView.setImageDrawable(getResources().getDrawable(R.drawable.ioc_map));
                    recyclerView.setVisibility(View.VISIBLE);
                    // A filter applied while the map was open only redrew markers, so the list is
                    // rebound before it becomes visible again.
                    adapter.notifyDataSetChanged();
                    mapView.setVisibility(View.GONE);
                    actionBarTitle.setText("Artists");
                    isMapOpen = false;
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        initMap();
        map.setInfoWindowAdapter(new CustomWindowAdapter());
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The snippet is the marker's index in tmpArtistList, written by drawMarker; it
                // stays valid because every change to that list while the map is open also redraws
                // the markers.
                Artist artist = tmpArtistList.get(Integer.parseInt(marker.getSnippet()));
                mListener.addFragment(ArtistProfileFragment.newInstance(artist), "Artist Profile", true, R.id.container);
            }
        });
    }

    private void initMap() {
        map.getUiSettings().setMyLocationButtonEnabled(false);
        // Only the my-location layer needs fine or coarse location permission; the artist pins are
        // drawn without it.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        // Runs before drawMarker, whose BitmapDescriptorFactory calls need the maps library
        // initialized.
        MapsInitializer.initialize(getActivity());
        drawMarker();
    }

    @Override
    public void onResume() {
        // Forwards the resume to the map view; without it the map does not render.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private void drawMarker() {
        // Clearing first removes pins from an earlier filter, so snippet indexes always count from
        // 0 in the current list. For example, three artists get snippets "0", "1" and "2".
        map.clear();
        // An empty list, such as a featured-only filter with no featured artists, leaves the map
        // with no pins and the camera where it was.
        if (tmpArtistList.size() > 0) {
            for (int i = 0; i < tmpArtistList.size(); i++) {
                Artist artist = tmpArtistList.get(i);
                LatLng latLng = new LatLng(artist.latitude, artist.longitude);
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_icon);
                MarkerOptions options = new MarkerOptions().position(latLng).title(artist.name).snippet(i + "").icon(icon);
                map.addMarker(options);
            }

            // The camera centres on the first entry at zoom level 13; after a Nearest sort that is
            // the closest artist, otherwise whoever comes first in the current order.
            Artist artist = tmpArtistList.get(0);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(artist.latitude, artist.longitude), 13);
            map.animateCamera(cameraUpdate);
        }
    }

    /*                          -------Artist List---------                          */
    private class ArtistListAdapter extends RecyclerView.Adapter<ArtistListAdapter.Holder> {
        private final LayoutInflater inflater;

        private ArtistListAdapter(Activity activity) {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int i) {
            View view = inflater.inflate(R.layout.adapter_artist_list, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int i) {
            // The adapter keeps no data of its own and reads the fragment's tmpArtistList, so
            // after any refill a notifyDataSetChanged is all it needs.
            Artist artist = tmpArtistList.get(i);
            holder.tv_name.setText(artist.name);
            // The distance is formatted by AppUtility.DecimalFormat, and the "Km" unit is appended
            // here.
            holder.tv_distance.setText(String.format("%s Km", AppUtility.DecimalFormat(artist.distance)));
            holder.tv_address.setText(artist.address);
            // rating is held as a string; a value that is not a number makes parseFloat throw
            // NumberFormatException during binding.
            holder.ratingBar.setRating(Float.parseFloat(artist.rating));
            // An empty profileImage shows the layout's default picture instead of the recycled
            // row's, and stops a load still running for that row.
            if (!artist.profileImage.isEmpty())
                Picasso.with(mContext).load(artist.profileImage).fit().into(holder.iv_artistImage);
            else {
                Picasso.with(mContext).cancelRequest(holder.iv_artistImage);
                holder.iv_artistImage.setImageResource(R.drawable.luncher_icon);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the same list that binding reads, so the two stay in step after
            // each filter.
            return tmpArtistList.size();
        }

        class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final TextView tv_name;
            private final TextView tv_distance;
            private final TextView tv_address;
            private final ImageView iv_artistImage;
            private final RatingBar ratingBar;

            private Holder(View view) {
                super(view);
                tv_name = view.findViewById(R.id.tv_name);
                tv_distance = view.findViewById(R.id.tv_distance);
                tv_address = view.findViewById(R.id.tv_address);
                iv_artistImage = view.findViewById(R.id.iv_artistImage);
                ratingBar = view.findViewById(R.id.ratingBar);
                // The whole row is the click target, not a single child view.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The position indexes tmpArtistList, which the adapter also reads for its count
                // and binding. A row being removed or not yet laid out has no position.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                Artist artist = tmpArtistList.get(getAdapterPosition());
                mListener.addFragment(ArtistProfileFragment.newInstance(artist), "Artist Profile", true, R.id.container);
            }
        }
    }

    /*                          -------Info Window---------                */
    private class CustomWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * A single view is inflated once and refilled for each marker, so every info window shows
         * whichever marker was asked for last.
         */
        private final View mWindow;

        private CustomWindowAdapter() {
            // Inflated with no parent because the map, not a layout, hosts this view.
            mWindow = mActivity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Uses the same snippet-to-index lookup as the info-window click in onMapReady.
            Artist artist = tmpArtistList.get(Integer.parseInt(marker.getSnippet()));
            CircleImageView userImage = mWindow.findViewById(R.id.userImage);
            // The _40sdp dimension in pixels; the image is resized to a square of this size, and
            // centerInside keeps its aspect ratio within that square.
            int pixel = (int) getResources().getDimension(R.dimen._40sdp);
            // An empty profileImage (Picasso refuses an empty path) shows the layout's default
            // picture instead of the previous marker's, as the list rows do.
            if (!artist.profileImage.isEmpty())
                Picasso.with(mContext).load(artist.profileImage).centerInside().resize(pixel, pixel).into(userImage);
            else {
                Picasso.with(mContext).cancelRequest(userImage);
                userImage.setImageResource(R.drawable.luncher_icon);
            }
            TextView tv_info_window_title = mWindow.findViewById(R.id.tv_info_window_title);
            // The marker title is the artist's name, set in drawMarker.
            tv_info_window_title.setText(marker.getTitle());
            TextView tv_info_window_description = mWindow.findViewById(R.id.tv_info_window_description);
            tv_info_window_description.setText(artist.address);
            // Returning a view here makes the map use it as the whole window; getInfoContents is
            // asked only when this returns null.
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    public void showFilterDialog() {
        // Created lazily once, so the choices carry over between openings.
        if (filterBy == null) filterBy = new FilterBy();
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key and taps outside do not close it; only the three buttons
        // below hand it to Anim.hideView.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_filter_artist);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView addBtn = dialog.findViewById(R.id.tv_addBtn);
        TextView cancelBtn = dialog.findViewById(R.id.tv_cancel);
        ImageView closeBtn = dialog.findViewById(R.id.iv_close);
        final CheckBox rb_feartureArtist = dialog.findViewById(R.id.rb_feartureArtist);
        final CheckBox rb_Price = dialog.findViewById(R.id.rb_Price);
        final CheckBox rb_Rating = dialog.findViewById(R.id.rb_Rating);
        final CheckBox rb_Nearest = dialog.findViewById(R.id.rb_Nearest);
        SetFont.setfontRagular(rb_feartureArtist, mContext);
        SetFont.setfontRagular(rb_Price, mContext);
        SetFont.setfontRagular(rb_Rating, mContext);
        SetFont.setfontRagular(rb_Nearest, mContext);

        // The boxes are restored before their listeners are attached, so restoring them does not
        // write back into filterBy.
        rb_feartureArtist.setChecked(filterBy.FeatureArtist);
        rb_Price.setChecked(filterBy.Price);
        rb_Rating.setChecked(filterBy.Rating);
        rb_Nearest.setChecked(filterBy.Nearest);

        // Each box writes straight into filterBy. A change made before the X button is pressed
        // stays in filterBy, but the list is reordered only when Add is pressed.
        rb_feartureArtist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                filterBy.FeatureArtist = b;
            }
        });

        rb_Price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                filterBy.Price = b;
            }
        });

        rb_Rating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                filterBy.Rating = b;
            }
        });

        rb_Nearest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                filterBy.Nearest = b;
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the flags and the boxes, then restores the full list in its original
                // order and the white filter icon. The setChecked(false) calls fire the listeners
                // again, which write false a second time.
                filterBy.FeatureArtist = false;
                filterBy.Nearest = false;
                filterBy.Price = false;
                filterBy.Rating = false;
                rb_feartureArtist.setChecked(false);
                rb_Price.setChecked(false);
                rb_Rating.setChecked(false);
                rb_Nearest.setChecked(false);
                tmpArtistList.clear();
                tmpArtistList.addAll(artists);
                iv_filter.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                // Only the visible view is refreshed; the map toggle redraws or rebinds the other
                // when it is shown.
                if (isMapOpen) {
                    drawMarker();
                } else {
                    adapter.notifyDataSetChanged();
                }
                Anim.hideView(dialog);
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies every flag set at this moment, including ones toggled before an earlier
                // close with X.
                filterArrayList(filterBy);
                Anim.hideView(dialog);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leaves the list as it is, and any flags toggled in this opening remain
                // in filterBy.
                Anim.hideView(dialog);
            }
        });

        Anim.showView(dialog.getWindow().getDecorView());
        dialog.show();
    }

    private void filterArrayList(FilterBy filterBy) {
        // Always rebuilds from artists, so a new filter never stacks on an earlier result.
        tmpArtistList.clear();
        if (filterBy.FeatureArtist || filterBy.Nearest || filterBy.Price || filterBy.Rating) {
            // Featured means featureArtist equal to 1, and any other value drops the artist;
            // without this box every artist passes.
            if (filterBy.FeatureArtist) {
                for (Artist artist : artists)
                    if (artist.featureArtist == 1)
                        tmpArtistList.add(artist);
            } else tmpArtistList.addAll(artists);

            // Collections.sort is stable, so the sorts below act as tie-breakers for one another
            // and the last one applied sets the main order. For example, with Rating and Nearest
            // checked, artists are ordered by distance, and those at equal distance stay
            // highest-rated first.
            if (filterBy.Rating) {
                // Descending by rating: compare returns -1 when the first is larger, so 4.5 comes
                // before 3.0.
                Collections.sort(tmpArtistList, new Comparator<Artist>() {
                    @Override
                    public int compare(Artist object1, Artist object2) {
                        float v1 = Float.parseFloat(object1.rating);
                        float v2 = Float.parseFloat(object2.rating);
                        if (v1 == v2) return 0;
                        else if (v1 > v2) return -1;
                        else return 1;
                    }
                });
            }
            if (filterBy.Price) {
                // Ascending by perMilesCharge, which is parsed as a double; a charge that is not a
                // number throws NumberFormatException.
                Collections.sort(tmpArtistList, new Comparator<Artist>() {
                    @Override
                    public int compare(Artist object1, Artist object2) {
                        double v1 = Double.parseDouble(object1.perMilesCharge);
                        double v2 = Double.parseDouble(object2.perMilesCharge);
                        if (v1 == v2) return 0;
                        else if (v1 > v2) return 1;
                        else return -1;
                    }
                });
            }

            if (filterBy.Nearest) {
                // Ascending by distance, so the nearest artist comes first and, on the map, gets
                // the camera.
                Collections.sort(tmpArtistList, new Comparator<Artist>() {
                    public int compare(Artist object1, Artist object2) {
                        if (object1.distance == object2.distance)
                            return 0;
                        else if (object1.distance > object2.distance)
                            return 1;
                        else
                            return -1;
                    }
                });
            }
            // A gray icon marks an active filter; cancel sets it back to white.
            iv_filter.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        } else {
            // With no flag set, the full list comes back in its original order.
            tmpArtistList.addAll(artists);
        }
        // As in cancel, only the visible view is refreshed; the other catches up when the map
        // toggle shows it.
        if (isMapOpen) {
            drawMarker();
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
