/*
 * Shows one service's categories and their sub-categories as a list whose groups all stay open,
 * and adds a sub-category to the request being built in SendRequestFragment when its add icon is
 * tapped. The Service comes in as a Serializable argument. onCreate marks the entries already held
 * in SendRequestFragment's static categoryHashMap as selected, and onViewCreated builds the
 * adapter over those same objects and expands every group. Tapping add writes into that static map
 * and calls recalculation on the static SendRequestFragment.fragment, so both must be in place
 * before this screen is used. The back and done buttons go through the host activity's
 * BasicOperation.
 */
package com.cyvirix.user.artistprofile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.app.BasicOperation;
import com.cyvirix.helper.AnimatedExpandableListView;
import com.cyvirix.model.Category;
import com.cyvirix.model.Service;
import com.cyvirix.model.SubCategory;
import com.cyvirix.user.SendRequestFragment;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.SetFont;

import java.util.List;
import java.util.Map;

public class ArtistCategoryFragment extends Fragment {
    public static String TAG = ArtistCategoryFragment.class.getName();
    private Context mContext;
    /**
     * Host callback, set in onAttach and cleared in onDetach; both buttons call through it.
     */
    private BasicOperation mListener;
    /**
     * These are the Service's own category objects, and their isSelected flags are written
     * directly by onCreate and by the add button.
     */
    private List<Category> categories;

    public static ArtistCategoryFragment newInstance(Service service) {
        ArtistCategoryFragment fragment = new ArtistCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("service", service);
        fragment.setArguments(args);
        return fragment;
    }


    public ArtistCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must implement BasicOperation, otherwise attaching fails at once instead of
        // later, on the first button press.
        if (context instanceof BasicOperation) {
            mListener = (BasicOperation) context;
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Service service = (Service) getArguments().getSerializable("service");
            // A null service leaves categories null.
            categories = service != null ? service.categories : null;

            // Mark categories and sub-categories that are already in the request as selected
            for (Map.Entry<Integer, SubCategory> entry : SendRequestFragment.categoryHashMap.entrySet()) {
                for (Category category : categories) {
                    if (category.id == entry.getKey()) {
                        category.isSelected = true;
                    }
                    for (SubCategory subCategory : category.subCategories) {
                        if (subCategory.id == entry.getKey()) {
                            subCategory.isSelected = true;
                        }
                    }
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_category, container, false);
        ImageView iv_backBtn = (ImageView) view.findViewById(R.id.iv_backBtn);
        iv_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is left to the host, which decides what to pop.
                mListener.fragmentOnBackPressed();
            }
        });

        TextView actionBarTitle = (TextView) view.findViewById(R.id.actionBarTitle);
        SetFont.setfontSemiBold(actionBarTitle, mContext);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView iv_done = (ImageView) view.findViewById(R.id.iv_done);
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done asks the host to remove this fragment; no result is passed back, because
                // each selection has already gone into the shared map.
                mListener.removeFragment();
            }
        });

        // The adapter wraps the same category objects, so the flags set in onCreate show on the
        // first bind.
        Adapter adapter = new Adapter(mContext,categories);
        AnimatedExpandableListView listView = (AnimatedExpandableListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // Every group is expanded once here after the adapter is set.
        for(int i = 0;i<categories.size();i++){
            listView.expandGroup(i);
        }

        // Keep all groups expanded by consuming group clicks
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }

    /**
     * Groups are categories and children are their sub-categories. This base class asks for child
     * rows and counts through getRealChildView and getRealChildrenCount instead of the usual child
     * methods.
     */
    private class Adapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private final List<Category> items;
        private final LayoutInflater inflater;

        public Adapter(Context context, List<Category> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public SubCategory getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).subCategories.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions within a group, so they are unique only together with the
            // group position.
            return childPosition;
        }

        @Override
        public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                     View convertView, ViewGroup parent) {
            ChildHolder holder;
            final SubCategory item = getChild(groupPosition, childPosition);

            // A row is inflated, its views are looked up and its fonts are set only when no
            // recycled view is offered; otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.artist_category_list_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.iv_addService = (ImageView) convertView.findViewById(R.id.iv_addService);

                SetFont.setfontRagular(holder.title, mContext);
                SetFont.setfontRagular(holder.tv_price, mContext);

                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            holder.title.setText(item.serviceName);
            // isPrice holds the price as text; it is parsed to a double, formatted, and shown
            // after "$ ". Text that does not parse throws here.
            holder.tv_price.setText(String.format("$ %s", AppUtility.DecimalFormat(Double.parseDouble(item.isPrice))));

            // Both branches set the icon's visibility because a recycled row may still carry the
            // last item's state.
            if (item.isSelected) {
                holder.iv_addService.setVisibility(View.GONE);
            } else {
                holder.iv_addService.setVisibility(View.VISIBLE);
            }

            // The holder is copied to a final local so that the click listener can hide this row's
            // icon.
            final ChildHolder childHolder = holder;
            // A new listener is set on every bind, so a recycled icon always acts on the item now
            // shown.
            holder.iv_addService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This only adds. The map is keyed by sub-category id, so adding the same item
                    // again replaces the entry rather than duplicating it. Nothing here removes an
                    // entry. The request's list and total follow at once, so they match the map
                    // however this screen is left.
                    if (!item.isSelected) {
                        item.isSelected = true;
                        childHolder.iv_addService.setVisibility(View.GONE);
                        SendRequestFragment.categoryHashMap.put(item.id, item);
                        SendRequestFragment.fragment.reCalculateTotalprice();
                    }
                }
            });

            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // A category with no sub-category list counts as having zero children.
            if (items.get(groupPosition).subCategories == null) {
                return 0;
            } else {
                return items.get(groupPosition).subCategories.size();
            }
        }

        @Override
        public Category getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are group positions.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupHolder holder;
            Category item = getGroup(groupPosition);
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.artist_service_group_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                SetFont.setfontMedium(holder.title, mContext);

                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // The category heading shows the category's serviceName field.
            holder.title.setText(item.serviceName);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Holders are stored in each row's tag so that the view lookups run only once for every
     * inflated row.
     */
    private static class GroupHolder {
        TextView title;
    }

    private static class ChildHolder {
        ImageView iv_addService;
        TextView title;
        TextView tv_price;
    }
}
