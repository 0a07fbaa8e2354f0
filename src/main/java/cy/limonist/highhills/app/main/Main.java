/*
 * Runs the home screen: a two-column grid of category tiles loaded from the server, a looping
 * background video, header shortcuts and a payment entry. onCreate wires the views and starts
 * Connection, which parses the init_src.php XML reply into category items and several display
 * fields. Its onPostExecute then either shows a suspension dialog or swaps the grid list and calls
 * fillCompoments. Each onResume starts Connection2 (category list and user message, applied by
 * fillCompoments2) and Connection4 (address details). Grid taps route by each item's prep code to
 * other screens, and onActivityResult handles QR scans, camera switching, profile exit, city
 * choice and share picks. The AsyncTasks write the activity's fields from background threads, and
 * their onPostExecute methods read them back on the UI thread.
 */
package cy.limonist.highhills.app.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.util.Pair;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;
import com.twotoasters.jazzylistview.JazzyGridView;

import cy.limonist.classes.BannerItem;
import cy.limonist.classes.MainItem;
import cy.limonist.extras.MyTextView;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.MyVideoDialog;
import cy.limonist.highhills.R;
import cy.limonist.highhills.app.SelfAd;
import cy.limonist.highhills.app.finance.AccountancyAndFinance;
import cy.limonist.highhills.app.lifeservices.LifeSupportServices;
import cy.limonist.highhills.app.management.Management;
import cy.limonist.highhills.app.managementservices.ManagementSupportServices;
import cy.limonist.highhills.app.payment.MainPayment;
import cy.limonist.highhills.app.profile.Home;
import cy.limonist.highhills.app.profile.QrKod;
import cy.limonist.highhills.app.projects.Projects;
import cy.limonist.highhills.app.user.LoginOptions;
import cy.limonist.views.MyAnnouncementDialog;
import cy.limonist.views.MyDialog;
import cy.limonist.views.MyInfoDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class Main extends ActivityManagePermission {

    public static String selected_chat_id = "";
    LinearLayout parent, top_right, top_left, lay_payment;
    ImageView img_left, img_right, img_logo, img_center, img_contact, img_doviz;
    private ImageView img_inst, img_twit, img_face;
    MyTextView tv_baslik;
    JazzyGridView list;
    Activity m_activity;
    String web_site;
    private String part_share;
    /**
     * The Wi-Fi fields are set only in onCreate, and only when connected with a completed
     * supplicant state; otherwise they stay "". result_code holds the contents of the last QR
     * scan, which Connection3 sends. part_user_message is written by Connection and Connection2
     * and cleared when its dialog is dismissed.
     */
    private String wifi_ssid = "", wifi_bssid = "", wifi_ssiddata = "", result_code = "", part_user_message;
    /**
     * part_category_items holds the server category list split on "[##]". Each entry is later
     * split on "[#]" into up to seven MainItem fields.
     */
    private String part_category_items[], part_banner[];
    Bitmap bitmap;
    RefreshLayout refreshLayout;
    /**
     * active_city comes from the launching intent or from the city-selection result.
     * part_intertiate_ads is the server text handed to SelfAd under the "onemli" extra.
     */
    public String active_city = "", part_intertiate_ads;

    private VideoView videoView;

    /**
     * Hold 95% of the grid's measured width and 98% of its height, captured once on first layout.
     * getView then sizes each tile to width / 2 by height / 3. For example, a 1000x1500 grid gives
     * 950x1470, so tiles are 475x490.
     */
    private int width = 0, height = 0;
    private TransparentProgressDialog pd;
    /**
     * The grid adapter reads this list on every call. Connection and fillCompoments2 replace it
     * wholesale, never element by element.
     */
    ArrayList<MainItem> results;
    ArrayList<BannerItem> results_banner;
    private lazy adapter;
    String suspended_message = "", exchange_details;
    /**
     * addressPart1 is filled by Connection4. Its index 6 is sent to Home as the "email" extra when
     * at least seven parts exist.
     */
    String[] addressPart1, addressPart2, exchange_names;
    /**
     * respart3 feeds gift(): indexes 0 to 3 are the dialog texts and index 4 is checked for an
     * action code, so it needs at least five entries.
     */
    public String[] respart1, respart3, respart7, respart4;
    String openPart1, openPart2;
    /**
     * Connection3 sets qrPart1 to the status word and qrPart2 to the message or video URL.
     * Connection5 uses openPart1 and openPart2 the same way.
     */
    private String qrPart1, qrPart2, payPart1, payPart2, payPart3, payPart4;
    /**
     * Connection2 builds this list off the UI thread, and fillCompoments2 swaps it into results.
     */
    ArrayList<MainItem> results_temp;
    /**
     * REQUEST_CODE equals the scanner's request code so that scan results match it. camera_type
     * toggles between 0 and 1. The codes 2, 3 and 4 must stay distinct because onActivityResult
     * branches on them.
     */
    int REQUEST_CODE = IntentIntegrator.REQUEST_CODE, camera_type = 0, REQUEST_CODE_FOR_PROFILE = 2, REQUEST_CODE_FOR_SELECT_CITY = 3, REQUEST_CODE_MY_PICK = 4;

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on first launch Connection, Connection2 and
        // Connection4 all run at once. Each later return to the screen refreshes the list and the
        // address data again.
        super.onResume();
        new Connection2().execute("");
        new Connection4().execute("");
        // Restarts the background video each time the activity comes back to the front.
        startVideo();
    }

    /**
     * Returns true only when the Wi-Fi adapter is enabled and the connection info reports a
     * network id other than -1, meaning the device is associated with a configured network.
     */
    private boolean checkWifiOnAndConnected() {
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo.getNetworkId() != -1) {
                return true; // Connected to an access point
            } else
                return false; // Not connected to an access point
        } else {
            return false; // Wi-Fi adapter is OFF
        }
    }

    private pageAdapter slider_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inner listeners and the AsyncTasks use m_activity as their Context.
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        // The extra is optional. Without it active_city keeps "".
        if (getIntent().hasExtra("active_city")) {
            active_city = (getIntent().getStringExtra("active_city"));
        }
        // The Wi-Fi identity is read only after the connectivity check passes and the supplicant
        // state is COMPLETED, so a half-finished association leaves all three fields as "".
        if (checkWifiOnAndConnected()) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                wifi_ssid = wifiInfo.getSSID();
                wifi_bssid = wifiInfo.getBSSID();
                wifi_ssiddata = wifiInfo.getMacAddress();
            }
        }
        setContentView(R.layout.z_main);
        videoView = findViewById(R.id.videoview);
        // Looping on prepare makes the background clip repeat with no further calls.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        // Copies the existing size and pins the video to all four parent edges, so it stretches to
        // fill the RelativeLayout behind the other views.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoView.getLayoutParams());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        videoView.setLayoutParams(params);

        img_logo = findViewById(R.id.img_logo);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pulse);
        img_logo.startAnimation(animation);
        // Opens web_site in a viewer. The address comes from part17 of Connection's reply.
        img_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web_site));
                startActivity(intent);
            }
        });

        img_doviz = findViewById(R.id.img_doviz);
        // Does nothing until Connection has filled exchange_names. It then opens WebContent with
        // the first name as the title and exchange_details as the body.
        img_doviz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exchange_names != null)
                    startActivity(new Intent(m_activity, WebContent.class).putExtra("title", exchange_names[0]).putExtra("detail", exchange_details));
            }
        });

        img_contact = findViewById(R.id.img_contact);
        img_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_activity, TabContact.class));
            }
        });

        top_left = findViewById(R.id.top_leftt);
        // A logged-in user opens Home for a result, and Home returning RESULT_OK makes
        // onActivityResult finish this screen. A guest goes to LoginOptions instead.
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (APP.main_user != null)
                    startActivityForResult(new Intent(m_activity, Home.class).putExtra("email", addressPart1 != null && addressPart1.length > 6 ? addressPart1[6] : ""), REQUEST_CODE_FOR_PROFILE);
                else
                    startActivity(new Intent(m_activity, LoginOptions.class));
            }
        });
        img_left = findViewById(R.id.img_leftt);
        img_left.setImageResource(R.drawable.b_ic_list_white);
        tv_baslik = findViewById(R.id.tv_baslikk);
        tv_baslik.setText(getResources().getString(R.string.app_namee));
        tv_baslik.setAllCaps(true);
        tv_baslik.setTextColor(getResources().getColor(R.color.a_white11));

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new WaterDropHeader(this));
        // Pull-to-refresh reruns Connection without the progress dialog. Connection.onPostExecute
        // ends the refresh animation whether or not the load worked.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                new Connection().execute();
            }
        });
        list = findViewById(R.id.list);
        list.setNumColumns(2);
        // An item whose accountable value is "3" only shows its message in a dialog. Any other
        // item is routed by its prep code, and a code matching none of the branches does nothing.
        // Every route needs APP.main_user to be set; otherwise LoginOptions opens.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainItem prod = results.get(position);
                if (prod.getAccountable().contentEquals("3")) {
                    MyDialog alert = new MyDialog(m_activity, prod.getImage(), prod.getTitle(), prod.getMessage(), getString(R.string.s_close), true);
                    alert.setPositiveClicl(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    alert.setMessageAnimation(AnimationUtils.loadAnimation(m_activity, R.anim.pulse));
                    alert.show();
                } else {
                    if (prod.getPrep().contentEquals("SEQUEFORESTATEAGENT")) {
                        if (APP.main_user != null)
                            startActivity(new Intent(m_activity, Projects.class).putExtra("title", prod.getTitle()));
                        else
                            startActivity(new Intent(m_activity, LoginOptions.class));
                    } else if (prod.getPrep().contentEquals("SEGUEFORLIFEVIEW")) {
                        if (APP.main_user != null)
                            startActivity(new Intent(m_activity, LifeSupportServices.class).putExtra("title", prod.getTitle()));
                        else
                            startActivity(new Intent(m_activity, LoginOptions.class));
                    } else if (prod.getPrep().contentEquals("SEGUEFORMANAGEMENTVIEW")) {
                        if (APP.main_user != null)
                            startActivity(new Intent(m_activity, Management.class).putExtra("title", prod.getTitle()).putExtra("main_id", prod.getId()));
                        else
                            startActivity(new Intent(m_activity, LoginOptions.class));
                    } else if (prod.getPrep().contentEquals("SEGUEFORREQUESTSFROMPEOPLES")) {
                        if (APP.main_user != null)
                            startActivity(new Intent(m_activity, ManagementSupportServices.class).putExtra("title", prod.getTitle()).putExtra("main_id", prod.getId()));
                        else
                            startActivity(new Intent(m_activity, LoginOptions.class));
                    } else if (prod.getPrep().contentEquals("SEGUEFORFINANSMANAGEMENT")) {
                        if (APP.main_user != null)
                            startActivity(new Intent(m_activity, AccountancyAndFinance.class).putExtra("title", prod.getTitle()));
                        else
                            startActivity(new Intent(m_activity, LoginOptions.class));
                    } else if (prod.getPrep().contentEquals("SEQUEFORFITNESSCENTER")) {
                        // Connection5 dismisses this progress dialog in onPostExecute, whatever
                        // the outcome.
                        if (APP.main_user != null) {
                            pd.show();
                            new Connection5().execute();
                        } else
                            startActivity(new Intent(m_activity, LoginOptions.class));
                    }
                }
            }
        });
        list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the size is captured on the first layout
                // pass only and later layouts do not shrink it again by 5% and 2%.
                list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                width = list.getMeasuredWidth();
                height = list.getMeasuredHeight();
                float width_ = width * 0.95f;
                float height_ = height * 0.98f;
                width = (int) width_;
                height = (int) height_;
            }
        });
        lay_payment = findViewById(R.id.lay_payment);
        lay_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, MainPayment.class);
                intent.putExtra("title", getString(R.string.s174));
                startActivity(intent);
            }
        });
        // Connection.onPostExecute dismisses this dialog. Connection4, which onResume starts right
        // afterwards, may dismiss it first, because both tasks share pd.
        pd.show();
        new Connection().execute("");
        // A launch from a notification opens Notifications on top while the home content loads
        // underneath.
        if (getIntent().hasExtra("call_type"))
            if (getIntent().getStringExtra("call_type").contentEquals("notification"))
                startActivity(new Intent(m_activity, Notifications.class));
    }

    private void startVideo() {
        // Builds an android.resource URI from the package name and the raw resource id, so the
        // clip plays from the APK.
        String videoUrl = "android.resource://" + getPackageName() + "/" + R.raw.avr_vid;
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }

    private void qrOptionDialog() {
        // A full-screen dialog with a transparent background. Tapping the backdrop layout closes
        // it, as do back and outside touches.
        final Dialog qrDialog = new Dialog(m_activity, android.R.style.Theme_Black_NoTitleBar);
        qrDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        qrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        qrDialog.setContentView(R.layout.z_dialog_qr_option);
        qrDialog.setCancelable(true);
        qrDialog.setCanceledOnTouchOutside(true);
        LinearLayout main = qrDialog.findViewById(R.id.main);
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrDialog.dismiss();
            }
        });
        LinearLayout lay_scan = qrDialog.findViewById(R.id.lay_scan);
        lay_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scan results come back through onActivityResult under the scanner's request
                // code. A result code of 1 there flips camera_type and rescans.
                qrDialog.dismiss();
                new IntentIntegrator(m_activity).
                        setCaptureActivity(ScannerActivity.class).setCameraId(camera_type).initiateScan();
            }
        });
        LinearLayout lay_qr = qrDialog.findViewById(R.id.lay_qr);
        lay_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrDialog.dismiss();
                startActivity(new Intent(m_activity, QrKod.class));
            }
        });
        qrDialog.show();
    }

    /**
     * Runs after a successful Connection load and from both gift() buttons. It binds the grid
     * first, then shows any pending user message. The interstitial ad (SelfAd) opens 500 ms later,
     * either right away when there is no message or after the message dialog is dismissed.
     */
    private void fillCompoments() {
        fillMainItems();
        if (!part_user_message.contentEquals("")) {
            MyInfoDialog alert = new MyInfoDialog(m_activity, part_user_message);
            alert.setCustomDismiss(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The message is split on "[-]". For example, "Hi[-]x[-]CLS" gives three parts
                    // with "CLS" at index 2, which schedules the ad. Messages with fewer than
                    // three parts never show it.
                    String temp_[] = part_user_message.split("\\[-\\]");
                    if (temp_.length > 2) {
                        if (temp_[2].contentEquals("CLS") == true) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!part_intertiate_ads.contentEquals("")) {
                                        startActivity(new Intent(m_activity, SelfAd.class).putExtra("onemli", part_intertiate_ads));
                                    }
                                }
                            }, 500);
                        }
                    }
                    // Clearing the message stops the same text from being shown again until a
                    // later load sets it.
                    part_user_message = "";
                }
            });
            alert.show();
        } else {
            // With no message, the ad opens after 500 ms, and only if the server sent a non-empty
            // ad value.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!part_intertiate_ads.contentEquals("")) {
                        startActivity(new Intent(m_activity, SelfAd.class).putExtra("onemli", part_intertiate_ads));
                    }
                }
            }, 500);
        }
        // Asks for external-storage write access, which doSocialShare needs to save its image. All
        // three callbacks are empty, so the outcome changes nothing here.
        askCompactPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionResult() {
            @Override
            public void permissionGranted() {
            }

            @Override
            public void permissionDenied() {
            }

            @Override
            public void permissionForeverDenied() {
            }
        });
    }

    /**
     * Applies a Connection2 refresh by switching the grid to results_temp and showing any user
     * message. Unlike fillCompoments, it opens no ad and asks for no permission.
     */
    private void fillCompoments2() {
        results = results_temp;
        fillMainItems();
        if (!part_user_message.contentEquals("")) {
            MyInfoDialog alert = new MyInfoDialog(m_activity, part_user_message);
            alert.setCustomDismiss(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String temp_[] = part_user_message.split("\\[-\\]");
                    if (temp_.length > 2 && temp_[2].contentEquals("CLS") == true) {
                    }
                    part_user_message = "";
                }
            });
            alert.show();
        }
    }

    private void fillMainItems() {
        // The adapter is created and attached only once. Later calls just notify it so the grid
        // rereads results.
        if (adapter == null) {
            adapter = new lazy();
            list.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 from the scanner means switch cameras: camera_type flips between 0
        // and 1 and the scan starts again.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            camera_type = camera_type != 0 ? 0 : 1;
            new IntentIntegrator(m_activity).
                    setCaptureActivity(ScannerActivity.class).setCameraId(camera_type).initiateScan();
        } else if (requestCode == REQUEST_CODE_FOR_PROFILE && resultCode == RESULT_OK) {
            Main.this.finish();
        } else if (requestCode == REQUEST_CODE_MY_PICK) {
            // The picker returns the chosen target intent, which is launched only when it names a
            // component.
            if (data != null && data.getComponent() != null && !TextUtils.isEmpty(data.getComponent().flattenToShortString())) {
                startActivity(data);
            }
        } else if (requestCode == REQUEST_CODE_FOR_SELECT_CITY && resultCode == RESULT_OK) {
            // A new city reloads the home content with the progress dialog shown.
            String message = data.getStringExtra("active_city");
            if (message != null) {
                active_city = message;
                pd.show();
                new Connection().execute("");
            }
        } else {
            // Anything left over is tried as a scan result. A cancelled scan has null contents and
            // does nothing, and only results that are not scan results go to the superclass.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() != null) {
                    result_code = result.getContents();
                    pd.show();
                    new Connection3().execute("");
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void doSocialShare() {
        // Saves the launcher icon as a PNG in a temp folder on external storage, so it can be
        // attached as EXTRA_STREAM next to the share text.
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        final String shareBody = getString(R.string.app_name) + "\n" + part_share;
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File myDir = new File(externalStorageDirectory.getAbsolutePath() + "/temp/");
        myDir.mkdirs();
        String fname = "sample_wallpaper.png";
        File file = new File(myDir, fname);
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            Uri uri = Uri.fromFile(file);
            List<Intent> targetShareIntents = new ArrayList<Intent>();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_EMAIL, "");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
            if (!resInfo.isEmpty()) {
                // Builds one ACTION_SEND intent per resolving app, locked to that app's package
                // with the same extras. These become the picker's initial entries.
                for (ResolveInfo resolveInfo : resInfo) {
                    Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShare.setType("image/*");
                    targetedShare.putExtras(intent);
                    String packageName = resolveInfo.activityInfo.packageName.toLowerCase();
                    targetedShare.setPackage(packageName);
                    targetShareIntents.add(targetedShare);
                }
                Intent chooserIntent = new Intent();
                // ACTION_PICK_ACTIVITY returns the chosen intent instead of launching it.
                // onActivityResult under REQUEST_CODE_MY_PICK then starts it.
                chooserIntent.setAction(Intent.ACTION_PICK_ACTIVITY);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[0]));
                startActivityForResult(chooserIntent, REQUEST_CODE_MY_PICK);
            }
        } catch (Exception e) {
            // Any failure, such as a file write error, is only logged, and no share UI appears.
            e.printStackTrace();
        }
    }

    private void gift() {
        // A dialog that back and outside touches cannot close, so the user must press one of its
        // two buttons. Both buttons dismiss the progress dialog and continue to fillCompoments.
        final Dialog giftDialog = new Dialog(this);
        giftDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        giftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        giftDialog.setContentView(R.layout.dialog_gift_menu);
        giftDialog.setCancelable(false);
        giftDialog.setCanceledOnTouchOutside(false);
        TextView tv_title = giftDialog.findViewById(R.id.gift_title);
        TextView tv_desc = giftDialog.findViewById(R.id.gift_desc);
        TextView bt1 = giftDialog.findViewById(R.id.gift_btn1);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pd != null)
                    pd.dismiss();
                giftDialog.dismiss();
                fillCompoments();
                if (respart3[4].contains("SEGUEFORONLINEPAYMENTFROMINITVIEW")) {

                }
            }
        });
        TextView bt2 = giftDialog.findViewById(R.id.gift_btn2);
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftDialog.dismiss();
                pd.dismiss();
                fillCompoments();
            }
        });
        // The texts come from respart3 indexes 0 to 3, so respart3 must be filled before gift() is
        // called.
        tv_title.setText(respart3[0]);
        tv_desc.setText(respart3[1]);
        bt1.setText(respart3[2]);
        bt2.setText(respart3[3]);
        giftDialog.show();
    }

    /**
     * Supplies one banner page per results_banner entry. instantiateItem adds the inflated view to
     * the container and returns that view as the page key, which is why isViewFromObject compares
     * identity. destroyItem casts the key to LinearLayout, so the banner layout's root must be a
     * LinearLayout.
     */
    private class pageAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater mLayoutInflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view1 = mLayoutInflater.inflate(R.layout.c_item_banner, null);
            TextView tv_title = view1.findViewById(R.id.title);
            TextView tv_desc = view1.findViewById(R.id.desc);
            SimpleDraweeView img_banner = view1.findViewById(R.id.img);
            img_banner.setImageURI(results_banner.get(position).getImage());
            tv_title.setText(results_banner.get(position).getTitle());
            tv_desc.setText(results_banner.get(position).getDesc());
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAnnouncementDialog alert = new MyAnnouncementDialog(m_activity, results_banner.get(position));
                }
            });
            container.addView(view1);
            return view1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {
            // Reads the shared list live, so the count follows whatever Connection last assigned.
            return results_banner.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class Connection2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... param) {
            // A fresh list per run means fillCompoments2 swaps in a complete list and never one
            // still being filled.
            results_temp = new ArrayList<>();
            List values = new ArrayList<>();
            values.add(new Pair<>("param1", APP.base64Encode((APP.main_user != null) ? APP.main_user.id : "0")));
            values.add(new Pair<>("param2", APP.base64Encode(APP.device_id)));
            values.add(new Pair<>("param3", APP.base64Encode(APP.android_id)));
            values.add(new Pair<>("param4", APP.base64Encode(APP.android_id)));
            values.add(new Pair<>("param5", APP.base64Encode(APP.version)));
            values.add(new Pair<>("param6", APP.base64Encode("A")));
            values.add(new Pair<>("param7", APP.base64Encode(APP.language_id)));
            // Uses the same endpoint and parameters as Connection, but reads only part1
            // (categories) and part2 (user message). Connection takes the message from part3.
            String response = APP.post1(values, APP.path + "/init_src.php");
            // A null reply or the literal "fail" skips parsing, and the task reports "false".
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new ByteArrayInputStream(response.getBytes()));
                    // The body does not use temp1, so each pass assigns the same fields from
                    // getElement(doc, ...). With no row elements the fields keep their earlier
                    // values, and a null part_category_items then throws inside the try, so the
                    // task reports "false".
                    for (int temp1 = 0; temp1 < doc.getElementsByTagName("row").getLength(); temp1++) {
                        part_user_message = APP.base64Decode(APP.getElement(doc, "part2"));
                        part_category_items = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                    }
                    if (!part_category_items[0].contentEquals("")) {
                        for (int i = 0; i < part_category_items.length; i++) {
                            // For example, "a[#]b[#]c[##]d[#]e" gives two items. The first gets a,
                            // b and c, the second d and e, and every missing field becomes "".
                            String temp[] = part_category_items[i].split("\\[#\\]");
                            MainItem prod = new MainItem(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "",
                                    temp.length > 2 ? temp[2] : "", temp.length > 3 ? temp[3] : "", temp.length > 4 ? temp[4] : "", temp.length > 5 ? temp[5] : "", (temp.length > 6 ? temp[6] : ""));
                            results_temp.add(prod);
                        }
                        // "true" is returned only when the first category entry is non-empty. An
                        // empty category string leaves the grid unchanged.
                        return "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String response) {
            // On "false" nothing happens and the grid keeps its current list.
            if (response.contentEquals("true")) {
                fillCompoments2();
            }
        }
    }

    /**
     * Binds results to the grid. Every method reads the field live, so reassigning results and
     * calling notifyDataSetChanged switches the data shown.
     */
    public class lazy extends BaseAdapter {
        private LayoutInflater inflater = null;

        public lazy() {
            inflater = LayoutInflater.from(m_activity);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public MainItem getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across list swaps.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            MainItem item = results.get(position);
            // Each item view is inflated once. Recycled views reuse the ViewHolder stored in their
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                View view = inflater.inflate(R.layout.c_item_main, null);
                holder.badge = view.findViewById(R.id.badge);
                holder.img = view.findViewById(R.id.img);
                view.setTag(holder);
                convertView = view;
            } else
                holder = (ViewHolder) convertView.getTag();
            // The size is applied on every bind from the width and height captured by the grid's
            // layout listener.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width / 2, height / 3));
            holder.img.setImageURI(item.getImage());
            int badge_count = 0;
            // A badge that is empty or not numeric counts as 0. For example, "5" shows "5", while
            // "", "x" and "-2" all hide the badge.
            try {
                badge_count = Integer.parseInt(item.getBadge());
            } catch (Exception e) {
            }
            if (badge_count > 0) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setText(item.getBadge());
            } else
                holder.badge.setVisibility(View.GONE);
            return convertView;
        }

        public class ViewHolder {
            MyTextView title, badge;
            SimpleDraweeView img;
        }
    }

    private class Connection5 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... param) {
            // Clearing the fields first keeps an earlier reply from deciding this run.
            openPart1 = "";
            openPart2 = "";
            List values = new ArrayList<>();
            values.add(new Pair<>("param1", APP.base64Encode((APP.main_user != null) ? APP.main_user.id : "0")));
            values.add(new Pair<>("param2", APP.base64Encode(APP.language_id)));
            values.add(new Pair<>("param3", APP.base64Encode("A")));
            // Sends the user id, language and the fixed platform marker "A" to the door service.
            String response = APP.post1(values, APP.path + "/door_services/open_door.php");
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new ByteArrayInputStream(response.getBytes()));
                    for (int temp1 = 0; temp1 < doc.getElementsByTagName("row").getLength(); temp1++) {
                        openPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                        openPart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                    }
                    // "OK" maps to "true" and "FAIL" to "error". Any other value, a missing reply
                    // or a parse exception gives "false".
                    if (openPart1.contentEquals("OK")) {
                        return "true";
                    } else if (openPart1.contentEquals("FAIL")) {
                        return "error";
                    } else
                        return "false";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String response) {
            // The status codes passed to APP.show_status differ per outcome. The generic s17 text
            // is shown only when no usable reply came back.
            pd.dismiss();
            if (response.contentEquals("true")) {
                APP.show_status(m_activity, 0, openPart2);
            } else if (response.contentEquals("error"))
                APP.show_status(m_activity, 1, openPart2);
            else
                APP.show_status(m_activity, 2, getString(R.string.s17));
        }
    }

    private class Connection3 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... param) {
            List values = new ArrayList<>();
            values.add(new Pair<>("param1", APP.base64Encode((APP.main_user != null) ? APP.main_user.id : "0")));
            // The scanned text goes as param2, and the device id fills params 3 to 5.
            values.add(new Pair<>("param2", APP.base64Encode(result_code)));
            values.add(new Pair<>("param3", APP.base64Encode(APP.android_id)));
            values.add(new Pair<>("param4", APP.base64Encode(APP.android_id)));
            values.add(new Pair<>("param5", APP.base64Encode(APP.android_id)));
            values.add(new Pair<>("param6", APP.base64Encode("A")));
            values.add(new Pair<>("param7", APP.base64Encode(APP.language_id)));
            String response = APP.post1(values, APP.path + "/promotions/check_scanned_qrcode.php");
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new ByteArrayInputStream(response.getBytes()));
                    for (int temp1 = 0; temp1 < doc.getElementsByTagName("row").getLength(); temp1++) {
                        qrPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                        qrPart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                    }
                    // "OK" gives "true", "VIDEO" gives "video" and "FAIL" gives "error". Anything
                    // else, or an exception, gives "false".
                    if (qrPart1.contentEquals("OK")) {
                        return "true";
                    } else if (qrPart1.contentEquals("VIDEO")) {
                        return "video";
                    } else if (qrPart1.contentEquals("FAIL")) {
                        return "error";
                    } else
                        return "false";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String response) {
            if (pd != null)
                pd.dismiss();
            if (response.contentEquals("true")) {
                APP.show_status(m_activity, 3, qrPart2);
            } else if (response.contentEquals("video")) {
                // On "video", qrPart2 is passed as the URL to MyVideoDialog instead of being shown
                // as text.
                startActivity(new Intent(m_activity, MyVideoDialog.class).putExtra("url", qrPart2));
            } else if (response.contentEquals("error"))
                APP.show_status(m_activity, 1, qrPart2);
            else
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

    private class Connection4 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... param) {
            List values = new ArrayList<>();
            values.add(new Pair<>("param1", APP.base64Encode((APP.main_user != null) ? APP.main_user.id : "0")));
            values.add(new Pair<>("param2", APP.base64Encode(APP.version)));
            values.add(new Pair<>("param3", APP.base64Encode("A")));
            String response = APP.post1(values, APP.path + "/get_address_details.php");
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new ByteArrayInputStream(response.getBytes()));
                    for (int temp1 = 0; temp1 < doc.getElementsByTagName("row").getLength(); temp1++) {
                        // Unlike the other replies, these parts are split on "[#]" without base64
                        // decoding.
                        addressPart1 = APP.getElement(doc, "part1").split("\\[#\\]");
                        addressPart2 = APP.getElement(doc, "part2").split("\\[#\\]");
                    }
                    // Success only requires a non-empty first address part. The arrays stay null
                    // when no row is present, and the exception this causes is caught and reported
                    // as "false".
                    if (!addressPart1[0].contentEquals("")) {
                        return "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String response) {
            // pd is shared, so this dismisses the progress dialog whichever task showed it.
            if (pd != null)
                pd.dismiss();
            // On success the arrays are simply kept for later use, for example the profile email.
            // Only failure shows anything.
            if (response.contentEquals("true")) {

            } else
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

    private class Connection extends AsyncTask<String, Void, String> {
        /**
         * Each run collects items privately, and results is swapped for this list on the UI thread
         * only after a successful, non-suspended reply. A failed refresh therefore leaves the grid
         * as it was.
         */
        private final ArrayList<MainItem> items = new ArrayList<>();

        @Override
        protected String doInBackground(String... param) {
            // The banner list is replaced at the start of every run, off the UI thread, even
            // though nothing in this task adds banners to it.
            results_banner = new ArrayList<>();
            List values = new ArrayList<>();
            values.add(new Pair<>("param1", APP.base64Encode((APP.main_user != null) ? APP.main_user.id : "0")));
            values.add(new Pair<>("param2", APP.base64Encode(APP.device_id)));
            values.add(new Pair<>("param3", APP.base64Encode(APP.android_id)));
            values.add(new Pair<>("param4", APP.base64Encode(APP.android_id)));
            values.add(new Pair<>("param5", APP.base64Encode(APP.version)));
            values.add(new Pair<>("param6", APP.base64Encode("A")));
            values.add(new Pair<>("param7", APP.base64Encode(APP.language_id)));
            String response = APP.post1(values, APP.path + "/init_src.php");
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new ByteArrayInputStream(response.getBytes()));
                    for (int temp1 = 0; temp1 < doc.getElementsByTagName("row").getLength(); temp1++) {
                        part_category_items = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                        part_user_message = APP.base64Decode(APP.getElement(doc, "part3"));
                        part_intertiate_ads = APP.base64Decode(APP.getElement(doc, "part4"));
                        // The city list goes into a static field on APP for other screens.
                        APP.part_cities = APP.base64Decode(APP.getElement(doc, "part7")).split("\\[#\\]");
                        exchange_details = APP.base64Decode(APP.getElement(doc, "part14"));
                        exchange_names = APP.base64Decode(APP.getElement(doc, "part15")).split("\\[#\\]");
                        web_site = APP.base64Decode(APP.getElement(doc, "part17"));
                        suspended_message = APP.base64Decode(APP.getElement(doc, "part18"));
                    }
                    // Like Connection2, the task succeeds only when the first category entry is
                    // non-empty.
                    if (!part_category_items[0].contentEquals("")) {
                        if (!part_category_items[0].contentEquals("")) {
                            for (int i = 0; i < part_category_items.length; i++) {
                                String temp[] = part_category_items[i].split("\\[#\\]");
                                MainItem prod = new MainItem(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "",
                                        temp.length > 2 ? temp[2] : "", temp.length > 3 ? temp[3] : "", temp.length > 4 ? temp[4] : "", temp.length > 5 ? temp[5] : "", (temp.length > 6 ? temp[6] : ""));
                                items.add(prod);
                            }
                        }
                        return "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String response) {
            // The dialog and the pull-to-refresh animation are both ended before the outcome is
            // checked, so neither stays up after a failure.
            if (pd != null)
                pd.dismiss();
            if (refreshLayout != null)
                refreshLayout.finishRefresh();
            if (response.contentEquals("true")) {
                // An empty suspended_message is the normal path. Any text there replaces the home
                // content with a blocking notice.
                if (suspended_message.contentEquals("")) {
                    pd.dismiss();
                    results = items;
                    fillCompoments();
                } else {
                    pd.dismiss();
                    // The notice is split on "[-]". For example, "Title[-]Body[-]x[-]TERMINATE"
                    // has "TERMINATE" at index 3, so the button closes this activity. Any other
                    // fourth part just dismisses the notice. With fewer than four parts the button
                    // does nothing.
                    final String temp[] = suspended_message.split("\\[-\\]");
                    final MyInfoDialog alert = new MyInfoDialog(m_activity, suspended_message);
                    alert.setButtonClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (temp.length > 3) {
                                if (temp[3].contentEquals("TERMINATE"))
                                    Main.this.finish();
                                else if (temp[3].contentEquals("UPDATE"))
                                    alert.dismiss();
                                else
                                    alert.dismiss();
                            }
                        }
                    });
                    alert.show();
                }
            } else
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }
}
