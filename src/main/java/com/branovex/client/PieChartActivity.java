/*
 * Shows a pie chart of figures fetched from the server inside a fragment. newInstance packs a JSON
 * request into the arguments, and onCreateView unpacks it and looks up the chart view.
 * connectServer then adds session fields, shows a progress dialog and sends the request through
 * JSON_DATA with this fragment as delegate. The reply comes back in getArray, which closes the
 * dialog and passes the array to data_create for styling and to setData for the slices. In the
 * reply, element 0 is checked for the failure marker, element 2 holds slice labels and element 3
 * their integer values.
 */
package com.branovex.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PieChartActivity extends Fragment implements JSONParser {

    /**
     * Argument key under which newInstance stores the request JSON as a string, since a Bundle
     * cannot hold a JSONObject.
     */
    public static final String DATA = "Data";

    private PieChart mChart;
    RelativeLayout mainLayout;
    JSONObject gv_jo_send = new JSONObject();
    JSONArray jsonArray;
    ProgressDialog gv_pdialog;

    public static PieChartActivity newInstance(JSONObject data) {
        PieChartActivity fragment = new PieChartActivity();
        Bundle args = new Bundle();
        args.putString(DATA, data.toString());
        fragment.setArguments(args);
        return fragment;
    }//newInstance

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

//	        Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_pie_chart, container, false);

        setHasOptionsMenu(true);

        try {
            // If the argument is missing or not valid JSON, the exception is only printed and
            // gv_jo_send keeps its initial empty object, so the request still goes out with just
            // the session fields.
            gv_jo_send = new JSONObject(getArguments().getString(DATA, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Must run before connectServer, because the reply handler draws on mChart.
        initialize(view);
        connectServer();


        return view;
    }

    private void connectServer() {
        gv_pdialog = new ProgressDialog(getActivity());
        gv_pdialog.setMessage("Please Wait...");
        gv_pdialog.setCancelable(false);
        JSON_DATA con = new JSON_DATA(getActivity());
        con.delegate = this;

        // Math.random is in [0,1), so this gives 0 to 100 and in practice 1 to 100; for example,
        // 0.423 gives ceil(42.3) = 43.
        int random = (int) (Math.ceil(Math.random() * 100));
        notification_generator notify = new notification_generator();
        int notify_data = notify.notification(random);
        SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);

        try {
            // put replaces any key of the same name already in the argument JSON, so these values
            // win over the caller's.
            gv_jo_send.put("Random", random+"");
            gv_jo_send.put("notify_type", notify_data+"");
            // AID and Branch come from the login preferences and default to "0" when no login has
            // been stored.
            gv_jo_send.put("AID", prf.getString("AID", "0"));
            gv_jo_send.put("Branch", prf.getString("Branch", "0"));
            gv_jo_send.put("Format", "Pie");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is not cancelable, so it stays until getArray or onDestroyView dismisses it.
        gv_pdialog.show();
        con.execute(gv_jo_send);
    }

    /**
     * Builds one slice per label: entry i takes its value from element 3 at index i and its x
     * index i, matched to label i of element 2. count comes from the label array, so element 3
     * needs at least that many integers, or getInt throws and no data is set.
     */
    private void setData(int count, JSONArray lv_json) throws JSONException {

        ArrayList<Entry> entries = new ArrayList<Entry>();

        for (int i = 0; i < count; i++) {
               entries.add(new Entry(lv_json.getJSONArray(3).getInt(i),i));
        }

        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i <lv_json.getJSONArray(2).length(); i++) {
            xVals.add(lv_json.getJSONArray(2).getString(i));
        }

        PieDataSet dataSet = new PieDataSet(entries,"");
        dataSet.setSelectionShift(5f);

        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        // The data set picks colors from this list by index modulo its size, so slices beyond its
        // length start again from the first color.
        dataSet.setColors(colors);

        PieData data = new PieData(xVals,dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        mChart.setData(data);

        mChart.highlightValues(null);

        mChart.invalidate();
    }

    private void initialize(View view) {

        mChart = (PieChart) view.findViewById(R.id.chart1);
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);

    }//initialize

    /**
     * Styles the chart, then fills it. A reply with an empty label array still reaches setData
     * with count 0, which leaves the chart empty under the "NO data Found" text.
     */
    public void data_create(JSONArray lv_json){

        mChart.setDescription("");

        mChart.setExtraOffsets(5, 10, 5, 5);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setPadding(700,700,700,700);
        mChart.setHoleRadius(52f);
        mChart.setTransparentCircleRadius(55f);
        try {
            if (lv_json.getJSONArray(2).length()==0){
                mChart.setCenterText("NO data Found");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mChart.setRotationAngle(0);

        mChart.setRotationEnabled(true);
        mChart .setHighlightPerTapEnabled(true);

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });

        try {
            setData(lv_json.getJSONArray(2).length(),lv_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Slices grow in over 1400 ms after the data is set.
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        l.setXEntrySpace(0f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        l.setTextSize(12f);

    }//data_create

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog goes with the screen, though the reply may still be on its way.
        if (gv_pdialog != null) gv_pdialog.dismiss();
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        // Dismissed before the activity check, so the dialog closes even when the view is being
        // torn down.
        gv_pdialog.dismiss();
        // A reply that arrives after the screen has gone has no screen to show it.
        if (getActivity() == null) return;
        try {
            // "404" in element 0 marks a failed request; any other first element counts as chart
            // data.
            if(!jsonArray.getString(0).equals("404")){
                data_create(jsonArray);
            }
            else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
