package com.branovex.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Lists the rows it is given, each [id, text, …]. As "Overview" (members and enquiries) a row
 * opens its MemberSummary; for the other types a row opens its form in activity_child with Action
 * "Update" and the row's id (a batch row opens nothing), and the add action opens the empty form. It is also the target of
 * the dialog forms that activity_child hosts, and closes their screen when they are done.
 */
public class fragment_list extends Fragment {
    public static final int REQUEST_FORM = 30;
    GridView gv_list;
    JSONArray gv_rows;
    String gv_type;

    public static fragment_list newInstance(int position, String data, String type, String date) {
        fragment_list fragment = new fragment_list();
        Bundle args = new Bundle();
        args.putInt("Position", position);
        args.putString("Data", data);
        args.putString("Type", type);
        args.putString("Date", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gv_type = getArguments().getString("Type");
        // Only the lists in base have an add action; Overview and the dialog hosts do not.
        setHasOptionsMenu(getActivity() instanceof base);
        try {
            gv_rows = new JSONArray(getArguments().getString("Data", "[]"));
        } catch (JSONException e) {
            gv_rows = new JSONArray();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lv_rootview = inflater.inflate(R.layout.fragment_list, container, false);
        lv_rootview.findViewById(R.id.pb_frag_list).setVisibility(View.GONE);
        gv_list = (GridView) lv_rootview.findViewById(R.id.gv_View);
        ArrayList<String> lv_texts = new ArrayList<>();
        for (int i = 0; i < gv_rows.length(); i++) {
            JSONArray lv_row = gv_rows.optJSONArray(i);
            lv_texts.add(lv_row.optString(0) + " - " + lv_row.optString(1));
        }
        gv_list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lv_texts));
        gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open_row(gv_rows.optJSONArray(position));
            }
        });
        return lv_rootview;
    }

    void open_row(JSONArray row) {
        // AddBatchFragment has no edit mode, so a batch row opens nothing.
        if (gv_type.equals("BatchList")) return;
        Intent lv_intent = new Intent(getActivity(), activity_child.class);
        Bundle lv_bundle = new Bundle();
        if (gv_type.equals("Overview")) {
            lv_bundle.putString("Type", "MemberSummary");
            lv_bundle.putString("Code", row.optString(0));
            lv_bundle.putString("Name", row.optString(1));
            lv_bundle.putString("MType", row.optString(2));
            lv_bundle.putString("Image", row.optString(3));
        } else if (gv_type.equals("PackageList")) {
            lv_bundle.putString("Type", "Edit_Package");
            lv_bundle.putString("Param1", "Update");
            lv_bundle.putString("Param2", row.optString(0));
        } else {
            lv_bundle.putString("Type", gv_type);
            lv_bundle.putString("Action", "Update");
            lv_bundle.putString("ID", row.optString(0));
        }
        lv_intent.putExtras(lv_bundle);
        getActivity().startActivityForResult(lv_intent, REQUEST_FORM);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            Intent lv_intent = new Intent(getActivity(), activity_child.class);
            lv_intent.putExtra("Type", gv_type);
            lv_intent.putExtra("Action", "Add");
            getActivity().startActivityForResult(lv_intent, REQUEST_FORM);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A dialog form hosted by activity_child is done: its screen closes with the form's result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity().setResult(resultCode);
        getActivity().finish();
    }
}
