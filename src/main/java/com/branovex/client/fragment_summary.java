/*
 * Shows a summary screen for one person, starting from the fragment's arguments (Code, Name,
 * Image, MType, Type) and then replacing them with the server's summary data. onCreateView reads
 * the arguments, finds the views and wires the bottom buttons. It then calls
 * connect_server(START), which sends a JSON request with this fragment as the JSON_DATA delegate.
 * The reply comes back in getArray. There, a status code gives a toast and a sound, and
 * "SummaryData" fills the header, applies Auth checks to buttons and menu items, and builds new
 * tabs and a new pager. Child screens started with request 11, and dialogs targeted with request
 * 12, lead back through onActivityResult to another START request.
 */
package com.branovex.client;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.Auth;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;
import com.branovex.lazy_load.ImageLoader;
import com.branovex.lazy_load.RoundedImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JSONParser so connect_server can register this fragment as the delegate, and server
 * replies arrive in getArray.
 */
public class fragment_summary extends Fragment implements JSONParser{
    // Each sound's player is released once it has played.
    final MediaPlayer.OnCompletionListener gv_release = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };
    public JSONArray ja_globe;

    /**
     * Android recreates fragments through a public no-argument constructor, so all inputs come
     * from getArguments() instead.
     */
    public fragment_summary() {
    }

    public static final String POSITION="Position";
    /**
     * DATA is the bundle key that carries "Add" to the order screen.
     */
    public  static final String DATA="Data";
    public static final String DATE="Date";

    Button menu_edit,menu_followup;


    /**
     * mem_id stays "0" until a SummaryData reply supplies index 5. flag becomes "1" after the
     * first request-11 result and is sent as Refresh_Flag from then on.
     */
    String mem_id="0",flag = "0",Assess_id="";
    RoundedImageView gv_image;
    ViewPager gv_pager;
    TabLayout gv_tabLayout;
    TextView gv_tv_code,gv_tv_name;
    MemberSummaryPagerAdapter gv_pager_adapter;
    ProgressDialog gv_pdialog;
    SharedPreferences gv_prefs;
    JSON_DATA gv_conn;
    ImageLoader gv_image_loader;
    SmsReader smsreader;
    /**
     * Tab titles in display order. data_setup sets a first list, but every SummaryData reply
     * replaces it before the adapter is built from its size and contents.
     */
    public List<String> gv_list_name=new ArrayList<>();
    String gv_list_type="";
    /**
     * gv_code and gv_name start from the arguments and are overwritten by reply indexes 6 and 9.
     */
    String gv_code="",gv_name="",gv_type="Custom";
    Button gv_bt_attendance,gv_bt_assess,gv_bt_order;
    /**
     * START and ATT pick the request kind in connect_server. ATT is also the title of the
     * Attendance tab.
     */
    static final String START="Start",ATT="Attendance";
    /**
     * Math.random() is in [0,1), so the result is 0 to 100, and 0 only when it returns exactly 0.
     * For example, 0.4213 gives 42.13, which rounds up to 43. It is fixed for the instance and
     * sent as "Random" with every request.
     */
    int random=(int)Math.ceil(Math.random()*100);
    notification_generator notify=new notification_generator();
    /**
     * Field initializers run in declaration order, so random and notify must stay above this line.
     * The result is sent as notify_type.
     */
    int notify_data=notify.notification(random);
    /**
     * Filled in onCreateView from preference "AID" (default "0") and sent with every request.
     */
    String aid="";

    /**
     * These stay null until onPrepareOptionsMenu runs. getArray checks gv_menu_edit before
     * touching any of them.
     */
    MenuItem gv_menu_edit,gv_menu_custom_followup,gv_menu_assign_reminder;
    LinearLayout gv_ll_menu_bar;
    ActionMenuView gv_menubar;
    public static final String TYPE="Custom";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_member_summary, container, false);
        // Reads only the arguments, so it can run before the views are found.
        data_setup();
        setHasOptionsMenu(true);
        variable_initialize(rootView);
        // gv_prefs is created in variable_initialize, so this read must stay after that call.
        aid=gv_prefs.getString("AID", "0");
        // The button listeners need the buttons that variable_initialize has just found.
        actionbar_setup();
        gv_tv_code.setText(getArguments().getString("Code"));
        gv_tv_name.setText(getArguments().getString("Name"));
        // "Image" must be non-null. An empty string means no photo, so nothing is loaded and the
        // photo gets no tap handler.
        if(!getArguments().getString("Image").equals("")) {
            gv_image_loader.DisplayImage("http://www.appserver.example/memberimages/" + getArguments().getString("Image"), gv_image);
            // The tap handler casts the photo's drawable to BitmapDrawable, so it is attached only
            // when a photo is being loaded.
            field_listener();

        }
        // Only "M" and "I" change the title here. A later SummaryData reply can set it again.
        if(getArguments().getString("MType").equals("M"))
        {
            getActivity().setTitle("Member Summary");
        }
        else if(getArguments().getString("MType").equals("I"))
        {
            getActivity().setTitle("Inquiry Summary");
        }
        // The first request runs after the views and preferences exist. Its progress dialog stays
        // up until getArray dismisses it.
        connect_server(START);

        return rootView;

    }
    /**
     * Opens a cancelable dialog that shows the header photo enlarged, with the displayed name as
     * its title.
     */
    void field_listener()
    {
        gv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog=new AlertDialog.Builder(getActivity()).create();
                LayoutInflater inflater=getActivity().getLayoutInflater();
                dialog.setView(inflater.inflate(R.layout.alert_dialog_image, null));
                dialog.setTitle(gv_tv_name.getText());
                dialog.setCancelable(true);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                ImageView iv_image=(ImageView)dialog.findViewById(R.id.iv_image);
                // Reuses the bitmap already shown in the header, so no second download is made.
                // The cast needs the drawable to be a BitmapDrawable.
                iv_image.setImageBitmap(((BitmapDrawable)gv_image.getDrawable()).getBitmap());

            }
        });

    }

    public void onResume() {
        super.onResume();

    }
    /**
     * Wires the three bottom buttons. Order and Assess open activity_child with request 11, so
     * returning from either reloads the summary with Refresh_Flag "1".
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void actionbar_setup()
    {
        gv_bt_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order screen gets gv_code (from the reply once one has come) but the name
                // from the arguments.
                Intent lv_intent=new Intent(getActivity(),activity_child.class);
                Bundle lv_bundle=new Bundle();
                lv_bundle.putString("Code", gv_code);
                lv_bundle.putString("Name", getArguments().getString("Name"));
                lv_bundle.putString(DATA, "Add");
                lv_bundle.putString("Tag", "New_Order");
                lv_bundle.putString("Type", "Order");

                lv_intent.putExtras(lv_bundle);
                startActivityForResult(lv_intent, 11);

            }
        });

        gv_bt_assess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "Type" and "Add" are set as single extras, and the bundle then adds the member
                // id (still "0" before the first reply), code and name.
                Intent intent=new Intent(getActivity(),activity_child.class);
                intent.putExtra("Type","Assess");
                intent.putExtra("Add","");
                Bundle lv_bundleee=new Bundle();
                lv_bundleee.putString("MID",mem_id);
                lv_bundleee.putString("CODE",gv_code);
                lv_bundleee.putString("NAME",getArguments().getString("Name"));
                intent.putExtras(lv_bundleee);
                startActivityForResult(intent, 11);
            }
        });
        gv_bt_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a punch for the code shown in the header text view, which equals gv_code
                // once a reply has set both.
                connect_server(ATT);
            }
        });
        if(getArguments().getString("MType").equals("I"))
        {
        }
        else if(getArguments().getString("MType").equals("M"))
        {
        }

    }

    /**
     * Builds one request object, with common fields first and then fields that depend on data. A
     * value other than START or ATT sends only the common fields. A new JSON_DATA is created for
     * each call, and getArray dismisses the dialog shown here.
     */
    void connect_server(String data){
        gv_conn=new JSON_DATA(getActivity());
        gv_conn.delegate = this;
        JSONObject lv_jo_send=new JSONObject();
        try {

            lv_jo_send.put("Random", "" + random);
            lv_jo_send.put("notify_type", "" + notify_data);
            lv_jo_send.put("AID", aid);
            // Every request carries the branch from preferences, defaulting to "0".
            lv_jo_send.put("Branch",gv_prefs.getString("Branch", "0"));

            if(data.equals(ATT)) {
                lv_jo_send.put("Type", "Attendance_Punch");
                lv_jo_send.put("Code", gv_tv_code.getText().toString());
                gv_pdialog.setMessage("Mostly Attendance");
                gv_pdialog.setTitle("Punching Server");

            }
            else {if((data.equals(START)))

            {
                lv_jo_send.put("Type", "SummaryData");
                lv_jo_send.put("ID",mem_id);
                // "0" on the first load. After any request-11 result it is "1".
                lv_jo_send.put("Refresh_Flag",flag);
                lv_jo_send.put("Code", gv_code);
                gv_pdialog.setMessage("Please Wait");
                gv_pdialog.setTitle("Fetching Details");
            }
            }
            gv_pdialog.show();


        } catch (JSONException e) {
            e.printStackTrace();
        }

        gv_conn.execute(lv_jo_send);

    }

    void data_setup()
    {
        if((getArguments().getString("Type")).equals("MemberSummary"))
        {
            if(getArguments().getString("MType").equals("M")){
                gv_list_name=new ArrayList<>();
                gv_list_name.add("Info");
                gv_list_name.add(ATT);
                gv_list_name.add("Followup");
            }
            else if(getArguments().getString("MType").equals("I")) {
                gv_list_name=new ArrayList<>();
                gv_list_name.add("Info");
                gv_list_name.add("Followup");
            }
            gv_list_type="MemberSummary";
        }
        else if((getArguments().getString("Type")).equals("EmployeeSummary"))
        {
            gv_list_name=new ArrayList<>();
            gv_list_name.add("Info");
            gv_list_name.add(ATT);
            gv_list_name.add("Salary");
            gv_list_type="EmployeeSummary";
        }
        gv_code=getArguments().getString("Code");
        gv_name=getArguments().getString("Name");

    }
    void variable_initialize(View rootView)
    {
        gv_image=(RoundedImageView)rootView.findViewById(R.id.iv_member_image);
        gv_tabLayout=(TabLayout)rootView.findViewById(R.id.tl_member);
        gv_pager=(ViewPager)rootView.findViewById(R.id.vp_member);
        gv_tv_code=(TextView)rootView.findViewById(R.id.tv_member_code);
        gv_tv_name=(TextView)rootView.findViewById(R.id.tv_member_name);
        // Same preferences file that supplies AID and Branch to connect_server.
        gv_prefs=getActivity().getSharedPreferences("client_waev_login", getActivity().MODE_PRIVATE);
        gv_pdialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user waits until getArray dismisses it.
        gv_pdialog.setCancelable(false);
        gv_image_loader=new ImageLoader(getActivity().getApplicationContext());
        gv_ll_menu_bar=(LinearLayout)rootView.findViewById(R.id.ll_bottom_bar_summary);
        gv_bt_attendance=(Button)rootView.findViewById(R.id.bt_attendance);
        gv_bt_attendance.setText("Attendance");
        menu_edit= (Button) rootView.findViewById(R.id.menu_edit);
        menu_followup = (Button)rootView.findViewById(R.id.menu_followup) ;
        gv_bt_assess=(Button)rootView.findViewById(R.id.bt_assess);
        gv_bt_assess.setText("Assess");
        gv_bt_order=(Button)rootView.findViewById(R.id.bt_order);
        gv_bt_order.setText("Order");

    }
    /**
     * Adds one tab per title, in list order, and moves the pager when a tab is picked. It clears
     * old tabs first, so repeated replies do not stack tabs.
     */
    void tab_setup()
    {
        gv_tabLayout.removeAllTabs();
        for (String aGv_list_name : gv_list_name) {
            gv_tabLayout.addTab(gv_tabLayout.newTab().setText(aGv_list_name));
        }
        gv_tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        gv_tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                gv_pager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab){

            }
        });
    }
    /**
     * The page-change listener moves the tab selection when the user swipes. Together with the tab
     * listener from tab_setup, tabs and pages stay linked both ways.
     */
    void pager_setup(){
        gv_pager.removeAllViews();
        gv_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(gv_tabLayout));
        gv_pager.setAdapter(gv_pager_adapter);
    }

    @Override
    public void getArray(final JSONArray jsonArray) {
        // The summary sets the menu items, which exist once the first frame has prepared the
        // menu; a reply that comes before it waits for that frame.
        if (gv_menu_edit == null && getView() != null) {
            ViewCompat.postOnAnimation(getView(), new Runnable() {
                @Override
                public void run() {
                    getArray(jsonArray);
                }
            });
            return;
        }
        // Dismissed for every reply that gets past the deferral above, whether it is a status code
        // or data.
        gv_pdialog.dismiss();
        MediaPlayer mp;
        try {
            // Index 0 decides the reply kind. "404" shows the connection toast. "0", "1" and "2"
            // show index 1 as a toast with a matching sound. "SummaryData" fills the screen.
            if(!(jsonArray.getString(0).equals("404"))){

                if (jsonArray.getString(0).equals("0")) {

                    Toast.makeText(getActivity(), jsonArray.getString(1), Toast.LENGTH_LONG).show();
                    mp = MediaPlayer.create(getActivity().getApplicationContext(),R.raw.notification);
                    mp.start();
                    mp.setOnCompletionListener(gv_release);
                }


                if (jsonArray.getString(0).equals("1")) {
                    Toast.makeText(getActivity(), jsonArray.getString(1), Toast.LENGTH_LONG).show();
                    mp = MediaPlayer.create(getActivity().getApplicationContext(),R.raw.welcome);
                    mp.start();
                    mp.setOnCompletionListener(gv_release);
                }
                if (jsonArray.getString(0).equals("2")) {

                    Toast.makeText(getActivity(), jsonArray.getString(1), Toast.LENGTH_LONG).show();
                    mp = MediaPlayer.create(getActivity().getApplicationContext(),R.raw.undefined);
                    mp.start();
                    mp.setOnCompletionListener(gv_release);
                }
                // SummaryData layout: 1 image file, 2 kind ("I", "M" or ""), 3 assessment count, 4
                // attendance count, 5 member id, 6 code, 7 diet count, 9 name, 10 workout count.
                if (jsonArray.getString(0).equals("SummaryData")) {
                    mem_id=jsonArray.getString(5);
                    gv_code=jsonArray.getString(6);
                    gv_name=jsonArray.getString(9);
                    gv_tv_name.setText(gv_name);
                    gv_tv_code.setText(gv_code);
                    if(!jsonArray.getString(1).equals(""))
                    {
                        gv_image_loader.DisplayImage("http://www.appserver.example/memberimages/" + jsonArray.getString(1), gv_image);
                        field_listener();

                    }

                    // Inquiry: attendance and assess are hidden, and the tabs become Info and
                    // Followup. Edit and follow-up follow the New_Inquiry permission. The bottom
                    // bar shows if New_Inquiry or Order_List is granted.
                    if(jsonArray.getString(2).equals("I")) {
                        gv_bt_attendance.setVisibility(View.GONE);
                        gv_bt_assess.setVisibility(View.GONE);
                        gv_list_name=new ArrayList<>();
                        gv_list_name.add("Info");
                        gv_list_name.add("Followup");
                        if(Auth.isAuthorized(false,false,true,false,R.integer.New_Inquiry,getActivity()))
                        {
                            gv_menu_edit.setVisible(true);
                            gv_menu_custom_followup.setVisible(true);

                        }
                        else{
                            gv_menu_edit.setVisible(false);
                            gv_menu_custom_followup.setVisible(false);
                        }
                        if(Auth.isAuthorized(false,false,true,false,R.integer.New_Inquiry,getActivity())||Auth.isAuthorized(false,false,true,false,R.integer.Order_List,getActivity()))
                        {
                            gv_ll_menu_bar.setVisibility(View.VISIBLE);
                        }
                        else{
                            gv_ll_menu_bar.setVisibility(View.GONE);
                        }
                    }
                    // Member: four fixed tabs, then one optional tab for each positive count. For
                    // example, attendance 3, assessment 0, diet 2 and workout 0 give Info,
                    // Package, Followup, Order, Attendance, Diet. Indexes 3, 4, 7 and 10 must hold
                    // integer strings.
                    if (jsonArray.getString(2).equals("M")) {
                        gv_bt_assess.setVisibility(View.VISIBLE);
                        getActivity().setTitle("Member Summary");
                        gv_list_name=new ArrayList<>();
                        gv_list_name.add("Info");
                        gv_list_name.add("Package");
                        gv_list_name.add("Followup");
                        gv_list_name.add("Order");
                        if(Integer.parseInt(jsonArray.getString(4))>0)
                            gv_list_name.add(ATT);
                        if(Integer.parseInt(jsonArray.getString(3))>0)
                            gv_list_name.add("Assessment");
                        if(Integer.parseInt(jsonArray.getString(7))>0)
                            gv_list_name.add("Diet");
                        gv_menu_assign_reminder.setVisible(true);
                        if(Integer.parseInt(jsonArray.getString(10))>0)
                            gv_list_name.add("Workout");
                        gv_menu_assign_reminder.setVisible(true);
                        if(Auth.isAuthorized(false,false,true,false,R.integer.Attendance_List,getActivity()))
                        {
                            gv_bt_attendance.setVisibility(View.VISIBLE);
                        }
                        else{
                            gv_bt_attendance.setVisibility(View.GONE);
                        }
                        // This check sets the final visibility of the assign-reminder item, along
                        // with edit and follow-up.
                        if(Auth.isAuthorized(false,false,true,false,R.integer.New_Membership,getActivity()))
                        {
                            gv_menu_assign_reminder.setVisible(true);
                            gv_menu_edit.setVisible(true);
                            gv_menu_custom_followup.setVisible(true);
                        }
                        else{
                            gv_menu_assign_reminder.setVisible(false);
                            gv_menu_edit.setVisible(false);
                            gv_menu_custom_followup.setVisible(false);
                        }
                        if(Auth.isAuthorized(false,false,true,false,R.integer.New_Membership,getActivity())||Auth.isAuthorized(false,false,true,false,R.integer.Order_List,getActivity())||Auth.isAuthorized(false,false,true,false,R.integer.Attendance_List,getActivity()))
                        {
                            gv_ll_menu_bar.setVisibility(View.VISIBLE);
                        }
                        else{
                            gv_ll_menu_bar.setVisibility(View.GONE);
                        }

                    }

                    // An empty kind keeps the previous tab list, titles the screen "Summary" and
                    // hides attendance and assess.
                    if(jsonArray.getString(2).equals("")) {
                        getActivity().setTitle("Summary");
                        gv_bt_attendance.setVisibility(View.GONE);
                        gv_bt_assess.setVisibility(View.GONE);
                    }

                    // The order button depends only on Order_List, whatever the kind.
                    if(Auth.isAuthorized(false,false,true,false,R.integer.Order_List,getActivity()))
                        gv_bt_order.setVisibility(View.VISIBLE);
                    else{
                        gv_bt_order.setVisibility(View.GONE);
                    }
                    gv_tabLayout.removeAllTabs();
                    gv_pager.removeAllViews();
                    // A new adapter is made for each reply from the current list. It gets the code
                    // from the reply but the name from the arguments.
                    gv_pager_adapter=new MemberSummaryPagerAdapter(getChildFragmentManager(),gv_list_name.size(),gv_list_name,gv_list_type,gv_code,getArguments().getString("Name"));
                    gv_pager_adapter.notifyDataSetChanged();
                    // The tabs are built before the pager gets its adapter.
                    tab_setup();
                    pager_setup();
                }

            }
            else{
                // Shown only when index 0 is "404".
                Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();}
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_summary, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Captures the menu items each time the menu is prepared, which ends getArray's wait for them.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        gv_menu_edit=menu.findItem(R.id.menu_edit);
        gv_menu_custom_followup=menu.findItem(R.id.menu_followup);
        gv_menu_assign_reminder=menu.findItem(R.id.menu_assign_reminder);

    }

    /**
     * Edit opens activity_child with request 11. The two dialogs are targeted at this fragment
     * with request 12.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch(id){
            case R.id.menu_edit:
                Intent intent = new Intent(getActivity(), activity_child.class);
                intent.putExtra("Type", "Edit_Member");
                intent.putExtra("Add", "");
                Bundle lv_bundle=new Bundle();
                lv_bundle.putString("MType",getArguments().getString("MType"));
                lv_bundle.putString("Code", gv_code);
                lv_bundle.putString("Update", "1");
                intent.putExtras(lv_bundle);

                startActivityForResult(intent, 11);
                break;
            case R.id.menu_assign_reminder:
                // The label has the form "<code> - <name>", using the values from the latest
                // reply.
                DialogFragment lv_df_ar = FragmentSchedulerAssign.newInstance(mem_id,(gv_code + " - " + gv_name));
                lv_df_ar.setTargetFragment(this, 12);
                lv_df_ar.show(getChildFragmentManager().beginTransaction(),"Assign_Reminder");
                break;
            case R.id.menu_followup:
                // Today's date is formatted with pattern dd MMM, yyyy and passed to the dialog
                // along with TYPE "Custom".
                DateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy");
                    Date date = new Date();
                    // Request 12 reloads the summary when the follow-up is saved.
                    DialogFragment lv_d_f = fragment_followup.newInstance(mem_id,gv_code,gv_name,TYPE,dateFormat.format(date),true);
                    lv_d_f.setTargetFragment(this, 12);
                    lv_d_f.show(getChildFragmentManager().beginTransaction(), "Follow_up");
                break;

        }
        // Returns false for every item, so the selection is not consumed here.
        return false;
    }
    /**
     * Request 11 reloads whatever the result code and keeps Refresh_Flag at "1" afterwards.
     * Request 12 reloads only on RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

            if (requestCode == 11)
            {
                flag="1";
                connect_server(START);
            }

            if (requestCode == 12) {
                if (resultCode == getActivity().RESULT_OK) {

                    connect_server(START);

                }

            }
            super.onActivityResult(requestCode, resultCode, data);

    }
}
