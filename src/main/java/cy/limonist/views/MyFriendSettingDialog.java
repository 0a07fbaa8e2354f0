/*
 * Shows a full-screen dialog for one friend with their picture, name and detail, and lets the user
 * remove the friendship or flip a block switch. Removal first asks for confirmation through
 * MyAlertDialog, then runs Connection in the background, while the switch runs Connection2. Both
 * tasks post base64-encoded parameters to a friendship service, parse the XML reply and reduce it
 * to "true", "error" or "false", which their onPostExecute turns into an action or a status
 * message. The progress dialog pd is shown before each task starts and dismissed when it ends, and
 * selection carries the switch state from the listener into Connection2.
 */
package cy.limonist.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.akash.RevealSwitch;
import com.akash.revealswitch.OnToggleListener;
import com.facebook.drawee.view.SimpleDraweeView;

import cy.limonist.classes.FriendsItem;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class MyFriendSettingDialog extends Dialog {

    FriendsItem item;
    Activity m_activity;
    TransparentProgressDialog pd;

    RevealSwitch toggle;
    /**
     * Last value reported by the switch; Connection2 reads it on its background thread to build
     * param3, and the failure paths use it to put the switch back.
     */
    boolean selection;


    /**
     * Decoded part1 and part2 of the removal reply: part1 decides the outcome, and part2 is shown
     * to the user when part1 is not OK.
     */
    private String sendPart1;
    private String sendPart2;

    /**
     * Same pair for the block reply, filled by Connection2.
     */
    private String blockPart1;
    private String blockPart2;

    public MyFriendSettingDialog(Activity activity, FriendsItem friendsItem) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        this.m_activity = activity;
        this.item = friendsItem;
        pd = new TransparentProgressDialog(m_activity, "", true);
        // The content view must be set before the findViewById calls below, or those lookups
        // return null.
        setContentView(R.layout.a_my_friend_setting_dialog);

        SimpleDraweeView img = findViewById(R.id.img);
        img.setImageURI(item.getImage());
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyZoomImageDialog dlg = new MyZoomImageDialog(m_activity, item.getName(), item.getImage(), null, true);
                dlg.show();
            }
        });

        TextView name = findViewById(R.id.name);
        name.setText(item.getName());

        TextView desc = findViewById(R.id.desc);
        desc.setText(item.getDetail());

        LinearLayout lay_remove = findViewById(R.id.lay_remove);
        lay_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MyAlertDialog alert = new MyAlertDialog(m_activity, R.drawable.ic_friend_remove_black2, m_activity.getString(R.string.s_delete_request),
                        m_activity.getString(R.string.s_your_friend_will_be_delete_do_you_confirm), m_activity.getString(R.string.s_delete), m_activity.getString(R.string.s_cancel), true);
                // Only the confirm button starts the removal: the alert is closed first, and pd
                // covers the screen until Connection finishes.
                alert.setPositiveClicl(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                        pd.show();
                        new Connection().execute();
                    }
                });
                alert.setNegativeClicl(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });
                alert.show();
            }
        });

        LinearLayout lay_block = findViewById(R.id.lay_block);
        lay_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        LinearLayout lay_close = findViewById(R.id.lay_close);
        lay_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        toggle = findViewById(R.id.toggle);
        // Every toggle sends the new state at once; selection is stored first because Connection2
        // reads the field rather than taking an argument.
        toggle.setToggleListener(new OnToggleListener() {
            @Override
            public void onToggle(boolean b) {
                selection = b;
                pd.show();
                new Connection2().execute();
            }
        });

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Lets callers react when this dialog closes, including the close after a successful removal
     * in Connection.onPostExecute.
     */
    public void setCustomDismiss(DialogInterface.OnDismissListener dismissListener) {
        setOnDismissListener(dismissListener);
    }


    /**
     * Removes the friendship off the UI thread; doInBackground returns "true", "error" or "false",
     * and onPostExecute consumes that on the UI thread.
     */
    class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            // Sends the friend's request value, the current user's id, the language id and a
            // constant "A", each base64-encoded under positional names.
            params.add(new Pair<String, String>("param1", APP.base64Encode(item.getRequest())));
            params.add(new Pair<String, String>("param2", APP.base64Encode(APP.main_user.id)));
            params.add(new Pair<String, String>("param3", APP.base64Encode(APP.language_id)));
            params.add(new Pair<String, String>("param4", APP.base64Encode("A")));
            String strResult = APP.post1(params, APP.path + "/friendship_services/remove_friend_request.php");

            // A null reply or the literal "fail" from post1 is treated as a connection failure and
            // yields "false".
            if (strResult != null && !strResult.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // refuse DOCTYPE declarations so no external entities get resolved
                    try {
                        // Parsers that do not support this feature throw here; the exception is
                        // swallowed so parsing still goes ahead.
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(new ByteArrayInputStream(strResult.getBytes()));
                    // Runs once per row element, each pass reading part1 and part2 from the whole
                    // document through APP.getElement and base64-decoding them.
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) {
                        sendPart1 = APP.base64Decode(APP.getElement(document, "part1"));
                        sendPart2 = APP.base64Decode(APP.getElement(document, "part2"));
                    }
                    // A part1 of "OK" maps to "true"; every other value maps to "error", so part2
                    // is shown as the server's message. For example, a part1 of "FAIL" gives
                    // "error".
                    return sendPart1.contentEquals("OK") ? "true" : (sendPart1.contentEquals("FAIL") ? "error" : "error");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse or decode errors fall into "false", the generic connection-error path.
                    return "false";
                }
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // pd is dismissed before branching, so the overlay closes whatever the outcome.
            if (pd != null)
                pd.dismiss();
            if (result.contentEquals("true")) {
                // On success the settings dialog itself closes, which also fires any listener set
                // through setCustomDismiss.
                dismiss();
            } else if (result.contentEquals("error")) {
                // Shows the server-supplied part2 text; the last branch shows a fixed string
                // instead.
                APP.show_status(m_activity, 2, sendPart2);
            } else {
                APP.show_status(m_activity, 1, m_activity.getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Sends the block or unblock request for this friend using the current selection, with the
     * same reply handling as Connection.
     */
    class Connection2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user.id)));
            params.add(new Pair<String, String>("param2", APP.base64Encode(item.getId())));
            // The switch state travels as "1" for on and "0" for off.
            params.add(new Pair<String, String>("param3", APP.base64Encode(selection ? "1" : "0")));
            params.add(new Pair<String, String>("param4", APP.base64Encode(APP.language_id)));
            params.add(new Pair<String, String>("param5", APP.base64Encode("A")));
            String strResult = APP.post1(params, APP.path + "/friendship_services/send_blocked_user_request.php");

            if (strResult != null && !strResult.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // refuse DOCTYPE declarations so no external entities get resolved
                    try {
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(new ByteArrayInputStream(strResult.getBytes()));
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) {
                        blockPart1 = APP.base64Decode(APP.getElement(document, "part1"));
                        blockPart2 = APP.base64Decode(APP.getElement(document, "part2"));
                    }
                    return blockPart1.contentEquals("OK") ? "true" : (blockPart1.contentEquals("FAIL") ? "error" : "error");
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
            if (pd != null)
                pd.dismiss();
            // Success needs no UI change, because the switch already shows the new state.
            if (result.contentEquals("true")) {
            } else if (result.contentEquals("error")) {
                // The listener is first replaced with one that does nothing, so any toggle event
                // raised when the switch is set back cannot start another request.
                toggle.setToggleListener(new OnToggleListener() {
                    @Override
                    public void onToggle(boolean b) {
                    }
                });
                // Restores the state the switch had before the user's toggle, since the server did
                // not accept the change.
                toggle.setEnable(!selection);
                APP.show_status(m_activity, 2, blockPart2);
                // After 500 ms the working listener is put back with the same body as the original
                // one, so later toggles send requests again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggle.setToggleListener(new OnToggleListener() {
                            @Override
                            public void onToggle(boolean b) {
                                selection = b;
                                pd.show();
                                new Connection2().execute();
                            }
                        });
                    }
                }, 500);
            } else {
                // Same rollback as the error branch, but with the generic connection message,
                // because no usable reply arrived.
                toggle.setToggleListener(new OnToggleListener() {
                    @Override
                    public void onToggle(boolean b) {
                    }
                });
                toggle.setEnable(!selection);
                APP.show_status(m_activity, 1, m_activity.getResources().getString(R.string.s_unexpected_connection_error_has_occured));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggle.setToggleListener(new OnToggleListener() {
                            @Override
                            public void onToggle(boolean b) {
                                selection = b;
                                pd.show();
                                new Connection2().execute();
                            }
                        });
                    }
                }, 500);
            }
        }
    }
}
