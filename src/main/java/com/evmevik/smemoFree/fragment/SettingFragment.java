/*
 * Shows the settings screen as a two-level list whose groups stay expanded. Group titles come from
 * one string array, and each group's rows come from one of four others, picked by group order. Row
 * taps are routed by (group, child) position to other screens through the hosting MainActivity, so
 * the position checks in the click listener and in getChildView must match the order of those
 * arrays. Each time the view is created it also asks the server for the confirm number, stores the
 * reply in shared preferences and refreshes the adapter, and rows read their current values from
 * those preferences whenever they are bound.
 */
package com.evmevik.smemoFree.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.network.SMemoHttpResponseHandler;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.ToastUtility;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingFragment extends Fragment implements ISMemoFragment {
    private static final String TAG = "SettingFragment";
    /**
     * Host activity, cast to MainActivity in onCreate; navigation, touch state and back handling
     * all go through it.
     */
    private MainActivity activity = null;
    private TitleLayout titleLayout = null;
    private ExpandableListView listView = null;
    private SettingListAdapter listAdapter = null;
    /**
     * Rebuilt by buildSections on every onCreateView; the adapter indexes it directly by group
     * position.
     */
    private ArrayList<Section> sections;
    /**
     * Flat position of the first visible row, saved in onPause; -1 means none has been saved yet.
     * It lives on the fragment rather than the view, so it survives the view being destroyed and
     * rebuilt.
     */
    private int firstVisiblePosition = -1;

    @Override
    public boolean onBackPressed() {
        // Returns false, reporting that this fragment does not handle the back press itself.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] " + firstVisiblePosition);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_setting, container, false);

        titleLayout = (TitleLayout) v.findViewById(R.id.setting_title);
        titleLayout.setTitle(TitleLayout.TITLE.SETTING);
        titleLayout.setBackClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        listView = (ExpandableListView) v.findViewById(R.id.setting_list);

        // The request runs in the background and its callback writes preferences, then refreshes
        // the list. Rows read those preferences whenever they are bound.
        fetchConfirmNumber();

        // buildSections must run before setupList, because the adapter's group count reads
        // sections and setupList's notifyDataSetChanged expands every group.
        buildSections();
        setupList();

        if (firstVisiblePosition != -1) {
            // Restores the scroll position saved by onPause when the view is rebuilt, for example
            // after returning from a detail screen.
            listView.setSelection(firstVisiblePosition);
        }

        return v;
    }

    @Override
    public void onResume() {
        activity.setTouchDisable(false);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Runs after onCreateView, so listView is set by now.
        firstVisiblePosition = listView.getFirstVisiblePosition();
        super.onPause();
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onResult(String cmd, String json) {

    }

    @Override
    public void onDetectorKeyboard(boolean isOpen) {
    }

    private void fetchConfirmNumber() {
        RequestParams params = new RequestParams();
        ApiUtils.MakeAuthParam(params);

        NetworkClient.post(ApiUri.CONFIRM_NUMBER_GET.toUri(), params, new SMemoHttpResponseHandler() {
            @Override
            public void responseCallback(int statusCode, JSONObject response, Throwable error) {
                // A null response is ignored, so the stored confirm number values stay as they
                // were.
                if (response == null) {
                    return;
                }
                Log.d("getConfirmNumber : " + response.toString());
                try {
                    if (response.has("result_code")) {
                        String code = response.getString("result_code");
                        // Code "0" stores flag "1" and the number, and code "10" stores flag "0"
                        // and the number; getChildView shows the not-set text when the flag is
                        // "0". Code "1" only shows result_msg as a toast. Any other code changes
                        // nothing, but the list is still refreshed.
                        if ("0".equals(code)) {
                            SharedPreferencesUtility.set(SharedPreferencesUtility.Command.CONFIRM_NUMBER_SET, "1");
                            SharedPreferencesUtility.set(SharedPreferencesUtility.Command.CONFIRM_NUMBER, response.getString("confirm_number"));
                        } else if ("10".equals(code)) {
                            SharedPreferencesUtility.set(SharedPreferencesUtility.Command.CONFIRM_NUMBER_SET, "0");
                            SharedPreferencesUtility.set(SharedPreferencesUtility.Command.CONFIRM_NUMBER, response.getString("confirm_number"));
                        } else if ("1".equals(code) && response.has("result_msg")) {
                            ToastUtility.show(SettingFragment.this.getContext(), response.getString("result_msg"));
                        }
                        // The request starts before setupList creates the adapter, so the null
                        // check covers a reply that arrives first.
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void setupList() {
        // A cache colour hint of 0 is transparent.
        listView.setCacheColorHint(0);
        listView.setDivider(getResources().getDrawable(R.color.item_setting_list_line));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.item_setting_line_height));

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Log.d(TAG, "groupPosition : " + groupPosition + ", childPosition : " + childPosition);
                // Routes by (group, child) position. For example, group 1 child 2 opens
                // folder_list in edit mode. Group 1 child 3 matches no explicit case and falls to
                // the final else branch, which opens setting_detail.
                if (groupPosition == 0 && childPosition == 0) {
                    activity.showFragment("user_info", null);
                } else if (groupPosition == 0 && childPosition == 2) {
                    activity.showFragment("confirm_number", null);
                } else if (groupPosition == 1 && childPosition == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "edit");
                    activity.showFragment("folder_list", bundle);
                } else if ((groupPosition == 1 && childPosition == 0) || (groupPosition == 1 && childPosition == 1) || (groupPosition == 1 && childPosition == 4)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("group_position", groupPosition);
                    bundle.putInt("child_position", childPosition);
                    activity.showFragment("setting_detail_list", bundle);
                } else if ((groupPosition == 2 && childPosition == 0) || (groupPosition == 2 && childPosition == 1)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("group_position", groupPosition);
                    bundle.putInt("child_position", childPosition);
                    activity.showFragment("setting_detail_expandable_list", bundle);
                } else if (groupPosition == 2 && childPosition == 2) {
                    // Uses the showFragment overload that takes no bundle.
                    activity.showFragment("inquire");
                } else if (groupPosition == 2 && childPosition == 3) {
                    activity.moveNotice();
                } else if (groupPosition == 3) {
                    if (childPosition == 2) {
                        // Group 3 child 2 opens the app market page for this app's own package
                        // with an ACTION_VIEW intent; the other group 3 rows open setting_detail.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getActivity().getPackageName()));
                        startActivity(intent);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("group_position", groupPosition);
                        bundle.putInt("child_position", childPosition);
                        activity.showFragment("setting_detail", bundle);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("group_position", groupPosition);
                    bundle.putInt("child_position", childPosition);
                    activity.showFragment("setting_detail", bundle);
                }
                // Returns false, so the click is not reported as consumed.
                return false;
            }
        });

        listAdapter = new SettingListAdapter(activity);
        listView.setAdapter(listAdapter);
        // The overridden notifyDataSetChanged also expands every group, so the list opens fully
        // expanded.
        listAdapter.notifyDataSetChanged();
    }

    private void buildSections() {
        sections = new ArrayList<>();
        // One Section is made per entry of setting_section. Index 0 gets the accounts rows, 1 the
        // set rows, 2 the support rows, and every later index gets the more rows. With five
        // titles, for example, both the fourth and the fifth group would show setting_more.
        String[] groups = getResources().getStringArray(R.array.setting_section);
        String[] accounts = getResources().getStringArray(R.array.setting_accounts);
        String[] sets = getResources().getStringArray(R.array.setting_set);
        String[] supports = getResources().getStringArray(R.array.setting_support);
        String[] mores = getResources().getStringArray(R.array.setting_more);

        for (String group : groups) {
            Section section = new Section(group, sections.size() == 0 ? accounts : sections.size() == 1 ? sets : sections.size() == 2 ? supports : mores);
            sections.add(section);
        }
    }

    /**
     * Adapter over sections. Groups are separator headers and children are setting rows; each
     * row's right-hand value is read from shared preferences at bind time.
     */
    private class SettingListAdapter extends BaseExpandableListAdapter {
        private Context context;

        public SettingListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            return sections.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return sections.get(groupPosition).getItemCount();
        }

        @Override
        public Section getGroup(int groupPosition) {
            return sections.get(groupPosition);
        }

        @Override
        public String getChild(int groupPosition, int childPosition) {
            return sections.get(groupPosition).getItem(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            SeparatorHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent and cached with a holder in the view tag, so recycled
                // views skip the lookups.
                convertView = (RelativeLayout) inflater.inflate(R.layout.item_setting_separator, null);
                holder = new SeparatorHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SeparatorHolder) convertView.getTag();
            }
            holder.getTitle().setText(getGroup(groupPosition).getTitle());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SettingItemHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = (RelativeLayout) inflater.inflate(R.layout.item_setting, null);
                holder = new SettingItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SettingItemHolder) convertView.getTag();
            }

            ImageView arrow = holder.getArrow();
            TextView title = holder.getTitle();
            TextView selTitle = holder.getSelectedTitle();

            // Views are recycled, so visibility and text size are reset here. Rows that have no
            // current value hide it again in the final else branch.
            selTitle.setVisibility(View.VISIBLE);
            // Restores the size captured from the layout, because the font-size row may have
            // enlarged this recycled view.
            selTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.getSelectedTitleTextSize());
            title.setText(getChild(groupPosition, childPosition));

            if (groupPosition == 0 && childPosition == 0) {
                selTitle.setText(SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.EMAIL));
            } else if (groupPosition == 0 && childPosition == 2) {
                String confirmNumberSet = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER_SET);
                if (confirmNumberSet != null && confirmNumberSet.equals("0")) {
                    selTitle.setText(getString(R.string.not_setting));
                } else {
                    String confirmNumber = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER);
                    if (confirmNumber != null && confirmNumber.length() > 0) {
                        selTitle.setText(confirmNumber);
                    } else {
                        selTitle.setText("");
                    }
                }
            } else if (groupPosition == 1 && childPosition == 0) {
                String[] sync = SettingFragment.this.getResources().getStringArray(R.array.setting_sync_title);
                String item = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.TYPE_SYNC);
                // A stored value equal to AUTO's name uses entry 0 and WIFI's name uses entry 1;
                // anything else uses entry 2. Only the text before the first '^' is shown, so an
                // entry "A^B" displays "A".
                selTitle.setText(item.equals(SharedPreferencesUtility.TypeSync.AUTO.toString()) ? sync[0].split("\\^")[0] : item.equals(SharedPreferencesUtility.TypeSync.WIFI.toString()) ? sync[1].split("\\^")[0] : sync[2].split("\\^")[0]);
            } else if (groupPosition == 1 && childPosition == 1) {
                // POST_IT shows the post-it label; any other stored style shows the list label.
                selTitle.setText(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_LIST_STYLE).equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString()) ? R.string.setting_list_type_postit : R.string.setting_list_type_list);
            } else if (groupPosition == 1 && childPosition == 4) {
                // Font-size id 1 is large and id 2 is extra large, and each is drawn at that size
                // as a preview. Any other id shows the normal label at the size reset above.
                int index = SharedPreferencesUtility.getFontSizeID();
                if (index == 1) {
                    selTitle.setText(R.string.fontsize_large);
                    selTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_large));
                } else if (index == 2) {
                    selTitle.setText(R.string.fontsize_extra_large);
                    selTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_extra_large));
                } else {
                    selTitle.setText(R.string.fontsize_normal);
                }
            } else {
                selTitle.setVisibility(View.GONE);
            }

            // Only group 3 child 3 hides its arrow.
            arrow.setVisibility((groupPosition== 3 && childPosition == 3) ? View.GONE : View.VISIBLE);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // Re-expands every group after each data change, including the refresh from the
            // confirm number reply.
            int groupCount = getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                listView.expandGroup(i);
            }
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            // Expands a group again as soon as it collapses, so groups cannot be closed by tapping
            // the header.
            listView.expandGroup(groupPosition);
        }
    }

    /**
     * One header title and its row labels; the row array is kept as given and indexed directly.
     */
    private class Section {
        private String title;
        private String[] items;

        public Section(String title, String[] items) {
            this.title = title;
            this.items = items;
        }

        public String getItem(int index) {
            return items[index];
        }

        public int getItemCount() {
            return items.length;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Finds child views lazily, once per row view, and applies the shared typeface on first
     * lookup.
     */
    class SettingItemHolder {
        private View view;
        private ImageView arrow;
        private TextView title;
        private TextView selectedTitle;
        private float selectedTitleTextSize;

        public SettingItemHolder(View view) {
            this.view = view;
        }

        public ImageView getArrow() {
            if (arrow == null) {
                arrow = (ImageView) view.findViewById(R.id.item_setting_arrow);
            }
            return arrow;
        }

        public TextView getSelectedTitle() {
            if (selectedTitle == null) {
                selectedTitle = (TextView) view.findViewById(R.id.item_setting_sel_title);
                selectedTitle.setTypeface(CommonUtility.getTypeface());
                // Records the layout's text size on the first lookup. getChildView calls
                // getSelectedTitle before it changes any size, so this is the unmodified default.
                selectedTitleTextSize = selectedTitle.getTextSize();
            }
            return selectedTitle;
        }

        public float getSelectedTitleTextSize() {
            // Ensures the lookup has run, so the size is filled in before it is returned.
            getSelectedTitle();
            return selectedTitleTextSize;
        }

        public TextView getTitle() {
            if(title == null) {
                title = (TextView) view.findViewById(R.id.item_setting_title);
                title.setTypeface(CommonUtility.getTypeface());
            }
            return title;
        }
    }

    class SeparatorHolder {
        private View view;
        private TextView title;

        public SeparatorHolder(View view) {
            this.view = view;
        }

        /**
         * Separator rows use the same title id as setting rows, in their own layout.
         */
        public TextView getTitle() {
            if(title == null) {
                title = (TextView)view.findViewById(R.id.item_setting_title);
                title.setTypeface(CommonUtility.getTypeface());
            }
            return title;
        }
    }
}
