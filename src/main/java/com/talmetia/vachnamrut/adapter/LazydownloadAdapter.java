/*
 * Lists chapters with a download or delete button per row and manages each chapter's MP3 in a
 * shared Download subfolder. Every bind first rescans that folder through getMP3fileName, and the
 * bare file names it collects decide which button a row shows. The download click derives the MP3
 * name from the chapter's HTML name, checks storage permission from Android M onward and then
 * connectivity, and queues the file with the system DownloadManager through download_AudioFile and
 * download_process. The delete click asks for confirmation, removes the file and calls
 * notifyDataSetChanged so that every row rebinds against a fresh scan.
 */
package com.talmetia.vachnamrut.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.ChapterDetail;
import com.talmetia.vachnamrut.ConnectionDetector;
import com.talmetia.vachnamrut.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LazydownloadAdapter extends RecyclerView.Adapter<LazydownloadAdapter.MyViewHolder> {
    public static final String TAG = LazydownloadAdapter.class.getSimpleName();
    /**
     * Both lists are rebuilt by getMP3fileName. mp3File_ArrayList holds sorted absolute paths, and
     * split_mp3File_ArrayList holds the matching bare file names that onBindViewHolder tests
     * against.
     */
    public ArrayList<String> split_mp3File_ArrayList, mp3File_ArrayList;
    /**
     * Base address for downloads; a row's MP3 file name is appended to it to form the full URL.
     */
    private final String URL = "https://audio.example/wp-content/themes/gravit/audio/";
    private static final LayoutInflater inflater = null;
    private final Activity activity;
    ArrayList<ChapterDetail> ar;
    Typeface tf;
    String url_varta;
    File file;
    ContextThemeWrapper themedContext;
    ConnectionDetector cd;
    /**
     * Refreshed from a new ConnectionDetector on each download click, so it reflects connectivity
     * at the moment of the tap.
     */
    boolean isInternetPresent = false;
    private static final String FOLDER_NAME = "/VachnamrutAudioFiles";
    BroadcastReceiver downloadReceiver;
    private DownloadManager dm;
    /**
     * Id returned by the latest enqueue; each new download overwrites it.
     */
    private long downloadReference;

    public LazydownloadAdapter(Activity a, ArrayList<ChapterDetail> tracks) {
        activity = a;
        ar = tracks;
        mp3File_ArrayList = new ArrayList<String>();
        split_mp3File_ArrayList = new ArrayList<String>();
        // Loaded once here and reused for every row instead of reading the asset on each bind.
        tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");
        // Theme HOLO LIGHT
        themedContext = new android.view.ContextThemeWrapper(a, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_listview_item_download, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final int pos = position;
        // The folder is listed again on every bind, so button state follows what is on disk even
        // after downloads finish or files vanish, at the cost of one directory listing per row.
        getMP3fileName();
        holder.text.setTypeface(tf);
        holder.text.setText(ar.get(position).getVarta());
        Log.i(TAG, "@@@@@ varta Name = " + ar.get(position).getVarta());
        // The chapter's file name with .html swapped for .mp3 is the key, for example
        // chapter12.html becomes chapter12.mp3 and matches a file of that name in the folder. An
        // exception leaves both buttons as the recycled view had them.
        try {
            Log.i(TAG, "@@@@@ AR getHTML = " + ar.get(position).getFileHtml().replace(".html", ".mp3"));
            if (split_mp3File_ArrayList.contains(ar.get(position).getFileHtml().replace(".html", ".mp3"))) {
                holder.btndownload.setVisibility(View.GONE);
                holder.btndowndelete.setVisibility(View.VISIBLE);
            } else {
                holder.btndownload.setVisibility(View.VISIBLE);
                holder.btndowndelete.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        holder.btndownload.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                cd = new ConnectionDetector(activity);
                isInternetPresent = cd.isConnectingToInternet();
                // Same .html to .mp3 swap as the bind check, so the saved file later matches this
                // row when the folder is rescanned.
                String fileNameSave = ar.get(pos).getFileHtml().replace(".html", ".mp3");

                String filename = ar.get(pos).getVarta();
                String url_varta = URL + fileNameSave;
                // Storage permission is a runtime grant only from Android M; earlier versions take
                // the else branch and rely on the install-time grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (isInternetPresent) {
                            // The buttons swap as soon as the request is queued, not when the file
                            // actually lands on disk.
                            download_AudioFile(url_varta, filename, fileNameSave);
                            Toast.makeText(activity, "Audio Track Downloading...", Toast.LENGTH_LONG).show();
                            holder.btndownload.setVisibility(View.GONE);
                            holder.btndowndelete.setVisibility(View.VISIBLE);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity,
                                            "You don't have Internet Connection.",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        // No permission request is made here; the dialog only tells the user where
                        // to grant it. It is not cancellable, so one of its buttons must be
                        // tapped, and both only dismiss it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                        builder.setTitle("Permission required!");
                        builder.setMessage("Storage permission allows us to access.Please allow in Settings>> Apps>> Permissions>> Storage");
                        builder.setCancelable(false);
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setPositiveButton(
                                "Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                } else {

                    if (isInternetPresent) {
                        download_AudioFile(url_varta, filename, fileNameSave);
                        Toast.makeText(activity, "Audio Track Downloading...", Toast.LENGTH_LONG).show();
                        holder.btndownload.setVisibility(View.GONE);
                        holder.btndowndelete.setVisibility(View.VISIBLE);
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity,
                                        "You don't have Internet Connection.",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });

        holder.btndowndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In this dialog Yes is wired as the negative button and No as the positive one,
                // so the delete runs from the negative callback.
                AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                builder.setMessage("Do you want to Delete?");
                builder.setCancelable(false);
                builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The path targets the same Download/VachnamrutAudioFiles folder that
                        // takeStorageLocation lists and DownloadManager writes into, so removing
                        // the file here makes the next rescan report it missing.
                        String dirPath = Environment.getExternalStorageDirectory().toString() + "/Download/VachnamrutAudioFiles/" + ar.get(pos).getFileHtml().replace(".html", ".mp3");
                        Log.v(TAG, "@@@@@ PATH = " + dirPath);
                        File f = new File(dirPath);
                        f.delete();
                        // Rebinds every row, and each bind rescans the folder, so this row goes
                        // back to offering download once its file is gone.
                        notifyDataSetChanged();
                    }
                });
                builder.setPositiveButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                //Creating dialog box
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return ar.size();
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lists the audio folder, sorts the absolute paths and keeps only the file names. When
     * listFiles returns null, for example if the path is not a readable directory, both lists stay
     * as they were.
     */
    protected void getMP3fileName() {
        String str_dirPath = takeStorageLocation(FOLDER_NAME);
        File directory1 = new File(str_dirPath);
        File[] files = directory1.listFiles();
        Log.e(TAG, "@@@@@ getMP3fileName, str_dirPath = " + str_dirPath + ", directory1 = " + directory1);
        try {
            // An empty folder clears the lists, so a row whose file was deleted offers download
            // again. A null from listFiles leaves them unchanged.
            if (files != null) {
                mp3File_ArrayList.clear();
                for (int i = 0; i < files.length; i++) {
                    mp3File_ArrayList.add(files[i].getAbsolutePath());
                }
                Collections.sort(mp3File_ArrayList);
                split_mp3File_ArrayList.clear();
                // keep only the file name after the audio folder
                for (int k = 0; k < mp3File_ArrayList.size(); k++) {
                    // Example: a path ending in /Download/VachnamrutAudioFiles/chapter12.mp3 split
                    // on /VachnamrutAudioFiles/ gives chapter12.mp3 as the second piece.
                    String[] temp = mp3File_ArrayList.get(k).split(FOLDER_NAME + "/");
                    split_mp3File_ArrayList.add(temp[1]);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the audio folder's path and creates the folder first if it is missing.
     */
    private String takeStorageLocation(String folderName) {

        Log.d(TAG, "@@@@@ takeStorageLocation called with: folderName = [" + folderName + "]");
        File dir;
        if (Environment.getDataDirectory().equals(Environment.MEDIA_MOUNTED)) {
            File mkdir = Environment.getDataDirectory();
            dir = new File(mkdir, folderName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Log.e(TAG, "takeStorageLocation, IF..." + dir.toString());
            return dir.toString();
        } else {
            // FOLDER_NAME already starts with a slash, so the string holds a double slash before
            // the folder name, which java.io.File collapses into one.
            File mkdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + FOLDER_NAME);
            if (!mkdir.exists()) {
                mkdir.mkdirs();
            }
            Log.e(TAG, "takeStorageLocation, ELSE..." + mkdir.toString());
            return mkdir.toString();
        }
    }

    /**
     * Makes sure a folder exists, then calls download_process with a number from 1 to 4 naming the
     * branch taken; download_process writes that number to the log.
     */
    private void download_AudioFile(String uri, String filename, String fileNameSave) {

        Log.i(TAG, "download_AudioFile() called with: uri = [" + uri + "], filename = [" + filename + "], fileNameSave = [" + fileNameSave + "]");

        File dir, storageDirectory;
        if (Environment.getDataDirectory().equals(Environment.MEDIA_MOUNTED)) {
            File mkdir = Environment.getDataDirectory();
            dir = new File(mkdir, FOLDER_NAME);
            if (!dir.exists()) {
                dir.mkdirs();
                download_process(uri, filename, fileNameSave, 2);
            } else {
                download_process(uri, filename, fileNameSave, 1);
            }
        } else {
            storageDirectory = Environment.getExternalStorageDirectory();
            // This folder sits directly under external storage; the file itself is placed under
            // the public Download folder chosen in download_process.
            File Sdcard_Dir = new File(storageDirectory.getAbsolutePath() + "/" + FOLDER_NAME);
            if (Sdcard_Dir.exists()) {
                System.out.println("SDcard Directory Exists Path: " + Sdcard_Dir);
                download_process(uri, filename, fileNameSave, 3);
            } else {
                Sdcard_Dir.mkdirs();
                download_process(uri, filename, fileNameSave, 4);
            }
        }
    }

    private void download_process(String uri, String filename, String fileNameSave, int iMethodIdentifier) {

        Log.i(TAG, "download_process() called with: uri = [" + uri + "], filename = [" + filename + "], fileNameSave = [" + fileNameSave + "], iMethodIdentifier = [" + iMethodIdentifier + "]");

        // The DownloadManager system service runs the transfer in the background and shows
        // progress in a notification titled with the chapter name.
        dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(uri);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // Allows Wi-Fi or mobile data but not roaming, and uses the chapter name for the
        // notification title and description.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(filename)
                .setDescription(filename + " Audio Varta Downloading...");
        // Saves to Download/VachnamrutAudioFiles/<name>.mp3 in public external storage, the folder
        // that getMP3fileName scans and the delete dialog removes from.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + FOLDER_NAME + "/" + fileNameSave);
        // enqueue returns at once with an id; the file is written later, after the row's buttons
        // have already swapped.
        downloadReference = dm.enqueue(request);
    }

    /**
     * Looks up the row's text and both button views once, so binding does not search the layout
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public ImageView btndowndelete, btndownload;

        public MyViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.text);
            btndowndelete = (ImageView) view.findViewById(R.id.btndowndelete);
            btndownload = (ImageView) view.findViewById(R.id.btndownload);
        }
    }
}
