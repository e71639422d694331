/*
 * Shows one full-screen form, list or summary inside an app-compat activity, chosen by the "Type"
 * extra of the launching intent. onCreate reads that extra, builds the matching fragment from
 * other extras and either places it in the fl_base_layout frame under a tag or, for two types,
 * shows it as a dialog over an empty list. The created fragment is kept in a field, and gv_tag
 * records the tag it was added under. The back key and the toolbar up arrow both go through
 * action_on_back, which switches on the same "Type" extra and uses gv_tag to check whether the
 * fragment is still present before handing back handling to it. Each attached fragment's tag also
 * becomes the activity title.
 */
package com.branovex.client;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class activity_child extends AppCompatActivity {

    AppBarLayout gv_actionbar;
    Toolbar gv_toolbar;
    /**
     * Each of these fields holds the fragment built for one Type, so the back handler can call
     * into it. A launch sets at most one of them, and the rest stay null.
     */
    fragment_order order;
    fragment_order_review order_review;
    /**
     * add_batch and add_package serve the "Add_Batch"/"Add_Package" types, while batchfragment and
     * packagefragment serve "BatchList"/"PackageList".
     */
    AddBatchFragment add_batch,batchfragment;
    AddPackageFragment add_package,packagefragment;
    /**
     * Three instances of the same form class, one each for the "New_Member", "New_Inquiry" and
     * "Edit_Member" types.
     */
    fragment_member_form member_fragment, inquiry_fragment, edit_member;
    AddExpenseFragment expensefragment;
    AddSalaryFragment salaryfragment;
    AddIncomeFragment incomefragment;
    AssessFragment assess_fragment;
    Branch_list branch_list;
    AdditionalPayment additional_payment;
    Assessment assessment_type;
    Workshift workshift;
    Contacts contacts;
    Target target;
    Reference reference;
    Batch_Attendance batch_attendance;

    /**
     * Tag of the main fragment, set in onCreate and read by action_on_back through
     * findFragmentByTag. Types that never set it keep the empty string, and their back cases do
     * not read it.
     */
    String gv_tag = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initialize, because findViewById searches only the
        // layout already set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_base);
        initialize();
        setDefaults();
        // The intent must carry extras with a "Type" string, because getExtras() and the switch on
        // the string both fail on null.
        final String lv_type = getIntent().getExtras().getString("Type");
        switch(lv_type)
        {

            case "Overview":
                fragment_list lv_frag= fragment_list.newInstance(0, getIntent().getExtras().getString("Data"),lv_type,getIntent().getExtras().getString("Date"));
                // The tag comes from the "Tag" extra, and onAttachFragment turns it into the
                // title.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, lv_frag,getIntent().getExtras().getString("Tag")).commit();
                // This runs after commit(), which is asynchronous, so the fragment is marked as
                // retained before it attaches. It is then kept across configuration changes.
                lv_frag.setRetainInstance(true);
                break;
            case "Order":
                order = fragment_order.newInstance(getIntent().getExtras().getString("Code"),getIntent().getExtras().getString("Name"),getIntent().getExtras().getString("Data"));
                // The back handler uses this tag to see whether the order fragment is still in the
                // manager.
                gv_tag = getIntent().getExtras().getString("Tag");
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, order,getIntent().getExtras().getString("Tag")).commit();
                break;
            case "Order_Review":
                order_review = fragment_order_review.newInstance(getIntent().getExtras().getString("Code"),getIntent().getExtras().getString("Cart"),
                        getIntent().getExtras().getString("Name"),getIntent().getExtras().getString("ISPay"),getIntent().getExtras().getString("Payment"),
                        getIntent().getExtras().getString("Employee"));
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, order_review,getIntent().getExtras().getString("Tag")).commit();
                break;
            case "Add_Batch":
                add_batch = AddBatchFragment.newInstance("Add",getIntent().getExtras().getString("PC"));
                // The tag here is the Type itself, so "Add_Batch" becomes the title "Add Batch".
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, add_batch,getIntent().getExtras().getString("Type")).commit();
                break;
            case "Add_Package":
                add_package = AddPackageFragment.newInstance("Add",getIntent().getExtras().getString("PC"));
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, add_package,getIntent().getExtras().getString("Type")).commit();
                break;
            case "Order_Renew":
                // Uses the two-argument newInstance with an "ID" extra. The "Order_Renew" type has
                // no case in action_on_back, so back takes the default path.
                order = fragment_order.newInstance(getIntent().getExtras().getString("ID"), getIntent().getExtras().getString("Data"));
                gv_tag = getIntent().getExtras().getString("Tag");
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, order,getIntent().getExtras().getString("Tag")).commit();
                break;
            case "MemberSummary":
                // The arguments are built by hand rather than through a factory, and the tag is
                // fixed to "Member_Summary", which gives the title "Member Summary".
                fragment_summary fragment = new fragment_summary();
                Bundle bundle = new Bundle();
                bundle.putString("Type", "MemberSummary");
                bundle.putString("Code", getIntent().getExtras().getString("Code"));
                bundle.putString("Name", getIntent().getExtras().getString("Name"));
                bundle.putString("MType", getIntent().getExtras().getString("MType"));
                bundle.putString("Image", getIntent().getExtras().getString("Image"));
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, fragment, "Member_Summary").commit();
                break;
            case "Batch_SMS":
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, fragment_send_sms.newInstance(), "Batch_SMS").commit();
                break;
            case "New_Member":
                member_fragment = new fragment_member_form();
                Bundle lv_bundle = new Bundle();
                // Missing extras fall back to "0" for Update, "" for Code and "M" for MType. The
                // inquiry case below differs only in its MType default of "I".
                lv_bundle.putString("Update",getIntent().getExtras().getString("Update","0"));
                lv_bundle.putString("Code",getIntent().getExtras().getString("Code",""));
                lv_bundle.putString("MType",getIntent().getExtras().getString("MType","M"));
                member_fragment.setArguments(lv_bundle);
               gv_tag = "New_Member";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout,member_fragment,gv_tag).commit();
                break;
            case "New_Inquiry":
                inquiry_fragment = new fragment_member_form();
                Bundle lv_bundlee = new Bundle();
                lv_bundlee.putString("Update",getIntent().getExtras().getString("Update","0"));
                lv_bundlee.putString("Code",getIntent().getExtras().getString("Code",""));
                lv_bundlee.putString("MType",getIntent().getExtras().getString("MType","I"));
                inquiry_fragment.setArguments(lv_bundlee);
                gv_tag = "New_Inquiry";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, inquiry_fragment,gv_tag).commit();
                break;
            case "Order_Summary":
                // The string defaults are used only when the caller omits "Id" or "Invoice".
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, OrderSummaryFragment.newInstance(getIntent().getExtras().getString("Id","8"),getIntent().getExtras().getString("Invoice","1")),"Order_Summary").commit();
                break;
            case "Edit_Package":
                // The tag differs from the Type, so the title reads "Update Package" while back
                // handling still matches on "Edit_Package".
                gv_tag = "Update_Package";
                add_package = AddPackageFragment.newInstance(getIntent().getExtras().getString("Param1","Update"), getIntent().getExtras().getString("Param2","ID"),"");
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, add_package,gv_tag).commit();
                break;
            case "ExpenseList":
                // Action defaults to "Add" and ID to "", so a bare launch opens an empty add form.
                // The salary and income cases follow the same pattern.
                expensefragment = AddExpenseFragment.newInstance(getIntent().getExtras().getString("Action","Add"),getIntent().getExtras().getString("ID",""));
                gv_tag = "Add_Expense";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, expensefragment,gv_tag).commit();
                break;
            case "SalaryList":
                salaryfragment = AddSalaryFragment.newInstance(getIntent().getExtras().getString("Action","Add"),getIntent().getExtras().getString("ID",""));
                gv_tag = "Pay_Salary";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, salaryfragment,gv_tag).commit();
                break;
            case "IncomeList":
                incomefragment = AddIncomeFragment.newInstance(getIntent().getExtras().getString("Action","Add"),getIntent().getExtras().getString("ID",""));
                gv_tag = "Add_Income";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, incomefragment,gv_tag).commit();
                break;
            case "Branch_List":
                branch_list = Branch_list.newInstance(getIntent().getExtras().getString("Action","Add"),
                        getIntent().getExtras().getString("ID"));
                gv_tag = "Branch_List";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, branch_list,gv_tag).commit();
                break;
            case "Additional_Payment":
                additional_payment = AdditionalPayment.newInstance(getIntent().getExtras().getString("Action","Add"),getIntent().getExtras().getString("ID"));
                gv_tag = "Additional_Payment";
                // Instead of going into the frame, this form is shown as a dialog through
                // show_dialog_form. The assessment case does the same.
                show_dialog_form(additional_payment, lv_type);
                break;
            case "Assessment":
                assessment_type = Assessment.newInstance(getIntent().getExtras().getString("Action","Add"),getIntent().getExtras().getString("ID"));
                gv_tag = "Assessment";
                show_dialog_form(assessment_type, lv_type);
                break;
            case "Workshift":
                workshift = Workshift.newInstance(getIntent().getExtras().getString("Action","Add"),getIntent().getExtras().getString("ID"));
                gv_tag = "Workshift";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, workshift,gv_tag).commit();
                break;
            case "Contacts":
                contacts = Contacts.newInstance(getIntent().getExtras().getString("Action","Add"),getIntent().getExtras().getString("ID"));
                gv_tag = "Contacts";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, contacts,gv_tag).commit();
                break;
            case "Target":
                target = Target.newInstance(getIntent().getExtras().getString("Action","Add"),getIntent().getExtras().getString("ID"));
                gv_tag = "Target";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, target,gv_tag).commit();
                break;
            case "Reference":
                reference = Reference.newInstance(getIntent().getExtras().getString("Action","Add"),getIntent().getExtras().getString("ID"));
                gv_tag = "Reference";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, reference,gv_tag).commit();
                break;
            case "BatchList":
                // Passes "" as the second argument. "Add_Batch" passes the "PC" extra there
                // instead.
                batchfragment = AddBatchFragment.newInstance(getIntent().getExtras().getString("Action","Add"),"");
                gv_tag = "Add_Batch";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, batchfragment,gv_tag).commit();
                break;
            case "PackageList":
                packagefragment = AddPackageFragment.newInstance("Add","");
                gv_tag = "Add_Package";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, packagefragment,gv_tag).commit();
                break;
            case "Assess":
                // Every argument has a default, so a launch with only a Type still works: "Add"
                // for Action and "0" for ASSESS_ID.
                assess_fragment = AssessFragment.newInstance(getIntent().getExtras().getString("MID",""),getIntent().getExtras().getString("CODE",""),getIntent().getExtras().getString("NAME",""),getIntent().getExtras().getString("Action","Add"),getIntent().getExtras().getString("ASSESS_ID","0"));
                gv_tag = "Add_Assess";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, assess_fragment,gv_tag).commit();
                break;
            case "Edit_Member":
                edit_member = new fragment_member_form();
                Bundle bundle1 = new Bundle();
                bundle1.putString("MType",getIntent().getExtras().getString("MType"));
                bundle1.putString("Code",getIntent().getExtras().getString("Code"));
                // Update is fixed to "1" here. "New_Member" reads it from the extras with a
                // default of "0".
                bundle1.putString("Update","1");
                edit_member.setArguments(bundle1);
                gv_tag = "Edit_Member";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout,edit_member,gv_tag).commit();
                break;
            // This Type contains a space and no underscore, so the tag is shown unchanged as the
            // title.
            case "Batch Attendance":
                batch_attendance = Batch_Attendance.newInstance(getIntent().getExtras().getString("Action","Add"),getIntent().getExtras().getString("ID"));
                gv_tag = "Batch Attendance";
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, batch_attendance,gv_tag).commit();
                break;
            case "Overall_pdf":
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, PDF_Viwer.newInstance(), "PDF_Viewer").commit();
                break;
            // An unknown Type leaves the frame empty. Back then falls to the default handler.
            default:
                break;
        }
    }

    /**
     * A dialog form shows over an empty list, which is its target and closes this screen when the
     * form is done.
     */
    private void show_dialog_form(DialogFragment form, String type)
    {
        fragment_list lv_host = fragment_list.newInstance(0, "[]", type, "");
        // commitNow adds the host synchronously, so it is already in the manager when it is set as
        // the form's target. Its tag is the type plus "_List", for example "Assessment_List",
        // which gives the title "Assessment List".
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, lv_host, type + "_List").commitNow();
        // Results the form sends to its target arrive at the host under
        // fragment_list.REQUEST_FORM.
        form.setTargetFragment(lv_host, fragment_list.REQUEST_FORM);
        // A non-cancelable dialog is not dismissed by touches outside it or by the back key.
        form.setCancelable(false);
        // The dialog is added under gv_tag, which lets action_on_back find it with
        // findFragmentByTag.
        form.show(getSupportFragmentManager(), gv_tag);
    }

    private void setDefaults()
    {
        // Shows the up arrow, which reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initialize()
    {
        // Both views are looked up in the content_base layout set in onCreate.
        gv_actionbar = (AppBarLayout) findViewById(R.id.view);
        gv_toolbar = (Toolbar) findViewById(R.id.action_toolbar);
    }

    @Override
    public void onBackPressed() {
        // The boolean from action_on_back is ignored here. Each case already decides whether to
        // call the default back behaviour.
        action_on_back();
    }

    /**
     * Returns true only for "Order_Review". Every other path ends at the final return false, even
     * when a fragment handled the back press.
     */
    private boolean action_on_back()
    {
        boolean handled=true;

        switch(getIntent().getExtras().getString("Type"))
        {
            case "Order":
                // If the order fragment is still attached, it gets cancel_order_dialog(0) instead
                // of the activity closing. Otherwise back works as usual.
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    order.cancel_order_dialog(0);
                }
                else
                {
                    super.onBackPressed();
                }
                break;
            case "Order_Review":
                // Hands back handling to the review fragment with no presence check. This is the
                // only case that returns true.
                order_review.return_cart_value(0);
                return handled;
            case "Add_Package":
                // Called without checking the tag, which relies on the field set in onCreate for
                // this Type.
                add_package.return_value(0);
                break;
            case "Add_Batch":
                add_batch.return_value(0);
                break;
            case "ExpenseList":
                // The list-style types below share one pattern: delegate to the fragment while its
                // tag is found, and otherwise fall back to the activity's default back.
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    expensefragment.onBackPressed();
                }
                else
                {
                    super.onBackPressed();
                }
                break;
            case "SalaryList":
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    salaryfragment.onBackPressed();
                }
                else
                {
                    super.onBackPressed();
                }
                break;
            case "IncomeList":
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    incomefragment.onBackPressed();
                }
                else
                {
                    super.onBackPressed();
                }
                break;
            case "BatchList":
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    batchfragment.onBackPressed();
                }
                else
                {
                    super.onBackPressed();
                }
                break;
            case "PackageList":
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    packagefragment.onBackPressed();
                }
                else
                {
                    super.onBackPressed();
                }
                break;
            case "New_Member":
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    member_fragment.onBackPressed();
                }
                else
                {
                    super.onBackPressed();
                }
                break;
            case "New_Inquiry":
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    inquiry_fragment.onBackPressed();
                }
                else
                {
                    super.onBackPressed();
                }
                break;
            case "Assess":
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    assess_fragment.onBackPressed();
                }
                else
                {
                    super.onBackPressed();
                }
                break;
            case "Edit_Package":
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    add_package.onBackPressed();
                }
                else
                {
                    super.onBackPressed();
                }
                break;
            // From here on, when the tag is not found nothing happens, and the activity does not
            // close on this press.
            case "Branch_List":
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    branch_list.onBackPressed();
                }
                break;
            case "Additional_Payment":
                // For dialog types the tag matches the shown dialog, so this branch runs only
                // while the form is still displayed.
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    additional_payment.onBackPressed();
                }
                break;
            case "Assessment":
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    assessment_type.onBackPressed();
                }
                break;
            case "Workshift":
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    workshift.onBackPressed();
                }
                break;
            case "Contacts":
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    contacts.onBackPressed();
                }
                break;
            case "Reference":
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    reference.onBackPressed();
                }
                break;
            case "Target":
                if(getSupportFragmentManager().findFragmentByTag(gv_tag) != null)
                {
                    target.onBackPressed();
                }
                break;
            default:
                // Types with no case here, such as "Overview", "Order_Renew", "Edit_Member" or
                // "Overall_pdf", get the standard back behaviour.
                super.onBackPressed();
                break;

        }
        return false;
    }
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs for every fragment attached through the support manager, including dialogs.
        // Whichever attaches last sets the title.
        String lv_title_name;
        lv_title_name = fragment.getTag();
        if(lv_title_name != null)
        {
            if(lv_title_name.contains("_"))
            {
                // Every underscore is replaced. For example, "Order_Summary" becomes "Order
                // Summary". A null tag passes straight to setTitle.
                lv_title_name = lv_title_name.replace("_"," ");
            }
        }

        setTitle(lv_title_name);
        super.onAttachFragment(fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled  = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Only "Order_Review" returns true and stops here. For any other Type the back
                // handling has already run, and the item still goes on to the superclass.
                if(action_on_back() == true)
                {
                    handled = true;
                    break;
                }
                // not consumed by the back handling: fall through to the default handling
            default:
               handled =  super.onOptionsItemSelected(item);
               break;
        }
        return  handled;
    }
}
