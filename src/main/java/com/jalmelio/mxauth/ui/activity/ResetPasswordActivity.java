/*
 * Shows the page named by the launching intent's "url" extra inside the web screen.
 */
package com.jalmelio.mxauth.ui.activity;

import android.os.Bundle;

public class ResetPasswordActivity extends WebviewActivity {
 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        loadUrlFromIntent(getIntent());    
	}

}
