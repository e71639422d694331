/*
 * Drives one screen that creates or updates a member or inquiry record held on a server.
 * onCreateView binds every view and fills the spinners from the local database. Then, guided by
 * the MType and Update arguments, it either requests the stored record or wires live duplicate
 * checks for the mobile and the code. Requests go out through JSON_DATA with this fragment as
 * delegate, and getArray routes each reply by its first element. A photo that is taken or picked
 * is previewed, scaled and saved locally, and its file name travels with the save request.
 */
package com.branovex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.Auth;
import com.branovex.client.Library.CustomDatePicker;
import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;
import com.branovex.lazy_load.ImageLoader;
import com.branovex.lazy_load.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JSONParser so it can be the delegate of each JSON_DATA request, with getArray
 * receiving the replies. Fields prefixed gv_ hold views and state shared by the lifecycle
 * callbacks, the listeners and the reply handler.
 */
public class fragment_member_form extends Fragment implements JSONParser {
    View gv_rootView;
    TextInputLayout gv_til_member_code, gv_til_anniversary, gv_til_firstname, gv_til_middlename, gv_til_lastname;
    TextInputLayout gv_til_mobile1, gv_til_mobile2, gv_til_phone, gv_til_email;
    TextInputLayout gv_til_height, gv_til_weight, gv_til_emergency_cont_name, gv_til_emergency_phone, gv_til_doi;
    TextInputLayout gv_til_addr1, gv_til_addr2, gv_til_addr3, gv_til_city, gv_til_pincode,gv_til_birthday;
    TextInputLayout gv_til_asthama, gv_til_cramps, gv_til_arhritis, gv_til_muscularpain, gv_til_smoking;
    TextInputLayout gv_til_drinking, gv_til_pregnant, gv_til_givenbirth, gv_til_deiting, gv_til_fasting;
    TextInputLayout gv_til_rhospitalised, gv_til_lowbp, gv_til_highbp, gv_til_stroke, gv_til_heartc, gv_til_diabetes;
    TextInputLayout gv_til_fainting, gv_til_dizziness, gv_til_palpitations, gv_til_chestpaing, gv_til_others;
    CheckBox cb_asthama, cb_cramps, cb_arhritis, cb_muscularpain, cb_smoking, cb_drinking, cb_pregnant, cb_givenbirth,
            cb_deiting, cb_fasting, cb_rhospitalised, cb_lowbp, cb_highbp, cb_stroke, cb_heartc, cb_diabetes;
    CheckBox cb_fainting, cb_dizziness, cb_palpitations, cb_chestpaing, cb_others;
    RadioGroup gv_rg_gender;
    RadioButton gv_rb_male, gv_rb_female, gv_rb_member, gv_rb_inquiry, gv_rb_active, gv_rb_inactive;
    Spinner gv_sp_bloodgroup, gv_sp_source, gv_sp_state, gv_sp_package_category;
    /**
     * Replaced by a new JSON_DATA before each request, so it refers only to the most recent one.
     */
    JSON_DATA gv_conn;
    /**
     * Option lists behind the package category, blood group and state spinners. data_fetch_insert
     * looks server values up in them with indexOf to pick a spinner position, so they must stay in
     * the same order as the adapters built in spinner_data_fill.
     */
    ArrayList<String> gv_pc, gv_blood, gv_state;
    DatabaseOperations gv_dop;
    Bitmap gv_bitmap;
    ImageLoader gv_image_loader;
    CharSequence[] gv_image_options;
    SharedPreferences gv_prefs;
    private ArrayAdapter<String> adapter ;
    RoundedImageView gv_iv_member_image;
    /**
     * Image file name sent with every request. saveImage sets it from the current time and
     * data_fetch_insert sets it from the fetched record; it is null until one of those runs.
     */
    String gv_fileName;
    File gv_file;
    ProgressDialog gv_pdialog;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture;
     * loadImage passes them to startActivityForResult.
     */
    private static int RESULT_LOAD_GALLERY = 1000;
    private static int RESULT_LOAD_CAMERA = 200;
    /**
     * True only after a fetched record named an image, in which case loadImage first takes the
     * current picture from the image view.
     */
    Boolean gv_is_image = false;
    TextView gv_tv_personal_details, gv_tv_official_details;
    TextView gv_tv_blood_group, gv_tv_cms, gv_tv_emergency_contact,gv_tv_kgs,gv_tv_source,gv_tv_gender;
    TextView gv_tv_contact_form, gv_tv_state ,gv_tv_status,gv_tv_membership_type;
    RadioGroup gv_rg_membership_type,gv_rg_status;
    AutoCompleteTextView gv_autoCompleteTextView1;

    Calendar myCalendar = Calendar.getInstance();
    LinearLayout gv_ll_health,gv_ll_followup;
    /**
     * Math.random() lies in [0, 1), so ceil of it times 100 gives 1 to 100, and 0 only for an
     * exact zero. For example, 0.4213 becomes 42.13 and then 43. This value and notify_data are
     * computed once per fragment instance and sent as Random and notify_type on every request it
     * makes.
     */
    int random = (int) Math.ceil(Math.random() * 100);
    notification_generator notify = new notification_generator();
    int notify_data = notify.notification(random);
    TextView gv_tv_memberdetails;
    EditText gv_et_follow_time,gv_et_follow_date,gv_et_follow_comment;
    /**
     * gv_aid starts as "0" and is overwritten from preferences in onCreateView. gv_update_id stays
     * empty for new records; a fetch fills it with the record id, which data_insert sends back as
     * id.
     */
    String gv_aid="0",gv_update_id="";
    /**
     * Fixed suggestions for the referrer box that appears when the source is Reference. With a
     * threshold of 1 they pop up after the first typed character.
     */
    String[] item = new String[] { "101-Anna-1",
            "102-Bela-2", "103-Cora-3", "104-Dina-4", "105-Emil-5" };
    /**
     * 1 means the optional fields are on screen and the next toggle hides them; 0 means they are
     * hidden. hide and visiblity each flip it, and the show-more item reads it after a toggle to
     * choose its label.
     */
    int gv_flag_visibility = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this flag onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected
        // are never called, and the save, cancel and show-more actions would be missing.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gv_rootView = inflater.inflate(R.layout.member_form, container, false);

        // variable_initialize must run first. It binds every view and sets gv_prefs, which the
        // next line reads, and date_picker, spinner_data_fill and field_listeners all use the
        // bound views.
        variable_initialize(gv_rootView);
        gv_aid = gv_prefs.getString("AID", "0");

        date_picker();
        spinner_data_fill();
        field_listeners();
        // The arguments must carry MType ("I" for inquiry, "M" for member) and Update ("1" to edit
        // an existing record). A missing key makes getString return null, and this equals call
        // then throws. Any other MType skips all mode set-up, leaving no title and no fetch or
        // duplicate checks.
        if (getArguments().getString("MType").equals("I")) {
            gv_tv_memberdetails.setText("Inquiry Details");
            gv_ll_followup.setVisibility(View.VISIBLE);
            // Editing an inquiry starts with every field shown, because a flag of 0 makes
            // show_hide_field call visiblity. A new inquiry keeps the flag at 1, so the call below
            // hides the optional fields.
            if (getArguments().getString("Update").equals("1")) {
               gv_flag_visibility = 0;
            }
                show_hide_field();
            if (getArguments().getString("Update").equals("1")) {
                // An update asks the server for the record named by the Code argument, and the
                // reply fills the form. Duplicate checks are wired only for new entries, so
                // filling the mobile and code later sends no check requests.
                data_upload("Fetch");
                getActivity().setTitle("Update Inquiry");
            } else {
                duplicate_check();
                // The inquiry radio cannot be clicked, so the code sets it here for a new inquiry.
                gv_rb_inquiry.setChecked(true);
                getActivity().setTitle("New Inquiry");
            }
        } else if (getArguments().getString("MType").equals("M")) {
            gv_tv_memberdetails.setText("Member Details");
            gv_ll_followup.setVisibility(View.GONE);
            if (getArguments().getString("Update").equals("1")) {
                data_upload("Fetch");
                getActivity().setTitle("Update Member");
            } else {
                duplicate_check();
                getActivity().setTitle("New Member");
            }
        }
        return gv_rootView;
    }
    /**
     * Validates the second mobile when it loses focus and ties the photo and source widgets to
     * their actions. It also pairs each health checkbox with its comment field.
     */
    void field_listeners() {
        gv_til_mobile2.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An empty value clears any error at once. A non-empty value is judged only when
                // focus leaves, and anything other than exactly 10 characters is marked: 98765
                // gives Invalid Mobile, while a 10-character value clears the mark.
                if (gv_til_mobile2.getEditText().getText().toString().length() != 0) {
                    if (!hasFocus) {
                        if (gv_til_mobile2.getEditText().getText().toString().length() == 10) {
                            gv_til_mobile2.setError("");
                            gv_til_mobile2.setErrorEnabled(false);
                        } else {
                            gv_til_mobile2.setError("Invalid Mobile");
                            gv_til_mobile2.setErrorEnabled(true);
                        }
                    }
                } else {
                    gv_til_mobile2.setError("");
                    gv_til_mobile2.setErrorEnabled(false);
                }
            }
        });
        // Tapping the photo opens the take-or-choose dialog.
        gv_iv_member_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();
            }
        });
        // The referrer box is visible only for the Reference source, and data_insert sends its
        // text only in that case. Picking another source hides the box but keeps what was typed in
        // it.
        gv_sp_source.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("Spinner",gv_sp_source.getItemAtPosition(position).toString());
                if( gv_sp_source.getItemAtPosition(position).toString().equals("Reference")) {
                    gv_autoCompleteTextView1.setVisibility(View.VISIBLE);
                }
                else {
                    gv_autoCompleteTextView1.setVisibility(View.GONE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The two arrays are parallel: the checkbox at index i controls the comment layout at
        // index i. Adding or reordering a condition means editing both arrays at the same
        // position.
        final CheckBox[] lv_cb_health = { cb_asthama, cb_cramps, cb_arhritis, cb_muscularpain, cb_smoking,
                cb_drinking, cb_pregnant, cb_givenbirth, cb_deiting, cb_fasting, cb_rhospitalised, cb_lowbp,
                cb_highbp, cb_stroke, cb_heartc, cb_diabetes, cb_fainting, cb_dizziness, cb_palpitations,
                cb_chestpaing, cb_others };
        final TextInputLayout[] lv_til_health = { gv_til_asthama, gv_til_cramps, gv_til_arhritis, gv_til_muscularpain,
                gv_til_smoking, gv_til_drinking, gv_til_pregnant, gv_til_givenbirth, gv_til_deiting, gv_til_fasting,
                gv_til_rhospitalised, gv_til_lowbp, gv_til_highbp, gv_til_stroke, gv_til_heartc, gv_til_diabetes,
                gv_til_fainting, gv_til_dizziness, gv_til_palpitations, gv_til_chestpaing, gv_til_others };

        for (int i = 0, count = lv_cb_health.length; i < count; i++) {
            // The anonymous listener can only capture an effectively final local, hence this copy
            // of the loop index. Unchecking a box hides its comment field without clearing its
            // text, and data_insert sends that comment regardless.
            final int i_final = i;
            lv_cb_health[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        lv_til_health[i_final].setVisibility(View.VISIBLE);
                    } else {
                        lv_til_health[i_final].setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    /**
     * Opens a chooser only. The picture comes back later through onActivityResult, which hands it
     * to show_alert_image for preview.
     */
    void loadImage() {

        // The cast needs the image view's drawable to be a BitmapDrawable; it runs only when a
        // fetched record named an image.
        if (gv_is_image)
            gv_bitmap = ((BitmapDrawable) gv_iv_member_image.getDrawable()).getBitmap();
        gv_image_options = new CharSequence[] { "Take Photo", "Choose from Gallery", "Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(gv_image_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                    // The choice is matched by its label, so these strings must stay identical to
                    // the entries in gv_image_options.
                    if (gv_image_options[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                    startActivityForResult(intent, RESULT_LOAD_CAMERA);
                } else if (gv_image_options[item].equals("Remove Photo")) {
                    gv_bitmap = null;
                    gv_iv_member_image.setImageResource(R.mipmap.ic_emp);
                    gv_fileName = "";
                } else if (gv_image_options[item].equals("Choose from Gallery")) {
                    // ACTION_PICK on the external images collection returns a content URI, which
                    // onActivityResult resolves to a file path through MediaStore.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, RESULT_LOAD_GALLERY);
                } else if (gv_image_options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Fragment_member_Form","On Activity Result request code : "+requestCode);
        try {
            if (resultCode == Activity.RESULT_OK) {
                // A gallery result needs its Intent, because the chosen URI comes in data. The
                // camera branch ignores data, since the photo was written to a known file.
                if (requestCode == RESULT_LOAD_GALLERY && null != data) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getActivity().getContentResolver().query(selectedImage,filePathColumn, null, null, null);
                    // The query selects only the DATA column, which holds the image's file path.
                    // moveToFirst places the cursor on the single row for the picked URI before it
                    // is read.
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    gv_bitmap = BitmapFactory.decodeFile(picturePath);

                    cursor.close();

                    show_alert_image();

                } else if(requestCode == RESULT_LOAD_CAMERA){


                    // Lists the storage root and scans it for temp.jpg, the file the camera was
                    // told to write. When found, gv_file becomes that file.
                    gv_file = new File(Environment.getExternalStorageDirectory().toString());
                    for (File temp : gv_file.listFiles()) {
                        if (temp.getName().equals("temp.jpg")) {
                            gv_file = temp;
                            Log.e("MainActivity","File Found");
                            break;
                        }
                    }
                    try {
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        // An inSampleSize of 2 halves each dimension, so a 4000x3000 photo decodes
                        // as 2000x1500 and uses a quarter of the memory. saveImage later shrinks
                        // it further, to at most 1000 pixels.
                        bitmapOptions.inSampleSize = 2;
                        gv_bitmap = BitmapFactory.decodeFile(gv_file.getAbsolutePath(), bitmapOptions);
                        // The temporary file is deleted once decoded. From here the picture lives
                        // only in gv_bitmap until saveImage writes it.
                        gv_file.delete();
                        show_alert_image();
                    }catch (Exception e){
                        Log.e("MainActivity",e.toString());
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), "Image Cancelled", Toast.LENGTH_LONG).show();

                // user cancelled Image capture
            } else {
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                // failed to capture image
            }
        }catch (Exception e){
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    } // onActivityResult

    /**
     * Called from the preview's OK button. It scales gv_bitmap so its longer side is 1000 pixels,
     * names the file after the current millisecond count plus .jpg, and writes it into the WAEV
     * folder under external storage. data_upload and data_insert send gv_fileName, so the server
     * receives this name.
     */
    void saveImage() {

        gv_bitmap = getResizedBitmap(gv_bitmap, 1000);
        String path = Environment.getExternalStorageDirectory() + File.separator + "WAEV" + File.separator;
        gv_fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        File file = new File(path, gv_fileName);
        try {
            OutputStream outFile = new FileOutputStream(file);
            // JPEG at quality 75 out of 100 gives up some detail for a smaller file. Every failure
            // is only logged, and the form carries on either way.
            gv_bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outFile);
            outFile.flush();
            outFile.close();
        } catch (FileNotFoundException e) {
            Log.e("MainActivity",e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("MainActivity",e.toString());
            e.printStackTrace();
        }catch (Exception e){
            Log.e("MainActivity",e.toString());
            e.printStackTrace();
        }
    }
    /**
     * Scales so the longer side equals maxSize and the aspect ratio is kept. Images smaller than
     * maxSize are enlarged to it as well.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        // Example: 4000x3000 gives a ratio of 1.333, so width becomes 1000 and height 1000 / 1.333
        // = 750. A 1500x2000 portrait gives 0.75, so height becomes 1000 and width 750. A square,
        // with a ratio of exactly 1, takes the second branch and becomes 1000x1000.
        float bitmapRatio = (float) width / (float) height;
        // landscape images are bounded by width, portrait images by height
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        // The true flag turns on filtering, which smooths the scaled result.
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Previews the picture before it is used. OK puts it in the image view and saves it, and
     * Cancel closes without touching the view. Rotate Right turns it by 90 degrees while the
     * dialog stays open.
     */
    public void show_alert_image() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gv_iv_member_image.setImageBitmap(gv_bitmap);
                        saveImage();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNeutralButton("Rotate Right", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // The custom layout is set on the built dialog, not on the builder, and it must contain an
        // ImageView with id iv_image for the lookup below.
        final AlertDialog dialog = builder.create();
        dialog.setView(getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_image, null));
        // show must come before findViewById and getButton: the dialog's content and buttons exist
        // only once it is shown, so both lookups would return null earlier.
        dialog.show();
        final ImageView dialogImage = (ImageView) dialog.findViewById(R.id.iv_image);
        dialogImage.setImageBitmap(gv_bitmap);

        // Replacing the neutral button's click listener after show keeps the dialog open, whereas
        // the builder's listener would dismiss it. Each tap rotates the current gv_bitmap, so four
        // taps return to the start. OK then uses whatever orientation is on screen.
        dialog.getButton(dialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                gv_bitmap = Bitmap.createBitmap(gv_bitmap, 0, 0,gv_bitmap.getWidth(), gv_bitmap.getHeight(), matrix, true);
                dialogImage.setImageBitmap(gv_bitmap);
            }
        });
    }
    /**
     * Toggles the optional fields according to gv_flag_visibility; each branch sets the flag to
     * the opposite value.
     */
    public void show_hide_field() {
        if (gv_flag_visibility == 1) {
            hide();

        } else {
            visiblity();
        }
    }
    /**
     * Keeps the core fields of a quick inquiry on screen and hides the rest. Those core fields
     * include first and last name, first mobile, gender, birthday and package category. Hidden
     * views keep their values and still go into data_insert, except that a hidden blood group is
     * sent as 0.
     */
    public void hide() {
        gv_til_member_code.setVisibility(View.GONE);
        gv_rg_membership_type.setVisibility(View.GONE);
        gv_til_middlename.setVisibility(View.GONE);
        gv_til_mobile2.setVisibility(View.GONE);
        gv_til_phone.setVisibility(View.GONE);
        gv_til_email.setVisibility(View.GONE);
        gv_til_addr1.setVisibility(View.GONE);
        gv_til_addr2.setVisibility(View.GONE);
        gv_til_addr3.setVisibility(View.GONE);
        gv_til_city.setVisibility(View.GONE);
        gv_til_pincode.setVisibility(View.GONE);
        gv_sp_state.setVisibility(View.GONE);
        gv_til_height.setVisibility(View.GONE);
        gv_til_weight.setVisibility(View.GONE);
        gv_sp_bloodgroup.setVisibility(View.GONE);
        gv_til_emergency_cont_name.setVisibility(View.GONE);
        gv_til_emergency_phone.setVisibility(View.GONE);
        gv_til_anniversary.setVisibility(View.GONE);
        gv_sp_state.setVisibility(View.GONE);
        gv_sp_source.setVisibility(View.GONE);
        gv_rg_membership_type.setVisibility(View.GONE);
        gv_rg_status.setVisibility(View.GONE);
        gv_tv_contact_form.setVisibility(View.GONE);
        gv_tv_state.setVisibility(View.GONE);
        gv_tv_status.setVisibility(View.GONE);
        gv_tv_source.setVisibility(View.GONE);
        gv_tv_personal_details.setVisibility(View.GONE);
        gv_tv_official_details.setVisibility(View.GONE);
        gv_tv_blood_group.setVisibility(View.GONE);
        gv_tv_cms.setVisibility(View.GONE);
        gv_tv_emergency_contact.setVisibility(View.GONE);
        gv_ll_health.setVisibility(View.GONE);
        gv_tv_kgs.setVisibility(View.GONE);
        gv_tv_membership_type.setVisibility(View.GONE);
        gv_flag_visibility = 0;
    }
    /**
     * Brings back the fields that hide removed, apart from the member code, the membership type
     * and status groups, and their labels, which this method does not touch.
     */
    public void visiblity() {
        gv_til_middlename.setVisibility(View.VISIBLE);
        gv_til_mobile2.setVisibility(View.VISIBLE);
        gv_til_phone.setVisibility(View.VISIBLE);
        gv_til_email.setVisibility(View.VISIBLE);
        gv_til_addr1.setVisibility(View.VISIBLE);
        gv_til_addr2.setVisibility(View.VISIBLE);
        gv_til_addr3.setVisibility(View.VISIBLE);
        gv_til_city.setVisibility(View.VISIBLE);
        gv_til_pincode.setVisibility(View.VISIBLE);
        gv_sp_state.setVisibility(View.VISIBLE);
        gv_til_height.setVisibility(View.VISIBLE);
        gv_til_weight.setVisibility(View.VISIBLE);
        gv_sp_bloodgroup.setVisibility(View.VISIBLE);
        gv_til_emergency_cont_name.setVisibility(View.VISIBLE);
        gv_til_emergency_phone.setVisibility(View.VISIBLE);
        gv_til_anniversary.setVisibility(View.VISIBLE);
        gv_sp_state.setVisibility(View.VISIBLE);
        gv_sp_source.setVisibility(View.VISIBLE);
        gv_tv_contact_form.setVisibility(View.VISIBLE);
        gv_tv_state.setVisibility(View.VISIBLE);
        gv_tv_source.setVisibility(View.VISIBLE);
        gv_tv_personal_details.setVisibility(View.VISIBLE);
        gv_tv_official_details.setVisibility(View.VISIBLE);
        gv_tv_blood_group.setVisibility(View.VISIBLE);
        gv_tv_cms.setVisibility(View.VISIBLE);
        gv_tv_emergency_contact.setVisibility(View.VISIBLE);
        gv_ll_health.setVisibility(View.VISIBLE);
        gv_tv_kgs.setVisibility(View.VISIBLE);
        gv_flag_visibility = 1;
    }
    /**
     * Wires the live checks used only for new entries. The first mobile gets a format check, and a
     * CheckMobile request goes out whenever it becomes a valid number. A CheckCode request goes
     * out when the member code loses focus. Replies reach getArray tagged Mobile or Code.
     */
    public void duplicate_check(){
        // Both checks share this one request object and reuse it on every send. Each send
        // overwrites Type and its own value key, so a later request can still carry the other
        // check's Mobile or Code key from earlier.
        final JSONObject lv_jo_send = new JSONObject();
        try {
            lv_jo_send.put("Random", "" + random);
            lv_jo_send.put("notify_type", "" + notify_data);
            lv_jo_send.put("AID", gv_aid);
            lv_jo_send.put("Branch", gv_prefs.getString("Branch","0"));
            // On focus loss, a non-empty mobile is marked Invalid Mobile unless the whole text is
            // 7, 8 or 9 followed by nine digits. An empty field clears any error.
            gv_til_mobile1.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (gv_til_mobile1.getEditText().getText().toString().length() != 0) {
                        if (!hasFocus) {
                            if (gv_til_mobile1.getEditText().getText().toString().length() != 0) {
                                // matches tests the whole string, so 9876543210 passes while
                                // 6123456789 and 987654321 fail. A valid number leaves the current
                                // error as it is, which may be a duplicate mark from the server.
                                if (gv_til_mobile1.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$")) {
                                } else {
                                    gv_til_mobile1.setError("Invalid Mobile");
                                    gv_til_mobile1.setErrorEnabled(true);
                                }
                            }

                        }

                    } else {
                        gv_til_mobile1.setError("");
                        gv_til_mobile1.setErrorEnabled(false);
                    }
                }
            });
            // Only afterTextChanged acts; TextWatcher requires the other two callbacks.
            gv_til_mobile1.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A request goes out each time the text becomes a valid number, so every edit
                    // that lands on a valid value asks the server again. The error is cleared now
                    // and set again only if the reply says the number exists.
                    if(s.toString().matches("([7-9]{1})([0-9]{9})$")) {
                        // A fresh JSON_DATA is built for each send, with this fragment as its
                        // delegate.
                        gv_conn = new JSON_DATA(getActivity());
                        gv_conn.delegate = fragment_member_form.this;
                        try {
                            lv_jo_send.put("Type", "CheckMobile");
                            lv_jo_send.put("Mobile", gv_til_mobile1.getEditText().getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        gv_conn.execute(lv_jo_send);
                        Log.e("Duplicate", lv_jo_send.toString());
                        gv_til_mobile1.setError("");
                        gv_til_mobile1.setErrorEnabled(false);
                    }
                }
            });
            // On focus loss with a non-empty code, asks the server whether the code is already
            // taken. An empty code clears the mark. Unlike the mobile, the code gets no format
            // check here.
            gv_til_member_code.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (gv_til_member_code.getEditText().getText().toString().length() != 0) {
                        if(!hasFocus) {
                            gv_conn = new JSON_DATA(getActivity());
                            gv_conn.delegate = fragment_member_form.this;
                            try {
                                lv_jo_send.put("Type", "CheckCode");
                                lv_jo_send.put("Code", gv_til_member_code.getEditText().getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            gv_conn.execute(lv_jo_send);
                            Log.e("Duplicate", lv_jo_send.toString());
                        }
                    }
                    else {
                        gv_til_member_code.setError("");
                        gv_til_member_code.setErrorEnabled(false);
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Binds every view from the inflated layout and sets up input filters and fixed states. It
     * also sets gv_prefs, gv_dop, gv_pdialog and gv_image_loader, which later steps read, so it
     * must run before anything else in onCreateView.
     */
    public void variable_initialize(View lv_rootView) {

        gv_til_member_code = (TextInputLayout) lv_rootView.findViewById(R.id.til_member_code);
        gv_til_birthday = (TextInputLayout) lv_rootView.findViewById(R.id.til_birthday);
        // TYPE_NULL keeps the soft keyboard from opening on date fields; their text comes from the
        // pickers attached in date_picker.
        gv_til_birthday.getEditText().setInputType(InputType.TYPE_NULL);
        gv_til_anniversary = (TextInputLayout) lv_rootView.findViewById(R.id.til_anniversary);
        gv_til_anniversary.getEditText().setInputType(InputType.TYPE_NULL);
        gv_til_height = (TextInputLayout) lv_rootView.findViewById(R.id.til_height);
        TextFilter.textfilter(gv_til_height.getEditText(), false, false, 3, false, false,"");
        gv_til_weight = (TextInputLayout) lv_rootView.findViewById(R.id.til_weight);
        TextFilter.textfilter(gv_til_weight.getEditText(), false, false, 3, false, false,"");
        gv_til_emergency_cont_name = (TextInputLayout) lv_rootView.findViewById(R.id.til_emergency_cont_name);
        TextFilter.textfilter(gv_til_emergency_cont_name.getEditText(), true, true, 50, false, false,"");
        gv_til_emergency_phone = (TextInputLayout) lv_rootView.findViewById(R.id.til_emergency_phone);
        TextFilter.textfilter(gv_til_emergency_phone.getEditText(), false, false, 12, false, false,"");
        gv_til_doi = (TextInputLayout) lv_rootView.findViewById(R.id.til_doi);
        gv_til_doi.getEditText().setInputType(InputType.TYPE_NULL);
        gv_sp_bloodgroup = (Spinner) lv_rootView.findViewById(R.id.sp_bloodgroup);
        gv_sp_package_category = (Spinner)lv_rootView.findViewById(R.id.sp_package_category);
        gv_autoCompleteTextView1= (AutoCompleteTextView)lv_rootView.findViewById(R.id.gv_autoCompleteTextView1);
        gv_sp_source = (Spinner) lv_rootView.findViewById(R.id.sp_source);
         adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line, item);
        gv_autoCompleteTextView1.setThreshold(1);
        gv_autoCompleteTextView1.setAdapter(adapter);
        gv_sp_state = (Spinner) lv_rootView.findViewById(R.id.sp_state);
        gv_rg_gender = (RadioGroup) lv_rootView.findViewById(R.id.rg_gender);
        gv_rg_membership_type = (RadioGroup) lv_rootView.findViewById(R.id.rg_membership_type);
        gv_rg_status = (RadioGroup) lv_rootView.findViewById(R.id.rg_status);
        gv_rb_active=(RadioButton)lv_rootView.findViewById(R.id.rb_active);
        // The membership-type and status radios are not clickable, so only code sets them, either
        // from a fetched record or for a new inquiry.
        gv_rb_active.setClickable(false);
        gv_rb_female=(RadioButton)lv_rootView.findViewById(R.id.rb_female);
        gv_rb_inactive=(RadioButton)lv_rootView.findViewById(R.id.rb_inactive);
        gv_rb_inactive.setClickable(false);
        gv_rb_inquiry=(RadioButton)lv_rootView.findViewById(R.id.rb_inquiry);
        gv_rb_inquiry.setClickable(false);
        gv_rb_male=(RadioButton)lv_rootView.findViewById(R.id.rb_male);
        gv_rb_member=(RadioButton)lv_rootView.findViewById(R.id.rb_member);
        gv_rb_member.setClickable(false);

        gv_til_firstname = (TextInputLayout) lv_rootView.findViewById(R.id.til_firstname);
        TextFilter.textfilter(gv_til_firstname.getEditText(), true, true, 50, false, false,"");
        gv_til_middlename = (TextInputLayout) lv_rootView.findViewById(R.id.til_middlename);
        TextFilter.textfilter(gv_til_middlename.getEditText(), true, true, 50, false, false,"");
        gv_til_lastname = (TextInputLayout) lv_rootView.findViewById(R.id.til_lastname);
        TextFilter.textfilter(gv_til_lastname.getEditText(), true, true, 50, false, false,"");
        gv_til_mobile1 = (TextInputLayout) lv_rootView.findViewById(R.id.til_mobile1);
        TextFilter.textfilter(gv_til_mobile1.getEditText(), false, false, 10, false, false,"");
        gv_til_mobile2 = (TextInputLayout) lv_rootView.findViewById(R.id.til_mobile2);
        TextFilter.textfilter(gv_til_mobile2.getEditText(), false, false, 10, false, false,"");
        gv_til_phone = (TextInputLayout) lv_rootView.findViewById(R.id.til_phone);
        TextFilter.textfilter(gv_til_phone.getEditText(), false, false, 12, false, false,"");
        gv_til_email = (TextInputLayout) lv_rootView.findViewById(R.id.til_email);
        TextFilter.textfilter(gv_til_email.getEditText(), false, false, 50, true, false,"");

        gv_til_addr1 = (TextInputLayout) lv_rootView.findViewById(R.id.til_addr1);
        TextFilter.textfilter(gv_til_addr1.getEditText(), true, true, 50, false, true,",-./#&()");
        gv_til_addr2 = (TextInputLayout) lv_rootView.findViewById(R.id.til_addr2);
        TextFilter.textfilter(gv_til_addr2.getEditText(), true, true, 50, false, true,",-./#&()");
        gv_til_addr3 = (TextInputLayout) lv_rootView.findViewById(R.id.til_addr3);
        TextFilter.textfilter(gv_til_addr3.getEditText(), true, true, 50, false, true,",-./#&()");
        gv_til_city = (TextInputLayout) lv_rootView.findViewById(R.id.til_city);
        TextFilter.textfilter(gv_til_city.getEditText(), true, true, 30, false, false,"");
        gv_til_pincode = (TextInputLayout) lv_rootView.findViewById(R.id.til_pincode);
        TextFilter.textfilter(gv_til_pincode.getEditText(), false, false, 6, false, false,"");


        cb_asthama = (CheckBox) lv_rootView.findViewById(R.id.cb_asthma);
        cb_cramps = (CheckBox) lv_rootView.findViewById(R.id.cb_cramps);
        cb_arhritis = (CheckBox) lv_rootView.findViewById(R.id.cb_arthritis);
        cb_muscularpain = (CheckBox) lv_rootView.findViewById(R.id.cb_muscularpain);
        cb_smoking = (CheckBox) lv_rootView.findViewById(R.id.cb_smoking);
        cb_drinking = (CheckBox) lv_rootView.findViewById(R.id.cb_drinking);
        cb_pregnant = (CheckBox) lv_rootView.findViewById(R.id.cb_pregnant);
        cb_givenbirth = (CheckBox) lv_rootView.findViewById(R.id.cb_givenbirth);
        cb_deiting = (CheckBox) lv_rootView.findViewById(R.id.cb_dieting);
        cb_fasting = (CheckBox) lv_rootView.findViewById(R.id.cb_fasting);
        cb_rhospitalised = (CheckBox) lv_rootView.findViewById(R.id.cb_rhospital);
        cb_lowbp = (CheckBox) lv_rootView.findViewById(R.id.cb_lowbp);
        cb_highbp = (CheckBox) lv_rootView.findViewById(R.id.cb_highbp);
        cb_stroke = (CheckBox) lv_rootView.findViewById(R.id.cb_stroke);
        cb_heartc = (CheckBox) lv_rootView.findViewById(R.id.cb_heartc);
        cb_diabetes = (CheckBox) lv_rootView.findViewById(R.id.cb_diabetes);
        cb_fainting = (CheckBox) lv_rootView.findViewById(R.id.cb_faint);
        cb_dizziness = (CheckBox) lv_rootView.findViewById(R.id.cb_dizziness);
        cb_palpitations = (CheckBox) lv_rootView.findViewById(R.id.cb_palpitations);
        cb_chestpaing = (CheckBox) lv_rootView.findViewById(R.id.cb_chestpain);
        cb_others = (CheckBox) lv_rootView.findViewById(R.id.cb_others);

        gv_sp_state = (Spinner) lv_rootView.findViewById(R.id.sp_state);

        gv_dop = new DatabaseOperations(getActivity());
        // These preferences hold the login values read later: AID in onCreateView and Branch in
        // every request header, each defaulting to "0".
        gv_prefs = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);

        gv_tv_memberdetails = (TextView)lv_rootView.findViewById(R.id.tv_member_details);

        gv_tv_contact_form  =  (TextView)lv_rootView.findViewById(R.id.tv_contact_form);
        gv_tv_state =(TextView)lv_rootView.findViewById(R.id.tv_state);

        gv_tv_status =(TextView)lv_rootView.findViewById(R.id.tv_member_status);
        gv_tv_source =(TextView)lv_rootView.findViewById(R.id.tv_source);

        gv_tv_personal_details = (TextView)lv_rootView.findViewById(R.id.tv_personal_detail);
        gv_tv_official_details = (TextView)lv_rootView.findViewById(R.id.tv_official_detail);

        gv_tv_blood_group = (TextView)lv_rootView.findViewById(R.id.tv_bloodgroup);
        gv_tv_cms = (TextView)lv_rootView.findViewById(R.id.tv_height_cms);
        gv_tv_emergency_contact = (TextView)lv_rootView.findViewById(R.id.tv_emergency_contact);

        gv_tv_gender = (TextView)lv_rootView.findViewById(R.id.tv_gender);
        gv_tv_kgs = (TextView)lv_rootView.findViewById(R.id.tv_weight_kgs);
        gv_tv_membership_type = (TextView) lv_rootView.findViewById(R.id.tv_membership_type);

        gv_iv_member_image = (RoundedImageView) lv_rootView.findViewById(R.id.iv_member_image);
        gv_ll_health = (LinearLayout)lv_rootView.findViewById(R.id.ll_healthlayout);

        gv_et_follow_comment = (EditText)lv_rootView.findViewById(R.id.et_follow_comment);
        TextFilter.textfilter(gv_et_follow_comment, true, true, 1000, false, true,"+-,./\'@$%*&#");
        gv_et_follow_time = (EditText)lv_rootView.findViewById(R.id.et_follow_time);
        gv_et_follow_time.setInputType(InputType.TYPE_NULL);

        gv_et_follow_date = (EditText)lv_rootView.findViewById(R.id.et_follow_date);
        gv_et_follow_date.setInputType(InputType.TYPE_NULL);

        gv_ll_followup = (LinearLayout)lv_rootView.findViewById(R.id.ll_follow_up);


        // The user cannot cancel the progress dialog, so it stays up from data_upload until
        // getArray dismisses it on a reply.
        gv_pdialog = new ProgressDialog(getActivity());
        gv_pdialog.setCancelable(false);
        gv_image_loader = new ImageLoader(getActivity().getApplicationContext());
        gv_til_asthama = (TextInputLayout) lv_rootView.findViewById(R.id.til_asthama);
        gv_til_cramps = (TextInputLayout) lv_rootView.findViewById(R.id.til_cramps);
        gv_til_arhritis = (TextInputLayout) lv_rootView.findViewById(R.id.til_arthritis);
        gv_til_muscularpain = (TextInputLayout) lv_rootView.findViewById(R.id.til_muscularpain);
        gv_til_smoking = (TextInputLayout) lv_rootView.findViewById(R.id.til_smoking);
        gv_til_drinking = (TextInputLayout) lv_rootView.findViewById(R.id.til_drinking);
        gv_til_pregnant = (TextInputLayout) lv_rootView.findViewById(R.id.til_pregnant);
        gv_til_givenbirth = (TextInputLayout) lv_rootView.findViewById(R.id.til_givenbirth);
        gv_til_deiting = (TextInputLayout) lv_rootView.findViewById(R.id.til_dieting);
        gv_til_fasting = (TextInputLayout) lv_rootView.findViewById(R.id.til_fasting);
        gv_til_rhospitalised = (TextInputLayout) lv_rootView.findViewById(R.id.til_rhospital);
        gv_til_lowbp = (TextInputLayout) lv_rootView.findViewById(R.id.til_lowbp);
        gv_til_highbp = (TextInputLayout) lv_rootView.findViewById(R.id.til_highbp);
        gv_til_stroke = (TextInputLayout) lv_rootView.findViewById(R.id.til_stroke);
        gv_til_heartc = (TextInputLayout) lv_rootView.findViewById(R.id.til__heartc);
        gv_til_diabetes = (TextInputLayout) lv_rootView.findViewById(R.id.til__diabetes);
        gv_til_fainting = (TextInputLayout) lv_rootView.findViewById(R.id.til_faint);
        gv_til_dizziness = (TextInputLayout) lv_rootView.findViewById(R.id.til_dizziness);
        gv_til_palpitations = (TextInputLayout) lv_rootView.findViewById(R.id.til_palpitations);
        gv_til_chestpaing = (TextInputLayout) lv_rootView.findViewById(R.id.til_chestpain);
        gv_til_others = (TextInputLayout) lv_rootView.findViewById(R.id.til_others);
    }
    /**
     * Runs every check before returning, so all problems are marked at once, and returns false if
     * any check fails. Focus is requested for the mobile and then the first name, so the later of
     * those two failures keeps it.
     */
    public boolean validate() {
        boolean flag = true;
        // The first mobile is required.
        if (gv_til_mobile1.getEditText().getText().toString().length() == 0) {
            gv_til_mobile1.setError("Enter mobile number");
            flag = false;
        } else if (gv_til_mobile1.getEditText().getText().length() >= 10
                && gv_til_mobile1.getEditText().getText().length() <= 10) {
            if (gv_til_mobile1.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$")) {
                // A number the server reported as taken keeps its mark until the field is edited.
                if (!String.valueOf(gv_til_mobile1.getError()).equals("Duplicate Mobile Number"))
                gv_til_mobile1.setErrorEnabled(false);
            } else {
                gv_til_mobile1.setError("Enter valid mobile number");
                gv_til_mobile1.requestFocus();
                flag = false;
            }
        } else {
            gv_til_mobile1.setError("Enter valid mobile number");
            gv_til_mobile1.requestFocus();
            flag = false;
        }
        // The second mobile is optional, and an empty value or a lone 0 counts as not given.
        // Otherwise fewer than 10 characters is an error: 98765 fails and 9876543210 passes.
        if (gv_til_mobile2.getEditText().getText().toString().length() != 0
                && !gv_til_mobile2.getEditText().getText().toString().equals("0")) {
            if (gv_til_mobile2.getEditText().getText().toString().length() < 10) {
                flag = false;
                gv_til_mobile2.setErrorEnabled(true);
                gv_til_mobile2.setError("Enter valid mobile number");
            } else {
                gv_til_mobile2.setError("");
                gv_til_mobile2.setErrorEnabled(false);
            }
        } else {
            gv_til_mobile2.setError("");
            gv_til_mobile2.setErrorEnabled(false);
        }

        // The landline and the emergency phone below follow the same rule with a minimum of 7
        // characters. 12345 fails, 1234567 passes, and an empty value or 0 is accepted.
        if (gv_til_phone.getEditText().getText().toString().length() != 0
                && !gv_til_phone.getEditText().getText().toString().equals("0")) {
            if (gv_til_phone.getEditText().getText().toString().length() < 7) {
                flag = false;
                gv_til_phone.setErrorEnabled(true);
                gv_til_phone.setError("Enter valid phone number");
            } else {
                gv_til_phone.setError("");
                gv_til_phone.setErrorEnabled(false);
            }
        } else {
            gv_til_phone.setError("");
            gv_til_phone.setErrorEnabled(false);
        }
        if (gv_til_emergency_phone.getEditText().getText().toString().length() != 0
                && !gv_til_emergency_phone.getEditText().getText().toString().equals("0")) {
            if (gv_til_emergency_phone.getEditText().getText().toString().length() < 7) {
                flag = false;
                gv_til_emergency_phone.setErrorEnabled(true);
                gv_til_emergency_phone.setError("Enter valid phone number");
            } else {
                gv_til_emergency_phone.setError("");
                gv_til_emergency_phone.setErrorEnabled(false);
            }
        } else {
            gv_til_emergency_phone.setError("");
            gv_til_emergency_phone.setErrorEnabled(false);
        }

        // Among the names only the first is required; middle and last may be empty.
        if (gv_til_firstname.getEditText().getText().toString().equals("")) {
            gv_til_firstname.setError("Enter First name");
            gv_til_firstname.requestFocus();
            flag = false;
        } else {
            gv_til_firstname.setErrorEnabled(false);
        }

        // Email is optional and is checked by TextFilter.isValidEmail only when something was
        // typed.
        if (gv_til_email.getEditText().getText().toString().length() != 0) {
            if (!TextFilter.isValidEmail(gv_til_email.getEditText().getText())) {
                flag = false;
                gv_til_email.setErrorEnabled(true);
                gv_til_email.setError("Enter valid email id");
            } else {
                gv_til_email.setError("");
                gv_til_email.setErrorEnabled(false);
            }
        } else {
            gv_til_email.setError("");
            gv_til_email.setErrorEnabled(false);
        }

        return flag;
    }
    /**
     * Presets the date of issue from the current calendar and the follow-up date through
     * updateTomorrowDate. It then attaches pickers to every date field and a time picker to the
     * follow-up time. The boolean flags pass straight through to CustomDatePicker.
     */
    private void date_picker() {
        new CustomDatePicker().updateDateLabel(gv_til_doi.getEditText(), Calendar.getInstance(), false, false, false, getActivity());
        new CustomDatePicker().dateListener(gv_til_doi.getEditText(), getActivity(), false,true,false);
        new CustomDatePicker().updateTomorrowDate(gv_et_follow_date);
        new CustomDatePicker().dateListener(gv_et_follow_date,getActivity(),false,true,false);
        new CustomDatePicker().dateListener(gv_til_birthday.getEditText(), getActivity(), true, false, false);
        new CustomDatePicker().dateListener(gv_til_anniversary.getEditText(), getActivity(), true, false, false);
        // The follow-up time starts at 11:00 until the picker changes it, and a fetched inquiry
        // overwrites it in data_fetch_insert.
        gv_et_follow_time.setText("11:00");
        new CustomDatePicker().timeListener(gv_et_follow_time,getActivity());
    }
    /**
     * Walks the view tree depth first from the given group. It empties each TextInputLayout's
     * text, unchecks every CheckBox and visits nested groups recursively. Unchecking a health box
     * fires its listener, which hides the matching comment field. The gender reset and error
     * clearing run once per child, with the same result each time.
     */
    private void clearForm(ViewGroup group) {
        for (int i = 0, count = group.getChildCount(); i < count; i++) {
            View view = group.getChildAt(i);
            if (view instanceof TextInputLayout) {
                ((TextInputLayout)view).getEditText().setText("");
                if(view instanceof CheckBox)
                    ((CheckBox)view).setChecked(false);
            }

            // Only groups that have children are entered, so the recursion goes as deep as the
            // layout's nesting.
            if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0))
                clearForm((ViewGroup) view);
            if (gv_rb_male.isChecked()) {
                gv_rb_male.setChecked(false);
                gv_rb_female.setChecked(true);
            }
            gv_til_firstname.setErrorEnabled(false);
            gv_til_mobile1.setErrorEnabled(false);

            if (view instanceof CheckBox) {
                ((CheckBox) view).setChecked(false);
            }
        }
    }
    /**
     * Fills the three spinners from the local database, taking column 0 of each cursor row. An
     * empty cursor leaves its list empty, although the blood list always keeps its placeholder.
     */
    void spinner_data_fill() {
        Cursor lv_cursor = gv_dop.getInformationPackageCategory(gv_dop);
        gv_pc = new ArrayList<>();
        if (lv_cursor.moveToFirst()) {
            do {
                gv_pc.add(lv_cursor.getString(0));
            } while (lv_cursor.moveToNext());
        }
        ArrayAdapter<String> lv_spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, gv_pc);
        lv_spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gv_sp_package_category.setAdapter(lv_spinnerArrayAdapter);


        lv_cursor = gv_dop.getInformationBlood(gv_dop);
        gv_blood = new ArrayList<>();
        // Select sits at index 0 as a placeholder, and data_insert turns it into 0, so it never
        // reaches the server as a blood group.
        gv_blood.add("Select");
        if (lv_cursor.moveToFirst()) {
            do {
                gv_blood.add(lv_cursor.getString(0));
            } while (lv_cursor.moveToNext());
        }
        lv_spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, gv_blood);
        lv_spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gv_sp_bloodgroup.setAdapter(lv_spinnerArrayAdapter);


        lv_cursor = gv_dop.getInformationState(gv_dop);
        gv_state = new ArrayList<>();
        if (lv_cursor.moveToFirst()) {
            do {
                gv_state.add(lv_cursor.getString(0));
            } while (lv_cursor.moveToNext());
        }
        lv_spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, gv_state);
        lv_spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gv_sp_state.setAdapter(lv_spinnerArrayAdapter);
        // New records start with this state preselected by its position in gv_state.
        gv_sp_state.setSelection(gv_state.indexOf("Maharashtra"));

    }
    /**
     * Builds one request and sends it. Every request carries Random, notify_type, AID, Branch and
     * the current image file name, and action decides the rest. Add and Update send the whole form
     * from data_insert as a JSON string under Values. Fetch sends the Code argument to ask for
     * that record's summary.
     */
    void data_upload(final String action){
        final JSONObject lv_jo_send = new JSONObject();
        gv_conn = new JSON_DATA(getActivity());
        gv_conn.delegate = fragment_member_form.this;
        try {
            lv_jo_send.put("Random", "" + random);
            lv_jo_send.put("notify_type", "" + notify_data);
            lv_jo_send.put("AID", gv_aid);
            lv_jo_send.put("Branch", gv_prefs.getString("Branch","0"));
            lv_jo_send.put("Image",gv_fileName);
            // An action other than these three sends only the common keys, under a progress dialog
            // with no title.
            switch (action) {
                case "Add" :
                    lv_jo_send.put("Type", "NewMembership");
                    lv_jo_send.put("SubType", "Save");
                    lv_jo_send.put("Values",data_insert().toString());
                    gv_pdialog.setTitle("Saving Details");
                    break;
                case "Update":
                    lv_jo_send.put("Type", "NewMembership");
                    lv_jo_send.put("SubType", "Update");
                    lv_jo_send.put("Values", data_insert().toString());
                    gv_pdialog.setTitle("Updating Details");
                    break;
                case "Fetch":
                    lv_jo_send.put("Code",getArguments().getString("Code"));
                    lv_jo_send.put("Type", "MemberSummary");
                    lv_jo_send.put("SubType", "Summary");
                    lv_jo_send.put("IsUpdate", "1");
                    gv_pdialog.setTitle("Fetching Details");
                    break;
            }
            // The dialog is shown before execute and dismissed in getArray on a Member,
            // MemberUpdate or 404 reply. Mobile and Code replies leave it alone, and
            // duplicate_check never shows it.
            gv_pdialog.setMessage("Please Wait...");
            gv_pdialog.show();
            Log.e("Member Data Send",lv_jo_send.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException while building is only logged, and the partly built object is still
        // sent.
        gv_conn.execute(lv_jo_send);
    }
    /**
     * Maps every form view to a key of the save payload. These keys and their Y/N, M/F and M/I
     * codes are what the server receives under Values.
     */
    JSONObject data_insert() throws JSONException {
        JSONObject lv_json = new JSONObject();
        try{
            lv_json.put("code",gv_til_member_code.getEditText().getText().toString());
            lv_json.put("first_name",gv_til_firstname.getEditText().getText().toString());
            lv_json.put("middle_name",gv_til_middlename.getEditText().getText().toString());
            lv_json.put("last_name",gv_til_lastname.getEditText().getText().toString());
            lv_json.put("mobile1",gv_til_mobile1.getEditText().getText().toString());
            lv_json.put("mobile2",gv_til_mobile2.getEditText().getText().toString());
            lv_json.put("phone",gv_til_phone.getEditText().getText().toString());
            lv_json.put("email_id",gv_til_email.getEditText().getText().toString());
            lv_json.put("address1",gv_til_addr1.getEditText().getText().toString());
            lv_json.put("address2",gv_til_addr2.getEditText().getText().toString());
            lv_json.put("address3",gv_til_addr3.getEditText().getText().toString());
            lv_json.put("city",gv_til_city.getEditText().getText().toString());
            lv_json.put("pin_code",gv_til_pincode.getEditText().getText().toString());
            lv_json.put("state",gv_sp_state.getSelectedItem().toString());
            // Gender is F unless the male radio is checked, so a form with neither radio set goes
            // out as F.
            String lv_gender = "F";
            if (gv_rb_male.isChecked()) {
                lv_gender = "M";
            }
            lv_json.put("gender",lv_gender);
            lv_json.put("dob",gv_til_birthday.getEditText().getText().toString());
            lv_json.put("doi",gv_til_doi.getEditText().getText().toString());
            lv_json.put("height",gv_til_height.getEditText().getText().toString());
            lv_json.put("weight",gv_til_weight.getEditText().getText().toString());
            // A hidden blood group, as left by hide, and the Select placeholder are both sent as
            // 0.
            String lv_blood = "0";
            if(gv_sp_bloodgroup.getVisibility()==View.VISIBLE) {
                if (gv_sp_bloodgroup.getSelectedItem().toString().equals("Select"))
                    lv_blood = "0";
                else
                    lv_blood = gv_sp_bloodgroup.getSelectedItem().toString();
            }
            lv_json.put("blood",lv_blood);
            lv_json.put("image1",gv_fileName);
            lv_json.put("ename",gv_til_emergency_cont_name.getEditText().getText().toString());
            lv_json.put("emobile",gv_til_emergency_phone.getEditText().getText().toString());
            // doj repeats the date of issue, while barcode, bcode and doe always go out empty.
            lv_json.put("doj",gv_til_doi.getEditText().getText().toString());
            lv_json.put("barcode","");
            // Status and mtype each have two values: anything but a checked active radio is sent
            // as Inactive, and anything but a checked member radio as I.
            if(gv_rb_active.isChecked())
                lv_json.put("status","Active");
            else
                lv_json.put("status","Inactive");
            lv_json.put("bcode","");
            if(gv_rb_member.isChecked())
                lv_json.put("mtype","M");
            else
                lv_json.put("mtype","I");
            lv_json.put("doy",gv_til_anniversary.getEditText().getText().toString());
            lv_json.put("p_category",gv_sp_package_category.getSelectedItem().toString());
            lv_json.put("doe","");
            lv_json.put("source",gv_sp_source.getSelectedItem().toString());
            // The referrer is typed in the field that only a Reference source shows.
            lv_json.put("referrer", gv_sp_source.getSelectedItem().toString().equals("Reference") ? gv_autoCompleteTextView1.getText().toString() : "");
            // Each condition resets lv_health to N before its own check, so a Y from the previous
            // condition cannot carry over. For example, asthma checked and cramps unchecked gives
            // asthma Y and cramps N, each with its comment text, even when the comment field is
            // hidden.
            String lv_health = "N";
            if(cb_asthama.isChecked())
                lv_health = "Y";
            lv_json.put("asthma",lv_health);
            lv_json.put("asthma_comment",gv_til_asthama.getEditText().getText().toString());
            lv_health = "N";
            if(cb_cramps.isChecked())
                lv_health = "Y";
            lv_json.put("cramps",lv_health);
            lv_json.put("cramps_comment",gv_til_cramps.getEditText().getText().toString());
            lv_health = "N";
            if(cb_arhritis.isChecked())
                lv_health = "Y";
            lv_json.put("arthritis",lv_health);
            lv_json.put("arthritis_comment",gv_til_arhritis.getEditText().getText().toString());
            lv_health = "N";
            if(cb_muscularpain.isChecked())
                lv_health = "Y";
            lv_json.put("muscular",lv_health);
            lv_json.put("muscular_comment",gv_til_muscularpain.getEditText().getText().toString());
            lv_health = "N";
            if(cb_smoking.isChecked())
                lv_health = "Y";
            lv_json.put("smoking",lv_health);
            lv_json.put("smoking_comment",gv_til_smoking.getEditText().getText().toString());
            lv_health = "N";
            if(cb_drinking.isChecked())
                lv_health = "Y";
            lv_json.put("drinking",lv_health);
            lv_json.put("drinking_comment",gv_til_drinking.getEditText().getText().toString());
            lv_health = "N";
            if(cb_pregnant.isChecked())
                lv_health = "Y";
            lv_json.put("pregnant",lv_health);
            lv_json.put("pregnant_comment",gv_til_pregnant.getEditText().getText().toString());
            lv_health = "N";
            if(cb_givenbirth.isChecked())
                lv_health = "Y";
            lv_json.put("birth",lv_health);
            lv_json.put("birth_comment",gv_til_givenbirth.getEditText().getText().toString());
            lv_health = "N";
            if(cb_deiting.isChecked())
                lv_health = "Y";
            lv_json.put("dieting",lv_health);
            lv_json.put("dieting_comment",gv_til_deiting.getEditText().getText().toString());
            lv_health = "N";
            if(cb_fasting.isChecked())
                lv_health = "Y";
            lv_json.put("fasting",lv_health);
            lv_json.put("fasting_comment",gv_til_fasting.getEditText().getText().toString());
            lv_health = "N";
            if(cb_rhospitalised.isChecked())
                lv_health = "Y";
                lv_json.put("hospitalised",lv_health);
            lv_json.put("hospitalised_comment",gv_til_rhospitalised.getEditText().getText().toString());
            lv_health = "N";
            if(cb_lowbp.isChecked())
                lv_health = "Y";
            lv_json.put("low",lv_health);
            lv_json.put("low_comment",gv_til_lowbp.getEditText().getText().toString());
            lv_health = "N";
            if(cb_highbp.isChecked())
                lv_health = "Y";
            lv_json.put("high",lv_health);
            lv_json.put("high_comment",gv_til_highbp.getEditText().getText().toString());
            lv_health = "N";
            if(cb_stroke.isChecked())
                lv_health = "Y";
            lv_json.put("stroke",lv_health);
            lv_json.put("stroke_comment",gv_til_stroke.getEditText().getText().toString());
            lv_health = "N";
            if(cb_heartc.isChecked())
                lv_health = "Y";
            lv_json.put("heart",lv_health);
            lv_json.put("heart_comment",gv_til_heartc.getEditText().getText().toString());
            lv_health = "N";
            if(cb_diabetes.isChecked())
                lv_health = "Y";
            lv_json.put("diabetes",lv_health);
            lv_json.put("diabetes_comment",gv_til_diabetes.getEditText().getText().toString());
            lv_health = "N";
            if(cb_fainting.isChecked())
                lv_health = "Y";
            lv_json.put("fainting",lv_health);
            lv_json.put("fainting_comment",gv_til_fainting.getEditText().getText().toString());
            lv_health = "N";
            if(cb_dizziness.isChecked())
                lv_health = "Y";
            lv_json.put("dizziness",lv_health);
            lv_json.put("dizziness_comment",gv_til_dizziness.getEditText().getText().toString());
            lv_health = "N";
            if(cb_palpitations.isChecked())
                lv_health = "Y";
            lv_json.put("palpitations",lv_health);
            lv_json.put("palpitations_comment",gv_til_palpitations.getEditText().getText().toString());
            lv_health = "N";
            if(cb_chestpaing.isChecked())
                lv_health = "Y";
            lv_json.put("chest",lv_health);
            lv_json.put("chest_comment",gv_til_chestpaing.getEditText().getText().toString().trim());
            lv_health = "N";
            if(cb_others.isChecked())
                lv_health = "Y";
            lv_json.put("others",lv_health);
            lv_json.put("others_comment",gv_til_others.getEditText().getText().toString().trim());
            lv_json.put("fdate",gv_et_follow_date.getText().toString().trim());
            lv_json.put("ftime",gv_et_follow_time.getText().toString().trim());
            lv_json.put("fcomment",gv_et_follow_comment.getText().toString().trim());
            // Empty for new records. After a fetch it holds the record id, which tells the server
            // which record to update.
            lv_json.put("id", gv_update_id);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return lv_json;
    }

    /**
     * Receives every server reply for this fragment and routes it by element 0. Mobile and Code
     * carry a duplicate flag in element 1, Member carries a save result and MemberUpdate carries a
     * fetched record. 404 is reported as no connection.
     */
    @Override
    public void getArray(JSONArray jsonArray) {
        try {
            Log.e("fragment_member_form","Json Array Received:"+jsonArray.toString());
            if(!jsonArray.getString(0).equals("404")) {
                if (jsonArray.getString(0).equals("Mobile")) {

                    // 1 means the number is already on record. The error is set with the exact
                    // text that validate keeps enabled, which blocks saving until a later check
                    // clears it; 0 clears the mark.
                    if (jsonArray.getString(1).equals("1")) {
                        gv_til_mobile1.getEditText().requestFocus();
                        gv_til_mobile1.setError("Duplicate Mobile Number");
                        gv_til_mobile1.setErrorEnabled(true);
                    } else if (jsonArray.getString(1).equals("0")) {
                        gv_til_mobile1.setError("");
                        gv_til_mobile1.setErrorEnabled(false);
                    }
                } else if (jsonArray.getString(0).equals("Code")) {
                    if (jsonArray.getString(1).equals("1")) {
                        gv_til_member_code.getEditText().requestFocus();
                        gv_til_member_code.setError("Duplicate Member Code");
                        gv_til_member_code.setErrorEnabled(true);
                    } else if (jsonArray.getString(1).equals("0")) {
                        gv_til_member_code.setError("");
                        gv_til_member_code.setErrorEnabled(false);
                    }
                } else if (jsonArray.getString(0).equals("Member")) {
                    // Element 1 of a Member reply: 0 means the save failed, 1 means it succeeded
                    // with a message at index 2, and 2 shows the message at index 2 while staying
                    // on the form.
                    gv_pdialog.dismiss();
                    if (jsonArray.getString(1).equals("0"))
                        Toast.makeText(getActivity(), "Error Saving Data", Toast.LENGTH_LONG).show();
                    else if (jsonArray.getString(1).equals("1")) {

                        Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                        // After an update the host activity closes; after a new record the form is
                        // replaced by that record's summary.
                        if (getArguments().getString("Update", "0").equals("1"))
                            getActivity().finish();
                        else {
                            // A reply for a new record carries the code at index 3, the name at 4
                            // and the member type at 5.
                            String lv_code = jsonArray.getString(3);
                            fragment_summary fragment = new fragment_summary();
                            Bundle bundle = new Bundle();
                            bundle.putString("Type", "MemberSummary");
                            bundle.putString("Code", lv_code);
                            bundle.putString("Name", jsonArray.getString(4));
                            bundle.putString("MType", jsonArray.getString(5));
                            bundle.putString("Image","");
                            fragment.setArguments(bundle);
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, fragment, "MemberSummary").commit();
                            // The order screen opens only for a newly added member, and only when
                            // Auth.isAuthorized allows it for Order_List. Inquiries and updates
                            // never get it.
                            if (Auth.isAuthorized(false, false, true, false, R.integer.Order_List, getActivity())
                                    && getArguments().getString("MType").equals("M")
                                    && getArguments().getString("Update").equals("0")) {
                                Intent lv_intent = new Intent(getActivity(),activity_child.class);
                                Bundle lv_bundle = new Bundle();
                                lv_bundle.putString("Code",lv_code);
                                lv_bundle.putString("Name",jsonArray.getString(4));
                                lv_bundle.putString("Data", "Add");
                                lv_bundle.putString("Tag", "New_Order");
                                lv_bundle.putString("Type", "Order");
                                lv_intent.putExtras(lv_bundle);
                                // Started from the activity, so the result comes back to the
                                // activity with request code 11, not to this fragment.
                                getActivity().startActivityForResult(lv_intent,11);

                            }
                        }


                    }else if (jsonArray.getString(1).equals("2")) {
                        Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                    }
                } else if (jsonArray.getString(0).equals("MemberUpdate")) {
                    // A fetch reply is the record as a flat array, which data_fetch_insert reads
                    // by position.
                    gv_pdialog.dismiss();
                    data_fetch_insert(jsonArray);
                }
            } else {
                // Any reply whose first element is 404 dismisses a showing progress dialog and
                // tells the user there is no connection.
                if(gv_pdialog.isShowing())
                    gv_pdialog.dismiss();
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
            Log.e("Member Data Receive",jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a fetched record into the views by fixed position. Positions: 1 code, 2 type, 3 to 5
     * names, 6 and 7 mobiles, 8 phone, 9 email, 10 to 14 address, city and pin, 15 state, 16
     * gender, 17 and 18 birthday and anniversary, 19 to 23 body and emergency details, 24 date of
     * issue, 25 status, 27 category, 28 health, 30 source, 33 image, 34 id, 35 to 37 follow-up. A
     * JSONException, as from a shorter array, stops at the failing position and leaves later views
     * unchanged.
     */
    private void data_fetch_insert(JSONArray jsonArray) {
        try {
            // A non-empty image name is loaded from the server's member image folder. The name is
            // kept in gv_fileName, so a save without a new photo sends it back unchanged.
            if (!jsonArray.getString(33).equals(""))
                gv_image_loader.DisplayImage("http://www.members.example/memberimages/" + jsonArray.getString(33), gv_iv_member_image);
            gv_is_image = !jsonArray.getString(33).equals("");
            gv_fileName=jsonArray.getString(33);

            gv_til_member_code.getEditText().setText(jsonArray.getString(1));
            if (jsonArray.getString(2).equals("I")) {
                gv_ll_followup.setVisibility(View.VISIBLE);
                gv_rb_inquiry.setChecked(true);
            } else if (jsonArray.getString(2).equals("M")) {
                gv_ll_followup.setVisibility(View.GONE);
                gv_rb_member.setChecked(true);
            }
            gv_til_firstname.getEditText().setText(jsonArray.getString(3).trim());
            gv_til_middlename.getEditText().setText(jsonArray.getString(4).trim());
            gv_til_lastname.getEditText().setText(jsonArray.getString(5).trim());
            gv_til_mobile1.getEditText().setText(jsonArray.getString(6).trim());
            gv_til_mobile2.getEditText().setText(jsonArray.getString(7).trim());
            gv_til_phone.getEditText().setText(jsonArray.getString(8).trim());
            gv_til_email.getEditText().setText(jsonArray.getString(9).trim());
            gv_til_addr1.getEditText().setText(jsonArray.getString(10).trim());
            gv_til_addr2.getEditText().setText(jsonArray.getString(11).trim());
            gv_til_addr3.getEditText().setText(jsonArray.getString(12).trim());
            gv_til_city.getEditText().setText(jsonArray.getString(13).trim());
            gv_til_pincode.getEditText().setText(jsonArray.getString(14).trim());
            gv_sp_state.setSelection(gv_state.indexOf(jsonArray.getString(15)));
            gv_et_follow_date.setText(jsonArray.getString(35).trim());
            gv_et_follow_time.setText(jsonArray.getString(36).trim());
            gv_et_follow_comment.setText(jsonArray.getString(37).trim());
            // F or M checks the matching gender radio; any other value leaves the radios as they
            // were.
            if (jsonArray.getString(16).equals("F"))
                gv_rb_female.setChecked(true);
            else if (jsonArray.getString(16).equals("M"))
                gv_rb_male.setChecked(true);
            // 00-00-0000 stands for no date and leaves the field as it is, so a missing date of
            // issue keeps the value preset by date_picker.
            if (!jsonArray.getString(17).trim().equals("00-00-0000"))
                gv_til_birthday.getEditText().setText(jsonArray.getString(17).trim());
            if (!jsonArray.getString(18).trim().equals("00-00-0000"))
                gv_til_anniversary.getEditText().setText(jsonArray.getString(18).trim());
                gv_til_height.getEditText().setText(jsonArray.getString(19).trim());
                gv_til_weight.getEditText().setText(jsonArray.getString(20).trim());
                // Blood group, state and category become spinner positions through the lists
                // behind their adapters, so the server text must match an entry exactly.
                gv_sp_bloodgroup.setSelection(gv_blood.indexOf(jsonArray.getString(21)));
                gv_til_emergency_cont_name.getEditText().setText(jsonArray.getString(22).trim());
                gv_til_emergency_phone.getEditText().setText(jsonArray.getString(23).trim());

                if (!jsonArray.getString(24).trim().equals("00-00-0000"))
                    gv_til_doi.getEditText().setText(jsonArray.getString(24).trim());
                if (jsonArray.getString(25).equals("Inactive"))
                    gv_rb_inactive.setChecked(true);
                else if (jsonArray.getString(25).equals("Active"))
                    gv_rb_active.setChecked(true);

                gv_sp_package_category.setSelection(gv_pc.indexOf(jsonArray.getString(27)));
                Resources res = getResources();
                ArrayList<String> lv_source = new ArrayList<String>(Arrays.asList(res.getStringArray(R.array.inquiry_source)));
                // The source position is taken from the inquiry_source array, so the right entry
                // is selected only if the spinner lists that array in the same order.
                gv_sp_source.setSelection(lv_source.indexOf(jsonArray.getString(30)));
                // The health string is split wherever a whitespace character is followed by a
                // newline, so "Asthma~mild\r\nDiabetes" gives two entries. A newline that has no
                // whitespace before it does not split.
                String[] lv_health = jsonArray.getString(28).split("\\s\\n");
                for (String health : lv_health) {
                    String comment = "";
                    // Each entry is Name~comment, and an entry without a tilde has an empty
                    // comment. Asthma~mild checks the asthma box and puts mild in its field, while
                    // Diabetes only checks its box.
                    if (health.split("~").length > 1)
                        comment = health.split("~")[1].trim();
                    // After trimming, a name must match one of these labels exactly, and unknown
                    // names are skipped. Checking a box fires the listener from field_listeners,
                    // which shows its comment field.
                    switch (health.split("~")[0].trim()) {
                        case "Asthma":
                            cb_asthama.setChecked(true);
                            gv_til_asthama.getEditText().setText(comment);
                            break;
                        case "Cramps":
                            cb_cramps.setChecked(true);
                            gv_til_cramps.getEditText().setText(comment);
                            break;
                        case "Arthritis":
                            cb_arhritis.setChecked(true);
                            gv_til_arhritis.getEditText().setText(comment);
                            break;
                        case "Muscular Pain":
                            cb_muscularpain.setChecked(true);
                            gv_til_muscularpain.getEditText().setText(comment);
                            break;
                        case "Smoking Habits":
                            cb_smoking.setChecked(true);
                            gv_til_smoking.getEditText().setText(comment);
                            break;
                        case "Drinking Habits":
                            cb_drinking.setChecked(true);
                            gv_til_drinking.getEditText().setText(comment);
                            break;
                        case "Pregnant":
                            cb_pregnant.setChecked(true);
                            gv_til_pregnant.getEditText().setText(comment);
                            break;
                        case "Given birth in last 6 months":
                            cb_givenbirth.setChecked(true);
                            gv_til_givenbirth.getEditText().setText(comment);
                            break;
                        case "Dieting":
                            cb_deiting.setChecked(true);
                            gv_til_deiting.getEditText().setText(comment);
                            break;
                        case "Fasting":
                            cb_fasting.setChecked(true);
                            gv_til_fasting.getEditText().setText(comment);
                            break;
                        case "Recently Hospitalised":
                            cb_rhospitalised.setChecked(true);
                            gv_til_rhospitalised.getEditText().setText(comment);
                            break;
                        case "Low Blood Pressure":
                            cb_lowbp.setChecked(true);
                            gv_til_lowbp.getEditText().setText(comment);
                            break;
                        case "High Blood Pressure":
                            cb_highbp.setChecked(true);
                            gv_til_highbp.getEditText().setText(comment);
                            break;
                        case "Stroke":
                            cb_stroke.setChecked(true);
                            gv_til_stroke.getEditText().setText(comment);
                            break;
                        case "Heart Conditions":
                            cb_heartc.setChecked(true);
                            gv_til_heartc.getEditText().setText(comment);
                            break;
                        case "Diabetes":
                            cb_diabetes.setChecked(true);
                            gv_til_diabetes.getEditText().setText(comment);
                            break;
                        case "Fainting":
                            cb_fainting.setChecked(true);
                            gv_til_fainting.getEditText().setText(comment);
                            break;
                        case "Dizziness":
                            cb_dizziness.setChecked(true);
                            gv_til_dizziness.getEditText().setText(comment);
                            break;
                        case "Palpitations":
                            cb_palpitations.setChecked(true);
                            gv_til_palpitations.getEditText().setText(comment);
                            break;
                        case "Chest Pain":
                            cb_chestpaing.setChecked(true);
                            gv_til_chestpaing.getEditText().setText(comment);
                            break;
                        case "Others":
                            cb_others.setChecked(true);
                            gv_til_others.getEditText().setText(comment);
                            break;
                    }
                }
                // Kept so that data_insert names this record when updating.
                gv_update_id=jsonArray.getString(34);
            }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu must define menu_save, menu_cancel and menu_show_more, which the
        // methods below look up.
        inflater.inflate(R.menu.menu_form_save_cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
//----------------------------------------------------------------
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Show more stays in the overflow and is offered only for inquiries, the one mode in which
        // optional fields get hidden.
        menu.findItem(R.id.menu_show_more).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        if (getArguments().getString("MType").equals("I")) {

            menu.findItem(R.id.menu_show_more).setVisible(true);
        }
            else
            menu.findItem(R.id.menu_show_more).setVisible(false);
            super.onPrepareOptionsMenu(menu);
    }

//----------------------------------------------------------------
    public void onBackPressed() {
        // Fragment has no back callback, so this runs only when called directly. YES closes the
        // whole host activity without saving, and NO just closes the prompt.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set dialog message
        alertDialogBuilder
                .setMessage("Discard changes?");
        // set positive button: Yes message
        alertDialogBuilder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                getActivity().finish();
            }
        });

        // set negative button: No message
        alertDialogBuilder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();
    }
//----------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Every menu action closes the keyboard first, so it does not cover the dialogs that
        // follow.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        int id = item.getItemId();

        if (id == R.id.menu_save ) {
            boolean lv_validate = validate();

            // Besides validate's result, the error flags are checked. A Duplicate Mobile Number
            // mark from the server stays enabled through validate and blocks the save here.
            if (lv_validate && !gv_til_mobile1.isErrorEnabled() && !gv_til_mobile2.isErrorEnabled() && !gv_til_firstname.isErrorEnabled()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                // set dialog message
                alertDialogBuilder.setMessage("Do you want to save this details ?");
                alertDialogBuilder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gv_til_firstname.setErrorEnabled(false);
                                gv_til_mobile1.setErrorEnabled(false);
                                // The Update argument chooses the request: 1 sends SubType Update
                                // with the stored id, and anything else adds a new record.
                                if (getArguments().getString("Update").equals("1"))
                                    data_upload("Update");
                                else
                                    data_upload("Add");
                            }
                        });

                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show alert
                alertDialog.show();


            }

        }

        // The discard prompt appears only while some view holds focus, because it sits inside the
        // same null check as the keyboard call.
        if (id == R.id.menu_cancel) {
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                // set dialog message
                alertDialogBuilder
                        .setMessage("Discard changes?");
                // set positive button: Yes message
                alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Discarding clears the ll_membership_details subtree in place; the
                        // fragment and its mode stay as they were.
                        clearForm((LinearLayout) gv_rootView.findViewById(R.id.ll_membership_details));
                    }
                });

                // set negative button: No message
                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show alert
                alertDialog.show();
            }
        }

        // After the toggle, a flag of 1 means the fields are now shown, so the item offers Show
        // Less. A flag of 0 means they are hidden, so it offers Show More.
        if(id == R.id.menu_show_more) {
            show_hide_field();

            if (gv_flag_visibility == 1) {
                item.setIcon(android.R.drawable.ic_delete);
                item.setTitle("Show Less");
                item.setTitleCondensed("Show Less");

            } else {
                item.setIcon(android.R.drawable.ic_input_add);
                item.setTitle("Show More");
                item.setTitleCondensed("Show More");
            }

        }

        // Returning false for every item lets the normal menu handling carry on after this
        // fragment.
        return false;
    }


}
