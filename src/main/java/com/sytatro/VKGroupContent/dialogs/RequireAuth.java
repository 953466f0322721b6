/*
 * Activity dialog asking the user to sign in. OK launches the VK auth activity for a result under
 * VKAUTH_REQUESTCODE, and Cancel closes the dialog. When that result arrives, a success or error
 * toast is shown and the dialog finishes.
 */
package com.sytatro.VKGroupContent.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.utils.Utils;

public class RequireAuth extends AbstractDialog {

    protected static final int VKAUTH_REQUESTCODE=101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogTitle.setText(R.string.dialog_RequireAuth_Title);
        dialogDescription.setText(R.string.dialog_RequireAuth_Description);

        buttonOk.setText(R.string.dialog_RequireAuth_buttonOk);
        buttonCancel.setText(R.string.dialog_RequireAuth_buttonCancel);
    }

    public void onClick(View v) {
        if (v.getId()==R.id.buttonOk){
            Application.getInstance().getVKApi().showAuthActivity(this, VKAUTH_REQUESTCODE);
        }
        if (v.getId()==R.id.buttonCancel){
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==VKAUTH_REQUESTCODE){
            if (resultCode == Activity.RESULT_OK) {
                Utils.showToast(R.string.dialog_RequireAuth_authorizedSuccess);
            }else{
                Utils.showToast(R.string.dialog_RequireAuth_authorizedError);
            }
            finish();
        }
    }
}
