/*
 * Shows and edits the signed-in customer's profile. onCreateView fills the name, username, phone,
 * notification choice and picture from the shared "MyPrefs" store. The submit button checks the
 * fields, then AsyncTaskParseJson posts them to the UpdateCustomer service. Tapping the picture
 * opens a chooser that starts the camera or gallery through the host activity. A picked picture
 * travels through the static FETCHED_BITMAP, which both the upload and the save read. After a
 * success reply, the new name, phone, hashed password and picture are written back to the store,
 * so the next onCreateView shows them.
 */
package com.SolreZo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.SolreZo.Extras.ConnectionDetector;
import com.SolreZo.Extras.ImageLoader;
import com.SolreZo.Extras.RoundedImageView;
import com.SolreZo.Global.CustomProgressDialog;
import com.SolreZo.Global.Global;
import com.SolreZo.Global.JsonParser;
import com.SolreZo.Global.Webservices;
import com.actionbarsherlock.app.SherlockFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends SherlockFragment implements View.OnClickListener
{

    //Camera Stuff
    public static Uri fileUri; // file url to store image
    /**
     * This is the only type getOutputMediaFile accepts; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Subfolder under the public Pictures directory where camera shots are written.
     */
    private static final String IMAGE_DIRECTORY_NAME = "CustomerIcecreamTruckImages";
    /**
     * Picture waiting to be sent. It is public and static, so it is shared by every instance. Null
     * means no new picture: an empty image field is sent and the saved image is left as it is.
     */
    public static Bitmap FETCHED_BITMAP;

    private EditText edtname_profile, edtuname_profile, edtpwd_profile, edtconfirmpwd_profile,
                     edtphone_profile, edtlicense_profile, edtcurraddress_profile;
    private CheckBox chkNotifications;
    /**
     * Static so the inner task and other holders reach the same view; getComponentIds replaces it
     * on each onCreateView.
     */
    public static RoundedImageView img;
    private Button btnSubmit;

    private ConnectionDetector cd;
    /**
     * Reset to true on every click and cleared only when a typed password is shorter than 8
     * characters, which blocks the submit.
     */
    private Boolean flag = true;

    private ImageLoader imageLoader;

    public ProfileFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        getComponentIds(view);
        registerComponents();
        cd = new ConnectionDetector(getActivity());
        // A picture picked on an earlier screen must not be uploaded or saved from this one.
        FETCHED_BITMAP = null;

        //Retrive the permanent saved values from storage
        HomeScreenActivity.sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Missing keys give empty fields, which the submit checks then mark as empty.
        edtname_profile.setText(HomeScreenActivity.sharedpreferences.getString("nameKey", ""));
        edtuname_profile.setText(HomeScreenActivity.sharedpreferences.getString("usernameKey", ""));
        edtphone_profile.setText(HomeScreenActivity.sharedpreferences.getString("phoneKey", ""));

        // The choice is stored as text, and only "true" in any letter case ticks the box.
        if (HomeScreenActivity.sharedpreferences.getString("notificationKey", "").equalsIgnoreCase("true")) {
            chkNotifications.setChecked(true);
        } else {
            chkNotifications.setChecked(false);
        }

        imageLoader = new ImageLoader(getActivity());

        // A locally saved Base64 picture wins over the server URL; that copy exists only after a
        // successful update with a new picture.
        if (HomeScreenActivity.sharedpreferences.contains("imageKey")) {

            Log.i("", "inside customer image");
            img.setImageBitmap(decodeBase64(HomeScreenActivity.sharedpreferences.getString("imageKey", "")));

        } else {
            Log.i("", "inside customer image url");
            imageLoader.DisplayImage(HomeScreenActivity.sharedpreferences.getString("imageUrlKey", ""), img);
        }

        return view;

    }

    private void selectImage()
    {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                // Options are matched by their text, so these labels must stay equal to the array
                // entries.
                if (options[item].equals("Take Photo")) {

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A null Uri means the Pictures subfolder could not be made, and then the
                    // camera is not started.
                    fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                    if (fileUri == null) {
                        Global.showToast(getActivity(), "Sorry! unable to make a place for the photo");
                        return;
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // Started on the activity, so the result reaches the activity's
                    // onActivityResult with request code 1 (2 for the gallery), not this fragment.
                    getActivity().startActivityForResult(intent, 1);

                } else if (options[item].equals("Choose from Gallery")) {

                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    getActivity().startActivityForResult(intent, 2);

                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    void getComponentIds(View view)
    {
        img = (RoundedImageView) view.findViewById(R.id.imgDriverPic_profile);
        chkNotifications = (CheckBox) view.findViewById(R.id.chkNotification_profile);
        edtname_profile = (EditText) view.findViewById(R.id.edtname_profile);
        edtuname_profile = (EditText) view.findViewById(R.id.edtuname_profile);
        edtpwd_profile = (EditText) view.findViewById(R.id.edtpwd_profile);
        edtconfirmpwd_profile = (EditText) view.findViewById(R.id.edtconfirmpwd_profile);
        edtphone_profile = (EditText) view.findViewById(R.id.edtphone_profile);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit_profile);

    }

    void registerComponents()
    {
        img.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        // Every click starts from a passing state, so an error from an earlier submit does not
        // stick.
        flag = true;

        if (v.getId() == R.id.imgDriverPic_profile) {
            selectImage();
        }

        if (v.getId() == R.id.btnSubmit_profile) {

            // Set only when the phone length is in range; the send needs it.
            Boolean NumFlag = false;
            Global.hideKeyboard(getActivity(), btnSubmit);

            // An empty name only marks the field; the final check is what blocks the request.
            if (edtname_profile.getText().toString().equalsIgnoreCase("")) {
                edtname_profile.setError("Empty!!");
            } else {
                edtname_profile.setError(null);
            }

            // The password is optional. An empty field skips the length rule. A 6-character
            // "abc123" shows the error, clears both fields and sets flag false.
            if (!edtpwd_profile.getText().toString().equalsIgnoreCase("")) {
                if (edtpwd_profile.getText().toString().length() < 8) {
                    edtpwd_profile.setError("Minimum 8 characters");
                    edtpwd_profile.setText("");
                    edtconfirmpwd_profile.setText("");
                    flag = false;

                } else {
                    edtpwd_profile.setError(null);
                }
            }

            if (edtphone_profile.getText().toString().equalsIgnoreCase("")) {
                edtphone_profile.setError("Empty!!");
            } else {
                edtphone_profile.setError(null);
            }

            // Lengths 7 to 15 inclusive pass. A 10-digit number sets NumFlag; a 6-digit one shows
            // this error, replacing any "Empty!!" message.
            if ((edtphone_profile.getText().toString().length()) < 7 || (edtphone_profile.getText().toString().length()) > 15) {
                edtphone_profile.setError("Please enter valid number!!");
            } else {
                NumFlag = true;
                edtphone_profile.setError(null);
            }

            // A mismatch clears the confirm field, so the later equality test fails and nothing is
            // sent.
            if (!edtpwd_profile.getText().toString().equalsIgnoreCase("") &&
                !edtconfirmpwd_profile.getText().toString().equalsIgnoreCase("")) {
                if (!edtpwd_profile.getText().toString().equals(edtconfirmpwd_profile.getText().toString())) {
                    edtconfirmpwd_profile.setError("Not matching");
                    edtconfirmpwd_profile.setText("");
                } else {
                    edtconfirmpwd_profile.setError(null);
                }
            }

            // Sends only if name and phone are filled, both password fields are equal (both empty
            // counts), the length rule held and the phone length passed. With "secret12" typed and
            // confirm left empty, nothing is sent and no error appears on confirm.
            if (!edtname_profile.getText().toString().equalsIgnoreCase("") &&
               !edtphone_profile.getText().toString().equalsIgnoreCase("") &&
               edtpwd_profile.getText().toString().equals(edtconfirmpwd_profile.getText().toString()) && flag == true) {
                if (NumFlag == true) {

                    // The task is started only with a network; otherwise only the alert is shown.
                    if (cd.isConnectingToInternet()) {

                        new AsyncTaskParseJson().execute();

                    } else {
                        Global.showDialog(getActivity(), "No Internet Connection Available!", "Alert!");
                    }
                }
            }
        }

    }

    /*a method to fetch URI of the file, or null when no file can be made*/
    public Uri getOutputMediaFileUri(int type)
    {
        // Passes on the null from getOutputMediaFile so the caller can refuse to start the camera.
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }

    /*a method to create a image file for saving the image*/
    private static File getOutputMediaFile(int type)
    {
        String timeStamp = null;
        File mediaStorageDir;
        // The folder is in shared external storage, so the photos stay after the app is removed.
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If mkdirs fails, the method returns null before any name is made.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }
        // Create a media file name
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            // The name is IMG_ plus the time to the second, then .jpg, so two shots in the same
            // second get the same file name.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }
    /*a method to decode the encoded string into normal image*/
    public static Bitmap decodeBase64(String input)
    {
        // Base64.decode throws IllegalArgumentException on bad text, and decodeByteArray returns
        // null when the bytes are not an image, leaving img without a picture.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);

    }
    /*a method to fetch the image from given url and convert them as Bitmap*/
    public Bitmap getBitmapFromURL(String src)
    {
        // Blocking network read, so it must not run on the UI thread. It returns null on any
        // IOException, and also when the stream is not an image.
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /*a method to encode the normal image into Base64 format*/
    public String encodeTobase64(Bitmap image)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Saved as PNG, which ignores the quality value and keeps every pixel; the upload in
        // onPreExecute uses JPEG instead.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.d("Image Log:", imageEncoded);
        return imageEncoded;
    }

    /**
     * Runs one profile update. onPreExecute, on the UI thread, encodes the picture and shows the
     * dialog. doInBackground builds and posts the form. onPostExecute reads the reply and saves
     * the values. onClick makes a new instance for each submit, as an AsyncTask runs only once.
     */
    public class AsyncTaskParseJson extends AsyncTask<String, String, String>
    {

        final String TAG = "AsyncTaskParseJson.java";
        JSONObject json;
        /**
         * doInBackground returns null, so the reply reaches onPostExecute through jsonStr;
         * encodedImage is filled before doInBackground reads it.
         */
        String jsonStr, encodedImage;
        /**
         * Built with the instance, while getActivity still returns the host.
         */
        private CustomProgressDialog Dialog = new CustomProgressDialog(getActivity());
        @Override
        protected void onPreExecute()
        {
            Dialog.setMessage("Please Wait..");
            Dialog.setCancelable(false);
            img.buildDrawingCache();

            // Encoded here as JPEG at quality 100, so the background step only reads the finished
            // string.
            if (FETCHED_BITMAP != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                FETCHED_BITMAP.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();
                encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
            }

            Dialog.setCanceledOnTouchOutside(false);
            Dialog.show();

        }

        @Override
        protected String doInBackground(String...arg0)
        {
            JsonParser jParser = new JsonParser();
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            // CustomerIDKey selects which customer is updated; if the key is missing, an empty id
            // is sent.
            postParameters.add(new BasicNameValuePair(Webservices.UPDATECUSTOMER_CUSTOMERID,
                                HomeScreenActivity.sharedpreferences.getString("CustomerIDKey", "")));
            postParameters.add(new BasicNameValuePair(Webservices.UPDATECUSTOMER_NAME,
                               edtname_profile.getText().toString().trim()));
            postParameters.add(new BasicNameValuePair(Webservices.UPDATECUSTOMER_PASSWORD,
                               edtpwd_profile.getText().toString().trim()));
            postParameters.add(new BasicNameValuePair(Webservices.UPDATECUSTOMER_PHONENUMBER,
                               edtphone_profile.getText().toString().trim()));
            // The boolean becomes the text "true" or "false", the same form onCreateView tests.
            postParameters.add(new BasicNameValuePair(Webservices.UPDATECUSTOMER_NOTIFICATION,
                               chkNotifications.isChecked() + ""));

            // The image field is sent in both branches; empty text means no new picture.
            if (FETCHED_BITMAP != null) {
                Log.i("", "Fetched bitmap not nullll---->" + encodedImage);
                postParameters.add(new BasicNameValuePair(Webservices.UPDATECUSTOMER_IMAGEBYTE, encodedImage));

            } else {
                postParameters.add(new BasicNameValuePair(Webservices.UPDATECUSTOMER_IMAGEBYTE, ""));

            }
            // A blocking call on the background thread; its reply is kept in jsonStr.
            jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL + "UpdateCustomer?", postParameters);

            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg)
        {
            // Once the screen is gone (turned or closed), so are its dialog and the place to show
            // a message; what the reply says is still kept.
            if (isAdded())
                Dialog.dismiss();
            try {
                // The first object holds either Value (an error text) or Sucess (a message). If it
                // has neither key, nothing is shown or saved. An empty array or non-JSON text goes
                // to the catch.
                JSONArray jarr = new JSONArray(jsonStr);

                if (jarr.getJSONObject(0).has("Value")) {
                    if (isAdded())
                        Global.showDialog(getActivity(), jarr.getJSONObject(0).getString("Value"), "Sorry!");

                } else if (jarr.getJSONObject(0).has("Sucess")) {

                    if (isAdded())
                        Global.showToast(getActivity(), jarr.getJSONObject(0).getString("Sucess"));
                    // The saved values are read from the fields when the reply arrives, not as
                    // they were sent.
                    SharedPreferences.Editor editor = HomeScreenActivity.sharedpreferences.edit();
                    editor.putString("nameKey", edtname_profile.getText().toString());
                    editor.putString("phoneKey", edtphone_profile.getText().toString());

                    if (!edtpwd_profile.getText().toString().equalsIgnoreCase("")) {
                        // Only a hash goes to the store, and only when a new password was typed.
                        editor.putString("passwordKey", Global.passwordHash(edtpwd_profile.getText().toString()));
                    }

                    if (FETCHED_BITMAP != null) {
                        Log.i("", "stored in shared prefe---->");
                        // Stored as Base64 PNG under imageKey, which onCreateView prefers over
                        // imageUrlKey.
                        editor.putString("imageKey", encodeTobase64(FETCHED_BITMAP));
                    }

                    // commit writes to storage before returning, so the next onCreateView reads
                    // the new values.
                    editor.commit();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Parse failures get a general message, shown only while the fragment is still
                // attached.
                if (isAdded())
                    Global.showDialog(getActivity(), "Could not update your profile. Please try again.", "Sorry!");
            }
        }

    }

}
