/*
 * Runs the home screen of an attendance app: it loads the signed-in user's details from the
 * server, then lets the user punch attendance or a movement with a camera photo and the current
 * GPS position. getUserDetailsAPI fills shared fields that the click handlers and submit methods
 * read later, such as timeList, the holiday, leave and week-off flags, isVarientTime, the
 * department and company ids and the geocoded registered address. A punch opens the camera
 * activity, and onActivityResult compresses and scales the photo and may ask for a reason.
 * GetBase64 then encodes the photo into the static base64String, and saveAttendanceAPI or
 * saveMovementPunchAPI reverse-geocodes the position and posts everything. A background loader
 * also compares the installed version with one read from the store page and shows an update alert
 * when the store version is higher.
 */
package com.dalralia.attendancesystem.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.dalralia.attendancesystem.Adapter.AttendanceListAdapter;
import com.dalralia.attendancesystem.CustomEditText;
import com.dalralia.attendancesystem.CustomTextViewBold;
import com.dalralia.attendancesystem.GPSTracker;
import com.dalralia.attendancesystem.Model.CommonResponse;
import com.dalralia.attendancesystem.Model.DepartmentInOutTimeList;
import com.dalralia.attendancesystem.Model.GetUserDetailsResponse;
import com.dalralia.attendancesystem.Model.SaveAttendanceResponse;
import com.dalralia.attendancesystem.R;
import com.dalralia.attendancesystem.Utils.PermissionUtils;
import com.dalralia.attendancesystem.Utils.Utility;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * Home screen tiles; mainLL is also the anchor view for every Snackbar shown after a submit.
     */
    private LinearLayout attendanceLL,weekOffLL,movementLL,reportLL,leaveLL,holidaysLL,mainLL;
    AttendanceListAdapter attendanceListAdapter;
    /**
     * Punch type passed to saveAttendanceAPI on the non-variant path; it is public and static and
     * is never assigned inside this class.
     */
    public static String type;
    /**
     * Last encoded photo, written by GetBase64.doInBackground and read by both save methods
     * instead of the value GetBase64 returns.
     */
    static String base64String;
    /**
     * Replaced with a fresh instance before each punch check and after returning from location
     * settings; the save methods read the position from whichever instance is current at that
     * moment.
     */
    GPSTracker gpsTracker;
    LinearLayout detailLL;
    ImageView logoutBTN;
    /**
     * Null until the user details call succeeds, and while it is null the attendance tile ignores
     * taps; a successful attendance save can replace it with the list the server returns.
     */
    ArrayList<DepartmentInOutTimeList> timeList;
    CustomTextViewBold codeTV,nameTV,companyNameTV;
    /**
     * curLat and curLong hold the last non-zero GPS fix used for a submit; userLat and userLong
     * hold the geocoded registered address, with 0 meaning no match.
     */
    double curLat,curLong,userLat,userLong;
    String address,userAddress;
    /**
     * The three flags come from the server; only when all three are 0 can attendance or movement
     * be punched.
     */
    int deptId,cmpnyId,isHoliday,isLeave,isWeekOff;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set when the update alert is shown, so that onResume runs the version check once more when
     * the user comes back.
     */
    boolean isUpdate=false;
    /**
     * Index into timeList of the slot used by GetBase64 for a non-variant punch; it is public and
     * static and not assigned inside this class.
     */
    public static int pos;
    /**
     * Cleared only when showAttendanceDialog opens and set by either reason dialog; both save
     * calls send it.
     */
    String reason="";
    /**
     * When true the attendance tile skips the slot list, asks for confirmation, and the punch is
     * sent with an empty type and zero slot ids.
     */
    boolean isVarientTime=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Asks for camera, both location permissions and storage with request code 1 before any
        // view is bound.
        PermissionUtils.requestPermission(this, 1, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        init();
    }

    private void init() {
        // A tracker exists from the start because the mock-location check at the end of init and
        // the save methods read it.
        gpsTracker=new GPSTracker(this);
        Log.e("HomeToken",""+Utility.mPreferenceSettings().getFirebaseToken());
        attendanceLL=findViewById(R.id.attendanceLL);
        movementLL=findViewById(R.id.movementLL);
        logoutBTN=findViewById(R.id.logoutBTN);
        reportLL=findViewById(R.id.reportLL);
        weekOffLL=findViewById(R.id.weekOffLL);
        codeTV=findViewById(R.id.codeTV);
        nameTV=findViewById(R.id.nameTV);
        detailLL=findViewById(R.id.detailLL);
        leaveLL=findViewById(R.id.leaveLL);
        companyNameTV=findViewById(R.id.companyNameTV);
        swipeRefresh=findViewById(R.id.swipeRefresh);
        holidaysLL=findViewById(R.id.holidaysLL);
        mainLL=findViewById(R.id.mainLL);

        // Only camera and storage are checked here; a false result from requestPermission shows
        // the app's permission dialog.
        if(!PermissionUtils.requestPermission(this, 1, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Utility.permissionDialog(this,this);
        }
        // The overflow button opens a popup with change-password and logout entries.
        logoutBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(MainActivity.this, logoutBTN);
                popupMenu.inflate(R.menu.main);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_change_pass:
                               startActivity(new Intent(MainActivity.this,ChangePassActivity.class));
                                break;
                            case R.id.action_logout:
                                // Logout clears the login flag and sets the stored user id to 0
                                // before opening the login screen, and finish removes this screen
                                // from the back stack.
                                Utility.mPreferenceSettings().setIsLogin(false);
                                Utility.mPreferenceSettings().setUserId(0);
                                startActivity(new Intent(MainActivity.this,LoginActivity.class));
                                finish();
                                break;
                        }
                        return true;
                    }
                });
                // PopupMenu does not draw item icons by itself, so its menu is wrapped in
                // MenuPopupHelper with setForceShowIcon, and the helper shows the popup in place
                // of popupMenu.show.
                MenuPopupHelper menuHelper = new MenuPopupHelper(MainActivity.this, (MenuBuilder) popupMenu.getMenu(), logoutBTN);
                menuHelper.setForceShowIcon(true);
                menuHelper.show();
            }
        });

        // The first load only runs when online; offline the user sees the error and can pull to
        // refresh later.
        if(Utility.isOnline(this))
            getUserDetailsAPI();
        else
            Utility.noInternetError(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once because getUserDetailsAPI shows its own progress
                // dialog while loading.
                swipeRefresh.setRefreshing(false);
                if(Utility.isOnline(MainActivity.this))
                    getUserDetailsAPI();
                else
                    Utility.noInternetError(MainActivity.this);
            }
        });

        reportLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startActivity(new Intent(MainActivity.this,ReportActivity.class));
            }
        });

        attendanceLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until user details have loaded and timeList is set.
                if(timeList!=null) {
                    // The messages are chosen in the order holiday, week-off, leave, so when
                    // holiday and leave are both 1 only the holiday message shows; a flag with any
                    // value other than 0 or 1 shows nothing.
                    if (isHoliday == 0 && isLeave == 0 && isWeekOff == 0) {
                        if (Utility.isOnline(MainActivity.this)) {
                            // A fresh tracker gives the current fix; a latitude or longitude of
                            // exactly 0 counts as no fix and leads to the GPS prompt.
                            gpsTracker = new GPSTracker(MainActivity.this);
                            Log.e("cur location", gpsTracker.getLatitude() + ", " + gpsTracker.getLongitude());
                            if (gpsTracker.getLatitude() != 0 && gpsTracker.getLongitude() != 0) {
                                // A mocked location shows the fake GPS alert and stops the punch
                                // before any dialog opens.
                                if (Utility.isMockLocationOn(gpsTracker.getLocation(), MainActivity.this)) {
                                    Utility.fakeGpsAlertDialog(MainActivity.this);
                                } else {
                                    // The tile is disabled so a second tap cannot open another
                                    // dialog; the dismiss listeners in showAttendanceDialog and
                                    // attendanceCnfrmationDialog enable it again.
                                    Utility.disableAllView(attendanceLL);
                                    // Fixed-time users pick a slot from the list dialog, while
                                    // variant-time users go straight to confirmation and the
                                    // camera with request code 123.
                                    if (!isVarientTime) {
                                        showAttendanceDialog();
                                    } else {
                                        attendanceCnfrmationDialog();
                                    }
                                }
                            } else
                                buildAlertMessageNoGps();
                        } else
                            Utility.noInternetError(MainActivity.this);
                    }else if(isHoliday==1){
                        Utility.alertDialog(MainActivity.this,"Today is holiday.");
                    }else if(isWeekOff==1) {
                        Utility.alertDialog(MainActivity.this,"You have week-off today.");
                    }else if(isLeave==1){
                        Utility.alertDialog(MainActivity.this,"You are on leave today.");
                    }
                }
            }
        });

        weekOffLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utility.isOnline(MainActivity.this))
                    startActivity(new Intent(MainActivity.this,WeekOffTransferActivity.class));
                else
                    Utility.noInternetError(MainActivity.this);
            }
        });

        leaveLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utility.isOnline(MainActivity.this))
                    startActivity(new Intent(MainActivity.this,LeaveHistoryActivity.class));
                else
                    Utility.noInternetError(MainActivity.this);
            }
        });

        holidaysLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Toast.makeText(MainActivity.this,"Coming soon...",Toast.LENGTH_SHORT).show();
            }
        });

        movementLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same day, network, GPS and mock checks as the attendance tile, but it
                // does not need timeList and does not disable the tile; the camera result comes
                // back with request code 124.
                if (isHoliday == 0 && isLeave == 0 && isWeekOff == 0) {
                    if (Utility.isOnline(MainActivity.this)) {
                        gpsTracker = new GPSTracker(MainActivity.this);
                        Log.e("cur location", gpsTracker.getLatitude() + ", " + gpsTracker.getLongitude());
                        if (gpsTracker.getLatitude() != 0 && gpsTracker.getLongitude() != 0) {
                            if (Utility.isMockLocationOn(gpsTracker.getLocation(), MainActivity.this)) {
                                Utility.fakeGpsAlertDialog(MainActivity.this);
                            } else {
                                Intent i = new Intent(MainActivity.this, CustomCameraActivity.class);
                                startActivityForResult(i, 124);
                            }
                        } else
                            buildAlertMessageNoGps();
                    } else
                        Utility.noInternetError(MainActivity.this);
                }else if(isHoliday==1){
                    Utility.alertDialog(MainActivity.this,"Today is holiday.");
                }else if(isWeekOff==1) {
                    Utility.alertDialog(MainActivity.this,"You have week-off today.");
                }else if(isLeave==1){
                    Utility.alertDialog(MainActivity.this,"You are on leave today.");
                }
            }
        });

        // Startup check that warns about a mocked position; any exception from the tracker is only
        // logged so init still finishes.
        try {
            gpsTracker = new GPSTracker(MainActivity.this);
            Log.e("cur location", gpsTracker.getLatitude() + ", " + gpsTracker.getLongitude());
            if (gpsTracker.getLatitude() != 0 && gpsTracker.getLongitude() != 0
                    && Utility.isMockLocationOn(gpsTracker.getLocation(), MainActivity.this)) {
                Utility.fakeGpsAlertDialog(MainActivity.this);
            }
        }catch (Exception e){
            Log.e("exception",e.getMessage());
        }
        // Runs the redirect handling for the launch intent as well, so a redirect extra on the
        // intent that started this screen opens its target screen.
        onNewIntent(getIntent());
    }

    /**
     * Yes opens the camera with request code 123 only when online; offline it shows the error and
     * leaves the dialog open. Every way the dialog closes (Yes, No or cancel) enables the
     * attendance tile again through the dismiss listener.
     */
    public void attendanceCnfrmationDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
        alertDialogBuilder.setMessage("Do you want to submit attendance?");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (Utility.isOnline(MainActivity.this)) {
                    dialog.dismiss();
                    Intent i = new Intent(MainActivity.this, CustomCameraActivity.class);
                    startActivityForResult(i, 123);
                }else
                    Utility.noInternetError(MainActivity.this);
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogTheme;
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Utility.enableAllView(attendanceLL);
            }
        });
        alertDialog.show();
    }

    /**
     * Stores the first geocoder match for strAddress in userLat and userLong. A null or empty result
     * sets both to 0, and an exception leaves the previous values.
     */
    public void getLocationFromAddress(String strAddress) {
        Geocoder coder = new Geocoder(this);
        List<Address> address;
        try {
            address = coder.getFromLocationName(strAddress, 1);
            if (address != null && !address.isEmpty()) {
                Address location = address.get(0);
                userLat = location.getLatitude();
                userLong = location.getLongitude();
                Log.e("User Address",userLat+", "+userLong);
            }else {
                userLat=0;
                userLong=0;
            }
        }catch (Exception e){
            Log.e("userLocationExc",e.getMessage());
        }
    }

    /**
     * The prompt cannot be cancelled and its only button opens system location settings with
     * request code 555, whose result rebuilds the tracker in onActivityResult.
     */
    private void buildAlertMessageNoGps() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.dismiss();
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),555);
                    }
                });
        final androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    private void showAttendanceDialog() {
        // Clearing reason here stops a reason typed for an earlier distant punch from being sent
        // with this one.
        reason="";
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_attendance_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogTheme;
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.flag_transparent));
        RecyclerView attendanceRV = dialog.findViewById(R.id.attendanceRV);
        attendanceRV.setLayoutManager(new LinearLayoutManager(this));
        attendanceRV.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives timeList and this dialog; closing the dialog in any way enables the
        // attendance tile again.
        attendanceListAdapter = new AttendanceListAdapter(this, timeList,dialog);
        attendanceRV.setAdapter(attendanceListAdapter);
        attendanceListAdapter.notifyDataSetChanged();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Utility.enableAllView(attendanceLL);
            }
        });
        dialog.show();
    }

    /**
     * Each load also starts a version check, so a swipe refresh checks for updates as well.
     */
    private void getUserDetailsAPI() {
        new GooglePlayStoreAppVersionNameLoader().execute();
        final int userId = Utility.mPreferenceSettings().getUserId();
        final Dialog dialog= Utility.showProgressDialog(MainActivity.this);
        Utility.retroInterface().getUserDetails(userId)
                .enqueue(new Callback<GetUserDetailsResponse>() {
                    @Override
                    public void onResponse(Call<GetUserDetailsResponse> call, Response<GetUserDetailsResponse> response) {
                        // The progress dialog is dismissed first in both callbacks, so it closes
                        // whatever the outcome.
                        dialog.dismiss();
                        try {
                            // A missing body or response data throws here and is only logged, so
                            // the fields keep their earlier values and detailLL keeps its earlier
                            // visibility.
                            if (response.body().getResponseCode().equalsIgnoreCase("SUCCESS")) {

                                // The whole response and the company and department ids are stored
                                // in preferences as well as in the fields below.
                                Utility.mPreferenceSettings().setUserDetails(response.body());
                                Utility.mPreferenceSettings().setCompanyId(response.body().getResponseData().getCompanyID());
                                Utility.mPreferenceSettings().setDepartmentId(response.body().getResponseData().getDepartmentID());
                                Log.e("cmpID",""+Utility.mPreferenceSettings().getCompanyId());
                                detailLL.setVisibility(View.VISIBLE);

                                // The flags and isVarientTime set here decide which path the
                                // attendance and movement tiles take.
                                isVarientTime=response.body().getResponseData().isVarientTime();
                                isHoliday=response.body().getResponseData().getIsHoliday();
                                isWeekOff=response.body().getResponseData().getIsWeekOff();
                                isLeave=response.body().getResponseData().getIsLeave();

                                timeList = response.body().getResponseData().getDepartmentInOutTimeList();
                                deptId=response.body().getResponseData().getDepartmentID();
                                cmpnyId=response.body().getResponseData().getCompanyID();
                                companyNameTV.setText(response.body().getResponseData().getCompanyName());
                                codeTV.setText(response.body().getResponseData().getUserName());
                                nameTV.setText(response.body().getResponseData().getFirstName() + " "
                                        + response.body().getResponseData().getLastName());
                                // The raw address decides later whether a distance check runs, and
                                // its geocoded coordinates are the reference point for that check.
                                userAddress=response.body().getResponseData().getAddress();
                                getLocationFromAddress(response.body().getResponseData().getAddress());
                            } else {
                                Toast.makeText(MainActivity.this, "Something went wrong!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            Log.e("exception",e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<GetUserDetailsResponse> call, Throwable t) {
                        dialog.dismiss();
                        Toast.makeText(MainActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Writes the photo as PNG into one fixed cache file named img, so each call overwrites the
     * previous one. IO errors are only printed and the file is still returned.
     */
    private File bitmapToFile(Bitmap photo) {
        File f = new File(getCacheDir(), "img");
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        photo.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
        byte[] bitmapdata = bos.toByteArray();

        //write the bytes in file
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return f;
    }

    /**
     * Request codes: 123 is an attendance photo, 124 a movement photo and 555 a return from
     * location settings. The result code is not checked, and the photo is read from the static
     * CustomCameraActivity.bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==123) {
            try {
                // The photo goes to a file, is recompressed at quality 50 by Compressor, decoded
                // and scaled to 230 by 380 without filtering, so the encoded image stays small.
                File photo = bitmapToFile(CustomCameraActivity.bitmap);
                Bitmap bitmap = BitmapFactory.decodeFile(new Compressor(this).setQuality(50)
                        .compressToFile(photo).getAbsolutePath());
                bitmap = Bitmap.createScaledBitmap(bitmap, 230, 380, false);
                photo.delete();
                if (bitmap != null) {
                    // A user with no registered address skips the distance check and submits
                    // directly.
                    if(userAddress!=null && !userAddress.equalsIgnoreCase("")) {
                        Location currentLocation = gpsTracker.getLocation();
                        Location userLocation = new Location("User");
                        userLocation.setLatitude(userLat);
                        userLocation.setLongitude(userLong);
                        // getLocationFromAddress leaves 0 when geocoding found nothing, which shows
                        // a location error and submits nothing.
                        if (userLat != 0 && userLong != 0) {
                            // distanceTo gives the straight-line distance in metres between the
                            // current fix and the geocoded registered address.
                            double distanceInMeters = currentLocation.distanceTo(userLocation);
                            Log.e("distance", new DecimalFormat("##.##").format(distanceInMeters));
                            // farther than 100 m from the registered address needs a reason
                            if (Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(distanceInMeters)) > 100) {
                                showReasonDialog(bitmap);
                            } else
                                new GetBase64(bitmap, false).execute();
                        } else
                            Toast.makeText(this, "Location issue, Please try again.", Toast.LENGTH_SHORT).show();
                    }else
                        new GetBase64(bitmap,false).execute();
                }
            }catch (Exception e){
                // Any failure in this chain, such as no bitmap from the camera, is only logged and
                // nothing is submitted.
                Log.e("Exc",e.getMessage());
            }
        }

        if(requestCode==124) {
            try {
                File photo = bitmapToFile(CustomCameraActivity.bitmap);
                Bitmap bitmap = BitmapFactory.decodeFile(new Compressor(this).setQuality(50)
                        .compressToFile(photo).getAbsolutePath());
                bitmap = Bitmap.createScaledBitmap(bitmap, 230, 380, false);
                if (bitmap != null) {
                    // Every movement punch needs a reason, so the photo always goes through the
                    // movement reason dialog.
                    showMovementReasonDialog(bitmap);
                }
            }catch (Exception e){
                Log.e("Exc",e.getMessage());
            }
        }

        if(requestCode==555){
            // A new tracker after the settings screen picks up the location provider state the
            // user just set.
            gpsTracker=new GPSTracker(MainActivity.this);
                Log.e("act_result cur location", gpsTracker.getLatitude() + ", " + gpsTracker.getLongitude());
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside it; Cancel drops the photo without
     * submitting, and Done needs a reason that is not blank after trimming.
     */
    private void showReasonDialog(final Bitmap bMap) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.attendance_reason_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogTheme;
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.flag_transparent));
        final CustomTextViewBold doneBTN = dialog.findViewById(R.id.doneBTN);
        final CustomTextViewBold cancelBTN = dialog.findViewById(R.id.cancelBTN);
        final CustomEditText reasonET = dialog.findViewById(R.id.reasonET);
        final LinearLayout mainLL = dialog.findViewById(R.id.mainLL);

        // Tapping the dialog background hides the soft keyboard if a field has focus.
        mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = dialog.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        doneBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!reasonET.getText().toString().trim().isEmpty()) {
                    reason=reasonET.getText().toString().trim();
                    dialog.dismiss();
                    // The reason is stored in the field before encoding starts, because
                    // saveAttendanceAPI reads it from there.
                    new GetBase64(bMap,false).execute();
                }else
                    Toast.makeText(MainActivity.this, "Please provide reason.", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * Same layout and rules as showReasonDialog, but Done starts GetBase64 in movement mode.
     */
    private void showMovementReasonDialog(final Bitmap bMap) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.movement_reason_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogTheme;
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.flag_transparent));
        final LinearLayout mainLL=dialog.findViewById(R.id.mainLL);
        final CustomTextViewBold doneBTN = dialog.findViewById(R.id.doneBTN);
        final CustomTextViewBold cancelBTN = dialog.findViewById(R.id.cancelBTN);
        final CustomEditText reasonET = dialog.findViewById(R.id.reasonET);

        mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = dialog.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        doneBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(!reasonET.getText().toString().trim().isEmpty()) {
                   reason=reasonET.getText().toString().trim();
                    dialog.dismiss();
                   new GetBase64(bMap,true).execute();
                }else
                   Toast.makeText(MainActivity.this, "Please provide reason.", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * Takes the progress dialog opened by GetBase64 and dismisses it on every path.
     */
    private void saveMovementPunchAPI(final Dialog dialog) {
        Log.e("cur location", gpsTracker.getLatitude() + ", " + gpsTracker.getLongitude());
        // A zero reading keeps the previous curLat and curLong; only when no fix was ever stored
        // does the method show the GPS prompt.
        if (gpsTracker.getLatitude() != 0 && gpsTracker.getLongitude() != 0) {
            curLat = gpsTracker.getLatitude();
            curLong = gpsTracker.getLongitude();
        }
        if (curLat != 0 && curLong != 0) {
            Geocoder geocoder;
            List<Address> addresses = null;
            geocoder = new Geocoder(this, Locale.getDefault());
            try {
                // An empty result list throws IndexOutOfBoundsException, which is caught like an
                // IO failure and leaves address null.
                addresses = geocoder.getFromLocation(curLat, curLong, 1);
                address = addresses.get(0).getAddressLine(0);
                // A null or empty first address line triggers exactly one more lookup.
                if (address == null || address.length() == 0) {
                    addresses = geocoder.getFromLocation(curLat, curLong, 1);
                    address = addresses.get(0).getAddressLine(0);
                }
                Log.e("addresses", "" + addresses.toString());
                Log.e("Save ", curLat + ", " + curLong + "\n" + address);
            } catch (IOException | IndexOutOfBoundsException e) {
                address = null;
                e.printStackTrace();
            }

            int userId=Utility.mPreferenceSettings().getUserId();
            // Without a readable address nothing is posted; the user sees a location toast
            // instead.
            if (address!=null && address.trim().length() > 0) {
                // Posts user, department and company ids, the encoded photo, the position, the
                // resolved address and the typed reason.
                Utility.retroInterface().saveMovementPunch(userId,deptId,cmpnyId,base64String
                        ,curLat,curLong,address,reason)
                        .enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        dialog.dismiss();
                        try {
                            if (response.body().getResponseCode().equalsIgnoreCase("SUCCESS")) {
                                Snackbar.make(mainLL,"Success", Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(mainLL,response.body().getResponseMessage(), Snackbar.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            // A missing body or message lands here and shows a generic error.
                            Snackbar.make(mainLL,"Something went wrong!", Snackbar.LENGTH_SHORT).show();
                            Log.e("exc",e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        dialog.dismiss();
                        Snackbar.make(mainLL,t.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                });
            }else {
                dialog.dismiss();
                Toast.makeText(this, "Your current location not found, Please try again.", Toast.LENGTH_SHORT).show();
            }
        }else {
            dialog.dismiss();
            buildAlertMessageNoGps();
        }
    }

    /**
     * GetBase64 calls this with the chosen slot's ids, or with an empty type and zero ids for
     * variant-time users. It follows the same location and address steps as saveMovementPunchAPI,
     * and every path dismisses the given dialog.
     */
    public void saveAttendanceAPI(final Dialog dialog, final String type, int timeId, int outTimeId) {
        // This timestamp and the one logged after a successful save show how long the submit took.
        String currentTime = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Calendar.getInstance().getTime());
        Log.e("beforeCurTime",currentTime);
        Log.e("cur location", gpsTracker.getLatitude() + ", " + gpsTracker.getLongitude());
        if (gpsTracker.getLatitude() != 0 && gpsTracker.getLongitude() != 0) {
            curLat = gpsTracker.getLatitude();
            curLong = gpsTracker.getLongitude();
        }
        if (curLat != 0 && curLong != 0) {
            Geocoder geocoder;
            List<Address> addresses = null;
            geocoder = new Geocoder(this, Locale.getDefault());
            try {
                addresses = geocoder.getFromLocation(curLat, curLong, 1);
                address = addresses.get(0).getAddressLine(0);
                if (address == null || address.length() == 0) {
                    addresses = geocoder.getFromLocation(curLat, curLong, 1);
                    address = addresses.get(0).getAddressLine(0);
                }
                Log.e("addresses", "" + addresses.toString());
                Log.e("Save ", curLat + ", " + curLong + "\n" + address);
            } catch (IOException | IndexOutOfBoundsException e) {
                address = null;
                e.printStackTrace();
            }

            int userId=Utility.mPreferenceSettings().getUserId();

            if (address!=null && address.trim().length() > 0) {
                // Besides the movement fields, this call sends the punch type, in and out slot ids
                // and the isVarientTime flag.
                Utility.retroInterface().saveAttendance(type,timeId,userId,deptId,cmpnyId,outTimeId
                        ,base64String,curLat,curLong,address
                        ,reason,isVarientTime)
                        .enqueue(new Callback<SaveAttendanceResponse>() {
                    @Override
                    public void onResponse(Call<SaveAttendanceResponse> call, Response<SaveAttendanceResponse> response) {
                        dialog.dismiss();
                        try {
                            if (response.body().getResponseCode().equalsIgnoreCase("SUCCESS")) {
                                // A non-empty list from the server replaces timeList so the next
                                // slot dialog shows the updated state; an empty or missing list
                                // keeps the old one.
                                if(response.body().getResponseData()!=null && response.body().getResponseData().size()>0) {
                                    timeList = response.body().getResponseData();
                                    if (attendanceListAdapter != null)
                                        attendanceListAdapter.notifyDataSetChanged();
                                }
                                String currentTime = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Calendar.getInstance().getTime());
                                Log.e("afterCurTime",currentTime);
                                Snackbar.make(mainLL,"Success", Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(mainLL,response.body().getResponseMessage(), Snackbar.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            Snackbar.make(mainLL,"Something went wrong!", Snackbar.LENGTH_SHORT).show();
                            Log.e("exc",e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveAttendanceResponse> call, Throwable t) {
                        dialog.dismiss();
                        Snackbar.make(mainLL,t.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                });
            }else {
                dialog.dismiss();
                Toast.makeText(this, "Your current location not found, Please try again.", Toast.LENGTH_SHORT).show();
            }
        }else {
            dialog.dismiss();
            buildAlertMessageNoGps();
        }
    }

    /**
     * Encodes the photo off the main thread and then submits it. The progress dialog opens in the
     * constructor on the calling thread and is handed to the save method, which dismisses it on
     * every path. isMovementPunch selects a movement punch instead of an attendance punch.
     */
    private class GetBase64 extends AsyncTask<Bitmap, String, String> {
        Bitmap bitmap;
        Dialog dialog;
        boolean isMovementPunch;
        public GetBase64(Bitmap bitmap, boolean isMovementPunch) {
            this.bitmap = bitmap;
            this.isMovementPunch=isMovementPunch;
            this.dialog= Utility.showProgressDialog(MainActivity.this);
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            // The result also goes to the static base64String, which is what the save methods
            // actually send.
            base64String= Utility.getBase64(bitmap);
            return base64String;
        }

        @Override
        protected void onPostExecute(final String base64) {
            super.onPostExecute(base64);
            // A null encoding skips the submit entirely.
            if (base64 != null) {
                // The Handler is created in onPostExecute on the main thread, so the submit runs
                // on the main thread 500 ms later.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("base64", base64);
                        if (!isMovementPunch) {
                            if (!isVarientTime) {
                               // Non-variant punches read the static type and pos to take the slot
                               // and out-time ids from timeList.
                               saveAttendanceAPI(dialog, type, timeList.get(pos).getId(), timeList.get(pos).getDepartmentOutTimeID());
                            }else {
                                saveAttendanceAPI(dialog,"", 0, 0);
                            }
                        }else
                            saveMovementPunchAPI(dialog);
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("newIntent","newIntent");
        if (intent.getExtras() != null) {
            String redirectTo = intent.getStringExtra("redirect");
            if (redirectTo != null) {
                Log.e("redirect", redirectTo);
                if (redirectTo.equalsIgnoreCase("LEAVE")) {
                    if (Utility.isOnline(this))
                        startActivity(new Intent(this, LeaveHistoryActivity.class));
                } else if (redirectTo.equalsIgnoreCase("WEEKOFF")) {
                    if (Utility.isOnline(this))
                        startActivity(new Intent(this, WeekOffTransferActivity.class));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the check runs, so returning from the store without updating
        // shows the alert once more on each resume.
        if(isUpdate){
            isUpdate=false;
            new GooglePlayStoreAppVersionNameLoader().execute();
        }
    }

    /**
     * Reads the version text from the store page off the main thread and compares it with the
     * installed version name once onPostExecute runs.
     */
    public  class GooglePlayStoreAppVersionNameLoader extends AsyncTask<String, Void, String> {

        String newVersion;
        @Override
        protected String doInBackground(String... params) {

            try {
                // The page address can be overridden by the attendance.store.url system property.
                // The version is the own text of the first element at a fixed CSS path, and the
                // request times out after 15 seconds.
                return Jsoup.connect(System.getProperty("attendance.store.url", "https://play.google.com/store/apps/details?id=com.dalralia.attendancesystem&hl=en"))
                        .timeout(15000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                        .first()
                        .ownText();
            } catch (Exception e) {
                // On any failure the exception message is returned in place of a version and goes
                // into the same comparison below.
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            newVersion=onlineVersion;
            Log.e("new Version",newVersion);
            try {
                PackageManager manager =  getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        getPackageName(), 0);
                    String curVer = "" + info.versionName;

                // A null or empty store version skips the comparison; only the summary line is
                // logged.
                if(newVersion!=null && !newVersion.isEmpty()) {
                    Log.e("curVer:", "" + curVer );
                    try {
                        // Both versions are split on dots and compared part by part as integers,
                        // and the first unequal part decides. For example, installed 1.2.9 against
                        // store 1.3 gives 1 = 1, then 2 < 3, so the update alert shows.
                        String[] currentVersion = curVer.split("\\.");
                        String[] playVersion = newVersion.split("\\.");
                        // The loop runs over the longer of the two part lists.
                        int partCount;
                        if (currentVersion.length < playVersion.length)
                            partCount = playVersion.length;
                        else
                            partCount = currentVersion.length;
                        for (int i = 0; i < partCount; i++) {
                            // A part that one version lacks counts as 0, so "1.0" < "1.0.1".
                            int current = i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0;
                            int play = i < playVersion.length ? Integer.parseInt(playVersion[i]) : 0;
                            if (current < play) {
                                isUpdate = true;
                                Utility.updateAlert(MainActivity.this, newVersion);
                                break;
                            }
                            // A higher installed part ends the loop without an alert; for example,
                            // installed 1.10 against store 1.9 stops at 10 > 9.
                            if (current > play) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Text that is not a number, such as an error message, fails parseInt and
                        // is only logged, so no alert is shown.
                        Log.e("exc",e.getMessage());
                        e.printStackTrace();
                    }
                }
                Log.e("update", "Current version " + curVer + "playstore version " + newVersion);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
