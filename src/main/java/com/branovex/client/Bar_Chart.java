/*
 * Fetches chart data from a server and draws it as a grouped bar chart inside a fragment.
 * newInstance stores the request JSON as a string argument, and onCreateView parses it back, finds
 * the chart views and then calls connectServer. connectServer adds a random number, a notification
 * type, the stored login values and the format "Bar", shows a non-cancelable progress dialog and
 * starts a JSON_DATA request with this fragment as its delegate. The reply comes back through
 * getArray, which dismisses the dialog and hands the array to dataset unless its first element is
 * "404".
 */
package com.branovex.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bar_Chart extends Fragment implements JSONParser {
    /**
     * Request body; it starts empty, is filled from the arguments in onCreateView, and
     * connectServer adds its extra fields to the same object.
     */
    JSONObject gv_jo_send = new JSONObject();
    private Typeface tf;
    public static final String DATA = "Data";
    RelativeLayout mainLayout;
    private BarChart mChart;
    private SeekBar mSeekBarX;
    private SeekBar mSeekBarY;
    private TextView tvX;
    private TextView tvY;

    public static Bar_Chart newInstance(JSONObject Data) {
        Bar_Chart fragment = new Bar_Chart();
        Bundle args = new Bundle();
        // A Bundle cannot hold a JSONObject, so the object travels as its string form and is
        // parsed again in onCreateView.
        args.putString(DATA, Data.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bar_chart, container, false);
        try {
            // With no argument the default "" fails to parse, the exception is caught, and
            // gv_jo_send stays empty, so only the fields connectServer adds are sent.
            gv_jo_send = new JSONObject(getArguments().getString(DATA,""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The chart must be found before the request starts, because the reply is drawn into
        // mChart.
        initialize(rootView);
        connectServer();
        return rootView;
    }

    /**
     * Shown in connectServer and dismissed by getArray or onDestroyView, whichever comes first.
     */
    ProgressDialog gv_pdialog;
    private void connectServer() {
        gv_pdialog = new ProgressDialog(getActivity());
        gv_pdialog.setMessage("Please Wait...");
        gv_pdialog.setCancelable(false);

        JSON_DATA con = new JSON_DATA(getActivity());
        // Setting the delegate makes JSON_DATA deliver its reply to getArray on this fragment.
        con.delegate = this;
        // Math.random is in [0, 1), so after scaling and rounding up the value lies between 0 and
        // 100.
        int random = (int)Math.ceil(Math.random()* 100);
        notification_generator notify = new notification_generator();
        int notify_data = notify.notification(random);
        // AID and Branch are sent as "0" when they are not stored in these preferences.
        SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        try {
            gv_jo_send.put("Random", "" + random);
            gv_jo_send.put("notify_type", "" + notify_data);
            gv_jo_send.put("AID", prf.getString("AID", "0"));
            gv_jo_send.put("Branch", prf.getString("Branch", "0"));
            gv_jo_send.put("Format", "Bar");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        gv_pdialog.show();
        con.execute(gv_jo_send);
    }



    private void initialize(View rootView) {
        mChart = (BarChart) rootView.findViewById(R.id.chart);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
    }


    /**
     * Reads index 2 of the reply as the list of series names and index 3 as the rows, each row
     * holding a date string at 0 and an array of values, one per series, at 1.
     */
    public void dataset(JSONArray lv_json) throws JSONException {
        mChart.setDescription("");

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setYOffset(0f);
        l.setYEntrySpace(0f);
        l.setTextSize(8f);

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setDrawGridLines(false);
        leftAxis.setSpaceTop(30f);
        leftAxis.setAxisMinValue(0f);

        mChart.getAxisRight().setEnabled(false);
        float barwidth = 1f;
        // With several series the width is shared out, for example 3 series give 0.96 / 3 - 0.02 =
        // 0.30; a single series keeps 1.
        if(lv_json.getJSONArray(2).length()>1)
            barwidth = (float) (0.96 / (lv_json.getJSONArray(2).length()) - 0.02);
        Log.e("bar width",String.valueOf(barwidth));

        ArrayList<String> xVals = new ArrayList<String>();
        Date date = null;
        // Dates arrive as yyyy-MM-dd and are shown as dd/MM, so day 7 of month 3 becomes the label
        // 07/03.
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd");
        for(int z = 0; z < lv_json.getJSONArray(3).length();z++) {
            try {
                // A date that fails to parse is shown as it came, so each row keeps its label at
                // its row index below.
                date = formatter.parse(lv_json.getJSONArray(3).getJSONArray(z).getString(0));
                String format = "dd/MM";
                java.text.SimpleDateFormat formatterOut = new java.text.SimpleDateFormat(format);
                xVals.add(formatterOut.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                xVals.add(lv_json.getJSONArray(3).getJSONArray(z).getString(0));
            }
        }
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals3 = new ArrayList<BarEntry>();

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        float mult = 2000;
        // One data set per series name; entry i takes the value at position type in row i, so its
        // x index lines up with label i in xVals.
        for(int type = 0; type < lv_json.getJSONArray(2).length(); type++) {
            ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
            for (int i = 0; i < lv_json.getJSONArray(3).length(); i++) {
                yVals1.add(new BarEntry(lv_json.getJSONArray(3).getJSONArray(i).getJSONArray(1).getInt(type), i));
            }
            BarDataSet set1 = new BarDataSet(yVals1, lv_json.getJSONArray(2).getString(type));

            // Colors are picked by index range: 0 to 4 read COLORFUL_COLORS directly, while 6 to
            // 9, 11 to 14 and 16 to 19 count down from the top of their range, so type 7 reads
            // JOYFUL_COLORS[3]. Indexes 5, 10, 15 and 20 or more match no branch and keep the data
            // set's default color.
            if (type < 5) {
                set1.setColors(new int[]{ColorTemplate.COLORFUL_COLORS[type]});
            }
            if (type > 5 && type < 10) {
                set1.setColors(new int[]{ColorTemplate.JOYFUL_COLORS[10 - type]});
            }
            if (type > 10 && type < 15) {
                set1.setColors(new int[]{ColorTemplate.PASTEL_COLORS[15 - type]});
            }
            if (type > 15 && type < 20) {
                set1.setColors(new int[]{ColorTemplate.LIBERTY_COLORS[20 - type]});
            }

            dataSets.add(set1);
        }


        for (int i = 0; i < 10; i++) {
            float val = (float) (Math.random() * mult) + 3f;
            yVals2.add(new BarEntry(val, i));
        }

        for (int i = 0; i < 10; i++) {
            float val = (float) (Math.random() * mult) + 3f;
            yVals3.add(new BarEntry(val, i));
        }

        BarDataSet set2 = new BarDataSet(yVals2, "Company B");
        set2.setColor(Color.rgb(164, 228, 251));

        BarDataSet set3 = new BarDataSet(yVals3, "Company C");
        set3.setColor(Color.rgb(242, 247, 158));

        // Only the series built from the reply go into the chart data; each group of bars sits
        // next to the row labels in xVals.
        BarData data = new BarData(xVals, dataSets);
        data.setGroupSpace(80f);
        data.setValueTypeface(tf);
        // Setting the data replaces whatever the chart showed before, and invalidate then redraws
        // it.
        mChart.setData(data);



        mChart.invalidate();
        mChart.getXAxis().setAxisMinValue(0f);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog goes with the screen, though the reply may still be on its way.
        if (gv_pdialog != null) gv_pdialog.dismiss();
    }

    /**
     * Called by JSON_DATA when the request finishes.
     */
    @Override
    public void getArray(JSONArray jsonArray) {
        gv_pdialog.dismiss();
        // A reply that arrives after the screen has gone has no screen to show it.
        if (getActivity() == null) return;
        try {
            // A first element of "404" marks a failed request, which is reported to the user as no
            // connection.
            if (!jsonArray.getString(0).equals("404")) {
                dataset(jsonArray);
            }
            else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A reply that lacks the expected arrays throws here, and nothing is drawn.
            e.printStackTrace();
        }
    }
}
