/*
 * Shows a form for sending a request about one sub-service. The user picks a type from a list
 * loaded from the server, sets a start and a finish time, writes a message and may attach a
 * cropped photo. onCreate reads the titles and ids from the launching Intent, wires the views and
 * starts Connection1, which fills results. The type popup reads results each time it opens, and
 * typeListener stores the chosen title and id. When the send button's checks pass, Connection2
 * posts those fields together with the times, the message and the photo file at new_image_path,
 * then shows the server's answer.
 */
package cy.limonist.highhills.app.managementservices;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import androidx.core.util.Pair;

import com.baoyz.actionsheet.ActionSheet;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;

import cy.limonist.classes.OnlineList;
import cy.limonist.extras.ActionEditText;
import cy.limonist.extras.MyTextView;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;
import cy.limonist.views.MyCropImageDialog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public class MSSSub extends ActivityManagePermission {
	Activity m_activity;
	private LinearLayout ll_camera;
	private MyTextView tv_start,tv_finish,tv_type,tv_send;
	private SimpleDraweeView img;
	private String title;
	private String sub_id;
	private String main_id;
	private String main_title;
	LinearLayout top_left;
	Uri new_image_uri;
	private TransparentProgressDialog pd;
	MyTextView top_baslik;
	public String respart1[];
	EZPhotoPickStorage ezPhotoPickStorage;
	ActionEditText et_message;
	/**
	 * Holds the types for the popup. Connection1.onPostExecute swaps in a whole new list here on
	 * the UI thread, so this list is never changed in place while the popup is being built.
	 */
	ArrayList<OnlineList> results = new ArrayList<>();
	String path = "";
	String new_image_name="";
	/**
	 * Stays empty until the crop dialog returns an output file. Connection2 uploads a photo only
	 * when this is non-empty.
	 */
	String new_image_path="";
	private File mFileTemp;
	/**
	 * Stays empty until a type is tapped in the popup. The send button refuses to post while this
	 * is blank.
	 */
	String selected_title = "";
	String[] part1,items,type_ids,type_titles;
	protected ListPopupWindow popup;
	protected ArrayAdapter type_array;
	public String selected_type;
	public String sendPart1,sendPart2;
	String message = "";
	/**
	 * Starts as the current time in the locale's short time style, then becomes "HH:mm" text once
	 * a time is picked. For example, picking half past two in the afternoon stores "14:30".
	 */
	protected String start_time;
	protected String finish_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_activity = this;
		Environment.getExternalStorageState();

        ezPhotoPickStorage = new EZPhotoPickStorage(m_activity);

        // Created once and reused for every send. The send button shows it and
        // Connection2.onPostExecute dismisses it.
        pd = new TransparentProgressDialog(m_activity,"", true);
        
        setContentView(R.layout.z_msssuub);
		
        // These extras are filled by the list screen that opens this activity. main_id and title
        // are later posted by Connection2, and sub_id is posted by Connection1.
        title = getIntent().getStringExtra("title");
        main_id = getIntent().getStringExtra("main_id");
		main_title = getIntent().getStringExtra("main_title");
		sub_id = getIntent().getStringExtra("sub_id");
		
		et_message = findViewById(R.id.et_message);
        top_left=findViewById(R.id.top_left);
        img = findViewById(R.id.img);
        top_baslik=findViewById(R.id.top_baslik);
        top_baslik.setText(title);
		
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ll_camera=findViewById(R.id.ll_camera);
		ll_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are numbered in the order passed to setOtherButtonTitles: index 0 is
                // the camera and index 1 is the gallery. Cancel fires neither branch.
                ActionSheet.createBuilder(m_activity, getSupportFragmentManager())
                        .setCancelButtonTitle(getString(R.string.s_cancel))
                        .setOtherButtonTitles(getString(R.string.s_camera),getString(R.string.s_photo_gallery))
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean b) {
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    EZPhotoPickConfig config = new EZPhotoPickConfig();
                                    config.photoSource = PhotoSource.CAMERA;
                                    // onActivityResult resolves the picked photo's path under this
                                    // same APP.file_prefix directory, so both branches and that
                                    // lookup must use one value.
                                    config.storageDir = APP.file_prefix;
                                    config.needToAddToGallery = true;
                                    config.exportingSize = 1000;

                                    EZPhotoPick.startPhotoPickActivity(m_activity, config);
                                } else if (index == 1) {
                                    EZPhotoPickConfig config = new EZPhotoPickConfig();
                                    config.photoSource = PhotoSource.GALLERY;
                                    // The gallery branch also asks for a thumbnail and allows a
                                    // single selection, so only one photo name comes back in the
                                    // result Intent.
                                    config.needToExportThumbnail = true;
                                    config.isAllowMultipleSelect = false;
                                    config.storageDir = APP.file_prefix;
                                    config.exportingThumbSize = 200;
                                    config.exportingSize = 1000;

                                    EZPhotoPick.startPhotoPickActivity(m_activity, config);
                                }
                            }
                        }).show();
            }
        });
		
		tv_type=findViewById(R.id.tv_type);
		
		tv_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new popup is made on every tap and stored in the popup field so that
				// typeListener can dismiss the one now showing. If Connection1 has not finished
				// yet, results is still empty and the list shows no types.
				popup = new ListPopupWindow(m_activity);
				popup.setAnchorView(tv_type);
				popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
				popup.setOnItemClickListener(new typeListener());
				// Both arrays are rebuilt from results on every open, so items and type_ids stay
				// index-aligned with the list shown. typeListener relies on that alignment to
				// map a tapped position to a type id.
				items = new String[results.size()];
				for(int i = 0;i < results.size();i++)
				{
					items[i] = results.get(i).getTitle();
				}
				type_ids = new String[results.size()];
				for(int i = 0;i < results.size();i++)
				{
					type_ids[i] = results.get(i).getId();
				}
				if(items == null)
				{
					String items2[] = {""};
					type_array = new ArrayAdapter<>(m_activity,R.layout.list_item3,items2);
				}
				else
				{
					type_array = new ArrayAdapter<>(m_activity,R.layout.list_item3,items);
				}
				popup.setAdapter(type_array);
				popup.show();
			}
		});
		
		
		tv_start=findViewById(R.id.tv_start);
		tv_finish=findViewById(R.id.tv_finish);
		
		tv_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startTimeDialog();
			}
		});
		
		tv_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishTimeDialog();
			}
		});
		
		tv_send=findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				message = et_message.getText().toString();
				// The type is checked before the message. For example, with a type chosen but a
				// message of "   ", trim gives length 0 and the s209 status is shown without
				// sending. With no type chosen, s210 is shown whatever the message holds.
				if(selected_title.trim().length()>0)
				{
					if(message.trim().length()>0)
					{
						// The dialog is shown before the task starts. Connection2.onPostExecute
						// dismisses it on every outcome.
						pd.show();
						new Connection2().execute();
					}
					else
					{
						APP.show_status(m_activity,2,getString(R.string.s209));
					}
				}
				else
				{
					APP.show_status(m_activity,2,getString(R.string.s210));
				}
			}
		});
		
        // Both times come from the same Date, so start and finish begin equal until one of the
        // pickers changes them.
        Date d = new Date();
        start_time = DateFormat.getTimeInstance(DateFormat.SHORT).format(d);
        finish_time = DateFormat.getTimeInstance(DateFormat.SHORT).format(d);
        tv_start.setText(start_time);
		tv_finish.setText(finish_time);
		
		// None of the callbacks changes any state. Photo picking and sending go ahead whatever the
		// user answers.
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
		
		// Loads the types in the background into results; the type popup reads that list when opened.
		new Connection1().execute();
		
		hideKeyboard(et_message);
	}
	
	/**
	 * Asks the input method service to hide the keyboard tied to the window token of the given
	 * field. Here it is called once at the end of onCreate with the message field.
	 */
	private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
	
	/**
	 * Maps a tapped row to items and type_ids, which were filled from results when this popup was
	 * opened. Its position therefore indexes both arrays. The 10 ms fade_in gives brief feedback
	 * before the popup is dismissed.
	 */
	class typeListener implements AdapterView.OnItemClickListener {
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		   	 Animation shake = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
		   	 shake.setDuration(10);
		   	 view.startAnimation(shake);
		   	 tv_type.setText(items[position]);
		   	 selected_title = items[position];
		   	 selected_type = type_ids[position];
		   	 popup.dismiss();
		 }
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled camera or gallery pick ends here, so the photo fields are left as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		if(requestCode == EZPhotoPick.PHOTO_PICK_CAMERA_REQUEST_CODE || requestCode == EZPhotoPick.PHOTO_PICK_GALLERY_REQUEST_CODE)
		{
			try {
				EZPhotoPickStorage storageUtil = new EZPhotoPickStorage(this);
				storageUtil.loadLatestStoredPhotoBitmap();
				// The picker puts only the stored photo's name in the result. Its absolute path is
				// rebuilt from APP.file_prefix through the storage helper kept in the field.
				final String photoName = data.getStringExtra(EZPhotoPick.PICKED_PHOTO_NAME_KEY);
				String imagePath = ezPhotoPickStorage.getAbsolutePathOfStoredPhoto(APP.file_prefix,photoName);
				final Uri uri = Uri.fromFile(new File(imagePath));
		        
				// Cropping happens in a dialog. Its dismiss listener copies the result only when
				// output_uri is set, so closing the crop without output keeps any photo chosen
				// earlier.
				final MyCropImageDialog alert = new MyCropImageDialog(m_activity, uri);
				alert.setOnDismissListener(
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
									if(alert.output_uri != null)
									{
										img.setImageURI(alert.output_uri);
										new_image_uri = alert.output_uri;
										new_image_name = photoName;
										// This cropped file, not the originally picked photo, is
										// what Connection2 reads and uploads.
										new_image_path = alert.output_path;
									}
							}
						}
					);
				alert.show();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The picker shows day, hour and minute wheels, but only "HH:mm" is formatted, so the chosen
	 * day is dropped. The label and start_time always receive the same text.
	 */
	private void startTimeDialog() {
	    final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

	    new SingleDateAndTimePickerDialog.Builder(this)
	        .backgroundColor(Color.WHITE)
	        .mainColor(Color.BLACK)
	        .curved()
	        .displayMinutes(true)
	        .displayHours(true)
	        .displayDays(true)
	        .displayMonth(false)
	        .displayYears(false)
	        .displayDaysOfMonth(false)
	        .title("Başlangıç Saati")
	        .listener(new SingleDateAndTimePickerDialog.Listener() {
	          @Override
	          public void onDateSelected(Date date) {
	            tv_start.setText(dateFormat.format(date));
	            start_time = dateFormat.format(date);
	          }
	        }).display();
	  }
	
	/**
	 * Works like startTimeDialog but writes tv_finish and finish_time. Nothing checks that finish
	 * comes after start.
	 */
	private void finishTimeDialog() {
	    final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

	    new SingleDateAndTimePickerDialog.Builder(this)
	        .backgroundColor(Color.WHITE)
	        .mainColor(Color.BLACK)
	        .curved()
	        .displayMinutes(true)
	        .displayHours(true)
	        .displayDays(true)
	        .displayMonth(false)
	        .displayYears(false)
	        .displayDaysOfMonth(false)
	        .title("Bitiş Saati")
	        .listener(new SingleDateAndTimePickerDialog.Listener() {
	          @Override
	          public void onDateSelected(Date date) {
	            tv_finish.setText(dateFormat.format(date));
	            finish_time = dateFormat.format(date);
	          }
	        }).display();
	  }
	
	private class Connection2 extends AsyncTask<String,Void,String> {
	    /**
	     * Builds eleven form values, each passed through APP.base64Encode. The user id goes into
	     * both param1 and param9, or "0" when no user is signed in, and param10 is the constant
	     * "A".
	     */
	    protected String doInBackground(String... param) {
			List<Pair<String, String>> values = new ArrayList<>();
			values.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
			values.add(new Pair<>("param2", APP.base64Encode(main_id)));
			values.add(new Pair<>("param3", APP.base64Encode(message)));
			values.add(new Pair<>("param4", APP.base64Encode(selected_type)));
			values.add(new Pair<>("param5", APP.base64Encode(selected_title)));
			values.add(new Pair<>("param6", APP.base64Encode(title)));
			values.add(new Pair<>("param7", APP.base64Encode(start_time)));
		    values.add(new Pair<>("param8", APP.base64Encode(finish_time)));
		    values.add(new Pair<>("param9", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
		    values.add(new Pair<>("param10", APP.base64Encode("A")));
		    // The cropped photo (the file the crop dialog wrote) as base64 text; empty when no photo
		    // was chosen.
		    String photo = "";
		    if (!new_image_path.isEmpty()) {
		    	File file = new File(new_image_path);
		    	try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
		    		// The buffer is sized from file.length() and filled by readFully. NO_WRAP
		    		// keeps the base64 text on one line, and APP.base64Encode then encodes it
		    		// again as param11.
		    		byte[] bytes = new byte[(int) file.length()];
		    		in.readFully(bytes);
		    		photo = Base64.encodeToString(bytes, Base64.NO_WRAP);
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	}
		    }
		    values.add(new Pair<>("param11", APP.base64Encode(photo)));
		    
		    
		    String _url = APP.path+"/send_common_request_android.php";
			// A null reply or the literal text "fail" counts as a connection failure and maps to
			// "false".
			String xml = APP.post1(values,_url);
			
		    if(xml != null && !xml.contentEquals("fail")) {
		        try {
		        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    	DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
		           
		           // part1 is the status code and part2 is the text to show. If the reply has no
		           // row elements, sendPart1 keeps its earlier value, which is null on a first
		           // send. Calling contentEquals on that null ends in the catch block as "false".
		           NodeList nodes = doc.getElementsByTagName("row");
		           for (int i = 0; i < nodes.getLength(); i++)
		           {
		        	   sendPart1 = APP.base64Decode(APP.getElement(doc,"part1"));
		        	   sendPart2 = APP.base64Decode(APP.getElement(doc,"part2"));
		           }
		           
		           // The result strings map the reply: "OK" becomes "true", "FAIL" becomes
		           // "error", and any other code becomes "false".
		           if(sendPart1.contentEquals("OK"))
		           {
		        	   return "true";
		           }
		           else if(sendPart1.contentEquals("FAIL"))
		           {
		        	   return "error";
		           }
		           else
		        	   return "false";
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        	return "false";
		        }
		     } else {
		         return "false";
		      }
	    }

	    /**
	     * The server's part2 text is shown with status kind 3 on "true" and kind 2 on "error". Any
	     * other result shows the generic connection error with kind 1.
	     */
	    protected void onPostExecute(String result) {
	    	if(pd != null) {
	    		pd.dismiss();
	    	}	
	        if(result.contentEquals("true")) {
	        	APP.show_status(m_activity,3,sendPart2);
	        	
	        } else if(result.contentEquals("error")) {
	        	APP.show_status(m_activity,2,sendPart2);
	        	
	        } else {
	        	APP.show_status(m_activity,1,getResources().getString(R.string.s_unexpected_connection_error_has_occured));
	        }
	    }
	}
	
	private class Connection1 extends AsyncTask<String,Void,String> {
	    /**
	     * Records are collected here, away from the shared results field, while the task runs in
	     * the background. onPostExecute then swaps the whole list in on the UI thread.
	     */
	    private final ArrayList<OnlineList> loaded = new ArrayList<>();

	    protected String doInBackground(String... param) {
	    	
	    	List<Pair<String, String>> values = new ArrayList<>();
			// Sends the sub-service id, the user id or "0", the constant "A" and the current
			// language id. Each value is base64-encoded.
			values.add(new Pair<>("param1", APP.base64Encode(sub_id)));
			values.add(new Pair<>("param2", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
			values.add(new Pair<>("param3", APP.base64Encode("A")));
			values.add(new Pair<>("param4", APP.base64Encode(APP.language_id)));
		    
		    String _url = APP.path+"/get_online_sub_services.php";
			String xml = APP.post1(values,_url);
		    if(xml != null && !xml.contentEquals("fail")) {
		        try {
		        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    	DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
					
			           
			    	NodeList nodes = doc.getElementsByTagName("row");
			           for (int i = 0; i < nodes.getLength(); i++) {
			        	   // The decoded part1 holds records separated by "[##]", and within each
			        	   // record the fields are separated by "[#]".
			        	   part1 = APP.base64Decode(APP.getElement(doc,"part1")).split("\\[##\\]"); 
			           }
			           // An empty decoded part1 splits into a single empty string and gives
			           // "false" with no entries. Otherwise every record becomes one OnlineList,
			           // and a missing field becomes "". For example, "5[#]Cleaning[##]6[#]Repair"
			           // builds two entries, from ("5","Cleaning") and ("6","Repair").
			           if(!part1[0].contentEquals("")) {
			        	   for(int i = 0;i < part1.length;i++) {
			        		   String[] innerstr = part1[i].split("\\[#\\]");
			        		   OnlineList list = new OnlineList(innerstr.length>0?innerstr[0]:"",innerstr.length>1?innerstr[1]:"");
			        		   loaded.add(list);
			        	   }
			        	   return "true";
			           } else {
			        	  return "false";
			           }
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        	return "false";
		        }
		     } else {
		         return "false";
		     }
	    }
	    protected void onPostExecute(String result) {
	        // The loaded list replaces results whatever the result, so a failed load leaves it
	        // empty rather than holding stale entries; results is read only when the type popup opens.
	        results = loaded;
	        if(result.contentEquals("true")) {
	        } else if(result.contentEquals("true")) {
	        	
	        } else {
	        	
	        }
	    }
	}
}
