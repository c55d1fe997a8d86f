/*
 * Lets the user switch the app language between English and Chinese, with a confirmation dialog
 * before the change is applied. onCreate reads the saved language, and init checks the matching
 * radio button and remembers it in oldCheckedId. uiLogics then wires the back button and the group
 * listener. Choosing "yes" saves the language, restarts the app in that locale and opens
 * HomeActivity. Choosing "no" restores the earlier button, while the shared canShowDialog flag
 * keeps that restore from opening another dialog.
 */
package com.lorritra.edu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLang;
import com.lorritra.edu.Utils.CompatTextView;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;

import java.util.Locale;

public class LanguageActivity extends Activity {

    RadioButton rdoEnglish, rdoChinese, rdoSpanish, rdoGerman, rdoHindi, rdoFrench, rdoRussian;
    RadioGroup rdoLanguage;
    AppLang currentLanguage;
    View layoutProgress, root;
    /**
     * Set to false while the confirmation dialog is open so that group changes, including the one
     * the "no" button makes, do not open a second dialog. Both buttons set it back to true.
     */
    boolean canShowDialog = true;

    /**
     * Holds the id of the button for the saved language, set only in init, so "no" can undo the
     * user's pick. It stays 0 if the saved language is neither English nor Chinese.
     */
    int oldCheckedId;
    ImageView imgBack;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_page);

        currentLanguage = App.getPreferences().getAppLang();

        rdoLanguage = (RadioGroup) findViewById(R.id.rdoLanguage);
        rdoEnglish = (RadioButton) findViewById(R.id.rdoEnglish);
        rdoChinese = (RadioButton) findViewById(R.id.rdoChinese);
        layoutProgress = findViewById(R.id.layoutProgress);
        imgBack=(ImageView)findViewById(R.id.imgBack);

        // init runs before uiLogics, so its programmatic check happens while no change listener is
        // attached and no dialog appears on opening.
        init();
        uiLogics();
    }

    public void init() {
        // Only english and chinese are mapped here; any other saved value leaves the group
        // unchecked.
        switch (currentLanguage) {
            case english:
                rdoLanguage.check(R.id.rdoEnglish);
                oldCheckedId = R.id.rdoEnglish;
                break;
            case chinese:
                rdoLanguage.check(R.id.rdoChinese);
                oldCheckedId = R.id.rdoChinese;
                break;
        }
    }

    public void uiLogics() {

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rdoLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {

                if (canShowDialog) {
                    canShowDialog = false;

                    final Dialog popupLanguage = new Dialog(LanguageActivity.this, R.style.NewDialog);
                    popupLanguage.setContentView(R.layout.restart_confirmation);
                    popupLanguage.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // The progress layout stays visible behind the dialog; only the "no"
                            // path hides it again, since "yes" leaves the activity.
                            layoutProgress.setVisibility(View.VISIBLE);
                        }
                    });
                    // Back presses and outside touches cannot close the dialog, so canShowDialog
                    // is only reset through one of the two buttons.
                    popupLanguage.setCancelable(false);
                    popupLanguage.setCanceledOnTouchOutside(false);
                    popupLanguage.show();

                    CompatTextView btn_yes = (CompatTextView) popupLanguage.findViewById(R.id.btn_yes);
                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            canShowDialog = true;
                            // checkedId is the button that opened the dialog; an id other than the
                            // two mapped ones keeps the current language.
                            switch (checkedId) {
                                case R.id.rdoEnglish:
                                    currentLanguage = AppLang.english;
                                    break;
                                case R.id.rdoChinese:
                                    currentLanguage = AppLang.chinese;
                                    break;
                            }
                           popupLanguage.dismiss();
                            // The choice is saved before the restart, so later reads of the saved
                            // language, such as in attachBaseContext, see the new value.
                            App.getPreferences().setAppLang(currentLanguage);
                            App.restartInLocale(new Locale(currentLanguage.getValue()));

                            Intent intent = new Intent(App.getInstance(), HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });


                    CompatTextView btn_no = (CompatTextView) popupLanguage.findViewById(R.id.btn_no);
                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            layoutProgress.setVisibility(View.GONE);
                            popupLanguage.dismiss();

                            // canShowDialog is still false here, so the change this check fires is
                            // ignored; the flag is reset only afterwards.
                            rdoLanguage.check(oldCheckedId);
                            canShowDialog = true;
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // apply the saved app language on API 24 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Preferences come from newBase because the activity's own context is not attached yet
            // when this runs.
            Preferences pref = Preferences.getInstance(newBase);
            newBase = MyContextWrapper.wrap(newBase, pref.getAppLang().getValue());
        }

        super.attachBaseContext(newBase);

    }
}
