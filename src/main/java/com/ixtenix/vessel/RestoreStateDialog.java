/*
 * Shows a modal that offers to restore a saved game or start a new one, using a response code and
 * a JSON restore response that the caller passes in. onCreate binds the views, wires the buttons,
 * and parses the response to build an optional line with the saved level and high score. Choosing
 * restore, or confirming a new game in a second yes/no step, dismisses the dialog and hands the
 * stored response code to UserStateManager. Both setters must run before the dialog is first
 * shown, because onCreate reads the response only once.
 */
package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

import org.json.JSONObject;

/**
 * Dialog displaying when restore state response is received.
 */

public class RestoreStateDialog extends Dialog {

    TextView dlgRestoreStateLoadPrevious;
    TextView dlgRestoreStateLoadPreviousLevel;
    TextView dlgRestoreStateStartNew;
    LinearLayout llRestoreYesNo;
    TextView txbRestoreTitle;
    TextView txbRestoreStateWarning1;
    TextView txbRestoreStateWarning2;
    TextView dlgSavedGameFound;
    TextView txbRestoreSubtitle;
    LinearLayout btnNew;
    LinearLayout btnRestore;
    View viewSeparatorRestore;
    /**
     * Passed unchanged to UserStateManager whichever choice the user makes. It stays zero until
     * setResponseCode is called.
     */
    private int mResponseCode;
    private String mRestoreResponse;
    /**
     * Set in onCreate when the level/high-score line gets content, so that showRestoreOption
     * brings the line back only in that case.
     */
    private boolean mLevelLineShown;

    RestoreStateDialog(@NonNull Context context) {
        super(context);
    }

    void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.fixPopupWindowBackground(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_restore_state);
        Button btnYesNewGame = findViewById(R.id.btnYesNewGame);
        Button btnNoNewGame = findViewById(R.id.btnNoNewGame);
        btnRestore = findViewById(R.id.btnRestoreGame);
        btnNew = findViewById(R.id.btnStartNewGame);
        dlgRestoreStateLoadPrevious = findViewById(R.id.dlgRestoreStateLoadPrevious);
        dlgRestoreStateLoadPreviousLevel = findViewById(R.id.dlgRestoreStateLoadPreviousLevel);
        dlgRestoreStateStartNew = findViewById(R.id.dlgRestoreStateStartNew);
        txbRestoreTitle = findViewById(R.id.txbRestoreTitle);
        txbRestoreStateWarning1 = findViewById(R.id.txbRestoreStateWarning1);
        txbRestoreStateWarning2 = findViewById(R.id.txbRestoreStateWarning2);
        dlgSavedGameFound = findViewById(R.id.lbl_saved_game_found);
        txbRestoreSubtitle = findViewById(R.id.txbRestoreSubtitle);
        llRestoreYesNo = findViewById(R.id.llRestoreYesNo);
        viewSeparatorRestore = findViewById(R.id.viewSeparatorRestore);

        dlgRestoreStateLoadPrevious.setTypeface(Util.getDefaultFont(getContext()));
        dlgRestoreStateLoadPreviousLevel.setTypeface(Util.getDefaultFont(getContext()));
        dlgRestoreStateStartNew.setTypeface(Util.getDefaultFont(getContext()));
        txbRestoreTitle.setTypeface(Util.getDefaultFont(getContext()));
        txbRestoreStateWarning1.setTypeface(Util.getDefaultFont(getContext()));
        txbRestoreStateWarning2.setTypeface(Util.getDefaultFont(getContext()));
        dlgSavedGameFound.setTypeface(Util.getDefaultFont(getContext()));
        txbRestoreSubtitle.setTypeface(Util.getDefaultFont(getContext()));
        btnYesNewGame.setTypeface(Util.getDefaultFont(getContext()));
        btnNoNewGame.setTypeface(Util.getDefaultFont(getContext()));

        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog and forwards the stored response code; the new-game path does
                // the same after its confirmation step.
                dismiss();
                UserStateManager.userRequestsRestore(mResponseCode);

                Util.playButtonClickSoundEffect(getContext());
            }
        });
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new game is not started straight away: this swaps the two choices for a yes/no
                // confirmation row.
                showYesNoOption();
                Util.playButtonClickSoundEffect(getContext());
            }
        });
        // Yes, new game
        btnYesNewGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                UserStateManager.userRequestsNewGame(mResponseCode);

                Util.playButtonClickSoundEffect(getContext());
            }
        });
        // No, show restore
        btnNoNewGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining returns to the first screen instead of closing the dialog.
                showRestoreOption();
                Util.playButtonClickSoundEffect(getContext());
            }
        });

        // Both default to zero, so a missing or unreadable response leaves the level line hidden.
        int restoreLevel = 0;
        int restoreHiscore = 0;
        try {
            // Expects an object under key "u" with integer fields "l" and "hS", and any parse
            // failure lands in the empty catch. The fields are read in order, so a response whose
            // "l" parses but whose "hS" does not keeps the level and leaves the high score at
            // zero.
            JSONObject userStateObject = new JSONObject(mRestoreResponse).getJSONObject("u");
            restoreLevel = userStateObject.getInt("l");
            restoreHiscore = userStateObject.getInt("hS");
        } catch (Exception e) {
        }

        if (restoreLevel == 0 && restoreHiscore == 0) {
            dlgRestoreStateLoadPreviousLevel.setVisibility(View.GONE);
        } else {
            mLevelLineShown = true;
            String restoreText = "";
            // Example: level 4 and high score 1500 give the level label followed by 4, a line
            // break, then the high-score label followed by 1500. With level 0, only the high-score
            // part appears, with no leading break.
            if (restoreLevel > 0) {
                restoreText = getContext().getResources().getString(R.string.restore_lvl_text) + restoreLevel;
            }
            if (restoreHiscore > 0) {
                if (restoreLevel > 0) {
                    restoreText = restoreText + "\n";
                }
                restoreText = restoreText + getContext().getResources().getString(R.string.restore_hiscore_text) + restoreHiscore;
            }
            dlgRestoreStateLoadPreviousLevel.setText(restoreText);
        }
    }

    /**
     * Confirmation view: hides both choices, the separator, the saved-game label and the level
     * line, leaving only the yes/no row.
     */
    private void showYesNoOption() {
        btnRestore.setVisibility(View.GONE);
        btnNew.setVisibility(View.GONE);
        viewSeparatorRestore.setVisibility(View.GONE);
        dlgSavedGameFound.setVisibility(View.GONE);
        dlgRestoreStateLoadPreviousLevel.setVisibility(View.GONE);
        llRestoreYesNo.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showYesNoOption. The level line shows again only if onCreate listed it.
     */
    private void showRestoreOption() {
        llRestoreYesNo.setVisibility(View.GONE);
        btnRestore.setVisibility(View.VISIBLE);
        btnNew.setVisibility(View.VISIBLE);
        viewSeparatorRestore.setVisibility(View.VISIBLE);
        dlgSavedGameFound.setVisibility(View.VISIBLE);
        dlgRestoreStateLoadPreviousLevel.setVisibility(mLevelLineShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Must be called before the dialog is shown; onCreate parses this value once, so later calls
     * do not change the displayed text.
     */
    public void setRestoreResponse(String restoreResponse) {
        mRestoreResponse = restoreResponse;
    }

}
