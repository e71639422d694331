/*
 * Shows the signed-in user's reminder groups as expandable cards and sends group and reminder
 * changes to the server. Every action goes through connectServer, which builds a request, shows a
 * blocking progress dialog and starts a JSON_DATA request whose delegate is this fragment.
 * getArray takes the reply, dismisses the dialog and either stores a whole new list or patches one
 * group, then invalidateView rebuilds every card from gv_ja_data through CustomAdapter. Add and
 * edit dialogs report back through onActivityResult, which reloads the full list. initialize must
 * run before any request, because connectServer and getArray both use the progress dialog it
 * creates.
 */
package com.branovex.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists reminder groups and is also the JSONParser that receives server replies for
 * its own requests.
 */
public class ReminderGroup extends Fragment implements JSONParser{

    /**
     * Request code given to the add-group dialog so onActivityResult can tell its result apart
     * from a reminder dialog's.
     */
    private static final int START_GROUP = 11;
    /**
     * Request code for the add and update reminder dialogs.
     */
    private static final int START_REMINDER = 12;
    /**
     * Action names are sent as SubType and are matched against the first element of each reply in
     * getArray.
     */
    private static final String DELETE_GROUP = "delete_group";
    private static final String UPDATE_GROUP = "update_group";
    private static final String REMINDER_GROUP = "reminderGroup";
    private static final String DELETE_REMINDER = "delete_reminder";
    /**
     * gv_list, gv_pb_load, gv_iv_error and gv_tv_error are looked up in initialize and not read
     * anywhere else in this class.
     */
    private GridView gv_list;
    private ProgressBar gv_pb_load;
    private ImageView gv_iv_error;
    private TextView gv_tv_error;
    private LinearLayout gv_ll_reminder_group;
    /**
     * Latest reply: element 0 is the action name and element 1 the array of groups. Each group is
     * [GID, name, workout reminders, diet reminders], and each reminder is [ID, message, day,
     * time].
     */
    private JSONArray gv_ja_data;
    /**
     * Non-cancelable dialog shown for every request and dismissed only in getArray.
     */
    private ProgressDialog gv_progressDialog;

    public static ReminderGroup newInstance() {
        ReminderGroup fragment = new ReminderGroup();
        return fragment;
    }

    public ReminderGroup() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this flag the framework does not call onCreateOptionsMenu for this fragment, and
        // the add button never appears.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.reminder_group, container,false);

        // initialize has to run before connectServer, which sets the title on the progress dialog
        // that initialize creates.
        initialize(root_view);
        setDefaults();
        // The first load sends an empty data object, because the list request needs only the
        // shared fields.
        connectServer(REMINDER_GROUP, new JSONObject());

        return root_view;
    }

    /**
     * Builds one request from the shared fields plus the fields that the chosen action needs, read
     * from data. An action outside the four cases sends only the shared fields and leaves the
     * dialog title unchanged.
     */
    private void connectServer(String action, JSONObject data) {
        // The delegate is this fragment, so the reply for this request is handled in getArray.
        JSON_DATA con = new JSON_DATA(getActivity());
        con.delegate = this;
        // Math.random is in [0, 1), so the value is 1 to 100 except at exactly 0. For example,
        // 0.423 gives 42.3, which rounds up to 43.
        int random=(int)Math.ceil(Math.random()*100);
        notification_generator notify=new notification_generator();
        int notify_data=notify.notification(random);
        // When no login has been saved, AID and Branch fall back to "0" and are still sent.
        SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", getActivity().MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Random",random+"");
            jsonObject.put("notify_type",notify_data+"");
            jsonObject.put("AID",prf.getString("AID","0"));
            jsonObject.put("Branch",prf.getString("Branch","0"));
            jsonObject.put("Type","Reminder");
            jsonObject.put("SubType",action);
            switch (action) {
                case REMINDER_GROUP:
                    gv_progressDialog.setTitle("Fetching Reminder");
                    break;
                case UPDATE_GROUP:
                    // Group fields come from updateGroup, and a missing key throws JSONException.
                    // The catch then skips the remaining puts, yet the request is still sent.
                    jsonObject.put("GID",data.getString("GID"));
                    jsonObject.put("Name",data.getString("Name"));
                    jsonObject.put("Position",data.getString("Position"));
                    gv_progressDialog.setTitle("Updating Reminder Group");
                    break;
                case DELETE_GROUP:
                    jsonObject.put("GID",data.getString("GID"));
                    gv_progressDialog.setTitle("Deleting Reminder Group");
                    break;
                case DELETE_REMINDER:
                    jsonObject.put("ID",data.getString("ID"));
                    gv_progressDialog.setTitle("Deleting Reminder");
                    break;
            }
            gv_progressDialog.setMessage("Please Wait...");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is shown after the request starts, and getArray only dismisses it if it is
        // still showing.
        con.execute(jsonObject);
        gv_progressDialog.show();
    }

    private void setDefaults() {

    }

    private void initialize(View view) {
        gv_list = (GridView) view.findViewById(R.id.gv_View);
        gv_pb_load = (ProgressBar) view.findViewById(R.id.pb_frag_list);
        gv_iv_error = (ImageView) view.findViewById(R.id.iv_error);
        gv_tv_error = (TextView) view.findViewById(R.id.tv_error);
        gv_ll_reminder_group = (LinearLayout) view.findViewById(R.id.ll_reminder_group);
        gv_progressDialog=new ProgressDialog(getActivity());
        gv_progressDialog.setCancelable(false);
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        // The dialog is dismissed before the activity check, so it does not stay up when the
        // screen has gone.
        if(gv_progressDialog.isShowing())
            gv_progressDialog.dismiss();
        // A reply that arrives after the screen has gone has no screen to show it.
        if (getActivity() == null) return;
        try {
            // A "404" first element means the server had nothing to apply, and the current cards
            // are left as they are.
            if(!jsonArray.getString(0).equals("404")){
                switch (jsonArray.getString(0)){
                    // List, delete-group and delete-reminder replies all carry the complete group
                    // list, so the whole stored reply is replaced.
                    case REMINDER_GROUP:
                    case DELETE_GROUP:
                    case DELETE_REMINDER:
                        gv_ja_data=jsonArray;
                        invalidateView();
                        break;
                    case UPDATE_GROUP:
                        // An update reply is [action, position, group]. JSONArray.put with an
                        // index overwrites that slot. For example, ["update_group", 2, group]
                        // replaces group 2, and the other groups stay as they were.
                        gv_ja_data.getJSONArray(1).put(jsonArray.getInt(1),jsonArray.getJSONArray(2));
                        invalidateView();
                }
            }
        } catch (JSONException e) {
            // A malformed reply, such as a missing index or a wrong type, is only printed, and the
            // cards stay as they were.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem action_add = menu.findItem(R.id.action_add);
        // Forces the add item visible each time the menu is prepared.
        action_add.setVisible(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add:
                // The add-group dialog targets this fragment with START_GROUP, so its OK result
                // triggers a reload in onActivityResult.
                DialogFragment lv_s_f=fragment_group_scheduler.newInstance();
                lv_s_f.setTargetFragment(this, START_GROUP);
                lv_s_f.show(getChildFragmentManager().beginTransaction(), "Reminder");
                lv_s_f.setCancelable(false);
           }
        // Always returns the superclass result, including after handling the add item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds row views from a JSONArray in one of two modes chosen by type. Callers add the rows
     * to a LinearLayout by hand instead of giving the adapter to a list view.
     */
    public class CustomAdapter extends BaseAdapter {

        LayoutInflater inflater;
        JSONArray ja_data;
        String type;
        Activity activity;

        public CustomAdapter(Activity activity, JSONArray data, String type) {
            this.activity = activity;
            this.ja_data = data;
            this.type = type;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One row per element of the array given at construction.
            return ja_data.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns the index, not the JSON element. Row builders read ja_data directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            try {
                // A type other than the two names returns convertView unchanged, which is null for
                // every caller here.
                switch (type) {
                    case "ReminderGroup":
                        vi = reminderGroup(vi, position);
                        break;
                    case "ReminderExpand":
                        vi = reminderExpand(vi, position);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return vi;
        }

        private View reminderGroup(View view, final int position_old) throws JSONException {
            // Copied into a final local so the anonymous listeners below can capture it.
            final int position=position_old;
            if (view == null) {
                // The shared card layout holds several card kinds, and only the reminder-group
                // card is shown below.
                view = inflater.inflate(R.layout.view_cart_package, null);
            }
            final JSONArray curr = ja_data.getJSONArray(position);
            CardView cv_layout = (CardView) view.findViewById(R.id.card_layout);
            CardView cv_layout_payment = (CardView) view.findViewById(R.id.card_payment_layout);
            CardView cv_layout_expandable = (CardView) view.findViewById(R.id.card_layout_expandable);
            CardView cv_layout_reminder_group = (CardView) view.findViewById(R.id.card_layout_reminder_group);

            // The other three cards are hidden so only the group card takes up space.
            cv_layout.setVisibility(View.GONE);
            cv_layout_expandable.setVisibility(View.GONE);
            cv_layout_payment.setVisibility(View.GONE);
            cv_layout_reminder_group.setVisibility(View.VISIBLE);
            final RelativeLayout rl_edit = (RelativeLayout) view.findViewById(R.id.rl_edit);
            final RelativeLayout rl_display = (RelativeLayout) view.findViewById(R.id.rl_display);
            final ImageButton ib_edit = (ImageButton) view.findViewById(R.id.ib_edit_reminder_group);
            final ImageButton ib_show_more_less = (ImageButton) view.findViewById(R.id.ib_show_more_less);
            ImageButton ib_delete = (ImageButton) view.findViewById(R.id.ib_delete_reminder_group);
            final ImageButton ib_save = (ImageButton) view.findViewById(R.id.ib_save_reminder_group);
            final EditText et_edit = (EditText) view.findViewById(R.id.et_edit_reminder_group);
            final TextView tv_display = (TextView) view.findViewById(R.id.tv_display);
            final TextView tv_workout = (TextView) view.findViewById(R.id.tv_workout);
            final TextView tv_diet = (TextView) view.findViewById(R.id.tv_diet);
            final TextView tv_addnew = (TextView) view.findViewById(R.id.tv_add_new);
            final TextView tv_workout_seprator = (TextView) view.findViewById(R.id.tv_workout_seprator);
            final TextView tv_diet_seprator = (TextView) view.findViewById(R.id.tv_diet_seprator);
            final LinearLayout ll_expand = (LinearLayout) view.findViewById(R.id.ll_expand_reminder_group);
            final LinearLayout ll_workout = (LinearLayout) view.findViewById(R.id.ll_workout);
            final LinearLayout ll_diet = (LinearLayout) view.findViewById(R.id.ll_diet);
            // Each row starts in display mode with its details collapsed.
            rl_edit.setVisibility(View.GONE);
            rl_display.setVisibility(View.VISIBLE);
            ll_expand.setVisibility(View.GONE);


            ib_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rl_edit.setVisibility(View.VISIBLE);
                    rl_display.setVisibility(View.GONE);
                    et_edit.requestFocus();
                    // Fills the edit box with the name currently shown, so editing starts from the
                    // existing text.
                    et_edit.setText(tv_display.getText());
                }
            });

            ib_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Sends the new name with this row's position. The reply then patches only
                        // this group in gv_ja_data.
                        updateGroup(et_edit.getText().toString(), position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            ib_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting a group also removes its reminders, so the user must confirm first.
                    // Cancel closes the dialog and sends nothing.
                    new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage("Continue deleting group and its reminder?").setTitle("Delete Group").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                deleteGroup(position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).create().show();
                }
            });

            ib_show_more_less.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the details area and swaps the arrow icon to match its new state.
                    if (ll_expand.getVisibility() == View.VISIBLE) {
                        ib_show_more_less.setImageResource(R.mipmap.ic_arrow_down);
                        ll_expand.setVisibility(View.GONE);
                    } else {
                        ib_show_more_less.setImageResource(R.mipmap.ic_arrow_up);
                        ll_expand.setVisibility(View.VISIBLE);
                    }

                }
            });

            tv_addnew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the reminder dialog in "Add" mode for this group, identified by
                        // its name. START_REMINDER makes an OK result reload the list.
                        DialogFragment lv_s_f= FragmentScheduler.newInstance("Add",curr.getString(1));
                        lv_s_f.setTargetFragment(ReminderGroup.this, START_REMINDER);
                        lv_s_f.show(getChildFragmentManager().beginTransaction(), "Reminder");
                        lv_s_f.setCancelable(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            tv_display.setText(curr.getString(1));

            // A sub-array whose first element is "404" means the group has no workout reminders,
            // so the heading, separator and container are hidden.
            if (curr.getJSONArray(2).getString(0).equals("404")) {
                tv_workout.setVisibility(View.GONE);
                tv_workout_seprator.setVisibility(View.GONE);
                ll_workout.setVisibility(View.GONE);
            } else {
                tv_workout.setVisibility(View.VISIBLE);
                tv_workout_seprator.setVisibility(View.VISIBLE);
                ll_workout.setVisibility(View.VISIBLE);
                // Each workout reminder becomes a row built by a nested adapter in ReminderExpand
                // mode.
                CustomAdapter adapter = new CustomAdapter(getActivity(), curr.getJSONArray(2), "ReminderExpand");

                // Clears old children first, so rebuilding a row does not stack duplicate
                // reminders.
                ll_workout.removeAllViews();
                for (int i = 0; i < adapter.getCount(); i++) {
                    ll_workout.addView(adapter.getView(i, null, null));
                }
            }

            // Same rule for diet reminders, held at index 3 of the group.
            if (curr.getJSONArray(3).getString(0).equals("404")) {
                tv_diet.setVisibility(View.GONE);
                tv_diet_seprator.setVisibility(View.GONE);
                ll_diet.setVisibility(View.GONE);
            } else {
                tv_diet.setVisibility(View.VISIBLE);
                tv_diet_seprator.setVisibility(View.VISIBLE);
                ll_diet.setVisibility(View.VISIBLE);
                CustomAdapter adapter = new CustomAdapter(getActivity(), curr.getJSONArray(3), "ReminderExpand");

                ll_diet.removeAllViews();
                for (int i = 0; i < adapter.getCount(); i++) {
                    ll_diet.addView(adapter.getView(i, null, null));
                }
            }

            return view;
        }

        private View reminderExpand(View view, final int position_old) throws JSONException {
            final int position=position_old;
            if (view == null) {
                // Inside the expandable layout, the list-item part is hidden and the reminder part
                // is shown.
                view = inflater.inflate(R.layout.view_expandable_layout, null);
            }
            final JSONArray curr=ja_data.getJSONArray(position);
            LinearLayout ll_expandable = (LinearLayout) view.findViewById(R.id.ll_expandable_list_item);
            RelativeLayout rl_reminder = (RelativeLayout) view.findViewById(R.id.rl_expandable_reminder);
            ImageButton ib_edit=(ImageButton) view.findViewById(R.id.ib_edit_reminder);
            ImageButton ib_delete=(ImageButton) view.findViewById(R.id.ib_delete_reminder);
            TextView tv_msg = (TextView) view.findViewById(R.id.tv_message_reminder);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time_reminder);
            TextView tv_day = (TextView) view.findViewById(R.id.tv_day_reminder);
            ll_expandable.setVisibility(View.GONE);
            rl_reminder.setVisibility(View.VISIBLE);
            // Reminder fields are read by index: 1 is the message, 2 the day and 3 the time.
            tv_msg.setText(curr.getString(1));
            tv_day.setText(curr.getString(2));
            tv_time.setText(curr.getString(3));

            ib_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Update mode receives the whole reminder array, so the dialog can fill in
                        // its current values.
                        DialogFragment lv_s_f= FragmentScheduler.newInstance("Update",curr);
                        lv_s_f.setTargetFragment(ReminderGroup.this, START_REMINDER);
                        lv_s_f.show(getChildFragmentManager().beginTransaction(), "Reminder");
                        lv_s_f.setCancelable(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


            ib_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage("Continue deleting reminder?").setTitle("Delete Reminder").setPositiveButton("Continue",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                // Element 0 of the reminder is its ID. The reply to the delete
                                // carries the full list, which replaces the stored one.
                                deleteReminder(curr.getString(0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).create().show();
                }
            });
            return view;
        }
    }

    private void updateGroup(String group_name, int position) throws JSONException {
        // Looks up the group's GID by position in the stored list, so position must index
        // gv_ja_data's group array as it was when the row was built.
        connectServer(UPDATE_GROUP,new JSONObject().put("GID",gv_ja_data.getJSONArray(1).getJSONArray(position).getString(0)).put("Name",group_name).put("Position",position));
    }

    private void invalidateView() throws JSONException {
        // Rebuilds every group card from scratch. Passing a null convertView inflates a fresh view
        // for each group.
        gv_ll_reminder_group.removeAllViews();
        CustomAdapter adapter = new CustomAdapter(getActivity(), gv_ja_data.getJSONArray(1), "ReminderGroup");
        for(int i=0;i<adapter.getCount();i++){
            gv_ll_reminder_group.addView(adapter.getView(i,null,null));
        }
    }

    private void deleteGroup(int position) throws JSONException {

        // The GID is taken from the stored list at the row's position. The reply then replaces the
        // whole list.
        connectServer(DELETE_GROUP,new JSONObject().put("GID",gv_ja_data.getJSONArray(1).getJSONArray(position).getString(0)));
    }

    private void deleteReminder(String ID) throws JSONException {
        connectServer(DELETE_REMINDER,new JSONObject().put("ID",ID));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful add-group or reminder dialog reloads the entire list instead of patching it
        // locally. Other results change nothing.
        if(requestCode==START_GROUP && resultCode== Activity.RESULT_OK){
            connectServer(REMINDER_GROUP,new JSONObject());
        }
        if(requestCode==START_REMINDER && resultCode== Activity.RESULT_OK){
            connectServer(REMINDER_GROUP,new JSONObject());
        }
    }
}
