/*
 * Fills a list with comment rows, indenting and tinting replies, and lets the user reply to any
 * row. Tapping a row's reply text opens a dialog prefilled from the "apploginpref" preferences.
 * Its post button checks each condition in turn, saves name and email to the "prefforstore"
 * preferences, then starts a background task. That task sends the reply with the tapped comment's
 * ID as parent and stores the JSON "status" in a shared field, which the task's finishing step
 * reads to decide whether to close the dialog. The dialog and its fields are held in fields, so
 * the most recently opened dialog is the one read and closed.
 */
package com.talmetia.vachnamrut.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetia.vachnamrut.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class ChaptercommentLazyAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Rows to show; its size is the row count, and a reply's parent ID is read from the element at
	 * the tapped position.
	 */
	ArrayList<GetSetforComment> samplenamelist;
	/**
	 * Written by postcomment on the background thread and read in onPostExecute on the UI thread.
	 */
	String postStatus;

	private static LayoutInflater inflater = null;
	AllWebServiceReader aws;
	/**
	 * Sent as post_name without URL encoding.
	 */
	String postName;
	Dialog dialog;
	Button btnpostcomment;
	EditText editname, editemail, editcomment;
	SharedPreferences apploginpref, seekpref;
	ProgressDialog pd;
	ContextThemeWrapper themedContext;
	
	public ChaptercommentLazyAdapter(Activity a,
			ArrayList<GetSetforComment> list, String name) {
		activity = a;
		postName = name;
		samplenamelist = list;
		// The inflater is static, so each new adapter overwrites the one every instance uses.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		apploginpref = activity.getSharedPreferences("apploginpref",
				Context.MODE_PRIVATE);
		// Context for the progress and confirmation dialogs, giving them a light dialog theme
		// without an action bar.
		themedContext = new ContextThemeWrapper(activity,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	}

	public int getCount() {
		return samplenamelist.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled row keeps the margins, colour and listener of whatever it showed before, so
		// every call below sets all of them again.
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.single_comments, null);

		TextView txtcommentername, txtcommentdate, txtcomment, txtreply, txtchapname;
		txtcommentername = (TextView) vi.findViewById(R.id.txtcommentername);
		txtcommentdate = (TextView) vi.findViewById(R.id.txtcommentdate);
		txtcomment = (TextView) vi.findViewById(R.id.txtcomment);
		txtreply = (TextView) vi.findViewById(R.id.txtreply);
		txtchapname = (TextView) vi.findViewById(R.id.txtchapname);

		// Assigned here because addcommentdialog's post button writes to it; a row is always drawn
		// before its reply text can be tapped.
		seekpref = activity.getSharedPreferences("prefforstore",
				Context.MODE_PRIVATE);

		// The font is loaded from assets again on every call.
		Typeface font1 = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Shruti-Bold.ttf");
		txtcomment.setTypeface(font1);
		txtreply.setTypeface(font1);
		txtchapname.setTypeface(font1);

		// A parent of "0" marks a top-level comment: no margin and the darker tint. Any other
		// parent, such as "15", gets an 80-pixel left margin and the lighter tint, so replies sit
		// indented under their parent.
		if (samplenamelist.get(position).getComment_parent().equals("0")) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			vi.setBackgroundColor(Color.parseColor("#C8E9EF"));

			txtreply.setLayoutParams(params);
			txtcommentername.setLayoutParams(params);
			txtcommentdate.setLayoutParams(params);
			txtcomment.setLayoutParams(params);
			txtchapname.setLayoutParams(params);

		} else {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(80, 0, 0, 0);
			vi.setBackgroundColor(Color.parseColor("#E4F3F7"));

			txtreply.setLayoutParams(params);
			txtcommentername.setLayoutParams(params);
			txtcommentdate.setLayoutParams(params);
			txtcomment.setLayoutParams(params);
			txtchapname.setLayoutParams(params);
		}
		
		// INVISIBLE hides the chapter name but keeps its space in the layout.
		txtchapname.setVisibility(View.INVISIBLE);

		txtcommentername
				.setText(samplenamelist.get(position).getComment_author());
		txtcommentdate.setText(samplenamelist.get(position).getComment_date());
		txtcomment.setText(samplenamelist.get(position).getComment_content());
		
		// Replaced on every call so a recycled row replies to its current position, not the one it
		// first showed.
		txtreply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addcommentdialog(position);
			}
		});

		return vi;
	}

	protected void addcommentdialog(final int position) {
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.add_comment_dialog);
		// Lets touches outside the dialog's window pass to the windows behind it.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		btnpostcomment = (Button) dialog.findViewById(R.id.btnpostcomment);
		editname = (EditText) dialog.findViewById(R.id.editname);
		editemail = (EditText) dialog.findViewById(R.id.editemail);
		editcomment = (EditText) dialog.findViewById(R.id.editcomment);
		
		// Both fields stay empty when the keys are missing.
		editname.setText(apploginpref.getString("firstname", ""));
		editemail.setText(apploginpref.getString("useremail", ""));
		
		
		btnpostcomment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectivityManager cntmgr = (ConnectivityManager) activity
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				// Checks run in this order: login flag, connectivity, non-empty name, non-empty
				// email, email format, non-empty comment. The first that fails shows a toast and
				// nothing is posted.
				if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {
					if (cntmgr.getActiveNetworkInfo() != null
							&& cntmgr.getActiveNetworkInfo().isAvailable()
							&& cntmgr.getActiveNetworkInfo().isConnected()) {
						if (!editname.getText().toString().equals("")) {
							if (!editemail.getText().toString().equals("")) {
								// Only checks that the email contains both "@" and "."
								// somewhere in it.
								if (editemail.getText().toString()
										.contains("@")
										&& editemail.getText().toString()
												.contains(".")) {
									if (!editcomment.getText().toString()
											.equals("")) {
										
										// commit writes synchronously, so the saved name and email
										// are stored before the post starts.
										SharedPreferences.Editor editor = seekpref.edit();
							    		editor.putString("username", editname.getText().toString());
							    		editor.putString("uesremail", editemail.getText().toString());
							    		editor.commit();
							    		startThread(position);
									} else {
										Toast.makeText(activity,
												"Please Enter your comment.",
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(activity,
											"Please Enter Valid Email Id ",
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(activity,
										"Please Enter Email Id ",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(activity,
									"Please Enter your name",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(activity,
								"No Internet Connection..!!",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(activity,
							"You must do login for post comment.",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		dialog.show();

	}
	
	/**
	 * The progress dialog is shown on the UI thread before the request runs and cannot be
	 * cancelled by the user.
	 */
	protected void startThread(final int position){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(themedContext);
				pd.setMessage("Please wait...");
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// postcomment catches its own exceptions, so this catch only sees what escapes
					// it.
					postcomment(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Dismissed whatever the result, so a failed post leaves only the input dialog on
				// screen.
				pd.dismiss();
				
				// postStatus holds the "status" field from the server reply. The input dialog
				// closes and confirmation shows only on "success". Any other result leaves the
				// input dialog open with no message.
				if ("success".equals(postStatus)) {
					dialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							themedContext);
					builder.setMessage(
							"Comment post successful and will appear after moderation.")
							.setCancelable(false)
							.setNegativeButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}.execute();
	}
	
	/**
	 * Runs on the background thread and reads the dialog's input fields directly, so it depends on
	 * the dialog fields set by the latest addcommentdialog call.
	 */
	protected void postcomment(int position) {
		try {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitNetwork().build();
			StrictMode.setThreadPolicy(policy);
			aws = new AllWebServiceReader();
			// A failed post must not find the status of an earlier one.
			postStatus = "";
			// Name, email and comment text are URL-encoded as UTF-8. The parent (the tapped
			// comment's ID), post name and user id are appended as they are.
			String url = "https://comments.example/webservice/insert_comments.php?comment_author="+URLEncoder.encode(editname.getText().toString(), "UTF-8")+"&comment_author_email="+URLEncoder.encode(editemail.getText().toString(), "UTF-8")+"&comment_content="+URLEncoder.encode(editcomment.getText().toString(), "UTF-8")+"&comment_parent="+samplenamelist.get(position).getComment_ID()+"&post_name="+postName+"&user_id="+apploginpref.getString("user_id", "")+"&comment_agent=Android";
			
			// The reply body is expected to be a JSON object with a "status" key.
			String jsonstring = aws.ReadService(url);
			JSONObject jobj = new JSONObject(jsonstring);
			// A network, JSON or missing-key failure is caught below, and postStatus stays "".
			postStatus = jobj.getString("status");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The position doubles as the row ID.
	 */
	public long getItemId(int position) {
		return position;
	}
}
