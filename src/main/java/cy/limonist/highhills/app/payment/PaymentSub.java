/*
 * Shows the debts of one flat, passed in as the serializable "item" extra, and starts paying them.
 * onCreate posts the flat's identifiers in a background Connection task. The XML answer is split
 * into PaymentSubItem rows, which the lazy adapter lists with an editable amount each, and
 * setTotal sums those amounts into total_payment. The pay button joins the rows' ids, names and
 * amounts into comma lists and hands them with the total to PaymentCardActivity. Through
 * menuDialog and cardDialog the user can instead pick a card kept in APP.CARD and post a single
 * request (Connection2) or an installment request (Connection3), each of which may open a further
 * activity for a result; all of them share the activity's fields, so the debt load must finish
 * before results, respart2 or respart3 are read.
 */
package cy.limonist.highhills.app.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.gson.Gson;

import cy.limonist.classes.CardItem;
import cy.limonist.classes.MainPaymentItem;
import cy.limonist.classes.PaymentSubItem;
import cy.limonist.extras.MyTextView;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;
import cy.limonist.highhills.app.main.Main;
import cy.limonist.views.MyAlertDialog;
import cy.limonist.views.MySecondAlerDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class PaymentSub extends AppCompatActivity {
    /**
     * respart2 and respart3 hold the decoded part2 and part3 of the debt answer. Connection3 later
     * posts respart2 as its param2 and passes both to the activity it starts.
     */
    public String respart2, respart3;
    /**
     * Rows of the debt answer's part1, one string per debt, each still holding its cells joined by
     * [#].
     */
    public String[] respart1;
    /**
     * results holds the parsed debt rows that the lazy adapter shows and that its text watchers
     * edit in place. setTotal and the pay button read the same list.
     */
    public ArrayList<PaymentSubItem> results, borclar;
    ListView list;
    private TransparentProgressDialog pd;
    private lazy adap;
    /**
     * Set by the select-card button from getCardInfo, then posted by Connection2.
     */
    String card_information = "";
    MainPaymentItem item;
    /**
     * Comma-joined lists built only by the pay button's click handler; Connection2 and Connection3
     * post whatever these last held.
     */
    protected String ids;
    protected String names;
    protected String amounts;
    LinearLayout top_left;
    MyTextView top_baslik;
    /*************ODEME*************/
    private MyTextView tv_odeme, total;
    /**
     * Either 1 or 2, set by the two choices of menuDialog. The select-card button starts
     * Connection2 for 1, Connection3 for 2, and neither for any other value.
     */
    int payment_type;
    public String odemePart1;
    /**
     * Sum of every row's amount, recomputed from zero by each setTotal call.
     */
    double total_payment = 0;
    private Dialog cardSelectionDialog;
    private ListView list_card;
    private LazyCard card_adapter;
    /**
     * True while the card dialog is in delete mode, where rows show the delete control instead of
     * the selection mark.
     */
    private boolean editing;
    /**
     * Index into APP.CARD.getCards() of the tapped card, or -1 when none is chosen. cardDialog
     * resets it each time the dialog opens.
     */
    private int selected_card;
    /**
     * Decoded parts of the installment answer: part1 decides success, part2 is the failure text
     * and part3 is passed on as the request id.
     */
    public String T_Respart1, T_Respart2, T_Respart3;
    /**
     * Decoded parts of the single-payment answer: part1 decides success and part2 and part3 form
     * the message. A part4 equal to 1 asks for a follow-up activity, and part5 is handed to that
     * activity.
     */
    public String C_Respart1, C_Respart2, C_Respart3, C_Respart4, C_Respart5;
    private Activity m_activity;

    /**
     * card_adapter stays null until cardDialog first runs. From then on the card list is rebuilt
     * on every resume, so it reflects APP.CARD as it stands, for example after returning from the
     * screen opened by the new-card button.
     */
    protected void onResume() {
        super.onResume();
        if (card_adapter != null) {
            card_adapter = new LazyCard(m_activity);
            list_card.setAdapter(card_adapter);
            card_adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // Created before the load starts, because onCreate shows it and the onPostExecute of each
        // task dismisses it.
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_payment_sub);
        // getExtras() is read without a check, so the activity must be started with this extra.
        item = (MainPaymentItem) getIntent().getExtras().getSerializable("item");
        top_left = findViewById(R.id.top_left);
        top_baslik = findViewById(R.id.top_baslik);
        top_baslik.setText(item.getFlat_name());
        total = findViewById(R.id.total);
        tv_odeme = findViewById(R.id.tv_odeme);
        tv_odeme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three lists are rebuilt from results on each click, with a comma before
                // every entry after the first. For example, rows with ids 7 and 9 give ids "7,9".
                // With no rows, all three lists stay empty.
                ids = "";
                names = "";
                amounts = "";
                for (int i = 0; i < results.size(); i++) {
                    if (i == 0) {
                        ids = results.get(i).getProj_id();
                        names = results.get(i).getProj_name();
                        amounts = results.get(i).getTotal_dept_per_proj();
                    } else {
                        ids = ids + "," + results.get(i).getProj_id();
                        names = names + "," + results.get(i).getProj_name();
                        amounts = amounts + "," + results.get(i).getTotal_dept_per_proj();
                    }
                }
                // Re-sums total_payment from the current row amounts, so the total sent matches
                // the lists even after a row edit.
                setTotal();
                 // The total travels as a string along with the lists, and type "1" is added as a
                 // further extra.
                 Intent i = new Intent(m_activity, PaymentCardActivity.class).putExtra("item", item).
                        putExtra("ids", ids).putExtra("names", names).putExtra("amounts", amounts).
                        putExtra("total_payment", String.valueOf(total_payment)).putExtra("type","1");
                startActivity(i);
            }
        });
        list = findViewById(R.id.friends);
        // The empty view shows while the list has no rows, including before the first load sets an
        // adapter.
        list.setEmptyView(findViewById(android.R.id.empty));
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The progress dialog stays up until Connection's onPostExecute dismisses it.
        pd.show();
        new Connection().execute();
    }

    /**
     * Loads the flat's debt extract on a background thread. It reports "true" when part1 holds at
     * least one row and "false" otherwise; the arguments given to execute are not read.
     */
    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Each run starts a fresh list, so a retry does not append to the rows of an earlier
            // load.
            results = new ArrayList<PaymentSubItem>();
            List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
            // param1 is the logged-in user's id, or "0" when there is no user. Each of the nine
            // values goes through APP.base64Encode before posting.
            pairs.add(new Pair<>("param1", APP.base64Encode((APP.main_user != null ?
                    APP.main_user.id : "0"))));
            pairs.add(new Pair<>("param2", APP.base64Encode((item.getId()))));
            pairs.add(new Pair<>("param3", APP.base64Encode((item.getContact_id()))));
            pairs.add(new Pair<>("param4", APP.base64Encode((item.getContact_name()))));
            pairs.add(new Pair<>("param5", APP.base64Encode(item.getSite_id())));
            pairs.add(new Pair<>("param6", APP.base64Encode((item.getSite_name()))));
            pairs.add(new Pair<>("param7", APP.base64Encode((item.getFlat_id()))));
            pairs.add(new Pair<>("param8", APP.base64Encode((item.getFlat_name()))));
            pairs.add(new Pair<>("param9", APP.base64Encode("A")));
            // A null response or the literal "fail" is treated as a failed request.
            String response = APP.post1(pairs, APP.path + "/VPOS/Soap_GetExtractOfFlatAccount.php");
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
                    if (doc != null) {
                        // Each pass over the row nodes reads part1 to part3 from the whole
                        // document through APP.getElement, not from the current node, so the
                        // values left after the loop come from the last pass. With no row nodes,
                        // respart1 keeps its earlier value, which is null on a first load; the
                        // dereference below then throws, and the catch returns "false".
                        NodeList nl = doc.getElementsByTagName("row");
                        for (int s = 0; s < nl.getLength(); s++) {
                            // part1 carries all the debts in one string, separated by [##].
                            respart1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                            respart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                            respart3 = APP.base64Decode(APP.getElement(doc, "part3"));
                        }
                    }

                    // Splitting an empty string gives a single empty element, so an empty part1
                    // means no debts and returns "false".
                    if (!respart1[0].contentEquals("")) {
                        for (int i = 0; i < respart1.length; i++) {
                            // Cells are separated by [#]. A row with fewer than eight cells gets
                            // "" for the rest, so "a[#]b" builds an item from a, b and six empty
                            // strings; cells past the eighth are dropped.
                            String[] cells = respart1[i].split("\\[#\\]");
                            PaymentSubItem debt = new PaymentSubItem(cells.length > 0 ? cells[0] : "",
                                    cells.length > 1 ? cells[1] : "",
                                    cells.length > 2 ? cells[2] : "",
                                    cells.length > 3 ? cells[3] : "",
                                    cells.length > 4 ? cells[4] : "",
                                    cells.length > 5 ? cells[5] : "",
                                    cells.length > 6 ? cells[6] : "",
                                    cells.length > 7 ? cells[7] : "");
                            results.add(debt);
                        }
                        return "true";
                    } else {
                        return "false";
                    }
                } catch (Exception e) {
                    // Any parse or split error ends as "false", the same as an empty answer.
                    e.printStackTrace();
                    return "false";
                }
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Every answer dismisses the progress dialog; a successful load binds the list, on
            // "false" the status message is shown instead.
            pd.dismiss();
            if (result.contentEquals("true")) {
                adap = new lazy(m_activity);
                list.setAdapter(adap);
                // setTotal dereferences adap, so it runs only after the adapter has been set.
                setTotal();
            } else if (result.contentEquals("false")) {
                APP.show_status(m_activity, 2, getString(R.string.s230));
            } else {
                // Retry dialog: the positive button dismisses it, shows the progress dialog and
                // reruns the load with a new Connection. The negative button closes the activity.
                final MyAlertDialog dia = new MyAlertDialog(m_activity, 1, getString(R.string.s16), getString(R.string.s17), getString(R.string.s18), getString(R.string.s15), true);
                dia.setPositiveClicl(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dia.dismiss();
                        pd.show();
                        new Connection().execute("IMAGE_IDS");
                    }
                });
                dia.setNegativeClicl(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dia.dismiss();
                        finish();
                    }
                });
                dia.show();
            }
        }
    }

    protected void setTotal() {
        // adap must already exist. This is only reached after a successful load, from the load
        // itself, the pay button or a row edit.
        adap.notifyDataSetChanged();
        // Each row's amount is parsed as a double, and text that does not parse counts as 0. For
        // example, "120.50", "abc" and "30" sum to 150.5, which is shown through
        // APP.formatFigureTwoPlaces.
        total_payment = 0;
        for (int i = 0; i < results.size(); i++) {
            double a = 0;
            try {
                a = Double.parseDouble(results.get(i).getTotal_dept_per_proj());
            } catch (Exception e) {
                a = 0;
            }
            total_payment = total_payment + a;
        }
        total.setText(APP.formatFigureTwoPlaces(total_payment) + " TL");
    }

    /**
     * Binds results to the debt rows. Each row shows the project name, the last payment date and
     * an editable amount that writes back into results as the user types.
     */
    class lazy extends BaseAdapter {
        private LayoutInflater mInflater;
        Activity activity;

        public lazy(Activity a) {
            mInflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.activity = a;
        }

        @Override
        public int getCount() {
            // Reads the field live, so a new list assigned to results shows after the next
            // notifyDataSetChanged.
            return results.size();
        }

        @Override
        public PaymentSubItem getItem(int i) {
            return results.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final PaymentSubItem row = getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.main_odeme_sub_row, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The three views are looked up again on every bind, for new and recycled rows alike;
            // only the watcher is kept in the holder between binds.
            holder.title = convertView.findViewById(R.id.title);
            holder.date = convertView.findViewById(R.id.date);
            holder.total = convertView.findViewById(R.id.total);
            // The row's watcher replaces the one of the position the view showed before, and is
            // added after the text is set, so binding a row does not fire it.
            if (holder.watcher != null)
                holder.total.removeTextChangedListener(holder.watcher);
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Stores the typed text as the row's amount and re-sums the total. setTotal
                    // also notifies the adapter, which rebinds the visible rows.
                    row.setTotal_dept_per_proj(editable.toString());
                    results.set(position, row);
                    setTotal();
                }
            };
            holder.title.setText(row.getProj_name());
            holder.total.setText(row.getTotal_dept_per_proj());
            // Moves the cursor after the amount, so typing continues at its end.
            holder.total.setSelection(holder.total.getText().length());
            holder.total.addTextChangedListener(holder.watcher);
            holder.date.setText(row.getLast_payment_date());
            convertView.setAlpha(1);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row opens a detail screen with that debt and the flat it belongs
                    // to.
                    Intent i = new Intent(m_activity, PaymenSubSub.class);
                    i.putExtra("item", results.get(position));
                    i.putExtra("main_item", item);
                    startActivity(i);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public MyTextView title, date;
            public EditText total;
            TextWatcher watcher;
        }
    }

    /**
     * Offers the two payment kinds in a full-screen dialog with a transparent background. Each
     * choice records payment_type and opens cardDialog; tapping the background or the close option
     * only dismisses the dialog.
     */
    private void menuDialog() {
        final Dialog dialog = new Dialog(m_activity, android.R.style.Theme_Black_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.action_curier);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout ll_main = dialog.findViewById(R.id.ll_main);
        ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        MyTextView op_close = dialog.findViewById(R.id.op_close);
        op_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        MyTextView op_camera = dialog.findViewById(R.id.op_camera);
        op_camera.setText(getString(R.string.s233));
        op_camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                payment_type = 1;
                cardDialog();
            }
        });
        MyTextView op_gallery = dialog.findViewById(R.id.op_gallery);
        op_gallery.setText(getString(R.string.s234));
        op_gallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                payment_type = 2;
                cardDialog();
            }
        });

        dialog.show();
    }

    /**
     * Opens the stored-card picker over APP.CARD, with no card chosen and delete mode off.
     */
    private void cardDialog() {
        editing = false;
        selected_card = -1;
        cardSelectionDialog = new Dialog(m_activity, android.R.style.Theme_Black_NoTitleBar);
        cardSelectionDialog.setContentView(R.layout.dialog_selection_card);
        cardSelectionDialog.setCancelable(true);
        cardSelectionDialog.setCanceledOnTouchOutside(false);
        final MyTextView tv_close = cardSelectionDialog.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                cardSelectionDialog.dismiss();
            }
        });
        final MyTextView tv_edit = cardSelectionDialog.findViewById(R.id.tv_edit);
        tv_edit.setText(getString(R.string.s4));
        tv_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles delete mode and relabels the button. notifyDataSetChanged makes LazyCard
                // redraw every row with either the delete control or the selection mark.
                editing = !editing;
                if (editing) {
                    tv_edit.setText(getString(R.string.s15));
                } else {
                    tv_edit.setText(getString(R.string.s4));
                }
                card_adapter.notifyDataSetChanged();
            }
        });
        final MyTextView tv_new_card = cardSelectionDialog.findViewById(R.id.tv_new_card);
        tv_new_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(m_activity, CreditCart.class);
                startActivity(i);
            }
        });
        MyTextView tv_select_card = cardSelectionDialog.findViewById(R.id.tv_select_card);
        tv_select_card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores the tapped card as the selection, or clears it when none was tapped. The
                // whole APP.CARD is then saved as JSON under "CARD" with a synchronous commit
                // before any request starts.
                if (selected_card > -1) {
                    APP.CARD.setSelected_card(APP.CARD.getCards().get(selected_card));
                } else {
                    APP.CARD.setSelected_card(null);
                }
                String json = new Gson().toJson(APP.CARD);
                APP.e.putString("CARD", json);
                APP.e.commit();
                cardSelectionDialog.dismiss();
                // A request starts only when a card is chosen. getCardInfo then reads the card at
                // the same selected_card index.
                if (APP.CARD.getCards().size() > 0 && APP.CARD.getSelected_card() != null) {
                    card_information = getCardInfo();
                    if (payment_type == 1) {
                        pd.show();
                        new Connection2().execute("");
                    } else if (payment_type == 2) {
                        pd.show();
                        new Connection3().execute("");
                    }
                } else {
                    cardSelectionDialog.dismiss();
                }
            }
        });
        // The dialog gets a new adapter each time it opens. onResume relies on card_adapter being
        // set in order to refresh this list.
        list_card = cardSelectionDialog.findViewById(R.id.list_card);
        card_adapter = new LazyCard(m_activity);
        list_card.setAdapter(card_adapter);
        card_adapter.notifyDataSetChanged();
        cardSelectionDialog.show();
    }

    /**
     * Adapter over the live APP.CARD list. Each row shows the last four digits, the date, the type
     * and a brand icon, plus either the selection mark or, in delete mode, a delete control.
     */
    public class LazyCard extends BaseAdapter {
        private LayoutInflater inflater = null;
        Context mContext;

        private Activity activity;

        public LazyCard(Context context) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return APP.CARD.getCards().size();
        }

        @Override
        public CardItem getItem(int i) {
            return APP.CARD.getCards().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.card_item, null);
                holder.tv_date = convertView.findViewById(R.id.tv_date);
                holder.tv_card = convertView.findViewById(R.id.tv_card);
                holder.tv_type = convertView.findViewById(R.id.tv_type);
                holder.ll_sil = convertView.findViewById(R.id.ll_sil);
                holder.ll_selected = convertView.findViewById(R.id.ll_selected);
                holder.img_type = convertView.findViewById(R.id.img_type);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // Only the last four digits are shown, behind a fixed mask.
            holder.tv_card.setText("**** **** **** " + APP.CARD.getCards().get(position).getLast4());
            holder.tv_date.setText(APP.CARD.getCards().get(position).getDate());
            holder.tv_type.setText(APP.CARD.getCards().get(position).getType());
            holder.ll_sil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MyAlertDialog dia = new MyAlertDialog(m_activity, 1, getString(R.string.s235), getString(R.string.s236), getString(R.string.s237), getString(R.string.s15), true);
                    dia.setPositiveClicl(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion removes the card from the live list. The selected card is
                            // compared by reference: when it is the card being removed, the
                            // two-argument setCards is called with null, otherwise the
                            // one-argument form is used. The result is then saved under "CARD",
                            // the same way as a selection.
                            ArrayList<CardItem> cards = APP.CARD.getCards();
                            if (APP.CARD.getSelected_card() == APP.CARD.getCards().get(position)) {
                                cards.remove(position);
                                APP.CARD.setCards(cards, null);
                            } else {
                                cards.remove(position);
                                APP.CARD.setCards(cards);
                            }
                            String json = new Gson().toJson(APP.CARD);
                            APP.e.putString("CARD", json);
                            APP.e.commit();
                            dia.dismiss();
                            card_adapter.notifyDataSetChanged();

                        }
                    });
                    dia.setNegativeClicl(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dia.dismiss();
                        }
                    });
                    dia.show();
                }
            });
            // The icon follows the first brand text found in the type, checked in this order. A
            // type matching none leaves img_type unchanged, so a recycled view keeps the icon it
            // last showed.
            if (APP.CARD.getCards().get(position).getType().contains("AMEX")) {
                holder.img_type.setImageResource(R.drawable.cc_amex);
            } else if (APP.CARD.getCards().get(position).getType().contains("DINN")) {
                holder.img_type.setImageResource(R.drawable.cc_dinners);
            } else if (APP.CARD.getCards().get(position).getType().contains("DISC")) {
                holder.img_type.setImageResource(R.drawable.cc_discover);
            } else if (APP.CARD.getCards().get(position).getType().contains("JCB")) {
                holder.img_type.setImageResource(R.drawable.cc_jcb);
            } else if (APP.CARD.getCards().get(position).getType().contains("MAST")) {
                holder.img_type.setImageResource(R.drawable.cc_master);
            } else if (APP.CARD.getCards().get(position).getType().contains("VISA")) {
                holder.img_type.setImageResource(R.drawable.cc_visa);
            }
            // Delete mode overrides the selection mark, so while editing the mark is hidden even
            // on the selected row.
            if (selected_card == position) {
                holder.ll_selected.setVisibility(View.VISIBLE);
            } else {
                holder.ll_selected.setVisibility(View.GONE);
            }
            if (editing) {
                holder.ll_selected.setVisibility(View.GONE);
                holder.ll_sil.setVisibility(View.VISIBLE);
            } else {
                holder.ll_sil.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row only records its index and redraws the list; nothing is saved
                    // until the select button is pressed.
                    selected_card = position;
                    card_adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ViewHolder {
            LinearLayout ll_sil, ll_selected;
            ImageView img_type;
            MyTextView tv_card, tv_date, tv_type;
        }
    }

    /**
     * Builds the card payload from the card at selected_card, so that index must be valid. The
     * date is split on "/" and its two parts are sent in reverse order, so "08/29" contributes
     * "29,08"; a date without "/" makes ex[1] throw. The number, those two parts, the security
     * code, the type and the last four digits are joined by commas and wrapped in five nested
     * APP.base64Encode calls, and Connection2 adds one more when posting.
     */
    protected String getCardInfo() {
        CardItem cardItem = APP.CARD.getCards().get(selected_card);
        String date = cardItem.getDate();
        String[] ex = date.split("/");
        return APP.base64Encode(
                APP.base64Encode(APP.base64Encode(APP.base64Encode(APP.base64Encode(cardItem.getNumber() + "," +
                        ex[1] + "," + ex[0] + "," + cardItem.getSecurity() + "," +
                        cardItem.getType() + "," + cardItem.getLast4())))));
    }

    /**
     * Posts a single payment request with the chosen card, the total and the lists built by the
     * pay button. It returns "true" when the decoded part1 equals OK.
     */
    private class Connection2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Like Connection, it first assigns a new empty list to results, the same field the
            // debt adapter reads.
            results = new ArrayList<PaymentSubItem>();
            List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
            pairs.add(new Pair<>("param1", APP.base64Encode((APP.main_user != null ?
                    APP.main_user.id : "0"))));
            // The amount sent is total_payment formatted to two places, as last summed by
            // setTotal.
            pairs.add(new Pair<>("param2", APP.base64Encode(("" + APP.formatFigureTwoPlaces(total_payment)))));
            pairs.add(new Pair<>("param3", APP.base64Encode(("" + card_information))));
            pairs.add(new Pair<>("param4", APP.base64Encode(item.getId())));
            pairs.add(new Pair<>("param5", APP.base64Encode((item.getContact_id()))));
            pairs.add(new Pair<>("param6", APP.base64Encode((item.getContact_name()))));
            pairs.add(new Pair<>("param7", APP.base64Encode(item.getSite_id())));
            pairs.add(new Pair<>("param8", APP.base64Encode((item.getSite_name()))));
            pairs.add(new Pair<>("param9", APP.base64Encode((item.getFlat_id()))));
            pairs.add(new Pair<>("param10", APP.base64Encode((item.getFlat_name()))));
            pairs.add(new Pair<>("param11", APP.base64Encode(ids)));
            pairs.add(new Pair<>("param12", APP.base64Encode(names)));
            pairs.add(new Pair<>("param13", APP.base64Encode(amounts)));
            pairs.add(new Pair<>("param14", APP.base64Encode("A")));
            pairs.add(new Pair<>("param15", APP.base64Encode(APP.language_id)));
            String response = APP.post1(pairs, APP.path + "/VPOS/send_debt_cash_payment_request.php");
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
                    if (doc != null) {
                        NodeList nl = doc.getElementsByTagName("row");
                        // As in Connection, every pass reads the parts from the whole document.
                        // With no row nodes, C_Respart1 keeps its previous value; if that is null,
                        // the check below throws and the catch returns "false".
                        for (int s = 0; s < nl.getLength(); s++) {
                            C_Respart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                            C_Respart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                            C_Respart3 = APP.base64Decode(APP.getElement(doc, "part3"));
                            C_Respart4 = APP.base64Decode(APP.getElement(doc, "part4"));
                            C_Respart5 = APP.base64Decode(APP.getElement(doc, "part5"));
                        }
                    }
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
            pd.dismiss();
            if (result.contentEquals("true")) {
                // A part4 equal to 1 asks for a follow-up step: the activity opened with request
                // code 1 receives part5, and its outcome is handled in onActivityResult. Any other
                // part4 means the payment is complete, and its message, part2, is shown at once.
                if (!C_Respart4.contentEquals("") && C_Respart4 != null && C_Respart4.contentEquals("1")) {
                    final Intent i = new Intent(m_activity, P3D_Garanti.class);
                    i.putExtra("params", C_Respart5);
                    startActivityForResult(i, 1);
                } else {
                    final MySecondAlerDialog dia = new MySecondAlerDialog(m_activity, R.drawable.logo_grey_mplus, getString(R.string.s96), C_Respart2, getString(R.string.s12), true);
                    dia.setPositiveClicl(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dia.dismiss();
                            Intent i = new Intent(m_activity, Main.class);
                            // Returns to Main and clears the activities above it when Main is
                            // already in the task.
                            i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    });
                    dia.setCanceledOnTouchOutside(true);
                    dia.show();
                }
            } else if (result.contentEquals("false")) {
                // A failure shows part2 and part3 of the answer, or a generic message when no
                // answer was decoded.
                APP.show_status(m_activity, 2, C_Respart2 != null ? C_Respart2 + " " + C_Respart3 : getString(R.string.s17));
            } else {
                APP.show_status(m_activity, 3, getString(R.string.s17));
            }
        }
    }

    /**
     * Posts an installment request carrying respart2 from the debt load, the flat's data and the
     * pay button's lists. It returns "true" when the decoded part1 equals OK.
     */
    private class Connection3 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            results = new ArrayList<PaymentSubItem>();
            List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
            pairs.add(new Pair<>("param1", APP.base64Encode((APP.main_user != null ?
                    APP.main_user.id : "0"))));
            pairs.add(new Pair<>("param2", APP.base64Encode(("" + respart2))));
            pairs.add(new Pair<>("param3", APP.base64Encode((item.getId()))));
            pairs.add(new Pair<>("param4", APP.base64Encode((item.getContact_id()))));
            pairs.add(new Pair<>("param5", APP.base64Encode((item.getContact_name()))));
            pairs.add(new Pair<>("param6", APP.base64Encode(item.getSite_id())));
            pairs.add(new Pair<>("param7", APP.base64Encode((item.getSite_name()))));
            pairs.add(new Pair<>("param8", APP.base64Encode((item.getFlat_id()))));
            pairs.add(new Pair<>("param9", APP.base64Encode((item.getFlat_name()))));
            pairs.add(new Pair<>("param10", APP.base64Encode(ids)));
            pairs.add(new Pair<>("param11", APP.base64Encode(names)));
            pairs.add(new Pair<>("param12", APP.base64Encode(amounts)));
            pairs.add(new Pair<>("param13", APP.base64Encode("A")));
            pairs.add(new Pair<>("param14", APP.base64Encode(APP.language_id)));
            String response = APP.post1(pairs, APP.path + "/VPOS/send_debt_installment_payment_request.php");
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
                    if (doc != null) {
                        NodeList nl = doc.getElementsByTagName("row");
                        for (int s = 0; s < nl.getLength(); s++) {
                            T_Respart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                            T_Respart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                            T_Respart3 = APP.base64Decode(APP.getElement(doc, "part3"));
                        }
                    }
                    if (T_Respart1.contentEquals("OK")) {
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
            pd.dismiss();
            if (result.contentEquals("true")) {
                // On success, the activity opened with request code 2 receives respart3 as params,
                // respart2 as amount, part3 of this answer as request_id and the user's id.
                // APP.main_user must be set at this point, because its id is read without a check.
                final Intent i = new Intent(m_activity, P3DNkolay.class);
                i.putExtra("params", respart3);
                i.putExtra("amount", respart2);
                i.putExtra("request_id", T_Respart3);
                i.putExtra("customer_id", APP.main_user.id);
                startActivityForResult(i, 2);
            } else if (result.contentEquals("false")) {
                // On failure, part2 of the answer is shown as the status text.
                APP.show_status(m_activity, 2, T_Respart2);
            } else {
                APP.show_status(m_activity, 3, getString(R.string.s17));
            }
        }
    }

    /**
     * Handles only request code 1, the follow-up started by Connection2; other request codes do
     * nothing.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 1) {
            // RESULT_OK reuses part2 of the Connection2 answer as the success message and offers a
            // return to Main.
            if (resultCode == RESULT_OK) {
                final MySecondAlerDialog dia = new MySecondAlerDialog(m_activity, R.drawable.logo_grey_mplus, getString(R.string.s96), C_Respart2, getString(R.string.s12), true);
                dia.setPositiveClicl(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dia.dismiss();
                        Intent i = new Intent(m_activity, Main.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                });
                dia.setCanceledOnTouchOutside(true);
                dia.show();
            } else if (resultCode == RESULT_CANCELED) {
                if (data.getStringExtra("result").contentEquals("reject")) {
                    final MySecondAlerDialog dia = new MySecondAlerDialog(m_activity, R.drawable.logo_grey_mplus, getString(R.string.s238), getString(R.string.s239), getString(R.string.s12), true);
                    dia.setPositiveClicl(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dia.dismiss();
                        }
                    });
                    dia.setCanceledOnTouchOutside(true);
                    dia.show();
                } else if (data.getStringExtra("result").contentEquals("") || data.getStringExtra("result").contentEquals("reject")) {
                    final MySecondAlerDialog dia = new MySecondAlerDialog(m_activity, R.drawable.logo_grey_mplus, getString(R.string.s238), getString(R.string.s239), getString(R.string.s12), true);
                    dia.setPositiveClicl(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dia.dismiss();
                        }
                    });
                    dia.setCanceledOnTouchOutside(true);
                    dia.show();
                } else {
                    final MySecondAlerDialog dia = new MySecondAlerDialog(m_activity, R.drawable.logo_grey_mplus, getString(R.string.s240), data.getStringExtra("result"), getString(R.string.s238), true);
                    dia.setPositiveClicl(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dia.dismiss();
                        }
                    });
                    dia.setCanceledOnTouchOutside(true);
                    dia.show();
                }
            }
        }
    }
}
