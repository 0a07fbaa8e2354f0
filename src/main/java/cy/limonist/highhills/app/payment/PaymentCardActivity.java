/*
 * Collects card details for a debt payment whose amounts and MainPaymentItem arrive in the
 * launching intent, then sends them to the server. The card form's callback fills the c_* fields,
 * and checkValidation keeps the send button disabled until the agreement box is ticked and the
 * card is valid. Tapping send builds the encoded cc_info string, asks for confirmation, shows the
 * progress dialog and runs Connection2, whose reply fields C_Respart1 to C_Respart5 pick the next
 * screen. Tapping the read link runs Connection5, which fetches contract HTML into contractPart1
 * and shows it in a full-screen dialog.
 */
package cy.limonist.highhills.app.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.budiyev.android.circularprogressbar.CircularProgressBar;
import com.devmarvel.creditcardentry.library.CardValidCallback;
import com.devmarvel.creditcardentry.library.CreditCard;
import com.devmarvel.creditcardentry.library.CreditCardForm;

import cy.limonist.classes.MainPaymentItem;
import cy.limonist.classes.PaymentSubItem;
import cy.limonist.extras.MyTextView;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;
import cy.limonist.highhills.app.main.Main;
import cy.limonist.views.MyAlertDialog;
import cy.limonist.views.MyInfoDialog;
import cy.limonist.views.MySecondAlerDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class PaymentCardActivity extends AppCompatActivity {

    /**
     * Holds this activity as a Context for the anonymous listeners, dialogs and AsyncTask
     * callbacks below.
     */
    Activity m_activity;

    private CreditCardForm creditCardForm;
    /**
     * Raw intent extras, sent unchanged (apart from base64) as params 11 to 13 by Connection2;
     * total_payment is also shown on screen and parsed as a double there.
     */
    String names, ids, amounts, total_payment;

    TextView tv_go, tv_total;

    TextView tv_read;
    /**
     * Set only when send is pressed and valid, then read by Connection2 as param3.
     */
    protected String cc_info;

    public String c_type;
    public String c_number;
    public String c_year;
    public String c_month;
    public String c_security;
    /**
     * Last four digits of the card number without spaces, taken in the card callback.
     */
    public String c_last_for;

    protected String type;

    MainPaymentItem item;
    /**
     * Reply fields from Connection2: part1 must equal "OK" for success, part2 and part3 are shown
     * to the user, part4 selects the next step and part5 is passed on as the "params" extra.
     */
    public String C_Respart1;
    public String C_Respart2;
    public String C_Respart3;
    public String C_Respart4;
    public String C_Respart5;
    /**
     * Decoded contract HTML written by Connection5 and loaded into the WebView by contractDialog.
     */
    String contractPart1;

    /**
     * Shared progress dialog: shown before Connection2 runs and dismissed in both tasks'
     * onPostExecute.
     */
    TransparentProgressDialog pd;

    CircularProgressBar circularProgressBar;

    public ArrayList<PaymentSubItem> results;
    /**
     * Agreement tick state, toggled by lay_check; checkValidation rejects the form while it is
     * false.
     */
    private boolean is_check;
    LinearLayout lay_check;
    private Animation shake;

    /**
     * Request code given to startActivityForResult for the follow-up activity; its result goes
     * back to Main whatever the result code.
     */
    final int REQUEST_MESSAGE = 1;
    final int PAYMENT_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // The "total_payment" extra is read first and compared to "1" below, so a launch without
        // it throws a NullPointerException here.
        type = getIntent().getStringExtra("total_payment");


        if (type.contentEquals("1")) {

            item = (MainPaymentItem) getIntent().getExtras().getSerializable("item");
            ids = getIntent().getStringExtra("ids");
            names = getIntent().getStringExtra("names");
            amounts = getIntent().getStringExtra("amounts");
            total_payment = getIntent().getStringExtra("total_payment");

        } else {

            item = (MainPaymentItem) getIntent().getExtras().getSerializable("item");
            ids = getIntent().getStringExtra("ids");
            names = getIntent().getStringExtra("names");
            amounts = getIntent().getStringExtra("amounts");
            total_payment = getIntent().getStringExtra("total_payment");
        }
        setContentView(R.layout.activity_payment_card);


        tv_total = findViewById(R.id.tv_total);
        // Shows the total as passed in, with a currency sign appended and no formatting.
        tv_total.setText(total_payment + "₺" );

        tv_read = findViewById(R.id.tv_read);
        tv_total = findViewById(R.id.tv_total);
        tv_go = findViewById(R.id.tv_go);
        circularProgressBar = findViewById(R.id.progress_bar);

        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        // The stub must be inflated before tv_baslik, img_left and top_left can be found, since
        // those views come from the inflated header layout.
        stub.inflate();

        MyTextView title = findViewById(R.id.tv_baslik);
        title.setTextColor(getResources().getColor(R.color.a_black11));
        title.setText(getResources().getString(R.string.s_payment_info));
        ImageView img_left = findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_black);
        LinearLayout top_left = findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        creditCardForm = findViewById(R.id.credit_card_form);
        creditCardForm.setOnCardValidCallback(cardValidCallback);
        is_check = false;
        ImageView img_check = findViewById(R.id.img_check);
        CircularProgressBar progress_bar = findViewById(R.id.progress_bar);
        lay_check = findViewById(R.id.lay_check);
        lay_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the tick; the progress bar at 100 and the check image stand in
                // for the ticked state, 0 and hidden for unticked.
                is_check = !is_check;
                if (is_check) {

                    progress_bar.setProgress(100);
                    img_check.setVisibility(View.VISIBLE);

                } else {

                    progress_bar.setProgress(0);
                    img_check.setVisibility(View.GONE);
                }
                // Run again so the send button state follows the tick at once, not only on the
                // next card change.
                checkValidation();
            }
        });
        tv_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the contract text on a background thread; the dialog opens only after
                // the download succeeds.
                new Connection5().execute("");
            }
        });
        tv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs again on tap because the card form may have changed since the
                // last callback.
                if (checkValidation()) {
                    // Fields are joined by commas with ",/20" put before the year, so month 5 and
                    // year 27 give "...,5,/2027,...". The card type and last four digits close the
                    // string.
                    cc_info = c_number + "," + c_month + ",/20" + c_year + "," + c_security + "," + c_type + "," + c_last_for;
                    // The joined string goes through APP.base64Encode five times in a row;
                    // Connection2 encodes it once more as param3.
                    cc_info = APP.base64Encode(APP.base64Encode(APP.base64Encode(APP.base64Encode(APP.base64Encode(cc_info)))));
                    final MyAlertDialog alert = new MyAlertDialog(m_activity, R.drawable.pay_f, getString(R.string.s_new_payment), getString(R.string.s_your_request_will_be_send), getString(R.string.s_send), getString(R.string.s_cancel), true);
                    alert.setNegativeClicl(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    });
                    alert.setPositiveClicl(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                            // The progress dialog goes up before the request starts, and
                            // Connection2's onPostExecute takes it down.
                            pd.show();
                            new Connection2().execute("");
                        }
                    });
                    alert.show();
                }
            }
        });
        // The button starts disabled and half transparent; only checkValidation enables it.
        tv_go.setEnabled(false);
        tv_go.setAlpha((float) 0.5);
    }

    /**
     * Returns true only when the box is ticked and the form reports a valid card, and sets the
     * button's enabled state and alpha to match. When it fails it shakes the view to blame: the
     * tick row if unticked, or the card form otherwise.
     */
    boolean checkValidation() {
        boolean valid = false;
        if (is_check) {

            if (creditCardForm.isCreditCardValid()) {

                valid = true;
                tv_go.setEnabled(true);
                tv_go.setAlpha((float) 1.0);
            } else {

                tv_go.setEnabled(false);
                tv_go.setAlpha((float) 0.5);
                shake(creditCardForm);
            }
        } else {

            tv_go.setEnabled(false);
            tv_go.setAlpha((float) 0.5);
            shake(lay_check);
        }
        return valid;
    }

    /**
     * Starts the shared shake animation on the view after a 150 ms delay posted to a Handler made
     * on the calling thread.
     */
    protected void shake(final View view) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(shake);
            }
        }, 150);

    }

    /**
     * Called by the card form when it sees a valid card. The fields are copied only when number,
     * type, expiry and security code are all non-null, and validation then runs again.
     */
    CardValidCallback cardValidCallback = new CardValidCallback() {
        @Override
        public void cardValid(CreditCard creditCard) {
            if (creditCard.getCardNumber() != null && creditCard.getCardType() != null && creditCard.getExpDate() != null && creditCard.getSecurityCode() != null) {
                c_type = creditCard.getCardType().toString();
                // The library's upper-case type names are rewritten to "Visa" and "MasterCard";
                // any other type keeps its toString text.
                if (c_type.contentEquals("VISA")) {
                    c_type = "Visa";
                }
                if (c_type.contentEquals("MASTERCARD")) {
                    c_type = "MasterCard";
                }
                c_number = creditCard.getCardNumber().replace(" ", "");
                c_year = creditCard.getExpYear().toString();
                c_month = creditCard.getExpMonth().toString();
                c_security = creditCard.getSecurityCode();
                // Takes the last four characters of the space-free number, for example "1234" from
                // "4111111111111234"; a number shorter than four characters would throw here.
                c_last_for = c_number.substring(c_number.length() - 4);
                checkValidation();
            }
        }
    };

    /**
     * Builds a full-screen, title-less dialog that is closed with back or the header's left button
     * but not by touching outside, and shows contractPart1 as HTML in its WebView.
     */
    private void contractDialog() {

        /* Dialog load */
        final Dialog contractDialog = new Dialog(m_activity, android.R.style.Theme_Black_NoTitleBar);
        contractDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contractDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contractDialog.setContentView(R.layout.z_payment_contract);
        contractDialog.setCancelable(true);
        contractDialog.setCanceledOnTouchOutside(false);

        LinearLayout top_left = contractDialog.findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contractDialog.dismiss();
            }
        });

        MyTextView title = contractDialog.findViewById(R.id.tv_baslik);
        title.setText(getString(R.string.s_sale_contract));

        WebView webview = contractDialog.findViewById(R.id.webView1);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setBackgroundColor(Color.WHITE);
        // Loads the HTML from the string itself with an empty base URL, so the page makes no
        // request for its main content.
        webview.loadDataWithBaseURL("", contractPart1, "text/html", "UTF-8", "");

        contractDialog.show();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PAYMENT_CODE success shows the server message from part2 and part3 and goes to Main once
        // that dialog is dismissed; a cancelled result only shows an error status.
        if (requestCode == PAYMENT_CODE) {
            if (resultCode == RESULT_OK) {
                MyInfoDialog alert = new MyInfoDialog(m_activity, C_Respart2 + " " + C_Respart3);
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent(m_activity, Main.class);
                        // CLEAR_TOP removes the activities above an existing Main, so this payment
                        // screen is closed as Main comes forward.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(intent);
                    }
                });
                alert.show();
            } else if (resultCode == RESULT_CANCELED) {
                APP.show_status(m_activity, 1, getString(R.string.s_error_occured_when_pay));

            }
        } else if (requestCode == REQUEST_MESSAGE) {
            Intent intent = new Intent(m_activity, Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Posts the payment request in the background and returns "true" or "false" as a string;
     * onPostExecute reads the C_Respart fields that doInBackground wrote.
     */
    private class Connection2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {

            String tag = "row";
            results = new ArrayList<PaymentSubItem>();
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            // The total is parsed as a double and formatted by APP.formatFigureTwoPlaces before
            // encoding; a total_payment that is not numeric throws NumberFormatException here,
            // outside the try block.
            params.add(new Pair<String, String>("param2", APP.base64Encode("" + APP.formatFigureTwoPlaces(Double.parseDouble(total_payment)))));
            params.add(new Pair<String, String>("param3", APP.base64Encode("" + cc_info)));
            params.add(new Pair<String, String>("param4", APP.base64Encode(item.getId())));
            params.add(new Pair<String, String>("param5", APP.base64Encode(item.getContact_id())));
            params.add(new Pair<String, String>("param6", APP.base64Encode(item.getContact_name())));
            params.add(new Pair<String, String>("param7", APP.base64Encode(item.getSite_id())));
            params.add(new Pair<String, String>("param8", APP.base64Encode(item.getSite_name())));
            params.add(new Pair<String, String>("param9", APP.base64Encode(item.getFlat_id())));
            params.add(new Pair<String, String>("param10", APP.base64Encode(item.getFlat_name())));
            params.add(new Pair<String, String>("param11", APP.base64Encode(ids)));
            params.add(new Pair<String, String>("param12", APP.base64Encode(names)));
            params.add(new Pair<String, String>("param13", APP.base64Encode(amounts)));
            params.add(new Pair<String, String>("param14", APP.base64Encode("A")));
            params.add(new Pair<String, String>("param15", APP.base64Encode(APP.language_id)));

            // A null reply or the literal "fail" counts as failure without any parsing.
            String response = APP.post1(params, APP.path + "/VPOS/send_debt_cash_payment_request.php");
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(new ByteArrayInputStream(response.getBytes()));
                    NodeList nList = doc.getElementsByTagName(tag);
                    // For each "row" element the five parts are read again from the whole document
                    // and base64-decoded, so after the loop the fields hold the values from the
                    // last pass.
                    for (int i = 0; i < nList.getLength(); i++) {
                        C_Respart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                        C_Respart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                        C_Respart3 = APP.base64Decode(APP.getElement(doc, "part3"));
                        C_Respart4 = APP.base64Decode(APP.getElement(doc, "part4"));
                        C_Respart5 = APP.base64Decode(APP.getElement(doc, "part5"));
                    }
                    // If the reply had no "row" element, C_Respart1 is still unset; contentEquals
                    // then throws, and the catch below turns that into "false".
                    if (C_Respart1.contentEquals("OK")) {
                        return "true";
                    } else {
                        return "false";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the progress dialog shown before the task started, on every outcome.
            pd.dismiss();
            if (result.contentEquals("true")) {
                // A part4 of empty or "0" shows part2 in a dialog whose button goes to Main, and
                // any value other than "1" does the same below. Only "1" leads to the follow-up
                // activity.
                if (C_Respart4.contentEquals("") || C_Respart4 == null || C_Respart4.contentEquals("0")) {
                    final MySecondAlerDialog alert = new MySecondAlerDialog(m_activity, R.drawable.logo_grey_mplus, getString(R.string.s96), C_Respart2, getString(R.string.s12), true);
                    alert.setPositiveClicl(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            alert.dismiss();
                            Intent intent = new Intent(m_activity, Main.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        }
                    });
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                } else if (C_Respart4.contentEquals("1")) {
                    Intent intent = new Intent(m_activity, P3D_Garanti.class);
                    intent.putExtra("params", C_Respart5);
                    // The follow-up activity gets part5 as its "params" extra, and
                    // onActivityResult sends the user to Main when it returns.
                    startActivityForResult(intent, REQUEST_MESSAGE);
                } else {
                    final MySecondAlerDialog alert = new MySecondAlerDialog(m_activity, R.drawable.logo_grey_mplus, getString(R.string.s96), C_Respart2, getString(R.string.s12), true);
                    alert.setPositiveClicl(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            alert.dismiss();
                            Intent intent = new Intent(m_activity, Main.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        }
                    });
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                }
            } else if (result.contentEquals("false")) {
                // Shows part2 and part3 from the server when a reply was parsed, or a generic
                // message when no part2 was set.
                APP.show_status(m_activity, 2, C_Respart2 != null ? C_Respart2 + " " + C_Respart3 : getString(R.string.s17));
            } else {
                APP.show_status(m_activity, 3, getString(R.string.s17));
            }
        }
    }

    /**
     * Fetches the contract text for the current user and language, stores it in contractPart1 and
     * opens the contract dialog on success.
     */
    private class Connection5 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {

            String tag = "row";
            List<Pair<String, String>> params5 = new ArrayList<Pair<String, String>>();
            params5.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            // Fixed values "2" and "A" are sent base64-encoded as params 2 and 4 along with user
            // id and language.
            params5.add(new Pair<String, String>("param2", APP.base64Encode("2")));
            params5.add(new Pair<String, String>("param3", APP.base64Encode(APP.language_id)));
            params5.add(new Pair<String, String>("param4", APP.base64Encode("A")));

            String response5 = APP.post1(params5, APP.path + "/get_contract_data.php");
            if (response5 != null && !response5.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(new ByteArrayInputStream(response5.getBytes()));
                    NodeList nList = doc.getElementsByTagName(tag);
                    // As in Connection2, each row re-reads part1 from the whole document; with no
                    // row contractPart1 stays as it was but the task still reports "true".
                    for (int i = 0; i < nList.getLength(); i++) {
                        contractPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                    }
                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
            } else {

                return "false";

            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The null check covers pd, which is created in onCreate; dismissing a dialog that is
            // not showing has no visible effect here.
            if (pd != null) {
                pd.dismiss();
            }
            if (result.contentEquals("true")) {

                contractDialog();
            } else {
                // Any failed download or parse ends with a connection-error status and no contract
                // dialog.
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

}
