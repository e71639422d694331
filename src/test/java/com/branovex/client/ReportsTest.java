/*
 * Checks the reporting side of the app against ClubServer data: batch attendance punching, the
 * balance charts of the Reports fragment, the overall PDF report and batch SMS. Most tests first
 * place a yoga order with yogaOrder and an amount paid. They then open a screen and compare what
 * it shows, or what the server stored, with that order. The helper generate opens Reports on a
 * base screen, chooses a report type and a branch, and presses generate. The tests then find the
 * PieChartActivity and Bar_Chart child fragments and read their chart data.
 */
package com.branovex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TextInputLayout;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.branovex.server.ClubServer;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Test;

/** Batch attendance, the reports and their charts, the overall PDF and batch SMS. */
public class ReportsTest extends AppTest {

    @Test
    public void batchAttendancePunchesTheTickedMembersOfTheBatch() throws Exception {
        startApp();
        // The order is fully paid with 3000, and it puts member 101 into the batch whose slot is
        // checked below.
        yogaOrder("3000");
        activity_child lv_screen = child("Type", "Batch Attendance");
        // The date is tomorrow's: the stored Date is asserted as now plus one day.
        type(lv_screen, R.id.til_date, today(1));
        settle();
        lv_screen.findViewById(R.id.bt_generate).performClick();
        settle();
        LinearLayout lv_members = (LinearLayout) lv_screen.findViewById(R.id.ll_member);
        assertEquals("1 - Ravi Kumar", ((CheckBox) lv_members.getChildAt(1)).getText().toString());
        // Select All ticks every member; it is no member itself.
        ((CheckBox) lv_members.getChildAt(0)).setChecked(true);
        lv_screen.findViewById(R.id.bt_punch_attendance).performClick();
        confirm();
        // The first attendance row carries the member code, the typed date and the batch slot.
        assertEquals("101", ClubServer.table("attendance").getJSONObject(0).getString("Code"));
        assertEquals(java.time.LocalDate.now().plusDays(1).toString(), ClubServer.table("attendance").getJSONObject(0).getString("Date"));
        assertEquals("06:00-07:00", ClubServer.table("attendance").getJSONObject(0).getString("Slot"));
        assertTrue(lv_screen.isFinishing());
    }

    /**
     * Opens Reports from the base menu, picks the spinner entry at type and ticks the branch
     * checkbox at index branch, then generates. settle runs after each step that posts work, so
     * the branch list exists before it is ticked and the charts are built before the fragment is
     * returned.
     */
    Reports generate(base screen, int type, int branch) {
        screen.open_menu("Reports");
        settle();
        Reports lv_reports = (Reports) screen.getSupportFragmentManager().findFragmentById(R.id.fl_base_layout);
        ((Spinner) screen.findViewById(R.id.sp_type)).setSelection(type);
        settle();
        ((CheckBox) ((LinearLayout) screen.findViewById(R.id.ll_branch)).getChildAt(branch)).setChecked(true);
        screen.findViewById(R.id.bt_generate).performClick();
        settle();
        return lv_reports;
    }

    @Test
    public void balanceReportChartsHoldTheStoredPaymentsAndBalances() throws Exception {
        startApp();
        yogaOrder("1000");
        base lv_base = new BaseMenuTest().startBaseFor(this);
        // Type 1 with branch index 0 gives the balance report used for both charts.
        Reports lv_reports = generate(lv_base, 1, 0);
        PieChart lv_pie = (PieChart) find(lv_reports.getChildFragmentManager(), PieChartActivity.class).getView().findViewById(R.id.chart1);
        assertEquals("[Balance, Paid]", lv_pie.getData().getXVals().toString());
        PieDataSet lv_slices = lv_pie.getData().getDataSets().get(0);
        // The order of 3000 with 1000 paid leaves a balance slice of 2000 and a paid slice of
        // 1000, in that order.
        assertEquals(2000f, lv_slices.getYVals().get(0).getVal(), 0);
        assertEquals(1000f, lv_slices.getYVals().get(1).getVal(), 0);
        BarChart lv_bars = (BarChart) find(lv_reports.getChildFragmentManager(), Bar_Chart.class).getView().findViewById(R.id.chart);
        // Data set 1 of the bar chart is the paid series, and its first bar is the 1000 paid.
        assertEquals("Paid", ((BarDataSet) lv_bars.getData().getDataSets().get(1)).getLabel());
        assertEquals(1000f, ((BarDataSet) lv_bars.getData().getDataSets().get(1)).getYVals().get(0).getVal(), 0);
    }

    @Test
    public void reportsCountOnlyThePeriodAndTheChosenBranches() throws Exception {
        startApp();
        yogaOrder("1000");
        // The Branch Save request adds North Branch straight on the server, so it has no order.
        post("{\"Type\":\"Branch\",\"SubType\":\"Save\",\"AID\":\"1\",\"Branch\":\"1\",\"name\":\"North Branch\"}");
        base lv_base = new BaseMenuTest().startBaseFor(this);
        // Only the North branch, which has no order.
        Reports lv_reports = generate(lv_base, 1, 2);
        PieChart lv_pie = (PieChart) find(lv_reports.getChildFragmentManager(), PieChartActivity.class).getView().findViewById(R.id.chart1);
        assertEquals(0, lv_pie.getData().getXVals().size());

        // The edit menu item reopens the filter form so a new period and branch can be chosen.
        lv_reports.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_edit));
        ((TextInputLayout) lv_base.findViewById(R.id.til_from_date)).getEditText().setText(today(1));
        ((TextInputLayout) lv_base.findViewById(R.id.til_to_date)).getEditText().setText(today(2));
        ((CheckBox) ((LinearLayout) lv_base.findViewById(R.id.ll_branch)).getChildAt(0)).setChecked(true);
        lv_base.findViewById(R.id.bt_generate).performClick();
        settle();
        lv_pie = (PieChart) find(lv_reports.getChildFragmentManager(), PieChartActivity.class).getView().findViewById(R.id.chart1);
        assertEquals(0, lv_pie.getData().getXVals().size());
    }

    @Test
    public void overallReportLoadsTheUsersPdf() throws Exception {
        logIn();
        yogaOrder("1000");
        // An expense of 250 dated today is posted for branch 1 so the PDF has an expense figure.
        post(new org.json.JSONObject().put("Type", "Expense").put("Filter", "Save").put("AID", "1").put("Branch", "1")
                .put("Data", new org.json.JSONObject().put("amount", "250").put("reason", "Mats").put("date", today(0)).toString()).toString());
        activity_child lv_screen = child("Type", "Overall_pdf");
        String lv_url = shadowOf((WebView) lv_screen.findViewById(R.id.webView)).getLastLoadedUrl();
        String lv_report = app.getString(R.string.report_url) + "1";
        // The WebView loads a viewer address that ends with url= and the report address with the
        // ID "1" appended.
        assertTrue(lv_url, lv_url.endsWith("url=" + lv_report));
        // The same report address is then fetched directly; it must answer with a PDF.
        java.net.URLConnection lv_conn = new java.net.URL(lv_report).openConnection();
        assertEquals("application/pdf", lv_conn.getContentType());
        try (org.apache.pdfbox.pdmodel.PDDocument lv_pdf = org.apache.pdfbox.Loader.loadPDF(lv_conn.getInputStream().readAllBytes())) {
            String lv_text = new org.apache.pdfbox.text.PDFTextStripper().getText(lv_pdf);
            // The figures follow from the order: 3000 ordered, 1000 paid, 3000 - 1000 = 2000 due,
            // and the 250 expense posted above.
            for (String lv_figure : new String[]{"Members: 2", "Orders: 1, Rs. 3000", "Paid: Rs. 1000", "Due: Rs. 2000", "Expenses: Rs. 250"}) {
                assertTrue(lv_text, lv_text.contains(lv_figure));
            }
        }
    }

    @Test
    public void batchSmsIsSentToTheMembersOfTheBatch() throws Exception {
        startApp();
        yogaOrder("3000");
        activity_child lv_screen = child("Type", "Batch_SMS");
        LinearLayout lv_members = (LinearLayout) lv_screen.findViewById(R.id.ll_member_list);
        assertTrue(((CheckBox) lv_members.getChildAt(0)).getText().toString().contains("101 - Ravi Kumar"));
        // With no member ticked, the batch's members get nothing.
        ((CheckBox) lv_members.getChildAt(0)).setChecked(false);
        menu(find(lv_screen.getSupportFragmentManager(), fragment_send_sms.class), R.id.til_from_time, R.id.menu_save);
        confirm();
        // An SMS with no one ticked leaves the sms_sent table empty.
        assertEquals(0, ClubServer.table("sms_sent").length());
        ((CheckBox) lv_members.getChildAt(0)).setChecked(true);
        menu(find(lv_screen.getSupportFragmentManager(), fragment_send_sms.class), R.id.til_from_time, R.id.menu_save);
        confirm();
        assertEquals("9800000101", ClubServer.table("sms_sent").getJSONObject(0).getString("Mobile"));
        // The text is built from the session times, the trainer and the branch name; the asserted
        // string has the same time as both start and end.
        assertEquals("Special session today from 11:00 to 11:00 with Club Admin. - Main Branch Fitness Club",
                ClubServer.table("sms_sent").getJSONObject(0).getString("Text"));
        tap(lv_screen.findViewById(R.id.rb_package));
        // Choosing the package filter changes the filter label to "Package Name".
        assertEquals("Package Name", ((TextView) lv_screen.findViewById(R.id.tv_filter)).getText().toString());
        tap(lv_screen.findViewById(R.id.rb_all));
        menu(find(lv_screen.getSupportFragmentManager(), fragment_send_sms.class), R.id.til_from_time, R.id.menu_save);
        confirm();
        // Under "All", one SMS goes to each member row, added to the single message sent before.
        assertEquals(1 + ClubServer.table("members").length(), ClubServer.table("sms_sent").length());
    }
}
