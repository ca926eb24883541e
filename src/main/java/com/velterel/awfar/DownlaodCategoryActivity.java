/*
 * Downloads a store's categories and custom sections, then replaces itself with MainActivity. The
 * "type" extra chooses the URL: "offer" uses the product id of New_Landing_Page.product_offer with
 * a /0/ segment, "search" uses the product_id extra with /1/, and any other value asks for the
 * plain store data. On success the data goes onto New_Landing_Page.currentStore and MainActivity
 * gets a numeric type and the product id. On failure an offline device gets a retry/cancel dialog,
 * while an online one retries automatically up to three times and then offers a retry/quit alert.
 * isLoading records whether a download is running, and back handling and state restore use it to
 * decide about the loading indicator.
 */
package com.velterel.awfar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import arg.awfar.dataFetch.StoreDataResult;
import arg.awfar.dataFetch.StoreFetch;

public class DownlaodCategoryActivity extends Activity {

    LinearLayout layout;
    AwfarApp context;
    DownloadStoreData downloadStoreData;
    LoadingIndicator loadingIndicator;
    /**
     * Set true in onPreExecute and false whenever the indicator is dismissed after a result.
     */
    boolean isLoading;
    Dialog internetConnectionErrorDialog;
    Button retry, cancel;
    /**
     * Starts at 0 and is never reset, so once three automatic retries are used, each later online
     * failure goes straight to the alert.
     */
    int serverConnectionErrorCount;
    Bundle extras;
    /**
     * Defaults to "" so the equals checks below work when the intent carries no extras; that case
     * uses the plain store_data URL.
     */
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getString("type", "");
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        // A bare white layout is the only content; the user sees the LoadingIndicator and the
        // dialogs over it.
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(layout);

        // Get the application instance
        context = (AwfarApp) getApplicationContext();

        loadingIndicator = new LoadingIndicator(this);

        // internet error view
        internetConnectionErrorDialog = new Dialog(this);
        internetConnectionErrorDialog.setCancelable(true);
        // The dialog title and layout follow the app language chosen on the landing page.
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            internetConnectionErrorDialog.setTitle("No Internet");
            internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);
        } else {
            internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
            internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error_ar);
        }

        retry = (Button) internetConnectionErrorDialog.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses the dialog before starting again, so a further offline failure can
                // show it anew.
                internetConnectionErrorDialog.dismiss();

                String url = null;
                if (type.equals("offer")) {
                    url = "https://api.store.example/stores/"
                            + String.valueOf(New_Landing_Page.currentStore.getStoreId()) + "/"
                            + New_Landing_Page.product_offer.getProduct_id() + "/0/store_data";
                } else if (type.equals("search")) {
                    // getLong without a default gives 0 when the product_id extra is absent,
                    // unlike the -1 default used in onCreate.
                    long productId = extras.getLong("product_id");
                    url = "https://api.store.example/stores/"
                            + String.valueOf(New_Landing_Page.currentStore.getStoreId()) + "/"
                            + productId + "/1/store_data";
                } else
                    url = "https://api.store.example/stores/"
                            + String.valueOf(New_Landing_Page.currentStore.getStoreId()) + "/store_data";

                Log.e("URL Store Data Prod== ", url);

                downloadStoreData = new DownloadStoreData();
                downloadStoreData.execute(url);
            }

        });

        cancel = (Button) internetConnectionErrorDialog
                .findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                internetConnectionErrorDialog.dismiss();
                finish();
            }

        });

        String url = null;
        if (type.equals("offer")) {
            url = "https://api.store.example/stores/"
                    + String.valueOf(New_Landing_Page.currentStore.getStoreId()) + "/"
                    + New_Landing_Page.product_offer.getProduct_id() + "/0/store_data";
        } else if (type.equals("search")) {
            // The type decides the URL shape: store 7 with search product 42 gives
            // .../stores/7/42/1/store_data, an offer uses /0/, and any other type gives
            // .../stores/7/store_data.
            long productId = extras.getLong("product_id", -1);
            url = "https://api.store.example/stores/"
                    + String.valueOf(New_Landing_Page.currentStore.getStoreId()) + "/"
                    + productId + "/1/store_data";
        } else
            url = "https://api.store.example/stores/"
                    + String.valueOf(New_Landing_Page.currentStore.getStoreId()) + "/store_data";

        // execute get store data service call, on a recreation too (the old instance's task
        // ends with it in onDestroy)
        downloadStoreData = new DownloadStoreData();
        downloadStoreData.execute(url);

    }

    private class DownloadStoreData extends AsyncTask<String, String, StoreDataResult> {
        String url;

        @Override
        protected void onPreExecute() {
            loadingIndicator.show();
            isLoading = true;
        }

        @Override
        protected StoreDataResult doInBackground(String... params) {
            Log.e("URL Store Data Prod", params[0]);
            // Saved on the task so an automatic or manual retry requests exactly the same URL.
            url = params[0];
            return StoreFetch.getStoreData(params[0]);
        }

        @Override
        protected void onPostExecute(StoreDataResult result) {

            // Success needs a non-null result whose own result flag is set; anything else goes to
            // the failure branches.
            if (result != null && result.isResult()) {

                loadingIndicator.dismiss();
                isLoading = false;

                New_Landing_Page.currentStore.setStoreCategories(result.getCategories());
                New_Landing_Page.currentStore.setCustomSections(result.getCustomSections());

                // Finishing before starting MainActivity takes this screen off the back stack, so
                // back from MainActivity does not return to it.
                finish();
                Intent intent = new Intent(DownlaodCategoryActivity.this,
                        MainActivity.class);

                // MainActivity gets type 1 for a search and type 0 for an offer; for any other
                // type no extras are added.
                if (type.equals("search")) {
                    long product_id = extras.getLong("product_id", -1);
                    intent.putExtra("type", 1);
                    intent.putExtra("product_id", product_id);
                } else if (type.equals("offer")) {
                    intent.putExtra("type", 0);
                    intent.putExtra("product_id", New_Landing_Page.product_offer.getProduct_id());
                }

                startActivity(intent);

            } else {

                if (!context.connectionDetector.isConnectingToInternet()) {

                    loadingIndicator.dismiss();
                    isLoading = false;
                    internetConnectionErrorDialog.show();
                } else {

                    // The first failure sees count 0 and retries, and so do counts 1 and 2; the
                    // fourth failed request finds count 3 and shows the alert. The indicator stays
                    // up during the retries.
                    if (serverConnectionErrorCount < 3) {

                        // execute get store data service call
                        downloadStoreData = new DownloadStoreData();
                        // this.url is the failing task's URL; the new task records it again in its
                        // own doInBackground.
                        downloadStoreData.execute(this.url);

                        serverConnectionErrorCount++;
                    } else {

                        loadingIndicator.dismiss();
                        isLoading = false;

                        String title = "";
                        String message = "";
                        String positiveButton = "";
                        String negativeButton = "";

                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            title = "Server Connection Error";
                            message = "Try again";
                            positiveButton = "OK";
                            negativeButton = "Cancel";
                        } else {
                            title = "مشكلة فى السيرفر";
                            message = "أعد المحاولة";
                            positiveButton = "موافق";
                            negativeButton = "الغاء";
                        }

                        new AlertDialog.Builder(
                                DownlaodCategoryActivity.this)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(positiveButton,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                // execute get store data service call
                                                downloadStoreData = new DownloadStoreData();
                                                // DownloadStoreData.this is needed here because a
                                                // plain this inside the listener refers to the
                                                // listener, not the task.
                                                downloadStoreData.execute(DownloadStoreData.this.url);
                                            }
                                        })
                                .setNegativeButton(negativeButton,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                finish();
                                            }
                                        })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // The indicator is dismissed whenever the activity leaves the foreground;
        // onRestoreInstanceState shows it again if a download is still running.
        loadingIndicator.dismiss();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // downloadStoreData is always assigned in onCreate, so it is non-null here; cancel(true)
        // also interrupts the background call.
        downloadStoreData.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // with no download running (it failed) back just leaves
        if (!isLoading || downloadStoreData.cancel(true)) {
            super.onBackPressed();
            loadingIndicator.dismiss();
        } else {
            loadingIndicator.show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After recreation, onCreate has already run execute, and its onPreExecute set isLoading
        // on this instance before this method runs.
        if (isLoading == true) {
            loadingIndicator.show();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}
