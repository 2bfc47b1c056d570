/*
 * List adapter for a comment thread. getView binds each GetSetforComment row: top-level comments
 * sit flush and replies are indented. A reply tap opens a form dialog, prefilled from the login
 * preferences. Submitting runs a fixed chain of checks, saves the name and email, then starts an
 * AsyncTask. The task's background step sends the reply as a GET query to the comments service and
 * stores the reply's "status" in a field that the result step reads to decide whether to close the
 * form. The dialog and form fields live in instance fields, so each reply tap replaces the earlier
 * ones.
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

public class AllCommentLazyAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter instance shares one inflater, which each constructor reassigns.
	 */
	private static LayoutInflater inflater = null;

	/**
	 * seekpref is set in getView, so it exists before any reply tap, which only a bound row can
	 * start.
	 */
	SharedPreferences seekpref,apploginpref;
	private Activity activity;
	ArrayList<GetSetforComment> samplenamelist;
	AllWebServiceReader aws;
	ProgressDialog pd;
	String postName,postStatus;

	Dialog dialog;
	EditText editname,editemail,editcomment;
	Button btnpostcomment;
	Typeface commentTypeface;
	ContextThemeWrapper themedContext;
	@SuppressWarnings("deprecation")
	public AllCommentLazyAdapter(Activity act, ArrayList<GetSetforComment> searchlist, String postName) {
		activity = act;
		this.postName = postName;
		samplenamelist = searchlist;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		apploginpref = activity.getSharedPreferences("apploginpref", Context.MODE_PRIVATE);
		// Holo light dialog theme used for the progress dialog and the success notice.
		themedContext = new ContextThemeWrapper( this.activity,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	}

	@Override
	public int getCount() {
		return samplenamelist.size();
	}

	/**
	 * Returns the position, not the GetSetforComment at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Recycled views are reused, but their child views are looked up again on every bind.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.single_comments, null);
		}
		TextView txtchapterName,txtcommentername, txtcommentdate, txtcomment, txtreply;

		txtcommentername = (TextView) vi.findViewById(R.id.txtcommentername);
		txtcommentdate = (TextView) vi.findViewById(R.id.txtcommentdate);
		txtcomment = (TextView) vi.findViewById(R.id.txtcomment);
		txtreply = (TextView) vi.findViewById(R.id.txtreply);
		txtchapterName = (TextView) vi.findViewById(R.id.txtchapname);
		seekpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
		// The font is loaded from assets on every bind.
		Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Shruti-Bold.ttf");
		txtcomment.setTypeface(font);
		txtcommentername.setTypeface(font);
		txtreply.setTypeface(font);
		txtchapterName.setTypeface(font);
		// A parent of "0" marks a top-level comment: no margin and the darker background. Any
		// other value is a reply, indented by an 80 px left margin with the lighter background.
		// Both branches set all five views because a recycled row may carry the other style.
		if(samplenamelist.get(position).getComment_parent().equals("0")){
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			vi.setBackgroundColor(Color.parseColor("#C8E9EF"));
			txtreply.setLayoutParams(params);
            txtcommentername.setLayoutParams(params);
            txtcommentdate.setLayoutParams(params);
            txtcomment.setLayoutParams(params);
            txtchapterName.setLayoutParams(params);
		}else{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(80, 0, 0, 0);
			vi.setBackgroundColor(Color.parseColor("#E4F3F7"));
			txtreply.setLayoutParams(params);
            txtcommentername.setLayoutParams(params);
            txtcommentdate.setLayoutParams(params);
            txtcomment.setLayoutParams(params);
            txtchapterName.setLayoutParams(params);
		}
		
		txtchapterName.setText(samplenamelist.get(position).getPost_name());
		txtcommentername.setText(samplenamelist.get(position).getComment_author());
		txtcommentdate.setText(samplenamelist.get(position).getComment_date());
		txtcomment.setText(samplenamelist.get(position).getComment_content());

		// Each bind sets a new listener, so the captured position matches the row as currently
		// shown.
		txtreply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addcommentdialog(position);
			}
		});

		return vi;
	}

	@SuppressWarnings("deprecation")
	protected void addcommentdialog(final int position) {
		// A new dialog is built on each tap and its views replace the field references that
		// postcomment reads.
		dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.add_comment_dialog);
		// FLAG_NOT_TOUCH_MODAL passes touches outside the dialog window to the windows behind it.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		btnpostcomment=(Button)dialog.findViewById(R.id.btnpostcomment);
		editname=(EditText)dialog.findViewById(R.id.editname);
		editemail=(EditText)dialog.findViewById(R.id.editemail);
		editcomment=(EditText)dialog.findViewById(R.id.editcomment);
		editname.setText(apploginpref.getString("firstname", ""));
		editemail.setText(apploginpref.getString("useremail", ""));
		commentTypeface = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");
		editcomment.setTypeface(commentTypeface);
		btnpostcomment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
				// The checks run in this order: login, network, name, email present, email
				// containing both "@" and ".", then comment. Only the first failure shows a toast.
				// For example, "a@b" fails the email check because it has no dot.
				if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {
					if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected()) {
						if(!editname.getText().toString().equals(""))
						{
							if(!editemail.getText().toString().equals(""))
							{
								if(editemail.getText().toString().contains("@") && editemail.getText().toString().contains("."))
								{
									if(!editcomment.getText().toString().equals(""))
									{	
										// Name and email are saved under "username" and
										// "uesremail" in prefforstore before the post starts.
										SharedPreferences.Editor edit = seekpref.edit();
										edit.putString("username", editname.getText().toString());
										edit.putString("uesremail", editemail.getText().toString());
										edit.commit();
										startThread(position);
									}
									else 
									{
										Toast.makeText(activity, "Please Enter your comment.", Toast.LENGTH_LONG).show();
									}
									
								}
								else 
								{
									Toast.makeText(activity, "Please Enter Valid Email Id ", Toast.LENGTH_LONG).show();
								}
							}
							else 
							{
								Toast.makeText(activity, "Please Enter Email Id ", Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(activity, "Please Enter your name", Toast.LENGTH_LONG).show();
						}
						
					}
					else{
						Toast.makeText(activity, "No Internet Connection..!!", Toast.LENGTH_LONG).show();
					}
				}
				else{
					Toast.makeText(activity, "You must do login for post comment.", Toast.LENGTH_LONG).show();
				}
					
			}
	});
		dialog.show();
	}

	protected void startThread(final int position) {
	
		// onPreExecute shows a non-cancelable progress dialog on the UI thread, and doInBackground
		// posts off it. onPostExecute closes the progress and, only on "success", closes the form
		// and shows the moderation notice. Any other status leaves the form open with no message.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			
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
		        	
		        	// Exceptions not caught inside postcomment are printed here, and onPostExecute
		        	// still runs.
		        	postcomment(position);
		        	
		        } catch (Exception e) {
		            e.printStackTrace();

		        }
		        return null;
		    }

		    @Override
		    protected void onPostExecute(Void aVoid) {
		        super.onPostExecute(aVoid);
		        
		        pd.dismiss();
		        
		        	
		        		if("success".equals(postStatus))
		        		{
		        			dialog.dismiss();
		        			AlertDialog.Builder alertbBox = new AlertDialog.Builder(themedContext);
		        			alertbBox.setMessage("Comment post successful and will appear after moderation.");
		        	        
		        	        alertbBox.setCancelable(false);
		        	        alertbBox.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
		        	            @Override
		        	            public void onClick(DialogInterface dialogInterface, int which) {
		        	               dialogInterface.dismiss();
		        	            
		        	            } 
		        	        });
		        	        alertbBox.create().show();
		        		}
		        		
		        		
		        	
		        }
		    };
		task.execute();
		
	}

	protected void postcomment(int position) {
		try 
		{
			
        	// Allows network access in the policy of the thread running this method, the AsyncTask
        	// worker.
        	final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
    		StrictMode.setThreadPolicy(policy);
			aws = new AllWebServiceReader();
			// A failed post must not find the status of an earlier one.
			postStatus = "";
			// URLEncoder turns spaces into "+", so they are replaced with %20: "a b" becomes
			// "a%20b". comment_parent is the tapped comment's id and post_name its own chapter
			// page; both, and user_id, are sent unencoded.
			String jsonResponse = aws.ReadService("https://comments-service.example/webservice/insert_comments.php?" +
					"comment_author="+URLEncoder.encode(editname.getText().toString(), "UTF-8").replace("+","%20")+"&comment_author_email="+URLEncoder.encode(editemail.getText().toString(), "UTF-8").replace("+", "%20")+
					"&comment_content="+URLEncoder.encode(editcomment.getText().toString(), "UTF-8").replace("+", "%20")+"&comment_parent="+samplenamelist.get(position).getComment_ID()+
					"&post_name="+samplenamelist.get(position).getPost_page()+"&user_id="+apploginpref.getString("user_id", "")+"&comment_agent=Android");
			// A reply that is not JSON throws here; the exception is caught below and postStatus
			// stays "".
			JSONObject job = new JSONObject(jsonResponse);
			// getString throws when "status" is missing. The exception is caught below and
			// postStatus stays "".
			postStatus = job.getString("status");
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	
		
	}
	
}
