/*
 * Collects, checks or replaces the security question and answer used to recover the lock pattern.
 * The "MODE" intent extra picks the flow. Mode 1 shows the stored question and checks the typed
 * answer. Mode 2 lets the user pick and save a new question and answer. Any other value, 0 when
 * the extra is absent, is first-run setup, which saves the pair and then opens the gallery. The
 * mode is held in a static field, so the button handlers and lifecycle callbacks all branch on it
 * after onCreate sets it. The pair lives in shared preferences under "SecurityQuestionIndex", a
 * position in the security_questions array, and "SecurityQuestionAnswer".
 */
package com.obrono.gallery.glock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrono.gallery.Adapter.CustomSpinnerAdapter;
import com.obrono.gallery.Entity.MyApplication;
import com.obrono.gallery.LockPattern.utils.PatternLockUtils;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.LockUtil;
import com.obrono.glock.R;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;

public class SecurityQuestionActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {


    public static String EXTRA_CHANGE_MODE;
    Button btnSkip;
    EditText edittextAnswer;
    Context mContext;
    Spinner spSecurityQuestion;
    TextView tvSecurityQuestion;
    TextView tvText;
    TextView tvTitle;
    private CustomSpinnerAdapter adapter;
    private char[] mPattern;
    /**
     * Stays -1 until the spinner reports a selection; modes 2 and setup store whatever value it
     * holds as the question index.
     */
    private int mSelectedQuestionIndex = -1;
    public static String EXTRA_RECOVERY_MODE;

    /**
     * Static, so the value outlives this instance. onPause, onDestroy and onBackPressed all read
     * it, not just onCreate.
     */
    public static int bSecurityQuestionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        mContext = this;
        shouldActivateLockPattern = false;
        spSecurityQuestion = (Spinner) findViewById(R.id.spSecurityQuestion);
        tvTitle = (TextView) findViewById(R.id.tvSecurityTitle);
        tvText = (TextView) findViewById(R.id.tvSecurityText);
        edittextAnswer = (EditText) findViewById(R.id.tvAnswer);
        tvSecurityQuestion = (TextView) findViewById(R.id.tvSecurityQuestion);

        BaseActivity baseActivityContext = (BaseActivity) mContext;
        btnSkip = (Button) findViewById(R.id.btnSkip);
        // A missing extra yields 0, which every later branch treats as first-run setup.
        bSecurityQuestionMode = getIntent().getIntExtra("MODE", 0);
        String[] securityQuestionArr = getResources().getStringArray(R.array.security_questions);

        if (bSecurityQuestionMode == 1) {
            baseActivityContext.startTrack(R.string.screen_name_forgot_pattern);
            btnSkip.setVisibility(View.GONE);
            tvTitle.setText(mContext.getString(R.string.Answer_security_question_screen_title));
            tvText.setText(mContext.getString(R.string.Answer_security_question_screen_text));
            tvSecurityQuestion.setVisibility(View.VISIBLE);
            spSecurityQuestion.setVisibility(View.GONE);

            // -1 is the sentinel for "never set". The array is only indexed in the else branch, so
            // finish() here does not lead to an out-of-range lookup.
            if (mSharedPreferences.GetIntPreferences("SecurityQuestionIndex", -1) == -1) {
                Toast.makeText(mContext, mContext.getString(R.string.security_question_Question_NotSet), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                tvSecurityQuestion.setText(securityQuestionArr[mSharedPreferences.GetIntPreferences("SecurityQuestionIndex", 0)]);
            }
        } else {
            if (bSecurityQuestionMode == 2) {
                baseActivityContext.startTrack(R.string.screen_name_security_question_change);
                btnSkip.setVisibility(View.GONE);
                tvTitle.setText(mContext.getString(R.string.change_security_question_screen_title));
                tvText.setText(mContext.getString(R.string.change_security_question_screen_text));
                spSecurityQuestion.setVisibility(View.VISIBLE);
                spSecurityQuestion.setEnabled(true);


                if (mSharedPreferences.GetIntPreferences("SecurityQuestionIndex", -1) == -1) {
                    Toast.makeText(mContext, mContext.getString(R.string.security_question_Question_NotSet), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    tvSecurityQuestion.setText(securityQuestionArr[mSharedPreferences.GetIntPreferences("SecurityQuestionIndex", 0)]);
                }
            }

            // Both mode 2 and setup reach this point and fill the spinner with every question, in
            // array order.
            ArrayList<String> sQuestions = new ArrayList<String>(Arrays.asList(securityQuestionArr));

            adapter = new CustomSpinnerAdapter(this, sQuestions);


            spSecurityQuestion.setAdapter(adapter);
            spSecurityQuestion.setOnItemSelectedListener(this);
        }
    }

    /**
     * The spinner position equals the index into security_questions, because the adapter list is
     * built from that same array in the same order.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mSelectedQuestionIndex = position;
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }


    public void ButtonNextClicked(View v) {
        // Checked before any mode, so an empty answer is never compared or saved.
        if (GSUtilities.isNullOrEmpty(edittextAnswer.getText().toString())) {
            Toast.makeText(mContext, mContext.getString(R.string.security_question_Answeris_Empty), Toast.LENGTH_SHORT).show();
        } else if (bSecurityQuestionMode == 1) {
            // Case-insensitive comparison with the stored answer. The "" default cannot match,
            // because empty input was rejected above.
            if (edittextAnswer.getText().toString().equalsIgnoreCase(mSharedPreferences.GetStringPreferences("SecurityQuestionAnswer", ""))) {
                Toast.makeText(mContext, mContext.getString(R.string.security_question_AnswerisCorrect), Toast.LENGTH_SHORT).show();
                // A correct answer hands off to PatternLockUtils to set a new pattern. This
                // activity is not finished here.
                PatternLockUtils.setPatternByUser(mContext);

            } else {
                Toast.makeText(mContext, mContext.getString(R.string.security_question_Answeris_NotCorrect), Toast.LENGTH_SHORT).show();
            }
        } else if (bSecurityQuestionMode == 2) {
            shouldActivateLockPattern = false;
            G9Utility.getInstance(mContext).SaveUserData(true);
            mSharedPreferences.SetIntPreferences("SecurityQuestionIndex", mSelectedQuestionIndex);
            mSharedPreferences.SetStringPreferences("SecurityQuestionAnswer", edittextAnswer.getText().toString().trim());
            G9Utility.getInstance(mContext).SaveUserData(true);
            finish();
            Toast.makeText(mContext, mContext.getString(R.string.security_question_change_Sucess), Toast.LENGTH_SHORT).show();
        } else {
            // Setup path: marks the first run as done, stores the pair, then opens
            // MainGalleryActivity with "ActivatePattern" false before finishing.
            mSharedPreferences.setBooleanPreferences("AppFirstTimeRun", false);
            MyApplication.onCreateCalled = true;
            shouldActivateLockPattern = false;
            mSharedPreferences.SetIntPreferences("SecurityQuestionIndex", mSelectedQuestionIndex);
            mSharedPreferences.SetStringPreferences("SecurityQuestionAnswer", edittextAnswer.getText().toString().trim());
            G9Utility.getInstance(mContext).SaveUserData(true);
            Intent goNext = new Intent(mContext, MainGalleryActivity.class);
            goNext.putExtra("ActivatePattern", false);
            startActivity(goNext);

            finish();
        }


    }


    public void ButtonSkipClicked(View v) {
        // Skipping stores -1, the same value onCreate treats as "question not set". Recovery mode
        // leaves the stored question alone.
        if (bSecurityQuestionMode != 1) { //there is no quesion on recovery mode
            mSharedPreferences.SetIntPreferences("SecurityQuestionIndex", -1);
        }

        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent result = new Intent();
        // Request 981 goes to LockUtil. Requests 1 and 2 both finish with RESULT_OK or
        // RESULT_CANCELED and an empty result intent; only 2 also calls SaveUserData(false) on
        // success.
        switch (requestCode) {
            case 981:
                LockUtil.onActivityResult(this, resultCode, data);
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(mContext, getString(R.string.lock_pattern_change_Sucess), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    setResult(RESULT_CANCELED, result);
                    finish();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    G9Utility.getInstance(mContext).SaveUserData(false);
                    Toast.makeText(mContext, getString(R.string.lock_pattern_change_Sucess), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    setResult(RESULT_CANCELED, result);
                    finish();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // In recovery mode, back raises shouldActivateLockPattern so the pattern is asked for
        // again. In setup mode neither branch runs and super is not called, so back does nothing.
        if (bSecurityQuestionMode == 1) {
            shouldActivateLockPattern = true;
            finish();

        } else if (bSecurityQuestionMode == 2) {
            Toast.makeText(mContext, mContext.getString(R.string.security_question_change_failed), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // In setup mode, destroying the activity without a stored answer ends the whole process
        // with System.exit.
        if (bSecurityQuestionMode == 0) {

            if (mSharedPreferences.GetStringPreferences("SecurityQuestionAnswer", "").equals("")) {
                System.exit(0);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bSecurityQuestionMode == 0) {

            if (mSharedPreferences.GetStringPreferences("SecurityQuestionAnswer", "").equals("")) {
                Toast.makeText(this, R.string.incomplete_setup_wizard, Toast.LENGTH_LONG).show();
            }
        }


        if (bSecurityQuestionMode == 0) {
            shouldActivateLockPattern = false;
        }
        // Every pause, in any mode, schedules finish() two seconds later on the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();

            }
        }, 2000);

    }
}
