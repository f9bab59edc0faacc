/*
 * Lets the learner pick a dictionary and a study method, then starts the chosen study screen. When
 * an id extra is present, fillData first tries to jump straight into a session using the stored
 * study dictionary and method, and then closes itself. Otherwise it lists the dictionaries in a
 * spinner and saves each selection to preferences. Each method button then opens its study screen
 * for the selected dictionary.
 */
package mnm.lingoquiz.activity.study;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ResourceCursorAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import app.quiz.AppUtils;

import mnm.lite.lingoquiz.R;

import study.StudyContentActivity;

public final class StudySelectorActivity extends StudyContentActivity {
    public Spinner  dictionarySpinner;
    /**
     * True when AppUtils.extractId finds an id in the saved state or the intent. Only whether an
     * id is present is used, never its value.
     */
    public Boolean  hasIdExtra;

    public StudySelectorActivity() {
        super(R.layout.part_study_selector);
    }

    private boolean launchStudy() {
        // run study if there is valid default dictionary
        if (hasIdExtra) {
            // The stored study dictionary id goes to the adapter. A null result makes launchStudy
            // return false, so the selector is shown as usual.
            Long id = app.getAdapter().getValidOrRandomStudyDictionaryId(app.getPreferences().getStudyDictionaryId());
            if (id != null) {
                runStudy(id, app.getPreferences().getStudyMethod());
                // Finishing keeps the selector out of the back stack behind the study screen.
                finish();
                return true;
            }
        }
        return false;
    }

    private void runStudy(long dictionaryId, String studyMethod) {
        Class<?> activityClass;
        if (studyMethod.equals("guess")) {
            activityClass = GuessAnswerActivity.class;
        } else if (studyMethod.equals("match")) {
            activityClass = MatchWordsActivity.class;
        } else if (studyMethod.equals("find")) {
            activityClass = FindAnswerActivity.class;
        } else {
            // Any other method string, including "type", falls through to here. For example,
            // "match" opens MatchWordsActivity, while "quiz" would open TypeAnswerActivity.
            activityClass = TypeAnswerActivity.class;
        }
        startActivity(dictionaryId, activityClass);
    }

    private void runStudyForSelectedDictionary(String studyMethod) {
        runStudy(dictionarySpinner.getSelectedItemId(), studyMethod);
    }

    private void setupDictionaryList(Cursor dictionaryCursor) {
        String[] from = new String[]{ "Name" };
        int[] to = new int[]{ android.R.id.text1 };

        // A CursorAdapter needs an "_id" column, and that column supplies the item ids the spinner
        // reports, saves and restores.
        ResourceCursorAdapter spinnerAdapter = new SimpleCursorAdapter(this,
                                                                       android.R.layout.simple_spinner_item,
                                                                       dictionaryCursor,
                                                                       from,
                                                                       to);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dictionarySpinner = (Spinner) findViewById(R.id.dictionary_selector);
        dictionarySpinner.setAdapter(spinnerAdapter);
        dictionarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view,
                                       int position,
                                       long id) {
                // Each selection is saved as the default dictionary so the next visit can restore
                // it.
                app.getPreferences().setDefaultDictionaryId(id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        int count = dictionaryCursor.getCount();
        Long defaultDictionaryId = app.getPreferences().getDefaultDictionaryId();
        // restore last selected dictionary
        for (int i = 0; i < count; i++) {
            // If no row matches the saved id, the spinner keeps its first entry.
            if (dictionarySpinner.getItemIdAtPosition(i) == defaultDictionaryId.longValue()) {
                dictionarySpinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void fillData() {
        // clearImport runs on every call. When launchStudy succeeds, the base fillData and the
        // dictionary list are skipped because the activity is already finishing.
        app.getAdapter().clearImport();
        // launch study right away if an id was passed
        if (hasIdExtra && launchStudy()) { return; }

        // otherwise continue normally
        super.fillData();

        Cursor dictionariesCursor = app.getAdapter().fetchDictionaries(app.getPreferences().getDictionarySortType(),
                                                                app.getPreferences().getLearntLimit());
        // startManagingCursor ties the cursor to this activity's lifecycle.
        startManagingCursor(dictionariesCursor);

        // With no dictionaries, the screen shows a warning instead of building the spinner.
        if (dictionariesCursor.getCount() != 0) {
            setupDictionaryList(dictionariesCursor);
        } else {
            switchToWarningMode(getString(R.string.study_no_dictionaries));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // hasIdExtra is set before super.onCreate so that fillData can read it even if the base
        // class calls fillData during creation.
        hasIdExtra = AppUtils.extractId(savedInstanceState,
                                        getIntent(),
                                        BaseColumns._ID) != null;
        super.onCreate(savedInstanceState);
    }

    public void onFindButtonClick(View v) {
        runStudyForSelectedDictionary("find");
    }

    public void onGuessButtonClick(View v) {
        runStudyForSelectedDictionary("guess");
    }

    public void onMatchButtonClick(View v) {
        runStudyForSelectedDictionary("match");
    }

    public void onTypeButtonClick(View v) {
        runStudyForSelectedDictionary("type");
    }

}
