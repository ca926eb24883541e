/*
 * Shows a survey for one order and sends the answers back. onCreate creates the answer maps and
 * calls fetchData, which parses the embedded JSON into data with Gson and then calls init to fill
 * the header and build the question views. The rating-bar touch listeners fill ratings, and the
 * comment fields are kept in editTexts. The button calls addSurvey, which validates, copies the
 * answers into four parallel lists and passes the URL from buildUrl to SurveyConnection. buildUrl
 * reads those lists, so it must only run after addSurvey has filled them; every retry path calls
 * it again and resends the same answers.
 */
package com.velterel.awfar.Survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import arg.awfar.dataFetch.OrderFetch;
import arg.awfar.model.Question;
import arg.awfar.model.Section;
import arg.awfar.model.Survey;

import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed survey, the views built from it and the answers collected from them; all of it
 * is used on the main thread except the request in SurveyConnection.doInBackground.
 */
public class SurveyActivity extends Activity {
    /**
     * Replaced by fetchData; if parsing fails, this empty instance is what init renders.
     */
    Survey data = new Survey();
    AwfarApp context;
    TextView order_num, order_cost, store_name;
    ImageView store_icon;
    LinearLayout linearLayout;
    Button rate_button;
    ProgressDialog progressDialog;
    /**
     * Question id to star count from 1 to 5; touching a question again overwrites its entry, so
     * the size counts distinct rated questions.
     */
    HashMap<Integer, Integer> ratings;
    /**
     * Comment question id to its input field; read by addSurvey when the button is pressed.
     */
    HashMap<Integer, EditText> editTexts;
    /**
     * Counts silent resends after a null result; it is reset only when the server error dialog
     * appears.
     */
    int addSurveyConnectionErrorCount = 0;
    /**
     * questions_ids_rate with rates, and questions_ids_comment with comments, are index-aligned
     * pairs that addSurvey rebuilds on each press.
     */
    ArrayList<Integer> questions_ids_rate;
    ArrayList<Integer> rates;
    ArrayList<Integer> questions_ids_comment;
    ArrayList<String> comments;
    /**
     * Last boolean result received from the server.
     */
    Boolean flag = false;
    // Sample survey response used to build the screen
String input ="{\n" +
        "\"result\": true,\n" +
        "\"survey\": {\n" +
        "\"store_id\": \"49\",\n" +
        "\"order_id\": \"26852\",\n" +
        "\"total\": \"819.0000\",\n" +
        "\"am_nickname_ar\": \"لولو هايبرماركت\",\n" +
        "\"am_nickname_en\": \"LuLu-hypermarket\",\n" +
        "\"image_url\": \"http://203.0.113.10/public_test/landing/public/store/image/stores/49.png\",\n" +
        "\"num_comments\": 1,\n" +
        "\"num_rates\": 2,\n" +
        "\"questions\": [\n" +
        "{\n" +
        "\"id\": \"1\",\n" +
        "\"section_id\": \"1\",\n" +
        "\"ar_name\": \"هل تقوم الشركة بالرد على الشكاوى ومعالجتها ؟\",\n" +
        "\"en_name\": \"\",\n" +
        "\"user_type\": \"1\",\n" +
        "\"comment_rate\": \"0\"\n" +
        "},\n" +
        "{\n" +
        "\"id\": \"2\",\n" +
        "\"section_id\": \"2\",\n" +
        "\"ar_name\": \"هل تصل المنتجات طازجة؟\",\n" +
        "\"en_name\": \"\",\n" +
        "\"user_type\": \"1\",\n" +
        "\"comment_rate\": \"0\"\n" +
        "},\n" +
        "{\n" +
        "\"id\": \"3\",\n" +
        "\"section_id\": \"3\",\n" +
        "\"ar_name\": \"هل لديك تعليق؟\",\n" +
        "\"en_name\": \"comment?\",\n" +
        "\"user_type\": \"1\",\n" +
        "\"comment_rate\": \"1\"\n" +
        "}\n" +
        "],\n" +
        "\"sections\": [\n" +
        "{\n" +
        "\"id\": \"1\",\n" +
        "\"ar_name\": \"أوفر ماركت\",\n" +
        "\"en_name\": \"awfar market\"\n" +
        "},\n" +
        "{\n" +
        "\"id\": \"2\",\n" +
        "\"ar_name\": \"المنتجات\",\n" +
        "\"en_name\": \"products\"\n" +
        "},\n" +
        "{\n" +
        "\"id\": \"3\",\n" +
        "\"ar_name\": \"سؤال\",\n" +
        "\"en_name\": \"question\"\n" +
        "}\n" +
        "],\n" +
        "\"customer_id\": \"2\"\n" +
        "}\n" +
        "}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_activity_ar);
        context = (AwfarApp) getApplicationContext();
        // Both maps must exist before fetchData(), because init() fills editTexts while building
        // the views and the rating listeners write into ratings.
        ratings = new HashMap<Integer, Integer>();
        editTexts = new HashMap<Integer, EditText>();
        // fetchData also builds the screen, so it has to run after setContentView, because init
        // looks up views in that layout.
        fetchData();
        Log.e("data",data.toString());
    }

    public void fetchData() {

            Gson gson = new Gson();
            Type surveyType = new TypeToken<Survey>() {
            }.getType();

        try {
            JSONObject jsonObject =new JSONObject(input);
            // getString returns the nested survey object as text, which Gson maps onto Survey; a
            // missing key throws JSONException, which is only logged.
            data = gson.fromJson(jsonObject.getString("survey"),surveyType);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("test1",e.getMessage());
        }
            // Sits outside the try, so the screen is built even when parsing failed.
            init();
    }

    public void init() {
        order_num = (TextView) findViewById(R.id.order_num);
        order_cost = (TextView) findViewById(R.id.order_cost);
        store_name = (TextView) findViewById(R.id.store_name);
        store_icon = (ImageView) findViewById(R.id.store_icon);
        linearLayout = (LinearLayout) findViewById(R.id.sections);
        rate_button = (Button) findViewById(R.id.rate_button);
        // Created once and reused by every SurveyConnection, including retries.
        progressDialog = new ProgressDialog(SurveyActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        rate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSurvey();
            }
        });
        order_num.setText(data.order_id);
        order_cost.setText(data.total + " EGP");
        store_name.setText(data.am_nickname_ar);
        ((AwfarApp) context.getApplicationContext()).imageLoader.displayImage(data.image_url, store_icon,
                ((AwfarApp) context.getApplicationContext()).displayImageOptions, ((AwfarApp) context.getApplicationContext()).animateFirstDisplayListener);
        // Sections come back in the order their questions appear, and the layout is built in that
        // order.
        ArrayList<Section> allData = getSectionsForQuestions();
        setUpSections(linearLayout, allData);
    }

    public ArrayList<Section> getSectionsForQuestions() {
        ArrayList<Section> sections = new ArrayList<Section>();
        ArrayList<Question> questions = (ArrayList<Question>) data.questions;
        int len = questions.size();
        ArrayList<Section> dataList = new ArrayList<Section>();
        // Adds a section the first time one of its questions names it, so each section appears at
        // most once and sections without questions are left out; with the sample questions naming
        // sections 1, 2, 3 the result is [1, 2, 3].
        for (int i = 0; i < len; i++) {
            int id = questions.get(i).section_id;
            if (dataList.size() == 0) {
                Section sec = getSectionById(id, (ArrayList<Section>) data.sections);
                if (sec != null)
                    dataList.add(sec);
                else
                    Log.e("error", "error");
            } else {

                Section section = getSectionById(id, dataList);
                if (section == null) {
                    section = getSectionById(id, (ArrayList<Section>) data.sections);
                    dataList.add(section);

                }

            }
        }


        return dataList;
    }

    /**
     * Linear scan that keeps the order of data.questions; it returns an empty list when no
     * question has this section id.
     */
    public ArrayList<Question> getQuestionsForSectionId(int section_id) {
        ArrayList<Question> questions = new ArrayList<Question>();
        for (int i = 0; i < data.questions.size(); i++) {
            if (data.questions.get(i).section_id == section_id) {
                questions.add(data.questions.get(i));
            }

        }

        return questions;
    }

    /**
     * Returns the first section with a matching id, or null when none matches.
     */
    public Section getSectionById(int id, ArrayList<Section> sections) {
        Section section = null;
        for(int i = 0;i<sections.size();i++){
            if(id== sections.get(i).id){
                section = sections.get(i);
                break;
            }
        }
        return section;
    }

    public void setUpSections(LinearLayout linearLayout, ArrayList<Section> data) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < data.size(); i++) {

            View view=infalInflater.inflate(R.layout.survey_section_ar, null);
            // Section 3 holds the comment questions and is added separately below
            if(data.get(i).id!=3) {

                if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN)
                    view = infalInflater.inflate(R.layout.survey_section_ar, null);
                TextView section_name = (TextView) view.findViewById(R.id.section_name);
                LinearLayout linear_questions = (LinearLayout) view.findViewById(R.id.questions);
                section_name.setText(data.get(i).ar_name);
                // Only rating questions reach setUpQuestions here; section 3 questions get text
                // fields instead.
                ArrayList<Question> questions = getQuestionsForSectionId(data.get(i).id);
                setUpQuestions(linear_questions, questions);
                linearLayout.addView(view);
            }


        }


        // The comment block is always appended last, even when it has no questions, in which case
        // it shows only its header.
        ArrayList<Question> questions = getQuestionsForSectionId(3);
        View view=infalInflater.inflate(R.layout.survey_section_ar, null);
        if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN)
            view = infalInflater.inflate(R.layout.survey_section_ar, null);
        TextView section_name = (TextView) view.findViewById(R.id.section_name);
        section_name.setText("تعليقات");
        LinearLayout linear_questions = (LinearLayout) view.findViewById(R.id.questions);
        setUpQuestionWithAnswer(linear_questions, questions);
        linearLayout.addView(view);
    }

    public void setUpQuestions(LinearLayout linearLayout, final ArrayList<Question> questions) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < questions.size(); i++) {
            View view=infalInflater.inflate(R.layout.survey_question_ar, null);
            if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN)
                view = infalInflater.inflate(R.layout.survey_question_ar, null);
            TextView question_name = (TextView) view.findViewById(R.id.question_name);
            final RatingBar rate = (RatingBar) view.findViewById(R.id.rate);
            // A copy of the loop index, so each listener records the rating under its own
            // question.
            final int finalI = i;
            rate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Map the touch position to a whole number of stars out of five
                    float touchPositionX = event.getX();
                    float width = rate.getWidth();
                    // Example: on a 200 px wide bar, a touch at x = 130 gives 3.25, which becomes
                    // 4 stars. A touch at the left edge gives 1, so every touch records at least
                    // one star; a finger past either edge keeps the rating within 1 to 5.
                    float starsf = (touchPositionX / width) * 5.0f;
                    int stars = Math.max(1, Math.min(5, (int) starsf + 1));
                    rate.setRating(stars);
                    // Keyed by question id, so checkValidation counts questions rather than
                    // touches.
                    ratings.put(questions.get(finalI).id, stars);

                    // Returning true consumes every touch event (down, move and up), so only this
                    // code sets the rating and each event updates it.
                    return true;
                }
            });
            question_name.setText(questions.get(i).ar_name);
            linearLayout.addView(view);
        }

    }

    public void setUpQuestionWithAnswer(LinearLayout linearLayout, ArrayList<Question> questions) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.e("test", "answer");
        for (int i = 0; i < questions.size(); i++) {
            View view=infalInflater.inflate(R.layout.survey_comment_ar, null);
            if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN)
                view = infalInflater.inflate(R.layout.survey_comment_ar, null);
                Log.e("test", "" + questions.get(i).id);

            TextView question_name = (TextView) view.findViewById(R.id.question_name);
            EditText question_answer = (EditText) view.findViewById(R.id.question_answer);
            // Maps the question id to its field so that addSurvey can read the typed text later.
            editTexts.put(questions.get(i).id, question_answer);

            question_name.setText(questions.get(i).ar_name);
            linearLayout.addView(view);
        }

    }

    public Boolean checkValidation() {
        Boolean flag = true;
        Log.e("test", "" + ratings.size());
        // The rating count must equal the survey's expected count, while comments are optional;
        // with two rating questions and only one rated, the size is 1, so a toast appears and
        // nothing is sent.
        if (ratings.size() != data.num_rate) {
            Toast.makeText(context, "قم بتقييم جميع الاسئلة", Toast.LENGTH_LONG).show();
            return false;
        }

        return flag;
    }

    public void addSurvey() {
        if (checkValidation()) {
            // Trims each field and writes the result back, so the second loop reads trimmed text
            // and a comment of only spaces counts as empty.
            for (Map.Entry<Integer, EditText> entry : editTexts.entrySet()) {
                int key = entry.getKey();
                EditText value = entry.getValue();
                String comment = editTexts.get(key).getText().toString().trim();
                editTexts.get(key).setText(comment);

            }
            questions_ids_rate = new ArrayList<Integer>();
            rates = new ArrayList<Integer>();
            questions_ids_comment = new ArrayList<Integer>();
            comments = new ArrayList<String>();
            // Ids and rates are appended from the same entry in one pass. Index i of
            // questions_ids_rate therefore always matches index i of rates, whatever
            // order the HashMap yields.
            for (Map.Entry<Integer, Integer> entry : ratings.entrySet()) {
                int key = entry.getKey();
                int value = entry.getValue();
                questions_ids_rate.add(key);
                rates.add(value);
            }

            // Only non-empty comments are kept, and the id and the text are added together, so
            // both lists stay aligned.
            for (Map.Entry<Integer, EditText> entry : editTexts.entrySet()) {
                int key = entry.getKey();
                String comment = entry.getValue().getText().toString();
                if (!comment.isEmpty()) {
                    questions_ids_comment.add(key);
                    comments.add(comment);

                }


            }
            String url = buildUrl();
            // buildUrl reads the lists that were just filled, and retries reuse them unchanged.
            new SurveyConnection().execute(url);
        }
    }

    public String buildUrl() {
        String url = "https://android.shop.example/addsurvey?";
        // Each list is joined with commas. The loop appends all items but the last with a trailing
        // comma, and the last is added using i, which the loop leaves at size-1. For ids [1, 2]
        // and rates [4, 3], the URL contains questions_ids_rate=1,2 and &rates=4,3. For an empty
        // list the loop bound is -1, so the key and the values are both left out.
        if (questions_ids_rate.size() != 0)
            url += "questions_ids_rate=";
        int i = 0;
        for (i = 0; i < questions_ids_rate.size() - 1; i++) {
            url = url + String.valueOf(questions_ids_rate.get(i)) + ",";
        }
        if (questions_ids_rate.size() != 0)
            url += String.valueOf(questions_ids_rate.get(i));

        if (questions_ids_comment.size() != 0)
            url += "&questions_ids_comment=";

        for (i = 0; i < questions_ids_comment.size() - 1; i++) {
            url = url + String.valueOf(questions_ids_comment.get(i)) + ",";
        }
        if (questions_ids_comment.size() != 0)
            url += String.valueOf(questions_ids_comment.get(i));

        if (rates.size() != 0)
            url += "&rates=";


        for (i = 0; i < rates.size() - 1; i++) {
            url = url + String.valueOf(rates.get(i)) + ",";
        }
        if (rates.size() != 0)
            url += String.valueOf(rates.get(i));

        if (comments.size() != 0)

            url += "&comments=";
        for (i = 0; i < comments.size() - 1; i++) {
            // Each comment is URL-encoded on its own, so a comma inside one becomes %2C and does
            // not clash with the separator; "good, thanks" becomes good%2C+thanks.
            url = url + encodeQueryValue(String.valueOf(comments.get(i))) + ",";
        }
        if (comments.size() != 0)
            url += encodeQueryValue(String.valueOf(comments.get(i)));
        // Both ids are always appended, whatever else is empty.
        url = url + "&customer_id=" + encodeQueryValue(String.valueOf(data.customer_id))
                + "&order_id=" + encodeQueryValue(String.valueOf(data.order_id));

        return url;
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the wrapped exception is not
     * expected in practice.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends one request. onPreExecute shows the dialog on the main thread, doInBackground calls
     * OrderFetch.addSurvey off it, and onPostExecute handles the three outcomes true, false and
     * null.
     */
    class SurveyConnection extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("test", "onpreExecute");
            if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN)
                progressDialog.setMessage("Loading");
            else
                progressDialog.setMessage("جارى التحميل");
            // Keeps the screen orientation fixed while the request runs; each exit path below that
            // closes the dialog unlocks it again.
            AwfarApp.lockOrientation(SurveyActivity.this);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return OrderFetch.addSurvey(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            // A non-null result means the server answered: true ends the activity, while false
            // leaves the answers in place so the button can be pressed again.
            if (flag != null) {
                progressDialog.dismiss();
                AwfarApp.unlockOrientation(SurveyActivity.this);
                SurveyActivity.this.flag = flag;
                if (!SurveyActivity.this.flag) {
                    Toast.makeText(context, "حدث خطأ اثناء التقييم من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context,"تم التقييم بنجاح",Toast.LENGTH_SHORT).show();
                    // Success closes the screen without setting an explicit result.
                    finish();
                }


            } else {
                // A null result with no network goes straight to a dialog and does not use the
                // silent retry counter.
                if (!context.connectionDetector.isConnectingToInternet()) {
                    progressDialog.dismiss();
                    AwfarApp.unlockOrientation(SurveyActivity.this);
                    final Dialog dialog = new Dialog(SurveyActivity.this);
                    dialog.setCancelable(false);
                if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN) {
                    dialog.setTitle("No Internet");
                    dialog.setContentView(R.layout.internet_connection_error);
                }
                    else {
                    dialog.setTitle("لا يوجد اتصال بالشبكة");
                    dialog.setContentView(R.layout.internet_connection_error_ar);
                    }
                    Button retry = (Button) dialog.findViewById(R.id.retry);
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            String url = buildUrl();
                            // A new task is created because an AsyncTask instance can only be
                            // executed once; buildUrl is rebuilt from the same lists.
                            new SurveyConnection().execute(url);
                        }
                    });
                    Button cancel = (Button) dialog.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Tells the calling activity the survey was not sent.
                            setResult(RESULT_CANCELED);
                            SurveyActivity.this.finish();

                        }
                    });
                    dialog.show();


                } else {
                    // Retry silently up to three times before asking the user
                    if (addSurveyConnectionErrorCount < 3) {
                        addSurveyConnectionErrorCount++;
                        String url = buildUrl();
                        new SurveyConnection().execute(url);
                    } else {
                        addSurveyConnectionErrorCount = 0;
                        progressDialog.dismiss();
                        AwfarApp.unlockOrientation(SurveyActivity.this);
                        String title;
                        String message;
                        String positive_button;
                        String negative_button;
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            title = "Server Connection Error";
                            message = "Try again";
                            positive_button = "OK";
                            negative_button = "Cancel";
                        } else {
                            title = "مشكلة فى السيرفر";
                            message = "أعد المحاولة";
                            positive_button = "موافق";
                            negative_button = "الغاء";
                        }
                        new AlertDialog.Builder(SurveyActivity.this)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(positive_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String url = buildUrl();
                                        // Starts a new task with the same answers; the progress
                                        // dialog and orientation lock are set again in
                                        // onPreExecute.
                                        new SurveyConnection().execute(url);
                                    }
                                })
                                .setNegativeButton(negative_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The negative button leaves without sending, the same way
                                        // as the no-network cancel.
                                        setResult(RESULT_CANCELED);
                                        SurveyActivity.this.finish();

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
            }
        }
    }


}
