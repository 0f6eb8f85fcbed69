/*
 * Click handler for the login-prompt dialog: any of its buttons closes the main assessment screen
 * that the web client belongs to.
 */
package cn.garrotro.miao.sdk.healthevaluate.ui;

import android.view.View;

class LoginDialogClickListener implements View.OnClickListener {
    final AssessmentWebViewClient owner;

    LoginDialogClickListener(AssessmentWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.finish();
    }
}
