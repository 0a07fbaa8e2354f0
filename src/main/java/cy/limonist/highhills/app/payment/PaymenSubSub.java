/*
 * Loads accounting details for one project of a payment item and lets the user pay them. On
 * create, a background task posts the item's identifiers and parses the XML reply into three
 * parts. Part one is shown as HTML in the WebView, and part two fills the editable amount, which a
 * text watcher keeps mirrored in total_payment. The pay button hands the project and formatted
 * amount to PaymentCardActivity. A card-selection dialog reached from menuDialog persists the
 * chosen card and starts one of two request tasks by payment_type; their results show a message or
 * open a follow-up activity whose result onActivityResult turns into dialogs. The respart,
 * C_Respart and T_Respart fields carry data from the background tasks to the UI steps, and
 * components runs only after the first task reports success.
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
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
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
import cy.limonist.highhills.app.finance.AccountancyAndFinance;
import cy.limonist.highhills.app.main.Main;
import cy.limonist.views.MyAlertDialog;
import cy.limonist.views.MySecondAlerDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class PaymenSubSub extends AppCompatActivity {

	/**
	 * m_activity is this activity, kept as the context for dialogs and intents built inside
	 * anonymous listeners and inner classes; wv shows the HTML from the first reply part.
	 */
	Activity m_activity;		WebView wv;
	private TransparentProgressDialog pd;
	/**
	 * respart fields are filled by Connection, C_Respart fields by Connection2 and T_Respart
	 * fields by Connection3; each stays null until its task has parsed at least one row.
	 */
	public String respart1,respart2,respart3,T_Respart1,T_Respart2,T_Respart3,C_Respart1,C_Respart2,C_Respart3,C_Respart4,C_Respart5;
	/**
	 * Amount to be paid: taken from respart2 in components and then overwritten on every edit of
	 * the total field; unparseable text leaves it at 0.
	 */
	double total_payment = 0;
	private ListView list_card;
	/**
	 * Index into APP.CARD.getCards() of the highlighted row, or -1 for none; cardDialog resets it
	 * each time the dialog opens.
	 */
	private int selected_card;
	/**
	 * When true, adapter rows show their delete control instead of the selection marker.
	 */
	private boolean editing;
	private LazyCard card_adapter;
	private Dialog cardSelectionDialog;
	/**
	 * Chooses the request sent after a card is picked: 1 runs Connection2, 2 runs Connection3, and
	 * any other value sends nothing.
	 */
	protected int payment_type;
	/**
	 * Encoded card string built by getCardInfo when a card is confirmed; Connection2 sends it as
	 * param3.
	 */
	String card_information = "";
	PaymentSubItem item;
	MainPaymentItem main_item;
	MyTextView top_baslik;
	LinearLayout top_left;
	private MyTextView tv_odeme,tv_finans;
	private EditText total;
	/**
	 * Set only in the pay button handler and read by Connection2 and Connection3, so those tasks
	 * send null here unless the pay button was pressed first.
	 */
	protected String ids,names,amounts;
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Runs only once cardDialog has created an adapter; binding a fresh one makes the list
		// re-read APP.CARD, for example after a card was added in CreditCart.
		if(card_adapter != null) {
			card_adapter = new LazyCard(m_activity);
			list_card.setAdapter(card_adapter);		card_adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		m_activity = this;
		pd = new TransparentProgressDialog(m_activity,"",true);
		setContentView(R.layout.z_paymen_sub_sub);
		// Both serializable extras must be present, because item and main_item are dereferenced
		// right away and by every request task.
		item = (PaymentSubItem) getIntent().getExtras().getSerializable("item");
		main_item = (MainPaymentItem) getIntent().getExtras().getSerializable("main_item");
		
		top_left = findViewById(R.id.top_left);
		top_baslik = findViewById(R.id.top_baslik);		top_baslik.setText(item.getProj_name());
		// Limits what can be typed into the amount; see DecimalDigitsInputFilter for how the
		// (20,2) pattern accepts or rejects keystrokes.
		total = findViewById(R.id.total);		total.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(20,2)});
		tv_odeme = findViewById(R.id.tv_odeme);		tv_odeme.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ids = item.getProj_id();
				names = item.getProj_name();
				amounts = APP.formatFigureTwoPlaces(total_payment);				
				// A formatted amount of exactly ".00" stops here with an alert dialog instead of
				// opening the card screen.
				if(amounts.contentEquals(".00")) {
					final MySecondAlerDialog dia = new MySecondAlerDialog(m_activity,R.drawable.logo_grey_mplus,getString(R.string.s244),getString(R.string.s245),getString(R.string.s12),true);
					dia.setPositiveClicl(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dia.dismiss();
						}
					});
					dia.show();
				}
				else {
					// Passes the whole main_item, the project id and name as ids and names, the
					// formatted amount, the raw double as text, and type "2".
					Intent intent = new Intent(m_activity, PaymentCardActivity.class).putExtra("item", main_item).putExtra("ids", ids).putExtra("names", names).putExtra("amounts", amounts).putExtra("total_payment", String.valueOf(total_payment)).putExtra("type", "2");
					startActivity(intent);
				}
			}
		});
		tv_finans = findViewById(R.id.tv_finans);		tv_finans.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(m_activity, AccountancyAndFinance.class);
				startActivity(intent);
			}
		});
		// JavaScript is enabled for the HTML that components loads from respart1.
		wv = findViewById(R.id.wv);		wv.getSettings().setJavaScriptEnabled(true);		wv.setBackgroundColor(Color.WHITE);
		
		top_left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The progress dialog stays up until Connection.onPostExecute dismisses it; doInBackground
		// never reads the "IMAGE_IDS" argument.
		pd.show();		new Connection().execute("IMAGE_IDS");
	}
	
	public void components() {
		
		// Called only after Connection succeeds, so respart1 is non-empty here. The text is set
		// before the watcher is attached, so the initial value does not go through the watcher and
		// total_payment is parsed explicitly instead.
		wv.loadDataWithBaseURL("", respart1, "text/html",  "UTF-8", "");	total.setText(respart2);
		// If respart2 is not a number, total_payment keeps its previous value, which is 0 on first
		// load.
		try { total_payment = Double.parseDouble(respart2); } catch (Exception e) {}
		total.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit recomputes the amount from scratch: "12.5" gives 12.5, while "", "."
				// or other unparseable text gives 0.
				total_payment = 0;				
				double amount = 0;
				try {
					amount = Double.parseDouble(s.toString());
				} catch (Exception e) {}
				total_payment = amount;
			}
		});
	}

	/**
	 * Fetches the project's accounting details. It returns "true" only when a reply parses and its
	 * part1 is non-empty, and "false" in every other case.
	 */
	private class Connection extends AsyncTask<String,Void,String> {
		@Override
		protected String doInBackground(String... arg0) {
			
			List params = new ArrayList();			
			// Every value is base64-encoded before posting; without a logged-in user the id sent
			// is "0".
			params.add(new Pair<>("param1",APP.base64Encode(APP.main_user != null ? APP.main_user.id:"0")));
			params.add(new Pair<>("param2",APP.base64Encode(main_item.getId())));
			params.add(new Pair<>("param3",APP.base64Encode(main_item.getContact_id())));
			params.add(new Pair<>("param4",APP.base64Encode(main_item.getContact_name())));
			params.add(new Pair<>("param5",APP.base64Encode(main_item.getSite_id())));
			params.add(new Pair<>("param6",APP.base64Encode(main_item.getSite_name())));
			params.add(new Pair<>("param7",APP.base64Encode(main_item.getFlat_id())));
			params.add(new Pair<>("param8",APP.base64Encode(main_item.getFlat_name())));
			params.add(new Pair<>("param9",APP.base64Encode(item.getProj_id())));
			params.add(new Pair<>("param10",APP.base64Encode(item.getProj_name())));
			params.add(new Pair<>("param11",APP.base64Encode("A")));
			params.add(new Pair<>("param12",APP.base64Encode(APP.language_id)));

			String response = APP.post1(params,APP.path + "/VPOS/get_accounting_details.php");			
			// A null reply or the literal text "fail" counts as failure without any parsing.
			if(response != null && !response.contentEquals("fail")) {
				try {					    
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// Rejects DOCTYPE declarations so the reply cannot pull in entity definitions;
					// a parser that lacks this feature throws, and that is ignored.
					try { dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Exception ignored) {}
					// getBytes uses the platform default charset to turn the reply back into bytes
					// for the parser.
					DocumentBuilder db = dbf.newDocumentBuilder();			        Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));

			        int numResults = doc.getElementsByTagName("row").getLength();
			        // Each pass reads the same elements through APP.getElement(doc, ...), so
			        // several rows give the same values. With no rows the parts keep their earlier
			        // values; on a first load respart1 is still null, the check below throws, and
			        // the catch returns "false".
			        for(int a=0; a<numResults; a++) {				        		
		         		respart1 = APP.base64Decode(APP.getElement(doc,"part1"));
		         		respart2 = APP.base64Decode(APP.getElement(doc,"part2"));
		         		respart3 = APP.base64Decode(APP.getElement(doc,"part3"));
			        }
			        if(!respart1.contentEquals("")) return "true"; else return "false";
			    }catch(Exception e){				        
			    	e.printStackTrace();				        
			    	return "false";
			    }
		 	}
			else
		 		return "false";
		}
		
		@Override
		protected void onPostExecute(String param) {
			
			if(pd != null) pd.dismiss();			
			// On "true", components renders the reply; on "false", a status message with s230 is
			// shown and the screen stays open.
			if(param.contentEquals("true")) {
				pd.dismiss();
				components();
			}
			else if(param.contentEquals("false")) {
				APP.show_status(m_activity,2,getString(R.string.s230));
			}
			else {
				final MyAlertDialog dia = new MyAlertDialog(m_activity,1,getString(R.string.s16),getString(R.string.s17),getString(R.string.s18),getString(R.string.s15),true);
				dia.setPositiveClicl(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The retry path re-shows the progress dialog and builds a new task,
						// because an AsyncTask instance can be executed only once.
						dia.dismiss();
						pd.show();
						new Connection().execute("IMAGE_IDS");
					}
				});
				dia.setNegativeClicl(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia.dismiss();
						// Declining the retry closes this screen.
						finish();
					}
				});				
				dia.show();
			}
		}
	}
	
	/**
	 * Option sheet with two entries: the first sets payment_type 1 and the second sets 2, and both
	 * open cardDialog. Tapping the background layout or the close entry only dismisses it.
	 */
	private void menuDialog() {
		
		final Dialog dialog = new Dialog(m_activity,android.R.style.Theme_Black_NoTitleBar);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		dialog.setContentView(R.layout.action_curier);

	    // The back button cancels the sheet, but touches outside the window do not.
	    dialog.setCancelable(true);		dialog.setCanceledOnTouchOutside(false);

		LinearLayout ll_main = dialog.findViewById(R.id.ll_main);
		ll_main.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
		
	    MyTextView op_close = dialog.findViewById(R.id.op_close);	    op_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
	    
	    MyTextView op_camera = dialog.findViewById(R.id.op_camera);
		op_camera.setText(getString(R.string.s233));	    op_camera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				payment_type = 1;
				cardDialog();
			}
		});
		
		MyTextView op_gallery = dialog.findViewById(R.id.op_gallery);
		op_gallery.setText(getString(R.string.s234));		op_gallery.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				payment_type = 2;
				cardDialog();
			}
		});

		dialog.show();
	}
	
	/**
	 * Precondition: selected_card is a valid index and the card date contains "/". Builds number,
	 * part after the slash, part before it, security code, type and last four digits, joined by
	 * commas; a date of "08/29" gives "...,29,08,...".
	 */
	protected String getCardInfo() {
		
		CardItem card = APP.CARD.getCards().get((selected_card));
		String exp = card.getDate();
		String[] exp2 = exp.split("/");
		
		String card_info = card.getNumber() + "," + exp2[1] + "," + exp2[0] + "," + card.getSecurity() + "," + card.getType() + "," + card.getLast4();

		// card details are sent base64-encoded five times over
		String card_info_encoded = APP.base64Encode(card_info);		
		card_info_encoded = APP.base64Encode(card_info_encoded);
		card_info_encoded = APP.base64Encode(card_info_encoded);
		card_info_encoded = APP.base64Encode(card_info_encoded);
		card_info_encoded = APP.base64Encode(card_info_encoded);
		return card_info_encoded;
	}
	
	/**
	 * Builds a fresh card picker each time, clearing edit mode and selection, so no earlier
	 * highlight carries over.
	 */
	private void cardDialog() {
		
		editing = false;
		selected_card = -1;
		cardSelectionDialog = new Dialog(m_activity,android.R.style.Theme_Black_NoTitleBar);
	    cardSelectionDialog.setContentView(R.layout.dialog_selection_card);

		cardSelectionDialog.setCancelable(true);		cardSelectionDialog.setCanceledOnTouchOutside(false);		
		
		MyTextView close = cardSelectionDialog.findViewById(R.id.tv_close);		close.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				cardSelectionDialog.dismiss();	
			}	
		});
		
		final MyTextView tv_edit = cardSelectionDialog.findViewById(R.id.tv_edit);	tv_edit.setText(getString(R.string.s4));
		tv_edit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				// Toggles delete mode, swaps the button label between s4 and s15, and redraws rows
				// so each row shows either its delete control or its selection marker.
				editing = !editing;
				if(editing)	tv_edit.setText(getString(R.string.s15));
				else tv_edit.setText(getString(R.string.s4));
				
				card_adapter.notifyDataSetChanged();	
			}	
		});
		
		MyTextView new_card = cardSelectionDialog.findViewById(R.id.tv_new_card);		new_card.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				// Adding a card happens in CreditCart; the list picks up the new card through
				// onResume.
				Intent i = new Intent(m_activity,CreditCart.class);		
				startActivity(i);	
			}	
		});
		
		MyTextView select = cardSelectionDialog.findViewById(R.id.tv_select_card);		select.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				// The chosen card, or null when nothing is highlighted, is stored on APP.CARD, and
				// the whole object is saved as JSON under "CARD"; commit writes it before
				// returning.
				if(selected_card > -1) APP.CARD.setSelected_card(APP.CARD.getCards().get(selected_card));
				else APP.CARD.setSelected_card(null);
				
				Gson gson = new Gson();
				String json = gson.toJson(APP.CARD);
				APP.e.putString("CARD",json);	
				APP.e.commit();
				
				cardSelectionDialog.dismiss();
				
				// A request is sent only when cards exist and one is selected; getCardInfo reads
				// the card at selected_card, which is the same one just stored.
				if(APP.CARD.getCards().size() > 0 && APP.CARD.getSelected_card() != null) {
					
					card_information = getCardInfo();
					
					// payment_type 1 sends the card with Connection2, and 2 runs Connection3,
					// which sends no card data.
					if(payment_type == 1) {
						pd.show();		new Connection2().execute("");
					}
					else if(payment_type == 2) {
						pd.show();		new Connection3().execute("");
					}
				}
				else cardSelectionDialog.dismiss();
			}	
		});

		list_card = cardSelectionDialog.findViewById(R.id.list_card);
		card_adapter = new LazyCard(m_activity);		list_card.setAdapter(card_adapter);	card_adapter.notifyDataSetChanged();

		cardSelectionDialog.show();	
	}
	
	@SuppressLint("MissingSuperCall")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	

		// Request code 1 is the activity Connection2 opens. RESULT_OK shows the success text from
		// C_Respart2, and its button returns to Main, clearing the activities above it.
		if (requestCode == 1) {	
			if(resultCode==RESULT_OK){
				final MySecondAlerDialog dia = new MySecondAlerDialog(m_activity,R.drawable.logo_grey_mplus,getString(R.string.s96),C_Respart2,getString(R.string.s12),true);
				dia.setPositiveClicl( new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia.dismiss();
						Intent intent1 = new Intent(m_activity,Main.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intent1);
					}
				});			
				dia.setCanceledOnTouchOutside(true);
				dia.show();	
			}		
			else if(resultCode == RESULT_CANCELED) {
				// On cancel the "result" extra must be present; "reject" and "" both lead to the
				// same s238/s239 dialog, while any other text is shown as the dialog body.
				if(data.getStringExtra("result").contentEquals("reject")) {
					final MySecondAlerDialog dia = new MySecondAlerDialog(m_activity,R.drawable.logo_grey_mplus,getString(R.string.s238),getString(R.string.s239),getString(R.string.s12),true);
					dia.setPositiveClicl( new OnClickListener() {
						@Override
						public void onClick(View v) {
							dia.dismiss();
						}
					});			
					dia.setCanceledOnTouchOutside(true);
					dia.show();
				}
				else if(!data.getStringExtra("result").contentEquals("") && !data.getStringExtra("result").contentEquals("reject")) {
					final MySecondAlerDialog dia = new MySecondAlerDialog(m_activity,R.drawable.logo_grey_mplus,getString(R.string.s240),data.getStringExtra("result"),getString(R.string.s238),true);
					dia.setPositiveClicl( new OnClickListener() {
						@Override
						public void onClick(View v) {
							dia.dismiss();
						}
					});			
					dia.setCanceledOnTouchOutside(true);
					dia.show();
				}
				else {
					final MySecondAlerDialog dia = new MySecondAlerDialog(m_activity,R.drawable.logo_grey_mplus,getString(R.string.s238),getString(R.string.s239),getString(R.string.s12),true);
					dia.setPositiveClicl( new OnClickListener() {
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
	
	/**
	 * Adapter over the shared card list. Each method reads APP.CARD.getCards() on every call
	 * instead of keeping its own list, so notifyDataSetChanged is enough after the list changes.
	 */
	public class LazyCard extends BaseAdapter {		
	 
	    Context mContext;
	    private Activity activity; 
	    private LayoutInflater inflater=null;
	    
	    public LazyCard(Context context) { 
	    	
	        mContext =  context;
	        inflater = LayoutInflater.from(mContext);
	    }
	 
	    @Override
	    public int getCount() { 
	    	
	        return APP.CARD.getCards().size();
	    } 
	 
	    @Override
	    public CardItem getItem(int position) {
	    	
	        return APP.CARD.getCards().get(position);
	    } 
	 
	    @Override
	    public long getItemId(int position) {
	    	
	        return position;
	    }
	   
		@Override 
	    public View getView(final int position, View convertView, ViewGroup parent) { 
	    	
	        // Recycled rows reuse the child views cached in their ViewHolder tag, and only newly
	        // inflated rows look them up.
	        View vi = convertView; final ViewHolder holder; 
	        if(convertView == null) {
	        	
	        	holder = new ViewHolder();
	        	vi = inflater.inflate(R.layout.card_item,null); 
	        	holder.tv_date = vi.findViewById(R.id.tv_date);	        	
	        	holder.tv_card = vi.findViewById(R.id.tv_card);	        	
	        	holder.tv_type = vi.findViewById(R.id.tv_type);	        	
	        	holder.ll_sil = vi.findViewById(R.id.ll_sil);	        	
	        	holder.ll_selected = vi.findViewById(R.id.ll_selected);	        	
	        	holder.img_type = vi.findViewById(R.id.img_type);	        	
	        	vi.setTag(holder);
	        }
	        else holder = (ViewHolder) vi.getTag();
	        
	        // Only the last four digits are shown; the full number is never put into the row.
	        holder.tv_card.setText("**** **** **** " + APP.CARD.getCards().get(position).getLast4());	        
	        holder.tv_date.setText(APP.CARD.getCards().get(position).getDate());	        
	        holder.tv_type.setText(APP.CARD.getCards().get(position).getType());	        
	        // Delete asks for confirmation first. On confirm it removes the card at this row's
	        // position and saves the whole APP.CARD as JSON again.
	        holder.ll_sil.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final MyAlertDialog dia = new MyAlertDialog(m_activity,1,getString(R.string.s235),getString(R.string.s236),getString(R.string.s237),getString(R.string.s15),true);
					dia.setPositiveClicl(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							ArrayList<CardItem> temp = APP.CARD.getCards();
							
							// Reference comparison: when the removed card is the stored selected
							// card, the two-argument setCards is called with null; otherwise the
							// one-argument form is used.
							if(APP.CARD.getSelected_card() == APP.CARD.getCards().get(position)) {
								temp.remove(position);
								APP.CARD.setCards(temp,null);
							}
							else {
								temp.remove(position);
								APP.CARD.setCards(temp);
							}
					        
					        Gson gson = new Gson();							String json = gson.toJson(APP.CARD);
							APP.e.putString("CARD",json);	                APP.e.commit();
							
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
	        
	        // The icon is chosen by the first type substring that matches, in this order; a type
	        // matching none leaves img_type as it was, including on a recycled row.
	        if(APP.CARD.getCards().get(position).getType().contains("AMEX"))
	        	holder.img_type.setImageResource(R.drawable.cc_amex);
	        else if(APP.CARD.getCards().get(position).getType().contains("DINN"))
	        	holder.img_type.setImageResource(R.drawable.cc_dinners);
	        else if(APP.CARD.getCards().get(position).getType().contains("DISC"))
	        	holder.img_type.setImageResource(R.drawable.cc_discover);
	        else if(APP.CARD.getCards().get(position).getType().contains("JCB"))
	        	holder.img_type.setImageResource(R.drawable.cc_jcb);
	        else if(APP.CARD.getCards().get(position).getType().contains("MAST"))
	        	holder.img_type.setImageResource(R.drawable.cc_master);
	        else if(APP.CARD.getCards().get(position).getType().contains("VISA"))
	        	holder.img_type.setImageResource(R.drawable.cc_visa);
	        
	        // Marks the highlighted row; edit mode below then hides every marker and shows delete
	        // controls instead.
	        if(selected_card == position)	holder.ll_selected.setVisibility(View.VISIBLE);
	        else holder.ll_selected.setVisibility(View.GONE);
	        
	        if(editing) {
	        	
	        	holder.ll_selected.setVisibility(View.GONE);	holder.ll_sil.setVisibility(View.VISIBLE);
	        }
	        else	holder.ll_sil.setVisibility(View.GONE);
	        
			vi.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
		        	// Tapping a row makes it the highlighted card and redraws the list so only
		        	// that row shows the marker.
		        	selected_card = position;		card_adapter.notifyDataSetChanged();
				}
			});		        
	        
	        return vi; 
	    }
		
		/**
		 * Caches a row's child views so getView skips findViewById on recycled rows.
		 */
		public class ViewHolder {
			
			MyTextView tv_date,tv_card,tv_type;		LinearLayout ll_sil,ll_selected;		ImageView img_type;
		}
	}
	
	/**
	 * Sends a debt payment request with the edited amount and the encoded card. It returns "true"
	 * only when part1 of the reply is "OK", and "false" otherwise, including on null replies and
	 * parse errors.
	 */
	private class Connection2 extends AsyncTask<String,Void,String> {
		@Override
		protected String doInBackground(String... arg0) {
						
			List params = new ArrayList();
			params.add(new Pair<>("param1",APP.base64Encode(APP.main_user != null ? APP.main_user.id:"0")));			
			// Sends the edited total_payment, formatted to two places, rather than the amount
			// first received in respart2.
			params.add(new Pair<>("param2",APP.base64Encode("" + APP.formatFigureTwoPlaces(total_payment))));
			// card_information is already encoded five times; this adds one more layer like every
			// other parameter.
			params.add(new Pair<>("param3",APP.base64Encode(card_information + "")));
			params.add(new Pair<>("param4",APP.base64Encode(main_item.getId())));
			params.add(new Pair<>("param5",APP.base64Encode(main_item.getContact_id())));
			params.add(new Pair<>("param6",APP.base64Encode(main_item.getContact_name())));
			params.add(new Pair<>("param7",APP.base64Encode(main_item.getSite_id())));
			params.add(new Pair<>("param8",APP.base64Encode(main_item.getSite_name())));
			params.add(new Pair<>("param9",APP.base64Encode(main_item.getFlat_id())));
			params.add(new Pair<>("param10",APP.base64Encode(main_item.getFlat_name())));
			params.add(new Pair<>("param11",APP.base64Encode(ids)));
			params.add(new Pair<>("param12",APP.base64Encode(names)));
			params.add(new Pair<>("param13",APP.base64Encode(amounts)));
			params.add(new Pair<>("param14",APP.base64Encode("A")));
			params.add(new Pair<>("param15",APP.base64Encode(APP.language_id)));

			String response = APP.post1(params,APP.path + "/VPOS/send_debt_cash_payment_request.php");			
			if(response != null && !response.contentEquals("fail")) {
				try {					    
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					try { dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Exception ignored) {}
					DocumentBuilder db = dbf.newDocumentBuilder();			        Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));

			        int numResults = doc.getElementsByTagName("row").getLength();
			        // As in Connection, every row overwrites the same fields; with no rows
			        // C_Respart1 stays null on a first run, the check throws, and the catch
			        // returns "false".
			        for(int a=0; a<numResults; a++) {				        		
		         		C_Respart1 = APP.base64Decode(APP.getElement(doc,"part1"));
		         		C_Respart2 = APP.base64Decode(APP.getElement(doc,"part2"));
		         		C_Respart3 = APP.base64Decode(APP.getElement(doc,"part3"));
		         		C_Respart4 = APP.base64Decode(APP.getElement(doc,"part4"));
		         		C_Respart5 = APP.base64Decode(APP.getElement(doc,"part5"));
			        }
			        if(C_Respart1.contentEquals("OK")) return "true";
			        else return "false";
			    }catch(Exception e){				        
			    	e.printStackTrace();				        
			    	return "false";				        
			    }
		 	}
			else
		 		return "false";
		}
		
		@Override
		protected void onPostExecute(String param) {
			
			pd.dismiss();
			if(param.contentEquals("true")) {				
				
				
				// Only a part4 of exactly "1" opens the follow-up activity with part5 under
				// request code 1; any other value shows the success dialog with part2 right away.
				if(C_Respart4 != null && !C_Respart4.contentEquals("") && C_Respart4.contentEquals("1")) {
					
					Intent intent = new Intent(m_activity, P3D_Garanti.class);
					intent.putExtra("params", C_Respart5);
					startActivityForResult(intent, 1);
				}
				else {					
					final MySecondAlerDialog dia = new MySecondAlerDialog(m_activity,R.drawable.logo_grey_mplus,getString(R.string.s96),C_Respart2,getString(R.string.s12),true);
					dia.setPositiveClicl( new OnClickListener() {
						@Override
						public void onClick(View v) {
							dia.dismiss();
							Intent intent1 = new Intent(m_activity,Main.class);
							intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							startActivity(intent1);
						}
					});			
					dia.setCanceledOnTouchOutside(true);
					dia.show();	
				}
			}
			else if(param.contentEquals("false")) {
				// Shows part2 and part3 together, or s17 when part2 is still null, for example
				// when the request failed before any reply was parsed.
				APP.show_status(m_activity,2,C_Respart2 != null ? C_Respart2 + " " + C_Respart3 : getString(R.string.s17));				
			}
			else {				
				APP.show_status(m_activity,3,getString(R.string.s17));
			}				
		}	
	}
	
	/**
	 * Sends a debt installment request with no card data. It returns "true" only when part1 of the
	 * reply is "OK".
	 */
	private class Connection3 extends AsyncTask<String,Void,String> {
		@Override
		protected String doInBackground(String... arg0) {
						
			List params = new ArrayList();			
			params.add(new Pair<>("param1",APP.base64Encode(APP.main_user != null ? APP.main_user.id:"0")));
			// Uses respart2, the amount from the first reply, not the edited total; concatenating
			// with "" turns a null into the text "null".
			params.add(new Pair<>("param2",APP.base64Encode(respart2 + "")));
			params.add(new Pair<>("param3",APP.base64Encode(main_item.getId())));
			params.add(new Pair<>("param4",APP.base64Encode(main_item.getContact_id())));
			params.add(new Pair<>("param5",APP.base64Encode(main_item.getContact_name())));
			params.add(new Pair<>("param6",APP.base64Encode(main_item.getSite_id())));
			params.add(new Pair<>("param7",APP.base64Encode(main_item.getSite_name())));
			params.add(new Pair<>("param8",APP.base64Encode(main_item.getFlat_id())));
			params.add(new Pair<>("param9",APP.base64Encode(main_item.getFlat_name())));
			params.add(new Pair<>("param10",APP.base64Encode(ids)));
			params.add(new Pair<>("param11",APP.base64Encode(names)));
			params.add(new Pair<>("param12",APP.base64Encode(amounts)));
			params.add(new Pair<>("param13",APP.base64Encode("A")));
			params.add(new Pair<>("param14",APP.base64Encode(APP.language_id)));

			String response = APP.post1(params,APP.path + "/VPOS/send_debt_installment_payment_request.php");			
			if(response != null && !response.contentEquals("fail")) {
				try {					    
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					try { dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Exception ignored) {}
					DocumentBuilder db = dbf.newDocumentBuilder();			        Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));

			        int numResults = doc.getElementsByTagName("row").getLength();
			        for(int a=0; a<numResults; a++) {				        		
		         		T_Respart1 = APP.base64Decode(APP.getElement(doc,"part1"));
		         		T_Respart2 = APP.base64Decode(APP.getElement(doc,"part2"));
		         		T_Respart3 = APP.base64Decode(APP.getElement(doc,"part3"));
			        }
			        // With no rows T_Respart1 stays null on a first run, so this check throws and
			        // the catch returns "false".
			        if(T_Respart1.contentEquals("OK")) return "true";
			        else return "false";
			    }catch(Exception e){				        
			    	e.printStackTrace();				        
			    	return "false";				        
			    }
		 	}
			else
		 		return "false";
		}
		
		@Override
		protected void onPostExecute(String param) {
			
			pd.dismiss();
			if(param.contentEquals("true")) {				
				
				// Hands on part3 and the amount from the first reply, the request id from this
				// reply's part3, and the user id; APP.main_user must be non-null here, unlike
				// param1, which falls back to "0". The activity is started under request code 2.
				Intent intent = new Intent(m_activity, P3DNkolay.class);
				
				intent.putExtra("params", respart3);
				intent.putExtra("amount", respart2);
				intent.putExtra("request_id", T_Respart3);
				intent.putExtra("customer_id", APP.main_user.id);
				startActivityForResult(intent, 2);
			}
			else if(param.contentEquals("false")) {
				// On failure the message in the reply's part2 is shown as-is.
				APP.show_status(m_activity,2,T_Respart2);				
			}
			else {				
				APP.show_status(m_activity,3,getString(R.string.s17));
			}				
		}	
	}
	
	/**
	 * Accepts or rejects each keystroke by testing the field's current text against a pattern
	 * built from the digit limits.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {
		
         Pattern mPattern;

         public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        	 
        	 // With (20,2) this becomes up to 19 digits, then an optional "." with up to one
        	 // digit, or the empty text, or a lone "."; "123.4" matches and "123.45" does not.
        	 mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero-1) + "}+((\\.[0-9]{0," + (digitsAfterZero-1) + "})?)||(\\.)?");
         }

         @Override
         public CharSequence filter(CharSequence source, int start, int end, Spanned dest,int dstart, int dend) {
        	 
        	 // Matches dest, the text before the edit. Returning "" drops the typed input, and
        	 // null keeps it, so "12.3" still accepts one more digit, giving "12.34", after which
        	 // further input is rejected.
        	 Matcher matcher = mPattern.matcher(dest);
        	 if(!matcher.matches()) return "";			 
        	 return null; 
         }
	}
}
