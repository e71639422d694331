/*
 * Shows an assessment form for one member and sends it to the server, either as a new record or as
 * an update of an existing one. newInstance packs the member id, code, name, action and assessment
 * id into arguments, and onCreateView reads them back. onCreateView then asks the server through
 * JSON_DATA for either the list of assessment types (Load) or a stored assessment (Fetch), showing
 * a progress dialog meanwhile. getArray handles each reply: it dismisses that dialog, builds one
 * label, rating field and comment field per type, fills in stored values on Fetch, and closes the
 * activity after a successful Save or Update. The save menu runs validate, a confirmation and then
 * saving, which rebuilds gv_ja_value by decoding the row ids that getArray assigned.
 */
package com.branovex.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.CustomDatePicker;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the JSONParser delegate of each JSON_DATA request it starts, so replies are
 * handled in getArray.
 */
public class AssessFragment extends Fragment implements JSONParser
{
    EditText et_date, et_next_date, et_review;
    /**
     * Action taken from the arguments: Update makes onCreateView fetch the stored assessment and
     * makes saving send Update instead of Save.
     */
    String type = "";
    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String ACTION = "Action";
    private static final String MID = "MID";
    private static final String CODE = "CODE";
    private static final String NAME = "NAME";
    private static final String ASSESS_ID = "Assess_id";
    /**
     * LOAD, FETCH, SAVE and UPDATE are sent as the request's Category and come back as element 0
     * of the reply, which getArray switches on.
     */
    private static final String LOAD = "Load";
    private static final String ADD = "Add";
    private static final String FETCH = "Fetch";
    private static final String SAVE = "Save";
    private static final String UPDATE = "Update";
    /**
     * Created anew by every connectServer call and dismissed at the start of getArray, so each
     * request pairs one show with one dismiss.
     */
    ProgressDialog gv_pdialog;
    /**
     * ll_layout receives the generated rows; gv_layout is only blanked by the cancel action.
     */
    LinearLayout ll_layout, ll_lay, gv_layout;
    String gv_code, gv_name, Action, mem_id, Assess_id;
    /**
     * gv_assess_type keeps the raw Load reply; gv_ja_value holds the [label, rating, comment]
     * triples that saving collects and connectServer serializes into Values.
     */
    JSONArray gv_assess_type, gv_ja_value = new JSONArray();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.assess_fragment, container, false);
        // Required for onCreateOptionsMenu to be called, so that the save and cancel items appear.
        setHasOptionsMenu(true);
        initialize(view);
        // Arguments are expected from newInstance; if Action is missing, type is null and the
        // equals check below throws.
        type = getArguments().getString(ACTION);
        mem_id = getArguments().getString(MID);
        gv_code = getArguments().getString(CODE);
        gv_name = getArguments().getString(NAME);
        Assess_id = getArguments().getString(ASSESS_ID);


        // Update opens an existing record, so its stored values are fetched; any other action
        // loads the blank list of assessment types.
        if (type.equals(UPDATE))
        {connectServer(FETCH);}
        else
        {connectServer(LOAD);}

        getActivity().setTitle("Assess - " + gv_code + " " + gv_name);

        // Gives et_date today's date as its starting value.
        Calendar myCalender = Calendar.getInstance();
        CustomDatePicker cdp = new CustomDatePicker();
        cdp.dateListener(et_date, getActivity(), true, false, false);   // this will bind DatePickerDialog to the EditText
        cdp.updateDateLabel(et_date, myCalender, false, false, false, getActivity());
        et_date.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
            }
        });
        // TYPE_NULL keeps the soft keyboard from opening on the date field, leaving the bound
        // picker as the way to enter a date.
        et_date.setInputType(InputType.TYPE_NULL);
        return view;
    }

    /**
     * Builds the fragment with all five values stored as arguments. Use it instead of the bare
     * constructor, because onCreateView calls getArguments without a null check.
     */
    public static AssessFragment newInstance(String mid, String code, String name, String action, String assess_id)
    {
        AssessFragment fragment = new AssessFragment();
        Bundle args = new Bundle();
        args.putString(MID, mid);
        args.putString(CODE, code);
        args.putString(NAME, name);
        args.putString(ACTION, action);
        args.putString(ASSESS_ID, assess_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds the static views of assess_fragment. It must run before connectServer, because a Fetch
     * request disables et_date.
     */
    public void initialize(View view)
    {

        ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);
        ll_lay = (LinearLayout) view.findViewById(R.id.ll_lay);
        et_date = (EditText) view.findViewById(R.id.et_date);
        et_review = (EditText) view.findViewById(R.id.et_review);
        gv_layout = (LinearLayout) view.findViewById(R.id.layout);

    }

    /**
     * Asks for confirmation and, on YES, finishes the host activity without sending anything; NO
     * only closes the dialog.
     */
    public void onBackPressed()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("Discard changes?");

        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                getActivity().finish();
            }
        });

        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }
    /**
     * Builds one request object, shows the progress dialog and hands the object to JSON_DATA with
     * this fragment as delegate. Every request carries the member and assessment ids, the login
     * AID and Branch, and the action as Category. Save and Update also add the review, date and
     * serialized values, while Fetch locks the date field.
     */
    private void connectServer(String Action)
    {
        gv_pdialog = new ProgressDialog(getActivity());
        gv_pdialog.setMessage("Please Wait...");
        gv_pdialog.setCancelable(false);

        JSON_DATA con = new JSON_DATA(getActivity());
        con.delegate = this;
        // Math.random() lies in [0,1), so this gives 1 to 100, or 0 only when it returns exactly
        // 0; for 0.423 it is ceil(42.3) = 43.
        int random = (int) Math.ceil(Math.random() * 100);
        notification_generator notify=new notification_generator();
        int notify_data=notify.notification(random);

        // AID and Branch fall back to "0" when the login preferences lack them.
        final SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("MID", mem_id);
            jsonObject.put("Assess_id", Assess_id);
            jsonObject.put("Random", random + "");
            jsonObject.put("notify_type",notify_data +"");
            jsonObject.put("AID", prf.getString("AID", "0"));
            jsonObject.put("Branch", prf.getString("Branch", "0"));
            jsonObject.put("Category", Action);
            jsonObject.put("Type","Member");
            jsonObject.put("SubType","Assess");
            // gv_ja_value is sent as it stands, so saving must rebuild it before this call.
            if (Action.equals(SAVE) || Action.equals(UPDATE))
            {
                jsonObject.put("MID", mem_id);
                jsonObject.put("Review", et_review.getText().toString());
                jsonObject.put("Values", gv_ja_value.toString());
                jsonObject.put("ADate", et_date.getText().toString());
                gv_pdialog.setTitle("Saving Assessment");
            }
            else if (Action.equals(FETCH))
            {
                jsonObject.put("Assess_id", Assess_id);
                gv_pdialog.setTitle("Fetching Required Details");
                // Keeps the stored date of an existing assessment fixed while it is edited.
                et_date.setEnabled(false);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The dialog was made non-cancelable, so the screen stays blocked until getArray dismisses
        // it.
        gv_pdialog.show();
        con.execute(jsonObject);
    }

    /**
     * Walks the view tree depth first and blanks the EditText inside every TextInputLayout. Labels
     * keep their text, and recursion enters only ViewGroups that have children.
     */
    private void clearForm(ViewGroup group)
    {
        for (int i = 0, count = group.getChildCount(); i < count; ++i)
        {
            View view = group.getChildAt(i);
            if (view instanceof TextInputLayout)
            {
                ((TextInputLayout) view).getEditText().setText("");
            }

            if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0))
                clearForm((ViewGroup) view);
        }
    }

    /**
     * Handles every server reply. Element 0 is either "404", which is ignored, or the request tag,
     * and the layout of the remaining elements depends on that tag.
     */
    @Override
    public void getArray(JSONArray jsonArray)
    {
        // Dismissed before any parsing, so the dialog also closes on a 404 reply or a
        // JSONException.
        gv_pdialog.dismiss();
        try
        {
            if (!jsonArray.getString(0).equals("404"))
            {
                switch (jsonArray.getString(0))
                {
                    // In a Load reply, element 0 is the tag and each later element is one
                    // assessment type name, so rows are built from index 1.
                    case LOAD:
                        gv_assess_type = jsonArray;
                        // view ids: row * 100, +11/+12 for the rating/comment fields, +21/+22 for their layouts
                        for (int i = 1; i < jsonArray.length(); i++)
                        {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            TextView lv_tv_weight = new TextView(getActivity());
                            lv_tv_weight.setLayoutParams(params);
                            lv_tv_weight.setText(jsonArray.getString(i));
                            ll_layout.addView(lv_tv_weight);
                            // Label ids end in 0, so row 3 gets 300; saving and the Fetch fill-in
                            // read id % 10 as the role and id / 100 as the row.
                            lv_tv_weight.setId(((i * 100) + 00 + 0));

                            EditText lv_et_rating = new EditText(getActivity());
                            lv_et_rating.setLayoutParams(params);
                            TextInputLayout lv_til_rating = new TextInputLayout(getActivity());
                            lv_til_rating.addView(lv_et_rating);
                            lv_til_rating.setHint("Rating");
                            ll_layout.addView(lv_til_rating);
                            // The rating field's id ends in 11 and its layout's in 21, giving 311
                            // and 321 for row 3; only the layout is a direct child of ll_layout,
                            // so it carries unit digit 1.
                            lv_et_rating.setId(((i * 100) + 10 + 1));
                            lv_til_rating.setId(((i * 100) + 20 + 1));

                            EditText lv_et_comment = new EditText(getActivity());
                            lv_et_comment.setLayoutParams(params);
                            TextInputLayout lv_til_comment = new TextInputLayout(getActivity());
                            lv_til_comment.addView(lv_et_comment);
                            lv_til_comment.setHint("Comment");
                            ll_layout.addView(lv_til_comment);
                            // The comment field and its layout end in 12 and 22, giving 312 and
                            // 322 for row 3; the layout carries unit digit 2.
                            lv_et_comment.setId(((i * 100) + 10 + 2));
                            lv_til_comment.setId(((i * 100) + 20 + 2));

                            new TextFilter();
                            TextFilter.textfilter(lv_et_rating, true, false, 5, false, true, "");
                            lv_et_rating.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            TextFilter.textfilter(lv_et_comment, true, true, 150, false, true, ",.");
                            lv_et_comment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);


                        }
                        break;
                    // Save and Update replies share this handling: element 1 is the status, and
                    // element 2 is the message shown on success.
                    case SAVE:
                    case UPDATE:
                        switch (jsonArray.getString(1))
                        {
                            case "0"://failed

                                Toast.makeText(getActivity(), "Error Saving Data", Toast.LENGTH_SHORT).show();
                                break;
                            case "1"://success
                                Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                                break;
                            // Status 2 is handled like 1, showing the server's message and closing
                            // the activity; any other status does nothing.
                            case "2":
                                Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                                break;
                        }
                        break;

                    // In a Fetch reply, element 1 is the array of type names and element 2 the
                    // stored record, whose index 1 is the date, 2 the per-type values and 3 the
                    // review.
                    case FETCH:

                        // Rows are numbered from 0 here because the names sit in their own array,
                        // so the first label's id is 0 and its fields are 11 and 12.
                        for (int i = 0; i < jsonArray.getJSONArray(1).length(); i++)
                        {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            TextView lv_tv_weight = new TextView(getActivity());
                            lv_tv_weight.setLayoutParams(params);
                            lv_tv_weight.setText(jsonArray.getJSONArray(1).getString(i));
                            ll_layout.addView(lv_tv_weight);
                            lv_tv_weight.setId(((i * 100) + 00 + 0));

                            EditText lv_et_rating = new EditText(getActivity());
                            lv_et_rating.setLayoutParams(params);
                            TextInputLayout lv_til_rating = new TextInputLayout(getActivity());
                            lv_til_rating.addView(lv_et_rating);
                            lv_til_rating.setHint("Rating");
                            ll_layout.addView(lv_til_rating);
                            lv_et_rating.setId(((i * 100) + 10 + 1));
                            lv_til_rating.setId(((i * 100) + 20 + 1));

                            EditText lv_et_comment = new EditText(getActivity());
                            lv_et_comment.setLayoutParams(params);
                            TextInputLayout lv_til_comment = new TextInputLayout(getActivity());
                            lv_til_comment.addView(lv_et_comment);
                            lv_til_comment.setHint("Comment");
                            ll_layout.addView(lv_til_comment);
                            lv_et_comment.setId(((i * 100) + 10 + 2));
                            lv_til_comment.setId(((i * 100) + 20 + 2));

                            new TextFilter();
                            TextFilter.textfilter(lv_et_rating, true, false, 5, false, true, "");
                            lv_et_rating.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            TextFilter.textfilter(lv_et_comment, true, true, 150, false, true, ",.");
                            lv_et_comment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        }
                        // Each entry is [type name, rating, comment].
                        JSONArray values = jsonArray.getJSONArray(2).getJSONArray(2);
                        // Only label children (unit 0) are matched; the row taken from a label's
                        // id finds its rating and comment EditTexts, e.g. label 200 leads to 211
                        // and 212.
                        for (int i = 0, count = ll_layout.getChildCount(); i < count; i++)
                        {
                            int unit=(ll_layout.getChildAt(i).getId() % 10);
                            Log.e("getId",ll_layout.getChildAt(i).getId()+"");
                            int position=(ll_layout.getChildAt(i).getId()/100);
                            Log.e("unit",unit+"");
                            if (unit == 0)
                            {
                                String type= ((TextView) ll_layout.getChildAt(i)).getText().toString();
                                Log.e("type",type.toString());
                                Log.e("values",values.toString());
                                for (int p = 0; p < values.length(); p++)
                                {
                                   // Matching uses the exact label text, so a stored entry named
                                   // unlike every current type is not shown, and when names repeat
                                   // the last matching entry wins.
                                   if (type.equals(values.getJSONArray(p).getString(0)))
                                   {
                                       Log.e("values",values.getJSONArray(p).getString(0));
                                       ((EditText) ll_layout.findViewById((position* 100) + 10 + 1)).setText(values.getJSONArray(p).getString(1));
                                       Log.e("value",values.getJSONArray(p).getString(1));
                                       ((EditText) ll_layout.findViewById((position* 100) + 10 + 2)).setText(values.getJSONArray(p).getString(2));
                                       Log.e("value",values.getJSONArray(p).getString(2));
                                    }
                                }
                            }
                        }
                        // Replaces the starting date and empty review with the stored ones.
                        et_date.setText(jsonArray.getJSONArray(2).getString(1));
                        Log.e("date",jsonArray.getJSONArray(2).getString(1));
                        et_review.setText(jsonArray.getJSONArray(2).getString(3));
                        Log.e("review",jsonArray.getJSONArray(2).getString(3));
                        break;
                    }
                }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Adds the save and cancel items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_form_save_cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case R.id.menu_save:
                // Save needs at least one filled rating or comment; the keyboard is then hidden
                // and only Yes in the confirmation calls saving.
                if (validate())
                {
                    View view =  getActivity().getCurrentFocus();
                    if (view != null)
                    {
                        InputMethodManager imm = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Do you want to save this details?");

                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            try
                            {
                                saving();
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });

                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    });

                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else
                    {
                    Toast.makeText(getActivity(), "Please Fill Details", Toast.LENGTH_SHORT).show();
                }
                break;
            // The cancel prompt appears only when some view holds focus; with no focused view the
            // item does nothing. YES blanks the generated fields and those under gv_layout, but
            // keeps the labels and leaves the screen open.
            case R.id.menu_cancel:
                View view = getActivity().getCurrentFocus();
                if (view != null)
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Discard changes?");

                    alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            clearForm(ll_layout);
                            clearForm(gv_layout);
                        }
                    });
                    alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                break;
        }
        // Both handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Turns ll_layout's children into gv_ja_value, one [label, rating, comment] array per row,
     * then sends Update if the fragment was opened for Update and Save otherwise. Each pass reads
     * three children by advancing i twice inside the body and once in the loop header, relying on
     * getArray adding exactly three views per row. With rows A and B it yields
     * [["A","4","good"],["B","",""]].
     */
    private void saving() throws JSONException
    {
        View view; JSONArray lv_ja_value;
        int unit;
        // start each save from an empty value list
        gv_ja_value = new JSONArray();
        // children come in groups of three: label, rating layout, comment layout
        for (int i = 0, count = ll_layout.getChildCount(); i < count; i++)
        {
            lv_ja_value = new JSONArray();
            String value = "";
            view = ll_layout.getChildAt(i);
            // Unit digit 1 or 2 marks a rating or comment layout and 0 marks a label; each branch
            // reads the text at that position, so values land in child order.
            unit = view.getId() % 10;
            if (unit == 2)
            {
                value = ((TextInputLayout) view).getEditText().getText().toString();
            }
            else if (unit == 1)
            {
                value = ((TextInputLayout) view).getEditText().getText().toString();
            }
            else if (unit == 0)
            {
                value = ((TextView) view).getText().toString();
            }
            lv_ja_value.put(value);
            i++;
            view = ll_layout.getChildAt(i);
            unit = view.getId() % 10;
            if (unit == 2)
            {
                value = ((TextInputLayout) view).getEditText().getText().toString();
            }
            else if (unit == 1)
            {
                value = ((TextInputLayout) view).getEditText().getText().toString();
            }
            else if (unit == 0)
            {
                value = ((TextView) view).getText().toString();
            }
            lv_ja_value.put(value);
            i++;
            view = ll_layout.getChildAt(i);
            unit = view.getId() % 10;
            if (unit == 2)
            {
                value = ((TextInputLayout) view).getEditText().getText().toString();
            }
            else if (unit == 1)
            {
                value = ((TextInputLayout) view).getEditText().getText().toString();
            }
            else if (unit == 0)
            {
                value = ((TextView) view).getText().toString();
            }
            lv_ja_value.put(value);
            gv_ja_value.put(lv_ja_value);
        }
        Log.e("Assess", gv_ja_value.toString());
        if (type.equals(UPDATE))
        {
            connectServer(UPDATE);
        }
        else
        {
            connectServer(SAVE);
        }
    }
    /**
     * Returns true when at least one rating or comment field holds text. Labels are skipped, so a
     * form with no generated rows or only empty fields gives false.
     */
    private boolean validate()
    {
        boolean check = false;
        View view;
        int unit;
        for (int i = 0, count = ll_layout.getChildCount(); i < count; i++)
        {
            view = ll_layout.getChildAt(i);
            unit = view.getId() % 10;
            if (view instanceof TextInputLayout)
            {
                if (!((TextInputLayout) view).getEditText().getText().toString().isEmpty())
                {
                    check = true;
                }
            }
        }
        return check;
    }

}
